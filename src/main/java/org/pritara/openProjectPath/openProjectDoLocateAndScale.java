/*
 * Runs the step where a micrograph gets its scale in pixels per centimeter and, when it is
 * associated with a parent, a place inside the parent image. A caller fills the state through the
 * setters and then calls setupInterface, which loads the images on background threads and, by the
 * requestType, locationMethod and scaleMethod strings, adds controls to controlsVBox. The parent
 * image, or the micrograph itself, sits in a pan-and-zoom pane whose gesture handlers also drive
 * the point and line tools. The child image is an overlay that can be dragged, rotated and resized
 * with handles. doSubResize recomputes the scale on each input change and shows Next only when the
 * inputs are complete; doNext writes the result and saves it, while doCancel rebuilds the previous
 * screen.
 */
package org.pritara.openProjectPath;

import java.io.File;
import java.io.IOException;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.stage.Stage;
import javafx.util.Duration;
import javafx.util.StringConverter;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.ReturnImageType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SubImageHandleType;
import org.pritara.uiClasses.ButtonImages;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

/**
 * FXML controller for the locate-and-scale screen. setupInterface and the handlers read the fields
 * set by the setters directly, so the setters must all be called first.
 */
public class openProjectDoLocateAndScale {

	FrontPageController frontPageController = null;
	ProjectMetadataType currentProject = null; 
	DatasetMetadataType currentDataset = null; 
	SampleMetadataType currentSample = null;
	MicrographMetadataType currentMicrograph = null;
	MicrographMetadataType parentMicrograph = null;
	File currentFile = null;
	VBox vBox = null;
	/**
	 * Compared against "associated", "alternate", "project" and "sample"; only "associated"
	 * switches to the parent-and-child layout, and doNext uses the others to pick the loader.
	 */
	String requestType = "unset";
	Integer thumbnailWidth = 50;

	/**
	 * locationMethod and scaleMethod are matched as exact strings in setupInterface, doSubResize
	 * and doNext, so a value that matches no branch leaves that screen with no scale controls.
	 */
	String locationMethod = null;
	String scaleMethod = null;

	StackPane sideBarStackPane = null;
	
	/**
	 * Scroll bars are off and built-in panning is disabled; panning and zooming are done by
	 * translating and scaling panAndZoomPane.
	 */
	private ScrollPane scrollPane = new ScrollPane();
    /**
     * Bound in initialize to the pane's scale, so it mirrors the current zoom and cannot be set
     * directly.
     */
    private final DoubleProperty zoomProperty = new SimpleDoubleProperty(1.00);
    private final DoubleProperty deltaY = new SimpleDoubleProperty(0);
	private final Group group = new Group();
	ImageView bigImageView = null;
	PanAndZoomPane panAndZoomPane = null;
	/**
	 * Overlay layer stacked over bigImageView in the same StackPane, so circles, the scale line
	 * and the child image use the big image's pixel coordinates.
	 */
	Pane featuresPane = new Pane();
	Pane subFeaturesPane = new Pane();
	
	/**
	 * Corner handles; repaintHandles keeps each at a corner of the rotated child image and
	 * resizeHandles keeps them a fixed size on screen.
	 */
	Circle ulCircle = new Circle();
	Circle urCircle = new Circle();
	Circle brCircle = new Circle();
	Circle blCircle = new Circle();
	Circle rotateCircle = new Circle();
	Circle locateCircle = new Circle();
	ImageView subImageview = new ImageView();
	/**
	 * The parent image when requestType is "associated", otherwise the micrograph being scaled.
	 */
	Image bigImage;
	/**
	 * The associated micrograph loaded from currentFile; its pixel width is the reference for
	 * turning fitted widths back into source pixels.
	 */
	Image subImage;
	TextField pixelCount = new TextField();
	TextField pixelFactor = new TextField();
	private ChoiceBox<SimplePickerType> pixelUnits = new ChoiceBox<>();
	private ChoiceBox<SimplePickerType> copyMicrographChoiceBox = new ChoiceBox<>();
	private ChoiceBox<SimplePickerType> sizeUnitChoiceBox = new ChoiceBox<>();
	TextField providedWidth = new TextField();
	TextField providedHeight = new TextField();
	Label errorLabel = new Label("");
	/**
	 * Width divided by height of the image being scaled; handleWidthChange and handleHeightChange
	 * use it to keep the two size fields in proportion.
	 */
	Double aspectRatio;
	TextField knownULX = new TextField();
	TextField knownULY = new TextField();
	TextField knownURX = new TextField();
	TextField knownURY = new TextField();

	
	Button pointerButton = new Button("");
	ImageView pointerImageView = new ImageView();
	Button lineButton = new Button("");
	ImageView lineImageView = new ImageView();
	Button pointButton = new Button("");
	ImageView pointImageView = new ImageView();

	/**
	 * One of "pointer", "line" or "point"; the click handler and the child-image drag handlers act
	 * only for the matching tool.
	 */
	String currentTool = "pointer";
	/**
	 * True between the first and second click of the line tool; while it is true, mouse moves
	 * update the end of scaleLine.
	 */
	Boolean currentlyDrawing = false;
	Line scaleLine = new Line();
	/**
	 * Traced line length in the child image's own pixels, rounded up.
	 */
	Double currentLineLength = 0.0;
	/**
	 * Result of doSubResize; doNext stores it on the micrograph, except for Stretch and Drag,
	 * which computes its own.
	 */
	Double currentPixelsPerCentimeter = 0.0;
	/**
	 * doSubResize shows Next only when this is true. It is set at setup for flows with nothing to
	 * place, and by the first point-tool click in approximate-point flows.
	 */
	Boolean pointDrawnYet = false;

	straboMicrographImages straboImages = null;
	Double originalImageWidth = 0.0;
	Double originalImageHeight = 0.0;
	/**
	 * Original pixel width divided by the loaded image's width; line lengths and pixel counts are
	 * multiplied or divided by it to move between the two.
	 */
	Double imageRatio = 0.0;
	
	Image micrographImage = null;
	Boolean locationEdit = false;

	@FXML
    private AnchorPane bigImageAnchorPane;

    @FXML
    private VBox controlsVBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    private Label debugLabel;

    @FXML
    private Label titleLabel;

    @FXML
    private AnchorPane loadingAnchorPane;

    @FXML
    private Label loadingLabel;

    @FXML
    private AnchorPane rootAnchorPane;

