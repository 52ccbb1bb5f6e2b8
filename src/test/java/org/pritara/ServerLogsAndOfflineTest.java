/*
 * Drives the running JavaFX program through its menus to check two things: that Send Error Report
 * uploads the log file at LOG together with the typed notes, and that server dialogs switch to an
 * offline view when dbEndpointURL points where no server answers. JavaFX is started and the user
 * settings reset once for the class, each test then starts the program itself, and
 * closeOtherWindows runs after every test. Tests change the endpoint and password prefs partway
 * through, so later dialogs in the same test read the new values. sendReport and showsOffline are
 * the shared checks the tests build on.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.*;
import static org.pritara.FxTestSupport.*;
import static org.pritara.ProjectFixture.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroUtil;

/**
 * Send Error Report uploads the program's log file with the user's notes, and the server
 * stand-in stores it. With no server answering, the program starts
 * and its server dialogs (field data, updates, remote and shared projects, the instrument search)
 * show their offline notice; so does Add Sample from PritaRa when the server goes away later.
 */
public class ServerLogsAndOfflineTest {

    /**
     * The log file Send Error Report reads; tests write or delete it to control what the report
     * finds. The path is built by plain concatenation, so getStraboDir's result has to end with a
     * separator.
     */
    static final File LOG = new File(straboMicroUtil.getStraboDir() + "Logs/StraboMicroLog.txt");

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
    }

    @AfterEach
    void closeWindows() {
        closeOtherWindows();
    }

    /** Starts App with the stored login (front page) against whatever endpoint is set now. */
    static Front start() {
        Stage stage = startApp();
        // Showing alone is not enough: the scene must also contain #loggedInLabel, so the Front is
        // built only once the front page is in place.
        waitUntil("the front page", () -> stage.isShowing() && stage.getScene().lookup("#loggedInLabel") != null);
        // The controller is read from App at this moment, after the page is up, so it belongs to
        // the program just started.
        return new Front(stage, App.frontPageController);
    }

    /** Types the notes key by key, as the dialog's key-typed handler needs. */
    static void type(TextArea area, String text) {
        fx(() -> {
            for (char c : text.toCharArray()) {
                // Each character becomes its own KEY_TYPED event carrying that character as text;
                // setting the text property directly would bypass the handler that enables Send.
                area.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
        });
    }

    /** Sends an error report with these notes and returns the text the dialog ends with. */
    static String sendReport(Front front, String notes) {
        Stage dialog = openFromMenu(front.stage, "Send Error Report...");
        Button send = node(dialog, "nextButton");
        // Send starts disabled with empty notes, and must be enabled once the key events have gone
        // through.
        assertTrue(onFx(send::isDisabled));
        type(node(dialog, "notesTextArea"), notes);
        assertFalse(onFx(send::isDisabled));
        fx(send::fire);
        // A one-element array, because the lambda below can only capture effectively final locals
        // but has to hand the matching text back.
        String[] result = new String[1];
        waitUntil("the upload's result", () -> {
            for (Node n : nodes(dialog.getScene().getRoot())) {
                // matches() must fit the whole text, hence the trailing .* for the message after
                // the prefix, e.g. "Error! Log file not found.".
                if (n instanceof Label && ((Label) n).getText().matches("(Success|Error)!.*")) { result[0] = ((Label) n).getText(); return true; }
            }
            return false;
        });
        // Continue closes the dialog, and the wait ensures a later sendReport opens a fresh one
        // rather than finding this stage.
        fireText(dialog, "Continue");
        waitUntil("the dialog closed", () -> !dialog.isShowing());
        return result[0];
    }

    /**
     * The offline notice is recognised by its image, not its text: any ImageView in the window's
     * tree whose image URL ends with /offline.png.
     */
    static boolean showsOffline(Stage w) {
        return onFx(() -> nodes(w.getScene().getRoot()).stream().anyMatch(n -> n instanceof ImageView
                && ((ImageView) n).getImage() != null && ((ImageView) n).getImage().getUrl().endsWith("/offline.png")));
    }

    @Test
    void sendErrorReportStoresTheLogOnTheServer() throws Exception {
        // Creates the Logs folder so the write works on a fresh data directory.
        LOG.getParentFile().mkdirs();
        Files.writeString(LOG.toPath(), "INFO: before the report\n");
        Front front = startSignedIn();

        assertEquals("Success! Error report sent successfully.", sendReport(front, "Crashed on save"));

        // The newest upload is taken as the last name after sorting, which holds only while folder
        // names sort in upload order.
        File[] stored = new File(serverStateDir(), "logs").listFiles();
        Arrays.sort(stored);
        File upload = stored[stored.length - 1];
        String meta = Files.readString(new File(upload, "meta.json").toPath());
        assertTrue(meta.contains("\"notes\": \"Crashed on save\"") && meta.contains("\"signed_in_as\": \"geologist@pritara.example\""), meta);
        // log.zip is read as UTF-8 text and must begin with the exact line written above.
        assertTrue(Files.readString(new File(upload, "log.zip").toPath(), StandardCharsets.UTF_8).startsWith("INFO: before the report\n"));
    }

    @Test
    void errorReportFailsWithoutLogFileLoginOrServer() throws Exception {
        Front front = startSignedIn();
        // Three failures run in turn on one front page: no log file, then a wrong password, then
        // an unreachable endpoint.
        LOG.delete();
        assertEquals("Error! Log file not found.", sendReport(front, "x"));

        // The log is restored first so the second report gets past the log check and reaches the
        // login check.
        Files.writeString(LOG.toPath(), "INFO: x\n");
        straboPrefs.setString("password", "wrong");
        assertEquals("Error! Invalid username or password.", sendReport(front, "x"));

        straboPrefs.setString("dbEndpointURL", deadEndpoint());
        // Only the Error! prefix is checked here, since the exact wording for an unreachable
        // server is not fixed.
        assertTrue(sendReport(front, "x").startsWith("Error! "));
    }

    @Test
    void serverDownTheProgramStartsAndServerDialogsShowOffline() throws Exception {
        resetUser();
        signIn();
        // The endpoint is set before start(), so the program starts with no server answering.
        straboPrefs.setString("dbEndpointURL", deadEndpoint());
        Front front = start();

        for (String item : List.of("Open Project from Field Data...", "Check for Updates...", "Open Remote Project...")) {
            Stage w = openFromMenu(front.stage, item);
            // The item text is the assertion message, so a failure names the dialog at fault.
            assertEquals("Network Unavailable", onFx(() -> ((Label) w.getScene().lookup("#topLabel")).getText()), item);
            assertTrue(showsOffline(w), item);
            fx(w::close);
        }

        Stage shared = openFromMenu(front.stage, "Open Shared Project...");
        // The shared-project dialog shows being offline differently: Next stays disabled and
        // #messageLabel mentions "unreachable".
        assertTrue(onFx(() -> ((Button) shared.getScene().lookup("#nextButton")).isDisabled()));
        assertTrue(onFx(() -> ((Label) shared.getScene().lookup("#messageLabel")).getText()).contains("unreachable"));
        fx(shared::close);

        // File > New project, on to the instrument page, where "Find Instrument in Database" opens the search.
        Stage wizard = openFromMenu(front.stage, "New Project...");
        text(wizard, "name", "Offline Project");
        next(wizard);
        text(wizard, "name", "Offline Dataset");
        next(wizard);
        text(wizard, "label", "Offline Sample");
        text(wizard, "sampleID", "OFF-1");
        next(wizard);
        chooseImage(wizard, makePng("offline.png", 300, 200));
        next(wizard);
        // Fired through later, and the new window is then identified as any window other than the
        // wizard and front page that has a #topLabel.
        later(() -> fireText(wizard, "Find Instrument in Database"));
        Stage find = waitForWindow("the instrument search", w -> w != wizard && w != front.stage && w.getScene().lookup("#topLabel") != null);
        assertEquals("Network Unavailable", onFx(() -> ((Label) find.getScene().lookup("#topLabel")).getText()));
        assertTrue(showsOffline(find));
    }

    @SuppressWarnings("unchecked")
    static void pick(Stage w, String name) {
        fx(() -> {
            ListView<SimplePickerType> list = (ListView<SimplePickerType>) w.getScene().lookup(".list-view");
            // Selects the entry whose name equals name exactly; orElseThrow fails the test when no
            // such entry exists.
            list.getSelectionModel().select(list.getItems().stream().filter(t -> t.getName().equals(name)).findFirst().orElseThrow());
        });
    }

    @Test
    void serverGoneAddSampleFromFieldDataShowsOffline() throws Exception {
        Front front = startSignedIn();
        Stage wizard = openFromMenu(front.stage, "Open Project from Field Data...");
        pick(wizard, "Moine Thrust Transect");
        next(wizard);
        pick(wizard, "Knockan Crag");
        next(wizard);
        pick(wizard, "KC-1a");
        next(wizard);
        finishFromImagePage(wizard, makePng("field.png", 300, 200), "KC-1a section");
        // Waiting for a micrograph ensures a project is open before the server goes away.
        waitUntil("the micrograph", () -> front.controller.currentMicrograph != null);

        // Switched only after the project is open, so only the Add Sample step meets the
        // unreachable server.
        straboPrefs.setString("dbEndpointURL", deadEndpoint());
        later(() -> FrontPageDriver.menuItem(front.stage.getScene().getRoot(), "Add Sample from PritaRa").fire());
        // The sample page is told apart from the front page by its #nextButton.
        Stage samples = waitForWindow("the sample page", w -> w != front.stage && w.getScene().lookup("#nextButton") != null);
        assertTrue(showsOffline(samples));
    }
}
