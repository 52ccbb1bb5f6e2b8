/*
 * JavaFX controller for the first step of opening a project. initialize checks whether the server
 * is reachable. If it is, the controller lists a "New Empty Project..." placeholder followed by
 * the server's projects. If not, it puts an offline image and message in the same pane and leaves
 * the list unset. doNext saves the chosen project id to preferences, where the dataset screen
 * reads it while loading. It then builds the project's metadata from the server's response and
 * hands it, with the front page controller and request type, to openProjectSelectDataset. The
 * placeholder instead leads to the create-project form, and either way the current stage's scene
 * is replaced.
 */
package org.pritara.openProjectPath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.settings.straboPrefs;
import org.pritara.straboREST.straboREST;
import org.pritara.util.straboMicroUtil;

public class openProjectSelectProject {

	@FXML
	private Button nextButton;
	
	@FXML
    private AnchorPane listViewPane;
	
    @FXML
    private Label topLabel;
    
    /**
     * Created only when the server is online; in the offline branch it stays null.
     */
    ListView<SimplePickerType> listView;
    
    /**
     * Holds the raw project array from the server after initialize; doNext fetches the chosen
     * project again rather than reading from it.
     */
    JsonArray projects = null;
    
    FrontPageController frontPageController = null;

    /**
     * Passed on to whichever screen doNext opens.
     */
    String requestType = null;


    @FXML
    void doNextWindow(ActionEvent event) throws IOException {
    	doNext();
    }    

    @FXML
    void doCancel(ActionEvent event) {
    	Stage thisStage = (Stage) nextButton.getScene().getWindow();	
        thisStage.close();
    }	    
    
    public openProjectSelectProject() throws IOException {
    }
    
    @FXML
    public void initialize() throws IOException {
    	    	
    	// The online check decides the whole layout: the project list, or an offline notice placed
    	// in the same pane.
    	if (straboREST.isOnline()) {
    		listView = new ListView<>();
            // Any selection change reveals the next button, which the list gives no way to hide
            // again.
            listView.getSelectionModel().selectedItemProperty().addListener(e -> nextButton.setVisible(true));
            

	    	// Cells show the item name and blank out empty rows so reused cells do not keep old
	    	// text.
	    	listView.setCellFactory(lv -> new ListCell<SimplePickerType>() {
	            @Override
	            protected void updateItem(SimplePickerType item, boolean empty) {
	                super.updateItem(item, empty);
	                setText(empty || item == null ? "" : item.getName());
	            }
	        });
			
	        // Each project element needs name and id members; getAsString throws if either is
	        // missing.
	        projects = straboREST.getProjects();
	        
	        // The placeholder is added before the loop, so it always sits first.
	        SimplePickerType project = new SimplePickerType("blank", "New Empty Project...");
	        listView.getItems().add(project);
	        for (JsonElement prj : projects) {	 
	        	JsonObject projectObj = prj.getAsJsonObject();
	        	String projectName = projectObj.get("name").getAsString();
	            String projectId = projectObj.get("id").getAsString(); 
	            listView.getItems().add(new SimplePickerType(projectId, projectName));
	        }
	        
	        listViewPane.getChildren().add(listView);
	        AnchorPane.setRightAnchor(listView, 0.0);
	        AnchorPane.setLeftAnchor(listView, 0.0);
	        AnchorPane.setTopAnchor(listView, 0.0);
	        AnchorPane.setBottomAnchor(listView, 0.0);
	        
	        listView.setOnMouseClicked(new EventHandler<MouseEvent>() {
	            @Override
	            public void handle(MouseEvent click) {
	
	                // Only a double click advances. IOException from loading FXML cannot leave the
	                // handler, so it is printed instead.
	                if (click.getClickCount() == 2) {
	                	try {
	            			doNext();                 	
	                	} catch (IOException e) {
	                		e.printStackTrace();
	                	}
	                }
	            }
	        });
    	} else {
    		// Show network error message & an image
    		topLabel.setText("Network Unavailable");

    		// The box gets a minimum width of 580 and centered alignment, so the image and label
    		// are centered within that width. Unlike the list, it is not anchored to the pane
    		// edges.
    		VBox errorVBox = new VBox();
    		errorVBox.setMinWidth(580);
    		errorVBox.setAlignment(Pos.CENTER);
    		
    	    //Loading an image from the classpath!
    	    Image offlineImage = new Image("org/pritara/images/offline.png");
    	    ImageView offlineImageView = new ImageView(offlineImage);
    	    // Both fit sizes are 200, so the image is scaled into a 200 by 200 box.
    	    offlineImageView.setFitWidth(200);
    	    offlineImageView.setFitHeight(200);

    	    errorVBox.getChildren().add(offlineImageView);
    	    
    		Label errorLabel = new Label("The PritaRa server is unreachable.\nThis could be caused by your internet connection or the server may be experiencing issues.\nPlease try connecting again later.\n\n");
    	    // Wrapping together with centered text alignment keeps the multi-line message readable
    	    // inside the box width.
    	    errorLabel.setWrapText(true);
    	    errorLabel.setTextAlignment(TextAlignment.CENTER);
    	    errorVBox.getChildren().add(errorLabel);

    		listViewPane.getChildren().add(errorVBox);
             	
    	}
    }
    
