/*
 * Builds the side panel that shows every stored detail of the current micrograph, plus a parallel
 * column of its notes, on the shared front page controller. show first reloads the micrograph,
 * then queues one long rebuild on the JavaFX thread. The rebuild clears the panel and adds a
 * header with breadcrumbs and a delete icon, then the add-data controls, then a fixed sequence of
 * collapsible titled panes from project and sample metadata down to tags. Each pane copies its
 * open or closed state from a Boolean field on the controller and writes changes back through a
 * listener, so the layout survives the next rebuild. Edit icons and the '(edit)' links in the
 * notes column call controller edit methods that read the current micrograph when clicked. Mineral
 * and grain lists merge the micrograph's own records with names looked up through straboMicroData,
 * and withoutPhaseGroup drops groups already shown so only the rest appear in grey.
 */
package org.pritara.straboUI;

import java.awt.Desktop;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.AssociatedFileType;
import org.pritara.datatypes.ExtinctionBandsType;
import org.pritara.datatypes.ExtinctionDislocationSubType;
import org.pritara.datatypes.ExtinctionDislocationType;
import org.pritara.datatypes.ExtinctionFineBandsType;
import org.pritara.datatypes.ExtinctionHeteroType;
import org.pritara.datatypes.ExtinctionMicrostructureType;
import org.pritara.datatypes.ExtinctionSubgrainType;
import org.pritara.datatypes.ExtinctionWideBandsType;
import org.pritara.datatypes.FabricCompositionLayerType;
import org.pritara.datatypes.FabricType;
import org.pritara.datatypes.FaultsShearZonesIndicatorsType;
import org.pritara.datatypes.FaultsShearZonesShearSenseType;
import org.pritara.datatypes.FaultsShearZonesType;
import org.pritara.datatypes.FoldType;
import org.pritara.datatypes.FractureType;
import org.pritara.datatypes.GrainBoundaryType;
import org.pritara.datatypes.GrainOrientationType;
import org.pritara.datatypes.GrainShapeType;
import org.pritara.datatypes.GrainSizeType;
import org.pritara.datatypes.InstrumentDetectorType;
import org.pritara.datatypes.InstrumentWDSStandardsType;
import org.pritara.datatypes.IntraGrainTexturalFeatureType;
import org.pritara.datatypes.IntraGrainType;
import org.pritara.datatypes.LinkType;
import org.pritara.datatypes.LithologyType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.PseudotachylyteType;
import org.pritara.datatypes.TagType;
import org.pritara.datatypes.VeinSubType;
import org.pritara.datatypes.VeinType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

//Build the details pane for a Micrograph
//frontPageController is needed to access the details HBox and other elements
public class showMicrographDetails {

	/**
	 * Entry point for showing a micrograph. The only checked exception that can escape comes from
	 * the reload call, because every I/O failure inside the queued lambda is caught and printed.
	 * The method returns as soon as the rebuild is queued, so callers must not expect the panel to
	 * be filled when it returns.
	 */
	public static void show(FrontPageController frontPageController) throws IOException {

		// Runs on the calling thread before anything is queued, so every read of currentMicrograph
		// inside the lambda happens after this call has returned. An IOException here ends show
		// before the panel is touched at all.
		frontPageController.reloadCurrentMicrograph();

		// All scene-graph changes below must happen on the JavaFX application thread, and runLater
		// defers them there. The lambda reads controller fields at the time it runs, not at the
		// time show was called.
		Platform.runLater(() -> {

			// clear the details pane
			frontPageController.highlightPane.getChildren().clear();
			// The highlight pane and the details list are both emptied before anything is added,
			// so calling show twice replaces the panel instead of stacking a second copy of every
			// pane under the first.
			frontPageController.detailsVBox.getChildren().clear();
			// Marks on the shared controller which kind of details the panel now holds. It is set
			// before any pane is built, as a plain string that other controller code can compare
			// against.
			frontPageController.micrographOrSpotDetails = "micrograph";

			// generate the breadcrumbs string
			TextFlow flow = new TextFlow();
			// If the breadcrumb lookup throws, the empty TextFlow created above is kept, so the
			// header row is still laid out with only the delete icon in it.
			try {
				flow = frontPageController.getMicrographBreadcrumbs(frontPageController.currentMicrograph);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// add the trash can button to the right of the breadcrumb text
			Image topImage = new Image("org/pritara/images/icons8-delete-bin-96.png");
			// The view is scaled to a 20 by 20 box, which matches the 20 pixel width of the second
			// header column below.
			ImageView topImageView = new ImageView(topImage);
			topImageView.setFitWidth(20);
			topImageView.setFitHeight(20);
			// Picking on bounds makes the whole 20 by 20 box react to clicks, including the
			// transparent pixels of the icon, not only its painted shape.
			topImageView.setPickOnBounds(true);
			// The id is read when the icon is clicked, so the click deletes whatever micrograph is
			// current at that moment rather than one captured when the panel was built.
			topImageView.setOnMouseClicked(e -> {
				frontPageController.deleteMicrograph(frontPageController.currentMicrograph.id);
			});

			// Build the header gridpane for breadcrumbs and delete button next to it
			GridPane topGridPane = new GridPane();
			// Column widths add up with the gap: 250 for the breadcrumbs, 5 of horizontal gap and
			// 20 for the icon give 275, which fits inside the preferred width of 280.
			topGridPane.setPrefWidth(280);
			ColumnConstraints column1 = new ColumnConstraints(250);
			topGridPane.getColumnConstraints().add(column1);
			ColumnConstraints column2 = new ColumnConstraints(20);
			topGridPane.getColumnConstraints().add(column2);
			topGridPane.setHgap(5);
			topGridPane.setVgap(5);
			// Breadcrumbs go in column 0, row 0 and the icon in column 1, row 0. A breadcrumb flow
			// that wraps onto several lines makes the row taller.
			topGridPane.add(flow, 0, 0, 1, 1);
			topGridPane.add(topImageView, 1, 0, 1, 1);
			// Pins the icon to the top of its row, so it stays beside the first breadcrumb line
			// when the flow wraps instead of sitting in the middle.
			GridPane.setValignment(topImageView, VPos.TOP);
			frontPageController.detailsVBox.getChildren().add(topGridPane);

			// horizontal line
			frontPageController.detailsVBox.getChildren().add(new Separator());
			// The add-data block stacks a bold heading, a rule, a small caption and the
			// controller's search field in one VBox.
			VBox searchTermVBox = new VBox();
			Label addDataLabel = new Label("Add Data:");
			addDataLabel.setStyle("-fx-font-weight: bold;");
			searchTermVBox.getChildren().add(addDataLabel);
			searchTermVBox.getChildren().add(new Separator());
			Label searchTermLabel = new Label("Search by Data Type:");
			// The caption uses an 11 point system font so it reads as smaller than the bold
			// heading above it.
			searchTermLabel.setFont(new Font("System", 11));
			searchTermVBox.getChildren().add(searchTermLabel);
			// The search field belongs to the controller and is reused on every rebuild. A JavaFX
			// node can have only one parent, so adding it here detaches it from the VBox built by
			// the previous call.
			searchTermVBox.getChildren().add(frontPageController.modalMicrographAutoField);
			frontPageController.detailsVBox.getChildren().add(searchTermVBox);
			// The alternative to searching is the controller's choice box, shown on its own row
			// after the word 'or'.
			HBox modalChoiceHBox = new HBox();
			modalChoiceHBox.setAlignment(Pos.CENTER_LEFT);
			// A 30 pixel left inset indents this row relative to the search field, and 20 pixels
			// of spacing separate 'or' from the choice box.
			modalChoiceHBox.setPadding(new Insets(0,0,0,30));
			modalChoiceHBox.setSpacing(20);
			Label orLabel = new Label("or");
			modalChoiceHBox.getChildren().add(orLabel);
			// Like the search field, this choice box is a long-lived controller node that moves
			// into the new row on each rebuild.
			modalChoiceHBox.getChildren().add(frontPageController.micrographModalChoiceBox);
			frontPageController.detailsVBox.getChildren().add(modalChoiceHBox);
			// Heading block that separates the add controls from the titled panes of stored data
			// that follow it.
			VBox existingDataVBox = new VBox();
			// horizontal line
			existingDataVBox.getChildren().add(new Separator());
			Label existingDataLabel = new Label("Existing Data:");
			existingDataLabel.setStyle("-fx-font-weight: bold;");
			existingDataVBox.getChildren().add(existingDataLabel);
			existingDataVBox.getChildren().add(new Separator());
			frontPageController.detailsVBox.getChildren().add(existingDataVBox);

			// build the details section on the details tab
			frontPageController.detailedNotesHBox.setVisible(true); //show notes when general details are populated
			frontPageController.allNotesVBox.getChildren().clear();
			// Reset before the first addNotesSeparator call of this rebuild, so the controller's
			// separator handling starts from the same state every time the panel is rebuilt.
			frontPageController.showNotesSeparator = false;
			// Scrolls the notes column back to the top, since its content has just been replaced.
			frontPageController.notesScrollPane.setVvalue(0);

			//Project metadata section
			HBox projectDataHBox = new HBox();
			// Equal min and max widths of 240 fix the column width, so the label-value rows cannot
			// push the edit icon, which sits to the right in the same HBox, out of view.
			VBox projectDataVBox = new VBox();
			projectDataVBox.setMinWidth(240);
			projectDataVBox.setMaxWidth(240);
			// The pane's content is the HBox, which will hold the value rows on the left and an
			// edit icon on the right.
			TitledPane projectDataTitledPane = new TitledPane("Project/Dataset Metadata", projectDataHBox);
			// Expansion state comes from a Boolean on the controller instead of a local default,
			// so a pane the user opened stays open when show rebuilds the panel. The same pattern
			// repeats for every titled pane below, each with its own field.
			if (frontPageController.projectDataTitledPaneOpen.equals(true)) {
				projectDataTitledPane.setExpanded(true);
			} else {
				projectDataTitledPane.setExpanded(false);
			}
			// Writes the new expanded state back to the controller whenever the user toggles the
			// pane, which is what carries the state into the next rebuild.
			projectDataTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.projectDataTitledPaneOpen = isNowExpanded;
			});
			// Rows appear in this fixed order regardless of which values are set. Each call
			// appends a label and value pair to the VBox passed as its last argument.
			frontPageController.addLabelValueRow("Name:", frontPageController.currentProject.name, projectDataVBox);
			frontPageController.addLabelValueRow("Start Date:", frontPageController.currentProject.startDate, projectDataVBox);
			frontPageController.addLabelValueRow("End Date:", frontPageController.currentProject.endDate, projectDataVBox);
			frontPageController.addLabelValueRow("Purpose of Study:", frontPageController.currentProject.purposeOfStudy, projectDataVBox);
			frontPageController.addLabelValueRow("Other Team Members:", frontPageController.currentProject.otherTeamMembers, projectDataVBox);
			frontPageController.addLabelValueRow("Area of Interest:", frontPageController.currentProject.areaOfInterest, projectDataVBox);
			frontPageController.addLabelValueRow("Instruments Used:", frontPageController.currentProject.instrumentsUsed, projectDataVBox);
			frontPageController.addLabelValueRow("GPS Datum:", frontPageController.currentProject.gpsDatum, projectDataVBox);
			frontPageController.addLabelValueRow("Magnetic Declination:", frontPageController.currentProject.magneticDeclination, projectDataVBox);
			frontPageController.addLabelValueRow("Date:", frontPageController.currentProject.date, projectDataVBox);
			frontPageController.addLabelValueRow("Modified Timestamp:", frontPageController.currentProject.modifiedTimestamp, projectDataVBox);
			frontPageController.addLabelValueRow("Project Location:", frontPageController.currentProject.projectLocation, projectDataVBox);

			// A rule splits the project fields from the dataset name, which is read from the
			// controller's current dataset rather than the project.
			projectDataVBox.getChildren().add(new Separator());
			frontPageController.addLabelValueRow("Dataset Name:", frontPageController.currentDataset.name, projectDataVBox);

			projectDataHBox.getChildren().add(projectDataVBox);
			// One Image is loaded here and shared by every edit icon in the panel. Each icon gets
			// its own ImageView, since a view can sit in only one place but an image can back many
			// views.
			Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
			ImageView editprojectDataImageView = new ImageView(editImage);
			// Edit icons are 15 pixels square, smaller than the 20 pixel delete icon in the
			// header.
			editprojectDataImageView.setFitWidth(15);
			editprojectDataImageView.setFitHeight(15);
			editprojectDataImageView.setOnMouseClicked(e -> {
				// Passes the same 'micrograph' context string that this panel stores in
				// micrographOrSpotDetails.
				frontPageController.editProjectMetadata("micrograph");
			});
			editprojectDataImageView.setPickOnBounds(true);

			projectDataHBox.getChildren().add(editprojectDataImageView);
			// Panes are added to the details list in the order they are built, so the order of the
			// sections in this method is their order on screen.
			frontPageController.detailsVBox.getChildren().add(projectDataTitledPane);


			// Only a null check guards project notes, so an empty string still adds a heading and
			// edit link to the notes column. The micrograph-level notes further down also require
			// a non-empty string.
			if (frontPageController.currentProject.notes != null) {
				// Each notes entry runs in three steps: a separator call, then a header row of
				// label plus '(edit)' link, then the text itself. Every notes block in this method
				// keeps that order.
				frontPageController.addNotesSeparator();
				HBox projectNotesHBox = new HBox();
				projectNotesHBox.setAlignment(Pos.CENTER_LEFT);
				projectNotesHBox.setSpacing(5);
				projectNotesHBox.getChildren().add(frontPageController.newNotesLabel("Project Notes"));
				Hyperlink projectNotesHyperLink = new Hyperlink();
				// Zero padding keeps the '(edit)' link flush with the notes label so the two read
				// as one header line, with the 5 pixel spacing between them.
				projectNotesHyperLink.setPadding(new Insets(0,0,0,0));
				projectNotesHyperLink.setText("(edit)");
				projectNotesHyperLink.setOnAction(e -> {
					frontPageController.editProjectMetadata("micrograph");
				});
				projectNotesHBox.getChildren().add(projectNotesHyperLink);
				frontPageController.allNotesVBox.getChildren().add(projectNotesHBox);
				// The text is added after its header row, so it appears below the heading in the
				// notes column.
				frontPageController.addNotesText(frontPageController.currentProject.notes);
			}

			//Sample metadata section
			try {
				// Looks up the sample that owns the micrograph by the micrograph's id and stores
				// it on the controller, where the edit handlers below read it again when clicked.
				// If the lookup throws, useCurrentSample keeps whatever it held before.
				frontPageController.useCurrentSample = straboMicroData.getMicrographSample(frontPageController.currentMicrograph.id);
			} catch (IOException e) {
				e.printStackTrace();
			}
			HBox sampleDataHBox = new HBox();
			VBox sampleDataVBox = new VBox();
			sampleDataVBox.setMinWidth(240);
			sampleDataVBox.setMaxWidth(240);
			TitledPane sampleDataTitledPane = new TitledPane("Sample Metadata", sampleDataHBox);
			// Sample pane state lives in sampleDataTitledPaneOpen, and the listener below writes
			// each toggle back to it.
			if (frontPageController.sampleDataTitledPaneOpen.equals(true)) {
				sampleDataTitledPane.setExpanded(true);
			} else {
				sampleDataTitledPane.setExpanded(false);
			}
			sampleDataTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.sampleDataTitledPaneOpen = isNowExpanded;
			});
			frontPageController.addLabelValueRow("Label:", frontPageController.useCurrentSample.label, sampleDataVBox);
			frontPageController.addLabelValueRow("Sample ID:", frontPageController.useCurrentSample.sampleID, sampleDataVBox);
			// Coordinates are boxed values. Only present ones get a row, and String.valueOf turns
			// each into its plain decimal text.
			if (frontPageController.useCurrentSample.longitude != null) {
				frontPageController.addLabelValueRow("Longitude:", String.valueOf(frontPageController.useCurrentSample.longitude), sampleDataVBox);
			}
			if (frontPageController.useCurrentSample.latitude != null) {
				frontPageController.addLabelValueRow("Latitude:", String.valueOf(frontPageController.useCurrentSample.latitude), sampleDataVBox);
			}
			// A null flag and a false flag both render "No". Only true adds the row with "Yes" and
			// the link to the sample's page on PritaRa.
			if (frontPageController.useCurrentSample.existsOnServer != null) {
				if (frontPageController.useCurrentSample.existsOnServer == true) {
					frontPageController.addLabelValueRow("Exists on Server?:", "Yes", sampleDataVBox);
					// Only a sample marked as on the server gets a link. The link sits directly
					// under the 'Yes' row with no padding, so it lines up with the rows.
					Hyperlink sampleHyperlink = new Hyperlink();
					sampleHyperlink.setPadding(new Insets(0, 0, 0, 0));
					sampleHyperlink.setText("View Sample at PritaRa.org");
					sampleHyperlink.setOnAction(e -> {
						URI newURI = null;
						try {
							// The address is built when the link is clicked, from the REST
							// client's base URL, a fixed path and the sample's id, so a changed
							// base URL or sample is picked up without a rebuild.
							newURI = new URI(org.pritara.straboREST.straboREST.getBaseURL() + "/spotdetails/?s=" + frontPageController.useCurrentSample.id);
							// Desktop.browse hands the URI to the system's default browser. A
							// malformed URI or a browse failure is printed, and the click
							// otherwise does nothing.
							Desktop.getDesktop().browse(newURI);
						} catch (URISyntaxException | IOException ex) {
							ex.printStackTrace();
						}
					});
					sampleDataVBox.getChildren().add(sampleHyperlink);
				} else {
					frontPageController.addLabelValueRow("Exists on Server:", "No", sampleDataVBox);
				}
			} else {
				frontPageController.addLabelValueRow("Exists on Server:", "No", sampleDataVBox);
			}
			// The remaining sample fields follow in a fixed order. sampleNotes is listed here as a
			// row and again in the notes column when it is not null.
			frontPageController.addLabelValueRow("Main Sampling Purpose:", frontPageController.useCurrentSample.mainSamplingPurpose, sampleDataVBox);
			frontPageController.addLabelValueRow("Sample Description:", frontPageController.useCurrentSample.sampleDescription, sampleDataVBox);
			frontPageController.addLabelValueRow("Material Type:", frontPageController.useCurrentSample.materialType, sampleDataVBox);
			frontPageController.addLabelValueRow("Inplaceness of Sample:", frontPageController.useCurrentSample.inplacenessOfSample, sampleDataVBox);
			frontPageController.addLabelValueRow("Oriented Sample:", frontPageController.useCurrentSample.orientedSample, sampleDataVBox);
			frontPageController.addLabelValueRow("Sample Size:", frontPageController.useCurrentSample.sampleSize, sampleDataVBox);
			frontPageController.addLabelValueRow("Degree of Weathering:", frontPageController.useCurrentSample.degreeOfWeathering, sampleDataVBox);
			frontPageController.addLabelValueRow("Sample Notes:", frontPageController.useCurrentSample.sampleNotes, sampleDataVBox);
			frontPageController.addLabelValueRow("Sample Type:", frontPageController.useCurrentSample.sampleType, sampleDataVBox);
			frontPageController.addLabelValueRow("Color:", frontPageController.useCurrentSample.color, sampleDataVBox);
			frontPageController.addLabelValueRow("Lithology:", frontPageController.useCurrentSample.lithology, sampleDataVBox);
			frontPageController.addLabelValueRow("Sample Unit:", frontPageController.useCurrentSample.sampleUnit, sampleDataVBox);
			frontPageController.addLabelValueRow("Other Material Type:", frontPageController.useCurrentSample.otherMaterialType, sampleDataVBox);
			frontPageController.addLabelValueRow("Sample Orientation Notes:", frontPageController.useCurrentSample.sampleOrientationNotes, sampleDataVBox);
			frontPageController.addLabelValueRow("Other Sampling Purpose:", frontPageController.useCurrentSample.otherSamplingPurpose, sampleDataVBox);
			// The value rows are added before the edit icon so the icon sits to the right of the
			// 240 pixel column.
			sampleDataHBox.getChildren().add(sampleDataVBox);

