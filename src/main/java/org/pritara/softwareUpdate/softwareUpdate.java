/*
 * Builds the update-check dialog at runtime. After setInVersion supplies the installed version,
 * setupInterface asks straboREST whether the server is reachable. If it is, the method compares
 * the server's version with the local one and fills contentVBox with one of three messages,
 * browser links and a startup-check checkbox. If it is not, the method shows an offline image and
 * error text. doCancel writes the checkbox state back to straboPrefs and closes the window.
 * setupInterface adds children without clearing them, so calling it twice would add a second set.
 */
package org.pritara.softwareUpdate;

import com.google.gson.JsonObject;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import org.pritara.settings.straboPrefs;
import org.pritara.straboREST.straboREST;

public class softwareUpdate {
    /**
     * Dotted version string of the installed app; setupInterface splits it, so it must be set
     * through setInVersion first.
     */
    String inVersion = null;
    /**
     * Stays null in the offline branch; doCancel uses that to skip saving the startup preference.
     */
    CheckBox updateOnStartCheckBox = null;

    @FXML
    private VBox contentVBox;

    @FXML
    private Button nextButton;//this is really the cancel button

    @FXML
    private AnchorPane mainAnchorPane;

    @FXML
    private Label topLabel;

    public void initialize() {
        // runLater queues the focus request on the FX thread instead of making it while the FXML
        // is still loading, so it runs after the current loading work finishes.
        Platform.runLater( () -> {nextButton.requestFocus();} );
    }

