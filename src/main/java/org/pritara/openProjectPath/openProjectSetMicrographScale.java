/*
 * Offers the ways to set a micrograph's scale as one step of a multi-screen micrograph import,
 * then hands the choice on to the next screen. The caller fills the state fields through the
 * setters and then calls setupInterface, which fills RadioVBox with radio buttons that depend on
 * requestType and locationMethod. doNext passes the chosen button's label and all the state to the
 * locate-and-scale screen. doCancel, which is labelled Back, builds the previous screen with the
 * same state instead. Both replace the scene in the current window. Apart from the lazily loaded
 * image, the state is only carried from screen to screen and is not changed here.
 */
package org.pritara.openProjectPath;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.pritara.FrontPageController;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.ReturnImageType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;

public class openProjectSetMicrographScale {
    FrontPageController frontPageController = null;
    ProjectMetadataType currentProject = null;
    DatasetMetadataType currentDataset = null;
    SampleMetadataType currentSample = null;
    MicrographMetadataType currentMicrograph = null;
    File currentFile = null;
    VBox vBox = null;
    /**
     * Selects the branch in setupInterface. The default "unset" matches none of the branches, so
     * no scale options would be added.
     */
    String requestType = "unset";
    Integer thumbnailWidth = 50;
    /**
     * Compared with "Locate as a scaled rectangle" in the associated branch, so it must be
     * non-null there.
     */
    String locationMethod = null;
    StackPane sideBarStackPane = null;
    /**
     * In associated mode this is loaded from currentFile when the caller did not supply it. The
     * same image is then passed on by doNext.
     */
    Image micrographImage = null;
    Boolean locationEdit = false;
    /**
     * Only stored and returned here; no method in this class reads it.
     */
    String backScaleMethod = null;

    /**
     * One shared group keeps exactly one scale option selected at a time, and doNext reads the
     * selection from it.
     */
    ToggleGroup group = new ToggleGroup();


    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private VBox RadioVBox;

    @FXML
    private Button cancelButton;

    @FXML
    private Button nextButton;

    @FXML
    void doCancel(ActionEvent event) throws IOException {
        if (requestType.equals("associated")) {
            // The window is found through nextButton's scene, so the previous screen replaces this
            // one in the same stage.
            Stage thisStage = (Stage) nextButton.getScene().getWindow();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectMicrographLocationMethod.fxml"));
            Parent parent = loader.load();
            openProjectMicrographLocationMethod controller = loader.getController();
            controller.setFrontPageController(frontPageController);
            controller.setProject(currentProject);
            controller.setDataset(currentDataset);
            controller.setSample(currentSample);
            controller.setFile(currentFile);
            controller.setvBox(vBox);
            controller.setRequestType(requestType);
            controller.setThumbnailWidth(thumbnailWidth);
            controller.setSideBarStackPane(sideBarStackPane);
            controller.setBackLocationMethod(locationMethod);
            controller.setMicrograph(currentMicrograph);
            controller.setLocationEdit(locationEdit);
            // The setters run first, then setupInterface, then setupBack. The scene is swapped
            // only after the controller is fully configured.
            controller.setupInterface();
            controller.setupBack();
            thisStage.setScene(new Scene(parent));
        } else {
            // When the micrograph has no orientation info, Back leaves the current scene in place.
            if (currentMicrograph.orientationInfo != null) {
                String orientationMethod = currentMicrograph.orientationInfo.orientationMethod;
                // "fabricReference" leads back to the top-corner screen. Any other method leads
                // back to the reference-orientation screen.
                if (orientationMethod.equals("fabricReference")) {
                    Stage thisStage = (Stage) nextButton.getScene().getWindow();
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectDefineTopCorner.fxml"));
                    Parent parent = loader.load();
                    openProjectDefineTopCorner controller = loader.getController();
                    controller.setFrontPageController(frontPageController);
                    controller.setProject(currentProject);
                    controller.setDataset(currentDataset);
                    controller.setSample(currentSample);
                    controller.setFile(currentFile);
                    controller.setvBox(vBox);
                    controller.setRequestType(requestType);
                    controller.setThumbnailWidth(thumbnailWidth);
                    // Of the two orientation targets, only the top-corner screen is given the
                    // image.
                    controller.setMicrographImage(micrographImage);
                    controller.setBackLocationMethod(locationMethod);
                    controller.setMicrograph(currentMicrograph);
                    controller.setLocationEdit(locationEdit);
                    controller.setupInterface();
                    thisStage.setScene(new Scene(parent));
                } else {
                    Stage thisStage = (Stage) nextButton.getScene().getWindow();
                    FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectReferenceMicrographOrientation.fxml"));
                    Parent parent = loader.load();
                    openProjectReferenceMicrographOrientation controller = loader.getController();
                    controller.setFrontPageController(frontPageController);
                    controller.setProject(currentProject);
                    controller.setDataset(currentDataset);
                    controller.setSample(currentSample);
                    controller.setFile(currentFile);
                    controller.setvBox(vBox);
                    controller.setRequestType(requestType);
                    controller.setThumbnailWidth(thumbnailWidth);
                    controller.setBackLocationMethod(locationMethod);
                    controller.setMicrograph(currentMicrograph);
                    controller.setLocationEdit(locationEdit);
                    controller.setupInterface();
                    thisStage.setScene(new Scene(parent));
                }
            }
        }
    }



