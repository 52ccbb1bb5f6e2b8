/*
 * Runs a JavaFX dialog that edits one fabric record and hands a rebuilt copy back to its owner.
 * doSetup joins the radio buttons into groups, fills the unit pickers, builds one checkbox per
 * mineral and attaches listeners. It then calls setupCurrentFabric, which copies the stored
 * FabricType into those controls and builds each ticked "defined by" section. Each section
 * (composition, grain size, grain shape, cleavage) is rebuilt into its VBox when its checkbox is
 * ticked and emptied when unticked, reusing the long-lived field objects held in this class.
 * doNext reads the ticked sections into a new FabricType, passes it with rowNum to
 * editFabricInfo.receiveNewFabric and closes the window. setCurrentFabric and setMinerals must be
 * called before doSetup, and setEditFabricInfo and setRowNum before Next is pressed.
 */
package org.pritara.fabricInfo;

import java.io.IOException;
import java.math.BigDecimal;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.FabricCleavageType;
import org.pritara.datatypes.FabricCompositionLayerType;
import org.pritara.datatypes.FabricCompositionType;
import org.pritara.datatypes.FabricGrainShapeType;
import org.pritara.datatypes.FabricGrainSizeLayerType;
import org.pritara.datatypes.FabricGrainSizeType;
import org.pritara.datatypes.FabricType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.SimplePickerType;

public class editFabric {
	/**
	 * Receives the finished fabric in doNext through receiveNewFabric. It is set only through
	 * setEditFabricInfo, and doNext calls it without a null check, so that setter must run before
	 * Next is pressed.
	 */
	editFabricInfo editFabricInfo = null;
	
	/**
	 * Source of every initial value shown in the form. setupCurrentFabric and the section builders
	 * only read it; doNext builds a separate FabricType rather than changing this one, so the
	 * stored fabric is untouched until the owner replaces it.
	 */
	FabricType currentFabric = null;
	
	/**
	 * Handed back unchanged next to the new fabric in doNext; nothing in this class reads it
	 * otherwise.
	 */
	Integer rowNum = null;
	
	String editLevel = null;
	
	/**
	 * Point size used for every Label built in code, always with the "System" font family.
	 */
	Integer fontSize = 14;
	
	/**
	 * Groups for the three rows of FXML radio buttons: element (foliation, lineation, fabric
	 * trace), category (primary, secondary) and spacing (penetrative, spaced). doSetup joins the
	 * buttons to these groups, so only one per row can be selected.
	 */
	ToggleGroup row1ToggleGroup = new ToggleGroup();
	ToggleGroup row2ToggleGroup = new ToggleGroup();
	ToggleGroup row3ToggleGroup = new ToggleGroup();
	
	/**
	 * Nine fixed sets of controls back the composition layers. Layers 1 and 2 are always placed in
	 * the grid; layers 3 to 9 appear only after addCompositionLayer, or when
	 * setupCompositionInterface loads a stored fabric with that many layers. The objects live as
	 * long as the dialog, so a rebuild re-adds the same fields with their typed text intact.
	 */
	TextField layer1CompositionTextField = new TextField();
	TextField layer1ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer1ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	TextField layer2CompositionTextField = new TextField();
	TextField layer2ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer2ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	TextField layer3CompositionTextField = new TextField();
	TextField layer3ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer3ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	TextField layer4CompositionTextField = new TextField();
	TextField layer4ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer4ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	TextField layer5CompositionTextField = new TextField();
	TextField layer5ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer5ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	TextField layer6CompositionTextField = new TextField();
	TextField layer6ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer6ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	TextField layer7CompositionTextField = new TextField();
	TextField layer7ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer7ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	TextField layer8CompositionTextField = new TextField();
	TextField layer8ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer8ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	TextField layer9CompositionTextField = new TextField();
	TextField layer9ThicknessTextField = new TextField();
	ChoiceBox<SimplePickerType> layer9ThicknessUnit = new ChoiceBox<SimplePickerType>();
	
	/**
	 * The grain size layers follow the same scheme as the composition layers: nine fixed sets,
	 * layers 1 and 2 always shown, 3 to 9 added by addGrainSizeLayer or by setupGrainSizeInterface
	 * from stored data.
	 */
	TextField layer1GrainSizeTextField = new TextField();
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
	 * Free text written to grainSizeNotes in doNext; it is read even when empty, giving an empty
	 * string rather than null.
	 */
	TextField grainSizeNotesTextField = new TextField();
	
	/**
	 * Free text written to compositionNotes; like the grain size notes it is copied as-is,
	 * including an empty string.
	 */
	TextField compositionNotesTextField = new TextField();
	
	/**
	 * Composition rows use two grid rows per layer, layer n at rows 2(n-1) and 2(n-1)+1, so layer
	 * 4 takes rows 6 and 7. Labels sit in column 0, text fields in column 1 and the unit picker in
	 * column 2.
	 */
	GridPane compositionGridPane = new GridPane();
	
	/**
	 * Number of the next composition layer the add button will show, not a grid row index. It
	 * starts at 3 because layers 1 and 2 are built in. Each rebuild resets it to 3 and raises it
	 * once per stored layer beyond two, so 5 stored layers leave it at 6.
	 */
	Integer nextLayerRow = 3;
	
	/**
	 * Grain size counterpart of nextLayerRow, with the same start value, reset and counting rule.
	 */
	Integer nextGrainSizeLayerRow = 3;
	
	/**
	 * Written to the grain shape notes in doNext; setupGrainShapeInterface fills it from the
	 * stored fabric.
	 */
	TextField shapeNotesTextField = new TextField();
	
	/**
	 * Count of minerals, assigned only by setMinerals. doSetup, setupGrainShapeInterface and every
	 * phase helper compare against it, so setMinerals must run before any of them.
	 */
	Integer numPhases = null;
	
	/**
	 * Minerals whose names label the grain shape phase checkboxes; doSetup builds one checkbox row
	 * per entry, in array order.
	 */
	MineralType[] minerals = null;
	
	/**
	 * Master checkbox placed on the row after the last mineral in shapePhasesGridPane. Ticking it
	 * ticks every mineral box and unticking it clears them all; mineral changes in turn re-derive
	 * its state.
	 */
	CheckBox shapeAllPhasesCheckBox = new CheckBox();
	
	/**
	 * Column 0 holds one CheckBox per mineral and column 1 its name Label, in rows 0 to
	 * numPhases-1, with the "All Phases" pair on row numPhases. The phase helpers locate boxes and
	 * labels purely by these positions through getNodeByRowColumnIndex, so this layout must stay
	 * fixed.
	 */
	GridPane shapePhasesGridPane = new GridPane();
	
	/**
	 * Holds the three alignment radio buttons side by side in row 0; filled once in doSetup and
	 * re-parented into each rebuilt grain shape section.
	 */
	GridPane alignmentGridPane = new GridPane();
	
	/**
	 * Holds the Euhedral and Deformed buttons in row 0; like alignmentGridPane it is filled once
	 * in doSetup and reused.
	 */
	GridPane shapeGridPane = new GridPane();
	
	/**
	 * Grain size rows, laid out exactly like compositionGridPane with two grid rows per layer.
	 */
	GridPane grainSizeGridPane = new GridPane();
	
	/**
	 * Grain shape alignment choices. doSetup joins them to alignmentToggleGroup and selects Weak,
	 * so doNext always finds one selected.
	 */
	RadioButton weakAlignmentRadioButton = new RadioButton("Weak");
	RadioButton moderateAlignmentRadioButton = new RadioButton("Moderate");
	RadioButton strongAlignmentButton = new RadioButton("Strong");
	ToggleGroup alignmentToggleGroup = new ToggleGroup();
	
	/**
	 * Grain shape choices, grouped in doSetup with Euhedral selected by default.
	 */
	RadioButton euhedralShapeButton = new RadioButton("Euhedral");
	RadioButton deformedShapeButton = new RadioButton("Deformed");
	ToggleGroup shapeToggleGroup = new ToggleGroup();
	
	/**
	 * Cleavage spacing value and its unit; the text field is limited by the digit filter attached
	 * in doSetup.
	 */
	TextField cleavageSpacingTextField = new TextField();
	ChoiceBox<SimplePickerType> cleavageSpacingUnit = new ChoiceBox<SimplePickerType>();
	
	/**
	 * Yes and No share cleavageStyloliticToggleGroup, and doSetup selects Yes before any stored
	 * value is loaded.
	 */
	RadioButton cleavageStyloliticYesRadioButton = new RadioButton("Yes");
	RadioButton cleavageStyloliticNoRadioButton = new RadioButton("No");
	ToggleGroup cleavageStyloliticToggleGroup = new ToggleGroup();
	
	/**
	 * Seam geometries are independent checkboxes, so any combination, including none, can be
	 * stored.
	 */
	CheckBox cleavagePlanarGeometryCheckBox = new CheckBox("Planar");
	CheckBox cleavageAnastomosingCheckBox = new CheckBox("Anastomosing");
	CheckBox cleavageDiscontinuousCheckbox = new CheckBox("Discontinuous");
	
	TextField cleavageNotesTextField = new TextField();
	
	Boolean mineralogySet = false;
	
	@FXML
	private Label topLabel;
	
	@FXML
	private Button cancelButton;

	@FXML
	private Button nextButton;
	
	@FXML
	private VBox fabricsVBox;
	
	/**
	 * Its text becomes fabricLabel on the new fabric; an empty value hides the Next button through
	 * formIsValid.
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
	 * Each "defined by" checkbox is paired with the VBox below it. Its handler from doSetup fills
	 * the VBox when ticked and empties it when unticked, and doNext reads a section only when its
	 * checkbox is ticked.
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
	 * Closes the window without building a fabric or calling the owner. The stage is reached
	 * through nextButton's scene, which is the same window as every other control here.
	 */
	@FXML
	void doCancel(ActionEvent event) {
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
	}

