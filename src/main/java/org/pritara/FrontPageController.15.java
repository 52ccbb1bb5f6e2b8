package org.pritara;
import java.io.File;
import java.io.IOException;
import javafx.application.HostServices;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.AssociatedFileType;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.InstrumentType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ParentLocationInfoType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.groupPath.groupCreateNewGroup;
import org.pritara.openProjectPath.openProjectCreateNewProject;
import org.pritara.openProjectPath.openProjectInstrumentAndImageInfo;
import org.pritara.openProjectPath.openProjectMicrographLocationMethod;
import org.pritara.openProjectPath.openProjectReferenceMicrographOrientation;
import org.pritara.straboUI.showMicrographDetails;
import org.pritara.straboUI.showSpotDetails;
import org.pritara.uiClasses.ButtonImages;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Controller for the main window. It holds the current project, dataset, micrograph and spot, the
 * toolbar button states and the notes list, and it opens the modal dialogs for creating and
 * editing them.
 */
public class FrontPageController {

//    Components to center imagery -----------------------------

    private ScrollPane scrollPane = new ScrollPane();
    PanAndZoomPane  panAndZoomPane = null;
    
//    Pane holders for spots -----------------------------

    Pane pointSpotsPane = new Pane();
    Pane lineSpotsPane = new Pane();
    Pane polygonSpotsPane = new Pane();
    
//    Current variables to hold information about current selections -----------------
    public ProjectMetadataType currentProject = null;
    public DatasetMetadataType currentDataset = null;
    public SpotMetadataType useCurrentSpot = null;
    
    App currentApp = null;
    
    /**
     * Holds one of "pan", "measure", "lasso", "point", "line" or "polygon", as set by the
     * doSetCursorMode methods.
     */
    String cursorMode = "pan";
    public MicrographMetadataType currentMicrograph = null;
    /**
     * Filled by gatherParentLocationInfo. Index 0 is the current micrograph and the last index is
     * the top-level image.
     */
    ParentLocationInfoType[] currentParentLocationInfo = null;

    /**
     * The scale of the top-level image in the current chain. It is null until
     * gatherParentLocationInfo has run.
     */
    Double referenceScalePixelsPerCentimeter = null;

    /**
     * Stays false until the first addNotesSeparator call, so no separator appears above the first
     * notes entry.
     */
    public Boolean showNotesSeparator = false;
    Font notesHeadingFont = Font.font("Verdana", FontWeight.BOLD, 12.0);

//    Buttons and Objects to control the Menu --------------------------------
    @FXML // fx:id="panButton"
    private Button panButton; // Value injected by FXMLLoader

    @FXML // fx:id="panButtonImage"
    private ImageView panButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="zoomInButton"
    private Button zoomInButton; // Value injected by FXMLLoader

    @FXML // fx:id="zoomInButtonImage"
    private ImageView zoomInButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="zoomOutButton"
    private Button zoomOutButton; // Value injected by FXMLLoader

    @FXML // fx:id="zoomOutButtonImage"
    private ImageView zoomOutButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="measureButton"
    private Button measureButton; // Value injected by FXMLLoader

    @FXML // fx:id="measureButtonImage"
    private ImageView measureButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="reCenterButton"
    private Button reCenterButton; // Value injected by FXMLLoader

    @FXML // fx:id="lassoButton"
    private Button lassoButton; // Value injected by FXMLLoader

    @FXML // fx:id="lassoButtonImage"
    private ImageView lassoButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="rightPaneButton"
    private Button rightPaneButton; // Value injected by FXMLLoader

    @FXML // fx:id="rightPaneButtonImage"
    private ImageView rightPaneButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="pointButton"
    private Button pointButton; // Value injected by FXMLLoader

    @FXML // fx:id="pointButtonImage"
    private ImageView pointButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="lineButton"
    private Button lineButton; // Value injected by FXMLLoader

