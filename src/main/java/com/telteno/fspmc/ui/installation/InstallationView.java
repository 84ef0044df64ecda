/*
 * Builds the installation page: a heading above a scroll pane whose content is two side-by-side
 * columns of clickable action items, with an installation operations editor below them. Actions
 * registered through addActionItem are wrapped in ActionItem panels, which follow the action's
 * name, description, icon and enabled state through property change events. The editor is started
 * or restarted with the selected domain's effective policies when the view becomes current, when
 * the domain selection changes, or when a policy change or installation package update is
 * notified. It is stopped when the view is left or disposed, and the listeners added in initUi are
 * removed again in dispose.
 */
package com.telteno.fspmc.ui.installation;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.Editor;
import com.telteno.fspmc.ui.installation.editor.InstallationOperationsEditor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.ScrollPaneConstants;

import org.w3c.dom.Element;

/**
 * Page view whose Swing tree is built once in the constructor and returned by getComponent; initUi
 * must run before policy and package notifications reach it.
 */
public final class InstallationView extends SinglePageView {

    public static final String VIEW_ID = "installation";

    /**
     * First column of action items; it receives the first three items added, in rows 0 to 2.
     */
    private final FPanel actionItemsPanel1 = new FPanel(new FGridBagLayout());

    /**
     * Second column; it receives every item from the fourth onward, stacked in rows without limit.
     */
    private final FPanel actionItemsPanel2 = new FPanel(new FGridBagLayout());

    /**
     * Action items keyed by action command; a repeated command replaces the map entry, while both
     * items stay in their panels.
     */
    private final Map<String, ActionItem> actionCommandToItemMap = new HashMap<String, ActionItem>(8);

    /**
     * Loaded once in the constructor; update starts or restarts it, and viewChanging and dispose
     * stop it.
     */
    private final Editor editor;

    private final FPanel mainPanel;

    /**
     * Grid row for the next item in the current column; together with column it tells
     * addActionItem where the next item goes.
     */
    private int row = 0;

    private FPanel column = actionItemsPanel1;
    
    /**
     * Kept so that dispose removes exactly the listener instance registered in initUi; it stays
     * null until initUi runs.
     */
    private PolicyChangeListener policyChangeListener;

    /**
     * Kept for the same reason as policyChangeListener: dispose needs the registered instance to
     * unregister it.
     */
    private InstallationPackageUpdateListener installationPackageUpdateListener;

    public InstallationView(FspmcApi fspmc, GuiMode ui, Element tabNode) {
        super(fspmc, ui, tabNode);

        actionItemsPanel1.setOpaque(false);
        actionItemsPanel2.setOpaque(false);

        // Limits the width of the action item columns
        FPanel actionItemsPanels = new FPanel(new FGridBagLayout()) {

            @Override
            public void setBounds(int x, int y, int width, int height) {
                // Capping the width stops the two columns from stretching across very wide
                // windows; for example, a 1600 wide allocation is laid out as 1024, and the
                // remaining space is left empty.
                if (width > 1024) {
                    width = 1024;
                }
                super.setBounds(x, y, width, height);
            }
        };

        actionItemsPanels.setOpaque(false);
        actionItemsPanels.add(actionItemsPanel1, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        // A left inset of 16 separates the second column from the first, and the equal x weights
        // of 1.0 split the width evenly between the columns.
        actionItemsPanels.add(actionItemsPanel2, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 16, 0, 0));

        // The prototype bean loaded under this class name is cast to Editor, so whatever is
        // registered under that name must implement Editor.
        editor = (Editor) fspmc.getExtensionManager().loadPrototypeBean(
                InstallationOperationsEditor.class.getName());
        JComponent editorComponent = editor.getComponent();
        editorComponent.setOpaque(false);

        FPanel contentPanel = new FPanel(new FGridBagLayout()) {

            @Override
            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
        };
        contentPanel.setOpaque(false);
        contentPanel.add(actionItemsPanels, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        // The editor takes all leftover space (weights 1.0 and fill both) below the action
        // columns, which get only their preferred height because their y weight is 0.
        contentPanel.add(editorComponent, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));

        FScrollPane contentScrollPane = new FScrollPane(contentPanel);
        contentScrollPane.setBorder(BorderFactory.createEmptyBorder());
        contentScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        contentScrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, UiUtils.createStrut());
        contentScrollPane.setOpaque(false);
        contentScrollPane.getViewport().setOpaque(false);

