/*
 * Builds one project in setUp with two samples, two micrographs and three point spots. It then
 * tests tags, groups, micrograph outlines and detailed notes through the front page's tabs,
 * details pane and dialogs. All tests share front, so each selects its own tab and micrograph and
 * checks only the tags and groups it names itself. Results are read from the stored model
 * (FrontPageDriver.stored(), straboMicroData) and from shown text. That text is gathered by
 * texts(), which joins every label under a node with "|". Helpers post clicks, key releases and
 * link fires as events, so the pages' own handlers run as they would for a user.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.*;
import static org.pritara.FxTestSupport.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pritara.datatypes.GroupMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.SpotMetadataType;
import org.pritara.datatypes.TagType;
import org.pritara.util.straboMicroData;

/**
 * Tags, groups and detailed notes on a project made with File ▸ New project, with a second sample and micrograph and
 * three point spots: tags (Tags tab, tag details, the tags lists of the details pane, tagged
 * spots on the image), groups (Groups tab and the micrographs' "Add to Group(s)"), and the
 * detailed notes window; each checked again after Save and reopen.
 */
public class TagsGroupsNotesTest {

    static ProjectFixture.Front front;
    /**
     * Looked up after setUp; their ids find the micrographs again in the reopened project.
     */
    static MicrographMetadataType first;
    static MicrographMetadataType second;

