package org.pritara;
import java.io.IOException;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.EditLineType;
import org.pritara.datatypes.EditPointType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.SubImageHandleType;
import org.pritara.datatypes.TagType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;

/**
 * Shows a spot's tags in a floating pane and edits polygon or line shapes through draggable
 * handles joined by clickable segments.
 */
public class FrontPageController {


    private final DoubleProperty deltaY = new SimpleDoubleProperty(0.0);
    /**
     * Holds the handle circles, whose user data carries each point's order.
     */
    Pane drawingPane = new Pane();
    /**
     * Holds the edge lines and polygon, which are rebuilt from the handles on every redraw.
     */
    Pane helperDrawingPane = new Pane();

    @FXML
    private Pane tagDetailsPane;


    public EventHandler<MouseEvent> editPolygonLinePressedHandler = (EventHandler<MouseEvent>) e -> {

        String highlightColor = straboPrefs.getString("highlightColor");
        // Black or unset highlight falls back to red, so handles and edges are drawn in a visible
        // colour.
        if(highlightColor.equals("0x000000") || highlightColor.equals("")) {
            highlightColor = "0xFF0000";
        }

        final Line newLine = (Line) e.getSource();

        EditLineType thisLineData = (EditLineType) newLine.getUserData();
        System.out.println("Line start = "+thisLineData.startPointOrder+" end = "+thisLineData.endPointOrder);
        System.out.println("Start X = "+thisLineData.startX+" Y = "+thisLineData.startY);
        System.out.println("End X = "+thisLineData.endX+" Y = "+thisLineData.endY);

        //Remove line
        helperDrawingPane.getChildren().remove(newLine);

        //Create new control point handle
        Double newPointX = e.getX();
        Double newPointY = e.getY();
        Circle newCircle = new Circle();
        newCircle.setCenterX(newPointX);
        newCircle.setCenterY(newPointY);
        newCircle.setRadius(getPointRadius() * 1D);
        newCircle.setStroke(Color.web(highlightColor, 1D));
        newCircle.setStrokeWidth(getHighlightWidth() * 1D);
        newCircle.setFill(Color.web(highlightColor, 1D));

        //Set to proper order; insert between endPoint data
        SubImageHandleType initImageHandle = new SubImageHandleType();
        for(Node nodeIn : drawingPane.getChildren()) {
            if(nodeIn instanceof Circle) {
                Circle thisCircle = (Circle) nodeIn;
                SubImageHandleType thisCircleHandle = (SubImageHandleType) thisCircle.getUserData();
                // Every handle at or after the clicked segment's end moves up one place, so the
                // new handle can take the end's old order. For example, a segment from order 2 to
                // 3 shifts handles 3 and 4 to 4 and 5, and the new handle becomes 3. The closing
                // polygon segment has end order 0, so every handle shifts and the new one becomes
                // the first point of the ring.
                if(thisCircleHandle.handleOrder >= thisLineData.endPointOrder) {
                    thisCircleHandle.handleOrder = Integer.valueOf(thisCircleHandle.handleOrder+1);
                    thisCircle.setUserData(thisCircleHandle);
                }
            }
        }

        System.out.println("setting order to "+thisLineData.endPointOrder);
        initImageHandle.handleOrder = thisLineData.endPointOrder;
        newCircle.setUserData(initImageHandle);
        // Wired to the polygon handlers so the inserted handle can be pressed and dragged like the
        // existing ones.
        newCircle.setOnMousePressed(this.editPolygonPointPressedHandler);
        newCircle.setOnMouseDragged(this.editPolygonPointDraggedHandler);
        drawingPane.getChildren().add(newCircle);
        // Redrawing replaces every segment, giving each one orders that include the new handle.
        redrawEditPolygonLines();

    };

