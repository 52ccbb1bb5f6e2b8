/*
 * Shows every non-empty note attached to the selected micrograph or spot, along with its project
 * and sample notes, as a scrolling JavaFX list, and exports the same notes to a PDF.
 * setupInterface copies the current spot, micrograph, sample and a mode string out of
 * FrontPageController, clears the list, and adds a heading row with an (edit) link and a wrapping
 * text label for each note present, in a fixed order. doBuildPDF asks for a target file;
 * buildNotes then walks the same fields in the same order and writes a title plus label and text
 * paragraphs with iText. Both paths branch on the mode string, "micrograph" or "spot", and the PDF
 * path reads the fields left by setupInterface, so setupInterface (or the setters) must run first.
 * showNotesSeparator is the only state shared across calls to addNotesSeparator, and each rebuild
 * resets it.
 */
package org.pritara.notes;

import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfDocumentInfo;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.WriterProperties;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.properties.TextAlignment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroUtil;

public class detailedNotes {

	/**
	 * Supplies the current project, sample, micrograph, spot and mode, and receives every (edit)
	 * link action; if it is null, setupInterface throws a NullPointerException straight away.
	 */
	FrontPageController frontPageController = null;


	/**
	 * A snapshot of the selection taken in setupInterface. Edit-link lambdas that name these
	 * fields read them when the link is clicked, not when the row is built, so a later setter call
	 * or rebuild changes what those links act on.
	 */
	SpotMetadataType spot = null;
	/**
	 * In micrograph mode every section test reads this object, and in spot mode it is never read,
	 * so it may be null there.
	 */
	MicrographMetadataType currentMicrograph = null;
	/**
	 * Read by both branches for sample notes and, at click time, for the sample id handed to the
	 * sample editor.
	 */
	SampleMetadataType useCurrentSample = null;

	/**
	 * Mode string compared with "micrograph" and "spot". Any other value makes setupInterface and
	 * buildNotes add nothing, while doBuildPDF falls through to the spot file name.
	 */
	String micrographOrSpotDetails = null;
	
	/**
	 * Stays false until the first section is added, so addNotesSeparator can skip the rule above
	 * the first heading.
	 */
	Boolean showNotesSeparator = false;

	/**
	 * Bold 12-point Verdana shared by every heading label that newNotesLabel creates.
	 */
	Font notesHeadingFont = Font.font("Verdana", FontWeight.BOLD, 12);

	/**
	 * Window title, set to the micrograph or spot name on each rebuild.
	 */
	@FXML
	private Label topLabel;

	/**
	 * Scroll container. Its width drives the bound widths of the list and of each text label, and
	 * its scene's window owns the save dialog.
	 */
	@FXML
	private ScrollPane notesScrollPane;

	/**
	 * Column that receives separators, heading rows and text labels in display order; it is
	 * cleared at the start of setupInterface.
	 */
	@FXML
	private VBox allNotesVBox;

	/**
	 * Handles the PDF button. It suggests a file name built from the mode and the item name, shows
	 * a save dialog owned by this window, and, if a file is chosen, writes metadata and the notes
	 * through buildNotes, then closes the document to finish the file. The two fonts are created
	 * before the try, so a failure there leaves the method as an IOException. Any later exception,
	 * such as a null mode or a null selection, is printed and swallowed.
	 */
	@FXML
	void doBuildPDF(ActionEvent event) throws IOException {
		System.out.println("Button Pressed...");

		// Standard Helvetica names built into iText, so no font file is needed. Both fonts are
		// passed down to every helper.
		PdfFont regularFont = PdfFontFactory.createFont("Helvetica");
		PdfFont boldFont = PdfFontFactory.createFont("Helvetica-Bold");


		try{

			// Any mode other than "micrograph" takes the spot branch, so spot must be non-null
			// there. For a micrograph named "A1" this gives "Micrograph_A1_Notes.pdf" before
			// cleaning.
			String defaultFileName = "";
			if(micrographOrSpotDetails.equals("micrograph")) {
				defaultFileName = "Micrograph_" + currentMicrograph.name + "_Notes.pdf";
			} else {
				defaultFileName = "Spot_" + spot.name + "_Notes.pdf";
			}
			// The whole name, prefix and extension included, passes through
			// straboMicroUtil.cleanString before it is offered as the default.
			defaultFileName = straboMicroUtil.cleanString(defaultFileName);
			
			FileChooser fileChooser = new FileChooser();

			//Set extension filter
			FileChooser.ExtensionFilter imageFilter =
					new FileChooser.ExtensionFilter("PDF Files", "*.pdf");
			// The filter only limits what the dialog lists; the returned File is used exactly as
			// given.
			fileChooser.getExtensionFilters().add(imageFilter);

			fileChooser.setInitialFileName(defaultFileName);

			//Show save file dialog
			Stage thisStage = (Stage) notesScrollPane.getScene().getWindow();
			// showSaveDialog blocks until the user confirms or cancels, and it returns null on
			// cancel, which skips all writing below.
			File file = fileChooser.showSaveDialog(thisStage);

			if(file != null){

				// Default writer settings. The stream opened on the chosen file belongs to the
				// writer and shares the document's lifetime.
				WriterProperties writerProperties = new WriterProperties();
				PdfWriter pdfWriter = new PdfWriter(new FileOutputStream(file), writerProperties);
				// The PdfDocument wraps the writer, and the layout Document adds page flow on top
				// of it. Everything added below goes through the layout Document.
				PdfDocument pdf = new PdfDocument(pdfWriter);
				Document document = new Document(pdf);

				// Metadata only has to be set before close writes the file; it is set here before
				// any content.
				addMetaData(pdf);
				// Passes both fonts on, and buildNotes decides the content from the current mode
				// and selection fields.
				buildNotes(document, regularFont, boldFont);

				// Closing the layout Document also closes the PdfDocument and its writer, which
				// completes the file on disk.
				document.close();

			}
		} catch (Exception e) {
			// Any failure after the dialog, including one while writing, ends up here and is only
			// printed to the console.
			e.printStackTrace();
		}

	}

