/*
 * Builds and runs one step of a JavaFX wizard: the instrument-details page, where the user enters
 * brand, model, institution, software and notes, plus a filament type and a growable grid of
 * detectors for electron-beam instrument types. The caller passes context in through the setters
 * and then calls setupInterface, which adds the electron-beam controls and may prefill fields from
 * copyInstrument; setupBack can then be called to prefill from backInstrument. doNext reads every
 * field into a new InstrumentType and hands it, with the shared context, to either the micrograph
 * metadata page or the instrument settings page, depending on the instrument type. doCancel
 * rebuilds the previous page and passes back the selected types. setupBack relies on
 * setupInterface having already built the filament field and the detector grid.
 */
package org.pritara.openProjectPath;

import java.io.File;
import java.io.IOException;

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
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.InstrumentDetectorType;
import org.pritara.datatypes.InstrumentType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.util.straboMicroUtil;

public class openProjectInstrumentData {

    /**
     * Owned elsewhere and only passed along to whichever page is loaded next.
     */
    FrontPageController frontPageController;

    ProjectMetadataType currentProject;
    DatasetMetadataType currentDataset = null;
    SampleMetadataType currentSample = null;
    File file = null;
    VBox vBox = null;

    /**
     * Not read here. It is forwarded unchanged by both navigation methods, so "unset" reaches the
     * next page if the caller never sets it.
     */
    String requestType = "unset";
    /**
     * Forwarded untouched to the next page. 50 is the value used when the caller never sets it.
     */
    Integer thumbnailWidth = 50;
    StackPane sideBarStackPane = null;

    /**
     * Chosen on the previous page. setupInterface and doNext compare it with fixed strings, so it
     * must be set before either runs; a null value would throw on the first equals call.
     */
    String instrumentType;
    String otherInstrumentType;
    String dataType;
    String imageType;

    /**
     * Created only by setupInterface for the four electron-beam types and left null otherwise. The
     * copy block tests this null to decide whether to fill it.
     */
    TextField filamentTypeTextField;
    /**
     * One row per detector. Column 1 holds the type field, column 3 the make field and column 5
     * the model field; only row 0 has a "Type:" label in column 0.
     */
    GridPane detectorsGridPane;

    /**
     * Instrument whose values prefill the form in setupInterface. It is also forwarded both back
     * to the previous page and on to the settings page, so it survives navigation in either
     * direction.
     */
    InstrumentType copyInstrument = null;
    /**
     * Values to restore when the user returns here from a later page; read only by setupBack.
     */
    InstrumentType backInstrument = null;
    Boolean isEdit = false;
    /**
     * When true, setupInterface skips prefilling from copyInstrument.
     */
    Boolean isBackup = false;

    /**
     * Forwarded to the next page only when isEdit is true; doCancel forwards it unconditionally.
     */
    MicrographMetadataType editMicrograph = null;

    @FXML
    private Label instrumentTypeLabel;

    @FXML
    private TextField instrumentBrandTextField;

    @FXML
    private TextField instrumentModelTextField;

    @FXML
    private TextField instrumentUniversityTextField;

    @FXML
    private TextField instrumentLaboratoryTextField;

    @FXML
    private TextField dataCollectionApplicationTextField;

    @FXML
    private TextField dataCollectionVersionTextField;

    @FXML
    private TextField postProcessingApplicationTextField;

    @FXML
    private TextField postProcessingVersionTextField;

    @FXML
    private VBox semTemVBox;

