/*
 * Drives a JavaFX dialog that enters or edits one grain orientation record. The caller sets the
 * mineral list, the existing orientation, the owning grain-info editor and a row number, then
 * calls doSetup. doSetup builds a checkbox grid of phases with an extra "All Grains" box, fills
 * the relative-to choice box and the SPO technique toggle group, wires every input to
 * updateNextButton, and loads the stored values into the form. The Next button stays hidden until
 * updateNextButton's checks pass. doNext then builds a fresh GrainOrientationType from the form
 * and hands it back with the row number, reading phase choices straight from the grid.
 */
package org.pritara.grainInfo;

import java.io.IOException;
import java.math.BigDecimal;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.GrainOrientationType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.util.straboMicroUtil;

public class editGrainOrientation {

    /**
     * Owning editor that receives the finished orientation in doNext, so it must be set before
     * Next is pressed.
     */
    editGrainInfo editGrainInfo=null;
    /**
     * Source of the values used to prefill the form. doSetup calls methods on it and on its
     * relativeTo without null checks, so both must be non-null before doSetup runs.
     */
    GrainOrientationType thisGrainOrientation=null;
    /**
     * Each mineral gets one row, with its checkbox in column 0 and its name label in column 1. The
     * All Grains row comes after them at index numPhases. Phase lookups by row and column depend
     * on this layout.
     */
    GridPane phasesGridPane=new GridPane();
    CheckBox allPhasesCheckBox=new CheckBox();
    MineralType[] minerals=null;
    /**
     * Passed back unchanged with the new orientation so the caller knows which row it belongs to.
     */
    Integer rowNum=null;
    /**
     * Copied from minerals.length in doSetup. Loops stop before it, so they never touch the All
     * Grains row.
     */
    Integer numPhases=null;
    /**
     * Built in code rather than FXML. doSetup adds the five technique buttons to it and gives each
     * one the userData string that is stored as spoTechnique.
     */
    ToggleGroup orientationSPOToggleGroup=new ToggleGroup();
    
    @FXML
    private Button cancelButton;
    @FXML
    private Button nextButton;
    @FXML
    private VBox phasesVBox;
    @FXML
    private TextField orientationMeanOrientationTextField;
    @FXML
    private TextField orientationOtherRelativeToTextField;
    @FXML
    private ChoiceBox<SimplePickerType> orientationRelativeToChoiceBox;
    @FXML
    private TextField orientationSoftware;
    @FXML
    private RadioButton orientationTensorMethodRadioButton;
    @FXML
    private RadioButton orientationInterceptMethodRadioButton;
    @FXML
    private RadioButton orientationBestFitEllipseRadioButton;
    @FXML
    private RadioButton orientationManualRadioButton;
    @FXML
    private RadioButton orientationOtherRadioButton;
    @FXML
    private TextField orientationSPOOtherTextField;
    @FXML
    // Cancel button closes the window without passing anything back
    void doCancel(ActionEvent event) {
        Stage thisStage=(Stage) nextButton.getScene().getWindow();
        thisStage.close();       
    }
    
