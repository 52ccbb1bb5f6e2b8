/*
 * Runs a dialog that edits one grain shape entry. doSetup builds a grid with one checkbox and
 * label per mineral plus an all-grains row, and fills the shape ChoiceBox from the existing
 * GrainShapeType. The caller must set minerals, thisGrainShape, rowNum and editGrainInfo, and the
 * FXML fields must be injected, before doSetup runs. Checkbox, choice and text handlers feed
 * updateNextButton, which shows Next only when the input is complete. doNext reads the grid and
 * the choice back into a new GrainShapeType, hands it with rowNum to editGrainInfo, and closes the
 * window.
 */
package org.pritara.grainInfo;

import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.GrainShapeType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.SimplePickerType;

public class editGrainShape {

	/**
	 * Receives the finished shape in doNext, so it must be set before Next is pressed.
	 */
	editGrainInfo editGrainInfo = null;
	
	/**
	 * Existing shape used only to prefill the checkboxes and the shape choice in doSetup; doNext
	 * builds a separate object instead of changing this one.
	 */
	GrainShapeType thisGrainShape = null;
	
	/**
	 * Rows 0 to numPhases-1 hold a mineral checkbox in column 0 and its name label in column 1,
	 * and the row after them holds allPhasesCheckBox. Every loop and lookup below depends on this
	 * layout.
	 */
	GridPane phasesGridPane = new GridPane();
	CheckBox allPhasesCheckBox = new CheckBox();
	
	MineralType minerals[] = null;
	/**
	 * Passed back unchanged to editGrainInfo with the new shape.
	 */
	Integer rowNum = null;
    /**
     * Set from minerals.length in doSetup. It bounds every loop over the mineral rows, which keeps
     * the all-grains row out of the counts.
     */
    Integer numPhases = null;

    @FXML
    private VBox wholeGrainShapeVBox;

    @FXML 
    private VBox phasesVBox;
    
    @FXML
    private ChoiceBox<SimplePickerType> shapeShapeChoiceBox;

    @FXML
    private TextField shapeOtherShapeTextField;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    void doCancel(ActionEvent event) {

    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
    	
    	GrainShapeType newGrainShape = new GrainShapeType();
    	newGrainShape.setPhases(getCheckedPhases());
    	
    	// Choosing Other stores the text typed by the user. Any other choice stores its id, which
    	// equals its display name for every item added in doSetup.
    	if (shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
    		newGrainShape.shape = shapeOtherShapeTextField.getText();
    	} else {
    		newGrainShape.shape = shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id;
    	}
    	
    	editGrainInfo.receiveNewGrainShape(newGrainShape, rowNum);
    	
    	// The Next button's window is this dialog's Stage, so closing it ends the edit.
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();
    	thisStage.close();
    }
    
