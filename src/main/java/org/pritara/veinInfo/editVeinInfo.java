/*
 * Runs a modal dialog that edits the list of veins and the notes belonging to either a spot or a
 * micrograph, chosen by editLevel. The caller sets the front page controller, editLevel and the
 * matching spot or micrograph, then calls setupInterface. setupInterface takes up that target's
 * VeinInfoType, keeps a copy of its vein array, builds the mean-spacing and aperture rows, and
 * wires every checkbox and field to updateAddButton. doAdd turns the form into a new VeinType
 * appended to currentVeinInfo.veins, and updateVeins redraws the list with per-row edit and delete
 * icons; doEditVein passes one row to a separate editVein dialog. doNext stores the notes and
 * saves through straboMicroData, while doCancel puts the saved vein array back.
 */
package org.pritara.veinInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.VeinInfoType;
import org.pritara.datatypes.VeinSubType;
import org.pritara.datatypes.VeinType;
import org.pritara.mineralogy.mineralNames;
import org.pritara.util.autoCompleteTextField;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class editVeinInfo {

	/**
	 * Receives the save-flag, refresh and detail-view calls made by doNext, so it must be set
	 * before Save is pressed.
	 */
	public FrontPageController frontPageController;

	public MicrographMetadataType currentMicrograph;
	public SpotMetadataType currentSpot;
	/**
	 * Expected to be "spot" or "micrograph"; setupInterface and doNext call equals on it, so it
	 * must be non-null, and any other value leaves currentVeinInfo null after setupInterface.
	 */
	public String editLevel;
	/**
	 * The object being edited; adds, edits and deletes change its veins array directly rather than
	 * working on a copy.
	 */
	public VeinInfoType currentVeinInfo;
	/**
	 * Shallow copy of the veins array taken in setupInterface, and left null when the target had
	 * no vein info. Because deletes produce a new array and edits replace slots in the live array,
	 * this copy keeps the vein list as it was when the dialog opened.
	 */
	private VeinType[] originalVeins;

	/**
	 * Built in setupInterface rather than FXML and placed inside openingHBox only while Opening is
	 * checked; its field and unit feed the Aperture value in doAdd.
	 */
	HBox apertureHBox;
	Label apertureLabel;
	TextField apertureValueTextField;
	ChoiceBox<SimplePickerType> apertureUnitChoiceBox;

	/**
	 * Built in setupInterface and placed inside fluidHBox only while Fluid is checked; its field
	 * and unit feed the Mean Spacing value in doAdd.
	 */
	HBox meanSpacingHBox;
	Label meanSpacingLabel;
	TextField meanSpacingValueTextField;
	ChoiceBox<SimplePickerType> meanSpacingUnitChoiceBox;


	@FXML
	private Label topLabel;

	@FXML
	private Button cancelButton;

	@FXML
	private Button nextButton;

	@FXML
	private VBox veinsVBox;

	@FXML
	private VBox autoFieldVBox;

	@FXML
	private TextField mineralogyTextField;

	@FXML
	private CheckBox equantBlockyCheckBox;

	@FXML
	private CheckBox elongateBlockyCheckBox;

	@FXML
	private CheckBox fibrousCheckBox;

	@FXML
	private CheckBox stretchedCheckBox;

	@FXML
	private CheckBox syntaxialCheckBox;

	@FXML
	private CheckBox antitaxialCheckBox;

	@FXML
	private CheckBox atataxialCheckBox;

	@FXML
	private CheckBox fluidCheckBox;

	@FXML
	private HBox fluidHBox;

	@FXML
	private CheckBox solidCheckBox;

	@FXML
	private HBox openingHBox;

	@FXML
	private CheckBox openingCheckBox;

	@FXML
	private CheckBox shearCheckBox;

	@FXML
	private CheckBox hybridCheckBox;

	@FXML
	private Button addButton;

	@FXML
	private TextArea notesTextArea;



	@FXML
	void doCancel(ActionEvent event) {
		// Restoring the saved array undoes every add, edit and delete made in this dialog. Notes
		// need no undo because they reach currentVeinInfo only in doNext. When the target had no
		// vein info, currentVeinInfo is a fresh object, so nothing outside the dialog changes.
		currentVeinInfo.veins = originalVeins;
		Stage thisStage = (Stage)nextButton.getScene().getWindow();
		thisStage.close();

	}

	@FXML
	void doNext(ActionEvent event) throws IOException {

		// check notes for change/ update notes
		if( !(notesTextArea.getText()).equals("")) {
			currentVeinInfo.setNotes(notesTextArea.getText());
		}
		else {
			currentVeinInfo.setNotes(null);
		}

		System.out.println("************* Current Vein Info ******************");
		straboMicroUtil.dumpVar(currentVeinInfo);


		// The save uses currentSpot.id or currentMicrograph.id according to editLevel. The dirty
		// flag and notes refresh follow, and only then does the window close.
		if( editLevel.equals("spot") ){
			straboMicroData.saveSpotVeinInfo(currentVeinInfo, currentSpot.id);
			frontPageController.showSpotDetails(currentSpot);
		}
		else if( editLevel.equals("micrograph") ) {
			System.out.println("************* Current Vein Info ******************");
			straboMicroUtil.dumpVar(currentVeinInfo);
			straboMicroData.saveMicrographVeinInfo(currentVeinInfo, currentMicrograph.id);
			frontPageController.showMicrographDetails();
		}
		frontPageController.setNeedToSave(true);
		frontPageController.refreshDetailedNotes();

		Stage thisStage = (Stage)nextButton.getScene().getWindow();
		thisStage.close();

	}

	@FXML
	void doAdd(ActionEvent event) {
		// Each of the four groups becomes an array only if at least one of its boxes is checked,
		// so the setter is skipped for an empty group. Box order fixes array order: Fibrous and
		// Equant Blocky checked gives [Equant Blocky, Fibrous].
		VeinType thisVein = new VeinType();

		// mineralogy
		if( !mineralogyTextField.getText().equals("") ) {
			thisVein.setMineralogy( mineralogyTextField.getText() );
		}

		//Crystal Shape/ Petrofabric Names
		VeinSubType[] crystals = new VeinSubType[0];
		if( equantBlockyCheckBox.isSelected() ){
			crystals = ArrayUtils.add( crystals, new VeinSubType( "Equant Blocky") );
		}
		if ( elongateBlockyCheckBox.isSelected() ) {
			crystals = ArrayUtils.add( crystals, new VeinSubType( "Elongate Blocky") );
		}
		if( fibrousCheckBox.isSelected() ) {
			crystals = ArrayUtils.add( crystals, new VeinSubType("Fibrous") );
		}
		if ( stretchedCheckBox.isSelected() ){
			crystals = ArrayUtils.add( crystals,  new VeinSubType("Stretched") );
		}

		if( crystals.length > 0 ) {
			thisVein.setCrystalShapes(crystals);
		}


		//Growth Morphologies/ Relative Timing Relationships
		VeinSubType[] growthMorphologies = new VeinSubType[0];
		if( syntaxialCheckBox.isSelected() ) {
			growthMorphologies = ArrayUtils.add( growthMorphologies, new VeinSubType("Syntaxial") );
		}
		if( antitaxialCheckBox.isSelected() ) {
			growthMorphologies = ArrayUtils.add( growthMorphologies, new VeinSubType("Antitaxial") );
		}
		if( atataxialCheckBox.isSelected() ) {
			growthMorphologies = ArrayUtils.add( growthMorphologies, new VeinSubType("Atataxial") );
		}

		if( growthMorphologies.length > 0 ) {
			thisVein.setGrowthMorphologies(growthMorphologies);
		}


		//Inclusion Trails
		VeinSubType[] inclusionTrails = new VeinSubType[0];
		if( fluidCheckBox.isSelected() ) {
			VeinSubType subVein = new VeinSubType("Fluid");
			subVein.setSubType("Mean Spacing");
			// Add is visible only while this field holds a number (see updateAddButton), and the
			// listener keeps it to digits with at most one point.
			subVein.setNumericValue( Double.valueOf( meanSpacingValueTextField.getText() ));
			// The unit choice always has a selection, because setupInterface and hideMeanSpacing
			// both call selectFirst, so the unit defaults to um.
			subVein.setUnit( meanSpacingUnitChoiceBox.getSelectionModel().getSelectedItem().id );
			inclusionTrails = ArrayUtils.add( inclusionTrails, subVein );
		}
		if( solidCheckBox.isSelected() ) {
			inclusionTrails = ArrayUtils.add( inclusionTrails, new VeinSubType("Solid") );
		}

		if( inclusionTrails.length > 0 ) {
			thisVein.setInclusionTrails( inclusionTrails );
		}

		//Kinematics
		VeinSubType[] kinematics = new VeinSubType[0];
		if( openingCheckBox.isSelected() ) {
			VeinSubType subVein = new VeinSubType("Opening (Mode I)");
			subVein.setSubType("Aperture");
			// Same rule as Mean Spacing: Add stays hidden while the aperture is empty or a lone point.
			subVein.setNumericValue( Double.valueOf( apertureValueTextField.getText() ));
			subVein.setUnit( apertureUnitChoiceBox.getSelectionModel().getSelectedItem().id );
			kinematics = ArrayUtils.add( kinematics, subVein );
		}
		if( shearCheckBox.isSelected() ) {
			kinematics = ArrayUtils.add( kinematics, new VeinSubType("Shear (Modes II and III)") );
		}
		if( hybridCheckBox.isSelected() ) {
			kinematics = ArrayUtils.add( kinematics, new VeinSubType("Hybrid") );
		}

		if( kinematics.length >0 ) {
			thisVein.setKinematics(kinematics);
		}



		// ArrayUtils.add returns a new array one element longer. The form is then reset for the
		// next vein, Save is enabled and the list is redrawn.
		currentVeinInfo.veins = ArrayUtils.add( currentVeinInfo.veins, thisVein );
		resetInterface();
		updateSaveButton();
		updateVeins();
	}

	@FXML
	void doClearSearchTerm(ActionEvent event) {
		// After the mineralogy text is cleared, Add visibility is recomputed because the field may
		// have been the only input.
		mineralogyTextField.clear();
		updateAddButton();
	}


	public void updateAddButton() {
		// Add is shown when the mineralogy field has text or any of the twelve boxes is checked.
		Boolean showAddButton = false;

		if( !mineralogyTextField.getText().equals("") ) {
			showAddButton = true;
		}

		if ( equantBlockyCheckBox.isSelected() ) {
			showAddButton = true;
		}
		if( elongateBlockyCheckBox.isSelected() ) {
			showAddButton = true;
		}
		if( fibrousCheckBox.isSelected() ) {
			showAddButton = true;
		}
		if( stretchedCheckBox.isSelected() ) {
			showAddButton = true;
		}

		if( syntaxialCheckBox.isSelected() ) {
			showAddButton = true;
		}
		if( antitaxialCheckBox.isSelected() ) {
			showAddButton = true;
		}
		if( atataxialCheckBox.isSelected() ) {
			showAddButton = true;
		}

		if( fluidCheckBox.isSelected() ) {
			showAddButton = true;
		}
		if( solidCheckBox.isSelected() ) {
			showAddButton = true;
		}

		if( openingCheckBox.isSelected() ) {
			showAddButton = true;
		}
		if( shearCheckBox.isSelected() ) {
			showAddButton = true;
		}
		if( hybridCheckBox.isSelected() ) {
			showAddButton = true;
		}


		// A checked Fluid or Opening hides Add again while its value is empty or only a point. For
		// example, Fluid with "3." keeps Add shown, but Fluid with "." hides it even if other
		// boxes are checked.
		if( (fluidCheckBox.isSelected()) && ( meanSpacingValueTextField.getText().replace(".", "").equals("")) ) {
			showAddButton = false;
		}
		if( (openingCheckBox.isSelected())  && ( apertureValueTextField.getText().replace(".", "").equals("")) ){
			showAddButton = false;
		}

		addButton.setVisible( showAddButton );

		// Each call also redraws the vein list, so every checkbox click rebuilds the grid.
		updateVeins();
	}

	public void updateVeins(){
		GridPane gridPane = new GridPane();
		gridPane.setHgap(10);
		gridPane.setVgap(3);

		// The list is rebuilt from scratch: the old grid is dropped, and a new one is added only
		// when there is at least one vein. Each row holds a label, an edit icon and a delete icon.
		veinsVBox.getChildren().clear();

		if(currentVeinInfo != null && currentVeinInfo.veins != null && currentVeinInfo.veins.length > 0) {

			// For each vein
			for (Integer i = 0; i < currentVeinInfo.veins.length; i++) {
				// The label joins the mineralogy and then every sub-entry, in the order crystal
				// shapes, growth morphologies, inclusion trails, kinematics, with each piece
				// ending in "; ". An entry with subType set adds a second piece, e.g. "Fluid; Mean
				// Spacing <value> um; ".
				String labelText = "";
				VeinType vein = currentVeinInfo.veins[i];


				if (vein.mineralogy != null) {
					labelText += vein.mineralogy + "; ";
				}

				//Crystal Shape/ Petrofabric Names
				if( vein.crystalShapes != null && vein.crystalShapes.length > 0) {
					for ( VeinSubType subType : vein.crystalShapes ) {
						if ( subType.type != null && !subType.equals("") ) {
							labelText += subType.type + "; ";
						}
						if ( subType.subType != null && !subType.subType.equals("") ) {
							labelText += subType.subType;  //- this would be mean mean spacing,  or aperture
							if ( subType.numericValue != null && !subType.numericValue.equals("") ) {
								labelText += " " + subType.numericValue;
							}
							if ( subType.unit != null && !subType.unit.equals("") ) {
								labelText += " " + subType.unit;
							}
							labelText += "; ";
						}

					}
				}

				if( vein.growthMorphologies != null && vein.growthMorphologies.length > 0) {
					for ( VeinSubType subType : vein.growthMorphologies ) {
						if ( subType.type != null && !subType.equals("") ) {
							labelText += subType.type + "; ";
						}
						if ( subType.subType != null && !subType.subType.equals("") ) {
							labelText += subType.subType;  //- this would be mean mean spacing,  or aperture
							if ( subType.numericValue != null && !subType.numericValue.equals("") ) {
								labelText += " " + subType.numericValue;
							}
							if ( subType.unit != null && !subType.unit.equals("") ) {
								labelText += " " + subType.unit;
							}
							labelText += "; ";
						}
					}
				}

				if( vein.inclusionTrails != null  && vein.inclusionTrails.length > 0) {
					for ( VeinSubType subType : vein.inclusionTrails ) {
						if ( subType.type != null && !subType.equals("") ) {
							labelText += subType.type + "; ";
						}
						if ( subType.subType != null && !subType.subType.equals("") ) {
							labelText += subType.subType;  //- this would be mean mean spacing,  or aperture
							if ( subType.numericValue != null && !subType.numericValue.equals("") ) {
								labelText += " " + subType.numericValue;
							}
							if ( subType.unit != null && !subType.unit.equals("") ) {
								labelText += " " + subType.unit;
							}
							labelText += "; ";
						}
					}
				}

				if( vein.kinematics != null && vein.kinematics.length > 0 ) {
					for ( VeinSubType subType : vein.kinematics ) {
						if ( subType.type != null && !subType.equals("") ) {
							labelText += subType.type + "; ";
						}
						if ( subType.subType != null && !subType.subType.equals("") ) {
							labelText += subType.subType;  //- this would be mean mean spacing,  or aperture
							if ( subType.numericValue != null && !subType.numericValue.equals("") ) {
								labelText += " " + subType.numericValue;
							}
							if ( subType.unit != null && !subType.unit.equals("") ) {
								labelText += " " + subType.unit;
							}
							labelText += "; ";
						}
					}
				}

				Label veinLabel = new Label(labelText);
				veinLabel.setWrapText(true);

				gridPane.add(veinLabel, 0, i, 1, 1);

				Image editImage = new Image("org/pritara/images/icons8-edit-64.png");

				ImageView editImageView = new ImageView( editImage );
				editImageView.setFitWidth(15);
				editImageView.setFitHeight(15);

				// i is an Integer the loop reassigns, so a final copy is captured for the
				// handlers. The index stays correct because every add, edit and delete redraws the
				// whole list.
				int finalI = i;
				editImageView.setOnMouseClicked( e -> {
					try {
						doEditVein(finalI);
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				// Picking on bounds makes a click anywhere in the icon's square count, including
				// its transparent pixels.
				editImageView.setPickOnBounds(true);

				gridPane.add(editImageView, 1, i, 1, 1);
				GridPane.setValignment( editImageView, VPos.TOP );


				Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
				ImageView deleteImageView = new ImageView( deleteImage );
				deleteImageView.setFitWidth(15);
				deleteImageView.setFitHeight(15);
				deleteImageView.setOnMouseClicked( e -> {
					doDeleteVein(finalI);
				});
				deleteImageView.setPickOnBounds(true);

				gridPane.add(deleteImageView, 2, i, 1, 1);
				GridPane.setValignment( deleteImageView, VPos.TOP );

			}

				veinsVBox.getChildren().add(gridPane);
		}

	}


	public void doEditVein( Integer rowNum ) throws SQLException {
		System.out.println("edit grain size " + rowNum);

		// Opens editVein.fxml in an application-modal window and blocks until it closes. Its
		// controller receives this dialog, the vein at rowNum and the row number before doSetup
		// runs. receiveEditedVein is the method here that accepts a row number and a vein.
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editVein.fxml" ));

		Parent parent = null;

		try {
			// If loading fails, the stack trace is printed and parent stays null.
			parent = (Parent)loader.load();
		} catch (IOException e) {
			e.printStackTrace();
		}

		editVein controller = (editVein)loader.getController();
		controller.setEditVeinInfo( this );
		controller.setThisVein(currentVeinInfo.veins[rowNum]);
		controller.setRowNum(rowNum);
		controller.doSetup();

		//When editing a vein, open the Add Vein Interface and fill in with Values

		//create a new stage
		Stage stage = new Stage(StageStyle.DECORATED);

		//set initial state before load - and maybe make this smaller
		Rectangle2D screenBounds = Screen.getPrimary().getBounds();
		// The height is the primary screen height minus 150, capped at 750; a 1080-pixel screen
		// gives 750 and a 768-pixel screen gives 618.
		Double modalHeight = screenBounds.getHeight() - 150;
		if( modalHeight > 750){
			modalHeight = 750.0;
		}

		Scene tempScene = new Scene( parent, 650, modalHeight);
		stage.setScene( tempScene );

		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add( upperLeftImage );

		//lock focus
		stage.initModality(Modality.APPLICATION_MODAL);

		//show and wait until it's closed
		stage.showAndWait();



	}


	public void doDeleteVein( Integer rowNum) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("");
		alert.setHeaderText("Are you sure you want to delete this vein?");

		// Only an OK response removes the vein. ArrayUtils.remove returns a new array without
		// index rowNum, the later veins move up one, and the redraw gives them their new indices.
		alert.showAndWait()
				.filter(response -> response == ButtonType.OK)
				.ifPresent(response -> {
					currentVeinInfo.veins = ArrayUtils.remove(currentVeinInfo.veins, rowNum );
					updateSaveButton();
					updateVeins();
				});
	}



	public void updateSaveButton() {
		// nextButton acts as Save; setupInterface leaves it disabled until an add, delete or
		// mineral append comes through here.
		nextButton.setDisable(false);
	}


	public void setupInterface() throws SQLException {

		// The existing VeinInfoType is reused, not copied, so adding or removing veins changes the
		// spot's or micrograph's own object even before doNext saves it; Cancel puts the old list back.
		if( editLevel.equals("micrograph") ) {
			if (currentMicrograph.veinInfo != null) {
				currentVeinInfo = currentMicrograph.veinInfo;
				originalVeins = ArrayUtils.clone(currentVeinInfo.veins);
			}
			else {
				currentVeinInfo = new VeinInfoType();
			}

			topLabel.setText( "Veins for Micrograph " + currentMicrograph.name );

		}
		else if ( editLevel.equals("spot") ) {
			if( currentSpot.veinInfo != null ) {
				currentVeinInfo = currentSpot.veinInfo;
				originalVeins = ArrayUtils.clone(currentVeinInfo.veins);
			}
			else {
				currentVeinInfo = new VeinInfoType();
			}

			topLabel.setText( "Veins for Spot " + currentSpot.name );
		}

		System.out.println("Current Vein Info:");
		straboMicroUtil.dumpVar( currentVeinInfo );

		// These rows are kept in fields so that showMeanSpacing and showAperture only insert the
		// prebuilt boxes; both must exist before any Fluid or Opening click.
		meanSpacingHBox = new HBox();
		meanSpacingHBox.setSpacing(5);
		meanSpacingHBox.setAlignment( Pos.CENTER_LEFT );
		meanSpacingLabel = new Label("Mean Spacing:");
		meanSpacingValueTextField = new TextField();
		meanSpacingUnitChoiceBox = new ChoiceBox<>();
		meanSpacingUnitChoiceBox.setConverter(stringConverter);
		meanSpacingUnitChoiceBox.getItems().add(new SimplePickerType( "um", "um"));
		meanSpacingUnitChoiceBox.getItems().add(new SimplePickerType( "mm", "mm"));
		meanSpacingUnitChoiceBox.getItems().add(new SimplePickerType( "cm", "cm"));
		meanSpacingUnitChoiceBox.getSelectionModel().selectFirst();

		meanSpacingHBox.getChildren().addAll( meanSpacingLabel, meanSpacingValueTextField, meanSpacingUnitChoiceBox );

		apertureHBox = new HBox();
		apertureHBox.setSpacing(5);
		apertureHBox.setAlignment(Pos.CENTER_LEFT);
		apertureLabel = new Label("Aperture:");
		apertureValueTextField = new TextField();
		apertureUnitChoiceBox = new ChoiceBox<>();
		apertureUnitChoiceBox.setConverter(stringConverter);
		apertureUnitChoiceBox.getItems().add(new SimplePickerType( "um", "um"));
		apertureUnitChoiceBox.getItems().add(new SimplePickerType( "mm", "mm"));
		apertureUnitChoiceBox.getItems().add(new SimplePickerType( "cm", "cm"));
		apertureUnitChoiceBox.getSelectionModel().selectFirst();
		apertureHBox.getChildren().addAll( apertureLabel, apertureValueTextField, apertureUnitChoiceBox);

		//Apply Validation, etc
		meanSpacingValueTextField.textProperty().addListener( (obser, oldValue, newValue) -> {
			// Any change that would leave something other than digits with at most one point is
			// undone by restoring oldValue. For example, "", ".", "12." and ".5" pass, while
			// "1.2.3" or "a" revert. The setText call fires this listener again with the old text,
			// which passes.
			if( !newValue.matches("\\d*(\\.\\d*)?" )){
				meanSpacingValueTextField.setText(oldValue);
			}
			updateAddButton();
		});
		apertureValueTextField.textProperty().addListener( (obser, oldValue, newValue) -> {
			if( !newValue.matches("\\d*(\\.\\d*)?" )){
				apertureValueTextField.setText(oldValue);
			}
			updateAddButton();
		});



		//Create the autofield for mineral names:
		String[] shortMineralList = mineralNames.shortMineralNameList;
		String[] longMineralList = mineralNames.longMineralNameList;

		autoCompleteTextField autoField = new autoCompleteTextField() {
			@Override
			public void paste() {
				super.paste();
			}
		};
		autoField.getShortEntries().addAll( Arrays.asList( shortMineralList ));
		autoField.getLongEntries().addAll( Arrays.asList( longMineralList ));

		Button addMineralButton = new Button("Add");
		addMineralButton.setDisable(true);
		// Appends whatever is typed, matched or not, to the comma-separated mineralogy text;
		// "Quartz" plus "Calcite" gives "Quartz, Calcite".
		addMineralButton.setOnAction( e -> {
			// mineralogy string manipulation
			String mineralList = mineralogyTextField.getText();
			if( mineralList.equals("")  ){
				mineralList = autoField.getText();
			}
			else {
				mineralList += ", " + autoField.getText();
			}
			mineralogyTextField.setText( mineralList );


			//clear out autofield
			autoField.requestFocus();
			autoField.clear();
			addMineralButton.setDisable(true);
			updateSaveButton();
		});


		autoField.setOnKeyPressed( e -> {
			if( !e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN )) {
				autoField.showPopup();
			}
			if( !autoField.getText().equals("") ) {
				addMineralButton.setDisable(false);
			}
			else {
				addMineralButton.setDisable(true);
			}
		});

		// Runs on every text change, including the clear below, which reruns it with empty text.
		// An exact match is appended to mineralogy and the field is cleared for the next name.
		autoField.textProperty().addListener( e -> {
			addMineralButton.setDisable(autoField.getText().equals(""));
			if( ArrayUtils.contains(shortMineralList, autoField.getText() ) || ArrayUtils.contains(longMineralList, autoField.getText() ) ){
				System.out.println("Add new mineral here." + autoField.getText());
				// mineralogy string manipulation
				String mineralList = mineralogyTextField.getText();
				if( mineralList.equals("")  ){
					mineralList = autoField.getText();
				}
				else {
					mineralList += ", " + autoField.getText();
				}
				mineralogyTextField.setText( mineralList );

				autoField.clear();
				updateAddButton();
			}
		});


		// Actions
		equantBlockyCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		elongateBlockyCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		fibrousCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		stretchedCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		syntaxialCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		antitaxialCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		atataxialCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		fluidCheckBox.setOnAction( e -> {
			if( fluidCheckBox.isSelected() ) {
				showMeanSpacing();
			}
			else {
				hideMeanSpacing();
			}
			updateAddButton();
		});
		solidCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		openingCheckBox.setOnAction( e -> {
			if( openingCheckBox.isSelected() ) {
				showAperture();
			}
			else {
				hideAperture();
			}
			updateAddButton();
		});
		shearCheckBox.setOnAction( e -> {
			updateAddButton();
		});
		hybridCheckBox.setOnAction( e -> {
			updateAddButton();
		});


		// Existing notes are shown only when non-empty; otherwise the area keeps its FXML content.
		if( currentVeinInfo.notes != null && !currentVeinInfo.notes.equals("") ) {
			notesTextArea.setText( currentVeinInfo.notes );
		}


		autoField.setPrefWidth(200.0);
		autoField.setPromptText("Enter Mineral Name...");

		HBox autoHBox = new HBox();
		autoHBox.setSpacing(10);
		autoHBox.getChildren().addAll(autoField, addMineralButton );

		autoFieldVBox.getChildren().add(autoHBox);


		// Any typing in the notes enables the save button
		notesTextArea.setOnKeyReleased( e -> {
			nextButton.setDisable(false);

		});

		updateVeins();

		// Save starts disabled and Add hidden until the user changes something.
		nextButton.setDisable(true);
		addButton.setVisible(false);
	}


	public void receiveEditedVein(Integer rowNum, VeinType inVein ) {
		// Replaces the slot in the live array only. originalVeins is a separate array, so Cancel
		// still restores the earlier vein.
		currentVeinInfo.veins[rowNum] = inVein;
		updateVeins(); //just update the editted object on the page
		nextButton.setDisable(false);
	}

	public void showMeanSpacing(){
		fluidHBox.getChildren().clear();
		fluidHBox.getChildren().add(meanSpacingHBox);
	}
	public void hideMeanSpacing(){
		// Clearing the field fires its listener, which reruns updateAddButton; the unit returns to
		// its first choice, um.
		meanSpacingValueTextField.clear();
		meanSpacingUnitChoiceBox.getSelectionModel().selectFirst();
		fluidHBox.getChildren().clear();
	}


	public void showAperture(){
		openingHBox.getChildren().clear();
		openingHBox.getChildren().add(apertureHBox);
	}
	public void hideAperture(){
		// Clearing the field fires its listener, which reruns updateAddButton; the unit returns to
		// its first choice, um.
		apertureValueTextField.clear();
		apertureUnitChoiceBox.getSelectionModel().selectFirst();
		openingHBox.getChildren().clear();
	}


	public void resetInterface(){
		//reset Controls
		mineralogyTextField.clear();
		equantBlockyCheckBox.setSelected(false);
		elongateBlockyCheckBox.setSelected(false);
		fibrousCheckBox.setSelected(false);
		stretchedCheckBox.setSelected(false);

		syntaxialCheckBox.setSelected(false);
		antitaxialCheckBox.setSelected(false);
		atataxialCheckBox.setSelected(false);

		fluidCheckBox.setSelected(false);
		solidCheckBox.setSelected(false);

		openingCheckBox.setSelected(false);
		shearCheckBox.setSelected(false);
		hybridCheckBox.setSelected(false);

		hideMeanSpacing();
		hideAperture();

		updateAddButton();  //calls update Vein
	}



	/**
	 * Shows each unit by its name; a ChoiceBox only needs toString, so fromString returns null.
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

	public SpotMetadataType getCurrentSpot() {
		return currentSpot;
	}

	public void setCurrentSpot(SpotMetadataType currentSpot) {
		this.currentSpot = currentSpot;
	}

	public String getEditLevel() {
		return editLevel;
	}

	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}

}