        mainPanel = new FPanel(new FGridBagLayout());
        mainPanel.setOpaque(false);
        mainPanel.add(getPageHeading(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        mainPanel.add(contentScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 10, 16, 16, 16));
    }

    public String getId() {
        return VIEW_ID;
    }

    @Override
    public void initUi(Element tabNode) {
        super.initUi(tabNode);

        // Both listeners call updateInEdt rather than update; update then restarts the editor with
        // fresh policies only while this view is current.
        fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class)
                .addPolicyChangeListener(
                    policyChangeListener = new PolicyChangeAdapter() {

                @Override
                public void policyChanged() {
                    updateInEdt();
                }
            });

        fspmc.getBeanFactory().getBean(InstallationPackageUpdateNotifier.class)
        .addInstallationPackageUpdateListener(
                installationPackageUpdateListener = new InstallationPackageUpdateListener() {

                    public void installationPackagesUpdated() {
                        updateInEdt();
                    }
                });
        
    }

    @Override
    protected void viewChanging() {
        super.viewChanging();
        // The editor is stopped only if this view is the current one at the moment of change, so a
        // hidden view's editor is left alone.
        if (isCurrentView()) stopEditor();
    }

    @Override
    protected void viewChanged() {
        super.viewChanged();
        // update checks isCurrentView itself, so only the view now shown starts its editor.
        update();
    }

    @Override
    protected void domainSelectionChanged() {
        super.domainSelectionChanged();
        // A new domain selection puts the editor on that domain's policies while this view is
        // shown.
        update();
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    @Override
    public void update() {
        // Nothing happens while the view is hidden; the editor catches up the next time
        // viewChanged calls update.
        if (isCurrentView()) {
            EffectivePolicies policies = getSelectedDomainPolicies();
            // A fresh EditingSession is built on every call from the selected domain's effective
            // policies and a fixed identifier string, so each restart edits the current selection.
            EditingSession editingSession = new EditingSession(fspmc,
                    "1.3.6.1.4.1.2213.11.3.20.1.1", policies);
            // An editor that is already running is restarted with the new session rather than
            // started a second time.
            if (editor.isStarted()) {
                editor.restart(editingSession);
            } else {
                editor.start(editingSession);
            }
        }
    }

    private void stopEditor() {
        // Checking isStarted skips an editor that was never started, for example when dispose runs
        // before the view was ever shown.
        if (editor != null && editor.isStarted()) {
            editor.stop(null);
        }
    }

    public void addActionItem(Action action) {
        ActionItem link = new ActionItem(action);
        // The action's ACTION_COMMAND_KEY value becomes the map key; if it is null, the HashMap
        // stores the item under a null key.
        String actionCommand = (String) action.getValue(Action.ACTION_COMMAND_KEY);
        addActionItem(actionCommand, link);
    }

    private void addActionItem(String actionCommand, ActionItem actionItem) {
        actionCommandToItemMap.put(actionCommand, actionItem);

        column.add(actionItem, FGridBagLayout.getSharedConstraints(0, row, 1, 1, 1, 0,
                FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 16, 0));
        // Items 1 to 3 land in rows 0 to 2 of the first panel; item 4 resets row to 0 in the
        // second panel, and items 5, 6 and so on take rows 1, 2 and so on there, because this test
        // matches only while the first panel is active.
        if (row == 2 && column == actionItemsPanel1) {
            row = 0;
            column = actionItemsPanel2;
        } else {
            row++;
        }

        // Sets the new item's enabled state from the action now, since later changes reach the
        // item only through property change events.
        actionItem.update();
    }

    @Override
    public void dispose() {
        // The null checks cover a view that is disposed without initUi ever having run.
        if (policyChangeListener != null) {
            fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class)
                    .removePolicyChangeListener(policyChangeListener);
        }
        if (installationPackageUpdateListener != null) {
            fspmc.getBeanFactory().getBean(InstallationPackageUpdateNotifier.class)
                    .removeInstallationPackageUpdateListener(installationPackageUpdateListener);
        }
        stopEditor();

        // Each ActionItem unregisters itself from its action; otherwise the actions would keep
        // referring to the discarded items.
        for (FPanel panel : new FPanel[] {actionItemsPanel1, actionItemsPanel2}) {
            for (Component component : panel.getComponents()) {
                if (component instanceof ActionItem) {
                    ((ActionItem) component).dispose();
                }
            }
        }

        super.dispose();
    }

    /**
     * Panel showing one action as a bold link with its long description beneath; the link's
     * enabled state is the item's enabled state, and hovering and clicking do nothing while it is
     * disabled.
     */
    public final class ActionItem extends FPanel implements PropertyChangeListener {

        private final HelpText descriptionLabel = new HelpText();

        private Link link = null;

        private final Action action;

        ActionItem(final Action action) {
            super(new FGridBagLayout());

            this.action = action;

            setOpaque(false);
            descriptionLabel.setOpaque(false);

            // Registered so that later changes to name, description, icon or enabled state reach
            // propertyChange; dispose unregisters it.
            action.addPropertyChangeListener(this);

            // A value under the key "InstallView.Name" takes precedence over the action's NAME as
            // the link text.
            String name = (String) action.getValue("InstallView.Name");
            if (name == null) {
                name = (String) action.getValue(Action.NAME);
            }
            // Because of the cast, the action's large icon must be an ImageIcon or null.
            link = new Link((ImageIcon) action.getValue(Action.LARGE_ICON_KEY),
                    name);

            Font origFont = link.getFont();
            // Bold is added only when it is missing, keeping the original font name, size and
            // other style bits.
            if ((origFont.getStyle() & Font.BOLD) == 0) {
                link.setFont(new Font(origFont.getName(), origFont.getStyle()
                        | Font.BOLD, origFont.getSize()));
            }

            link.addMouseListener(new MouseAdapter() {

                public void mouseEntered(MouseEvent e) {
                    // isEnabled here resolves to the item's override, which reports the link's
                    // state; hovering shows the action's short description in the status area, and
                    // leaving clears it.
                    if (isEnabled()) {
                        fspmc.getGuiManager().showStatus(
                                (String) action.getValue(Action.SHORT_DESCRIPTION));
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (isEnabled()) {
                        fspmc.getGuiManager().showStatus("");
                    }
                }
            });

            link.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The action is invoked with a new event whose source is the link and whose
                    // command is read from the action at click time.
                    if (isEnabled()) {
                        String actionCommand = (String) action.getValue(Action.ACTION_COMMAND_KEY);
                        action.actionPerformed(new ActionEvent(link, ActionEvent.ACTION_PERFORMED,
                                actionCommand));
                    }
                }
            });

            setDescription((String) action.getValue(Action.LONG_DESCRIPTION));

            add(link, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
            add(descriptionLabel, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));
        }

        public void propertyChange(PropertyChangeEvent e) {
            // A NAME change is ignored while a custom "InstallView.Name" value exists, matching
            // the precedence used in the constructor; a change to the custom key itself always
            // updates the text.
            if (e.getPropertyName().equals(Action.NAME)) {
                if (action.getValue("InstallView.Name") == null) {
                    String text = (String) e.getNewValue();
                    link.setText(text);
                }
            } else if (e.getPropertyName().equals(Action.LONG_DESCRIPTION)) {
                setDescription((String) e.getNewValue());
            } else if (e.getPropertyName().equals("enabled")) {
                // The enabled property's new value is cast to Boolean and applied to the link
                // through setEnabled.
                Boolean enabledState = (Boolean) e.getNewValue();
                setEnabled(enabledState.booleanValue());
            } else if (e.getPropertyName().equals(Action.LARGE_ICON_KEY)) {
                Icon icon = (Icon) e.getNewValue();
                link.setIcon(icon);
            } else if (e.getPropertyName().equals("InstallView.Name")) {
                String text = (String) e.getNewValue();
                link.setText(text);
            }
        }

        void setDescription(String description) {
            descriptionLabel.setText(description);
        }

        public void update() {
            if (action != null) {
                setEnabled(action.isEnabled());
            }
        }

        /**
         * Only the link is enabled or disabled; the panel and the description keep their own
         * state.
         */
        public void setEnabled(boolean enabled) {
            link.setEnabled(enabled);
        }

        public boolean isEnabled() {
            return link.isEnabled();
        }

        /**
         * Must run when the item is discarded; the view's dispose does this for every ActionItem
         * in both columns.
         */
        public void dispose() {
            action.removePropertyChangeListener(this);
        }
    }
}
