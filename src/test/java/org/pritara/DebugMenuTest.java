/*
 * Fires the front page's menu items on a fixture project and checks what each one visibly does,
 * through scene lookups, captured console output, files on disk and preferences. The three tests
 * share the static front page and must run in their declared order. The first clears the
 * preferences, the second signs in again and then clears the project, and the third closes the
 * window. Throwables that reach the default uncaught handler from any thread go into one list, and
 * the first test requires that list to be empty at its end.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pritara.FxTestSupport.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroUtil;

/**
 * The Debug menu's items, fired from the front page's menu bar on an open project, each
 * without an exception and each doing its visible thing (Clear All Data and Preferences asks
 * first when there are unsaved changes); and File ▸ Exit (added in code off the
 * Mac) asks first and then closes the window. PDF Test is left out: it ends in the system's save
 * dialog, which blocks the FX thread and can't be answered from a test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DebugMenuTest {

    /**
     * Built once in setUp; every test drives this same stage and controller.
     */
    static ProjectFixture.Front front;
    /**
     * Filled from whatever thread hits the default handler, so it is read and written only while
     * synchronized on the list itself.
     */
    static final List<Throwable> uncaught = new ArrayList<>();

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        front = ProjectFixture.newProject();
        // App installs its own last-chance handler; keep it and note what reaches it.
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        // Records the throwable first and then delegates, so the application's own handling still
        // happens.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            synchronized (uncaught) { uncaught.add(e); }
            app.uncaughtException(t, e);
        });
    }

    @Test
    @Order(1)
    void debugItemsRunOnTheOpenProject() throws Exception {
        // Read now because the composite file paths below are built from these ids.
        String projectId = front.controller.currentProject.id;
        String micrographId = front.controller.currentMicrograph.id;

        // printed captures stdout while the item runs, so the dump can be matched as text.
        assertTrue(printed("Dump Preferences").contains("username = geologist@pritara.example"));
        assertTrue(printed("Dump Project").contains("\"name\": \"Fixture Project\""));
        // A menu item is not a Node and has no computed disabled state, so its isDisable is
        // checked beside the button's isDisabled.
        fx(() -> item("Disable Buttons").fire());
        assertTrue(onFx(() -> frontNode("panButton").isDisabled() && item("Save Project As...").isDisable()));
        fx(() -> item("Enable Buttons").fire());
        assertFalse(onFx(() -> frontNode("panButton").isDisabled() || item("Save Project As...").isDisable()));

        fx(() -> item("Show Slide-in Menu").fire());
        assertTrue(onFx(() -> frontNode("detailsScrollPane").isVisible()));
        fx(() -> item("Hide Slide-in Menu").fire());
        // Hiding is polled rather than checked at once, because the pane need not be hidden when
        // the item's handler returns.
        waitUntil("the slide-in menu to hide", () -> !frontNode("detailsScrollPane").isVisible());

        close(open("Show Periodic Table", "elementsGridPane"));
        Stage orientation = open("Show Orientation", "mainVBox");
        // The page's main box exists from the start but is checked for visibility, so the wait
        // covers its loading.
        waitUntil("the orientation page past its loading", () -> orientation.getScene().lookup("#mainVBox").isVisible());
        close(orientation);
        Stage metadata = open("Show Metadata", "contentVBox");
        ProjectFixture.choose(metadata, "Fixture Micrograph");
        close(metadata);
        close(open("Instrument Test", "contentVBox"));
        Stage lithology = open("Lithology Test", "mineralogyTabPane");
        // Lithology Test is expected to open the mineralogy page with its second tab (index 1)
        // selected.
        assertEquals(1, onFx(() -> ((TabPane) lithology.getScene().lookup("#mineralogyTabPane")).getSelectionModel().getSelectedIndex()));
        close(lithology);
        close(open("Send Error Report", "notesTextArea"));

        // The delete must succeed, so the composite existed; its reappearance proves Raster Test
        // wrote it.
        File composite = straboMicroUtil.getCompositeFileHandle(projectId, micrographId);
        assertTrue(composite.delete());
        fx(() -> item("Raster Test").fire());
        assertTrue(composite.exists());
        assertTrue(straboMicroUtil.getCompositeThumbnailFileHandle(projectId, micrographId).exists());

        Stage tester = open("Developer Tester...", "imageVBox");
        fireText(tester, "Run Test");
        assertTrue(onFx(() -> ((VBox) tester.getScene().lookup("#imageVBox")).getChildren().get(0) instanceof ImageView));
        // The PDF image sits two directories above the composite file, at pdfImages/<micrograph
        // id>.
        File pdfImage = new File(composite.getParentFile().getParentFile(), "pdfImages" + File.separator + micrographId);
        assertTrue(pdfImage.exists());
        close(tester);

        // Both keys read back as empty strings once the preferences are cleared.
        fx(() -> item("Clear Preferences").fire());
        assertEquals("", straboPrefs.getString("username"));
        assertEquals("", straboPrefs.getString("currentProjectId"));

        // Comparing against an empty list makes a failure print every collected throwable.
        synchronized (uncaught) { assertEquals(List.of(), uncaught); }
    }

    /** With unsaved changes, Cancel keeps the data and the preferences; Yes saves first, then clears both. */
    @Test
    @Order(2)
    void clearAllDataAndPreferencesFollowsTheAnswer() throws Exception {
        // Signs in again, because the first test cleared the username.
        signIn();
        String projectId = front.controller.currentProject.id;
        // Only a path: the .smz name is never created here, so its later existence proves the save
        // wrote it.
        File smz = new File(File.createTempFile("cleared", "").getPath() + ".smz");
        straboPrefs.setString("localFileName", smz.getPath());
        // Without pending changes the item would not ask before clearing.
        front.controller.setNeedToSave(true);

        // Posted with later, because the item's handler does not return until its modal question
        // is answered.
        later(() -> item("Clear All Data and Preferences").fire());
        press(waitForAlert("Unsaved changes. Do you want to save?"), "Cancel");
        // An empty round trip lets the handler finish after Cancel before the files and
        // preferences are checked.
        fx(() -> { });
        assertTrue(new File(straboMicroUtil.getStraboDir(), projectId).exists());
        assertEquals("geologist@pritara.example", straboPrefs.getString("username"));
        assertTrue(straboPrefs.getBoolean("needToSave"));

        later(() -> item("Clear All Data and Preferences").fire());
        press(waitForAlert("Unsaved changes. Do you want to save?"), "Yes");
        // After Yes the archive is written, then the project and user are cleared; all three must
        // hold together.
        waitUntil("the project saved, then cleared", () -> smz.exists() && front.controller.currentProject == null
                && "".equals(straboPrefs.getString("username")));
        assertFalse(new File(straboMicroUtil.getStraboDir(), projectId).exists());
        // The saved archive keeps project.json under a folder named by the project id.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(smz)) {
            assertTrue(zip.getEntry(projectId + "/project.json") != null);
        }
    }

    @Test
    @Order(3)
    void exitAsksAndCloses() {
        // Cancel must leave the window open; only OK closes it.
        later(() -> item("Exit").fire());
        press(waitForAlert("Are you sure you want to Exit?"), ButtonType.CANCEL);
        assertTrue(onFx(front.stage::isShowing));
        later(() -> item("Exit").fire());
        press(waitForAlert("Are you sure you want to Exit?"), ButtonType.OK);
        waitUntil("the front page to close", () -> !front.stage.isShowing());
        closeOtherWindows();
    }

    /** What the item prints on the console. */
    static String printed(String itemText) {
        // System.out is swapped only while fx runs the item; finally restores it even on failure,
        // and the capture is then echoed to the real console.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            fx(() -> item(itemText).fire());
        } finally {
            System.setOut(console);
        }
        console.print(out);
        return out.toString();
    }

    /**
     * Searches only the top-level items of each menu by exact text, so an item inside a submenu
     * would not be found; it must run on the FX thread.
     */
    static MenuItem item(String text) {
        for (Menu menu : ((MenuBar) front.stage.getScene().lookup("#frontPageMenu")).getMenus()) {
            for (MenuItem i : menu.getItems()) { if (text.equals(i.getText())) { return i; } }
        }
        throw new AssertionError("no menu item " + text);
    }

    static Node frontNode(String fxId) {
        return front.stage.getScene().lookup("#" + fxId);
    }

    /** Fires a menu item that opens a modal window, and returns that window. */
    static Stage open(String itemText, String fxId) {
        // The item is looked up on the FX thread, but its fire is posted, since the modal window
        // it opens would hold fx until closed.
        MenuItem item = onFx(() -> item(itemText));
        later(item::fire);
        return waitForWindowWith(fxId);
    }

    static void close(Stage window) {
        fx(window::close);
        waitUntil("the window to close", () -> !window.isShowing());
    }
}
