/*
 * Controller for the wizard step that collects a micrograph's name, polish flag and description,
 * and notes, after the instrument and image type have been chosen. Callers set the context through
 * the setters, then call setupInterface and, when returning from a later page, setupBack. In edit
 * mode Save sends the values to the front page controller by micrograph id and closes the window.
 * Otherwise Next builds a new micrograph with a fresh id and routes on requestType: "project",
 * "sample" and "alternate" go to the orientation page, and "associated" goes to the
 * location-method page. The polish text field is created in code and is shown in polishVBox only
 * while the checkbox is ticked.
 */
package org.pritara.openProjectPath;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.InstrumentType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.util.straboMicroUtil;

public class openProjectMicrographMetadata {
    // control variables
    FrontPageController frontPageController = null;
    ProjectMetadataType currentProject = null;
    DatasetMetadataType currentDataset = null;
    SampleMetadataType currentSample = null;
    /**
     * Image type and instrument set by the previous page; they are copied into a new micrograph
     * and handed back to the instrument page on Back.
     */
    String imageType = null;
    InstrumentType currentInstrument = null;
    File currentFile = null;
    /**
     * The caller's VBox, passed through unchanged to the next or previous page.
     */
    VBox VBox = null;
    String requestType = "unset";
    Integer thumbnailWidth = 50;
    StackPane sideBarStackPane = null;
    /**
     * Built in code rather than injected, so it keeps its text while it is removed from polishVBox
     * and added back.
     */
    TextField polishDescriptionTextField = null;
    /**
     * Mirrors the checkbox and is the value saved, so every code path that ticks the box also sets
     * it.
     */
    Boolean hasPolish = false;
    Boolean isEdit = false;
    /**
     * Micrograph that prefills the form; in edit mode its id picks the record to update, and on
     * Back it holds the values entered earlier.
     */
    MicrographMetadataType editMicrograph = null;

    @FXML
    private AnchorPane mainAnchorPane;

    @FXML
    private TextField name;

    @FXML
    private CheckBox polishedCheckBox;

    @FXML
    private VBox polishVBox;

    @FXML
    private TextArea description;

    @FXML
    private Button nextButton;

    @FXML
    private Button cancelButton;

    @FXML
    private VBox loadingVBox;


