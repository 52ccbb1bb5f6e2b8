/*
 * Shows a multi-select list of groups, headed by a "Create New Group..." entry, and routes the
 * choice on Next or on a double-click. doNextWindow turns the selected rows into an array of group
 * ids. It then opens the create-group screen, opens the micrograph picker, or sends
 * micrographArray and the chosen ids straight to the front page and closes. The list is built in
 * code by setupInterface, which reads micrographArray, so the setters must be called before it.
 * When exactly one micrograph is given, groups that already hold it are left out.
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
import org.pritara.datatypes.SimplePickerType;
import org.pritara.util.straboMicroUtil;

public class groupSelectGroup {

    @FXML private AnchorPane listViewPane;
    @FXML private Button cancelButton;
    @FXML private Button nextButton;


    FrontPageController frontPageController = null;
    /**
     * Created by setupInterface, not by FXML, so doNextWindow only works after setupInterface has
     * run.
     */
    ListView<SimplePickerType> listView;
    /**
     * Micrograph ids to attach; a single id also filters the group list.
     */
    String[] micrographArray = null;
    Boolean goToPickMicrograph = false;



    @FXML void doCancel(ActionEvent event) {
        System.out.println("Cancel Button Pressed.");
        Stage thisStage = (Stage)nextButton.getScene().getWindow();
        thisStage.close();
    }
    @FXML
    void doNext(ActionEvent event) throws IOException {
        doNextWindow();
    }


    /**
     * Shared by the Next button and a double-click on the list.
     */
    public void doNextWindow() throws IOException {
        ObservableList<SimplePickerType> selectedIndices = listView.getSelectionModel().getSelectedItems();

        // ArrayUtils.add returns a new, longer array each time; selecting groups g1 and g2 gives
        // {"g1", "g2"}.
        String[] selectedGroups = new String[0];
        for (SimplePickerType thisGroup: selectedIndices) {
            selectedGroups = ArrayUtils.add(selectedGroups, thisGroup.id);
        }

        // With nothing selected a message is printed and the window stays open.
        if (selectedGroups.length>0) {
            // "blank" is the "Create New Group..." entry
            if (ArrayUtils.contains(selectedGroups, "blank")) {

                // Other groups selected together with the blank entry are not passed on; the
                // create screen gets only the flags and the micrographs.
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupCreateNewGroup.fxml"));
                Parent parent = loader.load();
                groupCreateNewGroup controller = loader.<groupCreateNewGroup>getController();

                controller.setFrontPageController(frontPageController);
                controller.setGoToPickMicrograph(goToPickMicrograph);
                controller.setMicrographArray(micrographArray);
                thisStage.setScene(new Scene(parent));
            } else

            if (goToPickMicrograph.equals(true)) {
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupSelectMicrograph.fxml"));
                Parent parent = loader.load();
                groupSelectMicrograph controller = loader.<groupSelectMicrograph>getController();

                controller.setFrontPageController(frontPageController);
                controller.setBackTo("selectGroup");
                controller.setGroupArray(selectedGroups);
                controller.setupInterface();
                controller.enableBackButton();
                thisStage.setScene(new Scene(parent));
            } else {
                // Direct path: both arrays go to the front page in one call, then the window
                // closes.
                frontPageController.receiveMicrographsForGroups(micrographArray, selectedGroups);
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                thisStage.close();
            }
        } else {
            System.out.println("No group selected.");
        }
    }


    /**
     * Empty because the list depends on values the setters supply, and those run after FXMLLoader
     * has already called initialize.
     */
    @FXML public void initialize() throws IOException {

    }

    public void setupInterface() throws IOException {
        listView = new ListView<SimplePickerType>();

        // Any change of selection reveals Next; it is not hidden again when the selection is
        // cleared.
        listView.getSelectionModel().selectedItemProperty().addListener(
                (Observable e)->{
                    nextButton.setVisible(true);
                });

        // Shows each item's name and blanks empty or reused cells so no stale text is left.
        listView.setCellFactory(lv -> new ListCell<SimplePickerType>() {
            @Override
            protected void updateItem(SimplePickerType item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? "" : item.getName());
            }
        });

        // The id "blank" marks this row for doNextWindow; it is added first, so it heads the list.
        SimplePickerType dataset = new SimplePickerType("blank", "Create New Group...");
        listView.getItems().add(dataset);

        SimplePickerType[] groupsForPicker = straboMicroUtil.getGroupsForPicker();
        Boolean limitResults = false;
        // Filtering happens only for exactly one micrograph: with {"m1"}, only groups for which
        // groupHasMicrograph(group.id, "m1") is false are listed; null or several ids list every
        // group.
        if (micrographArray != null) {
            if (micrographArray.length == 1) {
                System.out.println("Limit Results!");
                limitResults = true;
            } else {
                System.out.println("Dont limit results " + micrographArray.length);
            }
        }
        if (limitResults.equals(true)) {
            String lookMicrographid = micrographArray[0];
            for (SimplePickerType group : groupsForPicker) {
                if (!straboMicroUtil.groupHasMicrograph(group.id, lookMicrographid)) {
                    listView.getItems().add(group);
                }
            } } else {
            for (SimplePickerType group : groupsForPicker) {
                listView.getItems().add(group);
            }

        }
        listViewPane.getChildren().add(listView);

        // Multiple selection lets several groups receive the same micrographs in one pass.
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Zero anchors on all four sides make the list fill listViewPane.
        AnchorPane.setRightAnchor(listView, 0.0);
        AnchorPane.setLeftAnchor(listView, 0.0);
        AnchorPane.setTopAnchor(listView, 0.0);
        AnchorPane.setBottomAnchor(listView, 0.0);

        listView.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent click) {
                // A double-click runs the same routing as Next; the handler cannot throw
                // IOException, so it is printed instead.
                if (click.getClickCount() == 2) {
                    try {
                        doNextWindow();
                    }
                    catch (IOException e)
                    { e.printStackTrace();}
                }
            }
        });
        // Hidden until the first selection change.
        nextButton.setVisible(false);
    }

    public void setFrontPageController(FrontPageController inFrontPageController) {
        frontPageController = inFrontPageController;
    }

    public void setMicrographArray(String[] inMicrographArray) {
        micrographArray = inMicrographArray;
    }

    public void setGoToPickMicrograph(Boolean inValue) {
        goToPickMicrograph = inValue;
    }

}
