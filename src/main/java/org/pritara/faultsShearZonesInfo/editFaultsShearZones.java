/*
 * Runs a JavaFX dialog that edits one fault or shear zone record and returns the edited copy to a
 * parent editor. The caller sets the parent, the record and its row number, then calls doSetup.
 * doSetup ticks check boxes to match the record's shear senses and indicators, builds the offset
 * and width inputs and loads any earlier values. doNext builds a fresh record from the current
 * controls, passes it with the row number to the parent's receiveEditedFaultZone and closes the
 * window, while doCancel closes the window without passing anything. doSetup matches the same
 * label strings that doNext writes, so the two methods must keep them identical.
 */
package org.pritara.faultsShearZonesInfo;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.FaultsShearZonesIndicatorsType;
import org.pritara.datatypes.FaultsShearZonesShearSenseType;
import org.pritara.datatypes.FaultsShearZonesType;
import org.pritara.datatypes.SimplePickerType;

public class editFaultsShearZones {

	/**
	 * Receives the edited record in doNext, so it must be set before the user can press Next.
	 */
	public editFaultsShearZonesInfo editFaultsShearZonesInfo;
	/**
	 * Read only by doSetup to fill the controls; doNext builds a new object and never changes this
	 * one.
	 */
	public FaultsShearZonesType thisFaultsShearZones;
	/**
	 * Passed back unchanged with the edited record.
	 */
	Integer rowNum;
	
	
	/**
	 * Built in doSetup rather than injected from FXML, so this field and the three below stay null
	 * until doSetup has run.
	 */
	TextField offsetTextField;
	ChoiceBox<SimplePickerType> offsetUnitChoiceBox;
	
	TextField widthTextField;
	ChoiceBox<SimplePickerType> widthUnitChoiceBox;
	
	@FXML
	private CheckBox normalCheckBox;
	@FXML
	private CheckBox reverseCheckBox;
	@FXML
	private CheckBox leftLateralCheckBox;
	@FXML
	private CheckBox rightLateralCheckBox;
	@FXML
	private CheckBox fabricAssymetryCheckBox;
	@FXML
	private CheckBox asymmetricFoldsCheckBox;
	@FXML
	private CheckBox clastAssymetryCheckBox;
	@FXML
	private CheckBox riedelShearsCheckBox;
	@FXML
	private CheckBox clastAlignmentCheckBox;
	@FXML
	private CheckBox offsetMarkerCheckBox;
	@FXML
	private CheckBox slickenfibersCheckBox;
	/**
	 * doSetup replaces the children of this box and of widthHBox with the text field and unit
	 * picker it builds.
	 */
	@FXML
	private HBox offsetHBox;
	@FXML
	private HBox widthHBox;
	
	
	@FXML
	private Button cancelButton;
	@FXML
	private Button nextButton;
	
	/**
	 * Finds the stage through the Next button's scene; the parent is not called.
	 */
	@FXML
	void doCancel(ActionEvent event) {		
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
	}
	
