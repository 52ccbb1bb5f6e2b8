package org.pritara.util;

import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * Reads back the .smz archives that fileSaver writes. Every entry there sits under "<project
 * id>/", so extracting into the app folder recreates the project folder with project.json and its
 * image and file folders. Also checks the outcome of an archive task run in zip4j's own thread.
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

    /**
     * Throws when the task that the monitor last followed ended in an error. Call it once the
     * monitor is back at READY: a task run in zip4j's thread reports its failure only there.
     */
    public static void checkResult(ProgressMonitor mon) throws ZipException {
        if (mon.getResult() == ProgressMonitor.Result.ERROR) {
            throw new ZipException("Compression failed", mon.getException());
        }
    }

}
