/*
 * Static helpers that keep a per-user data tree under the user's Documents folder: one app root
 * holding a Logs folder, one folder per project id, and each project's project.json, which is read
 * and written with Gson. Methods that work on "the current project" take its id from the
 * straboPrefs key currentProjectId, so they need that preference set and the project saved to disk
 * first. copyMicrographImageToProjectFolder stores the original, UI and thumbnail copies of a
 * micrograph under its id, and the getXFromFile methods read them back as JavaFX images. The rest
 * are small string, colour, id and number helpers.
 */
package org.pritara.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Random;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.imgscalr.Scalr;
import org.pritara.datatypes.AssociatedFileType;
import org.pritara.datatypes.GroupMetadataType;
import org.pritara.datatypes.MicrographMetadataType;
import org.pritara.datatypes.ProjectMetadataType;
import org.pritara.datatypes.ReturnImageType;
import org.pritara.datatypes.SimplePickerType;
import org.pritara.datatypes.TagType;
import org.pritara.settings.straboPrefs;

/**
 * Holds no state besides APP_DIR; every path is rebuilt from the user.home system property on each
 * call, so a change to that property takes effect on the next call.
 */
public class straboMicroUtil {
    /**
     * Name of the app root folder under Documents. deleteUserFolders and getProjectIdFromFolder
     * treat each entry of this folder as either Logs or a project folder.
     */
    public static final String APP_DIR = "StraboMicroData";

    public static String getStraboAppDir() {
        return APP_DIR;
    }

    /**
     * mkdirs also creates the missing StraboMicroData parent, so the app root exists after a
     * successful call. The outcome is only printed to stdout; a failure is not thrown.
     */
    public static void createHomeDir() {
        String path = System.getProperty("user.home") + File.separator + "Documents";
        path += File.separator + APP_DIR + File.separator + "Logs";
        File customDir = new File(path);

        if (customDir.exists())
            System.out.println(customDir + " already exists");
        else if (customDir.mkdirs())
            System.out.println(customDir + " was created");
        else
            System.out.println(customDir + " was not created");
    }

    ;

    /**
     * Builds the path only and does not create the folder. The trailing separator lets callers
     * append a file name directly; for project id "abc" on Unix this gives
     * ~/Documents/StraboMicroData/abc/associatedFiles/.
     */
    public static String getAssociatedFilesLocation(ProjectMetadataType inProject) {
        String projectId = inProject.id;
        String afPath = System.getProperty("user.home") + File.separator + "Documents";
        afPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "associatedFiles" + File.separator;
        return afPath;
    }

    ;

    /**
     * The path is fixed at the app root, so each PDF written there replaces the previous one.
     */
    public static String getTempPDFFileName() {
        String fileName = System.getProperty("user.home") + File.separator + "Documents";
        fileName += File.separator + APP_DIR + File.separator + "project.pdf";
        return fileName;
    }

    ;

    /**
     * Also ends with a separator, so a project id or file name can be appended as is.
     */
    public static String getStraboDir() {
        String afPath = System.getProperty("user.home") + File.separator + "Documents";
        afPath += File.separator + APP_DIR + File.separator;
        return afPath;
    }

    ;

    /**
     * Copies each file from its originalPath into the project's associatedFiles folder under its
     * fileName, creating the folder if needed. A destination that already exists is skipped, not
     * overwritten, so when two entries share a fileName the first copy is kept.
     */
    public static void copyAssociatedFiles(ProjectMetadataType inProject, AssociatedFileType[] inFiles) throws IOException {
        File destFile;
        String projectId = inProject.id;
        // A blank id skips all copying and only prints a message; a null id throws
        // NullPointerException here.
        if (!projectId.isBlank()) {
            String afPath = System.getProperty("user.home") + File.separator + "Documents";
            afPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "associatedFiles";
            File associatedFilesDir = new File(afPath);
            // The mkdirs result is ignored; if the folder can't be created, copyFile then fails
            // with an IOException.
            if (associatedFilesDir.exists()) {
            } else if (associatedFilesDir.mkdirs()) {
            }
            for (AssociatedFileType thisFile : inFiles) {
                File sourceFile = new File(thisFile.originalPath);
                destFile = new File(afPath + File.separator + thisFile.fileName);
                if (!destFile.exists()) {
                    System.out.println("Copying File!!!");
                    // Goes through copyFile, so the file first lands as "<name>work" and is then
                    // renamed to its final name.
                    copyFile(sourceFile, destFile);
                } else
                    System.out.println("File already exists!!!");
            }
        } else {
            System.out.println("Project id in createProjectFolder is blank.");
        }
    }

