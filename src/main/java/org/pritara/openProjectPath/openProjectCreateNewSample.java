/*
 * A JavaFX controller for the form where a sample's metadata is entered, either as one step in
 * creating a project or to edit an existing sample. initialize wires the input rules and fills the
 * choice boxes. A caller then sets the project, dataset, front page controller, request type and,
 * when needed, a back sample, before calling enableBack, setupEdit or setupBack. doNext reads
 * every control into a new SampleMetadataType and either saves it and closes the window or passes
 * it to the reference micrograph screen. doCancel either closes the window or rebuilds the dataset
 * screen in the same stage.
 */
package org.pritara.openProjectPath;

import java.io.IOException;
import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * The optional extra fields (tephra details, other material type, other purpose, orientation
 * notes) are built in code, not in FXML. They are added to or removed from their VBoxes as the
 * choice boxes change, and they are cleared whenever they are hidden.
 */
public class openProjectCreateNewSample {
    // Controllers
    FrontPageController frontPageController = null;

    /**
     * The project and dataset are only held here so they can be handed on to the next or previous
     * screen; this form never changes them.
     */
    ProjectMetadataType currentProject = null;
    DatasetMetadataType currentDataset = null;
    /**
     * Defaults to "sample" and is passed unchanged to whichever screen comes next or before.
     */
    String requestType = "sample";

    /**
     * Supplies the values for setupBack and, in edit mode, the id the saved sample keeps. Edit and
     * back flows both need it set first.
     */
    SampleMetadataType backSample = null;

    /**
     * When true, doCancel goes back to the dataset screen instead of closing the window.
     */
    Boolean backEnabled = false;

    /**
     * Chooses between the save-and-close path and the new-sample path in doNext.
     */
    Boolean isEdit = false;

    /**
     * Read only in edit mode, where "micrograph" or "spot" picks which front page view is
     * refreshed after saving.
     */
    String refreshType = null;

    @FXML
    private TextField label;

    @FXML
    private TextField sampleID;

    @FXML
    private TextField longitudeTextField;

    @FXML
    private TextField latitudeTextField;

    @FXML
    private ChoiceBox<SimplePickerType> mainSamplingPurpose;

    @FXML
    private VBox otherSamplingPurposeBox;

    @FXML
    private TextField sampleDescription;

    @FXML
    private ChoiceBox<SimplePickerType> materialType;

    @FXML
    private ChoiceBox<SimplePickerType> inplacenessOfSample;

    @FXML
    private VBox extrasVBox;

    @FXML
    private ChoiceBox<SimplePickerType> orientedSample;

    @FXML
    private VBox orientationVBox;

    @FXML
    private TextField sampleSize;

    @FXML
    private ChoiceBox<SimplePickerType> degreeOfWeathering;

