/*
 * Runs a modal JavaFX form for recording faults and shear zones on a micrograph or a spot, chosen
 * by editLevel. setupInterface must run after the setters and the FXML injection: it picks the
 * working info object, builds the offset and width inputs, and wires the check boxes. doAdd turns
 * the checked boxes and typed numbers into a new zone and appends it to the shared array.
 * updateFaults redraws that array as rows whose icons lead to edit or delete. doNext writes the
 * notes, saves through straboMicroData and refreshes the front page, while doCancel puts back the
 * zone list copied at setup.
 */
package org.pritara.faultsShearZonesInfo;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.FaultsShearZonesIndicatorsType;
import org.pritara.datatypes.FaultsShearZonesInfoType;
import org.pritara.datatypes.FaultsShearZonesShearSenseType;
import org.pritara.datatypes.FaultsShearZonesType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Controller for the list-and-add form; one instance serves one window and keeps the working zone
 * array in currentFaultsShearZonesInfo.
 */
public class editFaultsShearZonesInfo {

    /**
     * Callers set these four through the setters before setupInterface reads them.
     */
    FrontPageController frontPageController;
    MicrographMetadataType currentMicrograph;
    SpotMetadataType currentSpot;
    /**
     * Expected to be "micrograph" or "spot"; it picks which owner's info is loaded in
     * setupInterface and which save call doNext makes.
     */
    String editLevel;

    /**
     * The offset and width inputs are built in code by setupInterface, not injected from FXML, so
     * they are null until it runs.
     */
    TextField offsetTextField;
    ChoiceBox<SimplePickerType> offsetUnitChoiceBox;
    TextField widthTextField;
    ChoiceBox<SimplePickerType> widthUnitChoiceBox;

    /**
     * For an existing owner this is the owner's own object, so changes to its zone array apply
     * right away rather than at save time.
     */
    FaultsShearZonesInfoType currentFaultsShearZonesInfo;
    /**
     * A copy of the zone array taken at setup when an owner already has info; it stays null for
     * new info, so Cancel then writes null back.
     */
    private FaultsShearZonesType[] originalFaultsShearZones;


    @FXML // fx:id="faultsVBox"
    private VBox faultsVBox;

    @FXML // fx:id="normalCheckBox"
    private CheckBox normalCheckBox;

    @FXML // fx:id="reverseCheckBox"
    private CheckBox reverseCheckBox;

    @FXML // fx:id="leftLateralCheckBox"
    private CheckBox leftLateralCheckBox;

    @FXML // fx:id="rightLateralCheckBox"
    private CheckBox rightLateralCheckBox;

    @FXML // fx:id="fabricAssymetryCheckBox"
    private CheckBox fabricAssymetryCheckBox;

    @FXML // fx:id="asymmetricFoldsCheckBox"
    private CheckBox asymmetricFoldsCheckBox;

    @FXML // fx:id="clastAssymetryCheckBox"
    private CheckBox clastAssymetryCheckBox;

    @FXML // fx:id="riedelShearsCheckBox"
    private CheckBox riedelShearsCheckBox;

    @FXML // fx:id="clastAlignmentCheckBox"
    private CheckBox clastAlignmentCheckBox;

    @FXML // fx:id="offsetMarkerCheckBox"
    private CheckBox offsetMarkerCheckBox;

    @FXML // fx:id="slickenfibersCheckBox"
    private CheckBox slickenfibersCheckBox;

    @FXML // fx:id="offsetHBox"
    private HBox offsetHBox;

    @FXML // fx:id="widthHBox"
    private HBox widthHBox;

    @FXML // fx:id="addButton"
    private Button addButton;

    @FXML // fx:id="notesTextArea"
    private TextArea notesTextArea;

    @FXML // fx:id="cancelButton"
    private Button cancelButton;

    @FXML // fx:id="nextButton"
    private Button nextButton;

