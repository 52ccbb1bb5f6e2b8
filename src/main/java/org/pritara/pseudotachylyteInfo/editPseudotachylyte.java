/*
 * Provides the JavaFX controller for a dialog that edits one pseudotachylyte record, split into
 * eight optional sections that each have a tick box and a panel built on demand. The caller hands
 * over the record, its row number and the object that receives the result, then calls doSetup,
 * which wires every control, fills the form from the record through loadCurrentData and sets the
 * Next button. Each tick box handler either builds its panel with an expand method or wipes it
 * with a clear method, and then re-runs updateAddButton. doNext reads the ticked sections into a
 * new record and passes it back with the row number.
 */
package org.pritara.pseudotachylyteInfo;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.PseudotachylyteType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.mineralogy.mineralNames;
import org.pritara.util.autoCompleteTextField;
import org.pritara.util.straboMicroUtil;

/**
 * Holds one set of long-lived controls per section. The expand methods re-attach these controls to
 * the section's VBox and do not copy them, so text typed into a field lasts until a clear method
 * wipes it.
 */
public class editPseudotachylyte {

    /**
     * Only set and returned through its getter and setter; nothing else in this class reads it.
     */
    FrontPageController frontPageController;
    /**
     * Row of the record being edited; doNext passes it back unchanged so the receiver knows which
     * entry to replace.
     */
    Integer rowNum;
    /**
     * Record shown when the dialog opens; it must be set before doSetup, since loadCurrentData
     * reads it. doNext builds a separate record and does not write into this one.
     */
    PseudotachylyteType thisPseudotachylyte;
    /**
     * Receives the edited record from doNext through receiveEditedPseudotrachylyte.
     */
    editPseudotachylyteInfo editPseudotachylyteInfo;

    /**
     * The matrix/groundmass controls are created once with the controller and placed into
     * matrixGroundmassVBox by expandMatrixGroundmass.
     */
    TextField matrixGroundmassColorTextField = new TextField();
    ToggleGroup matrixGroundmassConstraintsOnCompositionToggleGroup = new ToggleGroup();
    RadioButton matrixGroundmassConstraintsOnCompositionYes = new RadioButton("Yes");
    RadioButton matrixGroundmassConstraintsOnCompositionNo= new RadioButton("No");
    /**
     * Holder for the constraints text field; it has the field as its only child while Yes is
     * selected and is empty while No is selected.
     */
    HBox matrixGroundmassConstraintsHBox = new HBox();
    TextField matrixGroundMassConstraintsTextField = new TextField();

    Button addCrystallitesMineralButton;
    Button addSurvivorClastsMineralButton;
    Button addSulfideOxideMineralButton;
    Button addVesciclesAmygdulesMineralButton;

    /**
     * The four autocomplete fields, their Add buttons and every unit ChoiceBox stay null until
     * doSetup creates them, so no expand or clear method may run before doSetup.
     */
    autoCompleteTextField crystallitesAutoField;
    TextField crystallitesMineralogyTextField = new TextField();
    CheckBox crystallitesEuhedralCheckBox = new CheckBox("Euhedral");
    CheckBox crystallitesSubhedralCheckBox = new CheckBox("Subhedral");
    CheckBox crystallitesAnhedralCheckBox = new CheckBox("Anhedral");
    CheckBox crystallitesOtherCheckBox = new CheckBox("Other");
    CheckBox crystallitesDendriticCheckBox = new CheckBox("Dendritic");
    CheckBox crystallitesSpheruliticCheckBox = new CheckBox("Spherulitic");
    CheckBox crystallitesSpinifexCheckBox = new CheckBox("Spinifex");
    /**
     * Empty unless the Other shape box is ticked, in which case it holds
     * crystallitesOtherShapeTextField.
     */
    HBox crystallitesOtherShapeHBox = new HBox();
    TextField crystallitesOtherShapeTextField = new TextField();
    TextField crystallitesLowerSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> crystallitesLowerSizeUnit;
    TextField crystallitesUpperSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> crystallitesUpperSizeUnit;
    ToggleGroup crystallitesZoningToggleGroup = new ToggleGroup();
    RadioButton crystallitesZoningYes = new RadioButton("Yes");
    RadioButton crystallitesZoningNo = new RadioButton("No");
    TextField crystallitesZoningTextField = new TextField();
    TextField crystallitesDistributionTextField = new TextField();
    /**
     * Holds the zoning details field while Zoning Yes is selected and is empty while No is
     * selected.
     */
    HBox crystallitesZoningHBox = new HBox();

    autoCompleteTextField survivorClastsAutoField;
    TextField survivorClastsMineralogyTextField = new TextField();
    TextField survivorClastsMarginDescriptionTextField = new TextField();
    TextField survivorClastsDistributionTextField = new TextField();

    autoCompleteTextField sulphideOxideAutoField;
    TextField sulphideOxideMineralogyTextField = new TextField();
    TextField sulphideOxideLowerSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> sulphideOxideLowerSizeUnit;
    TextField sulphideOxideUpperSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> sulphideOxideUpperSizeUnit;
    TextField sulphideOxideDistributionTextField = new TextField();

    TextField fabricDescriptionTextField = new TextField();

    TextField injectionFeaturesApertureTextField = new TextField();
    ChoiceBox<SimplePickerType> injectionFeaturesApertureUnitChoiceBox;
    TextField injectionFeaturesLengthTextField = new TextField();
    ChoiceBox<SimplePickerType> injectionFeaturesLengthUnitChoiceBox;

    TextField chilledMarginsDescriptionTextField = new TextField();

    autoCompleteTextField vesciclesAmygdulesAutoField;
    TextField vesciclesAmygdulesMineralogyTextField = new TextField();
    TextField vesciclesAmygdulesLowerSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> vesciclesAmygdulesLowerSizeUnit;
    TextField vesciclesAmygdulesUpperSizeTextField = new TextField();
    ChoiceBox<SimplePickerType> vesciclesAmygdulesUpperSizeUnit;
    TextField vesciclesAmygdulesDistributionTextField = new TextField();


    @FXML
    private Label topLabel;

    @FXML
    private TextField pseudotachylyteLabel;

    @FXML
    private CheckBox matrixGroundmassCheckBox;

    /**
     * Runs when the user toggles the matrix/groundmass box. Unticking calls clearMatrixGroundmass,
     * which throws away what was typed, so ticking the box again starts from empty fields.
     */
    public void handleMatrixGroundmassCheckBox() {
        if (matrixGroundmassCheckBox.isSelected()){
            expandMatrixGroundmass();
        } else {
            clearMatrixGroundmass();
        }
        updateAddButton();
    }

    /**
     * Rebuilds the matrix/groundmass panel from scratch, so calling it twice does not stack up
     * rows. It resets the constraints choice to Yes but leaves the color and constraints text as
     * they are; loadMatrixGroundmass relies on this and then sets the real choice.
     */
    public void expandMatrixGroundmass(){
        matrixGroundmassVBox.getChildren().clear();

        HBox colorHBox = new HBox();

        colorHBox.setAlignment(Pos.CENTER_LEFT);
        colorHBox.setSpacing(5);
        colorHBox.getChildren().add(new Label("Color:"));
        colorHBox.getChildren().add(matrixGroundmassColorTextField);

        matrixGroundmassVBox.getChildren().add(colorHBox);

        HBox constraintsHBox = new HBox();
        constraintsHBox.setSpacing(5);
        matrixGroundmassConstraintsOnCompositionYes.setSelected(true);
        constraintsHBox.getChildren().addAll(
                new Label("Constraints on Composition:"),
                matrixGroundmassConstraintsOnCompositionYes,
                matrixGroundmassConstraintsOnCompositionNo
        );
        matrixGroundmassVBox.getChildren().add(constraintsHBox);

        // The holder may still contain the text field from an earlier expand, and a JavaFX parent
        // cannot hold the same node twice, so it is emptied before the field is added again.
        matrixGroundmassConstraintsHBox.getChildren().clear();
        matrixGroundmassConstraintsHBox.getChildren().add(matrixGroundMassConstraintsTextField);
        matrixGroundmassVBox.getChildren().add(matrixGroundmassConstraintsHBox);

        // Ticking the box from code does not fire its action handler, so the load path can call
        // this method directly without it calling itself again.
        matrixGroundmassCheckBox.setSelected(true);
    }


    /**
     * Runs on each click of Yes or No and also from loadMatrixGroundmass. Both branches clear the
     * details text, so any text to show must be set after this call; selecting Yes puts the empty
     * field back into the holder and No leaves the holder empty.
     */
    public void handleMatrixConstraintsRadioButton(){
        System.out.println("handle radio button");
        if(matrixGroundmassConstraintsOnCompositionYes.isSelected()){
            matrixGroundmassConstraintsHBox.getChildren().clear();
            matrixGroundMassConstraintsTextField.clear();
            matrixGroundmassConstraintsHBox.getChildren().add(matrixGroundMassConstraintsTextField);
        } else {
            matrixGroundmassConstraintsHBox.getChildren().clear();
            matrixGroundMassConstraintsTextField.clear();
        }
        updateAddButton();
    }

    @FXML
    private VBox matrixGroundmassVBox;

    @FXML
    private CheckBox microCrystallitesCheckBox;

    /**
     * Same tick handler pattern as the matrix section: ticking builds the crystallites panel and
     * unticking wipes all of its values, including shapes, sizes and zoning.
     */
    public void handleMicroCrystallitesCheckBox() {
        if (microCrystallitesCheckBox.isSelected()) {
            expandMicroCrystallites();
        } else {
            clearCrystallites();
        }

        updateAddButton();
    }