    @FXML // fx:id="lineButtonImage"
    private ImageView lineButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="polygonButton"
    private Button polygonButton; // Value injected by FXMLLoader

    @FXML // fx:id="polygonButtonImage"
    private ImageView polygonButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="starButton"
    private Button starButton; // Value injected by FXMLLoader

    @FXML // fx:id="starButtonImage"
    private ImageView starButtonImage; // Value injected by FXMLLoader

    @FXML // fx:id="gemButton"
    private Button gemButton; // Value injected by FXMLLoader

    @FXML // fx:id="gemButtonImage"
    private ImageView gemButtonImage; // Value injected by FXMLLoader
    
    @FXML // fx:id="allNotesVBox"
    public VBox allNotesVBox; // Value injected by FXMLLoader

    @FXML // fx:id="notesScrollPane"
    public ScrollPane notesScrollPane; // Value injected by FXMLLoader
    
//    Do Project Creation UI Menus ---------------------------------
    
    @FXML
    void doNewProject(ActionEvent event) throws IOException {
//        Load and format the UI window
        FXMLLoader loader = new   FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewProject.fxml"));
        Parent parent = (Parent)loader.load();
        // getController returns the controller only after load() has run, so this must follow the
        // load.
        openProjectCreateNewProject  controller = (openProjectCreateNewProject)loader.getController();
        controller.setFrontPageController(this);
        controller.setRequestType("project");
        
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        
        // Modality must be set before the stage is first shown. showAndWait then blocks this
        // handler until the dialog closes, and the other dialogs here follow the same order.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
        
    }

    @FXML
    void gemButtonPressed(ActionEvent event) {

    }

    @FXML
    void setCursorModeLasso(ActionEvent event) {
        doSetCursorModeLasso();
    }

    @FXML
    void setCursorModeMeasure(ActionEvent event) {
        doSetCursorModeMeasure();
    }

    @FXML
    void setCursorModePan(ActionEvent event) {
        doSetCursorModePan();
    }

    @FXML
    void setCursorModePoint(ActionEvent event) {
        doSetCursorModePoint();
    }

    @FXML
    void setCursorModeLine(ActionEvent event) {
        doSetCursorModeLine();
    }

    @FXML
    void setCursorModePolygon(ActionEvent event) {
        doSetCursorModePolygon();
    }
    
    @FXML
    void doZoomIn(ActionEvent event) throws IOException {
        doZoom("in");
    }

    @FXML
    void doZoomOut(ActionEvent event) {
        doZoom("out");
    }
    
    /**
     * Any direction other than "out" zooms in. panAndZoomPane must be set before this runs, or the
     * scale lookup throws.
     */
    public void doZoom(String zoomDirection) {
//        Zoom around the center of the visible area
        Double getX = scrollPane.getWidth() / 2.0d;
        Double getY = scrollPane.getHeight() / 2.0d;
        
//        Get the current scale for Setting the scale ratio
        double delta = 1.5;
        double scale = panAndZoomPane.getScale();
        double oldScale = scale;
        if (zoomDirection.equals("out")) {
            scale /= delta;
        } else {
            scale *= delta;
        }
        
        // f is the relative change in scale: 0.5 when zooming in by 1.5, and about -0.333 when
        // zooming out.
        double f = (scale / oldScale)-1;
        // dx and dy are the distance from the viewport center to the pane's current center in
        // parent coordinates. Example: a viewport 800 wide and a pane 1000 wide at minX 0 give dx
        // = 400 - 500 = -100, so zooming in passes a pivot x of -50.
        double dx = getX - (panAndZoomPane.getBoundsInParent().getWidth()/2 + panAndZoomPane.getBoundsInParent().getMinX());
        double dy = getY - (panAndZoomPane.getBoundsInParent().getHeight()/2 + panAndZoomPane.getBoundsInParent().getMinY());

        panAndZoomPane.setPivot(f*dx, f*dy, scale);
    }
    
//    Function that takes a location in the current image and translates it, through each
//    parent micrograph's offset, scale and rotation, into the coordinates of the top-level image.

