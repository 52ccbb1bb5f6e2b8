/*
 * JavaFX controller for a dialog that edits one clastic deformation band. The caller sets
 * thisBand, rowNum and editClasticDeformationBandInfo through the setters and then calls doSetup.
 * doSetup builds the dilation and shear sub-controls, the unit pickers, the numeric input filters
 * and the mineral autocomplete, and then copies thisBand into the controls. Each control change
 * calls updateSaveButton, which shows Next only while a band type is checked. doNext builds a new
 * band from the controls, hands it with rowNum to the parent's receiveEditedBand and closes the
 * window, while doCancel closes without handing anything back.
 */
package org.pritara.clasticDeformationBandInfo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.ClasticDeformationBandType;
import org.pritara.datatypes.ClasticDeformationBandTypeType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.mineralogy.mineralNames;
import org.pritara.util.autoCompleteTextField;

public class editClasticDeformationBand {
	
	/**
	 * Parent that receives the result in doNext; it must be set before Next is pressed.
	 */
	public editClasticDeformationBandInfo editClasticDeformationBandInfo = null;
	/**
	 * Band shown for editing; doSetup dereferences it, so it must be non-null before doSetup runs.
	 * doNext never modifies it and builds a fresh band instead.
	 */
	public ClasticDeformationBandType thisBand = null;
	/**
	 * Passed back unchanged to receiveEditedBand so the parent can place the edited band.
	 */
	public Integer rowNum = null;
	
	//globals for saving sections
	TextField apertureValueTextField = null;
	TextField offsetValueTextField = null;
		
	/**
	 * Both dynamic pickers list um, mm, cm in that order, and the prefill code in doSetup relies
	 * on this when it selects by index 0 to 2.
	 */
	ChoiceBox<SimplePickerType> shearOffsetUnitChoiceBox;
	ChoiceBox<SimplePickerType> dilationApertureUnitChoiceBox;
	
    @FXML
    private CheckBox cataclasticCheckBox;

    @FXML
    private CheckBox dilationCheckbox;

    @FXML
    private HBox dilationSettingsHBox;

    @FXML
    private CheckBox shearCheckbox;
    
    @FXML
    private HBox shearSettingsHBox;

    @FXML
    private CheckBox compactionCheckBox;

    @FXML
    private TextField thicknessTextField;
    
    @FXML
    private ChoiceBox<SimplePickerType> thicknessUnitChoiceBox;

    @FXML
    private Pane autoCompletePane;

    @FXML
    private TextField cementsChosenTextField;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;
    
