package org.pritara;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javafx.animation.Animation;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ParentLocationInfoType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.micrographPolygon;
import org.pritara.dev.tester;
import org.pritara.notes.detailedNotes;
import org.pritara.openProjectPath.openProjectElementPicker;
import org.pritara.openProjectPath.openProjectInstrumentAndImageInfo;
import org.pritara.pdf.exportPDF;
import org.pritara.settings.clearPreferencesAndClose;
import org.pritara.settings.straboPrefs;
import org.pritara.settings.straboSetPrefs;
import org.pritara.util.modalMicrographAutoCompleteTextField;
import org.pritara.util.modalSpotAutoCompleteTextField;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

public class FrontPageController {

        /**
         * Stays null until setThisVersion is called.
         */
        String thisVersion = null;

        private ScrollPane                  scrollPane = new ScrollPane();

        /**
         * The zoom value starts at 1.0. deltaY and the ruler sizes below start at 0.0.
         */
        private final DoubleProperty        zoomProperty = new SimpleDoubleProperty(1.0d);
        private final DoubleProperty        deltaY = new SimpleDoubleProperty(0.0d);
        private final DoubleProperty        topRulerWidth = new SimpleDoubleProperty(0.0d);
        private final DoubleProperty        sideRulerHeight = new SimpleDoubleProperty(0.0d);

        private final Group                 group = new Group();

        ImageView                           bigImageView = null;
        PanAndZoomPane                      panAndZoomPane = null;

        Pane                                featuresPane = new Pane();
        Pane                                pointSpotsPane = new Pane();
        Pane                                lineSpotsPane = new Pane();
        Pane                                polygonSpotsPane = new Pane();
        Pane                                spotLabelsPane = new Pane();
        public Pane                         highlightPane = new Pane();
        Pane                                drawingPane = new Pane();
        Pane                                helperDrawingPane = new Pane();

        public ProjectMetadataType          currentProject = null;
        public DatasetMetadataType          currentDataset = null;
        public SampleMetadataType           useCurrentSample = null;
        public SpotMetadataType             useCurrentSpot = null;
        MicrographMetadataType              firstMicrograph = null;
        ContextMenu                         spotContextMenu = null;
        App                                 currentApp = null;
        Animation                           showPanel = null;
        Animation                           hidePanel = null;
        List<VBox>                          groupVBoxes;
        List<Pane>                          groupSmallFeaturePanes;
        List<StackPane>                     groupHighlightPanes;
        List<ImageView>                     groupShowHideImageViews;
        straboMicrographImages              straboImages = new straboMicrographImages();
        /**
         * The tool mode is held as a plain string and starts as "pan".
         */
        String                              cursorMode = "pan";
        String                              currentMicrographId = null;
        public MicrographMetadataType       currentMicrograph = null;
        ParentLocationInfoType[]            currentParentLocationInfo = null;
        Double                              referenceScalePixelsPerCentimeter = null;
        /**
         * Starts at the user's home directory, read from the "user.home" system property.
         */
        String                              lastVisitedDirectory = System.getProperty("user.home");

