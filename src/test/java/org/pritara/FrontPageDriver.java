package org.pritara;

import static org.pritara.FxTestSupport.*;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroUtil;

/**
 * Test helper for the front page's sidebar and image area: finds the menus and icons the program
 * builds in code, fires mouse events on a node as a user's clicks arrive there, saves the project
 * to a file and opens it again, and takes screenshots (in pritara-shots of the temporary folder,
 * to look at).
 */
final class FrontPageDriver {

    private FrontPageDriver() { }

    /** Fires a mouse event of this type at (x, y) in the node's own coordinates. */
    static void mouse(Node node, javafx.event.EventType<MouseEvent> type, double x, double y, MouseButton button, int clicks) {
        fx(() -> {
            Point2D scene = node.localToScene(x, y);
            Point2D screen = node.localToScreen(x, y);
            boolean down = type == MouseEvent.MOUSE_PRESSED || type == MouseEvent.MOUSE_DRAGGED;
            Event.fireEvent(node, new MouseEvent(type, scene.getX(), scene.getY(),
                    screen == null ? 0 : screen.getX(), screen == null ? 0 : screen.getY(), button, clicks,
                    false, false, false, false, down && button == MouseButton.PRIMARY, false,
                    down && button == MouseButton.SECONDARY, false, false, true, null));
        });
    }

    /** A user's click: press, release, then clicked with this click count. */
    static void click(Node node, double x, double y, MouseButton button, int clicks) {
        mouse(node, MouseEvent.MOUSE_PRESSED, x, y, button, clicks);
        mouse(node, MouseEvent.MOUSE_RELEASED, x, y, button, clicks);
        mouse(node, MouseEvent.MOUSE_CLICKED, x, y, button, clicks);
    }

    static void click(Node node, double x, double y) { click(node, x, y, MouseButton.PRIMARY, 1); }

    /** Press at one point, drag to another, release there. */
    static void drag(Node node, double fromX, double fromY, double toX, double toY) {
        mouse(node, MouseEvent.MOUSE_PRESSED, fromX, fromY, MouseButton.PRIMARY, 1);
        mouse(node, MouseEvent.MOUSE_DRAGGED, toX, toY, MouseButton.PRIMARY, 1);
        mouse(node, MouseEvent.MOUSE_RELEASED, toX, toY, MouseButton.PRIMARY, 1);
    }

    /** Every node under root, in tree order (titled panes' titles and contents included). */
    static List<Node> nodes(Node root) {
        return onFx(() -> ProjectFixture.nodes(root));
    }

    /** The sidebar's titled pane of the sample with this sample ID (shown in upper case). */
    static TitledPane samplePane(ProjectFixture.Front f, String sampleId) {
        return onFx(() -> {
            for (Node n : ProjectFixture.nodes(samples(f))) {
                if (n instanceof TitledPane && ((TitledPane) n).getGraphic() != null) {
                    for (Node g : ProjectFixture.nodes(((TitledPane) n).getGraphic())) {
                        if (g instanceof Label && sampleId.toUpperCase().equals(((Label) g).getText())) { return (TitledPane) n; }
                    }
                }
            }
            throw new AssertionError("no sample " + sampleId + " in the sidebar");
        });
    }

    /** The item with this text of the first menu button under root that offers it. */
    static MenuItem menuItem(Node root, String text) {
        return onFx(() -> {
            for (Node n : ProjectFixture.nodes(root)) {
                if (n instanceof MenuButton) {
                    for (MenuItem item : ((MenuButton) n).getItems()) { if (text.equals(item.getText())) { return item; } }
                }
            }
            throw new AssertionError("no menu item " + text);
        });
    }

    /** The image views under root whose image file name is this (move arrows, show/hide icons). */
    static List<ImageView> icons(Node root, String fileName) {
        return onFx(() -> {
            List<ImageView> found = new ArrayList<>();
            for (Node n : ProjectFixture.nodes(root)) {
                if (n instanceof ImageView && ((ImageView) n).getImage() != null && ((ImageView) n).getImage().getUrl() != null
                        && ((ImageView) n).getImage().getUrl().endsWith("/" + fileName)) { found.add((ImageView) n); }
            }
            return found;
        });
    }

    /** Sample IDs in the order the sidebar shows them. */
    static List<String> sampleOrder(ProjectFixture.Front f) {
        return onFx(() -> {
            List<String> ids = new ArrayList<>();
            for (Node n : samples(f).getChildren()) {
                TitledPane pane = (TitledPane) ((javafx.scene.layout.HBox) n).getChildren().get(0);
                ids.add(((Label) ((javafx.scene.layout.HBox) pane.getGraphic()).getChildren().get(0)).getText());
            }
            return ids;
        });
    }

