/*
 * Runs a dialog that edits one grain size entry. doSetup prefills the unit choice and the mean,
 * median, mode and standard deviation fields from thisGrainSize, then builds a mineral checkbox
 * grid with an all-grains row. minerals, thisGrainSize, rowNum and editGrainInfo must be set, and
 * the FXML fields injected, before doSetup runs. The checkbox handlers call updateNextButton,
 * which decides whether Next is shown. doNext parses the fields into a new GrainSizeType, passes
 * it with rowNum to editGrainInfo and closes the window; Cancel closes the window without sending
 * anything.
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
import org.pritara.datatypes.GrainSizeType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.SimplePickerType;

public class editGrainSize {

	editGrainInfo editGrainInfo = null;

	GrainSizeType thisGrainSize = null;

	/**
	 * Rows 0 to numPhases-1 hold a mineral checkbox in column 0 and its name label in column 1,
	 * and the next row holds allPhasesCheckBox.
	 */
	GridPane phasesGridPane = new GridPane();
	CheckBox allPhasesCheckBox = new CheckBox();

	MineralType minerals[] = null;
	Integer rowNum = null;
	Integer numPhases = null;

	@FXML
	private Button cancelButton;

	@FXML
	private Button nextButton;

	@FXML
	private VBox phasesVBox;

	@FXML
	private TextField meanTextField;

	@FXML
	private TextField medianTextField;

	@FXML
	private TextField modeTextField;

	@FXML
	private TextField standardDeviationTextField;

	@FXML
	private ChoiceBox<SimplePickerType> sizeUnitChoiceBox;
	
	@FXML
	void doCancel(ActionEvent event) {
		// Closes the dialog without passing anything to editGrainInfo.
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
    	thisStage.close();
	}

	@FXML
	void doNext(ActionEvent event) throws IOException {
		
		GrainSizeType newGrainSize = new GrainSizeType();
		newGrainSize.setPhases(getCheckedPhases());
		
		// An empty field leaves that value unset on the new object. Non-empty text goes through
		// Double.valueOf, which throws NumberFormatException for text such as "12 um" and ends the
		// handler before anything is sent.
		if (!meanTextField.getText().equals("")) {
			newGrainSize.setMean(Double.valueOf(meanTextField.getText()));
		}
		if (!medianTextField.getText().equals("")) {
			newGrainSize.setMedian(Double.valueOf(medianTextField.getText()));
		}
		if (!modeTextField.getText().equals("")) {
			newGrainSize.setMode(Double.valueOf(modeTextField.getText()));
		}
		if (!standardDeviationTextField.getText().equals("")) {
			newGrainSize.setStandardDeviation(Double.valueOf(standardDeviationTextField.getText()));
		}
		// If no unit is selected, which happens when the stored unit matched none of um, mm or cm,
		// the stored unit is carried over.
		SimplePickerType selectedUnit = sizeUnitChoiceBox.getSelectionModel().getSelectedItem();
		newGrainSize.setSizeUnit(selectedUnit != null ? selectedUnit.id : thisGrainSize.sizeUnit);
		
		editGrainInfo.receiveNewGrainSize(newGrainSize, rowNum);
    	
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();
    	thisStage.close();
	}

	public void doSetup() {
		
		numPhases = minerals.length;
		
		sizeUnitChoiceBox.setConverter(stringConverter);
		// Item order matches the select indices below: 0 is um, 1 is mm and 2 is cm. A stored unit
		// that matches none of these leaves nothing selected.
		sizeUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
		sizeUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
		sizeUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
		
		if (thisGrainSize.sizeUnit.equals("um")) {
			sizeUnitChoiceBox.getSelectionModel().select(0);
		} else if (thisGrainSize.sizeUnit.equals("mm")) {
			sizeUnitChoiceBox.getSelectionModel().select(1);
		} else if (thisGrainSize.sizeUnit.equals("cm")) {
			sizeUnitChoiceBox.getSelectionModel().select(2);
		}
		
		// A null value leaves its field empty; otherwise the double is shown through
		// String.valueOf, so 12.5 becomes "12.5".
		if (thisGrainSize.mean != null) {
			meanTextField.setText(String.valueOf(thisGrainSize.mean));
		}
		if (thisGrainSize.median != null) {
			medianTextField.setText(String.valueOf(thisGrainSize.median));
		}
		if (thisGrainSize.mode != null) {
			modeTextField.setText(String.valueOf(thisGrainSize.mode));
		}
		if (thisGrainSize.standardDeviation != null) {
			standardDeviationTextField.setText(String.valueOf(thisGrainSize.standardDeviation));
		}

    	phasesGridPane.setVgap(3);
    	phasesGridPane.setHgap(3);
    	
    	Integer rowVal = 0;
		
		// A mineral starts checked when its name is in thisGrainSize.phases.
		for (MineralType mineral : minerals) {
			CheckBox mineralCheckBox = new CheckBox();
			if (ArrayUtils.contains(thisGrainSize.phases, mineral.name)) {
				mineralCheckBox.setSelected(true);
			}
			mineralCheckBox.setOnAction(e -> phaseCheckBoxChanged());
			phasesGridPane.add(mineralCheckBox, 0, rowVal, 1, 1);
			phasesGridPane.add(new Label(mineral.name), 1, rowVal, 1, 1);
			rowVal++;
		}
		// Starts with the all-grains box checked when every mineral is already included.
		if (getCheckedPhases().length == minerals.length) {
			allPhasesCheckBox.setSelected(true);
		}
		allPhasesCheckBox.setOnAction(e -> allPhasesCheckBoxChanged());
		phasesGridPane.add(allPhasesCheckBox, 0, rowVal, 1, 1);
		phasesGridPane.add(new Label("All Grains"), 1, rowVal, 1, 1);
		
		phasesVBox.getChildren().add(phasesGridPane);
		
		// Evaluated once here, so Next reflects the prefilled values when the dialog opens.
		updateNextButton();
	}

	/**
	 * Next needs at least one mineral checked and at least one of mean, median or mode filled in;
	 * standard deviation alone does not count. For example, a blank mean, a median of "40" and one
	 * checked mineral show Next.
	 */
	public void updateNextButton() {
    	if (numPhasesChecked() > 0 && (!meanTextField.getText().equals("") || !medianTextField.getText().equals("") || !modeTextField.getText().equals(""))) {
    		nextButton.setVisible(true);
    	} else {
    		nextButton.setVisible(false);
    	}
    }
	
	/**
	 * Calling setSelected on the mineral boxes does not fire their action handlers, so Next is
	 * refreshed here directly.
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
     * Runs from each mineral box's handler. It updates the all-grains box from the count of
     * checked mineral boxes, then refreshes Next.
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
     * Counts only the mineral rows; the all-grains row lies outside 0..numPhases-1.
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
     * Returns the label texts of the checked minerals in row order, or an empty array when none
     * are checked.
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

	public GrainSizeType getThisGrainSize() {
		return thisGrainSize;
	}

	public void setThisGrainSize(GrainSizeType thisGrainSize) {
		this.thisGrainSize = thisGrainSize;
	}

	public Integer getRowNum() {
		return rowNum;
	}

	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}

	public MineralType[] getMinerals() {
		return minerals;
	}

	public void setMinerals(MineralType[] minerals) {
		this.minerals = minerals;
	}
	
	/**
	 * Returns the first child at the given column and row, or null if there is none. The column
	 * argument comes before the row.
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
	 * Shows each unit by its name; fromString returns null.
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