    /** Fixture Micrograph (sample FS-1) with Spot A and Spot B; Second Micrograph (FS-2) with Spot C, showing. */
    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        front = ProjectFixture.newProject();
        FrontPageDriver.waitForImage(front);
        // Spots A and B go on the fixture micrograph, at image coordinates.
        ProjectFixture.addPointSpot(front, "Spot A", 150, 150);
        ProjectFixture.addPointSpot(front, "Spot B", 250, 200);
        // The first item of the add-sample menu is fired posted, because it opens the sample
        // wizard.
        later(() -> onFx(() -> ((MenuButton) front.stage.getScene().lookup("#addSampleButton")).getItems().get(0)).fire());
        // The predicate excludes the main stage and matches the window showing the sampleID field.
        Stage wizard = waitForWindow("the new sample page", w -> w != front.stage && w.getScene() != null
                && w.getScene().lookup("#sampleID") != null);
        ProjectFixture.text(wizard, "label", "Second Sample");
        ProjectFixture.text(wizard, "sampleID", "FS-2");
        ProjectFixture.text(wizard, "sampleNotes", "Mylonite from the shear zone.");
        ProjectFixture.next(wizard);
        // A 600 x 400 image finishes the wizard; the new micrograph is then shown, so Spot C is
        // placed on it.
        ProjectFixture.finishFromImagePage(wizard, ProjectFixture.makePng("second.png", 600, 400), "Second Micrograph");
        FrontPageDriver.waitForImage(front);
        ProjectFixture.addPointSpot(front, "Spot C", 200, 120);
        first = micrograph("Fixture Micrograph");
        second = micrograph("Second Micrograph");
    }

    @AfterAll
    static void tearDown() {
        closeOtherWindows();
    }

    // ------------------------------------------------------------------ tags

    @Test
    void tagsOfEachTypeWithMembersSurviveSaveAndReopen() throws Exception {
        showMicrograph("FS-2", "Second Micrograph");
        selectTab("Tags");
        // The arguments are name, type, subtype, other text, line colour and fill colour; a null
        // subtype or other text is skipped.
        newTag("Shear band", "Conceptual", "Geological Structure", null, "#0000ff", "#00ff00");
        newTag("Timing", "Documentation", "Other Documentation", "Pre-tectonic", "#000000", "#ffff00");
        newTag("Rosetta stone", "Rosetta", null, null, "#000000", "#ff0000");
        newTag("Rig", "Experimental Apparatus", null, null, "#000000", "#ff00ff");
        newTag("Odd", "Other", null, "Curiosity", "#000000", "#00ffff");
        newTag("Loose", "No Type Specified", null, null, "#000000", "#808080");
        shot("tags-1-all-types");

        TagType shear = tag("Shear band");
        // Colours are stored in JavaFX Color.toString form, with alpha appended: "#0000ff" is
        // stored as "0x0000ffff".
        assertEquals(Arrays.asList("Conceptual", "Geological Structure", "0x0000ffff", "0x00ff00ff"),
                Arrays.asList(shear.tagType, shear.tagSubtype, shear.lineColor, shear.fillColor));
        TagType timing = tag("Timing");
        assertEquals(Arrays.asList("Documentation", "Other Documentation", "Pre-tectonic"),
                Arrays.asList(timing.tagType, timing.tagSubtype, timing.otherDocumentation));
        assertEquals("Rosetta", tag("Rosetta stone").tagType);
        assertEquals("Experimental Apparatus", tag("Rig").tagType);
        assertEquals(Arrays.asList("Other", "Curiosity"), Arrays.asList(tag("Odd").tagType, tag("Odd").otherTagType));
        assertEquals("No Type Specified", tag("Loose").tagType);
        // A new tag's row reads type, name, then zero micrographs and zero spots.
        assertTrue(texts(tagsTab()).contains("Conceptual|Shear band| (0 Micrographs) (0 Spots)|"), texts(tagsTab()));

        // edit from the tag details pane: rename and change the fill colour
        clickLink(tagsTab(), "Shear band");
        // View/Edit opens the tag dialog, recognised by its previewPane.
        clickLink(tagDetails(), "View/Edit");
        Stage edit = waitForWindowWith("previewPane");
        type(edit, "nameTextField", "Shear bands");
        fx(() -> ((ColorPicker) node(edit, "fillColorPicker")).setValue(Color.web("#ff8800")));
        fire(edit, "nextButton");
        waitUntil("the tag editor to close", () -> !edit.isShowing());
        assertEquals("0xff8800ff", tag("Shear bands").fillColor);
        // The details header circle takes the new fill after the edit.
        assertEquals(Color.web("#ff8800"), onFx(() -> detailsCircle().getFill()));

        // delete from the tags list, after the confirmation
        click(rowOf(tagsTab(), "Rosetta stone").getChildren().get(0));
        press(waitForAlert("Are you sure you want to delete tag Rosetta stone?"), ButtonType.OK);
        waitUntil("the tag gone", () -> !texts(tagsTab()).contains("Rosetta stone"));
        assertNull(tagOrNull("Rosetta stone"));

        // add spots of both micrographs with the details pane's Add Spots
        clickLink(tagsTab(), "Shear bands");
        clickLink(tagDetails(), "Add Spots");
        Stage add = waitForWindowWith("membersVBox");
        // Spots from both micrographs are ticked; Spot B is left out on purpose.
        tick(add, "Spot A");
        tick(add, "Spot C");
        fire(add, "nextButton");
        waitUntil("the members dialog to close", () -> !add.isShowing());
        String details = texts(tagDetails());
        assertTrue(details.contains("Fixture Micrograph|Spot A|") && details.contains("Second Micrograph|Spot C|"), details);
        assertFalse(details.contains("Spot B"), details);

        // tag the micrograph from its details pane (Tags ▸ edit ▸ tick ▸ Save)
        showMicrographDetails();
        click(detailsEditIcon("Tags"));
        Stage list = waitForWindowWith("addNewTagHyperlink");
        // Finds the row by a label that starts with the tag name.
        tick(rowCheckBox(list, "Shear bands"));
        fire(list, "nextButton");
        waitUntil("the tags list to close", () -> !list.isShowing());
        waitUntil("the micrograph's tag in its details", () -> texts(onFx(() -> front.controller.detailsVBox)).contains("Shear bands"));
        // The counts are one micrograph (the second) and two spots (A and C).
        assertTrue(texts(tagsTab()).contains("Shear bands| (1 Micrographs) (2 Spots)|"), texts(tagsTab()));
        shot("tags-2-members");

        // the tagged spot on the image shows its tags in the tag's colours
        hoverSpot("Spot C");
        // Hovering Spot C shows a swatch filled with the tag's fill colour and outlined in its
        // line colour.
        Circle swatch = onFx(() -> (Circle) all(node(front.stage, "tagDetailsPane")).stream().filter(n -> n instanceof Circle)
                .findFirst().orElse(null));
        assertEquals(Arrays.asList(Color.web("#ff8800"), Color.web("#0000ff")), onFx(() -> Arrays.asList(swatch.getFill(), swatch.getStroke())));
        shot("tags-3-hover");

        saveAndReopen("tags.smz");
        // tag() fails if any of these did not survive the reopen.
        for (String name : List.of("Timing", "Rig", "Odd", "Loose")) { tag(name); }
        assertNull(tagOrNull("Rosetta stone"));
        TagType reopened = tag("Shear bands");
        assertEquals(Arrays.asList("Conceptual", "0xff8800ff"), Arrays.asList(reopened.tagType, reopened.fillColor));
        // Matching is by id, because after the reopen the micrograph is fetched afresh from
        // straboMicroData.
        assertEquals(Arrays.asList(reopened.id), Arrays.asList(straboMicroData.getMicrograph(second.id).tags));
        assertEquals(Arrays.asList("Spot A", "Spot C"), names(straboMicroData.getSpotsThatHaveTag(reopened)));
        selectTab("Tags");
        assertTrue(texts(tagsTab()).contains("Shear bands| (1 Micrographs) (2 Spots)|"), texts(tagsTab()));
    }

    /** The tag details' members dialog (Add Spots) shows each micrograph's check box and tags the ticked one. */
    @Test
    void aMicrographIsTaggedFromTheTagDetails() throws Exception {
        selectTab("Tags");
        newTag("Whole section", "No Type Specified", null, null, "#000000", "#808080");
        clickLink(tagsTab(), "Whole section");
        clickLink(tagDetails(), "Add Spots");
        Stage add = waitForWindowWith("membersVBox");
        // Each micrograph appears as a TitledPane whose graphic is a check box; the fixture
        // micrograph's box is matched by its exact text.
        CheckBox box = onFx(() -> all(add.getScene().getRoot()).stream()
                .filter(n -> n instanceof TitledPane && ((TitledPane) n).getGraphic() instanceof CheckBox)
                .map(n -> (CheckBox) ((TitledPane) n).getGraphic())
                .filter(b -> b.getText().equals("Fixture Micrograph (Reference)")).findFirst()
                .orElseThrow(() -> new AssertionError("no check box for the micrograph")));
        tick(box);
        fire(add, "nextButton");
        waitUntil("the members dialog to close", () -> !add.isShowing());
        // Ticking the micrograph's own box tags the micrograph, not its spots.
        assertTrue(Arrays.asList(straboMicroData.getMicrograph(first.id).tags).contains(tag("Whole section").id));
    }

    // ------------------------------------------------------------------ groups

    @Test
    void groupsCreateAddRemoveSurviveSaveAndReopen() throws Exception {
        selectTab("Groups");
        // Groups tab ▸ + ▸ Create New Group: name, then pick the first micrograph
        groupMenu("Create New Group");
        // After the name page, the micrograph list page follows.
        Stage dialog = waitForWindowWith("groupName");
        ProjectFixture.text(dialog, "groupName", "Deformed grains");
        ProjectFixture.next(dialog);
        pick(dialog, "Fixture Micrograph");
        fire(dialog, "nextButton");
        waitUntil("the group dialog to close", () -> !dialog.isShowing());

        // Groups tab ▸ + ▸ Add Micrographs to Groups: the group, then the micrograph not yet in it
        groupMenu("Add Micrographs to Groups");
        Stage select = waitForWindowWith("listViewPane");
        pick(select, "Deformed grains");
        ProjectFixture.next(select);
        // After the group is picked, only micrographs not already in it are offered.
        assertEquals(List.of("Second Micrograph"), listed(select));
        pick(select, "Second Micrograph");
        fire(select, "nextButton");
        waitUntil("the group picker to close", () -> !select.isShowing());
        // Each group reads as "name: micrographs" in display order.
        assertEquals(List.of("Deformed grains: Fixture Micrograph, Second Micrograph"), groupsShown());

        // the micrograph's own "Add to Group(s)" ▸ Create New Group... (no micrograph step)
        later(() -> FrontPageDriver.menuItem(FrontPageDriver.samplePane(front, "FS-2").getContent(), "Add to Group(s)").fire());
        Stage mine = waitForWindowWith("listViewPane");
        assertEquals(List.of("Create New Group..."), listed(mine), "groups that hold the micrograph are not offered");
        pick(mine, "Create New Group...");
        ProjectFixture.next(mine);
        ProjectFixture.text(mine, "groupName", "Veins");
        fire(mine, "nextButton");
        waitUntil("the group dialog to close", () -> !mine.isShowing());

        // remove the first micrograph from the first group
        later(() -> FrontPageDriver.menuItem(groupRow("Deformed grains", "Fixture Micrograph"), "Delete Micrograph from This Group").fire());
        press(waitForAlert("Are you sure you want to remove this micrograph from this group?"), ButtonType.OK);
        // Waits until the first group's list has lost the fixture micrograph.
        waitUntil("the micrograph removed", () -> groupsShown().get(0).equals("Deformed grains: Second Micrograph"));
        shot("groups-1");

        saveAndReopen("groups.smz");
        selectTab("Groups");
        // "Veins" was made from the second micrograph's own menu, so it holds that micrograph.
        assertEquals(List.of("Deformed grains: Second Micrograph", "Veins: Second Micrograph"), groupsShown());
        GroupMetadataType[] groups = FrontPageDriver.stored().groups;
        // The first stored group is "Deformed grains"; only the second micrograph's id is left in
        // it.
        assertEquals(List.of(second.id), Arrays.asList(groups[0].micrographs));
    }

    /** The stylesheet outlines the shown micrograph's thumbnail (paneHighlight) and no other. */
    @Test
    void theShownMicrographIsOutlinedInTheSidebar() {
        showMicrograph("FS-1", "Fixture Micrograph");
        // Exactly one thumbnail, the shown one, has a visible border.
        assertEquals(List.of("Fixture Micrograph"), outlined());
        showMicrograph("FS-2", "Second Micrograph");
        assertEquals(List.of("Second Micrograph"), outlined());
    }

    // ------------------------------------------------------------------ detailed notes

    @Test
    void detailedNotesShowAndEditEveryNoteAndSurviveSaveAndReopen() throws Exception {
        showMicrograph("FS-2", "Second Micrograph");
        showMicrographDetails();
        // Choosing the "notes" item in the details pane's choice box opens the notes editor.
        addNotes(front.controller.micrographModalChoiceBox, "Quartz ribbons along the foliation.");
        SpotMetadataType spotC = spot("Spot C");
        showSpotDetails(spotC);
        addNotes(front.controller.spotModalChoiceBox, "Porphyroclast with a strain shadow.");

        // micrograph notes: project, sample and micrograph sections; edit the micrograph notes there
        showMicrographDetails();
        // The window title names the micrograph whose details are shown.
        Stage notes = openDetailedNotes();
        assertEquals("Detailed Notes for Micrograph Second Micrograph", onFx(() -> ((Labeled) node(notes, "topLabel")).getText()));
        String shown = texts(node(notes, "allNotesVBox"));
        // The sample notes come from the setUp wizard.
        assertTrue(shown.contains("Sample Notes|(edit)|Mylonite from the shear zone.|")
                && shown.contains("Micrograph Notes|(edit)|Quartz ribbons along the foliation.|"), shown);
        // The third "(edit)" link belongs to the micrograph notes section.
        clickLink(node(notes, "allNotesVBox"), "(edit)", 2);
        // The predicate excludes the notes window itself, since both are open at once.
        Stage editor = waitForWindow("the notes editor", w -> w != notes && w.getScene() != null && w.getScene().lookup("#notesTextArea") != null);
        ProjectFixture.text(editor, "notesTextArea", "Quartz ribbons and mica fish.");
        fire(editor, "nextButton");
        // The notes window refreshes itself after the editor saves.
        waitUntil("the notes window refreshed", () -> texts(node(notes, "allNotesVBox")).contains("Quartz ribbons and mica fish."));
        shot(notes, "notes-1-micrograph");
        fx(notes::close);

        // spot notes: sample and spot sections; edit the sample notes there
        showSpotDetails(spotC);
        Stage spotNotes = openDetailedNotes();
        assertEquals("Detailed Notes for Spot Spot C", onFx(() -> ((Labeled) node(spotNotes, "topLabel")).getText()));
        assertTrue(texts(node(spotNotes, "allNotesVBox")).contains("Spot Notes|(edit)|Porphyroclast with a strain shadow.|"));
        // The second "(edit)" link opens the sample editor, as the wait below shows.
        clickLink(node(spotNotes, "allNotesVBox"), "(edit)", 1);
        Stage sample = waitForWindow("the sample editor", w -> w != spotNotes && w.getScene() != null && w.getScene().lookup("#sampleNotes") != null);
        ProjectFixture.text(sample, "sampleNotes", "Ultramylonite.");
        fire(sample, "nextButton");
        waitUntil("the notes window refreshed", () -> texts(node(spotNotes, "allNotesVBox")).contains("Sample Notes|(edit)|Ultramylonite.|"));
        shot(spotNotes, "notes-2-spot");
        fx(spotNotes::close);

        saveAndReopen("notes.smz");
        showMicrograph("FS-2", "Second Micrograph");
        showMicrographDetails();
        Stage reopened = openDetailedNotes();
        String after = texts(node(reopened, "allNotesVBox"));
        assertTrue(after.contains("Ultramylonite.") && after.contains("Quartz ribbons and mica fish."), after);
        fx(reopened::close);
        // The spot's notes are read back from the stored model after the reopen.
        assertEquals("Porphyroclast with a strain shadow.", spot("Spot C").notes);
    }


    // ------------------------------------------------------------------ rules they rest on

    @Test
    void newTagSaveWaitsForNameTypeAndWhatTheTypeNeeds() throws Exception {
        selectTab("Tags");
        clickLink(tagsTab(), "New Tag");
        Stage dialog = waitForWindowWith("previewPane");
        type(dialog, "nameTextField", "Half made");
        // Save stays off until the name, the type and whatever that type requires are all filled.
        assertTrue(saveOff(dialog), "no type chosen");
        ProjectFixture.choose(dialog, "Conceptual");
        assertTrue(saveOff(dialog), "Conceptual without a concept type");
        ProjectFixture.choose(dialog, "Other Concept");
        assertTrue(saveOff(dialog), "Other Concept without its text");
        // An "Other" choice shows a text field, and Save needs it filled.
        type(otherField(dialog), "Boudinage");
        assertFalse(saveOff(dialog));
        ProjectFixture.choose(dialog, "Documentation");
        assertTrue(saveOff(dialog), "a new type starts without a subtype");
        ProjectFixture.choose(dialog, "Type of Data");
        assertFalse(saveOff(dialog));
        ProjectFixture.choose(dialog, "Other");
        assertTrue(saveOff(dialog), "Other without its text");
        type(otherField(dialog), "Misc");
        assertFalse(saveOff(dialog));
        // Clearing the name turns Save off again, even with a complete type.
        type(dialog, "nameTextField", "");
        assertTrue(saveOff(dialog), "no name");
        fire(dialog, "cancelButton");
        // Cancel stores nothing.
        assertNull(tagOrNull("Half made"));
    }

    @Test
    void tagsListOfASpotAddsPreCheckedTagsAndDeletesOnlyOnSave() throws Exception {
        showMicrograph("FS-1", "Fixture Micrograph");
        SpotMetadataType spotB = spot("Spot B");
        showSpotDetails(spotB);
        Stage list = openSpotTagsList();
        // A tag made from a spot's tags list is ticked in that list at once.
        newTagFromList(list, "Listed A", "Rosetta");
        newTagFromList(list, "Listed B", "Experimental Apparatus");
        assertTrue(onFx(() -> rowCheckBox(list, "Listed A").isSelected() && rowCheckBox(list, "Listed B").isSelected()));
        // Child 3 of the row is its delete icon; here the row goes without an alert.
        click(rowOf(list.getScene().getRoot(), "Listed B").getChildren().get(3));
        waitUntil("the row gone", () -> !texts(list.getScene().getRoot()).contains("Listed B"));
        fire(list, "cancelButton");
        assertNotNull(tagOrNull("Listed B"), "Cancel drops the queued deletion");
        assertFalse(tagsOf("Spot B").contains(tag("Listed A").id), "Cancel keeps the spot's tags");

        Stage again = openSpotTagsList();
        // After Cancel, the tag made earlier is no longer ticked for the spot.
        assertFalse(onFx(() -> rowCheckBox(again, "Listed A").isSelected()));
        click(rowOf(again.getScene().getRoot(), "Listed B").getChildren().get(3));
        // This time the delete asks for confirmation first.
        press(waitForAlert("Are you sure you want to delete tag Listed B?"), ButtonType.OK);
        tick(rowCheckBox(again, "Listed A"));
        assertNotNull(tagOrNull("Listed B"), "deleted only on Save");
        fire(again, "nextButton");
        waitUntil("the tags list to close", () -> !again.isShowing());
        assertNull(tagOrNull("Listed B"));
        assertTrue(tagsOf("Spot B").contains(tag("Listed A").id));
        waitUntil("the spot's tag in its details", () -> texts(onFx(() -> front.controller.detailsVBox)).contains("Listed A"));
    }

    @Test
    void aTagWhoseTypeChangesInTheTagsListShowsUnderItsNewType() throws Exception {
        showMicrograph("FS-1", "Fixture Micrograph");
        showSpotDetails(spot("Spot B"));
        Stage list = openSpotTagsList();
        newTagFromList(list, "Rosetta one", "Rosetta");
        newTagFromList(list, "Rosetta two", "Rosetta");          // a new tag goes first: "Rosetta one" is the second row
        // Child 2 of the row opens the tag's edit dialog.
        click(rowOf(list.getScene().getRoot(), "Rosetta one").getChildren().get(2));
        Stage dialog = waitForWindowWith("previewPane");
        ProjectFixture.choose(dialog, "Experimental Apparatus");
        fire(dialog, "nextButton");
        waitUntil("the edit dialog to close", () -> !dialog.isShowing());
        assertEquals("Experimental Apparatus", tag("Rosetta one").tagType);
        // The row stays ticked after its tag changes type.
        assertTrue(onFx(() -> rowCheckBox(list, "Rosetta one").isSelected()));
        fire(list, "cancelButton");
    }

    @Test
    void spotsComeOffATagByUntickingByItsDetailsAndWithTheTag() throws Exception {
        selectTab("Tags");
        newTag("Temporary", "Rosetta", null, null, "#000000", "#ff0000");
        clickLink(tagsTab(), "Temporary");
        clickLink(tagDetails(), "Add Spots");
        Stage add = waitForWindowWith("membersVBox");
        // Save starts off because nothing has changed yet.
        assertTrue(saveOff(add), "nothing changed yet");
        tick(add, "Spot A");
        tick(add, "Spot B");
        tick(add, "Spot C");
        fire(add, "nextButton");
        waitUntil("the members dialog to close", () -> !add.isShowing());

        clickLink(tagDetails(), "Add Spots");
        Stage again = waitForWindowWith("membersVBox");
        // Ticking an already ticked spot unticks it, so Save takes Spot B off the tag.
        tick(again, "Spot B");
        fire(again, "nextButton");
        waitUntil("the members dialog to close", () -> !again.isShowing());
        String id = tag("Temporary").id;
        assertFalse(tagsOf("Spot B").contains(id));

        // the delete icon beside Spot A in the tag details, after the confirmation
        click(rowIcon(tagDetails(), "Spot A"));
        press(waitForAlert("Are you sure you want to delete this tag from spot?"), ButtonType.OK);
        waitUntil("Spot A off the tag", () -> !texts(tagDetails()).contains("Spot A"));
        assertFalse(tagsOf("Spot A").contains(id));
        // Removing one spot leaves the tag's other spots in place.
        assertTrue(tagsOf("Spot C").contains(id));

        // deleting the tag takes it off its last spot too
        click(rowOf(tagsTab(), "Temporary").getChildren().get(0));
        press(waitForAlert("Are you sure you want to delete tag Temporary?"), ButtonType.OK);
        waitUntil("the tag gone", () -> !texts(tagsTab()).contains("Temporary"));
        assertFalse(tagsOf("Spot C").contains(id));
    }

    @Test
    void groupIsStoredOnlyWithItsMicrographsAndDeletesAlone() throws Exception {
        selectTab("Groups");
        groupMenu("Create New Group");
        Stage dialog = waitForWindowWith("groupName");
        // Next stays hidden until a name is typed.
        assertFalse(ProjectFixture.visible(dialog, "nextButton"), "Next waits for a name");
        ProjectFixture.text(dialog, "groupName", "Draft");
        ProjectFixture.next(dialog);
        // Back from the micrograph page keeps the typed name.
        ProjectFixture.back(dialog);
        assertEquals("Draft", onFx(() -> ((TextField) node(dialog, "groupName")).getText()));
        fire(dialog, "cancelButton");
        assertFalse(groupNames().contains("Draft"), "a group is stored only with its micrographs");

        groupMenu("Create New Group");
        Stage temp = waitForWindowWith("groupName");
        ProjectFixture.text(temp, "groupName", "Short lived");
        ProjectFixture.next(temp);
        pick(temp, "Fixture Micrograph");
        fire(temp, "nextButton");
        waitUntil("the group dialog to close", () -> !temp.isShowing());
        assertTrue(groupsShown().contains("Short lived: Fixture Micrograph"), groupsShown().toString());

        // The row holding the group's TitledPane owns the "Delete This Group" menu.
        later(() -> FrontPageDriver.menuItem(groupPane("Short lived").getParent(), "Delete This Group").fire());
        press(waitForAlert("Are you sure you want to delete this group?"), ButtonType.OK);
        waitUntil("the group gone", () -> groupsShown().stream().noneMatch(g -> g.startsWith("Short lived")));
        assertFalse(groupNames().contains("Short lived"));
        // Deleting a group leaves its micrographs in their samples.
        assertNotNull(straboMicroData.getMicrograph(first.id), "the micrograph stays in its sample");
    }

    // ------------------------------------------------------------------ helpers

    static boolean saveOff(Stage dialog) { return onFx(() -> node(dialog, "nextButton").isDisabled()); }

    /** The "other" text field the new/edit tag dialog shows for the chosen type or subtype. */
    static TextField otherField(Stage dialog) {
        // The field is the first child of otherVBox.
        return onFx(() -> (TextField) ((javafx.scene.layout.VBox) node(dialog, "otherVBox")).getChildren().get(0));
    }

    /** The spot details pane's Tags ▸ edit: the tags list of the spot. */
    static Stage openSpotTagsList() {
        click(detailsEditIcon("Tags"));
        // The spot's tags list is recognised by its addNewTagHyperlink.
        return waitForWindowWith("addNewTagHyperlink");
    }

    /** The tags list's "Add New Tag..." with a name and a type that needs nothing more. */
    static void newTagFromList(Stage list, String name, String type) {
        Hyperlink link = node(list, "addNewTagHyperlink");
        // Posted because the link opens the new tag dialog.
        later(link::fire);
        Stage dialog = waitForWindowWith("previewPane");
        type(dialog, "nameTextField", name);
        ProjectFixture.choose(dialog, type);
        fire(dialog, "nextButton");
        waitUntil("the new tag dialog to close", () -> !dialog.isShowing());
    }

    /** The delete icon in the grid row of this spot in the tag details. */
    static ImageView rowIcon(Node root, String label) {
        return onFx(() -> {
            // The spot link's GridPane row is read, and the delete icon is the ImageView in the
            // same parent on that row. The link must carry a row index, since the row is compared
            // with equals.
            Node link = all(root).stream().filter(n -> n instanceof Hyperlink && label.equals(((Hyperlink) n).getText()))
                    .findFirst().orElseThrow();
            Integer row = javafx.scene.layout.GridPane.getRowIndex(link);
            return (ImageView) link.getParent().getChildrenUnmodifiable().stream().filter(n -> n instanceof ImageView
                    && row.equals(javafx.scene.layout.GridPane.getRowIndex(n))).findFirst().orElseThrow();
        });
    }

    static List<String> groupNames() throws Exception {
        List<String> out = new ArrayList<>();
        GroupMetadataType[] groups = FrontPageDriver.stored().groups;
        // A null groups array gives an empty list.
        for (GroupMetadataType g : groups == null ? new GroupMetadataType[0] : groups) { out.add(g.name); }
        return out;
    }

    static TitledPane groupPane(String name) {
        // Each child of groupsVbox is an HBox whose first child is the group's TitledPane;
        // orElseThrow fails when no group has this name.
        return onFx(() -> (TitledPane) ((javafx.scene.layout.VBox) node(front.stage, "groupsVbox")).getChildren().stream()
                .map(row -> ((HBox) row).getChildren().get(0)).filter(p -> name.equals(((TitledPane) p).getText()))
                .findFirst().orElseThrow());
    }

    /** Tags tab ▸ New Tag: name, type (and subtype / "other" text), line and fill colour, Save. */
    static void newTag(String name, String type, String subtype, String other, String line, String fill) {
        clickLink(tagsTab(), "New Tag");
        Stage dialog = waitForWindowWith("previewPane");
        type(dialog, "nameTextField", name);
        ProjectFixture.choose(dialog, type);
        if (subtype != null) { ProjectFixture.choose(dialog, subtype); }
        if (other != null) {
            // The "other" text is typed into the first child of otherVBox, which the chosen type
            // or subtype shows.
            TextField field = onFx(() -> (TextField) ((javafx.scene.layout.VBox) node(dialog, "otherVBox")).getChildren().get(0));
            type(field, other);
        }
        fx(() -> ((ColorPicker) node(dialog, "lineColorPicker")).setValue(Color.web(line)));
        fx(() -> ((ColorPicker) node(dialog, "fillColorPicker")).setValue(Color.web(fill)));
        // Save is checked before it is fired, with the tag name in the failure message.
        assertFalse(onFx(() -> node(dialog, "nextButton").isDisabled()), name + ": Save stays off");
        fire(dialog, "nextButton");
        waitUntil("the new tag dialog to close", () -> !dialog.isShowing());
    }

    static TagType tag(String name) throws Exception {
        TagType found = tagOrNull(name);
        assertNotNull(found, "no tag " + name);
        return found;
    }

    static TagType tagOrNull(String name) throws Exception {
        TagType[] tags = FrontPageDriver.stored().tags;
        // A null tags array yields null, just as an unknown name does.
        return tags == null ? null : Arrays.stream(tags).filter(t -> name.equals(t.name)).findFirst().orElse(null);
    }

    static MicrographMetadataType micrograph(String name) throws Exception {
        // Searches every micrograph by name and throws when none matches.
        return Arrays.stream(FrontPageDriver.stored().getAllMicrographs()).filter(m -> name.equals(m.name)).findFirst().orElseThrow();
    }

    static SpotMetadataType spot(String name) throws Exception {
        for (MicrographMetadataType m : FrontPageDriver.stored().getAllMicrographs()) {
            // Micrographs with a null spots array are skipped; the first spot with this name wins.
            for (SpotMetadataType s : m.spots == null ? new SpotMetadataType[0] : m.spots) {
                if (name.equals(s.name)) { return s; }
            }
        }
        throw new AssertionError("no spot " + name);
    }

    /** The tag ids stored on this spot. */
    static List<String> tagsOf(String spotName) throws Exception {
        String[] tags = spot(spotName).tags;
        // A null tags array gives an empty list.
        return tags == null ? List.of() : Arrays.asList(tags);
    }

    static List<String> names(SpotMetadataType[] spots) {
        List<String> out = new ArrayList<>();
        for (SpotMetadataType s : spots) { out.add(s.name); }
        return out;
    }

    static Node tagsTab() { return node(front.stage, "tagsVBox"); }

    static Node tagDetails() { return node(front.stage, "tagDetailsVBox"); }

    /** The colour circle of the tag details pane's header. */
    static Circle detailsCircle() {
        // The first Circle under the tag details is its header colour.
        return (Circle) all(tagDetails()).stream().filter(n -> n instanceof Circle).findFirst().orElseThrow();
    }

    /** The row (HBox) under root that holds a hyperlink or label with this text. */
    static HBox rowOf(Node root, String text) {
        // Returns the parent of the first labelled node with this exact text inside an HBox, and
        // fails with the text when there is none.
        return onFx(() -> (HBox) all(root).stream().filter(n -> n instanceof Labeled && text.equals(((Labeled) n).getText())
                && n.getParent() instanceof HBox).findFirst().orElseThrow(() -> new AssertionError("no row " + text)).getParent());
    }

    /** The check box of the tags list row whose label starts with this tag name. */
    static CheckBox rowCheckBox(Stage list, String name) {
        // The first matching row wins, so a name that begins another tag's name can pick that row
        // if it comes first.
        return onFx(() -> (CheckBox) all(list.getScene().getRoot()).stream().filter(n -> n instanceof Labeled
                && ((Labeled) n).getText() != null && ((Labeled) n).getText().startsWith(name) && n.getParent() instanceof HBox)
                .findFirst().map(n -> ((HBox) n.getParent()).getChildren().get(0)).orElseThrow());
    }

    /** Ticks (or unticks) the check box with this text, as a click does. */
    static void tick(Stage window, String text) {
        // The check box is matched by its exact text.
        tick(onFx(() -> (CheckBox) all(window.getScene().getRoot()).stream()
                .filter(n -> n instanceof CheckBox && text.equals(((CheckBox) n).getText())).findFirst().orElseThrow()));
    }

    /**
     * CheckBox.fire toggles the box and fires its action, as a click does.
     */
    static void tick(CheckBox box) { fx(box::fire); }

    /** Fires the index-th hyperlink under root that shows this text (posted: it may open a window). */
    static void clickLink(Node root, String text, int index) {
        Hyperlink link = onFx(() -> (Hyperlink) all(root).stream().filter(n -> n instanceof Hyperlink
                && text.equals(((Hyperlink) n).getText())).skip(index).findFirst().orElseThrow(() -> new AssertionError("no link " + text)));
        later(link::fire);
        // An empty round trip to the FX thread, so the posted fire has run before returning.
        fx(() -> { });
    }

    static void clickLink(Node root, String text) { clickLink(root, text, 0); }

    /** Clicks the node with the primary button (posted). */
    static void click(Node node) {
        // The click is posted as a primary single MOUSE_CLICKED at the node's origin.
        later(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null)));
        fx(() -> { });
    }

    /** The edit icon of the details pane's section with this title. */
    static ImageView detailsEditIcon(String section) {
        // Within the section's TitledPane, the reduce keeps the last ImageView, which is the edit
        // icon.
        return onFx(() -> (ImageView) all(front.controller.detailsVBox).stream()
                .filter(n -> n instanceof TitledPane && section.equals(((TitledPane) n).getText())).findFirst()
                .map(p -> all(p).stream().filter(n -> n instanceof ImageView).reduce((a, b) -> b).orElseThrow())
                .orElseThrow(() -> new AssertionError("no section " + section)));
    }

    /** The pointer enters the circle of this spot on the image. */
    static void hoverSpot(String name) {
        Circle circle = onFx(() -> (Circle) front.controller.pointSpotsPane.getChildren().stream()
                .filter(n -> name.equals(((SpotMetadataType) n.getUserData()).name)).findFirst().orElseThrow());
        // Only MOUSE_ENTERED is sent; no click happens.
        fx(() -> Event.fireEvent(circle, new MouseEvent(MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, MouseButton.NONE, 0,
                false, false, false, false, false, false, false, false, false, true, null)));
        // Waits until the spot's tag swatches show in the tag details pane.
        waitUntil("the spot's tags pane", () -> all(node(front.stage, "tagDetailsPane")).stream().anyMatch(n -> n instanceof Circle));
    }

    /** Clicks the micrograph's thumbnail in the Samples tab and waits until it shows. */
    static void showMicrograph(String sampleId, String name) {
        selectTab("Samples");
        // The thumbnail is the ImageView in the sample pane whose fit width is 170.
        ImageView thumbnail = onFx(() -> (ImageView) all(FrontPageDriver.samplePane(front, sampleId).getContent()).stream()
                .filter(n -> n instanceof ImageView && ((ImageView) n).getFitWidth() == 170).findFirst().orElseThrow());
        FrontPageDriver.click(thumbnail, 5, 5);
        // Waits until the controller's current micrograph changes, then for its image.
        waitUntil("the micrograph " + name, () -> name.equals(front.controller.currentMicrograph.name));
        FrontPageDriver.waitForImage(front);
    }

    static void showMicrographDetails() throws Exception {
        fx(() -> front.controller.showMicrographDetails());
        // An empty round trip lets any work posted by showMicrographDetails run.
        fx(() -> { });
        waitUntil("the micrograph details", () -> "micrograph".equals(front.controller.micrographOrSpotDetails));
    }

    /** Clicks the spot's circle on the image, which shows its details. */
    static void showSpotDetails(SpotMetadataType s) {
        // Matches the circle by spot id, not name.
        Circle circle = onFx(() -> (Circle) front.controller.pointSpotsPane.getChildren().stream()
                .filter(n -> s.id.equals(((SpotMetadataType) n.getUserData()).id)).findFirst().orElseThrow());
        fx(() -> Event.fireEvent(circle, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null)));
        fx(() -> { });
        waitUntil("the spot details", () -> "spot".equals(front.controller.micrographOrSpotDetails));
    }

    /** Add Data ▸ Notes in the details pane, then the text and Save. */
    static void addNotes(ChoiceBox<SimplePickerType> box, String text) {
        // Posted, because selecting the "notes" item opens the editor window.
        later(() -> box.getItems().stream().filter(i -> i.id.equals("notes")).findFirst().ifPresent(i -> box.getSelectionModel().select(i)));
        Stage editor = waitForWindowWith("notesTextArea");
        ProjectFixture.text(editor, "notesTextArea", text);
        fire(editor, "nextButton");
        waitUntil("the notes editor to close", () -> !editor.isShowing());
    }

    /** View ▸ Detailed Notes... */
    static Stage openDetailedNotes() {
        FxTestSupport.fireMenuItem(front.stage, "Detailed Notes...");
        // The main stage is excluded; the window is recognised by allNotesVBox.
        return waitForWindow("the detailed notes", w -> w != front.stage && w.getScene() != null
                && w.getScene().lookup("#allNotesVBox") != null);
    }

    static void groupMenu(String text) {
        // Posted, because each group menu item opens a dialog.
        later(() -> onFx(() -> ((MenuButton) front.stage.getScene().lookup("#newGroupButton")).getItems().stream()
                .filter(i -> text.equals(i.getText())).findFirst().orElseThrow()).fire());
    }

    @SuppressWarnings("unchecked")
    static ListView<SimplePickerType> listView(Stage window) {
        // The ListView is the first child of listViewPane.
        return onFx(() -> (ListView<SimplePickerType>) ((AnchorPane) window.getScene().lookup("#listViewPane")).getChildren().get(0));
    }

    static List<String> listed(Stage window) {
        return onFx(() -> listView(window).getItems().stream().map(i -> i.name).collect(java.util.stream.Collectors.toList()));
    }

    /** Selects the list item shown as this text (adding to the selection). */
    static void pick(Stage window, String shown) {
        fx(() -> {
            // Adds the named item to the list's selection; orElseThrow fails when it is not
            // offered.
            ListView<SimplePickerType> lv = listView(window);
            lv.getSelectionModel().select(lv.getItems().stream().filter(i -> shown.equals(i.name)).findFirst().orElseThrow());
        });
    }

    /** "Group: micrograph, micrograph" for each group of the Groups tab, in order. */
    static List<String> groupsShown() {
        return onFx(() -> {
            List<String> out = new ArrayList<>();
            for (Node row : ((javafx.scene.layout.VBox) node(front.stage, "groupsVbox")).getChildren()) {
                // Each row's first child is the group's TitledPane; its content VBox holds one
                // entry per micrograph, with the micrograph as user data.
                TitledPane pane = (TitledPane) ((HBox) row).getChildren().get(0);
                List<String> names = new ArrayList<>();
                for (Node entry : ((javafx.scene.layout.VBox) pane.getContent()).getChildrenUnmodifiable()) {
                    names.add(((MicrographMetadataType) entry.getUserData()).name);
                }
                // A group with no micrograph entries reads as "name: ".
                out.add(pane.getText() + ": " + String.join(", ", names));
            }
            return out;
        });
    }

    /** The entry of this micrograph in this group of the Groups tab. */
    static Node groupRow(String group, String micrograph) {
        return onFx(() -> {
            for (Node row : ((javafx.scene.layout.VBox) node(front.stage, "groupsVbox")).getChildren()) {
                TitledPane pane = (TitledPane) ((HBox) row).getChildren().get(0);
                if (group.equals(pane.getText())) {
                    for (Node entry : ((javafx.scene.layout.VBox) pane.getContent()).getChildrenUnmodifiable()) {
                        if (micrograph.equals(((MicrographMetadataType) entry.getUserData()).name)) { return entry; }
                    }
                }
            }
            // Thrown inside onFx when neither the group nor the micrograph is found.
            throw new AssertionError("no " + micrograph + " in " + group);
        });
    }

    /** The micrographs whose thumbnail pane in the Samples tab has a visible border. */
    static List<String> outlined() {
        return onFx(() -> {
            Node samples = node(front.stage, "samplesVbox");
            // CSS is applied first, so the stylesheet's border is set before it is read.
            samples.applyCss();
            List<String> out = new ArrayList<>();
            for (Node n : all(samples)) {
                // A thumbnail counts as outlined only if some stroke's top side is not
                // transparent.
                if (n instanceof javafx.scene.layout.StackPane && n.getUserData() instanceof MicrographMetadataType
                        && ((javafx.scene.layout.Region) n).getBorder() != null && ((javafx.scene.layout.Region) n).getBorder().getStrokes()
                        .stream().anyMatch(stroke -> !Color.TRANSPARENT.equals(stroke.getTopStroke()))) {
                    out.add(((MicrographMetadataType) n.getUserData()).name);
                }
            }
            return out;
        });
    }

    static void selectTab(String text) {
        fx(() -> {
            TabPane pane = (TabPane) front.stage.getScene().lookup("#sampleGroupTabPane");
            // Tabs are selected by exact text; an unknown text selects nothing.
            for (Tab t : pane.getTabs()) { if (text.equals(t.getText())) { pane.getSelectionModel().select(t); } }
        });
    }

    /** Sets the field's text and sends a key release, as typing does. */
    static void type(Stage window, String fxId, String text) {
        type(onFx(() -> window.getScene().lookup("#" + fxId)), text);
    }

    static void type(Node field, String text) {
        fx(() -> {
            ((TextInputControl) field).setText(text);
            // The key release lets dialogs that validate on key release see the new text; setText
            // alone fires no key event.
            Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.A, false, false, false, false));
        });
    }

    /** Point tool, a click on the image, the spot's name, Save. */
    static void saveAndReopen(String fileName) throws Exception {
        // Each call saves into a new temporary directory, so files from different tests never
        // collide.
        FrontPageDriver.saveAndReopen(front, new File(Files.createTempDirectory("pritara-save").toFile(), fileName));
    }

    static List<Node> all(Node root) {
        List<Node> found = new ArrayList<>();
        found.add(root);
        // For TitledPane and ScrollPane only the content is walked, not their skin children. Other
        // Parents walk every child, depth first, with the root listed first.
        if (root instanceof TitledPane && ((TitledPane) root).getContent() != null) {
            found.addAll(all(((TitledPane) root).getContent()));
        } else if (root instanceof ScrollPane && ((ScrollPane) root).getContent() != null) {
            found.addAll(all(((ScrollPane) root).getContent()));
        } else if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) { found.addAll(all(child)); }
        }
        return found;
    }

    /** The texts shown under root, each followed by "|". */
    static String texts(Node root) {
        return onFx(() -> {
            StringBuilder out = new StringBuilder();
            for (Node n : all(root)) {
                // A Text inside a Labeled is skipped, so a label's text is not counted twice.
                if (n instanceof Labeled) { out.append(((Labeled) n).getText()).append('|'); }
                else if (n instanceof Text && !(n.getParent() instanceof Labeled)) { out.append(((Text) n).getText()).append('|'); }
            }
            return out.toString();
        });
    }

    static void shot(String name) { shot(front.stage, name); }

    static void shot(Window window, String name) {
        fx(() -> {
            File dir = new File("/tmp/h11/shots");
            dir.mkdirs();
            // Snapshots the window's scene and writes it as a PNG named after the shot.
            ImageIO.write(SwingFXUtils.fromFXImage(window.getScene().snapshot(null), null), "png", new File(dir, name + ".png"));
        });
    }
}
