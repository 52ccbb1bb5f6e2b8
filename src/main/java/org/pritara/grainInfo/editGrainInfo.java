/*
 * Drives a dialog that edits the grain size, grain shape and grain orientation (SPO) entries of
 * one spot or one micrograph, chosen by editLevel. The caller sets the front page controller, the
 * edit level and the spot or micrograph, then calls doSetup. doSetup copies existing entries into
 * working arrays, fills the pickers and builds one checkbox grid of mineral phases per section.
 * Add buttons build a new entry from the form and the checked phases, edit icons open a modal
 * sub-dialog whose controller can hand a changed entry back through the receiveNew methods, and
 * delete icons remove a row after confirmation; each change rebuilds that section's list from its
 * working array. Next copies the notes, passes the assembled GrainInfoType to straboMicroData for
 * saving and refreshes the front page, while Cancel just closes the window; with no minerals
 * defined, each section shows a prompt instead and Next is hidden.
 */
package org.pritara.grainInfo;

import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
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
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.GrainInfoType;
import org.pritara.datatypes.GrainOrientationType;
import org.pritara.datatypes.GrainShapeType;
import org.pritara.datatypes.GrainSizeType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Holds one working array per section in the current* fields and keeps currentGrainInfo pointing
 * at those same arrays, so every add, delete and receive step reassigns both. Row numbers passed
 * to the edit, delete and receive methods are indexes into those arrays.
 */
public class editGrainInfo {

    /**
     * Needed only by doNext, which asks it to redisplay the spot or micrograph details, calls
     * setNeedToSave(true) and refreshes its notes; it must be set before Next is pressed or those
     * calls throw NullPointerException.
     */
    FrontPageController frontPageController = null;
    /**
     * Read only when editLevel is "spot"; supplies the mineralogy, the existing grainInfo and the
     * id used when saving.
     */
    SpotMetadataType currentSpot = null;
    /**
     * Read only when editLevel is "micrograph"; supplies the mineralogy, the existing grainInfo,
     * the grey phase groups in the size list and the id used when saving.
     */
    MicrographMetadataType currentMicrograph = null;
    /**
     * Compared with "spot" and "micrograph" by calling equals on it in doSetup, the three update
     * methods and doNext, so it must be set before any of them run.
     */
    String editLevel = null;
    /**
     * Count of minerals, set in doSetup only when mineralogy exists. Each phase grid uses rows 0
     * to numPhases - 1 for minerals and row numPhases for All Grains, so loops that stop before
     * numPhases visit only the mineral checkboxes.
     */
    Integer numPhases = null;
    /**
     * Built in code rather than injected: each section pairs an All Grains checkbox with a grid
     * holding per-mineral checkboxes in column 0 and mineral-name labels in column 1.
     */
    CheckBox sizeAllPhasesCheckBox = new CheckBox();
    GridPane sizePhasesGridPane = new GridPane();
    CheckBox shapeAllPhasesCheckBox = new CheckBox();
    GridPane shapePhasesGridPane = new GridPane();
    CheckBox orientationAllPhasesCheckBox = new CheckBox();
    GridPane orientationPhasesGridPane = new GridPane();
    /**
     * Starts as a new object and is what doNext passes to straboMicroData; its three info arrays
     * are reassigned whenever the matching working array changes, and its notes are copied only in
     * doNext.
     */
    GrainInfoType currentGrainInfo = new GrainInfoType();
    /**
     * Working arrays, null until doSetup fills them from the spot or micrograph or with empty
     * arrays. ArrayUtils.add and remove return new arrays, so the arrays held by the spot or
     * micrograph are never resized in place.
     */
    GrainSizeType[] currentGrainSizes = null;
    GrainOrientationType[] currentGrainOrientations = null;
    /**
     * The spot's or micrograph's own minerals array, handed to each edit sub-dialog.
     */
    MineralType[] minerals = null;
    /**
     * Groups the five SPO technique radio buttons; doSetup stores a technique key in each button's
     * user data, which doAddOrientation and isOrientationSPOOtherValid read back.
     */
    ToggleGroup orientationSPOToggleGroup = new ToggleGroup();
    GrainShapeType[] currentGrainShapes = null;

    @FXML
    private Label topLabel;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    private VBox wholeGrainSizeVBox;

    @FXML
    private VBox wholeGrainShapeVBox;

    @FXML
    private VBox grainSizesVBox;

    @FXML
    private VBox sizePhasesVBox;

    @FXML
    private Button uploadButton;

    @FXML
    private GridPane grainSizeGridPane;

    /**
     * Items are SimplePickerType pairs: the id is what gets stored and compared, the name is what
     * stringConverter shows.
     */
    @FXML
    private ChoiceBox<SimplePickerType> sizeUnitChoiceBox;

    @FXML
    private TextField sizeMeanTextField;

    @FXML
    private TextField sizeMedianTextField;

    @FXML
    private TextField sizeModeTextField;

    @FXML
    private TextField sizeStandardDeviationTextField;

    @FXML
    private Button sizeAddButton;

    @FXML
    private VBox grainOrientationsVBox;

    @FXML
    private VBox orientationPhasesVBox;

    @FXML
    private TextField orientationMeanOrientationTextField;

    /**
     * The first item has id "" as a Select... placeholder, and the "Other" item reveals
     * orientationOtherRelativeToTextField.
     */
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

    /**
     * Read only when the Other radio button is the selected SPO technique.
     */
    @FXML
    private TextField orientationSPOOtherTextField;

    @FXML
    private Button addOrientationButton;

    @FXML
    private VBox wholeGrainOrientationVBox;

    @FXML
    private TextField orientationOtherRelativeToTextField;

    @FXML
    private VBox grainShapesVBox;

    @FXML
    private VBox shapePhasesVBox;

    @FXML
    private TextField shapeOtherShapeTextField;

    @FXML
    private ChoiceBox<SimplePickerType> shapeShapeChoiceBox;

    @FXML
    private Button addShapeButton;

    /**
     * The three notes areas are filled in doSetup from existing notes and copied into
     * currentGrainInfo only by doNext.
     */
    @FXML
    private TextArea grainSizeNotesTextArea;

    @FXML
    private TextArea grainShapeNotesTextArea;

    @FXML
    private TextArea grainOrientationNotesTextArea;

