/*
 * Runs a JavaFX dialog that edits one existing tag and returns the edited copy to whichever screen
 * opened it. The caller first sets inTag, fromType and the matching owner (tagsList or
 * frontPageController), then calls setupInterface. That method fills the three choice boxes, wires
 * the listeners, disables Next and calls populateTagToEdit to copy inTag into the controls.
 * Choice-box changes move the subtype boxes and free-text fields in and out of the layout, and
 * most edits recheck Next and redraw the preview. doNext builds a new TagType with inTag's id,
 * saves it through straboMicroData, passes it to the caller chosen by fromType and closes the
 * window.
 */
package org.pritara.tags;

import java.io.IOException;

import javafx.beans.value.ObservableValue;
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
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class editTag {
    /**
     * Gets the edited tag in doNext when fromType is "frontPage".
     */
    FrontPageController frontPageController;
    /**
     * Gets the edited tag in doNext when fromType is "tagsList".
     */
    tagsList tagsList;
    String fromType; // either frontPage or tagsList
    /**
     * The tag being edited. It must be set before setupInterface, because populateTagToEdit reads
     * its fields without a null check on inTag itself.
     */
    TagType inTag;

    /**
     * These controls are built in code, not FXML. Only tagTypeChoiceBox is placed for good (in
     * typeVBox); the rest are added to and removed from subTypeVBox and otherVBox by the change
     * handlers.
     */
    ChoiceBox<SimplePickerType> tagTypeChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> conceptualSubtypeChoiceBox = new ChoiceBox<>();
    ChoiceBox<SimplePickerType> documentationSubtypeChoiceBox = new ChoiceBox<>();
    TextField otherTagTypeTextField = new TextField();
    TextField otherConceptTextField = new TextField();
    TextField otherDocumentationTextField = new TextField();
    /**
     * Added to previewPane once in setupInterface and restyled in place by updatePreview.
     */
    Circle previewCircle = new Circle();

    @FXML
    private TextArea notesTextArea;

    @FXML
    private TextField nameTextField;

    @FXML
    private VBox typeVBox;

    @FXML
    private VBox subTypeVBox;

    @FXML
    private VBox otherVBox;

    @FXML
    private Pane previewPane;

    @FXML
    private ColorPicker lineColorPicker;

    @FXML
    private ColorPicker fillColorPicker;

    @FXML
    private Slider transparencySlider;

    @FXML
    private Label transparencyLabel;

    @FXML
    private Slider sizeSlider;

    @FXML
    private Label sizeLabel;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    /**
     * Closes the window found through nextButton's scene, without saving and without calling back
     * to the caller.
     */
    @FXML
    void doCancel(ActionEvent event) {
        // Cancel - close without saving current values
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Reads every control into a fresh TagType, so fields the dialog does not show are not carried
     * over from inTag.
     */
    @FXML
    void doNext(ActionEvent actionEvent) throws IOException {
        // Next - save the tag, hand it back to the caller and close
        TagType thisTag = new TagType();
        // Reuses inTag's id rather than making a new one, so the result stands for the same tag
        // with new values.
        thisTag.id =  inTag.id;
        thisTag.name = nameTextField.getText(); // required
        // An empty id marks the placeholder item, and in that case the field stays null instead of
        // being set to "". getSelectedItem is not null here because setupInterface selects the
        // first item of every box.
        if(!tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")){
            thisTag.tagType = tagTypeChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        // Both subtype boxes write tagSubtype. handleSpotTypeChoiceBoxChange resets the unused box
        // to its placeholder, so normally only the box for the current type is non-empty. If both
        // were set, the documentation value would win because it is written last.
        if(!conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")){
            thisTag.tagSubtype = conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        if(!documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")){
            thisTag.tagSubtype = documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().id;
        }
        if(!otherConceptTextField.getText().equals("")){
            thisTag.otherConcept = otherConceptTextField.getText();
        }
        if(!otherDocumentationTextField.getText().equals("")){
            thisTag.otherDocumentation = otherDocumentationTextField.getText();
        }
        if(!otherTagTypeTextField.getText().equals("")){
            thisTag.otherTagType = otherTagTypeTextField.getText();
        }
        // Color.toString gives a 0x-prefixed hex form with alpha, such as 0xff0000ff for opaque
        // red. Color.web reads that form back in populateTagToEdit.
        thisTag.lineColor = lineColorPicker.getValue().toString();
        thisTag.fillColor = fillColorPicker.getValue().toString();
        // The slider values are stored as doubles, unrounded, even though the labels show whole
        // numbers.
        thisTag.transparency = transparencySlider.getValue();
        thisTag.tagSize = sizeSlider.getValue();
        if(!notesTextArea.getText().equals("")){
            thisTag.notes = notesTextArea.getText();
        }
        // Save the edited tag
        straboMicroData.saveEditedTag(thisTag);
        // fromType must be set. Any value other than the two strings skips the callback, but the
        // tag is still saved and the window still closes.
        if(fromType.equals("tagsList")){
            tagsList.receiveEditedTag(thisTag);
        }else if(fromType.equals("frontPage")){
            frontPageController.receiveEditedTag(thisTag);
        }
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    // one-time setup of tags interface
    public void setupInterface() {
        // The converter shows each item's name. The ids, where the placeholder's id is "", are
        // what the rest of the class tests.
        conceptualSubtypeChoiceBox.setConverter(stringConverter);
        // The placeholder comes first, so selectFirst makes "nothing chosen" the starting value of
        // the box.
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("", "Select Concept Type..."));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Geological Structure","Geological Structure"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Marker Layer","Marker Layer"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Deformation Event","Deformation Event"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Degree of Deformation","Degree of Deformation"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Metamorphic Facies","Metamorphic Facies"));
        conceptualSubtypeChoiceBox.getItems().add(new SimplePickerType("Other Concept","Other Concept"));
        conceptualSubtypeChoiceBox.getSelectionModel().selectFirst();
        conceptualSubtypeChoiceBox.setOnAction(e -> handleConceptualSubtypeChoiceBoxChange());

        documentationSubtypeChoiceBox.setConverter(stringConverter);
        documentationSubtypeChoiceBox.getItems().add(new SimplePickerType("", "Select Documentation Type..."));
        documentationSubtypeChoiceBox.getItems().add(new SimplePickerType("Observation Timing","Observation Timing"));
        documentationSubtypeChoiceBox.getItems().add(new SimplePickerType("Type of Data","Type of Data"));
        documentationSubtypeChoiceBox.getItems().add(new SimplePickerType("Other Documentation","Other Documentation"));
        documentationSubtypeChoiceBox.getSelectionModel().selectFirst();
        documentationSubtypeChoiceBox.setOnAction(e -> handleDocumentationSubtypeChoiceBoxChange());

        tagTypeChoiceBox.setConverter(stringConverter);
        tagTypeChoiceBox.getItems().add(new SimplePickerType("", "Select..."));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Conceptual","Conceptual"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Documentation","Documentation"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Rosetta","Rosetta"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Experimental Apparatus","Experimental Apparatus"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("Other","Other"));
        tagTypeChoiceBox.getItems().add(new SimplePickerType("No Type Specified","No Type Specified"));
        tagTypeChoiceBox.getSelectionModel().selectFirst();
        // ChoiceBox fires onAction whenever its value changes, including through select() calls,
        // so loading a tag in populateTagToEdit also runs these handlers.
        tagTypeChoiceBox.setOnAction(e -> handleSpotTypeChoiceBoxChange());
        // Replaces whatever typeVBox held with the tag type box, so the box appears only once.
        typeVBox.getChildren().clear();
        typeVBox.getChildren().add(tagTypeChoiceBox);

        // The Next state is rechecked on each keystroke in the free-text fields.
        otherTagTypeTextField.setOnKeyReleased(e -> updateSaveButton());
        otherTagTypeTextField.setPromptText("Enter Tag Type...");

        otherConceptTextField.setOnKeyReleased(e -> updateSaveButton());
        otherConceptTextField.setPromptText("Enter Concept Type...");

        otherDocumentationTextField.setOnKeyReleased(e -> updateSaveButton());
        otherDocumentationTextField.setPromptText("Enter Documentation Type...");

        // Repaint and recheck Save once the user releases the thumb.
        sizeSlider.valueChangingProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean wasChanging, Boolean isNowChanging) -> {
            if (!isNowChanging) {
                updatePreview();
                updateSaveButton();
            }
        });

        // The label and preview follow every change, but Next is rechecked only for jumps larger
        // than 2. For example, a jump from 10 to 30 rechecks at once, while a drag in small steps
        // waits for the valueChanging listener when the thumb is released.
        sizeSlider.valueProperty().addListener((ObservableValue<? extends Number> observableValue, Number number, Number number2) ->
        {
            // intValue truncates the value, so 12.7 is shown as "12 px".
            sizeLabel.setText(number2.intValue() + " px");
            updatePreview();
            if(Math.abs(number.doubleValue() - number2.doubleValue()) > 2){
                updateSaveButton();
            }
        });

        transparencySlider.valueChangingProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean wasChanging, Boolean isNowChanging) -> {
            if (!isNowChanging) {
                updatePreview();
                updateSaveButton();
            }
        });

        // Works like the size listener: the label shows the truncated value with a percent sign,
        // and a jump larger than 2 also rechecks Next.
        transparencySlider.valueProperty().addListener((ObservableValue<? extends Number> observableValue, Number number, Number number2) ->
        {
            transparencyLabel.setText(number2.intValue() + " %");
            updatePreview();
            if(Math.abs(number.doubleValue() - number2.doubleValue()) > 2){
                updatePreview();
                updateSaveButton();
            }
        });

        // The circle sits at (50,50) in the pane. Its radius is half the size value, so a size of
        // 30 gives a radius of 15.
        previewCircle.setCenterX(50.0);
        previewCircle.setCenterY(50.0);
        previewCircle.setStrokeWidth(1.0);
        previewPane.getChildren().add(previewCircle);

        lineColorPicker.setOnAction((ActionEvent t) -> {
            updatePreview();
            updateSaveButton();
        });

        fillColorPicker.setOnAction((ActionEvent t) -> {
            updatePreview();
            updateSaveButton();
        });

        // Only the name field is wired here. Typing notes never rechecks Next.
        nameTextField.setOnKeyReleased(e -> updateSaveButton());

        // Starts disabled. populateTagToEdit re-checks it only when the stored transparency or
        // size moves its slider by more than 2.
        nextButton.setDisable(true);

        // This runs last, so the listeners installed above react to the values it loads. For
        // example, selecting the tag type runs the type handler, which calls updateSaveButton.
        populateTagToEdit();
    }


    // populate existing tag to edit
    public void populateTagToEdit(){
        // populate edit values
        if(inTag.name != null){
            // Any field of inTag that is null leaves its control at the default set up in
            // setupInterface.
            nameTextField.setText(inTag.name);
        }
        if(inTag.tagType != null){
            // The tag type is selected before the subtype because the type handler resets both
            // subtype boxes and clears all other-text fields. A subtype selected first would be
            // wiped out.
            if(inTag.tagType.equals("Conceptual")){
                // These indexes follow the order in which setupInterface adds the items. Changing
                // one list means changing these numbers too.
                tagTypeChoiceBox.getSelectionModel().select(1);
                if(inTag.tagSubtype != null){
                    // check tag subtype choices
                    if(inTag.tagSubtype.equals("Geological Structure")){
                        conceptualSubtypeChoiceBox.getSelectionModel().select(1);
                    }else if(inTag.tagSubtype.equals("Marker Layer")){
                        conceptualSubtypeChoiceBox.getSelectionModel().select(2);
                    }else if(inTag.tagSubtype.equals("Deformation Event")){
                        conceptualSubtypeChoiceBox.getSelectionModel().select(3);
                    }else if(inTag.tagSubtype.equals("Degree of Deformation")){
                        conceptualSubtypeChoiceBox.getSelectionModel().select(4);
                    }else if(inTag.tagSubtype.equals("Metamorphic Facies")){
                        conceptualSubtypeChoiceBox.getSelectionModel().select(5);
                    }else if(inTag.tagSubtype.equals("Other Concept")){
                        // Selecting "Other Concept" runs the conceptual handler, which clears and
                        // shows otherConceptTextField. The text is therefore filled in after the
                        // selection, so it is not erased.
                        conceptualSubtypeChoiceBox.getSelectionModel().select(6);
                        if(inTag.otherConcept != null){
                            otherConceptTextField.setText(inTag.otherConcept);
                        }
                    }
                }
            }else if(inTag.tagType.equals("Documentation")){
                tagTypeChoiceBox.getSelectionModel().select(2);
                if(inTag.tagSubtype != null){
                    if(inTag.tagSubtype.equals("Observation Timing")){
                        documentationSubtypeChoiceBox.getSelectionModel().select(1);
                    }else if(inTag.tagSubtype.equals("Type of Data")){
                        documentationSubtypeChoiceBox.getSelectionModel().select(2);
                    }else if(inTag.tagSubtype.equals("Other Documentation")){
                        // Works like the concept case: the selection clears and shows the field
                        // first, and then the stored text is set.
                        documentationSubtypeChoiceBox.getSelectionModel().select(3);
                        if(inTag.otherDocumentation != null){
                            otherDocumentationTextField.setText(inTag.otherDocumentation);
                        }
                    }
                }
            }else if(inTag.tagType.equals("Rosetta")){
                tagTypeChoiceBox.getSelectionModel().select(3);
            }else if(inTag.tagType.equals("Experimental Apparatus")){
                tagTypeChoiceBox.getSelectionModel().select(4);
            }else if(inTag.tagType.equals("Other")){
                tagTypeChoiceBox.getSelectionModel().select(5);
                if(inTag.otherTagType != null){
                    // The text is set after select(5) because the type handler that select
                    // triggers clears otherTagTypeTextField.
                    otherTagTypeTextField.setText(inTag.otherTagType);
                }
            }else if(inTag.tagType.equals("No Type Specified")){
                tagTypeChoiceBox.getSelectionModel().select(6);
            }
        }
        if(inTag.lineColor != null){
            // Color.web parses the stored hex string and throws IllegalArgumentException if the
            // string is not a valid color.
            lineColorPicker.setValue(Color.web(inTag.lineColor));
        }
        if(inTag.fillColor != null){
            fillColorPicker.setValue(Color.web(inTag.fillColor));
        }
        if(inTag.transparency != null){
            // Setting the slider fires its value listener, which updates the label and, for a jump
            // larger than 2, rechecks Next.
            transparencySlider.setValue(inTag.transparency);
        }
        if(inTag.tagSize != null){
            sizeSlider.setValue(inTag.tagSize);
        }
        if(inTag.notes != null){
            notesTextArea.setText(inTag.notes);
        }
        // Redraws the preview once, after all stored values are in place.
        updatePreview();
    }

    /**
     * Next is enabled only when all of these hold: a name is given; a tag type other than the
     * placeholder is chosen; Conceptual or Documentation has a subtype chosen; an "Other" subtype
     * or the Other type has its text filled in. For example, the name "A" with Documentation and
     * Type of Data enables Next, while Rosetta needs only a name.
     */
    public void updateSaveButton() {
        System.out.println("updating save button here...");
        Boolean disableSaveButton = false;
        if(nameTextField.getText().equals("")){ // name required
            disableSaveButton = true;
        }
        if(tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")) {
            disableSaveButton=true;
        }
        if(tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Conceptual")){
            if(conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")){
                disableSaveButton=true;
            }
            if(conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other Concept")){
                if(otherConceptTextField.getText().equals("")){
                    disableSaveButton=true;
                }
            }
        }
        if(tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Documentation")){
            if(documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("")){
                disableSaveButton=true;
            }
            if(documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other Documentation")){
                if(otherDocumentationTextField.getText().equals("")){
                    disableSaveButton=true;
                }
            }
        }
        if(tagTypeChoiceBox.getSelectionModel().getSelectedItem().id.equals("Other")){
            if(otherTagTypeTextField.getText().equals("")){
                disableSaveButton = true;
            }
        }

        nextButton.setDisable(disableSaveButton);
    }

    /**
     * Uses the picker's stroke color as it is. The fill keeps "0x" plus the six RGB digits from
     * the fill picker and appends getHexVal's text for the transparency value. So the preview's
     * fill opacity comes from the slider, not from the picker's own alpha.
     */
    public void updatePreview(){
        previewCircle.setRadius(sizeSlider.getValue() / 2.0);
        previewCircle.setStroke(Color.web(lineColorPicker.getValue().toString()));
        String fillColor = fillColorPicker.getValue().toString().substring(0,8) + straboMicroUtil.getHexVal(transparencySlider.getValue());
        previewCircle.setFill(Color.web(fillColor));
    }

    public void handleDocumentationSubtypeChoiceBoxChange(){
        // Clearing the field means switching away from "Other Documentation" throws away any typed
        // text. The field is shown only while that subtype is selected.
        otherVBox.getChildren().clear();
        otherDocumentationTextField.clear();
        String otherType = documentationSubtypeChoiceBox.getSelectionModel().getSelectedItem().name;
        if(otherType.equals("Other Documentation")){
            otherVBox.getChildren().add(otherDocumentationTextField);
        }
        updateSaveButton();
    }

    /**
     * Works like the documentation handler. It compares the item's name, which is equal to its id
     * for every item added in setupInterface.
     */
    public void handleConceptualSubtypeChoiceBoxChange(){
        otherVBox.getChildren().clear();
        otherConceptTextField.clear();
        String otherType = conceptualSubtypeChoiceBox.getSelectionModel().getSelectedItem().name;
        if(otherType.equals("Other Concept")){
            otherVBox.getChildren().add(otherConceptTextField);
        }
        updateSaveButton();
    }

    /**
     * Resetting the subtype boxes fires their own handlers, which clear otherVBox again. After
     * that, only the controls for the new type are added back. Choosing the placeholder type shows
     * nothing extra.
     */
    public void handleSpotTypeChoiceBoxChange(){
        subTypeVBox.getChildren().clear();
        otherVBox.getChildren().clear();
        conceptualSubtypeChoiceBox.getSelectionModel().selectFirst();
        documentationSubtypeChoiceBox.getSelectionModel().selectFirst();
        otherTagTypeTextField.clear();
        otherConceptTextField.clear();
        otherDocumentationTextField.clear();
        String typeSelected = tagTypeChoiceBox.getSelectionModel().getSelectedItem().name;
        if(typeSelected.equals("Conceptual")){
            subTypeVBox.getChildren().add(conceptualSubtypeChoiceBox);
        }else if(typeSelected.equals("Documentation")){
            subTypeVBox.getChildren().add(documentationSubtypeChoiceBox);
        }else if(typeSelected.equals("Other")){
            otherVBox.getChildren().add(otherTagTypeTextField);
        }
        updateSaveButton();
    }


    public FrontPageController getFrontPageController() {
        return frontPageController;
    }

    /**
     * Needed only when fromType is "frontPage".
     */
    public void setFrontPageController(FrontPageController frontPageController){
        this.frontPageController = frontPageController;
    }

    public org.pritara.tags.tagsList getTagsList() {
        return tagsList;
    }

    /**
     * Needed only when fromType is "tagsList".
     */
    public void setTagsList(org.pritara.tags.tagsList tagsList) {
        this.tagsList = tagsList;
    }

    public String getFromType() {
        return fromType;
    }

    /**
     * doNext expects either "frontPage" or "tagsList".
     */
    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public TagType getInTag() {
        return inTag;
    }

    /**
     * Must be called before setupInterface.
     */
    public void setInTag(TagType inTag) {
        this.inTag = inTag;
    }

    /**
     * Used only to turn items into display text. fromString returns null because the choice boxes
     * never parse typed text back into an item.
     */
    StringConverter stringConverter = new StringConverter<SimplePickerType>() {
        @Override
        public String toString(SimplePickerType object) {
            return object.name;
        }

        @Override
        public SimplePickerType fromString(String string) {
            return null;
        }
    };




}
