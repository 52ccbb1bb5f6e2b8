package org.pritara;

import static org.junit.jupiter.api.Assertions.*;
import static org.pritara.FxTestSupport.*;
import static org.pritara.ProjectFixture.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroUtil;

/**
 * With a project: File ▸ Upload project sends it to the server stand-in with progress shown
 * and asks to overwrite the second time; File ▸ Open remote project lists the user's uploads and
 * opens the chosen one; File ▸ Open shared project opens another user's project by its share link,
 * and tells of an unknown code. The project is dropped from this computer before each download.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ServerProjectsTest {

    static Front front;

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        front = newProject();
    }

    @AfterAll
    static void tearDown() {
        closeOtherWindows();
    }

    /** Presses Upload in the upload dialog and returns the result and the details it shows when it ends. */
    static String upload(Stage dialog) {
        fire(dialog, "nextButton");
        waitUntil("the upload's result", () -> ((Label) dialog.getScene().lookup("#progressLabel")).getText().matches("(Success|Error)!.*"));
        Label details = node(dialog, "detailsLabel");
        String result = onFx(() -> ((Label) dialog.getScene().lookup("#progressLabel")).getText().trim() + " "
                + (details.isVisible() ? details.getText() : ""));
        fireText(dialog, "Continue");
        waitUntil("the dialog closed", () -> !dialog.isShowing());
        return result;
    }

    /** The share link the last successful upload reported. */
    static String shareLink;

    static String linkIn(String result) {
        Matcher m = Pattern.compile("link: (\\S+)\\)").matcher(result);
        assertTrue(m.find(), result);
        return m.group(1);
    }

    /** The share link; uploads the project first when this test runs alone. */
    static String uploadedShareLink() {
        if (shareLink == null) {
            shareLink = linkIn(upload(openFromMenu(front.stage, "Upload Project to Server...")));
        }
        return shareLink;
    }

    /** Fires a File menu item; if it asks to save the unsaved project, answers No. */
    static Stage openAfterNotSaving(String itemText, String fxId) {
        boolean unsaved = FrontPageDriver.needToSave();
        fireMenuItem(front.stage, itemText);
        if (unsaved) { press(waitForAlert("Unsaved changes. Do you want to save?"), "No"); }
        return waitForWindowWith(fxId);
    }

    /** Waits until the downloaded project is open on the front page. */
    static void waitForRemoteLoad(File projectFolder) {
        waitUntil("the downloaded project open", () -> front.controller.currentMicrograph != null
                && "Remotely Loaded File".equals(front.stage.getTitle()) && !FrontPageDriver.samples(front).getChildren().isEmpty());
        assertEquals("Fixture Project", front.controller.currentProject.name);
        assertTrue(new File(projectFolder, "project.json").isFile());
    }

    /** Drops the project from this computer, as on another one; only the server has it then. */
    static File dropLocalProject() throws Exception {
        File folder = new File(straboMicroUtil.getStraboDir() + front.controller.currentProject.id);
        FileUtils.deleteDirectory(folder);
        fx(() -> front.controller.currentMicrograph = null);
        return folder;
    }

    @Test
    @Order(1)
    void uploadProjectShowsProgressAndAsksToOverwriteTheSecondTime() throws Exception {
        Stage dialog = openFromMenu(front.stage, "Upload Project to Server...");
        List<Double> progress = new ArrayList<>();
        fx(() -> ((ProgressIndicator) dialog.getScene().lookup("#progressMeter")).progressProperty()
                .addListener((o, a, b) -> progress.add(b.doubleValue())));
        String result = upload(dialog);
        assertTrue(result.startsWith("Success! Project \"Fixture Project\" stored"), result);
        assertTrue(progress.stream().anyMatch(p -> p > 0.0 && p < 0.2) && progress.contains(1.0), progress.toString());

        Stage again = openFromMenu(front.stage, "Upload Project to Server...");
        Button uploadButton = node(again, "nextButton");
        CheckBox overwrite = onFx(() -> (CheckBox) nodes(again.getScene().getRoot()).stream().filter(n -> n instanceof CheckBox).findFirst().orElseThrow());
        assertEquals("Project Already Exists. Overwrite?", overwrite.getText());
        assertTrue(onFx(uploadButton::isDisabled));
        fx(overwrite::fire);
        assertFalse(onFx(uploadButton::isDisabled));
        result = upload(again);
        assertTrue(result.startsWith("Success!"), result);
        shareLink = linkIn(result);
    }

    @SuppressWarnings("unchecked")
    @Test
    @Order(2)
    void openRemoteProjectListsTheUploadsAndOpensTheChosenOne() throws Exception {
        uploadedShareLink();
        String id = front.controller.currentProject.id;
        File folder = dropLocalProject();
        Stage dialog = openAfterNotSaving("Open Remote Project...", "listViewPane");
        ListView<SimplePickerType> list = onFx(() -> (ListView<SimplePickerType>) dialog.getScene().lookup(".list-view"));
        List<SimplePickerType> uploads = onFx(() -> list.getItems().filtered(t -> t.getId().equals(id)));
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).getName().startsWith("Fixture Project ("), uploads.get(0).getName());
        fx(() -> list.getSelectionModel().select(uploads.get(0)));
        fire(dialog, "nextButton");
        waitUntil("the dialog closed", () -> !dialog.isShowing());
        waitForRemoteLoad(folder);
    }

    @Test
    @Order(3)
    void colleagueOpensTheSharedProjectByItsLink() throws Exception {
        String link = uploadedShareLink();
        straboPrefs.setString("username", "colleague@pritara.example");
        straboPrefs.setString("password", "gneiss-2024");
        try {
            Stage remote = openAfterNotSaving("Open Remote Project...", "listViewPane");
            assertEquals("You have not uploaded any projects yet.", onFx(() -> ((Label) remote.getScene().lookup("#topLabel")).getText()));
            fireText(remote, "Cancel");

            File folder = dropLocalProject();
            Stage dialog = openAfterNotSaving("Open Shared Project...", "shareCodeTextField");
            text(dialog, "shareCodeTextField", "NOSUCH");
            fire(dialog, "nextButton");
            waitUntil("the dialog's message", () -> ((Label) dialog.getScene().lookup("#messageLabel")).getText().startsWith("No shared"));
            assertEquals("No shared project was found for code \"NOSUCH\".", onFx(() -> ((Label) dialog.getScene().lookup("#messageLabel")).getText()));

            text(dialog, "shareCodeTextField", " " + link + " ");
            fire(dialog, "nextButton");
            waitUntil("the dialog closed", () -> !dialog.isShowing());
            waitForRemoteLoad(folder);
        } finally {
            signIn();
        }
    }
}