        /**
         * Open state of the detail panes. The tag-type panes from conceptualTagTitledPaneOpen on
         * start open; all others start closed.
         */
        public Boolean                      projectDataTitledPaneOpen = false;
        public Boolean                      sampleDataTitledPaneOpen = false;
        public Boolean                      metadataTitledPaneOpen = false;
        public Boolean                      mineralogyTitledPaneOpen = false;
        public Boolean                      grainInfoTitledPaneOpen = false;
        public Boolean                      fabricInfoTitledPaneOpen = false;
        public Boolean                      notesTitledPaneOpen = false;
        public Boolean                      associatedFilesTitledPaneOpen = false;
        public Boolean                      linksTitledPaneOpen = false;
        public Boolean                      tagsTitledPaneOpen = false;
        public Boolean                      clasticInfoTitledPaneOpen = false;
        public Boolean                      fractureInfoTitledPaneOpen = false;
        public Boolean                      grainBoundaryInfoTitledPaneOpen = false;
        public Boolean                      intraGrainBoundaryInfoTitledPaneOpen = false;
        public Boolean                      veinInfoTitledPaneOpen = false;
        public Boolean                      pseudotachylyteInfoTitledPaneOpen = false;
        public Boolean                      foldInfoTitledPaneOpen = false;
        public Boolean                      faultsShearZonesInfoTitledPaneOpen = false;
        public Boolean                      extinctionMicrostructureInfoTitledPaneOpen = false;
        /**
         * The six tag-type flags pair with the six tag VBoxes below.
         */
        public Boolean                      conceptualTagTitledPaneOpen = true;
        public Boolean                      documentationTagTitledPaneOpen = true;
        public Boolean                      rosettaTagTitledPaneOpen = true;
        public Boolean                      experimentalApparatusTagTitledPaneOpen = true;
        public Boolean                      otherTagTitledPaneOpen = true;
        public Boolean                      noTypeSpecifiedTagTitledPaneOpen = true;

        VBox                                conceptualTagsVBox = new VBox();
        VBox                                documentationTagsVBox = new VBox();
        VBox                                rosettaTagsVBox = new VBox();
        VBox                                experimentalApparatusTagsVBox = new VBox();
        VBox                                otherTagsVBox = new VBox();
        VBox                                noTypeSpecifiedTagsVBox = new VBox();

        public String                       noCheckClass = "noCheck";

        Boolean                             isLineDrawing = false;
        /**
         * The point arrays stay null until a line or polygon drawing starts.
         */
        SimpleCoordType[]                   linePoints = null;
        Line                                activeLine = new Line();
        Boolean                             isPolygonDrawing = false;
        SimpleCoordType[]                   polygonPoints = null;
        Line                                activePolygonLine = new Line();
        Polygon                             activePolygon = new Polygon();
        List<micrographPolygon>             currentPolygons = new ArrayList<>();
        Boolean                             subMicrographDrawingConfirmed = false;
        String                              subMicrographId = null;

        /**
         * These icons are loaded from the classpath when the controller is built. JavaFX's Image
         * throws IllegalArgumentException for a resource it cannot resolve, so a missing file
         * stops construction.
         */
        Image                               hideImage = new Image("org/pritara/images/hide.png");
        Image                               showImage = new Image("org/pritara/images/show.png");
        Image                               moveUpImage = new Image("org/pritara/images/icons8-up-96.png");
        Image                               moveDownImage = new Image("org/pritara/images/icons8-down-96.png");
        Image                               micrographImage = null;
        Double                              micrographImageWidth = null;

        Connection                          modalConn = null;
        Statement                           modalStmt = null;
        public modalMicrographAutoCompleteTextField modalMicrographAutoField = null;
        public modalSpotAutoCompleteTextField modalSpotAutoField = null;
        public String                       micrographOrSpotDetails = null;
        public Boolean                      showNotesSeparator = false;
        Font                                notesHeadingFont = Font.font("Verdana", FontWeight.BOLD, 12);
        detailedNotes                       detailedNotesController = null;

        StringConverter<SimplePickerType>   stringConverter;
        public ChoiceBox<SimplePickerType>  micrographModalChoiceBox = new ChoiceBox<>();
        public ChoiceBox<SimplePickerType>  spotModalChoiceBox = new ChoiceBox<>();
        public String                       lastTagTab = "spot";