    @FXML
    void doAdd(ActionEvent event) {
        // Build up a fault/shear zone object from the check boxes
        FaultsShearZonesType zone = new FaultsShearZonesType();

        // Sense of shear
        if (normalCheckBox.isSelected() ||
                reverseCheckBox.isSelected() ||
                leftLateralCheckBox.isSelected() ||
                rightLateralCheckBox.isSelected()
        ) {

            // Starts empty and grows by one per checked box, in the fixed order Normal, Reverse,
            // Left-lateral, Right-lateral. For example, Normal and Right-lateral checked gives a
            // two-element array.
            FaultsShearZonesShearSenseType[] senses = new FaultsShearZonesShearSenseType[0];

            if (normalCheckBox.isSelected()) {
                senses = ArrayUtils.add(senses,new FaultsShearZonesShearSenseType("Normal"));
            }
            if (reverseCheckBox.isSelected()) {
                senses = ArrayUtils.add(senses,new FaultsShearZonesShearSenseType("Reverse"));
            }
            if (leftLateralCheckBox.isSelected()) {
                senses = ArrayUtils.add(senses,new FaultsShearZonesShearSenseType("Left-lateral strike slip"));
            }
            if (rightLateralCheckBox.isSelected()) {
                senses = ArrayUtils.add(senses,new FaultsShearZonesShearSenseType("Right-lateral strike slip"));
            }

            // Senses are set only when at least one box is checked, so an unchecked group leaves
            // the field unset rather than holding an empty array.
            zone.setShearSenses(senses);
        }

        // Indicators of movement
        if (fabricAssymetryCheckBox.isSelected() ||
                asymmetricFoldsCheckBox.isSelected() ||
                clastAssymetryCheckBox.isSelected() ||
                riedelShearsCheckBox.isSelected() ||
                clastAlignmentCheckBox.isSelected() ||
                offsetMarkerCheckBox.isSelected() ||
                slickenfibersCheckBox.isSelected()
        ) {

            // Built the same way as the senses: seven boxes appended in display order, only when
            // one or more is checked.
            FaultsShearZonesIndicatorsType[] indicators = new FaultsShearZonesIndicatorsType[0];

            if (fabricAssymetryCheckBox.isSelected()) {
                indicators = ArrayUtils.add(indicators,new FaultsShearZonesIndicatorsType("Fabric Asymmetry"));
            }
            if (asymmetricFoldsCheckBox.isSelected()) {
                indicators = ArrayUtils.add(indicators,new FaultsShearZonesIndicatorsType("Asymmetric Folds"));
            }
            if (clastAssymetryCheckBox.isSelected()) {
                indicators = ArrayUtils.add(indicators,new FaultsShearZonesIndicatorsType("Clast Asymmetry"));
            }
            if (riedelShearsCheckBox.isSelected()) {
                indicators = ArrayUtils.add(indicators,new FaultsShearZonesIndicatorsType("Riedel Shears"));
            }
            if (clastAlignmentCheckBox.isSelected()) {
                indicators = ArrayUtils.add(indicators,new FaultsShearZonesIndicatorsType("Clast Alignment"));
            }
            if (offsetMarkerCheckBox.isSelected()) {
                indicators = ArrayUtils.add(indicators,new FaultsShearZonesIndicatorsType("Offset Marker"));
            }
            if (slickenfibersCheckBox.isSelected()) {
                indicators = ArrayUtils.add(indicators,new FaultsShearZonesIndicatorsType("Slickenfibers"));
            }

            zone.setIndicators(indicators);
        }

        // Offset and unit are stored only when the field holds a number. A unit chosen with an
        // empty offset is dropped.
        if (!offsetTextField.getText().equals("") && !offsetTextField.getText().equals(".")) {
            // The field's listener only lets digits and one point through, so Double.valueOf
            // accepts what is left. For example, "12." becomes 12.0 and ".5" becomes 0.5.
            zone.setOffset(Double.valueOf(offsetTextField.getText()));
            // The unit box always has a selection, because both setupInterface and clearInterface
            // select the first entry, "um".
            zone.setOffsetUnit(offsetUnitChoiceBox.getSelectionModel().getSelectedItem().id);
        }

        if (!widthTextField.getText().equals("") && !widthTextField.getText().equals(".")) {
            zone.setWidth(Double.valueOf(widthTextField.getText()));
            zone.setWidthUnit(widthUnitChoiceBox.getSelectionModel().getSelectedItem().id);
        }

        // add this to the list
        currentFaultsShearZonesInfo.faultsShearZones = ArrayUtils.add(currentFaultsShearZonesInfo.faultsShearZones,zone);

        // Prints the whole working info after each add.
        straboMicroUtil.dumpVar(currentFaultsShearZonesInfo);

        // Cleanup
        clearInterface();
        // clearInterface runs first and hides the Add button, then updateFaults redraws the list
        // so the new zone shows as the last row.
        updateFaults();
        // Adding counts as a change, so saving becomes possible.
        nextButton.setDisable(false);
    }