    @FXML
    private TextArea instrumentNotes;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    public void setupInterface() {

        instrumentTypeLabel.setText("Instrument Type: " + this.instrumentType);

        // doNext repeats this same list of four types. The two lists must stay in step, or doNext
        // would read filamentTypeTextField or detectorsGridPane while they are still null.
        if (this.instrumentType.equals("STEM") || this.instrumentType.equals("Scanning Electron Microscopy (SEM)") || this.instrumentType.equals("Transmission Electron Microscopy (TEM)") || this.instrumentType.equals("Electron Microprobe")) {

            HBox filamentTypeHBox = new HBox();
            filamentTypeHBox.setAlignment(Pos.CENTER_LEFT);
            filamentTypeHBox.setSpacing(5);
            // This later setAlignment call replaces the CENTER_LEFT set just above, so the
            // filament row ends up centered.
            filamentTypeHBox.setAlignment(Pos.CENTER);
            filamentTypeHBox.setPadding(new Insets(10,0,0,0));

            Label filamentTypeLabel = new Label("Filament Type:");
            filamentTypeHBox.getChildren().add(filamentTypeLabel);

            filamentTypeTextField = new TextField();
            filamentTypeHBox.getChildren().add(filamentTypeTextField);

            semTemVBox.getChildren().add(filamentTypeHBox);

            Label detectorsLabel = new Label("Detectors:");
            detectorsLabel.setFont(new Font("System", 18));
            detectorsLabel.setPadding(new Insets(5,0,0,0));

            semTemVBox.getChildren().add(detectorsLabel);

            // Row 0 is built inline with its labels. Later rows come from addDetectorRow, which
            // relies on getRowCount to place each new row below the last.
            detectorsGridPane = new GridPane();
            detectorsGridPane.setHgap(10);
            detectorsGridPane.setVgap(3);
            detectorsGridPane.setAlignment(Pos.CENTER);

            Label detectorTypeLabel = new Label("Type:");
            detectorsGridPane.add(detectorTypeLabel,0,0,1,1);

            TextField detectorTypeTextField = new TextField();
            detectorTypeTextField.setPromptText("e.g. EBSD, Spectrometer");
            detectorsGridPane.add(detectorTypeTextField,1,0,1,1);

            Label detectorTypeMakeLabel = new Label("Make:");
            detectorsGridPane.add(detectorTypeMakeLabel, 2, 0, 1, 1);

            TextField detectorTypeMakeTextField = new TextField();
            detectorTypeMakeTextField.setPromptText("e.g. Oxford");
            detectorsGridPane.add(detectorTypeMakeTextField,3,0,1,1);

            Label detectorTypeModelLabel = new Label("Model:");
            detectorsGridPane.add(detectorTypeModelLabel, 4, 0, 1, 1);

            TextField detectorTypeModelTextField = new TextField();
            detectorTypeModelTextField.setPromptText("e.g. Nordlys");
            detectorsGridPane.add(detectorTypeModelTextField,5,0,1,1);

            semTemVBox.getChildren().add(detectorsGridPane);

            HBox addDetectorHBox = new HBox();
            Button addDetectorButton = new Button("Add Additional Detector");
            // Each click appends one more empty row. doNext reads every row, and it skips any row
            // whose type field is empty.
            addDetectorButton.setOnAction(e -> {
                addDetectorRow();
            });
            addDetectorHBox.getChildren().add(addDetectorButton);
            addDetectorHBox.setPadding(new Insets(5,0,0,0));
            addDetectorHBox.setAlignment(Pos.CENTER);
            semTemVBox.getChildren().add(addDetectorHBox);

        }


        // With isBackup true, this whole block is skipped, and the form stays empty unless the
        // caller then invokes setupBack.
        if (copyInstrument != null && !isBackup) {

            if (copyInstrument.instrumentBrand != null) {
                instrumentBrandTextField.setText(copyInstrument.instrumentBrand);
            }

            if (copyInstrument.instrumentModel != null) {
                instrumentModelTextField.setText(copyInstrument.instrumentModel);
            }

            if (copyInstrument.university != null) {
                instrumentUniversityTextField.setText(copyInstrument.university);
            }

            if (copyInstrument.laboratory != null) {
                instrumentLaboratoryTextField.setText(copyInstrument.laboratory);
            }

            if (copyInstrument.dataCollectionSoftware != null) {
                dataCollectionApplicationTextField.setText(copyInstrument.dataCollectionSoftware);
            }

            if (copyInstrument.dataCollectionSoftwareVersion != null) {
                dataCollectionVersionTextField.setText(copyInstrument.dataCollectionSoftwareVersion);
            }

            if (copyInstrument.postProcessingSoftware != null) {
                postProcessingApplicationTextField.setText(copyInstrument.postProcessingSoftware);
            }

            if (copyInstrument.postProcessingSoftwareVersion != null) {
                postProcessingVersionTextField.setText(copyInstrument.postProcessingSoftwareVersion);
            }

            // For types without electron-beam controls the field is null, so any filament value on
            // the copied instrument is ignored.
            if (filamentTypeTextField != null) {  /* sem/tem fields */
                if (copyInstrument.filamentType != null) {
                    filamentTypeTextField.setText(copyInstrument.filamentType);
                }
            }

            /* notes */
            if (copyInstrument.instrumentNotes != null) {
                instrumentNotes.setText(copyInstrument.instrumentNotes);
            }

            // This loop runs only when detectorsGridPane exists and the copied instrument has
            // detectors. It also reads the grid by row index, so detector i fills row i.
            if (copyInstrument.instrumentDetectors != null && detectorsGridPane != null) {
                for (int i = 0; i<copyInstrument.instrumentDetectors.length; i++) {

                    if (i > 0) {  /* add more detector rows as necessary */
                        // Row 0 already exists from the grid setup above, so only later detectors
                        // need a new row. For three detectors, two rows are added, giving rows 0,
                        // 1 and 2.
                        addDetectorRow();
                    }

                    // The cast assumes column 1 of row i is the type field. Both the initial row
                    // and addDetectorRow place a TextField there.
                    TextField detectorTypeTextField = (TextField) getNodeByRowColumnIndex(i,1,detectorsGridPane);
                    if (copyInstrument.instrumentDetectors[i].detectorType != null) {
                        detectorTypeTextField.setText(copyInstrument.instrumentDetectors[i].detectorType);
                    }

                    TextField detectorMakeTextField = (TextField) getNodeByRowColumnIndex(i,3,detectorsGridPane);
                    if (copyInstrument.instrumentDetectors[i].detectorMake != null) {
                        detectorMakeTextField.setText(copyInstrument.instrumentDetectors[i].detectorMake);
                    }

                    TextField detectorModelTextField = (TextField) getNodeByRowColumnIndex(i,5,detectorsGridPane);
                    if (copyInstrument.instrumentDetectors[i].detectorModel != null) {
                        detectorModelTextField.setText(copyInstrument.instrumentDetectors[i].detectorModel);
                    }
                }
            }

        }

        // The cancel action does not close the wizard. It reloads the previous page, so the button
        // is labelled accordingly.
        cancelButton.setText("Back");

    }