    public void doSetup() throws SQLException {
		
    	// The two settings rows start empty and one pixel high, so they take no space until a
    	// checkbox fills them.
    	dilationSettingsHBox.getChildren().clear();
    	dilationSettingsHBox.setPrefHeight(1);
    	shearSettingsHBox.getChildren().clear();
    	shearSettingsHBox.setPrefHeight(1);
		
		dilationApertureUnitChoiceBox = new ChoiceBox<SimplePickerType>();
		dilationApertureUnitChoiceBox.setConverter(stringConverter);
		dilationApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
		dilationApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
		dilationApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
		dilationApertureUnitChoiceBox.getSelectionModel().selectFirst();
		
		Label apertureLabel = new Label("Aperture:");
		apertureValueTextField = new TextField();
		apertureValueTextField.setPrefWidth(70);
		// The filter accepts digits with at most one dot, such as "", ".", "12." or "12.5", and it
		// restores the previous text for "1.2.3" or "a". The restoring setText fires this listener
		// again with the old, valid text.
		apertureValueTextField.textProperty().addListener((observable,oldValue,newValue) -> {
			if (!newValue.matches("\\d*(\\.\\d*)?")) {
				apertureValueTextField.setText(oldValue);
		    } 
    		updateSaveButton();
		});
		
		shearOffsetUnitChoiceBox = new ChoiceBox<SimplePickerType>();
		shearOffsetUnitChoiceBox.setConverter(stringConverter);
		shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
		shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
		shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
		shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
		
		Label offsetLabel = new Label("Offset:");
		offsetValueTextField = new TextField();
		offsetValueTextField.setPrefWidth(70);
		offsetValueTextField.textProperty().addListener((observable,oldValue,newValue) -> {
			if (!newValue.matches("\\d*(\\.\\d*)?")) {
				offsetValueTextField.setText(oldValue);
		    } 
    		updateSaveButton();
		});
		
    	// Each type checkbox refreshes Next, since its visibility depends only on these four
    	// boxes.
    	cataclasticCheckBox.setOnAction(e -> {
    		updateSaveButton();
    	});
		
    	dilationCheckbox.setOnAction(e -> {
    		// The row is cleared before addAll because JavaFX rejects adding the same nodes twice
    		// to one parent. The value and unit are reset in both branches, so re-checking the box
    		// starts from blank and um.
    		if(dilationCheckbox.isSelected()) {
    			dilationSettingsHBox.getChildren().clear();
    			dilationApertureUnitChoiceBox.getSelectionModel().selectFirst();
    			apertureValueTextField.setText("");
    			dilationSettingsHBox.getChildren().addAll(apertureLabel,apertureValueTextField,dilationApertureUnitChoiceBox);
    		} else {
    			dilationSettingsHBox.getChildren().clear();
    			dilationApertureUnitChoiceBox.getSelectionModel().selectFirst();
    			apertureValueTextField.setText("");
    		}
    		updateSaveButton();
    	});
    	
    	shearCheckbox.setOnAction(e -> {
    		if(shearCheckbox.isSelected()) {
    			shearSettingsHBox.getChildren().clear();
    			shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
    			offsetValueTextField.setText("");
    			shearSettingsHBox.getChildren().addAll(offsetLabel,offsetValueTextField,shearOffsetUnitChoiceBox);
    		} else {
    			shearSettingsHBox.getChildren().clear();
    			shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
    			offsetValueTextField.setText("");
    		}
    		updateSaveButton();
    	});
    	
    	compactionCheckBox.setOnAction(e -> {
    		updateSaveButton();
    	});
    	
    	// This picker is injected from FXML and reuses the same um, mm, cm order as the dynamic
    	// pickers.
    	thicknessUnitChoiceBox.setConverter(stringConverter);
    	thicknessUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
    	thicknessUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
    	thicknessUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
    	thicknessUnitChoiceBox.getSelectionModel().selectFirst();
		thicknessTextField.textProperty().addListener((observable,oldValue,newValue) -> {
			if (!newValue.matches("\\d*(\\.\\d*)?")) {
				thicknessTextField.setText(oldValue);
		    } 
    		updateSaveButton();
		});
		
		String shortMineralList[] = mineralNames.shortMineralNameList;
		String longMineralList[] = mineralNames.longMineralNameList;

		// The anonymous subclass only delegates paste to super.
		autoCompleteTextField autoField = new autoCompleteTextField() {
			public void paste() {
				super.paste();
			};										     
		};
		// Add stays disabled until the autocomplete field holds text.
		Button addMineralButton = new Button("Add");
		addMineralButton.setDisable(true);
		// Appends the typed text to the comma-separated cement list, so "quartz" followed by
		// "calcite" gives "quartz, calcite". It then clears the field and returns focus to it for
		// the next entry.
		addMineralButton.setOnAction(e -> {
			String mineralList = cementsChosenTextField.getText();
			if(mineralList.equals("")) {
				mineralList = autoField.getText();
			} else {
				mineralList = mineralList + ", " + autoField.getText();
			}
			cementsChosenTextField.setText(mineralList);
			autoField.requestFocus();
			addMineralButton.setDisable(true);
			autoField.clear();
			updateSaveButton();
		});
		
		autoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
		autoField.getLongEntries().addAll(Arrays.asList(longMineralList));
		// The popup opens on every key except Backspace and Down. The text listener below sets the
		// Add button again after each text change.
		autoField.setOnKeyPressed(e -> {
			if(!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)) {
				autoField.showPopup();
			}
			if (!autoField.getText().equals("")) {
				addMineralButton.setDisable(false);
			} else {
				addMineralButton.setDisable(true);
			}
		});
		autoField.textProperty().addListener(e -> {
			addMineralButton.setDisable(autoField.getText().equals(""));
			// Text that exactly matches, case-sensitively, a name in either list is appended at
			// once without pressing Add. Clearing the field afterwards fires this listener again,
			// which disables Add.
			if (ArrayUtils.contains(shortMineralList, autoField.getText()) || ArrayUtils.contains(longMineralList, autoField.getText())) {
					System.out.println("Add new mineral here." + autoField.getText());
					String mineralList = cementsChosenTextField.getText();
					if(mineralList.equals("")) {
						mineralList = autoField.getText();
					} else {
						mineralList = mineralList + ", " + autoField.getText();
					}
					cementsChosenTextField.setText(mineralList);
					autoField.clear();
					updateSaveButton();
			}
		});
		autoField.setPrefWidth(200);
		
