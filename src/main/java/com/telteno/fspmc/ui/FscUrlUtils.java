/*
 * Builds and checks URIs by appending a page to a fixed vendor site prefix.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.lang.StringUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public abstract class FscUrlUtils {
    public static URI createFscUri(String page) {
        return URI.create("http://www.vendor.example" + page);
    }

    /**
     * False for null or empty input; otherwise true only if prefix plus page parses and keeps the
     * same host, so a page beginning with a letter lengthens the host and fails.
     */
    public static boolean isValidFscUrl(String page) {
        if (StringUtils.isNullOrEmpty(page)) {
            return false;
        }

        try {
            URL url = new URL("http://www.vendor.example" + page);
            return url.getHost().equals("www.vendor.example");
        } catch (MalformedURLException e) {
            return false;
        }
    }

}
