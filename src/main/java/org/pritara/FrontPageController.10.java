package org.pritara;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

public class FrontPageController {

    ImageView bigImageView = null;

    PanAndZoomPane panAndZoomPane = null;

    public ProjectMetadataType currentProject = null;

    List<Pane> groupSmallFeaturePanes;

    List<StackPane> groupHighlightPanes;

    List<ImageView> groupShowHideImageViews;

    straboMicrographImages straboImages = new straboMicrographImages();

    public MicrographMetadataType currentMicrograph = null;

    Image hideImage = new Image("org/pritara/images/hide.png");

    Image showImage = new Image("org/pritara/images/show.png");

    Image moveUpImage = new Image("org/pritara/images/icons8-up-96.png");

    Image moveDownImage = new Image("org/pritara/images/icons8-down-96.png");

    Image micrographImage = null;

    @FXML
    private MenuBar frontPageMenu;


    @FXML
    private Label loggedInLabel;

    @FXML
    private ScrollPane samplesScrollPane;

    @FXML
    private CheckMenuItem sidebarOverlayToggle;

    /**
     * Builds one collapsible entry per micrograph whose parentID equals micrographId, then
     * recurses so each entry holds its own children. Records with a null parentID are skipped, so
     * a null micrographId adds nothing.
     */
    public void addMicrographs(VBox invBox, ProjectMetadataType inProject,
                                DatasetMetadataType inDataset,
                                SampleMetadataType inSample,
                                MicrographMetadataType[] inMicrographs,
                                Integer thumbnailWidth,
                                String micrographId) throws IOException {

        // count the micrographs attached to this parent
        Integer micrographCount = 0;
        // First pass only counts the siblings, so the second pass knows which entry is last and
        // should get no down arrow.
        for (Integer mnum = 0; mnum < inMicrographs.length; mnum++) {
            if (inMicrographs[mnum].parentID != null) {
                if (inMicrographs[mnum].parentID.equals(micrographId)) {
                    micrographCount++;
                }
            }
        }

        Integer currentMicrographNum = 1;
        Boolean firstMicrograph = true;
        for (Integer mnum = 0; mnum < inMicrographs.length; mnum++) {
            // The loop variable is reassigned each turn, so the lambdas below capture this
            // per-entry copy instead.
            final Integer finalMnum = mnum;
            if (inMicrographs[mnum].parentID != null) {
                if (inMicrographs[mnum].parentID.equals(micrographId)) {
                    VBox outerVBox = new VBox();
                    TitledPane titledPane = new TitledPane(inMicrographs[mnum].name, outerVBox);
                    titledPane.getStyleClass().add("samplesAndGroupsTP");
                    titledPane.setPadding(new Insets(0, 0, 0, 0));

                    // save state after expand and collapse.
                    titledPane.setOnMouseClicked(e -> {
                        try {
                            straboMicroData.saveMicrographExpanded(titledPane, inMicrographs[finalMnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });


                    // A micrograph with no saved state opens expanded.
                    if (inMicrographs[finalMnum].isExpanded != null) {
                        titledPane.setExpanded(inMicrographs[finalMnum].isExpanded);
                    } else {
                        titledPane.setExpanded(true);
                    }

                    VBox innerVBox = new VBox();
                    innerVBox.setUserData(inMicrographs[mnum]);
                    outerVBox.setPadding(new Insets(0, 0, 0, 20));

                    HBox hBox = new HBox();

                    Image micrographImage = straboImages.getCompositeThumbnailImage(inProject.id, inMicrographs[mnum].id);

                    ImageView imageView = new ImageView(micrographImage);
                    imageView.fitWidthProperty().set(thumbnailWidth);
                    imageView.setPreserveRatio(true);

                    imageView.setOnMouseClicked(e -> {
                        try {
                            switchToMicrograph(inProject, inMicrographs[finalMnum], null);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });


                    StackPane stackPane = new StackPane();
                    stackPane.setUserData(inMicrographs[finalMnum]);
                    // These lists are appended to and never cleared here, so they must be created
                    // before the first call. Later code looks panes up by their user data.
                    groupHighlightPanes.add(stackPane);

                    Pane smallFeaturesPane = new Pane();
                    // Clicks on empty parts of the overlay fall through to the thumbnail
                    // underneath, which switches the big image.
                    smallFeaturesPane.setPickOnBounds(false);
                    smallFeaturesPane.setUserData(inMicrographs[finalMnum]);
                    groupSmallFeaturePanes.add(smallFeaturesPane);

                    // The overlay is always built but stays hidden while the sidebar overlay
                    // toggle is off, so flipping the toggle only needs to change visibility.
                    if (!(sidebarOverlayToggle.isSelected())) {
                        smallFeaturesPane.setVisible(false);
                    }

                    // Thumbnail goes in first so the feature overlay is stacked on top of it.
                    stackPane.getChildren().add(imageView);
                    stackPane.getChildren().add(smallFeaturesPane);

                    stackPane.setMaxHeight(10);

                    hBox.getChildren().add(stackPane);

                    VBox buttonVBox = new VBox();

                    MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
                    addToGroupsItem.setOnAction(e -> {
                        try {
                            micrographAddToGroup(inMicrographs[finalMnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
                    editMicrographDataItem.setOnAction(e -> {
                        try {
                            editMicrographMetadata(inMicrographs[finalMnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem editMicrographLocationItem = new MenuItem("Edit Micrograph Location");
                    editMicrographLocationItem.setOnAction(e -> {
                        try {
                            editMicrographLocation(inMicrographs[finalMnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
                    deleteMicrographItem.setOnAction(e -> {
                        deleteMicrograph(inMicrographs[finalMnum].id);
                    });

                    MenuButton threeDotButton = new MenuButton("...", null, addToGroupsItem, editMicrographDataItem, editMicrographLocationItem, deleteMicrographItem);
                    threeDotButton.getStyleClass().add("smallmenubutton");

                    buttonVBox.getChildren().add(threeDotButton);

                    // Each nesting level is 20 narrower than its parent. For example, 200 gives
                    // 180 for children and 160 for grandchildren. The same width is used for
                    // associated micrographs added from the "+" menu.
                    Integer newThumbnailWidth = thumbnailWidth - 20;

                    MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
                    addMicrographItem.setOnAction(e -> {
                        try {
                            addMicrograph(innerVBox, inSample, newThumbnailWidth, stackPane);
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    MenuButton plusButton = new MenuButton("+", null, addMicrographItem);
                    plusButton.getStyleClass().add("smallmenubutton");

                    buttonVBox.getChildren().add(plusButton);

                    buttonVBox.setSpacing(3);

                    buttonVBox.getChildren().add(getNewShowHideImageView(inMicrographs[finalMnum]));

                    // move up and down arrows
                    if (micrographCount > 1) {
                        if (!firstMicrograph) {
                            buttonVBox.getChildren().add(getMoveMicrographImageView("up", inMicrographs[finalMnum]));
                        }
                        if (currentMicrographNum < micrographCount) {
                            buttonVBox.getChildren().add(getMoveMicrographImageView("down", inMicrographs[finalMnum]));
                        }
                    }

                    hBox.getChildren().add(buttonVBox);
                    hBox.setSpacing(5);

                    innerVBox.getChildren().add(hBox);

                    // Recursion happens before this pane is added to invBox, so children are built
                    // first. Arrays with a parent cycle would recurse without end.
                    addMicrographs(innerVBox, inProject, inDataset, inSample, inMicrographs, newThumbnailWidth, inMicrographs[mnum].id);

                    outerVBox.getChildren().add(innerVBox);

                    invBox.getChildren().add(titledPane);
                    firstMicrograph = false;
                    currentMicrographNum++;
                }
            }
        }
    }

    /**
     * The scroll position is read before the reload and restored after it, so rebuilding the list
     * does not jump back to the top.
     */
    public void moveSampleUp(SampleMetadataType inSample) throws IOException {
        System.out.println("Move " + inSample.sampleID + " up.");
        straboMicroData.moveSampleUp(inSample);
        Double vPos = samplesScrollPane.getVvalue();
        reloadCurrentData();
        samplesScrollPane.setVvalue(vPos);
    }

    public void moveSampleDown(SampleMetadataType inSample) throws IOException {
        System.out.println("Move " + inSample.sampleID + " down.");
        straboMicroData.moveSampleDown(inSample);
        Double vPos = samplesScrollPane.getVvalue();
        reloadCurrentData();
        samplesScrollPane.setVvalue(vPos);
    }

    public void moveMicrographUp(MicrographMetadataType inMicrograph) throws IOException {
        System.out.println("Move " + inMicrograph.name + " up.");
        straboMicroData.moveMicrographUp(inMicrograph);
        Double vPos = samplesScrollPane.getVvalue();
        reloadCurrentData();
        samplesScrollPane.setVvalue(vPos);
    }

    public void moveMicrographDown(MicrographMetadataType inMicrograph) throws IOException {
        System.out.println("Move " + inMicrograph.name + " down.");
        straboMicroData.moveMicrographDown(inMicrograph);
        Double vPos = samplesScrollPane.getVvalue();
        reloadCurrentData();
        samplesScrollPane.setVvalue(vPos);
    }

    public void addImageViewTooltip(ImageView inImageView, String tipString) {
        Tooltip tt = new Tooltip();
        tt.setShowDelay(new Duration(400));
        tt.setText(tipString);
        tt.setStyle("-fx-font: normal bold 14 Langdon; -fx-base: #AE3522; -fx-text-fill: #FFFFFF;");
        Tooltip.install(inImageView, tt);
    }

    /**
     * The returned icon carries the micrograph id as user data. Its click is consumed so it does
     * not bubble up to enclosing handlers such as the expand-state save.
     */
    public ImageView getMoveMicrographImageView(String upDown, MicrographMetadataType inMicrograph) {
        String inMicrographId = inMicrograph.id;
        ImageView thisImageView = null;
        if (upDown.equals("up")) {
            thisImageView = new ImageView(moveUpImage);
            thisImageView.setOnMouseClicked(e -> {
                try {
                    moveMicrographUp(inMicrograph);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.consume();
            });
            addImageViewTooltip(thisImageView, "Move Micrograph Up");
        } else {
            thisImageView = new ImageView(moveDownImage);
            thisImageView.setOnMouseClicked(e -> {
                try {
                    moveMicrographDown(inMicrograph);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.consume();
            });
            addImageViewTooltip(thisImageView, "Move Micrograph Down");
        }
        thisImageView.setFitWidth(10);
        thisImageView.setFitHeight(10);
        // The whole 10x10 box is clickable, including transparent pixels.
        thisImageView.setPickOnBounds(true);
        thisImageView.setUserData(inMicrographId);
        return thisImageView;
    }

    public ImageView getMoveSampleImageView(String upDown, SampleMetadataType inSample) {
        String inSampleId = inSample.id;
        ImageView thisImageView = null;
        if (upDown.equals("up")) {
            thisImageView = new ImageView(moveUpImage);
            thisImageView.setOnMouseClicked(e -> {
                try {
                    moveSampleUp(inSample);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.consume();
            });
            addImageViewTooltip(thisImageView, "Move Sample Up");
        } else {
            thisImageView = new ImageView(moveDownImage);
            thisImageView.setOnMouseClicked(e -> {
                try {
                    moveSampleDown(inSample);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                e.consume();
            });
            addImageViewTooltip(thisImageView, "Move Sample Down");
        }
        thisImageView.setFitWidth(10);
        thisImageView.setFitHeight(10);
        thisImageView.setPickOnBounds(true);
        thisImageView.setUserData(inSampleId);
        return thisImageView;
    }

    /**
     * The icon shows the action, not the state. A visible micrograph gets the hide icon and a
     * hidden one gets the show icon. The id is stored as a String in user data because
     * isToggleVisible and toggleImageView cast it back.
     */
    public ImageView getNewShowHideImageView(MicrographMetadataType inMicrograph) {
        String toggleMicrographId = inMicrograph.id;
        ImageView thisImageView = null;
        if (inMicrograph.isMicroVisible) {
            thisImageView = new ImageView(hideImage);
        } else {
            thisImageView = new ImageView(showImage);
        }
        thisImageView.setFitWidth(15);
        thisImageView.setFitHeight(15);
        thisImageView.setOnMouseClicked(e -> {
            try {
                toggleImageView(toggleMicrographId);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
        thisImageView.setPickOnBounds(true);
        thisImageView.setUserData(toggleMicrographId);
        // Every icon ever created is kept here, so several icons may share one id. The lookups
        // below act on all of them.
        groupShowHideImageViews.add(thisImageView);
        return thisImageView;
    }


    /**
     * Visibility is read back from the icon's image file name. "hide.png" means currently shown.
     * With no matching icon the answer is true, and with several the last one found wins.
     */
    public Boolean isToggleVisible(String inMicrographId) {
        Boolean returnToShow = true;
        for (ImageView eachImageView : groupShowHideImageViews) {
            String micrographId = (String) eachImageView.getUserData();
            if (micrographId.equals(inMicrographId)) {
                String fileURL = eachImageView.getImage().getUrl();
                String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
                if (fileName.equals("hide.png")) {
                    returnToShow = true;
                } else {
                    returnToShow = false;
                }
            }
        }
        return returnToShow;
    }

    public void refreshBigImage() throws IOException {
        System.out.println("switching image !!!!");
        bigImageView.setImage(straboMicrographImages.getCompositeMicrographImage(currentProject.id, currentMicrograph.id));
    }


    /**
     * Flips every icon for this id and saves the new visibility. The parent's composite is then
     * rebuilt on a worker thread while the switching indicator shows.
     */
    public void toggleImageView(String inMicrographId) throws IOException {
        System.out.println("toggle checking " + inMicrographId);
        String useInMicrographId = inMicrographId;
        for (ImageView eachImageView : groupShowHideImageViews) {
            String micrographId = (String) eachImageView.getUserData();
            if (micrographId.equals(inMicrographId)) {
                String fileURL = eachImageView.getImage().getUrl();
                String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
                if (fileName.equals("hide.png")) {
                    eachImageView.setImage(showImage);
                    System.out.println("change to hidden");
                    straboMicroData.saveMicrographVisibility(false, inMicrographId);
                } else {
                    eachImageView.setImage(hideImage);
                    System.out.println("change to shown");
                    straboMicroData.saveMicrographVisibility(true, inMicrographId);
                }
            }
        }

        // call() runs off the JavaFX thread. onSucceeded runs back on it, which is why all UI
        // updates live there. If call() throws, onSucceeded never runs, hideSwitching included.
        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                refreshCompositeImage(inMicrographId);

                return null;
            }
        };
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done!!");
                // The big image is only redrawn when the toggled micrograph sits directly on the
                // one being shown.
                MicrographMetadataType parentMicrograph = straboMicroData.getParentMicrograph(inMicrographId, currentProject);
                if (parentMicrograph.id.equals(currentMicrograph.id)) {
                    try {
                        refreshBigImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    reloadCurrentData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentGroups();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentSpots();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reHighlightActivePane();
                hideSwitching();
            }
        });
        new Thread(sleeper).start();
        // The indicator is shown after the thread starts. The two only interleave through
        // onSucceeded, which cannot run until this method has returned to the event loop.
        showSwitching();

    }

    /**
     * The edited record replaces the stored one before the rebuild, so the composite uses the new
     * location.
     */
    public void receiveLocationEdit(MicrographMetadataType inMicrograph) throws IOException {
        straboMicroData.replaceMicrograph(inMicrograph);

        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                refreshCompositeImage(inMicrograph.id);

                return null;
            }
        };
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done!!");
                try {
                    reloadCurrentData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentGroups();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentSpots();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MicrographMetadataType parentMicrograph = straboMicroData.getParentMicrograph(inMicrograph.id, currentProject);
                if (currentMicrograph.id.equals(parentMicrograph.id)) {
                    try {
                        refreshBigImage();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Marks unsaved changes only after the reload and the refresh have run.
                setNeedToSave(true);
                reHighlightActivePane();
                hideSwitching();
            }
        });
        new Thread(sleeper).start();
        showSwitching();
    }

    /**
     * Deletion proceeds only on OK. Cancel or closing the dialog yields no OK and does nothing.
     */
    public void deleteMicrograph(String inMicrographId) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this micrograph?");
        Optional<ButtonType> result = alert.showAndWait();
        result.filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    try {
                        doDeleteMicrograph(inMicrographId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
    }

    public void doDeleteMicrograph(String inMicrographId) throws IOException {
        straboMicroData.deleteMicrograph(inMicrographId);
        // A top-level micrograph has no parent, hence the null check before comparing ids below.
        MicrographMetadataType parentMicrograph = straboMicroData.getParentMicrograph(inMicrographId, currentProject);

        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                refreshCompositeImage(inMicrographId);
                return null;
            }
        };
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                System.out.println("Done!!");
                try {
                    reloadCurrentData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentGroups();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentSpots();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    reloadCurrentTags();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // If the deleted micrograph is the one on screen, the big pane is cleared instead
                // of refreshed.
                if (currentMicrograph.id.equals(inMicrographId)) {
                    clearBigPane();
                }

                if (parentMicrograph != null) {
                    if (currentMicrograph.id.equals(parentMicrograph.id)) {
                        try {
                            refreshBigImage();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Starts empty so a failed lookup deletes no files.
                String[] foundMicrographs = new String[0];
                try {
                    foundMicrographs = straboMicroData.recursiveMicrographs(inMicrographId);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Files are removed last, after the panels have been rebuilt from the updated
                // data.
                for (String thisFoundMicrograph : foundMicrographs) {
                    straboMicroUtil.deleteMicrographFiles(currentProject.id, thisFoundMicrograph);
                }
                setNeedToSave(true);
                reHighlightActivePane();
                hideSwitching();
            }
        });

        new Thread(sleeper).start();

        showSwitching();
    }

    /**
     * Rebuilds the parent's "small" composite so the change shows up in it. Nothing happens for a
     * micrograph without a parent. Only the side effect of the rebuild is wanted: the returned
     * image is dropped at once and a collection is requested to free its memory.
     */
    void refreshCompositeImage(String inMicrographId) throws IOException {
        MicrographMetadataType parentMicrograph = straboMicroData.getParentMicrograph(inMicrographId, currentProject);
        if (parentMicrograph != null) {
            Image newParentImage = straboMicrographImages.rebuiltCompositeImage(parentMicrograph.id, "small");
            newParentImage = null;

            System.gc();
        }
    }

    /**
     * The zoom is reset at once, but fitWidth runs on the JavaFX thread about 50 ms later, after a
     * pause on a worker thread, rather than in the same call.
     */
    public void initializeBigImage() {
        panAndZoomPane.resetZoom();
        Task<Void> sleeper = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                return null;
            }
        };
        sleeper.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                panAndZoomPane.fitWidth();
            }
        });
        new Thread(sleeper).start();
    }

    public void changeLabel() {
        loggedInLabel.setText("foo");
        System.out.println("change label");
    }

    void closeProgram() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to Exit?");
        Optional<ButtonType> result = alert.showAndWait();
        result.filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    System.out.println("OK pressed");
                    // The stage is found through the menu bar's scene, so this only works once the
                    // menu bar is attached to a shown window.
                    Stage stage = (Stage) frontPageMenu.getScene().getWindow();
                    stage.close();
                });
    }

    /**
     * The group is deleted only on OK. The group panel is reloaded right after, and unsaved
     * changes are flagged.
     */
    private void deleteGroup(String inGroupId) throws IOException {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("");
        alert.setHeaderText("Are you sure you want to delete this group?");
        Optional<ButtonType> result = alert.showAndWait();
        result.filter(response -> response == ButtonType.OK)
                .ifPresent(response -> {
                    try {
                        straboMicroData.deleteGroup(inGroupId);
                        reloadCurrentGroups();
                        setNeedToSave(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
    }
}