	/**
	 * Writes a centred title, then a label and text pair for each note, using the same order and
	 * the same tests as setupInterface, so the PDF matches the screen. The two branches are plain
	 * ifs on the mode string, and at most one can match. Note fields are skipped when null or
	 * empty, and a nested info object is skipped when it is null. Project notes, and sample notes
	 * in the micrograph branch, are tested only for null, so an empty string still produces a
	 * label over a blank text paragraph.
	 */
	private void buildNotes(Document document, PdfFont regularFont, PdfFont boldFont ) {


		//If the notes are for micrograph notes..
		if(micrographOrSpotDetails.equals("micrograph")){

			// The title text matches the window title that setupInterface builds for the same
			// micrograph.
			addHeading(document, "Detailed Notes for Micrograph " + currentMicrograph.name, regularFont, boldFont);


			//Project Notes
			if(frontPageController.currentProject.notes != null) {
				// currentProject is read directly from frontPageController, so a project must be
				// loaded before export.
				addNoteRow(document, "Project Notes:", frontPageController.currentProject.notes, regularFont, boldFont);
			}

			//Sample Notes
			if(useCurrentSample.sampleNotes != null) {
				addNoteRow(document, "Sample Notes:", useCurrentSample.sampleNotes, regularFont, boldFont);
			}

			//Micrograph Notes
			if(currentMicrograph.notes != null && !currentMicrograph.notes.equals("")) {
				// From here on each micrograph field must be both non-null and non-empty to get a
				// row.
				addNoteRow(document, "Micrograph Notes:", currentMicrograph.notes, regularFont, boldFont);
			}

			//Polish Description
			if(currentMicrograph.polishDescription != null && !currentMicrograph.polishDescription.equals("")) {
				// The next two sections read instrument without checking it, so a micrograph that
				// reaches them must carry an instrument object.
				addNoteRow(document, "Polish Description:", currentMicrograph.polishDescription, regularFont, boldFont);
			}

			//Instrument Notes
			if(currentMicrograph.instrument.instrumentNotes != null && !currentMicrograph.instrument.instrumentNotes.equals("")) {
				addNoteRow(document, "Instrument Notes:", currentMicrograph.instrument.instrumentNotes, regularFont, boldFont);
			}

			//Post Processing Notes
			if(currentMicrograph.instrument.notesOnPostProcessing != null && !currentMicrograph.instrument.notesOnPostProcessing.equals("")) {
				addNoteRow(document, "Post Processing Notes:", currentMicrograph.instrument.notesOnPostProcessing, regularFont, boldFont);
			}


			//Mineralogy Notes
			if(currentMicrograph.mineralogy != null && currentMicrograph.mineralogy.notes != null && !currentMicrograph.mineralogy.notes.equals("")) {
				// For nested info objects, the && chain stops before reading notes when the object
				// is null, so a missing object just omits its section.
				addNoteRow(document, "Mineralogy Notes:", currentMicrograph.mineralogy.notes, regularFont, boldFont);
			}


			//Lithology Notes
			if(currentMicrograph.lithologyInfo != null && currentMicrograph.lithologyInfo.notes != null && !currentMicrograph.lithologyInfo.notes.equals("")) {
				// Lithology uses the same three-part test as mineralogy: object present, notes
				// present, notes not empty.
				addNoteRow(document, "Lithology Notes:", currentMicrograph.lithologyInfo.notes, regularFont, boldFont);
			}
			
			
			//Grain Info Notes
			if(currentMicrograph.grainInfo != null ) {
				
			
			//Grain Size Notes
				if(currentMicrograph.grainInfo.grainSizeNotes != null && !currentMicrograph.grainInfo.grainSizeNotes.equals("")) {
					// The three grain fields share one null check on grainInfo and are then tested
					// one by one, so any subset of them can appear.
					addNoteRow(document, "Grain Size Notes:", currentMicrograph.grainInfo.grainSizeNotes, regularFont, boldFont);
				}


			//Grain Shape
				if(currentMicrograph.grainInfo.grainShapeNotes != null && !currentMicrograph.grainInfo.grainShapeNotes.equals("")) {
					addNoteRow(document, "Grain Shape Notes:", currentMicrograph.grainInfo.grainShapeNotes, regularFont, boldFont);
				}

			//Grain Orientation
				if(currentMicrograph.grainInfo.grainOrientationNotes != null && !currentMicrograph.grainInfo.grainOrientationNotes.equals("")) {
					addNoteRow(document, "Grain Orientation Notes:", currentMicrograph.grainInfo.grainOrientationNotes, regularFont, boldFont);
				}
			}

			//Fabric Notes Notes
			if(currentMicrograph.fabricInfo != null && currentMicrograph.fabricInfo.notes != null && !currentMicrograph.fabricInfo.notes.equals("")) {
				// Each remaining section follows the same pattern, one info object with a single
				// notes field, written in the order they also appear on screen.
				addNoteRow(document, "Fabric Notes:", currentMicrograph.fabricInfo.notes, regularFont, boldFont);
			}

			//Clastic deformation Band Notes
			if(currentMicrograph.clasticDeformationBandInfo != null && currentMicrograph.clasticDeformationBandInfo.notes != null && !currentMicrograph.clasticDeformationBandInfo.notes.equals("")) {
				addNoteRow(document, "Clastic Deformation Band Notes:", currentMicrograph.clasticDeformationBandInfo.notes, regularFont, boldFont);
			}
			
			//Grain Boundary Notes
			if(currentMicrograph.grainBoundaryInfo != null && currentMicrograph.grainBoundaryInfo.notes != null && !currentMicrograph.grainBoundaryInfo.notes.equals("")) {
				addNoteRow(document, "Grain Boundary/Contact Notes:", currentMicrograph.grainBoundaryInfo.notes, regularFont, boldFont);
			}
			
			//Intragrain Notes
			if(currentMicrograph.intraGrainInfo != null && currentMicrograph.intraGrainInfo.notes != null && !currentMicrograph.intraGrainInfo.notes.equals("")) {
				addNoteRow(document, "Intragrain (Single Grain) Notes:", currentMicrograph.intraGrainInfo.notes, regularFont, boldFont);
			}
			
			//Vein Notes
			if(currentMicrograph.veinInfo != null && currentMicrograph.veinInfo.notes != null && !currentMicrograph.veinInfo.notes.equals("")) {
				addNoteRow(document, "Vein Notes:", currentMicrograph.veinInfo.notes, regularFont, boldFont);
			}
			
			//Pseudotachylyte Notes
			if(currentMicrograph.pseudotachylyteInfo != null && currentMicrograph.pseudotachylyteInfo.notes != null && !currentMicrograph.pseudotachylyteInfo.notes.equals("")) {
				addNoteRow(document, "Pseudotachylyte Notes:", currentMicrograph.pseudotachylyteInfo.notes, regularFont, boldFont);
			}
			
			//Fold Notes
			if(currentMicrograph.foldInfo != null && currentMicrograph.foldInfo.notes != null && !currentMicrograph.foldInfo.notes.equals("")) {
				addNoteRow(document, "Fold Notes:", currentMicrograph.foldInfo.notes, regularFont, boldFont);
			}
			
			//Fracture Notes
			if(currentMicrograph.fractureInfo != null && currentMicrograph.fractureInfo.notes != null && !currentMicrograph.fractureInfo.notes.equals("")) {
				addNoteRow(document, "Fracture Notes:", currentMicrograph.fractureInfo.notes, regularFont, boldFont);
			}
			
			//Fault and Shear Zone Notes
			if(currentMicrograph.faultsShearZonesInfo != null && currentMicrograph.faultsShearZonesInfo.notes != null && !currentMicrograph.faultsShearZonesInfo.notes.equals("")) {
				addNoteRow(document, "Fault and Shear Zones Notes:", currentMicrograph.faultsShearZonesInfo.notes, regularFont, boldFont);
			}
			
			//Extinction Microstructures Notes
			if(currentMicrograph.extinctionMicrostructureInfo != null && currentMicrograph.extinctionMicrostructureInfo.notes != null && !currentMicrograph.extinctionMicrostructureInfo.notes.equals("")) {
				// Last micrograph section. A new section needs adding here and at the matching
				// place in setupInterface to keep screen and PDF in the same order.
				addNoteRow(document, "Extinction Microstructures Notes:", currentMicrograph.extinctionMicrostructureInfo.notes, regularFont, boldFont);
			}
		}


		//If the notes are for spot notes..
		if(micrographOrSpotDetails.equals("spot")){

			// The spot branch mirrors the micrograph one but has no polish, instrument or
			// post-processing sections, and it puts spot.notes right after the sample notes.
			addHeading(document, "Detailed Notes for Spot " + spot.name, regularFont, boldFont);

			//Project Notes
			if(frontPageController.currentProject.notes != null) {
				addNoteRow(document, "Project Notes:", frontPageController.currentProject.notes, regularFont, boldFont);
			}

			//Sample Notes
			if( useCurrentSample.sampleNotes != null && !useCurrentSample.sampleNotes.equals("") ) {
				// In spot mode sample notes must also be non-empty, unlike the micrograph branch,
				// which tests only for null.
				addNoteRow(document, "Sample Notes:", useCurrentSample.sampleNotes, regularFont, boldFont);
			}

			//Spot Notes
			if( spot.notes != null && !spot.notes.equals("") ) {
				// The spot's own notes, under the same null-and-empty rule as the sections below.
				addNoteRow(document, "Spot Notes:", spot.notes, regularFont, boldFont);
			}
			
			
			//Mineralogy Notes
			if( spot.mineralogy != null && spot.mineralogy.notes != null && !spot.mineralogy.notes.equals("") ) {
				// The spot's nested info objects are checked the same way as the micrograph's, so
				// a missing object omits its row.
				addNoteRow(document, "Mineralogy Notes:", spot.mineralogy.notes, regularFont, boldFont);
			}

			
			//Lithology Notes
			if( spot.lithologyInfo != null && spot.lithologyInfo.notes != null && !spot.lithologyInfo.notes.equals("") ) {
				addNoteRow(document, "Lithology Notes:", spot.lithologyInfo.notes, regularFont, boldFont);
			}
			

			//Grain Info Notes
			if(spot.grainInfo != null ) {
				
			
			//Grain Size Notes
				if(spot.grainInfo.grainSizeNotes != null && !spot.grainInfo.grainSizeNotes.equals("")) {
					// The three grain rows again share the single grainInfo null check above.
					addNoteRow(document, "Grain Size Notes:", spot.grainInfo.grainSizeNotes, regularFont, boldFont);
				}


			//Grain Shape
				if(spot.grainInfo.grainShapeNotes != null && !spot.grainInfo.grainShapeNotes.equals("")) {
					addNoteRow(document, "Grain Shape Notes:", spot.grainInfo.grainShapeNotes, regularFont, boldFont);
				}

			//Grain Orientation
				if(spot.grainInfo.grainOrientationNotes != null && !spot.grainInfo.grainOrientationNotes.equals("")) {
					addNoteRow(document, "Grain Orientation Notes:", spot.grainInfo.grainOrientationNotes, regularFont, boldFont);
				}
			}

			//Fabric Notes Notes
			if(spot.fabricInfo != null && spot.fabricInfo.notes != null && !spot.fabricInfo.notes.equals("")) {
				addNoteRow(document, "Fabric Notes:", spot.fabricInfo.notes, regularFont, boldFont);
			}

			//Clastic deformation Band Notes
			if(spot.clasticDeformationBandInfo != null && spot.clasticDeformationBandInfo.notes != null && !spot.clasticDeformationBandInfo.notes.equals("")) {
				addNoteRow(document, "Clastic Deformation Band Notes:", spot.clasticDeformationBandInfo.notes, regularFont, boldFont);
			}
			
			//Grain Boundary Notes
			if(spot.grainBoundaryInfo != null && spot.grainBoundaryInfo.notes != null && !spot.grainBoundaryInfo.notes.equals("")) {
				addNoteRow(document, "Grain Boundary/Contact Notes:", spot.grainBoundaryInfo.notes, regularFont, boldFont);
			}
			
			//Intragrain Notes
			if(spot.intraGrainInfo != null && spot.intraGrainInfo.notes != null && !spot.intraGrainInfo.notes.equals("")) {
				addNoteRow(document, "Intragrain (Single Grain) Notes:", spot.intraGrainInfo.notes, regularFont, boldFont);
			}
			
			//Vein Notes
			if(spot.veinInfo != null && spot.veinInfo.notes != null && !spot.veinInfo.notes.equals("")) {
				addNoteRow(document, "Vein Notes:", spot.veinInfo.notes, regularFont, boldFont);
			}
			
			//Pseudotachylyte Notes
			if(spot.pseudotachylyteInfo != null && spot.pseudotachylyteInfo.notes != null && !spot.pseudotachylyteInfo.notes.equals("")) {
				addNoteRow(document, "Pseudotachylyte Notes:", spot.pseudotachylyteInfo.notes, regularFont, boldFont);
			}
			
			//Fold Notes
			if(spot.foldInfo != null && spot.foldInfo.notes != null && !spot.foldInfo.notes.equals("")) {
				addNoteRow(document, "Fold Notes:", spot.foldInfo.notes, regularFont, boldFont);
			}
			
			//Fracture Notes
			if(spot.fractureInfo != null && spot.fractureInfo.notes != null && !spot.fractureInfo.notes.equals("")) {
				addNoteRow(document, "Fracture Notes:", spot.fractureInfo.notes, regularFont, boldFont);
			}
			
			//Fault and Shear Zone Notes
			if(spot.faultsShearZonesInfo != null && spot.faultsShearZonesInfo.notes != null && !spot.faultsShearZonesInfo.notes.equals("")) {
				addNoteRow(document, "Fault and Shear Zones Notes:", spot.faultsShearZonesInfo.notes, regularFont, boldFont);
			}
			
			//Extinction Microstructures Notes
			if(spot.extinctionMicrostructureInfo != null && spot.extinctionMicrostructureInfo.notes != null && !spot.extinctionMicrostructureInfo.notes.equals("")) {
				// Last spot section, matching the order of the spot list in setupInterface.
				addNoteRow(document, "Extinction Microstructures Notes:", spot.extinctionMicrostructureInfo.notes, regularFont, boldFont);
			}
		}
	}