    /**
     * Appends one detector row at the next free row index. The new row has no "Type:" label, so
     * column 0 stays empty on every row after the first.
     */
    public void addDetectorRow() {
        // getRowCount counts rows holding children. With only the initial row present it returns
        // 1, so the new fields go into row 1.
        Integer rowNum = detectorsGridPane.getRowCount();

        TextField detectorTypeTextField = new TextField();
        detectorTypeTextField.setPromptText("e.g. EBSD, Spectrometer");
        detectorsGridPane.add(detectorTypeTextField,1,rowNum,1,1);

        Label detectorTypeMakeLabel = new Label("Make:");
        detectorsGridPane.add(detectorTypeMakeLabel, 2, rowNum, 1, 1);
        TextField detectorTypeMakeTextField = new TextField();
        detectorTypeMakeTextField.setPromptText("e.g. Oxford");
        detectorsGridPane.add(detectorTypeMakeTextField,3, rowNum,1,1);

        Label detectorTypeModelLabel = new Label("Model:");
        detectorsGridPane.add(detectorTypeModelLabel, 4, rowNum, 1, 1);
        TextField detectorTypeModelTextField = new TextField();
        detectorTypeModelTextField.setPromptText("e.g. Nordlys");
        detectorsGridPane.add(detectorTypeModelTextField,5, rowNum,1,1);

    }


