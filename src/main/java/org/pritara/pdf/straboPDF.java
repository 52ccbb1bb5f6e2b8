/*
 * Renders a project's tree of datasets, samples, micrographs and spots into a paginated PDF with
 * iText, and draws spot overlays onto each micrograph's composite image with Java 2D.
 * buildProjectPDF opens the writer and adds a header, metadata and a linked contents page, then
 * one section per record. Each section is made of indented label/value rows from addSimpleRow and
 * ends with a back-to-top link and a page break. Headings and spot rows register their record id
 * as a named destination, which contents, breadcrumb and back-to-top links jump to. The document,
 * pdf, g2d and progress fields are shared by all these methods.
 */
package org.pritara.pdf;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfDocumentInfo;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.WriterProperties;
import com.itextpdf.kernel.pdf.action.PdfAction;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Link;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.properties.AreaBreakType;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.ClasticDeformationBandInfoType;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.ExtinctionBandsType;
import org.pritara.datatypes.ExtinctionDislocationSubType;
import org.pritara.datatypes.ExtinctionDislocationType;
import org.pritara.datatypes.ExtinctionFineBandsType;
import org.pritara.datatypes.ExtinctionHeteroType;
import org.pritara.datatypes.ExtinctionMicrostructureInfoType;
import org.pritara.datatypes.ExtinctionMicrostructureType;
import org.pritara.datatypes.ExtinctionSubgrainType;
import org.pritara.datatypes.ExtinctionWideBandsType;
import org.pritara.datatypes.FabricCompositionLayerType;
import org.pritara.datatypes.FabricType;
import org.pritara.datatypes.FaultsShearZonesIndicatorsType;
import org.pritara.datatypes.FaultsShearZonesInfoType;
import org.pritara.datatypes.FaultsShearZonesShearSenseType;
import org.pritara.datatypes.FaultsShearZonesType;
import org.pritara.datatypes.FoldInfoType;
import org.pritara.datatypes.FoldType;
import org.pritara.datatypes.FractureInfoType;
import org.pritara.datatypes.FractureType;
import org.pritara.datatypes.GrainBoundaryInfoType;
import org.pritara.datatypes.GrainBoundaryType;
import org.pritara.datatypes.GrainOrientationType;
import org.pritara.datatypes.GrainShapeType;
import org.pritara.datatypes.GrainSizeType;
import org.pritara.datatypes.InstrumentDetectorType;
import org.pritara.datatypes.IntraGrainInfoType;
import org.pritara.datatypes.IntraGrainTexturalFeatureType;
import org.pritara.datatypes.IntraGrainType;
import org.pritara.datatypes.LithologyType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.MineralType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.PseudotachylyteInfoType;
import org.pritara.datatypes.PseudotachylyteType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.TagType;
import org.pritara.datatypes.VeinInfoType;
import org.pritara.datatypes.VeinSubType;
import org.pritara.datatypes.VeinType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Holds the state of one export: the iText layout Document and PdfDocument being written, the
 * project being rendered, the Java 2D graphics of the composite currently being drawn, and the
 * progress counters. The fields are package-private, so code in org.pritara.pdf can reach them
 * directly as well as through the setters at the end of the class.
 */
public class straboPDF {

    //Core class used for generating PDFs
	
    Document document;
    /**
     * The project that buildProjectPDF renders; every section and the contents page read it. It
     * must be set through setCurrentProject before a build, because a null value fails at the
     * first access to currentProject.name when the title heading is added.
     */
    ProjectMetadataType currentProject;
    /**
     * Both PDF fonts are created when the object is built. PdfFontFactory.createFont declares
     * IOException, and Java requires every constructor to declare checked exceptions thrown by
     * field initializers, which is why the constructor carries that clause. Labels and headings
     * use the bold face, values use the regular one.
     */
    PdfFont regularFont = PdfFontFactory.createFont("Helvetica");
    PdfFont boldFont = PdfFontFactory.createFont("Helvetica-Bold");
    /**
     * Graphics of the composite image being drawn. getMicrographImage assigns it and disposes it
     * at its end, and drawLabel draws through it, so drawLabel is only valid while
     * getMicrographImage is running.
     */
    Graphics2D g2d;
    PdfDocument pdf;
   	/**
   	 * numMicrographs is the total counted by addTOC. micrographNum is the 1-based index of the
   	 * next micrograph to finish, so after the k-th of n micrographs the reported fraction is k /
   	 * n, for example 3 / 12 = 0.25.
   	 */
   	Integer numMicrographs = 0; //For the progress bar
   	Integer micrographNum = 1;
   	/**
   	 * Optional receiver of progress fractions from 0 to 1. Every call site checks it for null, so
   	 * leaving it unset turns reporting off. It is called on whatever thread runs buildProjectPDF.
   	 */
   	Consumer<Double> progressConsumer;     

    /**
     * The body is empty; the two PDF font initializers run as part of construction, and that is
     * where the declared IOException can come from.
     */
    public straboPDF() throws IOException {}

   	/***************** Build Project PDF Function *****************/

