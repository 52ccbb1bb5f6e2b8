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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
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
import javafx.application.Platform;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.util.Duration;
import org.apache.commons.lang3.ArrayUtils;
import org.pritara.straboREST.straboREST;
import org.pritara.util.straboParams;
import com.google.gson.JsonObject;
import java.sql.DriverManager;
import java.sql.ResultSet;
import javafx.geometry.Point2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.KeyCode;
import org.pritara.aboutStrabo.aboutPritaRa;
import org.pritara.softwareUpdate.softwareUpdate;
import javafx.geometry.Insets;
import javafx.scene.canvas.Canvas;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.animation.Transition;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyEvent;
import javafx.scene.shape.Circle;
import javafx.stage.Screen;
import org.pritara.datatypes.GroupMetadataType;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import org.pritara.datatypes.TagType;
import org.pritara.tags.addSpotsMicrographsToTag;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.text.TextAlignment;
import org.pritara.tags.editTag;
import org.pritara.tags.newTag;
import java.util.Optional;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;
import org.pritara.groupPath.groupCreateNewGroup;
import org.pritara.groupPath.groupSelectGroup;
import org.pritara.groupPath.groupSelectMicrograph;
import org.pritara.straboUI.showMicrographDetails;
import org.pritara.straboUI.showSpotDetails;
import org.pritara.fileSave.fileSaver;
import org.pritara.openProjectPath.openProjectCreateNewProject;
import org.pritara.openProjectPath.openProjectCreateNewSample;
import org.pritara.openProjectPath.openProjectSelectSample;
import org.pritara.spots.newSpot;
import org.pritara.openProjectPath.openProjectLoadReferenceMicrograph;
import java.awt.Desktop;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Base64;
import org.pritara.openProjectPath.openProjectSelectProject;
import org.pritara.serverComms.openRemoteProject;
import org.pritara.serverComms.openSharedProject;
import javafx.application.HostServices;
import javafx.scene.control.Separator;
import org.pritara.datatypes.AssociatedFileType;
import org.pritara.datatypes.InstrumentType;
import org.pritara.openProjectPath.openProjectMicrographLocationMethod;
import org.pritara.openProjectPath.openProjectReferenceMicrographOrientation;
import org.pritara.uiClasses.ButtonImages;
import org.pritara.clasticDeformationBandInfo.editClasticDeformationBandInfo;
import org.pritara.extinctionMicrostructureInfo.editExtinctionMicrostructureInfo;
import org.pritara.fabricInfo.editFabricInfo;
import org.pritara.faultsShearZonesInfo.editFaultsShearZonesInfo;
import org.pritara.foldInfo.editFoldInfo;
import org.pritara.fractureInfo.editFractureInfo;
import org.pritara.grainBoundaryInfo.editGrainBoundaryInfo;
import org.pritara.grainInfo.editGrainInfo;
import org.pritara.intraGrainInfo.editIntraGrainInfo;
import org.pritara.mineralogy.editMineralogy;
import org.pritara.notes.editNotes;
import org.pritara.pseudotachylyteInfo.editPseudotachylyteInfo;
import org.pritara.serverComms.serverUploadLogs;
import org.pritara.serverComms.serverUploadProject;
import org.pritara.tags.tagsList;
import org.pritara.veinInfo.editVeinInfo;
import org.pritara.associatedFilesInfo.editAssociatedFilesInfo;
import org.pritara.linksInfo.editLinksInfo;
import org.pritara.datatypes.EditLineType;
import org.pritara.datatypes.EditPointType;
import org.pritara.datatypes.SubImageHandleType;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javafx.scene.input.MouseButton;
import javafx.scene.shape.StrokeType;
import javax.imageio.ImageIO;
import org.pritara.spots.confirmSubMicrograph;
import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfJoins;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;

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
            // Refreshed before the dialog is shown, when a micrograph is open (getCurrentSample
            // dereferences currentMicrograph).
            if (currentMicrograph != null) { useCurrentSample = getCurrentSample(); }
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


/**
 * Controller for the front page. It builds the layered micrograph view inside a pan-and-zoom pane,
 * sets up menus and tooltips, and routes the two data-type pickers to their editors.
 */

















