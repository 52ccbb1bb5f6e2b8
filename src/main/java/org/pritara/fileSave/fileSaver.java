/*
 * Saves the open project as a zip archive with the .smz extension while a small window shows
 * progress and lets the user cancel. After the FXML loader injects the labels and button,
 * initialize queues a task that starts a worker thread. That thread either asks for a target
 * through a save dialog or reuses currentFileName, and once a file is known it starts another
 * thread running doSaveFile. doSaveFile writes project.json and each project subfolder into a
 * temporary .tmp archive, with zip4j working in its own thread, and waits for its ProgressMonitor
 * to reach READY before adding the next entry. The finished archive is then moved over the target,
 * and every UI change is posted with Platform.runLater.
 */
package org.pritara.fileSave;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.pritara.FrontPageController;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboZip;

public class fileSaver {

    public static final String APP_DIR = "StraboMicroData";

    FrontPageController frontPageController;
    /**
     * An empty string means the project has no file yet, so initialize opens the save dialog
     * instead of overwriting a known path.
     */
    String currentFileName = "";
    ProjectMetadataType currentProject;
    String userDocumentPath;
    String projectFolder;

    /**
     * When true, a successful save is followed by clearAllData on the front page before the window
     * closes.
     */
    Boolean clearData = false;

    /**
     * Set when the user presses cancel; the save then leaves the project and prefs untouched.
     */
    volatile boolean cancelled = false;

    @FXML
    private Label detailLabel;

    @FXML
    private Button cancelButton;

    @FXML
    private Label savingLabel;

    @FXML
    private ProgressIndicator savingProgressIndicator;

    /**
     * Only empties the detail label; the save itself is started from initialize, not from here.
     */
    public void setupInterface(){
        detailLabel.setText("");
    }

