/*
 * Drives a JavaFX dialog that edits one fracture record. It loads a given FractureType into radio
 * buttons, a mineral list and per-kinematic value/unit inputs, and lets the user change them. On
 * Next it builds a new FractureType and hands it, with its row number, to editFractureInfo. The
 * caller must set the fracture, row number and receiver, then call doSetup, which builds the
 * code-made inputs, wires listeners and finally calls populateCurrentData. Only the input rows for
 * the selected kinematic type sit in their VBox, and updateKinematics rebuilds them whenever that
 * selection changes.
 */
package org.pritara.fractureInfo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.beans.InvalidationListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.FractureType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.mineralogy.mineralNames;
import org.pritara.util.autoCompleteTextField;

public class editFracture {

    /**
     * Receiver of the edited record in doNext; it must be set before Next is pressed.
     */
    editFractureInfo editFractureInfo;

    /**
     * Record shown when the dialog opens, read only by populateCurrentData. It must be set before
     * doSetup, with non-null granularity and kinematicType, since both are compared with equals.
     */
    FractureType thisFracture;
    /**
     * Passed back unchanged with the edited record so the receiver knows which row it replaces.
     */
    Integer rowNum;

    /**
     * Value fields and unit boxes are built in code by doSetup, not by FXML, so they stay null
     * until doSetup has run; the clear and update methods depend on that order.
     */
    TextField openingApertureValueTextField = null;
    TextField shearOffsetValueTextField = null;
    TextField hybridApertureValueTextField = null;
    TextField hybridOffsetValueTextField = null;

    ChoiceBox<SimplePickerType> openingApertureUnitChoiceBox;
    ChoiceBox<SimplePickerType> shearOffsetUnitChoiceBox;
    ChoiceBox<SimplePickerType> hybridApertureUnitChoiceBox;
    ChoiceBox<SimplePickerType> hybridOffsetUnitChoiceBox;

    @FXML
    private RadioButton multigranularRadioButton;

    @FXML
    private RadioButton intragranularRadioButton;

    @FXML
    private Pane autoCompletePane;

    @FXML
    private TextField mineralsSelectedTextField;

    @FXML
    private RadioButton openingRadioButton;

    @FXML
    private VBox openingVBox;

    @FXML
    private RadioButton shearRadioButton;

    @FXML
    private VBox shearVBox;

    @FXML
    private RadioButton hybridRadioButton;

    @FXML
    private VBox hybridVBox;

    @FXML
    private CheckBox sealedHealedCheckBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    void doCancel(ActionEvent event) {
        // Closes the dialog's window without calling editFractureInfo, so the row keeps its old
        // data.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doClearSearch(ActionEvent event) {
        mineralsSelectedTextField.setText("");
        // Emptying the list counts as a change, so Next is enabled even if the list was already
        // empty.
        updateSaveButton();
    }