public void initialize() throws IOException, BackingStoreException, SQLException {
        straboREST.initNet();

        fileMenuUploadProject.setVisible(true);
        fileMenuUploadProject.setDisable(false);

        String os = System.getProperty("os.name");
        // A missing os.name counts as non-Mac and gets the Exit item. On a Mac, users listed in
        // debugEmails keep the in-window menu bar; everyone else uses the system menu bar.
        if (os!= null && os.startsWith("Mac")) {
            String username = straboPrefs.getString("username");
            if(!ArrayUtils.contains(straboParams.debugEmails,username)){
                frontPageMenu.useSystemMenuBarProperty().set(true);
            } else {
                fileMenuUploadProject.setVisible(true);
                fileMenuUploadProject.setDisable(false);
            }
        } else {
            MenuItem exitItem = new MenuItem("Exit");
            exitItem.setOnAction(e -> closeProgram());
            fileMenu.getItems().add(exitItem);
        }
        bigImageView = new ImageView();

        // Layers stack in the order they are added, and each toFront keeps the newest on top. From
        // bottom to top: image, features, polygons, lines, points, highlight, labels, helper
        // drawing, drawing. Points sit above lines and polygons so small point shapes still get
        // clicks where they overlap larger ones.
        StackPane bigStackpane = new StackPane();
        bigStackpane.getChildren().add(bigImageView);

        bigStackpane.getChildren().add(featuresPane);
        featuresPane.toFront();
        // With pick-on-bounds off, only drawn shapes catch the mouse, so clicks on empty parts of
        // a layer fall through to the layers and image below.
        featuresPane.setPickOnBounds(false);

        bigStackpane.getChildren().add(polygonSpotsPane);
        polygonSpotsPane.toFront();
        polygonSpotsPane.setPickOnBounds(false);
        bigStackpane.getChildren().add(lineSpotsPane);
        lineSpotsPane.toFront();
        lineSpotsPane.setPickOnBounds(false);
        bigStackpane.getChildren().add(pointSpotsPane);
        pointSpotsPane.toFront();
        pointSpotsPane.setPickOnBounds(false);

        bigStackpane.getChildren().add(highlightPane);
        highlightPane.toFront();
        // Highlights never take the mouse, so they cannot block clicks on the spot they outline.
        highlightPane.setMouseTransparent(true);

        bigStackpane.getChildren().add(spotLabelsPane);
        spotLabelsPane.toFront();
        spotLabelsPane.setPickOnBounds(false);
        spotLabelsPane.setMouseTransparent(true);

        bigStackpane.getChildren().add(helperDrawingPane);
        helperDrawingPane.toFront();
        helperDrawingPane.setPickOnBounds(false);

        bigStackpane.getChildren().add(drawingPane);
        drawingPane.toFront();
        drawingPane.setPickOnBounds(false);

        // Scroll bars and the scroll pane's own panning are off; scroll events reach the gesture
        // filter registered below, which sees them in the capture phase.
        scrollPane.setPannable(false);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        group.getChildren().add(bigStackpane);

        panAndZoomPane = new PanAndZoomPane();

        // These mirror the pan-and-zoom pane and are read-only while bound; calling set on a bound
        // property throws.
        zoomProperty.bind(panAndZoomPane.myScale);
        deltaY.bind(panAndZoomPane.deltaY);

        panAndZoomPane.getChildren().add(group);

        // Ruler sizes follow the scroll pane and are bound before initializeRulers runs below.
        topRulerWidth.bind(scrollPane.widthProperty());
        sideRulerHeight.bind(scrollPane.heightProperty());

        final SceneGestures sceneGestures = new SceneGestures(panAndZoomPane);

        scrollPane.setContent(panAndZoomPane);

        // Mouse gestures go on the image itself, scrolling on the surrounding scroll pane.
        panAndZoomPane.toBack();
        bigImageView.addEventFilter(MouseEvent.MOUSE_CLICKED, sceneGestures.getOnMouseClickedEventHandler());
        bigImageView.addEventFilter(MouseEvent.MOUSE_PRESSED, sceneGestures.getOnMousePressedEventHandler());
        bigImageView.addEventFilter(MouseEvent.MOUSE_DRAGGED, sceneGestures.getOnMouseDraggedEventHandler());
        bigImageView.addEventFilter(MouseEvent.MOUSE_MOVED, sceneGestures.getOnMovedEventHandler());
        scrollPane.addEventFilter(ScrollEvent.ANY, sceneGestures.getOnScrollEventHandler());

        bigImageAnchorPane.getChildren().add(scrollPane);

        // A 1 px inset on every side of the anchor pane.
        AnchorPane.setTopAnchor(scrollPane, 1.0);
        AnchorPane.setRightAnchor(scrollPane, 1.0);
        AnchorPane.setBottomAnchor(scrollPane, 1.0);
        AnchorPane.setLeftAnchor(scrollPane, 1.0);

        VBox.setVgrow(bigImageAnchorPane, Priority.ALWAYS);

        // The image row keeps at least the center box height minus 200. For example, a 900 px box
        // gives a 700 px minimum; below 200 px the value goes negative.
        imageRowConstraint.minHeightProperty().bind(centerVBox.heightProperty().subtract(200));

        spotContextMenu = new ContextMenu();

        // The tool buttons start disabled before any data is loaded.
        disableAllButtons();

        // Only the exact value "off" changes anything; any other stored value keeps the state set
        // in the FXML. The sidebar setting only unticks its menu item here and hides no pane.
        if(straboPrefs.getString("sidebarOverlays").equals("off")){
            sidebarOverlayToggle.setSelected(false);
        }
        if(straboPrefs.getString("bigOverlay").equals("off")){
            bigOverlayToggle.setSelected(false);
            featuresPane.setVisible(false);
        }
        if(straboPrefs.getString("spotLabels").equals("off")){
            spotLabelToggle.setSelected(false);
            spotLabelsPane.setVisible(false);
        }

        detailsScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // These lists start empty on every initialize and exist before the load calls that follow.
        groupVBoxes = new ArrayList<>();
        groupSmallFeaturePanes = new ArrayList<>();
        groupHighlightPanes = new ArrayList<>();
        groupShowHideImageViews = new ArrayList<>();
        loadCurrentData();

        loadCurrentGroups();

        loadCurrentSpots();

        loadCurrentTags();


        // A micrograph is shown only when both a project and a first micrograph were loaded, and
        // no file named on the command line is about to replace them (App.openFileToLoad);
        // otherwise the image area stays empty.
        if(currentProject != null && firstMicrograph != null && !new File(App.fileToLoad).isFile()) {

            switchToMicrograph(currentProject, firstMicrograph, null);
        }



        // Save is enabled only while this preference is exactly true (unsaved changes left from
        // the last run); disableAllButtons above has disabled it.
        fileMenuSaveProject.setDisable(!straboPrefs.getBoolean("needToSave").equals(true));

        // An empty preference falls back to a fixed colour. The string must be in a form Color.web
        // accepts, such as 0x followed by six hex digits, or Color.web throws
        // IllegalArgumentException.
        String lineColor = straboPrefs.getString("lineColor");
        if(lineColor.equals("")){
            lineColor = "0x990000";
        }

        String polygonColor = straboPrefs.getString("polygonColor");
        if(polygonColor.equals("")){
            polygonColor = "0xffff00";
        }

        // The preview shapes are hidden and mouse-transparent so they never intercept clicks on
        // the image while drawing. They are not added to any pane here.
        activeLine.setStrokeWidth(20);
        activeLine.setStroke(Color.web(lineColor, 1.0));
        activeLine.setFill(Color.web(lineColor, 1.0));
        activeLine.setStartX(20);
        activeLine.setStartY(20);
        activeLine.setEndX(400);
        activeLine.setEndY(400);
        activeLine.setMouseTransparent(true);
        activeLine.setVisible(false);

        activePolygonLine.setStrokeWidth(20);
        activePolygonLine.setStroke(Color.web(polygonColor, 1.0));
        activePolygonLine.setFill(Color.web(polygonColor, 1.0));
        activePolygonLine.setStartX(20);
        activePolygonLine.setStartY(20);
        activePolygonLine.setEndX(400);
        activePolygonLine.setEndY(400);
        activePolygonLine.setMouseTransparent(true);
        // At 0.65 opacity the image stays visible through the polygon preview. The preview line
        // and the filled polygon share colour and opacity.
        activePolygonLine.setOpacity(.65);
        activePolygonLine.setVisible(false);

        activePolygon.setFill(Color.web(polygonColor, 1.0));
        activePolygon.setMouseTransparent(true);
        activePolygon.setOpacity(.65);
        activePolygon.setVisible(false);

        initializeModalMicrographAutoComplete();
        initializeModalSpotAutoComplete();
        initializeRulers();

        // Deferred to a later pass of the FX thread so the update check runs after initialize has
        // finished building the screen. An IOException is only printed.
        Platform.runLater(() -> {
            try {
                checkForUpdates();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // A ChoiceBox only displays items and never parses typed text, so only toString is used
        // and fromString can return null.
        stringConverter = new StringConverter<SimplePickerType>()
        {
            @Override
            public String toString(SimplePickerType object)
            {
                return object.name;
            }

            @Override
            public SimplePickerType fromString(String string)
            {
                return null;
            }
        };

        micrographModalChoiceBox.setConverter(stringConverter);

        // Ids here must match the branches in handleMicrographModalChoiceBox. The empty-id
        // placeholder matches none of them, so choosing it only reloads the micrograph.
        micrographModalChoiceBox.getItems().add(new SimplePickerType("", "Select Data Type..."));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("sample", "Sample Info"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("micrograph", "Micrograph Info"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("mineralogy", "Mineralogy/Lithology"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("grain", "Grain Size/Shape/SPO"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("fabric", "Fabrics"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("clastic", "Clastic Deformation Bands"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("grainBoundary", "Grain Boundaries / Contacts"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("intraGrain", "Intragranular Structures"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("vein", "Veins"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("pseudotachylyte", "Pseudotachylyte"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("fold", "Folds"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("faultsShearZones", "Faults and Shear Zones"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("extinctionMicrostructures", "Extinction Microstructures"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("fracture", "Fractures"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("notes", "Notes"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("files", "Associated Files"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("links", "Links"));
        // The placeholder is selected before the action handler is attached, so this first
        // selection does not open any editor.
        micrographModalChoiceBox.getSelectionModel().selectFirst();

        // Checked exceptions from the handler are only printed; the user sees no message.
        micrographModalChoiceBox.setOnAction(e -> {
            try {
                handleMicrographModalChoiceBox();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        });


        spotModalChoiceBox.setConverter(stringConverter);

        // The spot list uses "spot" where the micrograph list uses "micrograph". Each id must
        // match a branch in handleSpotModalChoiceBox.
        spotModalChoiceBox.getItems().add(new SimplePickerType("", "Select Data Type..."));
        spotModalChoiceBox.getItems().add(new SimplePickerType("sample", "Sample Info"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("spot", "Spot Data"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("mineralogy", "Mineralogy/Lithology"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("grain", "Grain Size/Shape/SPO"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("fabric", "Fabrics"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("clastic", "Clastic Deformation Bands"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("grainBoundary", "Grain Boundaries / Contacts"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("intraGrain", "Intragranular Structures"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("vein", "Veins"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("pseudotachylyte", "Pseudotachylyte"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("fold", "Folds"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("faultsShearZones", "Faults and Shear Zones"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("extinctionMicrostructures", "Extinction Microstructures"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("fracture", "Fractures"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("notes", "Notes"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("files", "Associated Files"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("links", "Links"));
        // Selected before setOnAction for the same reason as the micrograph box.
        spotModalChoiceBox.getSelectionModel().selectFirst();

        spotModalChoiceBox.setOnAction(e -> {
            try {
                handleSpotModalChoiceBox();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        });
        addTooltips();

        tagsBackHyperlink.setOnAction(e -> {
            hideTagDetails();
        });
    }

    public void addTooltips(){
        addTooltip(panButton, "Pan and Select");
        addTooltip(zoomOutButton, "Zoom Out");
        addTooltip(zoomInButton, "Zoom In");
        addTooltip(measureButton, "Measure Distance\non Micrograph");
        addTooltip(reCenterButton, "Re-Center Micrograph");
        addTooltip(rightPaneButton, "Open/Close Sidebar");

        addTooltip(pointButton, "Draw Point Spot");
        addTooltip(lineButton, "Draw Line Spot");
        addTooltip(polygonButton, "Draw Polygon Spot");
    }

    /**
     * Replaces any tooltip already set on the button; it appears after 400 ms.
     */
    public void addTooltip(Button inButton, String tipString) {
        Tooltip tt = new Tooltip();
        tt.setShowDelay(new Duration(400));
        tt.setText(tipString);
        tt.setStyle("-fx-font: normal bold 14 Langdon; -fx-base: #AE3522; -fx-text-fill: #FFFFFF;");
        inButton.setTooltip(tt);
    }

    /**
     * Reloads the current micrograph first so the chosen editor works on fresh data, then
     * dispatches on the selected id. The mineralogy and notes editors take no argument; the sample
     * editor gets the sample id and the context string "micrograph".
     */
    public void handleMicrographModalChoiceBox() throws IOException, SQLException {
        reloadCurrentMicrograph();

        String modal = micrographModalChoiceBox.getSelectionModel().getSelectedItem().id;


        // The id must be read before this reset. Resetting to the placeholder changes the value,
        // which fires onAction again. That nested call reads the empty id, matches no branch and
        // stops. The reset also lets the same entry be picked twice in a row, since an unchanged
        // value would not fire.
        micrographModalChoiceBox.getSelectionModel().selectFirst();
        System.out.println("modal selected: " + modal);

        if(modal.equals("mineralogy")){
            doEditMicrographMineralogy();
        } else if(modal.equals("grain")){
            doEditMicrographGrainInfo(currentMicrograph);
        } else if(modal.equals("fabric")){
            doEditMicrographFabricInfo(currentMicrograph);
        } else if(modal.equals("files")){
            doEditMicrographAssociatedFiles(currentMicrograph);
        } else if(modal.equals("links")){
            doEditMicrographLinks(currentMicrograph);
        } else if(modal.equals("notes")){
            doEditMicrographNotes();
        } else if(modal.equals("sample")){
            editSampleMetadata(useCurrentSample.id, "micrograph");
        } else if(modal.equals("micrograph")){
            editMicrographMetadata(currentMicrograph.id);
        } else if(modal.equals("clastic")){
            doEditMicrographClasticInfo(currentMicrograph);
        } else if(modal.equals("grainBoundary")){
            doEditMicrographGrainBoundaryInfo(currentMicrograph);
        } else if(modal.equals("intraGrain")){
            doEditMicrographIntraGrainInfo(currentMicrograph);
        } else if(modal.equals("vein")){
            doEditMicrographVeinInfo(currentMicrograph);
        } else if(modal.equals("pseudotachylyte")){
            doEditMicrographPseudotachylyteInfo(currentMicrograph);
        } else if(modal.equals("fold")){
            doEditMicrographFoldInfo(currentMicrograph);
        } else if(modal.equals("faultsShearZones")){
            doEditMicrographFaultsShearZones(currentMicrograph);
        } else if(modal.equals("extinctionMicrostructures")){
            doEditMicrographExtinctionMicrostructureInfo(currentMicrograph);
        }else if(modal.equals("fracture")){
            doEditMicrographFractureInfo(currentMicrograph);
        }
    }

    /**
     * Spot version of the dispatcher: it reloads the current spot first, and the sample editor
     * gets the context string "spot".
     */
    public void handleSpotModalChoiceBox() throws IOException, SQLException {
        reloadCurrentSpot();

        String modal = spotModalChoiceBox.getSelectionModel().getSelectedItem().id;


        // Same reset as in the micrograph handler: the re-entrant call sees the empty placeholder
        // id and does nothing, and the entry can be chosen again later.
        spotModalChoiceBox.getSelectionModel().selectFirst();
        System.out.println("modal selected: " + modal);

        if(modal.equals("mineralogy")){
            doEditSpotMineralogy(useCurrentSpot);
        } else if(modal.equals("grain")){
            doEditSpotGrainInfo(useCurrentSpot);
        } else if(modal.equals("fabric")){
            doEditSpotFabricInfo(useCurrentSpot);
        } else if(modal.equals("files")){
            doEditSpotAssociatedFiles(useCurrentSpot);
        } else if(modal.equals("links")){
            doEditSpotLinks(useCurrentSpot);
        } else if(modal.equals("notes")){
            doEditSpotNotes(useCurrentSpot);
        } else if(modal.equals("sample")){
            editSampleMetadata(useCurrentSample.id, "spot");
        } else if(modal.equals("spot")){
            editSpotMetadata(useCurrentSpot.id);
        } else if(modal.equals("clastic")){
            doEditSpotClasticInfo(useCurrentSpot);
        } else if(modal.equals("grainBoundary")){
            doEditSpotGrainBoundaryInfo(useCurrentSpot);
        } else if(modal.equals("intraGrain")){
            doEditSpotIntraGrainInfo(useCurrentSpot);
        } else if(modal.equals("vein")){
            doEditSpotVeinInfo(useCurrentSpot);
        } else if(modal.equals("pseudotachylyte")){
            doEditSpotPseudotachylyteInfo(useCurrentSpot);
        } else if(modal.equals("fold")){
            doEditSpotFoldInfo(useCurrentSpot);
        } else if(modal.equals("faultsShearZones")){
            doEditSpotFaultsShearZones(useCurrentSpot);
        } else if(modal.equals("extinctionMicrostructures")){
            doEditSpotExtinctionMicrostructureInfo(useCurrentSpot);
        }else if(modal.equals("fracture")){
            doEditSpotFractureInfo(useCurrentSpot);
        }
    }



    
    
    /**
     * The top ruler width drives both the unit level in updateCoords and where the unit badge is
     * drawn.
     */
    
    
    /**
     * Reference coordinates are shown only when this holds more than one entry.
     */
    /**
     * Used to turn reference positions into centimetres; needed whenever reference coordinates are
     * shown.
     */
    
    // modal autocompletion
    // routes the autocomplete modal to the micrograph or spot metadata
    



    
    
    public void initializeModalMicrographAutoComplete() throws SQLException {

        // One connection and statement serve both autocomplete fields and handleAutoModal. The
        // spot field opens none of its own, so this method must run before the spot field's
        // listener or handleAutoModal is used.
        modalConn = DriverManager.getConnection("jdbc:sqlite::resource:DB/UI.db");
        modalStmt = modalConn.createStatement();

        modalMicrographAutoField = new modalMicrographAutoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        modalMicrographAutoField.setPromptText("e.g. mineral name, grain size, etc...");
         
        modalMicrographAutoField.setOnKeyPressed(e -> {
            // Every key except BACK_SPACE and DOWN reopens the popup; those two leave it as it is.
            if(!(e.getCode().equals(KeyCode.BACK_SPACE)||e.getCode().equals(KeyCode.DOWN))) {
                modalMicrographAutoField.showPopup();
            }
            
        });
        modalMicrographAutoField.setOnKeyReleased(e -> {
            if(!e.getCode().equals(KeyCode.BACK_SPACE)) {
                System.out.println("setting true");
            }
            System.out.println(e.getCode());
        });

        // a numeric text that matches a modal keyword key opens that modal
        modalMicrographAutoField.textProperty().addListener(e -> {
            try {
                // Clearing the field after a modal opens fires this listener again with empty
                // text, and this check stops that second pass.
                if(!modalMicrographAutoField.getText().equals("")) {
                    String lookText = modalMicrographAutoField.getText();
                    // Only integer text is looked up; words are left to the autocomplete popup.
                    if(isInteger(lookText)) {
                        if(lookText.equals("")) {
                            lookText = "null";
                        }

                        // Only an integer that exists as a key in modalKeywords opens a modal.
                        // Other numbers stay in the field as typed.
                        ResultSet rs = modalStmt.executeQuery("Select count(*) as count from modalKeywords where pkey = "+lookText);
                        Integer resultCount = 0;
                        if(rs.next()) {
                            resultCount = rs.getInt("count");
                        }
                        else {
                            resultCount = 0;
                        }

                        if(resultCount>0) {
                            handleAutoModal(modalMicrographAutoField.getText());
                            // The field is cleared after the modal closes, so the key number does
                            // not stay in the search text.
                            modalMicrographAutoField.clear();
                        }
                    }
                }
            } catch (SQLException | IOException ex) {
                ex.printStackTrace();
            }
           
        });
        
        modalMicrographAutoField.populateJunk();
    }
    
    public void initializeModalSpotAutoComplete() throws SQLException {
        
       
        modalSpotAutoField = new modalSpotAutoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        modalSpotAutoField.setPromptText("e.g. mineral name, grain size, etc...");
         
        modalSpotAutoField.setOnKeyPressed(e -> {
            if(!(e.getCode().equals(KeyCode.BACK_SPACE)||e.getCode().equals(KeyCode.DOWN))) {
                modalSpotAutoField.showPopup();
            }
            
        });
        modalSpotAutoField.setOnKeyReleased(e -> {
            if(!e.getCode().equals(KeyCode.BACK_SPACE)) {
                System.out.println("setting true");
            }
            System.out.println(e.getCode());
        });

        // a numeric text that matches a modal keyword key opens that modal
        modalSpotAutoField.textProperty().addListener(e -> {
            try {
                if(!modalSpotAutoField.getText().equals("")) {
                    String lookText = modalSpotAutoField.getText();
                    if(isInteger(lookText)) {
                        if(lookText.equals("")) {
                            lookText = "null";
                        }

                        ResultSet rs = modalStmt.executeQuery("Select count(*) as count from modalKeywords where pkey = "+lookText);
                        Integer resultCount = 0;
                        if(rs.next()) {
                            resultCount = rs.getInt("count");
                        }
                        else {
                            resultCount = 0;
                        }

                        if(resultCount>0) {
                            handleAutoModal(modalSpotAutoField.getText());
                            modalSpotAutoField.clear();
                        }
                    }
                }
            } catch (SQLException | IOException ex) {
                ex.printStackTrace();
            }
           
        });
        
        modalSpotAutoField.populateJunk();
    }
    
    /**
     * A key with no matching row leaves modal empty, and nothing opens. micrographOrSpotDetails
     * must be non-null. Any value other than "micrograph" or "spot", or an unlisted modal name,
     * opens nothing.
     */
    public void handleAutoModal(String inPkey) throws SQLException, IOException {
        System.out.println("Open modal for pkey "+inPkey);
        ResultSet rs = modalStmt.executeQuery("Select * from modalKeywords where pkey = "+inPkey);
        String modal = "";
        if(rs.next()) {
            modal = rs.getString("modal");
        }

        System.out.println("modal found: "+modal);

        if(micrographOrSpotDetails.equals("micrograph")) {
            // make sure current micrograph is loaded
            reloadCurrentMicrograph();

            if(modal.equals("mineralogy")) {
                doEditMicrographMineralogy();
            }
            else if(modal.equals("grain")) {
                doEditMicrographGrainInfo(currentMicrograph);
            }
            else if(modal.equals("fabric")) {
                doEditMicrographFabricInfo(currentMicrograph);
            }
            else if(modal.equals("files")) {
                doEditMicrographAssociatedFiles(currentMicrograph);
            }
            else if(modal.equals("links")) {
                doEditMicrographLinks(currentMicrograph);
            }
            else if(modal.equals("notes")) {
                doEditMicrographNotes();
            }
            else if(modal.equals("sample")) {
                // useCurrentSample must be set, since its id is read here; the second argument
                // tells the editor which view called it.
                editSampleMetadata(useCurrentSample.id,"micrograph");
            }
            else if(modal.equals("micrograph")) {
                // currentMicrograph must be set after the reload above, since its id is read here.
                editMicrographMetadata(currentMicrograph.id);
            }
            else if(modal.equals("clastic")) {
                doEditMicrographClasticInfo(currentMicrograph);
            }
            else if(modal.equals("grainBoundary")) {
                doEditMicrographGrainBoundaryInfo(currentMicrograph);
            }
            else if(modal.equals("intraGrain")) {
                doEditMicrographIntraGrainInfo(currentMicrograph);
            }
            else if(modal.equals("vein")) {
                doEditMicrographVeinInfo(currentMicrograph);
            }
            else if(modal.equals("pseudotachylyte")) {
                doEditMicrographPseudotachylyteInfo(currentMicrograph);
            }
            else if(modal.equals("fold")) {
                doEditMicrographFoldInfo(currentMicrograph);
            }
            else if(modal.equals("faultsShearZones")) {
                doEditMicrographFaultsShearZones(currentMicrograph);
            }
            else if(modal.equals("extinctionMicrostructures")) {
                doEditMicrographExtinctionMicrostructureInfo(currentMicrograph);
            }
            else if(modal.equals("fracture")) {
                doEditMicrographFractureInfo(currentMicrograph);
            }
        }
        // editing spot metadata
        else if(micrographOrSpotDetails.equals("spot")) {
            // make sure current spot is loaded
            reloadCurrentSpot();
            if(modal.equals("mineralogy")) {
                doEditSpotMineralogy(useCurrentSpot);
            }
            else if(modal.equals("grain")) {
                doEditSpotGrainInfo(useCurrentSpot);
            }
            else if(modal.equals("fabric")) {
                doEditSpotFabricInfo(useCurrentSpot);
            }
            else if(modal.equals("files")) {
                doEditSpotAssociatedFiles(useCurrentSpot);
            }
            else if(modal.equals("links")) {
                doEditSpotLinks(useCurrentSpot);
            }
            else if(modal.equals("notes")) {
                doEditSpotNotes(useCurrentSpot);
            }
            else if(modal.equals("sample")) {
                editSampleMetadata(useCurrentSample.id,"spot");
            }
            else if(modal.equals("spot")) {
                editSpotMetadata(useCurrentSpot.id);
            }
            else if(modal.equals("clastic")) {
                doEditSpotClasticInfo(useCurrentSpot);
            }
            else if(modal.equals("grainBoundary")) {
                doEditSpotGrainBoundaryInfo(useCurrentSpot);
            }
            else if(modal.equals("intraGrain")) {
                doEditSpotIntraGrainInfo(useCurrentSpot);
            }
            else if(modal.equals("vein")) {
                doEditSpotVeinInfo(useCurrentSpot);
            }
            else if(modal.equals("pseudotachylyte")) {
                doEditSpotPseudotachylyteInfo(useCurrentSpot);
            }
            else if(modal.equals("fold")) {
                doEditSpotFoldInfo(useCurrentSpot);
            }
            else if(modal.equals("faultsShearZones")) {
                doEditSpotFaultsShearZones(useCurrentSpot);
            }
            else if(modal.equals("extinctionMicrostructures")) {
                doEditSpotExtinctionMicrostructureInfo(useCurrentSpot);
            }
            else if(modal.equals("fracture")) {
                doEditSpotFractureInfo(useCurrentSpot);
            }
        }
    }
    
    /**
     * Text outside the int range, such as a very long digit string, returns false and is never
     * looked up.
     */
    public boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }
        
    @FXML
    void openSoftwareUpdateWindow(ActionEvent event) throws IOException {
        showUpdatesWindow();
    }
        
    public void checkForUpdates() throws IOException {
        // if checking for updates preference is on and we have an internet connection, check on startup
        if(straboPrefs.getString("checkForUpdatesOnStartup").equals("on") && straboREST.isOnline()) {
            JsonObject versionObject = straboREST.getVersionFromServer();
            String serverVersion = versionObject.get("version").getAsString();
            
            // need to convert all versions to one number such that 1.2.3 becomes 10203
            // for easy comparison with the local value
            String[] localParts = thisVersion.split("\\.");
            String[] serverParts = serverVersion.split("\\.");
            
            // Any version not made of exactly three dotted parts skips the comparison, and no
            // update window opens.
            if(localParts.length==3 && serverParts.length==3) {
                
                // Each part gets two decimal digits, so the ordering holds only while the minor
                // and patch parts stay below 100; 1.2.100 packs to 10300, the same as 1.3.0. A
                // part that is not a number throws NumberFormatException out of this method.
                Integer integerLocalVal = (Integer.parseInt(localParts[2]) * 1) + (Integer.parseInt(localParts[1]) * 100) + (Integer.parseInt(localParts[0]) * 10000);
                Integer integerServerVal = (Integer.parseInt(serverParts[2]) * 1) + (Integer.parseInt(serverParts[1]) * 100) + (Integer.parseInt(serverParts[0]) * 10000);
                
                System.out.println("integer local val: "+integerLocalVal);
                System.out.println("integer server val: "+integerServerVal);

                // Only a strictly newer server version opens the window; an equal or older one
                // does nothing.
                if(integerServerVal>integerLocalVal) {
                    showUpdatesWindow();
                }
            }
        }
    }
    
    public void showUpdatesWindow() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/softwareUpdate.fxml"));
        Parent parent = loader.load();
        softwareUpdate controller = loader.getController();
        // The version is handed over before setupInterface, so the interface is built with it.
        controller.setInVersion(thisVersion);
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        stage.initModality(Modality.APPLICATION_MODAL);
        // showAndWait blocks the caller until the update window is closed.
        stage.showAndWait();
    }
    
    @FXML
    void showAboutStrabo(ActionEvent event) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/aboutPritaRa.fxml"));
        Parent parent = loader.load();
        aboutPritaRa controller = loader.getController();
        controller.setInVersion(thisVersion);
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        stage.initModality(Modality.APPLICATION_MODAL);
        // Unlike the update window, this one does not block, so addListeners runs while the window
        // is already open.
        stage.show();
        
        controller.addListeners();     
    }
    
    // draws the rulers on the FX thread after a short delay on another thread
    public void initializeRulers() {
        
        // Drawing must happen on the FX thread, so the sleep runs on a worker thread and the
        // drawing is posted back with runLater. An interrupt just ends the wait early.
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {

            }
            
            Platform.runLater(new Runnable() {
                  @Override
                  public void run() {
                      drawRulers();
                  }
            });

        });
        t.start();
    }
    
    public void drawTopRulerNum(double x, String text, GraphicsContext gc) {
        // save and restore keep the translate from leaking into later drawing on the same context.
        gc.save(); // saves the current state on stack, including the current transform
        // With the shift of -3 and the text drawn at 5, the label starts 2 px right of the tick.
        // E.g. x = 100 puts the text at 102, with its baseline at y = 10.
        gc.translate(x-3,10);
        gc.setFont(Font.font("System",12));
        gc.setFill(Color.DARKGRAY);
        gc.fillText(text, 5, 0);
        gc.restore();
    }
    
    public void drawSideRulerNum(double y, String text, GraphicsContext gc) {
        gc.save(); // saves the current state on stack, including the current transform
        gc.translate(0,y);
        gc.setFont(Font.font("System",12));
        gc.setFill(Color.DARKGRAY);
        // The rotation makes side labels run down the vertical ruler, starting 5 px below y.
        gc.rotate(90);
        gc.fillText(text, 5, 0);
        gc.restore();
    }
 
    
    public void drawTopRulerBigTick(double x, GraphicsContext gc) {
        gc.save();
        gc.setLineWidth(2);
        gc.setStroke(Color.BLACK);
        // Big ticks span 15 to 30 and little ticks span 20 to 30, so both end at the ruler's inner
        // edge; the big ones are 15 px long, the little ones 10 px.
        gc.strokeLine(x, 15, x, 30);
        gc.restore();
    }
    
    public void drawTopRulerLittleTick(double x, GraphicsContext gc) {
        gc.save();
        gc.setLineWidth(2);
        gc.setStroke(Color.DARKGRAY);
        gc.strokeLine(x, 20, x, 30);
        gc.restore();
    }
    
    public void drawSideRulerBigTick(double y, GraphicsContext gc) {
        gc.save();
        gc.setLineWidth(2);
        gc.setStroke(Color.BLACK);
        gc.strokeLine(15, y, 30, y);
        gc.restore();
    }
    
    public void drawSideRulerLittleTick(double y, GraphicsContext gc) {
        gc.save();
        gc.setLineWidth(2);
        gc.setStroke(Color.DARKGRAY);
        gc.strokeLine(20, y, 30, y);
        gc.restore();
    }
       
    public void drawTopRulerUnit(String unit, int offset, GraphicsContext gc) {
        gc.save();
        gc.setFill(Color.DARKGRAY);
        // The unit badge is 30 px wide and sits flush with the right end of the top ruler. offset
        // places the unit text inside it.
        gc.fillRoundRect(topRulerWidth.doubleValue()-30,3,30,20,10,10);
        gc.setFill(Color.WHITE);
        gc.setFont(Font.font("Verdana",12));
        gc.fillText(unit,topRulerWidth.doubleValue()-30 + offset, 17);
        gc.restore();
    }
    
    public void updateCoords(Point2D inPoint) {
        
        // Without a micrograph scale no position can be derived, so the label shows "blank".
        if(currentMicrograph.scalePixelsPerCentimeter != null) {

            Double nowScale = panAndZoomPane.getScale();
            Double rulerPixelsPerCentimeter = nowScale * currentMicrograph.scalePixelsPerCentimeter;
            // find number of centimeters in top ruler
            Double numRulerCent = topRulerWidth.doubleValue()/rulerPixelsPerCentimeter;

            Double numRulerMM = 0d;
            Double numRulerMMTenths = 0d;
            Double numRulerTenMicrons = 0d;
            String showLevel = "cm";

            // Each step down multiplies by 10 and switches unit when fewer than 2 units fit across
            // the ruler. E.g. an 800 px ruler at scale 5 with 200 px/cm gives 1000 ruler px/cm, so
            // 0.8 cm fit; that is 8 mm, so the level is "mm".
            if(numRulerCent<2) {
                showLevel = "mm";
                numRulerMM = numRulerCent*10;

                if(numRulerMM<2) {
                    showLevel = "mmTenths";
                    numRulerMMTenths = numRulerMM*10;

                    if(numRulerMMTenths<2) {
                        showLevel = "tenMicrons";
                        numRulerTenMicrons = numRulerMMTenths*10;
                    }
                }
            }
            
            // The point is divided by the unzoomed image scale, so it is taken as image pixels.
            // E.g. x = 500 at 250 px/cm gives 2.000 cm.
            Double cmXPos = inPoint.getX() / currentMicrograph.scalePixelsPerCentimeter;
            Double cmYPos = inPoint.getY() / currentMicrograph.scalePixelsPerCentimeter;
            
            Double refCmXPos = 0d;
            Double refCmYPos = 0d;
            
            // Reference coordinates exist only when the location info has more than one entry and
            // the micrograph has an offset in its parent. Otherwise they stay 0 and are not shown.
            // referenceScalePixelsPerCentimeter must be set whenever this holds.
            if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                // find reference coordinates
                SimpleCoordType refPosition = findUCoords(inPoint);
                refCmXPos = refPosition.getX()/referenceScalePixelsPerCentimeter;
                refCmYPos = refPosition.getY()/referenceScalePixelsPerCentimeter;
            }
            
            String xPosition = "";
            String yPosition = "";
            
            String refXPosition = "";
            String refYPosition = "";
            
            
            if(showLevel.equals("cm")) {
                xPosition = String.format("%.3f", cmXPos);
                yPosition = String.format("%.3f", cmYPos);
                
                if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                    refXPosition = String.format("%.3f", refCmXPos);
                    refYPosition = String.format("%.3f", refCmYPos);
                    micrographLabel.setText("X: "+xPosition+" cm x Y: "+yPosition+" cm (ref: X: "+refXPosition+" cm x Y: x "+refYPosition+" cm)");
                }
                else {
                    micrographLabel.setText("X: "+xPosition+" cm x Y: "+yPosition+" cm");
                }
            }
            else if(showLevel.equals("mm")) {
                xPosition = String.format("%.3f", (cmXPos*10));
                yPosition = String.format("%.3f", (cmYPos*10));
                if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                    refXPosition = String.format("%.3f", (refCmXPos*10));
                    refYPosition = String.format("%.3f", (refCmYPos*10));
                    micrographLabel.setText("X: "+xPosition+" mm x Y: "+yPosition+" mm (ref: X: "+refXPosition+" mm x Y: x "+refYPosition+" mm)");
                }
                else {
                    micrographLabel.setText("X: "+xPosition+" mm x Y: "+yPosition+" mm");
                }
            }
            else if(showLevel.equals("mmTenths")) {
                // This level prints millimetres just like the "mm" level; only the ruler uses the
                // finer step.
                xPosition = String.format("%.3f", (cmXPos*10));
                yPosition = String.format("%.3f", (cmYPos*10));
                if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                    refXPosition = String.format("%.3f", (refCmXPos*10));
                    refYPosition = String.format("%.3f", (refCmYPos*10));
                    micrographLabel.setText("X: "+xPosition+" mm x Y: "+yPosition+" mm (ref: X: "+refXPosition+" mm x Y: x "+refYPosition+" mm)");
                }
                else {
                    micrographLabel.setText("X: "+xPosition+" mm x Y: "+yPosition+" mm");
                }
            }
            else if(showLevel.equals("tenMicrons")) {
                // 1 cm is 10,000 um, so 0.0123 cm prints as 123.000 um.
                xPosition = String.format("%.3f", (cmXPos*10000));
                yPosition = String.format("%.3f", (cmYPos*10000));
                if(currentParentLocationInfo.length>1 && currentMicrograph.offsetInParent!=null) {
                    refXPosition = String.format("%.3f", (refCmXPos*10000));
                    refYPosition = String.format("%.3f", (refCmYPos*10000));
                    micrographLabel.setText("X: "+xPosition+" um x Y: "+yPosition+" um (ref: X: "+refXPosition+" um x Y: x "+refYPosition+" um)");
                }
                else {
                    micrographLabel.setText("X: "+xPosition+" um x Y: "+yPosition+" um");
                }
            }
        }
        else {
            micrographLabel.setText("blank");
        }
    }
    // get rid of everything
    public void hideRulers() {
        // This removes every child of both ruler panes, so the rulers must be drawn again to
        // reappear.
        topRulerAnchorPane.getChildren().clear();
        sideRulerAnchorPane.getChildren().clear();
    }
        
    

/**
 * Controller for the front page: draws the scale rulers, switches overlay layers and saved display
 * preferences, shows progress panels and builds breadcrumb links.
 */


    /****************************************************************************************
     * setup
     ***************************************************************************************/

    /**
     * Like topRulerWidth, this starts at 0, and drawRulers sizes its canvases from both values, so
     * they must be set before the rulers mean anything.
     */

    /**
     * Shown and hidden by the big-overlay toggle.
     */
    /**
     * Shown and hidden by the spot-label toggle.
     */

    /**
     * This list is not created here; it must be assigned before either sidebar overlay method
     * runs, because both loop over it.
     */













    /**
     * Redraws both rulers from the current pan and zoom. The top canvas is 30 px high and the side
     * canvas 30 px wide. Big-tick spacing equals scale times scalePixelsPerCentimeter, so that
     * value must be positive for the tick loops to advance.
     */
    public void drawRulers() {
        topRulerAnchorPane.getChildren().clear();
        // With no micrograph or no known scale, the top ruler is left empty and nothing is drawn.
        if ((currentMicrograph != null) && (currentMicrograph.scalePixelsPerCentimeter != null)) {
            Canvas topRulerCanvas = new Canvas(topRulerWidth.doubleValue(), 30);
            GraphicsContext tgc = topRulerCanvas.getGraphicsContext2D();

            sideRulerAnchorPane.getChildren().clear();
            Canvas sideRulerCanvas = new Canvas(30, sideRulerHeight.doubleValue());
            GraphicsContext sgc = sideRulerCanvas.getGraphicsContext2D();

            // This is half the extra width the pane gains from scaling. For example, scale 2 and
            // width 800 give (2 - 1) * 800 / 2 = 400.
            Double xOffset = ((panAndZoomPane.getScale() - 1) * panAndZoomPane.widthProperty().doubleValue()) / 2;
            Double yOffset = ((panAndZoomPane.getScale() - 1) * panAndZoomPane.heightProperty().doubleValue()) / 2;

            // This is the screen position of the content's left edge, and ruler zero is drawn
            // here. With translateX 0 and the offset of 400 above, zero sits at -400, off screen
            // to the left.
            Double leftSidePosition = panAndZoomPane.getTranslateX() - xOffset;
            Double topSidePosition = panAndZoomPane.getTranslateY() - yOffset;

            // calculate centimeters on ruler
            Double nowScale = panAndZoomPane.getScale();
            // This is how many screen pixels one centimetre now covers. For example, scale 2 with
            // 100 px/cm gives 200 px.
            Double rulerPixelsPerCentimeter = nowScale * currentMicrograph.scalePixelsPerCentimeter;
            // This is how many centimetres fit across the top ruler. With an 800 px ruler and 200
            // px/cm, it is 4 cm, which stays at the "cm" level.
            Double numRulerCent = topRulerWidth.doubleValue() / rulerPixelsPerCentimeter;
            Double numRulerMM = 0.0;
            Double numRulerMMTenths = 0.0;
            Double numRulerTenMicrons = 0.0;

            String showLevel = "cm";
            // Each time fewer than 2 units would fit, the unit drops tenfold. "tenMicrons" is the
            // last level, so it can still show fewer than 2 big ticks.
            if (numRulerCent < 2) {
                showLevel = "mm";
                numRulerMM = numRulerCent * 10;
                if (numRulerMM < 2) {
                    showLevel = "mmTenths";
                    numRulerMMTenths = numRulerMM * 10;
                    if (numRulerMMTenths < 2) {
                        showLevel = "tenMicrons";
                        numRulerTenMicrons = numRulerMMTenths * 10;
                    }
                }
            }

            Double pixelsPerBigTick = 0.0;
            Double pixelsPerLittleTick = 0.0;

            Double xPos = 0.0;
            Double yPos = 0.0;
            int countLabel = 0;
            Double countDoubleLabel = 0.0;
            String outLabel = "";

            //draw centimeters
            if (showLevel.equals("cm")) {
                // draw ruler ticks
                pixelsPerBigTick = topRulerWidth.doubleValue() / numRulerCent;
                pixelsPerLittleTick = pixelsPerBigTick / 10;
                // Little ticks are drawn only when they land more than 5 px apart.
                if (pixelsPerLittleTick > 5) {
                    xPos = leftSidePosition;
                    // The top ruler stops 40 px short of its right end, but the side ruler runs
                    // its full height.
                    while (xPos < topRulerWidth.doubleValue() - 40) {
                        // Positions off the canvas are skipped but still stepped through, so ticks
                        // stay in line with the content's edge.
                        if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                            drawTopRulerLittleTick(xPos, tgc);
                        }
                        xPos += pixelsPerLittleTick;
                    }
                }
                if (pixelsPerLittleTick > 5) {
                    yPos = topSidePosition;
                    while (yPos < sideRulerHeight.doubleValue()) {
                        if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                            drawSideRulerLittleTick(yPos, sgc);
                        }
                        yPos += pixelsPerLittleTick;
                    }
                }
                // Big ticks are painted after little ticks, so they draw over any little tick at
                // the same spot.
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerBigTick(xPos, tgc);
                    }
                    xPos += pixelsPerBigTick;
                }
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerBigTick(yPos, sgc);
                    }
                    yPos += pixelsPerBigTick;
                }

                // draw ruler numbers
                xPos = leftSidePosition;
                // Labels count from the content's edge, not the canvas edge, so a scrolled view
                // shows 3, 4, 5 rather than restarting at 0.
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerNum(xPos, String.valueOf(countLabel), tgc);
                    }
                    countLabel += 1;
                    xPos += pixelsPerBigTick;
                }
                countLabel = 0;
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerNum(yPos, String.valueOf(countLabel), sgc);
                    }
                    countLabel += 1;
                    yPos += pixelsPerBigTick;
                }
                // countLabel starts at 0 in every branch, because only one level runs per call.
                drawTopRulerUnit("cm", 6, tgc);
            }
            //draw millimeters
            else if (showLevel.equals("mm")) {
                // draw ruler ticks
                pixelsPerBigTick = topRulerWidth.doubleValue() / numRulerMM;
                // Here one big tick is 1 mm, because ruler width divided by the number of
                // millimetres across it equals the pixels per millimetre.
                pixelsPerLittleTick = pixelsPerBigTick / 10;
                if (pixelsPerLittleTick > 5) {
                    xPos = leftSidePosition;
                    while (xPos < topRulerWidth.doubleValue() - 40) {
                        if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                            drawTopRulerLittleTick(xPos, tgc);
                        }
                        xPos += pixelsPerLittleTick;
                    }
                }
                if (pixelsPerLittleTick > 5) {
                    yPos = topSidePosition;
                    while (yPos < sideRulerHeight.doubleValue()) {
                        if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                            drawSideRulerLittleTick(yPos, sgc);
                        }
                        yPos += pixelsPerLittleTick;
                    }
                }
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerBigTick(xPos, tgc);
                    }
                    xPos += pixelsPerBigTick;
                }
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerBigTick(yPos, sgc);
                    }
                    yPos += pixelsPerBigTick;
                }

                // draw ruler numbers
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerNum(xPos, String.valueOf(countLabel), tgc);
                    }
                    countLabel += 1;
                    xPos += pixelsPerBigTick;
                }
                countLabel = 0;
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerNum(yPos, String.valueOf(countLabel), sgc);
                    }
                    countLabel += 1;
                    yPos += pixelsPerBigTick;
                }
                drawTopRulerUnit("mm", 3, tgc);
            }
            //draw millimeter tenths
            else if (showLevel.equals("mmTenths")) {
                // draw ruler ticks
                pixelsPerBigTick = topRulerWidth.doubleValue() / numRulerMMTenths;
                pixelsPerLittleTick = pixelsPerBigTick / 10;
                if (pixelsPerLittleTick > 5) {
                    xPos = leftSidePosition;
                    while (xPos < topRulerWidth.doubleValue() - 40) {
                        if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                            drawTopRulerLittleTick(xPos, tgc);
                        }
                        xPos += pixelsPerLittleTick;
                    }
                }
                if (pixelsPerLittleTick > 5) {
                    yPos = topSidePosition;
                    while (yPos < sideRulerHeight.doubleValue()) {
                        if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                            drawSideRulerLittleTick(yPos, sgc);
                        }
                        yPos += pixelsPerLittleTick;
                    }
                }
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerBigTick(xPos, tgc);
                    }
                    xPos += pixelsPerBigTick;
                }
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerBigTick(yPos, sgc);
                    }
                    yPos += pixelsPerBigTick;
                }

                // draw ruler numbers
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        // Rounding to one decimal hides the error from adding 0.1 again and again.
                        // For example, the third step shows 0.3, not 0.30000000000000004.
                        outLabel = String.format("%.1f %n", countDoubleLabel);
                        drawTopRulerNum(xPos, outLabel, tgc);
                    }
                    // Each big tick at this level is a tenth of a millimetre, labelled in mm.
                    countDoubleLabel += 0.1;
                    xPos += pixelsPerBigTick;
                }
                countDoubleLabel = 0.0;
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        outLabel = String.format("%.1f %n", countDoubleLabel);
                        drawSideRulerNum(yPos, outLabel, sgc);
                    }
                    countDoubleLabel += 0.1;
                    yPos += pixelsPerBigTick;
                }
                drawTopRulerUnit("mm", 3, tgc);
            }
            //draw ten microns (hundredths of millimeter)
            else if (showLevel.equals("tenMicrons")) {
                // draw ruler ticks
                pixelsPerBigTick = topRulerWidth.doubleValue() / (numRulerTenMicrons);
                // At this level each big tick is 10 µm.
                pixelsPerLittleTick = pixelsPerBigTick / 10;
                if (pixelsPerLittleTick > 5) {
                    xPos = leftSidePosition;
                    while (xPos < topRulerWidth.doubleValue() - 40) {
                        if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                            drawTopRulerLittleTick(xPos, tgc);
                        }
                        xPos += pixelsPerLittleTick;
                    }
                }
                if (pixelsPerLittleTick > 5) {
                    yPos = topSidePosition;
                    while (yPos < sideRulerHeight.doubleValue()) {
                        if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                            drawSideRulerLittleTick(yPos, sgc);
                        }
                        yPos += pixelsPerLittleTick;
                    }
                }
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerBigTick(xPos, tgc);
                    }
                    xPos += pixelsPerBigTick;
                }
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerBigTick(yPos, sgc);
                    }
                    yPos += pixelsPerBigTick;
                }

                // draw ruler numbers
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerNum(xPos, String.valueOf(countLabel), tgc);
                    }
                    // Labels are in micrometres, so they step by 10 per big tick.
                    countLabel += 10;
                    xPos += pixelsPerBigTick;
                }
                countLabel = 0;
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerNum(yPos, String.valueOf(countLabel), sgc);
                    }
                    countLabel += 10;
                    yPos += pixelsPerBigTick;
                }
                drawTopRulerUnit("um", 5, tgc);
            }

            //add ruler canvas to rulerAnchorPanes
            topRulerAnchorPane.getChildren().add(topRulerCanvas);
            // The canvases are attached only after all drawing is done.
            sideRulerAnchorPane.getChildren().add(sideRulerCanvas);
        }
    }

    /**
     * These methods keep the menu check mark, the saved preference and the panes' visibility in
     * agreement. Preferences are stored as "on" or "off".
     */
    public void turnOnSideBarOverlays() {
        // put check mark right
        sidebarOverlayToggle.setSelected(true);
        straboPrefs.setString("sidebarOverlays", "on");
        for (Pane thisPane : groupSmallFeaturePanes) {
            thisPane.setVisible(true);
        }
    }

    public void turnOffSideBarOverlays() {
        // remove check mark
        sidebarOverlayToggle.setSelected(false);
        straboPrefs.setString("sidebarOverlays", "off");
        for (Pane thisPane : groupSmallFeaturePanes) {
            thisPane.setVisible(false);
        }
    }

    /**
     * By the time this handler runs, the CheckMenuItem has already changed state, so isSelected
     * gives the new choice.
     */
    @FXML
    void toggleSidebarOverlays(ActionEvent event) {
        if (sidebarOverlayToggle.isSelected()) {
            System.out.println("turn on sidebar overlays");
            turnOnSideBarOverlays();
        } else {
            System.out.println("turn off sidebar overlays");
            turnOffSideBarOverlays();
        }
    }


    @FXML
    void toggleSpotLabels(ActionEvent event) {
        if (spotLabelToggle.isSelected()) {
            turnOnSpotLabels();
        } else {
            turnOffSpotLabels();
        }
    }

    public void turnOnSpotLabels() {
        straboPrefs.setString("spotLabels", "on");
        spotLabelToggle.setSelected(true);
        spotLabelsPane.setVisible(true);
    }

    public void turnOffSpotLabels() {
        straboPrefs.setString("spotLabels", "off");
        spotLabelToggle.setSelected(false);
        spotLabelsPane.setVisible(false);
    }

    public void turnOnBigOverlay() throws IOException {
        // put check mark right
        bigOverlayToggle.setSelected(true);
        featuresPane.setVisible(true);
        straboPrefs.setString("bigOverlay", "on");
    }

    public void turnOffBigOverlay() {
        // remove check mark
        bigOverlayToggle.setSelected(false);
        featuresPane.setVisible(false);
        straboPrefs.setString("bigOverlay", "off");
        // Turning the big overlay off also empties currentPolygons.
        currentPolygons.clear();
    }

    @FXML
    void toggleBigOverlay(ActionEvent event) throws IOException {
        if (bigOverlayToggle.isSelected()) {
            System.out.println("turn on big overlay");
            turnOnBigOverlay();
        } else {
            System.out.println("turn off big overlay");
            turnOffBigOverlay();
        }
    }

    public void doMakeBig() {
    }

    public void showSaving() {
        progressLabel.setText("Saving File...");
        progressBox.setVisible(true);

        loadingLabel.setText("Saving File...");
        loadingAnchorPane.setVisible(true);
    }

    public void hideSaving() {
        progressBox.setVisible(false);
        loadingAnchorPane.setVisible(false);
    }

    public void showSwitching() {
        // This is queued with Platform.runLater, so it may be called from a background thread. The
        // panel appears on a later pulse, not right away.
        Platform.runLater(() -> {
            progressLabel.setText("Opening Image...");
            progressBox.setVisible(true);
            gettingImageAnchorPane.setVisible(true);
        });
    }

    public void hideSwitching() {
        // Unlike showSwitching, this changes nodes directly, so it must be called on the JavaFX
        // application thread.
        progressBox.setVisible(false);
        gettingImageAnchorPane.setVisible(false);
    }

    public void showLoading() {
        progressLabel.setText("Loading File...");
        progressBox.setVisible(true);

        loadingLabel.setText("Opening File...");
        // The meter is reset so each load starts from 0, not the last value shown.
        loadingProgressMeter.setProgress(0.0);
        loadingAnchorPane.setVisible(true);
    }

    public void hideLoading() {
        progressBox.setVisible(false);
        loadingAnchorPane.setVisible(false);
    }

    /**
     * Appends inMicrograph and then each ancestor in turn. The result runs child first and root
     * last. A null or empty parentID ends the chain.
     */
    public SimplePickerType[] getRecursiveMicrographBreadcrumbs(SimplePickerType[] crumbs, MicrographMetadataType inMicrograph) throws IOException {
        crumbs = ArrayUtils.add(crumbs, new SimplePickerType(inMicrograph.id, inMicrograph.name));
        if ((inMicrograph.parentID != null) && (!(inMicrograph.parentID.equals("")))) {
            // Parent links must not form a cycle, or this recursion never ends.
            MicrographMetadataType parentMicrograph = straboMicroData.getMicrograph(inMicrograph.parentID);
            crumbs = getRecursiveMicrographBreadcrumbs(crumbs, parentMicrograph);
        }
        return crumbs;
    }

    public TextFlow getMicrographBreadcrumbs(MicrographMetadataType inMicrograph) throws IOException {
        SimplePickerType[] crumbs = new SimplePickerType[0];
        crumbs = getRecursiveMicrographBreadcrumbs(crumbs, inMicrograph);

        TextFlow flow = new TextFlow();
        flow.setLineSpacing(0);
        String separator = "";
        // Walks from root to child, so the trail reads from the top level down to the micrograph.
        for (Integer i = crumbs.length - 1; i >= 0; i--) {
            SimplePickerType crumb = crumbs[i];
            // Index 0 is the micrograph being shown, so it is plain text. Every ancestor is a
            // link.
            if (i != 0) {
                if (separator != "") {
                    flow.getChildren().add(new Text(separator));
                }

                Hyperlink thisHyperlink = new Hyperlink(crumbs[i].name);
                thisHyperlink.setPadding(new Insets(0, 0, 0, 0));
                // crumb is a new local on each pass, so each link keeps its own id.
                thisHyperlink.setOnAction((e) -> {
                    try {
                        scrollToMicrograph(crumb.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                flow.getChildren().add(thisHyperlink);

            } else {
                if (separator != "") {
                    flow.getChildren().add(new Text(separator));
                }
                flow.getChildren().add(new Text(crumb.name));
            }
            // The separator is set only after the first crumb, so the trail has no leading arrow.
            separator = " -> ";
        }

        return flow;
    }

    public TextFlow getSpotBreadcrumbs(SpotMetadataType inSpot) throws IOException {
        SimplePickerType[] crumbs = new SimplePickerType[0];

        //add spot
        crumbs = ArrayUtils.add(crumbs, new SimplePickerType(inSpot.id, inSpot.name));

        //add micrograph
        MicrographMetadataType spotMicrograph = straboMicroData.getSpotMicrograph(inSpot.id);
        crumbs = getRecursiveMicrographBreadcrumbs(crumbs, spotMicrograph);

        TextFlow flow = new TextFlow();
        String separator = "";
        for (Integer i = crumbs.length - 1; i >= 0; i--) {
            SimplePickerType crumb = crumbs[i];
            // Index 0 is the spot and index 1 is its micrograph, so both are plain text. Only
            // higher ancestors become links.
            if (i > 1) {
                if (!separator.equals("")) {
                    flow.getChildren().add(new Text(separator));
                }

                Hyperlink thisHyperlink = new Hyperlink(crumbs[i].name);
                thisHyperlink.setPadding(new Insets(0, 0, 0, 0));
                thisHyperlink.setOnAction((e) -> {
                    try {
                        scrollToMicrograph(crumb.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                flow.getChildren().add(thisHyperlink);

            } else {
                if (!separator.equals("")) {
                    flow.getChildren().add(new Text(separator));
                }
                flow.getChildren().add(new Text(crumb.name));
            }
            separator = " -> ";
        }

        return flow;
    }

    public void scrollToMicrograph(String inMicrographID) throws IOException {
        System.out.println("Scroll to Micrograph: " + inMicrographID);
        MicrographMetadataType thisMicrograph = straboMicroData.getMicrograph(inMicrographID);
        switchToMicrograph(currentProject, thisMicrograph, null);
        // This flattens dataset, then sample, then micrograph order to find the micrograph's
        // position in the sample list.
        Integer numMicrographs = 0;
        Integer foundMicrograph = 0;
        if ((currentProject.datasets != null) && (currentProject.datasets.length > 0)) {
            for (DatasetMetadataType dataset : currentProject.datasets) {
                if ((dataset.samples != null) && (dataset.samples.length > 0)) {
                    for (SampleMetadataType sample : dataset.samples) {
                        if ((sample.micrographs != null) && (sample.micrographs.length > 0)) {
                            for (MicrographMetadataType micrograph : sample.micrographs) {
                                // If an id appears twice, the last match wins. If it never
                                // matches, the position stays 0 and the list scrolls to the top.
                                if (micrograph.id.equals(inMicrographID)) {
                                    foundMicrograph = numMicrographs;
                                }
                                numMicrographs++;
                            }
                        }
                    }
                }
            }
        }
        System.out.println("Num Micrographs: " + numMicrographs);
        System.out.println("Found Micrograph: " + foundMicrograph);
        // The position is found divided by total. For example, index 3 of 10 micrographs gives 0.3
        // on the ScrollPane's default 0 to 1 range.
        Double scrollPosition = (1 / Double.valueOf(numMicrographs)) * Double.valueOf(foundMicrograph);
        System.out.println("Scroll Position: " + scrollPosition);
        samplesScrollPane.setVvalue(scrollPosition);
    }


/**
 * Controller for the main window. Each spot type gets its own pane, so each type can be recolored
 * or shown separately.
 */

	// The different types of spots are drawn on different panes.
	// drawingPane is for drawing new features. Highlight pane is for showing
	// where the current feature is.

	//Some variables for animating the slide-in menu:



	/**
	 * This is for drawing new lines
	 */
	/**
	 * This is for drawing new polygon breaks
	 */
	/**
	 * This is the polygon currently being drawn
	 */

	/**
	 * Needs frontPageMenu to be in a scene shown in a Stage, since the stage is read from it.
	 * Sizes and centers the window, shows the user label, builds the slide animations and opens
	 * the group panel if a project is loaded.
	 */
	public void doSetupFrontPage() throws IOException {
		Stage stage = (Stage) frontPageMenu.getScene().getWindow();

		String stageWidth = straboPrefs.getString("stageWidth");
		String stageHeight = straboPrefs.getString("stageHeight");
		// A missing size in either preference falls back to 870 x 730. A stored value that is not
		// a number makes Double.valueOf throw NumberFormatException.
		if(stageWidth.equals("") || stageHeight.equals("")) {
			stage.setWidth(870.0d);
			stage.setHeight(730.0d);
		} else {
			stage.setWidth(Double.valueOf(stageWidth));
			stage.setHeight(Double.valueOf(stageHeight));
		}

		Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
		// Centers the window using only the visual bounds' width and height. For example, a
		// 1920-wide screen and an 870-wide stage give x = (1920 - 870) / 2 = 525.
		stage.setX((primScreenBounds.getWidth() - stage.getWidth()) / 2);
		stage.setY((primScreenBounds.getHeight() - stage.getHeight()) / 2);

		String username = straboPrefs.getString("username");

		loggedInLabel.setText("Logged in as " + username);
		if(ArrayUtils.contains(straboParams.debugEmails, username)) {
		}

		setupSlideMenu();

		//If localFileName is populated, copy this to the stage title:
		if(!straboPrefs.getString("localFileName").equals("")) {
			setStageTitle(straboPrefs.getString("localFileName"));
		}
		//Add an event handler to the stage so that we can respond if the user hits escape:
		stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
      if (KeyCode.ESCAPE == event.getCode()) {
      	System.out.println("escape key pressed");
				//TODO: what happens when the escape key is hit
      }
    });

		//Check to see if a project is loaded:
		ProjectMetadataType project = straboMicroUtil.getCurrentProject();
		// The group panel opens on startup only when a current project exists.
		if (project != null) {
			//A project appears to be loaded, so open the group pane:
			openSlideMenu();
		}
	}

	/**
	 * Setup the preferences if they haven't been set yet.
	 */
	public void setupPreferences() {
		if(straboPrefs.getString("pointColor") == "") {
			straboPrefs.setString("pointColor", "0x63ccff");
		}
		if(straboPrefs.getString("lineColor") == "") {
			straboPrefs.setString("lineColor", "0x990000");
		}
		if(straboPrefs.getString("polygonColor") == "") {
			straboPrefs.setString("polygonColor", "0xffff00");
		}
		if(straboPrefs.getString("highlightColor") == "") {
			straboPrefs.setString("highlightColor", "0xff0000");
		}
		if(straboPrefs.getString("sidebarOverlays") == "") {
			straboPrefs.setString("sidebarOverlays", "on");
		}
		if(straboPrefs.getString("bigOverlay") == "") {
			straboPrefs.setString("bigOverlay", "on");
		}
		if(straboPrefs.getString("spotLabels") == "") {
			straboPrefs.setString("spotLabels", "on");
		}
		if(straboPrefs.getString("spotLabelColor") == "") {
			straboPrefs.setString("spotLabelColor", "0xffffff");
		}
		if(straboPrefs.getString("spotColor") == "") {
			straboPrefs.setString("spotColor", "0x63ccff");
		}
		if(straboPrefs.getString("checkForUpdatesOnStartup") == "") {
			straboPrefs.setString("checkForUpdatesOnStartup", "on");
		}
		if(straboPrefs.getString("dbEndpointURL") == "") {
			straboPrefs.setString("dbEndpointURL", "https://pritara.org/db");
		}
		if(straboPrefs.getString("imageQuality") == "") {
			straboPrefs.setString("imageQuality", "Medium");
		}
		if(straboPrefs.getString("lastTagFillColor") == "") {
			straboPrefs.setString("lastTagFillColor", "0xFF0000");
		}
		if(straboPrefs.getString("lastTagLineColor") == "") {
			straboPrefs.setString("lastTagLineColor", "0x000000");
		}
		// A stored 0.0 is treated as unset, so a tag size or transparency of zero is replaced by
		// the default here.
		if(straboPrefs.getDouble("lastTagSize").equals(0.0)) {
			straboPrefs.setDouble("lastTagSize", 20.0);
		}
		if(straboPrefs.getDouble("lastTagTransparency").equals(0.0)) {
			straboPrefs.setDouble("lastTagTransparency", 100.0);
		}
	}

	/**
	 * Use the project preferences to change the state of the GUI
	 */
	public void handleChangedPreferences() throws IOException {
		//Handle the preferences:
		if(straboPrefs.getString("bigOverlay").equals("off")) {
			turnOffBigOverlay();
		} else {
			turnOnBigOverlay();
		}
		if(straboPrefs.getString("sidebarOverlays").equals("off")) {
			turnOffSideBarOverlays();
		} else {
			turnOnSideBarOverlays();
		}
		if(straboPrefs.getString("spotLabels").equals("off")) {
			turnOffSpotLabels();
		} else {
			turnOnSpotLabels();
		}
	}

	/**
	 * This method will recolor the features on the current micrograph
	 */
	public void recolorFeaturesOnScreen() {
		Color pointColor = Color.web(straboPrefs.getString("pointColor"), 1.0d);
		Color lineColor = Color.web(straboPrefs.getString("lineColor"), 1.0d);
		Color polygonColor = Color.web(straboPrefs.getString("polygonColor"), 1.0d);
		String highlightColorString = straboPrefs.getString("highlightColor");
		// A black or empty highlight color is replaced with red.
		if(highlightColorString.equals("0x000000") || highlightColorString.equals("")) {
			highlightColorString = "0xFF0000";
		}
		Color highlightColor = Color.web(highlightColorString, 1.0d);

		// Only the expected shape type on each pane is recolored. Other children, such as labels,
		// keep their colors.
		for (Node nodeIn : pointSpotsPane.getChildren()) {
			if (nodeIn instanceof Circle) {
				((Circle) nodeIn).setFill(pointColor);
			}
		}

		for (Node nodeIn : lineSpotsPane.getChildren()) {
			if (nodeIn instanceof Line) {
				((Line) nodeIn).setStroke(lineColor);
			}
		}

		for (Node nodeIn : polygonSpotsPane.getChildren()) {
			if (nodeIn instanceof Polygon) {
				((Polygon) nodeIn).setFill(polygonColor);
			}
		}

		for (Node nodeIn : drawingPane.getChildren()) {
			if (nodeIn instanceof Line) {
				((Line) nodeIn).setStroke(lineColor);
				((Line) nodeIn).setFill(lineColor);
			}
		}

		for (Node nodeIn : highlightPane.getChildren()) {
			if (nodeIn instanceof Circle) {
				((Circle) nodeIn).setStroke(highlightColor);
			} else if (nodeIn instanceof Line) {
				((Line) nodeIn).setStroke(highlightColor);
			} else if (nodeIn instanceof Polygon) {
				((Polygon) nodeIn).setStroke(highlightColor);
			}
		}

		activeLine.setFill(lineColor);
		activeLine.setStroke(lineColor);
		activePolygonLine.setFill(polygonColor);
		activePolygonLine.setStroke(polygonColor);
		activePolygon.setFill(polygonColor);
	}

	/**
	 * Setup the slide panel open and close animations
	 */
	public void setupSlideMenu() {
		// The panel starts collapsed and hidden. Its visibility is what openSlideMenu and
		// closeSlideMenu test.
		detailsScrollPane.setPrefWidth(0);
		detailsScrollPane.setMinWidth(0);
		detailsScrollPane.setVisible(false);
		// Shrinks the panel from 300 to 0 over 250 ms, so at frac 0.5 the width is 300 * 0.5 =
		// 150.
		hidePanel = new Transition() {
			{
				setCycleDuration(Duration.millis(250.0d));
			}

			@Override
			protected void interpolate(double frac) {
				final double size = 300.0d * (1.0d - frac);
				detailsScrollPane.setPrefWidth(size);
			}
		};
		hidePanel.onFinishedProperty().set(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				// Visibility is cleared only when the shrink ends, so the content stays visible
				// while it closes.
				detailsScrollPane.setVisible(false);
				// The panel width has changed by now, so the rulers are redrawn after the
				// animation as well as when it starts.
				drawRulers();
			}
		});
		showPanel = new Transition() {
			{
				setCycleDuration(Duration.millis(250.0d));
			}

			@Override
			protected void interpolate(double frac) {
				final double size = 300.0d * frac;
				detailsScrollPane.setPrefWidth(size);
			}
		};
		showPanel.onFinishedProperty().set(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				drawRulers();
			}
		});
	}

	@FXML
	void debugHideSlideInMenu(ActionEvent event) {
		closeSlideMenu();
	}

	@FXML
	void debugShowSlideInMenu(ActionEvent event) {
		openSlideMenu();
	}

	public void openSlideMenu() {
		if (!detailsScrollPane.isVisible()) {
			// Becomes visible before growing from width 0. Visibility doubles as the open/closed
			// flag for these methods.
			detailsScrollPane.setVisible(true);
			showPanel.play();
			rightPaneButtonImage.setRotate(180.0d);
			drawRulers();
		}
	}

	public void closeSlideMenu() {
		// isVisible stays true until hidePanel finishes, so a second call while closing plays the
		// hide animation again.
		if (detailsScrollPane.isVisible()) {
			hidePanel.play();
			rightPaneButtonImage.setRotate(0.0d);
			drawRulers();
		}
	}

	public void toggleSlideMenu() {
		if (detailsScrollPane.isVisible()) {
			hidePanel.play();
			rightPaneButtonImage.setRotate(0.0d);
			drawRulers();
		} else {
			detailsScrollPane.setVisible(true);
			showPanel.play();
			rightPaneButtonImage.setRotate(180.0d);
			drawRulers();
		}
	}

	public straboMicrographImages getStraboImages() {
		return straboImages;
	}

	/**
	 * groupVBoxes must already be assigned. The group id stored as the VBox user data is how
	 * addMicrographToGroupInterface finds this group later.
	 */
	public void addGroupToInterface(GroupMetadataType inGroup) {
		Boolean isExpanded = false;

		VBox outerVBox = new VBox();
		outerVBox.setUserData(inGroup.id);
		groupVBoxes.add(outerVBox);
		outerVBox.setSpacing(5);

		TitledPane titledPane = new TitledPane(inGroup.name, outerVBox);
		titledPane.getStyleClass().add("samplesAndGroupsTP");
		titledPane.setPadding(new Insets(0,0,0,0));
		// Any click on the titled pane saves its expanded state. An IOException is printed and not
		// rethrown, as in the menu handlers below.
		titledPane.setOnMouseClicked(e -> {
			try {
				straboMicroData.saveGroupExpanded(titledPane, inGroup.id);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});

		HBox topLevelHbox = new HBox();
		topLevelHbox.getChildren().add(titledPane);

		MenuItem addMicrographItem = new MenuItem("Add Micrograph to This Group");
		addMicrographItem.setOnAction(e -> {
			try {
				groupPaneAddMicrographToGroup(inGroup.id);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		MenuItem editGroupNameItem = new MenuItem("Edit Group Name");
		editGroupNameItem.setOnAction(e -> {
			try {
				editGroupName(inGroup.id);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		MenuItem deleteGroupItem = new MenuItem("Delete This Group");
		deleteGroupItem.setOnAction(e -> {
			try {
				deleteGroup(inGroup.id);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		MenuButton plusButton = new MenuButton("...", null, addMicrographItem, editGroupNameItem, deleteGroupItem);
		plusButton.getStyleClass().add("smallmenubutton");

		topLevelHbox.getChildren().add(plusButton);
		groupsVbox.getChildren().add(topLevelHbox);
	}

	/**
	 * groupVBoxes, groupSmallFeaturePanes and groupHighlightPanes must already be assigned, and a
	 * current project must be loaded. An unknown group id adds nothing.
	 */
	public void addMicrographToGroupInterface(String inMicrographId, String inGroupId) throws IOException {
		ProjectMetadataType project = straboMicroUtil.getCurrentProject();
		for (VBox thisVBox : groupVBoxes) {
			//Get the GroupID for the VBox:
			String thisVBoxGroupId = (String) thisVBox.getUserData();
			//Check to see if this is the VBox we care about:
			if(thisVBoxGroupId.equals(inGroupId)) {
				//We have found the VBox that we need to update.

				MicrographMetadataType micrograph = project.getMicrograph(inMicrographId);
				//Lets add it to the GUI:
				VBox innerVBox = new VBox();
				innerVBox.setUserData(micrograph);
				// Indents the group's micrographs 20 px from the left.
				thisVBox.setPadding(new Insets(0,0,0,20));
				HBox hBox = new HBox();
				// This local shadows the micrographImage field, which is left unchanged here.
				Image micrographImage = straboImages.getCompositeThumbnailImage(project.id, micrograph.id);
				ImageView imageView = new ImageView(micrographImage);
				imageView.fitWidthProperty().set(150);
				imageView.setPreserveRatio(true);
				imageView.setOnMouseClicked(e -> {
                try {
                    switchToMicrograph(project, micrograph, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                });

				//We add this imageview to a stackpane.
				// We will use this stackPane to highlight which sample we are working with.
				StackPane stackPane = new StackPane();
				//Record the micrograph in the stackPane:
				stackPane.setUserData(micrograph);
				//Add this stackpane to a list for later reference:
				groupHighlightPanes.add(stackPane);
				//Create a pane that will contain the small features that cover over the image view:
				Pane smallFeaturesPane = new Pane();
				// With picking limited to the drawn shapes, clicks on empty parts of the overlay
				// reach the thumbnail below and switch to that micrograph.
				smallFeaturesPane.setPickOnBounds(false);
				//Set the userdata so we can find this pane specific to the micrograph it represents:
				smallFeaturesPane.setUserData(micrograph);
				//Add this specific smallFeaturesPane to a list for later reference:
				groupSmallFeaturePanes.add(smallFeaturesPane);
				//Set the visibility of the pane to the current state of the sidebarOverlayToggle:
				if(!sidebarOverlayToggle.isSelected()) {
					//If the toggle is not selected, turn off the visibility:
					smallFeaturesPane.setVisible(false);
				}
				//Add the imageView to the stackPane:
				stackPane.getChildren().add(imageView);
				//Add the pane of tiny overlaying objects to the stackpane:
				stackPane.getChildren().add(smallFeaturesPane);
				addChildrenToPane(smallFeaturesPane, micrograph, imageView.getFitWidth(), imageView, "side");
				stackPane.setMaxHeight(10);
				hBox.getChildren().add(stackPane);

				VBox buttonVBox = new VBox();
				MenuItem addMicrographItem = new MenuItem("Add Micrograph to This Group");
				addMicrographItem.setOnAction(e -> {
                try {
                    groupPaneAddMicrographToGroup(inGroupId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                });
				MenuItem editGroupNameItem = new MenuItem("Edit Group Name");
				editGroupNameItem.setOnAction(e -> {
                try {
                    editGroupName(inGroupId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                });
				MenuItem deleteGroupItem = new MenuItem("Delete This Group");
				deleteGroupItem.setOnAction(e -> {
                try {
                    deleteGroup(inGroupId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                });
				MenuButton plusButton = new MenuButton("...", null, addMicrographItem, editGroupNameItem, deleteGroupItem);
				plusButton.getStyleClass().add("smallmenubutton");

				MenuItem addToGroupsItem = new MenuItem("View Micrograph in Sample Context");
				addToGroupsItem.setOnAction(e -> System.out.println("clicked"));
				MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
				editMicrographDataItem.setOnAction(e -> {
					try {
						editMicrographMetadata(inMicrographId);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				MenuItem editMicrographLocationItem = new MenuItem("Edit Micrograph Location");
				editMicrographLocationItem.setOnAction(e -> {
					try {
						editMicrographLocation(inMicrographId);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph from This Group");
				deleteMicrographItem.setOnAction(e -> {
					try {
						deleteMicrographFromGroup(inGroupId, inMicrographId);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				MenuButton threeDotButton = new MenuButton("...", null, editMicrographDataItem);
				threeDotButton.getStyleClass().add("smallmenubutton");
				if (micrograph.parentID != null) {
				}
				threeDotButton.getItems().add(deleteMicrographItem);
				buttonVBox.getChildren().add(threeDotButton);

				// The show/hide control is added only for micrographs that have a parent.
				if (micrograph.parentID != null) {
					buttonVBox.getChildren().add(getNewShowHideImageView(micrograph));
				}
				buttonVBox.setSpacing(10);

				hBox.getChildren().add(buttonVBox);

				hBox.setSpacing(5);
				innerVBox.getChildren().add(hBox);
				Label mGLabel = new Label(micrograph.name);
				innerVBox.getChildren().add(mGLabel);


				thisVBox.getChildren().add(innerVBox);
				}
			}
	}



    /**
     * These lists are filled by loadCurrentGroups with one entry per group, or per micrograph row,
     * in display order.
     */
    /**
     * straboImages object: used for loading and storing micrograph images.
     */





    /**
     * Builds one TitledPane and "..." menu per group in the current project, with a thumbnail row
     * for each micrograph id in the group. Nothing is added when there is no project or the
     * project has no groups.
     */
    private void loadCurrentGroups() throws IOException {
        currentProject = straboMicroUtil.getCurrentProject();
        if(currentProject != null) {
            GroupMetadataType[] groups = currentProject.groups;
            if (groups != null && groups.length > 0) {
                // Inside this loop, group is the GroupMetadataType being drawn. It hides the
                // private Group field of the same name, so group.id and group.name read the
                // metadata.
                for (GroupMetadataType group : groups) {


                    Boolean isExpanded = false;
                    VBox outerVBox = new VBox();
                    // The group id is kept as user data so the group's box can be matched to its
                    // group later.
                    outerVBox.setUserData(group.id);
                    groupVBoxes.add(outerVBox);

                    //
                    // Level 2: Outer Vbox - contains multiple items
                    //
                    outerVBox.setSpacing(5.0);

                    //
                    // Level 2: Title Pane for the group
                    //
                    TitledPane titledPane = new TitledPane(group.name, outerVBox);
                    titledPane.getStyleClass().add("samplesAndGroupsTP");
                    titledPane.setPadding(new Insets(0, 0, 0, 0));
                    titledPane.setMinWidth(220);
                    //Save the group's expanded state when the user clicks the titledPane
                    titledPane.setOnMouseClicked(e -> {
                        try {
                            // Stores the pane's expanded state as it stands when the click handler
                            // runs, keyed by group id.
                            straboMicroData.saveGroupExpanded(titledPane, group.id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    // A group with no saved state is shown expanded.
                    if(group.isExpanded != null) {
                        titledPane.setExpanded(group.isExpanded);
                    } else {
                        titledPane.setExpanded(true);
                    }

                    //
                    // Level 1: HBox for TitledPane and Three-Dot Button
                    //
                    HBox topLevelHbox = new HBox();
                    topLevelHbox.getChildren().add(titledPane);

                    //
                    // Add three-dot button to HBox, along with dropdown menu items.
                    //
                    MenuItem addMicrographItem = new MenuItem("Add Micrograph to This Group");
                    addMicrographItem.setOnAction(e -> {
                        try {
                            groupPaneAddMicrographToGroup(group.id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem editGroupNameItem = new MenuItem("Edit Group Name");
                    editGroupNameItem.setOnAction(e-> {
                        try {
                            editGroupName(group.id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem deleteGroupItem = new MenuItem("Delete This Group");
                    deleteGroupItem.setOnAction(e -> {
                        try {
                            deleteGroup(group.id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuButton plusButton = new MenuButton("...", null, addMicrographItem, editGroupNameItem, deleteGroupItem);
                    plusButton.getStyleClass().add("smallmenubutton");

                    topLevelHbox.getChildren().add(plusButton);

                    // Add each micrograph in this group to it, and then add the group to the VBox.
                    if (group.micrographs != null && group.micrographs.length > 0) {
                        for (String micrographId : group.micrographs) {

                            MicrographMetadataType micrograph = currentProject.getMicrograph(micrographId);

                            //
                            // LEVEL 3: Container VBox for entire micrograph entry
                            //
                            VBox innerVBox = new VBox();
                            innerVBox.setUserData(micrograph);
                            // This indent is set only when the group has at least one micrograph.
                            // An empty group keeps the zero padding from its construction.
                            outerVBox.setPadding(new Insets(0, 0, 0, 20));

                            //
                            // LEVEL 2: HBox to hold Micrograph image + surrounding buttons + text
                            //
                            HBox hBox = new HBox();

                            // This local shadows the micrographImage field, which this method
                            // leaves unchanged.
                            Image micrographImage = straboImages.getCompositeThumbnailImage(currentProject.id, micrograph.id);
                            ImageView imageView = new ImageView(micrographImage);
                            // The width is fixed at 150 and the height follows the aspect ratio.
                            // For example, a 600x400 thumbnail shows at 150x100.
                            imageView.fitWidthProperty().set(150);
                            imageView.setPreserveRatio(true);

                            // currentProject is a field, so it is read when the thumbnail is
                            // clicked, not when the row is built. A later reload that replaces it
                            // changes which project this click uses.
                            imageView.setOnMouseClicked(e -> {
                                try {
                                    switchToMicrograph(currentProject, micrograph, null);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            // StackPane that the image and individual Shapes for Feature Data will go into
                            StackPane stackPane = new StackPane();
                            // The micrograph object is attached to the highlight pane, the feature
                            // pane and the entry box, so each one can be matched to its
                            // micrograph.
                            stackPane.setUserData(micrograph);
                            groupHighlightPanes.add(stackPane);

                            // Create a Pane that data Shapes can be placed into.
                            // This pane is transparent, to allow clicks to be passed through to the image.
                            Pane smallFeaturesPane = new Pane();
                            // Only the shapes inside this pane take mouse events. Clicks on its
                            // empty area fall through to the thumbnail beneath, which switches
                            // micrographs.
                            smallFeaturesPane.setPickOnBounds(false);
                            smallFeaturesPane.setUserData(micrograph);
                            groupSmallFeaturePanes.add(smallFeaturesPane);

                            // check the pane's visibility on load, and set accordingly.
                            if (sidebarOverlayToggle.isSelected()) {
                                // visible by default
                            } else {
                                smallFeaturesPane.setVisible(false);
                            }

                            // add the image and feature data Pane to the stackPane
                            stackPane.getChildren().add(imageView);
                            stackPane.getChildren().add(smallFeaturesPane);
                            addChildrenToPane(smallFeaturesPane, micrograph, imageView.getFitWidth(), imageView, "side");

                            // alignment of the stack pane so the text links up with the top of the image
                            stackPane.setMaxHeight(10);

                            hBox.getChildren().add(stackPane);

                            //
                            // LEVEL 2: Sub element - another vbox button group
                            //

                            VBox buttonVBox = new VBox();

                            MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
                            editMicrographDataItem.setOnAction(e -> {
                                try {
                                    editMicrographMetadata(micrographId);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            //Edit micrograph location
                            MenuItem editMicrographLocationItem = new MenuItem("Edit Micrograph Location");
                            editMicrographLocationItem.setOnAction(e->{
                                try {
                                    editMicrographLocation(micrographId);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph from This Group");

                            deleteMicrographItem.setOnAction(e -> {
                                try {
                                    deleteMicrographFromGroup(group.id, micrographId);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            MenuButton threeDotButton = new MenuButton("...", null, editMicrographDataItem);

                            if (micrograph.parentID != null) {
                            }
                            threeDotButton.getItems().add(deleteMicrographItem);
                            threeDotButton.getStyleClass().add("smallmenubutton");
                            buttonVBox.getChildren().add(threeDotButton);

                            // The show/hide icon is added only for micrographs that have a parent.
                            if (micrograph.parentID != null) {
                                ImageView parentChildView = getNewShowHideImageView(micrograph);

                                buttonVBox.getChildren().add(parentChildView);
                            }
                            buttonVBox.setSpacing(10);

                            hBox.getChildren().add(buttonVBox);

                            //
                            // LEVEL 2: HBox styling
                            //
                            hBox.setSpacing(5);

                            innerVBox.getChildren().add(hBox);

                            //
                            // LEVEL 3: Label for image
                            //
                            Label mGLabel = new Label(micrograph.name);
                            innerVBox.getChildren().add(mGLabel);

                            //
                            // LEVEL 2: Add the innerVBox to the outerVBox
                            //
                            outerVBox.getChildren().add(innerVBox);
                        }
                    }

                    //
                    // LEVEL 1: add the whole thing to the groupsVbox
                    //
                    groupsVbox.getChildren().add(topLevelHbox);
                }
            }
        }
    }

    /**
     * Requires currentMicrograph to be set, because its id is read after the rebuild. With it
     * null, the groups are redrawn and then a NullPointerException is thrown.
     */
    public void reloadCurrentGroups() throws IOException {
        // loadCurrentGroups only appends, so the old rows are cleared first to avoid drawing each
        // group twice.
        groupsVbox.getChildren().clear();
        // The rebuild must come before highlighting so that the highlight lookup sees the new
        // panes.
        loadCurrentGroups();
        // after the groups are reloaded, highlight the image that we're currently working on.
        this.highlightMicrograph(currentMicrograph.id);
    }

    public void reloadCurrentSpots() throws IOException {
        // loadCurrentSpots is called on an emptied box, so the old spot rows do not stay alongside
        // the new ones.
        spotsVBox.getChildren().clear();
        loadCurrentSpots();
    }

    public void reloadCurrentTags() throws IOException {
        tagDetailsVBox.getChildren().clear();
        //hide tagDetailsAnchorPane when we have nothing to select
        tagDetailsAnchorPane.setVisible(false);
        loadCurrentTags();
    }

	
	/**
	 * Must be set before loadCurrentTags runs; the tag loops read its tags list directly and are
	 * reached only when doTagsExist found a match, which needs this and its tags to be non-null.
	 */
	/**
	 * Expansion flags live on the controller, not the panes, because each reload builds new
	 * TitledPanes; the flags carry the open or closed state across rebuilds.
	 */

	
	
	public void loadCurrentTags() throws IOException {
		
		// The section boxes are fields reused on every rebuild, so each is emptied first; without
		// this every reload would append a second copy of each tag row.
		tagsVBox.getChildren().clear();
		conceptualTagsVBox.getChildren().clear();
		documentationTagsVBox.getChildren().clear();
		rosettaTagsVBox.getChildren().clear();
		experimentalApparatusTagsVBox.getChildren().clear();
		otherTagsVBox.getChildren().clear();
		noTypeSpecifiedTagsVBox.getChildren().clear();
		
		HBox linkHBox = new HBox();
		linkHBox.setAlignment(Pos.CENTER_RIGHT);
		linkHBox.setMinWidth(275);
		
		Hyperlink newTagHyperlink = new Hyperlink("New Tag");
		newTagHyperlink.getStyleClass().add("spotsHL");
		newTagHyperlink.setOnAction(e -> newTag());
		
		linkHBox.getChildren().add(newTagHyperlink);
		
		tagsVBox.getChildren().add(linkHBox);
		
		Boolean conceptualTagsExist = doTagsExist("Conceptual");
		Boolean documentationTagsExist = doTagsExist("Documentation");
		Boolean rosettaTagsExist = doTagsExist("Rosetta");
		Boolean experimentalApparatusTagsExist = doTagsExist("Experimental Apparatus");
		Boolean otherTagsExist = doTagsExist("Other");
		Boolean noTypeSpecifiedTagsExist = doTagsExist("No Type Specified");
		// Loaded once per rebuild and shared by every delete icon's ImageView.
		Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
		Boolean tagsFound = false;
		
		if (conceptualTagsExist) {
			conceptualTagsVBox.setPadding(new Insets(0,0,0,20));
			conceptualTagsVBox.setSpacing(1);
			TitledPane titledPane = new TitledPane("Conceptual",conceptualTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			// Reads isExpanded after the click has toggled the pane, so the flag records the state
			// the user left it in.
			titledPane.setOnMouseClicked(e -> conceptualTagTitledPaneOpen = titledPane.isExpanded());
			if (!conceptualTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			// Every tag here must have a non-null tagType, since equals is called on it.
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Conceptual")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						// Makes the whole 10x10 box clickable, so clicks on transparent pixels of
						// the icon still delete.
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					// Concatenation turns a null name into the text "null" instead of throwing.
					String tagLabel = "" + tag.name;
					// With 2 micrographs and 5 spots the label reads " (2 Micrographs) (5 Spots)".
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						// The tag is kept on the link so handlers can get it back from the
						// control.
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					conceptualTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		if (documentationTagsExist) {
			documentationTagsVBox.setPadding(new Insets(0,0,0,20));
			documentationTagsVBox.setSpacing(3);
			TitledPane titledPane = new TitledPane("Documentation",documentationTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			titledPane.setOnMouseClicked(e -> documentationTagTitledPaneOpen = titledPane.isExpanded());
			if (!documentationTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Documentation")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					documentationTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		if (rosettaTagsExist) {
			rosettaTagsVBox.setPadding(new Insets(0,0,0,20));
			rosettaTagsVBox.setSpacing(3);
			TitledPane titledPane = new TitledPane("Rosetta",rosettaTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			titledPane.setOnMouseClicked(e -> rosettaTagTitledPaneOpen = titledPane.isExpanded());
			if (!rosettaTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Rosetta")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					rosettaTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		if (experimentalApparatusTagsExist) {
			experimentalApparatusTagsVBox.setPadding(new Insets(0,0,0,20));
			experimentalApparatusTagsVBox.setSpacing(3);
			TitledPane titledPane = new TitledPane("Experimental Apparatus",experimentalApparatusTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			titledPane.setOnMouseClicked(e -> experimentalApparatusTagTitledPaneOpen = titledPane.isExpanded());
			if (!experimentalApparatusTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Experimental Apparatus")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					experimentalApparatusTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		// "Other" tags are added straight into the list with no collapsible TitledPane, and their
		// rows show only the spot count.
		if (otherTagsExist) {
			otherTagsVBox.setPadding(new Insets(0,0,0,20));
			otherTagsVBox.setSpacing(3);
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Other")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					otherTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(otherTagsVBox);
			tagsFound = true;
		}

		if (noTypeSpecifiedTagsExist) {
			noTypeSpecifiedTagsVBox.setPadding(new Insets(0,0,0,20));
			noTypeSpecifiedTagsVBox.setSpacing(3);
			TitledPane titledPane = new TitledPane("No Type Specified",noTypeSpecifiedTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			titledPane.setOnMouseClicked(e -> noTypeSpecifiedTagTitledPaneOpen = titledPane.isExpanded());
			if (!noTypeSpecifiedTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("No Type Specified")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					noTypeSpecifiedTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		if (!tagsFound) {
			tagsVBox.getChildren().add(new Label("No tags defined."));
		}
		
	}
	
	/**
	 * Returns false when there is no project or no tag list, and loadCurrentTags relies on that to
	 * skip the sections that would read currentProject.tags.
	 */
	public Boolean doTagsExist(String tagType) {
		Boolean tagTypeExists = false;
		if ((currentProject != null) && (currentProject.tags != null)) {
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals(tagType)) {
					tagTypeExists = true;
				}
			}
		}
		return(tagTypeExists);
	}

	/**
	 * Stores the edit first, then reloads the project, so the rebuilt list and the detail view
	 * both come from the saved data.
	 */
	public void receiveEditedTag(TagType inTag) throws IOException {
		System.out.println("receiving edited tag!!!!!");
		straboMicroData.saveEditedTag(inTag);
		reloadCurrentProject();
		loadCurrentTags();
		showTagDetails(inTag);
		refreshRightSideBar();
		this.setNeedToSave(true);
	}

	/**
	 * Nothing here stores the tag; it shows in the rebuilt list only if it is already in the
	 * project data when this is called.
	 */
	public void receiveNewTag(TagType inTag) throws IOException {
		System.out.println("receiving new tag!!!!!");
		reloadCurrentProject();
		loadCurrentTags();
		showTagDetails(inTag);
		refreshRightSideBar();
		this.setNeedToSave(true);
	}

	/**
	 * Asks for confirmation; only the OK button deletes, and closing or cancelling the dialog
	 * leaves the tag in place.
	 */
	public void deleteTag(TagType inTag) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		 alert.setTitle("");
		 alert.setHeaderText("Are you sure you want to delete tag " + inTag.name + "?");
		 alert.showAndWait()
			    .filter(response -> response == ButtonType.OK)
			    .ifPresent(response -> {
					try {
						doDeleteTag(inTag);
					} catch (IOException e) {
						e.printStackTrace();
					}
			    });
		// Runs whether or not the deletion was confirmed, so the project is marked as needing save
		// either way.
		this.setNeedToSave(true);
}

	/**
	 * Performs the deletion without asking and does not mark the project as needing save; callers
	 * handle both.
	 */
	public void doDeleteTag(TagType inTag) throws IOException {
		straboMicroData.deleteTag(inTag);
		reloadCurrentProject();
		loadCurrentTags();
		refreshRightSideBar();
	}
	
	/**
	 * Opens the dialog for adding spots and micrographs to a tag and blocks until it closes.
	 */
	public void addTagToFeatures(TagType inTag) throws IOException {
		
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/addSpotsMicrographsToTag.fxml"));
		Parent parent = null;
		try {
			parent = loader.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		addSpotsMicrographsToTag controller = loader.getController();
		// The type, this controller and the tag are all handed over before setupInterface is
		// called.
		controller.setFromType("frontPage");
		controller.setFrontPageController(this);
		controller.setInTag(inTag);
		controller.setupInterface();
		
		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		// Application-modal, so the other windows take no input while this dialog is open, and
		// showAndWait returns only once it is closed.
		stage.initModality(Modality.APPLICATION_MODAL);
	        
		stage.showAndWait();
		
	}


    ////////////////////
    // Global Variables
    ////////////////////
    /**
     * Any value other than "micrograph" makes refreshRightSideBar show spot details. It must not
     * be null when that method runs.
     */

    /**
     * Holds "spot" or "micrograph" and outlives each redraw, so the Spots/Micrographs tab the user
     * picked is selected again after a rebuild.
     */


    /**
     * Rebuilds the tag details panel from scratch. It has a header with the tag name and colour,
     * the type line, the tagged spots grouped by micrograph, the tagged micrographs and a
     * Spots/Micrographs tab pane. currentProject must be set, because its datasets are read
     * directly.
     */
    public void showTagDetails(TagType tag) throws IOException {

        tagDetailsVBox.getStyleClass().add("pinkBGs");

        // The panel is redrawn after every delete, so old rows must go first or they would pile
        // up.
        tagDetailsVBox.getChildren().clear();
        tagDetailsAnchorPane.setVisible(true);

        // Brings the Tags tab forward so the details panel being built is visible.
        if(!sampleGroupTabPane.getSelectionModel().getSelectedItem().equals(tagsTab)){
            System.out.println("switching to tags tag...");
            sampleGroupTabPane.getSelectionModel().select(tagsTab);
        }

        HBox topLabelHBox = new HBox();
        topLabelHBox.setAlignment(Pos.CENTER);
        topLabelHBox.setMinWidth(250);
        topLabelHBox.setMaxWidth(250);
        topLabelHBox.setSpacing(10);

        TextFlow topTextFlow = new TextFlow();
        topTextFlow.getStyleClass().add("tagTabTop");
        topTextFlow.getChildren().add(new Text(tag.name));
        topTextFlow.setMinWidth(190);
        topTextFlow.setTextAlignment(TextAlignment.CENTER);
        topLabelHBox.getChildren().add(topTextFlow);

        VBox tagColorVBox = new VBox();
        tagColorVBox.setMinWidth(65);
        tagColorVBox.setAlignment(Pos.CENTER);
        Label tagColorLabel = new Label("Tag Color");
        tagColorLabel.getStyleClass().add("tinyText");
        tagColorVBox.getChildren().add(tagColorLabel);

        Pane boxPane = new Pane();
        Double boxSize = 40.0;
        boxPane.setMinHeight(boxSize);
        boxPane.setMinWidth(65);
        boxPane.setMaxHeight(boxSize);
        boxPane.setMinHeight(boxSize);

        Circle tagCircle = new Circle();
        // The circle sits in a 65-wide, 40-high box, so its centre is (32.5, 20). A radius of 20
        // makes it fill the box height.
        tagCircle.setCenterX(boxPane.getMinWidth() / 2.0);
        tagCircle.setCenterY(boxSize / 2.0);
        tagCircle.setRadius(boxSize/2.0);

        String fillColor = tag.fillColor;
        // fillColor and lineColor must be strings Color.web can parse, or this throws before
        // anything past the header is added.
        tagCircle.setFill(Color.web(fillColor));
        tagCircle.setStroke(Color.web(tag.lineColor));

        boxPane.getChildren().add(tagCircle);
        tagColorVBox.getChildren().add(boxPane);

        topLabelHBox.getChildren().add(tagColorVBox);

        tagDetailsVBox.getChildren().add(topLabelHBox);

        HBox tagInfoHBox = new HBox();

        Label tagInfoLabel = new Label("    ");
        tagInfoLabel.getStyleClass().add("tagSubLabel");
        tagInfoHBox.getChildren().add(tagInfoLabel);

        Region tagInfoRegion = new Region();
        tagInfoHBox.getChildren().add(tagInfoRegion);
        HBox.setHgrow(tagInfoRegion, Priority.ALWAYS);

        Hyperlink viewEditHyperlink = new Hyperlink("View/Edit");
        viewEditHyperlink.getStyleClass().add("spotsHL");
        viewEditHyperlink.setOnAction(e -> editTag(tag));
        tagInfoHBox.getChildren().add(viewEditHyperlink);

        tagDetailsVBox.getChildren().add(tagInfoHBox);

        HBox tagInfoSubHBox = new HBox();
        tagInfoSubHBox.setPadding(new Insets(0, 0, 0, 20));

        // Parts are joined with " - ". For example, tagType "A", subtype "Other Concept" and
        // otherConcept "B" give "A - Other Concept - B". otherTagType is appended last whatever
        // the subtype is.
        String labelText = tag.tagType;
        // The subtype comparisons run only inside this null check, so a tag with no subtype cannot
        // reach equals.
        if(tag.tagSubtype != null){

            labelText += " - " + tag.tagSubtype;
            if(tag.tagSubtype.equals("Other Concept")){
                if(tag.otherConcept != null){
                    labelText += " - " + tag.otherConcept;
                }
            }
            if(tag.tagSubtype.equals("Other Documentation")){
                if(tag.otherDocumentation != null){
                    labelText += " - " + tag.otherDocumentation;
                }
            }
        }
        if(tag.otherTagType != null){
            labelText += " - " + tag.otherTagType;
        }

        TextFlow typeTextFlow = new TextFlow();
        typeTextFlow.getChildren().add(new Text(labelText));

        tagInfoSubHBox.getChildren().add(typeTextFlow);

        VBox spotsTabVBox = new VBox(3.0);

        HBox taggedSpotsHBox = new HBox();
        taggedSpotsHBox.setPadding(new Insets(10, 0, 0,10));
        Label taggedSpotsLabel = new Label("Tagged Spots:");
        taggedSpotsLabel.getStyleClass().add("tagSubLabel");
        taggedSpotsHBox.getChildren().add(taggedSpotsLabel);

        Region taggedSpotsRegion = new Region();
        taggedSpotsHBox.getChildren().add(taggedSpotsRegion);
        HBox.setHgrow(taggedSpotsRegion, Priority.ALWAYS);

        Hyperlink addSpotsHyperlink = new Hyperlink("Add Spots");
        addSpotsHyperlink.getStyleClass().add("spotsHL");
        addSpotsHyperlink.setOnAction(e -> {
            try {
                addTagToFeatures(tag);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        taggedSpotsHBox.getChildren().add(addSpotsHyperlink);

        tagDetailsVBox.getChildren().add(taggedSpotsHBox);

        VBox spotsVBox = new VBox(3.0);
        spotsVBox.setPadding(new Insets(0,0,0, 20));

        // This count comes from straboMicroData and is used only in the Spots tab title. The walk
        // below finds the spots on its own.
        Integer numSpots = straboMicroData.numSpotsHaveTag(tag);

        Boolean foundSpots = false;

        VBox titledPaneContainerVBox = new VBox(3.0);
        titledPaneContainerVBox.setPadding(new Insets(0, 0, 0, 20));

        // Walks datasets, then samples, then micrographs, then spots. A null or empty array at any
        // level is skipped. A micrograph gets a titled pane only if at least one of its spots
        // carries tag.id.
        if(currentProject.datasets != null && currentProject.datasets.length > 0){

            for(DatasetMetadataType dataset : currentProject.datasets) {
                if (dataset.samples != null && dataset.samples.length > 0) {
                    for (SampleMetadataType sample : dataset.samples) {
                        if (sample.micrographs != null && sample.micrographs.length > 0) {
                            for (MicrographMetadataType micrograph : sample.micrographs) {

                                Boolean micrographHasTag = false;

                                if(micrograph.spots != null && micrograph.spots.length > 0){

                                    // This first pass only decides whether the micrograph gets a
                                    // pane. The second loop below builds the rows, so micrographs
                                    // with no tagged spot never get an empty pane.
                                    for(SpotMetadataType spot : micrograph.spots){
                                        if(spot.tags != null && spot.tags.length > 0){
                                            if(ArrayUtils.contains(spot.tags, tag.id)) {
                                                micrographHasTag = true;
                                                foundSpots = true;
                                            }
                                        }
                                    }

                                }

                                if(micrographHasTag) {

                                    VBox innerSpotsVBox = new VBox();
                                    innerSpotsVBox.setPadding(new Insets(0,0,0,20));

                                    TitledPane titledPane = new TitledPane(micrograph.name, innerSpotsVBox);
                                    titledPane.getStyleClass().add("spotsTP");
                                    titledPane.setPadding(new Insets(0, 0, 0, 0));
                                    titledPaneContainerVBox.getChildren().add(titledPane);

                                    GridPane spotsGridPane = new GridPane();
                                    spotsGridPane.setHgap(10);
                                    spotsGridPane.setVgap(3);

                                    // Row numbers restart for each micrograph. Each tagged spot
                                    // takes one row, with its link in column 0 and the delete icon
                                    // in column 1.
                                    Integer rowNum = 0;

                                    for(SpotMetadataType spot : micrograph.spots){

                                        if(spot.tags != null && spot.tags.length > 0){

                                            if(ArrayUtils.contains(spot.tags, tag.id)){

                                                Hyperlink spotHyperlink = new Hyperlink(spot.name);
                                                spotHyperlink.getStyleClass().add("spotsHL");

                                                spotHyperlink.setOnAction(e -> {
                                                    try {
                                                        showSpot(spot);
                                                    } catch (IOException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                });

                                                spotsGridPane.add(spotHyperlink, 0, rowNum, 1, 1);

                                                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                                                ImageView deleteImageView = new ImageView(deleteImage);
                                                deleteImageView.setFitWidth(15);
                                                deleteImageView.setFitHeight(15);
                                                deleteImageView.setOnMouseClicked(e -> {
                                                    try {
                                                        deleteTagFromSpot(tag, spot.id);
                                                    } catch (IOException ex) {
                                                        ex.printStackTrace();
                                                    }

                                                });
                                                // Makes clicks anywhere in the 15x15 icon box count,
                                                // not only on its non-transparent pixels.
                                                deleteImageView.setPickOnBounds(true);


                                                spotsGridPane.add(deleteImageView, 1, rowNum, 1, 1);

                                                rowNum++;


                                            }

                                        }

                                    }

                                    innerSpotsVBox.getChildren().add(spotsGridPane);
                                }

                            }
                        }
                    }
                }
            }
        }

        // Shown only when no spot in the whole project carries this tag. The empty container is
        // still added after it.
        if(!foundSpots){
            Label notFoundLabel = new Label("No Spots");
            notFoundLabel.setPadding(new Insets(0, 0, 0, 30));
            tagDetailsVBox.getChildren().add(notFoundLabel);
        }

        tagDetailsVBox.getChildren().add(titledPaneContainerVBox);


        VBox micrographsTabVBox = new VBox(3.0);

        HBox taggedMicrographsHBox = new HBox();
        taggedMicrographsHBox.setPadding(new Insets(10, 0, 0,0));
        Label taggedMicrographsLabel = new Label("Tagged Micrographs:");
        taggedMicrographsLabel.getStyleClass().add("tagSubLabel");
        taggedMicrographsHBox.getChildren().add(taggedMicrographsLabel);

        Region taggedMicrograpshRegion = new Region();
        taggedMicrographsHBox.getChildren().add(taggedMicrograpshRegion);
        HBox.setHgrow(taggedMicrograpshRegion, Priority.ALWAYS);

        Hyperlink addMicrographsHyperlink = new Hyperlink("Add Micrographs");
        addMicrographsHyperlink.getStyleClass().add("spotsHL");
        // Runs the same action as "Add Spots"; both go through addTagToFeatures.
        addMicrographsHyperlink.setOnAction(e -> {
            try {
                addTagToFeatures(tag);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        taggedMicrographsHBox.getChildren().add(addMicrographsHyperlink);


        micrographsTabVBox.getChildren().add(taggedMicrographsHBox);




        VBox micrographsVBox = new VBox(3.0);
        micrographsVBox.setPadding(new Insets(0,0,0, 20));

        Integer numMicrographs = straboMicroData.numMicrographsHaveTag(tag);
        System.out.println("NumMicrographs: " + numMicrographs);

        // Whether the list or "No Micrographs." is shown depends on this count, while the rows
        // come from getMicrographsThatHaveTag.
        if(numMicrographs > 0){

            GridPane micrographsGridPane = new GridPane();
            micrographsGridPane.setHgap(10);
            micrographsGridPane.setVgap(3);
            Integer rowNum = 0;


            for(MicrographMetadataType micrograph : straboMicroData.getMicrographsThatHaveTag(tag)){
                System.out.println("has tag " + micrograph.name);
                Hyperlink micrographHyperlink = new Hyperlink(micrograph.name);
                micrographHyperlink.getStyleClass().add("spotsHL");

                micrographHyperlink.setOnAction(e -> {
                    try {
                        // Clicking the micrograph that is already shown does nothing.
                        // currentMicrograph must be set by the time the link is clicked.
                        if(!currentMicrograph.id.equals(micrograph.id)) {
                            switchToMicrograph(currentProject, micrograph, null);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });

                micrographsGridPane.add(micrographHyperlink, 0, rowNum, 1, 1);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> {
                    try {
                        deleteTagFromMicrograph(tag, micrograph.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                });
                deleteImageView.setPickOnBounds(true);


                micrographsGridPane.add(deleteImageView, 1, rowNum, 1, 1);

                rowNum++;

            }

            micrographsVBox.getChildren().add(micrographsGridPane);

        }
        else{
            micrographsVBox.getChildren().add(new Label("No Micrographs."));
        }

        micrographsTabVBox.getChildren().add(micrographsVBox);

        TabPane spotsMicrographsTabPane = new TabPane();
        spotsMicrographsTabPane.setVisible(false);
        spotsMicrographsTabPane.getStyleClass().add("tagsPane");

        Tab spotsTab = new Tab("Spots (" + numSpots + ")");
        spotsTab.setClosable(false);
        spotsTab.setContent(spotsTabVBox);
        spotsMicrographsTabPane.getTabs().add(spotsTab);

        Tab micrographsTab = new Tab("Micrographs (" + numMicrographs + ")");
        micrographsTab.setClosable(false);
        micrographsTab.setContent(micrographsTabVBox);
        spotsMicrographsTabPane.getTabs().add(micrographsTab);

        // Remember which tab was last selected so it is restored on the next redraw
        spotsMicrographsTabPane.setOnMouseClicked(e -> {
            System.out.println("mouse clicked");
            if(spotsTab.isSelected()){
                lastTagTab = "spot";
                System.out.println("spot");
            }
            else{
                lastTagTab = "micrograph";
                System.out.println("micrograph");
            }
        });

        // Any value other than "spot" selects the Micrographs tab.
        if(lastTagTab.equals("spot")){
            spotsMicrographsTabPane.getSelectionModel().select(spotsTab);
        }
        else{
            spotsMicrographsTabPane.getSelectionModel().select(micrographsTab);
        }

        tagDetailsVBox.getChildren().add(spotsMicrographsTabPane);


    }

    /**
     * Redraws the right side bar for whichever of micrograph or spot details was last chosen.
     */
    public void refreshRightSideBar() throws IOException {
        if(micrographOrSpotDetails.equals("micrograph")){
            showMicrographDetails();
        }
        else{
            showCurrentSpotDetails();
        }
    }

    /**
     * Removes the tag from one spot after an OK confirmation. Any other answer, or closing the
     * dialog, changes nothing. After the data change the steps run in order: reload the project,
     * rebuild this panel, reload the tag list, refresh the side bar, redraw the spots, then mark
     * the project unsaved. An IOException in any step is printed, and the steps after it are
     * skipped, including setNeedToSave.
     */
    public void deleteTagFromSpot(TagType tag, String spotID) throws IOException {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this tag from spot?");

        alert.showAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> {
            try {

                System.out.println("delete tag " + tag.name + " from spot " + spotID);
                straboMicroData.deleteTagFromSpot(tag, spotID);

                // The reload comes before showTagDetails because that method walks currentProject
                // to list the tagged spots.
                reloadCurrentProject();
                showTagDetails(tag);
                loadCurrentTags();
                refreshRightSideBar();
                redrawSpots();

                setNeedToSave(true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Removes the tag from one micrograph after an OK confirmation. An IOException in any refresh
     * step is printed, and the steps after it are skipped, including setNeedToSave.
     */
    public void deleteTagFromMicrograph(TagType tag, String micrgraphID) throws IOException {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this tag from micrograph?");

        alert.showAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> {
            try {

                System.out.println("delete tag " + tag.name + " from micrograph " + micrgraphID);
                straboMicroData.deleteTagFromMicrograph(tag, micrgraphID);
                showTagDetails(tag);
                loadCurrentTags();
                refreshRightSideBar();

                setNeedToSave(true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Opens the edit dialog for the tag and blocks until it is closed. The dialog gets this
     * controller so it can call back into the front page.
     */
    public void editTag(TagType inTag) {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editTag.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        editTag controller = loader.getController();
        controller.setFromType("frontPage");
        controller.setFrontPageController(this);
        controller.setInTag(inTag);
        // Runs after the origin, controller and tag are set, so the interface is built from them.
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        // Modality must be set before the stage is shown; JavaFX rejects it afterwards.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();

    }

    /**
     * Opens the new-tag dialog and blocks until it is closed.
     */
    public void newTag() {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/newTag.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        newTag controller = loader.getController();
        controller.setFromType("frontPage");
        controller.setFrontPageController(this);
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Empties the panel as well as hiding it, so no stale rows remain for the next showTagDetails.
     */
    private void hideTagDetails(){
        tagDetailsVBox.getChildren().clear();
        tagDetailsAnchorPane.setVisible(false);
    }

/**
 * Builds the sidebar trees for the current project. One tree holds samples with their micrograph
 * thumbnails and the other holds spots grouped by micrograph.
 */




    /**
     * Rebuilds the samples sidebar from the current project, with samples, parent micrographs and
     * their nested children. Each call clears samplesVbox first.
     */
    private void loadCurrentData() throws IOException {

        samplesVbox.getChildren().clear();
        Boolean firstMicrographDisplayed = false;

        straboMicroData.fixMissingMicrographVisibility();
        //load current project
        ProjectMetadataType project = straboMicroUtil.getCurrentProject();
        if (project != null) {
            currentProject = project;
            // A project with a null or empty datasets array throws here, and the method returns
            // with the samples sidebar left empty. currentDataset is always the first dataset,
            // whichever one is displayed later.
            try {
                currentDataset = project.datasets[0];
            } catch ( Exception e ) {
                return;
            }

            //set up sample button
            setupSampleButton(project);

            //iterate through datasets in project
            DatasetMetadataType[] datasets = project.datasets;
            for (Integer dnum=0; dnum<datasets.length; ++dnum) {

                //iterate through samples in dataset
                SampleMetadataType[] samples = datasets[dnum].samples;
                //count samples for the move buttons
                Integer sampleCount = samples.length;
                // These counters restart for each dataset, so the first and last checks apply
                // within one dataset's samples. With 3 samples, sample 1 gets only "down", sample
                // 2 gets both and sample 3 gets only "up".
                Boolean isFirstSample = true;
                Integer currentSampleNum = 1;


                for (Integer snum=0; snum<samples.length; ++snum) {
                    // Lambdas need an effectively final copy because snum is reassigned by the
                    // loop. The handlers index samples with this copy when they run.
                    final Integer finalSnum = snum;
                    VBox outerVBox = new VBox();
                    TitledPane sampleTitledPane = new TitledPane(null, outerVBox);

                    HBox sampleTPTopHBox = new HBox(2);
                    sampleTPTopHBox.setAlignment(Pos.CENTER);
                    sampleTPTopHBox.setMinWidth(220);
                    Label sampleTPTopLabel = new Label(samples[snum].sampleID.toUpperCase());
                    sampleTPTopHBox.getChildren().add(sampleTPTopLabel);

                    Region sampleTPTopRegion = new Region();
                    HBox.setHgrow(sampleTPTopRegion, Priority.ALWAYS);
                    sampleTPTopHBox.getChildren().add(sampleTPTopRegion);

                    sampleTitledPane.setGraphic(sampleTPTopHBox);
                    sampleTitledPane.getStyleClass().add("samplesTP");

                    sampleTitledPane.setPadding(new Insets(0,0,0,0));

                    // Every click on the pane, including its header toggle, saves its current
                    // expanded state under the sample id.
                    sampleTitledPane.setOnMouseClicked(e -> {
                        try {
                            straboMicroData.saveSampleExpanded(sampleTitledPane, samples[finalSnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    // A sample with no saved expansion state opens expanded.
                    if (samples[finalSnum].isExpanded != null) {
                        sampleTitledPane.setExpanded(samples[finalSnum].isExpanded);
                    } else {
                        sampleTitledPane.setExpanded(true);
                    }

                    HBox sampHBox = new HBox();
                    sampHBox.setAlignment(Pos.TOP_LEFT);
                    sampHBox.getChildren().add( sampleTitledPane );

                    MenuItem addRefMicrographItem = new MenuItem("Add New Reference Micrograph");
                    addRefMicrographItem.setOnAction(e -> {
                        try {
                            addAlternateReferenceMicrograph(outerVBox, samples[finalSnum]);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    MenuItem editSampleMetadataItem = new MenuItem("Edit Sample Metadata");
                    editSampleMetadataItem.setOnAction(e -> {
                        try {
                            editSampleMetadata(samples[finalSnum].id, "");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    MenuItem deleteSampleItem = new MenuItem("Delete Sample");
                    deleteSampleItem.setOnAction(e -> {
                        deleteSample(samples[finalSnum].id);
                    });
                    MenuButton sampThreeDotButton = new MenuButton("...", null,
                            addRefMicrographItem,
                            editSampleMetadataItem,
                            deleteSampleItem);
                    sampThreeDotButton.getStyleClass().add("smallmenubutton");
                    sampleTPTopHBox.getChildren().add(sampThreeDotButton);

                    //sample movement buttons
                    if (sampleCount > 1) {
                        if (!isFirstSample) {
                            sampleTPTopHBox.getChildren().add(getMoveSampleImageView("up", samples[finalSnum]));
                        }
                        if (currentSampleNum < sampleCount) {
                            sampleTPTopHBox.getChildren().add(getMoveSampleImageView("down", samples[finalSnum]));
                        }
                    }

                    //add sample to gui
                    samplesVbox.getChildren().add( sampHBox );

                    //count parent micrographs for the move buttons
                    Integer micrographCount = 0;
                    MicrographMetadataType[] allMicrographs = samples[snum].micrographs;
                    for (Integer mnum=0; mnum<allMicrographs.length; ++mnum) {
                        if (allMicrographs[mnum].parentID == null) {
                            micrographCount++;
                        }
                    }
                    Integer currentMicrographNum = 1;
                    Boolean isFirstMicrograph = true;

                    //iterate through micrographs in sample
                    MicrographMetadataType[] micrographs = samples[snum].micrographs;
                    for (Integer mnum=0; mnum<micrographs.length; ++mnum) {
                        // Lambdas need an effectively final copy because mnum is reassigned by the
                        // loop.
                        final Integer finalMnum = mnum;
                        // Child micrographs are skipped here and drawn under their parent by
                        // addMicrographs.
                        if (micrographs[mnum].parentID == null) {
                            //only parent micrographs here because children are drawn inside during recursion
                            VBox innerVBox = new VBox();
                            innerVBox.setUserData(micrographs[mnum]);
                            // This indent is set only once the sample has a parent micrograph, so
                            // a sample without one gets no padding.
                            outerVBox.setPadding(new Insets(0,0,0,20));
                            HBox hBox = new HBox();
                            //get micrograph image
                            Image micrographImage = straboImages.getCompositeThumbnailImage(project.id, micrographs[mnum].id);
                            ImageView imageView = new ImageView(micrographImage);
                            // Thumbnails are scaled to 170 pixels wide with their aspect ratio
                            // kept.
                            imageView.fitWidthProperty().set(170);
                            imageView.setPreserveRatio(true);
                            imageView.setOnMouseClicked(e -> {
                                try {
                                    switchToMicrograph(project, micrographs[finalMnum], null);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            //create image view inside stack pane
                            StackPane stackPane = new StackPane();
                            stackPane.setUserData(micrographs[mnum]);
                            // Each registered pane carries its micrograph as userData, which lets
                            // it be matched back to a micrograph later. Entries are appended on
                            // every load.
                            groupHighlightPanes.add(stackPane); //keep track of highlight panes
                            Pane smallFeaturesPane = new Pane();
                            smallFeaturesPane.setUserData(micrographs[mnum]);
                            groupSmallFeaturePanes.add(smallFeaturesPane); //keep track of small features to hide/show
                            // The overlay setting is read only while building, so later toggles
                            // must update these panes through groupSmallFeaturePanes.
                            if ( !sidebarOverlayToggle.isSelected() ) {
                                smallFeaturesPane.setVisible(false);
                            }
                            smallFeaturesPane.setPickOnBounds(false); //clicks pass through to image underneath
                            // The image is added before the feature pane so the features are drawn
                            // on top of it. Because the feature pane does not pick on bounds,
                            // clicks on its empty area reach the image and switch micrographs.
                            stackPane.getChildren().add(imageView); //add iv to stackpane first, then sf pane (embedding order)
                            stackPane.getChildren().add(smallFeaturesPane);
                            addChildrenToPane(smallFeaturesPane, micrographs[mnum], imageView.getFitWidth(), imageView, "side");
                            stackPane.setMaxHeight(10);
                            hBox.getChildren().add(stackPane);
                            VBox buttonVBox = new VBox();
                            MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
                            addToGroupsItem.setOnAction(e -> {
                                try {
                                    micrographAddToGroup(micrographs[finalMnum].id);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
                            editMicrographDataItem.setOnAction(e -> {
                                try {
                                    editMicrographMetadata(micrographs[finalMnum].id);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
                            deleteMicrographItem.setOnAction(e -> {
                                deleteMicrograph(micrographs[finalMnum].id);
                            });
                            MenuButton threeDotButton = new MenuButton("...", null, addToGroupsItem,
                                    editMicrographDataItem,
                                    deleteMicrographItem);
                            threeDotButton.getStyleClass().add("smallmenubutton");
                            buttonVBox.getChildren().add(threeDotButton);
                            MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
                            addMicrographItem.setOnAction(e -> {
                                try {
                                    addMicrograph(innerVBox, samples[finalSnum], 150, stackPane);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            MenuItem addAlternateReferenceMicrographItem = new MenuItem("Add New Reference Micrograph");
                            addAlternateReferenceMicrographItem.setOnAction(e -> {
                                try {
                                    addAlternateReferenceMicrograph(outerVBox, samples[finalSnum]);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            MenuButton plusButton = new MenuButton("+", null, addMicrographItem);
                            plusButton.getStyleClass().add("smallmenubutton");
                            buttonVBox.getChildren().add(plusButton);

                            //micrograph movement buttons
                            if (micrographCount > 1) {
                                if (!isFirstMicrograph) {
                                    buttonVBox.getChildren().add(getMoveMicrographImageView("up", micrographs[finalMnum]));
                                }
                                if (currentMicrographNum < micrographCount) {
                                    buttonVBox.getChildren().add(getMoveMicrographImageView("down", micrographs[finalMnum]));
                                }
                            }

                            buttonVBox.setSpacing(3);
                            hBox.getChildren().add(buttonVBox);
                            hBox.setSpacing(5);

                            innerVBox.getChildren().add(hBox);

                            // "Reference" Label
                            Label mGLabel = new Label( micrographs[mnum].name + " (Reference)");
                            innerVBox.getChildren().add(mGLabel);


                            // Adds this parent's children below it, starting from a thumbnail
                            // width of 150.
                            addMicrographs(innerVBox, project, datasets[dnum], samples[snum], micrographs, 150, micrographs[mnum].id);

                            outerVBox.getChildren().add( innerVBox );

                            // Records the first parent micrograph across all datasets and samples,
                            // in display order. The flag is local, so each load picks it again.
                            if (firstMicrographDisplayed.equals(false)) {
                                firstMicrograph = micrographs[mnum];
                                firstMicrographDisplayed = true;
                            }

                            //increment current micrograph number for sample
                            currentMicrographNum++;
                            isFirstMicrograph = false;

                        }

                    }

                    isFirstSample = false;
                    currentSampleNum++;
                }
            }
        }
    }

    /**
     * Requires currentMicrograph and the spot's micrograph to be non-null, because their ids are
     * dereferenced. If the spot lies on another micrograph, that micrograph is loaded with the
     * spot passed along. Otherwise the spot is highlighted and its details are shown in place.
     */
    private void showSpot(SpotMetadataType inSpot) throws  IOException {
        MicrographMetadataType inMicrograph = straboMicroData.getMicrographThatHasSpot(inSpot);

        if (!inMicrograph.id.equals(currentMicrograph.id)) {
            //if the micrograph that the spot is in is not currently loaded, load first
            switchToMicrograph(currentProject, inMicrograph, inSpot);
        } else {
            highlightSpot(inSpot);
            showSpotDetails(inSpot);
        }

    }

    /**
     * Builds the spots sidebar with one pane per sample, one per parent micrograph, and nested
     * panes for child micrographs. Entries are appended to spotsVBox, which is not cleared here.
     */
    public void loadCurrentSpots() throws IOException {
        ProjectMetadataType project = straboMicroUtil.getCurrentProject();
        if (project != null) {

            //iterate through datasets in project
            DatasetMetadataType[] datasets = project.datasets;
            for (Integer dnum=0; dnum<datasets.length; ++dnum) {

                //iterate through samples in dataset
                SampleMetadataType[] samples = datasets[dnum].samples;
                for (Integer snum=0; snum<samples.length; ++snum) {
                    final Integer finalSnum = snum;

                    VBox outerVBox = new VBox();
                    outerVBox.setPadding(new Insets(0,0,0,20));
                    TitledPane titledPane = new TitledPane(samples[snum].sampleID.toUpperCase(), outerVBox);
                    titledPane.getStyleClass().add("spotsTP");
                    titledPane.setPadding(new Insets(0,0,0,0));

                    titledPane.setOnMouseClicked(e -> {
                        try {
                            straboMicroData.saveSampleSpotsExpanded(titledPane, samples[finalSnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    // A missing spots-expansion state defaults to expanded, the same as for the
                    // samples sidebar.
                    if (samples[snum].isSpotExpanded != null) {
                        System.out.println(samples[snum].sampleID.toUpperCase() + " " + samples[snum].isSpotExpanded);
                        titledPane.setExpanded(samples[snum].isSpotExpanded);
                    } else {
                        titledPane.setExpanded(true);
                    }

                    HBox sampHBox = new HBox();
                    sampHBox.setAlignment(Pos.TOP_LEFT);
                    sampHBox.getChildren().add( titledPane );


                    //add sample to gui
                    spotsVBox.getChildren().add( sampHBox );

                    //iterate through micrographs in sample
                    MicrographMetadataType[] micrographs = samples[snum].micrographs;
                    for (Integer mnum=0; mnum<micrographs.length; ++mnum) {
                        final Integer finalMnum = mnum;
                        if (micrographs[mnum].parentID == null) {
                            //only create TitledPanes for parent micrographs because children are drawn inside during recursion
                            VBox innerVBox = new VBox();
                            innerVBox.setUserData(micrographs[mnum]);
                            TitledPane mgTitledPane = new TitledPane(micrographs[mnum].name + " (Reference)", innerVBox);
                            mgTitledPane.getStyleClass().add("spotsTP");
                            mgTitledPane.setPadding(new Insets(0,0,0,0));
                            mgTitledPane.setOnMouseClicked(e -> {
                                try {
                                    straboMicroData.saveMicrographSpotsExpanded(mgTitledPane, micrographs[finalMnum].id);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            if (micrographs[mnum].isSpotExpanded != null) {
                                mgTitledPane.setExpanded(micrographs[mnum].isSpotExpanded);
                            } else {
                                mgTitledPane.setExpanded(true);
                            }

                            innerVBox.setPadding(new Insets(0,0,0,20));

                            // This local spotsVBox shadows the injected spotsVBox field for the
                            // rest of this block. Here it holds one micrograph's spot links. The
                            // sidebar itself was reached above, before this declaration.
                            VBox spotsVBox = new VBox();
                            spotsVBox.setPadding(new Insets(0,0,0,30));
                            // A null or empty spots array shows a "No spots." label in place of
                            // links.
                            if (micrographs[mnum].spots != null && micrographs[mnum].spots.length > 0) {
                                // The loop variable is a fresh final binding on each pass, so each
                                // link opens its own spot.
                                for (SpotMetadataType thisSpot : micrographs[mnum].spots) {
                                    Hyperlink spotHyperlink = new Hyperlink(thisSpot.name);
                                    spotHyperlink.getStyleClass().add("spotsHL");
                                    spotHyperlink.setOnAction(e -> {
                                        try {
                                            showSpot(thisSpot);
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    });
                                    spotsVBox.getChildren().add(spotHyperlink);
                                }
                            } else {
                                spotsVBox.getChildren().add(new Label("No spots."));
                            }
                            innerVBox.getChildren().add(spotsVBox);

                            addSpots(innerVBox, project, datasets[dnum], samples[snum], micrographs, 150, micrographs[mnum].id);

                            outerVBox.getChildren().add( mgTitledPane );
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a TitledPane for each micrograph whose parentID equals micrographId, then recurses into
     * that child's own children. Every level scans the whole inMicrographs array. The recursion
     * ends only if parentID links form a tree, because a cycle would recurse without end.
     */
    public void addSpots(VBox invBox, ProjectMetadataType inProject, DatasetMetadataType inDataset, SampleMetadataType inSample,
                             MicrographMetadataType[] inMicrographs, Integer thumbnailWidth, String micrographId) throws IOException {

        //look for children of the given micrograph
        for (Integer mnum = 0; mnum < inMicrographs.length; ++mnum) {
            final Integer finalMnum = mnum;
            //if it is a child, add it and recurse on its own children
            if (inMicrographs[mnum].parentID != null && inMicrographs[mnum].parentID.equals(micrographId)) {

                VBox outerVBox = new VBox();
                TitledPane titledPane = new TitledPane(inMicrographs[mnum].name, outerVBox);
                titledPane.getStyleClass().add("spotsTP");
                titledPane.setPadding(new Insets(0,0,0,0));

                titledPane.setOnMouseClicked(e -> {
                    try {
                        straboMicroData.saveMicrographSpotsExpanded(titledPane, inMicrographs[finalMnum].id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });

                if (inMicrographs[mnum].isSpotExpanded != null) {
                    titledPane.setExpanded(inMicrographs[mnum].isSpotExpanded);
                } else {
                    titledPane.setExpanded(true);
                }

                VBox innerVBox = new VBox();
                innerVBox.setUserData(inMicrographs[mnum]);
                // The content is indented by 20 per nesting level.
                outerVBox.setPadding(new Insets(0,0,0,20));
                HBox hBox = new HBox();
                // Each level is 20 narrower than its parent, so the sizes run 150, 130, 110 going
                // down the tree.
                Integer newThumbnailWidth = thumbnailWidth - 20;

                hBox.setSpacing(5);

                innerVBox.getChildren().add(hBox);

                VBox spotsVBox = new VBox();
                spotsVBox.setPadding(new Insets(0,0,0,30));
                if (inMicrographs[mnum].spots != null && inMicrographs[mnum].spots.length > 0) {
                    for (SpotMetadataType thisSpot : inMicrographs[mnum].spots) {
                        Hyperlink spotHyperlink = new Hyperlink(thisSpot.name);
                        spotHyperlink.getStyleClass().add("spotsHL");
                        spotHyperlink.setOnAction(e -> {
                            try {
                                showSpot(thisSpot);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        });
                        spotsVBox.getChildren().add(spotHyperlink);
                    }
                } else {
                    spotsVBox.getChildren().add(new Label("No spots."));
                }
                innerVBox.getChildren().add(spotsVBox);

                addSpots(innerVBox, inProject, inDataset, inSample, inMicrographs, newThumbnailWidth, inMicrographs[mnum].id);

                outerVBox.getChildren().add( innerVBox );

                // The child pane is added only after its subtree has been filled.
                invBox.getChildren().add(titledPane);
            }
        }

    }

    /**
     * Only refreshes the field and does not rebuild any sidebar.
     */
    public void reloadCurrentProject() throws IOException {
        currentProject = straboMicroUtil.getCurrentProject();
    }

    public void reloadCurrentData() throws IOException {
        samplesVbox.getChildren().clear();
        loadCurrentData();
    }




















    /**
     * Builds one collapsible entry per micrograph whose parentID equals micrographId, then
     * recurses so each entry holds its own children. Records with a null parentID are skipped, so
     * a null micrographId adds nothing.
     */
    public void addMicrographs(VBox invBox, ProjectMetadataType inProject,
                                DatasetMetadataType inDataset,
                                SampleMetadataType inSample,
                                MicrographMetadataType[] inMicrographs,
                                Integer thumbnailWidth,
                                String micrographId) throws IOException {

        // count the micrographs attached to this parent
        Integer micrographCount = 0;
        // First pass only counts the siblings, so the second pass knows which entry is last and
        // should get no down arrow.
        for (Integer mnum = 0; mnum < inMicrographs.length; mnum++) {
            if (inMicrographs[mnum].parentID != null) {
                if (inMicrographs[mnum].parentID.equals(micrographId)) {
                    micrographCount++;
                }
            }
        }

        Integer currentMicrographNum = 1;
        Boolean firstMicrograph = true;
        for (Integer mnum = 0; mnum < inMicrographs.length; mnum++) {
            // The loop variable is reassigned each turn, so the lambdas below capture this
            // per-entry copy instead.
            final Integer finalMnum = mnum;
            if (inMicrographs[mnum].parentID != null) {
                if (inMicrographs[mnum].parentID.equals(micrographId)) {
                    VBox outerVBox = new VBox();
                    TitledPane titledPane = new TitledPane(inMicrographs[mnum].name, outerVBox);
                    titledPane.getStyleClass().add("samplesAndGroupsTP");
                    titledPane.setPadding(new Insets(0, 0, 0, 0));

                    // save state after expand and collapse.
                    titledPane.setOnMouseClicked(e -> {
                        try {
                            straboMicroData.saveMicrographExpanded(titledPane, inMicrographs[finalMnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });


                    // A micrograph with no saved state opens expanded.
                    if (inMicrographs[finalMnum].isExpanded != null) {
                        titledPane.setExpanded(inMicrographs[finalMnum].isExpanded);
                    } else {
                        titledPane.setExpanded(true);
                    }

                    VBox innerVBox = new VBox();
                    innerVBox.setUserData(inMicrographs[mnum]);
                    outerVBox.setPadding(new Insets(0, 0, 0, 20));

                    HBox hBox = new HBox();

                    Image micrographImage = straboImages.getCompositeThumbnailImage(inProject.id, inMicrographs[mnum].id);

                    ImageView imageView = new ImageView(micrographImage);
                    imageView.fitWidthProperty().set(thumbnailWidth);
                    imageView.setPreserveRatio(true);

                    imageView.setOnMouseClicked(e -> {
                        try {
                            switchToMicrograph(inProject, inMicrographs[finalMnum], null);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });


                    StackPane stackPane = new StackPane();
                    stackPane.setUserData(inMicrographs[finalMnum]);
                    // These lists are appended to and never cleared here, so they must be created
                    // before the first call. Later code looks panes up by their user data.
                    groupHighlightPanes.add(stackPane);

                    Pane smallFeaturesPane = new Pane();
                    // Clicks on empty parts of the overlay fall through to the thumbnail
                    // underneath, which switches the big image.
                    smallFeaturesPane.setPickOnBounds(false);
                    smallFeaturesPane.setUserData(inMicrographs[finalMnum]);
                    groupSmallFeaturePanes.add(smallFeaturesPane);

                    // The overlay is always built but stays hidden while the sidebar overlay
                    // toggle is off, so flipping the toggle only needs to change visibility.
                    if (!(sidebarOverlayToggle.isSelected())) {
                        smallFeaturesPane.setVisible(false);
                    }

                    // Thumbnail goes in first so the feature overlay is stacked on top of it.
                    stackPane.getChildren().add(imageView);
                    stackPane.getChildren().add(smallFeaturesPane);
                    addChildrenToPane(smallFeaturesPane, inMicrographs[mnum], imageView.getFitWidth(), imageView, "side");

                    stackPane.setMaxHeight(10);

                    hBox.getChildren().add(stackPane);

                    VBox buttonVBox = new VBox();

                    MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
                    addToGroupsItem.setOnAction(e -> {
                        try {
                            micrographAddToGroup(inMicrographs[finalMnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
                    editMicrographDataItem.setOnAction(e -> {
                        try {
                            editMicrographMetadata(inMicrographs[finalMnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem editMicrographLocationItem = new MenuItem("Edit Micrograph Location");
                    editMicrographLocationItem.setOnAction(e -> {
                        try {
                            editMicrographLocation(inMicrographs[finalMnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
                    deleteMicrographItem.setOnAction(e -> {
                        deleteMicrograph(inMicrographs[finalMnum].id);
                    });

                    MenuButton threeDotButton = new MenuButton("...", null, addToGroupsItem, editMicrographDataItem, editMicrographLocationItem, deleteMicrographItem);
                    threeDotButton.getStyleClass().add("smallmenubutton");

                    buttonVBox.getChildren().add(threeDotButton);

                    // Each nesting level is 20 narrower than its parent. For example, 200 gives
                    // 180 for children and 160 for grandchildren. The same width is used for
                    // associated micrographs added from the "+" menu.
                    Integer newThumbnailWidth = thumbnailWidth - 20;

                    MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
                    addMicrographItem.setOnAction(e -> {
                        try {
                            addMicrograph(innerVBox, inSample, newThumbnailWidth, stackPane);
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuButton plusButton = new MenuButton("+", null, addMicrographItem);
                    plusButton.getStyleClass().add("smallmenubutton");

                    buttonVBox.getChildren().add(plusButton);

                    buttonVBox.setSpacing(3);

                    buttonVBox.getChildren().add(getNewShowHideImageView(inMicrographs[finalMnum]));

                    // move up and down arrows
                    if (micrographCount > 1) {
                        if (!firstMicrograph) {
                            buttonVBox.getChildren().add(getMoveMicrographImageView("up", inMicrographs[finalMnum]));
                        }
                        if (currentMicrographNum < micrographCount) {
                            buttonVBox.getChildren().add(getMoveMicrographImageView("down", inMicrographs[finalMnum]));
                        }
                    }

                    hBox.getChildren().add(buttonVBox);
                    hBox.setSpacing(5);

                    innerVBox.getChildren().add(hBox);

                    // Recursion happens before this pane is added to invBox, so children are built
                    // first. Arrays with a parent cycle would recurse without end.
                    addMicrographs(innerVBox, inProject, inDataset, inSample, inMicrographs, newThumbnailWidth, inMicrographs[mnum].id);

                    outerVBox.getChildren().add(innerVBox);

                    invBox.getChildren().add(titledPane);
                    firstMicrograph = false;
                    currentMicrographNum++;
                }
            }
        }
    }

    /**
     * The scroll position is read before the reload and restored after it, so rebuilding the list
     * does not jump back to the top.
     */
    public void moveSampleUp(SampleMetadataType inSample) throws IOException {
        System.out.println("Move " + inSample.sampleID + " up.");
        straboMicroData.moveSampleUp(inSample);
        setNeedToSave(true);
        Double vPos = samplesScrollPane.getVvalue();
        reloadCurrentData();
        samplesScrollPane.setVvalue(vPos);
    }

    public void moveSampleDown(SampleMetadataType inSample) throws IOException {
        System.out.println("Move " + inSample.sampleID + " down.");
        straboMicroData.moveSampleDown(inSample);
        setNeedToSave(true);
        Double vPos = samplesScrollPane.getVvalue();
        reloadCurrentData();
        samplesScrollPane.setVvalue(vPos);
    }

    public void moveMicrographUp(MicrographMetadataType inMicrograph) throws IOException {
        System.out.println("Move " + inMicrograph.name + " up.");
        straboMicroData.moveMicrographUp(inMicrograph);
        setNeedToSave(true);
        Double vPos = samplesScrollPane.getVvalue();
        reloadCurrentData();
        samplesScrollPane.setVvalue(vPos);
    }

    public void moveMicrographDown(MicrographMetadataType inMicrograph) throws IOException {
        System.out.println("Move " + inMicrograph.name + " down.");
        straboMicroData.moveMicrographDown(inMicrograph);
        setNeedToSave(true);
        Double vPos = samplesScrollPane.getVvalue();
        reloadCurrentData();
        samplesScrollPane.setVvalue(vPos);
    }

    public void addImageViewTooltip(ImageView inImageView, String tipString) {
        Tooltip tt = new Tooltip();
        tt.setShowDelay(new Duration(400));
        tt.setText(tipString);
        tt.setStyle("-fx-font: normal bold 14 Langdon; -fx-base: #AE3522; -fx-text-fill: #FFFFFF;");
        Tooltip.install(inImageView, tt);
    }

    /**
     * The returned icon carries the micrograph id as user data. Its click is consumed so it does
     * not bubble up to enclosing handlers such as the expand-state save.
     */
    public ImageView getMoveMicrographImageView(String upDown, MicrographMetadataType inMicrograph) {
        String inMicrographId = inMicrograph.id;
        ImageView thisImageView = null;
        if (upDown.equals("up")) {
            thisImageView = new ImageView(moveUpImage);
            thisImageView.setOnMouseClicked(e -> {
                try {
                    moveMicrographUp(inMicrograph);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.consume();
            });
            addImageViewTooltip(thisImageView, "Move Micrograph Up");
        } else {
            thisImageView = new ImageView(moveDownImage);
            thisImageView.setOnMouseClicked(e -> {
                try {
                    moveMicrographDown(inMicrograph);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.consume();
            });
            addImageViewTooltip(thisImageView, "Move Micrograph Down");
        }
        thisImageView.setFitWidth(10);
        thisImageView.setFitHeight(10);
        // The whole 10x10 box is clickable, including transparent pixels.
        thisImageView.setPickOnBounds(true);
        thisImageView.setUserData(inMicrographId);
        return thisImageView;
    }

    public ImageView getMoveSampleImageView(String upDown, SampleMetadataType inSample) {
        String inSampleId = inSample.id;
        ImageView thisImageView = null;
        if (upDown.equals("up")) {
            thisImageView = new ImageView(moveUpImage);
            thisImageView.setOnMouseClicked(e -> {
                try {
                    moveSampleUp(inSample);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.consume();
            });
            addImageViewTooltip(thisImageView, "Move Sample Up");
        } else {
            thisImageView = new ImageView(moveDownImage);
            thisImageView.setOnMouseClicked(e -> {
                try {
                    moveSampleDown(inSample);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.consume();
            });
            addImageViewTooltip(thisImageView, "Move Sample Down");
        }
        thisImageView.setFitWidth(10);
        thisImageView.setFitHeight(10);
        thisImageView.setPickOnBounds(true);
        thisImageView.setUserData(inSampleId);
        return thisImageView;
    }

    /**
     * The icon shows the action, not the state. A visible micrograph gets the hide icon and a
     * hidden one gets the show icon. The id is stored as a String in user data because
     * isToggleVisible and toggleImageView cast it back.
     */
    public ImageView getNewShowHideImageView(MicrographMetadataType inMicrograph) {
        String toggleMicrographId = inMicrograph.id;
        ImageView thisImageView = null;
        if (inMicrograph.isMicroVisible) {
            thisImageView = new ImageView(hideImage);
        } else {
            thisImageView = new ImageView(showImage);
        }
        thisImageView.setFitWidth(15);
        thisImageView.setFitHeight(15);
        thisImageView.setOnMouseClicked(e -> {
            try {
                toggleImageView(toggleMicrographId);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        thisImageView.setPickOnBounds(true);
        thisImageView.setUserData(toggleMicrographId);
        // Every icon ever created is kept here, so several icons may share one id. The lookups
        // below act on all of them.
        groupShowHideImageViews.add(thisImageView);
        return thisImageView;
    }


    /**
     * Visibility is read back from the icon's image file name. "hide.png" means currently shown.
     * With no matching icon the answer is true, and with several the last one found wins.
     */
    public Boolean isToggleVisible(String inMicrographId) {
        Boolean returnToShow = true;
        for (ImageView eachImageView : groupShowHideImageViews) {
            String micrographId = (String) eachImageView.getUserData();
            if (micrographId.equals(inMicrographId)) {
                String fileURL = eachImageView.getImage().getUrl();
                String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
                if (fileName.equals("hide.png")) {
                    returnToShow = true;
                } else {
                    returnToShow = false;
                }
            }
        }
        return returnToShow;
    }

    public void refreshBigImage() throws IOException {
        System.out.println("switching image !!!!");
        bigImageView.setImage(straboMicrographImages.getCompositeMicrographImage(currentProject.id, currentMicrograph.id));
        // The children drawn over the image (points) and their outlines follow the new composite.
        addChildrenToPane(featuresPane, currentMicrograph, micrographImageWidth, bigImageView, "big");
    }


    /**
     * Flips every icon for this id and saves the new visibility. The parent's composite is then
     * rebuilt on a worker thread while the switching indicator shows.
     */
    public void toggleImageView(String inMicrographId) throws IOException {
        System.out.println("toggle checking " + inMicrographId);
        String useInMicrographId = inMicrographId;
        for (ImageView eachImageView : groupShowHideImageViews) {
            String micrographId = (String) eachImageView.getUserData();
            if (micrographId.equals(inMicrographId)) {
                String fileURL = eachImageView.getImage().getUrl();
                String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
                if (fileName.equals("hide.png")) {
                    eachImageView.setImage(showImage);
                    System.out.println("change to hidden");
                    straboMicroData.saveMicrographVisibility(false, inMicrographId);
                } else {
                    eachImageView.setImage(hideImage);
                    System.out.println("change to shown");
                    straboMicroData.saveMicrographVisibility(true, inMicrographId);
                }
            }
        }

        // call() runs off the JavaFX thread. onSucceeded runs back on it, which is why all UI
        // updates live there. If call() throws, onSucceeded never runs, hideSwitching included.
        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                refreshCompositeImage(inMicrographId);

                return null;
            }
        };
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done!!");
                // The big image is only redrawn when the toggled micrograph sits directly on the
                // one being shown.
                MicrographMetadataType parentMicrograph = straboMicroData.getParentMicrograph(inMicrographId, currentProject);
                if (parentMicrograph.id.equals(currentMicrograph.id)) {
                    try {
                        refreshBigImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    reloadCurrentData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentGroups();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentSpots();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The visibility is stored in the project, so the project needs saving.
                setNeedToSave(true);
                reHighlightActivePane();
                hideSwitching();
            }
        });
        new Thread(sleeper).start();
        // The indicator is shown after the thread starts. The two only interleave through
        // onSucceeded, which cannot run until this method has returned to the event loop.
        showSwitching();

    }

    /**
     * The edited record replaces the stored one before the rebuild, so the composite uses the new
     * location.
     */
    public void receiveLocationEdit(MicrographMetadataType inMicrograph) throws IOException {
        straboMicroData.replaceMicrograph(inMicrograph);

        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                refreshCompositeImage(inMicrograph.id);

                return null;
            }
        };
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done!!");
                try {
                    reloadCurrentData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentGroups();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentSpots();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MicrographMetadataType parentMicrograph = straboMicroData.getParentMicrograph(inMicrograph.id, currentProject);
                if (currentMicrograph.id.equals(parentMicrograph.id)) {
                    try {
                        refreshBigImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Marks unsaved changes only after the reload and the refresh have run.
                setNeedToSave(true);
                reHighlightActivePane();
                hideSwitching();
            }
        });
        new Thread(sleeper).start();
        showSwitching();
    }

    /**
     * Deletion proceeds only on OK. Cancel or closing the dialog yields no OK and does nothing.
     */
    public void deleteMicrograph(String inMicrographId) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this micrograph?");
        Optional<ButtonType> result = alert.showAndWait();
        result.filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    try {
                        doDeleteMicrograph(inMicrographId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
    }

    public void doDeleteMicrograph(String inMicrographId) throws IOException {
        straboMicroData.deleteMicrograph(inMicrographId);
        // A top-level micrograph has no parent, hence the null check before comparing ids below.
        MicrographMetadataType parentMicrograph = straboMicroData.getParentMicrograph(inMicrographId, currentProject);

        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                refreshCompositeImage(inMicrographId);
                return null;
            }
        };
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done!!");
                try {
                    reloadCurrentData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentGroups();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentSpots();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the deleted micrograph is the one on screen, the big pane is cleared instead
                // of refreshed.
                if (currentMicrograph.id.equals(inMicrographId)) {
                    clearBigPane();
                }

                if (parentMicrograph != null) {
                    if (currentMicrograph.id.equals(parentMicrograph.id)) {
                        try {
                            refreshBigImage();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Starts empty so a failed lookup deletes no files.
                String[] foundMicrographs = new String[0];
                try {
                    foundMicrographs = straboMicroData.recursiveMicrographs(inMicrographId);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Files are removed last, after the panels have been rebuilt from the updated
                // data.
                for (String thisFoundMicrograph : foundMicrographs) {
                    straboMicroUtil.deleteMicrographFiles(currentProject.id, thisFoundMicrograph);
                }
                setNeedToSave(true);
                reHighlightActivePane();
                hideSwitching();
            }
        });

        new Thread(sleeper).start();

        showSwitching();
    }

    /**
     * Rebuilds the parent's "small" composite so the change shows up in it. Nothing happens for a
     * micrograph without a parent. Only the side effect of the rebuild is wanted: the returned
     * image is dropped at once and a collection is requested to free its memory.
     */
    void refreshCompositeImage(String inMicrographId) throws IOException {
        MicrographMetadataType parentMicrograph = straboMicroData.getParentMicrograph(inMicrographId, currentProject);
        if (parentMicrograph != null) {
            Image newParentImage = straboMicrographImages.rebuiltCompositeImage(parentMicrograph.id, "small");
            newParentImage = null;

            System.gc();
        }
    }

    /**
     * The zoom is reset at once, but fitWidth runs on the JavaFX thread about 50 ms later, after a
     * pause on a worker thread, rather than in the same call.
     */
    public void initializeBigImage() {
        panAndZoomPane.resetZoom();
        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                return null;
            }
        };
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                panAndZoomPane.fitWidth();
            }
        });
        new Thread(sleeper).start();
    }

    public void changeLabel() {
        loggedInLabel.setText("foo");
        System.out.println("change label");
    }

    void closeProgram() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to Exit?");
        Optional<ButtonType> result = alert.showAndWait();
        result.filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    System.out.println("OK pressed");
                    // The stage is found through the menu bar's scene, so this only works once the
                    // menu bar is attached to a shown window.
                    Stage stage = (Stage) frontPageMenu.getScene().getWindow();
                    stage.close();
                });
    }

    /**
     * The group is deleted only on OK. The group panel is reloaded right after, and unsaved
     * changes are flagged.
     */
    private void deleteGroup(String inGroupId) throws IOException {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this group?");
        Optional<ButtonType> result = alert.showAndWait();
        result.filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    try {
                        straboMicroData.deleteGroup(inGroupId);
                        reloadCurrentGroups();
                        setNeedToSave(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
    }

    //JavaFX types
    //ImageView

    //Pane objects
    //micrographUI pane and its children
    /**
     * Each spot geometry has its own pane so it can be cleared on its own when micrographs switch.
     */

    //Project related Objects

    //groups related objects

    //Micrograph image related objects
    /**
     * Null until a micrograph has been shown; set from the composite image width on each switch.
     */





    private void deleteMicrographFromGroup(String inGroupId, String inMicrographId) throws IOException {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to remove this micrograph from this group?");

        Optional<ButtonType> result = alert.showAndWait();

        // Only OK removes the micrograph; closing the dialog or any other button leaves the group
        // unchanged.
        result.filter(response -> response == ButtonType.OK).ifPresent(response -> {
            try {
                straboMicroData.deleteMicrographFromGroup(inGroupId, inMicrographId);
                reloadCurrentGroups();
                setNeedToSave(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Opens the micrograph picker limited to the one group given, as a single-element group array.
     */
    private void groupPaneAddMicrographToGroup(String inGroupId) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupSelectMicrograph.fxml"));
        Parent parent = loader.load();
        groupSelectMicrograph controller = loader.getController();

        controller.setFrontPageController(this);
        String[] groupArray = { inGroupId };
        controller.setGroupArray(groupArray);

        controller.setupInterface();

        //Create a stage for this fxml to be shown in
        Stage stage = new Stage(StageStyle.DECORATED);

        //set scene
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        //set the modality of this stage
        stage.initModality(Modality.APPLICATION_MODAL);

        //show this stage
        stage.showAndWait();

    }


    /**
     * Opens the instrument and image dialog for the current project, dataset and sample, with a
     * fixed file name, new empty containers and the "associated" request type.
     */
    private void doShowInstrumentTest() throws IOException {
        FXMLLoader loader =
                new FXMLLoader(getClass().getResource("/org/pritara/openProjectInstrumentAndImageInfo.fxml"));
        Parent parent = loader.load();
        openProjectInstrumentAndImageInfo controller = loader.getController();

        controller.setFrontPageController(this);
        controller.setCurrentProject(currentProject);
        controller.setCurrentDataset(currentDataset);
        controller.setCurrentSample(useCurrentSample);
        controller.setFile(new File("foo.bar"));
        controller.setvBox(new VBox());
        controller.setRequestType("associated");
        controller.setThumbnailWidth(50);
        controller.setSideBarStackPane(new StackPane());

        controller.setupInterface();



        //Create a stage for this fxml to be shown in
        Stage stage = new Stage(StageStyle.DECORATED);

        //set scene
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        //set the modality of this stage
        stage.initModality(Modality.APPLICATION_MODAL);

        //show this stage
        stage.showAndWait();

    }


    /**
     * With existing groups, the user picks a group and then micrographs. With none, a new group is
     * created first, and the flag sends the dialog on to micrograph picking.
     */
    @FXML
    void groupPaneAddMicrographsToGroups(ActionEvent event) throws BackingStoreException, IOException {

        Boolean showGroupsPicker = false;
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        if (currentProject.groups != null && currentProject.groups.length > 0) { showGroupsPicker = true; }

        if (showGroupsPicker.equals(true)) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupSelectGroup.fxml"));
            Parent parent = loader.load();
            groupSelectGroup controller = loader.getController();

            //set reference to the controller from this file
            controller.setFrontPageController(this);
            controller.setGoToPickMicrograph(true);
            controller.setupInterface();

            //Create a stage for this fxml to be shown in
            Stage stage = new Stage(StageStyle.DECORATED);

            //set scene
            stage.setScene(new Scene(parent));

            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            //set the modality of this stage
            stage.initModality(Modality.APPLICATION_MODAL);

            //show this stage
            stage.showAndWait();

        } else {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupCreateNewGroup.fxml"));
            Parent parent = loader.load();
            groupCreateNewGroup controller = loader.getController();

            //set reference to the controller from this file
            controller.setFrontPageController(this);
            controller.setGoToPickMicrograph(true);

            //Create a stage for this fxml to be shown in
            Stage stage = new Stage(StageStyle.DECORATED);

            //set scene
            stage.setScene(new Scene(parent));

            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            //set the modality of this stage
            stage.initModality(Modality.APPLICATION_MODAL);

            //show this stage
            stage.showAndWait();
        }
    }


    @FXML
    void groupPaneCreateNewGroup(ActionEvent event) throws BackingStoreException, IOException {

        System.out.println("create new group");


            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupCreateNewGroup.fxml"));
            Parent parent = loader.load();
            groupCreateNewGroup controller = loader.getController();

            //set reference to the controller from this file
        controller.setFrontPageController(this);
        controller.setGoToPickMicrograph(true);

            //Create a stage for this fxml to be shown in
            Stage stage = new Stage(StageStyle.DECORATED);

            //set scene
            stage.setScene(new Scene(parent));

            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            //set the modality of this stage
            stage.initModality(Modality.APPLICATION_MODAL);

            //show this stage
            stage.showAndWait();

    }


    /**
     * Same branching as groupPaneAddMicrographsToGroups, but the micrograph is already known, so
     * the flag is false and the dialog does not go on to micrograph picking.
     */
    public void micrographAddToGroup(String micrographId) throws IOException {

        Boolean showGroupsPicker = false;
        String[] micrographArray = { micrographId };
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
        if (currentProject.groups != null && currentProject.groups.length > 0) { showGroupsPicker = true; }

        if (showGroupsPicker.equals(true)) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupSelectGroup.fxml"));
            Parent parent = loader.load();
            groupSelectGroup controller = loader.getController();

            //set reference to the controller from this file
            controller.setFrontPageController(this);
            controller.setMicrographArray(micrographArray);
            controller.setGoToPickMicrograph(false);
            controller.setupInterface();

            //Create a stage for this fxml to be shown in
            Stage stage = new Stage(StageStyle.DECORATED);

            //set scene
            stage.setScene(new Scene(parent));

            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            //set the modality of this stage
            stage.initModality(Modality.APPLICATION_MODAL);

            //show this stage
            stage.showAndWait();

        } else {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupCreateNewGroup.fxml"));
            Parent parent = loader.load();
            groupCreateNewGroup controller = loader.getController();

            //set reference to the controller from this file
            controller.setFrontPageController(this);
            controller.setMicrographArray(micrographArray);
            controller.setGoToPickMicrograph(false);

            //Create a stage for this fxml to be shown in
            Stage stage = new Stage(StageStyle.DECORATED);

            //set scene
            stage.setScene(new Scene(parent));

            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            //set the modality of this stage
            stage.initModality(Modality.APPLICATION_MODAL);

            //show this stage
            stage.showAndWait();
        }


    }


    /**
     * Marks the project unsaved even when nothing is added, for example when either array is
     * empty. Pairs already present are skipped, so repeated ids are never added to a group twice.
     */
    public void receiveMicrographsForGroups(String[] inMicrographs, String[] inGroups) throws IOException {

        setNeedToSave(true);

        for (String groupId : inGroups) {
            for (String micrographId : inMicrographs) {
                if (!straboMicroUtil.groupHasMicrograph(groupId, micrographId)) {
                    straboMicroData.addMicrographToGroup(micrographId, groupId);
                    addMicrographToGroupInterface(micrographId, groupId);
                }
            }
        }
    }


    /**
     * Clears loaded data first, then the user folders, then the stored preferences. Cancel at the
     * unsaved-changes question keeps all three.
     */
    @FXML
    void doClearSidebar(ActionEvent event) throws IOException, BackingStoreException, InterruptedException {

        clearAllData();
        if (straboPrefs.getBoolean("needToSave").equals(true)) return;
        straboMicroUtil.deleteUserFolders();
        straboPrefs.clearPrefs();

    }


    /**
     * bigImageView must be set before this is called. Clearing every layer keeps stale spots off a
     * blank image.
     */
    public void clearBigPane() {
        bigImageView.setImage(null);
        featuresPane.getChildren().clear();
        drawingPane.getChildren().clear();

        pointSpotsPane.getChildren().clear();
        lineSpotsPane.getChildren().clear();
        polygonSpotsPane.getChildren().clear();
        spotLabelsPane.getChildren().clear();
    }


    /**
     * Resets every group pane to the clear style, then highlights each pane whose micrograph id
     * matches. Every pane's user data must be a MicrographMetadataType with a non-null id.
     */
    public void highlightMicrograph(String inMicrographId) {

        for (Pane thisPane : groupHighlightPanes) {
            thisPane.getStyleClass().clear();
            thisPane.getStyleClass().add("paneClearHighlight");

            MicrographMetadataType thisMicrograph = (MicrographMetadataType) thisPane.getUserData();
            if (thisMicrograph.id.equals(inMicrographId)) {
                thisPane.getStyleClass().clear();
                thisPane.getStyleClass().add("paneHighlight");
            }

        }
    }


    /**
     * Cancels any edit in progress and clears the overlay features before the new image loads.
     */
    void switchToMicrograph(ProjectMetadataType inProject, MicrographMetadataType inMicrograph, SpotMetadataType inSpot) throws IOException {
        cancelEdits();

        featuresPane.getChildren().clear();

        // Builds the composite image off the JavaFX thread. Only the block passed to runLater
        // touches the scene graph.
        Task<Void> task = new Task<Void>() {
            @Override public Void call() throws Exception {

                showSwitching();

                currentMicrographId = inMicrograph.id;
                currentMicrograph = inMicrograph;
                showMicrographDetails();


                try {
                    micrographImage = straboImages.getCompositeMicrographImage(
                            inProject.id, inMicrograph.id);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Each switch shows the image it loaded itself: when two switches overlap, the
                // other one may already have cleared the field.
                Image shownImage = micrographImage;

                Platform.runLater(() -> {
                    //JavaFX thread

                    //add new image
                    bigImageView.setImage(shownImage);
                    // Keeps the width before the field is set to null; the field is cleared so the
                    // image is held only by the view.
                    micrographImageWidth = shownImage.getWidth();
                    micrographImage = null;
                    System.gc();
                    micrographLabel.setVisible(true);

                    //clear all spot panes
                    drawingPane.getChildren().clear();
                    pointSpotsPane.getChildren().clear();
                    lineSpotsPane.getChildren().clear();
                    polygonSpotsPane.getChildren().clear();
                    spotLabelsPane.getChildren().clear();
                    try {
                        drawMicrographSpots(inMicrograph);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    reHighlightActivePane();

                    activeLine.setStrokeWidth(getLineWidth());
                    activePolygonLine.setStrokeWidth(getLineWidth());

                    //add the ruler
                    drawRulers();


                });

                return null;
            }
        };

        // onSucceeded runs on the JavaFX thread and uses micrographImageWidth, which is set in the
        // runLater block posted earlier in call.
        task.setOnSucceeded(e -> {

            hideSwitching();
            initializeBigImage();
            try {
                addChildrenToPane(featuresPane, inMicrograph, micrographImageWidth, bigImageView, "big");
            } catch (IOException f) {
                f.printStackTrace();
            }
            try {
                gatherParentLocationInfo();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // A null spot means only the micrograph is shown, with no spot highlighted or
            // detailed.
            if (inSpot != null) {
                highlightSpot(inSpot);
                try {
                    showSpotDetails(inSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            System.gc();
        });

        new Thread(task).start();


    }


    /**
     * Same as highlightMicrograph but matches currentMicrograph, which must be set before this
     * runs.
     */
    public void reHighlightActivePane() {
        for (Pane thisPane : groupHighlightPanes) {
            thisPane.getStyleClass().clear();
            thisPane.getStyleClass().add("paneClearHighlight");

            MicrographMetadataType thisMicrograph = (MicrographMetadataType) thisPane.getUserData();
            if (thisMicrograph.id.equals(currentMicrograph.id)) {
                thisPane.getStyleClass().clear();
                thisPane.getStyleClass().add("paneHighlight");
            }

        }
    }


    /**
     * Yes saves and then loads, No drops the unsaved flag and opens without saving, Cancel keeps
     * the current project.
     */
    @FXML
    void openLocalProject(ActionEvent event) throws IOException, InterruptedException {

        if (straboPrefs.getBoolean("needToSave").equals(true)) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Save?");
            alert.setHeaderText("Unsaved changes. Do you want to save?");

            ButtonType buttonTypeCancel = new ButtonType("Cancel");
            ButtonType buttonTypeNo = new ButtonType("No");
            ButtonType buttonTypeYes = new ButtonType("Yes");

            alert.getButtonTypes().setAll(buttonTypeCancel, buttonTypeNo, buttonTypeYes);
            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == buttonTypeYes){
                doSaveProjectAndLoadLocal();
            } else if (result.get() == buttonTypeNo) {
                setNeedToSave(false);
                doOpenProject();
            } else {
                alert.close();
            }
        } else {
            doOpenProject();
        }
    }


    /**
     * A null file means the chooser was cancelled. featuresPane must already be in a shown window
     * to parent the dialog.
     */
    void doOpenProject() throws IOException, InterruptedException {

        FileChooser fileChooser = new FileChooser();
        //Set extension filter for project files
        FileChooser.ExtensionFilter imageFilter = new FileChooser.ExtensionFilter("StraboMicro SMZ Files", "*.smz");
        fileChooser.getExtensionFilters().add(imageFilter);

        //Show open file dialog
        Stage thisStage = (Stage) featuresPane.getScene().getWindow();
        File file = fileChooser.showOpenDialog(thisStage);

        if (file != null) {
            doLoadLocalFile(file);
        }
    }


    public void doLoadRemoteDownload(File inFile) throws InterruptedException {
        LoadRemoteFile(inFile);
    }


    /**
     * Blocks the calling thread in 100 ms steps and posts a title change on every pass, so it must
     * not run on the JavaFX thread. Afterwards the local file name is blanked and the project is
     * marked unsaved.
     */
    public void LoadRemoteFile(File inFile) throws InterruptedException {

        Runnable loadLocalFileTask = () -> {
            try {
                doLoadLocalFile(inFile);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
        };
        //run the local file load task in a separate thread
        Thread LoadingThread = new Thread(loadLocalFileTask);
        LoadingThread.start();

        //wait for the loading thread to finish, setting the window title meanwhile
        while (LoadingThread.isAlive()) {
            Thread.sleep(100);
            // Titles the window for a remote load; doLoadLocalFile later skips setting a path
            // title for remote names.
            Platform.runLater(() -> setStageTitle("Remotely Loaded File"));
        }

        //a remote file has no local file name
        straboPrefs.setString("localFileName","");
        setNeedToSave(true);
    }

    //load a local file
    public void doLoadLocalFile(File inFile) throws InterruptedException {

        //first load a screen so the user knows something is happening
        Platform.runLater(()->showLoading());


        //first clear any data that is currently loaded
        Runnable clearDataTask = () -> {
            try {
                clearAllData();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        };

        //run the clear data task
        Thread clearDataThread = new Thread(clearDataTask);
        clearDataThread.start();
        //wait for it to finish
        while (clearDataThread.isAlive()) { Thread.sleep(5); }


        // Extracts the archive into the user's Documents/StraboMicroData folder, then loads the
        // project into the interface on the JavaFX thread.
        Runnable loadLocalFileTask = () -> {
            //Zip file task
            //unzip the project into the user's home path
            String destDir = System.getProperty("user.home") +
                    File.separator + "Documents";
            destDir = destDir + File.separator + "StraboMicroData";

            ZipFile zipFile = new ZipFile(inFile.toString());
            // With run-in-thread set, extractAll returns at once and extraction continues in the
            // background; the loop below polls the monitor until it leaves BUSY. Without this,
            // extractAll blocks and the progress meter never moves.
            zipFile.setRunInThread(true);

            ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
            try {

                zipFile.extractAll(destDir);
                Platform.runLater(()->System.out.println("unzipping file..."));
                while (progressMonitor.getState() == ProgressMonitor.State.BUSY) {

                    // zip4j reports percent done as 0 to 100, while ProgressIndicator takes 0.0 to
                    // 1.0, so 42 becomes 0.42.
                    Double showPercent = ((double)zipFile.getProgressMonitor().getPercentDone()/(double)100);
                    Platform.runLater(()->loadingProgressMeter.setProgress(showPercent));
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }


            } catch (ZipException e) {
                e.printStackTrace();
            }

            //When unzip is complete, get the project ID from the microdata file
            String currentProjectId = straboMicroUtil.getProjectIdFromFolder();
            straboPrefs.setString("currentProjectId", currentProjectId);

            // Loads data, groups, spots and tags in that order before switching micrographs. Each
            // load catches its own IOException, so one failure does not stop the rest.
            Platform.runLater(() -> {
                //JavaFX thread
                //load the project data into the interface
                try {
                    loadCurrentData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    loadCurrentGroups();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    loadCurrentSpots();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    loadCurrentTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }



                // Switches only when both a project and a first micrograph are set; an empty
                // project leaves the big pane as it is.
                if (currentProject != null && firstMicrograph != null) {
                    try {
                        switchToMicrograph(currentProject, firstMicrograph, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //Set the title of the window
                //determine if remote or not
                String fileName = inFile.toString();
                //if it contains remoteFileLoadForMicro it was remote
                //if not is is local.
                if (!fileName.contains("remoteFileLoadForMicro")) {
                    setStageTitle(inFile.toString());
                    straboPrefs.setString("localFileName", inFile.toString());
                } else {
                    straboPrefs.setString("localFileName","");
                }

                hideLoading();
                openSlideMenu();

                //clean up
                String tempFileName = System.getProperty("user.home") +
                        File.separator + "Documents" +
                        File.separator + "StraboMicroData" +
                        File.separator + "remoteFileLoadForMicro.smz";
                // Deletes the downloaded temporary archive once its contents are loaded; a local
                // load finds no such file and skips this.
                File tempFile = new File(tempFileName);
                if (tempFile.exists()) { tempFile.delete(); }

            });

        };

        //run the local file load task in a separate thread
        Thread loadLocalThread = new Thread(loadLocalFileTask);
        loadLocalThread.start();

    }

    /**
     * Unlike doLoadLocalFile, this clears on the calling thread, always records the file as the
     * local file name, and loads only data and groups.
     */
    public void bkupdoLoadLocalFile(File inFile) {

        //first load a screen so the user knows something is happening
        showLoading();

        //first clear any data that is currently loaded
        try {
            clearAllData();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        Runnable loadLocalFileTask = () -> {
            //Zip file task
            //unzip the project into the user's home path
            String destDir = System.getProperty("user.home") +
                    File.separator + "Documents";
            destDir = destDir + File.separator + "StraboMicroData";

            ZipFile zipFile = new ZipFile(inFile.toString());
            ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
            try {

                // Without run-in-thread set, extractAll returns only when extraction ends, so the
                // loop that follows rarely sees BUSY.
                zipFile.extractAll(destDir);
                while (progressMonitor.getState() == ProgressMonitor.State.BUSY) {

                    System.out.println(zipFile.getProgressMonitor().getPercentDone());
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }


            } catch (ZipException e) {
                e.printStackTrace();
            }

            //When unzip is complete, get the project ID from the microdata file
            String currentProjectId = straboMicroUtil.getProjectIdFromFolder();
            straboPrefs.setString("currentProjectId", currentProjectId);
            straboPrefs.setString("localFileName", inFile.toString());

                Platform.runLater(() -> {
                    //JavaFX thread
                    //load the project data into the interface
                    try {
                        loadCurrentData();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        loadCurrentGroups();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }



                    if (currentProject != null && firstMicrograph != null) {
                        try {
                            switchToMicrograph(currentProject, firstMicrograph, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    //Set the title of the window
                    setStageTitle(inFile.toString());

                    hideLoading();
                    openSlideMenu();
                });

            };


        //run the local file load task in a separate thread
        Thread loadLocalFileThread = new Thread(loadLocalFileTask);
        loadLocalFileThread.start();

    }


    /**
     * With unsaved changes, the prompt is asked on the JavaFX thread (posted there from any other
     * thread) and the clear happens from the answer. Otherwise the clear runs directly on the
     * calling thread.
     */
    public void clearAllData() throws IOException, InterruptedException {

        if (straboPrefs.getBoolean("needToSave").equals(true)) {

            Runnable ask = ()->{
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

                alert.setTitle("Save?");
                alert.setHeaderText("Unsaved changes. Do you want to save?");


                ButtonType buttonTypeCancel = new ButtonType("Cancel");
                ButtonType buttonTypeNo = new ButtonType("No");
                ButtonType buttonTypeYes = new ButtonType("Yes");

                alert.getButtonTypes().setAll(buttonTypeCancel, buttonTypeNo, buttonTypeYes);

                Optional<ButtonType> result = alert.showAndWait();

                // Yes saves before clearing, No clears without saving, and Cancel keeps the loaded
                // data.
                if (result.get() == buttonTypeYes){
                    try {
                        doSaveProjectAndClear();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (result.get() == buttonTypeNo) {
                    try {
                        doClearAllData();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    alert.close();
                }

            };
            if (Platform.isFxApplicationThread()) ask.run(); else Platform.runLater(ask);

        } else {
            doClearAllData();
        }
    }


/**
 * Controller for the main window. It holds the open project, dataset and micrograph, and the stack
 * of panes drawn over bigImageView. Clearing a project nulls these fields and empties the panes.
 */

    // The view showing the current micrograph image

    // These are additional Layers on top of the bigImageView
    // They are used to draw overlays, mouse cursors and whatever is needed over the
    // background layers below.

    /**
     * There is one overlay pane for each spot geometry, plus labels and highlight. doClearAllData
     * empties each of them.
     */



    /**
     * doClearAllData resets this to "pan".
     */




    






    private void doClearAllData() throws IOException, InterruptedException {
        // First, erase and delete the user folders
        straboMicroUtil.deleteUserFolders();

        // wait 1 millisecond
        Thread.sleep(1);

        // These UI changes are queued for the FX thread and may run after this method has
        // returned. By then the prefs are already removed and currentProject is null, so nothing
        // in this block may read project state.
        Platform.runLater(() ->
        {
            // Clear UI and data elements of this project
            samplesVbox.getChildren().clear();
            groupsVbox.getChildren().clear();
            spotsVBox.getChildren().clear();
            tagsVBox.getChildren().clear();
            tagDetailsVBox.getChildren().clear();
            hideTagDetails();
            bigImageView.setImage(null);
            featuresPane.getChildren().clear();
            pointSpotsPane.getChildren().clear();
            lineSpotsPane.getChildren().clear();
            polygonSpotsPane.getChildren().clear();
            spotLabelsPane.getChildren().clear();
            highlightPane.getChildren().clear();
            detailedNotesHBox.setVisible(false);
            allNotesVBox.getChildren().clear();
            micrographLabel.setVisible(false);
            detailsVBox.getChildren().clear();
            closeSlideMenu();
            hideRulers();
        });

        // Don't forget to clear the preferences
        straboPrefs.removePref("currentProjectID");
        straboPrefs.removePref("currentProjectId"); // both spellings of the key are in use
        straboPrefs.removePref("localFileName");
        straboPrefs.removePref("needToSave");
        
        // From here until loadNewProject runs again, currentProject and currentMicrograph are
        // null. Code that reads their ids needs a project loaded first.
        currentProject = null;
        currentMicrograph = null;

        // Delete the temp.zip if it is around
        String userDocumentPath = straboMicroUtil.getStraboDir();
        // getStraboDir() is joined to the file name with no separator, so its result must end with
        // one. For example, "dir/" gives "dir/temp.zip".
        String tempName = userDocumentPath + "temp.zip";
        File tempFile = new File(tempName);

        // The result of delete() is ignored. A file that cannot be removed is left in place
        // without any notice.
        if (tempFile.exists()){
            tempFile.delete();
        }

        setStageTitle(""); // Remove title from bar
        // doLoadLocalFile clears on its own worker thread, so the buttons change on the FX thread.
        if (Platform.isFxApplicationThread()) disableAllButtons(); else Platform.runLater(this::disableAllButtons);
        cursorMode = "pan";
        setNeedToSave(false);
    }

    // Clear out screen data but don't erase the user filesystem
    // The UI will need to be reloaded with new data and images afterwards
    private void doClearScreenData() throws IOException {
            // Clear UI and data elements of this project
            samplesVbox.getChildren().clear();
            // Only samples, groups, the big image and featuresPane are cleared here. The spot,
            // label, highlight and notes panes are left for the reload that follows. Unlike
            // doClearAllData, nothing goes through Platform.runLater, so callers must already be
            // on the FX thread.
            groupsVbox.getChildren().clear();

            bigImageView.setImage(null);
            featuresPane.getChildren().clear();
            micrographLabel.setVisible(false);
            
            // The project id preferences are kept, they still reference the project
            straboPrefs.removePref("localFileName"); // new project that isn't local yet
            straboPrefs.removePref("needToSave"); // new project doesn't need to save yet
        
            setStageTitle(""); // Remove title from bar
            disableAllButtons(); 
    }
    
    public void setStageTitle (String inTitle) {
	   // The window comes from featuresPane's scene, so featuresPane must already be attached to a
	   // shown scene when this is called.
	   Stage thisStage = (Stage) featuresPane.getScene().getWindow();
	   // The title is set on the FX thread, so this can be called from any thread. The change
	   // appears only after the queued call runs.
	   Platform.runLater (() -> thisStage.setTitle(inTitle));
    }
    
    @FXML
    void closeProject(ActionEvent event) throws IOException, InterruptedException {
        clearAllData();
    }

    @FXML
    void saveProject(ActionEvent event) throws IOException {
        doSaveProject();
    }
    
    /**
     * A blank localFileName means the project has no local file yet. The saver is then opened
     * without a file name; otherwise the stored name is passed in. In both branches every setter
     * runs before setupInterface().
     */
    void doSaveProject() throws IOException {
        
        String localFileName = straboPrefs.getString("localFileName");
        if ("".equals(localFileName)) {  // This is a new project, we need to save as and pick a filename
            System.out.println("local file name is blank: "+localFileName);
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
            Parent parent = loader.load();
            fileSaver controller = loader.getController();

            controller.setFrontPageController(this);
            controller.setCurrentProject(currentProject);
            controller.setupInterface();

            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));
            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            stage.initStyle(StageStyle.DECORATED);
            // showAndWait blocks here until the saver window closes. No modality is set, so the
            // main window stays usable meanwhile.
            stage.showAndWait();
        }

        else { // use local file name (no need to pick new one)
            System.out.println("local file name is NOT blank: "+localFileName);
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
            Parent parent = loader.load();
            fileSaver controller = loader.getController();

            controller.setFrontPageController(this);
            controller.setCurrentProject(currentProject);
            controller.setCurrentFileName(localFileName);
            controller.setupInterface();

            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));
            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            stage.initStyle(StageStyle.DECORATED);
            stage.showAndWait();
        }
    }

    // This is for saving before we clear the data
    void doSaveProjectAndClear() throws IOException {
        // This is the same as doSaveProject, except that setClearData(true) is passed in both
        // branches before setupInterface().
        String localFileName = straboPrefs.getString("localFileName");
        if ("".equals(localFileName)) {  // This is a new project, we need to save as and pick a filename
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
            Parent parent = loader.load();
            fileSaver controller = loader.getController();

            controller.setFrontPageController(this);
            controller.setCurrentProject(currentProject);
            controller.setClearData(true);
            controller.setupInterface();

            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));
            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            stage.initStyle(StageStyle.DECORATED);
            stage.showAndWait();
        }

        else { // use local file name (no need to pick new one)

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
            Parent parent = loader.load();
            fileSaver controller = loader.getController();

            controller.setFrontPageController(this);
            controller.setCurrentProject(currentProject);
            controller.setCurrentFileName(localFileName);
            controller.setClearData(true);
            controller.setupInterface();

            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));
            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);

            stage.initStyle(StageStyle.DECORATED);
            stage.showAndWait();
        }
    }
        
    public void setNeedToSave(Boolean inBool) {
        // inBool must not be null, because equals is called on it. The pref is written at once,
        // but the Save menu item only changes state once the queued call runs.
        if (inBool.equals(true)) {
        	straboPrefs.setBoolean("needToSave", true);
        	Platform.runLater(() -> fileMenuSaveProject.setDisable(false));
        } else {
        	straboPrefs.setBoolean("needToSave", false);
        	Platform.runLater(() -> fileMenuSaveProject.setDisable(true));
        }
    }

    @FXML
    void saveProjectAs(ActionEvent event) throws IOException {
        doSaveProjectAs();
    }
    
    /**
     * The stored localFileName is always passed, even when blank. doSaveProject instead skips it
     * when blank.
     */
    public void doJustSaveProject() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
        Parent parent = loader.load();
        fileSaver controller = loader.getController();
        
        String localFileName = straboPrefs.getString("localFileName");
        
        controller.setFrontPageController(this);
        controller.setCurrentProject(currentProject);
        controller.setCurrentFileName(localFileName);
        controller.setupInterface();
        
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        
        stage.initStyle(StageStyle.DECORATED);
        stage.showAndWait();
    }
    
    /**
     * A file name is never passed here, so the saver starts without one, even for a project that
     * already has a local file.
     */
    public void doSaveProjectAs() throws IOException {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
            Parent parent = loader.load();
            fileSaver controller = loader.getController();
            
            controller.setFrontPageController(this);
            controller.setCurrentProject(currentProject);
            controller.setupInterface();
            
            Stage stage = new Stage(StageStyle.DECORATED);
            stage.setScene(new Scene(parent));
            Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
            stage.getIcons().add(upperLeftImage);
            
            stage.initStyle(StageStyle.DECORATED);
            stage.showAndWait();
    }     
    
    @FXML
    void uploadProject(ActionEvent event) throws IOException {
       doUploadProjectToServer();
    }

    @FXML
    void dumpPreferences(ActionEvent event) throws IOException, BackingStoreException {

        straboPrefs.dumpPrefs();

    }

    @FXML
    void clearPreferences(ActionEvent event) throws BackingStoreException {
        System.out.println("clear preferences");
        straboPrefs.clearPrefs();
    }
 
    @FXML
    void createNewSample(ActionEvent event) throws IOException {
        doCreateNewSample();
    }

    public void doCreateNewSample() throws IOException {
        // The project is reloaded from storage first, so the dialog gets the stored copy rather
        // than the in-memory object.
        doLoadProject();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewSample.fxml"));
        Parent parent = loader.load();
        openProjectCreateNewSample controller = loader.getController();

        controller.setFrontPageController(this);
        controller.setProject(currentProject);
        controller.setDataset(currentDataset);
        controller.setRequestType("sample");

        Stage stage = new Stage(StageStyle.DECORATED);
        // Fit the stage to the screen height
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // The dialog is 740 wide. Its height is the screen height less 150, capped at 750. For
        // example, a 1080-high screen gives 930, which is capped to 750, and a 768-high screen
        // gives 618.
        Double modalHeight = screenBounds.getHeight()-150; // leave some space on the bottom
        if (modalHeight > 750) modalHeight = 750.0;
        stage.setScene(new Scene(parent,740,modalHeight));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        // APPLICATION_MODAL blocks input to the other windows of the application until this dialog
        // closes.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    public void doAddSampleFromStrabo() throws IOException {
        doLoadProject();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectSelectSample.fxml"));
        Parent parent = loader.load();
        openProjectSelectSample controller = loader.getController();

        controller.setFrontPageController(this);
        controller.setProject(currentProject);
        controller.setDataset(currentDataset);
        controller.setupInterface();
        controller.setRequestType("sample");

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();

    }

    /**
     * The menu is rebuilt on every call and cleared first, so repeated calls do not duplicate
     * items. The PritaRa entry is added only when projectLocation is "remote", and
     * projectLocation must not be null.
     */
    public void setupSampleButton(ProjectMetadataType inProject) {

        MenuItem createNewSampleItem = new MenuItem("Create New Sample");
        createNewSampleItem.setOnAction(e -> {
            try {
                // An EventHandler cannot throw checked exceptions, so IOException is printed here
                // instead of propagating.
                doCreateNewSample();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });

        MenuItem addSampleFromPritaRaItem = new MenuItem("Add Sample from PritaRa");
        addSampleFromPritaRaItem.setOnAction(e -> {
            try {
                doAddSampleFromStrabo();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });

        addSampleButton.getItems().clear();
        addSampleButton.getItems().add(createNewSampleItem);

        if (inProject.projectLocation.equals("remote")){
            addSampleButton.getItems().add(addSampleFromPritaRaItem);
        }
        
        enableAllButtons();
 
    } // setupSampleButton

    public void doLoadProject() throws IOException {

        // Load the current project only
        currentProject = straboMicroUtil.getCurrentProject();

    }

    @FXML
    void dumpProject(ActionEvent event) {
        System.out.println("Current Project:");

        straboMicroUtil.dumpVar(currentProject);
    }

    /**
     * Save is left out on purpose; its state follows needToSave through setNeedToSave. Labels are
     * dimmed to #DDDDDD when disabled and restored to #333333 here. Neither method goes through
     * runLater, so both must run on the FX thread.
     */
    public void enableFileButtons () {
        addSampleButton.setDisable(false);
        addSampleLabel.setTextFill(Color.web("#333333"));
        newGroupButton.setDisable(false);
        newGroupLabel.setTextFill(Color.web("#333333"));
        // fileMenuSaveProject is left as it is here
        fileMenuSaveProjectAs.setDisable(false);
        fileMenuCloseProject.setDisable(false);
        fileMenuUploadProject.setDisable(false);
        fileMenuExportJSON.setDisable(false);
        fileMenuExportPDF.setDisable(false);
    }

    public void disableFileButtons () {
        addSampleButton.setDisable(true);
        addSampleLabel.setTextFill(Color.web("#DDDDDD"));
        newGroupButton.setDisable(true);
        newGroupLabel.setTextFill(Color.web("#DDDDDD"));
        fileMenuSaveProject.setDisable(true);
        fileMenuSaveProjectAs.setDisable(true);
        fileMenuCloseProject.setDisable(true);
        fileMenuUploadProject.setDisable(true);
        fileMenuExportJSON.setDisable(true);
        fileMenuExportPDF.setDisable(true);
    }
//********************************************************
//********************************************************
    public void loadNewProject(ProjectMetadataType inCurrentProject, DatasetMetadataType inCurrentDataset, SampleMetadataType inCurrentSample, MicrographMetadataType inCurrentMicrograph) throws IOException {

        // inCurrentProject must not be null, because its id is read straight after this. Steps run
        // in order: set fields, store the id, clear the screen, save project and sample, reload
        // the lists, then switch to the micrograph.
        currentProject = inCurrentProject;
        currentDataset = inCurrentDataset;
        currentMicrograph = inCurrentMicrograph;
        
        // The id is stored before doClearScreenData. That call keeps the id prefs but removes
        // localFileName, so the next doSaveProject treats this project as unsaved and asks for a
        // file name.
        straboPrefs.setString("currentProjectId", currentProject.id);

        // Clear any samples if we had some opened from previous project
        doClearScreenData();

        // Always save for a new Project.
        straboMicroData.saveNewProject(inCurrentProject, inCurrentDataset);
        // This must come after doClearScreenData, which removes the needToSave pref. Otherwise the
        // project would be left marked as not needing a save.
        setNeedToSave(true);
 
        // Enable all of the buttons
        enableAllButtons();
        // setupSampleButton also calls enableAllButtons. The sample menu is rebuilt for the new
        // project's location.
        setupSampleButton(currentProject);

        micrographLabel.setVisible(true);

        micrographLabel.setVisible(true);

        // For a new file, we know we will want to save when we are done
       setNeedToSave(true); 
       
        // Store the metadata of the new sample
        straboMicroData.saveNewSample(inCurrentDataset, inCurrentSample, inCurrentMicrograph);

        // Reload everything, displaying the new sample and micrograph
        // To do this, first save where we are on the samplesScrollPane
        // Then do a full load of current data and move back to where we were
        Double vPos =  samplesScrollPane.getVvalue();
        reloadCurrentData();
        reloadCurrentSpots();
        reloadCurrentTags();
        reloadCurrentGroups();
        // Vvalue defaults to a 0 to 1 fraction of the scroll range. A saved 0.5 returns to half
        // way, which can be a different row if the reload changed the list's length.
        samplesScrollPane.setVvalue(vPos);

        switchToMicrograph(inCurrentProject, inCurrentMicrograph, null);
    }
//********************************************************
//********************************************************

    public void loadNewSample(ProjectMetadataType inCurrentProject, DatasetMetadataType inCurrentDataset, SampleMetadataType inCurrentSample, MicrographMetadataType inCurrentMicrograph) throws IOException {
        // Check for the image file and don't do anything if it isn't there
        File file = straboMicroUtil.getUIImageFileHandle(inCurrentProject.id, inCurrentMicrograph.id);

        // When the UI image file is missing, nothing is stored, reloaded or shown.
        if (file != null) {
            setNeedToSave(true);

            // Store the metadata of the new sample
            straboMicroData.saveNewSample(inCurrentDataset, inCurrentSample, inCurrentMicrograph);

            Double vPos =  samplesScrollPane.getVvalue();
            reloadCurrentData();
            samplesScrollPane.setVvalue(vPos);

            switchToMicrograph(inCurrentProject, inCurrentMicrograph, null);
        
            // This local variable hides the micrographImage field, so the field keeps its old
            // value.
            Image micrographImage = straboImages.getCompositeMicrographImage(inCurrentProject.id, inCurrentMicrograph.id);
            
            bigImageView.setImage(micrographImage);
            micrographLabel.setVisible(true);

            // This runs after setImage, once the composite image is in bigImageView.
            initializeBigImage();

            featuresPane.getChildren().clear();

            switchToMicrograph(inCurrentProject, inCurrentMicrograph, null);
        }

        // This runs even when no image file was found. In that case currentProject changes while
        // nothing else is stored or shown.
        currentProject = inCurrentProject;

    }

//********************************************************
//********************************************************
// Common code to edit the metadata then refresh the UI



    public void editProjectMetadata(String refreshType) {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewProject.fxml"));
        Parent parent = null;

        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        openProjectCreateNewProject controller = loader.getController();

        controller.setFrontPageController(this);
        controller.setRefreshType(refreshType);
        controller.setCurrentDataset(currentDataset);
        controller.setBackProject(currentProject);
        controller.setEdit(true);
        controller.setupBack();
        controller.setupEdit();

        Stage stage = new Stage(StageStyle.DECORATED);

        // Fit the stage to the screen height
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight()-150; // leave some space on the bottom
        if (modalHeight > 750) modalHeight = 750.0;
        stage.setScene(new Scene(parent,740,modalHeight));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();

    }

    public void editSampleMetadata(String sampleId, String refreshType) throws IOException {

        SampleMetadataType sample = straboMicroData.getSample(sampleId);

        System.out.println("edit sample " + sample.label);

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewSample.fxml"));
        Parent parent = null;

        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        openProjectCreateNewSample controller = loader.getController();

        controller.setFrontPageController(this);
        controller.setBackSample(sample);
        controller.setRefreshType(refreshType);
        controller.setEdit(true);
        controller.setupBack();
        controller.setupEdit();

        Stage stage = new Stage(StageStyle.DECORATED);

        // Fit the stage to the screen height
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        Double modalHeight = screenBounds.getHeight()-150; // leave some space on the bottom
        if (modalHeight > 750) modalHeight = 750.0;
        stage.setScene(new Scene(parent,740,modalHeight));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
        // The sidebars show the sample ID, so they are rebuilt after the edit.
        reloadCurrentData();
        reloadCurrentSpots();
        reHighlightActivePane();

    }

    public void editSpotMetadata(String spotId) throws IOException {

        SpotMetadataType spot = straboMicroData.getSpot(spotId);

        System.out.println("edit spot " + spot.name);

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/newSpot.fxml"));
        Parent parent = null;

        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        newSpot controller = loader.getController();

        controller.setFrontPageController(this);
        controller.setEditSpot(spot);
        // if there is pre-existing label color or spot color in this spot, set them before drawing
        if (spot.labelColor != null) controller.setCurrentLabelColor(spot.labelColor);
        if (spot.color != null) controller.setCurrentSpotColor(spot.color);
        if (spot.showLabel != null) controller.setCurrentShowSpotLabel(spot.showLabel);
        // label display is binary - if there is null, we set it to false
        else controller.setCurrentShowSpotLabel(false);

        controller.setEdit(true);
        controller.doSetup();
        controller.setupEdit();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();

    }

    public void deleteSample(String inSampleId) {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this sample?");

        // Only OK continues. Cancel or closing the dialog leaves the sample untouched.
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    try {
                        SampleMetadataType deleteSample = straboMicroData.getSample(inSampleId);

                        for (Integer mg = 0; mg < deleteSample.micrographs.length; mg++) {
                            straboMicroData.deleteMicrograph(deleteSample.micrographs[mg].id);
                            // currentMicrograph must be non-null here. The big pane is cleared
                            // only when the deleted micrograph is the one on display.
                            if (currentMicrograph.id.equals(deleteSample.micrographs[mg].id)) {
                                clearBigPane();
                            }

                            highlightMicrograph(currentMicrograph.id);
                            String[] foundMicrographs = straboMicroData.recursiveMicrographs(deleteSample.micrographs[mg].id);
                            // Also delete the micrograph files
                            for (String thisFoundMicrograph : foundMicrographs) {
                                straboMicroUtil.deleteMicrographFiles(currentProject.id, thisFoundMicrograph);
                            }
                        }
                        // The sample record is removed only after all of its micrographs have been
                        // handled.
                        straboMicroData.deleteSample(inSampleId);

                        setNeedToSave(true);

                        reloadCurrentData();
                        reloadCurrentGroups();
                        reloadCurrentSpots();
                        reloadCurrentTags();

                    } catch (IOException e) {
                        // Deletions already made before an IOException are not undone. The error
                        // is only printed, and the lists are not reloaded.
                        e.printStackTrace();
                    }

                });
    }


/**
 * Controller for the main window: a sidebar of samples and micrograph thumbnails, and a zoomable
 * micrograph view built from stacked overlay panes.
 */

    /***************************************************************************
     ** @GLOBAL VARIABLES for the main spotstrabo interface *******************
     **************************************************************************/

     //definitions
        /**
         * Overlay layers above the micrograph; their shapes are resized with the zoom in
         * resizeFeaturesOnScreen.
         */

        /**
         * Not created here; both lists must exist before any sidebar entry is added, since entries
         * append their panes to them.
         */




    /***************************************************************************
     ** @CONTROLLER INTERFACE ELEMENTS
     **************************************************************************/







    /***************************************************************************
     ** Here is a function to add a new sample to the interface!
     **************************************************************************/
    void oldaddNewSampleToInterface(
            ProjectMetadataType project,
            DatasetMetadataType dataset,
            SampleMetadataType sample,
            MicrographMetadataType micrograph) throws IOException {

    // Marks the project dirty before the sample is stored.
    setNeedToSave(true);
    straboMicroData.saveNewSample(dataset, sample, micrograph);

    //start filling in with samples!!
    VBox outerVBox = new VBox();
    // The sample ID is required; the title shows it in upper case.
    TitledPane titledPane = new TitledPane(sample.sampleID.toUpperCase(), outerVBox);
    titledPane.getStyleClass().add("samplesTP");
    titledPane.setPadding(new Insets(0, 0, 0, 0));
    titledPane.setOnMouseClicked((e) -> {
        try {
            // Saves the expanded state on every click on the pane, not only on the title bar.
            straboMicroData.saveSampleExpanded(titledPane, sample.id);
        } catch (IOException ex) {ex.printStackTrace();}
    });
    HBox sampHBox = new HBox();
    sampHBox.setAlignment(Pos.TOP_LEFT);
    sampHBox.getChildren().add(titledPane);

    MenuItem addRefMicrographItem = new MenuItem("Add New Reference Micrograph");
    addRefMicrographItem.setOnAction(e -> {
        try {
            addAlternateReferenceMicrograph(outerVBox, sample);
        } catch (IOException ex) { ex.printStackTrace();}
    });
    MenuItem editSampleMetadataItem = new MenuItem("Edit Sample Metadata");
    editSampleMetadataItem.setOnAction(e -> {
        try {
            editSampleMetadata(sample.id, "");
        } catch (IOException ex) { ex.printStackTrace();}
    });
    MenuItem deleteSampleItem = new MenuItem("Delete Sample");
    deleteSampleItem.setOnAction(e -> deleteSample(sample.id));

    MenuButton sampThreeDotButton = new MenuButton("...", null,
        addRefMicrographItem,
        editSampleMetadataItem,
        deleteSampleItem
    );
    sampThreeDotButton.getStyleClass().add("smallmenubutton");
    sampHBox.getChildren().add(sampThreeDotButton);
    samplesVbox.getChildren().add(sampHBox);

    //Reference
    VBox innerVBox = new VBox();
    // loadNewMicrograph reads this user data back as the parent of any micrograph added through
    // this box, so it must stay the reference micrograph.
    innerVBox.setUserData(micrograph);
    outerVBox.setPadding(new Insets(0, 0, 0, 20));
    HBox hBox = new HBox();


    //Image
    // micrograph composite thumbnail
    Image micrographImage = straboImages.getCompositeThumbnailImage(project.id, micrograph.id);

    // image view
    ImageView imageView = new ImageView(micrographImage);
    // Reference thumbnails are 170 wide with height from the image's aspect ratio.
    imageView.fitWidthProperty().set(170);
    imageView.setPreserveRatio(true);
    imageView.setOnMouseClicked(e -> {
        try {
            switchToMicrograph(project, micrograph, null);
        } catch (IOException ex) { ex.printStackTrace();}
    });
    StackPane stackPane = new StackPane();
    // Tagged with its micrograph so the pane can be found again in groupHighlightPanes.
    stackPane.setUserData(micrograph);
    groupHighlightPanes.add(stackPane);
    Pane smallFeaturesPane = new Pane();

    smallFeaturesPane.setUserData(micrograph);
    groupSmallFeaturePanes.add(smallFeaturesPane);

    // Overlay visibility follows the sidebar toggle as it is when the entry is built.
    if (!sidebarOverlayToggle.isSelected()) {
        smallFeaturesPane.setVisible(false);
    }
    // Lets clicks on empty parts of the overlay fall through to the image view beneath, which
    // opens the micrograph.
    smallFeaturesPane.setPickOnBounds(false);
    stackPane.getChildren().add(imageView);
    stackPane.getChildren().add(smallFeaturesPane);
    stackPane.setMaxHeight(10);

    hBox.getChildren().add(stackPane);



    VBox buttonVBox = new VBox();

    MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
    addToGroupsItem.setOnAction(e ->{
        try {
            micrographAddToGroup(micrograph.id);
        } catch (IOException ex) { ex.printStackTrace();}

    });
    MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
    editMicrographDataItem.setOnAction(e -> {
        try {
            editMicrographMetadata(micrograph.id);
        } catch (IOException ex) { ex.printStackTrace();}
    });
    MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
    deleteMicrographItem.setOnAction(e -> deleteMicrograph(micrograph.id));

    MenuButton threeDotButton = new MenuButton("...", null,
            addToGroupsItem,
            editMicrographDataItem,
            deleteMicrographItem
    );
    threeDotButton.getStyleClass().add("smallmenubutton");
    buttonVBox.getChildren().add(threeDotButton);

    MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
    addMicrographItem.setOnAction(e -> {
        try {
            // Associated micrographs get 150 wide thumbnails, and this stack pane is handed on so
            // the sidebar image can be refreshed afterwards.
            addMicrograph(innerVBox, sample, 150, stackPane);
        } catch (IOException ex) { ex.printStackTrace();}
    });
    MenuItem addAlternateReferenceMicrographItem = new MenuItem("Add New Reference Micrograph");
    addAlternateReferenceMicrographItem.setOnAction(e -> {
        try {
            addAlternateReferenceMicrograph(outerVBox, sample);
        } catch (IOException ex) { ex.printStackTrace();}
    });

    MenuButton plusButton = new MenuButton("+", null,
            addMicrographItem,
            addAlternateReferenceMicrographItem
    );
    plusButton.getStyleClass().add("smallmenubutton");

    buttonVBox.getChildren().add(plusButton);
    buttonVBox.setSpacing(10);

    hBox.getChildren().add(buttonVBox);
    hBox.setSpacing(5);
    innerVBox.getChildren().add(hBox);


    // micrograph label
    Label mGLabel = new Label(micrograph.name + " (Reference)");
    innerVBox.getChildren().add(mGLabel);
    outerVBox.getChildren().add(innerVBox);

}

    /**
     * Opens the load dialog for an associated micrograph and blocks until it is closed.
     */
    public void addMicrograph(
            VBox invBox,
            SampleMetadataType inSample,
            Integer thumbnailWidth,
            StackPane inStackPane) throws IOException {
        // load the project
        doLoadProject();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectLoadReferenceMicrograph.fxml"));
        Parent parent = (Parent) loader.load();
        openProjectLoadReferenceMicrograph controller = (openProjectLoadReferenceMicrograph) loader.getController();

        // send values over to next controller
        controller.setFrontPageController(this);
        controller.setProject(currentProject);
        controller.setDataset(currentDataset);
        controller.setSample(inSample);
        controller.setVBox(invBox);
        controller.setRequestType("associated");
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setSideBarStackPane(inStackPane);
        controller.setupInterface();

        Stage stage  = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        // Blocks input to every other window of the application while the dialog is open.
        stage.initModality(Modality.APPLICATION_MODAL);

        stage.showAndWait();
    }

    /**
     * Rebuilds the small composite of the given micrograph and then reloads data, groups, spot and
     * tags.
     */
    public void rebuildComposite(String inMicrographId) throws IOException, InterruptedException, ExecutionException {

        Image newParentImage = straboMicrographImages.rebuiltCompositeImage(inMicrographId, "small");

            // The caller's task runs off the FX thread, so the shown panes are rebuilt on the FX
            // thread, and a failure there still fails the task.
            FutureTask<Void> reload = new FutureTask<>(() -> {
            reloadCurrentData();
            reloadCurrentGroups();
            reloadCurrentSpot();
            reloadCurrentTags();
            return null;
            });
            Platform.runLater(reload);
            reload.get();


            // Drops the reference and asks for garbage collection; the JVM may ignore the request.
            newParentImage = null;
            System.gc();

    }
    /*
    ** Adds associated micrographs
     */
    public void loadNewMicrograph(
            ProjectMetadataType inCurrentProject,
            DatasetMetadataType inCurrentDataset,
            SampleMetadataType inCurrentSample,
            MicrographMetadataType inCurrentMicrograph,
            VBox inVBox,
            Integer thumbnailWidth,
            StackPane sideBarStackPane) throws IOException {
        // The switching indicator is hidden again at the end of both the failed and the succeeded
        // handler.
        showSwitching();
        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                System.out.println("Incoming micrograph standalone");
                System.out.println("Micrograph incoming: ");
                MicrographMetadataType parentMicrograph = (MicrographMetadataType) inVBox.getUserData();
                straboMicroData.saveNewMicrograph(parentMicrograph, inCurrentDataset, inCurrentSample, inCurrentMicrograph);

                // Children placed as a point are drawn as overlay circles by addChildrenToPane, so
                // only non-point placements need the parent's composite rebuilt.
                if (inCurrentMicrograph.pointInParent == null) {
                    System.out.println("Rebuilding Composite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
                    straboMicroUtil.dumpVar(inCurrentMicrograph);
                    rebuildComposite(parentMicrograph.id);

                } else {
                    Platform.runLater(() -> hideSwitching());
                }
                return null;
            }
        };
        // If call() throws, this handler runs instead of the success one; it reloads the whole
        // sidebar rather than appending the single new thumbnail.
        sleeper.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done from new associated!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                setNeedToSave(true);
                File file = straboMicroUtil.getImageFileHandle(inCurrentProject.id, inCurrentMicrograph.id);

                currentProject = inCurrentProject;
                if (file != null) {
                    micrographLabel.setVisible(true);

                    initializeBigImage();
                    featuresPane.getChildren().clear();
                    try {
                        // Keeps the sidebar scrolled to the same place across the reload.
                        Double vPos = samplesScrollPane.getVvalue();
                        reloadCurrentData();
                        samplesScrollPane.setVvalue(vPos);
                        switchToMicrograph(inCurrentProject, inCurrentMicrograph, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        switchToMicrograph(currentProject, inCurrentMicrograph, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                try {
                    gatherParentLocationInfo();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                hideSwitching();
            }
        });
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done from new associated!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                setNeedToSave(true);
                File file = straboMicroUtil.getImageFileHandle(inCurrentProject.id, inCurrentMicrograph.id);
                currentProject = inCurrentProject;
                if (file != null) {
                    micrographLabel.setVisible(true);
                    initializeBigImage();
                    featuresPane.getChildren().clear();
                    try {
                        addMicrographToInterface(inVBox,inCurrentProject,inCurrentDataset,inCurrentSample,inCurrentMicrograph,thumbnailWidth,sideBarStackPane);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        switchToMicrograph(currentProject, inCurrentMicrograph, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                try {
                    gatherParentLocationInfo();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                hideSwitching();
            }
        });
        // Task runs call() on this plain thread; the succeeded and failed handlers run on the
        // JavaFX application thread, which is why the interface work lives in them.
        new Thread(sleeper).start();


    }

    /**
     * Requires a current micrograph; only its id is used to fetch a fresh copy.
     */
    public void reloadCurrentMicrograph() throws IOException {
        // current project
        currentProject = straboMicroUtil.getCurrentProject();

        // reload micrograph
        currentMicrograph = straboMicroData.getMicrograph(currentMicrograph.id);
    }

    /**
     * Requires a current spot; only its id is used to fetch a fresh copy.
     */
    public void reloadCurrentSpot() throws IOException {
        // current spot
        useCurrentSpot = straboMicroData.getSpot(useCurrentSpot.id);

    }

    /**
     * Sizes are divided by the zoom scale so they keep a constant size on screen, e.g. at scale 2
     * the radius is 3.5 content units and still shows as 7 pixels.
     */
    public Double getPointRadius(){
        return 1 / panAndZoomPane.getScale() * 7;
    }

    public Double getPointStrokeWidth(){
        return 1 / panAndZoomPane.getScale() * 1;
    }

    public Double getFontLineWidth() {
        return 1 / panAndZoomPane.getScale() * 3;
    }

    public Double getLineWidth(){
        return 1 / panAndZoomPane.getScale() * 5;
    }

    public Double getHighlightWidth(){
        return 1 / panAndZoomPane.getScale() * 3;
    }

    public Double getEditLineWidth() {
        Double lineWidth = 1/panAndZoomPane.getScale()*4.0;
        System.out.println("lineWidth: " + lineWidth);
        return lineWidth;
    }

    public Double getFontSize(){
        return 1 / panAndZoomPane.getScale() * 18;
    }

    public Double getPointLabelOffset() {
        return 1 / panAndZoomPane.getScale() * 12.8;
    }

    /**
     * Reapplies the scale-dependent sizes to every drawn shape; call it whenever the zoom scale
     * changes.
     */
    public void resizeFeaturesOnScreen() {
        Double newRadius = getPointRadius();
        Double newPointStrokeWidth = getPointStrokeWidth();
        Double newLineWidth = getLineWidth();
        Double newHighlightWidth = getHighlightWidth();
        getFontSize();

        for (Node nodeIn : featuresPane.getChildren()) {
            if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newPointStrokeWidth);
            }
        }

        for (Node nodeIn : pointSpotsPane.getChildren()) {
            if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newPointStrokeWidth);
            }
        }

        for (Node nodeIn : lineSpotsPane.getChildren()) {
            if (nodeIn instanceof Line) {
                ((Line) nodeIn).setStrokeWidth(newLineWidth);
            }
        }

        for (Node nodeIn : drawingPane.getChildren()) {
            if (nodeIn instanceof Line) {
                ((Line) nodeIn).setStrokeWidth(newLineWidth);
            } else if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newPointStrokeWidth);
            }
        }

        for (Node nodeIn : helperDrawingPane.getChildren()) {
            if (nodeIn instanceof Line) {
                ((Line) nodeIn).setStrokeWidth(newLineWidth);
            } else if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newPointStrokeWidth);
            }
        }

        // Highlight circles take the point radius but the thicker highlight stroke.
        for (Node nodeIn : highlightPane.getChildren()) {
            if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newHighlightWidth);
            }
            else if (nodeIn instanceof Line) {
                ((Line) nodeIn).setStrokeWidth(newHighlightWidth);
            }
            else if (nodeIn instanceof Polygon) {
                ((Polygon) nodeIn).setStrokeWidth(newHighlightWidth);
            }
        }

        // The in-progress drawing lines are not in any pane list, so they are resized separately.
        activeLine.setStrokeWidth(getLineWidth());
        activePolygonLine.setStrokeWidth(getLineWidth());

        // Rulers and labels are rebuilt instead of resized because their sizes also depend on the
        // scale.
        drawRulers();
        redrawLabels();

    }

    /**
     * Rebuilds all labels from scratch; only spots with showLabel true get one, and a micrograph
     * with no spots leaves the pane empty.
     */
    public void redrawLabels() {
        spotLabelsPane.getChildren().clear();
        if (currentMicrograph.spots != null) {
            for (SpotMetadataType spot : currentMicrograph.getSpots()) {
                if (spot.showLabel != null && spot.showLabel.equals(true)) {
                    addSpotLabel(spot);
                }
            }
        }

    }

    public void addChildrenToPane(Pane inPane, MicrographMetadataType inMicrograph, Double bigImageSize, ImageView inImageView, String imageType) throws IOException {
        // Only the big view owns currentPolygons, so thumbnails must not clear it.
        if (imageType.equals("big")) {
            currentPolygons.clear();
        }

        inPane.getChildren().clear();

        // Local copy shadows the field and is read fresh; the click handler below uses this copy.
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        MicrographMetadataType[] childMicrographs = currentProject.getChildMicrographs(inMicrograph.id);

        //draw micrographs as points
        for (Integer i = 0; i < childMicrographs.length; i++) {
            MicrographMetadataType thisMicrograph = childMicrographs[i];
            // Visibility toggles apply only to the big view; thumbnails always show every child.
            if (isToggleVisible(thisMicrograph.id) || !imageType.equals("big")) {
                // Only children placed as a single point are drawn here; children with an offset
                // are left out.
                if (thisMicrograph.offsetInParent == null && thisMicrograph.pointInParent != null) {
                    // this is a point
                    Double circleRadius = 0.0;

                    // Fixed radii, 5 in the sidebar and 10 otherwise.
                    if (imageType.equals("side")) {
                        circleRadius = 5.0;
                    } else {
                        circleRadius = 10.0;
                    }

                    // Scales parent-pixel positions to the displayed width, e.g. fit width 170
                    // over a 3400 px micrograph gives 0.05, so a point at (1000, 600) lands at
                    // (50, 30).
                    Double bigImageRatio = inImageView.getFitWidth() / inMicrograph.getWidth();

                    // An image view with no fit width reports 0; the ratio then falls back to 1
                    // and points stay in image pixels.
                    if (bigImageRatio.equals(0.0)) {
                        bigImageRatio = 1.0;
                    }

                    Circle circle = new Circle();
                    circle.setCenterX(thisMicrograph.pointInParent.getX() * bigImageRatio);
                    circle.setCenterY(thisMicrograph.pointInParent.getY() * bigImageRatio);
                    circle.setRadius(circleRadius);
                    circle.setFill(Color.DARKRED);
                    circle.setStroke(Color.WHITE);
                    circle.setStrokeWidth(1.0);
                    circle.setPickOnBounds(false);

                    circle.setOnMouseClicked(e -> {
                        System.out.println("circle clicked");
                        try {
                            switchToMicrograph(currentProject, thisMicrograph, null);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                    });
                    inPane.getChildren().add(circle);


                } else if (imageType.equals("big") && thisMicrograph.offsetInParent != null && bigOverlayToggle.isSelected()) {
                    // A child placed as a rectangle shows in the composite. Its outline (in parent
                    // pixels, turned about its centre) is kept so that handleSingleClick can tell
                    // when a point lands on it.
                    Double outlineWidth = thisMicrograph.width / thisMicrograph.scalePixelsPerCentimeter * inMicrograph.scalePixelsPerCentimeter;
                    Double outlineHeight = thisMicrograph.height / thisMicrograph.scalePixelsPerCentimeter * inMicrograph.scalePixelsPerCentimeter;
                    Double centerX = thisMicrograph.offsetInParent.getX() + outlineWidth / 2;
                    Double centerY = thisMicrograph.offsetInParent.getY() + outlineHeight / 2;
                    Double angle = degreesToRadians(thisMicrograph.rotation == null ? 0.0 : thisMicrograph.rotation);
                    List<Point> ring = new ArrayList<>();
                    for (double[] corner : new double[][] {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}}) {
                        double dx = corner[0] * outlineWidth / 2;
                        double dy = corner[1] * outlineHeight / 2;
                        ring.add(Point.fromLngLat(centerX + dx * Math.cos(angle) - dy * Math.sin(angle), centerY + dx * Math.sin(angle) + dy * Math.cos(angle)));
                    }
                    micrographPolygon outline = new micrographPolygon();
                    outline.polygon = com.mapbox.geojson.Polygon.fromLngLats(List.of(ring));
                    outline.id = thisMicrograph.id;
                    currentPolygons.add(outline);
                }
            }
        }

    }

    /**
     * Replaces the sidebar entry's contents with the parent's composite thumbnail; clicking it
     * opens the parent. A null stack pane changes nothing.
     */
    public void refreshSideBarImage(
            StackPane inSideBarStackpane,
            ProjectMetadataType inProject,
            MicrographMetadataType inMicrograph,
            Integer inThumbnailWidth) throws IOException {
        // when the sideBar object exists!
        if (inSideBarStackpane != null) {
            System.out.println("sidebar is good!!");
            ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
            MicrographMetadataType parentMicrograph = currentProject.getMicrograph(inMicrograph.parentID);
            inSideBarStackpane.getChildren().clear();
            // Adds 20 so an associated thumbnail requested at 150 is redrawn at 170, the width of
            // the reference thumbnails.
            Integer newThumbnailWidth = inThumbnailWidth + 20;
            Pane smallFeaturesPane = new Pane();
            smallFeaturesPane.setPickOnBounds(false);
            smallFeaturesPane.setUserData(inMicrograph);
            // Each refresh registers a new overlay pane in groupSmallFeaturePanes.
            groupSmallFeaturePanes.add(smallFeaturesPane);
            if (!sidebarOverlayToggle.isSelected()) {
                smallFeaturesPane.setVisible(false);
            }
            Image micrographImage = straboImages.getCompositeThumbnailImage(currentProject.id, inMicrograph.parentID);
            ImageView imageView = new ImageView(micrographImage);
            imageView.fitWidthProperty().set(newThumbnailWidth);
            imageView.setPreserveRatio(true);
            imageView.setOnMouseClicked(e -> {
                try {
                    switchToMicrograph(inProject, parentMicrograph, null);
                } catch (IOException ex) { ex.printStackTrace();}
            });
            inSideBarStackpane.getChildren().add(imageView);
            inSideBarStackpane.getChildren().add(smallFeaturesPane);
            // Keeps the overlay above the image so its circles get the clicks.
            smallFeaturesPane.toFront();
            addChildrenToPane(smallFeaturesPane, parentMicrograph, imageView.getFitWidth(), imageView, "side");

        } else {
            System.out.println("sidebar is null!!");
        }
    }


	
	


	// Initialize image helper


	

	public void addMicrographToInterface( VBox invBox, ProjectMetadataType inProject, DatasetMetadataType inDataset, SampleMetadataType inSample, MicrographMetadataType inMicrograph, Integer thumbnailWidth, StackPane inSideBarStackPane ) throws IOException
	{
		
			refreshSideBarImage ( inSideBarStackPane, inProject, inMicrograph, thumbnailWidth);
		
			VBox outerVBox = new VBox(); 
			
			TitledPane titledPane = new TitledPane(inMicrograph.name ,outerVBox);
			titledPane.getStyleClass().add("samplesAndGroupsTP");
			
			titledPane.setPadding( new Insets(0,0,0,0));
			
			// detect the click
			titledPane.setOnMouseClicked( e -> {
				try {
					straboMicroData.saveMicrographExpanded (titledPane, inMicrograph.id);
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			});

		    VBox innerVBox = new VBox(); 
		    innerVBox.setUserData(inMicrograph);
		    
		    outerVBox.setPadding(new Insets(0,0,0,20));
		    
			HBox hBox = new HBox();
			
			// load the image
			Image micrographImage;
            micrographImage = straboImages.getCompositeThumbnailImage(inProject.id, inMicrograph.id );

			// make an image view
		    ImageView imageView = new ImageView(micrographImage);
			imageView.fitWidthProperty().set(thumbnailWidth);
			imageView.setPreserveRatio(true);
			
			//thumbnail click
			imageView.setOnMouseClicked(e -> {
				try {
					switchToMicrograph( inProject, inMicrograph, null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});

			StackPane stackPane = new StackPane();
			stackPane.setUserData(inMicrograph);
			groupHighlightPanes.add(stackPane);
			
			Pane smallFeaturesPane = new Pane();
			smallFeaturesPane.setPickOnBounds(false);
			smallFeaturesPane.setUserData(inMicrograph);
			groupSmallFeaturePanes.add(smallFeaturesPane);
			if ( !sidebarOverlayToggle.isSelected() ) smallFeaturesPane.setVisible(false);

			stackPane.getChildren().add(imageView);
			stackPane.getChildren().add(smallFeaturesPane);
			stackPane.setMaxHeight(10);
			
			hBox.getChildren().add (stackPane);
	
			VBox buttonVBox = new VBox(); 

			MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
			addToGroupsItem.setOnAction( e -> {
				try {
					micrographAddToGroup( inMicrograph.id );
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
			editMicrographDataItem.setOnAction( e -> {
				try {
					editMicrographMetadata( inMicrograph.id );
					
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem editMicrographLocationItem = new MenuItem("Edit Micrograph Location");
			editMicrographLocationItem.setOnAction( e -> {
				try {
					editMicrographLocation( inMicrograph.id );
					
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
			deleteMicrographItem.setOnAction( e -> deleteMicrograph(inMicrograph.id)  );
			
			MenuButton threeDotButton = new MenuButton ("...",
										null,
										addToGroupsItem, editMicrographDataItem, editMicrographLocationItem, deleteMicrographItem);
			threeDotButton.getStyleClass().add("smallmenubutton");
			
			buttonVBox.getChildren().add (threeDotButton);
			

			// Associated micrograph button, with a slightly smaller thumbnail
			Integer newThumbnailWidth = thumbnailWidth - 20;
			MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
			addMicrographItem.setOnAction( e -> {
				try {
					addMicrograph(innerVBox, inSample, newThumbnailWidth, stackPane);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			MenuButton plusButton = new MenuButton ("+", null, addMicrographItem);
			plusButton.getStyleClass().add("smallmenubutton");
			buttonVBox.getChildren().add (plusButton);
			
			ImageView showHideImageView = getNewShowHideImageView( inMicrograph );
			buttonVBox.getChildren().add (showHideImageView);
	
			buttonVBox.setSpacing(10);
			hBox.getChildren().add (buttonVBox);
			
			hBox.setSpacing (5);
			
			innerVBox.getChildren().add(hBox);
			
			Label mGLabel = new Label (inMicrograph.name);
			
			outerVBox.getChildren().add( innerVBox );
			
			invBox.getChildren().add( titledPane );
		}
	
	public void addAlternateReferenceMicrograph( VBox invBox, SampleMetadataType inSample) throws IOException
	{
		doLoadProject();
		// Show the reference micrograph dialog and deal with its response
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectLoadReferenceMicrograph.fxml"));
		Parent parent = loader.load();
		openProjectLoadReferenceMicrograph controller = loader.getController();
		controller.setFrontPageController(this);
		controller.setProject(currentProject) ;
		controller.setDataset(currentDataset) ;
		controller.setSample(inSample) ;
		controller.setVBox( invBox ) ;
		controller.setRequestType("alternate") ;
		controller.setupInterface();

		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		
		
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.showAndWait();
	}
	
	public void loadAlternateReferenceMicrograph(ProjectMetadataType inCurrentProject, DatasetMetadataType inCurrentDataset, SampleMetadataType inCurrentSample, MicrographMetadataType inCurrentMicrograph, VBox inVBox) throws IOException {
		System.out.println("Incoming micrograph reference");
		
		System.out.println("Micrograph incoming: ");
		File file = straboMicroUtil.getImageFileHandle( inCurrentProject.id, inCurrentMicrograph.id );

		straboMicroData.saveAlternateReferenceMicrograph( inCurrentDataset, inCurrentSample, inCurrentMicrograph);
		
		setNeedToSave(true);
		
		if ( file != null )
		{
			micrographLabel.setVisible(true);
			Double vPos = samplesScrollPane.getVvalue();
			// reload all data
			reloadCurrentData();
			samplesScrollPane.setVvalue (vPos);
			
			// switch to this current micrograph
			switchToMicrograph(inCurrentProject, inCurrentMicrograph, null);	
		}
		
		currentProject = inCurrentProject;
		gatherParentLocationInfo();
		
	}

	
	public void addAlternateReferenceMicrographToInterface(VBox invBox, ProjectMetadataType inProject, SampleMetadataType inSample, MicrographMetadataType inMicrograph ) throws IOException
	{
			Label tl = new Label("Here");
			
			VBox outerVBox = new VBox(); 
		    VBox innerVBox = new VBox(); 
		    innerVBox.setUserData(inMicrograph);

		    innerVBox.setPadding(new Insets(10,0,0,0));
		    
			HBox hBox = new HBox();
			
			// load the image
			Image micrographImage;
                micrographImage = straboImages.getCompositeThumbnailImage(inProject.id, inMicrograph.id );

			// make an image view
		    ImageView imageView = new ImageView(micrographImage);
			imageView.fitWidthProperty().set(170);
			imageView.setPreserveRatio(true);
			
			//thumbnail click

			imageView.setOnMouseClicked(e -> {
				try {
					switchToMicrograph( inProject, inMicrograph, null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			
			StackPane stackPane = new StackPane();
			stackPane.setUserData(inMicrograph);
			groupHighlightPanes.add(stackPane);
			
			Pane smallFeaturesPane = new Pane();
			smallFeaturesPane.setPickOnBounds(false);
			smallFeaturesPane.setUserData(inMicrograph);
			groupSmallFeaturePanes.add(smallFeaturesPane);
			if ( !sidebarOverlayToggle.isSelected() ) smallFeaturesPane.setVisible(false);
			
			stackPane.getChildren().add(imageView);
			stackPane.getChildren().add(smallFeaturesPane);
			stackPane.setMaxHeight(10);
			
			
			hBox.getChildren().add (stackPane);
	
			VBox buttonVBox = new VBox(); 

			MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
			addToGroupsItem.setOnAction( e -> {
				try {
					micrographAddToGroup( inMicrograph.id );
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
			editMicrographDataItem.setOnAction( e -> {
				try {
					editMicrographMetadata( inMicrograph.id );
					
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
			deleteMicrographItem.setOnAction( e -> deleteMicrograph(inMicrograph.id)  );
			
			MenuButton threeDotButton = new MenuButton ("...",
											null,			
											addToGroupsItem, editMicrographDataItem, deleteMicrographItem);
			threeDotButton.getStyleClass().add("smallmenubutton");
			
			buttonVBox.getChildren().add (threeDotButton);

			// Associated micrograph button
			MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
			addMicrographItem.setOnAction( e -> {
				try {
					addMicrograph(innerVBox, inSample, 160, stackPane);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			MenuButton plusButton = new MenuButton ("+", null, addMicrographItem);
			plusButton.getStyleClass().add("smallmenubutton");
			buttonVBox.getChildren().add (plusButton);

	
			buttonVBox.setSpacing(10);
			hBox.getChildren().add (buttonVBox);
			
			hBox.setSpacing (5);
			
			innerVBox.getChildren().add(hBox);
			
			Label mGLabel = new Label (inMicrograph.name + " (Reference)");
			
			innerVBox.getChildren().add(mGLabel);
			
			outerVBox.getChildren().add ( innerVBox );
			
			invBox.getChildren().add( outerVBox );
			
		}


	@FXML
    void doLogout(ActionEvent event) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("");
		alert.setHeaderText("Are you sure you want to logout? Unsaved data will be lost!");

		alert.showAndWait()
		.filter(response -> response == ButtonType.OK)
		.ifPresent(response -> {
			System.out.println("OK pressed");
			straboPrefs.setString("username","");
			straboPrefs.setString("password", "");
			try {
				currentApp.showLoginPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});

	}

	
	@FXML
    void doGoToMyData(ActionEvent event) throws IOException, URISyntaxException{
		String username = straboPrefs.getString("username");
		String password = straboPrefs.getString("password");

		// encode password
        String encodedPassword = Base64.getEncoder().encodeToString(password.getBytes());
        
        String destination = straboREST.getBaseURL() + "/auto_micro_login?email=" + username + "&password=" + encodedPassword;
        
        URL url = new URL(destination);
        Desktop desktop = Desktop.getDesktop();
        desktop.browse(url.toURI());
	}
	
	@FXML
	void openRemoteProject(ActionEvent event) throws IOException {
		
		if ( straboPrefs.getBoolean("needToSave").equals(true) )
		{
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Save?");
			alert.setHeaderText("Unsaved changes. Do you want to save?");

			ButtonType buttonTypeCancel = new ButtonType("Cancel");
			ButtonType buttonTypeNo = new ButtonType("No");
			ButtonType buttonTypeYes = new ButtonType("Yes");

			alert.getButtonTypes().setAll(buttonTypeCancel, buttonTypeNo,buttonTypeYes);

			Optional<ButtonType> result = alert.showAndWait();
			
			if (result.get() == buttonTypeYes){
				// ... user chose "Yes"
				
				doSaveProjectAndLoadRemote();
			} else if (result.get() == buttonTypeNo) {
				// ... user chose "No"
				setNeedToSave(false);
				
				doOpenRemoteProject();
			} else {
				// ... user chose CANCEL or closed the dialog
				alert.close();
			}
		}
		else
		{
			doOpenRemoteProject();
		}
	}
	
	@FXML
	void openSharedProjectFile(ActionEvent event) throws IOException {
		
		if ( straboPrefs.getBoolean("needToSave").equals(true) )
		{
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Save?");
			alert.setHeaderText("Unsaved changes. Do you want to save?");

			ButtonType buttonTypeCancel = new ButtonType("Cancel");
			ButtonType buttonTypeNo = new ButtonType("No");
			ButtonType buttonTypeYes = new ButtonType("Yes");

			alert.getButtonTypes().setAll(buttonTypeCancel, buttonTypeNo,buttonTypeYes);

			Optional<ButtonType> result = alert.showAndWait();
			if (result.get() == buttonTypeYes){
				// ... user chose "Yes"
				doSaveProjectAndLoadShared();
			} else if (result.get() == buttonTypeNo) {
				// ... user chose "No"
				setNeedToSave(false);
				doOpenSharedProject();
			} else {
				// ... user chose CANCEL or closed the dialog
				alert.close();
			}
		}
		else
		{
			doOpenSharedProject();
		}
	}
	
	public void doSaveProjectAndLoadShared() throws IOException
	{
		String localFileName = straboPrefs.getString("localFileName");

		if (localFileName == "") {

		
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setClearData(true);

			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenSharedProject();
		}
		else {
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setCurrentFileName(localFileName);
			controller.setClearData(true);
			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenSharedProject();
			
		}
	}
	
	public void doOpenSharedProject() throws IOException
	{
		
		
		// Show the openSharedProject dialog and deal with its response
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openSharedProject.fxml"));
		Parent parent = loader.load();
		openSharedProject controller = loader.getController();
		controller.setFrontPageController(this);

		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		
		
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.showAndWait();
	}
	
	public void doSaveProjectAndLoadRemote() throws IOException
	{
		String localFileName = straboPrefs.getString("localFileName");

		if (localFileName == "") {

		
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setClearData(true);

			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenRemoteProject();
		}
		else {
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setCurrentFileName(localFileName);
			controller.setClearData(true);
			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenRemoteProject();
			
		}
	}
	
	public void doSaveProjectAndLoadLocal() throws IOException, InterruptedException
	{
		String localFileName = straboPrefs.getString("localFileName");

		if (localFileName == "") {

			// Show the saveFile dialog and deal with its response
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setClearData(true);

			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenProject();
		}
		else {
			
			// Ask for where to save this file
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setCurrentFileName(localFileName);
			controller.setClearData(true);
			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenProject();
		}
	}
	
	public void doOpenRemoteProject() throws IOException{
		// Show the openRemoteProject dialog and deal with its response
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openRemoteProject.fxml"));
		Parent parent = loader.load();
		openRemoteProject controller = loader.getController();
		controller.setFrontPageController(this);

		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.showAndWait();
		
		
	}
	
	@FXML
	void openProjectFromFieldData(ActionEvent event) throws IOException {

		// Show the project selection dialog and deal with its response
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectSelectProject.fxml"));
		Parent parent = loader.load();
		openProjectSelectProject controller = loader.getController();
		controller.setFrontPageController(this);
		controller.setRequestType("project");

		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.showAndWait();
	}

/**
 * Controller for the main window. It holds the current project, dataset, micrograph and spot, the
 * toolbar button states and the notes list, and it opens the modal dialogs for creating and
 * editing them.
 */

//    Components to center imagery -----------------------------

    
//    Pane holders for spots -----------------------------

    
//    Current variables to hold information about current selections -----------------
    
    
    /**
     * Holds one of "pan", "measure", "lasso", "point", "line" or "polygon", as set by the
     * doSetCursorMode methods.
     */
    /**
     * Filled by gatherParentLocationInfo. Index 0 is the current micrograph and the last index is
     * the top-level image.
     */

    /**
     * The scale of the top-level image in the current chain. It is null until
     * gatherParentLocationInfo has run.
     */

    /**
     * Stays false until the first addNotesSeparator call, so no separator appears above the first
     * notes entry.
     */

//    Buttons and Objects to control the Menu --------------------------------






















    

    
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
        double delta = PanAndZoomPane.DEFAULT_DELTA;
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
        controller.setFile(straboMicroUtil.getImageFileHandle(currentProject.id, currentMicrograph.id));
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
        reloadCurrentSpots();
        reloadCurrentTags();
        highlightMicrograph(currentMicrograph.id);
        setNeedToSave(true);
        refreshDetailedNotes();
        
    }
    

// Methods that open editing and upload windows: each loads an FXML view, passes in
// the current project, spot or micrograph, configures the controller, and shows
// the window as a modal stage.
    /**
     * The upload and micrograph methods read these fields at the moment they are called instead of
     * taking arguments. Both fields start null until assigned.
     */
    
    /**
     * Opens the log upload window for currentProject and blocks until it is closed.
     */
    public void doUploadLogsToServer() throws IOException {
	    // The leading slash makes getResource look from the classpath root, not from this class's
	    // package. A new loader per call gives each window its own controller instance, so no
	    // state carries over between openings.
	    FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/serverUploadLogs.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    // getController only returns the controller after load has run, so every call on editCont
	    // must stay below the load. A failed load is caught and printed, and execution carries on
	    // with root1 still null.
	    serverUploadLogs editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
	    // currentProject is handed on as it stands, even while it is still null.
	    editCont.setCurrentProject(currentProject);
    	editCont.setupInterface();
    	
    	Stage stage12 = new Stage(StageStyle.DECORATED);
    	// getBounds covers the whole primary screen, taskbar included, no matter which screen the
    	// main window is on.
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	// keep the window within the screen height, at most 400
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 400) { modalHeight = 400.0; }
	    stage12.setScene(new Scene(root1, 600, modalHeight));
	    // With no leading slash and no scheme, Image resolves the path against the classpath. The
	    // getResource paths above use the slash form instead.
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage12.getIcons().add(upperLeftImage);
	    // initModality must be called before the stage is first shown, or JavaFX throws
	    // IllegalStateException. APPLICATION_MODAL blocks input to every other window of the
	    // application.
	    stage12.initModality(Modality.APPLICATION_MODAL);
	    // showAndWait returns only after this window is closed, so the caller resumes only once
	    // the user is done with it.
	    stage12.showAndWait();
	}

	/**
	 * Opens the project upload window for currentProject and blocks until it is closed. The size
	 * rule is the same as for the log upload: 600 wide, at most 400 high.
	 */
	public void doUploadProjectToServer() throws IOException {
	    FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/serverUploadProject.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    serverUploadProject editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
	    editCont.setCurrentProject(currentProject);
    	editCont.setupInterface();

    	Stage stage13 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 400) { modalHeight = 400.0; }
	    stage13.setScene(new Scene(root1, 600, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage13.getIcons().add(upperLeftImage);
	    stage13.initModality(Modality.APPLICATION_MODAL);
	    stage13.showAndWait();
	}
	
	/**
	 * Opens the mineralogy editor for the given spot. The view and controller are shared with the
	 * micrograph mineralogy and lithology methods.
	 */
	public void doEditSpotMineralogy(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editMineralogy.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editMineralogy editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    // Every method that takes a spot passes "spot". Those that use currentMicrograph pass
	    // "micrograph". No other level is passed in this class.
	    editCont.setEditLevel("spot");
        // doSetup runs only after the back reference, the spot and the edit level have been set.
        editCont.doSetup();

		Stage stage14 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	// The editors cap the height at 750. Example: a 1080 px screen gives 930, capped to 750. A
    	// 768 px screen gives 618, which is kept.
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    // Each view has a fixed width (840 here; 930, 650, 766 and 625 in other editors). Only the
	    // height follows the screen.
	    stage14.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage14.getIcons().add(upperLeftImage);
	    stage14.initModality(Modality.APPLICATION_MODAL);
	    stage14.showAndWait();
	}

	public void doEditSpotGrainInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editGrainInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editGrainInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.doSetup();

		Stage stage15 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    stage15.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage15.getIcons().add(upperLeftImage);
	    stage15.initModality(Modality.APPLICATION_MODAL);
	    stage15.showAndWait();
	}

	/**
	 * Uses the widest editor window in this class, 930 px, as does the fracture editor.
	 */
	public void doEditSpotClasticInfo(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editClasticDeformationBandInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editClasticDeformationBandInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();

		Stage stage27 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage27.setScene(new Scene(root1, 930, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage27.getIcons().add(upperLeftImage);
		stage27.initModality(Modality.APPLICATION_MODAL);
		stage27.showAndWait();
	}

	public void doEditSpotFractureInfo(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editFractureInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editFractureInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();

		Stage stage28 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage28.setScene(new Scene(root1, 930, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage28.getIcons().add(upperLeftImage);
		stage28.initModality(Modality.APPLICATION_MODAL);
		stage28.showAndWait();
	}

	public void doEditSpotGrainBoundaryInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editGrainBoundaryInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editGrainBoundaryInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();

		Stage stage29 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage29.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage29.getIcons().add(upperLeftImage);
		stage29.initModality(Modality.APPLICATION_MODAL);
		stage29.showAndWait();
	}

	public void doEditSpotIntraGrainInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editIntraGrainInfo.fxml"));
	    Parent root1 = null;
	    try {
		    root1 = (Parent) fxmlLoader1.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    editIntraGrainInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
		editCont.setupInterface();

		Stage stage35 = new Stage(StageStyle.DECORATED);
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		Double modalHeight = screenBounds.getHeight() - 150;
		if (modalHeight > 750) { modalHeight = 750.0; }
		stage35.setScene(new Scene(root1, 650, modalHeight));
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage35.getIcons().add(upperLeftImage);
		stage35.initModality(Modality.APPLICATION_MODAL);
		stage35.showAndWait();
	}
	
	public void doEditSpotVeinInfo(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editVeinInfo.fxml"));
	    Parent root1 = null;
	    try {
		    root1 = (Parent) fxmlLoader1.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    editVeinInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
		editCont.setupInterface();

		Stage stage16 = new Stage(StageStyle.DECORATED);
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		Double modalHeight = screenBounds.getHeight() - 150;
		if (modalHeight > 750) { modalHeight = 750.0; }
		stage16.setScene(new Scene(root1, 650, modalHeight));
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage16.getIcons().add(upperLeftImage);
		stage16.initModality(Modality.APPLICATION_MODAL);
		stage16.showAndWait();
	}
	
	public void doEditSpotPseudotachylyteInfo(SpotMetadataType inSpot) throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editPseudotachylyteInfo.fxml"));
	    Parent root1 = null;
	    try {
		    root1 = (Parent) fxmlLoader1.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    editPseudotachylyteInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
		editCont.setupInterface();

		Stage stage17 = new Stage(StageStyle.DECORATED);
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		Double modalHeight = screenBounds.getHeight() - 150;
		if (modalHeight > 750) { modalHeight = 750.0; }
		stage17.setScene(new Scene(root1, 650, modalHeight));
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage17.getIcons().add(upperLeftImage);
		stage17.initModality(Modality.APPLICATION_MODAL);
		stage17.showAndWait();
	}
	
	public void doEditSpotFoldInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editFoldInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editFoldInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();
        
		Stage stage18 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage18.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage18.getIcons().add(upperLeftImage);
		stage18.initModality(Modality.APPLICATION_MODAL);
		stage18.showAndWait();
	}
	
	public void doEditSpotFabricInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editFabricInfo.fxml"));
		Parent root1 = null;
		try {
	            root1 = (Parent) fxmlLoader1.load();
	    } catch (IOException e) {
			e.printStackTrace();
	    }
		editFabricInfo editCont = fxmlLoader1.getController();
		editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
		editCont.setEditLevel("spot");
		editCont.doSetup();

		Stage stage19 = new Stage(StageStyle.DECORATED);
	    Rectangle2D screenBounds = Screen.getPrimary().getBounds();
	    Double modalHeight = screenBounds.getHeight() - 150;
	    if (modalHeight > 750) { modalHeight = 750.0; }
		stage19.setScene(new Scene(root1, 766, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage19.getIcons().add(upperLeftImage);
		stage19.initModality(Modality.APPLICATION_MODAL);
		stage19.showAndWait();
	}
	
	public void doEditSpotFaultsShearZones(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editFaultsShearZonesInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editFaultsShearZonesInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();
        
		Stage stage21 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage21.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage21.getIcons().add(upperLeftImage);
		stage21.initModality(Modality.APPLICATION_MODAL);
		stage21.showAndWait();
	}
	
	public void doEditSpotExtinctionMicrostructureInfo(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editExtinctionMicrostructureInfo.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editExtinctionMicrostructureInfo editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
        editCont.setupInterface();

		Stage stage22 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
		stage22.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage22.getIcons().add(upperLeftImage);
		stage22.initModality(Modality.APPLICATION_MODAL);
		stage22.showAndWait();
		
	}
	
	/**
	 * Opens the notes editor for one spot. The same view is used for micrograph notes.
	 */
	public void doEditSpotNotes(SpotMetadataType inSpot) throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editNotes.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editNotes editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		editCont.setCurrentSpot(inSpot);
	    editCont.setEditLevel("spot");
		editCont.doSetup();
		
		Stage stage28 = new Stage(StageStyle.DECORATED);
	    // No size is given, so the scene takes the preferred size of the loaded root instead of a
	    // screen-based height.
	    stage28.setScene(new Scene(root1));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage28.getIcons().add(upperLeftImage);
		stage28.initModality(Modality.APPLICATION_MODAL);
		stage28.showAndWait();
	}
	
	/**
	 * Same notes view as doEditSpotNotes, bound to currentMicrograph instead of a spot argument.
	 */
	public void doEditMicrographNotes() throws IOException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editNotes.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editNotes editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
		// currentMicrograph is passed on even when it is still null.
		editCont.setCurrentMicrograph(currentMicrograph);
	    editCont.setEditLevel("micrograph");
		editCont.doSetup();

		Stage stage28 = new Stage(StageStyle.DECORATED);
	    stage28.setScene(new Scene(root1));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage28.getIcons().add(upperLeftImage);
		stage28.initModality(Modality.APPLICATION_MODAL);
		stage28.showAndWait();
	}
	
	/**
	 * Shares editMineralogy.fxml with the spot version. Only the target and the edit level differ,
	 * and the window is the same 840 wide by at most 750 high.
	 */
	public void doEditMicrographMineralogy() throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editMineralogy.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editMineralogy editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentMicrograph(currentMicrograph);
	    editCont.setEditLevel("micrograph");
        editCont.doSetup();

		Stage stage14 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    stage14.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage14.getIcons().add(upperLeftImage);
	    stage14.initModality(Modality.APPLICATION_MODAL);
	    stage14.showAndWait();
	}
	
	public void doEditMicrographLithology() throws IOException, SQLException {
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/editMineralogy.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    editMineralogy editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentMicrograph(currentMicrograph);
	    editCont.setEditLevel("micrograph");
        editCont.doSetup();
	    // This is the same view and controller as doEditMicrographMineralogy. activateLithologyTab
	    // is the only extra step, made after doSetup and before the window is shown.
	    editCont.activateLithologyTab();
		Stage stage14 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    stage14.setScene(new Scene(root1, 840, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage14.getIcons().add(upperLeftImage);
	    stage14.initModality(Modality.APPLICATION_MODAL);
	    stage14.showAndWait();
	}
	
	public void doEditMicrographTags() throws IOException, SQLException {
		// tagsList is only opened for a micrograph here, with the "micrograph" level. No spot
		// variant exists in this class.
		FXMLLoader fxmlLoader1 = new FXMLLoader(getClass().getResource("/org/pritara/tagsList.fxml"));
	    Parent root1 = null;
	    try {
            root1 = (Parent) fxmlLoader1.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
	    tagsList editCont = fxmlLoader1.getController();
	    editCont.setFrontPageController(this);
        editCont.setCurrentMicrograph(currentMicrograph);
	    editCont.setEditLevel("micrograph");
        editCont.doSetup();

		Stage stage13 = new Stage(StageStyle.DECORATED);
    	Rectangle2D screenBounds = Screen.getPrimary().getBounds();
    	Double modalHeight = screenBounds.getHeight() - 150;
    	if (modalHeight > 750) { modalHeight = 750.0; }
	    stage13.setScene(new Scene(root1, 625, modalHeight));
	    Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
	    stage13.getIcons().add(upperLeftImage);
	    stage13.initModality(Modality.APPLICATION_MODAL);
	    stage13.showAndWait();
	}


/**
 * Opens the modal editor dialogs for micrographs and spots, takes newly drawn spots, and builds
 * label rows for detail panels. Every editor method follows the same order: load the FXML,
 * configure the controller that loading created, then build and show a modal stage.
 */

    /**
     * Starts null. receiveNewSpot saves new spots under whatever id this holds.
     */
    /**
     * Starts at the user's home directory. getLastVisitedDirectory falls back to the same place
     * when the stored path no longer exists.
     */

    /**
     * Both drawing flags start false, and receiveNewSpot sets both back to false, so neither
     * drawing mode outlives the creation of a spot.
     */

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

/**
 * Controller for the main image view. Spots are drawn into separate panes by geometry type, plus
 * panes for labels, highlights and in-progress drawing, so each layer can be cleared or made
 * mouse-transparent on its own.
 */

	/**
	 * While a spot's geometry is being edited, the draggable vertex circles live here. Save reads
	 * them back from this pane, so it must hold only those circles.
	 */
	/**
	 * Holds the non-draggable edit visuals: edge lines and the polygon fill.
	 */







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


/**
 * Shows a spot's tags in a floating pane and edits polygon or line shapes through draggable
 * handles joined by clickable segments.
 */


    /**
     * Holds the handle circles, whose user data carries each point's order.
     */
    /**
     * Holds the edge lines and polygon, which are rebuilt from the handles on every redraw.
     */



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

    // globals


    // elements from main window



    public void drawSpot(SpotMetadataType spot) {

        if (spot.geometryType.equals("point")) {

            // decode
            Double clickX = spot.points[0].getX();
            Double clickY = spot.points[0].getY();

            // draw spot
            Circle circle = new Circle();
            circle.setCenterX(clickX);
            circle.setCenterY(clickY);
            circle.setRadius(getPointRadius());
            circle.setStroke(Color.WHITE);
            circle.setStrokeWidth(getPointStrokeWidth());
            // hover action
            circle.setOnMouseEntered((e) -> {
                try {
                    drawTagPane(e, spot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            });
            circle.setOnMouseExited((e) -> {
                clearTagPane();
            });
            // set fill color
            if (spot.color != null) {
                // Color.web throws IllegalArgumentException if the stored colour string is not
                // valid.
                circle.setFill(Color.web(spot.color, 1.0));
            } else {
                circle.setFill(Color.web(straboPrefs.getString("pointColor"), 1.0));
            }

            // The spot rides on the shape so that spotClickedHandler can find it from the event
            // source.
            circle.setUserData(spot);
            // mouse click on spot
            circle.setOnMouseClicked(spotClickedHandler);

            pointSpotsPane.getChildren().add(circle);

            // add spot label
            addSpotLabel(spot);


        } else if (spot.geometryType.equals("line")) {
            // decode
            // make a separate line for each array position frombase
            if (spot.points != null) {

                // A line with n points draws n-1 segments between neighbours. A single point draws
                // nothing but still gets a label.
                for (int i = 0; i < spot.points.length; i++) {
                    if (i > 0) {
                        int prevNum = i - 1;

                        Line newLine = new Line();
                        newLine.setStrokeWidth(getLineWidth());
                        newLine.setOnMouseEntered((e) -> {
                            try {
                                drawTagPane(e, spot);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        });
                        newLine.setOnMouseExited((e) -> {
                            clearTagPane();
                        });
                        if (spot.color != null) {
                            newLine.setStroke(Color.web(spot.color, 1.0));
                            newLine.setFill(Color.web(spot.color, 1.0));
                        } else {
                            newLine.setStroke(Color.web(straboPrefs.getString("lineColor"), 1.0));
                            newLine.setFill(Color.web(straboPrefs.getString("lineColor"), 1.0));
                        }
                        newLine.setStartX(spot.points[prevNum].getX());
                        newLine.setStartY(spot.points[prevNum].getY());
                        newLine.setEndX(spot.points[i].getX());
                        newLine.setEndY(spot.points[i].getY());
                        newLine.setUserData(spot);
                        // mouse click on spot
                        newLine.setOnMouseClicked(spotClickedHandler);

                        lineSpotsPane.getChildren().add(newLine);

                    }
                }
                // add spot label
                addSpotLabel(spot);
            }

        } else if (spot.geometryType.equals("polygon")) {

            Polygon newPolygon = new Polygon();

            // fill area
            if (spot.color != null) {
                newPolygon.setFill(Color.web(spot.color, 1.0));
            } else {
                newPolygon.setFill(Color.web(straboPrefs.getString("polygonColor"), 1.0));
            }
            // Partial opacity lets the micrograph show through the filled area.
            newPolygon.setOpacity(0.65);
            newPolygon.setOnMouseEntered((e) -> {
                try {
                    drawTagPane(e, spot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            });
            newPolygon.setOnMouseExited((e) -> {
                clearTagPane();
            });


            // encode polygon coords
            Double[] polyCoords = new Double[0];

            // JavaFX Polygon takes a flat x, y, x, y list, so each point adds two entries in that
            // order.
            for (int i = 0; i < spot.points.length; i++) {
                polyCoords = ArrayUtils.add(polyCoords, spot.points[i].getX());
                polyCoords = ArrayUtils.add(polyCoords, spot.points[i].getY());
            }

            newPolygon.getPoints().addAll(polyCoords);


            newPolygon.setUserData(spot);
            // mouse click on spot
            newPolygon.setOnMouseClicked(spotClickedHandler);

            // add polygon
            polygonSpotsPane.getChildren().add(newPolygon);

            // add spot label
            addSpotLabel(spot);

        }


    }

    public void addSpotLabel(SpotMetadataType spot) {

        // showLabel must be present and true; a null name or flag means no label.
        if ((spot.name != null) && (spot.showLabel != null) && (spot.showLabel.equals(true))) {

            // calculate offset

            Double labelX = 100.0;
            Double labelY = 100.0;
            // These sentinels work only while every coordinate lies within ±999999.
            Double minX = 999999.0;
            Double maxX = -999999.0;
            Double minY = 999999.0;
            Double maxY = -999999.0;

            if (spot.geometryType.equals("point")) {
                // points
                labelX = spot.points[0].getX() + getPointLabelOffset();
                labelY = spot.points[0].getY() + getPointLabelOffset();
            } else if (spot.geometryType.equals("line") || spot.geometryType.equals("polygon")) {
                // lines and polygons
                if (spot.points != null) {

                    for (int i = 0; i < spot.points.length; i++) {

                        if (spot.points[i].getX() < minX) {
                            minX = spot.points[i].getX();
                        }
                        if (spot.points[i].getX() > maxX) {
                            maxX = spot.points[i].getX();
                        }
                        if (spot.points[i].getY() < minY) {
                            minY = spot.points[i].getY();
                        }
                        if (spot.points[i].getY() > maxY) {
                            maxY = spot.points[i].getY();
                        }
                    }

                    // The label goes at the centre of the bounding box. For example, x from 10 to
                    // 50 gives 30. If the points are null, it stays at the 100,100 default.
                    labelX = (maxX - minX) / 2 + minX;
                    labelY = (maxY - minY) / 2 + minY;
                }
            }

            Text labelText = new Text(spot.name);
            Double fontSize = getFontSize();
            labelText.setStyle("-fx-font: " + fontSize + " Helvetica;");

            labelText.setTextAlignment(TextAlignment.CENTER);
            if (spot.labelColor != null) {
                labelText.setFill(Color.web(spot.labelColor));
            } else {
                labelText.setFill(Color.web("0xffffff"));
            }
            labelText.setStrokeWidth(getFontLineWidth());
            labelText.setStroke(Color.web("0x000000"));
            // A black outline drawn outside the glyphs keeps the label readable on light or dark
            // images.
            labelText.setStrokeType(StrokeType.OUTSIDE);

            labelText.setX(labelX);
            // Text y is the baseline, so the text sits above this point.
            labelText.setY(labelY);

            spotLabelsPane.getChildren().add(labelText);

        }
    }

    @FXML
    void doTest(ActionEvent event) throws BackingStoreException, IOException, InterruptedException {
        doShowInstrumentTest();
    }


    @FXML
    void rasterTest(ActionEvent event) throws IOException {


        // reload the micrograph
        reloadCurrentMicrograph();
        System.out.println("changing image here...");


        // find the base image pixel width
        File micrographFile = straboMicroUtil.getImageFileHandle(currentProject.id,currentMicrograph.id);
        BufferedImage baseMicrograph = ImageIO.read(micrographFile);
        // if the onscreen image is being reduced from actual size
        Double bigResizeRatio = ((double)baseMicrograph.getWidth()) / currentMicrograph.getWidth();

        Double bigCMWidth = currentMicrograph.width / currentMicrograph.scalePixelsPerCentimeter;
        System.out.println("big cm widthh: " + bigCMWidth);


        // Only the in-memory copy returned by ImageIO.read is drawn on. The micrograph file is
        // left as it is, and the result goes to the composite file.
        Graphics baseMicrographGraphic = baseMicrograph.getGraphics();



        // put children in their places on the base micrograph

        MicrographMetadataType[] childMicrographs = currentProject.getChildMicrographs(currentMicrograph.id);
        System.out.println("number of children micrographs: " + childMicrographs.length);

        // Children are drawn in array order, so later ones cover earlier ones where they overlap.
        for(Integer i=0; i<childMicrographs.length; i++) {

            MicrographMetadataType thisMicrograph = childMicrographs[i];

            // load image into memory
            BufferedImage subImage = ImageIO.read(straboMicroUtil.getImageFileHandle(currentProject.id,thisMicrograph.id));


            // calculate raster image width
            Double littleCMWidth = thisMicrograph.width / thisMicrograph.scalePixelsPerCentimeter;
            Double littleCMHeight = thisMicrograph.height / thisMicrograph.scalePixelsPerCentimeter;

            // resize the micrograph
            Integer newPixelWidth = (int)Math.round(littleCMWidth * currentMicrograph.scalePixelsPerCentimeter * bigResizeRatio);
            Integer newPixelHeight = (int)Math.round(littleCMHeight * currentMicrograph.scalePixelsPerCentimeter * bigResizeRatio);

            BufferedImage resizedSubImage = straboMicroUtil.resize(subImage, newPixelWidth, newPixelHeight);

            // offsetInParent is in onscreen parent coordinates, so it is scaled to file pixels
            // like the size.
            Integer offsetX =  (int)Math.round(thisMicrograph.offsetInParent.getX() * bigResizeRatio);
            Integer offsetY =  (int)Math.round(thisMicrograph.offsetInParent.getY() * bigResizeRatio);


            // The canvas side is the diagonal of the resized image, so the image fits at any
            // rotation. For example, 300 x 400 px gives a 500 px square.
            Integer diagLength = (int)Math.sqrt( Math.pow(resizedSubImage.getWidth(),2) + Math.pow(resizedSubImage.getHeight(),2) ); // it's a right angle between width and height,,,
            BufferedImage rotated = new BufferedImage(diagLength, diagLength, resizedSubImage.getType());
            Graphics2D graphic = rotated.createGraphics();
            // Turning about the square's centre, where the image is also centred, spins the image
            // about its own middle. Java2D's y axis points down, so positive degrees turn
            // clockwise on screen.
            graphic.rotate(degreesToRadians(thisMicrograph.rotation), diagLength/2, diagLength/2);

            // This is the margin that centres the unrotated image in the square. For 300 x 400 in
            // a 500 square, that is 100 across and 50 down.
            Integer horizontalOffset = (diagLength - resizedSubImage.getWidth()) / 2;
            Integer verticalOffset = (diagLength - resizedSubImage.getHeight()) / 2;

            graphic.drawImage(resizedSubImage,null, horizontalOffset, verticalOffset);


            // justify to upper-left corner (rotation and resize)
            baseMicrographGraphic.drawImage(rotated, offsetX - horizontalOffset, offsetY - verticalOffset,null);

            System.out.println("*******************************************************************************");
        }

        // This is disposed only after every child is drawn and before the image is encoded.
        baseMicrographGraphic.dispose();

        // write to the file
        File compositeFile = straboMicroUtil.getCompositeFileHandle(currentProject.id, currentMicrograph.id);
        ImageIO.write(baseMicrograph, "JPG", compositeFile);


        // put a reduced copy in thumbnails directory
        Double thumbnailRatio = Double.valueOf(baseMicrograph.getHeight()) / Double.valueOf(baseMicrograph.getWidth());
        Integer thumbnailWidth = 250;
        Integer thumbnailHeight = (int)Math.round( ((double)thumbnailWidth)*thumbnailRatio );


        System.out.println("thumbnailWidth: " + thumbnailWidth);
        System.out.println("thumbnailHeight: " + thumbnailHeight);

        BufferedImage thumbnailImage = straboMicroUtil.resize(baseMicrograph, thumbnailWidth, thumbnailHeight);
        File thumbnailFile = straboMicroUtil.getCompositeThumbnailFileHandle(currentProject.id, currentMicrograph.id);

        System.out.println("tn w = " + thumbnailImage.getWidth());
        System.out.println("tn h = " + thumbnailImage.getHeight());
        System.out.println("thumbnailFile: " + thumbnailFile);

        ImageIO.write(thumbnailImage, "PNG", thumbnailFile);




    }

    /**
     * For example, 90 gives π/2. A null argument throws when it is unboxed.
     */
    public Double degreesToRadians(Double degrees) {
        return ((degrees * Math.PI) / 180);
    }




    public void highlightSpot(SpotMetadataType spot) {

        // Black and empty are both replaced by red.
        String highlightColor = straboPrefs.getString("highlightColor");
        if ((highlightColor.equals("0x000000")) || highlightColor.equals("")) {
            highlightColor = "0xFF0000";
        }
        // Clearing first means only one spot is ever highlighted at a time.
        highlightPane.getChildren().clear();

        if (spot.geometryType.equals("point")) {

            // decode
            Double clickX = spot.points[0].getX();
            Double clickY = spot.points[0].getY();

            // draw spot
            Circle circle = new Circle();
            circle.setCenterX(clickX);
            circle.setCenterY(clickY);
            circle.setRadius(getPointRadius() * 1.0);
            circle.setStroke(Color.web(highlightColor, 1.0));
            circle.setStrokeWidth(getHighlightWidth() * 1.0);
            // With a transparent fill, only the outline marks the spot and the original circle
            // stays visible.
            circle.setFill(Color.TRANSPARENT);

            highlightPane.getChildren().add(circle);

        } else if (spot.geometryType.equals("line")) {

            if (spot.points != null) {

                for (int i = 0; i < spot.points.length; i++) {
                    if (i > 0) {
                        int prevNum = i - 1;

                        Line newLine = new Line();
                        newLine.setStrokeWidth(getHighlightWidth());
                        newLine.setStroke(Color.web(highlightColor, 1.0));
                        newLine.setFill(Color.TRANSPARENT);
                        newLine.setStartX(spot.points[prevNum].getX());
                        newLine.setStartY(spot.points[prevNum].getY());
                        newLine.setEndX(spot.points[i].getX());
                        newLine.setEndY(spot.points[i].getY());

                        highlightPane.getChildren().add(newLine);

                    }
                }
            }

        } else if (spot.geometryType.equals("polygon")) {
            Polygon newPolygon = new Polygon();
            newPolygon.setFill(Color.TRANSPARENT);
            newPolygon.setStroke(Color.web(highlightColor, 1.0));
            newPolygon.setStrokeWidth(getHighlightWidth());
            // encode polygon coords
            Double[] polyCoords = new Double[0];
            for (int i = 0; i < spot.points.length; i++) {
                polyCoords = ArrayUtils.add(polyCoords, spot.points[i].getX());
                polyCoords = ArrayUtils.add(polyCoords, spot.points[i].getY());
            }
            newPolygon.getPoints().addAll(polyCoords);
            highlightPane.getChildren().add(newPolygon);
        }

    }




    // shared event handler to allow access to underlying spot
    private EventHandler<MouseEvent> spotClickedHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            // Every spot shape stores its SpotMetadataType as user data, so the shape class only
            // picks the cast. Any other source leaves this null.
            SpotMetadataType clickedSpot = null;
            if(event.getSource() instanceof Circle) {
                Circle circle = (Circle) event.getSource();
                clickedSpot = (SpotMetadataType)circle.getUserData();
            } else if (event.getSource() instanceof Line) {
                Line line = (Line) event.getSource();
                clickedSpot = (SpotMetadataType)line.getUserData();
            } else if (event.getSource() instanceof Polygon) {
                Polygon polygon = (Polygon) event.getSource();
                clickedSpot = (SpotMetadataType)polygon.getUserData();
            }

            try {
                // Details are shown for every mouse button; only the secondary button also opens
                // the menu.
                showSpotDetails(clickedSpot);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(event.getButton().equals(MouseButton.SECONDARY)){

                // menu items
                SpotMetadataType finalClickedSpot = clickedSpot;
                MenuItem menuItemDeleteSpot = new MenuItem("Delete Spot");
                menuItemDeleteSpot.setOnAction(e -> deleteSpot(finalClickedSpot.id) );
                MenuItem menuItemEditSpotGeometry = new MenuItem("Edit Spot Geometry");
                menuItemEditSpotGeometry.setOnAction(e -> {
                    try {
                        editSpotGeometry(finalClickedSpot);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                MenuItem menuItemEditSpotMetadata = new MenuItem("Edit Spot Metadata");
                menuItemEditSpotMetadata.setOnAction(e -> {
                    try {
                        editSpotMetadata(finalClickedSpot.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });

                // One shared menu is reused, so old items are cleared first; otherwise each
                // right-click would add more. spotContextMenu must be assigned before the first
                // right-click.
                spotContextMenu.getItems().clear();

                spotContextMenu.getItems().addAll(menuItemEditSpotGeometry, menuItemEditSpotMetadata, menuItemDeleteSpot);
                spotContextMenu.show(bigImageAnchorPane, event.getScreenX(), event.getScreenY());


            }
            // slide the menu open
            openSlideMenu();


            // Consuming the event keeps the click from also reaching handlers on the panes beneath
            // the spot.
            event.consume();
        }
    };




    public void doNewSpotPoint(Point2D inPoint) throws IOException {

        // show new window here
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/newSpot.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The setters run before doSetup so that the dialog can use the spot type and click point
        // while setting up.
        newSpot controller = loader.getController();
        controller.setFrontPageController(this);
        controller.setSpotType("point");
        controller.setClickPoint(inPoint);
        controller.doSetup();
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);
        // This blocks until the modal dialog closes, so the caller continues only after the new
        // spot is handled.
        stage.showAndWait();
    }



    public void switchToSubMicrograph(String inMicrographId) throws IOException {

        // get micrograph
        MicrographMetadataType thisMicrograph = straboMicroData.getMicrograph(inMicrographId);
        // The sub-micrograph opens within the current project.
        switchToMicrograph(currentProject, thisMicrograph, null);

    }

    public void setSubMicrographDrawingConfirmed(Boolean inConfirmed) {
        subMicrographDrawingConfirmed = inConfirmed;
    }



    public void showConfirmSubMicrograph(Point2D inPoint, String showMicrographId) {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/confirmSubMicrograph.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        confirmSubMicrograph controller = loader.getController();
        controller.setFrontPageController(this);
        controller.setInPoint(inPoint);
        controller.setShowMicrographId(showMicrographId);
        // doSetup runs after the point and micrograph id are set, and the dialog holds this
        // controller so it can report back through setSubMicrographDrawingConfirmed.
        controller.doSetup();
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }





	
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
