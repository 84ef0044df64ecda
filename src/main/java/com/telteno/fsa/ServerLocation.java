package com.telteno.fsa;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.Set;

/**
 * A server entry whose settings live in propStore under keys ending in ".fsms" plus the entry
 * index.
 */
public class ServerLocation {

    public static final String FSMS = ".fsms";

    public static final String COLON = ":";
    
    public static final String PACKAGE_POLLING_PERIOD = "fsa.comm.PackagePollingPeriod";
    public static final String PACKAGE_POLLING_PERIOD_RECOVERY = "fsa.comm.recovery.PackagePollingPeriod";

    private static Set<String> serverLocationPropertyNames = null;
    static {
    	// Loaded once per class. An empty list stops class initialization, because every rename
    	// and copy depends on it.
    	serverLocationPropertyNames = ResourceUtils.getResourceAsSet("ServerLocationPropertyNames.lst");
    	if (serverLocationPropertyNames.isEmpty()) {
    		throw new RuntimeException("FSA was built incorrectly: cannot find ServerLocationPropertyNames.lst file");
    	}
    }

    public static boolean isLocationProperty(final String name) {
        // The polling-period prefixes count as location properties even when they are not in the
        // list.
        return serverLocationPropertyNames.contains(name) || 
        			name.startsWith(PACKAGE_POLLING_PERIOD) ||
        			name.startsWith(PACKAGE_POLLING_PERIOD_RECOVERY);
    }

    public static String toString(String location, String alias, PropertiesStore propStore) {
        //if location is an URL, convert it into a nicer form
        if (location != null) {
            try {
                URL url = new URL(location);                
                StringBuilder buf = new StringBuilder();
                
                buf.append(propStore.getProperty("fsa.comm.defaultProtocol"));
                if (url.getHost() != null) {
                    buf.append(url.getHost());
                }
                if (url.getPort() != propStore.getIntProperty("fsa.comm.defaultPort") && url.getPort() != -1) {
                    buf.append(':');
                    buf.append(url.getPort());
                }
                if (url.getFile() != null && !url.getFile().equals("/")) {
                    buf.append(url.getFile());
                }
                location = buf.toString();
            } catch (MalformedURLException ignored) {				
			}
        }

        if (location == null) {
            location = "";
        }

        if (alias == null || alias.trim().length() == 0) {
            return location;
        } else {
            return ResourceUtils.getResourceString("toString", new Object[]{alias, location});
        }
    }

    private Properties properties = null;

    private final PropertiesStore propStore;
    private String location;
    private int current;

    public ServerLocation(PropertiesStore propStore, String location, int current) {
        this.propStore = propStore;
        this.location = location;
        this.current = current;
        // Normalizes at once, so stored locations always carry an explicit port.
        convertToNewFormat();
    }
    
    public ServerLocation(PropertiesStore propStore, int current) {
        this.propStore = propStore;
        this.current = current;
        location = this.propStore.getProperty("fsa.comm.fsms" + Integer.toString(current));
        convertToNewFormat();
    }

    public ServerLocation clone(int fsmsIndex) {
        // The constructor reads the location stored at fsmsIndex; it is then replaced by this
        // entry's location.
        ServerLocation newLocation = new ServerLocation(propStore, fsmsIndex);
        newLocation.location = this.location;
        copy(newLocation);
        return newLocation;
    }

    /**
     * Compares the given alias and location with this server location.
     * A missing stored alias or location is treated as an empty string, and the default protocol
     * is ignored on both sides.
     *
     * @param alias Server alias to compare
     * @param location Server location to compare
     * @return is the given location string(s) equal to our own locations
     */
    public boolean equals(String alias, String location) {
        String currentLocation = this.location;
        String currentAlias = getName();

        // if location is an URL, convert it into a nicer form
        if (currentLocation != null) {
            // Only the stored location is normalized. The given location just loses a
            // default-protocol prefix, matched case-insensitively, so it must already leave out
            // the default port and a bare "/" path to compare equal.
            currentLocation = removeDefaultHttpUrlParts(currentLocation);
            if (StringUtils.toLowerCase(currentLocation).startsWith(StringUtils.toLowerCase(propStore.getProperty("fsa.comm.defaultProtocol")))) {
                currentLocation = currentLocation.substring(propStore.getProperty("fsa.comm.defaultProtocol").length());
            }
        }

        if (currentAlias == null) {
            currentAlias = "";
        }

        if (currentLocation == null) {
            currentLocation = "";
        }

        if (StringUtils.toLowerCase(location).startsWith(StringUtils.toLowerCase(propStore.getProperty("fsa.comm.defaultProtocol")))) {
            location = location.substring(propStore.getProperty("fsa.comm.defaultProtocol").length());
        }

        // The alias comparison is case-sensitive.
        return currentAlias.equals(alias) && currentLocation.equals(location);
    }

