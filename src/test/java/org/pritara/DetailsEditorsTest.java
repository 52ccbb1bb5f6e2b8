/*
 * Drives the details-pane editors on one fixture project, and most tests run twice: once at the
 * micrograph level and once at a shared spot. A test opens an editor through the "Add Data" choice
 * box or the keyword search, adds entries, edits the first in its item dialog and deletes the
 * second after a confirmation alert. It then saves and checks both the redrawn details text and
 * the micrograph or spot object read back from project.json. Tests share the static front page and
 * spot, so the project state builds up, and withMinerals supplies Qz and Pl whatever order the
 * tests run in. UI work runs on the FX thread through fx and onFx, while actions that open a modal
 * window are posted with later before waiting for that window. After each test every window but
 * the front page is closed.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pritara.FxTestSupport.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroData;

/**
 * With a micrograph and a spot of a project made through File ▸ New project, each editor
 * is opened from the details pane's "Add Data" picker (or the keyword search), entries are added,
 * edited and deleted, and after Save the details pane and project.json show what is left.
 */
public class DetailsEditorsTest {

    /**
     * Created once in setUp; every test works on this project.
     */
    static ProjectFixture.Front front;
    /**
     * The spot that the "spot" level refers to in every test and in projectJson.
     */
    static SpotMetadataType spot;
    /**
     * Counts spots added so far, which spaces them apart on the micrograph in addPointSpot.
     */
    static int spots = 0;

    @BeforeAll
    static void setUp() throws Exception {
        resetUser();
        front = ProjectFixture.newProject();
        // Added once here, so every test's spot-level edits go to this one spot.
        spot = addPointSpot("Spot A");
    }

    @AfterEach
    void closeEditors() {
        // Closes leftover editors and dialogs, for instance after a failed assertion, so the next
        // test opens its editor on a clean screen.
        closeOtherWindows(front.stage);
    }

    @AfterAll
    static void tearDown() {
        closeOtherWindows();
    }