    @FXML
    private TextArea sampleNotes;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    public void initialize() throws IOException {
        // Make label and sample ID required by hiding next button while either is empty
        label.textProperty().addListener((obs, old, niu) -> {
            // Both listeners run the same check, so Next is shown only while both fields are
            // non-empty, whichever field changed last.
            if(!label.getText().equals("") && !sampleID.getText().equals("")) {
                nextButton.setVisible(true);
            } else {
                nextButton.setVisible(false);
            }
        });
        sampleID.textProperty().addListener((obs, old, niu) -> {
            if(!label.getText().equals("") && !sampleID.getText().equals("")) {
                nextButton.setVisible(true);
            } else {
                nextButton.setVisible(false);
            }
        });

        // Each keystroke is checked against the pattern and the old text is put back if it fails.
        // For example, typing "12a" reverts to "12".
        longitudeTextField.textProperty().addListener((ObservableValue<? extends String> obser, String oldValue, String newValue) -> {
            // The pattern allows partial numbers such as "-", "." or "-." so the user can keep
            // typing. Double.valueOf throws on those, and the catch below ignores it.
            if (!newValue.matches("-?\\d*(\\.\\d*)?")) {
                longitudeTextField.setText(oldValue);
            } else {
                if (!newValue.equals("")) {
                    try {
                        // Out-of-range values are clamped rather than rejected: "181" becomes
                        // "180". That setText runs this listener again with "180", which passes
                        // both checks. The second check still tests the first newValue, so it
                        // cannot also fire.
                        if (Double.valueOf(newValue) > 180) {
                            longitudeTextField.setText("180");
                        }
                        if (Double.valueOf(newValue) < -180) {
                            longitudeTextField.setText("-180");
                        }
                    } catch (NumberFormatException ex) {
                        // Do nothign
                    }
                }
            }
        });

        // Same rule as for longitude, but clamped to -90..90. For example, "-95" becomes "-90".
        latitudeTextField.textProperty().addListener((ObservableValue<? extends String> obser, String oldValue, String newValue) -> {
            if (!newValue.matches("-?\\d*(\\.\\d*)?")) {
                latitudeTextField.setText(oldValue);
            } else {
                if (!newValue.equals("")) {
                    try {
                        if (Double.valueOf(newValue) > 90) {
                            latitudeTextField.setText("90");
                        }
                        if (Double.valueOf(newValue) < -90) {
                            latitudeTextField.setText("-90");
                        }
                    } catch (NumberFormatException ex) {
                        // Do nothign
                    }
                }
            }
        });

        // All choice boxes share this converter, which shows each item's name while the id is what
        // gets stored.
        StringConverter stringConverter = new StringConverter<SimplePickerType>() {
            @Override
            public String toString(SimplePickerType object) {
                return object.name;
            }

            @Override
            public SimplePickerType fromString(String string) {
                // A ChoiceBox is not editable, so text is never turned back into an item and this
                // direction is never needed.
                return null;
            }
        };

        mainSamplingPurpose.setConverter(stringConverter);
        // The first item in each choice box has an empty id and acts as a "nothing chosen"
        // placeholder. Its id "" is what doNext stores when the user leaves the box alone.
        mainSamplingPurpose.getItems().add(new SimplePickerType("", "Select Main Sampling Purpose..."));
        mainSamplingPurpose.getItems().add(new SimplePickerType("fabric___micro", "Fabric / Microstructure"));
        mainSamplingPurpose.getItems().add(new SimplePickerType("petrology", "Petrology"));
        mainSamplingPurpose.getItems().add(new SimplePickerType("geochronology", "Geochronology"));
        mainSamplingPurpose.getItems().add(new SimplePickerType("geochemistry", "Geochemistry"));
        mainSamplingPurpose.getItems().add(new SimplePickerType("active_eruptio", "Active Eruption"));
        mainSamplingPurpose.getItems().add(new SimplePickerType("other", "Other"));

        // selectFirst runs before the listener below is attached, so the initial selection does
        // not trigger show or hide.
        mainSamplingPurpose.getSelectionModel().selectFirst();

        // The listener only fires when the selection actually changes. Moving away from "other"
        // removes the extra field and clears its text, so a purpose typed earlier is not kept.
        mainSamplingPurpose.getSelectionModel().selectedItemProperty().addListener(e->{
            String selectedItem = mainSamplingPurpose.getSelectionModel().getSelectedItem().id;
            System.out.println("purpose changed.");
            if(selectedItem.equals("other")) {
                showOtherPurpose();
            } else {
                hideOtherPurpose();
            }
        });

        materialType.setConverter(stringConverter);
        materialType.getItems().add(new SimplePickerType("", "Select Material Type..."));
        materialType.getItems().add(new SimplePickerType("intact_rock", "Intact Rock"));
        materialType.getItems().add(new SimplePickerType("fragmented_roc", "Fragmented Rock"));
        materialType.getItems().add(new SimplePickerType("sediment", "Sediment"));
        materialType.getItems().add(new SimplePickerType("tephra", "Tephra"));
        materialType.getItems().add(new SimplePickerType("carbon_or_animal", "Carbon or Animal"));
        materialType.getItems().add(new SimplePickerType("other", "Other"));

        materialType.getSelectionModel().selectFirst();

        // Choosing tephra shows four extra fields, and choosing other shows one. Every change
        // clears all five text boxes first, so text entered under one material type never carries
        // over to another.
        materialType.getSelectionModel().selectedItemProperty().addListener(e->{
            String selectedItem = materialType.getSelectionModel().getSelectedItem().id;
            if(selectedItem.equals("tephra")) {
                showTephraFields();
            } else if (selectedItem.equals("other")) {
                showOtherFields();
            } else {
                hideExtras();
            }
        });

        inplacenessOfSample.setConverter(stringConverter);
        inplacenessOfSample.getItems().add(new SimplePickerType("", "Select Inplaceness of Sample..."));
        inplacenessOfSample.getItems().add(new SimplePickerType("5___definitely", "5 - Definitely in Place"));
        inplacenessOfSample.getItems().add(new SimplePickerType("4", "4"));
        inplacenessOfSample.getItems().add(new SimplePickerType("3", "3"));
        inplacenessOfSample.getItems().add(new SimplePickerType("2", "2"));
        inplacenessOfSample.getItems().add(new SimplePickerType("1___float", "1 - Float"));

        inplacenessOfSample.getSelectionModel().selectFirst();

        orientedSample.setConverter(stringConverter);
        orientedSample.getItems().add(new SimplePickerType("", "Select Oriented Sample..."));
        orientedSample.getItems().add(new SimplePickerType("yes", "Yes"));
        orientedSample.getItems().add(new SimplePickerType("no", "No"));

        orientedSample.getSelectionModel().selectFirst();

        // Only "yes" shows the orientation notes. Switching to "no" or back to the placeholder
        // removes them and empties the notes.
        orientedSample.getSelectionModel().selectedItemProperty().addListener(e->{
            String selectedItem = orientedSample.getSelectionModel().getSelectedItem().id;
            if(selectedItem.equals("yes")) {
                showOrientationExtras();
            } else {
                hideOrientationExtras();
            }
        });

        degreeOfWeathering.setConverter(stringConverter);
        degreeOfWeathering.getItems().add(new SimplePickerType("", "Select Degree of Weathering..."));
        degreeOfWeathering.getItems().add(new SimplePickerType("5___fresh", "5 - fresh"));
        degreeOfWeathering.getItems().add(new SimplePickerType("4", "4"));
        degreeOfWeathering.getItems().add(new SimplePickerType("3", "3"));
        degreeOfWeathering.getItems().add(new SimplePickerType("2", "2"));
        degreeOfWeathering.getItems().add(new SimplePickerType("1___highly_wea", "1 - highly weathered"));

        degreeOfWeathering.getSelectionModel().selectFirst();

        // The focus request is deferred until after initialize returns and the scene is shown, so
        // that it lands on Cancel and not on the first text field.
        Platform.runLater(new Runnable() {
            public void run() {
                cancelButton.requestFocus();
            }
        });
    }

