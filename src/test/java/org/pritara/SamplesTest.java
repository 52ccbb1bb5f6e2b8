/*
 * Drives the sidebar of a project made by ProjectFixture.newProject: adding a sample through the
 * wizard, editing sample and micrograph metadata, moving samples with the title arrows, saving and
 * reopening, and deleting. After each step it checks the sample order in the sidebar, the
 * needToSave preference and the stored project. Before most steps the flag is cleared, so the
 * assertion after the step shows that this step set it. Menu items that open modal windows are
 * fired with later, so the test thread is free to wait for the new window. Both tests share one
 * front window; the second writes the project it started from back at its end.
 */
package org.pritara;

import static org.junit.jupiter.api.Assertions.*;
import static org.pritara.FrontPageDriver.*;
import static org.pritara.FxTestSupport.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pritara.datatypes.DatasetMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.SampleMetadataType;
import org.pritara.util.straboMicroUtil;

/**
 * Samples and datasets on the front page of a project made with the New project wizard.
 */
public class SamplesTest {

    /**
     * Set once in the static setUp and used by both tests, so any project change made by one test
     * is seen by the other.
     */
    static ProjectFixture.Front front;

    @BeforeAll
    static void setUp() throws Exception {
        // The FX toolkit starts before the user is reset and before the fixture drives the New
        // project wizard.
        startFx();
        resetUser();
        front = ProjectFixture.newProject();
    }

    @AfterAll
    static void tearDown() {
        // Closes the windows that the tests leave open.
        closeOtherWindows();
    }

