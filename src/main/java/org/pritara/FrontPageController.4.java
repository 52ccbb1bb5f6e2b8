package org.pritara;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.apache.commons.lang3.ArrayUtils;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.micrographPolygon;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;

/**
 * Controller for the front page: draws the scale rulers, switches overlay layers and saved display
 * preferences, shows progress panels and builds breadcrumb links.
 */
public class FrontPageController {

    @FXML // fx:id="samplesScrollPane"
    private ScrollPane samplesScrollPane;

    /****************************************************************************************
     * setup
     ***************************************************************************************/

    private final DoubleProperty topRulerWidth = new SimpleDoubleProperty(0);
    /**
     * Like topRulerWidth, this starts at 0, and drawRulers sizes its canvases from both values, so
     * they must be set before the rulers mean anything.
     */
    private final DoubleProperty sideRulerHeight = new SimpleDoubleProperty(0);
    PanAndZoomPane panAndZoomPane = null;

    /**
     * Shown and hidden by the big-overlay toggle.
     */
    Pane featuresPane = new Pane();
    /**
     * Shown and hidden by the spot-label toggle.
     */
    Pane spotLabelsPane = new Pane();

    public ProjectMetadataType currentProject = null;
    /**
     * This list is not created here; it must be assigned before either sidebar overlay method
     * runs, because both loop over it.
     */
    List<Pane> groupSmallFeaturePanes;

    public MicrographMetadataType currentMicrograph = null;
    List<micrographPolygon> currentPolygons = new ArrayList<>();

    @FXML // fx:id="topRulerAnchorPane"
    private AnchorPane topRulerAnchorPane;

    @FXML // fx:id="sideRulerAnchorPane"
    private AnchorPane sideRulerAnchorPane;

    @FXML
    private ProgressIndicator loadingProgressMeter;

    @FXML
    private CheckMenuItem sidebarOverlayToggle;

    @FXML
    private CheckMenuItem bigOverlayToggle;

    @FXML
    private CheckMenuItem spotLabelToggle;

    @FXML
    private HBox progressBox;

    @FXML
    private Label progressLabel;

    @FXML
    private AnchorPane loadingAnchorPane;

    @FXML
    private AnchorPane gettingImageAnchorPane;

    @FXML
    private Label loadingLabel;

