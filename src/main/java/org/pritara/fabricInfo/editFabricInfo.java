/*
 * Runs a JavaFX dialog in which the user builds the list of fabrics for either a spot or a
 * micrograph, as chosen by editLevel. The caller sets the front page controller, the edit level
 * and the spot or micrograph, then calls doSetup once. doSetup loads the stored fabrics and
 * minerals into currentFabrics and minerals, fills the unit pickers, groups the radio buttons and
 * wires the handlers. Ticking one of four "defined by" boxes builds that section from controls
 * held in fields, and doAddFabric reads those controls into a new FabricType, appends it, redraws
 * the list and resets the form. The edit and delete icons on each listed fabric act on
 * currentFabrics by index, and doNext hands the array and the notes to straboMicroData and
 * refreshes the front page.
 */
package org.pritara.fabricInfo;

import java.io.IOException;

import javafx.collections.ObservableList;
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
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.FabricCleavageType;
import org.pritara.datatypes.FabricCompositionLayerType;
import org.pritara.datatypes.FabricCompositionType;
import org.pritara.datatypes.FabricGrainShapeType;
import org.pritara.datatypes.FabricGrainSizeLayerType;
import org.pritara.datatypes.FabricGrainSizeType;
import org.pritara.datatypes.FabricInfoType;
import org.pritara.datatypes.FabricType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Holds the working fabric array and every form control as instance fields. Each control therefore
 * keeps its value while its section is hidden, and only resetInterface clears it.
 */
public class editFabricInfo {

    /**
     * Front page that doNext refreshes and marks as needing a save; it must be set through
     * setFrontPageController before Next is pressed.
     */
    FrontPageController frontPageController = null;
    /**
     * Read only when editLevel is "spot". It supplies the stored fabrics, notes and minerals, and
     * the id that doNext saves under.
     */
    SpotMetadataType currentSpot = null;
    /**
     * Working list shown in fabricsVBox. Add, edit and delete change it, and nothing is handed to
     * straboMicroData until doNext. Fabrics are addressed by their index in this array.
     */
    FabricType[] currentFabrics = null;
    /**
     * Micrograph counterpart of currentSpot, read only when editLevel is "micrograph".
     */
    MicrographMetadataType currentMicrograph = null;
    /**
     * Must be "spot" or "micrograph", set before doSetup, because doSetup and doNext call equals
     * on it. With any other value no branch runs, and currentFabrics, minerals and numPhases keep
     * their null defaults.
     */
    String editLevel = null;

    /**
     * Point size used for the section labels built in code.
     */
    Integer fontSize = 14;

    /**
     * Exclusive groups for the three FXML radio rows: element (foliation, lineation, fabric
     * trace), category (primary, secondary) and spacing (penetrative, spaced). doSetup joins the
     * buttons to these groups.
     */
    ToggleGroup row1ToggleGroup = new ToggleGroup();
    ToggleGroup row2ToggleGroup = new ToggleGroup();
    ToggleGroup row3ToggleGroup = new ToggleGroup();

    // composition info
    TextField layer1CompositionTextField = new TextField();
    /**
     * The nine composition layers each have a composition text, a thickness text and a unit
     * picker. The controls live for the whole dialog; the grid shows layers 1 and 2 at first, and
     * addCompositionLayer attaches layers 3 to 9 one click at a time.
     */
    TextField compositionLayer1ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer1ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer2CompositionTextField = new TextField();
    TextField compositionLayer2ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer2ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer3CompositionTextField = new TextField();
    TextField compositionLayer3ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer3ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer4CompositionTextField = new TextField();
    TextField compositionLayer4ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer4ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer5CompositionTextField = new TextField();
    TextField compositionLayer5ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer5ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer6CompositionTextField = new TextField();
    TextField compositionLayer6ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer6ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer7CompositionTextField = new TextField();
    TextField compositionLayer7ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer7ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer8CompositionTextField = new TextField();
    TextField compositionLayer8ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer8ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer9CompositionTextField = new TextField();
    TextField compositionLayer9ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> compositionLayer9ThicknessUnit = new ChoiceBox<SimplePickerType>();
    /**
     * Composition notes, stored as compositionNotes on the fabric's composition info.
     */
    TextField compositionNotesTextField = new TextField();

    // grain size info
    TextField layer1GrainSizeTextField = new TextField();
    /**
     * The nine grain-size layers use the same three controls per layer and the same
     * reveal-on-click scheme as the composition layers, driven by addGrainSizeLayer.
     */
    TextField grainSizeLayer1ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer1ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer2GrainSizeTextField = new TextField();
    TextField grainSizeLayer2ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer2ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer3GrainSizeTextField = new TextField();
    TextField grainSizeLayer3ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer3ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer4GrainSizeTextField = new TextField();
    TextField grainSizeLayer4ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer4ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer5GrainSizeTextField = new TextField();
    TextField grainSizeLayer5ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer5ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer6GrainSizeTextField = new TextField();
    TextField grainSizeLayer6ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer6ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer7GrainSizeTextField = new TextField();
    TextField grainSizeLayer7ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer7ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer8GrainSizeTextField = new TextField();
    TextField grainSizeLayer8ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer8ThicknessUnit = new ChoiceBox<SimplePickerType>();
    TextField layer9GrainSizeTextField = new TextField();
    TextField grainSizeLayer9ThicknessTextField = new TextField();
    ChoiceBox<SimplePickerType> grainSizeLayer9ThicknessUnit = new ChoiceBox<SimplePickerType>();
    /**
     * Grain-size notes, stored as grainSizeNotes.
     */
    TextField grainSizeNotesTextField = new TextField();

    /**
     * Composition grid, reused on every rebuild. Column 0 holds labels, column 1 text fields and
     * column 2 unit pickers, and layer n uses rows 2(n-1) and 2(n-1)+1.
     */
    GridPane compositionGridPane = new GridPane();
    /**
     * Number of the next composition layer that addCompositionLayer will attach. It starts at 3
     * because setupCompositionInterface places layers 1 and 2 itself, and it is set back to 3
     * there.
     */
    Integer nextCompositionLayerRow = 3;

    // grain shape info
    TextField shapeNotesTextField = new TextField();

    /**
     * Grain-size counterpart of nextCompositionLayerRow, with the same start value and reset in
     * setupGrainSizeInterface.
     */
    Integer nextGrainSizeLayerRow = 3;

    /**
     * Count of minerals, null until doSetup sets it. The phase loops and setupGrainShapeInterface
     * unbox it, so they can only run after doSetup.
     */
    Integer numPhases = null;
    /**
     * Minerals of the spot or micrograph in stored order; row i of shapePhasesGridPane belongs to
     * minerals[i].
     */
    MineralType[] minerals = null;
    /**
     * The "All Phases" box sits in column 0 of the row after the last mineral.
     * shapePhaseCheckBoxChanged keeps it in step with the per-mineral boxes, and its own handler
     * pushes its state onto them.
     */
    CheckBox shapeAllPhasesCheckBox = new CheckBox();
    /**
     * Holds one row per mineral, with a check box in column 0 and a name label in column 1, plus
     * the All Phases row. The phase helpers find boxes by these cell positions, so the layout must
     * not change without them.
     */
    GridPane shapePhasesGridPane = new GridPane();
    /**
     * doSetup fills the alignment and shape grids once. setupGrainShapeInterface then re-attaches
     * them, so their choices survive unticking and reticking the section.
     */
    GridPane alignmentGridPane = new GridPane();
    GridPane shapeGridPane = new GridPane();
    GridPane grainSizeGridPane = new GridPane();
    /**
     * The alignment choices are joined to alignmentToggleGroup in doSetup, so exactly one stays
     * selected; weak is the default there and in resetInterface.
     */
    RadioButton weakAlignmentRadioButton = new RadioButton("Weak");
    RadioButton moderateAlignmentRadioButton = new RadioButton("Moderate");
    RadioButton strongAlignmentButton = new RadioButton("Strong");
    ToggleGroup alignmentToggleGroup = new ToggleGroup();
    /**
     * The shape choices are joined to shapeToggleGroup, with euhedral selected by default.
     */
    RadioButton euhedralShapeButton = new RadioButton("Euhedral");
    RadioButton deformedShapeButton = new RadioButton("Deformed");
    ToggleGroup shapeToggleGroup = new ToggleGroup();

    /**
     * Spacing text, limited by addThicknessFilter to digits and at most one dot. The unit beside
     * it is stored only when the spacing parses.
     */
    TextField cleavageSpacingTextField = new TextField();
    ChoiceBox<SimplePickerType> cleavageSpacingUnit = new ChoiceBox<SimplePickerType>();

    /**
     * "Yes" is the default. doAddFabric stores true only when it is selected and false otherwise.
     */
    RadioButton cleavageStyloliticYesRadioButton = new RadioButton("Yes");
    RadioButton cleavageStyloliticNoRadioButton = new RadioButton("No");
    ToggleGroup cleavageStyloliticToggleGroup = new ToggleGroup();

    /**
     * Seam geometries are independent check boxes, so any combination, including none, can be
     * stored.
     */
    CheckBox cleavagePlanarGeometryCheckBox = new CheckBox("Planar");
    CheckBox cleavageAnastomosingCheckBox = new CheckBox("Anastomosing");
    CheckBox cleavageDiscontinuousCheckbox = new CheckBox("Discontinuous");

    /**
     * Cleavage notes, stored as notes on the cleavage info.
     */
    TextField cleavageNotesTextField = new TextField();

    /**
     * doSetup sets this to true when the spot or micrograph has a mineralogy object, even one
     * whose mineral list is null; otherwise it stays false.
     */
    Boolean mineralogySet = false;

    @FXML
    private Label topLabel;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    /**
     * List of added fabrics; updateFabrics rebuilds it from currentFabrics.
     */
    @FXML
    private VBox fabricsVBox;

