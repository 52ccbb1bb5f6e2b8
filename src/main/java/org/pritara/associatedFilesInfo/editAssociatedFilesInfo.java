package org.pritara.associatedFilesInfo;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.AssociatedFileType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;

public class editAssociatedFilesInfo {

    public FrontPageController frontPageController;
    public MicrographMetadataType currentMicrograph;
    public SpotMetadataType currentSpot;
    public String editLevel;

    public AssociatedFileType[] currentFiles = null;
    File file = null;
    String fileName = null;
    String originalPath = null;

    TextField otherType = new TextField();

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    private VBox filesVBox;

    @FXML
    private VBox otherTypeVBox;

    @FXML
    private Button addButton;

    @FXML
    private TextField filePath;

    @FXML
    private TextArea fileNotes;

    @FXML
    private ChoiceBox<SimplePickerType> fileTypeChoiceBox;


    /**
     * Sets up the interface, creates event assignment, and builds a list of currently existing associated files if
     * they're present.
     */
    public void doSetup() {
        // Update interface
        nextButton.setVisible(false);
        // Next appears only after an add, edit or delete, and Add appears only once the inputs
        // pass updateAddButton.
        addButton.setVisible(false);

        // Set up file type drop-down
        fileTypeChoiceBox.setConverter(stringConverter);
        // The empty id marks "Select..." as no choice; updateAddButton rejects it.
        fileTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        fileTypeChoiceBox.getItems().add(new SimplePickerType("Image", "Image"));
        fileTypeChoiceBox.getItems().add(new SimplePickerType("Spreadsheet", "Spreadsheet"));
        fileTypeChoiceBox.getItems().add(new SimplePickerType("PDF", "PDF"));
        fileTypeChoiceBox.getItems().add(new SimplePickerType("Script", "Script"));
        fileTypeChoiceBox.getItems().add(new SimplePickerType("Other", "Other"));
        // Selecting the first item means getSelectedItem is not null in the later id checks.
        fileTypeChoiceBox.getSelectionModel().selectFirst();

        // Assign file type drop-down event handler
        fileTypeChoiceBox.setOnAction(e -> checkChoiceBox());

        // Set width of "other" file type text box
        otherType.setMaxWidth(300);

        // Re-check the Add button whenever the "other" file type text changes
        otherType.textProperty().addListener((obs, oldText, newText) -> updateAddButton());

        filePath.setOnMouseClicked(e -> browseForFile());

        // Updates the existing file list if there is one
        if (editLevel.equals("micrograph")) {
            if (currentMicrograph.associatedFiles != null) {
                // This copies the micrograph's array, so an edit written at a row changes only the
                // local copy, while add and delete give currentFiles a new array.
                currentFiles = currentMicrograph.associatedFiles.clone();
                updateFileList();
            }
        }
        else if (editLevel.equals("spot")) {
            if (currentSpot.associatedFiles != null) {
                currentFiles = currentSpot.associatedFiles.clone();
                updateFileList();
            }
        }
    }

    /**
     * Receives the edited file so it can replace the entry at the given row of the local associated files array.
     *
     * @param inFile
     * @param rowNum
     * @throws IOException
     */
    public void receiveEditedFile(AssociatedFileType inFile, Integer rowNum) throws IOException {
        // rowNum must be an index from the last updateFileList call. Add and delete rebuild the
        // list, so rows and array indexes stay in step.
        currentFiles[rowNum] = inFile;
        nextButton.setVisible(true);
        updateFileList();
    }

    /**
     * This allows the user to choose "other" file types if none of the regular file types are appropriate.
     */
    public void checkChoiceBox() {
        System.out.println("check here");
        // Check if "Other" was chosen from the list
        if (fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            // Display a label and a file type text box.
            otherTypeVBox.getChildren().add(new Label("Other File Type:"));
            // The same otherType field is reused, so text typed earlier stays until resetInterface
            // clears it.
            otherTypeVBox.getChildren().add(otherType);
        } else {
            // Otherwise, clear the "Other File Type:" label and text box.
            otherTypeVBox.getChildren().clear();
        }
        updateAddButton();
    }

