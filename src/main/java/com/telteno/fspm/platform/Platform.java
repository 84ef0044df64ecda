package com.telteno.fspm.platform;

import java.io.Serializable;

/**
 * The operating system of a host: a platform id (1 = Windows NT family, 2 = Windows 9x family,
 * 3 = Linux, 0 = unknown), the system version (e.g. "5.1"), its type and its architecture.
 */
public final class Platform implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Platform id of the Windows NT family. */
    private static final int WINDOWS_NT_FAMILY = 1;
    /** Platform id of the Windows 9x family. */
    private static final int WINDOWS_9X_FAMILY = 2;
    /** Platform id of Linux. */
    private static final int LINUX = 3;

    /** Names of the extended platform ids 1..11 (index = id); null where there is none. */
    private static final String[] EXTENDED_NAMES = {
        null, "Windows 2000", "Windows 2000 Server", "Windows XP", "Windows Server 2003", null,
        "Windows 98", "Windows Me", "Windows Vista", "Windows Server 2008", "Windows Server 2008 R2",
        "Windows 7"
    };

    private final int id;
    private final String version;
    private final PlatformType type;
    private final PlatformArchitecture architecture;

    /**
     * @param id the platform id
     * @param version the system version, or null
     * @param type the platform type (null for unknown)
     * @param architecture the architecture (null for unknown)
     */
    public Platform(int id, String version, PlatformType type, PlatformArchitecture architecture) {
        this.id = id;
        this.version = version;
        this.type = type != null ? type : PlatformType.UNKNOWN;
        this.architecture = architecture != null ? architecture : PlatformArchitecture.UNKNOWN;
    }

    /** @return the system version, or null */
    public String getVersion() {
        return version;
    }

    public PlatformType getType() {
        return type;
    }

    public PlatformArchitecture getArchitecture() {
        return architecture;
    }

    /**
     * Maps a platform to a finer id that tells the system apart: 1 Windows 2000, 2 Windows 2000
     * Server, 3 Windows XP, 4 Windows Server 2003, 6 Windows 98, 7 Windows Me, 8 Windows Vista,
     * 9 Windows Server 2008, 10 Windows Server 2008 R2, 11 Windows 7; 5 for another version of a
     * known family, and 0 for any other platform.
     */
    public static int getExtendedPlatformId(int platformId, String platformVersion, PlatformType platformType) {
        boolean server = PlatformType.isServer(platformType);
        String v = platformVersion != null ? platformVersion.trim() : "";
        if (platformId == WINDOWS_NT_FAMILY) {
            if (v.equals("5.0")) {
                return server ? 2 : 1;
            } else if (v.equals("5.1")) {
                return 3;
            } else if (v.equals("5.2")) {
                return server ? 4 : 3;
            } else if (v.equals("6.0")) {
                return server ? 9 : 8;
            } else if (v.equals("6.1")) {
                return server ? 10 : 11;
            }
            return 5;
        } else if (platformId == WINDOWS_9X_FAMILY) {
            if (v.equals("4.10")) {
                return 6;
            } else if (v.equals("4.90")) {
                return 7;
            }
            return 5;
        }
        return 0;
    }

    /** @return the name of the system, e.g. "Windows XP" */
    @Override
    public String toString() {
        String name = EXTENDED_NAMES[getExtendedPlatformId(id, version, type)];
        if (name != null) {
            return name;
        }
        String family;
        if (id == WINDOWS_NT_FAMILY) {
            family = "Windows NT";
        } else if (id == WINDOWS_9X_FAMILY) {
            family = "Windows";
        } else if (id == LINUX) {
            family = "Linux";
        } else if (id == 0) {
            family = "Unknown platform";
        } else {
            family = "Platform " + id;
        }
        return version != null && version.length() > 0 ? family + " " + version : family;
    }
}