    /**
     * Redraws both rulers from the current pan and zoom. The top canvas is 30 px high and the side
     * canvas 30 px wide. Big-tick spacing equals scale times scalePixelsPerCentimeter, so that
     * value must be positive for the tick loops to advance.
     */
    public void drawRulers() {
        topRulerAnchorPane.getChildren().clear();
        // With no micrograph or no known scale, the top ruler is left empty and nothing is drawn.
        if ((currentMicrograph != null) && (currentMicrograph.scalePixelsPerCentimeter != null)) {
            Canvas topRulerCanvas = new Canvas(topRulerWidth.doubleValue(), 30);
            GraphicsContext tgc = topRulerCanvas.getGraphicsContext2D();

            sideRulerAnchorPane.getChildren().clear();
            Canvas sideRulerCanvas = new Canvas(30, sideRulerHeight.doubleValue());
            GraphicsContext sgc = sideRulerCanvas.getGraphicsContext2D();

            // This is half the extra width the pane gains from scaling. For example, scale 2 and
            // width 800 give (2 - 1) * 800 / 2 = 400.
            Double xOffset = ((panAndZoomPane.getScale() - 1) * panAndZoomPane.widthProperty().doubleValue()) / 2;
            Double yOffset = ((panAndZoomPane.getScale() - 1) * panAndZoomPane.heightProperty().doubleValue()) / 2;

            // This is the screen position of the content's left edge, and ruler zero is drawn
            // here. With translateX 0 and the offset of 400 above, zero sits at -400, off screen
            // to the left.
            Double leftSidePosition = panAndZoomPane.getTranslateX() - xOffset;
            Double topSidePosition = panAndZoomPane.getTranslateY() - yOffset;

            // calculate centimeters on ruler
            Double nowScale = panAndZoomPane.getScale();
            // This is how many screen pixels one centimetre now covers. For example, scale 2 with
            // 100 px/cm gives 200 px.
            Double rulerPixelsPerCentimeter = nowScale * currentMicrograph.scalePixelsPerCentimeter;
            // This is how many centimetres fit across the top ruler. With an 800 px ruler and 200
            // px/cm, it is 4 cm, which stays at the "cm" level.
            Double numRulerCent = topRulerWidth.doubleValue() / rulerPixelsPerCentimeter;
            Double numRulerMM = 0.0;
            Double numRulerMMTenths = 0.0;
            Double numRulerTenMicrons = 0.0;

            String showLevel = "cm";
            // Each time fewer than 2 units would fit, the unit drops tenfold. "tenMicrons" is the
            // last level, so it can still show fewer than 2 big ticks.
            if (numRulerCent < 2) {
                showLevel = "mm";
                numRulerMM = numRulerCent * 10;
                if (numRulerMM < 2) {
                    showLevel = "mmTenths";
                    numRulerMMTenths = numRulerMM * 10;
                    if (numRulerMMTenths < 2) {
                        showLevel = "tenMicrons";
                        numRulerTenMicrons = numRulerMMTenths * 10;
                    }
                }
            }

            Double pixelsPerBigTick = 0.0;
            Double pixelsPerLittleTick = 0.0;

            Double xPos = 0.0;
            Double yPos = 0.0;
            int countLabel = 0;
            Double countDoubleLabel = 0.0;
            String outLabel = "";

            //draw centimeters
            if (showLevel.equals("cm")) {
                // draw ruler ticks
                pixelsPerBigTick = topRulerWidth.doubleValue() / numRulerCent;
                pixelsPerLittleTick = pixelsPerBigTick / 10;
                // Little ticks are drawn only when they land more than 5 px apart.
                if (pixelsPerLittleTick > 5) {
                    xPos = leftSidePosition;
                    // The top ruler stops 40 px short of its right end, but the side ruler runs
                    // its full height.
                    while (xPos < topRulerWidth.doubleValue() - 40) {
                        // Positions off the canvas are skipped but still stepped through, so ticks
                        // stay in line with the content's edge.
                        if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                            drawTopRulerLittleTick(xPos, tgc);
                        }
                        xPos += pixelsPerLittleTick;
                    }
                }
                if (pixelsPerLittleTick > 5) {
                    yPos = topSidePosition;
                    while (yPos < sideRulerHeight.doubleValue()) {
                        if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                            drawSideRulerLittleTick(yPos, sgc);
                        }
                        yPos += pixelsPerLittleTick;
                    }
                }
                // Big ticks are painted after little ticks, so they draw over any little tick at
                // the same spot.
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerBigTick(xPos, tgc);
                    }
                    xPos += pixelsPerBigTick;
                }
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerBigTick(yPos, sgc);
                    }
                    yPos += pixelsPerBigTick;
                }

                // draw ruler numbers
                xPos = leftSidePosition;
                // Labels count from the content's edge, not the canvas edge, so a scrolled view
                // shows 3, 4, 5 rather than restarting at 0.
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerNum(xPos, String.valueOf(countLabel), tgc);
                    }
                    countLabel += 1;
                    xPos += pixelsPerBigTick;
                }
                countLabel = 0;
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerNum(yPos, String.valueOf(countLabel), sgc);
                    }
                    countLabel += 1;
                    yPos += pixelsPerBigTick;
                }
                // countLabel starts at 0 in every branch, because only one level runs per call.
                drawTopRulerUnit("cm", 6, tgc);
            }
            //draw millimeters
            else if (showLevel.equals("mm")) {
                // draw ruler ticks
                pixelsPerBigTick = topRulerWidth.doubleValue() / numRulerMM;
                // Here one big tick is 1 mm, because ruler width divided by the number of
                // millimetres across it equals the pixels per millimetre.
                pixelsPerLittleTick = pixelsPerBigTick / 10;
                if (pixelsPerLittleTick > 5) {
                    xPos = leftSidePosition;
                    while (xPos < topRulerWidth.doubleValue() - 40) {
                        if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                            drawTopRulerLittleTick(xPos, tgc);
                        }
                        xPos += pixelsPerLittleTick;
                    }
                }
                if (pixelsPerLittleTick > 5) {
                    yPos = topSidePosition;
                    while (yPos < sideRulerHeight.doubleValue()) {
                        if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                            drawSideRulerLittleTick(yPos, sgc);
                        }
                        yPos += pixelsPerLittleTick;
                    }
                }
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerBigTick(xPos, tgc);
                    }
                    xPos += pixelsPerBigTick;
                }
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerBigTick(yPos, sgc);
                    }
                    yPos += pixelsPerBigTick;
                }

                // draw ruler numbers
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerNum(xPos, String.valueOf(countLabel), tgc);
                    }
                    countLabel += 1;
                    xPos += pixelsPerBigTick;
                }
                countLabel = 0;
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerNum(yPos, String.valueOf(countLabel), sgc);
                    }
                    countLabel += 1;
                    yPos += pixelsPerBigTick;
                }
                drawTopRulerUnit("mm", 3, tgc);
            }
            //draw millimeter tenths
            else if (showLevel.equals("mmTenths")) {
                // draw ruler ticks
                pixelsPerBigTick = topRulerWidth.doubleValue() / numRulerMMTenths;
                pixelsPerLittleTick = pixelsPerBigTick / 10;
                if (pixelsPerLittleTick > 5) {
                    xPos = leftSidePosition;
                    while (xPos < topRulerWidth.doubleValue() - 40) {
                        if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                            drawTopRulerLittleTick(xPos, tgc);
                        }
                        xPos += pixelsPerLittleTick;
                    }
                }
                if (pixelsPerLittleTick > 5) {
                    yPos = topSidePosition;
                    while (yPos < sideRulerHeight.doubleValue()) {
                        if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                            drawSideRulerLittleTick(yPos, sgc);
                        }
                        yPos += pixelsPerLittleTick;
                    }
                }
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerBigTick(xPos, tgc);
                    }
                    xPos += pixelsPerBigTick;
                }
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerBigTick(yPos, sgc);
                    }
                    yPos += pixelsPerBigTick;
                }

                // draw ruler numbers
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        // Rounding to one decimal hides the error from adding 0.1 again and again.
                        // For example, the third step shows 0.3, not 0.30000000000000004.
                        outLabel = String.format("%.1f %n", countDoubleLabel);
                        drawTopRulerNum(xPos, outLabel, tgc);
                    }
                    // Each big tick at this level is a tenth of a millimetre, labelled in mm.
                    countDoubleLabel += 0.1;
                    xPos += pixelsPerBigTick;
                }
                countDoubleLabel = 0.0;
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        outLabel = String.format("%.1f %n", countDoubleLabel);
                        drawSideRulerNum(yPos, outLabel, sgc);
                    }
                    countDoubleLabel += 0.1;
                    yPos += pixelsPerBigTick;
                }
                drawTopRulerUnit("mm", 3, tgc);
            }
            //draw ten microns (hundredths of millimeter)
            else if (showLevel.equals("tenMicrons")) {
                // draw ruler ticks
                pixelsPerBigTick = topRulerWidth.doubleValue() / (numRulerTenMicrons);
                // At this level each big tick is 10 µm.
                pixelsPerLittleTick = pixelsPerBigTick / 10;
                if (pixelsPerLittleTick > 5) {
                    xPos = leftSidePosition;
                    while (xPos < topRulerWidth.doubleValue() - 40) {
                        if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                            drawTopRulerLittleTick(xPos, tgc);
                        }
                        xPos += pixelsPerLittleTick;
                    }
                }
                if (pixelsPerLittleTick > 5) {
                    yPos = topSidePosition;
                    while (yPos < sideRulerHeight.doubleValue()) {
                        if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                            drawSideRulerLittleTick(yPos, sgc);
                        }
                        yPos += pixelsPerLittleTick;
                    }
                }
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerBigTick(xPos, tgc);
                    }
                    xPos += pixelsPerBigTick;
                }
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerBigTick(yPos, sgc);
                    }
                    yPos += pixelsPerBigTick;
                }

                // draw ruler numbers
                xPos = leftSidePosition;
                while (xPos < topRulerWidth.doubleValue() - 40) {
                    if ((xPos >= 0) && (xPos <= topRulerWidth.doubleValue())) {
                        drawTopRulerNum(xPos, String.valueOf(countLabel), tgc);
                    }
                    // Labels are in micrometres, so they step by 10 per big tick.
                    countLabel += 10;
                    xPos += pixelsPerBigTick;
                }
                countLabel = 0;
                yPos = topSidePosition;
                while (yPos < sideRulerHeight.doubleValue()) {
                    if ((yPos >= 0) && (yPos <= sideRulerHeight.doubleValue())) {
                        drawSideRulerNum(yPos, String.valueOf(countLabel), sgc);
                    }
                    countLabel += 10;
                    yPos += pixelsPerBigTick;
                }
                drawTopRulerUnit("um", 5, tgc);
            }

            //add ruler canvas to rulerAnchorPanes
            topRulerAnchorPane.getChildren().add(topRulerCanvas);
            // The canvases are attached only after all drawing is done.
            sideRulerAnchorPane.getChildren().add(sideRulerCanvas);
        }
    }

    /**
     * These methods keep the menu check mark, the saved preference and the panes' visibility in
     * agreement. Preferences are stored as "on" or "off".
     */
    public void turnOnSideBarOverlays() {
        // put check mark right
        sidebarOverlayToggle.setSelected(true);
        straboPrefs.setString("sidebarOverlays", "on");
        for (Pane thisPane : groupSmallFeaturePanes) {
            thisPane.setVisible(true);
        }
    }

    public void turnOffSideBarOverlays() {
        // remove check mark
        sidebarOverlayToggle.setSelected(false);
        straboPrefs.setString("sidebarOverlays", "off");
        for (Pane thisPane : groupSmallFeaturePanes) {
            thisPane.setVisible(false);
        }
    }

    /**
     * By the time this handler runs, the CheckMenuItem has already changed state, so isSelected
     * gives the new choice.
     */
    @FXML
    void toggleSidebarOverlays(ActionEvent event) {
        if (sidebarOverlayToggle.isSelected()) {
            System.out.println("turn on sidebar overlays");
            turnOnSideBarOverlays();
        } else {
            System.out.println("turn off sidebar overlays");
            turnOffSideBarOverlays();
        }
    }


    @FXML
    void toggleSpotLabels(ActionEvent event) {
        if (spotLabelToggle.isSelected()) {
            turnOnSpotLabels();
        } else {
            turnOffSpotLabels();
        }
    }

    public void turnOnSpotLabels() {
        straboPrefs.setString("spotLabels", "on");
        spotLabelsPane.setVisible(true);
    }

    public void turnOffSpotLabels() {
        straboPrefs.setString("spotLabels", "off");
        spotLabelsPane.setVisible(false);
    }

    public void turnOnBigOverlay() throws IOException {
        // put check mark right
        bigOverlayToggle.setSelected(true);
        featuresPane.setVisible(true);
        straboPrefs.setString("bigOverlay", "on");
    }

    public void turnOffBigOverlay() {
        // remove check mark
        bigOverlayToggle.setSelected(false);
        featuresPane.setVisible(false);
        straboPrefs.setString("bigOverlay", "off");
        // Turning the big overlay off also empties currentPolygons.
        currentPolygons.clear();
    }

    @FXML
    void toggleBigOverlay(ActionEvent event) throws IOException {
        if (bigOverlayToggle.isSelected()) {
            System.out.println("turn on big overlay");
            turnOnBigOverlay();
        } else {
            System.out.println("turn off big overlay");
            turnOffBigOverlay();
        }
    }

    public void doMakeBig() {
    }

    public void showSaving() {
        progressLabel.setText("Saving File...");
        progressBox.setVisible(true);

        loadingLabel.setText("Saving File...");
        loadingAnchorPane.setVisible(true);
    }

    public void hideSaving() {
        progressBox.setVisible(false);
        loadingAnchorPane.setVisible(false);
    }

    public void showSwitching() {
        // This is queued with Platform.runLater, so it may be called from a background thread. The
        // panel appears on a later pulse, not right away.
        Platform.runLater(() -> {
            progressLabel.setText("Opening Image...");
            progressBox.setVisible(true);
            gettingImageAnchorPane.setVisible(true);
        });
    }

    public void hideSwitching() {
        // Unlike showSwitching, this changes nodes directly, so it must be called on the JavaFX
        // application thread.
        progressBox.setVisible(false);
        gettingImageAnchorPane.setVisible(false);
    }

    public void showLoading() {
        progressLabel.setText("Loading File...");
        progressBox.setVisible(true);

        loadingLabel.setText("Opening File...");
        // The meter is reset so each load starts from 0, not the last value shown.
        loadingProgressMeter.setProgress(0.0);
        loadingAnchorPane.setVisible(true);
    }

    public void hideLoading() {
        progressBox.setVisible(false);
        loadingAnchorPane.setVisible(false);
    }

    /**
     * Appends inMicrograph and then each ancestor in turn. The result runs child first and root
     * last. A null or empty parentID ends the chain.
     */
    public SimplePickerType[] getRecursiveMicrographBreadcrumbs(SimplePickerType[] crumbs, MicrographMetadataType inMicrograph) throws IOException {
        crumbs = ArrayUtils.add(crumbs, new SimplePickerType(inMicrograph.id, inMicrograph.name));
        if ((inMicrograph.parentID != null) && (!(inMicrograph.parentID.equals("")))) {
            // Parent links must not form a cycle, or this recursion never ends.
            MicrographMetadataType parentMicrograph = straboMicroData.getMicrograph(inMicrograph.parentID);
            crumbs = getRecursiveMicrographBreadcrumbs(crumbs, parentMicrograph);
        }
        return crumbs;
    }

    public TextFlow getMicrographBreadcrumbs(MicrographMetadataType inMicrograph) throws IOException {
        SimplePickerType[] crumbs = new SimplePickerType[0];
        crumbs = getRecursiveMicrographBreadcrumbs(crumbs, inMicrograph);

        TextFlow flow = new TextFlow();
        flow.setLineSpacing(0);
        String separator = "";
        // Walks from root to child, so the trail reads from the top level down to the micrograph.
        for (Integer i = crumbs.length - 1; i >= 0; i--) {
            SimplePickerType crumb = crumbs[i];
            // Index 0 is the micrograph being shown, so it is plain text. Every ancestor is a
            // link.
            if (i != 0) {
                if (separator != "") {
                    flow.getChildren().add(new Text(separator));
                }

                Hyperlink thisHyperlink = new Hyperlink(crumbs[i].name);
                thisHyperlink.setPadding(new Insets(0, 0, 0, 0));
                // crumb is a new local on each pass, so each link keeps its own id.
                thisHyperlink.setOnAction((e) -> {
                    try {
                        scrollToMicrograph(crumb.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                flow.getChildren().add(thisHyperlink);

            } else {
                if (separator != "") {
                    flow.getChildren().add(new Text(separator));
                }
                flow.getChildren().add(new Text(crumb.name));
            }
            // The separator is set only after the first crumb, so the trail has no leading arrow.
            separator = " -> ";
        }

        return flow;
    }

    public TextFlow getSpotBreadcrumbs(SpotMetadataType inSpot) throws IOException {
        SimplePickerType[] crumbs = new SimplePickerType[0];

        //add spot
        crumbs = ArrayUtils.add(crumbs, new SimplePickerType(inSpot.id, inSpot.name));

        //add micrograph
        MicrographMetadataType spotMicrograph = straboMicroData.getSpotMicrograph(inSpot.id);
        crumbs = getRecursiveMicrographBreadcrumbs(crumbs, spotMicrograph);

        TextFlow flow = new TextFlow();
        String separator = "";
        for (Integer i = crumbs.length - 1; i >= 0; i--) {
            SimplePickerType crumb = crumbs[i];
            // Index 0 is the spot and index 1 is its micrograph, so both are plain text. Only
            // higher ancestors become links.
            if (i > 1) {
                if (!separator.equals("")) {
                    flow.getChildren().add(new Text(separator));
                }

                Hyperlink thisHyperlink = new Hyperlink(crumbs[i].name);
                thisHyperlink.setPadding(new Insets(0, 0, 0, 0));
                thisHyperlink.setOnAction((e) -> {
                    try {
                        scrollToMicrograph(crumb.id);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                });
                flow.getChildren().add(thisHyperlink);

            } else {
                if (!separator.equals("")) {
                    flow.getChildren().add(new Text(separator));
                }
                flow.getChildren().add(new Text(crumb.name));
            }
            separator = " -> ";
        }

        return flow;
    }

    public void scrollToMicrograph(String inMicrographID) throws IOException {
        System.out.println("Scroll to Micrograph: " + inMicrographID);
        MicrographMetadataType thisMicrograph = straboMicroData.getMicrograph(inMicrographID);
        switchToMicrograph(currentProject, thisMicrograph, null);
        // This flattens dataset, then sample, then micrograph order to find the micrograph's
        // position in the sample list.
        Integer numMicrographs = 0;
        Integer foundMicrograph = 0;
        if ((currentProject.datasets != null) && (currentProject.datasets.length > 0)) {
            for (DatasetMetadataType dataset : currentProject.datasets) {
                if ((dataset.samples != null) && (dataset.samples.length > 0)) {
                    for (SampleMetadataType sample : dataset.samples) {
                        if ((sample.micrographs != null) && (sample.micrographs.length > 0)) {
                            for (MicrographMetadataType micrograph : sample.micrographs) {
                                // If an id appears twice, the last match wins. If it never
                                // matches, the position stays 0 and the list scrolls to the top.
                                if (micrograph.id.equals(inMicrographID)) {
                                    foundMicrograph = numMicrographs;
                                }
                                numMicrographs++;
                            }
                        }
                    }
                }
            }
        }
        System.out.println("Num Micrographs: " + numMicrographs);
        System.out.println("Found Micrograph: " + foundMicrograph);
        // The position is found divided by total. For example, index 3 of 10 micrographs gives 0.3
        // on the ScrollPane's default 0 to 1 range.
        Double scrollPosition = (1 / Double.valueOf(numMicrographs)) * Double.valueOf(foundMicrograph);
        System.out.println("Scroll Position: " + scrollPosition);
        samplesScrollPane.setVvalue(scrollPosition);
    }

}
