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
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.TagType;
import org.pritara.tags.addSpotsMicrographsToTag;
import org.pritara.util.straboMicroData;

public class FrontPageController {
	
	/**
	 * Must be set before loadCurrentTags runs; the tag loops read its tags list directly and are
	 * reached only when doTagsExist found a match, which needs this and its tags to be non-null.
	 */
	public ProjectMetadataType currentProject = null;
	/**
	 * Expansion flags live on the controller, not the panes, because each reload builds new
	 * TitledPanes; the flags carry the open or closed state across rebuilds.
	 */
	public Boolean conceptualTagTitledPaneOpen = true;
	public Boolean documentationTagTitledPaneOpen = true;
	public Boolean rosettaTagTitledPaneOpen = true;
	public Boolean experimentalApparatusTagTitledPaneOpen = true;
	public Boolean noTypeSpecifiedTagTitledPaneOpen = true;

	@FXML private VBox tagsVBox;
	
	VBox conceptualTagsVBox = new VBox();
	VBox documentationTagsVBox = new VBox();
	VBox rosettaTagsVBox = new VBox();
	VBox experimentalApparatusTagsVBox = new VBox();
	VBox otherTagsVBox = new VBox();
	VBox noTypeSpecifiedTagsVBox = new VBox();
	
	public void loadCurrentTags() throws IOException {
		
		// The section boxes are fields reused on every rebuild, so each is emptied first; without
		// this every reload would append a second copy of each tag row.
		tagsVBox.getChildren().clear();
		conceptualTagsVBox.getChildren().clear();
		documentationTagsVBox.getChildren().clear();
		rosettaTagsVBox.getChildren().clear();
		experimentalApparatusTagsVBox.getChildren().clear();
		otherTagsVBox.getChildren().clear();
		noTypeSpecifiedTagsVBox.getChildren().clear();
		
		HBox linkHBox = new HBox();
		linkHBox.setAlignment(Pos.CENTER_RIGHT);
		linkHBox.setMinWidth(275);
		
		Hyperlink newTagHyperlink = new Hyperlink("New Tag");
		newTagHyperlink.getStyleClass().add("spotsHL");
		newTagHyperlink.setOnAction(e -> newTag());
		
		linkHBox.getChildren().add(newTagHyperlink);
		
		tagsVBox.getChildren().add(linkHBox);
		
		Boolean conceptualTagsExist = doTagsExist("Conceptual");
		Boolean documentationTagsExist = doTagsExist("Documentation");
		Boolean rosettaTagsExist = doTagsExist("Rosetta");
		Boolean experimentalApparatusTagsExist = doTagsExist("Experimental Apparatus");
		Boolean otherTagsExist = doTagsExist("Other");
		Boolean noTypeSpecifiedTagsExist = doTagsExist("No Type Specified");
		// Loaded once per rebuild and shared by every delete icon's ImageView.
		Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");
		Boolean tagsFound = false;
		
		if (conceptualTagsExist) {
			conceptualTagsVBox.setPadding(new Insets(0,0,0,20));
			conceptualTagsVBox.setSpacing(1);
			TitledPane titledPane = new TitledPane("Conceptual",conceptualTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			// Reads isExpanded after the click has toggled the pane, so the flag records the state
			// the user left it in.
			titledPane.setOnMouseClicked(e -> conceptualTagTitledPaneOpen = titledPane.isExpanded());
			if (!conceptualTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			// Every tag here must have a non-null tagType, since equals is called on it.
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Conceptual")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						// Makes the whole 10x10 box clickable, so clicks on transparent pixels of
						// the icon still delete.
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					// Concatenation turns a null name into the text "null" instead of throwing.
					String tagLabel = "" + tag.name;
					// With 2 micrographs and 5 spots the label reads " (2 Micrographs) (5 Spots)".
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						// The tag is kept on the link so handlers can get it back from the
						// control.
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					conceptualTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		if (documentationTagsExist) {
			documentationTagsVBox.setPadding(new Insets(0,0,0,20));
			documentationTagsVBox.setSpacing(3);
			TitledPane titledPane = new TitledPane("Documentation",documentationTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			titledPane.setOnMouseClicked(e -> documentationTagTitledPaneOpen = titledPane.isExpanded());
			if (!documentationTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Documentation")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					documentationTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		if (rosettaTagsExist) {
			rosettaTagsVBox.setPadding(new Insets(0,0,0,20));
			rosettaTagsVBox.setSpacing(3);
			TitledPane titledPane = new TitledPane("Rosetta",rosettaTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			titledPane.setOnMouseClicked(e -> rosettaTagTitledPaneOpen = titledPane.isExpanded());
			if (!rosettaTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Rosetta")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					rosettaTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		if (experimentalApparatusTagsExist) {
			experimentalApparatusTagsVBox.setPadding(new Insets(0,0,0,20));
			experimentalApparatusTagsVBox.setSpacing(3);
			TitledPane titledPane = new TitledPane("Experimental Apparatus",experimentalApparatusTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			titledPane.setOnMouseClicked(e -> experimentalApparatusTagTitledPaneOpen = titledPane.isExpanded());
			if (!experimentalApparatusTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Experimental Apparatus")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					experimentalApparatusTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		// "Other" tags are added straight into the list with no collapsible TitledPane, and their
		// rows show only the spot count.
		if (otherTagsExist) {
			otherTagsVBox.setPadding(new Insets(0,0,0,20));
			otherTagsVBox.setSpacing(3);
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("Other")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					otherTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(otherTagsVBox);
			tagsFound = true;
		}

		if (noTypeSpecifiedTagsExist) {
			noTypeSpecifiedTagsVBox.setPadding(new Insets(0,0,0,20));
			noTypeSpecifiedTagsVBox.setSpacing(3);
			TitledPane titledPane = new TitledPane("No Type Specified",noTypeSpecifiedTagsVBox);
			titledPane.getStyleClass().add("spotsTP");
			titledPane.setPadding(new Insets(0,0,0,0));
			titledPane.setOnMouseClicked(e -> noTypeSpecifiedTagTitledPaneOpen = titledPane.isExpanded());
			if (!noTypeSpecifiedTagTitledPaneOpen) {
				titledPane.setExpanded(false);
			}
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals("No Type Specified")) {
					
					HBox tagHBox = new HBox(2);
					tagHBox.setAlignment(Pos.BASELINE_LEFT);
					tagHBox.setPadding(new Insets(0,0,0,0));
					
					ImageView deleteImageView = new ImageView(deleteImage);
						deleteImageView.setFitWidth(10);
						deleteImageView.setFitHeight(10);
						deleteImageView.setOnMouseClicked(e -> deleteTag(tag));
						deleteImageView.setPickOnBounds(true);
						
					tagHBox.getChildren().add(deleteImageView);
					
					String tagLabel = "" + tag.name;
					String subLabelString = " (" + straboMicroData.numMicrographsHaveTag(tag) + " Micrographs)";
					subLabelString = subLabelString + " (" + straboMicroData.numSpotsHaveTag(tag) + " Spots)";
					
					Hyperlink hyperlink = new Hyperlink(tagLabel);
						hyperlink.getStyleClass().add("spotsHL");
						hyperlink.setOnAction(e -> {
							try {
								showTagDetails(tag);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						});
						hyperlink.setUserData(tag);
					tagHBox.getChildren().add(hyperlink);
					
					Label subLabel = new Label(subLabelString);
						subLabel.getStyleClass().add("smallBold");
					tagHBox.getChildren().add(subLabel);
					
					noTypeSpecifiedTagsVBox.getChildren().add(tagHBox);
				}
			}
			tagsVBox.getChildren().add(titledPane);
			tagsFound = true;
		}
		
		if (!tagsFound) {
			tagsVBox.getChildren().add(new Label("No tags defined."));
		}
		
	}
	
	/**
	 * Returns false when there is no project or no tag list, and loadCurrentTags relies on that to
	 * skip the sections that would read currentProject.tags.
	 */
	public Boolean doTagsExist(String tagType) {
		Boolean tagTypeExists = false;
		if ((currentProject != null) && (currentProject.tags != null)) {
			for (TagType tag : currentProject.tags) {
				if (tag.tagType.equals(tagType)) {
					tagTypeExists = true;
				}
			}
		}
		return(tagTypeExists);
	}

	/**
	 * Stores the edit first, then reloads the project, so the rebuilt list and the detail view
	 * both come from the saved data.
	 */
	public void receiveEditedTag(TagType inTag) throws IOException {
		System.out.println("receiving edited tag!!!!!");
		straboMicroData.saveEditedTag(inTag);
		reloadCurrentProject();
		loadCurrentTags();
		showTagDetails(inTag);
		refreshRightSideBar();
		this.setNeedToSave(true);
	}

	/**
	 * Nothing here stores the tag; it shows in the rebuilt list only if it is already in the
	 * project data when this is called.
	 */
	public void receiveNewTag(TagType inTag) throws IOException {
		System.out.println("receiving new tag!!!!!");
		reloadCurrentProject();
		loadCurrentTags();
		showTagDetails(inTag);
		refreshRightSideBar();
		this.setNeedToSave(true);
	}

	/**
	 * Asks for confirmation; only the OK button deletes, and closing or cancelling the dialog
	 * leaves the tag in place.
	 */
	public void deleteTag(TagType inTag) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		 alert.setTitle("");
		 alert.setHeaderText("Are you sure you want to delete tag " + inTag.name + "?");
		 alert.showAndWait()
			    .filter(response -> response == ButtonType.OK)
			    .ifPresent(response -> {
					try {
						doDeleteTag(inTag);
					} catch (IOException e) {
						e.printStackTrace();
					}
			    });
		// Runs whether or not the deletion was confirmed, so the project is marked as needing save
		// either way.
		this.setNeedToSave(true);
}

	/**
	 * Performs the deletion without asking and does not mark the project as needing save; callers
	 * handle both.
	 */
	public void doDeleteTag(TagType inTag) throws IOException {
		straboMicroData.deleteTag(inTag);
		reloadCurrentProject();
		loadCurrentTags();
		refreshRightSideBar();
	}
	
	/**
	 * Opens the dialog for adding spots and micrographs to a tag and blocks until it closes.
	 */
	public void addTagToFeatures(TagType inTag) throws IOException {
		
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/addSpotsMicrographsToTag.fxml"));
		Parent parent = null;
		try {
			parent = loader.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		addSpotsMicrographsToTag controller = loader.getController();
		// The type, this controller and the tag are all handed over before setupInterface is
		// called.
		controller.setFromType("frontPage");
		controller.setFrontPageController(this);
		controller.setInTag(inTag);
		controller.setupInterface();
		
		Stage stage = new Stage(StageStyle.DECORATED);
		stage.setScene(new Scene(parent));
		Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
		stage.getIcons().add(upperLeftImage);
		// Application-modal, so the other windows take no input while this dialog is open, and
		// showAndWait returns only once it is closed.
		stage.initModality(Modality.APPLICATION_MODAL);
	        
		stage.showAndWait();
		
	}

}