    @FXML
    void doNext(ActionEvent event) {
        // A new record is built instead of changing the loaded one, so any field not set below
        // keeps the default FractureType gives it rather than the old value.
        FractureType thisFracture = new FractureType();
        // If neither granularity button is selected, granularity is left unset.
        if(multigranularRadioButton.isSelected()) {
            thisFracture.granularity = "Multigranular";
        }
        if(intragranularRadioButton.isSelected()) {
            thisFracture.granularity = "Intragranular/Single Crystal";
        }
        // An empty mineral list leaves mineralogy unset.
        if(!mineralsSelectedTextField.getText().equals("")) {
            thisFracture.mineralogy = mineralsSelectedTextField.getText();
        }
        // Only the selected kinematic type's values are copied into the record.
        if(openingRadioButton.isSelected()) {
            thisFracture.kinematicType = "Opening (Mode I)";
            // The input filter lets "" and "." through as partial entries, so both are skipped
            // here. Other accepted forms parse, e.g. "3." gives 3.0 and ".5" gives 0.5. The unit
            // is stored only together with a value.
            if(!openingApertureValueTextField.getText().equals("") && !openingApertureValueTextField.getText().equals(".")) {
                thisFracture.openingAperture = Double.valueOf(openingApertureValueTextField.getText());
                // The stored unit is the item's id, while the box displays its name through
                // stringConverter.
                thisFracture.openingApertureUnit = openingApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            }
        }
        if(shearRadioButton.isSelected()) {
            thisFracture.kinematicType = "Shear (Modes II and III)";
            if(!shearOffsetValueTextField.getText().equals("") && !shearOffsetValueTextField.getText().equals(".")) {
                thisFracture.shearOffset = Double.valueOf(shearOffsetValueTextField.getText());
                thisFracture.shearOffsetUnit = shearOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            }
        }
        if(hybridRadioButton.isSelected()) {
            thisFracture.kinematicType = "Hybrid";
            if(!hybridApertureValueTextField.getText().equals("") && !hybridApertureValueTextField.getText().equals(".")) {
                thisFracture.hybridAperture = Double.valueOf(hybridApertureValueTextField.getText());
                thisFracture.hybridApertureUnit = hybridApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            }
            // Aperture and offset are checked separately, so a hybrid record may carry one, both
            // or neither.
            if(!hybridOffsetValueTextField.getText().equals("") && !hybridOffsetValueTextField.getText().equals(".")) {
                thisFracture.hybridOffset = Double.valueOf(hybridOffsetValueTextField.getText());
                thisFracture.hybridOffsetUnit = hybridOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            }
        }
        if(sealedHealedCheckBox.isSelected()) {
            thisFracture.sealedHealed = true;
        }
        else {
            thisFracture.sealedHealed = false;
        }

        // The record is sent back before the window closes; rowNum tells the receiver which row it
        // belongs to.
        editFractureInfo.receiveEditedFracture(rowNum, thisFracture);

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Resets the value, sets the unit back to the first item (um) and removes the row from the
     * VBox. Clearing a non-empty field fires its text listener, which enables Next.
     */
    public void clearOpening() {
        openingApertureValueTextField.clear();
        openingApertureUnitChoiceBox.getSelectionModel().selectFirst();
        openingVBox.getChildren().clear();
    }

    public void clearShear() {
        shearOffsetValueTextField.clear();
        shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        shearVBox.getChildren().clear();
    }

    public void clearHybrid() {
        hybridApertureValueTextField.clear();
        hybridApertureUnitChoiceBox.getSelectionModel().selectFirst();
        hybridOffsetValueTextField.clear();
        hybridOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        hybridVBox.getChildren().clear();
    }

    /**
     * Called by each kinematic radio button. All three sections are cleared first, so switching
     * type discards typed values and resets units. Only the selected type then gets its rows
     * rebuilt, in new HBoxes around the same field and box instances.
     */
    public void updateKinematics() {
        clearOpening();
        clearShear();
        clearHybrid();

        if(openingRadioButton.isSelected()) {
            HBox thisHBox = new HBox();
            thisHBox.setAlignment(Pos.CENTER_LEFT);
            thisHBox.setSpacing(5);
            thisHBox.getChildren().addAll(new Label("Aperture:"), openingApertureValueTextField, openingApertureUnitChoiceBox);
            openingVBox.getChildren().add(thisHBox);
        }
        if(shearRadioButton.isSelected()) {
            HBox thisHBox = new HBox();
            thisHBox.setAlignment(Pos.CENTER_LEFT);
            thisHBox.setSpacing(5);
            thisHBox.getChildren().addAll(new Label("Offset:"), shearOffsetValueTextField, shearOffsetUnitChoiceBox);
            shearVBox.getChildren().add(thisHBox);
        }
        // Hybrid gets two rows, aperture first and then offset.
        if(hybridRadioButton.isSelected()) {
            HBox thisHBox = new HBox();
            thisHBox.setAlignment(Pos.CENTER_LEFT);
            thisHBox.setSpacing(5);
            thisHBox.getChildren().addAll(new Label("Aperture:"), hybridApertureValueTextField, hybridApertureUnitChoiceBox);
            hybridVBox.getChildren().add(thisHBox);
            HBox thisHBox2 = new HBox();
            thisHBox2.setAlignment(Pos.CENTER_LEFT);
            thisHBox2.setSpacing(5);
            thisHBox2.getChildren().addAll(new Label("Offset:"), hybridOffsetValueTextField, hybridOffsetUnitChoiceBox);
            hybridVBox.getChildren().add(thisHBox2);
        }
    }

    /**
     * Must run once, after the FXML fields are injected and after thisFracture is set, because it
     * ends by calling populateCurrentData.
     */
    public void doSetup() throws SQLException {
        // Toggle groups make each set of radio buttons mutually exclusive: two buttons for
        // granularity and three for kinematic type.
        ToggleGroup granularToggleGroup = new ToggleGroup();
        multigranularRadioButton.setToggleGroup(granularToggleGroup);
        intragranularRadioButton.setToggleGroup(granularToggleGroup);

        ToggleGroup kinematicsToggleGroup = new ToggleGroup();
        openingRadioButton.setToggleGroup(kinematicsToggleGroup);
        shearRadioButton.setToggleGroup(kinematicsToggleGroup);
        hybridRadioButton.setToggleGroup(kinematicsToggleGroup);

        // Items are added in the order um, mm, cm; populateCurrentData selects by index 0, 1, 2
        // and relies on this order.
        openingApertureUnitChoiceBox = new ChoiceBox<SimplePickerType>();
        openingApertureUnitChoiceBox.setConverter(stringConverter);
        openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        openingApertureUnitChoiceBox.getSelectionModel().selectFirst();
        openingApertureValueTextField = new TextField();
        openingApertureValueTextField.setPrefWidth(70);
        // The pattern accepts digits with at most one dot: "12.5", "12.", ".5", "." and "" pass,
        // while "1.2.3", "-1" or "1e3" are rejected and the old text is put back. Putting it back
        // fires the listener again with valid text. Every change, accepted or reverted, enables
        // Next.
        openingApertureValueTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                openingApertureValueTextField.setText(oldValue);
            }
            updateSaveButton();
        });

        openingRadioButton.setOnAction(e->{ updateKinematics(); });

        shearOffsetUnitChoiceBox = new ChoiceBox<SimplePickerType>();
        shearOffsetUnitChoiceBox.setConverter(stringConverter);
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        shearOffsetValueTextField = new TextField();
        shearOffsetValueTextField.setPrefWidth(70);
        // Same digit-and-one-dot filter and Next enabling as the opening aperture field.
        shearOffsetValueTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                shearOffsetValueTextField.setText(oldValue);
            }
            updateSaveButton();
        });
        shearRadioButton.setOnAction(e->{ updateKinematics(); });

        hybridApertureUnitChoiceBox = new ChoiceBox<SimplePickerType>();
        hybridApertureUnitChoiceBox.setConverter(stringConverter);
        hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        hybridApertureUnitChoiceBox.getSelectionModel().selectFirst();
        hybridApertureValueTextField = new TextField();
        hybridApertureValueTextField.setPrefWidth(70);
        // Same filter as the other value fields; hybrid aperture and offset each filter on their
        // own.
        hybridApertureValueTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                hybridApertureValueTextField.setText(oldValue);
            }
            updateSaveButton();
        });

        hybridOffsetUnitChoiceBox = new ChoiceBox<SimplePickerType>();
        hybridOffsetUnitChoiceBox.setConverter(stringConverter);
        hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        hybridOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        hybridOffsetValueTextField = new TextField();
        hybridOffsetValueTextField.setPrefWidth(70);
        // Same filter again, for the hybrid offset value.
        hybridOffsetValueTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                hybridOffsetValueTextField.setText(oldValue);
            }
            updateSaveButton();
        });
        hybridRadioButton.setOnAction(e->{ updateKinematics(); });

        // Both name lists feed the autocomplete entries and are also used below for exact-match
        // checks.
        String[] shortMineralList = mineralNames.shortMineralNameList;
        String[] longMineralList = mineralNames.longMineralNameList;
        autoCompleteTextField autoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        autoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        autoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        // Add appends whatever text is typed, whether or not it is a known name. It starts
        // disabled because the search field starts empty.
        Button addMineralButton = new Button("Add");
        addMineralButton.setDisable(true);
        addMineralButton.setOnAction(e->{
            String mineralList = mineralsSelectedTextField.getText();
            // Names are joined with ", ": an empty list plus "X" gives "X", and "X" plus "Y" gives
            // "X, Y".
            if(mineralList.equals("")) {
                mineralList = autoField.getText();
            }
            else {
                mineralList = mineralList + ", " + autoField.getText();
            }
            mineralsSelectedTextField.setText(mineralList);
            // Focus returns to the search field so the next name can be typed at once; clearing it
            // and disabling Add keeps Add off until new text arrives.
            autoField.requestFocus();
            autoField.clear();
            addMineralButton.setDisable(true);
            updateSaveButton();

        });
        // Key pressed runs before the typed character reaches the text, so the text listener below
        // sets Add again from the new text.
        autoField.setOnKeyPressed(e -> {
            // Every key except Backspace and Down calls showPopup.
            if (!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)) {
                autoField.showPopup();
            }
            if (!autoField.getText().equals("")) {
                addMineralButton.setDisable(false);
            }
            else {
                addMineralButton.setDisable(true);
            }
        });
        autoField.textProperty().addListener((InvalidationListener) e -> {
            addMineralButton.setDisable(autoField.getText().equals(""));
            // When the typed text exactly equals an entry of either list (case-sensitive), the
            // name is appended at once without pressing Add, using the same ", " join.
            if (ArrayUtils.contains(shortMineralList, autoField.getText()) || ArrayUtils.contains(longMineralList, autoField.getText())) {
                System.out.println("Add new mineral here." + autoField.getText());
                String mineralList = mineralsSelectedTextField.getText();
                if(mineralList.equals("")) {
                    mineralList = autoField.getText();
                }
                else {
                    mineralList = mineralList + ", " + autoField.getText();
                }
                mineralsSelectedTextField.setText(mineralList);
                // Clearing here fires this listener again with empty text, which disables Add and
                // matches nothing, so the name is added only once.
                autoField.clear();
                updateSaveButton();
            }
        });
        autoField.setPrefWidth(200);
        HBox autoHBox = new HBox();
        autoHBox.setSpacing(10);
        autoHBox.getChildren().addAll(autoField, addMineralButton);
        // The search field and Add button are built in code, so they are placed into the FXML pane
        // here.
        autoCompletePane.getChildren().add(autoHBox);

        // Next starts disabled and is enabled only through updateSaveButton, once a value field
        // changes or the mineral list changes.
        nextButton.setDisable(true);

        // Loading runs after Next is disabled. Putting a stored value into a value field fires
        // that field's listener, so Next is enabled as soon as the record has a stored aperture or
        // offset for its type.
        populateCurrentData();
    }

    /**
     * Builds only the rows for the stored kinematic type, as updateKinematics would, then fills
     * them. setSelected fires no action event, so updateKinematics does not run and nothing is
     * cleared.
     */
    public void populateCurrentData() {
        if(thisFracture.granularity.equals("Multigranular")) {
            multigranularRadioButton.setSelected(true);
        }
        if(thisFracture.granularity.equals("Intragranular/Single Crystal")) {
            intragranularRadioButton.setSelected(true);
        }
        // Mineralogy is copied as one string; names added later are joined onto it with ", ".
        if(thisFracture.mineralogy != null) {
            mineralsSelectedTextField.setText(thisFracture.mineralogy);
        }
        if(thisFracture.kinematicType.equals("Opening (Mode I)")) {
            openingRadioButton.setSelected(true);
            HBox thisHBox = new HBox();
            thisHBox.setAlignment(Pos.CENTER_LEFT);
            thisHBox.setSpacing(5);
            thisHBox.getChildren().addAll(new Label("Aperture:"), openingApertureValueTextField, openingApertureUnitChoiceBox);
            openingVBox.getChildren().add(thisHBox);
            if(thisFracture.openingAperture != null) {
                // toPlainString avoids scientific notation, which the input filter would reject: a
                // stored 1.0E-4 becomes "0.00010".
                openingApertureValueTextField.setText(BigDecimal.valueOf(thisFracture.openingAperture).toPlainString());
                if(thisFracture.openingApertureUnit != null) {
                    // Units map to the item indices added in doSetup; a null or unknown unit
                    // leaves um selected.
                    if(thisFracture.openingApertureUnit.equals("um")) { openingApertureUnitChoiceBox.getSelectionModel().select(0); }
                    if(thisFracture.openingApertureUnit.equals("mm")) { openingApertureUnitChoiceBox.getSelectionModel().select(1); }
                    if(thisFracture.openingApertureUnit.equals("cm")) { openingApertureUnitChoiceBox.getSelectionModel().select(2); }
                }
            }
        }
        if(thisFracture.kinematicType.equals("Shear (Modes II and III)")) {
            shearRadioButton.setSelected(true);
            HBox thisHBox = new HBox();
            thisHBox.setAlignment(Pos.CENTER_LEFT);
            thisHBox.setSpacing(5);
            thisHBox.getChildren().addAll(new Label("Offset:"), shearOffsetValueTextField, shearOffsetUnitChoiceBox);
            shearVBox.getChildren().add(thisHBox);
            if(thisFracture.shearOffset != null) {
                shearOffsetValueTextField.setText(BigDecimal.valueOf(thisFracture.shearOffset).toPlainString());
                if(thisFracture.shearOffsetUnit != null) {
                    if(thisFracture.shearOffsetUnit.equals("um")) { shearOffsetUnitChoiceBox.getSelectionModel().select(0); }
                    if(thisFracture.shearOffsetUnit.equals("mm")) { shearOffsetUnitChoiceBox.getSelectionModel().select(1); }
                    if(thisFracture.shearOffsetUnit.equals("cm")) { shearOffsetUnitChoiceBox.getSelectionModel().select(2); }
                }
            }
        }
        if(thisFracture.kinematicType.equals("Hybrid")) {
            hybridRadioButton.setSelected(true);
            HBox thisHBox = new HBox();
            thisHBox.setAlignment(Pos.CENTER_LEFT);
            thisHBox.setSpacing(5);
            thisHBox.getChildren().addAll(new Label("Aperture:"), hybridApertureValueTextField, hybridApertureUnitChoiceBox);
            hybridVBox.getChildren().add(thisHBox);
            HBox thisHBox2 = new HBox();
            thisHBox2.setAlignment(Pos.CENTER_LEFT);
            thisHBox2.setSpacing(5);
            thisHBox2.getChildren().addAll(new Label("Offset:"), hybridOffsetValueTextField, hybridOffsetUnitChoiceBox);
            hybridVBox.getChildren().add(thisHBox2);
            // Hybrid aperture and offset are restored independently, each only when a value is
            // stored.
            if(thisFracture.hybridAperture != null) {
                hybridApertureValueTextField.setText(BigDecimal.valueOf(thisFracture.hybridAperture).toPlainString());
                if(thisFracture.hybridApertureUnit != null) {
                    if(thisFracture.hybridApertureUnit.equals("um")) { hybridApertureUnitChoiceBox.getSelectionModel().select(0); }
                    if(thisFracture.hybridApertureUnit.equals("mm")) { hybridApertureUnitChoiceBox.getSelectionModel().select(1); }
                    if(thisFracture.hybridApertureUnit.equals("cm")) { hybridApertureUnitChoiceBox.getSelectionModel().select(2); }
                }
            }
            if(thisFracture.hybridOffset != null) {
                hybridOffsetValueTextField.setText(BigDecimal.valueOf(thisFracture.hybridOffset).toPlainString());
                if(thisFracture.hybridOffsetUnit != null) {
                    if(thisFracture.hybridOffsetUnit.equals("um")) { hybridOffsetUnitChoiceBox.getSelectionModel().select(0); }
                    if(thisFracture.hybridOffsetUnit.equals("mm")) { hybridOffsetUnitChoiceBox.getSelectionModel().select(1); }
                    if(thisFracture.hybridOffsetUnit.equals("cm")) { hybridOffsetUnitChoiceBox.getSelectionModel().select(2); }
                }
            }
        }
        // Only a true value changes the check box; otherwise it keeps its initial state.
        if(thisFracture.sealedHealed) { sealedHealedCheckBox.setSelected(true); }
    }

    /**
     * Shared by all four unit boxes to display each item's name. fromString returns null, since a
     * ChoiceBox is never typed into.
     */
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

    /**
     * Enables Next unconditionally; it does not check that any value is present or parseable.
     */
    public void updateSaveButton() {
        nextButton.setDisable(false);
    }

    public editFractureInfo getEditFractureInfo() {
        return editFractureInfo;
    }

    public void setEditFractureInfo(editFractureInfo editFractureInfo) {
        this.editFractureInfo = editFractureInfo;
    }

    public FractureType getThisFracture() {
        return thisFracture;
    }

    /**
     * Must be called before doSetup, since doSetup ends by reading this record.
     */
    public void setThisFracture(FractureType thisFracture) {
        this.thisFracture = thisFracture;
    }

    public Integer getRowNum() {
        return rowNum;
    }

    /**
     * Stored only to be passed back in doNext.
     */
    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }

}
