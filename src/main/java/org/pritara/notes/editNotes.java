/*
 * Edits the notes of either one spot or one micrograph in a dialog, with editLevel choosing which.
 * The opener sets editLevel, the front page controller and the matching spot or micrograph, then
 * calls doSetup to fill the text. doNext stores the text by id through straboMicroData, marks the
 * project as needing a save, refreshes the front page and closes the window. doCancel closes
 * without saving.
 */
package org.pritara.notes;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;

public class editNotes {
	
	/**
	 * Expected to be "spot" or "micrograph". Null makes doSetup and doNext throw, and any other
	 * value saves nothing while doNext still refreshes and closes.
	 */
	String editLevel = null;
	FrontPageController frontPageController;
	SpotMetadataType currentSpot;
	MicrographMetadataType currentMicrograph;

    @FXML
    private Label topLabel;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    private TextArea notesTextArea;

    @FXML
    void doCancel(ActionEvent event) {		
		// Closes without writing anything, so the spot or micrograph notes stay as they were.
		Stage thisStage = (Stage)this.nextButton.getScene().getWindow();
		thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
		
		// Only the object matching editLevel has to be set; the other one may stay null.
		if (getEditLevel().equals("spot")) {
						
			// save the notes to the spot
			straboMicroData.saveSpotNotes(this.notesTextArea.getText(), this.currentSpot.id);
			
			this.frontPageController.setNeedToSave(true);  // need to save since we changed a spot
			this.frontPageController.showSpotDetails(this.currentSpot);	// show the spot details on the front page			
		} else if (getEditLevel().equals("micrograph")) {
			// save the notes to the micrograph
			straboMicroData.saveMicrographNotes(this.notesTextArea.getText(), this.currentMicrograph.id);
			
			this.frontPageController.setNeedToSave(true);
			this.frontPageController.showMicrographDetails();
		} 
		
		// Runs for either level, after the matching details view has been redrawn.
		this.frontPageController.refreshDetailedNotes();		
		
		// close this window
		Stage thisStage = (Stage)this.nextButton.getScene().getWindow();
		thisStage.close();
		
    }
    
    public void doSetup() {
    	if (getEditLevel().equals("spot")) {
    		// change the title to "Edit Spot Notes"
    		if (this.currentSpot.notes != null) {
    			this.notesTextArea.setText(this.currentSpot.notes);
    			this.topLabel.setText("Edit Spot Notes");
    		}
    	} else if (getEditLevel().equals("micrograph")) {
    		// change the title to "Edit Micrograph Notes"
    		if (this.currentMicrograph.notes != null) {
    			this.notesTextArea.setText(this.currentMicrograph.notes);
    			this.topLabel.setText("Edit Micrograph Notes");
    		}
    	}
    }
    
	public String getEditLevel() {
		return editLevel;
	}

	public void setEditLevel(String editLevel) {
		this.editLevel = editLevel;
	}

	public FrontPageController getFrontPageController() {
		return frontPageController;
	}

	public void setFrontPageController(FrontPageController frontPageController) {
		this.frontPageController = frontPageController;
	}

	public SpotMetadataType getCurrentSpot() {
		return currentSpot;
	}

	public void setCurrentSpot(SpotMetadataType currentSpot) {
		this.currentSpot = currentSpot;
	}

	public MicrographMetadataType getCurrentMicrograph() {
		return currentMicrograph;
	}

	public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
		this.currentMicrograph = currentMicrograph;
	}
}