			// A second view of the shared edit image. Its click handler passes the sample id read
			// at click time plus the 'micrograph' context string.
			ImageView editSampleDataImageView = new ImageView(editImage);
			editSampleDataImageView.setFitWidth(15);
			editSampleDataImageView.setFitHeight(15);
			editSampleDataImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.editSampleMetadata(frontPageController.useCurrentSample.id, "micrograph");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editSampleDataImageView.setPickOnBounds(true);
			sampleDataHBox.getChildren().add(editSampleDataImageView);
			frontPageController.detailsVBox.getChildren().add(sampleDataTitledPane);

			// As with project notes, only null is checked, so an empty sample-notes string still
			// produces a heading in the notes column.
			if (frontPageController.useCurrentSample.sampleNotes != null) {
				frontPageController.addNotesSeparator();
				HBox sampleNotesHBox = new HBox();
				sampleNotesHBox.setAlignment(Pos.CENTER_LEFT);
				sampleNotesHBox.setSpacing(5);
				sampleNotesHBox.getChildren().add(frontPageController.newNotesLabel("Sample Notes"));
				Hyperlink sampleNotesHyperLink = new Hyperlink();
				sampleNotesHyperLink.setPadding(new Insets(0,0,0,0));
				sampleNotesHyperLink.setText("(edit)");
				sampleNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.editSampleMetadata(frontPageController.useCurrentSample.id, "micrograph");
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				sampleNotesHBox.getChildren().add(sampleNotesHyperLink);
				frontPageController.allNotesVBox.getChildren().add(sampleNotesHBox);
				frontPageController.addNotesText(frontPageController.useCurrentSample.sampleNotes);
			}

			// Micrograph notes must be non-null and non-empty to appear in the notes column. The
			// same text is shown again in the Notes pane near the end of this method, under the
			// same condition.
			if (frontPageController.currentMicrograph.notes != null && !frontPageController.currentMicrograph.notes.equals("")) {
				frontPageController.addNotesSeparator();
				HBox micrographNotesHBox = new HBox();
				micrographNotesHBox.setAlignment(Pos.CENTER_LEFT);
				micrographNotesHBox.setSpacing(5);
				micrographNotesHBox.getChildren().add(frontPageController.newNotesLabel("Micrograph Notes"));
				Hyperlink micrographNotesHyperLink = new Hyperlink();
				micrographNotesHyperLink.setPadding(new Insets(0,0,0,0));
				micrographNotesHyperLink.setText("(edit)");
				micrographNotesHyperLink.setOnAction(e -> {
					try {
						// Opens the micrograph notes editor, the same one the Notes pane's text
						// area and edit icon call.
						frontPageController.doEditMicrographNotes();
					} catch (IOException ex) {
						ex.printStackTrace();
					}

				});
				micrographNotesHBox.getChildren().add(micrographNotesHyperLink);
				frontPageController.allNotesVBox.getChildren().add(micrographNotesHBox);
				frontPageController.addNotesText(frontPageController.currentMicrograph.notes);
			}