    public void doSetup() {
    	
    	// Must be set before any handler runs, since every checkbox loop reads numPhases.
    	numPhases = minerals.length;
    	
    	phasesGridPane.setVgap(3);
    	phasesGridPane.setHgap(3);
    	
    	Integer rowVal = 0;
		
		for (MineralType mineral : minerals) {
			CheckBox mineralCheckBox = new CheckBox();
			// A mineral starts checked when its name appears in the existing shape's phases array.
			if (ArrayUtils.contains(thisGrainShape.phases, mineral.name)) {
				mineralCheckBox.setSelected(true);
			}
			mineralCheckBox.setOnAction(e -> phaseCheckBoxChanged());
			phasesGridPane.add(mineralCheckBox, 0, rowVal, 1, 1);
			phasesGridPane.add(new Label(mineral.name), 1, rowVal, 1, 1);
			rowVal++;
		}
		// A shape that already covers every mineral opens with the all-grains box set. With no
		// minerals, 0 checked equals 0 minerals and the box starts checked.
		if (getCheckedPhases().length == minerals.length) {
			allPhasesCheckBox.setSelected(true);
		}
		allPhasesCheckBox.setOnAction(e -> allPhasesCheckBoxChanged());
		phasesGridPane.add(allPhasesCheckBox, 0, rowVal, 1, 1);
		phasesGridPane.add(new Label("All Grains"), 1, rowVal, 1, 1);
		
		phasesVBox.getChildren().add(phasesGridPane);
		
		shapeShapeChoiceBox.setConverter(stringConverter);
		// Item order fixes the indices used by the select calls below: 0 is the placeholder, 1 to
		// 7 are the named shapes and 8 is Other.
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("Euhedral", "Euhedral"));
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("Subhedral", "Subhedral"));
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("Anhedral", "Anhedral"));
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("Angular", "Angular"));
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("Subangular", "Subangular"));
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("Subrounded", "Subrounded"));
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("Rounded", "Rounded"));
		shapeShapeChoiceBox.getItems().add(new SimplePickerType("Other", "Other"));
		
		// For example, a stored shape of "Angular" selects index 4. Any value that matches none of
		// the seven names is treated as free text: Other is selected and the value is shown in the
		// text field, which is made visible.
		if (thisGrainShape.shape.equals("Euhedral")) {
			shapeShapeChoiceBox.getSelectionModel().select(1);
		} else if (thisGrainShape.shape.equals("Subhedral")) {
			shapeShapeChoiceBox.getSelectionModel().select(2);
		} else if (thisGrainShape.shape.equals("Anhedral")) {
			shapeShapeChoiceBox.getSelectionModel().select(3);
		} else if (thisGrainShape.shape.equals("Angular")) {
			shapeShapeChoiceBox.getSelectionModel().select(4);
		} else if (thisGrainShape.shape.equals("Subangular")) {
			shapeShapeChoiceBox.getSelectionModel().select(5);
		} else if (thisGrainShape.shape.equals("Subrounded")) {
			shapeShapeChoiceBox.getSelectionModel().select(6);
		} else if (thisGrainShape.shape.equals("Rounded")) {
			shapeShapeChoiceBox.getSelectionModel().select(7);
		} else {
			shapeShapeChoiceBox.getSelectionModel().select(8);
			shapeOtherShapeTextField.setText(thisGrainShape.shape);
			shapeOtherShapeTextField.setVisible(true);
		} 
		// Switching away from Other hides and clears the text, so doNext cannot save a stale
		// value.
		shapeShapeChoiceBox.setOnAction(e -> {
			if (shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
				shapeOtherShapeTextField.setVisible(true);
			} else {
				shapeOtherShapeTextField.setVisible(false);
				shapeOtherShapeTextField.setText("");
			}
			updateNextButton();
		});
		// Re-evaluates Next on each keystroke, so an empty Other text keeps it hidden.
		shapeOtherShapeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
			updateNextButton();
		});
    }
    
    /**
     * Next appears only when at least one mineral is checked, the shape is not the "Select..."
     * placeholder (whose id is ""), and the Other text is filled in if Other is chosen.
     */
    public void updateNextButton() {
    	if (numPhasesChecked() > 0 && !shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id.equals("") && isShapeOtherValid()) {
    		nextButton.setVisible(true);
    	} else {
    		nextButton.setVisible(false);
    	}
    }
    
    /**
     * Returns false only when Other is chosen and its text field is empty; every other selection
     * counts as valid.
     */
    public boolean isShapeOtherValid() {
    	Boolean isValid = true;
    	if (shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other") && shapeOtherShapeTextField.getText().equals("")) {
    		isValid = false;
    	}
    	return isValid;
    }
    
    /**
     * Calling setSelected on the mineral boxes does not raise their action events, so
     * phaseCheckBoxChanged does not run. Next is therefore refreshed here instead.
     */
    public void allPhasesCheckBoxChanged() {
		if (allPhasesCheckBox.isSelected()) {
			System.out.println("checked");
			checkAllPhases();
		} else {
			System.out.println("not checked");
			unCheckAllPhases();
		}
		updateNextButton();
    }
    
    /**
     * Looks up the column-0 node in each mineral row; the cast relies on the grid layout built in
     * doSetup.
     */
    public void checkAllPhases() {
    	for (int i = 0; i < numPhases; i++) {
    		Node checkNode = getNodeByRowColumnIndex(0, i, phasesGridPane);
			CheckBox thisCheckBox = (CheckBox) checkNode;
			thisCheckBox.setSelected(true);
    	}
    }
    
    public void unCheckAllPhases() {
    	for (int i = 0; i < numPhases; i++) {
    		Node checkNode = getNodeByRowColumnIndex(0, i, phasesGridPane);
			CheckBox thisCheckBox = (CheckBox) checkNode;
			thisCheckBox.setSelected(false);
    	}
    }
    
    /**
     * Runs from each mineral box's action handler. It sets or clears the all-grains box from the
     * number of checked mineral boxes, then refreshes Next.
     */
    public void phaseCheckBoxChanged() {
    	if (numPhasesChecked() != numPhases) {
    		allPhasesCheckBox.setSelected(false);
    	} else {
    		allPhasesCheckBox.setSelected(true);
    	}
    	updateNextButton();
    }
    
    /**
     * Counts selected boxes in the mineral rows only; the all-grains row lies outside
     * 0..numPhases-1.
     */
    public Integer numPhasesChecked() {
    	Integer checkedCount = 0;
    	for (int i = 0; i < numPhases; i++) {
    		Node checkNode = getNodeByRowColumnIndex(0, i, phasesGridPane);
			CheckBox thisCheckBox = (CheckBox) checkNode;
			if (thisCheckBox.isSelected()) {
				checkedCount++;
			}
    	}
    	return checkedCount;
    }
    
    /**
     * Returns the label text of each checked row, in row order, building a new array for each hit.
     * For example, minerals Quartz, Feldspar and Mica with rows 0 and 2 checked give {"Quartz",
     * "Mica"}; with none checked the result is an empty array.
     */
    public String[] getCheckedPhases() {
    	String[] returnPhases = {};
    	for (int i = 0; i < numPhases; i++) {
    		Node checkNode = getNodeByRowColumnIndex(0, i, phasesGridPane);
			CheckBox thisCheckBox = (CheckBox) checkNode;
			if (thisCheckBox.isSelected()) {
				Node labelNode = getNodeByRowColumnIndex(1, i, phasesGridPane);
				Label thisLabel = (Label) labelNode;
				returnPhases = ArrayUtils.add(returnPhases, thisLabel.getText());
			}
    	}
    	return returnPhases;
    }

	public editGrainInfo getEditGrainInfo() {
		return editGrainInfo;
	}

	public void setEditGrainInfo(editGrainInfo editGrainInfo) {
		this.editGrainInfo = editGrainInfo;
	}

	public GrainShapeType getThisGrainShape() {
		return thisGrainShape;
	}

	public void setThisGrainShape(GrainShapeType thisGrainShape) {
		this.thisGrainShape = thisGrainShape;
	}

	public GridPane getPhasesGridPane() {
		return phasesGridPane;
	}

	public void setPhasesGridPane(GridPane phasesGridPane) {
		this.phasesGridPane = phasesGridPane;
	}

	public CheckBox getAllPhasesCheckBox() {
		return allPhasesCheckBox;
	}

	public void setAllPhasesCheckBox(CheckBox allPhasesCheckBox) {
		this.allPhasesCheckBox = allPhasesCheckBox;
	}

	public MineralType[] getMinerals() {
		return minerals;
	}

	public void setMinerals(MineralType[] minerals) {
		this.minerals = minerals;
	}

	public Integer getRowNum() {
		return rowNum;
	}

	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}

	public Integer getNumPhases() {
		return numPhases;
	}

	public void setNumPhases(Integer numPhases) {
		this.numPhases = numPhases;
	}
	
	/**
	 * Scans the grid's children in order and returns the first node at the given column and row,
	 * or null if there is none. The column argument comes before the row.
	 */
	public Node getNodeByRowColumnIndex (final int column, final int row, GridPane gridPane) {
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
	
	/**
	 * Shows each picker by its name. fromString returns null, so text is never turned back into a
	 * picker.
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
}
