/*
 * Reads table-row-chooser properties from one MIB node to decide whether a link to a related table
 * is shown and what it says. The place string picks which per-location visibility flag is read.
 * The link text comes from the name of another MIB node, or from a resource string when that node
 * can't be found.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

public final class EditTableLinkHelper {

    private final FsaPrivateApi fsa;
    private final MIBNode mibNode;
    private final String place;

    public EditTableLinkHelper(FsaPrivateApi fsa, MIBNode mibNode, String place) {
        this.fsa = fsa;
        this.mibNode = mibNode;
        this.place = place;
    }

    public boolean isEditTableLinkVisible() {
        // Visible only when the table oid property is a String and the place-specific flag reads
        // "true" (case-insensitive). A missing flag becomes "null" via String.valueOf, which gives
        // false.
        return (getTableOid() != null)
                && Boolean.valueOf(String.valueOf(mibNode.getProperty("User.tableRowChooser." + place + ".showEditTableLink")));
    }

    public String getTableOid() {
        Object propValue = this.mibNode.getProperty("User.tableRowChooser.tableOid");
        // A value of any other type counts as absent.
        return (propValue instanceof String) ? (String) propValue : null;
    }

    public String getEditTableLinkText() {
        // Read-only sessions use the view property and the "viewTable" fallback; other sessions
        // use the edit ones.
        boolean readOnlyMode = this.fsa.getSessionManager().isReadOnlyMode();
        String propName = readOnlyMode ? "User.tableRowChooser.viewTableLinkNameOid"
                : "User.tableRowChooser.editTableLinkNameOid";
        Object propValue = this.mibNode.getProperty(propName);
        if(propValue instanceof String) {
            String linkNameNodeOid = (String) propValue;
            // The property holds an oid. The link text is that node's name in the latest version
            // of its MIB.
            MIB mib = fsa.getMibManager().getMib(linkNameNodeOid);
            if (mib != null) {
                MIBNode node = mib.getNode(linkNameNodeOid, mib.getLatestVersion());
                if (node != null) {
                    return node.getName();
                }
            }
        }
        // Used when the property isn't a String, or when the MIB or node lookup returns null.
        return ResourceUtils.getResourceString(LeafEditorComponent.class,
                readOnlyMode ? "viewTable" : "editTable");
    }
}
