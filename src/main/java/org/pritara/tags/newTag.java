/*
 * Runs a dialog for creating a tag. setupInterface builds the type and subtype pickers in code,
 * places them into FXML-supplied boxes, restores the last-used size, transparency and colors from
 * preferences, and wires listeners that keep a circle preview and the Next button's enabled state
 * current. Picking a tag type swaps which subtype picker or free-text field is shown, and each
 * change re-runs the Next validation. doNext copies every non-empty field into a new TagType,
 * stores the chosen style as preferences, saves the tag, hands it to the caller that fromType
 * names, and closes the window. The caller must set fromType and the matching receiver, and call
 * setupInterface after FXML injection.
 */
package org.pritara.tags;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import org.pritara.FrontPageController;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.TagType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

/**
 * Controller for the tag creation window; the FXML fields below are injected, while the pickers
 * and free-text fields are created here.
 */
public class newTag {


    /**
     * Only one of these two receivers is used, chosen in doNext by the value of fromType.
     */
    FrontPageController frontPageController;
    tagsList tagsList;
    String fromType;

    /**
     * These controls are built in code rather than FXML; setupInterface fills them, and the change
     * handlers move them in and out of typeVBox, subTypeVBox and otherVBox.
     */
    ChoiceBox<SimplePickerType> tagTypeChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> conceptualSubtypeChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> documentationSubtypeChoiceBox = new ChoiceBox<>();
    TextField otherTagTypeTextField = new TextField();
    TextField otherConceptTextField = new TextField();
    TextField otherDocumentationTextField = new TextField();
    /**
     * Preview circle centred at (50, 50) in previewPane; its radius is always half the size slider
     * value.
     */
    Circle previewCircle = new Circle();

    @FXML // fx:id="notesTextArea"
    private TextArea notesTextArea; // Value injected by FXMLLoader

    @FXML // fx:id="nameTextField"
    private TextField nameTextField; // Value injected by FXMLLoader

    @FXML // fx:id="typeVBox"
    private VBox typeVBox; // Value injected by FXMLLoader

    @FXML // fx:id="subTypeVBox"
    private VBox subTypeVBox; // Value injected by FXMLLoader

    @FXML // fx:id="otherVBox"
    private VBox otherVBox; // Value injected by FXMLLoader

    @FXML // fx:id="previewPane"
    private Pane previewPane; // Value injected by FXMLLoader

    @FXML // fx:id="lineColorPicker"
    private ColorPicker lineColorPicker; // Value injected by FXMLLoader

    @FXML // fx:id="fillColorPicker"
    private ColorPicker fillColorPicker; // Value injected by FXMLLoader

    @FXML // fx:id="transparencySlider"
    private Slider transparencySlider; // Value injected by FXMLLoader

    @FXML // fx:id="transparencyLabel"
    private Label transparencyLabel; // Value injected by FXMLLoader

    @FXML // fx:id="sizeSlider"
    private Slider sizeSlider; // Value injected by FXMLLoader

    @FXML // fx:id="sizeLabel"
    private Label sizeLabel; // Value injected by FXMLLoader

    @FXML // fx:id="cancelButton"
    private Button cancelButton; // Value injected by FXMLLoader

    @FXML // fx:id="nextButton"
    private Button nextButton; // Value injected by FXMLLoader