			//Micrograph metadata section
			HBox metadataHBox = new HBox();
			// Unlike the project and sample columns, this VBox gets no fixed width, so long
			// instrument rows can widen the pane.
			VBox metadataVBox = new VBox();
			TitledPane metadataTitledPane = new TitledPane("Micrograph Metadata", metadataHBox);
			// Micrograph metadata pane state is kept in metadataTitledPaneOpen on the controller.
			if (frontPageController.metadataTitledPaneOpen.equals(true)) {
				metadataTitledPane.setExpanded(true);
			} else {
				metadataTitledPane.setExpanded(false);
			}
			metadataTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.metadataTitledPaneOpen = isNowExpanded;
			});
			// Name, image type and the polish flag always get rows. The instrument block below is
			// added only when an instrument record exists.
			frontPageController.addLabelValueRow("Name:", frontPageController.currentMicrograph.name, metadataVBox);
			frontPageController.addLabelValueRow("Image Type:", frontPageController.currentMicrograph.imageType, metadataVBox);
			// The polish flag is rendered as Yes or No rather than as its raw value.
			if (frontPageController.currentMicrograph.polish) {
				frontPageController.addLabelValueRow("Polished?:", "Yes", metadataVBox);
			} else {
				frontPageController.addLabelValueRow("Polished?:", "No", metadataVBox);
			}
			// The polish description appears twice: as a row here and, when non-empty, as an entry
			// in the notes column whose edit link opens the micrograph metadata editor.
			frontPageController.addLabelValueRow("Polish Description:", frontPageController.currentMicrograph.polishDescription, metadataVBox);
			if (frontPageController.currentMicrograph.polishDescription != null && !frontPageController.currentMicrograph.polishDescription.equals("")) {
				frontPageController.addNotesSeparator();
				HBox polishNotesHBox = new HBox();
				polishNotesHBox.setAlignment(Pos.CENTER_LEFT);
				polishNotesHBox.setSpacing(5);
				polishNotesHBox.getChildren().add(frontPageController.newNotesLabel("Polish Description"));
				Hyperlink polishNotesHyperLink = new Hyperlink();
				polishNotesHyperLink.setPadding(new Insets(0,0,0,0));
				polishNotesHyperLink.setText("(edit)");
				polishNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.editMicrographMetadata(frontPageController.currentMicrograph.id);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				polishNotesHBox.getChildren().add(polishNotesHyperLink);
				frontPageController.allNotesVBox.getChildren().add(polishNotesHBox);
				frontPageController.addNotesText(frontPageController.currentMicrograph.polishDescription);
			}
			if (frontPageController.currentMicrograph.rotation != null) {
				// Rotation is rounded to two decimals before the degree sign is appended. 12.3456
				// becomes 1234.56, rounds to 1235 and divides back to 12.35, shown as '12.35°'. A
				// whole value such as 90 shows as '90.0°', because the result of the division is a
				// double.
				frontPageController.addLabelValueRow("Rotation:", Math.round(frontPageController.currentMicrograph.rotation * 100.0) / 100.0 + "\u00B0", metadataVBox);
			}
			if (frontPageController.currentMicrograph.instrument != null) {
				// A centered caption, capped at 250 pixels wide, heads the instrument rows. These
				// rows use addInstrumentLabelValueRow so each value can carry a unit suffix, and
				// an empty string means no unit.
				Label instrumentLabel = new Label("Instrument");
				instrumentLabel.setMaxWidth(250);
				instrumentLabel.setAlignment(Pos.CENTER);
				metadataVBox.getChildren().add(instrumentLabel);
				frontPageController.addInstrumentLabelValueRow("Instrument Type:", frontPageController.currentMicrograph.instrument.instrumentType, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Data Type:", frontPageController.currentMicrograph.instrument.dataType, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Instrument Brand:", frontPageController.currentMicrograph.instrument.instrumentBrand, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Instrment Model:", frontPageController.currentMicrograph.instrument.instrumentModel, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("University:", frontPageController.currentMicrograph.instrument.university, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Laboratory:", frontPageController.currentMicrograph.instrument.laboratory, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Data Collection Software:", frontPageController.currentMicrograph.instrument.dataCollectionSoftware, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Data Collection Software Version:", frontPageController.currentMicrograph.instrument.dataCollectionSoftwareVersion, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Post Processing Software:", frontPageController.currentMicrograph.instrument.postProcessingSoftware, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Post Processing Software Version:", frontPageController.currentMicrograph.instrument.postProcessingSoftwareVersion, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Filament Type:", frontPageController.currentMicrograph.instrument.filamentType, "", metadataVBox);

				//detectors
				if (frontPageController.currentMicrograph.instrument.instrumentDetectors != null) {
					Label detectorsLabel = new Label("Detectors:");
					detectorsLabel.setMaxWidth(250);
					detectorsLabel.setAlignment(Pos.CENTER);
					metadataVBox.getChildren().add(detectorsLabel);
					// Type, make and model rows go into the detector's own box, which is then
					// appended to the metadata column in array order.
					for (InstrumentDetectorType inst : frontPageController.currentMicrograph.instrument.instrumentDetectors) {
						VBox detVBox = new VBox();
						detVBox.setPadding(new Insets(0,0,5,10));
						frontPageController.addInstrumentLabelValueRow("Type:", inst.detectorType, "", detVBox);
						frontPageController.addInstrumentLabelValueRow("Make:", inst.detectorMake, "", detVBox);
						frontPageController.addInstrumentLabelValueRow("Model:", inst.detectorModel, "", detVBox);
						metadataVBox.getChildren().add(detVBox);
					}
				}

				// Instrument notes and post-processing notes each get a notes-column entry when
				// non-empty. Both are also listed as plain rows further down, so the same text can
				// appear in two places.
				if (frontPageController.currentMicrograph.instrument.instrumentNotes != null && !frontPageController.currentMicrograph.instrument.instrumentNotes.equals("")) {
					frontPageController.addNotesSeparator();
					HBox instrumentNotesHBox = new HBox();
					instrumentNotesHBox.setAlignment(Pos.CENTER_LEFT);
					instrumentNotesHBox.setSpacing(5);
					instrumentNotesHBox.getChildren().add(frontPageController.newNotesLabel("Instrument Notes"));
					Hyperlink instrumentNotesHyperLink = new Hyperlink();
					instrumentNotesHyperLink.setPadding(new Insets(0,0,0,0));
					instrumentNotesHyperLink.setText("(edit)");
					// Both instrument note links open the same micrograph metadata editor as the
					// polish-description link and the pane's edit icon.
					instrumentNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.editMicrographMetadata(frontPageController.currentMicrograph.id);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					instrumentNotesHBox.getChildren().add(instrumentNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(instrumentNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.instrument.instrumentNotes);
				}
				if (frontPageController.currentMicrograph.instrument.notesOnPostProcessing != null && !frontPageController.currentMicrograph.instrument.notesOnPostProcessing.equals("")) {
					frontPageController.addNotesSeparator();
					HBox postProcessingNotesHBox = new HBox();
					postProcessingNotesHBox.setAlignment(Pos.CENTER_LEFT);
					postProcessingNotesHBox.setSpacing(5);
					postProcessingNotesHBox.getChildren().add(frontPageController.newNotesLabel("Post Processing Notes"));
					Hyperlink postProcessingNotesHyperLink = new Hyperlink();
					postProcessingNotesHyperLink.setPadding(new Insets(0,0,0,0));
					postProcessingNotesHyperLink.setText("(edit)");
					postProcessingNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.editMicrographMetadata(frontPageController.currentMicrograph.id);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					postProcessingNotesHBox.getChildren().add(postProcessingNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(postProcessingNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.instrument.notesOnPostProcessing);
				}
				frontPageController.addInstrumentLabelValueRow("Instrument Notes:", frontPageController.currentMicrograph.instrument.instrumentNotes, "", metadataVBox);
				// From here on, the third argument is the unit shown after the value, for example
				// 'kV' for acceleration voltage and 'nA' for beam current. Fields with no unit
				// pass an empty string.
				frontPageController.addInstrumentLabelValueRow("Acceleration Voltage:", frontPageController.currentMicrograph.instrument.accelerationVoltage, "kV", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Beam Current:", frontPageController.currentMicrograph.instrument.beamCurrent, "nA", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Spot Size:", frontPageController.currentMicrograph.instrument.spotSize, "um", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Aperture:", frontPageController.currentMicrograph.instrument.aperture, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Camera Length:", frontPageController.currentMicrograph.instrument.cameraLength, "mm", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Camera Binning:", frontPageController.currentMicrograph.instrument.cameraBinning, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Analysis Dwell Time:", frontPageController.currentMicrograph.instrument.analysisDwellTime, "s", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Dwell Time:", frontPageController.currentMicrograph.instrument.dwellTime, "s", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Working Distance:", frontPageController.currentMicrograph.instrument.workingDistance, "mm", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Instrument Purged:", frontPageController.currentMicrograph.instrument.instrumentPurged, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Instrument Purged Gas Type:", frontPageController.currentMicrograph.instrument.instrumentPurgedGasType, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Environment Purged:", frontPageController.currentMicrograph.instrument.environmentPurged, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Environment Purged Gas Type:", frontPageController.currentMicrograph.instrument.environmentPurgedGasType, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Scan Time:", frontPageController.currentMicrograph.instrument.scanTime, "s", metadataVBox);
				// The unit strings are constants, so each label always shows the unit written here
				// next to whatever value is stored.
				frontPageController.addInstrumentLabelValueRow("Resolution:", frontPageController.currentMicrograph.instrument.resolution, "/s", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Spectral Resolution:", frontPageController.currentMicrograph.instrument.spectralResolution, "/cm", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Wavenumber Range:", frontPageController.currentMicrograph.instrument.wavenumberRange, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Averaging:", frontPageController.currentMicrograph.instrument.averaging, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Background Composition:", frontPageController.currentMicrograph.instrument.backgroundComposition, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Background Correction Frequency and Notes:", frontPageController.currentMicrograph.instrument.backgroundCorrectionFrequencyAndNotes, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Excitation Wavelength:", frontPageController.currentMicrograph.instrument.excitationWavelength, "nm", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Laser Power:", frontPageController.currentMicrograph.instrument.laserPower, "mW", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Diffraction Grating:", frontPageController.currentMicrograph.instrument.diffractionGrating, "grooves/mm", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Integration Time:", frontPageController.currentMicrograph.instrument.integrationTime, "s", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Objective:", frontPageController.currentMicrograph.instrument.objective, "x", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Calibration:", frontPageController.currentMicrograph.instrument.calibration, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Notes on Post Processing:", frontPageController.currentMicrograph.instrument.notesOnPostProcessing, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Atomic Mode:", frontPageController.currentMicrograph.instrument.atomicMode, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Cantilever Stiffness:", frontPageController.currentMicrograph.instrument.cantileverStiffness, "N/m", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Tip Diameter:", frontPageController.currentMicrograph.instrument.tipDiameter, "nm", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Operating Frequency:", frontPageController.currentMicrograph.instrument.operatingFrequency, "kHz", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Scan Dimensions:", frontPageController.currentMicrograph.instrument.scanDimensions, "pixels", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Scan Area:", frontPageController.currentMicrograph.instrument.scanArea, "um", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Spatial Resolution:", frontPageController.currentMicrograph.instrument.spatialResolution, "nm", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Temperature of Room:", frontPageController.currentMicrograph.instrument.temperatureOfRoom, "\u00B0C", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Relative Humidity:", frontPageController.currentMicrograph.instrument.relativeHumidity, "%", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Sample Temperature:", frontPageController.currentMicrograph.instrument.sampleTemperature, "\u00B0C", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Step Size:", frontPageController.currentMicrograph.instrument.stepSize, "um", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Background Dwell Time:", frontPageController.currentMicrograph.instrument.backgroundDwellTime, "s", metadataVBox);
				// The standards list uses the same indented-box layout as the detectors, with
				// element, crystal type and standard name per entry. It sits between the
				// dwell-time rows and the correction rows.
				if (frontPageController.currentMicrograph.instrument.standards != null) {
					Label standardsLabel = new Label("Standards:");
					standardsLabel.setMaxWidth(250);
					standardsLabel.setAlignment(Pos.CENTER);
					metadataVBox.getChildren().add(standardsLabel);
					for (InstrumentWDSStandardsType std : frontPageController.currentMicrograph.instrument.standards) {
						VBox stdVBox = new VBox();
						stdVBox.setPadding(new Insets(0,0,5,10));
						frontPageController.addInstrumentLabelValueRow("Element:", std.element, "", stdVBox);
						frontPageController.addInstrumentLabelValueRow("Crystal Type:", std.crystalType, "", stdVBox);
						frontPageController.addInstrumentLabelValueRow("Standard Name:", std.standardName, "", stdVBox);
						metadataVBox.getChildren().add(stdVBox);
					}
				}
				frontPageController.addInstrumentLabelValueRow("Background Correction Technique:", frontPageController.currentMicrograph.instrument.backgroundCorrectionTechnique, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Dead Time:", frontPageController.currentMicrograph.instrument.deadTime, "s", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Calibration Standard Notes:", frontPageController.currentMicrograph.instrument.calibrationStandardNotes, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Notes on Crystal Structures Used:", frontPageController.currentMicrograph.instrument.notesOnCrystalStructuresUsed, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Color:", frontPageController.currentMicrograph.instrument.color, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("rgbCheck:", frontPageController.currentMicrograph.instrument.rgbCheck, "", metadataVBox);
				frontPageController.addInstrumentLabelValueRow("Energy Loss:", frontPageController.currentMicrograph.instrument.energyLoss, "", metadataVBox);

			}
			// The metadata column and its edit icon are added to the pane's HBox after all rows,
			// whether or not an instrument exists.
			metadataHBox.getChildren().add(metadataVBox);
			ImageView editMetadataImageView = new ImageView(editImage);
			editMetadataImageView.setFitWidth(15);
			editMetadataImageView.setFitHeight(15);
			editMetadataImageView.setOnMouseClicked(e -> {
				try {
					// Reads the micrograph id at click time, like the delete icon in the header.
					frontPageController.editMicrographMetadata(frontPageController.currentMicrograph.id);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editMetadataImageView.setPickOnBounds(true);
			metadataHBox.getChildren().add(editMetadataImageView);
			frontPageController.detailsVBox.getChildren().add(metadataTitledPane);

			//Mineralogy/Lithology
			HBox mineralogyHBox = new HBox();
			// Unlike the three metadata panes, this pane may be left out of the panel entirely,
			// depending on showMinerals below.
			TitledPane mineralogyTitledPane = new TitledPane("Mineralogy/Lithology", mineralogyHBox);
			// Mineralogy pane state is kept in mineralogyTitledPaneOpen.
			if (frontPageController.mineralogyTitledPaneOpen.equals(true)) {
				mineralogyTitledPane.setExpanded(true);
			} else {
				mineralogyTitledPane.setExpanded(false);
			}
			mineralogyTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.mineralogyTitledPaneOpen = isNowExpanded;
			});
			// Padding is zeroed on the pane and its VBox and set to 3 on the HBox, so the only
			// inset is a thin border around the content. Every data pane that follows uses the
			// same sizes.
			mineralogyTitledPane.setPadding(new Insets(0));
			VBox mineralogyVBox = new VBox();
			mineralogyVBox.setPadding(new Insets(0));
			// A preferred width of 500 lets the mineral lines use the pane's width. The same value
			// is used by every data pane below.
			mineralogyVBox.setPrefWidth(500);
			mineralogyHBox.getChildren().add(mineralogyVBox);
			mineralogyHBox.setPadding(new Insets(3));

			// Starts as an empty array, so a failed lookup behaves exactly like a micrograph with
			// no looked-up minerals.
			String[] spotMinerals = new String[0];
			try {
				// Names returned here are compared against the micrograph's own mineral list
				// below. Those not in it are drawn in grey at the end of the list.
				spotMinerals = straboMicroData.getMicrographMinerals(frontPageController.currentMicrograph);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// showMinerals becomes false when the micrograph lists no minerals and the lookup
			// returned no names; lithologies set it back to true, so the Mineralogy/Lithology pane
			// is left out at the end of this block only when it would show neither.
			Boolean showMinerals = true;
			if (frontPageController.currentMicrograph.mineralogy != null) {
				// The heading and mineral lines appear only when the micrograph has at least one
				// mineral of its own. An empty array takes the 'not set' branch below.
				if ((frontPageController.currentMicrograph.mineralogy.minerals != null) && (frontPageController.currentMicrograph.mineralogy.minerals.length > 0 )) {
					Label mineralHeadingLabel = new Label("Mineralogy:");
					mineralHeadingLabel.setUnderline(true);
					mineralogyVBox.getChildren().add(mineralHeadingLabel);
					for (MineralType mineral : frontPageController.currentMicrograph.mineralogy.minerals) {
						// A mineral with a percentage shows its operator and value, and one
						// without shows as 'present'. For example, name 'Quartz', operator 'gt'
						// and a percentage that prints as 20 give 'Quartz > 20 %', while a null
						// percentage gives 'Quartz present'.
						if (mineral.percentage != null) {
							String mineralQualifier = "";
							// Only 'eq', 'gt' and 'lt' map to symbols. Any other operator leaves
							// the qualifier empty, which leaves two spaces between the name and
							// the value in the label.
							if (mineral.operator.equals("eq")) {
								mineralQualifier = "=";
							} else if (mineral.operator.equals("gt")) {
								mineralQualifier = ">";
							} else if (mineral.operator.equals("lt")) {
								mineralQualifier = "<";
							}
							mineralogyVBox.getChildren().add(new Label(mineral.name + " " + mineralQualifier + " " + mineral.percentage + " %"));
						} else {
							mineralogyVBox.getChildren().add(new Label(mineral.name + " present"));
						}
						// Drops every copy of this mineral's name from the looked-up list so it is
						// not repeated in grey. For example, {'Quartz', 'Biotite', 'Quartz'} minus
						// 'Quartz' leaves {'Biotite'}. ArrayUtils returns a new array, so the
						// variable is reassigned.
						spotMinerals = ArrayUtils.removeAllOccurences(spotMinerals, mineral.name);
					}
					// Mineralogy notes are only reached when the micrograph has minerals of its
					// own, so notes stored with an empty mineral list do not reach the notes
					// column.
					if (frontPageController.currentMicrograph.mineralogy.notes != null && !frontPageController.currentMicrograph.mineralogy.notes.equals("")) {
						frontPageController.addNotesSeparator();
						HBox mineralogyNotesHBox = new HBox();
						mineralogyNotesHBox.setAlignment(Pos.CENTER_LEFT);
						mineralogyNotesHBox.setSpacing(5);
						mineralogyNotesHBox.getChildren().add(frontPageController.newNotesLabel("Mineralogy Notes"));
						Hyperlink mineralogyNotesHyperLink = new Hyperlink();
						mineralogyNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
						mineralogyNotesHyperLink.setText("(edit)");
						mineralogyNotesHyperLink.setOnAction(e -> {
							try {
								// Opens the same editor as the lithology notes link and the pane's
								// edit icon. SQLException is caught separately from IOException,
								// and both are printed.
								frontPageController.doEditMicrographMineralogy();
							} catch (IOException ex) {
								ex.printStackTrace();
							} catch (SQLException ex) {
								ex.printStackTrace();
							}
						});
						mineralogyNotesHBox.getChildren().add(mineralogyNotesHyperLink);
						frontPageController.allNotesVBox.getChildren().add(mineralogyNotesHBox);
						frontPageController.addNotesText(frontPageController.currentMicrograph.mineralogy.notes);
					}
				} else {
					// The 'not set' text and the hidden-pane flag are used only when the lookup
					// found no names either. If looked-up names are present, the pane still shows
					// them in grey.
					if (spotMinerals.length == 0) {
						mineralogyVBox.getChildren().add(new Label("Mineralogy not set."));
						showMinerals = false;
					}
				}
			} else {
				if (spotMinerals.length == 0) {
					mineralogyVBox.getChildren().add(new Label("Mineralogy not set."));
					showMinerals = false;
				}
			}
			// Whatever is left after the removals is listed in grey (#999999) below the
			// micrograph's own minerals, without percentages.
			if (spotMinerals.length > 0) {
				for (String associateMineralName : spotMinerals) {
					Label thisMineralLabel = new Label(associateMineralName);
					thisMineralLabel.setTextFill(Color.web("#999999"));
					mineralogyVBox.getChildren().add(thisMineralLabel);
				}
			}
			// Lithology goes into the same VBox as mineralogy. Having at least one lithology
			// forces the pane to show even when the mineral branch set showMinerals to false.
			if (frontPageController.currentMicrograph.lithologyInfo != null) {
				if (frontPageController.currentMicrograph.lithologyInfo.lithologies != null && frontPageController.currentMicrograph.lithologyInfo.lithologies.length > 0) {
					Label lithologyHeadingLabel = new Label("Lithology:");
					lithologyHeadingLabel.setUnderline(true);
					mineralogyVBox.getChildren().add(lithologyHeadingLabel);
					showMinerals = true;
					for (LithologyType lith : frontPageController.currentMicrograph.lithologyInfo.lithologies) {
						// Each of the three levels becomes display text. A plain value is used as
						// is; 'Other' becomes 'Other: ' plus the matching Other field, or just
						// 'Other' when that field is null. maxLevel ends up naming the
						// highest-numbered level that is non-null.
						String level1 = "";
						String level2 = "";
						String level3 = "";
						String maxLevel = "";
						String showString = "";
						if (lith.level1 != null) {
							if (lith.level1.equals("Other")) {
								if (lith.level1Other != null) {
									level1 = "Other: " + lith.level1Other;
								} else {
									level1 = "Other";
								}
							} else {
								level1 = lith.level1;
							}
							maxLevel = "level1";
						}
						if (lith.level2 != null) {
							if (lith.level2.equals("Other")) {
								if (lith.level2Other != null) {
									level2 = "Other: " + lith.level2Other;
								} else {
									level2 = "Other";
								}
							} else {
								level2 = lith.level2;
							}
							maxLevel = "level2";
						}
						if (lith.level3 != null) {
							if (lith.level3.equals("Other")) {
								if (lith.level3Other != null) {
									level3 = "Other: " + lith.level3Other;
								} else {
									level3 = "Other";
								}
							} else {
								level3 = lith.level3;
							}
							maxLevel = "level3";
						}
						// The deepest level leads and the higher levels follow in brackets: level1
						// 'A', level2 'B' and level3 'C' give 'C (A, B)', and only level1 and
						// level2 give 'B (A)'. A missing higher level leaves an empty string in
						// its slot, so level3 alone gives 'C (, )'.
						if (maxLevel.equals("level3")) {
							showString = level3 + " (" + level1 + ", " + level2 + ")";
						} else if (maxLevel.equals("level2")) {
							showString = level2 + " (" + level1 + ")";
						} else {
							showString = level1;
						}
						mineralogyVBox.getChildren().add(new Label(showString));
					}
				} else {
					// A 'not set' line for lithology does not change showMinerals, so it is seen
					// only when mineralogy or looked-up names keep the pane visible.
					mineralogyVBox.getChildren().add(new Label("Lithology not set."));
				}
				// Lithology notes need only lithologyInfo to exist, not a non-empty lithology
				// list, unlike the mineralogy notes above.
				if (frontPageController.currentMicrograph.lithologyInfo.notes != null && !frontPageController.currentMicrograph.lithologyInfo.notes.equals("")) {
					frontPageController.addNotesSeparator();
					HBox mineralogyNotesHBox = new HBox();
					mineralogyNotesHBox.setAlignment(Pos.CENTER_LEFT);
					mineralogyNotesHBox.setSpacing(5);
					mineralogyNotesHBox.getChildren().add(frontPageController.newNotesLabel("Lithology Notes"));
					Hyperlink mineralogyNotesHyperLink = new Hyperlink();
					mineralogyNotesHyperLink.setPadding(new Insets(0,0,0,0));
					mineralogyNotesHyperLink.setText("(edit)");
					mineralogyNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographMineralogy();
						} catch (IOException ex) {
							ex.printStackTrace();
						} catch (SQLException ex) {
							ex.printStackTrace();
						}
					});
					mineralogyNotesHBox.getChildren().add(mineralogyNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(mineralogyNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.lithologyInfo.notes);
				}
			} else {
				mineralogyVBox.getChildren().add(new Label("Lithology not set."));
			}

			Button addMineralogyButton = new Button("+");
			addMineralogyButton.getStyleClass().add("smallplusbutton");
			addMineralogyButton.setOnAction(e -> {
				try {
					frontPageController.doEditMicrographMineralogy();
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			});
			ImageView editMineralogyImageView = new ImageView(editImage);
			editMineralogyImageView.setFitWidth(15);
			editMineralogyImageView.setFitHeight(15);
			editMineralogyImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographMineralogy();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			});
			editMineralogyImageView.setPickOnBounds(true);
			mineralogyHBox.getChildren().add(editMineralogyImageView);
			// The pane is left out when there are no minerals of either kind and no lithologies.
			// Its edit icon is attached either way, so nothing else depends on whether the pane is
			// shown.
			if (showMinerals) {
				frontPageController.detailsVBox.getChildren().add(mineralogyTitledPane);
			}

			//Grain Info
			Boolean grainInfoSet = false;
			HBox grainInfoHBox = new HBox();
			TitledPane grainInfoTitledPane = new TitledPane("Grain Info", grainInfoHBox);
			// Grain Info pane state is kept in grainInfoTitledPaneOpen.
			if (frontPageController.grainInfoTitledPaneOpen.equals(true)) {
				grainInfoTitledPane.setExpanded(true);
			} else {
				grainInfoTitledPane.setExpanded(false);
			}
			grainInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.grainInfoTitledPaneOpen = isNowExpanded;
			});
			grainInfoTitledPane.setPadding(new Insets(0));
			VBox grainInfoVBox = new VBox();
			grainInfoVBox.setPadding(new Insets(0));
			grainInfoVBox.setPrefWidth(500);
			grainInfoHBox.getChildren().add(grainInfoVBox);
			grainInfoHBox.setPadding(new Insets(3));

			// Phase groups from the lookup, where each group is an array of phase names. Groups
			// that match a size record of the micrograph are removed in the loop below.
			String[][] spotGrainSizePhases = new String[0][];
			try {
				spotGrainSizePhases = straboMicroData.getMicrographGrainSizePhases(frontPageController.currentMicrograph);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The heading appears when either source has data, so looked-up groups alone are
			// enough to show 'Grain Size Data:' and make the pane visible.
			if ((frontPageController.currentMicrograph.grainInfo != null && frontPageController.currentMicrograph.grainInfo.grainSizeInfo != null && frontPageController.currentMicrograph.grainInfo.grainSizeInfo.length > 0) || (spotGrainSizePhases.length > 0)) {
				Label grainSizeLabel = new Label("Grain Size Data:");
				grainSizeLabel.setUnderline(true);
				grainInfoVBox.getChildren().add(grainSizeLabel);
				grainInfoSet = true;
			}
			if (frontPageController.currentMicrograph.grainInfo != null) {
				if ((frontPageController.currentMicrograph.grainInfo.grainSizeInfo != null) && (frontPageController.currentMicrograph.grainInfo.grainSizeInfo.length > 0 )) {
					GrainSizeType[] currentGrainSizes = frontPageController.currentMicrograph.grainInfo.grainSizeInfo;
					GridPane sizeGridPane = new GridPane();
					sizeGridPane.setHgap(10);
					sizeGridPane.setVgap(3);
					// Each record takes one grid row: its phases joined with ', ' on the left,
					// wrapping if long, and its value on the right.
					for (int i=0; i<currentGrainSizes.length; i++) {
						int finalI = i;
						Label grainsLabel = new Label(String.join(", ",currentGrainSizes[i].phases));
						grainsLabel.setWrapText(true);
						sizeGridPane.add(grainsLabel,0, i,1,1);
						String valString = "";
						// Only one statistic is shown, tried in the order mean, median, mode. The
						// unit is appended directly, and a standard deviation follows after a ±
						// sign. For example, mean null, median 0.5, unit 'mm' and deviation 0.1
						// give '0.5mm ± 0.1'.
						if (currentGrainSizes[i].mean != null) {
							valString = String.valueOf(currentGrainSizes[i].mean);
						} else if (currentGrainSizes[i].median != null) {
							valString = String.valueOf(currentGrainSizes[i].median);
						} else if (currentGrainSizes[i].mode != null) {
							valString = String.valueOf(currentGrainSizes[i].mode);
						}
						valString = valString + currentGrainSizes[i].sizeUnit;
						if (currentGrainSizes[i].standardDeviation != null) {
							valString = valString + " \u00B1 " + currentGrainSizes[i].standardDeviation;
						}
						Label valueLabel = new Label(valString);
						// Keeping the value label at its preferred size stops the grid from
						// squeezing it, so on a narrow pane the phase label wraps instead of the
						// number being clipped.
						valueLabel.setMinSize(Label.USE_PREF_SIZE, Label.USE_PREF_SIZE);
						sizeGridPane.add(valueLabel, 1, i, 1, 1);
						// Removes any looked-up group with the same phases in the same order so it
						// is not repeated in grey below. A group listing the same phases in
						// another order is kept.
						spotGrainSizePhases = withoutPhaseGroup(spotGrainSizePhases, currentGrainSizes[i].phases);
					}
					grainInfoVBox.getChildren().add(sizeGridPane);
					// Grain size notes are checked only when the micrograph has size records. The
					// '(edit)' link opens the grain info editor for the current micrograph.
					if (frontPageController.currentMicrograph.grainInfo.grainSizeNotes != null && !frontPageController.currentMicrograph.grainInfo.grainSizeNotes.equals("")) {
						frontPageController.addNotesSeparator();
						HBox grainSizeNotesHBox = new HBox();
						grainSizeNotesHBox.setAlignment(Pos.CENTER_LEFT);
						grainSizeNotesHBox.setSpacing(5);
						grainSizeNotesHBox.getChildren().add(frontPageController.newNotesLabel("Grain Size Notes"));
						Hyperlink grainSizeNotesHyperLink = new Hyperlink();
						grainSizeNotesHyperLink.setPadding(new Insets(0,0,0,0));
						grainSizeNotesHyperLink.setText("(edit)");
						grainSizeNotesHyperLink.setOnAction(e -> {
							try {
								frontPageController.doEditMicrographGrainInfo(frontPageController.currentMicrograph);
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						});
						grainSizeNotesHBox.getChildren().add(grainSizeNotesHyperLink);
						frontPageController.allNotesVBox.getChildren().add(grainSizeNotesHBox);
						frontPageController.addNotesText(frontPageController.currentMicrograph.grainInfo.grainSizeNotes);
					}
				}
			}
			// Groups left after all removals are listed in grey after the size grid, with their
			// phases joined by commas.
			if (spotGrainSizePhases.length > 0) {
				for (String[] thisGrainPhases : spotGrainSizePhases) {
					Label thisGrainLabel = new Label(String.join(", ",thisGrainPhases));
					thisGrainLabel.setTextFill(Color.web("#999999"));
					grainInfoVBox.getChildren().add(thisGrainLabel);
				}
			}

			// Both the orientation and shape lookups run before the shape section, although
			// orientation groups are used only after it. Each failed lookup leaves an empty array.
			String[][] spotGrainOrientationPhases = new String[0][];
			try {
				spotGrainOrientationPhases = straboMicroData.getMicrographGrainOrientationPhases(frontPageController.currentMicrograph);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[][] spotGrainShapePhases = new String[0][];
			try {
				spotGrainShapePhases = straboMicroData.getMicrographGrainShapePhases(frontPageController.currentMicrograph);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (frontPageController.currentMicrograph.grainInfo != null) {
				// Unlike size and orientation, the shape heading depends only on the micrograph's
				// own shape records. Looked-up shape groups on their own are drawn in grey without
				// a heading and do not set grainInfoSet.
				if ((frontPageController.currentMicrograph.grainInfo.grainShapeInfo != null) && (frontPageController.currentMicrograph.grainInfo.grainShapeInfo.length > 0 )) {
					grainInfoSet = true;
					Label grainShapeLabel = new Label("Grain Shape Data:");
					grainShapeLabel.setUnderline(true);
					grainInfoVBox.getChildren().add(grainShapeLabel);
					GrainShapeType[] currentGrainShapes = frontPageController.currentMicrograph.grainInfo.grainShapeInfo;
					GridPane grainShapeGridPane = new GridPane();
					grainShapeGridPane.setHgap(10);
					grainShapeGridPane.setVgap(3);
					for (int i=0; i<currentGrainShapes.length; i++) {
						int finalI = i;
						Label grainsLabel = new Label(String.join(", ",currentGrainShapes[i].phases));
						grainsLabel.setWrapText(true);
						grainShapeGridPane.add(grainsLabel,0, i,1,1);
						String valString = "";
						// A null shape leaves the value column empty for that row.
						if (currentGrainShapes[i].shape != null) {
							valString = currentGrainShapes[i].shape;
						}
						Label valueLabel = new Label(valString);
						valueLabel.setMinSize(Label.USE_PREF_SIZE, Label.USE_PREF_SIZE);
						grainShapeGridPane.add(valueLabel, 1, i, 1, 1);
						spotGrainShapePhases = withoutPhaseGroup(spotGrainShapePhases, currentGrainShapes[i].phases);
					}
					grainInfoVBox.getChildren().add(grainShapeGridPane);
					if (frontPageController.currentMicrograph.grainInfo.grainShapeNotes != null && !frontPageController.currentMicrograph.grainInfo.grainShapeNotes.equals("")) {
						frontPageController.addNotesSeparator();
						HBox grainShapeNotesHBox = new HBox();
						grainShapeNotesHBox.setAlignment(Pos.CENTER_LEFT);
						grainShapeNotesHBox.setSpacing(5);
						grainShapeNotesHBox.getChildren().add(frontPageController.newNotesLabel("Grain Shape Notes"));
						Hyperlink grainShapeNotesHyperLink = new Hyperlink();
						grainShapeNotesHyperLink.setPadding(new Insets(0,0,0,0));
						grainShapeNotesHyperLink.setText("(edit)");
						grainShapeNotesHyperLink.setOnAction(e -> {
							try {
								frontPageController.doEditMicrographGrainInfo(frontPageController.currentMicrograph);
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						});
						grainShapeNotesHBox.getChildren().add(grainShapeNotesHyperLink);
						frontPageController.allNotesVBox.getChildren().add(grainShapeNotesHBox);
						frontPageController.addNotesText(frontPageController.currentMicrograph.grainInfo.grainShapeNotes);
					}
				}
			}
			// Leftover shape groups are drawn in grey, after the shape grid or, when there is no
			// shape grid, directly after the size data.
			if (spotGrainShapePhases.length > 0) {
				for (String[] thisGrainPhases : spotGrainShapePhases) {
					Label thisGrainLabel = new Label(String.join(", ",thisGrainPhases));
					thisGrainLabel.setTextFill(Color.web("#999999"));
					grainInfoVBox.getChildren().add(thisGrainLabel);
				}
			}

			// Same rule as for size: either the micrograph's orientation records or looked-up
			// orientation groups are enough to add the heading and show the pane.
			if ((frontPageController.currentMicrograph.grainInfo != null && frontPageController.currentMicrograph.grainInfo.grainOrientationInfo != null && frontPageController.currentMicrograph.grainInfo.grainOrientationInfo.length > 0) || (spotGrainOrientationPhases.length > 0)) {
				Label grainSizeLabel = new Label("Grain Orientation Data:");
				grainSizeLabel.setUnderline(true);
				grainInfoVBox.getChildren().add(grainSizeLabel);
				grainInfoSet = true;
			}
			if (frontPageController.currentMicrograph.grainInfo != null) {
				if ((frontPageController.currentMicrograph.grainInfo.grainOrientationInfo != null) && (frontPageController.currentMicrograph.grainInfo.grainOrientationInfo.length > 0 )) {
					GrainOrientationType[] currentGrainOrientations = frontPageController.currentMicrograph.grainInfo.grainOrientationInfo;
					GridPane orientationGridPane = new GridPane();
					orientationGridPane.setHgap(10);
					orientationGridPane.setVgap(3);
					for (int i=0; i<currentGrainOrientations.length; i++) {
						int finalI = i;
						Label grainsLabel = new Label(String.join(", ",currentGrainOrientations[i].phases));
						grainsLabel.setWrapText(true);
						orientationGridPane.add(grainsLabel,0, i,1,1);
						String valString = "";
						// The value reads as an angle from a reference, with a leading space: a
						// mean orientation that prints as 30 and relativeTo 'X' give ' 30° from
						// X'.
						valString = valString + " " + currentGrainOrientations[i].meanOrientation + "\u00B0 from " + currentGrainOrientations[i].relativeTo;
						Label valueLabel = new Label(valString);
						valueLabel.setMinSize(Label.USE_PREF_SIZE, Label.USE_PREF_SIZE);
						orientationGridPane.add(valueLabel, 1, i, 1, 1);
						spotGrainOrientationPhases = withoutPhaseGroup(spotGrainOrientationPhases, currentGrainOrientations[i].phases);
					}
					grainInfoVBox.getChildren().add(orientationGridPane);
					if (frontPageController.currentMicrograph.grainInfo.grainOrientationNotes != null && !frontPageController.currentMicrograph.grainInfo.grainOrientationNotes.equals("")) {
						frontPageController.addNotesSeparator();
						HBox grainOrientationNotesHBox = new HBox();
						grainOrientationNotesHBox.setAlignment(Pos.CENTER_LEFT);
						grainOrientationNotesHBox.setSpacing(5);
						grainOrientationNotesHBox.getChildren().add(frontPageController.newNotesLabel("Grain Orientation Notes"));
						Hyperlink grainOrientationNotesHyperLink = new Hyperlink();
						grainOrientationNotesHyperLink.setPadding(new Insets(0,0,0,0));
						grainOrientationNotesHyperLink.setText("(edit)");
						grainOrientationNotesHyperLink.setOnAction(e -> {
							try {
								frontPageController.doEditMicrographGrainInfo(frontPageController.currentMicrograph);
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						});
						grainOrientationNotesHBox.getChildren().add(grainOrientationNotesHyperLink);
						frontPageController.allNotesVBox.getChildren().add(grainOrientationNotesHBox);
						frontPageController.addNotesText(frontPageController.currentMicrograph.grainInfo.grainOrientationNotes);
					}
				}
			}
			if (spotGrainOrientationPhases.length > 0) {
				for (String[] thisGrainPhases : spotGrainOrientationPhases) {
					Label thisGrainLabel = new Label(String.join(", ",thisGrainPhases));
					thisGrainLabel.setTextFill(Color.web("#999999"));
					grainInfoVBox.getChildren().add(thisGrainLabel);
				}
			}
			// The pane joins the panel only when one of the three headings was added. Otherwise it
			// is built but never placed.
			if (!grainInfoSet) {
				grainInfoVBox.getChildren().add(new Label("Grain Info not set."));
			} else {
				frontPageController.detailsVBox.getChildren().add(grainInfoTitledPane);
			}
			// The edit icon is added after the pane may already be in the panel. A change to a
			// child list shows up wherever that node is displayed.
			ImageView editGrainInfoImageView = new ImageView(editImage);
			editGrainInfoImageView.setFitWidth(15);
			editGrainInfoImageView.setFitHeight(15);
			editGrainInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographGrainInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editGrainInfoImageView.setPickOnBounds(true);
			grainInfoHBox.getChildren().add(editGrainInfoImageView);

			//Fabric Info
			HBox fabricInfoHBox = new HBox();
			TitledPane fabricInfoTitledPane = new TitledPane("Fabric Info", fabricInfoHBox);
			// Fabric Info pane state is kept in fabricInfoTitledPaneOpen.
			if (frontPageController.fabricInfoTitledPaneOpen.equals(true)) {
				fabricInfoTitledPane.setExpanded(true);
			} else {
				fabricInfoTitledPane.setExpanded(false);
			}
			fabricInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.fabricInfoTitledPaneOpen = isNowExpanded;
			});
			fabricInfoTitledPane.setPadding(new Insets(0));
			VBox fabricInfoVBox = new VBox();
			fabricInfoVBox.setPadding(new Insets(0));
			fabricInfoVBox.setPrefWidth(500);
			fabricInfoHBox.getChildren().add(fabricInfoVBox);
			fabricInfoHBox.setPadding(new Insets(3));
			// Whenever fabricInfo exists the pane is shown, even if its fabric array is null or
			// empty, so notes alone can keep it visible.
			if (frontPageController.currentMicrograph.fabricInfo != null) {
				if ((frontPageController.currentMicrograph.fabricInfo.fabrics != null) && (frontPageController.currentMicrograph.fabricInfo.fabrics.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);
					// Each fabric takes two grid rows: a bullet and a bold, underlined label in
					// the first, and the detail text in column 1 of the second. rowNum therefore
					// steps by 2, so the third fabric starts on row 4.
					for (FabricType thisFabric : frontPageController.currentMicrograph.fabricInfo.fabrics) {
						VBox thisVBox = new VBox();
						VBox.setVgrow(thisVBox, Priority.ALWAYS);
						thisVBox.setSpacing(3);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						Label mainLabel = new Label(thisFabric.fabricLabel);
						mainLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
						mainLabel.setUnderline(true);
						gridPane.add(mainLabel,1,rowNum,1,1);
						String detailString = "";
						// Detail text is built from parts that each end in '; '. Element, category
						// and spacing always come first, each capitalised by ucFirst, followed by
						// optional parts for defined-by, composition, grain shape and cleavage. A
						// fabric with no optional data ends after the spacing part.
						detailString = detailString + straboMicroUtil.ucFirst(thisFabric.fabricElement) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricCategory) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricSpacing) + "; ";
						if ((thisFabric.fabricDefinedBy != null) && (thisFabric.fabricDefinedBy.length > 0)) {
							detailString = detailString + "Defined by: " + straboMicroUtil.implode(thisFabric.fabricDefinedBy) + "; ";
						}
						// 'Composition: ' is written whenever the composition object exists, even
						// when it has no layers to list.
						if (thisFabric.fabricCompositionInfo != null) {
							detailString = detailString + "Composition: ";
							if ((thisFabric.fabricCompositionInfo.layers != null) && (thisFabric.fabricCompositionInfo.layers.length > 0)) {
								detailString = detailString + "Layers: ";
								String delimiter = "";
								// Layers are joined with ', '. Each shows composition, a space,
								// then thickness with its unit attached, so composition 'q' and a
								// thickness that prints as 2 with unit 'mm' give 'q 2mm'.
								for (FabricCompositionLayerType thisLayer : thisFabric.fabricCompositionInfo.layers) {
									detailString = detailString + delimiter + thisLayer.composition + " " + thisLayer.thickness + thisLayer.thicknessUnits;
									delimiter = ", ";
								}
								detailString = detailString + "; ";
							}
						}
						// Grain shape and cleavage parts follow the same rule: a caption is
						// written whenever the object exists, then each sub-field only if it is
						// set.
						if (thisFabric.fabricGrainShapeInfo != null) {
							detailString = detailString + "Grain Shape Info: ";
							if ((thisFabric.fabricGrainShapeInfo.phases != null) && (thisFabric.fabricGrainShapeInfo.phases.length > 0)) {
								detailString = detailString + "Phases: " + straboMicroUtil.implode(thisFabric.fabricGrainShapeInfo.phases) + "; ";
							}
							if ((thisFabric.fabricGrainShapeInfo.alignment != null) && (!thisFabric.fabricGrainShapeInfo.alignment.equals(""))) {
								detailString = detailString + "Alignment: " + thisFabric.fabricGrainShapeInfo.alignment + "; ";
							}
							if ((thisFabric.fabricGrainShapeInfo.shape != null) && (!thisFabric.fabricGrainShapeInfo.shape.equals(""))) {
								detailString = detailString + "Shape: " + thisFabric.fabricGrainShapeInfo.shape + "; ";
							}
						}
						if (thisFabric.fabricCleavageInfo != null) {
							detailString = detailString + "Cleavage Info: ";
							if ((thisFabric.fabricCleavageInfo.spacing != null) && (!thisFabric.fabricCleavageInfo.spacing.equals(""))) {
								detailString = detailString + "Spacing: " + thisFabric.fabricCleavageInfo.spacing + thisFabric.fabricCleavageInfo.spacingUnit + "; ";
							}
							// Once cleavage info exists, the stylolitic cleavage value is written
							// unconditionally, as its raw value.
							detailString = detailString + "Stylolitic Cleavage: " + thisFabric.fabricCleavageInfo.styloliticCleavage + "; ";
							if ((thisFabric.fabricCleavageInfo.geometryOfSeams != null) && (thisFabric.fabricCleavageInfo.geometryOfSeams.length > 0)) {
								detailString = detailString + "Geometry of Seams: " + straboMicroUtil.implode(thisFabric.fabricCleavageInfo.geometryOfSeams) + "; ";
							}
						}
						// A 500 pixel cap with wrapping keeps long detail strings inside the pane
						// width.
						Label thisLabel = new Label(detailString);
						thisLabel.setMaxWidth(500);
						thisLabel.setWrapText(true);
						thisVBox.getChildren().add(thisLabel);
						// Placed one row below the label in the same column, so the bullet in
						// column 0 lines up only with the label.
						gridPane.add(thisVBox,1,rowNum+1,1,1);
						rowNum = rowNum + 2;
					}
					fabricInfoVBox.getChildren().add(gridPane);
				}

				// The pane is added before the notes check, so the notes-column entry does not
				// depend on whether any fabrics were listed.
				frontPageController.detailsVBox.getChildren().add(fabricInfoTitledPane);
				if ((frontPageController.currentMicrograph.fabricInfo.notes != null) && (!frontPageController.currentMicrograph.fabricInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox fabricNotesHBox = new HBox();
					fabricNotesHBox.setAlignment(Pos.CENTER_LEFT);
					fabricNotesHBox.setSpacing(5);
					fabricNotesHBox.getChildren().add(frontPageController.newNotesLabel("fabric Notes"));
					Hyperlink fabricNotesHyperLink = new Hyperlink();
					fabricNotesHyperLink.setPadding(new Insets(0,0,0,0));
					fabricNotesHyperLink.setText("(edit)");
					fabricNotesHyperLink.setOnAction(e -> {
						try {
							// Opens the fabric editor for the micrograph current at click time,
							// the same one the pane's edit icon calls.
							frontPageController.doEditMicrographFabricInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					fabricNotesHBox.getChildren().add(fabricNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(fabricNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.fabricInfo.notes);
				}

			} else {
				fabricInfoVBox.getChildren().add(new Label("fabric Info not set."));
			}
			ImageView editfabricInfoImageView = new ImageView(editImage);
			editfabricInfoImageView.setFitWidth(15);
			editfabricInfoImageView.setFitHeight(15);
			editfabricInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographFabricInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editfabricInfoImageView.setPickOnBounds(true);
			fabricInfoHBox.getChildren().add(editfabricInfoImageView);


			//Clastic Deformation Band Info
			HBox clasticInfoHBox = new HBox();
			TitledPane clasticInfoTitledPane = new TitledPane("Clastic Deformation Bands Info", clasticInfoHBox);
			// Clastic deformation band pane state is kept in clasticInfoTitledPaneOpen.
			if (frontPageController.clasticInfoTitledPaneOpen.equals(true)) {
				clasticInfoTitledPane.setExpanded(true);
			} else {
				clasticInfoTitledPane.setExpanded(false);
			}
			clasticInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.clasticInfoTitledPaneOpen = isNowExpanded;
			});
			clasticInfoTitledPane.setPadding(new Insets(0));
			VBox clasticInfoVBox = new VBox();
			clasticInfoVBox.setPadding(new Insets(0));
			clasticInfoVBox.setPrefWidth(500);
			clasticInfoHBox.getChildren().add(clasticInfoVBox);
			clasticInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.clasticDeformationBandInfo != null) {
				if ((frontPageController.currentMicrograph.clasticDeformationBandInfo.bands != null)) {
				}
				// The band grid is built only for a non-empty band array. The pane is still shown
				// below whenever clasticDeformationBandInfo exists.
				if ((frontPageController.currentMicrograph.clasticDeformationBandInfo.bands != null) && (frontPageController.currentMicrograph.clasticDeformationBandInfo.bands.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);
					// Rows come from every band-and-type pair, so a band with two types produces
					// two bullets, and the band-level cement and thickness text is repeated on
					// each of them.
					for (int i=0; i<frontPageController.currentMicrograph.clasticDeformationBandInfo.bands.length; i++) {
						Boolean firsttype = true;
						for (int j=0; j<frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types.length; j++) {
							HBox thisHBox = new HBox();
							String thistype = frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].type;
							String thisLabel = thistype + "; ";
							// Aperture is shown only for a 'Dilation' type and offset only for a
							// 'Shear' type, each as value, space, unit, then the word. Other type
							// names show just the name.
							if (thistype.equals("Dilation") && frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].aperture != null && !frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].aperture.equals("")) {
								thisLabel = thisLabel + frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].aperture + " " + frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].apertureUnit + " Aperture; ";
							}
							if (thistype.equals("Shear") && frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].offset != null && !frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].offset.equals("")) {
								thisLabel = thisLabel + frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].offset + " " + frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].types[j].offsetUnit + " Offset; ";
							}
							// Cement and thickness belong to the band, not the type, so they are
							// appended after the type-specific part on every row of that band.
							if (frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].cements != null && !frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].cements.equals("")) {
								thisLabel = thisLabel + frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].cements + " Cement; ";
							}
							if (frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].thickness != null && !frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].thickness.equals("")) {
								thisLabel = thisLabel + frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].thickness + " " + frontPageController.currentMicrograph.clasticDeformationBandInfo.bands[i].thicknessUnit + " Thickness; ";
							}
							Label showLabel = new Label(thisLabel);
							showLabel.setWrapText(true);
							Label dotLabel = new Label("\u2022");
							gridPane.add(dotLabel,0,rowNum,1,1);
							GridPane.setValignment(dotLabel, VPos.TOP);
							gridPane.add(showLabel, 1, rowNum, 1, 1);
							// One grid row per pair. The bullet is top-aligned so it stays on the
							// first line when the text wraps.
							rowNum++;
						}
					}
					clasticInfoVBox.getChildren().add(gridPane);
				}
				frontPageController.detailsVBox.getChildren().add(clasticInfoTitledPane);
				if ((frontPageController.currentMicrograph.clasticDeformationBandInfo.notes != null) && (!frontPageController.currentMicrograph.clasticDeformationBandInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox clasticNotesHBox = new HBox();
					clasticNotesHBox.setAlignment(Pos.CENTER_LEFT);
					clasticNotesHBox.setSpacing(5);
					clasticNotesHBox.getChildren().add(frontPageController.newNotesLabel("Clastic Deformation Band Notes"));
					Hyperlink clasticNotesHyperLink = new Hyperlink();
					clasticNotesHyperLink.setPadding(new Insets(0,0,0,0));
					clasticNotesHyperLink.setText("(edit)");
					clasticNotesHyperLink.setOnAction(e -> {
						try {
							// The clastic editor can throw IOException or SQLException. Both are
							// printed, and the panel stays as it is.
							frontPageController.doEditMicrographClasticInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						} catch (SQLException ex) {
							ex.printStackTrace();
						}
					});
					clasticNotesHBox.getChildren().add(clasticNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(clasticNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.clasticDeformationBandInfo.notes);
				}
			} else {
				clasticInfoVBox.getChildren().add(new Label("Clastic Deformation Info not set."));
			}
			ImageView editClasticInfoImageView = new ImageView(editImage);
			editClasticInfoImageView.setFitWidth(15);
			editClasticInfoImageView.setFitHeight(15);
			editClasticInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographClasticInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			});
			editClasticInfoImageView.setPickOnBounds(true);
			clasticInfoHBox.getChildren().add(editClasticInfoImageView);


			//Faults and Shear Zones Info
			HBox faultsShearZonesInfoHBox = new HBox();
			TitledPane faultsShearZonesInfoTitledPane = new TitledPane("Faults and Shear Zones Info", faultsShearZonesInfoHBox);
			// Faults and shear zones pane state is kept in faultsShearZonesInfoTitledPaneOpen.
			if (frontPageController.faultsShearZonesInfoTitledPaneOpen.equals(true)) {
				faultsShearZonesInfoTitledPane.setExpanded(true);
			} else {
				faultsShearZonesInfoTitledPane.setExpanded(false);
			}
			faultsShearZonesInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.faultsShearZonesInfoTitledPaneOpen = isNowExpanded;
			});
			faultsShearZonesInfoTitledPane.setPadding(new Insets(0));
			VBox faultsShearZonesInfoVBox = new VBox();
			faultsShearZonesInfoVBox.setPadding(new Insets(0));
			faultsShearZonesInfoVBox.setPrefWidth(500);
			faultsShearZonesInfoHBox.getChildren().add(faultsShearZonesInfoVBox);
			faultsShearZonesInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.faultsShearZonesInfo != null) {
				if ((frontPageController.currentMicrograph.faultsShearZonesInfo.faultsShearZones != null)) {
				}
				if ((frontPageController.currentMicrograph.faultsShearZonesInfo.faultsShearZones != null) && (frontPageController.currentMicrograph.faultsShearZonesInfo.faultsShearZones.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);

					// One bullet row per zone. Shear sense types are joined with ', ' and closed
					// with '; ', then indicator types the same way, then offset and width with a
					// space before their units. A zone with senses 'A' and 'B' and width 2 in 'mm'
					// reads 'A, B; Width: 2 mm; '.
					for (int i=0; i<frontPageController.currentMicrograph.faultsShearZonesInfo.faultsShearZones.length; i++) {
						FaultsShearZonesType thisZone = frontPageController.currentMicrograph.faultsShearZonesInfo.faultsShearZones[i];
						HBox thisHBox = new HBox();
						String thisLabel = "";
						String senseLabel = "";
						if ((thisZone.shearSenses != null) && (thisZone.shearSenses.length > 0)) {
							String senseDelim = "";
							for (FaultsShearZonesShearSenseType thisSense : thisZone.shearSenses) {
								senseLabel = senseLabel + senseDelim + thisSense.type;
								senseDelim = ", ";
							}
							thisLabel = thisLabel + senseLabel + "; ";
						}
						String indicatorsLabel = "";
						if ((thisZone.indicators != null) && (thisZone.indicators.length > 0)) {
							String indicatorsDelim = "";
							for (FaultsShearZonesIndicatorsType thisIndicator : thisZone.indicators) {
								indicatorsLabel = indicatorsLabel + indicatorsDelim + thisIndicator.type;
								indicatorsDelim = ", ";
							}
							thisLabel = thisLabel + indicatorsLabel + "; ";
						}
						if ((thisZone.offset != null) && (!thisZone.offset.equals(""))) {
							thisLabel = thisLabel + "Offset: " + thisZone.offset + " " + thisZone.offsetUnit + "; ";
						}
						if ((thisZone.width != null) && (!thisZone.width.equals(""))) {
							thisLabel = thisLabel + "Width: " + thisZone.width + " " + thisZone.widthUnit + "; ";
						}
						Label showLabel = new Label(thisLabel);
						showLabel.setWrapText(true);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						gridPane.add(showLabel, 1, rowNum, 1, 1);
						rowNum++;
					}
					faultsShearZonesInfoVBox.getChildren().add(gridPane);
				}
				// The pane appears whenever the info object exists, and the notes entry depends
				// only on its notes string.
				frontPageController.detailsVBox.getChildren().add(faultsShearZonesInfoTitledPane);
				if ((frontPageController.currentMicrograph.faultsShearZonesInfo.notes != null) && (!frontPageController.currentMicrograph.faultsShearZonesInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox faultsShearZonesNotesHBox = new HBox();
					faultsShearZonesNotesHBox.setAlignment(Pos.CENTER_LEFT);
					faultsShearZonesNotesHBox.setSpacing(5);
					faultsShearZonesNotesHBox.getChildren().add(frontPageController.newNotesLabel("Faults and Shear Zones Notes"));
					Hyperlink faultsShearZonesNotesHyperLink = new Hyperlink();
					faultsShearZonesNotesHyperLink.setPadding(new Insets(0,0,0,0));
					faultsShearZonesNotesHyperLink.setText("(edit)");
					faultsShearZonesNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographFaultsShearZones(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					faultsShearZonesNotesHBox.getChildren().add(faultsShearZonesNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(faultsShearZonesNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.faultsShearZonesInfo.notes);
				}
			} else {
				faultsShearZonesInfoVBox.getChildren().add(new Label("Faults and Shear Zones Info not set."));
			}
			ImageView editfaultsShearZonesInfoImageView = new ImageView(editImage);
			editfaultsShearZonesInfoImageView.setFitWidth(15);
			editfaultsShearZonesInfoImageView.setFitHeight(15);
			editfaultsShearZonesInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographFaultsShearZones(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editfaultsShearZonesInfoImageView.setPickOnBounds(true);
			faultsShearZonesInfoHBox.getChildren().add(editfaultsShearZonesInfoImageView);



			//Extinction Microstructures Info
			HBox extinctionMicrostructuresInfoHBox = new HBox();
			TitledPane extinctionMicrostructuresInfoTitledPane = new TitledPane("Extinction Microstructures Info", extinctionMicrostructuresInfoHBox);
			// Extinction microstructure pane state is kept in
			// extinctionMicrostructureInfoTitledPaneOpen.
			if (frontPageController.extinctionMicrostructureInfoTitledPaneOpen.equals(true)) {
				extinctionMicrostructuresInfoTitledPane.setExpanded(true);
			} else {
				extinctionMicrostructuresInfoTitledPane.setExpanded(false);
			}
			extinctionMicrostructuresInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.extinctionMicrostructureInfoTitledPaneOpen = isNowExpanded;
			});
			extinctionMicrostructuresInfoTitledPane.setPadding(new Insets(0));
			VBox extinctionMicrostructuresInfoVBox = new VBox();
			extinctionMicrostructuresInfoVBox.setPadding(new Insets(0));
			extinctionMicrostructuresInfoVBox.setPrefWidth(500);
			extinctionMicrostructuresInfoHBox.getChildren().add(extinctionMicrostructuresInfoVBox);
			extinctionMicrostructuresInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.extinctionMicrostructureInfo != null) {
				if ((frontPageController.currentMicrograph.extinctionMicrostructureInfo.extinctionMicrostructures != null)) {
				}
				if ((frontPageController.currentMicrograph.extinctionMicrostructureInfo.extinctionMicrostructures != null) && (frontPageController.currentMicrograph.extinctionMicrostructureInfo.extinctionMicrostructures.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);

					// One bullet row per extinction microstructure. Parts are appended in a fixed
					// order: phase, dislocations, heterogeneous extinction, subgrain structures,
					// extinction bands.
					for (int i=0; i<frontPageController.currentMicrograph.extinctionMicrostructureInfo.extinctionMicrostructures.length; i++) {
						ExtinctionMicrostructureType thisExtinction = frontPageController.currentMicrograph.extinctionMicrostructureInfo.extinctionMicrostructures[i];
						HBox thisHBox = new HBox();
						String thisLabel = "";
						if (thisExtinction.phase != null) {
							thisLabel = thisLabel + thisExtinction.phase + "; ";
						}
						if (thisExtinction.dislocations != null) {
							for (ExtinctionDislocationType dis : thisExtinction.dislocations) {
								// "Dislocations" is written for each dislocation entry of type
								// "Dislocation", followed by the sub-dislocation list when
								// subDislocations is non-null.
								if (dis.type.equals("Dislocation")) {
									thisLabel = thisLabel + "Dislocations";
									if (thisExtinction.subDislocations != null) {
										String[] thisArray = new String[0];
										// ArrayUtils.add returns a new, longer array each time, so
										// the array is rebuilt per element and reassigned. The
										// result is joined with ', '.
										for (ExtinctionDislocationSubType subDis : thisExtinction.subDislocations) {
											thisArray = ArrayUtils.add(thisArray, subDis.type);
										}
										thisLabel = thisLabel + ": " + String.join(", ", thisArray);
									}
									thisLabel = thisLabel + "; ";
								}
								// 'Tangle or pile-up' has no sub-list and is written as a fixed
								// phrase. Any other dislocation type adds nothing.
								if (dis.type.equals("Tangle or pile-up")) {
									thisLabel = thisLabel + "Tangle or pile-up; ";
								}
							}
						}
						// Heterogeneous extinction and subgrain structures list all their types
						// after a caption. A non-null but empty array still writes the caption,
						// followed by an empty list.
						if (thisExtinction.heterogeneousExtinctions != null) {
							String[] thisArray = new String[0];
							for (ExtinctionHeteroType het : thisExtinction.heterogeneousExtinctions) {
								thisArray = ArrayUtils.add(thisArray, het.type);
							}
							thisLabel = thisLabel + "Heterogeneous extinction: " + String.join(", ", thisArray) + "; ";
						}
						if (thisExtinction.subGrainStructures != null) {
							String[] thisArray = new String[0];
							for (ExtinctionSubgrainType hh : thisExtinction.subGrainStructures) {
								thisArray = ArrayUtils.add(thisArray, hh.type);
							}
							thisLabel = thisLabel + "Subgrain Structures: " + String.join(", ", thisArray) + "; ";
						}
						// The caption is written once, then each band type adds its part. Wide and
						// fine bands take their sub-lists from the microstructure itself, so every
						// wide entry shows the same sub-list.
						if (thisExtinction.extinctionBands != null) {
							thisLabel = thisLabel + "Extinction Bands: ";
							for (ExtinctionBandsType band : thisExtinction.extinctionBands) {
								if (band.type.equals("Wide extinction bands")) {
									thisLabel = thisLabel + "Wide extinction bands";
									if (thisExtinction.subWideExtinctionBands != null) {
										String[] thisArray = new String[0];
										for (ExtinctionWideBandsType hh : thisExtinction.subWideExtinctionBands) {
											thisArray = ArrayUtils.add(thisArray, hh.type);
										}
										thisLabel = thisLabel + ": " + String.join(", ", thisArray);
									}
									thisLabel = thisLabel + "; ";
								}
								if (band.type.equals("Fine extinction bands")) {
									thisLabel = thisLabel + "Fine extinction bands";
									if (thisExtinction.subFineExtinctionBands != null) {
										String[] thisArray = new String[0];
										for (ExtinctionFineBandsType hh : thisExtinction.subFineExtinctionBands) {
											thisArray = ArrayUtils.add(thisArray, hh.type);
										}
										thisLabel = thisLabel + ": " + String.join(", ", thisArray);
									}
									thisLabel = thisLabel + "; ";
								}
								// Localized bands have no sub-list. A band type matching none of
								// the three names adds nothing after the caption.
								if (band.type.equals("Localized extinction bands")) {
									thisLabel = thisLabel + "Localized extinction bands; ";
								}
							}
						}
						Label showLabel = new Label(thisLabel);
						showLabel.setWrapText(true);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						gridPane.add(showLabel, 1, rowNum, 1, 1);
						rowNum++;
					}
					extinctionMicrostructuresInfoVBox.getChildren().add(gridPane);
				}
				// Added whenever extinctionMicrostructureInfo exists, even with no microstructures
				// listed.
				frontPageController.detailsVBox.getChildren().add(extinctionMicrostructuresInfoTitledPane);
				if ((frontPageController.currentMicrograph.extinctionMicrostructureInfo.notes != null) && (!frontPageController.currentMicrograph.extinctionMicrostructureInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox extinctionMicrostructuresNotesHBox = new HBox();
					extinctionMicrostructuresNotesHBox.setAlignment(Pos.CENTER_LEFT);
					extinctionMicrostructuresNotesHBox.setSpacing(5);
					extinctionMicrostructuresNotesHBox.getChildren().add(frontPageController.newNotesLabel("Extinction Microstructures Notes"));
					Hyperlink extinctionMicrostructuresNotesHyperLink = new Hyperlink();
					extinctionMicrostructuresNotesHyperLink.setPadding(new Insets(0,0,0,0));
					extinctionMicrostructuresNotesHyperLink.setText("(edit)");
					extinctionMicrostructuresNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographExtinctionMicrostructureInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					extinctionMicrostructuresNotesHBox.getChildren().add(extinctionMicrostructuresNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(extinctionMicrostructuresNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.extinctionMicrostructureInfo.notes);
				}
			} else {
				extinctionMicrostructuresInfoVBox.getChildren().add(new Label("Extinction Microstructures Info not set."));
			}
			ImageView editExtinctionMicrostructuresInfoImageView = new ImageView(editImage);
			editExtinctionMicrostructuresInfoImageView.setFitWidth(15);
			editExtinctionMicrostructuresInfoImageView.setFitHeight(15);
			editExtinctionMicrostructuresInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographExtinctionMicrostructureInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editExtinctionMicrostructuresInfoImageView.setPickOnBounds(true);
			extinctionMicrostructuresInfoHBox.getChildren().add(editExtinctionMicrostructuresInfoImageView);


			//Grain Boundary Info
			HBox grainBoundaryInfoHBox = new HBox();
			TitledPane grainBoundaryInfoTitledPane = new TitledPane("Grain Boundary/Contact Info", grainBoundaryInfoHBox);
			// Grain boundary pane state is kept in grainBoundaryInfoTitledPaneOpen.
			if (frontPageController.grainBoundaryInfoTitledPaneOpen.equals(true)) {
				grainBoundaryInfoTitledPane.setExpanded(true);
			} else {
				grainBoundaryInfoTitledPane.setExpanded(false);
			}
			grainBoundaryInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.grainBoundaryInfoTitledPaneOpen = isNowExpanded;
			});
			grainBoundaryInfoTitledPane.setPadding(new Insets(0));
			VBox grainBoundaryInfoVBox = new VBox();
			grainBoundaryInfoVBox.setPadding(new Insets(0));
			grainBoundaryInfoVBox.setPrefWidth(500);
			grainBoundaryInfoHBox.getChildren().add(grainBoundaryInfoVBox);
			grainBoundaryInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.grainBoundaryInfo != null) {
				if ((frontPageController.currentMicrograph.grainBoundaryInfo.boundaries != null)) {
				}
				if ((frontPageController.currentMicrograph.grainBoundaryInfo.boundaries != null) && (frontPageController.currentMicrograph.grainBoundaryInfo.boundaries.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);

					for (int i=0; i<frontPageController.currentMicrograph.grainBoundaryInfo.boundaries.length; i++) {
						GrainBoundaryType bound = frontPageController.currentMicrograph.grainBoundaryInfo.boundaries[i];
						String showText = "";
						// The phase pair is shown only when at least one side is non-empty, and
						// the two sides are joined with '-'. Phase1 'A' and phase2 'B' give 'A-B;
						// ', and phase2 alone gives 'B; '.
						if (((bound.phase1 != null) && (!bound.phase1.equals(""))) || ((bound.phase2 != null) && (!bound.phase2.equals("")))) {
							String separator = "";
							if ((bound.phase1 != null) && (!bound.phase1.equals(""))) {
								showText = showText + bound.phase1;
								separator = "-";
							}
							if ((bound.phase2 != null) && (!bound.phase2.equals(""))) {
								showText = showText + separator + bound.phase2;
							}
							showText = showText + "; ";
						}
						if ((bound.morphologies != null) && (bound.morphologies.length > 0)) {
							// Each morphology type is appended with its own '; '.
							for (int m = 0; m < bound.morphologies.length; m++) {
								showText = showText + bound.morphologies[m].type + "; ";
							}
						}
						if ((bound.descriptors != null) && (bound.descriptors.length > 0)) {
							// Each descriptor type is followed by '; ' and then its subtypes,
							// appended directly after it. A subtype of 'Other' contributes its
							// otherType when that is set, and a null subtype type adds nothing.
							for (int d = 0; d < bound.descriptors.length; d++) {
								showText = showText + bound.descriptors[d].type + "; ";
								if ((bound.descriptors[d].subTypes != null) && (bound.descriptors[d].subTypes.length > 0)) {
									for (int s = 0; s < bound.descriptors[d].subTypes.length; s++) {
										if (bound.descriptors[d].subTypes[s].type != null) {
											if (bound.descriptors[d].subTypes[s].type.equals("Other")) {
												if (bound.descriptors[d].subTypes[s].otherType != null) {
													showText = showText + bound.descriptors[d].subTypes[s].otherType;
												}
											} else {
												showText = showText + bound.descriptors[d].subTypes[s].type;
											}
										}
									}
								}
							}
						}
						Label showLabel = new Label(showText);
						showLabel.setWrapText(true);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						gridPane.add(showLabel, 1, rowNum, 1, 1);
						rowNum++;
					}
					grainBoundaryInfoVBox.getChildren().add(gridPane);
				}
				frontPageController.detailsVBox.getChildren().add(grainBoundaryInfoTitledPane);
				if ((frontPageController.currentMicrograph.grainBoundaryInfo.notes != null) && (!frontPageController.currentMicrograph.grainBoundaryInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox grainBoundaryNotesHBox = new HBox();
					grainBoundaryNotesHBox.setAlignment(Pos.CENTER_LEFT);
					grainBoundaryNotesHBox.setSpacing(5);
					grainBoundaryNotesHBox.getChildren().add(frontPageController.newNotesLabel("Grain Boundary/Contact Notes"));
					Hyperlink grainBoundaryNotesHyperLink = new Hyperlink();
					grainBoundaryNotesHyperLink.setPadding(new Insets(0,0,0,0));
					grainBoundaryNotesHyperLink.setText("(edit)");
					grainBoundaryNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographGrainBoundaryInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					grainBoundaryNotesHBox.getChildren().add(grainBoundaryNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(grainBoundaryNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.grainBoundaryInfo.notes);
				}
			} else {
				grainBoundaryInfoVBox.getChildren().add(new Label("Grain Boundary Info not set."));
			}
			ImageView editGrainBoundaryInfoImageView = new ImageView(editImage);
			editGrainBoundaryInfoImageView.setFitWidth(15);
			editGrainBoundaryInfoImageView.setFitHeight(15);
			editGrainBoundaryInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographGrainBoundaryInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editGrainBoundaryInfoImageView.setPickOnBounds(true);
			grainBoundaryInfoHBox.getChildren().add(editGrainBoundaryInfoImageView);


			//IntraGrain Info
			HBox intraGrainInfoHBox = new HBox();
			TitledPane intraGrainInfoTitledPane = new TitledPane("Intragrain (Single Grain) Info", intraGrainInfoHBox);
			// Intragrain pane state is kept in intraGrainBoundaryInfoTitledPaneOpen.
			if (frontPageController.intraGrainBoundaryInfoTitledPaneOpen.equals(true)) {
				intraGrainInfoTitledPane.setExpanded(true);
			} else {
				intraGrainInfoTitledPane.setExpanded(false);
			}
			intraGrainInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.intraGrainBoundaryInfoTitledPaneOpen = isNowExpanded;
			});
			intraGrainInfoTitledPane.setPadding(new Insets(0));
			VBox intraGrainInfoVBox = new VBox();
			intraGrainInfoVBox.setPadding(new Insets(0));
			intraGrainInfoVBox.setPrefWidth(500);
			intraGrainInfoHBox.getChildren().add(intraGrainInfoVBox);
			intraGrainInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.intraGrainInfo != null) {
				if ((frontPageController.currentMicrograph.intraGrainInfo.grains != null)) {
				}
				if ((frontPageController.currentMicrograph.intraGrainInfo.grains != null) && (frontPageController.currentMicrograph.intraGrainInfo.grains.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);

					for (int i=0; i<frontPageController.currentMicrograph.intraGrainInfo.grains.length; i++) {
						IntraGrainType thisGrain = frontPageController.currentMicrograph.intraGrainInfo.grains[i];
						String labelText = "";
						// One row per grain: the mineral first when set, then each texture type,
						// where 'Other' is replaced by the texture's otherType.
						if ((thisGrain.mineral != null) && (!thisGrain.mineral.equals(""))) {
							labelText = labelText + thisGrain.mineral + "; ";
						}
						if ((thisGrain.grainTextures != null) && (thisGrain.grainTextures.length > 0)) {
							for (Integer j=0; j<thisGrain.grainTextures.length; j++) {
								IntraGrainTexturalFeatureType thisTexture = thisGrain.grainTextures[j];
								// Null or empty texture types are skipped entirely.
								if ((thisTexture.type != null) && (!thisTexture.type.equals(""))) {
									if (!thisTexture.type.equals("Other")) {
										labelText = labelText + thisTexture.type + "; ";
									} else {
										labelText = labelText + thisTexture.otherType + "; ";
									}
								}
							}
						}
						Label showLabel = new Label(labelText);
						showLabel.setWrapText(true);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						gridPane.add(showLabel, 1, rowNum, 1, 1);
						rowNum++;
					}
					intraGrainInfoVBox.getChildren().add(gridPane);
				}
				// The intragrain pane follows the same rule as the other data panes: shown
				// whenever its info object exists.
				frontPageController.detailsVBox.getChildren().add(intraGrainInfoTitledPane);
				if ((frontPageController.currentMicrograph.intraGrainInfo.notes != null) && (!frontPageController.currentMicrograph.intraGrainInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox intraGrainNotesHBox = new HBox();
					intraGrainNotesHBox.setAlignment(Pos.CENTER_LEFT);
					intraGrainNotesHBox.setSpacing(5);
					intraGrainNotesHBox.getChildren().add(frontPageController.newNotesLabel("Intragrain (Single Grain) Notes"));
					Hyperlink intraGrainNotesHyperLink = new Hyperlink();
					intraGrainNotesHyperLink.setPadding(new Insets(0,0,0,0));
					intraGrainNotesHyperLink.setText("(edit)");
					intraGrainNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographIntraGrainInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					intraGrainNotesHBox.getChildren().add(intraGrainNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(intraGrainNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.intraGrainInfo.notes);
				}
			} else {
				intraGrainInfoVBox.getChildren().add(new Label("Intragrain Info not set."));
			}
			ImageView editIntraGrainInfoImageView = new ImageView(editImage);
			editIntraGrainInfoImageView.setFitWidth(15);
			editIntraGrainInfoImageView.setFitHeight(15);
			editIntraGrainInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographIntraGrainInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editIntraGrainInfoImageView.setPickOnBounds(true);
			intraGrainInfoHBox.getChildren().add(editIntraGrainInfoImageView);


			//Vein Info
			HBox veinInfoHBox = new HBox();
			TitledPane veinInfoTitledPane = new TitledPane("Vein Info", veinInfoHBox);
			// Vein pane state is kept in veinInfoTitledPaneOpen.
			if (frontPageController.veinInfoTitledPaneOpen.equals(true)) {
				veinInfoTitledPane.setExpanded(true);
			} else {
				veinInfoTitledPane.setExpanded(false);
			}
			veinInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.veinInfoTitledPaneOpen = isNowExpanded;
			});
			veinInfoTitledPane.setPadding(new Insets(0));
			VBox veinInfoVBox = new VBox();
			veinInfoVBox.setPadding(new Insets(0));
			veinInfoVBox.setPrefWidth(500);
			veinInfoHBox.getChildren().add(veinInfoVBox);
			veinInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.veinInfo != null) {
				if ((frontPageController.currentMicrograph.veinInfo.veins != null)) {
				}
				if ((frontPageController.currentMicrograph.veinInfo.veins != null) && (frontPageController.currentMicrograph.veinInfo.veins.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);
					for (int i=0; i<frontPageController.currentMicrograph.veinInfo.veins.length; i++) {
						String labelText = "";
						VeinType vein = frontPageController.currentMicrograph.veinInfo.veins[i];
						// The vein's mineralogy leads the row whenever it is not null.
						if (vein.mineralogy != null) {
							labelText = labelText + vein.mineralogy + "; ";
						}
						// Crystal shapes, growth morphologies, inclusion trails and kinematics are
						// rendered by the same block. For each entry the type comes first,
						// followed by '; ', then the subtype with optional numeric value and unit
						// separated by spaces and closed with '; '. A subtype 'S' with value '2'
						// and unit 'mm' gives 'S 2 mm; '.
						if ((vein.crystalShapes != null) && (vein.crystalShapes.length > 0)) {
							for (VeinSubType subType : vein.crystalShapes) {
								if ((subType.type != null) && (!subType.type.equals(""))) {
									labelText = labelText + subType.type + "; ";
								}
								if ((subType.subType != null) && (!subType.subType.equals(""))) {
									labelText = labelText + subType.subType;
									if ((subType.numericValue != null) && (!subType.numericValue.equals(""))) {
										labelText = labelText + " " + subType.numericValue;
									}
									if ((subType.unit != null) && (!subType.unit.equals(""))) {
										labelText = labelText + " " + subType.unit;
									}
									labelText = labelText + "; ";
								}
							}
						}
						// Growth morphologies use the same rendering as crystal shapes.
						if ((vein.growthMorphologies != null) && (vein.growthMorphologies.length > 0)) {
							for (VeinSubType subType : vein.growthMorphologies) {
								if ((subType.type != null) && (!subType.type.equals(""))) {
									labelText = labelText + subType.type + "; ";
								}
								if ((subType.subType != null) && (!subType.subType.equals(""))) {
									labelText = labelText + subType.subType;
									if ((subType.numericValue != null) && (!subType.numericValue.equals(""))) {
										labelText = labelText + " " + subType.numericValue;
									}
									if ((subType.unit != null) && (!subType.unit.equals(""))) {
										labelText = labelText + " " + subType.unit;
									}
									labelText = labelText + "; ";
								}
							}
						}
						// Inclusion trails use the same rendering again.
						if ((vein.inclusionTrails != null) && (vein.inclusionTrails.length > 0)) {
							for (VeinSubType subType : vein.inclusionTrails) {
								if ((subType.type != null) && (!subType.type.equals(""))) {
									labelText = labelText + subType.type + "; ";
								}
								if ((subType.subType != null) && (!subType.subType.equals(""))) {
									labelText = labelText + subType.subType;
									if ((subType.numericValue != null) && (!subType.numericValue.equals(""))) {
										labelText = labelText + " " + subType.numericValue;
									}
									if ((subType.unit != null) && (!subType.unit.equals(""))) {
										labelText = labelText + " " + subType.unit;
									}
									labelText = labelText + "; ";
								}
							}
						}
						// Kinematics close the row, with the same rendering as the three lists
						// above.
						if ((vein.kinematics != null) && (vein.kinematics.length > 0)) {
							for (VeinSubType subType : vein.kinematics) {
								if ((subType.type != null) && (!subType.type.equals(""))) {
									labelText = labelText + subType.type + "; ";
								}
								if ((subType.subType != null) && (!subType.subType.equals(""))) {
									labelText = labelText + subType.subType;
									if ((subType.numericValue != null) && (!subType.numericValue.equals(""))) {
										labelText = labelText + " " + subType.numericValue;
									}
									if ((subType.unit != null) && (!subType.unit.equals(""))) {
										labelText = labelText + " " + subType.unit;
									}
									labelText = labelText + "; ";
								}
							}
						}
						Label showLabel = new Label(labelText);
						showLabel.setWrapText(true);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						gridPane.add(showLabel, 1, rowNum, 1, 1);
						rowNum++;
					}
					veinInfoVBox.getChildren().add(gridPane);
				}
				frontPageController.detailsVBox.getChildren().add(veinInfoTitledPane);
				if ((frontPageController.currentMicrograph.veinInfo.notes != null) && (!frontPageController.currentMicrograph.veinInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox veinNotesHBox = new HBox();
					veinNotesHBox.setAlignment(Pos.CENTER_LEFT);
					veinNotesHBox.setSpacing(5);
					veinNotesHBox.getChildren().add(frontPageController.newNotesLabel("Vein Notes"));
					Hyperlink veinNotesHyperLink = new Hyperlink();
					veinNotesHyperLink.setPadding(new Insets(0,0,0,0));
					veinNotesHyperLink.setText("(edit)");
					veinNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographVeinInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						} catch (SQLException ex) {
							ex.printStackTrace();
						}
					});
					veinNotesHBox.getChildren().add(veinNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(veinNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.veinInfo.notes);
				}
			} else {
				veinInfoVBox.getChildren().add(new Label("Vein Info not set."));
			}
			ImageView editVeinInfoImageView = new ImageView(editImage);
			editVeinInfoImageView.setFitWidth(15);
			editVeinInfoImageView.setFitHeight(15);
			editVeinInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographVeinInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			});
			editVeinInfoImageView.setPickOnBounds(true);
			veinInfoHBox.getChildren().add(editVeinInfoImageView);

			//Pseudotachylyte Info
			HBox pseudotachylyteInfoHBox = new HBox();
			TitledPane pseudotachylyteInfoTitledPane = new TitledPane("Pseudotachylyte Info", pseudotachylyteInfoHBox);
			// Pseudotachylyte pane state is kept in pseudotachylyteInfoTitledPaneOpen.
			if (frontPageController.pseudotachylyteInfoTitledPaneOpen.equals(true)) {
				pseudotachylyteInfoTitledPane.setExpanded(true);
			} else {
				pseudotachylyteInfoTitledPane.setExpanded(false);
			}
			pseudotachylyteInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.pseudotachylyteInfoTitledPaneOpen = isNowExpanded;
			});
			pseudotachylyteInfoTitledPane.setPadding(new Insets(0));
			VBox pseudotachylyteInfoVBox = new VBox();
			pseudotachylyteInfoVBox.setPadding(new Insets(0));
			pseudotachylyteInfoVBox.setPrefWidth(500);
			pseudotachylyteInfoHBox.getChildren().add(pseudotachylyteInfoVBox);
			pseudotachylyteInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.pseudotachylyteInfo != null) {
				if ((frontPageController.currentMicrograph.pseudotachylyteInfo.pseudotachylytes != null) && (frontPageController.currentMicrograph.pseudotachylyteInfo.pseudotachylytes.length > 0)) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);
					// Each pseudotachylyte uses the two-row layout of the fabric pane: bullet and
					// bold label on the first row, a VBox of part lines on the next, with rowNum
					// stepping by 2.
					for (PseudotachylyteType thisPseudotachylyte : frontPageController.currentMicrograph.pseudotachylyteInfo.pseudotachylytes) {
						VBox thisVBox = new VBox();
						VBox.setVgrow(thisVBox, Priority.ALWAYS);
						thisVBox.setSpacing(3);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						Label mainLabel = new Label(thisPseudotachylyte.label);
						mainLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
						mainLabel.setUnderline(true);
						gridPane.add(mainLabel, 1, rowNum, 1, 1);
						// Every part is optional and shown only when its has-flag is true. Its
						// line is a TextFlow of an underlined caption and the detail text. The
						// caption gets a trailing colon only when there is detail text, so a
						// flagged part with no details shows just its name.
						if (thisPseudotachylyte.hasMatrixGroundmass) {
							String detailString = "";
							if (thisPseudotachylyte.matrixGroundmassColor != null) {
								detailString = detailString + "Color: " + thisPseudotachylyte.matrixGroundmassColor + "; ";
							}
							if (thisPseudotachylyte.matrixGroundmassConstraintsOnComposition != null) {
								// A true constraints value adds 'Yes' plus any details, false adds
								// 'No', and null adds nothing.
								if (thisPseudotachylyte.matrixGroundmassConstraintsOnComposition.equals(true)) {
									detailString = detailString + "Constraints on Composition: Yes";
									if (thisPseudotachylyte.matrixGroundmassConstraintsOnCompositionDetails != null) {
										detailString = detailString + ", " + thisPseudotachylyte.matrixGroundmassConstraintsOnCompositionDetails;
									}
									detailString = detailString + "; ";
								} else {
									detailString = detailString + "Constraints on Composition: No; ";
								}
							}
							String thisLabelString = "";
							if (!detailString.equals("")) {
								thisLabelString = "Matrix/Groundmass:";
							} else {
								thisLabelString = "Matrix/Groundmass";
							}
							Text partLabelText = new Text(thisLabelString);
							partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							partLabelText.setUnderline(true);
							Text detailText = new Text(detailString);
							detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							TextFlow thisRowTextFlow = new TextFlow(partLabelText,detailText);
							thisVBox.getChildren().add(thisRowTextFlow);
						}
						if (thisPseudotachylyte.hasCrystallites) {
							String detailString = "";
							if (thisPseudotachylyte.crystallitesMineralogy != null) {
								detailString = detailString + "Mineralogy: " + thisPseudotachylyte.crystallitesMineralogy + "; ";
							}
							if ((thisPseudotachylyte.crystallitesShapes != null) && (thisPseudotachylyte.crystallitesShapes.length > 0)) {
								// Shapes are imploded into one string, and otherShape, when set,
								// is appended after a colon.
								detailString = detailString + "Shapes: " + straboMicroUtil.implode(thisPseudotachylyte.crystallitesShapes);
								if (thisPseudotachylyte.otherShape != null) {
									detailString = detailString + ": " + thisPseudotachylyte.otherShape;
								}
								detailString = detailString + "; ";
							}
							// With both bounds the size reads 'Sizes: lower-upper' with each unit
							// attached, so 1 and 5 with unit 'um' give 'Sizes: 1um-5um; '. With
							// only one bound it reads 'Size: ' and that bound. Sulphide/oxide
							// droplets and vesicles below use the same rule.
							if ((thisPseudotachylyte.crystallitesLowerSize != null) || (thisPseudotachylyte.crystallitesUpperSize != null)) {
								if ((thisPseudotachylyte.crystallitesLowerSize != null) && (thisPseudotachylyte.crystallitesUpperSize != null)) {
									detailString = detailString + "Sizes: " + thisPseudotachylyte.crystallitesLowerSize + thisPseudotachylyte.crystallitesLowerSizeUnit + "-" + thisPseudotachylyte.crystallitesUpperSize + thisPseudotachylyte.crystallitesUpperSizeUnit + "; ";
								} else if (thisPseudotachylyte.crystallitesLowerSize != null) {
									detailString = detailString + "Size: " + thisPseudotachylyte.crystallitesLowerSize + thisPseudotachylyte.crystallitesLowerSizeUnit + "; ";
								} else if (thisPseudotachylyte.crystallitesUpperSize != null) {
									detailString = detailString + "Size: " + thisPseudotachylyte.crystallitesUpperSize + thisPseudotachylyte.crystallitesUpperSizeUnit + "; ";
								}
							}
							// True zoning gives 'Zoning: Yes' plus any details; false gives
							// 'Zoning: No'.
							if (thisPseudotachylyte.crystallitesZoning.equals(true)) {
								detailString = detailString + "Zoning: Yes";
								if (thisPseudotachylyte.crystallitesZoningDetails != null) {
									detailString = detailString + ", " + thisPseudotachylyte.crystallitesZoningDetails;
								}
								detailString = detailString + "; ";
							} else {
								detailString = detailString + "Zoning: No;";
							}
							if (thisPseudotachylyte.crystallitesDistribution != null) {
								detailString = detailString + "Distribution: " + thisPseudotachylyte.crystallitesDistribution + ";";
							}
							String thisLabelString = "";
							if (!detailString.equals("")) {
								thisLabelString = "(Micro)Crystallites:";
							} else {
								thisLabelString = "(Micro)Crystallites";
							}
							Text partLabelText = new Text(thisLabelString);
							partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							partLabelText.setUnderline(true);
							Text detailText = new Text(detailString);
							detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							TextFlow thisRowTextFlow = new TextFlow(partLabelText,detailText);
							thisVBox.getChildren().add(thisRowTextFlow);
						}
						if (thisPseudotachylyte.hasSurvivorClasts) {
							String detailString = "";
							if (thisPseudotachylyte.survivorClastsMineralogy != null) {
								detailString = detailString + "Mineralogy: " + thisPseudotachylyte.survivorClastsMineralogy + "; ";
							}
							if (thisPseudotachylyte.survivorClastsMarginDescription != null) {
								detailString = detailString + "Margin Description: " + thisPseudotachylyte.survivorClastsMarginDescription + "; ";
							}
							if (thisPseudotachylyte.survivorClastsDistribution != null) {
								detailString = detailString + "Distribution: " + thisPseudotachylyte.survivorClastsDistribution + "; ";
							}
							String thisLabelString = "";
							if (!detailString.equals("")) {
								thisLabelString = "Survivor Clasts:";
							} else {
								thisLabelString = "Survivor Clasts";
							}
							Text partLabelText = new Text(thisLabelString);
							partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							partLabelText.setUnderline(true);
							Text detailText = new Text(detailString);
							detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							TextFlow thisRowTextFlow = new TextFlow(partLabelText,detailText);
							thisVBox.getChildren().add(thisRowTextFlow);
						}
						// Sulphide/oxide droplets list mineralogy, size range and distribution,
						// built the same way as the crystallite parts above.
						if (thisPseudotachylyte.hasSulphideOxide) {
							String detailString = "";
							if (thisPseudotachylyte.sulphideOxideMineralogy != null) {
								detailString = detailString + "Mineralogy: " + thisPseudotachylyte.sulphideOxideMineralogy + "; ";
							}
							if ((thisPseudotachylyte.sulphideOxideLowerSize != null) || (thisPseudotachylyte.sulphideOxideUpperSize != null)) {
								if ((thisPseudotachylyte.sulphideOxideLowerSize != null) && (thisPseudotachylyte.sulphideOxideUpperSize != null)) {
									detailString = detailString + "Sizes: " + thisPseudotachylyte.sulphideOxideLowerSize + thisPseudotachylyte.sulphideOxideLowerSizeUnit + "-" + thisPseudotachylyte.sulphideOxideUpperSize + thisPseudotachylyte.sulphideOxideUpperSizeUnit + "; ";
								} else if (thisPseudotachylyte.sulphideOxideLowerSize != null) {
									detailString = detailString + "Size: " + thisPseudotachylyte.sulphideOxideLowerSize + thisPseudotachylyte.sulphideOxideLowerSizeUnit + "; ";
								} else if (thisPseudotachylyte.sulphideOxideUpperSize != null) {
									detailString = detailString + "Size: " + thisPseudotachylyte.sulphideOxideUpperSize + thisPseudotachylyte.sulphideOxideUpperSizeUnit + "; ";
								}
							}
							if (thisPseudotachylyte.sulphideOxideDistribution != null) {
								detailString = detailString + "Distribution: " + thisPseudotachylyte.sulphideOxideDistribution + "; ";
							}
							Label detailLabel = new Label(detailString);
							detailLabel.setWrapText(true);
							String thisLabelString = "";
							if (!detailString.equals("")) {
								thisLabelString = "Sulphide/Oxide Droplets:";
							} else {
								thisLabelString = "Sulphide/Oxide Droplets";
							}
							Text partLabelText = new Text(thisLabelString);
							partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							partLabelText.setUnderline(true);
							Text detailText = new Text(detailString);
							detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							TextFlow thisRowTextFlow = new TextFlow(partLabelText,detailText);
							thisVBox.getChildren().add(thisRowTextFlow);
						}
						// Fabric, injection features and chilled margins each have at most two
						// detail fields. Injection aperture and length attach their units directly
						// after the value.
						if (thisPseudotachylyte.hasFabric) {
							String detailString = "";
							if (thisPseudotachylyte.fabricDescription != null) {
								detailString = detailString + "Description: " + thisPseudotachylyte.fabricDescription + "; ";
							}
							Label detailLabel = new Label(detailString);
							detailLabel.setWrapText(true);
							String thisLabelString = "";
							if (!detailString.equals("")) {
								thisLabelString = "Fabric:";
							} else {
								thisLabelString = "Fabric";
							}
							Text partLabelText = new Text(thisLabelString);
							partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							partLabelText.setUnderline(true);
							Text detailText = new Text(detailString);
							detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							TextFlow thisRowTextFlow = new TextFlow(partLabelText,detailText);
							thisVBox.getChildren().add(thisRowTextFlow);
						}
						if (thisPseudotachylyte.hasInjectionFeatures) {
							String detailString = "";
							if (thisPseudotachylyte.injectionFeaturesAperture != null) {
								detailString = detailString + "Aperture: " + thisPseudotachylyte.injectionFeaturesAperture + thisPseudotachylyte.injectionFeaturesApertureUnit + "; ";
							}
							if (thisPseudotachylyte.injectionFeaturesLength != null) {
								detailString = detailString + "Length: " + thisPseudotachylyte.injectionFeaturesLength + thisPseudotachylyte.injectionFeaturesLengthUnit + "; ";
							}
							Label detailLabel = new Label(detailString);
							detailLabel.setWrapText(true);
							String thisLabelString = "";
							if (!detailString.equals("")) {
								thisLabelString = "Injection Features:";
							} else {
								thisLabelString = "Injection Features";
							}
							Text partLabelText = new Text(thisLabelString);
							partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							partLabelText.setUnderline(true);
							Text detailText = new Text(detailString);
							detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							TextFlow thisRowTextFlow = new TextFlow(partLabelText,detailText);
							thisVBox.getChildren().add(thisRowTextFlow);
						}
						if (thisPseudotachylyte.hasChilledMargins) {
							String detailString = "";
							if (thisPseudotachylyte.chilledMarginsDescription != null) {
								detailString = detailString + "Description: " + thisPseudotachylyte.chilledMarginsDescription + "; ";
							}
							Label detailLabel = new Label(detailString);
							detailLabel.setWrapText(true);
							String thisLabelString = "";
							if (!detailString.equals("")) {
								thisLabelString = "Chilled Margins:";
							} else {
								thisLabelString = "Chilled Margins";
							}
							Text partLabelText = new Text(thisLabelString);
							partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							partLabelText.setUnderline(true);
							Text detailText = new Text(detailString);
							detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							TextFlow thisRowTextFlow = new TextFlow(partLabelText,detailText);
							thisVBox.getChildren().add(thisRowTextFlow);
						}
						if (thisPseudotachylyte.hasVesciclesAmygdules) {
							String detailString = "";
							if (thisPseudotachylyte.vesciclesAmygdulesMineralogy != null) {
								detailString = detailString + "Mineralogy: " + thisPseudotachylyte.vesciclesAmygdulesMineralogy + "; ";
							}
							if ((thisPseudotachylyte.vesciclesAmygdulesLowerSize != null) || (thisPseudotachylyte.vesciclesAmygdulesUpperSize != null)) {
								if ((thisPseudotachylyte.vesciclesAmygdulesLowerSize != null) && (thisPseudotachylyte.vesciclesAmygdulesUpperSize != null)) {
									detailString = detailString + "Sizes: " + thisPseudotachylyte.vesciclesAmygdulesLowerSize + thisPseudotachylyte.vesciclesAmygdulesLowerSizeUnit + "-" + thisPseudotachylyte.vesciclesAmygdulesUpperSize + thisPseudotachylyte.vesciclesAmygdulesUpperSizeUnit + "; ";
								} else if (thisPseudotachylyte.vesciclesAmygdulesLowerSize != null) {
									detailString = detailString + "Size: " + thisPseudotachylyte.vesciclesAmygdulesLowerSize + thisPseudotachylyte.vesciclesAmygdulesLowerSizeUnit + "; ";
								} else if (thisPseudotachylyte.vesciclesAmygdulesUpperSize != null) {
									detailString = detailString + "Size: " + thisPseudotachylyte.vesciclesAmygdulesUpperSize + thisPseudotachylyte.vesciclesAmygdulesUpperSizeUnit + "; ";
								}
							}
							if (thisPseudotachylyte.vesciclesAmygdulesDistribution != null) {
								detailString = detailString + "Distribution: " + thisPseudotachylyte.vesciclesAmygdulesDistribution + "; ";
							}
							Label detailLabel = new Label(detailString);
							detailLabel.setWrapText(true);
							String thisLabelString = "";
							if (!detailString.equals("")) {
								thisLabelString = "Vescicles/Amygdules:";
							} else {
								thisLabelString = "Vescicles/Amygdules";
							}
							Text partLabelText = new Text(thisLabelString);
							partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							partLabelText.setUnderline(true);
							Text detailText = new Text(detailString);
							detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
							TextFlow thisRowTextFlow = new TextFlow(partLabelText,detailText);
							thisVBox.getChildren().add(thisRowTextFlow);
						}
						// The parts VBox sits in column 1 under the label, which is why rowNum
						// steps by 2 for the next entry.
						gridPane.add(thisVBox,1,rowNum+1,1,1);
						rowNum = rowNum + 2;
					}
					pseudotachylyteInfoVBox.getChildren().add(gridPane);
				}
				frontPageController.detailsVBox.getChildren().add(pseudotachylyteInfoTitledPane);
				if ((frontPageController.currentMicrograph.pseudotachylyteInfo.notes != null) && (!frontPageController.currentMicrograph.pseudotachylyteInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox pseudotachylyeNotesHBox = new HBox();
					pseudotachylyeNotesHBox.setAlignment(Pos.CENTER_LEFT);
					pseudotachylyeNotesHBox.setSpacing(5);
					pseudotachylyeNotesHBox.getChildren().add(frontPageController.newNotesLabel("Pseudotachylyte Notes"));
					Hyperlink pseudotachylyteNotesHyperLink = new Hyperlink();
					pseudotachylyteNotesHyperLink.setPadding(new Insets(0,0,0,0));
					pseudotachylyteNotesHyperLink.setText("(edit)");
					pseudotachylyteNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographPseudotachylyteInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						} catch (SQLException ex) {
							ex.printStackTrace();
						}
					});
					pseudotachylyeNotesHBox.getChildren().add(pseudotachylyteNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(pseudotachylyeNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.pseudotachylyteInfo.notes);
				}
			} else {
				pseudotachylyteInfoVBox.getChildren().add(new Label("Pseudotachylyte Info not set."));
			}
			ImageView editPseudotachylyteInfoImageView = new ImageView(editImage);
			editPseudotachylyteInfoImageView.setFitWidth(15);
			editPseudotachylyteInfoImageView.setFitHeight(15);
			editPseudotachylyteInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographPseudotachylyteInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			});
			editPseudotachylyteInfoImageView.setPickOnBounds(true);
			pseudotachylyteInfoHBox.getChildren().add(editPseudotachylyteInfoImageView);

			//Fold Info
			HBox foldInfoHBox = new HBox();
			TitledPane foldInfoTitledPane = new TitledPane("Fold Info", foldInfoHBox);
			// Fold pane state is kept in foldInfoTitledPaneOpen.
			if (frontPageController.foldInfoTitledPaneOpen.equals(true)) {
				foldInfoTitledPane.setExpanded(true);
			} else {
				foldInfoTitledPane.setExpanded(false);
			}
			foldInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.foldInfoTitledPaneOpen = isNowExpanded;
			});
			foldInfoTitledPane.setPadding(new Insets(0));
			VBox foldInfoVBox = new VBox();
			foldInfoVBox.setPadding(new Insets(0));
			foldInfoVBox.setPrefWidth(500);
			foldInfoHBox.getChildren().add(foldInfoVBox);
			foldInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.foldInfo != null) {
				if ((frontPageController.currentMicrograph.foldInfo.folds != null) && (frontPageController.currentMicrograph.foldInfo.folds.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);
					for (FoldType thisFold : frontPageController.currentMicrograph.foldInfo.folds) {
						VBox thisVBox = new VBox();
						VBox.setVgrow(thisVBox, Priority.ALWAYS);
						thisVBox.setSpacing(3);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						Label mainLabel = new Label(thisFold.label);
						mainLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12));
						mainLabel.setUnderline(true);
						gridPane.add(mainLabel,1,rowNum,1,1);
						String detailString = "";
						String delimeter = "";
						// Inter-limb angles are joined with ', ', and the list is closed with ';
						// '. An 'Other' entry is replaced by interLimbAngleOther, or contributes
						// nothing when that is empty, so {'Open', 'Other'} with an empty Other
						// field gives 'Open; '.
						if ((thisFold.interLimbAngle != null) && (thisFold.interLimbAngle.length > 0)) {
							for (String thisAngle : thisFold.interLimbAngle) {
								if (!thisAngle.equals("Other")) {
									detailString = detailString + delimeter + thisAngle;
								} else {
									if ((thisFold.interLimbAngleOther != null) && (!thisFold.interLimbAngleOther.equals(""))) {
										detailString = detailString + delimeter + thisFold.interLimbAngleOther;
									}
								}
								delimeter = ", ";
							}
							detailString = detailString + "; ";
						}
						// Closure, style, continuity and facing share one rule: a normal value is
						// written as is, 'Other' is replaced by the matching Other field, and
						// 'Other' with a null Other field adds nothing.
						if (thisFold.closure != null) {
							if (!thisFold.closure.equals("Other")) {
								detailString = detailString + thisFold.closure + "; ";
							} else {
								if (thisFold.closureOther != null) {
									detailString = detailString + thisFold.closureOther + "; ";
								}
							}
						}
						// Axial trace, symmetry and vergence are written bare, without captions,
						// when non-empty.
						if ((thisFold.orientationAxialTrace != null) && (!thisFold.orientationAxialTrace.equals(""))) {
							detailString = detailString + thisFold.orientationAxialTrace + "; ";
						}
						if ((thisFold.symmetry != null) && (!thisFold.symmetry.equals(""))) {
							detailString = detailString + thisFold.symmetry + "; ";
						}
						if ((thisFold.vergence != null) && (!thisFold.vergence.equals(""))) {
							detailString = detailString + thisFold.vergence + "; ";
						}
						// Wavelength and amplitude carry captions and attach their unit directly
						// after the value.
						if ((thisFold.wavelength != null) && (!thisFold.wavelength.equals(""))) {
							detailString = detailString + "Wavelength: " + thisFold.wavelength + thisFold.wavelengthUnit + "; ";
						}
						if ((thisFold.amplitude != null) && (!thisFold.amplitude.equals(""))) {
							detailString = detailString + "Amplitude: " + thisFold.amplitude + thisFold.amplitudeUnit + "; ";
						}
						if (thisFold.foldStyle != null) {
							if (!thisFold.foldStyle.equals("Other")) {
								detailString = detailString + thisFold.foldStyle + "; ";
							} else {
								if (thisFold.foldStyleOther != null) {
									detailString = detailString + thisFold.foldStyleOther + "; ";
								}
							}
						}
						if (thisFold.foldContinuity != null) {
							if (!thisFold.foldContinuity.equals("Other")) {
								detailString = detailString + thisFold.foldContinuity + "; ";
							} else {
								if (thisFold.foldContinuityOther != null) {
									detailString = detailString + thisFold.foldContinuityOther + "; ";
								}
							}
						}
						if (thisFold.facing != null) {
							if (!thisFold.facing.equals("Other")) {
								detailString = detailString + thisFold.facing + "; ";
							} else {
								if (thisFold.facingOther != null) {
									detailString = detailString + thisFold.facingOther + "; ";
								}
							}
						}
						Label thisLabel = new Label(detailString);
						thisLabel.setMaxWidth(500);
						thisLabel.setWrapText(true);
						thisVBox.getChildren().add(thisLabel);
						gridPane.add(thisVBox,1,rowNum+1,1,1);
						rowNum = rowNum + 2;
					}
					foldInfoVBox.getChildren().add(gridPane);
				}
				frontPageController.detailsVBox.getChildren().add(foldInfoTitledPane);
				if ((frontPageController.currentMicrograph.foldInfo.notes != null) && (!frontPageController.currentMicrograph.foldInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox foldNotesHBox = new HBox();
					foldNotesHBox.setAlignment(Pos.CENTER_LEFT);
					foldNotesHBox.setSpacing(5);
					foldNotesHBox.getChildren().add(frontPageController.newNotesLabel("Fold Notes"));
					Hyperlink foldNotesHyperLink = new Hyperlink();
					foldNotesHyperLink.setPadding(new Insets(0,0,0,0));
					foldNotesHyperLink.setText("(edit)");
					foldNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographFoldInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					foldNotesHBox.getChildren().add(foldNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(foldNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.foldInfo.notes);
				}
			} else {
				foldInfoVBox.getChildren().add(new Label("Fold Info not set."));
			}
			ImageView editFoldInfoImageView = new ImageView(editImage);
			editFoldInfoImageView.setFitWidth(15);
			editFoldInfoImageView.setFitHeight(15);
			editFoldInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographFoldInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editFoldInfoImageView.setPickOnBounds(true);
			foldInfoHBox.getChildren().add(editFoldInfoImageView);

			//Fracture Info
			HBox fractureInfoHBox = new HBox();
			TitledPane fractureInfoTitledPane = new TitledPane("Fracture Info", fractureInfoHBox);
			// Fracture pane state is kept in fractureInfoTitledPaneOpen.
			if (frontPageController.fractureInfoTitledPaneOpen.equals(true)) {
				fractureInfoTitledPane.setExpanded(true);
			} else {
				fractureInfoTitledPane.setExpanded(false);
			}
			fractureInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.fractureInfoTitledPaneOpen = isNowExpanded;
			});
			fractureInfoTitledPane.setPadding(new Insets(0));
			VBox fractureInfoVBox = new VBox();
			fractureInfoVBox.setPadding(new Insets(0));
			fractureInfoVBox.setPrefWidth(500);
			fractureInfoHBox.getChildren().add(fractureInfoVBox);
			fractureInfoHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.fractureInfo != null) {
				if ((frontPageController.currentMicrograph.fractureInfo.fractures != null)) {
				}
				if ((frontPageController.currentMicrograph.fractureInfo.fractures != null) && (frontPageController.currentMicrograph.fractureInfo.fractures.length > 0 )) {
					Integer rowNum = 0;
					GridPane gridPane = new GridPane();
					gridPane.setHgap(3);
					gridPane.setVgap(3);

					for (int i=0; i<frontPageController.currentMicrograph.fractureInfo.fractures.length; i++) {
						FractureType fracture = frontPageController.currentMicrograph.fractureInfo.fractures[i];
						String detailString = "";
						// Granularity is always the first part of the row, written as its raw
						// value.
						detailString = detailString + fracture.granularity + "; ";
						if ((fracture.mineralogy != null) && (!fracture.mineralogy.equals(""))) {
							detailString = detailString + fracture.mineralogy + "; ";
						}
						// Only three kinematic types add a part, each with its own measurements:
						// opening adds an aperture, shear an offset, and hybrid both. A hybrid
						// with aperture 1 and offset 2, both in 'mm', adds 'Hybrid Aperture: 1 mm
						// Offset: 2 mm; '. Other types add nothing here.
						if (fracture.kinematicType.equals("Opening (Mode I)")) {
							detailString = detailString + fracture.kinematicType;
							if (fracture.openingAperture != null) {
								detailString = detailString + " Aperture: " + fracture.openingAperture + " " + fracture.openingApertureUnit;
							}
							detailString = detailString + "; ";
						}
						if (fracture.kinematicType.equals("Shear (Modes II and III)")) {
							detailString = detailString + fracture.kinematicType;
							if (fracture.shearOffset != null) {
								detailString = detailString + " Offset: " + fracture.shearOffset + " " + fracture.shearOffsetUnit;
							}
							detailString = detailString + "; ";
						}
						if (fracture.kinematicType.equals("Hybrid")) {
							detailString = detailString + fracture.kinematicType;
							if (fracture.hybridAperture != null) {
								detailString = detailString + " Aperture: " + fracture.hybridAperture + " " + fracture.hybridApertureUnit;
							}
							if (fracture.hybridOffset != null) {
								detailString = detailString + " Offset: " + fracture.hybridOffset + " " + fracture.hybridOffsetUnit;
							}
							detailString = detailString + "; ";
						}
						// The sealed/healed flag always closes the row, as Yes or No.
						if (fracture.sealedHealed == true) {
							detailString = detailString + " Sealed/Healed: Yes; ";
						} else {
							detailString = detailString + " Sealed/Healed: No; ";
						}
						Label showLabel = new Label(detailString);
						showLabel.setWrapText(true);
						Label dotLabel = new Label("\u2022");
						gridPane.add(dotLabel,0,rowNum,1,1);
						GridPane.setValignment(dotLabel, VPos.TOP);
						gridPane.add(showLabel, 1, rowNum, 1, 1);
						rowNum++;
					}
					fractureInfoVBox.getChildren().add(gridPane);
				}
				frontPageController.detailsVBox.getChildren().add(fractureInfoTitledPane);
				if ((frontPageController.currentMicrograph.fractureInfo.notes != null) && (!frontPageController.currentMicrograph.fractureInfo.notes.equals(""))) {
					frontPageController.addNotesSeparator();
					HBox fractureNotesHBox = new HBox();
					fractureNotesHBox.setAlignment(Pos.CENTER_LEFT);
					fractureNotesHBox.setSpacing(5);
					fractureNotesHBox.getChildren().add(frontPageController.newNotesLabel("Fracture Notes"));
					Hyperlink fractureNotesHyperLink = new Hyperlink();
					fractureNotesHyperLink.setPadding(new Insets(0,0,0,0));
					fractureNotesHyperLink.setText("(edit)");
					fractureNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographFractureInfo(frontPageController.currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						} catch (SQLException ex) {
							ex.printStackTrace();
						}
					});
					fractureNotesHBox.getChildren().add(fractureNotesHyperLink);
					frontPageController.allNotesVBox.getChildren().add(fractureNotesHBox);
					frontPageController.addNotesText(frontPageController.currentMicrograph.fractureInfo.notes);
				}
			} else {
				fractureInfoVBox.getChildren().add(new Label("Fracture Info not set."));
			}
			ImageView editFractureInfoImageView = new ImageView(editImage);
			editFractureInfoImageView.setFitWidth(15);
			editFractureInfoImageView.setFitHeight(15);
			editFractureInfoImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographFractureInfo(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			});
			editFractureInfoImageView.setPickOnBounds(true);
			fractureInfoHBox.getChildren().add(editFractureInfoImageView);


			//Notes
			HBox notesHBox = new HBox();
			TitledPane notesTitledPane = new TitledPane("Notes", notesHBox);
			// Notes pane state is kept in notesTitledPaneOpen.
			if (frontPageController.notesTitledPaneOpen.equals(true)) {
				notesTitledPane.setExpanded(true);
			} else {
				notesTitledPane.setExpanded(false);
			}
			notesTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.notesTitledPaneOpen = isNowExpanded;
			});
			notesTitledPane.setPadding(new Insets(0));
			VBox notesVBox = new VBox();
			notesVBox.setPadding(new Insets(0));
			notesVBox.setPrefWidth(500);
			notesHBox.getChildren().add(notesVBox);
			notesHBox.setPadding(new Insets(3));
			// The Notes pane is shown only for non-empty notes, as a read-only wrapping text area
			// of 240 by 180.
			if ((frontPageController.currentMicrograph.notes != null) && (!frontPageController.currentMicrograph.notes.equals(""))) {
				TextArea notesTextArea = new TextArea();
				notesTextArea.setText(frontPageController.currentMicrograph.notes);
				notesTextArea.setPrefWidth(240);
				notesTextArea.setPrefHeight(180);
				notesTextArea.setWrapText(true);
				notesTextArea.setEditable(false);
				// Clicking the read-only area opens the notes editor, since the text cannot be
				// changed in place.
				notesTextArea.setOnMouseClicked(e -> {
					try {
						frontPageController.doEditMicrographNotes();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				notesVBox.getChildren().add(notesTextArea);
				frontPageController.detailsVBox.getChildren().add(notesTitledPane);
			} else {
				notesVBox.getChildren().add(new Label("Notes not set."));
			}
			ImageView editNotesImageView = new ImageView(editImage);
			editNotesImageView.setFitWidth(15);
			editNotesImageView.setFitHeight(15);
			editNotesImageView.setOnMouseClicked(e -> {
				try {
					frontPageController.doEditMicrographNotes();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editNotesImageView.setPickOnBounds(true);
			notesHBox.getChildren().add(editNotesImageView);

			//Associated Files
			HBox associatedFilesHBox = new HBox();
			TitledPane associatedFilesTitledPane = new TitledPane("Associated Files", associatedFilesHBox);
			// Associated files pane state is kept in associatedFilesTitledPaneOpen.
			if (frontPageController.associatedFilesTitledPaneOpen.equals(true)) {
				associatedFilesTitledPane.setExpanded(true);
			} else {
				associatedFilesTitledPane.setExpanded(false);
			}
			associatedFilesTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.associatedFilesTitledPaneOpen = isNowExpanded;
			});
			associatedFilesTitledPane.setPadding(new Insets(0));
			VBox associatedFilesVBox = new VBox();
			associatedFilesVBox.setPadding(new Insets(0));
			associatedFilesVBox.setPrefWidth(500);
			associatedFilesHBox.getChildren().add(associatedFilesVBox);
			associatedFilesHBox.setPadding(new Insets(3));
			// The Associated Files, Links and Tags panes are always added, with a 'not set' line
			// when their arrays are null or empty.
			if (frontPageController.currentMicrograph.associatedFiles != null) {
				if (frontPageController.currentMicrograph.associatedFiles.length > 0) {
					GridPane gridPane = new GridPane();
					gridPane.setHgap(0);
					gridPane.setVgap(0);
					Integer fileRowNum = 0;
					// Each file takes one grid row with its name link, its type link and a
					// download icon. When it has notes, a read-only text area takes the next row,
					// so a first file with notes fills rows 0 and 1 and a second file without
					// notes lands on row 2.
					for (AssociatedFileType thisFile : frontPageController.currentMicrograph.associatedFiles) {
						Hyperlink fileHyperlink = new Hyperlink();
						fileHyperlink.setPadding(new Insets(0,0,0,0));
						fileHyperlink.setText(thisFile.fileName);
						// Both links open the same file. The loop variable is captured per
						// iteration, so each handler refers to its own file.
						fileHyperlink.setOnAction(e -> {
							frontPageController.showAssociatedFile(thisFile);
						});
						Hyperlink typeHyperlink = new Hyperlink();
						typeHyperlink.setPadding(new Insets(0,0,0,0));
						typeHyperlink.setText("(" + thisFile.fileType + ")");
						// A minimum width of 90 keeps the type link from collapsing when the name
						// is long, so the download icon stays in view.
						typeHyperlink.setMinWidth(90);
						typeHyperlink.setOnAction(e -> {
							frontPageController.showAssociatedFile(thisFile);
						});
						HBox linksHBox = new HBox();
						// The download image is loaded again for each file. Its click opens the
						// associated-files directory, not the single file.
						Image downloadImage = new Image("org/pritara/images/icons8-download-96.png");
						ImageView downloadImageView = new ImageView(downloadImage);
						downloadImageView.setFitWidth(15);
						downloadImageView.setFitHeight(15);
						downloadImageView.setOnMouseClicked(e -> {
							frontPageController.showAssociatedFileDirectory();
						});
						downloadImageView.setPickOnBounds(true);
						linksHBox.getChildren().addAll(fileHyperlink,typeHyperlink,downloadImageView);
						gridPane.add(linksHBox, 0, fileRowNum, 1,1);
						if ((thisFile.notes != null) && (!thisFile.notes.equals(""))) {
							TextArea notesTextArea = new TextArea();
							notesTextArea.setText(thisFile.notes);
							notesTextArea.setPrefWidth(240);
							notesTextArea.setPrefHeight(100);
							notesTextArea.setWrapText(true);
							notesTextArea.setEditable(false);
							fileRowNum = fileRowNum + 1;
							gridPane.add(notesTextArea, 0, fileRowNum, 1,1);
						}
						fileRowNum = fileRowNum + 1;
					}
					associatedFilesVBox.getChildren().add(gridPane);
				} else {
					associatedFilesVBox.getChildren().add(new Label("Associated Files not set."));
				}
			} else {
				associatedFilesVBox.getChildren().add(new Label("Associated Files not set."));
			}
			ImageView editAssociatedFilesImageView = new ImageView(editImage);
			editAssociatedFilesImageView.setFitWidth(15);
			editAssociatedFilesImageView.setFitHeight(15);
			editAssociatedFilesImageView.setOnMouseClicked(e -> {
				try {
					// Opens the associated-files editor for the micrograph current at click time.
					frontPageController.doEditMicrographAssociatedFiles(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editAssociatedFilesImageView.setPickOnBounds(true);
			associatedFilesHBox.getChildren().add(editAssociatedFilesImageView);
			frontPageController.detailsVBox.getChildren().add(associatedFilesTitledPane);

			//Links
			HBox linksHBox = new HBox();
			TitledPane linksTitledPane = new TitledPane("Links", linksHBox);
			// Links pane state is kept in linksTitledPaneOpen.
			if (frontPageController.linksTitledPaneOpen.equals(true)) {
				linksTitledPane.setExpanded(true);
			} else {
				linksTitledPane.setExpanded(false);
			}
			linksTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.linksTitledPaneOpen = isNowExpanded;
			});
			linksTitledPane.setPadding(new Insets(0));
			VBox linksVBox = new VBox();
			linksVBox.setPadding(new Insets(0));
			linksVBox.setPrefWidth(500);
			linksHBox.getChildren().add(linksVBox);
			linksHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.links != null) {
				if (frontPageController.currentMicrograph.links.length > 0) {
					GridPane gridPane = new GridPane();
					gridPane.setHgap(0);
					gridPane.setVgap(0);
					Integer linkRowNum = 0;
					// One hyperlink per link, in array order, each on its own grid row.
					for (LinkType thisLink : frontPageController.currentMicrograph.links) {
						Hyperlink fileHyperlink = new Hyperlink();
						fileHyperlink.setPadding(new Insets(0,0,0,0));
						fileHyperlink.setText(thisLink.label);
						fileHyperlink.setOnAction(e -> {
							// The URL is printed to standard output before opening. A string that
							// is not a valid URI raises URISyntaxException, which is printed, and
							// nothing opens.
							System.out.println("link url: " + thisLink.url);
							URI newURI = null;
							try {
								newURI = new URI(thisLink.url);
								Desktop.getDesktop().browse(newURI);
							} catch (URISyntaxException | IOException ex) {
								ex.printStackTrace();
							}
						});
						gridPane.add(fileHyperlink, 0, linkRowNum, 1,1);
						linkRowNum = linkRowNum + 1;
					}
					linksVBox.getChildren().add(gridPane);
				} else {
					linksVBox.getChildren().add(new Label("Links not set."));
				}
			} else {
				linksVBox.getChildren().add(new Label("Links not set."));
			}
			ImageView editLinksImageView = new ImageView(editImage);
			editLinksImageView.setFitWidth(15);
			editLinksImageView.setFitHeight(15);
			editLinksImageView.setOnMouseClicked(e -> {
				try {
					// Opens the links editor for the micrograph current at click time.
					frontPageController.doEditMicrographLinks(frontPageController.currentMicrograph);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			});
			editLinksImageView.setPickOnBounds(true);
			linksHBox.getChildren().add(editLinksImageView);
			frontPageController.detailsVBox.getChildren().add(linksTitledPane);

			//Tags
			HBox tagsHBox = new HBox();
			TitledPane tagsTitledPane = new TitledPane("Tags", tagsHBox);
			// Tags pane state is kept in tagsTitledPaneOpen.
			if (frontPageController.tagsTitledPaneOpen.equals(true)) {
				tagsTitledPane.setExpanded(true);
			} else {
				tagsTitledPane.setExpanded(false);
			}
			tagsTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
				frontPageController.tagsTitledPaneOpen = isNowExpanded;
			});
			tagsTitledPane.setPadding(new Insets(0));
			VBox tagsVBox = new VBox();
			tagsVBox.setPadding(new Insets(0));
			tagsVBox.setPrefWidth(500);
			tagsHBox.getChildren().add(tagsVBox);
			tagsHBox.setPadding(new Insets(3));
			if (frontPageController.currentMicrograph.tags != null) {
				// The micrograph's own tags array is used only to decide that tags exist; the tags
				// shown are fetched again by micrograph id. A lookup failure prints the error and
				// keeps any headers already added.
				if (frontPageController.currentMicrograph.tags.length > 0) {
					try {
						TagType[] tags = straboMicroData.getMicrographTags(frontPageController.currentMicrograph.id);
						// Tags are grouped under headers in a fixed order: Conceptual,
						// Documentation, Rosetta, Experimental Apparatus, Other and No Type
						// Specified. A header appears only when tagTypeExists finds a tag of that
						// type, and tags whose type is none of these six are not listed.
						String tagType = "Conceptual";
						if (straboMicroUtil.tagTypeExists(tags, tagType)) {
							Label headerLabel = new Label(tagType);
							// The header's look comes from the 'sideTagHeader' style class in the
							// scene's stylesheet.
							headerLabel.getStyleClass().add("sideTagHeader");
							tagsVBox.getChildren().add(headerLabel);
							for (TagType tag : tags) {
								if (tag.tagType.equals(tagType)) {
									String tagString = tag.name;
									// A conceptual tag shows its name, then ' - ' and its subtype
									// when set, then the other-concept text only for the 'Other
									// Concept' subtype. Name 'N', subtype 'Other Concept' and
									// otherConcept 'X' give 'N - Other Concept - X'.
									if (tag.tagSubtype != null) {
										tagString = tagString + " - " + tag.tagSubtype;
										if (tag.tagSubtype.equals("Other Concept")) {
											if (tag.otherConcept != null) {
												tagString = tagString + " - " + tag.otherConcept;
											}
										}
									}
									Label tagLabel = new Label(tagString);
									// A 10 pixel left inset sets each tag under its header.
									tagLabel.setPadding(new Insets(0, 0, 0, 10));
									tagsVBox.getChildren().add(tagLabel);
								}
							}
						}
						tagType = "Documentation";
						if (straboMicroUtil.tagTypeExists(tags, tagType)) {
							Label headerLabel = new Label(tagType);
							headerLabel.getStyleClass().add("sideTagHeader");
							tagsVBox.getChildren().add(headerLabel);
							for (TagType tag : tags) {
								if (tag.tagType.equals(tagType)) {
									String tagString = tag.name;
									// Documentation tags follow the conceptual rule, with 'Other
									// Documentation' and otherDocumentation in place of the
									// concept fields.
									if (tag.tagSubtype != null) {
										tagString = tagString + " - " + tag.tagSubtype;
										if (tag.tagSubtype.equals("Other Documentation")) {
											if (tag.otherDocumentation != null) {
												tagString = tagString + " - " + tag.otherDocumentation;
											}
										}
									}
									Label tagLabel = new Label(tagString);
									tagLabel.setPadding(new Insets(0, 0, 0, 10));
									tagsVBox.getChildren().add(tagLabel);
								}
							}
						}
						tagType = "Rosetta";
						if (straboMicroUtil.tagTypeExists(tags, tagType)) {
							Label headerLabel = new Label(tagType);
							headerLabel.getStyleClass().add("sideTagHeader");
							tagsVBox.getChildren().add(headerLabel);
							for (TagType tag : tags) {
								if (tag.tagType.equals(tagType)) {
									// Rosetta, Experimental Apparatus and No Type Specified tags
									// show only their name.
									String tagString = tag.name;
									Label tagLabel = new Label(tagString);
									tagLabel.setPadding(new Insets(0, 0, 0, 10));
									tagsVBox.getChildren().add(tagLabel);
								}
							}
						}
						tagType = "Experimental Apparatus";
						if (straboMicroUtil.tagTypeExists(tags, tagType)) {
							Label headerLabel = new Label(tagType);
							headerLabel.getStyleClass().add("sideTagHeader");
							tagsVBox.getChildren().add(headerLabel);
							for (TagType tag : tags) {
								if (tag.tagType.equals(tagType)) {
									String tagString = tag.name;
									Label tagLabel = new Label(tagString);
									tagLabel.setPadding(new Insets(0, 0, 0, 10));
									tagsVBox.getChildren().add(tagLabel);
								}
							}
						}
						tagType = "Other";
						if (straboMicroUtil.tagTypeExists(tags, tagType)) {
							Label headerLabel = new Label(tagType);
							headerLabel.getStyleClass().add("sideTagHeader");
							tagsVBox.getChildren().add(headerLabel);
							for (TagType tag : tags) {
								if (tag.tagType.equals(tagType)) {
									String tagString = tag.name;
									// For the 'Other' group, the tag's own otherTagType is
									// appended after ' - ' when set.
									if (tag.otherTagType != null) {
										tagString = tagString+ " - " + tag.otherTagType;
									}
									Label tagLabel = new Label(tagString);
									tagLabel.setPadding(new Insets(0, 0, 0, 10));
									tagsVBox.getChildren().add(tagLabel);
								}
							}
						}
						tagType = "No Type Specified";
						if (straboMicroUtil.tagTypeExists(tags, tagType)) {
							Label headerLabel = new Label(tagType);
							headerLabel.getStyleClass().add("sideTagHeader");
							tagsVBox.getChildren().add(headerLabel);
							for (TagType tag : tags) {
								if (tag.tagType.equals(tagType)) {
									String tagString = tag.name;
									Label tagLabel = new Label(tagString);
									tagLabel.setPadding(new Insets(0, 0, 0, 10));
									tagsVBox.getChildren().add(tagLabel);
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					tagsVBox.getChildren().add(new Label("Tags not set."));
				}
			} else {
				tagsVBox.getChildren().add(new Label("Tags not set."));
			}
			ImageView editTagsImageView = new ImageView(editImage);
			editTagsImageView.setFitWidth(15);
			editTagsImageView.setFitHeight(15);
			editTagsImageView.setOnMouseClicked(e -> {
				try {
					// The tags editor can throw IOException or SQLException. Both are printed, and
					// the panel stays as it is.
					frontPageController.doEditMicrographTags();
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			});
			editTagsImageView.setPickOnBounds(true);
			tagsHBox.getChildren().add(editTagsImageView);
			// Tags is the last pane added, so it is always at the bottom of the details list.
			frontPageController.detailsVBox.getChildren().add(tagsTitledPane);
		});
	}

	/**
	 * The phase groups without every group that holds the same phases, in the same order, as
	 * phases. The groups are compared by content, since each lookup builds new arrays.
	 */
	private static String[][] withoutPhaseGroup(String[][] groups, String[] phases) {
		// Arrays.equals compares element by element in order, so groups
		// {{'A','B'},{'B','A'},{'C'}} with phases {'A','B'} become {{'B','A'},{'C'}}. A new array
		// is returned and the input is left unchanged, and an empty input gives an empty result.
		return Arrays.stream(groups).filter(group -> !Arrays.equals(group, phases)).toArray(String[][]::new);
	}
}
