package org.pritara;
import java.io.IOException;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.EditLineType;
import org.pritara.datatypes.EditPointType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.SubImageHandleType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;

/**
 * Controller for the main image view. Spots are drawn into separate panes by geometry type, plus
 * panes for labels, highlights and in-progress drawing, so each layer can be cleared or made
 * mouse-transparent on its own.
 */
public class FrontPageController {
	Pane pointSpotsPane = new Pane();
	Pane lineSpotsPane = new Pane();
	Pane polygonSpotsPane = new Pane();
	Pane spotLabelsPane = new Pane();
	public Pane highlightPane = new Pane();

	/**
	 * While a spot's geometry is being edited, the draggable vertex circles live here. Save reads
	 * them back from this pane, so it must hold only those circles.
	 */
	Pane drawingPane = new Pane();
	/**
	 * Holds the non-draggable edit visuals: edge lines and the polygon fill.
	 */
	Pane helperDrawingPane = new Pane();

	String cursorMode = "pan";

	@FXML
	private AnchorPane bigImageAnchorPane;

	private final DoubleProperty deltaY = new SimpleDoubleProperty(0);

	Boolean isLineDrawing = false;
	Boolean isPolygonDrawing = false;

	public MicrographMetadataType currentMicrograph = null;

	String lastVisitedDirectory = System.getProperty("user.home");

	public void setLastVisitedDirectory(String lastVisitedDirectory) {
		this.lastVisitedDirectory = lastVisitedDirectory;
	}

	/**
	 * Resets the drawing flags as well, so a later click does not continue an abandoned line or
	 * polygon.
	 */
	public void clearDrawingPane() {
		drawingPane.getChildren().clear();
		isLineDrawing = false;
		isPolygonDrawing = false;
	}


// Redraws spots atop image
	public void redrawSpots() throws IOException {
		// Reloads before clearing, so the redraw reflects the stored data. redrawSpotsExcept skips
		// this and draws from the micrograph already in memory.
		reloadCurrentMicrograph();
		// clean up first
		drawingPane.getChildren().clear();
		highlightPane.getChildren().clear();
		pointSpotsPane.getChildren().clear();
		lineSpotsPane.getChildren().clear();
		polygonSpotsPane.getChildren().clear();
		spotLabelsPane.getChildren().clear();

		drawMicrographSpots(currentMicrograph);
	}

	/**
	 * Draws every spot but inSpot, so the spot being edited shows only through its edit handles.
	 */
	public void redrawSpotsExcept(SpotMetadataType inSpot) throws IOException {
		// clean up first
		drawingPane.getChildren().clear();
		highlightPane.getChildren().clear();
		pointSpotsPane.getChildren().clear();
		lineSpotsPane.getChildren().clear();
		polygonSpotsPane.getChildren().clear();
		spotLabelsPane.getChildren().clear();

		drawMicrographSpotsExcept(currentMicrograph, inSpot);
	}