    public EventHandler<MouseEvent> editLineLinePressedHandler = (EventHandler<MouseEvent>) e -> {

        String highlightColor = straboPrefs.getString("highlightColor");
        if(highlightColor.equals("0x000000") || highlightColor.equals("")) {
            highlightColor = "0xFF0000";
        }

        final Line newLine = (Line) e.getSource();

        EditLineType thisLineData = (EditLineType) newLine.getUserData();
        System.out.println("Line start = "+thisLineData.startPointOrder+" end = "+thisLineData.endPointOrder);
        System.out.println("Start X = "+thisLineData.startX+" Y = "+thisLineData.startY);
        System.out.println("End X = "+thisLineData.endX+" Y = "+thisLineData.endY);

        //Remove line
        helperDrawingPane.getChildren().remove(newLine);

        //Create new control point handle
        Double newPointX = e.getX();
        Double newPointY = e.getY();
        Circle newCircle = new Circle();
        newCircle.setCenterX(newPointX);
        newCircle.setCenterY(newPointY);
        newCircle.setRadius(getPointRadius() * 1D);
        newCircle.setStroke(Color.web(highlightColor, 1D));
        newCircle.setStrokeWidth(getHighlightWidth() * 1D);
        newCircle.setFill(Color.web(highlightColor, 1D));

        //Set to proper order; insert between endPoint data
        SubImageHandleType initImageHandle = new SubImageHandleType();
        for(Node nodeIn : drawingPane.getChildren()) {
            if(nodeIn instanceof Circle) {
                Circle thisCircle = (Circle) nodeIn;
                SubImageHandleType thisCircleHandle = (SubImageHandleType) thisCircle.getUserData();
                if(thisCircleHandle.handleOrder >= thisLineData.endPointOrder) {
                    thisCircleHandle.handleOrder = Integer.valueOf(thisCircleHandle.handleOrder+1);
                    thisCircle.setUserData(thisCircleHandle);
                }
            }
        }
        System.out.println("setting order to "+thisLineData.endPointOrder);
        initImageHandle.handleOrder = thisLineData.endPointOrder;
        newCircle.setUserData(initImageHandle);
        // Wired to the line handlers so the inserted handle is edited the same way as the others
        // in an open line.
        newCircle.setOnMousePressed(this.editLinePointPressedHandler);
        newCircle.setOnMouseDragged(this.editLinePointDraggedHandler);
        drawingPane.getChildren().add(newCircle);
        redrawEditLineLines();
    };

    /**
     * Dragging moves only the pressed handle and then redraws the outline.
     */
    public EventHandler<MouseEvent> editPolygonPointDraggedHandler = (EventHandler<MouseEvent>) e -> {
        final Circle circle = (Circle) e.getSource();
        // Turning off drag detection and consuming the event keep the drag on this handle instead
        // of reaching enclosing panes.
        e.setDragDetect(false);
        SubImageHandleType imageHandle = (SubImageHandleType) circle.getUserData();

        //Move the handle by the distance dragged from where it was pressed
        Point2D origHandleCenter = imageHandle.handleOriginalCenter;
        double origHandleCenterX = origHandleCenter.getX();
        double origHandleCenterY = origHandleCenter.getY();
        // The two deltas cancel, so the centre lands on the pointer itself. For example, a press
        // at x=100 and a drag to x=130 gives deltaX=-30 and centreX=130. Because the press point
        // is stored rather than the circle's centre, the handle snaps under the pointer on the
        // first drag event.
        double deltaY = origHandleCenterY - e.getY();
        double deltaX = origHandleCenterX - e.getX();
        circle.setCenterX(origHandleCenterX - deltaX);
        circle.setCenterY(origHandleCenterY - deltaY);
        redrawEditPolygonLines();
        e.consume();
    };

    public EventHandler<MouseEvent> editPolygonPointPressedHandler = (EventHandler<MouseEvent>) e -> {
        final Circle circle = (Circle) e.getSource();
        e.setDragDetect(false);

        //Remember where the press happened, keeping the handle's order
        SubImageHandleType existingHandle = (SubImageHandleType) circle.getUserData();
        // A fresh handle object replaces the old one, carrying over only handleOrder plus the
        // press point that the drag handler measures from.
        SubImageHandleType imageHandle = new SubImageHandleType();
        imageHandle.handleOriginalCenter = new Point2D(e.getX(), e.getY());
        imageHandle.handleOrder = existingHandle.handleOrder;
        System.out.println("order is "+existingHandle.handleOrder);
        circle.setUserData(imageHandle);
        e.consume();
    };

    public EventHandler<MouseEvent> editLinePointDraggedHandler = (EventHandler<MouseEvent>) e -> {
        e.setDragDetect(false);
        final Circle circle = (Circle) e.getSource();
        SubImageHandleType imageHandle = (SubImageHandleType) circle.getUserData();

        //Move the handle by the distance dragged from where it was pressed
        Point2D origHandleCenter = imageHandle.handleOriginalCenter;
        double origHandleCenterX = origHandleCenter.getX();
        double origHandleCenterY = origHandleCenter.getY();
        // Same arithmetic as the polygon drag: the centre ends up exactly at the pointer position.
        double deltaY = origHandleCenterY - e.getY();
        double deltaX = origHandleCenterX - e.getX();
        circle.setCenterX(origHandleCenterX - deltaX);
        circle.setCenterY(origHandleCenterY - deltaY);
        redrawEditLineLines();
        e.consume();
    };

