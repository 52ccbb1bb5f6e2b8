package org.pritara.linksInfo;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.LinkType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;

/**
 * Controller of editLinksInfo.fxml: lists the links (label and URL) of one micrograph or spot, and
 * adds, edits and deletes them. Changes are kept in a copy of the links until Save writes them to
 * the project; Cancel drops them.
 */
public class editLinksInfo {

    public FrontPageController frontPageController;
    public MicrographMetadataType currentMicrograph;
    public SpotMetadataType currentSpot;
    public String editLevel;

    public LinkType[] currentLinks = null;

    /**
     * Row of the link being edited in the entry fields, or null while a new link is entered.
     */
    Integer editRowNum = null;

    @FXML
    private VBox linksVBox;

    @FXML
    private TextField linkLabelTextField;

    @FXML
    private TextField linkURLTextField;

    @FXML
    private Button addButton;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    /**
     * Sets up the interface and lists the links the micrograph or spot already has. The front page
     * controller, the micrograph or spot and the edit level must be set first.
     */
    public void doSetup() {
        // Save appears after an add, edit or delete; Add once both fields have text.
        nextButton.setVisible(false);
        addButton.setDisable(true);

        linkLabelTextField.textProperty().addListener((obser, oldValue, newValue) -> updateAddButton());
        linkURLTextField.textProperty().addListener((obser, oldValue, newValue) -> updateAddButton());

        // A copy, so nothing changes in the micrograph or spot until Save.
        if (editLevel.equals("micrograph")) {
            if (currentMicrograph.links != null) {
                currentLinks = ArrayUtils.clone(currentMicrograph.links);
            }
        } else if (editLevel.equals("spot")) {
            if (currentSpot.links != null) {
                currentLinks = ArrayUtils.clone(currentSpot.links);
            }
        }
        updateLinkList();
    }

    /**
     * Add (or Update while a link is edited) is enabled when both label and URL have text.
     */
    public void updateAddButton() {
        addButton.setDisable(linkLabelTextField.getText().trim().equals("") || linkURLTextField.getText().trim().equals(""));
    }

    /**
     * Adds a new link from the entry fields, or writes them back into the link being edited.
     */
    @FXML
    void doAddLink(ActionEvent event) {
        LinkType thisLink = new LinkType();
        thisLink.label = linkLabelTextField.getText().trim();
        thisLink.url = linkURLTextField.getText().trim();
        if (editRowNum != null) {
            // A new object replaces the edited one, so the micrograph's or spot's own link
            // objects stay as they were until Save.
            currentLinks[editRowNum] = thisLink;
        } else {
            // ArrayUtils.add on a null array gives a one-element array.
            currentLinks = ArrayUtils.add(currentLinks, thisLink);
        }

        resetInterface();
        updateLinkList();
        nextButton.setVisible(true);
    }

    /**
     * Loads the link at rownum into the entry fields; Update then writes it back.
     */
    public void doEditLink(int rownum) {
        editRowNum = rownum;
        linkLabelTextField.setText(currentLinks[rownum].label);
        linkURLTextField.setText(currentLinks[rownum].url);
        addButton.setText("Update");
        updateLinkList();
    }

    /**
     * Asks, then removes the link at rownum from the list.
     */
    public void doDeleteLink(int rownum) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this link?");
        alert.showAndWait()
                .filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    currentLinks = ArrayUtils.remove(currentLinks, rownum);
                    // Row numbers move after a delete, so an edit in progress is dropped.
                    resetInterface();
                    updateLinkList();
                    nextButton.setVisible(true);
                });
    }

    /**
     * Empties the entry fields and leaves edit mode.
     */
    public void resetInterface() {
        editRowNum = null;
        linkLabelTextField.setText("");
        linkURLTextField.setText("");
        addButton.setText("Add");
        addButton.setDisable(true);
    }

    /**
     * Rebuilds the list: one row per link with its label, URL, an edit icon and a delete icon.
     * Grid row i is index i of currentLinks.
     */
    public void updateLinkList() {
        linksVBox.getChildren().clear();

        if (currentLinks == null || currentLinks.length == 0) {
            linksVBox.getChildren().add(new Label("No links yet."));
            return;
        }

        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(3);

        Image editImage = new Image("org/pritara/images/icons8-edit-64.png");
        Image deleteImage = new Image("org/pritara/images/icons8-delete-64.png");

        for (int i = 0; i < currentLinks.length; i++) {
            final int finalI = i;

            Label linkLabel = new Label(currentLinks[i].label);
            // The link being edited is shown in bold.
            if (editRowNum != null && editRowNum == i) {
                linkLabel.setStyle("-fx-font-weight: bold;");
            }
            gridPane.add(linkLabel, 0, i, 1, 1);

            Label urlLabel = new Label(currentLinks[i].url);
            gridPane.add(urlLabel, 1, i, 1, 1);

            ImageView editImageView = new ImageView(editImage);
            editImageView.setFitWidth(15);
            editImageView.setFitHeight(15);
            editImageView.setOnMouseClicked(e -> doEditLink(finalI));
            editImageView.setPickOnBounds(true);
            gridPane.add(editImageView, 2, i, 1, 1);

            ImageView deleteImageView = new ImageView(deleteImage);
            deleteImageView.setFitWidth(15);
            deleteImageView.setFitHeight(15);
            deleteImageView.setOnMouseClicked(e -> doDeleteLink(finalI));
            deleteImageView.setPickOnBounds(true);
            gridPane.add(deleteImageView, 3, i, 1, 1);
        }

        linksVBox.getChildren().add(gridPane);
    }

    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Saves the links to the project, marks it unsaved and redraws the details pane.
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {
        if (editLevel.equals("spot")) {
            straboMicroData.saveSpotLinksInfo(currentLinks, currentSpot.id);
            frontPageController.setNeedToSave(true);
            frontPageController.showSpotDetails(currentSpot);
        } else if (editLevel.equals("micrograph")) {
            straboMicroData.saveMicrographLinksInfo(currentLinks, currentMicrograph.id);
            frontPageController.setNeedToSave(true);
            frontPageController.showMicrographDetails();
        }

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    public void setFrontPageController(FrontPageController frontPageController) {this.frontPageController = frontPageController;}
    public void setCurrentMicrograph(MicrographMetadataType currentMicrograph) {this.currentMicrograph = currentMicrograph;}
    public void setCurrentSpot(SpotMetadataType currentSpot) {this.currentSpot = currentSpot;}
    public void setEditLevel(String editLevel) {this.editLevel = editLevel;}

}
