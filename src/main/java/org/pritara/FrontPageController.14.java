package org.pritara;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.fileSave.fileSaver;
import org.pritara.openProjectPath.openProjectLoadReferenceMicrograph;
import org.pritara.openProjectPath.openProjectSelectProject;
import org.pritara.serverComms.openRemoteProject;
import org.pritara.serverComms.openSharedProject;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

public class FrontPageController {

	
    public ProjectMetadataType currentProject = null;
	public DatasetMetadataType currentDataset = null;
	
	App currentApp = null;

	List<Pane> groupSmallFeaturePanes;
	List<StackPane> groupHighlightPanes;

	// Initialize image helper
    straboMicrographImages straboImages = new straboMicrographImages();

	@FXML
	private ScrollPane samplesScrollPane;

	@FXML
	private Label micrographLabel;
	
	@FXML
	private CheckMenuItem sidebarOverlayToggle;

	public void addMicrographToInterface( VBox invBox, ProjectMetadataType inProject, DatasetMetadataType inDataset, SampleMetadataType inSample, MicrographMetadataType inMicrograph, Integer thumbnailWidth, StackPane inSideBarStackPane ) throws IOException
	{
		
			refreshSideBarImage ( inSideBarStackPane, inProject, inMicrograph, thumbnailWidth);
		
			VBox outerVBox = new VBox(); 
			
			TitledPane titledPane = new TitledPane(inMicrograph.name ,outerVBox);
			titledPane.getStyleClass().add("samplesAndGroupsTP");
			
			titledPane.setPadding( new Insets(0,0,0,0));
			
			// detect the click
			titledPane.setOnMouseClicked( e -> {
				try {
					straboMicroData.saveMicrographExpanded (titledPane, inMicrograph.id);
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			});

		    VBox innerVBox = new VBox(); 
		    innerVBox.setUserData(inMicrograph);
		    
		    outerVBox.setPadding(new Insets(0,0,0,20));
		    
			HBox hBox = new HBox();
			
			// load the image
			Image micrographImage;
            micrographImage = straboImages.getCompositeThumbnailImage(inProject.id, inMicrograph.id );

			// make an image view
		    ImageView imageView = new ImageView(micrographImage);
			imageView.fitWidthProperty().set(thumbnailWidth);
			imageView.setPreserveRatio(true);
			
			//thumbnail click
			imageView.setOnMouseClicked(e -> {
				try {
					switchToMicrograph( inProject, inMicrograph, null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});

			StackPane stackPane = new StackPane();
			stackPane.setUserData(inMicrograph);
			groupHighlightPanes.add(stackPane);
			
			Pane smallFeaturesPane = new Pane();
			smallFeaturesPane.setPickOnBounds(false);
			smallFeaturesPane.setUserData(inMicrograph);
			groupSmallFeaturePanes.add(smallFeaturesPane);
			if ( !sidebarOverlayToggle.isSelected() ) smallFeaturesPane.setVisible(false);

			stackPane.getChildren().add(imageView);
			stackPane.getChildren().add(smallFeaturesPane);
			stackPane.setMaxHeight(10);
			
			hBox.getChildren().add (stackPane);
	
			VBox buttonVBox = new VBox(); 

			MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
			addToGroupsItem.setOnAction( e -> {
				try {
					micrographAddToGroup( inMicrograph.id );
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
			editMicrographDataItem.setOnAction( e -> {
				try {
					editMicrographMetadata( inMicrograph.id );
					
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem editMicrographLocationItem = new MenuItem("Edit Micrograph Location");
			editMicrographLocationItem.setOnAction( e -> {
				try {
					editMicrographLocation( inMicrograph.id );
					
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
			deleteMicrographItem.setOnAction( e -> deleteMicrograph(inMicrograph.id)  );
			
			MenuButton threeDotButton = new MenuButton ("...",
										null,
										addToGroupsItem, editMicrographDataItem, editMicrographLocationItem, deleteMicrographItem);
			threeDotButton.getStyleClass().add("smallmenubutton");
			
			buttonVBox.getChildren().add (threeDotButton);
			

			// Associated micrograph button, with a slightly smaller thumbnail
			Integer newThumbnailWidth = thumbnailWidth - 20;
			MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
			addMicrographItem.setOnAction( e -> {
				try {
					addMicrograph(innerVBox, inSample, newThumbnailWidth, stackPane);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			MenuButton plusButton = new MenuButton ("+", null, addMicrographItem);
			plusButton.getStyleClass().add("smallmenubutton");
			buttonVBox.getChildren().add (plusButton);
			
			ImageView showHideImageView = getNewShowHideImageView( inMicrograph );
			buttonVBox.getChildren().add (showHideImageView);
	
			buttonVBox.setSpacing(10);
			hBox.getChildren().add (buttonVBox);
			
			hBox.setSpacing (5);
			
			innerVBox.getChildren().add(hBox);
			
			Label mGLabel = new Label (inMicrograph.name);
			
			outerVBox.getChildren().add( innerVBox );
			
			invBox.getChildren().add( titledPane );
		}
	
	public void addAlternateReferenceMicrograph( VBox invBox, SampleMetadataType inSample) throws IOException
	{
		doLoadProject();
		// Show the reference micrograph dialog and deal with its response
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectLoadReferenceMicrograph.fxml"));
		Parent parent = loader.load();
		openProjectLoadReferenceMicrograph controller = loader.getController();
		controller.setFrontPageController(this);
		controller.setProject(currentProject) ;
		controller.setDataset(currentDataset) ;
		controller.setSample(inSample) ;
		controller.setVBox( invBox ) ;
		controller.setRequestType("alternate") ;
		controller.setupInterface();

		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		
		
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.showAndWait();
	}
	
	public void loadAlternateReferenceMicrograph(ProjectMetadataType inCurrentProject, DatasetMetadataType inCurrentDataset, SampleMetadataType inCurrentSample, MicrographMetadataType inCurrentMicrograph, VBox inVBox) throws IOException {
		System.out.println("Incoming micrograph reference");
		
		System.out.println("Micrograph incoming: ");
		File file = straboMicroUtil.getImageFileHandle( inCurrentProject.id, inCurrentMicrograph.id );

		straboMicroData.saveAlternateReferenceMicrograph( inCurrentDataset, inCurrentSample, inCurrentMicrograph);
		
		setNeedToSave(true);
		
		if ( file != null )
		{
			micrographLabel.setVisible(true);
			Double vPos = samplesScrollPane.getVvalue();
			// reload all data
			reloadCurrentData();
			samplesScrollPane.setVvalue (vPos);
			
			// switch to this current micrograph
			switchToMicrograph(inCurrentProject, inCurrentMicrograph, null);	
		}
		
		currentProject = inCurrentProject;
		gatherParentLocationInfo();
		
	}

	
	public void addAlternateReferenceMicrographToInterface(VBox invBox, ProjectMetadataType inProject, SampleMetadataType inSample, MicrographMetadataType inMicrograph ) throws IOException
	{
			Label tl = new Label("Here");
			
			VBox outerVBox = new VBox(); 
		    VBox innerVBox = new VBox(); 
		    innerVBox.setUserData(inMicrograph);

		    innerVBox.setPadding(new Insets(10,0,0,0));
		    
			HBox hBox = new HBox();
			
			// load the image
			Image micrographImage;
                micrographImage = straboImages.getCompositeThumbnailImage(inProject.id, inMicrograph.id );

			// make an image view
		    ImageView imageView = new ImageView(micrographImage);
			imageView.fitWidthProperty().set(170);
			imageView.setPreserveRatio(true);
			
			//thumbnail click

			imageView.setOnMouseClicked(e -> {
				try {
					switchToMicrograph( inProject, inMicrograph, null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			
			StackPane stackPane = new StackPane();
			stackPane.setUserData(inMicrograph);
			groupHighlightPanes.add(stackPane);
			
			Pane smallFeaturesPane = new Pane();
			smallFeaturesPane.setPickOnBounds(false);
			smallFeaturesPane.setUserData(inMicrograph);
			groupSmallFeaturePanes.add(smallFeaturesPane);
			if ( !sidebarOverlayToggle.isSelected() ) smallFeaturesPane.setVisible(false);
			
			stackPane.getChildren().add(imageView);
			stackPane.getChildren().add(smallFeaturesPane);
			stackPane.setMaxHeight(10);
			
			
			hBox.getChildren().add (stackPane);
	
			VBox buttonVBox = new VBox(); 

			MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
			addToGroupsItem.setOnAction( e -> {
				try {
					micrographAddToGroup( inMicrograph.id );
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
			editMicrographDataItem.setOnAction( e -> {
				try {
					editMicrographMetadata( inMicrograph.id );
					
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			
			MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
			deleteMicrographItem.setOnAction( e -> deleteMicrograph(inMicrograph.id)  );
			
			MenuButton threeDotButton = new MenuButton ("...",
											null,			
											addToGroupsItem, editMicrographDataItem, deleteMicrographItem);
			threeDotButton.getStyleClass().add("smallmenubutton");
			
			buttonVBox.getChildren().add (threeDotButton);

			// Associated micrograph button
			MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
			addMicrographItem.setOnAction( e -> {
				try {
					addMicrograph(innerVBox, inSample, 160, stackPane);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			MenuButton plusButton = new MenuButton ("+", null, addMicrographItem);
			plusButton.getStyleClass().add("smallmenubutton");
			buttonVBox.getChildren().add (plusButton);

	
			buttonVBox.setSpacing(10);
			hBox.getChildren().add (buttonVBox);
			
			hBox.setSpacing (5);
			
			innerVBox.getChildren().add(hBox);
			
			Label mGLabel = new Label (inMicrograph.name + " (Reference)");
			
			innerVBox.getChildren().add(mGLabel);
			
			outerVBox.getChildren().add ( innerVBox );
			
			invBox.getChildren().add( outerVBox );
			
		}


	@FXML
    void doLogout(ActionEvent event) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("");
		alert.setHeaderText("Are you sure you want to logout? Unsaved data will be lost!");

		alert.showAndWait()
		.filter(response -> response == ButtonType.OK)
		.ifPresent(response -> {
			System.out.println("OK pressed");
			straboPrefs.setString("username","");
			straboPrefs.setString("password", "");
			try {
				currentApp.showLoginPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
		});

	}

	
	@FXML
    void doGoToMyData(ActionEvent event) throws IOException, URISyntaxException{
		String username = straboPrefs.getString("username");
		String password = straboPrefs.getString("password");

		// encode password
        String encodedPassword = Base64.getEncoder().encodeToString(password.getBytes());
        
        String destination = "https://pritara.org/auto_micro_login?email=" + username + "&password=" + encodedPassword;
        
        URL url = new URL(destination);
        Desktop desktop = Desktop.getDesktop();
        desktop.browse(url.toURI());
	}
	
	@FXML
	void openRemoteProject(ActionEvent event) throws IOException {
		
		if ( straboPrefs.getBoolean("needToSave").equals(true) )
		{
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Save?");
			alert.setHeaderText("Unsaved changes. Do you want to save?");

			ButtonType buttonTypeCancel = new ButtonType("Cancel");
			ButtonType buttonTypeNo = new ButtonType("No");
			ButtonType buttonTypeYes = new ButtonType("Yes");

			alert.getButtonTypes().setAll(buttonTypeCancel, buttonTypeNo,buttonTypeYes);

			Optional<ButtonType> result = alert.showAndWait();
			
			if (result.get() == buttonTypeYes){
				// ... user chose "Yes"
				
				doSaveProjectAndLoadRemote();
			} else if (result.get() == buttonTypeNo) {
				// ... user chose "No"
				setNeedToSave(false);
				
				doOpenRemoteProject();
			} else {
				// ... user chose CANCEL or closed the dialog
				alert.close();
			}
		}
		else
		{
			doOpenRemoteProject();
		}
	}
	
	@FXML
	void openSharedProjectFile(ActionEvent event) throws IOException {
		
		if ( straboPrefs.getBoolean("needToSave").equals(true) )
		{
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Save?");
			alert.setHeaderText("Unsaved changes. Do you want to save?");

			ButtonType buttonTypeCancel = new ButtonType("Cancel");
			ButtonType buttonTypeNo = new ButtonType("No");
			ButtonType buttonTypeYes = new ButtonType("Yes");

			alert.getButtonTypes().setAll(buttonTypeCancel, buttonTypeNo,buttonTypeYes);

			Optional<ButtonType> result = alert.showAndWait();
			if (result.get() == buttonTypeYes){
				// ... user chose "Yes"
				doSaveProjectAndLoadShared();
			} else if (result.get() == buttonTypeNo) {
				// ... user chose "No"
				setNeedToSave(false);
				doOpenSharedProject();
			} else {
				// ... user chose CANCEL or closed the dialog
				alert.close();
			}
		}
		else
		{
			doOpenSharedProject();
		}
	}
	
	public void doSaveProjectAndLoadShared() throws IOException
	{
		String localFileName = straboPrefs.getString("localFileName");

		if (localFileName == "") {

		
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setClearData(true);

			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenSharedProject();
		}
		else {
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setCurrentFileName(localFileName);
			controller.setClearData(true);
			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenSharedProject();
			
		}
	}
	
	public void doOpenSharedProject() throws IOException
	{
		
		
		// Show the openSharedProject dialog and deal with its response
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openSharedProject.fxml"));
		Parent parent = loader.load();
		openSharedProject controller = loader.getController();
		controller.setFrontPageController(this);

		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		
		
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.showAndWait();
	}
	
	public void doSaveProjectAndLoadRemote() throws IOException
	{
		String localFileName = straboPrefs.getString("localFileName");

		if (localFileName == "") {

		
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setClearData(true);

			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenRemoteProject();
		}
		else {
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setCurrentFileName(localFileName);
			controller.setClearData(true);
			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenRemoteProject();
			
		}
	}
	
	public void doSaveProjectAndLoadLocal() throws IOException, InterruptedException
	{
		String localFileName = straboPrefs.getString("localFileName");

		if (localFileName == "") {

			// Show the saveFile dialog and deal with its response
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setClearData(true);

			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenProject();
		}
		else {
			
			// Ask for where to save this file
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/fileSaver.fxml"));
			Parent parent = loader.load();
			fileSaver controller = loader.getController();
			controller.setFrontPageController(this);
			controller.setCurrentProject(currentProject);
			
			controller.setCurrentFileName(localFileName);
			controller.setClearData(true);
			controller.setupInterface();

			Stage stage = new Stage(StageStyle.DECORATED);
			stage.setScene(new Scene(parent));

			Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
			stage.getIcons().add(upperLeftImage);

			stage.initStyle(StageStyle.DECORATED);
			stage.showAndWait();
			
			doOpenProject();
		}
	}
	
	public void doOpenRemoteProject() throws IOException{
		// Show the openRemoteProject dialog and deal with its response
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openRemoteProject.fxml"));
		Parent parent = loader.load();
		openRemoteProject controller = loader.getController();
		controller.setFrontPageController(this);

		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.showAndWait();
		
		
	}
	
	@FXML
	void openProjectFromFieldData(ActionEvent event) throws IOException {

		// Show the project selection dialog and deal with its response
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectSelectProject.fxml"));
		Parent parent = loader.load();
		openProjectSelectProject controller = loader.getController();
		controller.setFrontPageController(this);
		controller.setRequestType("project");

		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.showAndWait();
	}
}
