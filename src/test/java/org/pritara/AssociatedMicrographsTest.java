/*
 * Drives associated (child) micrographs end to end through the UI of one project that is built
 * once and shared by every test, so the tests run in their declared order and each relies on what
 * the earlier ones left behind. Child Rect is added in the first test, then hidden and shown, used
 * for point and coordinate checks, saved and reopened; Child Point is added and later deleted.
 * Results are checked in the stored project from stored(), in JavaFX nodes read on the FX thread,
 * and in the composite JPEG files that straboMicrographImages writes into the project folder.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.*;
import static org.pritara.FrontPageDriver.*;
import static org.pritara.FxTestSupport.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.util.straboMicroUtil;

/**
 * Associated micrographs on a project made with the New project wizard. The reference
 * micrograph is 2000 x 1500 display pixels at 1000 pixels per centimetre.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AssociatedMicrographsTest {

    /**
     * The single fixture for the whole class: its stage and controller are reused by every test,
     * and controller.currentMicrograph tells which micrograph is on screen.
     */
    static ProjectFixture.Front front;

    /**
     * Runs once for all tests, so the project made here carries every change from one ordered test
     * to the next.
     */
    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        front = ProjectFixture.newProject();
        bigWindow(front);
    }

    @AfterAll
    static void tearDown() {
        closeOtherWindows();
    }

    @Test
    @Order(1)
    void locateAndScaleAChildOnItsParent() throws Exception {
        // Waits for the image first so that currentMicrograph is the reference micrograph and can
        // serve as the parent.
        waitForImage(front);
        MicrographMetadataType parent = front.controller.currentMicrograph;
        // Clearing the flag first means the later assertTrue(needToSave()) shows that adding the
        // child itself marked the project as changed.
        front.controller.setNeedToSave(false);
        // A solid 400 x 300 file in the same green that isGreen tests for, so the composite can be
        // probed pixel by pixel.
        Stage wizard = addAssociated(front, "Fixture Micrograph", solidPng("child.png", 400, 300, 0x2aa04a), "Child Rect");
        // location method: scaled rectangle (the default); scale: pixel conversion factor
        ProjectFixture.next(wizard);
        fireText(wizard, "Pixel Conversion Factor");
        ProjectFixture.next(wizard);
        waitUntil("the parent and the child on the locate page", () -> !wizard.getScene().lookup("#loadingAnchorPane").isVisible());
        // Field 0 takes the pixel count and field 1 the length. Worked: the display copy of the
        // child is 2000 px wide (5 x 400), and 2000 px over 0.4 cm gives the 5000 px/cm asserted
        // below.
        List<TextField> fields = ProjectFixture.textFields(wizard.getScene().lookup("#controlsVBox"));
        // 100 file pixels = 1 mm: the 400 px file is 4 mm wide, 400 parent pixels
        fx(() -> { fields.get(0).setText("100"); fields.get(1).setText("1"); });
        ProjectFixture.choose(wizard, "mm");
        // Takes the first ImageView drawn below full opacity, which is the child laid over the
        // parent on the locate page.
        ImageView child = onFx(() -> (ImageView) nodes(wizard.getScene().getRoot()).stream()
                .filter(n -> n instanceof ImageView && ((ImageView) n).getOpacity() < 1.0).findFirst().get());
        // At the parent's 1000 px/cm, the 4 mm child covers 400 parent pixels.
        assertEquals(400.0, onFx(child::getFitWidth), 0.5);
        // The stored offset checked below, (600, 400), plus the 400 x 300 size puts the child's
        // centre at (800, 550).
        drag(child, 225, 175, 800, 550);
        shot(wizard, "assoc-1-located");
        fire(wizard, "nextButton");
        waitUntil("the wizard to close", () -> !wizard.isShowing());
        // One hide.png icon means exactly one child is listed with its show/hide toggle in the
        // shown state.
        waitUntil("the child in the sidebar", () -> icons(samples(front), "hide.png").size() == 1);
        waitForImage(front);
        shot(front.stage, "assoc-2-child-added");
        assertTrue(needToSave());

        MicrographMetadataType stored = stored().getMicrograph(front.controller.currentMicrograph.id);
        assertEquals("Child Rect", stored.name);
        assertEquals(parent.id, stored.parentID);
        assertEquals(600.0, stored.offsetInParent.getX(), 0.5);
        assertEquals(400.0, stored.offsetInParent.getY(), 0.5);
        assertEquals(5000.0, stored.scalePixelsPerCentimeter, 0.5);
        // the parent's composite shows the child in place: 400 x 300 at (600, 400)
        BufferedImage composite = ImageIO.read(straboMicroUtil.getCompositeFileHandle(stored().id, parent.id));
        // The probes are the child's centre, a point just inside its top-left corner, and points
        // just left of x 600 and just right of x 1000. The composite is built from the display
        // image, so its pixels match the parent's pixels one to one.
        assertGreen(composite, 800, 550);
        assertGreen(composite, 610, 410);
        assertFalse(isGreen(composite, 590, 550));
        assertFalse(isGreen(composite, 1010, 550));
    }

    @Test
    @Order(2)
    void placeAChildByAPointAndShowItInTheOverlay() throws Exception {
        // The previous test left the child on screen, so the parent is shown again first.
        showParent(front);
        front.controller.setNeedToSave(false);
        Stage wizard = addAssociated(front, "Fixture Micrograph", solidPng("point.png", 300, 300, 0x2030c0), "Child Point");
        // Back to the name page and on again keeps the instrument and image type chosen before
        ProjectFixture.back(wizard);
        ProjectFixture.next(wizard);
        fireText(wizard, "Locate by an approximate point");
        ProjectFixture.next(wizard);
        fireText(wizard, "Pixel Conversion Factor");
        ProjectFixture.next(wizard);
        // the page shows once the child's image has loaded (the scale is worked out from its size)
        waitUntil("the locate page", () -> !wizard.getScene().lookup("#loadingAnchorPane").isVisible());
        List<Node> buttons = onFx(() -> nodes(wizard.getScene().lookup("#controlsVBox")).stream().filter(n -> n instanceof javafx.scene.control.Button).toList());
        fx(() -> ((javafx.scene.control.Button) buttons.get(1)).fire()); // the point tool
        // Picks the parent's view by its 2000 px image width, the reference micrograph's display
        // width.
        ImageView parentView = onFx(() -> (ImageView) nodes(wizard.getScene().lookup("#bigImageAnchorPane")).stream()
                .filter(n -> n instanceof ImageView && ((ImageView) n).getImage() != null && ((ImageView) n).getImage().getWidth() == 2000).findFirst().get());
        // The click is given in the parent's pixels and comes back as pointInParent (1500, 300).
        click(parentView, 1500, 300);
        List<TextField> fields = ProjectFixture.textFields(wizard.getScene().lookup("#controlsVBox"));
        fx(() -> { fields.get(0).setText("300"); fields.get(1).setText("2"); });
        ProjectFixture.choose(wizard, "mm");
        shot(wizard, "assoc-3-point-located");
        fire(wizard, "nextButton");
        waitUntil("the wizard to close", () -> !wizard.isShowing());
        waitUntil("the child shown", () -> "Child Point".equals(front.controller.currentMicrograph.name));
        waitForImage(front);
        assertTrue(needToSave());
        MicrographMetadataType stored = stored().getMicrograph(front.controller.currentMicrograph.id);
        assertEquals(1500.0, stored.pointInParent.getX(), 0.5);
        assertEquals(300.0, stored.pointInParent.getY(), 0.5);
        // With no offset, buildComposite skips this child, so it never shows up in the parent's
        // composite, only as a circle.
        assertNull(stored.offsetInParent);
        assertEquals("Plane Polarized Light", stored.imageType);
        assertEquals("Leitz", stored.instrument.instrumentBrand);

        // on the parent, the child shows as a circle in the micrograph overlay; a click on it opens the child
        showParent(front);
        // The point child is the only one placed by a point, so the first node of featuresPane is
        // its circle.
        javafx.scene.shape.Circle circle = onFx(() -> (javafx.scene.shape.Circle) front.controller.featuresPane.getChildren().get(0));
        assertEquals(1500.0, onFx(circle::getCenterX), 0.5);
        shot(front.stage, "assoc-4-point-overlay");
        javafx.scene.control.CheckMenuItem overlay = (javafx.scene.control.CheckMenuItem) menuBarItem(front.stage, "Show Micrograph Overlays");
        // Toggling twice restores the overlay for the tests that follow; in between, the
        // preference bigOverlay reads "off".
        toggle(overlay);
        assertFalse(onFx(() -> front.controller.featuresPane.isVisible()));
        assertEquals("off", org.pritara.settings.straboPrefs.getString("bigOverlay"));
        toggle(overlay);
        assertTrue(onFx(() -> front.controller.featuresPane.isVisible()));
        // the parent's sidebar thumbnail (170 px for 2000) shows the child as a small circle; View ▸ Show Sidebar Overlays hides it
        javafx.scene.layout.Pane side = onFx(() -> (javafx.scene.layout.Pane) ((javafx.scene.layout.StackPane) nodes(samplePane(front, "FS-1").getContent()).stream()
                .filter(n -> n instanceof ImageView && ((ImageView) n).getFitWidth() == 170).findFirst().get().getParent()).getChildren().get(1));
        assertEquals(1, onFx(() -> side.getChildren().size()), "the child's circle on the parent's thumbnail");
        javafx.scene.shape.Circle dot = onFx(() -> (javafx.scene.shape.Circle) side.getChildren().get(0));
        assertEquals(127.5, onFx(dot::getCenterX), 0.5);
        assertEquals(25.5, onFx(dot::getCenterY), 0.5);
        assertEquals(5.0, onFx(dot::getRadius));
        shot(front.stage, "assoc-4b-sidebar-overlay");
        javafx.scene.control.CheckMenuItem sidebar = (javafx.scene.control.CheckMenuItem) menuBarItem(front.stage, "Show Sidebar Overlays");
        toggle(sidebar);
        assertFalse(onFx(side::isVisible));
        assertEquals("off", org.pritara.settings.straboPrefs.getString("sidebarOverlays"));
        toggle(sidebar);
        assertTrue(onFx(side::isVisible));
        // Clicks the overlay circle at its centre in parent pixels; this should open the child.
        click(circle, 1500, 300);
        waitUntil("the child opened from its circle", () -> "Child Point".equals(front.controller.currentMicrograph.name));
        waitForImage(front);
    }

    @Test
    @Order(3)
    void showAndHideAChild() throws Exception {
        showParent(front);
        front.controller.setNeedToSave(false);
        // Clicks the 15 px show/hide icon of Child Rect in the sidebar.
        ImageView toggle = childToggle(front, "Child Rect");
        click(toggle, 5, 5);
        // Polls until both the stored visibility flag and the unsaved flag have changed.
        waitUntil("the child hidden", () -> !stored().getMicrograph(childId("Child Rect")).isMicroVisible && needToSave());
        waitForImage(front);
        shot(front.stage, "assoc-5-child-hidden");
        // buildComposite skips children whose isMicroVisible is false, so the child's former
        // centre now shows the parent's own colour.
        assertFalse(isGreen(ImageIO.read(straboMicroUtil.getCompositeFileHandle(stored().id, parentId())), 800, 550));
        assertTrue(onFx(() -> childToggle(front, "Child Rect").getImage().getUrl().endsWith("/show.png")));
        click(childToggle(front, "Child Rect"), 5, 5);
        waitUntil("the child shown again", () -> stored().getMicrograph(childId("Child Rect")).isMicroVisible);
        waitForImage(front);
        assertGreen(ImageIO.read(straboMicroUtil.getCompositeFileHandle(stored().id, parentId())), 800, 550);
    }

    @Test
    @Order(4)
    void aPointOnASubMicrographOffersToSwitchToIt() throws Exception {
        showParent(front);
        // With the point tool, a click at (800, 550) lands inside Child Rect, so a question window
        // offers to switch to it. The first round accepts, the second cancels and checks the
        // parent stays on screen.
        fire(front.stage, "pointButton");
        later(() -> click(front.controller.bigImageView, 800, 550));
        Stage confirm = waitForWindowWith("switchButton");
        shot(confirm, "assoc-6-confirm-sub");
        fire(confirm, "switchButton");
        waitUntil("the sub-micrograph shown", () -> "Child Rect".equals(front.controller.currentMicrograph.name));
        waitForImage(front);

        showParent(front);
        fire(front.stage, "pointButton");
        later(() -> click(front.controller.bigImageView, 800, 550));
        Stage again = waitForWindowWith("switchButton");
        fire(again, "cancelButton");
        waitUntil("the question closed", () -> !again.isShowing());
        assertEquals("Fixture Micrograph", front.controller.currentMicrograph.name);
        // Leaves the pan tool selected for the tests that follow.
        fire(front.stage, "panButton");
    }

    @Test
    @Order(5)
    void aReferenceMicrographByItsTopCornerAndScale() throws Exception {
        front.controller.setNeedToSave(false);
        // Added from the sample's menu rather than as a child, so the stored parentID is null.
        later(() -> menuItem(samplePane(front, "FS-1").getGraphic(), "Add New Reference Micrograph").fire());
        Stage wizard = waitForWindow("the reference micrograph page", w -> w != front.stage && w.getScene() != null && w.getScene().lookup("#nextButton") != null);
        // A 1000 x 500 file, whose display copy the scale comment below gives as 2000 px wide.
        ProjectFixture.chooseImage(wizard, ProjectFixture.makePng("second-ref.png", 1000, 500));
        ProjectFixture.next(wizard);
        ProjectFixture.choose(wizard, "Optical Microscopy");
        ProjectFixture.choose(wizard, "Plane Polarized Light");
        ProjectFixture.next(wizard);
        ProjectFixture.text(wizard, "instrumentBrandTextField", "Leitz");
        ProjectFixture.next(wizard);
        ProjectFixture.text(wizard, "name", "Oriented Reference");
        ProjectFixture.next(wizard);
        waitUntil("the orientation page's image", () -> wizard.getScene().lookup("#mainVBox").isVisible());
        fire(wizard, "fabricReferenceRadioButton");
        ProjectFixture.next(wizard);
        fire(wizard, "urRadioButton");
        shot(wizard, "assoc-7-top-corner");
        ProjectFixture.next(wizard);
        fireText(wizard, "Provide Width/Height of Image");
        ProjectFixture.next(wizard);
        waitUntil("the scale page", () -> !wizard.getScene().lookup("#loadingAnchorPane").isVisible());
        // 2 cm wide: the 2000 display pixels are 1000 pixels per centimetre
        List<TextField> fields = ProjectFixture.textFields(wizard.getScene().lookup("#controlsVBox"));
        ProjectFixture.choose(wizard, "cm");
        fx(() -> fields.get(0).setText("2"));
        // A key-release event follows setText before the height field is read. Worked: 2 cm across
        // a 1000 x 500 image gives 2 x 500 / 1000 = 1.0 cm high.
        fx(() -> javafx.event.Event.fireEvent(fields.get(0), new javafx.scene.input.KeyEvent(javafx.scene.input.KeyEvent.KEY_RELEASED,
                "", "", javafx.scene.input.KeyCode.DIGIT2, false, false, false, false)));
        assertEquals("1.0", onFx(() -> fields.get(1).getText()));
        fire(wizard, "nextButton");
        waitUntil("the wizard to close", () -> !wizard.isShowing());
        waitUntil("the new reference shown", () -> "Oriented Reference".equals(front.controller.currentMicrograph.name));
        waitForImage(front);
        shot(front.stage, "assoc-8-second-reference");
        assertTrue(needToSave());
        MicrographMetadataType stored = stored().getMicrograph(front.controller.currentMicrograph.id);
        assertEquals("fabricReference", stored.orientationInfo.orientationMethod);
        assertEquals("ur", stored.orientationInfo.topCorner);
        assertEquals(1000.0, stored.scalePixelsPerCentimeter, 0.5);
        assertNull(stored.parentID);
    }

    @Test
    @Order(6)
    void deleteAChildMicrograph() throws Exception {
        showParent(front);
        front.controller.setNeedToSave(false);
        // The id is read before deleting, since childId asserts when no micrograph has the name.
        String child = childId("Child Point");
        Node entry = onFx(() -> childToggle(front, "Child Point").getParent());
        later(() -> menuItem(entry, "Delete Micrograph").fire());
        press(waitForAlert("Are you sure you want to delete this micrograph?"), javafx.scene.control.ButtonType.OK);
        waitUntil("the child deleted", () -> needToSave() && stored().getMicrograph(child) == null);
        waitForImage(front);
        // Deleting removes the child's image file as well as its metadata.
        assertFalse(straboMicroUtil.getImageFileHandle(stored().id, child).exists());
        // The deleted point child was the only circle on the parent's overlay.
        assertTrue(onFx(() -> front.controller.featuresPane.getChildren().isEmpty()));
    }

    @Test
    @Order(7)
    void theMicrographsSurviveSaveAndReopen() throws Exception {
        // Saves to a new temporary .smz file and reopens it, so every check below reads the
        // project as loaded back from that archive.
        saveAndReopen(front, new File(Files.createTempDirectory("pritara-save").toFile(), "associated.smz"));
        shot(front.stage, "assoc-9-reopened");
        MicrographMetadataType rect = stored().getMicrograph(childId("Child Rect"));
        assertEquals(600.0, rect.offsetInParent.getX(), 0.5);
        assertEquals(parentId(), rect.parentID);
        assertTrue(rect.isMicroVisible);
        assertEquals("ur", stored().getMicrograph(childId("Oriented Reference")).orientationInfo.topCorner);
        // The deleted child stays gone after the reload.
        assertNull(childIdOrNull("Child Point"));
        assertGreen(ImageIO.read(straboMicroUtil.getCompositeFileHandle(stored().id, parentId())), 800, 550);
        // Child Rect is still the only child with a show/hide toggle, and it is still shown.
        assertEquals(1, icons(samples(front), "hide.png").size());
    }

    @Test
    @Order(8)
    void aPositionOnAChildAlsoReadsInItsParentsCoordinates() {
        // The width above 20 skips the 15 px show/hide icon and keeps the thumbnail of Child
        // Rect's entry.
        ImageView thumbnail = onFx(() -> (ImageView) nodes(samples(front)).stream().filter(n -> n instanceof ImageView
                && n.getParent() != null && n.getParent().getUserData() instanceof MicrographMetadataType
                && "Child Rect".equals(((MicrographMetadataType) n.getParent().getUserData()).name) && ((ImageView) n).getFitWidth() > 20).findFirst().get());
        click(thumbnail, 10, 10);
        waitUntil("the child shown", () -> "Child Rect".equals(front.controller.currentMicrograph.name));
        waitForImage(front);
        // the child's centre (1000, 750 of its 2000 x 1500 pixels at 5000 px/cm) lies 2 mm x 1.5 mm
        // into it, and at (800, 550) of the parent (1000 px/cm): 8 mm x 5.5 mm
        String readout = coordsAt(front, 1000, 750);
        assertTrue(readout.startsWith("X: 2.000 mm x Y: 1.500 mm (ref: X: 8.000 mm x Y: "), readout);
        assertTrue(readout.endsWith("5.500 mm)"), readout);
    }

    @Test
    @Order(9)
    void aChildTurnedOnItsParentIsDrawnAndFoundTurned() throws Exception {
        // The previous test left Child Rect on screen, so the parent is shown again.
        showParent(front);
        // 400 x 100 file pixels, shown 2000 x 500; "Stretch and Drag" starts it 1000 px wide
        Stage wizard = addAssociated(front, "Fixture Micrograph", solidPng("turned.png", 400, 100, 0x8040c0), "Child Turned");
        ProjectFixture.next(wizard);
        fireText(wizard, "Stretch and Drag");
        ProjectFixture.next(wizard);
        waitUntil("the locate page", () -> !wizard.getScene().lookup("#loadingAnchorPane").isVisible());
        ImageView child = onFx(() -> (ImageView) nodes(wizard.getScene().getRoot()).stream()
                .filter(n -> n instanceof ImageView && ((ImageView) n).getOpacity() < 1.0).findFirst().get());
        // The rectangle this leaves, 1000 x 250 at the stored offset (500, 625), has its centre at
        // (1000, 750).
        drag(child, 525, 150, 1000, 750);
        // The rotation handle is found as the first Circle filled INDIANRED.
        javafx.scene.shape.Circle rotate = onFx(() -> (javafx.scene.shape.Circle) nodes(wizard.getScene().getRoot()).stream()
                .filter(n -> n instanceof javafx.scene.shape.Circle && javafx.scene.paint.Color.INDIANRED.equals(((javafx.scene.shape.Circle) n).getFill()))
                .findFirst().get());
        mouse(rotate, javafx.scene.input.MouseEvent.MOUSE_PRESSED, onFx(rotate::getCenterX), onFx(rotate::getCenterY), javafx.scene.input.MouseButton.PRIMARY, 1);
        // Drags the handle to a point almost straight below the centre (1000, 750), which the
        // asserts below expect to give a 90 degree turn.
        mouse(rotate, javafx.scene.input.MouseEvent.MOUSE_DRAGGED, 1001, 1400, javafx.scene.input.MouseButton.PRIMARY, 1);
        shot(wizard, "assoc-10-turned");
        fire(wizard, "nextButton");
        waitUntil("the wizard to close", () -> !wizard.isShowing());
        waitUntil("the child shown", () -> "Child Turned".equals(front.controller.currentMicrograph.name));
        waitForImage(front);
        MicrographMetadataType stored = stored().getMicrograph(childId("Child Turned"));
        assertEquals(90.0, stored.rotation, 0.2);
        assertEquals(500.0, stored.offsetInParent.getX(), 0.5);
        assertEquals(625.0, stored.offsetInParent.getY(), 0.5);
        // 1000 parent pixels at 1000 px/cm are 1 cm, across the child's 2000 pixels
        assertEquals(2000.0, stored.scalePixelsPerCentimeter, 0.5);

        // turned about its centre (1000, 750), it covers x 875..1125 and y 250..1250 of the parent
        BufferedImage composite = ImageIO.read(straboMicroUtil.getCompositeFileHandle(stored().id, parentId()));
        // (1000, 300) lies only in the turned rectangle; (700, 750) would lie inside the unturned
        // one (x 500..1500) but falls outside the turned one.
        assertTrue(isColour(composite, 1000, 300, 0x8040c0));
        assertFalse(isColour(composite, 700, 750, 0x8040c0));
        showParent(front);
        shot(front.stage, "assoc-11-turned-on-parent");
        fire(front.stage, "pointButton");
        // A point outside the turned child opens the spot dialog directly, with no switch
        // question.
        later(() -> click(front.controller.bigImageView, 700, 750));
        Stage spot = waitForWindowWith("nameTextField");
        fire(spot, "cancelButton");
        // A point inside the turned child raises the switch question; continuing leads on to the
        // spot dialog on the parent.
        later(() -> click(front.controller.bigImageView, 1000, 300));
        Stage question = waitForWindowWith("switchButton");
        later(() -> fire(question, "continueButton"));
        Stage spotAfter = waitForWindowWith("nameTextField");
        fire(spotAfter, "cancelButton");
        waitUntil("the dialogs closed", () -> !spotAfter.isShowing() && !question.isShowing());
        fire(front.stage, "panButton");
    }

    /** Shows the reference micrograph "Fixture Micrograph" by a click on its sidebar thumbnail. */
    static void showParent(ProjectFixture.Front f) {
        // findFirst takes the first 170 px image in the FS-1 pane, and the wait below confirms
        // that it belonged to the parent.
        ImageView thumbnail = onFx(() -> (ImageView) nodes(samplePane(f, "FS-1").getContent()).stream()
                .filter(n -> n instanceof ImageView && ((ImageView) n).getFitWidth() == 170).findFirst().get());
        click(thumbnail, 10, 10);
        waitUntil("the parent shown", () -> "Fixture Micrograph".equals(f.controller.currentMicrograph.name));
        waitForImage(f);
    }

    /** The show/hide icon of the child micrograph with this name, in the sidebar. */
    static ImageView childToggle(ProjectFixture.Front f, String name) {
        // The id comes from the stored project, read on the FX thread.
        String id = onFx(() -> childId(name));
        // Sidebar icons carry the micrograph id as user data, and the 15 px width keeps only the
        // show/hide toggle.
        return onFx(() -> nodes(samples(f)).stream().filter(n -> n instanceof ImageView && id.equals(n.getUserData()))
                .map(n -> (ImageView) n).filter(v -> v.getFitWidth() == 15).findFirst().get());
    }

    static String parentId() { return childId("Fixture Micrograph"); }

    static String childId(String name) {
        String id = childIdOrNull(name);
        assertNotNull(id, name);
        return id;
    }

    static String childIdOrNull(String name) {
        // Searches only the first sample of the first dataset, where the fixture and the
        // micrographs these tests add are expected, and returns the first name that matches.
        for (MicrographMetadataType m : stored().datasets[0].samples[0].micrographs) { if (name.equals(m.name)) { return m.id; } }
        return null;
    }

    /** The item "Add Associated Micrograph" of the sidebar entry, then the image page up to Next. */
    static Stage addAssociated(ProjectFixture.Front f, String parentName, File image, String name) throws Exception {
        // The entry is the parent of the first Label whose text starts with the name; its menu
        // holds the Add Associated Micrograph item.
        Node entry = onFx(() -> nodes(samples(f)).stream().filter(n -> n instanceof javafx.scene.control.Label
                && ((javafx.scene.control.Label) n).getText().startsWith(parentName)).findFirst().get().getParent());
        later(() -> menuItem(entry, "Add Associated Micrograph").fire());
        // The wizard is taken to be the first window other than the main stage whose scene has a
        // nextButton.
        Stage wizard = waitForWindow("the associated micrograph page", w -> w != f.stage && w.getScene() != null && w.getScene().lookup("#nextButton") != null);
        ProjectFixture.chooseImage(wizard, image);
        ProjectFixture.next(wizard);
        ProjectFixture.choose(wizard, "Optical Microscopy");
        ProjectFixture.choose(wizard, "Plane Polarized Light");
        ProjectFixture.next(wizard);
        ProjectFixture.text(wizard, "instrumentBrandTextField", "Leitz");
        ProjectFixture.next(wizard);
        ProjectFixture.text(wizard, "name", name);
        ProjectFixture.next(wizard);
        return wizard;
    }

    /**
     * Every pixel gets the one colour, and each file goes into its own new temporary folder, so
     * repeated names never clash.
     */
    static File solidPng(String name, int w, int h, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) { for (int y = 0; y < h; y++) { image.setRGB(x, y, rgb); } }
        File file = new File(Files.createTempDirectory("pritara-child").toFile(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    static boolean isGreen(BufferedImage image, int x, int y) { return isColour(image, x, y, 0x2aa04a); }

    /**
     * Each 8-bit channel may differ by at most 24, which absorbs JPEG loss in the stored
     * composite. Worked: 0x2aa04a splits into 42, 160 and 74, and a pixel read as 50, 155, 80
     * still matches.
     */
    static boolean isColour(BufferedImage image, int x, int y, int colour) {
        int rgb = image.getRGB(x, y);
        return Math.abs(((rgb >> 16) & 0xff) - ((colour >> 16) & 0xff)) < 25 && Math.abs(((rgb >> 8) & 0xff) - ((colour >> 8) & 0xff)) < 25
                && Math.abs((rgb & 0xff) - (colour & 0xff)) < 25;
    }

    /**
     * On failure the message shows the pixel actually found, in hex.
     */
    static void assertGreen(BufferedImage image, int x, int y) {
        assertTrue(isGreen(image, x, y), "the child's colour at " + x + "," + y + ": " + Integer.toHexString(image.getRGB(x, y)));
    }
}
