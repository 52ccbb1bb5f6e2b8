/*
 * Drives a modal JavaFX window that lists the folds recorded for one micrograph or one spot and
 * lets the user add, edit, delete and annotate them. The caller injects the front page controller,
 * the edit level and the target object, then calls setupInterface. setupInterface builds the
 * option controls into the FXML containers and draws the fold list. updateAddButton gates the Add
 * button on the form's required entries; doAdd turns the form into a FoldType, appends it and
 * resets the form, while each listed row opens the editFold window or a delete confirmation. Fold
 * changes go straight into currentFoldInfo; doNext saves it through straboMicroData and refreshes
 * the front page, and doCancel restores the fold array captured at setup.
 */
package org.pritara.foldInfo;

import java.io.IOException;
import java.util.Random;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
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
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.FoldInfoType;
import org.pritara.datatypes.FoldType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class editFoldInfo {

    /**
     * Used by doNext to redraw the spot or micrograph details, mark the project as changed and
     * refresh the detailed notes button.
     */
    FrontPageController frontPageController;
    /**
     * Read only when editLevel is "micrograph", for its foldInfo, name and id.
     */
    MicrographMetadataType currentMicrograph;
    /**
     * Read only when editLevel is "spot", for its foldInfo, name and id.
     */
    SpotMetadataType currentSpot;
    /**
     * setupInterface and doNext act only on the values "micrograph" and "spot".
     */
    String editLevel;
    /**
     * After setupInterface this is either the target's own foldInfo object or a fresh
     * FoldInfoType, which reaches straboMicroData only through doNext.
     */
    FoldInfoType currentFoldInfo;
    /**
     * Shallow copy of the fold array taken at setup. It holds the same FoldType objects but is a
     * separate array, so later adds, deletes and row replacements leave it as it was. It stays
     * null when the target had no foldInfo.
     */
    private FoldType[] originalFolds;

    /**
     * Inter-limb choices are checkboxes, not a toggle group, so several may be checked at once;
     * doAdd stores every checked one in display order.
     */
    CheckBox interLimbGentleCheckBox = new CheckBox("Gentle");
    CheckBox interLimbOpenCheckBox = new CheckBox("Open");
    CheckBox interLimbCloseCheckBox = new CheckBox("Close");
    CheckBox interLimbTightCheckBox = new CheckBox("Tight");
    CheckBox interLimbIsoclinalCheckBox = new CheckBox("Isoclinal");
    CheckBox interLimbFanCheckBox = new CheckBox("Fan");
    CheckBox interLimbOtherCheckBox = new CheckBox("Other");
    /**
     * Paired with the Other checkbox; updateAddButton requires it to be non-empty while Other is
     * checked.
     */
    TextField interLimbOtherTextField = new TextField();

    RadioButton closureRoundedRadioButton = new RadioButton("Rounded");
    RadioButton closureAngularRadioButton = new RadioButton("Angular (Chevron/Kink)");
    RadioButton closureOtherRadioButton = new RadioButton("Other");
    TextField closureOtherTextField = new TextField();
    /**
     * Each toggle group allows one selection within its section, and setupInterface selects a
     * default in every group, so doAdd finds a value for each section.
     */
    ToggleGroup closureToggleGroup = new ToggleGroup();

    RadioButton orientationUprightRadioButton = new RadioButton("Upright");
    RadioButton orientationInclinedRadioButton = new RadioButton("Inclined");
    RadioButton orientationOverturnedRadioButton = new RadioButton("Overturned");
    RadioButton orientationRecumbentRadioButton = new RadioButton("Recumbent");
    ToggleGroup orientationToggleGroup = new ToggleGroup();

    /**
     * Joins the two symmetry buttons from the layout; unlike the other radio sections, these
     * buttons are not built in code.
     */
    ToggleGroup symmetryToggleGroup = new ToggleGroup();

    RadioButton styleParallelRadioButton = new RadioButton("Parallel (Concentric)");
    RadioButton styleSimilarRadioButton = new RadioButton("Similar");
    RadioButton stylePtygmaticRadioButton = new RadioButton("Ptygmatic");
    RadioButton styleFaultRelatedRadioButton = new RadioButton("Fault-Related");
    RadioButton styleBoxRadioButton = new RadioButton("Box");
    RadioButton styleKinkRadioButton = new RadioButton("Kink");
    RadioButton styleOtherRadioButton = new RadioButton("Other");
    TextField styleOtherTextField = new TextField();
    ToggleGroup styleToggleGroup = new ToggleGroup();

    RadioButton continuityHarmonicRadioButton = new RadioButton("Harmonic");
    RadioButton continuityDisharmonicRadioButton = new RadioButton("Disharmonic");
    RadioButton continuityOtherRadioButton = new RadioButton("Other");
    TextField continuityOtherTextField = new TextField();
    ToggleGroup continuityToggleGroup = new ToggleGroup();

    RadioButton facingSynclineRadioButton = new RadioButton("Syncline");
    RadioButton facingAnticlineRadioButton = new RadioButton("Anticline");
    RadioButton facingAntiformalSynclineRadioButton = new RadioButton("Antiformal Syncline");
    RadioButton facingSynformalAnticlineRadioButton = new RadioButton("Synformal Anticline");
    RadioButton facingOtherRadioButton = new RadioButton("Other");
    TextField facingOtherTextField = new TextField();
    ToggleGroup facingToggleGroup = new ToggleGroup();

    /**
     * Used only to tag the debug line printed on each updateAddButton call, so repeated calls can
     * be told apart in the console.
     */
    Random rand = new Random();

    @FXML
    private Label topLabel;

    @FXML
    private ScrollPane bigScrollPane;

    @FXML
    private VBox foldsVBox;

    @FXML
    private TextField labelTextField;

    @FXML
    private VBox interLimbVBox;

    @FXML
    private VBox closureVBox;

    @FXML
    private VBox orientationAxialVBox;

    @FXML
    private RadioButton symmetricRadioButton;

    @FXML
    private RadioButton asymmetricRadioButton;

    @FXML
    private TextField vergenceTextField;

    @FXML
    private TextField wavelengthTextField;

    /**
     * Filled with um, mm and cm in setupInterface; doAdd stores the selected item's id as the
     * wavelength unit.
     */
    @FXML
    private ChoiceBox<SimplePickerType> wavelengthUnitChoiceBox;

    @FXML
    private TextField amplitudeTextField;

    @FXML
    private ChoiceBox<SimplePickerType> amplitudeUnitChoiceBox;

    @FXML
    private VBox styleVBox;

    @FXML
    private VBox continuityVBox;

    @FXML
    private VBox facingVBox;

    /**
     * Starts disabled; updateAddButton enables it only while the form is complete.
     */
    @FXML
    private Button addButton;

    @FXML
    private TextArea notesTextArea;

    @FXML
    private Button cancelButton;

    /**
     * The Save button. It starts disabled and is enabled by updateSaveButton or receiveEditedFold
     * once something changes; its scene also supplies the window that doCancel and doNext close.
     */
    @FXML
    private Button nextButton;

    // Run once the FXML objects are set
    public void setupInterface() {
        // Must run after setEditLevel and the matching setCurrentMicrograph or setCurrentSpot,
        // because it reads them at once to pick the fold record.
        if (editLevel.equals("micrograph")) {
            if (currentMicrograph.foldInfo != null) {
                // This keeps a reference to the micrograph's own FoldInfoType rather than a copy,
                // so adds, edits and deletes change the micrograph's data at once, before doNext
                // saves anything. Cancel puts the original fold list back before closing.
                currentFoldInfo = currentMicrograph.foldInfo;
                // ArrayUtils.clone returns null for a null array, so a record without folds
                // restores to null on cancel.
                originalFolds = ArrayUtils.clone(currentFoldInfo.folds);
            } else {
                currentFoldInfo = new FoldInfoType();
            }
            topLabel.setText("Folds for Micrograph " + currentMicrograph.name);
        } else if (editLevel.equals("spot")) {
            if (currentSpot.foldInfo != null) {
                // This keeps a reference to the spot's own FoldInfoType, so fold changes reach the
                // spot's data directly. Cancel puts the original fold list back before closing.
                currentFoldInfo = currentSpot.foldInfo;
                originalFolds = ArrayUtils.clone(currentFoldInfo.folds);
            } else {
                currentFoldInfo = new FoldInfoType();
            }
            topLabel.setText("Folds for Spot " + currentSpot.name);
        }

        // Every control that can affect a required entry calls updateAddButton, so the Add button
        // is rechecked after each keystroke or click.
        labelTextField.setOnKeyTyped(e -> {
            updateAddButton();
        });

        // Inter-Limb
        HBox interLimbOtherHBox = new HBox();
        // Each Other option sits in one row with its text field, so the text appears beside the
        // choice it qualifies.
        interLimbOtherHBox.setSpacing(5);
        interLimbOtherHBox.setAlignment(Pos.CENTER_LEFT);

        interLimbOtherTextField.setFont(Font.font("System", 12));
        interLimbOtherHBox.getChildren().addAll(interLimbOtherCheckBox, interLimbOtherTextField);

        // The order added here is the display order, and doAdd builds the stored inter-limb array
        // in the same order.
        interLimbVBox.getChildren().addAll(interLimbGentleCheckBox, interLimbOpenCheckBox, interLimbCloseCheckBox, interLimbTightCheckBox, interLimbIsoclinalCheckBox, interLimbFanCheckBox, interLimbOtherHBox);

        interLimbGentleCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        interLimbOpenCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        interLimbCloseCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        interLimbTightCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        interLimbIsoclinalCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        interLimbFanCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        interLimbOtherCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        interLimbOtherTextField.setOnKeyTyped(e -> {
            updateAddButton();
        });

        // Fold Closure
        closureRoundedRadioButton.setToggleGroup(closureToggleGroup);
        closureAngularRadioButton.setToggleGroup(closureToggleGroup);
        closureOtherRadioButton.setToggleGroup(closureToggleGroup);
        // A default selection gives the closure section a value from the start; each later radio
        // section follows the same pattern.
        closureRoundedRadioButton.setSelected(true);

        HBox closureOtherHBox = new HBox();
        closureOtherHBox.setSpacing(5);
        closureOtherHBox.setAlignment(Pos.CENTER_LEFT);

        closureOtherTextField.setFont(Font.font("System", 12));
        closureOtherHBox.getChildren().addAll(closureOtherRadioButton, closureOtherTextField);

        closureVBox.getChildren().addAll(closureRoundedRadioButton, closureAngularRadioButton, closureOtherHBox);

        closureRoundedRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        closureAngularRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        closureOtherRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        closureOtherTextField.setOnKeyTyped(e -> {
            updateAddButton();
        });

        // Axial Trace Orientation
        orientationUprightRadioButton.setToggleGroup(orientationToggleGroup);
        orientationInclinedRadioButton.setToggleGroup(orientationToggleGroup);
        orientationOverturnedRadioButton.setToggleGroup(orientationToggleGroup);
        orientationRecumbentRadioButton.setToggleGroup(orientationToggleGroup);

        orientationAxialVBox.getChildren().addAll(orientationUprightRadioButton, orientationInclinedRadioButton, orientationOverturnedRadioButton, orientationRecumbentRadioButton);

        // Orientation has no Other option, so this section never disables the Add button; it only
        // reruns the check.
        orientationUprightRadioButton.setSelected(true);

        orientationUprightRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        orientationInclinedRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        orientationOverturnedRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        orientationRecumbentRadioButton.setOnAction(e -> {
            updateAddButton();
        });

        // Fold Symmetry
        symmetricRadioButton.setToggleGroup(symmetryToggleGroup);
        asymmetricRadioButton.setToggleGroup(symmetryToggleGroup);
        symmetricRadioButton.setSelected(true);

        symmetricRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        asymmetricRadioButton.setOnAction(e -> {
            updateAddButton();
        });

        // Vergence
        vergenceTextField.setOnKeyTyped(e -> {
            updateAddButton();
        });

        // Wavelength
        wavelengthTextField.setPrefWidth(100);
        // The pattern accepts digits with at most one dot, such as "12", "12.", ".5", "." and the
        // empty string. Typing "1.2." or "-3" fails it, and the text goes back to its previous
        // value. That reset fires the listener again with a matching value, so it does not loop.
        wavelengthTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                wavelengthTextField.setText(oldValue);
            }
            updateAddButton();
        });

        // stringConverter is a field initializer, so it already exists here even though it is
        // declared lower in the class.
        wavelengthUnitChoiceBox.setConverter(stringConverter);
        wavelengthUnitChoiceBox.getItems().add(new SimplePickerType("um","um"));
        wavelengthUnitChoiceBox.getItems().add(new SimplePickerType("mm","mm"));
        wavelengthUnitChoiceBox.getItems().add(new SimplePickerType("cm","cm"));
        // Selecting the first unit means doAdd always finds a selected item when it reads the
        // unit.
        wavelengthUnitChoiceBox.getSelectionModel().selectFirst();

        // Amplitude
        amplitudeTextField.setPrefWidth(100);
        // The same digit-and-dot filter as the wavelength field.
        amplitudeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                amplitudeTextField.setText(oldValue);
            }
            updateAddButton();
        });

        amplitudeUnitChoiceBox.setConverter(stringConverter);
        amplitudeUnitChoiceBox.getItems().add(new SimplePickerType("um","um"));
        amplitudeUnitChoiceBox.getItems().add(new SimplePickerType("mm","mm"));
        amplitudeUnitChoiceBox.getItems().add(new SimplePickerType("cm","cm"));
        amplitudeUnitChoiceBox.getSelectionModel().selectFirst();

        // Fold Style
        styleParallelRadioButton.setToggleGroup(styleToggleGroup);
        styleSimilarRadioButton.setToggleGroup(styleToggleGroup);
        stylePtygmaticRadioButton.setToggleGroup(styleToggleGroup);
        styleFaultRelatedRadioButton.setToggleGroup(styleToggleGroup);
        styleBoxRadioButton.setToggleGroup(styleToggleGroup);
        styleKinkRadioButton.setToggleGroup(styleToggleGroup);
        styleOtherRadioButton.setToggleGroup(styleToggleGroup);

        styleParallelRadioButton.setSelected(true);

        HBox styleOtherHBox = new HBox();
        styleOtherHBox.setSpacing(5);
        styleOtherHBox.setAlignment(Pos.CENTER_LEFT);

        styleOtherTextField.setFont(Font.font("System", 12));
        styleOtherHBox.getChildren().addAll(styleOtherRadioButton, styleOtherTextField);

        styleVBox.getChildren().addAll(styleParallelRadioButton, styleSimilarRadioButton, stylePtygmaticRadioButton, styleFaultRelatedRadioButton, styleBoxRadioButton, styleKinkRadioButton, styleOtherHBox);

        styleParallelRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        styleSimilarRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        stylePtygmaticRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        styleFaultRelatedRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        styleBoxRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        styleKinkRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        styleOtherRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        styleOtherTextField.setOnKeyTyped(e -> {
            updateAddButton();
        });

        // Fold Continuity
        continuityHarmonicRadioButton.setToggleGroup(continuityToggleGroup);
        continuityDisharmonicRadioButton.setToggleGroup(continuityToggleGroup);
        continuityOtherRadioButton.setToggleGroup(continuityToggleGroup);

        continuityHarmonicRadioButton.setSelected(true);

        HBox continuityOtherHBox = new HBox();
        continuityOtherHBox.setSpacing(5);
        continuityOtherHBox.setAlignment(Pos.CENTER_LEFT);

        continuityOtherTextField.setFont(Font.font("System", 12));
        continuityOtherHBox.getChildren().addAll(continuityOtherRadioButton, continuityOtherTextField);

        continuityVBox.getChildren().addAll(continuityHarmonicRadioButton, continuityDisharmonicRadioButton, continuityOtherHBox);

        continuityHarmonicRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        continuityDisharmonicRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        continuityOtherRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        continuityOtherTextField.setOnKeyTyped(e -> {
            updateAddButton();
        });

        // Facing
        facingSynclineRadioButton.setToggleGroup(facingToggleGroup);
        facingAnticlineRadioButton.setToggleGroup(facingToggleGroup);
        facingAntiformalSynclineRadioButton.setToggleGroup(facingToggleGroup);
        facingSynformalAnticlineRadioButton.setToggleGroup(facingToggleGroup);
        facingOtherRadioButton.setToggleGroup(facingToggleGroup);

        facingSynclineRadioButton.setSelected(true);

        HBox facingOtherHBox = new HBox();
        facingOtherHBox.setSpacing(5);
        facingOtherHBox.setAlignment(Pos.CENTER_LEFT);

        facingOtherTextField.setFont(Font.font("System", 12));
        facingOtherHBox.getChildren().addAll(facingOtherRadioButton, facingOtherTextField);

        facingVBox.getChildren().addAll(facingSynclineRadioButton, facingAnticlineRadioButton, facingAntiformalSynclineRadioButton, facingSynformalAnticlineRadioButton, facingOtherHBox);

        facingSynclineRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        facingAnticlineRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        facingAntiformalSynclineRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        facingSynformalAnticlineRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        facingOtherRadioButton.setOnAction(e -> {
            updateAddButton();
        });
        facingOtherTextField.setOnKeyTyped(e -> {
            updateAddButton();
        });

        // General notes
        if (currentFoldInfo.notes != null && !currentFoldInfo.notes.equals("")) {
            notesTextArea.setText(currentFoldInfo.notes);
        }
        // Editing notes enables Save rather than Add, because notes belong to the whole record and
        // only doNext writes them.
        notesTextArea.setOnKeyTyped(e -> {
            updateSaveButton();
        });

        // Both buttons start disabled: the blank label would fail Add's check, and nothing has
        // changed yet to save.
        addButton.setDisable(true);
        nextButton.setDisable(true);

        // Draws rows for any folds already on the record.
        updateFolds();
    }

    /**
     * Recomputes Add's state from scratch on each call: it starts enabled, and any failed rule
     * disables it. The rules are a non-empty label, at least one inter-limb box checked, and a
     * non-empty text field for each checked or selected Other. For example, label "F1" with only
     * Fan checked enables Add, but also checking Other disables it until its text field has
     * content. Orientation, symmetry, vergence, wavelength and amplitude never disable it.
     */
    public void updateAddButton() {
        System.out.println("update add button here " + rand.nextInt(999999));
        Boolean disableState = false;

        // check text fields

        // label field
        if (labelTextField.getText().equals("")) {
            disableState = true;
        }

        // interlimb angle one of the mandatory fields is checked
        if (!interLimbGentleCheckBox.isSelected() &&
                !interLimbOpenCheckBox.isSelected() &&
                !interLimbCloseCheckBox.isSelected() &&
                !interLimbTightCheckBox.isSelected() &&
                !interLimbIsoclinalCheckBox.isSelected() &&
                !interLimbFanCheckBox.isSelected() &&
                !interLimbOtherCheckBox.isSelected()) {
            disableState = true;
        }
        // other box is selected and filled in
        if (interLimbOtherCheckBox.isSelected() && interLimbOtherTextField.getText().equals("")) {
            disableState = true;
        }

        // closure
        if (closureOtherRadioButton.isSelected() && closureOtherTextField.getText().equals("")) {
            disableState = true;
        }

        // fold style
        if (styleOtherRadioButton.isSelected() && styleOtherTextField.getText().equals("")) {
            disableState = true;
        }

        // continuity
        if (continuityOtherRadioButton.isSelected() && continuityOtherTextField.getText().equals("")) {
            disableState = true;
        }

        // facing
        if (facingOtherRadioButton.isSelected() && facingOtherTextField.getText().equals("")) {
            disableState = true;
        }

        addButton.setDisable(disableState);
    }

    // invoked by editFold to return an edited fold
    public void receiveEditedFold(Integer rowNum, FoldType inFold) {
        // rowNum indexes the fold that doEditFold handed to editFold. The fold is replaced in the
        // shared array, so the target's data changes at once; the list is redrawn and Save is
        // enabled directly.
        currentFoldInfo.folds[rowNum] = inFold;
        updateFolds();
        nextButton.setDisable(false);
    }

    /**
     * Resets every form control to the defaults chosen in setupInterface, so the next fold starts
     * from a blank form. Selecting a default radio button deselects the rest of its group, and the
     * final updateAddButton call disables Add because the label is now empty.
     */
    public void clearInterface() {
        labelTextField.clear();

        interLimbGentleCheckBox.setSelected(false);
        interLimbOpenCheckBox.setSelected(false);
        interLimbCloseCheckBox.setSelected(false);
        interLimbTightCheckBox.setSelected(false);
        interLimbIsoclinalCheckBox.setSelected(false);
        interLimbFanCheckBox.setSelected(false);
        interLimbOtherCheckBox.setSelected(false);
        interLimbOtherTextField.clear();

        closureRoundedRadioButton.setSelected(true);
        closureOtherTextField.clear();

        orientationUprightRadioButton.setSelected(true);

        symmetricRadioButton.setSelected(true);

        vergenceTextField.clear();

        wavelengthTextField.clear();
        wavelengthUnitChoiceBox.getSelectionModel().selectFirst();

        amplitudeTextField.clear();
        amplitudeUnitChoiceBox.getSelectionModel().selectFirst();

        styleParallelRadioButton.setSelected(true);
        styleOtherTextField.clear();

        continuityHarmonicRadioButton.setSelected(true);
        continuityOtherTextField.clear();

        facingSynclineRadioButton.setSelected(true);
        facingOtherTextField.clear();

        // Scrolls back to the top so the label field is in view for the next fold.
        bigScrollPane.setVvalue(0);
        updateAddButton();
    }

    // Fire up the edit fold interface, send parameters
    public void doEditFold(Integer rowNum) {

        System.out.println("edit fold " + rowNum);

        // Loads the single-fold editor layout and its controller from the classpath.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editFold.fxml"));

        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        editFold controller = loader.getController();

        // The controller gets this object, the fold at rowNum and the row number before doSetup
        // runs, so it can hand an edited fold back to receiveEditedFold.
        controller.setEditFoldInfo(this);
        controller.setThisFold(currentFoldInfo.folds[rowNum]);
        controller.setRowNum(rowNum);

        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // Height is the screen height less 150, capped at 750. A 1080-pixel screen gives 930,
        // capped to 750, and a 768-pixel screen gives 618. Width is fixed at 750.
        Double modalHeight = screenBounds.getHeight() - 150;
        if (modalHeight > 750) modalHeight = 750.00;
        stage.setScene(new Scene(parent, 750, modalHeight));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        // Application-modal with showAndWait, so this method blocks and the fold list cannot be
        // used until the edit window closes.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    // Delete the selected fold in the list of folds
    public void doDeleteFold(Integer rowNum) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this fold?");
        // Only an OK response deletes; any other response leaves the folds as they are.
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    // ArrayUtils.remove returns a new array without that entry, so later folds
                    // move down one index. Deleting row 1 of [A, B, C] gives [A, C], with C now at
                    // 1; updateFolds rebuilds every row, so the click handlers pick up the new
                    // indices.
                    currentFoldInfo.folds = ArrayUtils.remove(currentFoldInfo.folds, rowNum);
                    updateSaveButton();
                    updateFolds();
                });
    }

    // Update the list of current folds at the top
    public void updateFolds() {
        // The list is rebuilt from scratch on every call, so old rows must be cleared first or
        // they would appear twice.
        foldsVBox.getChildren().clear();
        // A null record, null folds or an empty array all leave the list blank.
        if (currentFoldInfo != null && currentFoldInfo.folds != null && currentFoldInfo.folds.length > 0) {
            Integer i = 0;

            for (FoldType thisFold : currentFoldInfo.folds) {

                VBox thisVBox = new VBox();
                VBox.setVgrow(thisVBox, Priority.ALWAYS);
                thisVBox.setSpacing(3);

                Label mainLabel = new Label(thisFold.label); // this is where you put the fold label

                mainLabel.setFont(Font.font("Arial", FontWeight.BOLD,13));
                mainLabel.setUnderline(true);

                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);
                // Copies the counter into an effectively final local for the lambdas, tying each
                // row's edit and delete icons to that row's index when the row is built.
                int finalI = i;
                editImageView.setOnMouseClicked(e -> doEditFold(finalI));
                // Picking on bounds lets clicks on transparent pixels of the icon count as well.
                editImageView.setPickOnBounds(true);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> doDeleteFold(finalI));
                deleteImageView.setPickOnBounds(true);

                HBox labelHBox = new HBox();
                labelHBox.setSpacing(5);
                labelHBox.getChildren().addAll(mainLabel, editImageView, deleteImageView);

                thisVBox.getChildren().add(labelHBox);

                // The detail line joins section values with "; " in a fixed order: inter-limb,
                // closure, orientation, symmetry, vergence, wavelength, amplitude, style,
                // continuity, facing. For example, angles [Gentle, Open], closure Rounded,
                // orientation Upright and symmetry Symmetric give "Gentle, Open; Rounded; Upright;
                // Symmetric; " before the later sections.
                String detailString = "";
                String delimeter = "";

                if (thisFold.interLimbAngle != null && thisFold.interLimbAngle.length > 0) {
                    for (String thisAngle : thisFold.interLimbAngle) {
                        // For the Other entry, the user's own text replaces the word, and nothing
                        // is added when that text is missing; the delimiter still moves on after
                        // every entry. [Open, Other] with other text "Kinked" gives "Open, Kinked;
                        // ".
                        if (!thisAngle.equals("Other")) {
                            detailString = detailString + delimeter + thisAngle;
                        } else {
                            if (thisFold.interLimbAngleOther != null && !thisFold.interLimbAngleOther.equals("")) {
                                detailString = detailString + delimeter + thisFold.interLimbAngleOther;
                            }
                        }
                        delimeter = ", ";
                    }
                    detailString = detailString + "; ";
                }

                // For closure, style, continuity and facing, a stored "Other" is replaced by its
                // companion text, and the section is skipped when that text is null.
                if (thisFold.closure != null) {
                    if (!thisFold.closure.equals("Other")) {
                        detailString = detailString + thisFold.closure + "; ";
                    } else {
                        if (thisFold.closureOther != null) {
                            detailString = detailString + thisFold.closureOther + "; ";
                        }
                    }
                }

                if (thisFold.orientationAxialTrace != null && !thisFold.orientationAxialTrace.equals("")) {
                    detailString = detailString + thisFold.orientationAxialTrace + "; ";
                }

                if (thisFold.symmetry != null && !thisFold.symmetry.equals("")) {
                    detailString = detailString + thisFold.symmetry + "; ";
                }

                if (thisFold.vergence != null && !thisFold.vergence.equals("")) {
                    detailString = detailString + thisFold.vergence + "; ";
                }

                if (thisFold.wavelength != null && !thisFold.wavelength.equals("")) {
                    detailString = detailString + "Wavelength: " + thisFold.wavelength + thisFold.wavelengthUnit + "; ";
                }

                if (thisFold.amplitude != null && !thisFold.amplitude.equals("")) {
                    detailString = detailString + "Amplitude: " + thisFold.amplitude + thisFold.amplitudeUnit + "; ";
                }

                if (thisFold.foldStyle != null) {
                    if (!thisFold.foldStyle.equals("Other")) {
                        detailString = detailString + thisFold.foldStyle + "; ";
                    } else {
                        if (thisFold.foldStyleOther != null) {
                            detailString = detailString + thisFold.foldStyleOther + "; ";
                        }
                    }
                }

                if (thisFold.foldContinuity != null) {
                    if (!thisFold.foldContinuity.equals("Other")) {
                        detailString = detailString + thisFold.foldContinuity + "; ";
                    } else {
                        if (thisFold.foldContinuityOther != null) {
                            detailString = detailString + thisFold.foldContinuityOther + "; ";
                        }
                    }
                }

                if (thisFold.facing != null) {
                    if (!thisFold.facing.equals("Other")) {
                        detailString = detailString + thisFold.facing + "; ";
                    } else {
                        if (thisFold.facingOther != null) {
                            detailString = detailString + thisFold.facingOther + "; ";
                        }
                    }
                }

                Label thisLabel = new Label(detailString); // this is where you put the fold description
                // Wrapping within 500 pixels keeps long detail lines from widening the list.
                thisLabel.setMaxWidth(500);
                thisLabel.setWrapText(true);
                HBox thisHBox = new HBox();
                thisHBox.getChildren().add(thisLabel);
                thisVBox.getChildren().add(thisHBox);
                // The 10-pixel left margin indents the details under the fold's label.
                VBox.setMargin(thisHBox, new Insets(0, 0, 0, 10));

                foldsVBox.getChildren().add(thisVBox);

                i++;
            }
        }
        straboMicroUtil.dumpVar(currentFoldInfo);
    }

    // Add a fold to the list of current folds
    @FXML
    void doAdd(ActionEvent event) {
        // Builds a new FoldType from the form; a field whose control is empty is left unset rather
        // than stored as an empty string.
        FoldType thisFold = new FoldType();

        if (!labelTextField.getText().equals("")) {
            thisFold.setLabel(labelTextField.getText());
        }

        // Inter-Limb
        String[] interLimbArray = {};
        if (interLimbGentleCheckBox.isSelected()) {
            interLimbArray = ArrayUtils.add(interLimbArray, "Gentle");
        }
        if (interLimbOpenCheckBox.isSelected()) {
            interLimbArray = ArrayUtils.add(interLimbArray, "Open");
        }
        if (interLimbCloseCheckBox.isSelected()) {
            interLimbArray = ArrayUtils.add(interLimbArray, "Close");
        }
        if (interLimbTightCheckBox.isSelected()) {
            interLimbArray = ArrayUtils.add(interLimbArray, "Tight");
        }
        if (interLimbIsoclinalCheckBox.isSelected()) {
            interLimbArray = ArrayUtils.add(interLimbArray, "Isoclinal");
        }
        if (interLimbFanCheckBox.isSelected()) {
            interLimbArray = ArrayUtils.add(interLimbArray, "Fan");
        }
        // Other is stored as the literal word, and the user's text is kept separately in
        // interLimbAngleOther; updateFolds shows that text in its place. Closure, style,
        // continuity and facing below split their values the same way.
        if (interLimbOtherCheckBox.isSelected()) {
            interLimbArray = ArrayUtils.add(interLimbArray, "Other");
            if (!interLimbOtherTextField.getText().equals("")) {
                thisFold.setInterLimbAngleOther(interLimbOtherTextField.getText());
            }
        }
        if (interLimbArray.length > 0) {
            thisFold.setInterLimbAngle(interLimbArray);
        }

        // Fold Closure
        if (closureRoundedRadioButton.isSelected()) {
            thisFold.setClosure("Rounded");
        }
        if (closureAngularRadioButton.isSelected()) {
            thisFold.setClosure("Angular (Chevron/Kink)");
        }
        if (closureOtherRadioButton.isSelected()) {
            thisFold.setClosure("Other");
            if (!closureOtherTextField.getText().equals("")) {
                thisFold.setClosureOther(closureOtherTextField.getText());
            }
        }

        // Axial Trace Orientation
        if (orientationUprightRadioButton.isSelected()) {
            thisFold.setOrientationAxialTrace("Upright");
        }
        if (orientationInclinedRadioButton.isSelected()) {
            thisFold.setOrientationAxialTrace("Inclined");
        }
        if (orientationOverturnedRadioButton.isSelected()) {
            thisFold.setOrientationAxialTrace("Overturned");
        }
        if (orientationRecumbentRadioButton.isSelected()) {
            thisFold.setOrientationAxialTrace("Recumbent");
        }

        // Fold Symmetry
        if (symmetricRadioButton.isSelected()) {
            thisFold.setSymmetry("Symmetric");
        }
        if (asymmetricRadioButton.isSelected()) {
            thisFold.setSymmetry("Asymmetric");
        }

        // Vergence
        if (!vergenceTextField.getText().equals("")) {
            thisFold.setVergence(vergenceTextField.getText());
        }

        // Wavelength
        if (!wavelengthTextField.getText().equals("") && !wavelengthTextField.getText().equals(".")) {
            thisFold.setWavelength(Double.valueOf(wavelengthTextField.getText()));
            thisFold.setWavelengthUnit(wavelengthUnitChoiceBox.getSelectionModel().getSelectedItem().id);
        }

        // Amplitude
        if (!amplitudeTextField.getText().equals("") && !amplitudeTextField.getText().equals(".")) {
            thisFold.setAmplitude(Double.valueOf(amplitudeTextField.getText()));
            thisFold.setAmplitudeUnit(amplitudeUnitChoiceBox.getSelectionModel().getSelectedItem().id);
        }

        // Fold Style
        if (styleParallelRadioButton.isSelected()) {
            thisFold.setFoldStyle("Parallel (Concentric)");
        }
        if (styleSimilarRadioButton.isSelected()) {
            thisFold.setFoldStyle("Similar");
        }
        if (stylePtygmaticRadioButton.isSelected()) {
            thisFold.setFoldStyle("Ptygmatic");
        }
        if (styleFaultRelatedRadioButton.isSelected()) {
            thisFold.setFoldStyle("Fault-Related");
        }
        if (styleBoxRadioButton.isSelected()) {
            thisFold.setFoldStyle("Box");
        }
        if (styleKinkRadioButton.isSelected()) {
            thisFold.setFoldStyle("Kink");
        }
        if (styleOtherRadioButton.isSelected()) {
            thisFold.setFoldStyle("Other");
            if (!styleOtherTextField.getText().equals("")) {
                thisFold.setFoldStyleOther(styleOtherTextField.getText());
            }
        }

        // Fold Continuity
        if (continuityHarmonicRadioButton.isSelected()) {
            thisFold.setFoldContinuity("Harmonic");
        }
        if (continuityDisharmonicRadioButton.isSelected()) {
            thisFold.setFoldContinuity("Disharmonic");
        }
        if (continuityOtherRadioButton.isSelected()) {
            thisFold.setFoldContinuity("Other");
            if (!continuityOtherTextField.getText().equals("")) {
                thisFold.setFoldContinuityOther(continuityOtherTextField.getText());
            }
        }

        // Facing
        if (facingSynclineRadioButton.isSelected()) {
            thisFold.setFacing("Syncline");
        }
        if (facingAnticlineRadioButton.isSelected()) {
            thisFold.setFacing("Anticline");
        }
        if (facingAntiformalSynclineRadioButton.isSelected()) {
            thisFold.setFacing("Antiformal");
        }
        if (facingSynformalAnticlineRadioButton.isSelected()) {
            thisFold.setFacing("Synformal");
        }
        if (facingOtherRadioButton.isSelected()) {
            thisFold.setFacing("Other");
            if (!facingOtherTextField.getText().equals("")) {
                thisFold.setFacingOther(facingOtherTextField.getText());
            }
        }

        // ArrayUtils.add returns a new array one longer with the fold at the end, and it builds a
        // one-element array when folds is null, so the first fold needs no special case.
        currentFoldInfo.folds = ArrayUtils.add(currentFoldInfo.folds, thisFold);
        updateFolds();

        straboMicroUtil.dumpVar(thisFold);

        // Save is enabled and the form is then reset; the reset comes after every control has been
        // read into the new fold.
        updateSaveButton();
        clearInterface();
    }

    // Enable the save button once something has changed
    public void updateSaveButton() {
        nextButton.setDisable(false);
    }

    // These are the two current buttons at the bottom of the panel
    @FXML
    void doCancel(ActionEvent event) { // Cancel button
        // Restores the array captured at setup, undoing adds, deletes and row replacements on the
        // shared record. Notes are untouched because only doNext writes them. A fresh record from
        // setup was never passed to straboMicroData, so it is simply left behind.
        currentFoldInfo.folds = originalFolds;
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Writes the notes, saves the whole record for the current level, refreshes the front page and
     * closes the window.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException { // next/save button

        // Notes are written when the area has text. An emptied area clears any earlier notes
        // on currentFoldInfo.
        if (!notesTextArea.getText().equals("")) {
            currentFoldInfo.setNotes(notesTextArea.getText());
        } else {
            currentFoldInfo.setNotes(null);
        }

        System.out.println("************* Current Fold Info ******************");
        straboMicroUtil.dumpVar(currentFoldInfo);

        // The target's id tells straboMicroData which spot or micrograph receives the record; the
        // matching details view is then redrawn from the saved data.
        if (editLevel.equals("spot")) {
            straboMicroData.saveSpotFoldInfo(currentFoldInfo, currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        } else if (editLevel.equals("micrograph")) {
            System.out.println("************* Current Fold Info ******************");
            straboMicroUtil.dumpVar(currentFoldInfo);
            straboMicroData.saveMicrographFoldInfo(currentFoldInfo, currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }
        // mark the project as having unsaved changes
        frontPageController.setNeedToSave(true);

        // update status of "detailed notes" button on left side panel
        frontPageController.refreshDetailedNotes();

        // Closes the window through the Save button's scene; any node in this scene would give the
        // same window.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    // utility converter for ChoiceBox objects
    StringConverter<SimplePickerType> stringConverter =
            new StringConverter<SimplePickerType>()
            {
                // The choice boxes show each unit by its name field.
                @Override
                public String toString(SimplePickerType object)
                {
                    return object.name;
                }

                // Returns null because the choice boxes are not editable, so typed text is never
                // turned back into an item.
                @Override
                public SimplePickerType fromString(String string)
                {
                    return null;
                }
            };

    // get and set methods for instance variables
    public FrontPageController getFrontPageController() {
        return this.frontPageController;
    }

    /**
     * Needed by doNext, which calls back into the front page after saving.
     */
    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public MicrographMetadataType getCurrentMicrograph() {
        return this.currentMicrograph;
    }

    /**
     * Set before setupInterface when editLevel is "micrograph".
     */
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    public SpotMetadataType getCurrentSpot() {
        return this.currentSpot;
    }

    /**
     * Set before setupInterface when editLevel is "spot".
     */
    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }

    public String getEditLevel() {
        return this.editLevel;
    }

    /**
     * Must be "micrograph" or "spot" and set before setupInterface, together with the matching
     * target setter.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

}
