/*
 * Lists the user's server projects and downloads the chosen one. initialize checks the connection,
 * then fills a ListView with id and name pairs from the server's JSON, or shows an offline message
 * instead, leaving listView null. doNext locks the controls, downloads on a new thread, then
 * closes the dialog through Platform.runLater and passes the file to the front page on that same
 * thread. A failed download goes through showError, which unlocks the controls so another choice
 * can be made. setFrontPageController must be called before a download starts.
 */
package org.pritara.serverComms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.straboREST.straboREST;
import org.pritara.util.straboMicroUtil;

/**
 * Controller for the Open Remote Project dialog. It lists the projects the logged-in user has
 * uploaded to the server, downloads the chosen one as a .smz file and hands it to the front page,
 * which opens it as a remotely loaded file.
 */
public class openRemoteProject {

	FrontPageController frontPageController;

	ListView<SimplePickerType> listView;

	@FXML
	private Label topLabel;

	@FXML
	private AnchorPane listViewPane;

	@FXML
	private Label messageLabel;

	@FXML
	private Button cancelButton;

	@FXML
	private Button nextButton;

	@FXML
	public void initialize() throws IOException {

		if (straboREST.isOnline()) {
			listView = new ListView<>();
			// Any selection reveals Open; nothing here hides it again.
			listView.getSelectionModel().selectedItemProperty().addListener(e -> nextButton.setVisible(true));
			listView.setCellFactory(lv -> new ListCell<SimplePickerType>() {
				@Override
				protected void updateItem(SimplePickerType item, boolean empty) {
					super.updateItem(item, empty);
					// Empty and reused cells get blank text so they do not keep an earlier
					// project's name.
					setText(empty || item == null ? "" : item.getName());
				}
			});

			JsonArray projects = straboREST.getMicroProjects();
			for (JsonElement prj : projects) {
				JsonObject projectObj = prj.getAsJsonObject();
				String projectName = projectObj.get("name").getAsString();
				// The server's modified value is optional; when present it is added in parentheses
				// to the shown name, while the id is kept apart for the download.
				if (projectObj.has("modified")) {
					projectName = projectName + " (" + projectObj.get("modified").getAsString() + ")";
				}
				listView.getItems().add(new SimplePickerType(projectObj.get("id").getAsString(), projectName));
			}

			// The empty list is still added below, so the pane shows an empty list under this
			// message.
			if (projects.size() == 0) {
				topLabel.setText("You have not uploaded any projects yet.");
			}

			listViewPane.getChildren().add(listView);
			AnchorPane.setRightAnchor(listView, 0.0);
			AnchorPane.setLeftAnchor(listView, 0.0);
			AnchorPane.setTopAnchor(listView, 0.0);
			AnchorPane.setBottomAnchor(listView, 0.0);

			// A double-click acts like Open.
			listView.setOnMouseClicked(click -> {
				if (click.getClickCount() == 2) {
					doNext();
				}
			});
		} else {
			topLabel.setText("Network Unavailable");

			VBox errorVBox = new VBox();
			errorVBox.setMinWidth(580);
			errorVBox.setAlignment(Pos.CENTER);

			Image offlineImage = new Image("org/pritara/images/offline.png");
			ImageView offlineImageView = new ImageView(offlineImage);
			offlineImageView.setFitWidth(200);
			offlineImageView.setFitHeight(200);
			errorVBox.getChildren().add(offlineImageView);

			Label errorLabel = new Label("The PritaRa server is unreachable.\nThis could be caused by your internet connection or the server may be experiencing issues.\nPlease try connecting again later.\n\n");
			errorLabel.setWrapText(true);
			errorLabel.setTextAlignment(TextAlignment.CENTER);
			errorVBox.getChildren().add(errorLabel);

			listViewPane.getChildren().add(errorVBox);
		}
	}

	@FXML
	void doCancel(ActionEvent event) {
		Stage thisStage = (Stage) cancelButton.getScene().getWindow();
		thisStage.close();
	}

	@FXML
	void doNextWindow(ActionEvent event) {
		doNext();
	}

	/**
	 * Downloads the selected project off the JavaFX thread, closes the dialog and has the front
	 * page load it. doLoadRemoteDownload waits for the load, so it runs on the download thread too.
	 */
	public void doNext() {
		SimplePickerType selectedItem = listView.getSelectionModel().getSelectedItem();
		// Reached by Open or by a double-click, which can land where no project is selected.
		if (selectedItem == null) {
			System.out.println("no item selected");
			return;
		}

		// Locked so a second download cannot start during the first.
		nextButton.setDisable(true);
		cancelButton.setDisable(true);
		listView.setDisable(true);
		messageLabel.setText("Downloading project...");

		// The front page deletes this file once it has unpacked it.
		File downloadFile = new File(straboMicroUtil.getStraboDir() + "remoteFileLoadForMicro.smz");

		// The download runs off the JavaFX thread; every screen change from it is queued with
		// Platform.runLater.
		Runnable r = () -> {
			try {
				if (straboREST.downloadMicroProject(selectedItem.getId(), downloadFile)) {
					// Only the close is queued; the load starts at once on this thread, without
					// waiting for the dialog to close.
					Platform.runLater(() -> ((Stage) nextButton.getScene().getWindow()).close());
					frontPageController.doLoadRemoteDownload(downloadFile);
				} else {
					// A false result from the download is reported as a missing project.
					Platform.runLater(() -> showError("The project was not found on the server."));
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
				Platform.runLater(() -> showError("Download failed: " + e.getMessage()));
			}
		};
		new Thread(r).start();
	}

	/**
	 * Restores the controls so the user can choose again or cancel; the message stays until the
	 * next attempt.
	 */
	void showError(String message) {
		messageLabel.setText(message);
		nextButton.setDisable(false);
		cancelButton.setDisable(false);
		listView.setDisable(false);
	}

	/**
	 * Must be set before doNext, whose download thread calls it.
	 */
	public void setFrontPageController(FrontPageController frontPageController) {
		this.frontPageController = frontPageController;
	}
}
