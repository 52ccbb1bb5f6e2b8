package org.pritara;

import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfJoins;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.micrographPolygon;
import org.pritara.settings.straboPrefs;
import org.pritara.spots.newSpot;
import org.pritara.straboUI.showMicrographDetails;

public class FrontPageController {
	private ScrollPane scrollPane = new ScrollPane();
	private final DoubleProperty deltaY = new SimpleDoubleProperty(0);
	private final DoubleProperty topRulerWidth = new SimpleDoubleProperty(0);
	PanAndZoomPane panAndZoomPane = null;
	public Pane highlightPane = new Pane();
	Pane drawingPane = new Pane();
	ContextMenu spotContextMenu = null;
	String cursorMode = "pan";
	public MicrographMetadataType currentMicrograph = null;
	Boolean isLineDrawing = false;
	SimpleCoordType[] linePoints = null;
	Line activeLine = new Line();
	Boolean isPolygonDrawing = false;
	SimpleCoordType[] polygonPoints = null;
	Line activePolygonLine = new Line();
	Polygon activePolygon = new Polygon();
	List<micrographPolygon> currentPolygons = new ArrayList<>();
	Boolean subMicrographDrawingConfirmed = false;
	String subMicrographId = null;
	
	/**
	   * Simple data class to capture Pan & Zoom.
	   * 
	   * This is a transient data object, hence no getter setter used
	   */
	  class DragContext {

	    double mouseAnchorX;
	    double mouseAnchorY;

	    double translateAnchorX;
	    double translateAnchorY;

	  }
	
	  class PanAndZoomPane extends Pane {

		    public static final double DEFAULT_DELTA = 1.5d;
		    DoubleProperty myScale = new SimpleDoubleProperty(1.0);
		    public DoubleProperty deltaY = new SimpleDoubleProperty(0);
		    /**
		     * A single timeline targeting 30 frames per second is reused for every pivot
		     * animation.
		     */
		    private Timeline timeline = new Timeline(30);

		    public PanAndZoomPane() {
		      super();

		      // Scale X and Y are bound to myScale, so zoom must go through setScale or myScale.
		      // Setting scaleX or scaleY directly on a bound property throws.
		      scaleXProperty().bind(myScale);
		      scaleYProperty().bind(myScale);
		    }

		    public double getScale() {
		      return myScale.get();
		    }

		    public void setScale(double scale) {
		      myScale.set(scale);
		    }

		    public void setPivot(double x, double y, double scale) {

		      // note: pivot value must be untransformed, i. e. without scaling
		      // timeline that scales and moves the node

		      timeline.getKeyFrames().clear();
		      // All three key frames end at 100 ms, so translation and scale animate together.
		      // Clearing first means a new wheel step replaces the targets of a running animation
		      // instead of adding to them.
		      timeline.getKeyFrames().addAll(new KeyFrame(Duration.millis(100), new KeyValue(translateXProperty(), getTranslateX() - x)), new KeyFrame(Duration.millis(100), new KeyValue(translateYProperty(), getTranslateY() - y)), new KeyFrame(Duration.millis(100), new KeyValue(myScale, scale)));
		      // Features are resized only once the animation has finished, not on each frame.
		      timeline.setOnFinished(event -> {
		    	  resizeFeaturesOnScreen();
		      });
		      timeline.play();

		    }

		    /**
		     * This is the immediate form of setPivot. x and y are subtracted from the current
		     * translation, and features are resized at once.
		     */
		    public void snapPivot(double x, double y, double scale) {

		      // note: pivot value is untransformed, i. e. without scaling

		      translateXProperty().set(getTranslateX() - x);
		      translateYProperty().set(getTranslateY() - y);
		      myScale.set(scale);
		      resizeFeaturesOnScreen();

		    }
		    
