package org.pritara;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.prefs.BackingStoreException;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.groupPath.groupCreateNewGroup;
import org.pritara.groupPath.groupSelectGroup;
import org.pritara.groupPath.groupSelectMicrograph;
import org.pritara.openProjectPath.openProjectInstrumentAndImageInfo;
import org.pritara.settings.straboPrefs;
import org.pritara.straboUI.showMicrographDetails;
import org.pritara.straboUI.showSpotDetails;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

public class FrontPageController {

    //JavaFX types
    //ImageView
    ImageView bigImageView = null;

    //Pane objects
    //micrographUI pane and its children
    Pane featuresPane = new Pane();
    /**
     * Each spot geometry has its own pane so it can be cleared on its own when micrographs switch.
     */
    Pane pointSpotsPane = new Pane();
    Pane lineSpotsPane = new Pane();
    Pane polygonSpotsPane = new Pane();
    Pane spotLabelsPane = new Pane();
    Pane drawingPane = new Pane();

    //Project related Objects
    public ProjectMetadataType currentProject = null;
    public DatasetMetadataType currentDataset = null;
    public SampleMetadataType useCurrentSample = null;
    MicrographMetadataType firstMicrograph = null;

    //groups related objects
    List<StackPane> groupHighlightPanes;

    //Micrograph image related objects
    straboMicrographImages straboImages = new straboMicrographImages();
    String currentMicrographId = null;
    public MicrographMetadataType currentMicrograph = null;
    Line activeLine = new Line();
    Line activePolygonLine = new Line();
    Image micrographImage = null;
    /**
     * Null until a micrograph has been shown; set from the composite image width on each switch.
     */
    Double micrographImageWidth = null;

    @FXML
    private ProgressIndicator loadingProgressMeter;

    @FXML
    private Label micrographLabel;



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
     * Clears loaded data first, then the user folders, then the stored preferences.
     */
    @FXML
    void doClearSidebar(ActionEvent event) throws IOException, BackingStoreException, InterruptedException {

        clearAllData();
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

                Platform.runLater(() -> {
                    //JavaFX thread

                    //add new image
                    bigImageView.setImage(micrographImage);
                    // Keeps the width before the field is set to null; the field is cleared so the
                    // image is held only by the view.
                    micrographImageWidth = micrographImage.getWidth();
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
     * With unsaved changes, the prompt is posted to the JavaFX thread and the clear happens from
     * the answer there. Otherwise the clear runs directly on the calling thread.
     */
    public void clearAllData() throws IOException, InterruptedException {

        if (straboPrefs.getBoolean("needToSave").equals(true)) {

            Platform.runLater(()->{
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

            });

        } else {
            doClearAllData();
        }
    }

}
