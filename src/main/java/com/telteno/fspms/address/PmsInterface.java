package com.telteno.fspms.address;

/**
 * The interfaces of the management server, each with the protocol its address takes.
 */
public enum PmsInterface {

    /** The interface the console connects to: HTTPS only. */
    ADMIN_INTERFACE("https://");

    private final String protocol;

    private PmsInterface(String protocol) {
        this.protocol = protocol;
    }

    /**
     * @return the protocol prefix of the interface's addresses, e.g. "https://"
     */
    public String getProtocol() {
        return protocol;
    }
}
