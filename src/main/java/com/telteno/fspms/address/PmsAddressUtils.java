package com.telteno.fspms.address;

import com.telteno.common.net.DnsNameUtils;
import com.telteno.common.net.IpAddressUtils;

import java.util.Locale;

/**
 * Checks addresses of the management server.
 */
public final class PmsAddressUtils {

    private static final int MAX_PORT = 65535;

    private PmsAddressUtils() {
    }

    /**
     * Tells whether the text is an address of the server's interface:
     * {@code [protocol]host[:port][/path]}, where the protocol, if given, is the interface's (in
     * any case), the host is a DNS name or an IPv4 address, the port is 1 to 65535 and the path
     * has no spaces.
     */
    public static boolean isPmsAddressValid(String address, PmsInterface pmsInterface) {
        if (address == null) {
            return false;
        }
        String rest = address.trim();
        String protocol = pmsInterface.getProtocol();
        if (rest.toLowerCase(Locale.ROOT).startsWith(protocol)) {
            rest = rest.substring(protocol.length());
        } else if (rest.contains("://")) {
            return false;
        }
        int slash = rest.indexOf('/');
        String path = slash >= 0 ? rest.substring(slash) : "";
        String hostAndPort = slash >= 0 ? rest.substring(0, slash) : rest;
        for (int i = 0; i < path.length(); i++) {
            if (Character.isWhitespace(path.charAt(i)) || Character.isISOControl(path.charAt(i))) {
                return false;
            }
        }
        int colon = hostAndPort.indexOf(':');
        String host = colon >= 0 ? hostAndPort.substring(0, colon) : hostAndPort;
        if (colon >= 0 && !isValidPort(hostAndPort.substring(colon + 1))) {
            return false;
        }
        return IpAddressUtils.isValidIpAddress(host) || DnsNameUtils.isValidDnsName(host);
    }

    private static boolean isValidPort(String port) {
        if (port.length() == 0 || port.length() > 5) {
            return false;
        }
        for (int i = 0; i < port.length(); i++) {
            if (port.charAt(i) < '0' || port.charAt(i) > '9') {
                return false;
            }
        }
        int value = Integer.parseInt(port);
        return value >= 1 && value <= MAX_PORT;
    }
}