    /**
     * Must run after setupInterface. It writes into filamentTypeTextField and detectorsGridPane,
     * which exist only once setupInterface has built them for an electron-beam type.
     */
    public void setupBack() {

        if (backInstrument != null) {

            if (backInstrument.instrumentBrand != null) {
                instrumentBrandTextField.setText(backInstrument.instrumentBrand);
            }

            if (backInstrument.instrumentModel != null) {
                instrumentModelTextField.setText(backInstrument.instrumentModel);
            }

            if (backInstrument.university != null) {
                instrumentUniversityTextField.setText(backInstrument.university);
            }

            if (backInstrument.laboratory != null) {
                instrumentLaboratoryTextField.setText(backInstrument.laboratory);
            }

            if (backInstrument.dataCollectionSoftware != null) {
                dataCollectionApplicationTextField.setText(backInstrument.dataCollectionSoftware);
            }

            if (backInstrument.dataCollectionSoftwareVersion != null) {
                dataCollectionVersionTextField.setText(backInstrument.dataCollectionSoftwareVersion);
            }

            if (backInstrument.postProcessingSoftware != null) {
                postProcessingApplicationTextField.setText(backInstrument.postProcessingSoftware);
            }

            if (backInstrument.postProcessingSoftwareVersion != null) {
                postProcessingVersionTextField.setText(backInstrument.postProcessingSoftwareVersion);
            }

            // Unlike the copy path, there is no null check on the field itself here, so this line
            // depends on the electron-beam controls having been built.
            if (backInstrument.filamentType != null) {
                filamentTypeTextField.setText(backInstrument.filamentType);
            }

            if (backInstrument.instrumentNotes != null) {
                instrumentNotes.setText(backInstrument.instrumentNotes);
            }

            // Same row-by-row fill as the copy path: detector i goes into row i, and a new row is
            // appended for each detector after the first.
            if (backInstrument.instrumentDetectors != null) {
                for (int i = 0; i<backInstrument.instrumentDetectors.length; i++) {

                    if (i > 0) {  /* add more detector rows as necessary */
                        addDetectorRow();
                    }

                    TextField detectorTypeTextField = (TextField) getNodeByRowColumnIndex(i,1,detectorsGridPane);
                    if (backInstrument.instrumentDetectors[i].detectorType != null) {
                        detectorTypeTextField.setText(backInstrument.instrumentDetectors[i].detectorType);
                    }

                    TextField detectorMakeTextField = (TextField) getNodeByRowColumnIndex(i,3,detectorsGridPane);
                    if (backInstrument.instrumentDetectors[i].detectorMake != null) {
                        detectorMakeTextField.setText(backInstrument.instrumentDetectors[i].detectorMake);
                    }

                    TextField detectorModelTextField = (TextField) getNodeByRowColumnIndex(i,5,detectorsGridPane);
                    if (backInstrument.instrumentDetectors[i].detectorModel != null) {
                        detectorModelTextField.setText(backInstrument.instrumentDetectors[i].detectorModel);
                    }
                }
            }
        }

    }