    SimpleCoordType findUCoords(Point2D inPoint) {
        // gatherParentLocationInfo must have run for the current micrograph first, because the
        // chain it builds is read here.
        Double inX = inPoint.getX();
        Double inY = inPoint.getY();
        SimpleCoordType outPoint = new SimpleCoordType();
        
        // This is pi / 180, so 90 degrees becomes about 1.5708 radians.
        double arcMult = 0.01745329252; //multiply degrees by this number to get arc
        
        if (currentParentLocationInfo.length > 1) { //don't do search if there are no parent images
            // Entries run from the current micrograph at index 0 up to the top-level image at the
            // last index.
            for (int i = 0; i < currentParentLocationInfo.length; i++) { //loop through parent images
                // Entry i+1 is the parent of entry i, so every entry that has an offset must have
                // its parent right after it in the array; only the last entry may go without one.
                if (currentParentLocationInfo[i].offsetInParent != null) { //skip micrographs without a parent offset
                    
//                    Set scale ratio
//                    Scale ratio is parent / child
                    Double scaleRatio = currentParentLocationInfo[i+1].scalePixelsPerCentimeter / currentParentLocationInfo[i].scalePixelsPerCentimeter;
                    
                    
//                    Get the center of the smaller image in the larger image
                    Double bigCenterX = currentParentLocationInfo[i].offsetInParent.X + ((currentParentLocationInfo[i].width / 2.0) * scaleRatio);
                    // Example: a parent at 100 px/cm and a child at 400 px/cm give a ratio of
                    // 0.25. An 800 x 600 child offset at (50, 20) then has its center at (50 +
                    // 100, 20 + 75) = (150, 95) in parent pixels.
                    Double bigCenterY = currentParentLocationInfo[i].offsetInParent.Y + ((currentParentLocationInfo[i].height / 2.0) * scaleRatio);
                    
//                    Get point in big image according to simple scale
                    Double bigImagePointX = currentParentLocationInfo[i].offsetInParent.X + (inX * scaleRatio);
                    // With the numbers above and no rotation, child point (400, 0) lands at (50 +
                    // 100, 20 + 0) = (150, 20).
                    Double bigImagePointY = currentParentLocationInfo[i].offsetInParent.Y + (inY * scaleRatio);
                    
//                    Project point on rotated image
//                    Image needs to be rotated around center
                    
//                    set point coordinates to refer to pivot point (the center of the smaller image in the bigger one)
                    Double sinVal = Math.sin(currentParentLocationInfo[i].rotation * arcMult);
                    Double cosVal = Math.cos(currentParentLocationInfo[i].rotation * arcMult);
                    
                    bigImagePointX = bigImagePointX - bigCenterX;
                    bigImagePointY = bigImagePointY - bigCenterY;
                    
//                    find coordinates of new point
                    Double newImagePointX = (bigImagePointX * cosVal) - (bigImagePointY * sinVal);
                    // With y pointing down on screen, a positive rotation turns the point
                    // clockwise. A relative point (1, 0) at 90 degrees becomes (0, 1).
                    Double newImagePointY = (bigImagePointX * sinVal) + (bigImagePointY * cosVal);
                    
//                    Re-center the point coordinates based on the center
                    bigImagePointX = newImagePointX + bigCenterX;
                    bigImagePointY = newImagePointY + bigCenterY;
                    
//                    set new inputs
                    inX = bigImagePointX;
                    // The result becomes the next input, so the next pass lifts the point one more
                    // level up the chain.
                    inY = bigImagePointY;
                    
                    // outPoint is overwritten on each pass, so it ends with the coordinates from
                    // the last entry that has an offset, which is the top-level image.
                    outPoint.setX(bigImagePointX);
                    outPoint.setY(bigImagePointY);
                }
            }
        }
        
        // If the chain has one entry, or no entry has an offset, outPoint comes back as
        // constructed with no coordinates set.
        return outPoint;
    }
    
//    Function that goes through all parent images and collects the offsets, scale ratios, and rotations for future calculations -------------------
    void gatherParentLocationInfo() throws IOException { 
        // ArrayUtils.add turns null into a one-element array, and it copies into a new array on
        // each later add.
        ParentLocationInfoType[] thisParentLocationInfoType = null;
        String currentId = currentMicrograph.id;
        String parentId = currentMicrograph.parentID;
        // Cleared so it stays null, and does not carry over from an earlier micrograph, when the
        // current id is null.
        referenceScalePixelsPerCentimeter = null;
        // This walks from the current micrograph up through parentID links. The loop ends only
        // when a micrograph has no parentID, so the last entry is always the top-level image.
        while (currentId != null) {
            ParentLocationInfoType thisType = new ParentLocationInfoType();
            MicrographMetadataType thisMicrograph = straboMicroData.getMicrograph(currentId);
            
            // Offset and rotation are copied only when set, otherwise the new entry keeps its
            // defaults. findUCoords skips entries whose offset is null.
            if (thisMicrograph.offsetInParent != null) {thisType.offsetInParent = thisMicrograph.offsetInParent;}
            thisType.scalePixelsPerCentimeter = thisMicrograph.scalePixelsPerCentimeter;
            if (thisMicrograph.rotation != null) { thisType.rotation = thisMicrograph.rotation; } 
            thisType.width = thisMicrograph.width;
            thisType.height = thisMicrograph.height;
            thisParentLocationInfoType = ArrayUtils.add(thisParentLocationInfoType, thisType);
            currentId = thisMicrograph.parentID;
            // This is overwritten on every pass, so after the loop it holds the top-level image's
            // scale.
            referenceScalePixelsPerCentimeter = thisMicrograph.scalePixelsPerCentimeter;
        }
        
        // Assigned only once the whole chain is built. If a lookup throws, the previous chain
        // stays in place.
        currentParentLocationInfo = thisParentLocationInfoType;
    }
    
