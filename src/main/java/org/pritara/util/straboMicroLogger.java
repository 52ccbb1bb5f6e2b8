package org.pritara.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Singleton that appends to StraboMicroLog.txt under Documents, the app directory and Logs, across
 * runs.
 */
public class straboMicroLogger {
    Logger logger = Logger.getLogger("StraboMicroLog");
    FileHandler fh;

    private static straboMicroLogger thislogger = null;
    String logFilePath = System.getProperty("user.home") + File.separator + "Documents" + File.separator + straboMicroUtil.getStraboAppDir() + File.separator + "Logs" + File.separator;

    private straboMicroLogger() throws IOException {
        new File(logFilePath).mkdirs(); // App may log (online first start) before it creates the Logs folder
        File currentLogFile = new File(logFilePath + "StraboMicroLog.txt");

        // Rotation happens only when the instance is built and the current file exceeds 500000
        // bytes. At most nine old files are kept, 1 being the newest.
        if (currentLogFile.exists() && currentLogFile.isFile() && currentLogFile.length() > 500000) {
            //if true, need to deal with old log files.

//Delete the oldest log file so that we do not go over
            Files.deleteIfExists(Paths.get(logFilePath + "StraboMicroLog9.txt"));

//Shift each older log up by one number, starting with the highest.
            for (int fileNum = 8; fileNum > 0; fileNum--) {
                // Files are shifted from the highest number down, so each target is already free
                // before the move. For example, 8 moves to 9 before 7 moves to 8.
                int nextFileNum = fileNum + 1;
                File file = new File(logFilePath + "StraboMicroLog" + fileNum + ".txt");
                if (file.exists()) {
                    Files.move(Paths.get(logFilePath + "StraboMicroLog" + fileNum + ".txt"), Paths.get(logFilePath + "StraboMicroLog" + nextFileNum + ".txt"));
                }
            }


//rename StraboMicroLog.txt to StraboMicroLog1.txt
            Files.move(Paths.get(logFilePath + "StraboMicroLog.txt"), Paths.get(logFilePath + "StraboMicroLog1.txt"));

        }

        try {
            // true appends. If this fails the error is only printed, and messages reach just the
            // logger's parent handlers.
            fh = new FileHandler(logFilePath + "StraboMicroLog.txt", true);
            logger.addHandler(fh);
            SimpleFormatter formatter = new SimpleFormatter();
            fh.setFormatter(formatter);

        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        }
    }

/**
 * Built on first call. An IOException from rotation propagates and leaves thislogger null, so the
 * next call retries.
 */
public static straboMicroLogger getInstance() throws IOException {
    if (thislogger == null) {
        thislogger = new straboMicroLogger();
    }
    return thislogger;
}

public void logInfo(String message) {
    logger.info(message);
}

public void logWarning(String message) {
    logger.warning(message);
}

public void logSevere(String message) {
    logger.severe(message);
}


}
