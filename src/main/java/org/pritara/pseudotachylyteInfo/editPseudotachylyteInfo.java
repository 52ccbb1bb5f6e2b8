/*
 * Lets the user list, add, edit and delete the pseudotachylyte descriptions attached to one
 * micrograph or one spot, then saves the whole set together with notes and reasoning. The caller
 * sets the front page controller, the edit level and the matching micrograph or spot, then calls
 * setupInterface. That method creates the shared input controls, wires their handlers and draws
 * the existing list. Ticking one of eight section checkboxes fills that section's box with fields,
 * and doAdd turns the form into a PseudotachylyteType appended to currentPseudotachylyteInfo. Edit
 * and delete icons on each listed entry act on its array position, and updatePseudotachylytes
 * redraws after every change. doNext writes the info through straboMicroData and refreshes the
 * front page, while doCancel restores the array captured at setup.
 */
package org.pritara.pseudotachylyteInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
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
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.PseudotachylyteInfoType;
import org.pritara.datatypes.PseudotachylyteType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.mineralogy.mineralNames;
import org.pritara.util.autoCompleteTextField;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * One instance serves one dialog. Its input controls are instance fields, created once and moved
 * in and out of the section boxes as sections are ticked, so a section's values persist until the
 * matching clear method empties them.
 */
public class editPseudotachylyteInfo {
    /**
     * Receives the detail refresh, the need-to-save flag and the detailed-notes refresh after
     * doNext stores the info, so it must be set before Next can be pressed.
     */
    FrontPageController frontPageController;
    /**
     * Read only on the "micrograph" path. It supplies the existing info object, the name for the
     * top label and the id passed to straboMicroData when saving.
     */
    MicrographMetadataType currentMicrograph;
    /**
     * Read only on the "spot" path, where it plays the same three roles as currentMicrograph:
     * source of existing info, name for the top label and id for saving.
     */
    SpotMetadataType currentSpot;

    /**
     * Compared with equals in setupInterface and doNext, so it must be non-null before either
     * runs. Only the values "micrograph" and "spot" select a branch.
     */
    String editLevel;

    /**
     * Holds the info under edit. It is the micrograph's or spot's own object when one existed,
     * otherwise a fresh one. Add and delete replace its pseudotachylytes array with a new array,
     * and edits write into that array in place.
     */
    PseudotachylyteInfoType currentPseudotachylyteInfo;
    /**
     * Holds a copy of the entries array taken at setup. Because add and delete build new arrays
     * and edits write into the live array, this copy keeps the setup contents. It stays null when
     * the micrograph or spot had no info yet.
     */
    private PseudotachylyteType[] originalPseudotachylytes;

    // matrix-groundmass
    TextField matrixGroundmassColorTextField = new TextField();
    /**
     * Joins Yes and No so that selecting one deselects the other. The buttons are attached to it
     * in setupInterface.
     */
    ToggleGroup matrixGroundmassConstraintsOnCompositionToggleGroup = new ToggleGroup();
    RadioButton matrixGroundmassConstraintsOnCompositionYes = new RadioButton("Yes");
    RadioButton matrixGroundmassConstraintsOnCompositionNo = new RadioButton("No");
    /**
     * Holds the constraints text field only while Yes is selected.
     * handleMatrixConstraintsRadioButton empties or refills it, and the matrix checkbox handler
     * places it under the Yes/No row.
     */
    HBox matrixGroundmassConstraintsHBox = new HBox();
    /**
     * Its text becomes matrixGroundmassConstraintsOnCompositionDetails in doAdd, but only when Yes
     * is selected and the text is non-empty.
     */
    TextField matrixGroundMassConstraintsTextField = new TextField();

    // microcrystallites

    Button addCrystallitesMineralButton;
    /**
     * These Add buttons and the auto-complete fields below stay null until setupInterface creates
     * them. The section handlers that place them in the layout therefore depend on setupInterface
     * having run first.
     */
    Button addSurvivorClastsMineralButton;
    Button addSulfideOxideMineralButton;
    Button addVesciclesAmygdulesMineralButton;
    /**
     * Typing here offers mineral names. An exact match with a list entry, or a press of the Add
     * button, appends the typed name to crystallitesMineralogyTextField.
     */
    autoCompleteTextField crystallitesAutoField;
    /**
     * Accumulates mineral names joined by ", ", for example "A" then adding "B" gives "A, B".
     * setupInterface makes it read-only, so its Clear button is the way to empty it.
     */
    TextField crystallitesMineralogyTextField = new TextField();
    CheckBox crystallitesEuhedralCheckBox = new CheckBox("Euhedral");
    CheckBox crystallitesSubhedralCheckBox = new CheckBox("Subhedral");
    CheckBox crystallitesAnhedralCheckBox = new CheckBox("Anhedral");
    /**
     * Ticking shows the free-text shape field through handleCrystallitesOtherShapeCheckBox. In
     * doAdd it contributes "Other" to the shapes array.
     */
    CheckBox crystallitesOtherCheckBox = new CheckBox("Other");
    CheckBox crystallitesDendriticCheckBox = new CheckBox("Dendritic");
    CheckBox crystallitesSpheruliticCheckBox = new CheckBox("Spherulitic");
    CheckBox crystallitesSpinifexCheckBox = new CheckBox("Spinifex");
    /**
     * Sits permanently in the shapes grid. Only its child text field is added or removed, so
     * toggling Other never rebuilds the grid.
     */
    HBox crystallitesOtherShapeHBox = new HBox();
    TextField crystallitesOtherShapeTextField = new TextField();
    /**
     * A listener set up in setupInterface limits this field to digits with at most one dot.
     */
    TextField crystallitesLowerSizeTextField = new TextField();
    /**
     * Created in setupInterface with um, mm and cm, with the first entry selected. The selected
     * item's id is stored as the unit only when a lower size is entered.
     */
    ChoiceBox<SimplePickerType> crystallitesLowerSizeUnit;
    TextField crystallitesUpperSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> crystallitesUpperSizeUnit;
    /**
     * Zoning Yes and No share this group, so exactly one of them is selected once the section is
     * built.
     */
    ToggleGroup crystallitesZoningToggleGroup = new ToggleGroup();
    RadioButton crystallitesZoningYes = new RadioButton("Yes");
    RadioButton crystallitesZoningNo = new RadioButton("No");
    TextField crystallitesZoningTextField = new TextField();
    TextField crystallitesDistributionTextField = new TextField();
    /**
     * Holds the zoning details field only while Yes is selected.
     */
    HBox crystallitesZoningHBox = new HBox();

    // survivorClasts
    autoCompleteTextField survivorClastsAutoField;
    /**
     * Receives names from the survivor clasts picker, joined with ", " the same way as the
     * crystallites list.
     */
    TextField survivorClastsMineralogyTextField = new TextField();
    TextField survivorClastsMarginDescriptionTextField = new TextField();
    TextField survivorClastsDistributionTextField = new TextField();

    // sulfide/oxide droplets
    autoCompleteTextField sulphideOxideAutoField;
    /**
     * Receives names from the sulphide/oxide picker and is made read-only in setupInterface. Only
     * its Clear button empties it.
     */
    TextField sulphideOxideMineralogyTextField = new TextField();
    TextField sulphideOxideLowerSizeTextField = new TextField();
    /**
     * Offers um, mm and cm, with um selected by default. Its id is stored only when the lower size
     * holds a usable number.
     */
    ChoiceBox<SimplePickerType> sulphideOxideLowerSizeUnit;
    TextField sulphideOxideUpperSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> sulphideOxideUpperSizeUnit;
    TextField sulphideOxideDistributionTextField = new TextField();

    // fabric
    TextField fabricDescriptionTextField = new TextField();

    // injection features
    TextField injectionFeaturesApertureTextField = new TextField();
    /**
     * The aperture unit. It is read in doAdd only when the aperture text is neither empty nor a
     * lone dot.
     */
    ChoiceBox<SimplePickerType> injectionFeaturesApertureUnitChoiceBox;
    TextField injectionFeaturesLengthTextField = new TextField();
    /**
     * The length unit, read under the same rule as the aperture unit.
     */
    ChoiceBox<SimplePickerType> injectionFeaturesLengthUnitChoiceBox;

    // chilled margins
    TextField chilledMarginsDescriptionTextField = new TextField();

    // vesicles/amygdules
    autoCompleteTextField vesciclesAmygdulesAutoField;
    /**
     * Read-only list of vesicle/amygdule minerals built by its picker, emptied by its Clear button
     * or by clearVesciclesAmygdules.
     */
    TextField vesciclesAmygdulesMineralogyTextField = new TextField();
    TextField vesciclesAmygdulesLowerSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> vesciclesAmygdulesLowerSizeUnit;
    TextField vesciclesAmygdulesUpperSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> vesciclesAmygdulesUpperSizeUnit;
    TextField vesciclesAmygdulesDistributionTextField = new TextField();

    /**
     * Shows which micrograph or spot is being edited. setupInterface sets its text from the
     * object's name.
     */
    @FXML
    private Label topLabel;

    /**
     * Shows the saved entries. updatePseudotachylytes empties and rebuilds it after setup and
     * after every add, edit and delete.
     */
    @FXML
    private VBox pseudotachylytesVBox;

    /**
     * Gives the name of the entry being added. Each key typed re-checks Add, which stays disabled
     * while this field is empty.
     */
    @FXML
    private TextField pseudotachylyteLabel;

    /**
     * Each of the eight section checkboxes pairs with the VBox declared after it. Ticking fills
     * the box through its handle method, and unticking calls the matching clear method, which
     * empties the box and unticks the checkbox.
     */
    @FXML
    private CheckBox matrixGroundmassCheckBox;

    @FXML
    private VBox matrixGroundmassVBox;

    @FXML
    private CheckBox microCrystallitesCheckBox;

    @FXML
    private VBox microCrystallitesVBox;

    @FXML
    private CheckBox survivorClastsCheckBox;

    @FXML
    private VBox survivorClastsVBox;

    @FXML
    private CheckBox sulphideOxideDropletsCheckBox;

    @FXML
    private VBox sulphideOxideDropletsVBox;

    @FXML
    private CheckBox fabricCheckBox;

    @FXML
    private VBox fabricVBox;

    @FXML
    private CheckBox injectionFeaturesCheckBox;

    @FXML
    private VBox injectionFeaturesVBox;

    @FXML
    private CheckBox chilledMarginsCheckBox;

    @FXML
    private VBox chilledMarginsVBox;

    @FXML
    private CheckBox vesiclesAmygdulesCheckBox;

    @FXML
    private VBox vesiclesAmygdulesVBox;

    /**
     * Enabled only by updateAddButton. doAdd ends with clearInterface, which disables it again
     * until a new label and section are given.
     */
    @FXML
    private Button addButton;

    /**
     * Prefilled from the stored reasoning. doNext saves its text, or null when the area is empty.
     */
    @FXML
    private TextArea reasoningTextArea;

    /**
     * Prefilled from the stored notes and saved by doNext under the same empty-means-null rule as
     * the reasoning.
     */
    @FXML
    private TextArea notesTextArea;

    @FXML
    private Button cancelButton;

    /**
     * Disabled at setup and enabled by updateSaveButton after a change. Its scene also supplies
     * the window that doCancel and doNext close.
     */
    @FXML
    private Button nextButton;


    // *******************************************************************
    // *******************************************************************
    // Handling stuff
    // *******************************************************************
    // *******************************************************************
    public void handleMatrixGroundmassCheckBox() {
        // The matrix section is rebuilt from scratch on each tick. The VBox is emptied first so
        // the shared color and constraints controls are never added twice to one parent, which
        // JavaFX rejects.
        if(matrixGroundmassCheckBox.isSelected()) {
            // matrix-groundmass is checkbox selected, make the color option
            matrixGroundmassVBox.getChildren().clear();

            HBox colorHBox = new HBox();
            colorHBox.setAlignment(Pos.CENTER_LEFT);
            colorHBox.setSpacing(5.0);
            colorHBox.getChildren().add(new Label("Color:"));
            colorHBox.getChildren().add(matrixGroundmassColorTextField);
            matrixGroundmassVBox.getChildren().add(colorHBox);

            HBox constraintsHBox = new HBox();
            constraintsHBox.setSpacing(5.0);
            // Calling setSelected does not fire the radio button's action handler. The constraints
            // holder is therefore filled directly a few steps below instead of through
            // handleMatrixConstraintsRadioButton.
            matrixGroundmassConstraintsOnCompositionYes.setSelected(true);
            constraintsHBox.getChildren().addAll(
                    new Label("Constraints on Composition:"), matrixGroundmassConstraintsOnCompositionYes,
                    matrixGroundmassConstraintsOnCompositionNo);
            matrixGroundmassVBox.getChildren().add(constraintsHBox);
            // by default yes will be selected, prompt is set to add additional details
            matrixGroundmassConstraintsHBox.getChildren().clear();
            // The holder is emptied before the field is added, because a previous tick may have
            // left the field in it while a previous No left it empty. Clearing first gives one
            // copy either way.
            matrixGroundmassConstraintsHBox.getChildren().add(matrixGroundMassConstraintsTextField);
            matrixGroundmassVBox.getChildren().add(matrixGroundmassConstraintsHBox);
        } else {
            // is not selected, clear the item
            clearMatrixGroundmass();
        }
        // Runs on both branches, so unticking the last ticked section disables Add again.
        updateAddButton();
    }

