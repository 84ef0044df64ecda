package com.telteno.fspmc;

import java.io.File;

/**
 * Interface implemented by the main application class.
 */
public interface FspmcApplication {
    void start(String[] args, File fspmcHome);

    /**
     * Terminates the JVM with the code's value, optionally writing persistent properties before
     * exiting.
     */
    void exit(FspmcExitCode code, boolean saveSessionProperties);
}
