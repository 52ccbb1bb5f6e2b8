/*
 * Runs a JavaFX dialog that edits one vein record: a comma-joined mineral list plus check boxes
 * for crystal shape, growth morphology, inclusion trails and kinematics. The caller sets the
 * parent controller, the vein and its row number, then calls doSetup. doSetup builds the
 * mean-spacing and aperture rows, wires the listeners and fills the controls from the vein. Every
 * change runs updateSaveButton, which decides whether Next is enabled. doNext turns the controls
 * into a new VeinType, passes it with the row number back to the parent and closes the window,
 * while doCancel closes without passing anything back.
 */
package org.pritara.veinInfo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Random;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.VeinSubType;
import org.pritara.datatypes.VeinType;
import org.pritara.mineralogy.mineralNames;
import org.pritara.util.autoCompleteTextField;

public class editVein {

    /**
     * Receives the edited vein in doNext; it must be set before Next is pressed.
     */
    public editVeinInfo editVeinInfo;
    /**
     * Source of the starting values. doSetup reads its fields directly, so it must be set before
     * doSetup runs.
     */
    public VeinType thisVein;
    /**
     * Passed back unchanged with the result, so the parent knows which row to replace.
     */
    public Integer rowNum;
    /**
     * Row shown inside openingHBox only while the Opening box is ticked; built in doSetup and
     * reused on every show and hide.
     */
    HBox apertureHBox;
    Label apertureLabel;
    TextField apertureValueTextField;
    ChoiceBox<SimplePickerType> apertureUnitChoiceBox;
    /**
     * Mean-spacing row, shown inside fluidHBox only while the Fluid box is ticked.
     */
    HBox meanSpacingHBox;
    Label meanSpacingLabel;
    TextField meanSpacingValueTextField;
    ChoiceBox<SimplePickerType> meanSpacingUnitChoiceBox;

    /**
     * Must run after FXML injection and after setThisVein, because it attaches handlers to the
     * injected check boxes and dereferences thisVein.
     */
    public void doSetup() throws SQLException {
        // Mean Spacing Box
        meanSpacingHBox = new HBox();
        meanSpacingHBox.setSpacing(5);
        meanSpacingHBox.setAlignment(Pos.CENTER_LEFT);
        meanSpacingLabel = new Label("Mean Spacing:");
        meanSpacingValueTextField = new TextField();
        meanSpacingUnitChoiceBox = new ChoiceBox<>();
        meanSpacingUnitChoiceBox.setConverter(stringConverter);
        // The unit items are added in the order um, mm, cm. updateInterfaceForSubTypes selects by
        // index 0, 1 and 2, so this order and that mapping must stay in step.
        meanSpacingUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        meanSpacingUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        meanSpacingUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        // Defaults to um so that getSelectedItem in doNext never returns null.
        meanSpacingUnitChoiceBox.getSelectionModel().selectFirst();
        meanSpacingHBox.getChildren().addAll(meanSpacingLabel, meanSpacingValueTextField, meanSpacingUnitChoiceBox);

        // aperture Box
        apertureHBox = new HBox();
        apertureHBox.setSpacing(5);
        apertureHBox.setAlignment(Pos.CENTER_LEFT);
        apertureLabel = new Label("Aperture:");
        apertureValueTextField = new TextField();
        apertureUnitChoiceBox = new ChoiceBox<>();
        apertureUnitChoiceBox.setConverter(stringConverter);
        apertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        apertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        apertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        apertureUnitChoiceBox.getSelectionModel().selectFirst();
        apertureHBox.getChildren().addAll(apertureLabel, apertureValueTextField, apertureUnitChoiceBox);

        /* listeners and handlers */
        meanSpacingValueTextField.textProperty().addListener(((obser, oldValue, newValue) -> {
            // Accepts only digits with at most one point, including "", "12.", ".5" and "1.25";
            // anything else, such as "1.2.3" or "a", is reverted to the previous text.
            // updateSaveButton still runs afterwards, so an empty field disables Next.
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                meanSpacingValueTextField.setText(oldValue);
            }
            updateSaveButton();
        }));