	@FXML
	void doNext(ActionEvent event) {
		// The new record starts empty, and a group with nothing ticked is never set, so it stays
		// unset rather than becoming an empty array.
		FaultsShearZonesType zone = new FaultsShearZonesType();
		
		//Build the array of shear senses.
		if (normalCheckBox.isSelected() || reverseCheckBox.isSelected() || leftLateralCheckBox.isSelected() || rightLateralCheckBox.isSelected()) {
			// ArrayUtils.add returns a new array one element longer each time, and the order
			// follows the check boxes. For example, ticking Normal and Right-lateral gives
			// [Normal, Right-lateral strike slip].
			FaultsShearZonesShearSenseType[] senses = new FaultsShearZonesShearSenseType[0];
			
			if (normalCheckBox.isSelected()) senses = ArrayUtils.add(senses, new FaultsShearZonesShearSenseType("Normal"));
			if (reverseCheckBox.isSelected()) senses = ArrayUtils.add(senses, new FaultsShearZonesShearSenseType("Reverse"));
			if (leftLateralCheckBox.isSelected()) senses = ArrayUtils.add(senses, new FaultsShearZonesShearSenseType("Left-lateral strike slip"));
			if (rightLateralCheckBox.isSelected()) senses = ArrayUtils.add(senses, new FaultsShearZonesShearSenseType("Right-lateral strike slip"));
			
			zone.setShearSenses(senses);
		}
		
		//Build the array of indicators
		if (fabricAssymetryCheckBox.isSelected() || asymmetricFoldsCheckBox.isSelected() || clastAssymetryCheckBox.isSelected() ||
				riedelShearsCheckBox.isSelected() || clastAlignmentCheckBox.isSelected() || offsetMarkerCheckBox.isSelected() || 
				slickenfibersCheckBox.isSelected()) {
			
			FaultsShearZonesIndicatorsType[] indicators = new FaultsShearZonesIndicatorsType[0];
			
			if (fabricAssymetryCheckBox.isSelected()) indicators = ArrayUtils.add(indicators, new FaultsShearZonesIndicatorsType("Fabric Asymmetry"));
			if (asymmetricFoldsCheckBox.isSelected()) indicators = ArrayUtils.add(indicators, new FaultsShearZonesIndicatorsType("Asymmetric Folds"));
			if (clastAssymetryCheckBox.isSelected()) indicators = ArrayUtils.add(indicators, new FaultsShearZonesIndicatorsType("Clast Asymmetry"));
			if (riedelShearsCheckBox.isSelected()) indicators = ArrayUtils.add(indicators, new FaultsShearZonesIndicatorsType("Riedel Shears"));
			if (clastAlignmentCheckBox.isSelected()) indicators = ArrayUtils.add(indicators, new FaultsShearZonesIndicatorsType("Clast Alignment"));
			if (offsetMarkerCheckBox.isSelected()) indicators = ArrayUtils.add(indicators, new FaultsShearZonesIndicatorsType("Offset Marker"));
			if (slickenfibersCheckBox.isSelected()) indicators = ArrayUtils.add(indicators, new FaultsShearZonesIndicatorsType("Slickenfibers"));
			
			zone.setIndicators(indicators);
		}
		
		//Get the offset, if it is set
		if (!offsetTextField.getText().equals("") && !offsetTextField.getText().equals(".")) {
			// The text listener admits only digits with at most one dot, so apart from the empty
			// string the only text Double.valueOf would reject is a lone dot, which the check
			// skips. "3." parses to 3.0 and ".5" to 0.5. The unit has a selection because doSetup
			// selects the first item.
			zone.setOffset(Double.valueOf(offsetTextField.getText()));
			zone.setOffsetUnit(offsetUnitChoiceBox.getSelectionModel().getSelectedItem().id);
		}
		
		//Get the width, if it is set
		if (!widthTextField.getText().equals("") && !widthTextField.getText().equals(".")) {
			zone.setWidth(Double.valueOf(widthTextField.getText()));
			zone.setWidthUnit(widthUnitChoiceBox.getSelectionModel().getSelectedItem().id);
		}
		
		//Send the data to editFaultsShearZonesInfo
		editFaultsShearZonesInfo.receiveEditedFaultZone(rowNum, zone);
		
		//Close this window
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
	}
	
