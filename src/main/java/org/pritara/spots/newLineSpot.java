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

// new line spot controller class
public class newLineSpot {

    // vars to store values
    SimpleCoordType[] linePoints = null;
    FrontPageController frontPageController = null;
    String saveTime = null;
    String saveId = null;
    /**
     * Epoch milliseconds, filled in by doSetup; stays null if doSetup never ran.
     */
    Long microTime = null;

    // fxml mappings
    @FXML private TextField nameTextField;
    @FXML private TextField idTextField;
    @FXML private TextArea notesTextArea;
    @FXML private TextField dateTextField;
    @FXML private TextField timeTextField;
    @FXML private Button cancelButton;
    @FXML private Button nextButton;

    // clicks
    // cancel button
    @FXML
    void doCancel(ActionEvent event) {
        frontPageController.clearDrawingPane();

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    // some housekeeping on startup
    @FXML
    public void initialize() throws IOException {
        // listener on nameTextField to show next button once field has been filled out
        nameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            // A name of only spaces counts as filled in; only the empty string hides the button.
            if (!nameTextField.getText().equals("")) nextButton.setVisible(true);
            else nextButton.setVisible(false);
        });
        // Hidden until a name is typed, so a line spot cannot be submitted with an empty name.
        nextButton.setVisible(false);
    }

    // next button
    @FXML
    void doNext(ActionEvent event) throws IOException {
        // create a new instance of spotMetadataType and populate values
        SpotMetadataType outSpot = new SpotMetadataType();
        // If doSetup never ran, a fresh id is made here, so the spot always has an id even though
        // none was shown in idTextField.
        outSpot.id = saveId != null ? saveId : straboMicroUtil.getNewId();
        // Date and time both get the same ISO timestamp; the date and time text fields are only
        // for display and are never read back.
        outSpot.date = saveTime;
        outSpot.time = saveTime;
        outSpot.notes = notesTextArea.getText();
        outSpot.modifiedTimestamp = microTime;
        outSpot.name = nameTextField.getText();
        outSpot.geometryType = "line";
        outSpot.points = linePoints;

        // send out the new spot info back to frontPageController
        frontPageController.receiveNewSpot(outSpot);

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    // do setup
    public void doSetup() {
        // format and set date textField
        SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("MMMMMM d, yyyy");
        // Four or more M letters give the full month name, the day has no padding, and the year
        // has four digits.
        dateSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newDate = dateSimpleDateFormat.format(new Date());
        System.out.println(newDate);
        dateTextField.setText(newDate);

        // format and set timeTextField
        SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("h:mm a 'UTC'");
        // 12-hour clock with AM/PM and a literal suffix, e.g. 3:07 PM UTC.
        timeSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newTime = timeSimpleDateFormat.format(new Date());
        System.out.println(newTime);
        timeTextField.setText(newTime);

        // get a save version of the date/time for saving later
        SimpleDateFormat saveSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The literal 'Z' is only correct because the zone is set to UTC; without this line, local
        // time would be labelled as UTC.
        saveSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Each format call reads its own new Date(), so the displayed and saved times can differ
        // by a few milliseconds.
        saveTime = saveSimpleDateFormat.format(new Date());
        System.out.println(saveTime);

        // generate a new random unique id
        saveId = straboMicroUtil.getNewId();
        idTextField.setText(saveId);

        // get a unique timestamp for this save
        microTime = System.currentTimeMillis();
    }

    /**
     * The array reference is kept, not copied, so later changes by the caller show up in the saved
     * spot.
     */
    public void setLinePoints(SimpleCoordType[] linePoints) {
        this.linePoints = linePoints;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }
}
