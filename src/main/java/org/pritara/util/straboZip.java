package org.pritara.util;

import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Reads back the .smz archives that fileSaver writes. Every entry there sits under "<project
 * id>/", so extracting into the app folder recreates the project folder with project.json and its
 * image and file folders.
 */
public class straboZip {

    /**
     * Extracts every entry of the archive at zipFilePath into destFolder, keeping the paths stored
     * in the archive. Existing files of the same name are overwritten. The call blocks until the
     * extraction is done.
     */
    public static void unzip(String zipFilePath, String destFolder) throws ZipException {
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            zipFile.extractAll(destFolder);
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            // Only closing the archive can get here.
            throw new ZipException(e);
        }
    }

}
