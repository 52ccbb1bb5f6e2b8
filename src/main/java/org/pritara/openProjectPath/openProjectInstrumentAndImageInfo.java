/*
 * Drives one step of a JavaFX wizard that records how a micrograph was acquired. The user picks an
 * instrument type, then a data type and/or an image type whose choices depend on the earlier pick.
 * Those picks can be preloaded from an earlier micrograph in the project or from an instrument
 * fetched from the online database. Selection listeners cascade through setupSubControls and
 * updateImageTypeDropdown, which rebuild the dependent controls and reset the instrumentType,
 * dataType and imageType strings that updateNextButton checks. doNext passes those strings and any
 * copied instrument to the instrument-data page. doCancel goes back one page, or closes the window
 * when editing.
 */
package org.pritara.openProjectPath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.InstrumentDetectorType;
import org.pritara.datatypes.InstrumentType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.straboREST.straboREST;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class openProjectInstrumentAndImageInfo {

    FrontPageController frontPageController;
    ProjectMetadataType currentProject;
    DatasetMetadataType currentDataset = null;
    SampleMetadataType currentSample = null;
    File file = null;
    VBox vBox = null;
    /**
     * Forwarded to both neighbouring pages. doCancel compares it with "project" and "sample" to
     * decide whether the previous page gets its Back button enabled.
     */
    String requestType = "unset";
    /**
     * Never read on this page. It is only forwarded through doCancel and doNext.
     */
    Integer thumbnailWidth = 50;
    StackPane sideBarStackPane = null;
    /**
     * The instrument whose metadata the next page may reuse. setupFields and
     * doReceiveInstrumentFromDatabase fill it. resetFields clears it, and doNext drops it if the
     * final picks no longer match it. Whatever remains, possibly null, goes to the next page.
     */
    InstrumentType copyInstrument = null;
    /**
     * Chooses between the add flow and the edit flow. In edit mode setupInterface preloads
     * editMicrograph, the cancel button keeps its own label and closes the window, and doNext
     * passes the edit flag and micrograph on.
     */
    Boolean isEdit = false;
    /**
     * Read only when isEdit is true. Its id selects the saved instrument and image type that
     * setupFields loads.
     */
    MicrographMetadataType editMicrograph = null;
    /**
     * Holds the image-type row, or the Other text field. setupSubControls and
     * updateImageTypeDropdown clear and refill it on every relevant selection change.
     */
    VBox imageTypeVBox;
    /**
     * Holds the data-type row, which only the TEM, STEM, SEM and Electron Microprobe instrument
     * types build.
     */
    VBox dataTypeVBox;
    /**
     * This initial instance is replaced in setupInterface. It keeps the field non-null until then.
     */
    ChoiceBox<SimplePickerType> instrumentTypeChoiceBox = new ChoiceBox<>();
    StringConverter<SimplePickerType> stringConverter;
    /**
     * The empty initial instances of the data and image boxes let resetFields and setupFields call
     * selection methods on them before setupSubControls has built real boxes. Each later rebuild
     * assigns a new instance here, so code always reaches the box currently on screen.
     */
    ChoiceBox<SimplePickerType> dataTypeChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> imageTypeChoiceBox = new ChoiceBox<>();
    /**
     * Replaced in setupInterface only when the project has a micrograph with an instrument.
     * Otherwise doReceiveInstrumentFromDatabase resets this empty instance.
     */
    ChoiceBox<SimplePickerType> prevImageChoiceBox = new ChoiceBox<>();
    /**
     * The current picks, held as picker ids. An empty string means nothing is chosen.
     * updateNextButton reads these values, and doNext passes them on.
     */
    String instrumentType = "";
    String dataType = "";
    String imageType = "";
    /**
     * Values that setupBack selects when a later page comes back to this one. The caller fills
     * them through their setters before calling setupBack. An empty string matches no option, so
     * that level is left unselected.
     */
    String backInstrumentType = "";
    String backOtherInstrumentType = "";
    String backDataType = "";
    String backImageType = "";
    /**
     * Each option has the same text as its id and its display name. Here the id is the string
     * stored as instrument, data or image type. setupFields, setupBack and
     * doReceiveInstrumentFromDatabase select these exact instances, which are the ones added to
     * the lists. Some instances, such as the EDS, CL, SE, BSE and false-colour entries, sit in
     * several lists, so they must stay shared fields and not be created per list.
     */
    SimplePickerType opticalmicroscopySimplePickerType = new SimplePickerType("Optical Microscopy", "Optical Microscopy");
    SimplePickerType scannerSimplePickerType = new SimplePickerType("Scanner", "Scanner");
    SimplePickerType transmissionelectronmicroscopytemSimplePickerType = new SimplePickerType("Transmission Electron Microscopy (TEM)", "Transmission Electron Microscopy (TEM)");
    SimplePickerType stemSimplePickerType = new SimplePickerType("Scanning Transmission Electron Microscopy (STEM)", "Scanning Transmission Electron Microscopy (STEM)");
    SimplePickerType scanningelectronmicroscopysemSimplePickerType = new SimplePickerType("Scanning Electron Microscopy (SEM)", "Scanning Electron Microscopy (SEM)");
    SimplePickerType electronmicroprobeSimplePickerType = new SimplePickerType("Electron Microprobe", "Electron Microprobe");
    SimplePickerType fouriertransforminfraredspectroscopyftirSimplePickerType = new SimplePickerType("Fourier Transform Infrared Spectroscopy (FTIR)", "Fourier Transform Infrared Spectroscopy (FTIR)");
    SimplePickerType ramanspectroscopySimplePickerType = new SimplePickerType("Raman Spectroscopy", "Raman Spectroscopy");
    SimplePickerType atomicforcemicroscopyafmSimplePickerType = new SimplePickerType("Atomic Force Microscopy (AFM)", "Atomic Force Microscopy (AFM)");
    /**
     * Separate from otherSimplePickerType below, although both read "Other". The instrument box
     * and the scanner image box each get their own instance.
     */
    SimplePickerType otherInstrumentTypeSimplePickerType = new SimplePickerType("Other", "Other");
    SimplePickerType planepolarizedlightSimplePickerType = new SimplePickerType("Plane Polarized Light", "Plane Polarized Light");
    SimplePickerType crosspolarizedlightSimplePickerType = new SimplePickerType("Cross Polarized Light", "Cross Polarized Light");
    SimplePickerType reflectedlightSimplePickerType = new SimplePickerType("Reflected Light", "Reflected Light");
    SimplePickerType lambdaplateSimplePickerType = new SimplePickerType("1/4 Lambda Plate", "1/4 Lambda Plate");
    SimplePickerType cathodoluminescenceSimplePickerType = new SimplePickerType("Cathodoluminescence", "Cathodoluminescence");
    SimplePickerType gypsumplateSimplePickerType = new SimplePickerType("Gypsum Plate", "Gypsum Plate");
    SimplePickerType nopolarizerSimplePickerType = new SimplePickerType("No Polarizer", "No Polarizer");
    SimplePickerType planepolarizedSimplePickerType = new SimplePickerType("Plane Polarized", "Plane Polarized");
    SimplePickerType crosspolarizedSimplePickerType = new SimplePickerType("Cross Polarized", "Cross Polarized");
    /**
     * The scanner's "Other" image type. It is a different object from the instrument-level "Other"
     * above.
     */
    SimplePickerType otherSimplePickerType = new SimplePickerType("Other", "Other");
    SimplePickerType brightfieldSimplePickerType = new SimplePickerType("Bright Field", "Bright Field");
    SimplePickerType darkfieldSimplePickerType = new SimplePickerType("Dark Field", "Dark Field");
    SimplePickerType electrondiffractionSimplePickerType = new SimplePickerType("Electron Diffraction", "Electron Diffraction");
    SimplePickerType edsSimplePickerType = new SimplePickerType("Energy Dispersive X-ray Spectroscopy (EDS)", "Energy Dispersive X-ray Spectroscopy (EDS)");
    SimplePickerType acomtemSimplePickerType = new SimplePickerType("Automated Crystal Orientation Mapping (ACOM)", "Automated Crystal Orientation Mapping (ACOM)");
    SimplePickerType edstemtomographySimplePickerType = new SimplePickerType("Energy Dispersive X-ray Tomography", "Energy Dispersive X-ray Tomography");
    SimplePickerType adfSimplePickerType = new SimplePickerType("Annular Dark Field (ADF)", "Annular Dark Field (ADF)");
    SimplePickerType haadfSimplePickerType = new SimplePickerType("High-Angle Annular Dark Field (HAADF)", "High-Angle Annular Dark Field (HAADF)");
    SimplePickerType eelsSimplePickerType = new SimplePickerType("Electron Energy Loss Spectroscopy (EELS)", "Electron Energy Loss Spectroscopy (EELS)");
    SimplePickerType clSimplePickerType = new SimplePickerType("Cathodoluminescence (CL)", "Cathodoluminescence (CL)");
    SimplePickerType seSimplePickerType = new SimplePickerType("Secondary Electron (SE)", "Secondary Electron (SE)");
    SimplePickerType bseSimplePickerType = new SimplePickerType("Backscatter Electron (BSE)", "Backscatter Electron (BSE)");
    SimplePickerType fseSimplePickerType = new SimplePickerType("Forescatter Electron (FSE)", "Forescatter Electron (FSE)");
    SimplePickerType ebsdSimplePickerType = new SimplePickerType("Electron Backscatter Diffraction (EBSD)", "Electron Backscatter Diffraction (EBSD)");
    SimplePickerType tkdSimplePickerType = new SimplePickerType("Transmission Kikuchi Diffraction (TKD)", "Transmission Kikuchi Diffraction (TKD)");
    SimplePickerType ecciSimplePickerType = new SimplePickerType("Electron Channeling Contrast Imaging (ECCI)", "Electron Channeling Contrast Imaging (ECCI)");
    SimplePickerType wdsSimplePickerType = new SimplePickerType("Wavelength-dispersive X-ray spectroscopy (WDS)", "Wavelength-dispersive X-ray spectroscopy (WDS)");
    SimplePickerType fibsemSimplePickerType = new SimplePickerType("Focused Ion Beam Scanning Electron Microscopy (FIB-SEM)", "Focused Ion Beam Scanning Electron Microscopy (FIB-SEM)");
    SimplePickerType falsecolormapSimplePickerType = new SimplePickerType("False Color Map", "False Color Map");
    SimplePickerType intensitymapSimplePickerType = new SimplePickerType("Intensity Map", "Intensity Map");
    SimplePickerType topographyimageSimplePickerType = new SimplePickerType("Topography Image", "Topography Image");
    SimplePickerType saedSimplePickerType = new SimplePickerType("Selected Area Electron Diffraction (SAED)", "Selected Area Electron Diffraction (SAED)");
    SimplePickerType cbedSimplePickerType = new SimplePickerType("Convergent Beam Electron Diffraction (CBED)", "Convergent Beam Electron Diffraction (CBED)");
    SimplePickerType nbdSimplePickerType = new SimplePickerType("Nano Beam Diffraction (NBD)", "Nano Beam Diffraction (NBD)");
    SimplePickerType lacbedSimplePickerType = new SimplePickerType("Large Area Convergent Beam Electron Diffraction (LACBED)", "Large Area Convergent Beam Electron Diffraction (LACBED)");
    SimplePickerType panchromaticclimageSimplePickerType = new SimplePickerType("Panchromatic CL Image", "Panchromatic CL Image");
    SimplePickerType wavelengthfilteredclimageSimplePickerType = new SimplePickerType("Wavelength Filtered CL Image", "Wavelength Filtered CL Image");
    SimplePickerType clspectroscopySimplePickerType = new SimplePickerType("Cathodoluminescence Spectroscopy", "Cathodoluminescence Spectroscopy");
    SimplePickerType orientationeulerSimplePickerType = new SimplePickerType("Orientation (Euler)", "Orientation (Euler)");
    SimplePickerType orientationipfxSimplePickerType = new SimplePickerType("Orientation (IPF-X)", "Orientation (IPF-X)");
    SimplePickerType orientationipfySimplePickerType = new SimplePickerType("Orientation (IPF-Y)", "Orientation (IPF-Y)");
    SimplePickerType orientationipfzSimplePickerType = new SimplePickerType("Orientation (IPF-Z)", "Orientation (IPF-Z)");
    SimplePickerType bandcontrastSimplePickerType = new SimplePickerType("Band Contrast", "Band Contrast");
    SimplePickerType phasemapSimplePickerType = new SimplePickerType("Phase Map", "Phase Map");
    SimplePickerType misorientationtomeanSimplePickerType = new SimplePickerType("Misorientation to Mean", "Misorientation to Mean");
    SimplePickerType grainboundariesSimplePickerType = new SimplePickerType("Grain Boundaries", "Grain Boundaries");
    SimplePickerType subgrainboundariesSimplePickerType = new SimplePickerType("Sub-grain Boundaries", "Sub-grain Boundaries");
    SimplePickerType fibimagingSimplePickerType = new SimplePickerType("FIB Imaging", "FIB Imaging");
    SimplePickerType panchromaticsemclimageSimplePickerType = new SimplePickerType("Panchromatic SEM-CL Image", "Panchromatic SEM-CL Image");
    SimplePickerType wavelengthfilteredsemclimageSimplePickerType = new SimplePickerType("Wavelength Filtered SEM-CL Image", "Wavelength Filtered SEM-CL Image");
    /**
     * A single read-only node that holds the chosen element symbol. It is reattached to whichever
     * EDS/WDS row is rebuilt, and its text survives rebuilds unless setupSubControls or
     * resetFields clears it.
     */
    TextField elementTextField = new TextField();
    /**
     * Free text for the Other instrument type. The instrument listener clears it on each change of
     * instrument, and doNext copies a non-empty value into dataType.
     */
    TextField otherInstrumentTypeTextField = new TextField();
    TextField otherImageDataTypeTextField = new TextField();
    /**
     * This flag is true while the copied instrument came from the database. While set, doNext
     * skips its mismatch check for the copied instrument.
     */
    Boolean instrumentFromDatabase = false;
    /**
     * Injected from the FXML view. These fields are null until the view is loaded, so
     * setupInterface, doCancel, doNext and updateNextButton all need a loaded view.
     */
    @FXML
    private VBox contentVBox;
    @FXML
    private Button cancelButton;
    @FXML
    private Button nextButton;

    /**
     * Does no setup. State comes from field initializers and the setters, and the controls are
     * built later by setupInterface.
     */
    public openProjectInstrumentAndImageInfo() {
    }

    /**
     * Builds the page into contentVBox. The order is: the previous-image row (only when some
     * micrograph in the project has an instrument), the instrument row, then the empty data and
     * image containers, then edit preloading. Call it once after the view is loaded and after
     * currentProject, isEdit and editMicrograph are set. Both setupFields and setupBack rely on
     * the controls built here.
     */
    public void setupInterface() throws IOException {

        // Users cannot type into the element field. Its text comes only from receiveElement,
        // setupFields or setupBack.
        elementTextField.setEditable(false);
        elementTextField.setMaxWidth(40);

        // setup string converter for choice box entries
        stringConverter = new javafx.util.StringConverter<SimplePickerType>() {
            @Override
            public String toString(SimplePickerType object) {
                return object.name;
            }

            @Override
            public SimplePickerType fromString(String string) {
                return null;
            }
        };

        // add previous micrograph control if project has micrographs
        // this way we can reuse instrument & detector metadata
        if (projectHasMicrographs()) {
            HBox previousImageHBox = new HBox();
            previousImageHBox.setAlignment(Pos.CENTER_LEFT);
            previousImageHBox.setSpacing(5.0);
            previousImageHBox.getChildren().add(new Label("Load Metadata from Previous Image"));
            prevImageChoiceBox = new ChoiceBox<>();
            prevImageChoiceBox.setConverter(stringConverter);
            // The "Select..." entry has id "". The listener below treats "" as a request to clear
            // the page, not to load a micrograph.
            prevImageChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            // look through available images and add them to this choice box
            for (DatasetMetadataType dataset : currentProject.datasets) {
                if (dataset.samples != null) {
                    for (SampleMetadataType sample : dataset.samples) {
                        if (sample.micrographs != null) {
                            for (MicrographMetadataType micrograph : sample.micrographs) {
                                // Uses the same test as projectHasMicrographs. The list therefore
                                // always has at least one real micrograph after "Select...", and
                                // it shows only micrographs that have instrument metadata to copy.
                                if (micrograph.instrument != null) {
                                    prevImageChoiceBox.getItems().add(new SimplePickerType(micrograph.id, micrograph.name));
                                }
                            }
                        }
                    }
                }
            }
            // Selecting the first entry before the listener is attached keeps the initial
            // selection from triggering resetFields.
            prevImageChoiceBox.getSelectionModel().selectFirst();
            // "Select..." clears everything through resetFields, including copyInstrument. Any
            // other entry loads that micrograph's instrument and image type through setupFields.
            // An IOException is only printed, and the page stays as it was.
            prevImageChoiceBox.getSelectionModel().selectedItemProperty().addListener((e)-> {
                String selectedItem = prevImageChoiceBox.getSelectionModel().getSelectedItem().id;
                if (selectedItem.equals("")) {
                    resetFields();
                } else {
                    try {
                        setupFields(selectedItem);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            previousImageHBox.getChildren().add(prevImageChoiceBox);
            contentVBox.getChildren().add(previousImageHBox);
        } else {
            System.out.println("Project has no instruments.");
        }

        // setup instrument type controls
        HBox instrumentTypeHBox = new HBox();
        instrumentTypeHBox.setAlignment(Pos.CENTER_LEFT);
        instrumentTypeHBox.setSpacing(5.0);
        instrumentTypeHBox.getChildren().add(new Label("Instrument Type"));
        // Replaces the placeholder instance. Its options are listed in the order the user sees
        // them, with "Select..." (id "") first.
        instrumentTypeChoiceBox = new ChoiceBox<>();
        instrumentTypeChoiceBox.setConverter(stringConverter);
        instrumentTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        instrumentTypeChoiceBox.getItems().add(opticalmicroscopySimplePickerType);
        instrumentTypeChoiceBox.getItems().add(scannerSimplePickerType);
        instrumentTypeChoiceBox.getItems().add(transmissionelectronmicroscopytemSimplePickerType);
        instrumentTypeChoiceBox.getItems().add(stemSimplePickerType);
        instrumentTypeChoiceBox.getItems().add(scanningelectronmicroscopysemSimplePickerType);
        instrumentTypeChoiceBox.getItems().add(electronmicroprobeSimplePickerType);
        instrumentTypeChoiceBox.getItems().add(fouriertransforminfraredspectroscopyftirSimplePickerType);
        instrumentTypeChoiceBox.getItems().add(ramanspectroscopySimplePickerType);
        instrumentTypeChoiceBox.getItems().add(atomicforcemicroscopyafmSimplePickerType);
        instrumentTypeChoiceBox.getItems().add(otherInstrumentTypeSimplePickerType);
        // The first entry is selected before the listener exists, so building the page does not
        // fire setupSubControls.
        instrumentTypeChoiceBox.getSelectionModel().selectFirst();
        // On each instrument change, the listener clears the Other text, the database flag and the
        // old image and data picks, then rebuilds the dependent rows and rechecks Next. For
        // example, going from SEM with BSE to Optical Microscopy leaves dataType and imageType as
        // "", so Next stays hidden until an image type is picked. Because of this reset, anything
        // that selects an instrument programmatically must fill other fields afterwards.
        instrumentTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e)-> {
            otherInstrumentTypeTextField.clear();
            instrumentFromDatabase = false;
            imageType = "";
            dataType = "";
            String selectedItem = instrumentTypeChoiceBox.getSelectionModel().getSelectedItem().id;
            instrumentType = selectedItem;
            setupSubControls(selectedItem);
            updateNextButton();
        });
        instrumentTypeHBox.getChildren().add(instrumentTypeChoiceBox);
        // add 'Find Instrument in Database' hyperlink
        Hyperlink findInstrumentHyperlink = new Hyperlink("Find Instrument in Database");
        // Opens the database search as a modal window. An IOException is printed and the page is
        // left unchanged.
        findInstrumentHyperlink.setOnAction((e) -> {
            try {
                doFindInstrument();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        instrumentTypeHBox.getChildren().add(findInstrumentHyperlink);
        contentVBox.getChildren().add(instrumentTypeHBox);

        // setup subtype controls
        imageTypeVBox = new VBox();
        imageTypeVBox.setSpacing(5.0);
        dataTypeVBox = new VBox();
        dataTypeVBox.setSpacing(5.0);
        // The data row is added before the image row so it shows above it. Both start empty until
        // an instrument is picked.
        contentVBox.getChildren().add(dataTypeVBox);
        contentVBox.getChildren().add(imageTypeVBox);

        // This must come after the containers exist. The selections setupFields makes fire
        // listeners that clear and refill those containers.
        if (isEdit) {
            setupFields(editMicrograph.id);
        }

        // In the add flow the button goes back a page. In edit mode it keeps its FXML label and
        // doCancel closes the window.
        if (!isEdit) {
            cancelButton.setText("Back");
        }

        // listeners for free form fields
        otherInstrumentTypeTextField.setOnKeyReleased((e) -> updateNextButton());
        otherImageDataTypeTextField.setOnKeyReleased((e) -> updateNextButton());
    }

    /**
     * Sets the element symbol as the image type and shows Next directly, without calling
     * updateNextButton. The periodic-table link is built only in EDS/WDS rows, by which point an
     * instrument type is already selected.
     */
    public void receiveElement(String elementName) {
        elementTextField.setText(elementName);
        imageType = elementName;
        nextButton.setVisible(true);
    }

    /**
     * Rebuilds the controls below the instrument row for the given instrument id. Optical
     * Microscopy, Scanner, FTIR, Raman and AFM get an image-type box. TEM, STEM, SEM and Electron
     * Microprobe get a data-type box whose listener builds the image row. Other gets a text field.
     * Any other id, including "" from "Select...", falls through to resetFields.
     */
    public void setupSubControls(String instrumentType) {
        dataTypeVBox.getChildren().clear();
        imageTypeVBox.getChildren().clear();
        // The element field is one shared node, so its old symbol is wiped here. Otherwise it
        // would show up in a rebuilt EDS row.
        elementTextField.setText("");

        if (instrumentType.equals("Optical Microscopy")) {
            HBox imageTypeHBox = new HBox();
            imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
            imageTypeHBox.setSpacing(5.0);
            imageTypeHBox.getChildren().add(new Label("Image Type"));
            imageTypeChoiceBox = new ChoiceBox<>();
            imageTypeChoiceBox.setConverter(stringConverter);
            imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            imageTypeChoiceBox.getItems().add(planepolarizedlightSimplePickerType);
            imageTypeChoiceBox.getItems().add(crosspolarizedlightSimplePickerType);
            imageTypeChoiceBox.getItems().add(reflectedlightSimplePickerType);
            imageTypeChoiceBox.getItems().add(lambdaplateSimplePickerType);
            imageTypeChoiceBox.getItems().add(cathodoluminescenceSimplePickerType);
            imageTypeChoiceBox.getItems().add(gypsumplateSimplePickerType);
            // The same pattern recurs in every branch: select "Select..." first, then attach the
            // listener. imageType therefore stays "", as set by the instrument listener, until the
            // user picks a real option.
            imageTypeChoiceBox.getSelectionModel().selectFirst();
            // Choosing "Select..." again sets imageType to "" and hides Next. Any other option
            // stores its id and shows Next.
            imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateNextButton();
            });
            imageTypeHBox.getChildren().add(imageTypeChoiceBox);
            imageTypeVBox.getChildren().add(imageTypeHBox);
        } else if (instrumentType.equals("Scanner")) {
            HBox imageTypeHBox = new HBox();
            imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
            imageTypeHBox.setSpacing(5.0);
            imageTypeHBox.getChildren().add(new Label("Image Type"));
            imageTypeChoiceBox = new ChoiceBox<>();
            imageTypeChoiceBox.setConverter(stringConverter);
            imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            imageTypeChoiceBox.getItems().add(nopolarizerSimplePickerType);
            imageTypeChoiceBox.getItems().add(planepolarizedSimplePickerType);
            imageTypeChoiceBox.getItems().add(crosspolarizedSimplePickerType);
            // This Other is an ordinary fixed image type saved as "Other". It opens no text field.
            imageTypeChoiceBox.getItems().add(otherSimplePickerType);
            imageTypeChoiceBox.getSelectionModel().selectFirst();
            imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateNextButton();
            });
            imageTypeHBox.getChildren().add(imageTypeChoiceBox);
            imageTypeVBox.getChildren().add(imageTypeHBox);
        } else if (instrumentType.equals("Transmission Electron Microscopy (TEM)")) {
            HBox dataTypeHBox = new HBox();
            dataTypeHBox.setAlignment(Pos.CENTER_LEFT);
            dataTypeHBox.setSpacing(5.0);
            dataTypeHBox.getChildren().add(new Label("Data Type"));
            dataTypeChoiceBox = new ChoiceBox<>();
            dataTypeChoiceBox.setConverter(stringConverter);
            dataTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            dataTypeChoiceBox.getItems().add(brightfieldSimplePickerType);
            dataTypeChoiceBox.getItems().add(darkfieldSimplePickerType);
            dataTypeChoiceBox.getItems().add(electrondiffractionSimplePickerType);
            dataTypeChoiceBox.getItems().add(edsSimplePickerType);
            dataTypeChoiceBox.getItems().add(acomtemSimplePickerType);
            dataTypeChoiceBox.getItems().add(edstemtomographySimplePickerType);
            dataTypeChoiceBox.getSelectionModel().selectFirst();
            // The listener runs updateImageTypeDropdown before updateNextButton because the
            // dropdown sets imageType. For example, with TEM and Bright Field, imageType becomes
            // "Bright Field" and Next appears at once. With Electron Diffraction, imageType is ""
            // until an SAED/CBED/NBD/LACBED option is picked.
            dataTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                dataType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateImageTypeDropdown();
                updateNextButton();
            });
            dataTypeHBox.getChildren().add(dataTypeChoiceBox);
            dataTypeVBox.getChildren().add(dataTypeHBox);
        } else if (instrumentType.equals("Scanning Transmission Electron Microscopy (STEM)")) {
            HBox dataTypeHBox = new HBox();
            dataTypeHBox.setAlignment(Pos.CENTER_LEFT);
            dataTypeHBox.setSpacing(5.0);
            dataTypeHBox.getChildren().add(new Label("Data Type"));
            dataTypeChoiceBox = new ChoiceBox<>();
            dataTypeChoiceBox.setConverter(stringConverter);
            dataTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            dataTypeChoiceBox.getItems().add(brightfieldSimplePickerType);
            dataTypeChoiceBox.getItems().add(darkfieldSimplePickerType);
            dataTypeChoiceBox.getItems().add(adfSimplePickerType);
            dataTypeChoiceBox.getItems().add(haadfSimplePickerType);
            dataTypeChoiceBox.getItems().add(edsSimplePickerType);
            dataTypeChoiceBox.getItems().add(eelsSimplePickerType);
            // STEM and SEM reuse the same CL and EDS instances as TEM and Electron Microprobe, so
            // setupFields can select them whatever the instrument.
            dataTypeChoiceBox.getItems().add(clSimplePickerType);
            dataTypeChoiceBox.getSelectionModel().selectFirst();
            dataTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                dataType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateImageTypeDropdown();
                updateNextButton();
            });
            dataTypeHBox.getChildren().add(dataTypeChoiceBox);
            dataTypeVBox.getChildren().add(dataTypeHBox);
        } else if (instrumentType.equals("Scanning Electron Microscopy (SEM)")) {
            HBox dataTypeHBox = new HBox();
            dataTypeHBox.setAlignment(Pos.CENTER_LEFT);
            dataTypeHBox.setSpacing(5.0);
            dataTypeHBox.getChildren().add(new Label("Data Type"));
            dataTypeChoiceBox = new ChoiceBox<>();
            dataTypeChoiceBox.setConverter(stringConverter);
            dataTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            dataTypeChoiceBox.getItems().add(seSimplePickerType);
            dataTypeChoiceBox.getItems().add(bseSimplePickerType);
            dataTypeChoiceBox.getItems().add(fseSimplePickerType);
            dataTypeChoiceBox.getItems().add(ebsdSimplePickerType);
            dataTypeChoiceBox.getItems().add(tkdSimplePickerType);
            dataTypeChoiceBox.getItems().add(ecciSimplePickerType);
            dataTypeChoiceBox.getItems().add(edsSimplePickerType);
            dataTypeChoiceBox.getItems().add(wdsSimplePickerType);
            dataTypeChoiceBox.getItems().add(clSimplePickerType);
            dataTypeChoiceBox.getItems().add(fibsemSimplePickerType);
            dataTypeChoiceBox.getSelectionModel().selectFirst();
            dataTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                dataType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateImageTypeDropdown();
                updateNextButton();
            });
            dataTypeHBox.getChildren().add(dataTypeChoiceBox);
            dataTypeVBox.getChildren().add(dataTypeHBox);
        } else if (instrumentType.equals("Electron Microprobe")) {
            HBox dataTypeHBox = new HBox();
            dataTypeHBox.setAlignment(Pos.CENTER_LEFT);
            dataTypeHBox.setSpacing(5.0);
            dataTypeHBox.getChildren().add(new Label("Data Type"));
            dataTypeChoiceBox = new ChoiceBox<>();
            dataTypeChoiceBox.setConverter(stringConverter);
            dataTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            dataTypeChoiceBox.getItems().add(seSimplePickerType);
            dataTypeChoiceBox.getItems().add(bseSimplePickerType);
            dataTypeChoiceBox.getItems().add(ecciSimplePickerType);
            dataTypeChoiceBox.getItems().add(edsSimplePickerType);
            dataTypeChoiceBox.getItems().add(wdsSimplePickerType);
            dataTypeChoiceBox.getItems().add(clSimplePickerType);
            dataTypeChoiceBox.getSelectionModel().selectFirst();
            dataTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                dataType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateImageTypeDropdown();
                updateNextButton();
            });
            dataTypeHBox.getChildren().add(dataTypeChoiceBox);
            dataTypeVBox.getChildren().add(dataTypeHBox);
        } else if (instrumentType.equals("Fourier Transform Infrared Spectroscopy (FTIR)")) {
            HBox imageTypeHBox = new HBox();
            imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
            imageTypeHBox.setSpacing(5.0);
            imageTypeHBox.getChildren().add(new Label("Image Type"));
            imageTypeChoiceBox = new ChoiceBox<>();
            imageTypeChoiceBox.setConverter(stringConverter);
            imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            imageTypeChoiceBox.getItems().add(falsecolormapSimplePickerType);
            imageTypeChoiceBox.getItems().add(intensitymapSimplePickerType);
            imageTypeChoiceBox.getSelectionModel().selectFirst();
            imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateNextButton();
            });
            imageTypeHBox.getChildren().add(imageTypeChoiceBox);
            imageTypeVBox.getChildren().add(imageTypeHBox);
        } else if (instrumentType.equals("Raman Spectroscopy")) {
            HBox imageTypeHBox = new HBox();
            imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
            imageTypeHBox.setSpacing(5.0);
            imageTypeHBox.getChildren().add(new Label("Image Type"));
            imageTypeChoiceBox = new ChoiceBox<>();
            imageTypeChoiceBox.setConverter(stringConverter);
            imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            imageTypeChoiceBox.getItems().add(falsecolormapSimplePickerType);
            imageTypeChoiceBox.getItems().add(intensitymapSimplePickerType);
            imageTypeChoiceBox.getSelectionModel().selectFirst();
            imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateNextButton();
            });
            imageTypeHBox.getChildren().add(imageTypeChoiceBox);
            imageTypeVBox.getChildren().add(imageTypeHBox);
        } else if (instrumentType.equals("Atomic Force Microscopy (AFM)")) {
            HBox imageTypeHBox = new HBox();
            imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
            imageTypeHBox.setSpacing(5.0);
            imageTypeHBox.getChildren().add(new Label("Image Type"));
            imageTypeChoiceBox = new ChoiceBox<>();
            imageTypeChoiceBox.setConverter(stringConverter);
            imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
            imageTypeChoiceBox.getItems().add(topographyimageSimplePickerType);
            imageTypeChoiceBox.getSelectionModel().selectFirst();
            imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                updateNextButton();
            });
            imageTypeHBox.getChildren().add(imageTypeChoiceBox);
            imageTypeVBox.getChildren().add(imageTypeHBox);
        } else if (instrumentType.equals("Other")) {
            HBox otherInstrumentTypeHBox = new HBox();
            otherInstrumentTypeHBox.setAlignment(Pos.CENTER_LEFT);
            otherInstrumentTypeHBox.setSpacing(5.0);
            otherInstrumentTypeHBox.getChildren().add(new Label("Other Instrument Type"));
            otherInstrumentTypeHBox.getChildren().add(otherInstrumentTypeTextField);
            imageTypeVBox.getChildren().add(otherInstrumentTypeHBox);
        } else {
            // Reached for the "" id of "Select...". resetFields selects the first instrument
            // entry, which is already selected, so the instrument listener does not fire again.
            resetFields();
        }
    }

    /**
     * Builds the image row for the selected data type of the four electron instruments. It is
     * called only from their data-type listeners. It reads both choice boxes directly, using
     * locals that shadow the fields of the same names. imageType is first reset to "", then either
     * a sub-choice box is built, or an element field with a table link is shown, or the data type
     * itself becomes the image type.
     */
    public void updateImageTypeDropdown() {
        imageTypeVBox.getChildren().clear();
        imageType = "";
        String instrumentType = instrumentTypeChoiceBox.getSelectionModel().getSelectedItem().id;
        String dataType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
        // TEM: Electron Diffraction gets diffraction subtypes and EDS gets an element. Bright
        // Field, Dark Field, ACOM and EDS tomography are used as their own image type.
        if (instrumentType.equals("Transmission Electron Microscopy (TEM)")) {
            if (dataType.equals("Electron Diffraction")) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeChoiceBox = new ChoiceBox<>();
                imageTypeChoiceBox.setConverter(stringConverter);
                imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
                imageTypeChoiceBox.getItems().add(saedSimplePickerType);
                imageTypeChoiceBox.getItems().add(cbedSimplePickerType);
                imageTypeChoiceBox.getItems().add(nbdSimplePickerType);
                imageTypeChoiceBox.getItems().add(lacbedSimplePickerType);
                imageTypeChoiceBox.getSelectionModel().selectFirst();
                imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                    imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                    updateNextButton();
                });
                imageTypeHBox.getChildren().add(imageTypeChoiceBox);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else if (dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)")) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeHBox.getChildren().add(elementTextField);
                Hyperlink openPeriodicHyperlink = new Hyperlink("Select Element from Table");
                openPeriodicHyperlink.setOnAction((e) -> {
                    try {
                        openPeriodicTable();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                imageTypeHBox.getChildren().add(openPeriodicHyperlink);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else {
                // no image subtypes to select from, so the data type is used as image type
                imageType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
            }
        } else if (instrumentType.equals("Scanning Transmission Electron Microscopy (STEM)")) {
            // STEM: EDS gets an element and CL gets three subtypes. For example, HAADF goes to the
            // else branch, and "High-Angle Annular Dark Field (HAADF)" becomes the image type.
            if (dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)")) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeHBox.getChildren().add(elementTextField);
                Hyperlink openPeriodicHyperlink = new Hyperlink("Select Element from Table");
                openPeriodicHyperlink.setOnAction((e) -> {
                    try {
                        openPeriodicTable();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                imageTypeHBox.getChildren().add(openPeriodicHyperlink);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else if (dataType.equals("Cathodoluminescence (CL)")) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeChoiceBox = new ChoiceBox<>();
                imageTypeChoiceBox.setConverter(stringConverter);
                imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
                imageTypeChoiceBox.getItems().add(panchromaticclimageSimplePickerType);
                imageTypeChoiceBox.getItems().add(wavelengthfilteredclimageSimplePickerType);
                imageTypeChoiceBox.getItems().add(clspectroscopySimplePickerType);
                imageTypeChoiceBox.getSelectionModel().selectFirst();
                imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                    imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                    updateNextButton();
                });
                imageTypeHBox.getChildren().add(imageTypeChoiceBox);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else {
                imageType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
            }
        } else if (instrumentType.equals("Scanning Electron Microscopy (SEM)")) {
            // SEM has the most sub-rows: EBSD maps, an element for EDS or WDS, CL images and FIB
            // imaging. SE, BSE, FSE, TKD and ECCI fall to the else branch.
            if (dataType.equals("Electron Backscatter Diffraction (EBSD)")) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeChoiceBox = new ChoiceBox<>();
                imageTypeChoiceBox.setConverter(stringConverter);
                imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
                imageTypeChoiceBox.getItems().add(orientationeulerSimplePickerType);
                imageTypeChoiceBox.getItems().add(orientationipfxSimplePickerType);
                imageTypeChoiceBox.getItems().add(orientationipfySimplePickerType);
                imageTypeChoiceBox.getItems().add(orientationipfzSimplePickerType);
                imageTypeChoiceBox.getItems().add(bandcontrastSimplePickerType);
                imageTypeChoiceBox.getItems().add(phasemapSimplePickerType);
                imageTypeChoiceBox.getItems().add(misorientationtomeanSimplePickerType);
                imageTypeChoiceBox.getItems().add(grainboundariesSimplePickerType);
                imageTypeChoiceBox.getItems().add(subgrainboundariesSimplePickerType);
                imageTypeChoiceBox.getSelectionModel().selectFirst();
                imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                    imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                    updateNextButton();
                });
                imageTypeHBox.getChildren().add(imageTypeChoiceBox);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else if ((dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)") ||
                    (dataType.equals("Wavelength-dispersive X-ray spectroscopy (WDS)")))) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeHBox.getChildren().add(elementTextField);
                Hyperlink openPeriodicHyperlink = new Hyperlink("Select Element from Table");
                openPeriodicHyperlink.setOnAction((e) -> {
                    try {
                        openPeriodicTable();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                imageTypeHBox.getChildren().add(openPeriodicHyperlink);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else if (dataType.equals("Cathodoluminescence (CL)")) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeChoiceBox = new ChoiceBox<>();
                imageTypeChoiceBox.setConverter(stringConverter);
                imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
                imageTypeChoiceBox.getItems().add(panchromaticclimageSimplePickerType);
                imageTypeChoiceBox.getItems().add(wavelengthfilteredclimageSimplePickerType);
                imageTypeChoiceBox.getSelectionModel().selectFirst();
                imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                    imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                    updateNextButton();
                });
                imageTypeHBox.getChildren().add(imageTypeChoiceBox);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else if (dataType.equals("Focused Ion Beam Scanning Electron Microscopy (FIB-SEM)")) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeChoiceBox = new ChoiceBox<>();
                imageTypeChoiceBox.setConverter(stringConverter);
                imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
                imageTypeChoiceBox.getItems().add(fibimagingSimplePickerType);
                imageTypeChoiceBox.getSelectionModel().selectFirst();
                imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                    imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                    updateNextButton();
                });
                imageTypeHBox.getChildren().add(imageTypeChoiceBox);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else {
                // no image subtypes to select from, so the data type is used as image type
                imageType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
            }
        } else if (instrumentType.equals("Electron Microprobe")) {
            // The microprobe's CL uses the SEM-CL instances. Their saved strings differ from the
            // plain CL image types used by STEM and SEM.
            if (dataType.equals("Cathodoluminescence (CL)")) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeChoiceBox = new ChoiceBox<>();
                imageTypeChoiceBox.setConverter(stringConverter);
                imageTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
                imageTypeChoiceBox.getItems().add(panchromaticsemclimageSimplePickerType);
                imageTypeChoiceBox.getItems().add(wavelengthfilteredsemclimageSimplePickerType);
                imageTypeChoiceBox.getSelectionModel().selectFirst();
                imageTypeChoiceBox.getSelectionModel().selectedItemProperty().addListener((e) -> {
                    imageType = imageTypeChoiceBox.getSelectionModel().getSelectedItem().id;
                    updateNextButton();
                });
                imageTypeHBox.getChildren().add(imageTypeChoiceBox);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else if ((dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)") ||
                    (dataType.equals("Wavelength-dispersive X-ray spectroscopy (WDS)")))) {
                HBox imageTypeHBox = new HBox();
                imageTypeHBox.setAlignment(Pos.CENTER_LEFT);
                imageTypeHBox.setSpacing(5.0);
                imageTypeHBox.getChildren().add(new Label("Image Type"));
                imageTypeHBox.getChildren().add(elementTextField);
                Hyperlink openPeriodicHyperlink = new Hyperlink("Select Element from Table");
                openPeriodicHyperlink.setOnAction((e) -> {
                    try {
                        openPeriodicTable();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                imageTypeHBox.getChildren().add(openPeriodicHyperlink);
                imageTypeVBox.getChildren().add(imageTypeHBox);
            } else {
                // no image subtypes to select from, so the data type is used as image type
                imageType = dataTypeChoiceBox.getSelectionModel().getSelectedItem().id;
            }
        }
    }

    /**
     * Shows the element picker as a modal window and blocks in showAndWait until it closes. The
     * picker receives this controller before its own setupInterface runs; receiveElement is the
     * public method here that takes an element name.
     */
    public void openPeriodicTable() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectElementPicker.fxml"));
        Parent parent = loader.load(); // before getController()
        openProjectElementPicker controller = (openProjectElementPicker) loader.getController();
        controller.setOpenProjectInstrumentAndImageInfo(this);
        controller.setupInterface();
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        stage.getIcons().add(new Image("org/pritara/images/app_icon.png"));
        stage.initModality(Modality.APPLICATION_MODAL); // prevent interaction with underlying windows
        stage.showAndWait();
    }

    /**
     * Shows Next when an instrument is chosen and either imageType or the Other text is non-empty.
     * For example, with SEM and EBSD but no map chosen, imageType is "" and Next hides. With Other
     * and the text "XRF", Next shows even though imageType is "".
     */
    public void updateNextButton() {
        // if the criteria for allowing the next button to be
        // shown is met, then show it, otherwise hide it
        System.out.println("update next button");
        System.out.println("instrumentType = " + instrumentType + " & dataType = " + dataType + " & imageType = " + imageType);
        if (!instrumentType.equals("") && !imageType.equals("")) {
            nextButton.setVisible(true);
        } else if (!instrumentType.equals("") && !otherInstrumentTypeTextField.getText().equals("")) {
            // if the instrument type is Other..., then it is possible that we have set a custom instrument type
            nextButton.setVisible(true);
        } else {
            nextButton.setVisible(false);
        }
    }

    /**
     * Preloads the page from a saved micrograph. It takes that micrograph's instrument as
     * copyInstrument, then selects the instrument, the data type and the image type in that order.
     * Each selection fires the listener of the box current at that moment, and that listener
     * rebuilds the next box. The data-type and image-type selections therefore target the fresh
     * boxes. Reversing the order would select on boxes that are about to be discarded.
     */
    public void setupFields(String micrographId) throws IOException {
        System.out.println("setup fields to " + micrographId);

        InstrumentType instrument = straboMicroData.getMicrographInstrument(micrographId);
        copyInstrument = instrument;
        // A copied project instrument is not a database instrument, so the mismatch check in
        // doNext applies to it.
        instrumentFromDatabase = false;

        MicrographMetadataType inMicrograph = straboMicroData.getMicrograph(micrographId);
        straboMicroUtil.dumpVar(instrument);

        System.out.println("instrument type = " + instrument.instrumentType);
        // These checks are independent, but the strings are distinct, so at most one matches and
        // fires the instrument listener.
        if (instrument.instrumentType.equals("Optical Microscopy")) {
            instrumentTypeChoiceBox.getSelectionModel().select(opticalmicroscopySimplePickerType);
        }

        if (instrument.instrumentType.equals("Scanner")) {
            instrumentTypeChoiceBox.getSelectionModel().select(scannerSimplePickerType);
        }

        if (instrument.instrumentType.equals("Transmission Electron Microscopy (TEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(transmissionelectronmicroscopytemSimplePickerType);
        }

        if (instrument.instrumentType.equals("Scanning Transmission Electron Microscopy (STEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(stemSimplePickerType);
        }

        if (instrument.instrumentType.equals("Scanning Electron Microscopy (SEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(scanningelectronmicroscopysemSimplePickerType);
        }

        if (instrument.instrumentType.equals("Electron Microprobe")) {
            instrumentTypeChoiceBox.getSelectionModel().select(electronmicroprobeSimplePickerType);
        }

        if (instrument.instrumentType.equals("Fourier Transform Infrared Spectroscopy (FTIR)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(fouriertransforminfraredspectroscopyftirSimplePickerType);
        }

        if (instrument.instrumentType.equals("Raman Spectroscopy")) {
            instrumentTypeChoiceBox.getSelectionModel().select(ramanspectroscopySimplePickerType);
        }

        if (instrument.instrumentType.equals("Atomic Force Microscopy (AFM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(atomicforcemicroscopyafmSimplePickerType);
        }

        if (instrument.instrumentType.equals("Other")) {
            instrumentTypeChoiceBox.getSelectionModel().select(otherInstrumentTypeSimplePickerType);
        }

        // Comes after the instrument selection because the instrument listener clears this field.
        // Setting the text earlier would be wiped out.
        if (instrument.otherInstrumentType != null) {
            if (!instrument.otherInstrumentType.equals("")) {
                otherInstrumentTypeTextField.setText(instrument.otherInstrumentType);
            }
        }

        // Data-type matches select the shared instances. The data listener then runs
        // updateImageTypeDropdown, which rebuilds the image row and resets imageType before the
        // checks below.
        if (instrument.dataType.equals("Bright Field")) {
            dataTypeChoiceBox.getSelectionModel().select(brightfieldSimplePickerType);
        }

        if (instrument.dataType.equals("Dark Field")) {
            dataTypeChoiceBox.getSelectionModel().select(darkfieldSimplePickerType);
        }

        if (instrument.dataType.equals("Electron Diffraction")) {
            dataTypeChoiceBox.getSelectionModel().select(electrondiffractionSimplePickerType);
        }

        if (instrument.dataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)")) {
            dataTypeChoiceBox.getSelectionModel().select(edsSimplePickerType);
        }

        if (instrument.dataType.equals("Automated Crystal Orientation Mapping (ACOM)")) {
            dataTypeChoiceBox.getSelectionModel().select(acomtemSimplePickerType);
        }

        if (instrument.dataType.equals("Energy Dispersive X-ray Tomography")) {
            dataTypeChoiceBox.getSelectionModel().select(edstemtomographySimplePickerType);
        }

        if (instrument.dataType.equals("Annular Dark Field (ADF)")) {
            dataTypeChoiceBox.getSelectionModel().select(adfSimplePickerType);
        }

        if (instrument.dataType.equals("High-Angle Annular Dark Field (HAADF)")) {
            dataTypeChoiceBox.getSelectionModel().select(haadfSimplePickerType);
        }

        if (instrument.dataType.equals("Electron Energy Loss Spectroscopy (EELS)")) {
            dataTypeChoiceBox.getSelectionModel().select(eelsSimplePickerType);
        }

        if (instrument.dataType.equals("Cathodoluminescence (CL)")) {
            dataTypeChoiceBox.getSelectionModel().select(clSimplePickerType);
        }

        if (instrument.dataType.equals("Secondary Electron (SE)")) {
            dataTypeChoiceBox.getSelectionModel().select(seSimplePickerType);
        }

        if (instrument.dataType.equals("Backscatter Electron (BSE)")) {
            dataTypeChoiceBox.getSelectionModel().select(bseSimplePickerType);
        }

        if (instrument.dataType.equals("Forescatter Electron (FSE)")) {
            dataTypeChoiceBox.getSelectionModel().select(fseSimplePickerType);
        }

        if (instrument.dataType.equals("Electron Backscatter Diffraction (EBSD)")) {
            dataTypeChoiceBox.getSelectionModel().select(ebsdSimplePickerType);
        }

        if (instrument.dataType.equals("Transmission Kikuchi Diffraction (TKD)")) {
            dataTypeChoiceBox.getSelectionModel().select(tkdSimplePickerType);
        }

        if (instrument.dataType.equals("Electron Channeling Contrast Imaging (ECCI)")) {
            dataTypeChoiceBox.getSelectionModel().select(ecciSimplePickerType);
        }

        if (instrument.dataType.equals("Wavelength-dispersive X-ray spectroscopy (WDS)")) {
            dataTypeChoiceBox.getSelectionModel().select(wdsSimplePickerType);
        }

        if (instrument.dataType.equals("Focused Ion Beam Scanning Electron Microscopy (FIB-SEM)")) {
            dataTypeChoiceBox.getSelectionModel().select(fibsemSimplePickerType);
        }

        // The image type comes from the micrograph, not the instrument, and is matched only after
        // the data-type step has built the matching image box.
        if (inMicrograph.imageType.equals("False Color Map")) {
            imageTypeChoiceBox.getSelectionModel().select(falsecolormapSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Intensity Map")) {
            imageTypeChoiceBox.getSelectionModel().select(intensitymapSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Topography Image")) {
            imageTypeChoiceBox.getSelectionModel().select(topographyimageSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Selected Area Electron Diffraction (SAED)")) {
            imageTypeChoiceBox.getSelectionModel().select(saedSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Convergent Beam Electron Diffraction (CBED)")) {
            imageTypeChoiceBox.getSelectionModel().select(cbedSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Nano Beam Diffraction (NBD)")) {
            imageTypeChoiceBox.getSelectionModel().select(nbdSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Large Area Convergent Beam Electron Diffraction (LACBED)")) {
            imageTypeChoiceBox.getSelectionModel().select(lacbedSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Plane Polarized Light")) {
            imageTypeChoiceBox.getSelectionModel().select(planepolarizedlightSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Cross Polarized Light")) {
            imageTypeChoiceBox.getSelectionModel().select(crosspolarizedlightSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Reflected Light")) {
            imageTypeChoiceBox.getSelectionModel().select(reflectedlightSimplePickerType);
        }

        if (inMicrograph.imageType.equals("1/4 Lambda Plate")) {
            imageTypeChoiceBox.getSelectionModel().select(lambdaplateSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Cathodoluminescence")) {
            imageTypeChoiceBox.getSelectionModel().select(cathodoluminescenceSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Gypsum Plate")) {
            imageTypeChoiceBox.getSelectionModel().select(gypsumplateSimplePickerType);
        }

        if (inMicrograph.imageType.equals("No Polarizer")) {
            imageTypeChoiceBox.getSelectionModel().select(nopolarizerSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Plane Polarized")) {
            imageTypeChoiceBox.getSelectionModel().select(planepolarizedSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Cross Polarized")) {
            imageTypeChoiceBox.getSelectionModel().select(crosspolarizedSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Other")) {
            imageTypeChoiceBox.getSelectionModel().select(otherSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Panchromatic CL Image")) {
            imageTypeChoiceBox.getSelectionModel().select(panchromaticclimageSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Wavelength Filtered CL Image")) {
            imageTypeChoiceBox.getSelectionModel().select(wavelengthfilteredclimageSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Cathodoluminescence Spectroscopy")) {
            imageTypeChoiceBox.getSelectionModel().select(clspectroscopySimplePickerType);
        }

        if (inMicrograph.imageType.equals("Orientation (Euler)")) {
            imageTypeChoiceBox.getSelectionModel().select(orientationeulerSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Orientation (IPF-X)")) {
            imageTypeChoiceBox.getSelectionModel().select(orientationipfxSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Orientation (IPF-Y)")) {
            imageTypeChoiceBox.getSelectionModel().select(orientationipfySimplePickerType);
        }

        if (inMicrograph.imageType.equals("Orientation (IPF-Z)")) {
            imageTypeChoiceBox.getSelectionModel().select(orientationipfzSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Band Contrast")) {
            imageTypeChoiceBox.getSelectionModel().select(bandcontrastSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Phase Map")) {
            imageTypeChoiceBox.getSelectionModel().select(phasemapSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Misorientation to Mean")) {
            imageTypeChoiceBox.getSelectionModel().select(misorientationtomeanSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Grain Boundaries")) {
            imageTypeChoiceBox.getSelectionModel().select(grainboundariesSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Sub-grain Boundaries")) {
            imageTypeChoiceBox.getSelectionModel().select(subgrainboundariesSimplePickerType);
        }

        if (inMicrograph.imageType.equals("FIB Imaging")) {
            imageTypeChoiceBox.getSelectionModel().select(fibimagingSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Panchromatic SEM-CL Image")) {
            imageTypeChoiceBox.getSelectionModel().select(panchromaticsemclimageSimplePickerType);
        }

        if (inMicrograph.imageType.equals("Wavelength Filtered SEM-CL Image")) {
            imageTypeChoiceBox.getSelectionModel().select(wavelengthfilteredsemclimageSimplePickerType);
        }

        // one or two character image types are element symbols
        if (inMicrograph.imageType.length() == 1 || inMicrograph.imageType.length() == 2) {
            imageType = inMicrograph.imageType;
            elementTextField.setText(imageType);
        }

        // Recomputes Next from the strings the cascade left behind.
        updateNextButton();
    }

    /**
     * Restores the page when a later page returns here, using the back values set through their
     * setters. It follows the same instrument, then data, then image order as setupFields and for
     * the same reason, and it needs setupInterface to have built the controls first.
     */
    public void setupBack() {
        System.out.println("instrument type " + instrumentType);
        System.out.println("data type " + dataType);
        System.out.println("image type " + imageType);

        if (backInstrumentType.equals("Optical Microscopy")) {
            instrumentTypeChoiceBox.getSelectionModel().select(opticalmicroscopySimplePickerType);
        }

        if (backInstrumentType.equals("Scanner")) {
            instrumentTypeChoiceBox.getSelectionModel().select(scannerSimplePickerType);
        }

        if (backInstrumentType.equals("Transmission Electron Microscopy (TEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(transmissionelectronmicroscopytemSimplePickerType);
        }

        if (backInstrumentType.equals("Scanning Transmission Electron Microscopy (STEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(stemSimplePickerType);
        }

        if (backInstrumentType.equals("Scanning Electron Microscopy (SEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(scanningelectronmicroscopysemSimplePickerType);
        }

        if (backInstrumentType.equals("Electron Microprobe")) {
            instrumentTypeChoiceBox.getSelectionModel().select(electronmicroprobeSimplePickerType);
        }

        if (backInstrumentType.equals("Fourier Transform Infrared Spectroscopy (FTIR)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(fouriertransforminfraredspectroscopyftirSimplePickerType);
        }

        if (backInstrumentType.equals("Raman Spectroscopy")) {
            instrumentTypeChoiceBox.getSelectionModel().select(ramanspectroscopySimplePickerType);
        }

        if (backInstrumentType.equals("Atomic Force Microscopy (AFM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(atomicforcemicroscopyafmSimplePickerType);
        }

        if (backInstrumentType.equals("Other")) {
            instrumentTypeChoiceBox.getSelectionModel().select(otherInstrumentTypeSimplePickerType);
        }

        // Unlike the other back values, this one is checked for null before use.
        if (backOtherInstrumentType != null && !backOtherInstrumentType.equals("")) {
            otherInstrumentTypeTextField.setText(backOtherInstrumentType);
        }

        if (backDataType.equals("Bright Field")) {
            dataTypeChoiceBox.getSelectionModel().select(brightfieldSimplePickerType);
        }

        if (backDataType.equals("Dark Field")) {
            dataTypeChoiceBox.getSelectionModel().select(darkfieldSimplePickerType);
        }

        if (backDataType.equals("Electron Diffraction")) {
            dataTypeChoiceBox.getSelectionModel().select(electrondiffractionSimplePickerType);
        }

        if (backDataType.equals("Energy Dispersive X-ray Spectroscopy (EDS)")) {
            dataTypeChoiceBox.getSelectionModel().select(edsSimplePickerType);
        }

        if (backDataType.equals("Automated Crystal Orientation Mapping (ACOM)")) {
            dataTypeChoiceBox.getSelectionModel().select(acomtemSimplePickerType);
        }

        if (backDataType.equals("Energy Dispersive X-ray Tomography")) {
            dataTypeChoiceBox.getSelectionModel().select(edstemtomographySimplePickerType);
        }

        if (backDataType.equals("Annular Dark Field (ADF)")) {
            dataTypeChoiceBox.getSelectionModel().select(adfSimplePickerType);
        }

        if (backDataType.equals("High-Angle Annular Dark Field (HAADF)")) {
            dataTypeChoiceBox.getSelectionModel().select(haadfSimplePickerType);
        }

        if (backDataType.equals("Electron Energy Loss Spectroscopy (EELS)")) {
            dataTypeChoiceBox.getSelectionModel().select(eelsSimplePickerType);
        }

        if (backDataType.equals("Cathodoluminescence (CL)")) {
            dataTypeChoiceBox.getSelectionModel().select(clSimplePickerType);
        }

        if (backDataType.equals("Secondary Electron (SE)")) {
            dataTypeChoiceBox.getSelectionModel().select(seSimplePickerType);
        }

        if (backDataType.equals("Backscatter Electron (BSE)")) {
            dataTypeChoiceBox.getSelectionModel().select(bseSimplePickerType);
        }

        if (backDataType.equals("Forescatter Electron (FSE)")) {
            dataTypeChoiceBox.getSelectionModel().select(fseSimplePickerType);
        }

        if (backDataType.equals("Electron Backscatter Diffraction (EBSD)")) {
            dataTypeChoiceBox.getSelectionModel().select(ebsdSimplePickerType);
        }

        if (backDataType.equals("Transmission Kikuchi Diffraction (TKD)")) {
            dataTypeChoiceBox.getSelectionModel().select(tkdSimplePickerType);
        }

        if (backDataType.equals("Electron Channeling Contrast Imaging (ECCI)")) {
            dataTypeChoiceBox.getSelectionModel().select(ecciSimplePickerType);
        }

        if (backDataType.equals("Wavelength-dispersive X-ray spectroscopy (WDS)")) {
            dataTypeChoiceBox.getSelectionModel().select(wdsSimplePickerType);
        }

        if (backDataType.equals("Focused Ion Beam Scanning Electron Microscopy (FIB-SEM)")) {
            dataTypeChoiceBox.getSelectionModel().select(fibsemSimplePickerType);
        }

        if (backImageType.equals("False Color Map")) {
            imageTypeChoiceBox.getSelectionModel().select(falsecolormapSimplePickerType);
        }

        if (backImageType.equals("Intensity Map")) {
            imageTypeChoiceBox.getSelectionModel().select(intensitymapSimplePickerType);
        }

        if (backImageType.equals("Topography Image")) {
            imageTypeChoiceBox.getSelectionModel().select(topographyimageSimplePickerType);
        }

        if (backImageType.equals("Selected Area Electron Diffraction (SAED)")) {
            imageTypeChoiceBox.getSelectionModel().select(saedSimplePickerType);
        }

        if (backImageType.equals("Convergent Beam Electron Diffraction (CBED)")) {
            imageTypeChoiceBox.getSelectionModel().select(cbedSimplePickerType);
        }

        if (backImageType.equals("Nano Beam Diffraction (NBD)")) {
            imageTypeChoiceBox.getSelectionModel().select(nbdSimplePickerType);
        }

        if (backImageType.equals("Large Area Convergent Beam Electron Diffraction (LACBED)")) {
            imageTypeChoiceBox.getSelectionModel().select(lacbedSimplePickerType);
        }

        if (backImageType.equals("Plane Polarized Light")) {
            imageTypeChoiceBox.getSelectionModel().select(planepolarizedlightSimplePickerType);
        }

        if (backImageType.equals("Cross Polarized Light")) {
            imageTypeChoiceBox.getSelectionModel().select(crosspolarizedlightSimplePickerType);
        }

        if (backImageType.equals("Reflected Light")) {
            imageTypeChoiceBox.getSelectionModel().select(reflectedlightSimplePickerType);
        }

        if (backImageType.equals("1/4 Lambda Plate")) {
            imageTypeChoiceBox.getSelectionModel().select(lambdaplateSimplePickerType);
        }

        if (backImageType.equals("Cathodoluminescence")) {
            imageTypeChoiceBox.getSelectionModel().select(cathodoluminescenceSimplePickerType);
        }

        if (backImageType.equals("Gypsum Plate")) {
            imageTypeChoiceBox.getSelectionModel().select(gypsumplateSimplePickerType);
        }

        if (backImageType.equals("No Polarizer")) {
            imageTypeChoiceBox.getSelectionModel().select(nopolarizerSimplePickerType);
        }

        if (backImageType.equals("Plane Polarized")) {
            imageTypeChoiceBox.getSelectionModel().select(planepolarizedSimplePickerType);
        }

        if (backImageType.equals("Cross Polarized")) {
            imageTypeChoiceBox.getSelectionModel().select(crosspolarizedSimplePickerType);
        }

        if (backImageType.equals("Other")) {
            imageTypeChoiceBox.getSelectionModel().select(otherSimplePickerType);
        }

        if (backImageType.equals("Panchromatic CL Image")) {
            imageTypeChoiceBox.getSelectionModel().select(panchromaticclimageSimplePickerType);
        }

        if (backImageType.equals("Wavelength Filtered CL Image")) {
            imageTypeChoiceBox.getSelectionModel().select(wavelengthfilteredclimageSimplePickerType);
        }

        if (backImageType.equals("Cathodoluminescence Spectroscopy")) {
            imageTypeChoiceBox.getSelectionModel().select(clspectroscopySimplePickerType);
        }

        if (backImageType.equals("Orientation (Euler)")) {
            imageTypeChoiceBox.getSelectionModel().select(orientationeulerSimplePickerType);
        }

        if (backImageType.equals("Orientation (IPF-X)")) {
            imageTypeChoiceBox.getSelectionModel().select(orientationipfxSimplePickerType);
        }

        if (backImageType.equals("Orientation (IPF-Y)")) {
            imageTypeChoiceBox.getSelectionModel().select(orientationipfySimplePickerType);
        }

        if (backImageType.equals("Orientation (IPF-Z)")) {
            imageTypeChoiceBox.getSelectionModel().select(orientationipfzSimplePickerType);
        }

        if (backImageType.equals("Band Contrast")) {
            imageTypeChoiceBox.getSelectionModel().select(bandcontrastSimplePickerType);
        }

        if (backImageType.equals("Phase Map")) {
            imageTypeChoiceBox.getSelectionModel().select(phasemapSimplePickerType);
        }

        if (backImageType.equals("Misorientation to Mean")) {
            imageTypeChoiceBox.getSelectionModel().select(misorientationtomeanSimplePickerType);
        }

        if (backImageType.equals("Grain Boundaries")) {
            imageTypeChoiceBox.getSelectionModel().select(grainboundariesSimplePickerType);
        }

        if (backImageType.equals("Sub-grain Boundaries")) {
            imageTypeChoiceBox.getSelectionModel().select(subgrainboundariesSimplePickerType);
        }

        if (backImageType.equals("FIB Imaging")) {
            imageTypeChoiceBox.getSelectionModel().select(fibimagingSimplePickerType);
        }

        if (backImageType.equals("Panchromatic SEM-CL Image")) {
            imageTypeChoiceBox.getSelectionModel().select(panchromaticsemclimageSimplePickerType);
        }

        if (backImageType.equals("Wavelength Filtered SEM-CL Image")) {
            imageTypeChoiceBox.getSelectionModel().select(wavelengthfilteredsemclimageSimplePickerType);
        }

        // one or two character image types are element symbols
        if (backImageType.length() == 1 || backImageType.length() == 2) {
            elementTextField.setText(backImageType);
            imageType = backImageType;
        }

        // Next is shown unconditionally here, without going through updateNextButton's checks.
        nextButton.setVisible(true);
    }

    /**
     * Returns the page to its blank state. copyInstrument is dropped and both containers are
     * emptied. The instrument box is reset last: if its selection changes, its listener resets the
     * strings, calls setupSubControls with "", and that calls resetFields once more. On that
     * second pass the instrument box is already at "Select...", so nothing fires again and the
     * recursion ends.
     */
    public void resetFields() {
        System.out.println("reset fields");
        copyInstrument = null;
        elementTextField.setText("");
        imageTypeVBox.getChildren().clear();
        dataTypeVBox.getChildren().clear();
        imageTypeChoiceBox.getSelectionModel().selectFirst();
        dataTypeChoiceBox.getSelectionModel().selectFirst();
        instrumentTypeChoiceBox.getSelectionModel().selectFirst();
    }

    /**
     * Returns true at the first micrograph that has an instrument, skipping any null level. A null
     * project is logged and returns false.
     */
    public Boolean projectHasMicrographs() {
        if (currentProject != null) {
            if (currentProject.datasets != null) {
                for (DatasetMetadataType dataset : currentProject.datasets) {
                    if (dataset.samples != null) {
                        for (SampleMetadataType sample : dataset.samples) {
                            if (sample.micrographs != null) {
                                for (MicrographMetadataType micrograph : sample.micrographs) {
                                    if (micrograph.instrument != null) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            System.out.println("currentProject is null");
        }
        return false;
    }

    @FXML
    void doCancel(ActionEvent event) throws IOException {
        if (!isEdit) {
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectLoadReferenceMicrograph.fxml"));
            Parent parent = loader.load(); // before getController()
            openProjectLoadReferenceMicrograph controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setProject(currentProject);
            controller.setDataset(currentDataset);
            controller.setSample(currentSample);
            controller.setFile(file);
            controller.setVBox(vBox);
            controller.setRequestType(requestType);
            controller.setThumbnailWidth(thumbnailWidth);
            controller.setSideBarStackPane(sideBarStackPane);
            controller.setupInterface();
            controller.setupBack();
            // That page had Back when the sample page led to it, i.e. for a sample made in this wizard.
            if ((requestType.equals("project") || requestType.equals("sample")) && currentSample.existsOnServer == null) controller.enableBack();
            // The same stage is reused and only its scene changes, so the window stays where it
            // is.
            thisStage.setScene(new Scene(parent));
        } else {
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();
        }
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectInstrumentData.fxml"));
        Parent parent = loader.load(); // before getController()
        openProjectInstrumentData controller = loader.getController();

        // if the copied instrument (not from the database) no longer matches the
        // selected instrument or data type, clear it so a new instrument is set
        if (!instrumentFromDatabase && copyInstrument != null) {
            if (!instrumentType.equals(copyInstrument.instrumentType) || !dataType.equals(copyInstrument.dataType)) {
                copyInstrument = null;
            }
        }

        // if the user typed a custom instrument type, use it as the data type
        if (!otherInstrumentTypeTextField.getText().equals("")) {
            dataType = otherInstrumentTypeTextField.getText();
        }

        controller.setFrontPageController(frontPageController);
        controller.setCurrentProject(currentProject);
        controller.setCurrentDataset(currentDataset);
        controller.setCurrentSample(currentSample);
        controller.setFile(file);
        controller.setvBox(vBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setSideBarStackPane(sideBarStackPane);
        controller.setInstrumentType(instrumentType);
        // The free-text instrument name is sent only for Other. dataType above already carries the
        // same text.
        if (instrumentType.equals("Other")) {
            controller.setOtherInstrumentType(otherInstrumentTypeTextField.getText());
        }
        controller.setDataType(dataType);
        controller.setImageType(imageType);
        controller.setCopyInstrument(copyInstrument);
        // Edit mode also passes the micrograph being edited. In the add flow the next page is told
        // explicitly that this is not an edit.
        if (isEdit) {
            controller.setEdit(true);
            controller.setEditMicrograph(editMicrograph);
        } else {
            controller.setEdit(false);
        }
        controller.setupInterface();

        thisStage.setScene(new Scene(parent));
    }

    /**
     * Loads a chosen instrument from the database. It sets the flag, clears the page and the
     * previous-image choice, copies the remote JSON fields into a new InstrumentType, then selects
     * its instrument type. The remote record sets no data type, so the user still picks one.
     * copyInstrument is assigned only at the end, after the resets above have cleared it.
     */
    public void doReceiveInstrumentFromDatabase(String instrumentId) throws IOException {
        instrumentFromDatabase = true;
        resetFields();
        // Returns the previous-image box to "Select...". If it had a micrograph chosen, its
        // listener runs resetFields again, which is harmless after the reset just above.
        prevImageChoiceBox.getSelectionModel().selectFirst();
        InstrumentType inst = new InstrumentType();
        // Starts empty and grows one detector at a time. ArrayUtils.add returns a new array one
        // element longer.
        InstrumentDetectorType[] detectorArray = new InstrumentDetectorType[0];
        JsonObject remoteInstrument = straboREST.getInstrument(instrumentId);
        // Each field is copied only when its lower-case key is present. Absent keys leave the
        // InstrumentType default in place.
        if (remoteInstrument.has("instrumenttype")) {
            inst.instrumentType = remoteInstrument.get("instrumenttype").getAsString();
        }
        if (remoteInstrument.has("instrumentbrand")) {
            inst.instrumentBrand = remoteInstrument.get("instrumentbrand").getAsString();
        }
        if (remoteInstrument.has("instrumentmodel")) {
            inst.instrumentModel = remoteInstrument.get("instrumentmodel").getAsString();
        }
        if (remoteInstrument.has("university")) {
            inst.university = remoteInstrument.get("university").getAsString();
        }
        if (remoteInstrument.has("laboratory")) {
            inst.laboratory = remoteInstrument.get("laboratory").getAsString();
        }
        if (remoteInstrument.has("datacollectionsoftware")) {
            inst.dataCollectionSoftware = remoteInstrument.get("datacollectionsoftware").getAsString();
        }
        if (remoteInstrument.has("datacollectionsoftwareversion")) {
            inst.dataCollectionSoftwareVersion = remoteInstrument.get("datacollectionsoftwareversion").getAsString();
        }
        if (remoteInstrument.has("postprocessingsoftware")) {
            inst.postProcessingSoftware = remoteInstrument.get("postprocessingsoftware").getAsString();
        }
        if (remoteInstrument.has("postprocessingsoftwareversion")) {
            inst.postProcessingSoftwareVersion = remoteInstrument.get("postprocessingsoftwareversion").getAsString();
        }
        if (remoteInstrument.has("filamenttype")) {
            inst.filamentType = remoteInstrument.get("filamenttype").getAsString();
        }
        // Notes are additionally skipped when the JSON value is null.
        if (remoteInstrument.has("instrumentnotes")) {
            if (!remoteInstrument.get("instrumentnotes").isJsonNull()) {
                inst.instrumentNotes = remoteInstrument.get("instrumentnotes").getAsString();
            }
        }
        if (remoteInstrument.has("detectors")) {
            JsonArray detectors = remoteInstrument.getAsJsonArray("detectors");
            for (JsonElement thisDetectorElement : detectors) {
                JsonObject thisDetector = thisDetectorElement.getAsJsonObject();
                if (thisDetector.has("type")) {
                    String detectorType = thisDetector.get("type").getAsString();
                    // Detectors with an empty type are left out. Once a type is present, make and
                    // model are read as well.
                    if (!detectorType.equals("")) {
                        InstrumentDetectorType newDetector = new InstrumentDetectorType();
                        newDetector.detectorType = thisDetector.get("type").getAsString();
                        newDetector.detectorMake = thisDetector.get("make").getAsString();
                        newDetector.detectorModel = thisDetector.get("model").getAsString();
                        detectorArray = ArrayUtils.add(detectorArray, newDetector);
                    }
                }
            }
            // instrumentDetectors is set only when at least one detector survived the filter
            // above.
            if (detectorArray.length > 0) {
                inst.instrumentDetectors = detectorArray;
            }
        }

        // select the instrument type of the received instrument
        if (inst.instrumentType.equals("Optical Microscopy")) {
            instrumentTypeChoiceBox.getSelectionModel().select(opticalmicroscopySimplePickerType);
        }

        if (inst.instrumentType.equals("Scanner")) {
            instrumentTypeChoiceBox.getSelectionModel().select(scannerSimplePickerType);
        }

        if (inst.instrumentType.equals("Transmission Electron Microscopy (TEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(transmissionelectronmicroscopytemSimplePickerType);
        }

        if (inst.instrumentType.equals("Scanning Transmission Electron Microscopy (STEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(stemSimplePickerType);
        }

        if (inst.instrumentType.equals("Scanning Electron Microscopy (SEM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(scanningelectronmicroscopysemSimplePickerType);
        }

        if (inst.instrumentType.equals("Electron Microprobe")) {
            instrumentTypeChoiceBox.getSelectionModel().select(electronmicroprobeSimplePickerType);
        }

        if (inst.instrumentType.equals("Fourier Transform Infrared Spectroscopy (FTIR)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(fouriertransforminfraredspectroscopyftirSimplePickerType);
        }

        if (inst.instrumentType.equals("Raman Spectroscopy")) {
            instrumentTypeChoiceBox.getSelectionModel().select(ramanspectroscopySimplePickerType);
        }

        if (inst.instrumentType.equals("Atomic Force Microscopy (AFM)")) {
            instrumentTypeChoiceBox.getSelectionModel().select(atomicforcemicroscopyafmSimplePickerType);
        }

        if (inst.instrumentType.equals("Other")) {
            instrumentTypeChoiceBox.getSelectionModel().select(otherInstrumentTypeSimplePickerType);
        }

        copyInstrument = inst;
        // Set again because the instrument listener cleared it during the selection above. Without
        // this, doNext would apply the mismatch check to the database instrument.
        instrumentFromDatabase = true;
    }

    /**
     * Opens the database search as a modal window and blocks in showAndWait until it closes. A
     * load failure is only printed.
     */
    public void doFindInstrument() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectFindInstrumentInDatabase.fxml"));
        Parent parent = null;
        try {
            parent = loader.load(); // before getController()
        } catch (IOException e) {
            e.printStackTrace();
        }
        openProjectFindInstrumentInDatabase controller = loader.getController();

        // The dialog gets a reference back to this controller so a chosen instrument can reach
        // this page.
        controller.setImageInfoController(this);
        Stage stage = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        stage.initModality(Modality.APPLICATION_MODAL); // prevent interaction with underlying windows
        stage.showAndWait();
    }

    // Getters and Setters
    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }

    public ProjectMetadataType getCurrentProject() {
        return currentProject;
    }

    /**
     * Must be set before setupInterface. It decides whether the previous-image row is shown and
     * which micrographs it lists.
     */
    public void setCurrentProject(ProjectMetadataType currentProject) {
        this.currentProject = currentProject;
    }

    public DatasetMetadataType getCurrentDataset() {
        return currentDataset;
    }

    public void setCurrentDataset(DatasetMetadataType currentDataset) {
        this.currentDataset = currentDataset;
    }

    public SampleMetadataType getCurrentSample() {
        return currentSample;
    }

    /**
     * doCancel reads existsOnServer from this sample when requestType is "project" or "sample", so
     * it must be set in those flows.
     */
    public void setCurrentSample(SampleMetadataType currentSample) {
        this.currentSample = currentSample;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public VBox getvBox() {
        return vBox;
    }

    public void setvBox(VBox vBox) {
        this.vBox = vBox;
    }

    public String getRequestType() {
        return requestType;
    }

    /**
     * Compared in doCancel with "project" and "sample". The default "unset" matches neither.
     */
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public Integer getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(Integer thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public StackPane getSideBarStackPane() {
        return sideBarStackPane;
    }

    public void setSideBarStackPane(StackPane sideBarStackPane) {
        this.sideBarStackPane = sideBarStackPane;
    }

    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * Read by setupInterface, doCancel and doNext, so it must be set before setupInterface runs.
     */
    public void setEdit(Boolean edit) {
        isEdit = edit;
    }

    public MicrographMetadataType getEditMicrograph() {
        return editMicrograph;
    }

    /**
     * Needed whenever the edit flag is true. setupInterface reads its id, and doNext passes it on.
     */
    public void setEditMicrograph(MicrographMetadataType editMicrograph) {
        this.editMicrograph = editMicrograph;
    }

    public InstrumentType getCopyInstrument() {
        return copyInstrument;
    }

    /**
     * Later calls to setupFields, doReceiveInstrumentFromDatabase or resetFields overwrite or
     * clear this value.
     */
    public void setCopyInstrument(InstrumentType copyInstrument) {
        this.copyInstrument = copyInstrument;
    }

    public String getInstrumentType() {
        return instrumentType;
    }

    /**
     * The instrument-type listener overwrites this with the current selection, and doNext reads
     * whatever value is left.
     */
    public void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getBackInstrumentType() {
        return backInstrumentType;
    }

    /**
     * Consumed only by setupBack, along with the other back values. Each should be set before
     * setupBack is called.
     */
    public void setBackInstrumentType(String backInstrumentType) {
        this.backInstrumentType = backInstrumentType;
    }

    public String getBackOtherInstrumentType() {
        return backOtherInstrumentType;
    }

    /**
     * May be null. setupBack checks it before filling the Other text field.
     */
    public void setBackOtherInstrumentType(String backOtherInstrumentType) {
        this.backOtherInstrumentType = backOtherInstrumentType;
    }

    public String getBackDataType() {
        return backDataType;
    }

    public void setBackDataType(String backDataType) {
        this.backDataType = backDataType;
    }

    public String getBackImageType() {
        return backImageType;
    }

    /**
     * A one- or two-character value is restored as an element symbol, not as a choice-box entry.
     */
    public void setBackImageType(String backImageType) {
        this.backImageType = backImageType;
    }
}