    /**
     * The caller invokes this after loading when there is a previous screen to return to. It only
     * changes the label; doCancel reads the flag.
     */
    public void enableBack() {
        backEnabled = true;
        cancelButton.setText("Back");
    }

    /**
     * Combined with setEdit(true) and setBackSample, this turns the form into an editor whose Next
     * button saves instead of moving on.
     */
    public void setupEdit() {
        isEdit = true;
        nextButton.setText("Save");
    }

    /**
     * Refills the form from backSample. The order matters because selecting a choice fires its
     * listener, and that listener shows or clears the dependent fields. For that reason each
     * dependent text field is filled only after its choice box is set.
     */
    public void setupBack() {
        straboMicroUtil.dumpVar(backSample);
        // Each field is copied only when non-null, so a partly filled sample leaves the other
        // controls at their defaults.
        if(backSample.label != null)
            label.setText(backSample.label);
        if(backSample.sampleID != null)
            sampleID.setText(backSample.sampleID);
        // BigDecimal gives plain digits where Double.toString would use an exponent. For example,
        // 0.0001 prints as "1.0E-4", which the listener pattern rejects, but here it becomes
        // "0.00010", which passes.
        if(backSample.longitude != null)
            longitudeTextField.setText(BigDecimal.valueOf(backSample.longitude).toPlainString());
        if(backSample.latitude != null)
            latitudeTextField.setText(BigDecimal.valueOf(backSample.latitude).toPlainString());

        // Each index matches the item's position as added in initialize; for example, "petrology"
        // is item 2. Reordering the items there means changing these numbers too. An id that is
        // not listed leaves the placeholder selected.
        if(backSample.mainSamplingPurpose != null) {
            if (backSample.mainSamplingPurpose.equals("fabric___micro"))
                mainSamplingPurpose.getSelectionModel().select(1);
            else if (backSample.mainSamplingPurpose.equals(""))
                mainSamplingPurpose.getSelectionModel().select(0);
            else if (backSample.mainSamplingPurpose.equals("petrology"))
                mainSamplingPurpose.getSelectionModel().select(2);
            else if (backSample.mainSamplingPurpose.equals("geochronology"))
                mainSamplingPurpose.getSelectionModel().select(3);
            else if (backSample.mainSamplingPurpose.equals("geochemistry"))
                mainSamplingPurpose.getSelectionModel().select(4);
            else if (backSample.mainSamplingPurpose.equals("active_eruptio"))
                mainSamplingPurpose.getSelectionModel().select(5);
            else if (backSample.mainSamplingPurpose.equals("other"))
                mainSamplingPurpose.getSelectionModel().select(6);
        }

        // Selecting "other" above shows the other-purpose field, so it is filled after.
        if(backSample.otherSamplingPurpose != null)
            otherSamplingPurpose.setText(backSample.otherSamplingPurpose);

        if(backSample.sampleDescription != null)
            sampleDescription.setText(backSample.sampleDescription);

        // Selecting tephra or other here shows the extra fields and clears them, so their saved
        // text is set only after this block.
        if(backSample.materialType != null) {
            if(backSample.materialType.equals("")) {
                materialType.getSelectionModel().select(0);
            } else if (backSample.materialType.equals("intact_rock")) {
                materialType.getSelectionModel().select(1);
            } else if (backSample.materialType.equals("fragmented_roc")) {
                materialType.getSelectionModel().select(2);
            } else if (backSample.materialType.equals("sediment")) {
                materialType.getSelectionModel().select(3);
            } else if (backSample.materialType.equals("tephra")) {
                materialType.getSelectionModel().select(4);
            } else if (backSample.materialType.equals("carbon_or_animal")) {
                materialType.getSelectionModel().select(5);
            } else if (backSample.materialType.equals("other")) {
                materialType.getSelectionModel().select(6);
            }
        }

        // The tephra and other-material fields exist even when not shown, so setting text here
        // works whatever material type was selected. Only the visible ones matter to the user.
        if(backSample.sampleType != null)
            sampleType.setText(backSample.sampleType);

        if(backSample.color != null)
            color.setText(backSample.color);

        if(backSample.lithology != null)
            lithology.setText(backSample.lithology);

        if(backSample.sampleUnit != null)
            sampleUnit.setText(backSample.sampleUnit);

        if(backSample.otherMaterialType != null)
            otherMaterialType.setText(backSample.otherMaterialType);

        if(backSample.inplacenessOfSample != null) {
            if(backSample.inplacenessOfSample.equals("")) {
                inplacenessOfSample.getSelectionModel().select(0);
            } else if (backSample.inplacenessOfSample.equals("5___definitely")) {
                inplacenessOfSample.getSelectionModel().select(1);
            } else if (backSample.inplacenessOfSample.equals("4")) {
                inplacenessOfSample.getSelectionModel().select(2);
            } else if (backSample.inplacenessOfSample.equals("3")) {
                inplacenessOfSample.getSelectionModel().select(3);
            } else if (backSample.inplacenessOfSample.equals("2")) {
                inplacenessOfSample.getSelectionModel().select(4);
            } else if (backSample.inplacenessOfSample.equals("1___float")) {
                inplacenessOfSample.getSelectionModel().select(5);
            }
        }

        // Selecting "yes" adds the notes area. Any other change removes it and clears its text,
        // which is why the notes are restored after this.
        if(backSample.orientedSample != null) {
            if(backSample.orientedSample.equals("")) {
                orientedSample.getSelectionModel().select(0);
            } else if (backSample.orientedSample.equals("yes")) {
                orientedSample.getSelectionModel().select(1);
            } else if (backSample.orientedSample.equals("no")) {
                orientedSample.getSelectionModel().select(2);
            }
        }

        // If the sample is not oriented, this text still goes into the hidden notes area, and
        // doNext reads it back from there.
        if(backSample.sampleOrientationNotes != null)
            sampleOrientationNotes.setText(backSample.sampleOrientationNotes);

        if(backSample.sampleSize != null)
            sampleSize.setText(backSample.sampleSize);

        if(backSample.degreeOfWeathering != null) {
            if(backSample.degreeOfWeathering.equals("")) {
                degreeOfWeathering.getSelectionModel().select(0);
            } else if (backSample.degreeOfWeathering.equals("5___fresh")) {
                degreeOfWeathering.getSelectionModel().select(1);
            } else if (backSample.degreeOfWeathering.equals("4")) {
                degreeOfWeathering.getSelectionModel().select(2);
            } else if (backSample.degreeOfWeathering.equals("3")) {
                degreeOfWeathering.getSelectionModel().select(3);
            } else if (backSample.degreeOfWeathering.equals("2")) {
                degreeOfWeathering.getSelectionModel().select(4);
            } else if (backSample.degreeOfWeathering.equals("1___highly_wea")) {
                degreeOfWeathering.getSelectionModel().select(5);
            }
        }

        if(backSample.sampleNotes != null)
            sampleNotes.setText(backSample.sampleNotes);
    }

