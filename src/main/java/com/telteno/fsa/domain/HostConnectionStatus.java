/*
 * Maps a host's last connection time to one of three states, each carrying a Boolean flag: TRUE
 * for connected, FALSE for disconnected and null for a host with no recorded connection time.
 * getHostConnectionStatus derives the state from a time window, and toConnectionStatus turns a
 * flag back into its constant.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.fspms.api.domain.Host;

enum HostConnectionStatus {

	CONNECTED(Boolean.TRUE),

	DISCONNECTED(Boolean.FALSE),

	NEVER_CONNECTED(null);


	private final Boolean connected;


	HostConnectionStatus(Boolean connected) {
		this.connected = connected;
	}


	public Boolean getConnected() {
		return connected;
	}

    /** Get connection status of host.
     * 
     * @param host Host
     * @param time Current time
     * @param timeout Connection timeout
     *
     * @return Connection status
     */
    public static HostConnectionStatus getHostConnectionStatus(Host host, long time, long timeout) {
        Long lastConnectionTimeObj = host.getLastConnectionTime();
        if (lastConnectionTimeObj == null) {
            return HostConnectionStatus.NEVER_CONNECTED;
        } else {
            long lastConnectionTime = lastConnectionTimeObj.longValue();
            // A host counts as connected only if its last connection is strictly later than time
            // minus timeout; e.g. time 10000 and timeout 3000 give 7000, so 7500 is CONNECTED and
            // 7000 is DISCONNECTED.
            long expirationTime = time - timeout;
            return lastConnectionTime > expirationTime ? HostConnectionStatus.CONNECTED
                    : HostConnectionStatus.DISCONNECTED;
        }
    }

	public static HostConnectionStatus toConnectionStatus(Boolean connected) {
        for (HostConnectionStatus status : values()) {
			if (ObjectUtils.equal(status.getConnected(), connected)) {
				return status;
			}
		}

		// Reached only when no constant's flag equals the argument under ObjectUtils.equal.
		throw new RuntimeException("Connected = " + connected);
	}

}