    /** The sidebar box of samples (#samplesVbox). */
    static javafx.scene.layout.VBox samples(ProjectFixture.Front f) {
        return onFx(() -> (javafx.scene.layout.VBox) f.stage.getScene().lookup("#samplesVbox"));
    }

    /** The item of the front page's menu bar with this text, in any menu. */
    static MenuItem menuBarItem(javafx.stage.Stage front, String text) {
        return onFx(() -> {
            for (javafx.scene.control.Menu menu : ((javafx.scene.control.MenuBar) front.getScene().lookup(".menu-bar")).getMenus()) {
                for (MenuItem item : menu.getItems()) { if (text.equals(item.getText())) { return item; } }
            }
            throw new AssertionError("no menu item " + text);
        });
    }

    /** A user's click on a check menu item: the tick flips, then its action runs. */
    static void toggle(javafx.scene.control.CheckMenuItem item) {
        fx(() -> { item.setSelected(!item.isSelected()); item.fire(); });
    }

    static boolean needToSave() { return straboPrefs.getBoolean("needToSave").equals(true); }

    /** The project as stored in the project folder (project.json). */
    static ProjectMetadataType stored() {
        try { return straboMicroUtil.getCurrentProject(); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    /**
     * File ▸ Save Project into this file (the name the save dialog would hand back), then opens the
     * file as File ▸ Open Project File does with the chosen file; waits until the first micrograph
     * shows again.
     */
    static void saveAndReopen(ProjectFixture.Front front, File file) throws Exception {
        straboPrefs.setString("localFileName", file.getPath());
        later(() -> menuBarItem(front.stage, "Save Project").fire());
        waitUntil("the project saved", () -> file.exists() && !needToSave());
        waitUntil("the saver window closed", () -> Window.getWindows().size() == 1);
        java.util.concurrent.atomic.AtomicBoolean cleared = new java.util.concurrent.atomic.AtomicBoolean();
        javafx.beans.value.ChangeListener<javafx.scene.image.Image> watch = (o, was, now) -> { if (now == null) { cleared.set(true); } };
        fx(() -> front.controller.bigImageView.imageProperty().addListener(watch));
        front.controller.doLoadLocalFile(file);
        waitUntil("the reopened micrograph", () -> cleared.get() && front.controller.currentMicrograph != null
                && front.controller.bigImageView.getImage() != null && !samples(front).getChildren().isEmpty());
        fx(() -> front.controller.bigImageView.imageProperty().removeListener(watch));
        waitForImage(front);
    }

    /** Waits until the micrograph on show has its image and the "Opening Image..." panel is gone. */
    static void waitForImage(ProjectFixture.Front f) {
        try {
            waitUntil("the micrograph image", () -> f.controller.bigImageView.getImage() != null
                    && !f.stage.getScene().lookup("#progressBox").isVisible());
        } catch (AssertionError e) {
            shot(f.stage, "timeout-" + System.currentTimeMillis());
            System.out.println("image " + onFx(() -> f.controller.bigImageView.getImage()) + " progress "
                    + onFx(() -> f.stage.getScene().lookup("#progressBox").isVisible()));
            throw e;
        }
        sleep(400);
    }

    /** The position readout under the image after the pointer moves to (x, y) of the image. */
    static String coordsAt(ProjectFixture.Front f, double x, double y) {
        mouse(f.controller.bigImageView, MouseEvent.MOUSE_MOVED, x, y, MouseButton.NONE, 0);
        return onFx(() -> ((Label) f.stage.getScene().lookup("#micrographLabel")).getText());
    }

    /** Makes the front page window big enough for the rulers and the right pane. */
    static void bigWindow(ProjectFixture.Front f) {
        fx(() -> { f.stage.setWidth(1380); f.stage.setHeight(960); });
    }

    /** Writes a snapshot of the window's scene to pritara-shots/name.png in the temporary folder. */
    static void shot(Window window, String name) {
        fx(() -> {
            File dir = new File(System.getProperty("java.io.tmpdir"), "pritara-shots");
            dir.mkdirs();
            ImageIO.write(SwingFXUtils.fromFXImage(window.getScene().snapshot(null), null), "png", new File(dir, name + ".png"));
        });
    }
}
