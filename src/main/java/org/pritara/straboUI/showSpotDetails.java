/*
 * Rebuilds the front page's view of one spot: a header with breadcrumbs and a delete icon, the
 * add-data controls, and a column of collapsible panes for project, sample and spot metadata and
 * for each kind of recorded observation. A second column collects the notes fields, each with an
 * "(edit)" link. The entry point, show, reloads the spot by id through straboMicroData and does
 * all UI work inside one Platform.runLater task, so the controller's detailsVBox and allNotesVBox
 * fill strictly in code order. Each pane reads its expanded state from a Boolean field on the
 * controller and writes every toggle back, so that state carries over from one rebuild to the
 * next. Edit icons and links hand work to the controller's edit methods, and implode is a small
 * comma-joining helper used by the pseudotachylyte section.
 */
package org.pritara.straboUI;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Control;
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
import org.pritara.datatypes.IntraGrainTexturalFeatureType;
import org.pritara.datatypes.IntraGrainType;
import org.pritara.datatypes.LinkType;
import org.pritara.datatypes.LithologyType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.PseudotachylyteType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.TagType;
import org.pritara.datatypes.VeinSubType;
import org.pritara.datatypes.VeinType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Holds only static members and keeps no state of its own. Everything the view shows or has to
 * remember between calls lives on the FrontPageController passed to show: the current spot and
 * sample, the containers being filled, the pane expansion flags and the reusable search controls.
 * The class can be called from anywhere that has a controller, but the work it queues always runs
 * on the JavaFX application thread.
 */