        // Same filter as mean spacing; the numbers reaching doNext depend on it.
        apertureValueTextField.textProperty().addListener(((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                apertureValueTextField.setText(oldValue);
            }
            updateSaveButton();
        }));

        String[] shortMineralList = mineralNames.shortMineralNameList;
        String[] longMineralList = mineralNames.longMineralNameList;
        // Suggests names from both the short and the long mineral lists, which are loaded into it
        // below.
        autoCompleteTextField autoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        Button addMineralButton = new Button("Add");
        addMineralButton.setDisable(true);
        // Appends the typed name to the mineralogy field, adding ", " only when the field already
        // has text, so "Quartz" and then "Calcite" gives "Quartz, Calcite". Focus returns to the
        // entry field for the next name.
        addMineralButton.setOnAction(e -> {
            String mineralList = mineralogyTextField.getText();
            if (mineralList.equals("")) {
                mineralList = autoField.getText();
            } else {
                mineralList = mineralList + ", " + autoField.getText();
            }
            mineralogyTextField.setText(mineralList);
            autoField.requestFocus();
            autoField.clear();
            addMineralButton.setDisable(true);
            updateSaveButton();
        });
        autoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        autoField.getLongEntries().addAll(Arrays.asList(longMineralList));
        // Opens the suggestion popup on every key except Backspace and Down. It also enables Add
        // only while the entry field holds text.
        autoField.setOnKeyPressed(e -> {
            if(!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)){
                autoField.showPopup();
            }
            if (!autoField.getText().equals("")){
                addMineralButton.setDisable(false);
            } else {
                addMineralButton.setDisable(true);
            }
        });
        // Runs on every text change. When the text exactly matches an entry in either list, the
        // name is added at once, as with the Add button. The clear() call fires this listener
        // again with empty text, which disables Add.
        autoField.textProperty().addListener(e -> {
            addMineralButton.setDisable(autoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, autoField.getText()) || ArrayUtils.contains(longMineralList, autoField.getText())) {
                System.out.println("Add new mineral here." + autoField.getText());
                String mineralList = mineralogyTextField.getText();
                if (mineralList.equals("")) {
                    mineralList = autoField.getText();
                } else {
                    mineralList = mineralList + ", " + autoField.getText();
                }
                mineralogyTextField.setText(mineralList);
                autoField.clear();
                updateSaveButton();
            }
        });

        equantBlockyCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        elongateBlockyCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        fibrousCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        stretchedCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        syntaxialCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        antitaxialCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        atataxialCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        // Ticking Fluid shows the mean-spacing row. Unticking hides it and resets its value, so a
        // box ticked again starts empty and Next stays disabled until a number is entered.
        fluidCheckBox.setOnAction(e -> {
            if (fluidCheckBox.isSelected()) {
                showMeanSpacing();
            } else {
                hideMeanSpacing();
            }
            updateSaveButton();
        });
        solidCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        // Opening drives the aperture row in the same way that Fluid drives mean spacing.
        openingCheckBox.setOnAction(e -> {
            if (openingCheckBox.isSelected()) {
                showAperture();
            } else {
                hideAperture();
            }
            updateSaveButton();
        });
        shearCheckBox.setOnAction(e -> {
            updateSaveButton();
        });
        hybridCheckBox.setOnAction(e -> {
            updateSaveButton();
        });

        autoField.setPrefWidth(200);

        // Prefills from the vein. Groups that are null or empty leave their boxes unticked.
        if (thisVein.mineralogy != null && !thisVein.mineralogy.equals("")) {
            mineralogyTextField.setText(thisVein.mineralogy);
        }
        if (thisVein.crystalShapes != null && thisVein.crystalShapes.length > 0) {
            updateInterfaceForSubTypes(thisVein.crystalShapes);
        }
        if (thisVein.growthMorphologies != null && thisVein.growthMorphologies.length > 0) {
            updateInterfaceForSubTypes(thisVein.growthMorphologies);
        }
        if (thisVein.inclusionTrails != null && thisVein.inclusionTrails.length > 0) {
            updateInterfaceForSubTypes(thisVein.inclusionTrails);
        }
        if (thisVein.kinematics != null && thisVein.kinematics.length > 0) {
            updateInterfaceForSubTypes(thisVein.kinematics);
        }
        autoField.setPromptText("Enter Mineral Name...");
        HBox autoHBox = new HBox();
        autoHBox.setSpacing(10);
        autoHBox.getChildren().addAll(autoField, addMineralButton);
        // The entry row is added to the injected container last, after all wiring is done.
        autoFieldVBox.getChildren().add(autoHBox);
    }

    /**
     * Ticks the box whose label equals each subtype's type string, so a type with no matching
     * string is ignored. Calling setSelected does not fire the boxes' action handlers, so the
     * Fluid and Opening branches show their rows themselves.
     */
    public void updateInterfaceForSubTypes(VeinSubType[] inTypes) {
        for (VeinSubType subType : inTypes) {
            if (subType.type.equals("Equant Blocky")) {
                equantBlockyCheckBox.setSelected(true);
            }
            if (subType.type.equals("Elongate Blocky")) {
                elongateBlockyCheckBox.setSelected(true);
            }
            if (subType.type.equals("Fibrous")) {
                fibrousCheckBox.setSelected(true);
            }
            if (subType.type.equals("Stretched")) {
                stretchedCheckBox.setSelected(true);
            }
            if (subType.type.equals("Syntaxial")) {
                syntaxialCheckBox.setSelected(true);
            }
            if (subType.type.equals("Antitaxial")) {
                antitaxialCheckBox.setSelected(true);
            }
            if (subType.type.equals("Atataxial")) {
                atataxialCheckBox.setSelected(true);
            }
            if (subType.type.equals("Fluid")) {
                fluidCheckBox.setSelected(true);
                showMeanSpacing();
                if (subType.numericValue != null) {
                    // BigDecimal gives plain notation, so 0.0001 becomes "0.00010" and not
                    // "1.0E-4", which the input filter would reject and revert. Setting this text
                    // fires the field's listener, which calls updateSaveButton.
                    meanSpacingValueTextField.setText(BigDecimal.valueOf(subType.numericValue).toPlainString());
                }
                if (subType.unit != null) {
                    // An unknown unit leaves the current choice, um by default.
                    if (subType.unit.equals("um")) {
                        meanSpacingUnitChoiceBox.getSelectionModel().select(0);
                    }
                    if (subType.unit.equals("mm")) {
                        meanSpacingUnitChoiceBox.getSelectionModel().select(1);
                    }
                    if (subType.unit.equals("cm")) {
                        meanSpacingUnitChoiceBox.getSelectionModel().select(2);
                    }
                }
            }
            if (subType.type.equals("Solid")) {
                solidCheckBox.setSelected(true);
            }
            if (subType.type.equals("Opening (Mode I)")) {
                openingCheckBox.setSelected(true);
                showAperture();
                if (subType.numericValue != null) {
                    apertureValueTextField.setText(BigDecimal.valueOf(subType.numericValue).toPlainString());
                }
                if (subType.unit != null) {
                    if (subType.unit.equals("um")) {
                        apertureUnitChoiceBox.getSelectionModel().select(0);
                    }
                    if (subType.unit.equals("mm")) {
                        apertureUnitChoiceBox.getSelectionModel().select(1);
                    }
                    if (subType.unit.equals("cm")) {
                        apertureUnitChoiceBox.getSelectionModel().select(2);
                    }
                }
            }
            if (subType.type.equals("Shear (Modes II and III)")) {
                shearCheckBox.setSelected(true);
            }
            if (subType.type.equals("Hybrid")) {
                hybridCheckBox.setSelected(true);
            }
        }
    }

    /**
     * Enables Next when the mineralogy text or any box is set. The two checks at the end then
     * override that: Fluid or Opening ticked with a value that is empty or only "." disables it.
     * For example, Fluid ticked with "." becomes "" after the point is removed, so Next is
     * disabled. Double.valueOf in doNext therefore only sees text that parses.
     */
    public void updateSaveButton() {
        Boolean showSaveButton = false;
        if (!mineralogyTextField.getText().equals("")) {
            showSaveButton = true;
        }
        if (equantBlockyCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (elongateBlockyCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (fibrousCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (stretchedCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (syntaxialCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (antitaxialCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (atataxialCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (fluidCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (solidCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (openingCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (shearCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (hybridCheckBox.isSelected()) {
            showSaveButton = true;
        }
        if (fluidCheckBox.isSelected() && meanSpacingValueTextField.getText().replace(".", "").equals("")) {
            showSaveButton = false;
        }
        if (openingCheckBox.isSelected() && apertureValueTextField.getText().replace(".", "").equals("")) {
            showSaveButton = false;
        }
        nextButton.setDisable(!showSaveButton);
        System.out.println("Update Save Button " + randString());
    }

    /**
     * Builds a random ten-letter lowercase tag for the log line above, so that repeated calls can
     * be told apart.
     */
    public String randString() {
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 10;
        Random random = new Random();

        // The upper bound of ints is exclusive, hence the +1 to include 'z'. The stream is
        // unbounded, so limit stops it at ten code points.
        String generatedString = random.ints(leftLimit, rightLimit + 1)
                .limit(targetStringLength)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();

        return generatedString;
    }

    /**
     * Clearing first keeps the row from being added twice when it is shown again, for example from
     * both updateInterfaceForSubTypes and the check box handler.
     */
    public void showMeanSpacing() {
        fluidHBox.getChildren().clear();
        fluidHBox.getChildren().add(meanSpacingHBox);
    }
    /**
     * Resets the value and unit so that stale input does not come back when Fluid is ticked again.
     */
    public void hideMeanSpacing() {
        meanSpacingValueTextField.clear();
        meanSpacingUnitChoiceBox.getSelectionModel().selectFirst();
        fluidHBox.getChildren().clear();
    }
    public void showAperture() {
        openingHBox.getChildren().clear();
        openingHBox.getChildren().add(apertureHBox);
    }
    /**
     * Same reset as hideMeanSpacing, for the aperture row.
     */
    public void hideAperture() {
        apertureValueTextField.clear();
        apertureUnitChoiceBox.getSelectionModel().selectFirst();
        openingHBox.getChildren().clear();
    }

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    private VBox autoFieldVBox;

    @FXML
    private TextField mineralogyTextField;

    @FXML
    private CheckBox equantBlockyCheckBox;

    @FXML
    private CheckBox elongateBlockyCheckBox;

    @FXML
    private CheckBox fibrousCheckBox;

    @FXML
    private CheckBox stretchedCheckBox;

    @FXML
    private CheckBox syntaxialCheckBox;

    @FXML
    private CheckBox antitaxialCheckBox;

    @FXML
    private CheckBox atataxialCheckBox;

    @FXML
    private CheckBox fluidCheckBox;

    @FXML
    private HBox fluidHBox;
    
    @FXML
    private CheckBox solidCheckBox;

    @FXML
    private CheckBox openingCheckBox;

    @FXML
    private HBox openingHBox;

    @FXML
    private CheckBox shearCheckBox;

    @FXML
    private CheckBox hybridCheckBox;

    /**
     * Closes the window without calling the parent, so the edited row is left as it was.
     */
    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Recomputes Next, because the mineralogy text may have been the only thing enabling it.
     */
    @FXML
    void doClearSearchTerm(ActionEvent event) {
        mineralogyTextField.clear();
        updateSaveButton();
    }

    /**
     * Builds a fresh VeinType, which is separate from the thisVein field. A group is set only when
     * at least one of its boxes is ticked; otherwise it is left unset. Items within a group follow
     * the order of the check boxes.
     */
    @FXML
    void doNext(ActionEvent event) {
        VeinType thisVein = new VeinType();
        if (!mineralogyTextField.getText().equals("")) {
            thisVein.setMineralogy(mineralogyTextField.getText());
        }
        VeinSubType[] crystals = new VeinSubType[0];
        if (equantBlockyCheckBox.isSelected()) {
            crystals = ArrayUtils.add(crystals, new VeinSubType("Equant Blocky"));
        }
        if (elongateBlockyCheckBox.isSelected()) {
            crystals = ArrayUtils.add(crystals, new VeinSubType("Elongate Blocky"));
        }
        if (fibrousCheckBox.isSelected()) {
            crystals = ArrayUtils.add(crystals, new VeinSubType("Fibrous"));
        }
        if (stretchedCheckBox.isSelected()) {
            crystals = ArrayUtils.add(crystals, new VeinSubType("Stretched"));
        }
        if (crystals.length > 0) {
            thisVein.setCrystalShapes(crystals);
        }
        VeinSubType[] growthMorphologies = new VeinSubType[0];
        if (syntaxialCheckBox.isSelected()) {
            growthMorphologies = ArrayUtils.add(growthMorphologies, new VeinSubType("Syntaxial"));
        }
        if (antitaxialCheckBox.isSelected()) {
            growthMorphologies = ArrayUtils.add(growthMorphologies, new VeinSubType("Antitaxial"));
        }
        if (atataxialCheckBox.isSelected()) {
            growthMorphologies = ArrayUtils.add(growthMorphologies, new VeinSubType("Atataxial"));
        }
        if (growthMorphologies.length > 0) {
            thisVein.setGrowthMorphologies(growthMorphologies);
        }
        VeinSubType[] inclusionTrails = new VeinSubType[0];
        if (fluidCheckBox.isSelected()) {
            VeinSubType subVein = new VeinSubType("Fluid");
            subVein.setSubType("Mean Spacing");
            // Save is only enabled when this field holds a number while fluid is ticked, and the
            // input filter limits it to digits with at most one point, e.g. "0.5" or "12.".
            subVein.setNumericValue(Double.valueOf(meanSpacingValueTextField.getText()));
            // The unit stored is the item's id; the name is only for display.
            subVein.setUnit(meanSpacingUnitChoiceBox.getSelectionModel().getSelectedItem().id);
            inclusionTrails = ArrayUtils.add(inclusionTrails, subVein);
        }
        if (solidCheckBox.isSelected()) {
            inclusionTrails = ArrayUtils.add(inclusionTrails, new VeinSubType("Solid"));
        }
        if (inclusionTrails.length > 0) {
            thisVein.setInclusionTrails(inclusionTrails);
        }
        VeinSubType[] kinematics = new VeinSubType[0];
        if (openingCheckBox.isSelected()) {
            VeinSubType subVein = new VeinSubType("Opening (Mode I)");
            subVein.setSubType("Aperture");
            // Same guard as mean spacing: the aperture must hold a number while opening is ticked
            // before save is enabled.
            subVein.setNumericValue(Double.valueOf(apertureValueTextField.getText()));
            subVein.setUnit(apertureUnitChoiceBox.getSelectionModel().getSelectedItem().id);
            kinematics = ArrayUtils.add(kinematics, subVein);
        }
        if (shearCheckBox.isSelected()) {
            kinematics = ArrayUtils.add(kinematics, new VeinSubType("Shear (Modes II and III)"));
        }
        if (hybridCheckBox.isSelected()) {
            kinematics = ArrayUtils.add(kinematics, new VeinSubType("Hybrid"));
        }
        if (kinematics.length > 0) {
            thisVein.setKinematics(kinematics);
        }
        // The parent receives the row number and the new vein before this window closes.
        editVeinInfo.receiveEditedVein(rowNum, thisVein);
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Labels each unit item with its name. The reverse conversion returns null.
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
     * Accessors for the three values the caller must provide before doSetup and doNext are used.
     */
    public editVeinInfo getEditVeinInfo() {
        return editVeinInfo;
    }

    public void setEditVeinInfo(editVeinInfo editVeinInfo) {
        this.editVeinInfo = editVeinInfo;
    }

    public VeinType getThisVein() {
        return thisVein;
    }

    public void setThisVein(VeinType thisVein) {
        this.thisVein = thisVein;
    }

    public Integer getRowNum() {
        return rowNum;
    }

    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }
} // editVein
