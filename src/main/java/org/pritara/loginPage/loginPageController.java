/*
 * Drives the login window: doLogin rejects blank input, checks the credentials through straboREST,
 * saves them in preferences and switches the app to its front page on success. The register and
 * forgot-password handlers open browser pages whose address is built from the stored database
 * endpoint URL. A modal settings dialog can replace that URL through receiveNewDBEndpoint. The
 * owner must call setApp and setDbEndpointURL before the user acts, because the handlers use both
 * fields without checking them.
 */
package org.pritara.loginPage;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.pritara.App;
import org.pritara.settings.setDBEndpointURL;
import org.pritara.settings.straboPrefs;

public class loginPageController {
	
	/**
	 * Set through setApp and used only after a successful login, so a null here fails only at that
	 * point.
	 */
	App currentApp = null;
	String dbEndpointURL = null;

    @FXML
    private TextField emailTF;

    @FXML
    private PasswordField passwordTF;

    @FXML
    void doLogin(ActionEvent event) throws IOException {
		String email = this.emailTF.getText();
		String password = this.passwordTF.getText();
		
		// isBlank treats whitespace-only input as empty, so an email of "  " shows the blank-field
		// alert without any network call.
		if (!(email.isBlank()) && !(password.isBlank())) {
						
			if (org.pritara.straboREST.straboREST.doLogin(email, password)) {
				org.pritara.settings.straboPrefs.setString("username", email);
				org.pritara.settings.straboPrefs.setString("password", password);
				this.currentApp.showFrontPage();
			} else {
				// Only the password is cleared on failure, so the user can retry without retyping
				// the email.
				this.passwordTF.setText("");
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("Error!");
				alert.setHeaderText("Incorrect username or password entered.");
				alert.showAndWait();
			}
		} else {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Error!");
			alert.setHeaderText("Username and Password Cannot be blank.");
			alert.showAndWait();
			
		}
    }    

    @FXML
    void getNewAccount(ActionEvent event) throws URISyntaxException, IOException {
    	String registerPageURL = this.dbEndpointURL.substring(0, (this.dbEndpointURL.lastIndexOf("/")));
    	URI newURI = new URI(registerPageURL + "/register");
        java.awt.Desktop.getDesktop().browse(newURI);
    }
    
    @FXML
    void resetPassword(ActionEvent event) throws URISyntaxException, IOException {
    	String resetPageURL = this.dbEndpointURL.substring(0, (this.dbEndpointURL.lastIndexOf("/")));
    	URI newURI = new URI(resetPageURL + "/forgotpassword");
    	java.awt.Desktop.getDesktop().browse(newURI);
    }


    @FXML
	void openDBEndPointURLSettings(MouseEvent event) throws IOException {
				
		// initialize a loader with the fxml document
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/setDBEndpointURL.fxml"));
		
		// setup the scene and load it with the laoder
		Parent parent = loader.<Parent>load();
		
		setDBEndpointURL controller = (setDBEndpointURL)loader.getController();
		// The dialog is given the current URL and this controller before setupInterface runs.
		controller.setDbEndpointURL(this.dbEndpointURL);
		controller.setLoginPageController(this);
		controller.setupInterface();
		
		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));  
		// Application-modal, so the login window takes no input until the dialog closes.
		stage.initModality(Modality.APPLICATION_MODAL);
				
		// show the window.  Application now waits for the user to answer the dialog page before executing anything else
		stage.showAndWait();
		
		return;	
	}

    public void receiveNewDBEndpoint(String newEndpoint) {
    	// Persists the URL and also updates the field, so the register and reset links use the new
    	// value at once.
    	straboPrefs.setString("dbEndpointURL", newEndpoint);
    	this.dbEndpointURL = newEndpoint;
    }
    
    public void initialSetup() {
    	// Needs the view already attached to a window; before that, getScene returns null.
    	Stage stage = (Stage) this.emailTF.getScene().getWindow();
    	stage.setWidth(320);
    	stage.setHeight(285);
    }
    
    public void setApp(App currentApp) {
    	this.currentApp = currentApp;
    }

	public void setDbEndpointURL(String dbEndpointURL) {
		this.dbEndpointURL = dbEndpointURL;
	}
}