    @FXML
    void doCancel(ActionEvent event) {
        // Restores the array reference taken at setup. Zones added, deleted or replaced since then
        // are dropped from the owner's object, because that object is the same one being edited.
        currentFaultsShearZonesInfo.faultsShearZones = originalFaultsShearZones;
        // leave
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {

        // An empty notes area clears existing notes.
        if (!notesTextArea.getText().equals("")) {
            // Add notes
            currentFaultsShearZonesInfo.setNotes(notesTextArea.getText());
        } else {
            // Because the notes are cleared here, erasing the notes area and pressing Next removes
            // notes that were saved earlier.
            currentFaultsShearZonesInfo.setNotes(null);
        }

        if (editLevel.equals("spot")) {
            // The spot branch saves under the spot's id and shows that spot's details. The
            // micrograph branch below saves under the micrograph's id.
            straboMicroData.saveSpotFaultsShearZonesInfo(currentFaultsShearZonesInfo, currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        }
        else if (editLevel.equals("micrograph")) {
            // Debug printout of the info about to be saved for the micrograph.
            System.out.println("************* Current Faults Shear Zones Info ******************");
            straboMicroUtil.dumpVar(currentFaultsShearZonesInfo);
            straboMicroData.saveMicrographFaultsShearZonesInfo(currentFaultsShearZonesInfo,currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }

        // Flag the need to save the project
        frontPageController.setNeedToSave(true);
        // These run for either level after the save, marking the project as changed and redrawing
        // the notes view.
        frontPageController.refreshDetailedNotes();

        // close this window
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();

    }

    /**
     * Rebuilds every row from scratch. The row indices used by the edit and delete icons therefore
     * always match the current array after an add, edit or delete.
     */
    public void updateFaults() {
        // Show the list of faults and shear zones
        faultsVBox.getChildren().clear();

        // A null or empty array leaves the box empty, which is the case for a newly created info
        // object.
        if (currentFaultsShearZonesInfo.faultsShearZones != null && currentFaultsShearZonesInfo.faultsShearZones.length > 0) {
            // We have a list.
            for (int rowNum = 0; rowNum < currentFaultsShearZonesInfo.faultsShearZones.length; rowNum++) {
                HBox rowHBox = new HBox();
                rowHBox.setSpacing(3.0);
                // Each label part ends in "; ". For example, senses Normal and Reverse, indicator
                // Riedel Shears and offset 2.0 mm give "Normal, Reverse; Riedel Shears; Offset:
                // 2.0 mm; ".
                FaultsShearZonesType thisZone = currentFaultsShearZonesInfo.faultsShearZones[rowNum];

                String thisLabel = "";

                String senseLabel = "";
                if (thisZone.shearSenses != null && thisZone.shearSenses.length > 0) {
                    // The delimiter starts empty and becomes ", " after the first item, so no
                    // separator comes before the first sense.
                    String senseDelim = "";
                    for (FaultsShearZonesShearSenseType thisSense :thisZone.shearSenses) {
                        senseLabel = senseLabel + senseDelim + thisSense.type;
                        senseDelim = ", ";
                    }
                    thisLabel = thisLabel + senseLabel + "; ";
                }

                String indicatorsLabel = "";
                if (thisZone.indicators != null && thisZone.indicators.length > 0) {
                    String indicatorsDelim = "";
                    for (FaultsShearZonesIndicatorsType thisIndicator :thisZone.indicators) {
                        indicatorsLabel = indicatorsLabel + indicatorsDelim + thisIndicator.type;
                        indicatorsDelim = ", ";
                    }
                    thisLabel = thisLabel + indicatorsLabel + "; ";
                }

                // A part is skipped when its value is null, so a zone with no offset or width
                // shows only its senses and indicators.
                if (thisZone.offset != null && !thisZone.offset.equals("")) {
                   thisLabel = thisLabel + "Offset: " + thisZone.offset + " " + thisZone.offsetUnit + "; ";
                }

                if (thisZone.width != null && !thisZone.width.equals("")) {
                    thisLabel = thisLabel + "Width: " + thisZone.width + " " + thisZone.widthUnit + "; ";
                }

                Label finalLabel = new Label(thisLabel);
                finalLabel.setWrapText(true);
                // The wrapping label carries the row's text; the two 15 by 15 icons follow it in
                // the same HBox.
                GridPane.setVgrow(finalLabel, Priority.ALWAYS);
                rowHBox.getChildren().add(finalLabel);

                // Edit button

                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);

                // A copy of the loop index is needed because the click lambdas can only capture
                // effectively final variables.
                final int finalRowNum = rowNum;

                // Opens the edit dialog for this row's zone and waits for it to close.
                editImageView.setOnMouseClicked(e -> doEditFaultsShearZones(finalRowNum));
                editImageView.setPickOnBounds(true); // allow the entire graphic to absorb clicks

                rowHBox.getChildren().add(editImageView);

                // Delete button

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);

                // The delete icon asks for confirmation first; the row is removed only on OK.
                deleteImageView.setOnMouseClicked(e -> doDeleteFaultsShearZones(finalRowNum));
                deleteImageView.setPickOnBounds(true); // allow the entire graphic to absorb clicks

                rowHBox.getChildren().add(deleteImageView);

                faultsVBox.getChildren().add(rowHBox);
            }
        }


    }

    /**
     * Loads the edit dialog, hands it this controller, the zone at rowNum and the index, and calls
     * its doSetup before showing it. The call blocks in showAndWait until the dialog closes.
     */
    public void doEditFaultsShearZones(Integer rowNum) {
        // edit the faults and shear zones entry
        //    open the dialog, and pass it the fault zones at the row number
        //    Pass back to this window with OK and build the edited string
        System.out.println("edit faults and shear zones " + rowNum);

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editFaultsShearZones.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        editFaultsShearZones controller = loader.getController();
        controller.setEditFaultsShearZonesInfo(this);
        // Passes the zone object held in the array, not a copy of it.
        controller.setThisFaultsShearZones(currentFaultsShearZonesInfo.faultsShearZones[rowNum]);
        controller.setRowNum(rowNum);
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // Screen height minus 150, capped at 750. For example, a 1080 screen gives 930 and is
        // capped to 750, while a 768 screen gives 618.
        Double modalHeight = screenBounds.getHeight() - 150;
        if (modalHeight > 750) {
            modalHeight = 750.0;
        }
        stage.setScene(new Scene(parent,930,modalHeight));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        // Application modal, so the main window and this form take no input while the dialog is
        // open.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();

    }

    public void doDeleteFaultsShearZones(Integer rowNum) {
        // delete the faults and shear zones entry
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this entry?");

        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    // ArrayUtils.remove returns a new array one element shorter. Later rows shift
                    // down by one, and the redraw below gives them their new indices.
                    currentFaultsShearZonesInfo.faultsShearZones = ArrayUtils.remove(currentFaultsShearZonesInfo.faultsShearZones, rowNum);
                    updateFaults();
                    // A delete counts as a change and makes Next available.
                    nextButton.setDisable(false);
                });
    }

    /**
     * Returns the add area to its starting state after a zone has been added. The units go back to
     * "um" and Add is hidden until a box is checked again.
     */
    public void clearInterface() {
        // Reset the check boxes and textfields to initial values
        normalCheckBox.setSelected(false);
        reverseCheckBox.setSelected(false);
        leftLateralCheckBox.setSelected(false);
        rightLateralCheckBox.setSelected(false);

        fabricAssymetryCheckBox.setSelected(false);
        asymmetricFoldsCheckBox.setSelected(false);
        clastAssymetryCheckBox.setSelected(false);
        riedelShearsCheckBox.setSelected(false);
        clastAlignmentCheckBox.setSelected(false);
        offsetMarkerCheckBox.setSelected(false);
        slickenfibersCheckBox.setSelected(false);

        offsetTextField.clear();
        offsetUnitChoiceBox.getSelectionModel().selectFirst();

        widthTextField.clear();
        widthUnitChoiceBox.getSelectionModel().selectFirst();

        addButton.setVisible(false);

    }


    /**
     * Must run after editLevel, the micrograph or spot, and the FXML fields are set, since every
     * branch reads them.
     */
    public void setupInterface() {

        // Kept hidden until a check box is ticked.
        addButton.setVisible(false); // Only shown when there's data to add.

        // The working info is the micrograph's or spot's own object when one exists. Adding,
        // editing or deleting zones therefore changes that object as soon as it happens, while the
        // notes are only written in doNext. Cancel puts the original zone list back.
        if (editLevel.equals("micrograph")) {
            if (currentMicrograph.faultsShearZonesInfo != null) {
                currentFaultsShearZonesInfo = currentMicrograph.faultsShearZonesInfo;
                // A shallow copy of the array, so Cancel can restore which zones were in the list.
                // The zone objects themselves are shared, not copied.
                originalFaultsShearZones = ArrayUtils.clone(currentFaultsShearZonesInfo.faultsShearZones);
            }
            else {
                // A fresh object is not attached to the owner. It only reaches the owner through
                // the save in doNext.
                currentFaultsShearZonesInfo = new FaultsShearZonesInfoType();
            }
        }
        else if (editLevel.equals("spot")) {
            if (currentSpot.faultsShearZonesInfo != null) {
                currentFaultsShearZonesInfo = currentSpot.faultsShearZonesInfo;
                originalFaultsShearZones = ArrayUtils.clone(currentFaultsShearZonesInfo.faultsShearZones);
            }
            else {
                currentFaultsShearZonesInfo = new FaultsShearZonesInfoType();
            }
        }


        offsetTextField = new TextField();
        offsetTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            // Accepts only digits with at most one decimal point, and the empty string. Any other
            // edit puts back the previous text, so doAdd can treat a non-empty field other than a
            // lone point as a number.
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                // Putting back oldValue fires the listener again with text that passes. For
                // example, typing a second point in "1.5" rejects "1.5." and restores "1.5"; "-"
                // and "e" are rejected too.
                offsetTextField.setText(oldValue);
            }
            // Typing in this field alone never shows Add, because updateAddButton looks only at
            // the check boxes.
            updateAddButton();
        });
        offsetTextField.setPrefWidth(70);
        offsetUnitChoiceBox = new ChoiceBox<>();
        offsetUnitChoiceBox.setConverter(stringConverter);
        offsetUnitChoiceBox.getItems().add(new SimplePickerType("um","um"));
        offsetUnitChoiceBox.getItems().add(new SimplePickerType("mm","mm"));
        offsetUnitChoiceBox.getItems().add(new SimplePickerType("cm","cm"));
        // Selecting the first unit here is what lets doAdd read the selected item without a null
        // check.
        offsetUnitChoiceBox.getSelectionModel().selectFirst();

        // The FXML placeholders are cleared first, so the built field and unit box are their only
        // children.
        offsetHBox.getChildren().clear();
        offsetHBox.getChildren().addAll(
                offsetTextField,
                offsetUnitChoiceBox
        );

        widthTextField = new TextField();
        widthTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            // Uses the same filter as the offset field, with the same rejected-edit behaviour.
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                widthTextField.setText(oldValue);
            }
            updateAddButton();
        });
        widthTextField.setPrefWidth(70);
        widthUnitChoiceBox = new ChoiceBox<>();
        widthUnitChoiceBox.setConverter(stringConverter);
        widthUnitChoiceBox.getItems().add(new SimplePickerType("um","um"));
        widthUnitChoiceBox.getItems().add(new SimplePickerType("mm","mm"));
        widthUnitChoiceBox.getItems().add(new SimplePickerType("cm","cm"));
        widthUnitChoiceBox.getSelectionModel().selectFirst();

        widthHBox.getChildren().clear();
        widthHBox.getChildren().addAll(
                widthTextField,
                widthUnitChoiceBox
        );

        // Next stays disabled until an add, edit or delete, or a key typed in the notes.
        nextButton.setDisable(true); // Disable until something changes

        // Every check box updates Add's visibility when it is toggled.
        normalCheckBox.setOnAction(e -> updateAddButton());
        reverseCheckBox.setOnAction(e -> updateAddButton());
        leftLateralCheckBox.setOnAction(e -> updateAddButton());
        rightLateralCheckBox.setOnAction(e -> updateAddButton());
        fabricAssymetryCheckBox.setOnAction(e -> updateAddButton());
        asymmetricFoldsCheckBox.setOnAction(e -> updateAddButton());
        clastAssymetryCheckBox.setOnAction(e -> updateAddButton());
        riedelShearsCheckBox.setOnAction(e -> updateAddButton());
        clastAlignmentCheckBox.setOnAction(e -> updateAddButton());
        offsetMarkerCheckBox.setOnAction(e -> updateAddButton());
        slickenfibersCheckBox.setOnAction(e -> updateAddButton());

        // Draws the rows already saved for the owner, if any.
        updateFaults();

        // Notes field
        if (currentFaultsShearZonesInfo.notes != null && !currentFaultsShearZonesInfo.notes.equals("")) {
            // Existing notes are loaded so that doNext writes them back unchanged unless the user
            // edits them.
            notesTextArea.setText(currentFaultsShearZonesInfo.notes);
        }
        // Any typed key counts as a change, even one that leaves the text the same.
        notesTextArea.setOnKeyTyped(e -> nextButton.setDisable(false));

    }

    /**
     * Add is visible exactly when at least one sense or indicator box is checked. The offset and
     * width fields play no part in this.
     */
    public void updateAddButton() {
        // Check box status
        Boolean showAddButton = false;

        if (normalCheckBox.isSelected() ||
                reverseCheckBox.isSelected() ||
                leftLateralCheckBox.isSelected() ||
                rightLateralCheckBox.isSelected())
        {
            showAddButton = true;
        }

        if (fabricAssymetryCheckBox.isSelected() ||
                asymmetricFoldsCheckBox.isSelected() ||
                clastAssymetryCheckBox.isSelected() ||
                riedelShearsCheckBox.isSelected() ||
                clastAlignmentCheckBox.isSelected() ||
                offsetMarkerCheckBox.isSelected() ||
                slickenfibersCheckBox.isSelected())
        {
            showAddButton = true;
        }
        // For example, with only Slickenfibers checked, the second test sets the flag and Add
        // appears.
        addButton.setVisible(showAddButton);
    }

    /**
     * Puts the given zone in place of the one at rowNum within the live array, then redraws the
     * rows and enables Next. rowNum must be a valid index into the current array.
     */
    public void receiveEditedFaultZone(Integer rowNum, FaultsShearZonesType inZone) {
        currentFaultsShearZonesInfo.faultsShearZones[rowNum] = inZone;

        updateFaults();
        nextButton.setDisable(false);
    }

    // For the picker objects
    StringConverter stringConverter = new StringConverter<SimplePickerType>() {
        @Override
        public String toString(SimplePickerType object) {
            return object.name;
        }

        @Override
        public SimplePickerType fromString(String string) {
            return null;
        }
    };

    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public MicrographMetadataType getCurrentMicrograph() {
        return currentMicrograph;
    }

    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    public SpotMetadataType getCurrentSpot() {
        return currentSpot;
    }

    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }

    public String getEditLevel() {
        return editLevel;
    }

    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

}
