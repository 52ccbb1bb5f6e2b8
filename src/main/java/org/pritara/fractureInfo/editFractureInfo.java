/*
 * Runs a dialog that edits the fracture information of either a spot or a micrograph: a list of
 * fractures plus free-text notes. setupInterface must run after the setters and after FXML
 * injection; it takes the item's existing fracture info or a new one, snapshots its fracture
 * array, builds the unit pickers, numeric fields and mineral autocomplete, and draws the list. The
 * form's radio buttons, value fields and mineral list feed doAdd, which appends a fracture and
 * redraws the list, while each row's icons open a separate editor window or delete that row.
 * doNext stores the notes, saves through straboMicroData for the chosen level and refreshes the
 * front page. doCancel puts back the snapshotted array and closes the window.
 */
package org.pritara.fractureInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.FractureInfoType;
import org.pritara.datatypes.FractureType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.mineralogy.mineralNames;
import org.pritara.util.autoCompleteTextField;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Controller for the fracture-info dialog; its setters must be called before setupInterface, which
 * every other method relies on.
 */
public class editFractureInfo {

    FrontPageController frontPageController;
    SpotMetadataType currentSpot;
    MicrographMetadataType currentMicrograph;
    /**
     * After setupInterface this is the very object held by the spot or micrograph when one
     * existed, so changes made here land in that object directly.
     */
    FractureInfoType currentFractureInfo;
    /**
     * Copy of the fractures array taken in setupInterface and put back by doCancel; it stays null
     * when the item had no fracture info yet.
     */
    private FractureType[] originalFractures;
    String editLevel; // spot or micrograph
    /**
     * The four value fields and their unit pickers are built in setupInterface, not in FXML, and
     * updateKinematics and the clear methods use them, so those methods need setupInterface to
     * have run first.
     */
    TextField openingApertureValueTextField = null;
    TextField shearOffsetValueTextField = null;
    TextField hybridApertureValueTextField = null;
    TextField hybridOffsetValueTextField = null;
    /**
     * Each unit picker lists um, mm and cm with the same id and name, so the unit id stored in a
     * fracture equals the text shown.
     */
    ChoiceBox<SimplePickerType> openingApertureUnitChoiceBox;
    ChoiceBox<SimplePickerType> shearOffsetUnitChoiceBox;
    ChoiceBox<SimplePickerType> hybridApertureUnitChoiceBox;
    ChoiceBox<SimplePickerType> hybridOffsetUnitChoiceBox;

    @FXML
    private Label topLabel;

    @FXML
    private VBox fracturesVBox;

    @FXML
    private RadioButton multigranularRadioButton;

    @FXML
    private RadioButton intragranularRadioButton;

    @FXML
    private Pane autoCompletePane;

    /**
     * Collects the chosen minerals as one string joined by ", ", built by the autocomplete field
     * and its Add button; doAdd copies it into the fracture's mineralogy.
     */
    @FXML
    private TextField mineralsSelectedTextField;

    @FXML
    private RadioButton openingRadioButton;

    /**
     * Emptied and refilled by updateKinematics with the aperture row when Opening is chosen;
     * shearVBox and hybridVBox work the same way.
     */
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
    private TextArea notesTextArea;

    @FXML
    private Button cancelButton;

    /**
     * Saves and closes the dialog; its scene is also how doNext and doCancel find the window to
     * close.
     */
    @FXML
    private Button nextButton;

    @FXML
    private Button addButton;