    public EventHandler<MouseEvent> editLinePointPressedHandler = (EventHandler<MouseEvent>) e -> {
        final Circle circle = (Circle) e.getSource();
        e.setDragDetect(false);

        //Remember where the press happened, keeping the handle's order
        SubImageHandleType existingHandle = (SubImageHandleType) circle.getUserData();
        // As in the polygon press handler, only handleOrder and the press point are kept on the
        // replacement handle.
        SubImageHandleType imageHandle = new SubImageHandleType();
        imageHandle.handleOriginalCenter = new Point2D(e.getX(), e.getY());
        imageHandle.handleOrder = existingHandle.handleOrder;
        System.out.println("order is "+existingHandle.handleOrder);
        circle.setUserData(imageHandle);
        e.consume();
    };


    /**
     * Rebuilds the closed outline and its fill from the handles, in handle order.
     */
    public void redrawEditPolygonLines() {

        String highlightColor = straboPrefs.getString("highlightColor");
        if(highlightColor.equals("0x000000") || highlightColor.equals("")) {
            highlightColor = "0xFF0000";
        }
        EditPointType[] allPoints = new EditPointType[0];
        // Every Circle in drawingPane is read as a handle, so each one must carry a
        // SubImageHandleType as its user data.
        for(Node nodeIn : drawingPane.getChildren()) {
            if(nodeIn instanceof Circle) {
                var thisCircle = (Circle) nodeIn;
                var thisCircleHandle = (SubImageHandleType) thisCircle.getUserData();
                //Start by making a point type object with x, y, and points orders
                EditPointType thisPoint = new EditPointType();
                thisPoint.setX(thisCircle.getCenterX());
                thisPoint.setY(thisCircle.getCenterY());
                thisPoint.setPointOrder(thisCircleHandle.handleOrder);
                allPoints = ArrayUtils.add(allPoints, thisPoint);
            }
        }

        //Reorder points by order number
        var sortedPoints = new EditPointType[0];
        for(int j = 0; j < allPoints.length; j++) {
            for(int k = 0; k < allPoints.length; k++) {
                // Orders are matched only against 0 to count-1. The handles must therefore carry
                // exactly the orders 0..n-1, each once. A handle whose order is at or above the
                // count is left out of the outline.
                if(allPoints[k].pointOrder.equals(j)) {
                    sortedPoints = ArrayUtils.add(sortedPoints, allPoints[k]);
                }
            }
        }
        // Only the helper pane is rebuilt; the handle circles in drawingPane stay, so every edge
        // line and its order data is regenerated from the circles each time.
        helperDrawingPane.getChildren().clear();
        //Draw in line segments between points
        for(int l = 0; l < sortedPoints.length; l++) {
            if(l > 0) {
                final int prevNum = l-1;
                final Line newLine = new Line();
                newLine.setStrokeWidth(getEditLineWidth());
                newLine.setStroke(Color.web(highlightColor, 1D));
                newLine.setFill(Color.TRANSPARENT);
                newLine.setStartX(sortedPoints[prevNum].getX());
                newLine.setStartY(sortedPoints[prevNum].getY());
                newLine.setEndX(sortedPoints[l].getX());
                newLine.setEndY(sortedPoints[l].getY());

                // The stored orders are positions in sortedPoints, which match handleOrder only
                // while the orders run contiguously from 0.
                EditLineType editData = new EditLineType(sortedPoints[prevNum].getX(), sortedPoints[prevNum].getY(), sortedPoints[l].getX(), sortedPoints[l].getY(), Integer.valueOf(prevNum), Integer.valueOf(l));
                newLine.setUserData(editData);
                newLine.setOnMousePressed(editPolygonLinePressedHandler);
                helperDrawingPane.getChildren().add(newLine);
            }
        }

        //Add line segment between end and start
        final Line newLine = new Line();
        newLine.setStrokeWidth(getEditLineWidth());
        newLine.setStroke(Color.web(highlightColor, 1D));
        newLine.setFill(Color.TRANSPARENT);
        // At least one handle circle must be in drawingPane here, or indexing sortedPoints[0]
        // throws. With a single handle this segment has zero length.
        newLine.setStartX(sortedPoints[0].getX());
        newLine.setStartY(sortedPoints[0].getY());
        newLine.setEndX(sortedPoints[sortedPoints.length-1].getX());
        newLine.setEndY(sortedPoints[sortedPoints.length-1].getY());
        // The closing segment's data runs from the last point to the first, with orders (n-1, 0),
        // even though the drawn line goes first to last. A click on it therefore inserts at order
        // 0.
        EditLineType editData = new EditLineType(sortedPoints[sortedPoints.length-1].getX(), sortedPoints[sortedPoints.length-1].getY(), sortedPoints[0].getX(), sortedPoints[0].getY(), Integer.valueOf(sortedPoints.length-1), Integer.valueOf(0));
        newLine.setUserData(editData);
        newLine.setOnMousePressed(editPolygonLinePressedHandler);
        helperDrawingPane.getChildren().add(newLine);

        var newPolygon = new Polygon();
        newPolygon.setFill(Color.web(highlightColor, 1D));
        // Partly transparent so whatever lies beneath the shape stays visible.
        newPolygon.setOpacity(0.65D);
        newPolygon.getPoints().clear();

        var updatePolyCoords = new Double[0];
        for(int m = 0; m < sortedPoints.length; m++) {
            updatePolyCoords = ArrayUtils.add(updatePolyCoords, sortedPoints[m].getX());
            updatePolyCoords = ArrayUtils.add(updatePolyCoords, sortedPoints[m].getY());
        }
        newPolygon.getPoints().addAll(updatePolyCoords);

        // The polygon is added after the edge lines, so it is drawn over them and takes mouse
        // presses where they overlap.
        helperDrawingPane.getChildren().add(newPolygon);
    }


