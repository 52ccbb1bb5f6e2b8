/*
 * Runs a JavaFX dialog that edits one intra-grain record: the user picks a mineral and ticks
 * textural features, and Fractures adds a choice of mode with aperture or offset measurements. The
 * caller sets the grain, row number, mineral names and receiver, then calls doSetup. doSetup
 * builds the fracture inputs, wires listeners, fills the controls from the existing grain and
 * builds the mineral radio buttons. Control changes funnel into updateAddButton, which decides
 * whether nextButton is visible. doNext builds a fresh IntraGrainType from the controls, passes it
 * with rowNum to receiveEditedGrain and closes the window.
 */
package org.pritara.intraGrainInfo;

import java.math.BigDecimal;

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
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.IntraGrainTexturalFeatureType;
import org.pritara.datatypes.IntraGrainType;
import org.pritara.datatypes.SimplePickerType;

public class editIntraGrain {
	
	/**
	 * Receives the finished grain in doNext; it must be set before the user can press Next.
	 */
	editIntraGrainInfo editIntraGrainInfo;
	/**
	 * Grain being edited, read only to prefill controls in doSetup and setupPhasesRadioButtons; it
	 * must be non-null before doSetup runs. doNext never modifies it.
	 */
	IntraGrainType thisIntraGrain;
	/**
	 * Handed back unchanged with the new grain so the receiver knows which row it replaces.
	 */
	Integer rowNum;

	ToggleGroup grainShapeToggleGroup;
	
	Integer phasesCount = 0;
    /**
     * One mineral radio button is built per entry. With the empty default no mineral can be
     * chosen, so updateAddButton keeps nextButton hidden.
     */
    String mineralNames[] = new String[0];
	
	/**
	 * Keeps the mineral choice to a single radio button; doNext reads the text of the selected
	 * one.
	 */
	ToggleGroup mineralsToggleGroup = new ToggleGroup();
	
    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;
    
    @FXML
    private VBox mineralsVBox;

    @FXML
    private CheckBox unduloseExtinctionCheckBox;
    
    @FXML
    private CheckBox kinkBandsCheckBox;
    
    @FXML
    private CheckBox deformationLamellaeCheckBox;
    
    @FXML
    private CheckBox fracturesCheckBox;
    
    @FXML
    private VBox fracturesVBox;
    
    @FXML
    private CheckBox deformationBandsCheckBox;
    
    @FXML
    private CheckBox dissolutionFeaturesCheckBox;
    
    @FXML
    private CheckBox precipitationFeaturesCheckBox;
    
    @FXML
    private CheckBox twinsCheckBox;
    
    @FXML
    private CheckBox alterationCheckBox;
    
    @FXML
    private CheckBox otherCheckBox;
 
    @FXML
    private TextField otherTextField;
    
    /**
     * The fracture measurement fields and unit pickers are built in doSetup, not by FXML. They
     * stay null until doSetup runs, so the show and hide methods need doSetup first.
     */
    TextField openingApertureValueTextField;
    ChoiceBox<SimplePickerType> openingApertureUnitChoiceBox;
    
    TextField shearOffsetValueTextField;
    ChoiceBox<SimplePickerType> shearOffsetUnitChoiceBox;
    
    TextField hybridApertureValueTextField;
    ChoiceBox<SimplePickerType> hybridApertureUnitChoiceBox;
    
    TextField hybridOffsetValueTextField;
    ChoiceBox<SimplePickerType> hybridOffsetUnitChoiceBox;
    
    CheckBox sealedCheckBox = new CheckBox("Sealed/Healed?");
    
    /**
     * Makes the three fracture modes mutually exclusive; its listener in doSetup swaps which
     * measurement row is shown.
     */
    ToggleGroup fracturesToggleGroup = new ToggleGroup();
    
    RadioButton openingRadioButton = new RadioButton("Opening (mode I)");
    RadioButton shearRadioButton = new RadioButton("Shear (modes II and III)");
    RadioButton hybridRadioButton = new RadioButton("Hybrid");
    
