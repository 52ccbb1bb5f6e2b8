/*
 * Drives a dialog that edits the intragranular-structure record of a micrograph or a spot. The
 * record holds a list of grains, each pairing one mineral with a set of textural features.
 * setupInterface must run after the front-page controller, edit level and target micrograph or
 * spot are set. It builds the fracture sub-controls, loads or creates the record, keeps a copy of
 * its grain array for cancel, and fills the mineral choices. Checkbox, radio and text listeners
 * all lead to updateAddButton, which shows the add button only for a complete grain; doAdd, the
 * delete confirmation and the child edit dialog each change the grain array and then call
 * rebuildGrains, which redraws the list and clears the form. doNext saves and closes, and doCancel
 * restores the copied grains and closes.
 */
package org.pritara.intraGrainInfo;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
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
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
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
import org.pritara.datatypes.IntraGrainInfoType;
import org.pritara.datatypes.IntraGrainTexturalFeatureType;
import org.pritara.datatypes.IntraGrainType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Controller for one opening of the dialog: the record in currentIntraGrainInfo and the copy in
 * originalGrains are set once, in setupInterface, and used until the window closes.
 */
public class editIntraGrainInfo {
    FrontPageController frontPageController;
    MicrographMetadataType currentMicrograph;
    SpotMetadataType currentSpot;
    /**
     * When the target already has a record, this is that same object, so grain changes land on the
     * target's own record before doNext runs; that is why doCancel has to put the copy back.
     */
    IntraGrainInfoType currentIntraGrainInfo;
    /**
     * Copy of the grain array taken when an existing record is loaded; it stays null when the
     * target had no record.
     */
    private IntraGrainType[] originalGrains;
    /**
     * Expected to be "spot" or "micrograph"; it selects which target setupInterface reads and
     * doNext saves to, and any other value leaves currentIntraGrainInfo unset.
     */
    String editLevel;

    ToggleGroup grainShapeToggleGroup;
    GridPane grainsGridPane;

    /**
     * Number of mineral names found for the target; zero switches the dialog to a "No Mineralogy
     * Found" message instead of the form.
     */
    Integer phasesCount = 0;
    String[] mineralNames = new String[0];
    /**
     * Holds one radio button per mineral name, so at most one mineral is picked for each new
     * grain.
     */
    ToggleGroup mineralsToggleGroup = new ToggleGroup();

    @FXML
    private VBox topVBox;

    @FXML
    private TextArea notesTextArea;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    private VBox grainsVBox;

    @FXML
    private VBox mineralsVBox;

    @FXML
    private VBox fracturesVBox;

    @FXML
    private CheckBox unduloseExtinctionCheckBox;

    @FXML
    private CheckBox kinkBandsCheckBox;

    @FXML
    private CheckBox deformationLamellaeCheckBox;

    @FXML
    private CheckBox fracturesCheckBox;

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

    @FXML
    private Button addButton;

    @FXML
    private Label notesLabel;

    /**
     * The four value fields and unit boxes are created in setupInterface, not injected from FXML,
     * so they are null until it runs; the show, hide and clear methods below all depend on that.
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
     * Makes the three fracture modes mutually exclusive; its listener in setupInterface fills the
     * container under whichever mode is chosen.
     */
    ToggleGroup fracturesToggleGroup = new ToggleGroup();
    RadioButton openingRadioButton = new RadioButton("Opening (mode I)");
    RadioButton shearRadioButton = new RadioButton("Shear (modes II and III)");
    RadioButton hybridRadioButton = new RadioButton("Hybrid");

    /**
     * Containers that sit under each radio button in fracturesVBox; they stay in place and are
     * filled or emptied as the mode changes.
     */
    HBox openingHBox = new HBox();
    HBox shearHBox = new HBox();
    VBox hybridVBox = new VBox();
    HBox hybridHBox = new HBox();

    HBox sealedHBox = new HBox();


