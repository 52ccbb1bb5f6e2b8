/*
 * Controller for a window that lets the user pick a sample from a server dataset, or choose to
 * create a new one. A caller sets the project, dataset, request type and front-page controller,
 * then calls setupInterface. That method fetches the dataset's spots and lists their samples that
 * the current project does not already hold, with an optional search filter. doNext runs from the
 * Next button or a double-click and swaps the same stage to the next screen. The spots array
 * fetched in setupInterface is kept so doNext can rebuild the chosen sample's full metadata from
 * it.
 */
package org.pritara.openProjectPath;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.straboREST.straboREST;
import org.pritara.util.straboMicroUtil;

public class openProjectSelectSample {

    /**
     * Set by the caller and only passed on to the next screen's controller.
     */
    FrontPageController frontPageController = null;
    /**
     * Filled by setProject and forwarded in doNext; the filter in setupInterface reads its own
     * local copy from straboMicroUtil.getCurrentProject instead.
     */
    ProjectMetadataType currentProject = null;
    DatasetMetadataType currentDataset = null;
    /**
     * Created only in the online branch of setupInterface, so updateList and doNext need that
     * branch to have run.
     */
    ListView<SimplePickerType> listView;
    /**
     * The raw "features" array from the server, kept so doNext can look up all fields of the
     * chosen sample; stays null when the response has no "features" key.
     */
    JsonArray spots = null;
    String requestType = null;
    /**
     * Sorted list of samples that can be picked; stays null when the server returns none that
     * qualify, and then only the "New Sample..." entry is shown.
     */
    List<SimplePickerType> sampleList = null;
    /**
     * Built in setupInterface before the online check, but placed in the window only when there
     * are samples to search.
     */
    TextField searchTextField = null;

    @FXML
    private Label titleLabel;

