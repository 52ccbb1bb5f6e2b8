package org.pritara.settings;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.pritara.loginPage.loginPageController;

public class setDBEndpointURL {
    public String dbEndpointURL = null;
    public loginPageController loginPageController = null;

    @FXML
    private TextField dbEndpointURLTextField;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    public void setupInterface() {
        dbEndpointURLTextField.setText(this.dbEndpointURL);

        // The listener is added after the initial setText, so the Next button's state follows only
        // later edits.
        dbEndpointURLTextField.textProperty().addListener((obser, oldValue, newValue) -> {
            //Check for valid URL
            if (!isValidURL(newValue)) {
                nextButton.setDisable(true);
            } else {
                //it is valid
                nextButton.setDisable(false);
            }
        });
    }

    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) {
        // The text is not checked again here; this step relies on the listener having disabled
        // Next for invalid text. loginPageController must be set.
        loginPageController.receiveNewDBEndpoint(dbEndpointURLTextField.getText());

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doResetURL(ActionEvent event) {
        // This fires the listener, and since the value passes isValidURL, Next is re-enabled.
        dbEndpointURLTextField.setText("https://pritara.org/db");

    }

    public static boolean isValidURL(String url) {
        //Check string length
        if (url.length() < 8) {
            return false;
        }
        //Check first eight chars for http/s
        if (!url.substring(0, 8).equals("https://")) {
            //No https, check for http
            if (!url.substring(0, 7).equals("http://")) {
                //No http, don't consider it a valid url.
                return false;
            }
        }
        //Check last 3 chars for /db
        if (!url.substring(url.length() - 3, url.length()).equals("/db")) {
            //no db, check for dev db
            if (!url.substring(url.length() - 4, url.length()).equals("/db2")) {
                //Not dev or prod db, it's not valid.
                return false;
            }
        }

        return true;
    }

    public void setDbEndpointURL(String dbEndpointURL) {
        this.dbEndpointURL = dbEndpointURL;
    }

    public void setLoginPageController(org.pritara.loginPage.loginPageController loginPageController) {
        this.loginPageController = loginPageController;
    }
}
