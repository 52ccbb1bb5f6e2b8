package org.pritara;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.pritara.associatedFilesInfo.editAssociatedFilesInfo;
import org.pritara.clasticDeformationBandInfo.editClasticDeformationBandInfo;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.extinctionMicrostructureInfo.editExtinctionMicrostructureInfo;
import org.pritara.fabricInfo.editFabricInfo;
import org.pritara.faultsShearZonesInfo.editFaultsShearZonesInfo;
import org.pritara.foldInfo.editFoldInfo;
import org.pritara.fractureInfo.editFractureInfo;
import org.pritara.grainBoundaryInfo.editGrainBoundaryInfo;
import org.pritara.grainInfo.editGrainInfo;
import org.pritara.intraGrainInfo.editIntraGrainInfo;
import org.pritara.linksInfo.editLinksInfo;
import org.pritara.pseudotachylyteInfo.editPseudotachylyteInfo;
import org.pritara.tags.tagsList;
import org.pritara.util.straboMicroData;
import org.pritara.veinInfo.editVeinInfo;

/**
 * Opens the modal editor dialogs for micrographs and spots, takes newly drawn spots, and builds
 * label rows for detail panels. Every editor method follows the same order: load the FXML,
 * configure the controller that loading created, then build and show a modal stage.
 */
public class FrontPageController {

    /**
     * Starts null. receiveNewSpot saves new spots under whatever id this holds.
     */
    String currentMicrographId = null;
    /**
     * Starts at the user's home directory. getLastVisitedDirectory falls back to the same place
     * when the stored path no longer exists.
     */
    String lastVisitedDirectory = System.getProperty("user.home");

    /**
     * Both drawing flags start false, and receiveNewSpot sets both back to false, so neither
     * drawing mode outlives the creation of a spot.
     */
    Boolean isLineDrawing = false;
    Boolean isPolygonDrawing = false;

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE LINKS
     * ******************************************
     * **************************
     * ************************************************************************
     * ***
     */


