/*
 * Last step of the grouping flow: lists micrographs to attach to the groups in groupArray. Next or
 * a double-click saves and shows any pending newGroup, sends the chosen micrograph ids and the
 * group ids to the front page, and closes the window. Cancel closes the window, unless
 * enableBackButton has run; then it acts as Back and rebuilds the earlier screen named by backTo
 * in the same stage. Callers set groupArray, backTo and newGroup, then call setupInterface and
 * enableBackButton.
 */
package org.pritara.groupPath;

import java.io.IOException;

import javafx.beans.Observable;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.FrontPageController;
import org.pritara.datatypes.GroupMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class groupSelectMicrograph {

    @FXML private AnchorPane listViewPane;
    @FXML private Button cancelButton;
    @FXML private Button nextButton;

    FrontPageController frontPageController = null;
    /**
     * Group ids the micrographs are attached to; a single id also filters the list.
     */
    String[] groupArray = null;
    /**
     * Pending group from the create screen; it is saved only when Next succeeds with a selection.
     */
    GroupMetadataType newGroup = null;
    ListView<SimplePickerType> listView;

    /**
     * Set by enableBackButton; it decides whether Cancel closes the window or goes back.
     */
    Boolean backEnabled = false;
    /**
     * Read only when backEnabled is true: "newGroup" or "selectGroup".
     */
    String backTo = null;

    @FXML void doCancel(ActionEvent event) throws IOException {
        if (!backEnabled) {
            System.out.println("Cancel Button Pressed.");
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();
        } else {
            System.out.println("go back");
            // Any value other than the two names leaves the window as it is.
            if (backTo.equals("newGroup")) {

                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupCreateNewGroup.fxml"));
                Parent parent = loader.load();
                groupCreateNewGroup controller = loader.<groupCreateNewGroup>getController();

                controller.setFrontPageController(frontPageController);
                // Hands back the pending group so setupBack can refill its name.
                // goToPickMicrograph is true so Next returns here, and that Next builds a new
                // group with a fresh id.
                controller.setBackGroup(newGroup);
                controller.setGoToPickMicrograph(true);

                controller.setupBack();
                thisStage.setScene(new Scene(parent));
            } else

            if (backTo.equals("selectGroup")) {

                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupSelectGroup.fxml"));
                Parent parent = loader.load();
                groupSelectGroup controller = loader.<groupSelectGroup>getController();

                controller.setFrontPageController(frontPageController);
                // The rebuilt group list gets no micrographArray, so it is not filtered.
                controller.setGoToPickMicrograph(true);

                controller.setupInterface();
                thisStage.setScene(new Scene(parent));
            }
        }
    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        doNextWindow();
    }



    public void doNextWindow() throws IOException {
        // Collects the ids of the selected micrograph rows into a new array.
        ObservableList<SimplePickerType> selectedIndices = listView.getSelectionModel().getSelectedItems();

        String[] selectedMicrographs = new String[0];
        for (SimplePickerType thisGroup: selectedIndices) {
            selectedMicrographs = ArrayUtils.add(selectedMicrographs, thisGroup.id);
        }
        // With nothing selected nothing happens and the window stays open.
        if (selectedMicrographs.length>0) {

            // The new group is saved and added to the interface before the micrographs are sent;
            // on that path groupArray holds its id.
            if (newGroup!=null) {
                straboMicroData.saveNewGroup(newGroup);
                frontPageController.addGroupToInterface(newGroup);
            }
            frontPageController.receiveMicrographsForGroups(selectedMicrographs, groupArray);
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            thisStage.close();
        }
    }

    /**
     * Empty; the list is built in setupInterface once the setters have run.
     */
    @FXML public void initialize() throws IOException {

    }

    /**
     * Must run after FXML loading, since it relabels cancelButton as Back.
     */
    public void enableBackButton() {
        backEnabled = true;
        cancelButton.setText("Back");
    }

    public void setupInterface() throws IOException {
        listView = new ListView<SimplePickerType>();

        listView.setCellFactory(lv -> new ListCell<SimplePickerType>() {
            @Override
            protected void updateItem(SimplePickerType item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? "" : item.getName());
            }
        });
        listView.getSelectionModel().selectedItemProperty().addListener(
                (Observable e) -> {
                    nextButton.setVisible(true);
                });

        // Filtering happens only for exactly one group: with {"g1"}, only micrographs for which
        // groupHasMicrograph("g1", micrograph.id) is false are listed; null or several ids list
        // every micrograph.
        SimplePickerType[] micrographsForPicker = straboMicroUtil.getMicrographsForPicker();
        Boolean limitResults = false;
        if (groupArray != null) {
            if (groupArray.length == 1) {
                System.out.println("Limit Results!");
                limitResults = true;
            } else {
                System.out.println("Dont limit results " + groupArray.length);
            }
        }
        if (limitResults.equals(true)) {
            String lookGroupId = groupArray[0];
            for (SimplePickerType micrograph : micrographsForPicker) {
                if (!straboMicroUtil.groupHasMicrograph(lookGroupId, micrograph.id)) {
                    listView.getItems().add(micrograph);
                }
            }
        } else {
            for (SimplePickerType micrograph : micrographsForPicker) {
                listView.getItems().add(micrograph);
            }
        }
        // Zero anchors below make the code-built list fill listViewPane.
        listViewPane.getChildren().add(listView);

        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        AnchorPane.setRightAnchor(listView, 0.0);
        AnchorPane.setLeftAnchor(listView, 0.0);
        AnchorPane.setTopAnchor(listView, 0.0);
        AnchorPane.setBottomAnchor(listView, 0.0);

        listView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent click) {
                // A double-click finishes the same way as Next; the IOException is printed because
                // the handler cannot throw it.
                if (click.getClickCount() == 2) {
                    try {
                        doNextWindow();
                    }
                    catch (IOException e)
                    { e.printStackTrace();}
                }
            }
        });
        // Hidden until the selection listener reveals it.
        nextButton.setVisible(false);
    }

    public void setFrontPageController(FrontPageController inFrontPageController) {
        frontPageController = inFrontPageController;
    }

    public void setGroupArray(String[] inGroupArray) {
        groupArray = inGroupArray;
    }

    public void setBackTo(String backTo) {
        this.backTo = backTo;
    }

    public void setNewGroup(GroupMetadataType inNewGroup) {
        newGroup = inNewGroup;
    }
}
