package com.telteno.fspmc.ui.common.reporting;

import com.telteno.fsa.SessionRunnable;

/**
 * One run of report generation, run on its own session thread. The report types and renderers
 * check it between their steps, and the user (or a renderer) can cancel it.
 */
public interface ReportGeneration extends SessionRunnable {

    /**
     * Stops the calling thread with ThreadDeath when the run has been canceled; the run catches it
     * and cleans up.
     */
    void checkCanceled() throws ThreadDeath;
}
