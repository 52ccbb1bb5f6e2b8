/*
 * JavaFX controller for the dataset-choosing step of opening a project. initialize builds the
 * dataset list in code, with a "New Empty Dataset..." placeholder first and then the datasets the
 * server returns for the project id stored in preferences. It shows the next button once the
 * selection changes. The next button or a double click calls doNext, which opens either the sample
 * picker with the chosen dataset's metadata or the new-dataset form, passes on the project, front
 * page controller and request type, and replaces the current stage's scene.
 */
package org.pritara.openProjectPath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.settings.straboPrefs;
import org.pritara.straboREST.straboREST;

public class openProjectSelectDataset {

	@FXML
	private Button nextButton;
	
	@FXML
    private AnchorPane listViewPane;
	
    @FXML
    private Label topLabel;
    /**
     * Created in initialize rather than injected from FXML, so it is null until initialize has
     * run; doNext and doListTest read its selection.
     */
    ListView<SimplePickerType> listView;
    
    /**
     * Set by setProject from the previous screen and passed unchanged to whichever screen doNext
     * opens; stays null if setProject was never called.
     */
    ProjectMetadataType currentProject = null;
    
    /**
     * Only carried through to the next screen's controller; nothing in this class reads it
     * otherwise.
     */
    String requestType = null;
    
    FrontPageController frontPageController = null;

    
    @FXML
    void doNextWindow(ActionEvent event) throws IOException {
    	doNext();    	
    }
    
    @FXML
    void doListTest(ActionEvent event) {
    	System.out.println("Button Clicked");
    	SimplePickerType selectedItem = listView.getSelectionModel().getSelectedItem();
    	if (selectedItem != null) {
            System.out.println("id = " + selectedItem.getId());
        } else {
            System.out.println("no item selected");
        }
    }
    
    public openProjectSelectDataset() throws IOException {
    	    	
	 }
    
    @FXML
    void doCancel(ActionEvent event) {
    	System.out.println("Cancel Button Pressed.");
    	// The stage is reached through nextButton's scene, so the button must belong to a shown
    	// window.
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();	
        thisStage.close();
    }	
    
    
    @FXML
    public void initialize() throws IOException {
    
    	listView = new ListView<>();
        // Any change in selection, including the first pick, makes the next button visible;
        // nothing here hides it again.
        listView.getSelectionModel().selectedItemProperty().addListener(e -> nextButton.setVisible(true));
        
        
        // Cells show each item's name, and empty or null rows are set to an empty string so reused
        // cells do not keep old text.
        listView.setCellFactory(lv -> new ListCell<SimplePickerType>() {
            @Override
            protected void updateItem(SimplePickerType item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? "" : item.getName());
            }
        });
		
        // The project id comes from preferences, where openProjectSelectProject stores it before
        // loading this screen. currentProject cannot be used here because setProject is called
        // only after FXMLLoader has already run initialize.
        String currentProjectId = straboPrefs.getString("currentProjectId");
        
        System.out.println("Current Project ID: " + currentProjectId);
        
        // The placeholder is added before the server results, so it is always the top row.
        SimplePickerType dataset = new SimplePickerType("blank", "New Empty Dataset...");
        listView.getItems().add(dataset);
        
        JsonArray datasets = straboREST.getDatasets(currentProjectId);

        // Each returned element must be an object with name and id members; if one is missing, get
        // returns null and the getAsString call throws.
        for (JsonElement dset : datasets) {
        	JsonObject datasetObj = dset.getAsJsonObject();
        	String datasetName = datasetObj.get("name").getAsString();
            String datasetId = datasetObj.get("id").getAsString();
            listView.getItems().add(new SimplePickerType(datasetId, datasetName));
        }
        
        listViewPane.getChildren().add(listView);
        // Anchoring all four sides at zero makes the list fill the pane and resize with it.
        AnchorPane.setRightAnchor(listView, 0.0);
        AnchorPane.setLeftAnchor(listView, 0.0);
        AnchorPane.setTopAnchor(listView, 0.0);
        AnchorPane.setBottomAnchor(listView, 0.0);
        
        listView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent click) {

                // Only a double click advances. doNext can throw IOException while loading FXML,
                // and the handler cannot rethrow it, so the exception is printed instead.
                if (click.getClickCount() == 2) {
                	try {
            			doNext();                 	
                	} catch (IOException e) {
                		e.printStackTrace();
                	}
                }
            }
        });

     }

	public void doNext() throws IOException {
		// Nothing but a console message happens when no row is selected.
		SimplePickerType selectedItem = listView.getSelectionModel().getSelectedItem();
    	if (selectedItem != null) {
            System.out.println("id = " + selectedItem.getId());
            
            // The id check against "blank" chooses between the sample picker for an existing
            // dataset and the form for a new one.
            if (selectedItem.getId() != "blank") {
            	
            	//Grab a copy of the currentStage
            	Stage thisStage = (Stage) nextButton.getScene().getWindow();
        		
        		//Create a new loader object with the next window's FXML page
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectSelectSample.fxml"));
                
                //Load the parent object from the fxmlLoader
                Parent parent = (Parent) loader.load();
                
                //Get the controller to the next page.  Set controller
                //objects and call setupinterfrace as needed.
                openProjectSelectSample controller = (openProjectSelectSample) loader.getController();
                controller.setFrontPageController(frontPageController);
                
                DatasetMetadataType dataset = new DatasetMetadataType();
                dataset.id = selectedItem.getId();
               	
                // The dataset is fetched again by id so the next screen gets its name, date and
                // modified timestamp. Fields absent from the response keep whatever value
                // DatasetMetadataType starts with.
                JsonObject rdataset = straboREST.getDataset(dataset.id);
                                
               	if (rdataset.has("name")) {
            		dataset.name = rdataset.get("name").getAsString();
            	}
               	
            	if (rdataset.has("date")) {
            		dataset.date = rdataset.get("date").getAsString();
				}
            	if (rdataset.has("modified_timestamp")) {
            		dataset.modifiedTimestamp = rdataset.get("modified_timestamp").getAsString();
				}
               	
                // These setters run after loader.load, so the next controller's own initialize has
                // already finished before it receives the project and dataset.
                controller.setProject(currentProject);
                controller.setDataset(dataset);
                controller.setupInterface();
                controller.setRequestType(requestType);
                
                
                //Set the stage to the new parent
                thisStage.setScene(new Scene(parent));

            } else {
            	//Grab a copy of the currentStage
            	Stage thisStage = (Stage) nextButton.getScene().getWindow();
        		
        		//Create a new loader object with the next window's FXML page
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewDataset.fxml"));
                
                //Load the parent object from the fxmlLoader
                Parent parent = (Parent) loader.load();
                
                //Get the controller to the next page.  Set controller
                //objects and call setupinterfrace as needed.
                openProjectCreateNewDataset controller = (openProjectCreateNewDataset) loader.getController();
                controller.setFrontPageController(frontPageController);
                
                // The new-dataset form receives the project and request type but no dataset.
                controller.setProject(currentProject);
                controller.setRequestType(requestType);
                
                //Set the stage to the new parent
                thisStage.setScene(new Scene(parent));
            }
        } else {
            System.out.println("no item selected");
        }
	}
	
	public void setProject(ProjectMetadataType inProject) {
		currentProject = inProject;
	}
	
	public void setFrontPageController(FrontPageController inFrontPageController) {
		frontPageController = inFrontPageController;
	}	
	
	public void setRequestType(String inRequestType) { 
		requestType = inRequestType;
	}
}