    /**
     * Label text for the fabric being built. A non-empty value is one of the two conditions for
     * enabling Add.
     */
    @FXML
    private TextField fabricLabel;

    @FXML
    private RadioButton foliationRadioButton;

    @FXML
    private RadioButton lineationRadioButton;

    @FXML
    private RadioButton fabricTraceRadioButton;

    @FXML
    private RadioButton primaryRadioButton;

    @FXML
    private RadioButton secondaryRadioButton;

    @FXML
    private RadioButton penetrativeRadioButton;

    @FXML
    private RadioButton spacedRadioButton;

    /**
     * Each "defined by" box shows or clears its matching VBox section through the handler set in
     * doSetup, and ticking one also counts toward enabling Add.
     */
    @FXML
    private CheckBox compositionCheckBox;

    @FXML
    private VBox compositionVBox;

    @FXML
    private CheckBox grainSizeCheckBox;

    @FXML
    private VBox grainSizeVBox;

    @FXML
    private CheckBox grainShapeCheckBox;

    @FXML
    private VBox grainShapeVBox;

    @FXML
    private CheckBox cleavageCheckBox;

    @FXML
    private VBox cleavageVBox;

    /**
     * Add is enabled only while formIsValid holds; updateAddButton switches it.
     */
    @FXML
    private Button addButton;

    /**
     * General notes for the whole fabric set, saved by doNext next to the fabric array.
     */
    @FXML
    private TextArea fabricNotesTextArea;

