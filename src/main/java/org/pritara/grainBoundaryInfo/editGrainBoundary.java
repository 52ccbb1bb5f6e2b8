/*
 * Runs a JavaFX dialog that edits one grain boundary record: it shows boundary type, two phase
 * choices, morphology boxes and descriptor boxes, some with nested sub-options. The caller sets
 * the context through the setters (parent, row, the boundary to prefill, edit level, phase count,
 * mineral names) and then calls doSetup, which builds the code-made controls, wires every handler
 * and ticks boxes from the existing boundary. Each handler calls updateAddButton, which enables
 * Next only when something meaningful is chosen. doNext builds a new GrainBoundaryType from the
 * current control states, passes it to editGrainBoundaryInfo.receiveEditedBoundary with the row
 * number, and closes the window.
 */
package org.pritara.grainBoundaryInfo;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.GrainBoundaryDescriptorSubType;
import org.pritara.datatypes.GrainBoundaryDescriptorType;
import org.pritara.datatypes.GrainBoundaryMorphologyType;
import org.pritara.datatypes.GrainBoundaryType;

/**
 * Controller whose code-built controls are fields so that doSetup, updateAddButton and doNext all
 * read the same instances.
 */
public class editGrainBoundary {
    /**
     * Receives the result in doNext; it is dereferenced there, so it must be set before Next can
     * be pressed.
     */
    editGrainBoundaryInfo editGrainBoundaryInfo = null;
    /**
     * Passed back unchanged with the edited boundary so the receiver knows which row to replace.
     */
    Integer rowNum = null;
    /**
     * Boundary used only to prefill the controls in doSetup and setupPhasesRadioButtons; it must
     * be non-null before doSetup runs, and doNext never modifies it because its same-named local
     * builds a new object instead.
     */
    GrainBoundaryType thisGrainBoundary = null;
    /**
     * Compared with "micrograph" and "spot" only when phasesCount is 0; in that case a null value
     * throws at equals, and any other value leaves the message label empty.
     */
    String editLevel = null;
    
    /**
     * Filling sub-options are built in code, not FXML, and appear under fillingDecorationVBox only
     * while the Filling/Decoration box is ticked.
     */
    CheckBox fillingMinorPhaseCheckbox = new CheckBox("Minor Phase");
    CheckBox fillingFluidInclusionCheckBox= new CheckBox("Fluid Inclusion");
    CheckBox fillingOtherCheckBox = new CheckBox ("Other");

    /**
     * Triple junction sub-options, shown under tripleJunctionVBox only while the Triple Junction
     * box is ticked.
     */
    CheckBox triple120CheckBox = new CheckBox ("120");
    CheckBox tripleTJunctionCheckBox = new CheckBox ("T-Junction");
    CheckBox tripleOtherCheckBox = new CheckBox ("Other");
    /**
     * Free-text detail for each "Other" sub-option; each field is placed in its holder VBox only
     * while its Other box is ticked.
     */
    TextField fillingOtherTextField = new TextField();    
    TextField tripleOtherTextField = new TextField();
    VBox fillingOtherVBox = new VBox();
    VBox tripleOtherVBox = new VBox();

    /**
     * Zero makes doSetup show a message instead of phase radio buttons, which leaves both phase
     * toggle groups empty.
     */
    Integer phasesCount = 0;
    /**
     * Each name becomes one radio button in the Phase 1 column and one in the Phase 2 column.
     */
    String[] mineralNames = {};
    
    /**
     * Holds the two phase columns side by side; setupPhasesRadioButtons rebuilds it and places it
     * in phasesVBox.
     */
    HBox phasesHBox = new HBox();
    VBox phases1VBox = new VBox();
    VBox phases2VBox = new VBox();
    ToggleGroup phases1ToggleGroup = new ToggleGroup();
    ToggleGroup phases2ToggleGroup = new ToggleGroup();
    
    /**
     * Sharing boundaryTypeToggleGroup makes these two exclusive; neither is selected unless the
     * prefilled boundary has a type.
     */
    RadioButton phaseBoundaryRadioButton = new RadioButton("Phase Boundary");
    RadioButton grainBoundaryRadioButton = new RadioButton("Grain Boundary");
    ToggleGroup boundaryTypeToggleGroup = new ToggleGroup();

