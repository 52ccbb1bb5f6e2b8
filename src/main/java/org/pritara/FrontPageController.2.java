package org.pritara;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.util.Duration;
import javafx.util.StringConverter;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.straboREST.straboREST;
import org.pritara.util.straboParams;

/**
 * Controller for the front page. It builds the layered micrograph view inside a pan-and-zoom pane,
 * sets up menus and tooltips, and routes the two data-type pickers to their editors.
 */
public class FrontPageController {
    private ScrollPane scrollPane = new ScrollPane();
    private final DoubleProperty zoomProperty = new SimpleDoubleProperty(1.0);
    private final DoubleProperty deltaY = new SimpleDoubleProperty(0.0);
    private final DoubleProperty topRulerWidth = new SimpleDoubleProperty(0.0);
    private final DoubleProperty sideRulerHeight = new SimpleDoubleProperty(0.0);

    private final Group group = new Group();

    ImageView bigImageView = null;
    PanAndZoomPane panAndZoomPane = null;

    Pane featuresPane = new Pane();
    Pane pointSpotsPane = new Pane();
    Pane lineSpotsPane = new Pane();
    Pane polygonSpotsPane = new Pane();
    Pane spotLabelsPane = new Pane();
    public Pane highlightPane = new Pane();
    Pane drawingPane = new Pane();
    Pane helperDrawingPane = new Pane();

    public ProjectMetadataType currentProject = null;
    public SampleMetadataType useCurrentSample = null;
    public SpotMetadataType useCurrentSpot = null;
    MicrographMetadataType firstMicrograph = null;

    ContextMenu spotContextMenu = null;

    List<VBox> groupVBoxes;
    List<Pane> groupSmallFeaturePanes;
    List<StackPane> groupHighlightPanes;
    List<ImageView> groupShowHideImageViews;

    public MicrographMetadataType currentMicrograph = null;

    Line activeLine = new Line();
    Line activePolygonLine = new Line();
    Polygon activePolygon = new Polygon();

    StringConverter<SimplePickerType> stringConverter;

    public ChoiceBox<SimplePickerType> micrographModalChoiceBox = new ChoiceBox<SimplePickerType>();
    public ChoiceBox<SimplePickerType> spotModalChoiceBox = new ChoiceBox<SimplePickerType>();


    @FXML
    private MenuBar frontPageMenu;
    @FXML
    private Menu fileMenu;
    @FXML
    private AnchorPane bigImageAnchorPane;
    @FXML
    private RowConstraints imageRowConstraint;
    @FXML
    private Hyperlink tagsBackHyperlink;
    @FXML
    private Button panButton;
    @FXML
    private Button zoomInButton;
    @FXML
    private Button zoomOutButton;
    @FXML
    private Button measureButton;
    @FXML
    private Button reCenterButton;
    @FXML
    private Button rightPaneButton;
    @FXML
    private Button pointButton;
    @FXML
    private Button lineButton;
    @FXML
    private Button polygonButton;

    @FXML
    private VBox centerVBox;

    @FXML
    private ScrollPane detailsScrollPane;

    @FXML
    private CheckMenuItem sidebarOverlayToggle;
    @FXML
    private CheckMenuItem bigOverlayToggle;
    @FXML
    private CheckMenuItem spotLabelToggle;