    /**
     * Builds a new grain from the form and appends it to the record. It can only be clicked while
     * updateAddButton shows the button, which needs a real mineral picked, so the selected mineral
     * toggle is not null here.
     */
    @FXML
    void doAdd(ActionEvent event) {
        IntraGrainType newGrain = new IntraGrainType();

        RadioButton selectedMineralRadioButton = (RadioButton) mineralsToggleGroup.getSelectedToggle();
        String mineralSelected = selectedMineralRadioButton.getText();
        // Picking "None" leaves the grain's mineral as the IntraGrainType constructor set it.
        if( !mineralSelected.equals("None") ) { // if not "None"
            newGrain.setMineral( mineralSelected );
        }

        // ArrayUtils.add returns a new array one element longer each time, so the order of these
        // checks, not the order of clicks, is the order features are stored and listed.
        IntraGrainTexturalFeatureType[] newTextures = new IntraGrainTexturalFeatureType[0];

        if( unduloseExtinctionCheckBox.isSelected() ) {
            newTextures = ArrayUtils.add( newTextures, new IntraGrainTexturalFeatureType("Undulose Extinction") );
        }
        if( kinkBandsCheckBox.isSelected() ) {
            newTextures = ArrayUtils.add( newTextures, new IntraGrainTexturalFeatureType("Kink Bands") );
        }
        if( deformationLamellaeCheckBox.isSelected() ) {
            newTextures = ArrayUtils.add( newTextures, new IntraGrainTexturalFeatureType("Deformation Lamellae") );
        }

        // The fracture feature carries measurements only for the selected mode, and an empty field
        // leaves that measurement unset. The text listeners allow only digits and at most one dot,
        // and updateAddButton rejects a field that is only a dot, so Double.valueOf receives text
        // such as "12", "1." or ".5".
        if( fracturesCheckBox.isSelected() ) {
            IntraGrainTexturalFeatureType fracTexture = new IntraGrainTexturalFeatureType("Fractures");
            if( openingRadioButton.isSelected() && !openingApertureValueTextField.getText().equals("") ) {
                fracTexture.openingAperture = Double.valueOf( openingApertureValueTextField.getText() );
                // The stored unit is the picker's id, for example "mm", not its displayed name.
                fracTexture.openingApertureUnit = openingApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            }
            if( shearRadioButton.isSelected() && !shearOffsetValueTextField.getText().equals("") ) {
                fracTexture.shearOffset = Double.valueOf( shearOffsetValueTextField.getText() );
                fracTexture.shearOffsetUnit = shearOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id;
            }
            // updateAddButton requires both hybrid fields before add is shown; each value and its
            // unit is stored on its own here.
            if( hybridRadioButton.isSelected() ) {
                if( !hybridApertureValueTextField.getText().equals("") ) {
                    fracTexture.hybridAperture = Double.valueOf( hybridApertureValueTextField.getText() );
                    fracTexture.hybridApertureUnit = hybridApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id;
                }
                if( !hybridOffsetValueTextField.getText().equals("") ) {
                    fracTexture.hybridOffset = Double.valueOf( hybridOffsetValueTextField.getText() );
                    fracTexture.hybridOffsetUnit = hybridOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id;
                }
            }
            // The sealed flag is only ever set to true; an unchecked box leaves the default from
            // the constructor.
            if( sealedCheckBox.isSelected() ) {
                fracTexture.sealedHealed = true;
            }

            newTextures = ArrayUtils.add( newTextures, fracTexture );
        }

        if( deformationBandsCheckBox.isSelected() ) {
            newTextures = ArrayUtils.add( newTextures, new IntraGrainTexturalFeatureType("Deformation Bands") );
        }

        if( dissolutionFeaturesCheckBox.isSelected() ) {
            newTextures = ArrayUtils.add( newTextures, new IntraGrainTexturalFeatureType("Dissolution Features") );
        }

        if( precipitationFeaturesCheckBox.isSelected() ) {
            newTextures = ArrayUtils.add( newTextures, new IntraGrainTexturalFeatureType("Precipitation Features") );
        }

        if( twinsCheckBox.isSelected() ) {
            newTextures = ArrayUtils.add( newTextures, new IntraGrainTexturalFeatureType("Twins") );
        }

        if( alterationCheckBox.isSelected() ) {
            newTextures = ArrayUtils.add( newTextures, new IntraGrainTexturalFeatureType("Alteration") );
        }

        // The typed text is stored as otherType, and rebuildGrains shows that text in place of the
        // word "Other".
        if( otherCheckBox.isSelected() ) {
            IntraGrainTexturalFeatureType thisType = new IntraGrainTexturalFeatureType("Other");
            thisType.setOtherType( otherTextField.getText() );
            newTextures = ArrayUtils.add( newTextures, thisType );
        }

        // A grain with no chosen feature keeps whatever textures its constructor gave it rather
        // than an empty array.
        if( newTextures.length > 0 ) {
            newGrain.setGrainTextures( newTextures );
        }

        System.out.println("Adding Intra Grain:");
        straboMicroUtil.dumpVar( newGrain );

        // Appending builds a new array, so the record's array reference changes while
        // originalGrains keeps the old grains.
        currentIntraGrainInfo.grains = ArrayUtils.add( currentIntraGrainInfo.grains, newGrain );

        // Redraws the list and resets the form, which also hides the add button until the next
        // grain is complete.
        rebuildGrains();

        // The record has changed, so Continue becomes available.
        nextButton.setDisable(false);
    }