    /**
     * Open path: no closing segment and no filled polygon, unlike redrawEditPolygonLines.
     */
    public void redrawEditLineLines() {

        String highlightColor = straboPrefs.getString("highlightColor");
        if(highlightColor.equals("0x000000") || highlightColor.equals("")) {
            highlightColor = "0xFF0000";
        }
        EditPointType[] allPoints = new EditPointType[0];
        for(Node nodeIn : drawingPane.getChildren()) {
            if(nodeIn instanceof Circle) {
                var thisCircle = (Circle) nodeIn;
                var thisCircleHandle = (SubImageHandleType) thisCircle.getUserData();
                //Start by making a point type object with x, y, and points orders
                EditPointType thisPoint = new EditPointType();
                thisPoint.setX(thisCircle.getCenterX());
                thisPoint.setY(thisCircle.getCenterY());
                thisPoint.setPointOrder(thisCircleHandle.handleOrder);
                allPoints = ArrayUtils.add(allPoints, thisPoint);
            }
        }

        //Reorder points by order number
        var sortedPoints = new EditPointType[0];
        for(int j = 0; j < allPoints.length; j++) {
            for(int k = 0; k < allPoints.length; k++) {
                if(allPoints[k].pointOrder.equals(j)) {
                    sortedPoints = ArrayUtils.add(sortedPoints, allPoints[k]);
                }
            }
        }
        helperDrawingPane.getChildren().clear();
        //Draw in line segments between points
        for(int l = 0; l < sortedPoints.length; l++) {
            if(l > 0) {
                final int prevNum = l-1;
                final Line newLine = new Line();
                newLine.setStrokeWidth(getEditLineWidth());
                newLine.setStroke(Color.web(highlightColor, 1D));
                newLine.setFill(Color.TRANSPARENT);
                newLine.setStartX(sortedPoints[prevNum].getX());
                newLine.setStartY(sortedPoints[prevNum].getY());
                newLine.setEndX(sortedPoints[l].getX());
                newLine.setEndY(sortedPoints[l].getY());

                EditLineType editData = new EditLineType(sortedPoints[prevNum].getX(), sortedPoints[prevNum].getY(), sortedPoints[l].getX(), sortedPoints[l].getY(), Integer.valueOf(prevNum), Integer.valueOf(l));
                newLine.setUserData(editData);
                newLine.setOnMousePressed(editLineLinePressedHandler);
                helperDrawingPane.getChildren().add(newLine);
            }
        }
    }


