package com.telteno.fsavns.service;

/**
 * Names under which the firewall services table shows the well-known IP protocols
 * (6 TCP, 17 UDP, 1 ICMP).
 */
public final class ServicesTableConstants {

    public static final String TCP_PROTOCOL_NAME = "TCP";

    public static final String UDP_PROTOCOL_NAME = "UDP";

    public static final String ICMP_PROTOCOL_NAME = "ICMP";

    private ServicesTableConstants() {
    }
}
