/*
 * Backs a confirmation dialog for wiping stored preferences: Cancel just closes the dialog's
 * window, while Next asks again through a confirmation alert and, only if OK is chosen, closes the
 * window and hands off to the front page controller's clearPreferencesAndClose.
 * setFrontPageController has to be called before Next is used, since doNext calls through that
 * field.
 */
package org.pritara.settings;

import java.util.Optional;
import java.util.prefs.BackingStoreException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.pritara.FrontPageController;

public class clearPreferencesAndClose {
    FrontPageController frontPageController;


    @FXML
    private AnchorPane listViewPane;

    @FXML
    private Label topLabel;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    void doCancel(ActionEvent event) {
        // The stage is found through nextButton's scene, so this works even though the handler
        // belongs to the cancel action.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) {
        // Are you sure? alert here
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to clear preferences? This action is permanent!");
        // showAndWait blocks until the alert is dismissed; filtering for OK leaves the Optional
        // empty for Cancel or for closing the alert, so nothing is cleared in those cases.
        Optional<ButtonType> result = alert.showAndWait().filter(response -> response == ButtonType.OK);
        result.ifPresent(response -> {
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();
            try {
                frontPageController.clearPreferencesAndClose();
            } catch (BackingStoreException e) {
                e.printStackTrace();
            }
        });

    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }
}
