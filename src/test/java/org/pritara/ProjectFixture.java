package org.pritara;

import static org.pritara.FxTestSupport.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.pritara.openProjectPath.openProjectLoadReferenceMicrograph;

/**
 * Test helper: starts the program signed in (it then opens straight on the front page) and makes
 * a project through File ▸ New project, page by page as a user does (fill the fields, press Next),
 * with a PNG it draws itself. The one step a test can't do as a user is the system file chooser
 * of the reference micrograph page: there the chosen file is handed to the page's controller
 * (setFile + setupBack, which is what Browse leaves behind).
 *
 * Usage: {@code ProjectFixture.Front f = ProjectFixture.newProject();} then f.stage (front page
 * window) and f.controller (FrontPageController); addChildMicrograph(f, name) adds a child
 * micrograph to it. Close with closeOtherWindows() at the end.
 */
public final class ProjectFixture {

    private ProjectFixture() { }

    /** The front page window and its controller. */
    public static final class Front {
        public final Stage stage;
        public final FrontPageController controller;
        Front(Stage stage, FrontPageController controller) { this.stage = stage; this.controller = controller; }
    }

    /** Signs in as the stand-in's account and starts App, which opens on the front page. */
    public static Front startSignedIn() throws Exception {
        startFx();
        signIn();
        Stage stage = onFx(Stage::new);
        App app = onFx(App::new);
        fx(() -> app.start(stage));
        waitUntil("the front page", () -> stage.isShowing() && stage.getScene() != null
                && stage.getScene().lookup("#loggedInLabel") != null && App.frontPageController != null);
        return new Front(stage, App.frontPageController);
    }

    /** Starts signed in and runs File ▸ New project to the end; the micrograph shows on the front page. */
    public static Front newProject() throws Exception {
        Front front = startSignedIn();
        Stage wizard = openFromMenu(front.stage, "New Project...");
        text(wizard, "name", "Fixture Project");
        next(wizard);
        text(wizard, "name", "Fixture Dataset");
        next(wizard);
        text(wizard, "label", "Fixture Sample");
        text(wizard, "sampleID", "FS-1");
        next(wizard);
        finishFromImagePage(wizard, makePng("reference.png", 800, 600), "Fixture Micrograph");
        waitUntil("the micrograph on the front page", () -> front.controller.currentMicrograph != null);
        return front;
    }

    /**
     * From the reference micrograph page to the end: the image, Optical Microscopy / Plane Polarized
     * Light, instrument data, the micrograph's name, unoriented, then scaleByPixelFactor.
     */
    public static void finishFromImagePage(Stage wizard, File image, String micrographName) throws Exception {
        chooseImage(wizard, image);
        next(wizard);
        choose(wizard, "Optical Microscopy");
        choose(wizard, "Plane Polarized Light");
        next(wizard);
        text(wizard, "instrumentBrandTextField", "Leitz");
        next(wizard);
        text(wizard, "name", micrographName);
        next(wizard);
        waitUntil("the orientation page's image", () -> wizard.getScene().lookup("#mainVBox").isVisible());
        next(wizard);
        scaleByPixelFactor(wizard);
    }

    /** From the scale-method page: 100 pixels = 1 mm, Next, and waits until the wizard closes. */
    public static void scaleByPixelFactor(Stage wizard) {
        fireText(wizard, "Pixel Conversion Factor");
        next(wizard);
        waitUntil("the scale page's image", () -> !wizard.getScene().lookup("#loadingAnchorPane").isVisible());
        List<TextField> fields = textFields(wizard.getScene().lookup("#controlsVBox"));
        fx(() -> { fields.get(0).setText("100"); fields.get(1).setText("1"); });
        choose(wizard, "mm");
        fire(wizard, "nextButton");
        waitUntil("the wizard to close", () -> !wizard.isShowing());
    }

    /**
     * Adds a child micrograph to the first reference micrograph of the side pane (its "+" ▸ Add
     * Associated Micrograph): a 400 x 300 PNG, Optical Microscopy / Cross Polarized Light, located
     * as a scaled rectangle by Stretch and Drag where the page first places it. Waits until the
     * wizard closes and the child is the current micrograph.
     */
    public static void addChildMicrograph(Front front, String name) throws Exception {
        MenuItem item = onFx(() -> {
            for (Node n : nodes(front.stage.getScene().lookup("#samplesVbox"))) {
                if (n instanceof javafx.scene.control.MenuButton) {
                    for (MenuItem i : ((javafx.scene.control.MenuButton) n).getItems()) {
                        if ("Add Associated Micrograph".equals(i.getText())) { return i; }
                    }
                }
            }
            throw new AssertionError("no Add Associated Micrograph item");
        });
        later(item::fire);
        Stage wizard = waitForWindow("the associated micrograph window", w -> w != front.stage && w.getScene() != null
                && w.getScene().lookup("#filePath") != null);
        chooseImage(wizard, makePng("child.png", 400, 300));
        next(wizard);
        choose(wizard, "Optical Microscopy");
        choose(wizard, "Cross Polarized Light");
        next(wizard);
        next(wizard);
        text(wizard, "name", name);
        next(wizard);
        next(wizard);                                                    // located as a scaled rectangle
        fireText(wizard, "Stretch and Drag");
        next(wizard);
        waitUntil("the locate page", () -> !wizard.getScene().lookup("#loadingAnchorPane").isVisible()
                && wizard.getScene().lookup("#nextButton").isVisible());
        fire(wizard, "nextButton");
        waitUntil("the wizard to close", () -> !wizard.isShowing());
        waitUntil("the child micrograph", () -> front.controller.currentMicrograph != null && name.equals(front.controller.currentMicrograph.name));
    }

