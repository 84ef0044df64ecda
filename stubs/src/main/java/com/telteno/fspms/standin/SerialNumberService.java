/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.telteno.fspms.api.policy.SerialNumbers;

/**
 * Hands out the serial numbers of policy table rows (SerialNumbers): consecutive numbers, never
 * the same twice while the stand-in runs, starting after serialNumber.last of server.properties.
 * These number table rows; they are no licence or product serial numbers.
 */
final class SerialNumberService implements SerialNumbers {

    private final Object lock;
    private long lastSerialNumber;

    SerialNumberService(Object lock, long lastSerialNumber) {
        this.lock = lock;
        this.lastSerialNumber = lastSerialNumber;
    }

    public String getNextSerialNumber() {
        synchronized (lock) {
            return Long.toString(++lastSerialNumber);
        }
    }
}
