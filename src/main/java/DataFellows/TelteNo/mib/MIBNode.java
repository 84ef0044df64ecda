package DataFellows.TelteNo.mib;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A node of a MIB tree. Its OID is the parent's OID plus its id; a company node sits directly
 * under ENTERPRISES_OID. A node exists in a range of MIB versions. Besides the attributes defined
 * in the MIB (name, help text, visibility, editor and viewer classes, "User.*" properties), each
 * node has a mutable property map that the console also uses to store its own objects.
 */
public abstract class MIBNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The OID of the SNMP "enterprises" node, under which every company node sits. */
    public static final String ENTERPRISES_OID = "1.3.6.1.4.1";

    private final long id;
    private String name;
    private String helpText;
    private boolean visible = true;
    private String editorClassName;
    private String viewerClassName;
    private int firstVersion = 0;
    private int lastVersion = Integer.MAX_VALUE;
    private MIBTree parent;
    private MIB mib;
    private String oid;
    private transient Map<String, Object> properties;

    protected MIBNode(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** @return the last arc of the OID */
    public long getId() {
        return id;
    }

    /** @return the dotted OID of this node */
    public String getOid() {
        if (oid == null) {
            oid = (parent != null ? parent.getOid() : ENTERPRISES_OID) + "." + id;
        }
        return oid;
    }

    /** @return the display name */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the help text, or null */
    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    /** @return the parent node, or null for a company node */
    public MIBTree getParent() {
        return parent;
    }

    void setParent(MIBTree parent) {
        this.parent = parent;
        resetOid();
    }

    /** Forgets the computed OID of this node and its subtree. */
    void resetOid() {
        this.oid = null;
    }

    /** @return the MIB this node belongs to */
    public MIB getMib() {
        return mib;
    }

    void setMib(MIB mib) {
        this.mib = mib;
    }

    /** @return false if the MIB hides this node (and its subtree) from the user */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** @return true if this node and all its ancestors are visible */
    public boolean isShowing() {
        for (MIBNode node = this; node != null; node = node.getParent()) {
            if (!node.isVisible()) {
                return false;
            }
        }
        return true;
    }

    /** @return the class name of the editor the MIB names for this node, or null */
    public String getEditorClassName() {
        return editorClassName;
    }

    public void setEditorClassName(String editorClassName) {
        this.editorClassName = editorClassName;
    }

    /** @return the class name of the status viewer the MIB names for this node, or null */
    public String getViewerClassName() {
        return viewerClassName;
    }

    public void setViewerClassName(String viewerClassName) {
        this.viewerClassName = viewerClassName;
    }

    /**
     * Sets the MIB versions in which this node exists.
     *
     * @param firstVersion the first version that has the node
     * @param lastVersion the last version that has it (Integer.MAX_VALUE: every later version)
     */
    public void setVersions(int firstVersion, int lastVersion) {
        this.firstVersion = firstVersion;
        this.lastVersion = lastVersion;
    }

    /**
     * @return true if this node itself exists in the version (its ancestors are not checked); a
     *         negative version stands for the latest version of the MIB
     */
    boolean isInVersion(int version) {
        if (version < 0) {
            version = mib != null ? mib.getLatestVersion() : Integer.MAX_VALUE;
        }
        return version >= firstVersion && version <= lastVersion;
    }

    /** @return the property value, or null */
    public synchronized Object getProperty(String name) {
        return properties != null ? properties.get(name) : null;
    }

    /** Sets a property; a null value removes it. */
    public synchronized void setProperty(String name, Object value) {
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }

    /** @return the name */
    @Override
    public String toString() {
        return name;
    }
}
