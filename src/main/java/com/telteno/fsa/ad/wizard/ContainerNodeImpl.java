package com.telteno.fsa.ad.wizard;

import com.telteno.fsa.ad.ldap.LdapItem;
import com.telteno.fsa.ad.wizard.tree.AdContainer;
import com.telteno.fsa.ad.wizard.tree.AdContainerKind;
import com.telteno.fsa.ad.wizard.tree.AdNode;

/**
 * AdTree container.
 */
class ContainerNodeImpl extends AdNodeImp implements AdContainer, ImportRuleSelectionSupport {
    private boolean importThisNode;
    /**
     * Rule creation defaults to on and is kept apart from the import selection.
     */
    private boolean createRuleForThisNode = true;

    public ContainerNodeImpl(LdapItem item, AdNode parent, Wizard wizard) {
        super(item, parent, wizard);
        // Pre-selected for import only when the item reports computers.
        importThisNode = item.hasComputers();
    }

    public boolean getSelected() {
        return importThisNode;
    }

    public void setSelected(boolean value) {
        importThisNode = value;
    }

    public AdContainerKind getKind() {
        return getItem().isOrganizationalUnit() ? AdContainerKind.OrganizationalUnit : AdContainerKind.Container;
    }

    public int getComputersCount() {
        return getItem().getComputersCount();
    }

    /**
     * Always reports loaded; queryChildren builds the child nodes from the item on first use.
     */
    public boolean areChildrenLoaded() {
        return true;
    }

    /**
     * Indicates whether importing rule is created for this node.
     *
     * @return true, if importing rule is created for this node.
     */
    public boolean getRuleSelected() {
        return createRuleForThisNode;
    }

    /**
     * Sets value indicating whether importing rule is created for this node.
     *
     * @param value value indicating whether importing rule is created for this node.
     */
    public void setRuleSelected(boolean value) {
        createRuleForThisNode = value;
    }
}
