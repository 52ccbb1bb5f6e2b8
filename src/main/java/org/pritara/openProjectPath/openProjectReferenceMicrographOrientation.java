/*
 * Runs one step of a JavaFX wizard that records how a micrograph is oriented. The user picks
 * unoriented, trend-and-plunge or fabric-reference, and the matching input panel is rebuilt inside
 * methodVBox. setupInterface wires the toggle groups and the numeric-field listeners, then loads
 * the image on a background thread and hands the computed sizes to the UI thread through
 * Platform.runLater. updateNextButton gates Next on the entered values. doNext packs them into a
 * new MicrographOrientationType on the shared micrograph, then moves to the scale screen or the
 * top-corner screen, while doCancel returns to the metadata screen with the same shared objects.
 */
package org.pritara.openProjectPath;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.MicrographOrientationType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.ReturnImageType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.util.straboMicroUtil;

public class openProjectReferenceMicrographOrientation {
	/**
	 * Groups the three method radio buttons injected from FXML so only one orientation method can
	 * be selected; setupInterface adds them to it.
	 */
	ToggleGroup orientedByToggleGroup = new ToggleGroup();
	/**
	 * Built in code rather than FXML and reused each time setupFabricReferenceInterface rebuilds
	 * the panel, so a plane selection survives switching between methods.
	 */
	RadioButton fabricXZ = new RadioButton("XZ");
	RadioButton fabricYZ = new RadioButton("YZ");
	RadioButton fabricXY = new RadioButton("XY");
	ToggleGroup fabricReferenceToggleGroup = new ToggleGroup();
	/**
	 * Like the trend-and-plunge fields below, these are created once and only re-parented when a
	 * panel is rebuilt, so typed text persists while the user flips between methods; doNext reads
	 * only the fields of the selected method.
	 */
	TextField fabricStrikeTextField = new TextField();
	TextField fabricDipTextField = new TextField();
	TextField fabricTrendTextField = new TextField();
	TextField fabricPlungeTextField = new TextField();
	TextField fabricRakeTextField = new TextField();
	RadioButton fabricLookingDownRadioButton = new RadioButton("Looking down through the micrograph (Lower hemisphere)");
	RadioButton fabricLookingUpRadioButton = new RadioButton("Looking up through the micrograph (Upper hemisphere)");
	ToggleGroup fabricLookDirectionToggleGroup = new ToggleGroup();
	TextField trendPlungeTopTrendTextField = new TextField();
	TextField trendPlungeTopPlungeTextField = new TextField();
	TextField trendPlungeSideTrendTextField = new TextField();
	TextField trendPlungeSidePlungeTextField = new TextField();
	TextField trendPlungeStrikeTextField = new TextField();
	TextField trendPlungeDipTextField = new TextField();
	/**
	 * The top pair chooses which corner the top-edge arrow starts from and the side pair which end
	 * of the side edge; doNext maps them to left/right and top/bottom.
	 */
	RadioButton trendPlungeTopLeftRadioButton = new RadioButton();
	RadioButton trendPlungeTopRightRadioButton = new RadioButton();
	ToggleGroup trendPlungeTopToggleGroup = new ToggleGroup();
	RadioButton trendPlungeSideTopRadioButton = new RadioButton();
	RadioButton trendPlungeSideBottomRadioButton = new RadioButton();
	ToggleGroup trendPlungeSideToggleGroup = new ToggleGroup();
	
	/**
	 * Context passed in by the previous screen and handed on unchanged to the next or previous
	 * screen; currentMicrograph is the object whose orientationInfo doNext replaces.
	 */
	FrontPageController frontPageController = null;
	ProjectMetadataType currentProject = null;
	DatasetMetadataType currentDataset = null;
	SampleMetadataType currentSample = null;
	MicrographMetadataType currentMicrograph = null;
	File currentFile = null;
	VBox vBox = null;
	String requestType = "unset";
	Integer thumbnailWidth = 50;
	String locationMethod = null;
	StackPane sideBarStackPane = null;
	/**
	 * Filled by the loader thread in setupInterface; micrographImage stays null if loading fails,
	 * and micrographImageView is created only in the runLater step.
	 */
	Image micrographImage = null;
	ImageView micrographImageView = null;
	/**
	 * Display size of the image and the gaps between the edge arrows, all computed by the loader
	 * thread and read when the trend-and-plunge panel is built.
	 */
	Double newWidth = 0.0;
	Double newHeight = 0.0;
	Double imageRatio = 0.0;
	Double topSpacing = 0.0;
	Double sideSpacing = 0.0;
	String backLocationMethod = null;
	Boolean locationEdit = false;
    
    @FXML
    private RadioButton unorientedThinSectionRadioButton;

    @FXML
    private RadioButton trendAndPlungeRadioButton;

    @FXML
    private RadioButton fabricReferenceRadioButton;