	/**
	 * Must run after FXML injection and after setThisFaultsShearZones. It only sets boxes to
	 * ticked and never clears them, so it expects a freshly loaded dialog.
	 */
	public void doSetup() {
		
		if (thisFaultsShearZones.shearSenses != null && thisFaultsShearZones.shearSenses.length > 0) {
			for (FaultsShearZonesShearSenseType sense : thisFaultsShearZones.shearSenses) {
				// The comparisons are exact and case sensitive. A type matching none of these
				// strings ticks nothing, so the rebuilt record from doNext drops it.
				if (sense.type.equals("Normal")) normalCheckBox.setSelected(true);
				if (sense.type.equals("Reverse")) reverseCheckBox.setSelected(true);
				if (sense.type.equals("Left-lateral strike slip")) leftLateralCheckBox.setSelected(true);
				if (sense.type.equals("Right-lateral strike slip")) rightLateralCheckBox.setSelected(true);
			}
		}
		if (thisFaultsShearZones.indicators != null && thisFaultsShearZones.indicators.length > 0) {
			for (FaultsShearZonesIndicatorsType indicator : thisFaultsShearZones.indicators) {
				if (indicator.type.equals("Fabric Asymmetry")) fabricAssymetryCheckBox.setSelected(true);
				if (indicator.type.equals("Asymmetric Folds")) asymmetricFoldsCheckBox.setSelected(true);
				if (indicator.type.equals("Clast Asymmetry")) clastAssymetryCheckBox.setSelected(true);
				if (indicator.type.equals("Riedel Shears")) riedelShearsCheckBox.setSelected(true);
				if (indicator.type.equals("Clast Alignment")) clastAlignmentCheckBox.setSelected(true);
				if (indicator.type.equals("Offset Marker")) offsetMarkerCheckBox.setSelected(true);
				if (indicator.type.equals("Slickenfibers")) slickenfibersCheckBox.setSelected(true);
			}
		}
		
		offsetTextField = new TextField();
		offsetTextField.textProperty().addListener((observable, oldValue, newValue) -> { //Only allow non-negative decimal values
		    // The pattern accepts "", "12", "12.", ".5" and "1.25". Any other edit, such as "1a",
		    // "-1" or a second dot, puts back the previous text. Every change, including a
		    // rejected one, enables Next.
		    if (!newValue.matches("\\d*(\\.\\d*)?")) offsetTextField.setText(oldValue);
		    nextButton.setDisable(false);
		});
		offsetTextField.setPrefWidth(70);
		
		offsetUnitChoiceBox = new ChoiceBox<SimplePickerType>();
		offsetUnitChoiceBox.setConverter(stringConverter);
		offsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
		offsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
		offsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
		// Makes "um" the default, so doNext always finds a selected unit even when the record had
		// none.
		offsetUnitChoiceBox.getSelectionModel().selectFirst();
		
		offsetHBox.getChildren().clear();
		offsetHBox.getChildren().addAll(offsetTextField, offsetUnitChoiceBox);
		
		
		widthTextField = new TextField();
		widthTextField.textProperty().addListener((observable, oldValue, newValue) -> { //Only allow non-negative decimal values
		    // Uses the same filter as the offset field.
		    if (!newValue.matches("\\d*(\\.\\d*)?")) widthTextField.setText(oldValue);
		    nextButton.setDisable(false);
		});
		widthTextField.setPrefWidth(70);
		
		widthUnitChoiceBox = new ChoiceBox<SimplePickerType>();
		widthUnitChoiceBox.setConverter(stringConverter);
		widthUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
		widthUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
		widthUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
		widthUnitChoiceBox.getSelectionModel().selectFirst();
		
		widthHBox.getChildren().clear();
		widthHBox.getChildren().addAll(widthTextField, widthUnitChoiceBox);
		
		//Set the previous picks
		if (thisFaultsShearZones.offset != null) {
			// Plain text avoids the exponent form that a double can print as. For example, 1.0E-4
			// becomes "0.00010", which passes the field's filter; "1.0E-4" would be refused by the
			// listener and leave the field empty.
			offsetTextField.setText(BigDecimal.valueOf(thisFaultsShearZones.offset).toPlainString());
			// A unit string other than these three leaves the default "um" selected.
			if (thisFaultsShearZones.offsetUnit.equals("um")) offsetUnitChoiceBox.getSelectionModel().select(0);
			if (thisFaultsShearZones.offsetUnit.equals("mm")) offsetUnitChoiceBox.getSelectionModel().select(1);
			if (thisFaultsShearZones.offsetUnit.equals("cm")) offsetUnitChoiceBox.getSelectionModel().select(2);
		}
		if (thisFaultsShearZones.width != null) {
			widthTextField.setText(BigDecimal.valueOf(thisFaultsShearZones.width).toPlainString());
			// Uses the same mapping from unit string to index as the offset picker, which relies
			// on the item order in which doSetup adds the units.
			if (thisFaultsShearZones.widthUnit.equals("um")) widthUnitChoiceBox.getSelectionModel().select(0);
			if (thisFaultsShearZones.widthUnit.equals("mm")) widthUnitChoiceBox.getSelectionModel().select(1);
			if (thisFaultsShearZones.widthUnit.equals("cm")) widthUnitChoiceBox.getSelectionModel().select(2);
		}
	}
	
	//String converter to get the name of the unit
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

	public editFaultsShearZonesInfo getEditFaultsShearZonesInfo() {
		return editFaultsShearZonesInfo;
	}

	/**
	 * Must be set before Next is pressed, because doNext calls the parent without checking for
	 * null.
	 */
	public void setEditFaultsShearZonesInfo(editFaultsShearZonesInfo editFaultsShearZonesInfo) {
		this.editFaultsShearZonesInfo = editFaultsShearZonesInfo;
	}

	public FaultsShearZonesType getThisFaultsShearZones() {
		return thisFaultsShearZones;
	}

	/**
	 * Must be non-null before doSetup, which reads its fields directly.
	 */
	public void setThisFaultsShearZones(FaultsShearZonesType thisFaultsShearZones) {
		this.thisFaultsShearZones = thisFaultsShearZones;
	}

	public Integer getRowNum() {
		return rowNum;
	}

	/**
	 * The value is passed back to the parent as given; nothing here checks it.
	 */
	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}
}