    /**
     * Once the user has provided enough file information, this will make relevant buttons visible.
     */
    public void updateAddButton() {
        System.out.println("update add button");
        // Add is shown only when a path is chosen and either a regular type is picked, or "Other"
        // is picked with a non-empty other type.
        if (!filePath.getText().equals("") &&
            ((!fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("") &&
              !fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) ||
             (fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other") && !otherType.getText().equals(""))))
        {
            addButton.setVisible(true);
        } else {
            addButton.setVisible(false);
        }
    }

    /**
     * Adds the file info to currentFiles array.
     *
     * @param event
     */
    @FXML
    void doAddFile(ActionEvent event) {
        // Create a new AssociatedFileType object and store all relevant user inputted info
        AssociatedFileType newFile = new AssociatedFileType();
        newFile.setFileName(fileName);
        newFile.setOriginalPath(originalPath);
        // The stored type is the picker id. For "Other" the typed name goes into otherType
        // instead.
        newFile.setFileType(fileTypeChoiceBox.getSelectionModel().getSelectedItem().id);
        if (fileTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other"))
            newFile.setOtherType(otherType.getText());
        // ArrayUtils.add on a null array gives a one-element array, so the first file can be added
        // when none existed before.
        newFile.setNotes(fileNotes.getText());

        // Add it to currentFiles array
        currentFiles = ArrayUtils.add(currentFiles, newFile);

        // Update the interface
        updateFileList();
        nextButton.setVisible(true);
        resetInterface();
    }

    /**
     * Clears text fields of content.
     */
    public void resetInterface() {
        fileTypeChoiceBox.getSelectionModel().selectFirst();
        filePath.setText("");
        otherType.setText("");
        // Removes the "Other" label and field so the form starts without them.
        otherTypeVBox.getChildren().clear();
        fileNotes.setText("");
        addButton.setVisible(false);
    }

    /**
     * Updates the associated file list displayed on interface.
     */
    public void updateFileList() {
        // With no files the current contents of filesVBox are left as they are.
        if (currentFiles != null) {
            // Removes all interface elements
            filesVBox.getChildren().clear();

            // Use a grid pane to display file list
            GridPane gridPane = new GridPane();
            gridPane.setHgap(10);
            gridPane.setVgap(3);

            // The grid row i matches the array index i, so the edit and delete handlers act on the
            // entry shown in that row.
            for (int i=0; i<currentFiles.length; i++) {
                // This final int is captured by the edit and delete click handlers
                final int finalI = i;

                // Add the full file name
                Label fileNameLabel = new Label(currentFiles[i].fileName);
                // Columns are 0 name, 1 type, 2 edit icon, 3 delete icon.
                gridPane.add(fileNameLabel,0,i,1,1);

                // Add the set file type
                Label fileTypeLabel = new Label(currentFiles[i].fileType);
                gridPane.add(fileTypeLabel,1,i,1,1);

                // Add an interactive edit icon for each iteration
                Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                ImageView editImageView = new ImageView(editImage);
                editImageView.setFitWidth(15);
                editImageView.setFitHeight(15);
                editImageView.setOnMouseClicked(e -> doEditAssociatedFile(finalI));
                // Clicks anywhere inside the icon's bounds count, including transparent pixels.
                editImageView.setPickOnBounds(true);
                gridPane.add(editImageView,2,i,1,1);

                // Add an interactive delete icon for each iteration
                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> doDeleteAssociatedFile(finalI));
                deleteImageView.setPickOnBounds(true);
                gridPane.add(deleteImageView,3,i,1,1);
            }

            // Add the grid with content to the appropriate VBox
            filesVBox.getChildren().add(gridPane);
        }
    }

    /**
     * Deletes associated file from list based on the iteration count when the file list was created. Also includes
     * a popup modal that makes sure the user wanted to actually delete the file.
     *
     * @param rownum
     */
    public void doDeleteAssociatedFile(int rownum) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this file?");
        // ArrayUtils.remove returns a new, shorter array. Deleting the last file leaves an empty
        // array, not null, so the list is redrawn as an empty grid.
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    // Delete the file info from currentFiles array
                    currentFiles = ArrayUtils.remove(currentFiles, rownum);

                    // Update the interface
                    updateFileList();
                    nextButton.setVisible(true);
                });
    }