	/**
	 * Builds the title block as an outer paragraph holding a nested 16-point bold paragraph,
	 * centred within a fixed 510-point width, followed by one blank-line paragraph that spaces the
	 * title from the first note. With iText's default A4 page and 36-point margins, the content
	 * area is 523 points wide, so the 510-point box starts at the left margin and its centre sits
	 * 6.5 points left of the page centre.
	 */
	private static void addHeading(Document document, String headingText, PdfFont regularFont, PdfFont boldFont ) {


		Paragraph thisParagraph = new Paragraph();

		thisParagraph.add(new Paragraph(headingText).setFont(boldFont).setTextAlignment(TextAlignment.CENTER).setFontSize(16).setWidth((float) 510).setBackgroundColor(ColorConstants.WHITE));
		// One spacer line, made by addEmptyLine as a paragraph holding a single space.
		addEmptyLine(thisParagraph, 1);


		// Only the outer paragraph goes into the document, so the title and its spacer flow as one
		// element.
		document.add(thisParagraph);
	}
	
	
	
	
	
	//Add Text as a row to the given PDF Document
	private static void addNoteRow(Document document, String label, String notes, PdfFont regularFont, PdfFont boldFont ) {


		//Add the label
		Paragraph labelParagraph = new Paragraph();
		// Zero top and bottom margins and a fixed 14-point leading keep the underlined label tight
		// against the notes paragraph below it.
		labelParagraph.setMarginTop(0);
		labelParagraph.setMarginBottom(0);
		labelParagraph.setFixedLeading(14f);

		// Underline and bold are set on this Text run only, so the style stays on the label and
		// does not reach the notes.
		labelParagraph.add(new Text(label).setUnderline().setFont(boldFont).setBackgroundColor(ColorConstants.WHITE));
		
		// The label is added before its text, so each pair reads label first in page order.
		document.add(labelParagraph);

		//Add the notes text
		Paragraph textParagraph = new Paragraph(notes).setBackgroundColor(ColorConstants.WHITE);
		// The notes paragraph keeps its default bottom margin, which is the only gap before the
		// next label. The 15-point left margin indents the text under its label.
		textParagraph.setMarginTop(0);
		textParagraph.setMarginLeft(15);
		// Same 14-point leading as the label. Long notes wrap at the content width and flow onto
		// later pages as the layout needs.
		textParagraph.setFixedLeading(14f);
		
		document.add(textParagraph);




	}



	/**
	 * Fills the PDF information dictionary with a fixed title, author, subject, keywords and
	 * creator. The values do not depend on the item, so every export carries the same ones. It
	 * must run before the document is closed.
	 */
	private static void addMetaData(PdfDocument pdf) {
		//add meta data
		PdfDocumentInfo info = pdf.getDocumentInfo();
		info.setTitle("StraboMicro Detailed Notes");
		info.setAuthor("StraboMicro");
		info.setSubject("StraboMicro");
		info.setKeywords("StraboMicro, Strabo");
		info.setCreator("StraboMicro");	
	}