	/**
	 * Builds a fresh FabricType from the controls. The three radio rows each always have one
	 * button selected, because doSetup sets defaults and a selected radio button in a group cannot
	 * be clicked off, so each of the three string fields gets exactly one value. Each ticked
	 * section adds its name to definedBy and its own info object. Finally the fabric goes to the
	 * owner with rowNum and the window closes; an exception anywhere before that leaves the dialog
	 * open.
	 */
	@FXML
	void doNext(ActionEvent event) throws IOException {
		FabricType thisFabric = new FabricType();
		// Copied as typed; formIsValid has already made sure it is not empty, since Next is hidden
		// otherwise.
		thisFabric.fabricLabel = fabricLabel.getText();
		if (foliationRadioButton.isSelected()) {
			thisFabric.fabricElement = "foliation";
		}
		if (lineationRadioButton.isSelected()) {
			thisFabric.fabricElement = "lineation";
		}
		if (fabricTraceRadioButton.isSelected()) {
			thisFabric.fabricElement = "fabricTrace";
		}
		if (primaryRadioButton.isSelected()) {
			thisFabric.fabricCategory = "primary";
		}
		if (secondaryRadioButton.isSelected()) {
			thisFabric.fabricCategory = "secondary";
		}
		if (penetrativeRadioButton.isSelected()) {
			thisFabric.fabricSpacing = "penetrative";
		}
		if (spacedRadioButton.isSelected()) {
			thisFabric.fabricSpacing = "spaced";
		}
		// Starts empty and grows by one entry per ticked section, always in the order composition,
		// grainSize, grainShape, cleavage; with only grain size and cleavage ticked it ends as
		// ["grainSize", "cleavage"].
		String[] definedBy = new String[0];
		if (compositionCheckBox.isSelected()) {
			// ArrayUtils.add returns a new array one longer than its input, so the result must be
			// assigned back each time.
			definedBy = ArrayUtils.add(definedBy, "composition");
			FabricCompositionType thisFabricComposition = new FabricCompositionType();
			// Built fresh each time Next is pressed, so layers cleared by the user are simply
			// missing from the result.
			FabricCompositionLayerType[] thisLayers = new FabricCompositionLayerType[0];
			// A layer is kept only when its composition is non-empty and its thickness is neither
			// empty nor a lone "."; the digit filter lets through exactly those two non-numbers.
			// So "quartz" with thickness "" is dropped, while "quartz" with "2." becomes 2.0. All
			// nine field pairs are checked here, whether or not they are currently shown in the
			// grid.
			if (!layer1CompositionTextField.getText().equals("") && !layer1ThicknessTextField.getText().equals("") && !layer1ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer1CompositionTextField.getText();
				// Double.valueOf throws NumberFormatException on text that is not a number. The
				// exception then leaves this method before the fabric is sent or the dialog
				// closed. Every thickness and spacing field gets the digit filter in doSetup.
				thisLayer.thickness = Double.valueOf(layer1ThicknessTextField.getText());
				// doSetup selects the first unit in every picker, so getSelectedItem is non-null
				// here, and its id is stored as the unit text.
				thisLayer.setThicknessUnits(layer1ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				// Kept layers are packed without gaps: if layer 1 is blank and layer 2 is filled,
				// layer 2 becomes index 0 and will load into the layer 1 fields next time.
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer2CompositionTextField.getText().equals("") && !layer2ThicknessTextField.getText().equals("") && !layer2ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer2CompositionTextField.getText();
				thisLayer.thickness = Double.valueOf(layer2ThicknessTextField.getText());
				thisLayer.setThicknessUnits(layer2ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer3CompositionTextField.getText().equals("") && !layer3ThicknessTextField.getText().equals("") && !layer3ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer3CompositionTextField.getText();
				thisLayer.thickness = Double.valueOf(layer3ThicknessTextField.getText());
				thisLayer.setThicknessUnits(layer3ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer4CompositionTextField.getText().equals("") && !layer4ThicknessTextField.getText().equals("") && !layer4ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer4CompositionTextField.getText();
				thisLayer.thickness = Double.valueOf(layer4ThicknessTextField.getText());
				thisLayer.setThicknessUnits(layer4ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer5CompositionTextField.getText().equals("") && !layer5ThicknessTextField.getText().equals("") && !layer5ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer5CompositionTextField.getText();
				thisLayer.thickness = Double.valueOf(layer5ThicknessTextField.getText());
				thisLayer.setThicknessUnits(layer5ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer6CompositionTextField.getText().equals("") && !layer6ThicknessTextField.getText().equals("") && !layer6ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer6CompositionTextField.getText();
				thisLayer.thickness = Double.valueOf(layer6ThicknessTextField.getText());
				thisLayer.setThicknessUnits(layer6ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer7CompositionTextField.getText().equals("") && !layer7ThicknessTextField.getText().equals("") && !layer7ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer7CompositionTextField.getText();
				thisLayer.thickness = Double.valueOf(layer7ThicknessTextField.getText());
				thisLayer.setThicknessUnits(layer7ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer8CompositionTextField.getText().equals("") && !layer8ThicknessTextField.getText().equals("") && !layer8ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer8CompositionTextField.getText();
				thisLayer.thickness = Double.valueOf(layer8ThicknessTextField.getText());
				thisLayer.setThicknessUnits(layer8ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer9CompositionTextField.getText().equals("") && !layer9ThicknessTextField.getText().equals("") && !layer9ThicknessTextField.getText().equals(".")) {
				FabricCompositionLayerType thisLayer = new FabricCompositionLayerType();
				thisLayer.composition = layer9CompositionTextField.getText();
				thisLayer.thickness = Double.valueOf(layer9ThicknessTextField.getText());
				thisLayer.setThicknessUnits(layer9ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			// The array may be empty when every layer row was blank, but it is never null once
			// composition is ticked.
			thisFabricComposition.layers = thisLayers;
			thisFabricComposition.compositionNotes = compositionNotesTextField.getText();
			thisFabric.fabricCompositionInfo = thisFabricComposition;
		}
		// Grain size follows the same rules as composition: the same blank and lone-dot test,
		// packing and unit lookup, with grainSize text in place of composition.
		if (grainSizeCheckBox.isSelected()) {
			definedBy = ArrayUtils.add(definedBy, "grainSize");
			FabricGrainSizeType thisFabricGrainSize = new FabricGrainSizeType();
			FabricGrainSizeLayerType[] thisLayers = new FabricGrainSizeLayerType[0];
			// A row is kept only with non-empty grain size text and a numeric thickness; "fine"
			// with thickness "." is dropped.
			if (!layer1GrainSizeTextField.getText().equals("") && !grainSizeLayer1ThicknessTextField.getText().equals("") && !grainSizeLayer1ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer1GrainSizeTextField.getText();
				// The grain size thickness fields get the same digit filter in doSetup.
				thisLayer.thickness = Double.valueOf(grainSizeLayer1ThicknessTextField.getText());
				// The unit comes from the row's own picker, which doSetup preselects, so a missing
				// selection cannot occur here.
				thisLayer.setThicknessUnits(grainSizeLayer1ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer2GrainSizeTextField.getText().equals("") && !grainSizeLayer2ThicknessTextField.getText().equals("") && !grainSizeLayer2ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer2GrainSizeTextField.getText();
				thisLayer.thickness = Double.valueOf(grainSizeLayer2ThicknessTextField.getText());
				thisLayer.setThicknessUnits(grainSizeLayer2ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer3GrainSizeTextField.getText().equals("") && !grainSizeLayer3ThicknessTextField.getText().equals("") && !grainSizeLayer3ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer3GrainSizeTextField.getText();
				thisLayer.thickness = Double.valueOf(grainSizeLayer3ThicknessTextField.getText());
				thisLayer.setThicknessUnits(grainSizeLayer3ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer4GrainSizeTextField.getText().equals("") && !grainSizeLayer4ThicknessTextField.getText().equals("") && !grainSizeLayer4ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer4GrainSizeTextField.getText();
				thisLayer.thickness = Double.valueOf(grainSizeLayer4ThicknessTextField.getText());
				thisLayer.setThicknessUnits(grainSizeLayer4ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer5GrainSizeTextField.getText().equals("") && !grainSizeLayer5ThicknessTextField.getText().equals("") && !grainSizeLayer5ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer5GrainSizeTextField.getText();
				thisLayer.thickness = Double.valueOf(grainSizeLayer5ThicknessTextField.getText());
				thisLayer.setThicknessUnits(grainSizeLayer5ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer6GrainSizeTextField.getText().equals("") && !grainSizeLayer6ThicknessTextField.getText().equals("") && !grainSizeLayer6ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer6GrainSizeTextField.getText();
				thisLayer.thickness = Double.valueOf(grainSizeLayer6ThicknessTextField.getText());
				thisLayer.setThicknessUnits(grainSizeLayer6ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer7GrainSizeTextField.getText().equals("") && !grainSizeLayer7ThicknessTextField.getText().equals("") && !grainSizeLayer7ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer7GrainSizeTextField.getText();
				thisLayer.thickness = Double.valueOf(grainSizeLayer7ThicknessTextField.getText());
				thisLayer.setThicknessUnits(grainSizeLayer7ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer8GrainSizeTextField.getText().equals("") && !grainSizeLayer8ThicknessTextField.getText().equals("") && !grainSizeLayer8ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer8GrainSizeTextField.getText();
				thisLayer.thickness = Double.valueOf(grainSizeLayer8ThicknessTextField.getText());
				thisLayer.setThicknessUnits(grainSizeLayer8ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			if (!layer9GrainSizeTextField.getText().equals("") && !grainSizeLayer9ThicknessTextField.getText().equals("") && !grainSizeLayer9ThicknessTextField.getText().equals(".")) {
				FabricGrainSizeLayerType thisLayer = new FabricGrainSizeLayerType();
				thisLayer.grainSize = layer9GrainSizeTextField.getText();
				thisLayer.thickness = Double.valueOf(grainSizeLayer9ThicknessTextField.getText());
				thisLayer.setThicknessUnits(grainSizeLayer9ThicknessUnit.getSelectionModel().getSelectedItem().id);
				
				thisLayers = ArrayUtils.add(thisLayers, thisLayer);
			}
			// Stored even when empty, mirroring the composition branch.
			thisFabricGrainSize.layers = thisLayers;
			thisFabricGrainSize.grainSizeNotes = grainSizeNotesTextField.getText();

			
			thisFabric.fabricGrainSizeInfo = thisFabricGrainSize;
		}
		// Grain shape is recorded even when there are no minerals; then only alignment, shape and
		// notes carry values.
		if (grainShapeCheckBox.isSelected()) {
			definedBy = ArrayUtils.add(definedBy, "grainShape");
			FabricGrainShapeType thisFabricGrainShape = new FabricGrainShapeType();
			// With zero minerals the count loop runs no times and returns 0, so phases stays as
			// the new FabricGrainShapeType left it; the same happens when no mineral is ticked.
			if (shapeNumPhasesChecked() > 0) {
				// Collects the names of the ticked minerals in grid order, e.g. ["quartz", "mica"]
				// when the first and third of three are ticked and those are their names.
				thisFabricGrainShape.phases = shapeGetCheckedPhases();
			}
			// Exactly one alignment button is selected thanks to alignmentToggleGroup and the Weak
			// default, so one of these three assignments always runs.
			if (weakAlignmentRadioButton.isSelected()) {
				thisFabricGrainShape.alignment = "weak";
			}
			if (moderateAlignmentRadioButton.isSelected()) {
				thisFabricGrainShape.alignment = "moderate";
			}
			if (strongAlignmentButton.isSelected()) {
				thisFabricGrainShape.alignment = "strong";
			}
			// Likewise one shape button is always selected, with Euhedral as the default.
			if (euhedralShapeButton.isSelected()) {
				thisFabricGrainShape.shape = "euhedral";
			}
			if (deformedShapeButton.isSelected()) {
				thisFabricGrainShape.shape = "deformed";
			}
			// Copied even when empty, so notes becomes "" rather than null.
			thisFabricGrainShape.notes = shapeNotesTextField.getText();
			
			thisFabric.fabricGrainShapeInfo = thisFabricGrainShape;
		}
		// Cleavage spacing is optional: the unit is stored only together with a spacing value.
		if (cleavageCheckBox.isSelected()) {
			definedBy = ArrayUtils.add(definedBy, "cleavage");
			FabricCleavageType thisFabricCleavage = new FabricCleavageType();
			// The same numeric test as layer thickness; "" or "." leaves spacing and spacingUnit
			// unset, while ".5" gives 0.5 in the selected unit.
			if (!cleavageSpacingTextField.getText().equals("") && !cleavageSpacingTextField.getText().equals(".")) {
				thisFabricCleavage.spacing = Double.valueOf(cleavageSpacingTextField.getText());
				thisFabricCleavage.spacingUnit = cleavageSpacingUnit.getSelectionModel().getSelectedItem().id;
			}
			// The toggle group and the Yes default mean the else branch runs exactly when No is
			// selected.
			if (cleavageStyloliticYesRadioButton.isSelected()) {
				thisFabricCleavage.styloliticCleavage = true;
			} else {
				thisFabricCleavage.styloliticCleavage = false;
			}
			// Seam values are added in a fixed order, so ticking Discontinuous and Planar gives
			// ["planar", "discontinuous"].
			String[] geometryOfSeamsVals = new String[0];
			if (cleavagePlanarGeometryCheckBox.isSelected()) {
				geometryOfSeamsVals = ArrayUtils.add(geometryOfSeamsVals, "planar");
			}
			if (cleavageAnastomosingCheckBox.isSelected()) {
				geometryOfSeamsVals = ArrayUtils.add(geometryOfSeamsVals, "anastomosing");
			}
			if (cleavageDiscontinuousCheckbox.isSelected()) {
				geometryOfSeamsVals = ArrayUtils.add(geometryOfSeamsVals, "discontinuous");
			}
			thisFabricCleavage.geometryOfSeams = geometryOfSeamsVals;
			thisFabricCleavage.notes = cleavageNotesTextField.getText();
			
			thisFabric.fabricCleavageInfo = thisFabricCleavage;
		}
		
		
		// Assigned last, after every ticked section has added its name.
		thisFabric.fabricDefinedBy = definedBy;
		// The owner receives the fabric before the window closes; if this call throws, the window
		// stays open.
		editFabricInfo.receiveNewFabric(thisFabric, rowNum);
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
	}

	/**
	 * Must run once after FXML injection and after setCurrentFabric and setMinerals. It first
	 * builds the phase grid and fills the unit pickers, then groups the radio buttons and attaches
	 * the handlers, and only then loads the stored fabric. Loading comes last because the section
	 * builders select unit indices 0 to 2 and read the phase grid, both of which must already
	 * exist. It ends with updateNextButton so Next matches the loaded data.
	 */
	public void doSetup() throws IOException {
		// Shown at first; the updateNextButton call at the end of doSetup decides its real state.
		nextButton.setVisible(true);
		
		// With no minerals the phase grid stays empty, and setupGrainShapeInterface shows a
		// message instead of phase boxes.
		if (numPhases > 0) {
			shapePhasesGridPane.setVgap(3);
			shapePhasesGridPane.setHgap(3);
			Integer rowVal = 0;
			// Each mineral gets a row: its CheckBox in column 0 and a Label with its name in
			// column 1. With three minerals, rows 0 to 2 hold the phases and the "All Phases" row
			// lands at 3.
			for(MineralType mineral : minerals) {
				CheckBox mineralCheckBox = new CheckBox();
				// The name is stored on the box as user data as well; shapeGetCheckedPhases reads
				// the name from the Label beside it instead.
				mineralCheckBox.setUserData(mineral.name);
				// Pre-ticks a mineral when the stored fabric already lists it as a grain shape
				// phase; the nested checks let missing grain shape info or phases leave every box
				// clear.
				if (currentFabric.fabricGrainShapeInfo != null) {
					if (currentFabric.fabricGrainShapeInfo.phases != null) {
						if (ArrayUtils.contains(currentFabric.fabricGrainShapeInfo.phases, mineral.name)) {
							mineralCheckBox.setSelected(true);
						}
					}
				}
				// Each user click re-derives the "All Phases" state and Next visibility.
				mineralCheckBox.setOnAction((ActionEvent e) -> {
					shapePhaseCheckBoxChanged();
				});
				shapePhasesGridPane.add(mineralCheckBox, 0, rowVal, 1, 1);
				shapePhasesGridPane.add(new Label(mineral.name), 1, rowVal, 1, 1);
				rowVal++;
			}
			// The master box's handler ticks or clears every mineral at once.
			shapeAllPhasesCheckBox.setOnAction((ActionEvent e) -> {
				shapeAllPhasesCheckBoxChanged();
			});
			// Run once after the rows exist, so the master box starts ticked when every mineral
			// came in pre-ticked, e.g. 2 of 2 stored.
			shapePhaseCheckBoxChanged();
			// Placed after the loop, on row numPhases, so the index-based loops over rows 0 to
			// numPhases-1 never touch it.
			shapePhasesGridPane.add(shapeAllPhasesCheckBox, 0, rowVal, 1, 1);
			
			shapePhasesGridPane.add(new Label("All Phases"), 1, rowVal, 1, 1);
		}
		
		// Each picker gets the same three units in the order um, mm, cm. The section loaders rely
		// on this order when they map stored units to indices 0, 1 and 2, so reordering here
		// changes what they select.
		layer1ThicknessUnit.setConverter(stringConverter);
		layer1ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer1ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer1ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		// Preselecting um keeps getSelectedItem non-null for doNext even if the user never opens
		// the picker.
		layer1ThicknessUnit.getSelectionModel().selectFirst();
		
		layer2ThicknessUnit.setConverter(stringConverter);
		layer2ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer2ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer2ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		layer2ThicknessUnit.getSelectionModel().selectFirst();
		
		layer3ThicknessUnit.setConverter(stringConverter);
		layer3ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer3ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer3ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		layer3ThicknessUnit.getSelectionModel().selectFirst();
		
		layer4ThicknessUnit.setConverter(stringConverter);
		layer4ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer4ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer4ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		layer4ThicknessUnit.getSelectionModel().selectFirst();
		
		layer5ThicknessUnit.setConverter(stringConverter);
		layer5ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer5ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer5ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		layer5ThicknessUnit.getSelectionModel().selectFirst();
		
		layer6ThicknessUnit.setConverter(stringConverter);
		layer6ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer6ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer6ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		layer6ThicknessUnit.getSelectionModel().selectFirst();
		
		layer7ThicknessUnit.setConverter(stringConverter);
		layer7ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer7ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer7ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		layer7ThicknessUnit.getSelectionModel().selectFirst();
		
		layer8ThicknessUnit.setConverter(stringConverter);
		layer8ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer8ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer8ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		layer8ThicknessUnit.getSelectionModel().selectFirst();
		
		layer9ThicknessUnit.setConverter(stringConverter);
		layer9ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		layer9ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		layer9ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		layer9ThicknessUnit.getSelectionModel().selectFirst();
		
		// The nine grain size pickers use the same units and order as the composition pickers.
		grainSizeLayer1ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer1ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer1ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer1ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer1ThicknessUnit.getSelectionModel().selectFirst();
		
		grainSizeLayer2ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer2ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer2ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer2ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer2ThicknessUnit.getSelectionModel().selectFirst();
		
		grainSizeLayer3ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer3ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer3ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer3ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer3ThicknessUnit.getSelectionModel().selectFirst();
		
		grainSizeLayer4ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer4ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer4ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer4ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer4ThicknessUnit.getSelectionModel().selectFirst();
		
		grainSizeLayer5ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer5ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer5ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer5ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer5ThicknessUnit.getSelectionModel().selectFirst();
		
		grainSizeLayer6ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer6ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer6ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer6ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer6ThicknessUnit.getSelectionModel().selectFirst();
		
		grainSizeLayer7ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer7ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer7ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer7ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer7ThicknessUnit.getSelectionModel().selectFirst();
		
		grainSizeLayer8ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer8ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer8ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer8ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer8ThicknessUnit.getSelectionModel().selectFirst();
		
		grainSizeLayer9ThicknessUnit.setConverter(stringConverter);
		grainSizeLayer9ThicknessUnit.getItems().add(new SimplePickerType("um", "um"));
		grainSizeLayer9ThicknessUnit.getItems().add(new SimplePickerType("mm", "mm"));
		grainSizeLayer9ThicknessUnit.getItems().add(new SimplePickerType("cm", "cm"));
		grainSizeLayer9ThicknessUnit.getSelectionModel().selectFirst();
		
		// The cleavage spacing picker follows the same unit order, which setupCleavageInterface
		// maps by index.
		cleavageSpacingUnit.setConverter(stringConverter);
		cleavageSpacingUnit.getItems().add(new SimplePickerType("um", "um"));
		cleavageSpacingUnit.getItems().add(new SimplePickerType("mm", "mm"));
		cleavageSpacingUnit.getItems().add(new SimplePickerType("cm", "cm"));
		cleavageSpacingUnit.getSelectionModel().selectFirst();
		
		// The Yes default is set before setupCurrentFabric, so a stored value replaces it.
		cleavageStyloliticYesRadioButton.setToggleGroup(cleavageStyloliticToggleGroup);
		cleavageStyloliticNoRadioButton.setToggleGroup(cleavageStyloliticToggleGroup);
		cleavageStyloliticYesRadioButton.setSelected(true);

		
		// The element, category and spacing rows are grouped here with defaults foliation, primary
		// and penetrative; setupCurrentFabric may then select other buttons.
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
		
		// Alignment and shape are grouped once here, so their selection survives the grain shape
		// section being cleared and rebuilt.
		weakAlignmentRadioButton.setToggleGroup(alignmentToggleGroup);
		moderateAlignmentRadioButton.setToggleGroup(alignmentToggleGroup);
		strongAlignmentButton.setToggleGroup(alignmentToggleGroup);
		weakAlignmentRadioButton.setSelected(true);
		
		euhedralShapeButton.setToggleGroup(shapeToggleGroup);
		deformedShapeButton.setToggleGroup(shapeToggleGroup);
		euhedralShapeButton.setSelected(true);
		
		// The alignment grid is built once here and re-parented into each rebuilt grain shape
		// section.
		alignmentGridPane.setVgap(3);
		alignmentGridPane.setHgap(30);
		alignmentGridPane.setPrefWidth(900);
		
		alignmentGridPane.add(weakAlignmentRadioButton, 0, 0, 1, 1);
		alignmentGridPane.add(moderateAlignmentRadioButton, 1, 0, 1, 1);
		alignmentGridPane.add(strongAlignmentButton, 2, 0, 1, 1);
		
		shapeGridPane.setVgap(3);
		shapeGridPane.setHgap(30);
		
		shapeGridPane.add(euhedralShapeButton, 0, 0, 1, 1);
		shapeGridPane.add(deformedShapeButton, 1, 0, 1, 1);
		
		// Setting a checkbox in code does not fire this handler, which is why setupCurrentFabric
		// calls the section builders itself.
		compositionCheckBox.setOnAction((ActionEvent e) -> {
			if (compositionCheckBox.isSelected()) {
				setupCompositionInterface();
			} else {
				// Unticking only removes the controls from view; their text stays and reappears if
				// the section is ticked again, unless overwritten from the stored fabric.
				compositionVBox.getChildren().clear();
			}
			// Every toggle rechecks the form, since at least one ticked section is part of
			// validity.
			updateNextButton();
		});
		
		grainSizeCheckBox.setOnAction((ActionEvent e) -> {
			if (grainSizeCheckBox.isSelected()) {
				setupGrainSizeInterface();
			} else {
				grainSizeVBox.getChildren().clear();
			}
			updateNextButton();
		});
		
		grainShapeCheckBox.setOnAction((ActionEvent e) -> {
			if (grainShapeCheckBox.isSelected()) {
				setupGrainShapeInterface();
			} else {
				grainShapeVBox.getChildren().clear();
			}
			updateNextButton();
		});
		
		cleavageCheckBox.setOnAction((ActionEvent e) -> {
			if (cleavageCheckBox.isSelected()) {
				setupCleavageInterface();
			} else {
				cleavageVBox.getChildren().clear();
			}
			updateNextButton();
		});
		
		// Next appears or disappears as the label is typed or cleared.
		fabricLabel.textProperty().addListener(( obser, oldValue, newValue) -> {
			updateNextButton();
		});
		
		// These extra listeners only refresh Next; formIsValid does not depend on layer values
		// today.
		layer1CompositionTextField.textProperty().addListener(( obser, oldValue, newValue) -> {
			updateNextButton();
		});
		
		// Accepts only [0-9] digits with at most one dot, e.g. "", ".", "3.", ".5" and "12.25";
		// rejects "-1", "1e5" and "1.2.3". A rejected edit is undone by restoring the previous
		// text, which fires this listener again with that text; it passes, so the undo does not
		// recurse further.
		layer1ThicknessTextField.textProperty().addListener(( obser, oldValue, newValue) -> {
			if (!newValue.matches("\\d*(\\.\\d*)?")) {
				layer1ThicknessTextField.setText(oldValue);
	        }
			updateNextButton();
		});
		
		layer2CompositionTextField.textProperty().addListener(( obser, oldValue, newValue) -> {
			updateNextButton();
		});
		
		layer2ThicknessTextField.textProperty().addListener(( obser, oldValue, newValue) -> {
			if (!newValue.matches("\\d*(\\.\\d*)?")) {
				layer2ThicknessTextField.setText(oldValue);
	        }
			updateNextButton();
		});
		
		// Cleavage spacing gets the same digit filter, which keeps doNext's Double.valueOf within
		// the "", "." and numeric cases it checks for.
		cleavageSpacingTextField.textProperty().addListener(( obser, oldValue, newValue) -> {
			if (!newValue.matches("\\d*(\\.\\d*)?")) {
				cleavageSpacingTextField.setText(oldValue);
	        }
			updateNextButton();
		});
		
		// The remaining thickness fields get the same filter in one loop. Unlike the fields above,
		// they do not call updateNextButton, which formIsValid does not need.
		for (TextField thicknessField : new TextField[] {layer3ThicknessTextField, layer4ThicknessTextField, layer5ThicknessTextField, layer6ThicknessTextField, layer7ThicknessTextField, layer8ThicknessTextField, layer9ThicknessTextField, grainSizeLayer1ThicknessTextField, grainSizeLayer2ThicknessTextField, grainSizeLayer3ThicknessTextField, grainSizeLayer4ThicknessTextField, grainSizeLayer5ThicknessTextField, grainSizeLayer6ThicknessTextField, grainSizeLayer7ThicknessTextField, grainSizeLayer8ThicknessTextField, grainSizeLayer9ThicknessTextField}) {
			thicknessField.textProperty().addListener(( obser, oldValue, newValue) -> {
				if (!newValue.matches("\\d*(\\.\\d*)?")) {
					thicknessField.setText(oldValue);
				}
			});
		}
		
		// Seam checkboxes refresh Next on change, in line with the section checkboxes.
		cleavagePlanarGeometryCheckBox.setOnAction((ActionEvent e) -> {
			updateNextButton();
		});
		
		cleavageAnastomosingCheckBox.setOnAction((ActionEvent e) -> {
			updateNextButton();
		});
		
		cleavageDiscontinuousCheckbox.setOnAction((ActionEvent e) -> {
			updateNextButton();
		});
		// Loading runs after every handler is attached, so text set while loading passes through
		// the digit filters and listeners as well.
		setupCurrentFabric();
		// Final refresh, so a stored fabric with a label and at least one section shows Next
		// straight away.
		updateNextButton();
	}
	
	/**
	 * Copies the stored fabric's top-level values into the form and builds each section it lists.
	 * fabricElement, fabricCategory and fabricSpacing must be non-null, since equals is called on
	 * them. A value outside the known strings matches no branch and leaves the doSetup default
	 * selected.
	 */
	public void setupCurrentFabric() {
		fabricLabel.setText(currentFabric.fabricLabel);
		if (currentFabric.fabricElement.equals("foliation")) {
			foliationRadioButton.setSelected(true);
		}
		if (currentFabric.fabricElement.equals("lineation")) {
			lineationRadioButton.setSelected(true);
		}
		if (currentFabric.fabricElement.equals("fabricTrace")) {
			fabricTraceRadioButton.setSelected(true);
		}
		if (currentFabric.fabricCategory.equals("primary")) {
			primaryRadioButton.setSelected(true);
		}
		if (currentFabric.fabricCategory.equals("secondary")) {
			secondaryRadioButton.setSelected(true);
		}
		if (currentFabric.fabricSpacing.equals("penetrative")) {
			penetrativeRadioButton.setSelected(true);
		}
		if (currentFabric.fabricSpacing.equals("spaced")) {
			spacedRadioButton.setSelected(true);
		}
		// ArrayUtils.contains returns false for a null array, so a fabric with no fabricDefinedBy
		// builds no sections. setSelected does not fire the checkbox's action handler, so the
		// section builder is called directly.
		if (ArrayUtils.contains(currentFabric.fabricDefinedBy, "composition")) {
			compositionCheckBox.setSelected(true);
			setupCompositionInterface();
		}
		if (ArrayUtils.contains(currentFabric.fabricDefinedBy, "grainSize")) {
			grainSizeCheckBox.setSelected(true);
			setupGrainSizeInterface();
		}
		if (ArrayUtils.contains(currentFabric.fabricDefinedBy, "grainShape")) {
			grainShapeCheckBox.setSelected(true);
			setupGrainShapeInterface();
		}
		if (ArrayUtils.contains(currentFabric.fabricDefinedBy, "cleavage")) {
			cleavageCheckBox.setSelected(true);
			setupCleavageInterface();
		}
	}

	public void doEditFabric(int rownum) {
		
	}
	
	/**
	 * Turns the stored section keys into display text in fixed section order: ["cleavage",
	 * "composition"] gives "Defined by Composition, Cleavage". With none found, or a null array,
	 * the result is "Defined by " with nothing after it.
	 */
	public String getDefinedByList(FabricType inFabric) {
		String[] foundDefines = new String[0];
		if (ArrayUtils.contains(inFabric.fabricDefinedBy, "composition")) {
			foundDefines = ArrayUtils.add(foundDefines, "Composition");
		}
		if (ArrayUtils.contains(inFabric.fabricDefinedBy, "grainSize")) {
			foundDefines = ArrayUtils.add(foundDefines, "Grain Size");
		}
		if (ArrayUtils.contains(inFabric.fabricDefinedBy, "grainShape")) {
			foundDefines = ArrayUtils.add(foundDefines, "Grain Shape");
		}
		if (ArrayUtils.contains(inFabric.fabricDefinedBy, "cleavage")) {
			foundDefines = ArrayUtils.add(foundDefines, "Cleavage");
		}
		return "Defined by " + String.join(", ", foundDefines);
	}
	
	/**
	 * Valid means a non-empty label and at least one ticked section. With label "S1" and only
	 * cleavage ticked this returns true; with the label empty it returns false whatever is ticked.
	 * The per-section branches hold no checks, so section contents do not affect the result.
	 */
	public boolean formIsValid() {
		if (fabricLabel.getText().equals("")) {
			return false;
		}
		if (compositionCheckBox.isSelected() || grainSizeCheckBox.isSelected() || grainShapeCheckBox.isSelected() || cleavageCheckBox.isSelected()) {
			if (compositionCheckBox.isSelected()) {

			}
			if (grainShapeCheckBox.isSelected()) {

			}
			if (cleavageCheckBox.isSelected()) {

			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Hides Next rather than disabling it, so an invalid form simply offers no way to submit;
	 * doCancel stays available.
	 */
	public void updateNextButton() {
		if (formIsValid()) {
			nextButton.setVisible(true);
		} else {
			nextButton.setVisible(false);
		}
	}
	
	/**
	 * Rebuilds the cleavage section from scratch, reusing the long-lived spacing, radio and seam
	 * controls, so their current state carries across rebuilds. Stored values are then applied
	 * over that state only where the stored fabric has them.
	 */
	public void setupCleavageInterface() {
		// Clearing first keeps the section from appearing twice when the checkbox is ticked
		// repeatedly.
		cleavageVBox.getChildren().clear();
		VBox thisVBox = new VBox();
		thisVBox.setSpacing(3);
		thisVBox.setPadding(new Insets(0,0,0,27));
		
		HBox cleavageSpacingHBox = new HBox();
		cleavageSpacingHBox.setAlignment(Pos.CENTER_LEFT);
		cleavageSpacingHBox.setSpacing(5);
		
		Label cleavageSpacingLabel = new Label("Spacing of Cleavage:");
		cleavageSpacingLabel.setFont(new Font("System", fontSize));
		
		// Adding these shared controls to a new HBox takes them out of any HBox built by an
		// earlier call, since a JavaFX node has one parent at a time.
		cleavageSpacingHBox.getChildren().addAll(cleavageSpacingLabel, cleavageSpacingTextField, cleavageSpacingUnit);
		
		thisVBox.getChildren().add(cleavageSpacingHBox);
		
		Label cleavageStyloliticLabel = new Label("Stylolitic Cleavage?");
		cleavageStyloliticLabel.setFont(new Font("System", fontSize));
		thisVBox.getChildren().add(cleavageStyloliticLabel);
		
		HBox cleavageStyloliticHBox = new HBox();
		cleavageStyloliticHBox.setAlignment(Pos.CENTER_LEFT);
		cleavageStyloliticHBox.setPadding(new Insets(0,0,0,27));
		cleavageStyloliticHBox.setSpacing(50);
		
		cleavageStyloliticHBox.getChildren().addAll(cleavageStyloliticYesRadioButton, cleavageStyloliticNoRadioButton);
		
		thisVBox.getChildren().add(cleavageStyloliticHBox);
		
		Label cleavageGeometryOfSeamsLabel = new Label("Geometry of Seams:");
		thisVBox.getChildren().add(cleavageGeometryOfSeamsLabel);
		
		VBox cleavageSeamsVBox = new VBox();
		cleavageSeamsVBox.setSpacing(3);
		cleavageSeamsVBox.setPadding(new Insets(0,0,0,27));
		
		cleavageSeamsVBox.getChildren().addAll(cleavagePlanarGeometryCheckBox, cleavageAnastomosingCheckBox, cleavageDiscontinuousCheckbox);
		
		thisVBox.getChildren().add(cleavageSeamsVBox);
		
		HBox cleavageNotesHBox = new HBox();
		cleavageNotesHBox.setAlignment(Pos.CENTER_LEFT);
		cleavageNotesHBox.setSpacing(5);
		
		Label cleavageNotesLabel = new Label("Notes:");
		cleavageNotesLabel.setFont(new Font("System", fontSize));
		// A fixed minimum width keeps the notes field usable when the HBox is narrow.
		cleavageNotesTextField.setMinWidth(300d);
		cleavageNotesHBox.getChildren().addAll(cleavageNotesLabel, cleavageNotesTextField);
		
		thisVBox.getChildren().add(cleavageNotesHBox);
		
		// Only non-null stored values are applied, so a missing spacing leaves whatever text the
		// field already holds.
		if (currentFabric.fabricCleavageInfo != null) {
			if (currentFabric.fabricCleavageInfo.spacing != null) {
				if (currentFabric.fabricCleavageInfo.spacing != null) {
					// The plain form, e.g. "0.5" or "0.00010", passes the spacing filter.
					cleavageSpacingTextField.setText(BigDecimal.valueOf(currentFabric.fabricCleavageInfo.spacing).toPlainString());
				}
			}
			// The picker order set in doSetup maps um to index 0, mm to 1 and cm to 2; an unknown
			// unit matches nothing and keeps the current pick.
			if (currentFabric.fabricCleavageInfo.spacingUnit != null) {
				if (currentFabric.fabricCleavageInfo.spacingUnit.equals("um")) {
					cleavageSpacingUnit.getSelectionModel().select(0);
				}
				if (currentFabric.fabricCleavageInfo.spacingUnit.equals("mm")) {
					cleavageSpacingUnit.getSelectionModel().select(1);
				}
				if (currentFabric.fabricCleavageInfo.spacingUnit.equals("cm")) {
					cleavageSpacingUnit.getSelectionModel().select(2);
				}
			}
			// The stored flag selects Yes or No; the toggle group deselects the other button.
			if (currentFabric.fabricCleavageInfo.styloliticCleavage == true) {
				cleavageStyloliticYesRadioButton.setSelected(true);
			}
			if (currentFabric.fabricCleavageInfo.styloliticCleavage == false) {
				cleavageStyloliticNoRadioButton.setSelected(true);
			}
			// Each stored seam value ticks its box. Boxes for values not stored are not cleared
			// here, so earlier ticks remain.
			if (currentFabric.fabricCleavageInfo.geometryOfSeams != null) {
				if (ArrayUtils.contains(currentFabric.fabricCleavageInfo.geometryOfSeams, "planar")) {
					cleavagePlanarGeometryCheckBox.setSelected(true);
				}
				if (ArrayUtils.contains(currentFabric.fabricCleavageInfo.geometryOfSeams, "anastomosing")) {
					cleavageAnastomosingCheckBox.setSelected(true);
				}
				if (ArrayUtils.contains(currentFabric.fabricCleavageInfo.geometryOfSeams, "discontinuous")) {
					cleavageDiscontinuousCheckbox.setSelected(true);
				}
			}
			if (currentFabric.fabricCleavageInfo.notes != null) {
				cleavageNotesTextField.setText(currentFabric.fabricCleavageInfo.notes);
			}
		}
		// The finished section is attached last, after its values are loaded.
		cleavageVBox.getChildren().add(thisVBox);
	}
	
	/**
	 * Builds the grain shape section around the phase, alignment and shape grids made in doSetup.
	 * With no minerals it shows only the "No mineralogy set." message, and doNext still records
	 * alignment, shape and notes from the hidden controls.
	 */
	public void setupGrainShapeInterface() {
		// Phase checkboxes exist only when minerals were given, so the full section needs at least
		// one.
		if (numPhases > 0) {
			grainShapeVBox.getChildren().clear();
			
			VBox thisVBox = new VBox();
			thisVBox.setSpacing(3);
			thisVBox.setPadding(new Insets(0,0,0,27));
			thisVBox.setPrefWidth(900);
			
			Label labelGrainShapePhases = new Label("Which Phases?");
			labelGrainShapePhases.setFont(new Font("System", fontSize));
			
			thisVBox.getChildren().add(labelGrainShapePhases);
			
			VBox gridVBox = new VBox();
			gridVBox.setPadding(new Insets(0,0,0,25));
			// The same shapePhasesGridPane is reused on each rebuild, so phase ticks survive
			// unticking and re-ticking the section.
			gridVBox.getChildren().add(shapePhasesGridPane);
			
			thisVBox.getChildren().add(gridVBox);
			
			Label alignmentLabel = new Label("Alignment:");
			alignmentLabel.setFont(new Font("System", fontSize));
			
			thisVBox.getChildren().add(alignmentLabel);
			
			VBox alignmentVBox = new VBox();
			alignmentVBox.setPrefWidth(900);
			alignmentVBox.setPadding(new Insets(0,0,0,27));
			
			alignmentVBox.getChildren().add(alignmentGridPane);
			
			thisVBox.getChildren().add(alignmentVBox);
			
			Label shapeLabel = new Label("Shape:");
			shapeLabel.setFont(new Font("System", fontSize));
			
			thisVBox.getChildren().add(shapeLabel);
			
			VBox shapeVBox = new VBox();
			shapeVBox.setPrefWidth(900);
			shapeVBox.setPadding(new Insets(0,0,0,27));
			
			shapeVBox.getChildren().add(shapeGridPane);
			
			thisVBox.getChildren().add(shapeVBox);
			
			HBox shapeNotesHBox = new HBox();
			shapeNotesHBox.setSpacing(5);
			shapeNotesHBox.setAlignment(Pos.CENTER_LEFT);
			
			// A minimum width matching the cleavage notes field keeps the notes box readable.
			shapeNotesTextField.setMinWidth(300d);
			
			Label shapeNotesLabel = new Label("Notes:");
			shapeNotesLabel.setFont(new Font("System", fontSize));
			
			shapeNotesHBox.getChildren().add(shapeNotesLabel);
			shapeNotesHBox.getChildren().add(shapeNotesTextField);
			
			thisVBox.getChildren().add(shapeNotesHBox);
			
			grainShapeVBox.getChildren().add(thisVBox);
			
			// When stored shape info exists, its alignment and shape must be non-null, since
			// equals is called on them; unknown strings leave the current selection.
			if (currentFabric.fabricGrainShapeInfo != null) {
				if (currentFabric.fabricGrainShapeInfo.alignment.equals("weak")) {
					weakAlignmentRadioButton.setSelected(true);
				}
				if (currentFabric.fabricGrainShapeInfo.alignment.equals("moderate")) {
					moderateAlignmentRadioButton.setSelected(true);
				}
				if (currentFabric.fabricGrainShapeInfo.alignment.equals("strong")) {
					strongAlignmentButton.setSelected(true);
				}
				if (currentFabric.fabricGrainShapeInfo.shape.equals("euhedral")) {
					euhedralShapeButton.setSelected(true);
				}
				if (currentFabric.fabricGrainShapeInfo.shape.equals("deformed")) {
					deformedShapeButton.setSelected(true);
				}
				shapeNotesTextField.setText(currentFabric.fabricGrainShapeInfo.notes);
			}
		} else {
			// The fallback message replaces any earlier content, so the section never holds both
			// the message and phase boxes.
			grainShapeVBox.getChildren().clear();
			VBox thisVBox = new VBox();
			thisVBox.setSpacing(3);
			thisVBox.setPadding(new Insets(0,0,0,27));
			
			Label noMinLabel = new Label("No mineralogy set.");
			noMinLabel.setFont(new Font("System", fontSize));
			
			thisVBox.getChildren().add(noMinLabel);
			
			grainShapeVBox.getChildren().add(thisVBox);
		}
	}
	
	/**
	 * Rebuilds the grain size section: layers 1 and 2 always, then any stored layers at indices 2
	 * to 8 on their own rows, followed by the add button and the notes row. Text typed into shown
	 * fields is kept across rebuilds unless a stored layer overwrites it.
	 */
	public void setupGrainSizeInterface() {
		grainSizeVBox.getChildren().clear();
		// Clearing the grid and resetting the counter to 3 must happen together, or the add button
		// would place a layer on rows already in use or skip one.
		grainSizeGridPane.getChildren().clear();
		nextGrainSizeLayerRow = 3;
		
		VBox thisVBox = new VBox();
		thisVBox.setSpacing(3);
		thisVBox.setPadding(new Insets(0,0,0,27));
		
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
		
		// Fixed rows 0 to 3 hold layers 1 and 2: grain size on the even row, thickness and unit on
		// the odd row below.
		grainSizeGridPane.add(layer1GrainSizeLabel, 0, 0, 1, 1);
		grainSizeGridPane.add(layer1GrainSizeTextField, 1, 0, 1, 1);
		
		grainSizeGridPane.add(layer1ThicknessLabel, 0, 1, 1, 1);
		grainSizeGridPane.add(grainSizeLayer1ThicknessTextField, 1, 1, 1, 1);
		grainSizeGridPane.add(grainSizeLayer1ThicknessUnit, 2, 1, 1, 1);
		
		grainSizeGridPane.add(layer2GrainSizeLabel, 0, 2, 1, 1);
		grainSizeGridPane.add(layer2GrainSizeTextField, 1, 2, 1, 1);
		
		grainSizeGridPane.add(layer2ThicknessLabel, 0, 3, 1, 1);
		grainSizeGridPane.add(grainSizeLayer2ThicknessTextField, 1, 3, 1, 1);
		grainSizeGridPane.add(grainSizeLayer2ThicknessUnit, 2, 3, 1, 1);
		
		thisVBox.getChildren().add(grainSizeGridPane);
		
		HBox addButtonHBox = new HBox();
		addButtonHBox.setAlignment(Pos.CENTER_LEFT);
		addButtonHBox.setSpacing(5);
		
		// The icon is loaded by classpath-relative path, so it must be packaged at that location
		// for the section to build.
		Image addRowImage = new Image("org/pritara/images/icons8-add-96.png");
		ImageView addRowImageView = new ImageView(addRowImage);
		addRowImageView.setFitWidth(15);
		addRowImageView.setFitHeight(15);
		// Each click shows the next hidden layer by way of nextGrainSizeLayerRow.
		addRowImageView.setOnMouseClicked(e -> addGrainSizeLayer());
		// Clicks anywhere in the 15 by 15 bounds count, including transparent pixels of the icon.
		addRowImageView.setPickOnBounds(true);
		addButtonHBox.getChildren().add(addRowImageView);
		
		Label addLayerLabel = new Label("Add Layer");
		addLayerLabel.setTextFill(Color.web("#999999"));
		addButtonHBox.getChildren().add(addLayerLabel);
		
		thisVBox.getChildren().add(addButtonHBox);
		
		HBox grainSizeNotesHBox = new HBox();
		// The wide gap lines the notes field up roughly with the grid's field column.
		grainSizeNotesHBox.setSpacing(89);
		grainSizeNotesHBox.setAlignment(Pos.CENTER_LEFT);
		
		grainSizeNotesHBox.getChildren().addAll(grainSizeNotesLabel, grainSizeNotesTextField);
		thisVBox.getChildren().add(grainSizeNotesHBox);
		
		// Notes are loaded only when stored; otherwise the field keeps its current text.
		if (currentFabric.fabricGrainSizeInfo != null) {
			if (currentFabric.fabricGrainSizeInfo.grainSizeNotes != null) {
				grainSizeNotesTextField.setText(currentFabric.fabricGrainSizeInfo.grainSizeNotes);
			}
		}
		
		if (currentFabric.fabricGrainSizeInfo != null) {
			if (currentFabric.fabricGrainSizeInfo.layers != null) {
				if (currentFabric.fabricGrainSizeInfo.layers.length > 0) {
					// Index i fills the fields of layer i+1. Layers at index 9 or more match no
					// branch and are not shown.
					for (int i = 0 ; i < currentFabric.fabricGrainSizeInfo.layers.length ; i ++) {
						// Layers 1 and 2 are always in the grid, so only their values are set and
						// the counter is not raised.
						if (i == 0) {
							layer1GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							// The plain form of the stored thickness, e.g. "2.0" or "0.00010",
							// passes the filter. thicknessUnits must be non-null, since equals is
							// called on it.
							grainSizeLayer1ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							// A unit outside um, mm and cm leaves the picker at its current
							// selection.
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer1ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer1ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer1ThicknessUnit.getSelectionModel().select(2);
							}
						}
						if (i == 1) {
							layer2GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							grainSizeLayer2ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer2ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer2ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer2ThicknessUnit.getSelectionModel().select(2);
							}
						}
						if (i == 2) {
							layer3GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							grainSizeLayer3ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer3ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer3ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer3ThicknessUnit.getSelectionModel().select(2);
							}
							// From index 2 on, the layer's controls are also added to the grid at
							// rows 2i and 2i+1; index 2 lands on rows 4 and 5, directly after
							// layer 2.
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Grain Size:");
							compLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							grainSizeGridPane.add(layer3GrainSizeTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer3ThicknessTextField, 1, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer3ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							// Each shown stored layer raises the counter once, so after indices 2
							// and 3 the add button next shows layer 5.
							nextGrainSizeLayerRow++;
						}
						if (i == 3) {
							layer4GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							grainSizeLayer4ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer4ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer4ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer4ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Grain Size:");
							compLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							grainSizeGridPane.add(layer4GrainSizeTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer4ThicknessTextField, 1, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer4ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextGrainSizeLayerRow++;
						}
						if (i == 4) {
							layer5GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							grainSizeLayer5ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer5ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer5ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer5ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Grain Size:");
							compLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							grainSizeGridPane.add(layer5GrainSizeTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer5ThicknessTextField, 1, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer5ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextGrainSizeLayerRow++;
						}
						if (i == 5) {
							layer6GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							grainSizeLayer6ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer6ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer6ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer6ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Grain Size:");
							compLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							grainSizeGridPane.add(layer6GrainSizeTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer6ThicknessTextField, 1, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer6ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextGrainSizeLayerRow++;
						}
						if (i == 6) {
							layer7GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							grainSizeLayer7ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer7ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer7ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer7ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Grain Size:");
							compLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							grainSizeGridPane.add(layer7GrainSizeTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer7ThicknessTextField, 1, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer7ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextGrainSizeLayerRow++;
						}
						if (i == 7) {
							layer8GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							grainSizeLayer8ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer8ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer8ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer8ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Grain Size:");
							compLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							grainSizeGridPane.add(layer8GrainSizeTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer8ThicknessTextField, 1, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer8ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextGrainSizeLayerRow++;
						}
						// Index 8 is the last slot, using rows 16 and 17; no further layer fields
						// exist.
						if (i == 8) {
							layer9GrainSizeTextField.setText(currentFabric.fabricGrainSizeInfo.layers[i].grainSize);
							grainSizeLayer9ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricGrainSizeInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("um")) {
								grainSizeLayer9ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("mm")) {
								grainSizeLayer9ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricGrainSizeInfo.layers[i].thicknessUnits.equals("cm")) {
								grainSizeLayer9ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Grain Size:");
							compLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							grainSizeGridPane.add(layer9GrainSizeTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							grainSizeGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer9ThicknessTextField, 1, 2 * i + 1, 1, 1);
							grainSizeGridPane.add(grainSizeLayer9ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextGrainSizeLayerRow++;
						}
					}
				}
			}
		}
		
		grainSizeVBox.getChildren().add(thisVBox);
	}
	
	/**
	 * Shows the fields of layer nextGrainSizeLayerRow at rows 2(n-1) and 2(n-1)+1, so n = 3 goes
	 * to rows 4 and 5, then raises the counter. Only one branch matches per call.
	 */
	public void addGrainSizeLayer() {
		if (nextGrainSizeLayerRow.equals(3)) {
			Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
			compLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(compLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			grainSizeGridPane.add(layer3GrainSizeTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(thickLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer3ThicknessTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer3ThicknessUnit, 2, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
		}
		if (nextGrainSizeLayerRow.equals(4)) {
			Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
			compLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(compLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			grainSizeGridPane.add(layer4GrainSizeTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(thickLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer4ThicknessTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer4ThicknessUnit, 2, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
		}
		if (nextGrainSizeLayerRow.equals(5)) {
			Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
			compLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(compLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			grainSizeGridPane.add(layer5GrainSizeTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(thickLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer5ThicknessTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer5ThicknessUnit, 2, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
		}
		if (nextGrainSizeLayerRow.equals(6)) {
			Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
			compLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(compLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			grainSizeGridPane.add(layer6GrainSizeTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(thickLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer6ThicknessTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer6ThicknessUnit, 2, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
		}
		if (nextGrainSizeLayerRow.equals(7)) {
			Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
			compLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(compLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			grainSizeGridPane.add(layer7GrainSizeTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(thickLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer7ThicknessTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer7ThicknessUnit, 2, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
		}
		if (nextGrainSizeLayerRow.equals(8)) {
			Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
			compLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(compLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			grainSizeGridPane.add(layer8GrainSizeTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(thickLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer8ThicknessTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer8ThicknessUnit, 2, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
		}
		if (nextGrainSizeLayerRow.equals(9)) {
			Label compLabel = new Label("Layer " + nextGrainSizeLayerRow + " Grain Size:");
			compLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(compLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			grainSizeGridPane.add(layer9GrainSizeTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextGrainSizeLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			grainSizeGridPane.add(thickLabel, 0, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer9ThicknessTextField, 1, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
			grainSizeGridPane.add(grainSizeLayer9ThicknessUnit, 2, 2 * (nextGrainSizeLayerRow-1) + 1, 1, 1);
		}
		// The counter rises even when no branch matched, so clicks after layer 9 add nothing.
		nextGrainSizeLayerRow++;
	}

	/**
	 * Rebuilds the composition section the same way setupGrainSizeInterface builds grain size:
	 * fixed layers 1 and 2, stored layers 3 to 9 on their own rows, the add button and the notes
	 * row. Stored values overwrite the text of the layers they cover.
	 */
	public void setupCompositionInterface() {
		compositionVBox.getChildren().clear();
		// Clearing the grid and resetting nextLayerRow together keep later add clicks aligned with
		// the rows actually shown.
		compositionGridPane.getChildren().clear();
		nextLayerRow = 3;
		
		VBox thisVBox = new VBox();
		thisVBox.setSpacing(3);
		thisVBox.setPadding(new Insets(0,0,0,27));
		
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
		
		// Rows 0 to 3 hold layers 1 and 2, composition on the even row and thickness with unit on
		// the odd row.
		compositionGridPane.add(layer1CompositionLabel, 0, 0, 1, 1);
		compositionGridPane.add(layer1CompositionTextField, 1, 0, 1, 1);
		
		compositionGridPane.add(layer1ThicknessLabel, 0, 1, 1, 1);
		compositionGridPane.add(layer1ThicknessTextField, 1, 1, 1, 1);
		compositionGridPane.add(layer1ThicknessUnit, 2, 1, 1, 1);
		
		compositionGridPane.add(layer2CompositionLabel, 0, 2, 1, 1);
		compositionGridPane.add(layer2CompositionTextField, 1, 2, 1, 1);
		
		compositionGridPane.add(layer2ThicknessLabel, 0, 3, 1, 1);
		compositionGridPane.add(layer2ThicknessTextField, 1, 3, 1, 1);
		compositionGridPane.add(layer2ThicknessUnit, 2, 3, 1, 1);
		
		thisVBox.getChildren().add(compositionGridPane);
		
		HBox addButtonHBox = new HBox();
		addButtonHBox.setAlignment(Pos.CENTER_LEFT);
		addButtonHBox.setSpacing(5);
		
		Image addRowImage = new Image("org/pritara/images/icons8-add-96.png");
		ImageView addRowImageView = new ImageView(addRowImage);
		addRowImageView.setFitWidth(15);
		addRowImageView.setFitHeight(15);
		// Each click reveals the next composition layer through nextLayerRow.
		addRowImageView.setOnMouseClicked(e -> addCompositionLayer());
		addRowImageView.setPickOnBounds(true);
		addButtonHBox.getChildren().add(addRowImageView);
		
		Label addLayerLabel = new Label("Add Layer");
		addLayerLabel.setTextFill(Color.web("#999999"));
		addButtonHBox.getChildren().add(addLayerLabel);
		
		thisVBox.getChildren().add(addButtonHBox);
		
		HBox compositionNotesHBox = new HBox();
		// Same 89-pixel gap as the grain size notes row, so both sections line up alike.
		compositionNotesHBox.setSpacing(89);
		compositionNotesHBox.setAlignment(Pos.CENTER_LEFT);
		
		compositionNotesHBox.getChildren().addAll(compositionNotesLabel, compositionNotesTextField);
		thisVBox.getChildren().add(compositionNotesHBox);
		
		if (currentFabric.fabricCompositionInfo != null) {
			if (currentFabric.fabricCompositionInfo.layers != null) {
				if (currentFabric.fabricCompositionInfo.layers.length > 0) {
					// As with grain size, index i fills layer i+1 and stored layers beyond nine
					// are not shown.
					for (int i = 0 ; i < currentFabric.fabricCompositionInfo.layers.length ; i ++) {
						if (i == 0) {
							layer1CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							// The plain form of the stored thickness, e.g. "2.0" or "0.00010",
							// passes the layer 1 filter. thicknessUnits must be non-null, since
							// equals is called on it.
							layer1ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer1ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer1ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer1ThicknessUnit.getSelectionModel().select(2);
							}
						}
						if (i == 1) {
							layer2CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							layer2ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer2ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer2ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer2ThicknessUnit.getSelectionModel().select(2);
							}
						}
						// Index 2 goes to rows 4 and 5; each added layer raises nextLayerRow so
						// the add button continues after it.
						if (i == 2) {
							layer3CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							layer3ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer3ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer3ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer3ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Composition:");
							compLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							compositionGridPane.add(layer3CompositionTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer3ThicknessTextField, 1, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer3ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextLayerRow++;
						}
						if (i == 3) {
							layer4CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							layer4ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer4ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer4ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer4ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Composition:");
							compLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							compositionGridPane.add(layer4CompositionTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer4ThicknessTextField, 1, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer4ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextLayerRow++;
						}
						if (i == 4) {
							layer5CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							layer5ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer5ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer5ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer5ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Composition:");
							compLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							compositionGridPane.add(layer5CompositionTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer5ThicknessTextField, 1, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer5ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextLayerRow++;
						}
						if (i == 5) {
							layer6CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							layer6ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer6ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer6ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer6ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Composition:");
							compLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							compositionGridPane.add(layer6CompositionTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer6ThicknessTextField, 1, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer6ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextLayerRow++;
						}
						if (i == 6) {
							layer7CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							layer7ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer7ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer7ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer7ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Composition:");
							compLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							compositionGridPane.add(layer7CompositionTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer7ThicknessTextField, 1, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer7ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextLayerRow++;
						}
						if (i == 7) {
							layer8CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							layer8ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer8ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer8ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer8ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Composition:");
							compLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							compositionGridPane.add(layer8CompositionTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer8ThicknessTextField, 1, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer8ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							nextLayerRow++;
						}
						if (i == 8) {
							layer9CompositionTextField.setText(currentFabric.fabricCompositionInfo.layers[i].composition);
							layer9ThicknessTextField.setText(BigDecimal.valueOf(currentFabric.fabricCompositionInfo.layers[i].thickness).toPlainString());
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("um")) {
								layer9ThicknessUnit.getSelectionModel().select(0);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("mm")) {
								layer9ThicknessUnit.getSelectionModel().select(1);
							}
							if (currentFabric.fabricCompositionInfo.layers[i].thicknessUnits.equals("cm")) {
								layer9ThicknessUnit.getSelectionModel().select(2);
							}
							String showNum = String.valueOf(i+1);
							Label compLabel = new Label("Layer " + showNum + " Composition:");
							compLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(compLabel, 0, 2 * i + 0, 1, 1);
							compositionGridPane.add(layer9CompositionTextField, 1, 2 * i + 0, 1, 1);
							
							Label thickLabel = new Label("Layer " + showNum + " Thickness:");
							thickLabel.setFont(new Font("System", fontSize));
							compositionGridPane.add(thickLabel, 0, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer9ThicknessTextField, 1, 2 * i + 1, 1, 1);
							compositionGridPane.add(layer9ThicknessUnit, 2, 2 * i + 1, 1, 1);
							
							// With all nine stored, the counter ends at 10 and further add clicks
							// add nothing.
							nextLayerRow++;
						}
					}
				}
			}
		}
		
		// Notes load after the layers and only when stored.
		if (currentFabric.fabricCompositionInfo != null) {
			if (currentFabric.fabricCompositionInfo.compositionNotes != null) {
				compositionNotesTextField.setText(currentFabric.fabricCompositionInfo.compositionNotes);
			}
		}
		
		// The section is attached only after all rows and values are in place.
		compositionVBox.getChildren().add(thisVBox);
	}
	
	/**
	 * Reveals composition layer n = nextLayerRow on rows 2(n-1) and 2(n-1)+1, e.g. n = 7 on rows
	 * 12 and 13, with fresh labels; the fields themselves are the long-lived ones declared at the
	 * top.
	 */
	public void addCompositionLayer() {
		if (nextLayerRow.equals(3)) {
			Label compLabel = new Label("Layer " + nextLayerRow + " Composition:");
			compLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(compLabel, 0, 2 * (nextLayerRow-1) + 0, 1, 1);
			compositionGridPane.add(layer3CompositionTextField, 1, 2 * (nextLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(thickLabel, 0, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer3ThicknessTextField, 1, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer3ThicknessUnit, 2, 2 * (nextLayerRow-1) + 1, 1, 1);
		}
		if (nextLayerRow.equals(4)) {
			Label compLabel = new Label("Layer " + nextLayerRow + " Composition:");
			compLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(compLabel, 0, 2 * (nextLayerRow-1) + 0, 1, 1);
			compositionGridPane.add(layer4CompositionTextField, 1, 2 * (nextLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(thickLabel, 0, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer4ThicknessTextField, 1, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer4ThicknessUnit, 2, 2 * (nextLayerRow-1) + 1, 1, 1);
		}
		if (nextLayerRow.equals(5)) {
			Label compLabel = new Label("Layer " + nextLayerRow + " Composition:");
			compLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(compLabel, 0, 2 * (nextLayerRow-1) + 0, 1, 1);
			compositionGridPane.add(layer5CompositionTextField, 1, 2 * (nextLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(thickLabel, 0, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer5ThicknessTextField, 1, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer5ThicknessUnit, 2, 2 * (nextLayerRow-1) + 1, 1, 1);
		}
		if (nextLayerRow.equals(6)) {
			Label compLabel = new Label("Layer " + nextLayerRow + " Composition:");
			compLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(compLabel, 0, 2 * (nextLayerRow-1) + 0, 1, 1);
			compositionGridPane.add(layer6CompositionTextField, 1, 2 * (nextLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(thickLabel, 0, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer6ThicknessTextField, 1, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer6ThicknessUnit, 2, 2 * (nextLayerRow-1) + 1, 1, 1);
		}
		if (nextLayerRow.equals(7)) {
			Label compLabel = new Label("Layer " + nextLayerRow + " Composition:");
			compLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(compLabel, 0, 2 * (nextLayerRow-1) + 0, 1, 1);
			compositionGridPane.add(layer7CompositionTextField, 1, 2 * (nextLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(thickLabel, 0, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer7ThicknessTextField, 1, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer7ThicknessUnit, 2, 2 * (nextLayerRow-1) + 1, 1, 1);
		}
		if (nextLayerRow.equals(8)) {
			Label compLabel = new Label("Layer " + nextLayerRow + " Composition:");
			compLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(compLabel, 0, 2 * (nextLayerRow-1) + 0, 1, 1);
			compositionGridPane.add(layer8CompositionTextField, 1, 2 * (nextLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(thickLabel, 0, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer8ThicknessTextField, 1, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer8ThicknessUnit, 2, 2 * (nextLayerRow-1) + 1, 1, 1);
		}
		if (nextLayerRow.equals(9)) {
			Label compLabel = new Label("Layer " + nextLayerRow + " Composition:");
			compLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(compLabel, 0, 2 * (nextLayerRow-1) + 0, 1, 1);
			compositionGridPane.add(layer9CompositionTextField, 1, 2 * (nextLayerRow-1) + 0, 1, 1);
			
			Label thickLabel = new Label("Layer " + nextLayerRow + " Thickness:");
			thickLabel.setFont(new Font("System", fontSize));
			compositionGridPane.add(thickLabel, 0, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer9ThicknessTextField, 1, 2 * (nextLayerRow-1) + 1, 1, 1);
			compositionGridPane.add(layer9ThicknessUnit, 2, 2 * (nextLayerRow-1) + 1, 1, 1);
		}
		// Raised on every call, so the counter also passes 9 and later clicks have no effect.
		nextLayerRow++;
	}
	
	/**
	 * Keeps "All Phases" in step with the mineral boxes: with 3 minerals, 3 ticked ticks it and 2
	 * ticked clears it. setSelected does not fire the master box's action handler, so this never
	 * re-runs shapeCheckAllPhases.
	 */
	public void shapePhaseCheckBoxChanged() {
		if (shapeNumPhasesChecked() != numPhases) {
			shapeAllPhasesCheckBox.setSelected(false);
		} else {
			shapeAllPhasesCheckBox.setSelected(true);

		}
		updateNextButton();
	}
	
	/**
	 * Counts ticked mineral boxes by reading column 0, rows 0 to numPhases-1; the "All Phases" box
	 * on row numPhases is outside that range and is not counted. Returns 0 when numPhases is 0.
	 */
	public Integer shapeNumPhasesChecked() {
		Integer checkedCount = 0;
		for (int i = 0 ; i < numPhases ; i ++) {
			Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
			CheckBox thisCheckBox = (CheckBox) checkNode;
			if (thisCheckBox.isSelected()) {
				checkedCount++;
			}
		}
		return checkedCount;
	}
	
	/**
	 * Applies the master box's new state to every mineral, then refreshes Next once for the whole
	 * batch.
	 */
	public void shapeAllPhasesCheckBoxChanged() {
		if (shapeAllPhasesCheckBox.isSelected()) {
			System.out.println("checked");
			shapeCheckAllPhases();
		} else {
			System.out.println("not checked");
			shapeUnCheckAllPhases();
		}
		updateNextButton();
	}
	
	/**
	 * setSelected on the mineral boxes does not fire their action handlers, so
	 * shapePhaseCheckBoxChanged is not run once per box.
	 */
	public void shapeCheckAllPhases() {
		for (int i = 0 ; i < numPhases ; i ++) {
			Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
			CheckBox thisCheckBox = (CheckBox) checkNode;
			thisCheckBox.setSelected(true);
		}
	}
	
	/**
	 * Clears every mineral box by position, the reverse of shapeCheckAllPhases.
	 */
	public void shapeUnCheckAllPhases() {
		for (int i = 0 ; i < numPhases ; i ++) {
			Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
			CheckBox thisCheckBox = (CheckBox) checkNode;
			thisCheckBox.setSelected(false);
		}
	}
	
	/**
	 * Returns the names of ticked minerals in row order, read from the Label in column 1 of the
	 * same row; with nothing ticked it returns an empty array.
	 */
	public String[] shapeGetCheckedPhases() {
		String[] returnPhases = new String[0];
		for (int i = 0 ; i < numPhases ; i ++) {
			Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
			CheckBox thisCheckBox = (CheckBox) checkNode;
			if (thisCheckBox.isSelected()) {
				// The name comes from the row's Label, which doSetup built from mineral.name, the
				// same value as the box's user data.
				Node labelNode = getNodeByRowColumnIndex(1, i, shapePhasesGridPane);
				Label thisLabel = (Label) labelNode;
				returnPhases = ArrayUtils.add(returnPhases, thisLabel.getText());
			}
		}
		return returnPhases;
	}
	
	/**
	 * Must be set before Next is pressed; doNext hands the finished fabric to this object.
	 */
	public void setEditFabricInfo(editFabricInfo editFabricInfo) {
		this.editFabricInfo = editFabricInfo;
	}
	
	/**
	 * Stores the value only; nothing in this class reads it afterwards.
	 */
	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}
	
	/**
	 * Shared by every unit picker to turn an item into its visible text.
	 */
	StringConverter stringConverter = new StringConverter<SimplePickerType>() {
        @Override
        public String toString(SimplePickerType object) {
            // Shows the item's name, while doNext stores its id; each item here is built with the
            // same text for both arguments.
            return object.name;
        }

        @Override
        public SimplePickerType fromString(String string) {
            return null;
        }
    };
    
    /**
     * Linear search of the grid's children for the first node at the given column and row, note
     * the column-first argument order; null when none matches. Every child searched here was
     * placed with GridPane.add, which sets both constraints that are unboxed in the comparison.
     */
    public Node getNodeByRowColumnIndex(int column,int row,GridPane gridPane) {
        Node result = null;
        ObservableList<Node> children = gridPane.getChildren();
        for(Node node : children) {
            if(GridPane.getRowIndex(node) == row && GridPane.getColumnIndex(node) == column) {
                result = node;
                break;
            }
        }
        return result;
    }
	
    /**
     * Must be called before doSetup, which reads this fabric through setupCurrentFabric and the
     * phase grid builder.
     */
    public void setCurrentFabric(FabricType currentFabric) {
    	this.currentFabric = currentFabric;
    }
    
    /**
     * Kept for doNext, which returns it with the new fabric.
     */
    public void setRowNum(Integer rowNum) {
    	this.rowNum = rowNum;
    }

	/**
	 * Sets both the array and its length, so four minerals give numPhases 4; must run before
	 * doSetup, which builds one checkbox row per entry.
	 */
	public void setMinerals(MineralType[] minerals) {
		this.minerals = minerals;
		this.numPhases = minerals.length;
	}
	
}
