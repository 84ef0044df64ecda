/*
 * Wraps a Host record for one Windows machine, found either inside a domain or standalone, and
 * fills its name, platform, IP and DNS fields from keyed values or from a bare platform id. It
 * also holds display state: the platform text, the last import date and result, installed products
 * and error codes. The outcome of the last import is stored in an IniFile section named by the
 * UTF-8 encoded WINS name: saveResult writes it and loadResult reads it back. The product
 * description is built lazily and cached, and every mutator that affects it calls notifyChanges to
 * drop the cache.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fspm.platform.PlatformArchitecture;
import com.telteno.fspm.platform.PlatformType;
import com.telteno.fspms.api.domain.Host;

import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

final class WindowsHost {

    // IniFile constants.
    static final String LAST_DATE       = "date";
    /**
     * Keys within a host's IniFile section; saveResult and loadResult must use the same ones.
     */
    static final String LAST_RESULT     = "importStatus";
    static final String LAST_PARAMETERS = "parameters";

    /**
     * Short date and short time in the default locale, used to render the millisecond timestamp
     * that saveResult stores.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(
        DateFormat.SHORT, DateFormat.SHORT);

    private boolean isSelected = false;

    private Host host = null;
    private Domain parent = null;

    // FSMA products.
    private final Map<String, String> products = new HashMap<String, String>();

    // Platform, etc.
    private String winsName = null;
    /**
     * Fallback text getFsmaVersion shows when there is no error; setProductNotInstalled replaces
     * it.
     */
    private String unknown = ResourceUtils.getResourceString("unknownHost");
    private String errorCode = null;
    private String ntErrorCode = null;
    private String errorMessage = null;
    private String ntErrorMessage = null;
    /**
     * Both stay empty until loadResult finds stored entries for this host.
     */
    private String lastDate = "";
    private String lastResult = "";

    private String platformName = "";
    private String platformVersion = "";

    // Lazily resolved display name of the platform.
    private String platform = null;

    // String describing the product(s) installed.
    private String fsmaProductDescription = null;

    // Not available === Not Applicable.
    static final String NA = "";

    // Hosts within domains.
    WindowsHost(Domain parent, String windowsName, String usernames, Host userHost) {
        this.parent = parent;
        host = userHost;

        // Decode windows host names which are in UTF-8.
        try {
            // If the name is not valid UTF-8, the exception is ignored and the raw string is used
            // unchanged.
            windowsName = UnicodeUtils.decodeFromUtf8(windowsName);
        } catch (UTFDataFormatException ignored) {}

        KeyTokenizer kt = new KeyTokenizer(usernames, windowsName);

        // The host fields are filled only from the values the tokenizer holds under the keys read
        // in defineValues.
        defineValues(kt);
    }

    // Domainless hosts
    WindowsHost(String windowsName, int platformId, Host domainlessHost) {
        parent = null; // Domainless.
        host = domainlessHost;
        // A domainless host has only its WINS name, so that name also serves as the host identity.
        this.winsName = windowsName;

        host.setHostIdentity(winsName);
        host.setWinsName(winsName);
        host.setPlatformId(IntegerUtils.asInteger(platformId));
        // Id 0 skips the resource lookup entirely; any other id goes through definePlatform with
        // an empty version.
        if (platformId == 0) {
            platformName = ResourceUtils.getResourceString("unknownPlatform");
        } else {
            platformName = definePlatform(platformId, "");
        }
        // Type and architecture are not derived from the id here, so they are always UNKNOWN for
        // domainless hosts.
        host.setPlatformType(PlatformType.UNKNOWN);
        host.setPlatformArchitecture(PlatformArchitecture.UNKNOWN);
    }

    private void defineValues(KeyTokenizer kt) {
        // winname is stored without a null check, so both the Host and winsName may end up null.
        String ref = kt.getValue("winname");

        host.setWinsName(ref);
        winsName = ref;

        ref = kt.getValue("osversion");
        if (ref != null) {
            host.setPlatformVersion(ref);
            platformVersion = ref;
        } else {
            platform = null; // Not available; we do NOT have platform!
        }

        ref = kt.getValue("ip");
        if (ref != null) {
            host.setIpAddressList(ref);
        }

        ref = kt.getValue("fqdn");
        if (ref != null) {
            host.setDnsNameList(ref);
        }

        ref = kt.getValue("ostype");
        if (ref != null) {
            try {
                // A non-numeric ostype is swallowed: the platform id is left unset and
                // platformName stays empty. For example, ostype "2" with osversion "5.1" looks up
                // "platform_2_5.1" first, then "platform_2".
                int platformId = IntegerUtils.parseInt(ref);
                host.setPlatformId(IntegerUtils.asInteger(platformId));
                platformName = definePlatform(platformId, platformVersion);
            } catch (FNumberFormatException ignored) {}
        } else {
            // We do not have the platform ID available.
            host.setPlatformId(null);
            // platformVersion is still "" here when osversion was missing, because it is only
            // assigned in the branch above.
            if (platformVersion.length() == 0) {
                platformName = ResourceUtils.getResourceString("unknownPlatform");
            } else {
                platformName = ResourceUtils.getResourceString("unknownPlatformWithVersion",
                    new Object[] { platformVersion });
            }
        }
    }

    void loadResult(final IniFile file) {
    	// The same encoding is used in both saveResult methods so the section names match.
    	String winsNameUnicode = winsName != null ? UnicodeUtils.encodeToUtf8(winsName) : null;
    	
        if (file.getString(winsNameUnicode, LAST_DATE) != null) {
            // The value is the millisecond count written by saveResult; a value that is not
            // numeric makes parseLong throw out of this method.
            long date = Long.parseLong(file.getString(winsNameUnicode, LAST_DATE));
            lastDate = DATE_FORMAT.format(new Date(date));
        }

        Object[] parameters = null;
        try {
            final String params = file.getUtf8String(winsNameUnicode, LAST_PARAMETERS);
            if (params != null) {
                // Parameters are split on commas because saveResult joins them with commas;
                // StringTokenizer skips empty tokens, so "a,,b" yields two parameters.
                final StringTokenizer st = new StringTokenizer(params, ",");
                parameters = new Object[st.countTokens()];

                int i = 0;
                while (st.hasMoreTokens()) {
                    parameters[i++] = st.nextElement();
                }
            }
        } catch (UTFDataFormatException ex) {
            ErrorLog.log(ex);
        }

        try {
            if (file.getUtf8String(winsNameUnicode, LAST_RESULT) != null) {
                // The stored result is either a numeric error code or a fatal-error text; both are
                // passed through localizeMessage.
                lastResult = ErrorMessage.localizeMessage(file.getUtf8String(winsNameUnicode, LAST_RESULT));
                if (parameters != null) {
                    // The localized text is run through preserveQuotes before it becomes a
                    // pattern. Its {n} placeholders are filled in order, so "Failed on {0}" with
                    // ["x"] gives "Failed on x".
                    MessageFormat form = new MessageFormat(MessageFormatUtils.preserveQuotes(lastResult));
                    lastResult = form.format(parameters);
                }
            }
        } catch (UTFDataFormatException ex) {
            ErrorLog.log(ex);
        }
    }

    /**
     * Records the current time, the error code as decimal text, and the optional message
     * parameters.
     */
    void saveResult(final IniFile file, final int errorCode, final String[] parameters) {
    	String winsNameUnicode = winsName != null ? UnicodeUtils.encodeToUtf8(winsName) : null;
    	
        file.setString(winsNameUnicode, LAST_DATE, Long.toString(System.currentTimeMillis()));
        file.setUtf8String(winsNameUnicode, LAST_RESULT, Integer.toString(errorCode));

        if (parameters != null) {
            // parameters[0] is read unconditionally, so a non-null array must have at least one
            // element. For example, {"a","b","c"} is stored as "a,b,c".
            String params = parameters[0];
            for (int i = 1; i < parameters.length; i++) {
                params += ',' + parameters[i];
            }
            file.setUtf8String(winsNameUnicode, LAST_PARAMETERS, params);
        } else {
            // Without parameters, any earlier entry is removed so that loadResult does not format
            // the new result with stale values.
            file.removeString(winsNameUnicode, LAST_PARAMETERS);
        }
    }

    void saveResult(final IniFile file, final String fatalError) {
    	String winsNameUnicode = winsName != null ? UnicodeUtils.encodeToUtf8(winsName) : null;

        file.setString(winsNameUnicode, LAST_DATE, Long.toString(System.currentTimeMillis()));
        // The fatal text is stored where an error code would go; loadResult localizes whichever
        // one it finds.
        file.setUtf8String(winsNameUnicode, LAST_RESULT, fatalError);
        file.removeString(winsNameUnicode, LAST_PARAMETERS);
    }

    String getName() {
        // The display name is whatever the Host's toString produces, not winsName.
        return host.toString();
    }

    String getWINSName() {
        return winsName;
    }
    
   /**
    * Sets hosts identity description.
    * If identity looks like an uid, uid is also set.
    * @param identity the identity to set
    */
    void setIdentity(final String identity) {
        host.setHostIdentity(identity);
        // The identity is always stored; the uid is set as well only when Host.looksLikeUid
        // accepts the string.
        if (Host.looksLikeUid(identity)) {
            host.setUid(identity);
        }
    }

    Host getHost() {
        return host;
    }

    String getPlatform() {
        return platformName;
    }

    /**
     * This lookup differs from definePlatform in its final fallback: the version-free unknown text
     * is used only when the version is empty. The result is cached in platform for later calls.
     */
    String getPlatformName() {
        if (platform == null) {
            platform = ResourceUtils.getOptionalResourceString("platform_"
                + host.getPlatformId() + '_' + platformVersion);

            // An empty string from the optional lookup is treated as no match, so the next key is
            // tried.
            if (platform.length() == 0) {
                platform = ResourceUtils.getOptionalResourceString("platform_"
                    + host.getPlatformId(), new Object[] { platformVersion });
            }

            if (platform.length() == 0) {
                if (platformVersion.length() == 0) {
                    platform = ResourceUtils.getResourceString("unknownPlatform");
                } else {
                    platform = ResourceUtils.getResourceString("unknownPlatformWithVersion",
                        new Object[] { platformVersion });
                }
            }
        }

        return platform;
    }

    String getPlatformVersion() {
        return platformVersion;
    }

    String getComment() {
        return (host.getComment() == null) ? "" : host.getComment();
    }

    String getLastDate() {
        return lastDate;
    }

    String getLastResult() {
        return lastResult;
    }

    void addProduct(String name, String version) {
        products.put(StringUtils.toLowerCase(name), version);
        notifyChanges();
    }

    Map getProducts() {
        // A read-only view over products, so later addProduct calls show through it; keys are
        // lower-cased names.
        return Collections.unmodifiableMap(products);
    }

    boolean hasProduct() {
        return false;
    }

    String getFsmaVersion() {
        // The cache is reset by notifyChanges.
        if (fsmaProductDescription == null) {
            if (hasProduct()) {
                fsmaProductDescription = "";
            } else if (errorCode != null && !errorCode.equals("0")) {
                fsmaProductDescription = ResourceUtils.getResourceString("unknownErrorDescription",
                    new Object[] { ErrorMessage.localizeMessage(errorCode) });
            } else if (ntErrorCode != null && !ntErrorCode.equals("0")) {
                fsmaProductDescription = ResourceUtils.getResourceString("unknownErrorDescription",
                    new Object[] { ErrorMessage.localizeNTErrorCode(ntErrorCode, ntErrorMessage) });
            } else {
                // Hosts in a domain whose software was not browsed get an empty description
                // instead of the fallback text.
                fsmaProductDescription = (parent == null || parent.isSoftwareBrowsed) ? unknown : "";
            }
        }

        return fsmaProductDescription;
    }

    void setError(String error) {
        errorCode = error;
        try {
            // If localization throws MissingResourceException, errorCode is still updated but
            // errorMessage keeps its previous value.
            errorMessage = ErrorMessage.localizeMessage(error);
        } catch (MissingResourceException e) {
            ErrorLog.log(e);
        }
        notifyChanges();
    }

    void setNTErrorCode(String rNTErrorCode) {
        ntErrorCode = rNTErrorCode;
        notifyChanges();
    }

    void setNTErrorMessage(String description) {
        ntErrorMessage = description;
        notifyChanges();
    }

    String getLocalizedMessage() {
        return errorMessage;
    }

    void setProductNotInstalled() {
        unknown = ResourceUtils.getResourceString("notInstalled");
        notifyChanges();
    }

    void notifyChanges() {
        // Clearing the cache makes the next getFsmaVersion call rebuild the description from the
        // current errors and products.
        fsmaProductDescription = null;
    }

    @Override
    public String toString() {
        return winsName;
    }

    private String definePlatform(int ostype, String osversion) {
        // Tries "platform_<type>_<version>", then "platform_<type>" with the version as an
        // argument, then the unknown-with-version text.
        String platform = ResourceUtils.getOptionalResourceString("platform_" + ostype + '_'
            + osversion);
        if (platform.length() == 0) {
            platform = ResourceUtils.getOptionalResourceString("platform_" + ostype,
                new Object[] { osversion });
        }
        if (platform.length() == 0) {
            platform = ResourceUtils.getResourceString("unknownPlatformWithVersion",
                new Object[] { osversion });
        }
        // Reached only when the unknown-with-version resource itself is empty; an empty osversion
        // on its own does not lead here.
        if (platform.length() == 0) {
            platform = ResourceUtils.getResourceString("unknownPlatform");
        }
        return platform;
    }

    String getDomainFileName() {
        if (parent != null) {
            return parent.getFileName();
        } else {
            // Domainless hosts share this fixed file name.
            return "fsii";
        }
    }
    
    boolean isSelected() {
    	return isSelected;
    }
    
    void setSelected(boolean value) {
    	isSelected = value;
    }
}