    /**
     * Reloads the current project from project.json and gathers every associated fileName
     * referenced by its micrographs and their spots. It then deletes every entry in the project's
     * associatedFiles folder whose name is not in that set. Because the project is read from disk,
     * files attached to a project that has not been saved yet are deleted. The datasets, samples
     * and micrographs arrays must be non-null; only associatedFiles and spots may be null.
     */
    public static void cleanupAssociatedFiles() throws IOException {
        // ArrayUtils.add returns a new, longer array on each call. Duplicate names are kept, which
        // does no harm to the contains check below.
        String[] projectFiles = new String[0];

        ProjectMetadataType currentProject = getCurrentProject();

        Integer ds;
        for (ds = 0; ds < currentProject.datasets.length; ++ds) {
            Integer s;
            for (s = 0; s < currentProject.datasets[ds].samples.length; ++s) {
                Integer mg;
                for (mg = 0; mg < currentProject.datasets[ds].samples[s].micrographs.length; ++mg) {
                    Integer ma;
                    if (currentProject.datasets[ds].samples[s].micrographs[mg].associatedFiles != null) {
                        for (ma = 0; ma < currentProject.datasets[ds].samples[s].micrographs[mg].associatedFiles.length; ++ma) {
                            projectFiles = ArrayUtils.add(projectFiles, currentProject.datasets[ds].samples[s].micrographs[mg].associatedFiles[ma].fileName);
                        }
                    }
                    Integer sp;
                    if (currentProject.datasets[ds].samples[s].micrographs[mg].spots != null) {
                        for (sp = 0; sp < currentProject.datasets[ds].samples[s].micrographs[mg].spots.length; ++sp) {
                            Integer sa;
                            if (currentProject.datasets[ds].samples[s].micrographs[mg].spots[sp].associatedFiles != null) {
                                for (sa = 0; sa < currentProject.datasets[ds].samples[s].micrographs[mg].spots[sp].associatedFiles.length; ++sa) {
                                    projectFiles = ArrayUtils.add(projectFiles, currentProject.datasets[ds].samples[s].micrographs[mg].spots[sp].associatedFiles[sa].fileName);
                                }
                            }
                        }
                    }
                }
            }
        }

        String afPath = System.getProperty("user.home") + File.separator + "Documents";
        afPath += File.separator + APP_DIR + File.separator + currentProject.id + File.separator + "associatedFiles";
        File associatedFilesDir = new File(afPath);
        // The associatedFiles folder must exist: list() returns null for a missing directory, and
        // the loop would then throw NullPointerException.
        String[] computerFiles = associatedFilesDir.list();
        for (String cFile : computerFiles) {
            // Names must match exactly and case-sensitively. An unreferenced subdirectory is also
            // removed, since deleteQuietly deletes directories recursively and swallows any error.
            if (!ArrayUtils.contains(projectFiles, cFile)) {
                File fileToDelete = new File(afPath + File.separator + cFile);
                if (fileToDelete.exists()) {
                    FileUtils.deleteQuietly(fileToDelete);
                }
            }
        }
    }

    /**
     * Accepts "RRGGBB" with or without a "0x" prefix and reads the first six hex digits as red,
     * green and blue; opacity becomes the alpha. For example, "0xff8000" with 128 is stripped to
     * "ff8000" and gives red 255, green 128, blue 0, alpha 128. Fewer than six digits throws
     * StringIndexOutOfBoundsException, and an opacity outside 0–255 makes Color throw
     * IllegalArgumentException.
     */
    public static Color hex2Color(String hexColor, Integer opacity) {
        hexColor = hexColor.replace("0x", "");

        String redPart = "0x" + hexColor.substring(0, 2);
        Integer redColor = Integer.decode(redPart);

        String greenPart = "0x" + hexColor.substring(2, 4);
        Integer greenColor = Integer.decode(greenPart);

        String bluePart = "0x" + hexColor.substring(4, 6);
        Integer blueColor = Integer.decode(bluePart);

        Color outColor = new Color(redColor,greenColor,blueColor,opacity);

        return outColor;
    }

