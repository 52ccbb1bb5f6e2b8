package org.pritara.spots;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.MicrographMetadataType;

// sub-micrograph drawing confirmation window controller
public class confirmSubMicrograph {

    // some vars to store stage info
    public FrontPageController frontPageController;
    /**
     * Set through the setters below before the window is shown; inPoint is the original click,
     * replayed if the user chooses to continue.
     */
    public Point2D inPoint;
    public MicrographMetadataType currentMicrograph;
    public String showMicrographId;

    // fxml mapping
    @FXML private Label detailsLabel;
    @FXML private Button continueButton;
    @FXML private Button switchButton;
    @FXML private Button cancelButton;

    // detects clicks
    // user cancels operation
    @FXML
    void doCancel(ActionEvent event) {
        // tell frontPageController to clear the drawingPane
        frontPageController.clearDrawingPane();

        // Every handler closes through cancelButton's window, since all three buttons sit in the
        // same stage.
        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }

    // user wants to continue working on current micrograph
    @FXML
    void doContinue(ActionEvent event) throws IOException {
        // tell frontPageController the user has already made their choice
        // so don't prompt user on next new spot draw
        frontPageController.setSubMicrographDrawingConfirmed(true);

        // finally, reinitiate a new point spot
        frontPageController.doNewSpotPoint(inPoint);

        // The flag is set before doNewSpotPoint runs, so the replayed point draw does not open
        // this prompt a second time.
        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }

    // user wants to switch to the sub-micrograph
    @FXML
    void doSwitchToSub(ActionEvent event) throws IOException {
        System.out.println("Switch to "+showMicrographId);

        // showMicrographId is passed on as set by setShowMicrographId; this class never checks it
        // for null.
        frontPageController.switchToSubMicrograph(showMicrographId);

        Stage thisStage = (Stage) cancelButton.getScene().getWindow();
        thisStage.close();
    }

    public void doSetup() {

    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public void setInPoint(Point2D inPoint) {
        this.inPoint = inPoint;
    }

    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    public void setShowMicrographId(String showMicrographId) {
        this.showMicrographId = showMicrographId;
    }
}