    /** Writes an image of w x h pixels with a few shapes, under a new temporary folder. */
    public static File makePng(String name, int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(235, 225, 200));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(120, 90, 60));
        g.fillOval(w / 8, h / 6, w / 3, h / 3);
        g.setColor(new Color(60, 110, 140));
        g.fillRect(w / 2, h / 2, w / 3, h / 4);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(4));
        g.drawLine(0, h - 20, w, 20);
        g.dispose();
        File file = new File(Files.createTempDirectory("pritara-image").toFile(), name);
        ImageIO.write(image, name.endsWith(".jpg") ? "jpg" : "png", file);
        return file;
    }

    /** Fires the front page menu item with this text (modal windows: posted with later). */
    public static Stage openFromMenu(Stage front, String itemText) {
        MenuItem item = onFx(() -> {
            for (Menu menu : ((MenuBar) front.getScene().lookup(".menu-bar")).getMenus()) {
                for (MenuItem i : menu.getItems()) { if (itemText.equals(i.getText())) { return i; } }
            }
            throw new AssertionError("no menu item " + itemText);
        });
        later(item::fire);
        return waitForWindow("the window of " + itemText, w -> w != front && w.getScene() != null
                && w.getScene().lookup("#nextButton") != null);
    }

    /** Presses Next (the #nextButton) and waits for the next page in the same window. */
    public static void next(Stage wizard) { turn(wizard, "nextButton"); }

    /** Presses Back (the #cancelButton) and waits for the previous page in the same window. */
    public static void back(Stage wizard) { turn(wizard, "cancelButton"); }

    private static void turn(Stage wizard, String fxId) {
        Scene before = onFx(wizard::getScene);
        waitUntil("#" + fxId + " to show", () -> wizard.getScene().lookup("#" + fxId).isVisible());
        fire(wizard, fxId);
        waitUntil("the page after #" + fxId, () -> wizard.getScene() != before || !wizard.isShowing());
    }

    public static void text(Stage window, String fxId, String value) {
        fx(() -> ((javafx.scene.control.TextInputControl) window.getScene().lookup("#" + fxId)).setText(value));
    }

    public static boolean visible(Stage window, String fxId) {
        return onFx(() -> window.getScene().lookup("#" + fxId).isVisible());
    }

    /** Selects the item shown as this text in the first choice box of the window that offers it. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void choose(Stage window, String shown) {
        fx(() -> {
            for (Node n : nodes(window.getScene().getRoot())) {
                if (n instanceof ChoiceBox) {
                    ChoiceBox box = (ChoiceBox) n;
                    for (Object item : box.getItems()) {
                        String s = box.getConverter() != null ? box.getConverter().toString(item) : String.valueOf(item);
                        if (shown.equals(s)) { box.getSelectionModel().select(item); return; }
                    }
                }
            }
            throw new AssertionError("no choice " + shown);
        });
    }

    /** The reference micrograph page: the file the Browse dialog would hand back. */
    public static void chooseImage(Stage wizard, File image) {
        fx(() -> {
            openProjectLoadReferenceMicrograph page = controller(wizard);
            page.setFile(image);
            page.setupBack();
        });
    }

    /** The controller of the page showing in this window (read off its #nextButton handler). */
    @SuppressWarnings("unchecked")
    public static <T> T controller(Stage window) {
        return onFx(() -> {
            Object handler = ((ButtonBase) window.getScene().lookup("#nextButton")).getOnAction();
            Field f = handler.getClass().getDeclaredField("handler");
            f.setAccessible(true);
            Object method = f.get(handler);
            Field c = method.getClass().getDeclaredField("controller");
            c.setAccessible(true);
            return (T) c.get(method);
        });
    }

    public static List<TextField> textFields(Node root) {
        return onFx(() -> {
            List<TextField> found = new ArrayList<>();
            for (Node n : nodes(root)) { if (n instanceof TextField) { found.add((TextField) n); } }
            return found;
        });
    }

    /**
     * Draws a point spot on the micrograph showing: the point tool button, a click on the image at
     * (x, y) in its own pixels, then the name in the new spot dialog. Returns the spot as saved (it
     * is then selected).
     */
    public static org.pritara.datatypes.SpotMetadataType addPointSpot(Front front, String name, double x, double y) throws Exception {
        fire(front.stage, "pointButton");
        Node image = onFx(() -> front.controller.bigImageView);
        javafx.geometry.Point2D at = onFx(() -> image.localToScene(x, y));
        fx(() -> javafx.event.Event.fireEvent(image, new javafx.scene.input.MouseEvent(javafx.scene.input.MouseEvent.MOUSE_CLICKED,
                at.getX(), at.getY(), 0, 0, javafx.scene.input.MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null)));
        Stage dialog = waitForWindowWith("nameTextField");
        text(dialog, "nameTextField", name);
        fire(dialog, "nextButton");
        waitUntil("the spot " + name, () -> !dialog.isShowing() && front.controller.useCurrentSpot != null
                && name.equals(front.controller.useCurrentSpot.name));
        return org.pritara.util.straboMicroData.getSpot(front.controller.useCurrentSpot.id);
    }

    /** Every node under root, in tree order. */
    public static List<Node> nodes(Node root) {
        List<Node> all = new ArrayList<>();
        all.add(root);
        if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) { all.addAll(nodes(child)); }
        }
        return all;
    }
}
