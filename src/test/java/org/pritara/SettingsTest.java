/*
 * Checks the front page's settings menu items and its window close request, reading straboPrefs
 * back as the result after each action in the UI. Before all tests it copies the top-level files
 * of stubs/data into a temporary folder and starts a second server on it, so serveVersion can
 * rewrite version.json and point dbEndpointURL there to make the server report any version. Each
 * test begins with a reset user who is signed in, and closeOtherWindows runs afterwards. The
 * program's own version is expected to be 1.0.0, and every update message is checked against it.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pritara.FxTestSupport.*;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pritara.settings.straboPrefs;

/**
 * The settings and the window's close request, from the front page's own menu items: Preferences, Clear
 * Preferences and Close, About, and the software update check (at start and from the Help menu)
 * against the server stand-in's version. A second stand-in serves a copy of stubs/data whose
 * version.json the tests rewrite.
 */
public class SettingsTest {

    /**
     * Temporary copy of stubs/data; the tests rewrite only this copy's version.json.
     */
    static File data;
    /**
     * The endpoint startServer returns for the copy; serveVersion writes it into dbEndpointURL.
     */
    static String otherServer;

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        data = Files.createTempDirectory("pritara-data").toFile();
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        otherServer = startServer(data);
    }

    @BeforeEach
    void newUser() throws Exception {
        resetUser();
        signIn();
    }

    @AfterEach
    void closeWindows() {
        closeOtherWindows();
    }

    static void serveVersion(String version) throws Exception {
        // Writes, e.g., {"version": "1.1.0"} and then points the endpoint at the second server.
        // The endpoint is set again on every call because an earlier step may have moved
        // dbEndpointURL, as the dead-endpoint step does.
        Files.writeString(new File(data, "version.json").toPath(), "{\"version\": \"" + version + "\"}");
        straboPrefs.setString("dbEndpointURL", otherServer);
    }

    static Stage startFrontPage() {
        Stage stage = startApp();
        // Waits until a window with #loggedInLabel, the front page, is up.
        waitForWindowWith("loggedInLabel");
        return stage;
    }

    /** The texts of the update window's labels. */
    static String updateText(Stage update) {
        // Joins the text of every .label node with newlines, so one check can span two labels, as
        // the newer-version assertion does; it assumes every node with that class is a Label.
        return onFx(() -> update.getScene().getRoot().lookupAll(".label").stream()
                .map(n -> ((Label) n).getText()).collect(Collectors.joining("\n")));
    }

    static Stage openUpdateWindow(Stage front) {
        fireMenuItem(front, "Check for Updates...");
        // The update window is recognised by its #contentVBox.
        return waitForWindowWith("contentVBox");
    }

    @Test
    void preferencesAreStoredAndUsedByTheFrontPage() {
        Stage front = startFrontPage();
        fireMenuItem(front, "Preferences...");
        Stage prefs = waitForWindowWith("pointColorPicker");
        // Both controls are changed on the FX thread, before Save reads them.
        fx(() -> {
            ((ColorPicker) node(prefs, "polygonColorPicker")).setValue(Color.web("0x336699"));
            ((CheckBox) node(prefs, "spotLabelsCheckBox")).setSelected(false);
        });
        fireText(prefs, "Save");

        // Save stores the colour as its web string and spot labels as "off"; the front page must
        // apply both at once: the polygon fill, the hidden labels pane, and the unticked Show Spot
        // Labels item found by searching every menu.
        assertEquals("0x336699", straboPrefs.getString("polygonColor"));
        assertEquals("off", straboPrefs.getString("spotLabels"));
        assertEquals(Color.web("0x336699"), onFx(() -> App.frontPageController.activePolygon.getFill()));
        assertFalse(onFx(() -> App.frontPageController.spotLabelsPane.isVisible()));
        assertFalse(onFx(() -> ((MenuBar) front.getScene().lookup(".menu-bar")).getMenus().stream()
                .flatMap(m -> m.getItems().stream()).filter(i -> "Show Spot Labels".equals(i.getText()))
                .map(i -> ((CheckMenuItem) i).isSelected()).findFirst().orElseThrow()));
    }

    @Test
    void clearPreferencesAndCloseClearsThemAndClosesTheProgram() {
        Stage front = startFrontPage();
        fireMenuItem(front, "Clear Preferences and Close...");
        Stage dialog = waitForWindowWith("listViewPane");
        // Fired through later because it raises a confirmation, which the test thread then answers
        // with OK.
        later(() -> fireText(dialog, "Clear and Close"));
        press(waitForAlert("Are you sure you want to clear preferences?"), ButtonType.OK);
        waitUntil("the program's window to close", () -> !front.isShowing() && !dialog.isShowing());
        // After clearing, both prefs read back as empty strings.
        assertEquals("", straboPrefs.getString("username"));
        assertEquals("", straboPrefs.getString("dbEndpointURL"));
    }

    @Test
    void aboutShowsTheVersion() {
        Stage front = startFrontPage();
        fireMenuItem(front, "About PritaRa");
        Stage about = waitForWindowWith("versionLabel");
        assertEquals("Version 1.0.0", onFx(() -> ((Label) node(about, "versionLabel")).getText()));
        fireText(about, "OK");
        assertFalse(onFx(about::isShowing));
    }

    @Test
    void startOpensTheUpdateWindowWhenTheServerHasANewerVersion() throws Exception {
        // Set before startApp, so the check run at startup sees 1.1.0 and opens the update window
        // without using the menu.
        serveVersion("1.1.0");
        startApp();
        Stage update = waitForWindowWith("contentVBox");
        assertTrue(updateText(update).contains("There is a new version of StraboMicro (1.1.0) available for download.\nYou are currently using version 1.0.0"));
        fireText(update, "Close");
        waitForWindowWith("loggedInLabel");
    }

    @Test
    void checkForUpdatesMenuComparesWithTheServerVersion() {
        Stage front = startFrontPage();
        Stage update = openUpdateWindow(front);
        // No serveVersion call here, so the endpoint set by signIn answers, and its version must
        // match 1.0.0.
        assertTrue(updateText(update).contains("You are currently running the latest version (1.0.0)"));
        fireText(update, "Close");
    }

    @Test
    void updateWindowBranchesAndTheStartupPreference() throws Exception {
        Stage front = startFrontPage();

        // 0.9.9 is lower than the program's 1.0.0, so this is the beta-version branch.
        serveVersion("0.9.9");
        Stage beta = openUpdateWindow(front);
        assertTrue(updateText(beta).contains("You are currently running a beta version (1.0.0)"));
        fireText(beta, "Close");

        straboPrefs.setString("dbEndpointURL", deadEndpoint());
        Stage offline = openUpdateWindow(front);
        assertTrue(updateText(offline).startsWith("Network Unavailable"));
        fireText(offline, "Close");
        // Closing without touching the check box leaves the startup preference at "on".
        assertEquals("on", straboPrefs.getString("checkForUpdatesOnStartup"));

        // Unticking "Check for updates on startup" stores "off" on close ...
        serveVersion("1.1.0");
        Stage newer = openUpdateWindow(front);
        // Unticks the window's first check box, the startup option.
        fx(() -> ((CheckBox) newer.getScene().getRoot().lookup(".check-box")).setSelected(false));
        fireText(newer, "Close");
        assertEquals("off", straboPrefs.getString("checkForUpdatesOnStartup"));
        // ... and then the start-up check opens nothing, even for a newer version.
        later(() -> App.frontPageController.checkForUpdates());
        fx(() -> { });
        assertTrue(onFx(() -> javafx.stage.Window.getWindows().stream()
                .noneMatch(w -> w.isShowing() && w.getScene() != null && w.getScene().lookup("#contentVBox") != null)));
    }

    @Test
    void closeRequestAsksAndStoresTheSizeOnlyFromTheMainPage() {
        Stage front = startFrontPage();
        // 870.0 is the front page's width when no size is stored.
        assertEquals(870.0, onFx(front::getWidth)); // no stored size yet: the front page's default
        later(() -> front.fireEvent(new WindowEvent(front, WindowEvent.WINDOW_CLOSE_REQUEST)));
        press(waitForAlert("Are you sure you want to Exit?"), ButtonType.CANCEL);
        assertTrue(onFx(front::isShowing));
        // Cancelling keeps the window open and stores nothing; an unset pref reads back as "".
        assertEquals("", straboPrefs.getString("stageWidth"));

        // The scene size is taken before OK, and the prefs must then hold exactly these
        // Double.toString strings.
        String width = Double.toString(onFx(() -> front.getScene().getWidth()));
        String height = Double.toString(onFx(() -> front.getScene().getHeight()));
        later(() -> front.fireEvent(new WindowEvent(front, WindowEvent.WINDOW_CLOSE_REQUEST)));
        press(waitForAlert("Are you sure you want to Exit?"), ButtonType.OK);
        waitUntil("the window to close", () -> !front.isShowing());
        assertEquals(width, straboPrefs.getString("stageWidth"));
        assertEquals(height, straboPrefs.getString("stageHeight"));

        // With the stored width removed and the password blanked, the program starts at the login
        // page, and closing that page must not store a size.
        straboPrefs.removePref("stageWidth");
        straboPrefs.setString("password", "");
        Stage login = startApp();
        waitForWindowWith("emailTF");
        later(() -> login.fireEvent(new WindowEvent(login, WindowEvent.WINDOW_CLOSE_REQUEST)));
        press(waitForAlert("Are you sure you want to Exit?"), ButtonType.OK);
        waitUntil("the window to close", () -> !login.isShowing());
        assertEquals("", straboPrefs.getString("stageWidth"));
    }
}