    public void doEditMicrographLinks(MicrographMetadataType inMicrograph) throws IOException {
        // The resource path starts with a slash, so it resolves from the classpath root rather
        // than relative to this class's package.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editLinksInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        // getController is only filled in by load, so the controller must be fetched after the
        // load call above. The same dialog also serves spots, and the edit level tells it which
        // kind of object it is editing.
        editLinksInfo controller = (editLinksInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        // Setup runs last, after the front page, micrograph and edit level have been handed to the
        // controller.
        controller.doSetup();

        // No size is passed to the Scene, so the window takes the preferred size of the loaded
        // root.
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        // The image path has no scheme and no leading slash, so Image looks it up as a classpath
        // resource.
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        // Modality must be set before the stage is first shown, because JavaFX rejects it
        // afterwards. APPLICATION_MODAL blocks input to every other window of the application.
        stage.initModality(Modality.APPLICATION_MODAL);
        // Blocks until the dialog is closed, so the caller continues only after editing is
        // finished.
        stage.showAndWait();
    }

    /**
     * Same links dialog as doEditMicrographLinks, given a spot and the edit level "spot" instead
     * of a micrograph.
     */
    public void doEditSpotLinks(SpotMetadataType inSpot) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editLinksInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editLinksInfo controller = (editLinksInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentSpot(inSpot);
        controller.setEditLevel("spot");
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************* HANDLE TAGS
     * *******************************************
     * *************************
     * ************************************************************************
     * ***
     */

    public void doEditSpotTags(SpotMetadataType inSpot) throws IOException {
        // Tags are edited per spot only. The list is set up through doSetup with the edit level
        // "spot".
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/tagsList.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        tagsList controller = (tagsList) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentSpot(inSpot);
        controller.setEditLevel("spot");
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        // Uses the full bounds of the primary screen, not the visual bounds, so taskbars and menu
        // bars count toward the height.
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // The height is the screen height minus 150, capped at 750. A 1080-pixel screen gives 930,
        // which is capped to 750. A 768-pixel screen gives 618. Any screen of 900 pixels or more
        // gets 750.
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        // The width is fixed at 625, and only the height follows the screen.
        stage.setScene(new Scene(parent,625,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * **************************** HANDLE ASSOCIATED FILES
     * ***********************************
     * **********************
     * ************************************************************************
     * ***
     */

    public void doEditMicrographAssociatedFiles(MicrographMetadataType inMicrograph) throws IOException {
        // Associated files dialog at micrograph level. It is sized by its own preferred size, like
        // the links dialog.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editAssociatedFilesInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editAssociatedFilesInfo controller = (editAssociatedFilesInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Same associated files dialog as above, given a spot and the edit level "spot".
     */
    public void doEditSpotAssociatedFiles(SpotMetadataType inSpot) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editAssociatedFilesInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editAssociatedFilesInfo controller = (editAssociatedFilesInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentSpot(inSpot);
        controller.setEditLevel("spot");
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE GRAIN INFO
     * ******************************************
     * **************************
     * ************************************************************************
     * ***
     */


    public void doEditMicrographGrainInfo(MicrographMetadataType inMicrograph) throws IOException {
        // Grain info, micrograph level only. The dialog is 840 wide and uses the same capped
        // height as the tags list.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editGrainInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editGrainInfo controller = (editGrainInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,840,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE CLASTIC DEFORMATION INFO
     * ***********************************
     * ***************************
     * ************************************************************************
     * ***
     */

    public void doEditMicrographClasticInfo(MicrographMetadataType inMicrograph) throws IOException, SQLException {
        // This editor is prepared with setupInterface rather than doSetup, and the method also
        // declares SQLException.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editClasticDeformationBandInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editClasticDeformationBandInfo controller = (editClasticDeformationBandInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        // At 930, this is the widest of these dialogs. The height is capped at 750 as in
        // doEditSpotTags.
        stage.setScene(new Scene(parent,930,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE FRACTURE INFO
     * **********************************************
     * **********************
     * ************************************************************************
     * ***
     */


    public void doEditMicrographFractureInfo(MicrographMetadataType inMicrograph) throws IOException, SQLException {
        // Fracture info uses the same setupInterface call, 930 width and capped height as the
        // clastic deformation dialog.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editFractureInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editFractureInfo controller = (editFractureInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,930,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE GRAIN BOUNDARY INFO
     * ***************************************
     * **********************
     * ************************************************************************
     * ***
     */


    public void doEditMicrographGrainBoundaryInfo(MicrographMetadataType inMicrograph) throws IOException {
        // Grain boundary info, micrograph level, prepared with setupInterface. The dialog is 840
        // wide with the capped height.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editGrainBoundaryInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editGrainBoundaryInfo controller = (editGrainBoundaryInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,840,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE INTRA GRAIN INFO
     * ********************************************
     * ***********************
     * ************************************************************************
     * ***
     */

    public void doEditMicrographIntraGrainInfo(MicrographMetadataType inMicrograph) throws IOException {
        // Intra-grain info, micrograph level, prepared with setupInterface. The dialog is 650 wide
        // with the capped height.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editIntraGrainInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editIntraGrainInfo controller = (editIntraGrainInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,650,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE VEIN INFO
     * ************************************************
     * ***************************
     * ************************************************************************
     * ***
     */


    public void doEditMicrographVeinInfo(MicrographMetadataType inMicrograph) throws IOException, SQLException {
        // Vein info, micrograph level, prepared with setupInterface and also declaring
        // SQLException. The dialog is 650 wide.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editVeinInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editVeinInfo controller = (editVeinInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,650,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE PSEUDOTACHYLYTE INFO
     * ****************************************
     * ***********************
     * ************************************************************************
     * ***
     */

    public void doEditMicrographPseudotachylyteInfo(MicrographMetadataType inMicrograph) throws IOException, SQLException {
        // Pseudotachylyte info, micrograph level, prepared with setupInterface and also declaring
        // SQLException. The dialog is 680 wide.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editPseudotachylyteInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editPseudotachylyteInfo controller = (editPseudotachylyteInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,680,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE FOLD INFO
     * **********************************************
     * **********************
     * ************************************************************************
     * ***
     */


    public void doEditMicrographFoldInfo(MicrographMetadataType inMicrograph) throws IOException {
        // Fold info, micrograph level, prepared with setupInterface. The dialog is 840 wide with
        // the capped height.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editFoldInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editFoldInfo controller = (editFoldInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,840,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE FABRIC INFO
     * **********************************************
     * **********************
     * ************************************************************************
     * ***
     */


    public void doEditMicrographFabricInfo(MicrographMetadataType inMicrograph) throws IOException {
        // Fabric info is prepared with doSetup rather than setupInterface. The dialog is 766 wide
        // with the capped height.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editFabricInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editFabricInfo controller = (editFabricInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,766,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE FAULTS AND SHEAR ZONES INFO
     * *****************************************
     * **********************
     * ************************************************************************
     * ***
     */

    public void doEditMicrographFaultsShearZones(MicrographMetadataType inMicrograph) throws IOException {
        // Faults and shear zones info, micrograph level, prepared with setupInterface. The dialog
        // is 840 wide.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editFaultsShearZonesInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editFaultsShearZonesInfo controller = (editFaultsShearZonesInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,840,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }


    /*
     * ************************************************************************
     * ***
     * ************************** HANDLE EXTINCTION MICROSTRUCTURE INFO
     * *******************************************
     * ********************
     * ************************************************************************
     * ***
     */



    public void doEditMicrographExtinctionMicrostructureInfo(MicrographMetadataType inMicrograph) throws IOException {
        // Extinction microstructure info, micrograph level, prepared with setupInterface. The
        // dialog is 840 wide with the capped height.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editExtinctionMicrostructureInfo.fxml"));
        Parent parent = null;
        try {
            parent = (Parent) loader.load();
        } catch (IOException e){
            e.printStackTrace();
        }

        editExtinctionMicrostructureInfo controller = (editExtinctionMicrostructureInfo) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentMicrograph(inMicrograph);
        controller.setEditLevel("micrograph");
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight() - 150;
        if ( modalHeight > 750 ) modalHeight = 750.0;
        stage.setScene(new Scene(parent,840,modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }
    /*
     * ************************************************************************
     * ***
     * ****************************** CREATE AND DRAW NEW SPOTS
     * *****************************************
     * ************************
     * ************************************************************************
     * ***
     */


    public void receiveNewSpot(SpotMetadataType inSpot) throws IOException {
        // Takes a newly created spot, saves it to the current micrograph and shows it

        // reset interface
        doSetCursorModePan();
        // Drawing state is reset before the spot is saved. The cursor returns to pan, the drawing
        // pane is cleared and both drawing flags drop to false, so no half-finished outline stays
        // on screen.
        clearDrawingPane();
        isPolygonDrawing = false;
        isLineDrawing = false;
        // save new spot
        straboMicroData.saveNewSpot(inSpot, currentMicrographId);
        setNeedToSave(true);
        // The micrograph and the spot list are reloaded after the save. After that, the new spot
        // is drawn, then highlighted, then its details are shown and the slide menu is opened, in
        // that order.
        reloadCurrentMicrograph();
        reloadCurrentSpots();
        drawSpot(inSpot);
        highlightSpot(inSpot);
        showSpotDetails(inSpot);
        openSlideMenu();
    }

    /*
     * ************************************************************************
     * ***
     * **************************** HELPERS
     * ********************************************
     * **************************
     * ************************************************************************
     * ***
     */


    // Add a property label row in VBox
    public void addLabelValueRow(String inLabel, String inValue, VBox inVBox) {
        // Null or empty values add no row, so the panel lists only fields that have content.
        if (inValue == null || inValue.equals("")) return;

        HBox outHBox = new HBox();
        outHBox.setSpacing(3);
        Label mainLabel = new Label(inLabel);
        mainLabel.setFont(new Font("System", 12));
        // NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so the label never shrinks below
        // its text. When space is short, the value label wraps instead.
        mainLabel.setMinSize(Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY);
        Label valLabel = new Label(inValue);
        valLabel.setWrapText(true);
        outHBox.getChildren().addAll(mainLabel, valLabel);

        inVBox.getChildren().add(outHBox);
    }

    /**
     * Works like addLabelValueRow but takes any value and an optional unit. Only null or an empty
     * String is skipped. A number such as 0 is not equal to "", so it still gets a row, shown as
     * "0".
     */
    public void addInstrumentLabelValueRow(String inLabel, Object inValue, String inUnit, VBox inVBox) {
        if (inValue == null || inValue.equals("")) return;

        HBox outHBox = new HBox();
        outHBox.setSpacing(3);
        Label mainLabel = new Label(inLabel);
        mainLabel.setFont(new Font("System", 12));
        mainLabel.setMinSize(Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY);
        Label valLabel = new Label(String.valueOf(inValue));
        valLabel.setWrapText(true);
        outHBox.getChildren().addAll(mainLabel, valLabel);

        if (inUnit != null && !inUnit.equals("")) {
            Label unitLabel = new Label(inUnit);
            // When a unit is present, the value stops wrapping, so the unit stays on the same line
            // right after it.
            valLabel.setWrapText(false);
            outHBox.getChildren().addAll(unitLabel);
        }

        inVBox.getChildren().add(outHBox);
    }


    // Draws all spots of the given micrograph
    public void drawMicrographSpots(MicrographMetadataType inMicrograph) throws IOException {
        // The micrograph is fetched again by id from straboMicroData, so only inMicrograph.id is
        // used here. A null spots list draws nothing.
        MicrographMetadataType currentMicrograph = straboMicroData.getMicrograph(inMicrograph.id);
        if (currentMicrograph.spots != null) {
            for (SpotMetadataType spot : currentMicrograph.spots) {
                drawSpot(spot);
            }
        }
    }
    // Draws all spots of the given micrograph except the one with inSpot's id
    public void drawMicrographSpotsExcept(MicrographMetadataType inMicrograph, SpotMetadataType inSpot) throws IOException {
        // Every spot whose id equals inSpot's id is skipped, and all others are drawn. The
        // micrograph is looked up again by id, as in drawMicrographSpots.
        MicrographMetadataType currentMicrograph = straboMicroData.getMicrograph(inMicrograph.id);
        if (currentMicrograph.spots != null) {
            for (SpotMetadataType spot : currentMicrograph.spots) {
                if (!spot.id.equals(inSpot.id))
                    drawSpot(spot);
            }
        }
    }



    /*
     * ************************************************************************
     * ***
     * **************************** GET AND SET
     * ****************************************
     * ***********************
     * ************************************************************************
     * ***
     */

    public String getLastVisitedDirectory() {
        // if directory does not exist, reset to user home
        File f = new File(lastVisitedDirectory);
        // Only existence is checked. When the stored path no longer exists, it is replaced with
        // the user's home, and the reset is kept in the field for later calls.
        if (!f.exists()) {
            lastVisitedDirectory = System.getProperty("user.home");
        }
        return lastVisitedDirectory;
    }
}