    public void drawTagPane(MouseEvent e, SpotMetadataType spot) throws IOException, InterruptedException {

        // Does nothing when the spot has no tags, so an existing tag pane stays as it is.
        if(spot.tags != null && spot.tags.length > 0) {

            Task<Void> clearTagTask = new Task<>() {
                @Override
                protected Void call() throws Exception {
                    clearTagPane();
                    return null;
                }
            };

            // The clear was posted with runLater before the task finished, and this handler also
            // runs on the FX thread afterwards. The old pane is therefore removed before the new
            // one is added.
            clearTagTask.setOnSucceeded(successEvent -> {
                var tagsPane = new Pane();
                tagsPane.setMinWidth(100D);
                tagsPane.setOnMouseExited(event -> {
                });
                // Placed 10 px right of and below the pointer, in scene coordinates.
                tagsPane.setLayoutX(e.getSceneX()+10D);
                tagsPane.setLayoutY(e.getSceneY()+10D);

                tagsPane.getStyleClass().add("tagPane");
                var paneVBox = new VBox(1D);
                paneVBox.setPadding(new Insets(5D, 5D, 5D, 5D));
                var paneTopHBox = new HBox(2D);
                var paneLabel = new Label("Tags:");
                paneTopHBox.getChildren().add(paneLabel);

                var middleRegion = new Region();
                HBox.setHgrow(middleRegion, Priority.ALWAYS);
                paneTopHBox.getChildren().add(middleRegion);

                var image = new Image("org/pritara/images/icons8-close-window-48.png");
                var imageView = new ImageView(image);
                imageView.setFitWidth(15D);
                imageView.setFitHeight(15D);
                imageView.setPickOnBounds(true);
                imageView.setOnMouseClicked(eimage -> {
                    System.out.println("Close Here...");
                    // Removal waits 300 ms and then runs on the FX application thread.
                    delay(300, ()-> tagDetailsPane.getChildren().remove(tagsPane));
                });

                paneVBox.getChildren().add(paneTopHBox);

                for(String tagId : spot.tags) {
                    TagType tag = null;
                    try {
                        // A tag that fails to load is reported and skipped, so the list may show
                        // fewer rows than spot.tags.
                        tag = straboMicroData.getTag(tagId);
                    } catch(IOException ex) {
                        ex.printStackTrace();
                    }
                    if(tag != null) {
                        var tagHBox = new HBox(2D);
                        tagHBox.setAlignment(Pos.CENTER_LEFT);
                        var boxPane = new Pane();
                        var boxSize = 12D;
                        boxPane.setMinHeight(boxSize);
                        boxPane.setMinWidth(boxSize);
                        boxPane.setMaxHeight(boxSize);
                        boxPane.setMinHeight(boxSize);

                        var tagCircle = new Circle();
                        // Centre and radius of half the 12 px box fill it exactly: centre (6, 6),
                        // radius 6.
                        tagCircle.setCenterX(boxPane.getMinWidth()/2);
                        tagCircle.setCenterY(boxSize/2);
                        tagCircle.setRadius(boxSize/2);
                        String fillColor = tag.fillColor;
                        tagCircle.setFill(Color.web(fillColor));
                        tagCircle.setStroke(Color.web(tag.lineColor));
                        boxPane.getChildren().add(tagCircle);
                        tagHBox.getChildren().add(boxPane);

                        var tagHyperlink = new Hyperlink(tag.name);
                        tagHyperlink.getStyleClass().add("spotsHL");
                        TagType finalTag = tag;
                        tagHyperlink.setOnAction(hyperLinkEvent -> {
                            try {
                                showTagDetails(finalTag);
                            } catch(IOException ex1) {
                                ex1.printStackTrace();
                            }
                        });
                        tagHBox.getChildren().add(new Label(tag.name));

                        paneVBox.getChildren().add(tagHBox);

                    }

                }

                tagsPane.getChildren().add(paneVBox);

                tagDetailsPane.getChildren().add(tagsPane);

            });

            Thread clearTagThread = new Thread(clearTagTask);
            clearTagThread.start();
        }
    }

    /**
     * Sleeps on a new background thread and then runs the continuation on the FX application
     * thread. An interrupt ends the wait early, but the continuation still runs.
     */
    public static void delay(long millis, Runnable continuation) {
        Task<Void> sleeper = new Task<>() {
            @Override
            protected Void call() throws Exception {
                try { Thread.sleep(millis); }
                catch (InterruptedException e) { }
                return null;
            }
        };
        sleeper.setOnSucceeded(event -> continuation.run());
        new Thread(sleeper).start();
    }


    /**
     * May be called from any thread; the clear itself is queued to the FX application thread.
     */
    public void clearTagPane() {
        Platform.runLater(()-> tagDetailsPane.getChildren().clear());
    }

}