    @FXML
    void initialize() {

    }

    /**
     * Call this after the setters, because it reads requestType, locationMethod, micrographImage
     * and currentFile. In both handled branches the scale-bar option is preselected, so doNext
     * finds a selection.
     */
    public void setupInterface() throws IOException {
        // In these modes micrographImage must already be set, because it is read here without the
        // fallback load used in the associated branch.
        if (requestType.equals("project") || requestType.equals("sample") || requestType.equals("alternate")) {
            RadioButton scaleBarRadioButton = new RadioButton("Trace Scale Bar");
            scaleBarRadioButton.setToggleGroup(group);

            RadioButton conversionFactorRadioButton = new RadioButton("Pixel Conversion Factor");
            conversionFactorRadioButton.setToggleGroup(group);

            RadioButton provideWidthHeightRadioButton = new RadioButton("Provide Width/Height of Image");
            provideWidthHeightRadioButton.setToggleGroup(group);

            Double width = micrographImage.getWidth();
            System.out.println("width: " + width);
            Double height = micrographImage.getHeight();
            System.out.println("height: " + height);

            // For example, a 1200 by 800 image gives 1200 / 800 = 1.5. The number of existing
            // micrographs that straboMicroData reports for 1.5 decides whether the copy-size
            // option appears.
            Double aspectRatio = micrographImage.getWidth() / micrographImage.getHeight();
            System.out.println("Aspect ratio: " + aspectRatio);

            Integer matchingCount = straboMicroData.countMicrographsWithAspectRatio(aspectRatio);
            System.out.println("Matching count: " + matchingCount);
            // The three fixed options are added first. The copy-size option, when present, comes
            // last.
            RadioVBox.getChildren().addAll(scaleBarRadioButton, conversionFactorRadioButton, provideWidthHeightRadioButton);
            if (matchingCount > 0) {
                RadioButton copySizeRadioButton = new RadioButton("Copy Size from Existing Micrograph");
                copySizeRadioButton.setToggleGroup(group);
                RadioVBox.getChildren().add(copySizeRadioButton);
            }

            scaleBarRadioButton.setSelected(true);
        } else if (requestType.equals("associated")) {

            RadioButton scaleBarRadioButton = null;
            // A scaled-rectangle location gets the "and Drag" wording, and below it also gets the
            // extra Stretch and Drag option.
            if (locationMethod.equals("Locate as a scaled rectangle")) {
                scaleBarRadioButton = new RadioButton("Trace Scale Bar and Drag");
            } else {
                scaleBarRadioButton = new RadioButton("Trace Scale Bar");
            }
            scaleBarRadioButton.setToggleGroup(group);

            RadioButton stretchDragRadioButton = new RadioButton("Stretch and Drag");
            stretchDragRadioButton.setToggleGroup(group);

            RadioButton conversionFactorRadioButton = new RadioButton("Pixel Conversion Factor");
            conversionFactorRadioButton.setToggleGroup(group);

            scaleBarRadioButton.setSelected(true);


            // The image comes from the file path only when the caller did not provide one. Keeping
            // it in the field lets doNext pass it on without loading it again.
            if (micrographImage == null) {
                ReturnImageType returnImage = straboMicroUtil.getImage(currentFile.getPath());
                micrographImage = returnImage.getImage();

            }
            Double aspectRatio = micrographImage.getWidth() / micrographImage.getHeight();
            Integer matchingCount = straboMicroData.countMicrographsWithAspectRatio(aspectRatio);
            System.out.println("Matching count: " + matchingCount);

            RadioButton provideWidthHeightRadioButton = new RadioButton("Provide Width/Height of Image");
            provideWidthHeightRadioButton.setToggleGroup(group);

            // stretchDragRadioButton always joins the group, but it is shown only for the
            // scaled-rectangle method.
            if (locationMethod.equals("Locate as a scaled rectangle")) {
                RadioVBox.getChildren().addAll(scaleBarRadioButton, stretchDragRadioButton, conversionFactorRadioButton, provideWidthHeightRadioButton);
            } else {
                RadioVBox.getChildren().addAll(scaleBarRadioButton, conversionFactorRadioButton, provideWidthHeightRadioButton);
            }

            Integer OtherMatchingCount = straboMicroData.countMicrographsWithAspectRatio(aspectRatio);
            // As in the other branch, the copy-size option is offered only when at least one
            // existing micrograph shares this aspect ratio.
            if (OtherMatchingCount > 0) {
                RadioButton copySizeRadioButton = new RadioButton("Copy Size from Existing Micrograph");
                copySizeRadioButton.setToggleGroup(group);
                RadioVBox.getChildren().add(copySizeRadioButton);
            }

        }
        // The cancel button is relabelled because doCancel goes to the previous screen instead of
        // closing the window.
        cancelButton.setText("Back");

    }