    /**
     * Builds one fracture from the current form and appends it. A value and its unit are stored
     * only when the value field is not empty, so an empty field leaves that value and its unit
     * unset.
     */
    @FXML
    void doAdd(ActionEvent event) {

        FractureType thisFracture = new FractureType();

        if (multigranularRadioButton.isSelected()) {
            thisFracture.granularity = "Multigranular";
        } // end if multigranularRadioButton

        if (intragranularRadioButton.isSelected()) {
            thisFracture.granularity = "Intragranular/Single Crystal";
        } // end if intragranularRadioButton

        // An empty minerals field leaves mineralogy as the new FractureType has it, instead of
        // storing an empty string.
        if (!mineralsSelectedTextField.getText().equals("")) {
            thisFracture.mineralogy = mineralsSelectedTextField.getText();
        } // end if mineralsSelectedTextBox

        if (openingRadioButton.isSelected()) {
            thisFracture.kinematicType = "Opening (Mode I)";

            if (! openingApertureValueTextField.getText().equals("")) {
                // The field's listener only lets digits with at most one dot through, so "12.5"
                // parses to 12.5 and the unit becomes the picker's selected id, such as "mm".
                thisFracture.openingAperture = Double.valueOf(openingApertureValueTextField.getText());
                thisFracture.openingApertureUnit = openingApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            } // end if openingApertureValueTextField
        } // end if openingRadioButton

        if (shearRadioButton.isSelected()) {
            thisFracture.kinematicType = "Shear (Modes II and III)";

            if(! shearOffsetValueTextField.getText().equals("")) {
                thisFracture.shearOffset = Double.valueOf(shearOffsetValueTextField.getText());
                thisFracture.shearOffsetUnit = shearOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            } // end if shearOffsetValueTextField
        } // end if shearRadioButton

        if (hybridRadioButton.isSelected()) {
            thisFracture.kinematicType = "Hybrid";

            // Hybrid also skips a lone ".", which the field accepts; with aperture "3" and offset
            // ".", only the aperture and its unit are stored.
            if(! hybridApertureValueTextField.getText().equals("") && ! hybridApertureValueTextField.getText().equals(".")) {
                thisFracture.hybridAperture = Double.valueOf(hybridApertureValueTextField.getText());
                thisFracture.hybridApertureUnit = hybridApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            } // end if hybridApertureValueTextField

            if(! hybridOffsetValueTextField.getText().equals("") && ! hybridOffsetValueTextField.getText().equals(".")) {
                thisFracture.hybridOffset = Double.valueOf(hybridOffsetValueTextField.getText());
                thisFracture.hybridOffsetUnit = hybridOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            } // end if hybridOffsetValueTextField
        } // end if hybridRadioButton

        if (sealedHealedCheckBox.isSelected()) {
            thisFracture.sealedHealed = true;
        } else thisFracture.sealedHealed = false;

        // ArrayUtils.add returns a new array one element longer and starts a one-element array
        // when fractures is null, so the first fracture needs no special case.
        currentFractureInfo.fractures = ArrayUtils.add(currentFractureInfo.fractures, thisFracture);
        straboMicroUtil.dumpVar(currentFractureInfo);

        // Redraw the list, enable saving, then reset the form for the next fracture;
        // clearInterface also disables Add again.
        updateFractures();

        updateSaveButton();
        clearInterface();
    } // end doAdd

    /**
     * Replaces the fracture at rowNum, redraws the list so the row shows the new values, and
     * enables saving. rowNum must be a current index into fractures. The write goes to the live
     * array, not the snapshot, so doCancel can still undo it.
     */
    public void receiveEditedFracture(Integer rowNum, FractureType inFracture) {
        currentFractureInfo.fractures[rowNum] = inFracture;
        updateFractures();
        nextButton.setDisable(false);
    }

