package org.pritara;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.micrographPolygon;
import org.pritara.openProjectPath.openProjectLoadReferenceMicrograph;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

/**
 * Controller for the main window: a sidebar of samples and micrograph thumbnails, and a zoomable
 * micrograph view built from stacked overlay panes.
 */
public class FrontPageController {

    /***************************************************************************
     ** @GLOBAL VARIABLES for the main spotstrabo interface *******************
     **************************************************************************/

     //definitions
        PanAndZoomPane panAndZoomPane = null;
        /**
         * Overlay layers above the micrograph; their shapes are resized with the zoom in
         * resizeFeaturesOnScreen.
         */
        Pane featuresPane = new Pane();
        Pane pointSpotsPane = new Pane();
        Pane lineSpotsPane = new Pane();
        Pane spotLabelsPane = new Pane();
        public Pane highlightPane = new Pane();
        Pane drawingPane = new Pane();
        Pane helperDrawingPane = new Pane();

        public ProjectMetadataType currentProject = null;
        public DatasetMetadataType currentDataset = null;
        public SpotMetadataType useCurrentSpot = null;
        /**
         * Not created here; both lists must exist before any sidebar entry is added, since entries
         * append their panes to them.
         */
        List<Pane> groupSmallFeaturePanes;
        List<StackPane> groupHighlightPanes;
        straboMicrographImages straboImages = new straboMicrographImages();
        public MicrographMetadataType currentMicrograph = null;

        Line activeLine = new Line();
        Line activePolygonLine = new Line();

        List<micrographPolygon> currentPolygons = new ArrayList<>();

        Image micrographImage = null;

    /***************************************************************************
     ** @CONTROLLER INTERFACE ELEMENTS
     **************************************************************************/

    @FXML
    private ScrollPane samplesScrollPane;

    @FXML
    private VBox samplesVbox;


    @FXML
    private Label micrographLabel;

    @FXML
    private CheckMenuItem sidebarOverlayToggle;