    /**
     * Rebuilds the previous instrument and image info page in the same window. Text typed on this
     * page is not carried back; only the context, the chosen types and copyInstrument are.
     */
    @FXML
    void doCancel(ActionEvent event) throws IOException {

        /* go back to instrument type page */
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectInstrumentAndImageInfo.fxml"));
        Parent parent = loader.load();
        openProjectInstrumentAndImageInfo controller = loader.getController();
        controller.setFrontPageController(frontPageController);
        controller.setCurrentProject(currentProject);
        controller.setCurrentDataset(currentDataset);
        controller.setCurrentSample(currentSample);
        controller.setFile(file);
        controller.setvBox(vBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setSideBarStackPane(sideBarStackPane);
        // These values are passed as "back" values so the previous page can reselect what the user
        // picked before arriving here.
        controller.setBackInstrumentType(instrumentType);
        controller.setBackOtherInstrumentType(otherInstrumentType);
        controller.setBackDataType(dataType);
        controller.setBackImageType(imageType);
        controller.setCopyInstrument(copyInstrument);
        controller.setEdit(isEdit);
        controller.setEditMicrograph(editMicrograph);

        // The previous page is set up first and then restored. This matches the order this class
        // expects of its own setupInterface and setupBack.
        controller.setupInterface();
        controller.setupBack();
        thisStage.setScene(new Scene(parent));

    }

    /**
     * Collects the form into a new InstrumentType and moves to the next page. The fields are read
     * fresh on each call, so nothing from earlier visits is reused.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {
        /* make instrument object */
        InstrumentType instrument = new InstrumentType();

        instrument.setInstrumentType(this.instrumentType);
        // An empty or null "other" type is left unset on the instrument rather than stored as an
        // empty string.
        if (this.otherInstrumentType != null && !this.otherInstrumentType.equals("")) {  /* other instrument type */
            instrument.setOtherInstrumentType(this.otherInstrumentType);
        }
        instrument.setDataType(this.dataType);

        // TextField.getText returns an empty string for an untouched field, so blank inputs are
        // stored as "" and not null.
        instrument.setInstrumentBrand(instrumentBrandTextField.getText());
        instrument.setInstrumentModel(instrumentModelTextField.getText());
        instrument.setUniversity(instrumentUniversityTextField.getText());
        instrument.setLaboratory(instrumentLaboratoryTextField.getText());
        instrument.setDataCollectionSoftware(dataCollectionApplicationTextField.getText());
        instrument.setDataCollectionSoftwareVersion(dataCollectionVersionTextField.getText());
        instrument.setPostProcessingSoftware(postProcessingApplicationTextField.getText());
        instrument.setPostProcessingSoftwareVersion(postProcessingVersionTextField.getText());

        /* sem/tem */
        if (this.instrumentType.equals("STEM") || this.instrumentType.equals("Scanning Electron Microscopy (SEM)") || this.instrumentType.equals("Transmission Electron Microscopy (TEM)")  || this.instrumentType.equals("Electron Microprobe")) {
            instrument.setFilamentType(filamentTypeTextField.getText());

            /* detectors (one row per detector in detectorsGridPane) */
            InstrumentDetectorType[] detectorArray = null;
            // Rows are read in grid order, so the detector order matches the order shown on
            // screen. For rows typed "EBSD", "" and "EDS", a two-element array results.
            for (int i = 0; i < detectorsGridPane.getRowCount(); i++) {  /* rows with an empty type are skipped */
                TextField detectorTypeTextField = (TextField) getNodeByRowColumnIndex(i,1,detectorsGridPane);
                String thisDetectorType = detectorTypeTextField.getText();
                if (!thisDetectorType.equals("")) {

                    /* detector object */
                    InstrumentDetectorType thisDetector = new InstrumentDetectorType();
                    thisDetector.setDetectorType(thisDetectorType);

                    TextField detectorMakeTextField = (TextField) getNodeByRowColumnIndex(i,3,detectorsGridPane);
                    String thisDetectorMake = detectorMakeTextField.getText();
                    thisDetector.setDetectorMake(thisDetectorMake);

                    TextField detectorModelTextField = (TextField) getNodeByRowColumnIndex(i,5,detectorsGridPane);
                    String thisDetectorModel = detectorModelTextField.getText();
                    thisDetector.setDetectorModel(thisDetectorModel);

                    // ArrayUtils.add treats a null array as empty, so the first detector creates a
                    // one-element array and each later one grows it by one.
                    detectorArray = ArrayUtils.add(detectorArray, thisDetector);
                }
            }
            instrument.setInstrumentDetectors(detectorArray);
        }

        /* notes */
        instrument.setInstrumentNotes(instrumentNotes.getText());

        straboMicroUtil.dumpVar(instrument);

        // These three types have no instrument settings step, so the new instrument goes straight
        // to micrograph metadata. copyInstrument is not forwarded on this branch.
        if (instrument.instrumentType.equals("Optical Microscopy") || instrument.instrumentType.equals("Scanner") || instrument.instrumentType.equals("Other")) {  /* skip instrument settings page */
            System.out.println("go straight to micrograph metadata");
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectMicrographMetadata.fxml"));
            Parent parent = loader.load();
            openProjectMicrographMetadata controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setCurrentProject(currentProject);
            controller.setCurrentDataset(currentDataset);
            controller.setCurrentSample(currentSample);
            controller.setCurrentInstrument(instrument);
            controller.setImageType(imageType);
            controller.setCurrentFile(file);
            controller.setVBox(vBox);
            controller.setRequestType(requestType);
            controller.setThumbnailWidth(thumbnailWidth);
            controller.setSideBarStackPane(sideBarStackPane);
            // Edit state is only pushed when true; otherwise the next controller keeps whatever
            // default it has.
            if (isEdit) {
                controller.setEdit(true);
                controller.setEditMicrograph(editMicrograph);
            }
            controller.setupInterface();
            thisStage.setScene(new Scene(parent));

        } else {  /* normal go to instrument settings page */
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectInstrumentSettings.fxml"));
            Parent parent = loader.load();
            openProjectInstrumentSettings controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setCurrentProject(currentProject);
            controller.setCurrentDataset(currentDataset);
            controller.setCurrentSample(currentSample);
            controller.setFile(file);
            controller.setvBox(vBox);
            controller.setRequestType(requestType);
            controller.setThumbnailWidth(thumbnailWidth);
            controller.setSideBarStackPane(sideBarStackPane);
            controller.setCurrentInstrument(instrument);
            controller.setCopyInstrument(copyInstrument);
            controller.setImageType(imageType);
            if (isEdit) {
                controller.setEdit(true);
                controller.setEditMicrograph(editMicrograph);
            }
            controller.setupInterface();
            thisStage.setScene(new Scene(parent));
        }
    }