    /**
     * Redraws the grain list as a grid with one row per grain (a wrapped summary label, an edit
     * icon and a delete icon) and then clears the form through resetInterface. Every change to the
     * grain array ends here, so the row indices captured by the icon handlers always match the
     * current array.
     */
    public void rebuildGrains() {
        grainsVBox.getChildren().clear();

        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(3);

        if( currentIntraGrainInfo.grains != null && currentIntraGrainInfo.grains.length > 0 ) {
            for( Integer i = 0; i < currentIntraGrainInfo.grains.length; i++ ) {
                // For example, a grain with mineral "Quartz", Undulose Extinction and Other typed
                // as "Bubbles" gives the label "Quartz; Undulose Extinction; Bubbles; ".
                String labelText = "";
                IntraGrainType thisGrain = currentIntraGrainInfo.grains[i];
                if( !thisGrain.mineral.equals("") ) {
                    labelText = labelText + thisGrain.mineral + "; ";
                }
                if( thisGrain.grainTextures != null && thisGrain.grainTextures.length > 0 ) {
                    for( Integer j = 0; j < thisGrain.grainTextures.length; j++ ) {
                        IntraGrainTexturalFeatureType thisTexture = thisGrain.grainTextures[j];
                        // Features with a null or empty type add nothing to the label.
                        if( thisTexture.type != null && !thisTexture.type.equals("") ) {
                            if( !thisTexture.type.equals("Other") ) {
                                labelText = labelText + thisTexture.type + "; ";
                            } else {
                                labelText = labelText + thisTexture.otherType + "; ";
                            }
                        }
                    }
                }
                Label showLabel = new Label( labelText );
                showLabel.setWrapText( true );
                gridPane.add( showLabel, 0, i, 1,1 );

                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);

                // The Integer loop variable is not effectively final, so it is copied into finalI
                // for the click lambdas; after a delete the grid is rebuilt, so each row's
                // handlers get the new index.
                int finalI = i;
                editImageView.setOnMouseClicked(e -> doEditGrain(finalI) );
                // Makes clicks on the transparent parts of the small icon count as clicks.
                editImageView.setPickOnBounds(true);

                gridPane.add( editImageView, 1, i, 1,1 );
                GridPane.setValignment(editImageView, VPos.TOP);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> doDeleteGrain(finalI) );
                deleteImageView.setPickOnBounds(true);

                gridPane.add( deleteImageView, 2, i, 1,1 );
                GridPane.setValignment(deleteImageView, VPos.TOP);
            }
        }

        // An empty grid is still added when there are no grains, leaving the area blank.
        grainsVBox.getChildren().add( gridPane );

        resetInterface();
    }

    /**
     * Clears every feature choice and hides the add button; the chosen mineral radio button and
     * the notes are left as they are.
     */
    public void resetInterface() {
        unduloseExtinctionCheckBox.setSelected( false );
        kinkBandsCheckBox.setSelected( false );
        deformationLamellaeCheckBox.setSelected( false );

        fracturesCheckBox.setSelected( false );
        // clearFractures resets the mode buttons and value fields first; emptying the area
        // afterwards matches the state of a deselected Fractures box.
        clearFractures();
        fracturesVBox.getChildren().clear();

        deformationBandsCheckBox.setSelected( false );
        dissolutionFeaturesCheckBox.setSelected( false );
        precipitationFeaturesCheckBox.setSelected( false );
        twinsCheckBox.setSelected( false );
        alterationCheckBox.setSelected( false );

        otherCheckBox.setSelected( false );
        otherTextField.clear();
        otherTextField.setVisible( false );

        addButton.setVisible( false );
    }

    /**
     * Opens the editIntraGrain dialog modally for the grain at rowNum, passing this controller so
     * the child can return its result through receiveEditedGrain. showAndWait blocks until that
     * window closes.
     */
    public void doEditGrain( Integer rowNum ) {
        System.out.println( "edit grain "+rowNum );

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editIntraGrain.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editIntraGrain controller = loader.getController();

        controller.setEditIntraGrainInfo( this );
        controller.setThisIntraGrain( currentIntraGrainInfo.grains[rowNum] );
        controller.setRowNum( rowNum );
        controller.setMineralNames( mineralNames );
        controller.setPhasesCount( phasesCount );
        // doSetup runs after all the setters because it works from the values passed in.
        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);

        Rectangle2D screenBounds = Screen.getPrimary().getBounds();

        // The window is 150 px shorter than the primary screen, capped at 750: a 1080 px screen
        // gives 930, capped to 750, while a 768 px screen gives 618.
        Double modalHeight = screenBounds.getHeight() - 150;
        if( modalHeight > 750 ) {
            modalHeight = 750.0;
        }

        stage.setScene(new Scene(parent, 650, modalHeight));

        Image mainfrontimage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(mainfrontimage);

        stage.initModality(Modality.APPLICATION_MODAL);

        stage.showAndWait();
    }

    /**
     * Asks for confirmation and removes the grain at rowNum only on OK; Cancel or closing the
     * alert leaves the array unchanged.
     */
    public void doDeleteGrain( Integer rowNum ) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this grain?");

        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    // ArrayUtils.remove returns a new, shorter array and later grains move down
                    // one index: deleting row 1 of [A, B, C] gives [A, C], and rebuildGrains gives
                    // C's icons index 1.
                    currentIntraGrainInfo.grains = ArrayUtils.remove( currentIntraGrainInfo.grains, rowNum );
                    rebuildGrains();
                    nextButton.setDisable(false);
                });
    }

    /**
     * doAdd and doDeleteGrain replace the array and receiveEditedGrain writes into the current
     * array, never the copy, so originalGrains still holds the grains as they were when the dialog
     * opened.
     */
    @FXML
    void doCancel(ActionEvent event) {
        // Closes without saving the notes, and puts the original grain list back on
        // currentIntraGrainInfo.
        currentIntraGrainInfo.grains = originalGrains;
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Notes are only written to the record here, so closing by any other path leaves the stored
     * notes untouched.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {
        //************
        // Save the "detailed notes" section to currentIntraGrainInfo
        if( !notesTextArea.getText().equals("") ) {
            // Empty notes are stored as null rather than an empty string.
            currentIntraGrainInfo.setNotes( notesTextArea.getText() );
        } else {
            currentIntraGrainInfo.setNotes( null );
        }

        //************
        // Store the intragranular info on the spot or micrograph.
        System.out.println( "************* Current IntraGrain Info ******************" );
        straboMicroUtil.dumpVar( currentIntraGrainInfo );

        // Only the two known levels save and refresh their details panel; the front page is then
        // marked as needing a save and its notes view is refreshed in either case.
        if( editLevel.equals("spot") ) { // Current edit level is spot.
            straboMicroData.saveSpotIntraGrainInfo( currentIntraGrainInfo, currentSpot.id );
            frontPageController.showSpotDetails( currentSpot );
        } else if( editLevel.equals("micrograph") ){ // Current edit level is micrograph.
            straboMicroData.saveMicrographIntraGrainInfo( currentIntraGrainInfo, currentMicrograph.id );
            frontPageController.showMicrographDetails();
        }

        frontPageController.setNeedToSave( true );
        frontPageController.refreshDetailedNotes();

        //close this window
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Clears the area before adding the fixed nodes, so repeated calls do not try to add the same
     * node twice, which JavaFX rejects. Each mode button is followed by its input container, then
     * the sealed checkbox.
     */
    public void showFracturesInterface() {
        fracturesVBox.getChildren().clear();

        fracturesVBox.getChildren().add( openingRadioButton );
        fracturesVBox.getChildren().add( openingHBox );

        fracturesVBox.getChildren().add( shearRadioButton );
        fracturesVBox.getChildren().add( shearHBox );

        fracturesVBox.getChildren().add( hybridRadioButton );
        fracturesVBox.getChildren().add( hybridHBox );

        fracturesVBox.getChildren().add( sealedCheckBox );
        fracturesVBox.getChildren().add( sealedHBox );
    }

    /**
     * Hides the whole fracture area and resets its modes and values, so unchecking Fractures drops
     * any partly entered measurement.
     */
    public void hideFracturesInterface() {
        fracturesVBox.getChildren().clear();
        clearFractures();
    }

    /**
     * The inputs are emptied before the radio buttons are deselected; deselecting sends the toggle
     * listener a null toggle, which shows nothing and only rechecks the add button.
     */
    public void clearFractures() {
        hideOpeningInterface();
        hideShearInterface();
        hideHybridInterface();

        openingRadioButton.setSelected( false );
        shearRadioButton.setSelected( false );
        hybridRadioButton.setSelected( false );
        sealedCheckBox.setSelected( false );
    }

    /**
     * Expects openingHBox to be empty: the toggle listener only runs when the mode changes, and
     * every other path empties the box first. A new label is made on each call.
     */
    public void showOpeningInterface() {
        openingHBox.getChildren().addAll( new Label("Aperture:"), openingApertureValueTextField, openingApertureUnitChoiceBox );
    }

    /**
     * Setting the text to "" fires the field's listener, which calls updateAddButton; the unit
     * goes back to the first choice, um.
     */
    public void hideOpeningInterface() {
        openingHBox.getChildren().clear();
        openingApertureValueTextField.setText("");
        openingApertureUnitChoiceBox.getSelectionModel().selectFirst();
    }

    public void showShearInterface() {
        shearHBox.getChildren().addAll( new Label("Offset:"), shearOffsetValueTextField, shearOffsetUnitChoiceBox );
    }

    public void hideShearInterface() {
        shearHBox.getChildren().clear();
        shearOffsetValueTextField.setText("");
        shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
    }

    /**
     * Stacks two rows (aperture, then offset) in a new VBox inside hybridHBox; hideHybridInterface
     * removes that VBox again.
     */
    public void showHybridInterface() {
        VBox thisVBox = new VBox();
        thisVBox.setSpacing(5);

        HBox rowOneHBox = new HBox();
        rowOneHBox.setAlignment(Pos.CENTER_LEFT);
        rowOneHBox.setSpacing(5);
        rowOneHBox.getChildren().addAll(new Label("Aperture:"),hybridApertureValueTextField, hybridApertureUnitChoiceBox);
        thisVBox.getChildren().add( rowOneHBox );

        HBox rowTwoHBox = new HBox();
        rowTwoHBox.setAlignment(Pos.CENTER_LEFT);
        rowTwoHBox.setSpacing(5);
        rowTwoHBox.getChildren().addAll( new Label("Offset:"),hybridOffsetValueTextField, hybridOffsetUnitChoiceBox);
        thisVBox.getChildren().add( rowTwoHBox );

        hybridHBox.getChildren().add( thisVBox );
    }

    public void hideHybridInterface() {
        hybridHBox.getChildren().clear();
        hybridApertureValueTextField.setText("");
        hybridApertureUnitChoiceBox.getSelectionModel().selectFirst();
        hybridOffsetValueTextField.setText("");
        hybridOffsetUnitChoiceBox.getSelectionModel().selectFirst();
    }

    /**
     * Must run once, after the setters and FXML injection. The fracture fields are built before
     * rebuildGrains runs at the end, because resetInterface calls clearFractures, which uses them.
     */
    public void setupInterface() throws IOException {
        openingRadioButton.setToggleGroup( fracturesToggleGroup );
        shearRadioButton.setToggleGroup( fracturesToggleGroup );
        hybridRadioButton.setToggleGroup( fracturesToggleGroup );
        fracturesVBox.setSpacing(2);

        openingHBox.setSpacing(5);
        openingHBox.setAlignment(Pos.CENTER_LEFT);
        // The 20 px left margin indents each input row under its radio button.
        VBox.setMargin( openingHBox, new Insets(0,0,0,20) );

        shearHBox.setSpacing(5);
        shearHBox.setAlignment(Pos.CENTER_LEFT);
        VBox.setMargin( shearHBox, new Insets(0,0,0,20) );

        hybridHBox.setSpacing(5);
        hybridHBox.setAlignment(Pos.CENTER_LEFT);
        VBox.setMargin( hybridHBox, new Insets(0,0,0,20) );

        sealedHBox.setSpacing(5);
        sealedHBox.setAlignment(Pos.CENTER_LEFT);
        VBox.setMargin( sealedHBox, new Insets(0,0,0,20) );

        openingApertureValueTextField = new TextField();
        openingApertureValueTextField.setPrefWidth(75);
        openingApertureValueTextField.textProperty().addListener( (obser, oldValue, newValue) -> {
            // Accepts digits with at most one dot followed by more digits: "3.25", "3." and "."
            // pass, while "3.2.5" or "3a" fail and the old text is restored. Restoring fires this
            // listener again with text that passes.
            if( !newValue.matches("\\d*(\\.\\d*)?") ) {
                openingApertureValueTextField.setText( oldValue );
            }
            updateAddButton();
        });
        // Units offered are um, mm and cm; the id is what doAdd stores and the name is shown
        // through stringConverter.
        openingApertureUnitChoiceBox = new ChoiceBox<SimplePickerType>();
        openingApertureUnitChoiceBox.setConverter( stringConverter );
        openingApertureUnitChoiceBox.getItems().add( new SimplePickerType("um","um") );
        openingApertureUnitChoiceBox.getItems().add( new SimplePickerType("mm","mm") );
        openingApertureUnitChoiceBox.getItems().add( new SimplePickerType("cm","cm") );
        openingApertureUnitChoiceBox.getSelectionModel().selectFirst();

        shearOffsetValueTextField = new TextField();
        shearOffsetValueTextField.setPrefWidth(75);
        shearOffsetValueTextField.textProperty().addListener( (obser, oldValue, newValue) -> {
            if( !newValue.matches("\\d*(\\.\\d*)?") ) {
                shearOffsetValueTextField.setText( oldValue );
            }
            updateAddButton();
        });
        shearOffsetUnitChoiceBox = new ChoiceBox<SimplePickerType>();
        shearOffsetUnitChoiceBox.setConverter( stringConverter );
        shearOffsetUnitChoiceBox.getItems().add( new SimplePickerType("um","um") );
        shearOffsetUnitChoiceBox.getItems().add( new SimplePickerType("mm","mm") );
        shearOffsetUnitChoiceBox.getItems().add( new SimplePickerType("cm","cm") );
        shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();

        hybridApertureValueTextField = new TextField();
        hybridApertureValueTextField.setPrefWidth(75);
        hybridApertureValueTextField.textProperty().addListener( (obser, oldValue, newValue) -> {
            if( !newValue.matches("\\d*(\\.\\d*)?") ) {
                hybridApertureValueTextField.setText( oldValue );
            }
            updateAddButton();
        });
        hybridApertureUnitChoiceBox = new ChoiceBox<SimplePickerType>();
        hybridApertureUnitChoiceBox.setConverter( stringConverter );
        hybridApertureUnitChoiceBox.getItems().add( new SimplePickerType("um","um") );
        hybridApertureUnitChoiceBox.getItems().add( new SimplePickerType("mm","mm") );
        hybridApertureUnitChoiceBox.getItems().add( new SimplePickerType("cm","cm") );
        hybridApertureUnitChoiceBox.getSelectionModel().selectFirst();

        hybridOffsetValueTextField = new TextField();
        hybridOffsetValueTextField.setPrefWidth(75);
        hybridOffsetValueTextField.textProperty().addListener( (obser, oldValue, newValue) -> {
            if( !newValue.matches("\\d*(\\.\\d*)?") ) {
                hybridOffsetValueTextField.setText( oldValue );
            }
            updateAddButton();
        });
        hybridOffsetUnitChoiceBox = new ChoiceBox<SimplePickerType>();
        hybridOffsetUnitChoiceBox.setConverter( stringConverter );
        hybridOffsetUnitChoiceBox.getItems().add( new SimplePickerType("um","um") );
        hybridOffsetUnitChoiceBox.getItems().add( new SimplePickerType("mm","mm") );
        hybridOffsetUnitChoiceBox.getItems().add( new SimplePickerType("cm","cm") );
        hybridOffsetUnitChoiceBox.getSelectionModel().selectFirst();

        // The Fractures checkbox shows or hides the whole fracture area and rechecks whether a
        // grain can be added.
        fracturesCheckBox.setOnAction( e -> {
            if ( fracturesCheckBox.isSelected() ) {
                System.out.println( "show fractures interface" );
                showFracturesInterface();
            } else { // deselected
                System.out.println( "hide fractures interface" );
                hideFracturesInterface();
            }
            updateAddButton();
        });

        // Shows the inputs for the newly chosen mode and empties the other two; the show call
        // comes before or after the hides, but never into a box that still holds nodes.
        fracturesToggleGroup.selectedToggleProperty().addListener( (observable, oldToggle, newToggle) -> {
            if( newToggle == openingRadioButton ) {
                showOpeningInterface();
                hideShearInterface();
                hideHybridInterface();
            } else if ( newToggle == shearRadioButton ) {
                showShearInterface();
                hideOpeningInterface();
                hideHybridInterface();
            } else if ( newToggle == hybridRadioButton ) {
                hideOpeningInterface();
                hideShearInterface();
                showHybridInterface();
            }
            updateAddButton();
        });

        if( editLevel.equals("micrograph") ) {
            // An existing record is edited in place, with a copy of its grain array kept for
            // cancel; ArrayUtils.clone returns null for a null array.
            if( currentMicrograph.intraGrainInfo != null ) {
                currentIntraGrainInfo = currentMicrograph.intraGrainInfo;
                originalGrains = ArrayUtils.clone( currentIntraGrainInfo.grains );
            } else {
                currentIntraGrainInfo = new IntraGrainInfoType();
            }

            // The mineral names offered come from the target's mineralogy, and their count decides
            // below whether the form is usable at all.
            mineralNames = straboMicroData.getUpMicrographMinerals( currentMicrograph );
            // Check for current number of phases.
            phasesCount = mineralNames.length;
        } else if( editLevel.equals("spot") ) {
            if( currentSpot.intraGrainInfo != null ) {
                currentIntraGrainInfo = currentSpot.intraGrainInfo;
                originalGrains = ArrayUtils.clone( currentIntraGrainInfo.grains );
            } else {
                currentIntraGrainInfo = new IntraGrainInfoType();
            }

            mineralNames = straboMicroData.getUpSpotMinerals( currentSpot );
            phasesCount = mineralNames.length;
        }

        // With no minerals the form content is replaced by an explanation and Continue is hidden,
        // so nothing can be saved from this window.
        if ( phasesCount.equals(0) ) { // No minerals. This is an error.
            topVBox.getChildren().clear();
            notesTextArea.setVisible(false);
            notesLabel.setVisible(false);
            nextButton.setVisible(false);

            Label notFoundLabel = new Label( "No Mineralogy Found." );
            topVBox.getChildren().add( notFoundLabel );
            Label descLabel = new Label( "If you wish to set Intragranular Structures information, please set mineralogy first." );
            topVBox.getChildren().add( descLabel );

            topVBox.setAlignment(Pos.CENTER);
        } else { // Found minerals. Now work with them!
            System.out.println( "Current Minerals:" );
            straboMicroUtil.dumpVar( mineralNames );

            System.out.println( "Current IntraGrain Info:" );
            straboMicroUtil.dumpVar( currentIntraGrainInfo );

            addButton.setVisible( false );

            // Continue stays disabled until a grain is added, edited or deleted, or the notes are
            // typed in.
            nextButton.setDisable( true ); // disable until a grain changes or notes are edited

            //************
            // Set the selection actions
            grainShapeToggleGroup = new ToggleGroup();

            // Every feature checkbox rechecks the add button so it appears or disappears as
            // choices change.
            unduloseExtinctionCheckBox.setOnAction( e -> updateAddButton() );
            kinkBandsCheckBox.setOnAction( e -> updateAddButton() );
            deformationLamellaeCheckBox.setOnAction( e -> updateAddButton() );

            deformationBandsCheckBox.setOnAction( e -> updateAddButton() );
            dissolutionFeaturesCheckBox.setOnAction( e -> updateAddButton() );
            precipitationFeaturesCheckBox.setOnAction( e -> updateAddButton() );
            twinsCheckBox.setOnAction( e -> updateAddButton() );
            alterationCheckBox.setOnAction( e -> updateAddButton() );

            // The Other text field is shown only while Other is checked, and its text is cleared
            // on uncheck so a hidden value is never stored.
            otherCheckBox.setOnAction( e -> {
                updateAddButton();

                if( otherCheckBox.isSelected() ) {
                    otherTextField.setVisible( true );
                } else { // deselected
                    otherTextField.setVisible( false );
                    otherTextField.clear();
                }
            });

            otherTextField.setOnKeyTyped( e -> updateAddButton() );
            otherTextField.setVisible( false );

            // Any key release in the notes enables Continue, even if the text ends up unchanged.
            notesTextArea.setOnKeyReleased( e -> updateSaveButton() ); // when user types in notes
            //************
            // Check for notes. If it's already there, fill in existing notes.
            if( currentIntraGrainInfo.notes != null && !currentIntraGrainInfo.notes.equals("") ) {
                notesTextArea.setText( currentIntraGrainInfo.notes );
            }
            //************

            setupPhasesRadioButtons();

            rebuildGrains();
        }
    }

    /**
     * Clears old buttons and toggles first so that repeated calls do not stack them. No button
     * starts selected, so the add button stays hidden until a mineral is picked.
     */
    public void setupPhasesRadioButtons() {
        mineralsVBox.getChildren().clear();
        mineralsToggleGroup.getToggles().clear();

        for( String mineralName : mineralNames ) {
            RadioButton thisRadioButton = new RadioButton( mineralName );
            thisRadioButton.setToggleGroup( mineralsToggleGroup );
            thisRadioButton.setOnAction( e -> updateAddButton() );
            mineralsVBox.getChildren().add( thisRadioButton );
        }
    }

    /**
     * Called by the child edit dialog; replaces the element in the current array in place, so
     * rowNum must be a valid index of that array.
     */
    public void receiveEditedGrain(Integer rowNum, IntraGrainType inGrain) {
        currentIntraGrainInfo.grains[rowNum] = inGrain;

        rebuildGrains();

        nextButton.setDisable(false);
    }

    /**
     * Shows the add button only when a mineral other than "None" is picked, at least one feature
     * is chosen, and any fracture entry is complete. Other counts as a feature only with text
     * typed.
     */
    public void updateAddButton() {
        Boolean shapeChosen = false;
        Boolean mineralChosen = false;
        Boolean textChosen = false;
        Boolean fracturesValid = false;

        if( unduloseExtinctionCheckBox.isSelected() || fracturesCheckBox.isSelected() || kinkBandsCheckBox.isSelected() ||
                deformationLamellaeCheckBox.isSelected() || deformationBandsCheckBox.isSelected() ||
                dissolutionFeaturesCheckBox.isSelected() || precipitationFeaturesCheckBox.isSelected() || twinsCheckBox.isSelected() ||
        alterationCheckBox.isSelected() || (otherCheckBox.isSelected() && !otherTextField.getText().equals("") ) ) {
            textChosen = true;
        }

        RadioButton selectedMineralRadioButton = (RadioButton) mineralsToggleGroup.getSelectedToggle();
        if( selectedMineralRadioButton != null && !selectedMineralRadioButton.getText().equals("None") ) { // if not "None"
            mineralChosen = true;
        }

        if( fracturesCheckBox.isSelected() ) {
            RadioButton selectedRadioButton = (RadioButton) fracturesToggleGroup.getSelectedToggle();
            if (selectedRadioButton == openingRadioButton) {
                System.out.println("Opening selected");
                // Removing dots before the empty test makes "." count as empty while "0.5" or "5."
                // count as filled.
                if( !openingApertureValueTextField.getText().replace(".", "").equals("") ) {
                    fracturesValid = true;
                    System.out.println("not null: " + openingApertureValueTextField.getText() );
                } else {
                    System.out.println( "null" );
                }
            } else if (selectedRadioButton == shearRadioButton) {
                System.out.println("Shear selected");
                if( !shearOffsetValueTextField.getText().replace(".", "").equals("") ) {
                    fracturesValid = true;
                }
            } else if (selectedRadioButton == hybridRadioButton) {
                System.out.println("Hybrid selected");
                // Hybrid needs both aperture and offset filled; one alone keeps the button hidden.
                if( !hybridApertureValueTextField.getText().replace(".", "").equals("") &&
                        !hybridOffsetValueTextField.getText().replace(".", "").equals("") ) {
                    fracturesValid = true;
                }
            }
        } else {
            fracturesValid = true;
        }

        if( mineralChosen && textChosen && fracturesValid ) {
            addButton.setVisible( true );
        } else {
            addButton.setVisible( false );
        }
    }

    /**
     * Shows each unit's name in the choice boxes; it is a field initializer, so it already exists
     * when setupInterface assigns it.
     */
    StringConverter<SimplePickerType> stringConverter = new StringConverter<SimplePickerType>() {
        @Override
        public String toString(SimplePickerType object) {
            return object.name;
        }

        @Override
        public SimplePickerType fromString(String string) {
            return null;
        }
    };

    /**
     * Only ever enables Continue; nothing here disables it again once any change has been made.
     */
    public void updateSaveButton() {
        nextButton.setDisable(false);
    }

    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    /**
     * Needed before doNext, which saves and refreshes through this controller.
     */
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

    /**
     * Must be set before setupInterface, which branches on it.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }
}