    public String getServerLocationName() {
        return location;
    }

    public void setLocation(String newLocation) {
        location = newLocation;
        // Written straight to propStore under this entry's index, for example "fsa.comm.fsms3".
        propStore.setProperty("fsa.comm.fsms" + current, location);
    }

    public void setAlias(String alias) {
        if (properties == null) {
            properties = new Properties();
        }
        propStore.setProperty("fsa.comm.name.fsms" + current, alias);
    }

    public String getName() {
        return propStore.getProperty("fsa.comm.name.fsms" + Integer.toString(current));
    }

    public String toString() {
        return toString(getServerLocationName(), getName(), propStore);
    }

    public void setTempProperty(String propertyName, String defaultValue) {
        // Example: property "x" with current 2 is stored as "x.fsms2".
        propStore.setTempProperty(propertyName + ".fsms" + current, defaultValue);
    }

    public int getCurrentFsms() {
        return current;
    }

    public void setCurrentFsms(int current) {
        this.current = current;
    }

    public void remove() {
        for (String serverPropertyName : serverLocationPropertyNames) {
            propStore.removeProperty(serverPropertyName);
        }
    }

    public void saveTempProperties() {
        // Takes a snapshot of the listed properties so that saveProperties can write them back
        // later.
        properties = new Properties();
        for (String keyName : serverLocationPropertyNames) {
        	String value = propStore.getProperty(keyName);
        	if (value != null) {
        		properties.setProperty(keyName, value);
        	}
        }
    }

    public void saveProperties() {
        if (properties != null) {
            for (String keyName : serverLocationPropertyNames) {
            	String value = properties.getProperty(keyName);
            	if (value != null) {
            		propStore.setProperty(keyName, value);
            	}
            }
            // The snapshot is cleared, so it is written back only once.
            properties = null;
        }
    }

    public void copy(ServerLocation copy) {
        // Does nothing unless saveTempProperties has taken a snapshot.
        if (properties != null) {
            if (copy.properties == null) {
                copy.properties = new Properties();
            }

            for (String keyName : serverLocationPropertyNames) {
            	String value = properties.getProperty(keyName);
            	if (value != null) {
            		propStore.setProperty(keyName, value);
	                // The nickname is written back to propStore but not carried into the copy, so
	                // the new entry keeps its own name.
	                if (!keyName.equals("fsa.comm.name")) {
	                    // do not copy nickname
	                    copy.properties.setProperty(keyName, value);
	                }
            	}
            }
        }
    }

    // normalizes the stored location to protocol, host and port
    private void convertToNewFormat() {
        location = addMissingHttpUrlParts(location);
    }

    /**
     * Takes location as String and converts it into URL object. The result is built from the default protocol,
     * the host and the port; the default port is used if none is given.
     * Return String in URL format.
     */
    private String addMissingHttpUrlParts(String location) {
        try {
            URL url = new URL(location);
            StringBuilder buf = new StringBuilder();
            buf.append(propStore.getProperty("fsa.comm.defaultProtocol"));
            buf.append(url.getHost());
            if (url.getPort() == -1) { // port is not there in url so we use default port.
                buf.append(COLON);
                buf.append(propStore.getProperty("fsa.comm.defaultPort"));
            } else { // we have 'custom' port number - use it and don't change it.
                buf.append(COLON);
                buf.append(url.getPort());
            }
            return buf.toString();
        } catch (MalformedURLException m) {
            return location;  //return what got as input.
        }
    }

    /**
     * Takes location as String and converts it into URL object, leaving out the default port and an empty path.
     * Returns the input unchanged if it is not a valid URL.
     *
     * @param currentLocation Server location.
     * @return the location without its default parts.
     */
    private String removeDefaultHttpUrlParts(String currentLocation) {
        try {
            URL url = new URL(currentLocation);
            StringBuilder buf = new StringBuilder();

            buf.append(propStore.getProperty("fsa.comm.defaultProtocol"));
            if (url.getHost() != null) {
                buf.append(url.getHost());
            }
            if (url.getPort() != propStore.getIntProperty("fsa.comm.defaultPort") && url.getPort() != -1) {  // if not default, use custom port.
                buf.append(':');
                buf.append(url.getPort());
            }
            if (url.getFile() != null && !url.getFile().equals("/")) {
                buf.append(url.getFile());
            }
            currentLocation = buf.toString();
        } catch (MalformedURLException ignored) {				
		}
        return currentLocation;
    }
}
