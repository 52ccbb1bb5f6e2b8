/*
 * Lets the user choose an instrument from a list fetched through straboREST and hands the chosen
 * instrument id to an openProjectInstrumentAndImageInfo controller. initialize runs when the FXML
 * loads. If the service is online, it builds a ListView of id and name pairs from the returned
 * JSON array; otherwise it shows an offline image and a message. Selecting an item reveals the
 * next button, and either that button or a double-click calls doNext, which passes the selected id
 * back and closes the window. The image info controller must be set through its setter before
 * doNext runs.
 */
package org.pritara.openProjectPath;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;

import org.pritara.datatypes.SimplePickerType;
import org.pritara.straboREST.straboREST;

/**********************************************************************************************************************
 * Find Instrument in Database
 *********************************************************************************************************************/
public class openProjectFindInstrumentInDatabase {
    /**
     * Created only in the online branch of initialize and read by doNext and doListTest; it stays
     * null when the service was offline.
     */
    ListView<SimplePickerType> listView;
    /**
     * Raw JSON array from straboREST.getInstruments; each element is read as an object with "id"
     * and "name" entries.
     */
    JsonArray instruments = null;

    openProjectInstrumentAndImageInfo imageInfoController = null;

    // These fields will pick up the FXML documents elements:
    // To pick up an FXML component, apply @FXML
    // e.g. @FXML Label welcomeLabel = null; will match against <label id="welcomeLabel"/>
    //
    @FXML
    private Button nextButton;

    @FXML
    private AnchorPane listViewPane;

    @FXML
    private Label topLabel;


    /**********************************************************************************************************************
     * Button Handlers
     * These methods are called when a button is pressed
     *********************************************************************************************************************/
    @FXML
    void doNextWindow(ActionEvent event) throws IOException {
        doNext();
    }

    @FXML
    void doListTest(ActionEvent event) {
        // Writes the selected item's id, or a notice, to standard output and changes nothing else.
        System.out.println("Button Clicked");

        SimplePickerType selectedItem = listView.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            System.out.println("id = " + selectedItem.getId());
        } else {
            System.out.println("no item selected");
        }

    }

    @FXML
    void doCancel(ActionEvent event) {
        System.out.println("Cancel Button Pressed.");
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**********************************************************************************************************************
     * Instantiation and Initialization Methods
     * These methods are called when the controller is instantiated and initialized
     *********************************************************************************************************************/

    public openProjectFindInstrumentInDatabase() throws IOException {

    }

    /**
     * FXMLLoader calls this after field injection, so listViewPane, topLabel and nextButton are
     * available, but imageInfoController has not been set yet.
     */
    @FXML
    public void initialize() throws IOException {

        if (straboREST.isOnline()) {

            listView = new ListView<>();

            // Set selection action
            listView.getSelectionModel().selectedItemProperty().addListener(( e ) -> {
                // Runs on every selection change, so the button appears with the first selection
                // and nothing here hides it again.
                nextButton.setVisible(true);
            });

            // Set cell update factory
            listView.setCellFactory(lv -> new ListCell<SimplePickerType>() {
                @Override
                protected void updateItem(SimplePickerType item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty or reused cells are cleared to blank text; filled cells show only the
                    // name, while the id stays in the item.
                    setText(empty || item == null ? "" : item.getName());
                }
            });

            instruments = straboREST.getInstruments();

            for (JsonElement inst: instruments
            ) {

                JsonObject instrumentObj = inst.getAsJsonObject();
                // If an entry lacks "name" or "id", Gson's get returns null and the chained call
                // throws, which ends initialize.
                String instrumentName = instrumentObj.get("name").getAsString();
                String instrumentId = instrumentObj.get("id").getAsString();

                listView.getItems().add(new SimplePickerType(instrumentId, instrumentName));
            }

            // Add the list view to the scene:
            listViewPane.getChildren().add(listView);
            // Zero anchors on all four sides stretch the list to fill the pane.
            AnchorPane.setRightAnchor(listView, 0.0);
            AnchorPane.setLeftAnchor(listView, 0.0);
            AnchorPane.setTopAnchor(listView, 0.0);
            AnchorPane.setBottomAnchor(listView, 0.0);

            listView.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent click) {

                    // Single clicks only change the selection; a double-click acts like the next
                    // button.
                    if (click.getClickCount() == 2) {
                        try {
                            doNext();
                        } catch (IOException e) {
                            // An IOException is printed, and the window stays open.
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
        else {

            topLabel.setText("Network Unavailable");

            VBox errorVBox = new VBox();
            errorVBox.setMinWidth(580);
            errorVBox.setAlignment(Pos.CENTER);
            // The string has no URL scheme, so the image is loaded from that classpath location.
            Image offlineImage = new Image("org/pritara/images/offline.png");
            ImageView offlineImageView = new ImageView(offlineImage);
            offlineImageView.setFitWidth(200);
            offlineImageView.setFitHeight(200);
            errorVBox.getChildren().add(offlineImageView);
            Label errorLabel = new Label("The PritaRa server is unreachable.\n" +
                    "This could be caused by your internet connection or the server may be experiencing issues.\n" +
                    "Please try connecting again later.\n\n");
            errorLabel.setWrapText(true);
            errorLabel.setTextAlignment(TextAlignment.CENTER);
            errorVBox.getChildren().add(errorLabel);

            listViewPane.getChildren().add(errorVBox);
        }


    }

    public void doNext() throws IOException {

        SimplePickerType selectedItem = listView.getSelectionModel().getSelectedItem();
        if (selectedItem != null) {
            // An item whose id is "blank" is ignored: nothing is sent and the window stays open.
            if(!"blank".equals(selectedItem.getId())){

                imageInfoController.doReceiveInstrumentFromDatabase(selectedItem.getId());

                // The window closes only after the id has been handed to the image info
                // controller.
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                thisStage.close();

            }
        } else {
            System.out.println("no item selected");
        }

    }

    public openProjectInstrumentAndImageInfo getImageInfoController() {
        return imageInfoController;
    }

    public void setImageInfoController(openProjectInstrumentAndImageInfo imageInfoController) {
        this.imageInfoController = imageInfoController;
    }
}