    /**
     * Runs from either radio button. Both branches clear the typed constraints, so switching Yes
     * to No and back starts with an empty field. Only the Yes branch puts the field back into the
     * holder.
     */
    public void handleMatrixConstraintsRadioButton() {
        System.out.println("handle radio button");

        if (matrixGroundmassConstraintsOnCompositionYes.isSelected()) {
            matrixGroundmassConstraintsHBox.getChildren().clear();
            matrixGroundMassConstraintsTextField.clear();
            matrixGroundmassConstraintsHBox.getChildren().add(matrixGroundMassConstraintsTextField);
        } else {
            // is not selected, clear the item
            matrixGroundmassConstraintsHBox.getChildren().clear();
            matrixGroundMassConstraintsTextField.clear();
        }
        updateAddButton();
    }

    /**
     * Builds the crystallites section in a fixed order: mineralogy picker, shapes grid, size
     * range, zoning choice with its details box, and distribution. The controls are shared fields,
     * so setupInterface must have created the auto field, Add button and unit choice boxes before
     * this runs.
     */
    public void handleMicroCrystallitesCheckBox() {
        if ( microCrystallitesCheckBox.isSelected() ) {
            microCrystallitesVBox.getChildren().clear();

            HBox mineralogyHBox = new HBox();
            mineralogyHBox.setSpacing(5.0);

            VBox mineralogyVBox = new VBox();
            mineralogyVBox.setSpacing(3.0);

            HBox mineralogyTextFieldHBox = new HBox();
            mineralogyTextFieldHBox.setSpacing(5.0);
            Button clearMineralogyButton = new Button("Clear");
            // Each rebuild creates a new Clear button. It empties the read-only mineral list,
            // which is the way to remove names once they are added, and then re-checks Add.
            clearMineralogyButton.setOnAction(e -> {
                crystallitesMineralogyTextField.clear();
                updateAddButton();
            });
            mineralogyTextFieldHBox.getChildren().addAll(crystallitesMineralogyTextField, clearMineralogyButton);

            HBox crystallitesHBox = new HBox();
            crystallitesHBox.setSpacing(10.0);
            // The picker row holds the auto-complete field and its Add button side by side, above
            // the accumulated list with its Clear button.
            crystallitesHBox.getChildren().addAll(crystallitesAutoField, addCrystallitesMineralButton);

            mineralogyVBox.getChildren().addAll(crystallitesHBox, mineralogyTextFieldHBox);

            mineralogyHBox.getChildren().addAll(new Label("Mineralogy:"), mineralogyVBox);


            microCrystallitesVBox.getChildren().add(mineralogyHBox);

            // shape
            GridPane shapesGridPane = new GridPane();
            shapesGridPane.setHgap(5.0);
            shapesGridPane.setVgap(5.0);
            // GridPane.add takes column, row, column span and row span. The label sits at column
            // 0, the six fixed shapes fill rows 0 and 1 in threes, and row 2 holds Other with its
            // text box spanning columns 2 and 3.
            shapesGridPane.add(new Label("Shapes:"), 0, 0, 1, 1);
            shapesGridPane.add(crystallitesEuhedralCheckBox, 1, 0, 1, 1);
            shapesGridPane.add(crystallitesSubhedralCheckBox, 2, 0, 1, 1);
            shapesGridPane.add(crystallitesAnhedralCheckBox, 3, 0, 1, 1);
            shapesGridPane.add(crystallitesDendriticCheckBox, 1, 1, 1, 1);
            shapesGridPane.add(crystallitesSpheruliticCheckBox, 2, 1, 1, 1);
            shapesGridPane.add(crystallitesSpinifexCheckBox, 3, 1, 1, 1);
            shapesGridPane.add(crystallitesOtherCheckBox, 1, 2, 1, 1);
            shapesGridPane.add(crystallitesOtherShapeHBox, 2, 2, 2, 1);
            microCrystallitesVBox.getChildren().add(shapesGridPane);

            // sizes
            HBox sizesHBox = new HBox();
            sizesHBox.setSpacing(5.0);
            sizesHBox.setAlignment(Pos.CENTER_LEFT);
            // Lower and upper bounds each have their own unit, for example 5 um to 2 mm, and doAdd
            // stores each unit only alongside its own size.
            sizesHBox.getChildren().addAll(
                    new Label("Sizes:"),
                    crystallitesLowerSizeTextField,
                    crystallitesLowerSizeUnit,
                    new Label(" to "),
                    crystallitesUpperSizeTextField,
                    crystallitesUpperSizeUnit
            );
            microCrystallitesVBox.getChildren().add(sizesHBox);

            // zoning
            HBox zoningHBox = new HBox();
            zoningHBox.setSpacing(5.0);
            // Zoning returns to Yes on every rebuild, which matches the details box being filled a
            // few steps later. This call does not run the zoning radio handler.
            crystallitesZoningYes.setSelected(true);
            zoningHBox.getChildren().addAll(new Label("Zoning:"), crystallitesZoningYes, crystallitesZoningNo);
            microCrystallitesVBox.getChildren().add(zoningHBox);

            // zoning details
            microCrystallitesVBox.getChildren().add(crystallitesZoningHBox);
            // The holder is cleared before adding the details field, so a rebuild after an earlier
            // Yes does not put the field in twice.
            crystallitesZoningHBox.getChildren().clear();
            crystallitesZoningHBox.getChildren().add(crystallitesZoningTextField);

            // crystallites distribution
            HBox distHBox = new HBox();
            distHBox.setSpacing(5.0);
            distHBox.setAlignment(Pos.CENTER_LEFT);
            distHBox.getChildren().addAll(new Label("Distribution:"), crystallitesDistributionTextField);
            microCrystallitesVBox.getChildren().add(distHBox);
        } else {
            // Unticking resets every crystallite control, including shape boxes, sizes and units,
            // and unticks the box, so a later tick starts from empty fields.
            clearCrystallites();
        }
        updateAddButton();
    }

    /**
     * Follows the same pattern as the matrix constraints. Yes shows an empty details field, No
     * hides it, and both clear any zoning details already typed.
     */
    public void handleCrystallitesZoningRadioButton() {
        System.out.println("handle zoning radio button");

        if ( crystallitesZoningYes.isSelected() ) {
            crystallitesZoningHBox.getChildren().clear();
            crystallitesZoningTextField.clear();
            crystallitesZoningHBox.getChildren().add(crystallitesZoningTextField);
        } else {
            crystallitesZoningHBox.getChildren().clear();
            crystallitesZoningTextField.clear();
        }
        updateAddButton();
    }

    /**
     * Toggles the free-text shape field inside its fixed holder. Both branches clear the text, so
     * unticking Other discards the typed shape and doAdd then stores no otherShape.
     */
    public void handleCrystallitesOtherShapeCheckBox() {
        if ( crystallitesOtherCheckBox.isSelected() ) {
            crystallitesOtherShapeTextField.clear();
            crystallitesOtherShapeHBox.getChildren().clear();
            crystallitesOtherShapeHBox.getChildren().add( crystallitesOtherShapeTextField );
        } else {
            crystallitesOtherShapeTextField.clear();
            crystallitesOtherShapeHBox.getChildren().clear();
        }
        updateAddButton();
    }

    /**
     * Builds the survivor clasts section as three rows: the mineralogy picker with its list and
     * Clear button, a margin description and a distribution. This section has no sizes or radio
     * choices.
     */
    public void handleSurvivorClastsCheckBox() {
        if (survivorClastsCheckBox.isSelected()) {
            survivorClastsVBox.getChildren().clear();

            HBox mineralogyHBox = new HBox();
            mineralogyHBox.setSpacing(5.0);

            VBox mineralogyVBox = new VBox();
            mineralogyVBox.setSpacing(3.0);

            HBox mineralogyTextFieldHBox = new HBox();
            mineralogyTextFieldHBox.setSpacing(5.0);
            Button clearMineralogyButton = new Button("Clear");
            clearMineralogyButton.setOnAction(e -> {
                survivorClastsMineralogyTextField.clear();
                updateAddButton();
            });
            mineralogyTextFieldHBox.getChildren().addAll(survivorClastsMineralogyTextField, clearMineralogyButton);

            HBox autoHBox = new HBox();
            autoHBox.setSpacing(10.0);
            autoHBox.getChildren().addAll(survivorClastsAutoField, addSurvivorClastsMineralButton);

            mineralogyVBox.getChildren().addAll(autoHBox, mineralogyTextFieldHBox);

            mineralogyHBox.getChildren().addAll(new Label("Mineralogy:"), mineralogyVBox);

            survivorClastsVBox.getChildren().add(mineralogyHBox);

            // margin description
            HBox marginHBox = new HBox();
            marginHBox.setSpacing(5.0);
            marginHBox.setAlignment(Pos.CENTER_LEFT);
            marginHBox.getChildren().addAll(new Label("Margin Description:"), survivorClastsMarginDescriptionTextField);
            survivorClastsVBox.getChildren().add(marginHBox);
            // distribution
            HBox distHBox = new HBox();
            distHBox.setSpacing(5.0);
            distHBox.setAlignment(Pos.CENTER_LEFT);
            distHBox.getChildren().addAll(new Label("Distribution:"), survivorClastsDistributionTextField);
            survivorClastsVBox.getChildren().add(distHBox);
        } else {
            clearSurvivorClasts();
        }
        updateAddButton();
    }

    /**
     * Builds the sulphide/oxide section from its mineralogy picker, a lower-to-upper size range
     * with separate units and a distribution field.
     */
    public void handleSulphideOxideDropletsCheckBox() {
        if (sulphideOxideDropletsCheckBox.isSelected()) {
            sulphideOxideDropletsVBox.getChildren().clear();
            HBox mineralogyHBox = new HBox();
            mineralogyHBox.setSpacing(5.0);
            VBox mineralogyVBox = new VBox();
            mineralogyVBox.setSpacing(3.0);
            HBox mineralogyTextFieldHBox = new HBox();
            mineralogyTextFieldHBox.setSpacing(5.0);
            Button clearMineralogyButton = new Button("Clear");
            clearMineralogyButton.setOnAction(e -> {
                sulphideOxideMineralogyTextField.clear();
                updateAddButton();
            });
            mineralogyTextFieldHBox.getChildren().addAll(sulphideOxideMineralogyTextField, clearMineralogyButton);
            HBox autoHBox = new HBox();
            autoHBox.setSpacing(10.0);
            autoHBox.getChildren().addAll(sulphideOxideAutoField, addSulfideOxideMineralButton);
            mineralogyVBox.getChildren().addAll(autoHBox, mineralogyTextFieldHBox);
            mineralogyHBox.getChildren().addAll(new Label("Mineralogy:"), mineralogyVBox);
            sulphideOxideDropletsVBox.getChildren().add(mineralogyHBox);

            // sizes
            HBox sizesHBox = new HBox();
            sizesHBox.setSpacing(5.0);
            sizesHBox.setAlignment(Pos.CENTER_LEFT);
            sizesHBox.getChildren().addAll(
                    new Label("Sizes:"),
                    sulphideOxideLowerSizeTextField,
                    sulphideOxideLowerSizeUnit,
                    new Label(" to "),
                    sulphideOxideUpperSizeTextField,
                    sulphideOxideUpperSizeUnit
            );
            sulphideOxideDropletsVBox.getChildren().add(sizesHBox);

            // distribution
            HBox distHBox = new HBox();
            distHBox.setSpacing(5.0);
            distHBox.setAlignment(Pos.CENTER_LEFT);
            distHBox.getChildren().addAll(new Label("Distribution:"), sulphideOxideDistributionTextField);
            sulphideOxideDropletsVBox.getChildren().add(distHBox);
        } else {
            clearSulphideOxideDroplets();
        }
        updateAddButton();
    }

    /**
     * Fabric has a single description row. Unticking calls clearFabric, which empties both the
     * description and the box.
     */
    public void handleFabricCheckBox() {
        if (fabricCheckBox.isSelected()) {
            fabricVBox.getChildren().clear();
            // description
            HBox descHBox = new HBox();
            descHBox.setSpacing(5.0);
            descHBox.setAlignment(Pos.CENTER_LEFT);
            descHBox.getChildren().addAll(new Label("Description:"), fabricDescriptionTextField);
            fabricVBox.getChildren().add(descHBox);

        } else {
            clearFabric();
        }
        updateAddButton();
    }

    /**
     * Injection features record an aperture and a length, each a number with its own unit choice
     * box, placed on two rows.
     */
    public void handleInjectionFeaturesCheckBox() {
        if (injectionFeaturesCheckBox.isSelected()) {
            injectionFeaturesVBox.getChildren().clear();
            // aperture
            HBox apertureHBox = new HBox();
            apertureHBox.setSpacing(5.0);
            apertureHBox.setAlignment(Pos.CENTER_LEFT);
            apertureHBox.getChildren().addAll(
                    new Label("Aperture:"),
                    injectionFeaturesApertureTextField,
                    injectionFeaturesApertureUnitChoiceBox
            );
            injectionFeaturesVBox.getChildren().add(apertureHBox);

            // length
            HBox lengthHBox = new HBox();
            lengthHBox.setSpacing(5.0);
            lengthHBox.setAlignment(Pos.CENTER_LEFT);
            lengthHBox.getChildren().addAll(
                    new Label("Length:"),
                    injectionFeaturesLengthTextField,
                    injectionFeaturesLengthUnitChoiceBox
            );
            injectionFeaturesVBox.getChildren().add(lengthHBox);

        } else {
            clearInjectionFeatures();
        }
        updateAddButton();
    }