    @FXML
    void doCancel(ActionEvent event) {
        // Closes the dialog without saving or notifying the caller, so style changes made here are
        // not written to preferences.
        Stage thisStage = (Stage)nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        TagType thisTag = new TagType();

        thisTag.id = straboMicroUtil.getNewId();

        thisTag.name = nameTextField.getText();

        // Each picker's first entry has an empty id and means nothing was chosen, so an unchosen
        // picker leaves the matching TagType field unset.
        if (!tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")){
            thisTag.tagType = tagTypeChoiceBox.getSelectionModel().getSelectedItem().id;
        }

        if (!conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")){
            thisTag.tagSubtype = conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().id;
        }

        // Both subtype pickers write tagSubtype; handleSpotTypeChoiceBoxChange resets the picker
        // that does not belong to the chosen type back to its empty placeholder, so at most the
        // relevant one is non-empty here.
        if (!documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")){
            thisTag.tagSubtype = documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().id;
        }

        // Each text field is cleared whenever its picker changes, so text typed into a field that
        // is no longer shown is not saved.
        if (!otherConceptTextField.getText().equals("")) {
            thisTag.otherConcept = otherConceptTextField.getText();
        }
        if (!otherDocumentationTextField.getText().equals("")) {
            thisTag.otherDocumentation = otherDocumentationTextField.getText();
        }
        if (!otherTagTypeTextField.getText().equals("")) {
            thisTag.otherTagType = otherTagTypeTextField.getText();
        }

        // Color.toString gives "0x" plus eight hex digits (RRGGBBAA), a form Color.web parses back
        // when these strings are reloaded as preferences.
        thisTag.lineColor = lineColorPicker.getValue().toString();
        thisTag.fillColor = fillColorPicker.getValue().toString();

        // Set these immediately into preferences, so they will be loaded as defaults next time the Tag creation screen is opened
        straboPrefs.setString("lastTagFillColor", fillColorPicker.getValue().toString());
        straboPrefs.setString("lastTagLineColor", lineColorPicker.getValue().toString());
        straboPrefs.setDouble("lastTagSize", sizeSlider.getValue());
        straboPrefs.setDouble("lastTagTransparency", transparencySlider.getValue());

        // Size is the diameter in pixels (the preview uses half of it as the radius); transparency
        // is the slider value that the label shows with a percent sign.
        thisTag.transparency = transparencySlider.getValue();
        thisTag.tagSize = sizeSlider.getValue();


        if (!notesTextArea.getText().equals("")) {
            thisTag.notes = notesTextArea.getText();
        }

        // The tag is saved before the caller is notified, so the receiver always gets a tag that
        // has already been stored.
        straboMicroData.saveNewTag(thisTag);

        // fromType is compared with equals, so it must be set before Next is pressed; any value
        // other than these two saves the tag without notifying anyone.
        if (fromType.equals("tagsList")) {
            tagsList.receiveNewTag(thisTag);
        }
        else if (fromType.equals("frontPage")) {
            frontPageController.receiveNewTag(thisTag);
        }


        Stage thisStage = (Stage)nextButton.getScene().getWindow();
        thisStage.close();

    }

