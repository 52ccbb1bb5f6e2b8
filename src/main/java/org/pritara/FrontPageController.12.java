package org.pritara;
import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.fileSave.fileSaver;
import org.pritara.openProjectPath.openProjectCreateNewProject;
import org.pritara.openProjectPath.openProjectCreateNewSample;
import org.pritara.openProjectPath.openProjectSelectSample;
import org.pritara.settings.straboPrefs;
import org.pritara.spots.newSpot;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

/**
 * Controller for the main window. It holds the open project, dataset and micrograph, and the stack
 * of panes drawn over bigImageView. Clearing a project nulls these fields and empties the panes.
 */
public class FrontPageController {

    // The view showing the current micrograph image
    ImageView bigImageView = null;

    // These are additional Layers on top of the bigImageView
    // They are used to draw overlays, mouse cursors and whatever is needed over the
    // background layers below.
    Pane featuresPane = new Pane();

    /**
     * There is one overlay pane for each spot geometry, plus labels and highlight. doClearAllData
     * empties each of them.
     */
    Pane pointSpotsPane = new Pane();
    Pane lineSpotsPane  = new Pane();
    Pane polygonSpotsPane = new Pane();
    Pane spotLabelsPane = new Pane();
    public Pane highlightPane = new Pane();

    public ProjectMetadataType currentProject = null;

    public DatasetMetadataType  currentDataset = null; // kept so we can refer back to the dataset
    straboMicrographImages straboImages = new straboMicrographImages();

    /**
     * doClearAllData resets this to "pan".
     */
    String cursorMode = "pan";
    public MicrographMetadataType currentMicrograph = null;

    Image micrographImage = null;

    @FXML private ScrollPane samplesScrollPane;
    @FXML private VBox samplesVbox;

    @FXML
    public HBox detailedNotesHBox;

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
    public VBox detailsVBox;

    @FXML private VBox groupsVbox;
    @FXML private VBox spotsVBox;
    @FXML private VBox tagsVBox;
    @FXML private VBox tagDetailsVBox;

    @FXML private MenuItem fileMenuSaveProject;
    @FXML private MenuItem fileMenuSaveProjectAs;
    @FXML private MenuItem fileMenuCloseProject;
    @FXML private MenuItem fileMenuUploadProject;
    @FXML private MenuItem fileMenuExportJSON;
    @FXML private MenuItem fileMenuExportPDF;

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
        disableAllButtons();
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
    void clearPreferences(ActionEvent event) {
        System.out.println("clear preferences");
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

}