    /**
     * Chilled margins have only a description row, built and cleared like the fabric section.
     */
    public void handleChilledMarginsCheckBox() {
        if (chilledMarginsCheckBox.isSelected()) {
            chilledMarginsVBox.getChildren().clear();
            // description
            HBox descHBox = new HBox();
            descHBox.setSpacing(5.0);
            descHBox.setAlignment(Pos.CENTER_LEFT);
            descHBox.getChildren().addAll(new Label("Description:"), chilledMarginsDescriptionTextField);
            chilledMarginsVBox.getChildren().add(descHBox);

        } else {
            clearChilledMargins();
        }
        updateAddButton();
    }

    /**
     * Builds the vesicles/amygdules section with the same three parts as the sulphide/oxide one:
     * mineralogy picker, size range with units and distribution.
     */
    public void handleVesciclesAmygdulesCheckBox() {
        if (vesiclesAmygdulesCheckBox.isSelected()) {
            vesiclesAmygdulesVBox.getChildren().clear();

            HBox mineralogyHBox = new HBox();
            mineralogyHBox.setSpacing(5.0);

            VBox mineralogyVBox = new VBox();
            mineralogyVBox.setSpacing(3.0);

            HBox mineralogyTextFieldHBox = new HBox();
            mineralogyTextFieldHBox.setSpacing(5.0);
            Button clearMineralogyButton = new Button("Clear");
            clearMineralogyButton.setOnAction(e -> {
                vesciclesAmygdulesMineralogyTextField.clear();
                updateAddButton();
            });
            mineralogyTextFieldHBox.getChildren().addAll(vesciclesAmygdulesMineralogyTextField, clearMineralogyButton);

            HBox autoHBox = new HBox();
            autoHBox.setSpacing(10.0);
            autoHBox.getChildren().addAll(vesciclesAmygdulesAutoField, addVesciclesAmygdulesMineralButton);

            mineralogyVBox.getChildren().addAll(autoHBox, mineralogyTextFieldHBox);

            mineralogyHBox.getChildren().addAll(new Label("Mineralogy:"), mineralogyVBox);

            vesiclesAmygdulesVBox.getChildren().add(mineralogyHBox);
            // sizes
            HBox sizesHBox = new HBox();
            sizesHBox.setSpacing(5.0);
            sizesHBox.setAlignment(Pos.CENTER_LEFT);
            sizesHBox.getChildren().addAll(
                    new Label("Sizes:"),
                    vesciclesAmygdulesLowerSizeTextField,
                    vesciclesAmygdulesLowerSizeUnit,
                    new Label(" to "),
                    vesciclesAmygdulesUpperSizeTextField,
                    vesciclesAmygdulesUpperSizeUnit
            );
            vesiclesAmygdulesVBox.getChildren().add(sizesHBox);
            // distribution
            HBox distHBox = new HBox();
            distHBox.setSpacing(5.0);
            distHBox.setAlignment(Pos.CENTER_LEFT);
            distHBox.getChildren().addAll(
                    new Label("Distribution:"),
                    vesciclesAmygdulesDistributionTextField
            );
            vesiclesAmygdulesVBox.getChildren().add(distHBox);
        } else {
            clearVesciclesAmygdules();
        }
        updateAddButton();
    }

    // *******************************************************************
    // *******************************************************************
    // Control Stuff
    // *******************************************************************
    // *******************************************************************

    public void setupInterface() throws SQLException {

        // setup the top text
        if (editLevel.equals("micrograph")) {
            // editLevel must be set to "micrograph" or "spot", together with the matching
            // currentMicrograph or currentSpot, before this runs. The existing info object is used
            // directly and not copied. Adds and deletes in this dialog therefore change the
            // micrograph's or spot's object at once. doCancel puts the original list back.
            if (currentMicrograph.pseudotachylyteInfo!=null) {
                // The same object the micrograph holds becomes the one under edit, so its array at
                // this moment is what the copy on the next line records.
                currentPseudotachylyteInfo = currentMicrograph.pseudotachylyteInfo;
                // ArrayUtils.clone copies only the array, so the copy holds the same entry
                // objects. It returns null when the stored array is null.
                originalPseudotachylytes = ArrayUtils.clone(currentPseudotachylyteInfo.pseudotachylytes);
            } else {
                // Without stored info a fresh object is used. This class does not attach it to the
                // micrograph; doNext hands it to straboMicroData with the micrograph id.
                currentPseudotachylyteInfo = new PseudotachylyteInfoType();
            }
            topLabel.setText("Pseudotachylytes for Micrograph " + currentMicrograph.name);
        } else if ( editLevel.equals("spot") ) {
            // Mirrors the micrograph branch, using the spot's own info object and its name for the
            // top label.
            if (currentSpot.pseudotachylyteInfo!=null) {
                currentPseudotachylyteInfo = currentSpot.pseudotachylyteInfo;
                originalPseudotachylytes = ArrayUtils.clone(currentPseudotachylyteInfo.pseudotachylytes);
            } else {
                currentPseudotachylyteInfo = new PseudotachylyteInfoType();
            }
            topLabel.setText("Pseudotachylytes for Spot " + currentSpot.name);
        }

        // *******************************************************************
        //                               matrix-groundmass
        // *******************************************************************
        pseudotachylyteLabel.setOnKeyTyped(e -> updateAddButton());

        // Both radio buttons join one toggle group and call the same handler, which reads the
        // selected button rather than the one clicked.
        matrixGroundmassConstraintsOnCompositionYes.setToggleGroup(matrixGroundmassConstraintsOnCompositionToggleGroup);
        matrixGroundmassConstraintsOnCompositionNo.setToggleGroup(matrixGroundmassConstraintsOnCompositionToggleGroup);
        matrixGroundmassConstraintsOnCompositionYes.setOnAction( e -> handleMatrixConstraintsRadioButton() );
        matrixGroundmassConstraintsOnCompositionNo.setOnAction( e -> handleMatrixConstraintsRadioButton() );
        matrixGroundmassConstraintsHBox.setPrefHeight(0.0);
        matrixGroundmassColorTextField.setOnKeyTyped( e -> updateAddButton() );
        matrixGroundmassColorTextField.setPromptText("Enter color...");
        matrixGroundMassConstraintsTextField.setPromptText("Enter constraints...");
        // Keeps the constraints field at least 300 pixels wide inside its holder.
        matrixGroundMassConstraintsTextField.setMinWidth(300);
        matrixGroundMassConstraintsTextField.setOnKeyTyped( e -> updateAddButton() );

        // Section handlers are attached only here, after the fields they place have been
        // configured.
        matrixGroundmassCheckBox.setOnAction( e -> handleMatrixGroundmassCheckBox() );
        // Indents the constraints field 38 pixels from the left edge of its holder, below the
        // Yes/No row.
        HBox.setMargin(matrixGroundMassConstraintsTextField, new Insets(0.0, 0.0, 0.0, 38.0));

        // get the mineral lists for the autofields
        String[] shortMineralList = mineralNames.shortMineralNameList;
        // Both name lists feed every auto-complete field and the exact-match test in each text
        // listener. A typed text equal to an entry in either list is appended at once.
        String[] longMineralList = mineralNames.longMineralNameList;

        // *******************************************************************
        //                               microcrystallites
        // *******************************************************************
        crystallitesAutoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        // Add starts disabled. The key and text handlers below enable it whenever the auto field
        // holds text.
        addCrystallitesMineralButton = new Button("Add");
        addCrystallitesMineralButton.setDisable(true);

        // Appends the typed text even when it is in neither mineral list, adding ", " unless the
        // list is empty: list "A" plus typed "B" gives "A, B", and an empty list plus "B" gives
        // "B". Focus returns to the auto field for the next name, and updateSaveButton then
        // enables Next.
        addCrystallitesMineralButton.setOnAction( e -> {
            String mineralList = crystallitesMineralogyTextField.getText();
            if ( mineralList.equals("") ) {
                mineralList = crystallitesAutoField.getText();
            } else {
                mineralList = mineralList + ", " + crystallitesAutoField.getText();
            }
            crystallitesMineralogyTextField.setText(mineralList);
            crystallitesAutoField.requestFocus();
            crystallitesAutoField.clear();
            addCrystallitesMineralButton.setDisable(true);
            updateSaveButton();
        });

        // Loads both name lists into the field's two entry collections, which drive its
        // suggestions.
        crystallitesAutoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        crystallitesAutoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        crystallitesAutoField.setOnKeyPressed(e -> {
            // The popup opens on every key except Backspace and Down. On key-pressed, getText
            // still returns the text as it was before this key; the text listener below then sets
            // Add from the actual text.
            if ( !((e.getCode().equals(KeyCode.BACK_SPACE) || (e.getCode().equals(KeyCode.DOWN)))) ) crystallitesAutoField.showPopup();
            if ( !crystallitesAutoField.getText().equals("") ) {
                addCrystallitesMineralButton.setDisable(false);
            } else {
                addCrystallitesMineralButton.setDisable(true);
            }
        });

        // Runs on every text change, and Add is enabled exactly when the text is non-empty. When
        // the text equals a list entry, the name is appended without pressing Add and the field is
        // cleared. That clear fires this listener again with empty text, which leaves Add
        // disabled.
        crystallitesAutoField.textProperty().addListener(e -> {
            addCrystallitesMineralButton.setDisable(crystallitesAutoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, crystallitesAutoField.getText()) ||
                    ArrayUtils.contains(longMineralList, crystallitesAutoField.getText())) {
                System.out.println("Add new mineral here." + crystallitesAutoField.getText());
                String mineralList = crystallitesMineralogyTextField.getText();
                if (mineralList.equals("")) {
                    mineralList = crystallitesAutoField.getText();
                } else {
                    mineralList = mineralList + ", " + crystallitesAutoField.getText();
                }
                crystallitesMineralogyTextField.setText(mineralList);
                addCrystallitesMineralButton.setDisable(true);
                crystallitesAutoField.clear();
                // After an automatic append, re-checks whether the whole entry can be added.
                updateAddButton();
            }
        });
        crystallitesAutoField.setMaxWidth(200);
        crystallitesAutoField.setPromptText("Enter Mineral Name...");

        crystallitesMineralogyTextField.setPrefWidth(400);
        // Read-only, so names arrive only through the picker. The Clear button beside it is the
        // way to remove them.
        crystallitesMineralogyTextField.setEditable(false);

        // Typing in the other-shape field re-checks Add, as every text field in the form does.
        crystallitesOtherShapeTextField.setOnKeyTyped( e -> updateAddButton() );