    @FXML
    void doNext(ActionEvent event) throws IOException {
        // Which radio button was chosen?
        RadioButton rbSelected = (RadioButton) group.getSelectedToggle();
        String scaleMethod = rbSelected.getText();

        Stage thisStage = (Stage) nextButton.getScene().getWindow();
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectDoLocateAndScale.fxml"));
        Parent parent = loader.load();
        openProjectDoLocateAndScale controller = loader.getController();
        controller.setFrontPageController(frontPageController);
        controller.setProject(currentProject);
        controller.setDataset(currentDataset);
        controller.setSample(currentSample);
        controller.setFile(currentFile);
        controller.setvBox(vBox);
        controller.setRequestType(requestType);
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setMicrograph(currentMicrograph);
        controller.setMicrographImage(micrographImage);
        controller.setLocationMethod(locationMethod);
        controller.setScaleMethod(scaleMethod);
        controller.setSideBarStackPane(sideBarStackPane);
        controller.setLocationEdit(locationEdit);
        // setupInterface runs after every setter, so the next screen builds its interface from the
        // complete state.
        controller.setupInterface();
        thisStage.setScene(new Scene(parent));
    }

    public void setupBack(){
    }

    public void setProject(ProjectMetadataType inProject) {
        this.currentProject = inProject;
    }

    public void setDataset(DatasetMetadataType inDataset) {
        this.currentDataset = inDataset;
    }

    public void setSample(SampleMetadataType inSample) {
        this.currentSample = inSample;
    }

    public void setMicrograph(MicrographMetadataType inMicrograph) {
        this.currentMicrograph = inMicrograph;
    }

    public void setFile(File inFile) {
        this.currentFile = inFile;
    }

    public void setvBox(VBox inVBox) { vBox = inVBox; }

    public void setRequestType(String inType) {
        requestType = inType;
    }

    public void setThumbnailWidth(Integer inSize) {
        thumbnailWidth = inSize;
    }

    public void setFrontPageController(FrontPageController inFrontPageController){
        frontPageController = inFrontPageController;
    }

    public void setLocationMethod(String inLocationMethod) {
        locationMethod = inLocationMethod;
    }

    public void setSideBarStackPane(StackPane inStackPane) {
        sideBarStackPane = inStackPane;
    }

    public void setMicrographImage(Image micrographImage) {
        this.micrographImage = micrographImage;
    }

    public Boolean getLocationEdit() {
        return locationEdit;
    }

    public void setLocationEdit(Boolean locationEdit) {
        this.locationEdit = locationEdit;
    }

    public String getBackScaleMethod() {
        return backScaleMethod;
    }

    public void setBackScaleMethod(String backScaleMethod) {
        this.backScaleMethod = backScaleMethod;
    }
}