    @Test
    void addEditMoveAndDeleteSamples() throws Exception {
        waitForImage(front);
        shot(front.stage, "samples-0-new-project");

        // add a sample through the sidebar's Add Sample ▸ Create New Sample
        front.controller.setNeedToSave(false);
        // The first item of the Add Sample menu is Create New Sample; it is posted with later
        // because it opens a window that the test must wait for.
        later(() -> onFx(() -> ((MenuButton) front.stage.getScene().lookup("#addSampleButton")).getItems().get(0)).fire());
        Stage wizard = waitForWindow("the new sample page", w -> w != front.stage && w.getScene() != null && w.getScene().lookup("#sampleID") != null);
        ProjectFixture.text(wizard, "label", "Second Sample");
        ProjectFixture.text(wizard, "sampleID", "FS-2");
        ProjectFixture.choose(wizard, "Other");
        // Choosing Other shows otherSamplingPurposeBox, whose first text field holds the free-text
        // purpose that the editor is later checked to show.
        fx(() -> ProjectFixture.textFields(wizard.getScene().lookup("#otherSamplingPurposeBox")).get(0).setText("Teaching"));
        ProjectFixture.next(wizard);
        // Continues from the reference micrograph page, as in the New project wizard, with a 600 x
        // 400 image.
        ProjectFixture.finishFromImagePage(wizard, ProjectFixture.makePng("second.png", 600, 400), "Second Micrograph");
        waitUntil("the second sample in the sidebar", () -> sampleOrder(front).size() == 2);
        waitForImage(front);
        shot(front.stage, "samples-1-added");
        // The new sample is placed after FS-1.
        assertEquals(List.of("FS-1", "FS-2"), sampleOrder(front));
        assertTrue(needToSave());

        // edit the sample's metadata from its "..." menu
        front.controller.setNeedToSave(false);
        // The sample title, read as the pane's graphic, carries the sample's "..." menu; the
        // pane's content carries the micrograph's menu used further on.
        later(() -> menuItem(samplePane(front, "FS-2").getGraphic(), "Edit Sample Metadata").fire());
        Stage edit = waitForWindow("the sample editor", w -> w != front.stage && w.getScene() != null && w.getScene().lookup("#sampleID") != null);
        assertEquals("FS-2", onFx(() -> ((javafx.scene.control.TextField) edit.getScene().lookup("#sampleID")).getText()));
        ProjectFixture.text(edit, "label", "Renamed Sample");
        ProjectFixture.text(edit, "sampleID", "FS-2B");
        TextField otherPurpose = ProjectFixture.textFields(edit.getScene().lookup("#otherSamplingPurposeBox")).get(0);
        assertEquals("Teaching", onFx(otherPurpose::getText));
        fx(() -> otherPurpose.setText("Outreach"));
        fire(edit, "nextButton");
        waitUntil("the sample editor to close", () -> !edit.isShowing());
        assertTrue(needToSave());
        // samples[1] is the second sample of the first dataset, which is the one being edited.
        assertEquals("Renamed Sample", stored().datasets[0].samples[1].label);
        assertEquals("Outreach", stored().datasets[0].samples[1].otherSamplingPurpose);
        assertEquals(List.of("FS-1", "FS-2B"), sampleOrder(front));
        shot(front.stage, "samples-2-sample-edited");

        // edit the micrograph's metadata from its "..." menu, page by page to Save
        front.controller.setNeedToSave(false);
        later(() -> menuItem(samplePane(front, "FS-2B").getContent(), "Edit Micrograph Metadata").fire());
        Stage micro = waitForWindow("the micrograph editor", w -> w != front.stage && w.getScene() != null && w.getScene().lookup("#nextButton") != null);
        // Presses Next until the page with the #name field shows, so the number of pages before it
        // does not matter.
        while (onFx(() -> micro.getScene().lookup("#name") == null)) {
            ProjectFixture.next(micro);
        }
        assertEquals("Second Micrograph", onFx(() -> ((javafx.scene.control.TextField) micro.getScene().lookup("#name")).getText()));
        ProjectFixture.text(micro, "name", "Renamed Micrograph");
        fire(micro, "nextButton");
        waitUntil("the micrograph editor to close", () -> !micro.isShowing());
        // Polled rather than asserted, because the flag may be set after the editor closes.
        waitUntil("the project marked unsaved", () -> needToSave());
        assertEquals("Renamed Micrograph", stored().datasets[0].samples[1].micrographs[0].name);
        waitForImage(front);
        shot(front.stage, "samples-3-micrograph-edited");

        // move the first sample down, then back up, with the arrows on the sample titles; the first
        // sample has no up arrow and the last no down arrow
        assertEquals(0, icons(samplePane(front, "FS-1").getGraphic(), "icons8-up-96.png").size());
        assertEquals(0, icons(samplePane(front, "FS-2B").getGraphic(), "icons8-down-96.png").size());
        front.controller.setNeedToSave(false);
        // Clicks at (5, 5) inside the arrow icon; moving FS-1 down swaps it with FS-2B.
        click(icons(samplePane(front, "FS-1").getGraphic(), "icons8-down-96.png").get(0), 5, 5);
        assertEquals(List.of("FS-2B", "FS-1"), sampleOrder(front));
        assertTrue(needToSave());
        shot(front.stage, "samples-4-moved-down");
        front.controller.setNeedToSave(false);
        click(icons(samplePane(front, "FS-1").getGraphic(), "icons8-up-96.png").get(0), 5, 5);
        assertEquals(List.of("FS-1", "FS-2B"), sampleOrder(front));
        assertTrue(needToSave());
        // Moves FS-1 down again so that FS-2B, FS-1 is saved; this is why the check after
        // reopening reads the micrograph from samples[0].
        click(icons(samplePane(front, "FS-1").getGraphic(), "icons8-down-96.png").get(0), 5, 5);

        File file = new File(Files.createTempDirectory("pritara-save").toFile(), "samples.smz");
        saveAndReopen(front, file);
        waitForImage(front);
        shot(front.stage, "samples-5-reopened");
        assertEquals(List.of("FS-2B", "FS-1"), sampleOrder(front));
        assertEquals("Renamed Micrograph", stored().datasets[0].samples[0].micrographs[0].name);
        // A reopened file starts with nothing unsaved.
        assertFalse(needToSave());

        // delete the sample FS-1 with its micrograph, after the confirmation (Cancel keeps it)
        String deletedId = stored().datasets[0].samples[1].micrographs[0].id;
        // The first try is cancelled, which must leave both the order and the needToSave flag
        // unchanged.
        later(() -> menuItem(samplePane(front, "FS-1").getGraphic(), "Delete Sample").fire());
        press(waitForAlert("Are you sure you want to delete this sample?"), ButtonType.CANCEL);
        assertEquals(List.of("FS-2B", "FS-1"), sampleOrder(front));
        assertFalse(needToSave());
        later(() -> menuItem(samplePane(front, "FS-1").getGraphic(), "Delete Sample").fire());
        press(waitForAlert("Are you sure you want to delete this sample?"), ButtonType.OK);
        waitUntil("the sample deleted", () -> sampleOrder(front).equals(List.of("FS-2B")));
        assertTrue(needToSave());
        // deletedId was read while FS-1 was still samples[1]; its image file must be gone along
        // with the sample.
        assertFalse(straboMicroUtil.getImageFileHandle(stored().id, deletedId).exists());
        shot(front.stage, "samples-6-deleted");
        // Saving to the same file and reopening shows that the deletion was written.
        saveAndReopen(front, file);
        assertEquals(List.of("FS-2B"), sampleOrder(front));
        assertEquals(1, stored().datasets[0].samples.length);
    }

