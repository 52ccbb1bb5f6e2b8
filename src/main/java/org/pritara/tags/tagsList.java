/*
 * Drives a modal dialog that lists the current project's tags in up to six sections by tag type,
 * each row holding a checkbox, a label and edit and delete icons, and saves the checked tag ids to
 * either a micrograph or a spot. The caller sets frontPageController, editLevel and the matching
 * micrograph or spot, then calls doSetup. doSetup reads the project's tags and the object's
 * assigned ids and builds the rows through updateTags. Later changes arrive through receiveNewTag,
 * receiveEditedTag and doDeleteTag, which patch the rows in place and share tagPosition so an
 * edited row goes back where it was. Nothing is written until doNext saves the checked ids,
 * performs the queued deletions and asks the front page to reload, while doCancel just closes the
 * window.
 */
package org.pritara.tags;

import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.TagType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * The six type boxes are built in code and inserted into the FXML tagsVBox at run time. Each box
 * holds only HBox rows, and both the row and its checkbox carry the row's TagType as userData.
 * getRowChecked and deleteTagFromVBox both rely on that layout.
 */
public class tagsList {

    /**
     * Receives the save flag and the reload and redraw calls in doNext, so it must be set before
     * Next is pressed.
     */
    FrontPageController frontPageController;

    MicrographMetadataType currentMicrograph;
    SpotMetadataType currentSpot;
    /**
     * Compared against "micrograph" and "spot" in doSetup and doNext. Any other value shows no
     * checkmarks and saves no assignment, and a null value throws on those equals calls.
     */
    String editLevel;
    ProjectMetadataType currentProject;

    /**
     * Holds the rows for tags whose tagType is exactly "Conceptual". The next five boxes follow
     * the same pattern, each for its own type string.
     */
    VBox conceptualVBox = new VBox();
    VBox documentationVBox = new VBox();
    VBox rosettaVBox = new VBox();
    VBox experimentalApparatusVBox = new VBox();
    VBox otherVBox = new VBox();
    VBox noTypeSpecifiedVBox = new VBox();

    /**
     * Snapshot of the project's tags taken in doSetup. It stays empty if the project has no tag
     * array, which leads to the "No tags found." label.
     */
    TagType[] projectTags = new TagType[0];

    /**
     * Ids already attached to the micrograph or spot. A row starts checked when its tag id is
     * found here.
     */
    String[] assignedTags = new String[0];

    /**
     * Each flag records whether its section header and box are already in tagsVBox, so that
     * placeIncomingTag adds a header only once. doSetup sets them and updateTags reads them. They
     * are not cleared when a section's last row is deleted, so that header stays visible.
     */
    Boolean conceptualTagsExist = false;
    Boolean documentationTagsExist = false;
    Boolean rosettaTagsExist = false;
    Boolean experimentalApparatusTagsExist = false;
    Boolean otherTagsExist = false;
    Boolean noTypeSpecifiedTagsExist = false;

    /**
     * Index at which placeIncomingTag inserts the next row. deleteTagFromVBox writes the removed
     * row's index here and receiveNewTag writes 0. A search that matches nothing leaves the
     * previous value in place.
     */
    Integer tagPosition = 0;

    /**
     * Tags the user removed in this dialog. They are passed to straboMicroData.deleteTag only when
     * Next is pressed, so Cancel leaves them in the project.
     */
    TagType[] tagsToDelete = new TagType[0];

    /**
     * A single shared instance, so receiveNewTag and receiveEditedTag can remove it by identity.
     * Removing it when it is not shown changes nothing.
     */
    Label noTagsLabel = new Label("No tags found.");

    @FXML
    private VBox tagsVBox;

