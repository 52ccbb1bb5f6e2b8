/*
 * Lets the user mark which corner of a micrograph image is its top, as one step in a chain of
 * screens that share one window. The previous screen calls the setters and then setupInterface.
 * setupInterface scales the image into a grid cell and joins four radio buttons into one toggle
 * group, with upper-left preselected. doNext writes the chosen corner code into the micrograph's
 * orientation info and loads the scale screen, while doCancel loads the orientation screen
 * instead. Both handlers build the next controller the same way: load the FXML, copy the carried
 * state across with setters, call setupInterface, then swap the scene on the current stage.
 */
package org.pritara.openProjectPath;

import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;

/**********************************************************************************************************************
 * Define Top Corner
 *********************************************************************************************************************/
public class openProjectDefineTopCorner {

    // Document element variables:
    //

    FrontPageController frontPageController = null;

    /**
     * Project context handed in by the previous screen and only forwarded by this class, except
     * the micrograph, whose orientationInfo.topCorner doNext overwrites.
     */
    ProjectMetadataType       currentProject       = null;
    DatasetMetadataType       currentDataset       = null;
    SampleMetadataType        currentSample        = null;
    MicrographMetadataType    currentMicrograph    = null;
    /**
     * Must be set before setupInterface, which reads its width and height; doNext also forwards it
     * to the scale screen.
     */
    Image                     currentMicrographImage  = null;
    File                      currentFile          = null;
    VBox                      vBox                 = null;
    /**
     * Stays "unset" unless setRequestType is called; both handlers forward whatever value is held.
     */
    String requestType   = "unset";
    Integer thumbnailWidth = 50;
    String locationMethod = null;
    StackPane sideBarStackPane = null;

    /**
     * Only relayed back to the orientation screen by doCancel, together with backLocationMethod;
     * doNext forwards neither.
     */
    Boolean locationEdit = false;
    String backLocationMethod = null;

    /**
     * setupInterface adds all four corner buttons to this group, so selecting one clears the
     * others.
     */
    ToggleGroup cornerToggleGroup = new ToggleGroup();

    // These fields will pick up the FXML documents elements:
    // To pick up an FXML component, apply @FXML
    // e.g. @FXML Label welcomeLabel = null; will match against <label id="welcomeLabel"/>
    //
    @FXML
    private Button nextButton;

    @FXML
    private Button cancelButton;

    @FXML
    private GridPane imageGridPane;

    @FXML
    private RadioButton ulRadioButton;

    @FXML
    private RadioButton urRadioButton;

    @FXML
    private RadioButton llRadioButton;

    @FXML
    private RadioButton lrRadioButton;

    @FXML
    private ColumnConstraints columnTwoConstraints;

    @FXML
    private RowConstraints rowTwoConstraints;

    @FXML
    private VBox mainVBox;

    /**********************************************************************************************************************
     * Button Handlers
     * These methods are called when a button is pressed
     *********************************************************************************************************************/

