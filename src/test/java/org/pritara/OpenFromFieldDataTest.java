package org.pritara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pritara.FxTestSupport.*;
import static org.pritara.ProjectFixture.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.util.straboMicroUtil;

/**
 * File ▸ Open project from field data lists the stand-in's projects, then the chosen
 * project's datasets and the samples of its spots; the chosen sample, with its fields from the
 * server, goes into a new project that continues with the reference micrograph to the front page.
 */
public class OpenFromFieldDataTest {

    /**
     * The one front page both tests open the wizard from; it stays open until tearDown.
     */
    static ProjectFixture.Front front;

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        front = startSignedIn();
    }

    @AfterAll
    static void tearDown() {
        closeOtherWindows();
    }

    /** The names in the page's list, after choosing the one with this name (when not null). */
    @SuppressWarnings("unchecked")
    static List<String> pick(Stage w, String name) {
        return onFx(() -> {
            ListView<SimplePickerType> list = (ListView<SimplePickerType>) w.getScene().lookup(".list-view");
            for (SimplePickerType t : list.getItems()) { if (t.getName().equals(name)) { list.getSelectionModel().select(t); } }
            return list.getItems().stream().map(SimplePickerType::getName).collect(Collectors.toList());
        });
    }

    /**
     * Reads the project that is current when called, so it must run after the wizard has finished.
     */
    static JsonObject projectJson() throws Exception {
        String id = onFx(() -> front.controller.currentProject.id);
        File file = new File(System.getProperty("user.home"), "Documents" + File.separator + straboMicroUtil.APP_DIR
                + File.separator + id + File.separator + "project.json");
        return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
    }

    static boolean shows(javafx.scene.Node root, String text) {
        return onFx(() -> nodes(root).stream().anyMatch(n -> n instanceof Label && text.equals(((Label) n).getText())));
    }

    @Test
    void aFieldDataSampleBecomesANewProject() throws Exception {
        Stage wizard = openFromMenu(front.stage, "Open Project from Field Data...");
        assertEquals(List.of("New Empty Project...", "Alpine Fault Pseudotachylytes", "Moine Thrust Transect"),
                pick(wizard, "Moine Thrust Transect"));
        next(wizard);
        assertEquals(List.of("New Empty Dataset...", "Knockan Crag", "Stronchrubie"), pick(wizard, "Knockan Crag"));
        next(wizard);
        assertEquals(List.of("New Sample...", "KC-1a", "KC-1b"), pick(wizard, "KC-1a"));
        next(wizard);
        finishFromImagePage(wizard, makePng("field.png", 600, 800), "KC-1a thin section");

        JsonObject project = projectJson();
        assertEquals("17000000000011", project.get("id").getAsString());
        assertEquals("Moine Thrust Transect", project.get("name").getAsString());
        assertEquals("remote", project.get("projectLocation").getAsString());
        assertEquals("Assynt, NW Scotland", project.get("areaOfInterest").getAsString());
        JsonObject dataset = project.getAsJsonArray("datasets").get(0).getAsJsonObject();
        assertEquals("Knockan Crag", dataset.get("name").getAsString());
        JsonObject sample = dataset.getAsJsonArray("samples").get(0).getAsJsonObject();
        assertEquals("17000000011001", sample.get("id").getAsString());
        assertEquals("quartzite", sample.get("lithology").getAsString());
        assertEquals("Strike 020, dip 12 E", sample.get("sampleOrientationNotes").getAsString());
        assertEquals("KC-1a thin section", sample.getAsJsonArray("micrographs").get(0).getAsJsonObject().get("name").getAsString());

        // The front page lists the chosen sample as KC-1A, in capitals, while the picker showed
        // KC-1a.
        assertTrue(shows(front.stage.getScene().lookup("#samplesVbox"), "KC-1A"));
        fire(front.stage, "rightPaneButton");
        waitUntil("the dataset in the details", () -> shows(front.stage.getScene().lookup("#detailsScrollPane"), "Knockan Crag"));
        fire(front.stage, "rightPaneButton");
    }

    @Test
    void newEmptyProjectGoesThroughTheNewProjectPages() throws Exception {
        Stage wizard = openFromMenu(front.stage, "Open Project from Field Data...");
        // Choosing the first entry leads to the same name, dataset and sample pages as a plain new
        // project.
        pick(wizard, "New Empty Project...");
        next(wizard);
        text(wizard, "name", "Empty Start");
        next(wizard);
        text(wizard, "name", "Empty Dataset");
        next(wizard);
        text(wizard, "label", "E");
        text(wizard, "sampleID", "E-1");
        next(wizard);
        finishFromImagePage(wizard, makePng("empty.png", 800, 600), "E-1 micrograph");
        // Polled through onFx on the FX thread, because the front page's current project changes
        // only after the wizard has finished.
        waitUntil("the new project on the front page", () -> "Empty Start".equals(front.controller.currentProject.name));
        assertEquals("local", projectJson().get("projectLocation").getAsString());
        assertTrue(shows(front.stage.getScene().lookup("#samplesVbox"), "E-1"));
    }
}
