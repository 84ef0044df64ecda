/*
 * Clickable link that applies one of three policy actions to the MIB subtrees named in its
 * parameter string, for the domain currently selected in the GUI. The constructor parses the
 * parameters into an action, a confirmation text and a list of OIDs, and sets a lock icon for the
 * final and non-final actions. A click asks the user to confirm. The action then resolves each OID
 * to a MIB node and either marks every visible leaf and table beneath it final or not final, or
 * clears the node recursively. update enables the link only while a domain is selected.
 */
package com.telteno.fspmc.ui.av.settings;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTrap;
import DataFellows.TelteNo.mib.MIBTree;

import com.telteno.common.style.Style;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.GuiModeLink;
import com.telteno.fspms.api.policy.Policies;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public final class SettingsTreeActionLink extends GuiModeLink {
    ///// INSTANCE VARIABLES

    private final Action action;
    /**
     * Text shown to the user before the action runs, looked up as a resource from the second
     * parameter.
     */
    private final String confirmation;
    private final List<String> oids; // list of Strings (OIDs)

    ///// IMPLEMENTATION

    public SettingsTreeActionLink(
            final FspmcApi fspmc,
            final GuiMode ui,
            final FspmcView view,
            final String text,
            final String tooltip,
            final String params
    ) {
        super(fspmc, ui, view, text, tooltip);

        oids = new ArrayList<>(4); // list of Strings (OIDs)

        if (params == null) {
            throw new IllegalArgumentException(
                    "usage: (final|non-final|clear)," +
                            "<confirmation-ID>,(<oid>)*"
            );
        }

        // Tokens are split on commas; StringTokenizer drops empty tokens, so ",," between values
        // does not produce an empty OID.
        final StringTokenizer tokenizer =
                new StringTokenizer(params, ",");

        // At least three tokens are needed, so at least one OID must follow the action and
        // confirmation ID; for example, "clear,someId,a,b" gives action CLEAR, the resource text
        // for someId and the OIDs a and b.
        if (tokenizer.countTokens() < 3) {
            throw new IllegalArgumentException(
                    "usage: (final|non-final|clear)," +
                            "<confirmation-ID>,(<oid>)*"
            );
        }

        final String actionName = tokenizer.nextToken();
        // The action name is matched ignoring case.
        if (actionName.equalsIgnoreCase("final")) {
            action = Action.FINAL;
        }
        else if (actionName.equalsIgnoreCase("non-final")) {
            action = Action.NON_FINAL;
        }
        else if (actionName.equalsIgnoreCase("clear")) {
            action = Action.CLEAR;
        }
        else {
            throw new IllegalArgumentException(
                    "usage: (final|non-final|clear)," +
                            "<confirmation-ID>,(oid)*"
            );
        }

        final String confirmationId = tokenizer.nextToken();
        confirmation = getResourceString(confirmationId);

        while (tokenizer.hasMoreTokens()) {
            oids.add(tokenizer.nextToken());
        }

        // The clear action gets no icon here.
        if (action == Action.FINAL) {
            setIcon(Style.getCommonIcon("lock-closed-blue", 16));
        }
        else if (action == Action.NON_FINAL) {
            setIcon(Style.getCommonIcon("lock-open-blue", 16));
        }
    }

    ///// Action

    public void actionPerformed(
            final ActionEvent e
    ) {
        // Nothing happens unless the user confirms the text read in the constructor.
        if (fspmc.getGuiManager().userConfirmed(confirmation, 1)) {
            action.perform(fspmc, oids);
        }
    }

    public void update() {
        // The actions read the selected domain's id, so the link is disabled while no domain is
        // selected.
        final boolean enabled =
                fspmc.getGuiManager().getSelectedDomain() != null;
        setEnabled(enabled);
    }

    ///// INNER

    private enum Action {
        /**
         * Collects the OIDs of all visible leaves and tables under the node and marks them final
         * for the selected domain in one call.
         */
        FINAL {
            protected void performForNode(
                    final FspmcApi fspmc,
                    final MIBNode node,
                    final int mibVersion
            ) {
                final Policies policies = (Policies) fspmc.getBeanFactory()
                        .getBean(Policies.class);
                final List<String> list = new ArrayList<>();
                traverseSubTree(node, mibVersion, list);
                policies.setFinal(
                        fspmc.getGuiManager().getSelectedDomain().getId(),
                        list, true
                );
            }
        },

        /**
         * Same collection as FINAL, but the OIDs are marked not final.
         */
        NON_FINAL {
            protected void performForNode(
                    final FspmcApi fspmc,
                    final MIBNode node,
                    final int mibVersion
            ) {
                final Policies policies = (Policies) fspmc.getBeanFactory()
                        .getBean(Policies.class);
                final List<String> list = new ArrayList<>();
                traverseSubTree(node, mibVersion, list);
                policies.setFinal(
                        fspmc.getGuiManager().getSelectedDomain().getId(),
                        list, false
                );
            }
        },

        /**
         * Passes only the node's own OID and leaves the walk below it to the policies service.
         */
        CLEAR {
            protected void performForNode(
                    final FspmcApi fspmc,
                    final MIBNode node,
                    final int mibVersion
            ) {
                final Policies policies = (Policies) fspmc.getBeanFactory()
                        .getBean(Policies.class);
                policies.clearRecursively(
                        fspmc.getGuiManager().getSelectedDomain().getId(),
                        node.getOid()
                );
            }
        };

        ///// IMPLEMENTATION

        protected abstract void performForNode(
                final FspmcApi fspmc,
                final MIBNode node,
                final int mibVersion
        );

        /**
         * Depth-first walk that appends OIDs in child order; an invisible node hides its whole
         * subtree.
         */
        protected void traverseSubTree(
                final MIBNode node,
                final int mibVersion,
                final List<String> oids
        ) {
            if (!node.isVisible()) {
                return;
            }

            // Table entries and traps add nothing and are not descended into; a table itself is
            // added as one OID without visiting its entries.
            if (node instanceof MIBTableEntry) {
                return; // table entries are skipped
            }
            else if (node instanceof MIBLeaf ||
                    node instanceof MIBTable) {
                oids.add(node.getOid());
            }
            else if (node instanceof MIBTrap) {
                //ignore traps
            }
            else if (node instanceof MIBTree) {
                for (
                        Enumeration e = ((MIBTree) node).getChildren(mibVersion);
                        e.hasMoreElements();
                ) {
                    // Children are fetched for the given MIB version, the same one used to resolve
                    // the starting node.
                    traverseSubTree((MIBNode) e.nextElement(), mibVersion, oids);
                }
            }
        }

        /**
         * Each OID is resolved separately: an OID with no MIB, or no node for the current MIB
         * version, is skipped without notice, and each found node gets its own performForNode
         * call.
         */
        protected void perform(
                final FspmcApi fspmc,
                final List<String> oids
        ) {
            final MibManager mibManager = fspmc.getMibManager();
            for (
                    String oid : oids
            ) {
                final MIB mib = mibManager.getMib(oid);
                if (mib != null) {
                    final int mibVersion =
                            fspmc.getGuiManager().getCurrentMibVersion(mib);
                    final MIBNode node = mib.getNode(oid, mibVersion);
                    if (node != null) {
                        performForNode(fspmc, node, mibVersion);
                    }
                }
            }
        }

    }
}
