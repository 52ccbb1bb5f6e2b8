/*
 * Drives the front page of one new project through ten ordered tests that share a single window
 * and project. The tests draw, edit, label, measure, zoom, pan, save and reopen spots. The order
 * matters because later tests read spots that earlier ones named and reshaped. For example, "Vein
 * 1" has four vertices only after the second test, and "Clast" is changed by both the second and
 * the tenth. Each check reads either the stored project model through spots() or the shape nodes
 * in the controller's panes. Shapes are found by the SpotMetadataType in their user data, and
 * stored points are compared within half a pixel.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.*;
import static org.pritara.FrontPageDriver.*;
import static org.pritara.FxTestSupport.*;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pritara.datatypes.SimpleCoordType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.settings.straboPrefs;

/**
 * Spots and the image area, on a project made with the New project wizard. The micrograph
 * is 2000 x 1500 display pixels at 1000 pixels per centimetre; clicks arrive on the image view in
 * its own (image pixel) coordinates whatever the zoom.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SpotsTest {

    /**
     * Set once in setUp and shared by every test, so spots and zoom state carry over from one test
     * to the next.
     */
    static ProjectFixture.Front front;

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        front = ProjectFixture.newProject();
        bigWindow(front);
        // Waits for the micrograph before any test clicks on it, so the first click lands on a
        // shown image.
        waitForImage(front);
    }

    @AfterAll
    static void tearDown() {
        closeOtherWindows();
    }

    @Test
    @Order(1)
    void drawPointLineAndPolygonSpots() throws Exception {
        // Cleared first, so the needToSave check below proves that drawing the point set the flag.
        front.controller.setNeedToSave(false);
        fire(front.stage, "pointButton");
        // The click is posted with later because it opens the new spot dialog, which nameSpot then
        // waits for.
        later(() -> click(front.controller.bigImageView, 500, 400));
        nameSpot("Grain A", true);
        assertTrue(needToSave());

        fire(front.stage, "lineButton");
        click(front.controller.bigImageView, 200, 1000);
        click(front.controller.bigImageView, 700, 1100);
        click(front.controller.bigImageView, 1200, 1000);
        // The double click on the last vertex ends the line; the stored line still has three
        // points, so the finishing click adds no vertex.
        later(() -> click(front.controller.bigImageView, 1200, 1000, MouseButton.PRIMARY, 2));
        nameSpot("Vein 1", false);

        fire(front.stage, "polygonButton");
        click(front.controller.bigImageView, 1300, 200);
        click(front.controller.bigImageView, 1700, 200);
        click(front.controller.bigImageView, 1700, 600);
        click(front.controller.bigImageView, 1300, 600);
        later(() -> click(front.controller.bigImageView, 1300, 600, MouseButton.PRIMARY, 2));
        nameSpot("Clast", true);
        shot(front.stage, "spots-1-drawn");

        assertEquals(1, count(front.controller.pointSpotsPane, Circle.class));
        // Three vertices make two Line segments.
        assertEquals(2, count(front.controller.lineSpotsPane, Line.class));
        assertEquals(1, count(front.controller.polygonSpotsPane, Polygon.class));
        // Only "Grain A" and "Clast" were named with the label box ticked, so two labels show.
        assertEquals(2, count(front.controller.spotLabelsPane, Text.class));
        assertPoints(spot("Grain A"), 500, 400);
        assertPoints(spot("Vein 1"), 200, 1000, 700, 1100, 1200, 1000);
        assertPoints(spot("Clast"), 1300, 200, 1700, 200, 1700, 600, 1300, 600);
        assertEquals("point", spot("Grain A").geometryType);
        // Finishing a spot returns the tool to pan.
        assertEquals("pan", front.controller.cursorMode);
        // the spots sidebar lists them under the micrograph
        assertTrue(onFx(() -> nodes(front.stage.getScene().lookup("#spotsVBox")).stream()
                .anyMatch(n -> n instanceof javafx.scene.control.Hyperlink && "Vein 1".equals(((javafx.scene.control.Hyperlink) n).getText()))));
    }

    @Test
    @Order(2)
    void editTheVerticesOfALineAndAPolygon() throws Exception {
        // line: drag the middle vertex, then add one on the first segment
        front.controller.setNeedToSave(false);
        // Edit mode puts vertex handles in drawingPane and segment lines in helperDrawingPane.
        editGeometry(shape(front.controller.lineSpotsPane, "Vein 1"));
        // Handle order 1 is the middle vertex, at (700, 1100).
        Circle middle = handle(1);
        drag(middle, 700, 1100, 750, 1300);
        // Child 0 of helperDrawingPane is the first segment, from (200, 1000) to (700, 1100).
        Line firstSegment = onFx(() -> (Line) front.controller.helperDrawingPane.getChildren().get(0));
        // A press on a segment inserts a vertex there, between that segment's ends. The line
        // becomes 200,1000 / 450,1150 / 750,1300 / 1200,1000.
        mouse(firstSegment, javafx.scene.input.MouseEvent.MOUSE_PRESSED, 450, 1150, MouseButton.PRIMARY, 1);
        shot(front.stage, "spots-2-line-editing");
        fireText(front.stage, "Save Edits");
        assertPoints(spot("Vein 1"), 200, 1000, 450, 1150, 750, 1300, 1200, 1000);
        assertTrue(needToSave());

        // polygon: drag a corner
        front.controller.setNeedToSave(false);
        editGeometry(shape(front.controller.polygonSpotsPane, "Clast"));
        // Handle 2 is the corner at (1700, 600); it moves to (1800, 700) and the polygon keeps
        // four corners.
        drag(handle(2), 1700, 600, 1800, 700);
        fireText(front.stage, "Save Edits");
        assertPoints(spot("Clast"), 1300, 200, 1700, 200, 1800, 700, 1300, 600);
        assertTrue(needToSave());
        // Polygon.getPoints holds x and y values in one flat list, so 8 values / 2 = 4 corners;
        // the drag added none.
        assertEquals(4, onFx(() -> ((Polygon) shape(front.controller.polygonSpotsPane, "Clast")).getPoints().size() / 2));
        shot(front.stage, "spots-3-edited");
    }

    @Test
    @Order(3)
    void spotLabelsOnAndOff() {
        // The item's state is kept in the "spotLabels" preference. Toggling twice leaves labels on
        // for the later tests.
        CheckMenuItem labels = (CheckMenuItem) menuBarItem(front.stage, "Show Spot Labels");
        toggle(labels);
        assertFalse(onFx(() -> front.controller.spotLabelsPane.isVisible()));
        assertEquals("off", straboPrefs.getString("spotLabels"));
        shot(front.stage, "spots-4-labels-off");
        toggle(labels);
        assertTrue(onFx(() -> front.controller.spotLabelsPane.isVisible()));
        assertEquals("on", straboPrefs.getString("spotLabels"));
    }

    @Test
    @Order(4)
    void lassoModeLeavesTheSpotsAlone() {
        fire(front.stage, "lassoButton");
        assertEquals("lasso", front.controller.cursorMode);
        // Lasso mode makes the spot panes mouse transparent, so the click reaches the image and
        // not a spot.
        assertTrue(onFx(() -> front.controller.pointSpotsPane.isMouseTransparent() && front.controller.polygonSpotsPane.isMouseTransparent()));
        click(front.controller.bigImageView, 900, 900);
        // Gives any window the click might open time to show before the windows are counted.
        sleep(300);
        // Only the main window is showing, and no spot was added or removed.
        assertEquals(1, (int) onFx(() -> javafx.stage.Window.getWindows().filtered(javafx.stage.Window::isShowing).size()));
        assertEquals(3, spots().length);
        fire(front.stage, "panButton");
        // Back in pan mode, the point spots take mouse events again.
        assertFalse(onFx(() -> front.controller.pointSpotsPane.isMouseTransparent()));
    }

    @Test
    @Order(5)
    void measureALength() {
        // Re-centring sets the fit zoom, where the whole image shows and the rulers read in cm.
        fire(front.stage, "reCenterButton");
        sleep(300);
        fire(front.stage, "measureButton");
        click(front.controller.bigImageView, 100, 100);
        // The second click is posted because it opens the distance alert. The points differ by 300
        // and 400 pixels, so the distance is the hypotenuse, 500 pixels.
        later(() -> click(front.controller.bigImageView, 400, 500));
        // 500 pixels at 1000 pixels per centimetre; the whole image fits, so the ruler is in cm
        javafx.scene.control.DialogPane alert = waitForAlert("Distance:");
        assertEquals("Distance: 0.500 cm.", alert.getHeaderText());
        press(alert, javafx.scene.control.ButtonType.OK);
        fire(front.stage, "panButton");
    }

    @Test
    @Order(6)
    void zoomPanRecentreRulersOverlaysAndRightPane() {
        FrontPageController c = front.controller;
        fire(front.stage, "reCenterButton");
        sleep(300);
        // The fit scale is the base value. Each zoom-in multiplies it by 1.5, so two steps give
        // 2.25 times fit, and a zoom-out divides by 1.5.
        double fit = onFx(() -> c.panAndZoomPane.getScale());
        // the pointer's position reads in the micrograph's scale, in the rulers' unit
        assertEquals("X: 0.500 cm x Y: 0.400 cm", coordsAt(front, 500, 400));
        javafx.scene.canvas.Canvas ruler = topRuler();
        fire(front.stage, "zoomInButton");
        waitUntil("the zoom in", () -> Math.abs(c.panAndZoomPane.getScale() - fit * 1.5) < 1e-6);
        fire(front.stage, "zoomInButton");
        waitUntil("the zoom in", () -> Math.abs(c.panAndZoomPane.getScale() - fit * 2.25) < 1e-6);
        sleep(200);
        shot(front.stage, "spots-5-zoomed");
        // Zooming redraws the top ruler as a new Canvas, so the one read before is a different
        // object.
        assertNotSame(ruler, topRuler());
        // At 2.25 times fit the unit switches to mm: 0.5 cm reads as 5.000 mm.
        assertEquals("X: 5.000 mm x Y: 4.000 mm", coordsAt(front, 500, 400));
        fire(front.stage, "zoomOutButton");
        waitUntil("the zoom out", () -> Math.abs(c.panAndZoomPane.getScale() - fit * 1.5) < 1e-6);

        // pan: drag the image 100 screen pixels to the right
        double before = onFx(() -> c.panAndZoomPane.getTranslateX());
        // Clicks use image pixels and the pane is scaled by fit * 1.5. Moving 100 / (fit * 1.5)
        // image pixels therefore moves the pointer 100 screen pixels, and translateX should grow
        // by 100, within one pixel.
        drag(c.bigImageView, 800, 700, 800 + 100 / (fit * 1.5), 700);
        assertEquals(before + 100, onFx(() -> c.panAndZoomPane.getTranslateX()), 1.0);
        fire(front.stage, "reCenterButton");
        waitUntil("the re-centred image", () -> Math.abs(c.panAndZoomPane.getScale() - fit) < 1e-6);
        // After re-centring, the pane's left edge is back at x 0 of its parent.
        assertEquals(0.0, onFx(() -> c.panAndZoomPane.getBoundsInParent().getMinX()), 1.0);
        assertEquals("X: 0.500 cm x Y: 0.400 cm", coordsAt(front, 500, 400));

        // the sidebar overlays and the right pane
        CheckMenuItem sidebar = (CheckMenuItem) menuBarItem(front.stage, "Show Sidebar Overlays");
        // The "sidebarOverlays" preference and the visibility of every groupSmallFeaturePane
        // follow the menu item; the second toggle turns them back on.
        toggle(sidebar);
        assertEquals("off", straboPrefs.getString("sidebarOverlays"));
        assertTrue(onFx(() -> c.groupSmallFeaturePanes.stream().noneMatch(Node::isVisible)));
        toggle(sidebar);
        assertTrue(onFx(() -> c.groupSmallFeaturePanes.stream().allMatch(Node::isVisible)));
        // The pane's starting state is read first, so the test holds whether it starts open or
        // closed; two presses restore it.
        boolean open = onFx(() -> front.stage.getScene().lookup("#detailsScrollPane").isVisible());
        fire(front.stage, "rightPaneButton");
        waitUntil("the right pane to " + (open ? "close" : "open"), () -> front.stage.getScene().lookup("#detailsScrollPane").isVisible() != open);
        // Lets the pane finish changing before the screenshot.
        sleep(400);
        shot(front.stage, "spots-6-right-pane");
        fire(front.stage, "rightPaneButton");
        sleep(400);
        assertEquals(open, onFx(() -> front.stage.getScene().lookup("#detailsScrollPane").isVisible()));
    }

    @Test
    @Order(7)
    void theSpotsSurviveSaveAndReopen() throws Exception {
        // Saves to a fresh temporary directory and reopens, so every check below reads the
        // reopened project.
        saveAndReopen(front, new File(Files.createTempDirectory("pritara-save").toFile(), "spots.smz"));
        shot(front.stage, "spots-7-reopened");
        assertPoints(spot("Vein 1"), 200, 1000, 450, 1150, 750, 1300, 1200, 1000);
        assertPoints(spot("Clast"), 1300, 200, 1700, 200, 1800, 700, 1300, 600);
        assertEquals(1, count(front.controller.pointSpotsPane, Circle.class));
        // "Vein 1" now has four vertices, hence three segments.
        assertEquals(3, count(front.controller.lineSpotsPane, Line.class));
        assertEquals(2, count(front.controller.spotLabelsPane, Text.class));
    }

    @Test
    @Order(8)
    void theMeasuredLengthIsInTheMicrographsScaleAtAnyZoom() {
        fire(front.stage, "reCenterButton");
        sleep(300);
        double fit = onFx(() -> front.controller.panAndZoomPane.getScale());
        // Zooms to 2.25 times fit before measuring, then clicks the same image points as the cm
        // measure.
        fire(front.stage, "zoomInButton");
        waitUntil("the zoom in", () -> Math.abs(front.controller.panAndZoomPane.getScale() - fit * 1.5) < 1e-6);
        fire(front.stage, "zoomInButton");
        waitUntil("the zoom in", () -> Math.abs(front.controller.panAndZoomPane.getScale() - fit * 2.25) < 1e-6);
        fire(front.stage, "measureButton");
        click(front.controller.bigImageView, 100, 100);
        later(() -> click(front.controller.bigImageView, 400, 500));
        javafx.scene.control.DialogPane alert = waitForAlert("Distance:");
        // the same 500 image pixels; zoomed in, the rulers and the measure switch to millimetres
        assertEquals("Distance: 5.000 mm.", alert.getHeaderText());
        press(alert, javafx.scene.control.ButtonType.OK);
        fire(front.stage, "panButton");
    }

    @Test
    @Order(9)
    void aSpotIsStoredInImagePixelsWhateverTheZoomAndPan() {
        // Pans by (-100, -50) image pixels and keeps the zoom from the previous test, so the point
        // is placed under both zoom and pan.
        drag(front.controller.bigImageView, 800, 700, 700, 650);
        double scale = onFx(() -> front.controller.panAndZoomPane.getScale());
        fire(front.stage, "pointButton");
        later(() -> click(front.controller.bigImageView, 1000, 800));
        nameSpot("Zoomed Point", false);
        // The point is stored at the clicked image pixel whatever the view.
        assertPoints(spot("Zoomed Point"), 1000, 800);
        // drawn at its image position, with a radius that keeps 7 screen pixels at this zoom
        Circle circle = (Circle) shape(front.controller.pointSpotsPane, "Zoomed Point");
        assertEquals(1000.0, onFx(circle::getCenterX), 1e-6);
        // The radius is kept in image pixels, so radius * scale = 7 screen pixels; at scale 2 it
        // would be 3.5.
        assertEquals(7.0 / scale, onFx(circle::getRadius), 1e-6);
        // Leaves the fit view for the next test.
        fire(front.stage, "reCenterButton");
    }

    @Test
    @Order(10)
    void aVertexOnAPolygonsClosingEdgeBecomesItsFirstPointAndCancelKeepsTheStoredShape() {
        // Clast's stored points are copied before the edit that will be cancelled.
        SimpleCoordType[] before = spot("Clast").points;
        editGeometry(shape(front.controller.polygonSpotsPane, "Clast"));
        // Handle 0 is the first corner, (1300, 200); Cancel must discard this move.
        drag(handle(0), 1300, 200, 1200, 100);
        fireText(front.stage, "Cancel Edits");
        // Cancel leaves edit mode and returns to pan.
        assertEquals("pan", front.controller.cursorMode);
        assertPoints(spot("Clast"), before[0].getX(), before[0].getY(), before[1].getX(), before[1].getY(),
                before[2].getX(), before[2].getY(), before[3].getX(), before[3].getY());

        editGeometry(shape(front.controller.polygonSpotsPane, "Clast"));
        // the closing edge runs from the last corner (1300, 600) back to the first (1300, 200)
        Line closing = onFx(() -> front.controller.helperDrawingPane.getChildren().stream().filter(n -> n instanceof Line)
                .map(n -> (Line) n).filter(l -> ((org.pritara.datatypes.EditLineType) l.getUserData()).endPointOrder == 0).findFirst().get());
        // An endPointOrder of 0 picks the segment that ends at vertex 0, the closing edge. A press
        // at (1300, 400) inserts a vertex that becomes the new first point, and the old four shift
        // up by one.
        mouse(closing, javafx.scene.input.MouseEvent.MOUSE_PRESSED, 1300, 400, MouseButton.PRIMARY, 1);
        fireText(front.stage, "Save Edits");
        assertPoints(spot("Clast"), 1300, 400, 1300, 200, 1700, 200, 1800, 700, 1300, 600);
    }

    /** The new spot dialog: its name, the label box, then Next. */
    static void nameSpot(String name, boolean label) {
        // Waits for the window that holds nameTextField, since the drawing click opens the dialog
        // asynchronously.
        Stage dialog = waitForWindowWith("nameTextField");
        ProjectFixture.text(dialog, "nameTextField", name);
        fx(() -> ((CheckBox) dialog.getScene().lookup("#showSpotLabelCheckBox")).setSelected(label));
        shot(dialog, "spot-dialog-" + name);
        fire(dialog, "nextButton");
        // Waits for the dialog to close and then for the spot to appear in the stored model, so
        // callers can read it at once.
        waitUntil("the spot dialog to close", () -> !dialog.isShowing());
        waitUntil("the spot saved", () -> spotOrNull(name) != null);
    }

    /** Right click on the spot's shape, then Edit Spot Geometry from its menu. */
    static void editGeometry(Node shape) {
        // A right click at the shape's local origin opens spotContextMenu.
        click(shape, 0, 0, MouseButton.SECONDARY, 1);
        MenuItem edit = onFx(() -> front.controller.spotContextMenu.getItems().stream().filter(i -> "Edit Spot Geometry".equals(i.getText())).findFirst().get());
        // The menu item is fired directly; the assertion confirms it switched the cursor mode to
        // edit.
        fx(edit::fire);
        assertEquals("edit", front.controller.cursorMode);
    }

    /** The vertex handle with this order while a spot's geometry is edited. */
    static Circle handle(int order) {
        // Each child of drawingPane is cast to Circle. The one whose SubImageHandleType has this
        // order is returned, and get() throws if there is none.
        return onFx(() -> front.controller.drawingPane.getChildren().stream().map(n -> (Circle) n)
                .filter(n -> ((org.pritara.datatypes.SubImageHandleType) n.getUserData()).handleOrder == order).findFirst().get());
    }

    static Node shape(javafx.scene.layout.Pane pane, String spotName) {
        // Returns the first child whose user data is a SpotMetadataType with this name; get()
        // throws if none matches.
        return onFx(() -> pane.getChildren().stream().filter(n -> n.getUserData() instanceof SpotMetadataType
                && spotName.equals(((SpotMetadataType) n.getUserData()).name)).findFirst().get());
    }

    static long count(javafx.scene.layout.Pane pane, Class<?> type) {
        // Counts by class, so a line spot contributes one Line per segment.
        return onFx(() -> pane.getChildren().stream().filter(type::isInstance).count());
    }

    static SpotMetadataType[] spots() {
        // Reads the first micrograph of the first sample of the first dataset. A null spots array
        // becomes empty, so loops and lengths work before any spot exists.
        SpotMetadataType[] spots = stored().datasets[0].samples[0].micrographs[0].spots;
        return spots == null ? new SpotMetadataType[0] : spots;
    }

    static SpotMetadataType spotOrNull(String name) {
        // Compares by name, so among duplicate names the first spot wins.
        for (SpotMetadataType s : spots()) { if (name.equals(s.name)) { return s; } }
        return null;
    }

    static SpotMetadataType spot(String name) {
        SpotMetadataType s = spotOrNull(name);
        // Fails the test, with the spot name as the message, when no spot matches.
        assertNotNull(s, name);
        return s;
    }

    /** The spot's stored points are these x, y pairs (image pixels). */
    static void assertPoints(SpotMetadataType spot, double... xy) {
        // The point count is checked first, so a missing or extra vertex fails before the loop
        // indexes xy. The 0.5 pixel tolerance absorbs rounding.
        assertEquals(xy.length / 2, spot.points.length, spot.name + " points");
        for (int i = 0; i < spot.points.length; i++) {
            SimpleCoordType p = spot.points[i];
            assertEquals(xy[2 * i], p.getX(), 0.5, spot.name + " x" + i);
            assertEquals(xy[2 * i + 1], p.getY(), 0.5, spot.name + " y" + i);
        }
    }

    static javafx.scene.canvas.Canvas topRuler() {
        // The ruler is the first child of the top ruler pane; test six compares it by identity.
        return onFx(() -> (javafx.scene.canvas.Canvas) ((javafx.scene.layout.Pane) front.stage.getScene().lookup("#topRulerAnchorPane")).getChildren().get(0));
    }
}