	public void deleteSpot(String inSpotId) {

		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("");
		alert.setHeaderText("Are you sure you want to delete this spot?");

		alert.showAndWait()
				.filter(response -> response == ButtonType.OK)
				.ifPresent(response -> {
					// Runs only when the user confirms with OK. Closing the dialog any other way
					// deletes nothing.
					try {
						straboMicroData.deleteSpot(inSpotId);
						reloadCurrentMicrograph();
						redrawSpots();
						reloadCurrentSpots();
						showMicrographDetails();
	            		setNeedToSave(true);
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
	}

	Button saveButton = new Button("Save Edits");
	Button cancelButton = new Button("Cancel Edits");

	public void cancelEdits() {

		// Does nothing in pan mode, so calling it twice is harmless. Removing a button that is not
		// present has no effect.
		if (!cursorMode.equals("pan")) {
			System.out.println("Cancel Edits Here...");
			drawingPane.getChildren().clear();
			helperDrawingPane.getChildren().clear();

			bigImageAnchorPane.getChildren().remove(cancelButton);
			bigImageAnchorPane.getChildren().remove(saveButton);

			pointSpotsPane.setMouseTransparent(false);
			lineSpotsPane.setMouseTransparent(false);
			polygonSpotsPane.setMouseTransparent(false);
			bigImageAnchorPane.setMouseTransparent(false);

			doSetCursorModePan();
		}
	}

	public void editSpotGeometry(SpotMetadataType inSpot) throws IOException {

		// Set before anything else so cancelEdits sees that an edit is in progress.
		cursorMode = "edit";

		redrawSpotsExcept(inSpot);

		// The spot panes stop taking mouse events so presses reach the edit handles instead of the
		// existing spots.
		pointSpotsPane.setMouseTransparent(true);
		lineSpotsPane.setMouseTransparent(true);
		polygonSpotsPane.setMouseTransparent(true);

		System.out.println("Highlight color: " + straboPrefs.getString("highlightColor"));
		String highlightColor = straboPrefs.getString("highlightColor");

		// A black or empty highlight preference falls back to a fixed colour so the handles stay
		// visible.
		if (highlightColor.equals("0x000000") || highlightColor.equals("")) {
			highlightColor = "0xFF0000";
		}

		if (inSpot.geometryType.equals("point")) {

			// A point spot must have at least one entry in points; only the first is used.
			Double clickX = inSpot.points[0].getX();
			Double clickY = inSpot.points[0].getY();
			Circle circle = new Circle();
			circle.setCenterX(clickX);
			circle.setCenterY(clickY);
			circle.setRadius(getPointRadius() * 1);
			circle.setStroke(Color.web(highlightColor, 1));
			circle.setStrokeWidth(getHighlightWidth() * 1);
			circle.setFill(Color.web(highlightColor, 1));

			circle.setOnMousePressed((event) -> {
				event.setDragDetect(false);
				SubImageHandleType imageHandle = new SubImageHandleType();
				imageHandle.handleOriginalCenter = new Point2D(event.getX(), event.getY());
				// Stores the press position in the circle so the drag handler can work from it.
				circle.setUserData(imageHandle);
				event.consume();
			});

			circle.setOnMouseDragged((event) -> {
				event.setDragDetect(false);
				SubImageHandleType imageHandle = (SubImageHandleType) circle.getUserData();
				Point2D origHangleCenter = imageHandle.handleOriginalCenter;
				double origHangleCenterX = origHangleCenter.getX();
				double origHangleCenterY = origHangleCenter.getY();
				// The deltas cancel out, so the centre lands exactly on the pointer. Pressing at
				// (100, 50) and dragging to (130, 40) gives deltaX = -30 and deltaY = 10, which
				// puts the centre at (130, 40).
				double deltaY = origHangleCenterY - event.getY();
				double deltaX = origHangleCenterX - event.getX();
				circle.setCenterX(origHangleCenterX - deltaX);
				circle.setCenterY(origHangleCenterY - deltaY);
				event.consume();
			});

			drawingPane.getChildren().add(circle);

			// setOnAction replaces any earlier handler, so the shared buttons always act on the
			// spot most recently passed in.
			saveButton.setOnAction((saveEvent) -> {
				System.out.println("Save");
				drawingPane.getChildren().clear();

				bigImageAnchorPane.getChildren().remove(cancelButton);
				bigImageAnchorPane.getChildren().remove(saveButton);

				pointSpotsPane.setMouseTransparent(false);
				lineSpotsPane.setMouseTransparent(false);
				polygonSpotsPane.setMouseTransparent(false);
				bigImageAnchorPane.setMouseTransparent(false);

				doSetCursorModePan();

				// The circle is already off the pane, but its centre still holds the dragged
				// position.
				SimpleCoordType newPoint = new SimpleCoordType(circle.getCenterX(), circle.getCenterY());

				// Each step has its own try, so a failed update still reloads, redraws and marks
				// the data as needing a save.
				try {
					straboMicroData.updatePointGeometry(inSpot.id, newPoint);
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				try {
					reloadCurrentMicrograph();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				try {
					redrawSpots();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

           		setNeedToSave(true);

			});

			cancelButton.setOnAction((cancelEvent) -> {
				System.out.println("Cancel");
				drawingPane.getChildren().clear();

				try {
					redrawSpots();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				bigImageAnchorPane.getChildren().remove(cancelButton);
				bigImageAnchorPane.getChildren().remove(saveButton);

				pointSpotsPane.setMouseTransparent(false);
				lineSpotsPane.setMouseTransparent(false);
				polygonSpotsPane.setMouseTransparent(false);
				bigImageAnchorPane.setMouseTransparent(false);

				doSetCursorModePan();
			});

			bigImageAnchorPane.getChildren().add(saveButton);
			// Positions come from the pane width at the moment editing starts. For a width of 800,
			// Save sits at 300 and Cancel at 410. Resizing later does not move them.
			AnchorPane.setLeftAnchor(saveButton, bigImageAnchorPane.getWidth() / 2 - 100);
			AnchorPane.setBottomAnchor(saveButton, 10.0);

			bigImageAnchorPane.getChildren().add(cancelButton);
			AnchorPane.setLeftAnchor(cancelButton, bigImageAnchorPane.getWidth() / 2 + 10);
			AnchorPane.setBottomAnchor(cancelButton, 10.0);

		} else if (inSpot.geometryType.equals("line")) {
			// add draggable points for vertices to the screen
			if (inSpot.points != null) {
				for (int i = 0; i < inSpot.points.length; i++) {
					// n points give n - 1 open segments, each from point i - 1 to point i.
					if (i > 0) { // each segment joins the previous point to this one
						int prevNum = i - 1;
						Line newLine = new Line();
						newLine.setStrokeWidth(getEditLineWidth());
						newLine.setStroke(Color.web(highlightColor, 1));
						newLine.setFill(Color.TRANSPARENT);
						newLine.setStartX(inSpot.points[prevNum].getX());
						newLine.setStartY(inSpot.points[prevNum].getY());
						newLine.setEndX(inSpot.points[i].getX());
						newLine.setEndY(inSpot.points[i].getY());

						// Carries the indices of both endpoints so the line's press handler knows
						// which vertices the segment joins.
						EditLineType editData = new EditLineType(inSpot.points[prevNum].getX(), inSpot.points[prevNum].getY(), inSpot.points[i].getX(),
								inSpot.points[i].getY(), prevNum, i);
						newLine.setUserData(editData);
						newLine.setOnMousePressed(editLineLinePressedHandler);

						helperDrawingPane.getChildren().add(newLine);
					}
				}

				for (int i = 0; i < inSpot.points.length; i++) {
					Double circleX = inSpot.points[i].getX();
					Double circleY = inSpot.points[i].getY();
					Circle circle = new Circle();
					circle.setCenterX(circleX);
					circle.setCenterY(circleY);
					circle.setRadius(getPointRadius() * 1);
					circle.setStroke(Color.web(highlightColor, 1));
					circle.setStrokeWidth(getHighlightWidth() * 1);
					circle.setFill(Color.web(highlightColor, 1));

					SubImageHandleType initImageHandle = new SubImageHandleType();
					// handleOrder records the vertex's place in the spot, and Save uses it to
					// rebuild the sequence.
					initImageHandle.handleOrder = i;
					circle.setUserData(initImageHandle);
					circle.setOnMousePressed(editLinePointPressedHandler);
					circle.setOnMouseDragged(editLinePointDraggedHandler);

					drawingPane.getChildren().add(circle);
				}
			}

			saveButton.setOnAction((saveEvent) -> {

				bigImageAnchorPane.getChildren().remove(cancelButton);
				bigImageAnchorPane.getChildren().remove(saveButton);

				pointSpotsPane.setMouseTransparent(false);
				lineSpotsPane.setMouseTransparent(false);
				polygonSpotsPane.setMouseTransparent(false);

				helperDrawingPane.getChildren().clear();

				bigImageAnchorPane.setMouseTransparent(false);

				doSetCursorModePan();

				// Sort points in drawingPane
				EditPointType[] allPoints = new EditPointType[0];

				// Only Circle nodes are collected; anything else in drawingPane is ignored.
				for (Node nodeIn : drawingPane.getChildren()) {
					if (nodeIn instanceof Circle) {
						Circle thisCircle = (Circle) nodeIn;
						SubImageHandleType thisCircleHandle = (SubImageHandleType) thisCircle.getUserData();
						EditPointType thisPoint = new EditPointType();
						thisPoint.setX(thisCircle.getCenterX());
						thisPoint.setY(thisCircle.getCenterY());
						thisPoint.setPointOrder(thisCircleHandle.handleOrder);

						allPoints = ArrayUtils.add(allPoints, thisPoint);
					}
				}

				SimpleCoordType[] sortedPoints = new SimpleCoordType[0];

				// Emits the points in order 0, 1, 2 and so on, whatever their order in the pane.
				// An order outside 0 to length - 1 is dropped, and a repeated order emits its
				// point twice. If the spot had no points, an empty array is saved.
				for (int i = 0; i < allPoints.length; i++) {
					for (int j = 0; j < allPoints.length; j++) {
						if (allPoints[j].pointOrder.equals(i)) {
							SimpleCoordType sortedPoint = new SimpleCoordType(allPoints[j].X, allPoints[j].Y);
							sortedPoints = ArrayUtils.add(sortedPoints, sortedPoint);
						}
					}
				}

				// Cleared only after the circles have been read.
				drawingPane.getChildren().clear();

				try {
					// If the update throws, the redraw is skipped, but the reload and the save
					// flag below still run.
					straboMicroData.updateLinePolygonGeometry(inSpot.id, sortedPoints);

					redrawSpots();

				} catch (IOException ex) {
					ex.printStackTrace();
				}

				try {
					reloadCurrentMicrograph();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

           		setNeedToSave(true);

			});

			cancelButton.setOnAction((cancelEvent) -> {
				System.out.println("Cancel");
				drawingPane.getChildren().clear();
				helperDrawingPane.getChildren().clear();

				try {
					redrawSpots();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				bigImageAnchorPane.getChildren().remove(cancelButton);
				bigImageAnchorPane.getChildren().remove(saveButton);

				pointSpotsPane.setMouseTransparent(false);
				lineSpotsPane.setMouseTransparent(false);
				polygonSpotsPane.setMouseTransparent(false);

				bigImageAnchorPane.setMouseTransparent(false);

				doSetCursorModePan();
			});

			bigImageAnchorPane.getChildren().add(saveButton);
			AnchorPane.setLeftAnchor(saveButton, bigImageAnchorPane.getWidth() / 2 - 100);
			AnchorPane.setBottomAnchor(saveButton, 10.0);

			bigImageAnchorPane.getChildren().add(cancelButton);
			AnchorPane.setLeftAnchor(cancelButton, bigImageAnchorPane.getWidth() / 2 + 10);
			AnchorPane.setBottomAnchor(cancelButton, 10.0);

		} else if (inSpot.geometryType.equals("polygon")) {
			// add draggable points for vertices to the screen

			// draw polygon
			if (inSpot.points != null) {
				Polygon newPolygon = new Polygon();
				newPolygon.setFill(Color.web(highlightColor, 1));
				newPolygon.setOpacity(0.65);
				// Flattened into x, y pairs as Polygon expects: (1, 2), (3, 4) becomes [1, 2, 3,
				// 4].
				Double[] polyCoords = new Double[0];

				for (int i = 0; i < inSpot.points.length; i++) {
					polyCoords = ArrayUtils.add(polyCoords, inSpot.points[i].getX());
					polyCoords = ArrayUtils.add(polyCoords, inSpot.points[i].getY());
				}
				newPolygon.getPoints().addAll(polyCoords);

				helperDrawingPane.getChildren().add(newPolygon);

				// Together with the closing edge below, n vertices give n edges.
				for (int i = 0; i < inSpot.points.length; i++) {
					if (i > 0) { // each segment joins the previous point to this one
						int prevNum = i - 1;
						Line newLine = new Line();
						newLine.setStrokeWidth(getEditLineWidth());
						newLine.setStroke(Color.web(highlightColor, 1));
						newLine.setFill(Color.TRANSPARENT);
						newLine.setStartX(inSpot.points[prevNum].getX());
						newLine.setStartY(inSpot.points[prevNum].getY());
						newLine.setEndX(inSpot.points[i].getX());
						newLine.setEndY(inSpot.points[i].getY());

						EditLineType editData = new EditLineType(inSpot.points[prevNum].getX(), inSpot.points[prevNum].getY(), inSpot.points[i].getX(),
								inSpot.points[i].getY(), prevNum, i);
						newLine.setUserData(editData);
						newLine.setOnMousePressed(editPolygonLinePressedHandler);

						helperDrawingPane.getChildren().add(newLine);
					}
				}

				// draw a line from the first point to points.length - 1

				Line newLine = new Line();
				newLine.setStrokeWidth(getEditLineWidth());
				newLine.setStroke(Color.web(highlightColor, 1));
				newLine.setFill(Color.TRANSPARENT);
				newLine.setStartX(inSpot.points[0].getX());
				newLine.setStartY(inSpot.points[0].getY());
				newLine.setEndX(inSpot.points[inSpot.points.length - 1].getX());
				newLine.setEndY(inSpot.points[inSpot.points.length - 1].getY());

				EditLineType editData = new EditLineType(inSpot.points[inSpot.points.length - 1].getX(), inSpot.points[inSpot.points.length - 1].getY(), inSpot.points[0].getX(),
						inSpot.points[0].getY(), inSpot.points.length - 1, 0);
				newLine.setUserData(editData);
				newLine.setOnMousePressed(editPolygonLinePressedHandler);

				helperDrawingPane.getChildren().add(newLine);

				for (int i = 0; i < inSpot.points.length; i++) {
					Double circleX = inSpot.points[i].getX();
					Double circleY = inSpot.points[i].getY();
					Circle circle = new Circle();
					circle.setCenterX(circleX);
					circle.setCenterY(circleY);
					circle.setRadius(getPointRadius() * 1);
					circle.setStroke(Color.web(highlightColor, 1));
					circle.setStrokeWidth(getHighlightWidth() * 1);
					circle.setFill(Color.web(highlightColor, 1));

					SubImageHandleType initImageHandle = new SubImageHandleType();
					initImageHandle.handleOrder = i;
					circle.setUserData(initImageHandle);
					circle.setOnMousePressed(editPolygonPointPressedHandler);
					circle.setOnMouseDragged(editPolygonPointDraggedHandler);

					drawingPane.getChildren().add(circle);
				}
			}

			saveButton.setOnAction((saveEvent) -> {
				bigImageAnchorPane.getChildren().remove(cancelButton);
				bigImageAnchorPane.getChildren().remove(saveButton);

				pointSpotsPane.setMouseTransparent(false);
				lineSpotsPane.setMouseTransparent(false);
				polygonSpotsPane.setMouseTransparent(false);

				helperDrawingPane.getChildren().clear();

				bigImageAnchorPane.setMouseTransparent(false);

				doSetCursorModePan();

				// Sort points in drawingPane
				EditPointType[] allPoints = new EditPointType[0];

				for (Node nodeIn : drawingPane.getChildren()) {
					if (nodeIn instanceof Circle) {
						Circle thisCircle = (Circle) nodeIn;
						SubImageHandleType thisCircleHandle = (SubImageHandleType) thisCircle.getUserData();
						EditPointType thisPoint = new EditPointType();
						thisPoint.setX(thisCircle.getCenterX());
						thisPoint.setY(thisCircle.getCenterY());
						thisPoint.setPointOrder(thisCircleHandle.handleOrder);

						allPoints = ArrayUtils.add(allPoints, thisPoint);
					}
				}

				SimpleCoordType[] sortedPoints = new SimpleCoordType[0];

				for (int i = 0; i < allPoints.length; i++) {
					for (int j = 0; j < allPoints.length; j++) {
						if (allPoints[j].pointOrder.equals(i)) {
							SimpleCoordType sortedPoint = new SimpleCoordType(allPoints[j].X, allPoints[j].Y);
							sortedPoints = ArrayUtils.add(sortedPoints, sortedPoint);
						}
					}
				}

				drawingPane.getChildren().clear();

				try {
					straboMicroData.updateLinePolygonGeometry(inSpot.id, sortedPoints);

					redrawSpots();

				} catch (IOException ex) {
					ex.printStackTrace();
				}

				try {
					reloadCurrentMicrograph();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

           		setNeedToSave(true);

			});

			cancelButton.setOnAction((cancelEvent) -> {
				System.out.println("Cancel");
				drawingPane.getChildren().clear();
				helperDrawingPane.getChildren().clear();

				try {
					redrawSpots();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				bigImageAnchorPane.getChildren().remove(cancelButton);
				bigImageAnchorPane.getChildren().remove(saveButton);

				pointSpotsPane.setMouseTransparent(false);
				lineSpotsPane.setMouseTransparent(false);
				polygonSpotsPane.setMouseTransparent(false);

				bigImageAnchorPane.setMouseTransparent(false);

				doSetCursorModePan();
			});

			bigImageAnchorPane.getChildren().add(saveButton);
			AnchorPane.setLeftAnchor(saveButton, bigImageAnchorPane.getWidth() / 2 - 100);
			AnchorPane.setBottomAnchor(saveButton, 10.0);

			bigImageAnchorPane.getChildren().add(cancelButton);
			AnchorPane.setLeftAnchor(cancelButton, bigImageAnchorPane.getWidth() / 2 + 10);
			AnchorPane.setBottomAnchor(cancelButton, 10.0);

		}
	}

}