    @FXML
    private Hyperlink addNewTagHyperlink;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    void doCancel(ActionEvent event) throws IOException {
        // Any node of this scene leads to the dialog window. Checkbox changes and the tagsToDelete
        // queue are dropped along with it.
        Stage thisStage = (Stage)nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Collects the selected tag ids across the six boxes in display order: Conceptual,
     * Documentation, Rosetta, Experimental Apparatus, Other, No Type Specified. A row removed by
     * doDeleteTag is no longer a child, so its id drops out even if it had been checked. Example:
     * checked rows A in Conceptual and B, C in Other give {A, B, C}.
     */
    public String[] getCheckedTags() {

        String[] checked = new String[0];

        checked = ArrayUtils.addAll(checked, getRowChecked(conceptualVBox));
        checked = ArrayUtils.addAll(checked, getRowChecked(documentationVBox));
        checked = ArrayUtils.addAll(checked, getRowChecked(rosettaVBox));
        checked = ArrayUtils.addAll(checked, getRowChecked(experimentalApparatusVBox));
        checked = ArrayUtils.addAll(checked, getRowChecked(otherVBox));
        checked = ArrayUtils.addAll(checked, getRowChecked(noTypeSpecifiedVBox));

        return checked;
    }

    /**
     * Scans the box's HBox rows and, for each selected CheckBox among a row's children, adds the
     * id of the TagType stored as that checkbox's userData. Returns an empty array when the box
     * has no rows or none are checked.
     */
    public String[] getRowChecked(VBox inVBox) {

        String[] checked = new String[0];

        // get all children
        ObservableList<Node> children = inVBox.getChildren();

        // iterate over children
        for (Node child : children) {
            if (child instanceof HBox) {
                // cast child as HBox
                HBox childHBox = (HBox)child;
                // get HBox children
                ObservableList<Node> grandchildren = childHBox.getChildren();
                for (Node grandchild : grandchildren) {
                    if (grandchild instanceof CheckBox) {
                        CheckBox thisCheckBox = (CheckBox)grandchild;
                        if (thisCheckBox.isSelected()) {
                            // This cast holds because every checkbox built in updateTags and
                            // placeIncomingTag carries its TagType as userData.
                            TagType thisTag = (TagType)thisCheckBox.getUserData();
                            checked = ArrayUtils.add(checked, thisTag.id);
                        }
                    }
                }
            }
        }

        return checked;
    }

    /**
     * Commits the dialog. The assignment is saved first from whatever rows remain, then the queued
     * tags are deleted. Only after both does the front page get marked as needing a save and
     * reload its notes, project, tags and spots.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {

        // get the tag ids
        String[] checked = getCheckedTags();

        // Only these two levels save an assignment. Any other editLevel skips straight to the
        // deletions and reloads.
        if (editLevel.equals("micrograph")) {
            // The full checked set is passed, including an empty array when nothing is checked.
            straboMicroData.saveMicrographTagsInfo(checked, currentMicrograph.id);
            // trigger micrograph display
            frontPageController.showMicrographDetails();
        } else if (editLevel.equals("spot")) {
            straboMicroData.saveSpotTagsInfo(checked, currentSpot.id);
            // trigger show spot
            frontPageController.showSpotDetails(currentSpot);
        }

        // delete tags
        if (tagsToDelete.length > 0) {
            // Runs even when editLevel matched neither branch. Because it runs after the save, a
            // deleted tag's id is already missing from the saved checked list, since its row was
            // removed.
            for (TagType tag : this.tagsToDelete) {
                straboMicroData.deleteTag(tag);
            }
        }

        // render the local update
        frontPageController.setNeedToSave(true);
        frontPageController.refreshDetailedNotes();

        // reload the project
        frontPageController.reloadCurrentProject();

        // reload tags
        frontPageController.reloadCurrentTags();

        frontPageController.redrawSpots();

        // close popup
        Stage thisStage = (Stage)nextButton.getScene().getWindow();
        // The window closes last, after every front page update has run.
        thisStage.close();

    }

    /**
     * Must run after FXML injection and after the setters, since it reads editLevel, currentSpot
     * and currentMicrograph. It styles the six boxes, loads the project's tags and the object's
     * assigned ids, sets the six exist flags, builds the rows and then disables Next until
     * something changes.
     */
    public void doSetup() throws IOException {

        // A spacing of 3 between rows and a 30-pixel left inset place each box's rows under their
        // section header.
        conceptualVBox.setSpacing(3);
        conceptualVBox.setPadding(new Insets(0, 0, 0, 30));
        documentationVBox.setSpacing(3);
        documentationVBox.setPadding(new Insets(0, 0, 0, 30));
        rosettaVBox.setSpacing(3);
        rosettaVBox.setPadding(new Insets(0, 0, 0, 30));
        experimentalApparatusVBox.setSpacing(3);
        experimentalApparatusVBox.setPadding(new Insets(0, 0, 0, 30));
        otherVBox.setSpacing(3);
        otherVBox.setPadding(new Insets(0, 0, 0, 30));
        noTypeSpecifiedVBox.setSpacing(3);
        noTypeSpecifiedVBox.setPadding(new Insets(0, 0, 0, 30));

        // set button actions
        addNewTagHyperlink.setOnAction(e -> doCreateNewTag());

        // get the project tags
        currentProject = straboMicroUtil.getCurrentProject();
        // currentProject must be non-null here. A null tags array leaves projectTags empty, which
        // produces the no tags message.
        if (currentProject.tags != null) {
            projectTags = currentProject.tags;
        }

        // get the tags for this object
        if (editLevel.equals("spot")) {
            // A missing spot or a missing tag array leaves assignedTags empty, so every row starts
            // unchecked.
            if ((currentSpot != null) && (currentSpot.tags != null)) {
                assignedTags = currentSpot.tags;
            }
        } else if (editLevel.equals("micrograph")) {
            if ((currentMicrograph != null) && (currentMicrograph.tags != null)) {
                assignedTags = currentMicrograph.tags;
            }
        }

        // do any tags exist
        conceptualTagsExist = doTagsExist("Conceptual");
        documentationTagsExist = doTagsExist("Documentation");
        rosettaTagsExist = doTagsExist("Rosetta");
        experimentalApparatusTagsExist = doTagsExist("Experimental Apparatus");
        otherTagsExist = doTagsExist("Other");
        noTypeSpecifiedTagsExist = doTagsExist("No Type Specified");

        System.out.println("conceptualTagsExist: " + conceptualTagsExist);
        System.out.println("documentationTagsExist: " + documentationTagsExist);
        System.out.println("rosettaTagsExist: " + rosettaTagsExist);
        System.out.println("experimentalApparatusTagsExist: " + experimentalApparatusTagsExist);
        System.out.println("otherTagsExist: " + otherTagsExist);
        System.out.println("noTypeSpecifiedTagsExist: " + noTypeSpecifiedTagsExist);

        // setup interface
        updateTags();

        // disable the button as there are no changes so far
        nextButton.setDisable(true);

        // debug
        System.out.println("edit level: " + editLevel);

    }

    /**
     * Linear scan over every project tag using exact, case-sensitive matching. Each tag's tagType
     * must be non-null because equals is called on it. Example: types {Rosetta, Other} give true
     * for "Other" and false for "Others".
     */
    public Boolean doTagsExist(String tagType) {
        // check if named tags exist
        Boolean tagTypeExists = false;
        for (TagType tag : projectTags) {
            if (tag.tagType.equals(tagType)) {
                tagTypeExists = true;
            }
        }
        return tagTypeExists;
    }

    /**
     * Opens the edit dialog for inTag, giving it the source "tagsList", this list and the tag
     * before setupInterface builds its interface. showAndWait blocks here until that window
     * closes, and APPLICATION_MODAL blocks input to other windows in the meantime.
     */
    public void doEditTag(TagType inTag) {

        // create FXML loader
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/editTag.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // getController returns the controller that load created, so this call has to follow load.
        editTag controller = loader.getController();

        // pass data to new window
        controller.setFromType("tagsList");
        controller.setTagsList(this);
        controller.setInTag(inTag);

        // set up the interface
        controller.setupInterface();

        // popup edit tag window
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        // The window icon is loaded from the classpath, as in doCreateNewTag.
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    /**
     * Asks for confirmation, and only OK goes on to doDeleteTag. Cancel or closing the alert
     * leaves the row and the queue untouched. Rows built by placeIncomingTag call doDeleteTag
     * directly and skip this prompt.
     */
    public void deleteTag(TagType inTag) {

        // confirm with user
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete tag " + inTag.name + "?");
        alert.showAndWait().filter(response -> response == ButtonType.OK).ifPresent(response -> doDeleteTag(inTag));
    }

    /**
     * Removes the row from view and queues the tag, and the project itself changes only in doNext.
     * It also enables Next. Along the way, deleteTagFromInterface overwrites tagPosition with the
     * removed row's index.
     */
    public void doDeleteTag(TagType inTag) {

        System.out.println("Do delete tag " + inTag.name);

        // delete the tag from the interface
        deleteTagFromInterface(inTag.id);

        // add the tag for deletion on save
        tagsToDelete = ArrayUtils.add(tagsToDelete, inTag);

        // update the save button
        updateSaveButton();
    }

    /**
     * Builds the sections from projectTags. For each type whose flag is true it adds a header
     * label, fills that type's box with one row per matching tag in projectTags order, and then
     * adds the box. Only tagsVBox is cleared here, and the six type boxes keep any rows they
     * already hold. Sections follow the fixed order below, and tags whose type matches none of the
     * six strings get no row.
     */
    public void updateTags() {

        // clear the tags boxes
        tagsVBox.getChildren().clear();

        // Stays false when no section is added, so that the no tags label is shown.
        Boolean tagsExist = false;

        // add tags to display
        if (conceptualTagsExist) {
            // Every section header uses the tagHeader style class, including the headers that
            // placeIncomingTag adds later.
            Label conceptualLabel = new Label("Conceptual");
            conceptualLabel.getStyleClass().add("tagHeader");
            tagsVBox.getChildren().add(conceptualLabel);

            for (TagType tag : projectTags) {
                if (tag.tagType.equals("Conceptual")) {

                    // Spacing of 5 within the row. deleteTagFromVBox matches on the TagType stored
                    // on the row, while getRowChecked reads the one stored on the checkbox.
                    HBox rowHBox = new HBox(5);
                    rowHBox.setUserData(tag);

                    CheckBox tagCheckbox = new CheckBox();
                    tagCheckbox.setUserData(tag);
                    // Any toggle enables Next, even one that puts a checkbox back to its original
                    // state.
                    tagCheckbox.setOnAction(e -> updateSaveButton());
                    // The checkmark comes from the ids read in doSetup.
                    if (ArrayUtils.contains(assignedTags, tag.id)) {
                        tagCheckbox.setSelected(true);
                    }
                    rowHBox.getChildren().add(tagCheckbox);

                    // The label is the name, then " - " and the subtype if one is set, then " - "
                    // and otherConcept only when the subtype is exactly "Other Concept". Example:
                    // name T1, subtype Other Concept and otherConcept X give "T1 - Other Concept -
                    // X".
                    String labelText = tag.name;
                    if (tag.tagSubtype != null) {
                        labelText = (labelText + " - " + tag.tagSubtype);
                        if (tag.tagSubtype.equals("Other Concept")) {
                            if (tag.otherConcept != null) {
                                labelText = (labelText + " - " + tag.otherConcept);
                            }
                        }
                    }
                    rowHBox.getChildren().add(new Label(labelText));

                    Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                    ImageView editImageView = new ImageView(editImage);
                    // Both icons are scaled to 12 by 12 pixels.
                    editImageView.setFitWidth(12.0);
                    editImageView.setFitHeight(12.0);
                    editImageView.setOnMouseClicked(e -> doEditTag(tag));
                    // Bounds picking lets a click anywhere in the icon's 12 by 12 box count, not
                    // only a click on its opaque pixels.
                    editImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(editImageView);

                    Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                    ImageView deleteImageView = new ImageView(deleteImage);
                    deleteImageView.setFitWidth(12.0);
                    deleteImageView.setFitHeight(12.0);
                    // Rows built here go through the confirmation prompt in deleteTag.
                    deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
                    deleteImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(deleteImageView);

                    // Rows keep projectTags order within their box.
                    this.conceptualVBox.getChildren().add(rowHBox);

                }
            }

            // The box is added after its header, so the header sits directly above its rows.
            tagsVBox.getChildren().add(conceptualVBox);

            tagsExist = true;
        }
        if (documentationTagsExist) {
            Label documentationLabel = new Label("Documentation");
            documentationLabel.getStyleClass().add("tagHeader");
            tagsVBox.getChildren().add(documentationLabel);

            for (TagType tag : projectTags) {
                if (tag.tagType.equals("Documentation")) {

                    HBox rowHBox = new HBox(5);
                    rowHBox.setUserData(tag);

                    CheckBox tagCheckbox = new CheckBox();
                    tagCheckbox.setUserData(tag);
                    tagCheckbox.setOnAction(e -> updateSaveButton());
                    if (ArrayUtils.contains(assignedTags, tag.id)) {
                        tagCheckbox.setSelected(true);
                    }
                    rowHBox.getChildren().add(tagCheckbox);

                    String labelText = tag.name;
                    // Uses the same label rule as Conceptual, with "Other Documentation" and
                    // otherDocumentation in place of the concept fields.
                    if (tag.tagSubtype != null) {
                        labelText = (labelText + " - " + tag.tagSubtype);
                        if (tag.tagSubtype.equals("Other Documentation")) {
                            if (tag.otherDocumentation != null) {
                                labelText = (labelText + " - " + tag.otherDocumentation);
                            }
                        }
                    }
                    rowHBox.getChildren().add(new Label(labelText));

                    Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                    ImageView editImageView = new ImageView(editImage);
                    editImageView.setFitWidth(12.0);
                    editImageView.setFitHeight(12.0);
                    editImageView.setOnMouseClicked(e -> doEditTag(tag));
                    editImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(editImageView);

                    Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                    ImageView deleteImageView = new ImageView(deleteImage);
                    deleteImageView.setFitWidth(12.0);
                    deleteImageView.setFitHeight(12.0);
                    deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
                    deleteImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(deleteImageView);

                    this.documentationVBox.getChildren().add(rowHBox);

                }
            }

            tagsVBox.getChildren().add(documentationVBox);

            tagsExist = true;
        }
        if (rosettaTagsExist) {
            Label rosettaLabel = new Label("Rosetta");
            rosettaLabel.getStyleClass().add("tagHeader");
            tagsVBox.getChildren().add(rosettaLabel);

            for (TagType tag : projectTags) {
                if (tag.tagType.equals("Rosetta")) {

                    HBox rowHBox = new HBox(5);
                    rowHBox.setUserData(tag);

                    CheckBox tagCheckbox = new CheckBox();
                    tagCheckbox.setUserData(tag);
                    tagCheckbox.setOnAction(e -> updateSaveButton());
                    if (ArrayUtils.contains(assignedTags, tag.id)) {
                        tagCheckbox.setSelected(true);
                    }
                    rowHBox.getChildren().add(tagCheckbox);

                    // Rosetta rows show the tag name only.
                    String labelText = tag.name;
                    rowHBox.getChildren().add(new Label(labelText));

                    Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                    ImageView editImageView = new ImageView(editImage);
                    editImageView.setFitWidth(12.0);
                    editImageView.setFitHeight(12.0);
                    editImageView.setOnMouseClicked(e -> doEditTag(tag));
                    editImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(editImageView);

                    Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                    ImageView deleteImageView = new ImageView(deleteImage);
                    deleteImageView.setFitWidth(12.0);
                    deleteImageView.setFitHeight(12.0);
                    deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
                    deleteImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(deleteImageView);

                    this.rosettaVBox.getChildren().add(rowHBox);

                }
            }

            tagsVBox.getChildren().add(rosettaVBox);

            tagsExist = true;
        }
        if (experimentalApparatusTagsExist) {
            Label experimentalApparatusLabel = new Label("Experimental Apparatus");
            experimentalApparatusLabel.getStyleClass().add("tagHeader");
            tagsVBox.getChildren().add(experimentalApparatusLabel);

            for (TagType tag : projectTags) {
                if (tag.tagType.equals("Experimental Apparatus")) {

                    HBox rowHBox = new HBox(5);
                    rowHBox.setUserData(tag);

                    CheckBox tagCheckbox = new CheckBox();
                    tagCheckbox.setUserData(tag);
                    tagCheckbox.setOnAction(e -> updateSaveButton());
                    if (ArrayUtils.contains(assignedTags, tag.id)) {
                        tagCheckbox.setSelected(true);
                    }
                    rowHBox.getChildren().add(tagCheckbox);

                    String labelText = tag.name;
                    rowHBox.getChildren().add(new Label(labelText));

                    Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                    ImageView editImageView = new ImageView(editImage);
                    editImageView.setFitWidth(12.0);
                    editImageView.setFitHeight(12.0);
                    editImageView.setOnMouseClicked(e -> doEditTag(tag));
                    editImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(editImageView);

                    Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                    ImageView deleteImageView = new ImageView(deleteImage);
                    deleteImageView.setFitWidth(12.0);
                    deleteImageView.setFitHeight(12.0);
                    deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
                    deleteImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(deleteImageView);

                    this.experimentalApparatusVBox.getChildren().add(rowHBox);

                }
            }

            tagsVBox.getChildren().add(experimentalApparatusVBox);

            tagsExist = true;
        }
        if (otherTagsExist) {
            // The header text here is "Others", while placeIncomingTag uses "Other" when it
            // creates this section.
            Label otherLabel = new Label("Others");
            otherLabel.getStyleClass().add("tagHeader");
            tagsVBox.getChildren().add(otherLabel);

            for (TagType tag : projectTags) {
                if (tag.tagType.equals("Other")) {

                    HBox rowHBox = new HBox(5);
                    rowHBox.setUserData(tag);

                    CheckBox tagCheckbox = new CheckBox();
                    tagCheckbox.setUserData(tag);
                    tagCheckbox.setOnAction(e -> updateSaveButton());
                    if (ArrayUtils.contains(assignedTags, tag.id)) {
                        tagCheckbox.setSelected(true);
                    }
                    rowHBox.getChildren().add(tagCheckbox);

                    String labelText = tag.name;
                    if (tag.otherTagType != null) {
                    }
                    rowHBox.getChildren().add(new Label(labelText));

                    Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                    ImageView editImageView = new ImageView(editImage);
                    editImageView.setFitWidth(12.0);
                    editImageView.setFitHeight(12.0);
                    editImageView.setOnMouseClicked(e -> doEditTag(tag));
                    editImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(editImageView);

                    Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                    ImageView deleteImageView = new ImageView(deleteImage);
                    deleteImageView.setFitWidth(12.0);
                    deleteImageView.setFitHeight(12.0);
                    deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
                    deleteImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(deleteImageView);

                    this.otherVBox.getChildren().add(rowHBox);
                }
            }

            tagsVBox.getChildren().add(otherVBox);

            tagsExist = true;
        }

        // This is the last section, and its rows show the tag name only.
        if (noTypeSpecifiedTagsExist) {
            Label noTypeSpecifiedLabel = new Label("No Type Specified");
            noTypeSpecifiedLabel.getStyleClass().add("tagHeader");
            tagsVBox.getChildren().add(noTypeSpecifiedLabel);

            for (TagType tag : projectTags) {
                if (tag.tagType.equals("No Type Specified")) {

                    HBox rowHBox = new HBox(5);
                    rowHBox.setUserData(tag);

                    CheckBox tagCheckbox = new CheckBox();
                    tagCheckbox.setUserData(tag);
                    tagCheckbox.setOnAction(e -> updateSaveButton());
                    if (ArrayUtils.contains(assignedTags, tag.id)) {
                        tagCheckbox.setSelected(true);
                    }
                    rowHBox.getChildren().add(tagCheckbox);

                    String labelText = tag.name;
                    rowHBox.getChildren().add(new Label(labelText));

                    Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
                    ImageView editImageView = new ImageView(editImage);
                    editImageView.setFitWidth(12.0);
                    editImageView.setFitHeight(12.0);
                    editImageView.setOnMouseClicked(e -> doEditTag(tag));
                    editImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(editImageView);

                    Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
                    ImageView deleteImageView = new ImageView(deleteImage);
                    deleteImageView.setFitWidth(12.0);
                    deleteImageView.setFitHeight(12.0);
                    deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
                    deleteImageView.setPickOnBounds(true);
                    rowHBox.getChildren().add(deleteImageView);

                    this.noTypeSpecifiedVBox.getChildren().add(rowHBox);
                }
            }

            tagsVBox.getChildren().add(noTypeSpecifiedVBox);

            tagsExist = true;
        }

        // The label also appears when projectTags holds tags but none of them carries one of the
        // six type strings.
        if (tagsExist == false) {
            tagsVBox.getChildren().add(noTagsLabel);
        }

    }

    /**
     * Replaces an edited tag's row. Deleting the old row first records its index in tagPosition,
     * and placeIncomingTag then inserts the new row at that index. Example: the tag was row 2 of
     * four Conceptual rows; after removal three remain, and the row goes back at min(2, 3) = 2.
     * The new row is pre-checked whatever state the old one had.
     */
    public void receiveEditedTag(TagType inTag) {
        // delete old tag from interface
        deleteTagFromInterface(inTag.id);
        // remove no tags message from interface
        tagsVBox.getChildren().remove(noTagsLabel);
        // place new tag
        placeIncomingTag(inTag);
    }

    /**
     * Searches all six boxes, so the row is found whichever box holds it, even when the tag's
     * current type differs from the box its row sits in.
     */
    public void deleteTagFromInterface(String tagID) {
        // delete the tag from each of the possible tag type boxes
        deleteTagFromVBox(conceptualVBox, tagID);
        deleteTagFromVBox(documentationVBox, tagID);
        deleteTagFromVBox(rosettaVBox, tagID);
        deleteTagFromVBox(experimentalApparatusVBox, tagID);
        deleteTagFromVBox(otherVBox, tagID);
        deleteTagFromVBox(noTypeSpecifiedVBox, tagID);
    }

    /**
     * Finds the last row whose TagType id equals tagID and records its index in tagPosition. The
     * row is removed after the loop, because the loop iterates over the box's live child list.
     * Nothing changes when no row matches.
     */
    public void deleteTagFromVBox(VBox inVBox, String tagID) {

        HBox hBoxToRemove = null;

        // get all children
        ObservableList<Node> children = inVBox.getChildren();

        // Counts every child, so the index lines up with the child list that placeIncomingTag
        // later indexes with add(index, node).
        Integer rowNum = 0;

        // iterate over children
        for (Node child : children) {
            if (child instanceof HBox) {
                // cast child as HBox
                HBox childHBox = (HBox)child;
                // get HBox custom data
                TagType userTag = (TagType)childHBox.getUserData();
                // test if id matches
                if (userTag.id.equals(tagID)) {
                    // store position
                    tagPosition = rowNum;
                    // store box to remove
                    hBoxToRemove = childHBox;
                }
            }
            rowNum++;
        }

        // delete box
        if (hBoxToRemove != null) {
            inVBox.getChildren().remove(hBoxToRemove);
        }
    }

    /**
     * tagPosition has to be set here because it still holds whatever the last delete left behind.
     * Removing the no tags label does nothing when it is not shown.
     */
    public void receiveNewTag(TagType inTag) {
        // a new tag goes to the top of the HBox's so 0 position
        tagPosition = 0;
        // remove no tags message from interface
        tagsVBox.getChildren().remove(noTagsLabel);
        // place new tag
        placeIncomingTag(inTag);
    }

    /**
     * Builds one row for inTag in the box matching its tagType, at index tagPosition, and
     * pre-checks it. A tagPosition past that box's rows (an edited tag whose type changed) puts
     * the row last. A tagType outside the six names adds nothing but still enables Next.
     */
    public void placeIncomingTag(TagType inTag) {

        // place incoming tag label on interface
        if (inTag.tagType.equals("Conceptual")) {
            // The row is built as in updateTags, except that the delete icon calls doDeleteTag
            // with no confirmation prompt.
            HBox rowHBox = new HBox(5);
            rowHBox.setUserData(inTag);

            CheckBox tagCheckbox = new CheckBox();
            tagCheckbox.setUserData(inTag);
            // new tags are pre-checked
            tagCheckbox.setSelected(true);
            // setSelected does not fire onAction, so the pre-check alone does not enable Next. The
            // updateSaveButton call at the end of this method does that.
            tagCheckbox.setOnAction(e -> updateSaveButton());
            rowHBox.getChildren().add(tagCheckbox);

            String labelText = inTag.name;
            if (inTag.tagSubtype != null) {
                labelText = (labelText + " - " + inTag.tagSubtype);
                if (inTag.tagSubtype.equals("Other Concept")) {
                    if (inTag.otherConcept != null) {
                        labelText = (labelText + " - " + inTag.otherConcept);
                    }
                }
            }
            rowHBox.getChildren().add(new Label(labelText));

            Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
            ImageView editImageView = new ImageView(editImage);
            editImageView.setFitWidth(12.0);
            editImageView.setFitHeight(12.0);
            editImageView.setOnMouseClicked(e -> doEditTag(inTag));
            editImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(editImageView);

            Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
            ImageView deleteImageView = new ImageView(deleteImage);
            deleteImageView.setFitWidth(12.0);
            deleteImageView.setFitHeight(12.0);
            deleteImageView.setOnMouseClicked(e -> doDeleteTag(inTag));
            deleteImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(deleteImageView);

            // Math.min keeps the index within 0..size, since add(index, node) throws for an index
            // past the end of the list.
            conceptualVBox.getChildren().add(Math.min(tagPosition, conceptualVBox.getChildren().size()), rowHBox);

            // Handles the first row of a type that was not shown yet. The box goes in at index 0,
            // then the header at index 0 pushes the box to 1, so the header ends up above its box
            // at the top of tagsVBox. Swapping these two calls would put the box above its header,
            // and new sections appear at the top rather than in updateTags' fixed order.
            if (conceptualTagsExist == false) {
                Label rowLabel = new Label("Conceptual");
                rowLabel.getStyleClass().add("tagHeader");
                tagsVBox.getChildren().add(0, conceptualVBox);
                tagsVBox.getChildren().add(0, rowLabel);
                conceptualTagsExist = true;
            }
        }
        // These blocks are independent ifs rather than else-ifs. The six type strings are
        // distinct, so at most one block runs for a given tag.
        if (inTag.tagType.equals("Documentation")) {
            HBox rowHBox = new HBox(5);
            rowHBox.setUserData(inTag);

            CheckBox tagCheckbox = new CheckBox();
            tagCheckbox.setUserData(inTag);
            // new tags are pre-checked
            tagCheckbox.setSelected(true);
            tagCheckbox.setOnAction(e -> updateSaveButton());
            rowHBox.getChildren().add(tagCheckbox);

            String labelText = inTag.name;
            if (inTag.tagSubtype != null) {
                labelText = (labelText + " - " + inTag.tagSubtype);
                if (inTag.tagSubtype.equals("Other Documentation")) {
                    if (inTag.otherDocumentation != null) {
                        labelText = (labelText + " - " + inTag.otherDocumentation);
                    }
                }
            }
            rowHBox.getChildren().add(new Label(labelText));

            Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
            ImageView editImageView = new ImageView(editImage);
            editImageView.setFitWidth(12.0);
            editImageView.setFitHeight(12.0);
            editImageView.setOnMouseClicked(e -> doEditTag(inTag));
            editImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(editImageView);

            Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
            ImageView deleteImageView = new ImageView(deleteImage);
            deleteImageView.setFitWidth(12.0);
            deleteImageView.setFitHeight(12.0);
            deleteImageView.setOnMouseClicked(e -> doDeleteTag(inTag));
            deleteImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(deleteImageView);

            // Same clamped insert as the Conceptual block.
            documentationVBox.getChildren().add(Math.min(tagPosition, documentationVBox.getChildren().size()), rowHBox);

            if (documentationTagsExist == false) {
                Label rowLabel = new Label("Documentation");
                rowLabel.getStyleClass().add("tagHeader");
                tagsVBox.getChildren().add(0, documentationVBox);
                tagsVBox.getChildren().add(0, rowLabel);
                documentationTagsExist = true;
            }
        }
        if (inTag.tagType.equals("Rosetta")) {
            HBox rowHBox = new HBox(5);
            rowHBox.setUserData(inTag);

            CheckBox tagCheckbox = new CheckBox();
            tagCheckbox.setUserData(inTag);
            // new tags are pre-checked
            tagCheckbox.setSelected(true);
            tagCheckbox.setOnAction(e -> updateSaveButton());
            rowHBox.getChildren().add(tagCheckbox);

            String labelText = inTag.name;
            rowHBox.getChildren().add(new Label(labelText));

            Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
            ImageView editImageView = new ImageView(editImage);
            editImageView.setFitWidth(12.0);
            editImageView.setFitHeight(12.0);
            editImageView.setOnMouseClicked(e -> doEditTag(inTag));
            editImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(editImageView);

            Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
            ImageView deleteImageView = new ImageView(deleteImage);
            deleteImageView.setFitWidth(12.0);
            deleteImageView.setFitHeight(12.0);
            deleteImageView.setOnMouseClicked(e -> doDeleteTag(inTag));
            deleteImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(deleteImageView);

            rosettaVBox.getChildren().add(Math.min(tagPosition, rosettaVBox.getChildren().size()), rowHBox);

            if (rosettaTagsExist == false) {
                Label rowLabel = new Label("Rosetta");
                rowLabel.getStyleClass().add("tagHeader");
                tagsVBox.getChildren().add(0, rosettaVBox);
                tagsVBox.getChildren().add(0, rowLabel);
                rosettaTagsExist = true;
            }
        }
        if (inTag.tagType.equals("Experimental Apparatus")) {
            HBox rowHBox = new HBox(5);
            rowHBox.setUserData(inTag);

            CheckBox tagCheckbox = new CheckBox();
            tagCheckbox.setUserData(inTag);
            // new tags are pre-checked
            tagCheckbox.setSelected(true);
            tagCheckbox.setOnAction(e -> updateSaveButton());
            rowHBox.getChildren().add(tagCheckbox);

            String labelText = inTag.name;
            rowHBox.getChildren().add(new Label(labelText));

            Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
            ImageView editImageView = new ImageView(editImage);
            editImageView.setFitWidth(12.0);
            editImageView.setFitHeight(12.0);
            editImageView.setOnMouseClicked(e -> doEditTag(inTag));
            editImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(editImageView);

            Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
            ImageView deleteImageView = new ImageView(deleteImage);
            deleteImageView.setFitWidth(12.0);
            deleteImageView.setFitHeight(12.0);
            deleteImageView.setOnMouseClicked(e -> doDeleteTag(inTag));
            deleteImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(deleteImageView);

            experimentalApparatusVBox.getChildren().add(Math.min(tagPosition, experimentalApparatusVBox.getChildren().size()), rowHBox);

            if (experimentalApparatusTagsExist == false) {
                Label rowLabel = new Label("Experimental Apparatus");
                rowLabel.getStyleClass().add("tagHeader");
                tagsVBox.getChildren().add(0, experimentalApparatusVBox);
                tagsVBox.getChildren().add(0, rowLabel);
                experimentalApparatusTagsExist = true;
            }
        }
        if (inTag.tagType.equals("Other")) {
            HBox rowHBox = new HBox(5);
            rowHBox.setUserData(inTag);

            CheckBox tagCheckbox = new CheckBox();
            tagCheckbox.setUserData(inTag);
            // new tags are pre-checked
            tagCheckbox.setSelected(true);
            tagCheckbox.setOnAction(e -> updateSaveButton());
            rowHBox.getChildren().add(tagCheckbox);

            String labelText = inTag.name;
            if (inTag.otherTagType != null) {
            }
            rowHBox.getChildren().add(new Label(labelText));

            Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
            ImageView editImageView = new ImageView(editImage);
            editImageView.setFitWidth(12.0);
            editImageView.setFitHeight(12.0);
            editImageView.setOnMouseClicked(e -> doEditTag(inTag));
            editImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(editImageView);

            Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
            ImageView deleteImageView = new ImageView(deleteImage);
            deleteImageView.setFitWidth(12.0);
            deleteImageView.setFitHeight(12.0);
            deleteImageView.setOnMouseClicked(e -> doDeleteTag(inTag));
            deleteImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(deleteImageView);

            otherVBox.getChildren().add(Math.min(tagPosition, otherVBox.getChildren().size()), rowHBox);

            if (otherTagsExist == false) {
                // The header text here is "Other", while updateTags labels the same section
                // "Others".
                Label rowLabel = new Label("Other");
                rowLabel.getStyleClass().add("tagHeader");
                tagsVBox.getChildren().add(0, otherVBox);
                tagsVBox.getChildren().add(0, rowLabel);
                otherTagsExist = true;
            }
        }
        if (inTag.tagType.equals("No Type Specified")) {
            HBox rowHBox = new HBox(5);
            rowHBox.setUserData(inTag);

            CheckBox tagCheckbox = new CheckBox();
            tagCheckbox.setUserData(inTag);
            // new tags are pre-checked
            tagCheckbox.setSelected(true);
            tagCheckbox.setOnAction(e -> updateSaveButton());
            rowHBox.getChildren().add(tagCheckbox);

            String labelText = inTag.name;
            rowHBox.getChildren().add(new Label(labelText));

            Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
            ImageView editImageView = new ImageView(editImage);
            editImageView.setFitWidth(12.0);
            editImageView.setFitHeight(12.0);
            editImageView.setOnMouseClicked(e -> doEditTag(inTag));
            editImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(editImageView);

            Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
            ImageView deleteImageView = new ImageView(deleteImage);
            deleteImageView.setFitWidth(12.0);
            deleteImageView.setFitHeight(12.0);
            deleteImageView.setOnMouseClicked(e -> doDeleteTag(inTag));
            deleteImageView.setPickOnBounds(true);
            rowHBox.getChildren().add(deleteImageView);

            noTypeSpecifiedVBox.getChildren().add(Math.min(tagPosition, noTypeSpecifiedVBox.getChildren().size()), rowHBox);

            if (noTypeSpecifiedTagsExist == false) {
                Label rowLabel = new Label("No Type Specified");
                rowLabel.getStyleClass().add("tagHeader");
                tagsVBox.getChildren().add(0, noTypeSpecifiedVBox);
                tagsVBox.getChildren().add(0, rowLabel);
                noTypeSpecifiedTagsExist = true;
            }
        }

        // update save button
        updateSaveButton();
    }

    /**
     * Only enables Next. Nothing in this class disables it again after doSetup.
     */
    public void updateSaveButton() {
        nextButton.setDisable(false);
    }

    /**
     * Opens the new tag dialog the same way doEditTag opens the editor, but without passing a tag.
     * showAndWait returns only once that window closes.
     */
    public void doCreateNewTag() {

        // create FXML loader
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/newTag.fxml"));
        Parent parent = null;
        try {
            parent = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }

        newTag controller = loader.getController();

        // pass data to new tag window
        controller.setFromType("tagsList");
        controller.setTagsList(this);

        // setup interface
        controller.setupInterface();

        // popup new tag window
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.showAndWait();
    }

    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public MicrographMetadataType getCurrentMicrograph() {
        return currentMicrograph;
    }

    /**
     * Read only when editLevel is "micrograph", for its tags in doSetup and its id in doNext.
     */
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
        this.currentMicrograph = currentMicrograph;
    }

    public SpotMetadataType getCurrentSpot() {
        return currentSpot;
    }

    /**
     * Read only when editLevel is "spot". Its tags, its id and the object itself are used in
     * doSetup and doNext.
     */
    public void setCurrentSpot(SpotMetadataType currentSpot) {
        this.currentSpot = currentSpot;
    }

    public String getEditLevel() {
        return editLevel;
    }

    /**
     * The code recognises "micrograph" and "spot", and the value must be set before doSetup runs.
     */
    public void setEditLevel(String editLevel) {
        this.editLevel = editLevel;
    }
}
