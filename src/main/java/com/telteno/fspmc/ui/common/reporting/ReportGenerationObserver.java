package com.telteno.fspmc.ui.common.reporting;

/**
 * Told how a report generation goes, to show its progress.
 */
public interface ReportGenerationObserver {

    /**
     * The generation started; it will report progress at most progressMaximum times.
     */
    void reportGenerationStarted(int progressMaximum, String message);

    /**
     * The generation took one more step.
     */
    void reportGenerationProgressed(String message);

    /**
     * The generation ended, finished or not.
     */
    void reportGenerationStopped();
}
