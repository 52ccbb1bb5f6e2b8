/*
 * A JavaFX dialog controller that edits one extinction microstructure record. The caller injects
 * the parent controller, the record, its row number, the mineral names and the phase count, then
 * calls doSetup. doSetup builds the phase radio buttons, wires the checkbox handlers and restores
 * the record's selections. Next stays disabled until the user acts. doNext then builds a new
 * record from the checkbox states, passes it back with the row number and closes the window. The
 * sub-option checkboxes are made in code and appear in their boxes only while the parent option is
 * checked.
 */
package org.pritara.extinctionMicrostructureInfo;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.ExtinctionBandsType;
import org.pritara.datatypes.ExtinctionDislocationSubType;
import org.pritara.datatypes.ExtinctionDislocationType;
import org.pritara.datatypes.ExtinctionFineBandsType;
import org.pritara.datatypes.ExtinctionHeteroType;
import org.pritara.datatypes.ExtinctionMicrostructureType;
import org.pritara.datatypes.ExtinctionSubgrainType;
import org.pritara.datatypes.ExtinctionWideBandsType;

public class editExtinctionMicrostructure {
    /**
     * Shared by the "None" radio button and every mineral radio button that doSetup creates, so at
     * most one phase is selected; doNext reads the choice back from here.
     */
    ToggleGroup phasesToggleGroup = new ToggleGroup();
    /**
     * Receives the edited record in doNext, so it must be set before Next is pressed.
     */
    public editExtinctionMicrostructureInfo editExtinctionMicrostructureInfo = null;
    /**
     * Read by doSetup to restore the checkboxes, so it must be non-null before doSetup runs.
     * doNext never changes it and builds a separate record instead.
     */
    public ExtinctionMicrostructureType thisExtinctionMicrostructure = null;
    /**
     * Passed back unchanged with the edited record so the receiver knows which row it replaces.
     */
    public Integer rowNum;
    /**
     * Each name becomes one radio button, but only when phasesCount is above zero; a null
     * phasesCount makes doSetup fail when it is unboxed.
     */
    String[] mineralNames;
    Integer phasesCount;
    /**
     * These sub-option checkboxes do not come from FXML. They are created once and added to or
     * removed from their parent's VBox. Their labels match the type strings that doNext stores and
     * doSetup compares.
     */
    CheckBox edgeCheckBox = new CheckBox("Edge");
    CheckBox screwCheckBox = new CheckBox("Screw");
    CheckBox unknownCheckBox = new CheckBox("Unknown");
    CheckBox kinkBandsCheckBox = new CheckBox("Kink bands");
    CheckBox deformationBandsCheckBox = new CheckBox("Deformation bands");
    CheckBox deformationLamellaeCheckBox = new CheckBox("Deformation lamellae");
    CheckBox smallWavelengthCheckBox = new CheckBox("Small wavelength undulatory extinction");

    @FXML
    private ScrollPane bigScrollPane;
    @FXML
    private VBox phasesVBox;
    @FXML
    private CheckBox dislocationCheckBox;
    @FXML
    private VBox dislocationsVBox;
    @FXML
    private CheckBox tangleCheckBox;
    @FXML
    private CheckBox patchyCheckBox;
    @FXML
    private CheckBox unduloseCheckBox;
    @FXML
    private CheckBox chessboardCheckBox;
    @FXML
    private CheckBox sweepingCheckBox;
    @FXML
    private CheckBox lowAngleCheckBox;
    @FXML
    private CheckBox wideExtinctionCheckBox;
    @FXML
    private VBox wideExtinctionVBox;
    @FXML
    private CheckBox fineExtinctionCheckBox;
    @FXML
    private VBox fineExtinctionVBox;
    @FXML
    private CheckBox localizedExtinctionCheckBox;
    @FXML
    private Button cancelButton;
    @FXML
    private Button nextButton;

