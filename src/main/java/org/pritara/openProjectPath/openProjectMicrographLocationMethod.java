/*
 * Controller for the wizard step where the user chooses how an associated micrograph will be
 * placed on its parent, using four radio buttons in one toggle group with the scaled rectangle as
 * the default. Callers set the context through the setters, then call setupInterface and, when
 * returning from a later page, setupBack. Next reads the label of the selected button; the
 * approximate-point and scaled-rectangle choices open the set-scale page with that label as the
 * location method. Back either closes the window in location-edit mode or rebuilds the micrograph
 * metadata page from currentMicrograph.
 */
package org.pritara.openProjectPath;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;

public class openProjectMicrographLocationMethod {
    // control variables
    FrontPageController frontPageController = null;
    ProjectMetadataType currentProject = null;
    DatasetMetadataType currentDataset = null;
    SampleMetadataType currentSample = null;
    /**
     * Micrograph being built; doCancel reads its instrument and image type, so it must be set
     * before Back is pressed outside location-edit mode.
     */
    MicrographMetadataType currentMicrograph = null;
    File currentFile = null;
    VBox vBox = null;
    String requestType = "unset";
    Integer thumbnailWidth = 50;
    StackPane sideBarStackPane = null;
    /**
     * True when only the location is being edited: Cancel then closes the window, and the button
     * keeps its label from the FXML.
     */
    Boolean locationEdit = false;
    /**
     * Not used on this page except to pass it back to the metadata page on Back.
     */
    Boolean isEdit = false;
    /**
     * Label text of the radio button to reselect in setupBack; it must be non-null before
     * setupBack runs.
     */
    String backLocationMethod = null;

    // toggle group
    ToggleGroup group = new ToggleGroup();

    @FXML
    private RadioButton notLocatedRadioButton;

    @FXML
    private RadioButton approximatePointRadioButton;

    @FXML
    private RadioButton gridCoordinatesRadioButton;

    @FXML
    private RadioButton scaledRectangleRadioButton;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    /**
     * Outside location-edit mode the cancel button leads back to the metadata page, so it is
     * labelled to match.
     */
    public void setupInterface(){
        //Set cancel button text to back if required
        if( !locationEdit ) {
            cancelButton.setText("Back");
        }
    }

    @FXML
    void initialize(){
        // The FXML fields are injected before initialize runs, so the buttons can be grouped here.
        notLocatedRadioButton.setToggleGroup(group);
        approximatePointRadioButton.setToggleGroup(group);
        gridCoordinatesRadioButton.setToggleGroup(group);
        scaledRectangleRadioButton.setToggleGroup(group);
        // With this default selected, getSelectedToggle in doNext returns a button unless
        // something later clears the selection.
        scaledRectangleRadioButton.setSelected(true);
    }

    @FXML
    void doCancel(ActionEvent event) throws IOException {

        // If edit mode close the window
        if( locationEdit ){
            System.out.println("Cancel Button Pressed.");
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();
        }
        // else go back to micrograph metadata page
        else{
            Stage thisStage = (Stage) nextButton.getScene().getWindow();

            // Rebuilds the metadata page with the in-progress micrograph as its edit micrograph,
            // so that page's setupBack can refill name, polish and notes.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectMicrographMetadata.fxml"));
            Parent parent = loader.load();
            openProjectMicrographMetadata controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setCurrentProject(currentProject);
            controller.setCurrentDataset(currentDataset);
            controller.setCurrentSample(currentSample);
            controller.setCurrentFile(currentFile);
            controller.setVBox(vBox);
            controller.setRequestType(requestType);
            controller.setThumbnailWidth(thumbnailWidth);
            controller.setSideBarStackPane(sideBarStackPane);
            controller.setEdit(isEdit);
            controller.setCurrentInstrument(currentMicrograph.instrument);
            controller.setImageType(currentMicrograph.imageType);
            controller.setEditMicrograph(currentMicrograph);
            controller.setupInterface();
            // setupBack comes after setupInterface, so the restored values are applied to the
            // configured form.
            controller.setupBack();

            thisStage.setScene(new Scene(parent));
        }
    }

    public void setupBack(){
        // Matches the exact radio button labels; any other value, such as "Locate by known grid
        // coordinates", leaves the default scaled rectangle selected.
        if( backLocationMethod.equals("Locate as a scaled rectangle")){
            scaledRectangleRadioButton.setSelected(true);
        }

        if( backLocationMethod.equals("Locate by an approximate point")){
            approximatePointRadioButton.setSelected(true);
        }
    }


    @FXML
    void doNext(ActionEvent event) throws IOException {
        // get selected radio button
        RadioButton rbSelected = (RadioButton) group.getSelectedToggle();
        // get text of selected radio button
        String locationMethod = rbSelected.getText();
        if( locationMethod.equals("Not Located") ){
            System.out.println("Go back to main page");
        }
        else if (locationMethod.equals("Locate by known grid coordinates")  ) {
            System.out.println("Go to grid coordinates screen");
        }
        else{
            // Reached by both the approximate-point and scaled-rectangle choices; the label passed
            // as locationMethod tells the next page which one was picked.
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectSetMicrographScale.fxml"));
            Parent parent = loader.load();
            openProjectSetMicrographScale controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setProject(currentProject);
            controller.setDataset(currentDataset);
            controller.setSample(currentSample);
            controller.setFile(currentFile);
            controller.setvBox(vBox);
            controller.setRequestType(requestType);
            controller.setThumbnailWidth(thumbnailWidth);
            controller.setMicrograph(currentMicrograph);
            controller.setLocationMethod(locationMethod);
            controller.setSideBarStackPane(sideBarStackPane);
            // Passing locationEdit on lets the scale page know it is part of a location edit
            // rather than a new micrograph.
            controller.setLocationEdit(locationEdit);
            controller.setupInterface();

            thisStage.setScene(new Scene(parent));
        }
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

    public void setMicrograph( MicrographMetadataType inMicrograph ){
        currentMicrograph = inMicrograph;
    }

    public void setFile( File inFile ){
        currentFile = inFile;
    }
    public void setvBox( VBox inVBox ){
        vBox = inVBox;
    }

    public void setRequestType( String inType ){
        requestType = inType;
    }

    public void setThumbnailWidth( Integer inSize){ thumbnailWidth = inSize; }

    public void setFrontPageController( FrontPageController inFrontPageController ){
        frontPageController = inFrontPageController;
    }

    public void setSideBarStackPane( StackPane inStackPane ){ sideBarStackPane = inStackPane; }
    //getters


    public Boolean getLocationEdit() {
        return locationEdit;
    }

    public void setLocationEdit(Boolean locationEdit) {
        this.locationEdit = locationEdit;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public Boolean getEdit() {
        return isEdit;
    }

    public void setEdit(Boolean edit) {
        isEdit = edit;
    }

    public String getBackLocationMethod() {
        return backLocationMethod;
    }

    public void setBackLocationMethod(String backLocationMethod) {
        this.backLocationMethod = backLocationMethod;
    }
}
