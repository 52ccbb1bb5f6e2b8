package org.pritara;
import java.io.IOException;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.GroupMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;
import org.pritara.util.straboParams;

/**
 * Controller for the main window. Each spot type gets its own pane, so each type can be recolored
 * or shown separately.
 */
public class FrontPageController {

	// The different types of spots are drawn on different panes.
	// drawingPane is for drawing new features. Highlight pane is for showing
	// where the current feature is.
	Pane pointSpotsPane = new Pane();
	Pane lineSpotsPane = new Pane();
	Pane polygonSpotsPane = new Pane();
	public Pane highlightPane = new Pane();
	Pane drawingPane = new Pane();

	@FXML
	private MenuBar frontPageMenu;
	@FXML
	private Label loggedInLabel;
	@FXML
	private ImageView rightPaneButtonImage;
	@FXML
	private ScrollPane detailsScrollPane;
	@FXML
	private VBox groupsVbox;
	@FXML
	private CheckMenuItem sidebarOverlayToggle;
	//Some variables for animating the slide-in menu:
	Animation showPanel = null;
	Animation hidePanel = null;

	List<VBox> groupVBoxes;
	List<Pane> groupSmallFeaturePanes;
	List<StackPane> groupHighlightPanes;

	straboMicrographImages straboImages = new straboMicrographImages();

	/**
	 * This is for drawing new lines
	 */
	Line activeLine = new Line();
	/**
	 * This is for drawing new polygon breaks
	 */
	Line activePolygonLine = new Line();
	/**
	 * This is the polygon currently being drawn
	 */
	Polygon activePolygon = new Polygon();
	Image micrographImage = null;

