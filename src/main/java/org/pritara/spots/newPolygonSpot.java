package org.pritara.spots;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroUtil;

// new polygon spot controller class
public class newPolygonSpot {

    // vars to store values
    SimpleCoordType[] polygonPoints = null;
    FrontPageController frontPageController = null;
    String saveTime = null;
    String saveId = null;
    /**
     * Epoch milliseconds, set in doSetup; stays null if doSetup is skipped.
     */
    Long microTime = null;

    // map UI elements
    @FXML private TextField nameTextField;
    @FXML private TextField idTextField;
    @FXML private TextArea notesTextArea;
    @FXML private TextField dateTextField;
    @FXML private TextField timeTextField;
    @FXML private Button cancelButton;
    @FXML private Button nextButton;

    // cancel button clicked
    @FXML
    void doCancel(ActionEvent event) {
        // Removes the polygon drawn so far, so a cancelled dialog leaves no shape behind.
        frontPageController.clearDrawingPane();

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    public void initialize() throws IOException {
        // a listener on the nameTextField so we know when user has entered a name
        nameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            // Only the empty string hides the button; a name of spaces still allows submitting.
            if (!nameTextField.getText().equals("")) nextButton.setVisible(true);
            else nextButton.setVisible(false);
        });
        // hide next button until user has entered a value on nameTextField
        nextButton.setVisible(false);
    }

    // user clicked next button so create a new spotMetadataType and populate values
    // and return values to frontPageController
    @FXML
    void doNext(ActionEvent event) throws IOException {
        // first create new spotMetadataType and populate all info
        SpotMetadataType outSpot = new SpotMetadataType();
        // Falls back to a new id if doSetup never ran; that id is then never shown in idTextField.
        outSpot.id = saveId != null ? saveId : straboMicroUtil.getNewId();
        outSpot.name = nameTextField.getText();
        // Date and time share one ISO timestamp; the text fields shown to the user are ignored
        // here.
        outSpot.date = saveTime;
        outSpot.time = saveTime;
        outSpot.notes = notesTextArea.getText();
        outSpot.modifiedTimestamp = microTime;
        outSpot.geometryType = "polygon";
        // The array passed to setPolygonPoints is stored as is; this class does not check whether
        // it is closed or how many points it has.
        outSpot.points = polygonPoints;

        // send new spot info back to frontPageController
        frontPageController.receiveNewSpot(outSpot);

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    // do startup stuff
    public void doSetup() {
        // get the date, format it, and set it to the dateTextField
        SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("MMMMMM d, yyyy");
        // Four or more M letters give the full month name; the day is unpadded and the year has
        // four digits.
        dateSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newDate = dateSimpleDateFormat.format(new Date());
        System.out.println(newDate);
        dateTextField.setText(newDate);

        // format and set the time to timeTextField
        SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("h:mm a 'UTC'");
        // 12-hour clock with AM/PM, e.g. 3:07 PM UTC.
        timeSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newTime = timeSimpleDateFormat.format(new Date());
        System.out.println(newTime);
        timeTextField.setText(newTime);

        // format the date and time to save for later
        SimpleDateFormat saveSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Needed for the literal 'Z' to be true; without it, local time would be labelled as UTC.
        saveSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Uses a separate new Date() from the displayed values, so they may differ by a few
        // milliseconds.
        saveTime = saveSimpleDateFormat.format(new Date());
        System.out.println(saveTime);

        // generate a unique random id
        saveId = straboMicroUtil.getNewId();
        idTextField.setText(saveId);

        // set a unique timestamp for this spot
        microTime = System.currentTimeMillis();
    }

    /**
     * The reference is kept without copying, so later edits by the caller change the saved points.
     */
    public void setPolygonPoints(SimpleCoordType[] polygonPoints) {
        this.polygonPoints = polygonPoints;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }
}