		    public void fitWidth() {
		    	
		  	  	// The zoom makes the pane's layout width fill the parent's. For example, a parent
		  	  	// 1000 wide and a pane 2000 wide give a scale of 0.5.
		  	  	double scale = getParent().getLayoutBounds().getMaxX() / getLayoutBounds().getMaxX();

			    double oldScale = getScale();
			    // f is the relative change in scale. Going from 1 to 0.5 gives f = -0.5, so the
			    // pivot offsets below are halved and reversed.
			    double f = (scale / oldScale)-1;
			    double dx = (getTranslateX() - getBoundsInParent().getMinX() - getBoundsInParent().getWidth() / 2);
			    double dy = (getTranslateY() - getBoundsInParent().getMinY() - getBoundsInParent().getHeight() / 2);

			    double newX = (f * dx) + getBoundsInParent().getMinX();
			    double newY = (f * dy) + getBoundsInParent().getMinY();

			    snapPivot(newX, newY, scale);

		    }
		    
		    public void resetZoom() {
		  	  	double scale = 1;
		  	  	// Passing the current translation as the pivot subtracts it from itself, so
		  	  	// translation returns to 0 along with scale 1.
		  	  	double x = getTranslateX();
		  	  	double y = getTranslateY();
		  	  	snapPivot(x, y, scale);
		    }
		    
		    public double getDeltaY() {
		        return deltaY.get();
		      }
		    
		    public void setDeltaY(final double dY) {
		    	deltaY.set(dY);
		      }
		  }
	  
public class SceneGestures {

    private DragContext sceneDragContext = new DragContext();

    PanAndZoomPane panAndZoomPane;

    public SceneGestures(PanAndZoomPane canvas) {
      this.panAndZoomPane = canvas;
    }

    public EventHandler<MouseEvent> getOnMouseClickedEventHandler() {
        return onMouseClickedEventHandler;
      }

      public EventHandler<MouseEvent> getOnMousePressedEventHandler() {
        return onMousePressedEventHandler;
      }

      public EventHandler<MouseEvent> getOnMouseDraggedEventHandler() {
        return onMouseDraggedEventHandler;
      }

      public EventHandler<ScrollEvent> getOnScrollEventHandler() {
        return onScrollEventHandler;
      }
      public EventHandler<MouseEvent> getOnMovedEventHandler() {
          return onMouseMovedEventHandler;
        }


    private EventHandler<MouseEvent> onMousePressedEventHandler = new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
          Double x = event.getX();
          Double y = event.getY();

          Double scale = panAndZoomPane.getScale();
          // Scaling a node pivots about its centre, so each side grows by (scale - 1) * size / 2.
          // A width of 1000 at scale 2 gives an offset of 500.
          Double xOffset = (panAndZoomPane.getScale() - 1) * panAndZoomPane.widthProperty().doubleValue() / 2;
          Double yOffset = (panAndZoomPane.getScale() - 1) * panAndZoomPane.heightProperty().doubleValue() / 2;

          // The event position is multiplied by the zoom, and the scrolled-away part of the
          // content is subtracted. Press and drag must compute this the same way, because only the
          // difference between them moves the pane.
          Double scrollpaneX = (panAndZoomPane.getTranslateX() - xOffset + (x * scale)) - (scrollPane.getHvalue() * (panAndZoomPane.widthProperty().doubleValue() - scrollPane.widthProperty().doubleValue()));
          Double scrollpaneY = (panAndZoomPane.getTranslateY() - yOffset + (y * scale)) - (scrollPane.getVvalue() * (panAndZoomPane.heightProperty().doubleValue() - scrollPane.heightProperty().doubleValue()));  
          
          sceneDragContext.mouseAnchorX = scrollpaneX;
          sceneDragContext.mouseAnchorY = scrollpaneY;
        
