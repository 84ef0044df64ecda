package com.telteno.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The program's error log: unexpected errors are written with a time stamp to System.err, which
 * can be redirected to a log file.
 */
public final class ErrorLog {

    /**
     * Redirects System.err to the end of the file (its folder is created when needed) and writes a
     * start line with the application info. If the file cannot be opened, System.err stays as it
     * is and the failure is logged there.
     */
    public static synchronized void setSystemErr(final File file, final String appInfo) {
        try {
            final File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create folder " + dir);
            }
            final PrintStream err = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
            System.setErr(err);
            err.println(timeStamp() + " " + appInfo + " started; Java " + System.getProperty("java.version") + ", "
                    + System.getProperty("os.name") + ' ' + System.getProperty("os.version"));
        } catch (IOException ex) {
            log(ex);
        }
    }

    /**
     * Writes the throwable with its stack trace.
     */
    public static synchronized void log(final Throwable throwable) {
        final PrintStream err = System.err;
        err.println(timeStamp() + " [" + Thread.currentThread().getName() + "]");
        throwable.printStackTrace(err);
        err.flush();
    }

    /**
     * Writes a message line.
     */
    public static synchronized void log(final String message) {
        final PrintStream err = System.err;
        err.println(timeStamp() + " [" + Thread.currentThread().getName() + "] " + message);
        err.flush();
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    private ErrorLog() {
    }
}
