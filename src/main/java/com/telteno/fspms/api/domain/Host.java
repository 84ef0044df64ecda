package com.telteno.fspms.api.domain;

import com.telteno.fspm.platform.Platform;
import com.telteno.fspm.platform.PlatformArchitecture;
import com.telteno.fspm.platform.PlatformType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A managed host: a leaf of the domain tree. It is known by its identity, which is either a name
 * typed by the administrator or the UID that the host's agent made for itself. Besides its names
 * and addresses (as the host reported them) it carries its platform, the time it last reported,
 * its custom properties and the cached values of the status items the console registered.
 * <p>
 * A UID is 32 hexadecimal digits (128 bits), written plain or in the 8-4-4-4-12 groups of a UUID.
 */
public class Host extends Domain {

    private static final long serialVersionUID = 1L;

    private static final Pattern UID_PATTERN =
        Pattern.compile("[0-9a-fA-F]{32}|[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /** Characters that separate the entries of the DNS name and IP address lists. */
    private static final String LIST_SEPARATORS = "[,;\\s]+";

    private String hostIdentity;
    private String uid;
    private String winsName;
    private String dnsNameList;
    private String ipAddressList;
    private Integer platformId = Integer.valueOf(0);
    private String platformVersion;
    private PlatformType platformType;
    private PlatformArchitecture platformArchitecture;
    private Long lastConnectionTime;
    private boolean fullStatus;
    private final HashMap<String, String> customProperties = new HashMap<String, String>();
    private final HashMap<String, String> statusInfo = new HashMap<String, String>();

    public Host() {
    }

    /**
     * Copies the id and all the data, not the parent.
     */
    public Host(Host copyFrom) {
        super(copyFrom);
        this.hostIdentity = copyFrom.hostIdentity;
        this.uid = copyFrom.uid;
        this.winsName = copyFrom.winsName;
        this.dnsNameList = copyFrom.dnsNameList;
        this.ipAddressList = copyFrom.ipAddressList;
        this.platformId = copyFrom.platformId;
        this.platformVersion = copyFrom.platformVersion;
        this.platformType = copyFrom.platformType;
        this.platformArchitecture = copyFrom.platformArchitecture;
        this.lastConnectionTime = copyFrom.lastConnectionTime;
        this.fullStatus = copyFrom.fullStatus;
        this.customProperties.putAll(copyFrom.customProperties);
        this.statusInfo.putAll(copyFrom.statusInfo);
    }

    /**
     * @return true if the text has the shape of a UID: hexadecimal digits and hyphens only, with
     *         32 digits
     */
    public static boolean looksLikeUid(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        return trimmed.matches("[0-9a-fA-F-]+") && trimmed.replace("-", "").length() == 32;
    }

    /**
     * @return true if the text is a UID: 32 hexadecimal digits, plain or in UUID groups
     */
    public static boolean isValidUid(String text) {
        return text != null && UID_PATTERN.matcher(text).matches();
    }

    /**
     * @return the identity, or null for a host not given one yet
     */
    public String getHostIdentity() {
        return hostIdentity;
    }

    public void setHostIdentity(String hostIdentity) {
        this.hostIdentity = hostIdentity;
    }

    /**
     * @return the UID the host's agent reported, or null
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return true if the identity is the host's UID; such an identity cannot be edited
     */
    public boolean isUidUsedAsIdentity() {
        return uid != null && uid.equalsIgnoreCase(hostIdentity);
    }

    /**
     * @return the Windows (NetBIOS) name, or null
     */
    public String getWinsName() {
        return winsName;
    }

    public void setWinsName(String winsName) {
        this.winsName = winsName;
    }

    /**
     * @return the DNS names, separated by commas, or null
     */
    public String getDnsNameList() {
        return dnsNameList;
    }

    public void setDnsNameList(String dnsNameList) {
        this.dnsNameList = dnsNameList;
    }

    /**
     * @return the IP addresses, separated by commas, or null
     */
    public String getIpAddressList() {
        return ipAddressList;
    }

    public void setIpAddressList(String ipAddressList) {
        this.ipAddressList = ipAddressList;
    }

    /**
     * @return the platform id (0 unknown, the default; 1 Windows NT family, 2 Windows 9x family,
     *         ...), or null if it was set so
     */
    public Integer getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Integer platformId) {
        this.platformId = platformId;
    }

    /**
     * @return the version of the operating system, e.g. "5.1", or null
     */
    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    /**
     * @return the platform type, or null if not known
     */
    public PlatformType getPlatformType() {
        return platformType;
    }

    public void setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
    }

    /**
     * @return the processor architecture, or null if not known
     */
    public PlatformArchitecture getPlatformArchitecture() {
        return platformArchitecture;
    }

    public void setPlatformArchitecture(PlatformArchitecture platformArchitecture) {
        this.platformArchitecture = platformArchitecture;
    }

    /**
     * @return the operating system of the host (id 0 when the platform id is not known)
     */
    public Platform getPlatform() {
        return new Platform(platformId != null ? platformId.intValue() : 0, platformVersion, platformType,
                platformArchitecture);
    }

    /**
     * @return the custom properties (id to value) the host reported; the live map
     */
    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    /**
     * @return the value of the custom property, or null
     */
    public String getCustomProperty(String propertyId) {
        return customProperties.get(propertyId);
    }

    @Override
    public Long getLastConnectionTime() {
        return lastConnectionTime;
    }

    /**
     * @param lastConnectionTime ms since the epoch, or null if the host never reported
     */
    public void setLastConnectionTime(Long lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    @Override
    public String getStatusInfo(String oid) {
        return statusInfo.get(oid);
    }

    /**
     * Sets a cached status value; null removes it. Done by the server.
     */
    public void setStatusInfo(String oid, String value) {
        if (value == null) {
            statusInfo.remove(oid);
        } else {
            statusInfo.put(oid, value);
        }
    }

    @Override
    public boolean isFullStatus() {
        return fullStatus;
    }

    public void setFullStatus(boolean fullStatus) {
        this.fullStatus = fullStatus;
    }

    @Override
    public List<Host> getDescendantHosts(List<Host> hosts) {
        List<Host> result = super.getDescendantHosts(hosts);
        result.add(this);
        return result;
    }

    @Override
    public void accept(DomainVisitor visitor) {
        visitor.visitHost(this);
    }

    @Override
    public Domain cloneForUpdate() {
        return new Host(this);
    }

    /**
     * @return the display name: the name if set, else the WINS name, the first DNS name, the first
     *         IP address or the identity (the first that is known), else an empty text
     */
    @Override
    public String toString() {
        String text = getName();
        if (isEmpty(text)) {
            text = winsName;
        }
        if (isEmpty(text)) {
            text = firstEntry(dnsNameList);
        }
        if (isEmpty(text)) {
            text = firstEntry(ipAddressList);
        }
        if (isEmpty(text)) {
            text = hostIdentity;
        }
        return text != null ? text : "";
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    private static String firstEntry(String list) {
        if (list == null) {
            return null;
        }
        for (String entry : list.split(LIST_SEPARATORS)) {
            if (entry.length() > 0) {
                return entry;
            }
        }
        return null;
    }
}