    @Test
    void movingASampleLeavesTheOtherDatasetsAlone() throws Exception {
        // a project that holds a second dataset, as one opened from the server does
        ProjectMetadataType before = stored();
        // The project is read again for editing; before is written back at the end so that the
        // shared project comes out unchanged.
        ProjectMetadataType project = stored();
        DatasetMetadataType second = new DatasetMetadataType();
        second.id = straboMicroUtil.getNewId();
        second.name = "Second Dataset";
        second.samples = new SampleMetadataType[] { sample("DS2-A"), sample("DS2-B") };
        // Keeps the first dataset and appends the second one after it.
        project.datasets = new DatasetMetadataType[] { project.datasets[0], second };
        straboMicroUtil.saveProjectToFile(project);
        // Reloading after the save makes the sidebar show the samples of both datasets.
        fx(() -> front.controller.reloadCurrentData());
        // The first dataset's sample IDs, used to check that moves in the second dataset leave it
        // alone.
        List<String> firstDataset = ids(stored().datasets[0].samples);

        // DS2-B is last in its dataset, so it has an up arrow; moving it up gives DS2-B, DS2-A.
        click(icons(samplePane(front, "DS2-B").getGraphic(), "icons8-up-96.png").get(0), 5, 5);
        assertEquals(List.of("DS2-B", "DS2-A"), ids(stored().datasets[1].samples));
        assertEquals(firstDataset, ids(stored().datasets[0].samples));
        click(icons(samplePane(front, "DS2-B").getGraphic(), "icons8-down-96.png").get(0), 5, 5);
        assertEquals(List.of("DS2-A", "DS2-B"), ids(stored().datasets[1].samples));
        assertEquals(firstDataset, ids(stored().datasets[0].samples));

        // Writes back the project from before the test and reloads it, so the sidebar holds only
        // the first dataset again.
        straboMicroUtil.saveProjectToFile(before);
        fx(() -> front.controller.reloadCurrentData());
    }

    static SampleMetadataType sample(String sampleId) {
        SampleMetadataType sample = new SampleMetadataType();
        // The id is a new id with the sample ID appended, so for DS2-A it ends in "DS2-A".
        sample.id = straboMicroUtil.getNewId() + sampleId;
        sample.sampleID = sampleId;
        sample.label = sampleId;
        // An empty array, so the sample starts with no micrographs.
        sample.micrographs = new MicrographMetadataType[0];
        return sample;
    }

    static List<String> ids(SampleMetadataType[] samples) {
        List<String> ids = new java.util.ArrayList<>();
        // Collects sampleID, not id, in array order; for example samples DS2-A then DS2-B give
        // [DS2-A, DS2-B].
        for (SampleMetadataType sample : samples) { ids.add(sample.sampleID); }
        return ids;
    }
}