    /**
     * These nodes are created once per controller and moved in and out of the VBoxes, so their
     * text stays until a hide method or a material change clears it.
     */
    Label sampleTypeLabel = new Label("Sample Type");
    TextField sampleType = new TextField();
    Label colorLabel = new Label("Color");
    TextField color = new TextField();
    Label lithologyLabel = new Label("Lithology");
    TextField lithology = new TextField();
    Label sampleUnitLabel = new Label("Sample Unit");
    TextField sampleUnit = new TextField();

    Label otherMaterialTypeLabel = new Label("Other Material Type");
    TextField otherMaterialType = new TextField();

    Label sampleOrientationNotesLabel = new Label("Sample Orientation Notes");
    TextArea sampleOrientationNotes = new TextArea();

    /**
     * This pair is placed into otherSamplingPurposeBox only while the main purpose is "other".
     */
    Label otherSamplingPurposeLabel = new Label("Other Sampling Purpose");
    TextField otherSamplingPurpose = new TextField();

    /**
     * Called only from a selection change to "other", which follows a change away from it. The box
     * is therefore empty whenever these nodes are added.
     */
    private void showOtherPurpose() {
        otherSamplingPurposeBox.getChildren().addAll(otherSamplingPurposeLabel, otherSamplingPurpose);
    }