    /**
     * Must run once after FXML injection because it uses the injected boxes, sliders and pickers;
     * a second call would add the picker items and the preview circle again.
     */
    public void setupInterface() {

        // Set up popup options
        conceptualSubtypeChoiceBox.setConverter(stringConverter);
        // The empty-id placeholder is selected first; updateSaveButton and doNext both treat an
        // empty id as no choice.
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("", "Select Concept Type..."));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Geological Structure", "Geological Structure"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Marker Layer", "Marker Layer"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Deformation Event", "Deformation Event"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Degree of Deformation", "Degree of Deformation"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Metamorphic Facies", "Metamorphic Facies"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Other Concept", "Other Concept"));
        conceptualSubtypeChoiceBox.getSelectionModel().selectFirst();
        conceptualSubtypeChoiceBox.setOnAction(e -> handleConceptualSubtypeChoiceBoxChange());

        documentationSubtypeChoiceBox.setConverter(stringConverter);
        documentationSubtypeChoiceBox.getItems().add(new SimplePickerType("", "Select Documentation Type..."));
        documentationSubtypeChoiceBox.getItems().add(new SimplePickerType("Observation Timing", "Observation Timing"));
        documentationSubtypeChoiceBox.getItems().add(new SimplePickerType("Type of Data", "Type of Data"));
        documentationSubtypeChoiceBox.getItems().add(new SimplePickerType("Other Documentation", "Other Documentation"));
        documentationSubtypeChoiceBox.getSelectionModel().selectFirst();
        documentationSubtypeChoiceBox.setOnAction(e -> handleDocumentationSubtypeChoiceBoxChange());

        tagTypeChoiceBox.setConverter(stringConverter);
        tagTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Conceptual", "Conceptual"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Documentation", "Documentation"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Rosetta", "Rosetta"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Experimental Apparatus", "Experimental Apparatus"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Other", "Other"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("No Type Specified", "No Type Specified"));
        tagTypeChoiceBox.getSelectionModel().selectFirst();
        tagTypeChoiceBox.setOnAction(e -> handleSpotTypeChoiceBoxChange());

        // Clearing first leaves the tag type picker as the box's only child.
        typeVBox.getChildren().clear();
        typeVBox.getChildren().add(tagTypeChoiceBox);

        // Each released key re-runs validation, so Next enables as soon as the required text is
        // typed.
        otherTagTypeTextField.setOnKeyReleased(e -> updateSaveButton());
        otherTagTypeTextField.setPromptText("Enter Tag Type...");

        otherConceptTextField.setOnKeyReleased(e -> updateSaveButton());
        otherConceptTextField.setPromptText("Enter Concept Type...");

        otherDocumentationTextField.setOnKeyReleased(e -> updateSaveButton());
        otherDocumentationTextField.setPromptText("Enter Documentation Type...");

        // Listen for slider changes, and send it to the preview
        // This listener listens to when the value is settling on a number, and presents a redrawn preview once sliding is complete
        sizeSlider.valueChangingProperty().addListener((observable, wasChanging, isNowChanging) -> {
            if (!isNowChanging) {
                updatePreview();
            }
        });
        // This listener listens to slider value to update the label continuously
        sizeSlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            // intValue truncates, so a value of 12.7 shows as "12 px".
            sizeLabel.setText(newValue.intValue() + " px");
            updatePreview();

            if (Math.abs(oldValue.doubleValue() - newValue.doubleValue()) > 2.0) {
            }
        });

        // Listen for slider changes, and send it to the preview
        // This listener listens to when the value is settling on a number, and presents a redrawn preview once sliding is complete
        transparencySlider.valueChangingProperty().addListener((observable, wasChanging, isNowChanging) -> {
            if (!isNowChanging) {
                updatePreview();
            }
        });
        // This listener listens to slider value to update the label continuously
        transparencySlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            transparencyLabel.setText(newValue.intValue() + " %");
            updatePreview();

            if (Math.abs(oldValue.doubleValue() - newValue.doubleValue()) > 2.0) {
            }
        });

        Double tagSize = 10.0;
        // A stored 0.0 counts as no saved value, so the default of 10 is used instead; a saved
        // size of zero is therefore never restored.
        if (!straboPrefs.getDouble("lastTagSize").equals(0.0)) {
            tagSize = straboPrefs.getDouble("lastTagSize");
        }
        System.out.println("Setting tag size to " + tagSize);
        sizeSlider.setValue(tagSize);

        Double tagTransparency = 100.0;
        // Same rule as size: a stored 0.0 falls back to the default of 100.
        if (!straboPrefs.getDouble("lastTagTransparency").equals(0.0)) {
            tagTransparency = straboPrefs.getDouble("lastTagTransparency");
        }
        System.out.println("Setting tag transparency to " + tagTransparency);
        transparencySlider.setValue(tagTransparency);

        String lastTagFillColor = straboPrefs.getString("lastTagFillColor");
        // An empty string means no color is stored yet; Color.web accepts both these "#" defaults
        // and the "0x" strings that doNext saves.
        if (lastTagFillColor.equals("")) {
            lastTagFillColor = "#FF0000";
        }
        fillColorPicker.setValue(Color.web(lastTagFillColor));

        String lastTagLineColor = straboPrefs.getString("lastTagLineColor");
        if (lastTagLineColor.equals("")) {
            lastTagLineColor = "#000000";
        }
        lineColorPicker.setValue(Color.web(lastTagLineColor));

        previewCircle.setCenterX(50);
        previewCircle.setCenterY(50);
        previewCircle.setRadius(tagSize / 2);

        // Use the picker's 0xRRGGBBAA form so the alpha can be replaced
        String fillColor = fillColorPicker.getValue().toString().substring(0,  8) + straboMicroUtil.getHexVal(transparencySlider.getValue());
        previewCircle.setFill(Color.web(fillColor));
        // The stroke uses the restored line color as is; only the fill has its alpha replaced by
        // the transparency value.
        previewCircle.setStroke(Color.web(lastTagLineColor));
        previewCircle.setStrokeWidth(1);

        // The circle is added only here; every later update changes its radius and colors in
        // place.
        previewPane.getChildren().add(previewCircle);

        lineColorPicker.setOnAction(e -> updatePreview());
        fillColorPicker.setOnAction(e -> updatePreview());



        
        nameTextField.setOnKeyReleased(e -> updateSaveButton());

        // Next starts disabled because the name is empty and the type placeholder is selected;
        // after this, only updateSaveButton changes it.
        nextButton.setDisable(true);

    }

    /**
     * Next is enabled only when the name is non-empty, a type is chosen, and the chosen type's
     * required subtype or "other" text is filled in. Types with no subtype need only a name.
     */
    public void updateSaveButton() {

        // Starts enabled, and every failed rule sets the flag, so the order of checks does not
        // matter. Example: name "Fold", type Conceptual, subtype Other Concept and empty other
        // text gives disabled; typing one character re-enables Next through the key listener.
        Boolean disableSaveButton = false;

        if (nameTextField.getText().equals(""))
            disableSaveButton = true;
        if (tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals(""))
            disableSaveButton = true;

        if (tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Conceptual")) {
            if (conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals(""))
                disableSaveButton = true;
            if (conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other Concept")) {
                if (otherConceptTextField.getText().equals(""))
                    disableSaveButton = true;
            }
        }
        if (tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Documentation")) {
            if (documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
                disableSaveButton = true;
            }
            if (documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other Documentation")) {
                if (otherDocumentationTextField.getText().equals("")) {
                    disableSaveButton = true;
                }
            }
        }
        if (tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")) {
            if (otherTagTypeTextField.getText().equals("")) {
                disableSaveButton = true;
            }
        }

        if (disableSaveButton) {
            nextButton.setDisable(true);
        }
        else {
            nextButton.setDisable(false);
        }

    }

    /**
     * Reads the size slider, both color pickers and the transparency slider each time, so any
     * listener can call it no matter which control changed.
     */
    public void updatePreview() {

        previewCircle.setRadius(sizeSlider.getValue() / 2);
        previewCircle.setStroke(Color.web(lineColorPicker.getValue().toString()));

        // For example, a fill of "0xff0000ff" is cut to "0xff0000", and the text from getHexVal
        // for the transparency value is appended as the new alpha digits.
        String fillColor = fillColorPicker.getValue().toString().substring(0,  8) + straboMicroUtil.getHexVal(transparencySlider.getValue());
        previewCircle.setFill(Color.web(fillColor));
    }

    public void handleDocumentationSubtypeChoiceBoxChange() {

        // Only otherVBox is cleared, so the documentation picker in subTypeVBox stays visible;
        // clearing the text keeps an earlier entry from being saved under a different subtype.
        otherVBox.getChildren().clear();
        otherDocumentationTextField.clear();

        // Matches on name, which equals id for every entry in this picker.
        String otherType = documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().name;

        if (otherType.equals("Other Documentation")) {
            otherVBox.getChildren().add(otherDocumentationTextField);
        }

        updateSaveButton();

    }

    public void handleConceptualSubtypeChoiceBoxChange() {

        // Mirrors the documentation handler: the conceptual picker stays in subTypeVBox, and the
        // old concept text is dropped.
        otherVBox.getChildren().clear();
        otherConceptTextField.clear();

        String otherType = conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().name;

        if (otherType.equals("Other Concept")) {
            otherVBox.getChildren().add(otherConceptTextField);
        }

        updateSaveButton();

    }

    /**
     * Resets every subtype picker and text field before showing the new type's controls, because
     * doNext reads all of them whatever the type.
     */
    public void handleSpotTypeChoiceBoxChange() {

        subTypeVBox.getChildren().clear();
        otherVBox.getChildren().clear();
        conceptualSubtypeChoiceBox.getSelectionModel().selectFirst();
        documentationSubtypeChoiceBox.getSelectionModel().selectFirst();
        otherTagTypeTextField.clear();
        otherConceptTextField.clear();
        otherDocumentationTextField.clear();

        // Tag type entries also have the same name and id, so comparing name here matches the id
        // checks in updateSaveButton.
        String typeSelected = tagTypeChoiceBox.getSelectionModel().getSelectedItem().name;

        // The placeholder, Rosetta, Experimental Apparatus and No Type Specified add nothing,
        // which leaves both boxes empty.
        if (typeSelected.equals("Conceptual")) {
            subTypeVBox.getChildren().add(conceptualSubtypeChoiceBox);
        }
        else if (typeSelected.equals("Documentation")) {
            subTypeVBox.getChildren().add(documentationSubtypeChoiceBox);
        }
        else if (typeSelected.equals("Other")) {
            otherVBox.getChildren().add(otherTagTypeTextField);
        }

        updateSaveButton();

    }

    public FrontPageController getFrontPageController() {
        return frontPageController;
    }
    /**
     * The opener sets this receiver, or the tagsList one below, together with the fromType value
     * that selects it in doNext.
     */
    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }
    public tagsList getTagsList() {
        return tagsList;
    }
    public void setTagsList(tagsList tagsList) {
        this.tagsList = tagsList;
    }

    public String getFromType() {
        return fromType;
    }
    /**
     * Expected values are "tagsList" or "frontPage", matching the branches in doNext.
     */
    public void setFromType(String fromType) {
        this.fromType = fromType;
    }




    /**
     * Shows each SimplePickerType by its name in all three pickers. Because it is a field
     * initializer, it exists before setupInterface runs even though it is declared last.
     */
    StringConverter stringConverter = new StringConverter<SimplePickerType>()
    {
        @Override
        public String toString(SimplePickerType object)
        {
            return object.name;
        }

        @Override
        public SimplePickerType fromString(String string)
        {
            return null;
        }
    };


}
