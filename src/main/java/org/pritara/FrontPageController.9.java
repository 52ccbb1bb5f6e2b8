package org.pritara;
import java.io.IOException;
import java.util.List;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.util.straboMicroData;
import org.pritara.util.straboMicroUtil;
import org.pritara.util.straboMicrographImages;

/**
 * Builds the sidebar trees for the current project. One tree holds samples with their micrograph
 * thumbnails and the other holds spots grouped by micrograph.
 */
public class FrontPageController {

    public ProjectMetadataType currentProject = null;
    public DatasetMetadataType currentDataset = null;
    MicrographMetadataType firstMicrograph = null;

    List<StackPane> groupHighlightPanes;
    List<Pane> groupSmallFeaturePanes;
    straboMicrographImages straboImages = new straboMicrographImages();
    public MicrographMetadataType currentMicrograph = null;
    Image micrographImage = null;

    @FXML
    private VBox samplesVbox;
    @FXML
    private VBox spotsVBox;
    @FXML
    private CheckMenuItem sidebarOverlayToggle;

    /**
     * Rebuilds the samples sidebar from the current project, with samples, parent micrographs and
     * their nested children. Each call clears samplesVbox first.
     */
    private void loadCurrentData() throws IOException {

        samplesVbox.getChildren().clear();
        Boolean firstMicrographDisplayed = false;

        straboMicroData.fixMissingMicrographVisibility();
        //load current project
        ProjectMetadataType project = straboMicroUtil.getCurrentProject();
        if (project != null) {
            currentProject = project;
            // A project with a null or empty datasets array throws here, and the method returns
            // with the samples sidebar left empty. currentDataset is always the first dataset,
            // whichever one is displayed later.
            try {
                currentDataset = project.datasets[0];
            } catch ( Exception e ) {
                return;
            }

            //set up sample button
            setupSampleButton(project);

            //iterate through datasets in project
            DatasetMetadataType[] datasets = project.datasets;
            for (Integer dnum=0; dnum<datasets.length; ++dnum) {

                //iterate through samples in dataset
                SampleMetadataType[] samples = datasets[dnum].samples;
                //count samples for the move buttons
                Integer sampleCount = samples.length;
                // These counters restart for each dataset, so the first and last checks apply
                // within one dataset's samples. With 3 samples, sample 1 gets only "down", sample
                // 2 gets both and sample 3 gets only "up".
                Boolean isFirstSample = true;
                Integer currentSampleNum = 1;


                for (Integer snum=0; snum<samples.length; ++snum) {
                    // Lambdas need an effectively final copy because snum is reassigned by the
                    // loop. The handlers index samples with this copy when they run.
                    final Integer finalSnum = snum;
                    VBox outerVBox = new VBox();
                    TitledPane sampleTitledPane = new TitledPane(null, outerVBox);

                    HBox sampleTPTopHBox = new HBox(2);
                    sampleTPTopHBox.setAlignment(Pos.CENTER);
                    sampleTPTopHBox.setMinWidth(220);
                    Label sampleTPTopLabel = new Label(samples[snum].sampleID.toUpperCase());
                    sampleTPTopHBox.getChildren().add(sampleTPTopLabel);

                    Region sampleTPTopRegion = new Region();
                    HBox.setHgrow(sampleTPTopRegion, Priority.ALWAYS);
                    sampleTPTopHBox.getChildren().add(sampleTPTopRegion);

                    sampleTitledPane.setGraphic(sampleTPTopHBox);
                    sampleTitledPane.getStyleClass().add("samplesTP");

                    sampleTitledPane.setPadding(new Insets(0,0,0,0));

                    // Every click on the pane, including its header toggle, saves its current
                    // expanded state under the sample id.
                    sampleTitledPane.setOnMouseClicked(e -> {
                        try {
                            straboMicroData.saveSampleExpanded(sampleTitledPane, samples[finalSnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    // A sample with no saved expansion state opens expanded.
                    if (samples[finalSnum].isExpanded != null) {
                        sampleTitledPane.setExpanded(samples[finalSnum].isExpanded);
                    } else {
                        sampleTitledPane.setExpanded(true);
                    }

                    HBox sampHBox = new HBox();
                    sampHBox.setAlignment(Pos.TOP_LEFT);
                    sampHBox.getChildren().add( sampleTitledPane );

                    MenuItem addRefMicrographItem = new MenuItem("Add New Reference Micrograph");
                    addRefMicrographItem.setOnAction(e -> {
                        try {
                            addAlternateReferenceMicrograph(outerVBox, samples[finalSnum]);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    MenuItem editSampleMetadataItem = new MenuItem("Edit Sample Metadata");
                    editSampleMetadataItem.setOnAction(e -> {
                        try {
                            editSampleMetadata(samples[finalSnum].id, "");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });
                    MenuItem deleteSampleItem = new MenuItem("Delete Sample");
                    deleteSampleItem.setOnAction(e -> {
                        deleteSample(samples[finalSnum].id);
                    });
                    MenuButton sampThreeDotButton = new MenuButton("...", null,
                            addRefMicrographItem,
                            editSampleMetadataItem,
                            deleteSampleItem);
                    sampThreeDotButton.getStyleClass().add("smallmenubutton");
                    sampleTPTopHBox.getChildren().add(sampThreeDotButton);

                    //sample movement buttons
                    if (sampleCount > 1) {
                        if (!isFirstSample) {
                            sampleTPTopHBox.getChildren().add(getMoveSampleImageView("up", samples[finalSnum]));
                        }
                        if (currentSampleNum < sampleCount) {
                            sampleTPTopHBox.getChildren().add(getMoveSampleImageView("down", samples[finalSnum]));
                        }
                    }

                    //add sample to gui
                    samplesVbox.getChildren().add( sampHBox );

                    //count parent micrographs for the move buttons
                    Integer micrographCount = 0;
                    MicrographMetadataType[] allMicrographs = samples[snum].micrographs;
                    for (Integer mnum=0; mnum<allMicrographs.length; ++mnum) {
                        if (allMicrographs[mnum].parentID == null) {
                            micrographCount++;
                        }
                    }
                    Integer currentMicrographNum = 1;
                    Boolean isFirstMicrograph = true;

                    //iterate through micrographs in sample
                    MicrographMetadataType[] micrographs = samples[snum].micrographs;
                    for (Integer mnum=0; mnum<micrographs.length; ++mnum) {
                        // Lambdas need an effectively final copy because mnum is reassigned by the
                        // loop.
                        final Integer finalMnum = mnum;
                        // Child micrographs are skipped here and drawn under their parent by
                        // addMicrographs.
                        if (micrographs[mnum].parentID == null) {
                            //only parent micrographs here because children are drawn inside during recursion
                            VBox innerVBox = new VBox();
                            innerVBox.setUserData(micrographs[mnum]);
                            // This indent is set only once the sample has a parent micrograph, so
                            // a sample without one gets no padding.
                            outerVBox.setPadding(new Insets(0,0,0,20));
                            HBox hBox = new HBox();
                            //get micrograph image
                            Image micrographImage = straboImages.getCompositeThumbnailImage(project.id, micrographs[mnum].id);
                            ImageView imageView = new ImageView(micrographImage);
                            // Thumbnails are scaled to 170 pixels wide with their aspect ratio
                            // kept.
                            imageView.fitWidthProperty().set(170);
                            imageView.setPreserveRatio(true);
                            imageView.setOnMouseClicked(e -> {
                                try {
                                    switchToMicrograph(project, micrographs[finalMnum], null);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            //create image view inside stack pane
                            StackPane stackPane = new StackPane();
                            stackPane.setUserData(micrographs[mnum]);
                            // Each registered pane carries its micrograph as userData, which lets
                            // it be matched back to a micrograph later. Entries are appended on
                            // every load.
                            groupHighlightPanes.add(stackPane); //keep track of highlight panes
                            Pane smallFeaturesPane = new Pane();
                            smallFeaturesPane.setUserData(micrographs[mnum]);
                            groupSmallFeaturePanes.add(smallFeaturesPane); //keep track of small features to hide/show
                            // The overlay setting is read only while building, so later toggles
                            // must update these panes through groupSmallFeaturePanes.
                            if ( !sidebarOverlayToggle.isSelected() ) {
                                smallFeaturesPane.setVisible(false);
                            }
                            smallFeaturesPane.setPickOnBounds(false); //clicks pass through to image underneath
                            // The image is added before the feature pane so the features are drawn
                            // on top of it. Because the feature pane does not pick on bounds,
                            // clicks on its empty area reach the image and switch micrographs.
                            stackPane.getChildren().add(imageView); //add iv to stackpane first, then sf pane (embedding order)
                            stackPane.getChildren().add(smallFeaturesPane);
                            stackPane.setMaxHeight(10);
                            hBox.getChildren().add(stackPane);
                            VBox buttonVBox = new VBox();
                            MenuItem addToGroupsItem = new MenuItem("Add to Group(s)");
                            addToGroupsItem.setOnAction(e -> {
                                try {
                                    micrographAddToGroup(micrographs[finalMnum].id);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            MenuItem editMicrographDataItem = new MenuItem("Edit Micrograph Metadata");
                            editMicrographDataItem.setOnAction(e -> {
                                try {
                                    editMicrographMetadata(micrographs[finalMnum].id);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            MenuItem deleteMicrographItem = new MenuItem("Delete Micrograph");
                            deleteMicrographItem.setOnAction(e -> {
                                deleteMicrograph(micrographs[finalMnum].id);
                            });
                            MenuButton threeDotButton = new MenuButton("...", null, addToGroupsItem,
                                    editMicrographDataItem,
                                    deleteMicrographItem);
                            threeDotButton.getStyleClass().add("smallmenubutton");
                            buttonVBox.getChildren().add(threeDotButton);
                            MenuItem addMicrographItem = new MenuItem("Add Associated Micrograph");
                            addMicrographItem.setOnAction(e -> {
                                try {
                                    addMicrograph(innerVBox, samples[finalSnum], 150, stackPane);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            MenuItem addAlternateReferenceMicrographItem = new MenuItem("Add New Reference Micrograph");
                            addAlternateReferenceMicrographItem.setOnAction(e -> {
                                try {
                                    addAlternateReferenceMicrograph(outerVBox, samples[finalSnum]);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });
                            MenuButton plusButton = new MenuButton("+", null, addMicrographItem);
                            plusButton.getStyleClass().add("smallmenubutton");
                            buttonVBox.getChildren().add(plusButton);

                            //micrograph movement buttons
                            if (micrographCount > 1) {
                                if (!isFirstMicrograph) {
                                    buttonVBox.getChildren().add(getMoveMicrographImageView("up", micrographs[finalMnum]));
                                }
                                if (currentMicrographNum < micrographCount) {
                                    buttonVBox.getChildren().add(getMoveMicrographImageView("down", micrographs[finalMnum]));
                                }
                            }

                            buttonVBox.setSpacing(3);
                            hBox.getChildren().add(buttonVBox);
                            hBox.setSpacing(5);

                            innerVBox.getChildren().add(hBox);

                            // "Reference" Label
                            Label mGLabel = new Label( micrographs[mnum].name + " (Reference)");
                            innerVBox.getChildren().add(mGLabel);


                            // Adds this parent's children below it, starting from a thumbnail
                            // width of 150.
                            addMicrographs(innerVBox, project, datasets[dnum], samples[snum], micrographs, 150, micrographs[mnum].id);

                            outerVBox.getChildren().add( innerVBox );

                            // Records the first parent micrograph across all datasets and samples,
                            // in display order. The flag is local, so each load picks it again.
                            if (firstMicrographDisplayed.equals(false)) {
                                firstMicrograph = micrographs[mnum];
                                firstMicrographDisplayed = true;
                            }

                            //increment current micrograph number for sample
                            currentMicrographNum++;
                            isFirstMicrograph = false;

                        }

                    }

                    isFirstSample = false;
                    currentSampleNum++;
                }
            }
        }
    }

    /**
     * Requires currentMicrograph and the spot's micrograph to be non-null, because their ids are
     * dereferenced. If the spot lies on another micrograph, that micrograph is loaded with the
     * spot passed along. Otherwise the spot is highlighted and its details are shown in place.
     */
    private void showSpot(SpotMetadataType inSpot) throws  IOException {
        MicrographMetadataType inMicrograph = straboMicroData.getMicrographThatHasSpot(inSpot);

        if (!inMicrograph.id.equals(currentMicrograph.id)) {
            //if the micrograph that the spot is in is not currently loaded, load first
            switchToMicrograph(currentProject, inMicrograph, inSpot);
        } else {
            highlightSpot(inSpot);
            showSpotDetails(inSpot);
        }

    }

    /**
     * Builds the spots sidebar with one pane per sample, one per parent micrograph, and nested
     * panes for child micrographs. Entries are appended to spotsVBox, which is not cleared here.
     */
    public void loadCurrentSpots() throws IOException {
        ProjectMetadataType project = straboMicroUtil.getCurrentProject();
        if (project != null) {

            //iterate through datasets in project
            DatasetMetadataType[] datasets = project.datasets;
            for (Integer dnum=0; dnum<datasets.length; ++dnum) {

                //iterate through samples in dataset
                SampleMetadataType[] samples = datasets[dnum].samples;
                for (Integer snum=0; snum<samples.length; ++snum) {
                    final Integer finalSnum = snum;

                    VBox outerVBox = new VBox();
                    outerVBox.setPadding(new Insets(0,0,0,20));
                    TitledPane titledPane = new TitledPane(samples[snum].sampleID.toUpperCase(), outerVBox);
                    titledPane.getStyleClass().add("spotsTP");
                    titledPane.setPadding(new Insets(0,0,0,0));

                    titledPane.setOnMouseClicked(e -> {
                        try {
                            straboMicroData.saveSampleSpotsExpanded(titledPane, samples[finalSnum].id);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    });

                    // A missing spots-expansion state defaults to expanded, the same as for the
                    // samples sidebar.
                    if (samples[snum].isSpotExpanded != null) {
                        System.out.println(samples[snum].sampleID.toUpperCase() + " " + samples[snum].isSpotExpanded);
                        titledPane.setExpanded(samples[snum].isSpotExpanded);
                    } else {
                        titledPane.setExpanded(true);
                    }

                    HBox sampHBox = new HBox();
                    sampHBox.setAlignment(Pos.TOP_LEFT);
                    sampHBox.getChildren().add( titledPane );


                    //add sample to gui
                    spotsVBox.getChildren().add( sampHBox );

                    //iterate through micrographs in sample
                    MicrographMetadataType[] micrographs = samples[snum].micrographs;
                    for (Integer mnum=0; mnum<micrographs.length; ++mnum) {
                        final Integer finalMnum = mnum;
                        if (micrographs[mnum].parentID == null) {
                            //only create TitledPanes for parent micrographs because children are drawn inside during recursion
                            VBox innerVBox = new VBox();
                            innerVBox.setUserData(micrographs[mnum]);
                            TitledPane mgTitledPane = new TitledPane(micrographs[mnum].name + " (Reference)", innerVBox);
                            mgTitledPane.getStyleClass().add("spotsTP");
                            mgTitledPane.setPadding(new Insets(0,0,0,0));
                            mgTitledPane.setOnMouseClicked(e -> {
                                try {
                                    straboMicroData.saveMicrographSpotsExpanded(mgTitledPane, micrographs[finalMnum].id);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            });

                            if (micrographs[mnum].isSpotExpanded != null) {
                                mgTitledPane.setExpanded(micrographs[mnum].isSpotExpanded);
                            } else {
                                mgTitledPane.setExpanded(true);
                            }

                            innerVBox.setPadding(new Insets(0,0,0,20));

                            // This local spotsVBox shadows the injected spotsVBox field for the
                            // rest of this block. Here it holds one micrograph's spot links. The
                            // sidebar itself was reached above, before this declaration.
                            VBox spotsVBox = new VBox();
                            spotsVBox.setPadding(new Insets(0,0,0,30));
                            // A null or empty spots array shows a "No spots." label in place of
                            // links.
                            if (micrographs[mnum].spots != null && micrographs[mnum].spots.length > 0) {
                                // The loop variable is a fresh final binding on each pass, so each
                                // link opens its own spot.
                                for (SpotMetadataType thisSpot : micrographs[mnum].spots) {
                                    Hyperlink spotHyperlink = new Hyperlink(thisSpot.name);
                                    spotHyperlink.getStyleClass().add("spotsHL");
                                    spotHyperlink.setOnAction(e -> {
                                        try {
                                            showSpot(thisSpot);
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    });
                                    spotsVBox.getChildren().add(spotHyperlink);
                                }
                            } else {
                                spotsVBox.getChildren().add(new Label("No spots."));
                            }
                            innerVBox.getChildren().add(spotsVBox);

                            addSpots(innerVBox, project, datasets[dnum], samples[snum], micrographs, 150, micrographs[mnum].id);

                            outerVBox.getChildren().add( mgTitledPane );
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a TitledPane for each micrograph whose parentID equals micrographId, then recurses into
     * that child's own children. Every level scans the whole inMicrographs array. The recursion
     * ends only if parentID links form a tree, because a cycle would recurse without end.
     */
    public void addSpots(VBox invBox, ProjectMetadataType inProject, DatasetMetadataType inDataset, SampleMetadataType inSample,
                             MicrographMetadataType[] inMicrographs, Integer thumbnailWidth, String micrographId) throws IOException {

        //look for children of the given micrograph
        for (Integer mnum = 0; mnum < inMicrographs.length; ++mnum) {
            final Integer finalMnum = mnum;
            //if it is a child, add it and recurse on its own children
            if (inMicrographs[mnum].parentID != null && inMicrographs[mnum].parentID.equals(micrographId)) {

                VBox outerVBox = new VBox();
                TitledPane titledPane = new TitledPane(inMicrographs[mnum].name, outerVBox);
                titledPane.getStyleClass().add("spotsTP");
                titledPane.setPadding(new Insets(0,0,0,0));

                titledPane.setOnMouseClicked(e -> {
                    try {
                        straboMicroData.saveMicrographSpotsExpanded(titledPane, inMicrographs[finalMnum].id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });

                if (inMicrographs[mnum].isSpotExpanded != null) {
                    titledPane.setExpanded(inMicrographs[mnum].isSpotExpanded);
                } else {
                    titledPane.setExpanded(true);
                }

                VBox innerVBox = new VBox();
                innerVBox.setUserData(inMicrographs[mnum]);
                // The content is indented by 20 per nesting level.
                outerVBox.setPadding(new Insets(0,0,0,20));
                HBox hBox = new HBox();
                // Each level is 20 narrower than its parent, so the sizes run 150, 130, 110 going
                // down the tree.
                Integer newThumbnailWidth = thumbnailWidth - 20;

                hBox.setSpacing(5);

                innerVBox.getChildren().add(hBox);

                VBox spotsVBox = new VBox();
                spotsVBox.setPadding(new Insets(0,0,0,30));
                if (inMicrographs[mnum].spots != null && inMicrographs[mnum].spots.length > 0) {
                    for (SpotMetadataType thisSpot : inMicrographs[mnum].spots) {
                        Hyperlink spotHyperlink = new Hyperlink(thisSpot.name);
                        spotHyperlink.getStyleClass().add("spotsHL");
                        spotHyperlink.setOnAction(e -> {
                            try {
                                showSpot(thisSpot);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        });
                        spotsVBox.getChildren().add(spotHyperlink);
                    }
                } else {
                    spotsVBox.getChildren().add(new Label("No spots."));
                }
                innerVBox.getChildren().add(spotsVBox);

                addSpots(innerVBox, inProject, inDataset, inSample, inMicrographs, newThumbnailWidth, inMicrographs[mnum].id);

                outerVBox.getChildren().add( innerVBox );

                // The child pane is added only after its subtree has been filled.
                invBox.getChildren().add(titledPane);
            }
        }

    }

    /**
     * Only refreshes the field and does not rebuild any sidebar.
     */
    public void reloadCurrentProject() throws IOException {
        currentProject = straboMicroUtil.getCurrentProject();
    }

    public void reloadCurrentData() throws IOException {
        samplesVbox.getChildren().clear();
        loadCurrentData();
    }

}