    /**
     * Clearing the text as well as the box means a hidden purpose reads back as "" in doNext.
     */
    private void hideOtherPurpose() {
        otherSamplingPurpose.clear();
        otherSamplingPurposeBox.getChildren().clear();
    }

    private void showOrientationExtras() {
        orientationVBox.getChildren().addAll(sampleOrientationNotesLabel, sampleOrientationNotes);
    }

    /**
     * Clearing the notes makes an unoriented sample save empty orientation notes.
     */
    private void hideOrientationExtras() {
        orientationVBox.getChildren().clear();
        sampleOrientationNotes.clear();
    }

    /**
     * The box is emptied before adding, so switching straight from other to tephra does not leave
     * the other-material field behind.
     */
    private void showTephraFields() {
        extrasVBox.getChildren().clear();
        clearTephraTextBoxes();
        extrasVBox.getChildren().addAll(sampleTypeLabel, sampleType,
                                        colorLabel, color,
                                        lithologyLabel, lithology,
                                        sampleUnitLabel, sampleUnit);
    }

    /**
     * This also clears the tephra boxes, because clearTephraTextBoxes clears all five extra
     * fields, otherMaterialType included.
     */
    private void showOtherFields() {
        extrasVBox.getChildren().clear();
        clearTephraTextBoxes();
        extrasVBox.getChildren().addAll(otherMaterialTypeLabel, otherMaterialType);
    }

    /**
     * Every path that changes the material extras goes through here, so at most one material
     * type's extra text survives into doNext.
     */
    private void clearTephraTextBoxes() {
        sampleType.clear();
        color.clear();
        lithology.clear();
        sampleUnit.clear();
        otherMaterialType.clear();
    }

    /**
     * Used for every material type except tephra and other, including the placeholder.
     */
    private void hideExtras() {
        extrasVBox.getChildren().clear();
        clearTephraTextBoxes();
    }

    /**
     * These handlers just show or hide the tephra fields directly, without touching the material
     * selection.
     */
    @FXML
    void doDebug(ActionEvent event) {
        showTephraFields();
    }

    @FXML
    void doDebug2(ActionEvent event) {
        hideExtras();
    }

    /**
     * Both branches reuse the current stage. Going back replaces its scene, while plain cancel
     * closes it and discards whatever was entered.
     */
    @FXML
    void doCancel(ActionEvent event) throws IOException {
        if(!backEnabled) {
            // close everything.
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();
        } else {
            // The dataset screen is rebuilt from the held dataset, so the values entered there
            // earlier reappear.
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewDataset.fxml"));
            Parent parent = loader.load();
            openProjectCreateNewDataset controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setProject(currentProject);
            controller.setBackDataset(currentDataset);
            controller.setRequestType(requestType);

            // setupInterface runs before setupBack on the dataset controller, mirroring the setup
            // this form expects from its own caller.
            controller.setupInterface();
            controller.setupBack();

            thisStage.setScene(new Scene(parent));
        }
    }