    @FXML 
    public void initialize() throws IOException {

		// The big image and the overlay pane share one StackPane, so the overlay lies over the
		// image at the same origin; the StackPane sits in a Group inside the pan-and-zoom pane.
		bigImageView 	= new ImageView();
        StackPane bigStackpane = new StackPane();
        bigStackpane.getChildren().add(bigImageView);
        bigStackpane.getChildren().add(featuresPane);
        featuresPane.toFront();//the features pane sits in front of the big image
        
        scrollPane.setPannable(false);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        group.getChildren().add(bigStackpane);
        
        panAndZoomPane = new PanAndZoomPane();
        // zoomProperty and deltaY follow the pane's own properties through these bindings.
        zoomProperty.bind( panAndZoomPane.myScale );
        deltaY.bind( panAndZoomPane.deltaY );
        
        panAndZoomPane.getChildren().add(group);
        
        SceneGestures sceneGestures = new SceneGestures(panAndZoomPane);
        
        scrollPane.setContent(panAndZoomPane);
        panAndZoomPane.toBack();
        featuresPane.setPickOnBounds(false);//this allows the events to pass through to the next item
		// The gesture filters sit on bigImageView rather than the whole pane. Presses and drags on
		// the child image, a sibling in featuresPane, never reach them, so dragging the child does
		// not also pan the view.
		bigImageView.addEventFilter(MouseEvent.MOUSE_CLICKED, sceneGestures.getOnMouseClickedEventHandler());
		bigImageView.addEventFilter(MouseEvent.MOUSE_PRESSED, sceneGestures.getOnMousePressedEventHandler());
		bigImageView.addEventFilter(MouseEvent.MOUSE_DRAGGED, sceneGestures.getOnMouseDraggedEventHandler());
		bigImageView.addEventFilter(MouseEvent.MOUSE_MOVED, sceneGestures.getOnMovedEventHandler());
        // Scroll events are taken from the whole scroll pane, so the wheel zooms wherever the
        // pointer is.
        scrollPane.addEventFilter( ScrollEvent.ANY, sceneGestures.getOnScrollEventHandler());

        bigImageAnchorPane.getChildren().add(scrollPane);
        AnchorPane.setTopAnchor(scrollPane, 1.0);
        AnchorPane.setRightAnchor(scrollPane, 1.0);
        AnchorPane.setBottomAnchor(scrollPane, 1.0);
        AnchorPane.setLeftAnchor(scrollPane, 1.0);

		pixelCount.setPrefWidth(95);
		pixelFactor.setPrefWidth(95);

		knownULX.setPrefWidth(40);
		knownULY.setPrefWidth(40);

		knownURX.setPrefWidth(40);
		knownURY.setPrefWidth(40);

		// The pattern accepts digits with at most one dot, including "", "." and "12.". Any other
		// text is rolled back to the old value; that fires the listener again with valid text.
		// doSubResize then runs for every change.
		pixelFactor.textProperty().addListener((obser, oldValue, newValue) -> {
			if(!newValue.matches("\\d*(\\.\\d*)?")) {
				pixelFactor.setText(oldValue);
			}
			try {
				doSubResize();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		
		pixelCount.textProperty().addListener((obser, oldValue, newValue) -> {
			if(!newValue.matches("\\d*(\\.\\d*)?")) {
				pixelCount.setText(oldValue);
			}
			try {
				doSubResize();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});

		// The shared converter shows each item's name; the id is what doSubResize reads for the
		// unit.
		pixelUnits.setConverter(stringConverter);
		pixelUnits.getItems().add(new SimplePickerType("micrometers", "um"));
		pixelUnits.getItems().add(new SimplePickerType("millimeters", "mm"));
		pixelUnits.getItems().add(new SimplePickerType("centimeters", "cm"));
		pixelUnits.getSelectionModel().selectFirst();
		pixelUnits.valueProperty().addListener((obser, oldValue, newValue) -> {
			try {
				doSubResize();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});


		sizeUnitChoiceBox.setConverter(stringConverter);
		sizeUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
		sizeUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
		sizeUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
		sizeUnitChoiceBox.getSelectionModel().selectFirst();

		// Changing the size unit recomputes at once; the width and height fields recompute on key
		// release instead.
		sizeUnitChoiceBox.setOnAction(e -> {
			try {
				doSubResize();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		});

		providedWidth.setPrefWidth(100);
		providedHeight.setPrefWidth(100);
		
		errorLabel.setTextFill(Color.DARKRED);
		
		// These two listeners only filter characters. The recompute is left to the key-release
		// handlers, so the programmatic setText in handleWidthChange and handleHeightChange does
		// not start another round.
		providedWidth.textProperty().addListener((obser, oldValue, newValue) -> {
			if(!newValue.matches("\\d*(\\.\\d*)?")) {
				providedWidth.setText(oldValue);
			}	
		});

		providedHeight.textProperty().addListener((obser, oldValue, newValue) -> {
			if(!newValue.matches("\\d*(\\.\\d*)?")) {
				providedHeight.setText(oldValue);
			}
		});

		// After a 30 ms pause on the key event, width is derived from the typed height, then the
		// scale is recomputed.
		providedHeight.setOnKeyReleased(e -> {
			try {
				Thread.sleep(30);
				handleHeightChange();
				doSubResize();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		});

		providedWidth.setOnKeyReleased(e -> {
			try {
				Thread.sleep(30);
				handleWidthChange();
				doSubResize();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		});

		// The placeholder's id is "", which doSubResize treats as no selection and so keeps Next
		// hidden.
		copyMicrographChoiceBox.setConverter(stringConverter);
		copyMicrographChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
		copyMicrographChoiceBox.getSelectionModel().selectFirst();
		copyMicrographChoiceBox.setOnAction(e -> {
			try {
				doSubResize();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		});
		
		// Each tool button swaps the red and grey icons so that only the active tool is shown red.
		pointerImageView.setImage(ButtonImages.panButtonRedImage);
		pointerImageView.setFitWidth(20);
		pointerImageView.setFitHeight(20);
		pointerButton.setGraphic(pointerImageView);
		pointerButton.setOnAction(e -> setModeToPan());

		lineImageView.setImage(ButtonImages.lineButtonDarkGreyImage);
		lineImageView.setFitWidth(20);
		lineImageView.setFitHeight(20);
		lineButton.setGraphic(lineImageView);
		lineButton.setOnAction(e -> setModeToLine());

		pointImageView.setImage(ButtonImages.pointButtonDarkGreyImage);
		pointImageView.setFitWidth(20);
		pointImageView.setFitHeight(20);
		pointButton.setGraphic(pointImageView);
		pointButton.setOnAction(e -> setModeToPoint());
		
		// The scale line starts hidden and mouse-transparent, so the second click of the line tool
		// falls through to the image under it and ends the line.
		scaleLine.setStrokeWidth(20);
		scaleLine.setStroke(Color.DARKRED);
		scaleLine.setFill(Color.DARKRED);
		scaleLine.setStartX(20);
		scaleLine.setStartY(20);
		scaleLine.setEndX(400);
		scaleLine.setEndY(400);
		scaleLine.setMouseTransparent(true);
		scaleLine.setVisible(false);


	}

	/**
	 * Recomputes currentPixelsPerCentimeter from whichever scale method is active and shows Next
	 * only when the inputs are usable. In the scaled-rectangle flow it also resizes the child
	 * overlay to the parent's scale. Scale methods with no branch here, such as Stretch and Drag,
	 * leave both untouched.
	 */
	private void doSubResize() throws IOException {
		
		if(scaleMethod.equals("Pixel Conversion Factor") || scaleMethod.equals("Trace Scale Bar") || scaleMethod.equals("Trace Scale Bar and Drag")) {
			
			// Empty or lone-dot fields would fail to parse, so they hide Next instead.
			if(!pixelCount.getText().equals("") && !pixelCount.getText().equals(".") && !pixelFactor.getText().equals("") && !pixelFactor.getText().equals(".") && pointDrawnYet.equals(true)) {
				// The count is divided by imageRatio to get loaded-image pixels. For example, 500
				// pixels = 50 micrometers with imageRatio 1 gives 10 pixels per micrometer, times
				// 10000 = 100000 pixels per centimeter.
				Double textLineLength = Double.parseDouble(pixelCount.getText()) / imageRatio;
				Double currentPixelFactor = Double.parseDouble(pixelFactor.getText());
				String currentPixelUnit = pixelUnits.getSelectionModel().getSelectedItem().id;
				
				if(currentPixelUnit.equals("micrometers")) {
					currentPixelsPerCentimeter = (textLineLength / currentPixelFactor) * 10000;
				} else if(currentPixelUnit.equals("millimeters")) {
					currentPixelsPerCentimeter = (textLineLength / currentPixelFactor) * 10.0;
				} else if(currentPixelUnit.equals("centimeters")) {
					currentPixelsPerCentimeter = (textLineLength / currentPixelFactor);
				}
				
				// Sizes the child to the parent's scale. With the parent at 2000 px/cm and the
				// child at 100000 px/cm, scaleFactor is 0.02, so a 3000-pixel-wide child is fitted
				// to 60 pixels.
				if(requestType.equals("associated") && locationMethod.equals("Locate as a scaled rectangle")) {
					System.out.println("pixels per cm " + currentPixelsPerCentimeter);
					Double bigImagePixelsPerCentimeter = parentMicrograph.scalePixelsPerCentimeter;
					Double scaleFactor = bigImagePixelsPerCentimeter / currentPixelsPerCentimeter;
					Double newSubImageSize = subImage.getWidth() * scaleFactor;
					// A size wider than the parent image is not applied, and the overlay keeps its
					// previous width.
					if(newSubImageSize <= bigImage.getWidth()) {
						subImageview.setFitWidth(newSubImageSize);
					}
					repaintHandles();
				}
				
				nextButton.setVisible(true);
			} else {
				nextButton.setVisible(false);
			}
			
		} else if (scaleMethod.equals("Copy Size from Existing Micrograph")) {
			
			// Needs a real micrograph picked (not the "" placeholder) and a point placed.
			if(!copyMicrographChoiceBox.getSelectionModel().getSelectedItem().id.equals("") && pointDrawnYet.equals(true)) {
				
				// The chosen micrograph shares this image's aspect ratio, so scaling its
				// pixels-per-cm by the width ratio carries the same physical size over. For
				// example, a 1200-pixel image copying a 2400-pixel micrograph at 5000 px/cm gets
				// 2500 px/cm.
				MicrographMetadataType scaleMicrograph = straboMicroData.getMicrograph(copyMicrographChoiceBox.getSelectionModel().getSelectedItem().id);
				Double originalWidth = scaleMicrograph.width;
				Double originalScale = scaleMicrograph.scalePixelsPerCentimeter;
				
				if(requestType.equals("associated")) {
					currentPixelsPerCentimeter = (subImage.getWidth() / originalWidth) * originalScale;
				} else {
					currentPixelsPerCentimeter = (bigImage.getWidth() / originalWidth) * originalScale;

				}
				
				if(requestType.equals("associated") && locationMethod.equals("Locate as a scaled rectangle")) {
					System.out.println("pixels per cm " + currentPixelsPerCentimeter);
					Double bigImagePixelsPerCentimeter = parentMicrograph.scalePixelsPerCentimeter;
					Double scaleFactor = bigImagePixelsPerCentimeter / currentPixelsPerCentimeter;
					Double newSubImageSize = subImage.getWidth() * scaleFactor;
					if(newSubImageSize <= bigImage.getWidth()) {
						subImageview.setFitWidth(newSubImageSize);
					}
					repaintHandles();
				}
				
				
				nextButton.setVisible(true);
			} else {
				nextButton.setVisible(false);
			}
			
			
		} else if (scaleMethod.equals("Provide Width/Height of Image")) {
			
			
			// Only the width is used; the height field is derived from it through aspectRatio.
			if(!providedWidth.getText().equals("") && !providedWidth.getText().equals(".") && pointDrawnYet.equals(true)) {
				Double imageWidth = 0.0;
				if(requestType.equals("associated")) {
					imageWidth = subImage.getWidth();
				} else {
					imageWidth = bigImage.getWidth();
				}
				Double widthVal = Double.valueOf(providedWidth.getText());
				// Pixels per entered unit, then converted to centimeters below. For example, 2000
				// pixels across 4 mm is 500 per mm, times 10 = 5000 px/cm.
				Double pixelsPerCM = imageWidth / widthVal;
				System.out.println("Pixels per CM: " + pixelsPerCM);
				
				String currentSizeUnit = sizeUnitChoiceBox.getSelectionModel().getSelectedItem().id;
				if(currentSizeUnit.equals("um")) {
					currentPixelsPerCentimeter = pixelsPerCM*10000;
				} else if(currentSizeUnit.equals("mm")) {
					currentPixelsPerCentimeter = pixelsPerCM*10;
				} else if(currentSizeUnit.equals("cm")) {
					currentPixelsPerCentimeter = pixelsPerCM;
				}
				System.out.println("currentPixelsPerCentimeter: " + currentPixelsPerCentimeter);


				if(requestType.equals("associated") && locationMethod.equals("Locate as a scaled rectangle")) {
					System.out.println("pixels per cm " + currentPixelsPerCentimeter);
					Double bigImagePixelsPerCentimeter = parentMicrograph.scalePixelsPerCentimeter;
					Double scaleFactor = bigImagePixelsPerCentimeter / currentPixelsPerCentimeter;
					Double newSubImageSize = subImage.getWidth() * scaleFactor;
					if(newSubImageSize <= bigImage.getWidth()) {
						subImageview.setFitWidth(newSubImageSize);
					}
					repaintHandles();
				}
				
				
				
				nextButton.setVisible(true);
				nextButton.setVisible(true);
			} else {
				nextButton.setVisible(false);
			}
			
		}
	}

	/**
	 * Only toString is given an implementation, and it supplies the label that each ChoiceBox
	 * shows for an item.
	 */
	StringConverter<SimplePickerType> stringConverter = new StringConverter<SimplePickerType>()
	        {
	            @Override
	            public String toString(SimplePickerType myObject) {
	                return myObject.name;
	            }

	            @Override
	            public SimplePickerType fromString(String myString) {
	                return null;
	            }
	        };

	/**
	 * The child image is made mouse-transparent so that line-tool clicks on top of it reach
	 * bigImageView, whose filter draws the line.
	 */
	private void setModeToLine() {
		subImageview.setMouseTransparent(true);
		currentTool = "line";
		pointerImageView.setImage(ButtonImages.panButtonDarkGreyImage);
		lineImageView.setImage(ButtonImages.lineButtonRedImage);
		pointImageView.setImage(ButtonImages.pointButtonDarkGreyImage);
	}

	/**
	 * Restores mouse events on the child image so it can be dragged again.
	 */
	private void setModeToPan() {
		subImageview.setMouseTransparent(false);
		currentTool = "pointer";
		pointerImageView.setImage(ButtonImages.panButtonRedImage);
		lineImageView.setImage(ButtonImages.lineButtonDarkGreyImage);
		pointImageView.setImage(ButtonImages.pointButtonDarkGreyImage);
	}

	private void setModeToPoint() {
		subImageview.setMouseTransparent(false);
		currentTool = "point";
		pointerImageView.setImage(ButtonImages.panButtonDarkGreyImage);
		lineImageView.setImage(ButtonImages.lineButtonDarkGreyImage);
		pointImageView.setImage(ButtonImages.pointButtonRedImage);
	}


    /**
     * Builds the previous set-scale screen and hands it all current state, including the chosen
     * scale method so it can restore it, then swaps it into this same window.
     */
    @FXML
    void doCancel(ActionEvent event) throws IOException {
    	
    	// Get a reference to the current stage
        final Stage thisStage = (Stage) nextButton.getScene().getWindow();
    	
	    FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/openProjectSetMicrographScale.fxml"));
	    Parent parent = (Parent) loader.load();
	    
		openProjectSetMicrographScale controller = (openProjectSetMicrographScale) loader.getController();
		controller.setFrontPageController(frontPageController);
		controller.setProject(currentProject);;
		controller.setDataset(currentDataset);;
		controller.setSample(currentSample);
		controller.setFile(currentFile);
		controller.setvBox(vBox);;
		controller.setRequestType(requestType);
		controller.setThumbnailWidth(thumbnailWidth);
		controller.setSideBarStackPane(sideBarStackPane);
		controller.setLocationMethod(locationMethod);
		controller.setMicrograph(currentMicrograph);;
		controller.setMicrographImage(micrographImage);
		controller.setLocationEdit(locationEdit);
    	controller.setBackScaleMethod(scaleMethod);

		controller.setupInterface();
		controller.setupBack();
	
	    // Show the new interface
	    thisStage.setScene(new Scene(parent));
	    	    
    	
 
    }


    /**
     * Resets the zoom to 1, then, after a 50 ms pause on a background thread, sets the image, fits
     * the pane to its parent's width and resizes the handles. The Task's onSucceeded runs on the
     * JavaFX thread, so these scene-graph changes happen there.
     */
    public void initializeBigImage() {
    	panAndZoomPane.resetZoom();
		final Task<Void> sleeper = new Task<Void>() 
		{
			@Override
			protected Void call() throws Exception
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e) { }
				return null;
			}
		};
		sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>()
		{
			@Override
			public void handle(WorkerStateEvent event)
			{
				bigImageView.setImage(bigImage);
				panAndZoomPane.fitWidth();
				resizeHandles();
			}
		});
		new Thread(sleeper).start();
	}
	

    /**
     * Builds the screen for the current request. The single-image path loads on a background
     * thread and then adds the controls for the scale method. The associated path loads the parent
     * at once and then picks controls by location method and then by scale method. Must run after
     * all setters.
     */
    public void setupInterface() throws IOException {
    	
    	
    	if(locationEdit) {
    		nextButton.setText("Save");
    	}
    	
    	
    	// Image cache from the front page, used below to get the parent image.
    	straboImages = frontPageController.getStraboImages();
    	
    	
    	if(!requestType.equals("associated")) {

    		
            // Reads the sizes of the passed-in image off the JavaFX thread and writes them to the
            // micrograph, then switches to the JavaFX thread to build the controls.
            Runnable loadBigImageTask = () -> {
            	
                try {

                	bigImage = micrographImage;
        			originalImageWidth = bigImage.getWidth();
        			originalImageHeight = bigImage.getHeight();
        			currentMicrograph.width = bigImage.getWidth();
        			currentMicrograph.height = bigImage.getHeight();
                	// Both sizes come from the same image here, so imageRatio is 1 in this path.
                	imageRatio = originalImageWidth / bigImage.getWidth();
    				aspectRatio = bigImage.getWidth() / bigImage.getHeight();

                	
                    Thread.sleep( 1000 );

                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Platform.runLater(() -> {
                	
                	bigImageView.setImage(bigImage);
        			// A single image has no point to place, so the point gate is opened at once.
        			pointDrawnYet = true;
    				System.out.println("Scale Method " + scaleMethod);

    				if(scaleMethod.equals("Trace Scale Bar")) {
    					System.out.println("Add drawing tools...");
    					addDrawingTools();
    					// The scale line goes into the overlay pane so it is drawn over the image
    					// in the same coordinates as the clicks.
    					featuresPane.getChildren().add(scaleLine);
    		    		debugLabel.setText("Use drawing tool to place line over scale bar.");

    				} else if(scaleMethod.equals("Pixel Conversion Factor")) {
    					addPixelConversionInterface();
    		    		debugLabel.setText("Set pixel conversion.");

    				} else if(scaleMethod.equals("Copy Size from Existing Micrograph")) {
    		    		debugLabel.setText("Select image to copy size:");
    					System.out.println("copy size!!!!!!");
    					try {
							addCopySizeInterface();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
    				} else if(scaleMethod.equals("Provide Width/Height of Image")) {
    		    		debugLabel.setText("Provide width and height of image:");
    					try {
							addProvideSizeInterface();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
    				}
    				
    				
    				
                	loadingAnchorPane.setVisible(false);
    	    		initializeBigImage();
    	    		
    	    		System.out.println("big image width " + bigImage.getWidth() + " height " + bigImage.getHeight());

                  
                });

            };
            Thread loadBigImageThread = new Thread(loadBigImageTask);
            loadBigImageThread.start();

            
            
            

    	} else { // associated image
    		
    		
    		// When editing, the parent is looked up from the micrograph id; for a new image it is
    		// the micrograph stored as user data on the sidebar box.
    		if(locationEdit) {
    			parentMicrograph = straboMicroData.getParentMicrograph(currentMicrograph.id, currentProject);
    		} else {
        		parentMicrograph = (MicrographMetadataType) vBox.getUserData();
    		}
    		bigImage = straboImages.getMicroGraphImage(currentProject.id, parentMicrograph.id);
    		System.out.println("Big Image Width:: " + bigImage.getWidth() + " " + locationMethod);
    		bigImageView.setImage(bigImage);
    		initializeBigImage();
    		
    		if(locationMethod.equals("Locate as a scaled rectangle")) {
        		
        		addOpacitySlider();
        		// The rectangle itself is the location, so no point needs to be placed.
        		pointDrawnYet = true;
        		
        		// Only Stretch and Drag gets the corner resize handles and shows Next at once,
        		// because doNext derives its scale from the fitted width. The other methods size
        		// the overlay through doSubResize.
        		if(scaleMethod.equals("Stretch and Drag")) {
        			setupSubImage(true);
            		debugLabel.setText("Drag and scale the micrograph to its location in parent.");
    				nextButton.setVisible(true);
    			} else if(scaleMethod.equals("Trace Scale Bar and Drag")) {
    				setupSubImage(false);
					System.out.println("Add drawing tools...");
    				addDrawingTools();
            		debugLabel.setText("Use drawing tool to trace line over scale bar, then drag into position.");
    			} else if(scaleMethod.equals("Pixel Conversion Factor")) {
    				setupSubImage(false);
    				addPixelConversionInterface();
            		debugLabel.setText("Set pixel conversion and then drag micrograph into position.");
    			} else if(scaleMethod.equals("Copy Size from Existing Micrograph")) {
    				setupSubImage(false);
					System.out.println("made it here...");
    	    		debugLabel.setText("Select image to copy size:");
    				System.out.println("copy size!!!!!!");
    				try {
						addCopySizeInterface();
					} catch (IOException e) {
						e.printStackTrace();
					}
    			} else if(scaleMethod.equals("Provide Width/Height of Image")) {
    				setupSubImage(false);
    				    	    		debugLabel.setText("Provide width and height of image:");

    				try {
						addProvideSizeInterface();
					} catch (IOException e) {
						e.printStackTrace();
					}
    			}
        		
    		} else if(locationMethod.equals("Locate by an approximate point")) {
				
    			// The locate circle is added hidden; the first point-tool click shows and places
    			// it.
    			addLocateCircle();
    			System.out.println("Locate by approximate point!!!!!");
    			if(scaleMethod.equals("Trace Scale Bar")) {
    	    		debugLabel.setText("Add point and use drawing tool to trace line over scale bar.");
    				setupSubImage(false);
    				setupSubImageListeners();
            		addOpacitySlider();
    				addPointDrawingTools();
    			} else if(scaleMethod.equals("Pixel Conversion Factor")) {
    	    		debugLabel.setText("Add point and set pixel conversion.");
    				setupSubImage(false);
    				addPixelConversionPointInterface();
    	        	
    			} else if(scaleMethod.equals("Copy Size from Existing Micrograph")) {
    				setupSubImage(false);
    	    		debugLabel.setText("Add point and choose micrograph to copy size:");
    				try {
						addCopySizePointInterface();
					} catch (IOException e) {
						e.printStackTrace();
					}
    			} else if(scaleMethod.equals("Provide Width/Height of Image")) {
    				setupSubImage(false);
    	    		debugLabel.setText("Add point and provide width and height of image:");
    				try {
						addProvideSizePointInterface();
					} catch (IOException e) {
						e.printStackTrace();
					}
    			}
				
			} else if(locationMethod.equals("Locate by known grid coordinates")) {
	    		// This flow adds an overlay and coordinate fields but no scale controls, so
	    		// doSubResize never shows Next here.
	    		debugLabel.setText("Provide upper-left and upper-right coordinates within parent.");
				setupSubImage(false);
        		addOpacitySlider();
				addKnownCoordinatesTools();
			}
    		
    		
    	}

		// From this screen, Cancel returns to the previous step, so it is relabeled.
		cancelButton.setText("Back");
    }

	/**
	 * Loads the child image from currentFile on a background thread, records its size and ratios,
	 * then builds the overlay on the JavaFX thread. When addHandles is true it also adds the
	 * corner resize handles.
	 */
	private void setupSubImage(Boolean addHandles) throws IOException {
    	
        Runnable loadSubImageTask = () -> {
            
	        try {
		        ReturnImageType returnImage;
				returnImage = straboMicroUtil.getImage(currentFile.getPath());
		    	subImage = returnImage.getImage();
				originalImageWidth = returnImage.getWidth();
				originalImageHeight = returnImage.getHeight();
				// Original width over the loaded image's width, used to convert traced lengths
				// back to original pixels.
				imageRatio = originalImageWidth / subImage.getWidth();
				aspectRatio = originalImageWidth / originalImageHeight;
                // Pause of one second before returning to the JavaFX thread; an interrupt only
                // prints and still continues.
                Thread.sleep( 1000 );

            } catch (IOException e1) {
				e1.printStackTrace();
				// Without the image there is nothing to place or save; only Back stays usable.
				Platform.runLater(() -> {
					loadingAnchorPane.setVisible(false);
					nextButton.setDisable(true);
				});
				return;
            } catch (InterruptedException e1) {
				e1.printStackTrace();
			}
            
            Platform.runLater(() -> {
    			
            	// The micrograph's stored size is the loaded image's size, not the original file
            	// size.
            	currentMicrograph.width = subImage.getWidth();
            	currentMicrograph.height = subImage.getHeight();
            	
    	    	System.out.println("location method: " + locationMethod + " scaleMethod: " + scaleMethod);
    			// Approximate-point flows without tracing need no overlay; only the point circle
    			// is shown.
    			if(locationMethod.equals("Locate by an approximate point") && !scaleMethod.equals("Trace Scale Bar") && !scaleMethod.equals("Trace Scale Bar and Drag")) {
    				loadingAnchorPane.setVisible(false);
    			} else {
    				
    				// A new ImageView replaces the field, so the drag and handle listeners set up
    				// below attach to this one.
    				subImageview = new ImageView(subImage);
    				featuresPane.getChildren().add(subImageview);
    				// Added after the child image so the traced line is drawn on top of it.
    				featuresPane.getChildren().add(scaleLine);

    				subImageview.setX(25);
    				subImageview.setY(25);
    				subImageview.setPreserveRatio(true);
    				Double subImageRatio = subImage.getWidth() / subImage.getHeight();
    				// Starts at half the parent's width unless that would be too tall. For
    				// example, with a 4000x3000 parent a square child gets 2000 wide, while a
    				// 1000x2000 child (ratio 0.5) would be 4000 high, so it is set to 1500 high
    				// and 750 wide.
    				Double newWidth = bigImage.getWidth() * .5;
    				Double newHeight = newWidth / subImageRatio;
					if(newHeight < bigImage.getHeight()) {
    					subImageview.setFitWidth(bigImage.getWidth()*.5);
					} else { //height greater than big image
						Double finalHeight = bigImage.getHeight() * .5;
						Double finalWidth = finalHeight * subImageRatio;
						subImageview.setFitWidth(finalWidth);
					}
    				
    				Double imageRatio = subImageview.getFitWidth() / subImage.getWidth();
    				Double actualWidth = subImageview.getFitWidth();
    				Double actualHeight = subImage.getHeight() * imageRatio;
					
    				System.out.println("ratio: " + imageRatio);
    				
    				subImageview.setOpacity(.7);
    				
    				loadingAnchorPane.setVisible(false);
    			
    	    		setupSubImageListeners();
    	    		addRotateHandle();
    	    		if(addHandles.equals(true)) {
    	    			addImageHandles();
    	    		}
    				
    			}
    			
            });
        
		}; 
        Thread loadSubImageThread = new Thread(loadSubImageTask);
        loadSubImageThread.start();
    	
    	
    }

    /**
     * Drag support for the child overlay in pointer mode. Press records the pointer's scene
     * position and the image's top-left; drag moves the image by the pointer's travel, converted
     * to unzoomed pixels.
     */
    private void setupSubImageListeners() {

		subImageview.setOnMousePressed(e -> {
			
			// Drag detection is turned off so the press stays with this node and no drag gesture
			// starts.
			e.setDragDetect(false);
			
			if(currentTool.equals("pointer")) {
				
				Point2D subCenter = getSubImageCenter();
				Double subCenterX = subCenter.getX();
				Double subCenterY = subCenter.getY();
				
				Double currentX = subImageview.getX();
				Double currentY = subImageview.getY();
				
				
				SubImageHandleType handle = new SubImageHandleType();
				// Scene coordinates are used for the pointer, because the image moves under it and
				// local coordinates would shift during the drag.
				handle.handleOriginalCenter = new Point2D(e.getSceneX(), e.getSceneY());
				handle.subImageOriginalCenter = new Point2D(currentX, currentY);
				subImageview.setUserData(handle);
				e.consume();
			}
			
		});
		
		subImageview.setOnMouseDragged(e -> {
			
			e.setDragDetect(false);
			
			if(currentTool.equals("pointer")) {
			
			    SubImageHandleType handle = (SubImageHandleType)subImageview.getUserData();
			    Point2D originalHandle = handle.handleOriginalCenter;

			    // Scene movement is in zoomed screen pixels, so it is divided by the zoom. At
			    // scale 2, a 100-pixel mouse move shifts the image by 50 parent pixels.
			    double deltaY = (e.getSceneY() - originalHandle.getY()) / panAndZoomPane.getScale();
			    double deltaX = (e.getSceneX() - originalHandle.getX()) / panAndZoomPane.getScale();
			    
			    double checkY = e.getSceneY() - originalHandle.getY();
			    double checkX = e.getSceneX() - originalHandle.getX();

			    
			    Point2D originalHome = handle.subImageOriginalCenter;
			    
				double originalX = originalHome.getX();
				double originalY = originalHome.getY();
			    
			    double newX = originalX + deltaX;
			    double newY = originalY + deltaY;
			    
			    double scaleFactor = (bigImage.getWidth() / subImageview.getFitWidth()) * 2.0;
			    Point2D subCenter = getSubImageCenter();
			    Point2D newSubImageCenter = new Point2D(newX + getSubImageWidth()/2, newY + getSubImageHeight()/2);
			    double currentRotation = subImageview.getRotate();
			   
			   // A move is applied only if all four rotated corners stay inside the parent.
			   // Otherwise the image stays put, but the handles are still repainted.
			   if(isSmallImageStillInside(newSubImageCenter, currentRotation)) {
				    subImageview.setX(newX);
					subImageview.setY(newY);
			   }
			   repaintHandles();
			}
			e.consume();
			
		});
    	
    }

	/**
	 * Returns true only if all four corners of the child, at the given center and rotation in
	 * degrees, lie within 0 to the parent's width and height.
	 */
	private Boolean isSmallImageStillInside(Point2D inCenter, double inAngle) {
				
		double ulCircleX = 0;
		double ulCircleY = 0;

		double brCircleX = 0;
		double brCircleY = 0;

		double urCircleX = 0;
		double urCircleY = 0;

		double blCircleX = 0;
		double blCircleY = 0;
	
		
		// Degrees to radians, that is pi over 180.
		final double arcMult = .01745329252;
		final double subImageWidth = getSubImageWidth();
		final double subImageHeight = getSubImageHeight();
		final double centerX = inCenter.getX();
		final double centerY = inCenter.getY();
		double currentRotation = inAngle * arcMult;
		// Each corner lies half a diagonal from the center, at the diagonal's angle offset either
		// way from the rotation. For a 200x100 image, hyp is about 111.8 and offsetAngle is
		// atan(0.5), about 0.464 rad.
		double hyp = Math.sqrt((subImageWidth / 2) * (subImageWidth / 2) + (subImageHeight / 2) * (subImageHeight / 2));
		double offsetAngle = Math.atan((subImageHeight / 2) / (subImageWidth / 2));
	    double deltaX = 0.0;
	    double deltaY = 0.0;

		// At rotation 0 these four steps give corners at center minus (100, 50), plus (100, 50),
		// plus (100, -50) and minus (100, -50) for the 200x100 case, which are upper-left,
		// bottom-right, upper-right and bottom-left.
		deltaX = Math.cos(currentRotation + offsetAngle) * hyp;
	    deltaY = Math.sin(currentRotation + offsetAngle) * hyp;
		ulCircleX = centerX - deltaX;
		ulCircleY = centerY - deltaY;
		
		deltaX = Math.cos(currentRotation + offsetAngle + (180 * arcMult)) * hyp;
	    deltaY = Math.sin(currentRotation + offsetAngle + (180 * arcMult)) * hyp;
		brCircleX = centerX - deltaX;
		brCircleY = centerY - deltaY;
		
		deltaX = Math.cos(currentRotation - offsetAngle + (180 * arcMult)) * hyp;
	    deltaY = Math.sin(currentRotation -offsetAngle + (180 * arcMult)) * hyp;
		urCircleX = centerX - deltaX;
		urCircleY = centerY - deltaY;
		
		deltaX = Math.cos(currentRotation - offsetAngle) * hyp;
	    deltaY = Math.sin(currentRotation - offsetAngle) * hyp;
		blCircleX = centerX - deltaX;
		blCircleY = centerY - deltaY;

	    double imageX = subImageview.getX();
	    double imageY = subImageview.getY();

	    double upperXLimit = bigImage.getWidth();
	    double upperYLimit = bigImage.getHeight();
		   
		    if( ulCircleX < 0 ||
		        ulCircleY < 0 ||
		        
		        brCircleX < 0 ||
		        brCircleY < 0 ||
		        
		        urCircleX < 0 ||
		        urCircleY < 0 ||
		        
		        blCircleX < 0 ||
		        blCircleY < 0 ||
		        
		        ulCircleX > upperXLimit ||
		        ulCircleY > upperYLimit ||
		        
		        brCircleX > upperXLimit ||
		        brCircleY > upperYLimit ||
		        
		        urCircleX > upperXLimit ||
		        urCircleY > upperYLimit ||
		        
		        blCircleX > upperXLimit ||
		        blCircleY > upperYLimit
		        ) {
			    
			   return false;
			   
		   } else {
			   return true;
		   }
			    
		
	}

	/**
	 * Moves the four corner handles onto the rotated child's corners, using the same geometry as
	 * isSmallImageStillInside, and moves the rotate handle to the middle of the child's rotated
	 * right edge.
	 */
	private void repaintHandles() {

	    double deltaX = 0;
	    double deltaY = 0;

	    final double arcMult = .01745329252;
		final double subImageWidth = getSubImageWidth();
		final double subImageHeight = getSubImageHeight();
		Point2D subImageCenter = getSubImageCenter();
		final double centerX = subImageCenter.getX();
		final double centerY = subImageCenter.getY();
		
		double currentRotation = subImageview.getRotate() * arcMult;
		
		double hyp = Math.sqrt((subImageWidth / 2) * (subImageWidth / 2) + (subImageHeight / 2) * (subImageHeight / 2));
		double offsetAngle = Math.atan((subImageHeight / 2) / (subImageWidth / 2));
		
		deltaX = Math.cos(currentRotation + offsetAngle) * hyp;
	    deltaY = Math.sin(currentRotation + offsetAngle) * hyp;
		ulCircle.setCenterX(centerX - deltaX);
		ulCircle.setCenterY(centerY - deltaY);
		double ulx = centerX - deltaX;
		double uly = centerY - deltaY;
		
		deltaX = Math.cos(currentRotation + offsetAngle + (180 * arcMult)) * hyp;
	    deltaY = Math.sin(currentRotation + offsetAngle + (180 * arcMult)) * hyp;
		brCircle.setCenterX(centerX - deltaX);
		brCircle.setCenterY(centerY - deltaY);
		
		deltaX = Math.cos(currentRotation - offsetAngle + (180 * arcMult)) * hyp;
	    deltaY = Math.sin(currentRotation -offsetAngle + (180 * arcMult)) * hyp;
		urCircle.setCenterX(centerX - deltaX);
		urCircle.setCenterY(centerY - deltaY);
		
		deltaX = Math.cos(currentRotation - offsetAngle) * hyp;
	    deltaY = Math.sin(currentRotation - offsetAngle) * hyp;
		blCircle.setCenterX(centerX - deltaX);
		blCircle.setCenterY(centerY - deltaY);
		
		// The rotate handle sits half the width from the center along the rotation direction, so
		// at 0 degrees it is at the middle of the right edge.
		hyp = subImageWidth / 2 * 1;
		deltaX = Math.cos(currentRotation) * hyp;
	    deltaY = Math.sin(currentRotation) * hyp;
	    
		rotateCircle.setCenterX(centerX + deltaX);
		rotateCircle.setCenterY(centerY + deltaY);
		

	}

	private void addOpacitySlider() {
		
		HBox sliderHBox = new HBox();
		sliderHBox.setSpacing(20); // Gap between nodes
		sliderHBox.setPrefWidth(2000);
		sliderHBox.setAlignment(Pos.CENTER);

		Label sliderLabel = new Label("Opacity:");

		final Slider transparencySlider = new Slider();
		transparencySlider.setMin(0);
		transparencySlider.setMax(1);
		// Starts at 0.7 to match the opacity that setupSubImage gives the overlay.
		transparencySlider.setValue(0.7);
		transparencySlider.valueProperty().addListener((obser, old, newV) -> subImageview.setOpacity((double)newV));
		transparencySlider.setPrefWidth(500);
		
		sliderHBox.getChildren().addAll(sliderLabel, transparencySlider);
		controlsVBox.getChildren().add(sliderHBox);
	}

	/**
	 * Fills the copy-size picker with the micrographs that share this image's aspect ratio. The
	 * ratio comes from the big image for a single micrograph, or from the child file re-read from
	 * disk when associated.
	 */
	private void addCopySizeInterface() throws IOException {
		
		aspectRatio = 0.0;
		if(!requestType.equals("associated")) {			
			aspectRatio = bigImage.getWidth() / bigImage.getHeight();
		} else {
			ReturnImageType returnImage;
			returnImage = straboMicroUtil.getImage(currentFile.getPath());
			Image testImage = returnImage.getImage();
			aspectRatio = testImage.getWidth() / testImage.getHeight();
			System.out.println("thisAspect: " + aspectRatio);

		}
		
		// Copying a scale by width only makes sense between images of the same shape, so only
		// those are offered.
		MicrographMetadataType[] sameMicrographs = straboMicroData.getMicrographsWithAspectRatio(aspectRatio);
		
		straboMicroUtil.dumpVar(sameMicrographs);
		
		HBox pickerHBox = new HBox(5);
		pickerHBox.setPrefWidth(2000);
		pickerHBox.setAlignment(Pos.CENTER);
		
		// Entries are appended after the "Select..." placeholder, which stays first and selected.
		for(MicrographMetadataType micrograph : sameMicrographs) {
			copyMicrographChoiceBox.getItems().add(new SimplePickerType(micrograph.id, micrograph.name));
		}
		
		pickerHBox.getChildren().add(copyMicrographChoiceBox);
		
		controlsVBox.getChildren().add(pickerHBox);

	}
	

	/**
	 * Same list as addCopySizeInterface, with the pointer and point tool buttons added in front
	 * for the approximate-point flow.
	 */
	private void addCopySizePointInterface() throws IOException {
		
		aspectRatio = 0.0;
		if(!requestType.equals("associated")) {			
			aspectRatio = bigImage.getWidth() / bigImage.getHeight();
		} else {
			ReturnImageType returnImage;
			returnImage = straboMicroUtil.getImage(currentFile.getPath());
			Image testImage = returnImage.getImage();
			aspectRatio = testImage.getWidth() / testImage.getHeight();
			System.out.println("thisAspect: " + aspectRatio);

		}
		
		MicrographMetadataType[] sameMicrographs = straboMicroData.getMicrographsWithAspectRatio(aspectRatio);
		
		straboMicroUtil.dumpVar(sameMicrographs);
		
		HBox pickerHBox = new HBox(5);
		pickerHBox.setPrefWidth(2000);
		pickerHBox.setAlignment(Pos.CENTER);
		
		for(MicrographMetadataType micrograph : sameMicrographs) {
			copyMicrographChoiceBox.getItems().add(new SimplePickerType(micrograph.id, micrograph.name));
		}
		
		pickerHBox.getChildren().addAll(pointerButton, pointButton, copyMicrographChoiceBox);
		
		controlsVBox.getChildren().add(pickerHBox);

	}

	/**
	 * Derives the height field from the width through aspectRatio. With a ratio of 1.5, a width of
	 * 3 gives 2.0. An empty or lone-dot width clears the height.
	 */
	private void handleWidthChange() {
		System.out.println("Handle width change...");
		if(!providedWidth.getText().equals("") && !providedWidth.getText().equals(".")) {
			Double newWidth = Double.valueOf(providedWidth.getText());
			System.out.println("aspectRatio: " + aspectRatio);
			Double newHeight = (newWidth / aspectRatio);
			providedHeight.setText(String.valueOf(newHeight));
		} else {
			providedHeight.clear();
		}
		
	}

	/**
	 * The reverse of handleWidthChange: width = height * aspectRatio, and an unusable height
	 * clears the width.
	 */
	private void handleHeightChange() {
		System.out.println("Handle height change...");
		if(!providedHeight.getText().equals("") && !providedHeight.getText().equals(".")) {
			Double newHeight = Double.valueOf(providedHeight.getText());
			Double newWidth = (newHeight * aspectRatio);
			providedWidth.setText(String.valueOf(newWidth));
		} else {
			providedWidth.clear();
		}
		
	}

	/**
	 * Adds the width, height and unit row plus the error label row to the controls.
	 */
	private void addProvideSizeInterface() throws IOException {
		
		HBox pickerHBox = new HBox(5);
		pickerHBox.setPrefWidth(2000);
		pickerHBox.setAlignment(Pos.CENTER);
		
		pickerHBox.getChildren().addAll(new Label("Width: "), providedWidth, new Label("Height: "), providedHeight, new Label("Unit: "), sizeUnitChoiceBox);
		
		
		controlsVBox.getChildren().add(pickerHBox);
		
		HBox errorHBox = new HBox(5);
		errorHBox.setPrefWidth(2000);
		errorHBox.setAlignment(Pos.CENTER);
		errorHBox.getChildren().add(errorLabel);
		
		controlsVBox.getChildren().add(errorHBox);

	}
	
	/**
	 * Same rows as addProvideSizeInterface, with the pointer and point tool buttons first.
	 */
	private void addProvideSizePointInterface() throws IOException {
		
		
		HBox pickerHBox = new HBox(5);
		pickerHBox.setPrefWidth(2000);
		pickerHBox.setAlignment(Pos.CENTER);
		
		pickerHBox.getChildren().addAll(pointerButton, pointButton, new Label("Width: "), providedWidth, new Label("Height: "), providedHeight, new Label("Unit: "), sizeUnitChoiceBox);
		
		
		controlsVBox.getChildren().add(pickerHBox);
		
		
		HBox errorHBox = new HBox(5);
		errorHBox.setPrefWidth(2000);
		errorHBox.setAlignment(Pos.CENTER);
		errorHBox.getChildren().add(errorLabel);
		
		controlsVBox.getChildren().add(errorHBox);

	}
	

	/**
	 * One row: a pixel count, an equals label and a physical length with its unit, read by
	 * doSubResize.
	 */
	private void addPixelConversionInterface() {
		HBox conversionFactorHBox = new HBox();
		conversionFactorHBox.setSpacing(10); // Gap between nodes
		conversionFactorHBox.setPrefWidth(2000);
		conversionFactorHBox.setAlignment(Pos.CENTER);
		
		Label conversionFactorLabel = new Label("Pixel Conversion Factor: ");
		Label pixelsEqualsLabel = new Label(" pixels = ");

		conversionFactorHBox.getChildren().addAll(conversionFactorLabel, pixelCount, pixelsEqualsLabel, pixelFactor, pixelUnits);
		controlsVBox.getChildren().add(conversionFactorHBox);
	}


	/**
	 * The pixel conversion row with the pointer and point tool buttons added in front.
	 */
	private void addPixelConversionPointInterface() {
		HBox conversionFactorHBox = new HBox();
		conversionFactorHBox.setSpacing(10); // Gap between nodes
		conversionFactorHBox.setPrefWidth(2000);
		conversionFactorHBox.setAlignment(Pos.CENTER);
		
		Label conversionFactorLabel = new Label("Pixel Conversion Factor: ");
		Label pixelsEqualsLabel = new Label(" pixels = ");

		conversionFactorHBox.getChildren().addAll(pointerButton, pointButton, conversionFactorLabel, pixelCount, pixelsEqualsLabel, pixelFactor, pixelUnits);
		controlsVBox.getChildren().add(conversionFactorHBox);
	}

	/**
	 * The pixel count is read-only here; the line tool fills it in after the second click, and its
	 * text listener then runs doSubResize.
	 */
	private void addDrawingTools() {
		HBox drawingHBox = new HBox();
		drawingHBox.setSpacing(10); // Gap between nodes
		drawingHBox.setPrefWidth(2000);
		drawingHBox.setAlignment(Pos.CENTER);
		
		Label drawingToolsLabel = new Label("Line:");
		Label drawingToolsLabel2 = new Label("pixels =");
		pixelCount.setEditable(false);
		pixelCount.setPromptText("not set");
		drawingHBox.getChildren().addAll(pointerButton, lineButton, drawingToolsLabel, pixelCount, drawingToolsLabel2, pixelFactor, pixelUnits);
		controlsVBox.getChildren().add(drawingHBox);
	}


	/**
	 * Same as addDrawingTools, with the point tool added so the approximate point can also be
	 * placed.
	 */
	private void addPointDrawingTools() {
		HBox drawingHBox = new HBox();
		drawingHBox.setSpacing(10); // Gap between nodes
		drawingHBox.setPrefWidth(2000);
		drawingHBox.setAlignment(Pos.CENTER);
		
		Label drawingToolsLabel = new Label("Line:");
		Label drawingToolsLabel2 = new Label("pixels =");
		pixelCount.setEditable(false);
		pixelCount.setPromptText("not set");
		drawingHBox.getChildren().addAll(pointerButton, pointButton, lineButton, drawingToolsLabel, pixelCount, drawingToolsLabel2, pixelFactor, pixelUnits);
		controlsVBox.getChildren().add(drawingHBox);
		
	}

	/**
	 * Adds the upper-left and upper-right coordinate fields and a note on the origin. doNext does
	 * not read these fields.
	 */
	private void addKnownCoordinatesTools() {
		HBox drawingHBox = new HBox();
		drawingHBox.setSpacing(10); // Gap between nodes
		drawingHBox.setPrefWidth(2000);
		drawingHBox.setAlignment(Pos.CENTER);
	
		drawingHBox.getChildren().addAll(
				new Label("Upper-Left X: "), knownULX, 
				new Label("Upper-Left Y:"), knownULY,
				new Label("Upper-Right X:"), knownURX, 
				new Label("Upper-Right Y:"), knownURY
				);
		controlsVBox.getChildren().add(drawingHBox);
		

		HBox commentHBox = new HBox();
		commentHBox.setSpacing(10); // Gap between nodes
		commentHBox.setPrefWidth(2000);
		commentHBox.setAlignment(Pos.CENTER);
		commentHBox.getChildren().addAll(new Label("Note: 0,0 is upper left of parent."));
		controlsVBox.getChildren().add(commentHBox);
		
	}

	/**
	 * Sets up the draggable approximate-location marker, which starts hidden until the point tool
	 * places it.
	 */
	private void addLocateCircle() {
		
		locateCircle.setRadius(20);
		locateCircle.setFill(Color.INDIANRED);
		locateCircle.setStroke(Color.WHITE);
		locateCircle.setStrokeWidth(5);
		locateCircle.setVisible(false);
		featuresPane.getChildren().add(locateCircle);
		
		
		locateCircle.setOnMousePressed(e -> {
			e.setDragDetect(false);
			
			SubImageHandleType imageHandle = new SubImageHandleType();
			imageHandle.handleOriginalCenter = new Point2D(e.getX(), e.getY());
			locateCircle.setUserData(imageHandle);
			e.consume();
		});
		
		// The new center works out to the pointer's own position, since the original value cancels
		// out: with an original of 100 and the pointer at 130, delta is -30 and the center becomes
		// 130.
		locateCircle.setOnMouseDragged(e -> {
			e.setDragDetect(false);
			
		    SubImageHandleType imageHandle = (SubImageHandleType)locateCircle.getUserData();
		    
			Point2D origHangleCenter = imageHandle.handleOriginalCenter;
			
			double origHangleCenterX = origHangleCenter.getX();
			double origHangleCenterY = origHangleCenter.getY();		
			
			double deltaY = origHangleCenterY - e.getY();
			double deltaX = origHangleCenterX - e.getX();
			
			locateCircle.setCenterX(origHangleCenterX - deltaX);
			locateCircle.setCenterY(origHangleCenterY - deltaY);
			
			
			e.consume();
		});

	}

	/**
	 * Adds the rotate handle. Dragging it sets the child's rotation to the angle from the child's
	 * center to the pointer, as long as the rotated child still fits in the parent.
	 */
	private void addRotateHandle() {

		rotateCircle.setRadius(20);
		rotateCircle.setFill(Color.INDIANRED);
		rotateCircle.setStroke(Color.WHITE);
		rotateCircle.setStrokeWidth(5);
		featuresPane.getChildren().add(rotateCircle);
		
		
		rotateCircle.setOnMousePressed(e -> {
			e.setDragDetect(false);
			
			SubImageHandleType imageHandle = new SubImageHandleType();
			imageHandle.handleOriginalCenter = new Point2D(e.getX(), e.getY());
			// The center is captured at press and used for the whole drag, so the angle is
			// measured from a fixed point.
			imageHandle.subImageOriginalCenter = getSubImageCenter();
			imageHandle.subImageOriginalRotation = subImageview.getRotate();
			imageHandle.subImageOriginalWidth = getSubImageWidth();
			imageHandle.subImageOriginalHeight = getSubImageHeight();
			rotateCircle.setUserData(imageHandle);
			e.consume();
		});
		
		rotateCircle.setOnMouseDragged(e -> {
			e.setDragDetect(false);
			
		    SubImageHandleType imageHandle = (SubImageHandleType)rotateCircle.getUserData();
		    
			Point2D subImageCenter = imageHandle.subImageOriginalCenter;
			
			double subImageCenterX = subImageCenter.getX();
			double subImageCenterY = subImageCenter.getY();		
			
			double deltaY = subImageCenterY - e.getY();
			double deltaX = subImageCenterX - e.getX();
			
			
			// atan gives -90 to 90 degrees and the branches below spread it over 0 to 360. With
			// the pointer at center plus (10, 10) the result is 45; at (-10, 10), 135; at (-10,
			// -10), 225; at (10, -10), 315. A pointer exactly level with or straight above or
			// below the center matches no branch and gives 0.
			double newVal = Math.atan(deltaY / deltaX);
			
			// Radians to degrees.
			newVal = newVal * 57.2957;
			
			double newAngle = 0;
			
			if(e.getX() > subImageCenterX && e.getY() > subImageCenterY) {
				newAngle = newVal; 
			} else if(e.getX() < subImageCenterX && e.getY() > subImageCenterY) {
				newAngle = newVal + 180;
			} else if(e.getX() < subImageCenterX && e.getY() < subImageCenterY) {
				newAngle = newVal + 180;
			} else if(e.getX() > subImageCenterX && e.getY() < subImageCenterY) {
				newAngle = newVal + 360;
			}
						   
			
			Point2D subCenter = getSubImageCenter();
			if( isSmallImageStillInside(subCenter, newAngle)) {
				subImageview.setRotate(newAngle);
			}			
			
			repaintHandles();
			e.consume();
		});
		
		repaintHandles();
		
		
	}

	/**
	 * Adds four corner handles that resize the child about its fixed center. Dragging a handle
	 * away from the center widens the image by twice the extra distance; preserveRatio carries the
	 * height along.
	 */
	private void addImageHandles() {


					
			ulCircle.setRadius(20);
			ulCircle.setFill(Color.BLACK);
			ulCircle.setStroke(Color.WHITE);
			ulCircle.setStrokeWidth(5);
			featuresPane.getChildren().add(ulCircle);
			
			ulCircle.setOnMousePressed(e -> {
				e.setDragDetect(false);
				
				SubImageHandleType imageHandle = new SubImageHandleType();
				imageHandle.handleOriginalCenter = new Point2D(e.getX(), e.getY());
				imageHandle.subImageOriginalCenter = getSubImageCenter();
				imageHandle.subImageOriginalRotation = subImageview.getRotate();
				imageHandle.subImageOriginalWidth = getSubImageWidth();
				imageHandle.subImageOriginalHeight = getSubImageHeight();
				
				Point2D subImageCenter = getSubImageCenter();
			    Double subImageCenterX = subImageCenter.getX();
			    Double subImageCenterY = subImageCenter.getY();
			    // The pointer's distance from the center at press is the baseline for the resize.
			    Double distanceToCenter = Math.sqrt((e.getX() - subImageCenterX)*(e.getX() - subImageCenterX) + (e.getY() - subImageCenterY)*(e.getY() - subImageCenterY));
				
			    imageHandle.distanceToCenter = distanceToCenter;

				ulCircle.setUserData(imageHandle);
				e.consume();
			});
			
			ulCircle.setOnMouseDragged(e -> {
				e.setDragDetect(false);
				
			    SubImageHandleType imageHandle = (SubImageHandleType)ulCircle.getUserData();
			    
			    
			    
			    Double originalImageSize = imageHandle.subImageOriginalWidth;
			    
			    Point2D subImageCenter = getSubImageCenter();
			    Double subImageCenterX = subImageCenter.getX();
			    Double subImageCenterY = subImageCenter.getY();
			    
			    Double distanceToCenter = Math.sqrt((e.getX() - subImageCenterX)*(e.getX() - subImageCenterX) + (e.getY() - subImageCenterY)*(e.getY() - subImageCenterY));
				
			    // Growth is doubled because the image grows on both sides of its center. If the
			    // pointer was 150 from the center at press and is now 170, the width grows by 40.
			    Double changeVal = distanceToCenter - imageHandle.distanceToCenter;
			    changeVal = changeVal * 2.0;
			    
			    double newFitWidth = originalImageSize + changeVal;
			    
			    // Widths of 5 or less are ignored, so the image cannot shrink away or flip.
			    if(newFitWidth > 5) {
			    	subImageview.setFitWidth(newFitWidth);
			    }
			   
				// Re-centering on the center saved at press keeps the image growing evenly instead
				// of only to the right and down.
				recenterSubImage(imageHandle.subImageOriginalCenter);
				repaintHandles();
				e.consume();
			});


			urCircle.setRadius(20);
			urCircle.setFill(Color.BLACK);
			urCircle.setStroke(Color.WHITE);
			urCircle.setStrokeWidth(5);
			featuresPane.getChildren().add(urCircle);
			
			urCircle.setOnMousePressed(e -> {
				e.setDragDetect(false);
				
				SubImageHandleType imageHandle = new SubImageHandleType();
				imageHandle.handleOriginalCenter = new Point2D(e.getX(), e.getY());
				imageHandle.subImageOriginalCenter = getSubImageCenter();
				imageHandle.subImageOriginalRotation = subImageview.getRotate();
				imageHandle.subImageOriginalWidth = getSubImageWidth();
				imageHandle.subImageOriginalHeight = getSubImageHeight();
				
				Point2D subImageCenter = getSubImageCenter();
			    Double subImageCenterX = subImageCenter.getX();
			    Double subImageCenterY = subImageCenter.getY();
			    Double distanceToCenter = Math.sqrt((e.getX() - subImageCenterX)*(e.getX() - subImageCenterX) + (e.getY() - subImageCenterY)*(e.getY() - subImageCenterY));
				
			    imageHandle.distanceToCenter = distanceToCenter;

				urCircle.setUserData(imageHandle);
				e.consume();
			});
			
			urCircle.setOnMouseDragged(e -> {
				e.setDragDetect(false);
				
			    SubImageHandleType imageHandle = (SubImageHandleType)urCircle.getUserData();
			    
			    Double originalImageSize = imageHandle.subImageOriginalWidth;
			    
			    Point2D subImageCenter = getSubImageCenter();
			    Double subImageCenterX = subImageCenter.getX();
			    Double subImageCenterY = subImageCenter.getY();
			    
			    Double distanceToCenter = Math.sqrt((e.getX() - subImageCenterX)*(e.getX() - subImageCenterX) + (e.getY() - subImageCenterY)*(e.getY() - subImageCenterY));
				
			    Double changeVal = distanceToCenter - imageHandle.distanceToCenter;
			    changeVal = changeVal * 2.0;
			    
			    double newFitWidth = originalImageSize + changeVal;

			    
			    if(newFitWidth > 5) {
			    	subImageview.setFitWidth(newFitWidth);
			    }
			   
				recenterSubImage(imageHandle.subImageOriginalCenter);
				repaintHandles();
				e.consume();
			});
			
			brCircle.setRadius(20);
			brCircle.setFill(Color.BLACK);
			brCircle.setStroke(Color.WHITE);
			brCircle.setStrokeWidth(5);
			featuresPane.getChildren().add(brCircle);
			
			brCircle.setOnMousePressed(e -> {
				e.setDragDetect(false);
				
				SubImageHandleType imageHandle = new SubImageHandleType();
				imageHandle.handleOriginalCenter = new Point2D(e.getX(), e.getY());
				imageHandle.subImageOriginalCenter = getSubImageCenter();
				imageHandle.subImageOriginalRotation = subImageview.getRotate();
				imageHandle.subImageOriginalWidth = getSubImageWidth();
				imageHandle.subImageOriginalHeight = getSubImageHeight();
				
				Point2D subImageCenter = getSubImageCenter();
			    Double subImageCenterX = subImageCenter.getX();
			    Double subImageCenterY = subImageCenter.getY();
			    Double distanceToCenter = Math.sqrt((e.getX() - subImageCenterX)*(e.getX() - subImageCenterX) + (e.getY() - subImageCenterY)*(e.getY() - subImageCenterY));
				
			    imageHandle.distanceToCenter = distanceToCenter;

				brCircle.setUserData(imageHandle);
				e.consume();
			});
			
			brCircle.setOnMouseDragged(e -> {
				e.setDragDetect(false);
				
			    SubImageHandleType imageHandle = (SubImageHandleType)brCircle.getUserData();
			    
			    Double originalImageSize = imageHandle.subImageOriginalWidth;
			    
			    Point2D subImageCenter = getSubImageCenter();
			    Double subImageCenterX = subImageCenter.getX();
			    Double subImageCenterY = subImageCenter.getY();
			    
			    Double distanceToCenter = Math.sqrt((e.getX() - subImageCenterX)*(e.getX() - subImageCenterX) + (e.getY() - subImageCenterY)*(e.getY() - subImageCenterY));
				
			    Double changeVal = distanceToCenter - imageHandle.distanceToCenter;
			    changeVal = changeVal * 2.0;
			    
			    double newFitWidth = originalImageSize + changeVal;

			    
			    if(newFitWidth > 5) {
			    	subImageview.setFitWidth(newFitWidth);
			    }
			   
				recenterSubImage(imageHandle.subImageOriginalCenter);
				repaintHandles();
				e.consume();
			});
			
			
			
			blCircle.setRadius(20);
			blCircle.setFill(Color.BLACK);
			blCircle.setStroke(Color.WHITE);
			blCircle.setStrokeWidth(5);
			featuresPane.getChildren().add(blCircle);
			
			blCircle.setOnMousePressed(e -> {
				e.setDragDetect(false);
				
				SubImageHandleType imageHandle = new SubImageHandleType();
				imageHandle.handleOriginalCenter = new Point2D(e.getX(), e.getY());
				imageHandle.subImageOriginalCenter = getSubImageCenter();
				imageHandle.subImageOriginalRotation = subImageview.getRotate();
				imageHandle.subImageOriginalWidth = getSubImageWidth();
				imageHandle.subImageOriginalHeight = getSubImageHeight();
				
				Point2D subImageCenter = getSubImageCenter();
			    Double subImageCenterX = subImageCenter.getX();
			    Double subImageCenterY = subImageCenter.getY();
			    Double distanceToCenter = Math.sqrt((e.getX() - subImageCenterX)*(e.getX() - subImageCenterX) + (e.getY() - subImageCenterY)*(e.getY() - subImageCenterY));
				
			    imageHandle.distanceToCenter = distanceToCenter;

				blCircle.setUserData(imageHandle);
				e.consume();
			});
			
			blCircle.setOnMouseDragged(e -> {
				e.setDragDetect(false);
				
			    SubImageHandleType imageHandle = (SubImageHandleType)blCircle.getUserData();
			    
			    Double originalImageSize = imageHandle.subImageOriginalWidth;
			    
			    Point2D subImageCenter = getSubImageCenter();
			    Double subImageCenterX = subImageCenter.getX();
			    Double subImageCenterY = subImageCenter.getY();
			    
			    Double distanceToCenter = Math.sqrt((e.getX() - subImageCenterX)*(e.getX() - subImageCenterX) + (e.getY() - subImageCenterY)*(e.getY() - subImageCenterY));
				
			    Double changeVal = distanceToCenter - imageHandle.distanceToCenter;
			    changeVal = changeVal * 2.0;
			    
			    double newFitWidth = originalImageSize + changeVal;

			    
			    if(newFitWidth > 5) {
			    	subImageview.setFitWidth(newFitWidth);
			    }
			   
				recenterSubImage(imageHandle.subImageOriginalCenter);
				repaintHandles();
				e.consume();
			});
		
			
			
			
			repaintHandles();

	}
	
	/**
	 * Sizes the handles and line inversely to the zoom so they stay the same size on screen. At
	 * zoom 0.25 a corner radius becomes 28 and the locate circle 40. It runs after fitWidth and
	 * after each animated zoom.
	 */
	private void resizeHandles() {
		
		final double scaleFactor = 7.0;
		final double lineScaleFactor = 1.0;
		final double locateCircleScaleFactor = 10.0;
		final double scaleLineScaleFactor = 3.0;
		final double inverseScale =  1.0/panAndZoomPane.getScale();
		
		ulCircle.setRadius(scaleFactor * inverseScale);
		ulCircle.setStrokeWidth(lineScaleFactor * inverseScale);
		urCircle.setRadius(scaleFactor * inverseScale);
		urCircle.setStrokeWidth(lineScaleFactor * inverseScale);
		brCircle.setRadius(scaleFactor * inverseScale);
		brCircle.setStrokeWidth(lineScaleFactor * inverseScale);
		blCircle.setRadius(scaleFactor * inverseScale);
		blCircle.setStrokeWidth(lineScaleFactor * inverseScale);
		rotateCircle.setRadius(scaleFactor * inverseScale);
		rotateCircle.setStrokeWidth(lineScaleFactor * inverseScale);
		scaleLine.setStrokeWidth(scaleLineScaleFactor * inverseScale);
		locateCircle.setRadius(locateCircleScaleFactor * inverseScale);
		locateCircle.setStrokeWidth(lineScaleFactor * inverseScale);
		
	}

	/**
	 * Places the child's top-left so that the given point becomes its center, using the current
	 * fitted size.
	 */
	private void recenterSubImage(Point2D inCenter) {
		
		double subImageWidth = getSubImageWidth();
		double subImageHeight = getSubImageHeight();
		
		double targetX = inCenter.getX();
		double targetY = inCenter.getY();
		
		subImageview.setX(targetX - (subImageWidth / 2.0));
		subImageview.setY(targetY - (subImageHeight / 2.0));
		
	}	

	/**
	 * Center of the unrotated child. With preserveRatio the shown height is the image height times
	 * fitWidth over image width; a 1000x500 image fitted to 400 is 200 high, so its center is (x +
	 * 200, y + 100).
	 */
	private Point2D getSubImageCenter() {
		
		Double currentImageRatio = subImageview.getFitWidth() / subImage.getWidth();
		Double currentActualImageWidth = subImageview.getFitWidth();
		Double currentActualImageHeight = subImage.getHeight() * currentImageRatio;
		Double currentImageX = subImageview.getX();
		Double currentImageY = subImageview.getY();
		
		Double centerX = currentImageX + (currentActualImageWidth / 2);
		Double centerY = currentImageY + (currentActualImageHeight / 2);
		
		return new Point2D(centerX, centerY);
		
	}

	private Double getSubImageWidth() {
		return subImageview.getFitWidth();
	}
	
	/**
	 * Shown height, derived from the fitted width through the image's own ratio.
	 */
	private Double getSubImageHeight() {
		Double currentImageRatio = subImageview.getFitWidth() / subImage.getWidth();
		return subImage.getHeight() * currentImageRatio;
	}
	

    /**
     * Writes the scale and, for associated images, the placement onto the micrograph. It then
     * either returns it to the front page for an edit, or saves the image file in the background
     * and hands the new micrograph to the front page loader that matches requestType.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {
    	
    	currentMicrograph.scalePixelsPerCentimeter = currentPixelsPerCentimeter;
		currentMicrograph.isMicroVisible = true;
		
    	// Associated images record their placement within the parent.
    	if(requestType.equals("associated")) {
    		if(locationMethod.equals("Locate as a scaled rectangle")) {
    			
    			// Here the scale comes from the stretched overlay. A 500-pixel fitted width on a
    			// 1000 px/cm parent is 0.5 cm, so a 3000-pixel-wide child gets 6000 px/cm.
    			if(scaleMethod.equals("Stretch and Drag")) {
					Double widthInCentimeters = subImageview.getFitWidth() / parentMicrograph.scalePixelsPerCentimeter;
					currentMicrograph.scalePixelsPerCentimeter = subImage.getWidth() / widthInCentimeters;
    			}
    			// The offset is the unrotated overlay's top-left in parent pixels, and the
    			// rotation is stored separately in degrees. The point field is cleared so only one
    			// form of location is kept.
    			currentMicrograph.offsetInParent = new SimpleCoordType();
    			currentMicrograph.offsetInParent.setX(subImageview.getX());
    			currentMicrograph.offsetInParent.setY(subImageview.getY());
    			currentMicrograph.rotation = subImageview.getRotate();
    			currentMicrograph.pointInParent = null;
    		} else if(locationMethod.equals("Locate by an approximate point")) {
    			// Only the marker's center is kept; offset and rotation are cleared.
    			currentMicrograph.pointInParent = new SimpleCoordType();
    			currentMicrograph.pointInParent.setX(locateCircle.getCenterX());
    			currentMicrograph.pointInParent.setY(locateCircle.getCenterY());
    			currentMicrograph.offsetInParent = null;
    			currentMicrograph.rotation = null;
    		} else if(locationMethod.equals("Locate by known grid coordinates")) {
    			
    			
    		}
    	}
    	
    	// An edit changes only metadata, so nothing is saved to disk here; the front page receives
    	// the micrograph and this window closes.
    	if(locationEdit) {
    		System.out.println("save back to frontPageController");
    		straboMicroUtil.dumpVar(currentMicrograph);
    		frontPageController.receiveLocationEdit(currentMicrograph);
	        final Stage thisStage = (Stage) nextButton.getScene().getWindow();
	    	thisStage.close();
    	} else {


        	loadingLabel.setText("Saving Image...");
    	    loadingAnchorPane.setVisible(true);

    		// The project folder is created on the JavaFX thread before the background copy writes
    		// into it.
    		straboMicroUtil.createProjectFolder(currentProject);
    		
        	
            Runnable saveImageTask = () -> {
            	
                try {
            		// A single micrograph saves the big image; an associated one saves the child
            		// image.
            		if(!requestType.equals("associated")) {
                			straboMicroUtil.copyMicrographImageToProjectFolder(currentProject, currentMicrograph, currentFile, bigImage);	

            		} else {
            			straboMicroUtil.copyMicrographImageToProjectFolder(currentProject, currentMicrograph, currentFile, subImage);
            		}

                    Thread.sleep( 1000 );
        		} catch (IOException e1) {
        			e1.printStackTrace();
        			// On a failed copy, the loading overlay is hidden and the window stays open
        			// without calling the front page.
        			Platform.runLater(() -> loadingAnchorPane.setVisible(false));
        			return;
        		} catch (InterruptedException e1) {
        			e1.printStackTrace();
        		}
        		
                // The front page is updated on the JavaFX thread, and the window closes even if
                // that load throws.
                Platform.runLater(() -> {
            		System.out.println("Returned here...");
                	
                	try {
                		if(requestType.equals("associated")) {
                			frontPageController.loadNewMicrograph(currentProject, currentDataset, currentSample, currentMicrograph, vBox, thumbnailWidth, sideBarStackPane);
                		} else if(requestType.equals("alternate")) {
                			frontPageController.loadAlternateReferenceMicrograph(currentProject, currentDataset, currentSample, currentMicrograph, vBox);
                		} else if(requestType.equals("project")) {
                			frontPageController.loadNewProject(currentProject, currentDataset, currentSample, currentMicrograph);
                		} else if(requestType.equals("sample")) {
                			frontPageController.loadNewSample(currentProject, currentDataset, currentSample, currentMicrograph);
                		}
                	} catch (IOException e1) {
    					e1.printStackTrace();
    				}
                	final Stage thisStage = (Stage) nextButton.getScene().getWindow();
                	thisStage.close();

            			
                });

            };
            Thread saveImageThread = new Thread(saveImageTask);
            saveImageThread.start();
    	}
   }

	/**
	 * Plain setters; setupInterface, doNext and doCancel read these fields later, so they must be
	 * set before setupInterface runs.
	 */
	public void setProject(ProjectMetadataType inProject) {
		currentProject = inProject;
	}

	public void setDataset(DatasetMetadataType inDataset) {
		currentDataset = inDataset;
	}

	public void setSample(SampleMetadataType inSample) {
		currentSample = inSample;
	}

	public void setMicrograph(MicrographMetadataType inMicrograph) {
		currentMicrograph = inMicrograph;
	}

	public void setFile(File inFile) {
		currentFile = inFile;
	}

	public void setvBox(VBox inVBox) {
		vBox = inVBox;
	}

	public void setRequestType(String inType) {
		requestType = inType;
	}

	public void setThumbnailWidth(Integer inSize) {
		thumbnailWidth = inSize;
	}

	public void setFrontPageController(FrontPageController inFrontPageController) {
		frontPageController = inFrontPageController;
	}

	public void setLocationMethod(String inLocationMethod) {
		locationMethod = inLocationMethod;
	}

	public void setScaleMethod(String inScaleMethod) {
		scaleMethod = inScaleMethod;
	}

	public void setSideBarStackPane(StackPane inStackPane) {
		sideBarStackPane = inStackPane;
	}

	public void setMicrographImage(Image micrographImage) {
		this.micrographImage = micrographImage;
		
	}

	public Boolean getLocationEdit() {
		return locationEdit;
	}

	public void setLocationEdit(Boolean locationEdit) {
		this.locationEdit = locationEdit;
	}
	
	
	
	/**
	 * Pane that holds the zoomable content. Its scale is driven by myScale and its position by
	 * translateX and translateY; the scroll pane's bars are unused.
	 */
	class PanAndZoomPane extends Pane
	{
		/**
		 * Zoom step per wheel notch: each step multiplies or divides the scale by 1.5.
		 */
		public static final double DEFAULT_DELTA = 1.5d;

		DoubleProperty myScale = new SimpleDoubleProperty(1.0);
		/**
		 * Last wheel delta, stored so the scroll handler can pick the zoom direction from its
		 * sign.
		 */
		public DoubleProperty deltaY = new SimpleDoubleProperty(0.0);
		
		private Timeline timeline = new Timeline(30);

		public PanAndZoomPane()
		{			
			// Both axes follow myScale, so any change to it, animated or not, zooms evenly.
			this.scaleXProperty().bind(myScale);
			this.scaleYProperty().bind(myScale);
		}

		public double getScale()
		{
			return myScale.get();
		}

		public void setScale(double scale)
		{
			myScale.set( scale );
		}

		/**
		 * Animates over 100 ms a shift of the translation by (x, y) and a change of scale, then
		 * resizes the handles to the new zoom. Earlier keyframes are cleared, so a new wheel step
		 * replaces the one in progress.
		 */
		public void setPivot(double x, double y, double scale)
		{
			
			timeline.getKeyFrames().clear();
			timeline.getKeyFrames()
					.addAll(
							new KeyFrame(Duration.millis(100),
									new KeyValue(translateXProperty(), getTranslateX() - x)),
							new KeyFrame(Duration.millis(100),
									new KeyValue(translateYProperty(), getTranslateY() - y)),
							new KeyFrame(Duration.millis(100),
									new KeyValue(myScale, scale)));
			timeline.setOnFinished(event -> {
				resizeHandles();
			});
			timeline.play();

		}

		/**
		 * The same change as setPivot, applied at once and without resizing the handles.
		 */
		public void snapPivot(double x, double y, double scale)
		{
			
			translateXProperty().set( translateXProperty().get() - x);
			translateYProperty().set( translateYProperty().get() - y);
			myScale.set( scale);
			
		}

		/**
		 * Zooms so the pane's width fits its parent.
		 */
		public void fitWidth()
		{
			// Scale = parent's layout width / own unscaled width. The pivot shift uses the same
			// formula as wheel zoom, with dx and dy taken relative to the pane's center in parent
			// coordinates.
			double scale = this.getParent().getLayoutBounds().getMaxX() / this.getLayoutBounds().getMaxX();
			double oldScale = getScale();
			double f = (scale / oldScale) - 1;
			
			double dx = (getTranslateX() - getBoundsInParent().getMinX()) - (getBoundsInParent().getWidth() / 2);
			double dy = (getTranslateY() - getBoundsInParent().getMinY()) - (getBoundsInParent().getHeight() / 2);

			double newX = (f * dx) + getBoundsInParent().getMinX();
			double newY = (f * dy) + getBoundsInParent().getMinY();

			snapPivot(newX, newY, scale);
		}
		
		/**
		 * Subtracting the current translation from itself sets it to 0, so this returns to the
		 * origin at scale 1.
		 */
		public void resetZoom() {
			double scale = 1;
			double x = getTranslateX();
			double y = getTranslateY();
			snapPivot(x, y, scale);
		}

		public double getDeltaY() {
			return deltaY.get();
		}

		public void setDeltaY(double dY) {
			this.deltaY.set(dY);
		}

	}

	/**
	 * Mouse and wheel handlers for panning, zooming and the point and line tools. initialize
	 * attaches them as filters on bigImageView and the scroll pane.
	 */
	public class SceneGestures {

		PanAndZoomPane panAndZoomPane;

		public SceneGestures(PanAndZoomPane canvas)
		{
			this.panAndZoomPane = canvas;
		}

		public EventHandler<MouseEvent> getOnMouseClickedEventHandler() 
		{
			return onMouseClickedEventHandler;
		}
		
		public EventHandler<MouseEvent> getOnMousePressedEventHandler()
		{
			return onMousePressedEventHandler;
		}

		public EventHandler<MouseEvent> getOnMouseDraggedEventHandler()
		{
			return onMouseDraggedEventHandler;
		}

		public EventHandler<ScrollEvent> getOnScrollEventHandler()
		{
			return onScrollEventHandler;
		}
		
		public EventHandler<MouseEvent> getOnMovedEventHandler()
		{
			return onMouseMovedEventHandler;
		}

		/**
		 * Pointer position and pane translation recorded at press, for use by the drag handler.
		 */
		private DragContext sceneDragContext = new DragContext();

		
		/**
		 * Turns the press point into scroll-pane coordinates and records it with the pane's
		 * current translation. Event coordinates are in image pixels, so they are multiplied by
		 * the scale.
		 */
		private EventHandler<MouseEvent> onMousePressedEventHandler = new EventHandler<MouseEvent>()
		{

			@Override
			public void handle(MouseEvent event)
			{									
				Double x = event.getX();
				Double y = event.getY();
				Double scale = panAndZoomPane.getScale();
				// JavaFX scales a node about its center, so at scale s the left edge moves left by
				// (s - 1) * width / 2. This offset puts that back.
				Double xOffset = (panAndZoomPane.getScale() - 1) * panAndZoomPane.widthProperty().doubleValue() / 2;
				Double yOffset = (panAndZoomPane.getScale() - 1) * panAndZoomPane.heightProperty().doubleValue() / 2;
				Double scrollpaneX = (panAndZoomPane.getTranslateX() - xOffset) + (x * scale) - (scrollPane.getHvalue() * (panAndZoomPane.widthProperty().doubleValue() - scrollPane.widthProperty().doubleValue()));
				Double scrollpaneY = (panAndZoomPane.getTranslateY() - yOffset) + (y * scale) - (scrollPane.getVvalue() * (panAndZoomPane.heightProperty().doubleValue() - scrollPane.heightProperty().doubleValue()));
				
				sceneDragContext.mouseAnchorX = scrollpaneX;
				sceneDragContext.mouseAnchorY = scrollpaneY;

				sceneDragContext.translateAnchorX = panAndZoomPane.getTranslateX();
				sceneDragContext.translateAnchorY = panAndZoomPane.getTranslateY();
			}

		};
		
		/**
		 * Pans by the pointer's travel since the press, both in scroll-pane coordinates, added to
		 * the translation saved at press.
		 */
		private EventHandler<MouseEvent> onMouseDraggedEventHandler = new EventHandler<MouseEvent>()
		{

			@Override
			public void handle(MouseEvent event)
			{
				Double x = event.getX();
				Double y = event.getY();
				Double scale = panAndZoomPane.getScale();
				Double xOffset = (panAndZoomPane.getScale() - 1) * panAndZoomPane.widthProperty().doubleValue() / 2;
				Double yOffset = (panAndZoomPane.getScale() - 1) * panAndZoomPane.heightProperty().doubleValue() / 2;
				Double scrollpaneX = (panAndZoomPane.getTranslateX() - xOffset) + (x * scale) - (scrollPane.getHvalue() * (panAndZoomPane.widthProperty().doubleValue() - scrollPane.widthProperty().doubleValue()));
				Double scrollpaneY = (panAndZoomPane.getTranslateY() - yOffset) + (y * scale) - (scrollPane.getVvalue() * (panAndZoomPane.heightProperty().doubleValue() - scrollPane.heightProperty().doubleValue()));

				panAndZoomPane.setTranslateX(sceneDragContext.translateAnchorX + (scrollpaneX - sceneDragContext.mouseAnchorX));
				panAndZoomPane.setTranslateY(sceneDragContext.translateAnchorY + (scrollpaneY - sceneDragContext.mouseAnchorY));

                event.consume();
			}
		};
		
		/**
		 * While a line is being drawn, its end follows the pointer in image coordinates.
		 */
		private EventHandler<MouseEvent> onMouseMovedEventHandler = new EventHandler<MouseEvent>()
		{

			@Override
			public void handle(MouseEvent event)
			{				
			    if(currentlyDrawing.equals(true)) {
			    	scaleLine.setEndX(event.getX());
			    	scaleLine.setEndY(event.getY());
			    }
                event.consume();
			}

		};

		/**
		 * Mouse wheel handler: zoom to pivot point
		 */
		private EventHandler<ScrollEvent> onScrollEventHandler = new EventHandler<ScrollEvent>()
		{

			// Zooms by one step in or out, depending on the wheel direction, and shifts the pane
			// so the point under the cursor stays in place.
			@Override
			public void handle(ScrollEvent event)
			{

				double delta = PanAndZoomPane.DEFAULT_DELTA;
				
				double scale = panAndZoomPane.getScale(); // currently we only use Y, same value is used for X
				double oldScale = scale;
                panAndZoomPane.setDeltaY(event.getDeltaY());

				if (panAndZoomPane.deltaY.get() < 0) {
					scale /= delta;
				} else {
					scale *= delta;
				}

				// f is the fractional change. Going from 1 to 1.5 gives f = 0.5, so the pane moves
				// by half the cursor's offset from the pane's center.
				double f = (scale / oldScale) - 1;
				
				Double getX = event.getX();
				Double getY = event.getY();

				double dx = (getX - (panAndZoomPane.getBoundsInParent().getWidth() / 2 + panAndZoomPane.getBoundsInParent().getMinX()));
				double dy = (getY - (panAndZoomPane.getBoundsInParent().getHeight() / 2 + panAndZoomPane.getBoundsInParent().getMinY()));

                panAndZoomPane.setPivot(f * dx, f * dy, scale);
                
                event.consume();

			}

		};
		
		/**
		 * Single left clicks drive the point and line tools; double clicks and right clicks do
		 * nothing.
		 */
		private EventHandler<MouseEvent> onMouseClickedEventHandler = new EventHandler<MouseEvent>()
		{

			@Override
			public void handle(MouseEvent event)
			{		
				
				if (event.getButton().equals(MouseButton.PRIMARY)){
					if (event.getClickCount() == 2){
						
					}
					else {
						
						
					    if(currentTool.equals("point")) {
					    	
					    	// Only the first point is placed this way; after that, the marker
					    	// moves by dragging it.
					    	if(pointDrawnYet.equals(false)) {
					    		
							    pointDrawnYet = true;
					    		
								locateCircle.setCenterX(event.getX());
								locateCircle.setCenterY(event.getY());
								locateCircle.setVisible(true);
								// After the point is placed, the tool returns to pointer and
								// doSubResize re-checks the inputs now that the point gate is
								// open.
								setModeToPan();
							    try {
									doSubResize();
								} catch (IOException e) {
									e.printStackTrace();
								}

						   }
					    	
					    } else if(currentTool.equals("line")) {
					    	
					    	// The first click starts a zero-length line at the click; mouse moves
					    	// then stretch it until the second click.
					    	if(currentlyDrawing.equals(false)) {
					    		
							    currentlyDrawing = true;
					    		
					    		scaleLine.setVisible(true);
					    		scaleLine.setStartX(event.getX());
							    scaleLine.setStartY(event.getY());
							    scaleLine.setEndX(event.getX());
							    scaleLine.setEndY(event.getY());
							    
						    } else { //end drawing
						    
						    
						    	Double startX = scaleLine.getStartX();
						    	Double startY = scaleLine.getStartY();
						    	Double endX = event.getX();
						    	Double endY = event.getY();
						    	Double deltaX = Math.abs(startX - endX);
						    	Double deltaY = Math.abs(startY - endY);
							    Double lineLength = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
							    // Without a child image, the length in image pixels times
							    // imageRatio gives original pixels. Setting pixelCount then runs
							    // doSubResize through its text listener.
							    if(requestType.equals("associated") == false) {
							    	
							    	System.out.println("Real Line: " + lineLength);
							    	pixelCount.setText(String.valueOf(lineLength * imageRatio));

							    	
							    } else {
							    	
							    	Double subImageOriginalSize = subImage.getWidth();
							    	Double subImageZoomedSize = subImageview.getFitWidth();
							    	// The line is traced on the fitted overlay, so it is scaled up
							    	// to child pixels and rounded up. A 200-pixel line on a
							    	// 3000-wide child shown at 1500 gives 400.
							    	Double realLinePixels = Math.ceil((subImageOriginalSize / subImageZoomedSize) * lineLength);
							    	currentLineLength = realLinePixels;
							    	System.out.println("original image size: " + originalImageWidth);
							    	System.out.println("subimage size: " + subImageOriginalSize);
							    	pixelCount.setText(String.valueOf(currentLineLength * imageRatio));

							    	System.out.println("Real Line: " + realLinePixels);
							    	try {
										doSubResize();
									} catch (IOException e) {
										e.printStackTrace();
									}
							    	
							    	
							    }
							    // After each completed trace, the line hides and the tool returns
							    // to pointer, so every measurement takes a new pair of clicks.
							    scaleLine.setVisible(false);
							    currentlyDrawing = false;
							    setModeToPan();
						    }
					    }
						
					}
				}
				
				if (event.getButton().equals(MouseButton.SECONDARY)){
					if (event.getClickCount() == 2){

					}
				}
				
				
			}

		};
		
	}


	/**
	 * Mutable anchor values shared between the press and drag handlers of one pan gesture.
	 */
	class DragContext
	{

		double mouseAnchorX;
		double mouseAnchorY;
		double translateAnchorX;
		double translateAnchorY;

	}

}