    @FXML
    public void initialize() {

        // Must exist before setupInterface or setupBack place it in polishVBox.
        polishDescriptionTextField = new TextField();

        //Set next button visibility
        name.textProperty().addListener((obs, old, niu) -> {
            if (!name.getText().equals("")) {
                nextButton.setVisible(true);
            } else {
                nextButton.setVisible(false);
            }
        });

        //Set cancel button focus
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cancelButton.requestFocus();
            }
        });

    }


    public void setupInterface() {

        // The handler clears polishVBox before adding the row, so toggling repeatedly never
        // duplicates it; unticking hides the field but keeps its text.
        polishedCheckBox.setOnAction(e -> {
            if (polishedCheckBox.isSelected()) {
                hasPolish = true;
                polishVBox.getChildren().clear();
                polishVBox.getChildren().addAll(new Node[]{new Label("Polish Description:"), polishDescriptionTextField});
            } else {
                hasPolish = false;
                polishVBox.getChildren().clear();
            }
        });

        // Edit mode needs editMicrograph set beforehand; its values fill the form before the user
        // sees it.
        if (isEdit) {
            name.setText(editMicrograph.name);
            if (editMicrograph.polish) {
                hasPolish = true;
                polishVBox.getChildren().addAll(new Node[]{new Label("Polish Description:"), polishDescriptionTextField});
                polishDescriptionTextField.setText(editMicrograph.polishDescription);
                // setSelected does not fire the checkbox's action handler, so the row added above
                // is not added a second time.
                polishedCheckBox.setSelected(true);
            }

            description.setText(editMicrograph.notes);

            // In edit mode Next becomes Save and is shown even before any typing.
            nextButton.setText("Save");
            nextButton.setVisible(true);
        }

        //Set cancel button text to back if required
        cancelButton.setText("Back");

    }


    // Function back
    @FXML
    void doCancel(ActionEvent event) throws IOException {


        // Back always returns to the instrument settings page, carrying the edit state and
        // editMicrograph with it.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectInstrumentSettings.fxml"));
        Parent parent = loader.load();
        openProjectInstrumentSettings controller = loader.getController();
        controller.setFrontPageController(frontPageController);
        controller.setCurrentProject(currentProject);
        controller.setCurrentDataset(currentDataset);
        controller.setCurrentSample(currentSample);
        controller.setFile(currentFile);
        controller.setvBox(VBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setSideBarStackPane(sideBarStackPane);
        controller.setCurrentInstrument(currentInstrument);
        // The current instrument is passed both as the current and the copy instrument, so that
        // page starts from the values chosen before.
        controller.setCopyInstrument(currentInstrument);
        controller.setEdit(isEdit);
        controller.setEditMicrograph(editMicrograph);
        controller.setImageType(imageType);
        controller.setupInterface();
        // setupBack runs after setupInterface, so the restored instrument values go into the
        // configured form.
        controller.setupBack();

        thisStage.setScene(new Scene(parent));

    }

    // Function next
    @FXML
    void doNext(ActionEvent event) throws IOException, InterruptedException, ExecutionException {

        if (isEdit) {
            // Sends the form values with the existing id; the polish description text is sent even
            // when hasPolish is false.
            frontPageController.receiveMicrographEdits(editMicrograph.id, currentInstrument, imageType, name.getText(), hasPolish, polishDescriptionTextField.getText(), description.getText());
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();

        } else {

            // Hiding Next right away stops a second press while the next page loads.
            nextButton.setVisible(false);
            MicrographMetadataType micrograph = new MicrographMetadataType();

            // Every new micrograph gets a fresh id here, whereas edit mode reuses editMicrograph's
            // id.
            micrograph.id = straboMicroUtil.getNewId();
            micrograph.imageType = imageType;
            micrograph.name = name.getText();
            micrograph.polish = hasPolish;
            micrograph.polishDescription = polishDescriptionTextField.getText();
            micrograph.notes = description.getText();
            micrograph.instrument = currentInstrument;

            // Reference micrographs (project, sample or alternate requests) go to the orientation
            // step next.
            if (requestType.equals("project") || requestType.equals("sample") || requestType.equals("alternate")) {
                Stage thisStage = (Stage) nextButton.getScene().getWindow();

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectReferenceMicrographOrientation.fxml"));
                Parent parent = loader.load();
                openProjectReferenceMicrographOrientation controller = loader.getController();
                controller.setFrontPageController(frontPageController);
                controller.setProject(currentProject);
                controller.setDataset(currentDataset);
                controller.setSample(currentSample);
                controller.setFile(currentFile);
                controller.setvBox(VBox);
                controller.setRequestType(requestType);
                controller.setThumbnailWidth(thumbnailWidth);
                controller.setMicrograph(micrograph);
                controller.setupInterface();

                thisStage.setScene(new Scene(parent));
            } else if (requestType.equals("associated")) {
                Stage thisStage = (Stage) nextButton.getScene().getWindow();

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectMicrographLocationMethod.fxml"));
                Parent parent = loader.load();
                openProjectMicrographLocationMethod controller = loader.getController();
                controller.setFrontPageController(frontPageController);
                controller.setProject(currentProject);
                controller.setDataset(currentDataset);
                controller.setSample(currentSample);
                controller.setFile(currentFile);
                controller.setvBox(VBox);
                controller.setRequestType(requestType);
                controller.setThumbnailWidth(thumbnailWidth);
                controller.setMicrograph(micrograph);
                controller.setSideBarStackPane(sideBarStackPane);
                // isEdit is always false here, because this branch runs only when not editing.
                controller.setEdit(isEdit);
                controller.setupInterface();

                thisStage.setScene(new Scene(parent));
            } else {
                // Any other requestType, including the default "unset", builds the micrograph but
                // stays on this page.
                System.out.println("invalid request type = " + requestType);
            }
        }
    }

    /**
     * Refills the form from editMicrograph when returning from a later page; editMicrograph must
     * be non-null.
     */
    public void setupBack() {
        straboMicroUtil.dumpVar(editMicrograph);
        name.setText(editMicrograph.name);
        if (editMicrograph.polish) {
            hasPolish = true;
            // Ticking the box in code does not fire its handler, so the flag, text and row are set
            // here by hand.
            polishedCheckBox.setSelected(true);
            polishDescriptionTextField.setText(editMicrograph.polishDescription);
            polishVBox.getChildren().addAll(new Node[]{new Label("Polish Description:"), polishDescriptionTextField});
        }
        // Null notes leave the description as it was loaded.
        if (editMicrograph.notes != null) {
            description.setText(editMicrograph.notes);
        }
    }

    public void closeWindow() {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    //getters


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

    public DatasetMetadataType getCurrentDataset() {
        return currentDataset;
    }

    public void setCurrentDataset(DatasetMetadataType currentDataset) {
        this.currentDataset = currentDataset;
    }

    public SampleMetadataType getCurrentSample() {
        return currentSample;
    }

    public void setCurrentSample(SampleMetadataType currentSample) {
        this.currentSample = currentSample;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public InstrumentType getCurrentInstrument() {
        return currentInstrument;
    }

    public void setCurrentInstrument(InstrumentType currentInstrument) {
        this.currentInstrument = currentInstrument;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public VBox getVBox() {
        return VBox;
    }

    public void setVBox(VBox VBox) {
        this.VBox = VBox;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Integer getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(Integer thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public StackPane getSideBarStackPane() {
        return sideBarStackPane;
    }

    public void setSideBarStackPane(StackPane sideBarStackPane) {
        this.sideBarStackPane = sideBarStackPane;
    }

    public Boolean getEdit() {
        return isEdit;
    }

    public void setEdit(Boolean edit) {
        isEdit = edit;
    }

    public MicrographMetadataType getEditMicrograph() {
        return editMicrograph;
    }

    public void setEditMicrograph(MicrographMetadataType editMicrograph) {
        this.editMicrograph = editMicrograph;
    }
}
