/*
 * Builds and runs one page of a multi-page JavaFX wizard that records the acquisition settings of
 * a micrograph's instrument. The caller passes wizard state in through the setters, above all
 * currentInstrument, imageType and, optionally, copyInstrument, and then calls setupInterface.
 * That method fills the pickers, attaches the listeners and appends to the FXML-injected
 * contentsVBox only the rows that fit the instrument type and data type, prefilling them from
 * copyInstrument. doNext copies the form into currentInstrument and opens the micrograph metadata
 * page; doCancel hands the same state back to the instrument data page without copying.
 */
package org.pritara.openProjectPath;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.InstrumentType;
import org.pritara.datatypes.InstrumentWDSStandardsType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimplePickerType;

/**
 * Controller for the instrument settings page. Its widgets are created once per instance and
 * reused by whichever rows setupInterface shows, so one field can appear under different labels
 * and units. For example, dwellTimeTextField is shown in s for STEM, in ms for EBSD, and next to a
 * unit picker for WDS. Every widget exists even when it is not on screen, and doGatherFormData
 * reads them all; hidden ones normally still hold their empty text or placeholder selection.
 */
public class openProjectInstrumentSettings {

    // **************************************************
    // DATA MEMBERS
    // **************************************************
    TextArea backgroundCorrectionFrequencyAndNotesTextArea = new TextArea();
    /**
     * The four text areas hold multi-line notes. doGatherFormData stores an empty area as null,
     * whereas an empty single-line field leaves the instrument value as it was.
     */
    TextArea notesOnPostProcessingTextArea = new TextArea();
    TextArea calibrationStandardNotesTextArea = new TextArea();
    TextArea notesOnCrystalStructuresUsedTextArea = new TextArea();
    /**
     * Each text field gets exactly one listener in setupInterface: either the numeric filter or a
     * plain Next-button refresh. energyLossTextField is filtered as numeric but stored as text by
     * doGatherFormData.
     */
    TextField accelerationVoltageTextField = new TextField();
    TextField beamCurrentTextField = new TextField();
    TextField spotSizeTextField = new TextField();
    TextField apertureTextField = new TextField();
    TextField cameraLengthTextField = new TextField();
    TextField cameraBinningTextField = new TextField();
    TextField dwellTimeTextField = new TextField();
    TextField analysisDwellTimeTextField = new TextField();
    TextField workingDistanceTextField = new TextField();
    TextField instrumentPurgedGasOtherTypeTextField = new TextField();
    TextField environmentPurgedGasOtherTypeTextField = new TextField();
    TextField scanTimeTextField = new TextField();
    TextField resolutionTextField = new TextField();
    TextField spectralResolutionTextField = new TextField();
    TextField wavenumberRangeTextField = new TextField();
    TextField averagingTextField = new TextField();
    TextField excitationWavelengthTextField = new TextField();
    TextField laserPowerTextField = new TextField();
    TextField diffractionGratingTextField = new TextField();
    TextField integrationTimeTextField = new TextField();
    TextField objectiveTextField = new TextField();
    TextField calibrationTextField = new TextField();
    TextField cantileverStiffnessTextField = new TextField();
    TextField tipDiameterTextField = new TextField();
    TextField operatingFrequencyTextField = new TextField();
    TextField scanDimensionsTextField = new TextField();
    TextField scanAreaTextField = new TextField();
    TextField spatialResolutionTextField = new TextField();
    TextField temperatureOfRoomTextField = new TextField();
    TextField relativeHumidityTextField = new TextField();
    TextField sampleTemperatureTextField = new TextField();
    TextField stepSizeTextField = new TextField();
    TextField backgroundDwellTimeTextField = new TextField();
    TextField backgroundCorrectionTechniqueTextField = new TextField();
    TextField deadTimeTextField = new TextField();
    TextField energyLossTextField = new TextField();
    TextField otherBackgroundCompositionTextField = new TextField();
    /**
     * Except for the two dwell-time unit pickers, each choice box starts with a placeholder item
     * whose id is empty and which shows "Select...". doGatherFormData treats that empty id as "no
     * answer" and leaves the matching instrument field untouched.
     */
    ChoiceBox<SimplePickerType> instrumentPurgedChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> instrumentPurgedGasTypeChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> environmentPurgedChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> environmentPurgedGasTypeChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> backgroundCompositionChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> atomicModeChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> colorChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> analysisDwellTimeUnitChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> backgroundDwellTimeUnitChoiceBox = new ChoiceBox<>();
    /**
     * Picker items are kept in fields so the prefill code in addSettingRow can select the same
     * instance that sits in a choice box's item list. Ids are what doGatherFormData stores and
     * names are what the converter displays; for these items both strings are equal.
     */
    SimplePickerType instrumentPurgedYes = new SimplePickerType("Yes","Yes");
    SimplePickerType instrumentPurgedNo = new SimplePickerType("No","No");
    SimplePickerType environmentPurgedYes = new SimplePickerType("Yes","Yes");
    SimplePickerType environmentPurgedNo = new SimplePickerType("No","No");
    SimplePickerType instrumentPurgedGasTypeN = new SimplePickerType("N","N");
    SimplePickerType instrumentPurgedGasTypeCO2 = new SimplePickerType("CO2","CO2");
    SimplePickerType instrumentPurgedGasTypeOther = new SimplePickerType("Other","Other");
    SimplePickerType environmentPurgedGasTypeN = new SimplePickerType("N","N");
    SimplePickerType environmentPurgedGasTypeCO2 = new SimplePickerType("CO2","CO2");
    SimplePickerType environmentPurgedGasTypeOther = new SimplePickerType("Other","Other");
    SimplePickerType backgroundCompositionKCl = new SimplePickerType("KCl","KCl");
    SimplePickerType backgroundCompositionNaCl = new SimplePickerType("NaCl","NaCl");
    SimplePickerType backgroundCompositionOther = new SimplePickerType("Other","Other");
    SimplePickerType colorColorCL = new SimplePickerType("Color CL","Color CL");
    SimplePickerType colorPanchromatic = new SimplePickerType("Panchromatic (greyscale)","Panchromatic (greyscale)");
    SimplePickerType atomicModeContact = new SimplePickerType("Contact","Contact");
    SimplePickerType atomicModeIntermittent = new SimplePickerType("Intermittent Contact (Tapping)","Intermittent Contact (Tapping)");
    SimplePickerType analysisUnitS = new SimplePickerType("s","s");
    SimplePickerType analysisUnitMS = new SimplePickerType("ms","ms");
    SimplePickerType backgroundUnitS = new SimplePickerType("s","s");
    SimplePickerType backgroundUnitMS = new SimplePickerType("ms","ms");
    /**
     * Wizard state received from the previous page and passed on to whichever page comes next.
     * This page itself reads only currentInstrument, copyInstrument, imageType, isEdit and
     * editMicrograph.
     */
    FrontPageController frontPageController;
    ProjectMetadataType currentProject;
    DatasetMetadataType currentDataset = null;
    SampleMetadataType currentSample = null;
    File file = null;
    VBox vBox = null;
    String requestType = "unset";
    Integer thumbnailWidth = 50;
    StackPane sideBarStackPane = null;
    /**
     * Instrument record being built across the wizard pages. setupInterface branches on its
     * instrumentType and dataType, so it must be set before that call, and doGatherFormData writes
     * the form values back into this same object.
     */
    InstrumentType currentInstrument;
    /**
     * Optional source of prefill values; when it is null, every row starts empty or on its
     * placeholder. This class only reads from it and never assigns any of its fields.
     */
    InstrumentType copyInstrument = null;
    String imageType;
    StringConverter<SimplePickerType> stringConverter;
    /**
     * Containers that are placed once inside their parent rows. The picker handlers add or clear
     * their children, which is how the gas type, other-type and other-composition inputs appear
     * and disappear without rebuilding the row. rgbHBox sits under the Color row and holds the
     * three colour checkboxes only while "Color CL" is chosen.
     */
    HBox instPurgedGasTypeHBox = new HBox();
    HBox envPurgedGasTypeHBox = new HBox();
    HBox rgbHBox = new HBox();
    HBox instPurgedOtherGasTypeHBox = new HBox();
    HBox envPurgedOtherGasTypeHBox = new HBox();
    HBox otherBackgroundCompositionHBox = new HBox();
    /**
     * Starts as an empty grid, so the row loop in doGatherFormData runs zero times for any
     * instrument other than the WDS microprobe. The WDS branch of setupInterface replaces it with
     * a filled grid.
     */
    GridPane standardsGridPane = new GridPane();
    CheckBox redCheckBox = new CheckBox("Red");
    CheckBox greenCheckBox = new CheckBox("Green");
    CheckBox blueCheckBox = new CheckBox("Blue");
    /**
     * When true, doNext passes the edit flag and editMicrograph to the next page. doCancel passes
     * editMicrograph back whatever this flag is.
     */
    Boolean isEdit = false;
    MicrographMetadataType editMicrograph = null;


    // **************************************************************************
    // ACCESSOR METHODS
    // **************************************************************************

    //region Accessor Methods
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

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public VBox getvBox() {
        return vBox;
    }

