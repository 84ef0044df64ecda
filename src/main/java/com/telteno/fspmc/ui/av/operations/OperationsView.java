/*
 * Builds a page with one operation editor for each operation element in the view definition whose
 * oid is known to the MIB manager, and moves each editor's widgets into one shared grid panel.
 * initUi must run first, because it creates the editors and registers a policy change listener.
 * The editors and their oids are kept in two parallel lists. While this is the current view,
 * update starts or restarts each editor with a fresh editing session, and dispose stops them and
 * unregisters the listener.
 */
package com.telteno.fspmc.ui.av.operations;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.GroupSeparator;
import com.telteno.common.awt.UiUtils;
import com.telteno.fsa.policy.PolicyChangeAdapter;
import com.telteno.fsa.policy.PolicyChangeListener;
import com.telteno.fsa.policy.PolicyChangeNotifier;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.av.SinglePageView;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspms.api.operations.Operations;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class OperationsView extends SinglePageView
{
    public static final String VIEW_ID = "operations";

    /**
     * Parallel lists: the editor at index i works on the oid at index i.
     */
    private final List<CustomOperationEditor> editors = new ArrayList<>();
    private final List<String> oids = new ArrayList<>();
    private PolicyChangeListener policyChangeListener;
    private final FPanel mainPanel;

    public OperationsView(FspmcApi fspmc, GuiMode gui, Element viewNode)
    {
        super(fspmc, gui, viewNode);

        mainPanel = new FPanel(new FGridBagLayout());
        mainPanel.setOpaque(false);

        // The page heading occupies row 0 across all four columns, above every editor.
        mainPanel.add(
                getPageHeading(),
                FGridBagLayout.getSharedConstraints(
                    0, 0, 4, 1, 1.0, 0.0,
                    Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }

    public String getId()
    {
        return VIEW_ID;
    }

    @Override
    public void initUi(Element view)
    {
        super.initUi(view);
        createOperationEditors(view);
        addPolicyChangeListener();
    }

    private void createOperationEditors(Node viewNode)
    {
        NodeList opers = viewNode.getChildNodes();

        for (int i = 0; i < opers.getLength(); ++i)
        {
            // Each child node is cast to Element, so the view element is expected to contain only
            // element children.
            Element operElem = (Element) opers.item(i);

            String oid = getOperationAttr(operElem, "oid");

            // Operations whose oid is unknown to the MIB manager are skipped, so neither an editor
            // nor an oid entry exists for them.
            if (nodeExists(oid))
            {
                String title = getOperationString(getOperationAttr(operElem, "title-id"));
                String action = getOperationString(getOperationAttr(operElem, "action-id"));
                String help = getOperationString(getOperationAttr(operElem, "help-id"));
                Icon icon = getGuiModeIcon(operElem);
                CustomOperationEditor editor = new CustomOperationEditor(title, action, help, icon);
                editor.setBeanFactory(fspmc.getBeanFactory());
                editor.setOperations(fspmc.getBeanFactory().getBean(Operations.class));

                editors.add(editor);
                oids.add(oid);
            }
        }

        int editorsCount = editors.size();
        int gridY = 1;

        for (int i = 0; i < editorsCount; ++i)
        {
            // gridY grows by i * 3 plus one for each separator, so for three editors it is 1, then
            // 5, then 12. Each editor uses rows gridY to gridY + 2, and rows left empty hold no
            // component and get no height.
            gridY += i * 3;
            CustomOperationEditor editor = editors.get(i);
            CustomOperationEditorComponent c = (CustomOperationEditorComponent) editor.getComponent();
            mainPanel.add(
                    c.getTitleLabel(),
                    FGridBagLayout.getSharedConstraints(
                        0, gridY, 3, 1, 0.0, 0.0,
                        Anchor.GB_NORTHWEST, Fill.GB_NONE, 10, 16, 0, 0));

            mainPanel.add(
                    c.getHelpLabel(),
                    FGridBagLayout.getSharedConstraints(
                        0, gridY + 1, 2, 1, 0.0, 0.0,
                        Anchor.GB_NORTHWEST, Fill.GB_NONE, 8, 32, 0, 0));

            double weighty = 0.0;

            // Only the last editor's button row gets vertical weight, so leftover height gathers
            // below the final row and the content stays at the top.
            if (i + 1 == editorsCount)
            {
                weighty = 1.0;
            }

            mainPanel.add(
                    c.getActionButton(),
                    FGridBagLayout.getSharedConstraints(
                        0, gridY + 2, 1, 1, 0.0, weighty,
                        Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 8, 32, 0, 0));

            mainPanel.add(
                    c.getCancelButton(),
                    FGridBagLayout.getSharedConstraints(
                        1, gridY + 2, 1, 1, 0.0, weighty,
                        Anchor.GB_NORTHWEST, Fill.GB_NONE, 8, 8, 0, 0));

            mainPanel.add(
                    c.getStatusLabel(),
                    FGridBagLayout.getSharedConstraints(
                        2, gridY + 2, 1, 1, 0.0, weighty,
                        Anchor.GB_NORTHWEST, Fill.GB_NONE, 8 + c.getCancelButton().getInsets().top, 16, 0, 16));

            mainPanel.add(
                    c.getTitleLabel(),
                    FGridBagLayout.getSharedConstraints(
                        0, gridY, 3, 1, 0.0, 0.0,
                        Anchor.GB_NORTHWEST, Fill.GB_NONE, 10, 16, 0, 0));

            // A separator goes below every editor but the last.
            if (i + 1 < editorsCount)
            {
                mainPanel.add(
                        new GroupSeparator(),
                        FGridBagLayout.getSharedConstraints(
                            0, gridY + 3, 3, 1, 0.0, 0.0,
                            Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 10, 32, 0, 0));
                ++gridY;
            }
        }

        // A strut in column 3 with horizontal weight takes the spare width, so columns 0 to 2 keep
        // their natural widths at the left.
        mainPanel.add(
                UiUtils.createStrut(),
                FGridBagLayout.getSharedConstraints(
                    3, 0, 1, 1, 1.0, 0.0,
                    Anchor.GB_NORTHWEST, Fill.GB_NONE, 0, 0, 0, 0));

        updatePageHeading();
    }

    private void addPolicyChangeListener()
    {
        PolicyChangeNotifier policyChangeNotifier = fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class);

        policyChangeNotifier.addPolicyChangeListener(
                policyChangeListener =new PolicyChangeAdapter()
        {
            // Each policy change calls the inherited updateInEdt.
            public void policyChanged()
            {
                updateInEdt();
            }
        });
    }

    private boolean nodeExists(String oid)
    {
        MIB mib = fspmc.getMibManager().getMib(oid);

        // True only when a MIB is found for the oid and it reports a last version other than -1.
        return mib != null && mib.getLastVersionOfExistence(oid) != -1;
    }

    private String getOperationAttr(Node node, String attrName)
    {
        Node attrNode = node.getAttributes().getNamedItem(attrName);

        // A missing attribute yields null.
        return attrNode != null ? attrNode.getNodeValue() : null;
    }

    private String getOperationString(String name)
    {
        // Texts come from the GUI mode's resources under keys prefixed with "operations."; for
        // example, a title-id of main gives the key operations.main.
        return ui.getGuiModeDefinition().getResourceString("operations." + name);
    }

    public JComponent getComponent()
    {
        return mainPanel;
    }

    public void update()
    {
        // Nothing happens until this page is the current view, so editors stay unstarted before
        // then.
        if (!isCurrentView())
        {
            return;
        }

        for (int i = 0; i < editors.size(); ++i)
        {
            CustomOperationEditor editor = editors.get(i);
            // A new editing session for the matching oid is built on every call, and an editor
            // that is already running is restarted with it rather than started again.
            EditingSession context = new EditingSession(fspmc, oids.get(i));

            if (editor.isStarted())
            {
                editor.restart(context);
            }
            else
            {
                editor.start(context);
            }
        }
    }

    protected void viewChanged()
    {
        super.viewChanged();
        // Switching views or changing the domain selection refreshes the editors through update.
        update();
    }

    protected void domainSelectionChanged()
    {
        super.domainSelectionChanged();
        update();
    }

    public void dispose()
    {
        for (CustomOperationEditor e : editors)
        {
            // Every editor is stopped before the base class disposes, and the listener registered
            // in initUi is removed afterwards.
            e.stop(null);
        }

        super.dispose();

        PolicyChangeNotifier policyChangeNotifier = fspmc.getBeanFactory().getBean(PolicyChangeNotifier.class);
        policyChangeNotifier.removePolicyChangeListener(policyChangeListener);
    }
}