    public void sortJSONArray() {
    }
    
    
    public void doNext() throws IOException {
    	// Nothing but a console message happens when no row is selected.
    	SimplePickerType selectedItem = listView.getSelectionModel().getSelectedItem();
    	if (selectedItem != null) {
    		// The id check against "blank" chooses between opening an existing project's datasets
    		// and the create-project form.
    		if (selectedItem.getId() != "blank") {
	    		System.out.println("id = " + selectedItem.getId());
	    		
	    		// The id must be stored before loader.load below, because
	    		// openProjectSelectDataset.initialize reads currentProjectId from preferences
	    		// during loading.
	    		straboPrefs.setString("currentProjectId", selectedItem.getId());

	    		//Grab a copy of the currentStage
	        	Stage thisStage = (Stage) nextButton.getScene().getWindow();
	    		
	    		//Create a new loader object with the next window's FXML page
	            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectSelectDataset.fxml"));
	            
	            //Load the parent object from the fxmlLoader
	            Parent parent = (Parent) loader.load();
	            
	            //Get the controller to the next page.  Set controller
	            //objects and call setupinterfrace as needed.
	            openProjectSelectDataset controller = (openProjectSelectDataset) loader.getController();
	            controller.setFrontPageController(frontPageController);
	            
	            ProjectMetadataType project = new ProjectMetadataType();
	            project.id = selectedItem.getId();
	           	
	            // Most fields come from the nested description object. It must be present:
	            // getAsJsonObject returns null when the member is missing, and the has calls below
	            // would then throw.
	            JsonObject remoteproject = straboREST.getProject(project.id);
	           	
	            JsonObject description = remoteproject.getAsJsonObject("description");
	            
	           	if (description.has("project_name")) {
	        		project.name = description.get("project_name").getAsString();
	        	}
	           	
	            if (description.has("start_date")) {
	            	project.startDate = description.get("start_date").getAsString();
				}
	           	
	            if (description.has("end_date")) {
	            	project.endDate = description.get("end_date").getAsString();
				}
	           	
	            if (description.has("purpose_of_study")) {
	            	project.purposeOfStudy = description.get("purpose_of_study").getAsString();
				}
	           	
	            if (description.has("other_team_members")) {
	            	project.otherTeamMembers = description.get("other_team_members").getAsString();
				}		
	            
	            if (description.has("area_of_interest")) {
	            	project.areaOfInterest = description.get("area_of_interest").getAsString();
				}
	            
	            if (description.has("instruments")) {
	            	project.instrumentsUsed = description.get("instruments").getAsString();
				}											
	            
	            if (description.has("gps_datum")) {
	            	project.gpsDatum = description.get("gps_datum").getAsString();
				}
	            
	            if (description.has("magnetic_declination")) {
	            	project.magneticDeclination = description.get("magnetic_declination").getAsString();
				}
	            
	            if (description.has("notes")) {
	            	project.notes = description.get("notes").getAsString();
				}            
	            
	            // The date and modified timestamp are read from the top level of the response, not
	            // from description.
	            if (remoteproject.has("date")) {
	            	project.date = remoteproject.get("date").getAsString();
				}
	            if (remoteproject.has("modified_timestamp")) {
	            	project.modifiedTimestamp = remoteproject.get("modified_timestamp").getAsString();
				}
	            // Marks the project as coming from the server.
	            project.projectLocation = "remote";
	            
	            //Debug code
	            straboMicroUtil.dumpVar(project);
	            
	            // setProject runs after loader.load, so the dataset screen's initialize cannot see
	            // this project; that is why it uses the preference set above.
	            controller.setProject(project);
	            controller.setRequestType(requestType);
	            
	            //Set the stage to the new parent
	            thisStage.setScene(new Scene(parent));
	            
	            // Builds a UTC timestamp string for the current time and only prints it; nothing
	            // else uses nowAsISO.
	            TimeZone tz = TimeZone.getTimeZone("UTC");
	            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:s:S'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
	            df.setTimeZone(tz);
	            String nowAsISO = df.format(new Date());
	            System.out.println("New Time: " + nowAsISO);
    		} else {
            	System.out.println("Go to blank project screen");
	            //Grab a copy of the currentStage
            	Stage thisStage = (Stage) nextButton.getScene().getWindow();
        		
        		//Create a new loader object with the next window's FXML page
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewProject.fxml"));
                
                //Load the parent object from the fxmlLoader
                Parent parent = (Parent) loader.load();
                
                //Get the controller to the next page.  Set controller
                //objects and call setupinterfrace as needed.
                openProjectCreateNewProject controller = (openProjectCreateNewProject) loader.getController();
                // The create-project form receives only the front page controller and request
                // type, with no project.
                controller.setFrontPageController(frontPageController);
                controller.setRequestType(requestType);
                
                //Set the stage to the new parent
                thisStage.setScene(new Scene(parent));
            }
        	
        } else {
            System.out.println("no item selected");
        }
	}
	
	public void setRequestType(String inRequestType) { 
		requestType = inRequestType;
	}
	
	public void setFrontPageController(FrontPageController inFrontPageController) {
		frontPageController= inFrontPageController;
	}
}