    /**
     * Lasso, point, line and polygon make the spot shapes mouse transparent, so clicks pass
     * through to the nodes beneath. Pan and measure keep the shapes clickable.
     */
    void doSetCursorModeLasso(){
        // Every button is reset to dark grey first, so only the selected mode's button is left
        // red.
        allButtonsDarkGrey();
        lassoButtonImage.setImage(ButtonImages.lassoButtonRedImage);
        cursorMode = "lasso";
        disableMouseClicks();
    }
    
    void doSetCursorModeMeasure() {
        allButtonsDarkGrey();
        measureButtonImage.setImage(ButtonImages.measureButtonRedImage);
        cursorMode = "measure";
        enableMouseClicks();
    }
    
    void doSetCursorModePan(){
        allButtonsDarkGrey();
        panButtonImage.setImage(ButtonImages.panButtonRedImage);
        cursorMode = "pan";
        enableMouseClicks();
    }
    
    void doSetCursorModePoint(){
        allButtonsDarkGrey();
        pointButtonImage.setImage(ButtonImages.pointButtonRedImage);
        cursorMode = "point";
        disableMouseClicks();
    }
    
    void doSetCursorModeLine(){
        allButtonsDarkGrey();
        lineButtonImage.setImage(ButtonImages.lineButtonRedImage);
        cursorMode = "line";
        disableMouseClicks();
    }
    
    void doSetCursorModePolygon(){
        allButtonsDarkGrey();
        polygonButtonImage.setImage(ButtonImages.polygonButtonRedImage);
        cursorMode = "polygon";
        disableMouseClicks();
    }
    