    /**
     * Closes the window without calling either save method, so fabrics added, edited or deleted
     * here are not passed to straboMicroData.
     */
    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Saves the working list and the general notes, then closes. The fabrics saved are
     * currentFabrics itself, and the notes come from the text area whether or not they changed.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {
        FabricInfoType thisFabricInfo = new FabricInfoType();

        thisFabricInfo.fabrics = currentFabrics;
        thisFabricInfo.notes = fabricNotesTextArea.getText();

        // Spot edits save under the spot id and redisplay that spot; micrograph edits save under
        // the micrograph id and redisplay the micrograph details. For any other editLevel neither
        // branch runs, but the two front page calls below still do.
        if(editLevel.equals("spot")) {
            straboMicroData.saveSpotFabricInfo(thisFabricInfo, currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        } else if(editLevel.equals("micrograph")) {
            straboMicroData.saveMicrographFabricInfo(thisFabricInfo, currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }
        // These calls run after the save, so the unsaved-changes flag and the detailed notes
        // reflect the new data.
        frontPageController.setNeedToSave(true);
        frontPageController.refreshDetailedNotes();

        // Any @FXML node gives access to the window; nextButton is used here, as in doCancel.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Reads the form into a new FabricType, appends it, redraws the list and resets the form. Only
     * sections whose boxes are ticked are read. Within a ticked section, layer fields that have
     * left the grid are still read if they hold text.
     */
    @FXML
    void doAddFabric(ActionEvent event) {
        FabricType thisFabric = new FabricType();

        thisFabric.fabricLabel = fabricLabel.getText();
        // After doSetup each of the three toggle groups keeps exactly one button selected, so
        // element, category and spacing each receive exactly one value.
        if(foliationRadioButton.isSelected()) {
            thisFabric.fabricElement = "foliation";
        }
        if(lineationRadioButton.isSelected()) {
            thisFabric.fabricElement = "lineation";
        }
        if(fabricTraceRadioButton.isSelected()) {
            thisFabric.fabricElement = "fabricTrace";
        }
        if(primaryRadioButton.isSelected()) {
            thisFabric.fabricCategory = "primary";
        }
        if(secondaryRadioButton.isSelected()) {
            thisFabric.fabricCategory = "secondary";
        }
        if(penetrativeRadioButton.isSelected()) {
            thisFabric.fabricSpacing = "penetrative";
        }
        if(spacedRadioButton.isSelected()) {
            thisFabric.fabricSpacing = "spaced";
        }

        // Keys are appended in the fixed order composition, grainSize, grainShape, cleavage,
        // whatever order the boxes were ticked in. getDefinedByList reads these same keys.
        String[] definedBy = new String[0];
        if(compositionCheckBox.isSelected()) {
            definedBy = ArrayUtils.add(definedBy, "composition");

            FabricCompositionType thisFabricComposition = new FabricCompositionType();
            // Layers are appended only when filled, so the array is packed. Leaving layer 2 empty
            // and filling layers 1 and 3 stores two entries, at indexes 0 and 1.
            FabricCompositionLayerType[] thisLayers = new FabricCompositionLayerType[0];

            // A layer needs both texts. The thickness filter lets "" and "." through besides
            // numbers, and both would make Double.valueOf throw, so they are excluded here; "12."
            // and ".5" pass and parse as 12.0 and 0.5. The unit selection is not empty, because
            // setup and reset both select the first item.
            if(!layer1CompositionTextField.getText().equals("") && !compositionLayer1ThicknessTextField.getText().equals("") && !compositionLayer1ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer1CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer1ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer1ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer2CompositionTextField.getText().equals("") && !compositionLayer2ThicknessTextField.getText().equals("") && !compositionLayer2ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer2CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer2ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer2ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer3CompositionTextField.getText().equals("") && !compositionLayer3ThicknessTextField.getText().equals("") && !compositionLayer3ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer3CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer3ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer3ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer4CompositionTextField.getText().equals("") && !compositionLayer4ThicknessTextField.getText().equals("") && !compositionLayer4ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer4CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer4ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer4ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer5CompositionTextField.getText().equals("") && !compositionLayer5ThicknessTextField.getText().equals("") && !compositionLayer5ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer5CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer5ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer5ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer6CompositionTextField.getText().equals("") && !compositionLayer6ThicknessTextField.getText().equals("") && !compositionLayer6ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer6CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer6ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer6ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer7CompositionTextField.getText().equals("") && !compositionLayer7ThicknessTextField.getText().equals("") && !compositionLayer7ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer7CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer7ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer7ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer8CompositionTextField.getText().equals("") && !compositionLayer8ThicknessTextField.getText().equals("") && !compositionLayer8ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer8CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer8ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer8ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer9CompositionTextField.getText().equals("") && !compositionLayer9ThicknessTextField.getText().equals("") && !compositionLayer9ThicknessTextField.getText().equals(".")) {
                FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
                thisLayer.composition = layer9CompositionTextField.getText();
                thisLayer.thickness = Double.valueOf(compositionLayer9ThicknessTextField.getText());
                thisLayer.setThicknessUnits(compositionLayer9ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }

            // The layers array is stored even when no layer qualified, in which case it is empty.
            // The notes are stored as typed, possibly empty.
            thisFabricComposition.layers = thisLayers;
            thisFabricComposition.compositionNotes = compositionNotesTextField.getText();

            thisFabric.fabricCompositionInfo = thisFabricComposition;
        }

        if(grainSizeCheckBox.isSelected()) {
            definedBy = ArrayUtils.add(definedBy, "grainSize");

            FabricGrainSizeType thisFabricGrainSize = new FabricGrainSizeType();
            // Same packing and thickness rules as the composition layers, read from the grain-size
            // fields instead.
            FabricGrainSizeLayerType[] thisLayers = new FabricGrainSizeLayerType[0];

            if(!layer1GrainSizeTextField.getText().equals("") && !grainSizeLayer1ThicknessTextField.getText().equals("") && !grainSizeLayer1ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer1GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer1ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer1ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer2GrainSizeTextField.getText().equals("") && !grainSizeLayer2ThicknessTextField.getText().equals("") && !grainSizeLayer2ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer2GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer2ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer2ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer3GrainSizeTextField.getText().equals("") && !grainSizeLayer3ThicknessTextField.getText().equals("") && !grainSizeLayer3ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer3GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer3ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer3ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer4GrainSizeTextField.getText().equals("") && !grainSizeLayer4ThicknessTextField.getText().equals("") && !grainSizeLayer4ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer4GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer4ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer4ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer5GrainSizeTextField.getText().equals("") && !grainSizeLayer5ThicknessTextField.getText().equals("") && !grainSizeLayer5ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer5GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer5ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer5ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer6GrainSizeTextField.getText().equals("") && !grainSizeLayer6ThicknessTextField.getText().equals("") && !grainSizeLayer6ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer6GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer6ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer6ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer7GrainSizeTextField.getText().equals("") && !grainSizeLayer7ThicknessTextField.getText().equals("") && !grainSizeLayer7ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer7GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer7ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer7ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer8GrainSizeTextField.getText().equals("") && !grainSizeLayer8ThicknessTextField.getText().equals("") && !grainSizeLayer8ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer8GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer8ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer8ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }
            if(!layer9GrainSizeTextField.getText().equals("") && !grainSizeLayer9ThicknessTextField.getText().equals("") && !grainSizeLayer9ThicknessTextField.getText().equals(".")) {
                FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
                thisLayer.grainSize = layer9GrainSizeTextField.getText();
                thisLayer.thickness = Double.valueOf(grainSizeLayer9ThicknessTextField.getText());
                thisLayer.setThicknessUnits(grainSizeLayer9ThicknessUnit.getSelectionModel().getSelectedItem().id);
                thisLayers = ArrayUtils.add(thisLayers, thisLayer);
            }

            thisFabricGrainSize.layers = thisLayers;
            thisFabricGrainSize.grainSizeNotes = grainSizeNotesTextField.getText();

            thisFabric.fabricGrainSizeInfo = thisFabricGrainSize;
        }

        if(grainShapeCheckBox.isSelected()) {
            definedBy = ArrayUtils.add(definedBy, "grainShape");

            FabricGrainShapeType thisFabricGrainShape = new FabricGrainShapeType();

            // Phases are recorded only when at least one mineral box is ticked. With none ticked,
            // or with no minerals, phases is left unassigned.
            if(shapeNumPhasesChecked() > 0) {
                thisFabricGrainShape.phases = shapeGetCheckedPhases();
            }
            // Alignment and shape come from the radio groups even when no mineralogy was set and
            // the section showed only a message, so they then hold the defaults weak and euhedral.
            if(weakAlignmentRadioButton.isSelected()) {
                thisFabricGrainShape.alignment = "weak";
            }
            if(moderateAlignmentRadioButton.isSelected()) {
                thisFabricGrainShape.alignment = "moderate";
            }
            if(strongAlignmentButton.isSelected()) {
                thisFabricGrainShape.alignment = "strong";
            }
            if(euhedralShapeButton.isSelected()) {
                thisFabricGrainShape.shape = "euhedral";
            }
            if(deformedShapeButton.isSelected()) {
                thisFabricGrainShape.shape = "deformed";
            }
            thisFabricGrainShape.notes = shapeNotesTextField.getText();

            thisFabric.fabricGrainShapeInfo = thisFabricGrainShape;
        }

        if(cleavageCheckBox.isSelected()) {
            definedBy = ArrayUtils.add(definedBy, "cleavage");

            FabricCleavageType thisFabricCleavage = new FabricCleavageType();

            // Spacing and its unit are set together, and only when the text parses; otherwise both
            // stay unassigned.
            if(!cleavageSpacingTextField.getText().equals("") && !cleavageSpacingTextField.getText().equals(".")) {
                thisFabricCleavage.spacing = Double.valueOf(cleavageSpacingTextField.getText());
                thisFabricCleavage.spacingUnit = cleavageSpacingUnit.getSelectionModel().getSelectedItem().id;
            }
            // Selecting "No" gives false, and so does any state in which "Yes" is not selected.
            if(cleavageStyloliticYesRadioButton.isSelected()) {
                thisFabricCleavage.styloliticCleavage = true;
            } else {
                thisFabricCleavage.styloliticCleavage = false;
            }
            // Seam geometries are stored in the order planar, anastomosing, discontinuous; with
            // none ticked the stored array is empty.
            String[] geometryOfSeamsVals = new String[0];
            if(cleavagePlanarGeometryCheckBox.isSelected()) {
                geometryOfSeamsVals = ArrayUtils.add(geometryOfSeamsVals, "planar");
            }
            if(cleavageAnastomosingCheckBox.isSelected()) {
                geometryOfSeamsVals = ArrayUtils.add(geometryOfSeamsVals, "anastomosing");
            }
            if(cleavageDiscontinuousCheckbox.isSelected()) {
                geometryOfSeamsVals = ArrayUtils.add(geometryOfSeamsVals, "discontinuous");
            }
            thisFabricCleavage.geometryOfSeams = geometryOfSeamsVals;
            thisFabricCleavage.notes = cleavageNotesTextField.getText();

            thisFabric.fabricCleavageInfo = thisFabricCleavage;
        }

        // Assigned after all four sections so that the array lists every section read above.
        thisFabric.fabricDefinedBy = definedBy;

        straboMicroUtil.dumpVar(thisFabric);

        // ArrayUtils.add returns a new array one longer, so the array taken from the spot or
        // micrograph in doSetup keeps its old length until doNext saves.
        currentFabrics = ArrayUtils.add(currentFabrics, thisFabric);

        // The redraw comes before the reset; resetInterface does not touch fabricsVBox, so the new
        // entry stays listed.
        updateFabrics();

        // Clearing the label inside resetInterface fires its text listener, which disables Add
        // until the next fabric is filled in.
        resetInterface();

        // Next is shown because there is now a change to save.
        nextButton.setVisible(true);

    }

    /**
     * Returns every control to its starting state for the next fabric. Calling setSelected on the
     * check boxes fires no ActionEvent, so the four section VBoxes are cleared directly here
     * instead of through their handlers.
     */
    public void resetInterface() {
        fabricLabel.setText("");
        foliationRadioButton.setSelected(true);
        primaryRadioButton.setSelected(true);
        penetrativeRadioButton.setSelected(true);
        compositionCheckBox.setSelected(false);
        grainSizeCheckBox.setSelected(false);
        grainShapeCheckBox.setSelected(false);
        cleavageCheckBox.setSelected(false);

        // Layers 3 to 9 are cleared too, because doAddFabric reads all nine layers whether or not
        // they are on screen.
        layer1CompositionTextField.setText("");
        compositionLayer1ThicknessTextField.setText("");
        compositionLayer1ThicknessUnit.getSelectionModel().selectFirst();
        layer2CompositionTextField.setText("");
        compositionLayer2ThicknessTextField.setText("");
        compositionLayer2ThicknessUnit.getSelectionModel().selectFirst();
        layer3CompositionTextField.setText("");
        compositionLayer3ThicknessTextField.setText("");
        compositionLayer3ThicknessUnit.getSelectionModel().selectFirst();
        layer4CompositionTextField.setText("");
        compositionLayer4ThicknessTextField.setText("");
        compositionLayer4ThicknessUnit.getSelectionModel().selectFirst();
        layer5CompositionTextField.setText("");
        compositionLayer5ThicknessTextField.setText("");
        compositionLayer5ThicknessUnit.getSelectionModel().selectFirst();
        layer6CompositionTextField.setText("");
        compositionLayer6ThicknessTextField.setText("");
        compositionLayer6ThicknessUnit.getSelectionModel().selectFirst();
        layer7CompositionTextField.setText("");
        compositionLayer7ThicknessTextField.setText("");
        compositionLayer7ThicknessUnit.getSelectionModel().selectFirst();
        layer8CompositionTextField.setText("");
        compositionLayer8ThicknessTextField.setText("");
        compositionLayer8ThicknessUnit.getSelectionModel().selectFirst();
        layer9CompositionTextField.setText("");
        compositionLayer9ThicknessTextField.setText("");
        compositionLayer9ThicknessUnit.getSelectionModel().selectFirst();
        compositionNotesTextField.setText("");

        layer1GrainSizeTextField.setText("");
        grainSizeLayer1ThicknessTextField.setText("");
        grainSizeLayer1ThicknessUnit.getSelectionModel().selectFirst();
        layer2GrainSizeTextField.setText("");
        grainSizeLayer2ThicknessTextField.setText("");
        grainSizeLayer2ThicknessUnit.getSelectionModel().selectFirst();
        layer3GrainSizeTextField.setText("");
        grainSizeLayer3ThicknessTextField.setText("");
        grainSizeLayer3ThicknessUnit.getSelectionModel().selectFirst();
        layer4GrainSizeTextField.setText("");
        grainSizeLayer4ThicknessTextField.setText("");
        grainSizeLayer4ThicknessUnit.getSelectionModel().selectFirst();
        layer5GrainSizeTextField.setText("");
        grainSizeLayer5ThicknessTextField.setText("");
        grainSizeLayer5ThicknessUnit.getSelectionModel().selectFirst();
        layer6GrainSizeTextField.setText("");
        grainSizeLayer6ThicknessTextField.setText("");
        grainSizeLayer6ThicknessUnit.getSelectionModel().selectFirst();
        layer7GrainSizeTextField.setText("");
        grainSizeLayer7ThicknessTextField.setText("");
        grainSizeLayer7ThicknessUnit.getSelectionModel().selectFirst();
        layer8GrainSizeTextField.setText("");
        grainSizeLayer8ThicknessTextField.setText("");
        grainSizeLayer8ThicknessUnit.getSelectionModel().selectFirst();
        layer9GrainSizeTextField.setText("");
        grainSizeLayer9ThicknessTextField.setText("");
        grainSizeLayer9ThicknessUnit.getSelectionModel().selectFirst();
        grainSizeNotesTextField.setText("");

        // Reticks every mineral box. It depends on numPhases, so resetInterface is only usable
        // after doSetup.
        shapeCheckAllPhases();

        // Re-selects the default alignment and shape, which doAddFabric will read even when the
        // grain shape section shows only its message.
        weakAlignmentRadioButton.setSelected(true);
        euhedralShapeButton.setSelected(true);

        shapeNotesTextField.setText("");

        // Resets the cleavage inputs to their defaults: empty spacing, the first unit, "Yes" and
        // no seam geometry.
        cleavageSpacingTextField.setText("");
        cleavageSpacingUnit.getSelectionModel().selectFirst();
        cleavageStyloliticYesRadioButton.setSelected(true);
        cleavagePlanarGeometryCheckBox.setSelected(false);
        cleavageAnastomosingCheckBox.setSelected(false);
        cleavageDiscontinuousCheckbox.setSelected(false);
        cleavageNotesTextField.setText("");

        // The next tick of a section box rebuilds that section from the now-empty controls, and
        // the composition and grain-size grids start again at two layers.
        compositionVBox.getChildren().clear();
        grainSizeVBox.getChildren().clear();
        grainShapeVBox.getChildren().clear();
        cleavageVBox.getChildren().clear();
    }

    /**
     * Setup after the setters. It loads the stored data, fills the pickers, groups the radio
     * buttons, builds the phase grid and wires the handlers. Unit items and listeners are appended
     * each time it runs, so a second call would list each unit twice and attach each listener
     * twice.
     */
    public void doSetup() throws IOException {
        // Missing or empty stored fabrics become a new zero-length array, so for a valid editLevel
        // currentFabrics is not null afterwards.
        if(editLevel.equals("spot")) {
            topLabel.setText("Spot Fabrics");
            if(currentSpot.fabricInfo != null) {
                if(currentSpot.fabricInfo.fabrics != null && currentSpot.fabricInfo.fabrics.length > 0) {
                    // A non-empty stored array is used as is, not copied. Writes into
                    // currentFabrics by index would therefore reach the stored spot's array at
                    // once, so receiveNewFabric copies it first. ArrayUtils.add and remove return
                    // new arrays, so they leave the stored array alone.
                    currentFabrics = currentSpot.fabricInfo.fabrics;
                } else {
                    currentFabrics = new FabricType[0];
                }
                // Notes are copied into the text area only when present; otherwise the area keeps
                // its FXML text.
                if(currentSpot.fabricInfo.notes != null) {
                    fabricNotesTextArea.setText(currentSpot.fabricInfo.notes);
                }
            } else {
                currentFabrics = new FabricType[0];
            }
        } else if(editLevel.equals("micrograph")) {
            topLabel.setText("Micrograph Fabrics");
            if(currentMicrograph.fabricInfo != null) {
                if(currentMicrograph.fabricInfo.fabrics != null && currentMicrograph.fabricInfo.fabrics.length > 0) {
                    currentFabrics = currentMicrograph.fabricInfo.fabrics;
                } else {
                    currentFabrics = new FabricType[0];
                }
                if(currentMicrograph.fabricInfo.notes != null) {
                    fabricNotesTextArea.setText(currentMicrograph.fabricInfo.notes);
                }
            } else {
                currentFabrics = new FabricType[0];
            }
        }

        // Records only whether a mineralogy object exists. The mineral list itself is read in the
        // next block.
        if(editLevel.equals("spot")) {
            if(currentSpot.mineralogy != null) {
                mineralogySet = true;
            }
        } else if(editLevel.equals("micrograph")) {
            if(currentMicrograph.mineralogy != null) {
                mineralogySet = true;
            }
        }

        // Add stays off until a label and a section are chosen; Next stays hidden until the list
        // or the notes change.
        addButton.setDisable(true);
        nextButton.setVisible(false);

        // A missing mineralogy or mineral list gives zero phases and an empty array. The phase
        // loops then run zero times, and the grain shape section shows its no-mineralogy message.
        if(editLevel.equals("spot")) {
            if(currentSpot.mineralogy != null) {
                if(currentSpot.mineralogy.minerals != null) {
                    numPhases = currentSpot.mineralogy.minerals.length;
                    minerals = currentSpot.mineralogy.minerals;
                } else {
                    numPhases = 0;
                    minerals = new MineralType[0];
                }
            } else {
                numPhases = 0;
                minerals = new MineralType[0];
            }
        } else if(editLevel.equals("micrograph")) {
            if(currentMicrograph.mineralogy != null) {
                if(currentMicrograph.mineralogy.minerals != null) {
                    numPhases = currentMicrograph.mineralogy.minerals.length;
                    minerals = currentMicrograph.mineralogy.minerals;
                } else {
                    numPhases = 0;
                    minerals = new MineralType[0];
                }
            } else {
                numPhases = 0;
                minerals = new MineralType[0];
            }
        }

        // The phase grid is built only here, once, from the minerals at setup time.
        shapePhasesGridPane.setVgap(3);
        shapePhasesGridPane.setHgap(3);

        // Mineral i goes to row i, with its box in column 0 and its name in column 1. Every box
        // starts ticked, matching the ticked All Phases box added after the loop; with three
        // minerals the All Phases row is row 3.
        Integer rowVal = 0;
        CheckBox mineralCheckBox;
        for(MineralType mineral : minerals) {
            mineralCheckBox = new CheckBox();
            mineralCheckBox.setSelected(true);
            mineralCheckBox.setOnAction(e -> shapePhaseCheckBoxChanged());
            shapePhasesGridPane.add(mineralCheckBox, 0, rowVal, 1, 1);
            shapePhasesGridPane.add(new Label(mineral.name), 1, rowVal, 1, 1);
            rowVal = rowVal + 1;
        }
        shapeAllPhasesCheckBox.setSelected(true);
        shapeAllPhasesCheckBox.setOnAction(e -> shapeAllPhasesCheckBoxChanged());
        shapePhasesGridPane.add(shapeAllPhasesCheckBox, 0, rowVal, 1, 1);
        shapePhasesGridPane.add(new Label("All Phases"), 1, rowVal, 1, 1);

        // All nineteen unit pickers get the same display converter, the same three units (um, mm
        // and cm) and the first item selected. The id that doAddFabric stores equals the shown
        // name here, because both constructor arguments are the same string.
        compositionLayer1ThicknessUnit.setConverter(stringConverter);
        compositionLayer1ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer1ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer1ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer1ThicknessUnit.getSelectionModel().selectFirst();

        compositionLayer2ThicknessUnit.setConverter(stringConverter);
        compositionLayer2ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer2ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer2ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer2ThicknessUnit.getSelectionModel().selectFirst();

        compositionLayer3ThicknessUnit.setConverter(stringConverter);
        compositionLayer3ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer3ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer3ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer3ThicknessUnit.getSelectionModel().selectFirst();

        compositionLayer4ThicknessUnit.setConverter(stringConverter);
        compositionLayer4ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer4ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer4ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer4ThicknessUnit.getSelectionModel().selectFirst();

        compositionLayer5ThicknessUnit.setConverter(stringConverter);
        compositionLayer5ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer5ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer5ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer5ThicknessUnit.getSelectionModel().selectFirst();

        compositionLayer6ThicknessUnit.setConverter(stringConverter);
        compositionLayer6ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer6ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer6ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer6ThicknessUnit.getSelectionModel().selectFirst();

        compositionLayer7ThicknessUnit.setConverter(stringConverter);
        compositionLayer7ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer7ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer7ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer7ThicknessUnit.getSelectionModel().selectFirst();

        compositionLayer8ThicknessUnit.setConverter(stringConverter);
        compositionLayer8ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer8ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer8ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer8ThicknessUnit.getSelectionModel().selectFirst();

        compositionLayer9ThicknessUnit.setConverter(stringConverter);
        compositionLayer9ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        compositionLayer9ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        compositionLayer9ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        compositionLayer9ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer1ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer1ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer1ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer1ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer1ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer2ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer2ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer2ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer2ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer2ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer3ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer3ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer3ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer3ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer3ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer4ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer4ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer4ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer4ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer4ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer5ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer5ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer5ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer5ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer5ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer6ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer6ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer6ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer6ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer6ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer7ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer7ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer7ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer7ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer7ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer8ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer8ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer8ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer8ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer8ThicknessUnit.getSelectionModel().selectFirst();

        grainSizeLayer9ThicknessUnit.setConverter(stringConverter);
        grainSizeLayer9ThicknessUnit.getItems().add(new SimplePickerType("um","um"));
        grainSizeLayer9ThicknessUnit.getItems().add(new SimplePickerType("mm","mm"));
        grainSizeLayer9ThicknessUnit.getItems().add(new SimplePickerType("cm","cm"));
        grainSizeLayer9ThicknessUnit.getSelectionModel().selectFirst();

        cleavageSpacingUnit.setConverter(stringConverter);
        cleavageSpacingUnit.getItems().add(new SimplePickerType("um","um"));
        cleavageSpacingUnit.getItems().add(new SimplePickerType("mm","mm"));
        cleavageSpacingUnit.getItems().add(new SimplePickerType("cm","cm"));
        cleavageSpacingUnit.getSelectionModel().selectFirst();

        // Joining radio buttons to a group makes them exclusive; selecting one after joining
        // deselects the others.
        cleavageStyloliticYesRadioButton.setToggleGroup(cleavageStyloliticToggleGroup);
        cleavageStyloliticNoRadioButton.setToggleGroup(cleavageStyloliticToggleGroup);
        cleavageStyloliticYesRadioButton.setSelected(true);

        foliationRadioButton.setToggleGroup(row1ToggleGroup);
        lineationRadioButton.setToggleGroup(row1ToggleGroup);
        fabricTraceRadioButton.setToggleGroup(row1ToggleGroup);
        foliationRadioButton.setSelected(true);

        primaryRadioButton.setToggleGroup(row2ToggleGroup);
        secondaryRadioButton.setToggleGroup(row2ToggleGroup);
        primaryRadioButton.setSelected(true);

        penetrativeRadioButton.setToggleGroup(row3ToggleGroup);
        spacedRadioButton.setToggleGroup(row3ToggleGroup);
        penetrativeRadioButton.setSelected(true);

        weakAlignmentRadioButton.setToggleGroup(alignmentToggleGroup);
        moderateAlignmentRadioButton.setToggleGroup(alignmentToggleGroup);
        strongAlignmentButton.setToggleGroup(alignmentToggleGroup);
        weakAlignmentRadioButton.setSelected(true);

        euhedralShapeButton.setToggleGroup(shapeToggleGroup);
        deformedShapeButton.setToggleGroup(shapeToggleGroup);
        euhedralShapeButton.setSelected(true);

        // The alignment and shape grids are filled once here and re-attached by
        // setupGrainShapeInterface on each rebuild.
        alignmentGridPane.setVgap(3);
        alignmentGridPane.setHgap(30);
        alignmentGridPane.setPrefWidth(900);
        alignmentGridPane.add(weakAlignmentRadioButton, 0, 0, 1, 1);
        alignmentGridPane.add(moderateAlignmentRadioButton, 1, 0, 1, 1);
        alignmentGridPane.add(strongAlignmentButton, 2, 0, 1, 1);

        shapeGridPane.setVgap(3);
        shapeGridPane.setHgap(30);
        shapeGridPane.add(euhedralShapeButton, 0,0,1,1);
        shapeGridPane.add(deformedShapeButton, 1,0,1,1);

        // Each section box builds its section when ticked and clears it when unticked. The
        // section's controls keep their values either way, so ticking again shows the earlier
        // input.
        compositionCheckBox.setOnAction(e -> {
            if(compositionCheckBox.isSelected()) {
                setupCompositionInterface();
            } else {
                compositionVBox.getChildren().clear();
            }
            updateAddButton();
        });

        grainSizeCheckBox.setOnAction(e -> {
            if(grainSizeCheckBox.isSelected()) {
                setupGrainSizeInterface();
            } else {
                grainSizeVBox.getChildren().clear();
            }
            updateAddButton();
        });

        grainShapeCheckBox.setOnAction(e -> {
            if(grainShapeCheckBox.isSelected()) {
                setupGrainShapeInterface();
            } else {
                grainShapeVBox.getChildren().clear();
            }
            updateAddButton();
        });

        cleavageCheckBox.setOnAction(e -> {
            if(cleavageCheckBox.isSelected()) {
                setupCleavageInterface();
            } else {
                cleavageVBox.getChildren().clear();
            }
            updateAddButton();
        });

        // Label edits re-check the Add button, since the label is one of the conditions in
        // formIsValid.
        fabricLabel.textProperty().addListener((obser, oldValue, newValue) -> {
            updateAddButton();
        });

        // Composition text changes re-check Add. Each thickness field gets addThicknessFilter,
        // which both limits input and re-checks Add.
        layer1CompositionTextField.textProperty().addListener((obser, oldValue, newValue) -> {
        updateAddButton();
        });
        addThicknessFilter(compositionLayer1ThicknessTextField);

        layer2CompositionTextField.textProperty().addListener((obser, oldValue, newValue) -> {
        updateAddButton();
        });
        addThicknessFilter(compositionLayer2ThicknessTextField);

        layer1CompositionTextField.textProperty().addListener((obser, oldValue, newValue) -> {
        updateAddButton();
        });
        addThicknessFilter(grainSizeLayer1ThicknessTextField);

        layer2CompositionTextField.textProperty().addListener((obser, oldValue, newValue) -> {
        updateAddButton();
        });
        addThicknessFilter(grainSizeLayer2ThicknessTextField);

        // Cleavage spacing uses the same numeric filter as the thicknesses, so doAddFabric only
        // has to rule out "" and ".".
        addThicknessFilter(cleavageSpacingTextField);

        // The remaining layer fields get the filter now, although their rows appear only after Add
        // Layer is clicked.
        addThicknessFilter(compositionLayer3ThicknessTextField);
        addThicknessFilter(compositionLayer4ThicknessTextField);
        addThicknessFilter(compositionLayer5ThicknessTextField);
        addThicknessFilter(compositionLayer6ThicknessTextField);
        addThicknessFilter(compositionLayer7ThicknessTextField);
        addThicknessFilter(compositionLayer8ThicknessTextField);
        addThicknessFilter(compositionLayer9ThicknessTextField);
        addThicknessFilter(grainSizeLayer3ThicknessTextField);
        addThicknessFilter(grainSizeLayer4ThicknessTextField);
        addThicknessFilter(grainSizeLayer5ThicknessTextField);
        addThicknessFilter(grainSizeLayer6ThicknessTextField);
        addThicknessFilter(grainSizeLayer7ThicknessTextField);
        addThicknessFilter(grainSizeLayer8ThicknessTextField);
        addThicknessFilter(grainSizeLayer9ThicknessTextField);

        // A click on any seam box re-checks Add.
        cleavagePlanarGeometryCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        cleavageAnastomosingCheckBox.setOnAction(e -> {
            updateAddButton();
        });
        cleavageDiscontinuousCheckbox.setOnAction(e -> {
            updateAddButton();
        });

        // Releasing any key in the notes shows Next, even if the text ends up unchanged.
        fabricNotesTextArea.setOnKeyReleased(e -> {
            nextButton.setVisible(true);
        });

        // Draws the stored fabrics once setup is complete.
        updateFabrics();

    }

    /**
     * Rebuilds the whole list from currentFabrics, one VBox per fabric holding a header row and a
     * wrapped detail line. The icon handlers capture each fabric's index when the list is built,
     * so after any change to the array the list must be rebuilt to keep the icons pointing at the
     * right entry.
     */
    public void updateFabrics() {
        fabricsVBox.getChildren().clear();

        // A null or empty array leaves the list blank.
        if(currentFabrics != null && currentFabrics.length > 0) {
            Integer i = 0;
            for(FabricType thisFabric : currentFabrics) {

                VBox thisVBox = new VBox();
                // A static VBox method reached through the instance; it sets this box to grow
                // inside its parent VBox.
                thisVBox.setVgrow(thisVBox, Priority.ALWAYS);
                thisVBox.setSpacing(3);

                Label mainLabel = new Label(thisFabric.fabricLabel);
                mainLabel.setFont(Font.font ("Arial", FontWeight.BOLD, 13));
                mainLabel.setUnderline(true);

                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);
                // The lambdas need an effectively final value and i changes on each pass, so the
                // index is copied here.
                int finalI = i;
                // Mouse handlers cannot throw checked exceptions, so an IOException from the edit
                // dialog is printed instead of passed on.
                editImageView.setOnMouseClicked(e -> {
                    try {
                        doEditFabric(finalI);
                    } catch(IOException exception) {
                        exception.printStackTrace();
                    }
                });
                // Pick-on-bounds makes clicks on the transparent parts of the icon count as
                // clicks.
                editImageView.setPickOnBounds(true);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> doDeleteFabric(finalI));
                deleteImageView.setPickOnBounds(true);

                HBox labelHBox = new HBox();
                labelHBox.setSpacing(5);
                labelHBox.getChildren().addAll(mainLabel, editImageView, deleteImageView);

                thisVBox.getChildren().add(labelHBox);

                // The detail text starts with element, category and spacing, then adds one clause
                // for each stored part. A composition layer "quartz" 2.5 thick adds "quartz 2.5",
                // followed directly by its thicknessUnits value. Grain-size layers are not listed
                // here; they show up only through the defined-by keys.
                String detailString = "";
                detailString += straboMicroUtil.ucFirst(thisFabric.fabricElement) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricCategory) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricSpacing) + "; ";
                if(thisFabric.fabricDefinedBy != null && thisFabric.fabricDefinedBy.length > 0) {
                    detailString += "Defined by: " + straboMicroUtil.implode(thisFabric.fabricDefinedBy) + "; ";
                }
                if(thisFabric.fabricCompositionInfo != null && thisFabric.fabricCompositionInfo.layers != null && thisFabric.fabricCompositionInfo.layers.length > 0) {
                    detailString += "Composition: ";
                    detailString += "Layers: ";
                    String delimiter = "";
                    for(FabricCompositionLayerType thisLayer : thisFabric.fabricCompositionInfo.layers) {
                        detailString += delimiter + thisLayer.composition + " " + thisLayer.thickness + thisLayer.thicknessUnits;
                        delimiter = ", ";
                    }
                    detailString += "; ";
                }
                // Grain shape details print only the parts that are set, each followed by "; ".
                if(thisFabric.fabricGrainShapeInfo != null) {
                    detailString += "Grain Shape: ";
                    if(thisFabric.fabricGrainShapeInfo.phases != null && thisFabric.fabricGrainShapeInfo.phases.length > 0) {
                        detailString += "Phases: " + straboMicroUtil.implode(thisFabric.fabricGrainShapeInfo.phases) + "; ";
                    }
                    if(thisFabric.fabricGrainShapeInfo.alignment != null && !thisFabric.fabricGrainShapeInfo.alignment.equals("")) {
                        detailString += "Alignment: " + thisFabric.fabricGrainShapeInfo.alignment + "; ";
                    }
                    if(thisFabric.fabricGrainShapeInfo.shape != null && !thisFabric.fabricGrainShapeInfo.shape.equals("")) {
                        detailString += "Shape: " + thisFabric.fabricGrainShapeInfo.shape + "; ";
                    }
                }
                // doAddFabric sets spacing only together with spacingUnit, so the two appear
                // together or not at all.
                if(thisFabric.fabricCleavageInfo != null) {
                    detailString += "Cleavage Info: ";
                    if(thisFabric.fabricCleavageInfo.spacing != null && !thisFabric.fabricCleavageInfo.spacing.equals("")) {
                        detailString += "Spacing: " + thisFabric.fabricCleavageInfo.spacing + thisFabric.fabricCleavageInfo.spacingUnit + "; ";
                    }
                    // The stylolitic flag is printed whenever cleavage info exists, as its stored
                    // value.
                    detailString += "Stylolitic Cleavage: " + thisFabric.fabricCleavageInfo.styloliticCleavage + "; ";
                    if(thisFabric.fabricCleavageInfo.geometryOfSeams != null && thisFabric.fabricCleavageInfo.geometryOfSeams.length > 0) {
                        detailString += "Geometry of Seams: " + straboMicroUtil.implode(thisFabric.fabricCleavageInfo.geometryOfSeams) + "; ";
                    }
                }

                Label thisLabel = new Label(detailString);
                // The width cap with wrapping keeps long detail text inside the list, and the
                // 10-unit left margin indents it under the header.
                thisLabel.setMaxWidth(500);
                thisLabel.setWrapText(true);
                HBox thisHBox = new HBox();
                thisHBox.getChildren().add(thisLabel);
                thisVBox.getChildren().add(thisHBox);
                VBox.setMargin(thisHBox, new Insets(0, 0, 0, 10));

                fabricsVBox.getChildren().add(thisVBox);
                i++;
            }
        }
    }

