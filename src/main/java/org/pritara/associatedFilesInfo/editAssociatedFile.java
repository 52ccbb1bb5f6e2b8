/*
 * Controller for a dialog that edits the type and notes of one associated file. The caller sets
 * the owning editAssociatedFilesInfo, the row number and the AssociatedFileType, then calls
 * doSetup, which fills the controls and wires their handlers. checkChoiceBox and updateSaveButton
 * keep the extra other-type field and the Next button in step with the choices. doNext writes the
 * choices back into the same AssociatedFileType and hands it, with its row, to receiveEditedFile,
 * while doCancel closes without changes.
 */
package org.pritara.associatedFilesInfo;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.pritara.datatypes.AssociatedFileType;
import org.pritara.datatypes.SimplePickerType;

public class editAssociatedFile {

	editAssociatedFilesInfo editAssociatedFilesInfo = null;
	Integer rowNum = null;
	
	AssociatedFileType thisAssociatedFile = null;
	
	/**
	 * One field is reused across choices: it is added to and cleared from otherTypeVBox but keeps
	 * its text, so switching away from Other and back shows what was typed.
	 */
	TextField otherType = new TextField();
	
    @FXML
    private Label fileNameLabel;
    
	@FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    private VBox otherTypeVBox;

    @FXML
    private ChoiceBox<SimplePickerType> fileTypeChoiceBox;

    @FXML
    private TextArea fileNotes;

    public void doSetup() {
    	fileNameLabel.setText("File: " + thisAssociatedFile.fileName);
    	
    	fileNotes.setText(thisAssociatedFile.notes);
    	
    	// The button stays hidden even with a preselected type, until a choice change, an edit of the
    	// other type or a key press in the notes runs updateSaveButton.
    	nextButton.setVisible(false);
    	fileTypeChoiceBox.setConverter(stringConverter);
    	// Item 0 is a placeholder with an empty id, and items 1 to 5 line up with the select
    	// indexes below. A fileType matching none of them, such as an empty one, leaves nothing
    	// selected.
    	fileTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
    	fileTypeChoiceBox.getItems().add(new SimplePickerType("Image", "Image"));
    	fileTypeChoiceBox.getItems().add(new SimplePickerType("Spreadsheet", "Spreadsheet"));
    	fileTypeChoiceBox.getItems().add(new SimplePickerType("PDF", "PDF"));
    	fileTypeChoiceBox.getItems().add(new SimplePickerType("Script", "Script"));
    	fileTypeChoiceBox.getItems().add(new SimplePickerType("Other", "Other"));
    	if(thisAssociatedFile.fileType.equals("Image")) { fileTypeChoiceBox.getSelectionModel().select(1); }
    	if(thisAssociatedFile.fileType.equals("Spreadsheet")) { fileTypeChoiceBox.getSelectionModel().select(2); }
    	if(thisAssociatedFile.fileType.equals("PDF")) { fileTypeChoiceBox.getSelectionModel().select(3); }
    	if(thisAssociatedFile.fileType.equals("Script")) { fileTypeChoiceBox.getSelectionModel().select(4); }
    	// These selections happen before setOnAction is set, so checkChoiceBox does not run for
    	// them, and the Other case adds the label and field itself.
    	if(thisAssociatedFile.fileType.equals("Other")) {
    		fileTypeChoiceBox.getSelectionModel().select(5);
    		otherType.setText(thisAssociatedFile.otherType);
    		otherTypeVBox.getChildren().add(new Label("Other File Type:"));
			otherTypeVBox.getChildren().add(otherType);
    	}
    	
    	// The notes key handler fires on key press, before the typed character reaches the text;
    	// the other-type field is watched through its text, so the button sees the updated value.
    	fileTypeChoiceBox.setOnAction(e -> { checkChoiceBox(); } );
    	otherType.textProperty().addListener((obs, oldText, newText) -> { updateSaveButton(); } );
    	fileNotes.setOnKeyPressed(e -> { updateSaveButton(); } );
    }
    
    @FXML
    void doBrowse(ActionEvent event) {

    }

    @FXML
    void doCancel(ActionEvent event) {    	
    	// Closes without writing anything back, so thisAssociatedFile keeps its values.
    	Stage currentStage = (Stage) nextButton.getScene().getWindow();
 	   	currentStage.close();
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
    	// The button becomes visible only with a real type chosen, so the selected item here is
    	// neither null nor the placeholder.
    	thisAssociatedFile.fileType = fileTypeChoiceBox.getSelectionModel().getSelectedItem().id;
    	if(fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
    		thisAssociatedFile.otherType = otherType.getText();
    	}else {
    		// Any type other than Other clears otherType, so text typed before switching types is
    		// not kept.
    		thisAssociatedFile.otherType = "";
    	}
    	
    	
    	thisAssociatedFile.notes = fileNotes.getText();
    	
    	editAssociatedFilesInfo.receiveEditedFile(thisAssociatedFile, rowNum);
    	
    	Stage currentStage = (Stage) nextButton.getScene().getWindow();
  	   	currentStage.close();
    }
    
    public void checkChoiceBox() {
    	System.out.println("check here");
    	
    	// Selecting Other adds the label and field under the choice box; any other choice, the
    	// placeholder included, removes them.
    	if(fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
			otherTypeVBox.getChildren().add(new Label("Other File Type:"));
			otherTypeVBox.getChildren().add(otherType);
		}else {
			otherTypeVBox.getChildren().clear();
		}
    	
    	updateSaveButton();
    }
    
    public void updateSaveButton() {
    	
    	// Nothing chosen yet
    	if(fileTypeChoiceBox.getSelectionModel().getSelectedItem() == null) {
    		nextButton.setVisible(false);
    		return;
    	}
    	
    	// For example, PDF shows the button; Other shows it only once the other-type text is
    	// non-empty; the placeholder, with id "", hides it.
    	if((fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("") == false && fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other") == false) 
    			|| 
    			(fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other") == true && otherType.getText().equals("") == false )) {
    		nextButton.setVisible(true);
    	} else {
    		nextButton.setVisible(false);
    	}
    }
    
	public editAssociatedFilesInfo getEditAssociatedFilesInfo() {
		return editAssociatedFilesInfo;
	}

	public void setEditAssociatedFilesInfo(editAssociatedFilesInfo editAssociatedFilesInfo) {
		this.editAssociatedFilesInfo = editAssociatedFilesInfo;
	}

	public Integer getRowNum() {
		return rowNum;
	}

	public void setRowNum(Integer rowNum) {
		this.rowNum = rowNum;
	}
    
	public AssociatedFileType getThisAssociatedFile() {
		return thisAssociatedFile;
	}

	public void setThisAssociatedFile(AssociatedFileType thisAssociatedFile) {
		this.thisAssociatedFile = thisAssociatedFile;
	}
	
	/**
	 * Shows each item's name, such as "Select..." for the placeholder; fromString returns null,
	 * since the items are only displayed.
	 */
	StringConverter stringConverter = new StringConverter<SimplePickerType>() {

		@Override
		public String toString(SimplePickerType object) {
			return object.name;
		}

		@Override
		public SimplePickerType fromString(String string) {
			return null;
		}
		
	};
	
}