    /*** FXML elements ***/
    @FXML
        private MenuBar frontPageMenu;
        @FXML
        private Label loggedInLabel;
        @FXML
        private ScrollPane samplesScrollPane;
        @FXML
        private VBox samplesVbox;
        @FXML
        private Menu fileMenu;
        @FXML
        private AnchorPane bigImageAnchorPane;
        @FXML
        private RowConstraints imageRowConstraint;
        @FXML
        private AnchorPane topRulerAnchorPane;
        @FXML
        private AnchorPane sideRulerAnchorPane;
        @FXML
        public HBox detailedNotesHBox;
        @FXML
        private Hyperlink tagsBackHyperlink;
        @FXML
        private Button panButton;
        @FXML
        private ImageView panButtonImage;
        @FXML
        private Button zoomInButton;
        @FXML
        private ImageView zoomInButtonImage;
        @FXML
        private Button zoomOutButton;
        @FXML
        private ImageView zoomOutButtonImage;
        @FXML
        private Button measureButton;
        @FXML
        private ImageView measureButtonImage;
        @FXML
        private Button reCenterButton;
        @FXML
        private ImageView reCenterImageView;
        @FXML
        private ProgressIndicator loadingProgressMeter;
        @FXML
        private Button lassoButton;
        @FXML
        private ImageView lassoButtonImage;
        @FXML
        private Button rightPaneButton;
        @FXML
        private ImageView rightPaneButtonImage;
        @FXML
        private Button pointButton;
        @FXML
        private ImageView pointButtonImage;
        @FXML
        private Button lineButton;
        @FXML
        private ImageView lineButtonImage;
        @FXML
        private Button polygonButton;
        @FXML
        private ImageView polygonButtonImage;
        @FXML
        private Button starButton;
        @FXML
        private ImageView starButtonImage;
        @FXML
        private Button gemButton;
        @FXML
        private ImageView gemButtonImage;
        @FXML
        private MenuButton addSampleButton;
        @FXML
        private Label addSampleLabel;
        @FXML
        private MenuButton newGroupButton;
        @FXML
        private Label newGroupLabel;
        @FXML
        private Label micrographLabel;
        @FXML
        public VBox allNotesVBox;
        @FXML
        private Menu debugMenu;
        @FXML
        private VBox centerVBox;
        @FXML
        public VBox detailsVBox;
        @FXML
        private Pane tagDetailsPane;
        @FXML
        private ScrollPane detailsScrollPane;
        @FXML
        private VBox groupsVbox;
        @FXML
        private VBox spotsVBox;
        @FXML
        private VBox tagsVBox;
        @FXML
        private AnchorPane tagDetailsAnchorPane;
        @FXML
        private VBox tagDetailsVBox;
        @FXML
        private Tab tagsTab;
        @FXML
        private Tab spotsTab;
        @FXML
        private CheckMenuItem sidebarOverlayToggle;
        @FXML
        private CheckMenuItem bigOverlayToggle;
        @FXML
        private CheckMenuItem spotLabelToggle;
        @FXML
        private MenuItem fileMenuSaveProject;
        @FXML
        private MenuItem fileMenuSaveProjectAs;
        @FXML
        private MenuItem fileMenuCloseProject;
        @FXML
        private MenuItem fileMenuUploadProject;
        @FXML
        private MenuItem fileMenuExportJSON;
        @FXML
        private MenuItem fileMenuExportPDF;
        @FXML
        private HBox progressBox;
        @FXML
        private Label progressLabel;
        @FXML
        private AnchorPane loadingAnchorPane;
        @FXML
        private AnchorPane gettingImageAnchorPane;
        @FXML
        private Label loadingLabel;
        @FXML
        private AnchorPane fileOpenProgressAnchorPane;
        @FXML
        private ProgressBar fileOpenProgressBar;
        @FXML
        private TabPane sampleGroupTabPane;
        @FXML
        public ScrollPane notesScrollPane;
    /*** FXML methods to respond to menu and buttons ***/

        public void setThisVersion(String thisVersion) {
            this.thisVersion = thisVersion;
        }

        @FXML
        void sendErrorReport(ActionEvent event) throws IOException {
            doUploadLogsToServer();
        }

        @FXML
        void exportProjectJSON(ActionEvent event) throws IOException {
            doExportProjectJSON();
        }

