/*
 * Drives a JavaFX dialog that builds and edits the list of grain boundary records stored on a
 * micrograph or a spot. The caller sets the front page controller, the edit level and the target
 * object, then calls setupInterface. setupInterface binds to the stored info object, loads mineral
 * names into two phase radio columns and wires the controls to updateAddButton. doAdd turns the
 * form state into a new GrainBoundaryType, appends it and resets the form, and updateBoundaries
 * redraws the list with edit and delete icons that route to doEditGrainBoundary and
 * doDeleteGrainBoundary by array index. doNext writes notes and saves the info through
 * straboMicroData, while doCancel restores the boundary array captured at setup.
 */
package org.pritara.grainBoundaryInfo;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.GrainBoundaryDescriptorSubType;
import org.pritara.datatypes.GrainBoundaryDescriptorType;
import org.pritara.datatypes.GrainBoundaryInfoType;
import org.pritara.datatypes.GrainBoundaryMorphologyType;
import org.pritara.datatypes.GrainBoundaryType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class editGrainBoundaryInfo {
	
	/**
	 * Set by the caller before setupInterface; doNext uses it to redisplay details, flag the
	 * project as needing a save and refresh the detailed notes.
	 */
	FrontPageController frontPageController = null;
	MicrographMetadataType currentMicrograph = null;
	/**
	 * Either "micrograph" or "spot". It picks which of currentMicrograph or currentSpot
	 * setupInterface reads and which save call doNext makes.
	 */
	String editLevel = null;
	SpotMetadataType currentSpot = null;
	/**
	 * The info object being edited. After setupInterface it is the very object held by the
	 * micrograph or spot, or a fresh one that exists only here until doNext saves it.
	 */
	GrainBoundaryInfoType currentGrainBoundaryInfo = null;
	/**
	 * Array copy taken at setup so doCancel can put the list back. It stays null when there was no
	 * stored info or no stored boundaries, and the boundary objects inside are shared with the
	 * live array rather than copied.
	 */
	private GrainBoundaryType[] originalBoundaries;

	GridPane phasesGridPane = null;
	/**
	 * Sub-options of Filling/Decoration and Triple Junction are built in code, not from FXML. They
	 * appear inside fillingDecorationVBox and tripleJunctionVBox only while their parent box is
	 * checked.
	 */
	CheckBox fillingMinorPhaseCheckbox = new CheckBox("Minor Phase");
	CheckBox fillingFluidInclusionCheckBox = new CheckBox("Fluid Inclusion");
	CheckBox fillingOtherCheckBox = new CheckBox("Other");
	CheckBox triple120CheckBox = new CheckBox("120");
	CheckBox tripleTJunctionCheckBox = new CheckBox("T-Junction");
	CheckBox tripleOtherCheckBox = new CheckBox("Other");
	/**
	 * Free-text entries for the two "Other" sub-options. Each lives in its own VBox so it can be
	 * shown or removed as its Other box is toggled.
	 */
	TextField fillingOtherTextField = new TextField();
	TextField tripleOtherTextField = new TextField();
	VBox fillingOtherVBox = new VBox();
	VBox tripleOtherVBox = new VBox();
	/**
	 * Number of mineral names found at setup. Zero means the phase columns are replaced by a
	 * notice, and resetInterface then leaves that area alone.
	 */
	Integer phasesCount = 0;
	/**
	 * Mineral names used as radio button labels in both phase columns and passed on to the
	 * single-boundary editor.
	 */
	String[] mineralNames = new String[0];

	HBox phasesHBox = new HBox();
	VBox phases1VBox = new VBox();
	VBox phases2VBox = new VBox();
	/**
	 * Each column's group holds a "None" button plus one button per mineral, so at most one phase
	 * per column is chosen.
	 */
	ToggleGroup phases1ToggleGroup = new ToggleGroup();
	ToggleGroup phases2ToggleGroup = new ToggleGroup();
	RadioButton phaseBoundaryRadioButton = new RadioButton("Phase Boundary");
	RadioButton grainBoundaryRadioButton = new RadioButton("Grain Boundary");
	/**
	 * Keeps phase boundary and grain boundary mutually exclusive; phase boundary is selected after
	 * setup and after each reset.
	 */
	ToggleGroup boundaryTypeToggleGroup = new ToggleGroup();

	@FXML
	private VBox boundariesVBox;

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

	@FXML
	private VBox fillingDecorationVBox;

	@FXML
	private CheckBox tripleJunctionCheckbox;

	@FXML
	private VBox tripleJunctionVBox;

	@FXML
	private CheckBox fourGrainJunctionCheckBox;

	@FXML
	private CheckBox grainNeighborCheckBox;

	@FXML
	private CheckBox coronaCheckBox;

	@FXML
	private Button addButton;

	@FXML
	private Button cancelButton;

	@FXML
	private Button nextButton;

	@FXML
	private TextArea notesTextArea;

	@FXML
	void doCancel(ActionEvent event) throws IOException {
		// Only the boundary array is restored. Notes typed in the dialog are written solely by
		// doNext, so closing here leaves the stored notes as they were.
		currentGrainBoundaryInfo.boundaries = originalBoundaries;
		// The window is found through a control's scene because this controller holds no Stage
		// reference.
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
	}

	@FXML
	void doNext(ActionEvent event) throws IOException {
		// Notes are written when the text area holds text; an empty area clears any stored
		// notes.
		if (!notesTextArea.getText().equals("")){
			currentGrainBoundaryInfo.setNotes(notesTextArea.getText());
		} else {
			currentGrainBoundaryInfo.setNotes(null);
		}
		System.out.println("************* Current Grain Boundary Info ******************");
		straboMicroUtil.dumpVar(currentGrainBoundaryInfo);
		// Save and redisplay follow the level chosen at setup, so the details shown on the front
		// page match the object just written.
		if (editLevel.equals("spot")) {
			straboMicroData.saveSpotGrainBoundaryInfo(currentGrainBoundaryInfo, currentSpot.id);
			frontPageController.showSpotDetails(currentSpot);
		} else if (editLevel.equals("micrograph")) {
			straboMicroData.saveMicrographGrainBoundaryInfo(currentGrainBoundaryInfo, currentMicrograph.id);
			frontPageController.showMicrographDetails();
		}
		// The front page is told there are unsaved changes only after the data has been written.
		frontPageController.setNeedToSave(true);
		frontPageController.refreshDetailedNotes();

		// close grain boundary window
		Stage thisStage = (Stage) nextButton.getScene().getWindow();
		thisStage.close();
	}

	@FXML
	void doAdd(ActionEvent event) {
		// Builds one record from the form as it stands. Sections the user left untouched stay
		// unset on the record instead of holding empty arrays.
		GrainBoundaryType thisGrainBoundary = new GrainBoundaryType();
		// Setup and reset both select phase boundary, so one of the two type buttons is normally
		// selected and typeOfBoundary gets "phase" or "grain".
		if(phaseBoundaryRadioButton.isSelected()){
			thisGrainBoundary.typeOfBoundary = "phase";
		}
		if(grainBoundaryRadioButton.isSelected()){
			thisGrainBoundary.typeOfBoundary = "grain";
		}
		// A missing selection and the "None" button are treated alike: no phase is written. For
		// example, Quartz in column 1 and None in column 2 sets only phase1.
		RadioButton selectedPhase1RadioButton = (RadioButton) phases1ToggleGroup.getSelectedToggle();
		String phase1Selected = "None";
		if (selectedPhase1RadioButton != null){
			phase1Selected = selectedPhase1RadioButton.getText();
		}
		if (!phase1Selected.equals("None")){
			thisGrainBoundary.setPhase1(phase1Selected);
		}
		RadioButton selectedPhase2RadioButton = (RadioButton) phases2ToggleGroup.getSelectedToggle();
		String phase2Selected = "None";
		if (selectedPhase2RadioButton != null) {
			phase2Selected = selectedPhase2RadioButton.getText();
		}
		if (!phase2Selected.equals("None")){
			thisGrainBoundary.setPhase2(phase2Selected);
		}
		if (cuspateCheckBox.isSelected() || suturedCheckBox.isSelected() || serratedCheckBox.isSelected() || lobateCheckBox.isSelected() || straightCheckBox.isSelected() || pinnedCheckBox.isSelected() || overgrowthCheckBox.isSelected() || islandCheckBox.isSelected()){
			// ArrayUtils.add with a null array returns a new one-element array, so the list grows
			// from null in checkbox order. The outer test ensures at least one entry exists before
			// setMorphologies is called.
			GrainBoundaryMorphologyType[] morphologyArray = null;
			if (cuspateCheckBox.isSelected()){
				morphologyArray = ArrayUtils.add(morphologyArray,new GrainBoundaryMorphologyType("Cuspate"));
			}
			if (suturedCheckBox.isSelected()){
				morphologyArray = ArrayUtils.add(morphologyArray,new GrainBoundaryMorphologyType("Sutured"));
			}
			if (serratedCheckBox.isSelected()){
				morphologyArray = ArrayUtils.add(morphologyArray,new GrainBoundaryMorphologyType("Serrated"));
			}
			if (lobateCheckBox.isSelected()){
				morphologyArray = ArrayUtils.add(morphologyArray,new GrainBoundaryMorphologyType("Lobate"));
			}
			if (straightCheckBox.isSelected()){
				morphologyArray = ArrayUtils.add(morphologyArray,new GrainBoundaryMorphologyType("Straight"));
			}
			if (pinnedCheckBox.isSelected()){
				morphologyArray = ArrayUtils.add(morphologyArray,new GrainBoundaryMorphologyType("Pinned"));
			}
			if (overgrowthCheckBox.isSelected()){
				morphologyArray = ArrayUtils.add(morphologyArray,new GrainBoundaryMorphologyType("Overgrowth"));
			}
			if (islandCheckBox.isSelected()){
				morphologyArray = ArrayUtils.add(morphologyArray,new GrainBoundaryMorphologyType("Island"));
			}
			thisGrainBoundary.setMorphologies(morphologyArray);
		}
		if (fillingDecorationCheckBox.isSelected() || tripleJunctionCheckbox.isSelected() || fourGrainJunctionCheckBox.isSelected() || grainNeighborCheckBox.isSelected() || coronaCheckBox.isSelected()){
			GrainBoundaryDescriptorType[] descriptorArray = null;
			if (fillingDecorationCheckBox.isSelected()){
				GrainBoundaryDescriptorType fillingDescriptor = new GrainBoundaryDescriptorType("Filling/Decoration");
				// Sub-types are recorded only while the parent descriptor is checked; unchecking
				// the parent clears them through clearFillingDecoration.
				if (fillingMinorPhaseCheckbox.isSelected() || fillingFluidInclusionCheckBox.isSelected() || fillingOtherCheckBox.isSelected()){
					GrainBoundaryDescriptorSubType[] subArray = null;
					if (fillingMinorPhaseCheckbox.isSelected()){
						subArray = ArrayUtils.add(subArray,new GrainBoundaryDescriptorSubType("Minor Phase"));
					}
					if (fillingFluidInclusionCheckBox.isSelected()){
						subArray = ArrayUtils.add(subArray,new GrainBoundaryDescriptorSubType("Fluid Inclusion"));
					}
					if (fillingOtherCheckBox.isSelected()){
						// The Other sub-type keeps the literal type "Other" and puts the typed
						// text in otherType. updateAddButton hides Add while the field is empty,
						// so text is normally present here.
						GrainBoundaryDescriptorSubType otherSubType = new GrainBoundaryDescriptorSubType("Other");
						if (!fillingOtherTextField.getText().equals("")){
							otherSubType.setOtherType(fillingOtherTextField.getText());
						}
						subArray = ArrayUtils.add(subArray,otherSubType);
					}
					fillingDescriptor.setSubTypes(subArray);
				}
				descriptorArray = ArrayUtils.add(descriptorArray,fillingDescriptor);
			}
			if (tripleJunctionCheckbox.isSelected()){
				GrainBoundaryDescriptorType tripleDescriptor = new GrainBoundaryDescriptorType("Triple Junction");
				if (triple120CheckBox.isSelected() || tripleTJunctionCheckBox.isSelected() || tripleOtherCheckBox.isSelected()){
					GrainBoundaryDescriptorSubType[] subArray = null;
					if (triple120CheckBox.isSelected()){
						subArray = ArrayUtils.add(subArray,new GrainBoundaryDescriptorSubType("120"));
					}
					if (tripleTJunctionCheckBox.isSelected()){
						subArray = ArrayUtils.add(subArray,new GrainBoundaryDescriptorSubType("T-Junction"));
					}
					if (tripleOtherCheckBox.isSelected()){
						GrainBoundaryDescriptorSubType otherSubType = new GrainBoundaryDescriptorSubType("Other");
						if (!tripleOtherTextField.getText().equals("")){
							otherSubType.setOtherType(tripleOtherTextField.getText());
						}
						subArray = ArrayUtils.add(subArray,otherSubType);
					}
					tripleDescriptor.setSubTypes(subArray);
				}
				descriptorArray = ArrayUtils.add(descriptorArray,tripleDescriptor);
			}
			// These three descriptors have no sub-options and are added as bare types.
			if (fourGrainJunctionCheckBox.isSelected()){
				descriptorArray = ArrayUtils.add(descriptorArray,new GrainBoundaryDescriptorType("Four-Grain Junction"));
			}
			if (grainNeighborCheckBox.isSelected()){
				descriptorArray = ArrayUtils.add(descriptorArray,new GrainBoundaryDescriptorType("Grain Neighbor Switching"));
			}
			if (coronaCheckBox.isSelected()){
				descriptorArray = ArrayUtils.add(descriptorArray,new GrainBoundaryDescriptorType("Corona"));
			}
			thisGrainBoundary.setDescriptors(descriptorArray);
		}
		// The record is appended to the live array, which for stored info is the micrograph's or
		// spot's own object. The form is then reset, Next is enabled and the list is redrawn.
		currentGrainBoundaryInfo.boundaries = ArrayUtils.add(currentGrainBoundaryInfo.boundaries,thisGrainBoundary);
		straboMicroUtil.dumpVar(currentGrainBoundaryInfo);
		resetInterface();
		nextButton.setDisable(false);
		updateBoundaries();
	}

	/**
	 * Puts the form back to its starting state: phase boundary selected, no boxes checked, and
	 * both phase columns back on "None" when there are minerals.
	 */
	public void resetInterface(){
		// The two clear helpers also empty the sub-option VBoxes and the Other text fields, so
		// hidden controls keep no stale values for the next add.
		clearFillingDecoration();
		clearTripleJunction();
		phaseBoundaryRadioButton.setSelected(true);
		cuspateCheckBox.setSelected(false);
		cuspateCheckBox.setSelected(false);
		suturedCheckBox.setSelected(false);
		serratedCheckBox.setSelected(false);
		lobateCheckBox.setSelected(false);
		straightCheckBox.setSelected(false);
		pinnedCheckBox.setSelected(false);
		overgrowthCheckBox.setSelected(false);
		islandCheckBox.setSelected(false);
		fillingDecorationCheckBox.setSelected(false);
		tripleJunctionCheckbox.setSelected(false);
		fourGrainJunctionCheckBox.setSelected(false);
		grainNeighborCheckBox.setSelected(false);
		coronaCheckBox.setSelected(false);
		// Rebuilding the phase columns is how they return to None; when there are no minerals the
		// notice label stays in their place.
		if (!phasesCount.equals(0)) {
			setupPhasesRadioButtons();
		}

		// Calling setSelected does not fire the checkboxes' action handlers, so the Add button
		// state is recomputed here; with everything cleared it becomes hidden.
		updateAddButton();
	}

	/**
	 * Rebuilds the whole boundary list from the current array each time it is called, one grid row
	 * per boundary holding a text label, an edit icon and a delete icon.
	 */
	public void updateBoundaries(){
		// label, edit, delete
		GridPane gridPane = new GridPane();
		gridPane.setHgap(10);
		gridPane.setVgap(3);
		// The old grid is removed first; when the array is null or empty nothing is added back, so
		// the list area is left blank.
		boundariesVBox.getChildren().clear();

		String showText;
		if (currentGrainBoundaryInfo.boundaries != null && currentGrainBoundaryInfo.boundaries.length >0){
			for (int i = 0; i < currentGrainBoundaryInfo.boundaries.length; i++){
				GrainBoundaryType bound = currentGrainBoundaryInfo.boundaries[i];
				showText = "";
				// The phase part joins the two names with a dash only when both are present, then
				// ends with "; ". For example, Quartz and Feldspar give "Quartz-Feldspar; ", while
				// phase2 Feldspar alone gives "Feldspar; ".
				if ((bound.phase1 != null && !bound.phase1.equals("")) || (bound.phase2 != null && !bound.phase2.equals(""))) {
					String separator = "";
					if (bound.phase1 != null && !bound.phase1.equals("")) {
						showText += bound.phase1;
						separator = "-";
					}
					if (bound.phase2 != null && !bound.phase2.equals("")) {
						showText += separator + bound.phase2;
					}
					showText += "; ";
				}
				if (bound.morphologies != null && bound.morphologies.length > 0){
					for (int m = 0; m < bound.morphologies.length; m++){
						showText += bound.morphologies[m].type + "; ";
					}
				}
				// Each descriptor type is followed by "; ", and its sub-types are appended after
				// it with no separator. An Other sub-type shows its typed text, or nothing if none
				// was stored; for example, Triple Junction with 120 reads "Triple Junction; 120".
				if (bound.descriptors != null && bound.descriptors.length > 0){
					for (int d = 0; d < bound.descriptors.length; d++){
						showText += bound.descriptors[d].type + "; ";
						if (bound.descriptors[d].subTypes != null && bound.descriptors[d].subTypes.length > 0){
							for (int s = 0; s < bound.descriptors[d].subTypes.length; s++){
								if (bound.descriptors[d].subTypes[s].type != null){
									if (bound.descriptors[d].subTypes[s].type.equals("Other")){
										if (bound.descriptors[d].subTypes[s].otherType != null){
											showText += bound.descriptors[d].subTypes[s].otherType;
										}
									} else {
										showText += bound.descriptors[d].subTypes[s].type;
									}
								}
							}
						}
					}
				}
				Label showLabel = new Label(showText);
				showLabel.setWrapText(true);
				gridPane.add(showLabel, 0, i, 1, 1);
				// edit icon
				final Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
				ImageView editImageView = new ImageView(editImage);
				editImageView.setFitWidth(15);
				editImageView.setFitHeight(15);
				// The loop index is copied to a final local so the click handlers can capture it.
				// It is the array position, which stays aligned because every add, delete or edit
				// redraws the list.
				final int finalI = i;
				editImageView.setOnMouseClicked(e -> {doEditGrainBoundary(finalI);});
				// Picking on bounds lets a click anywhere in the icon's square count, not just on
				// its opaque pixels.
				editImageView.setPickOnBounds(true);
				gridPane.add(editImageView, 1, i, 1, 1);
				GridPane.setValignment(editImageView, VPos.TOP);
				// delete icon
				final Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
				ImageView deleteImageView = new ImageView(deleteImage);
				deleteImageView.setFitWidth(15);
				deleteImageView.setFitHeight(15);
				deleteImageView.setOnMouseClicked(e -> {doDeleteGrainBoundary(finalI);});
				deleteImageView.setPickOnBounds(true);
				gridPane.add(deleteImageView, 2, i, 1, 1);
				GridPane.setValignment(deleteImageView, VPos.TOP);
			}

			boundariesVBox.getChildren().add(gridPane);
		}
	}

	/**
	 * Opens the single-boundary editor as an application-modal window and blocks until it closes.
	 * The editor gets this controller, the boundary at rowNum, the row number, the mineral list
	 * and the phase count; receiveEditedBoundary is the method here that takes a boundary back by
	 * row.
	 */
	public void doEditGrainBoundary(Integer rowNum) {
		System.out.println("edit grain size " + rowNum);
		// do edit grain boundary modal stage
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editGrainBoundary.fxml"));
		Parent parent = null;
		try {
			parent = loader.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
		editGrainBoundary controller = loader.getController();
		controller.setEditGrainBoundaryInfo(this);
		controller.setThisGrainBoundary(currentGrainBoundaryInfo.boundaries[rowNum]);
		controller.setRowNum(rowNum);
		controller.setMineralNames(mineralNames);
		controller.setPhasesCount(phasesCount);
		controller.doSetup();

		Stage stage = new Stage(StageStyle.DECORATED);
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		// Height is the screen height less 150, capped at 750. A 1080-pixel screen gives 930,
		// which is capped to 750, while an 800-pixel screen gives 650; width is fixed at 840.
		Double modalHeight = screenBounds.getHeight() - 150;
		if (modalHeight > 750){
			modalHeight = 750.0;
		}
		stage.setScene(new Scene(parent, 840, modalHeight));
		// add stage icon
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		// showAndWait blocks here, so any change handed back by the editor has been applied before
		// this method returns.
		stage.showAndWait();
	} // end doEditGrainBoundary()

	/**
	 * Asks for confirmation, and only an OK response removes the entry.
	 */
	public void doDeleteGrainBoundary(Integer rowNum) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("");
		alert.setHeaderText("Are you sure you want to delete this grain boundary?");

		alert.showAndWait()
				.filter(response -> response == ButtonType.OK)
				.ifPresent(response -> {
					// ArrayUtils.remove returns a new array without the element at rowNum,
					// shifting later rows down by one. The redraw that follows gives the remaining
					// icons their new indices.
					currentGrainBoundaryInfo.boundaries = ArrayUtils.remove(currentGrainBoundaryInfo.boundaries, rowNum);
					// update interface
					updateBoundaries();
					nextButton.setDisable(false);
				});
	}

	/**
	 * Replaces the element at rowNum with the edited boundary; rowNum must still be a valid index
	 * of the current array.
	 */
	public void receiveEditedBoundary(Integer rowNum, GrainBoundaryType inBoundary){
		currentGrainBoundaryInfo.boundaries[rowNum] = inBoundary;
		updateBoundaries();
		nextButton.setDisable(false);
	}

	/**
	 * Rebuilds both phase columns from mineralNames with fresh buttons, and each column starts on
	 * None.
	 */
	public void setupPhasesRadioButtons() {
		phasesVBox.getChildren().clear();
		phasesHBox.getChildren().clear();
		// phases1ToggleGroup
		phases1VBox.getChildren().clear();
		Label phases1Label = new Label("Phase 1:");
		phases1Label.setFont(Font.font("System", FontWeight.BOLD, 15));
		phases1VBox.getChildren().add(phases1Label);
		phases1VBox.getChildren().add(new Separator());
		// Clearing the toggles detaches the previous buttons from the group, so only the new ones
		// compete for selection.
		phases1ToggleGroup.getToggles().clear();
		RadioButton phase1NoneRadioButton = new RadioButton("None");
		// Every phase button recomputes the Add button, since picking a phase alone is enough to
		// allow an add.
		phase1NoneRadioButton.setOnAction(e -> {
			updateAddButton();
		});
		phase1NoneRadioButton.setToggleGroup(phases1ToggleGroup);
		phase1NoneRadioButton.setSelected(true);
		phases1VBox.getChildren().add(phase1NoneRadioButton);
		for (String mineralName : mineralNames) {
			RadioButton thisRadioButton = new RadioButton(mineralName);
			thisRadioButton.setToggleGroup(phases1ToggleGroup);
			thisRadioButton.setOnAction(e -> {
				updateAddButton();
			});
			phases1VBox.getChildren().add(thisRadioButton);
		}
		phasesHBox.getChildren().add(phases1VBox);
		// phases2ToggleGroup
		phases2VBox.getChildren().clear();
		Label phases2Label = new Label("Phase 2:");
		phases2Label.setFont(Font.font("System", FontWeight.BOLD, 15));
		phases2VBox.getChildren().add(phases2Label);
		phases2VBox.getChildren().add(new Separator());
		phases2ToggleGroup.getToggles().clear();
		RadioButton phase2NoneRadioButton = new RadioButton("None");
		phase2NoneRadioButton.setOnAction(e -> {
			updateAddButton();
		});
		phase2NoneRadioButton.setToggleGroup(phases2ToggleGroup);
		phase2NoneRadioButton.setSelected(true);
		phases2VBox.getChildren().add(phase2NoneRadioButton);
		for (String mineralName : mineralNames) {
			RadioButton thisRadioButton = new RadioButton(mineralName);
			thisRadioButton.setToggleGroup(phases2ToggleGroup);
			thisRadioButton.setOnAction(e -> {
				updateAddButton();
			});
			phases2VBox.getChildren().add(thisRadioButton);
		}
		phasesHBox.getChildren().add(phases2VBox);
		phasesVBox.getChildren().add(phasesHBox);
	}

	/**
	 * Must run after the FXML fields are injected and after setEditLevel plus setCurrentMicrograph
	 * or setCurrentSpot, because it reads them straight away. It binds to the stored info, fills
	 * the phase area, attaches handlers and draws the existing list.
	 */
	public void setupInterface() throws IOException {
		phases1VBox.setSpacing(3);
		phases2VBox.setSpacing(3);
		phasesHBox.setSpacing(30);

		// boundary type radio buttons
		phaseBoundaryRadioButton.setToggleGroup(boundaryTypeToggleGroup);
		grainBoundaryRadioButton.setToggleGroup(boundaryTypeToggleGroup);
		boundaryVBox.getChildren().addAll(phaseBoundaryRadioButton, grainBoundaryRadioButton);
		phaseBoundaryRadioButton.setSelected(true);

		// load existing grain boundary info and list of phases
		if (editLevel.equals("micrograph")) {
			if (currentMicrograph.grainBoundaryInfo != null){
				// The stored object is edited in place rather than copied, so adds, deletes and
				// edits reach the micrograph's or spot's data as soon as they happen; Next writes
				// it back, marks the project as needing a save and closes the window. Cancel puts
				// the original boundary list back before closing.
				currentGrainBoundaryInfo = currentMicrograph.grainBoundaryInfo;
				originalBoundaries = ArrayUtils.clone(currentGrainBoundaryInfo.boundaries);
			} else {
				currentGrainBoundaryInfo = new GrainBoundaryInfoType();
			}
			// The phase count is the number of mineral names returned, and it decides below
			// between the radio columns and a notice.
			mineralNames = straboMicroData.getUpMicrographMinerals(currentMicrograph);
			phasesCount = mineralNames.length;
		} else if (editLevel.equals("spot")) {
			if (currentSpot.grainBoundaryInfo != null){
				currentGrainBoundaryInfo = currentSpot.grainBoundaryInfo;
				originalBoundaries = ArrayUtils.clone(currentGrainBoundaryInfo.boundaries);
			} else {
				currentGrainBoundaryInfo = new GrainBoundaryInfoType();
			}
			mineralNames = straboMicroData.getUpSpotMinerals(currentSpot);
			phasesCount = mineralNames.length;
		}
		System.out.println("Current Grain Boundary Info:");
		straboMicroUtil.dumpVar(currentGrainBoundaryInfo);
		// With no minerals, a wrapped notice names the micrograph or spot and no phase buttons
		// exist, so both phase selections read as None in doAdd and updateAddButton.
		if (phasesCount.equals(0)) {
			String mineralLabelText = "";
			if (editLevel.equals("micrograph")) {
				mineralLabelText = "No mineralogy was found for micrograph " + currentMicrograph.name + ". If you wish to set phase information for grain boundaries, please set mineralogy first.";
			} else if (editLevel.equals("spot")){
				mineralLabelText = "No mineralogy was found for spot " + currentSpot.name + ". If you wish to set phase information for grain boundaries, please set mineralogy first.";
			}
			Label mineralLabel = new Label(mineralLabelText);
			mineralLabel.setWrapText(true);
			phasesVBox.getChildren().add(mineralLabel);
		} else {
			setupPhasesRadioButtons();
		}

		// morphology checkboxes actions
		cuspateCheckBox.setOnAction(e -> {updateAddButton();});
		cuspateCheckBox.setOnAction(e -> {updateAddButton();});
		suturedCheckBox.setOnAction(e -> {updateAddButton();});
		serratedCheckBox.setOnAction(e -> {updateAddButton();});
		lobateCheckBox.setOnAction(e -> {updateAddButton();});
		straightCheckBox.setOnAction(e -> {updateAddButton();});
		pinnedCheckBox.setOnAction(e -> {updateAddButton();});
		overgrowthCheckBox.setOnAction(e -> {updateAddButton();});
		islandCheckBox.setOnAction(e -> {updateAddButton();});

		// boundary details checkboxes change when checked or unchecked
		fillingDecorationCheckBox.setOnAction(e -> {
			updateFillingDecoration();
			updateAddButton();
		});
		tripleJunctionCheckbox.setOnAction(e -> {
			updateTripleJunction();
			updateAddButton();
		});
		// four grain junction checkbox
		fourGrainJunctionCheckBox.setOnAction(e -> {updateAddButton();});
		fourGrainJunctionCheckBox.setOnAction(e -> {updateAddButton();});
		// grain neighbor switching checkbox
		grainNeighborCheckBox.setOnAction(e -> {updateAddButton();});
		// corona checkbox
		coronaCheckBox.setOnAction(e -> {updateAddButton();});

		// filling text field change
		fillingOtherTextField.setOnKeyTyped(e -> {updateAddButton();});
		// tripleOtherTextField
		tripleOtherTextField.setOnKeyTyped(e -> {updateAddButton();});

		// other checkbox
		fillingOtherCheckBox.setOnAction(e -> {
			// The text field sits in its VBox only while Other is checked. Unchecking empties it,
			// so an old value cannot reach a later record.
			if (fillingOtherCheckBox.isSelected()){
				fillingOtherVBox.getChildren().add(fillingOtherTextField);
			} else {
				fillingOtherTextField.clear();
				fillingOtherVBox.getChildren().clear();
			}
			updateAddButton();
		});
		// The margin indents the field 20 pixels on the left, under its checkbox.
		VBox.setMargin(fillingOtherTextField, new Insets(0, 0, 0, 20));
		fillingOtherTextField.setMaxWidth(200);

		// other checkbox
		tripleOtherCheckBox.setOnAction(e -> {
			if (tripleOtherCheckBox.isSelected()){
				tripleOtherVBox.getChildren().add(tripleOtherTextField);
			} else {
				tripleOtherTextField.clear();
				tripleOtherVBox.getChildren().clear();
			}
			updateAddButton();
		});
		VBox.setMargin(tripleOtherTextField, new Insets(0, 0, 0, 20));
		tripleOtherTextField.setMaxWidth(200);

		// buttons and notes textarea
		addButton.setVisible(false);
		// Add starts hidden and Next disabled. Next is enabled by typing in the notes or by any
		// add, delete or edit of a boundary.
		nextButton.setDisable(true);
		notesTextArea.setOnKeyReleased(e -> {
			nextButton.setDisable(false);
		});
		// Stored notes are shown only when non-empty. The null check on the info object covers an
		// edit level other than the two handled above.
		if (currentGrainBoundaryInfo != null && currentGrainBoundaryInfo.notes != null && !currentGrainBoundaryInfo.notes.equals("")){
			notesTextArea.setText(currentGrainBoundaryInfo.notes);
		}

		updateBoundaries();
	}

	/**
	 * Unchecks the parent and its sub-options, empties the Other text and removes the sub-option
	 * controls from view. It runs when the parent is unchecked and on reset.
	 */
	public void clearFillingDecoration() {
		fillingDecorationCheckBox.setSelected(false);
		fillingMinorPhaseCheckbox.setSelected(false);
		fillingFluidInclusionCheckBox.setSelected(false);
		fillingOtherCheckBox.setSelected(false);
		fillingOtherTextField.clear();
		fillingDecorationVBox.getChildren().clear();
		fillingOtherVBox.getChildren().clear();
		fillingOtherTextField.clear();
	}

	public void clearTripleJunction(){
		triple120CheckBox.setSelected(false);
		tripleTJunctionCheckBox.setSelected(false);
		tripleOtherCheckBox.setSelected(false);
		tripleOtherTextField.clear();
		tripleJunctionVBox.getChildren().clear();
		tripleOtherVBox.getChildren().clear();
		tripleOtherTextField.clear();

	}
	/**
	 * Each check adds the controls to a VBox that uncheck and reset have already cleared, so they
	 * are not added on top of an earlier set.
	 */
	public void updateFillingDecoration() {
		if (fillingDecorationCheckBox.isSelected()) {
			fillingDecorationVBox.getChildren().addAll(fillingMinorPhaseCheckbox,fillingFluidInclusionCheckBox,fillingOtherCheckBox,fillingOtherVBox);
		} else {
			clearFillingDecoration();
		}
	}

	public void updateTripleJunction() {
		if (tripleJunctionCheckbox.isSelected()) {
			tripleJunctionVBox.getChildren().addAll(triple120CheckBox,tripleTJunctionCheckBox,tripleOtherCheckBox,tripleOtherVBox);
		} else {
			clearTripleJunction();
		}
	}

	/**
	 * Add is shown when any phase other than None or any morphology or descriptor box is chosen,
	 * and hidden when either Other box is checked with empty text. For example, Triple Junction
	 * with Other checked and nothing typed keeps Add hidden until a character is entered.
	 */
	public void updateAddButton() {
		RadioButton selectedPhase1RadioButton = (RadioButton) phases1ToggleGroup.getSelectedToggle();
		String phase1Selected = "None";
		if (selectedPhase1RadioButton != null){
			phase1Selected = selectedPhase1RadioButton.getText();
		}
		RadioButton selectedPhase2RadioButton = (RadioButton) phases2ToggleGroup.getSelectedToggle();
		String phase2Selected = "None";
		if (selectedPhase2RadioButton != null) {
			phase2Selected = selectedPhase2RadioButton.getText();
		}

		System.out.println("updating add button");
		Boolean showAddButton = false;
		if (!phase1Selected.equals("None") || !phase2Selected.equals("None") || cuspateCheckBox.isSelected() || suturedCheckBox.isSelected() || serratedCheckBox.isSelected() || lobateCheckBox.isSelected() || straightCheckBox.isSelected() || pinnedCheckBox.isSelected() || overgrowthCheckBox.isSelected() || islandCheckBox.isSelected() || fillingDecorationCheckBox.isSelected() || tripleJunctionCheckbox.isSelected() || fourGrainJunctionCheckBox.isSelected() || grainNeighborCheckBox.isSelected() || coronaCheckBox.isSelected()) {
			showAddButton = true;
		}
		if (fillingOtherCheckBox.isSelected() && fillingOtherTextField.getText().equals("")){
			showAddButton = false;
		}
		if (tripleOtherCheckBox.isSelected() && tripleOtherTextField.getText().equals("")){
			showAddButton = false;
		}
		addButton.setVisible(showAddButton);
	}

	public FrontPageController getFrontPageController() {
		return frontPageController;
	}

	public void setFrontPageController(FrontPageController frontPageController) {
		this.frontPageController = frontPageController;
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
	 * Must be set to "micrograph" or "spot" before setupInterface, since both setup and doNext
	 * branch on it.
	 */
	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}

	public SpotMetadataType getCurrentSpot() {
		return currentSpot;
	}

	/**
	 * Read by setupInterface for its stored info and minerals, and by doNext for its id when the
	 * level is spot.
	 */
	public void setCurrentSpot(SpotMetadataType currentSpot) {
		this.currentSpot = currentSpot;
	}

	public GrainBoundaryInfoType getCurrentGrainBoundaryInfo() {
		return currentGrainBoundaryInfo;
	}

	/**
	 * setupInterface assigns the stored or a new info object to this field, so a value set here
	 * before setup does not survive it.
	 */
	public void setCurrentGrainBoundaryInfo(GrainBoundaryInfoType currentGrainBoundaryInfo) {
		this.currentGrainBoundaryInfo = currentGrainBoundaryInfo;
	}
}