    /**
     * Only Circle, Line and Polygon children are switched; any other child keeps its own mouse
     * transparency. Each pane's flag is set along with its children's.
     */
    public void enableMouseClicks(){
        pointSpotsPane.setMouseTransparent(false);
        for (Node nodeIn : pointSpotsPane.getChildren()) {
            if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setMouseTransparent(false);
            }
        }
        lineSpotsPane.setMouseTransparent(false);
        for (Node nodeIn : lineSpotsPane.getChildren()) {
            if (nodeIn instanceof Line) {
                ((Line) nodeIn).setMouseTransparent(false);
            }
        }
        polygonSpotsPane.setMouseTransparent(false);
        for (Node nodeIn : polygonSpotsPane.getChildren()) {
            if (nodeIn instanceof Polygon) {
                ((Polygon) nodeIn).setMouseTransparent(false);
            }
        }
    }
    
    /**
     * This mirrors enableMouseClicks. Shapes added after this call keep whatever flag they were
     * created with.
     */
    public void disableMouseClicks(){
        pointSpotsPane.setMouseTransparent(true);
        for (Node nodeIn : pointSpotsPane.getChildren()) {
            if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setMouseTransparent(true);
            }
        }
        lineSpotsPane.setMouseTransparent(true);
        for (Node nodeIn : lineSpotsPane.getChildren()) {
            if (nodeIn instanceof Line) {
                ((Line) nodeIn).setMouseTransparent(true);
            }
        }
        polygonSpotsPane.setMouseTransparent(true);
        for (Node nodeIn : polygonSpotsPane.getChildren()) {
            if (nodeIn instanceof Polygon) {
                ((Polygon) nodeIn).setMouseTransparent(true);
            }
        }
    }
    
    
    public void allButtonsDarkGrey(){
        panButtonImage.setImage(ButtonImages.panButtonDarkGreyImage);
        measureButtonImage.setImage(ButtonImages.measureButtonDarkGreyImage);
        lassoButtonImage.setImage(ButtonImages.lassoButtonDarkGreyImage);
        pointButtonImage.setImage(ButtonImages.pointButtonDarkGreyImage);
        lineButtonImage.setImage(ButtonImages.lineButtonDarkGreyImage);
        polygonButtonImage.setImage(ButtonImages.polygonButtonDarkGreyImage);
        zoomInButtonImage.setImage(ButtonImages.zoomInButtonDarkGreyImage);
        zoomOutButtonImage.setImage(ButtonImages.zoomOutButtonDarkGreyImage);
        rightPaneButtonImage.setImage(ButtonImages.rightPaneButtonDarkGreyImage);
        starButtonImage.setImage(ButtonImages.starButtonDarkGreyImage);
        gemButtonImage.setImage(ButtonImages.gemButtonDarkGreyImage);
    }
    
    public void allButtonsLightGrey(){
        panButtonImage.setImage(ButtonImages.panButtonLightGreyImage);
        measureButtonImage.setImage(ButtonImages.measureButtonLightGreyImage);
        lassoButtonImage.setImage(ButtonImages.lassoButtonLightGreyImage);
        pointButtonImage.setImage(ButtonImages.pointButtonLightGreyImage);
        lineButtonImage.setImage(ButtonImages.lineButtonLightGreyImage);
        polygonButtonImage.setImage(ButtonImages.polygonButtonLightGreyImage);
        zoomInButtonImage.setImage(ButtonImages.zoomInButtonLightGreyImage);
        zoomOutButtonImage.setImage(ButtonImages.zoomOutButtonLightGreyImage);
        rightPaneButtonImage.setImage(ButtonImages.rightPaneButtonLightGreyImage);
        starButtonImage.setImage(ButtonImages.starButtonLightGreyImage);
        gemButtonImage.setImage(ButtonImages.gemButtonLightGreyImage);
    }

    @FXML
    void starButtonPressed(ActionEvent event) {

    }
    
    @FXML
    void toggleRightPane(ActionEvent event) {
        toggleSlideMenu();
    }
    
    @FXML
    void testDisableButtons(ActionEvent event) {
        disableAllButtons();
    }

    @FXML
    void testEnableButtons(ActionEvent event) {
        enableAllButtons();
    }
    
    public void enableAllButtons() {
        allButtonsDarkGrey();
        
        panButton.setDisable(false);
        zoomInButton.setDisable(false);
        zoomOutButton.setDisable(false);
        measureButton.setDisable(false);
        lassoButton.setDisable(false);
        rightPaneButton.setDisable(false);
        pointButton.setDisable(false);
        lineButton.setDisable(false);
        polygonButton.setDisable(false);
        starButton.setDisable(false);
        gemButton.setDisable(false);
        reCenterButton.setDisable(false);
        
        // After enabling, the pan button is shown as the active one.
        panButtonImage.setImage(ButtonImages.panButtonRedImage);
        
        enableFileButtons();
    }
    
    public void disableAllButtons() {
        allButtonsDarkGrey();
        
        panButton.setDisable(true);
        zoomInButton.setDisable(true);
        zoomOutButton.setDisable(true);
        measureButton.setDisable(true);
        lassoButton.setDisable(true);
        rightPaneButton.setDisable(true);
        pointButton.setDisable(true);
        lineButton.setDisable(true);
        polygonButton.setDisable(true);
        starButton.setDisable(true);
        gemButton.setDisable(true);
        reCenterButton.setDisable(true);
        
        disableFileButtons();
    }
    
    public void setApp(App inApp) {
        currentApp = inApp;

    }
    
    @FXML
    void showOrientation(ActionEvent event) throws IOException {
//        Load and format the UI window
        
        FXMLLoader loader = new   FXMLLoader(getClass().getResource("/org/pritara/openProjectReferenceMicrographOrientation.fxml"));
        
        Parent parent = null;
        try {
            parent = (Parent)loader.load();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        openProjectReferenceMicrographOrientation  controller = (openProjectReferenceMicrographOrientation)loader.getController();
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }
    
    public void addNotesText(String inText) {
        Label thisLabel = new Label(inText);
        thisLabel.setWrapText(true);
        // The binding follows resizes of the scroll pane, keeping wrapped text 30 pixels narrower
        // than the pane.
        thisLabel.maxWidthProperty().bind(notesScrollPane.widthProperty().subtract(30));
        allNotesVBox.getChildren().add(thisLabel);
    }
    
    public void addNotesSeparator() {

        // The first call only sets the flag, so separators go between entries and never above the
        // first.
        if (showNotesSeparator){
 
//            Make a Separator
            Separator separator = new Separator();
            separator.setPadding(new Insets(5,0,0,0));
            allNotesVBox.getChildren().add(separator);
        }else {
            showNotesSeparator = true;
        }
        
    }
    
    public Label newNotesLabel(String inText) {
        Label thisLabel = new Label(inText);
        thisLabel.setFont(notesHeadingFont);
        return thisLabel;
    }
    
    public void showMicrographDetails() throws IOException {
        showMicrographDetails.show(this);
    }
    
    public void showAssociatedFile(AssociatedFileType inFile) {
//        Get the associated files path for the project
        String afPath = getAFPath();
        
        // The file name is appended directly, so the associated files path must end with a
        // separator.
        String filePath = "file://" + afPath + inFile.fileName;
        HostServices services = currentApp.getHostServices();
        
        try {
            services.showDocument(filePath);
        } catch (Exception e) {
            System.out.println("************************************ Error! ************************************");
            showAssociatedFileDirectory();
        }
    }
    
    public void showAssociatedFileDirectory() {
        String afPath = getAFPath();
        
        String filePath = "file://" + afPath;
        HostServices services = currentApp.getHostServices();
        services.showDocument(filePath);
    }
    
    public String getAFPath() {
//        Get the associated files path for the project
        String afPath = straboMicroUtil.getAssociatedFilesLocation(currentProject);
        
        return afPath;
    }
    
    public void showCurrentSpotDetails() throws IOException {
        showSpotDetails(useCurrentSpot);
    }
    
    public void showSpotDetails(SpotMetadataType inSpot) throws IOException {
        showSpotDetails.show(this, inSpot);
    }
    
    public void editMicrographLocation(String inMicrographId) throws IOException {
        doLoadProject();
        FXMLLoader loader = new   FXMLLoader(getClass().getResource("/org/pritara/openProjectMicrographLocationMethod.fxml"));
        Parent parent = null;
        try {
            parent = (Parent)loader.load();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        openProjectMicrographLocationMethod  controller = (openProjectMicrographLocationMethod)loader.getController();
        controller.setFrontPageController(this);
        
//        Send the current project and dataset
        controller.setProject(currentProject);
        controller.setDataset(currentDataset);

        controller.setRequestType("associated");
        
//        Send the image file and metadata of the micrograph being edited
        File micrographFile = straboMicroUtil.getUIImageFileHandle(currentProject.id, inMicrographId);
        controller.setFile(micrographFile);
        
        MicrographMetadataType editMicrograph = straboMicroData.getMicrograph(inMicrographId);
        controller.setMicrograph(editMicrograph);
        controller.setLocationEdit(true);
        
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }
    
     public void editMicrographMetadata(String inMicrographId) throws IOException {
        doLoadProject();
        FXMLLoader loader = new   FXMLLoader(getClass().getResource("/org/pritara/openProjectInstrumentAndImageInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent)loader.load();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        openProjectInstrumentAndImageInfo  controller = (openProjectInstrumentAndImageInfo)loader.getController();
        controller.setFrontPageController(this);
        
//        Send the current project and the micrograph being edited
        MicrographMetadataType editMicrograph = straboMicroData.getMicrograph(inMicrographId);
        controller.setCurrentProject(currentProject);
        controller.setEditMicrograph(editMicrograph);
        
        controller.setEdit(true);
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }
    
    public void editGroupName(String inGroupId) throws IOException {
        doLoadProject();
        FXMLLoader loader = new   FXMLLoader(getClass().getResource("/org/pritara/groupCreateNewGroup.fxml"));
        Parent parent = null;
        try {
            parent = (Parent)loader.load();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        groupCreateNewGroup  controller = (groupCreateNewGroup)loader.getController();
        controller.setFrontPageController(this);
        controller.setEditGroupName(true);
        controller.setEditGroupId(inGroupId);
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }
    
    public void receiveEditedGroupName(String inGroupId, String groupName) throws IOException {
        straboMicroData.saveGroupName(inGroupId, groupName);
        
//        Reload the groups and re-highlight the current micrograph
        reloadCurrentGroups();
        // currentMicrograph must be set, since its id is used to restore the highlight after the
        // groups reload.
        highlightMicrograph(currentMicrograph.id);
    }
    
    public void receiveMicrographEdits(String inMicrographId, InstrumentType inInstrument,
                                       String inImageType, String inMicrographName, 
                                       Boolean inMicrographPolish, String inMicrographPolishDescription, 
                                       String inMicrographNotes)  throws IOException{
        straboMicroData.saveMicrographEdits(inMicrographId, inInstrument, inImageType, inMicrographName, inMicrographPolish, inMicrographPolishDescription, inMicrographNotes);
//        We now need to update all of the information on the panes
        if(inMicrographId.equals(currentMicrograph.id)) {
            switchToMicrograph(currentProject, currentMicrograph, null);
        }
        reloadCurrentData();
        reloadCurrentGroups();
        reloadCurrentSpot();
        reloadCurrentTags();
        highlightMicrograph(currentMicrograph.id);
        setNeedToSave(true);
        refreshDetailedNotes();
        
    }
    
}
