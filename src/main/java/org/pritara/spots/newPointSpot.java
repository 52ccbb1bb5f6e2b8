package org.pritara.spots;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

// new point spot controller class
public class newPointSpot {

    // some vars we'll use to handle things and store our values
    Point2D clickPoint = null;
    FrontPageController frontPageController = null;
    String saveTime = null;
    String saveId = null;
    Long microTime = null;
    /**
     * Set only by setupEdit; it decides whether doNext updates editSpot or builds a new spot.
     */
    Boolean isEdit = false;
    SpotMetadataType editSpot = null;

    // mappings to fxml
    @FXML private TextField nameTextField;
    @FXML private TextField idTextField;
    @FXML private TextArea notesTextArea;
    @FXML private TextField dateTextField;
    @FXML private TextField timeTextField;
    @FXML private Button cancelButton;
    @FXML private Button nextButton;
    @FXML private Label dateLabel;
    @FXML private Label timeLabel;

    // on cancel button click
    @FXML
    void doCancel(ActionEvent event) {
        // Unlike the line and polygon dialogs, cancelling here leaves the drawing pane as it is.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    // some initialization on startup
    @FXML
    public void initialize() throws IOException {
        // this function listens for text updates in the name textField
        // once a name is entered, the next button will be exposed
        nameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!nameTextField.getText().equals("")) nextButton.setVisible(true);
            else nextButton.setVisible(false);
        });
        nextButton.setVisible(false);
    }

    // on next button click
    @FXML
    void doNext(ActionEvent event) throws IOException {
        // The edit path changes only the name and notes; the id, date, time and points of editSpot
        // stay as they were.
        if(isEdit) {
            editSpot.notes = notesTextArea.getText();
            editSpot.name = nameTextField.getText();
            // Saved first so the reload, label redraw and details panel below all pick up the new
            // name and notes.
            straboMicroData.saveSpotInfo(editSpot);

            // reload micro data
            frontPageController.reloadCurrentMicrograph();

            // redraw labels
            frontPageController.redrawLabels();

            // update spot info side panel
            frontPageController.showSpotDetails(editSpot);

            // set needing to save
            frontPageController.setNeedToSave(true);
        } else {
            // create a new SpotMetadataType and save up all the info
            SpotMetadataType outSpot = new SpotMetadataType();
            // saveId comes only from doSetup; this path has no fallback id like the line and
            // polygon dialogs.
            outSpot.id = saveId;
            outSpot.name = nameTextField.getText();
            outSpot.date = saveTime;
            outSpot.time = saveTime;
            outSpot.notes = notesTextArea.getText();
            outSpot.modifiedTimestamp = microTime;
            outSpot.geometryType = "point";
            // clickPoint must have been set with setClickPoint; if it is null, this line throws
            // before any spot is sent.
            SimpleCoordType spotPoint = new SimpleCoordType(clickPoint.getX(), clickPoint.getY());
            // spot geometry is stored as an array of points, but a point just has one point
            // so we'll create that array
            outSpot.points = new SimpleCoordType[]{spotPoint};

            // send our newly minted spot over the fence to the frontPageController
            frontPageController.receiveNewSpot(outSpot);
        }

        // close the window
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Requires setEditSpot first, because every field below is read from editSpot. Setting the
     * name text also fires the name listener, so the next button appears.
     */
    public void setupEdit() {
        // hide timestamp
        isEdit = true;
        // Hidden because an edit keeps the spot's stored date and time; the values doSetup showed
        // here would be misleading.
        timeTextField.setVisible(false);
        timeLabel.setVisible(false);
        dateTextField.setVisible(false);
        dateLabel.setVisible(false);

        // replace values
        nameTextField.setText(editSpot.name);
        idTextField.setText(editSpot.id);
        notesTextArea.setText(editSpot.notes);
    }

    // a function to do some basic startup stuff like getting the date/time right
    public void doSetup() {
        // get the date and set it formatted
        SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("MMMMMM d, yyyy");
        // Four or more M letters give the full month name; the day is unpadded and the year has
        // four digits.
        dateSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newDate = dateSimpleDateFormat.format(new Date());
        System.out.println(newDate);
        dateTextField.setText(newDate);

        // get the time and format and set it
        SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("h:mm a 'UTC'");
        // 12-hour clock with AM/PM and a literal suffix, e.g. 3:07 PM UTC.
        timeSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newTime = timeSimpleDateFormat.format(new Date());
        System.out.println(newTime);
        timeTextField.setText(newTime);

        // format time for saving
        SimpleDateFormat saveSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The literal 'Z' is only accurate because this formatter runs in UTC.
        saveSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both date and time of a new spot are saved from this one string; the displayed fields
        // are not read back.
        saveTime = saveSimpleDateFormat.format(new Date());
        System.out.println(saveTime);

        // generate a unique random id for this spot
        saveId = straboMicroUtil.getNewId();
        idTextField.setText(saveId);

        // get handy micro time
        microTime = System.currentTimeMillis();
    }

    public void setClickPoint(Point2D clickPoint) {
        this.clickPoint = clickPoint;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    /**
     * Must be called before setupEdit and before doNext on the edit path.
     */
    public void setEditSpot(SpotMetadataType editSpot) {
        this.editSpot = editSpot;
    }
}
