package org.pritara;
import java.io.IOException;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.TagType;
import org.pritara.tags.editTag;
import org.pritara.tags.newTag;
import org.pritara.util.straboMicroData;

public class FrontPageController {

    ////////////////////
    // Global Variables
    ////////////////////
    public ProjectMetadataType currentProject = null;
    public MicrographMetadataType currentMicrograph = null;
    /**
     * Any value other than "micrograph" makes refreshRightSideBar show spot details. It must not
     * be null when that method runs.
     */
    public String micrographOrSpotDetails = null;

    /**
     * Holds "spot" or "micrograph" and outlives each redraw, so the Spots/Micrographs tab the user
     * picked is selected again after a rebuild.
     */
    public String lastTagTab = "spot";

    @FXML
    private AnchorPane tagDetailsAnchorPane;
    @FXML
    private VBox tagDetailsVBox;
    @FXML
    private Tab tagsTab;
    @FXML
    private TabPane sampleGroupTabPane;

    /**
     * Rebuilds the tag details panel from scratch. It has a header with the tag name and colour,
     * the type line, the tagged spots grouped by micrograph, the tagged micrographs and a
     * Spots/Micrographs tab pane. currentProject must be set, because its datasets are read
     * directly.
     */
    public void showTagDetails(TagType tag) throws IOException {

        tagDetailsVBox.getStyleClass().add("pinkBGs");

        // The panel is redrawn after every delete, so old rows must go first or they would pile
        // up.
        tagDetailsVBox.getChildren().clear();
        tagDetailsAnchorPane.setVisible(true);

        // Brings the Tags tab forward so the details panel being built is visible.
        if(!sampleGroupTabPane.getSelectionModel().getSelectedItem().equals(tagsTab)){
            System.out.println("switching to tags tag...");
            sampleGroupTabPane.getSelectionModel().select(tagsTab);
        }

        HBox topLabelHBox = new HBox();
        topLabelHBox.setAlignment(Pos.CENTER);
        topLabelHBox.setMinWidth(250);
        topLabelHBox.setMaxWidth(250);
        topLabelHBox.setSpacing(10);

        TextFlow topTextFlow = new TextFlow();
        topTextFlow.getStyleClass().add("tagTabTop");
        topTextFlow.getChildren().add(new Text(tag.name));
        topTextFlow.setMinWidth(190);
        topTextFlow.setTextAlignment(TextAlignment.CENTER);
        topLabelHBox.getChildren().add(topTextFlow);

        VBox tagColorVBox = new VBox();
        tagColorVBox.setMinWidth(65);
        tagColorVBox.setAlignment(Pos.CENTER);
        Label tagColorLabel = new Label("Tag Color");
        tagColorLabel.getStyleClass().add("tinyText");
        tagColorVBox.getChildren().add(tagColorLabel);

        Pane boxPane = new Pane();
        Double boxSize = 40.0;
        boxPane.setMinHeight(boxSize);
        boxPane.setMinWidth(65);
        boxPane.setMaxHeight(boxSize);
        boxPane.setMinHeight(boxSize);

        Circle tagCircle = new Circle();
        // The circle sits in a 65-wide, 40-high box, so its centre is (32.5, 20). A radius of 20
        // makes it fill the box height.
        tagCircle.setCenterX(boxPane.getMinWidth() / 2.0);
        tagCircle.setCenterY(boxSize / 2.0);
        tagCircle.setRadius(boxSize/2.0);

        String fillColor = tag.fillColor;
        // fillColor and lineColor must be strings Color.web can parse, or this throws before
        // anything past the header is added.
        tagCircle.setFill(Color.web(fillColor));
        tagCircle.setStroke(Color.web(tag.lineColor));

        boxPane.getChildren().add(tagCircle);
        tagColorVBox.getChildren().add(boxPane);

        topLabelHBox.getChildren().add(tagColorVBox);

        tagDetailsVBox.getChildren().add(topLabelHBox);

        HBox tagInfoHBox = new HBox();

        Label tagInfoLabel = new Label("    ");
        tagInfoLabel.getStyleClass().add("tagSubLabel");
        tagInfoHBox.getChildren().add(tagInfoLabel);

        Region tagInfoRegion = new Region();
        tagInfoHBox.getChildren().add(tagInfoRegion);
        HBox.setHgrow(tagInfoRegion, Priority.ALWAYS);

        Hyperlink viewEditHyperlink = new Hyperlink("View/Edit");
        viewEditHyperlink.getStyleClass().add("spotsHL");
        viewEditHyperlink.setOnAction(e -> editTag(tag));
        tagInfoHBox.getChildren().add(viewEditHyperlink);

        tagDetailsVBox.getChildren().add(tagInfoHBox);

        HBox tagInfoSubHBox = new HBox();
        tagInfoSubHBox.setPadding(new Insets(0, 0, 0, 20));

        // Parts are joined with " - ". For example, tagType "A", subtype "Other Concept" and
        // otherConcept "B" give "A - Other Concept - B". otherTagType is appended last whatever
        // the subtype is.
        String labelText = tag.tagType;
        // The subtype comparisons run only inside this null check, so a tag with no subtype cannot
        // reach equals.
        if(tag.tagSubtype != null){

            labelText += " - " + tag.tagSubtype;
            if(tag.tagSubtype.equals("Other Concept")){
                if(tag.otherConcept != null){
                    labelText += " - " + tag.otherConcept;
                }
            }
            if(tag.tagSubtype.equals("Other Documentation")){
                if(tag.otherDocumentation != null){
                    labelText += " - " + tag.otherDocumentation;
                }
            }
        }
        if(tag.otherTagType != null){
            labelText += " - " + tag.otherTagType;
        }

        TextFlow typeTextFlow = new TextFlow();
        typeTextFlow.getChildren().add(new Text(labelText));

        tagInfoSubHBox.getChildren().add(typeTextFlow);

        VBox spotsTabVBox = new VBox(3.0);

        HBox taggedSpotsHBox = new HBox();
        taggedSpotsHBox.setPadding(new Insets(10, 0, 0,10));
        Label taggedSpotsLabel = new Label("Tagged Spots:");
        taggedSpotsLabel.getStyleClass().add("tagSubLabel");
        taggedSpotsHBox.getChildren().add(taggedSpotsLabel);

        Region taggedSpotsRegion = new Region();
        taggedSpotsHBox.getChildren().add(taggedSpotsRegion);
        HBox.setHgrow(taggedSpotsRegion, Priority.ALWAYS);

        Hyperlink addSpotsHyperlink = new Hyperlink("Add Spots");
        addSpotsHyperlink.getStyleClass().add("spotsHL");
        addSpotsHyperlink.setOnAction(e -> {
            try {
                addTagToFeatures(tag);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        taggedSpotsHBox.getChildren().add(addSpotsHyperlink);

        tagDetailsVBox.getChildren().add(taggedSpotsHBox);

        VBox spotsVBox = new VBox(3.0);
        spotsVBox.setPadding(new Insets(0,0,0, 20));

        // This count comes from straboMicroData and is used only in the Spots tab title. The walk
        // below finds the spots on its own.
        Integer numSpots = straboMicroData.numSpotsHaveTag(tag);

        Boolean foundSpots = false;

        VBox titledPaneContainerVBox = new VBox(3.0);
        titledPaneContainerVBox.setPadding(new Insets(0, 0, 0, 20));

        // Walks datasets, then samples, then micrographs, then spots. A null or empty array at any
        // level is skipped. A micrograph gets a titled pane only if at least one of its spots
        // carries tag.id.
        if(currentProject.datasets != null && currentProject.datasets.length > 0){

            for(DatasetMetadataType dataset : currentProject.datasets) {
                if (dataset.samples != null && dataset.samples.length > 0) {
                    for (SampleMetadataType sample : dataset.samples) {
                        if (sample.micrographs != null && sample.micrographs.length > 0) {
                            for (MicrographMetadataType micrograph : sample.micrographs) {

                                Boolean micrographHasTag = false;

                                if(micrograph.spots != null && micrograph.spots.length > 0){

                                    // This first pass only decides whether the micrograph gets a
                                    // pane. The second loop below builds the rows, so micrographs
                                    // with no tagged spot never get an empty pane.
                                    for(SpotMetadataType spot : micrograph.spots){
                                        if(spot.tags != null && spot.tags.length > 0){
                                            if(ArrayUtils.contains(spot.tags, tag.id)) {
                                                micrographHasTag = true;
                                                foundSpots = true;
                                            }
                                        }
                                    }

                                }

                                if(micrographHasTag) {

                                    VBox innerSpotsVBox = new VBox();
                                    innerSpotsVBox.setPadding(new Insets(0,0,0,20));

                                    TitledPane titledPane = new TitledPane(micrograph.name, innerSpotsVBox);
                                    titledPane.getStyleClass().add("spotsTP");
                                    titledPane.setPadding(new Insets(0, 0, 0, 0));
                                    titledPaneContainerVBox.getChildren().add(titledPane);

                                    GridPane spotsGridPane = new GridPane();
                                    spotsGridPane.setHgap(10);
                                    spotsGridPane.setVgap(3);

                                    // Row numbers restart for each micrograph. Each tagged spot
                                    // takes one row, with its link in column 0 and the delete icon
                                    // in column 1.
                                    Integer rowNum = 0;

                                    for(SpotMetadataType spot : micrograph.spots){

                                        if(spot.tags != null && spot.tags.length > 0){

                                            if(ArrayUtils.contains(spot.tags, tag.id)){

                                                Hyperlink spotHyperlink = new Hyperlink(spot.name);
                                                spotHyperlink.getStyleClass().add("spotsHL");

                                                spotHyperlink.setOnAction(e -> {
                                                    try {
                                                        showSpot(spot);
                                                    } catch (IOException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                });

                                                spotsGridPane.add(spotHyperlink, 0, rowNum, 1, 1);

                                                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                                                ImageView deleteImageView = new ImageView(deleteImage);
                                                deleteImageView.setFitWidth(15);
                                                deleteImageView.setFitHeight(15);
                                                deleteImageView.setOnMouseClicked(e -> {
                                                    try {
                                                        deleteTagFromSpot(tag, spot.id);
                                                    } catch (IOException ex) {
                                                        ex.printStackTrace();
                                                    }

                                                });
                                                // Makes clicks anywhere in the 15x15 icon box count,
                                                // not only on its non-transparent pixels.
                                                deleteImageView.setPickOnBounds(true);


                                                spotsGridPane.add(deleteImageView, 1, rowNum, 1, 1);

                                                rowNum++;


                                            }

                                        }

                                    }

                                    innerSpotsVBox.getChildren().add(spotsGridPane);
                                }

                            }
                        }
                    }
                }
            }
        }

        // Shown only when no spot in the whole project carries this tag. The empty container is
        // still added after it.
        if(!foundSpots){
            Label notFoundLabel = new Label("No Spots");
            notFoundLabel.setPadding(new Insets(0, 0, 0, 30));
            tagDetailsVBox.getChildren().add(notFoundLabel);
        }

        tagDetailsVBox.getChildren().add(titledPaneContainerVBox);


        VBox micrographsTabVBox = new VBox(3.0);

        HBox taggedMicrographsHBox = new HBox();
        taggedMicrographsHBox.setPadding(new Insets(10, 0, 0,0));
        Label taggedMicrographsLabel = new Label("Tagged Micrographs:");
        taggedMicrographsLabel.getStyleClass().add("tagSubLabel");
        taggedMicrographsHBox.getChildren().add(taggedMicrographsLabel);

        Region taggedMicrograpshRegion = new Region();
        taggedMicrographsHBox.getChildren().add(taggedMicrograpshRegion);
        HBox.setHgrow(taggedMicrograpshRegion, Priority.ALWAYS);

        Hyperlink addMicrographsHyperlink = new Hyperlink("Add Micrographs");
        addMicrographsHyperlink.getStyleClass().add("spotsHL");
        // Runs the same action as "Add Spots"; both go through addTagToFeatures.
        addMicrographsHyperlink.setOnAction(e -> {
            try {
                addTagToFeatures(tag);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        taggedMicrographsHBox.getChildren().add(addMicrographsHyperlink);


        micrographsTabVBox.getChildren().add(taggedMicrographsHBox);




        VBox micrographsVBox = new VBox(3.0);
        micrographsVBox.setPadding(new Insets(0,0,0, 20));

        Integer numMicrographs = straboMicroData.numMicrographsHaveTag(tag);
        System.out.println("NumMicrographs: " + numMicrographs);

        // Whether the list or "No Micrographs." is shown depends on this count, while the rows
        // come from getMicrographsThatHaveTag.
        if(numMicrographs > 0){

            GridPane micrographsGridPane = new GridPane();
            micrographsGridPane.setHgap(10);
            micrographsGridPane.setVgap(3);
            Integer rowNum = 0;


            for(MicrographMetadataType micrograph : straboMicroData.getMicrographsThatHaveTag(tag)){
                System.out.println("has tag " + micrograph.name);
                Hyperlink micrographHyperlink = new Hyperlink(micrograph.name);
                micrographHyperlink.getStyleClass().add("spotsHL");

                micrographHyperlink.setOnAction(e -> {
                    try {
                        // Clicking the micrograph that is already shown does nothing.
                        // currentMicrograph must be set by the time the link is clicked.
                        if(!currentMicrograph.id.equals(micrograph.id)) {
                            switchToMicrograph(currentProject, micrograph, null);
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });

                micrographsGridPane.add(micrographHyperlink, 0, rowNum, 1, 1);

                Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                ImageView deleteImageView = new ImageView(deleteImage);
                deleteImageView.setFitWidth(15);
                deleteImageView.setFitHeight(15);
                deleteImageView.setOnMouseClicked(e -> {
                    try {
                        deleteTagFromMicrograph(tag, micrograph.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                });
                deleteImageView.setPickOnBounds(true);


                micrographsGridPane.add(deleteImageView, 1, rowNum, 1, 1);

                rowNum++;

            }

            micrographsVBox.getChildren().add(micrographsGridPane);

        }
        else{
            micrographsVBox.getChildren().add(new Label("No Micrographs."));
        }

        micrographsTabVBox.getChildren().add(micrographsVBox);

        TabPane spotsMicrographsTabPane = new TabPane();
        spotsMicrographsTabPane.setVisible(false);
        spotsMicrographsTabPane.getStyleClass().add("tagsPane");

        Tab spotsTab = new Tab("Spots (" + numSpots + ")");
        spotsTab.setClosable(false);
        spotsTab.setContent(spotsTabVBox);
        spotsMicrographsTabPane.getTabs().add(spotsTab);

        Tab micrographsTab = new Tab("Micrographs (" + numMicrographs + ")");
        micrographsTab.setClosable(false);
        micrographsTab.setContent(micrographsTabVBox);
        spotsMicrographsTabPane.getTabs().add(micrographsTab);

        // Remember which tab was last selected so it is restored on the next redraw
        spotsMicrographsTabPane.setOnMouseClicked(e -> {
            System.out.println("mouse clicked");
            if(spotsTab.isSelected()){
                lastTagTab = "spot";
                System.out.println("spot");
            }
            else{
                lastTagTab = "micrograph";
                System.out.println("micrograph");
            }
        });

        // Any value other than "spot" selects the Micrographs tab.
        if(lastTagTab.equals("spot")){
            spotsMicrographsTabPane.getSelectionModel().select(spotsTab);
        }
        else{
            spotsMicrographsTabPane.getSelectionModel().select(micrographsTab);
        }

        tagDetailsVBox.getChildren().add(spotsMicrographsTabPane);


    }

    /**
     * Redraws the right side bar for whichever of micrograph or spot details was last chosen.
     */
    public void refreshRightSideBar() throws IOException {
        if(micrographOrSpotDetails.equals("micrograph")){
            showMicrographDetails();
        }
        else{
            showCurrentSpotDetails();
        }
    }

    /**
     * Removes the tag from one spot after an OK confirmation. Any other answer, or closing the
     * dialog, changes nothing. After the data change the steps run in order: reload the project,
     * rebuild this panel, reload the tag list, refresh the side bar, redraw the spots, then mark
     * the project unsaved. An IOException in any step is printed, and the steps after it are
     * skipped, including setNeedToSave.
     */
    public void deleteTagFromSpot(TagType tag, String spotID) throws IOException {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this tag from spot?");

        alert.showAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> {
            try {

                System.out.println("delete tag " + tag.name + " from spot " + spotID);
                straboMicroData.deleteTagFromSpot(tag, spotID);

                // The reload comes before showTagDetails because that method walks currentProject
                // to list the tagged spots.
                reloadCurrentProject();
                showTagDetails(tag);
                loadCurrentTags();
                refreshRightSideBar();
                redrawSpots();

                setNeedToSave(true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Removes the tag from one micrograph after an OK confirmation. An IOException in any refresh
     * step is printed, and the steps after it are skipped, including setNeedToSave.
     */
    public void deleteTagFromMicrograph(TagType tag, String micrgraphID) throws IOException {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this tag from micrograph?");

        alert.showAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> {
            try {

                System.out.println("delete tag " + tag.name + " from micrograph " + micrgraphID);
                straboMicroData.deleteTagFromMicrograph(tag, micrgraphID);
                showTagDetails(tag);
                loadCurrentTags();
                refreshRightSideBar();

                setNeedToSave(true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Opens the edit dialog for the tag and blocks until it is closed. The dialog gets this
     * controller so it can call back into the front page.
     */
    public void editTag(TagType inTag) {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editTag.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        editTag controller = loader.getController();
        controller.setFromType("frontPage");
        controller.setFrontPageController(this);
        controller.setInTag(inTag);
        // Runs after the origin, controller and tag are set, so the interface is built from them.
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        // Modality must be set before the stage is shown; JavaFX rejects it afterwards.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();

    }

    /**
     * Opens the new-tag dialog and blocks until it is closed.
     */
    public void newTag() {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/newTag.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        newTag controller = loader.getController();
        controller.setFromType("frontPage");
        controller.setFrontPageController(this);
        controller.setupInterface();

        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Empties the panel as well as hiding it, so no stale rows remain for the next showTagDetails.
     */
    private void hideTagDetails(){
        tagDetailsVBox.getChildren().clear();
        tagDetailsAnchorPane.setVisible(false);
    }
}