    @FXML
    // Next button builds a new grain orientation from the form, passes it back and closes the window
    void doNext(ActionEvent event) throws IOException {

        GrainOrientationType newGrainOrientation=new GrainOrientationType();
        
        // Phase names come from the labels of the checked rows, in mineral order.
        newGrainOrientation.setPhases(getCheckedPhases());
        
        // Only update values if they are non-empty
        if (!orientationMeanOrientationTextField.getText().equals("")) {
            // Parsing can succeed here because updateNextButton hides Next for "" and ".". The
            // input filter still allows forms like "12.", which parse to 12.0.
            newGrainOrientation.setMeanOrientation(Double.valueOf(orientationMeanOrientationTextField.getText()));
        }
        // When Other is chosen, the free text is stored. Otherwise the item's id is stored, which
        // is "" when Select... is still chosen, since isRelativeOtherValid accepts that.
        if (orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            newGrainOrientation.relativeTo=orientationOtherRelativeToTextField.getText();
        } else {
            newGrainOrientation.relativeTo=orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        // Only update values if they are non-empty
        if (!orientationSoftware.getText().equals("")) {
            newGrainOrientation.setSoftware(orientationSoftware.getText());
        }
        // strict one-to-one between toggle selection and userData as there is no "none selected" circumstance because
        // there is a requirement that one is selected before they can proceed from this page.
        newGrainOrientation.setSpoTechnique(orientationSPOToggleGroup.getSelectedToggle().getUserData().toString());
        
        //Only transfer if other is selected
        if (orientationSPOToggleGroup.getSelectedToggle().getUserData().toString().equals("other")) {
            // For any other technique, spoOther keeps the new object's default, so text typed
            // before switching away is not saved.
            newGrainOrientation.setSpoOther(orientationSPOOtherTextField.getText());
        }

        // Pass the new grain orientation back to the grain info editor for this row
        editGrainInfo.receiveNewGrainOrientation(newGrainOrientation, rowNum);
        
        // Finally close the window      
        Stage thisStage=(Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }    
    
    public void doSetup() {
        
        numPhases=minerals.length;
        
        phasesGridPane.setVgap(3);
        phasesGridPane.setHgap(3);
        // rowVal doubles as the grid row. After the loop it equals minerals.length, which places
        // the All Grains row just below the last mineral.
        Integer rowVal=0;
        for (MineralType mineral : minerals) {
            // create a checkbox for each mineral and check it if the mineral is already one of the phases
            CheckBox mineralCheckBox=new CheckBox();
            // ArrayUtils.contains returns false for a null array, so an orientation with no phases
            // starts with every box unchecked.
            if (ArrayUtils.contains(thisGrainOrientation.phases,mineral.name)) {
                mineralCheckBox.setSelected(true);
            }
            // Action handlers fire on user clicks, not on setSelected. The prefill above and
            // checkAllPhases therefore do not trigger phaseCheckBoxChanged.
            mineralCheckBox.setOnAction((ActionEvent e) -> {
                phaseCheckBoxChanged();
            });

            phasesGridPane.add(mineralCheckBox,0,rowVal,1,1);
            phasesGridPane.add(new Label(mineral.name),1,rowVal,1,1);
            rowVal++;
        }
       
        // Example: with 3 minerals all stored as phases, 3 == 3, so All Grains starts checked.
        // With no minerals, 0 == 0 also checks it.
        if (getCheckedPhases().length==minerals.length) {
            allPhasesCheckBox.setSelected(true);
        }
        allPhasesCheckBox.setOnAction((ActionEvent e) -> {
            allPhasesCheckBoxChanged();
        });
        phasesGridPane.add(allPhasesCheckBox,0,rowVal,1,1);
        phasesGridPane.add(new Label("All Grains"),1,rowVal,1,1);
        
        phasesVBox.getChildren().add(phasesGridPane);
        
        // Inits the CB that determines relative to
        orientationRelativeToChoiceBox.setConverter(stringConverter);
        // The indexes 1, 2 and 3 used when loading relativeTo below rely on this item order. Ids
        // are what get stored; names are what the converter shows.
        orientationRelativeToChoiceBox.getItems().add( new SimplePickerType("","Select...") );
        orientationRelativeToChoiceBox.getItems().add( new SimplePickerType("Horizontal","Horizontal") );
        orientationRelativeToChoiceBox.getItems().add( new SimplePickerType("Vertical","Vertical") );
        orientationRelativeToChoiceBox.getItems().add( new SimplePickerType("Other","Other") );
        // Selecting the first item here guarantees a selected item before any listener below calls
        // updateNextButton, which reads it without a null check.
        orientationRelativeToChoiceBox.getSelectionModel().selectFirst();
        orientationRelativeToChoiceBox.setOnAction((ActionEvent e) -> {
            if (orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
                orientationOtherRelativeToTextField.setVisible(true);
            } else {
                orientationOtherRelativeToTextField.setVisible(false);
                // Clearing the text means that switching back to Other starts empty, so
                // isRelativeOtherValid keeps Next hidden until new text is typed.
                orientationOtherRelativeToTextField.setText("");
            }
            updateNextButton();
        });
        
        orientationSoftware.textProperty().addListener((obser,oldValue,newValue) -> {
            updateNextButton();
        });        
        
        orientationSPOOtherTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            updateNextButton();
        });
        
        orientationMeanOrientationTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            // Accepts digits with at most one decimal point, including "", "." and "12.". Anything
            // else, such as "-5" or "1.2.3", reverts to the old text, and that setText re-enters
            // this listener with a value that matches.
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                orientationMeanOrientationTextField.setText(oldValue);
            }
            updateNextButton();
        });          
        
        orientationOtherRelativeToTextField.textProperty().addListener((obser,oldValue,newValue) -> {
            updateNextButton();
        });
        
        // Set all of the toggle group settings
        orientationTensorMethodRadioButton.setToggleGroup(orientationSPOToggleGroup);
        orientationInterceptMethodRadioButton.setToggleGroup(orientationSPOToggleGroup);
        orientationBestFitEllipseRadioButton.setToggleGroup(orientationSPOToggleGroup);
        orientationManualRadioButton.setToggleGroup(orientationSPOToggleGroup);
        orientationOtherRadioButton.setToggleGroup(orientationSPOToggleGroup);
        // Preselecting tensorMethod guarantees the group has a selected toggle, which doNext and
        // isOtherValid read without a check. A stored technique loaded below overrides it.
        orientationTensorMethodRadioButton.setSelected(true);
        // These strings must match the ones compared when stored values are loaded below and the
        // "other" check in doNext and isOtherValid.
        orientationTensorMethodRadioButton.setUserData("tensorMethod");
        orientationInterceptMethodRadioButton.setUserData("interceptMethod");
        orientationBestFitEllipseRadioButton.setUserData("bestFitEllipse");
        orientationManualRadioButton.setUserData("manual");
        orientationOtherRadioButton.setUserData("other");
        orientationTensorMethodRadioButton.selectedProperty().addListener( (obser,oldValue,newValue) -> {
            updateNextButton();
        });
        orientationInterceptMethodRadioButton.selectedProperty().addListener( (obser,oldValue,newValue) -> {
            updateNextButton();
        });
        orientationBestFitEllipseRadioButton.selectedProperty().addListener( (obser,oldValue,newValue) -> {
            updateNextButton();
        });
        orientationManualRadioButton.selectedProperty().addListener( (obser,oldValue,newValue) -> {
            updateNextButton();
        });
        orientationOtherRadioButton.selectedProperty().addListener( (obser,oldValue,newValue) -> {
            updateNextButton();
        });        
        
        straboMicroUtil.dumpVar(thisGrainOrientation);
        // Initialize all of the stored values
        if (thisGrainOrientation.relativeTo.equals("Horizontal")) {
            orientationRelativeToChoiceBox.getSelectionModel().select(1);
        } else if (thisGrainOrientation.relativeTo.equals("Vertical")) {
            orientationRelativeToChoiceBox.getSelectionModel().select(2);
        } else {
            if (!thisGrainOrientation.relativeTo.equals("")) {
                orientationRelativeToChoiceBox.getSelectionModel().select(3);
                orientationOtherRelativeToTextField.setText(thisGrainOrientation.relativeTo);
                orientationOtherRelativeToTextField.setVisible(true);
            }      
        }
        if (thisGrainOrientation.meanOrientation != null) {
            // Plain notation (45.0 as "45.0", 1.0E-4 as "0.00010") passes the digits-only filter.
            orientationMeanOrientationTextField.setText(BigDecimal.valueOf(thisGrainOrientation.meanOrientation).toPlainString());
        }
        if (thisGrainOrientation.software != null) {
            orientationSoftware.setText(thisGrainOrientation.software);
        }
        if (thisGrainOrientation.spoOther != null) {
            orientationSPOOtherTextField.setText(thisGrainOrientation.spoOther);
        }
        // A technique string matching none of the five leaves tensorMethod selected.
        if (thisGrainOrientation.spoTechnique != null) {
            if (thisGrainOrientation.spoTechnique.equals("tensorMethod")) {
                orientationTensorMethodRadioButton.setSelected(true);
            } else if (thisGrainOrientation.spoTechnique.equals("interceptMethod")) {
                orientationInterceptMethodRadioButton.setSelected(true);
            } else if (thisGrainOrientation.spoTechnique.equals("bestFitEllipse")) {
                orientationBestFitEllipseRadioButton.setSelected(true);
            } else if (thisGrainOrientation.spoTechnique.equals("manual")) {
                orientationManualRadioButton.setSelected(true);
            } else if (thisGrainOrientation.spoTechnique.equals("other")) {
                orientationOtherRadioButton.setSelected(true);
            }
        }
        // This final check covers the case where no stored value changed any control, such as an
        // orientation with every field empty.
        updateNextButton();
    }
    
    public void updateNextButton() {
        // Next is only shown when at least one phase is checked, meanOrientation is not blank or a
        // lone decimal point, and any "Other" technique or relative-to selection has its text filled in
        if ((numPhasesChecked()>0) && (!orientationMeanOrientationTextField.getText().equals("")) &&
            (!orientationMeanOrientationTextField.getText().equals(".")) &&
            (isOtherValid()) && (isRelativeOtherValid())) {
                nextButton.setVisible(true);
        } else {
                nextButton.setVisible(false);
        }
    }    
    
    public boolean isOtherValid() {
        // If Other is selected as technique, then other must have some text to be valid.  Otherwise
        // just return true
        Boolean isValid=true;
        // Depends on a toggle always being selected. The comparison uses userData, so the button's
        // visible label does not matter.
        if ((orientationSPOToggleGroup.getSelectedToggle().getUserData().toString().equals("other")) &&
            (orientationSPOOtherTextField.getText().equals(""))) {
                isValid=false;
        }
        return isValid;
    }
    
    public boolean isRelativeOtherValid() {
        // If Other is selected as relative to, then other must have some text to be valid.  Otherwise
        // just return true
        Boolean isValid=true;
        if ((orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) &&
            (orientationOtherRelativeToTextField.getText().equals(""))) {
                isValid=false;
        }
        return isValid;
    }   
    
    /**
     * Setting the phase boxes in code does not fire their handlers, so the Next check has to run
     * here directly.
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
        // Rows 0 to numPhases-1 hold the mineral checkboxes in column 0. The All Grains box at row
        // numPhases is left alone.
        for (int i=0; i < numPhases; i++) {
            Node checkNode=getNodeByRowColumnIndex(0,i,phasesGridPane);
            CheckBox thisCheckBox=(CheckBox) checkNode;
            thisCheckBox.setSelected(true);
        }
    }
    
    public void unCheckAllPhases() {
        for (int i=0; i < numPhases; i++) {
            Node checkNode=getNodeByRowColumnIndex(0,i,phasesGridPane);
            CheckBox thisCheckBox=(CheckBox) checkNode;
            thisCheckBox.setSelected(false);
        }    
    }
    
    public void phaseCheckBoxChanged() {
        // Example with 4 minerals: checking the fourth makes the count 4, so All Grains is ticked.
        // Unticking any one drops the count to 3 and clears All Grains. setSelected here does not
        // fire allPhasesCheckBoxChanged, so the other boxes stay as they are.
        if (this.numPhasesChecked() != numPhases) {
            allPhasesCheckBox.setSelected(false);
        } else {
            allPhasesCheckBox.setSelected(true);
        }
        updateNextButton();
    }
    
    public Integer numPhasesChecked() {
        Integer checkedCount=0;
        for (int i=0; i < numPhases; i++) {
            Node checkNode=getNodeByRowColumnIndex(0,i,phasesGridPane);
            CheckBox thisCheckBox=(CheckBox) checkNode;
            if (thisCheckBox.isSelected()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }
    
    public String[] getCheckedPhases() {
        // ArrayUtils.add returns a new array each time, so the result grows by one per checked
        // row. It is empty, not null, when nothing is checked.
        String[] returnPhases=new String[0];
        for (int i=0; i < numPhases; i++) {
             Node checkNode=getNodeByRowColumnIndex(0,i,phasesGridPane);
             CheckBox thisCheckBox=(CheckBox) checkNode;
             if (thisCheckBox.isSelected()) {
                 // The label in column 1 of the same row carries the mineral name.
                 Node labelNode=getNodeByRowColumnIndex(1,i,phasesGridPane);
                 Label thisLabel=(Label) labelNode;
                 returnPhases=ArrayUtils.add(returnPhases,thisLabel.getText());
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

    public GrainOrientationType getThisGrainOrientation() {
        return thisGrainOrientation;
    }

    public void setThisGrainOrientation(GrainOrientationType thisGrainOrientation) {
        this.thisGrainOrientation = thisGrainOrientation;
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

    /**
     * Must be set before doSetup, which reads its length and builds one grid row per element.
     */
    public void setMinerals(MineralType[] minerals) {
        this.minerals = minerals;
    }

    /**
     * Parameters are column first, then row. Returns the first child whose grid indexes match, or
     * null when none does. Every node in this grid is added with explicit indexes.
     */
    public Node getNodeByRowColumnIndex(int column, int row, GridPane gridPane) {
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
     * The choice box shows each item's name while the code reads its id. fromString returns null,
     * and the form never turns typed text back into an item.
     */
    StringConverter<SimplePickerType> stringConverter=new StringConverter<SimplePickerType>() {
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