        sceneDragContext.translateAnchorX = panAndZoomPane.getTranslateX();
        sceneDragContext.translateAnchorY = panAndZoomPane.getTranslateY();

      }
    };
    
    private EventHandler<MouseEvent> onMouseDraggedEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
          Double x = event.getX();
          Double y = event.getY();

          Double scale = panAndZoomPane.getScale();
          Double xOffset = (panAndZoomPane.getScale() - 1) * panAndZoomPane.widthProperty().doubleValue() / 2;
          Double yOffset = (panAndZoomPane.getScale() - 1) * panAndZoomPane.heightProperty().doubleValue() / 2;

          Double scrollpaneX = (panAndZoomPane.getTranslateX() - xOffset + (x * scale)) - (scrollPane.getHvalue() * (panAndZoomPane.widthProperty().doubleValue() - scrollPane.widthProperty().doubleValue()));
          Double scrollpaneY = (panAndZoomPane.getTranslateY() - yOffset + (y * scale)) - (scrollPane.getVvalue() * (panAndZoomPane.heightProperty().doubleValue() - scrollPane.heightProperty().doubleValue()));  
          
          // The new translation is the translation at press time plus the mouse travel since the
          // press.
          panAndZoomPane.setTranslateX(sceneDragContext.translateAnchorX + scrollpaneX - sceneDragContext.mouseAnchorX);
          panAndZoomPane.setTranslateY(sceneDragContext.translateAnchorY + scrollpaneY - sceneDragContext.mouseAnchorY);
          // Rulers are redrawn on every drag step so they follow the translation.
          drawRulers();
          event.consume();
        }
      };
      
      private EventHandler<MouseEvent> onMouseMovedEventHandler = new EventHandler<MouseEvent>() {
    	  @Override
    	  public void handle(MouseEvent event) {
    	      // While a line or measurement is in progress, the loose end of the rubber-band line
    	      // follows the cursor.
    	      if ((cursorMode.equals("line") || cursorMode.equals("measure")) && isLineDrawing.equals(true)) {
    	          activeLine.setEndX(event.getX());
    	          activeLine.setEndY(event.getY());
    	      } else if (cursorMode.equals("polygon") && isPolygonDrawing.equals(true)) {
    	    	  // polygonPoints is non-null whenever isPolygonDrawing is true, because the first
    	    	  // polygon click creates it. With one point a line is shown; from two points on,
    	    	  // the filled preview is used.
    	    	  if (polygonPoints.length == 1) {
    	    		  activePolygonLine.setEndX(event.getX());
    	              activePolygonLine.setEndY(event.getY());
    	              activePolygonLine.setVisible(true);
    	    	  } else {
    	    		  activePolygonLine.setVisible(false);
    	    		  activePolygon.setVisible(true);
    	    		  Double[] polyCoords = new Double[0];
    	    		  for (int i=0; i < polygonPoints.length; i++) {
    	    			  polyCoords = ArrayUtils.add(polyCoords, polygonPoints[i].getX());
    	    			  polyCoords = ArrayUtils.add(polyCoords, polygonPoints[i].getY());
    	    		  }
    	    		  // The cursor is appended as a temporary last vertex. The preview is rebuilt
    	    		  // from all points on every move.
    	    		  polyCoords = ArrayUtils.add(polyCoords, event.getX());
    	    		  polyCoords = ArrayUtils.add(polyCoords, event.getY());
    	    		  activePolygon.getPoints().clear();
    	    		  activePolygon.getPoints().addAll(polyCoords);
    	    	  }
    	      }
    	      Point2D mousePosition = new Point2D(event.getX(), event.getY());
    	      updateCoords(mousePosition);
    	      event.consume();
    	  }
    	};
      
      private EventHandler<ScrollEvent> onScrollEventHandler = new EventHandler<ScrollEvent>() {
        @Override
        public void handle(ScrollEvent event) {

          double delta = PanAndZoomPane.DEFAULT_DELTA;

          double scale = panAndZoomPane.getScale(); // currently we only use Y, same value is used for X
          double oldScale = scale;
          panAndZoomPane.setDeltaY(event.getDeltaY());
          // Negative wheel deltas zoom out by dividing by 1.5. Zero or positive deltas zoom in, so
          // scale 1 becomes 1.5 or about 0.667.
          if (panAndZoomPane.deltaY.get() < 0) {
            scale /= delta;
          } else {
            scale *= delta;
          }

          double f = (scale / oldScale)-1;
          Double getX = event.getX();
          Double getY = event.getY(); 
          // dx is the cursor's distance from the pane centre. Zooming in with f = 0.5 shifts the
          // pane by half that distance, keeping the point under the cursor in place. For example,
          // 100 px right of centre moves to 150 px, then 50 px back.
          double dx = (getX - (panAndZoomPane.getBoundsInParent().getWidth()/2 + panAndZoomPane.getBoundsInParent().getMinX()));
          double dy = (getY - (panAndZoomPane.getBoundsInParent().getHeight()/2 + panAndZoomPane.getBoundsInParent().getMinY()));
          panAndZoomPane.setPivot(f*dx, f*dy, scale);

          
          event.consume();

        }

      };

      private EventHandler<MouseEvent> onMouseClickedEventHandler = new EventHandler<MouseEvent>() {

          @Override
          public void handle(MouseEvent e) {
        	  // spotContextMenu must be assigned before clicks arrive, since it is hidden on every
        	  // click.
        	  spotContextMenu.hide();
        	  // Clicks that end a drag are ignored, so panning never adds points.
        	  if(!e.isStillSincePress())
        		 return;
        	  Point2D clickedLocation = new Point2D(e.getX(), e.getY());
        	  // A double click also delivers a first click with count 1, which adds a point before
        	  // handleDoubleClick runs. Single clicks act only for the primary button, double
        	  // clicks for any button.
        	  if(e.getClickCount() == 1) {
        		  try { if(e.getButton().equals(MouseButton.PRIMARY))  handleSingleClick(clickedLocation); }
        		  catch(IOException ex) {ex.printStackTrace(); }
        	  }else if(e.getClickCount() == 2) {
        		  handleDoubleClick(clickedLocation);
        	  }
          }
      };
    
  }
  
  public void handleSingleClick(Point2D inPoint) throws IOException {
	  // The handler's work is queued to run later on the FX application thread.
	  Platform.runLater(() -> {
		  Boolean landsInPolygon = false;
		  if(currentPolygons.size()>0) {
			  for(micrographPolygon thisPolygon : currentPolygons) {
				  com.mapbox.geojson.Polygon lookPolygon = thisPolygon.polygon;
				  // Pixel coordinates are passed as longitude and latitude for the
				  // point-in-polygon test.
				  Point findPoint = Point.fromLngLat(inPoint.getX(), inPoint.getY());
				  if(TurfJoins.inside(findPoint, lookPolygon)) {
					  landsInPolygon = true;
					  // The loop does not stop at the first hit, so the last containing polygon
					  // wins. A miss leaves subMicrographId as it was.
					  subMicrographId = thisPolygon.id;
				  }
			  }
		  }
		  if(cursorMode.equals("pan")) {
			  openSlideMenu();
			  try {
				showMicrographDetails();
			  } catch (IOException e1) {
				e1.printStackTrace();
			  }
			  highlightPane.getChildren().clear();
		  }else if(cursorMode.equals("point")) {
			  // Inside a sub-micrograph polygon, a point is placed only after the drawing has been
			  // confirmed.
			  if(landsInPolygon && subMicrographDrawingConfirmed.equals(false)) {
				  showConfirmSubMicrograph(inPoint, subMicrographId);
			  }else {
				  try {
					doNewSpotPoint(inPoint);
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
			  
		  } else if(cursorMode.equals("line")) {
			  if(isLineDrawing.equals(false)) {
				  // The first click clears earlier drawings. It puts the rubber-band end on the
				  // click so no stray segment shows before the mouse moves.
				  drawingPane.getChildren().clear();
				  activeLine.setVisible(true);
				  activeLine.setEndX(inPoint.getX());
				  activeLine.setEndY(inPoint.getY());
				  drawingPane.getChildren().add(activeLine);
				  isLineDrawing = true;
				  linePoints = new SimpleCoordType[0];
			  }
			  linePoints = ArrayUtils.add(linePoints, new SimpleCoordType(inPoint.getX(), inPoint.getY())); 
			  int lastNum;
			  // Each later click fixes a segment from the previous point to this one. Fixed
			  // segments ignore the mouse so clicks reach the pane.
			  if (linePoints.length > 1) {
				  lastNum = linePoints.length-1;
				  Line newLine = new Line();
		    		newLine.setStrokeWidth(getLineWidth());
		    		newLine.setStroke(Color.web(straboPrefs.getString("lineColor"), 1));
					newLine.setFill(Color.web(straboPrefs.getString("lineColor"), 1));
					newLine.setStartX(linePoints[lastNum-1].getX());
					newLine.setStartY(linePoints[lastNum-1].getY());
					newLine.setEndX(linePoints[lastNum].getX());
					newLine.setEndY(linePoints[lastNum].getY());
					newLine.setMouseTransparent(true);
					drawingPane.getChildren().add(newLine);
			  }
			  // The rubber band always starts at the latest point.
			  activeLine.setStartX(inPoint.getX());
			  activeLine.setStartY(inPoint.getY());
		  }else if(cursorMode.equals("measure")) {
			  if(isLineDrawing.equals(false)) {
				  drawingPane.getChildren().clear();
				  activeLine.setVisible(true);
				  activeLine.setEndX(inPoint.getX());
				  activeLine.setEndY(inPoint.getY());
				  drawingPane.getChildren().add(activeLine);
				  isLineDrawing = true;
				  linePoints = new SimpleCoordType[0];
			  }
			  linePoints = ArrayUtils.add(linePoints, new SimpleCoordType(inPoint.getX(), inPoint.getY())); 
			  // A measurement ends on its second click. Its distance is the straight line from the
			  // first point, in pane pixels.
			  if(linePoints.length>1) {
				  isLineDrawing = false;
				  				  
				  SimpleCoordType firstPoint = linePoints[0];
				  System.out.println("first point X = " + firstPoint.getX() + " first point Y = " + firstPoint.getY());
				  Double firstPointX = firstPoint.getX();
				  Double firstPointY = firstPoint.getY();
				  Double distance = Math.sqrt((Math.pow((firstPointX - inPoint.getX()), 2))+(Math.pow((firstPointY - inPoint.getY()), 2)));
				  System.out.println("distance is " + distance + " pixels.");
				  // Pixels divided by pixels per centimetre gives centimetres. For example, 300 px
				  // at 150 px/cm is 2 cm.
				  Double cmDistance = distance / currentMicrograph.scalePixelsPerCentimeter;
				  System.out.println("real distance is " + cmDistance);
				  if(!currentMicrograph.scalePixelsPerCentimeter.equals(null)) {
					  Double nowScale = panAndZoomPane.getScale();
					  Double rulerPixelsPerCentimeter = nowScale * currentMicrograph.scalePixelsPerCentimeter;
					  // This is how many centimetres the top ruler spans at the current zoom.
					  // Below 2, each step moves to a unit ten times smaller. An 800 px ruler at
					  // scale 1 with 150 px/cm spans 5.33 cm and stays at cm.
					  Double numRulerCent = topRulerWidth.doubleValue() / rulerPixelsPerCentimeter;
					  Double numRulerMM = 0.0d;
					  Double numRulerMMTenths = 0.0d;
					  Double numRulerTenMicrons = 0.0d;
					  String showLevel = "cm";
					  if(numRulerCent< 2) {
						  showLevel = "mm";
						  numRulerMM = numRulerCent * 10;
						  if(numRulerMM< 2) {
							  showLevel = "mmTenths";
							  numRulerMMTenths = numRulerMM * 10;
							  if(numRulerMMTenths< 2) {
								  showLevel = "tenMicrons";
								  numRulerTenMicrons = numRulerMMTenths * 10;
							  }
						  }
					  }
					  String showDistance = "";
					  String outLabel = "";
					  if(showLevel.equals("cm")){
						  showDistance = String.format("%.3f",cmDistance);
						  outLabel = "Distance: "+showDistance+" cm.";
					  }else if(showLevel.equals("mm")) {
						  showDistance = String.format("%.3f",(cmDistance*10));
						  outLabel = "Distance: "+showDistance+" mm.";
					  }else if(showLevel.equals("mmTenths")) {
						  // The mmTenths level is formatted the same way as mm.
						  showDistance = String.format("%.3f",(cmDistance*10));
						  outLabel = "Distance: "+showDistance+" mm.";
					  }else if(showLevel.equals("tenMicrons")) {
						  // Centimetres times 10000 gives micrometres, so 0.0125 cm shows as
						  // 125.000 um.
						  showDistance = String.format("%.3f",(cmDistance*10000));
						  outLabel = "Distance: "+showDistance+" um.";
					  }
					  System.out.println(outLabel);
					  Alert alert = new Alert(Alert.AlertType.INFORMATION);
					  alert.setTitle("Measurement");
					  alert.setHeaderText(outLabel);
					  alert.showAndWait()
					      .filter(response -> response == ButtonType.OK)
					      .ifPresent(response -> System.out.println("OK pressed"));
				  }
				  // Because isLineDrawing is already false, the next click starts a new
				  // measurement.
				  drawingPane.getChildren().clear();
			  }
			  activeLine.setStartX(inPoint.getX());
			  activeLine.setStartY(inPoint.getY());
		  }else if(cursorMode.equals("polygon")) {
			  if(isPolygonDrawing.equals(false)) {
				  System.out.println("Polygon first point...");
				  drawingPane.getChildren().clear();
				  activePolygonLine.setStartX(inPoint.getX());
				  activePolygonLine.setStartY(inPoint.getY());
				  // The first-edge line stays hidden until the mouse moves.
				  activePolygonLine.setVisible(false);
				  drawingPane.getChildren().add(activePolygonLine);
				  drawingPane.getChildren().add(activePolygon);
				  isPolygonDrawing = true;
				  polygonPoints = null;
				  polygonPoints = new SimpleCoordType[0];
			  }
			  polygonPoints = ArrayUtils.add(polygonPoints, new SimpleCoordType(inPoint.getX(), inPoint.getY())); 

		  }
	  });
  }
  
  public void handleDoubleClick(Point2D inPoint) {
	  Platform.runLater(() -> {
	  	  if(cursorMode.equals("line")) {
	  		  // Drawing ends whether or not a spot is created. A spot needs at least two points.
	  		  isLineDrawing = false;
	  		  if(linePoints.length>1) {
	  			  // The dialog receives this controller and the collected points. showAndWait
	  			  // blocks until it closes.
	  			  FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/newSpot.fxml"));
	  			  Parent parent = null;
	  			  try {
	  				parent = (Parent)loader.load();
	  			  } catch (IOException e) {
	  				e.printStackTrace();
	  			  }
	  			  newSpot controller = (newSpot) loader.getController();
	  			  controller.setFrontPageController(this);
	  			  controller.setSpotType("line");
	  			  controller.setLinePoints(linePoints);
	  			  try {
					controller.doSetup();
				} catch (IOException e) {
					e.printStackTrace();
				}
	  			  Stage stage = new Stage(StageStyle.DECORATED);
	  			  stage.setScene(new Scene(parent));
	  			  Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	  			  stage.getIcons().add(upperLeftImage);
	  			  stage.initModality(Modality.APPLICATION_MODAL);
	  			  stage.showAndWait();
	  			  
	  		  }
	  	  } else if(cursorMode.equals("polygon")) {
	  		  isPolygonDrawing = false;
	  		  // The preview polygon is emptied so no outline remains after the double click.
	  		  activePolygon.getPoints().clear();
	  		  if(polygonPoints.length>1) {
	  			  FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/newSpot.fxml"));
	  			  Parent parent = null;
	  			  try {
	  				parent = (Parent)loader.load();
	  			  } catch (IOException e) {
	  				e.printStackTrace();
	  			  }
	  			  newSpot controller = (newSpot) loader.getController();
	  			  controller.setFrontPageController(this);
	  			  controller.setSpotType("polygon");
	  			  controller.setPolygonPoints(polygonPoints);
	  			  try {
					controller.doSetup();
				} catch (IOException e) {
					e.printStackTrace();
				}
	  			  Stage stage = new Stage(StageStyle.DECORATED);
	  			  stage.setScene(new Scene(parent));
	  			  Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	  			  stage.getIcons().add(upperLeftImage);
	  			  stage.initModality(Modality.APPLICATION_MODAL);
	  			  stage.showAndWait();
	  			  
	  		  }
	  	  }
	  });
  }

}
