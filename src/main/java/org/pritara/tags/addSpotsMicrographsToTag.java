/*
 * Builds a dialog that lists each sample of the current project as a collapsible pane, with its
 * micrographs nested by parent id and each micrograph and spot shown as a checkbox that starts
 * checked when it already carries the tag. The caller sets the tag and front page controller, then
 * calls setupInterface, which clears the list and fills it through loadCurrentSpots and the
 * recursive addSpots. Toggling a checkbox records a tracker in trackedTags holding the tag id,
 * node id, node type and new checked state, dropping earlier trackers for that node. doNext passes
 * the trackers to straboMicroData and refreshes the front page; doCancel closes without passing
 * them on.
 */
package org.pritara.tags;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.TagType;
import org.pritara.datatypes.tagTrackerType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Dialog controller for assigning a tag to spots and micrographs of the current project.
 */

public class addSpotsMicrographsToTag {

    String fromType;
    FrontPageController frontPageController;
    TagType inTag;

    /**
     * Pending tag changes, one appended per checkbox toggle; it starts empty and lives only in
     * this controller, so closing the dialog by any route other than doNext discards it.
     */
    tagTrackerType[] trackedTags = new tagTrackerType[0];

    @FXML // fx:id="topLabel"
    private Label topLabel; // Value injected by FXMLLoader

    @FXML // fx:id="membersVBox"
    private VBox membersVBox; // Value injected by FXMLLoader

    @FXML // fx:id="cancelButton"
    private Button cancelButton; // Value injected by FXMLLoader

    @FXML // fx:id="nextButton"
    private Button nextButton; // Value injected by FXMLLoader