    /**
     * Copies one pixel at a time, from getRGB to setArgb, so alpha is carried over; the cost grows
     * with width×height. For a null input, wr stays null, and an ImageView built from null returns
     * null.
     */
    public static Image convertToFxImage(BufferedImage image) {
        WritableImage wr = null;
        if (image != null) {
            wr = new WritableImage(image.getWidth(), image.getHeight());
            PixelWriter pw = wr.getPixelWriter();
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    pw.setArgb(x, y, image.getRGB(x, y));
                }
            }
        }

        return new ImageView(wr).getImage();
    }

    /**
     * Creates seven subfolders of the project folder: images, uiImages, pdfImages,
     * thumbnailImages, compositeImages, compositeThumbnails and associatedFiles. Existing folders
     * are left alone, so calling it again does no harm. It must run before
     * copyMicrographImageToProjectFolder, because the image, UI and thumbnail handle methods don't
     * create their folders. A failure to create a folder is only printed, not thrown.
     */
    public static void createProjectFolder(ProjectMetadataType inProject) throws IOException {
        String projectId = inProject.id;
        if (!projectId.isBlank()) {
            String path = System.getProperty("user.home") + File.separator + "Documents";
            path += File.separator + APP_DIR + File.separator + projectId + File.separator + "images";
            File customDir = new File(path);
            if (customDir.exists())
                System.out.println(customDir + " already exists");
            else if (customDir.mkdirs())
                System.out.println(customDir + " was created");
            else
                System.out.println(customDir + " was not created");

            String uiPath = System.getProperty("user.home") + File.separator + "Documents";
            uiPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "uiImages";
            File uiImagesDir = new File(uiPath);
            if (uiImagesDir.exists())
                System.out.println(customDir + " already exists");
            else if (uiImagesDir.mkdirs())
                System.out.println(customDir + " was created");

            String pdfPath = System.getProperty("user.home") + File.separator + "Documents";
            pdfPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "pdfImages";
            File pdfImagesDir = new File(pdfPath);
            if (pdfImagesDir.exists())
                System.out.println(pdfImagesDir + " already exists");
            else if (pdfImagesDir.mkdirs())
                System.out.println(pdfImagesDir + " was created");

            String tnPath = System.getProperty("user.home") + File.separator + "Documents";
            tnPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "thumbnailImages";
            File thumbnailDir = new File(tnPath);
            if (thumbnailDir.exists())
                System.out.println(customDir + " already exists");
            else if (thumbnailDir.mkdirs())
                System.out.println(customDir + " was created");

            String compPath = System.getProperty("user.home") + File.separator + "Documents";
            compPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "compositeImages";
            File compositeDir = new File(compPath);
            if (compositeDir.exists())
                System.out.println(compositeDir + " already exists");
            else if (compositeDir.mkdirs())
                System.out.println(compositeDir + " was created");

            String compTNPath = System.getProperty("user.home") + File.separator + "Documents";
            compTNPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "compositeThumbnails";
            File compositeTNDir = new File(compTNPath);
            if (compositeTNDir.exists())
                System.out.println(compositeTNDir + " already exists");
            else if (compositeTNDir.mkdirs())
                System.out.println(compositeTNDir + " was created");

            String afPath = System.getProperty("user.home") + File.separator + "Documents";
            afPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "associatedFiles";
            File associatedFilesDir = new File(afPath);
            if (associatedFilesDir.exists())
                System.out.println(customDir + " already exists");
            else if (associatedFilesDir.mkdirs())
                System.out.println(customDir + " was created");
        } else {
            System.out.println("Project id in createProjectFolder is blank.");
        }

    }

    /**
     * Deletes every subdirectory of the app root except Logs, which removes all project folders.
     * Plain files at the root, such as project.pdf, stay. The root must exist, or list() returns
     * null and the loop throws.
     */
    public static void deleteUserFolders() throws IOException {
        String userFolderPath = System.getProperty("user.home") + File.separator + "Documents";
        userFolderPath += File.separator + APP_DIR;
        File folder = new File(userFolderPath);
        String[] files = folder.list();
        for (String folderName : files) {
            if (!folderName.equals("Logs")) {
                File folderToDelete = new File(userFolderPath + File.separator + folderName);
                if (folderToDelete.isDirectory())
                    FileUtils.deleteDirectory(folderToDelete);
            }
        }
    }

    /**
     * Removes the original, UI and thumbnail files of one micrograph; all three are named by the
     * micrograph id. Composite, PDF and associated files are not touched. Missing files are
     * skipped, and deletion errors are swallowed by deleteQuietly.
     */
    public static void deleteMicrographFiles(String projectId, String inMicrographId) {
        String imagePath = System.getProperty("user.home") + File.separator + "Documents" + File.separator + APP_DIR + File.separator + projectId + File.separator + "images" + File.separator + inMicrographId;
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            FileUtils.deleteQuietly(imageFile);
        }
        String uiImagePath = imagePath = System.getProperty("user.home") + File.separator + "Documents" + File.separator + APP_DIR + File.separator + projectId + File.separator + "uiImages" + File.separator + inMicrographId;
        File uiImageFile = new File(uiImagePath);
        if (uiImageFile.exists()) {
            FileUtils.deleteQuietly(uiImageFile);
        }
        String tnImagePath = imagePath = System.getProperty("user.home") + File.separator + "Documents" + File.separator + APP_DIR + File.separator + projectId + File.separator + "thumbnailImages" + File.separator + inMicrographId;
        File tnImageFile = new File(tnImagePath);
        if (tnImageFile.exists()) {
            FileUtils.deleteQuietly(tnImageFile);
        }
    }

    /**
     * Scales by powers of 1000, stepping through the units k, M, G, T, P and E. For example, 1,500
     * gives "1.5 kB", and 1,500,000 runs the loop once (down to 1,500, unit M) and gives "1.5 MB".
     */
    public static String humanReadableByteCountBin(long bytes) {
        // Values under 1000 in magnitude, including negatives and zero, are printed as whole bytes
        // with no decimal.
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The cutoff is 999,950 rather than 1,000,000 so that values which would round to "1000.0"
        // move up a unit instead. For example, 999,999 becomes 999 with unit M and prints "1.0
        // MB", not "1000.0 kB".
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        // After the loop, bytes lies roughly between 999 and 999,949 in magnitude, so dividing by
        // 1000.0 gives one decimal between 1.0 and 999.9 in the current unit.
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    /**
     * Passes the app root as the destination to straboZip.unzip; a ZipException thrown there
     * reaches the caller.
     */
    public static void unzipFile(String filePath) throws ZipException {
        String userFolderPath = System.getProperty("user.home") + File.separator + "Documents";
        userFolderPath += File.separator + APP_DIR;

        straboZip.unzip(filePath, userFolderPath);
    }

    /**
     * Returns a handle to the current project's folder without checking that it exists, and
     * deletes nothing. If the preference is null, string concatenation makes the last path segment
     * the text "null".
     */
    public static File getProjectFolderToSave() {
        String projectFolderPath = System.getProperty("user.home") + File.separator + "Documents";
        projectFolderPath += File.separator + APP_DIR + File.separator + straboPrefs.getString("currentProjectId");

        File folderToDelete = new File(projectFolderPath);
        return folderToDelete;
    }

    /**
     * Lists the app root, prints the listing through dumpVar, and returns the first entry whose
     * name is exactly 14 characters long, or null if there is none. File.list gives no guaranteed
     * order, so with several such entries the one returned is not fixed. A missing root makes
     * list() return null and the loop throw.
     */
    public static String getProjectIdFromFolder() {
        String userFolderPath = System.getProperty("user.home") + File.separator + "Documents";
        userFolderPath += File.separator + APP_DIR;
        File folder = new File(userFolderPath);
        String[] files = folder.list();
        dumpVar(files);
        for (String folderName : files) {
            if (folderName.length() == 14) {
                return folderName;
            }
        }
        return null;
    }

    /**
     * Deletes the current project folder recursively, and does nothing when no current project id
     * is set. FileUtils.deleteDirectory ignores a folder that doesn't exist.
     */
    public static void deleteProjectFolder() throws IOException {
        if (straboPrefs.getString("currentProjectId") != null) {
            String projectFolderPath = System.getProperty("user.home") + File.separator + "Documents";
            projectFolderPath += File.separator + APP_DIR + File.separator + straboPrefs.getString("currentProjectId");
            File folderToDelete = new File(projectFolderPath);
            FileUtils.deleteDirectory(folderToDelete);
        }
    }

    /**
     * Writes the project as pretty-printed JSON to <root>/<id>/project.json. The project folder
     * must already exist, because the temp file is created inside it. getBytes uses the platform
     * default charset, which matches how readFile decodes it on the same machine.
     */
    public static void saveProjectToFile(ProjectMetadataType inProject) throws IOException {
        String projectId = inProject.id;
        String projectJSONPath = System.getProperty("user.home") + File.separator + "Documents";
        projectJSONPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "project.json";
        String projectJSON = stringify(inProject);
        Path path = Paths.get(projectJSONPath);
        byte[] strToBytes = projectJSON.getBytes();
        // Written beside it and moved over it, so a reader on another thread (the front page
        // loads micrographs on worker threads) never sees a half-written project.json.
        Path tempPath = Files.createTempFile(path.getParent(), "project.json", ".work");
        Files.write(tempPath, strToBytes);
        // The temp file sits in the same folder, so the move is a rename on one file system. If an
        // atomic move isn't supported there, the call throws and the old project.json stays as it
        // was.
        Files.move(tempPath, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Returns a new object parsed from the current project's project.json on every call, so
     * changes to it persist only through saveProjectToFile. It returns null when the file is
     * missing or empty. Malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static ProjectMetadataType getCurrentProject() throws IOException {
        String projectJSONPath = System.getProperty("user.home") + File.separator + "Documents";
        projectJSONPath += File.separator + APP_DIR + File.separator + straboPrefs.getString("currentProjectId") + File.separator + "project.json";
        String projectJSON = readFile(projectJSONPath);
        if (projectJSON != null) {
            Gson gson = new Gson();
            return gson.fromJson(projectJSON, ProjectMetadataType.class);
        } else {
            return null;
        }
    }

    /**
     * Same path as getCurrentProject, but returns the raw text, or null when the file is missing.
     */
    public static String getProjectJSON() throws IOException {
        String projectJSONPath = System.getProperty("user.home") + File.separator + "Documents";
        projectJSONPath += File.separator + APP_DIR + File.separator + straboPrefs.getString("currentProjectId") + File.separator + "project.json";
        String projectJSON = readFile(projectJSONPath);
        if (projectJSON != null) {
            return projectJSON;
        } else {
            return null;
        }
    }

    // Keep digits, letters and dots; replace everything else with underscores
    public static String cleanString(String inString) {
        String resultStr = "";
        for (int i = 0; i < inString.length(); i++) {
            // The ranges are 0x30–0x39 for digits, 0x41–0x5A for A–Z and 0x61–0x7A for a–z, so
            // only ASCII letters count. For example, "a b/c.txt" becomes "a_b_c.txt". Each char
            // maps to one output char, so the length stays the same.
            if ((inString.charAt(i) > 0x2f && inString.charAt(i) < 0x3a)
                    || (inString.charAt(i) > 0x40 && inString.charAt(i) < 0x5b)
                    || (inString.charAt(i) > 0x60 && inString.charAt(i) < 0x7b)
                    || (inString.charAt(i) == '.')) {
                resultStr += inString.charAt(i);
            } else {
                resultStr += "_";
            }
        }
        return resultStr;
    }

    /**
     * Returns one id/name pair per micrograph, in the order getAllMicrographs gives. The assert
     * only runs with -ea; without it, a missing project.json leads to NullPointerException on the
     * next line.
     */
    public static SimplePickerType[] getMicrographsForPicker() throws IOException {
        ProjectMetadataType currentProject = getCurrentProject();
        SimplePickerType[] outMicrographs = new SimplePickerType[0];
        assert currentProject != null;
        MicrographMetadataType[] micrographs = currentProject.getAllMicrographs();
        for (MicrographMetadataType micrograph : micrographs) {
            outMicrographs = ArrayUtils.add(outMicrographs, new SimplePickerType(micrograph.id, micrograph.name));
        }
        return outMicrographs;
    }

    /**
     * Returns true when the text parses to an object, array, number or boolean, and false for
     * empty input, "null", a lone string or a syntax error. For example, "{\"a\":1}" gives true,
     * "42" parses to a Double and gives true, and "\"abc\"" parses to a String and gives false.
     */
    public static Boolean isValidJSON(String Json) {
        Gson gson = new Gson();
        try {
            Object obj = gson.fromJson(Json, Object.class);
            if (obj == null) {
                return false;
            }
            Object jsonObjType = obj.getClass();
            if (jsonObjType.equals(String.class)) {
                return false;
            } else {
                return true;
            }

        } catch (JsonSyntaxException ex) {
            return false;
        }
    }

    /**
     * Returns one id/name pair per project group, or an empty array when the project has no
     * groups. The same assert caveat as getMicrographsForPicker applies.
     */
    public static SimplePickerType[] getGroupsForPicker() throws IOException {
        ProjectMetadataType currentProject = getCurrentProject();
        SimplePickerType[] outGroups = new SimplePickerType[0];
        assert currentProject != null;
        currentProject.getAllMicrographs();
        if (currentProject.groups != null) {
            for (GroupMetadataType group : currentProject.groups) {
                outGroups = ArrayUtils.add(outGroups, new SimplePickerType(group.id, group.name));
            }
        }
        return outGroups;
    }

    /**
     * Scans every group whose id matches, not just the first, and keeps looking after a hit; the
     * result is true if any of them lists the micrograph. Group ids and listed micrograph ids must
     * be non-null, since equals is called on them. A missing project.json throws
     * NullPointerException.
     */
    public static Boolean groupHasMicrograph(String inGroupId, String inMicrographId) throws IOException {
        Boolean foundMicrograph = false;
        ProjectMetadataType currentProject = getCurrentProject();
        if (currentProject.groups != null) {
            for (GroupMetadataType group : currentProject.groups) {
                if (group.id.equals(inGroupId)) {
                    if (group.micrographs != null) {
                        for (String micrographId : group.micrographs) {
                            if (micrographId.equals(inMicrographId)) {
                                foundMicrograph = true;
                            }
                        }
                    }
                }
            }
        }
        return foundMicrograph;
    }


    /**
     * Returns null only when nothing exists at the path. The whole file is read into memory and
     * decoded with the platform default charset. A directory at the path exists but can't be read,
     * so readAllBytes throws IOException.
     */
    private static String readFile(String filePath) throws IOException {
        File file = new File(filePath);
        if (file.exists()) {
            String data = "";
            data = new String(Files.readAllBytes(Paths.get(filePath)));
            return data;
        } else {
            return null;
        }

    }

    /**
     * For example, "micrograph" becomes "Micrograph", using the default locale's upper-casing. An
     * empty string throws StringIndexOutOfBoundsException.
     */
    public static String ucFirst(String inString) {
        String outString = inString.substring(0, 1).toUpperCase() + inString.substring(1);
        return outString;
    }

    /**
     * Joins with ", ", for example {"a","b","c"} becomes "a, b, c". An empty array gives "", and a
     * null element shows up as "null".
     */
    public static String implode(String[] inArray) {
        Boolean firstVal = true;
        String outString = "";
        for (String thisVal : inArray) {
            if (firstVal) {
                outString += thisVal;
                firstVal = false;
            } else {
                outString += ", " + thisVal;
            }
        }
        return outString;
    }

    /**
     * Builds the handle only and doesn't create the images folder.
     * copyMicrographImageToProjectFolder names the file by micrograph id with no extension.
     */
    public static File getImageFileHandle(String projectId, String photoName) {

        String path = System.getProperty("user.home") + File.separator + "Documents";
        path += File.separator + APP_DIR + File.separator + projectId + File.separator + "images" + File.separator + photoName;

        File customDir = new File(path);

        return customDir;
    }

    /**
     * Unlike the image, UI and thumbnail handles, this one creates the compositeImages folder as a
     * side effect, ignoring whether that succeeded.
     */
    public static File getCompositeFileHandle(String projectId, String photoName) {

        String compPath = System.getProperty("user.home") + File.separator + "Documents";
        compPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "compositeImages";

        File compositeDir = new File(compPath);
        if (compositeDir.exists()) {
        } else if (compositeDir.mkdirs()) {
        } else {
        }
        compPath += File.separator + photoName;
        File customDir = new File(compPath);

        return customDir;
    }

    /**
     * Also creates the compositeThumbnails folder first, ignoring the result.
     */
    public static File getCompositeThumbnailFileHandle(String projectId, String photoName) {

        String compTNPath = System.getProperty("user.home") + File.separator + "Documents";
        compTNPath += File.separator + APP_DIR + File.separator + projectId + File.separator + "compositeThumbnails";
        File compositeTNDir = new File(compTNPath);
        if (compositeTNDir.exists()) {
        } else if (compositeTNDir.mkdirs()) {
        } else {
        }
        compTNPath += File.separator + photoName;
        File customDir = new File(compTNPath);

        return customDir;
    }

    /**
     * Handle only; the uiImages folder must already exist before anything is written to it.
     */
    public static File getUIImageFileHandle(String projectId, String photoName) {

        String path = System.getProperty("user.home") + File.separator + "Documents";
        path += File.separator + APP_DIR + File.separator + projectId + File.separator + "uiImages" + File.separator + photoName;

        File customDir = new File(path);

        return customDir;
    }

    /**
     * Handle only; the thumbnailImages folder must already exist before anything is written to it.
     */
    public static File getThumbnailImageFileHandle(String projectId, String photoName) {

        String path = System.getProperty("user.home") + File.separator + "Documents";
        path += File.separator + APP_DIR + File.separator + projectId + File.separator + "thumbnailImages" + File.separator + photoName;

        File customDir = new File(path);

        return customDir;
    }

    /**
     * Loads the UI copy through getOutImage, so the image is rescaled to the band set by the
     * imageQuality preference. A missing file makes ImageIO.read throw an IOException, which
     * getOutImage logs and rethrows.
     */
    public static Image getMicroGraphImageFromFile(String projectId, String micrographId) throws IOException {
        File file = straboMicroUtil.getUIImageFileHandle(projectId, micrographId);
        Image outImage = null;
        ReturnImageType returnImage = null;
        if (file != null) {
            returnImage = straboMicroUtil.getOutImage(file);
            outImage = returnImage.getImage();
        }

        return outImage;
    }

    /**
     * Also goes through getOutImage, so composites are rescaled the same way as UI images.
     */
    public static Image getCompositeMicroGraphImageFromFile(String projectId, String micrographId) throws IOException {
        File file = straboMicroUtil.getCompositeFileHandle(projectId, micrographId);
        Image outImage = null;
        ReturnImageType returnImage = null;
        if (file != null) {
            returnImage = straboMicroUtil.getOutImage(file);
            outImage = returnImage.getImage();
        }

        return outImage;
    }

    /**
     * Uses getOutRawImage, so a thumbnail keeps the 200-pixel width it was written with and is not
     * pushed up to the minimum width.
     */
    public static Image getThumbnailImageFromFile(String projectId, String micrographId) throws IOException {
        File file = straboMicroUtil.getThumbnailImageFileHandle(projectId, micrographId);
        Image outImage = null;
        ReturnImageType returnImage = null;
        if (file != null) {
            returnImage = straboMicroUtil.getOutRawImage(file);
            outImage = returnImage.getImage();
        }

        return outImage;
    }

    /**
     * Raw load like getThumbnailImageFromFile, but it also creates the compositeThumbnails folder
     * through its handle method.
     */
    public static Image getCompositeThumbnailImageFromFile(String projectId, String micrographId) throws IOException {
        File file = straboMicroUtil.getCompositeThumbnailFileHandle(projectId, micrographId);
        Image outImage = null;
        ReturnImageType returnImage = null;
        if (file != null) {
            returnImage = straboMicroUtil.getOutRawImage(file);
            outImage = returnImage.getImage();
        }

        return outImage;
    }

    /**
     * Loads any path through getOutImage; a missing or unreadable file surfaces as an IOException.
     */
    public static ReturnImageType getImage(String imagePath) throws IOException {
        File file = new File(imagePath);
        ReturnImageType outImage = null;
        if (file != null) {
            outImage = straboMicroUtil.getOutImage(file);
        } else {
            return null;
        }
        return outImage;
    }

    /**
     * Returns the image at full size along with its pixel size. ImageIO.read returns null when no
     * reader handles the format, and getWidth then throws NullPointerException.
     */
    public static ReturnImageType getOutRawImage(File inFile) throws IOException {
        Double imageWidth = null;
        Double imageHeight = null;

        BufferedImage bfimage = ImageIO.read(inFile);
        imageWidth = (double) bfimage.getWidth();
        imageHeight = (double) bfimage.getHeight();
        return new ReturnImageType(SwingFXUtils.toFXImage(bfimage, null), imageWidth,
                imageHeight);
    }

    /**
     * Rescales the image so its width falls in a band. The minimum is 2000, and the maximum comes
     * from imageQuality: Low 1000, Medium 2500, High 5000, and 2500 for any other value. A null
     * preference throws at equals. The returned width and height are the original ones, not the
     * scaled ones.
     */
    public static ReturnImageType getOutImage(File inFile) throws IOException {
        Double minWidth = 2000.0;
        Double maxWidth = 2500.0;

        String imageQuality = straboPrefs.getString("imageQuality");

        if (imageQuality.equals("Low")) {
            maxWidth = 1000.0;
        }
        if (imageQuality.equals("Medium")) {
            maxWidth = 2500.0;
        }
        if (imageQuality.equals("High")) {
            maxWidth = 5000.0;
        }
        Double imageWidth = null;
        Double imageHeight = null;
        BufferedImage bfimage = null;
        try {

            bfimage = ImageIO.read(inFile);
            // Turning the null result into an IOException sends an unsupported format through the
            // same logging and rethrow as a read error.
            if (bfimage == null) throw new IOException("No image reader for " + inFile);
            imageWidth = (double) bfimage.getWidth();
            imageHeight = (double) bfimage.getHeight();

            Double imageRatio = imageWidth / imageHeight;
            // The max test runs first. For example, with Medium a 4000×3000 image (ratio 1.333)
            // becomes 2500×1875. With Low, the maximum is below the minimum, so any width over
            // 1000 shrinks to 1000, while an 800-wide image grows to 2000.
            if ((imageWidth > maxWidth) || (imageWidth < minWidth)) {
                if (imageWidth > maxWidth) {
                    int newWidth = (int) Math.round(maxWidth);
                    int newHeight = (int) Math.round(newWidth / imageRatio);
                    bfimage = Scalr.resize(bfimage, Scalr.Method.SPEED, Scalr.Mode.AUTOMATIC, newWidth, newHeight,
                            new BufferedImageOp[]{});
                } else if (imageWidth < minWidth) {
                    int newWidth = (int) Math.round(minWidth);
                    int newHeight = (int) Math.round(newWidth / imageRatio);
                    bfimage = Scalr.resize(bfimage, Scalr.Method.SPEED, Scalr.Mode.AUTOMATIC, newWidth, newHeight,
                            new BufferedImageOp[]{});
                }
            }
        } catch (IOException e) {
            // The stack trace goes to stdout and to the app logger, and is then rethrown so
            // callers still see the failure.
            String stacktrace = ExceptionUtils.getStackTrace(e);
            System.out.println(stacktrace);
            straboMicroLogger.getInstance().logSevere(stacktrace);
            throw e;
        }
        return new ReturnImageType(SwingFXUtils.toFXImage(bfimage, null), imageWidth,
                imageHeight);
    }


    /**
     * Draws an AWT smooth-scaled copy into a new ARGB image of exactly newW×newH. It does not keep
     * the aspect ratio itself; callers compute the height.
     */
    public static BufferedImage resize(BufferedImage img, int newW, int newH) {
        java.awt.Image tmp = img.getScaledInstance(newW, newH, java.awt.Image.SCALE_SMOOTH);
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
        System.out.println("getting ready to scale image");
        Graphics2D g2d = dimg.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();
        System.out.println("image done scaling.");
        return dimg;
    }

    /**
     * Copies to a sibling named dest plus "work" (for example "123" becomes "123work"), then
     * renames it over dest. dest therefore only ever receives a finished copy. A missing source
     * throws NoSuchFileException before dest is touched.
     */
    public static void copyFile(File source, File dest) throws IOException {
        String destination = dest.toString();
        String tempDestination = dest.toString() + "work";
        File tempDestFile = new File(tempDestination);
        Files.copy(source.toPath(), (tempDestFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(tempDestFile.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }


    /**
     * Builds a new pretty-printing Gson on each call; by default, Gson leaves null fields out of
     * the output.
     */
    public static String stringify(Object obj) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String returnString = gson.toJson(obj);
        return returnString;
    }

    /**
     * Prints the runtime class name, then the JSON. A String[] prints as "[Ljava.lang.String;"
     * followed by a JSON array.
     */
    public static void dumpVar(Object obj) {
        if (obj != null) {
            System.out.println(obj.getClass().getName());
            String out = straboMicroUtil.stringify(obj);
            System.out.println(out);
        } else {
            System.out.println("Object is null!");
        }
    }

    /**
     * Writes three files, all named by the micrograph id: a byte copy of inFile in images, a PNG
     * of inImage in uiImages, and a 200-pixel-wide PNG thumbnail in thumbnailImages. The folders
     * must already exist (see createProjectFolder), or opening the output stream throws.
     */
    public static void copyMicrographImageToProjectFolder(ProjectMetadataType inProject, MicrographMetadataType inMicrograph, File inFile, Image inImage) throws IOException {
        // Copy the original file
        File dest = straboMicroUtil.getImageFileHandle(inProject.id, inMicrograph.id);
        copyFile(inFile, dest);

        // Copy the ui File
        File uiDest = straboMicroUtil.getUIImageFileHandle(inProject.id, inMicrograph.id);
        // The JDK ships a PNG writer, so next() finds one. Each file gets its own writer, which is
        // disposed in finally even when writing fails.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        try (FileImageOutputStream uiOut = new FileImageOutputStream(uiDest)) {
            writer.setOutput(uiOut);
            writer.write(SwingFXUtils.fromFXImage(inImage, null));
        } finally {
            writer.dispose();
        }

        File thumbnailDest = straboMicroUtil.getThumbnailImageFileHandle(inProject.id, inMicrograph.id);
        ImageWriter thumbnailWriter = ImageIO.getImageWritersByFormatName("png").next();
        try (FileImageOutputStream thumbnailOut = new FileImageOutputStream(thumbnailDest)) {
            thumbnailWriter.setOutput(thumbnailOut);
            BufferedImage thumbnailImage = SwingFXUtils.fromFXImage(inImage, null);
            int imageWidth = thumbnailImage.getWidth();
            int imageHeight = thumbnailImage.getHeight();
            // For example, 3000×2000 gives a ratio of 1.5, so the thumbnail is 200 wide and
            // round(133.33) = 133 high.
            Double imageRatio = Double.valueOf(imageWidth) / Double.valueOf(imageHeight);
            int newWidth = Math.round(200.0F);
            int newHeight = (int) Math.round(newWidth / imageRatio);
            thumbnailImage = straboMicroUtil.resize(thumbnailImage, newWidth, newHeight);
            thumbnailWriter.write(thumbnailImage);
        } finally {
            thumbnailWriter.dispose();
        }
    }

    /**
     * Multiplies the millisecond clock by 10 and adds a random digit from 0 to 9. For example,
     * 1234 ms with digit 7 gives "12347". Two calls in the same millisecond collide with
     * probability 1 in 10.
     */
    public static String getNewId() {
        Long nowTime = System.currentTimeMillis();
        Random random = new Random();
        int randomInt = random.nextInt(10);
        Long returnVal = (nowTime * 10) + randomInt;
        return String.valueOf(returnVal);
    }

    /**
     * Returns ten lowercase letters, each drawn uniformly from a to z. The +1 is needed because
     * the upper bound of ints() is exclusive.
     */
    public static String getRandString() {
        int leftLimit = 97; // letter 'a'
        int rightLimit = 122; // letter 'z'
        int targetStringLength = 10;
        Random random = new Random();
        String generatedString = random.ints(leftLimit, rightLimit + 1)
                .limit(targetStringLength)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
        return generatedString;
    }

    public static Double degreesToRadians(Double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Returns true if any tag's tagType equals the argument, and false for a null array. A tag
     * with a null tagType throws NullPointerException.
     */
    public static Boolean tagTypeExists(TagType[] inTags, String tagType) throws IOException {
        Boolean tagTypeExists = false;
        if (inTags != null) {
            for (TagType tag : inTags) {
                if (tag.tagType.equals(tagType)) {
                    tagTypeExists = true;
                }
            }
        }
        return tagTypeExists;
    }

    /**
     * Maps a percentage from 0 to 100 onto 0 to 255 and returns two lowercase hex digits. For
     * example, 50.0 maps to 127.5, which truncates to 127 and gives "7f"; 3.0 gives 7, padded to
     * "07". Inputs over 100 give three digits, and negative inputs give a 16-digit
     * two's-complement string.
     */
    public static String getHexVal(Double inVal) {
        Long mappedVal = map(inVal, 0L, 100L, 0L, 255L);
        String hexVal = Long.toHexString(mappedVal);
        if (hexVal.length() == 1) {
            hexVal = "0" + hexVal;
        }
        return hexVal;
    }

    // Map a value from one range to another
    public static long map(Double x, long in_min, long in_max, long out_min, long out_max) {
        return (long) ((x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min);
    }
}