    public void setvBox(VBox vBox) {
        this.vBox = vBox;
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

    public InstrumentType getCurrentInstrument() {
        return currentInstrument;
    }

    public void setCurrentInstrument(InstrumentType currentInstrument) {
        this.currentInstrument = currentInstrument;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public InstrumentType getCopyInstrument() {
        return copyInstrument;
    }

    public void setCopyInstrument(InstrumentType copyInstrument) {
        this.copyInstrument = copyInstrument;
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
    //endregion

    // **************************************************************************
    // * GUI COMPONENTS
    // **************************************************************************
    @FXML private VBox contentsVBox;
    /**
     * Injected by FXMLLoader together with contentsVBox, so none of the form methods can run
     * before the FXML load completes. nextButton's scene also supplies the window whose scene is
     * swapped when the page changes.
     */
    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;


    // **************************************************************************
    // APPLICATION LOGIC
    // **************************************************************************

    // --------------------------------------------------
    // Public form loading and management methods
    // --------------------------------------------------
    public void setupInterface() {
        // One converter is shared by every choice box and shows each item's name. fromString
        // returns null; these non-editable choice boxes only display items and never parse typed
        // text.
        stringConverter = new StringConverter<SimplePickerType>() {
            @Override
            public String toString(SimplePickerType object) {
                return object.name;
            }

            @Override
            public SimplePickerType fromString(String string) {
                return null;
            }
        };

        // Same spacing and left-centre alignment as the rows built by addSettingRow, so the inputs
        // that appear inside these containers line up with the row labels.
        instPurgedGasTypeHBox.setSpacing(5);
        instPurgedGasTypeHBox.setAlignment(Pos.CENTER_LEFT);
        envPurgedGasTypeHBox.setSpacing(5);
        envPurgedGasTypeHBox.setAlignment(Pos.CENTER_LEFT);
        instPurgedOtherGasTypeHBox.setSpacing(5);
        instPurgedOtherGasTypeHBox.setAlignment(Pos.CENTER_LEFT);
        envPurgedOtherGasTypeHBox.setSpacing(5);
        envPurgedOtherGasTypeHBox.setAlignment(Pos.CENTER_LEFT);
        otherBackgroundCompositionHBox.setSpacing(5);
        otherBackgroundCompositionHBox.setAlignment(Pos.CENTER_LEFT);
        rgbHBox.setSpacing(5);
        rgbHBox.setAlignment(Pos.CENTER_LEFT);

        // The items must be added before selectFirst selects the placeholder. updateNextButton and
        // doGatherFormData dereference each picker's selected item, so every picker has to hold a
        // selection before any listener can fire.
        instrumentPurgedChoiceBox.setConverter(stringConverter);
        instrumentPurgedChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        instrumentPurgedChoiceBox.getItems().add(instrumentPurgedYes);
        instrumentPurgedChoiceBox.getItems().add(instrumentPurgedNo);
        instrumentPurgedChoiceBox.getSelectionModel().selectFirst();

        environmentPurgedChoiceBox.setConverter(stringConverter);
        environmentPurgedChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        environmentPurgedChoiceBox.getItems().add(environmentPurgedYes);
        environmentPurgedChoiceBox.getItems().add(environmentPurgedNo);
        environmentPurgedChoiceBox.getSelectionModel().selectFirst();

        instrumentPurgedGasTypeChoiceBox.setConverter(stringConverter);
        instrumentPurgedGasTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        instrumentPurgedGasTypeChoiceBox.getItems().add(instrumentPurgedGasTypeN);
        instrumentPurgedGasTypeChoiceBox.getItems().add(instrumentPurgedGasTypeCO2);
        instrumentPurgedGasTypeChoiceBox.getItems().add(instrumentPurgedGasTypeOther);
        instrumentPurgedGasTypeChoiceBox.getSelectionModel().selectFirst();

        environmentPurgedGasTypeChoiceBox.setConverter(stringConverter);
        environmentPurgedGasTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        environmentPurgedGasTypeChoiceBox.getItems().add(environmentPurgedGasTypeN);
        environmentPurgedGasTypeChoiceBox.getItems().add(environmentPurgedGasTypeCO2);
        environmentPurgedGasTypeChoiceBox.getItems().add(environmentPurgedGasTypeOther);
        environmentPurgedGasTypeChoiceBox.getSelectionModel().selectFirst();

        backgroundCompositionChoiceBox.setConverter(stringConverter);
        backgroundCompositionChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        backgroundCompositionChoiceBox.getItems().add(backgroundCompositionKCl);
        backgroundCompositionChoiceBox.getItems().add(backgroundCompositionNaCl);
        backgroundCompositionChoiceBox.getItems().add(backgroundCompositionOther);
        backgroundCompositionChoiceBox.getSelectionModel().selectFirst();

        colorChoiceBox.setConverter(stringConverter);
        colorChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        colorChoiceBox.getItems().add(colorColorCL);
        colorChoiceBox.getItems().add(colorPanchromatic);
        colorChoiceBox.getSelectionModel().selectFirst();

        atomicModeChoiceBox.setConverter(stringConverter);
        atomicModeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        atomicModeChoiceBox.getItems().add(atomicModeContact);
        atomicModeChoiceBox.getItems().add(atomicModeIntermittent);
        atomicModeChoiceBox.getSelectionModel().selectFirst();

        // The unit pickers have no placeholder. The first item, "s", is selected, so a dwell value
        // is stored as typed unless the user switches the picker to "ms".
        analysisDwellTimeUnitChoiceBox.setConverter(stringConverter);
        analysisDwellTimeUnitChoiceBox.getItems().add(analysisUnitS);
        analysisDwellTimeUnitChoiceBox.getItems().add(analysisUnitMS);
        analysisDwellTimeUnitChoiceBox.getSelectionModel().selectFirst();

        // Receives the same two item instances as the analysis unit picker. Gathering only
        // compares ids, so this box also reads as either "s" or "ms".
        backgroundDwellTimeUnitChoiceBox.setConverter(stringConverter);
        backgroundDwellTimeUnitChoiceBox.getItems().add(analysisUnitS);
        backgroundDwellTimeUnitChoiceBox.getItems().add(analysisUnitMS);
        backgroundDwellTimeUnitChoiceBox.getSelectionModel().selectFirst();

        // Wrapped text and a minimum height of 90 keep the FTIR background notes readable as a
        // multi-line block.
        backgroundCorrectionFrequencyAndNotesTextArea.setWrapText(true);
        backgroundCorrectionFrequencyAndNotesTextArea.setMinHeight(90);

        // Listeners are attached before any row is built because the prefill in addSettingRow
        // calls setText, and that text must already pass through the filter and update the Next
        // button. At that point the pickers above already hold a selection, so updateNextButton
        // can read them safely.
        addNumericListener(accelerationVoltageTextField);
        addNumericListener(beamCurrentTextField);
        addNumericListener(spotSizeTextField);
        addNumericListener(apertureTextField);
        addNumericListener(cameraLengthTextField);
        addNumericListener(dwellTimeTextField);
        addNumericListener(analysisDwellTimeTextField);
        addNumericListener(workingDistanceTextField);
        addNumericListener(scanTimeTextField);
        addNumericListener(resolutionTextField);
        addNumericListener(spectralResolutionTextField);
        addNumericListener(excitationWavelengthTextField);
        addNumericListener(laserPowerTextField);
        addNumericListener(diffractionGratingTextField);
        addNumericListener(integrationTimeTextField);
        addNumericListener(objectiveTextField);
        addNumericListener(cantileverStiffnessTextField);
        addNumericListener(tipDiameterTextField);
        addNumericListener(operatingFrequencyTextField);
        addNumericListener(spatialResolutionTextField);
        addNumericListener(temperatureOfRoomTextField);
        addNumericListener(relativeHumidityTextField);
        addNumericListener(sampleTemperatureTextField);
        addNumericListener(stepSizeTextField);
        addNumericListener(backgroundDwellTimeTextField);
        addNumericListener(deadTimeTextField);
        addNumericListener(energyLossTextField);

        // Free-text fields only refresh the Next button. For example, typing into
        // instrumentPurgedGasOtherTypeTextField makes Next visible again once the text is no
        // longer empty.
        addUpdateNextButtonListener(cameraBinningTextField);
        addUpdateNextButtonListener(wavenumberRangeTextField);
        addUpdateNextButtonListener(averagingTextField);
        addUpdateNextButtonListener(calibrationTextField);
        addUpdateNextButtonListener(scanDimensionsTextField);
        addUpdateNextButtonListener(scanAreaTextField);
        addUpdateNextButtonListener(backgroundCorrectionTechniqueTextField);
        addUpdateNextButtonListener(otherBackgroundCompositionTextField);
        addUpdateNextButtonListener(instrumentPurgedGasOtherTypeTextField);
        addUpdateNextButtonListener(environmentPurgedGasOtherTypeTextField);

        // Choosing Yes adds the gas type label and picker to the row. Choosing No or the
        // placeholder clears both nested containers, puts the gas picker back on its placeholder
        // and empties the other-type text, so gathering then sees no gas answer and no custom
        // text.
        instrumentPurgedChoiceBox.setOnAction((e) -> {
            String instPurgeVal = instrumentPurgedChoiceBox.getSelectionModel().getSelectedItem().id;
            if (instPurgeVal.equals("") || instPurgeVal.equals("No")) {
                instPurgedGasTypeHBox.getChildren().clear();
                instPurgedOtherGasTypeHBox.getChildren().clear();
                instrumentPurgedGasTypeChoiceBox.getSelectionModel().selectFirst();
                instrumentPurgedGasOtherTypeTextField.setText("");
            } else {
                instPurgedGasTypeHBox.getChildren().addAll(new Label("Gas Type:"), instrumentPurgedGasTypeChoiceBox);
            }
            updateNextButton();
        });

        // "Other" reveals the free-text field. Any other choice hides the field and empties it,
        // which also stops the custom-text override in doGatherFormData from replacing an N or CO2
        // choice.
        instrumentPurgedGasTypeChoiceBox.setOnAction((e) -> {
            String val = instrumentPurgedGasTypeChoiceBox.getSelectionModel().getSelectedItem().id;
            if (val.equals("Other")) {
                instPurgedOtherGasTypeHBox.getChildren().addAll(new Label("Other Type:"), instrumentPurgedGasOtherTypeTextField);
            } else {
                instPurgedOtherGasTypeHBox.getChildren().clear();
                instrumentPurgedGasOtherTypeTextField.setText("");
            }
            updateNextButton();
        });

        // Follows the same rules as the instrument purge handler, applied to the environment gas
        // picker and its nested containers.
        environmentPurgedChoiceBox.setOnAction((e) -> {
            String envPurgeVal = environmentPurgedChoiceBox.getSelectionModel().getSelectedItem().id;
            if (envPurgeVal.equals("") || envPurgeVal.equals("No")) {
                envPurgedGasTypeHBox.getChildren().clear();
                envPurgedOtherGasTypeHBox.getChildren().clear();
                environmentPurgedGasTypeChoiceBox.getSelectionModel().selectFirst();
                environmentPurgedGasOtherTypeTextField.setText("");
            } else {
                envPurgedGasTypeHBox.getChildren().addAll(new Label("Gas Type:"), environmentPurgedGasTypeChoiceBox);
            }
            updateNextButton();

        });

        // Same show-or-clear logic as the instrument gas type handler, for the environment purge
        // gas.
        environmentPurgedGasTypeChoiceBox.setOnAction((e) -> {
            String val = environmentPurgedGasTypeChoiceBox.getSelectionModel().getSelectedItem().id;
            if (val.equals("Other")) {
                envPurgedOtherGasTypeHBox.getChildren().addAll(new Label("Other Type:"), environmentPurgedGasOtherTypeTextField);
            } else {
                envPurgedOtherGasTypeHBox.getChildren().clear();
                environmentPurgedGasOtherTypeTextField.setText("");
            }
            updateNextButton();
        });

        // Switching away from "Other" hides the composition text field and empties it.
        backgroundCompositionChoiceBox.setOnAction((e) -> {
            // The emptied text is what lets doGatherFormData keep a KCl or NaCl choice instead of
            // overwriting backgroundComposition with leftover custom text.
            String val = backgroundCompositionChoiceBox.getSelectionModel().getSelectedItem().id;
            if (val.equals("Other")) {
                otherBackgroundCompositionHBox.getChildren().addAll(new Label("Other Composition:"), otherBackgroundCompositionTextField);
            } else {
                otherBackgroundCompositionHBox.getChildren().clear();
                otherBackgroundCompositionTextField.setText("");
            }
            updateNextButton();
        });

        // build the settings form for the selected instrument type
        if (currentInstrument.instrumentType.equals("Transmission Electron Microscopy (TEM)")) {
            // The electron microscope branches share their first rows. EDS and CL sections are
            // appended after the instrument rows, and the order of these calls is the order on
            // screen. The dataType checks are independent, so dataType must be non-null here.
            addSectionLabel("TEM Settings");
            addSettingRow("Acceleration Voltage:", accelerationVoltageTextField, "kV");
            addSettingRow("Beam Current:", beamCurrentTextField, "nA");
            addSettingRow("Spot Size:", spotSizeTextField, "um");
            addSettingRow("Aperture:", apertureTextField, "");
            addSettingRow("Camera Length:", cameraLengthTextField, "mm");
            if (currentInstrument.dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)")) {
                addEDSSettings();
            }
            if (currentInstrument.dataType.equals("Cathodoluminescence (CL)")) {
                addCLSettings();
            }
        } else if (currentInstrument.instrumentType.equals("Scanning Transmission Electron Microscopy (STEM)")) {
            // Besides the TEM rows, STEM adds camera binning and a dwell time labelled in seconds.
            // Its EELS section stores energy loss as text.
            addSectionLabel("STEM Settings");
            addSettingRow("Acceleration Voltage:", accelerationVoltageTextField, "kV");
            addSettingRow("Beam Current:", beamCurrentTextField, "nA");
            addSettingRow("Spot Size:", spotSizeTextField, "um");
            addSettingRow("Aperture:", apertureTextField, "");
            addSettingRow("Camera Length:", cameraLengthTextField, "mm");
            addSettingRow("Camera Binning:", cameraBinningTextField, "");
            addSettingRow("Dwell Time:", dwellTimeTextField, "s");
            if (currentInstrument.dataType.equals("Electron Energy Loss Spectroscopy (EELS)")) {
                Separator separator = new Separator();
                separator.setPadding(new Insets(8,0,0,0));
                contentsVBox.getChildren().add(separator);
                addSectionLabel("EELS Settings");
                addSettingRow("Energy Loss:", energyLossTextField, "eV");
            }
            if (currentInstrument.dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)")) {
                addEDSSettings();
            }
            if (currentInstrument.dataType.equals("Cathodoluminescence (CL)")) {
                addCLSettings();
            }
        } else if (currentInstrument.instrumentType.equals("Scanning Electron Microscopy (SEM)")) {
            // SEM uses working distance instead of camera length. For EBSD, dwell time is shown in
            // ms, and its two notes areas are built below.
            addSectionLabel("SEM Settings");
            addSettingRow("Acceleration Voltage:", accelerationVoltageTextField, "kV");
            addSettingRow("Beam Current:", beamCurrentTextField, "nA");
            addSettingRow("Spot Size:", spotSizeTextField, "um");
            addSettingRow("Aperture:", apertureTextField, "");
            addSettingRow("Working Distance:", workingDistanceTextField, "mm");
            if (currentInstrument.dataType.equals("Electron Backscatter Diffraction (EBSD)")) {
                Separator separator = new Separator();
                separator.setPadding(new Insets(8,0,0,0));
                contentsVBox.getChildren().add(separator);
                addSectionLabel("EBSD Settings");
                addSettingRow("Step Size:", stepSizeTextField, "um");
                addSettingRow("Camera Binning:", cameraBinningTextField, "");
                addSettingRow("Dwell Time (/pixel):", dwellTimeTextField, "ms");
                addSettingRow("Dead Time:", deadTimeTextField, "ms");
                // These notes areas are added directly instead of through addSettingRow, so they
                // are prefilled here from copyInstrument rather than by the field-matching
                // branches.
                VBox crystalVBox = new VBox();
                crystalVBox.setSpacing(3);
                crystalVBox.getChildren().add(new Label("Notes on Crystal Structures Used:"));
                crystalVBox.getChildren().add(notesOnCrystalStructuresUsedTextArea);
                notesOnCrystalStructuresUsedTextArea.setWrapText(true);
                if(copyInstrument != null) {
                    if (copyInstrument.notesOnCrystalStructuresUsed != null) {
                        notesOnCrystalStructuresUsedTextArea.setText(String.valueOf(copyInstrument.notesOnCrystalStructuresUsed));
                    }
                }
                contentsVBox.getChildren().add(crystalVBox);
                VBox notesVBox = new VBox();
                notesVBox.setSpacing(3);
                notesVBox.getChildren().add(new Label("Notes on Post-Processing:"));
                notesVBox.getChildren().add(notesOnPostProcessingTextArea);
                notesOnPostProcessingTextArea.setWrapText(true);
                if(copyInstrument != null) {
                    if (copyInstrument.notesOnPostProcessing != null) {
                        notesOnPostProcessingTextArea.setText(String.valueOf(copyInstrument.notesOnPostProcessing));
                    }
                }
                contentsVBox.getChildren().add(notesVBox);
            }
            if (currentInstrument.dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)")) {
                addEDSSettings();
            }
            if (currentInstrument.dataType.equals("Cathodoluminescence (CL)")) {
                addCLSettings();
            }
        } else if (currentInstrument.instrumentType.equals("Electron Microprobe")) {
            // Same first rows as SEM. The WDS section below is built partly by hand because two of
            // its rows carry unit pickers.
            addSectionLabel("Electron Microprobe Settings");
            addSettingRow("Acceleration Voltage:", accelerationVoltageTextField, "kV");
            addSettingRow("Beam Current:", beamCurrentTextField, "nA");
            addSettingRow("Spot Size:", spotSizeTextField, "um");
            addSettingRow("Aperture:", apertureTextField, "");
            addSettingRow("Working Distance:", workingDistanceTextField, "mm");
            if (currentInstrument.dataType.equals("Wavelength-dispersive X-ray spectroscopy (WDS)")) {
                Separator separator = new Separator();
                separator.setPadding(new Insets(8,0,0,0));
                contentsVBox.getChildren().add(separator);
                addSectionLabel("WDS Settings");
                addSettingRow("Step Size:", stepSizeTextField, "um");
                // this one is a bit different because of the unit dropdown
                HBox adtHBox = new HBox();
                // The analysis dwell time row reuses dwellTimeTextField with
                // analysisDwellTimeUnitChoiceBox. When ms is picked, doGatherFormData converts to
                // seconds: 250 ms is stored as 0.25. The prefill writes the stored seconds back
                // while the picker is on its default "s", so a copy keeps the same value.
                adtHBox.setSpacing(5);
                adtHBox.setAlignment(Pos.CENTER_LEFT);
                adtHBox.getChildren().add(new Label("Analysis Dwell Time (/pixel):"));
                adtHBox.getChildren().add(dwellTimeTextField);
                adtHBox.getChildren().add(analysisDwellTimeUnitChoiceBox);
                contentsVBox.getChildren().add(adtHBox);
                if(copyInstrument != null) {
                    if (copyInstrument.dwellTime != null) {
                        dwellTimeTextField.setText(BigDecimal.valueOf(copyInstrument.dwellTime).toPlainString());
                    }
                }
                // this one is a bit different because of the unit dropdown
                HBox bdtHBox = new HBox();
                // Same pattern for background dwell time: 1500 entered with ms is stored as 1.5,
                // and the prefill shows 1.5 with the picker on "s".
                bdtHBox.setSpacing(5);
                bdtHBox.setAlignment(Pos.CENTER_LEFT);
                bdtHBox.getChildren().add(new Label("Background Dwell Time (/pixel):"));
                bdtHBox.getChildren().add(backgroundDwellTimeTextField);
                bdtHBox.getChildren().add(backgroundDwellTimeUnitChoiceBox);
                contentsVBox.getChildren().add(bdtHBox);
                if(copyInstrument != null) {
                    if (copyInstrument.backgroundDwellTime != null) {
                        backgroundDwellTimeTextField.setText(BigDecimal.valueOf(copyInstrument.backgroundDwellTime).toPlainString());
                    }
                }

                addSectionLabel("Standards Used:");

                // standards are laid out in a grid so that further rows can be added

                standardsGridPane = new GridPane();
                // A new grid is made on each build. In row 0, labels sit in columns 0, 2 and 4 and
                // text fields in columns 1, 3 and 5; addStandard, the prefill loop below and
                // doGatherFormData all depend on that layout.
                standardsGridPane.setHgap(10);
                standardsGridPane.setVgap(3);
                standardsGridPane.setAlignment(Pos.CENTER);

                standardsGridPane.add(new Label("Element:"), 0, 0, 1, 1);
                TextField standardElementTextField = new TextField();
                standardsGridPane.add(standardElementTextField, 1, 0, 1, 1);

                standardsGridPane.add(new Label("Crystal Type:"), 2, 0, 1, 1);
                TextField standardCrystalTypeTextField = new TextField();
                standardCrystalTypeTextField.setMaxWidth(100);
                standardsGridPane.add(standardCrystalTypeTextField, 3, 0, 1, 1);

                standardsGridPane.add(new Label("Standard Name:"), 4, 0, 1, 1);
                TextField standardNameTextField = new TextField();
                standardNameTextField.setMaxWidth(120);
                standardsGridPane.add(standardNameTextField, 5, 0, 1, 1);

                contentsVBox.getChildren().add(standardsGridPane);

                Button addStandardButton = new Button("Add Additional Standard");
                // Each click appends one more row of standard fields below the existing ones.
                addStandardButton.setOnAction((e)-> {
                   addStandard();
                });
                contentsVBox.getChildren().add(addStandardButton);



                addSettingRow("Background Correction Technique:", backgroundCorrectionTechniqueTextField, "");
                // The same post-processing notes area used by EBSD, added directly here and
                // therefore prefilled inline.
                notesOnPostProcessingTextArea.setWrapText(true);
                VBox ppVBox = new VBox();
                ppVBox.setSpacing(3);
                ppVBox.getChildren().add(new Label("Notes on Post-Processing:"));
                ppVBox.getChildren().add(notesOnPostProcessingTextArea);
                if(copyInstrument != null) {
                    if (copyInstrument.notesOnPostProcessing != null) {
                        notesOnPostProcessingTextArea.setText(String.valueOf(copyInstrument.notesOnPostProcessing));
                    }
                }
                contentsVBox.getChildren().add(ppVBox);
                // The prefill runs after the grid exists. Row 0 is already there, and each later
                // standard first gets a row from addStandard, so the lookup at index i finds
                // fields. With three standards, rows 0, 1 and 2 are filled; a null part of a
                // standard leaves its field empty.
                if(copyInstrument != null) {
                    if (copyInstrument.standards != null) {
                        for (int i = 0; i < copyInstrument.standards.length; i++) {
                            if (i > 0) {
                                addStandard();
                            }
                            TextField elementTextField = (TextField) getNodeByRowColumnIndex(i, 1, standardsGridPane);
                            if (copyInstrument.standards[i].element != null) {
                                elementTextField.setText(copyInstrument.standards[i].element);
                            }
                            TextField crystalTyhpeTextField = (TextField) getNodeByRowColumnIndex(i, 3, standardsGridPane);
                            if (copyInstrument.standards[i].crystalType != null) {
                                crystalTyhpeTextField.setText(copyInstrument.standards[i].crystalType);
                            }
                            TextField nameTextField = (TextField) getNodeByRowColumnIndex(i, 5, standardsGridPane);
                            if (copyInstrument.standards[i].standardName != null) {
                                nameTextField.setText(copyInstrument.standards[i].standardName);
                            }
                        }
                    }
                }
            }
            // A microprobe can also carry EDS or CL sections. These checks are independent of the
            // WDS block above.
            if (currentInstrument.dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)")) {
                addEDSSettings();
            }
            if (currentInstrument.dataType.equals("Cathodoluminescence (CL)")) {
                addCLSettings();
            }
        } else if (currentInstrument.instrumentType.equals("Fourier Transform Infrared Spectroscopy (FTIR)")) {
            addSectionLabel("FTIR Settings");
            // The purge rows are built by hand so the nested gas-type and other-type containers
            // sit on the same line as the Yes/No picker and can grow or shrink within it.
            HBox instPurgedHBox = new HBox();
            instPurgedHBox.setSpacing(5);
            instPurgedHBox.setAlignment(Pos.CENTER_LEFT);
            instPurgedHBox.getChildren().addAll(new Label("Instrument Purged:"), instrumentPurgedChoiceBox, instPurgedGasTypeHBox, instPurgedOtherGasTypeHBox);
            contentsVBox.getChildren().add(instPurgedHBox);

            HBox envPurgedHBox = new HBox();
            envPurgedHBox.setSpacing(5);
            envPurgedHBox.setAlignment(Pos.CENTER_LEFT);
            envPurgedHBox.getChildren().addAll(new Label("Environment Purged:"), environmentPurgedChoiceBox, envPurgedGasTypeHBox, envPurgedOtherGasTypeHBox);
            contentsVBox.getChildren().add(envPurgedHBox);

            // Here aperture is shown in um² while the electron branches show it without a unit;
            // the same aperture field stores both.
            addSettingRow("Aperture:", apertureTextField, "um\u00B2");
            addSettingRow("Scan Time:", scanTimeTextField, "s");
            addSettingRow("Resolution:", resolutionTextField, "/s");
            addSettingRow("Spectral Resolution:", spectralResolutionTextField, "/cm");
            addSettingRow("Wavenumber Range:", wavenumberRangeTextField, "");
            addSettingRow("Averaging:", averagingTextField, "");

            HBox backgroundCompositionHBox = new HBox();
            backgroundCompositionHBox.setSpacing(5);
            backgroundCompositionHBox.setAlignment(Pos.CENTER_LEFT);
            backgroundCompositionHBox.getChildren().addAll(new Label("Background Composition:"), backgroundCompositionChoiceBox, otherBackgroundCompositionHBox);
            contentsVBox.getChildren().add(backgroundCompositionHBox);

            // The correction notes area is added directly, so it is prefilled just below rather
            // than inside addSettingRow.
            contentsVBox.getChildren().add(new Label("Background Correction Frequency and Notes:"));
            contentsVBox.getChildren().add(backgroundCorrectionFrequencyAndNotesTextArea);
            if(copyInstrument != null) {
                if (copyInstrument.backgroundCorrectionFrequencyAndNotes != null) {
                    backgroundCorrectionFrequencyAndNotesTextArea.setText(String.valueOf(copyInstrument.backgroundCorrectionFrequencyAndNotes));
                }
            }
        } else if (currentInstrument.instrumentType.equals("Raman Spectroscopy")) {

            addSectionLabel("Raman Settings");
            // Every Raman row goes through addSettingRow, so any matching value in copyInstrument
            // is prefilled automatically.
            addSettingRow("Excitation Wavelength:",excitationWavelengthTextField, "um");
            addSettingRow("Laser Power:",laserPowerTextField, "mw");
            addSettingRow("Spot Size:",spotSizeTextField, "um");
            addSettingRow("Diffraction Gating:",diffractionGratingTextField, "grooves/mm");
            addSettingRow("Integration Time:",integrationTimeTextField, "s");
            addSettingRow("Objective:",objectiveTextField, "x");
            addSettingRow("Spatial Resolution:",spatialResolutionTextField, "um");
            addSettingRow("Averaging:",averagingTextField, "");
            addSettingRow("Calibration:",calibrationTextField, "");

        } else if (currentInstrument.instrumentType.equals("Atomic Force Microscopy (AFM)")) {

            // The mode picker goes through addSettingRow, so a copied atomicMode of Contact or
            // Intermittent Contact selects the matching item.
            addSectionLabel("Atomic Force Microscopy Settings");
            addSettingRow("Mode:", atomicModeChoiceBox, "");
            addSettingRow("Cantilever Stiffness:", cantileverStiffnessTextField, "N/m");
            addSettingRow("Tip Diameter:", tipDiameterTextField, "um");
            addSettingRow("Operating Frequency:", operatingFrequencyTextField, "kHz");
            addSettingRow("Scan Dimensions:", scanDimensionsTextField, "pixels");
            addSettingRow("Scan Area:", scanAreaTextField, "um");
            addSettingRow("Spatial Resolution:", spatialResolutionTextField, "um");
            addSettingRow("Temperature of Room:", temperatureOfRoomTextField, "\u00B0C");
            addSettingRow("Relative Humidity:", relativeHumidityTextField, "%");
            addSettingRow("Sample Temperature:", sampleTemperatureTextField, "\u00B0C");

        } else if (currentInstrument.instrumentType.equals("Optical Microscopy") && imageType.equals("Cathodoluminescence")) {

            // Optical microscopy gets settings rows only when imageType is "Cathodoluminescence",
            // and in that case the CL section also adds the voltage and current rows. Any
            // instrument type that matches no branch leaves contentsVBox without settings rows.
            addCLSettings();

        }
        cancelButton.setText("Back"); // the cancel button acts as this page's own "Back" button
    }

    public void setupBack() {

    }

    /**
     * Recomputes Next visibility from scratch on each call. Next starts visible and is hidden if
     * any of the three "Other" pickers is selected while its text field is empty. For example, gas
     * type Other with blank text hides Next; typing "Ar" shows it again through that field's
     * listener.
     */
    public void updateNextButton() {

        System.out.println("update next button...");
        Boolean showNextButton = true;
        if (instrumentPurgedGasTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other") && instrumentPurgedGasOtherTypeTextField.getText().equals("")) {
            showNextButton = false;
        }
        if (environmentPurgedGasTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other") && environmentPurgedGasOtherTypeTextField.getText().equals("")) {
            showNextButton = false;
        }
        if (backgroundCompositionChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other") && otherBackgroundCompositionTextField.getText().equals("")) {
            showNextButton = false;
        }
        nextButton.setVisible(showNextButton);
    }

    /**
     * The pattern accepts zero or more digits with at most one decimal point, so "", "12", "12."
     * and ".5" pass, while "1.2.3", "-4" and "1e3" are rejected.
     */
    public void addNumericListener(TextField inTextField) {
        inTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                // Reverting with setText fires this listener again with the old text, which
                // already passed the check, so the revert is accepted and the loop ends.
                inTextField.setText(oldValue);
            }
            updateNextButton();
        });
    }

    /**
     * Used for free-text fields and the other-type fields, whose emptiness decides whether Next is
     * visible.
     */
    public void addUpdateNextButtonListener(TextField inTextField) {
        inTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            updateNextButton();
        });
    }

    /**
     * Appends a CL section. Voltage and current rows are added only when imageType is
     * "Cathodoluminescence", so imageType must be non-null whenever a CL section is built.
     */
    public void addCLSettings() {
        Separator separator = new Separator();
        separator.setPadding(new Insets(8,0,0,0));
        contentsVBox.getChildren().add(separator);
        addSectionLabel("CL Settings");
        if (imageType.equals("Cathodoluminescence")) {
            addSettingRow("Accelerating Voltage:", accelerationVoltageTextField, "kV");
            addSettingRow("Current:", beamCurrentTextField, "nA");
        }

        addSettingRow("Color:", colorChoiceBox, "");

        // This handler is attached after addSettingRow has already prefilled the picker, which is
        // why that prefill adds the checkboxes itself. Later changes show the checkboxes for Color
        // CL, or hide and untick them.
        colorChoiceBox.setOnAction((e) -> {
            String colorVal = colorChoiceBox.getSelectionModel().getSelectedItem().id;
            if (colorVal.equals("Color CL")) {
                rgbHBox.getChildren().addAll(redCheckBox, greenCheckBox, blueCheckBox);
            } else {
                rgbHBox.getChildren().clear();
                redCheckBox.setSelected(false);
                greenCheckBox.setSelected(false);
                blueCheckBox.setSelected(false);
            }
        });
        // The checkbox container goes directly under the Color row, so the RGB choices appear
        // beneath the picker.
        contentsVBox.getChildren().add(rgbHBox);

    }

    /**
     * Appends the EDS rows. The calibration notes area is added outside addSettingRow, so it is
     * prefilled here.
     */
    public void addEDSSettings() {
        Separator separator = new Separator();
        separator.setPadding(new Insets(8,0,0,0));
        contentsVBox.getChildren().add(separator);
        addSectionLabel("EDS Settings");

        addSettingRow("Step Size:", stepSizeTextField, "um");
        addSettingRow("Analysis Dwell Time (/pixel):", analysisDwellTimeTextField, "ms");
        addSettingRow("Dead Time:", deadTimeTextField, "ms");

        VBox notesVBox = new VBox();
        notesVBox.setSpacing(3);
        notesVBox.getChildren().add(new Label("Calibration / Standard Notes :"));
        notesVBox.getChildren().add(calibrationStandardNotesTextArea);
        calibrationStandardNotesTextArea.setWrapText(true);
        if(copyInstrument != null) {
            if (copyInstrument.calibrationStandardNotes != null) {
                calibrationStandardNotesTextArea.setText(String.valueOf(copyInstrument.calibrationStandardNotes));
            }
        }
        contentsVBox.getChildren().add(notesVBox);
    }

    /**
     * getRowCount gives the next free row index: with only row 0 present it returns 1, so the new
     * row goes directly below. The layout matches row 0, so the text fields land in columns 1, 3
     * and 5.
     */
    public void addStandard() {
        Integer rowNum = standardsGridPane.getRowCount();
        standardsGridPane.add(new Label("Element:"), 0, rowNum, 1, 1);
        TextField standardElementTextField = new TextField();
        standardsGridPane.add(standardElementTextField, 1, rowNum, 1, 1);

        standardsGridPane.add(new Label("Crystal Type:"), 2, rowNum, 1, 1);
        TextField standardCrystalTypeTextField = new TextField();
        standardCrystalTypeTextField.setMaxWidth(100);
        standardsGridPane.add(standardCrystalTypeTextField, 3, rowNum, 1, 1);

        standardsGridPane.add(new Label("Standard Name:"), 4, rowNum, 1, 1);
        TextField standardNameTextField = new TextField();
        standardNameTextField.setMaxWidth(120);
        standardsGridPane.add(standardNameTextField, 5, rowNum, 1, 1);
    }

    /**
     * Scans the grid's children in order and returns the first node at the given row and column,
     * or null if none matches. Every child of standardsGridPane is added with an explicit row and
     * column, and callers cast the result to TextField, so they pass column 1, 3 or 5 and an
     * existing row.
     */
    public Node getNodeByRowColumnIndex (final int row, final int column, GridPane gridPane) {
        Node result = null;
        ObservableList<Node> gridNodes = gridPane.getChildren();
        for (Node node : gridNodes) {
            if(GridPane.getRowIndex(node) == row && GridPane.getColumnIndex(node) == column) {
                result = node;
                break;
            }
        }
        return result;
    }

    /**
     * Builds one labelled row, appends it to contentsVBox and then, if copyInstrument is set,
     * prefills the given widget. The prefill branches test which field object was passed, so a
     * widget is prefilled only when it is shown through this method.
     */
    public void addSettingRow(String settingText, Node inNode, String unitText) {
        HBox settingHBox = new HBox();
        settingHBox.setSpacing(5);
        settingHBox.setAlignment(Pos.CENTER_LEFT);
        Label settingLabel = new Label(settingText);
        settingHBox.getChildren().add(settingLabel);
        settingHBox.getChildren().add(inNode);
        // An empty unit string adds no unit label; for example, the electron-branch Aperture row
        // ends at its field.
        if (!unitText.equals("")) {
            Label unitLabel = new Label(unitText);
            settingHBox.getChildren().add(unitLabel);
        }
        contentsVBox.getChildren().add(settingHBox);

        // prefill from the copied instrument, if there is one
        if (copyInstrument != null) {

            // Each branch matches inNode against one field, and every field is a distinct object,
            // so at most one branch does anything per call.
            if (inNode.equals(backgroundCorrectionFrequencyAndNotesTextArea)) {
                if (copyInstrument.backgroundCorrectionFrequencyAndNotes != null) {
                    backgroundCorrectionFrequencyAndNotesTextArea.setText(String.valueOf(copyInstrument.backgroundCorrectionFrequencyAndNotes));
                }
            }
            if (inNode.equals(notesOnPostProcessingTextArea)) {
                if (copyInstrument.notesOnPostProcessing != null) {
                    notesOnPostProcessingTextArea.setText(String.valueOf(copyInstrument.notesOnPostProcessing));
                }
            }
            if (inNode.equals(calibrationStandardNotesTextArea)) {
                if (copyInstrument.calibrationStandardNotes != null) {
                    calibrationStandardNotesTextArea.setText(String.valueOf(copyInstrument.calibrationStandardNotes));
                }
            }
            if (inNode.equals(notesOnCrystalStructuresUsedTextArea)) {
                if (copyInstrument.notesOnCrystalStructuresUsed != null) {
                    notesOnCrystalStructuresUsedTextArea.setText(String.valueOf(copyInstrument.notesOnCrystalStructuresUsed));
                }
            }
            if (inNode.equals(accelerationVoltageTextField)) {
                if (copyInstrument.accelerationVoltage != null) {
                    // Numbers are written through BigDecimal so the text never uses exponent form:
                    // 1.0E-4 becomes "0.00010", which the numeric filter accepts. The text
                    // "1.0E-4" would fail the filter and be reverted to an empty field.
                    accelerationVoltageTextField.setText(BigDecimal.valueOf(copyInstrument.accelerationVoltage).toPlainString());
                }
            }
            if (inNode.equals(beamCurrentTextField)) {
                if (copyInstrument.beamCurrent != null) {
                    beamCurrentTextField.setText(BigDecimal.valueOf(copyInstrument.beamCurrent).toPlainString());
                }
            }
            if (inNode.equals(spotSizeTextField)) {
                if (copyInstrument.spotSize != null) {
                    spotSizeTextField.setText(BigDecimal.valueOf(copyInstrument.spotSize).toPlainString());
                }
            }
            if (inNode.equals(apertureTextField)) {
                if (copyInstrument.aperture != null) {
                    apertureTextField.setText(BigDecimal.valueOf(copyInstrument.aperture).toPlainString());
                }
            }
            if (inNode.equals(cameraLengthTextField)) {
                if (copyInstrument.cameraLength != null) {
                    cameraLengthTextField.setText(BigDecimal.valueOf(copyInstrument.cameraLength).toPlainString());
                }
            }
            if (inNode.equals(cameraBinningTextField)) {
                if (copyInstrument.cameraBinning != null) {
                    // Camera binning is stored as free text, so it is shown exactly as stored.
                    cameraBinningTextField.setText(String.valueOf(copyInstrument.cameraBinning));
                }
            }
            if (inNode.equals(dwellTimeTextField)) {
                if (copyInstrument.dwellTime != null) {
                    dwellTimeTextField.setText(BigDecimal.valueOf(copyInstrument.dwellTime).toPlainString());
                }
            }
            if (inNode.equals(analysisDwellTimeTextField)) {
                if (copyInstrument.analysisDwellTime != null) {
                    analysisDwellTimeTextField.setText(BigDecimal.valueOf(copyInstrument.analysisDwellTime).toPlainString());
                }
            }
            if (inNode.equals(workingDistanceTextField)) {
                if (copyInstrument.workingDistance != null) {
                    workingDistanceTextField.setText(BigDecimal.valueOf(copyInstrument.workingDistance).toPlainString());
                }
            }
            if (inNode.equals(scanTimeTextField)) {
                if (copyInstrument.scanTime != null) {
                    scanTimeTextField.setText(BigDecimal.valueOf(copyInstrument.scanTime).toPlainString());
                }
            }
            if (inNode.equals(resolutionTextField)) {
                if (copyInstrument.resolution != null) {
                    resolutionTextField.setText(BigDecimal.valueOf(copyInstrument.resolution).toPlainString());
                }
            }
            if (inNode.equals(spectralResolutionTextField)) {
                if (copyInstrument.spectralResolution != null) {
                    spectralResolutionTextField.setText(BigDecimal.valueOf(copyInstrument.spectralResolution).toPlainString());
                }
            }
            if (inNode.equals(wavenumberRangeTextField)) {
                if (copyInstrument.wavenumberRange != null) {
                    wavenumberRangeTextField.setText(String.valueOf(copyInstrument.wavenumberRange));
                }
            }
            if (inNode.equals(averagingTextField)) {
                if (copyInstrument.averaging != null) {
                    averagingTextField.setText(String.valueOf(copyInstrument.averaging));
                }
            }
            if (inNode.equals(excitationWavelengthTextField)) {
                if (copyInstrument.excitationWavelength != null) {
                    excitationWavelengthTextField.setText(BigDecimal.valueOf(copyInstrument.excitationWavelength).toPlainString());
                }
            }
            if (inNode.equals(laserPowerTextField)) {
                if (copyInstrument.laserPower != null) {
                    laserPowerTextField.setText(BigDecimal.valueOf(copyInstrument.laserPower).toPlainString());
                }
            }
            if (inNode.equals(diffractionGratingTextField)) {
                if (copyInstrument.diffractionGrating != null) {
                    diffractionGratingTextField.setText(BigDecimal.valueOf(copyInstrument.diffractionGrating).toPlainString());
                }
            }
            if (inNode.equals(integrationTimeTextField)) {
                if (copyInstrument.integrationTime != null) {
                    integrationTimeTextField.setText(BigDecimal.valueOf(copyInstrument.integrationTime).toPlainString());
                }
            }
            if (inNode.equals(objectiveTextField)) {
                if (copyInstrument.objective != null) {
                    objectiveTextField.setText(BigDecimal.valueOf(copyInstrument.objective).toPlainString());
                }
            }
            if (inNode.equals(calibrationTextField)) {
                if (copyInstrument.calibration != null) {
                    calibrationTextField.setText(String.valueOf(copyInstrument.calibration));
                }
            }
            if (inNode.equals(cantileverStiffnessTextField)) {
                if (copyInstrument.cantileverStiffness != null) {
                    cantileverStiffnessTextField.setText(BigDecimal.valueOf(copyInstrument.cantileverStiffness).toPlainString());
                }
            }
            if (inNode.equals(tipDiameterTextField)) {
                if (copyInstrument.tipDiameter != null) {
                    tipDiameterTextField.setText(BigDecimal.valueOf(copyInstrument.tipDiameter).toPlainString());
                }
            }
            if (inNode.equals(operatingFrequencyTextField)) {
                if (copyInstrument.operatingFrequency != null) {
                    operatingFrequencyTextField.setText(BigDecimal.valueOf(copyInstrument.operatingFrequency).toPlainString());
                }
            }
            if (inNode.equals(scanDimensionsTextField)) {
                if (copyInstrument.scanDimensions != null) {
                    scanDimensionsTextField.setText(String.valueOf(copyInstrument.scanDimensions));
                }
            }
            if (inNode.equals(scanAreaTextField)) {
                if (copyInstrument.scanArea != null) {
                    scanAreaTextField.setText(String.valueOf(copyInstrument.scanArea));
                }
            }
            if (inNode.equals(spatialResolutionTextField)) {
                if (copyInstrument.spatialResolution != null) {
                    spatialResolutionTextField.setText(BigDecimal.valueOf(copyInstrument.spatialResolution).toPlainString());
                }
            }
            if (inNode.equals(temperatureOfRoomTextField)) {
                if (copyInstrument.temperatureOfRoom != null) {
                    temperatureOfRoomTextField.setText(BigDecimal.valueOf(copyInstrument.temperatureOfRoom).toPlainString());
                }
            }
            if (inNode.equals(relativeHumidityTextField)) {
                if (copyInstrument.relativeHumidity != null) {
                    relativeHumidityTextField.setText(BigDecimal.valueOf(copyInstrument.relativeHumidity).toPlainString());
                }
            }
            if (inNode.equals(sampleTemperatureTextField)) {
                if (copyInstrument.sampleTemperature != null) {
                    sampleTemperatureTextField.setText(BigDecimal.valueOf(copyInstrument.sampleTemperature).toPlainString());
                }
            }
            if (inNode.equals(stepSizeTextField)) {
                if (copyInstrument.stepSize != null) {
                    stepSizeTextField.setText(BigDecimal.valueOf(copyInstrument.stepSize).toPlainString());
                }
            }
            if (inNode.equals(backgroundDwellTimeTextField)) {
                if (copyInstrument.backgroundDwellTime != null) {
                    backgroundDwellTimeTextField.setText(BigDecimal.valueOf(copyInstrument.backgroundDwellTime).toPlainString());
                }
            }
            if (inNode.equals(backgroundCorrectionTechniqueTextField)) {
                if (copyInstrument.backgroundCorrectionTechnique != null) {
                    backgroundCorrectionTechniqueTextField.setText(String.valueOf(copyInstrument.backgroundCorrectionTechnique));
                }
            }
            if (inNode.equals(deadTimeTextField)) {
                if (copyInstrument.deadTime != null) {
                    deadTimeTextField.setText(BigDecimal.valueOf(copyInstrument.deadTime).toPlainString());
                }
            }
            if (inNode.equals(energyLossTextField)) {
                if (copyInstrument.energyLoss != null) {
                    // Energy loss is stored as text, so it is shown as stored without number
                    // formatting.
                    energyLossTextField.setText(String.valueOf(copyInstrument.energyLoss));
                }
            }
            if (inNode.equals(instrumentPurgedChoiceBox)) {
                if (copyInstrument.instrumentPurged != null) {
                    // A stored true selects Yes and false selects No; a null value leaves the
                    // placeholder selected.
                    if (copyInstrument.instrumentPurged.equals(true)) {
                        instrumentPurgedChoiceBox.getSelectionModel().select(instrumentPurgedYes);
                    } else if (copyInstrument.instrumentPurged.equals(false)) {
                        instrumentPurgedChoiceBox.getSelectionModel().select(instrumentPurgedNo);
                    }
                }
            }
            if (inNode.equals(instrumentPurgedGasTypeChoiceBox)) {
                if (copyInstrument.instrumentPurgedGasType != null) {
                    if (copyInstrument.instrumentPurgedGasType.equals("N")) {
                        instrumentPurgedGasTypeChoiceBox.getSelectionModel().select(instrumentPurgedGasTypeN);
                    } else if (copyInstrument.instrumentPurgedGasType.equals("CO2")) {
                        instrumentPurgedGasTypeChoiceBox.getSelectionModel().select(instrumentPurgedGasTypeCO2);
                    } else {
                        // Any stored gas type other than N or CO2 is treated as a custom value
                        // written from the other-type field, so Other is selected and the text
                        // restored. A stored "Ar" comes back as Other with "Ar" in the field.
                        instrumentPurgedGasTypeChoiceBox.getSelectionModel().select(instrumentPurgedGasTypeOther);
                        instrumentPurgedGasOtherTypeTextField.setText(copyInstrument.instrumentPurgedGasType);
                    }
                }
            }
            if (inNode.equals(environmentPurgedChoiceBox)) {
                if (copyInstrument.environmentPurged != null) {
                    if (copyInstrument.environmentPurged.equals(true)) {
                        environmentPurgedChoiceBox.getSelectionModel().select(environmentPurgedYes);
                    } else if (copyInstrument.environmentPurged.equals(false)) {
                        environmentPurgedChoiceBox.getSelectionModel().select(environmentPurgedNo);
                    }
                }
            }
            if (inNode.equals(environmentPurgedGasTypeChoiceBox)) {
                if (copyInstrument.environmentPurgedGasType != null) {
                    if (copyInstrument.environmentPurgedGasType.equals("N")) {
                        environmentPurgedGasTypeChoiceBox.getSelectionModel().select(environmentPurgedGasTypeN);
                    } else if (copyInstrument.environmentPurgedGasType.equals("CO2")) {
                        environmentPurgedGasTypeChoiceBox.getSelectionModel().select(environmentPurgedGasTypeCO2);
                    } else {
                        environmentPurgedGasTypeChoiceBox.getSelectionModel().select(environmentPurgedGasTypeOther);
                        environmentPurgedGasOtherTypeTextField.setText(copyInstrument.environmentPurgedGasType);
                    }
                }
            }
            if (inNode.equals(backgroundCompositionChoiceBox)) {
                if (copyInstrument.backgroundComposition != null) {
                    // A stored value that matches neither comparison selects Other and places the
                    // stored text in the composition field.
                    if (copyInstrument.backgroundComposition.equals("KCL")) {
                        backgroundCompositionChoiceBox.getSelectionModel().select(backgroundCompositionKCl);
                    } else if (copyInstrument.backgroundComposition.equals("NaCl")) {
                        backgroundCompositionChoiceBox.getSelectionModel().select(backgroundCompositionNaCl);
                    } else {
                        backgroundCompositionChoiceBox.getSelectionModel().select(backgroundCompositionOther);
                        otherBackgroundCompositionTextField.setText(copyInstrument.backgroundComposition);
                    }
                }
            }
            if (inNode.equals(colorChoiceBox)) {
                if (copyInstrument.color != null) {
                    if (copyInstrument.color.equals("Color CL")) {
                        colorChoiceBox.getSelectionModel().select(colorColorCL);
                        // rgbCheck holds one letter per ticked channel, so "RB" ticks red and blue
                        // and leaves green unticked. A null rgbCheck shows the checkboxes with
                        // none ticked.
                        rgbHBox.getChildren().addAll(redCheckBox, greenCheckBox, blueCheckBox);
                        if(copyInstrument.rgbCheck != null) {
                            if(copyInstrument.rgbCheck.contains("R")) {
                                redCheckBox.setSelected(true);
                            }
                            if(copyInstrument.rgbCheck.contains("G")) {
                                greenCheckBox.setSelected(true);
                            }
                            if(copyInstrument.rgbCheck.contains("B")) {
                                blueCheckBox.setSelected(true);
                            }
                        }
                    } else if (copyInstrument.color.equals("Panchromatic (greyscale)")) {
                        // Panchromatic needs no checkboxes, so only the picker is set.
                        colorChoiceBox.getSelectionModel().select(colorPanchromatic);
                    }
                }
            }
            if (inNode.equals(atomicModeChoiceBox)) {
                if (copyInstrument.atomicMode != null) {
                    if (copyInstrument.atomicMode.equals("Contact")) {
                        // A stored mode matching neither item leaves the placeholder selected.
                        atomicModeChoiceBox.getSelectionModel().select(atomicModeContact);
                    } else if (copyInstrument.atomicMode.equals("Intermittent Contact (Tapping)")) {
                        atomicModeChoiceBox.getSelectionModel().select(atomicModeIntermittent);
                    }
                }
            }
        }
    }

    /**
     * Section headings use an 18-point System font so they stand out from the 12-point-style row
     * labels.
     */
    public void addSectionLabel(String labelText) {
        Label thisLabel = new Label(labelText);
        thisLabel.setFont(new Font("System", 18));
        contentsVBox.getChildren().add(thisLabel);
    }

    // **************************************************************************
    // * INTERFACE BUTTONS
    // **************************************************************************

    @FXML
    void doCancel(ActionEvent event) throws IOException {
        // Goes back without calling doGatherFormData, so edits made on this page are not written
        // into currentInstrument. The stage is found through nextButton's scene, which is this
        // page's scene.
        Stage thisStage = (Stage)  nextButton.getScene().getWindow();

        // Load Open Project Instrument Data
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectInstrumentData.fxml"));
        // The controller exists only after load has run, so it is fetched afterwards, and all
        // setters are called before its setupInterface.
        Parent parent = (Parent) loader.load();
        openProjectInstrumentData controller = (openProjectInstrumentData) loader.getController();

        controller.setFrontPageController(frontPageController);
        controller.setCurrentProject(currentProject);
        controller.setCurrentDataset(currentDataset);
        controller.setCurrentSample(currentSample);
        controller.setFile(file);
        controller.setvBox(vBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setSideBarStackPane(sideBarStackPane);
        // The previous page gets the instrument type, data type and image type separately.
        // otherInstrumentType is passed only when it is not blank, and the equals call requires it
        // to be non-null.
        controller.setInstrumentType(currentInstrument.instrumentType);
        if (!currentInstrument.otherInstrumentType.equals("")) {
            controller.setOtherInstrumentType(currentInstrument.otherInstrumentType);
        }
        controller.setDataType(currentInstrument.dataType);
        controller.setImageType(imageType);
        controller.setCopyInstrument(copyInstrument);
        controller.setBackInstrument(currentInstrument);
        controller.setEditMicrograph(editMicrograph);
        // The backup flag and the back instrument are set before setupInterface, and setupBack is
        // called after it, in that order.
        controller.setIsBackup(true);
        controller.setupInterface();
        controller.setupBack();

        // load previous page
        thisStage.setScene(new Scene(parent));

    }

    /**
     * Gathers first so the next page receives the updated currentInstrument. All the wizard state
     * is then handed over before that page's setupInterface runs, and the scene is swapped last.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {
        // gather all the data
        doGatherFormData();

        Stage thisStage = (Stage)  nextButton.getScene().getWindow();

        // Load Open Project Micrograph Metadata
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectMicrographMetadata.fxml"));
        Parent parent = (Parent) loader.load();
        openProjectMicrographMetadata controller = (openProjectMicrographMetadata) loader.getController();
        controller.setFrontPageController(frontPageController);
        controller.setCurrentProject(currentProject);
        controller.setCurrentDataset(currentDataset);
        controller.setCurrentSample(currentSample);
        controller.setCurrentInstrument(currentInstrument);
        controller.setImageType(imageType);
        controller.setCurrentFile(file);
        controller.setVBox(vBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setSideBarStackPane(sideBarStackPane);
        // The edit flag and editMicrograph are forwarded only when this page was opened for
        // editing.
        if(isEdit) {
            controller.setEdit(true);
            controller.setEditMicrograph(editMicrograph);
        }
        controller.setupInterface();

        // load next page
        thisStage.setScene(new Scene(parent));

    }

    /**
     * Copies widget values into currentInstrument. Unanswered pickers and empty single-line fields
     * leave existing values untouched, so values set earlier survive; empty text areas are set to
     * null instead. Later assignments can overwrite earlier ones, as the other-type and
     * other-composition texts do.
     */
    public void doGatherFormData() {
        // have to do radio/combo boxes first since the others are contingent upon it
        if(instrumentPurgedChoiceBox.getSelectionModel().getSelectedItem().id.equals("Yes")) {
            currentInstrument.instrumentPurged = true;
        } else if (instrumentPurgedChoiceBox.getSelectionModel().getSelectedItem().id.equals("No")) {
            currentInstrument.instrumentPurged = false;
        }
        if (!instrumentPurgedGasTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
            // When "Other" is chosen this stores the literal id "Other" first; the custom-text
            // step further down replaces it if text was entered.
            currentInstrument.instrumentPurgedGasType = instrumentPurgedGasTypeChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        if(environmentPurgedChoiceBox.getSelectionModel().getSelectedItem().id.equals("Yes")) {
            currentInstrument.environmentPurged = true;
        } else if (environmentPurgedChoiceBox.getSelectionModel().getSelectedItem().id.equals("No")) {
            currentInstrument.environmentPurged = false;
        }
        if (!environmentPurgedGasTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
            currentInstrument.environmentPurgedGasType = environmentPurgedGasTypeChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        if (!backgroundCompositionChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
            currentInstrument.backgroundComposition = backgroundCompositionChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        if (!atomicModeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
            currentInstrument.atomicMode = atomicModeChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        if (!colorChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
            currentInstrument.color = colorChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        // Letters are appended in R, G, B order, so red and blue give "RB". With no box ticked,
        // rgbCheck keeps its previous value.
        if (colorChoiceBox.getSelectionModel().getSelectedItem().id.equals("Color CL")) {
            String thisColor = "";
            if (redCheckBox.isSelected()) {
                thisColor = thisColor + "R";
            }
            if (greenCheckBox.isSelected()) {
                thisColor = thisColor + "G";
            }
            if (blueCheckBox.isSelected()) {
                thisColor = thisColor + "B";
            }
            if (!thisColor.equals("")) {
                currentInstrument.rgbCheck = thisColor;
            }
        }


        // text areas
        if(!backgroundCorrectionFrequencyAndNotesTextArea.getText().equals("")) {
            // Emptying a copied note clears it from the record rather than keeping the copied
            // text.
            currentInstrument.backgroundCorrectionFrequencyAndNotes = backgroundCorrectionFrequencyAndNotesTextArea.getText();
        } else {
            currentInstrument.backgroundCorrectionFrequencyAndNotes = null;
        }
        if(!notesOnPostProcessingTextArea.getText().equals("")) {
            currentInstrument.notesOnPostProcessing = notesOnPostProcessingTextArea.getText();
        } else {
            currentInstrument.notesOnPostProcessing = null;
        }
        if(!calibrationStandardNotesTextArea.getText().equals("")) {
            currentInstrument.calibrationStandardNotes = calibrationStandardNotesTextArea.getText();
        } else {
            currentInstrument.calibrationStandardNotes = null;
        }
        if(!notesOnCrystalStructuresUsedTextArea.getText().equals("")) {
            currentInstrument.notesOnCrystalStructuresUsed = notesOnCrystalStructuresUsedTextArea.getText();
        } else {
            currentInstrument.notesOnCrystalStructuresUsed = null;
        }

        // string text fields
        if(!cameraBinningTextField.getText().equals("")) {
            // Empty free-text fields keep whatever currentInstrument already holds; they are never
            // cleared here.
            currentInstrument.cameraBinning = cameraBinningTextField.getText();
        }
        if(!wavenumberRangeTextField.getText().equals("")) {
            currentInstrument.wavenumberRange = wavenumberRangeTextField.getText();
        }
        if(!averagingTextField.getText().equals("")) {
            currentInstrument.averaging = averagingTextField.getText();
        }
        if(!calibrationTextField.getText().equals("")) {
            currentInstrument.calibration = calibrationTextField.getText();
        }
        if(!scanDimensionsTextField.getText().equals("")) {
            currentInstrument.scanDimensions = scanDimensionsTextField.getText();
        }
        if(!scanAreaTextField.getText().equals("")) {
            currentInstrument.scanArea = scanAreaTextField.getText();
        }
        if(!backgroundCorrectionTechniqueTextField.getText().equals("")) {
            currentInstrument.backgroundCorrectionTechnique = backgroundCorrectionTechniqueTextField.getText();
        }

        // numeric text fields
        if(!accelerationVoltageTextField.getText().equals("") && !accelerationVoltageTextField.getText().equals(".")) {
            // Numeric fields can only hold digits with at most one decimal point, because of
            // addNumericListener. Values are parsed as Double only when the field is not blank
            // and not a lone ".", which is left unset like a blank field.
            currentInstrument.accelerationVoltage = Double.valueOf(accelerationVoltageTextField.getText());
        }
        if(!beamCurrentTextField.getText().equals("") && !beamCurrentTextField.getText().equals(".")) {
            currentInstrument.beamCurrent = Double.valueOf(beamCurrentTextField.getText());
        }
        if(!spotSizeTextField.getText().equals("") && !spotSizeTextField.getText().equals(".")) {
            currentInstrument.spotSize = Double.valueOf(spotSizeTextField.getText());
        }
        if(!apertureTextField.getText().equals("") && !apertureTextField.getText().equals(".")) {
            currentInstrument.aperture = Double.valueOf(apertureTextField.getText());
        }
        if(!cameraLengthTextField.getText().equals("") && !cameraLengthTextField.getText().equals(".")) {
            currentInstrument.cameraLength = Double.valueOf(cameraLengthTextField.getText());
        }
        if(!dwellTimeTextField.getText().equals("") && !dwellTimeTextField.getText().equals(".")) {
            // Dwell time is always converted using the analysis unit picker, whichever row showed
            // the field. Outside WDS that picker stays on its default "s", so 500 is stored as
            // 500.0; with ms picked, 500 becomes 0.5.
            if (analysisDwellTimeUnitChoiceBox.getSelectionModel().getSelectedItem().id.equals("ms")) {
                currentInstrument.dwellTime = Double.valueOf(dwellTimeTextField.getText())/ 1000; // convert to s from ms
            } else {
                currentInstrument.dwellTime = Double.valueOf(dwellTimeTextField.getText());
            }
        }
        if(!analysisDwellTimeTextField.getText().equals("") && !analysisDwellTimeTextField.getText().equals(".")) {
            currentInstrument.analysisDwellTime = Double.valueOf(analysisDwellTimeTextField.getText());
        }
        if(!backgroundDwellTimeTextField.getText().equals("") && !backgroundDwellTimeTextField.getText().equals(".")) {
            // With ms picked, 1500 is stored as 1.5 seconds; with "s", it is stored as 1500.0.
            if (backgroundDwellTimeUnitChoiceBox.getSelectionModel().getSelectedItem().id.equals("ms")) {
                currentInstrument.backgroundDwellTime = Double.valueOf(backgroundDwellTimeTextField.getText()) / 1000; // convert to s from ms
            } else {
                currentInstrument.backgroundDwellTime = Double.valueOf(backgroundDwellTimeTextField.getText());
            }
        }
        if(!workingDistanceTextField.getText().equals("") && !workingDistanceTextField.getText().equals(".")) {
            currentInstrument.workingDistance = Double.valueOf(workingDistanceTextField.getText());
        }
        if(!scanTimeTextField.getText().equals("") && !scanTimeTextField.getText().equals(".")) {
            currentInstrument.scanTime = Double.valueOf(scanTimeTextField.getText());
        }
        if(!resolutionTextField.getText().equals("") && !resolutionTextField.getText().equals(".")) {
            currentInstrument.resolution = Double.valueOf(resolutionTextField.getText());
        }
        if(!spectralResolutionTextField.getText().equals("") && !spectralResolutionTextField.getText().equals(".")) {
            currentInstrument.spectralResolution = Double.valueOf(spectralResolutionTextField.getText());
        }
        if(!excitationWavelengthTextField.getText().equals("") && !excitationWavelengthTextField.getText().equals(".")) {
            currentInstrument.excitationWavelength = Double.valueOf(excitationWavelengthTextField.getText());
        }
        if(!laserPowerTextField.getText().equals("") && !laserPowerTextField.getText().equals(".")) {
            currentInstrument.laserPower = Double.valueOf(laserPowerTextField.getText());
        }
        if(!diffractionGratingTextField.getText().equals("") && !diffractionGratingTextField.getText().equals(".")) {
            currentInstrument.diffractionGrating = Double.valueOf(diffractionGratingTextField.getText());
        }
        if(!integrationTimeTextField.getText().equals("") && !integrationTimeTextField.getText().equals(".")) {
            currentInstrument.integrationTime = Double.valueOf(integrationTimeTextField.getText());
        }
        if(!objectiveTextField.getText().equals("") && !objectiveTextField.getText().equals(".")) {
            currentInstrument.objective = Double.valueOf(objectiveTextField.getText());
        }
        if(!cantileverStiffnessTextField.getText().equals("") && !cantileverStiffnessTextField.getText().equals(".")) {
            currentInstrument.cantileverStiffness = Double.valueOf(cantileverStiffnessTextField.getText());
        }
        if(!tipDiameterTextField.getText().equals("") && !tipDiameterTextField.getText().equals(".")) {
            currentInstrument.tipDiameter = Double.valueOf(tipDiameterTextField.getText());
        }
        if(!operatingFrequencyTextField.getText().equals("") && !operatingFrequencyTextField.getText().equals(".")) {
            currentInstrument.operatingFrequency = Double.valueOf(operatingFrequencyTextField.getText());
        }
        if(!spatialResolutionTextField.getText().equals("") && !spatialResolutionTextField.getText().equals(".")) {
            currentInstrument.spatialResolution = Double.valueOf(spatialResolutionTextField.getText());
        }
        if(!temperatureOfRoomTextField.getText().equals("") && !temperatureOfRoomTextField.getText().equals(".")) {
            currentInstrument.temperatureOfRoom = Double.valueOf(temperatureOfRoomTextField.getText());
        }
        if(!relativeHumidityTextField.getText().equals("") && !relativeHumidityTextField.getText().equals(".")) {
            currentInstrument.relativeHumidity = Double.valueOf(relativeHumidityTextField.getText());
        }
        if(!sampleTemperatureTextField.getText().equals("") && !sampleTemperatureTextField.getText().equals(".")) {
            currentInstrument.sampleTemperature = Double.valueOf(sampleTemperatureTextField.getText());
        }
        if(!stepSizeTextField.getText().equals("") && !stepSizeTextField.getText().equals(".")) {
            currentInstrument.stepSize = Double.valueOf(stepSizeTextField.getText());
        }
        if(!deadTimeTextField.getText().equals("") && !deadTimeTextField.getText().equals(".")) {
            currentInstrument.deadTime = Double.valueOf(deadTimeTextField.getText());
        }

        // the following two can be custom values.  so if there is text there, don't change to "other".
        if(!instrumentPurgedGasOtherTypeTextField.getText().equals("")) {
            // Because the picker id was stored first, typing "Ar" with Other selected turns the
            // stored "Other" into "Ar". The handlers empty this text whenever N or CO2 is picked.
            currentInstrument.instrumentPurgedGasType = instrumentPurgedGasOtherTypeTextField.getText();
        }
        if(!environmentPurgedGasOtherTypeTextField.getText().equals("")) {
            currentInstrument.environmentPurgedGasType = environmentPurgedGasOtherTypeTextField.getText();
        }

        // other one-offs
        if(!energyLossTextField.getText().equals("")) {
            // Energy loss is kept as entered text rather than parsed; a lone "." or an empty field
            // would be handled differently from the numeric fields above.
            currentInstrument.energyLoss = energyLossTextField.getText();
        }
        // Custom composition text overwrites the stored "Other" id, just as the custom gas types
        // do.
        if(!otherBackgroundCompositionTextField.getText().equals("")) {
            currentInstrument.backgroundComposition = otherBackgroundCompositionTextField.getText();
        }

        // arrays
        InstrumentWDSStandardsType[] standardsArray = null;
        // Rows whose element text is empty are skipped, so the array holds only filled rows in
        // grid order: elements Fe, blank and Si give two entries. ArrayUtils.add on a null array
        // starts a new one-element array.
        for (int i = 0; i < standardsGridPane.getRowCount(); i++){
            TextField elementTextField = (TextField) getNodeByRowColumnIndex(i,1,standardsGridPane);
            String thisElement = elementTextField.getText();
            if (!thisElement.equals("")) {
                InstrumentWDSStandardsType thisStandard = new InstrumentWDSStandardsType();
                thisStandard.setElement(thisElement);
                TextField standardCrystalTypeTextField = (TextField) getNodeByRowColumnIndex(i,3,standardsGridPane);
                String thisStandardCrystalType = standardCrystalTypeTextField.getText();
                thisStandard.setCrystalType(thisStandardCrystalType);
                TextField standardNameTextField = (TextField) getNodeByRowColumnIndex(i,5,standardsGridPane);
                String thisStandardName = standardNameTextField.getText();
                thisStandard.setStandardName(thisStandardName);
                standardsArray = ArrayUtils.add(standardsArray,thisStandard);
            }
        }
        // If no row has an element, standardsArray is still null here and that null is what gets
        // passed.
        currentInstrument.setStandards(standardsArray);
    }

}