    /**
     * Closing the window does not stop the zip4j work already running; doSaveFile sees the flag
     * only after all entries are written, and then deletes the temporary archive instead of moving
     * it into place.
     */
    @FXML
    void doCancel(ActionEvent event) throws ZipException, InterruptedException {
        cancelled = true;
        Stage thisStage = (Stage)cancelButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Looks up the stage through the cancel button's scene, so it must run on the FX thread and
     * only after the view is shown.
     */
    void doQuit(){
        Stage thisStage = (Stage)cancelButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Called from a save thread when doSaveFile throws a ZipException, including a wrapped failure
     * of the final move.
     */
    private void showSaveError(File file, Exception e) {
        // Removes the partial archive that doSaveFile was building, whose name is always the
        // target path plus ".tmp"; the target itself is left as it was.
        new File(file.getPath() + ".tmp").delete();
        // The alert must be built on the FX thread, and the window closes only after the user
        // dismisses it.
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.ERROR, "The project could not be saved: " + e.getMessage());
            alert.showAndWait();
            doQuit();
        });
    }

    @FXML
    public void initialize(){

        // Runs off the FX thread so that the save, which sleeps while polling, never blocks the
        // UI. The thread is started from the FX queue, so only after the caller has set the file
        // name and project on this controller (initialize runs inside loader.load()).
        Runnable r=new Runnable() {
            @Override
            public void run() {
                // The decision is made when the thread starts, so currentFileName must already be
                // set by then; the setter has to be called right after the loader returns.
                if (currentFileName.equals("")){
                    System.out.println("current file name is blank" + currentFileName);
                    promptThenSave();

                } else {
                    System.out.println("current file name is NOT blank" + currentFileName);
                    justSave();
                }
            }
        };

        Platform.runLater(() -> new Thread(r).start());

    }

    /**
     * FileChooser must run on the FX thread, so the whole dialog is posted there even though this
     * method is called from the worker thread.
     */
    public void promptThenSave(){
        Platform.runLater(() -> {
            // The project name is only a suggestion for the dialog and is passed through
            // straboMicroUtil.cleanString first; the chosen file is not stored back into
            // currentFileName.
            String defaultFileName = this.currentProject.name;
            defaultFileName = straboMicroUtil.cleanString(defaultFileName);

            FileChooser fileChooser = new FileChooser();

            FileChooser.ExtensionFilter imageFilter = new FileChooser.ExtensionFilter("StraboMicro Files", "*.smz");
            fileChooser.getExtensionFilters().add(imageFilter);

            fileChooser.setInitialFileName(defaultFileName);

            Stage thisStage = (Stage) cancelButton.getScene().getWindow();
            File file = fileChooser.showSaveDialog(thisStage);

            if (file != null) {
                Runnable r=new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A ZipException is shown to the user and the window closes; an
                            // interrupt is only printed.
                            doSaveFile(file);
                        } catch (ZipException e) {
                            e.printStackTrace();
                            showSaveError(file, e);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                };

                // The save runs on a fresh thread because doSaveFile sleeps while it polls the
                // monitor, which would freeze the dialog's FX thread.
                new Thread(r).start();

            } else {
                doQuit(); // the user pressed cancel
            }
        });
    }


    /**
     * Saves straight to currentFileName without asking; with a blank name nothing is started and
     * the window stays open.
     */
    public void justSave(){
        Platform.runLater(() -> {
            if (!currentFileName.equals("")){
                File file = new File(currentFileName);

                Runnable r=new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doSaveFile(file);
                        } catch (ZipException e) {
                            e.printStackTrace();
                            showSaveError(file, e);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                };

                new Thread(r).start();

            }
        });
    }

    public void addFolderToZip(ZipFile zipFile, ProgressMonitor mon, String folderName, Integer startPercent, Integer endPercent) throws ZipException, InterruptedException {
        // Adds the folder entry to the zip by way of an empty temporary folder, then adds the folder's
        // files one at a time so the progress indicator can move between startPercent and endPercent.

        File saveTempDir = new File(userDocumentPath + "/saveTemp/");
        if (!saveTempDir.exists()){
            saveTempDir.mkdirs();
        }

        // The temporary folder is emptied first so that nothing left from an earlier run is
        // written into the archive under the folder's name.
        if (saveTempDir.listFiles().length > 0){
            for (File thisFile : saveTempDir.listFiles()){
                thisFile.delete();
            }
        }

        ZipParameters theseParameters = new ZipParameters();
        theseParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        theseParameters.setCompressionLevel(CompressionLevel.NORMAL);
        // The entry name ends in a slash, so adding the empty temporary folder under it gives the
        // archive a directory entry for this folder even when the project folder has no files or
        // is missing.
        theseParameters.setFileNameInZip(currentProject.id + "/" + folderName + "/");
        zipFile.addFolder(saveTempDir, theseParameters);

        // With run-in-thread enabled zip4j returns at once, so each add is followed by a poll
        // every 100 ms until the monitor is READY; starting the next add while it is busy would
        // overlap two operations on the same archive.
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }
        straboZip.checkResult(mon);

        // Files come from the project's own folder inside the app directory and are named in the
        // archive as projectId/folderName/fileName.
        File folderToSave = new File(userDocumentPath + "/" + currentProject.id + "/" + folderName);

        if (folderToSave.exists()) {

            if (folderToSave.listFiles().length > 0){

                Integer fileNum = 1;
                Integer numFiles = folderToSave.listFiles().length;

                // Example: for startPercent 20 and endPercent 30 with 4 files, deltaVal is 0.1, so
                // the indicator shows 0.225, 0.25, 0.275 and finally 0.3 as files 1 to 4 finish.
                final Double startVal = Double.valueOf(startPercent) / 100;
                final Double endVal = Double.valueOf(endPercent) / 100;
                final Double deltaVal = endVal - startVal;

                for (File thisFile : folderToSave.listFiles()){
                    final Double progressAmount = Double.valueOf(fileNum) / Double.valueOf(numFiles);
                    final Double updateVal = progressAmount*deltaVal + startVal;

                    ZipParameters nextParameters = new ZipParameters();
                    nextParameters.setCompressionMethod(CompressionMethod.DEFLATE);
                    nextParameters.setCompressionLevel(CompressionLevel.NORMAL);
                    nextParameters.setFileNameInZip(currentProject.id + "/" + folderName + "/" + thisFile.getName());
                    // Files are added one call at a time instead of through one addFolder call so
                    // that progress can be reported between them.
                    zipFile.addFile(thisFile, nextParameters);

                    while (!mon.getState().equals(ProgressMonitor.State.READY)) {
                        Thread.sleep(100);
                    }
                    straboZip.checkResult(mon);

                    // updateVal is captured as a final local because the lambda runs later on the
                    // FX thread, after fileNum has moved on.
                    Platform.runLater(() -> savingProgressIndicator.setProgress(updateVal));

                    fileNum++;
                }
            }
        } else {
            // A missing project folder is not an error; only the empty directory entry added above
            // goes into the archive.
            System.out.println("folder to save doesn't exist.");
        }
        // The temporary folder is empty again at this point, so it can be removed.
        saveTempDir.delete();

    }

    /**
     * Runs on a worker thread; it throws ZipException for zip failures and for a failed final
     * move, which the callers turn into an error alert, and InterruptedException from the polling
     * sleeps.
     */
    public void doSaveFile(File inFile) throws ZipException, InterruptedException {
        // userDocumentPath and projectFolder are fields because addFolderToZip reads
        // userDocumentPath while building its own paths.
        userDocumentPath = straboMicroUtil.getStraboDir();
        projectFolder = currentProject.id;

        // The archive is built in a fresh temporary file because zip4j adds entries to an archive
        // that already exists instead of replacing it; the old file is replaced only at the end.
        File tempFile = new File(inFile.getPath() + ".tmp");
        // A leftover .tmp from an earlier failed save is deleted so that the new archive starts
        // empty.
        if (tempFile.exists()){
            tempFile.delete();
        }

        ZipFile zipFile = new ZipFile(tempFile);
        // Makes each add call return at once and do its work on a zip4j thread; every add below is
        // therefore followed by a poll of mon.
        zipFile.setRunInThread(true);
        ProgressMonitor mon = zipFile.getProgressMonitor();
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);
        // Puts project.json and the folders added with these parameters under a top-level
        // directory named after the project id.
        parameters.setRootFolderNameInZip(currentProject.id);

        Consumer<Double> progressConsumer = (a) -> {
        };

        zipFile.addFile(new File(userDocumentPath + projectFolder + "/project.json"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }
        straboZip.checkResult(mon);

        File associatedFilesDir = new File(userDocumentPath + projectFolder + "/associatedFiles/");
        // The folder is created if it is missing so that addFolder is given an existing directory
        // and the archive always holds an associatedFiles entry; pdfImages below is handled the
        // same way.
        if (!associatedFilesDir.exists()){
            associatedFilesDir.mkdirs();
        }

        Platform.runLater(() -> {
            detailLabel.setText("Compressing Associated Files...");
        });
        zipFile.addFolder(new File(userDocumentPath + projectFolder + "/associatedFiles/"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }
        straboZip.checkResult(mon);

        Platform.runLater(() -> {
            detailLabel.setText("Compressing PDF Images...");
            savingProgressIndicator.setProgress(0.1);
            System.out.println("0.1");
        });

        File pdfImagesDir = new File(userDocumentPath + projectFolder + "/pdfImages/");
        if (!pdfImagesDir.exists()){
            pdfImagesDir.mkdirs();
        }

        zipFile.addFolder(new File(userDocumentPath + projectFolder + "/pdfImages/"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }
        straboZip.checkResult(mon);


        Platform.runLater(() -> {
            detailLabel.setText("Compressing Composite Images...");
            savingProgressIndicator.setProgress(0.2);
            System.out.println("0.2");
        });

        // The four image folders from here on each get their own share of the indicator: composite
        // images 20 to 30 percent, the two thumbnail folders 30 to 40 and 40 to 50, and UI images
        // 50 to 60.
        addFolderToZip(zipFile, mon, "compositeImages", 20,30);

        Platform.runLater(() -> {
            detailLabel.setText("Compressing Thumbnail Images...");
            savingProgressIndicator.setProgress(0.3);
            System.out.println("0.3");
        });

        addFolderToZip(zipFile, mon, "compositeThumbnails", 30,40);

        Platform.runLater(() -> {
            detailLabel.setText("Compressing Thumbnail Images...");
            savingProgressIndicator.setProgress(0.4);
            System.out.println("0.4");
        });

        addFolderToZip(zipFile, mon, "thumbnailImages", 40,50);

        Platform.runLater(() -> {
            detailLabel.setText("Compressing UI Images...");
            savingProgressIndicator.setProgress(0.5);
            System.out.println("0.5");
        });

        addFolderToZip(zipFile, mon, "uiImages", 50,60);

        Platform.runLater(() -> {
            detailLabel.setText("Compressing Large Images...");
            savingProgressIndicator.setProgress(0.6);
            System.out.println("0.6");
        });

        // Full-size images get the largest share, 60 to 100 percent, so the indicator moves across
        // this folder one file at a time.
        addFolderToZip(zipFile, mon, "images", 60,100);

        Platform.runLater(() -> {
            detailLabel.setText("Saving ZIP File...");
            savingProgressIndicator.setProgress(1.0);
            System.out.println("1.0");
        });
        Thread.sleep(1000);

        // A cancel during zipping does not stop the work above; it only ensures that the target
        // file, the window title and the stored file name stay unchanged.
        if (cancelled){
            tempFile.delete();
            return;
        }
        try {
            // The target is replaced only after the whole archive has been written, so a failure
            // earlier leaves any previous save intact.
            Files.move(tempFile.toPath(), inFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // The IOException is wrapped so that callers handle it the same way as a zip failure:
            // the .tmp is deleted and an error alert is shown.
            throw new ZipException("Could not replace " + inFile, e);
        }

        // Records the saved path in the window title and in the localFileName preference and
        // clears the unsaved-changes flag, all on the FX thread.
        Platform.runLater(() -> {
            frontPageController.setStageTitle((inFile.toString()));
            frontPageController.setNeedToSave(false);
            straboPrefs.setString("localFileName", inFile.toString());
        });


        // Posted after the title update, so the FX thread marks the project saved before clearing
        // its data and closing this window.
        Platform.runLater(() -> {
            if (clearData){
                try {
                    frontPageController.clearAllData();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            doQuit();
        });
    }

    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public String getCurrentFileName() {
        return currentFileName;
    }

    /**
     * Must be called before the task queued by initialize runs, since that task reads this value
     * to choose between the dialog and a direct save.
     */
    public void setCurrentFileName(String currentFileName) {
        this.currentFileName = currentFileName;
    }

    public ProjectMetadataType getCurrentProject() {
        return currentProject;
    }

    /**
     * Required before any save starts: its name seeds the dialog and its id names both the project
     * folder and the archive's root directory.
     */
    public void setCurrentProject(ProjectMetadataType currentProject) {
        this.currentProject = currentProject;
    }

    public Boolean getClearData() {
        return clearData;
    }

    public void setClearData(Boolean clearData) {
        this.clearData = clearData;
    }

    /**
     * Writes straight into inFile instead of a temporary file, deleting any existing file first,
     * and adds most folders with a single addFolder call each; only images goes through
     * addFolderToZip.
     */
    public void bkupdoSaveFile(File inFile) throws ZipException, InterruptedException {
        userDocumentPath = straboMicroUtil.getStraboDir();
        projectFolder = currentProject.id;

        if (inFile.exists()){
            inFile.delete();
        }

        ZipFile zipFile = new ZipFile(inFile);
        zipFile.setRunInThread(true);
        ProgressMonitor mon = zipFile.getProgressMonitor();
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);
        parameters.setRootFolderNameInZip(currentProject.id);

        Consumer<Double> progressConsumer = (a) -> {
        };

        // The monitor's result is not checked after these adds, so a failed entry does not stop
        // the remaining steps.
        zipFile.addFile(new File(userDocumentPath + projectFolder + "/project.json"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }

        File associatedFilesDir = new File(userDocumentPath + projectFolder + "/associatedFiles/");
        if (!associatedFilesDir.exists()){
            associatedFilesDir.mkdirs();
        }

        Platform.runLater(() -> {
            detailLabel.setText("Compressing Associated Files...");
        });
        zipFile.addFolder(new File(userDocumentPath + projectFolder + "/associatedFiles/"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }

        Platform.runLater(() -> {
            detailLabel.setText("Compressing PDF Images...");
            savingProgressIndicator.setProgress(0.1);
            System.out.println("0.1");
        });

        File pdfImagesDir = new File(userDocumentPath + projectFolder + "/pdfImages/");
        if (!pdfImagesDir.exists()){
            pdfImagesDir.mkdirs();
        }

        zipFile.addFolder(new File(userDocumentPath + projectFolder + "/pdfImages/"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }


        Platform.runLater(() -> {
            detailLabel.setText("Compressing Composite Images...");
            savingProgressIndicator.setProgress(0.2);
            System.out.println("0.2");
        });
        // Adding the whole folder in one call means the indicator stays at 0.2 until the call
        // finishes.
        zipFile.addFolder(new File(userDocumentPath + projectFolder + "/compositeImages/"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }

        Platform.runLater(() -> {
            detailLabel.setText("Compressing Thumbnail Images...");
            savingProgressIndicator.setProgress(0.3);
            System.out.println("0.3");
        });
        zipFile.addFolder(new File(userDocumentPath + projectFolder + "/compositeThumbnails/"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }

        Platform.runLater(() -> {
            detailLabel.setText("Compressing Thumbnail Images...");
            savingProgressIndicator.setProgress(0.4);
            System.out.println("0.4");
        });
        zipFile.addFolder(new File(userDocumentPath + projectFolder + "/thumbnailImages/"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }

        Platform.runLater(() -> {
            detailLabel.setText("Compressing UI Images...");
            savingProgressIndicator.setProgress(0.5);
            System.out.println("0.5");
        });
        zipFile.addFolder(new File(userDocumentPath + projectFolder + "/uiImages/"), parameters);
        while (!mon.getState().equals(ProgressMonitor.State.READY)){
            Thread.sleep(100);
        }

        Platform.runLater(() -> {
            detailLabel.setText("Compressing Large Images...");
            savingProgressIndicator.setProgress(0.6);
            System.out.println("0.6");
        });

        // Progress here runs from 60 to 100 percent, one update per file.
        addFolderToZip(zipFile, mon, "images", 60,100);

        Platform.runLater(() -> {
            detailLabel.setText("Saving ZIP File...");
            savingProgressIndicator.setProgress(1.0);
            System.out.println("1.0");
        });
        Thread.sleep(1000);

        // The title, save flag and stored file name are updated whatever the outcome of the adds
        // above, and the cancel flag is never read in this method.
        Platform.runLater(() -> {
            frontPageController.setStageTitle((inFile.toString()));
            frontPageController.setNeedToSave(false);
            straboPrefs.setString("localFileName", inFile.toString());
        });


        Platform.runLater(() -> {
            if (clearData){
                try {
                    frontPageController.clearAllData();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            doQuit();
        });
    }


}
