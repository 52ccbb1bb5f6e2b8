/*
 * Controller for the wizard page where the user picks the image file for a reference micrograph,
 * or an associated one when requestType is "associated". A caller loads the FXML, sets the
 * project, dataset, sample and display context through the setters, then calls setupInterface and,
 * where needed, enableBack or setupBack. doBrowse stores the chosen file and shares the last
 * visited folder with the front page controller. Next hands the file and all context to the
 * instrument-and-image-info page. Back rebuilds the create-sample page in the same window.
 */
package org.pritara.openProjectPath;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;

public class openProjectLoadReferenceMicrograph {
    // control variables
    FrontPageController frontPageController = null;
    /**
     * Context passed from the previous page through the setters and forwarded unchanged to
     * whichever page comes next.
     */
    ProjectMetadataType currentProject = null;
    DatasetMetadataType currentDataset = null;
    SampleMetadataType currentSample = null;
    /**
     * Chosen image; null until doBrowse picks one or setFile supplies one, and setupBack shows it
     * again when the user returns to this page.
     */
    File file = null;
    VBox vBox = null;
    /**
     * Drives setupInterface (the value "associated" changes the wording) and doCancel (the value
     * "project" turns on Back on the sample page); setRequestType must not pass null, since equals
     * is called on it.
     */
    String requestType = "unset";
    /**
     * Default of 50 is used only if the caller never calls setThumbnailWidth; the value is
     * forwarded to the next page.
     */
    Integer thumbnailWidth = 50;
    StackPane sideBarStackPane = null;
    /**
     * When true, Cancel works as Back and rebuilds the sample page instead of closing the window.
     */
    Boolean backEnabled = false;

    // keeps track of last visited directory
    String lastVisitedDirectory = System.getProperty("user.home");


    @FXML
    private TextField filePath;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;


    @FXML
    void doBrowse(ActionEvent event) {

        // // Get directories to read the lastVisitedDirectory from/send the lastVisitedDirectory to front page controller
        lastVisitedDirectory = frontPageController.getLastVisitedDirectory();
        System.out.println("last visited directory = " + lastVisitedDirectory);

        // // Start file chooser to get image path
        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        FileChooser.ExtensionFilter imageFilter = new FileChooser.ExtensionFilter("Image Files", "*.jpg", "*.png", "*.jpeg", "*.tiff",
                "*.tif");
        fileChooser.getExtensionFilters().add(imageFilter);

        //Start in the last visited directory
        fileChooser.setInitialDirectory(new File(lastVisitedDirectory));

        //Choose single file option
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        // Blocks until the dialog closes and returns null if the user dismisses it.
        file = fileChooser.showOpenDialog(thisStage);
        // A dismissed dialog leaves the earlier file, path text and Next button as they were.
        if (file != null) {
            System.out.println(file.toString());
            // Writes the folder back to the front page controller, so the next browse on any page
            // that reads it starts here.
            frontPageController.setLastVisitedDirectory(file.getParent());
            lastVisitedDirectory = file.getParent();
            filePath.setText(file.toString());
            // Next is revealed once a file is set, so doNext forwards a chosen file.
            nextButton.setVisible(true);
        }

    }


    /**
     * Call this after the FXML is loaded, because it relabels the injected cancel button.
     */
    public void  enableBack(){
        backEnabled = true;
        cancelButton.setText("Back");
    }

    // Interface Setup
    public void setupInterface(){
        System.out.println("Request type = " + requestType);
        // Any value other than "associated" keeps the reference-micrograph layout defined in the
        // FXML.
        if( requestType.equals("associated")){
            refMicroLink.setVisible(false);
            noteLabel.setVisible(false);
            topLabel.setText("Load Associated Micrograph");
        }
    }

    /**
     * Used when returning to this page from a later one: with a file given through setFile it
     * restores the path and Next; with no file the page stays as loaded.
     */
    public void setupBack(){
        if( file != null ){
            filePath.setText(file.toString());
            nextButton.setVisible(true);
        }
    }


    @FXML
    void doCancel(ActionEvent event) throws IOException {
        // Without Back mode, Cancel just closes the wizard window.
        if( !backEnabled ){
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();
        }
        else{
            Stage thisStage = (Stage) nextButton.getScene().getWindow();

            // Loads a fresh sample page, so every piece of context is pushed into its controller
            // before setupBack refills its fields from currentSample.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewSample.fxml"));
            Parent parent = loader.load();
            openProjectCreateNewSample controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setProject(currentProject);
            controller.setDataset(currentDataset);
            controller.setRequestType(requestType);
            controller.setBackSample(currentSample);
            controller.setupBack();
            // The project wizards reach the sample page from the dataset page; Add Sample does not.
            if (requestType.equals("project")) controller.enableBack();
            // Swapping the scene inside the same stage keeps the whole wizard in one window.
            thisStage.setScene(new Scene(parent));
        }
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();

        // Forwards the chosen file and all context to the instrument page and calls its
        // setupInterface after all of its setters.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectInstrumentAndImageInfo.fxml"));
        Parent parent = loader.load();
        openProjectInstrumentAndImageInfo controller = loader.getController();
        controller.setFrontPageController(frontPageController);
        controller.setCurrentProject(currentProject);
        controller.setCurrentDataset(currentDataset);
        controller.setCurrentSample(currentSample);
        controller.setFile(file);
        controller.setvBox(vBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setSideBarStackPane(sideBarStackPane);
        controller.setupInterface();

        thisStage.setScene(new Scene(parent));
    }

    @FXML
    private Hyperlink refMicroLink;

    @FXML
    void doWhatIsMicrograph(ActionEvent event) throws IOException, URISyntaxException {
        // Opens a web search about reference micrographs in the system browser.
        URI newURI = new URI("https://www.google.com/search?hl=&site=&q=reference+micrograph");
        Desktop.getDesktop().browse(newURI);
    }

    // setters
    public void setProject( ProjectMetadataType inProject ){
        currentProject = inProject;
    }

    public void setDataset( DatasetMetadataType inDataset ){
        currentDataset = inDataset;
    }

    public void setSample( SampleMetadataType inSample ){
        currentSample = inSample;
    }

    @FXML
    private Label topLabel;

    public void setVBox( VBox invBox ){
        vBox = invBox;
    }

    public void setRequestType( String inType ){
        requestType = inType;
    }

    public void setThumbnailWidth( Integer inSize){ thumbnailWidth = inSize; }

    public void setFrontPageController( FrontPageController inFrontPageController ){
        frontPageController = inFrontPageController;
    }

    public void setSideBarStackPane( StackPane inStackPane ){ sideBarStackPane = inStackPane; }

    @FXML
    private Label noteLabel;

    //getters

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

}