		HBox autoHBox = new HBox();
		autoHBox.setSpacing(10);
		autoHBox.getChildren().addAll(autoField,addMineralButton);
		autoCompletePane.getChildren().add(autoHBox);
    	
    	
	    	// setSelected does not fire the checkboxes' onAction handlers, so this loop adds the
	    	// dilation and shear controls itself. An unknown unit string leaves um selected.
	    	// Thickness and cements are copied inside the loop, so they are loaded only when the
	    	// band has at least one type.
	    	if(thisBand.types != null && thisBand.types.length > 0) {
	        	for (int i = 0; i < thisBand.types.length; i++) {
	        		if (thisBand.types[i].type.equals("Cataclastic")) {
	        			cataclasticCheckBox.setSelected(true);
	        		}
	        		if (thisBand.types[i].type.equals("Dilation")) {
	        			dilationCheckbox.setSelected(true);
	        			if(thisBand.types[i].aperture != null && !thisBand.types[i].aperture.equals("")) {
	        				// BigDecimal.toPlainString keeps the text free of exponents, which the
	        				// digit filter would reject. For example, 1.0E-4 becomes "0.00010" and
	        				// 5.0 becomes "5.0".
	        				apertureValueTextField.setText(BigDecimal.valueOf(thisBand.types[i].aperture).toPlainString());
	        				if (thisBand.types[i].apertureUnit.equals("um"))
	        					dilationApertureUnitChoiceBox.getSelectionModel().select(0);
	        				if (thisBand.types[i].apertureUnit.equals("mm"))
	        					dilationApertureUnitChoiceBox.getSelectionModel().select(1);
	        				if (thisBand.types[i].apertureUnit.equals("cm"))
	        					dilationApertureUnitChoiceBox.getSelectionModel().select(2);
	        			}
	        			dilationSettingsHBox.getChildren().addAll(apertureLabel,apertureValueTextField,dilationApertureUnitChoiceBox);
	        		}
	        		if (thisBand.types[i].type.equals("Shear")) {
	        			shearCheckbox.setSelected(true);
	        			if(thisBand.types[i].offset != null && !thisBand.types[i].offset.equals("")) {
	        				offsetValueTextField.setText(BigDecimal.valueOf(thisBand.types[i].offset).toPlainString());
	        				if (thisBand.types[i].offsetUnit.equals("um"))
	        					shearOffsetUnitChoiceBox.getSelectionModel().select(0);
	        				if (thisBand.types[i].offsetUnit.equals("mm"))
	        					shearOffsetUnitChoiceBox.getSelectionModel().select(1);
	        				if (thisBand.types[i].offsetUnit.equals("cm"))
	        					shearOffsetUnitChoiceBox.getSelectionModel().select(2);
	        			}
	        			shearSettingsHBox.getChildren().addAll(offsetLabel,offsetValueTextField,shearOffsetUnitChoiceBox);
	        		}
	        		if (thisBand.types[i].type.equals("Compaction")) {
	        			compactionCheckBox.setSelected(true);
	        		}
	        		if(thisBand.thickness != null && !thisBand.thickness.equals("")) {
	        			thicknessTextField.setText(BigDecimal.valueOf(thisBand.thickness).toPlainString());
	        			if (thisBand.thicknessUnit.equals("um"))
	        				thicknessUnitChoiceBox.getSelectionModel().select(0);
	        			if (thisBand.thicknessUnit.equals("mm"))
	        				thicknessUnitChoiceBox.getSelectionModel().select(1);
	        			if (thisBand.thicknessUnit.equals("cm"))
	        				thicknessUnitChoiceBox.getSelectionModel().select(2);
	        		}
	        		if(thisBand.cements != null && !thisBand.cements.equals("")) {
	        			cementsChosenTextField.setText(thisBand.cements);
	        		}
	        	}
	    	}
    	System.out.println("rownum " + rowNum);
		// Next stays hidden after prefill until a later control change calls updateSaveButton.
		nextButton.setVisible(false);
    }
    
    /**
     * Next is shown when at least one of the four type boxes is checked. Thickness or cements
     * alone do not count.
     */
    public void updateSaveButton() {
    	if (!cataclasticCheckBox.isSelected() && !dilationCheckbox.isSelected() && 
    			!shearCheckbox.isSelected() && !compactionCheckBox.isSelected()) {
    		nextButton.setVisible(false);
    	} else {
    		nextButton.setVisible(true);
    	}
    }
    
    @FXML
    void doCancel(ActionEvent event) {
    	// Closes the window that holds the buttons without notifying the parent.
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
    }

    @FXML
    void doClearSearch(ActionEvent event) {
    	// Empties the whole cement list, because entries cannot be removed one at a time.
    	cementsChosenTextField.setText("");
    	updateSaveButton();
    }
    
    @FXML
    void doNext(ActionEvent event) {
    	// Types are appended in a fixed order of Cataclastic, Dilation, Shear, Compaction,
    	// whatever order the user checked them in. Each ArrayUtils.add returns a new array one
    	// element longer.
    	ClasticDeformationBandType band = new ClasticDeformationBandType();
    	
    	if(cataclasticCheckBox.isSelected()) {
    		ClasticDeformationBandTypeType clasticType = new ClasticDeformationBandTypeType();
    		clasticType.setType("Cataclastic");
    		band.types = ArrayUtils.add(band.types, clasticType);
    	}
    	if(dilationCheckbox.isSelected()) {
    		ClasticDeformationBandTypeType clasticType = new ClasticDeformationBandTypeType();
    		clasticType.setType("Dilation");
    		// An empty field or "." passes the input filter but is not a number, so aperture and
    		// unit are then left unset. Text such as "12." or ".5" parses to 12.0 or 0.5.
    		if(!apertureValueTextField.getText().equals("") && !apertureValueTextField.getText().equals(".")) {
    			clasticType.setAperture(Double.valueOf(apertureValueTextField.getText()));
    			clasticType.setApertureUnit(dilationApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id);
    		}
    		band.types = ArrayUtils.add(band.types, clasticType);
    	}
    	if(shearCheckbox.isSelected()) {
    		ClasticDeformationBandTypeType clasticType = new ClasticDeformationBandTypeType();
    		clasticType.setType("Shear");
    		// Offset follows the same rule as aperture: a unit is stored only together with a
    		// parsed value.
    		if(!offsetValueTextField.getText().equals("") && !offsetValueTextField.getText().equals(".")) {
    			clasticType.setOffset(Double.valueOf(offsetValueTextField.getText()));
    			clasticType.setOffsetUnit(shearOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id);
    		}
    		band.types = ArrayUtils.add(band.types, clasticType);
    	}
    	if(compactionCheckBox.isSelected()) {
    		ClasticDeformationBandTypeType clasticType = new ClasticDeformationBandTypeType();
    		clasticType.setType("Compaction");
    		band.types = ArrayUtils.add(band.types, clasticType);
    	}
    	// Thickness applies to the whole band rather than to one type, and its unit is stored only
    	// when a value parses.
    	if(!thicknessTextField.getText().equals("") && !thicknessTextField.getText().equals(".")) {
    		band.setThickness(Double.valueOf(thicknessTextField.getText()));
    		band.setThicknessUnit(thicknessUnitChoiceBox.getSelectionModel().getSelectedItem().id);
    	}
    	// An empty cement list leaves cements unset rather than storing an empty string.
    	if(!cementsChosenTextField.getText().equals("")) {
    		band.setCements(cementsChosenTextField.getText());
    	}
    	// The parent receives the new band under the same row number it supplied, and then the
    	// dialog closes.
    	editClasticDeformationBandInfo.receiveEditedBand(rowNum,band);
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
    }
    
    public org.pritara.clasticDeformationBandInfo.editClasticDeformationBandInfo getEditClasticDeformationBandInfo() {
		return editClasticDeformationBandInfo;
	}

	public void setEditClasticDeformationBandInfo(
			org.pritara.clasticDeformationBandInfo.editClasticDeformationBandInfo editClasticDeformationBandInfo) {
		this.editClasticDeformationBandInfo = editClasticDeformationBandInfo;
	}

	public ClasticDeformationBandType getThisBand() {
		return thisBand;
	}

	public void setThisBand(ClasticDeformationBandType thisBand) {
		this.thisBand = thisBand;
	}

	public Integer getRowNum() {
		return rowNum;
	}

	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}
    
    /**
     * Shared by all three unit pickers to display each item's name. fromString is never needed
     * because a ChoiceBox does not parse typed text.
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