    /**
     * Builds a shape entry from the checked phases and the picked shape, appends it and redraws
     * the shape list. The choice id is stored, except for Other, where the typed text replaces it;
     * picking Other and typing "Tabular" stores shape "Tabular". shapeUpdateAddButton keeps the
     * button disabled while the picker shows Select... or Other has no text, and the picker and
     * text are left as they were for the next entry.
     */
    @FXML
    void doAddShape(ActionEvent event) throws IOException {
        GrainShapeType newGrainShape = new GrainShapeType();
        newGrainShape.setPhases(shapeGetCheckedPhases());
        if (!shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            newGrainShape.setShape(shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id);
        } else {
            newGrainShape.setShape(shapeOtherShapeTextField.getText());
        }

        // ArrayUtils.add returns a copy one longer, and currentGrainInfo still holds the old
        // array, so it is pointed at the new one.
        currentGrainShapes = ArrayUtils.add(currentGrainShapes, newGrainShape);
        currentGrainInfo.grainShapeInfo = currentGrainShapes;
        updateGrainShapes();
    }

    /**
     * Builds an orientation entry from the form, appends it, resets the per-entry fields and
     * redraws the orientation list. The phase checkboxes and the relative-to choice keep their
     * values, so several entries with the same reference can be added one after another.
     */
    @FXML
    void doAddOrientation(ActionEvent event) throws IOException {
        GrainOrientationType newGrainOrientation = new GrainOrientationType();
        newGrainOrientation.setPhases(orientationGetCheckedPhases());
        // A blank mean leaves meanOrientation unset, but orientationUpdateAddButton keeps the
        // button disabled while the field is blank or a lone decimal point.
        if (!orientationMeanOrientationTextField.getText().equals("")) {
            newGrainOrientation.setMeanOrientation(Double.valueOf(orientationMeanOrientationTextField.getText()));
        }
        // For Other the typed reference is stored in place of the picker id, so typing "Foliation"
        // stores "Foliation" rather than "Other".
        if (orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            newGrainOrientation.relativeTo = orientationOtherRelativeToTextField.getText();
        } else {
            newGrainOrientation.relativeTo = orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        // Software is optional; a blank field leaves it unset.
        if (!orientationSoftware.getText().equals("")) {
            newGrainOrientation.setSoftware(orientationSoftware.getText());
        }
        // The user data is one of the keys set in doSetup, such as "tensorMethod"; the typed
        // technique name is stored only alongside "other".
        newGrainOrientation.setSpoTechnique(orientationSPOToggleGroup.getSelectedToggle().getUserData().toString());
        if (orientationSPOToggleGroup.getSelectedToggle().getUserData().toString().equals("other")) {
            newGrainOrientation.setSpoOther(orientationSPOOtherTextField.getText());
        }

        // Passes the new entry to straboMicroUtil.dumpVar before it is appended.
        straboMicroUtil.dumpVar(newGrainOrientation);
        currentGrainOrientations = ArrayUtils.add(currentGrainOrientations, newGrainOrientation);
        currentGrainInfo.grainOrientationInfo = currentGrainOrientations;
        // reset values for next time
        orientationMeanOrientationTextField.setText("");
        // Each cleared field fires its listener, and the cleared mean makes
        // orientationUpdateAddButton disable Add until a new mean is typed; reselecting the tensor
        // method drops any need for SPO other text.
        orientationSoftware.setText("");
        orientationTensorMethodRadioButton.setSelected(true);
        orientationSPOOtherTextField.setText("");
        updateGrainOrientations();
    }

    /**
     * Builds a size entry from the checked phases, whichever of mean, median, mode and standard
     * deviation are filled, and the chosen unit, then appends it and redraws the list. The text
     * listeners allow only digits with at most one point, so each field holds something like "",
     * "12", "12.", ".5" or ".".
     */
    @FXML
    void doAddGrainSize(ActionEvent event) throws IOException {
        GrainSizeType newGrain = new GrainSizeType();
        newGrain.setPhases(sizeGetCheckedPhases());
        // An empty field or a lone point is skipped because Double.valueOf throws
        // NumberFormatException on either; "12." parses as 12.0 and ".5" as 0.5.
        if (!sizeMeanTextField.getText().equals("") && !sizeMeanTextField.getText().equals(".")) {
            newGrain.setMean(Double.valueOf(sizeMeanTextField.getText()));
        }
        if (!sizeMedianTextField.getText().equals("") && !sizeMedianTextField.getText().equals(".")) {
            newGrain.setMedian(Double.valueOf(sizeMedianTextField.getText()));
        }
        if (!sizeModeTextField.getText().equals("") && !sizeModeTextField.getText().equals(".")) {
            newGrain.setMode(Double.valueOf(sizeModeTextField.getText()));
        }
        if (!sizeStandardDeviationTextField.getText().equals("") && !sizeStandardDeviationTextField.getText().equals(".")) {
            newGrain.setStandardDeviation(Double.valueOf(sizeStandardDeviationTextField.getText()));
        }
        // Stores the picker id, one of "um", "mm" or "cm", which updateGrainSizes later appends to
        // the value.
        newGrain.setSizeUnit(sizeUnitChoiceBox.getSelectionModel().getSelectedItem().id);

        // Returns a copy one longer; currentGrainInfo is then pointed at it so the two stay the
        // same array.
        currentGrainSizes = ArrayUtils.add(currentGrainSizes, newGrain);
        currentGrainInfo.grainSizeInfo = currentGrainSizes;
        straboMicroUtil.dumpVar(currentGrainSizes);

        // Clear Fields for next time
        sizeMeanTextField.setText("");
        // Each setText fires that field's listener, so after the clears sizeUpdateAddButton
        // disables Add until a value is typed again; phases and unit keep their selection.
        sizeMedianTextField.setText("");
        sizeModeTextField.setText("");
        sizeStandardDeviationTextField.setText("");

        updateGrainSizes();
    }

    /**
     * Opens the shape sub-dialog modally for the entry at rownum and blocks until it closes. Its
     * controller gets this controller, the entry, the minerals and the row number before its own
     * doSetup, and receiveNewGrainShape takes a row number in the same indexing.
     */
    public void doEditGrainShape(int rownum) {
        System.out.println("edit grain orientation " + String.valueOf(rownum));

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editGrainShape.fxml"));
        Parent parent = null;
        // If the FXML fails to load, the stack trace is printed and parent stays null.
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editGrainShape controller = loader.getController();
        controller.setEditGrainInfo(this);
        controller.setThisGrainShape(currentGrainShapes[rownum]);
        controller.setMinerals(minerals);
        controller.setRowNum(rownum);

        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        // APPLICATION_MODAL together with showAndWait stops input to this dialog and holds this
        // method until the sub-dialog closes.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Same flow as doEditGrainShape, for the orientation at rownum; receiveNewGrainOrientation
     * takes a row number in the same indexing.
     */
    public void doEditGrainOrientation(int rownum) {
        System.out.println("edit grain orientation " + String.valueOf(rownum));

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editGrainOrientation.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editGrainOrientation controller = loader.getController();
        controller.setEditGrainInfo(this);
        controller.setThisGrainOrientation(currentGrainOrientations[rownum]);
        controller.setMinerals(minerals);
        controller.setRowNum(rownum);

        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Same flow as doEditGrainShape, for the size at rownum; receiveNewGrainSize takes a row
     * number in the same indexing.
     */
    public void doEditGrainSize(int rownum) {
        System.out.println("edit grain size " + String.valueOf(rownum));

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editGrainSize.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editGrainSize controller = loader.getController();
        controller.setEditGrainInfo(this);
        controller.setThisGrainSize(currentGrainSizes[rownum]);
        controller.setMinerals(minerals);
        controller.setRowNum(rownum);

        controller.doSetup();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Asks for confirmation and only on OK removes the size at rownum and redraws the list; Cancel
     * or closing the alert changes nothing. ArrayUtils.remove returns a shorter copy in which
     * later rows move down one, so deleting row 1 of three makes the old row 2 into row 1, and the
     * rebuild gives the icons their new indexes.
     */
    public void doDeleteGrainSize(int rownum) {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this grain size?");

        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                            currentGrainSizes = ArrayUtils.remove(currentGrainSizes, rownum);
                            currentGrainInfo.grainSizeInfo = currentGrainSizes;
                            // The Consumer passed to ifPresent cannot throw a checked exception,
                            // so the IOException declared by updateGrainSizes is caught and
                            // printed here.
                            try {
                                updateGrainSizes();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                );
    }

    /**
     * Same confirm-then-remove flow as doDeleteGrainSize, applied to the shape list.
     */
    public void doDeleteGrainShape(int rownum) {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this grain shape?");
        
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    currentGrainShapes = ArrayUtils.remove(currentGrainShapes, rownum);
                    currentGrainInfo.grainShapeInfo = currentGrainShapes;
                    try {
                        updateGrainShapes();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Same confirm-then-remove flow as doDeleteGrainSize, applied to the orientation list.
     */
    public void doDeleteGrainOrientation(int rownum) {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);

        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this grain orientation?");

        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                            currentGrainOrientations = ArrayUtils.remove(currentGrainOrientations, rownum);
                            currentGrainInfo.grainOrientationInfo = currentGrainOrientations;
                            try {
                                updateGrainOrientations();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                );
    }

    /**
     * Replaces the row in a copy of the array, so the array held by the spot's or micrograph's
     * grainInfo is left as it was until Next.
     */
    public void receiveNewGrainShape(GrainShapeType inGrainShape, Integer rowNum) throws IOException {
        currentGrainShapes = currentGrainShapes.clone();
        // clone keeps the same length, so rowNum must be an existing index or the assignment
        // throws ArrayIndexOutOfBoundsException.
        currentGrainShapes[rowNum] = inGrainShape;
        currentGrainInfo.grainShapeInfo = currentGrainShapes;
        updateGrainShapes();
    }

    /**
     * Replaces the row in a copy of the array, as in receiveNewGrainShape.
     */
    public void receiveNewGrainSize(GrainSizeType inGrainSize, Integer rowNum) throws IOException {
        currentGrainSizes = currentGrainSizes.clone();
        currentGrainSizes[rowNum] = inGrainSize;
        currentGrainInfo.grainSizeInfo = currentGrainSizes;
        updateGrainSizes();
    }

    /**
     * Replaces the row in a copy of the array, as in receiveNewGrainShape.
     */
    public void receiveNewGrainOrientation(GrainOrientationType inGrainOrientation, Integer rowNum) throws IOException {
        currentGrainOrientations = currentGrainOrientations.clone();
        currentGrainOrientations[rowNum] = inGrainOrientation;
        currentGrainInfo.grainOrientationInfo = currentGrainOrientations;
        updateGrainOrientations();
    }

    public void doPlotGrainSize(int rownum) {
        System.out.println("plot grain size " + String.valueOf(rownum));
    }

    /**
     * Rebuilds the shape list from currentGrainShapes: one grid row per entry with the phases
     * joined by commas, the shape text, and edit and delete icons. An empty array leaves the box
     * empty. currentGrainShapes must be non-null, which doSetup guarantees only when mineralogy
     * exists.
     */
    public void updateGrainShapes() throws IOException {
        grainShapesVBox.getChildren().clear();
        String[][] spotGrainInfo = new String[][]{};
        if (editLevel.equals("micrograph")) {
            spotGrainInfo = straboMicroData.getMicrographGrainShapePhases(currentMicrograph);
        }
        if (currentGrainShapes.length > 0) {
            GridPane gridPane = new GridPane();
            gridPane.setHgap(10);
            gridPane.setVgap(3);
            for (int i = 0; i < currentGrainShapes.length; i++) {
                // Each lambda captures its own copy of i, so the icons in row 2 act on entry 2;
                // those indexes stay correct only because every change rebuilds the whole list.
                final int finalI = i;
                // Phases {"Quartz", "Feldspar"} show as "Quartz, Feldspar".
                Label grainsLabel = new Label(String.join(", ", currentGrainShapes[i].phases));
                grainsLabel.setWrapText(true);
                gridPane.add(grainsLabel, 0, i, 1, 1);
                String valString = "";
                if (currentGrainShapes[i].shape != null) {
                    valString = String.valueOf(currentGrainShapes[i].shape);
                }
                Label valueLabel = new Label(valString);
                gridPane.add(valueLabel, 1, i, 1, 1);

                // Edit icon
                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);
                editImageView.setOnMouseClicked(e -> doEditGrainShape(finalI));
                // Lets a click anywhere in the 15 by 15 box count, including transparent pixels of
                // the icon.
                editImageView.setPickOnBounds(true);
                gridPane.add(editImageView, 2, i, 1, 1);

                // Delete icon
                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> doDeleteGrainShape(finalI));
                deleteImageView.setPickOnBounds(true);
                gridPane.add(deleteImageView, 3, i, 1, 1);

                // Remove already listed phases from spotGrainInfo
                spotGrainInfo = ArrayUtils.removeAllOccurences(spotGrainInfo, currentGrainShapes[i].phases);

            }
            grainShapesVBox.getChildren().add(gridPane);
        }

    }

    /**
     * Rebuilds the orientation list the same way updateGrainShapes does; the value column is blank
     * for an entry with no mean orientation.
     */
    public void updateGrainOrientations() throws IOException {
        grainOrientationsVBox.getChildren().clear();
        String[][] spotGrainInfo = new String[][]{};
        if (editLevel.equals("micrograph")) {
            spotGrainInfo = straboMicroData.getMicrographGrainOrientationPhases(currentMicrograph);
        }
        if (currentGrainOrientations.length > 0) {
            GridPane gridPane = new GridPane();
            gridPane.setHgap(10);
            gridPane.setVgap(3);
            for (int i = 0; i < currentGrainOrientations.length; i++) {
                final int finalI = i;
                Label grainsLabel = new Label(String.join(", ", currentGrainOrientations[i].phases));
                grainsLabel.setWrapText(true);
                gridPane.add(grainsLabel, 0, i, 1, 1);
                String valString = "";
                if (currentGrainOrientations[i].spoTechnique != null) {
                }
                if (currentGrainOrientations[i].meanOrientation != null) {
                    // String.valueOf of a Double always shows a decimal, so a mean of 35 with
                    // reference Horizontal reads "35.0° from Horizontal".
                    valString = String.join("", String.valueOf(currentGrainOrientations[i].meanOrientation), "° from ", currentGrainOrientations[i].relativeTo);
                }
                Label valueLabel = new Label(valString);
                gridPane.add(valueLabel, 1, i, 1, 1);

                // Edit icon
                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);
                editImageView.setOnMouseClicked(e -> doEditGrainOrientation(finalI));
                editImageView.setPickOnBounds(true);
                gridPane.add(editImageView, 2, i, 1, 1);

                // Delete icon
                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> doDeleteGrainOrientation(finalI));
                deleteImageView.setPickOnBounds(true);
                gridPane.add(deleteImageView, 3, i, 1, 1);

                // Remove already listed phases from spotGrainInfo
                spotGrainInfo = ArrayUtils.removeAllOccurences(spotGrainInfo, currentGrainOrientations[i].phases);

            }
            grainOrientationsVBox.getChildren().add(gridPane);
        }
    }

    /**
     * Rebuilds the size list: phases, a value text, then edit, plot and delete icons in columns 2
     * to 4. At micrograph level it also lists in grey, under the grid, the phase groups
     * straboMicroData reports for the micrograph that the loop does not remove; at spot level that
     * list starts empty, so nothing grey appears.
     */
    public void updateGrainSizes() throws IOException {
        grainSizesVBox.getChildren().clear();
        String[][] spotGrainInfo = new String[][]{};
        if (editLevel.equals("micrograph")) {
            spotGrainInfo = straboMicroData.getMicrographGrainSizePhases(currentMicrograph);
        }
        if (currentGrainSizes.length > 0) {
            GridPane gridPane = new GridPane();
            gridPane.setHgap(10);
            gridPane.setVgap(3);
            for (int i = 0; i < currentGrainSizes.length; i++) {
                final int finalI = i;
                Label grainsLabel = new Label(String.join(", ", currentGrainSizes[i].phases));
                grainsLabel.setWrapText(true);
                gridPane.add(grainsLabel, 0, i, 1, 1);
                String valString = "";
                // Only one central value is shown, preferring mean, then median, then mode, with
                // the unit appended directly and the deviation after a ±. Mean 12.5, median 11.0,
                // unit um and deviation 2.0 give "12.5um ± 2.0"; a lone mode of 3.0 in mm gives
                // "3.0mm".
                if (currentGrainSizes[i].mean != null) {
                    valString = String.valueOf(currentGrainSizes[i].mean);
                } else if (currentGrainSizes[i].median != null) {
                    valString = String.valueOf(currentGrainSizes[i].median);
                } else if (currentGrainSizes[i].mode != null) {
                    valString = String.valueOf(currentGrainSizes[i].mode);
                }
                valString += currentGrainSizes[i].sizeUnit;
                if (currentGrainSizes[i].standardDeviation != null) {
                    valString += " ± " + currentGrainSizes[i].standardDeviation;
                }
                Label valueLabel = new Label(valString);
                gridPane.add(valueLabel, 1, i, 1, 1);

                // Edit icon
                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);
                editImageView.setOnMouseClicked(e -> doEditGrainSize(finalI));
                editImageView.setPickOnBounds(true);
                gridPane.add(editImageView, 2, i, 1, 1);

                // Plot icon
                Image plotImage = new Image("org/pritara/images/icons8-plot-96.png");
                ImageView plotImageView = new ImageView(plotImage);
                plotImageView.setFitWidth(15);
                plotImageView.setFitHeight(15);
                plotImageView.setOnMouseClicked(e -> doPlotGrainSize(finalI));
                plotImageView.setPickOnBounds(true);
                gridPane.add(plotImageView, 3, i, 1, 1);

                // Delete icon
                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> doDeleteGrainSize(finalI));
                deleteImageView.setPickOnBounds(true);
                gridPane.add(deleteImageView, 4, i, 1, 1);


                // Remove already listed phases from spotGrainInfo
                spotGrainInfo = ArrayUtils.removeAllOccurences(spotGrainInfo, currentGrainSizes[i].phases);

            }
            grainSizesVBox.getChildren().add(gridPane);
        }
        // The grey labels go straight into grainSizesVBox after the grid, so the clear at the top
        // of the next rebuild removes them too.
        if (spotGrainInfo.length > 0) {
            for (String[] thisGrainPhases : spotGrainInfo) {
                Label thisGrainLabel = new Label(String.join(", ", thisGrainPhases));
                thisGrainLabel.setTextFill(Color.web("#999999"));
                grainSizesVBox.getChildren().add(thisGrainLabel);
            }
        }
    }

    /**
     * Closes the window without saving. The arrays held by the spot or micrograph keep their
     * length and slots, because add, delete and the receive methods all work on new arrays.
     */
    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Copies the three notes into currentGrainInfo, saves it through straboMicroData under the
     * spot or micrograph id, then has the front page redisplay the details, flag unsaved changes
     * and refresh its notes before the dialog closes. Notes are read only here, so text typed and
     * then cancelled never reaches the saved data.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {

        currentGrainInfo.grainSizeNotes = grainSizeNotesTextArea.getText();
        currentGrainInfo.grainShapeNotes = grainShapeNotesTextArea.getText();
        currentGrainInfo.grainOrientationNotes = grainOrientationNotesTextArea.getText();

        if (editLevel.equals("spot")) {
            straboMicroData.saveSpotGrainInfo(currentGrainInfo, currentSpot.id);
            frontPageController.showSpotDetails(currentSpot);
        } else if (editLevel.equals("micrograph")) {
            System.out.println("************* Current Grain Info ******************");
            // Passes the assembled grain info to straboMicroUtil.dumpVar just before the
            // micrograph save.
            straboMicroUtil.dumpVar(currentGrainInfo);
            straboMicroData.saveMicrographGrainInfo(currentGrainInfo, currentMicrograph.id);
            frontPageController.showMicrographDetails();
        }
        frontPageController.setNeedToSave(true);
        frontPageController.refreshDetailedNotes();

        // Closes only after saving and refreshing, so the front page already shows the new grain
        // info when the dialog goes away.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();

    }

    @FXML
    void handleUpload(ActionEvent event) {

    }

    /**
     * Runs after FXML injection and after setEditLevel and the matching setCurrentSpot or
     * setCurrentMicrograph. It loads existing entries and notes, fills the pickers, builds the
     * three phase grids and attaches the listeners that filter numbers and enable the add buttons.
     * A second call would add the picker items and phase grids again.
     */
    public void doSetup() throws IOException {

        // set up shared grain related items
        if (editLevel.equals("spot")) {
            topLabel.setText("Spot Grain Size/Shape/SPO");
            // Check presence of mineralogy
            if (currentSpot.mineralogy != null && currentSpot.mineralogy.minerals != null && currentSpot.mineralogy.minerals.length > 0) {
                // A missing grainInfo or info array becomes an empty array so the update methods
                // can read .length; arrays that exist are used as they are, not copied.
                if (currentSpot.grainInfo != null) {
                    if (currentSpot.grainInfo.grainSizeInfo != null) {
                        currentGrainSizes = currentSpot.grainInfo.grainSizeInfo;
                    } else {
                        currentGrainSizes = new GrainSizeType[0];
                    }
                    if (currentSpot.grainInfo.grainShapeInfo != null) {
                        currentGrainShapes = currentSpot.grainInfo.grainShapeInfo;
                    } else {
                        currentGrainShapes = new GrainShapeType[0];
                    }
                    if (currentSpot.grainInfo.grainOrientationInfo != null) {
                        currentGrainOrientations = currentSpot.grainInfo.grainOrientationInfo;
                    } else {
                        currentGrainOrientations = new GrainOrientationType[0];
                    }
                    if (currentSpot.grainInfo.grainSizeNotes != null) {
                        grainSizeNotesTextArea.setText(currentSpot.grainInfo.grainSizeNotes);
                    }
                    if (currentSpot.grainInfo.grainShapeNotes != null) {
                        grainShapeNotesTextArea.setText(currentSpot.grainInfo.grainShapeNotes);
                    }
                    if (currentSpot.grainInfo.grainOrientationNotes != null) {
                        grainOrientationNotesTextArea.setText(currentSpot.grainInfo.grainOrientationNotes);
                    }

                } else {
                    currentGrainSizes = new GrainSizeType[0];
                    currentGrainShapes = new GrainShapeType[0];
                    currentGrainOrientations = new GrainOrientationType[0];
                }
                // Without minerals this block is skipped, the working arrays stay null and the
                // update methods are never reached.
                currentGrainInfo.grainSizeInfo = currentGrainSizes;
                currentGrainInfo.grainShapeInfo = currentGrainShapes;
                currentGrainInfo.grainOrientationInfo = currentGrainOrientations;

            }
        } else if (editLevel.equals("micrograph")) {
            topLabel.setText("Micrograph Grain Size/Shape/SPO");
            // Same loading as the spot branch, read from the micrograph instead.
            if (currentMicrograph.mineralogy != null && currentMicrograph.mineralogy.minerals != null && currentMicrograph.mineralogy.minerals.length > 0) {
                if (currentMicrograph.grainInfo != null) {
                    if (currentMicrograph.grainInfo.grainSizeInfo != null) {
                        currentGrainSizes = currentMicrograph.grainInfo.grainSizeInfo;
                    } else {
                        currentGrainSizes = new GrainSizeType[0];
                    }
                    if (currentMicrograph.grainInfo.grainShapeInfo != null) {
                        currentGrainShapes = currentMicrograph.grainInfo.grainShapeInfo;
                    } else {
                        currentGrainShapes = new GrainShapeType[0];
                    }
                    if (currentMicrograph.grainInfo.grainOrientationInfo != null) {
                        currentGrainOrientations = currentMicrograph.grainInfo.grainOrientationInfo;
                    } else {
                        currentGrainOrientations = new GrainOrientationType[0];
                    }
                    if (currentMicrograph.grainInfo.grainSizeNotes != null) {
                        grainSizeNotesTextArea.setText(currentMicrograph.grainInfo.grainSizeNotes);
                    }
                    if (currentMicrograph.grainInfo.grainShapeNotes != null) {
                        grainShapeNotesTextArea.setText(currentMicrograph.grainInfo.grainShapeNotes);
                    }
                    if (currentMicrograph.grainInfo.grainOrientationNotes != null) {
                        grainOrientationNotesTextArea.setText(currentMicrograph.grainInfo.grainOrientationNotes);
                    }

                } else {
                    currentGrainSizes = new GrainSizeType[0];
                    currentGrainShapes = new GrainShapeType[0];
                    currentGrainOrientations = new GrainOrientationType[0];
                }
                currentGrainInfo.grainSizeInfo = currentGrainSizes;
                currentGrainInfo.grainShapeInfo = currentGrainShapes;
                currentGrainInfo.grainOrientationInfo = currentGrainOrientations;

            }
        }

        // set up choice boxes
        orientationRelativeToChoiceBox.setConverter(stringConverter);
        // The relative-to picker is filled even without minerals. Its "" id marks Select..., which
        // orientationUpdateAddButton treats as no choice.
        orientationRelativeToChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        orientationRelativeToChoiceBox.getItems().add(new SimplePickerType("Horizontal", "Horizontal"));
        orientationRelativeToChoiceBox.getItems().add(new SimplePickerType("Vertical", "Vertical"));
        orientationRelativeToChoiceBox.getItems().add(new SimplePickerType("Other", "Other"));
        orientationRelativeToChoiceBox.getSelectionModel().selectFirst();

        // Mineralogy counts as present only when the minerals array exists and has at least one
        // element.
        boolean mineralogySet = false;
        if (editLevel.equals("spot")) {
            if (currentSpot.mineralogy != null && currentSpot.mineralogy.minerals != null && currentSpot.mineralogy.minerals.length > 0) {
                mineralogySet = true;
            }
        } else if (editLevel.equals("micrograph")) {
            if (currentMicrograph.mineralogy != null  && currentMicrograph.mineralogy.minerals != null && currentMicrograph.mineralogy.minerals.length > 0) {
                mineralogySet = true;
            }
        }

        // Check presence of mineralogy
        if (mineralogySet) {
            // numPhases and minerals must be set before the phase grids are built, since the grid
            // loops and every later checkbox lookup depend on them.
            if (editLevel.equals("spot")) {
                numPhases = currentSpot.mineralogy.minerals.length;
                minerals = currentSpot.mineralogy.minerals;
            } else if (editLevel.equals("micrograph")) {
                numPhases = currentMicrograph.mineralogy.minerals.length;
                minerals = currentMicrograph.mineralogy.minerals;
            }

            // Populate/Update grainSizesVBox
            updateGrainSizes();

            // Set up Grain Size
            sizeUnitChoiceBox.setConverter(stringConverter);
            // Each id becomes the entry's sizeUnit and is shown right after the value, so "um"
            // gives text like "12.5um".
            sizeUnitChoiceBox.getItems().add(new SimplePickerType("um", "um"));
            sizeUnitChoiceBox.getItems().add(new SimplePickerType("mm", "mm"));
            sizeUnitChoiceBox.getItems().add(new SimplePickerType("cm", "cm"));
            sizeUnitChoiceBox.getSelectionModel().selectFirst();

            // Add mineral grid to sizePhasesGridPane
            sizePhasesGridPane.setVgap(3);
            sizePhasesGridPane.setHgap(3);
            // Row i holds the checkbox and name of minerals[i]; all start checked, so a new entry
            // covers every phase unless the user unticks some.
            Integer rowVal = 0;
            for (MineralType mineral : minerals) {
                CheckBox mineralCheckBox = new CheckBox();
                mineralCheckBox.setSelected(true);
                mineralCheckBox.setOnAction(e -> sizePhaseCheckBoxChanged());
                sizePhasesGridPane.add(mineralCheckBox, 0, rowVal, 1, 1);
                sizePhasesGridPane.add(new Label(mineral.name), 1, rowVal, 1, 1);
                rowVal++;
            }
            sizeAllPhasesCheckBox.setSelected(true);
            sizeAllPhasesCheckBox.setOnAction(e -> sizeAllPhasesCheckBoxChanged());
            // The All Grains row sits at row numPhases, just past the mineral rows, so the phase
            // loops that stop before numPhases never treat it as a mineral.
            sizePhasesGridPane.add(sizeAllPhasesCheckBox, 0, rowVal, 1, 1);
            sizePhasesGridPane.add(new Label("All Grains"), 1, rowVal, 1, 1);
            sizePhasesVBox.getChildren().add(sizePhasesGridPane);

            // Add validation test for numeric fields and update add button
            sizeMeanTextField.textProperty().addListener((obser, oldValue, newValue) -> {
                if (!newValue.matches("\\d*(\\.\\d*)?")) {
                    sizeMeanTextField.setText(oldValue);
                }
                sizeUpdateAddButton();
            });
            sizeMedianTextField.textProperty().addListener((obser, oldValue, newValue) -> {
                if (!newValue.matches("\\d*(\\.\\d*)?")) {
                    sizeMedianTextField.setText(oldValue);
                }
                sizeUpdateAddButton();
            });
            sizeModeTextField.textProperty().addListener((obser, oldValue, newValue) -> {
                if (!newValue.matches("\\d*(\\.\\d*)?")) {
                    sizeModeTextField.setText(oldValue);
                }
                sizeUpdateAddButton();
            });
            sizeStandardDeviationTextField.textProperty().addListener((obser, oldValue, newValue) -> {
                if (!newValue.matches("\\d*(\\.\\d*)?")) {
                    sizeStandardDeviationTextField.setText(oldValue);
                }
                sizeUpdateAddButton();
            });

            // Populate/Update grainShapesVBox
            updateGrainShapes();

            // Set up Grain Shape
            shapeShapeChoiceBox.setConverter(stringConverter);
            // Ids double as the stored shape names; "" marks Select... and "Other" switches to the
            // typed name.
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("Euhedral", "Euhedral"));
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("Subhedral", "Subhedral"));
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("Anhedral", "Anhedral"));
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("Angular", "Angular"));
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("Subangular", "Subangular"));
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("Subrounded", "Subrounded"));
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("Rounded", "Rounded"));
            shapeShapeChoiceBox.getItems().add(new SimplePickerType("Other", "Other"));
            shapeShapeChoiceBox.getSelectionModel().selectFirst();
            // Choosing anything but Other hides and clears the typed name, and the cleared text
            // also fires the text listener that reruns shapeUpdateAddButton.
            shapeShapeChoiceBox.setOnAction(e -> {
                if (shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
                    shapeOtherShapeTextField.setVisible(true);
                } else {
                    shapeOtherShapeTextField.setVisible(false);
                    shapeOtherShapeTextField.setText("");
                }
                shapeUpdateAddButton();
            });
            shapeOtherShapeTextField.textProperty().addListener((obser, oldValue, newValue) -> shapeUpdateAddButton());

            // add event handlers to check boxes
            shapePhasesGridPane.setVgap(3);
            shapePhasesGridPane.setHgap(3);
            rowVal = 0;
            for (MineralType mineral : minerals) {
                CheckBox mineralCheckBox = new CheckBox();
                mineralCheckBox.setSelected(true);
                mineralCheckBox.setOnAction(e -> shapePhaseCheckBoxChanged());
                shapePhasesGridPane.add(mineralCheckBox, 0, rowVal, 1, 1);
                shapePhasesGridPane.add(new Label(mineral.name), 1, rowVal, 1, 1);
                rowVal++;
            }
            shapeAllPhasesCheckBox.setSelected(true);
            shapeAllPhasesCheckBox.setOnAction(e -> shapeAllPhasesCheckBoxChanged());
            shapePhasesGridPane.add(shapeAllPhasesCheckBox, 0, rowVal, 1, 1);
            shapePhasesGridPane.add(new Label("All Grains"), 1, rowVal, 1, 1);
            shapePhasesVBox.getChildren().add(shapePhasesGridPane);


            updateGrainOrientations();

            orientationPhasesGridPane.setVgap(3);
            orientationPhasesGridPane.setHgap(3);
            rowVal = 0;
            for (MineralType mineral : minerals) {
                CheckBox mineralCheckBox = new CheckBox();
                mineralCheckBox.setSelected(true);
                mineralCheckBox.setOnAction(e -> orientationPhaseCheckBoxChanged());
                orientationPhasesGridPane.add(mineralCheckBox, 0, rowVal, 1, 1);
                orientationPhasesGridPane.add(new Label(mineral.name), 1, rowVal, 1, 1);
                rowVal++;
            }
            orientationAllPhasesCheckBox.setSelected(true);
            orientationAllPhasesCheckBox.setOnAction(e -> orientationAllPhasesCheckBoxChanged());
            orientationPhasesGridPane.add(orientationAllPhasesCheckBox, 0, rowVal, 1, 1);
            orientationPhasesGridPane.add(new Label("All Grains"), 1, rowVal, 1, 1);
            orientationPhasesVBox.getChildren().add(orientationPhasesGridPane);
            // Same show, hide and clear handling as the shape picker, for the typed relative-to
            // reference.
            orientationRelativeToChoiceBox.setOnAction(e -> {
                if (orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
                    orientationOtherRelativeToTextField.setVisible(true);
                } else {
                    orientationOtherRelativeToTextField.setVisible(false);
                    orientationOtherRelativeToTextField.setText("");
                }
                orientationUpdateAddButton();
            });
            // Same numeric filter as the size fields; orientationUpdateAddButton additionally
            // rejects a blank mean or a lone point.
            orientationMeanOrientationTextField.textProperty().addListener((obser, oldValue, newValue) -> {
                if (!newValue.matches("\\d*(\\.\\d*)?")) {
                    orientationMeanOrientationTextField.setText(oldValue);
                }
                orientationUpdateAddButton();
            });

            orientationOtherRelativeToTextField.textProperty().addListener((obser, oldValue, newValue) -> orientationUpdateAddButton());
            // Software is not one of the conditions in orientationUpdateAddButton; its listener
            // only reruns the same checks.
            orientationSoftware.textProperty().addListener((obser, oldValue, newValue) -> orientationUpdateAddButton());
            orientationSPOOtherTextField.textProperty().addListener((obser, oldValue, newValue) -> orientationUpdateAddButton());

            // One group makes the five buttons mutually exclusive, and selecting the tensor method
            // gives getSelectedToggle a value from the start.
            orientationTensorMethodRadioButton.setToggleGroup(orientationSPOToggleGroup);
            orientationInterceptMethodRadioButton.setToggleGroup(orientationSPOToggleGroup);
            orientationBestFitEllipseRadioButton.setToggleGroup(orientationSPOToggleGroup);
            orientationManualRadioButton.setToggleGroup(orientationSPOToggleGroup);
            orientationOtherRadioButton.setToggleGroup(orientationSPOToggleGroup);
            orientationTensorMethodRadioButton.setSelected(true);
            // These keys are what doAddOrientation stores as spoTechnique; "other" is also the
            // value the SPO other text check compares against.
            orientationTensorMethodRadioButton.setUserData("tensorMethod");
            orientationInterceptMethodRadioButton.setUserData("interceptMethod");
            orientationBestFitEllipseRadioButton.setUserData("bestFitEllipse");
            orientationManualRadioButton.setUserData("manual");
            orientationOtherRadioButton.setUserData("other");

            // A selection change fires the listeners of both the old and the new button, so Add is
            // rechecked whenever Other is entered or left.
            orientationTensorMethodRadioButton.selectedProperty().addListener((obser, oldValue, newValue) -> orientationUpdateAddButton());
            orientationInterceptMethodRadioButton.selectedProperty().addListener((obser, oldValue, newValue) -> orientationUpdateAddButton());
            orientationBestFitEllipseRadioButton.selectedProperty().addListener((obser, oldValue, newValue) -> orientationUpdateAddButton());
            orientationManualRadioButton.selectedProperty().addListener((obser, oldValue, newValue) -> orientationUpdateAddButton());
            orientationOtherRadioButton.selectedProperty().addListener((obser, oldValue, newValue) -> orientationUpdateAddButton());

        } else {
            // Without minerals each section is replaced by a prompt and Next is hidden, so nothing
            // can be added or saved from this dialog.
            wholeGrainSizeVBox.getChildren().clear();
            wholeGrainSizeVBox.getChildren().add(new Label("Please define mineralogy first."));
            wholeGrainShapeVBox.getChildren().clear();
            wholeGrainShapeVBox.getChildren().add(new Label("Please define mineralogy first."));
            wholeGrainOrientationVBox.getChildren().clear();
            wholeGrainOrientationVBox.getChildren().add(new Label("Please define mineralogy first."));
            nextButton.setVisible(false);
        }
    }

    /**
     * Runs on a user click of All Grains and sets every mineral checkbox to match it. setSelected
     * does not fire the mineral boxes' action handlers, so the add button is rechecked here
     * directly.
     */
    public void shapeAllPhasesCheckBoxChanged() {
        if (shapeAllPhasesCheckBox.isSelected()) {
            System.out.println("checked");
            shapeCheckAllPhases();
        } else {
            System.out.println("not checked");
            shapeUnCheckAllPhases();
        }
        shapeUpdateAddButton();
    }

    /**
     * Walks rows 0 to numPhases - 1 in column 0 of the shape grid; the cast relies on every node
     * there being a CheckBox.
     */
    public void shapeCheckAllPhases() {
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            thisCheckBox.setSelected(true);
        }
    }

    public void shapeUnCheckAllPhases() {
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            thisCheckBox.setSelected(false);
        }
    }

    /**
     * Keeps All Grains in step with the mineral boxes by comparing the checked count with
     * numPhases. Setting it here does not fire its action handler, so this never loops back into
     * shapeAllPhasesCheckBoxChanged.
     */
    public void shapePhaseCheckBoxChanged() {
        if (shapeNumPhasesChecked() != numPhases) {
            shapeAllPhasesCheckBox.setSelected(false);
        } else {
            shapeAllPhasesCheckBox.setSelected(true);
        }
        shapeUpdateAddButton();
    }

    /**
     * Counts checked mineral boxes in the shape grid; three minerals with two ticked give 2.
     */
    public Integer shapeNumPhasesChecked() {
        Integer checkedCount = 0;
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            if (thisCheckBox.isSelected()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * Enables Add only when at least one phase is checked, the picker is off Select... (id "")
     * and, for Other, a name has been typed.
     */
    public void shapeUpdateAddButton() {
        Boolean shapeOtherIsValid = isShapeOtherValid();
        if (shapeNumPhasesChecked() > 0
                && !shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")
                && shapeOtherIsValid.equals(true)) {
            addShapeButton.setDisable(false);
        } else {
            addShapeButton.setDisable(true);
        }
    }

    /**
     * Returns false in one case only: Other chosen with an empty name.
     */
    public boolean isShapeOtherValid() {
        Boolean isValid = true;
        if (shapeShapeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")
                && shapeOtherShapeTextField.getText().equals("")) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Orientation counterpart of shapeAllPhasesCheckBoxChanged, ending with the orientation
     * add-button check.
     */
    public void orientationAllPhasesCheckBoxChanged() {
        if (orientationAllPhasesCheckBox.isSelected()) {
            System.out.println("checked");
            orientationCheckAllPhases();
        } else {
            System.out.println("not checked");
            orientationUnCheckAllPhases();
        }
        orientationUpdateAddButton();
    }

    /**
     * Walks the mineral rows of the orientation grid, skipping the All Grains row at numPhases.
     */
    public void orientationCheckAllPhases() {
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, orientationPhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            thisCheckBox.setSelected(true);
        }
    }

    public void orientationUnCheckAllPhases() {
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, orientationPhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            thisCheckBox.setSelected(false);
        }
    }

    /**
     * Returns false only when the Other technique is selected and its name is blank.
     */
    public boolean isOrientationSPOOtherValid() {
        Boolean isValid = true;
        if (orientationSPOToggleGroup.getSelectedToggle().getUserData().toString().equals("other")
                && orientationSPOOtherTextField.getText().equals("")) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns false only when relative-to is Other and its text is blank.
     */
    public boolean isOrientationRelativeToOtherValid() {
        Boolean isValid = true;
        if (orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")
                && orientationOtherRelativeToTextField.getText().equals("")) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Enables Add only with a phase checked, a mean that is neither blank nor a lone point, a
     * relative-to choice other than Select..., and the typed names Other choices need. A mean of
     * "." keeps it disabled, while ".5" with Horizontal and the tensor method enables it.
     */
    public void orientationUpdateAddButton() {
        Boolean SPOOtherIsValid = isOrientationSPOOtherValid();
        Boolean relativeOtherIsValid = isOrientationRelativeToOtherValid();
        if (orientationNumPhasesChecked() > 0
                && !orientationMeanOrientationTextField.getText().equals("")
                && !orientationMeanOrientationTextField.getText().equals(".")
                && !orientationRelativeToChoiceBox.getSelectionModel().getSelectedItem().id.equals("")
                && relativeOtherIsValid.equals(true)
                && SPOOtherIsValid.equals(true)) {
            addOrientationButton.setDisable(false);
        } else {
            addOrientationButton.setDisable(true);
        }
    }

    /**
     * Counts checked boxes in column 0 of the orientation grid, rows below numPhases.
     */
    public Integer orientationNumPhasesChecked() {
        Integer checkedCount = 0;
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, orientationPhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            if (thisCheckBox.isSelected()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * Orientation counterpart of shapePhaseCheckBoxChanged.
     */
    public void orientationPhaseCheckBoxChanged() {
        if (orientationNumPhasesChecked() != numPhases) {
            orientationAllPhasesCheckBox.setSelected(false);
        } else {
            orientationAllPhasesCheckBox.setSelected(true);
        }
        orientationUpdateAddButton();
    }

    /**
     * Collects the names of checked minerals in grid order from the labels beside each checkbox;
     * those names become the entry's phases. With minerals Quartz, Mica and Feldspar and only Mica
     * unticked, it returns {"Quartz", "Feldspar"}, and with none ticked an empty array.
     */
    public String[] orientationGetCheckedPhases() {
        String[] returnPhases = new String[0];
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, orientationPhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            if (thisCheckBox.isSelected()) {
                Node labelNode = getNodeByRowColumnIndex(1, i, orientationPhasesGridPane);
                Label thisLabel = (Label) labelNode;
                returnPhases = ArrayUtils.add(returnPhases, thisLabel.getText());
            }
        }
        return returnPhases;
    }

    /**
     * Size counterpart of shapeAllPhasesCheckBoxChanged, ending with sizeUpdateAddButton.
     */
    public void sizeAllPhasesCheckBoxChanged() {
        if (sizeAllPhasesCheckBox.isSelected()) {
            System.out.println("checked");
            sizeCheckAllPhases();
        } else {
            System.out.println("not checked");
            sizeUnCheckAllPhases();
        }
        sizeUpdateAddButton();
    }

    /**
     * Walks the mineral rows of the size grid, skipping the All Grains row at numPhases.
     */
    public void sizeCheckAllPhases() {
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, sizePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            thisCheckBox.setSelected(true);
        }
    }

    public void sizeUnCheckAllPhases() {
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, sizePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            thisCheckBox.setSelected(false);
        }
    }

    /**
     * Size counterpart of shapePhaseCheckBoxChanged.
     */
    public void sizePhaseCheckBoxChanged() {
        if (sizeNumPhasesChecked() != numPhases) {
            sizeAllPhasesCheckBox.setSelected(false);
        } else {
            sizeAllPhasesCheckBox.setSelected(true);
        }
        sizeUpdateAddButton();
    }

    /**
     * Same collection as orientationGetCheckedPhases, read from the shape grid.
     */
    public String[] shapeGetCheckedPhases() {
        String[] returnPhases = new String[0];
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, shapePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            if (thisCheckBox.isSelected()) {
                Node labelNode = getNodeByRowColumnIndex(1, i, shapePhasesGridPane);
                Label thisLabel = (Label) labelNode;
                returnPhases = ArrayUtils.add(returnPhases, thisLabel.getText());
            }
        }
        return returnPhases;
    }

    /**
     * Enables Add when a phase is checked and at least one of mean, median or mode is non-empty; a
     * standard deviation alone does not count.
     */
    public void sizeUpdateAddButton() {
        if (sizeNumPhasesChecked() > 0 &&
                (!sizeMeanTextField.getText().equals("") || !sizeMedianTextField.getText().equals("") || !sizeModeTextField.getText().equals("")
                )
        ) {
            sizeAddButton.setDisable(false);
        } else {
            sizeAddButton.setDisable(true);
        }
    }

    /**
     * Counts checked boxes in column 0 of the size grid, rows below numPhases.
     */
    public Integer sizeNumPhasesChecked() {
        Integer checkedCount = 0;
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, sizePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            if (thisCheckBox.isSelected()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * Same collection as orientationGetCheckedPhases, read from the size grid.
     */
    public String[] sizeGetCheckedPhases() {
        String[] returnPhases = new String[0];
        for (int i = 0; i < numPhases; i++) {
            Node checkNode = getNodeByRowColumnIndex(0, i, sizePhasesGridPane);
            CheckBox thisCheckBox = (CheckBox) checkNode;
            if (thisCheckBox.isSelected()) {
                Node labelNode = getNodeByRowColumnIndex(1, i, sizePhasesGridPane);
                Label thisLabel = (Label) labelNode;
                returnPhases = ArrayUtils.add(returnPhases, thisLabel.getText());
            }
        }
        return returnPhases;
    }

    // Front page controller is used to refresh the main page after saving.
    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    /**
     * Used when editLevel is "spot" and must be set before doSetup.
     */
    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }

    /**
     * Only "spot" and "micrograph" are acted on; any other value sets no title, loads no entries
     * and leads to the no-mineralogy prompts with Next hidden.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }

    public MicrographMetadataType getCurrentMicrograph() {
        return currentMicrograph;
    }

    /**
     * Used when editLevel is "micrograph" and must be set before doSetup.
     */
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    /**
     * Shared by the three pickers so each shows a SimplePickerType's name while the code reads its
     * id. fromString returns null, since a ChoiceBox only turns items into text for display.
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

    /**
     * Searches the grid's children in order and returns the first node at the given column and
     * row, or null if none is there; note that the column comes first. Every node in these grids
     * is added with explicit indexes, so getRowIndex and getColumnIndex return non-null Integers
     * and unboxing them for the comparison succeeds.
     */
    public Node getNodeByRowColumnIndex(int column, int row, GridPane gridPane) {
        Node result = null;
        ObservableList<Node> children = gridPane.getChildren();

        for (Node node : children) {
            if (GridPane.getRowIndex(node) == row && GridPane.getColumnIndex(node) == column) {
                result = node;
                break;
            }
        }
        return result;
    }


}
