/*
 * Packages the current project into a zip and uploads it to the server from a JavaFX dialog.
 * setupInterface asks the server how many copies of the project it already holds and, if there are
 * any, requires the overwrite box before Upload can be pressed. doUpload starts a worker thread
 * that runs zipFolderInBackground, which builds the project PDF and adds it, project.json and five
 * media folders to temp.zip, then calls uploadInBackground to post the archive and show the
 * server's reply. All UI changes from that thread go through Platform.runLater. currentProject
 * must be set before setupInterface, and setupInterface must run before an upload because it
 * creates the overwrite box that the upload reads.
 */
package org.pritara.serverComms;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.pritara.FrontPageController;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.ServerResponseType;
import org.pritara.pdf.straboPDF;
import org.pritara.settings.straboPrefs;
import org.pritara.straboREST.straboREST;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboZip;

public class serverUploadProject {

	/**
	 * Set from currentProject.id in doUpload and used as the project's folder name under
	 * userDocumentPath.
	 */
	String projectFolder;
	/**
	 * Filled in doUpload from straboMicroUtil.getStraboDir(); every local path in the upload is
	 * built by plain string concatenation onto it.
	 */
	String userDocumentPath;
	ProjectMetadataType currentProject;
	FrontPageController frontPageController;
	/**
	 * Created in setupInterface and shown only when the server already has the project;
	 * uploadInBackground reads its state to set the overwrite field, so it must exist before an
	 * upload.
	 */
	CheckBox overwriteCheckBox;

	@FXML
	private VBox allVBox;

	@FXML
	private HBox bottomHBox;

	@FXML
	private Button cancelButton;

	@FXML
	private Button nextButton;

	@FXML
	private TextArea descriptionTextArea;

	@FXML
	private HBox progressHBox;

	@FXML
	private Label progressLabel;

	@FXML
	private ProgressIndicator progressMeter;

	@FXML
	private Label detailsLabel;

	@FXML
	private HBox messageHBox;

	@FXML
	private Label zippingLabel;  // not used


	/**
	 * Closes the dialog without uploading.
	 */
	@FXML
	void doCancel(ActionEvent event) throws IOException {
		doQuit();
	}

