/*
 * Builds a project PDF in the background while a small progress window stays open, then lets the
 * user choose where to save it. initialize schedules a worker thread, which asks straboPDF to
 * write the project into a temporary file and reports progress through the consumer set up by
 * setupInterface. Back on the FX thread, the temporary file is deleted if the user cancelled.
 * Otherwise a save dialog is shown and the file is moved to the chosen path, or deleted when no
 * path is given. The caller must set the project and call setupInterface before the worker starts.
 */
package org.pritara.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.util.straboMicroUtil;

public class exportPDF {
    FrontPageController frontPageController;
    ProjectMetadataType currentProject;
    Consumer<Double> progressConsumer;
    /**
     * Set by doCancel. It does not stop the build; it is checked once the build finishes, and then
     * the temporary file is deleted instead of saved.
     */
    private volatile boolean cancelled;

    @FXML
    private Label progressLabel;

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private Button cancelButton;

    @FXML
    void doCancel(ActionEvent event) {
        cancelled = true;
        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Closes the window without setting cancelled. It is used once the save step is done.
     */
    void doQuit () {
        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }


    @FXML
    public void initialize() {

        System.out.println("Window open...");
        // The build runs off the JavaFX thread so the window stays responsive. An IOException is
        // printed and shown in the window. The thread is started from the FX queue, so only after the caller has set
        // the project and called setupInterface (initialize runs inside loader.load()).
        Runnable r = new Runnable() {
            public void run() {
                try {
                    createPDF();
                } catch (IOException e) {
                    e.printStackTrace();
                    Platform.runLater(() -> {
                        progressLabel.setText("Error creating PDF.");
                        progressIndicator.setVisible(false);
                    });
                }
            }
        };

        Platform.runLater(() -> new Thread(r).start());
    }

    public void setupInterface() {
        // Progress values arrive from the worker thread and are passed to the FX thread, where the
        // indicator may be updated. The worker reads this consumer, so it must exist before the
        // thread starts.
        progressConsumer = (progress) -> {
            Platform.runLater(() -> progressIndicator.setProgress(progress));
        };
    }

    private void createPDF() throws IOException {
        straboPDF pdf = new straboPDF();
        pdf.setCurrentProject(currentProject);
        pdf.setProgressConsumer(progressConsumer);
        // The build writes to a temporary file first, so a cancelled or declined export leaves
        // nothing at a path the user chose.
        String tempFileName = straboMicroUtil.getTempPDFFileName();
        pdf.buildProjectPDF(tempFileName);
        Platform.runLater(() -> {
            if (cancelled) {
                new File(tempFileName).delete();
                return;
            }
            progressLabel.setText("Saving Project...");
            progressIndicator.setVisible(false);

            // The suggested file name is the project name after straboMicroUtil.cleanString.
            String defaultFileName = currentProject.name;
            defaultFileName = straboMicroUtil.cleanString(defaultFileName);

            FileChooser fileChooser = new FileChooser();
            FileChooser.ExtensionFilter pdfFilter = new FileChooser.ExtensionFilter("PDF Files", "*.pdf");
            fileChooser.getExtensionFilters().add(pdfFilter);
            fileChooser.setInitialFileName(defaultFileName);
            Stage thisStage = (Stage) cancelButton.getScene().getWindow();
            File file = fileChooser.showSaveDialog(thisStage);
            File tempFile = new File(tempFileName);
            try {
                if (file != null) {
                    // REPLACE_EXISTING lets the move overwrite a file the user picked in the save
                    // dialog.
                    Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    System.out.println("no file");
                    tempFile.delete();
                }

            } catch (IOException e) {
                e.printStackTrace();
                tempFile.delete();
                progressLabel.setText("Error saving PDF.");
                return;
            }
            // The window closes once the move succeeded or was skipped.
            doQuit();

        });


    }

    /**
     * Dumps the project, then feeds the consumer 0.00 to 0.99 in 100 steps 20 ms apart, about two
     * seconds in all, and finally 1.0.
     */
    private void fakeProgress () throws IOException, InterruptedException{
        straboMicroUtil.dumpVar(currentProject);
        for (int i=0; i < 100; i++){
            Thread.sleep(20);
            Double newVal = i / 100.0;
            progressConsumer.accept(newVal);
        }

        progressConsumer.accept(1.0);
    }

    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public ProjectMetadataType getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(ProjectMetadataType currentProject) {
        this.currentProject = currentProject;
    }
}