    /**
     * Linear scan that returns the first child at the given cell, or null if the cell is empty.
     * For example, row 1 and column 3 give the make field of the second detector.
     * GridPane.getRowIndex and getColumnIndex return Integer and are unboxed here, so a child
     * added without both indices would throw. Every child in this class is added through
     * GridPane.add, which sets both.
     */
    public Node getNodeByRowColumnIndex (int row, int column, GridPane gridPane) {
        Node result = null;
        ObservableList<Node> gridNodes = gridPane.getChildren();
        for (Node node : gridNodes) {
            if(GridPane.getRowIndex(node) == row &&  GridPane.getColumnIndex(node) == column) {
                result = node;
                break;
            }
        }
        return result;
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

    public String getInstrumentType() {
        return instrumentType;
    }

    /**
     * Set this before setupInterface and doNext run; both branch on it.
     */
    public void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }

    public String getOtherInstrumentType() {
        return otherInstrumentType;
    }

    public void setOtherInstrumentType(String otherInstrumentType) {
        this.otherInstrumentType = otherInstrumentType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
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

    /**
     * Read by setupInterface when it fills the form. Setting it after setupInterface has run
     * changes only what gets forwarded, not what the form shows.
     */
    public void setCopyInstrument(InstrumentType copyInstrument) {
        this.copyInstrument = copyInstrument;
    }

    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * Passed on to the next page in doNext only when true, and always sent back in doCancel.
     */
    public void setEdit(Boolean edit) {
        isEdit = edit;
    }

    public MicrographMetadataType getEditMicrograph() {
        return editMicrograph;
    }

    public void setEditMicrograph(MicrographMetadataType editMicrograph) {
        this.editMicrograph = editMicrograph;
    }

    public InstrumentType getBackInstrument() {
        return backInstrument;
    }

    /**
     * Used only by setupBack, so it takes effect only if setupBack is called after this setter.
     */
    public void setBackInstrument(InstrumentType backInstrument) {
        this.backInstrument = backInstrument;
    }

    public Boolean getIsBackup() {
        return isBackup;
    }

    /**
     * Set to true to keep setupInterface from overwriting the form with copyInstrument values
     * before setupBack restores backInstrument.
     */
    public void setIsBackup(Boolean backup) {
        isBackup = backup;
    }

}