    /***************************************************************************
     ** Here is a function to add a new sample to the interface!
     **************************************************************************/
    void oldaddNewSampleToInterface(
            ProjectMetadataType project,
            DatasetMetadataType dataset,
            SampleMetadataType sample,
            MicrographMetadataType micrograph) throws IOException {

    // Marks the project dirty before the sample is stored.
    setNeedToSave(true);
    straboMicroData.saveNewSample(dataset, sample, micrograph);

    //start filling in with samples!!
    VBox outerVBox = new VBox();
    // The sample ID is required; the title shows it in upper case.
    TitledPane titledPane = new TitledPane(sample.sampleID.toUpperCase(), outerVBox);
    titledPane.getStyleClass().add("samplesTP");
    titledPane.setPadding(new Insets(0, 0, 0, 0));
    titledPane.setOnMouseClicked((e) -> {
        try {
            // Saves the expanded state on every click on the pane, not only on the title bar.
            straboMicroData.saveSampleExpanded(titledPane, sample.id);
        } catch (IOException ex) {ex.printStackTrace();}
    });
    HBox sampHBox = new HBox();
    sampHBox.setAlignment(Pos.TOP_LEFT);
    sampHBox.getChildren().add(titledPane);

    MenuItem addRefMicrographItem = new MenuItem("Add New Reference Micrograph");
    addRefMicrographItem.setOnAction(e -> {
        try {
            addAlternateReferenceMicrograph(outerVBox, sample);
        } catch (IOException ex) { ex.printStackTrace();}
    });
    MenuItem editSampleMetadataItem = new MenuItem("Edit Sample Metadata");
    editSampleMetadataItem.setOnAction(e -> {
        try {
            editSampleMetadata(sample.id, "");
        } catch (IOException ex) { ex.printStackTrace();}
    });
    MenuItem deleteSampleItem = new MenuItem("Delete Sample");
    deleteSampleItem.setOnAction(e -> deleteSample(sample.id));

    MenuButton sampThreeDotButton = new MenuButton("...", null,
        addRefMicrographItem,
        editSampleMetadataItem,
        deleteSampleItem
    );
    sampThreeDotButton.getStyleClass().add("smallmenubutton");
    sampHBox.getChildren().add(sampThreeDotButton);
    samplesVbox.getChildren().add(sampHBox);

    //Reference
    VBox innerVBox = new VBox();
    // loadNewMicrograph reads this user data back as the parent of any micrograph added through
    // this box, so it must stay the reference micrograph.
    innerVBox.setUserData(micrograph);
    outerVBox.setPadding(new Insets(0, 0, 0, 20));
    HBox hBox = new HBox();


    //Image
    // micrograph composite thumbnail
    Image micrographImage = straboImages.getCompositeThumbnailImage(project.id, micrograph.id);

    // image view
    ImageView imageView = new ImageView(micrographImage);
    // Reference thumbnails are 170 wide with height from the image's aspect ratio.
    imageView.fitWidthProperty().set(170);
    imageView.setPreserveRatio(true);
    imageView.setOnMouseClicked(e -> {
        try {
            switchToMicrograph(project, micrograph, null);
        } catch (IOException ex) { ex.printStackTrace();}
    });
    StackPane stackPane = new StackPane();
    // Tagged with its micrograph so the pane can be found again in groupHighlightPanes.
    stackPane.setUserData(micrograph);
    groupHighlightPanes.add(stackPane);
    Pane smallFeaturesPane = new Pane();

    smallFeaturesPane.setUserData(micrograph);
    groupSmallFeaturePanes.add(smallFeaturesPane);

    // Overlay visibility follows the sidebar toggle as it is when the entry is built.
    if (!sidebarOverlayToggle.isSelected()) {
        smallFeaturesPane.setVisible(false);
    }
    // Lets clicks on empty parts of the overlay fall through to the image view beneath, which
    // opens the micrograph.
    smallFeaturesPane.setPickOnBounds(false);
    stackPane.getChildren().add(imageView);
    stackPane.getChildren().add(smallFeaturesPane);
    stackPane.setMaxHeight(10);

    hBox.getChildren().add(stackPane);



    VBox buttonVBox = new VBox();

    MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
    addToGroupsItem.setOnAction(e ->{
        try {
            micrographAddToGroup(micrograph.id);
        } catch (IOException ex) { ex.printStackTrace();}

    });
    MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
    editMicrographDataItem.setOnAction(e -> {
        try {
            editMicrographMetadata(micrograph.id);
        } catch (IOException ex) { ex.printStackTrace();}
    });
    MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
    deleteMicrographItem.setOnAction(e -> deleteMicrograph(micrograph.id));

    MenuButton threeDotButton = new MenuButton("...", null,
            addToGroupsItem,
            editMicrographDataItem,
            deleteMicrographItem
    );
    threeDotButton.getStyleClass().add("smallmenubutton");
    buttonVBox.getChildren().add(threeDotButton);

    MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
    addMicrographItem.setOnAction(e -> {
        try {
            // Associated micrographs get 150 wide thumbnails, and this stack pane is handed on so
            // the sidebar image can be refreshed afterwards.
            addMicrograph(innerVBox, sample, 150, stackPane);
        } catch (IOException ex) { ex.printStackTrace();}
    });
    MenuItem addAlternateReferenceMicrographItem = new MenuItem("Add New Reference Micrograph");
    addAlternateReferenceMicrographItem.setOnAction(e -> {
        try {
            addAlternateReferenceMicrograph(outerVBox, sample);
        } catch (IOException ex) { ex.printStackTrace();}
    });

    MenuButton plusButton = new MenuButton("+", null,
            addMicrographItem,
            addAlternateReferenceMicrographItem
    );
    plusButton.getStyleClass().add("smallmenubutton");

    buttonVBox.getChildren().add(plusButton);
    buttonVBox.setSpacing(10);

    hBox.getChildren().add(buttonVBox);
    hBox.setSpacing(5);
    innerVBox.getChildren().add(hBox);


    // micrograph label
    Label mGLabel = new Label(micrograph.name + " (Reference)");
    innerVBox.getChildren().add(mGLabel);
    outerVBox.getChildren().add(innerVBox);

}

    /**
     * Opens the load dialog for an associated micrograph and blocks until it is closed.
     */
    public void addMicrograph(
            VBox invBox,
            SampleMetadataType inSample,
            Integer thumbnailWidth,
            StackPane inStackPane) throws IOException {
        // load the project
        doLoadProject();

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/pritara/openProjectLoadReferenceMicrograph.fxml"));
        Parent parent = (Parent) loader.load();
        openProjectLoadReferenceMicrograph controller = (openProjectLoadReferenceMicrograph) loader.getController();

        // send values over to next controller
        controller.setFrontPageController(this);
        controller.setProject(currentProject);
        controller.setDataset(currentDataset);
        controller.setSample(inSample);
        controller.setVBox(invBox);
        controller.setRequestType("associated");
        controller.setThumbnailWidth(thumbnailWidth);
        controller.setSideBarStackPane(inStackPane);
        controller.setupInterface();

        Stage stage  = new Stage(StageStyle.DECORATED);
        stage.setScene(new Scene(parent));
        Image upperLeftImage = new Image("org/pritara/images/app_icon.png");
        stage.getIcons().add(upperLeftImage);
        // Blocks input to every other window of the application while the dialog is open.
        stage.initModality(Modality.APPLICATION_MODAL);

        stage.showAndWait();
    }

