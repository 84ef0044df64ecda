package com.telteno.fsa.ad.ldap;

import com.telteno.common.lang.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LDAP URL class.
 */
public final class LdapUrl {
    /**
     * LDAPS prefix.
     */
    public static final String LDAPS_PREFIX = "LDAPS://";

    /**
     * LDAP prefix.
     */
    public static final String LDAP_PREFIX = "LDAP://";

    // Fields
    private String prefix = "";
    private String port = "";
    private String dn = "";

    private static final Pattern IP_V4_PATTERN = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    private static final Pattern IP_V6_PATTERN = Pattern.compile("[0-9a-fA-F]{0,4}(?::[0-9a-fA-F]{0,4}){2,7}");


    /**
     * Get LDAP prefix
     * @return prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Get port
     * @return port
     */
    public String getPort() {
        return port;
    }

    /**
     * Get DN
     * @return DN
     */
    public String getDn() {
        return dn;
    }

    /**
     * C'tor
     * @param url Url to parse
     */
    public LdapUrl(String url) {
        parseUrl(url);
    }

    /**
     * Get complete url
     * @return Url
     */
    public String getUrl() {
        String url = prefix + port;
        if (!StringUtils.isNullOrEmpty(dn))
            url += "/" + dn;
        return url;
    }

    @Override
    public String toString() {
        return getUrl();
    }

    /**
     * Validate URL 
     * @return true if valid url, false otherwise.
     */
    public boolean isValid() {
        return (!StringUtils.isNullOrEmpty(prefix) && !StringUtils.isNullOrEmpty(port));
    }

    /**
     * Validate URL (static)
     * @return true if valid url, false otherwise.
     */
    public static boolean isValid(String url) {
        LdapUrl lu = new LdapUrl(url);
        return lu.isValid();
    }

    /**
     * Check if provided address is IP address or not.
     * @param addr Address to check.
     * @return True if IP address, false otherwise.
     */
    public static boolean isIpAddress(String addr) {
        String s = (addr != null) ? addr.trim() : null;
        if (s != null && s.length() > 0) {
            // Strips a ":port" suffix so only the host part is matched.
            int idx = s.indexOf(':');
            if (idx >= 0 && idx == s.lastIndexOf(':')) {
                s = s.substring(0, idx).trim();
            }

            Matcher m = IP_V4_PATTERN.matcher(s);
            if (m.find()) {
                return true;
            } else {
                m = IP_V6_PATTERN.matcher(s);
                return m.find();
            }
        } else {
            return false;
        }
    }

    /**
     * Parsed URL is SSL.
     * @return True if SSL.
     */
    public boolean isSSL() {
        // An unparsable URL is never SSL, whatever its prefix.
        return isValid() && prefix.equalsIgnoreCase(LDAPS_PREFIX);
    }

    /**
     * Parsed URL (static)
     * @return True if SSL.
     */
    public static boolean isSSL(String url) {
        LdapUrl lu = new LdapUrl(url);
        return lu.isSSL();
    }

    private boolean parseUrl(String url) {
        if (StringUtils.isNullOrEmpty(url))
            return false;

        // Remove spaces
        //
        url = url.trim();
        if (StringUtils.isNullOrEmpty(url))
            return false;

        // Extract prefix
        //
        if (StringUtils.toUpperCase(url).startsWith(LDAP_PREFIX)) {
            prefix = url.substring(0, LDAP_PREFIX.length());
        }
        else if (StringUtils.toUpperCase(url).startsWith(LDAPS_PREFIX)) {
            prefix = url.substring(0, LDAPS_PREFIX.length());
        }

        // Remove prefix
        //
        if (prefix.length() > 0) {
            url = url.substring(prefix.length());
        }

        // Split host part and DN
        //
        int idx = url.indexOf('/');
        if (idx >= 0) {
            port = url.substring(0, idx).trim();
            dn = url.substring(idx + 1).trim();
            if (port.length() <= 0) {
                port = "localhost";
            }
        }
        else {
            port = url.trim();
        }

        // Default port ?
        //
        if (isValid() && !port.contains(":")) {
            port += (isSSL() ? ":636" : ":389");
        }

        return isValid();
    }

}
