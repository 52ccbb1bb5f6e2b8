/*
 * Runs the dialog that either creates a new spot from geometry the user has just drawn or edits
 * the name, notes, label and colors of an existing spot. The caller fills the fields through the
 * setters, then calls doSetup, and for edits also setupEdit. Both read the injected data, so they
 * must come after the setters. In create mode doNext builds a SpotMetadataType, can copy chosen
 * data sections from an existing spot picked in spotsChoiceBox, and passes it to
 * frontPageController.receiveNewSpot. In edit mode doNext writes back into editSpot and saves it
 * through straboMicroData. Colors and copy choices are stored in straboPrefs so that the next
 * dialog opens pre-filled, and updateNextButton shows Next only once the form is complete.
 */
package org.pritara.spots;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class newSpot {

    /**
     * Geometry handed in by the caller; doNext reads spotType to decide which of polygonPoints,
     * linePoints or clickPoint becomes the new spot's points.
     */
    SimpleCoordType[] polygonPoints = null;
    SimpleCoordType[] linePoints = null;
    Point2D clickPoint = null;
    FrontPageController frontPageController = null;
    /**
     * UTC timestamp built in doSetup and stored as both the date and the time of a new spot.
     */
    String saveTime = null;
    String saveId = null;
    /**
     * Epoch milliseconds taken once in doSetup, so modifiedTimestamp records when the dialog was
     * set up, not when Next was pressed.
     */
    Long microTime = null;
    /**
     * Switches doNext between write-back and create. It also makes updateNextButton ignore the
     * copy rules and makes setupCopyFields do nothing.
     */
    Boolean isEdit = false;
    SpotMetadataType editSpot = null;
    String spotType = null;
    /**
     * Set by the caller before setupEdit; a null color leaves that picker at whatever doSetup or
     * the FXML gave it.
     */
    String currentLabelColor = null;
    String currentSpotColor = null;
    Boolean currentShowSpotLabel = false;

    /**
     * These boxes are built in code rather than FXML and are placed in a grid only when copying is
     * turned on. The keys that getCheckedBoxes writes for them must match the keys setupCopyFields
     * looks for in fieldsToCopy.
     */
    CheckBox allDataCheckBox = new CheckBox("All Data");
    CheckBox mineralogyCheckBox = new CheckBox("Mineralogy Data");
    CheckBox grainCheckBox = new CheckBox("Grain Data");
    CheckBox fabricCheckBox = new CheckBox("Fabric Data");
    CheckBox clasticCheckBox = new CheckBox("Clastic Data");
    CheckBox faultsCheckBox = new CheckBox("Faults Data");
    CheckBox extinctionCheckBox = new CheckBox("Extinction Data");
    CheckBox grainBoundaryCheckBox = new CheckBox("Grain Boundary Data");
    CheckBox intragrainCheckBox = new CheckBox("Intragrain Data");
    CheckBox veinCheckBox = new CheckBox("Vein Data");
    CheckBox pseudotachylyteCheckBox = new CheckBox("Pseudotachylyte Data");
    CheckBox foldCheckBox = new CheckBox("Fold Data");
    CheckBox fractureCheckBox = new CheckBox("Fracture Data");
    CheckBox linksCheckBox = new CheckBox("Links Data");
    CheckBox tagsCheckBox = new CheckBox("Tags Data");
    /**
     * Items are id/name pairs; an item with an empty id is the "Select..." placeholder and means
     * no spot is chosen.
     */
    ChoiceBox<SimplePickerType> spotsChoiceBox = new ChoiceBox<>();
    /**
     * Snapshot of the current spots taken in doSetup; spots added later while the dialog is open
     * are not listed.
     */
    Integer existingSpotCount = 0;
    SpotMetadataType[] existingSpots = new SpotMetadataType[]{};
    /**
     * Loaded from straboPrefs in doSetup to pre-fill the copy controls with the choices made for
     * the previous new spot.
     */
    Boolean copyExistingSpot = null;
    String spotIdToCopy = null;
    String[] fieldsToCopy = new String[]{};

    /**
     * Injected by the FXML loader and null until initialize runs.
     */
    @FXML
    private TextField nameTextField;
    @FXML
    private HBox copyHBox;
    @FXML
    private CheckBox copyCheckBox;
    @FXML
    private VBox copyVBox;
    @FXML
    private CheckBox showSpotLabelCheckBox;
    @FXML
    private HBox labelColorHBox;
    @FXML
    private ColorPicker labelColorPicker;
    @FXML
    private ColorPicker spotColorColorPicker;
    @FXML
    private TextArea notesTextArea;
    @FXML
    private HBox spotLabelHBox;
    @FXML
    private HBox spotColorHBox;
    @FXML
    private Button cancelButton;
    @FXML
    private Button nextButton;

    /**
     * Clears the drawing pane so the drawn but unsaved geometry disappears, then closes the window
     * that holds the dialog.
     */
    @FXML
    void doCancel(ActionEvent event) {
        frontPageController.clearDrawingPane();
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Runs right after FXML injection and before the caller's setters, so it can only wire
     * controls that need no caller data. Next stays hidden until a name is typed.
     */
    @FXML
    public void initialize() throws IOException {
        // Recomputes Next on every change to the name, including the setText in setupEdit.
        nameTextField.textProperty().addListener((obs, old, niu) -> {
            updateNextButton();
        });
        nextButton.setVisible(false);

    }

    @FXML
    void doNext(ActionEvent event) throws IOException {

        if (isEdit) {

            // Edit mode changes only these display fields and keeps the spot's id, geometry and
            // data sections.
            editSpot.notes = notesTextArea.getText();
            editSpot.name = nameTextField.getText();
            editSpot.showLabel = showSpotLabelCheckBox.isSelected();
            editSpot.labelColor = labelColorPicker.getValue().toString();
            editSpot.color = spotColorColorPicker.getValue().toString();
            editSpot.modifiedTimestamp = microTime;

            // Color.toString gives a hex form such as 0xff0000ff for opaque red, which doSetup
            // reads back with Color.web, so the next dialog starts with these colors.
            straboPrefs.setString("spotLabelColor", labelColorPicker.getValue().toString());
            straboPrefs.setString("spotColor", spotColorColorPicker.getValue().toString());

            // Saves first, then refreshes the micrograph, labels, spots, the details panel and the
            // spot list, and marks the project as needing a save.
            straboMicroData.saveSpotInfo(editSpot);

            frontPageController.reloadCurrentMicrograph();
            frontPageController.redrawLabels();
            frontPageController.redrawSpots();
            frontPageController.showSpotDetails(editSpot);
            frontPageController.reloadCurrentSpots();
            frontPageController.setNeedToSave(true);

        }
        else {

            SpotMetadataType outSpot = new SpotMetadataType(); // make new spotInfo stub and fill it up.

            // Each new spot gets a fresh id; none of the fields copied below replace it.
            outSpot.id = straboMicroUtil.getNewId();
            outSpot.name = nameTextField.getText();
            // The prefs take the picker colors before the copy branch can overwrite outSpot's
            // colors, so the prefs keep the user's picks even when the spot takes the copied
            // spot's colors.
            straboPrefs.setString("spotLabelColor", labelColorPicker.getValue().toString());
            outSpot.labelColor = labelColorPicker.getValue().toString();
            outSpot.showLabel = showSpotLabelCheckBox.isSelected();
            straboPrefs.setString("spotColor", spotColorColorPicker.getValue().toString());
            outSpot.color = spotColorColorPicker.getValue().toString();
            // saveTime comes from doSetup and has the form yyyy-MM-ddTHH:mm:ss.SSSZ in UTC; both
            // fields get the same string.
            outSpot.date = saveTime;
            outSpot.time = saveTime;
            outSpot.notes = notesTextArea.getText();
            outSpot.modifiedTimestamp = microTime;

            // copying options
            if (copyCheckBox.isSelected()) {

                // An empty id is the placeholder. In that case nothing is copied and the copy
                // prefs are left as they were.
                if(!spotsChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
                    // Looked up again by id. If the lookup returns null, nothing is copied and the
                    // prefs are not updated.
                    SpotMetadataType copySpot = straboMicroData.getSpot(spotsChoiceBox.getSelectionModel().getSelectedItem().id);
                    if (copySpot != null) {

                        // label, color and notes always come from the copied spot
                        outSpot.labelColor = copySpot.labelColor;
                        outSpot.color = copySpot.color;
                        outSpot.showLabel = copySpot.showLabel;
                        outSpot.notes = copySpot.notes;

                        // Each section is copied only when its box is ticked and the source
                        // actually has it, otherwise the new stub's value stays. The assignment
                        // makes both spots refer to the same section object. All Data has no
                        // section of its own; it only ticks the other boxes through
                        // handleAllCheckBox.
                        if (mineralogyCheckBox.isSelected()) {
                            if (copySpot.mineralogy != null) {
                                outSpot.mineralogy = copySpot.mineralogy;
                            }
                        }

                        if (grainCheckBox.isSelected()) {
                            if (copySpot.grainInfo != null) {
                                outSpot.grainInfo = copySpot.grainInfo;
                            }
                        }

                        if (fabricCheckBox.isSelected()) {
                            if (copySpot.fabricInfo != null) {
                                outSpot.fabricInfo = copySpot.fabricInfo;
                            }
                        }

                        if (clasticCheckBox.isSelected()) {
                            if (copySpot.clasticDeformationBandInfo != null) {
                                outSpot.clasticDeformationBandInfo = copySpot.clasticDeformationBandInfo;
                            }
                        }

                        if (faultsCheckBox.isSelected()) {
                            if (copySpot.faultsShearZonesInfo != null) {
                                outSpot.faultsShearZonesInfo = copySpot.faultsShearZonesInfo;
                            }
                        }

                        if (extinctionCheckBox.isSelected()) {
                            if (copySpot.extinctionMicrostructureInfo != null) {
                                outSpot.extinctionMicrostructureInfo = copySpot.extinctionMicrostructureInfo;
                            }
                        }

                        if (grainBoundaryCheckBox.isSelected()) {
                            if (copySpot.grainBoundaryInfo != null) {
                                outSpot.grainBoundaryInfo = copySpot.grainBoundaryInfo;
                            }
                        }

                        if (intragrainCheckBox.isSelected()) {
                            if (copySpot.intraGrainInfo != null) {
                                outSpot.intraGrainInfo = copySpot.intraGrainInfo;
                            }
                        }

                        if (veinCheckBox.isSelected()) {
                            if (copySpot.veinInfo != null) {
                                outSpot.veinInfo = copySpot.veinInfo;
                            }
                        }

                        if (pseudotachylyteCheckBox.isSelected()) {
                            if (copySpot.pseudotachylyteInfo != null) {
                                outSpot.pseudotachylyteInfo = copySpot.pseudotachylyteInfo;
                            }
                        }

                        if (foldCheckBox.isSelected()) {
                            if (copySpot.foldInfo != null) {
                                outSpot.foldInfo = copySpot.foldInfo;
                            }
                        }

                        if (fractureCheckBox.isSelected()) {
                            if (copySpot.fractureInfo != null) {
                                outSpot.fractureInfo = copySpot.fractureInfo;
                            }
                        }

                        if (linksCheckBox.isSelected()) {
                            if (copySpot.links != null) {
                                outSpot.links = copySpot.links;
                            }
                        }

                        if (tagsCheckBox.isSelected()) {
                            if (copySpot.tags != null) {
                                outSpot.tags = copySpot.tags;
                            }
                        }

                        // Set straboPref values to remember user choices for future spot creation:
                        straboPrefs.setBoolean("copyExistingSpot", true);
                        // Stores the source id so that setupSpotChoiceBox lists this spot first
                        // next time.
                        straboPrefs.setString("spotIdToCopy", copySpot.id);
                        // JSON array of box keys, which doSetup parses back into fieldsToCopy.
                        straboPrefs.setString("fieldsToCopyJSON", getCheckedBoxes());
                    }
                }

            }
            else {
                // Set straboPref values to remember user choices for future spot creation:
                straboPrefs.setBoolean("copyExistingSpot", false);
            }

            // geometry
            if (spotType.equals("polygon")) {
                // spotType comes from setSpotType; any value other than polygon, line or point
                // leaves geometryType and points unset.
                outSpot.geometryType = "polygon";
                outSpot.points = polygonPoints;
            }
            else if (spotType.equals("line")) {
                outSpot.geometryType = "line";
                outSpot.points = linePoints;
            }
            else if (spotType.equals("point")) {
                outSpot.geometryType = "point";
                // set point points:
                SimpleCoordType spotPoint = new SimpleCoordType(clickPoint.getX(), clickPoint.getY());
                // A point is stored as a one-element array, so every geometry type keeps its
                // points as an array; a click at (120.5, 48.0) gives points = [(120.5, 48.0)].
                SimpleCoordType[] pointPoints = new SimpleCoordType[]{spotPoint};
                outSpot.points = pointPoints;
            }

            straboMicroUtil.dumpVar(outSpot);

            // In create mode this dialog does not save the spot itself; it hands the finished spot
            // to the front page controller.
            frontPageController.receiveNewSpot(outSpot);

        }

        // Both modes end by leaving full-screen and closing the dialog window.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.setFullScreen(false);
        thisStage.close();
    }

    // returns JSON string of the keys of the currently checked copy boxes
    public String getCheckedBoxes() {
        // Each ArrayUtils.add returns a new array one element longer, so the keys keep the order
        // of the checks. For example, All Data, Mineralogy and Tags ticked gives
        // ["allData","mineralogy","tags"] before it is made into a string.
        String[] checkedBoxes = new String[]{};

        if (allDataCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "allData");
        }

        if (mineralogyCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "mineralogy");
        }

        if (grainCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "grain");
        }

        if (fabricCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "fabric");
        }

        if (clasticCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "clastic");
        }

        if (faultsCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "faults");
        }

        if (extinctionCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "extinction");
        }

        if (grainBoundaryCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "grainBoundary");
        }

        if (intragrainCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "intragrain");
        }

        if (veinCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "vein");
        }

        if (pseudotachylyteCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "pseudotachylyte");
        }

        if (foldCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "fold");
        }

        if (fractureCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "fracture");
        }

        if (linksCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "links");
        }

        if (tagsCheckBox.isSelected()) {
            checkedBoxes = ArrayUtils.add(checkedBoxes, "tags");
        }

        // return JSON string made from array of "fields" to copy (checked copy checkboxes)
        return (straboMicroUtil.stringify(checkedBoxes));
    }


    /**
     * Prepares the dialog after the setters have run: it sets the timestamps, restores colors and
     * the label setting from prefs, wires the handlers, snapshots the existing spots, fills the
     * spot picker and, if the last spot was made by copying, reopens the copy controls.
     */
    public void doSetup() throws IOException {

        // set up date
        SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("MMMMMM d, yyyy");
        // All three formats are set to UTC, so the stored strings do not depend on the machine's
        // time zone.
        dateSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newDate = dateSimpleDateFormat.format(new Date());
        System.out.println(newDate);

        // set up time
        SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("h:mm a 'UTC'");
        timeSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newTime = timeSimpleDateFormat.format(new Date());
        System.out.println(newTime);

        // set up save fields
        SimpleDateFormat saveSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        saveSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Millisecond timestamp with a literal Z, kept in saveTime for doNext.
        saveTime = saveSimpleDateFormat.format(new Date());
        System.out.println(saveTime);

        // set up spot properties defaults from prefs
        if (!straboPrefs.getString("spotLabelColor").equals("")) {
            // An empty pref means no color was saved yet, and the picker keeps its FXML default.
            Color setColor = Color.web(straboPrefs.getString("spotLabelColor"), 1.0);
            labelColorPicker.setValue(setColor);
        }

        if (!straboPrefs.getString("spotColor").equals("")) {
            Color setColor = Color.web(straboPrefs.getString("spotColor"), 1.0);
            spotColorColorPicker.setValue(setColor);
        }

        // Any value other than "off", including an empty pref, starts with labels shown.
        if (!straboPrefs.getString("spotLabels").equals("off")) {
            showSpotLabelCheckBox.setSelected(true);
            labelColorHBox.setVisible(true);
        }
        else {
            showSpotLabelCheckBox.setSelected(false);
            labelColorHBox.setVisible(false);
        }

        // set up action for showSpotLabelCheckBox
        showSpotLabelCheckBox.setOnAction(e -> {
            // The label color row is only useful while labels are shown, so it follows the
            // checkbox.
            if (showSpotLabelCheckBox.isSelected()) {
                labelColorHBox.setVisible(true);
            }
            else {
                labelColorHBox.setVisible(false);
            }
        });

        // set up save data and times:
        saveId = straboMicroUtil.getNewId();
        // The same id helper and clock are used here as in doNext; microTime is the only source of
        // modifiedTimestamp in both modes.
        microTime = System.currentTimeMillis();

        // make spot picker for copy options
        existingSpotCount = straboMicroData.getCurrentSpotCount();
        // Taken once; setupCopyFields and setupSpotChoiceBox both read these copies.
        existingSpots = straboMicroData.getCurrentSpots();

        // Ticking builds the copy controls and unticking removes them; an IOException from the
        // spot lookup is only printed.
        copyCheckBox.setOnAction(e -> {
            try {
                setupCopyFields();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });

        // check all boxes when all is checked
        allDataCheckBox.setOnAction(e -> {
            // handleAllCheckBox runs first so that countChecks in updateNextButton sees the new
            // states of all boxes.
            handleAllCheckBox();
            updateNextButton();
        });

        // get preferences for pre-populating copy fields:
        copyExistingSpot = straboPrefs.getBoolean("copyExistingSpot");
        // May be empty when no spot has been copied before; setupSpotChoiceBox then starts with
        // the placeholder.
        spotIdToCopy = straboPrefs.getString("spotIdToCopy");
        String fieldsToCopyJSON = straboPrefs.getString("fieldsToCopyJSON");
        // An empty pref leaves fieldsToCopy as an empty array, so no box is pre-ticked.
        if (!fieldsToCopyJSON.equals("")) {
            Gson gson = new Gson();
            fieldsToCopy = gson.fromJson(fieldsToCopyJSON, String[].class);
            straboMicroUtil.dumpVar(fieldsToCopy);
        }

        // update the next button whenever a data box changes
        mineralogyCheckBox.setOnAction(e -> updateNextButton());
        // The single-section boxes only refresh Next; unticking one of them leaves All Data
        // ticked.
        grainCheckBox.setOnAction(e -> updateNextButton());
        fabricCheckBox.setOnAction(e -> updateNextButton());
        clasticCheckBox.setOnAction(e -> updateNextButton());
        faultsCheckBox.setOnAction(e -> updateNextButton());
        extinctionCheckBox.setOnAction(e -> updateNextButton());
        grainBoundaryCheckBox.setOnAction(e -> updateNextButton());
        intragrainCheckBox.setOnAction(e -> updateNextButton());
        veinCheckBox.setOnAction(e -> updateNextButton());
        pseudotachylyteCheckBox.setOnAction(e -> updateNextButton());
        foldCheckBox.setOnAction(e -> updateNextButton());
        fractureCheckBox.setOnAction(e -> updateNextButton());
        linksCheckBox.setOnAction(e -> updateNextButton());
        tagsCheckBox.setOnAction(e -> updateNextButton());

        // setup spot choice box
        setupSpotChoiceBox();

        // if copyExistingSpot is true, select the checkbox and build fields
        if (copyExistingSpot) {
            // setSelected does not fire the checkbox's action handler, so setupCopyFields is
            // called directly. It must come after setupSpotChoiceBox, because it places
            // spotsChoiceBox and reads its selection through updateNotes.
            copyCheckBox.setSelected(true);
            setupCopyFields();
        }

    }

    // Shows the next button only when a name is entered and, when copying, a spot and some data are chosen
    public void updateNextButton () {
        // A blank name always hides Next. For example, name "A1" with copy ticked and a spot
        // chosen but no boxes ticked also hides it.
        Boolean showNextButton = true;

        if (nameTextField.getText().equals("")) {
            showNextButton = false;
        }

        // Copy rules apply only when creating a spot with copy ticked; edit mode hides the copy
        // row.
        if (!isEdit && copyCheckBox.isSelected()) {

            // The count includes All Data, but ticking All Data also ticks every other box, so it
            // never stands alone after a click.
            if (countChecks().equals(0)) {
                showNextButton = false;
            }
            // The placeholder, with its empty id, counts as no spot chosen.
            if (spotsChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
                showNextButton = false;
            }

        }

        nextButton.setVisible(showNextButton);
    }


    // Counts number of data type checkboxes checked
    public Integer countChecks() {
        // Returns 0 to 15: All Data plus the fourteen section boxes.
        Integer checkCount = 0;
        if (allDataCheckBox.isSelected()) { checkCount++; }
        if (mineralogyCheckBox.isSelected()) { checkCount++; }
        if (grainCheckBox.isSelected()) { checkCount++; }
        if (fabricCheckBox.isSelected()) { checkCount++; }
        if (clasticCheckBox.isSelected()) { checkCount++; }
        if (faultsCheckBox.isSelected()) { checkCount++; }
        if (extinctionCheckBox.isSelected()) { checkCount++; }
        if (grainBoundaryCheckBox.isSelected()) { checkCount++; }
        if (intragrainCheckBox.isSelected()) { checkCount++; }
        if (veinCheckBox.isSelected()) { checkCount++; }
        if (pseudotachylyteCheckBox.isSelected()) { checkCount++; }
        if (foldCheckBox.isSelected()) { checkCount++; }
        if (fractureCheckBox.isSelected()) { checkCount++; }
        if (linksCheckBox.isSelected()) { checkCount++; }
        if (tagsCheckBox.isSelected()) { checkCount++; }

        return checkCount;
    }


    // Checks/unchecks all the boxes when the ALL checkbox is clicked
    public void handleAllCheckBox() {
        // Copies All Data's new state onto all fourteen section boxes. setSelected fires none of
        // their action handlers, so the caller refreshes Next.
        if (allDataCheckBox.isSelected()) {
            allDataCheckBox.setSelected(true);
            mineralogyCheckBox.setSelected(true);
            grainCheckBox.setSelected(true);
            fabricCheckBox.setSelected(true);
            clasticCheckBox.setSelected(true);
            faultsCheckBox.setSelected(true);
            extinctionCheckBox.setSelected(true);
            grainBoundaryCheckBox.setSelected(true);
            intragrainCheckBox.setSelected(true);
            veinCheckBox.setSelected(true);
            pseudotachylyteCheckBox.setSelected(true);
            foldCheckBox.setSelected(true);
            fractureCheckBox.setSelected(true);
            linksCheckBox.setSelected(true);
            tagsCheckBox.setSelected(true);
        }
        else {
            allDataCheckBox.setSelected(false);
            mineralogyCheckBox.setSelected(false);
            grainCheckBox.setSelected(false);
            fabricCheckBox.setSelected(false);
            clasticCheckBox.setSelected(false);
            faultsCheckBox.setSelected(false);
            extinctionCheckBox.setSelected(false);
            grainBoundaryCheckBox.setSelected(false);
            intragrainCheckBox.setSelected(false);
            veinCheckBox.setSelected(false);
            pseudotachylyteCheckBox.setSelected(false);
            foldCheckBox.setSelected(false);
            fractureCheckBox.setSelected(false);
            linksCheckBox.setSelected(false);
            tagsCheckBox.setSelected(false);
        }
    }

    /**
     * Builds the copy area inside copyVBox when copy is ticked and empties it when copy is
     * unticked. In edit mode it does nothing.
     */
    public void setupCopyFields() throws IOException {

        if (!isEdit) {

            if (copyCheckBox.isSelected()) {

                System.out.println("num spots: " + existingSpotCount);

                if (existingSpotCount > 0) {

                    // Label, color and notes come from the copied spot in doNext, so their own
                    // controls are hidden while copying.
                    spotLabelHBox.setVisible(false);
                    spotColorHBox.setVisible(false);

                    // Set up spot selector
                    HBox topHBox = new HBox(5);
                    // Row holding the spot picker, which was filled by setupSpotChoiceBox.
                    topHBox.setAlignment(Pos.CENTER_LEFT);
                    topHBox.getChildren().add(new Label("Spot to copy:"));
                    topHBox.getChildren().add(spotsChoiceBox);

                    copyVBox.getChildren().add(topHBox);

                    // Shows the selected source spot's notes at once, before the user changes the
                    // selection.
                    updateNotes();

                    //populate copyVBox for data copy selection
                    copyVBox.getChildren().add(new Label("Data to Copy:"));

                    // GridPane for data copy checkboxes.
                    GridPane gridPane = new GridPane();
                    // The first column holds All Data in row 0 and seven boxes in rows 1 to 7. The
                    // second column starts at row 1, so All Data has a row to itself.
                    gridPane.setHgap(10);
                    gridPane.setVgap(3);

                    // Col 1
                    gridPane.add(allDataCheckBox, 0, 0);
                    // Section boxes in the same order as getCheckedBoxes writes its keys.
                    gridPane.add(mineralogyCheckBox, 0, 1);
                    gridPane.add(grainCheckBox, 0, 2);
                    gridPane.add(fabricCheckBox, 0, 3);
                    gridPane.add(clasticCheckBox, 0, 4);
                    gridPane.add(faultsCheckBox, 0, 5);
                    gridPane.add(extinctionCheckBox, 0, 6);
                    gridPane.add(grainBoundaryCheckBox, 0, 7);
                    // Col 2
                    gridPane.add(intragrainCheckBox, 1, 1);
                    gridPane.add(veinCheckBox, 1, 2);
                    gridPane.add(pseudotachylyteCheckBox, 1, 3);
                    gridPane.add(foldCheckBox, 1, 4);
                    gridPane.add(fractureCheckBox, 1, 5);
                    gridPane.add(linksCheckBox, 1, 6);
                    gridPane.add(tagsCheckBox, 1, 7);

                    // set copy options based on previous spot settings
                    if (ArrayUtils.contains(fieldsToCopy, "allData")) {
                        // Only ticks boxes, never unticks them, so boxes already ticked in this
                        // dialog stay ticked when copy is toggled again.
                        allDataCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "mineralogy")) {
                        mineralogyCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "grain")) {
                        grainCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "fabric")) {
                        fabricCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "clastic")) {
                        clasticCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "faults")) {
                        faultsCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "extinction")) {
                        extinctionCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "grainBoundary")) {
                        grainBoundaryCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "intragrain")) {
                        intragrainCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "vein")) {
                        veinCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "pseudotachylyte")) {
                        pseudotachylyteCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "fold")) {
                        foldCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "fracture")) {
                        fractureCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "links")) {
                        linksCheckBox.setSelected(true);
                    }
                    if (ArrayUtils.contains(fieldsToCopy, "tags")) {
                        tagsCheckBox.setSelected(true);
                    }

                    // The grid goes in last, below the picker row and the "Data to Copy:" label.
                    copyVBox.getChildren().add(gridPane);

                }
                else {
                    // With no spots there is nothing to pick, so only a message is shown; the
                    // label and color rows are hidden in this case as well.
                    copyVBox.getChildren().add(new Label("No spots exist to copy."));
                    spotLabelHBox.setVisible(false);
                    spotColorHBox.setVisible(false);
                }
            } else { // unchecked

                // empty copy fields, show the label and color
                copyVBox.getChildren().clear();
                // The clear above removes the picker row, labels and grid. The checkboxes and
                // choice box are fields, so their ticks and selection come back when copy is
                // ticked again.
                spotLabelHBox.setVisible(true);
                spotColorHBox.setVisible(true);
                // Notes loaded from a source spot are dropped, and so is anything typed into them.
                notesTextArea.clear();
            }

        } else {
            System.out.println("In edit mode...");
        }

    }

    // Sets up spotChoiceBox for copy spot fields GUI
    public void setupSpotChoiceBox() throws IOException {

        // The converter makes each item show its name.
        spotsChoiceBox.setConverter(stringConverter);

        if (existingSpotCount > 0) {

            // see if spotIdToCopy exists, if so, set it as first item in spotsChoiceBox
            if (!spotIdToCopy.equals("")) {

                // The spot copied last time, if it still exists, becomes the first item and is
                // preselected below.
                SpotMetadataType spotToCopy = straboMicroData.getSpot(spotIdToCopy);
                System.out.println("here here here");
                if (spotToCopy != null) {
                    SimplePickerType firstPick = new SimplePickerType(spotToCopy.id, spotToCopy.name);
                    spotsChoiceBox.getItems().add(firstPick);
                }
                else {
                    // A remembered id that is no longer found falls back to the placeholder.
                    SimplePickerType firstPick = new SimplePickerType("", "Select...");
                    spotsChoiceBox.getItems().add(firstPick);
                }
            }
            else {
                SimplePickerType firstPick = new SimplePickerType("", "Select...");
                spotsChoiceBox.getItems().add(firstPick);
            }

            // add remaining spots to spotsChoice
            for (SpotMetadataType spot : existingSpots ) {
                // if not the id of spot that was copied last (spotIdToCopy), add it
                if (!spot.id.equals(spotIdToCopy)) {
                    // Skips the remembered spot so it is not listed twice. For example, spots A, B
                    // and C with B copied last give the items B, A, C.
                    SimplePickerType aPick = new SimplePickerType(spot.id, spot.name);
                    spotsChoiceBox.getItems().add(aPick);
                }
            }
        }
        else { // what to do if there are no spots
            // With no spots only the placeholder is listed, so updateNextButton keeps Next hidden
            // while copy is ticked.
            SimplePickerType aPick = new SimplePickerType("", "Select...");
            spotsChoiceBox.getItems().add(aPick);
        }

        spotsChoiceBox.setOnAction(e -> {
            // A new selection can make Next valid and loads that spot's notes.
            updateNextButton();
            try {
                updateNotes();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        // Selects the remembered spot or the placeholder, whichever was added first.
        spotsChoiceBox.getSelectionModel().selectFirst();

    }

    public void updateNotes() throws IOException {

        // The placeholder leaves the notes as they are; a real spot replaces them, or clears them
        // when its notes are empty.
        if (!spotsChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
            SpotMetadataType copySpot = straboMicroData.getSpot(spotsChoiceBox.getSelectionModel().getSelectedItem().id);
            if (copySpot != null) {
                if (!copySpot.notes.equals("")) {
                    notesTextArea.setText(copySpot.notes);
                } else {
                    notesTextArea.clear();
                }
            }
        }
    }

    public void setupEdit() {

        // Besides switching modes, it hides the whole copy row, because edits never copy data.
        isEdit = true;
        copyHBox.setVisible(false);

        // Colors and the label setting come from the caller's current* values; a null color keeps
        // the picker's current value.
        if (currentLabelColor != null) {

            Color setColor = Color.web(currentLabelColor, 1.0);
            labelColorPicker.setValue(setColor);

        }

        if (currentSpotColor != null) {

            Color setColor = Color.web(currentSpotColor, 1.0);
            spotColorColorPicker.setValue(setColor);

        }

        // Same visibility rule as in doSetup: the label color row is shown only while labels are
        // shown.
        if (currentShowSpotLabel) {
            showSpotLabelCheckBox.setSelected(true);
            labelColorHBox.setVisible(true);
        }
        else {
            showSpotLabelCheckBox.setSelected(false);
            labelColorHBox.setVisible(false);
        }

        // Setting the name fires the listener from initialize, so Next appears when the spot
        // already has a name.
        nameTextField.setText(editSpot.name);
        notesTextArea.setText(editSpot.notes);

    }

    // ******** setters/getters **************

    public void setPolygonPoints(SimpleCoordType[] polygonPoints) {
        this.polygonPoints = polygonPoints;
    }

    public void setLinePoints(SimpleCoordType[] linePoints) {
        this.linePoints = linePoints;
    }

    public void setClickPoint(Point2D clickPoint) {
        this.clickPoint = clickPoint;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public void setSpotType(String spotType) {
        this.spotType = spotType;
    }

    /**
     * Only switches the mode flag; unlike setupEdit, it does not hide the copy row or fill the
     * fields.
     */
    public void setEdit(Boolean edit) {
        isEdit = edit;
    }

    public void setEditSpot(SpotMetadataType editSpot) {
        this.editSpot = editSpot;
    }

    public void setCurrentLabelColor(String currentLabelColor) {
        this.currentLabelColor = currentLabelColor;
    }

    public void setCurrentSpotColor(String currentSpotColor) {
        this.currentSpotColor = currentSpotColor;
    }

    public void setCurrentShowSpotLabel(Boolean currentShowSpotLabel) {
        this.currentShowSpotLabel = currentShowSpotLabel;
    }

    // ******* helper classes ************

    StringConverter<SimplePickerType> stringConverter = new StringConverter<SimplePickerType>()
    {
        @Override
        public String toString(SimplePickerType object) {
            // Text shown for each picker item, for example "Select..." for the placeholder.
            return object.name;
        }

        @Override
        public SimplePickerType fromString(String string) {
            return null;
        }
    };

}
