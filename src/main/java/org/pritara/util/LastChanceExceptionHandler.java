/*
 * Reports an exception that escapes a thread this handler is installed on. The full stack trace is
 * printed to standard output and then logged at severe level through the shared logger.
 */
package org.pritara.util;

import java.io.IOException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class LastChanceExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String stacktrace = ExceptionUtils.getStackTrace(e);
        System.out.println(stacktrace);
        try {
            straboMicroLogger.getInstance().logSevere(stacktrace);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