    @FXML
    private VBox methodVBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;
    
    @FXML
    private VBox mainVBox;
    
    @FXML
    private HBox loadingHBox;
    
	/**
	 * Must run after the FXML fields are injected and after setFile, because the loader thread
	 * started at the end reads currentFile straight away. Unoriented is the default choice, and
	 * each method button rebuilds methodVBox only when it ends up selected, then re-checks Next.
	 */
	public void setupInterface() throws IOException {
		unorientedThinSectionRadioButton.setToggleGroup(orientedByToggleGroup);
		trendAndPlungeRadioButton.setToggleGroup(orientedByToggleGroup);
		fabricReferenceRadioButton.setToggleGroup(orientedByToggleGroup);
		unorientedThinSectionRadioButton.setSelected(true);
		unorientedThinSectionRadioButton.setOnAction(e -> {
			if (unorientedThinSectionRadioButton.isSelected()){
				setupUnorientedInterface();
			}
			updateNextButton();
		});
		trendAndPlungeRadioButton.setOnAction(e -> {
			if (trendAndPlungeRadioButton.isSelected()){
				setupTrendAndPlungeInterface();
			}
			updateNextButton();
		});
		fabricReferenceRadioButton.setOnAction(e -> {
			if (fabricReferenceRadioButton.isSelected()){
				setupFabricReferenceInterface();
			}
			updateNextButton();
		});
		
		// XZ and looking down are preselected, so a fabric plane and a look direction are already
		// chosen before the user touches them.
		fabricXZ.setToggleGroup(fabricReferenceToggleGroup);
		fabricYZ.setToggleGroup(fabricReferenceToggleGroup);
		fabricXY.setToggleGroup(fabricReferenceToggleGroup);
		fabricXZ.setSelected(true);
		
		fabricLookingDownRadioButton.setToggleGroup(fabricLookDirectionToggleGroup);
		fabricLookingUpRadioButton.setToggleGroup(fabricLookDirectionToggleGroup);
		fabricLookingDownRadioButton.setSelected(true);
		
		// Each numeric field accepts only digits with at most one dot, digits optional on either
		// side, so no sign or exponent. A rejected edit puts the old text back, which fires this
		// listener again with a value that passes. Example: typing a second dot into "12.5" gives
		// "12.5.", which fails the pattern and is reverted to "12.5"; "", "." and "7." all pass.
		fabricStrikeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	fabricStrikeTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		fabricDipTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	fabricDipTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		fabricTrendTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	fabricTrendTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		fabricPlungeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	fabricPlungeTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		fabricRakeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	fabricRakeTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		// No default is set here; setupTrendAndPlungeInterface selects the top-left and side-top
		// buttons every time it builds the panel.
		trendPlungeTopLeftRadioButton.setToggleGroup(trendPlungeTopToggleGroup);
		trendPlungeTopRightRadioButton.setToggleGroup(trendPlungeTopToggleGroup);
		trendPlungeSideTopRadioButton.setToggleGroup(trendPlungeSideToggleGroup);
		trendPlungeSideBottomRadioButton.setToggleGroup(trendPlungeSideToggleGroup);
		
		// The trend-and-plunge fields use the same filter, and every accepted or reverted edit
		// re-runs updateNextButton, so Next tracks the two-of-three rule as the user types.
		trendPlungeTopTrendTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	trendPlungeTopTrendTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		trendPlungeTopPlungeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	trendPlungeTopPlungeTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		trendPlungeSideTrendTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	trendPlungeSideTrendTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		trendPlungeSidePlungeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	trendPlungeSidePlungeTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		trendPlungeStrikeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	trendPlungeStrikeTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		trendPlungeDipTextField.textProperty().addListener((obser, oldValue, newValue) -> {
		    if (!newValue.matches("\\d*(\\.\\d*)?")) {
		    	trendPlungeDipTextField.setText(oldValue);
		    }
		    updateNextButton();
		});
		
		// Fits the image into a 400-wide box when it is landscape, or a 300-tall box otherwise,
		// keeping the aspect ratio. Example: 1600x1200 gives ratio 0.75 and 400x300; 1200x1600
		// gives 225x300; a square 1000x1000 takes the else branch and gives 300x300.
		Runnable loadBigImageTask = () -> {
			try {
				ReturnImageType returnImage = straboMicroUtil.getImage(currentFile.getPath());
				micrographImage = returnImage.getImage();
				Double imageWidth = micrographImage.getWidth();
				Double imageHeight = micrographImage.getHeight();
				if (imageWidth > imageHeight){
					imageRatio = imageHeight/imageWidth;
					newWidth = 400.0;
					newHeight = 400.0*imageRatio;
				} else{
					imageRatio = imageWidth/imageHeight;
					newHeight = 300.0;
					newWidth = 300*imageRatio;
				}
				// Each arrow gap is the displayed edge length less 210, clamped at zero. For
				// 400x300 that gives topSpacing 190 and sideSpacing 90; a 2000x500 image shows at
				// 400x100, so sideSpacing would be -110 and becomes 0.
				topSpacing = newWidth-210;
				if (topSpacing < 0){
					topSpacing = 0.0;
				}
				sideSpacing = newHeight-210;
				if (sideSpacing < 0){
					sideSpacing = 0.0;
				}
				// Holds the loading view one more second before the UI update is queued; an
				// interrupt lands in the same catch as an I/O failure.
				Thread.sleep(1000);
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
			// Make changes to JavaFX UI
			Platform.runLater(() -> {
				// Runs on the JavaFX thread even when loading failed. With a null image, Next and
				// the trend-and-plunge option are disabled, since that panel and both following
				// screens use the image. The loading box is swapped for the main form either way.
				micrographImageView = new ImageView(micrographImage);
				nextButton.setDisable(micrographImage == null);
				trendAndPlungeRadioButton.setDisable(micrographImage == null);
				loadingHBox.setVisible(false);
				mainVBox.setVisible(true);
			});
		};
		
		// The cancel button serves as a back step, handled by doCancel.
		cancelButton.setText("Back");
		// Starting the thread last means all listeners and toggle groups are in place before the
		// UI update can arrive.
		Thread loadBigImageThread = new Thread(loadBigImageTask);
		loadBigImageThread.start();
	}
	
	/**
	 * Used when returning to this screen for a micrograph that already has orientationInfo: it
	 * selects the stored method and rebuilds that panel. It must follow setupInterface, which
	 * joins the buttons into their toggle group, and the trend-and-plunge panel reads the image
	 * view and sizes set by the loader. An unoriented or missing entry keeps the unoriented
	 * default, and the stored numbers are not copied back into the fields here.
	 */
	public void setupBack(){
		if (currentMicrograph.orientationInfo != null){
			if (currentMicrograph.orientationInfo.orientationMethod.equals("trendPlunge")){
				trendAndPlungeRadioButton.setSelected(true);
				setupTrendAndPlungeInterface();
			} else if (currentMicrograph.orientationInfo.orientationMethod.equals("fabricReference")){
				fabricReferenceRadioButton.setSelected(true);
				setupFabricReferenceInterface();
			}
		}
	}
	
	/**
	 * Toggles visibility rather than the disable state, which the loader step in setupInterface
	 * owns. Only trend-and-plunge is gated; the other two methods show Next regardless of input.
	 * Example: a top trend of 45 and plunge of 10 plus a strike of 120 and dip of 30 shows Next,
	 * while the top pair plus only a strike hides it.
	 */
	public void updateNextButton(){
		System.out.println("check button");
		if (trendAndPlungeRadioButton.isSelected()){
			// Any two of top edge, side edge and strike/dip must be filled in
			if ((isFilled(trendPlungeTopTrendTextField) && isFilled(trendPlungeTopPlungeTextField) && isFilled(trendPlungeSideTrendTextField) && isFilled(trendPlungeSidePlungeTextField))
				|| (isFilled(trendPlungeTopTrendTextField) && isFilled(trendPlungeTopPlungeTextField) && isFilled(trendPlungeStrikeTextField) && isFilled(trendPlungeDipTextField))
				|| (isFilled(trendPlungeSideTrendTextField) && isFilled(trendPlungeSidePlungeTextField) && isFilled(trendPlungeStrikeTextField) && isFilled(trendPlungeDipTextField))){
		    	nextButton.setVisible(true);
		    } else {
		    	nextButton.setVisible(false);
		    }
		} else {
			nextButton.setVisible(true);
		}
	}

	/**
	 * A lone "." passes the field filter but is no number, so it counts as empty.
	 */
	private boolean isFilled(TextField field) {
		// Shared by updateNextButton and doNext, so the fields that open Next are the same ones
		// doNext parses. Anything passing both the field filter and this check parses with
		// Double.valueOf, e.g. "7." becomes 7.0 and ".5" becomes 0.5.
		return !field.getText().equals("") && !field.getText().equals(".");
	}
	
    @FXML
    void doCancel(ActionEvent event) throws IOException {
    	// Rebuilds the metadata screen in the same window and loads it with the shared context.
    	// setEditMicrograph hands over currentMicrograph, with its instrument and image type also
    	// passed separately, and setupBack is called after setupInterface, the same order this
    	// class relies on.
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectMicrographMetadata.fxml"));
		Parent parent = loader.load();
		openProjectMicrographMetadata controller = loader.getController();
		controller.setFrontPageController(frontPageController);
		controller.setCurrentProject(currentProject);
		controller.setCurrentDataset(currentDataset);
		controller.setCurrentSample(currentSample);
		controller.setCurrentFile(currentFile);
		controller.setVBox(vBox);
		controller.setRequestType(requestType);
		controller.setThumbnailWidth(thumbnailWidth);
		controller.setSideBarStackPane(sideBarStackPane);
		controller.setCurrentInstrument(currentMicrograph.instrument);
		controller.setImageType(currentMicrograph.imageType);
		controller.setEditMicrograph(currentMicrograph);
		controller.setupInterface();
		controller.setupBack();
		thisStage.setScene(new Scene(parent));
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
    	// A fresh orientation object replaces orientationInfo on every Next, so values from
    	// another method chosen earlier are not carried over. An empty field, or a lone ".",
    	// leaves its value unset on the object. The method strings written here are the ones setupBack compares
    	// against.
    	MicrographOrientationType micrographOrientation = new MicrographOrientationType();
    	// Exactly one branch runs, since the three method buttons share orientedByToggleGroup and
    	// unoriented starts selected.
    	if (unorientedThinSectionRadioButton.isSelected()){
    		micrographOrientation.orientationMethod = "unoriented";
    	} else if (trendAndPlungeRadioButton.isSelected()){
    		micrographOrientation.orientationMethod = "trendPlunge";
    		// Each value is parsed only when isFilled passes, so a missing pair stays unset rather
    		// than zero. For example, filling only the side and strike/dip pairs leaves topTrend
    		// and topPlunge unset.
    		if (isFilled(trendPlungeTopTrendTextField)){
    			micrographOrientation.topTrend = Double.valueOf(trendPlungeTopTrendTextField.getText());
    		}
    		if (isFilled(trendPlungeTopPlungeTextField)){
    			micrographOrientation.topPlunge = Double.valueOf(trendPlungeTopPlungeTextField.getText());
    		}
    		// Any state other than top-left selected is stored as right, and the side corner
    		// likewise falls to bottom; the panel preselects top-left and side-top whenever it is
    		// built.
    		if (trendPlungeTopLeftRadioButton.isSelected()){
    			micrographOrientation.topReferenceCorner = "left";
    		} else{
    			micrographOrientation.topReferenceCorner = "right";
    		}
    		if (isFilled(trendPlungeSideTrendTextField)){
    			micrographOrientation.sideTrend = Double.valueOf(trendPlungeSideTrendTextField.getText());
    		}
    		if (isFilled(trendPlungeSidePlungeTextField)){
    			micrographOrientation.sidePlunge = Double.valueOf(trendPlungeSidePlungeTextField.getText());
    		}
    		if (trendPlungeSideTopRadioButton.isSelected()){
    			micrographOrientation.sideReferenceCorner = "top";
    		} else {
    			micrographOrientation.sideReferenceCorner = "bottom";
    		}
    		if (isFilled(trendPlungeStrikeTextField)){
    			micrographOrientation.trendPlungeStrike = Double.valueOf(trendPlungeStrikeTextField.getText());
    		}
    		if (isFilled(trendPlungeDipTextField)){
    			micrographOrientation.trendPlungeDip = Double.valueOf(trendPlungeDipTextField.getText());
    		}
    	} else if (fabricReferenceRadioButton.isSelected()){
    		micrographOrientation.orientationMethod = "fabricReference";
    		// The plane is stored in lower case, while the button labels are upper case.
    		if (fabricXZ.isSelected()){
    			micrographOrientation.fabricReference = "xz";
    		} else if (fabricYZ.isSelected()){
    			micrographOrientation.fabricReference = "yz";
    		} else if (fabricXY.isSelected()){
    			micrographOrientation.fabricReference = "xy";
    		}
    		// updateNextButton requires none of the fabric values, so any of strike, dip, trend,
    		// plunge and rake may be left unset on the object.
    		if (isFilled(fabricStrikeTextField)){
    			micrographOrientation.fabricStrike = Double.valueOf(fabricStrikeTextField.getText());
    		}
    		if (isFilled(fabricDipTextField)){
    			micrographOrientation.fabricDip = Double.valueOf(fabricDipTextField.getText());
    		}
    		if (isFilled(fabricTrendTextField)){
    			micrographOrientation.fabricTrend = Double.valueOf(fabricTrendTextField.getText());
    		}
    		if (isFilled(fabricPlungeTextField)){
    			micrographOrientation.fabricPlunge = Double.valueOf(fabricPlungeTextField.getText());
    		}
    		if (isFilled(fabricRakeTextField)){
    			micrographOrientation.fabricRake = Double.valueOf(fabricRakeTextField.getText());
    		}
    		if (fabricLookingDownRadioButton.isSelected()){
    			micrographOrientation.lookDirection = "down";
    		} else{
    			micrographOrientation.lookDirection = "up";
    		}
    	}
    	currentMicrograph.orientationInfo = micrographOrientation;
    	// Fabric-reference orientation goes to the top-corner screen next, and the other two
    	// methods go straight to the scale screen. Both receive the same shared context plus the
    	// loaded image.
    	if (!fabricReferenceRadioButton.isSelected()){
	    	Stage thisStage = (Stage) nextButton.getScene().getWindow();
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectSetMicrographScale.fxml"));
			Parent parent = loader.load();
			openProjectSetMicrographScale controller = loader.getController();
			controller.setFrontPageController(frontPageController);
			controller.setProject(currentProject);
			controller.setDataset(currentDataset);
			controller.setSample(currentSample);
			controller.setFile(currentFile);
			controller.setvBox(vBox);
			controller.setRequestType(requestType);
			controller.setThumbnailWidth(thumbnailWidth);
			controller.setMicrograph(currentMicrograph);
			controller.setMicrographImage(micrographImage);
			controller.setSideBarStackPane(sideBarStackPane);
			// Prints the file path, request type and image URL through straboMicroUtil.dumpVar
			// before the scale screen is set up; micrographImage must be non-null at this point.
			straboMicroUtil.dumpVar(currentFile.getPath());
			straboMicroUtil.dumpVar(requestType);
			straboMicroUtil.dumpVar(micrographImage.getUrl());
			controller.setupInterface();
			thisStage.setScene(new Scene(parent));
    	} else {
			Stage thisStage = (Stage) nextButton.getScene().getWindow();
			FXMLLoader loader = new FXMLLoader(getClass().getResource(("/org/pritara/openProjectDefineTopCorner.fxml")));
			Parent parent = loader.load();
			openProjectDefineTopCorner controller = loader.getController();
			controller.setFrontPageController(frontPageController);
			controller.setProject(currentProject);
			controller.setDataset(currentDataset);
			controller.setSample(currentSample);
			controller.setFile(currentFile);
			controller.setvBox(vBox);
			controller.setRequestType(requestType);
			controller.setThumbnailWidth(thumbnailWidth);
			controller.setMicrograph(currentMicrograph);
			controller.setMicrographImage(micrographImage);
			controller.setSideBarStackPane(sideBarStackPane);
			controller.setupInterface();
			thisStage.setScene(new Scene(parent));
    	}
    }
    
    /**
     * Leaves the method area empty, because an unoriented section needs no extra input.
     */
    public void setupUnorientedInterface(){
    	methodVBox.getChildren().clear();
    }
    
    /**
     * Lays out a grid with the top-edge controls above the image at column 1, row 0, the image at
     * column 1, row 1, and the side-edge controls to its left at column 0, row 1. The fields and
     * radio buttons are the shared instances, so earlier text stays, but the corner choices are
     * reset to top-left and side-top each time.
     */
    public void setupTrendAndPlungeInterface(){
    	methodVBox.getChildren().clear();
    	Label trendPlungeHeaderLabel = new Label("Provide TWO of THREE: Select the arrow on each edge that represents a lower hemisphere plunge, and enter the trend and plunge information and/or provide the strike and dip of the thin section.");
    	trendPlungeHeaderLabel.setFont(new Font("System", 16));
    	trendPlungeHeaderLabel.setPrefWidth(600);
    	trendPlungeHeaderLabel.setWrapText(true);
    	trendPlungeHeaderLabel.setMinHeight(60);
    	trendPlungeHeaderLabel.setTextAlignment(TextAlignment.CENTER);
    	methodVBox.getChildren().add(trendPlungeHeaderLabel);
    	GridPane tpGridPane = new GridPane();
    	tpGridPane.setVgap(3);
    	tpGridPane.setHgap(3);
    	AnchorPane imageAnchorPane = new AnchorPane();
    	// Uses the view made in the loader's runLater step and sizes it to the newWidth by
    	// newHeight that the loader computed.
    	imageAnchorPane.getChildren().add(micrographImageView);
    	System.out.println("width: " + micrographImage.getWidth());
    	System.out.println("height: " + micrographImage.getHeight());
    	micrographImageView.setFitWidth(newWidth);
    	micrographImageView.setFitHeight(newHeight);
    	Pane strikeDipPane = new Pane();
    	strikeDipPane.setMinWidth(240);
    	strikeDipPane.setMaxWidth(240);
    	strikeDipPane.setMinHeight(40);
    	strikeDipPane.setMaxHeight(40);
    	strikeDipPane.setBackground(new Background(new BackgroundFill(Color.web("#EEEEEE"), new CornerRadii(5), Insets.EMPTY)));
    	HBox strikeDipHBox = new HBox();
    	strikeDipHBox.setSpacing(20);
    	strikeDipHBox.setPadding(new Insets(7, 5, 5, 5));
    	HBox strikeHBox = new HBox();
    	strikeHBox.setAlignment(Pos.BASELINE_CENTER);
    	Label strikeLabel = new Label("Strike: ");
    	trendPlungeStrikeTextField.setPrefWidth(70);
    	trendPlungeStrikeTextField.setMaxWidth(70);
    	strikeHBox.getChildren().addAll(strikeLabel, trendPlungeStrikeTextField);
    	HBox dipHBox = new HBox();
    	dipHBox.setAlignment(Pos.CENTER);
    	Label dipLabel = new Label("Dip: ");
    	trendPlungeDipTextField.setPrefWidth(70);
    	trendPlungeDipTextField.setMaxWidth(70);
    	dipHBox.getChildren().addAll(dipLabel, trendPlungeDipTextField);
    	strikeDipHBox.getChildren().addAll(strikeHBox, dipHBox);
    	strikeDipPane.getChildren().add(strikeDipHBox);
    	imageAnchorPane.getChildren().add(strikeDipPane);
    	// Centres the 240-wide strike/dip box over the image and places it 60 below the image's
    	// top edge offset by its height. For a 400x300 image that is x 80 and y 240, leaving 20
    	// below the 40-tall box.
    	strikeDipPane.setTranslateX((newWidth-240)/2);
    	System.out.println("new height: " + newHeight);
    	strikeDipPane.setTranslateY(newHeight-60);
    	tpGridPane.add(imageAnchorPane, 1, 1, 1, 1);
    	VBox topVBox = new VBox();
    	topVBox.setSpacing(3);
    	HBox topTrendPlungeHBox = new HBox();
    	topTrendPlungeHBox.setAlignment(Pos.CENTER);
    	topTrendPlungeHBox.setSpacing(20);
    	HBox topTrendHBox = new HBox();
    	topTrendHBox.setAlignment(Pos.CENTER);
    	Label topTrendLabel = new Label("Trend: ");
    	trendPlungeTopTrendTextField.setPrefWidth(70);
    	trendPlungeTopTrendTextField.setMaxWidth(70);
    	topTrendHBox.getChildren().addAll(topTrendLabel, trendPlungeTopTrendTextField);
    	topTrendPlungeHBox.getChildren().add(topTrendHBox);
    	HBox topPlungeHBox = new HBox();
    	topPlungeHBox.setAlignment(Pos.CENTER);
    	Label topPlungeLabel = new Label("Plunge: ");
    	trendPlungeTopPlungeTextField.setPrefWidth(70);
    	trendPlungeTopPlungeTextField.setMaxWidth(70);
    	topPlungeHBox.getChildren().addAll(topPlungeLabel, trendPlungeTopPlungeTextField);
    	topTrendPlungeHBox.getChildren().add(topPlungeHBox);
    	topVBox.getChildren().add(topTrendPlungeHBox);
    	HBox topArrowBox = new HBox();
    	topArrowBox.setAlignment(Pos.CENTER);
    	// topSpacing pushes the two arrows toward the ends of the top edge; for a 400-wide image
    	// the gap is 190.
    	topArrowBox.setSpacing(topSpacing);
    	HBox topLeftArrowBox = new HBox();
    	topLeftArrowBox.setAlignment(Pos.CENTER);
    	Image rightArrowImage = new Image("org/pritara/images/arrow_right.png");
    	ImageView rightArrowImageView = new ImageView(rightArrowImage);
    	topLeftArrowBox.getChildren().addAll(trendPlungeTopLeftRadioButton, rightArrowImageView);
    	trendPlungeTopLeftRadioButton.setSelected(true);
    	topArrowBox.getChildren().add(topLeftArrowBox);
    	HBox topRightArrowBox = new HBox();
    	topRightArrowBox.setAlignment(Pos.CENTER);
    	Image leftArrowImage = new Image("org/pritara/images/arrow_left.png");
    	ImageView leftArrowImageView = new ImageView(leftArrowImage);
    	topRightArrowBox.getChildren().addAll(leftArrowImageView, trendPlungeTopRightRadioButton);
    	topArrowBox.getChildren().add(topRightArrowBox);
    	topVBox.getChildren().add(topArrowBox);
    	tpGridPane.add(topVBox, 1, 0, 1, 1);
    	HBox sideHBox = new HBox();
    	VBox sideTrendPlungeVBox = new VBox();
    	sideTrendPlungeVBox.setAlignment(Pos.CENTER);
    	sideTrendPlungeVBox.setSpacing(30);
    	HBox sideTrendHBox = new HBox();
    	sideTrendHBox.setAlignment(Pos.CENTER);
    	Label sideTrendLabel = new Label("Trend: ");
    	sideTrendHBox.getChildren().addAll(sideTrendLabel, trendPlungeSideTrendTextField);
    	trendPlungeSideTrendTextField.setPrefWidth(70);
    	trendPlungeSideTrendTextField.setMaxWidth(70);
    	HBox sidePlungeHBox = new HBox();
    	sidePlungeHBox.setAlignment(Pos.CENTER);
    	Label sidePlungeLabel = new Label("Plunge: ");
    	sidePlungeHBox.getChildren().addAll(sidePlungeLabel, trendPlungeSidePlungeTextField);
    	trendPlungeSidePlungeTextField.setPrefWidth(70);
    	trendPlungeSidePlungeTextField.setMaxWidth(70);
    	sideTrendPlungeVBox.getChildren().addAll(sideTrendHBox, sidePlungeHBox);
    	sideHBox.getChildren().add(sideTrendPlungeVBox);
    	VBox sideArrowVBox = new VBox();
    	// sideSpacing spreads the two side arrows along the image height in the same way, e.g. 90
    	// for a 300-tall image.
    	sideArrowVBox.setSpacing(sideSpacing);
    	sideArrowVBox.setAlignment(Pos.CENTER);
    	VBox sideTopArrowVBox = new VBox();
    	sideTopArrowVBox.setAlignment(Pos.CENTER);
    	Image upArrowImage = new Image("org/pritara/images/arrow_down.png");
    	ImageView upArrowImageView = new ImageView(upArrowImage);
    	sideTopArrowVBox.getChildren().addAll(trendPlungeSideTopRadioButton, upArrowImageView);
    	trendPlungeSideTopRadioButton.setSelected(true);
    	VBox sideBottomArrowVBox = new VBox();
    	sideBottomArrowVBox.setAlignment(Pos.CENTER);
    	Image downArrowImage = new Image("org/pritara/images/arrow_up.png");
    	ImageView downArrowImageView = new ImageView(downArrowImage);
    	sideBottomArrowVBox.getChildren().addAll(downArrowImageView, trendPlungeSideBottomRadioButton);
    	sideArrowVBox.getChildren().addAll(sideTopArrowVBox, sideBottomArrowVBox);
    	sideHBox.getChildren().add(sideArrowVBox);
    	tpGridPane.add(sideHBox, 0, 1, 1, 1);
    	methodVBox.getChildren().add(tpGridPane);
    }
    
    /**
     * Builds the fabric panel from the shared toggle buttons and fields: fabric plane, foliation
     * strike and dip, lineation trend and plunge or rake, and look direction. Nothing is reset, so
     * earlier selections and text remain.
     */
    public void setupFabricReferenceInterface(){
    	methodVBox.getChildren().clear();
    	HBox fabricReferenceLabelHBox = new HBox();
    	Label fabricReferenceLabel = new Label("Fabric Reference:");
    	fabricReferenceLabel.setFont(new Font("System", 16));
    	fabricReferenceLabelHBox.getChildren().add(fabricReferenceLabel);
    	Label fabricRefDetailsLabel = new Label("(X - Lineation, Y - Perpendicular to lineation within the foliation plane, Z - Pole to foliation)");
    	fabricRefDetailsLabel.setFont(new Font("System", 11));
    	fabricReferenceLabelHBox.getChildren().add(fabricRefDetailsLabel);
    	fabricReferenceLabelHBox.setSpacing(5);
    	fabricReferenceLabelHBox.setAlignment(Pos.BASELINE_LEFT);
    	methodVBox.getChildren().add(fabricReferenceLabelHBox);
    	HBox fabricRefOrientationsHBox = new HBox();
    	fabricRefOrientationsHBox.getChildren().addAll(fabricXZ, fabricYZ, fabricXY);
    	fabricRefOrientationsHBox.setSpacing(100);
    	fabricRefOrientationsHBox.setPadding(new Insets(0, 0, 0, 50));
    	methodVBox.getChildren().add(fabricRefOrientationsHBox);
    	Label foliationOrientationLabel = new Label("Foliation Orientation: (Geographic Coordinates)");
    	foliationOrientationLabel.setFont(new Font("System", 16));
    	methodVBox.getChildren().add(foliationOrientationLabel);
    	HBox foliationStrikeDipHBox = new HBox();
    	foliationStrikeDipHBox.setSpacing(50);
    	foliationStrikeDipHBox.setPadding(new Insets(0, 0, 0, 50));
    	HBox foliationStrikeHBox = new HBox();
    	foliationStrikeHBox.setAlignment(Pos.BASELINE_LEFT);
    	foliationStrikeHBox.getChildren().addAll(new Label("Strike: "), fabricStrikeTextField);
    	fabricStrikeTextField.setPrefWidth(70);
    	fabricStrikeTextField.setMaxWidth(70);
    	foliationStrikeDipHBox.getChildren().add(foliationStrikeHBox);
    	HBox foliationDipHBox = new HBox();
    	foliationDipHBox.setAlignment(Pos.BASELINE_LEFT);
    	foliationDipHBox.getChildren().addAll(new Label("Dip: "), fabricDipTextField);
    	fabricDipTextField.setPrefWidth(70);
    	fabricDipTextField.setMaxWidth(70);
    	foliationStrikeDipHBox.getChildren().add(foliationDipHBox);
    	methodVBox.getChildren().add(foliationStrikeDipHBox);
    	Label fabricLineationOrientationLabel = new Label("Lineation Orientation: (Geographic Coordinates)");
    	fabricLineationOrientationLabel.setFont(new Font("System", 16));
    	methodVBox.getChildren().add(fabricLineationOrientationLabel);
    	HBox fabricTrendPlungeRakeHBox = new HBox();
    	fabricTrendPlungeRakeHBox.setAlignment(Pos.BASELINE_LEFT);
    	fabricTrendPlungeRakeHBox.setSpacing(50);
    	fabricTrendPlungeRakeHBox.setPadding(new Insets(0, 0, 0, 50));
    	HBox fabricTrendHBox = new HBox();
    	fabricTrendHBox.getChildren().addAll(new Label("Trend: "), fabricTrendTextField);
    	fabricTrendTextField.setPrefWidth(70);
    	fabricTrendTextField.setMaxWidth(70);
    	fabricTrendHBox.setAlignment(Pos.BASELINE_LEFT);
    	HBox fabricPlungeHBox = new HBox();
    	fabricPlungeHBox.getChildren().addAll(new Label("Plunge: "), fabricPlungeTextField);
    	fabricPlungeTextField.setPrefWidth(70);
    	fabricPlungeTextField.setMaxWidth(70);
    	fabricPlungeHBox.setAlignment(Pos.BASELINE_LEFT);
    	HBox fabricRakeHBox = new HBox();
    	// The label gives the right-hand-rule 0-180 range, while the field filter limits only the
    	// characters typed, not the numeric range.
    	fabricRakeHBox.getChildren().addAll(new Label("Rake: (RHR, 0-180) "), fabricRakeTextField);
    	fabricRakeTextField.setPrefWidth(70);
    	fabricRakeTextField.setMaxWidth(70);
    	fabricRakeHBox.setAlignment(Pos.BASELINE_LEFT);
    	fabricTrendPlungeRakeHBox.getChildren().addAll(fabricTrendHBox, fabricPlungeHBox, new Label("OR"), fabricRakeHBox);
    	methodVBox.getChildren().add(fabricTrendPlungeRakeHBox);
    	HBox fabricLookDirectionHBox = new HBox();
    	Label fabricLookDirectionLabel = new Label("Look Direction:");
    	fabricLookDirectionLabel.setMinWidth(110);
    	fabricLookDirectionLabel.setFont(new Font("System", 16));
    	VBox fabricLookDetailsHbox = new VBox();
    	Label fabricLookDetailsLabelOne = new Label("When looking at the Reference micrograph, are you looking toward the lower");
    	fabricLookDetailsLabelOne.setFont(new Font("System", 11));
    	fabricLookDetailsHbox.getChildren().add(fabricLookDetailsLabelOne);
    	Label fabricLookDetailsLabelTwo = new Label("hemisphere or upper hemisphere in geographic coordinates?");
    	fabricLookDetailsLabelTwo.setFont(new Font("System", 11));
    	fabricLookDetailsHbox.getChildren().add(fabricLookDetailsLabelTwo);
    	fabricLookDirectionHBox.getChildren().addAll(fabricLookDirectionLabel, fabricLookDetailsHbox);
    	methodVBox.getChildren().add(fabricLookDirectionHBox);
    	VBox lookDirectionVBox = new VBox();
    	lookDirectionVBox.setSpacing(5);
    	lookDirectionVBox.setPadding(new Insets(0, 0, 0, 50));
    	lookDirectionVBox.getChildren().addAll(fabricLookingDownRadioButton, fabricLookingUpRadioButton);
    	methodVBox.getChildren().add(lookDirectionVBox);
    }
    
    /**
     * These setters only store references. Callers set them before setupInterface, and setFile in
     * particular must come first because the loader thread reads currentFile as soon as it starts.
     */
    public void setProject(ProjectMetadataType inProject){
    	currentProject = inProject;
    }
    
    public void setDataset(DatasetMetadataType inDataset) {
    	currentDataset = inDataset;
    }
    
    public void setSample(SampleMetadataType inSample) {
    	currentSample = inSample;
    }
    
    public void setMicrograph(MicrographMetadataType inMicrograph){
    	currentMicrograph = inMicrograph;
    }
    
    public void setFile(File inFile) {
    	currentFile = inFile;
    }
    
    public void setvBox(VBox inVBox){
    	vBox = inVBox;
    }
    
    public void setRequestType(String inType){
    	requestType = inType;
    }
    
    public void setThumbnailWidth(Integer inSize){
    	thumbnailWidth = inSize;
    }
    
    public void setFrontPageController(FrontPageController inFrontPageController){
    	frontPageController = inFrontPageController;
    }
    
    public void setBackLocationMethod(String backLocationMethod) {
		this.backLocationMethod = backLocationMethod;
	}

	public void setLocationEdit(Boolean locationEdit) {
		this.locationEdit = locationEdit;
	}

}