    public Document buildProjectPDF(String fileName) throws IOException {
        // Reports 5% before any output is produced, so a progress bar moves at once. The
        // micrograph loop later overwrites this value with k / n, starting from 1 / n.
        if (progressConsumer != null) progressConsumer.accept(0.05); //Set the progress indicator at 5%
        // Default writer properties are used. Opening the FileOutputStream on the next lines
        // creates the target file, or truncates an existing one, before any content exists.
        WriterProperties writerProperties = new WriterProperties();
        // The File object is kept so that the catch block can delete the partial output if
        // rendering fails.
        File file = new File(fileName);
        //Initialize PDF writer
        PdfWriter pdfWriter = new PdfWriter(new FileOutputStream(file), writerProperties);
        //Initialize PDF document
        pdf = new PdfDocument(pdfWriter);
        //Initialize document
        document = new Document(pdf);
        // Everything from here to the end of the tree walk runs inside this try. Any exception,
        // such as an unreadable composite image or a null field, closes the document, deletes the
        // half-written file and propagates to the caller.
        try {
        // Sets the base size for text added without an explicit size. Headings override it with 16
        // and 12 points, and links set 10 points themselves.
        document.setFontSize(10);
        
        //Add header image
		addImage("strabo-micro-header.png", 200);
        //Add heading
		addHeading(currentProject.name, "");
        
		// Document information must be set while the PdfDocument is still open; it is written into
		// the file when the document closes.
		addMetaData(); //Attach metadata
		// Writes the contents page and, as a side effect, counts micrographs into numMicrographs.
		// It has to run before the micrograph loop below; otherwise the progress fraction would
		// divide by a zero total and report Infinity.
		addTOC(document, currentProject); //Add Table of Contents
		
        //Project Details
        addHeading("Project Details:", currentProject.id);
    	
    	// Each project field is printed only when it is non-null and non-empty, so absent values
    	// leave no blank rows. The order of these checks is the order of the rows in the PDF.
    	if (currentProject.name != null && !currentProject.name.equals("")) {
    		addSimpleRow(0, "Name", currentProject.name);
    	}
    	if (currentProject.startDate != null && !currentProject.startDate.equals("")) {
        	addSimpleRow(0, "Start Date", currentProject.startDate);
    	}
    	if (currentProject.endDate != null && !currentProject.endDate.equals("")) {
        	addSimpleRow(0, "End Date", currentProject.endDate);
    	}
    	if (currentProject.purposeOfStudy != null && !currentProject.purposeOfStudy.equals("")) {
        	addSimpleRow(0, "Purpose of Study", currentProject.purposeOfStudy);
    	}
    	if (currentProject.otherTeamMembers != null && !currentProject.otherTeamMembers.equals("")) {
        	addSimpleRow(0, "Other Team Members", currentProject.otherTeamMembers);
    	}
    	if (currentProject.areaOfInterest != null && !currentProject.areaOfInterest.equals("")) {
        	addSimpleRow(0, "Area of Interest", currentProject.areaOfInterest);
    	}
    	if (currentProject.instrumentsUsed != null && !currentProject.instrumentsUsed.equals("")) {
        	addSimpleRow(0, "Instruments Used", currentProject.instrumentsUsed);
    	}
    	if (currentProject.gpsDatum != null && !currentProject.gpsDatum.equals("")) {
        	addSimpleRow(0, "GPS Datum", currentProject.gpsDatum);
    	}
    	if (currentProject.magneticDeclination != null && !currentProject.magneticDeclination.equals("")) {
        	addSimpleRow(0, "Magnetic Declination", currentProject.magneticDeclination);
    	}
    	if (currentProject.notes != null && !currentProject.notes.equals("")) {
        	addSimpleRow(0, "Notes", currentProject.notes);
    	}
    	// The dates and the timestamp are printed as the stored strings, without any parsing or
    	// reformatting.
    	if (currentProject.date != null && !currentProject.date.equals("")) {
        	addSimpleRow(0, "Date Created", currentProject.date);
    	}
    	if (currentProject.modifiedTimestamp != null && !currentProject.modifiedTimestamp.equals("")) {
        	addSimpleRow(0, "Modified Timestamp", currentProject.modifiedTimestamp);
    	}
    	if (currentProject.projectLocation != null && !currentProject.projectLocation.equals("")) {
        	addSimpleRow(0, "Project Location", currentProject.projectLocation);
    	}

    	//Add link to TOC
    	addTopLink();
    	
    	// Moves the datasets onto a fresh page. Each dataset, sample and micrograph section also
    	// ends with its own break, so every section starts at the top of a page.
    	document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
        
        // A null or empty array skips that level silently. The same guard is repeated for samples,
        // micrographs and spots, so a project with no datasets produces only the title, contents
        // and project page.
        if (currentProject.datasets != null && currentProject.datasets.length > 0) {
        	for (DatasetMetadataType dataset : currentProject.datasets) {

                //Dataset Details
                addHeading("Dataset: " + dataset.name, dataset.id);

            	// The heading above shows "Dataset: " plus the name, and prints "Dataset: null"
            	// for a null name because string concatenation renders null that way. This Name
            	// row is added only when the name is non-empty.
            	if (dataset.name != null && !dataset.name.equals("")) {
            		addSimpleRow(0, "Name", dataset.name);
            	}
            	if (dataset.date != null && !dataset.date.equals("")) {
                	addSimpleRow(0, "Created", dataset.date);
            	}
            	// Created and Modified print the stored dataset strings as they are.
            	if (dataset.modifiedTimestamp != null && !dataset.modifiedTimestamp.equals("")) {
                	addSimpleRow(0, "Modified", dataset.modifiedTimestamp);
            	}
            	
            	//Add link to TOC
            	addTopLink();
            	
            	// Each dataset's details take their own page, before the first of its samples.
            	document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));

                if (dataset.samples != null && dataset.samples.length > 0) {
                	// The sample heading text uses sampleID, but its destination is sample.id,
                	// which is the same key that the "Sample:" contents entry built in addTOC
                	// jumps to.
                	for (SampleMetadataType sample : dataset.samples) {

                        //Sample Details
                        addHeading("Sample: " + sample.sampleID, sample.id);
                    	
                		// Sample fields follow the project rule: a row is written only for a
                		// non-null, non-empty value, in the fixed order below.
                		if (sample.label != null && !sample.label.equals("")) {
                        	addSimpleRow(0, "Label", sample.label);
                    	}
                		if (sample.sampleID != null && !sample.sampleID.equals("")) {
                        	addSimpleRow(0, "Sample ID", sample.sampleID);
                    	}
                		if (sample.mainSamplingPurpose != null && !sample.mainSamplingPurpose.equals("")) {
                        	addSimpleRow(0, "Main Sampling Purpose", sample.mainSamplingPurpose);
                    	}
                		if (sample.sampleDescription != null && !sample.sampleDescription.equals("")) {
                        	addSimpleRow(0, "Sample Description", sample.sampleDescription);
                    	}
                		if (sample.materialType != null && !sample.materialType.equals("")) {
                        	addSimpleRow(0, "Material Type", sample.materialType);
                    	}
                		if (sample.inplacenessOfSample != null && !sample.inplacenessOfSample.equals("")) {
                        	addSimpleRow(0, "Inplaceness of Sample", sample.inplacenessOfSample);
                    	}
                		if (sample.orientedSample != null && !sample.orientedSample.equals("")) {
                        	addSimpleRow(0, "Oriented Sample", sample.orientedSample);
                    	}
                		if (sample.sampleSize != null && !sample.sampleSize.equals("")) {
                        	addSimpleRow(0, "sample Size", sample.sampleSize);
                    	}
                		if (sample.degreeOfWeathering != null && !sample.degreeOfWeathering.equals("")) {
                        	addSimpleRow(0, "Degree of Weathering", sample.degreeOfWeathering);
                    	}
                		if (sample.sampleNotes != null && !sample.sampleNotes.equals("")) {
                        	addSimpleRow(0, "Sample Notes", sample.sampleNotes);
                    	}
                		if (sample.sampleType != null && !sample.sampleType.equals("")) {
                        	addSimpleRow(0, "Sample Type", sample.sampleType);
                    	}
                		if (sample.color != null && !sample.color.equals("")) {
                        	addSimpleRow(0, "Color", sample.color);
                    	}
                		if (sample.lithology != null && !sample.lithology.equals("")) {
                        	addSimpleRow(0, "Lithology", sample.lithology);
                    	}
                		if (sample.sampleUnit != null && !sample.sampleUnit.equals("")) {
                        	addSimpleRow(0, "Sample Unit", sample.sampleUnit);
                    	}
                		if (sample.otherMaterialType != null && !sample.otherMaterialType.equals("")) {
                        	addSimpleRow(0, "Other Material Type", sample.otherMaterialType);
                    	}
                		if (sample.sampleOrientationNotes != null && !sample.sampleOrientationNotes.equals("")) {
                        	addSimpleRow(0, "Sample Orientation Notes", sample.sampleOrientationNotes);
                    	}
                		if (sample.otherSamplingPurpose != null && !sample.otherSamplingPurpose.equals("")) {
                        	addSimpleRow(0, "Other Sampling Purpose", sample.otherSamplingPurpose);
                    	}

                    	//Add link to TOC
                    	addTopLink();
                    	
                    	document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));

                        // Micrographs are rendered in array order. Contents and breadcrumb links
                        // find them by id, not by position.
                        if (sample.micrographs != null && sample.micrographs.length > 0) {
                        	for (MicrographMetadataType micrograph : sample.micrographs) {
                                presentMicrograph(micrograph); //Read Micrograph
                                // An Integer divided by a Double is promoted to double, so 1 / 4
                                // yields 0.25 rather than integer 0. micrographNum is incremented
                                // after the report, so the last micrograph reports exactly 1.0.
                                if (progressConsumer != null) progressConsumer.accept(micrographNum / Double.valueOf(numMicrographs));
                                micrographNum++;                         
                        	}
                        }
                	}
                }
        	}
        }
        
        } catch (Exception e) {
            // Closing the document first releases the writer's open stream, so the file can then
            // be deleted. A failure while closing is attached to the original exception as a
            // suppressed exception instead of replacing it.
            try {
                document.close();
            } catch (Exception closeError) {
                e.addSuppressed(closeError);
            }
            // Removes the partial PDF. File.delete returns false rather than throwing when it
            // cannot delete the file.
            file.delete();
            // This rethrow compiles under "throws IOException" because e is effectively final.
            // Java's precise rethrow then lets through only the checked IOException that the try
            // block can raise, plus unchecked exceptions.
            throw e;
        }
        
        // Closing the layout Document also closes its PdfDocument and writer, which finishes the
        // file. The Document returned is already closed, so no further elements can be added to
        // it.
        document.close();
        return document;
    }
    
    
    
    // Read Micrograph Details for PDF
    private void presentMicrograph(MicrographMetadataType micrograph) throws IOException {
    	
    	//Heading
    	addHeading("Micrograph: " + micrograph.name, micrograph.id);
    	// A non-empty parentID marks a micrograph that sits on another one, labelled
    	// Sub-Micrograph. A null or empty parentID marks a top-level Reference Micrograph. The
    	// heading above registers micrograph.id as the destination that the breadcrumb links of
    	// descendant micrographs point to.
    	if (micrograph.parentID != null && !micrograph.parentID.equals("")) {
    		addHReferenceSub("Sub-Micrograph");
    	}else{
    		addHReferenceSub("Reference Micrograph");
    	}
    	
    	// Prints the chain of ancestors, root first, as links, followed by this micrograph's name.
    	// It climbs parentID through straboMicroData, so every ancestor id must resolve there.
    	addBreadCrumbs(micrograph);

    	// Reads the composite file from disk, draws the spots on it and embeds the result as a
    	// JPEG. If the composite cannot be read, the exception aborts the whole build through the
    	// catch in buildProjectPDF.
    	addMicrographImage(micrograph);
    	
    	// The scale is printed as stored text; sizing of the embedded image does not use it.
    	if (micrograph.scale != null && !micrograph.scale.equals("")) {
    		addSimpleRow(0, "Scale", micrograph.scale);
    	}
    	
    	// polish is tested directly, so the Polished row appears only for a true value. The
    	// description row is nested inside that test, so an unpolished micrograph shows neither
    	// row, even if it has a description.
    	if (micrograph.polish) {
    		addSimpleRow(0, "Polished", "Yes");
    		if (micrograph.polishDescription != null && !micrograph.polishDescription.equals("")) {
                addSimpleRow(0, "Polish Description", micrograph.polishDescription);
    		}
    	}
    	
    	// Description and notes use the same non-null, non-empty rule as the project fields, at
    	// the top indent.
    	if (micrograph.description != null && !micrograph.description.equals("")) {
    		addSimpleRow(0, "Description", micrograph.description);
    	}	

    	// Instrument is written as a header row with an empty value, and its fields sit 15 points
    	// further in. Unlike the project fields, these fields are checked only for null, so an
    	// empty string still prints its label followed by a blank value.
    	if (micrograph.instrument != null) {
    		addSimpleRow(0, "Instrument", "");
    		if (micrograph.instrument.instrumentType != null) {
    			addSimpleRow(15, "Instrument Type", micrograph.instrument.instrumentType);
    		}
    		if (micrograph.instrument.dataType != null) {
    			addSimpleRow(15, "Data Type", micrograph.instrument.dataType);
    		}
    		if (micrograph.instrument.instrumentBrand != null) {
                addSimpleRow(15, "Instrument Brand", micrograph.instrument.instrumentBrand);
    		}
    		if (micrograph.instrument.instrumentModel != null) {
                addSimpleRow(15, "Instrment Model", micrograph.instrument.instrumentModel);
    		}
    		if (micrograph.instrument.university != null) {
                addSimpleRow(15, "University", micrograph.instrument.university);
    		}
    		if (micrograph.instrument.laboratory != null) {
                addSimpleRow(15, "Laboratory", micrograph.instrument.laboratory);
    		}
    		if (micrograph.instrument.dataCollectionSoftware != null) {
                addSimpleRow(15, "Data Collection Software", micrograph.instrument.dataCollectionSoftware);
    		}
    		if (micrograph.instrument.dataCollectionSoftwareVersion != null) {
                addSimpleRow(15, "Data Collection Software Version", micrograph.instrument.dataCollectionSoftwareVersion);
    		}
    		if (micrograph.instrument.postProcessingSoftware != null) {
                addSimpleRow(15, "Post Processing Software", micrograph.instrument.postProcessingSoftware);
    		}
    		if (micrograph.instrument.postProcessingSoftwareVersion != null) {
                addSimpleRow(15, "Post Processing Software Version", micrograph.instrument.postProcessingSoftwareVersion);
    		}
    		if (micrograph.instrument.filamentType != null) {
                addSimpleRow(15, "Filament Type", micrograph.instrument.filamentType);
    		}
        	// A non-null detector list writes a "Detectors" sub-header even when the list is
        	// empty.
        	if (micrograph.instrument.instrumentDetectors != null) {
                addSimpleRow(15, "Detectors", "");
                // Each detector becomes one row at 30 points, joining type, make and model with
                // single spaces. A null part prints as the word "null" through string
                // concatenation.
                for (InstrumentDetectorType inst : micrograph.instrument.instrumentDetectors) {
                	addSimpleRow(30, "", inst.detectorType + " " + inst.detectorMake + " " + inst.detectorModel);
                }
        	}
    		
    	}
    	
    	if (micrograph.notes != null && !micrograph.notes.equals("")) {
    		addSimpleRow(0, "Notes", micrograph.notes);
    	}
    	
    	//Add Mineralogy and Lithology Info if they exist
        if (micrograph.mineralogy != null || micrograph.lithologyInfo != null) {
        	addSimpleRow(0, "Mineralogy / Lithology Info", "");
                  	
        	//Add Mineralogy Info If It Exists
        	if (micrograph.mineralogy != null) {
            	// Method fields and notes below are checked only for null, so an empty string
            	// still prints a labelled blank row.
            	addSimpleRow(15, "Mineralogy Info", "");
            	
            	if (micrograph.mineralogy.percentageCalculationMethod != null) {
                	addSimpleRow(30, "Percentage Calculation Method", micrograph.mineralogy.percentageCalculationMethod);
            	}
            	
            	if (micrograph.mineralogy.mineralogyMethod != null) {
                	addSimpleRow(30, "Mineralogy Method", micrograph.mineralogy.mineralogyMethod);
            	}
            	
            	// The Minerals sub-header and its items appear only when the array has at least
            	// one entry.
            	if (micrograph.mineralogy.minerals != null && micrograph.mineralogy.minerals.length > 0) {
            		addSimpleRow(30, "Minerals", "");
            		
            		for (MineralType mineral : micrograph.mineralogy.minerals) {
            			
                        String mineralName = mineral.name;
                        // Maps the stored operator code to a symbol: eq to =, lt to < and gt to >.
                        // Any other code, or null, leaves the operator empty, which produces two
                        // spaces between the name and the value. For example, operator lt with a
                        // percentage that prints as 5 gives "Quartz < 5%".
                        String operator = "";
                        if (mineral.operator != null) {
                        	if (mineral.operator.equals("eq")) operator = "=";
                        	if (mineral.operator.equals("lt")) operator = "<";
                        	if (mineral.operator.equals("gt")) operator = ">";
                       	}
                        String mineralVal = "";
                        // Without a percentage the row only states presence, for example "Quartz
                        // present.", and any operator is ignored.
                        if (mineral.percentage != null) {
                        	mineralVal = String.valueOf(mineral.percentage);
                    		addSimpleRow(45, "", mineralName + " " + operator + " " + mineralVal + "%");
                        }else{
                    		addSimpleRow(45, "", mineralName + " present.");                        	
                        }
            		}

            	} 
            	
            	// Only null is checked here, so empty notes still print the "Mineralogy Notes"
            	// label.
            	if (micrograph.mineralogy.notes != null) {
                	addSimpleRow(30, "Mineralogy Notes", micrograph.mineralogy.notes);
            	}
            	
        	} //End Mineralogy Portion

        	//Add Lithology Info if Present
        	if (micrograph.lithologyInfo != null) {
            	addSimpleRow(15, "Lithology Info", "");
            	// The Lithologies sub-header is written whenever lithologyInfo exists, even when
            	// the list itself is null or empty.
            	addSimpleRow(30, "Lithologies", "");
            	
            	if (micrograph.lithologyInfo.lithologies != null && micrograph.lithologyInfo.lithologies.length > 0) {

                	for (LithologyType lith : micrograph.lithologyInfo.lithologies) {
                    	// level1, level2 and level3 hold the display text of each level of the
                    	// hierarchy. An "Other" value is shown as "Other: " plus its free text, or
                    	// as plain "Other" when no text was given.
                    	String level1 = "";
                    	String level2 = "";
                    	String level3 = "";
                    	String maxLevel = "";
                        String showString = "";
                        if (lith.level1 != null) {
                        	if (lith.level1.equals("Other")) {
                        		if (lith.level1Other != null) {
                                	level1 = "Other: " + lith.level1Other;
                        		}else{
                                	level1 = "Other";                        			
                        		}
                        	}else{
                            	level1 = lith.level1;
                            }
                        	// maxLevel is overwritten by each later non-null level, so after the
                        	// three checks it names the deepest level that is set, regardless of
                        	// the shallower ones.
                        	maxLevel = "level1";
                        }
                        if (lith.level2 != null) {
                        	if (lith.level2.equals("Other")) {
                        		if (lith.level2Other != null) {
                                	level2 = "Other: " + lith.level2Other;
                        		}else{
                                	level2 = "Other";                        			
                        		}
                        	}else{
                            	level2 = lith.level2;
                            }
                        	maxLevel = "level2";
                        }
                        if (lith.level3 != null) {
                        	if (lith.level3.equals("Other")) {
                        		if (lith.level3Other != null) {
                                	level3 = "Other: " + lith.level3Other;
                        		}else{
                                	level3 = "Other";                        			
                        		}
                        	}else{
                            	level3 = lith.level3;
                            }
                        	maxLevel = "level3";
                        }
                        
                        // The deepest level leads and the shallower levels follow in parentheses.
                        // Levels Igneous, Plutonic and Granite give "Granite (Igneous, Plutonic)";
                        // levels Igneous and Plutonic give "Plutonic (Igneous)". With no level
                        // set, level1 stays empty and a blank row is written.
                        if (maxLevel.equals("level3")) {
                        	showString = level3 + " (" + level1 + ", " + level2 + ")";
                        }else if (maxLevel.equals("level2")) {
                        	showString = level2 + " (" + level1 + ")";
                        }else{
                        	showString = level1;
                        }
                        addSimpleRow(45, "", showString);
                	}
                	
            	} 
            	
            	// Lithology notes are checked only for null and sit at 30 points, beside the
            	// Lithologies list.
            	if (micrograph.lithologyInfo.notes != null) {
                	addSimpleRow(30, "Lithology Notes", micrograph.lithologyInfo.notes);
            	}            	
            	
        	} //End Lithology Portion

        } //End Mineralogy / Lithology Portion


    	//Add Grain Info for this micrograph
    	if (micrograph.grainInfo != null) {
        	// Grain info has three parts: size, shape and orientation. Each part is written only
        	// when its list or its notes are non-null, under a 15-point sub-header.
        	addSimpleRow(0, "Grain Info", "");
        	
        	//Grain Size Info
        	if (micrograph.grainInfo.grainSizeInfo != null || micrograph.grainInfo.grainSizeNotes != null) {
            	// Either the list or the notes is enough to print this header. A non-null but
            	// empty list with null notes prints only the header.
            	addSimpleRow(15, "Grain Size Info", "");
            	
            	if (micrograph.grainInfo.grainSizeInfo != null && micrograph.grainInfo.grainSizeInfo.length > 0) {
                	addSimpleRow(30, "Sizes", "");
                	
                	for (GrainSizeType grainSize : micrograph.grainInfo.grainSizeInfo) {
                		// Phases are joined with ", " and followed by one space. String.join
                		// throws NullPointerException on a null array, so every size entry needs
                		// phases. The number comes from the first non-null of mean, median and
                		// mode, in that order of preference.
                		String valString = String.join(", ", grainSize.phases) + " ";
                		if (grainSize.mean != null) {
                			valString = valString + String.valueOf(grainSize.mean);
                		}else if (grainSize.median != null) {
                			valString = valString + String.valueOf(grainSize.median);
                		}else if (grainSize.mode != null) {
                			valString = valString + String.valueOf(grainSize.mode);
                		}
                		// The unit is appended directly after the number. Phases Qtz and Fsp, a
                		// mean that prints as 120, unit um and a deviation of 15 give "Qtz, Fsp
                		// 120um ± 15". With no statistic, the unit follows the trailing space
                		// alone.
                		valString = valString + grainSize.sizeUnit;
                		if (grainSize.standardDeviation != null) {
                			valString = valString + " ± " + grainSize.standardDeviation;
                		}
                        addSimpleRow(45, "", valString);                                	
                	}
            	} 
            	
            	if (micrograph.grainInfo.grainSizeNotes != null) {
                	addSimpleRow(30, "Grain Size Notes", micrograph.grainInfo.grainSizeNotes);
            	}            	
            	
        	} //End Grain Size Portion

        	//Grain Shape
        	if (micrograph.grainInfo.grainShapeInfo != null || micrograph.grainInfo.grainShapeNotes != null) {
            	addSimpleRow(15, "Grain Shape Info", "");
            	
            	// Shapes and orientations follow the same pattern as sizes: a header at 15 points,
            	// a sub-header at 30 points and one row per entry at 45 points.
            	if (micrograph.grainInfo.grainShapeInfo != null && micrograph.grainInfo.grainShapeInfo.length > 0) {
                	addSimpleRow(30, "Shapes", "");
                	for (GrainShapeType grainShape : micrograph.grainInfo.grainShapeInfo) {
                		// A shape row prints the joined phases, then the shape after a space when
                		// it is present. For example, phases Qtz and shape equant give "Qtz
                		// equant". Phases must be non-null here too.
                		String valString = String.join(", ", grainShape.phases);
                		
                		if (grainShape.shape != null) {
                			valString = valString + " " + grainShape.shape;
                		}
                        addSimpleRow(45, "", valString);   
                	}
            	} 
            	
            	if (micrograph.grainInfo.grainShapeNotes != null) {
                	addSimpleRow(30, "Grain Shape Notes", micrograph.grainInfo.grainShapeNotes);
            	}            	
            	
        	} //End Grain Shape Portion

        	//Grain Orientation
        	if (micrograph.grainInfo.grainOrientationInfo != null || micrograph.grainInfo.grainOrientationNotes != null) {
            	addSimpleRow(15, "Grain Orientation Info", "");
            	
            	if (micrograph.grainInfo.grainOrientationInfo != null && micrograph.grainInfo.grainOrientationInfo.length > 0) {
                	addSimpleRow(30, "Orientations", "");
                	for (GrainOrientationType grainOrientation : micrograph.grainInfo.grainOrientationInfo) {
                		String valString = String.join(", ", grainOrientation.phases);
                		
                		if (grainOrientation.spoTechnique != null) {
                		}
                		if (grainOrientation.meanOrientation != null) {
                			// With a mean orientation, the row appends the angle, a degree sign, "
                			// from " and relativeTo. Phase Qtz, a value printing as 30 and
                			// "foliation" give "Qtz 30° from foliation". String.join writes a null
                			// relativeTo as "null".
                			valString = valString + " " + String.join("",String.valueOf(grainOrientation.meanOrientation),"° from ",grainOrientation.relativeTo);
                		}                		
                        addSimpleRow(45, "", valString);   
                	}
            	} 
            	
            	// Orientation notes close the grain section; as with the other notes, only null
            	// suppresses them.
            	if (micrograph.grainInfo.grainOrientationNotes != null) {
                	addSimpleRow(30, "Grain Orientation Notes", micrograph.grainInfo.grainOrientationNotes);
            	}            	
            	
        	} //End Grain Orientation Portion

    	} //End Grain Info Portion
    	

    	//Add Fabric Info for this micrograph
    	if (micrograph.fabricInfo != null) {
        	// Every fabric becomes one long, semicolon-separated row at 30 points. It is built in
        	// a fixed order: element, category and spacing, then defined-by, composition layers,
        	// grain-shape info and cleavage info when each is present.
        	addSimpleRow(0, "Fabric Info", "");
        	
        	//Fabric
        	if (micrograph.fabricInfo.fabrics != null && micrograph.fabricInfo.fabrics.length > 0) {
            	addSimpleRow(15, "Fabrics", "");
            	
            	for (FabricType thisFabric : micrograph.fabricInfo.fabrics) {
            		String detailString = "";
            		// Element, category and spacing are always printed, each passed through
            		// straboMicroUtil.ucFirst and separated by commas, followed by "; ".
            		detailString = detailString + straboMicroUtil.ucFirst(thisFabric.fabricElement) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricCategory) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricSpacing) + "; ";
            		if (thisFabric.fabricDefinedBy != null && thisFabric.fabricDefinedBy.length > 0) {
            			detailString = detailString + "Defined by: " + straboMicroUtil.implode(thisFabric.fabricDefinedBy) + "; ";
            		}

            		//CompositionInfo
            		if (thisFabric.fabricCompositionInfo != null) {
            			// "Composition: " is written whenever composition info exists. If there
            			// are no layers, nothing follows it before the next part.
            			detailString = detailString + "Composition: ";
                		if (thisFabric.fabricCompositionInfo.layers != null && thisFabric.fabricCompositionInfo.layers.length > 0) {
                			detailString = detailString + "Layers: ";
                			String delimiter = "";
                    		// Layers are joined with ", ", each written as composition, a space,
                    		// then thickness immediately followed by its units, for example
                    		// "Layers: Qtz 2mm, Mica 1mm; ". The delimiter starts empty, so the
                    		// first layer has no leading comma.
                    		for (FabricCompositionLayerType thisLayer : thisFabric.fabricCompositionInfo.layers) {
                    			detailString = detailString + delimiter + thisLayer.composition + " " + thisLayer.thickness+thisLayer.thicknessUnits;
                    			delimiter = ", ";
                    		}
                			detailString = detailString + "; ";
                		}
            		}
            		
            		//GrainShapeInfo
            		if (thisFabric.fabricGrainShapeInfo != null) {
            			// The grain-shape part of a fabric lists phases through
            			// straboMicroUtil.implode, then alignment and shape; empty strings are
            			// skipped.
            			detailString = detailString + "Grain Shape Info: ";
                		if (thisFabric.fabricGrainShapeInfo.phases != null && thisFabric.fabricGrainShapeInfo.phases.length > 0) {
                			detailString = detailString + "Phases: " + straboMicroUtil.implode(thisFabric.fabricGrainShapeInfo.phases) + "; ";
                		}
                		if (thisFabric.fabricGrainShapeInfo.alignment != null && !thisFabric.fabricGrainShapeInfo.alignment.equals("")) {
                			detailString = detailString + "Alignment: " + thisFabric.fabricGrainShapeInfo.alignment + "; ";
                		}
                		if (thisFabric.fabricGrainShapeInfo.shape != null && !thisFabric.fabricGrainShapeInfo.shape.equals("")) {
                			detailString = detailString + "Shape: " + thisFabric.fabricGrainShapeInfo.shape + "; ";
                		}
            		}
            		
            		//CleavageInfo
            		if (thisFabric.fabricCleavageInfo != null) {
            			// Spacing is included only when it is non-empty, and it is joined to its
            			// unit with no space.
            			detailString = detailString + "Cleavage Info: ";
                		if (thisFabric.fabricCleavageInfo.spacing != null && !thisFabric.fabricCleavageInfo.spacing.equals("")) {
                			detailString = detailString + "Spacing: " + thisFabric.fabricCleavageInfo.spacing + thisFabric.fabricCleavageInfo.spacingUnit + "; ";
                		}
                		// Stylolitic cleavage is always printed once cleavage info exists, as
                		// whatever text its value produces under concatenation.
                		detailString = detailString + "Stylolitic Cleavage: " + thisFabric.fabricCleavageInfo.styloliticCleavage + "; "; 
                		if (thisFabric.fabricCleavageInfo.geometryOfSeams != null && thisFabric.fabricCleavageInfo.geometryOfSeams.length > 0) {
                			detailString = detailString + "Geometry of Seams: " + straboMicroUtil.implode(thisFabric.fabricCleavageInfo.geometryOfSeams) + "; ";
                		}
            		}
            		
                    // The whole fabric description goes in one paragraph; iText wraps long text
                    // across lines within it.
                    addSimpleRow(30, "", detailString);                                	
            	} 
            	
        	} //End Fabric Portion
        	
        	// Fabric notes sit at 15 points, level with the Fabrics sub-header rather than under
        	// it.
        	if (micrograph.fabricInfo.notes != null) {
            	addSimpleRow(15, "Fabric Notes", micrograph.fabricInfo.notes);
        	}            	
        	
    	} //End Fabric Info Portion
    	
    	
    	//Add Clastic Deformation Bands Info for this micrograph
    	if (micrograph.clasticDeformationBandInfo != null) {
        	// Bands expand to one row per band type, not one row per band. A band with two types
        	// produces two rows, and each row repeats the band's cement and thickness.
        	addSimpleRow(0, "Clastic Deformation Band Info", "");
        	
        	if (micrograph.clasticDeformationBandInfo.bands != null && micrograph.clasticDeformationBandInfo.bands.length > 0) {
        		ClasticDeformationBandInfoType currentClasticInfo = micrograph.clasticDeformationBandInfo;
            	addSimpleRow(15, "Bands", "");
            	Integer rowNum = 0;
            	for(int i = 0; i < currentClasticInfo.bands.length; i++) {
	                Boolean isFirst = true;
	                
	                // types is read without a null check, so every band needs a non-null types
	                // array. A band with an empty array writes no row at all.
	                for (int j = 0; j < currentClasticInfo.bands[i].types.length; j++) {
	                    
	                    HBox bandDetailsHBox = new HBox();
	                    String thistype = currentClasticInfo.bands[i].types[j].type;
	                    String thisLabel = thistype + "; ";
	                    // Aperture is shown only for Dilation types and offset only for Shear
	                    // types. Dilation with aperture 0.5 and unit mm gives "Dilation; 0.5 mm
	                    // Aperture; ". The type name must be non-null for these equals calls.
	                    if (thistype.equals("Dilation")) {
	                        if (currentClasticInfo.bands[i].types[j].aperture != null && !currentClasticInfo.bands[i].types[j].aperture.equals("")) {
	                            thisLabel = thisLabel + currentClasticInfo.bands[i].types[j].aperture + " " + currentClasticInfo.bands[i].types[j].apertureUnit + " Aperture; ";
	                        }
	                    }
	                    if (thistype.equals("Shear")) {
	                        if (currentClasticInfo.bands[i].types[j].offset != null && !currentClasticInfo.bands[i].types[j].offset.equals("")) {
	                            thisLabel = thisLabel + currentClasticInfo.bands[i].types[j].offset + " " + currentClasticInfo.bands[i].types[j].offsetUnit + " Offset; ";
	                        }
	                    }
	                    // Cement and thickness belong to the band, not to the type, so they are
	                    // the same on every row of that band.
	                    if (currentClasticInfo.bands[i].cements != null && !currentClasticInfo.bands[i].cements.equals("")) {
	                        thisLabel = thisLabel + currentClasticInfo.bands[i].cements + " Cement; ";
	                    }
	                    if (currentClasticInfo.bands[i].thickness != null && !currentClasticInfo.bands[i].thickness.equals("")) {
	                        thisLabel = thisLabel + currentClasticInfo.bands[i].thickness + " " + currentClasticInfo.bands[i].thicknessUnit + " Thickness; ";
	                    }
	                    
	                    addSimpleRow(30, "", thisLabel);            
	                    rowNum++;
	                }
	            }
        	} 
        	
        	// Band notes are printed even when there are no bands to list.
        	if (micrograph.clasticDeformationBandInfo.notes != null) {
            	addSimpleRow(15, "Clastic Deformation Band Notes", micrograph.clasticDeformationBandInfo.notes);
        	}            	
    	} //End Clastic Portion
    	

    	//Add Faults & Shear Zones Info for this micrograph
    	if (micrograph.faultsShearZonesInfo != null) {
        	// Each fault or shear zone becomes one row. A zone with no senses, indicators, offset
        	// or width yields a row containing only a space.
        	addSimpleRow(0, "Faults and Shear Zones Info", "");
        	FaultsShearZonesInfoType currentFaultsShearZonesInfo = micrograph.faultsShearZonesInfo;
        	
        	if (currentFaultsShearZonesInfo.faultsShearZones != null && currentFaultsShearZonesInfo.faultsShearZones.length > 0) {
            	addSimpleRow(15, "Faults", "");
            	for(int i = 0; i < currentFaultsShearZonesInfo.faultsShearZones.length; i++) {

                    HBox rowHBox = new HBox();
    		        rowHBox.setSpacing(3);
                    FaultsShearZonesType thisZone = currentFaultsShearZonesInfo.faultsShearZones[i];
                    
                    String thisLabel = "";
                    String senseLabel = "";
                    
                    // Shear-sense types are joined by ", " and closed with "; ". Indicators follow
                    // in the same form, so sense Dextral and indicator S-C fabric read "Dextral;
                    // S-C fabric; ".
                    if (thisZone.shearSenses != null && thisZone.shearSenses.length > 0) {
                    	String senseDelim = "";
                        for (FaultsShearZonesShearSenseType thisSense : thisZone.shearSenses) {
                            senseLabel = senseLabel + senseDelim + thisSense.type;
                            senseDelim = ", ";
                        }
                        thisLabel = thisLabel + senseLabel + "; ";
                    }
                    
                    String indicatorsLabel = "";
                    if (thisZone.indicators != null && thisZone.indicators.length > 0) {
                    	String indicatorsDelim = "";
                        for (FaultsShearZonesIndicatorsType thisIndicator : thisZone.indicators) {
                            indicatorsLabel = indicatorsLabel + indicatorsDelim + thisIndicator.type;
                            indicatorsDelim = ", ";
                        }
                        thisLabel = thisLabel + indicatorsLabel + "; ";
                    }
                              
                    // Offset and width are written with a space before their unit, for example
                    // "Offset: 2 mm; ", and only when they are non-empty.
                    if (thisZone.offset != null && !thisZone.offset.equals("")) {
                        thisLabel = thisLabel + "Offset: " + thisZone.offset + " " + thisZone.offsetUnit + "; ";
                    }
                    if (thisZone.width != null && !thisZone.width.equals("")) {
                        thisLabel = thisLabel + "Width: " + thisZone.width + " " + thisZone.widthUnit + "; ";
                    }
                    addSimpleRow(30, "", thisLabel);
                }
            	
        	} 
        	
        	if (micrograph.faultsShearZonesInfo.notes != null) {
            	addSimpleRow(15, "Faults and Shear Zones Notes", micrograph.faultsShearZonesInfo.notes);
        	}            	
        	
    	} //End Faults and Shear Zones Portion
    	    	

    	//Add Extinction Microstructures Info for this micrograph
    	if (micrograph.extinctionMicrostructureInfo != null) {
        	// Each extinction microstructure becomes one row. Its sub-lists are collected with
        	// ArrayUtils.add, which returns a new array one element longer on each call, and are
        	// then joined with ", ".
        	addSimpleRow(0, "Extinction Microstructures Info", "");
        	ExtinctionMicrostructureInfoType currentExtinctionMicrostructureInfo = micrograph.extinctionMicrostructureInfo;
        	
        	if (currentExtinctionMicrostructureInfo.extinctionMicrostructures != null && currentExtinctionMicrostructureInfo.extinctionMicrostructures.length > 0) {
            	addSimpleRow(15, "Extinction Microstructures", "");
            	for(int i = 0; i < currentExtinctionMicrostructureInfo.extinctionMicrostructures.length; i++) {

                    HBox rowHBox = new HBox();
    		        rowHBox.setSpacing(3);
                    ExtinctionMicrostructureType thisExtinction = currentExtinctionMicrostructureInfo.extinctionMicrostructures[i];

                    String thisLabel = "";
                    // The phase, when present, opens the row.
                    if (thisExtinction.phase != null) {
                        thisLabel = thisLabel + thisExtinction.phase + "; ";
                    }
                    
                    // "Dislocations", with the sub-dislocation list when there is one, is written
                    // for each entry of type "Dislocation". An entry of type "Tangle or pile-up"
                    // adds its own text.
                    if (thisExtinction.dislocations != null) {
                        // Each entry is matched through dis.type.equals, so every entry needs a
                        // non-null type. A type other than the two named adds nothing.
                        for (ExtinctionDislocationType dis : thisExtinction.dislocations) {
                            if (dis.type.equals("Dislocation")) {
                                thisLabel = thisLabel + "Dislocations";
                                if (thisExtinction.subDislocations != null) {
                                	String[] thisArray = new String[0];
                                    for (ExtinctionDislocationSubType subDis : thisExtinction.subDislocations) {
                                    	thisArray = ArrayUtils.add(thisArray, subDis.type);
                                    }
                                    thisLabel = thisLabel + ": " + String.join(", ",  thisArray);
                                }
                                thisLabel = thisLabel + "; ";
                            }
                            if (dis.type.equals("Tangle or pile-up")) {
                            	thisLabel = thisLabel + "Tangle or pile-up; ";
                            }
                        }
                    }
                    
                    // Heterogeneous extinction and subgrain structures each add a labelled list
                    // whenever their array is non-null; an empty array gives the label followed by
                    // nothing before "; ".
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
                    
                    // "Extinction Bands: " is written once whenever the bands list is non-null,
                    // even if it is empty. Wide and Fine bands are followed by sub-type lists, and
                    // Localized bands by their name only.
                    if (thisExtinction.extinctionBands != null) {
                        thisLabel = thisLabel + "Extinction Bands: ";

                        for (ExtinctionBandsType band : thisExtinction.extinctionBands) {
                            
                            if (band.type.equals("Wide extinction bands")) {
                                thisLabel = thisLabel + "Wide extinction bands";
                                
                                // The wide and fine sub-type lists belong to the microstructure,
                                // not to the band entry, so the same list would be printed again
                                // for a second band of the same type.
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
                                
                            if (band.type.equals("Localized extinction bands")) {
                                thisLabel = thisLabel + "Localized extinction bands; ";
                            }

                        }
                    }
                                        
                    // The row is complete only after all sub-lists are appended. Text pieces end
                    // in "; " and are not trimmed, so the row keeps a trailing space.
                    addSimpleRow(30, "", thisLabel);
                                        
               }
            	
        	} 
        	
        	if (micrograph.extinctionMicrostructureInfo.notes != null) {
            	addSimpleRow(15, "Extinction Microstructures Notes", micrograph.extinctionMicrostructureInfo.notes);
        	}            	
        	
    	} //End Extinction Microstructures Portion
    	

    	//Add Grain Boundary/Contact Info for this micrograph
    	if (micrograph.grainBoundaryInfo != null) {
        	// Each boundary becomes one row: the phase pair, then each morphology type and each
        	// descriptor type, each followed by "; ".
        	addSimpleRow(0, "Grain Boundary/Contact Info", "");
        	GrainBoundaryInfoType currentGrainBoundaryInfo = micrograph.grainBoundaryInfo;
        	
        	if (currentGrainBoundaryInfo.boundaries != null && currentGrainBoundaryInfo.boundaries.length > 0) {
            	addSimpleRow(15, "Boundaries", "");
            	for(int i = 0; i < currentGrainBoundaryInfo.boundaries.length; i++) {

                    GrainBoundaryType bound = currentGrainBoundaryInfo.boundaries[i];
                    String showText = "";

                    // Phases Qtz and Fsp give "Qtz-Fsp; ". A boundary with neither phase skips
                    // this part and starts with its morphologies.
                    if ((bound.phase1 != null && !bound.phase1.equals("")) || (bound.phase2 != null && !bound.phase2.equals(""))) {
                    	String separator = "";
                        if (bound.phase1 != null && !bound.phase1.equals("")) {
                            showText = showText + bound.phase1;
                            // separator becomes "-" only after phase1 is written, so a boundary
                            // with only phase2 prints it without a leading dash.
                            separator = "-";
                        }
                        if (bound.phase2 != null && !bound.phase2.equals("")) {
                            showText = showText + separator + bound.phase2;
                        }
                        showText = showText + "; ";
                    }
                    
                    if (bound.morphologies != null && bound.morphologies.length > 0) {                            
                        for (int m = 0; m < bound.morphologies.length; m++) {
                            showText = showText + bound.morphologies[m].type + "; ";
                        }
                    }
                    
                    if (bound.descriptors != null && bound.descriptors.length > 0) {                            
                        for (int d = 0; d < bound.descriptors.length; d++) {
                            showText = showText + bound.descriptors[d].type + "; ";
                            // Descriptor sub-types are appended directly after the descriptor's ";
                            // " with no separator between them: descriptor D with sub-types S1 and
                            // S2 gives "D; S1S2". An "Other" sub-type contributes its otherType
                            // text, or nothing if that is null.
                            if (bound.descriptors[d].subTypes != null && bound.descriptors[d].subTypes.length > 0) {
                                for (int s = 0; s < bound.descriptors[d].subTypes.length; s++) {
                                    if (bound.descriptors[d].subTypes[s].type != null) {
                                        if (bound.descriptors[d].subTypes[s].type.equals("Other")) {
                                            if (bound.descriptors[d].subTypes[s].otherType != null) {
                                                showText = showText + bound.descriptors[d].subTypes[s].otherType;
                                            }
                                        }else{
                                            showText = showText + bound.descriptors[d].subTypes[s].type;
                                        }
                                    }
                                }
                            }
                        }
                    }                        
                    addSimpleRow(30, "", showText);                                        
               }
            	
        	} 
        	
        	if (micrograph.grainBoundaryInfo.notes != null) {
            	addSimpleRow(15, "Grain Boundary/Contact Info Notes", micrograph.grainBoundaryInfo.notes);
        	}            	
    	} //End Grain Boundary/Contact Info Portion
    	

    	//Add Intragrain (Single Grain) Info for this micrograph
    	if (micrograph.intraGrainInfo != null) {
        	// Each grain row lists the mineral, then each texture type followed by "; ".
        	addSimpleRow(0, "Intragrain (Single Grain) Info", "");
        	IntraGrainInfoType currentIntraGrainInfo = micrograph.intraGrainInfo;
        	
        	if (currentIntraGrainInfo.grains != null && currentIntraGrainInfo.grains.length > 0) {
            	addSimpleRow(15, "Grains", "");
            	
            	for(Integer i = 0; i < currentIntraGrainInfo.grains.length; i++) {
                    String labelText = "";

                    IntraGrainType thisGrain = currentIntraGrainInfo.grains[i];
                    
                    if (thisGrain.mineral != null && !thisGrain.mineral.equals("")) {
                        labelText = labelText + thisGrain.mineral + "; ";
                    }
                    if (thisGrain.grainTextures != null && thisGrain.grainTextures.length > 0) {
                        for (Integer j=0; j<thisGrain.grainTextures.length; j++) {
                            IntraGrainTexturalFeatureType thisTexture = thisGrain.grainTextures[j];
                            // Null or empty texture types are skipped. An "Other" texture prints
                            // its otherType instead, which shows as "null" when absent.
                            if (thisTexture.type != null && !thisTexture.type.equals("")) {
                                if (!thisTexture.type.equals("Other")) {
                                    labelText = labelText + thisTexture.type + "; ";
                                }else{
                                    labelText = labelText + thisTexture.otherType + "; ";                               
                                }
                        	}
                        }
                    }

                    addSimpleRow(30, "", labelText);                    
               }
            	
        	} 
        	
        	if (micrograph.intraGrainInfo.notes != null) {
            	addSimpleRow(15, "Intragrain (Single Grain) Notes", micrograph.intraGrainInfo.notes);
        	}            	
    	} //End Intragrain (Single Grain) Info Portion
    	

    	//Add Vein Info for this micrograph
     	if (micrograph.veinInfo != null) {
        	// Each vein row begins with the vein's mineralogy, then walks four sub-lists that are
        	// all formatted the same way: crystal shapes, growth morphologies, inclusion trails
        	// and kinematics.
        	addSimpleRow(0, "Vein Info", "");
        	VeinInfoType currentVeinInfo = micrograph.veinInfo;
        	
        	if (currentVeinInfo != null && currentVeinInfo.veins != null && currentVeinInfo.veins.length > 0) {
            	addSimpleRow(15, "Veins", "");
            	for(Integer i = 0; i < currentVeinInfo.veins.length; i++) {
                    String labelText = "";

                    VeinType vein = currentVeinInfo.veins[i]; 
                    
                    // Mineralogy is checked only for null, so an empty string still adds "; " to
                    // the row.
                    if (vein.mineralogy != null) {
                        labelText = labelText + vein.mineralogy + "; ";
                    }

                    if (vein.crystalShapes != null && vein.crystalShapes.length > 0) {
                        for (VeinSubType subType : vein.crystalShapes) {
                        	// A sub-entry writes its type and "; ", then, if it has a subType, the
                        	// subType followed by the numeric value and the unit, each after a
                        	// space. Type A, subType B, value 2 and unit mm give "A; B 2 mm; ".
                        	if (subType.type != null && !subType.type.equals("")) {
                                labelText = labelText + subType.type + "; ";                        		
                        	}
                        	if (subType.subType != null && !subType.subType.equals("")) {
                        		labelText = labelText + subType.subType;
                        		if (subType.numericValue != null && !subType.numericValue.equals("")) {
                            		labelText = labelText + " " + subType.numericValue;                        			
                        		}
                        		if (subType.unit != null && !subType.unit.equals("")) {
                            		labelText = labelText + " " + subType.unit;                        			
                        		}
                        		labelText = labelText + "; ";
                        	}
                        }
                    }
                    // Growth morphologies use the same format and follow the crystal shapes in the
                    // same row.
                    if (vein.growthMorphologies != null && vein.growthMorphologies.length > 0) {
                        for (VeinSubType subType : vein.growthMorphologies) {
                        	if (subType.type != null && !subType.type.equals("")) {
                                labelText = labelText + subType.type + "; ";                        		
                        	}
                        	if (subType.subType != null && !subType.subType.equals("")) {
                        		labelText = labelText + subType.subType;
                        		if (subType.numericValue != null && !subType.numericValue.equals("")) {
                            		labelText = labelText + " " + subType.numericValue;                        			
                        		}
                        		if (subType.unit != null && !subType.unit.equals("")) {
                            		labelText = labelText + " " + subType.unit;                        			
                        		}
                        		labelText = labelText + "; ";
                        	}
                        }
                    }
                    // Inclusion trails use the same format again.
                    if (vein.inclusionTrails != null && vein.inclusionTrails.length > 0) {
                        for (VeinSubType subType : vein.inclusionTrails) {
                        	if (subType.type != null && !subType.type.equals("")) {
                                labelText = labelText + subType.type + "; ";                        		
                        	}
                        	if (subType.subType != null && !subType.subType.equals("")) {
                        		labelText = labelText + subType.subType;
                        		if (subType.numericValue != null && !subType.numericValue.equals("")) {
                            		labelText = labelText + " " + subType.numericValue;                        			
                        		}
                        		if (subType.unit != null && !subType.unit.equals("")) {
                            		labelText = labelText + " " + subType.unit;                        			
                        		}
                        		labelText = labelText + "; ";
                        	}
                        }
                    }
                    // Kinematics come last, so a vein's row always reads mineralogy, shapes,
                    // morphologies, trails, kinematics.
                    if (vein.kinematics != null && vein.kinematics.length > 0) {
                        for (VeinSubType subType : vein.kinematics) {
                        	if (subType.type != null && !subType.type.equals("")) {
                                labelText = labelText + subType.type + "; ";                        		
                        	}
                        	if (subType.subType != null && !subType.subType.equals("")) {
                        		labelText = labelText + subType.subType;
                        		if (subType.numericValue != null && !subType.numericValue.equals("")) {
                            		labelText = labelText + " " + subType.numericValue;                        			
                        		}
                        		if (subType.unit != null && !subType.unit.equals("")) {
                            		labelText = labelText + " " + subType.unit;                        			
                        		}
                        		labelText = labelText + "; ";
                        	}
                        }
                    }
                    
                    // One row per vein at 30 points, even if nothing was appended, in which case
                    // it holds only a space.
                    addSimpleRow(30, "", labelText);                    
               }
            	
        	} 
        	
        	if (micrograph.veinInfo.notes != null) {
            	addSimpleRow(15, "Vein Notes", micrograph.veinInfo.notes);
        	}            	
    	} //End Vein Info Portion
    	

    	//Add Pseudotachylite Info for this micrograph
    	if (micrograph.pseudotachylyteInfo != null) {
        	addSimpleRow(0, "Pseudotachylye Info", "");
        	PseudotachylyteInfoType currentPseudotachylyteInfo = micrograph.pseudotachylyteInfo;
        	
        	if (currentPseudotachylyteInfo != null && currentPseudotachylyteInfo.pseudotachylytes != null && currentPseudotachylyteInfo.pseudotachylytes.length > 0) {
            	addSimpleRow(15, "Pseudotachylytes", "");
            	Integer i = 0;
            	// Each pseudotachylyte adds one row per flagged feature, in a fixed order: matrix,
            	// crystallites, survivor clasts, sulphide/oxide droplets, fabric, injection
            	// features, chilled margins, then vesicles. A false flag adds nothing.
            	for (PseudotachylyteType thisPseudytachylyte : currentPseudotachylyteInfo.pseudotachylytes) {
            		
            		if (thisPseudytachylyte.hasMatrixGroundmass) {
            			String detailString = "";
            			if (thisPseudytachylyte.matrixGroundmassColor != null) {
                			detailString = detailString + "Color: " + thisPseudytachylyte.matrixGroundmassColor + "; ";
            			}
            			
            			// The constraints field has three states. Null omits it, true prints "Yes"
            			// plus any details after a comma, and anything else prints "No".
            			if (thisPseudytachylyte.matrixGroundmassConstraintsOnComposition != null) {
            				if (thisPseudytachylyte.matrixGroundmassConstraintsOnComposition.equals(true)) {
                    			detailString = detailString + "Constraints on Composition: Yes";
        	        			if (thisPseudytachylyte.matrixGroundmassConstraintsOnCompositionDetails != null) {
                        			detailString = detailString + ", " + thisPseudytachylyte.matrixGroundmassConstraintsOnCompositionDetails;
        				        }
                    			detailString = detailString + "; ";
            				}else{
            					detailString = detailString + "Constraints on Composition: No; ";
            				}
            			}
                        
                        // The feature name ends in a colon only when details follow. A bare flag
                        // shows "Matrix/Groundmass ", and a detailed one shows, for example,
                        // "Matrix/Groundmass: Color: dark; ".
                        String thisLabelString;
                        if (!detailString.equals("")) {
                      	  thisLabelString = "Matrix/Groundmass:";
                        }else{
                      	  thisLabelString = "Matrix/Groundmass";
                        }
        	        	addSimpleRow(30, "", thisLabelString + " " + detailString);
            			
            		}
            		if (thisPseudytachylyte.hasCrystallites) {
            			String detailString = "";
            			
            			if (thisPseudytachylyte.crystallitesMineralogy != null) {
                			detailString = detailString + "Mineralogy: " + thisPseudytachylyte.crystallitesMineralogy + "; ";
            			}
            			if (thisPseudytachylyte.crystallitesShapes != null && thisPseudytachylyte.crystallitesShapes.length > 0) {
                			// Shapes are joined by straboMicroUtil.implode. The other-shape text,
                			// when present, follows after a colon.
                			detailString = detailString + "Shapes: " + straboMicroUtil.implode(thisPseudytachylyte.crystallitesShapes);
        					if (thisPseudytachylyte.otherShape != null) {
                    			detailString = detailString + ": " + thisPseudytachylyte.otherShape;
        					}
                			detailString = detailString + "; ";
            			}
            			// Sizes join each value to its unit with no space. Both bounds give a
            			// range, for example "Sizes: 1um-5um; ". One bound alone gives "Size:"
            			// with that value.
            			if (thisPseudytachylyte.crystallitesLowerSize != null || thisPseudytachylyte.crystallitesUpperSize != null) {
            				if (thisPseudytachylyte.crystallitesLowerSize != null && thisPseudytachylyte.crystallitesUpperSize != null) {
            					detailString = detailString + "Sizes: " + thisPseudytachylyte.crystallitesLowerSize + thisPseudytachylyte.crystallitesLowerSizeUnit + "-" + thisPseudytachylyte.crystallitesUpperSize + thisPseudytachylyte.crystallitesUpperSizeUnit + "; ";
            				}else if (thisPseudytachylyte.crystallitesLowerSize != null) {
            					detailString = detailString + "Size: " + thisPseudytachylyte.crystallitesLowerSize + thisPseudytachylyte.crystallitesLowerSizeUnit + "; ";            					
            				}else if (thisPseudytachylyte.crystallitesUpperSize != null) {
            					detailString = detailString + "Size: " + thisPseudytachylyte.crystallitesUpperSize + thisPseudytachylyte.crystallitesUpperSizeUnit + "; ";                      					
            				}
            			}
            			
            			// crystallitesZoning is compared with equals on the object, so it must be
            			// non-null whenever hasCrystallites is set. True adds "Zoning: Yes" with
            			// optional details after a comma; false adds "Zoning: No;".
            			if (thisPseudytachylyte.crystallitesZoning.equals(true)) {
                			detailString = detailString + "Zoning: Yes";
        	        			if (thisPseudytachylyte.crystallitesZoningDetails != null) {
                        			detailString = detailString + ", " + thisPseudytachylyte.crystallitesZoningDetails;
        				        }
                			detailString = detailString + "; ";
            			}else{
                			detailString = detailString + "Zoning: No;";
            			}

            			if (thisPseudytachylyte.crystallitesDistribution != null) {
                			detailString = detailString + "Distribution: " + thisPseudytachylyte.crystallitesDistribution + ";";
            			}
                        
                        Label detailLabel = new Label(detailString);
				        detailLabel.setWrapText(true);
                        String thisLabelString;
                        if (!detailString.equals("")) {
                      	  thisLabelString = "(Micro)Crystallites:";
                        }else{
                      	  thisLabelString = "(Micro)Crystallites";
                        }
        	        	addSimpleRow(30, "", thisLabelString + " " + detailString);
            			
            		}
            		// Survivor clasts list mineralogy, margin description and distribution, each
            		// only when non-null.
            		if (thisPseudytachylyte.hasSurvivorClasts) {
            			String detailString = "";
            			
            			if (thisPseudytachylyte.survivorClastsMineralogy != null) {
                			detailString = detailString + "Mineralogy: " + thisPseudytachylyte.survivorClastsMineralogy + "; ";
            			}
            			if (thisPseudytachylyte.survivorClastsMarginDescription != null) {
                			detailString = detailString + "Margin Description: " + thisPseudytachylyte.survivorClastsMarginDescription + "; ";
            			}
            			if (thisPseudytachylyte.survivorClastsDistribution != null) {
                			detailString = detailString + "Distribution: " + thisPseudytachylyte.survivorClastsDistribution + "; ";
            			}
                        
                        Label detailLabel = new Label(detailString);
				        detailLabel.setWrapText(true);
                        String thisLabelString;
                        if (!detailString.equals("")) {
                      	  thisLabelString = "Survivor Clasts:";
                        }else{
                      	  thisLabelString = "Survivor Clasts";
                        }
        	        	addSimpleRow(30, "", thisLabelString + " " + detailString);
            			
            		}            		
            		if (thisPseudytachylyte.hasSulphideOxide) {
            			String detailString = "";
            			
            			if (thisPseudytachylyte.sulphideOxideMineralogy != null) {
                			detailString = detailString + "Mineralogy: " + thisPseudytachylyte.sulphideOxideMineralogy + "; ";
            			}
            			// Sulphide/oxide sizes follow the crystallite rule: a range when both
            			// bounds exist, a single "Size:" otherwise, and nothing when both are
            			// null.
            			if (thisPseudytachylyte.sulphideOxideLowerSize != null || thisPseudytachylyte.sulphideOxideUpperSize != null) {
            				if (thisPseudytachylyte.sulphideOxideLowerSize != null && thisPseudytachylyte.sulphideOxideUpperSize != null) {
            					detailString = detailString + "Sizes: " + thisPseudytachylyte.sulphideOxideLowerSize + thisPseudytachylyte.sulphideOxideLowerSizeUnit + "-" + thisPseudytachylyte.sulphideOxideUpperSize + thisPseudytachylyte.sulphideOxideUpperSizeUnit + "; ";
            				}else if (thisPseudytachylyte.sulphideOxideLowerSize != null) {
            					detailString = detailString + "Size: " + thisPseudytachylyte.sulphideOxideLowerSize + thisPseudytachylyte.sulphideOxideLowerSizeUnit + "; ";            					
            				}else if (thisPseudytachylyte.sulphideOxideUpperSize != null) {
            					detailString = detailString + "Size: " + thisPseudytachylyte.sulphideOxideUpperSize + thisPseudytachylyte.sulphideOxideUpperSizeUnit + "; ";                      					
            				}
            			}
            			if (thisPseudytachylyte.sulphideOxideDistribution != null) {
                			detailString = detailString + "Distribution: " + thisPseudytachylyte.sulphideOxideDistribution + "; ";
            			}

                        String thisLabelString;
                        if (!detailString.equals("")) {
                      	  thisLabelString = "Sulphide/Oxide Droplets:";
                        }else{
                      	  thisLabelString = "Sulphide/Oxide Droplets";
                        }
        	        	addSimpleRow(30, "", thisLabelString + " " + detailString);
            			
            		}  
            		if (thisPseudytachylyte.hasFabric) {
            			String detailString = "";
            			
            			if (thisPseudytachylyte.fabricDescription != null) {
                			detailString = detailString + "Description: " + thisPseudytachylyte.fabricDescription + "; ";
            			}
                        String thisLabelString;
                        if (!detailString.equals("")) {
                      	  thisLabelString = "Fabric:";
                        }else{
                      	  thisLabelString = "Fabric";
                        }
        	        	addSimpleRow(30, "", thisLabelString + " " + detailString);
            			
            		}  
            		if (thisPseudytachylyte.hasInjectionFeatures) {
            			String detailString = "";
            			
            			// Aperture and length each append their unit with no space, for example
            			// "Aperture: 3mm; ".
            			if (thisPseudytachylyte.injectionFeaturesAperture != null) {
                			detailString = detailString + "Aperture: " + thisPseudytachylyte.injectionFeaturesAperture + thisPseudytachylyte.injectionFeaturesApertureUnit + "; ";
            			}
            			if (thisPseudytachylyte.injectionFeaturesLength != null) {
                			detailString = detailString + "Length: " + thisPseudytachylyte.injectionFeaturesLength + thisPseudytachylyte.injectionFeaturesLengthUnit + "; ";
            			}

                        String thisLabelString;
                        if (!detailString.equals("")) {
                      	  thisLabelString = "Injection Features:";
                        }else{
                      	  thisLabelString = "Injection Features";
                        }
        	        	addSimpleRow(30, "", thisLabelString + " " + detailString);
            			
            		}  
            		if (thisPseudytachylyte.hasChilledMargins) {
            			String detailString = "";
            			
            			if (thisPseudytachylyte.chilledMarginsDescription != null) {
                			detailString = detailString + "Description: " + thisPseudytachylyte.chilledMarginsDescription + "; ";
            			}
                        String thisLabelString;
                        if (!detailString.equals("")) {
                      	  thisLabelString = "Chilled Margins:";
                        }else{
                      	  thisLabelString = "Chilled Margins";
                        }
        	        	addSimpleRow(30, "", thisLabelString + " " + detailString);
            			
            		}             		
            		// The vesicle block repeats the mineralogy, size-range and distribution
            		// pattern of the sulphide block under its own label.
            		if (thisPseudytachylyte.hasVesciclesAmygdules) {
            			String detailString = "";
            			
            			if (thisPseudytachylyte.vesciclesAmygdulesMineralogy != null) {
                			detailString = detailString + "Mineralogy: " + thisPseudytachylyte.vesciclesAmygdulesMineralogy + "; ";
            			}
            			if (thisPseudytachylyte.vesciclesAmygdulesLowerSize != null || thisPseudytachylyte.vesciclesAmygdulesUpperSize != null) {
            				if (thisPseudytachylyte.vesciclesAmygdulesLowerSize != null && thisPseudytachylyte.vesciclesAmygdulesUpperSize != null) {
            					detailString = detailString + "Sizes: " + thisPseudytachylyte.vesciclesAmygdulesLowerSize + thisPseudytachylyte.vesciclesAmygdulesLowerSizeUnit + "-" + thisPseudytachylyte.vesciclesAmygdulesUpperSize + thisPseudytachylyte.vesciclesAmygdulesUpperSizeUnit + "; ";
            				}else if (thisPseudytachylyte.vesciclesAmygdulesLowerSize != null) {
            					detailString = detailString + "Size: " + thisPseudytachylyte.vesciclesAmygdulesLowerSize + thisPseudytachylyte.vesciclesAmygdulesLowerSizeUnit + "; ";            					
            				}else if (thisPseudytachylyte.vesciclesAmygdulesUpperSize != null) {
            					detailString = detailString + "Size: " + thisPseudytachylyte.vesciclesAmygdulesUpperSize + thisPseudytachylyte.vesciclesAmygdulesUpperSizeUnit + "; ";                      					
            				}
            			}
            			if (thisPseudytachylyte.vesciclesAmygdulesDistribution != null) {
                			detailString = detailString + "Distribution: " + thisPseudytachylyte.vesciclesAmygdulesDistribution + "; ";
            			}                        
                        String thisLabelString;
                        if (!detailString.equals("")) {
                      	  thisLabelString = "Vescicles/Amygdules:";
                        }else{
                      	  thisLabelString = "Vescicles/Amygdules";
                        }
        	        	addSimpleRow(30, "", thisLabelString + " " + detailString);
            			
            		}            		
            		
            	i++;
            	} //End loop through pseudotachylites
            	
        	} //End if (currentPseudotachylyteInfo != null && currentPseudotachylyteInfo.pseudotachylytes != null && currentPseudotachylyteInfo.pseudotachylytes.length > 0)            	
        	
        	// Reasoning and notes are printed at the 15-point level whenever pseudotachylyte info
        	// exists, even when the list is empty.
        	if (micrograph.pseudotachylyteInfo.reasoning != null) {
            	addSimpleRow(15, "Reasoning", micrograph.pseudotachylyteInfo.reasoning);
        	}            	
        	
        	if (micrograph.pseudotachylyteInfo.notes != null) {
            	addSimpleRow(15, "Pseudotachylyte Notes", micrograph.pseudotachylyteInfo.notes);
        	}            	
    	} //End Pseudotachylite Info Portion
    	

    	//Add Fold Info for this micrograph
    	if (micrograph.foldInfo != null) {
        	addSimpleRow(0, "Fold Info", "");
        	FoldInfoType currentFoldInfo = micrograph.foldInfo;
        	
        	if (currentFoldInfo != null && currentFoldInfo.folds != null && currentFoldInfo.folds.length > 0) {
            	addSimpleRow(15, "Folds", "");
            	Integer i = 0;
            	for (FoldType thisFold : currentFoldInfo.folds) {
            		
            		// Each fold row starts with its label and a colon; a null label prints "null:
            		// ".
            		String detailString = thisFold.label + ": ";
        			
        			String delimeter = "";
        			// Inter-limb angles are joined by ", ". An "Other" entry is replaced by
        			// interLimbAngleOther when that text is non-empty. Angles Gentle and Other
        			// with text 120 give "F1: Gentle, 120; ".
        			if (thisFold.interLimbAngle != null && thisFold.interLimbAngle.length > 0) {
        				for (String thisAngle : thisFold.interLimbAngle) {
        					if (!thisAngle.equals("Other")) {
            					detailString = detailString + delimeter + thisAngle;		        						
        					}else if (thisFold.interLimbAngleOther != null && !thisFold.interLimbAngleOther.equals("")) {
        						detailString = detailString + delimeter + thisFold.interLimbAngleOther;
	        				}
        					delimeter = ", ";
        				}
        				detailString = detailString + "; ";
        			}

        			// Closure, style, continuity and facing share one rule: a value other than
        			// "Other" is printed as it is, "Other" prints its companion Other text, and
        			// "Other" without text adds nothing.
        			if (thisFold.closure != null) {
        				if (!thisFold.closure.equals("Other")) {
        					detailString = detailString + thisFold.closure + "; ";		        						
        				}else if (thisFold.closureOther != null) {
        					detailString = detailString + thisFold.closureOther + "; ";
    					}
        			}        			
        			if (thisFold.orientationAxialTrace != null && !thisFold.orientationAxialTrace.equals("")) {
    					detailString = detailString + thisFold.orientationAxialTrace + "; ";
        			}
        			if (thisFold.symmetry != null && !thisFold.symmetry.equals("")) {
    					detailString = detailString + thisFold.symmetry + "; ";
        			}
        			if (thisFold.vergence != null && !thisFold.vergence.equals("")) {
    					detailString = detailString + thisFold.vergence + "; ";
        			}
        			// Wavelength and amplitude join value and unit with no space, for example
        			// "Wavelength: 3mm; ".
        			if (thisFold.wavelength != null && !thisFold.wavelength.equals("")) {
    					detailString = detailString + "Wavelength: " + thisFold.wavelength + thisFold.wavelengthUnit + "; ";
        			}
        			if (thisFold.amplitude != null && !thisFold.amplitude.equals("")) {
    					detailString = detailString + "Amplitude: " + thisFold.amplitude + thisFold.amplitudeUnit + "; ";
        			}

        			if (thisFold.foldStyle != null) {
        				if (!thisFold.foldStyle.equals("Other")) {
        					detailString = detailString + thisFold.foldStyle + "; ";		        						
        				}else if (thisFold.foldStyleOther != null) {
        					detailString = detailString + thisFold.foldStyleOther + "; ";
    					}
        			}

        			if (thisFold.foldContinuity != null) {
        				if (!thisFold.foldContinuity.equals("Other")) {
        					detailString = detailString + thisFold.foldContinuity + "; ";		        						
        				}else if (thisFold.foldContinuityOther != null) {
        					detailString = detailString + thisFold.foldContinuityOther + "; ";
    					}
        			}
        			if (thisFold.facing != null) {
        				if (!thisFold.facing.equals("Other")) {
        					detailString = detailString + thisFold.facing + "; ";		        						
        				}else if (thisFold.facingOther != null) {
        					detailString = detailString + thisFold.facingOther + "; ";
    					}
        			}
            		addSimpleRow(30, "", detailString);            		
            		
            	i++;
            	} //End loop through folds
            	
        	} //End if (currentFoldInfo != null && currentFoldInfo.folds != null && currentFoldInfo.folds.length > 0)            	
        	if (micrograph.foldInfo.notes != null) {
            	addSimpleRow(15, "Fold Notes", micrograph.foldInfo.notes);
        	}            	
    	} //End Fold Info Portion
    	

    	//Add Fracture Info for this micrograph
    	if (micrograph.fractureInfo != null) {
    		addSimpleRow(0, "Fracture Info", "");

    		if (micrograph.fractureInfo.fractures != null && micrograph.fractureInfo.fractures.length > 0) {
    			
    			FractureInfoType currentFractureInfo = micrograph.fractureInfo;
    			addSimpleRow(15, "Fractures", "");
    			Integer rowNum = 0;
    			for(int i = 0; i < currentFractureInfo.fractures.length; i++) {

    				FractureType fracture = currentFractureInfo.fractures[i];
    				String detailString = "";
    				
    				// Granularity is always printed first, as "null; " when absent. kinematicType
    				// must be non-null, because it is compared with equals three times below.
    				detailString = detailString + fracture.granularity + "; ";

    				if (fracture.mineralogy != null && !fracture.mineralogy.equals("")) {
    					detailString = detailString + fracture.mineralogy + "; ";
    				}
    				
    				// At most one of the three kinematic clauses matches, since each compares
    				// against a different literal. Opening with aperture 0.2 and unit mm gives
    				// "Opening (Mode I) Aperture: 0.2 mm; ". Any other type adds no clause.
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
    				
    				// A hybrid fracture can show both an aperture and an offset in one clause.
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
    				
    				// The sealed/healed clause is always present and starts with a space, so rows
    				// end with "...; Sealed/Healed: No; ".
    				if (fracture.sealedHealed) {
    					detailString = detailString + " Sealed/Healed: Yes; ";  					
    				}else{
    					detailString = detailString + " Sealed/Healed: No; ";    					
    				}
    				
                    addSimpleRow(30, "", detailString);
                    rowNum++;
                }
    			
    		} 

    		// Fracture notes are printed whenever fracture info exists, regardless of the list.
    		if (micrograph.fractureInfo.notes != null) {
            	addSimpleRow(15, "Fracture Notes", micrograph.fractureInfo.notes);
    		}            	
    	} //End Fracture Info Portion
    	
    	//Add details for each spot on this micrograph
        addSpotsDetails(micrograph);

    	//Add link to TOC
    	addTopLink();
    	
    	// Ends every micrograph on its own page, after its spots and its back-to-top link, so the
    	// next micrograph heading starts a new page.
    	document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
    }


    // Read Spot Details for PDF
    private void addSpotsDetails(MicrographMetadataType micrograph) throws IOException {
        // Spot sections repeat the micrograph formatting 30 points deeper, because the spot name
        // sits at 15 and its details hang below it: headers at 30, sub-headers at 45, fields at 60
        // and list items at 75.
        if (micrograph.spots != null && micrograph.spots.length > 0) {
            addSimpleRow(0, "Spots", "");
            for (SpotMetadataType spot : micrograph.spots) {
                // The spot name row registers spot.id as a destination, which the "Spot:" contents
                // entry links to. An empty id sets no destination; a null id throws in
                // addDestinationRow.
                addDestinationRow(15, "Spot Name", spot.name, spot.id);
                if (spot.notes != null && !spot.notes.equals("")) {
                    addSimpleRow(15, "Spot Notes", spot.notes);
                }

                //Add Mineralogy and Lithology Info if they exist
                if (spot.mineralogy != null || spot.lithologyInfo != null) {
                    // Written when either mineralogy or lithology exists for the spot, mirroring
                    // the micrograph header one level deeper.
                    addSimpleRow(30, "Mineralogy / Lithology Info", "");

                    //Add Mineralogy Info If It Exists
                    if (spot.mineralogy != null) {
                        // Spot mineralogy fields sit at 60 points; method values print whenever
                        // non-null.
                        addSimpleRow(45, "Mineralogy Info", "");

                        if (spot.mineralogy.percentageCalculationMethod != null) {
                            addSimpleRow(60, "Percentage Calculation Method", spot.mineralogy.percentageCalculationMethod);
                        }

                        if (spot.mineralogy.mineralogyMethod != null) {
                            addSimpleRow(60, "Mineralogy Method", spot.mineralogy.mineralogyMethod);
                        }

                        if (spot.mineralogy.minerals != null && spot.mineralogy.minerals.length > 0) {
                            addSimpleRow(60, "Minerals", "");

                            for (MineralType mineral : spot.mineralogy.minerals) {
                                // Mineral rows follow the micrograph rule at 75 points: operator
                                // gt with a percentage that prints as 40 gives the name followed
                                // by " > 40%".
                                String mineralName = mineral.name;
                                String operator = "";
                                if (mineral.operator != null) {
                                    if (mineral.operator.equals("eq")) operator = "=";
                                    if (mineral.operator.equals("lt")) operator = "<";
                                    if (mineral.operator.equals("gt")) operator = ">";
                                }
                                String mineralVal = "";
                                if (mineral.percentage != null) {
                                    mineralVal = String.valueOf(mineral.percentage);
                                    addSimpleRow(75, "", mineralName + " " + operator + " " + mineralVal + "%");
                                }else{
                                    addSimpleRow(75, "", mineralName + " present.");
                                }
                            }
                        }

                        if (spot.mineralogy.notes != null) {
                            addSimpleRow(60, "Mineralogy Notes", spot.mineralogy.notes);
                        }
                    } //End Mineralogy Portion

                    //Add Lithology Info if Present
                    if (spot.lithologyInfo != null) {
                        // As for micrographs, the Lithologies sub-header appears even without any
                        // lithology entries.
                        addSimpleRow(45, "Lithology Info", "");
                        addSimpleRow(60, "Lithologies", "");

                        if (spot.lithologyInfo.lithologies != null && spot.lithologyInfo.lithologies.length > 0) {
                            for (LithologyType lith : spot.lithologyInfo.lithologies) {
                                String level1 = "";
                                String level2 = "";
                                String level3 = "";
                                String maxLevel = "";
                                String showString = "";
                                // Lithology levels use the same "Other" handling; a spot with only
                                // level1 Sedimentary prints just "Sedimentary".
                                if (lith.level1 != null) {
                                    if (lith.level1.equals("Other")) {
                                        if (lith.level1Other != null) {
                                            level1 = "Other: " + lith.level1Other;
                                        }else{
                                            level1 = "Other";
                                        }
                                    }else{
                                        level1 = lith.level1;
                                    }
                                    maxLevel = "level1";
                                }
                                if (lith.level2 != null) {
                                    if (lith.level2.equals("Other")) {
                                        if (lith.level2Other != null) {
                                            level2 = "Other: " + lith.level2Other;
                                        }else{
                                            level2 = "Other";
                                        }
                                    }else{
                                        level2 = lith.level2;
                                    }
                                    maxLevel = "level2";
                                }
                                if (lith.level3 != null) {
                                    if (lith.level3.equals("Other")) {
                                        if (lith.level3Other != null) {
                                            level3 = "Other: " + lith.level3Other;
                                        }else{
                                            level3 = "Other";
                                        }
                                    }else{
                                        level3 = lith.level3;
                                    }
                                    maxLevel = "level3";
                                }

                                // An "Other" level with text shows as "Other: " plus that text
                                // inside the parentheses, for example "Granite (Igneous, Other:
                                // x)" when level2 is "Other" with text x.
                                if (maxLevel.equals("level3")) {
                                    showString = level3 + " (" + level1 + ", " + level2 + ")";
                                }else if (maxLevel.equals("level2")) {
                                    showString = level2 + " (" + level1 + ")";
                                }else{
                                    showString = level1;
                                }
                                addSimpleRow(75, "", showString);
                            }
                        }

                        if (spot.lithologyInfo.notes != null) {
                            addSimpleRow(60, "Lithology Notes", spot.lithologyInfo.notes);
                        }
                    } //End Lithology Portion
                } //End Mineralogy / Lithology Portion

                //Add Grain Info for this spot
                if (spot.grainInfo != null) {
                    // Grain info for a spot uses the same three parts as for micrographs, at 45
                    // points for the part headers.
                    addSimpleRow(30, "Grain Info", "");

                    //Grain Size Info
                    if (spot.grainInfo.grainSizeInfo != null || spot.grainInfo.grainSizeNotes != null) {
                        addSimpleRow(45, "Grain Size Info", "");

                        if (spot.grainInfo.grainSizeInfo != null && spot.grainInfo.grainSizeInfo.length > 0) {
                            addSimpleRow(60, "Sizes", "");

                            for (GrainSizeType grainSize : spot.grainInfo.grainSizeInfo) {
                                // With only a median set, printing as 80, unit um and phase Cal,
                                // the row is "Cal 80um". The deviation part is added only when
                                // present.
                                String valString = String.join(", ", grainSize.phases) + " ";
                                if (grainSize.mean != null) {
                                    valString = valString + String.valueOf(grainSize.mean);
                                }else if (grainSize.median != null) {
                                    valString = valString + String.valueOf(grainSize.median);
                                }else if (grainSize.mode != null) {
                                    valString = valString + String.valueOf(grainSize.mode);
                                }
                                valString = valString + grainSize.sizeUnit;
                                if (grainSize.standardDeviation != null) {
                                    valString = valString + " ± " + grainSize.standardDeviation;
                                }
                                addSimpleRow(75, "", valString);
                            }
                        }

                        if (spot.grainInfo.grainSizeNotes != null) {
                            addSimpleRow(60, "Grain Size Notes", spot.grainInfo.grainSizeNotes);
                        }
                    } //End Grain Size Portion

                    //Grain Shape
                    if (spot.grainInfo.grainShapeInfo != null || spot.grainInfo.grainShapeNotes != null) {
                        addSimpleRow(45, "Grain Shape Info", "");

                        if (spot.grainInfo.grainShapeInfo != null && spot.grainInfo.grainShapeInfo.length > 0) {
                            addSimpleRow(60, "Shapes", "");
                            for (GrainShapeType grainShape : spot.grainInfo.grainShapeInfo) {
                                // Phases Qtz and Fsp with shape elongate give "Qtz, Fsp elongate".
                                String valString = String.join(", ", grainShape.phases);

                                if (grainShape.shape != null) {
                                    valString = valString + " " + grainShape.shape;
                                }
                                addSimpleRow(75, "", valString);
                            }
                        }

                        if (spot.grainInfo.grainShapeNotes != null) {
                            addSimpleRow(60, "Grain Shape Notes", spot.grainInfo.grainShapeNotes);
                        }
                    } //End Grain Shape Portion

                    //Grain Orientation
                    if (spot.grainInfo.grainOrientationInfo != null || spot.grainInfo.grainOrientationNotes != null) {
                        addSimpleRow(45, "Grain Orientation Info", "");

                        if (spot.grainInfo.grainOrientationInfo != null && spot.grainInfo.grainOrientationInfo.length > 0) {
                            addSimpleRow(60, "Orientations", "");
                            for (GrainOrientationType grainOrientation : spot.grainInfo.grainOrientationInfo) {
                                String valString = String.join(", ", grainOrientation.phases);

                                if (grainOrientation.spoTechnique != null) {
                                }
                                if (grainOrientation.meanOrientation != null) {
                                    // The angle text is assembled exactly as in the micrograph
                                    // section, with the degree sign written straight after the
                                    // value.
                                    valString = valString + " " + String.join("",String.valueOf(grainOrientation.meanOrientation),"° from ",grainOrientation.relativeTo);
                                }
                                addSimpleRow(75, "", valString);
                            }
                        }

                        if (spot.grainInfo.grainOrientationNotes != null) {
                            addSimpleRow(60, "Grain Orientation Notes", spot.grainInfo.grainOrientationNotes);
                        }
                    } //End Grain Orientation Portion
                } //End Grain Info Portion

                //Add Fabric Info for this spot
                if (spot.fabricInfo != null) {
                    // Fabric info for a spot prints one row per fabric at 60 points, with notes at
                    // 45.
                    addSimpleRow(30, "Fabric Info", "");

                    if (spot.fabricInfo.fabrics != null && spot.fabricInfo.fabrics.length > 0) {
                        addSimpleRow(45, "Fabrics", "");

                        for (FabricType thisFabric : spot.fabricInfo.fabrics) {
                            String detailString = "";
                            // The fabric row is built in the same fixed order as for micrographs,
                            // starting with element, category and spacing through
                            // straboMicroUtil.ucFirst.
                            detailString = detailString + straboMicroUtil.ucFirst(thisFabric.fabricElement) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricCategory) + ", " + straboMicroUtil.ucFirst(thisFabric.fabricSpacing) + "; ";
                            if (thisFabric.fabricDefinedBy != null && thisFabric.fabricDefinedBy.length > 0) {
                                detailString = detailString + "Defined by: " + straboMicroUtil.implode(thisFabric.fabricDefinedBy) + "; ";
                            }

                            //CompositionInfo
                            if (thisFabric.fabricCompositionInfo != null) {
                                detailString = detailString + "Composition: ";
                                if (thisFabric.fabricCompositionInfo.layers != null && thisFabric.fabricCompositionInfo.layers.length > 0) {
                                    detailString = detailString + "Layers: ";
                                    String delimiter = "";
                                    // Layer text has no space between thickness and units, so
                                    // thickness 2 with units mm reads "2mm".
                                    for (FabricCompositionLayerType thisLayer : thisFabric.fabricCompositionInfo.layers) {
                                        detailString = detailString + delimiter + thisLayer.composition + " " + thisLayer.thickness+thisLayer.thicknessUnits;
                                        delimiter = ", ";
                                    }
                                    detailString = detailString + "; ";
                                }
                            }

                            //GrainShapeInfo
                            if (thisFabric.fabricGrainShapeInfo != null) {
                                detailString = detailString + "Grain Shape Info: ";
                                if (thisFabric.fabricGrainShapeInfo.phases != null && thisFabric.fabricGrainShapeInfo.phases.length > 0) {
                                    detailString = detailString + "Phases: " + straboMicroUtil.implode(thisFabric.fabricGrainShapeInfo.phases) + "; ";
                                }
                                if (thisFabric.fabricGrainShapeInfo.alignment != null && !thisFabric.fabricGrainShapeInfo.alignment.equals("")) {
                                    detailString = detailString + "Alignment: " + thisFabric.fabricGrainShapeInfo.alignment + "; ";
                                }
                                if (thisFabric.fabricGrainShapeInfo.shape != null && !thisFabric.fabricGrainShapeInfo.shape.equals("")) {
                                    detailString = detailString + "Shape: " + thisFabric.fabricGrainShapeInfo.shape + "; ";
                                }
                            }

                            //CleavageInfo
                            if (thisFabric.fabricCleavageInfo != null) {
                                // Cleavage details follow the micrograph rules: spacing only when
                                // non-empty, and stylolitic cleavage always.
                                detailString = detailString + "Cleavage Info: ";
                                if (thisFabric.fabricCleavageInfo.spacing != null && !thisFabric.fabricCleavageInfo.spacing.equals("")) {
                                    detailString = detailString + "Spacing: " + thisFabric.fabricCleavageInfo.spacing + thisFabric.fabricCleavageInfo.spacingUnit + "; ";
                                }
                                detailString = detailString + "Stylolitic Cleavage: " + thisFabric.fabricCleavageInfo.styloliticCleavage + "; ";
                                if (thisFabric.fabricCleavageInfo.geometryOfSeams != null && thisFabric.fabricCleavageInfo.geometryOfSeams.length > 0) {
                                    detailString = detailString + "Geometry of Seams: " + straboMicroUtil.implode(thisFabric.fabricCleavageInfo.geometryOfSeams) + "; ";
                                }
                            }

                            addSimpleRow(60, "", detailString);
                        }
                    }

                    if (spot.fabricInfo.notes != null) {
                        addSimpleRow(45, "Fabric Notes", spot.fabricInfo.notes);
                    }
                } //End Fabric Info Portion

                //Add Clastic Deformation Bands Info for this spot
                if (spot.clasticDeformationBandInfo != null) {
                    // Clastic bands for a spot print one row per band type at 60 points.
                    addSimpleRow(30, "Clastic Deformation Band Info", "");

                    if (spot.clasticDeformationBandInfo.bands != null && spot.clasticDeformationBandInfo.bands.length > 0) {
                        ClasticDeformationBandInfoType currentClasticInfo = spot.clasticDeformationBandInfo;
                        addSimpleRow(45, "Bands", "");
                        Integer rowNum = 0;
                        for(int i = 0; i < currentClasticInfo.bands.length; i++) {
                            Boolean isFirst = true;

                            // A band whose types array is empty writes no row, leaving only the
                            // Bands header for it.
                            for (int j = 0; j < currentClasticInfo.bands[i].types.length; j++) {

                                HBox bandDetailsHBox = new HBox();
                                String thistype = currentClasticInfo.bands[i].types[j].type;
                                String thisLabel = thistype + "; ";
                                // Shear with offset 1 and unit mm gives "Shear; 1 mm Offset; ",
                                // followed by the band's cement and thickness when present.
                                if (thistype.equals("Dilation")) {
                                    if (currentClasticInfo.bands[i].types[j].aperture != null && !currentClasticInfo.bands[i].types[j].aperture.equals("")) {
                                        thisLabel = thisLabel + currentClasticInfo.bands[i].types[j].aperture + " " + currentClasticInfo.bands[i].types[j].apertureUnit + " Aperture; ";
                                    }
                                }
                                if (thistype.equals("Shear")) {
                                    if (currentClasticInfo.bands[i].types[j].offset != null && !currentClasticInfo.bands[i].types[j].offset.equals("")) {
                                        thisLabel = thisLabel + currentClasticInfo.bands[i].types[j].offset + " " + currentClasticInfo.bands[i].types[j].offsetUnit + " Offset; ";
                                    }
                                }
                                // The band's cement and thickness are repeated on every type row
                                // of that band.
                                if (currentClasticInfo.bands[i].cements != null && !currentClasticInfo.bands[i].cements.equals("")) {
                                    thisLabel = thisLabel + currentClasticInfo.bands[i].cements + " Cement; ";
                                }
                                if (currentClasticInfo.bands[i].thickness != null && !currentClasticInfo.bands[i].thickness.equals("")) {
                                    thisLabel = thisLabel + currentClasticInfo.bands[i].thickness + " " + currentClasticInfo.bands[i].thicknessUnit + " Thickness; ";
                                }

                                addSimpleRow(60, "", thisLabel);
                                rowNum++;
                            }
                        }
                    }

                    if (spot.clasticDeformationBandInfo.notes != null) {
                        addSimpleRow(45, "Clastic Deformation Band Notes", spot.clasticDeformationBandInfo.notes);
                    }
                } //End Clastic Portion

                //Add Faults & Shear Zones Info for this spot
                if (spot.faultsShearZonesInfo != null) {
                    // Fault rows for a spot are built the same way as for micrographs, at 60
                    // points.
                    addSimpleRow(30, "Faults and Shear Zones Info", "");
                    FaultsShearZonesInfoType currentFaultsShearZonesInfo = spot.faultsShearZonesInfo;

                    if (currentFaultsShearZonesInfo.faultsShearZones != null && currentFaultsShearZonesInfo.faultsShearZones.length > 0) {
                        addSimpleRow(45, "Faults", "");
                        for(int i = 0; i < currentFaultsShearZonesInfo.faultsShearZones.length; i++) {

                            HBox rowHBox = new HBox();
                            rowHBox.setSpacing(3);
                            FaultsShearZonesType thisZone = currentFaultsShearZonesInfo.faultsShearZones[i];

                            String thisLabel = "";
                            String senseLabel = "";

                            // Shear senses come before indicators, and both lists come before
                            // offset and width.
                            if (thisZone.shearSenses != null && thisZone.shearSenses.length > 0) {
                                String senseDelim = "";
                                for (FaultsShearZonesShearSenseType thisSense : thisZone.shearSenses) {
                                    senseLabel = senseLabel + senseDelim + thisSense.type;
                                    senseDelim = ", ";
                                }
                                thisLabel = thisLabel + senseLabel + "; ";
                            }

                            String indicatorsLabel = "";
                            if (thisZone.indicators != null && thisZone.indicators.length > 0) {
                                String indicatorsDelim = "";
                                for (FaultsShearZonesIndicatorsType thisIndicator : thisZone.indicators) {
                                    indicatorsLabel = indicatorsLabel + indicatorsDelim + thisIndicator.type;
                                    indicatorsDelim = ", ";
                                }
                                thisLabel = thisLabel + indicatorsLabel + "; ";
                            }

                            // Offset and width are skipped when they are empty strings as well as
                            // when they are null.
                            if (thisZone.offset != null && !thisZone.offset.equals("")) {
                                thisLabel = thisLabel + "Offset: " + thisZone.offset + " " + thisZone.offsetUnit + "; ";
                            }
                            if (thisZone.width != null && !thisZone.width.equals("")) {
                                thisLabel = thisLabel + "Width: " + thisZone.width + " " + thisZone.widthUnit + "; ";
                            }
                            addSimpleRow(60, "", thisLabel);
                        }
                    }

                    if (spot.faultsShearZonesInfo.notes != null) {
                        addSimpleRow(45, "Faults and Shear Zones Notes", spot.faultsShearZonesInfo.notes);
                    }
                } //End Faults and Shear Zones Portion

                //Add Extinction Microstructures Info for this spot
                if (spot.extinctionMicrostructureInfo != null) {
                    // Extinction microstructures for a spot print one row each at 60 points.
                    addSimpleRow(30, "Extinction Microstructures Info", "");
                    ExtinctionMicrostructureInfoType currentExtinctionMicrostructureInfo = spot.extinctionMicrostructureInfo;

                    if (currentExtinctionMicrostructureInfo.extinctionMicrostructures != null && currentExtinctionMicrostructureInfo.extinctionMicrostructures.length > 0) {
                        addSimpleRow(45, "Extinction Microstructures", "");
                        for(int i = 0; i < currentExtinctionMicrostructureInfo.extinctionMicrostructures.length; i++) {

                            HBox rowHBox = new HBox();
                            rowHBox.setSpacing(3);
                            ExtinctionMicrostructureType thisExtinction = currentExtinctionMicrostructureInfo.extinctionMicrostructures[i];

                            String thisLabel = "";
                            if (thisExtinction.phase != null) {
                                thisLabel = thisLabel + thisExtinction.phase + "; ";
                            }

                            // Dislocation entries list the subDislocations of this microstructure
                            // only, once per matching entry.
                            if (thisExtinction.dislocations != null) {
                                for (ExtinctionDislocationType dis : thisExtinction.dislocations) {
                                    if (dis.type.equals("Dislocation")) {
                                        thisLabel = thisLabel + "Dislocations";
                                        if (thisExtinction.subDislocations != null) {
                                            String[] thisArray = new String[0];
                                            for (ExtinctionDislocationSubType subDis : thisExtinction.subDislocations) {
                                                thisArray = ArrayUtils.add(thisArray, subDis.type);
                                            }
                                            thisLabel = thisLabel + ": " + String.join(", ",  thisArray);
                                        }
                                        thisLabel = thisLabel + "; ";
                                    }
                                    if (dis.type.equals("Tangle or pile-up")) {
                                        thisLabel = thisLabel + "Tangle or pile-up; ";
                                    }
                                }
                            }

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

                            // Bands Wide and Localized with a wide sub-type A give "Extinction
                            // Bands: Wide extinction bands: A; Localized extinction bands; ".
                            if (thisExtinction.extinctionBands != null) {
                                thisLabel = thisLabel + "Extinction Bands: ";

                                // band.type is compared with equals, so every band entry needs a
                                // non-null type.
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

                                    if (band.type.equals("Localized extinction bands")) {
                                        thisLabel = thisLabel + "Localized extinction bands; ";
                                    }
                                }
                            }

                            addSimpleRow(60, "", thisLabel);
                        }
                    }

                    if (spot.extinctionMicrostructureInfo.notes != null) {
                        addSimpleRow(45, "Extinction Microstructures Notes", spot.extinctionMicrostructureInfo.notes);
                    }
                } //End Extinction Microstructures Portion

                //Add Grain Boundary/Contact Info for this spot
                if (spot.grainBoundaryInfo != null) {
                    // Boundary rows for a spot sit at 60 points, with notes at 45.
                    addSimpleRow(30, "Grain Boundary/Contact Info", "");
                    GrainBoundaryInfoType currentGrainBoundaryInfo = spot.grainBoundaryInfo;

                    if (currentGrainBoundaryInfo.boundaries != null && currentGrainBoundaryInfo.boundaries.length > 0) {
                        addSimpleRow(45, "Boundaries", "");
                        for(int i = 0; i < currentGrainBoundaryInfo.boundaries.length; i++) {

                            GrainBoundaryType bound = currentGrainBoundaryInfo.boundaries[i];
                            String showText = "";

                            // A boundary with neither phase skips the pair and starts with its
                            // morphologies.
                            if ((bound.phase1 != null && !bound.phase1.equals("")) || (bound.phase2 != null && !bound.phase2.equals(""))) {
                                String separator = "";
                                if (bound.phase1 != null && !bound.phase1.equals("")) {
                                    showText = showText + bound.phase1;
                                    separator = "-";
                                }
                                if (bound.phase2 != null && !bound.phase2.equals("")) {
                                    showText = showText + separator + bound.phase2;
                                }
                                showText = showText + "; ";
                            }

                            if (bound.morphologies != null && bound.morphologies.length > 0) {
                                for (int m = 0; m < bound.morphologies.length; m++) {
                                    showText = showText + bound.morphologies[m].type + "; ";
                                }
                            }

                            if (bound.descriptors != null && bound.descriptors.length > 0) {
                                for (int d = 0; d < bound.descriptors.length; d++) {
                                    // Each descriptor adds its type and "; ", then its sub-type
                                    // texts with no separator between them.
                                    showText = showText + bound.descriptors[d].type + "; ";
                                    if (bound.descriptors[d].subTypes != null && bound.descriptors[d].subTypes.length > 0) {
                                        for (int s = 0; s < bound.descriptors[d].subTypes.length; s++) {
                                            if (bound.descriptors[d].subTypes[s].type != null) {
                                                if (bound.descriptors[d].subTypes[s].type.equals("Other")) {
                                                    if (bound.descriptors[d].subTypes[s].otherType != null) {
                                                        showText = showText + bound.descriptors[d].subTypes[s].otherType;
                                                    }
                                                }else{
                                                    showText = showText + bound.descriptors[d].subTypes[s].type;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            addSimpleRow(60, "", showText);
                        }
                    }

                    if (spot.grainBoundaryInfo.notes != null) {
                        addSimpleRow(45, "Grain Boundary/Contact Info Notes", spot.grainBoundaryInfo.notes);
                    }
                } //End Grain Boundary/Contact Info Portion

                //Add Intragrain (Single Grain) Info for this spot
                if (spot.intraGrainInfo != null) {
                    // Intragrain rows for a spot list the mineral and texture types at 60 points.
                    addSimpleRow(30, "Intragrain (Single Grain) Info", "");
                    IntraGrainInfoType currentIntraGrainInfo = spot.intraGrainInfo;

                    if (currentIntraGrainInfo.grains != null && currentIntraGrainInfo.grains.length > 0) {
                        addSimpleRow(45, "Grains", "");

                        for(Integer i = 0; i < currentIntraGrainInfo.grains.length; i++) {
                            String labelText = "";

                            IntraGrainType thisGrain = currentIntraGrainInfo.grains[i];

                            if (thisGrain.mineral != null && !thisGrain.mineral.equals("")) {
                                labelText = labelText + thisGrain.mineral + "; ";
                            }
                            if (thisGrain.grainTextures != null && thisGrain.grainTextures.length > 0) {
                                for (Integer j=0; j<thisGrain.grainTextures.length; j++) {
                                    IntraGrainTexturalFeatureType thisTexture = thisGrain.grainTextures[j];
                                    // Null or empty texture types are skipped entirely, including
                                    // any otherType they carry.
                                    if (thisTexture.type != null && !thisTexture.type.equals("")) {
                                        if (!thisTexture.type.equals("Other")) {
                                            labelText = labelText + thisTexture.type + "; ";
                                        }else{
                                            labelText = labelText + thisTexture.otherType + "; ";
                                        }
                                    }
                                }
                            }

                            addSimpleRow(60, "", labelText);
                        }
                    }

                    if (spot.intraGrainInfo.notes != null) {
                        addSimpleRow(45, "Intragrain (Single Grain) Notes", spot.intraGrainInfo.notes);
                    }
                } //End Intragrain (Single Grain) Info Portion

                //Add Vein Info for this spot
                if (spot.veinInfo != null) {
                    // Vein rows for a spot use the four-list format, at 60 points.
                    addSimpleRow(30, "Vein Info", "");
                    VeinInfoType currentVeinInfo = spot.veinInfo;

                    if (currentVeinInfo != null && currentVeinInfo.veins != null && currentVeinInfo.veins.length > 0) {
                        addSimpleRow(45, "Veins", "");
                        for(Integer i = 0; i < currentVeinInfo.veins.length; i++) {
                            String labelText = "";

                            VeinType vein = currentVeinInfo.veins[i];

                            // Only null is checked, so an empty mineralogy string still adds "; ".
                            if (vein.mineralogy != null) {
                                labelText = labelText + vein.mineralogy + "; ";
                            }

                            if (vein.crystalShapes != null && vein.crystalShapes.length > 0) {
                                for (VeinSubType subType : vein.crystalShapes) {
                                    // Empty type strings are skipped, while a subType is still
                                    // written even when its type is empty.
                                    if (subType.type != null && !subType.type.equals("")) {
                                        labelText = labelText + subType.type + "; ";
                                    }
                                    if (subType.subType != null && !subType.subType.equals("")) {
                                        labelText = labelText + subType.subType;
                                        if (subType.numericValue != null && !subType.numericValue.equals("")) {
                                            labelText = labelText + " " + subType.numericValue;
                                        }
                                        if (subType.unit != null && !subType.unit.equals("")) {
                                            labelText = labelText + " " + subType.unit;
                                        }
                                        labelText = labelText + "; ";
                                    }
                                }
                            }
                            if (vein.growthMorphologies != null && vein.growthMorphologies.length > 0) {
                                for (VeinSubType subType : vein.growthMorphologies) {
                                    if (subType.type != null && !subType.type.equals("")) {
                                        labelText = labelText + subType.type + "; ";
                                    }
                                    if (subType.subType != null && !subType.subType.equals("")) {
                                        labelText = labelText + subType.subType;
                                        if (subType.numericValue != null && !subType.numericValue.equals("")) {
                                            labelText = labelText + " " + subType.numericValue;
                                        }
                                        if (subType.unit != null && !subType.unit.equals("")) {
                                            labelText = labelText + " " + subType.unit;
                                        }
                                        labelText = labelText + "; ";
                                    }
                                }
                            }
                            if (vein.inclusionTrails != null && vein.inclusionTrails.length > 0) {
                                for (VeinSubType subType : vein.inclusionTrails) {
                                    if (subType.type != null && !subType.type.equals("")) {
                                        labelText = labelText + subType.type + "; ";
                                    }
                                    if (subType.subType != null && !subType.subType.equals("")) {
                                        labelText = labelText + subType.subType;
                                        if (subType.numericValue != null && !subType.numericValue.equals("")) {
                                            labelText = labelText + " " + subType.numericValue;
                                        }
                                        if (subType.unit != null && !subType.unit.equals("")) {
                                            labelText = labelText + " " + subType.unit;
                                        }
                                        labelText = labelText + "; ";
                                    }
                                }
                            }
                            if (vein.kinematics != null && vein.kinematics.length > 0) {
                                for (VeinSubType subType : vein.kinematics) {
                                    if (subType.type != null && !subType.type.equals("")) {
                                        labelText = labelText + subType.type + "; ";
                                    }
                                    if (subType.subType != null && !subType.subType.equals("")) {
                                        labelText = labelText + subType.subType;
                                        if (subType.numericValue != null && !subType.numericValue.equals("")) {
                                            labelText = labelText + " " + subType.numericValue;
                                        }
                                        if (subType.unit != null && !subType.unit.equals("")) {
                                            labelText = labelText + " " + subType.unit;
                                        }
                                        labelText = labelText + "; ";
                                    }
                                }
                            }

                            addSimpleRow(60, "", labelText);
                        }
                    }

                    if (spot.veinInfo.notes != null) {
                        addSimpleRow(45, "Vein Notes", spot.veinInfo.notes);
                    }
                } //End Vein Info Portion

                //Add Pseudotachylite Info for this spot
                if (spot.pseudotachylyteInfo != null) {
                    // Pseudotachylyte rows for a spot go in at 60 points, in the same feature
                    // order as for micrographs.
                    addSimpleRow(30, "Pseudotachylye Info", "");
                    PseudotachylyteInfoType currentPseudotachylyteInfo = spot.pseudotachylyteInfo;

                    if (currentPseudotachylyteInfo != null && currentPseudotachylyteInfo.pseudotachylytes != null && currentPseudotachylyteInfo.pseudotachylytes.length > 0) {
                        addSimpleRow(45, "Pseudotachylytes", "");
                        Integer i = 0;
                        for (PseudotachylyteType thisPseudytachylyte : currentPseudotachylyteInfo.pseudotachylytes) {

                            if (thisPseudytachylyte.hasMatrixGroundmass) {
                                String detailString = "";
                                if (thisPseudytachylyte.matrixGroundmassColor != null) {
                                    detailString = detailString + "Color: " + thisPseudytachylyte.matrixGroundmassColor + "; ";
                                }

                                // A true constraints value with details "felsic" gives
                                // "Constraints on Composition: Yes, felsic; ".
                                if (thisPseudytachylyte.matrixGroundmassConstraintsOnComposition != null) {
                                    if (thisPseudytachylyte.matrixGroundmassConstraintsOnComposition.equals(true)) {
                                        detailString = detailString + "Constraints on Composition: Yes";
                                        if (thisPseudytachylyte.matrixGroundmassConstraintsOnCompositionDetails != null) {
                                            detailString = detailString + ", " + thisPseudytachylyte.matrixGroundmassConstraintsOnCompositionDetails;
                                        }
                                        detailString = detailString + "; ";
                                    }else{
                                        detailString = detailString + "Constraints on Composition: No; ";
                                    }
                                }

                                String thisLabelString;
                                if (!detailString.equals("")) {
                                    thisLabelString = "Matrix/Groundmass:";
                                }else{
                                    thisLabelString = "Matrix/Groundmass";
                                }
                                addSimpleRow(60, "", thisLabelString + " " + detailString);
                            }
                            if (thisPseudytachylyte.hasCrystallites) {
                                String detailString = "";

                                if (thisPseudytachylyte.crystallitesMineralogy != null) {
                                    detailString = detailString + "Mineralogy: " + thisPseudytachylyte.crystallitesMineralogy + "; ";
                                }
                                // Shapes come through straboMicroUtil.implode, with the
                                // other-shape text after a colon when present.
                                if (thisPseudytachylyte.crystallitesShapes != null && thisPseudytachylyte.crystallitesShapes.length > 0) {
                                    detailString = detailString + "Shapes: " + straboMicroUtil.implode(thisPseudytachylyte.crystallitesShapes);
                                    if (thisPseudytachylyte.otherShape != null) {
                                        detailString = detailString + ": " + thisPseudytachylyte.otherShape;
                                    }
                                    detailString = detailString + "; ";
                                }
                                if (thisPseudytachylyte.crystallitesLowerSize != null || thisPseudytachylyte.crystallitesUpperSize != null) {
                                    if (thisPseudytachylyte.crystallitesLowerSize != null && thisPseudytachylyte.crystallitesUpperSize != null) {
                                        detailString = detailString + "Sizes: " + thisPseudytachylyte.crystallitesLowerSize + thisPseudytachylyte.crystallitesLowerSizeUnit + "-" + thisPseudytachylyte.crystallitesUpperSize + thisPseudytachylyte.crystallitesUpperSizeUnit + "; ";
                                    }else if (thisPseudytachylyte.crystallitesLowerSize != null) {
                                        detailString = detailString + "Size: " + thisPseudytachylyte.crystallitesLowerSize + thisPseudytachylyte.crystallitesLowerSizeUnit + "; ";
                                    }else if (thisPseudytachylyte.crystallitesUpperSize != null) {
                                        detailString = detailString + "Size: " + thisPseudytachylyte.crystallitesUpperSize + thisPseudytachylyte.crystallitesUpperSizeUnit + "; ";
                                    }
                                }

                                // A true zoning value with details "oscillatory" gives "Zoning:
                                // Yes, oscillatory; ". crystallitesZoning must be non-null here.
                                if (thisPseudytachylyte.crystallitesZoning.equals(true)) {
                                    detailString = detailString + "Zoning: Yes";
                                    if (thisPseudytachylyte.crystallitesZoningDetails != null) {
                                        detailString = detailString + ", " + thisPseudytachylyte.crystallitesZoningDetails;
                                    }
                                    detailString = detailString + "; ";
                                }else{
                                    detailString = detailString + "Zoning: No;";
                                }

                                if (thisPseudytachylyte.crystallitesDistribution != null) {
                                    detailString = detailString + "Distribution: " + thisPseudytachylyte.crystallitesDistribution + ";";
                                }

                                Label detailLabel = new Label(detailString);
                                detailLabel.setWrapText(true);
                                String thisLabelString;
                                if (!detailString.equals("")) {
                                    thisLabelString = "(Micro)Crystallites:";
                                }else{
                                    thisLabelString = "(Micro)Crystallites";
                                }
                                addSimpleRow(60, "", thisLabelString + " " + detailString);
                            }
                            // Survivor clasts for a spot list mineralogy, margin description and
                            // distribution when each is non-null.
                            if (thisPseudytachylyte.hasSurvivorClasts) {
                                String detailString = "";

                                if (thisPseudytachylyte.survivorClastsMineralogy != null) {
                                    detailString = detailString + "Mineralogy: " + thisPseudytachylyte.survivorClastsMineralogy + "; ";
                                }
                                if (thisPseudytachylyte.survivorClastsMarginDescription != null) {
                                    detailString = detailString + "Margin Description: " + thisPseudytachylyte.survivorClastsMarginDescription + "; ";
                                }
                                if (thisPseudytachylyte.survivorClastsDistribution != null) {
                                    detailString = detailString + "Distribution: " + thisPseudytachylyte.survivorClastsDistribution + "; ";
                                }

                                Label detailLabel = new Label(detailString);
                                detailLabel.setWrapText(true);
                                String thisLabelString;
                                if (!detailString.equals("")) {
                                    thisLabelString = "Survivor Clasts:";
                                }else{
                                    thisLabelString = "Survivor Clasts";
                                }
                                addSimpleRow(60, "", thisLabelString + " " + detailString);
                            }
                            if (thisPseudytachylyte.hasSulphideOxide) {
                                String detailString = "";

                                if (thisPseudytachylyte.sulphideOxideMineralogy != null) {
                                    detailString = detailString + "Mineralogy: " + thisPseudytachylyte.sulphideOxideMineralogy + "; ";
                                }
                                // Only a lower bound, say 2 with unit um, gives "Size: 2um; ".
                                if (thisPseudytachylyte.sulphideOxideLowerSize != null || thisPseudytachylyte.sulphideOxideUpperSize != null) {
                                    if (thisPseudytachylyte.sulphideOxideLowerSize != null && thisPseudytachylyte.sulphideOxideUpperSize != null) {
                                        detailString = detailString + "Sizes: " + thisPseudytachylyte.sulphideOxideLowerSize + thisPseudytachylyte.sulphideOxideLowerSizeUnit + "-" + thisPseudytachylyte.sulphideOxideUpperSize + thisPseudytachylyte.sulphideOxideUpperSizeUnit + "; ";
                                    }else if (thisPseudytachylyte.sulphideOxideLowerSize != null) {
                                        detailString = detailString + "Size: " + thisPseudytachylyte.sulphideOxideLowerSize + thisPseudytachylyte.sulphideOxideLowerSizeUnit + "; ";
                                    }else if (thisPseudytachylyte.sulphideOxideUpperSize != null) {
                                        detailString = detailString + "Size: " + thisPseudytachylyte.sulphideOxideUpperSize + thisPseudytachylyte.sulphideOxideUpperSizeUnit + "; ";
                                    }
                                }
                                if (thisPseudytachylyte.sulphideOxideDistribution != null) {
                                    detailString = detailString + "Distribution: " + thisPseudytachylyte.sulphideOxideDistribution + "; ";
                                }

                                String thisLabelString;
                                if (!detailString.equals("")) {
                                    thisLabelString = "Sulphide/Oxide Droplets:";
                                }else{
                                    thisLabelString = "Sulphide/Oxide Droplets";
                                }
                                addSimpleRow(60, "", thisLabelString + " " + detailString);
                            }
                            // Fabric carries only a description, so its label gets a colon exactly
                            // when that description is non-null.
                            if (thisPseudytachylyte.hasFabric) {
                                String detailString = "";

                                if (thisPseudytachylyte.fabricDescription != null) {
                                    detailString = detailString + "Description: " + thisPseudytachylyte.fabricDescription + "; ";
                                }
                                String thisLabelString;
                                if (!detailString.equals("")) {
                                    thisLabelString = "Fabric:";
                                }else{
                                    thisLabelString = "Fabric";
                                }
                                addSimpleRow(60, "", thisLabelString + " " + detailString);
                            }
                            if (thisPseudytachylyte.hasInjectionFeatures) {
                                String detailString = "";

                                // Injection aperture and length each append their unit with no
                                // space.
                                if (thisPseudytachylyte.injectionFeaturesAperture != null) {
                                    detailString = detailString + "Aperture: " + thisPseudytachylyte.injectionFeaturesAperture + thisPseudytachylyte.injectionFeaturesApertureUnit + "; ";
                                }
                                if (thisPseudytachylyte.injectionFeaturesLength != null) {
                                    detailString = detailString + "Length: " + thisPseudytachylyte.injectionFeaturesLength + thisPseudytachylyte.injectionFeaturesLengthUnit + "; ";
                                }

                                String thisLabelString;
                                if (!detailString.equals("")) {
                                    thisLabelString = "Injection Features:";
                                }else{
                                    thisLabelString = "Injection Features";
                                }
                                addSimpleRow(60, "", thisLabelString + " " + detailString);
                            }
                            // Chilled margins likewise carry only a description.
                            if (thisPseudytachylyte.hasChilledMargins) {
                                String detailString = "";

                                if (thisPseudytachylyte.chilledMarginsDescription != null) {
                                    detailString = detailString + "Description: " + thisPseudytachylyte.chilledMarginsDescription + "; ";
                                }
                                String thisLabelString;
                                if (!detailString.equals("")) {
                                    thisLabelString = "Chilled Margins:";
                                }else{
                                    thisLabelString = "Chilled Margins";
                                }
                                addSimpleRow(60, "", thisLabelString + " " + detailString);
                            }
                            // Vesicle rows follow the sulphide pattern: mineralogy, a size or size
                            // range, then distribution.
                            if (thisPseudytachylyte.hasVesciclesAmygdules) {
                                String detailString = "";

                                if (thisPseudytachylyte.vesciclesAmygdulesMineralogy != null) {
                                    detailString = detailString + "Mineralogy: " + thisPseudytachylyte.vesciclesAmygdulesMineralogy + "; ";
                                }
                                if (thisPseudytachylyte.vesciclesAmygdulesLowerSize != null || thisPseudytachylyte.vesciclesAmygdulesUpperSize != null) {
                                    if (thisPseudytachylyte.vesciclesAmygdulesLowerSize != null && thisPseudytachylyte.vesciclesAmygdulesUpperSize != null) {
                                        detailString = detailString + "Sizes: " + thisPseudytachylyte.vesciclesAmygdulesLowerSize + thisPseudytachylyte.vesciclesAmygdulesLowerSizeUnit + "-" + thisPseudytachylyte.vesciclesAmygdulesUpperSize + thisPseudytachylyte.vesciclesAmygdulesUpperSizeUnit + "; ";
                                    }else if (thisPseudytachylyte.vesciclesAmygdulesLowerSize != null) {
                                        detailString = detailString + "Size: " + thisPseudytachylyte.vesciclesAmygdulesLowerSize + thisPseudytachylyte.vesciclesAmygdulesLowerSizeUnit + "; ";
                                    }else if (thisPseudytachylyte.vesciclesAmygdulesUpperSize != null) {
                                        detailString = detailString + "Size: " + thisPseudytachylyte.vesciclesAmygdulesUpperSize + thisPseudytachylyte.vesciclesAmygdulesUpperSizeUnit + "; ";
                                    }
                                }
                                if (thisPseudytachylyte.vesciclesAmygdulesDistribution != null) {
                                    detailString = detailString + "Distribution: " + thisPseudytachylyte.vesciclesAmygdulesDistribution + "; ";
                                }
                                String thisLabelString;
                                if (!detailString.equals("")) {
                                    thisLabelString = "Vescicles/Amygdules:";
                                }else{
                                    thisLabelString = "Vescicles/Amygdules";
                                }
                                addSimpleRow(60, "", thisLabelString + " " + detailString);
                            }

                            i++;
                        } //End loop through pseudotachylites
                    }

                    // Reasoning and notes follow at 45 points, even when the list is empty.
                    if (spot.pseudotachylyteInfo.reasoning != null) {
                        addSimpleRow(45, "Reasoning", spot.pseudotachylyteInfo.reasoning);
                    }

                    if (spot.pseudotachylyteInfo.notes != null) {
                        addSimpleRow(45, "Pseudotachylyte Notes", spot.pseudotachylyteInfo.notes);
                    }
                } //End Pseudotachylite Info Portion

                //Add Fold Info for this spot
                if (spot.foldInfo != null) {
                    // Fold rows for a spot sit at 60 points, with notes at 45.
                    addSimpleRow(30, "Fold Info", "");
                    FoldInfoType currentFoldInfo = spot.foldInfo;

                    if (currentFoldInfo != null && currentFoldInfo.folds != null && currentFoldInfo.folds.length > 0) {
                        addSimpleRow(45, "Folds", "");
                        Integer i = 0;
                        for (FoldType thisFold : currentFoldInfo.folds) {

                            // The label and a colon always open the row, as in the micrograph
                            // section.
                            String detailString = thisFold.label + ": ";

                            String delimeter = "";
                            // An "Other" angle with empty text adds nothing, but the delimiter
                            // still advances for the next angle.
                            if (thisFold.interLimbAngle != null && thisFold.interLimbAngle.length > 0) {
                                for (String thisAngle : thisFold.interLimbAngle) {
                                    if (!thisAngle.equals("Other")) {
                                        detailString = detailString + delimeter + thisAngle;
                                    }else if (thisFold.interLimbAngleOther != null && !thisFold.interLimbAngleOther.equals("")) {
                                        detailString = detailString + delimeter + thisFold.interLimbAngleOther;
                                    }
                                    delimeter = ", ";
                                }
                                detailString = detailString + "; ";
                            }

                            // Closure, style, continuity and facing each print a value, the
                            // companion Other text, or nothing.
                            if (thisFold.closure != null) {
                                if (!thisFold.closure.equals("Other")) {
                                    detailString = detailString + thisFold.closure + "; ";
                                }else if (thisFold.closureOther != null) {
                                    detailString = detailString + thisFold.closureOther + "; ";
                                }
                            }
                            if (thisFold.orientationAxialTrace != null && !thisFold.orientationAxialTrace.equals("")) {
                                detailString = detailString + thisFold.orientationAxialTrace + "; ";
                            }
                            if (thisFold.symmetry != null && !thisFold.symmetry.equals("")) {
                                detailString = detailString + thisFold.symmetry + "; ";
                            }
                            if (thisFold.vergence != null && !thisFold.vergence.equals("")) {
                                detailString = detailString + thisFold.vergence + "; ";
                            }
                            // Wavelength 3 with unit mm gives "Wavelength: 3mm; ".
                            if (thisFold.wavelength != null && !thisFold.wavelength.equals("")) {
                                detailString = detailString + "Wavelength: " + thisFold.wavelength + thisFold.wavelengthUnit + "; ";
                            }
                            if (thisFold.amplitude != null && !thisFold.amplitude.equals("")) {
                                detailString = detailString + "Amplitude: " + thisFold.amplitude + thisFold.amplitudeUnit + "; ";
                            }

                            if (thisFold.foldStyle != null) {
                                if (!thisFold.foldStyle.equals("Other")) {
                                    detailString = detailString + thisFold.foldStyle + "; ";
                                }else if (thisFold.foldStyleOther != null) {
                                    detailString = detailString + thisFold.foldStyleOther + "; ";
                                }
                            }

                            if (thisFold.foldContinuity != null) {
                                if (!thisFold.foldContinuity.equals("Other")) {
                                    detailString = detailString + thisFold.foldContinuity + "; ";
                                }else if (thisFold.foldContinuityOther != null) {
                                    detailString = detailString + thisFold.foldContinuityOther + "; ";
                                }
                            }
                            if (thisFold.facing != null) {
                                if (!thisFold.facing.equals("Other")) {
                                    detailString = detailString + thisFold.facing + "; ";
                                }else if (thisFold.facingOther != null) {
                                    detailString = detailString + thisFold.facingOther + "; ";
                                }
                            }
                            addSimpleRow(60, "", detailString);

                            i++;
                        } //End loop through folds
                    }
                    if (spot.foldInfo.notes != null) {
                        addSimpleRow(45, "Fold Notes", spot.foldInfo.notes);
                    }
                } //End Fold Info Portion

                //Add Fracture Info for this spot
                if (spot.fractureInfo != null) {
                    // Fracture rows for a spot sit at 60 points, with notes at 45.
                    addSimpleRow(30, "Fracture Info", "");

                    if (spot.fractureInfo.fractures != null && spot.fractureInfo.fractures.length > 0) {
                        addSimpleRow(45, "Fractures", "");
                        FractureInfoType currentFractureInfo = spot.fractureInfo;
                        Integer rowNum = 0;
                        for(int i = 0; i < currentFractureInfo.fractures.length; i++) {

                            FractureType fracture = currentFractureInfo.fractures[i];
                            String detailString = "";

                            // Granularity leads each row, then mineralogy when it is non-empty.
                            detailString = detailString + fracture.granularity + "; ";

                            if (fracture.mineralogy != null && !fracture.mineralogy.equals("")) {
                                detailString = detailString + fracture.mineralogy + "; ";
                            }

                            // Shear with offset 3 and unit um gives "Shear (Modes II and III)
                            // Offset: 3 um; ".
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

                            // The hybrid clause can carry both an aperture and an offset.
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

                            // The sealed/healed clause always ends the row.
                            if (fracture.sealedHealed) {
                                detailString = detailString + " Sealed/Healed: Yes; ";
                            }else{
                                detailString = detailString + " Sealed/Healed: No; ";
                            }

                            addSimpleRow(60, "", detailString);
                            rowNum++;
                        }
                    }

                    if (spot.fractureInfo.notes != null) {
                        addSimpleRow(45, "Fracture Notes", spot.fractureInfo.notes);
                    }
                } //End Fracture Info Portion

                // Tags are stored on the spot as ids. Each id is resolved through
                // straboMicroData.getTag and printed by name at 60 points under a Tags header at
                // 30.
                if (spot.tags != null) {
                    addSimpleRow(30, "Tags", "");
                    for (String tagId : spot.tags) {
                        // The lookup goes to straboMicroData, not to the project object passed in,
                        // so the current data held there must contain these tags.
                        TagType tag = straboMicroData.getTag(tagId);
                    	addSimpleRow(60, "", tag.name);
                    }
                }
            }
        }
    }


  //Recursively climb the breadcrumb list of a micrograph 
  public SimplePickerType[] getRecursiveMicrographBreadcrumbs(SimplePickerType[] crumbs, MicrographMetadataType inMicrograph) throws IOException {
      // Appends the current micrograph before climbing, so the array ends up child-first: for G
      // whose parent is C whose parent is R, the result is [G, C, R]. ArrayUtils.add returns a
      // new, longer array, which is why the result is reassigned and returned.
      crumbs = ArrayUtils.add(crumbs, new SimplePickerType(inMicrograph.id, inMicrograph.name));
      // Recursion stops at a micrograph whose parentID is null or empty, adding one stack frame
      // per ancestor. A chain of parents that loops back to itself would recurse until the stack
      // is exhausted.
      if (inMicrograph.parentID != null && !inMicrograph.parentID.equals("")) {
          // The parent is looked up by id through straboMicroData rather than found in the project
          // tree being rendered.
          MicrographMetadataType parentMicrograph = straboMicroData.getMicrograph(inMicrograph.parentID);
          crumbs = getRecursiveMicrographBreadcrumbs(crumbs, parentMicrograph);
      }
      return crumbs;
  }


	/**
	 * Writes the contents page: a "top" anchor followed by one link per project, dataset, sample,
	 * micrograph and spot, indented 10 points more per level, from 10 to 50. Each link jumps by
	 * GoTo to the record's id, which the matching heading or spot row registers as its
	 * destination. It also counts micrographs into numMicrographs and ends with a page break.
	 */
	private void addTOC(Document document, ProjectMetadataType currentProject) {
        // The "top" destination set here is what every "(Back to Top)" link from addTopLink jumps
        // to.
        document.add(new Paragraph("Table of Contents:").setDestination("top"));
    	addLink("Project Details", currentProject.id, 10);    	

        if (currentProject.datasets != null && currentProject.datasets.length > 0) {
        	for (DatasetMetadataType dataset : currentProject.datasets) {
            	// Link text has no space after the colon, for example "Dataset:Field 1", unlike
            	// the section headings.
            	addLink("Dataset:" + dataset.name, dataset.id, 20);
        	
	        	if (dataset.samples != null && dataset.samples.length > 0) {
	        		for (SampleMetadataType sample : dataset.samples) {

		            	addLink("Sample:" + sample.sampleID, sample.id, 30);

		            	if (sample.micrographs != null && sample.micrographs.length > 0) {
		            		for (MicrographMetadataType micrograph : sample.micrographs) {

		            		// Counted here, before the body is built, so buildProjectPDF knows the
		            		// total when it reports each micrograph's progress.
		            		numMicrographs++;

		            		addLink("Micrograph:" + micrograph.name, micrograph.id, 40);

		    	                if (micrograph.spots != null && micrograph.spots.length > 0) {
		    	                	for (SpotMetadataType spot : micrograph.spots) {
				            			// Spot entries at 50 points link to spot.id, which
				            			// addDestinationRow registers in the spot section.
				            			addLink("Spot:" + spot.name, spot.id, 50);
			            			
			            		}
			            	}

			            }
		        	}
		            
		        }
		    }
        }
        }
        // The contents page ends with a break, so the project details start on a new page.
        document.add(new AreaBreak(AreaBreakType.NEXT_PAGE));
        // Prints the micrograph count to standard output as a diagnostic.
        System.out.println("Num micrographs: " + numMicrographs);
	}


      /**
       * Writes one label/value line: the bold label with a colon, then the value in the regular
       * font after a space. An empty label drops the bold part and gives a plain indented line for
       * list items. A null label throws on equals, while a null value prints as "null". Margins
       * are zeroed and leading is fixed at 12 so rows stack tightly; leftMargin is the nesting
       * depth in points.
       */
      private void addSimpleRow(Integer leftMargin, String label, String notes) {
		  Paragraph p = new Paragraph();
 		  p.setMarginLeft(leftMargin);
		  p.setMarginTop(0);
	      p.setMarginBottom(0);
	      p.setFixedLeading(12);
          // Passing "" as the label is how callers produce the unlabelled item rows used at the
          // deepest indents.
          if (!label.equals("")) {
	          p.add(new Text(label + ":").setFont(boldFont).setBackgroundColor(ColorConstants.WHITE));
	      }
          // The leading space separates the value from the label's colon, and it also indents
          // unlabelled items by one character.
          p.add(new Text(" " + notes).setFont(regularFont).setBackgroundColor(ColorConstants.WHITE));
	      
	      document.add(p);
		}


  /**
   * Same layout as addSimpleRow, plus a named destination on the paragraph, so GoTo links that use
   * landingText land on this row.
   */
  private void addDestinationRow(Integer leftMargin, String label, String notes, String landingText) {
	  Paragraph p = new Paragraph();
	  p.setMarginLeft(leftMargin);
	  p.setMarginTop(0);
      p.setMarginBottom(0);
      p.setFixedLeading(12);
      if (!label.equals("")) {
          p.add(new Text(label + ":").setFont(boldFont).setBackgroundColor(ColorConstants.WHITE));
      }
      p.add(new Text(" " + notes).setFont(regularFont).setBackgroundColor(ColorConstants.WHITE));
      // An empty landingText adds no destination. landingText must be non-null, since equals is
      // called on it.
      if (!landingText.equals("")) {
  	      p.setDestination(landingText);
      }
      
      document.add(p);
	}


      /**
       * Adds an unindented link to the "top" destination that addTOC places on the contents
       * heading.
       */
      private void addTopLink() {
          addLink("(Back to Top)", "top", 0);
	}


      /**
       * Wraps a GoTo link to a named destination in a compact zero-margin paragraph at the given
       * indent. The link text is 10 points in RGB 255, 100, 20, the same colour as the breadcrumb
       * links.
       */
      private void addLink(String linkLabel, String linkLocation, Integer linkIndent) {

          Paragraph p = new Paragraph();
              p.setMarginTop(0);
              p.setMarginBottom(0);
              p.setFixedLeading(12);
              p.setMarginLeft(linkIndent);
          // createGoTo takes the destination name, so linkLocation must equal a string passed to
          // setDestination somewhere in this document.
          Link link = new Link(linkLabel, PdfAction.createGoTo(linkLocation));
          link.setFontSize(10f); 
              Color myColor = new DeviceRgb(255, 100, 20);
          link.setFontColor(myColor);  
              p.add(link);
          document.add(p);

	}


    /**
     * Renders the ancestry as one paragraph indented 30 points: every ancestor as a link to its
     * id, separated by " -> ", ending with this micrograph's name as plain text. For crumbs [G, C,
     * R] the loop runs from index 2 down to 0 and prints "R -> C -> G", with R and C clickable.
     */
    private void addBreadCrumbs(MicrographMetadataType micrograph) throws IOException {
        SimplePickerType[] crumbs = new SimplePickerType[0];
        // Starts from an empty array, which the recursive call extends one element per level.
        crumbs = getRecursiveMicrographBreadcrumbs(crumbs, micrograph);

        Paragraph thisParagraph = new Paragraph();
        thisParagraph.setPaddingBottom(0);
        thisParagraph.setPaddingTop(0);
        thisParagraph.setMarginBottom(0);
        thisParagraph.setMarginTop(0);
        thisParagraph.setMarginLeft(30);

	    String separator = "";

        // Iterates backwards because getRecursiveMicrographBreadcrumbs stores the child first and
        // the root last.
        for(Integer i = crumbs.length - 1; i >= 0; i--){
            SimplePickerType crumb = crumbs[i];

            // Index 0 is the micrograph being presented, so it is printed as text rather than as a
            // link to its own heading.
            if (i != 0) {

                // separator starts as the empty literal and becomes " -> " after the first crumb,
                // so nothing precedes the root. The != compares references, which tells the two
                // apart because separator only ever holds one of these two interned string
                // literals.
                if (separator != "") thisParagraph.add(new Text(separator).setFont(regularFont).setBackgroundColor(ColorConstants.WHITE));
                // Each ancestor's heading registered its id as a destination, so this link lands
                // on that micrograph's page.
                Link link = new Link(crumb.name, PdfAction.createGoTo(crumb.id));
                link.setFontSize(10f); 
                Color myColor = new DeviceRgb(255, 100, 20);
                link.setFontColor(myColor); 
                thisParagraph.add(link);

            }else{
	            if (separator != "") thisParagraph.add(new Text(separator).setFont(regularFont).setBackgroundColor(ColorConstants.WHITE));
                thisParagraph.add(new Text(crumb.name).setFont(regularFont).setBackgroundColor(ColorConstants.WHITE));
            }
            
            separator = " -> ";
        }

        document.add(thisParagraph);

    }


    /**
     * Writes a centered, 16-point bold heading in an inner paragraph 510 points wide, wrapped in a
     * zero-margin outer paragraph. A non-empty landingText becomes the outer paragraph's
     * destination, so contents and breadcrumb links for that id land here. The project title
     * heading passes "" and is not a link target.
     */
    private void addHeading(String headingText, String landingText) {

        Paragraph thisParagraph = new Paragraph();
        thisParagraph.setPaddingBottom(0);
        thisParagraph.setPaddingTop(0);
        thisParagraph.setMarginBottom(0);
        thisParagraph.setMarginTop(0);
        // The fixed 510-point width centres the text across the page's text area rather than
        // across the text's own length.
        thisParagraph.add(new Paragraph(headingText).setFont(boldFont).setTextAlignment(TextAlignment.CENTER).setFontSize(16).setWidth(510).setBackgroundColor(ColorConstants.WHITE));

        // landingText is compared with equals, so it must be non-null; a record whose id is null
        // throws here.
        if (!landingText.equals("")) thisParagraph.setDestination(landingText);
            
        document.add(thisParagraph);
        
    }


  /**
   * Writes the 12-point centered subtitle under a micrograph heading. No font is set, so the
   * document default applies, and no destination is registered.
   */
  private void addHReferenceSub(String headingText) {

      Paragraph thisParagraph = new Paragraph();
      thisParagraph.setPaddingBottom(0);
      thisParagraph.setPaddingTop(0);
      thisParagraph.setMarginBottom(0);
      thisParagraph.setMarginTop(0);
      thisParagraph.add(new Paragraph(headingText).setTextAlignment(TextAlignment.CENTER).setFontSize(12).setWidth(510).setBackgroundColor(ColorConstants.WHITE));

      document.add(thisParagraph);

	}

    /**
     * Embeds a bundled image from the classpath folder /org/pritara/images/, scaled to imageWidth
     * points and centered in a paragraph 520 points wide.
     */
    public void addImage(String filePath, Integer imageWidth) throws IOException {

    	Paragraph thisParagraph = new Paragraph();
    	thisParagraph.setWidth(520);
    	thisParagraph.setHorizontalAlignment(HorizontalAlignment.CENTER);
    	thisParagraph.setTextAlignment(TextAlignment.CENTER);

    	// getResource returns null for a resource that does not exist, so the image must be
    	// packaged at exactly this path.
    	ImageData data = ImageDataFactory.create(getClass().getResource("/org/pritara/images/"+filePath));
    	Image pdfImg = new Image(data);
    	// Only the width is set. buildProjectPDF adds the header image at 200 points.
    	pdfImg.setWidth(imageWidth);

    	thisParagraph.add(pdfImg);
    	document.add(thisParagraph);
    }    


      /**
       * Draws the composite for this micrograph, encodes it as a JPEG in memory and embeds those
       * bytes, scaling the long side to 400 points: a 1000 x 750 composite gets width 400, and a
       * 750 x 1000 one gets height 400.
       */
      public void addMicrographImage(MicrographMetadataType micrograph) throws IOException {

	    	Paragraph p = new Paragraph();
	    	p.setWidth(520);
	    	p.setTextAlignment(TextAlignment.CENTER);

	    	// Each call redraws the composite from disk and reassigns the shared g2d field.
	    	BufferedImage thisImage = getMicrographImage(micrograph);
	    	
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // The composite is TYPE_INT_RGB, with no alpha channel, which the standard ImageIO
	        // JPEG writer can encode.
	        ImageIO.write(thisImage, "jpg", baos);
	        byte[] jpegBytes = baos.toByteArray();	    	
	    	ImageData imageData = ImageDataFactory.create(jpegBytes);
	    	Image pdfImg = new Image(imageData);
	    	Integer imageWidth = thisImage.getWidth();
	    	Integer imageHeight = thisImage.getHeight();
	    	// Ties take the width branch, so a square composite is set 400 points wide.
	    	if (imageWidth >= imageHeight) {
	    		pdfImg.setWidth(400f);
	    	}else{
	    		pdfImg.setHeight(400f);
	    	}
	    	p.add(pdfImg);
	    	document.add(p);
	    	
	    }


  /**
   * Draws label text with its baseline origin at (x, y) on the composite. The glyph outline is
   * stroked in black at width 5, then filled with the label colour, which leaves a dark border
   * around each letter. It uses and changes the shared g2d, so it is only valid while
   * getMicrographImage is drawing.
   */
  public void drawLabel(Integer x, Integer y, String htmlColor, String label) {

	    // getTransform returns a copy, so translating it does not move g2d until it is
	    // concatenated back with transform.
	    AffineTransform transform = g2d.getTransform();
		transform.translate(x, y);
	    // Starting from the identity transform of a new image graphics, concatenating the copy
	    // moves the origin by (x, y), for example (205, 95).
	    g2d.transform(transform);
	    g2d.setColor(java.awt.Color.black);
	    
	    //Outline the label text in black, then fill it with the label color
		FontRenderContext frc = g2d.getFontRenderContext();
	    // The font size is derived to 18 from g2d's current font, which getMicrographImage sets to
	    // Arial 28.
	    TextLayout tl = new TextLayout(label, g2d.getFont().deriveFont(18f), frc);
	    Shape shape = tl.getOutline(null);
        // Half of the 5-pixel stroke lies outside the glyph outline. The fill afterwards covers
        // the inner half, leaving a black border about 2.5 pixels wide.
        g2d.setStroke(new BasicStroke(5));
	    g2d.draw(shape);
	  	g2d.setColor(straboMicroUtil.hex2Color(htmlColor, 255));
	  	// The fill colour comes from straboMicroUtil.hex2Color with the label colour and 255 as
	  	// its arguments.
	  	g2d.fill(shape);	
      // The copy, now a translation by (x, y), is translated by (-2x, -2y) and becomes (-x, -y).
      // Concatenating it undoes the earlier move, so for (205, 95) the graphics returns to
      // identity before the next label.
      transform.translate(-2*x, -2*y); //Reset transformation
      g2d.transform(transform);			    
  	}  


  //Controller for the PDF export.
  public void exportProjectPDF(ProjectMetadataType currentProject, ScrollPane notesScrollPane) {
		System.out.println("pdf test");

     	// Failures, including those rethrown by buildProjectPDF after it removes its partial file,
     	// end here with a printed stack trace, and the method returns normally either way.
     	try {
			// The currentProject parameter only supplies the suggested file name. buildProjectPDF
			// renders the currentProject field, so setCurrentProject must already have been called
			// with the project to export.
			String defaultFileName = currentProject.name;
			defaultFileName = straboMicroUtil.cleanString(defaultFileName);

	        //Create a file chooser
			final FileChooser fileChooser = new FileChooser();
			// Restricts the dialog to *.pdf. The suggested name is the project name passed through
			// straboMicroUtil.cleanString.
			FileChooser.ExtensionFilter imageFilter = new FileChooser.ExtensionFilter("PDF Files", "*.pdf");
	        fileChooser.getExtensionFilters().add(imageFilter);
	        fileChooser.setInitialFileName(defaultFileName);

	        //Show save file dialog
	        Stage thisStage = (Stage) notesScrollPane.getScene().getWindow();
	        // The dialog is owned by the window that holds notesScrollPane, which must be attached
	        // to a shown scene. showSaveDialog blocks until the user chooses and returns null on
	        // cancel.
	        File file = fileChooser.showSaveDialog(thisStage);

	        // Nothing is written when the dialog is cancelled. Otherwise the PDF is built
	        // synchronously on this thread.
	        if (file != null) {
	            //Build the PDF at the chosen location
	            buildProjectPDF(file.getAbsolutePath());

	        }
      	}catch (Exception e) {
      		e.printStackTrace();
      	}    			
  }


	/** 
	 * Populate the PDF's metadata
	 */
	private void addMetaData() {
	    // Must run after buildProjectPDF has created pdf. The values are fixed strings,
	    // independent of the project, and they go into the PDF's information dictionary when the
	    // document closes.
	    PdfDocumentInfo info = pdf.getDocumentInfo();
	    info.setTitle("StraboMicro Detailed Notes");
	    info.setAuthor("StraboMicro");
	    info.setSubject("StraboMicro");
	    info.setKeywords("StraboMicro, Strabo");
	    info.setCreator("StraboMicro");
	}


	/** 
	 * Placeholder for adding blank lines to a paragraph; currently adds nothing
	 * @param paragraph   - the paragraph to pad
	 * @param number  - number of blank lines
	 */	
	private void addEmptyLine(Paragraph paragraph, int number) {
	    for (int i = 0; i < number; i++) {
		}
	}  


  /***************** Build Image Export Code *****************/

  //Build a single image. This can be used when exporting PDFs too

      public BufferedImage getMicrographImage(MicrographMetadataType inMicrograph) throws IOException {
        // Loads the stored composite for this micrograph, redraws it with its longer side at 1000
        // pixels, and overlays each spot as a polygon, line or point with its name label.
        // addMicrographImage embeds the returned image.
        Integer newSize = 1000; //The long axis of the composite image
        // Alpha is applied to polygon fills only; lines and points use full opacity 255.
        Integer opacity = 200; //spot opacity (0-255)
        Integer labelOffset = 5; //The spacing from the spot centroid to the center of the text label

        // These AWT fonts shadow the PdfFont fields of the same names inside this method.
        Font boldFont = new Font("Arial", Font.BOLD, 28);
        Font regularFont = new Font("Arial", Font.PLAIN, 28);
        
        // The composite is read from Documents/StraboMicroData/<current project
        // id>/compositeImages under the user's home directory, named by micrograph id with no
        // extension. The project id comes from straboPrefs, not from currentProject.
        String imagesFolderPath = System.getProperty("user.home") + File.separator + "Documents";
        imagesFolderPath = imagesFolderPath +  File.separator + "StraboMicroData" + File.separator + straboPrefs.getString("currentProjectId") + File.separator + "compositeImages" + File.separator;
        // ImageIO.read throws IOException when the file cannot be read and returns null when no
        // reader recognises the format. The file must therefore exist and hold a decodable image.
        BufferedImage originalImage = ImageIO.read(new File(imagesFolderPath + inMicrograph.id));
        Integer originalWidth = originalImage.getWidth();
        Integer originalHeight = originalImage.getHeight();
        Integer newWidth;
        Integer newHeight;
        // Keeps the aspect ratio: a 4000 x 3000 source becomes 1000 x round(0.75 x 1000) = 750,
        // and a 3000 x 4000 source becomes 750 x 1000. A square source takes the first branch and
        // becomes 1000 x 1000.
        if (originalWidth >= originalHeight) {
            newWidth = newSize;
            newHeight = (int)Math.round((Double.valueOf(originalHeight) / Double.valueOf(originalWidth)) * Double.valueOf(newSize));
        }else{
            newHeight = newSize;
            newWidth = (int)Math.round((Double.valueOf(originalWidth) / Double.valueOf(originalHeight)) * Double.valueOf(newSize));            
        }

        // Spot coordinates are scaled by newWidth / micrograph.width. With width 2000 and newWidth
        // 1000 the factor is 0.5, so a point at (800, 600) lands at (400, 300).
        Double imageMultiplier = Double.valueOf(newWidth) / Double.valueOf(inMicrograph.width);

        // An RGB image with no alpha channel, which is the form addMicrographImage encodes as
        // JPEG.
        BufferedImage newImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        // Stored in the field so that drawLabel can draw on this image. The same object is
        // disposed at the end.
        g2d = newImage.createGraphics();
        // Draws the source scaled to the new size. The observer is null because the BufferedImage
        // is already fully loaded.
        g2d.drawImage(originalImage, 0, 0, newWidth, newHeight, null);
        // Antialiasing is turned on after the scaled copy is drawn, so it applies to the spot
        // shapes and labels.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // This 28-point Arial is the base font from which drawLabel derives its 18-point labels.
        g2d.setFont(regularFont);
        g2d.setColor(java.awt.Color.white);

        g2d.setColor(java.awt.Color.decode("#f0630e"));
        BasicStroke outlineStroke = new BasicStroke(2.0f);
        BasicStroke thinStroke = new BasicStroke(5f);
        BasicStroke thickStroke = new BasicStroke(9f);

        // Diameter of each point marker in composite pixels, independent of the scale factor.
        Integer blobWidth = 20; //in Pixels
        
        // The 5-pixel stroke is the width used for line spots.
        g2d.setStroke(thinStroke);

        if (inMicrograph.spots != null && inMicrograph.spots.length > 0) {
        	for (SpotMetadataType spot : inMicrograph.spots) {
        		
        		// geometryType must be non-null. Values other than polygon, line and point draw
        		// nothing for that spot, not even a label.
        		if (spot.geometryType.equals("polygon")) {

                    int[] xVals = new int[spot.points.length];
                    int[] yVals = new int[spot.points.length];

                    for (int i=0; i<spot.points.length; i++) {
                        // Each vertex is rounded to the nearest pixel after scaling, and the same
                        // int arrays feed both the polygon and its bounding box.
                        xVals[i] = (int)Math.round(spot.points[i].getX() * imageMultiplier);
                        yVals[i] = (int)Math.round(spot.points[i].getY() * imageMultiplier);
                    }

                    Polygon spotPoly = new Polygon(xVals, yVals, xVals.length);
                    // The fill uses the spot colour at the partial opacity set above. Polygons get
                    // no outline stroke.
                    g2d.setColor(straboMicroUtil.hex2Color(spot.color, opacity));
                    g2d.fillPolygon(spotPoly);
                    
                    //Find spot center
                    Integer minX = 9999999;
                    // The start values lie outside any expected pixel range, so the first vertex
                    // sets every bound.
                    Integer maxX = -9999999;
                    Integer minY = 9999999;
                    Integer maxY = -9999999;
                    
                    for (int i=0; i<xVals.length; i++) {
                    	if (xVals[i] < minX) minX = xVals[i];
                    	if (xVals[i] > maxX) maxX = xVals[i];
                    	if (yVals[i] < minY) minY = yVals[i];
                    	if (yVals[i] > maxY) maxY = yVals[i];
                    }
                    
                    // The label sits at the bounding-box centre, 5 pixels right and 5 pixels up: x
                    // from 100 to 300 and y from 50 to 150 give (205, 95). For a concave shape
                    // this centre can fall outside the polygon.
                    Integer labelX = (maxX-minX)/2+minX + labelOffset;
                    Integer labelY = (maxY-minY)/2+minY - labelOffset;
                    
                    drawLabel(labelX, labelY, spot.labelColor, spot.name);

        		}else if (spot.geometryType.equals("line")){

        			//Draw lines
                    g2d.setStroke(thinStroke);
                    // Lines are drawn at full opacity with the 5-pixel stroke.
                    g2d.setColor(straboMicroUtil.hex2Color(spot.color, 255));

                    Integer minX = 9999999;
                    Integer maxX = -9999999;
                    Integer minY = 9999999;
                    Integer maxY = -9999999;
                    // n points make n-1 segments, from point i to i+1. The bounds take in every point.
                    for (int i=0; i<spot.points.length; i++) {
                    	// The guard skips the segment for the last point. A line with one point
                    	// therefore draws nothing but still gets a label at that point.
                    	if (i<spot.points.length-1) g2d.drawLine((int)Math.round(spot.points[i].getX() * imageMultiplier),
                    				 (int)Math.round(spot.points[i].getY() * imageMultiplier),
                    				 (int)Math.round(spot.points[i+1].getX() * imageMultiplier),
                    				 (int)Math.round(spot.points[i+1].getY() * imageMultiplier)
                    				 );
                    	
                    	Integer xVal = (int)Math.round(spot.points[i].getX() * imageMultiplier);
                    	Integer yVal = (int)Math.round(spot.points[i].getY() * imageMultiplier);

                    	if (xVal < minX) minX = xVal;
                    	if (xVal > maxX) maxX = xVal;
                    	if (yVal < minY) minY = yVal;
                    	if (yVal > maxY) maxY = yVal;
                    	
                    }

                    Integer labelX = (maxX-minX)/2+minX + labelOffset;
                    Integer labelY = (maxY-minY)/2+minY - labelOffset;
       
                    drawLabel(labelX, labelY, spot.labelColor, spot.name);
        			
        		}else if (spot.geometryType.equals("point")){

        			Integer minX = 9999999;
        			Integer maxX = -9999999;
        			Integer minY = 9999999;
        			Integer maxY = -9999999;
        			
        			//Draw points
        			for (int i=0; i<spot.points.length; i++) {
        				Integer xVal = (int)Math.round(spot.points[i].getX() * imageMultiplier);
        				Integer yVal = (int)Math.round(spot.points[i].getY() * imageMultiplier);
        				// Shifts to the marker's top-left corner, because fillOval takes a
        				// bounding box. A point at (400, 300) becomes (390, 290) for a 20-pixel
        				// marker.
        				xVal = xVal - blobWidth/2;
        				yVal = yVal - blobWidth/2;
        				g2d.setColor(straboMicroUtil.hex2Color(spot.color, 255));
        				g2d.fillOval(xVal, yVal, blobWidth, blobWidth);
        				// A white 2-pixel ring outlines each marker. The stroke stays set until
        				// the line branch or drawLabel changes it.
        				g2d.setStroke(outlineStroke);
        				g2d.setColor(java.awt.Color.white);
        				g2d.drawOval(xVal, yVal, blobWidth, blobWidth);

        				// Bounds are taken from the shifted corners. For one point at (400, 300)
        				// the label lands at (395, 285), which is the corner plus the offset
        				// rather than the marker centre plus the offset.
        				if (xVal < minX) minX = xVal;
        				if (xVal > maxX) maxX = xVal;
        				if (yVal < minY) minY = yVal;
        				if (yVal > maxY) maxY = yVal;
        			}

        			//Get the approximate spot center
                    Integer labelX = (maxX-minX)/2+minX + labelOffset;
                    Integer labelY = (maxY-minY)/2+minY - labelOffset;			        			
        			
                    drawLabel(labelX, labelY, spot.labelColor, spot.name);
        		}
        		
        	}
        }

        // Releases the graphics. drawLabel must not be called again until the next
        // getMicrographImage assigns a new g2d.
        g2d.dispose();
        return newImage;

    }


	//***************** Setter/Getter Code ******************//

    public ProjectMetadataType getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(ProjectMetadataType currentProject) {
        // Must be called before buildProjectPDF. The reference is stored directly, so later
        // changes to the project object show up in the next build.
        this.currentProject = currentProject;
    }

    public Consumer<Double> getProgressConsumer() {
        return progressConsumer;
    }

    public void setProgressConsumer(Consumer<Double> progressConsumer) {
        // Pass null to turn progress reporting off. The consumer is read during each
        // buildProjectPDF call.
        this.progressConsumer = progressConsumer;
    }


}