    /**
     * Builds the crystallites panel. The autocomplete field and its Add button sit above a
     * read-only list field with a Clear button. Below them come a shape grid, a size range with
     * units, the zoning choice and a distribution field.
     */
    public void expandMicroCrystallites() {
        microCrystallitesVBox.getChildren().clear();

        HBox mineralogyHBox = new HBox();
        mineralogyHBox.setSpacing(5);
        VBox mineralogyVBox = new VBox();
        mineralogyVBox.setSpacing(3);

        HBox mineralogyTextFieldHBox = new HBox();
        mineralogyTextFieldHBox.setSpacing(5);
        Button clearMineralogyButton = new Button("Clear");
        // Clear empties the whole mineral list at once, since the list field itself is not
        // editable, and then re-checks the Next button.
        clearMineralogyButton.setOnAction(e -> {
            crystallitesMineralogyTextField.clear();
            updateAddButton();
        });

        mineralogyTextFieldHBox.getChildren().addAll(crystallitesMineralogyTextField, clearMineralogyButton);

        HBox crystallitesHBox = new HBox();
        crystallitesHBox.setSpacing(10);
        crystallitesHBox.getChildren().addAll(
                crystallitesAutoField,
                addCrystallitesMineralButton);

        mineralogyVBox.getChildren().addAll(crystallitesHBox, mineralogyTextFieldHBox);

        mineralogyHBox.getChildren().addAll(
                new Label("Mineralogy:"),
                mineralogyVBox);

        microCrystallitesVBox.getChildren().add(mineralogyHBox);

        // Grid layout: row 0 holds the label and the first three shapes, row 1 holds three more
        // shapes under them, and row 2 holds Other plus its text holder, which spans columns 2 and
        // 3.
        GridPane shapesGridPane = new GridPane();
        shapesGridPane.setHgap(5);
        shapesGridPane.setVgap(5);
        shapesGridPane.add(new Label("Shapes:"), 0,0,1,1);
        shapesGridPane.add(crystallitesEuhedralCheckBox, 1, 0, 1, 1);
        shapesGridPane.add(crystallitesSubhedralCheckBox, 2, 0, 1, 1);
        shapesGridPane.add(crystallitesAnhedralCheckBox, 3, 0, 1, 1);
        shapesGridPane.add(crystallitesDendriticCheckBox, 1, 1, 1, 1);
        shapesGridPane.add(crystallitesSpheruliticCheckBox, 2, 1, 1, 1);
        shapesGridPane.add(crystallitesSpinifexCheckBox, 3, 1, 1, 1);
        shapesGridPane.add(crystallitesOtherCheckBox, 1, 2, 1, 1);
        shapesGridPane.add(crystallitesOtherShapeHBox, 2, 2, 2, 1);
        microCrystallitesVBox.getChildren().add(shapesGridPane);

        HBox sizesHBox = new HBox();
        sizesHBox.setSpacing(5);
        sizesHBox.setAlignment(Pos.CENTER_LEFT);
        sizesHBox.getChildren().addAll(
                new Label("Sizes:"),
                crystallitesLowerSizeTextField,
                crystallitesLowerSizeUnit,
                new Label(" to "),
                crystallitesUpperSizeTextField,
                crystallitesUpperSizeUnit);
        microCrystallitesVBox.getChildren().add(sizesHBox);

        HBox zoningHBox = new HBox();
        zoningHBox.setSpacing(5);
        // Each expand resets Zoning to Yes; loadCrystallites then sets the saved choice and calls
        // the zoning handler.
        crystallitesZoningYes.setSelected(true);
        zoningHBox.getChildren().addAll(
                new Label("Zoning:"),
                crystallitesZoningYes,
                crystallitesZoningNo);

        microCrystallitesVBox.getChildren().add(zoningHBox);
        // The zoning holder is added to the panel before it is refilled; it is emptied first so
        // the details field is never added to it twice.
        microCrystallitesVBox.getChildren().add(crystallitesZoningHBox);
        crystallitesZoningHBox.getChildren().clear();
        crystallitesZoningHBox.getChildren().add(crystallitesZoningTextField);

        HBox distHBox = new HBox();
        distHBox.setSpacing(5);
        distHBox.setAlignment(Pos.CENTER_LEFT);
        distHBox.getChildren().addAll(
                new Label("Distribution:"),
                crystallitesDistributionTextField);
        microCrystallitesVBox.getChildren().add(distHBox);

        microCrystallitesCheckBox.setSelected(true);
    }