    @FXML
    private AnchorPane listViewPane;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    void doCancel(ActionEvent event) {
        // Any control of this window gives the stage; nextButton is used to find it.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    @FXML
    public void initialize() throws IOException {
        // Deferred to a later pass of the FX thread so the focus request runs after the loader has
        // finished with this controller.
        Platform.runLater(() -> cancelButton.requestFocus());

    }

    /**
     * Rebuilds the list from sampleList on every call, so it is cheap to call on each text change.
     */
    public void updateList(){

        // Cleared first so each call rebuilds the whole list from sampleList and the current
        // search text.
        listView.getItems().clear();

        // The "New Sample..." entry is added on every rebuild and stays first, even when the
        // search matches no sample; doNext routes this entry to the create-sample screen.
        SimplePickerType project = new SimplePickerType("blank", "New Sample...");
        listView.getItems().add(project);

        if(sampleList!=null){
            for (Integer i=0;i<sampleList.size();i++){
                SimplePickerType thisSample = sampleList.get(i);

                // An empty search shows every sample; otherwise both strings are lowercased so the
                // match ignores case, e.g. search "qz" keeps "Qz-12" and drops "Bt-4".
                if (!searchTextField.getText().equals("")){
                    String lowerName = thisSample.name.toLowerCase();
                    String searchString = searchTextField.getText().toLowerCase();
                    if (lowerName.contains(searchString))
                        listView.getItems().add(thisSample);
                } else
                    listView.getItems().add(thisSample);
            }
        }

    }


    public void setupInterface() throws IOException {


        // The listener rebuilds the list on each keystroke; its listView is created below, before
        // any text can be typed.
        searchTextField = new TextField();
        searchTextField.setPromptText("enter search text...");
        searchTextField.textProperty().addListener((obs, oldText, newText) -> {
            updateList();
        });


        // Only the online branch builds the list; otherwise an error view is shown and listView
        // stays null.
        if (straboREST.isOnline()) {

            listView = new ListView<SimplePickerType>();

            // Any change of selection makes Next visible; this code never hides it again.
            listView.getSelectionModel().selectedItemProperty().addListener(e -> nextButton.setVisible(true));

            listView.setCellFactory(lv -> new ListCell<SimplePickerType>() {
                @Override
                protected void updateItem(SimplePickerType item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty or reused cells are set to "" so they do not keep text from an earlier
                    // item.
                    setText(empty || item == null ? "" : item.getName());
                }
            });


            // Starts as an empty array so the contains check below works when there is no current
            // project.
            String[] currentSampleIds = new String[]{};

            ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
            if (currentProject != null)
                currentSampleIds = currentProject.getSampleIds();


            // ArrayUtils.add on null makes a new one-element array, so this stays null only when
            // no sample qualifies.
            SimplePickerType[] sampleWorkList = null;

            // collect server samples that are not already in the current project
            JsonObject returnJSON = straboREST.getDatasetSpots(currentDataset.id);
            // Walks features, then properties, then samples; a spot missing any level is skipped.
            if (returnJSON.has("features")) {
                spots = returnJSON.get("features").getAsJsonArray();
                for (JsonElement spot : spots) {
                    JsonObject spotObj = spot.getAsJsonObject();
                    if (spotObj.has("properties")) {
                        JsonObject properties = spotObj.get("properties").getAsJsonObject();
                        if (properties.has("samples")) {
                            JsonArray samples = properties.get("samples").getAsJsonArray();
                            for (JsonElement sample : samples) {
                                JsonObject sampleObj = sample.getAsJsonObject();

                                // A sample needs an id plus a label or sample_id_name, and its id
                                // must not be in the project already; e.g. with project ids
                                // {"a1"}, id "a1" is skipped while id "b2" with only
                                // sample_id_name "X-7" is listed as "X-7".
                                if (sampleObj.has("id") && (sampleObj.has("label") || sampleObj.has("sample_id_name")) && !ArrayUtils.contains(currentSampleIds, sampleObj.get("id").getAsString())) {
                                    String sampleId = sampleObj.get("id").getAsString();
                                    String sampleLabel = "";
                                    // label is preferred over sample_id_name for the shown name.
                                    if (sampleObj.has("label")) {
                                        sampleLabel = sampleObj.get("label").getAsString();
                                    } else {
                                        sampleLabel = sampleObj.get("sample_id_name").getAsString();
                                    }

                                    SimplePickerType newSPType = new SimplePickerType(sampleId, sampleLabel);
                                    sampleWorkList = ArrayUtils.add(sampleWorkList, newSPType);

                                }

                            }
                        }
                    }
                }
            }

            VBox contentVBox = new VBox();
            contentVBox.setSpacing(5);


            // The search box is added only when there is at least one sample to filter.
            if(sampleWorkList != null){

                // The array is turned into a List by stringify and a Gson parse, which gives a
                // list that Collections.sort can reorder.
                String groupString = straboMicroUtil.stringify(sampleWorkList);
                Type listType = new TypeToken<List<SimplePickerType>>() {
                }.getType();
                sampleList = new Gson().fromJson(groupString, listType);

                // Sorted once here; updateList keeps this order and only filters it.
                Collections.sort(sampleList, new alphabeticalSimplePickerTypeComparator());

                HBox searchHBox = new HBox();
                searchHBox.setSpacing(5);
                searchHBox.setAlignment(Pos.CENTER_LEFT);

                searchHBox.getChildren().add(new Label("Search:"));
                searchHBox.getChildren().add(searchTextField);

                contentVBox.getChildren().add(searchHBox);

            }

            contentVBox.getChildren().add(listView);
            listViewPane.getChildren().add(contentVBox);


            // Anchoring all four sides makes the content fill and resize with the pane.
            AnchorPane.setRightAnchor(contentVBox, 0.0);
            AnchorPane.setLeftAnchor(contentVBox, 0.0);
            AnchorPane.setTopAnchor(contentVBox, 0.0);
            AnchorPane.setBottomAnchor(contentVBox, 0.0);

            // A double-click acts like Next; the IOException from loading the next screen is only
            // printed because a handler cannot throw it.
            listView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent click) {

                    if (click.getClickCount() == 2) {
                        try {
                            doNext();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // First fill, with empty search text, so every sample is shown.
            updateList();

        } else {

            titleLabel.setText("Network Unavailable");

            VBox errorVBox = new VBox();
            // Keeps the error view wide enough for the wrapped message to read as centred text.
            errorVBox.setMinWidth(580);
            errorVBox.setAlignment(Pos.CENTER);

            Image offlineImage = new Image("org/pritara/images/offline.png");
            ImageView offlineImageView = new ImageView(offlineImage);
            offlineImageView.setFitWidth(200);
            offlineImageView.setFitHeight(200);

            errorVBox.getChildren().add(offlineImageView);

            Label errorLabel = new Label("The PritaRa server is unreachable.\nThis could be caused by your internet connection or the server may be experiencing issues.\nPlease try connecting again later.\n\n");
            errorLabel.setWrapText(true);
            errorLabel.setTextAlignment(TextAlignment.CENTER);
            errorVBox.getChildren().add(errorLabel);

            listViewPane.getChildren().add(errorVBox);
        }

    }

    /**
     * Shared by the Next button and a double-click; without a selection it only prints a message.
     */
    public void doNext() throws IOException{
        System.out.println("Button Clicked");

        SimplePickerType selectedItem = listView.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            System.out.println("id = " + selectedItem.getId());
            // Every entry but the "New Sample..." placeholder goes to the reference micrograph
            // screen with its sample metadata; the placeholder goes to the create-sample screen
            // below.
            if (selectedItem.getId() != "blank") {
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                // The next screen's controller gets the same front-page controller, project,
                // dataset and request type this one received.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectLoadReferenceMicrograph.fxml"));
                Parent parent = loader.load();
                openProjectLoadReferenceMicrograph controller = loader.getController();
                controller.setFrontPageController(frontPageController);
                controller.setProject(currentProject);
                controller.setDataset(currentDataset);
                controller.setRequestType(requestType);

                SampleMetadataType outSample = new SampleMetadataType();

                // Scans the stored spots again for every sample whose id matches; if several spots
                // carry that id, later matches overwrite fields they contain.
                for (JsonElement spot : spots) {
                    JsonObject spotObj = spot.getAsJsonObject();
                    if (spotObj.has("properties")) {
                        JsonObject properties = spotObj.get("properties").getAsJsonObject();
                        if (properties.has("samples")) {
                            JsonArray samples = properties.get("samples").getAsJsonArray();
                            for (JsonElement sample : samples) {
                                JsonObject sampleObj = sample.getAsJsonObject();

                                straboMicroUtil.dumpVar(sampleObj);
                                // Same test as in setupInterface but without the project
                                // exclusion, since only listed ids can be selected here.
                                if (sampleObj.has("id") && (sampleObj.has("label") || sampleObj.has("sample_id_name")) && sampleObj.get("id").getAsString().equals(selectedItem.getId())) {

                                    // get the values from sampleObj

                                    if (sampleObj.has("id"))
                                        outSample.id = sampleObj.get("id").getAsString();
                                    // Label falls back to sample_id_name, as in the listed name.
                                    if (sampleObj.has("label"))
                                        outSample.label = sampleObj.get("label").getAsString();
                                    else if (sampleObj.has("sample_id_name"))
                                        outSample.label = sampleObj.get("sample_id_name").getAsString();

                                    // sampleID falls back to the id; e.g.
                                    // {"id":"s9","sample_id_name":"KB-3"} gives label "KB-3" and
                                    // sampleID "KB-3", while {"id":"s9","label":"L"} gives
                                    // sampleID "s9".
                                    if (sampleObj.has("sample_id_name"))
                                        outSample.sampleID = sampleObj.get("sample_id_name").getAsString();
                                    else
                                        outSample.sampleID = sampleObj.get("id").getAsString();
                                    // Each optional field is copied only when present, so missing
                                    // keys leave SampleMetadataType's own defaults.
                                    if (sampleObj.has("main_sampling_purpose"))
                                        outSample.mainSamplingPurpose = sampleObj.get("main_sampling_purpose").getAsString();
                                    if (sampleObj.has("sample_description"))
                                        outSample.sampleDescription = sampleObj.get("sample_description").getAsString();
                                    if (sampleObj.has("material_type"))
                                        outSample.materialType = sampleObj.get("material_type").getAsString();
                                    if (sampleObj.has("inplaceness_of_sample"))
                                        outSample.inplacenessOfSample = sampleObj.get("inplaceness_of_sample").getAsString();
                                    if (sampleObj.has("oriented_sample"))
                                        outSample.orientedSample = sampleObj.get("oriented_sample").getAsString();
                                    if (sampleObj.has("sample_size"))
                                        outSample.sampleSize = sampleObj.get("sample_size").getAsString();
                                    if (sampleObj.has("degree_of_weathering"))
                                        outSample.degreeOfWeathering = sampleObj.get("degree_of_weathering").getAsString();
                                    if (sampleObj.has("sample_notes"))
                                        outSample.sampleNotes = sampleObj.get("sample_notes").getAsString();
                                    if (sampleObj.has("sample_type"))
                                        outSample.sampleType = sampleObj.get("sample_type").getAsString();
                                    if (sampleObj.has("color"))
                                        outSample.color = sampleObj.get("color").getAsString();
                                    if (sampleObj.has("lithology"))
                                        outSample.lithology = sampleObj.get("lithology").getAsString();
                                    if (sampleObj.has("sample_unit"))
                                        outSample.sampleUnit = sampleObj.get("sample_unit").getAsString();
                                    if (sampleObj.has("other_material_type"))
                                        outSample.otherMaterialType = sampleObj.get("other_material_type").getAsString();
                                    if (sampleObj.has("sample_orientation_notes"))
                                        outSample.sampleOrientationNotes = sampleObj.get("sample_orientation_notes").getAsString();
                                    if (sampleObj.has("other_sampling_purpose"))
                                        outSample.otherSamplingPurpose = sampleObj.get("other_sampling_purpose").getAsString();


                                }
                            }

                        }
                    }
                }
                // Marks the sample as taken from the server before it goes to the next controller.
                outSample.existsOnServer = true;
                controller.setSample(outSample);
                // The next screen replaces this scene in the same stage rather than opening a new
                // window.
                thisStage.setScene(new Scene(parent));

            } else {
                // No sample is passed on this path; the create-sample screen gets only the project
                // context.
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectCreateNewSample.fxml"));
                Parent parent = loader.load();
                openProjectCreateNewSample controller = loader.getController();
                controller.setFrontPageController(frontPageController);
                controller.setProject(currentProject);
                controller.setDataset(currentDataset);
                controller.setRequestType(requestType);
                thisStage.setScene(new Scene(parent));
            }

        } else
            System.out.println("no item selected");
    }

    /**
     * Bound in FXML to the Next button.
     */
    @FXML
    void doNextWindow(ActionEvent event) throws IOException {

        doNext();

    }

    /**
     * Setters must run before setupInterface, which reads currentDataset.id when fetching spots.
     */
    public void setProject(ProjectMetadataType inProject){
        currentProject = inProject;
    }

    public void setDataset(DatasetMetadataType inDataset){
        currentDataset = inDataset;
    }

    /**
     * Not read here; forwarded unchanged to whichever screen doNext opens.
     */
    public void setRequestType(String inRequestType){requestType = inRequestType;}

    public void setFrontPageController(FrontPageController inFrontPageController){frontPageController = inFrontPageController;}

}