    @FXML
    private MenuItem fileMenuSaveProject;
    @FXML
    private MenuItem fileMenuUploadProject;

public void initialize() throws IOException, BackingStoreException, SQLException {
        straboREST.initNet();

        fileMenuUploadProject.setVisible(true);
        fileMenuUploadProject.setDisable(false);

        String os = System.getProperty("os.name");
        // A missing os.name counts as non-Mac and gets the Exit item. On a Mac, users listed in
        // debugEmails keep the in-window menu bar; everyone else uses the system menu bar.
        if (os!= null && os.startsWith("Mac")) {
            String username = straboPrefs.getString("username");
            if(!ArrayUtils.contains(straboParams.debugEmails,username)){
                frontPageMenu.useSystemMenuBarProperty().set(true);
            } else {
                fileMenuUploadProject.setVisible(true);
                fileMenuUploadProject.setDisable(false);
            }
        } else {
            MenuItem exitItem = new MenuItem("Exit");
            exitItem.setOnAction(e -> closeProgram());
            fileMenu.getItems().add(exitItem);
        }
        bigImageView = new ImageView();

        // Layers stack in the order they are added, and each toFront keeps the newest on top. From
        // bottom to top: image, features, polygons, lines, points, highlight, labels, helper
        // drawing, drawing. Points sit above lines and polygons so small point shapes still get
        // clicks where they overlap larger ones.
        StackPane bigStackpane = new StackPane();
        bigStackpane.getChildren().add(bigImageView);

        bigStackpane.getChildren().add(featuresPane);
        featuresPane.toFront();
        // With pick-on-bounds off, only drawn shapes catch the mouse, so clicks on empty parts of
        // a layer fall through to the layers and image below.
        featuresPane.setPickOnBounds(false);

        bigStackpane.getChildren().add(polygonSpotsPane);
        polygonSpotsPane.toFront();
        polygonSpotsPane.setPickOnBounds(false);
        bigStackpane.getChildren().add(lineSpotsPane);
        lineSpotsPane.toFront();
        lineSpotsPane.setPickOnBounds(false);
        bigStackpane.getChildren().add(pointSpotsPane);
        pointSpotsPane.toFront();
        pointSpotsPane.setPickOnBounds(false);

        bigStackpane.getChildren().add(highlightPane);
        highlightPane.toFront();
        // Highlights never take the mouse, so they cannot block clicks on the spot they outline.
        highlightPane.setMouseTransparent(true);

        bigStackpane.getChildren().add(spotLabelsPane);
        spotLabelsPane.toFront();
        spotLabelsPane.setPickOnBounds(false);
        spotLabelsPane.setMouseTransparent(true);

        bigStackpane.getChildren().add(helperDrawingPane);
        helperDrawingPane.toFront();
        helperDrawingPane.setPickOnBounds(false);

        bigStackpane.getChildren().add(drawingPane);
        drawingPane.toFront();
        drawingPane.setPickOnBounds(false);

        // Scroll bars and the scroll pane's own panning are off; scroll events reach the gesture
        // filter registered below, which sees them in the capture phase.
        scrollPane.setPannable(false);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        group.getChildren().add(bigStackpane);

        panAndZoomPane = new PanAndZoomPane();

        // These mirror the pan-and-zoom pane and are read-only while bound; calling set on a bound
        // property throws.
        zoomProperty.bind(panAndZoomPane.myScale);
        deltaY.bind(panAndZoomPane.deltaY);

        panAndZoomPane.getChildren().add(group);

        // Ruler sizes follow the scroll pane and are bound before initializeRulers runs below.
        topRulerWidth.bind(scrollPane.widthProperty());
        sideRulerHeight.bind(scrollPane.heightProperty());

        final SceneGestures sceneGestures = new SceneGestures(panAndZoomPane);

        scrollPane.setContent(panAndZoomPane);

        // Mouse gestures go on the image itself, scrolling on the surrounding scroll pane.
        panAndZoomPane.toBack();
        bigImageView.addEventFilter(MouseEvent.MOUSE_CLICKED, sceneGestures.getOnMouseClickedEventHandler());
        bigImageView.addEventFilter(MouseEvent.MOUSE_PRESSED, sceneGestures.getOnMousePressedEventHandler());
        bigImageView.addEventFilter(MouseEvent.MOUSE_DRAGGED, sceneGestures.getOnMouseDraggedEventHandler());
        bigImageView.addEventFilter(MouseEvent.MOUSE_MOVED, sceneGestures.getOnMovedEventHandler());
        scrollPane.addEventFilter(ScrollEvent.ANY, sceneGestures.getOnScrollEventHandler());

        bigImageAnchorPane.getChildren().add(scrollPane);

        // A 1 px inset on every side of the anchor pane.
        AnchorPane.setTopAnchor(scrollPane, 1.0);
        AnchorPane.setRightAnchor(scrollPane, 1.0);
        AnchorPane.setBottomAnchor(scrollPane, 1.0);
        AnchorPane.setLeftAnchor(scrollPane, 1.0);

        VBox.setVgrow(bigImageAnchorPane, Priority.ALWAYS);

        // The image row keeps at least the center box height minus 200. For example, a 900 px box
        // gives a 700 px minimum; below 200 px the value goes negative.
        imageRowConstraint.minHeightProperty().bind(centerVBox.heightProperty().subtract(200));

        spotContextMenu = new ContextMenu();

        // The tool buttons start disabled before any data is loaded.
        disableAllButtons();

        // Only the exact value "off" changes anything; any other stored value keeps the state set
        // in the FXML. The sidebar setting only unticks its menu item here and hides no pane.
        if(straboPrefs.getString("sidebarOverlays").equals("off")){
            sidebarOverlayToggle.setSelected(false);
        }
        if(straboPrefs.getString("bigOverlay").equals("off")){
            bigOverlayToggle.setSelected(false);
            featuresPane.setVisible(false);
        }
        if(straboPrefs.getString("spotLabels").equals("off")){
            spotLabelToggle.setSelected(false);
            spotLabelsPane.setVisible(false);
        }

        detailsScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // These lists start empty on every initialize and exist before the load calls that follow.
        groupVBoxes = new ArrayList<>();
        groupSmallFeaturePanes = new ArrayList<>();
        groupHighlightPanes = new ArrayList<>();
        groupShowHideImageViews = new ArrayList<>();
        loadCurrentData();

        loadCurrentGroups();

        loadCurrentSpots();

        loadCurrentTags();


        // A micrograph is shown only when both a project and a first micrograph were loaded;
        // otherwise the image area stays empty.
        if(currentProject != null && firstMicrograph != null) {

            switchToMicrograph(currentProject, firstMicrograph, null);
        }



        // Save stays disabled unless this preference is exactly true. The key is used with its
        // trailing dot.
        if(!straboPrefs.getBoolean("needToSave.").equals(true)){
            fileMenuSaveProject.setDisable(true);
        }

        // An empty preference falls back to a fixed colour. The string must be in a form Color.web
        // accepts, such as 0x followed by six hex digits, or Color.web throws
        // IllegalArgumentException.
        String lineColor = straboPrefs.getString("lineColor");
        if(lineColor.equals("")){
            lineColor = "0x990000";
        }

        String polygonColor = straboPrefs.getString("polygonColor");
        if(polygonColor.equals("")){
            polygonColor = "0xffff00";
        }

        // The preview shapes are hidden and mouse-transparent so they never intercept clicks on
        // the image while drawing. They are not added to any pane here.
        activeLine.setStrokeWidth(20);
        activeLine.setStroke(Color.web(lineColor, 1.0));
        activeLine.setFill(Color.web(lineColor, 1.0));
        activeLine.setStartX(20);
        activeLine.setStartY(20);
        activeLine.setEndX(400);
        activeLine.setEndY(400);
        activeLine.setMouseTransparent(true);
        activeLine.setVisible(false);

        activePolygonLine.setStrokeWidth(20);
        activePolygonLine.setStroke(Color.web(polygonColor, 1.0));
        activePolygonLine.setFill(Color.web(polygonColor, 1.0));
        activePolygonLine.setStartX(20);
        activePolygonLine.setStartY(20);
        activePolygonLine.setEndX(400);
        activePolygonLine.setEndY(400);
        activePolygonLine.setMouseTransparent(true);
        // At 0.65 opacity the image stays visible through the polygon preview. The preview line
        // and the filled polygon share colour and opacity.
        activePolygonLine.setOpacity(.65);
        activePolygonLine.setVisible(false);

        activePolygon.setFill(Color.web(polygonColor, 1.0));
        activePolygon.setMouseTransparent(true);
        activePolygon.setOpacity(.65);
        activePolygon.setVisible(false);

        initializeModalMicrographAutoComplete();
        initializeModalSpotAutoComplete();
        initializeRulers();

        // Deferred to a later pass of the FX thread so the update check runs after initialize has
        // finished building the screen. An IOException is only printed.
        Platform.runLater(() -> {
            try {
                checkForUpdates();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // A ChoiceBox only displays items and never parses typed text, so only toString is used
        // and fromString can return null.
        stringConverter = new StringConverter<SimplePickerType>()
        {
            @Override
            public String toString(SimplePickerType object)
            {
                return object.name;
            }

            @Override
            public SimplePickerType fromString(String string)
            {
                return null;
            }
        };

        micrographModalChoiceBox.setConverter(stringConverter);

        // Ids here must match the branches in handleMicrographModalChoiceBox. The empty-id
        // placeholder matches none of them, so choosing it only reloads the micrograph.
        micrographModalChoiceBox.getItems().add(new SimplePickerType("", "Select Data Type..."));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("sample", "Sample Info"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("micrograph", "Micrograph Info"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("mineralogy", "Mineralogy/Lithology"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("grain", "Grain Size/Shape/SPO"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("fabric", "Fabrics"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("clastic", "Clastic Deformation Bands"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("grainBoundary", "Grain Boundaries / Contacts"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("intraGrain", "Intragranular Structures"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("vein", "Veins"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("pseudotachylyte", "Pseudotachylyte"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("fold", "Folds"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("faultsShearZones", "Faults and Shear Zones"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("extinctionMicrostructures", "Extinction Microstructures"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("fracture", "Fractures"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("notes", "Notes"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("files", "Associated Files"));
        micrographModalChoiceBox.getItems().add(new SimplePickerType("links", "Links"));
        // The placeholder is selected before the action handler is attached, so this first
        // selection does not open any editor.
        micrographModalChoiceBox.getSelectionModel().selectFirst();

        // Checked exceptions from the handler are only printed; the user sees no message.
        micrographModalChoiceBox.setOnAction(e -> {
            try {
                handleMicrographModalChoiceBox();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        });


        spotModalChoiceBox.setConverter(stringConverter);

        // The spot list uses "spot" where the micrograph list uses "micrograph". Each id must
        // match a branch in handleSpotModalChoiceBox.
        spotModalChoiceBox.getItems().add(new SimplePickerType("", "Select Data Type..."));
        spotModalChoiceBox.getItems().add(new SimplePickerType("sample", "Sample Info"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("spot", "Spot Data"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("mineralogy", "Mineralogy/Lithology"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("grain", "Grain Size/Shape/SPO"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("fabric", "Fabrics"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("clastic", "Clastic Deformation Bands"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("grainBoundary", "Grain Boundaries / Contacts"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("intraGrain", "Intragranular Structures"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("vein", "Veins"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("pseudotachylyte", "Pseudotachylyte"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("fold", "Folds"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("faultsShearZones", "Faults and Shear Zones"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("extinctionMicrostructures", "Extinction Microstructures"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("fracture", "Fractures"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("notes", "Notes"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("files", "Associated Files"));
        spotModalChoiceBox.getItems().add(new SimplePickerType("links", "Links"));
        // Selected before setOnAction for the same reason as the micrograph box.
        spotModalChoiceBox.getSelectionModel().selectFirst();

        spotModalChoiceBox.setOnAction(e -> {
            try {
                handleSpotModalChoiceBox();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        });
        addTooltips();

        tagsBackHyperlink.setOnAction(e -> {
            hideTagDetails();
        });
    }

    public void addTooltips(){
        addTooltip(panButton, "Pan and Select");
        addTooltip(zoomOutButton, "Zoom Out");
        addTooltip(zoomInButton, "Zoom In");
        addTooltip(measureButton, "Measure Distance\non Micrograph");
        addTooltip(reCenterButton, "Re-Center Micrograph");
        addTooltip(rightPaneButton, "Open/Close Sidebar");

        addTooltip(pointButton, "Draw Point Spot");
        addTooltip(lineButton, "Draw Line Spot");
        addTooltip(polygonButton, "Draw Polygon Spot");
    }

    /**
     * Replaces any tooltip already set on the button; it appears after 400 ms.
     */
    public void addTooltip(Button inButton, String tipString) {
        Tooltip tt = new Tooltip();
        tt.setShowDelay(new Duration(400));
        tt.setText(tipString);
        tt.setStyle("-fx-font: normal bold 14 Langdon; -fx-base: #AE3522; -fx-text-fill: #FFFFFF;");
        inButton.setTooltip(tt);
    }

    /**
     * Reloads the current micrograph first so the chosen editor works on fresh data, then
     * dispatches on the selected id. The mineralogy and notes editors take no argument; the sample
     * editor gets the sample id and the context string "micrograph".
     */
    public void handleMicrographModalChoiceBox() throws IOException, SQLException {
        reloadCurrentMicrograph();

        String modal = micrographModalChoiceBox.getSelectionModel().getSelectedItem().id;


        // The id must be read before this reset. Resetting to the placeholder changes the value,
        // which fires onAction again. That nested call reads the empty id, matches no branch and
        // stops. The reset also lets the same entry be picked twice in a row, since an unchanged
        // value would not fire.
        micrographModalChoiceBox.getSelectionModel().selectFirst();
        System.out.println("modal selected: " + modal);

        if(modal.equals("mineralogy")){
            doEditMicrographMineralogy();
        } else if(modal.equals("grain")){
            doEditMicrographGrainInfo(currentMicrograph);
        } else if(modal.equals("fabric")){
            doEditMicrographFabricInfo(currentMicrograph);
        } else if(modal.equals("files")){
            doEditMicrographAssociatedFiles(currentMicrograph);
        } else if(modal.equals("links")){
            doEditMicrographLinks(currentMicrograph);
        } else if(modal.equals("notes")){
            doEditMicrographNotes();
        } else if(modal.equals("sample")){
            editSampleMetadata(useCurrentSample.id, "micrograph");
        } else if(modal.equals("micrograph")){
            editMicrographMetadata(currentMicrograph.id);
        } else if(modal.equals("clastic")){
            doEditMicrographClasticInfo(currentMicrograph);
        } else if(modal.equals("grainBoundary")){
            doEditMicrographGrainBoundaryInfo(currentMicrograph);
        } else if(modal.equals("intraGrain")){
            doEditMicrographIntraGrainInfo(currentMicrograph);
        } else if(modal.equals("vein")){
            doEditMicrographVeinInfo(currentMicrograph);
        } else if(modal.equals("pseudotachylyte")){
            doEditMicrographPseudotachylyteInfo(currentMicrograph);
        } else if(modal.equals("fold")){
            doEditMicrographFoldInfo(currentMicrograph);
        } else if(modal.equals("faultsShearZones")){
            doEditMicrographFaultsShearZones(currentMicrograph);
        } else if(modal.equals("extinctionMicrostructures")){
            doEditMicrographExtinctionMicrostructureInfo(currentMicrograph);
        }else if(modal.equals("fracture")){
            doEditMicrographFractureInfo(currentMicrograph);
        }
    }

    /**
     * Spot version of the dispatcher: it reloads the current spot first, and the sample editor
     * gets the context string "spot".
     */
    public void handleSpotModalChoiceBox() throws IOException, SQLException {
        reloadCurrentSpot();

        String modal = spotModalChoiceBox.getSelectionModel().getSelectedItem().id;


        // Same reset as in the micrograph handler: the re-entrant call sees the empty placeholder
        // id and does nothing, and the entry can be chosen again later.
        spotModalChoiceBox.getSelectionModel().selectFirst();
        System.out.println("modal selected: " + modal);

        if(modal.equals("mineralogy")){
            doEditSpotMineralogy(useCurrentSpot);
        } else if(modal.equals("grain")){
            doEditSpotGrainInfo(useCurrentSpot);
        } else if(modal.equals("fabric")){
            doEditSpotFabricInfo(useCurrentSpot);
        } else if(modal.equals("files")){
            doEditSpotAssociatedFiles(useCurrentSpot);
        } else if(modal.equals("links")){
            doEditSpotLinks(useCurrentSpot);
        } else if(modal.equals("notes")){
            doEditSpotNotes(useCurrentSpot);
        } else if(modal.equals("sample")){
            editSampleMetadata(useCurrentSample.id, "spot");
        } else if(modal.equals("spot")){
            editSpotMetadata(useCurrentSpot.id);
        } else if(modal.equals("clastic")){
            doEditSpotClasticInfo(useCurrentSpot);
        } else if(modal.equals("grainBoundary")){
            doEditSpotGrainBoundaryInfo(useCurrentSpot);
        } else if(modal.equals("intraGrain")){
            doEditSpotIntraGrainInfo(useCurrentSpot);
        } else if(modal.equals("vein")){
            doEditSpotVeinInfo(useCurrentSpot);
        } else if(modal.equals("pseudotachylyte")){
            doEditSpotPseudotachylyteInfo(useCurrentSpot);
        } else if(modal.equals("fold")){
            doEditSpotFoldInfo(useCurrentSpot);
        } else if(modal.equals("faultsShearZones")){
            doEditSpotFaultsShearZones(useCurrentSpot);
        } else if(modal.equals("extinctionMicrostructures")){
            doEditSpotExtinctionMicrostructureInfo(useCurrentSpot);
        }else if(modal.equals("fracture")){
            doEditSpotFractureInfo(useCurrentSpot);
        }
    }



}