public class showSpotDetails {
	/**
	 * Joins the values with ", " between them, with nothing before the first or after the last:
	 * {"Acicular", "Tabular"} gives "Acicular, Tabular". A single value comes back unchanged and
	 * an empty array gives the empty string. The firstVal flag is what keeps the separator off the
	 * front of the result. A null array is not accepted, because the for-each loop dereferences
	 * it. Within this class it is used only for crystallite shapes, while the other lists go
	 * through straboMicroUtil.implode or String.join.
	 */
	public static String implode(String[] inArray) {
		Boolean firstVal = true;
		String outString = "";
		for(String thisVal : inArray) {
			if (firstVal) {
				outString += thisVal;
				firstVal = false;
			} else {
				outString += ", "+thisVal;
			}
		}
		return outString;
	}
	/**
	 * Replaces the whole spot view. The details VBox and the notes VBox are both cleared and
	 * rebuilt from a fresh copy of the spot. Only inSpot.id is read from the argument; every
	 * displayed value comes from straboMicroData.getSpot. All the work is queued with
	 * Platform.runLater, so this method returns before anything is rebuilt. The body never raises
	 * the IOException in the signature: load failures inside the lambda are printed; a failed spot
	 * load ends the build, and other failures let it go on.
	 */
	public static void show(FrontPageController frontPageController, final SpotMetadataType inSpot) throws IOException {
        // Rebuild the spot details and notes panels on the FX thread
        Platform.runLater(() -> {
            // spot starts as null and is assigned inside the try, so it is not effectively final.
            // Java lambdas may capture only effectively final locals, which is why the click
            // handlers further down capture the copies finalSpot, finalSpot1 and finalSpot2
            // instead of spot itself. Any new handler that needs the spot must capture one of
            // those copies, or a new final copy made the same way.
            SpotMetadataType spot = null;
            try {
                // The spot is re-read by id rather than taken from inSpot, so the view reflects
                // stored data even if the caller's object is stale. The result is also stored as
                // useCurrentSpot. The faults/shear-zones and extinction sections read that field
                // instead of the local spot, and their edit handlers read it when clicked. They
                // therefore act on whichever spot the controller holds at click time, not on a
                // captured copy.
                spot = straboMicroData.getSpot(inSpot.id);
                frontPageController.useCurrentSpot = spot;
            } catch (IOException e) {
                e.printStackTrace();
                // Returning here happens before anything has been cleared. The previous contents
                // of detailsVBox and allNotesVBox stay on screen, and highlightSpot is not called.
                // A failed load leaves the old view and highlight untouched, not a half-built one.
                return;
            }
            frontPageController.highlightSpot(spot);
            // From here on every node is appended to detailsVBox, so the on-screen order of the
            // sections is exactly the order of the add calls that follow. Moving a block of this
            // method moves its pane up or down the column. Panes that are only attached under a
            // condition keep their relative position when they are present.
            frontPageController.detailsVBox.getChildren().clear();
            // Marks for the controller that the details column now shows a spot rather than a
            // micrograph. It is set after the clear and before any pane is built, so it already
            // reads "spot" while the rest of the build runs.
            frontPageController.micrographOrSpotDetails = "spot";
            VBox searchTermVBox = new VBox();
            TextFlow flow = null;
            try {
                // getSpotBreadcrumbs builds the header text for the loaded spot. If it throws, the
                // stack trace is printed and an empty TextFlow fills the grid's first cell
                // instead, so the header grid and the delete icon beside it still appear. Unlike a
                // failed spot load, this failure does not stop the build.
                flow = frontPageController.getSpotBreadcrumbs(spot);
            } catch (IOException e) {
                e.printStackTrace();
                flow = new TextFlow();
            }
            // A string with no URL scheme is resolved by JavaFX Image as a classpath resource, so
            // the icon is read from the packaged resources. This image is used only for the delete
            // icon; the edit and download icons load their own images further down.
            final Image topImage = new Image("org/pritara/images/icons8-delete-bin-96.png");
            ImageView topImageView = new ImageView(topImage);
            topImageView.setFitWidth(20);
            topImageView.setFitHeight(20);
            // setPickOnBounds(true) makes the whole 20x20 box react to clicks, including the
            // transparent pixels around the drawn bin, so the small icon is easier to hit. Every
            // clickable icon in this method sets the same flag.
            topImageView.setPickOnBounds(true);
            // Delete is wired to inSpot.id, the id this view was opened for. It is the same id
            // used to load the spot at the top, so it matches the record shown here.
            topImageView.setOnMouseClicked(e -> frontPageController.deleteSpot(inSpot.id));
            // Two fixed columns of 250 and 20 pixels plus the 5-pixel gap come to 275, inside the
            // 280-pixel preferred width. The breadcrumbs take the wide left column and the delete
            // icon takes the narrow right one. The icon is aligned to the top of its cell, so it
            // stays level with the first breadcrumb line when the text wraps onto more lines.
            GridPane topGridPane = new GridPane();
            topGridPane.setPrefWidth(280.0);
            ColumnConstraints column1 = new ColumnConstraints(250);
            topGridPane.getColumnConstraints().add(column1);
            ColumnConstraints column2 = new ColumnConstraints(20);
            topGridPane.getColumnConstraints().add(column2);
            topGridPane.setHgap(5);
            topGridPane.setVgap(5);
            topGridPane.add(flow, 0, 0, 1, 1);
            topGridPane.add(topImageView, 1, 0, 1, 1);
            GridPane.setValignment(topImageView, VPos.TOP);
            frontPageController.detailsVBox.getChildren().add(topGridPane);
            frontPageController.detailsVBox.getChildren().add(new Separator());
            final javafx.scene.control.Label addDataLabel = new Label("Add Data:");
            addDataLabel.setStyle("-fx-font-weight: bold;");
            searchTermVBox.getChildren().add(addDataLabel);
            searchTermVBox.getChildren().add(new Separator());
            final javafx.scene.control.Label searchTermLabel = new Label("Search by Data Type:");
            searchTermLabel.setFont(new Font("System", 11));
            searchTermVBox.getChildren().add(searchTermLabel);
            // modalSpotAutoField and, below, spotModalChoiceBox are long-lived controls owned by
            // the controller, not created here. A JavaFX node has a single parent, so adding them
            // to the new boxes takes them out of the boxes built by the previous call. That is why
            // they are re-added on every rebuild, and why they must not also be placed in another
            // container that is meant to stay on screen.
            searchTermVBox.getChildren().add(frontPageController.modalSpotAutoField);
            frontPageController.detailsVBox.getChildren().add(searchTermVBox);
            HBox modalChoiceHBox = new HBox();
            modalChoiceHBox.setAlignment(Pos.CENTER_LEFT);
            // The 30-pixel left inset and the CENTER_LEFT alignment place the "or" label and the
            // data-type choice box indented under the search field, as an alternative way to pick
            // a data type.
            modalChoiceHBox.setPadding(new Insets(0, 0, 0, 30));
            modalChoiceHBox.setSpacing(20);
            final javafx.scene.control.Label orLabel = new Label("or");
            modalChoiceHBox.getChildren().add(orLabel);
            modalChoiceHBox.getChildren().add(frontPageController.spotModalChoiceBox);
            frontPageController.detailsVBox.getChildren().add(modalChoiceHBox);
            VBox existingDataVBox = new VBox();
            existingDataVBox.getChildren().add(new Separator());
            final javafx.scene.control.Label existingDataLabel = new Label("Existing Data:");
            existingDataLabel.setStyle("-fx-font-weight: bold;");
            existingDataVBox.getChildren().add(existingDataLabel);
            existingDataVBox.getChildren().add(new Separator());
            frontPageController.detailsVBox.getChildren().add(existingDataVBox);

            // The notes column is made visible and emptied before any notes block is added.
            // showNotesSeparator is reset to false for the new build, and the scroll position
            // returns to the top, so a new spot's notes are shown from their first block rather
            // than where the last spot was left.
            frontPageController.detailedNotesHBox.setVisible(true);
            frontPageController.allNotesVBox.getChildren().clear();
            frontPageController.showNotesSeparator = false;
            frontPageController.notesScrollPane.setVvalue(0);

            // Every metadata pane below follows one pattern: an HBox holding a VBox of rows on the
            // left and an edit icon on the right, wrapped in a TitledPane. The 240-pixel minimum
            // and maximum width pins the project rows to a fixed column, so the edit icon sits
            // just to their right.
            final HBox projectDataHBox = new HBox();
            final VBox projectDataVBox = new VBox();
            projectDataVBox.setMinWidth(240.0);
            projectDataVBox.setMaxWidth(240.0);
            final TitledPane projectDataTitledPane = new TitledPane("Project/Dataset Metadata", projectDataHBox);
            // The initial expanded state is copied from a Boolean field on the controller, and the
            // listener below writes each user toggle back to that field. Because every pane is
            // rebuilt on each call, those fields are what keep a pane open or closed when the user
            // moves to another spot. Each pane in this method has its own field, so a new pane
            // needs a new field and both halves of this pattern.
            if (frontPageController.projectDataTitledPaneOpen.equals(true)) {
                projectDataTitledPane.setExpanded(true);
            } else {
                projectDataTitledPane.setExpanded(false);
            }
            projectDataTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.projectDataTitledPaneOpen = isNowExpanded;
            });

            // The project rows come from currentProject and the dataset row from currentDataset on
            // the controller, not from the spot. They are therefore the same for every spot in a
            // project. How a null or empty value is rendered is left to addLabelValueRow.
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

            // The separator divides the project rows from the single dataset row inside the same
            // pane.
            projectDataVBox.getChildren().add(new Separator());
            frontPageController.addLabelValueRow("Dataset Name:", frontPageController.currentDataset.name, projectDataVBox);

            projectDataHBox.getChildren().add(projectDataVBox);
            final Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
            ImageView editprojectDataImageView = new ImageView(editImage);
            editprojectDataImageView.setFitWidth(15);
            editprojectDataImageView.setFitHeight(15);
            editprojectDataImageView.setOnMouseClicked(e2 -> {
                // The project edit action is opened with the argument "micrograph", here and in
                // the project notes link below, while the sample edit actions further down pass
                // "spot". The string is passed unchanged to editProjectMetadata.
                frontPageController.editProjectMetadata("micrograph");
            });
            editprojectDataImageView.setPickOnBounds(true);
            projectDataHBox.getChildren().add(editprojectDataImageView);
            frontPageController.detailsVBox.getChildren().add(projectDataTitledPane);

            // Project notes are shown when the field is non-null, while the sample and spot notes
            // checks below also skip the empty string. Every notes block follows the same
            // sequence: addNotesSeparator, then a header row with the label and an "(edit)" link,
            // then addNotesText with the text. Blocks appear in allNotesVBox in the order this
            // method reaches them, so project notes come first.
            if (frontPageController.currentProject.notes != null) {
                frontPageController.addNotesSeparator();
                HBox projectNotesHBox = new HBox();
                projectNotesHBox.setAlignment(Pos.CENTER_LEFT);
                projectNotesHBox.setSpacing(5);
                projectNotesHBox.getChildren().add(frontPageController.newNotesLabel("Project Notes"));
                Hyperlink projectNotesHyperLink = new Hyperlink();
                projectNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                projectNotesHyperLink.setText("(edit)");
                projectNotesHyperLink.setOnAction(e2 -> {
                    frontPageController.editProjectMetadata("micrograph");
                });
                projectNotesHBox.getChildren().add(projectNotesHyperLink);
                frontPageController.allNotesVBox.getChildren().add(projectNotesHBox);
                frontPageController.addNotesText(frontPageController.currentProject.notes);
            }

            try {
                // The sample is looked up from the controller's current micrograph by
                // currentMicrograph.id, not from the spot. If the lookup throws, the stack trace
                // is printed and useCurrentSample keeps whatever sample the controller already
                // held. The sample pane below is then built from that older object.
                frontPageController.useCurrentSample = straboMicroData.getMicrographSample(frontPageController.currentMicrograph.id);
            } catch (IOException e) {
                e.printStackTrace();
            }

            final HBox sampleDataHBox = new HBox();
            final VBox sampleDataVBox = new VBox();
            sampleDataVBox.setMinWidth(240.0);
            sampleDataVBox.setMaxWidth(240.0);
            final TitledPane sampleDataTitledPane = new TitledPane("Sample Metadata", sampleDataHBox);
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
            // Longitude and latitude are numeric fields that may be null. Passing null to
            // String.valueOf(Object) yields the text "null", and these checks keep such rows out
            // of the pane altogether.
            if (frontPageController.useCurrentSample.longitude != null) {
                frontPageController.addLabelValueRow("Longitude:", String.valueOf(frontPageController.useCurrentSample.longitude), sampleDataVBox);
            }
            if (frontPageController.useCurrentSample.latitude != null) {
                frontPageController.addLabelValueRow("Latitude:", String.valueOf(frontPageController.useCurrentSample.latitude), sampleDataVBox);
            }
            // existsOnServer is a three-state Boolean. True adds a Yes row followed by a link to
            // view the sample in the browser. False and null both produce a No row, so a sample
            // that was never checked looks the same as one that is known to be absent.
            if (frontPageController.useCurrentSample.existsOnServer != null) {
                if (frontPageController.useCurrentSample.existsOnServer) {
                    frontPageController.addLabelValueRow("Exists on Server?:", "Yes", sampleDataVBox);
                    Hyperlink sampleHyperlink = new Hyperlink();
                    sampleHyperlink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    sampleHyperlink.setText ("View Sample at PritaRa.org");
                    sampleHyperlink.setOnAction(e2 -> {
                        URI newURI = null;
                        try {
                            // The address is built only when the link is clicked, from
                            // straboREST.getBaseURL() and the id of useCurrentSample at that
                            // moment, not at build time. A malformed address (URISyntaxException)
                            // or a failed browser launch (IOException) is printed and otherwise
                            // ignored, and the view stays as it was.
                            newURI = new URI(org.pritara.straboREST.straboREST.getBaseURL() + "/spotdetails/?s="+frontPageController.useCurrentSample.id);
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

            // Sample notes go to the notes column only when non-null and non-empty. The same text
            // is also listed among the sample rows as "Sample Notes:", so it shows in both places.
            if ((frontPageController.useCurrentSample.sampleNotes != null) && (!frontPageController.useCurrentSample.sampleNotes.equals(""))) {
                frontPageController.addNotesSeparator();
                HBox sampleNotesHBox = new HBox();
                sampleNotesHBox.setAlignment(Pos.CENTER_LEFT);
                sampleNotesHBox.setSpacing(5);
                sampleNotesHBox.getChildren().add(frontPageController.newNotesLabel("Sample Notes"));
                Hyperlink sampleNotesHyperLink = new Hyperlink();
                sampleNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                sampleNotesHyperLink.setText("(edit)");
                sampleNotesHyperLink.setOnAction(e2 -> {
                    try {
                        // Sample edits pass the id of useCurrentSample read at click time,
                        // together with "spot" as the calling view.
                        frontPageController.editSampleMetadata(frontPageController.useCurrentSample.id, "spot");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                sampleNotesHBox.getChildren().add(sampleNotesHyperLink);
                frontPageController.allNotesVBox.getChildren().add(sampleNotesHBox);
                frontPageController.addNotesText(frontPageController.useCurrentSample.sampleNotes);
            }

            // These rows are passed to addLabelValueRow whatever their value; whether an empty
            // value still produces a row depends on that method.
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

            // The sample VBox is placed before the edit icon, so the icon sits to the right of the
            // fixed 240-pixel column of sample rows.
            sampleDataHBox.getChildren().add(sampleDataVBox);
            // The same Image instance as the project pane's edit icon is reused here and for every
            // edit icon below. One Image can back any number of ImageView nodes, so the file is
            // read once per build instead of once per pane.
            ImageView editSampleDataImageView = new ImageView(editImage);
            editSampleDataImageView.setFitWidth(15);
            editSampleDataImageView.setFitHeight(15);
            editSampleDataImageView.setOnMouseClicked(e2 -> {
                try {
                    frontPageController.editSampleMetadata(frontPageController.useCurrentSample.id, "spot");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editSampleDataImageView.setPickOnBounds(true);
            sampleDataHBox.getChildren().add(editSampleDataImageView);
            frontPageController.detailsVBox.getChildren().add(sampleDataTitledPane);

            final VBox metadataVBox = new VBox();
            metadataVBox.setPrefWidth(500.0);
            final HBox metadataHBox = new HBox();
            metadataHBox.setPadding(new Insets(3.0));
            metadataHBox.getChildren().add(metadataVBox);
            ImageView editMetadataImageView = new ImageView(editImage);
            editMetadataImageView.setFitWidth(15);
            editMetadataImageView.setFitHeight(15);
            // The spot metadata icon, and the spot notes link below, call editSpotMetadata with
            // inSpot.id. They do not use the loaded spot object captured by the later handlers.
            editMetadataImageView.setOnMouseClicked(e1 -> {
                System.out.println("Edit Spot");
                try {
                    frontPageController.editSpotMetadata(inSpot.id);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editMetadataImageView.setPickOnBounds(true);
            metadataHBox.getChildren().add(editMetadataImageView);
            final TitledPane metadataTitledPane = new TitledPane("Spot Metadata", metadataHBox);
            if (frontPageController.metadataTitledPaneOpen.equals(true)) {
                metadataTitledPane.setExpanded(true);
            } else {
                metadataTitledPane.setExpanded(false);
            }
            metadataTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.metadataTitledPaneOpen = isNowExpanded;
            });
            frontPageController.addLabelValueRow("Name:", spot.name, metadataVBox);
            frontPageController.addLabelValueRow("ID:", spot.id, metadataVBox);
            try {
                // The stored date is parsed with a pattern whose T and Z are quoted literals.
                // Parsing and formatting therefore both use the JVM's default time zone, and the
                // displayed time normally repeats the stored clock digits: a value ending in
                // T14:05:09.123Z shows "14:05:09 UTC". If the string does not match the pattern,
                // ParseException is printed and neither the Date nor the Time row appears, while
                // the name and ID rows above remain.
                Date originalSpotDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(spot.date);
                String newSpotDate = new SimpleDateFormat("yyyy-MM-dd").format(originalSpotDate);
                frontPageController.addLabelValueRow("Date:", newSpotDate, metadataVBox);
                String newSpotTime = new SimpleDateFormat("HH:mm:ss' UTC'").format(originalSpotDate);
                frontPageController.addLabelValueRow("Time:", newSpotTime, metadataVBox);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The spot metadata pane is always attached, after the project and sample panes,
            // whatever the date parsing did.
            frontPageController.detailsVBox.getChildren().add(metadataTitledPane);

            // Spot notes become the third possible notes block, after project and sample notes.
            // The same text also feeds the read-only Notes pane near the end of this method.
            if ((spot.notes != null) && (!spot.notes.equals(""))) {
                frontPageController.addNotesSeparator();
                HBox spotNotesHBox = new HBox();
                spotNotesHBox.setAlignment(Pos.CENTER_LEFT);
                spotNotesHBox.setSpacing(5);
                spotNotesHBox.getChildren().add(frontPageController.newNotesLabel("Spot Notes"));
                Hyperlink spotNotesHyperLink = new Hyperlink();
                spotNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                spotNotesHyperLink.setText("(edit)");
                spotNotesHyperLink.setOnAction(e2 -> {
                    try {
                        frontPageController.editSpotMetadata(inSpot.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                spotNotesHBox.getChildren().add(spotNotesHyperLink);
                frontPageController.allNotesVBox.getChildren().add(spotNotesHBox);
                frontPageController.addNotesText(spot.notes);
            }

            final HBox mineralogyHBox = new HBox();
            final TitledPane mineralogyTitledPane = new TitledPane("Mineralogy/Lithology", mineralogyHBox);
            if (frontPageController.mineralogyTitledPaneOpen.equals(true)) {
                mineralogyTitledPane.setExpanded(true);
            } else {
                mineralogyTitledPane.setExpanded(false);
            }
            mineralogyTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.mineralogyTitledPaneOpen = isNowExpanded;
            });

            // The mineralogy pane and its inner boxes drop their default padding, and the HBox
            // adds back a uniform 3 pixels. Each observation pane below repeats these settings, so
            // they all line up with each other in the column.
            mineralogyTitledPane.setPadding(new Insets(0.0));
            final VBox mineralogyVBox = new VBox();
            mineralogyVBox.setPadding(new Insets(0.0));
            mineralogyVBox.setPrefWidth(500.0);
            mineralogyHBox.getChildren().add(mineralogyVBox);
            mineralogyHBox.setPadding(new Insets(3.0));
            // Each of the three nested checks falls back to "Mineralogy not set.". The same line
            // therefore appears for a missing mineralogy object, a missing mineral array and an
            // empty one. In those cases the pane is attached only if lithologies exist further
            // down.
            if (spot.mineralogy != null) {
                if (spot.mineralogy.minerals != null) {
                    if (spot.mineralogy.minerals.length > 0) {
                        final Label mineralHeadingLabel = new Label("Mineralogy:");
                        mineralHeadingLabel.setUnderline(true);
                        mineralogyVBox.getChildren().add(mineralHeadingLabel);
                        // Each mineral becomes one line. When a percentage is set, the operator
                        // code maps eq to "=", gt to ">" and lt to "<", and any other code leaves
                        // the qualifier empty: name Quartz, operator gt, percentage 40 gives
                        // "Quartz > 40 %". Without a percentage the line reads "Quartz present".
                        for (final MineralType mineral : spot.mineralogy.minerals) {
                            if (mineral.percentage != null) {
                                String mineralQualifier = "";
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
                        }
                        // The mineralogy pane is attached to the details here when at least one
                        // mineral exists; otherwise the lithology branch below attaches it when
                        // lithologies exist. Lithology lines below are still written into
                        // mineralogyVBox in every case, and the edit icon is still appended to its
                        // HBox.
                        frontPageController.detailsVBox.getChildren().add(mineralogyTitledPane);
                        // Mineralogy notes reach the notes column only from inside the branch
                        // where at least one mineral exists. Notes stored with an empty or missing
                        // mineral list are not listed in the notes column.
                        if ((spot.mineralogy.notes != null) && (!spot.mineralogy.notes.equals(""))) {
                            frontPageController.addNotesSeparator();
                            HBox mineralogyNotesHBox = new HBox();
                            mineralogyNotesHBox.setAlignment(Pos.CENTER_LEFT);
                            mineralogyNotesHBox.setSpacing(5);
                            mineralogyNotesHBox.getChildren().add(frontPageController.newNotesLabel("Mineralogy Notes"));
                            Hyperlink mineralogyNotesHyperLink = new Hyperlink();
                            mineralogyNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                            mineralogyNotesHyperLink.setText("(edit)");
                            // finalSpot1 is an effectively final copy of spot made so this lambda
                            // can capture it. It refers to the same loaded object as spot, so the
                            // mineralogy editor opens with the spot loaded at the start of this
                            // build.
                            SpotMetadataType finalSpot1 = spot;
                            mineralogyNotesHyperLink.setOnAction(e2 -> {
                                try {
                                    frontPageController.doEditSpotMineralogy(finalSpot1);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                } catch (SQLException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            mineralogyNotesHBox.getChildren().add(mineralogyNotesHyperLink);
                            frontPageController.allNotesVBox.getChildren().add(mineralogyNotesHBox);
                            frontPageController.addNotesText(spot.mineralogy.notes);
                        }
                    } else {
                        mineralogyVBox.getChildren().add(new Label("Mineralogy not set."));
                    }
                } else {
                    mineralogyVBox.getChildren().add(new Label("Mineralogy not set."));
                }
            } else {
                mineralogyVBox.getChildren().add(new Label("Mineralogy not set."));
            }
            // Lithology lines are written into the same mineralogyVBox as the minerals, under
            // their own underlined heading. The mineralogy and lithology data therefore share one
            // pane, one edit icon and one editor.
            if (spot.lithologyInfo != null) {
                if (spot.lithologyInfo.lithologies != null) {
                    if (spot.lithologyInfo.lithologies.length > 0) {
                        final Label lithologyHeadingLabel = new Label("Lithology:");
                        lithologyHeadingLabel.setUnderline(true);
                        mineralogyVBox.getChildren().add(lithologyHeadingLabel);
                        // The contains check keeps the pane from being added a second time when
                        // the mineral branch already attached it. JavaFX does not accept the same
                        // node twice in one parent's children list.
                        if (!frontPageController.detailsVBox.getChildren().contains(mineralogyTitledPane)) {
                            frontPageController.detailsVBox.getChildren().add(mineralogyTitledPane);
                        }
                        // Each lithology is shown by its deepest set level, with the shallower
                        // levels in brackets. Levels Igneous, Plutonic and Granite give "Granite
                        // (Igneous, Plutonic)". Only the first two give "Plutonic (Igneous)", and
                        // the first alone gives "Igneous". A level set to "Other" is shown as
                        // "Other: " plus its companion text, or as plain "Other" when that text is
                        // null.
                        for (final LithologyType lith : spot.lithologyInfo.lithologies) {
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
                                // maxLevel records the last non-null level checked, so the deepest
                                // set level decides the format whether or not the shallower levels
                                // are also set. An entry with no level at all falls to the final
                                // else and shows an empty line.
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
                        mineralogyVBox.getChildren().add(new Label("Lithology not set."));
                    }
                } else {
                    mineralogyVBox.getChildren().add(new Label("Lithology not set."));
                }
                // Lithology notes are checked whenever lithologyInfo exists, whether or not any
                // lithology entry is present. Their "(edit)" link opens the same mineralogy editor
                // as the mineralogy notes link and the pane's edit icon.
                if ((spot.lithologyInfo.notes != null) && (!spot.lithologyInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox mineralogyNotesHBox = new HBox();
                    mineralogyNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    mineralogyNotesHBox.setSpacing(5);
                    mineralogyNotesHBox.getChildren().add(frontPageController.newNotesLabel("Lithology Notes"));
                    Hyperlink mineralogyNotesHyperLink = new Hyperlink();
                    mineralogyNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    mineralogyNotesHyperLink.setText("(edit)");
                    SpotMetadataType finalSpot2 = spot;
                    mineralogyNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotMineralogy(finalSpot2);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    });
                    mineralogyNotesHBox.getChildren().add(mineralogyNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(mineralogyNotesHBox);
                    frontPageController.addNotesText(spot.lithologyInfo.notes);
                }
            } else {
                mineralogyVBox.getChildren().add(new Label("Lithology not set."));
            }
            // finalSpot is the copy captured by most edit handlers from here on. It refers to the
            // spot loaded at the start of this build, so those editors are opened with that object
            // even if the controller's useCurrentSpot changes before the click.
            final SpotMetadataType finalSpot = spot;
            ImageView editMineralogyImageView = new ImageView(editImage);
            editMineralogyImageView.setFitWidth(15);
            editMineralogyImageView.setFitHeight(15);
            editMineralogyImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotMineralogy(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            });
            editMineralogyImageView.setPickOnBounds(true);
            // The edit icon is appended to the HBox whether or not the pane was attached. When
            // neither minerals nor lithologies exist, the icon sits in a pane that is not in the
            // details column, and no mineralogy pane is shown.
            mineralogyHBox.getChildren().add(editMineralogyImageView);

            final HBox grainInfoHBox = new HBox();
            final TitledPane grainInfoTitledPane = new TitledPane("Grain Info", grainInfoHBox);
            if (frontPageController.grainInfoTitledPaneOpen.equals(true)) {
                grainInfoTitledPane.setExpanded(true);
            } else {
                grainInfoTitledPane.setExpanded(false);
            }
            grainInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.grainInfoTitledPaneOpen = isNowExpanded;
            });

            // Grain Info follows the same layout as the mineralogy pane: an unpadded VBox with a
            // 500-pixel preferred width inside an HBox padded by 3 pixels, with the edit icon
            // appended last.
            grainInfoTitledPane.setPadding(new Insets(0.0));
            final VBox grainInfoVBox = new VBox();
            grainInfoVBox.setPadding(new Insets(0.0));
            grainInfoVBox.setPrefWidth(500.0);
            grainInfoHBox.getChildren().add(grainInfoVBox);
            grainInfoHBox.setPadding(new Insets(3.0));
            if (spot.grainInfo != null) {
                // The pane is attached only when there is at least one grain-size, grain-shape or
                // grain-orientation entry.
                if (((spot.grainInfo.grainSizeInfo != null) && (spot.grainInfo.grainSizeInfo.length > 0)) || ((spot.grainInfo.grainShapeInfo != null) && (spot.grainInfo.grainShapeInfo.length > 0)) || ((spot.grainInfo.grainOrientationInfo != null) && (spot.grainInfo.grainOrientationInfo.length > 0))) {
                    if (spot.grainInfo.grainSizeInfo != null) {
                        if (spot.grainInfo.grainSizeInfo.length > 0) {
                            final Label grainSizeLabel = new Label("Grain Size Data:");
                            grainSizeLabel.setUnderline(true);
                            grainInfoVBox.getChildren().add(grainSizeLabel);
                            final GrainSizeType[] currentGrainSizes = spot.grainInfo.grainSizeInfo;
                            final GridPane grainSizeGridPane = new GridPane();
                            grainSizeGridPane.setHgap(10.0);
                            grainSizeGridPane.setVgap(3.0);
                            // Each grain-size entry takes one grid row: its phases joined with ",
                            // " in column 0, which wraps, and its value in column 1. The row index
                            // is the entry's position in the array, so the first entry sits on row
                            // 0.
                            for (int i = 0; i < currentGrainSizes.length; i++) {
                                final int finalI = i;
                                final Label grainsLabel = new Label(String.join(", ", currentGrainSizes[i].phases));
                                grainsLabel.setWrapText(true);
                                grainSizeGridPane.add(grainsLabel, 0, i, 1, 1);
                                String valString = "";
                                // The value is the first present of mean, median and mode,
                                // followed directly by sizeUnit with no space, then " ± " and the
                                // standard deviation when that is set. For example, mean 12.5,
                                // unit µm and deviation 3 give "12.5µm ± 3". With none of the
                                // three statistics set, only the unit text is shown.
                                if (currentGrainSizes[i].mean != null) {
                                    valString = String.valueOf(currentGrainSizes[i].mean);
                                } else if (currentGrainSizes[i].median != null) {
                                    valString = String.valueOf(currentGrainSizes[i].median);
                                } else if (currentGrainSizes[i].mode != null) {
                                    valString = String.valueOf(currentGrainSizes[i].mode);
                                }
                                valString = valString + currentGrainSizes[i].sizeUnit;
                                if (currentGrainSizes[i].standardDeviation != null) {
                                    valString = valString + " ± " + currentGrainSizes[i].standardDeviation;
                                }
                                Label valueLabel = new Label(valString);
                                // setMinSize with USE_PREF_SIZE stops the value label from
                                // shrinking below its text width. When the grid narrows, the
                                // wrapping phases label in column 0 gives way instead and the
                                // number stays readable.
                                valueLabel.setMinSize(Control.USE_PREF_SIZE, Control.USE_PREF_SIZE);
                                grainSizeGridPane.add(valueLabel, 1, i, 1, 1);
                            }
                            grainInfoVBox.getChildren().add(grainSizeGridPane);
                            // The grain size notes block is added only inside the non-empty size
                            // branch. Notes on an empty list of sizes are not listed in the notes
                            // column. The grain shape and orientation notes below follow the same
                            // rule for their own lists.
                            if ((spot.grainInfo.grainSizeNotes != null) && (!spot.grainInfo.grainSizeNotes.equals(""))) {
                                frontPageController.addNotesSeparator();
                                HBox grainSizeNotesHBox = new HBox();
                                grainSizeNotesHBox.setAlignment(Pos.CENTER_LEFT);
                                grainSizeNotesHBox.setSpacing(5);
                                grainSizeNotesHBox.getChildren().add(frontPageController.newNotesLabel("Grain Size Notes"));
                                Hyperlink grainSizeNotesHyperLink = new Hyperlink();
                                grainSizeNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                                grainSizeNotesHyperLink.setText("(edit)");
                                grainSizeNotesHyperLink.setOnAction(e1 -> {
                                    try {
                                        frontPageController.doEditSpotGrainInfo(finalSpot);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                });
                                grainSizeNotesHBox.getChildren().add(grainSizeNotesHyperLink);
                                frontPageController.allNotesVBox.getChildren().add(grainSizeNotesHBox);
                                frontPageController.addNotesText(spot.grainInfo.grainSizeNotes);
                            }
                        }
                    }
                    if (spot.grainInfo.grainShapeInfo != null) {
                        if (spot.grainInfo.grainShapeInfo.length > 0) {
                            final Label grainShapeLabel = new Label("Grain Shape Data:");
                            grainShapeLabel.setUnderline(true);
                            grainInfoVBox.getChildren().add(grainShapeLabel);
                            final GrainShapeType[] currentGrainShapes = spot.grainInfo.grainShapeInfo;
                            final GridPane grainShapeGridPane = new GridPane();
                            grainShapeGridPane.setHgap(10.0);
                            grainShapeGridPane.setVgap(3.0);
                            for (int i = 0; i < currentGrainShapes.length; i++) {
                                final int finalI = i;
                                final Label grainsLabel = new Label(String.join(", ", currentGrainShapes[i].phases));
                                grainsLabel.setWrapText(true);
                                grainShapeGridPane.add(grainsLabel, 0, i, 1, 1);
                                String valString = "";
                                // The shape column shows the entry's shape text, or stays blank
                                // when the shape is null. The phases still appear in column 0
                                // either way.
                                if (currentGrainShapes[i].shape != null) {
                                    valString = currentGrainShapes[i].shape;
                                }
                                Label valueLabel = new Label(valString);
                                valueLabel.setMinSize(Control.USE_PREF_SIZE, Control.USE_PREF_SIZE);
                                grainShapeGridPane.add(valueLabel, 1, i, 1, 1);
                            }
                            grainInfoVBox.getChildren().add(grainShapeGridPane);
                            if ((spot.grainInfo.grainShapeNotes != null) && (!spot.grainInfo.grainShapeNotes.equals(""))) {
                                frontPageController.addNotesSeparator();
                                HBox grainShapeNotesHBox = new HBox();
                                grainShapeNotesHBox.setAlignment(Pos.CENTER_LEFT);
                                grainShapeNotesHBox.setSpacing(5);
                                grainShapeNotesHBox.getChildren().add(frontPageController.newNotesLabel("Grain Shape Notes"));
                                Hyperlink grainShapeNotesHyperLink = new Hyperlink();
                                grainShapeNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                                grainShapeNotesHyperLink.setText("(edit)");
                                grainShapeNotesHyperLink.setOnAction(e1 -> {
                                    try {
                                        frontPageController.doEditSpotGrainInfo(finalSpot);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                });
                                grainShapeNotesHBox.getChildren().add(grainShapeNotesHyperLink);
                                frontPageController.allNotesVBox.getChildren().add(grainShapeNotesHBox);
                                frontPageController.addNotesText(spot.grainInfo.grainShapeNotes);
                            }
                        }
                    }
                    if (spot.grainInfo.grainOrientationInfo != null) {
                        if (spot.grainInfo.grainOrientationInfo.length > 0) {
                            final Label grainOrientationLabel = new Label("Grain Orientation Data:");
                            grainOrientationLabel.setUnderline(true);
                            grainInfoVBox.getChildren().add(grainOrientationLabel);
                            final GrainOrientationType[] currentGrainOrientations = spot.grainInfo.grainOrientationInfo;
                            final GridPane spotGrainOrientationGridPane = new GridPane();
                            spotGrainOrientationGridPane.setHgap(10.0);
                            spotGrainOrientationGridPane.setVgap(3.0);
                            for (int i = 0; i < currentGrainOrientations.length; i++) {
                                final int finalI = i;
                                final Label grainsLabel = new Label(String.join(", ", currentGrainOrientations[i].phases));
                                grainsLabel.setWrapText(true);
                                spotGrainOrientationGridPane.add(grainsLabel, 0, i, 1, 1);
                                String valString = "";
                                // The orientation text starts with a space and reads the mean
                                // angle, a degree sign, "from", then the reference:
                                // meanOrientation 30 relative to foliation gives " 30° from
                                // foliation". The value label keeps its full width, as in the size
                                // grid.
                                valString = valString + " " + currentGrainOrientations[i].meanOrientation + "° from " + currentGrainOrientations[i].relativeTo;
                                Label valueLabel = new Label(valString);
                                valueLabel.setMinSize(Control.USE_PREF_SIZE, Control.USE_PREF_SIZE);
                                spotGrainOrientationGridPane.add(valueLabel, 1, i, 1, 1);
                            }
                            grainInfoVBox.getChildren().add(spotGrainOrientationGridPane);
                            if ((spot.grainInfo.grainOrientationNotes != null) && (!spot.grainInfo.grainOrientationNotes.equals(""))) {
                                frontPageController.addNotesSeparator();
                                HBox grainOrientationNotesHBox = new HBox();
                                grainOrientationNotesHBox.setAlignment(Pos.CENTER_LEFT);
                                grainOrientationNotesHBox.setSpacing(5);
                                grainOrientationNotesHBox.getChildren().add(frontPageController.newNotesLabel("Grain Orientation Notes"));
                                Hyperlink grainOrientationNotesHyperLink = new Hyperlink();
                                grainOrientationNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                                grainOrientationNotesHyperLink.setText("(edit)");
                                grainOrientationNotesHyperLink.setOnAction(e1 -> {
                                    try {
                                        frontPageController.doEditSpotGrainInfo(finalSpot);
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                });
                                grainOrientationNotesHBox.getChildren().add(grainOrientationNotesHyperLink);
                                frontPageController.allNotesVBox.getChildren().add(grainOrientationNotesHBox);
                                frontPageController.addNotesText(spot.grainInfo.grainOrientationNotes);
                            }
                        }
                    }
                    // The grain pane is attached only after all three lists have been written into
                    // it. It therefore sits below the mineralogy pane and above the fabric pane in
                    // the column.
                    frontPageController.detailsVBox.getChildren().add(grainInfoTitledPane);
                } else {
                    grainInfoVBox.getChildren().add(new Label("Grain Info not set."));
                }
            } else {
                grainInfoVBox.getChildren().add(new Label("Grain Info not set."));
            }
            // The edit icon is appended even when the pane was not attached, so when every grain
            // list is empty the icon, like the "not set" label, is never seen.
            ImageView editGrainInfoImageView = new ImageView(editImage);
            editGrainInfoImageView.setFitWidth(15.0);
            editGrainInfoImageView.setFitHeight(15.0);
            editGrainInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotGrainInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editGrainInfoImageView.setPickOnBounds(true);
            grainInfoHBox.getChildren().add(editGrainInfoImageView);

            final HBox fabricInfoHBox = new HBox();
            final TitledPane fabricInfoTitledPane = new TitledPane("Fabric Info", fabricInfoHBox);
            if (frontPageController.fabricInfoTitledPaneOpen.equals(true)) {
                fabricInfoTitledPane.setExpanded(true);
            } else {
                fabricInfoTitledPane.setExpanded(false);
            }
            fabricInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.fabricInfoTitledPaneOpen = isNowExpanded;
            });

            fabricInfoTitledPane.setPadding(new Insets(0.0));
            final VBox fabricInfoVBox = new VBox();
            fabricInfoVBox.setPadding(new Insets(0.0));
            fabricInfoVBox.setPrefWidth(500.0);
            fabricInfoHBox.getChildren().add(fabricInfoVBox);
            fabricInfoHBox.setPadding(new Insets(3.0));
            // The fabric pane is attached whenever fabricInfo exists, even with a null or empty
            // fabrics array; then it shows only its edit icon. When fabricInfo is null, the
            // "fabric Info not set." label goes into a pane that is never attached, so no fabric
            // pane appears at all.
            if (spot.fabricInfo != null) {
                if (spot.fabricInfo.fabrics != null) {
                    if (spot.fabricInfo.fabrics.length > 0) {
                        // Each fabric takes two grid rows, which is why rowNum grows by 2. The
                        // first row holds the bullet and the bold underlined fabricLabel, and the
                        // second holds the wrapping details VBox in column 1. The second fabric
                        // therefore uses rows 2 and 3. The bullet is top-aligned so it stays
                        // beside the label's first line.
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        for (FabricType thisFabric : spot.fabricInfo.fabrics) {
                            VBox thisVBox = new VBox();
                            VBox.setVgrow(thisVBox, Priority.ALWAYS);
                            thisVBox.setSpacing(3.0);
                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            Label mainLabel = new Label(thisFabric.fabricLabel);
                            mainLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12.0));
                            mainLabel.setUnderline(true);
                            gridPane.add(mainLabel, 1, rowNum, 1, 1);
                            String detailString = "";
                            // The details string always starts with element, category and spacing,
                            // each passed through straboMicroUtil.ucFirst, separated by ", " and
                            // closed by "; ". Each optional part after that appends its own
                            // heading and ends with "; ", so the parts read as one run of
                            // semicolon-separated phrases.
                            detailString += straboMicroUtil.ucFirst(thisFabric.fabricElement) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricCategory) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricSpacing) + "; ";
                            if ((thisFabric.fabricDefinedBy != null) && (thisFabric.fabricDefinedBy.length > 0)) {
                                detailString += "Defined by: " + straboMicroUtil.implode(thisFabric.fabricDefinedBy) + "; ";
                            }
                            // The "Composition: " heading is written whenever
                            // fabricCompositionInfo exists, and the layer list follows only when
                            // layers are present. Layers are joined by ", ", each written as
                            // composition, a space, then thickness and unit with nothing between
                            // them: Quartz, 2 and mm give "Quartz 2mm".
                            if (thisFabric.fabricCompositionInfo != null) {
                                detailString += "Composition: ";
                                if ((thisFabric.fabricCompositionInfo.layers != null) && (thisFabric.fabricCompositionInfo.layers.length > 0)) {
                                    detailString += "Layers: ";
                                    String delimiter = "";
                                    for (FabricCompositionLayerType thisLayer : thisFabric.fabricCompositionInfo.layers) {
                                        detailString += delimiter + thisLayer.composition + " " + thisLayer.thickness + thisLayer.thicknessUnits;
                                        delimiter = ", ";
                                    }
                                    detailString += "; ";
                                }
                            }
                            // The "Grain Shape Info: " heading appears whenever the object exists.
                            // Phases, alignment and shape are each added only when non-empty, so a
                            // fabric with an empty grain-shape object shows the heading alone.
                            if (thisFabric.fabricGrainShapeInfo != null) {
                                detailString += "Grain Shape Info: ";
                                if ((thisFabric.fabricGrainShapeInfo.phases != null) && (thisFabric.fabricGrainShapeInfo.phases.length > 0)) {
                                    detailString += "Phases: " + straboMicroUtil.implode(thisFabric.fabricGrainShapeInfo.phases) + "; ";
                                }
                                if ((thisFabric.fabricGrainShapeInfo.alignment != null) && (!thisFabric.fabricGrainShapeInfo.alignment.equals(""))) {
                                    detailString += "Alignment: " + thisFabric.fabricGrainShapeInfo.alignment + "; ";
                                }
                                if ((thisFabric.fabricGrainShapeInfo.shape != null) && (!thisFabric.fabricGrainShapeInfo.shape.equals(""))) {
                                    detailString += "Shape: " + thisFabric.fabricGrainShapeInfo.shape + "; ";
                                }
                            }
                            // Cleavage spacing is written with its unit appended directly, and
                            // only when non-empty. The stylolitic cleavage value is written
                            // whenever cleavage info exists, whatever that value is. Seam
                            // geometries are joined by straboMicroUtil.implode, not by this
                            // class's implode.
                            if (thisFabric.fabricCleavageInfo != null) {
                                detailString += "Cleavage Info: ";
                                if ((thisFabric.fabricCleavageInfo.spacing != null) && (!thisFabric.fabricCleavageInfo.spacing.equals(""))) {
                                    detailString += "Spacing: " + thisFabric.fabricCleavageInfo.spacing + thisFabric.fabricCleavageInfo.spacingUnit + "; ";
                                }
                                detailString += "Stylolitic Cleavage: " + thisFabric.fabricCleavageInfo.styloliticCleavage + "; ";
                                if ((thisFabric.fabricCleavageInfo.geometryOfSeams != null) && (thisFabric.fabricCleavageInfo.geometryOfSeams.length > 0)) {
                                    detailString += "Geometry of Seams: " + straboMicroUtil.implode(thisFabric.fabricCleavageInfo.geometryOfSeams) + "; ";
                                }
                            }
                            // The details label is capped at 500 pixels and wraps, which matches
                            // the 500-pixel preferred width of the section VBox.
                            Label thisLabel = new Label(detailString);
                            thisLabel.setMaxWidth(500.0);
                            thisLabel.setWrapText(true);
                            thisVBox.getChildren().add(thisLabel);
                            gridPane.add(thisVBox, 1, rowNum + 1, 1, 1);
                            rowNum += 2;
                        }
                        fabricInfoVBox.getChildren().add(gridPane);
                    }
                }
                // Attaching the pane happens before the fabric notes are checked, but the two are
                // independent: one goes to the details column, the other to the notes column.
                frontPageController.detailsVBox.getChildren().add(fabricInfoTitledPane);
                if ((spot.fabricInfo.notes != null) && (!spot.fabricInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox fabricNotesHBox = new HBox();
                    fabricNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    fabricNotesHBox.setSpacing(5);
                    fabricNotesHBox.getChildren().add(frontPageController.newNotesLabel("fabric Notes"));
                    Hyperlink fabricNotesHyperLink = new Hyperlink();
                    fabricNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    fabricNotesHyperLink.setText("(edit)");
                    fabricNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotFabricInfo(finalSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    fabricNotesHBox.getChildren().add(fabricNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(fabricNotesHBox);
                    frontPageController.addNotesText(spot.fabricInfo.notes);
                }
            } else {
                fabricInfoVBox.getChildren().add(new Label("fabric Info not set."));
            }
            ImageView editfabricInfoImageView = new ImageView(editImage);
            editfabricInfoImageView.setFitWidth(15.0);
            editfabricInfoImageView.setFitHeight(15.0);
            editfabricInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotFabricInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editfabricInfoImageView.setPickOnBounds(true);
            fabricInfoHBox.getChildren().add(editfabricInfoImageView);

            // Clastic deformation bands use the same pane layout, expansion flag and edit-icon
            // pattern as the sections above.
            final HBox clasticInfoHBox = new HBox();
            final TitledPane clasticInfoTitledPane = new TitledPane("Clastic Deformation Bands Info", clasticInfoHBox);
            if (frontPageController.clasticInfoTitledPaneOpen.equals(true)) {
                clasticInfoTitledPane.setExpanded(true);
            } else {
                clasticInfoTitledPane.setExpanded(false);
            }
            clasticInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.clasticInfoTitledPaneOpen = isNowExpanded;
            });
            clasticInfoTitledPane.setPadding(new Insets(0.0));
            final VBox clasticInfoVBox = new VBox();
            clasticInfoVBox.setPadding(new Insets(0.0));
            clasticInfoVBox.setPrefWidth(500.0);
            clasticInfoHBox.getChildren().add(clasticInfoVBox);
            clasticInfoHBox.setPadding(new Insets(3.0));
            if (spot.clasticDeformationBandInfo != null) {
                if (spot.clasticDeformationBandInfo.bands != null) {
                    if (spot.clasticDeformationBandInfo.bands.length > 0) {
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        // Rows are written per band type, not per band. The inner loop writes one
                        // row for each type of the band and appends the band's cements and
                        // thickness to each of those rows. A band with types Dilation and Shear
                        // therefore gives two bullet rows that share the same cement and thickness
                        // text. A band with an empty types array gives none.
                        for (int i=0; i<spot.clasticDeformationBandInfo.bands.length; i++) {
                            Boolean showHBox = true;
                            for (int j=0; j<spot.clasticDeformationBandInfo.bands[i].types.length; j++) {
                                HBox thisHBox = new HBox();
                                String thistype = spot.clasticDeformationBandInfo.bands[i].types[j].type;
                                String thisLabel = thistype+"; ";
                                // Dilation rows add the aperture with its unit and Shear rows add
                                // the offset with its unit, each only when the value is non-empty.
                                // Any other type shows just its name. Aperture 0.5 in mm gives
                                // "Dilation; 0.5 mm Aperture; ".
                                if (thistype.equals("Dilation")) {
                                    if ((spot.clasticDeformationBandInfo.bands[i].types[j].aperture != null) && (!spot.clasticDeformationBandInfo.bands[i].types[j].aperture.equals(""))) {
                                        thisLabel += spot.clasticDeformationBandInfo.bands[i].types[j].aperture+" "+spot.clasticDeformationBandInfo.bands[i].types[j].apertureUnit+" Aperture; ";
                                    }
                                }
                                if (thistype.equals("Shear")) {
                                    if ((spot.clasticDeformationBandInfo.bands[i].types[j].offset != null) && (!spot.clasticDeformationBandInfo.bands[i].types[j].offset.equals(""))) {
                                        thisLabel += spot.clasticDeformationBandInfo.bands[i].types[j].offset+" "+spot.clasticDeformationBandInfo.bands[i].types[j].offsetUnit+" Offset; ";
                                    }
                                }
                                if ((spot.clasticDeformationBandInfo.bands[i].cements != null) && (!spot.clasticDeformationBandInfo.bands[i].cements.equals(""))) {
                                    thisLabel += spot.clasticDeformationBandInfo.bands[i].cements+" Cement; ";
                                }
                                if ((spot.clasticDeformationBandInfo.bands[i].thickness != null) && (!spot.clasticDeformationBandInfo.bands[i].thickness.equals(""))) {
                                    thisLabel += spot.clasticDeformationBandInfo.bands[i].thickness+" "+spot.clasticDeformationBandInfo.bands[i].thicknessUnit+" Thickness; ";
                                }
                                Label showLabel = new Label(thisLabel);
                                showLabel.setWrapText(true);
                                Label dotLabel = new Label("•");
                                gridPane.add(dotLabel, 0, rowNum, 1, 1);
                                GridPane.setValignment(dotLabel, VPos.TOP);
                                gridPane.add(showLabel, 1, rowNum, 1, 1);
                                rowNum++;
                            }
                        }
                        clasticInfoVBox.getChildren().add(gridPane);
                    }
                    // The clastic notes block sits inside the bands null check, so it appears only
                    // when the bands array exists. The pane itself is attached whenever
                    // clasticDeformationBandInfo exists, even without bands.
                    if ((spot.clasticDeformationBandInfo.notes != null) && (!spot.clasticDeformationBandInfo.notes.equals(""))) {
                        frontPageController.addNotesSeparator();
                        HBox clasticNotesHBox = new HBox();
                        clasticNotesHBox.setAlignment(Pos.CENTER_LEFT);
                        clasticNotesHBox.setSpacing(5);
                        clasticNotesHBox.getChildren().add(frontPageController.newNotesLabel("Clastic Deformation Band Notes"));
                        Hyperlink clasticNotesHyperLink = new Hyperlink();
                        clasticNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                        clasticNotesHyperLink.setText("(edit)");
                        clasticNotesHyperLink.setOnAction(e1 -> {
                            try {
                                frontPageController.doEditSpotClasticInfo(finalSpot);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                        });
                        clasticNotesHBox.getChildren().add(clasticNotesHyperLink);
                        frontPageController.allNotesVBox.getChildren().add(clasticNotesHBox);
                        frontPageController.addNotesText(spot.clasticDeformationBandInfo.notes);
                    }
                }
                frontPageController.detailsVBox.getChildren().add(clasticInfoTitledPane);
            } else {
                clasticInfoVBox.getChildren().add(new Label("Clastic Deformation Info not set."));
            }
            ImageView editClasticInfoImageView = new ImageView(editImage);
            editClasticInfoImageView.setFitWidth(15.0);
            editClasticInfoImageView.setFitHeight(15.0);
            editClasticInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotClasticInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            });
            editClasticInfoImageView.setPickOnBounds(true);
            clasticInfoHBox.getChildren().add(editClasticInfoImageView);

            final HBox faultsShearZonesInfoHBox = new HBox();
            final TitledPane faultsShearZonesInfoTitledPane = new TitledPane("Faults and Shear Zones Info", faultsShearZonesInfoHBox);
            if (frontPageController.faultsShearZonesInfoTitledPaneOpen.equals(true)) {
                faultsShearZonesInfoTitledPane.setExpanded(true);
            } else {
                faultsShearZonesInfoTitledPane.setExpanded(false);
            }
            faultsShearZonesInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.faultsShearZonesInfoTitledPaneOpen = isNowExpanded;
            });
            faultsShearZonesInfoTitledPane.setPadding(new Insets(0.0));
            final VBox faultsShearZonesInfoVBox = new VBox();
            faultsShearZonesInfoVBox.setPadding(new Insets(0.0));
            faultsShearZonesInfoVBox.setPrefWidth(500.0);
            faultsShearZonesInfoHBox.getChildren().add(faultsShearZonesInfoVBox);
            faultsShearZonesInfoHBox.setPadding(new Insets(3.0));
            // This section and the extinction section read frontPageController.useCurrentSpot
            // instead of the local spot. It holds the same object assigned at the top of the
            // build, so the content matches, but the edit handlers below read the field only when
            // clicked.
            if (frontPageController.useCurrentSpot.faultsShearZonesInfo != null) {
                if (frontPageController.useCurrentSpot.faultsShearZonesInfo.faultsShearZones != null) {
                    if (frontPageController.useCurrentSpot.faultsShearZonesInfo.faultsShearZones.length > 0) {
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        for (int i=0; i<frontPageController.useCurrentSpot.faultsShearZonesInfo.faultsShearZones.length; i++) {
                            FaultsShearZonesType thisZone = frontPageController.useCurrentSpot.faultsShearZonesInfo.faultsShearZones[i];
                            HBox thisHBox = new HBox();
                            String thisLabel = "";
                            String senseLabel = "";
                            // Each zone is one row: its shear-sense types joined by ", " and
                            // closed by "; ", the indicator types in the same way, then Offset and
                            // Width with their units when non-empty. For example, senses Dextral
                            // and Normal with offset 3 mm give "Dextral, Normal; Offset: 3 mm; ".
                            if ((thisZone.shearSenses != null) && (thisZone.shearSenses.length > 0)) {
                                String senseDelim = "";
                                for (FaultsShearZonesShearSenseType thisSense : thisZone.shearSenses) {
                                    senseLabel += senseDelim+thisSense.type;
                                    senseDelim = ", ";
                                }
                                thisLabel += senseLabel+"; ";
                            }
                            String indicatorsLabel = "";
                            if ((thisZone.indicators != null) && (thisZone.indicators.length > 0)) {
                                String indicatorsDelim = "";
                                for (FaultsShearZonesIndicatorsType thisIndicator : thisZone.indicators) {
                                    indicatorsLabel += indicatorsDelim+thisIndicator.type;
                                    indicatorsDelim = ", ";
                                }
                                thisLabel += indicatorsLabel+"; ";
                            }
                            if ((thisZone.offset != null) && (!thisZone.offset.equals(""))) {
                                thisLabel += "Offset: "+thisZone.offset+" "+thisZone.offsetUnit+"; ";
                            }
                            if ((thisZone.width != null) && (!thisZone.width.equals(""))) {
                                thisLabel += "Width: "+thisZone.width+" "+thisZone.widthUnit+"; ";
                            }
                            Label showLabel = new Label(thisLabel);
                            showLabel.setWrapText(true);
                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            gridPane.add(showLabel, 1, rowNum, 1, 1);
                            rowNum++;
                        }
                        faultsShearZonesInfoVBox.getChildren().add(gridPane);
                    }
                }
                frontPageController.detailsVBox.getChildren().add(faultsShearZonesInfoTitledPane);
                if ((frontPageController.useCurrentSpot.faultsShearZonesInfo.notes != null) && (!frontPageController.useCurrentSpot.faultsShearZonesInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox faultsShearZonesNotesHBox = new HBox();
                    faultsShearZonesNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    faultsShearZonesNotesHBox.setSpacing(5);
                    faultsShearZonesNotesHBox.getChildren().add(frontPageController.newNotesLabel("Faults and Shear Zones Notes"));
                    Hyperlink faultsShearZonesNotesHyperLink = new Hyperlink();
                    faultsShearZonesNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    faultsShearZonesNotesHyperLink.setText("(edit)");
                    faultsShearZonesNotesHyperLink.setOnAction(e1 -> {
                        try {
                            // Both fault edit actions pass useCurrentSpot as read at click time.
                            // If the controller's current spot has changed since this view was
                            // built, that newer spot is the one edited.
                            frontPageController.doEditSpotFaultsShearZones(frontPageController.useCurrentSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    faultsShearZonesNotesHBox.getChildren().add(faultsShearZonesNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(faultsShearZonesNotesHBox);
                    frontPageController.addNotesText(frontPageController.useCurrentSpot.faultsShearZonesInfo.notes);
                }
            } else {
                faultsShearZonesInfoVBox.getChildren().add(new Label("Faults and Shear Zones Info not set."));
            }
            ImageView editfaultsShearZonesInfoImageView = new ImageView(editImage);
            editfaultsShearZonesInfoImageView.setFitWidth(15.0);
            editfaultsShearZonesInfoImageView.setFitHeight(15.0);
            editfaultsShearZonesInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotFaultsShearZones(frontPageController.useCurrentSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editfaultsShearZonesInfoImageView.setPickOnBounds(true);
            faultsShearZonesInfoHBox.getChildren().add(editfaultsShearZonesInfoImageView);

            final HBox extinctionMicrostructuresInfoHBox = new HBox();
            final TitledPane extinctionMicrostructuresInfoTitledPane = new TitledPane("Extinction Microstructures Info", extinctionMicrostructuresInfoHBox);
            if (frontPageController.extinctionMicrostructureInfoTitledPaneOpen.equals(true)) {
                extinctionMicrostructuresInfoTitledPane.setExpanded(true);
            } else {
                extinctionMicrostructuresInfoTitledPane.setExpanded(false);
            }
            extinctionMicrostructuresInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.extinctionMicrostructureInfoTitledPaneOpen = isNowExpanded;
            });
            extinctionMicrostructuresInfoTitledPane.setPadding(new Insets(0.0));
            final VBox extinctionMicrostructuresInfoVBox = new VBox();
            extinctionMicrostructuresInfoVBox.setPadding(new Insets(0.0));
            extinctionMicrostructuresInfoVBox.setPrefWidth(500.0);
            extinctionMicrostructuresInfoHBox.getChildren().add(extinctionMicrostructuresInfoVBox);
            extinctionMicrostructuresInfoHBox.setPadding(new Insets(3.0));
            if (frontPageController.useCurrentSpot.extinctionMicrostructureInfo != null) {
                if (frontPageController.useCurrentSpot.extinctionMicrostructureInfo.extinctionMicrostructures != null) {
                    if (frontPageController.useCurrentSpot.extinctionMicrostructureInfo.extinctionMicrostructures.length > 0) {
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        for (int i=0; i<frontPageController.useCurrentSpot.extinctionMicrostructureInfo.extinctionMicrostructures.length; i++) {
                            ExtinctionMicrostructureType thisExtinction = frontPageController.useCurrentSpot.extinctionMicrostructureInfo.extinctionMicrostructures[i];
                            HBox thisHBox = new HBox();
                            String thisLabel = "";
                            // Each extinction entry is one row, built from its phase and then its
                            // feature lists in a fixed order: dislocations, heterogeneous
                            // extinctions, subgrain structures, extinction bands. Each part ends
                            // with "; ".
                            if (thisExtinction.phase != null) {
                                thisLabel += thisExtinction.phase+"; ";
                            }
                            if (thisExtinction.dislocations != null) {
                                // "Dislocations" is written for each "Dislocation" entry, with
                                // the sub-dislocation list when there is one: subtypes Edge and
                                // Screw give "Dislocations: Edge, Screw; ".
                                for (ExtinctionDislocationType dis : thisExtinction.dislocations) {
                                    if (dis.type.equals("Dislocation")) {
                                        thisLabel += "Dislocations";
                                        if (thisExtinction.subDislocations != null) {
                                            // ArrayUtils.add returns a new array one element
                                            // longer on each call. The loop grows thisArray to
                                            // hold every subtype name, and String.join then lists
                                            // them with ", ".
                                            String[] thisArray = new String[0];
                                            for (ExtinctionDislocationSubType subDis : thisExtinction.subDislocations) {
                                                thisArray = ArrayUtils.add(thisArray, subDis.type);
                                            }
                                            thisLabel += ": " + String.join(", ", thisArray);
                                        }
                                        thisLabel += "; ";
                                    }
                                    // "Tangle or pile-up" takes no sub-list and is written on its
                                    // own. Dislocation entries with any other type add nothing to
                                    // the row.
                                    if (dis.type.equals("Tangle or pile-up")) {
                                        thisLabel += "Tangle or pile-up; ";
                                    }
                                }
                            }
                            // A non-null list always writes its heading, even if the array is
                            // empty: an empty heterogeneousExtinctions array gives "Heterogeneous
                            // extinction: ; ". The subgrain list below behaves the same way.
                            if (thisExtinction.heterogeneousExtinctions != null) {
                                String[] thisArray = new String[0];
                                for (ExtinctionHeteroType het : thisExtinction.heterogeneousExtinctions) {
                                    thisArray = ArrayUtils.add(thisArray, het.type);
                                }
                                thisLabel += "Heterogeneous extinction: " + String.join(", ", thisArray) + "; ";
                            }
                            if (thisExtinction.subGrainStructures != null) {
                                String[] thisArray = new String[0];
                                for (ExtinctionSubgrainType hh : thisExtinction.subGrainStructures) {
                                    thisArray = ArrayUtils.add(thisArray, hh.type);
                                }
                                thisLabel += "Subgrain Structures: " + String.join(", ", thisArray) + "; ";
                            }
                            // The "Extinction Bands: " heading is written once per entry, and each
                            // band then adds its own text. The sub-lists are read from the
                            // extinction entry, not from the band element, and are attached by
                            // matching the band type's name. Wide bands whose entry lists
                            // sub-types Kinked and Sharp give "Wide extinction bands: Kinked,
                            // Sharp; ".
                            if (thisExtinction.extinctionBands != null) {
                                thisLabel += "Extinction Bands: ";
                                for (ExtinctionBandsType band : thisExtinction.extinctionBands) {
                                    if (band.type.equals("Wide extinction bands")) {
                                        thisLabel += "Wide extinction bands";
                                        if (thisExtinction.subWideExtinctionBands != null) {
                                            String[] thisArray = new String[0];
                                            for (ExtinctionWideBandsType hh : thisExtinction.subWideExtinctionBands) {
                                                thisArray = ArrayUtils.add(thisArray, hh.type);
                                            }
                                            thisLabel += ": " + String.join(", ", thisArray);
                                        }
                                        thisLabel += "; ";
                                    }
                                    if (band.type.equals("Fine extinction bands")) {
                                        thisLabel += "Fine extinction bands";
                                        if (thisExtinction.subFineExtinctionBands != null) {
                                            String[] thisArray = new String[0];
                                            for (ExtinctionFineBandsType hh : thisExtinction.subFineExtinctionBands) {
                                                thisArray = ArrayUtils.add(thisArray, hh.type);
                                            }
                                            thisLabel += ": " + String.join(", ", thisArray);
                                        }
                                        thisLabel += "; ";
                                    }
                                    // Localized extinction bands take no sub-list, so their text
                                    // is fixed.
                                    if (band.type.equals("Localized extinction bands")) {
                                        thisLabel += "Localized extinction bands; ";
                                    }
                                }
                            }
                            Label showLabel = new Label(thisLabel);
                            showLabel.setWrapText(true);
                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            gridPane.add(showLabel, 1, rowNum, 1, 1);
                            rowNum++;
                        }
                        extinctionMicrostructuresInfoVBox.getChildren().add(gridPane);
                    }
                }
                // The extinction pane is attached whenever the info object exists, and its notes
                // are checked after it is attached.
                frontPageController.detailsVBox.getChildren().add(extinctionMicrostructuresInfoTitledPane);
                if ((frontPageController.useCurrentSpot.extinctionMicrostructureInfo.notes != null) && (!frontPageController.useCurrentSpot.extinctionMicrostructureInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox extinctionMicrostructuresNotesHBox = new HBox();
                    extinctionMicrostructuresNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    extinctionMicrostructuresNotesHBox.setSpacing(5);
                    extinctionMicrostructuresNotesHBox.getChildren().add(frontPageController.newNotesLabel("Extinction Microstructures Notes"));
                    Hyperlink extinctionMicrostructuresNotesHyperLink = new Hyperlink();
                    extinctionMicrostructuresNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    extinctionMicrostructuresNotesHyperLink.setText("(edit)");
                    extinctionMicrostructuresNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotExtinctionMicrostructureInfo(frontPageController.useCurrentSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    extinctionMicrostructuresNotesHBox.getChildren().add(extinctionMicrostructuresNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(extinctionMicrostructuresNotesHBox);
                    frontPageController.addNotesText(frontPageController.useCurrentSpot.extinctionMicrostructureInfo.notes);
                }
            } else {
                extinctionMicrostructuresInfoVBox.getChildren().add(new Label("Extinction Microstructures Info not set."));
            }
            ImageView editExtinctionMicrostructuresInfoImageView = new ImageView(editImage);
            editExtinctionMicrostructuresInfoImageView.setFitWidth(15.0);
            editExtinctionMicrostructuresInfoImageView.setFitHeight(15.0);
            editExtinctionMicrostructuresInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    // Like the fault actions, this editor receives useCurrentSpot read when the
                    // icon is clicked.
                    frontPageController.doEditSpotExtinctionMicrostructureInfo(frontPageController.useCurrentSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editExtinctionMicrostructuresInfoImageView.setPickOnBounds(true);
            extinctionMicrostructuresInfoHBox.getChildren().add(editExtinctionMicrostructuresInfoImageView);

            final HBox grainBoundaryInfoHBox = new HBox();
            final TitledPane grainBoundaryInfoTitledPane = new TitledPane("Grain Boundary/Contact Info", grainBoundaryInfoHBox);
            if (frontPageController.grainBoundaryInfoTitledPaneOpen.equals(true)) {
                grainBoundaryInfoTitledPane.setExpanded(true);
            } else {
                grainBoundaryInfoTitledPane.setExpanded(false);
            }
            grainBoundaryInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.grainBoundaryInfoTitledPaneOpen = isNowExpanded;
            });

            grainBoundaryInfoTitledPane.setPadding(new Insets(0.0));
            final VBox grainBoundaryInfoVBox = new VBox();
            grainBoundaryInfoVBox.setPadding(new Insets(0.0));
            grainBoundaryInfoVBox.setPrefWidth(500.0);
            grainBoundaryInfoHBox.getChildren().add(grainBoundaryInfoVBox);
            grainBoundaryInfoHBox.setPadding(new Insets(3.0));
            if (spot.grainBoundaryInfo != null) {
                if (spot.grainBoundaryInfo.boundaries != null) {
                    if (spot.grainBoundaryInfo.boundaries.length > 0) {

                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        for (int i=0; i<spot.grainBoundaryInfo.boundaries.length; i++) {
                            GrainBoundaryType bound = spot.grainBoundaryInfo.boundaries[i];
                            String showText = "";
                            // The phase pair is written only when at least one phase is non-empty.
                            // Quartz and Feldspar give "Quartz-Feldspar; ", and phase2 alone gives
                            // "Feldspar; ". The separator is set only after phase1 is written,
                            // which keeps a lone phase2 from gaining a leading dash.
                            if (((bound.phase1 != null) && (!bound.phase1.equals(""))) || ((bound.phase2 != null) && (!bound.phase2.equals("")))) {
                                String separator = "";
                                if ((bound.phase1 != null) && (!bound.phase1.equals(""))) {
                                    showText += bound.phase1;
                                    separator = "-";
                                }
                                if ((bound.phase2 != null) && (!bound.phase2.equals(""))) {
                                    showText += separator+bound.phase2;
                                }
                                showText += "; ";
                            }
                            // Each morphology type is written followed by "; ", in array order.
                            if ((bound.morphologies != null) && (bound.morphologies.length > 0)) {
                                for (int m=0; m<bound.morphologies.length; m++) {
                                    showText += bound.morphologies[m].type+"; ";
                                }
                            }
                            // Each descriptor writes its type and "; ", then its subtypes follow.
                            // A subtype typed "Other" shows its otherType instead, and nothing
                            // when that is null. A subtype whose type is null is skipped.
                            if ((bound.descriptors != null) && (bound.descriptors.length > 0)) {
                                for (int d=0; d<bound.descriptors.length; d++) {
                                    showText += bound.descriptors[d].type + "; ";
                                    if ((bound.descriptors[d].subTypes != null) && (bound.descriptors[d].subTypes.length > 0)) {
                                        for (int s=0; s<bound.descriptors[d].subTypes.length; s++) {
                                            if (bound.descriptors[d].subTypes[s].type != null) {
                                                if (bound.descriptors[d].subTypes[s].type.equals("Other")) {
                                                    if (bound.descriptors[d].subTypes[s].otherType != null) {
                                                        showText += bound.descriptors[d].subTypes[s].otherType;
                                                    }
                                                } else {
                                                    showText += bound.descriptors[d].subTypes[s].type;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Label showLabel = new Label(showText);
                            showLabel.setWrapText(true);
                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            gridPane.add(showLabel, 1, rowNum, 1, 1);
                            rowNum++;
                        }
                        grainBoundaryInfoVBox.getChildren().add(gridPane);
                    }
                }
                // The grain boundary pane is attached whenever grainBoundaryInfo exists. With no
                // boundaries it shows only its edit icon.
                frontPageController.detailsVBox.getChildren().add(grainBoundaryInfoTitledPane);
                if ((spot.grainBoundaryInfo.notes != null) && (!spot.grainBoundaryInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox grainBoundaryNotesHBox = new HBox();
                    grainBoundaryNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    grainBoundaryNotesHBox.setSpacing(5);
                    grainBoundaryNotesHBox.getChildren().add(frontPageController.newNotesLabel("Grain Boundary/Contact Notes"));
                    Hyperlink grainBoundaryNotesHyperLink = new Hyperlink();
                    grainBoundaryNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    grainBoundaryNotesHyperLink.setText("(edit)");
                    grainBoundaryNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotGrainBoundaryInfo(finalSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    grainBoundaryNotesHBox.getChildren().add(grainBoundaryNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(grainBoundaryNotesHBox);
                    frontPageController.addNotesText(spot.grainBoundaryInfo.notes);
                }
            } else {
                grainBoundaryInfoVBox.getChildren().add(new Label("Grain Boundary Info not set."));
            }
            ImageView editGrainBoundaryInfoImageView = new ImageView(editImage);
            editGrainBoundaryInfoImageView.setFitWidth(15);
            editGrainBoundaryInfoImageView.setFitHeight(15);
            editGrainBoundaryInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotGrainBoundaryInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editGrainBoundaryInfoImageView.setPickOnBounds(true);
            grainBoundaryInfoHBox.getChildren().add(editGrainBoundaryInfoImageView);

            final HBox intraGrainInfoHBox = new HBox();
            final TitledPane intraGrainInfoTitledPane = new TitledPane("Intragrain (Single Grain) Info", intraGrainInfoHBox);
            if (frontPageController.intraGrainBoundaryInfoTitledPaneOpen.equals(true)) {
                intraGrainInfoTitledPane.setExpanded(true);
            } else {
                intraGrainInfoTitledPane.setExpanded(false);
            }
            intraGrainInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.intraGrainBoundaryInfoTitledPaneOpen = isNowExpanded;
            });

            intraGrainInfoTitledPane.setPadding(new Insets(0.0));
            final VBox intraGrainInfoVBox = new VBox();
            intraGrainInfoVBox.setPadding(new Insets(0.0));
            intraGrainInfoVBox.setPrefWidth(500.0);
            intraGrainInfoHBox.getChildren().add(intraGrainInfoVBox);
            intraGrainInfoHBox.setPadding(new Insets(3.0));
            if (spot.intraGrainInfo != null) {
                if (spot.intraGrainInfo.grains != null) {
                    if (spot.intraGrainInfo.grains.length > 0) {
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        for (int i=0; i<spot.intraGrainInfo.grains.length; i++) {
                            IntraGrainType thisGrain = spot.intraGrainInfo.grains[i];

                            String labelText = "";

                            // The mineral name leads the row when non-empty. Each texture then
                            // adds its type, or its otherType when the type is "Other", and blank
                            // types are skipped. Mineral Quartz with textures Undulose and
                            // Other/Ribbon gives "Quartz; Undulose; Ribbon; ".
                            if (!thisGrain.mineral.equals("")) {
                                labelText += thisGrain.mineral+"; ";
                            }
                            if ((thisGrain.grainTextures != null) && (thisGrain.grainTextures.length > 0)) {
                                for (Integer j=0; j<thisGrain.grainTextures.length; j++) {
                                    IntraGrainTexturalFeatureType thisTexture = thisGrain.grainTextures[j];
                                    if ((thisTexture.type != null) && (!thisTexture.type.equals(""))) {
                                        if (!thisTexture.type.equals("Other")) {
                                            labelText += thisTexture.type+"; ";
                                        } else {
                                            labelText += thisTexture.otherType+"; ";
                                        }
                                    }
                                }
                            }

                            Label showLabel = new Label(labelText);
                            showLabel.setWrapText(true);
                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            gridPane.add(showLabel, 1, rowNum, 1, 1);
                            rowNum++;
                        }
                        intraGrainInfoVBox.getChildren().add(gridPane);
                    }
                }
                // The intragrain pane is attached whenever intraGrainInfo exists, and its notes
                // block follows with the same edit action as the pane's icon.
                frontPageController.detailsVBox.getChildren().add(intraGrainInfoTitledPane);
                if ((spot.intraGrainInfo.notes != null) && (!spot.intraGrainInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox intraGrainNotesHBox = new HBox();
                    intraGrainNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    intraGrainNotesHBox.setSpacing(5);
                    intraGrainNotesHBox.getChildren().add(frontPageController.newNotesLabel("Intragrain (Single Grain) Notes"));
                    Hyperlink intraGrainNotesHyperLink = new Hyperlink();
                    intraGrainNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    intraGrainNotesHyperLink.setText("(edit)");
                    intraGrainNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotIntraGrainInfo(finalSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    intraGrainNotesHBox.getChildren().add(intraGrainNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(intraGrainNotesHBox);
                    frontPageController.addNotesText(spot.intraGrainInfo.notes);
                }
            } else {
                intraGrainInfoVBox.getChildren().add(new Label("Intragrain Info not set."));
            }
            ImageView editIntraGrainInfoImageView = new ImageView(editImage);
            editIntraGrainInfoImageView.setFitWidth(15);
            editIntraGrainInfoImageView.setFitHeight(15);
            editIntraGrainInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotIntraGrainInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editIntraGrainInfoImageView.setPickOnBounds(true);
            intraGrainInfoHBox.getChildren().add(editIntraGrainInfoImageView);

            final HBox veinInfoHBox = new HBox();
            final TitledPane veinInfoTitledPane = new TitledPane("Vein Info", veinInfoHBox);
            if (frontPageController.veinInfoTitledPaneOpen.equals(true)) {
                veinInfoTitledPane.setExpanded(true);
            } else {
                veinInfoTitledPane.setExpanded(false);
            }
            veinInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.veinInfoTitledPaneOpen = isNowExpanded;
            });
            veinInfoTitledPane.setPadding(new Insets(0.0));
            final VBox veinInfoVBox = new VBox();
            veinInfoVBox.setPadding(new Insets(0.0));
            veinInfoVBox.setPrefWidth(500.0);
            veinInfoHBox.getChildren().add(veinInfoVBox);
            veinInfoHBox.setPadding(new Insets(3.0));
            if (spot.veinInfo != null) {
                if (spot.veinInfo.veins != null) {
                    if (spot.veinInfo.veins.length > 0) {
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        for (int i=0; i<spot.veinInfo.veins.length; i++) {
                            String labelText = "";
                            VeinType vein = spot.veinInfo.veins[i];
                            // A vein's row starts with its mineralogy when non-null, then walks
                            // four lists in order: crystal shapes, growth morphologies, inclusion
                            // trails and kinematics. All four follow the same rules, so a change
                            // to one block usually belongs in all four.
                            if (vein.mineralogy != null) {
                                labelText += vein.mineralogy+"; ";
                            }
                            if ((vein.crystalShapes != null) && (vein.crystalShapes.length > 0)) {
                                for (VeinSubType subType : vein.crystalShapes) {
                                  // For each entry the type is written with "; " when non-empty. A
                                  // non-empty subType is then written with its numeric value and
                                  // unit, each after a space when present, and closed by "; ". For
                                  // example, type Blocky, subType Width, value 2 and unit mm give
                                  // "Blocky; Width 2 mm; ".
                                  if ((subType.type != null) && (!subType.type.equals(""))) {
                                      labelText += subType.type+"; ";
                                  }
                                  if ((subType.subType != null) && (!subType.subType.equals(""))) {
                                      labelText += subType.subType;
                                      if ((subType.numericValue != null) && (!subType.numericValue.equals(""))) {
                                          labelText += " " + subType.numericValue;
                                      }
                                      if ((subType.unit != null) && (!subType.unit.equals(""))) {
                                          labelText += " " + subType.unit;
                                      }
                                      labelText += "; ";
                                  }
                                }
                            }
                            if ((vein.growthMorphologies != null) && (vein.growthMorphologies.length > 0)) {
                                for (VeinSubType subType : vein.growthMorphologies) {
                                    if ((subType.type != null) && (!subType.type.equals(""))) {
                                        labelText += subType.type+"; ";
                                    }
                                    if ((subType.subType != null) && (!subType.subType.equals(""))) {
                                        labelText += subType.subType;
                                        if ((subType.numericValue != null) && (!subType.numericValue.equals(""))) {
                                            labelText += " " + subType.numericValue;
                                        }
                                        if ((subType.unit != null) && (!subType.unit.equals(""))) {
                                            labelText += " " + subType.unit;
                                        }
                                        labelText += "; ";
                                    }
                                }
                            }
                            if ((vein.inclusionTrails != null) && (vein.inclusionTrails.length > 0)) {
                                for (VeinSubType subType : vein.inclusionTrails) {
                                    if ((subType.type != null) && (!subType.type.equals(""))) {
                                        labelText += subType.type+"; ";
                                    }
                                    if ((subType.subType != null) && (!subType.subType.equals(""))) {
                                        labelText += subType.subType;
                                        if ((subType.numericValue != null) && (!subType.numericValue.equals(""))) {
                                            labelText += " " + subType.numericValue;
                                        }
                                        if ((subType.unit != null) && (!subType.unit.equals(""))) {
                                            labelText += " " + subType.unit;
                                        }
                                        labelText += "; ";
                                    }
                                }
                            }
                            if ((vein.kinematics != null) && (vein.kinematics.length > 0)) {
                                for (VeinSubType subType : vein.kinematics) {
                                    if ((subType.type != null) && (!subType.type.equals(""))) {
                                        labelText += subType.type+"; ";
                                    }
                                    if ((subType.subType != null) && (!subType.subType.equals(""))) {
                                        labelText += subType.subType;
                                        if ((subType.numericValue != null) && (!subType.numericValue.equals(""))) {
                                            labelText += " " + subType.numericValue;
                                        }
                                        if ((subType.unit != null) && (!subType.unit.equals(""))) {
                                            labelText += " " + subType.unit;
                                        }
                                        labelText += "; ";
                                    }
                                }
                            }
                            Label showLabel = new Label(labelText);
                            showLabel.setWrapText(true);
                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            gridPane.add(showLabel, 1, rowNum, 1, 1);
                            rowNum++;
                        }
                        veinInfoVBox.getChildren().add(gridPane);
                    }
                }
                // The vein pane is attached whenever veinInfo exists. Its notes and edit icon both
                // open doEditSpotVeinInfo, which can also raise SQLException.
                frontPageController.detailsVBox.getChildren().add(veinInfoTitledPane);
                if ((spot.veinInfo.notes != null) && (!spot.veinInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox veinNotesHBox = new HBox();
                    veinNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    veinNotesHBox.setSpacing(5);
                    veinNotesHBox.getChildren().add(frontPageController.newNotesLabel("Vein Notes"));
                    Hyperlink veinNotesHyperLink = new Hyperlink();
                    veinNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    veinNotesHyperLink.setText("(edit)");
                    veinNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotVeinInfo(finalSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    });
                    veinNotesHBox.getChildren().add(veinNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(veinNotesHBox);
                    frontPageController.addNotesText(spot.veinInfo.notes);
                }
            } else {
                veinInfoVBox.getChildren().add(new Label("Vein Info not set."));
            }
            ImageView editVeinInfoImageView = new ImageView(editImage);
            editVeinInfoImageView.setFitWidth(15.0);
            editVeinInfoImageView.setFitHeight(15.0);
            editVeinInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotVeinInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            });
            editVeinInfoImageView.setPickOnBounds(true);
            veinInfoHBox.getChildren().add(editVeinInfoImageView);

            final HBox pseudotachylyteInfoHBox = new HBox();
            final TitledPane pseudotachylyteInfoTitledPane = new TitledPane("Pseudotachylyte Info", pseudotachylyteInfoHBox);
            if (frontPageController.pseudotachylyteInfoTitledPaneOpen.equals(true)) {
                pseudotachylyteInfoTitledPane.setExpanded(true);
            } else {
                pseudotachylyteInfoTitledPane.setExpanded(false);
            }
            pseudotachylyteInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.pseudotachylyteInfoTitledPaneOpen = isNowExpanded;
            });
            pseudotachylyteInfoTitledPane.setPadding(new Insets(0.0));
            final VBox pseudotachylyteInfoVBox = new VBox();
            pseudotachylyteInfoVBox.setPadding(new Insets(0.0));
            pseudotachylyteInfoVBox.setPrefWidth(500.0);
            pseudotachylyteInfoHBox.getChildren().add(pseudotachylyteInfoVBox);
            pseudotachylyteInfoHBox.setPadding(new Insets(3.0));
            if (spot.pseudotachylyteInfo != null) {
                if (spot.pseudotachylyteInfo.pseudotachylytes != null) {
                    if (spot.pseudotachylyteInfo.pseudotachylytes.length > 0) {
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        // Like fabrics, each pseudotachylyte uses two grid rows: its bold
                        // underlined label on the first and a VBox of feature lines on the second,
                        // so rowNum grows by 2. Features whose has* flag is false add nothing, so
                        // an entry with no flags set shows only its label.
                        for (PseudotachylyteType thisPseudotachylyte : spot.pseudotachylyteInfo.pseudotachylytes) {
                            VBox thisVBox = new VBox();
                            VBox.setVgrow(thisVBox, Priority.ALWAYS);
                            thisVBox.setSpacing(3.0);

                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            Label mainLabel = new Label(thisPseudotachylyte.label);
                            mainLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12.0));
                            mainLabel.setUnderline(true);
                            gridPane.add(mainLabel, 1, rowNum, 1, 1);
                            // Each has* flag adds one TextFlow line, made of an underlined part
                            // name followed by plain detail text. The part name ends with a colon
                            // only when there is detail text, so a feature flagged with no details
                            // reads just "Matrix/Groundmass".
                            if (thisPseudotachylyte.hasMatrixGroundmass) {
                                String detailString = "";
                                if (thisPseudotachylyte.matrixGroundmassColor != null) {
                                    detailString += "Color: "+thisPseudotachylyte.matrixGroundmassColor+"; ";
                                }
                                if (thisPseudotachylyte.matrixGroundmassConstraintsOnComposition != null) {
                                    // Constraints on composition is three-state: true gives "Yes"
                                    // plus any details after a comma, false gives "No", and null
                                    // writes nothing.
                                    if (thisPseudotachylyte.matrixGroundmassConstraintsOnComposition.equals(true)) {
                                        detailString += "Constraints on Composition: Yes";
                                        if (thisPseudotachylyte.matrixGroundmassConstraintsOnCompositionDetails != null) {
                                            detailString += ", "+thisPseudotachylyte.matrixGroundmassConstraintsOnCompositionDetails;
                                        }
                                        detailString += "; ";
                                    } else {
                                        detailString += "Constraints on Composition: No; ";
                                    }
                                }
                                String thisLabelString = "";
                                if (!detailString.equals("")) {
                                    thisLabelString = "Matrix/Groundmass:";
                                } else {
                                    thisLabelString = "Matrix/Groundmass";
                                }
                                Text partLabelText = new Text(thisLabelString);
                                partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                partLabelText.setUnderline(true);
                                Text detailText = new Text(detailString);
                                detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                TextFlow thisRowTextFlow = new TextFlow(partLabelText, detailText);
                                thisVBox.getChildren().add(thisRowTextFlow);
                            }
                            if (thisPseudotachylyte.hasCrystallites) {
                                String detailString = "";
                                if (thisPseudotachylyte.crystallitesMineralogy != null) {
                                    detailString += "Mineralogy: "+thisPseudotachylyte.crystallitesMineralogy+"; ";
                                }
                                if ((thisPseudotachylyte.crystallitesShapes != null) && (thisPseudotachylyte.crystallitesShapes.length > 0)) {
                                    // Shapes are joined by this class's implode, and otherShape,
                                    // when set, follows after a colon. Shapes Acicular and Other
                                    // with otherShape Skeletal give "Shapes: Acicular, Other:
                                    // Skeletal; ".
                                    detailString += "Shapes: "+implode(thisPseudotachylyte.crystallitesShapes);
                                    if (thisPseudotachylyte.otherShape != null) {
                                        detailString += ": "+thisPseudotachylyte.otherShape;
                                    }
                                    detailString += "; ";
                                }
                                // A size range shows lower and upper values, each with its own
                                // unit, joined by a dash when both are set, and a single "Size"
                                // when only one is. For example, 1 µm and 5 µm give "Sizes:
                                // 1µm-5µm; ". The sulphide/oxide and vesicle sizes below use the
                                // same rule.
                                if ((thisPseudotachylyte.crystallitesLowerSize != null) || (thisPseudotachylyte.crystallitesUpperSize != null)) {
                                    if ((thisPseudotachylyte.crystallitesLowerSize != null) && (thisPseudotachylyte.crystallitesUpperSize != null)) {
                                        detailString += "Sizes: "+thisPseudotachylyte.crystallitesLowerSize+thisPseudotachylyte.crystallitesLowerSizeUnit+"-"+
                                                thisPseudotachylyte.crystallitesUpperSize+thisPseudotachylyte.crystallitesUpperSizeUnit+"; ";
                                    } else if (thisPseudotachylyte.crystallitesLowerSize != null) {
                                        detailString += "Size: "+thisPseudotachylyte.crystallitesLowerSize+thisPseudotachylyte.crystallitesLowerSizeUnit+"; ";
                                    } else if (thisPseudotachylyte.crystallitesUpperSize != null) {
                                        detailString += "Size: "+thisPseudotachylyte.crystallitesUpperSize+thisPseudotachylyte.crystallitesUpperSizeUnit+"; ";
                                    }
                                }
                                // Zoning is written as Yes, with any details after a comma, or as
                                // No. Distribution follows when set.
                                if (thisPseudotachylyte.crystallitesZoning.equals(true)) {
                                    detailString += "Zoning: Yes";
                                    if (thisPseudotachylyte.crystallitesZoningDetails != null) {
                                        detailString += ", "+thisPseudotachylyte.crystallitesZoningDetails;
                                    }
                                    detailString += "; ";
                                } else {
                                    detailString += "Zoning: No;";
                                }
                                if (thisPseudotachylyte.crystallitesDistribution != null) {
                                    detailString += "Distribution: "+thisPseudotachylyte.crystallitesDistribution+";";
                                }
                                String thisLabelString = "";
                                if (!detailString.equals("")) {
                                    thisLabelString = "(Micro)Crystallites:";
                                } else {
                                    thisLabelString = "(Micro)Crystallites";
                                }
                                Text partLabelText = new Text(thisLabelString);
                                partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                partLabelText.setUnderline(true);
                                Text detailText = new Text(detailString);
                                detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                TextFlow thisRowTextFlow = new TextFlow(partLabelText, detailText);
                                thisVBox.getChildren().add(thisRowTextFlow);
                            }
                            if (thisPseudotachylyte.hasSurvivorClasts) {
                                String detailString = "";
                                if (thisPseudotachylyte.survivorClastsMineralogy != null) {
                                    detailString += "Mineralogy: "+thisPseudotachylyte.survivorClastsMineralogy+"; ";
                                }
                                if (thisPseudotachylyte.survivorClastsMarginDescription != null) {
                                    detailString += "Margin Description: "+thisPseudotachylyte.survivorClastsMarginDescription+"; ";
                                }
                                if (thisPseudotachylyte.survivorClastsDistribution != null) {
                                    detailString += "Distribution: "+thisPseudotachylyte.survivorClastsDistribution+"; ";
                                }
                                String thisLabelString = "";
                                if (!detailString.equals("")) {
                                    thisLabelString = "Survivor Clasts:";
                                } else {
                                    thisLabelString = "Survivor Clasts";
                                }
                                Text partLabelText = new Text(thisLabelString);
                                partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                partLabelText.setUnderline(true);
                                Text detailText = new Text(detailString);
                                detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                TextFlow thisRowTextFlow = new TextFlow(partLabelText, detailText);
                                thisVBox.getChildren().add(thisRowTextFlow);
                            }
                            // Sulphide/oxide droplets list mineralogy, a size range and
                            // distribution, each only when set.
                            if (thisPseudotachylyte.hasSulphideOxide) {
                                String detailString = "";
                                if (thisPseudotachylyte.sulphideOxideMineralogy != null) {
                                    detailString += "Mineralogy: "+thisPseudotachylyte.sulphideOxideMineralogy+"; ";
                                }
                                if ((thisPseudotachylyte.sulphideOxideLowerSize != null) || (thisPseudotachylyte.sulphideOxideUpperSize != null)) {
                                    if ((thisPseudotachylyte.sulphideOxideLowerSize != null) && (thisPseudotachylyte.sulphideOxideUpperSize != null)) {
                                        detailString += "Sizes: "+thisPseudotachylyte.sulphideOxideLowerSize+thisPseudotachylyte.sulphideOxideLowerSizeUnit+"-"+
                                                thisPseudotachylyte.sulphideOxideUpperSize+thisPseudotachylyte.sulphideOxideUpperSizeUnit+"; ";
                                    } else if (thisPseudotachylyte.sulphideOxideLowerSize != null) {
                                        detailString += "Size: "+thisPseudotachylyte.sulphideOxideLowerSize+thisPseudotachylyte.sulphideOxideLowerSizeUnit+"; ";
                                    } else if (thisPseudotachylyte.sulphideOxideUpperSize != null) {
                                        detailString += "Size: "+thisPseudotachylyte.sulphideOxideUpperSize+thisPseudotachylyte.sulphideOxideUpperSizeUnit+"; ";
                                    }
                                }
                                if (thisPseudotachylyte.sulphideOxideDistribution != null) {
                                    detailString += "Distribution: "+thisPseudotachylyte.sulphideOxideDistribution+"; ";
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
                                partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                partLabelText.setUnderline(true);
                                Text detailText = new Text(detailString);
                                detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                TextFlow thisRowTextFlow = new TextFlow(partLabelText, detailText);
                                thisVBox.getChildren().add(thisRowTextFlow);
                            }
                            if (thisPseudotachylyte.hasFabric) {
                                String detailString = "";
                                if (thisPseudotachylyte.fabricDescription != null) {
                                    detailString += "Description: "+thisPseudotachylyte.fabricDescription+"; ";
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
                                partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                partLabelText.setUnderline(true);
                                Text detailText = new Text(detailString);
                                detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                TextFlow thisRowTextFlow = new TextFlow(partLabelText, detailText);
                                thisVBox.getChildren().add(thisRowTextFlow);
                            }
                            // Injection features show aperture and length, each with its unit
                            // appended directly after the number.
                            if (thisPseudotachylyte.hasInjectionFeatures) {
                                String detailString = "";
                                if (thisPseudotachylyte.injectionFeaturesAperture != null) {
                                    detailString += "Aperture: "+thisPseudotachylyte.injectionFeaturesAperture+thisPseudotachylyte.injectionFeaturesApertureUnit+"; ";
                                }
                                if (thisPseudotachylyte.injectionFeaturesLength != null) {
                                    detailString += "Length: "+thisPseudotachylyte.injectionFeaturesLength+thisPseudotachylyte.injectionFeaturesLengthUnit+"; ";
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
                                partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                partLabelText.setUnderline(true);
                                Text detailText = new Text(detailString);
                                detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                TextFlow thisRowTextFlow = new TextFlow(partLabelText, detailText);
                                thisVBox.getChildren().add(thisRowTextFlow);
                            }
                            if (thisPseudotachylyte.hasChilledMargins) {
                                String detailString = "";
                                if (thisPseudotachylyte.chilledMarginsDescription != null) {
                                    detailString += "Description: "+thisPseudotachylyte.chilledMarginsDescription+"; ";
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
                                partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                partLabelText.setUnderline(true);
                                Text detailText = new Text(detailString);
                                detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                TextFlow thisRowTextFlow = new TextFlow(partLabelText, detailText);
                                thisVBox.getChildren().add(thisRowTextFlow);
                            }
                            if (thisPseudotachylyte.hasVesciclesAmygdules) {
                                String detailString = "";
                                if (thisPseudotachylyte.vesciclesAmygdulesMineralogy != null) {
                                    detailString += "Mineralogy: "+thisPseudotachylyte.vesciclesAmygdulesMineralogy+"; ";
                                }
                                if ((thisPseudotachylyte.vesciclesAmygdulesLowerSize != null) || (thisPseudotachylyte.vesciclesAmygdulesUpperSize != null)) {
                                    if ((thisPseudotachylyte.vesciclesAmygdulesLowerSize != null) && (thisPseudotachylyte.vesciclesAmygdulesUpperSize != null)) {
                                        detailString += "Sizes: "+thisPseudotachylyte.vesciclesAmygdulesLowerSize+thisPseudotachylyte.vesciclesAmygdulesLowerSizeUnit+"-"+
                                                thisPseudotachylyte.vesciclesAmygdulesUpperSize+thisPseudotachylyte.vesciclesAmygdulesUpperSizeUnit+"; ";
                                    } else if (thisPseudotachylyte.vesciclesAmygdulesLowerSize != null) {
                                        detailString += "Size: "+thisPseudotachylyte.vesciclesAmygdulesLowerSize+thisPseudotachylyte.vesciclesAmygdulesLowerSizeUnit+"; ";
                                    } else if (thisPseudotachylyte.vesciclesAmygdulesUpperSize != null) {
                                        detailString += "Size: "+thisPseudotachylyte.vesciclesAmygdulesUpperSize+thisPseudotachylyte.vesciclesAmygdulesUpperSizeUnit+"; ";
                                    }
                                }
                                if (thisPseudotachylyte.vesciclesAmygdulesDistribution != null) {
                                    detailString += "Distribution: "+thisPseudotachylyte.vesciclesAmygdulesDistribution+"; ";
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
                                partLabelText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                partLabelText.setUnderline(true);
                                Text detailText = new Text(detailString);
                                detailText.setFont(Font.font("Arial", FontWeight.NORMAL, 12.0));
                                TextFlow thisRowTextFlow = new TextFlow(partLabelText, detailText);
                                thisVBox.getChildren().add(thisRowTextFlow);
                            }
                            // The feature VBox goes into column 1 on the row after the label, so
                            // it lines up under the label and leaves the bullet column empty on
                            // that row.
                            gridPane.add(thisVBox, 1, rowNum + 1, 1, 1);
                            rowNum += 2;
                        }
                        pseudotachylyteInfoVBox.getChildren().add(gridPane);
                    }
                }
                // The pseudotachylyte pane is attached whenever pseudotachylyteInfo exists, after
                // all entries have been written into it.
                frontPageController.detailsVBox.getChildren().add(pseudotachylyteInfoTitledPane);
                if ((spot.pseudotachylyteInfo.notes != null) && (!spot.pseudotachylyteInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox pseudotachylyeNotesHBox = new HBox();
                    pseudotachylyeNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    pseudotachylyeNotesHBox.setSpacing(5);
                    pseudotachylyeNotesHBox.getChildren().add(frontPageController.newNotesLabel("Pseudotachylyte Notes"));
                    Hyperlink pseudotachylyteNotesHyperLink = new Hyperlink();
                    pseudotachylyteNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    pseudotachylyteNotesHyperLink.setText("(edit)");
                    pseudotachylyteNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotPseudotachylyteInfo(finalSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    });
                    pseudotachylyeNotesHBox.getChildren().add(pseudotachylyteNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(pseudotachylyeNotesHBox);
                    frontPageController.addNotesText(spot.pseudotachylyteInfo.notes);
                }
            } else {
                pseudotachylyteInfoVBox.getChildren().add(new Label("Pseudotachylyte Info not set."));
            }
            ImageView editPseudotachylyteInfoImageView = new ImageView(editImage);
            editPseudotachylyteInfoImageView.setFitWidth(15);
            editPseudotachylyteInfoImageView.setFitHeight(15);
            editPseudotachylyteInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotPseudotachylyteInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            });
            editPseudotachylyteInfoImageView.setPickOnBounds(true);
            pseudotachylyteInfoHBox.getChildren().add(editPseudotachylyteInfoImageView);

            final HBox foldInfoHBox = new HBox();
            final TitledPane foldInfoTitledPane = new TitledPane("Fold Info", foldInfoHBox);
            if (frontPageController.foldInfoTitledPaneOpen.equals(true)) {
                foldInfoTitledPane.setExpanded(true);
            } else {
                foldInfoTitledPane.setExpanded(false);
            }
            foldInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.foldInfoTitledPaneOpen = isNowExpanded;
            });
            foldInfoTitledPane.setPadding(new Insets(0.0));
            final VBox foldInfoVBox = new VBox();
            foldInfoVBox.setPadding(new Insets(0.0));
            foldInfoVBox.setPrefWidth(500.0);
            foldInfoHBox.getChildren().add(foldInfoVBox);
            foldInfoHBox.setPadding(new Insets(3.0));
            if (spot.foldInfo != null) {
                if (spot.foldInfo.folds != null) {
                    if (spot.foldInfo.folds.length > 0) {
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        for (FoldType thisFold : spot.foldInfo.folds) {
                            VBox thisVBox = new VBox();
                            VBox.setVgrow(thisVBox, Priority.ALWAYS);
                            thisVBox.setSpacing(3.0);
                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            Label mainLabel = new Label(thisFold.label);
                            mainLabel.setFont(Font.font("Arial", FontWeight.BOLD, 12.0));
                            mainLabel.setUnderline(true);
                            gridPane.add(mainLabel, 1, rowNum, 1, 1);
                            String detailString = "";
                            String delimeter = "";
                            // Inter-limb angles are joined by ", ". An "Other" entry is replaced
                            // by interLimbAngleOther, or adds nothing when that is null or empty,
                            // while the delimiter is still set for the next entry. The list is
                            // closed by "; ".
                            if ((thisFold.interLimbAngle != null) && (thisFold.interLimbAngle.length > 0)) {
                                for (String thisAngle : thisFold.interLimbAngle) {
                                    if (!thisAngle.equals("Other")) {
                                        detailString += delimeter+thisAngle;
                                    } else if ((thisFold.interLimbAngleOther != null) && (!thisFold.interLimbAngleOther.equals(""))) {
                                        detailString += delimeter + thisFold.interLimbAngleOther;
                                    }
                                    delimeter = ", ";
                                }
                                detailString += "; ";
                            }
                            // Closure, fold style, continuity and facing follow one rule. A value
                            // other than "Other" is shown as is, "Other" is replaced by its
                            // companion text when that is non-null, and null adds nothing.
                            if (thisFold.closure != null) {
                                if (!thisFold.closure.equals("Other")) {
                                    detailString += thisFold.closure+"; ";
                                } else if (thisFold.closureOther != null) {
                                    detailString += thisFold.closureOther+"; ";
                                }
                            }
                            if ((thisFold.orientationAxialTrace != null) && (!thisFold.orientationAxialTrace.equals(""))) {
                                detailString += thisFold.orientationAxialTrace+"; ";
                            }
                            if ((thisFold.symmetry != null) && (!thisFold.symmetry.equals(""))) {
                                detailString += thisFold.symmetry+"; ";
                            }
                            if ((thisFold.vergence != null) && (!thisFold.vergence.equals(""))) {
                                detailString += thisFold.vergence+"; ";
                            }
                            // Wavelength and amplitude put the unit straight after the number:
                            // wavelength 4 in mm gives "Wavelength: 4mm; ".
                            if ((thisFold.wavelength != null) && (!thisFold.wavelength.equals(""))) {
                                detailString += "Wavelength: "+thisFold.wavelength+thisFold.wavelengthUnit+"; ";
                            }
                            if ((thisFold.amplitude != null) && (!thisFold.amplitude.equals(""))) {
                                detailString += "Amplitude: "+thisFold.amplitude+thisFold.amplitudeUnit+"; ";
                            }
                            if (thisFold.foldStyle != null) {
                                if (!thisFold.foldStyle.equals("Other")) {
                                    detailString += thisFold.foldStyle+"; ";
                                } else if (thisFold.foldStyleOther != null) {
                                    detailString += thisFold.foldStyleOther+"; ";
                                }
                            }
                            if (thisFold.foldContinuity != null) {
                                if (!thisFold.foldContinuity.equals("Other")) {
                                    detailString += thisFold.foldContinuity+"; ";
                                } else if (thisFold.foldContinuityOther != null) {
                                    detailString += thisFold.foldContinuityOther+"; ";
                                }
                            }
                            if (thisFold.facing != null) {
                                if (!thisFold.facing.equals("Other")) {
                                    detailString += thisFold.facing+"; ";
                                } else if (thisFold.facingOther != null) {
                                    detailString += thisFold.facingOther+"; ";
                                }
                            }
                            Label thisLabel = new Label(detailString);
                            thisLabel.setMaxWidth(500.0);
                            thisLabel.setWrapText(true);
                            thisVBox.getChildren().add(thisLabel);
                            // The fold details label is capped at 500 pixels and wraps, and sits
                            // on the row after the fold's label, as in the fabric grid.
                            gridPane.add(thisVBox, 1, rowNum + 1, 1, 1);
                            rowNum += 2;
                        }
                        foldInfoVBox.getChildren().add(gridPane);
                    }
                }
                frontPageController.detailsVBox.getChildren().add(foldInfoTitledPane);
                if ((spot.foldInfo.notes != null) && (!spot.foldInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox foldNotesHBox = new HBox();
                    foldNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    foldNotesHBox.setSpacing(5);
                    foldNotesHBox.getChildren().add(frontPageController.newNotesLabel("Fold Notes"));
                    Hyperlink foldNotesHyperLink = new Hyperlink();
                    foldNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    foldNotesHyperLink.setText("(edit)");
                    foldNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotFoldInfo(finalSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    foldNotesHBox.getChildren().add(foldNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(foldNotesHBox);
                    frontPageController.addNotesText(spot.foldInfo.notes);
                }
            } else {
                foldInfoVBox.getChildren().add(new Label("Fold Info not set."));
            }
            ImageView editFoldInfoImageView = new ImageView(editImage);
            editFoldInfoImageView.setFitWidth(15);
            editFoldInfoImageView.setFitHeight(15);
            editFoldInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotFoldInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editFoldInfoImageView.setPickOnBounds(true);
            foldInfoHBox.getChildren().add(editFoldInfoImageView);

            final HBox fractureInfoHBox = new HBox();
            final TitledPane fractureInfoTitledPane = new TitledPane("Fracture Info", fractureInfoHBox);
            if (frontPageController.fractureInfoTitledPaneOpen.equals(true)) {
                fractureInfoTitledPane.setExpanded(true);
            } else {
                fractureInfoTitledPane.setExpanded(false);
            }
            fractureInfoTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.fractureInfoTitledPaneOpen = isNowExpanded;
            });
            fractureInfoTitledPane.setPadding(new Insets(0.0));
            final VBox fractureInfoVBox = new VBox();
            fractureInfoVBox.setPadding(new Insets(0.0));
            fractureInfoVBox.setPrefWidth(500.0);
            fractureInfoHBox.getChildren().add(fractureInfoVBox);
            fractureInfoHBox.setPadding(new Insets(3.0));
            if (spot.fractureInfo != null) {
                if (spot.fractureInfo.fractures != null) {
                    if (spot.fractureInfo.fractures.length > 0) {
                        Integer rowNum = 0;
                        GridPane gridPane = new GridPane();
                        gridPane.setHgap(3.0);
                        gridPane.setVgap(3.0);
                        for (int i=0; i<spot.fractureInfo.fractures.length; i++) {
                            FractureType fracture = spot.fractureInfo.fractures[i];
                            String detailString = "";
                            // Granularity leads every row. The kinematic type picks which measures
                            // follow: "Opening (Mode I)" adds an aperture, "Shear (Modes II and
                            // III)" adds an offset and "Hybrid" can add both, each value followed
                            // by a space and its unit. Any other type adds nothing. A
                            // Sealed/Healed Yes or No closes every row.
                            detailString += fracture.granularity+"; ";
                            if ((fracture.mineralogy != null) && (!fracture.mineralogy.equals(""))) {
                                detailString += fracture.mineralogy+"; ";
                            }
                            if (fracture.kinematicType.equals("Opening (Mode I)")) {
                                detailString += fracture.kinematicType;
                                if (fracture.openingAperture != null) {
                                    detailString += " Aperture: "+fracture.openingAperture+" "+ fracture.openingApertureUnit;
                                }
                                detailString += "; ";
                            }
                            if (fracture.kinematicType.equals("Shear (Modes II and III)")) {
                                detailString += fracture.kinematicType;
                                if (fracture.shearOffset != null) {
                                    detailString += " Offset: "+fracture.shearOffset+" "+ fracture.shearOffsetUnit;
                                }
                                detailString += "; ";
                            }
                            if (fracture.kinematicType.equals("Hybrid")) {
                                detailString += fracture.kinematicType;
                                if (fracture.hybridAperture != null) {
                                    detailString += " Aperture: "+fracture.hybridAperture+" "+ fracture.hybridApertureUnit;
                                }
                                if (fracture.hybridOffset != null) {
                                    detailString += " Offset: "+fracture.hybridOffset+" "+ fracture.hybridOffsetUnit;
                                }
                                detailString += "; ";
                            }
                            if (fracture.sealedHealed) {
                                detailString += " Sealed/Healed: Yes; ";
                            } else {
                                detailString += " Sealed/Healed: No; ";
                            }
                            Label showLabel = new Label(detailString);
                            showLabel.setWrapText(true);
                            Label dotLabel = new Label("•");
                            gridPane.add(dotLabel, 0, rowNum, 1, 1);
                            GridPane.setValignment(dotLabel, VPos.TOP);
                            gridPane.add(showLabel, 1, rowNum, 1, 1);
                            rowNum++;
                        }
                        fractureInfoVBox.getChildren().add(gridPane);
                    }
                }
                // The fracture pane is attached whenever fractureInfo exists. It is the last
                // observation pane before the Notes, Associated Files, Links and Tags panes.
                frontPageController.detailsVBox.getChildren().add(fractureInfoTitledPane);
                if ((spot.fractureInfo.notes != null) && (!spot.fractureInfo.notes.equals(""))) {
                    frontPageController.addNotesSeparator();
                    HBox fractureNotesHBox = new HBox();
                    fractureNotesHBox.setAlignment(Pos.CENTER_LEFT);
                    fractureNotesHBox.setSpacing(5);
                    fractureNotesHBox.getChildren().add(frontPageController.newNotesLabel("Fracture Notes"));
                    Hyperlink fractureNotesHyperLink = new Hyperlink();
                    fractureNotesHyperLink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                    fractureNotesHyperLink.setText("(edit)");
                    fractureNotesHyperLink.setOnAction(e1 -> {
                        try {
                            frontPageController.doEditSpotFractureInfo(finalSpot);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    });
                    fractureNotesHBox.getChildren().add(fractureNotesHyperLink);
                    frontPageController.allNotesVBox.getChildren().add(fractureNotesHBox);
                    frontPageController.addNotesText(spot.fractureInfo.notes);
                }
            } else {
                fractureInfoVBox.getChildren().add(new Label("Fracture Info not set."));
            }
            ImageView editFractureInfoImageView = new ImageView(editImage);
            editFractureInfoImageView.setFitWidth(15);
            editFractureInfoImageView.setFitHeight(15);
            editFractureInfoImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotFractureInfo(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            });
            editFractureInfoImageView.setPickOnBounds(true);
            fractureInfoHBox.getChildren().add(editFractureInfoImageView);

            final HBox notesHBox = new HBox();
            final TitledPane notesTitledPane = new TitledPane("Notes", notesHBox);
            if (frontPageController.notesTitledPaneOpen.equals(true)) {
                notesTitledPane.setExpanded(true);
            } else {
                notesTitledPane.setExpanded(false);
            }

            notesTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.notesTitledPaneOpen = isNowExpanded;
            });

            notesTitledPane.setPadding(new Insets(0.0));
            final VBox notesVBox = new VBox();
            notesVBox.setPadding(new Insets(0.0));
            notesVBox.setPrefWidth(500.0);
            notesHBox.getChildren().add(notesVBox);
            notesHBox.setPadding(new Insets(3.0));
            // Unlike the panes above, the Notes pane enters the details column only when
            // spot.notes is non-empty. Otherwise it gets its "Notes not set." label and edit icon
            // but stays off screen. The same notes also appear in the notes column through the
            // spot notes block added earlier.
            if ((spot.notes != null) && (!spot.notes.equals(""))) {
                final TextArea notesTextArea = new TextArea ();
                notesTextArea.setText(spot.notes);
                notesTextArea.setPrefWidth(240);
                notesTextArea.setPrefHeight(180);
                notesTextArea.setWrapText(true);
                // The text area is read-only, and clicking it opens the spot notes editor, the
                // same action as the pane's edit icon, instead of editing in place.
                notesTextArea.setEditable(false);
                notesTextArea.setOnMouseClicked(e1 -> {
                    try {
                        frontPageController.doEditSpotNotes(finalSpot);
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
            editNotesImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotNotes(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editNotesImageView.setPickOnBounds(true);
            notesHBox.getChildren().add(editNotesImageView);

            final HBox associatedFilesHBox = new HBox();
            final TitledPane associatedFilesTitledPane = new TitledPane("Associated Files", associatedFilesHBox);
            if (frontPageController.associatedFilesTitledPaneOpen.equals(true)) {
                associatedFilesTitledPane.setExpanded(true);
            } else {
                associatedFilesTitledPane.setExpanded(false);
            }

            associatedFilesTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.associatedFilesTitledPaneOpen = isNowExpanded;
            });

            associatedFilesTitledPane.setPadding(new Insets(0.0));
            final VBox associatedFilesVBox = new VBox();
            associatedFilesVBox.setPadding(new Insets(0.0));
            associatedFilesVBox.setPrefWidth(500.0);
            associatedFilesHBox.getChildren().add(associatedFilesVBox);
            associatedFilesHBox.setPadding(new Insets(3.0));
            // Associated Files, Links and Tags are attached whatever their content, after their
            // edit icon. When empty they show their "not set" text rather than disappearing.
            if (spot.associatedFiles != null) {
                if (spot.associatedFiles.length > 0) {
                    GridPane gridPane = new GridPane();
                    gridPane.setHgap(0.0);
                    gridPane.setVgap(0.0);
                    Integer fileRowNum = 0;
                    // Each file takes one grid row for its links, plus one more when it has notes.
                    // fileRowNum is bumped before the notes area and again at the end of each
                    // file. A first file with notes uses rows 0 and 1, and the next file starts at
                    // row 2.
                    for (final AssociatedFileType thisFile : spot.associatedFiles) {
                        final Hyperlink fileHyperlink = new Hyperlink();
                        fileHyperlink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                        fileHyperlink.setText (thisFile.fileName);
                        // The file name and the type label both open the same file through
                        // showAssociatedFile. The download icon instead calls
                        // showAssociatedFileDirectory, with no reference to this particular file.
                        fileHyperlink.setOnAction(e1 -> {
                            frontPageController.showAssociatedFile(thisFile);
                        });

                        final Hyperlink typeHyperlink = new Hyperlink();
                        typeHyperlink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                        typeHyperlink.setText ("("+thisFile.fileType+")");
                        // The type link is given at least 90 pixels, so with short type names the
                        // download icons line up in the same position on each row.
                        typeHyperlink.setMinWidth(90.0);
                        typeHyperlink.setOnAction(e1 -> {
                            frontPageController.showAssociatedFile(thisFile);
                        });

                        HBox linksHBox = new HBox();
                        // The download image is loaded afresh for each file, unlike the shared
                        // edit image.
                        final Image downloadImage = new Image("org/pritara/images/icons8-download-96.png");
                        ImageView downloadImageView = new ImageView(downloadImage);
                        downloadImageView.setFitWidth(15);
                        downloadImageView.setFitHeight(15);
                        downloadImageView.setOnMouseClicked(e1 -> {
                            frontPageController.showAssociatedFileDirectory();
                        });
                        downloadImageView.setPickOnBounds(true);
                        linksHBox.getChildren().addAll(fileHyperlink, typeHyperlink, downloadImageView);

                        gridPane.add(linksHBox, 0, fileRowNum, 1, 1);

                        if ((thisFile.notes != null) && (!thisFile.notes.equals(""))) {
                            final TextArea notesTextArea = new TextArea();
                            notesTextArea.setText(thisFile.notes);
                            notesTextArea.setPrefWidth(240);
                            notesTextArea.setPrefHeight(100);
                            notesTextArea.setWrapText(true);
                            notesTextArea.setEditable(false);
                            // Bumping the row before adding the notes area puts it directly under
                            // the file's links. The bump at the end of the loop then moves past
                            // it.
                            fileRowNum++;
                            gridPane.add(notesTextArea, 0, fileRowNum, 1, 1);
                        }
                        fileRowNum++;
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
            editAssociatedFilesImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotAssociatedFiles(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editAssociatedFilesImageView.setPickOnBounds(true);
            associatedFilesHBox.getChildren().add(editAssociatedFilesImageView);
            frontPageController.detailsVBox.getChildren().add(associatedFilesTitledPane);

            final HBox linksHBox = new HBox();
            final TitledPane linksTitledPane = new TitledPane("Links", linksHBox);
            if (frontPageController.linksTitledPaneOpen.equals(true)) {
                linksTitledPane.setExpanded(true);
            } else {
                linksTitledPane.setExpanded(false);
            }

            linksTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.linksTitledPaneOpen = isNowExpanded;
            });

            linksTitledPane.setPadding(new Insets(0.0));
            final VBox linksVBox = new VBox();
            linksVBox.setPadding(new Insets(0.0));
            linksVBox.setPrefWidth(500.0);
            linksHBox.getChildren().add(linksVBox);
            linksHBox.setPadding(new Insets(3.0));
            if (spot.links != null) {
                if (spot.links.length > 0) {
                    System.out.println("Links set ");
                    GridPane gridPane = new GridPane();
                    gridPane.setHgap(0.0);
                    gridPane.setVgap(0.0);
                    Integer linkRowNum = 0;
                    // Each link is one row showing its label. The URL is parsed and opened with
                    // Desktop.browse only when clicked, so a malformed URL goes unnoticed until
                    // then and only prints a stack trace.
                    for (final LinkType thisLink : spot.links) {
                        final Hyperlink fileHyperlink = new Hyperlink();
                        fileHyperlink.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
                        fileHyperlink.setText (thisLink.label);
                        fileHyperlink.setOnAction(e1 -> {
                            URI newURI = null;
                            try {
                                newURI = new URI(thisLink.url);
                                Desktop.getDesktop().browse(newURI);
                            } catch (URISyntaxException | IOException ex) {
                                ex.printStackTrace();
                            }

                        });
                        gridPane.add(fileHyperlink, 0, linkRowNum, 1, 1);
                        linkRowNum++;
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
            editLinksImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotLinks(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editLinksImageView.setPickOnBounds(true);
            linksHBox.getChildren().add(editLinksImageView);
            frontPageController.detailsVBox.getChildren().add(linksTitledPane);

            final HBox tagsHBox = new HBox();
            final TitledPane tagsTitledPane = new TitledPane("Tags", tagsHBox);
            if (frontPageController.tagsTitledPaneOpen.equals(true)) {
                tagsTitledPane.setExpanded(true);
            } else {
                tagsTitledPane.setExpanded(false);
            }

            tagsTitledPane.expandedProperty().addListener((obs, wasExpanded, isNowExpanded) -> {
                frontPageController.tagsTitledPaneOpen = isNowExpanded;
            });

            tagsTitledPane.setPadding(new Insets(0.0));
            final VBox tagsVBox = new VBox();
            tagsVBox.setPadding(new Insets(0.0));
            tagsVBox.setPrefWidth(500.0);
            tagsHBox.getChildren().add(tagsVBox);
            tagsHBox.setPadding(new Insets(3.0));
            // The spot's own tags array only decides whether to look tags up. The tags displayed
            // come from straboMicroData.getSpotTags(spot.id), read separately.
            if (spot.tags != null) {
                if (spot.tags.length > 0) {
                    try {
                        TagType[] tags = straboMicroData.getSpotTags(spot.id);
                        // Tags are shown in six fixed groups in this order: Conceptual,
                        // Documentation, Rosetta, Experimental Apparatus, Other, No Type
                        // Specified. Each group's header is added only when
                        // straboMicroUtil.tagTypeExists reports that type, followed by every tag
                        // of the type in list order. A tag whose tagType is none of the six is not
                        // listed.
                        String tagType = "Conceptual";
                        if (straboMicroUtil.tagTypeExists(tags, tagType)) {
                            Label headerLabel = new Label(tagType);
                            headerLabel.getStyleClass().add("sideTagHeader");
                            tagsVBox.getChildren().add(headerLabel);
                            for (TagType tag : tags) {
                                if (tag.tagType.equals(tagType)) {
                                    String tagString = tag.name;
                                    // A Conceptual tag shows its name, then its subtype, then
                                    // otherConcept when the subtype is "Other Concept", all joined
                                    // by " - ". Name Deformation, subtype Other Concept and
                                    // otherConcept Kink give "Deformation - Other Concept - Kink".
                                    if (tag.tagSubtype != null) {
                                        tagString += " - " + tag.tagSubtype;
                                        if ((tag.tagSubtype.equals("Other Concept")) && (tag.otherConcept != null)) {
                                            tagString += " - " + tag.otherConcept;
                                        }
                                    }
                                    Label tagLabel = new Label(tagString);
                                    tagLabel.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));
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
                                    if (tag.tagSubtype != null) {
                                        tagString += " - " + tag.tagSubtype;
                                        // Documentation tags follow the same layout, with
                                        // otherDocumentation appended only for the "Other
                                        // Documentation" subtype.
                                        if ((tag.tagSubtype.equals("Other Documentation")) && (tag.otherDocumentation != null)) {
                                            tagString += " - " + tag.otherDocumentation;
                                        }
                                    }
                                    Label tagLabel = new Label(tagString);
                                    tagLabel.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));
                                    tagsVBox.getChildren().add(tagLabel);
                                }
                            }
                        }
                        // Rosetta, Experimental Apparatus and No Type Specified tags show their
                        // name only. Their header style and 10-pixel indent match the other
                        // groups.
                        tagType = "Rosetta";
                        if (straboMicroUtil.tagTypeExists(tags, tagType)) {
                            Label headerLabel = new Label(tagType);
                            headerLabel.getStyleClass().add("sideTagHeader");
                            tagsVBox.getChildren().add(headerLabel);
                            for (TagType tag : tags) {
                                if (tag.tagType.equals(tagType)) {
                                    String tagString = tag.name;
                                    Label tagLabel = new Label(tagString);
                                    tagLabel.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));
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
                                    tagLabel.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));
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
                                    // Tags in the Other group append their otherTagType after " -
                                    // " when it is set.
                                    if (tag.otherTagType != null) {
                                        tagString += " - " + tag.otherTagType;
                                    }
                                    Label tagLabel = new Label(tagString);
                                    tagLabel.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));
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
                                    tagLabel.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));
                                    tagsVBox.getChildren().add(tagLabel);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // If getSpotTags throws, the stack trace is printed and the pane gets
                        // neither tag lines nor a "No tags set." label; it still gets its edit
                        // icon and is still attached.
                        e.printStackTrace();
                    }
                } else {
                    tagsVBox.getChildren().add(new Label("No tags set."));
                }
            } else {
                tagsVBox.getChildren().add(new Label("No tags set."));
            }
            ImageView editTagsImageView = new ImageView(editImage);
            editTagsImageView.setFitWidth(15);
            editTagsImageView.setFitHeight(15);
            editTagsImageView.setOnMouseClicked(e1 -> {
                try {
                    frontPageController.doEditSpotTags(finalSpot);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            });
            editTagsImageView.setPickOnBounds(true);
            tagsHBox.getChildren().add(editTagsImageView);
            // The tags pane is the last node appended, so it always sits at the bottom of the
            // details column.
            frontPageController.detailsVBox.getChildren().add(tagsTitledPane);
        });
	}
}
