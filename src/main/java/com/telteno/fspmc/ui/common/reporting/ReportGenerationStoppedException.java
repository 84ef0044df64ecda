package com.telteno.fspmc.ui.common.reporting;

/**
 * Report generation stopped because rendering failed; the user has been told the cause already.
 */
final class ReportGenerationStoppedException extends Exception {

    private static final long serialVersionUID = 1L;

    ReportGenerationStoppedException(Throwable cause) {
        super(cause);
    }
}