    @FXML
    void doCancel(ActionEvent event) {
        // The window is found through nextButton's scene; closing here never calls
        // handleTagTrackers, so none of the recorded toggles are applied.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        // dump the tracker to the console
        straboMicroUtil.dumpVar(trackedTags);

        // do tag tracker operation and fully reload current tag, current frontpage
        straboMicroData.handleTagTrackers(trackedTags);

        // Runs only after handleTagTrackers has been given the trackers; the calls below then
        // refresh the tag details, tag list, sidebar and spot drawing in turn.
        frontPageController.reloadCurrentProject();

        frontPageController.showTagDetails(inTag);

        frontPageController.loadCurrentTags();

        frontPageController.refreshRightSideBar();

        // Tag membership may have changed, so the front page is told the project needs saving.
        frontPageController.setNeedToSave(true);

        frontPageController.redrawSpots();

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * inTag must be set before this is called, since its name is read here and its id by every
     * checkbox built below.
     */
    public void setupInterface() throws IOException {
        topLabel.setText("Features Assigned to " + inTag.name);

        // Next starts disabled and only the two track methods enable it, so it cannot be pressed
        // before at least one checkbox has been toggled.
        nextButton.setDisable(true);

        // Clearing first lets a repeated call rebuild the list rather than append a second copy of
        // every pane.
        membersVBox.getChildren().clear();

        loadCurrentSpots();
    }

    /**
     * True only when the micrograph's tags array is non-null and contains the tag's id; a null
     * array counts as untagged instead of failing. The parameter shadows the field, so the tag
     * tested is the one passed in.
     */
    public boolean micrographHasTag(MicrographMetadataType inMicrograph, TagType inTag) {
        boolean hasTag = false;

        if(inMicrograph.tags != null && ArrayUtils.contains(inMicrograph.tags, inTag.id)) {
            hasTag = true;
        }

        return hasTag;
    }

    /**
     * Same test as micrographHasTag, applied to a spot's tags array.
     */
    public boolean spotHasTag(SpotMetadataType inSpot, TagType inTag) {
        boolean hasTag = false;

        if(inSpot.tags != null && ArrayUtils.contains(inSpot.tags, inTag.id)) {
            hasTag = true;
        }

        return hasTag;
    }

    /**
     * Called from a micrograph checkbox's action; the box's user data must be a
     * MicrographMetadataType, set when the box is built, or this cast fails.
     */
    public void trackMicrographChange(CheckBox inCheck) {
        MicrographMetadataType micrograph = (MicrographMetadataType)inCheck.getUserData();

        System.out.println("Track micrograph change to: " + micrograph.name);

        // first, remove all older trackers which may be for this same change
        for(int x = 0; x < trackedTags.length; x++) {
            // Matching is by nodeID alone; the node type is not compared.
            if(trackedTags[x].nodeID.equals(micrograph.id)) {
                trackedTags = ArrayUtils.remove(trackedTags, x);
            }
        }

        // now create a new trackingobject and add it to the array
        tagTrackerType thisTracker = new tagTrackerType();
        thisTracker.tagID = inTag.id;
        thisTracker.nodeID = micrograph.id;
        thisTracker.nodeType = "micrograph";
        // hasTag is the box's state after the click, so checking and then unchecking one box ends
        // with a single tracker whose hasTag is false.
        thisTracker.hasTag = inCheck.isSelected();

        trackedTags = ArrayUtils.add(trackedTags, thisTracker);

        // Any toggle enables Next, even one that returns a box to its starting state.
        nextButton.setDisable(false);
    }

    public void trackSpotChange(CheckBox inCheck) {
        // The box's user data must be a SpotMetadataType, as set in loadCurrentSpots and addSpots.
        SpotMetadataType spot = (SpotMetadataType)inCheck.getUserData();

        // first, remove all older trackers which may be for this change
        for(int x = 0; x < trackedTags.length; x++) {
            if(trackedTags[x].nodeID.equals(spot.id)) {
                trackedTags = ArrayUtils.remove(trackedTags, x);
            }
        }

        // create a new tracker and add it to the array
        tagTrackerType thisTracker = new tagTrackerType();
        thisTracker.tagID = inTag.id;
        thisTracker.nodeID = spot.id;
        thisTracker.nodeType = "spot";
        thisTracker.hasTag = inCheck.isSelected();

        trackedTags = ArrayUtils.add(trackedTags, thisTracker);

        nextButton.setDisable(false);
    }

    public void loadCurrentSpots() throws IOException {
        // A null project leaves the members box empty after setupInterface cleared it.
        ProjectMetadataType project = straboMicroUtil.getCurrentProject();

        if(project != null) {
            // datasets, each dataset's samples and each sample's micrographs are read without null
            // checks, so the project must supply arrays, possibly empty.
            DatasetMetadataType[] datasets = project.datasets;

            for(Integer dnum = 0; dnum < datasets.length; dnum++) {

                SampleMetadataType[] samples = datasets[dnum].samples;
                for(Integer snum = 0; snum < samples.length; snum++) {
                    // The loop index is copied because the click lambda below needs an effectively
                    // final value to look up the sample later.
                    Integer finalSnum = snum;

                    // Create the outer VBOx to hold the TP
                    VBox outerVBox = new VBox();
                    outerVBox.setPadding(new Insets(0, 0, 0, 20));

                    // The TitledPane containing the boxes
                    TitledPane titledPane = new TitledPane(samples[snum].sampleID.toUpperCase(), outerVBox);
                    titledPane.getStyleClass().add("spotsTP");
                    titledPane.setPadding(new Insets(0, 0, 0, 0));
                    // Any click on the pane, not only on its header, saves the pane's expansion
                    // state against the sample id.
                    titledPane.setOnMouseClicked(e -> {
                        try {
                            // update our sample with the new expansion info
                            straboMicroData.saveSampleSpotsExpanded(titledPane, samples[finalSnum].id);

                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    // A stored expansion flag wins; with none the sample pane opens expanded.
                    if(samples[snum].isSpotExpanded != null) {
                        System.out.println(samples[snum].sampleID.toUpperCase() + " " + samples[snum].isSpotExpanded);
                        titledPane.setExpanded(samples[snum].isSpotExpanded);
                    }
                    else {
                        titledPane.setExpanded(true);
                    }

                    HBox sampHBox = new HBox();
                    sampHBox.setAlignment(Pos.TOP_LEFT);
                    sampHBox.getChildren().add(titledPane);
                    membersVBox.getChildren().add(sampHBox);

                    // now add the micrographs to the sample

                    MicrographMetadataType[] micrographs = samples[snum].micrographs;
                    for(Integer mnum = 0; mnum < micrographs.length; mnum++) {
                        Integer finalMnum = mnum;

                        // this must always be a top level micrograph, ie, no parent
                        if(micrographs[mnum].parentID == null) {

                            // content box for this micrograph's spots and children
                            VBox innerVBox = new VBox();
                            // The micrograph is kept as user data on its content box as well as on
                            // its checkbox.
                            innerVBox.setUserData(micrographs[mnum]);

                            // The TitledPane containing the boxes
                            TitledPane mgTitledPane = new TitledPane("", innerVBox);

                            // Top-level micrographs carry the "(Reference)" suffix; children built
                            // in addSpots show the bare name. The box is pre-checked from the
                            // stored tags, and setSelected here does not fire the action, so no
                            // tracker is recorded until the user clicks.
                            CheckBox mgCheckBox = new CheckBox(micrographs[mnum].name + " (Reference)");
                            mgCheckBox.getStyleClass().add("tinyCheck");
                            mgCheckBox.setUserData(micrographs[mnum]);
                            mgCheckBox.setOnAction((e) -> trackMicrographChange(mgCheckBox));
                            if(micrographHasTag(micrographs[mnum], inTag)) {
                                mgCheckBox.setSelected(true);
                            }
                            mgTitledPane.setGraphic(mgCheckBox);
                            mgTitledPane.getStyleClass().add("spotsTP");
                            mgTitledPane.setPadding(new Insets(0, 0, 0, 0));
                            // Clicks save this micrograph's expansion state by id, using the
                            // copied index finalMnum.
                            mgTitledPane.setOnMouseClicked(e -> {
                                try {
                                    // update our micrograph with the new expansion info
                                    straboMicroData.saveMicrographSpotsExpanded(mgTitledPane, micrographs[finalMnum].id);

                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            // As with samples, a stored flag decides expansion and the default is
                            // expanded.
                            if(micrographs[mnum].isSpotExpanded != null) {
                                mgTitledPane.setExpanded(micrographs[mnum].isSpotExpanded);

                            }
                            else {
                                mgTitledPane.setExpanded(true);
                            }

                            innerVBox.setPadding(new Insets(0, 0, 0, 20));

                            // move this micrograph's spots into its own panel
                            VBox spotsVBox = new VBox();
                            spotsVBox.setPadding(new Insets(0, 0, 0, 30));
                            // A micrograph with a null or empty spots array gets a "No spots."
                            // label in place of checkboxes.
                            if(micrographs[mnum].spots != null && micrographs[mnum].spots.length > 0) {
                                for (SpotMetadataType thisSpot : micrographs[mnum].spots) {
                                    CheckBox spotCheckBox = new CheckBox(thisSpot.name);
                                    spotCheckBox.getStyleClass().add("tinyCheck");
                                    spotCheckBox.setUserData(thisSpot);
                                    // Each spot box reports to trackSpotChange with itself, so the
                                    // tracker reads the spot from its user data.
                                    spotCheckBox.setOnAction((e) -> trackSpotChange(spotCheckBox));
                                    if(spotHasTag(thisSpot, inTag)) {
                                        spotCheckBox.setSelected(true);
                                    }
                                    spotsVBox.getChildren().add(spotCheckBox);
                                }
                            } else {
                                Label spotsLabel = new Label("No spots.");
                                spotsVBox.getChildren().add(spotsLabel);
                            }
                            innerVBox.getChildren().add(spotsVBox);

                            // now add the children
                            addSpots(innerVBox, project, datasets[dnum], samples[snum], micrographs, 150, micrographs[mnum].id);

                            // add the micrograph pane to the sample pane
                            outerVBox.getChildren().add(mgTitledPane);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one pane per micrograph whose parentID equals micrographId, scanning the whole sample
     * array on each call, then recurses with that micrograph's id so its descendants nest inside
     * its pane. A micrograph is reached only through a chain of parent ids leading to a top-level
     * micrograph; recursion stops where no micrograph names the current id as parent.
     */
    public void addSpots(VBox invBox, ProjectMetadataType inProject, DatasetMetadataType inDataset, SampleMetadataType inSample, MicrographMetadataType[] inMicrographs, Integer thumbnailWidth, String micrographId) throws IOException {
        for(Integer mnum = 0; mnum < inMicrographs.length; mnum++) {
            Integer finalMnum = mnum;

            // parentID is checked for null first because top-level micrographs have none.
            if(inMicrographs[mnum].parentID != null && inMicrographs[mnum].parentID.equals(micrographId)) {
                // Create the outer box for this micrograph
                VBox outerVBox = new VBox();

                // The TitledPane containing this micrograph's content
                TitledPane titledPane = new TitledPane("", outerVBox);

                // No "(Reference)" suffix here, which sets child micrographs apart from the
                // top-level ones.
                CheckBox mgCheckBox = new CheckBox(inMicrographs[mnum].name);
                mgCheckBox.getStyleClass().add("tinyCheck");
                mgCheckBox.setUserData(inMicrographs[mnum]);
                mgCheckBox.setOnAction((e) -> trackMicrographChange(mgCheckBox));
                if(micrographHasTag(inMicrographs[mnum], inTag)) {
                    mgCheckBox.setSelected(true);
                }
                titledPane.setGraphic(mgCheckBox);
                titledPane.getStyleClass().add("spotsTP");
                titledPane.setPadding(new Insets(0, 0, 0, 0));
                titledPane.setOnMouseClicked(e -> {
                    try {
                        // update our micrograph with the new expansion info
                        straboMicroData.saveMicrographSpotsExpanded(titledPane, inMicrographs[finalMnum].id);

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                // Expansion follows the stored flag when present, otherwise the pane opens
                // expanded.
                if(inMicrographs[mnum].isSpotExpanded != null) {
                    titledPane.setExpanded(inMicrographs[mnum].isSpotExpanded);
                }
                else {
                    titledPane.setExpanded(true);
                }


                // Create the vbox to hold the elements
                VBox innerVBox = new VBox();
                // The micrograph is stored as user data on the content box, matching the top-level
                // layout.
                innerVBox.setUserData(inMicrographs[mnum]);

                outerVBox.setPadding(new Insets(0, 0, 0, 20));

                HBox hBox = new HBox();

                // shrink the thumbnail width for the next level
                Integer newThumbnailWidth = thumbnailWidth - 20;

                // set the spacing and add the box
                hBox.setSpacing(5);
                // The row is added with 5 px spacing and no children, above the spots list.
                innerVBox.getChildren().add(hBox);


                // move this micrograph's spots into its own panel

                VBox spotsVBox = new VBox();
                spotsVBox.setPadding(new Insets(0,0,0,30));

                // Same spot listing as for top-level micrographs: one pre-checked-if-tagged box
                // per spot, or a "No spots." label.
                if(inMicrographs[mnum].spots != null && inMicrographs[mnum].spots.length > 0) {
                    for (SpotMetadataType thisSpot : inMicrographs[mnum].spots) {

                        CheckBox requiredCheckBox = new CheckBox(thisSpot.name);
                        requiredCheckBox.getStyleClass().add("tinyCheck");
                        requiredCheckBox.setUserData(thisSpot);
                        requiredCheckBox.setOnAction((e) -> trackSpotChange(requiredCheckBox));
                        if(spotHasTag(thisSpot, inTag)) {
                            requiredCheckBox.setSelected(true);
                        }

                        spotsVBox.getChildren().add(requiredCheckBox);
                    }
                } else {
                    Label spotsLabel = new Label("No spots.");
                    spotsVBox.getChildren().add(spotsLabel);
                }
                innerVBox.getChildren().add(spotsVBox);


                // now add the children
                addSpots(innerVBox, inProject, inDataset, inSample, inMicrographs, newThumbnailWidth, inMicrographs[mnum].id);

                // add the content box to the outer box
                outerVBox.getChildren().add(innerVBox);

                // add the pane to the parent container
                invBox.getChildren().add(titledPane);

            }
        }
    }

    public String getFromType() { return fromType; }
    public void setFromType(String fromType) { this.fromType = fromType; }

    public FrontPageController getFrontPageController() { return frontPageController; }
    /**
     * doNext calls several refresh methods on this controller, so it must be set before Next can
     * be pressed.
     */
    public void setFrontPageController(FrontPageController frontPageController) { this.frontPageController = frontPageController; }

    public TagType getInTag() { return inTag; }
    /**
     * Set this before setupInterface, which reads the tag's name and passes it to every checkbox
     * built.
     */
    public void setInTag(TagType inTag) { this.inTag = inTag; }
}