    /**
     * Containers that showFracturesInterface places under each mode button. The show and hide
     * methods fill and empty them, so the rows appear and vanish without rebuilding fracturesVBox.
     */
    HBox openingHBox = new HBox();
    HBox shearHBox = new HBox();
    VBox hybridVBox = new VBox();
    HBox hybridHBox = new HBox();
    
    HBox sealedHBox = new HBox();
    
    /**
     * Closes without calling the receiver, so nothing typed in the dialog is kept.
     */
    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
    	thisStage.close();
    }
    
    /**
     * Builds a new grain from the current controls rather than patching thisIntraGrain, so
     * anything the controls don't cover is not carried over.
     */
    @FXML
    void doNext(ActionEvent event) {

    	IntraGrainType newGrain = new IntraGrainType();
    	
        // Assumes a mineral is selected; updateAddButton only shows nextButton when one is, so
        // getSelectedToggle is not null here.
        RadioButton selectedMineralRadioButton = (RadioButton) mineralsToggleGroup.getSelectedToggle();
        String mineralSelected = selectedMineralRadioButton.getText();
        
        // A choice labelled "None" leaves the mineral unset instead of storing that text.
        if (!mineralSelected.equals("None")) {
        	newGrain.setMineral(mineralSelected);
        }
    	
        // ArrayUtils.add returns a new, longer array, so each result is reassigned. Features are
        // stored in the order of the checks below, not the on-screen order.
        IntraGrainTexturalFeatureType newTextures[] = new IntraGrainTexturalFeatureType[0];
        
    	if (unduloseExtinctionCheckBox.isSelected()) {
    		newTextures = ArrayUtils.add(newTextures, new IntraGrainTexturalFeatureType("Undulose Extinction"));
    	}

    	if (kinkBandsCheckBox.isSelected()) {
    		newTextures = ArrayUtils.add(newTextures, new IntraGrainTexturalFeatureType("Kink Bands"));
    	}
    	
    	if (deformationLamellaeCheckBox.isSelected()) {
    		newTextures = ArrayUtils.add(newTextures, new IntraGrainTexturalFeatureType("Deformation Lamellae"));
    	}
    	
    	if (fracturesCheckBox.isSelected()) {
    		IntraGrainTexturalFeatureType fracTexture = new IntraGrainTexturalFeatureType("Fractures");
    		 // Only the chosen mode's fields are read. An empty field skips both value and unit. A
    		 // lone "." passes the input filter but would not parse; updateAddButton keeps Next
    		 // hidden in that case, while values such as "5." parse to 5.0. The stored unit is the
    		 // picker's id, for example "mm".
    		 if (openingRadioButton.isSelected()) {
    			 if (!openingApertureValueTextField.getText().equals("")) {
    				 fracTexture.openingAperture = Double.valueOf(openingApertureValueTextField.getText());
    				 fracTexture.openingApertureUnit = openingApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
    			 }
    		 }
    		 if (shearRadioButton.isSelected()) {
    			 if (!shearOffsetValueTextField.getText().equals("")) {
    				 fracTexture.shearOffset = Double.valueOf(shearOffsetValueTextField.getText());
    				 fracTexture.shearOffsetUnit = shearOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id;
    			 }
    		 }
    		 // Aperture and offset are stored independently here, though updateAddButton requires
    		 // both before Next shows.
    		 if (hybridRadioButton.isSelected()) {
    			 if (!hybridApertureValueTextField.getText().equals("")) {
    				fracTexture.hybridAperture = Double.valueOf(hybridApertureValueTextField.getText());
    				fracTexture.hybridApertureUnit = hybridApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
    			 }
    			 if (!hybridOffsetValueTextField.getText().equals("")) {
    				 fracTexture.hybridOffset = Double.valueOf(hybridOffsetValueTextField.getText());
    				fracTexture.hybridOffsetUnit = hybridOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id;
    			 }
    		 }
    		 // Only ever sets true; an unticked box leaves sealedHealed at the type's default.
    		 if (sealedCheckBox.isSelected()) {
    			 fracTexture.sealedHealed = true;
    		 }
    		newTextures = ArrayUtils.add(newTextures, fracTexture);
    	}
    	
    	if (deformationBandsCheckBox.isSelected()) {
    		newTextures = ArrayUtils.add(newTextures, new IntraGrainTexturalFeatureType("Deformation Bands"));
    	}
    	
    	if (dissolutionFeaturesCheckBox.isSelected()) {
    		newTextures = ArrayUtils.add(newTextures, new IntraGrainTexturalFeatureType("Dissolution Features"));
    	}
    	
    	if (precipitationFeaturesCheckBox.isSelected()) {
    		newTextures = ArrayUtils.add(newTextures, new IntraGrainTexturalFeatureType("Precipitation Features"));
    	}
    	if (twinsCheckBox.isSelected()) {
    		newTextures = ArrayUtils.add(newTextures, new IntraGrainTexturalFeatureType("Twins"));
    	}
    	if (alterationCheckBox.isSelected()) {
    		newTextures = ArrayUtils.add(newTextures, new IntraGrainTexturalFeatureType("Alteration"));
    	}
    	// The free text goes into otherType, since the feature type itself is just "Other".
    	if (otherCheckBox.isSelected()) {
    		IntraGrainTexturalFeatureType thisType = new IntraGrainTexturalFeatureType("Other");
    		thisType.setOtherType(otherTextField.getText());
    		newTextures = ArrayUtils.add(newTextures, thisType);
    	}
    	
    	// When nothing was ticked, grainTextures is left unset rather than given an empty array.
    	if (newTextures.length > 0) {
        	newGrain.setGrainTextures(newTextures);
    	}

    	// The grain is handed over before the window closes, so the receiver gets it while this
    	// controller is still live.
    	editIntraGrainInfo.receiveEditedGrain(rowNum, newGrain);

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
    	thisStage.close();
    }
    
    /**
     * Clearing first stops repeated calls from adding the same nodes twice, which JavaFX rejects.
     * Each mode's container sits right under its radio button.
     */
    public void showFracturesInterface() {
    	
    	fracturesVBox.getChildren().clear();
    	fracturesVBox.getChildren().add(openingRadioButton);
    	fracturesVBox.getChildren().add(openingHBox);
    	fracturesVBox.getChildren().add(shearRadioButton);
    	fracturesVBox.getChildren().add(shearHBox);
    	fracturesVBox.getChildren().add(hybridRadioButton);
    	fracturesVBox.getChildren().add(hybridHBox);
    	fracturesVBox.getChildren().add(sealedCheckBox);
    	fracturesVBox.getChildren().add(sealedHBox);
    	
    }
    
    /**
     * Also resets modes and values, so ticking Fractures again starts blank and doNext cannot save
     * stale measurements.
     */
    public void hideFracturesInterface() {
    	fracturesVBox.getChildren().clear();
    	clearFractures();
    }
    
    /**
     * Hides the measurement rows, then deselects the modes. Deselecting fires the toggle listener
     * with a null toggle, which shows no row but still calls updateAddButton.
     */
    public void clearFractures() {
    	hideOpeningInterface();
    	hideShearInterface();
    	hideHybridInterface();
    	openingRadioButton.setSelected(false);
    	shearRadioButton.setSelected(false);
    	hybridRadioButton.setSelected(false);
    	sealedCheckBox.setSelected(false);
    }
    
    /**
     * Appends without clearing, so it relies on the toggle listener having called
     * hideOpeningInterface when the mode was last left. The label is new on each call.
     */
    public void showOpeningInterface() {
    	openingHBox.getChildren().addAll(
			new Label("Aperture:"),
			openingApertureValueTextField,
			openingApertureUnitChoiceBox
    	);
    }
    
    /**
     * Empties the text and returns the unit to the first entry (um). The empty text passes the
     * filter and triggers updateAddButton through the text listener.
     */
    public void hideOpeningInterface() {
    	openingHBox.getChildren().clear();
    	openingApertureValueTextField.setText("");
    	openingApertureUnitChoiceBox.getSelectionModel().selectFirst();
    }
    
    public void showShearInterface() {
    	shearHBox.getChildren().addAll(
			new Label("Offset:"),
			shearOffsetValueTextField,
			shearOffsetUnitChoiceBox
    	);
    }
    
    public void hideShearInterface() {
    	shearHBox.getChildren().clear();
    	shearOffsetValueTextField.setText("");
    	shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
    }
    
    /**
     * Builds a fresh two-row box on each call, holding the aperture row over the offset row,
     * because the shared fields must be re-parented after the last hide removed them.
     */
    public void showHybridInterface() {
    	VBox thisVBox = new VBox();
    	thisVBox.setSpacing(5);
    	HBox rowOneHBox = new HBox();
    	rowOneHBox.setAlignment(Pos.CENTER_LEFT);
    	rowOneHBox.setSpacing(5);
    	rowOneHBox.getChildren().addAll(
			new Label("Aperture:"),
			hybridApertureValueTextField,
			hybridApertureUnitChoiceBox
        );
    	thisVBox.getChildren().add(rowOneHBox);
    	
    	HBox rowTwoHBox = new HBox();
    	rowTwoHBox.setAlignment(Pos.CENTER_LEFT);
    	rowTwoHBox.setSpacing(5);
    	rowTwoHBox.getChildren().addAll(
			new Label("Offset:"),
			hybridOffsetValueTextField,
			hybridOffsetUnitChoiceBox
        );
    	thisVBox.getChildren().add(rowTwoHBox);
    	
    	hybridHBox.getChildren().add(thisVBox);
    }
    
    /**
     * Clearing hybridHBox detaches the wrapper box and frees the shared fields for the next
     * showHybridInterface.
     */
    public void hideHybridInterface() {
    	hybridHBox.getChildren().clear();
    	hybridApertureValueTextField.setText("");
    	hybridApertureUnitChoiceBox.getSelectionModel().selectFirst();
    	hybridOffsetValueTextField.setText("");
    	hybridOffsetUnitChoiceBox.getSelectionModel().selectFirst();
    }
    
    /**
     * The order matters: the fields are built before the listeners and the prefill, because
     * selecting a mode during prefill fires the toggle listener, which adds those fields to rows.
     * The mineral buttons come last.
     */
    public void doSetup() {
    	

    	openingRadioButton.setToggleGroup(fracturesToggleGroup);
    	shearRadioButton.setToggleGroup(fracturesToggleGroup);
    	hybridRadioButton.setToggleGroup(fracturesToggleGroup);
    	
    	fracturesVBox.setSpacing(2);
    	
    	openingHBox.setSpacing(5);
    	openingHBox.setAlignment(Pos.CENTER_LEFT);
    	VBox.setMargin(openingHBox, new Insets(0,0,0,20));
    	shearHBox.setSpacing(5);
    	shearHBox.setAlignment(Pos.CENTER_LEFT);
    	VBox.setMargin(shearHBox, new Insets(0,0,0,20));
    	hybridHBox.setSpacing(5);
    	hybridHBox.setAlignment(Pos.CENTER_LEFT);
    	VBox.setMargin(hybridHBox, new Insets(0,0,0,20));
    	
    	sealedHBox.setSpacing(5);
    	sealedHBox.setAlignment(Pos.CENTER_LEFT);
    	VBox.setMargin(sealedHBox, new Insets(0,0,0,20));
    	
    	openingApertureValueTextField = new TextField();
    	openingApertureValueTextField.setPrefWidth(75);
    	// reject anything that is not a plain decimal number
    	openingApertureValueTextField.textProperty().addListener((obser, oldValue, newValue) -> {
    		// The pattern accepts "", "12", "12." and ".5" but rejects "-1", "1e3" and "1,5". For
    		// example, typing "." after "1.2" gives "1.2.", which fails, so the text reverts to
    		// "1.2". The revert fires this listener again with a value that matches.
    		if (!newValue.matches("\\d*(\\.\\d*)?")) {
				openingApertureValueTextField.setText(oldValue);
			}
    		updateAddButton();
		});
    	// Units are added as um, mm and cm at indices 0, 1 and 2. The prefill in doSetup selects
    	// by those indices, so the order must be kept.
    	openingApertureUnitChoiceBox = new ChoiceBox<SimplePickerType>();
    	openingApertureUnitChoiceBox.setConverter(stringConverter);
    	openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
    	openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
    	openingApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
    	openingApertureUnitChoiceBox.getSelectionModel().selectFirst();
    	
    	shearOffsetValueTextField = new TextField();
    	shearOffsetValueTextField.setPrefWidth(75);
    	shearOffsetValueTextField.textProperty().addListener((obser, oldValue, newValue) -> {
    		if (!newValue.matches("\\d*(\\.\\d*)?")) {
				shearOffsetValueTextField.setText(oldValue);
			}
    		updateAddButton();
		});
    	shearOffsetUnitChoiceBox = new ChoiceBox<SimplePickerType>();
    	shearOffsetUnitChoiceBox.setConverter(stringConverter);
    	shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
    	shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
    	shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
    	shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
    	
    	hybridApertureValueTextField = new TextField();
    	hybridApertureValueTextField.setPrefWidth(75);
    	hybridApertureValueTextField.textProperty().addListener((obser, oldValue, newValue) -> {
    		if (!newValue.matches("\\d*(\\.\\d*)?")) {
				hybridApertureValueTextField.setText(oldValue);
			}
    		updateAddButton();
		});
    	hybridApertureUnitChoiceBox = new ChoiceBox<SimplePickerType>();
    	hybridApertureUnitChoiceBox.setConverter(stringConverter);
    	hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
    	hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
    	hybridApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
    	hybridApertureUnitChoiceBox.getSelectionModel().selectFirst();
    	
    	hybridOffsetValueTextField = new TextField();
    	hybridOffsetValueTextField.setPrefWidth(75);
    	hybridOffsetValueTextField.textProperty().addListener((obser, oldValue, newValue) -> {
    		if (!newValue.matches("\\d*(\\.\\d*)?")) {
				hybridOffsetValueTextField.setText(oldValue);
			}
    		updateAddButton();
		});
    	hybridOffsetUnitChoiceBox = new ChoiceBox<SimplePickerType>();
    	hybridOffsetUnitChoiceBox.setConverter(stringConverter);
    	hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
    	hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
    	hybridOffsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
    	hybridOffsetUnitChoiceBox.getSelectionModel().selectFirst();
    	
    	
    	
    	// setOnAction fires only on user action, not on setSelected from code, which is why the
    	// prefill calls showFracturesInterface itself.
    	fracturesCheckBox.setOnAction(e -> {
        	if(fracturesCheckBox.isSelected()) {
        		System.out.println("show fractures interface");
        		showFracturesInterface();
        	}
        	else {
        		System.out.println("hide fractures interface");
        		hideFracturesInterface();
        	}
        	updateAddButton();
        });
    	
    	// Shows the new mode's row and hides the others, clearing their values. A null new toggle,
    	// when all modes are deselected, matches no branch and leaves the rows as they are.
    	fracturesToggleGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
    		if (newToggle == openingRadioButton) {
    			showOpeningInterface();
    			hideShearInterface();
    			hideHybridInterface();
    		}
    		else if (newToggle == shearRadioButton) {
    			showShearInterface();
    			hideOpeningInterface();
    			hideHybridInterface();
    		}
    		else if (newToggle == hybridRadioButton) {
    			hideOpeningInterface();
    			hideShearInterface();
    			showHybridInterface();
    		}
    		updateAddButton();
    	});
    	
    	grainShapeToggleGroup = new ToggleGroup();

    	unduloseExtinctionCheckBox.setOnAction(e -> updateAddButton());
    	kinkBandsCheckBox.setOnAction(e -> updateAddButton());
    	deformationLamellaeCheckBox.setOnAction(e -> updateAddButton());
    	deformationBandsCheckBox.setOnAction(e-> updateAddButton());
    	dissolutionFeaturesCheckBox.setOnAction(e -> updateAddButton());
    	precipitationFeaturesCheckBox.setOnAction(e -> updateAddButton());
    	twinsCheckBox.setOnAction(e -> updateAddButton());
    	alterationCheckBox.setOnAction(e -> updateAddButton());
    	// Unticking clears the text so a hidden value cannot be saved later.
    	otherCheckBox.setOnAction(e -> {
    		updateAddButton();
    		if (otherCheckBox.isSelected()) {
    			otherTextField.setVisible(true);
    		}
    		else {
    			otherTextField.setVisible(false);
    			otherTextField.clear();
    		}
    	});
    	
    	otherTextField.setOnKeyTyped(e -> updateAddButton());
    	
    	otherTextField.setVisible(false);
    	    	
    	// Ticks the boxes directly. Because setSelected does not fire onAction, the related
    	// interfaces are shown by hand below.
    	if (thisIntraGrain.grainTextures != null && thisIntraGrain.grainTextures.length > 0) {
    		for (IntraGrainTexturalFeatureType thisType : thisIntraGrain.grainTextures) {
    			if (thisType.type.equals("Undulose Extinction")) {
    				unduloseExtinctionCheckBox.setSelected(true);
    			}
    			if (thisType.type.equals("Kink Bands")) {
    				kinkBandsCheckBox.setSelected(true);
    			}
    			if (thisType.type.equals("Deformation Lamellae")) {
    				deformationLamellaeCheckBox.setSelected(true);
    			}
    			if (thisType.type.equals("Deformation Bands")) {
    				deformationBandsCheckBox.setSelected(true);
    			}
    			if (thisType.type.equals("Dissolution Features")) {
    				dissolutionFeaturesCheckBox.setSelected(true);
    			}
    			if (thisType.type.equals("Precipitation Features")) {
    				precipitationFeaturesCheckBox.setSelected(true);
    			}
    			if (thisType.type.equals("Twins")) {
    				twinsCheckBox.setSelected(true);
    			}
    			if (thisType.type.equals("Alteration")) {
    				alterationCheckBox.setSelected(true);
    			}
    			// The non-null measurement decides the mode. Selecting the radio button first
    			// fires the toggle listener, which shows that row, and the value is written after.
    			// If several measurements are set, the last mode selected wins and its listener
    			// clears the earlier values.
    			if (thisType.type.equals("Fractures")) {
    				fracturesCheckBox.setSelected(true);
    	    		showFracturesInterface();
    	    		if (thisType.openingAperture != null) {
    	    			openingRadioButton.setSelected(true);
    	    			// toPlainString avoids scientific notation that the input filter would
    	    			// reject. For example, 0.0001 becomes "0.00010" instead of "1.0E-4".
    	    			openingApertureValueTextField.setText(BigDecimal.valueOf(thisType.openingAperture).toPlainString());
    	    			// A unit other than um, mm or cm leaves the picker on its current
    	    			// selection, um after setup.
    	    			if (thisType.openingApertureUnit.equals("um")) {
    	    				openingApertureUnitChoiceBox.getSelectionModel().select(0);
    	    			}
    	    			if (thisType.openingApertureUnit.equals("mm")) {
    	    				openingApertureUnitChoiceBox.getSelectionModel().select(1);
    	    			}
    	    			if (thisType.openingApertureUnit.equals("cm")) {
    	    				openingApertureUnitChoiceBox.getSelectionModel().select(2);
    	    			}    	    			
    	    		}
    	    		if (thisType.shearOffset != null) {
    	    			shearRadioButton.setSelected(true);
    	    			shearOffsetValueTextField.setText(BigDecimal.valueOf(thisType.shearOffset).toPlainString());
    	    			if (thisType.shearOffsetUnit.equals("um")) {
    	    				shearOffsetUnitChoiceBox.getSelectionModel().select(0);
    	    			}
    	    			if (thisType.shearOffsetUnit.equals("mm")) {
    	    				shearOffsetUnitChoiceBox.getSelectionModel().select(1);
    	    			}
    	    			if (thisType.shearOffsetUnit.equals("cm")) {
    	    				shearOffsetUnitChoiceBox.getSelectionModel().select(2);
    	    			}    	
    	    		}
    	    		if (thisType.hybridAperture != null) {
    	    			hybridRadioButton.setSelected(true);
    	    			hybridApertureValueTextField.setText(BigDecimal.valueOf(thisType.hybridAperture).toPlainString());
    	    			if (thisType.hybridApertureUnit.equals("um")) {
    	    				hybridApertureUnitChoiceBox.getSelectionModel().select(0);
    	    			}
    	    			if (thisType.hybridApertureUnit.equals("mm")) {
    	    				hybridApertureUnitChoiceBox.getSelectionModel().select(1);
    	    			}
    	    			if (thisType.hybridApertureUnit.equals("cm")) {
    	    				hybridApertureUnitChoiceBox.getSelectionModel().select(2);
    	    			}   
    	    			// The offset is prefilled together with the aperture, since the hybrid
    	    			// mode treats them as a pair.
    	    			hybridOffsetValueTextField.setText(BigDecimal.valueOf(thisType.hybridOffset).toPlainString());
    	    			if (thisType.hybridOffsetUnit.equals("um")) {
    	    				hybridOffsetUnitChoiceBox.getSelectionModel().select(0);
    	    			}
    	    			if (thisType.hybridOffsetUnit.equals("mm")) {
    	    				hybridOffsetUnitChoiceBox.getSelectionModel().select(1);
    	    			}
    	    			if (thisType.hybridOffsetUnit.equals("cm")) {
    	    				hybridOffsetUnitChoiceBox.getSelectionModel().select(2);
    	    			}   
    	    		}
    	    		
    	    		// sealedHealed is a Boolean that may be null, so it is checked before
    	    		// unboxing.
    	    		if (thisType.sealedHealed != null && thisType.sealedHealed) {
    	    			sealedCheckBox.setSelected(true);
    	    		}
    			}
    			if (thisType.type.equals("Other")) {
    				otherCheckBox.setSelected(true);
    				// The field is shown here because setSelected does not run otherCheckBox's
    				// handler.
    				if (!thisType.otherType.equals("")) {
    					otherTextField.setText(thisType.otherType);
    				}
    				otherTextField.setVisible(true);
    			}
    		}
    	}
    	
    	setupPhasesRadioButtons();

    }

    /**
     * Clears the box and the group's toggles first, so calling this again rebuilds the buttons
     * instead of adding to them. The stored mineral is preselected by exact text match, and
     * selecting it deselects any other button in the group.
     */
    public void setupPhasesRadioButtons() {
    	
    	mineralsVBox.getChildren().clear();
    	mineralsToggleGroup.getToggles().clear();
    	
    	for (String mineralName : mineralNames) {
    		
        	RadioButton thisRadioButton = new RadioButton(mineralName);
        	thisRadioButton.setToggleGroup(mineralsToggleGroup);
        	thisRadioButton.setOnAction(e -> {
            	updateAddButton();
            });
        	
        	mineralsVBox.getChildren().add(thisRadioButton);
        	
        	if (thisIntraGrain.mineral != null && thisIntraGrain.mineral.equals(mineralName)) {
        		thisRadioButton.setSelected(true);
        	}
    	}
    }
    
    /**
     * Shows nextButton only when a mineral other than "None" is chosen, at least one feature
     * counts, and any fracture data is complete. For example, Fractures ticked with Hybrid,
     * aperture "0.2" and an empty offset gives fracturesValid false, so Next is hidden. Fractures
     * ticked with no mode chosen matches no branch and also hides it.
     */
    public void updateAddButton() {
    	
    	Boolean correctValues = false;
    	Boolean mineralChosen = false;
    	Boolean textChosen = false;
    	Boolean fracturesValid = false;
    	
    	// Other counts as a feature only once its text is non-empty.
    	if ((unduloseExtinctionCheckBox.isSelected() || fracturesCheckBox.isSelected() || kinkBandsCheckBox.isSelected() || deformationLamellaeCheckBox.isSelected() || deformationBandsCheckBox.isSelected() || dissolutionFeaturesCheckBox.isSelected() || precipitationFeaturesCheckBox.isSelected() || twinsCheckBox.isSelected() || alterationCheckBox.isSelected() || (otherCheckBox.isSelected() && !otherTextField.getText().equals("")))) {
    		textChosen = true;
    	}
    	
        RadioButton selectedMineralRadioButton = (RadioButton) mineralsToggleGroup.getSelectedToggle();
        if (selectedMineralRadioButton != null) {
        	String mineralSelected = selectedMineralRadioButton.getText();
        	if (!mineralSelected.equals("None")) {
                mineralChosen = true;
            }
        }
    	
    	System.out.println("updating add button");
    	
    	if (fracturesCheckBox.isSelected()) {
    		RadioButton selectedRadioButton = (RadioButton) fracturesToggleGroup.getSelectedToggle();
    		if (selectedRadioButton == openingRadioButton) {
    			System.out.println("Opening selected");
    			// Removing the points makes a lone "." count as empty, matching what
    			// Double.valueOf in doNext could not parse.
    			if (!openingApertureValueTextField.getText().replace(".", "").equals("")) {
    				fracturesValid = true;
    				System.out.println("not null: " + openingApertureValueTextField.getText());
    			}
    			else {
    				System.out.println("null");
    			}
    		}
    		else if (selectedRadioButton == shearRadioButton) {
    			System.out.println("Shear selected");
    			if (!shearOffsetValueTextField.getText().replace(".", "").equals("")) {
    				fracturesValid = true;
    			}
    		}
    		else if (selectedRadioButton == hybridRadioButton) {
    			System.out.println("Hybrid selected");
    			if (!hybridApertureValueTextField.getText().replace(".", "").equals("") && !hybridOffsetValueTextField.getText().replace(".", "").equals("")) {
    				fracturesValid = true;
    			}
    		}
    	}
    	else {
    		// With Fractures unticked there is nothing to check, so this condition passes.
    		fracturesValid = true;
    	}
    	    	
    	if (mineralChosen && textChosen && fracturesValid) {
    		correctValues = true;
    	}
    	
		if (correctValues) {
			nextButton.setVisible(true);
	    }
	    else {
	    	nextButton.setVisible(false);
	    }
		
    }
    
    /**
     * Toggles disable rather than visibility, and checks only the non-fracture features, ignoring
     * the mineral choice and fracture inputs.
     */
    public void bkupupdateAddButton() {
    	
    	if (unduloseExtinctionCheckBox.isSelected() || kinkBandsCheckBox.isSelected() || deformationLamellaeCheckBox.isSelected() || deformationBandsCheckBox.isSelected() || dissolutionFeaturesCheckBox.isSelected() || precipitationFeaturesCheckBox.isSelected() || twinsCheckBox.isSelected() || alterationCheckBox.isSelected() || (otherCheckBox.isSelected() && !otherTextField.getText().equals(""))) {
			nextButton.setDisable(false);
		}
		else {
			nextButton.setDisable(true);
		}
		
    }

    /**
     * Shows each unit's name in the pickers. fromString returns null, which a non-editable
     * ChoiceBox does not call for display.
     */
    StringConverter stringConverter = new StringConverter<SimplePickerType>() {
        public String toString(SimplePickerType object) {
            return object.name;
        }
        public SimplePickerType fromString(String string) {
            return null;
        }
    };
	
	public editIntraGrainInfo getEditIntraGrainInfo() {
		return editIntraGrainInfo;
	}

	public void setEditIntraGrainInfo(editIntraGrainInfo editIntraGrainInfo) {
		this.editIntraGrainInfo = editIntraGrainInfo;
	}

	public IntraGrainType getThisIntraGrain() {
		return thisIntraGrain;
	}

	/**
	 * Must be called before doSetup, which dereferences this grain.
	 */
	public void setThisIntraGrain(IntraGrainType thisIntraGrain) {
		this.thisIntraGrain = thisIntraGrain;
	}
	
	public Integer getRowNum() {
		return rowNum;
	}

	/**
	 * Stored only to be passed back to receiveEditedGrain in doNext.
	 */
	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}

	public Integer getPhasesCount() {
		return phasesCount;
	}

	public void setPhasesCount(Integer phasesCount) {
		this.phasesCount = phasesCount;
	}

	public String[] getMineralNames() {
		return mineralNames;
	}

	/**
	 * Must be set before doSetup, since setupPhasesRadioButtons reads the array when it builds the
	 * mineral buttons.
	 */
	public void setMineralNames(String[] mineralNames) {
		this.mineralNames = mineralNames;
	}

	
}