    /**
     * Rebuilds the small composite of the given micrograph and then reloads data, groups, spot and
     * tags.
     */
    public void rebuildComposite(String inMicrographId) throws IOException {

        Image newParentImage = straboMicrographImages.rebuiltCompositeImage(inMicrographId, "small");

            reloadCurrentData();
            reloadCurrentGroups();
            reloadCurrentSpot();
            reloadCurrentTags();


            // Drops the reference and asks for garbage collection; the JVM may ignore the request.
            newParentImage = null;
            System.gc();

    }
    /*
    ** Adds associated micrographs
     */
    public void loadNewMicrograph(
            ProjectMetadataType inCurrentProject,
            DatasetMetadataType inCurrentDataset,
            SampleMetadataType inCurrentSample,
            MicrographMetadataType inCurrentMicrograph,
            VBox inVBox,
            Integer thumbnailWidth,
            StackPane sideBarStackPane) throws IOException {
        // The switching indicator is hidden again at the end of both the failed and the succeeded
        // handler.
        showSwitching();
        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                System.out.println("Incoming micrograph standalone");
                System.out.println("Micrograph incoming: ");
                MicrographMetadataType parentMicrograph = (MicrographMetadataType) inVBox.getUserData();
                straboMicroData.saveNewMicrograph(parentMicrograph, inCurrentDataset, inCurrentSample, inCurrentMicrograph);

                // Children placed as a point are drawn as overlay circles by addChildrenToPane, so
                // only non-point placements need the parent's composite rebuilt.
                if (inCurrentMicrograph.pointInParent == null) {
                    System.out.println("Rebuilding Composite!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
                    straboMicroUtil.dumpVar(inCurrentMicrograph);
                    rebuildComposite(parentMicrograph.id);

                } else {
                    hideSwitching();
                }
                return null;
            }
        };
        // If call() throws, this handler runs instead of the success one; it reloads the whole
        // sidebar rather than appending the single new thumbnail.
        sleeper.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done from new associated!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                setNeedToSave(true);
                File file = straboMicroUtil.getImageFileHandle(inCurrentProject.id, inCurrentMicrograph.id);

