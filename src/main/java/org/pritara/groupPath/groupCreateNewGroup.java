/*
 * Lets the user type a group name and then either renames an existing group, creates a group and
 * attaches the given micrographs to it at once, or builds an unsaved group and moves on to the
 * micrograph picker in the same window. The caller picks the mode through the setters before the
 * user presses Next. The edit flag is checked first, then goToPickMicrograph. initialize hooks a
 * listener so the Next button is shown only while the name field has text. setupInterface prepares
 * edit mode and needs editGroupId set first. setupBack refills the name when the picker's Back
 * button rebuilds this screen.
 */
package org.pritara.groupPath;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.GroupMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class groupCreateNewGroup {

    @FXML private TextField groupName;
    @FXML private Button cancelButton;
    @FXML private Button nextButton;
    @FXML private Label topLabel;


    /**
     * Every branch of doNext calls into this controller, so it has to be set before Next is
     * pressed.
     */
    FrontPageController frontPageController = null;
    /**
     * Micrograph ids handed to receiveMicrographsForGroups when the group is created directly;
     * they are not forwarded to the picker.
     */
    String[] micrographArray = null;
    /**
     * When true, Next opens the micrograph picker instead of saving the group here.
     */
    Boolean goToPickMicrograph = false;

    /**
     * Unsaved group carried back from the picker; setBackGroup must run before setupBack reads its
     * name.
     */
    GroupMetadataType backGroup = null;
    public void setupBack() {
        groupName.setText(backGroup.name);
    }

    @FXML
    void doCancel(ActionEvent event) {
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        thisStage.close();
    }

    /**
     * Checked before goToPickMicrograph in doNext, so edit mode takes precedence over both create
     * paths.
     */
    Boolean isEditGroupName = false;
    String editGroupId = null;

    /**
     * Edit-mode setup: retitles the window, relabels Next as Save and prefills the field with the
     * stored name of the group looked up by editGroupId.
     */
    public void setupInterface() throws IOException {
        topLabel.setText("Edit Group Name");
        nextButton.setText("Save");

        GroupMetadataType editGroup = straboMicroData.getGroup(editGroupId);
        groupName.setText(editGroup.name);
        nextButton.setVisible(true);


    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        // An empty name does nothing and leaves the window open.
        if (!(groupName.getText().equals(""))) {

            if (isEditGroupName) {
                System.out.println("save group name and close.");
                // Rename path: only the id and the new text go to the front page; nothing is
                // written to straboMicroData here.
                frontPageController.receiveEditedGroupName(editGroupId, groupName.getText());
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                thisStage.close();
            } else

            if (goToPickMicrograph.equals(false)) {
                // Direct path: the group gets a fresh id and is saved and shown on the front page
                // before the micrographs are linked to it as a one-element group array.
                String newGroupId = straboMicroUtil.getNewId();

                GroupMetadataType newGroup = new GroupMetadataType();
                newGroup.setId(newGroupId);
                newGroup.setName(groupName.getText());
                straboMicroData.saveNewGroup(newGroup);

                String[] outGroups = new String[]{newGroupId};
                frontPageController.addGroupToInterface(newGroup);
                frontPageController.receiveMicrographsForGroups(micrographArray, outGroups);
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                thisStage.close();
            } else {
                Stage thisStage = (Stage) nextButton.getScene().getWindow();
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/groupSelectMicrograph.fxml"));
                Parent parent = loader.load();
                groupSelectMicrograph controller = loader.<groupSelectMicrograph>getController();

                String newGroupId = straboMicroUtil.getNewId();

                // The group is only saved once micrographs have been picked
                GroupMetadataType newGroup = new GroupMetadataType();
                newGroup.setId(newGroupId);
                newGroup.setName(groupName.getText());


                // "newGroup" lets the picker's Back button rebuild this screen, and setNewGroup
                // makes the picker save the group once micrographs are chosen.
                String[] outGroups = new String[]{newGroupId};
                controller.setBackTo("newGroup");
                controller.setFrontPageController(frontPageController);
                controller.setGroupArray(outGroups);
                controller.setNewGroup(newGroup);
                controller.setupInterface();
                controller.enableBackButton();
                thisStage.setScene(new Scene(parent));
            }
        }
    }

    @FXML
    public void initialize() throws IOException {

        // Keeps Next in step with the field: typing "A" shows it, and deleting back to "" hides it
        // again.
        groupName.textProperty().addListener((obs, old, niu) -> {
            if (!(groupName.getText().equals(""))) {
                nextButton.setVisible(true);
            } else {
                nextButton.setVisible(false);
            }
        });
        // The field starts empty, so Next starts hidden.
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

    public void setBackGroup(GroupMetadataType backGroup) {
        this.backGroup = backGroup;
    }

    public void setEditGroupName(Boolean editGroupName) {
        isEditGroupName = editGroupName;
    }

    public void setEditGroupId(String editGroupId) {
        this.editGroupId = editGroupId;
    }
}