        // size
        crystallitesLowerSizeTextField.setPrefWidth(100);
        // Reverts any edit that does not match digits with at most one dot by restoring the
        // previous text. The restore fires this listener again with the old valid value. "1.5"
        // followed by "x" returns to "1.5", and typing a second dot after "2." returns to "2.".
        // Empty text and a lone "." both pass, which is why doAdd skips them before parsing.
        crystallitesLowerSizeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                crystallitesLowerSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });
        // Each unit's id and display name are both the unit text. The converter shows the name,
        // and doAdd stores the id.
        crystallitesLowerSizeUnit = new ChoiceBox<>();
        crystallitesLowerSizeUnit.setConverter(stringConverter);
        crystallitesLowerSizeUnit.getItems().add( new SimplePickerType( "um", "um"));
        crystallitesLowerSizeUnit.getItems().add( new SimplePickerType( "mm", "mm"));
        crystallitesLowerSizeUnit.getItems().add( new SimplePickerType( "cm", "cm"));
        // Makes um the default. The clear methods select the first entry again, so each reset
        // returns to um.
        crystallitesLowerSizeUnit.getSelectionModel().selectFirst();

        crystallitesUpperSizeTextField.setPrefWidth(100);
        // Applies the same numeric rule as the lower bound: "0.25" is kept and "0.2.5" reverts to
        // "0.2.".
        crystallitesUpperSizeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                crystallitesUpperSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });
        crystallitesUpperSizeUnit = new ChoiceBox<>();
        crystallitesUpperSizeUnit.setConverter(stringConverter);
        crystallitesUpperSizeUnit.getItems().add( new SimplePickerType( "um", "um"));
        crystallitesUpperSizeUnit.getItems().add( new SimplePickerType( "mm", "mm"));
        crystallitesUpperSizeUnit.getItems().add( new SimplePickerType( "cm", "cm"));
        crystallitesUpperSizeUnit.getSelectionModel().selectFirst();

        // zoning
        crystallitesZoningYes.setToggleGroup(crystallitesZoningToggleGroup);
        // Zoning Yes and No share one toggle group and one handler, which shows or hides the
        // details field.
        crystallitesZoningYes.setOnAction( e -> handleCrystallitesZoningRadioButton() );
        crystallitesZoningNo.setToggleGroup(crystallitesZoningToggleGroup);
        crystallitesZoningNo.setOnAction( e -> handleCrystallitesZoningRadioButton() );
        crystallitesZoningTextField.setOnKeyTyped( e -> updateAddButton() );
        crystallitesZoningTextField.setPrefWidth(300);
        crystallitesZoningTextField.setPromptText("Enter Zoning Info...");

        crystallitesDistributionTextField.setPrefWidth(300);
        crystallitesDistributionTextField.setOnKeyTyped( e -> updateAddButton() );

        // The shape checkboxes only re-check Add. Their states are read when doAdd builds the
        // shapes array.
        microCrystallitesCheckBox.setOnAction( e -> handleMicroCrystallitesCheckBox() );
        crystallitesOtherCheckBox.setOnAction( e -> handleCrystallitesOtherShapeCheckBox() );
        crystallitesEuhedralCheckBox.setOnAction( e -> updateAddButton() );
        crystallitesSubhedralCheckBox.setOnAction( e -> updateAddButton() );
        crystallitesAnhedralCheckBox.setOnAction( e -> updateAddButton() );
        crystallitesDendriticCheckBox.setOnAction( e -> updateAddButton() );
        crystallitesSpheruliticCheckBox.setOnAction( e -> updateAddButton() );
        crystallitesSpinifexCheckBox.setOnAction( e -> updateAddButton() );
        crystallitesOtherShapeTextField.setPromptText("Other Shape...");
        crystallitesDistributionTextField.setPromptText("Enter Distribution Info...");

        // *******************************************************************
        //                               survivorClasts
        // *******************************************************************
        survivorClastsAutoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        // Survivor clasts get their own auto-complete field loaded with the same two lists, so
        // each section keeps its own typed text and suggestions.
        survivorClastsAutoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        survivorClastsAutoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        addSurvivorClastsMineralButton = new Button("Add");
        addSurvivorClastsMineralButton.setDisable(true);
        // Joins the typed name to the survivor clasts list with ", ", clears the field, disables
        // Add and enables Next, in the same way as the crystallites button.
        addSurvivorClastsMineralButton.setOnAction( e -> {
            String mineralList = survivorClastsMineralogyTextField.getText();
            if ( mineralList.equals("") ) {
                mineralList = survivorClastsAutoField.getText();
            } else {
                mineralList = mineralList + ", " + survivorClastsAutoField.getText();
            }
            survivorClastsMineralogyTextField.setText(mineralList);
            survivorClastsAutoField.requestFocus();
            survivorClastsAutoField.clear();
            addSurvivorClastsMineralButton.setDisable(true);
            updateSaveButton();
        });

        // Opens the suggestions on any key except Backspace and Down, then sets Add from the text
        // as it was before the key.
        survivorClastsAutoField.setOnKeyPressed(e -> {
            if ( !((e.getCode().equals(KeyCode.BACK_SPACE) || (e.getCode().equals(KeyCode.DOWN)))) ) survivorClastsAutoField.showPopup();
            if ( !survivorClastsAutoField.getText().equals("") ) {
                addSurvivorClastsMineralButton.setDisable(false);
            } else {
                addSurvivorClastsMineralButton.setDisable(true);
            }
        });
        // Appends an exact list match without pressing Add. Clearing the field afterwards runs
        // this listener again with empty text, which disables Add.
        survivorClastsAutoField.textProperty().addListener(e -> {
            addSurvivorClastsMineralButton.setDisable(survivorClastsAutoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, survivorClastsAutoField.getText()) ||
                    ArrayUtils.contains(longMineralList, survivorClastsAutoField.getText())) {
                System.out.println("Add new mineral here." + survivorClastsAutoField.getText());
                String mineralList = survivorClastsMineralogyTextField.getText();
                if (mineralList.equals("")) {
                    mineralList = survivorClastsAutoField.getText();
                } else {
                    mineralList = mineralList + ", " + survivorClastsAutoField.getText();
                }
                addSurvivorClastsMineralButton.setDisable(true);
                survivorClastsMineralogyTextField.setText(mineralList);
                survivorClastsAutoField.clear();
                updateAddButton();
            }
        });
        survivorClastsAutoField.setMaxWidth(200);
        survivorClastsAutoField.setPromptText("Enter Mineral Name...");

        // Makes the survivor clasts list 400 pixels wide, the same as the other mineralogy lists.
        survivorClastsMineralogyTextField.setPrefWidth(400);

        // Attaches the section handler that builds or clears the survivor clasts rows.
        survivorClastsCheckBox.setOnAction( e -> handleSurvivorClastsCheckBox() );

        survivorClastsMarginDescriptionTextField.setPrefWidth(300);
        survivorClastsMarginDescriptionTextField.setPromptText("Enter Margin Description...");
        // Margin description and distribution both re-check Add on each key typed.
        survivorClastsMarginDescriptionTextField.setOnKeyTyped( e -> updateAddButton() );

        survivorClastsDistributionTextField.setPrefWidth(300);
        survivorClastsDistributionTextField.setPromptText("Enter Distribution Info...");
        survivorClastsDistributionTextField.setOnKeyTyped( e -> updateAddButton() );

        // *******************************************************************
        //                               sulfide/oxide droplets
        // *******************************************************************
        sulphideOxideAutoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        // Loads the same two name lists into the sulphide/oxide picker.
        sulphideOxideAutoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        sulphideOxideAutoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        addSulfideOxideMineralButton = new Button("Add");
        addSulfideOxideMineralButton.setDisable(true);
        // Appends the typed sulphide/oxide name with the ", " joining rule, clears the picker,
        // disables Add and enables Next.
        addSulfideOxideMineralButton.setOnAction( e -> {
            String mineralList = sulphideOxideMineralogyTextField.getText();
            if ( mineralList.equals("") ) {
                mineralList = sulphideOxideAutoField.getText();
            } else {
                mineralList = mineralList + ", " + sulphideOxideAutoField.getText();
            }
            sulphideOxideMineralogyTextField.setText(mineralList);
            sulphideOxideAutoField.requestFocus();
            sulphideOxideAutoField.clear();
            addSulfideOxideMineralButton.setDisable(true);
            updateSaveButton();
        });

        // Uses the same popup and Add-button rule as the other pickers: Backspace and Down do not
        // open suggestions.
        sulphideOxideAutoField.setOnKeyPressed(e -> {
            if ( !((e.getCode().equals(KeyCode.BACK_SPACE) || (e.getCode().equals(KeyCode.DOWN)))) ) sulphideOxideAutoField.showPopup();
            if ( !sulphideOxideAutoField.getText().equals("") ) {
                addSulfideOxideMineralButton.setDisable(false);
            } else {
                addSulfideOxideMineralButton.setDisable(true);
            }
        });
        // Appends an exact match automatically. Clearing the picker afterwards runs this listener
        // again with empty text, which disables Add.
        sulphideOxideAutoField.textProperty().addListener(e -> {
            addSulfideOxideMineralButton.setDisable(sulphideOxideAutoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, sulphideOxideAutoField.getText()) ||
                    ArrayUtils.contains(longMineralList, sulphideOxideAutoField.getText())) {
                System.out.println("Add new mineral here." + sulphideOxideAutoField.getText());
                String mineralList = sulphideOxideMineralogyTextField.getText();
                if (mineralList.equals("")) {
                    mineralList = sulphideOxideAutoField.getText();
                } else {
                    mineralList = mineralList + ", " + sulphideOxideAutoField.getText();
                }
                addSulfideOxideMineralButton.setDisable(true);
                sulphideOxideMineralogyTextField.setText(mineralList);
                sulphideOxideAutoField.clear();
                updateAddButton();
            }
        });
        sulphideOxideAutoField.setMaxWidth(200);
        sulphideOxideAutoField.setPromptText("Enter Mineral Name...");

        sulphideOxideMineralogyTextField.setPrefWidth(400);
        // Read-only, so the droplet list changes only through its picker, its Clear button or
        // clearSulphideOxideDroplets.
        sulphideOxideMineralogyTextField.setEditable(false);

        sulphideOxideLowerSizeTextField.setPrefWidth(100);
        // Accepts only digits with at most one dot. A rejected edit restores the old text, and the
        // restore re-runs this check on the old value.
        sulphideOxideLowerSizeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                sulphideOxideLowerSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });
        // Offers um, mm and cm with um first. Its id is stored only when a lower size is entered.
        sulphideOxideLowerSizeUnit = new ChoiceBox<>();
        sulphideOxideLowerSizeUnit.setConverter(stringConverter);
        sulphideOxideLowerSizeUnit.getItems().add( new SimplePickerType( "um", "um"));
        sulphideOxideLowerSizeUnit.getItems().add( new SimplePickerType( "mm", "mm"));
        sulphideOxideLowerSizeUnit.getItems().add( new SimplePickerType( "cm", "cm"));
        sulphideOxideLowerSizeUnit.getSelectionModel().selectFirst();

        sulphideOxideUpperSizeTextField.setPrefWidth(100);
        // Applies the same digits-and-one-dot rule to the upper droplet size.
        sulphideOxideUpperSizeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                sulphideOxideUpperSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });
        sulphideOxideUpperSizeUnit = new ChoiceBox<>();
        sulphideOxideUpperSizeUnit.setConverter(stringConverter);
        sulphideOxideUpperSizeUnit.getItems().add( new SimplePickerType( "um", "um"));
        sulphideOxideUpperSizeUnit.getItems().add( new SimplePickerType( "mm", "mm"));
        sulphideOxideUpperSizeUnit.getItems().add( new SimplePickerType( "cm", "cm"));
        sulphideOxideUpperSizeUnit.getSelectionModel().selectFirst();

        // Attaches the handler that builds or clears the droplet rows.
        sulphideOxideDropletsCheckBox.setOnAction( e -> handleSulphideOxideDropletsCheckBox() );

        sulphideOxideDistributionTextField.setPromptText("Enter Distribution Info...");
        sulphideOxideDistributionTextField.setOnKeyTyped( e -> updateAddButton() );

        // *******************************************************************
        //                               fabric
        // *******************************************************************
        fabricCheckBox.setOnAction( e -> handleFabricCheckBox() );
        // Describes the fabric. doAdd stores the text only when it is non-empty.
        fabricDescriptionTextField.setPromptText("Enter Description...");
        fabricDescriptionTextField.setOnKeyTyped( e -> updateAddButton() );

        // *******************************************************************
        //                               injection features
        // *******************************************************************
        injectionFeaturesCheckBox.setOnAction( e -> handleInjectionFeaturesCheckBox() );
        // Applies the digit-and-single-dot rule used for the sizes, so the aperture cannot hold a
        // sign or letters, and "0.5" is accepted while "0.5.1" is refused.
        injectionFeaturesApertureTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                injectionFeaturesApertureTextField.setText(oldValue);
            }
            updateAddButton();
        });
        injectionFeaturesApertureTextField.setPrefWidth(100);
        // The aperture unit shows its name through the shared converter and defaults to um.
        injectionFeaturesApertureUnitChoiceBox = new ChoiceBox<>();
        injectionFeaturesApertureUnitChoiceBox.setConverter(stringConverter);
        injectionFeaturesApertureUnitChoiceBox.getItems().add( new SimplePickerType( "um", "um"));
        injectionFeaturesApertureUnitChoiceBox.getItems().add( new SimplePickerType( "mm", "mm"));
        injectionFeaturesApertureUnitChoiceBox.getItems().add( new SimplePickerType( "cm", "cm"));
        injectionFeaturesApertureUnitChoiceBox.getSelectionModel().selectFirst();

        // Applies the same rule to the length, so doAdd only has to skip empty text and a lone dot
        // before parsing.
        injectionFeaturesLengthTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                injectionFeaturesLengthTextField.setText(oldValue);
            }
            updateAddButton();
        });
        injectionFeaturesLengthTextField.setPrefWidth(100);
        // The length unit defaults to um and returns to it whenever clearInjectionFeatures runs.
        injectionFeaturesLengthUnitChoiceBox = new ChoiceBox<>();
        injectionFeaturesLengthUnitChoiceBox.setConverter(stringConverter);
        injectionFeaturesLengthUnitChoiceBox.getItems().add( new SimplePickerType( "um", "um"));
        injectionFeaturesLengthUnitChoiceBox.getItems().add( new SimplePickerType( "mm", "mm"));
        injectionFeaturesLengthUnitChoiceBox.getItems().add( new SimplePickerType( "cm", "cm"));
        injectionFeaturesLengthUnitChoiceBox.getSelectionModel().selectFirst();

        // *******************************************************************
        //                               chilled margins
        // *******************************************************************
        chilledMarginsCheckBox.setOnAction( e -> handleChilledMarginsCheckBox() );
        // Chilled margins take only a description, which re-checks Add on each key typed.
        chilledMarginsDescriptionTextField.setOnKeyTyped( e -> updateAddButton() );
        chilledMarginsDescriptionTextField.setPromptText("Enter Description...");

        // *******************************************************************
        //                               vesciclesAmygdules
        // *******************************************************************
        vesciclesAmygdulesAutoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };

        // The vesicles/amygdules picker uses the same two name lists as every other picker.
        vesciclesAmygdulesAutoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        vesciclesAmygdulesAutoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        addVesciclesAmygdulesMineralButton = new Button("Add");
        addVesciclesAmygdulesMineralButton.setDisable(true);
        // Appends the typed vesicle/amygdule name with the ", " rule, returns focus to the picker,
        // disables Add and enables Next.
        addVesciclesAmygdulesMineralButton.setOnAction( e -> {
            String mineralList = vesciclesAmygdulesMineralogyTextField.getText();
            if ( mineralList.equals("") ) {
                mineralList = vesciclesAmygdulesAutoField.getText();
            } else {
                mineralList = mineralList + ", " + vesciclesAmygdulesAutoField.getText();
            }
            vesciclesAmygdulesMineralogyTextField.setText(mineralList);
            vesciclesAmygdulesAutoField.requestFocus();
            vesciclesAmygdulesAutoField.clear();
            addVesciclesAmygdulesMineralButton.setDisable(true);
            updateSaveButton();
        });

        // Opens suggestions on any key other than Backspace or Down and sets Add from the text
        // before the key.
        vesciclesAmygdulesAutoField.setOnKeyPressed(e -> {
            if ( !((e.getCode().equals(KeyCode.BACK_SPACE) || (e.getCode().equals(KeyCode.DOWN)))) ) vesciclesAmygdulesAutoField.showPopup();
            if ( !vesciclesAmygdulesAutoField.getText().equals("") ) {
                addVesciclesAmygdulesMineralButton.setDisable(false);
            } else {
                addVesciclesAmygdulesMineralButton.setDisable(true);
            }
        });
        // Appends an exact match to the vesicles/amygdules list and clears the picker, whose
        // second change event then disables Add.
        vesciclesAmygdulesAutoField.textProperty().addListener(e -> {
            addVesciclesAmygdulesMineralButton.setDisable(vesciclesAmygdulesAutoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, vesciclesAmygdulesAutoField.getText()) ||
                    ArrayUtils.contains(longMineralList, vesciclesAmygdulesAutoField.getText())) {
                System.out.println("Add new mineral here." + vesciclesAmygdulesAutoField.getText());
                String mineralList = vesciclesAmygdulesMineralogyTextField.getText();
                if (mineralList.equals("")) {
                    mineralList = vesciclesAmygdulesAutoField.getText();
                } else {
                    mineralList = mineralList + ", " + vesciclesAmygdulesAutoField.getText();
                }
                addVesciclesAmygdulesMineralButton.setDisable(true);
                vesciclesAmygdulesMineralogyTextField.setText(mineralList);
                vesciclesAmygdulesAutoField.clear();
                updateAddButton();
            }
        });
        vesciclesAmygdulesAutoField.setMaxWidth(200);
        vesciclesAmygdulesAutoField.setPromptText("Enter Mineral Name...");

        vesciclesAmygdulesMineralogyTextField.setPrefWidth(400);
        // Read-only, so the vesicle/amygdule list is edited only through the picker and its Clear
        // button.
        vesciclesAmygdulesMineralogyTextField.setEditable(false);

        vesciclesAmygdulesLowerSizeTextField.setPrefWidth(100);
        // Lower vesicle size: an edit outside digits with at most one dot is reverted to the
        // previous text.
        vesciclesAmygdulesLowerSizeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                vesciclesAmygdulesLowerSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });
        vesciclesAmygdulesLowerSizeUnit = new ChoiceBox<>();
        vesciclesAmygdulesLowerSizeUnit.setConverter(stringConverter);
        vesciclesAmygdulesLowerSizeUnit.getItems().add( new SimplePickerType( "um", "um"));
        vesciclesAmygdulesLowerSizeUnit.getItems().add( new SimplePickerType( "mm", "mm"));
        vesciclesAmygdulesLowerSizeUnit.getItems().add( new SimplePickerType( "cm", "cm"));
        vesciclesAmygdulesLowerSizeUnit.getSelectionModel().selectFirst();

        vesciclesAmygdulesUpperSizeTextField.setPrefWidth(100);
        // Upper vesicle size, held to the same digits-and-one-dot rule.
        vesciclesAmygdulesUpperSizeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                vesciclesAmygdulesUpperSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });
        // The upper vesicle unit defaults to um. doAdd stores its id only when an upper size is
        // entered.
        vesciclesAmygdulesUpperSizeUnit = new ChoiceBox<>();
        vesciclesAmygdulesUpperSizeUnit.setConverter(stringConverter);
        vesciclesAmygdulesUpperSizeUnit.getItems().add( new SimplePickerType( "um", "um"));
        vesciclesAmygdulesUpperSizeUnit.getItems().add( new SimplePickerType( "mm", "mm"));
        vesciclesAmygdulesUpperSizeUnit.getItems().add( new SimplePickerType( "cm", "cm"));
        vesciclesAmygdulesUpperSizeUnit.getSelectionModel().selectFirst();

        vesiclesAmygdulesCheckBox.setOnAction( e -> handleVesciclesAmygdulesCheckBox() );
        vesciclesAmygdulesDistributionTextField.setPromptText("Enter Distribution Info...");
        vesciclesAmygdulesDistributionTextField.setOnKeyTyped( e -> updateAddButton() );
        vesciclesAmygdulesDistributionTextField.setPrefWidth(400);

        // Both buttons start disabled: Next until a change is made, and Add until a label and a
        // section are chosen.
        nextButton.setDisable(true);
        addButton.setDisable(true);

        // Any key released in either area enables Next. The area text itself is read only when
        // doNext saves.
        reasoningTextArea.setOnKeyReleased( e -> updateSaveButton() );
        notesTextArea.setOnKeyReleased( e -> updateSaveButton() );

        // Stored notes and reasoning are shown only when present. A null value leaves the area
        // empty, and doNext saves an empty area back as null.
        if ( currentPseudotachylyteInfo.reasoning != null ) {
            reasoningTextArea.setText(currentPseudotachylyteInfo.reasoning);
        }
        if ( currentPseudotachylyteInfo.notes != null ) {
            notesTextArea.setText(currentPseudotachylyteInfo.notes);
        }

        // Draws the entries already present once all controls exist, so the list shows them before
        // any edit.
        updatePseudotachylytes();
    }

    /**
     * Resets the label and every section after an add. Each clear method unticks its own checkbox
     * and empties its box, and Add is then disabled directly instead of through updateAddButton.
     */
    public void clearInterface() {
        pseudotachylyteLabel.clear();
        clearMatrixGroundmass();
        clearCrystallites();
        clearSurvivorClasts();
        clearSulphideOxideDroplets();
        clearFabric();
        clearInjectionFeatures();
        clearChilledMargins();
        clearVesciclesAmygdules();
        addButton.setDisable(true);
    }

    /**
     * Returns the matrix fields to their defaults, with Yes selected and empty texts. The
     * constraints holder keeps its field, but the next tick clears and refills it.
     */
    public void clearMatrixGroundmass() {
        // clear the matrix-groundmass interface
        matrixGroundmassColorTextField.clear();
        // Selecting Yes also deselects No through the toggle group. Because setSelected fires no
        // handler, the constraints holder is not touched here.
        matrixGroundmassConstraintsOnCompositionYes.setSelected(true);
        matrixGroundMassConstraintsTextField.clear();
        matrixGroundmassVBox.getChildren().clear();
        matrixGroundmassCheckBox.setSelected(false);
    }

    /**
     * Resets every crystallite input: shapes unticked, sizes empty, units back to the first entry,
     * zoning back to Yes with the details holder emptied. It calls selectFirst on the unit boxes,
     * so it needs them to exist already.
     */
    public void clearCrystallites() {
        // clear the crystallites interface
        crystallitesMineralogyTextField.clear();
        crystallitesEuhedralCheckBox.setSelected(false);
        crystallitesSubhedralCheckBox.setSelected(false);
        crystallitesAnhedralCheckBox.setSelected(false);
        crystallitesDendriticCheckBox.setSelected(false);
        crystallitesSpheruliticCheckBox.setSelected(false);
        crystallitesSpinifexCheckBox.setSelected(false);

        crystallitesOtherCheckBox.setSelected(false);
        crystallitesOtherShapeTextField.clear();
        // Emptying the holder together with unticking Other keeps the two consistent for the next
        // tick.
        crystallitesOtherShapeHBox.getChildren().clear();
        crystallitesLowerSizeTextField.clear();
        crystallitesLowerSizeUnit.getSelectionModel().selectFirst();
        crystallitesUpperSizeTextField.clear();
        crystallitesUpperSizeUnit.getSelectionModel().selectFirst();

        crystallitesZoningYes.setSelected(true);
        crystallitesZoningTextField.clear();
        crystallitesZoningHBox.getChildren().clear();
        crystallitesDistributionTextField.clear();

        microCrystallitesVBox.getChildren().clear();
        microCrystallitesCheckBox.setSelected(false);
    }

    /**
     * Empties the survivor clasts list and both descriptions, removes the rows and unticks the
     * section.
     */
    public void clearSurvivorClasts() {
        // clear the survivorclasts interface
        survivorClastsMineralogyTextField.clear();
        survivorClastsMarginDescriptionTextField.clear();
        survivorClastsDistributionTextField.clear();
        survivorClastsVBox.getChildren().clear();
        survivorClastsCheckBox.setSelected(false);
    }


    /**
     * Removes the droplet rows first, then empties the list and sizes, resets both units to um and
     * unticks the section.
     */
    public void clearSulphideOxideDroplets() {
        // clear the sulphidedroplets interface
            sulphideOxideDropletsVBox.getChildren().clear();
            sulphideOxideMineralogyTextField.clear();
            sulphideOxideLowerSizeTextField.clear();
            sulphideOxideLowerSizeUnit.getSelectionModel().selectFirst();
            sulphideOxideUpperSizeTextField.clear();
            sulphideOxideUpperSizeUnit.getSelectionModel().selectFirst();
            sulphideOxideDistributionTextField.clear();
            sulphideOxideDropletsCheckBox.setSelected(false);
    }

    /**
     * Empties the fabric box and description and unticks the section.
     */
    public void clearFabric() {
        // clear the fabric interface
            fabricVBox.getChildren().clear();
            fabricDescriptionTextField.clear();
            fabricCheckBox.setSelected(false);
    }

    /**
     * Removes the aperture and length rows, empties both numbers, resets both units to um and
     * unticks the section.
     */
    public void clearInjectionFeatures() {
        // clear the injectionFeatures interface
            injectionFeaturesVBox.getChildren().clear();
            injectionFeaturesApertureTextField.clear();
            injectionFeaturesApertureUnitChoiceBox.getSelectionModel().selectFirst();
            injectionFeaturesLengthTextField.clear();
            injectionFeaturesLengthUnitChoiceBox.getSelectionModel().selectFirst();
            injectionFeaturesCheckBox.setSelected(false);
    }

    /**
     * Empties the chilled margins box and description and unticks the section.
     */
    public void clearChilledMargins() {
        // clear the ChilledMargins interface
            chilledMarginsVBox.getChildren().clear();
            chilledMarginsDescriptionTextField.clear();
            chilledMarginsCheckBox.setSelected(false);
    }

    /**
     * Resets the vesicles/amygdules rows, list, sizes, units and distribution, then unticks the
     * section.
     */
    public void clearVesciclesAmygdules() {
        // clear the VesciclesAmygdules interface
            vesiclesAmygdulesVBox.getChildren().clear();
            vesciclesAmygdulesMineralogyTextField.clear();
            vesciclesAmygdulesLowerSizeTextField.clear();
            vesciclesAmygdulesLowerSizeUnit.getSelectionModel().selectFirst();
            vesciclesAmygdulesUpperSizeTextField.clear();
            vesciclesAmygdulesUpperSizeUnit.getSelectionModel().selectFirst();
            vesciclesAmygdulesDistributionTextField.clear();
            vesiclesAmygdulesCheckBox.setSelected(false);
    }

    /**
     * Add is enabled only when the label is non-empty and at least one of the eight sections is
     * ticked. A label "PT1" with only Fabric ticked enables it; all eight ticked with an empty
     * label does not. Empty fields inside a ticked section do not matter.
     */
    public void updateAddButton() {
        // will enable the add button if at least one pseudotachylyte feature is selected as well as text in the label field
        Boolean addButtonEnabled = false;
        if (
                (matrixGroundmassCheckBox.isSelected() ||
                        microCrystallitesCheckBox.isSelected() ||
                        survivorClastsCheckBox.isSelected() ||
                        sulphideOxideDropletsCheckBox.isSelected() ||
                        fabricCheckBox.isSelected()||
                        injectionFeaturesCheckBox.isSelected() ||
                        chilledMarginsCheckBox.isSelected() ||
                        vesiclesAmygdulesCheckBox.isSelected()) &&
                        !pseudotachylyteLabel.getText().equals("")
        ) {
            addButtonEnabled=true;
        }
        // setDisable takes the opposite of the computed flag, so a false result keeps Add
        // disabled.
        addButton.setDisable(!addButtonEnabled);
    }

    /**
     * Only enables Next. In this class only setupInterface ever disables it.
     */
    public void updateSaveButton() {
        nextButton.setDisable(false);
    }

    /**
     * Rebuilds the list from the current array on each call. Each entry gets its bold underlined
     * label with edit and delete icons, then one indented row per present section in a fixed
     * order: matrix, crystallites, clasts, droplets, fabric, injection, chilled margins, vesicles.
     * A null or empty array leaves the list blank.
     */
    public void updatePseudotachylytes() {
        pseudotachylytesVBox.getChildren().clear();
        if ( (currentPseudotachylyteInfo != null) && (currentPseudotachylyteInfo.pseudotachylytes != null) && (currentPseudotachylyteInfo.pseudotachylytes.length > 0) ) {
            straboMicroUtil.dumpVar(currentPseudotachylyteInfo);
            // i follows array order. Each icon captures its value, so icons refer to array
            // positions as of this redraw, and since every add, edit and delete redraws, positions
            // and icons stay aligned.
            Integer i=0;
            for ( PseudotachylyteType thisPseudytachylyte : currentPseudotachylyteInfo.pseudotachylytes ) {
                VBox thisVBox = new VBox();
                VBox.setVgrow(thisVBox, Priority.ALWAYS);
                thisVBox.setSpacing(3.0);

                Label mainLabel = new Label(thisPseudytachylyte.label);
                mainLabel.setFont(Font.font("Arial", FontWeight.BOLD, 13));
                mainLabel.setUnderline(true);

                // The icon is loaded from a classpath resource path, and a separate Image is
                // created for every entry.
                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);
                // A copy is taken because the click lambdas may only capture an effectively final
                // variable, and i changes on each pass.
                int finalI = i;
                // A SQLException from opening the editor is printed, and the list is left as it
                // was.
                editImageView.setOnMouseClicked(e -> {
                    try {
                        doEditPseudotachylyte(finalI);
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                });
                // With pick-on-bounds, a click anywhere in the 15 by 15 box counts, including
                // transparent parts of the icon.
                editImageView.setPickOnBounds(true);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);

                // Deletion asks for confirmation first. The captured position decides which entry
                // goes.
                deleteImageView.setOnMouseClicked(e -> doDeletePseudotachylyte(finalI));
                deleteImageView.setPickOnBounds(true);

                HBox labelHBox = new HBox();
                labelHBox.setSpacing(5.0);
                labelHBox.getChildren().addAll( mainLabel, editImageView, deleteImageView );
                thisVBox.getChildren().add(labelHBox);

                // detailString collects "Key: value; " pieces for non-null fields only. Color
                // "black" with constraints Yes and details "glassy" gives "Color: black;
                // Constraints on Composition: Yes, glassy; ".
                if ( thisPseudytachylyte.hasMatrixGroundmass ) {
                    // if we have the matrix/groundmass, show it
                    HBox thisHBox = new HBox();
                    thisHBox.setSpacing(5.0);
                    VBox.setMargin(thisHBox, new Insets(0.0, 0.0, 0.0, 10.0));
                    thisHBox.setAlignment(Pos.TOP_LEFT);

                    Label partLabel = new Label();
                    partLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                    thisHBox.getChildren().add(partLabel);

                    String detailString = "";
                    if ( thisPseudytachylyte.matrixGroundmassColor != null ) {
                        detailString += "Color: " + thisPseudytachylyte.matrixGroundmassColor + "; ";
                    }
                    if ( thisPseudytachylyte.matrixGroundmassConstraintsOnComposition != null ) {
                        // Yes adds the stored details when present, while No ignores them; a null
                        // value skips the constraints text entirely.
                        if (thisPseudytachylyte.matrixGroundmassConstraintsOnComposition.equals(true)) {
                            detailString += "Constraints on Composition: Yes";
                            if (thisPseudytachylyte.matrixGroundmassConstraintsOnCompositionDetails != null) {
                                detailString += ", " + thisPseudytachylyte.matrixGroundmassConstraintsOnCompositionDetails;
                            }
                            detailString += "; ";
                        } else {
                            detailString += "Constraints on Composition: No; ";
                        }
                    }
                    Label detailLabel = new Label(detailString);
                    detailLabel.setWrapText(true);
                    thisHBox.getChildren().add(detailLabel);

                    if (!detailString.equals("")) {
                        String thisLabelString = "Matrix/Groundmass:";
                        // The title gets a trailing colon only when details follow. Its minimum
                        // width is the title length times a per-character factor, so it keeps its
                        // width when the detail wraps: "Matrix/Groundmass:" has 18 characters,
                        // giving 18 × 6.522 = 117.396.
                        partLabel.setMinWidth(thisLabelString.length() * 6.522);
                        partLabel.setText(thisLabelString);
                    } else {
                        String thisLabelString = "Matrix/Groundmass";
                        partLabel.setMinWidth(thisLabelString.length() * 6.522);
                        partLabel.setText(thisLabelString);
                    }

                    thisVBox.getChildren().add(thisHBox);
                }

                // Builds the crystallites row from mineralogy, shapes, sizes, zoning and
                // distribution, each added only when stored.
                if ( thisPseudytachylyte.hasCrystallites ) {
                    // if we have (micro)crystallites, show it
                    HBox thisHBox = new HBox();
                    thisHBox.setSpacing(5.0);
                    VBox.setMargin(thisHBox, new Insets(0.0, 0.0, 0.0, 10.0));
                    thisHBox.setAlignment(Pos.TOP_LEFT);

                    Label partLabel = new Label();
                    partLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                    thisHBox.getChildren().add(partLabel);

                    String detailString = "";
                    if ( thisPseudytachylyte.crystallitesMineralogy != null ) {
                        detailString += "Mineralogy: " + thisPseudytachylyte.crystallitesMineralogy + "; ";
                    }

                    if ( (thisPseudytachylyte.crystallitesShapes != null) && ( (thisPseudytachylyte.crystallitesShapes.length) >0 ) ) {
                        // When a typed other shape is stored, it follows the joined shape names
                        // after ": ".
                        detailString += "Shapes: " + straboMicroUtil.implode(thisPseudytachylyte.crystallitesShapes);
                        if ( thisPseudytachylyte.otherShape != null )
                            detailString += ": " + thisPseudytachylyte.otherShape;
                        detailString += "; ";
                    }

                    // With both bounds stored the text is "Sizes: 5.0um-2.0mm; ", and with one
                    // bound it is "Size: " with that value and unit. Sizes are Doubles, so 5
                    // prints as 5.0.
                    if ( (thisPseudytachylyte.crystallitesLowerSize != null ) || (thisPseudytachylyte.crystallitesUpperSize != null)) {
                        if ( (thisPseudytachylyte.crystallitesLowerSize != null ) && (thisPseudytachylyte.crystallitesUpperSize != null)) {
                            detailString += "Sizes: " + thisPseudytachylyte.crystallitesLowerSize + thisPseudytachylyte.crystallitesLowerSizeUnit + "-"
                                    + thisPseudytachylyte.crystallitesUpperSize + thisPseudytachylyte.crystallitesUpperSizeUnit + "; ";
                        } else if ( thisPseudytachylyte.crystallitesLowerSize != null ) {
                            detailString += "Size: " + thisPseudytachylyte.crystallitesLowerSize + thisPseudytachylyte.crystallitesLowerSizeUnit + "; ";
                        } else if ( thisPseudytachylyte.crystallitesUpperSize != null ) {
                            detailString += "Size: " + thisPseudytachylyte.crystallitesUpperSize + thisPseudytachylyte.crystallitesUpperSizeUnit + "; ";
                        }
                    }

                    // An entry built by doAdd with crystallites always has zoning set to true or
                    // false. Its row therefore always has details, and the title always gets its
                    // colon.
                    if ( thisPseudytachylyte.crystallitesZoning.equals(true) ) {
                        detailString += "Zoning: Yes";
                        if ( thisPseudytachylyte.crystallitesZoningDetails != null ) {
                            detailString += ", " + thisPseudytachylyte.crystallitesZoningDetails;
                        }
                        detailString += "; ";
                    } else {
                        detailString += "Zoning: No;";
                    }

                    if ( thisPseudytachylyte.crystallitesDistribution != null ) {
                        detailString += "Distribution: " + thisPseudytachylyte.crystallitesDistribution + ";";
                    }


                    Label detailLabel = new Label(detailString);
                    detailLabel.setWrapText(true);
                    thisHBox.getChildren().add(detailLabel);

                    if (!detailString.equals("")) {
                        String thisLabelString = "(Micro)Crystallites:";
                        // With the colon the title has 20 characters, so the width is 20 × 5.922 =
                        // 118.44; without it, 19 × 5.922 = 112.518.
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    } else {
                        String thisLabelString = "(Micro)Crystallites";
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    }

                    thisVBox.getChildren().add(thisHBox);
                }

                // The survivor clasts row shows mineralogy, margin description and distribution,
                // each only when stored.
                if ( thisPseudytachylyte.hasSurvivorClasts ) {
                    // if we have survivor clasts, show it
                    HBox thisHBox = new HBox();
                    thisHBox.setSpacing(5.0);
                    VBox.setMargin(thisHBox, new Insets(0.0, 0.0, 0.0, 10.0));
                    thisHBox.setAlignment(Pos.TOP_LEFT);

                    Label partLabel = new Label();
                    partLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                    thisHBox.getChildren().add(partLabel);

                    String detailString = "";
                    if ( thisPseudytachylyte.survivorClastsMineralogy != null ) {
                        detailString += "Mineralogy: " + thisPseudytachylyte.survivorClastsMineralogy + "; ";
                    }
                    if ( thisPseudytachylyte.survivorClastsMarginDescription != null ) {
                        detailString += "Margin Description: " + thisPseudytachylyte.survivorClastsMarginDescription + "; ";
                    }
                    if ( thisPseudytachylyte.survivorClastsDistribution != null ) {
                        detailString += "Distribution: " + thisPseudytachylyte.survivorClastsDistribution + "; ";
                    }

                    Label detailLabel = new Label(detailString);
                    detailLabel.setWrapText(true);
                    thisHBox.getChildren().add(detailLabel);

                    if (!detailString.equals("")) {
                        String thisLabelString = "Survivor Clasts:";
                        // "Survivor Clasts:" has 16 characters, giving a minimum width of 16 ×
                        // 5.922 = 94.752.
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    } else {
                        String thisLabelString = "Survivor Clasts";
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    }

                    thisVBox.getChildren().add(thisHBox);
                }

                // The droplet row uses the same mineralogy, size-range and distribution format as
                // the crystallites row, without shapes or zoning.
                if ( thisPseudytachylyte.hasSulphideOxide ) {
                    // if we have sulphide/oxide droplets, show it
                    HBox thisHBox = new HBox();
                    thisHBox.setSpacing(5.0);
                    VBox.setMargin(thisHBox, new Insets(0.0, 0.0, 0.0, 10.0));
                    thisHBox.setAlignment(Pos.TOP_LEFT);

                    Label partLabel = new Label();
                    partLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                    thisHBox.getChildren().add(partLabel);

                    String detailString = "";
                    if ( thisPseudytachylyte.sulphideOxideMineralogy != null ) {
                        detailString += "Mineralogy: " + thisPseudytachylyte.sulphideOxideMineralogy + "; ";
                    }
                    // Both bounds give "Sizes: lower-upper; " with each unit attached to its
                    // number. A single bound gives "Size: " with only that value.
                    if ( (thisPseudytachylyte.sulphideOxideLowerSize != null ) || (thisPseudytachylyte.sulphideOxideUpperSize != null)) {
                        if ( (thisPseudytachylyte.sulphideOxideLowerSize != null ) && (thisPseudytachylyte.sulphideOxideUpperSize != null)) {
                            detailString += "Sizes: " + thisPseudytachylyte.sulphideOxideLowerSize + thisPseudytachylyte.sulphideOxideLowerSizeUnit + "-"
                                    + thisPseudytachylyte.sulphideOxideUpperSize + thisPseudytachylyte.sulphideOxideUpperSizeUnit + "; ";
                        } else if ( thisPseudytachylyte.sulphideOxideLowerSize != null ) {
                            detailString += "Size: " + thisPseudytachylyte.sulphideOxideLowerSize + thisPseudytachylyte.sulphideOxideLowerSizeUnit + "; ";
                        } else if ( thisPseudytachylyte.sulphideOxideUpperSize != null ) {
                            detailString += "Size: " + thisPseudytachylyte.sulphideOxideUpperSize + thisPseudytachylyte.sulphideOxideUpperSizeUnit + "; ";
                        }
                    }
                    if ( thisPseudytachylyte.sulphideOxideDistribution != null ) {
                        detailString += "Distribution: " + thisPseudytachylyte.sulphideOxideDistribution + "; ";
                    }
                    Label detailLabel = new Label(detailString);
                    detailLabel.setWrapText(true);
                    thisHBox.getChildren().add(detailLabel);

                    if (!detailString.equals("")) {
                        String thisLabelString = "Sulphide/Oxide Droplets:";
                        // "Sulphide/Oxide Droplets:" has 24 characters, giving a minimum width of
                        // 24 × 5.922 = 142.128.
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    } else {
                        String thisLabelString = "Sulphide/Oxide Droplets";
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    }

                    thisVBox.getChildren().add(thisHBox);
                }

                // A fabric with no stored description still shows the bare title, with no colon.
                if ( thisPseudytachylyte.hasFabric ) {
                    // if we have a fabric, show it
                    HBox thisHBox = new HBox();
                    thisHBox.setSpacing(5.0);
                    VBox.setMargin(thisHBox, new Insets(0.0, 0.0, 0.0, 10.0));
                    thisHBox.setAlignment(Pos.TOP_LEFT);

                    Label partLabel = new Label();
                    partLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                    thisHBox.getChildren().add(partLabel);

                    String detailString = "";
                    if ( thisPseudytachylyte.fabricDescription != null ) {
                        detailString += "Description: " + thisPseudytachylyte.fabricDescription + "; ";
                    }

                    Label detailLabel = new Label(detailString);
                    detailLabel.setWrapText(true);
                    thisHBox.getChildren().add(detailLabel);

                    if (!detailString.equals("")) {
                        String thisLabelString = "Fabric:";
                        // "Fabric:" has 7 characters, giving 41.454; the bare "Fabric" gives 6 ×
                        // 5.922 = 35.532.
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    } else {
                        String thisLabelString = "Fabric";
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    }

                    thisVBox.getChildren().add(thisHBox);
                }

                if ( thisPseudytachylyte.hasInjectionFeatures ) {
                    // if we have injection features, show them
                    HBox thisHBox = new HBox();
                    thisHBox.setSpacing(5.0);
                    VBox.setMargin(thisHBox, new Insets(0.0, 0.0, 0.0, 10.0));
                    thisHBox.setAlignment(Pos.TOP_LEFT);

                    Label partLabel = new Label();
                    partLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                    thisHBox.getChildren().add(partLabel);

                    String detailString = "";
                    // Value and unit print with no space between them, for example "Aperture:
                    // 0.5mm; ". An unset aperture or length adds nothing.
                    if ( thisPseudytachylyte.injectionFeaturesAperture != null ) {
                        detailString += "Aperture: " + thisPseudytachylyte.injectionFeaturesAperture + thisPseudytachylyte.injectionFeaturesApertureUnit + "; ";
                    }
                    if ( thisPseudytachylyte.injectionFeaturesLength != null ) {
                        detailString += "Length: " + thisPseudytachylyte.injectionFeaturesLength + thisPseudytachylyte.injectionFeaturesLengthUnit + "; ";
                    }

                    Label detailLabel = new Label(detailString);
                    detailLabel.setWrapText(true);
                    thisHBox.getChildren().add(detailLabel);

                    if (!detailString.equals("")) {
                        String thisLabelString = "Injection Features:";
                        // "Injection Features:" has 19 characters, giving a minimum width of 19 ×
                        // 5.922 = 112.518.
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    } else {
                        String thisLabelString = "Injection Features";
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    }

                    thisVBox.getChildren().add(thisHBox);
                }

                // The chilled margins row shows only its description, when stored.
                if ( thisPseudytachylyte.hasChilledMargins ) {
                    // if we have chilled margins, show it
                    HBox thisHBox = new HBox();
                    thisHBox.setSpacing(5.0);
                    VBox.setMargin(thisHBox, new Insets(0.0, 0.0, 0.0, 10.0));
                    thisHBox.setAlignment(Pos.TOP_LEFT);

                    Label partLabel = new Label();
                    partLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                    thisHBox.getChildren().add(partLabel);

                    String detailString = "";
                    if ( thisPseudytachylyte.chilledMarginsDescription != null ) {
                        detailString += "Description: " + thisPseudytachylyte.chilledMarginsDescription + "; ";
                    }

                    Label detailLabel = new Label(detailString);
                    detailLabel.setWrapText(true);
                    thisHBox.getChildren().add(detailLabel);

                    if (!detailString.equals("")) {
                        String thisLabelString = "Chilled Margins:";
                        // "Chilled Margins:" has 16 characters, the same width as the survivor
                        // clasts title: 94.752.
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    } else {
                        String thisLabelString = "Chilled Margins";
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    }

                    thisVBox.getChildren().add(thisHBox);
                }

                // The vesicles/amygdules row repeats the droplet format: mineralogy, size range
                // and distribution.
                if ( thisPseudytachylyte.hasVesciclesAmygdules ) {
                    // if we have VesciclesAmygdules, show it
                    HBox thisHBox = new HBox();
                    thisHBox.setSpacing(5.0);
                    VBox.setMargin(thisHBox, new Insets(0.0, 0.0, 0.0, 10.0));
                    thisHBox.setAlignment(Pos.TOP_LEFT);

                    Label partLabel = new Label();
                    partLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
                    thisHBox.getChildren().add(partLabel);

                    String detailString = "";
                    if ( thisPseudytachylyte.vesciclesAmygdulesMineralogy != null ) {
                        detailString += "Mineralogy: " + thisPseudytachylyte.vesciclesAmygdulesMineralogy + "; ";
                    }
                    if ( (thisPseudytachylyte.vesciclesAmygdulesLowerSize != null ) || (thisPseudytachylyte.vesciclesAmygdulesUpperSize != null)) {
                        if ( (thisPseudytachylyte.vesciclesAmygdulesLowerSize != null ) && (thisPseudytachylyte.vesciclesAmygdulesUpperSize != null)) {
                            detailString += "Sizes: " + thisPseudytachylyte.vesciclesAmygdulesLowerSize + thisPseudytachylyte.vesciclesAmygdulesLowerSizeUnit + "-"
                                    + thisPseudytachylyte.vesciclesAmygdulesUpperSize + thisPseudytachylyte.vesciclesAmygdulesUpperSizeUnit + "; ";
                        } else if ( thisPseudytachylyte.vesciclesAmygdulesLowerSize != null ) {
                            detailString += "Size: " + thisPseudytachylyte.vesciclesAmygdulesLowerSize + thisPseudytachylyte.vesciclesAmygdulesLowerSizeUnit + "; ";
                        } else if ( thisPseudytachylyte.vesciclesAmygdulesUpperSize != null ) {
                            detailString += "Size: " + thisPseudytachylyte.vesciclesAmygdulesUpperSize + thisPseudytachylyte.vesciclesAmygdulesUpperSizeUnit + "; ";
                        }
                    }
                    if ( thisPseudytachylyte.vesciclesAmygdulesDistribution != null ) {
                        detailString += "Distribution: " + thisPseudytachylyte.vesciclesAmygdulesDistribution + "; ";
                    }
                    Label detailLabel = new Label(detailString);
                    detailLabel.setWrapText(true);
                    thisHBox.getChildren().add(detailLabel);

                    if (!detailString.equals("")) {
                        String thisLabelString = "Vescicles/Amygdules:";
                        // "Vescicles/Amygdules:" has 20 characters, giving 118.44, the same width
                        // as the crystallites title.
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    } else {
                        String thisLabelString = "Vescicles/Amygdules";
                        partLabel.setMinWidth(thisLabelString.length() * 5.922);
                        partLabel.setText(thisLabelString);
                    }

                    thisVBox.getChildren().add(thisHBox);
                }
                // Each entry's block is added only after all its rows, so blocks appear in array
                // order.
                pseudotachylytesVBox.getChildren().add(thisVBox);
                i++;
            }
        }
    }

    /**
     * Replaces the entry at rowNum in place and leaves the array length unchanged, then redraws
     * and enables Next. rowNum must be a position in the current array, like the one
     * doEditPseudotachylyte passes to the editor with setRowNum.
     */
    public void receiveEditedPseudotrachylyte(Integer rowNum, PseudotachylyteType inPseudotrachylyte) {
        currentPseudotachylyteInfo.pseudotachylytes[rowNum] = inPseudotrachylyte;
        updatePseudotachylytes();
        nextButton.setDisable(false);
    }

    /**
     * Draws a compact form of the list: one row per entry with only the names of its present
     * sections, each followed by "; ". Fabric and Chilled Margins give "Fabric; Chilled Margins;
     * ". The same edit and delete icons follow, bound to array positions.
     */
    public void bkupUpdatePseudotachylytes() {
        pseudotachylytesVBox.getChildren().clear();
        if ( (currentPseudotachylyteInfo != null) && (currentPseudotachylyteInfo.pseudotachylytes != null) && (currentPseudotachylyteInfo.pseudotachylytes.length > 0)) {
            straboMicroUtil.dumpVar(currentPseudotachylyteInfo);
            Integer i=0;
            for ( PseudotachylyteType thisPseudytachylyte : currentPseudotachylyteInfo.pseudotachylytes ) {
                String thisString = "";
                if ( thisPseudytachylyte.hasMatrixGroundmass )
                    thisString += "Matrix/Groundmass; ";
                if ( thisPseudytachylyte.hasCrystallites )
                    thisString += "(Micro)Crystallites; ";
                if ( thisPseudytachylyte.hasSurvivorClasts )
                    thisString += "Survivor Clasts; ";
                if ( thisPseudytachylyte.hasSulphideOxide )
                    thisString += "Sulphide/Oxide Droplets; ";
                if ( thisPseudytachylyte.hasFabric )
                    thisString += "Fabric; ";
                if ( thisPseudytachylyte.hasInjectionFeatures )
                    thisString += "Injection Features; ";
                if ( thisPseudytachylyte.hasChilledMargins )
                    thisString += "Chilled Margins; ";
                if ( thisPseudytachylyte.hasVesciclesAmygdules )
                    thisString += "Vescicles/Amygdules; ";

                Label thisLabel = new Label(thisString);
                thisLabel.setWrapText(true);

                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView( editImage );
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);
                int finalI = i;
                editImageView.setOnMouseClicked( e -> {
                    try {
                        doEditPseudotachylyte(finalI);
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                });
                editImageView.setPickOnBounds(true);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView( deleteImage );
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked( e -> {
                    doDeletePseudotachylyte(finalI);
                });
                deleteImageView.setPickOnBounds(true);

                HBox rowHBox = new HBox();
                rowHBox.getChildren().addAll( thisLabel, editImageView, deleteImageView );

                pseudotachylytesVBox.getChildren().add(rowHBox);
                i++;
            }
        }
    }

    /**
     * Removes the entry only when OK is chosen. Cancelling or closing the alert leaves everything
     * as it was.
     */
    public void doDeletePseudotachylyte(Integer rowNum) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this pseudotachylyte?");
        alert.showAndWait().filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    // ArrayUtils.remove returns a new array without that position: [a, b, c] with
                    // rowNum 1 becomes [a, c]. The redraw then renumbers the icons, and the copy
                    // taken at setup is a separate array and is unaffected.
                    currentPseudotachylyteInfo.pseudotachylytes = ArrayUtils.remove(currentPseudotachylyteInfo.pseudotachylytes, rowNum.intValue());
                    updateSaveButton();
                    updatePseudotachylytes();
                });
    }

    /**
     * Loads the editor layout and hands it this controller, the entry at rowNum and rowNum itself
     * before calling its doSetup. It then shows the editor in a modal window and blocks until that
     * window closes.
     */
    public void doEditPseudotachylyte(Integer rowNum) throws SQLException {
        System.out.println("edit pseudotachylyte " + rowNum);

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editPseudotachylyte.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editPseudotachylyte controller = loader.getController();

        // setup the editPseudotachylyte controller
        // pass it the information for the pseudotchylyte we are editing
        controller.setEditPseudotachylyteInfo(this);
        // The entry object itself is passed, not a copy made here.
        controller.setThisPseudotachylyte(currentPseudotachylyteInfo.pseudotachylytes[rowNum]);
        controller.setRowNum(rowNum);
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // Window height is the primary screen height minus 150, capped at 750. A 1080-pixel screen
        // gives 930, which is capped to 750; a 768-pixel screen gives 618.
        Double modalHeight = screenBounds.getHeight() - 150;
        if (modalHeight > 750) modalHeight=750.0;

        // The editor window is always 680 pixels wide, and only its height depends on the screen.
        stage.setScene(new Scene(parent, 680, modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        // APPLICATION_MODAL blocks input to the application's other windows, and showAndWait
        // returns only after the editor closes.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Builds one PseudotachylyteType from the form. Each section's has-flag follows its checkbox,
     * text fields are copied only when non-empty, and numbers only when neither empty nor a lone
     * dot, so untouched fields stay null and are skipped in the list display. ArrayUtils.add
     * returns a new array one longer, or a one-element array when none existed.
     */
    @FXML
    void doAdd(ActionEvent event) {
        PseudotachylyteType thisPseudotachylyte = new PseudotachylyteType();
        thisPseudotachylyte.label = pseudotachylyteLabel.getText();

        // matrix/groundmass
        if ( matrixGroundmassCheckBox.isSelected() ) {
            // matrix/groundmass is checked
            thisPseudotachylyte.hasMatrixGroundmass=true;
            // check for color
            if ( ! matrixGroundmassColorTextField.getText().equals("") ) {
                thisPseudotachylyte.matrixGroundmassColor = matrixGroundmassColorTextField.getText();
            }
            // chck for constraints
            if ( matrixGroundmassConstraintsOnCompositionYes.isSelected() ) {
                // Only Yes stores details. With No the flag is false and the details stay null
                // even if text was typed earlier.
                thisPseudotachylyte.matrixGroundmassConstraintsOnComposition = true;
                if ( ! matrixGroundMassConstraintsTextField.getText().equals("") ) {
                    thisPseudotachylyte.matrixGroundmassConstraintsOnCompositionDetails = matrixGroundMassConstraintsTextField.getText();
                }
            } else {
                thisPseudotachylyte.matrixGroundmassConstraintsOnComposition = false;
            }
        } else {
            thisPseudotachylyte.hasMatrixGroundmass=false;
        }

        // microcrystallites
        if ( microCrystallitesCheckBox.isSelected() ) {
            thisPseudotachylyte.hasCrystallites=true;
            if ( ! crystallitesMineralogyTextField.getText().equals("") ) {
                thisPseudotachylyte.crystallitesMineralogy = crystallitesMineralogyTextField.getText();
            }
            // Shapes are collected in checkbox order, so Euhedral and Other give ["Euhedral",
            // "Other"]. An empty selection leaves crystallitesShapes null rather than an empty
            // array.
            String[] shapes = new String[0];
            if ( crystallitesEuhedralCheckBox.isSelected() ) {
                shapes = ArrayUtils.add(shapes, "Euhedral");
            }
            if ( crystallitesSubhedralCheckBox.isSelected() ) {
                shapes = ArrayUtils.add(shapes, "Subhedral");
            }
            if ( crystallitesAnhedralCheckBox.isSelected() ) {
                shapes = ArrayUtils.add(shapes, "Anhedral");
            }
            if ( crystallitesDendriticCheckBox.isSelected() ) {
                shapes = ArrayUtils.add(shapes, "Dendritic");
            }
            if ( crystallitesSpheruliticCheckBox.isSelected() ) {
                shapes = ArrayUtils.add(shapes, "Spherulitic");
            }
            if ( crystallitesSpinifexCheckBox.isSelected() ) {
                shapes = ArrayUtils.add(shapes, "Spinifex");
            }
            if ( crystallitesOtherCheckBox.isSelected() ) {
                shapes = ArrayUtils.add(shapes, "Other");
            }
            if ( shapes.length > 0 ) {
                thisPseudotachylyte.crystallitesShapes = shapes;
            }
            // otherShape is taken whenever its text is non-empty. Unticking Other empties that
            // text, so it normally arrives together with "Other".
            if ( ! crystallitesOtherShapeTextField.getText().equals("")) {
                thisPseudotachylyte.otherShape = crystallitesOtherShapeTextField.getText();
            }
            if ( ! crystallitesLowerSizeTextField.getText().equals("") && ! crystallitesLowerSizeTextField.getText().equals(".") ) {
                // The text reaches Double.valueOf only when non-empty and not a lone dot. The
                // listener on this field limits it to digits and a dot, so "12." is stored as 12.0
                // and ".5" as 0.5.
                thisPseudotachylyte.crystallitesLowerSize = Double.valueOf(crystallitesLowerSizeTextField.getText());
                // The unit is stored only alongside a size, so a missing size also leaves its unit
                // null.
                thisPseudotachylyte.crystallitesLowerSizeUnit = crystallitesLowerSizeUnit.getSelectionModel().getSelectedItem().id;
            }
            if ( ! crystallitesUpperSizeTextField.getText().equals("") && ! crystallitesUpperSizeTextField.getText().equals(".") ) {
                thisPseudotachylyte.crystallitesUpperSize = Double.valueOf(crystallitesUpperSizeTextField.getText());
                thisPseudotachylyte.crystallitesUpperSizeUnit = crystallitesUpperSizeUnit.getSelectionModel().getSelectedItem().id;
            }
            // Zoning is set in both branches, so a crystallites entry always carries true or false
            // here, and details are kept only with Yes.
            if ( crystallitesZoningYes.isSelected() ) {
                thisPseudotachylyte.crystallitesZoning = true;
                if ( ! crystallitesZoningTextField.getText().equals("") ) {
                    thisPseudotachylyte.crystallitesZoningDetails = crystallitesZoningTextField.getText();
                }
            } else {
                thisPseudotachylyte.crystallitesZoning = false;
            }
            if ( ! crystallitesDistributionTextField.getText().equals("") ) {
                thisPseudotachylyte.crystallitesDistribution = crystallitesDistributionTextField.getText();
            }
        } else {
            thisPseudotachylyte.hasCrystallites=false;
        }

        //survivorClasts
        if ( survivorClastsCheckBox.isSelected() ) {
            thisPseudotachylyte.hasSurvivorClasts=true;
            if ( ! survivorClastsMineralogyTextField.getText().equals("") ) {
                thisPseudotachylyte.survivorClastsMineralogy = survivorClastsMineralogyTextField.getText();
            }
            if ( ! survivorClastsMarginDescriptionTextField.getText().equals("") ) {
                thisPseudotachylyte.survivorClastsMarginDescription = survivorClastsMarginDescriptionTextField.getText();
            }
            if ( ! survivorClastsDistributionTextField.getText().equals("") ) {
                thisPseudotachylyte.survivorClastsDistribution = survivorClastsDistributionTextField.getText();
            }
        } else {
            thisPseudotachylyte.hasSurvivorClasts=false;
        }

        // sulphide/oxide droplets
        if ( sulphideOxideDropletsCheckBox.isSelected() ) {
            thisPseudotachylyte.hasSulphideOxide=true;
            if ( ! sulphideOxideMineralogyTextField.getText().equals("") ) {
                thisPseudotachylyte.sulphideOxideMineralogy = sulphideOxideMineralogyTextField.getText();
            }
            // Droplet sizes follow the same empty-or-lone-dot rule and unit pairing as the
            // crystallite sizes.
            if ( ! sulphideOxideLowerSizeTextField.getText().equals("") && ! sulphideOxideLowerSizeTextField.getText().equals(".") ) {
                thisPseudotachylyte.sulphideOxideLowerSize = Double.valueOf(sulphideOxideLowerSizeTextField.getText());
                thisPseudotachylyte.sulphideOxideLowerSizeUnit = sulphideOxideLowerSizeUnit.getSelectionModel().getSelectedItem().id;
            }
            if ( ! sulphideOxideUpperSizeTextField.getText().equals("") && ! sulphideOxideUpperSizeTextField.getText().equals(".") ) {
                thisPseudotachylyte.sulphideOxideUpperSize = Double.valueOf(sulphideOxideUpperSizeTextField.getText());
                thisPseudotachylyte.sulphideOxideUpperSizeUnit = sulphideOxideUpperSizeUnit.getSelectionModel().getSelectedItem().id;
            }
            if ( ! sulphideOxideDistributionTextField.getText().equals("") ) {
                thisPseudotachylyte.sulphideOxideDistribution = sulphideOxideDistributionTextField.getText();
            }
        } else {
            thisPseudotachylyte.hasSulphideOxide=false;
        }

        // fabric
        if ( fabricCheckBox.isSelected() ) {
            thisPseudotachylyte.hasFabric = true;
            if ( ! fabricDescriptionTextField.getText().equals("") ) {
                thisPseudotachylyte.fabricDescription = fabricDescriptionTextField.getText();
            }
        } else {
            thisPseudotachylyte.hasFabric=false;
        }

        // injection features
        if ( injectionFeaturesCheckBox.isSelected() ) {
            thisPseudotachylyte.hasInjectionFeatures=true;
            // Aperture and length are parsed the same way, and each stores its unit only when its
            // own number is present.
            if ( ! injectionFeaturesApertureTextField.getText().equals("") && ! injectionFeaturesApertureTextField.getText().equals(".")) {
                thisPseudotachylyte.injectionFeaturesAperture = Double.valueOf(injectionFeaturesApertureTextField.getText());
                thisPseudotachylyte.injectionFeaturesApertureUnit = injectionFeaturesApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            }
            if ( ! injectionFeaturesLengthTextField.getText().equals("") && ! injectionFeaturesLengthTextField.getText().equals(".")) {
                thisPseudotachylyte.injectionFeaturesLength = Double.valueOf(injectionFeaturesLengthTextField.getText());
                thisPseudotachylyte.injectionFeaturesLengthUnit = injectionFeaturesLengthUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            }
        } else {
            thisPseudotachylyte.hasInjectionFeatures=false;
        }

        // chilled margins
        if ( chilledMarginsCheckBox.isSelected() ) {
            thisPseudotachylyte.hasChilledMargins=true;
            if ( ! chilledMarginsDescriptionTextField.getText().equals("") ) {
                thisPseudotachylyte.chilledMarginsDescription = chilledMarginsDescriptionTextField.getText();
            }
        } else {
            thisPseudotachylyte.hasChilledMargins=false;
        }

        // vescicles/amygdules
        if ( vesiclesAmygdulesCheckBox.isSelected() ) {
            thisPseudotachylyte.hasVesciclesAmygdules=true;
            if ( ! vesciclesAmygdulesMineralogyTextField.getText().equals("") ) {
                thisPseudotachylyte.vesciclesAmygdulesMineralogy = vesciclesAmygdulesMineralogyTextField.getText();
            }
            // Vesicle sizes use the same guard, so Double.valueOf only sees text the field
            // listener has already limited to digits and one dot.
            if ( ! vesciclesAmygdulesLowerSizeTextField.getText().equals("") && ! vesciclesAmygdulesLowerSizeTextField.getText().equals(".") ) {
                thisPseudotachylyte.vesciclesAmygdulesLowerSize = Double.valueOf(vesciclesAmygdulesLowerSizeTextField.getText());
                thisPseudotachylyte.vesciclesAmygdulesLowerSizeUnit = vesciclesAmygdulesLowerSizeUnit.getSelectionModel().getSelectedItem().id;
            }
            if ( ! vesciclesAmygdulesUpperSizeTextField.getText().equals("") && ! vesciclesAmygdulesUpperSizeTextField.getText().equals(".") ) {
                thisPseudotachylyte.vesciclesAmygdulesUpperSize = Double.valueOf(vesciclesAmygdulesUpperSizeTextField.getText());
                thisPseudotachylyte.vesciclesAmygdulesUpperSizeUnit = vesciclesAmygdulesUpperSizeUnit.getSelectionModel().getSelectedItem().id;
            }
            if ( ! vesciclesAmygdulesDistributionTextField.getText().equals("") ) {
                thisPseudotachylyte.vesciclesAmygdulesDistribution = vesciclesAmygdulesDistributionTextField.getText();
            }
        } else {
            thisPseudotachylyte.hasVesciclesAmygdules=false;
        }

        // add it to the current pseudotachylyte types
        currentPseudotachylyteInfo.pseudotachylytes = ArrayUtils.add(currentPseudotachylyteInfo.pseudotachylytes, thisPseudotachylyte);
        // The list is redrawn from the array before clearInterface runs, so resetting the form
        // cannot change the new entry.
        updatePseudotachylytes();
        updateSaveButton();

        // clear the interface so the user can add another
        clearInterface();
    }

    /**
     * Puts back the array copied at setup, which is null when no info existed, and closes the
     * window without saving. Replacements from the editor were written into the live array, not
     * the copy, so they are undone too. Notes and reasoning are written only by doNext, so nothing
     * is restored for them.
     */
    @FXML
    void doCancel(ActionEvent event) {
        currentPseudotachylyteInfo.pseudotachylytes = originalPseudotachylytes;
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * After setting notes and reasoning, hands the info to straboMicroData with the spot or
     * micrograph id and refreshes the matching front page view. It then flags the project as
     * needing a save, refreshes the detailed notes and closes the window.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException{
        // Notes and reasoning are set from their areas. An emptied area clears the stored value.
        if ( ! notesTextArea.getText().equals("") ) {
            currentPseudotachylyteInfo.setNotes(notesTextArea.getText());
        } else {
            currentPseudotachylyteInfo.setNotes(null);
        }
        if ( ! reasoningTextArea.getText().equals("") ) {
            currentPseudotachylyteInfo.setReasoning(reasoningTextArea.getText());
        } else {
            currentPseudotachylyteInfo.setReasoning(null);
        }

        // save it to the database
        System.out.println("************* Current Pseudotachylyte Info ******************");
        straboMicroUtil.dumpVar(currentPseudotachylyteInfo);
        // The spot path is tested first. For either path the flag and detailed-notes refresh below
        // run afterwards.
        if ( editLevel.equals("spot") ) {
            straboMicroData.saveSpotPseudotachylyteInfo(currentPseudotachylyteInfo,currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        } else if ( editLevel.equals("micrograph")) {
            System.out.println("************* Current Pseudotachylyte Info ******************");
            straboMicroUtil.dumpVar(currentPseudotachylyteInfo);
            straboMicroData.saveMicrographPseudotachylyteInfo(currentPseudotachylyteInfo,currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }

        // Runs after either save path, so the front page learns of the change whichever level was
        // edited.
        frontPageController.setNeedToSave(true);
        frontPageController.refreshDetailedNotes();
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Supplies each unit choice box's display text from SimplePickerType.name. As a field
     * initializer it runs when the controller is constructed, so it exists before setupInterface
     * assigns it, even though it is declared further down.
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


    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public MicrographMetadataType getCurrentMicrograph() {
        return currentMicrograph;
    }

    /**
     * Needed before setupInterface and doNext whenever editLevel is "micrograph".
     */
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    public SpotMetadataType getCurrentSpot() {
        return currentSpot;
    }

    /**
     * Needed before setupInterface and doNext whenever editLevel is "spot".
     */
    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }

    public String getEditLevel() {
        return editLevel;
    }

    /**
     * setupInterface and doNext act only on "micrograph" or "spot"; set it together with the
     * matching object.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

}