    /**
     * Undoes additions, deletions and row replacements by putting back the array captured in
     * setupInterface, then closes without saving. Notes typed here are not stored on this path,
     * since only doNext calls setNotes.
     */
    @FXML
    void doCancel(ActionEvent event) {
        currentFractureInfo.fractures = originalFractures;
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doClearSearch(ActionEvent event) {
        mineralsSelectedTextField.setText("");
    }

    /**
     * Commits the edit: stores or clears the notes, saves the fracture info against the item
     * chosen by editLevel, shows that item's details, marks the project as needing a save,
     * refreshes the detailed notes and closes the window.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {

        // An empty notes area clears any stored notes.
        if(! notesTextArea.getText().equals("")) {
            currentFractureInfo.setNotes(notesTextArea.getText());
        } else {
            currentFractureInfo.setNotes(null);
        } // end if notesTextArea
        System.out.println("************* Current Fracture Info ******************");
        straboMicroUtil.dumpVar(currentFractureInfo);
        // A spot is saved under currentSpot.id and that spot is handed to the front page to show;
        // the micrograph branch uses currentMicrograph.id and shows the current micrograph's
        // details.
        if (editLevel.equals("spot")) {
            straboMicroData.saveSpotFractureInfo(currentFractureInfo,currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        } // end if spot
        else if (editLevel.equals("micrograph")) {
            System.out.println("************* Current Fracture Info ******************");
            straboMicroUtil.dumpVar(currentFractureInfo);
            straboMicroData.saveMicrographFractureInfo(currentFractureInfo,currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }
        // Runs for both levels after the save, flagging unsaved changes and refreshing the notes
        // view on the front page.
        frontPageController.setNeedToSave(true);
        frontPageController.refreshDetailedNotes();

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    } // end doNext

    /**
     * Requires editLevel and the matching currentSpot or currentMicrograph to be set, and the FXML
     * fields injected. It picks the fracture info before building any controls, so for "spot" or
     * "micrograph" every later method sees a non-null currentFractureInfo.
     */
    public void setupInterface() throws SQLException {
        if (editLevel.equals("micrograph")) {
            if (currentMicrograph.fractureInfo != null) {
                currentFractureInfo = currentMicrograph.fractureInfo;
                // Shallow copy: a new array holding the same FractureType objects, so later add,
                // remove or row replacement on the live array does not reach the snapshot.
                originalFractures = ArrayUtils.clone(currentFractureInfo.fractures);
            } else {
                currentFractureInfo = new FractureInfoType();
            }
        } else if (editLevel.equals("spot")) {
            if (currentSpot.fractureInfo != null) {
                currentFractureInfo = currentSpot.fractureInfo;
                originalFractures = ArrayUtils.clone(currentFractureInfo.fractures);
            } else {
                currentFractureInfo = new FractureInfoType();
            }
        } // end deal with current fracture info

        straboMicroUtil.dumpVar(currentFractureInfo);

        // fractureInfo granularity buttons
        ToggleGroup granularToggleGroup = new ToggleGroup();
        // One group makes the two granularity buttons exclusive, so at most one granularity can be
        // chosen.
        multigranularRadioButton.setToggleGroup(granularToggleGroup);
        intragranularRadioButton.setToggleGroup(granularToggleGroup);

        // fracture kinematics buttons
        ToggleGroup kinematicsToggleGroup = new ToggleGroup();
        // One kinematics group means only one of Opening, Shear and Hybrid is selected, so
        // updateKinematics shows at most one set of value rows.
        openingRadioButton.setToggleGroup(kinematicsToggleGroup);
        shearRadioButton.setToggleGroup(kinematicsToggleGroup);
        hybridRadioButton.setToggleGroup(kinematicsToggleGroup);

        openingApertureUnitChoiceBox = new ChoiceBox<>();
        openingApertureUnitChoiceBox.setConverter(stringConverter);
        openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        openingApertureUnitChoiceBox.getSelectionModel().selectFirst();
        openingApertureValueTextField = new TextField();
        openingApertureValueTextField.setPrefWidth(70);
        // Rejects any edit that would leave text other than digits with at most one dot by putting
        // the old text back: "1.5" and "." pass, "1.5.2" or "-3" reverts. Restoring the old text
        // fires this listener again with a valid value, and each pass re-checks the Add button.
        openingApertureValueTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (! newValue.matches("\\d*(\\.\\d*)?")) {
                openingApertureValueTextField.setText(oldValue);
            } // end if
            updateAddButton();
        }); // end value change listener
        // Choosing a kinematic type swaps in its value rows and clears the values of all three
        // types.
        openingRadioButton.setOnAction(e -> updateKinematics());

