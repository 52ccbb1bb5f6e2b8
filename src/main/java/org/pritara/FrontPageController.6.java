package org.pritara;
import java.io.IOException;
import java.util.List;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import org.pritara.datatypes.GroupMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

public class FrontPageController {

    private final Group group = new Group();

    public ProjectMetadataType currentProject = null;
    /**
     * These lists are filled by loadCurrentGroups with one entry per group, or per micrograph row,
     * in display order.
     */
    List<VBox> groupVBoxes;
    List<Pane> groupSmallFeaturePanes;
    List<StackPane> groupHighlightPanes;
    /**
     * straboImages object: used for loading and storing micrograph images.
     */
    straboMicrographImages straboImages = new straboMicrographImages();

    public MicrographMetadataType currentMicrograph = null;

    Image micrographImage = null;

    @FXML
    private VBox groupsVbox;
    @FXML
    private VBox spotsVBox;
    @FXML
    private AnchorPane tagDetailsAnchorPane;
    @FXML
    private VBox tagDetailsVBox;

    @FXML
    private CheckMenuItem sidebarOverlayToggle;

    /**
     * Builds one TitledPane and "..." menu per group in the current project, with a thumbnail row
     * for each micrograph id in the group. Nothing is added when there is no project or the
     * project has no groups.
     */
    private void loadCurrentGroups() throws IOException {
        currentProject = straboMicroUtil.getCurrentProject();
        if(currentProject != null) {
            GroupMetadataType[] groups = currentProject.groups;
            if (groups != null && groups.length > 0) {
                // Inside this loop, group is the GroupMetadataType being drawn. It hides the
                // private Group field of the same name, so group.id and group.name read the
                // metadata.
                for (GroupMetadataType group : groups) {


                    Boolean isExpanded = false;
                    VBox outerVBox = new VBox();
                    // The group id is kept as user data so the group's box can be matched to its
                    // group later.
                    outerVBox.setUserData(group.id);
                    groupVBoxes.add(outerVBox);

                    //
                    // Level 2: Outer Vbox - contains multiple items
                    //
                    outerVBox.setSpacing(5.0);

                    //
                    // Level 2: Title Pane for the group
                    //
                    TitledPane titledPane = new TitledPane(group.name, outerVBox);
                    titledPane.getStyleClass().add("samplesAndGroupsTP");
                    titledPane.setPadding(new Insets(0, 0, 0, 0));
                    titledPane.setMinWidth(220);
                    //Save the group's expanded state when the user clicks the titledPane
                    titledPane.setOnMouseClicked(e -> {
                        try {
                            // Stores the pane's expanded state as it stands when the click handler
                            // runs, keyed by group id.
                            straboMicroData.saveGroupExpanded(titledPane, group.id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    // A group with no saved state is shown expanded.
                    if(group.isExpanded != null) {
                        titledPane.setExpanded(group.isExpanded);
                    } else {
                        titledPane.setExpanded(true);
                    }

                    //
                    // Level 1: HBox for TitledPane and Three-Dot Button
                    //
                    HBox topLevelHbox = new HBox();
                    topLevelHbox.getChildren().add(titledPane);

                    //
                    // Add three-dot button to HBox, along with dropdown menu items.
                    //
                    MenuItem addMicrographItem = new MenuItem("Add Micrograph to This Group");
                    addMicrographItem.setOnAction(e -> {
                        try {
                            groupPaneAddMicrographToGroup(group.id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem editGroupNameItem = new MenuItem("Edit Group Name");
                    editGroupNameItem.setOnAction(e-> {
                        try {
                            editGroupName(group.id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem deleteGroupItem = new MenuItem("Delete This Group");
                    deleteGroupItem.setOnAction(e -> {
                        try {
                            deleteGroup(group.id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuButton plusButton = new MenuButton("...", null, addMicrographItem, editGroupNameItem, deleteGroupItem);
                    plusButton.getStyleClass().add("smallmenubutton");

                    topLevelHbox.getChildren().add(plusButton);

                    // Add each micrograph in this group to it, and then add the group to the VBox.
                    if (group.micrographs != null && group.micrographs.length > 0) {
                        for (String micrographId : group.micrographs) {

                            MicrographMetadataType micrograph = currentProject.getMicrograph(micrographId);

                            //
                            // LEVEL 3: Container VBox for entire micrograph entry
                            //
                            VBox innerVBox = new VBox();
                            innerVBox.setUserData(micrograph);
                            // This indent is set only when the group has at least one micrograph.
                            // An empty group keeps the zero padding from its construction.
                            outerVBox.setPadding(new Insets(0, 0, 0, 20));

                            //
                            // LEVEL 2: HBox to hold Micrograph image + surrounding buttons + text
                            //
                            HBox hBox = new HBox();

                            // This local shadows the micrographImage field, which this method
                            // leaves unchanged.
                            Image micrographImage = straboImages.getCompositeThumbnailImage(currentProject.id, micrograph.id);
                            ImageView imageView = new ImageView(micrographImage);
                            // The width is fixed at 150 and the height follows the aspect ratio.
                            // For example, a 600x400 thumbnail shows at 150x100.
                            imageView.fitWidthProperty().set(150);
                            imageView.setPreserveRatio(true);

                            // currentProject is a field, so it is read when the thumbnail is
                            // clicked, not when the row is built. A later reload that replaces it
                            // changes which project this click uses.
                            imageView.setOnMouseClicked(e -> {
                                try {
                                    switchToMicrograph(currentProject, micrograph, null);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            // StackPane that the image and individual Shapes for Feature Data will go into
                            StackPane stackPane = new StackPane();
                            // The micrograph object is attached to the highlight pane, the feature
                            // pane and the entry box, so each one can be matched to its
                            // micrograph.
                            stackPane.setUserData(micrograph);
                            groupHighlightPanes.add(stackPane);

                            // Create a Pane that data Shapes can be placed into.
                            // This pane is transparent, to allow clicks to be passed through to the image.
                            Pane smallFeaturesPane = new Pane();
                            // Only the shapes inside this pane take mouse events. Clicks on its
                            // empty area fall through to the thumbnail beneath, which switches
                            // micrographs.
                            smallFeaturesPane.setPickOnBounds(false);
                            smallFeaturesPane.setUserData(micrograph);
                            groupSmallFeaturePanes.add(smallFeaturesPane);

                            // check the pane's visibility on load, and set accordingly.
                            if (sidebarOverlayToggle.isSelected()) {
                                // visible by default
                            } else {
                                smallFeaturesPane.setVisible(false);
                            }

                            // add the image and feature data Pane to the stackPane
                            stackPane.getChildren().add(imageView);
                            stackPane.getChildren().add(smallFeaturesPane);

                            // alignment of the stack pane so the text links up with the top of the image
                            stackPane.setMaxHeight(10);

                            hBox.getChildren().add(stackPane);

                            //
                            // LEVEL 2: Sub element - another vbox button group
                            //

                            VBox buttonVBox = new VBox();

                            MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
                            editMicrographDataItem.setOnAction(e -> {
                                try {
                                    editMicrographMetadata(micrographId);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            //Edit micrograph location
                            MenuItem editMicrographLocationItem = new MenuItem("Edit Micrograph Location");
                            editMicrographLocationItem.setOnAction(e->{
                                try {
                                    editMicrographLocation(micrographId);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph from This Group");

                            deleteMicrographItem.setOnAction(e -> {
                                try {
                                    deleteMicrographFromGroup(group.id, micrographId);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            MenuButton threeDotButton = new MenuButton("...", null, editMicrographDataItem);

                            if (micrograph.parentID != null) {
                            }
                            threeDotButton.getItems().add(deleteMicrographItem);
                            threeDotButton.getStyleClass().add("smallmenubutton");
                            buttonVBox.getChildren().add(threeDotButton);

                            // The show/hide icon is added only for micrographs that have a parent.
                            if (micrograph.parentID != null) {
                                ImageView parentChildView = getNewShowHideImageView(micrograph);

                                buttonVBox.getChildren().add(parentChildView);
                            }
                            buttonVBox.setSpacing(10);

                            hBox.getChildren().add(buttonVBox);

                            //
                            // LEVEL 2: HBox styling
                            //
                            hBox.setSpacing(5);

                            innerVBox.getChildren().add(hBox);

                            //
                            // LEVEL 3: Label for image
                            //
                            Label mGLabel = new Label(micrograph.name);
                            innerVBox.getChildren().add(mGLabel);

                            //
                            // LEVEL 2: Add the innerVBox to the outerVBox
                            //
                            outerVBox.getChildren().add(innerVBox);
                        }
                    }

                    //
                    // LEVEL 1: add the whole thing to the groupsVbox
                    //
                    groupsVbox.getChildren().add(topLevelHbox);
                }
            }
        }
    }

    /**
     * Requires currentMicrograph to be set, because its id is read after the rebuild. With it
     * null, the groups are redrawn and then a NullPointerException is thrown.
     */
    public void reloadCurrentGroups() throws IOException {
        // loadCurrentGroups only appends, so the old rows are cleared first to avoid drawing each
        // group twice.
        groupsVbox.getChildren().clear();
        // The rebuild must come before highlighting so that the highlight lookup sees the new
        // panes.
        loadCurrentGroups();
        // after the groups are reloaded, highlight the image that we're currently working on.
        this.highlightMicrograph(currentMicrograph.id);
    }

    public void reloadCurrentSpots() throws IOException {
        // loadCurrentSpots is called on an emptied box, so the old spot rows do not stay alongside
        // the new ones.
        spotsVBox.getChildren().clear();
        loadCurrentSpots();
    }

    public void reloadCurrentTags() throws IOException {
        tagDetailsVBox.getChildren().clear();
        //hide tagDetailsAnchorPane when we have nothing to select
        tagDetailsAnchorPane.setVisible(false);
        loadCurrentTags();
    }

}