	/**
	 * Reads the project paths at click time, then runs zipping and uploading on a new plain thread
	 * so the FX thread stays responsive.
	 */
	@FXML
	void doUpload(ActionEvent event) throws IOException {

		projectFolder = currentProject.id;
		userDocumentPath = straboMicroUtil.getStraboDir();

		// grey out buttons
		nextButton.setDisable(true);
		// Cancel is disabled too. It is enabled again if zipping or uploading fails; otherwise the
		// dialog's exit is the Continue button that replaces both buttons once the server replies.
		cancelButton.setDisable(true);

		// Update label and progress meter
		progressHBox.getChildren().clear();
		// The progress row may hold only the overwrite box put there by checkForExistingProject,
		// so the label and meter are put back in before zipping starts.
		progressHBox.getChildren().add(progressLabel);
		progressHBox.getChildren().add(progressMeter);
		progressHBox.setVisible(true);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					zipFolderInBackground();
				} catch (IOException | InterruptedException | AuthenticationException e) {
					e.printStackTrace();
					// Runs on the worker thread, so UI changes are posted to the FX thread;
					// String.valueOf turns a null exception message into the text "null".
					Platform.runLater(() -> {
						progressLabel.setText("Error!");
						detailsLabel.setVisible(true);
						detailsLabel.setText(String.valueOf(e.getMessage()));
						cancelButton.setDisable(false);
					});
				}
			}
		};
		new Thread(r).start();

	}

	/**
	 * Builds the overwrite box before the server check, because the check may place that box in
	 * the progress row.
	 */
	public void setupInterface() throws IOException {

		overwriteCheckBox = new CheckBox("Project Already Exists. Overwrite?");
		// Upload is only enabled again once overwrite is selected
		overwriteCheckBox.setOnAction(e -> {
			if (overwriteCheckBox.isSelected()) {
				nextButton.setDisable(false);
			} else {
				nextButton.setDisable(true);
			}
		});

		checkForExistingProject();

	}

	/**
	 * Sends a GET for the project's count on the server; a count above zero swaps the progress row
	 * for the overwrite box and disables Upload.
	 */
	void checkForExistingProject() throws IOException {
		JsonObject object = straboREST.doGet(straboREST.getBaseURL() + "/microdb/projectCount/" + currentProject.id);
		// TODO add error handling if doGet returns error

		Integer projectCount = object.get("count").getAsInt();
		System.out.println(projectCount);

		if (projectCount > 0) {
			progressHBox.getChildren().clear();
			progressHBox.getChildren().add(overwriteCheckBox);
			progressHBox.setVisible(true);
			nextButton.setDisable(true);
		}
	}

	/**
	 * Adds one project subfolder under currentProject.id/folderName/ and moves the meter from
	 * startPercent to endPercent as files are added. The emptied saveTemp folder is added first
	 * under that name, so the folder entry appears in the zip even when the source folder is empty
	 * or absent.
	 */
	public void addFolderToZip(ZipFile zipFile, ProgressMonitor mon, String folderName, Integer startPercent, Integer endPercent) throws ZipException, InterruptedException {

		File saveTempDir = new File(userDocumentPath + "/saveTemp/");  // NOTE: may need to recursively empty this folder
		if (!saveTempDir.exists()) {saveTempDir.mkdirs();}

		// Only the direct children of saveTemp are deleted.
		if (saveTempDir.listFiles().length > 0) {
			for (File thisFile : saveTempDir.listFiles()) {
				thisFile.delete();
			}
		}

		ZipParameters theseParameters = new ZipParameters();
		theseParameters.setCompressionMethod(CompressionMethod.DEFLATE);
		theseParameters.setCompressionLevel(CompressionLevel.NORMAL);

		// Name and add parent folder
		theseParameters.setFileNameInZip(currentProject.id + "/" + folderName + "/");
		zipFile.addFolder(saveTempDir,theseParameters);

		// The archive runs in its own thread, so addFolder returns at once; polling every 100 ms
		// until READY, then checkResult, keeps the next add from starting before this one ends.
		while( !mon.getState().equals(ProgressMonitor.State.READY) ) {
			Thread.sleep(100);
		}
		straboZip.checkResult(mon);

		// Only the top-level entries of the project subfolder are listed and added.
		File folderToSave = new File(userDocumentPath + "/" + currentProject.id + "/" + folderName);
		if (folderToSave.exists()) {
			if (folderToSave.listFiles().length > 0) {

				Integer fileNum = 1;
				Integer numFiles = folderToSave.listFiles().length;
				Double startVal =  Double.valueOf(startPercent) / 100.0;
				Double endVal = Double.valueOf(endPercent) / 100.0;
				Double deltaVal = endVal - startVal;

				for (File thisFile : folderToSave.listFiles()) {
					// Maps the file count onto this folder's share of the meter; with startPercent
					// 20, endPercent 40 and 4 files, file 2 gives 2/4 × 0.20 + 0.20 = 0.30.
					Double progressAmount = Double.valueOf(fileNum) / Double.valueOf(numFiles);
					Double updateVal = progressAmount * deltaVal + startVal;  // gets updated val for progress meter
					ZipParameters nextParameters = new ZipParameters();
					nextParameters.setCompressionMethod(CompressionMethod.DEFLATE);
					nextParameters.setCompressionLevel(CompressionLevel.NORMAL);
					nextParameters.setFileNameInZip(currentProject.id + "/" + folderName + "/" + thisFile.getName());
					zipFile.addFile(thisFile,nextParameters);
					while( !mon.getState().equals(ProgressMonitor.State.READY) ) {
						Thread.sleep(100);
					}
					straboZip.checkResult(mon);

					// updateVal is a new local on each pass, so the lambda captures that file's
					// value.
					Platform.runLater(() -> progressMeter.setProgress(updateVal));
					fileNum++;
				}

			}
		} else {
			System.out.println("folder to save doesn't exist.");
		}

		// Removes the temporary folder after its contents were deleted above.
		saveTempDir.delete();

	}

	/**
	 * Runs on the worker thread from doUpload. It fills temp.zip in a fixed order (PDF,
	 * project.json, then the five folders), waiting on the zip monitor after every add, and then
	 * starts the upload on the same thread.
	 */
	void zipFolderInBackground() throws IOException, InterruptedException, AuthenticationException {

		Platform.runLater(() -> detailsLabel.setVisible(true));

		String tempName = userDocumentPath + "temp.zip";
		File tempFile = new File(tempName);
		// An existing temp.zip is removed so the archive is created fresh and not added to an
		// older one.
		if (tempFile.exists()) {
			tempFile.delete();
		}

		ZipFile zipFile = new ZipFile(tempName);
		// With this set, every add call returns before it is done, which is why each one is
		// followed by a wait on the monitor.
		zipFile.setRunInThread(true);
		ProgressMonitor mon = zipFile.getProgressMonitor();
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(CompressionMethod.DEFLATE);
		parameters.setCompressionLevel(CompressionLevel.NORMAL);

		// Set root folder for zip
		parameters.setRootFolderNameInZip(currentProject.id);

		// NOTE: update message about creating the PDF
		Platform.runLater(()->progressLabel.setText("Creating Project PDF..."));

		// create project PDF and save in zip/ Add a consumer to the straboPDF object that
		// updates the progressMeter before it is sent to the pdf object
		Consumer<Double> progressConsumer = (Double value) -> Platform.runLater(() -> progressMeter.setProgress(value));

		// Create a PDF and set current project, and add the progress consumer for the progress meter
		straboPDF pdf = new straboPDF();
		pdf.setCurrentProject(currentProject);
		pdf.setProgressConsumer(progressConsumer);

		// Default PDF file name
		String tempPDFFileName = straboMicroUtil.getTempPDFFileName();
		pdf.buildProjectPDF(tempPDFFileName);

		// add the PDF to the zip
		zipFile.addFile(new File(tempPDFFileName),parameters);
		while( !mon.getState().equals(ProgressMonitor.State.READY) ) {
			Thread.sleep(100);
		}
		straboZip.checkResult(mon);

		// Zip up project.json first
		// then associatedFiles
		// then compositeImages
		// then compositeThumbnails
		// then thumbnailImages
		// then uiImages

		Platform.runLater(()->progressLabel.setText("Compressing Project..."));
		// Adds the project's JSON file from the project folder.
		zipFile.addFile(new File(userDocumentPath + projectFolder +  "/project.json"),parameters);
		while( !mon.getState().equals(ProgressMonitor.State.READY) ) {
			Thread.sleep(100);
		}
		straboZip.checkResult(mon);

		// make sure the associatedFiles folder exists
		File associatedFilesDir = new File(userDocumentPath + projectFolder +  "/associatedFiles/");
		// Creating associatedFiles here means addFolderToZip finds it even for a project with no
		// associated files.
		if (!associatedFilesDir.exists()) {
			associatedFilesDir.mkdirs();
		}

		Platform.runLater(()->detailsLabel.setText("Compressing Associated Files..."));
		// The five folders each take a 20-point slice of the meter. The setProgress calls between
		// them snap the meter to each slice's edge, which matters when a folder adds no files and
		// so never moves it.
		addFolderToZip(zipFile, mon, "associatedFiles", 0, 20);

		Platform.runLater(() -> {
			progressMeter.setProgress(0.20);
			detailsLabel.setText("Compressing Composite Images...");
		});
		addFolderToZip(zipFile, mon, "compositeImages", 20, 40);

		Platform.runLater(() -> {
			progressMeter.setProgress(0.40);
			detailsLabel.setText("Compressing Composite Thumbnails...");
		});
		addFolderToZip(zipFile, mon, "compositeThumbnails", 40, 60);

		Platform.runLater(() -> {
			progressMeter.setProgress(0.60);
			detailsLabel.setText("Compressing Clean Thumbnails...");
		});

		addFolderToZip(zipFile, mon, "thumbnailImages", 60, 80);

		Platform.runLater(() -> {
			progressMeter.setProgress(0.80);
			detailsLabel.setText("Compressing UI Images...");
		});

		addFolderToZip(zipFile, mon, "uiImages", 80, 100);

		Platform.runLater(() -> progressMeter.setProgress(1.0));

		Platform.runLater(() -> {
			progressMeter.setProgress(1.0);
			detailsLabel.setVisible(true);
			detailsLabel.setText("Please wait...");
		});

		// 1 second delay before the upload starts
		Thread.sleep(1000);

		Platform.runLater(() -> detailsLabel.setVisible(false));

		// The upload runs on this same worker thread, only after every zip step has finished.
		uploadInBackground();

	}

	void doQuit() {
		Stage thisStage = (Stage) bottomHBox.getScene().getWindow();
		thisStage.close();
	}

	/**
	 * Posts temp.zip as a multipart form with Basic credentials from the saved preferences. The
	 * upload callback drives the meter, and the reply is shown in one of three layouts: success, a
	 * JSON error, or a non-JSON reply.
	 */
	void uploadInBackground() throws IOException, AuthenticationException {

		Platform.runLater(()->{
			progressLabel.setText("Uploading Project...");
			detailsLabel.setText("");
			detailsLabel.setVisible(true); // hidden after the zip step; it shows the server's reply below
			progressMeter.setProgress(0.0);
		});

		String textFileName = userDocumentPath + "temp.zip";
		String uploadUrl = straboREST.getBaseURL() + "/microdb/project";
		String username = straboPrefs.getString("username");
		String password = straboPrefs.getString("password");

		CredentialsProvider provider = new BasicCredentialsProvider();
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
		provider.setCredentials(AuthScope.ANY, credentials);

		HttpClientBuilder builder = HttpClientBuilder.create();
		builder.setDefaultCredentialsProvider(provider);

		CloseableHttpClient httpClient = builder.build();

		HttpPost					post			= new HttpPost(uploadUrl);

		// Adds the Basic authorization header to the request directly, so credentials go with the
		// first request instead of waiting for a challenge.
		post.setHeader(new BasicScheme(StandardCharsets.UTF_8).authenticate(credentials, post, null));

		File fileToUpload = new File(textFileName);

		String doOverwrite = "no";
		if (overwriteCheckBox.isSelected()) {
			doOverwrite = "yes";
		}

		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		// The archive goes in the "microProject" part, with the full local path as its file name.
		entityBuilder.addBinaryBody("microProject", fileToUpload, ContentType.DEFAULT_BINARY, textFileName);
		entityBuilder.addTextBody("overwrite", doOverwrite);

		entityBuilder.addTextBody("project_id", currentProject.id);

		HttpEntity entity = entityBuilder.build();

		// The callback is posted to the FX thread. At 100 the meter gives way to an animated image
		// because the server is still working after the whole body is sent.
		ProgressHttpEntityWrapper.ProgressCallback progressCallback = (progress)->{

			Platform.runLater(()->{

				// Once the upload reaches 100%, replace the meter with an animated image
				// while the server populates the database.
				if (progress == 100) {
					progressHBox.getChildren().clear();
					progressHBox.getChildren().add(progressLabel);

					Image animatedImage = new Image("org/pritara/images/atom.gif");
					ImageView animatedImageView = new ImageView(animatedImage);
					animatedImageView.fitWidthProperty().set(75);
					animatedImageView.setPreserveRatio(true);
					progressHBox.getChildren().add(animatedImageView);
					detailsLabel.setText("Please wait...");
					progressLabel.setText("Populating Database...");
				} else {
					progressMeter.setProgress(progress/100);
				}

			});

		};

		// Wrapping the multipart entity lets the callback hear how much of the body has been sent.
		ProgressHttpEntityWrapper progressHttpEntity = new ProgressHttpEntityWrapper(entity, progressCallback);
		post.setEntity(progressHttpEntity);

		String result;
		// The finally block closes the client even when execute or reading the reply throws; the
		// exception then reaches the catch in doUpload, which enables Cancel again.
		try {
			HttpResponse response = httpClient.execute(post);
			System.out.println(response.getStatusLine().getStatusCode());

			HttpEntity returnEntity = response.getEntity();
			result = EntityUtils.toString(returnEntity);
		} finally {
			httpClient.close();
		}

		System.out.println(result);

		// Server errors may come back as HTML rather than valid JSON

		if (straboMicroUtil.isValidJSON(result)) {

			// Use a GSON type to hold this
			Gson gson = new Gson();
			ServerResponseType serverResponse = gson.fromJson(result, ServerResponseType.class);

			System.out.println(serverResponse.message);
			// result is a valid JSON
			System.out.println("valid");

			// If successful, the server will send success so we know we are good to go
			System.out.println("Found status:***" + serverResponse.status + "***");
			// Any status other than "success" goes to the error layout.
			if (serverResponse.status.equals("success")) {

				// The success layout leaves out the description area, and a Continue button that
				// closes the dialog replaces both buttons.
				Platform.runLater(()->{
					allVBox.getChildren().clear();
					allVBox.getChildren().addAll(progressHBox,messageHBox);

					progressHBox.getChildren().clear();
					progressHBox.getChildren().add(progressLabel);

					progressLabel.setText("Success!  ");
					progressLabel.setTextFill(Color.web("#33991f"));

					nextButton.setDisable(false);
					bottomHBox.getChildren().clear();
					Button continueButton = new Button("Continue");
					continueButton.setOnAction(e -> doQuit());
					bottomHBox.getChildren().add(continueButton);
					detailsLabel.setText(serverResponse.message);
				});

			} else {

				// A JSON error shows the server's message and the raw reply text in the
				// description area.
				Platform.runLater(() -> {
					allVBox.getChildren().clear();
					allVBox.getChildren().addAll(progressHBox, messageHBox, descriptionTextArea);

					descriptionTextArea.setText(result);

					progressHBox.getChildren().clear();
					progressHBox.getChildren().add(progressLabel);
					progressLabel.setText("Error!");
					progressLabel.setTextFill(Color.web("#d6111f"));
					nextButton.setDisable(false);
					bottomHBox.getChildren().clear();
					Button continueButton = new Button("Continue");
					continueButton.setOnAction(e -> doQuit());
					bottomHBox.getChildren().add(continueButton);
					detailsLabel.setText(serverResponse.message);
				});

			}
		} else {
			// result is not a valid JSON

			Platform.runLater(()->{
				// A reply that is not JSON is parsed as HTML, and only its body text is shown, so
				// the user sees the server's message without markup.
				allVBox.getChildren().clear();
				allVBox.getChildren().addAll(progressHBox, messageHBox, descriptionTextArea);

				progressHBox.getChildren().clear();
				progressHBox.getChildren().add(progressLabel);
				progressLabel.setText("Error!");
				progressLabel.setTextFill(Color.web("#d6111f"));
				nextButton.setDisable(false);
				bottomHBox.getChildren().clear();
				Button continueButton = new Button("Continue");
				continueButton.setOnAction(e -> doQuit());
				bottomHBox.getChildren().add(continueButton);
				detailsLabel.setText("The following error was reported by the server:");

				Document doc = Jsoup.parse(result);
				String text = doc.body().text();


				descriptionTextArea.setText(text);
			});

		}

		// the temp zip is left in place
		String tempName = userDocumentPath + "temp.zip";
		File tempFile = new File(tempName);
		if (tempFile.exists()) {
		}

	}

	/**
	 * Plain accessors; the project must be set before setupInterface or an upload uses its id.
	 */
	public ProjectMetadataType getCurrentProject() {return currentProject; }
	public void setCurrentProject(ProjectMetadataType currentProject) { this.currentProject = currentProject; }

	public FrontPageController getFrontPageController() {return frontPageController; }
	public void setFrontPageController(FrontPageController frontPageController) { this.frontPageController = frontPageController; }

}