                currentProject = inCurrentProject;
                if (file != null) {
                    micrographLabel.setVisible(true);

                    initializeBigImage();
                    featuresPane.getChildren().clear();
                    try {
                        // Keeps the sidebar scrolled to the same place across the reload.
                        Double vPos = samplesScrollPane.getVvalue();
                        reloadCurrentData();
                        samplesScrollPane.setVvalue(vPos);
                        switchToMicrograph(inCurrentProject, inCurrentMicrograph, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        switchToMicrograph(currentProject, inCurrentMicrograph, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                try {
                    gatherParentLocationInfo();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                hideSwitching();
            }
        });
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done from new associated!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                setNeedToSave(true);
                File file = straboMicroUtil.getImageFileHandle(inCurrentProject.id, inCurrentMicrograph.id);
                currentProject = inCurrentProject;
                if (file != null) {
                    micrographLabel.setVisible(true);
                    initializeBigImage();
                    featuresPane.getChildren().clear();
                    try {
                        addMicrographToInterface(inVBox,inCurrentProject,inCurrentDataset,inCurrentSample,inCurrentMicrograph,thumbnailWidth,sideBarStackPane);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        switchToMicrograph(currentProject, inCurrentMicrograph, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                try {
                    gatherParentLocationInfo();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                hideSwitching();
            }
        });
        // Task runs call() on this plain thread; the succeeded and failed handlers run on the
        // JavaFX application thread, which is why the interface work lives in them.
        new Thread(sleeper).start();


    }

    /**
     * Requires a current micrograph; only its id is used to fetch a fresh copy.
     */
    public void reloadCurrentMicrograph() throws IOException {
        // current project
        currentProject = straboMicroUtil.getCurrentProject();

        // reload micrograph
        currentMicrograph = straboMicroData.getMicrograph(currentMicrograph.id);
    }

    /**
     * Requires a current spot; only its id is used to fetch a fresh copy.
     */
    public void reloadCurrentSpot() throws IOException {
        // current spot
        useCurrentSpot = straboMicroData.getSpot(useCurrentSpot.id);

    }

    /**
     * Sizes are divided by the zoom scale so they keep a constant size on screen, e.g. at scale 2
     * the radius is 3.5 content units and still shows as 7 pixels.
     */
    public Double getPointRadius(){
        return 1 / panAndZoomPane.getScale() * 7;
    }

    public Double getPointStrokeWidth(){
        return 1 / panAndZoomPane.getScale() * 1;
    }

    public Double getFontLineWidth() {
        return 1 / panAndZoomPane.getScale() * 3;
    }

    public Double getLineWidth(){
        return 1 / panAndZoomPane.getScale() * 5;
    }

    public Double getHighlightWidth(){
        return 1 / panAndZoomPane.getScale() * 3;
    }

    public Double getEditLineWidth() {
        Double lineWidth = 1/panAndZoomPane.getScale()*4.0;
        System.out.println("lineWidth: " + lineWidth);
        return lineWidth;
    }

    public Double getFontSize(){
        return 1 / panAndZoomPane.getScale() * 18;
    }

    public Double getPointLabelOffset() {
        return 1 / panAndZoomPane.getScale() * 12.8;
    }

    /**
     * Reapplies the scale-dependent sizes to every drawn shape; call it whenever the zoom scale
     * changes.
     */
    public void resizeFeaturesOnScreen() {
        Double newRadius = getPointRadius();
        Double newPointStrokeWidth = getPointStrokeWidth();
        Double newLineWidth = getLineWidth();
        Double newHighlightWidth = getHighlightWidth();
        getFontSize();

        for (Node nodeIn : featuresPane.getChildren()) {
            if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newPointStrokeWidth);
            }
        }

        for (Node nodeIn : pointSpotsPane.getChildren()) {
            if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newPointStrokeWidth);
            }
        }

        for (Node nodeIn : lineSpotsPane.getChildren()) {
            if (nodeIn instanceof Line) {
                ((Line) nodeIn).setStrokeWidth(newLineWidth);
            }
        }

        for (Node nodeIn : drawingPane.getChildren()) {
            if (nodeIn instanceof Line) {
                ((Line) nodeIn).setStrokeWidth(newLineWidth);
            } else if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newPointStrokeWidth);
            }
        }

        for (Node nodeIn : helperDrawingPane.getChildren()) {
            if (nodeIn instanceof Line) {
                ((Line) nodeIn).setStrokeWidth(newLineWidth);
            } else if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newPointStrokeWidth);
            }
        }

        // Highlight circles take the point radius but the thicker highlight stroke.
        for (Node nodeIn : highlightPane.getChildren()) {
            if (nodeIn instanceof Circle) {
                ((Circle) nodeIn).setRadius(newRadius);
                ((Circle) nodeIn).setStrokeWidth(newHighlightWidth);
            }
            else if (nodeIn instanceof Line) {
                ((Line) nodeIn).setStrokeWidth(newHighlightWidth);
            }
            else if (nodeIn instanceof Polygon) {
                ((Polygon) nodeIn).setStrokeWidth(newHighlightWidth);
            }
        }

        // The in-progress drawing lines are not in any pane list, so they are resized separately.
        activeLine.setStrokeWidth(getLineWidth());
        activePolygonLine.setStrokeWidth(getLineWidth());

        // Rulers and labels are rebuilt instead of resized because their sizes also depend on the
        // scale.
        drawRulers();
        redrawLabels();

    }

    /**
     * Rebuilds all labels from scratch; only spots with showLabel true get one, and a micrograph
     * with no spots leaves the pane empty.
     */
    public void redrawLabels() {
        spotLabelsPane.getChildren().clear();
        if (currentMicrograph.spots != null) {
            for (SpotMetadataType spot : currentMicrograph.getSpots()) {
                if (spot.showLabel != null && spot.showLabel.equals(true)) {
                    addSpotLabel(spot);
                }
            }
        }

    }

    public void addChildrenToPane(Pane inPane, MicrographMetadataType inMicrograph, Double bigImageSize, ImageView inImageView, String imageType) throws IOException {
        // Only the big view owns currentPolygons, so thumbnails must not clear it.
        if (imageType.equals("big")) {
            currentPolygons.clear();
        }

        inPane.getChildren().clear();

        // Local copy shadows the field and is read fresh; the click handler below uses this copy.
        ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();

        MicrographMetadataType[] childMicrographs = currentProject.getChildMicrographs(inMicrograph.id);

        //draw micrographs as points
        for (Integer i = 0; i < childMicrographs.length; i++) {
            MicrographMetadataType thisMicrograph = childMicrographs[i];
            // Visibility toggles apply only to the big view; thumbnails always show every child.
            if (isToggleVisible(thisMicrograph.id) || !imageType.equals("big")) {
                // Only children placed as a single point are drawn here; children with an offset
                // are left out.
                if (thisMicrograph.offsetInParent == null && thisMicrograph.pointInParent != null) {
                    // this is a point
                    Double circleRadius = 0.0;

                    // Fixed radii, 5 in the sidebar and 10 otherwise.
                    if (imageType.equals("side")) {
                        circleRadius = 5.0;
                    } else {
                        circleRadius = 10.0;
                    }

                    // Scales parent-pixel positions to the displayed width, e.g. fit width 170
                    // over a 3400 px micrograph gives 0.05, so a point at (1000, 600) lands at
                    // (50, 30).
                    Double bigImageRatio = inImageView.getFitWidth() / inMicrograph.getWidth();

                    // An image view with no fit width reports 0; the ratio then falls back to 1
                    // and points stay in image pixels.
                    if (bigImageRatio.equals(0.0)) {
                        bigImageRatio = 1.0;
                    }

                    Circle circle = new Circle();
                    circle.setCenterX(thisMicrograph.pointInParent.getX() * bigImageRatio);
                    circle.setCenterY(thisMicrograph.pointInParent.getY() * bigImageRatio);
                    circle.setRadius(circleRadius);
                    circle.setFill(Color.DARKRED);
                    circle.setStroke(Color.WHITE);
                    circle.setStrokeWidth(1.0);
                    circle.setPickOnBounds(false);

                    circle.setOnMouseClicked(e -> {
                        System.out.println("circle clicked");
                        try {
                            switchToMicrograph(currentProject, thisMicrograph, null);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                    });
                    inPane.getChildren().add(circle);


                }
            }
        }

    }

    /**
     * Replaces the sidebar entry's contents with the parent's composite thumbnail; clicking it
     * opens the parent. A null stack pane changes nothing.
     */
    public void refreshSideBarImage(
            StackPane inSideBarStackpane,
            ProjectMetadataType inProject,
            MicrographMetadataType inMicrograph,
            Integer inThumbnailWidth) throws IOException {
        // when the sideBar object exists!
        if (inSideBarStackpane != null) {
            System.out.println("sidebar is good!!");
            ProjectMetadataType currentProject = straboMicroUtil.getCurrentProject();
            MicrographMetadataType parentMicrograph = currentProject.getMicrograph(inMicrograph.parentID);
            inSideBarStackpane.getChildren().clear();
            // Adds 20 so an associated thumbnail requested at 150 is redrawn at 170, the width of
            // the reference thumbnails.
            Integer newThumbnailWidth = inThumbnailWidth + 20;
            Pane smallFeaturesPane = new Pane();
            smallFeaturesPane.setPickOnBounds(false);
            smallFeaturesPane.setUserData(inMicrograph);
            // Each refresh registers a new overlay pane in groupSmallFeaturePanes.
            groupSmallFeaturePanes.add(smallFeaturesPane);
            if (!sidebarOverlayToggle.isSelected()) {
                smallFeaturesPane.setVisible(false);
            }
            Image micrographImage = straboImages.getCompositeThumbnailImage(currentProject.id, inMicrograph.parentID);
            ImageView imageView = new ImageView(micrographImage);
            imageView.fitWidthProperty().set(newThumbnailWidth);
            imageView.setPreserveRatio(true);
            imageView.setOnMouseClicked(e -> {
                try {
                    switchToMicrograph(inProject, parentMicrograph, null);
                } catch (IOException ex) { ex.printStackTrace();}
            });
            inSideBarStackpane.getChildren().add(imageView);
            inSideBarStackpane.getChildren().add(smallFeaturesPane);
            // Keeps the overlay above the image so its circles get the clicks.
            smallFeaturesPane.toFront();

        } else {
            System.out.println("sidebar is null!!");
        }
    }

}
