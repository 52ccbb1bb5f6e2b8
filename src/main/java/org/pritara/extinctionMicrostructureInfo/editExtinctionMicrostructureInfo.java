/*
 * Runs a modal window where the user builds a list of extinction microstructure entries for either
 * a spot or a micrograph; each entry is a set of checkbox choices plus an optional mineral phase.
 * The caller sets the front page controller, the edit level ("spot" or "micrograph") and the
 * matching spot or micrograph, then calls setupInterface, which loads or creates the info object,
 * fetches mineral names and wires the checkbox handlers. doAdd turns the current checkbox state
 * into a new entry and appends it. Each row drawn by updateMicrostructures carries icons that edit
 * the entry in a second modal window or delete it. doNext stores the notes, saves through
 * straboMicroData and refreshes the front page, while doCancel puts back the entries held when the
 * window opened.
 */
package org.pritara.extinctionMicrostructureInfo;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.ExtinctionBandsType;
import org.pritara.datatypes.ExtinctionDislocationSubType;
import org.pritara.datatypes.ExtinctionDislocationType;
import org.pritara.datatypes.ExtinctionFineBandsType;
import org.pritara.datatypes.ExtinctionHeteroType;
import org.pritara.datatypes.ExtinctionMicrostructureInfoType;
import org.pritara.datatypes.ExtinctionMicrostructureType;
import org.pritara.datatypes.ExtinctionSubgrainType;
import org.pritara.datatypes.ExtinctionWideBandsType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class editExtinctionMicrostructureInfo {
    /**
     * Receives the save call's side effects: doNext asks it to redraw the spot or micrograph
     * details, flag the project as needing a save and refresh the detailed notes.
     */
    FrontPageController frontPageController;
    SpotMetadataType currentSpot;
    MicrographMetadataType currentMicrograph;
    /**
     * setupInterface and doNext compare this with "spot" and "micrograph" to pick which object is
     * read and saved. It must be set before setupInterface, since equals is called on it there.
     */
    String editLevel;
    /**
     * These sub-choice boxes are built here, not in the FXML. The parent checkbox handlers in
     * setupInterface put them into their VBox only while the parent is checked and take them out
     * again when it is unchecked.
     */
    CheckBox edgeCheckBox = new CheckBox("Edge");
    CheckBox screwCheckBox = new CheckBox("Screw");
    CheckBox unknownCheckBox = new CheckBox("Unknown");
    CheckBox kinkBandsCheckBox = new CheckBox("Kink bands");
    CheckBox deformationBandsCheckBox = new CheckBox("Deformation bands");
    CheckBox deformationLamellaeCheckBox = new CheckBox("Deformation lamellae");
    CheckBox smallWavelengthCheckBox = new CheckBox("Small wavelength undulatory extinction");
    /**
     * Number of mineral names found for the current spot or micrograph. rebuildPhases shows radio
     * buttons only when it is above zero, and it goes to the row editor together with
     * mineralNames.
     */
    Integer phasesCount = 0;
    String[] mineralNames = new String[0];
    /**
     * Every phase radio button shares this group, so at most one phase is chosen at a time;
     * rebuildPhases empties and refills it on each rebuild.
     */
    ToggleGroup phasesToggleGroup = new ToggleGroup();
    /**
     * When the spot or micrograph already holds info, this refers to that same object, so adds,
     * edits and deletes change it directly; doNext then saves it and flags the project as needing
     * a save. Cancel puts the original list back.
     */
    ExtinctionMicrostructureInfoType currentExtinctionMicrostructureInfo;
    /**
     * Holds a copy of the entry array taken when the window opens over existing info, so doCancel
     * can put the array back after adds, deletes or row replacements made through the shared info
     * object. It stays null when a new info object is created.
     */
    private ExtinctionMicrostructureType[] originalExtinctionMicrostructures;
    @FXML
    private ScrollPane bigScrollPane;
    @FXML
    private VBox extinctionsVBox;
    @FXML
    private VBox phasesVBox;
    @FXML
    private CheckBox dislocationCheckBox;
    /**
     * Holds the Edge, Screw and Unknown boxes while Dislocation is checked; wideExtinctionVBox and
     * fineExtinctionVBox below play the same role for their band groups.
     */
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
    private Button addButton;
    @FXML
    private TextArea notesTextArea;
    @FXML
    private Button cancelButton;
    @FXML
    private Button nextButton;

    /**
     * Builds one entry from the current selections and appends it. Each group's array is created
     * only when at least one of its boxes is checked, so an untouched group stays unset, which is
     * what the null tests in updateMicrostructures rely on. Items go in checkbox order: with
     * Patchy and Chessboard checked, the heterogeneous extinctions become ["Patchy",
     * "Chessboard"].
     */
    @FXML
    void doAdd(ActionEvent event) {
        ExtinctionMicrostructureType thisExtinctionMicrostructure = new ExtinctionMicrostructureType();

        // No radio button is selected when there is no mineralogy, because rebuildPhases then
        // creates none. That case and the "None" button both leave the phase unset.
        RadioButton selectedPhaseRadioButton = (RadioButton) phasesToggleGroup.getSelectedToggle();
        String phaseSelected = "None";
        if (selectedPhaseRadioButton != null) {
            phaseSelected = selectedPhaseRadioButton.getText();
        }
        if (!phaseSelected.equals("None")) {
            thisExtinctionMicrostructure.setPhase(phaseSelected);
        }

        // Dislocations (plural)
        if (dislocationCheckBox.isSelected() || tangleCheckBox.isSelected()) {
            ExtinctionDislocationType[] thisArray = new ExtinctionDislocationType[0];

            if (dislocationCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionDislocationType("Dislocation"));
            }
            if (tangleCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionDislocationType("Tangle or pile-up"));
            }
            thisExtinctionMicrostructure.setDislocations(thisArray);
        }
        // Dislocation subtype (field is SubDislocations)
        if (edgeCheckBox.isSelected() || screwCheckBox.isSelected() || unknownCheckBox.isSelected()) {
            ExtinctionDislocationSubType[] thisArray = new ExtinctionDislocationSubType[0];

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
        if (patchyCheckBox.isSelected() || unduloseCheckBox.isSelected() || chessboardCheckBox.isSelected() || sweepingCheckBox.isSelected()) {
            ExtinctionHeteroType[] thisArray = new ExtinctionHeteroType[0];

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
        if (lowAngleCheckBox.isSelected()) {
            ExtinctionSubgrainType[] thisArray = new ExtinctionSubgrainType[0];

            if (lowAngleCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionSubgrainType("Low-angle grain boundary"));
            }
            thisExtinctionMicrostructure.setSubGrainStructures(thisArray);
        }
        if (wideExtinctionCheckBox.isSelected() || fineExtinctionCheckBox.isSelected() || localizedExtinctionCheckBox.isSelected()) {
            ExtinctionBandsType[] thisArray = new ExtinctionBandsType[0];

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
        // Kink bands and deformation bands are reachable only while Wide extinction bands is
        // checked. Deformation lamellae and small wavelength below depend on Fine extinction bands
        // in the same way.
        if (kinkBandsCheckBox.isSelected() || deformationBandsCheckBox.isSelected()) {
            ExtinctionWideBandsType[] thisArray = new ExtinctionWideBandsType[0];

            if (kinkBandsCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionWideBandsType("Kink bands"));
            }
            if (deformationBandsCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionWideBandsType("Deformation bands"));
            }
            thisExtinctionMicrostructure.setSubWideExtinctionBands(thisArray);
        }
        if (deformationLamellaeCheckBox.isSelected() || smallWavelengthCheckBox.isSelected()) {
            ExtinctionFineBandsType[] thisArray = new ExtinctionFineBandsType[0];

            if (deformationLamellaeCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionFineBandsType("Deformation lamellae"));
            }
            if (smallWavelengthCheckBox.isSelected()) {
                thisArray = ArrayUtils.add(thisArray, new ExtinctionFineBandsType("Small wavelength undulatory extinction"));
            }
            thisExtinctionMicrostructure.setSubFineExtinctionBands(thisArray);
        }

        // add this finish extinctionMicrostructure to currentExtinctionMicrostructureInfo
        currentExtinctionMicrostructureInfo.extinctionMicrostructures = ArrayUtils.add(currentExtinctionMicrostructureInfo.extinctionMicrostructures, thisExtinctionMicrostructure);

        // Resetting clears every checkbox and hides the sub-boxes so the next entry starts empty.
        // The list is then redrawn to show the new row, and Next is enabled because the list
        // changed.
        resetInterface(); // reset the interface
        updateMicrostructures();
        straboMicroUtil.dumpVar(currentExtinctionMicrostructureInfo);
        updateMicrostructures();
        bigScrollPane.setVvalue(0); // move the page up to the top
        nextButton.setDisable(false);
    }

    @FXML
    void doCancel(ActionEvent event) {
        // Restores the array held when the window opened, dropping entries added, deleted or
        // replaced since then. Nothing is saved here.
        currentExtinctionMicrostructureInfo.extinctionMicrostructures = originalExtinctionMicrostructures;
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        // An empty notes box is stored as null rather than as an empty string; setupInterface
        // likewise skips null or empty notes when filling the box.
        if (!notesTextArea.getText().equals("")) {
            currentExtinctionMicrostructureInfo.setNotes(notesTextArea.getText());
        } else {
            currentExtinctionMicrostructureInfo.setNotes(null);
        }
        // Only the branch matching editLevel saves and redraws details. The save flag, the notes
        // refresh and the close after it run whichever branch is taken.
        if (editLevel.equals("spot")) {
            straboMicroData.saveSpotExtinctionMicrostructuresInfo(currentExtinctionMicrostructureInfo, currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        } else if (editLevel.equals("micrograph")) {
            // Prints the working info to the console before the micrograph save.
            System.out.println("************* Current Faults Shear Zones Info ******************");
            straboMicroUtil.dumpVar(currentExtinctionMicrostructureInfo);
            straboMicroData.saveMicrographExtinctionMicrostructuresInfo(currentExtinctionMicrostructureInfo, currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }
        frontPageController.setNeedToSave(true);

        frontPageController.refreshDetailedNotes();

        // Done, close the pop-up
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Takes a replacement entry and a row index, the same index doEditExtinctionMicrostructure
     * hands to the row editor. It overwrites that slot in the live array, redraws the list and
     * enables Next. rowNum must be inside the current array.
     */
    public void receiveEditedExtinction(Integer rowNum, ExtinctionMicrostructureType inExtinction) {
        currentExtinctionMicrostructureInfo.extinctionMicrostructures[rowNum] = inExtinction;
        updateMicrostructures();
        nextButton.setDisable(false);
    }

    /**
     * Rebuilds the whole list from the array on every call, so the row indexes captured by the
     * icon handlers always match current positions, even after a delete shifts later rows down.
     * Each row is a wrapped summary label followed by edit and delete icons.
     */
    public void updateMicrostructures() {
        extinctionsVBox.getChildren().clear();
        if (currentExtinctionMicrostructureInfo.extinctionMicrostructures != null && currentExtinctionMicrostructureInfo.extinctionMicrostructures.length > 0) {
            for (int rowNum=0; rowNum<currentExtinctionMicrostructureInfo.extinctionMicrostructures.length; rowNum++) {
                HBox rowHBox = new HBox();
                rowHBox.setSpacing(3);

                ExtinctionMicrostructureType thisExtinction = currentExtinctionMicrostructureInfo.extinctionMicrostructures[rowNum];
                // The summary is built group by group, each part ending in "; ". For example,
                // phase Quartz with Dislocation (Edge, Screw) and Patchy gives "Quartz;
                // Dislocations: Edge, Screw; Heterogeneous extinction: Patchy; ".
                String thisLabel = "";

                if (thisExtinction.phase != null) {
                    thisLabel += thisExtinction.phase + "; ";
                }
                if (thisExtinction.dislocations != null) {
                    for (ExtinctionDislocationType dis : thisExtinction.dislocations) {
                        if (dis.type.equals("Dislocation")) {
                            thisLabel += "Dislocations";
                            // Subtypes are printed only after the "Dislocation" item, never after
                            // "Tangle or pile-up".
                            if (thisExtinction.subDislocations != null) {
                                String[] thisArray = new String[0];
                                for (ExtinctionDislocationSubType subDis : thisExtinction.subDislocations) {
                                    thisArray = ArrayUtils.add(thisArray, subDis.type);
                                }
                                thisLabel += ": " + String.join(", ", thisArray);
                            }
                            thisLabel += "; ";
                        }
                        if (dis.type.equals("Tangle or pile-up")) {
                            thisLabel += "Tangle or pile-up; ";
                        }
                    }
                }
                if (thisExtinction.heterogeneousExtinctions != null) {
                    String[] thisArray = new String[0];
                    for (ExtinctionHeteroType het : thisExtinction.heterogeneousExtinctions) {
                        thisArray = ArrayUtils.add(thisArray, het.type);
                    }
                    thisLabel += "Heterogeneous extinction: " + String.join(", ", thisArray) + "; ";
                }
                if (thisExtinction.subGrainStructures != null) {
                    String[] thisArray = new String[0];
                    for (ExtinctionSubgrainType subgrain : thisExtinction.subGrainStructures) {
                        thisArray = ArrayUtils.add(thisArray, subgrain.type);
                    }
                    thisLabel += "Subgrain Structures: " + String.join(", ", thisArray) + "; ";
                }
                if (thisExtinction.extinctionBands != null) {
                    // The prefix is written once, then each band follows. Wide bands with Kink
                    // bands give "Extinction Bands: Wide extinction bands: Kink bands; ".
                    thisLabel += "Extinction Bands: ";
                    for (ExtinctionBandsType band : thisExtinction.extinctionBands) {
                        if (band.type.equals("Wide extinction bands")) {
                            thisLabel += "Wide extinction bands";

                            if (thisExtinction.subWideExtinctionBands != null) {
                                String[] thisArray = new String[0];
                                for (ExtinctionWideBandsType wideBand : thisExtinction.subWideExtinctionBands) {
                                    thisArray = ArrayUtils.add(thisArray, wideBand.type);
                                }
                                thisLabel += ": " + String.join(", ", thisArray);
                            }
                            thisLabel += "; ";
                        }
                        if (band.type.equals("Fine extinction bands")) {
                            thisLabel += "Fine extinction bands";

                            if (thisExtinction.subFineExtinctionBands != null) {
                                String[] thisArray = new String[0];
                                for (ExtinctionFineBandsType fineBand : thisExtinction.subFineExtinctionBands) {
                                    thisArray = ArrayUtils.add(thisArray, fineBand.type);
                                }
                                thisLabel += ": " + String.join(", ", thisArray);
                            }
                            thisLabel += "; ";
                        }
                        if (band.type.equals("Localized extinction bands")) {
                            thisLabel += "Localized extinction bands; ";
                        }
                    }
                }

                Label finalLabel = new Label(thisLabel);
                finalLabel.setWrapText(true);
                GridPane.setVgrow(finalLabel, Priority.ALWAYS);
                rowHBox.getChildren().add(finalLabel);

                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);

                // This copy is needed because the lambda can only capture an effectively final
                // variable, and the loop counter keeps changing.
                final int finalRowNum = rowNum;
                editImageView.setOnMouseClicked(e -> doEditExtinctionMicrostructure(finalRowNum));
                // Picking on bounds makes the whole 15 by 15 box clickable, not only the opaque
                // pixels of the icon.
                editImageView.setPickOnBounds(true);

                rowHBox.getChildren().add(editImageView);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> doDeleteExtinctionMicrostructure(finalRowNum));
                deleteImageView.setPickOnBounds(true);

                rowHBox.getChildren().add(deleteImageView);

                extinctionsVBox.getChildren().add(rowHBox);
            }
        }
    }

    /**
     * Opens the single-entry editor in an application-modal window and blocks until that window
     * closes. The editor gets this controller, the entry at rowNum, the row number and the phase
     * list, and all the setters run before doSetup.
     */
    public void doEditExtinctionMicrostructure(Integer rowNum) {
        System.out.println("edit faults and shear zones " + rowNum);
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editExtinctionMicrostructure.fxml"));

        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editExtinctionMicrostructure controller = loader.getController();

        controller.setEditExtinctionMicrostructureInfo(this);
        controller.setThisExtinctionMicrostructure(currentExtinctionMicrostructureInfo.extinctionMicrostructures[rowNum]);
        controller.setRowNum(rowNum);
        controller.setMineralNames(mineralNames);
        controller.setPhasesCount(phasesCount);
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // Height is the screen height minus 150, capped at 750. A 1080-pixel screen gives 930,
        // which is capped to 750; an 800-pixel screen gives 650. Width is fixed at 930.
        Double modalHeight = screenBounds.getHeight() - 150;
        if (modalHeight > 750) {
            modalHeight = 750.0;
        }
        stage.setScene(new Scene(parent, 930, modalHeight));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);

        stage.showAndWait();
    }

    /**
     * Removes the row only when OK is pressed; Cancel or closing the dialog leaves the array as it
     * is. ArrayUtils.remove returns a new array without that index, later rows move down one, and
     * the redraw rebinds the icons to the new indexes.
     */
    public void doDeleteExtinctionMicrostructure(Integer rowNum) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this extinction?");

        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    currentExtinctionMicrostructureInfo.extinctionMicrostructures = ArrayUtils.remove(currentExtinctionMicrostructureInfo.extinctionMicrostructures, rowNum);
                    updateMicrostructures();
                    nextButton.setDisable(false);
                });
    }

    /**
     * Returns the form to its starting state after an add. The phase goes back to "None", every
     * checkbox is cleared, and the sub-box VBoxes are emptied so hidden options match their
     * unchecked parents. Add is disabled because nothing is selected.
     */
    public void resetInterface() {
        rebuildPhases();

        edgeCheckBox.setSelected(false);
        screwCheckBox.setSelected(false);
        unknownCheckBox.setSelected(false);
        dislocationsVBox.getChildren().clear();

        kinkBandsCheckBox.setSelected(false);
        deformationBandsCheckBox.setSelected(false);
        wideExtinctionVBox.getChildren().clear();

        deformationLamellaeCheckBox.setSelected(false);
        smallWavelengthCheckBox.setSelected(false);
        fineExtinctionVBox.getChildren().clear();

        dislocationCheckBox.setSelected(false);
        tangleCheckBox.setSelected(false);
        patchyCheckBox.setSelected(false);
        unduloseCheckBox.setSelected(false);
        chessboardCheckBox.setSelected(false);
        sweepingCheckBox.setSelected(false);
        lowAngleCheckBox.setSelected(false);
        wideExtinctionCheckBox.setSelected(false);
        fineExtinctionCheckBox.setSelected(false);
        localizedExtinctionCheckBox.setSelected(false);

        addButton.setDisable(true);
    }

    /**
     * Must run after the setters and after FXML injection. It points the working info at the
     * spot's or micrograph's existing object, or at a new one if there is none, reads mineral
     * names for the phase list and installs the checkbox handlers. Next starts disabled, and only
     * an add, a returned edit or a delete enables it.
     */
    public void setupInterface() throws IOException {
        addButton.setDisable(true); // Grey out the add button

        // If micrograph then currentExtinctionMicrostructureInfo track current, otherwise track spot-level
        if (editLevel.equals("micrograph")) {
            if (currentMicrograph.extinctionMicrostructureInfo != null) {
                currentExtinctionMicrostructureInfo = currentMicrograph.extinctionMicrostructureInfo;
                // ArrayUtils.clone copies the array but not the entries in it, and yields null if
                // the array is null.
                originalExtinctionMicrostructures = ArrayUtils.clone(currentExtinctionMicrostructureInfo.extinctionMicrostructures);
            } else {
                currentExtinctionMicrostructureInfo = new ExtinctionMicrostructureInfoType();
            }

            // Get the list of mineral names for the Phase list
            mineralNames = straboMicroData.getUpMicrographMinerals(currentMicrograph);
            phasesCount = mineralNames.length;
        } else if (editLevel.equals("spot")) {
            if (currentSpot.extinctionMicrostructureInfo != null) {
                currentExtinctionMicrostructureInfo = currentSpot.extinctionMicrostructureInfo;
                originalExtinctionMicrostructures = ArrayUtils.clone(currentExtinctionMicrostructureInfo.extinctionMicrostructures);
            } else {
                currentExtinctionMicrostructureInfo = new ExtinctionMicrostructureInfoType();
            }

            // Get the list of mineral names for the Phase list
            mineralNames = straboMicroData.getUpSpotMinerals(currentSpot);
            phasesCount = mineralNames.length;
        }

        rebuildPhases();

        // ***************************************************************************************
        //  Checkbox Controller Events
        // ***************************************************************************************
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

        // The remaining plain boxes only recompute whether Add is allowed.
        tangleCheckBox.setOnAction(e -> {
            updateAddButton();
        });

        patchyCheckBox.setOnAction(e -> {
            updateAddButton();
        });

        unduloseCheckBox.setOnAction(e -> {
            updateAddButton();
        });

        chessboardCheckBox.setOnAction(e -> {
            updateAddButton();
        });

        sweepingCheckBox.setOnAction(e -> {
            updateAddButton();
        });

        lowAngleCheckBox.setOnAction(e -> {
            updateAddButton();
        });

        // Works like the Dislocation handler, for the wide-band sub-boxes; the fine-band handler
        // below does the same for its own pair.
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

        // Existing notes are loaded into the text area; null or empty notes leave it blank.
        if (currentExtinctionMicrostructureInfo.notes != null && !currentExtinctionMicrostructureInfo.notes.equals("")) {
            notesTextArea.setText(currentExtinctionMicrostructureInfo.notes);
        }

        updateMicrostructures();
        nextButton.setDisable(true);
    }

    /**
     * Redraws the phase choices. When minerals exist, a "None" button is added first and selected,
     * followed by one button per mineral, all in the shared group. When there are none, a message
     * takes their place and no phase can be chosen.
     */
    public void rebuildPhases() {
        phasesVBox.getChildren().clear();

        if (phasesCount > 0) {
            // Old buttons are dropped from the group before the new ones join, so the group holds
            // only the buttons now shown.
            phasesToggleGroup.getToggles().clear();

            RadioButton phase1NoneRadioButton = new RadioButton("None");
            phase1NoneRadioButton.setOnAction(
                    e -> {
                        updateAddButton();
                    }
            );
            phase1NoneRadioButton.setToggleGroup(phasesToggleGroup);
            phase1NoneRadioButton.setSelected(true);
            phasesVBox.getChildren().add(phase1NoneRadioButton);

            for (String mineralName : mineralNames) {
                RadioButton thisRadioButton = new RadioButton(mineralName);
                thisRadioButton.setToggleGroup(phasesToggleGroup);
                thisRadioButton.setOnAction(
                        e -> {
                            updateAddButton();
                        }
                );
                phasesVBox.getChildren().add(thisRadioButton);
            }
        } else {
            phasesVBox.getChildren().add(new Label("No mineralogy found. If you would like to set phases for"));
            phasesVBox.getChildren().add(new Label("Extinction Microstructures, please set mineralogy first."));
        }
    }

    /**
     * Add is enabled when any of the ten top-level boxes is checked. Sub-boxes and the phase
     * choice do not count on their own, so a phase with no extinction type cannot be added.
     */
    public void updateAddButton() {
        System.out.println("update add button");
        Boolean addButtonDisable = true;

        if (dislocationCheckBox.isSelected() || tangleCheckBox.isSelected() || patchyCheckBox.isSelected()|| unduloseCheckBox.isSelected()|| chessboardCheckBox.isSelected()|| sweepingCheckBox.isSelected()|| lowAngleCheckBox.isSelected()|| wideExtinctionCheckBox.isSelected()|| fineExtinctionCheckBox.isSelected()|| localizedExtinctionCheckBox.isSelected()) {
            addButtonDisable = false;
        }
        addButton.setDisable(addButtonDisable);
    }

    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public SpotMetadataType getCurrentSpot() {
        return currentSpot;
    }

    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }

    public MicrographMetadataType getCurrentMicrograph() {
        return currentMicrograph;
    }

    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    public String getEditLevel() {
        return editLevel;
    }

    /**
     * Only "spot" and "micrograph" make setupInterface and doNext pick an object to load and save.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

}