    /**
     * Every control is read whether or not it is visible. Hidden extra fields have been cleared
     * and yield "", and unchosen boxes yield the placeholder id "".
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {
        SampleMetadataType sample = new SampleMetadataType();

        sample.label = label.getText();
        sample.sampleID = sampleID.getText();

        // An empty or partial coordinate stays null in the sample rather than 0.
        try {
            // This guards against partial text the listener still allows. For example, "-" fails
            // Double.valueOf and leaves longitude null.
            if(!longitudeTextField.getText().equals(""))
                sample.longitude = Double.valueOf(longitudeTextField.getText());
        } catch (NumberFormatException ex) {
            // Left null
        }
        try {
            if(!latitudeTextField.getText().equals(""))
                sample.latitude = Double.valueOf(latitudeTextField.getText());
        } catch (NumberFormatException ex) {
            // Left null
        }

        // getSelectedItem is assumed non-null because initialize selects the first item and
        // nothing clears the selection.
        sample.mainSamplingPurpose = mainSamplingPurpose.getSelectionModel().getSelectedItem().id;
        sample.otherSamplingPurpose = otherSamplingPurpose.getText();

        sample.sampleDescription = sampleDescription.getText();

        sample.materialType = materialType.getSelectionModel().getSelectedItem().id;

        sample.inplacenessOfSample = inplacenessOfSample.getSelectionModel().getSelectedItem().id;

        sample.orientedSample = orientedSample.getSelectionModel().getSelectedItem().id;

        sample.sampleSize = sampleSize.getText();

        sample.degreeOfWeathering = degreeOfWeathering.getSelectionModel().getSelectedItem().id;

        sample.sampleNotes = sampleNotes.getText();

        // The four tephra fields are always copied. For any material type other than tephra they
        // hold "".
        sample.sampleType = sampleType.getText();
        sample.color = color.getText();
        sample.lithology = lithology.getText();
        sample.sampleUnit = sampleUnit.getText();

        sample.otherMaterialType = otherMaterialType.getText();
        sample.sampleOrientationNotes = sampleOrientationNotes.getText();

        straboMicroUtil.dumpVar(sample);

        // In edit mode the sample keeps backSample's id and is saved through straboMicroData. The
        // front page is then refreshed and marked as needing a save before the window closes.
        if(isEdit) {
            sample.id = backSample.id;
            System.out.println("Save and close here");
            straboMicroData.saveSampleInfo(sample);

            // A refreshType other than these two skips the view refresh but still updates the
            // notes and the save flag.
            if(refreshType.equals("micrograph"))
                frontPageController.showMicrographDetails();
            else if (refreshType.equals("spot"))
                frontPageController.showCurrentSpotDetails();

            frontPageController.refreshDetailedNotes();
            frontPageController.setNeedToSave(true);

            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();
        } else {
            // A new sample gets a fresh id here, but it is only handed to the next screen and is
            // not saved at this step.
            sample.id = straboMicroUtil.getNewId();
            System.out.println("Next Button Pressed");

            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectLoadReferenceMicrograph.fxml"));
            Parent parent = loader.load();
            openProjectLoadReferenceMicrograph controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setProject(currentProject);
            controller.setDataset(currentDataset);
            controller.setSample(sample);
            controller.setRequestType(requestType);

            // Enabling back on the next screen lets it return to this form.
            controller.enableBack();

            thisStage.setScene(new Scene(parent));
        }
    }

    /**
     * These setters only store references. They must be called before the buttons are used,
     * because doNext and doCancel pass these values on.
     */
    public void setProject(ProjectMetadataType inProject) {
        this.currentProject = inProject;
    }

    public void setDataset(DatasetMetadataType inDataset) {
        this.currentDataset = inDataset;
    }

    public void setRequestType(String inType) {
        this.requestType = inType;
    }

    public void setFrontPageController(FrontPageController inFrontPageController) {
        this.frontPageController = inFrontPageController;
    }

    /**
     * setupBack must not be called before this, since it reads every field of the given sample.
     */
    public void setBackSample(SampleMetadataType backSample) {
        this.backSample = backSample;
    }

    /**
     * Setting edit here only changes the save path; the Save label comes from setupEdit.
     */
    public void setEdit(Boolean edit) {
        isEdit = edit;
    }

    /**
     * Expected to be "micrograph" or "spot" whenever edit mode is on.
     */
    public void setRefreshType(String refreshType) {
        this.refreshType = refreshType;
    }
}