	/**
	 * Needs frontPageMenu to be in a scene shown in a Stage, since the stage is read from it.
	 * Sizes and centers the window, shows the user label, builds the slide animations and opens
	 * the group panel if a project is loaded.
	 */
	public void doSetupFrontPage() throws IOException {
		Stage stage = (Stage) frontPageMenu.getScene().getWindow();

		String stageWidth = straboPrefs.getString("stageWidth");
		String stageHeight = straboPrefs.getString("stageHeight");
		// A missing size in either preference falls back to 870 x 730. A stored value that is not
		// a number makes Double.valueOf throw NumberFormatException.
		if(stageWidth.equals("") || stageHeight.equals("")) {
			stage.setWidth(870.0d);
			stage.setHeight(730.0d);
		} else {
			stage.setWidth(Double.valueOf(stageWidth));
			stage.setHeight(Double.valueOf(stageHeight));
		}

		Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
		// Centers the window using only the visual bounds' width and height. For example, a
		// 1920-wide screen and an 870-wide stage give x = (1920 - 870) / 2 = 525.
		stage.setX((primScreenBounds.getWidth() - stage.getWidth()) / 2);
		stage.setY((primScreenBounds.getHeight() - stage.getHeight()) / 2);

		String username = straboPrefs.getString("username");

		loggedInLabel.setText("Logged in as " + username);
		if(ArrayUtils.contains(straboParams.debugEmails, username)) {
		}

		setupSlideMenu();

		//If localFileName is populated, copy this to the stage title:
		if(!straboPrefs.getString("localFileName").equals("")) {
			setStageTitle(straboPrefs.getString("localFileName"));
		}
		//Add an event handler to the stage so that we can respond if the user hits escape:
		stage.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
      if (KeyCode.ESCAPE == event.getCode()) {
      	System.out.println("escape key pressed");
				//TODO: what happens when the escape key is hit
      }
    });

		//Check to see if a project is loaded:
		ProjectMetadataType project = straboMicroUtil.getCurrentProject();
		// The group panel opens on startup only when a current project exists.
		if (project != null) {
			//A project appears to be loaded, so open the group pane:
			openSlideMenu();
		}
	}

	/**
	 * Setup the preferences if they haven't been set yet.
	 */
	public void setupPreferences() {
		if(straboPrefs.getString("pointColor") == "") {
			straboPrefs.setString("pointColor", "0x63ccff");
		}
		if(straboPrefs.getString("lineColor") == "") {
			straboPrefs.setString("lineColor", "0x990000");
		}
		if(straboPrefs.getString("polygonColor") == "") {
			straboPrefs.setString("polygonColor", "0xffff00");
		}
		if(straboPrefs.getString("highlightColor") == "") {
			straboPrefs.setString("highlightColor", "0xff0000");
		}
		if(straboPrefs.getString("sidebarOverlays") == "") {
			straboPrefs.setString("sidebarOverlays", "on");
		}
		if(straboPrefs.getString("bigOverlay") == "") {
			straboPrefs.setString("bigOverlay", "on");
		}
		if(straboPrefs.getString("spotLabels") == "") {
			straboPrefs.setString("spotLabels", "on");
		}
		if(straboPrefs.getString("spotLabelColor") == "") {
			straboPrefs.setString("spotLabelColor", "0xffffff");
		}
		if(straboPrefs.getString("spotColor") == "") {
			straboPrefs.setString("spotColor", "0x63ccff");
		}
		if(straboPrefs.getString("checkForUpdatesOnStartup") == "") {
			straboPrefs.setString("checkForUpdatesOnStartup", "on");
		}
		if(straboPrefs.getString("dbEndpointURL") == "") {
			straboPrefs.setString("dbEndpointURL", "https://pritara.org/db");
		}
		if(straboPrefs.getString("imageQuality") == "") {
			straboPrefs.setString("imageQuality", "Medium");
		}
		if(straboPrefs.getString("lastTagFillColor") == "") {
			straboPrefs.setString("lastTagFillColor", "0xFF0000");
		}
		if(straboPrefs.getString("lastTagLineColor") == "") {
			straboPrefs.setString("lastTagLineColor", "0x000000");
		}
		// A stored 0.0 is treated as unset, so a tag size or transparency of zero is replaced by
		// the default here.
		if(straboPrefs.getDouble("lastTagSize").equals(0.0)) {
			straboPrefs.setDouble("lastTagSize", 20.0);
		}
		if(straboPrefs.getDouble("lastTagTransparency").equals(0.0)) {
			straboPrefs.setDouble("lastTagTransparency", 100.0);
		}
	}

	/**
	 * Use the project preferences to change the state of the GUI
	 */
	public void handleChangedPreferences() throws IOException {
		//Handle the preferences:
		if(straboPrefs.getString("bigOverlay").equals("off")) {
			turnOffBigOverlay();
		} else {
			turnOnBigOverlay();
		}
		if(straboPrefs.getString("sidebarOverlays").equals("off")) {
			turnOffSideBarOverlays();
		} else {
			turnOnSideBarOverlays();
		}
		if(straboPrefs.getString("spotLabels").equals("off")) {
			turnOffSpotLabels();
		} else {
			turnOnSpotLabels();
		}
	}

	/**
	 * This method will recolor the features on the current micrograph
	 */
	public void recolorFeaturesOnScreen() {
		Color pointColor = Color.web(straboPrefs.getString("pointColor"), 1.0d);
		Color lineColor = Color.web(straboPrefs.getString("lineColor"), 1.0d);
		Color polygonColor = Color.web(straboPrefs.getString("polygonColor"), 1.0d);
		String highlightColorString = straboPrefs.getString("highlightColor");
		// A black or empty highlight color is replaced with red.
		if(highlightColorString.equals("0x000000") || highlightColorString.equals("")) {
			highlightColorString = "0xFF0000";
		}
		Color highlightColor = Color.web(highlightColorString, 1.0d);

		// Only the expected shape type on each pane is recolored. Other children, such as labels,
		// keep their colors.
		for (Node nodeIn : pointSpotsPane.getChildren()) {
			if (nodeIn instanceof Circle) {
				((Circle) nodeIn).setFill(pointColor);
			}
		}

		for (Node nodeIn : lineSpotsPane.getChildren()) {
			if (nodeIn instanceof Line) {
				((Line) nodeIn).setStroke(lineColor);
			}
		}

		for (Node nodeIn : polygonSpotsPane.getChildren()) {
			if (nodeIn instanceof Polygon) {
				((Polygon) nodeIn).setFill(polygonColor);
			}
		}

		for (Node nodeIn : drawingPane.getChildren()) {
			if (nodeIn instanceof Line) {
				((Line) nodeIn).setStroke(lineColor);
				((Line) nodeIn).setFill(lineColor);
			}
		}

		for (Node nodeIn : highlightPane.getChildren()) {
			if (nodeIn instanceof Circle) {
				((Circle) nodeIn).setStroke(highlightColor);
			} else if (nodeIn instanceof Line) {
				((Line) nodeIn).setStroke(highlightColor);
			} else if (nodeIn instanceof Polygon) {
				((Polygon) nodeIn).setStroke(highlightColor);
			}
		}

		activeLine.setFill(lineColor);
		activeLine.setStroke(lineColor);
		activePolygonLine.setFill(polygonColor);
		activePolygonLine.setStroke(polygonColor);
		activePolygon.setFill(polygonColor);
	}

	/**
	 * Setup the slide panel open and close animations
	 */
	public void setupSlideMenu() {
		// The panel starts collapsed and hidden. Its visibility is what openSlideMenu and
		// closeSlideMenu test.
		detailsScrollPane.setPrefWidth(0);
		detailsScrollPane.setMinWidth(0);
		detailsScrollPane.setVisible(false);
		// Shrinks the panel from 300 to 0 over 250 ms, so at frac 0.5 the width is 300 * 0.5 =
		// 150.
		hidePanel = new Transition() {
			{
				setCycleDuration(Duration.millis(250.0d));
			}

			@Override
			protected void interpolate(double frac) {
				final double size = 300.0d * (1.0d - frac);
				detailsScrollPane.setPrefWidth(size);
			}
		};
		hidePanel.onFinishedProperty().set(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				// Visibility is cleared only when the shrink ends, so the content stays visible
				// while it closes.
				detailsScrollPane.setVisible(false);
				// The panel width has changed by now, so the rulers are redrawn after the
				// animation as well as when it starts.
				drawRulers();
			}
		});
		showPanel = new Transition() {
			{
				setCycleDuration(Duration.millis(250.0d));
			}

			@Override
			protected void interpolate(double frac) {
				final double size = 300.0d * frac;
				detailsScrollPane.setPrefWidth(size);
			}
		};
		showPanel.onFinishedProperty().set(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent actionEvent) {
				drawRulers();
			}
		});
	}

	@FXML
	void debugHideSlideInMenu(ActionEvent event) {
		closeSlideMenu();
	}

	@FXML
	void debugShowSlideInMenu(ActionEvent event) {
		openSlideMenu();
	}

	public void openSlideMenu() {
		if (!detailsScrollPane.isVisible()) {
			// Becomes visible before growing from width 0. Visibility doubles as the open/closed
			// flag for these methods.
			detailsScrollPane.setVisible(true);
			showPanel.play();
			rightPaneButtonImage.setRotate(180.0d);
			drawRulers();
		}
	}

	public void closeSlideMenu() {
		// isVisible stays true until hidePanel finishes, so a second call while closing plays the
		// hide animation again.
		if (detailsScrollPane.isVisible()) {
			hidePanel.play();
			rightPaneButtonImage.setRotate(0.0d);
			drawRulers();
		}
	}

	public void toggleSlideMenu() {
		if (detailsScrollPane.isVisible()) {
			hidePanel.play();
			rightPaneButtonImage.setRotate(0.0d);
			drawRulers();
		} else {
			detailsScrollPane.setVisible(true);
			showPanel.play();
			rightPaneButtonImage.setRotate(180.0d);
			drawRulers();
		}
	}

	public straboMicrographImages getStraboImages() {
		return straboImages;
	}

	/**
	 * groupVBoxes must already be assigned. The group id stored as the VBox user data is how
	 * addMicrographToGroupInterface finds this group later.
	 */
	public void addGroupToInterface(GroupMetadataType inGroup) {
		Boolean isExpanded = false;

		VBox outerVBox = new VBox();
		outerVBox.setUserData(inGroup.id);
		groupVBoxes.add(outerVBox);
		outerVBox.setSpacing(5);

		TitledPane titledPane = new TitledPane(inGroup.name, outerVBox);
		titledPane.getStyleClass().add("samplesAndGroupsTP");
		titledPane.setPadding(new Insets(0,0,0,0));
		// Any click on the titled pane saves its expanded state. An IOException is printed and not
		// rethrown, as in the menu handlers below.
		titledPane.setOnMouseClicked(e -> {
			try {
				straboMicroData.saveGroupExpanded(titledPane, inGroup.id);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});

		HBox topLevelHbox = new HBox();
		topLevelHbox.getChildren().add(titledPane);

		MenuItem addMicrographItem = new MenuItem("Add Micrograph to This Group");
		addMicrographItem.setOnAction(e -> {
			try {
				groupPaneAddMicrographToGroup(inGroup.id);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		MenuItem editGroupNameItem = new MenuItem("Edit Group Name");
		editGroupNameItem.setOnAction(e -> {
			try {
				editGroupName(inGroup.id);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		MenuItem deleteGroupItem = new MenuItem("Delete This Group");
		deleteGroupItem.setOnAction(e -> {
			try {
				deleteGroup(inGroup.id);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		});
		MenuButton plusButton = new MenuButton("...", null, addMicrographItem, editGroupNameItem, deleteGroupItem);
		plusButton.getStyleClass().add("smallmenubutton");

		topLevelHbox.getChildren().add(plusButton);
		groupsVbox.getChildren().add(topLevelHbox);
	}

	/**
	 * groupVBoxes, groupSmallFeaturePanes and groupHighlightPanes must already be assigned, and a
	 * current project must be loaded. An unknown group id adds nothing.
	 */
	public void addMicrographToGroupInterface(String inMicrographId, String inGroupId) throws IOException {
		ProjectMetadataType project = straboMicroUtil.getCurrentProject();
		for (VBox thisVBox : groupVBoxes) {
			//Get the GroupID for the VBox:
			String thisVBoxGroupId = (String) thisVBox.getUserData();
			//Check to see if this is the VBox we care about:
			if(thisVBoxGroupId.equals(inGroupId)) {
				//We have found the VBox that we need to update.

				MicrographMetadataType micrograph = project.getMicrograph(inMicrographId);
				//Lets add it to the GUI:
				VBox innerVBox = new VBox();
				innerVBox.setUserData(micrograph);
				// Indents the group's micrographs 20 px from the left.
				thisVBox.setPadding(new Insets(0,0,0,20));
				HBox hBox = new HBox();
				// This local shadows the micrographImage field, which is left unchanged here.
				Image micrographImage = straboImages.getCompositeThumbnailImage(project.id, micrograph.id);
				ImageView imageView = new ImageView(micrographImage);
				imageView.fitWidthProperty().set(150);
				imageView.setPreserveRatio(true);
				imageView.setOnMouseClicked(e -> {
                try {
                    switchToMicrograph(project, micrograph, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                });

				//We add this imageview to a stackpane.
				// We will use this stackPane to highlight which sample we are working with.
				StackPane stackPane = new StackPane();
				//Record the micrograph in the stackPane:
				stackPane.setUserData(micrograph);
				//Add this stackpane to a list for later reference:
				groupHighlightPanes.add(stackPane);
				//Create a pane that will contain the small features that cover over the image view:
				Pane smallFeaturesPane = new Pane();
				// With picking limited to the drawn shapes, clicks on empty parts of the overlay
				// reach the thumbnail below and switch to that micrograph.
				smallFeaturesPane.setPickOnBounds(false);
				//Set the userdata so we can find this pane specific to the micrograph it represents:
				smallFeaturesPane.setUserData(micrograph);
				//Add this specific smallFeaturesPane to a list for later reference:
				groupSmallFeaturePanes.add(smallFeaturesPane);
				//Set the visibility of the pane to the current state of the sidebarOverlayToggle:
				if(!sidebarOverlayToggle.isSelected()) {
					//If the toggle is not selected, turn off the visibility:
					smallFeaturesPane.setVisible(false);
				}
				//Add the imageView to the stackPane:
				stackPane.getChildren().add(imageView);
				//Add the pane of tiny overlaying objects to the stackpane:
				stackPane.getChildren().add(smallFeaturesPane);
				stackPane.setMaxHeight(10);
				hBox.getChildren().add(stackPane);

				VBox buttonVBox = new VBox();
				MenuItem addMicrographItem = new MenuItem("Add Micrograph to This Group");
				addMicrographItem.setOnAction(e -> {
                try {
                    groupPaneAddMicrographToGroup(inGroupId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                });
				MenuItem editGroupNameItem = new MenuItem("Edit Group Name");
				editGroupNameItem.setOnAction(e -> {
                try {
                    editGroupName(inGroupId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                });
				MenuItem deleteGroupItem = new MenuItem("Delete This Group");
				deleteGroupItem.setOnAction(e -> {
                try {
                    deleteGroup(inGroupId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                });
				MenuButton plusButton = new MenuButton("...", null, addMicrographItem, editGroupNameItem, deleteGroupItem);
				plusButton.getStyleClass().add("smallmenubutton");

				MenuItem addToGroupsItem = new MenuItem("View Micrograph in Sample Context");
				addToGroupsItem.setOnAction(e -> System.out.println("clicked"));
				MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
				editMicrographDataItem.setOnAction(e -> {
					try {
						editMicrographMetadata(inMicrographId);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				MenuItem editMicrographLocationItem = new MenuItem("Edit Micrograph Location");
				editMicrographLocationItem.setOnAction(e -> {
					try {
						editMicrographLocation(inMicrographId);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph from This Group");
				deleteMicrographItem.setOnAction(e -> {
					try {
						deleteMicrographFromGroup(inGroupId, inMicrographId);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				MenuButton threeDotButton = new MenuButton("...", null, editMicrographDataItem);
				threeDotButton.getStyleClass().add("smallmenubutton");
				if (micrograph.parentID != null) {
				}
				threeDotButton.getItems().add(deleteMicrographItem);
				buttonVBox.getChildren().add(threeDotButton);

				// The show/hide control is added only for micrographs that have a parent.
				if (micrograph.parentID != null) {
					buttonVBox.getChildren().add(getNewShowHideImageView(micrograph));
				}
				buttonVBox.setSpacing(10);

				hBox.getChildren().add(buttonVBox);

				hBox.setSpacing(5);
				innerVBox.getChildren().add(hBox);
				Label mGLabel = new Label(micrograph.name);
				innerVBox.getChildren().add(mGLabel);


				thisVBox.getChildren().add(innerVBox);
				}
			}
	}

}
