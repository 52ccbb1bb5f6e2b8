/*
 * Controller for a dialog that builds and edits the list of clastic deformation bands, plus
 * free-text notes, for either a spot or a micrograph. The caller sets the front page controller,
 * the edit level and the spot or micrograph, then calls setupInterface, which loads the stored
 * info object, builds the controls created in code and draws the band list. Add turns the ticked
 * type boxes, their values, thickness and cements into one new band and appends it to the band
 * array. The edit and delete icons beside each band change that same array, and updateBands
 * redraws it after every change. Next writes the notes and saves the info through straboMicroData,
 * while Cancel puts back the band array copied at setup.
 */
package org.pritara.clasticDeformationBandInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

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
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.ClasticDeformationBandInfoType;
import org.pritara.datatypes.ClasticDeformationBandType;
import org.pritara.datatypes.ClasticDeformationBandTypeType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.mineralogy.mineralNames;
import org.pritara.util.autoCompleteTextField;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class editClasticDeformationBandInfo {
    /**
     * Receives the refresh and "needs saving" calls made by doNext; it must be set before the
     * dialog is closed with Next.
     */
    FrontPageController frontPageController = null;
    MicrographMetadataType currentMicrograph = null;
    /**
     * Expected to be "spot" or "micrograph"; it decides which object setupInterface loads the info
     * from and where doNext saves it. Any other value leaves currentClasticInfo null.
     */
    String editLevel = null;
    SpotMetadataType currentSpot = null;
    /**
     * Working info object whose bands array every add, edit and delete rewrites; doNext saves it.
     */
    ClasticDeformationBandInfoType currentClasticInfo = null;
    /**
     * Shallow copy of the bands array taken in setupInterface, used by doCancel to undo array
     * changes. It stays null when the spot or micrograph had no info yet.
     */
    private ClasticDeformationBandType[] originalBands;
    /**
     * Built in code, not from FXML, and only placed on screen while the Dilation box is ticked.
     */
    TextField apertureValueTextField = null;
    /**
     * Built in code and only placed on screen while the Shear box is ticked.
     */
    TextField offsetValueTextField = null;

    /**
     * Built in setupInterface with um, mm and cm items; its selected id becomes the stored offset
     * unit.
     */
    ChoiceBox<SimplePickerType> shearOffsetUnitChoiceBox;
    ChoiceBox<SimplePickerType> dilationApertureUnitChoiceBox;

    @FXML
    private VBox bandsVBox;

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
    private Button addButton;

    @FXML
    private TextArea notesTextArea;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    void doCancel(ActionEvent event) {
        // Adds, edits and deletes change the shared info object at once, so the array copied at
        // setup is put back. When the info was new, originalBands is null and the new object was
        // never attached to the spot or micrograph.
        currentClasticInfo.bands = originalBands;
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        // Capture notes
        if (!notesTextArea.getText().equals("")) {
            // Notes are copied only here, so Cancel never has to undo them.
            currentClasticInfo.setNotes(notesTextArea.getText());
        } else {
            // An empty text area clears the notes to null rather than storing an empty string.
            currentClasticInfo.setNotes(null);
        }


        // Now write this data into the spot or micrograph values
        System.out.println("************* Current Clastic Info ******************");
        straboMicroUtil.dumpVar(currentClasticInfo);

        // The save target and the details pane that is refreshed both follow editLevel; with any
        // other level nothing is saved.
        if (editLevel.equals("spot")) {
            straboMicroData.saveSpotClasticInfo(currentClasticInfo, currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        } else if (editLevel.equals("micrograph")){
            System.out.println("************* Current Clastic Info ******************");
            straboMicroUtil.dumpVar(currentClasticInfo);
            straboMicroData.saveMicrographClasticInfo(currentClasticInfo, currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }

        // Marks the project as changed and refreshes the notes view whichever level was saved.
        frontPageController.setNeedToSave(true);
        frontPageController.refreshDetailedNotes();

        // Close this window
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doClearSearch(ActionEvent event) {
        cementsChosenTextField.setText("");
        // updateBands does not read the cements field, so the band list is only redrawn.
        updateBands();
    }

    /**
     * Rebuilds the band list as a three-column grid with one row per type entry of each band. Each
     * row's label starts with the type, adds the aperture for a Dilation row or the offset for a
     * Shear row when present, then repeats the band's cements and thickness. The edit and delete
     * icons appear only on the first row of each band. For example, band 0 with Dilation and Shear
     * and band 1 with Compaction give rows 0 and 1 for band 0, with icons on row 0, and row 2 for
     * band 1.
     */
    public void updateBands() {
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10.0);
        gridPane.setVgap(3.0);

        // The VBox is emptied first so repeated calls do not stack grids; with no bands it stays
        // empty.
        bandsVBox.getChildren().clear();

        if (currentClasticInfo.bands != null && currentClasticInfo.bands.length > 0) {
            // rowNum counts grid rows across all bands, while i is the band index passed to the
            // icon handlers.
            Integer rowNum = 0;
            // Cycle through each band in the current clastic info object, one row per band type
            for (int i = 0; i < currentClasticInfo.bands.length; i++) {
                // Reset for each band so only that band's first type row gets the icons.
                Boolean showLinks = true;
                for (int j = 0; j < currentClasticInfo.bands[i].types.length; j++) {
                    HBox thisMeasurement = new HBox();
                    String thistype = currentClasticInfo.bands[i].types[j].type;
                    String thisLabel = thistype + "; ";
                    if (thistype.equals("Dilation") && currentClasticInfo.bands[i].types[j].aperture != null && !currentClasticInfo.bands[i].types[j].aperture.equals("")) {
                        thisLabel = thisLabel + currentClasticInfo.bands[i].types[j].aperture + " " + currentClasticInfo.bands[i].types[j].apertureUnit + " Aperture; ";
                    }
                    if (thistype.equals("Shear") && currentClasticInfo.bands[i].types[j].offset != null && !currentClasticInfo.bands[i].types[j].offset.equals("")) {
                        thisLabel = thisLabel + currentClasticInfo.bands[i].types[j].offset + " " + currentClasticInfo.bands[i].types[j].offsetUnit + " Offset; ";
                    }

                    if (currentClasticInfo.bands[i].cements != null && !currentClasticInfo.bands[i].cements.equals("")) {
                        thisLabel = thisLabel + currentClasticInfo.bands[i].cements + " Cement; ";
                    }

                    if (currentClasticInfo.bands[i].thickness != null && !currentClasticInfo.bands[i].thickness.equals("")) {
                        thisLabel = thisLabel + currentClasticInfo.bands[i].thickness + " " + currentClasticInfo.bands[i].thicknessUnit + " Thickness; ";
                    }

                    Label finalLabel = new Label(thisLabel);
                    finalLabel.setWrapText(true);
                    gridPane.add(finalLabel, 0, rowNum, 1, 1);

                    if (showLinks.equals(true)) {
                        Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                        ImageView editImageView = new ImageView(editImage);
                        editImageView.setFitWidth(15);
                        editImageView.setFitHeight(15);

                        // Effectively final copy of the band index for the lambdas; after a delete
                        // the grid is rebuilt, so every icon gets its band's new index.
                        int finalI = i;
                        editImageView.setOnMouseClicked(e -> {
                            try {
                                doEditClasticDeformationBand(finalI);
                            } catch (SQLException ex) {
                                // A failed edit only prints the trace; the band list is left as it
                                // was.
                                ex.printStackTrace();
                            }
                        });

                        editImageView.setPickOnBounds(true); // Make the entire square clickable

                        gridPane.add(editImageView, 1, rowNum, 1, 1);

                        Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                        ImageView deleteImageView = new ImageView(deleteImage);
                        deleteImageView.setFitWidth(15);
                        deleteImageView.setFitHeight(15);
                        deleteImageView.setOnMouseClicked(e -> doDeleteClasticDeformationBand(finalI));
                        deleteImageView.setPickOnBounds(true); // Make the entire square clickable
                        gridPane.add(deleteImageView, 2, rowNum, 1, 1);

                        showLinks = false;
                    }

                    rowNum++;
                }
            }
            bandsVBox.getChildren().add(gridPane);
        }
    }

    /**
     * rowNum is the index into currentClasticInfo.bands, not a grid row. The child controller is
     * given this dialog, the band and its index before doSetup runs. receiveEditedBand is the
     * method here that takes a band back by index.
     */
    public void doEditClasticDeformationBand(Integer rowNum) throws SQLException {
        System.out.println("edit grain size " + rowNum);
        // Create popup where we can edit this band.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editClasticDeformationBand.fxml"));
        Parent parent = null;

        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        editClasticDeformationBand controller = loader.getController();
        controller.setEditClasticDeformationBandInfo(this);
        controller.setThisBand(currentClasticInfo.bands[rowNum]);
        controller.setRowNum(rowNum);
        controller.doSetup();
        Stage stage = new Stage(StageStyle.DECORATED);

        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        // Window height is the screen height minus 150, capped at 750: a 1080-pixel screen gives
        // 930, capped to 750; an 800-pixel screen gives 650.
        Double modalHeight = screenBounds.getHeight() - 150.0;
        if (modalHeight > 750.0) {
            modalHeight = 750.0;
        }
        stage.setScene(new Scene(parent, 930, modalHeight)); // Window size

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png"); // Upper left program image
        stage.getIcons().add(upperLeftImage);
        // Application modal and showAndWait, so this method returns only after the edit window
        // closes.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * rowNum is a band index. The band is removed only when OK is pressed; closing or cancelling
     * the alert leaves the array unchanged.
     */
    public void doDeleteClasticDeformationBand(Integer rowNum) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this band?");

        // ArrayUtils.remove returns a new array with later bands shifted down one index, and
        // updateBands then redraws the icons with the new indices.
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    // Remove band
                    currentClasticInfo.bands = ArrayUtils.remove(currentClasticInfo.bands, rowNum);
                    updateBands();
                    // A delete counts as a change, so Next becomes available.
                    nextButton.setDisable(false);
                });
    }

    @FXML
    void doAdd(ActionEvent event) {
        // Builds one band whose types array gets one entry per ticked box, always in the order
        // Cataclastic, Dilation, Shear, Compaction. ArrayUtils.add creates the array when
        // band.types is still null and returns a longer copy otherwise.
        ClasticDeformationBandType band = new ClasticDeformationBandType();
        if (cataclasticCheckBox.isSelected()) {
            ClasticDeformationBandTypeType clasticType = new ClasticDeformationBandTypeType();
            clasticType.setType("Cataclastic");
            band.types = ArrayUtils.add(band.types, clasticType);
        }
        if (dilationCheckbox.isSelected()) {
            ClasticDeformationBandTypeType clasticType = new ClasticDeformationBandTypeType();
            clasticType.setType("Dilation");
            // The text listeners allow only digits with at most one dot, so after excluding "" and
            // a lone "." any remaining text such as "3", "3." or ".5" parses as a Double. The unit
            // is stored only when a value is.
            if (!apertureValueTextField.getText().equals("") && !apertureValueTextField.getText().equals(".")) {
                clasticType.setAperture(Double.valueOf(apertureValueTextField.getText()));
                clasticType.setApertureUnit(dilationApertureUnitChoiceBox.getSelectionModel().getSelectedItem().id);
            }
            band.types = ArrayUtils.add(band.types, clasticType);
        }
        if (shearCheckbox.isSelected()) {
            ClasticDeformationBandTypeType clasticType = new ClasticDeformationBandTypeType();
            clasticType.setType("Shear");
            // Same rule as the aperture: the offset and its unit are set together or not at all.
            if (!offsetValueTextField.getText().equals("") && !offsetValueTextField.getText().equals(".")) {
                clasticType.setOffset(Double.valueOf(offsetValueTextField.getText()));
                clasticType.setOffsetUnit(shearOffsetUnitChoiceBox.getSelectionModel().getSelectedItem().id);
            }
            band.types = ArrayUtils.add(band.types, clasticType);
        }
        if (compactionCheckBox.isSelected()) {
            ClasticDeformationBandTypeType clasticType = new ClasticDeformationBandTypeType();
            clasticType.setType("Compaction");
            band.types = ArrayUtils.add(band.types, clasticType);
        }

        // Thickness belongs to the band rather than to a type, and follows the same empty and lone
        // "." rule.
        if (!thicknessTextField.getText().equals("") && !thicknessTextField.getText().equals(".")) {
            band.setThickness(Double.valueOf(thicknessTextField.getText()));
            band.setThicknessUnit(thicknessUnitChoiceBox.getSelectionModel().getSelectedItem().id);
        }

        // Cements are kept as the comma-separated text built by the auto-complete field.
        if (!cementsChosenTextField.getText().equals("")) {
            band.setCements(cementsChosenTextField.getText());
        }

        // New bands always go at the end of the array, so existing indices do not change.
        currentClasticInfo.bands = ArrayUtils.add(currentClasticInfo.bands, band);

        // The interface is reset after the band is built, so the values have already been read.
        clearInterface();

        // Update list diplayed
        updateBands();

        // Adding a band counts as a change and makes Next available.
        nextButton.setDisable(false);

        straboMicroUtil.dumpVar(currentClasticInfo);
    }

    /**
     * Replaces the band at the same index, keeping the band order and the indices used by the
     * icons.
     */
    public void receiveEditedBand(Integer rowNum, ClasticDeformationBandType inBand) {
        currentClasticInfo.bands[rowNum] = inBand;
        updateBands();
        // Make sure next button is active now
        nextButton.setDisable(false);
    }

    /**
     * Setting the text fields to empty fires their listeners, and updateAddButton then hides Add
     * because every type box is now unticked.
     */
    public void clearInterface() {
        cataclasticCheckBox.setSelected(false);
        dilationCheckbox.setSelected(false);
        shearCheckbox.setSelected(false);
        compactionCheckBox.setSelected(false);
        apertureValueTextField.setText("");
        dilationApertureUnitChoiceBox.getSelectionModel().selectFirst();
        offsetValueTextField.setText("");
        shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
        thicknessTextField.setText("");
        thicknessUnitChoiceBox.getSelectionModel().selectFirst();
        cementsChosenTextField.setText("");

    }

    /**
     * Needs editLevel and the matching spot or micrograph set first, and should run once per
     * dialog, because it builds the code-made controls and adds items to the FXML thickness choice
     * box.
     */
    public void setupInterface() throws SQLException {
        // Load current stored info so we can manipulate it
        if (editLevel.equals("micrograph")) {
            if (currentMicrograph.clasticDeformationBandInfo != null) {
                // This is the same object the micrograph holds, not a copy, so adding, editing or
                // deleting bands changes it straight away; Next saves it through straboMicroData
                // and marks the project for saving; Cancel puts the original band list back.
                currentClasticInfo = currentMicrograph.clasticDeformationBandInfo;
                originalBands = ArrayUtils.clone(currentClasticInfo.bands);
            } else {
                currentClasticInfo = new ClasticDeformationBandInfoType();
            }
         } else if (editLevel.equals("spot")) {
            if (currentSpot.clasticDeformationBandInfo != null) {
                currentClasticInfo = currentSpot.clasticDeformationBandInfo;
                // Same shallow copy as for the micrograph, so Cancel can restore the spot's band
                // array.
                originalBands = ArrayUtils.clone(currentClasticInfo.bands);
            } else {
                currentClasticInfo = new ClasticDeformationBandInfoType();
            }
        }
        System.out.println("Current Clastic Info:");
        straboMicroUtil.dumpVar(currentClasticInfo);

        // The dilation and shear boxes start empty; their checkbox handlers fill them.
        dilationSettingsHBox.getChildren().clear();
        shearSettingsHBox.getChildren().clear();

        // Add stays hidden until at least one band type is ticked.
        addButton.setVisible(false);

        // Setup up dilation unit choice box
        dilationApertureUnitChoiceBox = new ChoiceBox<>();
        dilationApertureUnitChoiceBox.setConverter(stringConverter);
        dilationApertureUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        dilationApertureUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        dilationApertureUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        dilationApertureUnitChoiceBox.getSelectionModel().selectFirst();


        // Setup dilationSettingsHBox
        Label apertureLabel = new Label("Aperture:");
        apertureValueTextField = new TextField();
        apertureValueTextField.setPrefWidth(70);
        // The pattern "\d*(\.\d*)?" accepts "", "12", "12.", ".5" and "1.25" but rejects "1.2.3"
        // or "-1". A rejected edit is undone by restoring the old text, which fires the listener
        // again with a value that passes.
        apertureValueTextField.textProperty().addListener(((obser, oldValue, newValue) -> {
            // Make sure is is positive double and trigger update of status
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                // Revert change if not a digit or decimal place
                apertureValueTextField.setText(oldValue);
            }
            updateAddButton();
        }));


        // Setup up shear offset unit choice box
        shearOffsetUnitChoiceBox = new ChoiceBox<>();
        shearOffsetUnitChoiceBox.setConverter(stringConverter);
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        shearOffsetUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();

        // Setup shearSettingsHBox
        Label offsetLabel = new Label("Offset:");
        offsetValueTextField = new TextField();
        offsetValueTextField.setPrefWidth(70);
        offsetValueTextField.textProperty().addListener(((obser, oldValue, newValue) -> {
            // Make sure is is positive double and trigger update of status
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                // Revert change if not a digit or decimal place
                offsetValueTextField.setText(oldValue);
            }
            updateAddButton();
        }));

        // Cataclastic and compaction have no extra fields, so their boxes only update the Add
        // button.
        cataclasticCheckBox.setOnAction(e -> updateAddButton());

        dilationCheckbox.setOnAction(e -> {
            // The value and unit are reset on both tick and untick, so a value entered before
            // unticking is lost.
            if (dilationCheckbox.isSelected()) {
                dilationSettingsHBox.getChildren().clear();
                dilationApertureUnitChoiceBox.getSelectionModel().selectFirst();
                apertureValueTextField.setText("");
                dilationSettingsHBox.getChildren().addAll(apertureLabel, apertureValueTextField, dilationApertureUnitChoiceBox);
            } else {
                dilationSettingsHBox.getChildren().clear();
                dilationApertureUnitChoiceBox.getSelectionModel().selectFirst();
                apertureValueTextField.setText("");
            }

            updateAddButton();
        });

        shearCheckbox.setOnAction(e -> {
            // Same as dilation: the offset controls appear only while Shear is ticked, and they
            // start empty each time.
            if (shearCheckbox.isSelected()) {
                shearSettingsHBox.getChildren().clear();
                shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
                offsetValueTextField.setText("");
                shearSettingsHBox.getChildren().addAll(offsetLabel, offsetValueTextField, shearOffsetUnitChoiceBox);
            } else {
                shearSettingsHBox.getChildren().clear();
                shearOffsetUnitChoiceBox.getSelectionModel().selectFirst();
                offsetValueTextField.setText("");
            }

            updateAddButton();
        });

        compactionCheckBox.setOnAction(e -> updateAddButton());


        // Setup up thickness unit choice box
        thicknessUnitChoiceBox.setConverter(stringConverter);
        thicknessUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
        thicknessUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
        thicknessUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
        thicknessUnitChoiceBox.getSelectionModel().selectFirst();

        thicknessTextField.textProperty().addListener(((obser, oldValue, newValue) -> {
            // Make sure is is positive double and trigger update of status
            if (!newValue.matches("\\d*(\\.\\d*)?")) {
                // Revert change if not a digit or decimal place
                thicknessTextField.setText(oldValue);
            }

            updateAddButton();
        }));

        // Setup auto complete for cements
        String[] shortMineralList = mineralNames.shortMineralNameList;
        String[] longMineralList = mineralNames.longMineralNameList;
        autoCompleteTextField autoField = new autoCompleteTextField() {
            @Override
            public void paste() {
                super.paste();
            }
        };
        autoField.getShortEntries().addAll(Arrays.asList(shortMineralList));
        autoField.getLongEntries().addAll(Arrays.asList(longMineralList));

        // Setup Add mineral button
        Button addMineralButton = new Button("Add");
        addMineralButton.setDisable(true);
        // Appends whatever is typed, even a name in neither list, to the comma-separated cements
        // text, then clears the field and disables Add again.
        addMineralButton.setOnAction(e -> {
            String mineralList = cementsChosenTextField.getText();
            if (mineralList.equals("")) {
                mineralList = autoField.getText();
            } else {
                mineralList = mineralList + ", " + autoField.getText();
            }
            cementsChosenTextField.setText(mineralList);
            autoField.requestFocus();
            autoField.clear();
            addMineralButton.setDisable(true);
            updateSaveButton();
        });

        autoField.setOnKeyPressed(e -> {
            // Backspace and Down do not reopen the suggestion popup; every other key does.
            if (!e.getCode().equals(KeyCode.BACK_SPACE) && !e.getCode().equals(KeyCode.DOWN)) {
                autoField.showPopup();
            }
            if (!autoField.getText().equals("")) {
                addMineralButton.setDisable(false);
            } else {
                addMineralButton.setDisable(true);
            }
        });

        autoField.textProperty().addListener((e -> {
            addMineralButton.setDisable(autoField.getText().equals(""));
            // An exact match with either list is appended at once, without pressing Add. Clearing
            // the field fires this listener again and disables the Add button.
            if (ArrayUtils.contains(shortMineralList, autoField.getText()) || ArrayUtils.contains(longMineralList, autoField.getText())) {
                System.out.println("Add new mineral here." + autoField.getText());

                // Append mineral to the chosen cements list
                String mineralList = cementsChosenTextField.getText();
                if (mineralList.equals("")) {
                    mineralList = autoField.getText();
                } else {
                    mineralList = mineralList + ", " + autoField.getText();
                }
                cementsChosenTextField.setText(mineralList);
                autoField.clear();
            }
        }));

        autoField.setPrefWidth(200);

        HBox autoHBox = new HBox();
        autoHBox.setSpacing(10);
        autoHBox.getChildren().addAll(autoField, addMineralButton);

        autoCompletePane.getChildren().add(autoHBox);

        // Notes
        // Pre-populate notes
        if (currentClasticInfo.notes != null && !currentClasticInfo.notes.equals("")) {
            notesTextArea.setText(currentClasticInfo.notes);
        }
        updateBands();
        // Next starts disabled and is enabled by an add, edit or delete, or by any key released in
        // the notes.
        nextButton.setDisable(true);

        // Activate next button once notes are edited
        notesTextArea.setOnKeyReleased(e -> {
            nextButton.setDisable(false);
        });
    }

    /**
     * Add is visible exactly while at least one of the four type boxes is ticked.
     */
    public void updateAddButton() {
        if (cataclasticCheckBox.isSelected() || dilationCheckbox.isSelected() || shearCheckbox.isSelected() || compactionCheckBox.isSelected()) {
            addButton.setVisible(true);
        } else {
            addButton.setVisible(false);
        }
    }

    public void updateSaveButton() {

    }

    /**
     * Makes the unit choice boxes show each item's name; the id is what gets stored. Only toString
     * is used for display here.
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

    /**
     * Must be set before Next is pressed, because doNext refreshes and flags this controller.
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

    public String getEditLevel() {
        return editLevel;
    }

    /**
     * Read by setupInterface and doNext, so it must be set before setupInterface.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

    public SpotMetadataType getCurrentSpot() {
        return currentSpot;
    }

    /**
     * Read only when editLevel is "spot", both when loading and when saving.
     */
    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }
}
