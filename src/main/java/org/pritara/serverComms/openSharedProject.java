package org.pritara.serverComms;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.straboREST.straboREST;
import org.pritara.util.straboMicroUtil;

/**
 * Controller for the Open Shared Project dialog. It takes the share code of a project another user
 * uploaded, or the share link that ends in that code, downloads the project as a .smz file and
 * hands it to the front page, which opens it as a remotely loaded file.
 */
public class openSharedProject {

	FrontPageController frontPageController;

	@FXML
	private TextField shareCodeTextField;

	@FXML
	private Label messageLabel;

	@FXML
	private Button cancelButton;

	@FXML
	private Button nextButton;

	@FXML
	public void initialize() {
		if (!straboREST.isOnline()) {
			messageLabel.setText("The PritaRa server is unreachable. Please try connecting again later.");
			nextButton.setDisable(true);
		}
	}

	@FXML
	void doCancel(ActionEvent event) {
		Stage thisStage = (Stage) cancelButton.getScene().getWindow();
		thisStage.close();
	}

	/**
	 * A link is reduced to its last path part, or to what follows its last "=", which is the code.
	 */
	static String getShareCode(String input) {
		String code = input.trim();
		while (code.endsWith("/")) {
			code = code.substring(0, code.length() - 1);
		}
		code = code.substring(code.lastIndexOf("/") + 1);
		code = code.substring(code.lastIndexOf("=") + 1);
		return code;
	}

	/**
	 * Downloads the shared project off the JavaFX thread, closes the dialog and has the front page
	 * load it. doLoadRemoteDownload waits for the load, so it runs on the download thread too.
	 */
	@FXML
	void doNext(ActionEvent event) {
		String shareCode = getShareCode(shareCodeTextField.getText());
		if (shareCode.equals("")) {
			messageLabel.setText("Please enter a share code or link.");
			return;
		}

		nextButton.setDisable(true);
		cancelButton.setDisable(true);
		messageLabel.setText("Downloading project...");

		// The front page deletes this file once it has unpacked it.
		File downloadFile = new File(straboMicroUtil.getStraboDir() + "remoteFileLoadForMicro.smz");

		Runnable r = () -> {
			try {
				if (straboREST.downloadSharedProject(shareCode, downloadFile)) {
					Platform.runLater(() -> ((Stage) nextButton.getScene().getWindow()).close());
					frontPageController.doLoadRemoteDownload(downloadFile);
				} else {
					Platform.runLater(() -> showError("No shared project was found for code \"" + shareCode + "\"."));
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
				Platform.runLater(() -> showError("Download failed: " + e.getMessage()));
			}
		};
		new Thread(r).start();
	}

	void showError(String message) {
		messageLabel.setText(message);
		nextButton.setDisable(false);
		cancelButton.setDisable(false);
	}

	public void setFrontPageController(FrontPageController frontPageController) {
		this.frontPageController = frontPageController;
	}
}
