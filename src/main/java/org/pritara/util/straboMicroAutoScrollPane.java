/*
 * Adds drag-edge auto-scrolling to a ScrollPane. When a drag leaves the pane, a repeating 20 ms
 * timeline nudges the vertical scroll bar until the drag re-enters, drops, ends, or the mouse
 * moves in the scene. The timeline, the velocity and the dropped flag are locals of setupScrolling
 * captured by the handlers, so each call sets up an independent pane.
 */
package org.pritara.util;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.util.Duration;

public class straboMicroAutoScrollPane {
    public static void setupScrolling(ScrollPane inSP) {
        Timeline scrolltimeline = new Timeline();
        // A one-element array lets the handlers change the velocity that the timeline reads on
        // each tick.
        Double[] scrollVelocity =
                new Double[] {0.0};

        //keeps track of accidental double calling of a method, i.e. DragEntered() and DragDone()
        AtomicBoolean dropped = new AtomicBoolean(false);

        // Stops scrolling when the gesture ends anywhere in the scene, not only on this pane
        EventHandler<Event> stopScroll = e -> scrolltimeline.stop();

        //scroll step divisor: each tick moves the scroll bar by 1/speed
        int speed = 200;
        scrolltimeline.setCycleCount(Timeline.INDEFINITE);
        // With speed 200, each tick adds 0.005; at 50 ticks a second the bar crosses its whole 0
        // to 1 range in about 4 seconds.
        scrolltimeline.getKeyFrames().add(new KeyFrame(Duration.millis(20), actionEvent -> dragScroll(scrollVelocity[0], inSP)));
        inSP.setOnDragExited(event -> {
            // A y above zero means the drag left through the bottom or a side, so the pane scrolls
            // down; leaving through the top scrolls up.
            if (event.getY() > 0.0) {
                scrollVelocity[0] = 1.0/speed;
            } else {
                scrollVelocity[0] = -1.0/speed;
            }
            // After a drop on this pane, no scrolling starts until a new drag enters.
            if (!dropped.get()) {
                if (inSP.getScene() != null) {
                    watchDragEnd(inSP.getScene(), stopScroll);
                }
                scrolltimeline.play();
            }
            event.consume();
        });

        // Re-entering stops the scroll and clears the dropped flag for the next exit.
        inSP.setOnDragEntered(event -> {
            scrolltimeline.stop();
            dropped.set(false);
        });
        inSP.setOnDragDone(event -> {
            System.out.print("test");
            scrolltimeline.stop();
            event.consume();
        });
        inSP.setOnDragDropped(event -> {
            Dragboard board = event.getDragboard();

            scrolltimeline.stop();
            dropped.set(true);
            event.consume();
        });
        inSP.setOnDragOver(event -> {
            event.acceptTransferModes(TransferMode.MOVE);
        });
        inSP.setOnScroll(event -> {
            scrolltimeline.stop();
        });
        inSP.setOnMouseClicked(mouseEvent -> {
            System.out.println(scrolltimeline.getStatus());
            mouseEvent.consume();
        });
    }

    private static void watchDragEnd(Scene scene, EventHandler<Event> stop) {
        // Removing the filters first keeps repeated exits from stacking copies, since the same
        // stopScroll instance is passed each time.
        scene.removeEventFilter(DragEvent.DRAG_DROPPED, stop);
        scene.removeEventFilter(DragEvent.DRAG_DONE, stop);
        scene.removeEventFilter(MouseEvent.MOUSE_MOVED, stop);
        scene.addEventFilter(DragEvent.DRAG_DROPPED, stop);
        scene.addEventFilter(DragEvent.DRAG_DONE, stop);
        scene.addEventFilter(MouseEvent.MOUSE_MOVED, stop);
    }

    public static void dragScroll(Double scrollVelocity, ScrollPane inSP) {

        // Move the vertical scroll bar by the velocity, clamped to [0, 1]
        ScrollBar sb = getVerticalScrollbar(inSP);
        if (sb != null) {
            double newValue = sb.getValue() + scrollVelocity;
            // Clamping holds the value in [0, 1], so a drag kept outside stops scrolling at the
            // end of the range.
            newValue = Math.min(newValue, 1);
            newValue = Math.max(newValue, 0);
            sb.setValue(newValue);
        }
    }

    public static ScrollBar getVerticalScrollbar(ScrollPane inSP) {
        ScrollBar result = null;

        // lookupAll searches the whole subtree, so a nested pane's bar can also match. The last
        // vertical bar found wins, and the method returns null if none exists yet.
        for (Node n : inSP.lookupAll(".scroll-bar")) {
            if ((n instanceof ScrollBar)) {
                ScrollBar bar = (ScrollBar) n;
                if (bar.getOrientation().equals(Orientation.VERTICAL)) {
                    result = bar;
                }
            }
        }
        return result;
    }
}
