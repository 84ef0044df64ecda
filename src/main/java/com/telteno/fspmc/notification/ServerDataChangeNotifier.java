package com.telteno.fspmc.notification;

/**
 * Informs attached components about server data changes.
 */
public interface ServerDataChangeNotifier {
    /**
     * Blocks until the data-change subscription is confirmed and may never return.
     */
    void waitForEventFlowEstablished();

    void addFspmsDataChangeListener(ServerDataChangeListener listener);

    void removeFspmsDataChangeListener(ServerDataChangeListener listener);
}
