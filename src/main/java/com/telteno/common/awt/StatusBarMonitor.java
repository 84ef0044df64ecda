package com.telteno.common.awt;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * Shows status texts and the progress of running tasks in a status bar panel. Several tasks may
 * run at once; the one started last is shown. With no task running, the last status text is shown.
 * <p>
 * Each start method returns a handle for the task, to pass to the other methods; handles of tasks
 * already finished or cancelled are ignored. The methods may be called from any thread.
 */
public class StatusBarMonitor {

    /** A task's progress. */
    private static final class Progress {
        String message;
        /** The value at which the bar is full; 0 for an animated bar of unknown length. */
        final int maximum;
        /** Whether the value starts again from 0 when it reaches the maximum. */
        final boolean cyclic;
        int value;

        Progress(String message, int maximum, boolean cyclic) {
            this.message = message;
            this.maximum = maximum;
            this.cyclic = cyclic;
        }
    }

    private final JComponent statusBar;
    private final JComponent container;
    private final FLabel messageLabel = new FLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();

    /** Running tasks, the latest last. Guarded by this. */
    private final List<Progress> progresses = new ArrayList<Progress>();
    /** Guarded by this. */
    private String status;

    /**
     * @param statusBar the panel to show the texts and progress in; its layout is replaced
     * @param container the component that holds the status bar and is laid out again when the
     *            status bar's content changes
     */
    public StatusBarMonitor(JComponent statusBar, JComponent container) {
        this.statusBar = statusBar;
        this.container = container;
        progressBar.setVisible(false);
        statusBar.setLayout(new BorderLayout(8, 0));
        statusBar.add(messageLabel, BorderLayout.CENTER);
        statusBar.add(progressBar, BorderLayout.EAST);
    }

    /**
     * Starts a task whose progress goes from 0 to the maximum.
     */
    public Object startProgress(String message, int maximum) {
        return start(new Progress(message, Math.max(maximum, 1), false));
    }

    /**
     * Starts a task of unknown length, shown as an animated bar.
     */
    public Object startInfiniteProgress(String message) {
        return start(new Progress(message, 0, false));
    }

    /**
     * Starts a task of unknown length whose bar fills in the given number of incProgress steps
     * and then starts again from empty.
     */
    public Object startInfiniteProgress(String message, int period) {
        if (period <= 0) {
            return startInfiniteProgress(message);
        }
        return start(new Progress(message, period, true));
    }

    public void setProgress(Object progressId, int value) {
        synchronized (this) {
            Progress progress = find(progressId);
            if (progress == null) {
                return;
            }
            progress.value = limit(progress, value);
        }
        refresh();
    }

    public void setProgress(Object progressId, String message, int value) {
        synchronized (this) {
            Progress progress = find(progressId);
            if (progress == null) {
                return;
            }
            progress.message = message;
            progress.value = limit(progress, value);
        }
        refresh();
    }

    /**
     * @return the task's current value, or 0 for a task that is not running
     */
    public synchronized int getProgress(Object progressId) {
        Progress progress = find(progressId);
        return progress == null ? 0 : progress.value;
    }

    public void incProgress(Object progressId) {
        incProgress(progressId, 1);
    }

    /**
     * Adds the amount (which may be negative) to the task's value.
     */
    public void incProgress(Object progressId, int amount) {
        synchronized (this) {
            Progress progress = find(progressId);
            if (progress == null) {
                return;
            }
            progress.value = limit(progress, progress.value + amount);
        }
        refresh();
    }

    public void setProgressMessage(Object progressId, String message) {
        synchronized (this) {
            Progress progress = find(progressId);
            if (progress == null) {
                return;
            }
            progress.message = message;
        }
        refresh();
    }

    /**
     * Ends a task that has completed.
     */
    public void finishProgress(Object progressId) {
        remove(progressId);
    }

    /**
     * Ends a task that has stopped before completing.
     */
    public void cancelProgress(Object progressId) {
        remove(progressId);
    }

    /**
     * Sets the text shown while no task runs; null or "" clears it.
     */
    public void showStatus(String status) {
        synchronized (this) {
            this.status = status;
        }
        refresh();
    }

    private Object start(Progress progress) {
        synchronized (this) {
            progresses.add(progress);
        }
        refresh();
        return progress;
    }

    private void remove(Object progressId) {
        synchronized (this) {
            progresses.remove(find(progressId));
        }
        refresh();
    }

    /** Must be called holding the lock. */
    private Progress find(Object progressId) {
        for (Progress progress : progresses) {
            if (progress == progressId) {
                return progress;
            }
        }
        return null;
    }

    private static int limit(Progress progress, int value) {
        if (progress.maximum == 0) {
            return Math.max(0, value);
        }
        if (progress.cyclic) {
            return ((value % progress.maximum) + progress.maximum) % progress.maximum;
        }
        return Math.max(0, Math.min(value, progress.maximum));
    }

    /**
     * Shows the current state in the status bar, on the event dispatch thread.
     */
    private void refresh() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            public void run() {
                String text;
                int maximum = 0;
                int value = 0;
                boolean running;
                synchronized (StatusBarMonitor.this) {
                    running = !progresses.isEmpty();
                    if (running) {
                        Progress shown = progresses.get(progresses.size() - 1);
                        text = shown.message;
                        maximum = shown.maximum;
                        value = shown.value;
                    } else {
                        text = status;
                    }
                }
                messageLabel.setText(text == null || text.isEmpty() ? " " : text);
                progressBar.setVisible(running);
                if (running) {
                    progressBar.setIndeterminate(maximum == 0);
                    if (maximum > 0) {
                        progressBar.setMaximum(maximum);
                        progressBar.setValue(value);
                    }
                }
                statusBar.revalidate();
                container.revalidate();
                container.repaint();
            }
        });
    }
}
