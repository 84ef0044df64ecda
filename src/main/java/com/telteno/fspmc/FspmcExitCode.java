package com.telteno.fspmc;

/**
 * FspmcExitCode contains all possible values of exit codes.
 */
public enum FspmcExitCode {
    /**
     * Each value becomes the process exit status passed to System.exit.
     */
    OK(0),
    INTERNAL_ERROR(100),
    NO_GRAPHIC_ENVIRONMENT(101),
    AUTHENTICATION_FAILED(102);


    private final int codeValue;

    FspmcExitCode(int codeValue) {
        this.codeValue = codeValue;
    }

    public int getCodeValue() {
        return codeValue;
    }
}