    public void receiveNewFabric(FabricType inFabric, Integer rownum) {
        // Replaces the entry in a copy of the array, so rownum must be a current index into
        // currentFabrics. The stored spot or micrograph array is left as it was until Next.
        currentFabrics = currentFabrics.clone();
        // An index outside the array throws ArrayIndexOutOfBoundsException; this method only
        // replaces an entry and never appends one.
        currentFabrics[rownum] = inFabric;

        // Redraws the list and shows Next, as after an add or a delete.
        updateFabrics();

        nextButton.setVisible(true);
    }

    /**
     * Opens the edit dialog for the fabric at rownum and blocks until that dialog closes. The
     * dialog is given this controller, the mineral list, the fabric object itself and its index.
     */
    public void doEditFabric(int rownum) throws IOException {
        System.out.println("edit grain size " + String.valueOf(rownum));

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editFabric.fxml"));
        Parent parent = null;
        // If loading fails, the trace is printed and parent stays null; getController then returns
        // null, and the setup calls below fail.
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        org.pritara.fabricInfo.editFabric controller = loader.getController();
        controller.setEditFabricInfo(this);
        controller.setMinerals(minerals);
        // The fabric is passed without making a copy here, so the index must be valid for the
        // current array.
        controller.setCurrentFabric(currentFabrics[rownum]);
        controller.setRowNum(rownum);
        controller.doSetup();

        // make dialog
        Stage stage = new Stage(StageStyle.DECORATED);
        // get screen dimensions
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // The height is the screen height less 150, capped at 750: a 1080-pixel screen gives 930,
        // which is capped to 750, and a 768-pixel screen gives 618. The width is fixed at 766.
        Double modalHeight = screenBounds.getHeight() - 150;
        if(modalHeight > 750) { modalHeight = 750.0; }
        stage.setScene(new Scene(parent, 766, modalHeight));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        // Application-modal, so the main window ignores input until this dialog closes;
        // showAndWait returns only then.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Removes the fabric at rownum only after the user confirms with OK. Cancel, or closing the
     * alert, leaves the list as it was.
     */
    public void doDeleteFabric(int rownum) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this fabric?");
        alert.showAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> {
            // ArrayUtils.remove returns a new, shorter array and shifts later entries down.
            // Removing index 1 of [A, B, C] gives [A, C], and the redraw gives C the index 1.
            currentFabrics = ArrayUtils.remove(currentFabrics, rownum);
            updateFabrics();
            nextButton.setVisible(true);
        });
    }

    /**
     * Turns the stored keys into a display phrase in a fixed order. Keys [cleavage, composition]
     * give "Defined by Composition, Cleavage". ArrayUtils.contains returns false for a null array,
     * so a null or empty list gives "Defined by " with nothing after it.
     */
    public String getDefinedByList(FabricType inFabric) {
        String[] foundDefines = new String[0];
        if(ArrayUtils.contains(inFabric.fabricDefinedBy, "composition")) {
            foundDefines = ArrayUtils.add(foundDefines, "Composition");
        }
        if(ArrayUtils.contains(inFabric.fabricDefinedBy, "grainSize")) {
            foundDefines = ArrayUtils.add(foundDefines, "Grain Size");
        }
        if(ArrayUtils.contains(inFabric.fabricDefinedBy, "grainShape")) {
            foundDefines = ArrayUtils.add(foundDefines, "Grain Shape");
        }
        if(ArrayUtils.contains(inFabric.fabricDefinedBy, "cleavage")) {
            foundDefines = ArrayUtils.add(foundDefines, "Cleavage");
        }

        return "Defined by " + String.join(", ", foundDefines);
    }

    /**
     * True when the label is non-empty and at least one section box is ticked. A label made only
     * of spaces passes.
     */
    public boolean formIsValid() {

        if(fabricLabel.getText().equals("")) {
            return false;
        }
        if(!compositionCheckBox.isSelected() && !grainSizeCheckBox.isSelected() && !grainShapeCheckBox.isSelected() && !cleavageCheckBox.isSelected()) {
            return false;
        }
        if(compositionCheckBox.isSelected()) {

        }
        if(grainShapeCheckBox.isSelected()) {

        }
        if(cleavageCheckBox.isSelected()) {

        }

        return true;
    }

    /**
     * Every listener that can change validity calls this, so Add follows the form as the user
     * types and clicks.
     */
    public void updateAddButton() {
        if(formIsValid()) {
            addButton.setDisable(false);
        } else {
            addButton.setDisable(true);
        }

    }

    /**
     * Accepts digits with at most one dot: "", "3", "3.", ".", ".25" and "10.5" pass, while "-1",
     * "1e3" and "1.2.3" do not. A rejected edit is undone by writing oldValue back; that fires
     * this listener again with a valid value, so Add is re-checked twice for that edit.
     */
    private void addThicknessFilter(TextField field) {
        field.textProperty().addListener((obser, oldValue, newValue) -> {
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                field.setText(oldValue);
            }
            updateAddButton();
        });
    }

    /**
     * Rebuilds the cleavage section from the cleavage controls held in fields, so earlier input
     * appears again. Clearing first keeps a repeated call from stacking a second copy.
     */
    public void setupCleavageInterface() {
        cleavageVBox.getChildren().clear();

        VBox thisVBox = new VBox();
        thisVBox.setSpacing(3);
        thisVBox.setPadding(new Insets(0, 0, 0, 27));

        // first row
        HBox cleavageSpacingHBox = new HBox();
        cleavageSpacingHBox.setAlignment(Pos.CENTER_LEFT);
        cleavageSpacingHBox.setSpacing(5);
        Label cleavageSpacingLabel = new Label("Spacing of Cleavage:");
        cleavageSpacingLabel.setFont(new Font("System", fontSize));
        // JavaFX allows a node only one parent, so adding a field-held control to this new HBox
        // takes it out of any earlier one.
        cleavageSpacingHBox.getChildren().addAll(cleavageSpacingLabel, cleavageSpacingTextField, cleavageSpacingUnit);
        thisVBox.getChildren().add(cleavageSpacingHBox);

        // second row
        Label cleavageStyloliticLabel = new Label("Stylolitic Cleavage?");
        cleavageStyloliticLabel.setFont(new Font("System", fontSize));
        thisVBox.getChildren().add(cleavageStyloliticLabel);

        HBox cleavageStyloliticHBox = new HBox();
        cleavageStyloliticHBox.setAlignment(Pos.CENTER_LEFT);
        cleavageStyloliticHBox.setPadding(new Insets(0, 0, 0, 27));
        cleavageStyloliticHBox.setSpacing(50);
        cleavageStyloliticHBox.getChildren().addAll(cleavageStyloliticYesRadioButton, cleavageStyloliticNoRadioButton);
        thisVBox.getChildren().add(cleavageStyloliticHBox);

        // third row
        Label cleavageGeometryOfSeamsLabel = new Label("Geometry of Seams:");
        thisVBox.getChildren().add(cleavageGeometryOfSeamsLabel);

        VBox cleavageSeamsVBox = new VBox();
        cleavageSeamsVBox.setSpacing(3);
        cleavageSeamsVBox.setPadding(new Insets(0, 0, 0, 27));
        // The seam boxes are shown stacked; their handlers were attached in doSetup and are not
        // added again here.
        cleavageSeamsVBox.getChildren().addAll(cleavagePlanarGeometryCheckBox, cleavageAnastomosingCheckBox, cleavageDiscontinuousCheckbox);
        thisVBox.getChildren().add(cleavageSeamsVBox);

        // fourth row
        HBox cleavageNotesHBox = new HBox();
        cleavageNotesHBox.setAlignment(Pos.CENTER_LEFT);
        cleavageNotesHBox.setSpacing(5);
        Label cleavageNotesLabel = new Label("Notes:");
        cleavageNotesLabel.setFont(new Font("System", fontSize));
        cleavageNotesTextField.setMinWidth(300);
        cleavageNotesHBox.getChildren().addAll(cleavageNotesLabel, cleavageNotesTextField);
        thisVBox.getChildren().add(cleavageNotesHBox);

        cleavageVBox.getChildren().add(thisVBox);
    }

    /**
     * With minerals, shows the phase grid, the alignment and shape choices, and the notes; without
     * minerals it shows only a message. numPhases must already be set by doSetup, because
     * comparing its null default would throw.
     */
    public void setupGrainShapeInterface() {
        if(numPhases > 0) {
            grainShapeVBox.getChildren().clear();

            VBox thisVBox = new VBox();
            thisVBox.setSpacing(3);
            thisVBox.setPadding(new Insets(0, 0, 0, 27));
            thisVBox.setPrefWidth(900);

            // phases to examine
            Label labelGrainShapePhases = new Label("Which Phases?");
            labelGrainShapePhases.setFont(new Font("System", fontSize));
            thisVBox.getChildren().add(labelGrainShapePhases);
            VBox gridVBox = new VBox();
            gridVBox.setPadding(new Insets(0, 0, 0, 25));
            // The same phase grid is re-attached on every call, so the tick states persist between
            // rebuilds.
            gridVBox.getChildren().add(shapePhasesGridPane);
            thisVBox.getChildren().add(gridVBox);

            // alignment
            Label alignmentLabel = new Label("Alignment:");
            alignmentLabel.setFont(new Font("System", fontSize));
            thisVBox.getChildren().add(alignmentLabel);

            VBox alignmentVBox = new VBox();
            alignmentVBox.setPrefWidth(900);
            alignmentVBox.setPadding(new Insets(0, 0, 0, 27));
            alignmentVBox.getChildren().add(alignmentGridPane);
            thisVBox.getChildren().add(alignmentVBox);

            // shape
            Label shapeLabel = new Label("Shape:");
            shapeLabel.setFont(new Font("System", fontSize));
            thisVBox.getChildren().add(shapeLabel);

            VBox shapeVBox = new VBox();
            shapeVBox.setPrefWidth(900);
            shapeVBox.setPadding(new Insets(0, 0, 0, 27));
            shapeVBox.getChildren().add(shapeGridPane);
            thisVBox.getChildren().add(shapeVBox);

            // notes
            HBox shapeNotesHBox = new HBox();
            shapeNotesHBox.setSpacing(5);
            shapeNotesHBox.setAlignment(Pos.CENTER_LEFT);
            // The width floor is set on the shared notes field each time the section is built, and
            // it carries over to later rebuilds.
            shapeNotesTextField.setMinWidth(300);
            Label shapeNotesLabel = new Label("Notes:");
            shapeNotesLabel.setFont(new Font("System", fontSize));
            shapeNotesHBox.getChildren().add(shapeNotesLabel);
            shapeNotesHBox.getChildren().add(shapeNotesTextField);
            thisVBox.getChildren().add(shapeNotesHBox);

            grainShapeVBox.getChildren().add(thisVBox);
        } else {
            grainShapeVBox.getChildren().clear();

            VBox thisVBox = new VBox();
            thisVBox.setSpacing(3);
            thisVBox.setPadding(new Insets(0, 0, 0, 27));

            Label noMinLabel = new Label("No mineralogy set.");
            noMinLabel.setFont(new Font("System", fontSize));
            thisVBox.getChildren().add(noMinLabel);

            grainShapeVBox.getChildren().add(thisVBox);
        }
    }

    /**
     * Rebuilds the composition section showing layers 1 and 2, and resets the layer counter to 3.
     * Layers 3 to 9 leave the grid but keep their text, and doAddFabric still reads them.
     */
    public void setupCompositionInterface() {
        compositionVBox.getChildren().clear();
        compositionGridPane.getChildren().clear();
        nextCompositionLayerRow = 3;

        VBox thisVBox = new VBox();
        thisVBox.setSpacing(3);
        thisVBox.setPadding(new Insets(0, 0, 0, 27));

        compositionGridPane.setVgap(3);
        compositionGridPane.setHgap(3);

        Label layer1CompositionLabel = new Label("Layer 1 Composition:");
        layer1CompositionLabel.setFont(new Font("System", fontSize));

        Label layer1ThicknessLabel = new Label("Layer 1 Thickness:");
        layer1ThicknessLabel.setFont(new Font("System", fontSize));

        Label layer2CompositionLabel = new Label("Layer 2 Composition:");
        layer2CompositionLabel.setFont(new Font("System", fontSize));

        Label layer2ThicknessLabel = new Label("Layer 2 Thickness:");
        layer2ThicknessLabel.setFont(new Font("System", fontSize));

        Label compositionNotesLabel = new Label("Notes:");
        compositionNotesLabel.setFont(new Font("System", fontSize));

        // Layer 1 fills rows 0 and 1 and layer 2 fills rows 2 and 3, matching the row formula in
        // addCompositionLayer.
        compositionGridPane.add(layer1CompositionLabel, 0, 0, 1, 1);
        compositionGridPane.add(layer1CompositionTextField, 1, 0, 1, 1);

        compositionGridPane.add(layer1ThicknessLabel, 0, 1, 1, 1);
        compositionGridPane.add(compositionLayer1ThicknessTextField, 1, 1, 1, 1);
        compositionGridPane.add(compositionLayer1ThicknessUnit, 2, 1, 1, 1);

        compositionGridPane.add(layer2CompositionLabel,0, 2, 1, 1);
        compositionGridPane.add(layer2CompositionTextField, 1, 2, 1, 1);

        compositionGridPane.add(layer2ThicknessLabel, 0, 3, 1, 1);
        compositionGridPane.add(compositionLayer2ThicknessTextField, 1, 3, 1, 1);
        compositionGridPane.add(compositionLayer2ThicknessUnit, 2, 3, 1, 1);

        thisVBox.getChildren().add(compositionGridPane);

        HBox addButtonHBox = new HBox();
        addButtonHBox.setAlignment(Pos.CENTER_LEFT);
        addButtonHBox.setSpacing(5);
        Image addRowImage = new Image("org/pritara/images/icons8-add-96.png");
        ImageView addRowImageView = new ImageView(addRowImage);
        addRowImageView.setFitWidth(15);
        addRowImageView.setFitHeight(15);
        // Each click attaches one more layer until layer 9 is shown.
        addRowImageView.setOnMouseClicked(e -> addCompositionLayer());
        addRowImageView.setPickOnBounds(true);
        addButtonHBox.getChildren().add(addRowImageView);

        Label addLayerLabel = new Label("Add Layer");
        addLayerLabel.setTextFill(Color.web("#999999"));
        addButtonHBox.getChildren().add(addLayerLabel);

        thisVBox.getChildren().add(addButtonHBox);

        HBox compositionNotesHBox = new HBox();
        compositionNotesHBox.setSpacing(89);
        compositionNotesHBox.setAlignment(Pos.CENTER_LEFT);
        // The composition notes field comes after the grid and the Add Layer control, so added
        // layers appear above the notes.
        compositionNotesHBox.getChildren().addAll(compositionNotesLabel, compositionNotesTextField);

        thisVBox.getChildren().add(compositionNotesHBox);

        compositionVBox.getChildren().add(thisVBox);
    }

    /**
     * Grain-size counterpart of setupCompositionInterface, with the same two starting layers, the
     * same counter reset and the same Add Layer control.
     */
    public void setupGrainSizeInterface() {
        grainSizeVBox.getChildren().clear();
        grainSizeGridPane.getChildren().clear();
        nextGrainSizeLayerRow = 3;

        VBox thisVBox = new VBox();
        thisVBox.setSpacing(3);
        thisVBox.setPadding(new Insets(0, 0, 0, 27));

        grainSizeGridPane.setVgap(3);
        grainSizeGridPane.setHgap(3);

        Label layer1GrainSizeLabel = new Label("Layer 1 Grain Size:");
        layer1GrainSizeLabel.setFont(new Font("System", fontSize));

        Label layer1ThicknessLabel = new Label("Layer 1 Thickness:");
        layer1ThicknessLabel.setFont(new Font("System", fontSize));

        Label layer2GrainSizeLabel = new Label("Layer 2 Grain Size:");
        layer2GrainSizeLabel.setFont(new Font("System", fontSize));

        Label layer2ThicknessLabel = new Label("Layer 2 Thickness:");
        layer2ThicknessLabel.setFont(new Font("System", fontSize));

        Label grainSizeNotesLabel = new Label("Notes:");
        grainSizeNotesLabel.setFont(new Font("System", fontSize));

        grainSizeGridPane.add(layer1GrainSizeLabel, 0, 0, 1, 1);
        grainSizeGridPane.add(layer1GrainSizeTextField, 1, 0, 1, 1);

        grainSizeGridPane.add(layer1ThicknessLabel, 0, 1, 1, 1);
        grainSizeGridPane.add(grainSizeLayer1ThicknessTextField, 1, 1, 1, 1);
        grainSizeGridPane.add(grainSizeLayer1ThicknessUnit, 2, 1, 1, 1);

        grainSizeGridPane.add(layer2GrainSizeLabel,0, 2, 1, 1);
        grainSizeGridPane.add(layer2GrainSizeTextField, 1, 2, 1, 1);

        grainSizeGridPane.add(layer2ThicknessLabel, 0, 3, 1, 1);
        grainSizeGridPane.add(grainSizeLayer2ThicknessTextField, 1, 3, 1, 1);
        grainSizeGridPane.add(grainSizeLayer2ThicknessUnit, 2, 3, 1, 1);

        thisVBox.getChildren().add(grainSizeGridPane);

        HBox addButtonHBox = new HBox();
        addButtonHBox.setAlignment(Pos.CENTER_LEFT);
        addButtonHBox.setSpacing(5);
        Image addRowImage = new Image("org/pritara/images/icons8-add-96.png");
        ImageView addRowImageView = new ImageView(addRowImage);
        addRowImageView.setFitWidth(15);
        addRowImageView.setFitHeight(15);
        addRowImageView.setOnMouseClicked(e -> addGrainSizeLayer());
        addRowImageView.setPickOnBounds(true);
        addButtonHBox.getChildren().add(addRowImageView);

        Label addLayerLabel = new Label("Add Layer");
        addLayerLabel.setTextFill(Color.web("#999999"));
        addButtonHBox.getChildren().add(addLayerLabel);

        thisVBox.getChildren().add(addButtonHBox);

        HBox grainSizeNotesHBox = new HBox();
        grainSizeNotesHBox.setSpacing(89);
        grainSizeNotesHBox.setAlignment(Pos.CENTER_LEFT);
        grainSizeNotesHBox.getChildren().addAll(grainSizeNotesLabel, grainSizeNotesTextField);

        thisVBox.getChildren().add(grainSizeNotesHBox);

        grainSizeVBox.getChildren().add(thisVBox);
    }

    /**
     * Attaches the layer numbered nextCompositionLayerRow to the grid, then advances the counter.
     * Layer n goes to rows 2(n-1) and 2(n-1)+1, so layer 3 uses rows 4 and 5 and layer 9 uses rows
     * 16 and 17. After layer 9 no branch matches, and further clicks only raise the counter.
     */
    public void addCompositionLayer() {

        // equals compares the boxed counter by value. Each branch names its own layer's fields, so
        // only one branch runs per call.
        if(nextCompositionLayerRow.equals(3)) {
            Label compLabel = new Label("Layer " + nextCompositionLayerRow + " Composition:");
            compLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(compLabel, 0, (2 * (nextCompositionLayerRow-1)), 1, 1);
            compositionGridPane.add(layer3CompositionTextField, 1, (2 * (nextCompositionLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextCompositionLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(thickLabel, 0, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer3ThicknessTextField, 1, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer3ThicknessUnit, 2, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
        }
        if(nextCompositionLayerRow.equals(4)) {
            Label compLabel = new Label("Layer " + nextCompositionLayerRow + " Composition:");
            compLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(compLabel, 0, (2 * (nextCompositionLayerRow-1)), 1, 1);
            compositionGridPane.add(layer4CompositionTextField, 1, (2 * (nextCompositionLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextCompositionLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(thickLabel, 0, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer4ThicknessTextField, 1, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer4ThicknessUnit, 2, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
        }
        if(nextCompositionLayerRow.equals(5)) {
            Label compLabel = new Label("Layer " + nextCompositionLayerRow + " Composition:");
            compLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(compLabel, 0, (2 * (nextCompositionLayerRow-1)), 1, 1);
            compositionGridPane.add(layer5CompositionTextField, 1, (2 * (nextCompositionLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextCompositionLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(thickLabel, 0, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer5ThicknessTextField, 1, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer5ThicknessUnit, 2, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
        }
        if(nextCompositionLayerRow.equals(6)) {
            Label compLabel = new Label("Layer " + nextCompositionLayerRow + " Composition:");
            compLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(compLabel, 0, (2 * (nextCompositionLayerRow-1)), 1, 1);
            compositionGridPane.add(layer6CompositionTextField, 1, (2 * (nextCompositionLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextCompositionLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(thickLabel, 0, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer6ThicknessTextField, 1, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer6ThicknessUnit, 2, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
        }
        if(nextCompositionLayerRow.equals(7)) {
            Label compLabel = new Label("Layer " + nextCompositionLayerRow + " Composition:");
            compLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(compLabel, 0, (2 * (nextCompositionLayerRow-1)), 1, 1);
            compositionGridPane.add(layer7CompositionTextField, 1, (2 * (nextCompositionLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextCompositionLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(thickLabel, 0, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer7ThicknessTextField, 1, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer7ThicknessUnit, 2, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
        }
        if(nextCompositionLayerRow.equals(8)) {
            Label compLabel = new Label("Layer " + nextCompositionLayerRow + " Composition:");
            compLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(compLabel, 0, (2 * (nextCompositionLayerRow-1)), 1, 1);
            compositionGridPane.add(layer8CompositionTextField, 1, (2 * (nextCompositionLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextCompositionLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(thickLabel, 0, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer8ThicknessTextField, 1, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer8ThicknessUnit, 2, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
        }
        if(nextCompositionLayerRow.equals(9)) {
            Label compLabel = new Label("Layer " + nextCompositionLayerRow + " Composition:");
            compLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(compLabel, 0, (2 * (nextCompositionLayerRow-1)), 1, 1);
            compositionGridPane.add(layer9CompositionTextField, 1, (2 * (nextCompositionLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextCompositionLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            compositionGridPane.add(thickLabel, 0, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer9ThicknessTextField, 1, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
            compositionGridPane.add(compositionLayer9ThicknessUnit, 2, (2 * (nextCompositionLayerRow-1) + 1), 1, 1);
        }
        nextCompositionLayerRow++;
    }

    /**
     * Grain-size counterpart of addCompositionLayer, with the same row formula and the same
     * nine-layer limit.
     */
    public void addGrainSizeLayer() {

        if(nextGrainSizeLayerRow.equals(3)) {
            Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
            compLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(compLabel, 0, (2 * (nextGrainSizeLayerRow-1)), 1, 1);
            grainSizeGridPane.add(layer3GrainSizeTextField, 1, (2 * (nextGrainSizeLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(thickLabel, 0, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer3ThicknessTextField, 1, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer3ThicknessUnit, 2, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
        }
        if(nextGrainSizeLayerRow.equals(4)) {
            Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
            compLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(compLabel, 0, (2 * (nextGrainSizeLayerRow-1)), 1, 1);
            grainSizeGridPane.add(layer4GrainSizeTextField, 1, (2 * (nextGrainSizeLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(thickLabel, 0, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer4ThicknessTextField, 1, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer4ThicknessUnit, 2, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
        }
        if(nextGrainSizeLayerRow.equals(5)) {
            Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
            compLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(compLabel, 0, (2 * (nextGrainSizeLayerRow-1)), 1, 1);
            grainSizeGridPane.add(layer5GrainSizeTextField, 1, (2 * (nextGrainSizeLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(thickLabel, 0, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer5ThicknessTextField, 1, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer5ThicknessUnit, 2, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
        }
        if(nextGrainSizeLayerRow.equals(6)) {
            Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
            compLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(compLabel, 0, (2 * (nextGrainSizeLayerRow-1)), 1, 1);
            grainSizeGridPane.add(layer6GrainSizeTextField, 1, (2 * (nextGrainSizeLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(thickLabel, 0, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer6ThicknessTextField, 1, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer6ThicknessUnit, 2, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
        }
        if(nextGrainSizeLayerRow.equals(7)) {
            Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
            compLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(compLabel, 0, (2 * (nextGrainSizeLayerRow-1)), 1, 1);
            grainSizeGridPane.add(layer7GrainSizeTextField, 1, (2 * (nextGrainSizeLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(thickLabel, 0, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer7ThicknessTextField, 1, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer7ThicknessUnit, 2, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
        }
        if(nextGrainSizeLayerRow.equals(8)) {
            Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
            compLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(compLabel, 0, (2 * (nextGrainSizeLayerRow-1)), 1, 1);
            grainSizeGridPane.add(layer8GrainSizeTextField, 1, (2 * (nextGrainSizeLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(thickLabel, 0, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer8ThicknessTextField, 1, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer8ThicknessUnit, 2, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
        }
        if(nextGrainSizeLayerRow.equals(9)) {
            Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
            compLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(compLabel, 0, (2 * (nextGrainSizeLayerRow-1)), 1, 1);
            grainSizeGridPane.add(layer9GrainSizeTextField, 1, (2 * (nextGrainSizeLayerRow-1)), 1, 1);

            Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
            thickLabel.setFont(new Font("System", fontSize));
            grainSizeGridPane.add(thickLabel, 0, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer9ThicknessTextField, 1, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
            grainSizeGridPane.add(grainSizeLayer9ThicknessUnit, 2, (2 * (nextGrainSizeLayerRow-1) + 1), 1, 1);
        }
        nextGrainSizeLayerRow++;
    }

    /**
     * Keeps All Phases ticked exactly when every mineral box is ticked. With three minerals,
     * unticking one gives a count of 2, which is not 3, so All Phases is cleared; reticking that
     * mineral gives 3 and ticks All Phases again.
     */
    public void shapePhaseCheckBoxChanged() {
        if(shapeNumPhasesChecked() != numPhases) {
            shapeAllPhasesCheckBox.setSelected(false);
        } else {
            shapeAllPhasesCheckBox.setSelected(true);
        }

        updateAddButton();
    }

    /**
     * Counts the ticked boxes in column 0 for rows 0 to numPhases-1, leaving out the All Phases
     * row. Zero minerals give 0.
     */
    public Integer shapeNumPhasesChecked() {
        Integer checkedCount = 0;
        for(int i = 0; i < numPhases; i++) {
            // Each row below numPhases holds a CheckBox in column 0, so the cast holds.
            Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            if(thisCheckBox.isSelected()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * Applies the All Phases box to every mineral box. Because setSelected fires no ActionEvent,
     * the per-mineral handler does not run for these changes.
     */
    public void shapeAllPhasesCheckBoxChanged() {
        if(shapeAllPhasesCheckBox.isSelected()) {
            System.out.println("checked");
            shapeCheckAllPhases();
        } else {
            System.out.println("not checked");
            shapeUnCheckAllPhases();
        }

        updateAddButton();
    }

    /**
     * Ticks every mineral box but leaves the All Phases box as it is; callers either follow the
     * All Phases state or reset it themselves.
     */
    public void shapeCheckAllPhases() {
        for(int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            thisCheckBox.setSelected(true);
        }
    }

    /**
     * Unticks every mineral box, which is the unticked branch of shapeAllPhasesCheckBoxChanged.
     */
    public void shapeUnCheckAllPhases() {
        for(int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            thisCheckBox.setSelected(false);
        }
    }

    /**
     * Returns the names of the ticked minerals in row order, read from the column 1 label of each
     * ticked row. With minerals quartz, feldspar and mica and feldspar unticked, the result is
     * [quartz, mica].
     */
    public String[] shapeGetCheckedPhases() {
        String[] returnPhases = new String[0];

        for(int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            if(thisCheckBox.isSelected()) {
                Node labelNode = getNodeByRowColumnIndex(1, i, shapePhasesGridPane);
                Label thisLabel = (Label) labelNode;
                returnPhases = ArrayUtils.add(returnPhases, thisLabel.getText());
            }
        }

        return returnPhases;
    }

    /**
     * Must be called before Next is pressed, since doNext calls the front page.
     */
    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    /**
     * Needed before doSetup when editLevel is "spot".
     */
    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }

    /**
     * Must come before doSetup, which branches on this value throughout.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

    public MicrographMetadataType getCurrentMicrograph() {
        return currentMicrograph;
    }

    /**
     * Needed before doSetup when editLevel is "micrograph".
     */
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    /**
     * Shows each unit item by its name. A ChoiceBox is not editable and only calls toString, so
     * the null from fromString never reaches the pickers. As a field initializer it is ready
     * before doSetup uses it, even though it is declared further down.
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
     * Searches the grid's children in order and returns the first node at the given column and
     * row, or null if there is none. The column comes first in the argument order. The index
     * getters return Integer, which is unboxed for the comparison, so each child must have both
     * indexes set; every add call in this class sets them.
     */
    public Node getNodeByRowColumnIndex (int column, int row, GridPane gridPane) {
        Node result = null;
        ObservableList<Node> children = gridPane.getChildren();

        for (Node node : children) {
            if(GridPane.getRowIndex(node) == row && GridPane.getColumnIndex(node) == column) {
                result = node;
                break;
            }
        }

        return result;
    }
}