	/**
	 * Appends `number` single-space paragraphs to the given paragraph; a count of zero or less
	 * adds none. addHeading calls it with 1.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}



	/**
	 * Rebuilds the on-screen list from scratch. It resets the separator flag and clears the VBox
	 * so a repeat call replaces the list instead of appending to it, then copies the current
	 * selection and mode out of frontPageController, overwriting anything set through the setters.
	 * Each note present then adds, in order, a separator (skipped the first time), a heading row
	 * with an (edit) link, and a wrapping label. Example: a micrograph with project, micrograph
	 * and fabric notes gets three headings, three labels and two separators.
	 */
	public void setupInterface() throws IOException {

		System.out.println("setting up detailed notes...");

		// Both resets must happen before any section is added, or stale rows stay and a rule
		// appears above the first heading.
		showNotesSeparator = false;
		allNotesVBox.getChildren().clear();

		// All three are fetched whatever the mode; only the branch that matches the mode reads its
		// own object.
		spot = frontPageController.getCurrentSpot();
		currentMicrograph = frontPageController.getCurrentMicrograph();
		useCurrentSample = frontPageController.getCurrentSample();
		
		useCurrentSample = frontPageController.getCurrentSample();
		
		// Both branches below call equals on this string, so a null mode throws a
		// NullPointerException. Just after this, the list's minimum width is bound to the scroll
		// pane width minus 20. Rebinding on each call replaces the earlier binding, and a
		// 600-pixel pane gives a list at least 580 wide.
		micrographOrSpotDetails = frontPageController.getMicrographOrSpotDetails();

		//Bind the notes VBox minimum width to the scroll pane width
		allNotesVBox.minWidthProperty().bind( notesScrollPane.widthProperty().subtract(20));


		//If we are showing micrograph notes
		if(micrographOrSpotDetails.equals("micrograph")) {

			// Same text as the PDF title for this micrograph.
			topLabel.setText("Detailed Notes for Micrograph " + currentMicrograph.name);

			//Project Notes
			if(frontPageController.currentProject.notes != null) {

				//Add a separator
				addNotesSeparator();

				//Add a heading with an edit link
				HBox sampleNotesHBox = new HBox();
				// Heading row: label and (edit) link side by side, vertically centred, 5 pixels
				// apart. The link's padding is zeroed so it lines up with the label text.
				sampleNotesHBox.setAlignment(Pos.CENTER_LEFT);
				sampleNotesHBox.setSpacing(5);
				sampleNotesHBox.getChildren().add(newNotesLabel("Project Notes"));
				Hyperlink sampleNotesHyperLink = new Hyperlink();
				sampleNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				sampleNotesHyperLink.setText("(edit)");
				sampleNotesHyperLink.setOnAction(e -> {
					// Passes the mode string "micrograph". This handler does not rebuild the list
					// itself after editing.
					frontPageController.editProjectMetadata("micrograph");
				});
				sampleNotesHBox.getChildren().add(sampleNotesHyperLink);
				allNotesVBox.getChildren().add(sampleNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(frontPageController.currentProject.notes);
			}




			//Sample Notes
			if(useCurrentSample.sampleNotes != null) {

				//Add a separator
				addNotesSeparator();

				//Add a heading with an edit link
				HBox sampleNotesHBox = new HBox();
				sampleNotesHBox.setAlignment(Pos.CENTER_LEFT);
				sampleNotesHBox.setSpacing(5);
				sampleNotesHBox.getChildren().add(newNotesLabel("Sample Notes"));
				Hyperlink sampleNotesHyperLink = new Hyperlink();
				sampleNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				sampleNotesHyperLink.setText("(edit)");
				sampleNotesHyperLink.setOnAction(e -> {
					try {
						// useCurrentSample is read when the link is clicked, so the id comes from
						// whatever sample the field holds then. An IOException from the editor is
						// printed and the view stays unchanged.
						frontPageController.editSampleMetadata(useCurrentSample.id, "micrograph");
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				sampleNotesHBox.getChildren().add(sampleNotesHyperLink);
				allNotesVBox.getChildren().add(sampleNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(useCurrentSample.sampleNotes);
			}







			//Micrograph Notes
			if(currentMicrograph.notes != null && !currentMicrograph.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox micrographNotesHBox = new HBox();
				micrographNotesHBox.setAlignment(Pos.CENTER_LEFT);
				micrographNotesHBox.setSpacing(5);
				// The micrograph's own notes follow the project and sample sections, under the
				// null-and-empty rule.
				micrographNotesHBox.getChildren().add(newNotesLabel("Micrograph Notes"));
				Hyperlink micrographNotesHyperLink = new Hyperlink();
				micrographNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				micrographNotesHyperLink.setText("(edit)");
				micrographNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographNotes();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				micrographNotesHBox.getChildren().add(micrographNotesHyperLink);
				allNotesVBox.getChildren().add(micrographNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(currentMicrograph.notes);
			}


			//Polish Description
			if(currentMicrograph.polishDescription != null && !currentMicrograph.polishDescription.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox polishNotesHBox = new HBox();
				polishNotesHBox.setAlignment(Pos.CENTER_LEFT);
				polishNotesHBox.setSpacing(5);
				polishNotesHBox.getChildren().add(newNotesLabel("Polish Description"));
				Hyperlink polishNotesHyperLink= new Hyperlink();
				polishNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				polishNotesHyperLink.setText("(edit)");
				polishNotesHyperLink.setOnAction(e -> {
					try {
						// Polish description, instrument notes and post-processing notes all open
						// the same micrograph metadata editor by id.
						frontPageController.editMicrographMetadata(currentMicrograph.id);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				polishNotesHBox.getChildren().add(polishNotesHyperLink);
				allNotesVBox.getChildren().add(polishNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(currentMicrograph.polishDescription);
			}


			//Instrument Notes
			if(currentMicrograph.instrument.instrumentNotes != null && !currentMicrograph.instrument.instrumentNotes.equals("")) {

				//Add a separator
				addNotesSeparator();

				// instrument itself is read without a null check in this test and the next, so in
				// micrograph mode the micrograph must carry an instrument object.
				HBox instrumentNotesHBox = new HBox();
				instrumentNotesHBox.setAlignment(Pos.CENTER_LEFT);
				instrumentNotesHBox.setSpacing(5);
				instrumentNotesHBox.getChildren().add(newNotesLabel("Instrument Notes"));
				Hyperlink instrumentNotesHyperLink = new Hyperlink();
				instrumentNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				instrumentNotesHyperLink.setText("(edit)");
				instrumentNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.editMicrographMetadata(currentMicrograph.id);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				instrumentNotesHBox.getChildren().add(instrumentNotesHyperLink);
				allNotesVBox.getChildren().add(instrumentNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(currentMicrograph.instrument.instrumentNotes);
			}

			//Post Processing Notes
			if(currentMicrograph.instrument.notesOnPostProcessing != null && !currentMicrograph.instrument.notesOnPostProcessing.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox postProcessingNotesHBox = new HBox();
				postProcessingNotesHBox.setAlignment(Pos.CENTER_LEFT);
				postProcessingNotesHBox.setSpacing(5);
				postProcessingNotesHBox.getChildren().add(newNotesLabel("Post Processing Notes"));
				Hyperlink postProcessingNotesHyperLink = new Hyperlink();
				postProcessingNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				postProcessingNotesHyperLink.setText("(edit)");
				postProcessingNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.editMicrographMetadata(currentMicrograph.id);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				postProcessingNotesHBox.getChildren().add(postProcessingNotesHyperLink);
				allNotesVBox.getChildren().add(postProcessingNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(currentMicrograph.instrument.notesOnPostProcessing);
			}




			//Mineralogy Notes
			if(currentMicrograph.mineralogy != null && currentMicrograph.mineralogy.notes != null && !currentMicrograph.mineralogy.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox mineralogyNotesHBox = new HBox();
				mineralogyNotesHBox.setAlignment(Pos.CENTER_LEFT);
				mineralogyNotesHBox.setSpacing(5);
				mineralogyNotesHBox.getChildren().add(newNotesLabel("Mineralogy Notes"));
				Hyperlink mineralogyNotesHyperLink = new Hyperlink();
				mineralogyNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				mineralogyNotesHyperLink.setText("(edit)");
				mineralogyNotesHyperLink.setOnAction(e -> {
					try {
						// This editor call declares SQLException as well as IOException; both are
						// printed and swallowed.
						frontPageController.doEditMicrographMineralogy();
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				mineralogyNotesHBox.getChildren().add(mineralogyNotesHyperLink);
				allNotesVBox.getChildren().add(mineralogyNotesHBox);


				//Add a Label for the linked Text Notes
				addNotesText(currentMicrograph.mineralogy.notes);
			}


			//Lithology Notes
			if(currentMicrograph.lithologyInfo != null && currentMicrograph.lithologyInfo.notes != null && !currentMicrograph.lithologyInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox lithologyNotesHBox = new HBox();
				lithologyNotesHBox.setAlignment(Pos.CENTER_LEFT);
				lithologyNotesHBox.setSpacing(5);
				lithologyNotesHBox.getChildren().add(newNotesLabel("Lithology Notes"));
				Hyperlink lithologyNotesHyperLink = new Hyperlink();
				lithologyNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				lithologyNotesHyperLink.setText("(edit)");
				lithologyNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographMineralogy();
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				lithologyNotesHBox.getChildren().add(lithologyNotesHyperLink);
				allNotesVBox.getChildren().add(lithologyNotesHBox);


				//Add a Label for the linked Text Notes
				addNotesText(currentMicrograph.lithologyInfo.notes);
			}
			

			//Grain Notes
			if(currentMicrograph.grainInfo != null) {

				//Grain Size Notes
				if(currentMicrograph.grainInfo.grainSizeNotes != null && !currentMicrograph.grainInfo.grainSizeNotes.equals("")) {

					//Add a separator
					addNotesSeparator();


					// Grain size, shape and orientation are three separate sections under one
					// grainInfo check. Each has its own separator and a link to the same grain
					// editor.
					HBox grainSizeNotesHBox = new HBox();
					grainSizeNotesHBox.setAlignment(Pos.CENTER_LEFT);
					grainSizeNotesHBox.setSpacing(5);
					grainSizeNotesHBox.getChildren().add(newNotesLabel("Grain Size Notes"));
					Hyperlink grainSizeNotesHyperLink = new Hyperlink();
					grainSizeNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
					grainSizeNotesHyperLink.setText("(edit)");
					grainSizeNotesHyperLink.setOnAction(e -> {
						try {
							// Passes the micrograph object itself, read from the field when the
							// link is clicked.
							frontPageController.doEditMicrographGrainInfo(currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					grainSizeNotesHBox.getChildren().add(grainSizeNotesHyperLink);
					allNotesVBox.getChildren().add(grainSizeNotesHBox);


					//Add a Label for the linked Text Notes
					addNotesText(currentMicrograph.grainInfo.grainSizeNotes);
				}


				//Grain Shape Notes
				if(currentMicrograph.grainInfo.grainShapeNotes != null && !currentMicrograph.grainInfo.grainShapeNotes.equals("")) {

					//Add a separator
					addNotesSeparator();


					HBox grainShapeNotesHBox = new HBox();
					grainShapeNotesHBox.setAlignment(Pos.CENTER_LEFT);
					grainShapeNotesHBox.setSpacing(5);
					grainShapeNotesHBox.getChildren().add(newNotesLabel("Grain Shape Notes"));
					Hyperlink grainShapeNotesHyperLink = new Hyperlink();
					grainShapeNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
					grainShapeNotesHyperLink.setText("(edit)");
					grainShapeNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographGrainInfo(currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					grainShapeNotesHBox.getChildren().add(grainShapeNotesHyperLink);
					allNotesVBox.getChildren().add(grainShapeNotesHBox);


					//Add a Label for the linked Text Notes
					addNotesText(currentMicrograph.grainInfo.grainShapeNotes);
				}


				//Grain OrientationNotes
				if(currentMicrograph.grainInfo.grainOrientationNotes != null && !currentMicrograph.grainInfo.grainOrientationNotes.equals("")) {

					//Add a separator
					addNotesSeparator();


					HBox grainOrientationNotesHBox = new HBox();
					grainOrientationNotesHBox.setAlignment(Pos.CENTER_LEFT);
					grainOrientationNotesHBox.setSpacing(5);
					grainOrientationNotesHBox.getChildren().add(newNotesLabel("Grain Orientation Notes"));
					Hyperlink grainOrientationNotesHyperLink = new Hyperlink();
					grainOrientationNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
					grainOrientationNotesHyperLink.setText("(edit)");
					grainOrientationNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditMicrographGrainInfo(currentMicrograph);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					grainOrientationNotesHBox.getChildren().add(grainOrientationNotesHyperLink);
					allNotesVBox.getChildren().add(grainOrientationNotesHBox);


					//Add a Label for the linked Text Notes
					addNotesText(currentMicrograph.grainInfo.grainOrientationNotes);
				}



			}
			
			
			//Fabric Notes
			if(currentMicrograph.fabricInfo != null && currentMicrograph.fabricInfo.notes != null && !currentMicrograph.fabricInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox fabricNotesHBox = new HBox();
				fabricNotesHBox.setAlignment(Pos.CENTER_LEFT);
				fabricNotesHBox.setSpacing(5);
				fabricNotesHBox.getChildren().add(newNotesLabel("Fabric Notes"));
				Hyperlink fabricNotesHyperLink = new Hyperlink();
				fabricNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				fabricNotesHyperLink.setText("(edit)");
				fabricNotesHyperLink.setOnAction(e -> {
					try {
						// Passes the whole micrograph, so the editor works on the object shown
						// here.
						frontPageController.doEditMicrographFabricInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				fabricNotesHBox.getChildren().add(fabricNotesHyperLink);
				allNotesVBox.getChildren().add(fabricNotesHBox);
				addNotesText(currentMicrograph.fabricInfo.notes);
			}
			
			
			//Clastic Deformation Info
			if(currentMicrograph.clasticDeformationBandInfo != null && currentMicrograph.clasticDeformationBandInfo.notes != null && !currentMicrograph.clasticDeformationBandInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox clasticNotesHBox = new HBox();
				clasticNotesHBox.setAlignment(Pos.CENTER_LEFT);
				clasticNotesHBox.setSpacing(5);
				clasticNotesHBox.getChildren().add(newNotesLabel("Clastic Deformation Band Notes"));
				Hyperlink clasticNotesHyperLink = new Hyperlink();
				clasticNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				clasticNotesHyperLink.setText("(edit)");
				clasticNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographClasticInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				clasticNotesHBox.getChildren().add(clasticNotesHyperLink);
				allNotesVBox.getChildren().add(clasticNotesHBox);
				// The text label goes straight after its heading row, so each heading and its text
				// stay adjacent in the VBox.
				addNotesText(currentMicrograph.clasticDeformationBandInfo.notes);
			}
			
			//Grain Boundary Notes
			if(currentMicrograph.grainBoundaryInfo != null && currentMicrograph.grainBoundaryInfo.notes != null && !currentMicrograph.grainBoundaryInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox grainBoundaryNotesHBox = new HBox();
				grainBoundaryNotesHBox.setAlignment(Pos.CENTER_LEFT);
				grainBoundaryNotesHBox.setSpacing(5);
				grainBoundaryNotesHBox.getChildren().add(newNotesLabel("Grain Boundary/Contact Notes"));
				Hyperlink grainBoundaryNotesHyperLink = new Hyperlink();
				grainBoundaryNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				grainBoundaryNotesHyperLink.setText("(edit)");
				grainBoundaryNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographGrainBoundaryInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				grainBoundaryNotesHBox.getChildren().add(grainBoundaryNotesHyperLink);
				allNotesVBox.getChildren().add(grainBoundaryNotesHBox);
				addNotesText(currentMicrograph.grainBoundaryInfo.notes);
			}
			
			
			//Intragrain Notes
			if(currentMicrograph.intraGrainInfo != null && currentMicrograph.intraGrainInfo.notes != null && !currentMicrograph.intraGrainInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisNotesHBox = new HBox();
				thisNotesHBox.setAlignment(Pos.CENTER_LEFT);
				thisNotesHBox.setSpacing(5);
				thisNotesHBox.getChildren().add(newNotesLabel("Intragrain (Single Grain) Notes:"));
				Hyperlink thisNotesHyperLink = new Hyperlink();
				thisNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisNotesHyperLink.setText("(edit)");
				thisNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographIntraGrainInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				thisNotesHBox.getChildren().add(thisNotesHyperLink);
				allNotesVBox.getChildren().add(thisNotesHBox);
				addNotesText(currentMicrograph.intraGrainInfo.notes);
			}
			
			
			//Vein Notes
			if(currentMicrograph.veinInfo != null && currentMicrograph.veinInfo.notes != null && !currentMicrograph.veinInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisNotesHBox = new HBox();
				thisNotesHBox.setAlignment(Pos.CENTER_LEFT);
				thisNotesHBox.setSpacing(5);
				thisNotesHBox.getChildren().add(newNotesLabel("Vein Notes:"));
				Hyperlink thisNotesHyperLink = new Hyperlink();
				thisNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisNotesHyperLink.setText("(edit)");
				thisNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographVeinInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				thisNotesHBox.getChildren().add(thisNotesHyperLink);
				allNotesVBox.getChildren().add(thisNotesHBox);
				addNotesText(currentMicrograph.veinInfo.notes);
			}
			
			
			//Pseudotachylyte Notes
			if(currentMicrograph.pseudotachylyteInfo != null && currentMicrograph.pseudotachylyteInfo.notes != null && !currentMicrograph.pseudotachylyteInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisNotesHBox = new HBox();
				thisNotesHBox.setAlignment(Pos.CENTER_LEFT);
				thisNotesHBox.setSpacing(5);
				thisNotesHBox.getChildren().add(newNotesLabel("Pseudotachylyte Notes:"));
				Hyperlink thisNotesHyperLink = new Hyperlink();
				thisNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisNotesHyperLink.setText("(edit)");
				thisNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographPseudotachylyteInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				thisNotesHBox.getChildren().add(thisNotesHyperLink);
				allNotesVBox.getChildren().add(thisNotesHBox);
				addNotesText(currentMicrograph.pseudotachylyteInfo.notes);
			}
			
			
			//Fold Notes
			if(currentMicrograph.foldInfo != null && currentMicrograph.foldInfo.notes != null && !currentMicrograph.foldInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisNotesHBox = new HBox();
				thisNotesHBox.setAlignment(Pos.CENTER_LEFT);
				thisNotesHBox.setSpacing(5);
				thisNotesHBox.getChildren().add(newNotesLabel("Fold Notes:"));
				Hyperlink thisNotesHyperLink = new Hyperlink();
				thisNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisNotesHyperLink.setText("(edit)");
				thisNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographFoldInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				thisNotesHBox.getChildren().add(thisNotesHyperLink);
				allNotesVBox.getChildren().add(thisNotesHBox);
				addNotesText(currentMicrograph.foldInfo.notes);
			}
			
			
			//Fracture Notes
			if(currentMicrograph.fractureInfo != null && currentMicrograph.fractureInfo.notes != null && !currentMicrograph.fractureInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisNotesHBox = new HBox();
				thisNotesHBox.setAlignment(Pos.CENTER_LEFT);
				thisNotesHBox.setSpacing(5);
				thisNotesHBox.getChildren().add(newNotesLabel("Fracture Notes:"));
				Hyperlink thisNotesHyperLink = new Hyperlink();
				thisNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisNotesHyperLink.setText("(edit)");
				thisNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographFractureInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				thisNotesHBox.getChildren().add(thisNotesHyperLink);
				allNotesVBox.getChildren().add(thisNotesHBox);
				addNotesText(currentMicrograph.fractureInfo.notes);
			}
			

			//Fault and Shear Zones Notes
			if(currentMicrograph.faultsShearZonesInfo != null && currentMicrograph.faultsShearZonesInfo.notes != null && !currentMicrograph.faultsShearZonesInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisNotesHBox = new HBox();
				thisNotesHBox.setAlignment(Pos.CENTER_LEFT);
				thisNotesHBox.setSpacing(5);
				thisNotesHBox.getChildren().add(newNotesLabel("Fault and Shear Zones Notes:"));
				Hyperlink thisNotesHyperLink = new Hyperlink();
				thisNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisNotesHyperLink.setText("(edit)");
				thisNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographFaultsShearZones(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				thisNotesHBox.getChildren().add(thisNotesHyperLink);
				allNotesVBox.getChildren().add(thisNotesHBox);
				addNotesText(currentMicrograph.faultsShearZonesInfo.notes);
			}
			
			
			//Extinction Microstructures Notes
			if(currentMicrograph.extinctionMicrostructureInfo != null && currentMicrograph.extinctionMicrostructureInfo.notes != null && !currentMicrograph.extinctionMicrostructureInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisNotesHBox = new HBox();
				thisNotesHBox.setAlignment(Pos.CENTER_LEFT);
				thisNotesHBox.setSpacing(5);
				thisNotesHBox.getChildren().add(newNotesLabel("Extinction Microstructures Notes:"));
				Hyperlink thisNotesHyperLink = new Hyperlink();
				thisNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisNotesHyperLink.setText("(edit)");
				thisNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditMicrographExtinctionMicrostructureInfo(currentMicrograph);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				thisNotesHBox.getChildren().add(thisNotesHyperLink);
				allNotesVBox.getChildren().add(thisNotesHBox);
				addNotesText(currentMicrograph.extinctionMicrostructureInfo.notes);
			}
		}



		//If we are showing spot notes
		if(micrographOrSpotDetails.equals("spot")) {

			// Spot view. Polish, instrument and post-processing have no spot counterpart, and spot
			// notes follow the sample notes.
			topLabel.setText("Detailed Notes for Spot " + spot.name);

			
			//Project Notes
			if(frontPageController.currentProject.notes != null) {

				//Add a separator
				addNotesSeparator();

				//Add a heading with an edit link
				HBox sampleNotesHBox = new HBox();
				sampleNotesHBox.setAlignment(Pos.CENTER_LEFT);
				sampleNotesHBox.setSpacing(5);
				sampleNotesHBox.getChildren().add(newNotesLabel("Project Notes"));
				Hyperlink sampleNotesHyperLink = new Hyperlink();
				sampleNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				sampleNotesHyperLink.setText("(edit)");
				sampleNotesHyperLink.setOnAction(e -> {
					// Same project editor as in micrograph mode, given the mode string "spot".
					frontPageController.editProjectMetadata("spot");
				});
				sampleNotesHBox.getChildren().add(sampleNotesHyperLink);
				allNotesVBox.getChildren().add(sampleNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(frontPageController.currentProject.notes);
			}
			
			

			//Sample Notes
			if(useCurrentSample.sampleNotes != null && !useCurrentSample.sampleNotes.equals("")) {

				//Add a separator
				addNotesSeparator();

				//Add a heading with an edit link
				HBox sampleNotesHBox = new HBox();
				// Spot mode also hides empty sample notes, whereas micrograph mode tests them only
				// for null.
				sampleNotesHBox.setAlignment(Pos.CENTER_LEFT);
				sampleNotesHBox.setSpacing(5);
				sampleNotesHBox.getChildren().add(newNotesLabel("Sample Notes"));
				Hyperlink sampleNotesHyperLink = new Hyperlink();
				sampleNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				sampleNotesHyperLink.setText("(edit)");
				sampleNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.editSampleMetadata(useCurrentSample.id, "spot");
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				sampleNotesHBox.getChildren().add(sampleNotesHyperLink);
				allNotesVBox.getChildren().add(sampleNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(useCurrentSample.sampleNotes);
			}

			

			//Spot Notes
			if(spot.notes != null && !spot.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				//Add a heading with an edit link
				HBox spotNotesHBox = new HBox();
				spotNotesHBox.setAlignment(Pos.CENTER_LEFT);
				spotNotesHBox.setSpacing(5);
				spotNotesHBox.getChildren().add(newNotesLabel("Spot Notes"));
				Hyperlink spotNotesHyperLink = new Hyperlink();
				spotNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				spotNotesHyperLink.setText("(edit)");
				spotNotesHyperLink.setOnAction(e -> {
					try {
						// spot.id is read from the field when the link is clicked.
						frontPageController.editSpotMetadata(spot.id);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				spotNotesHBox.getChildren().add(spotNotesHyperLink);
				allNotesVBox.getChildren().add(spotNotesHBox);

				//Add a Label for the linked Text Notes
				addNotesText(spot.notes);
			}
			
			
			//Mineralogy Notes
			if(spot.mineralogy != null && spot.mineralogy.notes != null && !spot.mineralogy.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox mineralogyNotesHBox = new HBox();
				mineralogyNotesHBox.setAlignment(Pos.CENTER_LEFT);
				mineralogyNotesHBox.setSpacing(5);
				mineralogyNotesHBox.getChildren().add(newNotesLabel("Mineralogy Notes"));
				Hyperlink mineralogyNotesHyperLink = new Hyperlink();
				mineralogyNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				mineralogyNotesHyperLink.setText("(edit)");
				// finalSpot1 pins the spot held now, so this link keeps pointing at it even if the
				// field changes later. The other spot links read the field when clicked.
				SpotMetadataType finalSpot1 = spot;
				mineralogyNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotMineralogy(finalSpot1);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				mineralogyNotesHBox.getChildren().add(mineralogyNotesHyperLink);
				allNotesVBox.getChildren().add(mineralogyNotesHBox);


				//Add a Label for the linked Text Notes
				addNotesText(spot.mineralogy.notes);
			}
			
			
			//Lithology Notes
			if(spot.lithologyInfo != null && spot.lithologyInfo.notes != null && !spot.lithologyInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox lithologyNotesHBox = new HBox();
				lithologyNotesHBox.setAlignment(Pos.CENTER_LEFT);
				lithologyNotesHBox.setSpacing(5);
				lithologyNotesHBox.getChildren().add(newNotesLabel("Lithology Notes"));
				Hyperlink lithologyNotesHyperLink = new Hyperlink();
				lithologyNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				lithologyNotesHyperLink.setText("(edit)");
				// A new local with the same name as the one above, allowed because each if body is
				// its own scope.
				SpotMetadataType finalSpot1 = spot;
				lithologyNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotMineralogy(finalSpot1);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				lithologyNotesHBox.getChildren().add(lithologyNotesHyperLink);
				allNotesVBox.getChildren().add(lithologyNotesHBox);


				//Add a Label for the linked Text Notes
				addNotesText(spot.lithologyInfo.notes);
			}
			
			

			//Grain Notes
			if(spot.grainInfo != null) {

				//Grain Size Notes
				if(spot.grainInfo.grainSizeNotes != null && !spot.grainInfo.grainSizeNotes.equals("")) {

					//Add a separator
					addNotesSeparator();


					// The three grain sections mirror the micrograph ones and share
					// doEditSpotGrainInfo.
					HBox grainSizeNotesHBox = new HBox();
					grainSizeNotesHBox.setAlignment(Pos.CENTER_LEFT);
					grainSizeNotesHBox.setSpacing(5);
					grainSizeNotesHBox.getChildren().add(newNotesLabel("Grain Size Notes"));
					Hyperlink grainSizeNotesHyperLink = new Hyperlink();
					grainSizeNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
					grainSizeNotesHyperLink.setText("(edit)");
					grainSizeNotesHyperLink.setOnAction(e -> {
						try {
							// Reads this.spot when the link is clicked, unlike the finalSpot1
							// links above.
							frontPageController.doEditSpotGrainInfo(spot);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					grainSizeNotesHBox.getChildren().add(grainSizeNotesHyperLink);
					allNotesVBox.getChildren().add(grainSizeNotesHBox);


					//Add a Label for the linked Text Notes
					addNotesText(spot.grainInfo.grainSizeNotes);
				}


				//Grain Shape Notes
				if(spot.grainInfo.grainShapeNotes != null && !spot.grainInfo.grainShapeNotes.equals("")) {

					//Add a separator
					addNotesSeparator();


					HBox grainShapeNotesHBox = new HBox();
					grainShapeNotesHBox.setAlignment(Pos.CENTER_LEFT);
					grainShapeNotesHBox.setSpacing(5);
					grainShapeNotesHBox.getChildren().add(newNotesLabel("Grain Shape Notes"));
					Hyperlink grainShapeNotesHyperLink = new Hyperlink();
					grainShapeNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
					grainShapeNotesHyperLink.setText("(edit)");
					grainShapeNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditSpotGrainInfo(spot);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					grainShapeNotesHBox.getChildren().add(grainShapeNotesHyperLink);
					allNotesVBox.getChildren().add(grainShapeNotesHBox);


					//Add a Label for the linked Text Notes
					addNotesText(spot.grainInfo.grainShapeNotes);
				}


				//Grain OrientationNotes
				if(spot.grainInfo.grainOrientationNotes != null && !spot.grainInfo.grainOrientationNotes.equals("")) {

					//Add a separator
					addNotesSeparator();


					HBox grainOrientationNotesHBox = new HBox();
					grainOrientationNotesHBox.setAlignment(Pos.CENTER_LEFT);
					grainOrientationNotesHBox.setSpacing(5);
					grainOrientationNotesHBox.getChildren().add(newNotesLabel("Grain Orientation Notes"));
					Hyperlink grainOrientationNotesHyperLink = new Hyperlink();
					grainOrientationNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
					grainOrientationNotesHyperLink.setText("(edit)");
					grainOrientationNotesHyperLink.setOnAction(e -> {
						try {
							frontPageController.doEditSpotGrainInfo(spot);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					});
					grainOrientationNotesHBox.getChildren().add(grainOrientationNotesHyperLink);
					allNotesVBox.getChildren().add(grainOrientationNotesHBox);


					//Add a Label for the linked Text Notes
					addNotesText(spot.grainInfo.grainOrientationNotes);
				}



			}
			
			
			
			//Fabric Notes
			if(spot.fabricInfo != null && spot.fabricInfo.notes != null && !spot.fabricInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox fabricNotesHBox = new HBox();
				fabricNotesHBox.setAlignment(Pos.CENTER_LEFT);
				fabricNotesHBox.setSpacing(5);
				fabricNotesHBox.getChildren().add(newNotesLabel("Fabric Notes"));
				Hyperlink fabricNotesHyperLink = new Hyperlink();
				fabricNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				fabricNotesHyperLink.setText("(edit)");
				fabricNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotFabricInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				fabricNotesHBox.getChildren().add(fabricNotesHyperLink);
				allNotesVBox.getChildren().add(fabricNotesHBox);
				addNotesText(spot.fabricInfo.notes);
			}
			
			
			//Clastic Deformation Info
			if(spot.clasticDeformationBandInfo != null && spot.clasticDeformationBandInfo.notes != null && !spot.clasticDeformationBandInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox clasticNotesHBox = new HBox();
				clasticNotesHBox.setAlignment(Pos.CENTER_LEFT);
				clasticNotesHBox.setSpacing(5);
				clasticNotesHBox.getChildren().add(newNotesLabel("Clastic Deformation Band Notes"));
				Hyperlink clasticNotesHyperLink = new Hyperlink();
				clasticNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				clasticNotesHyperLink.setText("(edit)");
				clasticNotesHyperLink.setOnAction(e -> {
					try {
						// The clastic, vein, pseudotachylyte and fracture editors for spots also
						// declare SQLException, which is caught separately and printed.
						frontPageController.doEditSpotClasticInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				clasticNotesHBox.getChildren().add(clasticNotesHyperLink);
				allNotesVBox.getChildren().add(clasticNotesHBox);
				addNotesText(spot.clasticDeformationBandInfo.notes);
			}
			
			
			//Grain Boundary Notes
			if(spot.grainBoundaryInfo != null && spot.grainBoundaryInfo.notes != null && !spot.grainBoundaryInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox grainBoundaryNotesHBox = new HBox();
				grainBoundaryNotesHBox.setAlignment(Pos.CENTER_LEFT);
				grainBoundaryNotesHBox.setSpacing(5);
				grainBoundaryNotesHBox.getChildren().add(newNotesLabel("Grain Boundary/Contact Notes"));
				Hyperlink grainBoundaryNotesHyperLink = new Hyperlink();
				grainBoundaryNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				grainBoundaryNotesHyperLink.setText("(edit)");
				grainBoundaryNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotGrainBoundaryInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				grainBoundaryNotesHBox.getChildren().add(grainBoundaryNotesHyperLink);
				allNotesVBox.getChildren().add(grainBoundaryNotesHBox);
				addNotesText(spot.grainBoundaryInfo.notes);
			}
			
			
			//Intragrain Notes
			if(spot.intraGrainInfo != null && spot.intraGrainInfo.notes != null && !spot.intraGrainInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox intraGrainNotesHBox = new HBox();
				intraGrainNotesHBox.setAlignment(Pos.CENTER_LEFT);
				intraGrainNotesHBox.setSpacing(5);
				intraGrainNotesHBox.getChildren().add(newNotesLabel("Intragrain (Single Grain) Notes:"));
				Hyperlink intraGrainNotesHyperLink = new Hyperlink();
				intraGrainNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				intraGrainNotesHyperLink.setText("(edit)");
				intraGrainNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotIntraGrainInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				intraGrainNotesHBox.getChildren().add(intraGrainNotesHyperLink);
				allNotesVBox.getChildren().add(intraGrainNotesHBox);
				addNotesText(spot.intraGrainInfo.notes);
			}
			
			
			//Vein Notes
			if(spot.veinInfo != null && spot.veinInfo.notes != null && !spot.veinInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox veinNotesHBox = new HBox();
				veinNotesHBox.setAlignment(Pos.CENTER_LEFT);
				veinNotesHBox.setSpacing(5);
				veinNotesHBox.getChildren().add(newNotesLabel("Vein Notes:"));
				Hyperlink veinNotesHyperLink = new Hyperlink();
				veinNotesHyperLink.setPadding(new Insets(0, 0, 0, 0));
				veinNotesHyperLink.setText("(edit)");
				veinNotesHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotVeinInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				veinNotesHBox.getChildren().add(veinNotesHyperLink);
				allNotesVBox.getChildren().add(veinNotesHBox);
				addNotesText(spot.veinInfo.notes);
			}
			
			
			//Pseudotachylyte Notes
			if(spot.pseudotachylyteInfo != null && spot.pseudotachylyteInfo.notes != null && !spot.pseudotachylyteInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisHBox = new HBox();
				thisHBox.setAlignment(Pos.CENTER_LEFT);
				thisHBox.setSpacing(5);
				thisHBox.getChildren().add(newNotesLabel("Pseudotachylyte Notes:"));
				Hyperlink thisHyperLink = new Hyperlink();
				thisHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisHyperLink.setText("(edit)");
				thisHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotPseudotachylyteInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				thisHBox.getChildren().add(thisHyperLink);
				allNotesVBox.getChildren().add(thisHBox);
				addNotesText(spot.pseudotachylyteInfo.notes);
			}
			
			
			//Fold Notes
			if(spot.foldInfo != null && spot.foldInfo.notes != null && !spot.foldInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisHBox = new HBox();
				thisHBox.setAlignment(Pos.CENTER_LEFT);
				thisHBox.setSpacing(5);
				thisHBox.getChildren().add(newNotesLabel("Fold Notes:"));
				Hyperlink thisHyperLink = new Hyperlink();
				thisHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisHyperLink.setText("(edit)");
				thisHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotFoldInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				thisHBox.getChildren().add(thisHyperLink);
				allNotesVBox.getChildren().add(thisHBox);
				addNotesText(spot.foldInfo.notes);
			}
			
			
			//Fracture Notes
			if(spot.fractureInfo != null && spot.fractureInfo.notes != null && !spot.fractureInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisHBox = new HBox();
				thisHBox.setAlignment(Pos.CENTER_LEFT);
				thisHBox.setSpacing(5);
				thisHBox.getChildren().add(newNotesLabel("Fracture Notes:"));
				Hyperlink thisHyperLink = new Hyperlink();
				thisHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisHyperLink.setText("(edit)");
				thisHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotFractureInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				});
				thisHBox.getChildren().add(thisHyperLink);
				allNotesVBox.getChildren().add(thisHBox);
				addNotesText(spot.fractureInfo.notes);
			}
			
			
			//Fault and Shear Zones Notes
			if(spot.faultsShearZonesInfo != null && spot.faultsShearZonesInfo.notes != null && !spot.faultsShearZonesInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisHBox = new HBox();
				thisHBox.setAlignment(Pos.CENTER_LEFT);
				thisHBox.setSpacing(5);
				thisHBox.getChildren().add(newNotesLabel("Fault and Shear Zones Notes:"));
				Hyperlink thisHyperLink = new Hyperlink();
				thisHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisHyperLink.setText("(edit)");
				thisHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotFaultsShearZones(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				thisHBox.getChildren().add(thisHyperLink);
				allNotesVBox.getChildren().add(thisHBox);
				addNotesText(spot.faultsShearZonesInfo.notes);
			}
			
			
			//Extinction Microstructures Notes
			if(spot.extinctionMicrostructureInfo != null && spot.extinctionMicrostructureInfo.notes != null && !spot.extinctionMicrostructureInfo.notes.equals("")) {

				//Add a separator
				addNotesSeparator();

				HBox thisHBox = new HBox();
				thisHBox.setAlignment(Pos.CENTER_LEFT);
				thisHBox.setSpacing(5);
				thisHBox.getChildren().add(newNotesLabel("Extinction Microstructures Notes:"));
				Hyperlink thisHyperLink = new Hyperlink();
				thisHyperLink.setPadding(new Insets(0, 0, 0, 0));
				thisHyperLink.setText("(edit)");
				thisHyperLink.setOnAction(e -> {
					try {
						frontPageController.doEditSpotExtinctionMicrostructureInfo(spot);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				});
				thisHBox.getChildren().add(thisHyperLink);
				allNotesVBox.getChildren().add(thisHBox);
				// Last spot section. With a mode that matches neither branch, the list stays empty
				// and the title is left unchanged.
				addNotesText(spot.extinctionMicrostructureInfo.notes);
			}
		}
	}


	public FrontPageController getFrontPageController() {
		return this.frontPageController;
	}


	/**
	 * Appends one wrapping label to the end of the list. Its maximum width is bound to the scroll
	 * pane width minus 30, 10 pixels narrower than the list's minimum, so a 600-pixel pane makes
	 * text wrap at 570.
	 */
	public void addNotesText(String inText) {

		Label thisLabel = new Label(inText);

		thisLabel.setWrapText(true);

		//Bind the label max width to the scroll pane width
		thisLabel.maxWidthProperty().bind(notesScrollPane.widthProperty().subtract(30)); 

		allNotesVBox.getChildren().add(thisLabel);

	}

	/**
	 * Adds a horizontal rule with 5 pixels of top padding before every section except the first;
	 * the first call only sets showNotesSeparator to true. For sections A, B and C the list
	 * becomes A, rule, B, rule, C.
	 */
	public void addNotesSeparator() {
		if(showNotesSeparator) {
			Separator separator = new Separator();
			separator.setPadding(new Insets(5, 0, 0, 0));
			allNotesVBox.getChildren().add(separator);
		} else {
			showNotesSeparator = true;
		}
	}


	/**
	 * Makes a new heading label in notesHeadingFont on each call, since a JavaFX node can have
	 * only one parent.
	 */
	public Label newNotesLabel(String inText) {
		Label thisLabel = new Label(inText);
		thisLabel.setFont(notesHeadingFont);
		return thisLabel;
	}

	
	/**
	 * Must be called before setupInterface, which dereferences this reference immediately.
	 */
	public void setFrontPageController(FrontPageController frontPageController) {
		this.frontPageController = frontPageController;
	}


	public SpotMetadataType getSpot() {
		return spot;
	}


	/**
	 * Values set here last only until the next setupInterface call, which rereads all of them from
	 * frontPageController.
	 */
	public void setSpot(SpotMetadataType spot) {
		this.spot = spot;
	}


	public MicrographMetadataType getCurrentMicrograph() {
		return currentMicrograph;
	}


	public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {
		this.currentMicrograph = currentMicrograph;
	}


	public SampleMetadataType getUseCurrentSample() {
		return useCurrentSample;
	}


	public void setUseCurrentSample(SampleMetadataType useCurrentSample) {
		this.useCurrentSample = useCurrentSample;
	}


	public String getMicrographOrSpotDetails() {
		return micrographOrSpotDetails;
	}


	/**
	 * Expected to be "micrograph" or "spot". setupInterface overwrites it from
	 * frontPageController, and doBuildPDF reads whatever value is here at the time.
	 */
	public void setMicrographOrSpotDetails(String micrographOrSpotDetails) {
		this.micrographOrSpotDetails = micrographOrSpotDetails;
	}

}