    public void setupInterface() throws IOException {
        //Check to see if the server is reachable.
        if (straboREST.isOnline()) {
            //All good, don't change the mainAnchorPane.  Get the version, etc.
            JsonObject versionObject = straboREST.getVersionFromServer();
            // JsonObject.get returns null for a missing key, so a response without "version" fails
            // here with a NullPointerException.
            String serverVersion = versionObject.get("version").getAsString();
            // split takes a regex, so the dot is escaped; "2.3.14" gives three parts.
            String[] localParts = inVersion.split("\\.");
            String[] serverParts = serverVersion.split("\\.");

            // Both stay 0 unless each version has exactly three parts; in that case they compare
            // equal and the "latest version" message is shown, for example for "2.3" against
            // "2.4.0".
            Integer integerLocalVal = 0;
            Integer integerServerVal = 0;
            if (localParts.length == 3 && serverParts.length == 3) {
                // Packs major.minor.patch into one number: 2.3.14 gives 2*10000 + 3*100 + 14 =
                // 20314. The ordering matches version order while minor and patch stay below 100.
                // Integer.parseInt throws NumberFormatException for a part such as "14-beta".
                integerLocalVal = (Integer.parseInt(localParts[2]) * 1) + (Integer.parseInt(localParts[1]) * 100) + (Integer.parseInt(localParts[0]) * 10000);
                integerServerVal = (Integer.parseInt(serverParts[2]) * 1) + (Integer.parseInt(serverParts[1]) * 100) + (Integer.parseInt(serverParts[0]) * 10000);
                System.out.println("integer local val: " + integerLocalVal);
                System.out.println("integer server val: " + integerServerVal);
            }


            // Server ahead: server 2.4.0 (20400) against local 2.3.14 (20314) lands here and
            // offers the download.
            if (integerServerVal > integerLocalVal) {
                //the current installed version is older than the server version, prompt for download/upgrade
                Label descLabel = new Label("There is a new version of StraboMicro (" + serverVersion +
                        ") available for download.\nYou are currently using version " + inVersion);
                descLabel.setTextAlignment(TextAlignment.CENTER);
                contentVBox.getChildren().add(descLabel);

                Hyperlink downloadVersionHyperLink = new Hyperlink();
                downloadVersionHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                downloadVersionHyperLink.setText("Download Version " + serverVersion);
                downloadVersionHyperLink.setOnAction(e->{
                    URI newURI = null;
                    try {
                        newURI = new URI("https://spotserver.example/micro");
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Desktop.browse opens the address in the system's default browser; an
                        // IOException from it is only printed.
                        Desktop.getDesktop().browse(newURI);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                //The changelog link
                Hyperlink changelogHyperLink = new Hyperlink();
                changelogHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                changelogHyperLink.setText("(Changelog)");
                changelogHyperLink.setOnAction(e->{
                    URI newURI = null;
                    try {
                        newURI = new URI("https://spotserver.example/micro/changelog");
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        Desktop.getDesktop().browse(newURI);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                HBox linkHBox = new HBox();
                linkHBox.setSpacing(5.0);
                linkHBox.setAlignment(Pos.CENTER);
                linkHBox.getChildren().add(downloadVersionHyperLink);
                // Both links sit in one centred row, 5 pixels apart, below the message.
                linkHBox.getChildren().add(changelogHyperLink);


                contentVBox.getChildren().add(linkHBox);

            } else if (integerServerVal.equals(integerLocalVal)) {
                //The current version is the latest version
                Label descLabel = new Label("You are currently running the latest version (" + inVersion +
                        ") of StraboMicro.\nNo Update Necessary.");
                // Centred text keeps the two-line message aligned with the centred link row added
                // below it.
                descLabel.setTextAlignment(TextAlignment.CENTER);
                contentVBox.getChildren().add(descLabel);

                //The changelog link
                Hyperlink changelogHyperLink = new Hyperlink();
                changelogHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                changelogHyperLink.setText("(Changelog)");
                changelogHyperLink.setOnAction(e->{
                    URI newURI = null;
                    try {
                        newURI = new URI("https://spotserver.example/microchangelog");
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        Desktop.getDesktop().browse(newURI);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                HBox linkHBox = new HBox();
                linkHBox.setSpacing(5.0);
                linkHBox.setAlignment(Pos.CENTER);
                linkHBox.getChildren().add(changelogHyperLink);


                contentVBox.getChildren().add(linkHBox);

            } else {

                //Installed version is newer than server version, people are on beta.  Don't prompt for updates.
                Label descLabel = new Label("You are currently running a beta version (" + inVersion +
                        ") of StraboMicro.\nNo Update Necessary.");
                // Reached when the local number is larger, for example local 2.5.0 (20500) against
                // server 2.4.9 (20409).
                descLabel.setTextAlignment(TextAlignment.CENTER);
                contentVBox.getChildren().add(descLabel);

                //The changelog link
                Hyperlink changelogHyperLink = new Hyperlink();
                changelogHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                changelogHyperLink.setText("(Changelog)");
                changelogHyperLink.setOnAction(e->{
                    URI newURI = null;
                    try {
                        newURI = new URI("https://spotserver.example/microchangelog");
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        Desktop.getDesktop().browse(newURI);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                HBox linkHBox = new HBox();
                linkHBox.setSpacing(5.0);
                linkHBox.setAlignment(Pos.CENTER);
                linkHBox.getChildren().add(changelogHyperLink);


                contentVBox.getChildren().add(linkHBox);

            }
            //Check for Updates On Startup
            updateOnStartCheckBox = new CheckBox("Check for updates on startup");
            // Only the exact text "on" checks the box; a key that was never set reads as the empty
            // string and leaves it unchecked.
            if (straboPrefs.getString("checkForUpdatesOnStartup").equals("on"))
                updateOnStartCheckBox.setSelected(true);
            // Any toggle relabels the button to Save; the preference is written in doCancel, not
            // here.
            updateOnStartCheckBox.setOnAction( event -> {
                //Button should change to save
                nextButton.setText("Save");
            });
            contentVBox.getChildren().add(updateOnStartCheckBox);

        } else {
            //NO network.
            topLabel.setText("Network Unavailable");
            // The offline layout sets a 600 by 400 preferred size to fit the image and the
            // explanation.
            mainAnchorPane.setPrefWidth(600.0);
            mainAnchorPane.setPrefHeight(400.0);

            // A string without a scheme is resolved by Image as a classpath resource.
            Image offlineImage = new Image("org/pritara/images/offline.png");
            ImageView offlineImageView = new ImageView(offlineImage);
            offlineImageView.setFitWidth(200.0);
            offlineImageView.setFitHeight(200.0);
            contentVBox.getChildren().add(offlineImageView);

            Label errorLabel = new Label("The PritaRa server is unreachable.\n" +
                    "This could be caused by your internet connection or the server may be experiencing issues.\n" +
                    "Please try connecting again later.\n\n");
            // Wrapping lets the long explanation break across lines inside the pane instead of
            // being cut off.
            errorLabel.setWrapText(true);
            errorLabel.setTextAlignment(TextAlignment.CENTER);
            contentVBox.getChildren().add(errorLabel);
        }
    }

    public void setInVersion(String inVersion) {
        this.inVersion = inVersion;
    }

    @FXML
    void doCancel(ActionEvent event) {
        //The checkbox only exists when the server was reachable
        if (updateOnStartCheckBox != null) {
            // Writes "on" or "off" explicitly, so after a save the key holds one of the two values
            // the checkbox setup reads.
            if (updateOnStartCheckBox.isSelected())
                straboPrefs.setString("checkForUpdatesOnStartup", "on");
            else
                straboPrefs.setString("checkForUpdatesOnStartup", "off");
        }
        // The dialog's stage is taken from nextButton's scene, so the button must still be
        // attached to that scene.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

}
