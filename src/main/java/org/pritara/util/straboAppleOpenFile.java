/*
 * Receives the desktop open-files event and writes the event's file list, in its toString form, to
 * test.txt in the user's Desktop folder. The controller passed to setFrontPageController is stored
 * but not read here.
 */
package org.pritara.util;

import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.pritara.FrontPageController;

public class straboAppleOpenFile implements OpenFilesHandler {

    FrontPageController frontPageController = null;


    @Override
    public void openFiles(OpenFilesEvent e) {

        for (File file : e.getFiles()) {
        }

        FileWriter fileWriter = null;
        try {
            // A FileWriter with no append flag replaces any earlier test.txt; if the file cannot
            // be opened, the method returns without writing.
            fileWriter = new FileWriter(System.getProperty("user.home") + "/Desktop/test.txt");
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        try {
            fileWriter.write(e.getFiles().toString());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            fileWriter.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    public void setFrontPageController(FrontPageController frontPageController) {
        this.frontPageController = frontPageController;
    }
}