    @FXML
    void doCancel(ActionEvent event) {
        // Closes without calling back, so the caller keeps its old record. The stage is found
        // through the Next button's scene because both buttons share one window.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) {
        // This local shadows the field of the same name, so the record given to doSetup stays
        // untouched and a completely new one is filled here.
        ExtinctionMicrostructureType thisExtinctionMicrostructure = new ExtinctionMicrostructureType();
        RadioButton selectedPhaseRadioButton = (RadioButton) phasesToggleGroup.getSelectedToggle();
        // "None" stands for "no phase": it covers the None radio button and the case where no
        // radio button exists (phasesCount of zero). A mineral whose name is literally "None"
        // would also leave the phase unset.
        String phaseSelected = "None";
        if (selectedPhaseRadioButton != null) {
            phaseSelected = selectedPhaseRadioButton.getText();
        }
        if (!phaseSelected.equals("None")) {
            thisExtinctionMicrostructure.setPhase(phaseSelected);
        }

        // Each group follows the same pattern: an array is built and set only when at least one of
        // its checkboxes is selected, otherwise that setter is never called. ArrayUtils.add
        // returns a new, longer array each time, so entries keep checkbox order. For example,
        // Tangle alone gives a one-element array holding "Tangle or pile-up".
        if (dislocationCheckBox.isSelected() || tangleCheckBox.isSelected()) {
            ExtinctionDislocationType[] thisArray = new ExtinctionDislocationType[]{};
            if (dislocationCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionDislocationType("Dislocation"));
            }
            if (tangleCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionDislocationType("Tangle or pile-up"));
            }
            thisExtinctionMicrostructure.setDislocations(thisArray);
        }
        // These three are reset whenever the Dislocation checkbox is toggled, so they can only be
        // selected here while Dislocation is checked.
        if (edgeCheckBox.isSelected() || screwCheckBox.isSelected() || unknownCheckBox.isSelected()) {
            ExtinctionDislocationSubType[] thisArray = new ExtinctionDislocationSubType[]{};
            if (edgeCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionDislocationSubType("Edge"));
            }
            if (screwCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionDislocationSubType("Screw"));
            }
            if (unknownCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionDislocationSubType("Unknown"));
            }
            thisExtinctionMicrostructure.setSubDislocations(thisArray);
        }
        // With Patchy and Chessboard checked, this gives the array ["Patchy", "Chessboard"];
        // Undulose and Sweeping undulose are skipped.
        if (patchyCheckBox.isSelected() || unduloseCheckBox.isSelected() || chessboardCheckBox.isSelected() || sweepingCheckBox.isSelected()) {
            ExtinctionHeteroType[] thisArray = new ExtinctionHeteroType[]{};
            if (patchyCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionHeteroType("Patchy"));
            }
            if (unduloseCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionHeteroType("Undulose"));
            }
            if (chessboardCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionHeteroType("Chessboard"));
            }
            if (sweepingCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionHeteroType("Sweeping undulose"));
            }
            thisExtinctionMicrostructure.setHeterogeneousExtinctions(thisArray);
        }
        // The inner test repeats the outer one, so this array always holds exactly one element.
        if (lowAngleCheckBox.isSelected()) {
            ExtinctionSubgrainType[] thisArray = new ExtinctionSubgrainType[]{};
            if (lowAngleCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionSubgrainType("Low-angle grain boundary"));
            }
            thisExtinctionMicrostructure.setSubGrainStructures(thisArray);
        }
        if (wideExtinctionCheckBox.isSelected() || fineExtinctionCheckBox.isSelected() || localizedExtinctionCheckBox.isSelected()) {
            ExtinctionBandsType[] thisArray = new ExtinctionBandsType[]{};
            if (wideExtinctionCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionBandsType("Wide extinction bands"));
            }
            if (fineExtinctionCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionBandsType("Fine extinction bands"));
            }
            if (localizedExtinctionCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionBandsType("Localized extinction bands"));
            }
            thisExtinctionMicrostructure.setExtinctionBands(thisArray);
        }
        // The Kink bands and Deformation bands checkboxes are cleared whenever Wide extinction
        // bands is toggled, so they can only be selected while it is checked.
        if (kinkBandsCheckBox.isSelected() || deformationBandsCheckBox.isSelected()) {
            ExtinctionWideBandsType[] thisArray = new ExtinctionWideBandsType[]{};
            if (kinkBandsCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionWideBandsType("Kink bands"));
            }
            if (deformationBandsCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionWideBandsType("Deformation bands"));
            }
            thisExtinctionMicrostructure.setSubWideExtinctionBands(thisArray);
        }
        if (deformationLamellaeCheckBox.isSelected() || smallWavelengthCheckBox.isSelected()) {
            ExtinctionFineBandsType[] thisArray = new ExtinctionFineBandsType[]{};
            if (deformationLamellaeCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionFineBandsType("Deformation lamellae"));
            }
            if (smallWavelengthCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionFineBandsType("Small wavelength undulatory extinction"));
            }
            thisExtinctionMicrostructure.setSubFineExtinctionBands(thisArray);
        }

        // The record is handed over before the window closes. The receiver gets it together with
        // the row number it was opened for.
        editExtinctionMicrostructureInfo.receiveEditedExtinction(rowNum, thisExtinctionMicrostructure);
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Every handler wired in doSetup calls this method, so any user click enables Next, even one
     * that restores the original state.
     */
    public void updateAddButton() {
        nextButton.setDisable(false);
    }

    public editExtinctionMicrostructure() {

    }

    public void doSetup() {
        // The box is cleared first, so calling doSetup again does not duplicate the radio buttons
        // or the mineralogy message.
        phasesVBox.getChildren().clear();
        if (phasesCount > 0) {
            phasesToggleGroup.getToggles().clear();
            // "None" is selected first. If a mineral below matches the stored phase, selecting it
            // deselects "None" through the shared toggle group. With a stored phase of "Quartz"
            // among the names, Quartz ends up selected.
            RadioButton phase1NoneRadioButton = new RadioButton("None");
            phase1NoneRadioButton.setOnAction(e -> updateAddButton());
            phase1NoneRadioButton.setToggleGroup(phasesToggleGroup);
            phase1NoneRadioButton.setSelected(true);
            phasesVBox.getChildren().add(phase1NoneRadioButton);
            for (String mineralName : mineralNames) {
                RadioButton thisRadioButton = new RadioButton(mineralName);
                thisRadioButton.setToggleGroup(phasesToggleGroup);
                thisRadioButton.setOnAction(e -> updateAddButton());
                // A record with no phase leaves "None" selected.
                if (thisExtinctionMicrostructure.phase != null) {
                    if (thisExtinctionMicrostructure.phase.equals(mineralName)) {
                        thisRadioButton.setSelected(true);
                    }
                }
                phasesVBox.getChildren().add(thisRadioButton);
            }
        } else {
            // With no phases, no radio buttons exist, and doNext sees no selected toggle.
            phasesVBox.getChildren().add(new Label("No mineralogy found. If you would like to set phases for"));
            phasesVBox.getChildren().add(new Label("Extinction Microstructures, please set mineralogy first."));
        }

        // Toggling the parent always clears the three sub-options first. Checking it again
        // therefore shows them unselected. Unchecking removes them from the box, and doNext reads
        // them as false.
        dislocationCheckBox.setOnAction(e -> {
            edgeCheckBox.setSelected(false);
            screwCheckBox.setSelected(false);
            unknownCheckBox.setSelected(false);
            if (dislocationCheckBox.isSelected()) {
                dislocationsVBox.getChildren().addAll(edgeCheckBox, screwCheckBox, unknownCheckBox);
            } else {
                dislocationsVBox.getChildren().clear();
            }
            updateAddButton();
        });
        tangleCheckBox.setOnAction(e -> updateAddButton());

        patchyCheckBox.setOnAction(e -> updateAddButton());
        unduloseCheckBox.setOnAction(e -> updateAddButton());
        chessboardCheckBox.setOnAction(e -> updateAddButton());
        sweepingCheckBox.setOnAction(e -> updateAddButton());

        lowAngleCheckBox.setOnAction(e -> updateAddButton());

        // Works like the Dislocation handler, for the Kink bands and Deformation bands
        // sub-options.
        wideExtinctionCheckBox.setOnAction(e -> {
            kinkBandsCheckBox.setSelected(false);
            deformationBandsCheckBox.setSelected(false);
            if (wideExtinctionCheckBox.isSelected()) {
                wideExtinctionVBox.getChildren().addAll(kinkBandsCheckBox, deformationBandsCheckBox);
            } else {
                wideExtinctionVBox.getChildren().clear();
            }
            updateAddButton();
        });

        // Works like the Dislocation handler, for the Deformation lamellae and Small wavelength
        // sub-options.
        fineExtinctionCheckBox.setOnAction(e -> {
            deformationLamellaeCheckBox.setSelected(false);
            smallWavelengthCheckBox.setSelected(false);
            if (fineExtinctionCheckBox.isSelected()) {
                fineExtinctionVBox.getChildren().addAll(deformationLamellaeCheckBox, smallWavelengthCheckBox);
            } else {
                fineExtinctionVBox.getChildren().clear();
            }
            updateAddButton();
        });

        localizedExtinctionCheckBox.setOnAction(e -> {
            updateAddButton();
        });

        // Restoring uses setSelected, which in JavaFX does not fire the onAction handlers set
        // above. This step therefore adds the sub-option checkboxes itself, as the handler would
        // have done.
        if (thisExtinctionMicrostructure.dislocations != null) {
            for (ExtinctionDislocationType ex : thisExtinctionMicrostructure.dislocations) {
                if (ex.type.equals("Dislocation")) {
                    dislocationCheckBox.setSelected(true);
                    dislocationsVBox.getChildren().addAll(edgeCheckBox, screwCheckBox, unknownCheckBox);
                    // Sub-dislocations are restored only inside a "Dislocation" entry. A record
                    // that holds sub-types without that entry shows none of them.
                    if (thisExtinctionMicrostructure.subDislocations != null) {
                        for (ExtinctionDislocationSubType sub : thisExtinctionMicrostructure.subDislocations) {
                            if (sub.type.equals("Edge")) {
                                edgeCheckBox.setSelected(true);
                            }
                            if (sub.type.equals("Screw")) {
                                screwCheckBox.setSelected(true);
                            }
                            if (sub.type.equals("Unknown")) {
                                unknownCheckBox.setSelected(true);
                            }
                        }
                    }
                }
                if (ex.type.equals("Tangle or pile-up")) {
                    tangleCheckBox.setSelected(true);
                }
            }
        }
        // Each stored type string checks its matching box. Strings that match no label are
        // ignored.
        if (thisExtinctionMicrostructure.heterogeneousExtinctions != null) {
            for (ExtinctionHeteroType het : thisExtinctionMicrostructure.heterogeneousExtinctions) {
                if (het.type.equals("Patchy")) {
                    patchyCheckBox.setSelected(true);
                }
                if (het.type.equals("Undulose")) {
                    unduloseCheckBox.setSelected(true);
                }
                if (het.type.equals("Chessboard")) {
                    chessboardCheckBox.setSelected(true);
                }
                if (het.type.equals("Sweeping undulose")) {
                    sweepingCheckBox.setSelected(true);
                }
            }
        }

        // "Low-angle grain boundary" is the only sub-grain type this dialog knows.
        if (thisExtinctionMicrostructure.subGrainStructures != null) {
            for (ExtinctionSubgrainType sub : thisExtinctionMicrostructure.subGrainStructures) {
                if (sub.type.equals("Low-angle grain boundary")) {
                    lowAngleCheckBox.setSelected(true);
                }
            }
        }
        // Wide and fine band entries also show their sub-option boxes before restoring them, in
        // the same way as dislocations above.
        if (thisExtinctionMicrostructure.extinctionBands != null) {
            for (ExtinctionBandsType bnd : thisExtinctionMicrostructure.extinctionBands) {
                if (bnd.type.equals("Wide extinction bands")) {
                    wideExtinctionCheckBox.setSelected(true);
                    wideExtinctionVBox.getChildren().addAll(kinkBandsCheckBox, deformationBandsCheckBox);
                    // Wide-band sub-types are restored only when a "Wide extinction bands" entry
                    // is present.
                    if (thisExtinctionMicrostructure.subWideExtinctionBands != null) {
                        for (ExtinctionWideBandsType wide : thisExtinctionMicrostructure.subWideExtinctionBands) {
                            if (wide.type.equals("Kink bands")) {
                                kinkBandsCheckBox.setSelected(true);
                            }
                            if (wide.type.equals("Deformation bands")) {
                                deformationBandsCheckBox.setSelected(true);
                            }
                        }
                    }
                }
                if (bnd.type.equals("Fine extinction bands")) {
                    fineExtinctionCheckBox.setSelected(true);
                    fineExtinctionVBox.getChildren().addAll(deformationLamellaeCheckBox, smallWavelengthCheckBox);
                    // Fine-band sub-types are restored only when a "Fine extinction bands" entry
                    // is present.
                    if (thisExtinctionMicrostructure.subFineExtinctionBands != null) {
                        for (ExtinctionFineBandsType fine : thisExtinctionMicrostructure.subFineExtinctionBands) {
                            if (fine.type.equals("Deformation lamellae")) {
                                deformationLamellaeCheckBox.setSelected(true);
                            }
                            if (fine.type.equals("Small wavelength undulatory extinction")) {
                                smallWavelengthCheckBox.setSelected(true);
                            }
                        }
                    }
                }
                if (bnd.type.equals("Localized extinction bands")) {
                    localizedExtinctionCheckBox.setSelected(true);
                }
            }
        }
        // Disabled last, so restoring the record does not count as an edit and Next waits for a
        // user click.
        nextButton.setDisable(true);
    }

    public editExtinctionMicrostructureInfo getEditExtinctionMicrostructureInfo() {
        return this.editExtinctionMicrostructureInfo;
    }

    public void setEditExtinctionMicrostructureInfo(editExtinctionMicrostructureInfo editExtinctionMicrostructureInfo) {
        this.editExtinctionMicrostructureInfo = editExtinctionMicrostructureInfo;
    }

    public ExtinctionMicrostructureType getThisExtinctionMicrostructure() {
        return this.thisExtinctionMicrostructure;
    }

    public void setThisExtinctionMicrostructure(ExtinctionMicrostructureType thisExtinctionMicrostructure) {
        this.thisExtinctionMicrostructure = thisExtinctionMicrostructure;
    }

    public Integer getRowNum() {
        return this.rowNum;
    }

    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }

    public String[] getMineralNames() {
        return this.mineralNames;
    }

    /**
     * Only the names are turned into radio buttons; phasesCount only decides whether that happens
     * at all.
     */
    public void setMineralNames(String[] mineralNames) {
        this.mineralNames = mineralNames;
    }

    public Integer getPhasesCount() {
        return this.phasesCount;
    }

    /**
     * Zero or less shows the "no mineralogy" message instead of radio buttons; null makes doSetup
     * fail.
     */
    public void setPhasesCount(Integer phasesCount) {
        this.phasesCount = phasesCount;
    }
}
