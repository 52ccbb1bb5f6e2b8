package org.pritara.serverComms;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.pritara.FrontPageController;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.ServerResponseType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroUtil;

/**
 * Controller for the dialog that sends the log file and the user's notes to the server. It
 * replaces the dialog contents with a wait message and then with a success or error screen.
 */
public class serverUploadLogs {
    FrontPageController frontPageController;
    ProjectMetadataType currentProject;
    String userDocumentPath;

    @FXML
    private VBox bigVBox;

    @FXML
    private HBox bottomHBox;

    @FXML
    private TextArea notesTextArea;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    public void initialize() throws IOException {
        // The focus request is deferred until initialization has finished and the controls are in
        // the scene, so Cancel rather than the notes area starts with focus.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cancelButton.requestFocus();
            }
        });

    }

    /**
     * cancelButton gui button handler.
     * @param event GUI Action
     */
    @FXML
    void doCancel(ActionEvent event) {
        doQuit();
    }

    /**
     * nextButton gui button handler.
     * @param event GUI Action
     * @throws IOException Exception from httpRequests
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {


        // The upload runs off the JavaFX application thread so the blocking HTTP call does not
        // freeze the window. An IOException is printed and replaces the dialog contents with an
        // error message and a Continue button.
        Runnable r = new Runnable() {
            @Override public void run() {
                try {
                    uploadLogsInBackground();
                } catch (IOException e) {
                    e.printStackTrace();
                    Platform.runLater(() -> {
                        bigVBox.getChildren().clear();
                        Label errorLabel = new Label("Error! " + e.getMessage());
                        errorLabel.setTextFill(Color.web("#b82727"));
                        errorLabel.setFont(Font.font("System", 22));
                        Button exitButton = new Button("Continue");
                        exitButton.setOnAction(ev -> doQuit());
                        bigVBox.getChildren().addAll(errorLabel, exitButton);
                    });
                }
            }
        };

        new Thread(r).start();


    }

    /**
     * Uploads log files to the remote server in a background thread.
     * The user enters notes for an error report from the
     * GUI. This is then uploaded to the server. Users receive feedback
     * describing the status of the upload attempt.
     * @throws IOException Exception from httpRequests
     */
    public void uploadLogsInBackground() throws IOException {
        // This method runs on a worker thread, so every change to the scene goes through
        // Platform.runLater. Hiding bottomHBox removes Cancel and Next, so Next cannot start a
        // second upload while this one runs.
        Platform.runLater(() -> {
            bigVBox.getChildren().clear();
            bottomHBox.setVisible(false);
        });

        // The directory string is joined directly with file names, so it is expected to end with a
        // path separator.
        userDocumentPath = straboMicroUtil.getStraboDir();

        String tempName = userDocumentPath+"log.zip";
        File tempFile = new File(tempName);
        // zip4j adds entries to an archive that already exists instead of replacing it, so a
        // log.zip left from an earlier run is deleted first.
        if(tempFile.exists()){
            tempFile.delete();
        } //remove any compressed log left from an earlier upload

        String logFileName = userDocumentPath+"Logs/StraboMicroLog.txt";
        File logFile = new File(logFileName);
        // Only the missing-file case acts; an existing log falls through to the zip and upload
        // steps.
        if(logFile.exists()){

        }else{
            System.out.println("Log File Doesn't exist!!");
            System.out.println("Looking here: "+logFileName);

            //display data on the GUI that upload was an error
            Platform.runLater(() -> {

                // Build an errorbox
                HBox errorHBox = new HBox();
                errorHBox.setAlignment(Pos.CENTER);
                errorHBox.setPrefWidth(1700);

                /*Create a label with the result for the user*/
                Label errorLabel = new Label("Error! Log file not found.");
                errorLabel.setPadding(new Insets(50, 0, 0, 0));
                errorLabel.setAlignment(Pos.CENTER);
                errorLabel.setPrefWidth(1700);
                errorLabel.setTextFill(Color.web("#b82727"));
                errorLabel.setFont(Font.font("System", 22));

                bigVBox.getChildren().add(errorLabel);

                // Exit button
                Button exitButton = new Button("Continue");
                exitButton.setOnAction(e -> doQuit());
                bigVBox.setSpacing(50);
                bigVBox.getChildren().add(exitButton);
            });
            // Nothing is zipped or sent when the log is missing, and the runLater error screen is
            // the only result the user sees.
            return;
        }

        // The archive is written to the same log.zip path that was just deleted.
        ZipFile zipFile = new ZipFile(tempName);
        zipFile.setRunInThread(true);
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);

        zipFile.addFile(logFile);



        HBox pleaseWaitHBox = new HBox();
        pleaseWaitHBox.setAlignment(Pos.CENTER);
        pleaseWaitHBox.setPrefWidth(1700);

        /*Create a label to indicate off to the user that something is happening*/
        Label pleaseWaitLabel = new Label("Please Wait...");
        pleaseWaitLabel.setPadding(new Insets(50, 0, 0, 0));
        pleaseWaitLabel.setAlignment(Pos.CENTER);
        pleaseWaitLabel.setPrefWidth(1700);
        pleaseWaitLabel.setFont(Font.font("System", 22));

        // The label was built on the worker thread, which is allowed while it is not in a scene.
        // It is attached only here, on the FX thread.
        Platform.runLater(() -> {
            bigVBox.getChildren().add(pleaseWaitLabel);
            bigVBox.setSpacing(50);
        });

        /* Prepare a request object.
         The form data sent is:
           log_file = the log file
           email    = the logged in username
           notes    = notes from the text area
         The request is authenticated with the stored username and password.
         */
        String uploadUrl = org.pritara.straboREST.straboREST.getBaseURL() + "/db/logs";
        HttpClientBuilder builder = HttpClientBuilder.create();

        String username = straboPrefs.getString("username");
        String password = straboPrefs.getString("password");
        CredentialsProvider provider = new BasicCredentialsProvider();
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
        // AuthScope.ANY offers these credentials to whatever host or realm challenges the request.
        // HttpClient sends them in answer to that challenge.
        provider.setCredentials(AuthScope.ANY, credentials);
        builder.setDefaultCredentialsProvider(provider);

        CloseableHttpClient httpClient = builder.build();
        try {

        // The multipart body below holds the log, the logged-in username as "email" and the notes
        // text.
        HttpPost httpPost = new HttpPost(uploadUrl);
        straboCredentials.getLogPassword();
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

        // This is the plain log file, while tempName is passed as the file name the server sees
        // for that part.
        File upFile = new File(logFileName);

        // The method signature is httpEntityBuilder.addBinaryBody("parameter",file,Content Type (can be null),Filename as it appears)
        entityBuilder.addBinaryBody("log_file", upFile, ContentType.DEFAULT_BINARY, tempName);

        // set email field to the logged in username
        entityBuilder.addTextBody("email", username);

        // Set message from text box
        entityBuilder.addTextBody("notes", notesTextArea.getText());

        httpPost.setEntity(entityBuilder.build());
        // This blocks the worker thread until the server answers. The response is closed only
        // after the result screen has been queued.
        CloseableHttpResponse response = httpClient.execute(httpPost);
        try {
        System.out.println(response.getStatusLine().getStatusCode());
        HttpEntity returnEntity = response.getEntity();
        // The whole body is read into memory as a string. Reading it consumes the entity before
        // the JSON check.
        String result = EntityUtils.toString(returnEntity);
        System.out.println(result);

        //Remove please wait
        //clear the Please Wait... message
        Platform.runLater(() -> bigVBox.getChildren().clear());


        // Any body that is not valid JSON goes to the generic error branch, whatever the HTTP
        // status code printed above.
        if (straboMicroUtil.isValidJSON(result)) {
            //if reponse is JSON then parse out the message and let the user know what happened

            Gson gson = new Gson();
            // serverResponse is not reassigned, so the lambdas below can capture it and read its
            // message.
            ServerResponseType serverResponse = gson.fromJson(result, ServerResponseType.class);
            System.out.println(serverResponse.message);
            System.out.println("valid");
            System.out.println("Found status:***"+serverResponse.status+"***");
            //check status here and display the message back to the user
            if (serverResponse.status.equals("success")) {

                Platform.runLater(() -> {

                    // Build a message box
                    HBox errorHBox1 = new HBox();
                    errorHBox1.setAlignment(Pos.CENTER);
                    errorHBox1.setPrefWidth(1700);

                    /*Create a label with the result for the user*/
                    Label successLabel = new Label("Success! Error report sent successfully.");
                    successLabel.setPadding(new Insets(50, 0, 0, 0));
                    successLabel.setAlignment(Pos.CENTER);
                    successLabel.setPrefWidth(1700);
                    successLabel.setTextFill(Color.web("#5ccc50"));
                    successLabel.setFont(Font.font("System", 22));

                    bigVBox.getChildren().add(successLabel);

                    // Exit button
                    Button exitButton1 = new Button("Continue");
                    exitButton1.setOnAction(e -> doQuit());
                    bigVBox.setSpacing(50);
                    bigVBox.getChildren().add(exitButton1);


                });

            } else {

                Platform.runLater(() -> {

                    // Build an errorbox
                    HBox errorHBox1 = new HBox();
                    errorHBox1.setAlignment(Pos.CENTER);
                    errorHBox1.setPrefWidth(1700);

                    /*Create a label with the result for the user*/
                    Label errorLabel1 = new Label("Error! " + serverResponse.message);
                    errorLabel1.setPadding(new Insets(50, 0, 0, 0));
                    errorLabel1.setAlignment(Pos.CENTER);
                    errorLabel1.setPrefWidth(1700);
                    errorLabel1.setTextFill(Color.web("#b82727"));
                    errorLabel1.setFont(Font.font("System", 22));

                    bigVBox.getChildren().add(errorLabel1);

                    // Exit button
                    Button exitButton1 = new Button("Continue");
                    exitButton1.setOnAction(e -> doQuit());
                    bigVBox.setSpacing(50);
                    bigVBox.getChildren().add(exitButton1);


                });

            }

        } else {
            // not valid JSON


            Platform.runLater(() -> {

                Jsoup.parse(result);

                // Build an errorbox
                HBox errorHBox1 = new HBox();
                errorHBox1.setAlignment(Pos.CENTER);
                errorHBox1.setPrefWidth(1700);

                /*Create a label with the result for the user*/
                Label errorLabel1 = new Label("Error! Invalid reponse from server: " + Jsoup.parse(result).text());
                errorLabel1.setPadding(new Insets(50, 0, 0, 0));
                errorLabel1.setAlignment(Pos.CENTER);
                errorLabel1.setPrefWidth(1700);
                errorLabel1.setTextFill(Color.web("#b82727"));
                errorLabel1.setFont(Font.font("System", 22));

                bigVBox.getChildren().add(errorLabel1);

                // Exit button
                Button exitButton1 = new Button("Continue");
                exitButton1.setOnAction(e -> doQuit());
                bigVBox.setSpacing(50);
                bigVBox.getChildren().add(exitButton1);

            });

        }

        } finally {
            //close the http response when we are done
            response.close();
        }
        } finally {
            httpClient.close();
        }
    }

    /**
     * Uploads log files to the remote server in a background thread.
     * The user enters notes for an error report from the
     * GUI. This is then uploaded to the server. Users receive feedback
     * describing the status of the upload attempt.
     * @throws IOException Exception from httpRequests
     */
    public void olduploadLogsInBackground() throws IOException {
        Platform.runLater(() -> {
            bigVBox.getChildren().clear();
            bottomHBox.setVisible(false);
        });

        userDocumentPath = straboMicroUtil.getStraboDir();

        String tempName = userDocumentPath+"log.zip";
        File tempFile = new File(tempName);
        if(tempFile.exists()){
            tempFile.delete();
        } //remove any compressed log left from an earlier upload

        String logFileName = userDocumentPath+"Logs/StraboMicroLog.txt";
        File logFile = new File(logFileName);
        if(logFile.exists()){

        }else{
            System.out.println("Log File Doesn't exist!!");
            System.out.println("Looking here: "+logFileName);

            //display data on the GUI that upload was an error
            Platform.runLater(() -> {

                // Build an errorbox
                HBox errorHBox = new HBox();
                errorHBox.setAlignment(Pos.CENTER);
                errorHBox.setPrefWidth(1700);

                /*Create a label with the result for the user*/
                Label errorLabel = new Label("Error! Log file not found.");
                errorLabel.setPadding(new Insets(50, 0, 0, 0));
                errorLabel.setAlignment(Pos.CENTER);
                errorLabel.setPrefWidth(1700);
                errorLabel.setTextFill(Color.web("#b82727"));
                errorLabel.setFont(Font.font("System", 22));

                bigVBox.getChildren().add(errorLabel);

                // Exit button
                Button exitButton = new Button("Close");
                exitButton.setOnAction(e -> doQuit());
                bigVBox.setSpacing(50);
                bigVBox.getChildren().add(exitButton);
            });
            return;
        }

        ZipFile zipFile = new ZipFile(tempName);
        zipFile.setRunInThread(true);
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);

        zipFile.addFile(logFile);



        HBox pleaseWaitHBox = new HBox();
        pleaseWaitHBox.setAlignment(Pos.CENTER);
        pleaseWaitHBox.setPrefWidth(1700);

        /*Create a label to indicate off to the user that something is happening*/
        Label pleaseWaitLabel = new Label("Please Wait...");
        pleaseWaitLabel.setPadding(new Insets(50, 0, 0, 0));
        pleaseWaitLabel.setAlignment(Pos.CENTER);
        pleaseWaitLabel.setPrefWidth(1700);
        pleaseWaitLabel.setFont(Font.font("System", 22));

        Platform.runLater(() -> {
            bigVBox.getChildren().add(pleaseWaitLabel);
            bigVBox.setSpacing(50);
        });


            /* Prepare a request object
             * The response should be JSON with a "status" and a "message"
             * field. A status of "success" means the upload worked; otherwise
             * the message gives details about the error for the user.
             */
        String uploadUrl = org.pritara.straboREST.straboREST.getBaseURL() + "/microLogUpload";
        HttpClientBuilder builder = HttpClientBuilder.create();
        CloseableHttpClient httpClient = builder.build();

        HttpPost httpPost = new HttpPost(uploadUrl);

        // The username is read from preferences and sent as the email field, as in the current
        // upload.
        String username = straboPrefs.getString("username");
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.addBinaryBody("log_file", tempFile, ContentType.DEFAULT_BINARY, tempName);

        // set email field to the logged in username
        entityBuilder.addTextBody("email", username);

        // Set message from text box
        entityBuilder.addTextBody("notes", notesTextArea.getText());

        // Set the upload password
        entityBuilder.addTextBody("micropass", "YOUR_MICRO_PASS");

        httpPost.setEntity(entityBuilder.build());
        CloseableHttpResponse response = httpClient.execute(httpPost);
        System.out.println(response.getStatusLine().getStatusCode());
        HttpEntity returnEntity = response.getEntity();
        String result = EntityUtils.toString(returnEntity);
        System.out.println(result);

        //Remove please wait
        //clear the Please Wait... message
        Platform.runLater(() -> bigVBox.getChildren().clear());


        if (straboMicroUtil.isValidJSON(result)) {

            // parse the JSON response

            Gson gson = new Gson();
            ServerResponseType serverResponse = gson.fromJson(result, ServerResponseType.class);
            System.out.println(serverResponse.message);
            System.out.println("valid");
            System.out.println("Found status:***"+serverResponse.status+"***");
            //check status here and display the message back to the user
            if (serverResponse.status.equals("success")) {

                Platform.runLater(() -> {

                    // Build a message box
                    HBox errorHBox1 = new HBox();
                    errorHBox1.setAlignment(Pos.CENTER);
                    errorHBox1.setPrefWidth(1700);

                    /*Create a label with the result for the user*/
                    Label successLabel = new Label("Success! Log file sent successfully.");
                    successLabel.setPadding(new Insets(50, 0, 0, 0));
                    successLabel.setAlignment(Pos.CENTER);
                    successLabel.setPrefWidth(1700);
                    successLabel.setTextFill(Color.web("#5ccc50"));
                    successLabel.setFont(Font.font("System", 22));

                    bigVBox.getChildren().add(successLabel);

                    // Exit button
                    Button exitButton1 = new Button("Close");
                    exitButton1.setOnAction(e -> doQuit());
                    bigVBox.setSpacing(50);
                    bigVBox.getChildren().add(exitButton1);


                });

            } else {

                Platform.runLater(() -> {

                    // Build an errorbox
                    HBox errorHBox1 = new HBox();
                    errorHBox1.setAlignment(Pos.CENTER);
                    errorHBox1.setPrefWidth(1700);

                    /*Create a label with the result for the user*/
                    Label errorLabel1 = new Label("Error! " + serverResponse.message);
                    errorLabel1.setPadding(new Insets(50, 0, 0, 0));
                    errorLabel1.setAlignment(Pos.CENTER);
                    errorLabel1.setPrefWidth(1700);
                    errorLabel1.setTextFill(Color.web("#b82727"));
                    errorLabel1.setFont(Font.font("System", 22));

                    bigVBox.getChildren().add(errorLabel1);

                    // Exit button
                    Button exitButton1 = new Button("Close");
                    exitButton1.setOnAction(e -> doQuit());
                    bigVBox.setSpacing(50);
                    bigVBox.getChildren().add(exitButton1);


                });

            }

        } else {
            // not valid JSON


            Platform.runLater(() -> {

                // Build an errorbox
                HBox errorHBox1 = new HBox();
                errorHBox1.setAlignment(Pos.CENTER);
                errorHBox1.setPrefWidth(1700);

                /*Create a label with the result for the user*/
                Label errorLabel1 = new Label("Error! Invalid reponse from server: " + response);
                errorLabel1.setPadding(new Insets(50, 0, 0, 0));
                errorLabel1.setAlignment(Pos.CENTER);
                errorLabel1.setPrefWidth(1700);
                errorLabel1.setTextFill(Color.web("#b82727"));
                errorLabel1.setFont(Font.font("System", 22));

                bigVBox.getChildren().add(errorLabel1);

                // Exit button
                Button exitButton1 = new Button("Close");
                exitButton1.setOnAction(e -> doQuit());
                bigVBox.setSpacing(50);
                bigVBox.getChildren().add(exitButton1);

            });

        }

        //close the http response when we are done
        response.close();
    }


    /**
     * Close the window.
     */
    void doQuit() {
        // bottomHBox is hidden but still in the scene, so its window can still be found and closed
        // from any of the result screens.
        Stage thisStage = (Stage) bottomHBox.getScene().getWindow();
        thisStage.close();
    }

    public void setupInterface(){

        // The check runs on key-typed events only. setupInterface must be called after the FXML
        // fields are injected.
        notesTextArea.setOnKeyTyped((e) -> {

            // enable the next button only when notes have been entered
            if (!notesTextArea.getText().equals("")) {
                nextButton.setDisable(false);
            } else {
                nextButton.setDisable(true);
            }

        });
    }

    public void setFrontPageController(FrontPageController frontPageController){
        this.frontPageController = frontPageController;
    }

    public void setCurrentProject(ProjectMetadataType currentProject){
        this.currentProject = currentProject;
    }

}
