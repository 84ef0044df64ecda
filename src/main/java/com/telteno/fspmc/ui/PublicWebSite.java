/*
 * Builds locale-dependent URIs for the online help and the software downloads pages. The Site enum
 * maps a locale's language code to a site prefix and a download address, and falls back to English
 * when no language matches. Help links join that prefix with the running version and a resource
 * name. A URISyntaxException is rethrown unchecked, so callers never handle a checked exception.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.lang.ClassUtils;
import com.telteno.commons.java.util.version.FscVersion;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public final class PublicWebSite {

	/**
	 * Each constant holds a language code compared with Locale.getLanguage(), a prefix inserted
	 * into help URLs and a fixed download address.
	 */
	private enum Site {
		English("en", "en_EMEA", "http://www.vendor.example/en/web/business_global/support/downloads"),
		German("de", "de_DE", "http://www.vendor.example/de/web/business_de/support/downloads"),
		French("fr", "fr_FR", "http://www.vendor.example/fr/web/business_fr/support/downloads"),
		Japanese("ja", "ja_JP", "http://www.vendor.example/ja/web/business_jp/support/downloads");
		
		private final String language;
		private final String sitePrefix;
		private final String downloadSoftwareUrl;
		
		private Site(String language, String sitePrefix, String downloadSoftwareUrl) {
			this.language = language;
			this.sitePrefix = sitePrefix;
			this.downloadSoftwareUrl = downloadSoftwareUrl;
		}
		
		public String getSitePrefix() {
			return sitePrefix;
		}
		
		public String getDownloadSoftwareUrl() {
			return downloadSoftwareUrl;
		}
		
		/**
		 * Scans the constants in declaration order. A locale whose language matches none of them,
		 * such as "es", gets English, so the result is never null.
		 */
		public static Site getSite(Locale locale) {
			String userLanguage = locale.getLanguage();
			
			for (Site site : Site.values()) {
				if (site.language.equals(userLanguage)) {
					return site;
				}
			}
			
			return English;
		}
		
	}
	
	public static URI getOnlineHelpLink(Locale locale) {
		return createOnlineHelpLink(locale, "index.html");
	}
	
	public static URI getUpstreamReportingDescriptionLink(Locale locale) {
		return createOnlineHelpLink(locale, "upstream-reporting.html");
	}
	
	private static URI createOnlineHelpLink(Locale locale, String resourceName) {
		try {
			FscVersion version = FscVersion.versionOf(ClassUtils.thisClass());
			
			StringBuilder builder = new StringBuilder();
			builder.append("http://www.vendor.example/");
			builder.append(Site.getSite(locale).getSitePrefix());
			builder.append("/downloads/documentation/online-help/pm/");
			// Major and minor version strings are joined with a trailing "0", so major "8" and
			// minor "2" give the path segment "820".
			builder.append(version.getMajorVersionString()).append(version.getMinorVersionString()).append("0");
			builder.append('/').append(resourceName);
			
			return new URI(builder.toString());
		} catch (URISyntaxException ex) {
			throw new RuntimeException(ex);
		}

	}
	
	public static URI getSoftwareDownloadsLink(Locale locale) {
		try {
			return new URI(Site.getSite(locale).getDownloadSoftwareUrl());
		} catch (URISyntaxException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	private PublicWebSite() {}

	
}
