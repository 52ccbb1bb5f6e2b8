/*
 * Drives the New Project wizard from the test thread and checks the outcome in two places: in the
 * widgets, through helpers that look nodes up by fx:id on the FX thread, and in the project.json
 * read from the user's Documents folder. setUp starts the toolkit, clears the stored preferences
 * and Documents, and signs in once, giving one shared front page. The rules tests open their
 * wizard from that page and close every other window when they end, while the first test builds
 * its own front page with newProject. Several pages reuse the same fx:id, such as name, so each
 * lookup reads whichever page is showing at that moment.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pritara.FxTestSupport.*;
import static org.pritara.ProjectFixture.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.util.straboMicroUtil;

/**
 * File ▸ New project from the front page, page by page, to the micrograph on the front page
 * and the project in project.json; and the rules the wizard rests on: Next stays hidden while a
 * required field is empty, and Back keeps what was entered on the page it returns to.
 */
public class NewProjectWizardTest {

    /** The front page the rules tests open the wizard from. */
    static ProjectFixture.Front shared;

    /**
     * The order matters: the toolkit must be started before any FX call, and resetUser runs before
     * signing in, so no project.json from an earlier run is left under Documents and any stored
     * sign-in is replaced.
     */
    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        shared = startSignedIn();
    }

    @AfterAll
    static void tearDown() {
        // With no windows to keep, every showing Stage is closed, the shared front page included.
        closeOtherWindows();
    }

    /**
     * Reads the current text of a text field or text area on the FX thread. A missing fx:id ends
     * in a NullPointerException, and a node that is not a text input ends in a ClassCastException.
     */
    static String value(Stage w, String fxId) {
        return onFx(() -> ((TextInputControl) w.getScene().lookup("#" + fxId)).getText());
    }

    /**
     * The path is user.home, then Documents, then the program's folder, then the project id, then
     * project.json; a project that was never written fails in Files.readString.
     */
    static JsonObject projectJson(String projectId) throws Exception {
        File file = new File(System.getProperty("user.home"), "Documents" + File.separator + straboMicroUtil.APP_DIR
                + File.separator + projectId + File.separator + "project.json");
        return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
    }

    /**
     * Counts only Label nodes whose text is exactly equal, so a label that merely contains the
     * text, or a button that shows it, gives false.
     */
    static boolean shows(javafx.scene.Node root, String text) {
        return onFx(() -> nodes(root).stream().anyMatch(n -> n instanceof Label && text.equals(((Label) n).getText())));
    }

    @Test
    void newProjectEndsOnTheFrontPageAndInProjectJson() throws Exception {
        // Builds a project and a front page of its own rather than using the shared one, so this
        // test's stage is closed at the end while the shared stage is kept.
        ProjectFixture.Front front = newProject();

        // The project id is read on the FX thread from the controller's current project, and that
        // id names the folder holding project.json.
        JsonObject project = projectJson(onFx(() -> front.controller.currentProject.id));
        assertEquals("Fixture Project", project.get("name").getAsString());
        JsonObject dataset = project.getAsJsonArray("datasets").get(0).getAsJsonObject();
        assertEquals("Fixture Dataset", dataset.get("name").getAsString());
        JsonObject sample = dataset.getAsJsonArray("samples").get(0).getAsJsonObject();
        assertEquals("FS-1", sample.get("sampleID").getAsString());
        JsonObject micrograph = sample.getAsJsonArray("micrographs").get(0).getAsJsonObject();
        assertEquals("Fixture Micrograph", micrograph.get("name").getAsString());
        assertEquals("Plane Polarized Light", micrograph.get("imageType").getAsString());
        assertEquals("Leitz", micrograph.getAsJsonObject("instrument").get("instrumentBrand").getAsString());
        assertEquals("unoriented", micrograph.getAsJsonObject("orientationInfo").get("orientationMethod").getAsString());
        // The scale is stored per centimetre: 100 px over 1 mm is 100 px over 0.1 cm, which gives
        // 1000 px/cm.
        assertEquals(1000.0, micrograph.get("scalePixelsPerCentimeter").getAsDouble(), 1e-9); // 100 px = 1 mm

        javafx.scene.Node samples = front.stage.getScene().lookup("#samplesVbox");
        assertTrue(shows(samples, "FS-1"));
        // The micrograph that was entered is listed with the suffix (Reference) after its name.
        assertTrue(shows(samples, "Fixture Micrograph (Reference)"));
        fire(front.stage, "rightPaneButton");
        // Polled, because the details pane is only filled after the button has been fired.
        waitUntil("the dataset in the details", () -> shows(front.stage.getScene().lookup("#detailsScrollPane"), "Fixture Dataset"));
        closeOtherWindows(shared.stage);
    }

    @Test
    void nextStaysHiddenWhileARequiredFieldIsEmpty() throws Exception {
        ProjectFixture.Front front = shared;
        Stage wizard = openFromMenu(front.stage, "New Project...");
        // On the project page Next starts hidden. One character shows it, and clearing the field
        // hides it again, so the check runs on every edit and not only once.
        assertFalse(visible(wizard, "nextButton"));
        text(wizard, "name", "P");
        assertTrue(visible(wizard, "nextButton"));
        text(wizard, "name", "");
        assertFalse(visible(wizard, "nextButton"));
        text(wizard, "name", "P");
        next(wizard);

        // The dataset page has a field with the same fx:id name, now empty, so Next is hidden
        // again.
        assertFalse(visible(wizard, "nextButton"));                    // dataset name
        text(wizard, "name", "D");
        next(wizard);

        text(wizard, "label", "S");                                      // sample label and ID
        // A label on its own is not enough: Next appears only once the sample ID is filled as
        // well.
        assertFalse(visible(wizard, "nextButton"));
        text(wizard, "sampleID", "S-1");
        assertTrue(visible(wizard, "nextButton"));
        text(wizard, "longitudeTextField", "200");                       // clamped; letters refused
        text(wizard, "latitudeTextField", "4x");
        // 200 is read back as 180, the top of the longitude range, and 4x leaves the latitude
        // field empty rather than keeping the digit 4.
        assertEquals("180", value(wizard, "longitudeTextField"));
        assertEquals("", value(wizard, "latitudeTextField"));
        next(wizard);

        assertFalse(visible(wizard, "nextButton"));                    // no image yet
        chooseImage(wizard, makePng("rules.jpg", 400, 300));
        next(wizard);

        assertFalse(visible(wizard, "nextButton"));                    // instrument, then its image type
        choose(wizard, "Scanner");
        // Choosing an instrument on its own leaves Next hidden until one of its image types is
        // chosen too.
        assertFalse(visible(wizard, "nextButton"));
        choose(wizard, "Cross Polarized");
        next(wizard);
        next(wizard);                                                    // instrument data: nothing required

        assertFalse(visible(wizard, "nextButton"));                    // micrograph name
        text(wizard, "name", "M");
        next(wizard);

        // The method buttons are used only once mainVBox is visible, which the page shows after
        // its image has loaded.
        waitUntil("the orientation page's image", () -> wizard.getScene().lookup("#mainVBox").isVisible());
        fireText(wizard, "Trend and Plunge of Edges");                  // two of the three are needed
        assertFalse(visible(wizard, "nextButton"));
        List<TextField> edges = textFields(wizard.getScene().lookup("#methodVBox")); // strike, dip, top trend, plunge, side ...
        fx(() -> { edges.get(2).setText("40"); edges.get(3).setText("10"); edges.get(0).setText("12"); });
        // Top trend with plunge completes one pair, but a strike with no dip is only half of a
        // second pair, so Next stays hidden.
        assertFalse(visible(wizard, "nextButton"));
        fx(() -> edges.get(1).setText("x"));
        // A dip that is not a number does not complete the pair.
        assertFalse(visible(wizard, "nextButton"));
        fx(() -> edges.get(1).setText("30"));
        // A dip of 30 completes the second pair, strike and dip, so Next is available again.
        next(wizard);

        fireText(wizard, "Pixel Conversion Factor");
        next(wizard);
        // The text fields are gathered only after the loading pane hides, once the scale page's
        // controls are in place.
        waitUntil("the scale page's image", () -> !wizard.getScene().lookup("#loadingAnchorPane").isVisible());
        List<TextField> factor = textFields(wizard.getScene().lookup("#controlsVBox"));
        fx(() -> factor.get(0).setText("250"));
        // One factor field alone, 250, leaves Next hidden; both fields must be filled.
        assertFalse(visible(wizard, "nextButton"));
        fx(() -> factor.get(1).setText("2"));
        assertTrue(visible(wizard, "nextButton"));
        // The wizard is closed before it is finished, so this test writes no project and the
        // shared front page is left open.
        closeOtherWindows(front.stage);
    }

    @Test
    void backKeepsWhatWasEnteredAndTheProjectStillCompletes() throws Exception {
        ProjectFixture.Front front = shared;
        Stage wizard = openFromMenu(front.stage, "New Project...");
        text(wizard, "name", "Back Project");
        next(wizard);
        text(wizard, "name", "Back Dataset");
        back(wizard);
        assertEquals("Back Project", value(wizard, "name"));
        // After going forward again the dataset name is typed anew, so the test relies only on
        // Back keeping the earlier page and not on Next keeping the later one.
        next(wizard);
        text(wizard, "name", "Back Dataset");
        next(wizard);
        text(wizard, "label", "Back Sample");
        text(wizard, "sampleID", "BS-1");
        back(wizard);
        assertEquals("Back Dataset", value(wizard, "name"));
        next(wizard);
        text(wizard, "label", "Back Sample");
        text(wizard, "sampleID", "BS-1");
        next(wizard);
        File image = makePng("back.png", 640, 480);
        chooseImage(wizard, image);
        back(wizard);
        assertEquals("BS-1", value(wizard, "sampleID"));
        next(wizard);
        chooseImage(wizard, image);
        next(wizard);
        back(wizard);
        // The file path field shows the chosen file exactly as File.toString gives it.
        assertEquals(image.toString(), value(wizard, "filePath"));
        back(wizard);                                                    // pages rebuilt by Back still go back
        back(wizard);
        assertEquals("Back Dataset", value(wizard, "name"));
        next(wizard);
        text(wizard, "label", "Back Sample");
        text(wizard, "sampleID", "BS-1");
        next(wizard);
        chooseImage(wizard, image);
        next(wizard);
        choose(wizard, "Optical Microscopy");
        choose(wizard, "Reflected Light");
        next(wizard);
        text(wizard, "instrumentModelTextField", "BX53");
        back(wizard);
        assertTrue(visible(wizard, "nextButton"));                     // the instrument and image type are chosen again
        next(wizard);
        text(wizard, "instrumentModelTextField", "BX53");
        next(wizard);
        // Two Backs go from the micrograph page, past the instrument-data page, to the page where
        // BX53 was typed.
        back(wizard);                                                    // from the micrograph page to the settings page
        back(wizard);
        assertEquals("BX53", value(wizard, "instrumentModelTextField"));
        next(wizard);
        text(wizard, "name", "Back Micrograph");
        next(wizard);
        back(wizard);                                                    // from the orientation page
        assertEquals("Back Micrograph", value(wizard, "name"));
        next(wizard);
        waitUntil("the orientation page's image", () -> wizard.getScene().lookup("#mainVBox").isVisible());
        next(wizard);
        fireText(wizard, "Pixel Conversion Factor");
        next(wizard);
        back(wizard);                                                    // from the locate-and-scale page
        // Finishes the wizard, and only after that is project.json read.
        scaleByPixelFactor(wizard);

        // The path goes through datasets[0], samples[0] and micrographs[0]. Each finished wizard
        // is its own current project, so the first entries are the ones this test entered.
        JsonObject micrograph = projectJson(onFx(() -> front.controller.currentProject.id)).getAsJsonArray("datasets").get(0)
                .getAsJsonObject().getAsJsonArray("samples").get(0).getAsJsonObject().getAsJsonArray("micrographs").get(0).getAsJsonObject();
        assertEquals("Back Micrograph", micrograph.get("name").getAsString());
        assertEquals("Reflected Light", micrograph.get("imageType").getAsString());
        assertEquals("BX53", micrograph.getAsJsonObject("instrument").get("instrumentModel").getAsString());
        closeOtherWindows(front.stage);
    }

    @Test
    @SuppressWarnings("unchecked")
    void elementPickerAndInstrumentFromTheDatabaseFillTheInstrumentPages() throws Exception {
        ProjectFixture.Front front = shared;
        Stage wizard = openFromMenu(front.stage, "New Project...");
        text(wizard, "name", "SEM Project");
        next(wizard);
        text(wizard, "name", "SEM Dataset");
        next(wizard);
        text(wizard, "label", "SEM Sample");
        text(wizard, "sampleID", "SEM-1");
        next(wizard);
        chooseImage(wizard, makePng("sem.png", 800, 600));
        next(wizard);

        choose(wizard, "Scanning Electron Microscopy (SEM)");
        // Posted with later because the button opens a modal window. Inside the posted action
        // fireText runs straight away on the FX thread, so the test thread is not blocked by the
        // window's nested event loop.
        later(() -> fireText(wizard, "Find Instrument in Database"));
        Stage database = waitForWindowWith("listViewPane");
        fx(() -> {
            ListView<SimplePickerType> list = (ListView<SimplePickerType>) database.getScene().lookup(".list-view");
            assertEquals(3, list.getItems().size());
            list.getSelectionModel().select(list.getItems().stream().filter(i -> i.getName().startsWith("JEOL JSM-7100F")).findFirst().get());
        });
        fire(database, "nextButton");
        waitUntil("the database window to close", () -> !database.isShowing());
        // Taking an instrument from the database clears the data type, so Next is hidden until one
        // is chosen again.
        assertFalse(visible(wizard, "nextButton"));                    // the instrument type is SEM again, with no data type
        choose(wizard, "Energy Dispersive X-ray Spectroscopy (EDS)");
        assertFalse(visible(wizard, "nextButton"));
        later(() -> fireText(wizard, "Select Element from Table"));
        Stage picker = waitForWindowWith("elementsGridPane");
        fx(() -> {
            // The click goes to the parent of the label Fe, not to the label, which is where the
            // picker listens for it. It is a single primary-button click with no modifier keys,
            // and it runs inside the picker's nested event loop.
            Node fe = nodes(picker.getScene().getRoot()).stream()
                    .filter(n -> n instanceof Label && "Fe".equals(((Label) n).getText())).findFirst().get().getParent();
            Event.fireEvent(fe, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
        });
        waitUntil("the element picker to close", () -> !picker.isShowing());
        // The picked element fills the first text field in contentVBox, and that one choice is
        // enough to show Next.
        assertEquals("Fe", textFields(wizard.getScene().lookup("#contentVBox")).get(0).getText());
        assertTrue(visible(wizard, "nextButton"));

        next(wizard);
        // Both values come from the instrument chosen in the database, JEOL JSM-7100F, which is
        // split into brand JEOL and, as project.json shows below, model JSM-7100F.
        assertEquals("JEOL", value(wizard, "instrumentBrandTextField"));
        assertEquals("AZtec", value(wizard, "dataCollectionApplicationTextField"));
        next(wizard);                                                    // instrument settings: EDS analysis dwell time
        // The dwell-time field is found as the second child of its label's parent, so this depends
        // on the label and field sharing one row container.
        fx(() -> ((TextField) nodes(wizard.getScene().getRoot()).stream().filter(n -> n instanceof Label
                && "Analysis Dwell Time (/pixel):".equals(((Label) n).getText())).findFirst().get().getParent()
                .getChildrenUnmodifiable().get(1)).setText("2.5"));
        next(wizard);
        text(wizard, "name", "EDS map");
        next(wizard);
        waitUntil("the orientation page's image", () -> wizard.getScene().lookup("#mainVBox").isVisible());
        next(wizard);
        scaleByPixelFactor(wizard);

        JsonObject micrograph = projectJson(onFx(() -> front.controller.currentProject.id)).getAsJsonArray("datasets").get(0)
                .getAsJsonObject().getAsJsonArray("samples").get(0).getAsJsonObject().getAsJsonArray("micrographs").get(0).getAsJsonObject();
        JsonObject instrument = micrograph.getAsJsonObject("instrument");
        assertEquals("Fe", micrograph.get("imageType").getAsString());                 // the EDS map's element
        assertEquals(2.5, instrument.get("analysisDwellTime").getAsDouble(), 1e-9);    // as typed, in ms
        assertEquals("Scanning Electron Microscopy (SEM)", instrument.get("instrumentType").getAsString());
        assertEquals("JSM-7100F", instrument.get("instrumentModel").getAsString());
        assertEquals("Field emission (Schottky)", instrument.get("filamentType").getAsString());
        assertEquals(2, instrument.getAsJsonArray("instrumentDetectors").size());  // the empty one is left out
        closeOtherWindows(front.stage);
    }
}