    // Layout items
    @FXML
    private VBox boundaryVBox;
    
    @FXML
    private VBox phasesVBox;

    @FXML
    private CheckBox cuspateCheckBox;

    @FXML
    private CheckBox suturedCheckBox;
    
    @FXML
    private CheckBox serratedCheckBox;
    
    @FXML
    private CheckBox lobateCheckBox;
    
    @FXML
    private CheckBox straightCheckBox;
    
    @FXML
    private CheckBox pinnedCheckBox;
    
    @FXML
    private CheckBox overgrowthCheckBox;
    
    @FXML
    private CheckBox islandCheckBox;

    @FXML
    private CheckBox fillingDecorationCheckBox;

    /**
     * Gets the filling sub-option controls when the Filling/Decoration box is ticked and is
     * emptied when it is unticked.
     */
    @FXML
    private VBox fillingDecorationVBox;

    @FXML
    private CheckBox tripleJunctionCheckbox;

    /**
     * Gets the triple junction sub-option controls when the Triple Junction box is ticked and is
     * emptied when it is unticked.
     */
    @FXML
    private VBox tripleJunctionVBox;

    @FXML
    private CheckBox fourGrainJunctionCheckBox;

    @FXML
    private CheckBox grainNeighborCheckBox;

    @FXML
    private CheckBox coronaCheckBox;

    @FXML
    private Button cancelButton;

    /**
     * doSetup disables this button and only updateAddButton enables it; both close handlers also
     * use it to find the dialog's window.
     */
    @FXML
    private Button nextButton;

