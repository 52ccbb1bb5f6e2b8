package org.pritara.openProjectPath;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.util.straboMicroData;

public class openProjectCreateNewDataset {
    
	FrontPageController frontPageController = null;
	ProjectMetadataType currentProject = null;
	String requestType = null;	
	DatasetMetadataType backDataset = null;
	Boolean edit = null;
	String refreshType;
	
    @FXML
    private Label topLabel;

    @FXML
    private TextField name;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;
    
    @FXML
    void doCancel(ActionEvent event) throws IOException {
    	// create a new dataset
    	DatasetMetadataType currentDataset = new DatasetMetadataType();
		currentDataset.id = org.pritara.util.straboMicroUtil.getNewId();
		currentDataset.name = this.name.getText();
		
		
		Stage thisStage = (Stage)this.nextButton.getScene().getWindow();		
		
		// initialize a loader with the fxml document
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewProject.fxml"));
		
		// setup the scene and load it with the laoder
		Parent parent = loader.<Parent>load();
		openProjectCreateNewProject controller = (openProjectCreateNewProject)loader.getController();
		controller.setFrontPageController(this.frontPageController);
		controller.setRequestType(this.requestType);
		controller.setBackProject(this.currentProject);
		controller.setupBack();
		// In edit mode this button reads "Back": the project page stays in edit mode.
		if (this.edit != null && this.edit == true) {
			controller.setCurrentDataset(this.backDataset);
			controller.setRefreshType(this.refreshType);
			controller.setEdit(true);
			controller.setupEdit();
		}
		
		thisStage.setScene(new Scene(parent));		
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
    	
    	if (this.edit != null) {
    		if (this.edit == true) {
    			// need to save the project and dataset, then send the frontpage controller the refresh signal
    			System.out.println("Save Project and Dataset Here...");
    			System.out.println("Project ID: " + this.currentProject.id);
    			System.out.println("Dataset ID: " + this.backDataset.id);
    			System.out.println("Refresh Type: " + this.refreshType);
    			
    			
    			System.out.println("Save and close here");
    			
    			//  save the dataset and the project
    			this.backDataset.name = this.name.getText();
    			straboMicroData.saveDatasetInfo(this.backDataset);
    			straboMicroData.saveProjectInfo(this.currentProject);
    			
    			// signal to the front page controller that we need to refresh this thing!
    			if (this.refreshType.equals("micrograph")) {
    				this.frontPageController.showMicrographDetails();
    			} else if (this.refreshType.equals("spot")) {
    				this.frontPageController.showCurrentSpotDetails();
    			}
    			
    			this.frontPageController.reloadCurrentProject();
    			this.frontPageController.refreshDetailedNotes();
    			this.frontPageController.setNeedToSave(true);
    			
    			// close out the window 
				Stage thisStage = (Stage)this.nextButton.getScene().getWindow();				
				thisStage.close();
    					
				return;
    		}
    	}
    	
    	// create a new dataset
    	DatasetMetadataType currentDataset = new DatasetMetadataType();
		currentDataset.id = org.pritara.util.straboMicroUtil.getNewId();
		currentDataset.name = this.name.getText();		
		
		Stage thisStage = (Stage)this.nextButton.getScene().getWindow();		
		
		// initialize a loader with the fxml document
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewSample.fxml"));
		
		// setup the scene and load it with the laoder
		Parent parent = loader.<Parent>load();
		openProjectCreateNewSample controller = (openProjectCreateNewSample)loader.getController();
		controller.setFrontPageController(this.frontPageController);
		controller.setProject(this.currentProject);
		controller.setDataset(currentDataset);
		controller.setRequestType(this.requestType);
		controller.enableBack();
		
		// get the scene and stage and then set the scene to the newly created one
						
		thisStage.setScene(new Scene(parent));		
    }
    
    @FXML public void initialize() throws IOException {
		this.name.textProperty().addListener((obs, old, niu) -> {
			if (!this.name.getText().equals("")) {
				this.nextButton.setVisible(true);
			} else {
				this.nextButton.setVisible(false);
			}			
		});
	}
    
    public void setupEdit() {
    	this.topLabel.setText("Edit Dataset");
    	this.nextButton.setText("Save");
    }
    
    public void setupBack() {
    	if (this.backDataset.name != null) {
    		this.name.setText(this.backDataset.name);
    	}
    }
    
    public void setupInterface() {
    	this.cancelButton.setText("Back");
    }

    public void setProject(ProjectMetadataType  inProject) {
    	this.currentProject = inProject;
    }

	public void setFrontPageController(FrontPageController inFrontPageController) {
		this.frontPageController = inFrontPageController;
	}

	public void setRequestType(String inRequestType) {
		this.requestType = inRequestType;
	}

	public void setBackDataset(DatasetMetadataType backDataset) {
		this.backDataset = backDataset;
	}

	public void setEdit(Boolean edit) {
		this.edit = edit;
	}

	public void setRefreshType(String refreshType) {
		this.refreshType = refreshType;
	}

}