        @FXML
        void lithoTest(ActionEvent event) throws SQLException, IOException {
            doEditMicrographLithology();
        }

        @FXML
        void doClearPreferencesAndClose(ActionEvent event) throws IOException {

            // The dialog's controller must be of type clearPreferencesAndClose, or the cast throws
            // ClassCastException.
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/clearPreferencesAndClose.fxml"));
            Parent parent = loader.load();
            clearPreferencesAndClose controller = (clearPreferencesAndClose) loader.getController();
            // Refreshed before the dialog is shown. Through getCurrentSample this needs
            // currentMicrograph to be non-null.
            useCurrentSample = getCurrentSample();
            controller.setFrontPageController(this);
            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));
            // initModality must be called before the stage is first shown, or JavaFX throws
            // IllegalStateException. APPLICATION_MODAL blocks input to every other window of the
            // application while this dialog is open.
            stage.initModality(Modality.APPLICATION_MODAL);
            // showAndWait blocks this handler until the dialog closes.
            stage.showAndWait();

        }

        /**
         * Clears the stored preferences first and then closes the main window. If clearPrefs
         * throws BackingStoreException, the window stays open. The window is reached through
         * newGroupButton's scene, so that button must be in a shown scene.
         */
        public void clearPreferencesAndClose() throws BackingStoreException {
            straboPrefs.clearPrefs();
            Stage thisStage = (Stage) newGroupButton.getScene().getWindow();
            thisStage.close();
        }

    /**
     * Writes the whole project as JSON to a file the user picks. The JSON is built before the save
     * dialog opens, so it is computed even when the user cancels. Every failure in the inner
     * block, including a null currentProject, ends in the catch below: it is printed to the
     * console, nothing is written, and the user sees no message.
     */
    public void doExportProjectJSON() throws IOException {

        System.out.println("Do Export Here...");
        String json = straboMicroUtil.getProjectJSON();

        //Let the user create a file
        try {
            // The project name, passed through cleanString, becomes the suggested file name. Only
            // the *.json filter is added; no extension is appended here.
            String defaultFileName = currentProject.name;
            defaultFileName = straboMicroUtil.cleanString(defaultFileName);

            FileChooser fileChooser = new FileChooser();

            FileChooser.ExtensionFilter imageFilter = new FileChooser.ExtensionFilter("JSON Files","*.json");
            fileChooser.getExtensionFilters().add(imageFilter);

            fileChooser.setInitialFileName(defaultFileName);
            // The main window is found through notesScrollPane's scene. That pane must be attached
            // to a shown scene before this runs.
            Stage thisStage = (Stage) notesScrollPane.getScene().getWindow();
            File f = fileChooser.showSaveDialog(thisStage);

            // showSaveDialog returns null when the user cancels, and then no file is touched.
            if (f != null){
                PrintWriter pw = null;
                try {
                    // PrintWriter(File) creates the file or truncates an existing one. It writes
                    // in the platform default charset.
                    pw = new PrintWriter(f);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }
                pw.print(json);
                pw.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

        @FXML
        void reCenterImage(ActionEvent event) {
            // Recentring runs initializeBigImage again.
            initializeBigImage();
        }

    /**
     * Looks up the sample by the open micrograph's id. This dereferences currentMicrograph, so
     * every caller needs a micrograph to be open.
     */
    public SampleMetadataType getCurrentSample() throws IOException {
        return straboMicroData.getMicrographSample(currentMicrograph.id);
    }

    public MicrographMetadataType getCurrentMicrograph(){
        return this.currentMicrograph;
    }

    public SpotMetadataType getCurrentSpot(){
        return this.useCurrentSpot;
    }

    public String getMicrographOrSpotDetails(){ return this.micrographOrSpotDetails; }

    /**
     * Works only after openDetailedNotes has stored a controller. No code shown here sets the
     * field back to null, so after the notes window closes it still holds that window's
     * controller.
     */
    public void refreshDetailedNotes() throws IOException {
        if (detailedNotesController != null){
            detailedNotesController.setupInterface();
        }else{
            System.out.println("detailedNotesController is null!!!");
        }

    }

        @FXML
        void openDevTester(ActionEvent event) throws IOException {
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/devTester.fxml"));
            Parent parent = loader.load();
            tester controller = (tester) loader.getController();
            // Like the other dialogs, this needs an open micrograph, because getCurrentSample
            // dereferences currentMicrograph.
            useCurrentSample = getCurrentSample();
            controller.setCurrentMicrograph(currentMicrograph);
            controller.setCurrentProject(currentProject);

            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.showAndWait();
        }

        @FXML
        void openDetailedNotes(ActionEvent event) throws IOException {

            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/detailedNotes.fxml"));
            Parent parent = loader.load();
            // Stored in the field before setupInterface and showAndWait, so refreshDetailedNotes
            // can reach this controller while the dialog is open.
            detailedNotesController = (detailedNotes) loader.getController();
            useCurrentSample = getCurrentSample();
            // The dialog receives this controller before setupInterface runs.
            detailedNotesController.setFrontPageController(this);
            detailedNotesController.setupInterface();

            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.showAndWait();
        }

        @FXML
        void showMetadata(ActionEvent event) throws IOException {

            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/openProjectInstrumentAndImageInfo.fxml"));
            Parent parent = loader.load();
            openProjectInstrumentAndImageInfo controller = (openProjectInstrumentAndImageInfo) loader.getController();
            controller.setFrontPageController(this);
            controller.setCurrentProject(currentProject);
            // Runs after the controller and project setters.
            controller.setupInterface();
            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.showAndWait();
        }

        @FXML
        void showPeriodicTable(ActionEvent event) throws IOException {
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/openProjectElementPicker.fxml"));
            Parent parent = loader.load();
            openProjectElementPicker controller = (openProjectElementPicker) loader.getController();
            controller.setupInterface();
            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.showAndWait();
        }

        @FXML
        void openPreferencesWindow(ActionEvent event) throws IOException{
            // The preferences dialog gets this controller before setupPage runs.
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/straboSetPrefs.fxml"));
            Parent parent = loader.load();
            straboSetPrefs controller = (straboSetPrefs) loader.getController();
            controller.setFrontPageController(this);
            controller.setupPage();
            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));

            // The app icon is loaded again each time the window opens.
            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle("StraboMicro Preferences");
            stage.showAndWait();
        }

        /**
         * Opens the same PDF export window as doExportProjectPDF.
         */
        @FXML
        void pdfTest(ActionEvent event) throws IOException {
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/exportPDF.fxml"));
            Parent parent = loader.load();
            exportPDF controller = (exportPDF) loader.getController();
            controller.setFrontPageController(this);
            controller.setCurrentProject(currentProject);
            controller.setupInterface();

            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));

            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            // initStyle overrides the DECORATED style passed to the constructor, and it must also
            // be called before the stage is shown. No modality is set, so the default NONE
            // applies: other windows keep taking input, while showAndWait still blocks this
            // handler.
            stage.initStyle(StageStyle.UNDECORATED);
            stage.showAndWait();
        }

        @FXML
        void exportProjectPDF(ActionEvent event) throws IOException {
            doExportProjectPDF();
        }

    /**
     * Opens the PDF export window for currentProject. The window has no decorations, so it has no
     * system close button or title bar. It is not modal, but this call blocks until the window
     * closes.
     */
    public void doExportProjectPDF() throws IOException {
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/org/pritara/exportPDF.fxml"));
        Parent parent = loader.load();
        exportPDF controller = (exportPDF) loader.getController();
        controller.setFrontPageController(this);
        controller.setCurrentProject(currentProject);
        // setupInterface runs after both setters.
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initStyle(StageStyle.UNDECORATED);
        stage.showAndWait();
    }

}
