package org.pritara;

import static org.junit.jupiter.api.Assertions.*;
import static org.pritara.FxTestSupport.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.io.output.TeeOutputStream;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor;
import com.itextpdf.kernel.pdf.xobject.PdfImageXObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.pdf.straboPDF;
import org.pritara.settings.straboPrefs;
import org.pritara.util.straboMicroUtil;

/**
 * File ▸ Save / Save As (.smz), Close Project, Open a .smz (menu and command
 * line), Export JSON and Export PDF, on a project made with File ▸ New project and a spot drawn on
 * its micrograph.
 *
 * The system file chooser (GTK) can't be driven under Xvfb, so where the program shows one the
 * test hands on the file the chooser would return, to the code that receives it: fileSaver gets
 * it as its file name (Save Project with the stored localFileName; Save As hands the chosen file
 * to the same doSaveFile), File ▸ Open hands it to doLoadLocalFile, Export PDF moves the PDF that
 * straboPDF.buildProjectPDF wrote, and Export JSON writes straboMicroUtil.getProjectJSON().
 */
public class SaveOpenExportTest {

    static ProjectFixture.Front front;
    static File dir;
    /** The project with its spot, saved once; each test starts from it, opened. */
    static File base;

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        resetUser();
        dir = Files.createTempDirectory("pritara-smz").toFile();
        front = ProjectFixture.newProject();
        addPointSpot("Garnet porphyroblast", "Wrapped by the main foliation");
        base = new File(dir, "base.smz");
        save(base);
    }

    @BeforeEach
    void openBase() throws Exception {
        closeOtherWindows(front.stage);
        front.controller.setNeedToSave(false);
        open(base);
    }

    @AfterAll
    static void tearDown() {
        App.fileToLoad = "";
        closeOtherWindows();
    }

    @Test
    void saveWritesTheProjectAsSmz() throws Exception {
        File file = new File(dir, "saved as.smz");
        addPointSpot("Second spot", "");
        assertTrue(needToSave());
        save(file);

        assertEquals(file.getPath(), onFx(front.stage::getTitle));
        assertEquals(file.getPath(), straboPrefs.getString("localFileName"));
        assertTrue(onFx(() -> menuItem("Save Project").isDisable()));
        ProjectMetadataType stored = straboMicroUtil.getCurrentProject();
        String micrograph = stored.datasets[0].samples[0].micrographs[0].id;
        try (ZipFile zip = new ZipFile(file)) {
            assertEquals(JsonParser.parseString(straboMicroUtil.getProjectJSON()),
                    JsonParser.parseString(new String(zip.getInputStream(zip.getEntry(stored.id + "/project.json")).readAllBytes(), StandardCharsets.UTF_8)));
            assertArrayEquals(Files.readAllBytes(straboMicroUtil.getImageFileHandle(stored.id, micrograph).toPath()),
                    zip.getInputStream(zip.getEntry(stored.id + "/images/" + micrograph)).readAllBytes());
            for (String folder : new String[] { "uiImages", "thumbnailImages", "compositeImages", "compositeThumbnails" }) {
                assertNotNull(zip.getEntry(stored.id + "/" + folder + "/" + micrograph), folder);
            }
        }
    }

    @Test
    void closeProjectClearsTheFrontPage() throws Exception {
        String projectId = front.controller.currentProject.id;
        fireMenuItem(front.stage, "Close Project");
        waitUntil("the front page cleared", () -> front.controller.currentProject == null
                && samples().getChildren().isEmpty() && front.controller.bigImageView.getImage() == null);
        waitUntil("the title cleared", () -> "".equals(front.stage.getTitle()));
        assertFalse(new File(straboMicroUtil.getStraboDir(), projectId).exists());
        assertTrue(onFx(() -> menuItem("Close Project").isDisable() && menuItem("Save Project As...").isDisable()
                && menuItem("Export Project as PDF...").isDisable()));
    }

    @Test
    void openReadsTheSmzBackWhole() throws Exception {
        String saved = new Gson().toJson(straboMicroUtil.getCurrentProject());
        String micrograph = front.controller.currentMicrograph.id;
        byte[] image = Files.readAllBytes(straboMicroUtil.getImageFileHandle(front.controller.currentProject.id, micrograph).toPath());
        fireMenuItem(front.stage, "Close Project");
        waitUntil("the front page cleared", () -> front.controller.currentProject == null && samples().getChildren().isEmpty());

        open(base);
        assertEquals(saved, new Gson().toJson(straboMicroUtil.getCurrentProject()));
        assertArrayEquals(image, Files.readAllBytes(straboMicroUtil.getImageFileHandle(front.controller.currentProject.id, micrograph).toPath()));
        assertEquals(micrograph, front.controller.currentMicrograph.id);
        assertEquals("Garnet porphyroblast", front.controller.currentMicrograph.spots[0].name);
        assertEquals(base.getPath(), onFx(front.stage::getTitle));
        assertEquals(base.getPath(), straboPrefs.getString("localFileName"));
        assertFalse(needToSave());
    }

    /** Opening over an open project disables the tool buttons on the JavaFX thread, not the loader's. */
    @Test
    void openTurnsTheButtonsOffOnTheFxThread() {
        java.util.List<String> offThread = new java.util.concurrent.CopyOnWriteArrayList<>();
        javafx.beans.value.ChangeListener<Boolean> watch = (o, was, now) -> {
            if (!javafx.application.Platform.isFxApplicationThread()) { offThread.add(Thread.currentThread().getName()); }
        };
        Button pan = node(front.stage, "panButton");
        fx(() -> pan.disableProperty().addListener(watch));
        open(base);
        fx(() -> pan.disableProperty().removeListener(watch));
        assertEquals(java.util.List.of(), offThread);
    }

    /** The last run's project (with a spot that base.smz lacks) is replaced at start, with no exception logged. */
    @Test
    void smzNamedOnTheCommandLineOpensAtStart() throws Exception {
        addPointSpot("Left from the last run", "");
        front.controller.setNeedToSave(false);
        closeOtherWindows();
        String printed = printedWhileStarting(() -> front = ProjectFixture.startSignedIn());
        assertEquals("Fixture Micrograph", front.controller.currentMicrograph.name);
        assertEquals(1, front.controller.currentMicrograph.spots.length);
        assertEquals("Garnet porphyroblast", front.controller.currentMicrograph.spots[0].name);
        assertEquals(base.getPath(), onFx(front.stage::getTitle));
        assertFalse(printed.contains("Exception"), printed);
    }

    /** Signed out, with the last run's file name stored: the named .smz opens once the login page signs in. */
    @Test
    void smzNamedOnTheCommandLineOpensAfterTheLoginPage() throws Exception {
        closeOtherWindows();
        straboPrefs.setString("username", "");
        straboPrefs.setString("password", "");
        String printed = printedWhileStarting(() -> {
            Stage stage = startApp();
            Stage login = waitForWindowWith("emailTF");
            fx(() -> {
                ((TextField) node(login, "emailTF")).setText("geologist@pritara.example");
                ((TextField) node(login, "passwordTF")).setText("schist-2024");
            });
            later(() -> fireText(login, "Log In"));
            waitForWindowWith("loggedInLabel");
            front = new ProjectFixture.Front(stage, App.frontPageController);
        });
        assertEquals(base.getPath(), onFx(front.stage::getTitle));
        assertFalse(printed.contains("Exception"), printed);
    }

    /** Export JSON (doExportProjectJSON) writes straboMicroUtil.getProjectJSON() into the file the chooser returns. */
    @Test
    void exportJsonWritesTheWholeProject() throws Exception {
        addPointSpot("Fresh spot", "");
        String json = straboMicroUtil.getProjectJSON();
        assertTrue(straboMicroUtil.isValidJSON(json));
        ProjectMetadataType exported = new Gson().fromJson(json, ProjectMetadataType.class);
        assertEquals("Fixture Project", exported.name);
        assertEquals("Fixture Dataset", exported.datasets[0].name);
        assertEquals("FS-1", exported.datasets[0].samples[0].sampleID);
        assertEquals("Fixture Micrograph", exported.datasets[0].samples[0].micrographs[0].name);
        assertEquals("Garnet porphyroblast", exported.datasets[0].samples[0].micrographs[0].spots[0].name);
        assertEquals("Fresh spot", exported.datasets[0].samples[0].micrographs[0].spots[1].name);
    }

    /**
     * Export PDF (doExportProjectPDF) opens the exportPDF window, which builds the PDF of the
     * front page's project with straboPDF.buildProjectPDF and then moves it to the file the
     * chooser returns: here it is built into that file directly.
     */
    @Test
    void exportPdfShowsTheProject() throws Exception {
        addPointSpot("Fresh spot", "Drawn just before the export");
        File file = new File(dir, "project.pdf");
        straboPDF pdf = new straboPDF();
        pdf.setCurrentProject(front.controller.currentProject);
        pdf.buildProjectPDF(file.getPath());

        StringBuilder text = new StringBuilder();
        int spotPixels = 0;
        try (PdfDocument doc = new PdfDocument(new PdfReader(file))) {
            for (int p = 1; p <= doc.getNumberOfPages(); p++) {
                text.append(PdfTextExtractor.getTextFromPage(doc.getPage(p))).append('\n');
                PdfDictionary images = doc.getPage(p).getResources().getResource(PdfName.XObject);
                for (PdfName name : images == null ? java.util.Set.<PdfName>of() : images.keySet()) {
                    BufferedImage image = new PdfImageXObject(images.getAsStream(name)).getBufferedImage();
                    for (int x = 0; x < image.getWidth(); x++) {
                        for (int y = 0; y < image.getHeight(); y++) {
                            java.awt.Color c = new java.awt.Color(image.getRGB(x, y));
                            if (Math.abs(c.getRed() - 0x63) < 30 && Math.abs(c.getGreen() - 0xcc) < 30 && c.getBlue() > 225) { spotPixels++; }
                        }
                    }
                }
            }
        }
        for (String shown : new String[] { "Fixture Project", "Dataset: Fixture Dataset", "Sample: FS-1",
                "Micrograph: Fixture Micrograph", "Leitz", "Garnet porphyroblast", "Wrapped by the main foliation", "Fresh spot", "Drawn just before the export" }) {
            assertTrue(text.indexOf(shown) >= 0, shown + " in\n" + text);
        }
        assertTrue(spotPixels > 100, "the spot's marker (point colour 0x63ccff) on the micrograph: " + spotPixels + " pixels");
    }

    // ---- rules saving and opening rest on

    @Test
    void closeAsksToSaveUnsavedChanges() throws Exception {
        File file = new File(dir, "close.smz");
        straboPrefs.setString("localFileName", file.getPath());
        addPointSpot("Unsaved spot", "");

        fireMenuItem(front.stage, "Close Project");
        press(waitForAlert("Unsaved changes. Do you want to save?"), "Cancel");
        sleep(300);
        assertNotNull(front.controller.currentProject);
        assertTrue(needToSave());
        assertFalse(file.exists());

        fireMenuItem(front.stage, "Close Project");
        press(waitForAlert("Unsaved changes. Do you want to save?"), "Yes");
        waitUntil("saved, then cleared", () -> file.exists() && front.controller.currentProject == null && samples().getChildren().isEmpty());
        assertTrue(zipText(file).contains("Unsaved spot"));

        open(file);
        addPointSpot("Dropped spot", "");
        fireMenuItem(front.stage, "Close Project");
        press(waitForAlert("Unsaved changes. Do you want to save?"), "No");
        waitUntil("cleared", () -> front.controller.currentProject == null && samples().getChildren().isEmpty());
        assertFalse(zipText(file).contains("Dropped spot"));
        assertFalse(needToSave());
    }

    @Test
    void saveIsOnForChangesLeftUnsavedByTheLastRun() throws Exception {
        File file = new File(dir, "restart.smz");
        straboPrefs.setString("localFileName", file.getPath());
        addPointSpot("Left unsaved", "");
        closeOtherWindows(); // quit without saving
        front = ProjectFixture.startSignedIn();
        waitForMicrograph();
        waitUntil("the title of the last file", () -> file.getPath().equals(front.stage.getTitle()));
        assertTrue(needToSave());
        assertFalse(onFx(() -> menuItem("Save Project").isDisable()));
        save(file);
        assertTrue(zipText(file).contains("Left unsaved"));
    }

    @Test
    void openAsksToSaveUnsavedChangesAndCancelKeepsTheProject() {
        addPointSpot("Kept spot", "");
        fireMenuItem(front.stage, "Open Project File...");
        press(waitForAlert("Unsaved changes. Do you want to save?"), "Cancel");
        sleep(300);
        assertEquals("Kept spot", front.controller.useCurrentSpot.name);
        assertNotNull(front.controller.currentMicrograph);
        assertTrue(needToSave());
    }

    // ---- helpers

    /** File ▸ Save Project, with the file the save dialog would hand back as the stored file name. */
    static void save(File file) {
        straboPrefs.setString("localFileName", file.getPath());
        file.delete();
        fireMenuItem(front.stage, "Save Project");
        waitUntil("the project saved to " + file, () -> file.exists() && !needToSave()
                && javafx.stage.Window.getWindows().stream().noneMatch(w -> w.getScene() != null && w.getScene().lookup("#savingLabel") != null));
    }

    /** File ▸ Open Project File: doOpenProject hands the chosen file to doLoadLocalFile, on the FX thread. */
    static void open(File file) {
        later(() -> front.controller.doLoadLocalFile(file));
        waitUntil("the title " + file, () -> file.getPath().equals(front.stage.getTitle()));
        waitForMicrograph();
    }

    /** Waits until the micrograph shows, its "Opening Image..." panel is gone and the view is fitted (50 ms later). */
    static void waitForMicrograph() {
        waitUntil("the micrograph shown", () -> front.controller.currentMicrograph != null && front.controller.bigImageView.getImage() != null
                && !samples().getChildren().isEmpty() && !front.stage.getScene().lookup("#loadingAnchorPane").isVisible()
                && !front.stage.getScene().lookup("#progressBox").isVisible());
        sleep(400);
    }

    /** Draws a point spot with the point tool on the micrograph and names it in the new spot dialog. */
    static void addPointSpot(String name, String notes) {
        fx(() -> ((Button) front.stage.getScene().lookup("#pointButton")).fire());
        Node image = onFx(() -> front.controller.bigImageView);
        Point2D at = onFx(() -> image.localToScene(250, 180));
        fx(() -> Event.fireEvent(image, new MouseEvent(MouseEvent.MOUSE_CLICKED, at.getX(), at.getY(), 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, true, null)));
        Stage dialog = waitForWindowWith("nameTextField");
        fx(() -> {
            ((TextField) node(dialog, "nameTextField")).setText(name);
            ((TextArea) node(dialog, "notesTextArea")).setText(notes);
        });
        fire(dialog, "nextButton");
        waitUntil("the spot " + name, () -> !dialog.isShowing() && front.controller.useCurrentSpot != null
                && name.equals(front.controller.useCurrentSpot.name));
    }

    static String zipText(File file) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            return new String(zip.getInputStream(zip.stream().filter(e -> e.getName().endsWith("/project.json")).findFirst().get()).readAllBytes(),
                    StandardCharsets.UTF_8);
        }
    }

    /**
     * Starts the program with base.smz named on the command line, waits for its micrograph, and
     * returns what was printed meanwhile (the program's last-chance handler prints exceptions).
     */
    static String printedWhileStarting(FxAction start) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeOutputStream(console, printed), true));
        App.fileToLoad = base.getPath(); // what App.main sets from its arguments
        try {
            start.run();
            waitForMicrograph();
            sleep(1000);
        } finally {
            System.setOut(console);
            App.fileToLoad = "";
        }
        return printed.toString();
    }

    static boolean needToSave() { return straboPrefs.getBoolean("needToSave"); }

    static VBox samples() { return (VBox) front.stage.getScene().lookup("#samplesVbox"); }

    static MenuItem menuItem(String text) {
        for (var menu : ((javafx.scene.control.MenuBar) front.stage.getScene().lookup(".menu-bar")).getMenus()) {
            for (MenuItem item : menu.getItems()) { if (text.equals(item.getText())) { return item; } }
        }
        throw new AssertionError("no menu item " + text);
    }
}