    @Test
    void mineralogyAndLithology() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "mineralogy", "mineralogyTabPane");
            // Adds two minerals through the search field, then sets both percentages in one FX
            // turn before changing Grt again.
            mineral(ed, "autoCompletePane", "Grt");
            mineral(ed, "autoCompletePane", "Bt");
            fx(() -> { mineralValue(ed, "Grt").setText("60"); mineralValue(ed, "Bt").setText("30"); });
            fx(() -> mineralValue(ed, "Grt").setText("65"));
            // Deletes the Bt row by the delete icon in its grid row, so only Grt with 65 remains.
            click(rowIcon(ed, "Bt", DELETE));
            // Both picks go to whatever choice box shows the text, here the calculation method and
            // a second setting.
            ProjectFixture.choose(ed, "Point Count");
            ProjectFixture.choose(ed, "Optical");

            // lithology (levels from DB/lith.db): Add stays off until level 1 is chosen, and "Other" needs its text
            ChoiceBox<SimplePickerType> level1 = node(ed, "level1ChoiceBox");
            // Add is checked before and after picking "Other", then enabled by picking a full
            // Igneous path.
            assertTrue(onFx(() -> node(ed, "lithologyAddButton").isDisabled()));
            choose(level1, "Other");
            assertTrue(onFx(() -> node(ed, "lithologyAddButton").isDisabled()));
            choose(level1, "Igneous");
            ProjectFixture.choose(ed, "Plutonic");
            ProjectFixture.choose(ed, "Granite");
            press(ed, "lithologyAddButton");
            choose(level1, "Metamorphic");
            press(ed, "lithologyAddButton");
            // The Metamorphic entry is added and then deleted, so only the granite lithology
            // should survive.
            click(rowIcon(ed, "Metamorphic", DELETE));
            press(ed, "nextButton");

            // The pane shows a percentage as a one-decimal number and a lithology as level 3
            // followed by levels 1 and 2 in parentheses.
            assertShown(level, new String[] { "Grt = 65.0 %", "Granite (Igneous, Plutonic)" }, new String[] { "Bt", "Metamorphic" });
            assertSaved(level, "\"name\":\"Grt\"", "\"percentage\":65.0", "\"percentageCalculationMethod\":\"Point Count\"",
                    "\"level3\":\"Granite\"");
        }
    }

    @Test
    void grainSizeShapeAndOrientation() throws Exception {
        // A fresh spot with no mineralogy, so the grain editor refuses and shows only Cancel.
        SpotMetadataType bare = addPointSpot("Spot without minerals");
        Stage refused = open(bare, "grain", "wholeGrainSizeVBox");
        assertTrue(onFx(() -> texts(refused.getScene().getRoot())).contains("Please define mineralogy first."));
        assertFalse(onFx(() -> node(refused, "nextButton").isVisible()));
        fire(refused, "cancelButton");

        for (String level : LEVELS) {
            // The grain size phases come from the mineralogy, so Qz and Pl must exist first.
            withMinerals(level);
            Stage ed = open(level, "grain", "wholeGrainSizeVBox");
            tick(ed, "sizePhasesVBox", "Pl");                       // Qz stays checked
            assertTrue(onFx(() -> node(ed, "sizeAddButton").isDisabled()), "a size needs a mean, median or mode");
            set(ed, "sizeMeanTextField", "12");
            // The first size is stored with mean 12 for the phases ticked at this point.
            press(ed, "sizeAddButton");
            // Flips both phase boxes before the second size, which gets mean 40.
            tick(ed, "sizePhasesVBox", "Qz");
            tick(ed, "sizePhasesVBox", "Pl");
            set(ed, "sizeMeanTextField", "40");
            press(ed, "sizeAddButton");
            // The first size is edited to 15 in its item dialog, and the second (40) is then
            // deleted.
            clickIcon(ed, EDIT, 0);
            Stage item = waitForOther(ed);
            set(item, "meanTextField", "15");
            press(item, "nextButton");
            clickIcon(ed, DELETE, 1);
            confirm("Are you sure you want to delete this grain size?");

            // Shape and orientation entries are added in the same editor before the one Save.
            choose(node(ed, "shapeShapeChoiceBox"), "Subhedral");
            press(ed, "addShapeButton");
            set(ed, "orientationMeanOrientationTextField", "30");
            choose(node(ed, "orientationRelativeToChoiceBox"), "Horizontal");
            press(ed, "addOrientationButton");
            press(ed, "nextButton");

            // 40.0 must be gone from both the pane and project.json, which shows the second size
            // was deleted.
            assertShown(level, new String[] { "15.0", "Subhedral", "30.0" }, new String[] { "40.0" });
            assertSaved(level, "\"mean\":15.0", "\"shape\":\"Subhedral\"", "\"meanOrientation\":30.0");
        }
    }

    @Test
    void folds() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "fold", "foldsVBox");
            // The label is typed key by key, as a user would, before the Add check.
            type(node(ed, "labelTextField"), "Fold One");
            assertTrue(onFx(() -> node(ed, "addButton").isDisabled()), "a fold needs an inter-limb angle");
            // fireText presses the inter-limb angle control that shows this text.
            fireText(ed, "Gentle");
            press(ed, "addButton");
            type(node(ed, "labelTextField"), "Fold Two");
            fireText(ed, "Tight");
            press(ed, "addButton");
            // The edit clears the old label first, so the typed text replaces it instead of adding
            // to it.
            editFirstDeleteSecond(ed, item -> {
                set(item, "labelTextField", "");
                type(node(item, "labelTextField"), "Fold Uno");
            }, "Are you sure you want to delete this fold?");
            assertShown(level, new String[] { "Fold Uno", "Gentle" }, new String[] { "Fold Two", "Fold One" });
            // Checks that the label and its angle list are adjacent in the same saved object.
            assertSaved(level, "\"label\":\"Fold Uno\",\"interLimbAngle\":[\"Gentle\"]");
        }
    }

    @Test
    void fractures() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "fracture", "fracturesVBox");
            // The fracture type and the mineral are chosen before the opening kind, whose aperture
            // field then gates Add.
            fire(ed, "multigranularRadioButton");
            mineral(ed, "autoCompletePane", "Qz");
            fire(ed, "openingRadioButton");
            assertTrue(onFx(() -> node(ed, "addButton").isDisabled()), "an opening fracture needs its aperture");
            set(field(ed, "openingVBox"), "5");
            press(ed, "addButton");
            fire(ed, "intragranularRadioButton");
            mineral(ed, "autoCompletePane", "Pl");
            fire(ed, "shearRadioButton");
            set(field(ed, "shearVBox"), "7");
            press(ed, "addButton");
            // Only the first fracture's aperture changes, from 5 to 9; the shear entry with offset
            // 7 is deleted.
            editFirstDeleteSecond(ed, item -> set(field(item, "openingVBox"), "9"),
                    "Are you sure you want to delete this fracture?");
            assertShown(level, new String[] { "Aperture: 9.0" }, new String[] { "Offset: 7.0", "Aperture: 5.0" });
            assertSaved(level, "\"openingAperture\":9.0");
        }
    }

    @Test
    void veins() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "vein", "veinsVBox");
            fire(ed, "openingCheckBox");
            // Editors differ in how they hold back Add: some disable it and some hide it, and each
            // test checks the way its own editor uses.
            assertFalse(onFx(() -> node(ed, "addButton").isVisible()), "an opening vein needs its aperture");
            set(field(ed, "openingHBox"), "3");
            mineral(ed, "autoFieldVBox", "Cal");
            press(ed, "addButton");
            mineral(ed, "autoFieldVBox", "Qz");
            fire(ed, "fibrousCheckBox");
            press(ed, "addButton");
            editFirstDeleteSecond(ed, item -> set(field(item, "openingHBox"), "4"),
                    "Are you sure you want to delete this vein?");
            // The vein summary joins the mineral, the kind and the aperture with semicolons.
            assertShown(level, new String[] { "Cal; Opening (Mode I); Aperture 4.0 um" }, new String[] { "Fibrous" });
            assertSaved(level, "\"mineralogy\":\"Cal\"", "\"numericValue\":4.0");
        }
    }

    @Test
    void clasticDeformationBands() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "clastic", "bandsVBox");
            assertFalse(onFx(() -> node(ed, "addButton").isVisible()), "a band needs a type");
            fire(ed, "cataclasticCheckBox");
            set(ed, "thicknessTextField", "2");
            press(ed, "addButton");
            fire(ed, "compactionCheckBox");
            press(ed, "addButton");
            // The edit adds Shear to the first band, so its types list becomes Cataclastic then
            // Shear, and the Compaction band is deleted.
            editFirstDeleteSecond(ed, item -> fire(item, "shearCheckbox"),
                    "Are you sure you want to delete this band?");
            assertShown(level, new String[] { "Cataclastic", "Shear" }, new String[] { "Compaction" });
            // This is the edited band's types array, in the order the types were added.
            assertSaved(level, "[{\"type\":\"Cataclastic\"},{\"type\":\"Shear\"}]");
        }
    }

    @Test
    void grainBoundaries() throws Exception {
        for (String level : LEVELS) {
            withMinerals(level);
            Stage ed = open(level, "grainBoundary", "boundariesVBox");
            assertFalse(onFx(() -> node(ed, "addButton").isVisible()), "a boundary needs a phase or a morphology");
            fire(ed, "cuspateCheckBox");
            press(ed, "addButton");
            fire(ed, "lobateCheckBox");
            press(ed, "addButton");
            // As with bands, the edit adds a second type to the first entry, and the Lobate entry
            // is deleted.
            editFirstDeleteSecond(ed, item -> fire(item, "straightCheckBox"),
                    "Are you sure you want to delete this grain boundary?");
            assertShown(level, new String[] { "Cuspate", "Straight" }, new String[] { "Lobate" });
            assertSaved(level, "[{\"type\":\"Cuspate\"},{\"type\":\"Straight\"}]");
        }
    }

    @Test
    void intraGrainStructures() throws Exception {
        for (String level : LEVELS) {
            withMinerals(level);
            Stage ed = open(level, "intraGrain", "grainsVBox");
            fire(ed, "twinsCheckBox");
            assertFalse(onFx(() -> node(ed, "addButton").isVisible()), "a structure needs its mineral");
            // fireText picks the mineral by its shown text; Add is hidden until one is picked.
            fireText(ed, "Qz");
            press(ed, "addButton");
            fireText(ed, "Pl");
            fire(ed, "kinkBandsCheckBox");
            press(ed, "addButton");
            editFirstDeleteSecond(ed, item -> fire(item, "alterationCheckBox"),
                    "Are you sure you want to delete this grain?");
            assertShown(level, new String[] { "Twins", "Alteration" }, new String[] { "Kink Bands" });
            assertSaved(level, "\"mineral\":\"Qz\"", "{\"type\":\"Alteration\"}");
        }
    }

    @Test
    void extinctionMicrostructures() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "extinctionMicrostructures", "extinctionsVBox");
            assertTrue(onFx(() -> node(ed, "addButton").isDisabled()), "an extinction needs a type");
            fire(ed, "patchyCheckBox");
            press(ed, "addButton");
            fire(ed, "chessboardCheckBox");
            press(ed, "addButton");
            // The pane shows "Sweeping" while project.json stores the longer "Sweeping undulose".
            editFirstDeleteSecond(ed, item -> fire(item, "sweepingCheckBox"),
                    "Are you sure you want to delete this extinction?");
            assertShown(level, new String[] { "Patchy", "Sweeping" }, new String[] { "Chessboard" });
            assertSaved(level, "[{\"type\":\"Patchy\"},{\"type\":\"Sweeping undulose\"}]");
        }
    }

    @Test
    void faultsAndShearZones() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "faultsShearZones", "faultsVBox");
            assertFalse(onFx(() -> node(ed, "addButton").isVisible()), "an entry needs a shear sense or an indicator");
            fire(ed, "normalCheckBox");
            press(ed, "addButton");
            fire(ed, "riedelShearsCheckBox");
            press(ed, "addButton");
            editFirstDeleteSecond(ed, item -> fire(item, "slickenfibersCheckBox"),
                    "Are you sure you want to delete this entry?");
            // Normal is the first entry's shear sense; the edit adds the Slickenfibers indicator,
            // and the Riedel entry is deleted.
            assertShown(level, new String[] { "Normal", "Slickenfibers" }, new String[] { "Riedel" });
            assertSaved(level, "\"indicators\":[{\"type\":\"Slickenfibers\"}]");
        }
    }

    @Test
    void fabrics() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "fabric", "fabricsVBox");
            set(ed, "fabricLabel", "S1");
            assertTrue(onFx(() -> node(ed, "addButton").isDisabled()), "a fabric needs what defines it");
            fire(ed, "cleavageCheckBox");
            press(ed, "addButton");
            set(ed, "fabricLabel", "S2");
            fire(ed, "cleavageCheckBox");
            press(ed, "addButton");
            editFirstDeleteSecond(ed, item -> set(item, "fabricLabel", "S1 edited"),
                    "Are you sure you want to delete this fabric?");
            assertShown(level, new String[] { "S1 edited" }, new String[] { "S2" });
            assertSaved(level, "\"fabricLabel\":\"S1 edited\"");
        }
    }

    @Test
    void pseudotachylytes() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "pseudotachylyte", "pseudotachylytesVBox");
            // As in folds, the label is typed, and the edit clears it before typing the new one.
            type(node(ed, "pseudotachylyteLabel"), "PST one");
            assertTrue(onFx(() -> node(ed, "addButton").isDisabled()), "a pseudotachylyte needs a feature");
            fire(ed, "chilledMarginsCheckBox");
            press(ed, "addButton");
            type(node(ed, "pseudotachylyteLabel"), "PST two");
            fire(ed, "injectionFeaturesCheckBox");
            press(ed, "addButton");
            editFirstDeleteSecond(ed, item -> {
                set(item, "pseudotachylyteLabel", "");
                type(node(item, "pseudotachylyteLabel"), "PST uno");
            }, "Are you sure you want to delete this pseudotachylyte?");
            assertShown(level, new String[] { "PST uno" }, new String[] { "PST two", "PST one" });
            assertSaved(level, "\"label\":\"PST uno\"");
        }
    }

    @Test
    void associatedFilesAreCopiedIntoTheProject() throws Exception {
        // A 40 by 30 PNG and a small CSV next to it serve as the two files to attach.
        File first = ProjectFixture.makePng("thin-section.png", 40, 30);
        File second = new File(first.getParentFile(), "counts.csv");
        Files.write(second.toPath(), "grain,size\n1,12\n".getBytes(StandardCharsets.UTF_8));
        for (String level : LEVELS) {
            Stage ed = open(level, "files", "filesVBox");
            // Sets the page's chosen file the way its Browse handler would, so the system file
            // dialog never opens.
            browsed(ed, first);
            assertFalse(onFx(() -> node(ed, "addButton").isVisible()), "a file needs its type");
            choose(node(ed, "fileTypeChoiceBox"), "Image");
            press(ed, "addButton");
            browsed(ed, second);
            choose(node(ed, "fileTypeChoiceBox"), "Spreadsheet");
            press(ed, "addButton");
            editFirstDeleteSecond(ed, item -> choose(node(item, "fileTypeChoiceBox"), "PDF"),
                    "Are you sure you want to delete this file?");
            assertShown(level, new String[] { "thin-section.png", "PDF" }, new String[] { "counts.csv" });
            assertSaved(level, "\"fileName\":\"thin-section.png\"", "\"fileType\":\"PDF\"");
            // Attaching copies the file into the project's associated files folder, not only its
            // name into project.json.
            assertTrue(new File(front.controller.getAFPath(), "thin-section.png").isFile());

            // an edit of a file that the list's Cancel drops is gone when the details pane's
            // edit icon opens the list again
            showDetails(level);
            click(sectionEditIcon("Associated Files"));
            Stage again = waitForWindowWith("filesVBox");
            clickIcon(again, EDIT, 0);
            Stage item = waitForOther(again);
            choose(node(item, "fileTypeChoiceBox"), "Spreadsheet");
            press(item, "nextButton");
            waitUntil("the item dialog to close", () -> !item.isShowing());
            fire(again, "cancelButton");
            click(sectionEditIcon("Associated Files"));
            Stage reopened = waitForWindowWith("filesVBox");
            // After the list is cancelled, the reopened list must still show the saved PDF type
            // and not the Spreadsheet edit.
            assertTrue(onFx(() -> texts(node(reopened, "filesVBox"))).contains("PDF"));
            assertFalse(onFx(() -> texts(node(reopened, "filesVBox"))).contains("Spreadsheet"));
            fire(reopened, "cancelButton");
        }
    }

    /** A lone decimal point, which the number filters let through, is stored as no number; ".5" is 0.5. */
    @Test
    void aLonePointIsNoNumber() throws Exception {
        SpotMetadataType s = addPointSpot("Spot with lone points");
        Stage minerals = open(s, "mineralogy", "mineralogyTabPane");
        mineral(minerals, "autoCompletePane", "Grt");
        mineral(minerals, "autoCompletePane", "Bt");
        // Both values are set in one FX turn, just before Save.
        fx(() -> { mineralValue(minerals, "Grt").setText("."); mineralValue(minerals, "Bt").setText(".5"); });
        press(minerals, "nextButton");
        waitUntil("the mineralogy editor to close", () -> !minerals.isShowing());
        Stage bands = open(s, "clastic", "bandsVBox");
        fire(bands, "cataclasticCheckBox");
        set(bands, "thicknessTextField", ".");
        press(bands, "addButton");
        press(bands, "nextButton");

        // Read from the loaded data, not project.json, to check the null values directly.
        SpotMetadataType saved = straboMicroData.getSpot(s.id);
        for (org.pritara.datatypes.MineralType m : saved.mineralogy.minerals) {
            // Bt must hold 0.5 and Grt no value; the mineral name serves as the failure message.
            assertEquals(m.name.equals("Bt") ? Double.valueOf(0.5) : null, m.percentage, m.name);
        }
        assertNull(saved.clasticDeformationBandInfo.bands[0].thickness);
    }

    /** A spot with a lithology and no minerals shows it, and its Lithology Notes "(edit)" opens the spot's editor. */
    @Test
    void aSpotWithALithologyOnly() throws Exception {
        SpotMetadataType s = addPointSpot("Spot with a lithology");
        Stage ed = open(s, "mineralogy", "mineralogyTabPane");
        // Only level 1 is picked, which is enough to enable Add for a lithology.
        choose(node(ed, "level1ChoiceBox"), "Igneous");
        press(ed, "lithologyAddButton");
        set(ed, "lithologyNotes", "Coarse grained.");
        press(ed, "nextButton");
        waitUntil("the mineralogy editor to close", () -> !ed.isShowing());

        showDetails(s);
        assertTrue(onFx(() -> texts(front.controller.detailsVBox)).contains("Igneous"));
        // Finds the hyperlink whose siblings include a label reading "Lithology Notes".
        Hyperlink edit = onFx(() -> (Hyperlink) all(front.controller.allNotesVBox).stream()
                .filter(n -> n instanceof Hyperlink && n.getParent().getChildrenUnmodifiable().stream()
                        .anyMatch(l -> l instanceof Labeled && "Lithology Notes".equals(((Labeled) l).getText())))
                .findFirst().orElseThrow(() -> new AssertionError("no Lithology Notes link")));
        // Posted, because the link opens the modal mineralogy editor.
        later(edit::fire);
        Stage again = waitForWindowWith("mineralogyTabPane");
        // The top label shows that the link opened the spot's editor and not the micrograph's.
        assertEquals("Spot Mineralogy", onFx(() -> ((Labeled) node(again, "topLabel")).getText()));
    }

    @Test
    void links() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "links", "linksVBox");
            set(ed, "linkLabelTextField", "Thin section scan");
            assertTrue(onFx(() -> node(ed, "addButton").isDisabled()), "a link needs its URL");
            set(ed, "linkURLTextField", "https://example.org/scan");
            press(ed, "addButton");
            set(ed, "linkLabelTextField", "Field photo");
            set(ed, "linkURLTextField", "https://example.org/photo");
            press(ed, "addButton");
            // Unlike the other editors, a link is edited in place: the edit icon loads it back
            // into the editor's own fields, and Add stores the change.
            clickIcon(ed, EDIT, 0);
            set(ed, "linkLabelTextField", "Scan of the thin section");
            press(ed, "addButton");
            clickIcon(ed, DELETE, 1);
            confirm("Are you sure you want to delete this link?");
            press(ed, "nextButton");
            assertShown(level, new String[] { "Scan of the thin section" }, new String[] { "Field photo" });
            assertSaved(level, "{\"label\":\"Scan of the thin section\",\"url\":\"https://example.org/scan\"}");
        }
    }

    @Test
    void notes() throws Exception {
        for (String level : LEVELS) {
            Stage ed = open(level, "notes", "notesTextArea");
            set(ed, "notesTextArea", "Undulose quartz in the " + level + ".");
            press(ed, "nextButton");
            assertShown(level, new String[] { "Undulose quartz in the " + level + "." }, new String[0]);
            assertSaved(level, "\"notes\":\"Undulose quartz in the " + level + ".\"");
        }
    }

    @Test
    void sampleMicrographAndSpotMetadata() throws Exception {
        Stage sample = open("micrograph", "sample", "sampleID");
        set(sample, "label", "");
        // Next stays hidden while the sample label is empty.
        assertFalse(onFx(() -> node(sample, "nextButton").isVisible()), "a sample needs its label");
        set(sample, "label", "Sample edited");
        press(sample, "nextButton");
        assertShown("micrograph", new String[] { "Sample edited" }, new String[0]);

        // The micrograph editor is a run of pages: each pass fills the brand or name field if that
        // page is showing and moves on, at most 8 times.
        Stage pages = open("micrograph", "micrograph", "nextButton");
        for (int page = 0; page < 8 && onFx(pages::isShowing); page++) {
            if (onFx(() -> pages.getScene().lookup("#instrumentBrandTextField") != null)) { set(pages, "instrumentBrandTextField", "Zeiss"); }
            // The name field is filled on the page that has the polished check box.
            if (onFx(() -> pages.getScene().lookup("#polishedCheckBox") != null)) { set(pages, "name", "Micrograph edited"); }
            ProjectFixture.next(pages);
        }
        // The wizard must have closed within the 8 pages.
        assertFalse(onFx(pages::isShowing));
        // The fixture's earlier brand must be gone from both the pane and project.json.
        assertShown("micrograph", new String[] { "Micrograph edited", "Zeiss" }, new String[] { "Leitz" });
        assertSaved("micrograph", "\"name\":\"Micrograph edited\"", "\"instrumentBrand\":\"Zeiss\"");

        Stage spotData = open("spot", "spot", "nameTextField");
        set(spotData, "nameTextField", "Spot edited");
        press(spotData, "nextButton");
        assertShown("spot", new String[] { "Spot edited" }, new String[0]);
        assertSaved("spot", "\"name\":\"Spot edited\"");
    }

    @Test
    void keywordSearchOpensTheEditorItNames() throws Exception {
        showDetails("micrograph");
        // Typing a keyword offers a suggestion path, and picking it opens that editor for the
        // micrograph.
        Stage ed = search(front.controller.modalMicrographAutoField, "Hinge", "Folds > Hinge");
        assertTrue(onFx(() -> ((Labeled) node(ed, "topLabel")).getText()).startsWith("Folds for Micrograph"));
        fire(ed, "cancelButton");
        // The search box is left empty after the editor it opened is cancelled.
        assertEquals("", onFx(() -> front.controller.modalMicrographAutoField.getText()));

        showDetails("spot");
        // Checks that a micrograph-only keyword is not offered in the spot's search box.
        assertTrue(suggestions(front.controller.modalSpotAutoField, "Image Metadata").isEmpty(),
                "a micrograph-only keyword is not offered for a spot");
        Stage spotEd = search(front.controller.modalSpotAutoField, "Undulose", "Extinction Microstructures > Undulose Extinction");
        assertTrue(onFx(() -> node(spotEd, "extinctionsVBox") != null));
        fire(spotEd, "cancelButton");
    }

    // ---------------------------------------------------------------- driving the program

    static final String[] LEVELS = { "micrograph", "spot" };
    /**
     * Icons are matched by the end of their image URL, so only the file name is needed.
     */
    static final String EDIT = "icons8-edit-64.png";
    static final String DELETE = "icons8-delete-64.png";

    /**
     * A change made in an item dialog; it may throw, like the rest of the steps.
     */
    interface Step { void run(Stage stage) throws Exception; }

    /**
     * In an Info dialog that lists two entries: edits the first in its item dialog (the step
     * changes something there, then Save), deletes the second (confirming), and saves.
     */
    static void editFirstDeleteSecond(Stage ed, Step change, String deleteQuestion) throws Exception {
        // The first entry is edited first, and the wait for its dialog to close comes before the
        // icons are counted again for the delete.
        clickIcon(ed, EDIT, 0);
        Stage item = waitForOther(ed);
        change.run(item);
        press(item, "nextButton");
        waitUntil("the item dialog to close", () -> !item.isShowing());
        clickIcon(ed, DELETE, 1);
        confirm(deleteQuestion);
        // Next saves the whole list; without it the edit and the delete would not reach the
        // details pane.
        press(ed, "nextButton");
    }

    /** The details pane of the level shows each of shown and none of gone; project.json holds none of gone. */
    static void assertShown(String level, String[] shown, String[] gone) throws Exception {
        // details redraws the pane for this level, and the JSON is read once for all the checks.
        String details = details(level);
        String json = projectJson(level);
        for (String s : shown) { assertTrue(details.contains(s), level + " details lack " + s + ":\n" + details); }
        for (String s : gone) {
            assertFalse(details.contains(s), level + " details still show " + s + ":\n" + details);
            assertFalse(json.contains(s), level + " still has " + s + " in project.json: " + json);
        }
    }

    /** project.json holds each part in the object of the micrograph (without its spots) or of the spot. */
    static void assertSaved(String level, String... parts) throws Exception {
        // Matches substrings of compact JSON, so key order and the absence of spaces matter.
        String json = projectJson(level);
        for (String part : parts) { assertTrue(json.contains(part), level + " lacks " + part + " in project.json: " + json); }
    }

    /** Presses the button, which must be showing and enabled, as a user can. */
    static void press(Stage stage, String fxId) {
        // Button.fire silently ignores a disabled button and does not look at visibility, so the
        // assertion turns both cases into test failures.
        fx(() -> {
            Button button = (Button) stage.getScene().lookup("#" + fxId);
            assertTrue(button.isVisible() && !button.isDisabled(), "#" + fxId + " can be pressed");
            button.fire();
        });
    }

    static void set(Stage stage, String fxId, String text) {
        set((TextInputControl) node(stage, fxId), text);
    }

    static void set(TextInputControl field, String text) {
        // setText changes the text and fires its listeners but sends no key events, unlike type.
        fx(() -> field.setText(text));
    }

    /** The first text field under the node with this fx:id. */
    static TextField field(Stage stage, String containerFxId) {
        // Takes the first match in all's depth-first order.
        return onFx(() -> (TextField) all(node(stage, containerFxId)).stream().filter(n -> n instanceof TextField).findFirst()
                .orElseThrow(() -> new AssertionError("no text field in #" + containerFxId)));
    }

    /** Enters a mineral name in the mineral search field under the node with this fx:id. */
    static void mineral(Stage stage, String containerFxId, String name) {
        set(field(stage, containerFxId), name);
    }

    /** Ticks (or unticks) the check box in the grid row of this phase under the node with this fx:id. */
    static void tick(Stage stage, String containerFxId, String phase) {
        fx(() -> {
            for (Node n : all(node(stage, containerFxId))) {
                // The phase's label and its check box share a grid row.
                if (n instanceof Labeled && phase.equals(((Labeled) n).getText()) && n.getParent() instanceof GridPane) {
                    for (Node cell : n.getParent().getChildrenUnmodifiable()) {
                        if (cell instanceof javafx.scene.control.CheckBox && GridPane.getRowIndex(cell).equals(GridPane.getRowIndex(n))) {
                            ((javafx.scene.control.CheckBox) cell).fire();
                            return;
                        }
                    }
                }
            }
            throw new AssertionError("no phase " + phase + " in #" + containerFxId);
        });
    }

    /** Picks the item shown as this text in the choice box. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static void choose(ChoiceBox box, String shown) {
        // Matches the text the box displays through its converter, not the item's toString.
        fx(() -> {
            for (Object item : box.getItems()) {
                if (shown.equals(box.getConverter().toString(item))) { box.getSelectionModel().select(item); return; }
            }
            throw new AssertionError("no choice " + shown);
        });
    }

    /** The other window that opened (not the front page, not these, not an alert). */
    static Stage waitForOther(Stage... not) {
        // Skips the given windows, the front page and alert dialogs, whose root is a DialogPane.
        List<Window> skip = new ArrayList<>(List.of(not));
        skip.add(front.stage);
        return waitForWindow("a new window", w -> !skip.contains(w) && w.getScene() != null
                && !(w.getScene().getRoot() instanceof javafx.scene.control.DialogPane));
    }

    /** The associated files page: the file the Browse dialog would hand back, as browseForFile keeps it. */
    static void browsed(Stage ed, File file) {
        fx(() -> {
            // Sets the page's private file, fileName and originalPath fields by reflection; the
            // null marker stands for the File itself.
            Object page = ProjectFixture.controller(ed);
            for (String[] f : new String[][] { { "file", null }, { "fileName", file.getName() }, { "originalPath", file.toString() } }) {
                java.lang.reflect.Field field = page.getClass().getDeclaredField(f[0]);
                field.setAccessible(true);
                field.set(page, f[1] == null ? file : f[1]);
            }
            ((TextField) node(ed, "filePath")).setText(file.toString());
            // Recomputes whether Add can show, as a real browse would after choosing a file.
            page.getClass().getMethod("updateAddButton").invoke(page);
        });
    }

    /** Makes sure the micrograph or the spot has minerals (Qz, Pl), through the mineralogy editor. */
    static void withMinerals(String level) throws Exception {
        // Reads the stored mineralogy, so the editor opens only when Qz or Pl is missing, and only
        // the missing ones are added.
        org.pritara.datatypes.MineralogyType m = level.equals("micrograph")
                ? straboMicroData.getMicrograph(front.controller.currentMicrograph.id).mineralogy
                : straboMicroData.getSpot(spot.id).mineralogy;
        List<String> have = new ArrayList<>();
        if (m != null && m.minerals != null) { for (org.pritara.datatypes.MineralType one : m.minerals) { have.add(one.name); } }
        if (have.contains("Qz") && have.contains("Pl")) { return; }
        Stage ed = open(level, "mineralogy", "mineralogyTabPane");
        for (String name : new String[] { "Qz", "Pl" }) { if (!have.contains(name)) { mineral(ed, "autoCompletePane", name); } }
        press(ed, "nextButton");
        waitUntil("the mineralogy editor to close", () -> !ed.isShowing());
    }

    /** Types into the keyword search box, picks the suggestion with this path, waits for the editor it opens. */
    static Stage search(TextField box, String typed, String path) {
        // Clears the box first, so the suggestions match only the newly typed text.
        fx(box::clear);
        type(box, typed);
        // Looked up on the FX thread; firing the item opens the editor, so it is posted.
        javafx.scene.control.MenuItem item = onFx(() -> suggestion(path));
        assertTrue(item != null, "no suggestion " + path);
        later(item::fire);
        return waitForOther();
    }

    /** The suggestions shown for this text in the keyword search box. */
    static List<String> suggestions(TextField box, String typed) {
        fx(box::clear);
        type(box, typed);
        // Collects the text of every item in each showing context menu, assuming each item is a
        // CustomMenuItem.
        List<String> found = onFx(() -> {
            List<String> shown = new ArrayList<>();
            for (Window w : Window.getWindows()) {
                if (w instanceof javafx.scene.control.ContextMenu && w.isShowing()) {
                    for (javafx.scene.control.MenuItem i : ((javafx.scene.control.ContextMenu) w).getItems()) {
                        shown.add(texts(((javafx.scene.control.CustomMenuItem) i).getContent()));
                    }
                }
            }
            return shown;
        });
        // Clears the box again, so its popup does not stay open for the next step.
        fx(box::clear);
        return found;
    }

    /**
     * Returns the first showing suggestion whose text contains the path, or null; it must run on
     * the FX thread.
     */
    static javafx.scene.control.MenuItem suggestion(String path) {
        for (Window w : Window.getWindows()) {
            if (w instanceof javafx.scene.control.ContextMenu && w.isShowing()) {
                for (javafx.scene.control.MenuItem i : ((javafx.scene.control.ContextMenu) w).getItems()) {
                    if (texts(((javafx.scene.control.CustomMenuItem) i).getContent()).contains(path)) { return i; }
                }
            }
        }
        return null;
    }

    static Stage open(String level, String choiceId, String editorFxId) throws Exception {
        // The micrograph level has no spot, so null is passed and openFor shows the micrograph.
        return level.equals("micrograph") ? openFor(null, choiceId, editorFxId) : openFor(spot, choiceId, editorFxId);
    }

    static Stage open(SpotMetadataType s, String choiceId, String editorFxId) throws Exception {
        return openFor(s, choiceId, editorFxId);
    }

    /** Shows the details of the micrograph (s == null) or the spot, picks the editor in "Add Data", waits for it. */
    static Stage openFor(SpotMetadataType s, String choiceId, String editorFxId) throws Exception {
        ChoiceBox<SimplePickerType> box = showDetails(s);
        // Posted, because selecting an entry opens its modal editor; an unknown id selects
        // nothing.
        later(() -> box.getItems().stream().filter(i -> i.id.equals(choiceId)).findFirst()
                .ifPresent(i -> box.getSelectionModel().select(i)));
        return waitForWindowWith(editorFxId);
    }

    static ChoiceBox<SimplePickerType> showDetails(String level) throws Exception {
        return showDetails(level.equals("micrograph") ? null : spot);
    }

    static ChoiceBox<SimplePickerType> showDetails(SpotMetadataType s) throws Exception {
        String level = s == null ? "micrograph" : "spot";
        if (s == null) {
            fx(() -> front.controller.showMicrographDetails());
        } else {
            fx(() -> front.controller.showSpotDetails(s));
        }
        fx(() -> { });  // the pane is rebuilt in a runLater posted before this
        // The controller records which level its pane last drew, so the wait ends only once this
        // level is shown.
        waitUntil("the " + level + " details", () -> level.equals(front.controller.micrographOrSpotDetails));
        return s == null ? front.controller.micrographModalChoiceBox : front.controller.spotModalChoiceBox;
    }

    /** Every text of the details pane, after a redraw for this level. */
    static String details(String level) throws Exception {
        // Redrawn first, so the text reflects the data just saved.
        showDetails(level);
        return onFx(() -> texts(front.controller.detailsVBox));
    }

    /** The object of the micrograph (without its spots) or of the spot in project.json, compact. */
    static String projectJson(String level) throws Exception {
        // The file is read fresh from disk each time, under the current project id in the user's
        // Documents folder.
        File file = new File(System.getProperty("user.home"), "Documents/StraboMicroData/"
                + straboPrefs.getString("currentProjectId") + "/project.json");
        com.google.gson.JsonObject project = com.google.gson.JsonParser.parseString(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (com.google.gson.JsonElement ds : project.getAsJsonArray("datasets")) {
            for (com.google.gson.JsonElement sample : ds.getAsJsonObject().getAsJsonArray("samples")) {
                for (com.google.gson.JsonElement m : sample.getAsJsonObject().getAsJsonArray("micrographs")) {
                    // The copy's spots array is removed, so checks on the micrograph never match
                    // text that belongs to its spots.
                    com.google.gson.JsonObject micrograph = m.getAsJsonObject().deepCopy();
                    com.google.gson.JsonArray spots = (com.google.gson.JsonArray) micrograph.remove("spots");
                    if (level.equals("micrograph") && micrograph.get("id").getAsString().equals(front.controller.currentMicrograph.id)) {
                        return micrograph.toString();
                    }
                    // Every micrograph's spots are searched for the shared spot's id; a micrograph
                    // without spots gets an empty array.
                    for (com.google.gson.JsonElement sp : spots == null ? new com.google.gson.JsonArray() : spots) {
                        if (level.equals("spot") && sp.getAsJsonObject().get("id").getAsString().equals(spot.id)) {
                            return sp.toString();
                        }
                    }
                }
            }
        }
        throw new AssertionError("no " + level + " in project.json");
    }

    static SpotMetadataType addPointSpot(String name) throws Exception {
        // Places spots along y = 400 at x = 300, 500, 700 and so on, for n = 0, 1, 2.
        return ProjectFixture.addPointSpot(front, name, 300 + 200 * spots++, 400);
    }

    /** Types the text key by key into the field, as the keyboard does. */
    static void type(Node field, String text) {
        fx(() -> {
            for (char c : text.toCharArray()) {
                // Only KEY_TYPED carries the character, which is what a text control inserts;
                // press and release come around it, as from a keyboard.
                Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.UNDEFINED, false, false, false, false));
                Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
                Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.UNDEFINED, false, false, false, false));
            }
        });
    }

    /** Clicks the index-th icon showing this image in the window (a modal it opens is driven after). */
    static void clickIcon(Window window, String image, int index) {
        // The index counts matching icons in all's depth-first order over the window.
        click(icons(window, image).get(index));
    }

    /** Clicks the node with the primary button (posted: a modal it opens is driven after). */
    static void click(Node node) {
        // A single primary click, still since press, posted so that a modal it opens cannot hold
        // the caller.
        later(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null)));
        // Returns once the posted click has run, or once a modal it opened has started its own
        // event loop.
        fx(() -> { });
    }

    /** The icon showing this image in the grid row that holds a label with this text. */
    static ImageView rowIcon(Window window, String label, String image) {
        // Returns the first icon with this image in the labelled grid row; it fails if the label
        // or the icon is missing.
        return onFx(() -> {
            for (Node n : all(window.getScene().getRoot())) {
                if (n instanceof Labeled && label.equals(((Labeled) n).getText()) && n.getParent() instanceof GridPane) {
                    Integer row = GridPane.getRowIndex(n);
                    for (Node cell : n.getParent().getChildrenUnmodifiable()) {
                        if (row.equals(GridPane.getRowIndex(cell)) && cell instanceof ImageView
                                && ((ImageView) cell).getImage().getUrl().endsWith(image)) {
                            return (ImageView) cell;
                        }
                    }
                }
            }
            throw new AssertionError("no " + image + " in the row of " + label);
        });
    }

    static List<ImageView> icons(Window window, String image) {
        return onFx(() -> {
            List<ImageView> found = new ArrayList<>();
            for (Node n : all(window.getScene().getRoot())) {
                if (n instanceof ImageView && ((ImageView) n).getImage() != null
                        && String.valueOf(((ImageView) n).getImage().getUrl()).endsWith(image)) {
                    found.add((ImageView) n);
                }
            }
            return found;
        });
    }

    /** The edit icon of the details pane's section with this title. */
    static ImageView sectionEditIcon(String section) {
        // Within the titled section, the last edit icon is taken.
        return onFx(() -> all(front.controller.detailsVBox).stream()
                .filter(n -> n instanceof TitledPane && section.equals(((TitledPane) n).getText())).findFirst()
                .map(p -> (ImageView) all(p).stream().filter(n -> n instanceof ImageView && ((ImageView) n).getImage() != null
                        && String.valueOf(((ImageView) n).getImage().getUrl()).endsWith(EDIT)).reduce((a, b) -> b).orElseThrow())
                .orElseThrow(() -> new AssertionError("no section " + section)));
    }

    /** Confirms the delete question this click opens. */
    static void confirm(String question) {
        // Qualified, because this class's own press hides the statically imported one.
        FxTestSupport.press(waitForAlert(question), ButtonType.OK);
    }

    /** The percentage field of a mineral row of the mineralogy editor. */
    static TextField mineralValue(Stage ed, String mineral) {
        // Must be called on the FX thread. The percentage field sits inside a container whose grid
        // row matches the mineral label's row.
        for (Node n : all(ed.getScene().getRoot())) {
            if (n instanceof GridPane) {
                GridPane grid = (GridPane) n;
                for (Node cell : grid.getChildren()) {
                    if (cell instanceof Labeled && mineral.equals(((Labeled) cell).getText())) {
                        Integer row = GridPane.getRowIndex(cell);
                        for (Node other : all(grid)) {
                            if (other instanceof TextField && row.equals(GridPane.getRowIndex(other.getParent()))) {
                                return (TextField) other;
                            }
                        }
                    }
                }
            }
        }
        throw new AssertionError("no mineral row " + mineral);
    }

    /** Every node under root, including the contents of titled and scroll panes. */
    static List<Node> all(Node root) {
        List<Node> found = new ArrayList<>();
        found.add(root);
        // Panes are followed through their content and not through their children, so collapsed or
        // still-unskinned content is included and nothing is counted twice.
        if (root instanceof TitledPane && ((TitledPane) root).getContent() != null) {
            found.addAll(all(((TitledPane) root).getContent()));
        } else if (root instanceof ScrollPane && ((ScrollPane) root).getContent() != null) {
            found.addAll(all(((ScrollPane) root).getContent()));
        } else if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
                found.addAll(all(child));
            }
        }
        return found;
    }

    /** The texts shown under root (labels, buttons, text nodes, fields), one per line. */
    static String texts(Node root) {
        StringBuilder out = new StringBuilder();
        for (Node n : all(root)) {
            if (n instanceof Labeled) {
                out.append(((Labeled) n).getText()).append('\n');
            } else if (n instanceof Text && !(n.getParent() instanceof Labeled)) {
                out.append(((Text) n).getText()).append('\n');
            } else if (n instanceof TextInputControl) {
                out.append(((TextInputControl) n).getText()).append('\n');
            }
        }
        return out.toString();
    }
}
