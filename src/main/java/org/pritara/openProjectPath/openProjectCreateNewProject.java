/*
 * Collects project metadata as the first page of a wizard that continues to the dataset page in
 * the same window. doNext builds a fresh ProjectMetadataType from the form, keeping the id of
 * backProject only in edit mode, and hands it forward without saving it. The dataset page can
 * return that object here as backProject, and setupBack then refills the form from it. Edit mode
 * needs setEdit(true) and setCurrentDataset before doNext, and setupBack needs backProject to be
 * set.
 */
package org.pritara.openProjectPath;

import java.io.IOException;
import java.time.LocalDate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.ProjectMetadataType;

public class openProjectCreateNewProject {
	FrontPageController frontPageController = null;
	String requestType = null;
	ProjectMetadataType backProject = null;
	DatasetMetadataType currentDataset = null;
	/**
	 * Null is treated the same as false: a new id is generated and the dataset page is not put
	 * into edit mode.
	 */
	Boolean edit = null;
	String refreshType = null;
		
    @FXML
    private Label topLabel;

    @FXML
    private TextField name;

    @FXML
    private DatePicker startDate;

    @FXML
    private DatePicker endDate;

    @FXML
    private TextField purposeOfStudy;

    @FXML
    private TextField otherTeamMembers;

    @FXML
    private TextField areaOfInterest;

    @FXML
    private TextField gpsDatum;

    @FXML
    private TextField magneticDeclination;

    @FXML
    private TextArea notes;

    @FXML
    private Button nextButton;
    
    public void setupBack() {
    	if (this.backProject.name != null) { this.name.setText(this.backProject.name); }
    	// Parses ISO dates such as "2021-03-05", the same form doNext writes through
    	// LocalDate.toString. Any other format throws DateTimeParseException.
    	if (this.backProject.startDate != null) { this.startDate.setValue(LocalDate.parse(this.backProject.startDate)); }
    	if (this.backProject.endDate != null) { this.endDate.setValue(LocalDate.parse(this.backProject.endDate)); }
    	if (this.backProject.purposeOfStudy != null) { this.purposeOfStudy.setText(this.backProject.purposeOfStudy); }
    	if (this.backProject.otherTeamMembers != null) { this.otherTeamMembers.setText(this.backProject.otherTeamMembers); }
    	if (this.backProject.areaOfInterest != null) { this.areaOfInterest.setText(this.backProject.areaOfInterest); }
    	if (this.backProject.gpsDatum != null) { this.gpsDatum.setText(this.backProject.gpsDatum); }
    	if (this.backProject.magneticDeclination != null) { this.magneticDeclination.setText(this.backProject.magneticDeclination); }
    	if (this.backProject.notes != null) { this.notes.setText(this.backProject.notes); }    	    	
    }
    
    @FXML void doNext(ActionEvent event) throws IOException {
    	
    	// Only the fields set below are filled, so anything else backProject held is not copied
    	// into the new object.
    	ProjectMetadataType currentProjectMetadata = new ProjectMetadataType();
    	
    	if (this.edit != null) {
    		if (this.edit == true) {
    			currentProjectMetadata.id = this.backProject.id;
    		} else {
    			currentProjectMetadata.id = org.pritara.util.straboMicroUtil.getNewId();
    		}
    	} else {
    		currentProjectMetadata.id = org.pritara.util.straboMicroUtil.getNewId();
    	}
    	currentProjectMetadata.name = this.name.getText();
    	// An empty picker leaves the date null, and setupBack later skips a null date.
    	if (this.startDate.getValue() != null) {
    		currentProjectMetadata.startDate = this.startDate.getValue().toString();
    	}
    	if (this.endDate.getValue() != null) {
    		currentProjectMetadata.endDate = this.endDate.getValue().toString();
    	}
    	currentProjectMetadata.purposeOfStudy = this.purposeOfStudy.getText();
    	currentProjectMetadata.otherTeamMembers = this.otherTeamMembers.getText();
    	currentProjectMetadata.areaOfInterest = this.areaOfInterest.getText();
    	currentProjectMetadata.gpsDatum = this.gpsDatum.getText();
    	currentProjectMetadata.magneticDeclination = this.magneticDeclination.getText();
    	currentProjectMetadata.notes = this.notes.getText();
    	currentProjectMetadata.projectLocation = "local";
    	
    	
		// The next page replaces this scene in the same stage, so the window stays open across the
		// wizard.
		Stage thisStage = (Stage)this.nextButton.getScene().getWindow();
		
		// initialize a loader with the fxml document
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewDataset.fxml"));
		
		// setup the scene and load it with the laoder
		Parent parent = loader.<Parent>load();
		openProjectCreateNewDataset controller = (openProjectCreateNewDataset)loader.getController();
		
		// setBackDataset must come before setupBack, because setupBack reads backDataset.name.
		// Without edit mode no dataset is passed and setupBack is not called.
		if (this.edit != null) {
			if (this.edit == true) {
				controller.setBackDataset(this.currentDataset);
				controller.setRefreshType(this.refreshType);
				controller.setupBack();
				controller.setEdit(true);
				controller.setupEdit();
			}
		} 
		
		controller.setFrontPageController(this.frontPageController);
		controller.setupInterface();
		// Passes the newly built object rather than backProject, so changes made on this page
		// travel forward and come back if the user presses Back.
		controller.setProject(currentProjectMetadata);
		controller.setRequestType(this.requestType);
						
		thisStage.setScene(new Scene(parent));
    }    
    
    /**
     * Only changes the heading; reuse of the existing id depends on setEdit(true).
     */
    public void setupEdit() {
    	this.topLabel.setText("Edit Project");
    }
    
    @FXML
    void doCancel(ActionEvent event) {
    	// Closes the window and discards the form without building a project object.
    	System.out.println("closing window!");
    	
		Stage thisStage = (Stage)this.nextButton.getScene().getWindow();
		
		thisStage.close();
    }
    
    @FXML public void initialize() throws IOException {
		// Next is visible only while the name is non-empty, and whitespace counts as non-empty.
		// setupBack's setText also fires this listener, so a refilled name shows the button again.
		this.name.textProperty().addListener((obs, old, niu) -> {
			if (!this.name.getText().equals("")) {
				this.nextButton.setVisible(true);
			} else {
				this.nextButton.setVisible(false);
			}			
		});
	}

	public void setFrontPageController(FrontPageController inFrontPageController) {
		this.frontPageController = inFrontPageController;
	}

	public void setRequestType(String inRequestType) {
		this.requestType = inRequestType;
	}

	public void setBackProject(ProjectMetadataType backProject) {
		this.backProject = backProject;
	}

	public void setEdit(Boolean edit) {
		this.edit = edit;
	}

	public void setCurrentDataset(DatasetMetadataType currentDataset) {
		this.currentDataset = currentDataset;
	}

	public void setRefreshType(String refreshType) {
		this.refreshType = refreshType;
	}

}