        shearOffsetUnitChoiceBox = new ChoiceBox<>();
        shearOffsetUnitChoiceBox.setConverter(stringConverter);
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        shearOffsetValueTextField = new TextField();
        shearOffsetValueTextField.setPrefWidth(70);
        // Same digits-and-one-dot filter as the opening aperture field.
        shearOffsetValueTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (! newValue.matches("\\d*(\\.\\d*)?")) {
                shearOffsetValueTextField.setText(oldValue);
            } // end if
            updateAddButton();
        }); // end value change listener
        shearRadioButton.setOnAction(e -> updateKinematics());

        hybridApertureUnitChoiceBox = new ChoiceBox<>();
        hybridApertureUnitChoiceBox.setConverter(stringConverter);
        hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        hybridApertureUnitChoiceBox.getSelectionModel().selectFirst();
        hybridApertureValueTextField = new TextField();
        hybridApertureValueTextField.setPrefWidth(70);
        hybridApertureValueTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (! newValue.matches("\\d*(\\.\\d*)?")) {
                hybridApertureValueTextField.setText(oldValue);
            } // end if
            updateAddButton();
        }); // end value change listener

        hybridOffsetUnitChoiceBox = new ChoiceBox<>();
        hybridOffsetUnitChoiceBox.setConverter(stringConverter);
        hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        hybridOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        hybridOffsetValueTextField = new TextField();
        hybridOffsetValueTextField.setPrefWidth(70);
        hybridOffsetValueTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (! newValue.matches("\\d*(\\.\\d*)?")) {
                hybridOffsetValueTextField.setText(oldValue);
            } // end if
            updateAddButton();
        }); // end value change listener
        // Hybrid gets two rows, aperture and offset, and updateKinematics adds both.
        hybridRadioButton.setOnAction(e -> updateKinematics());

        // fill in the names of all PritaRa minerals for the autocompletetextbox
        String[] shortMineralList = mineralNames.shortMineralNameList;
        String[] longMineralList = mineralNames.longMineralNameList;


        // The anonymous subclass's paste only calls the parent, so pasting behaves as in
        // autoCompleteTextField.
        autoCompleteTextField autoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        autoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        autoField.getLongEntries().addAll(Arrays.asList(longMineralList));
        Button addMineralButton = new Button("Add");
        addMineralButton.setDisable(true);
        // Appends the typed text to the mineral list, joined by ", " when the list is not empty:
        // list "A" and typed "B" give "A, B". The field is then cleared and refocused for the next
        // entry, and saving is enabled.
        addMineralButton.setOnAction(e -> {
            String mineralList = mineralsSelectedTextField.getText();
            if (mineralList.equals("")) {
                mineralList = autoField.getText();
            } else {
                mineralList = mineralList + ", " + autoField.getText();
            } // end else there are already mineral names in the field
            mineralsSelectedTextField.setText(mineralList);
            autoField.requestFocus();
            autoField.clear();
            addMineralButton.setDisable(true);
            updateSaveButton();
        });

        // Any key except Backspace or Down opens the suggestions popup; the Add button follows
        // whether the field holds text.
        autoField.setOnKeyPressed(e -> {
            if (! e.getCode().equals(KeyCode.BACK_SPACE) && ! e.getCode().equals(KeyCode.DOWN)) {
                autoField.showPopup();
            } // end if  to see if we aren't backspacing or pressing the down arrow
            if (!autoField.getText().equals("")) {
                addMineralButton.setDisable(false);
            } else {
                addMineralButton.setDisable(true);
            }
        });
        // Text that exactly equals an entry of either mineral list is added at once, with the same
        // ", " joining as the Add button. Clearing the field fires this listener again with empty
        // text, which disables the Add button.
        autoField.textProperty().addListener(e -> {
            addMineralButton.setDisable(autoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, autoField.getText()) || ArrayUtils.contains(longMineralList, autoField.getText())) {
                System.out.println("Add new mineral here."+autoField.getText());
                String mineralList = mineralsSelectedTextField.getText();
                if (mineralList.equals("")) {
                    mineralList = autoField.getText();
                } else {
                    mineralList = mineralList + ", " + autoField.getText();
                } // end else there are already mineral names in the field
                mineralsSelectedTextField.setText(mineralList);
                autoField.clear();
            }
        });
        autoField.setPrefWidth(200);
        HBox autoHBox = new HBox();
        autoHBox.setSpacing(10.0);
        autoHBox.getChildren().addAll(autoField,addMineralButton);
        autoCompletePane.getChildren().add(autoHBox);

        // set notes
        if (currentFractureInfo.notes != null && !currentFractureInfo.notes.equals("")) {
            notesTextArea.setText(currentFractureInfo.notes);
        } // end if

        updateFractures();

        // Save starts disabled and is enabled by a key release in the notes area or by any change
        // to the list or minerals; Add stays disabled until updateAddButton finds the form
        // complete.
        nextButton.setDisable(true);
        notesTextArea.setOnKeyReleased(e -> nextButton.setDisable(false));
        addButton.setDisable(true);
        nextButton.setDisable(true);
    } // end setupInterface

    /**
     * Clears all three kinematics boxes and their values, then adds the rows for the selected
     * type. The same fields and pickers are reused, so their listeners stay attached. Clearing the
     * boxes first stops old rows from piling up when the user switches or reselects, and values
     * typed for the previous type are lost.
     */
    public void updateKinematics() {
        clearOpening();
        clearShear();
        clearHybrid();

        if (openingRadioButton.isSelected()) {
            HBox  thisHBox = new HBox();
            thisHBox.setAlignment(Pos.CENTER_LEFT);
            thisHBox.setSpacing(5);
            thisHBox.getChildren().addAll(new Label("Aperture:"),openingApertureValueTextField,openingApertureUnitChoiceBox);
            openingVBox.getChildren().add(thisHBox);
        } // end if openingRadioButton was selected

        if (shearRadioButton.isSelected()) {
            HBox thisHBox = new HBox();
            thisHBox.setAlignment(Pos.CENTER_LEFT);
            thisHBox.setSpacing(5);
            thisHBox.getChildren().addAll(new Label("Offset:"), shearOffsetValueTextField, shearOffsetUnitChoiceBox);
            shearVBox.getChildren().add(thisHBox);
        } // end if shearRadioButton was selected

        if (hybridRadioButton.isSelected()) {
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
        } // end if hybridRadioButton was selected
    } // end updateKinematics

    /**
     * Resets the per-fracture form after an Add. Notes are not touched, so they stay across added
     * fractures, and the value rows go away because no kinematic type is selected.
     */
    public void clearInterface() {
        multigranularRadioButton.setSelected(false);
        intragranularRadioButton.setSelected(false);
        mineralsSelectedTextField.clear();
        openingRadioButton.setSelected(false);
        clearOpening();
        shearRadioButton.setSelected(false);
        clearShear();
        hybridRadioButton.setSelected(false);
        clearHybrid();
        sealedHealedCheckBox.setSelected(false);
        addButton.setDisable(true);
    } // end clearInterface

    public void clearOpening() {
        openingApertureValueTextField.clear();
        openingApertureUnitChoiceBox.getSelectionModel().selectFirst();
        openingVBox.getChildren().clear();
    } // end clearOpening

    public void clearShear() {
        shearOffsetValueTextField.clear();
        shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        shearVBox.getChildren().clear();
    } // end clearShear

    public void clearHybrid() {
        hybridApertureValueTextField.clear();
        hybridApertureUnitChoiceBox.getSelectionModel().selectFirst();
        hybridOffsetValueTextField.clear();
        hybridOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        hybridVBox.getChildren().clear();
    } // end clearHybrid

    /**
     * Recomputes whether Add is allowed: a granularity, a non-empty mineral list, a kinematic type
     * and a value for that type. A value counts as empty when removing its dots leaves nothing, so
     * "" and "." both fail. Each check can only set disabling, so any failing check keeps Add
     * disabled.
     */
    public void updateAddButton() {
        System.out.println("update Add Button");
        Boolean disableAddButton = false;

        if (! multigranularRadioButton.isSelected() && !intragranularRadioButton.isSelected()) {
            disableAddButton = true;
        } // end if none of the granular radio buttons are selected

        if (mineralsSelectedTextField.getText().equals("")) {
            disableAddButton = true;
        } // end if no minerals are entered in the text field

        if (!openingRadioButton.isSelected() && ! shearRadioButton.isSelected() && !hybridRadioButton.isSelected()) {
            disableAddButton = true;
        } // end if no kinematics buttons were selected

        if (openingRadioButton.isSelected() && openingApertureValueTextField.getText().replace(".", "").equals("")) {
            disableAddButton = true;
        }

        if (shearRadioButton.isSelected() && shearOffsetValueTextField.getText().replace(".", "").equals("")) {
            disableAddButton = true;
        }

        // Hybrid needs only one of aperture or offset, so the button stays disabled only when
        // neither holds a number.
        if (hybridRadioButton.isSelected() && hybridApertureValueTextField.getText().replace(".", "").equals("") && hybridOffsetValueTextField.getText().replace(".", "").equals("")) {
            disableAddButton = true;
        }

        addButton.setDisable(disableAddButton);
    } // end updateAddButton

    /**
     * Enables Save without any checks; called after a fracture or a mineral is added.
     */
    public void updateSaveButton() {
        nextButton.setDisable(false);
    } // end updateSaveButton

    /**
     * Rebuilds the whole list into a new GridPane: one row per fracture, with a summary label in
     * column 0 and edit and delete icons in columns 1 and 2. With no info or no fractures the box
     * is left empty.
     */
    public void updateFractures() {

        GridPane gridPane = new GridPane();
        gridPane.setHgap(10.0);
        gridPane.setVgap(3.0);
        fracturesVBox.getChildren().clear();

        if (currentFractureInfo != null && currentFractureInfo.fractures != null && currentFractureInfo.fractures.length > 0) {
            Integer rowNum = 0;
            for (int i = 0; i < currentFractureInfo.fractures.length; i++) {
                FractureType fracture = currentFractureInfo.fractures[i];
                String detailString = "";

                // Granularity "Multigranular", mineralogy "Qz", opening aperture 5.0 um and not
                // sealed give "Multigranular; Qz; Opening (Mode I) Aperture: 5.0 um;
                // Sealed/Healed: No; ".
                detailString = detailString + fracture.granularity + "; ";
                if (fracture.mineralogy != null && !fracture.mineralogy.equals("")) {
                    detailString = detailString + fracture.mineralogy + "; ";
                }

                // Only the block matching kinematicType adds text, so a row shows just its own
                // type's values, and a value that is not set drops only its "Aperture:" or
                // "Offset:" part.
                if (fracture.kinematicType.equals("Opening (Mode I)")) {
                    detailString = detailString + fracture.kinematicType;
                    if (fracture.openingAperture != null) {
                        detailString = detailString + " Aperture: " + fracture.openingAperture + " " + fracture.openingApertureUnit;
                    }
                    detailString = detailString + "; ";
                } // end opening mode I

                if (fracture.kinematicType.equals("Shear (Modes II and III)")) {
                    detailString = detailString + fracture.kinematicType;
                    if (fracture.shearOffset != null) {
                        detailString = detailString + " Offset: " + fracture.shearOffset + " " + fracture.shearOffsetUnit;
                    }
                    detailString = detailString + "; ";
                } // end shear type fractures

                if (fracture.kinematicType.equals("Hybrid")) {
                    detailString = detailString + fracture.kinematicType;
                    if (fracture.hybridAperture != null) {
                        detailString = detailString + " Aperture: " + fracture.hybridAperture + " " + fracture.hybridApertureUnit;
                    }
                    if (fracture.hybridOffset != null) {
                        detailString = detailString + " Offset: " + fracture.hybridOffset + " " + fracture.hybridOffsetUnit;
                    }
                    detailString = detailString + "; ";
                } // end hybrid type fractures

                if (fracture.sealedHealed) {
                    detailString = detailString + " Sealed/Healed: Yes; ";
                } else {
                    detailString = detailString + " Sealed/Healed: No; ";
                }

                Label finalLabel = new Label(detailString);

                finalLabel.setWrapText(true);
                gridPane.add(finalLabel, 0, rowNum, 1, 1);

                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15.0);
                editImageView.setFitHeight(15.0);
                // Copies the loop index into an effectively final local so each icon's handler
                // keeps its own row index; those indices go stale after a delete, which is why
                // every change rebuilds the whole list.
                int finalI = i;
                editImageView.setOnMouseClicked(e -> {
                    try {
                        doEditFracture(finalI);
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                });
                editImageView.setPickOnBounds(true);
                gridPane.add(editImageView, 1, rowNum, 1, 1);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15.0);
                deleteImageView.setFitHeight(15.0);
                deleteImageView.setOnMouseClicked(e -> doDeleteFracture(finalI));
                deleteImageView.setPickOnBounds(true);
                gridPane.add(deleteImageView, 2, rowNum, 1, 1);
                rowNum++;
            } // end go through all fractures
            fracturesVBox.getChildren().add(gridPane);
        } // end if currentFractureInfo == null etc.
    } // end updateFractures

    // delete fracture
    public void doDeleteFracture(Integer rowNum) {

        // Removes the row only when the user picks OK; Cancel or closing the alert leaves the list
        // as is. ArrayUtils.remove returns a new array without that index, and the redraw gives
        // later rows their shifted indices.
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this fracture?");
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    currentFractureInfo.fractures = ArrayUtils.remove(currentFractureInfo.fractures, rowNum);
                    updateFractures();
                    nextButton.setDisable(false);
                });
    } // end  doDeleteFracture

    /**
     * Opens the single-fracture editor as an application-modal window and waits until it closes.
     * The editor controller gets this dialog, the fracture at rowNum and the row number before its
     * doSetup runs.
     */
    public void doEditFracture(Integer rowNum) throws SQLException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editFracture.fxml"));

        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // get the controller associated with the new window - we'll need it to pass variables to the edit window
        editFracture controller = loader.getController();
        controller.setEditFractureInfo(this);
        controller.setThisFracture(currentFractureInfo.fractures[rowNum]);
        controller.setRowNum(rowNum);
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        // fit the edit window height to the screen, at most 750 px
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // A 1080-pixel screen gives 930, which is then cut to 750; an 800-pixel screen gives 650.
        // The width is fixed at 930.
        Double modalHeight=screenBounds.getHeight() - 150;
        if (modalHeight > 750) {
            modalHeight = 750.0;
        } // end if screen is big
        stage.setScene(new Scene(parent, 930, modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);

        // block until the edit window is closed
        stage.showAndWait();
    }

    /**
     * Shows each picker item by its name; the ChoiceBox cannot be typed into, so only toString is
     * used and fromString returns null.
     */
    StringConverter stringConverter = new StringConverter<SimplePickerType>() {

        @Override
        public String toString(SimplePickerType object) {
            return object.name;
        } // end toString

        @Override
        public SimplePickerType fromString(String string) {
            return null;
        } // end fromString
    }; // end StringConverter



    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public SpotMetadataType getCurrentSpot() {
        return currentSpot;
    }

    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }

    public MicrographMetadataType getCurrentMicrograph() {
        return currentMicrograph;
    }

    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    public FractureInfoType getCurrentFractureInfo() {
        return currentFractureInfo;
    }

    public void setCurrentFractureInfo(FractureInfoType currentFractureInfo) {
        this.currentFractureInfo = currentFractureInfo;
    }

    public String getEditLevel() {
        return editLevel;
    }

    /**
     * Chooses which item setupInterface reads and doNext saves to; the code compares it against
     * "spot" and "micrograph".
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }
}