    /**
     * Handle Back button
     */
    @FXML
    void doCancel(ActionEvent event) throws IOException {

        // Returns to the orientation screen in the same window; setupInterface labels this button
        // "Back". The back location method handed in earlier is passed back on.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        // The controller exists only after load(), and setupInterface is called after every setter
        // so it sees the carried state.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectReferenceMicrographOrientation.fxml"));
        Parent parent = loader.load();
        openProjectReferenceMicrographOrientation controller = (openProjectReferenceMicrographOrientation) loader.getController();
        controller.setFrontPageController(frontPageController);
        controller.setProject(currentProject);
        controller.setDataset(currentDataset);
        controller.setSample(currentSample);
        controller.setFile(currentFile);
        controller.setvBox(vBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setBackLocationMethod(backLocationMethod);
        controller.setMicrograph(currentMicrograph);
        controller.setLocationEdit(locationEdit);

        controller.setupInterface();

        // Show the orientation window to the user.
        thisStage.setScene(new Scene(parent));

    }

    /**
     * Handle Next button
     */
    @FXML
    void doNext(ActionEvent event) throws IOException {

        // The toggle group allows at most one selected button and setupInterface preselects ul, so
        // normally one branch runs; if none were selected, the previous topCorner value would
        // stay.
        if (ulRadioButton.isSelected()) {
            currentMicrograph.orientationInfo.topCorner = "ul";
        }
        else if (urRadioButton.isSelected()) {
            currentMicrograph.orientationInfo.topCorner = "ur";
        }
        else if (llRadioButton.isSelected()) {
            currentMicrograph.orientationInfo.topCorner = "ll";
        }
        else if (lrRadioButton.isSelected()) {
            currentMicrograph.orientationInfo.topCorner = "lr";
        }

        // The stage is reached through nextButton's scene and reused, so the scale screen replaces
        // this one instead of opening a new window.
        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectSetMicrographScale.fxml"));
        Parent parent = loader.load();
        // Unlike doCancel, this forwards the image and the side bar pane but not locationEdit or
        // backLocationMethod.
        openProjectSetMicrographScale controller = (openProjectSetMicrographScale) loader.getController();
        controller.setFrontPageController(frontPageController);
        controller.setProject(currentProject);
        controller.setDataset(currentDataset);
        controller.setSample(currentSample);
        controller.setFile(currentFile);
        controller.setvBox(vBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setMicrograph(currentMicrograph);
        controller.setMicrographImage(currentMicrographImage);
        controller.setSideBarStackPane(sideBarStackPane);

        controller.setupInterface();

        // Show the scale window to the user.
        thisStage.setScene(new Scene(parent));

    }

    /**********************************************************************************************************************
     * Initialization Methods
     * This methods are called to set up the interface for a file
     *********************************************************************************************************************/

    public void setupInterface() {

        ImageView micrographImageView = new ImageView(currentMicrographImage);
        // The longer side is fitted to 400 and the other side is scaled by the aspect ratio: a
        // 1000x500 image has ratio 0.5 and becomes 400x200, and a 500x1000 image becomes 200x400.
        // A square image takes the else branch and becomes 400x400.
        Double imageRatio = null;
        Double newImageWidth = null;
        Double newImageHeight = null;

        // Shrink the image to fit the window:
        //
        if (currentMicrographImage.getWidth() > currentMicrographImage.getHeight()) {
            imageRatio = currentMicrographImage.getHeight()/currentMicrographImage.getWidth();
            newImageWidth = 400.0;
            newImageHeight = 400.0 * imageRatio;
        }
        else {
            imageRatio = currentMicrographImage.getWidth()/currentMicrographImage.getHeight();
            newImageHeight = 400.0;
            newImageWidth = 400.0 * imageRatio;
        }

        micrographImageView.setFitWidth(newImageWidth);
        micrographImageView.setFitHeight(newImageHeight);

        // Equal min and max on the second row and column make that grid cell exactly as large as
        // the scaled image.
        rowTwoConstraints.setMaxHeight(newImageHeight);
        rowTwoConstraints.setMinHeight(newImageHeight);

        columnTwoConstraints.setMaxWidth(newImageWidth);
        columnTwoConstraints.setMinWidth(newImageWidth);

        // The left margin shrinks as the image widens: a width of 400 gives (708 - 400 - 50) / 2 =
        // 129, and a width of 200 gives 229.
        Double sideMargin = (708 - newImageWidth - 50)/2;

        // Set the VBox margins:
        VBox mainVBox = this.mainVBox;
        // The insets are top 5, right 20, bottom 20, and the computed margin on the left.
        VBox.setMargin(imageGridPane, new Insets(5, 20, 20, sideMargin));

        // Column 1, row 1 is the cell sized by columnTwoConstraints and rowTwoConstraints above.
        imageGridPane.add(micrographImageView, 1,1,1,1);

        ulRadioButton.setToggleGroup(cornerToggleGroup);
        urRadioButton.setToggleGroup(cornerToggleGroup);
        llRadioButton.setToggleGroup(cornerToggleGroup);
        lrRadioButton.setToggleGroup(cornerToggleGroup);

        // Preselecting ul gives doNext a corner even if the user changes nothing.
        ulRadioButton.setSelected(true);
        cancelButton.setText("Back");


    }


    /**********************************************************************************************************************
     * Utility Methods
     * These methods are for getting information from different FX controllers
     *********************************************************************************************************************/

    public void setProject(ProjectMetadataType inProject) {currentProject = inProject;}
    /**
     * The screen that loads this view calls these setters before setupInterface; each one stores
     * the reference it is given.
     */
    public void setDataset(DatasetMetadataType inDataset) {currentDataset = inDataset;}
    public void setSample(SampleMetadataType inSample) {currentSample = inSample;}
    public void setMicrograph(MicrographMetadataType inMicrograph) {currentMicrograph = inMicrograph;}
    public void setMicrographImage(Image inMicrographImage) {currentMicrographImage = inMicrographImage;}
    public void setFile(File inFile) {currentFile = inFile;}
    public void setvBox(VBox inVBox) {vBox = inVBox;}
    public void setRequestType(String inType) {requestType = inType;}
    public void setThumbnailWidth(Integer inSize) {thumbnailWidth = inSize;}
    public void setFrontPageController(FrontPageController inFrontPageController) {frontPageController = inFrontPageController;}
    public void setSideBarStackPane(StackPane inStackPane) { sideBarStackPane = inStackPane; }

    public void setLocationEdit(Boolean locationEdit) {
        this.locationEdit = locationEdit;
    }

    public void setBackLocationMethod(String backLocationMethod) {
        this.backLocationMethod = backLocationMethod;
    }
}