    /**
     * Closes the dialog without calling the parent, so the row stays as it was.
     */
    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Builds a new boundary from the controls rather than editing the prefilled one, so anything
     * deselected is simply absent from the result.
     */
    @FXML
    void doNext(ActionEvent event) {
        // Create a grain boundary object to pass along
        GrainBoundaryType thisGrainBoundary = new GrainBoundaryType();
        // Store boundary type if it's been selected
        if (phaseBoundaryRadioButton.isSelected()) {
            // A boundary type is stored only if one radio button is selected; otherwise
            // typeOfBoundary keeps whatever GrainBoundaryType's constructor gives it.
            thisGrainBoundary.typeOfBoundary = "phase";
        }
        if (grainBoundaryRadioButton.isSelected()) {
            thisGrainBoundary.typeOfBoundary = "grain";
        }
        
        // Store phase information if it's been set (no selection exists when there is no mineralogy)
        RadioButton selectedPhase1RadioButton = (RadioButton) phases1ToggleGroup.getSelectedToggle();
        // An empty toggle group (phasesCount 0) returns null here, which maps to "None"; a phase
        // is stored only when a mineral is chosen, so choosing None leaves phase1 unset.
        String phase1Selected = selectedPhase1RadioButton != null ? selectedPhase1RadioButton.getText() : "None";
        if (!phase1Selected.equals("None")) {
            thisGrainBoundary.setPhase1(phase1Selected);
        }

        RadioButton selectedPhase2RadioButton = (RadioButton) phases2ToggleGroup.getSelectedToggle();
        String phase2Selected = selectedPhase2RadioButton != null ? selectedPhase2RadioButton.getText() : "None";
        if (!phase2Selected.equals("None")) {
            thisGrainBoundary.setPhase2(phase2Selected);
        }

        // Populate the grainBoundary morphologies using the checkboxes
        if (cuspateCheckBox.isSelected() || suturedCheckBox.isSelected() || serratedCheckBox.isSelected() || 
            lobateCheckBox.isSelected() || straightCheckBox.isSelected() || pinnedCheckBox.isSelected() || 
            overgrowthCheckBox.isSelected() || islandCheckBox.isSelected()) {
            // ArrayUtils.add on a null array returns a new one-element array, so the array grows
            // by one for each ticked box. The entries always follow this fixed order, e.g. ticking
            // Island then Cuspate gives [Cuspate, Island]. The enclosing check keeps
            // setMorphologies from ever receiving null.
            GrainBoundaryMorphologyType[] morphologyArray = null;
            
            if (cuspateCheckBox.isSelected()) {
                morphologyArray=ArrayUtils.add(morphologyArray, new GrainBoundaryMorphologyType("Cuspate"));
            }
            if (suturedCheckBox.isSelected()) {
                morphologyArray=ArrayUtils.add(morphologyArray, new GrainBoundaryMorphologyType("Sutured"));
            }
            if (serratedCheckBox.isSelected()) {
                morphologyArray=ArrayUtils.add(morphologyArray, new GrainBoundaryMorphologyType("Serrated"));
            }
            if (lobateCheckBox.isSelected()) {
                morphologyArray=ArrayUtils.add(morphologyArray, new GrainBoundaryMorphologyType("Lobate"));
            }
            if (straightCheckBox.isSelected()) {
                morphologyArray=ArrayUtils.add(morphologyArray, new GrainBoundaryMorphologyType("Straight"));
            }
            if (pinnedCheckBox.isSelected()) {
                morphologyArray=ArrayUtils.add(morphologyArray, new GrainBoundaryMorphologyType("Pinned"));
            }
            if (overgrowthCheckBox.isSelected()) {
                morphologyArray=ArrayUtils.add(morphologyArray, new GrainBoundaryMorphologyType("Overgrowth"));
            }
            if (islandCheckBox.isSelected()) {
                morphologyArray=ArrayUtils.add(morphologyArray, new GrainBoundaryMorphologyType("Island"));
            }
            thisGrainBoundary.setMorphologies(morphologyArray);
        }
        
        // Populate descriptors
        if (fillingDecorationCheckBox.isSelected() || tripleJunctionCheckbox.isSelected() || fourGrainJunctionCheckBox.isSelected() ||
            grainNeighborCheckBox.isSelected() || coronaCheckBox.isSelected()) {
            GrainBoundaryDescriptorType[] descriptorArray = null;
            if (fillingDecorationCheckBox.isSelected()) {
                // The descriptor is added even with no sub-option ticked; subtypes are set only
                // when at least one is ticked, so an empty sub-array is never stored.
                GrainBoundaryDescriptorType fillingDescriptor = new GrainBoundaryDescriptorType("Filling/Decoration");
                if (fillingMinorPhaseCheckbox.isSelected() || fillingFluidInclusionCheckBox.isSelected() || fillingOtherCheckBox.isSelected()) {
                    GrainBoundaryDescriptorSubType[] subArray = null;
                    if (fillingMinorPhaseCheckbox.isSelected()) {
                        subArray=ArrayUtils.add(subArray, new GrainBoundaryDescriptorSubType("Minor Phase"));
                    }
                    if (fillingFluidInclusionCheckBox.isSelected()) {
                        subArray=ArrayUtils.add(subArray, new GrainBoundaryDescriptorSubType("Fluid Inclusion"));
                    }
                    if (fillingOtherCheckBox.isSelected()) {
                        GrainBoundaryDescriptorSubType otherSubType = new GrainBoundaryDescriptorSubType("Other");
                        // An empty field leaves otherType unset, though updateAddButton keeps Next
                        // disabled while Other is ticked with empty text.
                        if (!fillingOtherTextField.getText().equals("")) {
                            otherSubType.setOtherType(fillingOtherTextField.getText());
                        }
                        subArray=ArrayUtils.add(subArray, otherSubType);
                    }
                    fillingDescriptor.setSubTypes(subArray);
                }
                descriptorArray=ArrayUtils.add(descriptorArray, fillingDescriptor);
            }
            if (tripleJunctionCheckbox.isSelected()) {
                // Built the same way as the filling descriptor, with its own sub-options and Other
                // text.
                GrainBoundaryDescriptorType tripleDescriptor = new GrainBoundaryDescriptorType("Triple Junction");
                if (triple120CheckBox.isSelected() || tripleTJunctionCheckBox.isSelected() || tripleOtherCheckBox.isSelected()) {
                    GrainBoundaryDescriptorSubType[] subArray = null;
                    if (triple120CheckBox.isSelected()) {
                        subArray=ArrayUtils.add(subArray, new GrainBoundaryDescriptorSubType("120"));
                    }
                    if (tripleTJunctionCheckBox.isSelected()) {
                        subArray=ArrayUtils.add(subArray, new GrainBoundaryDescriptorSubType("T-Junction"));
                    }
                    if (tripleOtherCheckBox.isSelected()) {
                        GrainBoundaryDescriptorSubType otherSubType = new GrainBoundaryDescriptorSubType("Other");
                        if (!tripleOtherTextField.getText().equals("")) {
                            otherSubType.setOtherType(tripleOtherTextField.getText());
                        }
                        subArray=ArrayUtils.add(subArray, otherSubType);
                    }
                    tripleDescriptor.setSubTypes(subArray);
                }
                descriptorArray=ArrayUtils.add(descriptorArray, tripleDescriptor);
            }
            // These three descriptors carry no subtypes.
            if (fourGrainJunctionCheckBox.isSelected()) {
                descriptorArray=ArrayUtils.add(descriptorArray, new GrainBoundaryDescriptorType("Four-Grain Junction"));
            }
            if (grainNeighborCheckBox.isSelected()) {
                descriptorArray=ArrayUtils.add(descriptorArray, new GrainBoundaryDescriptorType("Grain Neighbor Switching"));
            }
            if (coronaCheckBox.isSelected()) {
                descriptorArray=ArrayUtils.add(descriptorArray, new GrainBoundaryDescriptorType("Corona"));
            }
            thisGrainBoundary.setDescriptors(descriptorArray);
        }
        
        // The result goes back before the window closes; nothing is sent back when Cancel is
        // pressed or the window is closed another way.
        editGrainBoundaryInfo.receiveEditedBoundary(rowNum, thisGrainBoundary);
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Rebuilds both phase columns from scratch. Each column gets a bold label, a separator, a
     * "None" button selected first, then one button per mineral. A mineral equal to the stored
     * phase is then selected, which deselects None because it shares the group. For example, with
     * minerals {"Quartz","Feldspar"} and phase1 "Quartz", column 1 reads None, Quartz (selected),
     * Feldspar. Matching is exact and case-sensitive.
     */
    public void setupPhasesRadioButtons() {
        phasesVBox.getChildren().clear();
        phasesHBox.getChildren().clear();
        
        // Populate Phase 1 box
        phases1VBox.getChildren().clear();
        Label phases1Label = new Label("Phase 1:");
        phases1Label.setFont(Font.font("System", FontWeight.BOLD, 15));
        phases1VBox.getChildren().add(phases1Label);
        phases1VBox.getChildren().add(new Separator());
        // Detaches buttons from any earlier build so the group holds only the buttons made in this
        // call.
        phases1ToggleGroup.getToggles().clear();
        RadioButton phase1NoneRadioButton = new RadioButton("None");
        phase1NoneRadioButton.setOnAction((e) -> {
             updateAddButton();
        });
        phase1NoneRadioButton.setToggleGroup(this.phases1ToggleGroup);
        phase1NoneRadioButton.setSelected(true);
        phases1VBox.getChildren().add(phase1NoneRadioButton);
        for (String mineralName : mineralNames) {
            RadioButton thisRadioButton = new RadioButton(mineralName);
            thisRadioButton.setToggleGroup(this.phases1ToggleGroup);
            thisRadioButton.setOnAction((e) -> {
                 updateAddButton();
            });
            phases1VBox.getChildren().add(thisRadioButton);
            // If no mineral matches the stored phase, None stays selected and doNext will store no
            // phase.
            if (thisGrainBoundary.phase1 != null && thisGrainBoundary.phase1.equals(mineralName)) {
                thisRadioButton.setSelected(true);
            }
        }
        phasesHBox.getChildren().add(phases1VBox);
        
        // Populate Phase 2 box
        phases2VBox.getChildren().clear();
        Label phases2Label = new Label("Phase 2:");
        phases2Label.setFont(Font.font("System", FontWeight.BOLD, 15));
        phases2VBox.getChildren().add(phases2Label);
        phases2VBox.getChildren().add(new Separator());
        phases2ToggleGroup.getToggles().clear();
        RadioButton phase2NoneRadioButton = new RadioButton("None");
        phase2NoneRadioButton.setOnAction((e) -> {
             updateAddButton();
        });
        phase2NoneRadioButton.setToggleGroup(this.phases2ToggleGroup);
        phase2NoneRadioButton.setSelected(true);
        phases2VBox.getChildren().add(phase2NoneRadioButton);
        for (String mineralName : mineralNames) {
            RadioButton thisRadioButton = new RadioButton(mineralName);
            thisRadioButton.setToggleGroup(this.phases2ToggleGroup);
            thisRadioButton.setOnAction((e) -> {
                 updateAddButton();
            });
            phases2VBox.getChildren().add(thisRadioButton);
            if (thisGrainBoundary.phase2 != null && thisGrainBoundary.phase2.equals(mineralName)) {
                thisRadioButton.setSelected(true);
            }
        }
        phasesHBox.getChildren().add(phases2VBox);
        phasesVBox.getChildren().add(phasesHBox);
    }
    
    /**
     * Enables Next when either phase is a mineral or any morphology or descriptor box is ticked,
     * then vetoes that if an Other box is ticked with an empty field. The boundary type radio
     * buttons call this but do not count: with only "Grain Boundary" chosen, Next stays disabled.
     * With Filling and its Other ticked and no text, Next is disabled until text is typed.
     */
    public void updateAddButton() {
        // No selection exists when there is no mineralogy
        RadioButton selectedPhase1RadioButton = (RadioButton) phases1ToggleGroup.getSelectedToggle();
        String phase1Selected = selectedPhase1RadioButton != null ? selectedPhase1RadioButton.getText() : "None";
        RadioButton selectedPhase2RadioButton = (RadioButton) phases2ToggleGroup.getSelectedToggle();
        String phase2Selected = selectedPhase2RadioButton != null ? selectedPhase2RadioButton.getText() : "None";
        
        System.out.println("updating add button");

        // Check to see if we should show the Add button
        Boolean showAddButton = false;
        if (!(phase1Selected.equals("None")) || !(phase2Selected.equals("None")) || cuspateCheckBox.isSelected() || suturedCheckBox.isSelected() || 
            serratedCheckBox.isSelected() ||lobateCheckBox.isSelected() || straightCheckBox.isSelected() || pinnedCheckBox.isSelected() || 
            overgrowthCheckBox.isSelected() || islandCheckBox.isSelected() || fillingDecorationCheckBox.isSelected() || tripleJunctionCheckbox.isSelected() ||
            fourGrainJunctionCheckBox.isSelected() || grainNeighborCheckBox.isSelected() || coronaCheckBox.isSelected()) {
            showAddButton=true;
        }
        // If filling/decoration/other is selected and there's no text, then don't show the button
        if (fillingOtherCheckBox.isSelected() && fillingOtherTextField.getText().equals("")) {
            showAddButton=false;
        }
        // If triple/other is selected and there's no text, then don't show the button
        if (tripleOtherCheckBox.isSelected() && tripleOtherTextField.getText().equals("")) {
            showAddButton=false;
        }
        nextButton.setDisable(!showAddButton);
    }

    /**
     * Resets the whole filling branch and removes its controls from both holder VBoxes, so the
     * next tick can add them again without duplicate children.
     */
    public void clearFillingDecoration() {
        fillingDecorationCheckBox.setSelected(false);
        fillingMinorPhaseCheckbox.setSelected(false);
        fillingFluidInclusionCheckBox.setSelected(false);
        fillingOtherCheckBox.setSelected(false);
        fillingOtherTextField.setText("");
        fillingDecorationVBox.getChildren().clear();
        fillingOtherVBox.getChildren().clear();
    }
    
    /**
     * The triple junction counterpart of clearFillingDecoration; it leaves tripleJunctionCheckbox
     * itself untouched.
     */
    public void clearTripleJunction() {
        triple120CheckBox.setSelected(false);
        tripleTJunctionCheckBox.setSelected(false);
        tripleOtherCheckBox.setSelected(false);
        tripleOtherTextField.setText("");
        tripleJunctionVBox.getChildren().clear();
        tripleOtherVBox.getChildren().clear();
    }
    
    /**
     * Runs from the Filling/Decoration box's action after its state has changed. Adding and
     * clearing alternate with each tick, which keeps the VBox either empty or holding each control
     * once.
     */
    public void updateFillingDecoration() {
        if (fillingDecorationCheckBox.isSelected()) {
            fillingDecorationVBox.getChildren().addAll(fillingMinorPhaseCheckbox, fillingFluidInclusionCheckBox, fillingOtherCheckBox, fillingOtherVBox);
               } else {
            clearFillingDecoration();
        }
    }

    /**
     * Same alternation for the triple junction branch, driven by its box's action.
     */
    public void updateTripleJunction() {
        if (tripleJunctionCheckbox.isSelected()) {
            tripleJunctionVBox.getChildren().addAll(triple120CheckBox, tripleTJunctionCheckBox, tripleOtherCheckBox, tripleOtherVBox);
        } else {
            clearTripleJunction();
        }
    }
    /**
     * Must run after the setters and after FXML injection. It reads thisGrainBoundary, editLevel,
     * phasesCount and mineralNames, builds the boundary type buttons, phase area and sub-option
     * controls, wires handlers, prefills from the stored boundary and finally disables Next.
     */
    public void doSetup() {
        phases1VBox.setSpacing(3);
        phases2VBox.setSpacing(3);
        phasesHBox.setSpacing(30);
        
        phaseBoundaryRadioButton.setToggleGroup(boundaryTypeToggleGroup);
        grainBoundaryRadioButton.setToggleGroup(boundaryTypeToggleGroup);
        boundaryVBox.getChildren().addAll(phaseBoundaryRadioButton, grainBoundaryRadioButton);
        phaseBoundaryRadioButton.setOnAction((e) -> {
            updateAddButton(); 
        });
        grainBoundaryRadioButton.setOnAction((e) -> {
            updateAddButton(); 
        });

        // Any stored value other than "phase" (ignoring case) selects Grain Boundary, e.g. "grain"
        // or "GRAIN".
        if (thisGrainBoundary.typeOfBoundary != null) {
            if (thisGrainBoundary.typeOfBoundary.equalsIgnoreCase("phase")) {
                phaseBoundaryRadioButton.setSelected(true);
            } else {
                grainBoundaryRadioButton.setSelected(true);
            }
        }
        
        // These new instances replace the field initializers, so every handler, margin and prefill
        // below attaches to them. Any code that touches these controls must run after this block.
        fillingMinorPhaseCheckbox = new CheckBox("Minor Phase");
        fillingFluidInclusionCheckBox= new CheckBox("Fluid Inclusion");
        fillingOtherCheckBox = new CheckBox ("Other");

        triple120CheckBox = new CheckBox ("120");
        tripleTJunctionCheckBox = new CheckBox ("T-Junction");
        tripleOtherCheckBox = new CheckBox ("Other");
        fillingOtherTextField = new TextField();
        tripleOtherTextField = new TextField();
        fillingOtherVBox = new VBox();
        tripleOtherVBox = new VBox();

        // Both edit levels give the same message; the phase toggle groups stay empty, so doNext
        // and updateAddButton read "None" for both phases.
        if (phasesCount.equals(0)) {
            String mineralLabelText = "";
            if (editLevel.equals("micrograph")) {
                mineralLabelText = "No mineralogy was found. If you wish to "
                        + "set phase information for grain boundaries, please"
                        + " set mineralogy first.";
            } else if (editLevel.equals("spot")) {
                mineralLabelText = "No mineralogy was found. If you wish to "
                        + "set phase information for grain boundaries, please"
                        + " set mineralogy first.";
            }
            Label mineralLabel = new Label(mineralLabelText);
            mineralLabel.setWrapText(true);
            phasesVBox.getChildren().add(mineralLabel);
        } else {
            setupPhasesRadioButtons();
        }

        // setOnAction keeps only the last handler set, so each box ends up with one handler that
        // re-evaluates the Next button.
        cuspateCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        cuspateCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        suturedCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        serratedCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        lobateCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        straightCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        pinnedCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        overgrowthCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        islandCheckBox.setOnAction((e) -> {
             updateAddButton();
        });

        // The sub-options must be shown or cleared before updateAddButton runs, because clearing
        // unticks Other and empties its text, which changes the veto result.
        fillingDecorationCheckBox.setOnAction((e) -> {
             updateFillingDecoration();
             updateAddButton();
        });
        tripleJunctionCheckbox.setOnAction((e) -> {
             updateTripleJunction();
             updateAddButton();
        });
        fourGrainJunctionCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        fourGrainJunctionCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        grainNeighborCheckBox.setOnAction((e) -> {
             updateAddButton();
        });
        coronaCheckBox.setOnAction((e) -> {
             updateAddButton();
        });

        // Typing into an Other field re-evaluates Next, so entering text lifts the empty-text
        // veto.
        fillingOtherTextField.setOnKeyTyped((e) -> {
             updateAddButton();
        });
        tripleOtherTextField.setOnKeyTyped((e) -> {
             updateAddButton();
        });
        // Ticking shows the text field under Other; unticking empties and removes it, so hidden
        // text never reaches doNext.
        fillingOtherCheckBox.setOnAction((e) -> {
            System.out.println("filling other checkbox");
            if (fillingOtherCheckBox.isSelected()) {
                fillingOtherVBox.getChildren().add(fillingOtherTextField);
            } else {
                fillingOtherTextField.clear();
                fillingOtherVBox.getChildren().clear();
            }
            updateAddButton();
        });
        // Indents the field 20 pixels under its checkbox and caps it at 200 pixels wide.
        VBox.setMargin(fillingOtherTextField, new Insets(0, 0, 0, 20));
        fillingOtherTextField.setMaxWidth(200);

        tripleOtherCheckBox.setOnAction((e) -> {
            if (tripleOtherCheckBox.isSelected()) {
                tripleOtherVBox.getChildren().add(tripleOtherTextField);
            } else {
                tripleOtherTextField.clear();
                tripleOtherVBox.getChildren().clear();
            }
            updateAddButton();
        });
        VBox.setMargin(tripleOtherTextField, new Insets(0, 0, 0, 20));
        tripleOtherTextField.setMaxWidth(200);

        // Check boxes if morphology values exist
        if (thisGrainBoundary.morphologies != null && thisGrainBoundary.morphologies.length > 0) {
            for (GrainBoundaryMorphologyType thisMorph : thisGrainBoundary.morphologies) {
                if (thisMorph.type.equals("Cuspate")) {
                    cuspateCheckBox.setSelected(true);
                }
                if (thisMorph.type.equals("Sutured")) {
                    suturedCheckBox.setSelected(true);
                }
                if (thisMorph.type.equals("Serrated")) {
                    serratedCheckBox.setSelected(true);
                }
                if (thisMorph.type.equals("Lobate")) {
                    lobateCheckBox.setSelected(true);
                }
                if (thisMorph.type.equals("Straight")) {
                    straightCheckBox.setSelected(true);
                }
                if (thisMorph.type.equals("Pinned")) {
                    pinnedCheckBox.setSelected(true);
                }
                if (thisMorph.type.equals("Overgrowth")) {
                    overgrowthCheckBox.setSelected(true);
                }
                if (thisMorph.type.equals("Island")) {
                    islandCheckBox.setSelected(true);
                }
            }
        }
        // Check boxes if descriptors exist.
        if (thisGrainBoundary.descriptors != null && thisGrainBoundary.descriptors.length > 0) {
            for (GrainBoundaryDescriptorType thisDesc : thisGrainBoundary.descriptors) {
                if (thisDesc.type.equals("Filling/Decoration")) {
                    fillingDecorationCheckBox.setSelected(true);
                    fillingDecorationVBox.getChildren().addAll(fillingMinorPhaseCheckbox, fillingFluidInclusionCheckBox, fillingOtherCheckBox, fillingOtherVBox);
                    if (thisDesc.subTypes != null && thisDesc.subTypes.length > 0) {
                        for (GrainBoundaryDescriptorSubType thisSubType : thisDesc.subTypes) {
                            if (thisSubType.type.equals("Minor Phase")) {
                                fillingMinorPhaseCheckbox.setSelected(true);
                            }
                            if (thisSubType.type.equals("Fluid Inclusion")) {
                                fillingFluidInclusionCheckBox.setSelected(true);
                            }
                            if (thisSubType.type.equals("Other")) {
                                fillingOtherCheckBox.setSelected(true);
                                // The text field is placed here for the same reason, since the
                                // Other box's handler does not run on setSelected.
                                fillingOtherVBox.getChildren().add(fillingOtherTextField);
                                if (thisSubType.otherType != null && !thisSubType.otherType.equals("")) {
                                    fillingOtherTextField.setText(thisSubType.otherType);
                                }
                            }
                        }
                    }
                }
                if (thisDesc.type.equals("Triple Junction")) {
                    tripleJunctionCheckbox.setSelected(true);
                    tripleJunctionVBox.getChildren().addAll(triple120CheckBox, tripleTJunctionCheckBox, tripleOtherCheckBox, tripleOtherVBox);
                    if (thisDesc.subTypes != null && thisDesc.subTypes.length > 0) {
                        for (GrainBoundaryDescriptorSubType thisSubType : thisDesc.subTypes) {
                            if (thisSubType.type.equals("120")) {
                                triple120CheckBox.setSelected(true);
                            }
                            if (thisSubType.type.equals("T-Junction")) {
                                tripleTJunctionCheckBox.setSelected(true);
                            }
                            if (thisSubType.type.equals("Other")) {
                                tripleOtherCheckBox.setSelected(true);
                                // Same manual placement for the triple junction's Other field.
                                tripleOtherVBox.getChildren().add(tripleOtherTextField);
                                if (thisSubType.otherType != null && !thisSubType.otherType.equals("")) {
                                    tripleOtherTextField.setText(thisSubType.otherType);
                                }
                            }
                        }
                    }
                }
                if (thisDesc.type.equals("Four-Grain Junction")) {
                    fourGrainJunctionCheckBox.setSelected(true);
                }
                if (thisDesc.type.equals("Grain Neighbor Switching")) {
                    grainNeighborCheckBox.setSelected(true);
                }
                if (thisDesc.type.equals("Corona")) {
                    coronaCheckBox.setSelected(true);
                }
            }
        }
        // Next starts disabled even when the prefilled values would qualify, so the user must
        // change a control before updateAddButton can enable it.
        nextButton.setDisable(true);
    }

    public editGrainBoundaryInfo getEditGrainBoundaryInfo() {
        return editGrainBoundaryInfo;
    }

    /**
     * Must be set before Next is pressed, because doNext calls receiveEditedBoundary on it.
     */
    public void setEditGrainBoundaryInfo(editGrainBoundaryInfo editGrainBoundaryInfo) {
        this.editGrainBoundaryInfo = editGrainBoundaryInfo;
    }

    public Integer getRowNum() {
        return rowNum;
    }

    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }

    public GrainBoundaryType getThisGrainBoundary() {
        return thisGrainBoundary;
    }

    /**
     * Must be set before doSetup, which dereferences it while prefilling.
     */
    public void setThisGrainBoundary(GrainBoundaryType thisGrainBoundary) {
        this.thisGrainBoundary = thisGrainBoundary;
    }

    public String getEditLevel() {
        return editLevel;
    }

    /**
     * Needed by doSetup only when phasesCount is 0.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

    public Integer getPhasesCount() {
        return phasesCount;
    }

    /**
     * Decides in doSetup whether the phase radio buttons or the no-mineralogy message are shown.
     */
    public void setPhasesCount(Integer phasesCount) {
        this.phasesCount = phasesCount;
    }

    public String[] getMineralNames() {
        return mineralNames;
    }

    /**
     * Read by setupPhasesRadioButtons during doSetup; setting it later does not rebuild the phase
     * columns.
     */
    public void setMineralNames(String[] mineralNames) {
        this.mineralNames = mineralNames;
    }



}
