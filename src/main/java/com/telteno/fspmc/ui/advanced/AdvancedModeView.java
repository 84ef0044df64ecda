/*
 * Abstract base for advanced-mode pages that stacks a heading, a separator and a content panel
 * holding a horizontal split pane, with the shared editor pane on its right. Subclasses supply
 * `initSync`, the current MIB node and table row, and the editor name accessors. Whenever the view
 * becomes current, the domain selection changes or the MIB set is updated, it rebuilds a
 * product-OID-to-MIB-version map for the selected domain and calls `update`. Editor refreshes run
 * either at once on the event thread or debounced through a one-shot timer.
 */
package com.telteno.fspmc.ui.advanced;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.WizardLayout;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.style.Style;
import com.telteno.fsa.mib.MibListener;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.advanced.editor.EditorPane;
import com.telteno.fspmc.ui.av.SinglePageView;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JSplitPane;
import javax.swing.Timer;

import org.w3c.dom.Element;

public abstract class AdvancedModeView extends SinglePageView {

    private final FPanel mainPanel;
    private final FPanel contentPanel;
    private final FSplitPane splitPane;
    private final EditorPane editorPane;
    private final Timer editorUpdateTimer;
    private final WizardLayout contentPanelLayout = new WizardLayout();
    /**
     * One entry per product OID; when several MIBs share a product, the one that comes last in
     * `getMibs` order wins, because `put` overwrites.
     */
    private Map<String, Integer> productOidToProductVersionMap = new HashMap<>();

    protected final DomainTree domainTree;
    private MibListener mibListener;

    protected AdvancedModeView(final FspmcApi fspmc, final GuiMode ui, final Element tabNode) {
        super(fspmc, ui, tabNode);

        this.domainTree = fspmc.getBeanFactory().getBean(DomainTree.class);
        this.editorPane = new EditorPane(fspmc, this);
        this.editorUpdateTimer = createEditorUpdateTimer();

        // The left side starts empty and is filled through `getSplitPane`; a resize weight of 0
        // gives all extra width to the editor on the right.
        splitPane = new FSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, null, editorPane.getContainer());
        splitPane.setResizeWeight(0);

        contentPanel = new FPanel(contentPanelLayout);
        contentPanel.add(splitPane);

        FSeparator separator = new FSeparator(true, Style.BORDER_COLOR, 1);

        mainPanel = new FPanel(new FGridBagLayout());
        mainPanel.add(getPageHeading(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        mainPanel.add(separator, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));
        // Only the content row has vertical weight, so it absorbs all height beyond the heading
        // and separator.
        mainPanel.add(contentPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
    }

    @Override
    public FPanel getComponent() {
        return mainPanel;
    }

    @Override
    public void initUi(final Element tabNode) {
        super.initUi(tabNode);
        // Subclass synchronisation runs after the base UI is built and before the stored divider
        // location is applied.
        initSync();

        // The `int` overload treats the value as a pixel position.
        int userDivider2Location = fspmc.getSessionManager().getIntProperty("fsa.ui.editorProportion");
        splitPane.setDividerLocation(userDivider2Location);

        fspmc.getMibManager().addMibListener(mibListener = new MibListener() {
            @Override
            public void mibsUpdated() {
                // The rebuild touches Swing state and the view's map, so it is posted onto the
                // event thread.
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    @Override
                    public void run() {
                        updateWithMibVersions();
                    }
                });
            }
        });
    }

    // template method for subclasses
    protected abstract void initSync();

    /**
     * A non-repeating 100 ms timer that `updateEditorLater` restarts on each call, so a burst
     * collapses into one update. E.g. calls at 0, 50 and 120 ms produce a single `updateEditor` at
     * about 220 ms.
     */
    private Timer createEditorUpdateTimer() {
        Timer timer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                editorPane.updateEditor();
            }
        });
        timer.setRepeats(false);
        return timer;
    }

    public FSplitPane getSplitPane() {
        return splitPane;
    }

    public FPanel getContentPanel() {
        return contentPanel;
    }

    public WizardLayout getContentPanelLayout() {
        return contentPanelLayout;
    }

    public EditorPane getEditorPane() {
        return editorPane;
    }

    protected void updateEditor() {
        EventQueueUtilities.invokeInEdt(new Runnable() {
            @Override
            public void run() {
                editorPane.updateEditor();
            }
        });
    }

    public void updateEditorLater() {
        editorUpdateTimer.restart();
    }

    public abstract String getCurrentEditorClassName();

    public abstract String getCurrentEditorDescription();

    @Override
    protected final void viewChanging() {
        super.viewChanging();
        if (isCurrentView()) {
            editorPane.removeEditor();
        }
    }

    @Override
    protected final void viewChanged() {
        super.viewChanged();
        updateWithMibVersions();
    }

    @Override
    protected final void domainSelectionChanged() {
        super.domainSelectionChanged();
        updateWithMibVersions();
    }

    /**
     * Hidden views skip the rebuild; the map is refreshed once they become current again through
     * `viewChanged`.
     */
    private void updateWithMibVersions() {
        if (isCurrentView()) {
            reloadDomainMibVersions();
            update();
        }
    }

    public abstract MIBNode getCurrentMibNode();

    public abstract int getCurrentTableRowIndex();

    public EditingSession getEditingSession() {
        MIBNode mibNode = getCurrentMibNode();
        Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
        // Calls `getMib` on the current node, so it needs a non-null node. The version comes
        // straight from the status manager rather than from the cached map, and policies are
        // always the empty set.
        return new EditingSession(
            selectedDomain,
            mibNode,
            fspmc.getStatusManager().getDomainMibVersion(mibNode.getMib(), selectedDomain),
            getCurrentTableRowIndex(),
            EffectivePolicies.EMPTY_EFFECTIVE_POLICIES);
    }

    @Override
    public void dispose() {
        editorPane.dispose();
        // The timer is stopped so a pending debounced update cannot reach the disposed editor
        // pane.
        editorUpdateTimer.stop();
        fspmc.getMibManager().removeMibListener(mibListener);
        super.dispose();
    }

    /**
     * Looks up the MIB's product in the cached map and falls back to the MIB's latest version when
     * that product has no entry.
     */
    public int getShowingMibVersion(final MIB mib) {
        if (productOidToProductVersionMap == null) {
            reloadDomainMibVersions();
        }
        String productOid = mib.getCompany().getProduct().getOid();
        Integer productVersionObj = productOidToProductVersionMap.get(productOid);
        return productVersionObj != null ? productVersionObj.intValue() : mib.getLatestVersion();
    }

    private void reloadDomainMibVersions() {
        Domain selectedDomain = fspmc.getGuiManager().getSelectedDomain();
        List<MIB> mibs = fspmc.getMibManager().getMibs();
        StatusManager statusManager = fspmc.getStatusManager();
        // A fresh map replaces the old one instead of clearing it, so products whose MIBs are gone
        // drop out.
        productOidToProductVersionMap = new HashMap<String,Integer>();
        for (MIB mib : mibs) {
            String productOid = mib.getCompany().getProduct().getOid();
            // With no domain selected, each MIB's latest version is used in place of a
            // domain-specific one.
            Integer mibVersion = IntegerUtils.asInteger(selectedDomain != null ?
                    statusManager.getDomainMibVersion(mib, selectedDomain) :
                    mib.getLatestVersion());
            productOidToProductVersionMap.put(productOid, mibVersion);
        }
    }
}