    public void browseForFile() {
        FileChooser fileChooser = new FileChooser();
        // The window holding nextButton owns the chooser dialog.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        file = fileChooser.showOpenDialog(thisStage);

        // Saves the file name and path and updates the interface
        if (file != null) {
            filePath.setText(file.toString());
            // fileName keeps only the last path component, while originalPath and the text field
            // hold the full path.
            fileName = file.getName();
            originalPath = file.toString();
            updateAddButton();
        }
    }

    /**
     * When the edit icon is clicked on a specific file, a modal appears allowing the user to edit details of that file.
     *
     * @param rownum
     */
    public void doEditAssociatedFile(int rownum){
        System.out.println("edit associated file " + String.valueOf(rownum));
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editAssociatedFile.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        editAssociatedFile controller = loader.getController();

        // The editor gets a copy, so its Next changes only currentFiles and Cancel here drops it.
        AssociatedFileType fileCopy = new AssociatedFileType();
        fileCopy.setFileName(currentFiles[rownum].fileName);
        fileCopy.setOriginalPath(currentFiles[rownum].originalPath);
        fileCopy.setFileType(currentFiles[rownum].fileType);
        fileCopy.setOtherType(currentFiles[rownum].otherType);
        fileCopy.setNotes(currentFiles[rownum].notes);

        controller.setEditAssociatedFilesInfo(this);
        controller.setThisAssociatedFile(fileCopy);
        controller.setRowNum(rownum);
        controller.doSetup();
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));

        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        // Being application modal, the edit window blocks every other window, and showAndWait
        // returns only after it closes.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    @FXML
    void doBrowse(ActionEvent event) {
        browseForFile();
    }

    @FXML
    void doCancel(ActionEvent event) {
        // Closes without calling a save method, so adds, edits and deletes made here are dropped.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        // editLevel must be "spot" or "micrograph". Any other value saves nothing, but the window
        // still closes.
        if (editLevel.equals("spot")) {
            straboMicroData.saveSpotAssociatedFilesInfo(currentFiles, currentSpot.id);
            // Marks the project as having unsaved changes before the details view is redrawn.
            frontPageController.setNeedToSave(true);
            frontPageController.showSpotDetails(currentSpot);
        }
        else if (editLevel.equals("micrograph")) {
            straboMicroData.saveMicrographAssociatedFilesInfo(currentFiles, currentMicrograph.id);
            frontPageController.setNeedToSave(true);
            frontPageController.showMicrographDetails();
        }

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    public FrontPageController getFrontPageController() {return frontPageController;}
    public void setFrontPageController(FrontPageController frontPageController) {this.frontPageController = frontPageController;}
    public MicrographMetadataType getCurrentMicrograph() {return currentMicrograph;}
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {this.currentMicrograph = currentMicrograph;}
    public SpotMetadataType getCurrentSpot() {return currentSpot;}
    public void setCurrentSpot(SpotMetadataType currentSpot) {this.currentSpot = currentSpot;}
    public String getEditLevel() {return editLevel;}
    public void setEditLevel(String editLevel) {this.editLevel = editLevel;}

    /**
     * StringConverter for use with populating ChoiceBoxes. This assumes that the getters and setters use SimplePickerType objects.
     */
    StringConverter stringConverter = new StringConverter<SimplePickerType>() {
        @Override
        public String toString(SimplePickerType object) {
            // The ChoiceBox shows the display name, while the id is what gets stored.
            return object.name;
        }

        @Override
        public SimplePickerType fromString(String string) {
            return null;
        }
    };

}