    /**
     * Runs on each click of Zoning Yes or No. As with the matrix constraints, the details text is
     * cleared in both branches, so loadCrystallites sets the saved details only after calling
     * this.
     */
    public void handleCrystallitesZoningRadioButton(){
        System.out.println("handle zoning radio button");
        if(crystallitesZoningYes.isSelected()){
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
     * Shows an empty Other shape field when Other is ticked and removes it when Other is unticked.
     * Either way the typed text is cleared, so unticking Other also drops the value that doNext
     * would save.
     */
    public void handleCrystallitesOtherShapeCheckBox(){
        if(crystallitesOtherCheckBox.isSelected()){
            crystallitesOtherShapeTextField.clear();
            crystallitesOtherShapeHBox.getChildren().clear();
            crystallitesOtherShapeHBox.getChildren().add(crystallitesOtherShapeTextField);
        } else {
            crystallitesOtherShapeTextField.clear();
            crystallitesOtherShapeHBox.getChildren().clear();
        }
        updateAddButton();
    }

    @FXML
    private VBox microCrystallitesVBox;

    @FXML
    private CheckBox survivorClastsCheckBox;

    /**
     * Tick handler for survivor clasts: ticking builds the panel and unticking clears its mineral
     * list, margin and distribution text.
     */
    public void handleSurvivorClastsCheckBox() {
        if (survivorClastsCheckBox.isSelected()){
            expandSurvivorClasts();
        } else {
            clearSurvivorClasts();
        }
        updateAddButton();
    }

    /**
     * Builds the survivor clasts panel with the same autocomplete, list and Clear layout as the
     * crystallites panel, followed by margin description and distribution rows.
     */
    public void expandSurvivorClasts() {

        survivorClastsVBox.getChildren().clear();

        HBox mineralogyHBox = new HBox();
        mineralogyHBox.setSpacing(5);
        VBox mineralogyVBox = new VBox();
        mineralogyVBox.setSpacing(3);

        HBox mineralogyTextFieldHBox = new HBox();
        mineralogyTextFieldHBox.setSpacing(5);
        Button clearMineralogyButton = new Button("Clear");
        clearMineralogyButton.setOnAction(e -> {
            survivorClastsMineralogyTextField.clear();
            updateAddButton();
        });

        mineralogyTextFieldHBox.getChildren().addAll(survivorClastsMineralogyTextField, clearMineralogyButton);

        HBox autoHBox = new HBox();
        autoHBox.setSpacing(10);
        autoHBox.getChildren().addAll(
                survivorClastsAutoField,
                addSurvivorClastsMineralButton);

        mineralogyVBox.getChildren().addAll(autoHBox, mineralogyTextFieldHBox);

        mineralogyHBox.getChildren().addAll(
                new Label("Mineralogy:"),
                mineralogyVBox);

        survivorClastsVBox.getChildren().add(mineralogyHBox);

        HBox marginHBox = new HBox();
        marginHBox.setSpacing(5);
        marginHBox.setAlignment(Pos.CENTER_LEFT);
        marginHBox.getChildren().addAll(
                new Label("Margin Description:"),
                survivorClastsMarginDescriptionTextField);
        survivorClastsVBox.getChildren().add(marginHBox);

        HBox distHBox = new HBox();
        distHBox.setSpacing(5);
        distHBox.setAlignment(Pos.CENTER_LEFT);
        distHBox.getChildren().addAll(
                new Label("Distribution:"),
                survivorClastsDistributionTextField);
        survivorClastsVBox.getChildren().add(distHBox);

        survivorClastsCheckBox.setSelected(true);
    }

    @FXML
    private VBox survivorClastsVBox;

    @FXML
    private CheckBox sulphideOxideDropletsCheckBox;

    /**
     * Tick handler for sulphide/oxide droplets: ticking builds the panel and unticking clears the
     * minerals, sizes and distribution and resets both units to the first entry.
     */
    public void handleSulphideOxideDropletsCheckBox() {
        if (sulphideOxideDropletsCheckBox.isSelected()){
            expandSulphideOxideDroplets();
        } else {
            clearSulphideOxideDroplets();
        }
        updateAddButton();
    }

    /**
     * Builds the sulphide/oxide panel: the mineral picker and list, a lower-to-upper size range
     * with a unit for each end, and a distribution field.
     */
    public void expandSulphideOxideDroplets() {

        sulphideOxideDropletsVBox.getChildren().clear();

        HBox mineralogyHBox = new HBox();
        mineralogyHBox.setSpacing(5);
        VBox mineralogyVBox = new VBox();
        mineralogyVBox.setSpacing(3);

        HBox mineralogyTextFieldHBox = new HBox();
        mineralogyTextFieldHBox.setSpacing(5);
        Button clearMineralogyButton = new Button("Clear");
        clearMineralogyButton.setOnAction(e -> {
            sulphideOxideMineralogyTextField.clear();
            updateAddButton();
        });

        mineralogyTextFieldHBox.getChildren().addAll(sulphideOxideMineralogyTextField, clearMineralogyButton);

        HBox autoHBox = new HBox();
        autoHBox.setSpacing(10);
        autoHBox.getChildren().addAll(
                sulphideOxideAutoField,
                addSulfideOxideMineralButton);

        mineralogyVBox.getChildren().addAll(autoHBox, mineralogyTextFieldHBox);

        mineralogyHBox.getChildren().addAll(
                new Label("Mineralogy:"),
                mineralogyVBox);

        sulphideOxideDropletsVBox.getChildren().add(mineralogyHBox);

        HBox sizesHBox = new HBox();
        sizesHBox.setSpacing(5);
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

        HBox distHBox = new HBox();
        distHBox.setSpacing(5);
        distHBox.setAlignment(Pos.CENTER_LEFT);
        distHBox.getChildren().addAll(
                new Label("Distribution:"),
                sulphideOxideDistributionTextField);
        sulphideOxideDropletsVBox.getChildren().add(distHBox);

        sulphideOxideDropletsCheckBox.setSelected(true);
    }

    @FXML
    private VBox sulphideOxideDropletsVBox;

    @FXML
    private CheckBox fabricCheckBox;

    /**
     * Tick handler for fabric: ticking shows the single description field and unticking clears it.
     */
    public void handleFabricCheckBox() {
        if (fabricCheckBox.isSelected()){
            expandFabric();
        } else {
            clearFabric();
        }
        updateAddButton();
    }

    /**
     * Fabric has just one description row, which is rebuilt on each expand.
     */
    public void expandFabric() {

        fabricVBox.getChildren().clear();
        HBox descHBox = new HBox();
        descHBox.setSpacing(5);
        descHBox.setAlignment(Pos.CENTER_LEFT);
        descHBox.getChildren().addAll(
                new Label("Description:"),
                fabricDescriptionTextField);
        fabricVBox.getChildren().add(descHBox);
        fabricCheckBox.setSelected(true);
    }

    @FXML
    private VBox fabricVBox;

    @FXML
    private CheckBox injectionFeaturesCheckBox;

    /**
     * Tick handler for injection features: ticking shows the aperture and length rows and
     * unticking clears both values and resets their units.
     */
    public void handleInjectionFeaturesCheckBox() {
        if(injectionFeaturesCheckBox.isSelected()) {
            expandInjectionFeatures();
        } else {
            clearInjectionFeatures();
        }

        updateAddButton();
    }

    /**
     * Builds two rows, aperture and length, each with a numeric field and its own unit ChoiceBox
     * created in doSetup.
     */
    public void expandInjectionFeatures() {

        injectionFeaturesVBox.getChildren().clear();
        HBox apertureHBox = new HBox();
        apertureHBox.setSpacing(5);
        apertureHBox.setAlignment(Pos.CENTER_LEFT);
        apertureHBox.getChildren().addAll(
                new Label("Aperture:"),
                injectionFeaturesApertureTextField,
                injectionFeaturesApertureUnitChoiceBox);
        injectionFeaturesVBox.getChildren().add(apertureHBox);

        HBox lengthHBox = new HBox();
        lengthHBox.setSpacing(5);
        lengthHBox.setAlignment(Pos.CENTER_LEFT);
        lengthHBox.getChildren().addAll(
                new Label("Length:"),
                injectionFeaturesLengthTextField,
                injectionFeaturesLengthUnitChoiceBox);
        injectionFeaturesVBox.getChildren().add(lengthHBox);

        injectionFeaturesCheckBox.setSelected(true);
    }

    @FXML
    private VBox injectionFeaturesVBox;

    @FXML
    private CheckBox chilledMarginsCheckBox;

    /**
     * Tick handler for chilled margins: ticking shows the description field and unticking clears
     * it.
     */
    public void handleChilledMarginsCheckBox() {
        if (chilledMarginsCheckBox.isSelected()){
            expandChilledMargins();
        } else {
            clearChilledMargins();
        }
        updateAddButton();
    }

    /**
     * Chilled margins have just one description row, laid out the same way as fabric.
     */
    public void expandChilledMargins() {

        chilledMarginsVBox.getChildren().clear();
        HBox descHBox = new HBox();
        descHBox.setSpacing(5);
        descHBox.setAlignment(Pos.CENTER_LEFT);
        descHBox.getChildren().addAll(
                new Label("Description:"),
                chilledMarginsDescriptionTextField);
        chilledMarginsVBox.getChildren().add(descHBox);
        chilledMarginsCheckBox.setSelected(true);
    }

    @FXML
    private VBox chilledMarginsVBox;

    @FXML
    private CheckBox vesiclesAmygdulesCheckBox;

    /**
     * Tick handler for vesicles/amygdules: ticking builds the panel and unticking clears the
     * minerals, sizes and distribution.
     */
    public void handleVesciclesAmygdulesCheckBox() {
        if (vesiclesAmygdulesCheckBox.isSelected()){
            expandVesciclesAmygdules();
        } else {
            clearVesciclesAmygdules();
        }
        updateAddButton();
    }

    /**
     * Builds the vesicles/amygdules panel with the same mineral, size range and distribution
     * layout as the sulphide/oxide panel.
     */
    public void expandVesciclesAmygdules() {

        vesiclesAmygdulesVBox.getChildren().clear();

        HBox mineralogyHBox = new HBox();
        mineralogyHBox.setSpacing(5);
        VBox mineralogyVBox = new VBox();
        mineralogyVBox.setSpacing(3);

        HBox mineralogyTextFieldHBox = new HBox();
        mineralogyTextFieldHBox.setSpacing(5);
        Button clearMineralogyButton = new Button("Clear");
        clearMineralogyButton.setOnAction(e -> {
            vesciclesAmygdulesMineralogyTextField.clear();
            updateAddButton();
        });

        mineralogyTextFieldHBox.getChildren().addAll(vesciclesAmygdulesMineralogyTextField, clearMineralogyButton);

        HBox autoHBox = new HBox();
        autoHBox.setSpacing(10);
        autoHBox.getChildren().addAll(
                vesciclesAmygdulesAutoField,
                addVesciclesAmygdulesMineralButton);

        mineralogyVBox.getChildren().addAll(autoHBox, mineralogyTextFieldHBox);

        mineralogyHBox.getChildren().addAll(
                new Label("Mineralogy:"),
                mineralogyVBox);

        vesiclesAmygdulesVBox.getChildren().add(mineralogyHBox);

        HBox sizesHBox = new HBox();
        sizesHBox.setSpacing(5);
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

        HBox distHBox = new HBox();
        distHBox.setSpacing(5);
        distHBox.setAlignment(Pos.CENTER_LEFT);
        distHBox.getChildren().addAll(
                new Label("Distribution:"),
                vesciclesAmygdulesDistributionTextField);
        vesiclesAmygdulesVBox.getChildren().add(distHBox);

        vesiclesAmygdulesCheckBox.setSelected(true);
    }

    @FXML
    private VBox vesiclesAmygdulesVBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    /**
     * Needs the injected FXML controls and thisPseudotachylyte to be in place. It wires the
     * listeners and creates the autocomplete fields, Add buttons and unit boxes, then loads the
     * record. Everything the expand, load and clear methods use must exist before loadCurrentData
     * runs at the end, which is why it comes last.
     */
    public void doSetup() throws SQLException {

        // Key-typed handlers run on user typing only; text set from code does not fire them, so
        // loading the label does not re-check Next on its own.
        pseudotachylyteLabel.setOnKeyTyped(e-> updateAddButton());

        // Joining both buttons to one ToggleGroup makes Yes and No exclusive; clicking either one
        // runs the same handler, which reads the current selection.
        matrixGroundmassConstraintsOnCompositionYes.setToggleGroup(matrixGroundmassConstraintsOnCompositionToggleGroup);
        matrixGroundmassConstraintsOnCompositionNo.setToggleGroup(matrixGroundmassConstraintsOnCompositionToggleGroup);
        matrixGroundmassConstraintsOnCompositionYes.setOnAction(e -> handleMatrixConstraintsRadioButton());
        matrixGroundmassConstraintsOnCompositionNo.setOnAction(e -> handleMatrixConstraintsRadioButton());
        matrixGroundmassConstraintsHBox.setPrefHeight(0);
        matrixGroundmassColorTextField.setOnKeyTyped(e-> updateAddButton());
        matrixGroundmassColorTextField.setPromptText("Enter color...");
        matrixGroundMassConstraintsTextField.setPromptText("Enter constraints...");
        matrixGroundMassConstraintsTextField.setMinWidth(300);
        matrixGroundMassConstraintsTextField.setOnKeyTyped(e-> updateAddButton());
        matrixGroundmassCheckBox.setOnAction(e -> handleMatrixGroundmassCheckBox());
        // Left margin of 38 pixels indents the constraints field within its holder.
        HBox.setMargin(matrixGroundMassConstraintsTextField, new Insets(0, 0, 0, 38));

        // The same two name arrays feed the suggestions of all four autocomplete fields and the
        // exact-match checks in their text listeners.
        String[] shortMineralList = mineralNames.shortMineralNameList;
        String[] longMineralList = mineralNames.longMineralNameList;

        // The paste override only defers to the superclass, so pasted text goes through the usual
        // text listener like typed text.
        crystallitesAutoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        addCrystallitesMineralButton = new Button("Add");
        addCrystallitesMineralButton.setDisable(true);
        // Add appends whatever is in the autocomplete field, whether or not it is a known mineral
        // name. For example, a list of "Quartz" with typed "Biotite" becomes "Quartz, Biotite". It
        // then clears the field and moves focus back to it for the next name.
        addCrystallitesMineralButton.setOnAction(e -> {
            String mineralList = crystallitesMineralogyTextField.getText();

            if (mineralList.equals("")) {
                mineralList = crystallitesAutoField.getText();
            } else {
                mineralList = mineralList + ", " + crystallitesAutoField.getText();
            }

            crystallitesMineralogyTextField.setText(mineralList);
            crystallitesAutoField.requestFocus();
            crystallitesAutoField.clear();
            addCrystallitesMineralButton.setDisable(true);
            // Like the exact-match path, this sets Next through updateSaveButton, which checks
            // the label and which sections are checked.
            updateSaveButton();
        });

        // Short and long name lists are kept separately by the autocomplete field; the picker
        // offers suggestions from both.
        crystallitesAutoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        crystallitesAutoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        // Character keys insert their text on the later KEY_TYPED event. The emptiness check below
        // therefore sees the text as it was before this key; the text listener below then sets
        // Add from the actual text.
        crystallitesAutoField.setOnKeyPressed(e -> {
            if (!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)) {
                crystallitesAutoField.showPopup();
            }

            if (!crystallitesAutoField.getText().equals("")){
                addCrystallitesMineralButton.setDisable(false);
            } else {
                addCrystallitesMineralButton.setDisable(true);
            }

        });


        // Runs on every text change. Add is enabled only while there is text. When the text
        // exactly equals an entry in either name array, for example a full name picked from the
        // popup or typed in full, the name is appended at once without a click on Add. Clearing
        // the field then runs this listener again with empty text, which turns Add off.
        crystallitesAutoField.textProperty().addListener(e -> {
            addCrystallitesMineralButton.setDisable(crystallitesAutoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, crystallitesAutoField.getText()) || ArrayUtils.contains(longMineralList, crystallitesAutoField.getText())){
                System.out.println("Add new mineral here." + crystallitesAutoField.getText());
                String mineralList = crystallitesMineralogyTextField.getText();
                if (mineralList.equals("")){
                    mineralList = crystallitesAutoField.getText();
                } else {
                    mineralList = mineralList + ", " + crystallitesAutoField.getText();
                }
                addCrystallitesMineralButton.setDisable(true);
                crystallitesMineralogyTextField.setText(mineralList);
                crystallitesAutoField.clear();
                updateAddButton();

            }
        });

        crystallitesAutoField.setMaxWidth(200);
        crystallitesAutoField.setPromptText("Enter Mineral Name...");

        crystallitesMineralogyTextField.setPrefWidth(400);
        // Read-only, so the list only changes through Add, an exact match, Clear, or loading a
        // record.
        crystallitesMineralogyTextField.setEditable(false);


        crystallitesOtherShapeTextField.setOnKeyTyped(e -> updateAddButton());

        crystallitesLowerSizeTextField.setPrefWidth(100);
        // Size fields accept digits with at most one decimal point: "", ".", "12", "3." and ".5"
        // pass. Input such as "1.2.3", "-1" or "1e3" is rejected by putting back the old text.
        // That reset runs this listener once more with a value that passes, so it does not loop.
        crystallitesLowerSizeTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                crystallitesLowerSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });

        // Each unit box lists um, mm and cm at indices 0, 1 and 2; the load methods depend on
        // these positions. It shows each item by its name through stringConverter and starts on
        // um.
        crystallitesLowerSizeUnit = new ChoiceBox<>();
        crystallitesLowerSizeUnit.setConverter(stringConverter);
        crystallitesLowerSizeUnit.getItems().add(new SimplePickerType("um", "um"));
        crystallitesLowerSizeUnit.getItems().add(new SimplePickerType("mm", "mm"));
        crystallitesLowerSizeUnit.getItems().add(new SimplePickerType("cm", "cm"));
        crystallitesLowerSizeUnit.getSelectionModel().selectFirst();

        crystallitesUpperSizeTextField.setPrefWidth(100);
        crystallitesUpperSizeTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                crystallitesUpperSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });

        crystallitesUpperSizeUnit = new ChoiceBox<>();
        crystallitesUpperSizeUnit.setConverter(stringConverter);
        crystallitesUpperSizeUnit.getItems().add(new SimplePickerType("um", "um"));
        crystallitesUpperSizeUnit.getItems().add(new SimplePickerType("mm", "mm"));
        crystallitesUpperSizeUnit.getItems().add(new SimplePickerType("cm", "cm"));
        crystallitesUpperSizeUnit.getSelectionModel().selectFirst();

        // Zoning Yes and No share one group, so selecting one deselects the other; both buttons
        // run the zoning handler.
        crystallitesZoningYes.setToggleGroup(crystallitesZoningToggleGroup);
        crystallitesZoningYes.setOnAction(e -> handleCrystallitesZoningRadioButton());
        crystallitesZoningNo.setToggleGroup(crystallitesZoningToggleGroup);
        crystallitesZoningNo.setOnAction(e -> handleCrystallitesZoningRadioButton());
        crystallitesZoningTextField.setOnKeyTyped(e-> updateAddButton());
        crystallitesZoningTextField.setPrefWidth(300);
        crystallitesZoningTextField.setPromptText("Enter Zoning Info...");

        crystallitesDistributionTextField.setPrefWidth(300);
        crystallitesDistributionTextField.setOnKeyTyped(e-> updateAddButton());

        // The crystallites tick box and the Other shape box get their own handlers. The six fixed
        // shapes only need Next to be re-checked.
        microCrystallitesCheckBox.setOnAction(e -> handleMicroCrystallitesCheckBox());

        crystallitesOtherCheckBox.setOnAction(e->handleCrystallitesOtherShapeCheckBox());
        crystallitesEuhedralCheckBox.setOnAction(e->updateAddButton());
        crystallitesSubhedralCheckBox.setOnAction(e->updateAddButton());
        crystallitesAnhedralCheckBox.setOnAction(e->updateAddButton());
        crystallitesDendriticCheckBox.setOnAction(e->updateAddButton());
        crystallitesSpheruliticCheckBox.setOnAction(e->updateAddButton());
        crystallitesSpinifexCheckBox.setOnAction(e -> updateAddButton());

        crystallitesOtherShapeTextField.setPromptText("Other Shape...");
        crystallitesDistributionTextField.setPromptText("Enter Distribution Info...");

        // Survivor clasts get the same picker set-up as crystallites: the shared name lists, an
        // Add button that appends and refocuses, a key handler that opens the popup, and an
        // exact-match listener.
        survivorClastsAutoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        survivorClastsAutoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        survivorClastsAutoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        addSurvivorClastsMineralButton = new Button("Add");
        addSurvivorClastsMineralButton.setDisable(true);
        addSurvivorClastsMineralButton.setOnAction(e -> {
            String mineralList = survivorClastsMineralogyTextField.getText();

            if (mineralList.equals("")) {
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


        survivorClastsAutoField.setOnKeyPressed(e -> {
            if (!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)) {
                survivorClastsAutoField.showPopup();
            }

            if (!survivorClastsAutoField.getText().equals("")){
                addSurvivorClastsMineralButton.setDisable(false);
            } else {
                addSurvivorClastsMineralButton.setDisable(true);
            }

        });


        // Identical auto-append rule to the crystallites field: an exact match with a listed name
        // is appended to the survivor clasts list and the picker is cleared.
        survivorClastsAutoField.textProperty().addListener(e -> {
            addSurvivorClastsMineralButton.setDisable(survivorClastsAutoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, survivorClastsAutoField.getText()) ||
                    ArrayUtils.contains(longMineralList, survivorClastsAutoField.getText())){
                System.out.println("Add new mineral here." + survivorClastsAutoField.getText());
                String mineralList = survivorClastsMineralogyTextField.getText();
                if (mineralList.equals("")){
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

        survivorClastsMineralogyTextField.setPrefWidth(400);

        survivorClastsCheckBox.setOnAction(e -> handleSurvivorClastsCheckBox());

        survivorClastsMarginDescriptionTextField.setPrefWidth(300);
        survivorClastsMarginDescriptionTextField.setPromptText("Enter Margin Description...");
        survivorClastsMarginDescriptionTextField.setOnKeyTyped(e->updateAddButton());

        survivorClastsDistributionTextField.setPrefWidth(300);
        survivorClastsDistributionTextField.setPromptText("Enter Distribution Info...");
        survivorClastsDistributionTextField.setOnKeyTyped(e->updateAddButton());

        // Sulphide/oxide picker, wired the same way as the crystallites picker, including a
        // read-only list field.
        sulphideOxideAutoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };

        addSulfideOxideMineralButton = new Button("Add");
        addSulfideOxideMineralButton.setDisable(true);
        addSulfideOxideMineralButton.setOnAction(e -> {
            String mineralList = sulphideOxideMineralogyTextField.getText();

            if (mineralList.equals("")) {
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

        sulphideOxideAutoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        sulphideOxideAutoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        sulphideOxideAutoField.setOnKeyPressed(e -> {
            if (!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)) {
                sulphideOxideAutoField.showPopup();
            }

            if (!sulphideOxideAutoField.getText().equals("")){
                addSulfideOxideMineralButton.setDisable(false);
            } else {
                addSulfideOxideMineralButton.setDisable(true);
            }

        });


        // Exact-match auto-append for the sulphide/oxide list, following the same steps as the
        // other three pickers.
        sulphideOxideAutoField.textProperty().addListener(e -> {
            addSulfideOxideMineralButton.setDisable(sulphideOxideAutoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, sulphideOxideAutoField.getText()) ||
                    ArrayUtils.contains(longMineralList, sulphideOxideAutoField.getText())){
                System.out.println("Add new mineral here." + sulphideOxideAutoField.getText());
                String mineralList = sulphideOxideMineralogyTextField.getText();
                if (mineralList.equals("")){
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
        sulphideOxideMineralogyTextField.setEditable(false);

        // The sulphide/oxide size fields use the same digits-and-one-point filter as the
        // crystallite sizes, and their unit boxes again hold um, mm and cm.
        sulphideOxideLowerSizeTextField.setPrefWidth(100);
        sulphideOxideLowerSizeTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                sulphideOxideLowerSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });

        sulphideOxideLowerSizeUnit = new ChoiceBox<>();
        sulphideOxideLowerSizeUnit.setConverter(stringConverter);
        sulphideOxideLowerSizeUnit.getItems().add(new SimplePickerType("um", "um"));
        sulphideOxideLowerSizeUnit.getItems().add(new SimplePickerType("mm", "mm"));
        sulphideOxideLowerSizeUnit.getItems().add(new SimplePickerType("cm", "cm"));
        sulphideOxideLowerSizeUnit.getSelectionModel().selectFirst();

        sulphideOxideUpperSizeTextField.setPrefWidth(100);
        sulphideOxideUpperSizeTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                sulphideOxideUpperSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });

        sulphideOxideUpperSizeUnit = new ChoiceBox<>();
        sulphideOxideUpperSizeUnit.setConverter(stringConverter);
        sulphideOxideUpperSizeUnit.getItems().add(new SimplePickerType("um", "um"));
        sulphideOxideUpperSizeUnit.getItems().add(new SimplePickerType("mm", "mm"));
        sulphideOxideUpperSizeUnit.getItems().add(new SimplePickerType("cm", "cm"));
        sulphideOxideUpperSizeUnit.getSelectionModel().selectFirst();

        sulphideOxideDropletsCheckBox.setOnAction(e -> handleSulphideOxideDropletsCheckBox());

        sulphideOxideDistributionTextField.setPromptText("Enter Distribution Info...");
        sulphideOxideDistributionTextField.setOnKeyTyped(e->updateAddButton());

        fabricCheckBox.setOnAction(e -> handleFabricCheckBox());
        fabricDescriptionTextField.setPromptText("Enter Description...");
        fabricDescriptionTextField.setOnKeyTyped(e->updateAddButton());

        injectionFeaturesCheckBox.setOnAction(e-> handleInjectionFeaturesCheckBox());

        // Aperture and length use the same numeric filter. Each text change also re-checks Next,
        // even though the rule there only looks at the label and the tick boxes.
        injectionFeaturesApertureTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                injectionFeaturesApertureTextField.setText(oldValue);
            }
            updateAddButton();
        });
        injectionFeaturesApertureTextField.setPrefWidth(100);

        // Aperture and length units are chosen separately, and each saves the id of its selected
        // item.
        injectionFeaturesApertureUnitChoiceBox = new ChoiceBox<>();
        injectionFeaturesApertureUnitChoiceBox.setConverter(stringConverter);
        injectionFeaturesApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        injectionFeaturesApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        injectionFeaturesApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        injectionFeaturesApertureUnitChoiceBox.getSelectionModel().selectFirst();

        injectionFeaturesLengthTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                injectionFeaturesLengthTextField.setText(oldValue);
            }
            updateAddButton();
        });
        injectionFeaturesLengthTextField.setPrefWidth(100);

        injectionFeaturesLengthUnitChoiceBox = new ChoiceBox<>();
        injectionFeaturesLengthUnitChoiceBox.setConverter(stringConverter);
        injectionFeaturesLengthUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        injectionFeaturesLengthUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        injectionFeaturesLengthUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        injectionFeaturesLengthUnitChoiceBox.getSelectionModel().selectFirst();

        chilledMarginsCheckBox.setOnAction(e -> handleChilledMarginsCheckBox());
        chilledMarginsDescriptionTextField.setOnKeyTyped(e->updateAddButton());
        chilledMarginsDescriptionTextField.setPromptText("Enter Description...");

        // Vesicles/amygdules picker, wired the same way as the other three.
        vesciclesAmygdulesAutoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        vesciclesAmygdulesAutoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        vesciclesAmygdulesAutoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        addVesciclesAmygdulesMineralButton = new Button("Add");
        addVesciclesAmygdulesMineralButton.setDisable(true);
        addVesciclesAmygdulesMineralButton.setOnAction(e -> {
            String mineralList = vesciclesAmygdulesMineralogyTextField.getText();

            if (mineralList.equals("")) {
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


        vesciclesAmygdulesAutoField.setOnKeyPressed(e -> {
            if (!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)) {
                vesciclesAmygdulesAutoField.showPopup();
            }

            if (!vesciclesAmygdulesAutoField.getText().equals("")){
                addVesciclesAmygdulesMineralButton.setDisable(false);
            } else {
                addVesciclesAmygdulesMineralButton.setDisable(true);
            }

        });


        // Exact-match auto-append for the vesicles/amygdules list, with the same steps as the
        // other pickers.
        vesciclesAmygdulesAutoField.textProperty().addListener(e -> {
            addVesciclesAmygdulesMineralButton.setDisable(vesciclesAmygdulesAutoField.getText().equals(""));
            if (ArrayUtils.contains(shortMineralList, vesciclesAmygdulesAutoField.getText()) ||
                    ArrayUtils.contains(longMineralList, vesciclesAmygdulesAutoField.getText())){
                System.out.println("Add new mineral here." + vesciclesAmygdulesAutoField.getText());
                String mineralList = vesciclesAmygdulesMineralogyTextField.getText();
                if (mineralList.equals("")){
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
        vesciclesAmygdulesMineralogyTextField.setEditable(false);

        // Size filter and unit boxes for vesicles/amygdules, matching those of the other sections
        // with size ranges.
        vesciclesAmygdulesLowerSizeTextField.setPrefWidth(100);
        vesciclesAmygdulesLowerSizeTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                vesciclesAmygdulesLowerSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });

        vesciclesAmygdulesLowerSizeUnit = new ChoiceBox<>();
        vesciclesAmygdulesLowerSizeUnit.setConverter(stringConverter);
        vesciclesAmygdulesLowerSizeUnit.getItems().add(new SimplePickerType("um", "um"));
        vesciclesAmygdulesLowerSizeUnit.getItems().add(new SimplePickerType("mm", "mm"));
        vesciclesAmygdulesLowerSizeUnit.getItems().add(new SimplePickerType("cm", "cm"));
        vesciclesAmygdulesLowerSizeUnit.getSelectionModel().selectFirst();

        vesciclesAmygdulesUpperSizeTextField.setPrefWidth(100);
        vesciclesAmygdulesUpperSizeTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                vesciclesAmygdulesUpperSizeTextField.setText(oldValue);
            }
            updateAddButton();
        });

        vesciclesAmygdulesUpperSizeUnit = new ChoiceBox<>();
        vesciclesAmygdulesUpperSizeUnit.setConverter(stringConverter);
        vesciclesAmygdulesUpperSizeUnit.getItems().add(new SimplePickerType("um", "um"));
        vesciclesAmygdulesUpperSizeUnit.getItems().add(new SimplePickerType("mm", "mm"));
        vesciclesAmygdulesUpperSizeUnit.getItems().add(new SimplePickerType("cm", "cm"));
        vesciclesAmygdulesUpperSizeUnit.getSelectionModel().selectFirst();

        vesiclesAmygdulesCheckBox.setOnAction(e -> handleVesciclesAmygdulesCheckBox());

        vesciclesAmygdulesDistributionTextField.setPromptText("Enter Distribution Info...");
        vesciclesAmygdulesDistributionTextField.setOnKeyTyped(e-> updateAddButton());
        vesciclesAmygdulesDistributionTextField.setPrefWidth(400);

        // Next starts disabled; updateAddButton after loading sets it from the loaded label and
        // sections.
        nextButton.setDisable(true);

        // The record is loaded first and Next is re-checked afterwards, so the button reflects the
        // loaded label and the sections that were ticked.
        loadCurrentData();
        updateAddButton();

        // Prints the record as loaded to standard output through straboMicroUtil.dumpVar.
        System.out.println("current pseudotachylyte");
        straboMicroUtil.dumpVar(thisPseudotachylyte);
    }

    /**
     * For each has flag that is true, it builds that section's panel and then fills it. The panel
     * is built first because the load methods depend on handlers that change the holders inside
     * it. Sections whose flag is false stay collapsed, with no panel content.
     */
    public void loadCurrentData() {

        // A null label leaves the label field as it is; updateAddButton then keeps Next disabled
        // while the field is empty.
        if (thisPseudotachylyte.label != null){
            pseudotachylyteLabel.setText(thisPseudotachylyte.label);
        }

        if (thisPseudotachylyte.hasMatrixGroundmass){
            expandMatrixGroundmass();
            loadMatrixGroundmass();
        }
        if (thisPseudotachylyte.hasCrystallites) {
            expandMicroCrystallites();
            loadCrystallites();
        }
        if (thisPseudotachylyte.hasSurvivorClasts) {
            expandSurvivorClasts();
            loadSurvivorClasts();
        }
        if (thisPseudotachylyte.hasSulphideOxide) {
            expandSulphideOxideDroplets();
            loadSulphideOxide();
        }
        if (thisPseudotachylyte.hasFabric) {
            expandFabric();
            loadFabric();
        }
        if (thisPseudotachylyte.hasInjectionFeatures) {
            expandInjectionFeatures();
            loadInjectionFeatures();
        }
        if (thisPseudotachylyte.hasChilledMargins) {
            expandChilledMargins();
            loadChilldedMargins();
        }
        if (thisPseudotachylyte.hasVesciclesAmygdules) {
            expandVesciclesAmygdules();
            loadVescicleAmygdules();
        }
    }

    /**
     * Fills the matrix/groundmass panel. The constraints flag must be non-null here, since equals
     * is called on it. The order matters: select the radio button, run the handler that clears the
     * details, and only then set the saved details.
     */
    public void loadMatrixGroundmass(){
        if (thisPseudotachylyte.matrixGroundmassColor != null) {
            matrixGroundmassColorTextField.setText(thisPseudotachylyte.matrixGroundmassColor);
        }

        if (thisPseudotachylyte.matrixGroundmassConstraintsOnComposition.equals(true)){
            matrixGroundmassConstraintsOnCompositionYes.setSelected(true);
        } else {
            matrixGroundmassConstraintsOnCompositionNo.setSelected(true);
        }
        // Setting a radio button from code does not fire its action handler, so the handler is
        // called directly to show or hide the details field for the loaded choice.
        handleMatrixConstraintsRadioButton();
        if (thisPseudotachylyte.matrixGroundmassConstraintsOnCompositionDetails != null) {
            matrixGroundMassConstraintsTextField.setText(thisPseudotachylyte.matrixGroundmassConstraintsOnCompositionDetails);
        }
    }

    /**
     * Fills the crystallites panel. Shape names are matched against fixed strings to tick boxes,
     * and saved units are mapped to indices 0 to 2. The zoning flag must be non-null, and each
     * unit must be non-null whenever its size is set.
     */
    public void loadCrystallites(){
        if (thisPseudotachylyte.crystallitesMineralogy != null) {
            crystallitesMineralogyTextField.setText(thisPseudotachylyte.crystallitesMineralogy);
        }
        // The Other shape text is restored only inside this block, so a saved otherShape is not
        // shown when the record has no shapes array.
        if (thisPseudotachylyte.crystallitesShapes != null && thisPseudotachylyte.crystallitesShapes.length > 0) {
            if (ArrayUtils.contains(thisPseudotachylyte.crystallitesShapes, "Euhedral")) {
                crystallitesEuhedralCheckBox.setSelected(true);
            }
            if (ArrayUtils.contains(thisPseudotachylyte.crystallitesShapes, "Subhedral")) {
                crystallitesSubhedralCheckBox.setSelected(true);
            }
            if (ArrayUtils.contains(thisPseudotachylyte.crystallitesShapes, "Anhedral")) {
                crystallitesAnhedralCheckBox.setSelected(true);
            }
            if (ArrayUtils.contains(thisPseudotachylyte.crystallitesShapes, "Dendritic")) {
                crystallitesDendriticCheckBox.setSelected(true);
            }
            if (ArrayUtils.contains(thisPseudotachylyte.crystallitesShapes, "Spherulitic")) {
                crystallitesSpheruliticCheckBox.setSelected(true);
            }
            if (ArrayUtils.contains(thisPseudotachylyte.crystallitesShapes, "Spinifex")) {
                crystallitesSpinifexCheckBox.setSelected(true);
            }
            if (ArrayUtils.contains(thisPseudotachylyte.crystallitesShapes, "Other")) {
                crystallitesOtherCheckBox.setSelected(true);
            }

            // Called after the Other box is set from code so that the text holder matches it; it
            // clears the field, which is why the saved text is set just afterwards.
            handleCrystallitesOtherShapeCheckBox();
            if (thisPseudotachylyte.otherShape != null){
                crystallitesOtherShapeTextField.setText(thisPseudotachylyte.otherShape);
            }
        }
        // The size is shown in plain notation, e.g. 0.5 becomes "0.5", and it passes through
        // the size listener like typed text.
        if (thisPseudotachylyte.crystallitesLowerSize != null){
            crystallitesLowerSizeTextField.setText(BigDecimal.valueOf(thisPseudotachylyte.crystallitesLowerSize).toPlainString());
            // A unit other than um, mm or cm matches none of these tests and leaves the box on its
            // current entry, which is um after doSetup.
            if (thisPseudotachylyte.crystallitesLowerSizeUnit.equals("um")){
                crystallitesLowerSizeUnit.getSelectionModel().select(0);
            }
            if (thisPseudotachylyte.crystallitesLowerSizeUnit.equals("mm")){
                crystallitesLowerSizeUnit.getSelectionModel().select(1);
            }
            if (thisPseudotachylyte.crystallitesLowerSizeUnit.equals("cm")){
                crystallitesLowerSizeUnit.getSelectionModel().select(2);
            }
        }
        if (thisPseudotachylyte.crystallitesUpperSize != null){
            crystallitesUpperSizeTextField.setText(BigDecimal.valueOf(thisPseudotachylyte.crystallitesUpperSize).toPlainString());
            if (thisPseudotachylyte.crystallitesUpperSizeUnit.equals("um")){
                crystallitesUpperSizeUnit.getSelectionModel().select(0);
            }
            if (thisPseudotachylyte.crystallitesUpperSizeUnit.equals("mm")){
                crystallitesUpperSizeUnit.getSelectionModel().select(1);
            }
            if (thisPseudotachylyte.crystallitesUpperSizeUnit.equals("cm")){
                crystallitesUpperSizeUnit.getSelectionModel().select(2);
            }
        }
        if (thisPseudotachylyte.crystallitesZoning.equals(true)){
            crystallitesZoningYes.setSelected(true);
        } else {
            crystallitesZoningNo.setSelected(true);
        }
        // The zoning handler clears the details field, so the saved details are set only after it
        // runs.
        handleCrystallitesZoningRadioButton();
        if (thisPseudotachylyte.crystallitesZoningDetails != null){
            crystallitesZoningTextField.setText(thisPseudotachylyte.crystallitesZoningDetails);
        }
        if (thisPseudotachylyte.crystallitesDistribution != null){
            crystallitesDistributionTextField.setText(thisPseudotachylyte.crystallitesDistribution);
        }
    }

    /**
     * Survivor clasts hold only text values; each null value leaves its field as it is.
     */
    public void loadSurvivorClasts(){
        if (thisPseudotachylyte.survivorClastsMineralogy != null){
            survivorClastsMineralogyTextField.setText(thisPseudotachylyte.survivorClastsMineralogy);
        }
        if (thisPseudotachylyte.survivorClastsMarginDescription != null){
            survivorClastsMarginDescriptionTextField.setText(thisPseudotachylyte.survivorClastsMarginDescription);
        }
        if (thisPseudotachylyte.survivorClastsDistribution != null){
            survivorClastsDistributionTextField.setText(thisPseudotachylyte.survivorClastsDistribution);
        }
    }

    /**
     * Same pattern as the crystallite sizes: each size is shown in plain notation and its saved
     * unit string is mapped to index 0, 1 or 2.
     */
    public void loadSulphideOxide(){
        if (thisPseudotachylyte.sulphideOxideMineralogy != null) {
            sulphideOxideMineralogyTextField.setText(thisPseudotachylyte.sulphideOxideMineralogy);
        }
        if (thisPseudotachylyte.sulphideOxideLowerSize != null) {
            // Plain notation keeps the text within the size filter. For example, 1.0E-4 becomes
            // "0.00010"; the scientific form would be rejected because of its E and replaced by
            // the old text.
            sulphideOxideLowerSizeTextField.setText(BigDecimal.valueOf(thisPseudotachylyte.sulphideOxideLowerSize).toPlainString());
            if (thisPseudotachylyte.sulphideOxideLowerSizeUnit.equals("um")){
                sulphideOxideLowerSizeUnit.getSelectionModel().select(0);
            }
            if (thisPseudotachylyte.sulphideOxideLowerSizeUnit.equals("mm")){
                sulphideOxideLowerSizeUnit.getSelectionModel().select(1);
            }
            if (thisPseudotachylyte.sulphideOxideLowerSizeUnit.equals("cm")){
                sulphideOxideLowerSizeUnit.getSelectionModel().select(2);
            }
        }
        if (thisPseudotachylyte.sulphideOxideUpperSize != null) {
            sulphideOxideUpperSizeTextField.setText(BigDecimal.valueOf(thisPseudotachylyte.sulphideOxideUpperSize).toPlainString());
            if (thisPseudotachylyte.sulphideOxideUpperSizeUnit.equals("um")){
                sulphideOxideUpperSizeUnit.getSelectionModel().select(0);
            }
            if (thisPseudotachylyte.sulphideOxideUpperSizeUnit.equals("mm")){
                sulphideOxideUpperSizeUnit.getSelectionModel().select(1);
            }
            if (thisPseudotachylyte.sulphideOxideUpperSizeUnit.equals("cm")){
                sulphideOxideUpperSizeUnit.getSelectionModel().select(2);
            }
        }
        if (thisPseudotachylyte.sulphideOxideDistribution != null){
            sulphideOxideDistributionTextField.setText(thisPseudotachylyte.sulphideOxideDistribution);
        }
    }

    /**
     * Fabric restores only its description.
     */
    public void loadFabric(){
        if (thisPseudotachylyte.fabricDescription != null) {
            fabricDescriptionTextField.setText(thisPseudotachylyte.fabricDescription);
        }
    }

    /**
     * Aperture and length are restored like the other sizes, each with its own unit mapping.
     */
    public void loadInjectionFeatures(){
        if (thisPseudotachylyte.injectionFeaturesAperture != null){
            injectionFeaturesApertureTextField.setText(BigDecimal.valueOf(thisPseudotachylyte.injectionFeaturesAperture).toPlainString());
            if (thisPseudotachylyte.injectionFeaturesApertureUnit.equals("um")){
                injectionFeaturesApertureUnitChoiceBox.getSelectionModel().select(0);
            }
            if (thisPseudotachylyte.injectionFeaturesApertureUnit.equals("mm")){
                injectionFeaturesApertureUnitChoiceBox.getSelectionModel().select(1);
            }
            if (thisPseudotachylyte.injectionFeaturesApertureUnit.equals("cm")){
                injectionFeaturesApertureUnitChoiceBox.getSelectionModel().select(2);
            }
        }
        if (thisPseudotachylyte.injectionFeaturesLength != null){
            injectionFeaturesLengthTextField.setText(BigDecimal.valueOf(thisPseudotachylyte.injectionFeaturesLength).toPlainString());
            if (thisPseudotachylyte.injectionFeaturesLengthUnit.equals("um")){
                injectionFeaturesLengthUnitChoiceBox.getSelectionModel().select(0);
            }
            if (thisPseudotachylyte.injectionFeaturesLengthUnit.equals("mm")){
                injectionFeaturesLengthUnitChoiceBox.getSelectionModel().select(1);
            }
            if (thisPseudotachylyte.injectionFeaturesLengthUnit.equals("cm")){
                injectionFeaturesLengthUnitChoiceBox.getSelectionModel().select(2);
            }
        }
    }

    /**
     * Chilled margins restore only their description.
     */
    public void loadChilldedMargins(){
        if (thisPseudotachylyte.chilledMarginsDescription != null) {
            chilledMarginsDescriptionTextField.setText(thisPseudotachylyte.chilledMarginsDescription);
        }
    }

    /**
     * Restores the vesicles/amygdules minerals, both sizes with their units, and the distribution,
     * in the same way as sulphide/oxide.
     */
    public void loadVescicleAmygdules(){
        if (thisPseudotachylyte.vesciclesAmygdulesMineralogy != null) {
            vesciclesAmygdulesMineralogyTextField.setText(thisPseudotachylyte.vesciclesAmygdulesMineralogy);
        }
        if (thisPseudotachylyte.vesciclesAmygdulesLowerSize != null) {
            vesciclesAmygdulesLowerSizeTextField.setText(BigDecimal.valueOf(thisPseudotachylyte.vesciclesAmygdulesLowerSize).toPlainString());
            if (thisPseudotachylyte.vesciclesAmygdulesLowerSizeUnit.equals("um")){
                vesciclesAmygdulesLowerSizeUnit.getSelectionModel().select(0);
            }
            if (thisPseudotachylyte.vesciclesAmygdulesLowerSizeUnit.equals("mm")){
                vesciclesAmygdulesLowerSizeUnit.getSelectionModel().select(1);
            }
            if (thisPseudotachylyte.vesciclesAmygdulesLowerSizeUnit.equals("cm")){
                vesciclesAmygdulesLowerSizeUnit.getSelectionModel().select(2);
            }
        }
        if (thisPseudotachylyte.vesciclesAmygdulesUpperSize != null) {
            vesciclesAmygdulesUpperSizeTextField.setText(BigDecimal.valueOf(thisPseudotachylyte.vesciclesAmygdulesUpperSize).toPlainString());
            if (thisPseudotachylyte.vesciclesAmygdulesUpperSizeUnit.equals("um")){
                vesciclesAmygdulesUpperSizeUnit.getSelectionModel().select(0);
            }
            if (thisPseudotachylyte.vesciclesAmygdulesUpperSizeUnit.equals("mm")){
                vesciclesAmygdulesUpperSizeUnit.getSelectionModel().select(1);
            }
            if (thisPseudotachylyte.vesciclesAmygdulesUpperSizeUnit.equals("cm")){
                vesciclesAmygdulesUpperSizeUnit.getSelectionModel().select(2);
            }
        }
        if (thisPseudotachylyte.vesciclesAmygdulesDistribution != null){
            vesciclesAmygdulesDistributionTextField.setText(thisPseudotachylyte.vesciclesAmygdulesDistribution);
        }
    }

    /**
     * Empties the label and collapses every section. This relies on doSetup having created the
     * ChoiceBoxes that the clear methods reset.
     */
    public void clearInterface(){
        pseudotachylyteLabel.clear();
        clearMatrixGroundmass();
        clearCrystallites();
        clearSurvivorClasts();
        clearSulphideOxideDroplets();
        clearFabric();
        clearInjectionFeatures();
        clearChilledMargins();
        clearVesciclesAmygdules();
    }

    /**
     * Wipes the matrix/groundmass values, resets the constraints choice to Yes and removes the
     * panel. Unticking the box from code does not fire its handler, so this method does not call
     * itself again.
     */
    public void clearMatrixGroundmass(){
        matrixGroundmassColorTextField.clear();
        matrixGroundmassConstraintsOnCompositionYes.setSelected(true);
        matrixGroundMassConstraintsTextField.clear();
        matrixGroundmassVBox.getChildren().clear();
        matrixGroundmassCheckBox.setSelected(false);
    }

    /**
     * Resets all crystallite values to their defaults: no shapes, empty sizes with um units, and
     * Zoning Yes. Text set from code fires the size listeners, so each cleared size also re-checks
     * Next.
     */
    public void clearCrystallites(){
        crystallitesMineralogyTextField.clear();
        crystallitesEuhedralCheckBox.setSelected(false);
        crystallitesSubhedralCheckBox.setSelected(false);
        crystallitesAnhedralCheckBox.setSelected(false);
        crystallitesDendriticCheckBox.setSelected(false);
        crystallitesSpheruliticCheckBox.setSelected(false);
        crystallitesSpinifexCheckBox.setSelected(false);
        crystallitesOtherCheckBox.setSelected(false);
        crystallitesOtherShapeTextField.clear();
        crystallitesOtherShapeHBox.getChildren().clear();
        crystallitesLowerSizeTextField.clear();
        crystallitesLowerSizeUnit.getSelectionModel().selectFirst();
        crystallitesUpperSizeTextField.clear();
        crystallitesUpperSizeUnit.getSelectionModel().selectFirst();
        // Zoning goes back to Yes with its holder emptied; expandMicroCrystallites puts the field
        // back the next time the panel is built.
        crystallitesZoningYes.setSelected(true);
        crystallitesZoningTextField.clear();
        crystallitesZoningHBox.getChildren().clear();
        crystallitesDistributionTextField.clear();
        microCrystallitesVBox.getChildren().clear();
        microCrystallitesCheckBox.setSelected(false);
    }

    public void clearSurvivorClasts(){
        survivorClastsMineralogyTextField.clear();
        survivorClastsMarginDescriptionTextField.clear();
        survivorClastsDistributionTextField.clear();
        survivorClastsVBox.getChildren().clear();
        survivorClastsCheckBox.setSelected(false);
    }

    /**
     * Removes the sulphide/oxide panel, then resets its values and units to the defaults.
     */
    public void clearSulphideOxideDroplets(){
        sulphideOxideDropletsVBox.getChildren().clear();
        sulphideOxideMineralogyTextField.clear();
        sulphideOxideLowerSizeTextField.clear();
        sulphideOxideLowerSizeUnit.getSelectionModel().selectFirst();
        sulphideOxideUpperSizeTextField.clear();
        sulphideOxideUpperSizeUnit.getSelectionModel().selectFirst();
        sulphideOxideDistributionTextField.clear();
        sulphideOxideDropletsCheckBox.setSelected(false);
    }

    public void clearFabric(){
        fabricVBox.getChildren().clear();
        fabricDescriptionTextField.clear();
        fabricCheckBox.setSelected(false);
    }

    public void clearInjectionFeatures(){
        injectionFeaturesVBox.getChildren().clear();
        injectionFeaturesApertureTextField.clear();
        injectionFeaturesApertureUnitChoiceBox.getSelectionModel().selectFirst();
        injectionFeaturesLengthTextField.clear();
        injectionFeaturesLengthUnitChoiceBox.getSelectionModel().selectFirst();
        injectionFeaturesCheckBox.setSelected(false);
    }

    public void clearChilledMargins(){
        chilledMarginsVBox.getChildren().clear();
        chilledMarginsDescriptionTextField.clear();
        chilledMarginsCheckBox.setSelected(false);
    }

    public void clearVesciclesAmygdules(){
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
     * Next is enabled only when the label is not empty and at least one of the eight section boxes
     * is ticked. For example, a label of "PT-1" with only Fabric ticked enables it, but the same
     * label with no box ticked, or Fabric with an empty label, disables it. Field contents inside
     * the sections play no part.
     */
    public void updateAddButton(){
        Boolean addButtonEnabled = false;

        if (
                (matrixGroundmassCheckBox.isSelected() ||
                microCrystallitesCheckBox.isSelected() ||
                survivorClastsCheckBox.isSelected()||
                sulphideOxideDropletsCheckBox.isSelected()||
                fabricCheckBox.isSelected() ||
                injectionFeaturesCheckBox.isSelected() ||
                chilledMarginsCheckBox.isSelected() ||
                vesiclesAmygdulesCheckBox.isSelected()) &&
                !pseudotachylyteLabel.getText().equals("")) {
            addButtonEnabled = true;
        }

        nextButton.setDisable(!addButtonEnabled);

    }

    /**
     * Applies the same rule as updateAddButton. The four Add buttons call this after appending a mineral.
     */
    public void updateSaveButton(){
        updateAddButton();
    }

    /**
     * Joins the array with ", " between items, so {"a", "b", "c"} gives "a, b, c" and an empty
     * array gives "". Null elements are appended as the text "null".
     */
    public String implode(String[] inArray){
        Boolean firstVal = true;
        String outString = "";
        for (String thisVal : inArray){
            if (firstVal){
                outString += thisVal;
                firstVal = false;
            } else {
                outString += ", " + thisVal;
            }
        }

        return outString;
    }

    /**
     * Closes the window that holds the Next button, so nothing is passed back and the caller's
     * record stays as it was.
     */
    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Builds a new record from the form and hands it to editPseudotachylyteInfo with rowNum, then
     * closes the window. For each section, the has flag follows the tick box and values are copied
     * only from ticked sections. Empty text fields are skipped, so their fields stay at the new
     * record's defaults.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {

        PseudotachylyteType newPseudotachylyte = new PseudotachylyteType();
        newPseudotachylyte.label = pseudotachylyteLabel.getText();

        if (matrixGroundmassCheckBox.isSelected()){
            newPseudotachylyte.hasMatrixGroundmass = true;
            // Values are stored only when non-empty, so a cleared field is saved as unset and not
            // as an empty string.
            if (!matrixGroundmassColorTextField.getText().equals("")){
                newPseudotachylyte.matrixGroundmassColor = matrixGroundmassColorTextField.getText();
            }
            // The constraint details are saved only while Yes is selected; choosing No stores
            // false and leaves the details unset.
            if (matrixGroundmassConstraintsOnCompositionYes.isSelected()){
                newPseudotachylyte.matrixGroundmassConstraintsOnComposition = true;
                if (!matrixGroundMassConstraintsTextField.getText().equals("")){
                    newPseudotachylyte.matrixGroundmassConstraintsOnCompositionDetails = matrixGroundMassConstraintsTextField.getText();
                }
            } else {
                newPseudotachylyte.matrixGroundmassConstraintsOnComposition = false;
            }
        } else {
            newPseudotachylyte.hasMatrixGroundmass = false;
        }

        if (microCrystallitesCheckBox.isSelected()){
            newPseudotachylyte.hasCrystallites = true;
            if (!crystallitesMineralogyTextField.getText().equals("")){
                newPseudotachylyte.crystallitesMineralogy = crystallitesMineralogyTextField.getText();
            }
            // Shapes are collected in a fixed order. For example, ticking Spinifex and Euhedral
            // gives {"Euhedral", "Spinifex"}, whatever order they were clicked in.
            String[] shapes = new String[]{};
            if (crystallitesEuhedralCheckBox.isSelected()){
                shapes = ArrayUtils.add(shapes, "Euhedral");
            }
            if (crystallitesSubhedralCheckBox.isSelected()){
                shapes = ArrayUtils.add(shapes, "Subhedral");
            }
            if (crystallitesAnhedralCheckBox.isSelected()){
                shapes = ArrayUtils.add(shapes, "Anhedral");
            }
            if (crystallitesDendriticCheckBox.isSelected()){
                shapes = ArrayUtils.add(shapes, "Dendritic");
            }
            if (crystallitesSpheruliticCheckBox.isSelected()){
                shapes = ArrayUtils.add(shapes, "Spherulitic");
            }
            if (crystallitesSpinifexCheckBox.isSelected()){
                shapes = ArrayUtils.add(shapes, "Spinifex");
            }
            if (crystallitesOtherCheckBox.isSelected()){
                shapes = ArrayUtils.add(shapes, "Other");
            }
            // With no shape ticked, crystallitesShapes is left unset and is not stored as an empty
            // array.
            if (shapes.length > 0){
                newPseudotachylyte.crystallitesShapes = shapes;
            }
            // The Other text is copied whenever it is non-empty; since unticking Other clears that
            // field, in practice it holds text only while Other is ticked.
            if (!crystallitesOtherShapeTextField.getText().equals("")){
                newPseudotachylyte.otherShape = crystallitesOtherShapeTextField.getText();
            }
            // The filter still lets "" and "." through, so both are skipped here before
            // Double.valueOf. For example, "3." parses to 3.0 and ".5" to 0.5. The unit is saved
            // only together with its size.
            if (!crystallitesLowerSizeTextField.getText().equals("") && !crystallitesLowerSizeTextField.getText().equals(".")){
                newPseudotachylyte.crystallitesLowerSize = Double.valueOf(crystallitesLowerSizeTextField.getText());
                // Saves the id of the selected unit item, which for these items is the same text
                // as the name shown.
                newPseudotachylyte.crystallitesLowerSizeUnit = (crystallitesLowerSizeUnit.getSelectionModel().getSelectedItem()).id;
            }
            if (!crystallitesUpperSizeTextField.getText().equals("") && !crystallitesUpperSizeTextField.getText().equals(".")){
                newPseudotachylyte.crystallitesUpperSize = Double.valueOf(crystallitesUpperSizeTextField.getText());
                newPseudotachylyte.crystallitesUpperSizeUnit = (crystallitesUpperSizeUnit.getSelectionModel().getSelectedItem()).id;
            }
            // Zoning details are kept only with Yes; No stores false and leaves the details unset.
            if (crystallitesZoningYes.isSelected()){
                newPseudotachylyte.crystallitesZoning = true;
                if (!crystallitesZoningTextField.getText().equals("")){
                    newPseudotachylyte.crystallitesZoningDetails = crystallitesZoningTextField.getText();
                }
            } else {
                newPseudotachylyte.crystallitesZoning = false;
            }
            if (!crystallitesDistributionTextField.getText().equals("")){
                newPseudotachylyte.crystallitesDistribution = crystallitesDistributionTextField.getText();
            }
        } else {
            newPseudotachylyte.hasCrystallites = false;
        }

        if (survivorClastsCheckBox.isSelected()){
            newPseudotachylyte.hasSurvivorClasts = true;
            if (!survivorClastsMineralogyTextField.getText().equals("")){
                newPseudotachylyte.survivorClastsMineralogy = survivorClastsMineralogyTextField.getText();
            }
            if (!survivorClastsMarginDescriptionTextField.getText().equals("")){
                newPseudotachylyte.survivorClastsMarginDescription = survivorClastsMarginDescriptionTextField.getText();
            }
            if (!survivorClastsDistributionTextField.getText().equals("")){
                newPseudotachylyte.survivorClastsDistribution = survivorClastsDistributionTextField.getText();
            }
        } else {
            newPseudotachylyte.hasSurvivorClasts = false;
        }

        if (sulphideOxideDropletsCheckBox.isSelected()){
            newPseudotachylyte.hasSulphideOxide = true;
            if (!sulphideOxideMineralogyTextField.getText().equals("")){
                newPseudotachylyte.sulphideOxideMineralogy = sulphideOxideMineralogyTextField.getText();
            }
            if (!sulphideOxideLowerSizeTextField.getText().equals("") && !sulphideOxideLowerSizeTextField.getText().equals(".")){
                newPseudotachylyte.sulphideOxideLowerSize = Double.valueOf(sulphideOxideLowerSizeTextField.getText());
                newPseudotachylyte.sulphideOxideLowerSizeUnit = (sulphideOxideLowerSizeUnit.getSelectionModel().getSelectedItem()).id;
            }
            if (!sulphideOxideUpperSizeTextField.getText().equals("") && !sulphideOxideUpperSizeTextField.getText().equals(".")){
                newPseudotachylyte.sulphideOxideUpperSize = Double.valueOf(sulphideOxideUpperSizeTextField.getText());
                newPseudotachylyte.sulphideOxideUpperSizeUnit = (sulphideOxideUpperSizeUnit.getSelectionModel().getSelectedItem()).id;
            }
            if (!sulphideOxideDistributionTextField.getText().equals("")){
                newPseudotachylyte.sulphideOxideDistribution = sulphideOxideDistributionTextField.getText();
            }

        } else {
            newPseudotachylyte.hasSulphideOxide = false;
        }

        if (fabricCheckBox.isSelected()){
            newPseudotachylyte.hasFabric = true;
            if (!fabricDescriptionTextField.getText().equals("")){
                newPseudotachylyte.fabricDescription = fabricDescriptionTextField.getText();
            }

        } else {
            newPseudotachylyte.hasFabric = false;
        }

        if (injectionFeaturesCheckBox.isSelected()){
            newPseudotachylyte.hasInjectionFeatures = true;
            if (!injectionFeaturesApertureTextField.getText().equals("") && !injectionFeaturesApertureTextField.getText().equals(".")){
                newPseudotachylyte.injectionFeaturesAperture = Double.valueOf(injectionFeaturesApertureTextField.getText());
                newPseudotachylyte.injectionFeaturesApertureUnit = (injectionFeaturesApertureUnitChoiceBox.getSelectionModel().getSelectedItem()).id;
            }
            if (!injectionFeaturesLengthTextField.getText().equals("") && !injectionFeaturesLengthTextField.getText().equals(".")){
                newPseudotachylyte.injectionFeaturesLength = Double.valueOf(injectionFeaturesLengthTextField.getText());
                newPseudotachylyte.injectionFeaturesLengthUnit = (injectionFeaturesLengthUnitChoiceBox.getSelectionModel().getSelectedItem()).id;
            }
        } else {
            newPseudotachylyte.hasInjectionFeatures = false;
        }

        if (chilledMarginsCheckBox.isSelected()){
            newPseudotachylyte.hasChilledMargins = true;
            if (!chilledMarginsDescriptionTextField.getText().equals("")){
                newPseudotachylyte.chilledMarginsDescription = chilledMarginsDescriptionTextField.getText();
            }
        } else {
            newPseudotachylyte.hasChilledMargins = false;
        }

        if (vesiclesAmygdulesCheckBox.isSelected()){
            newPseudotachylyte.hasVesciclesAmygdules = true;
            if (!vesciclesAmygdulesMineralogyTextField.getText().equals("")){
                newPseudotachylyte.vesciclesAmygdulesMineralogy = vesciclesAmygdulesMineralogyTextField.getText();
            }
            if (!vesciclesAmygdulesLowerSizeTextField.getText().equals("") && !vesciclesAmygdulesLowerSizeTextField.getText().equals(".")){
                newPseudotachylyte.vesciclesAmygdulesLowerSize = Double.valueOf(vesciclesAmygdulesLowerSizeTextField.getText());
                newPseudotachylyte.vesciclesAmygdulesLowerSizeUnit = (vesciclesAmygdulesLowerSizeUnit.getSelectionModel().getSelectedItem()).id;
            }
            if (!vesciclesAmygdulesUpperSizeTextField.getText().equals("") && !vesciclesAmygdulesUpperSizeTextField.getText().equals(".")){
                newPseudotachylyte.vesciclesAmygdulesUpperSize = Double.valueOf(vesciclesAmygdulesUpperSizeTextField.getText());
                newPseudotachylyte.vesciclesAmygdulesUpperSizeUnit = (vesciclesAmygdulesUpperSizeUnit.getSelectionModel().getSelectedItem()).id;
            }
            if (!vesciclesAmygdulesDistributionTextField.getText().equals("")){
                newPseudotachylyte.vesciclesAmygdulesDistribution = vesciclesAmygdulesDistributionTextField.getText();
            }
        } else {
            newPseudotachylyte.hasVesciclesAmygdules = false;
        }

        // The edited record and its row number are passed back before the window closes, so the
        // receiver gets the result first.
        editPseudotachylyteInfo.receiveEditedPseudotrachylyte(rowNum, newPseudotachylyte);

        // Closes the dialog through the window of the Next button, the same way doCancel does.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Used by every unit ChoiceBox to show each item's name. fromString always returns null, so
     * text is never turned back into an item.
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
     * Plain accessors for the values the caller sets before doSetup: the front page controller,
     * the row number, the record to edit and the receiver for the result.
     */
    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public Integer getRowNum() {
        return rowNum;
    }

    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }

    public PseudotachylyteType getThisPseudotachylyte() {
        return thisPseudotachylyte;
    }

    public void setThisPseudotachylyte(PseudotachylyteType thisPseudotachylyte) {
        this.thisPseudotachylyte = thisPseudotachylyte;
    }

    public editPseudotachylyteInfo getEditPseudotachylyteInfo() {
        return editPseudotachylyteInfo;
    }

    public void setEditPseudotachylyteInfo(editPseudotachylyteInfo editPseudotachylyteInfo) {
        this.editPseudotachylyteInfo = editPseudotachylyteInfo;
    }
}
