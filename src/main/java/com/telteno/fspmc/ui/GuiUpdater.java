package com.telteno.fspmc.ui;

/**
 * Refresh hooks, from only the domain tree up to everything.
 */
public interface GuiUpdater {

    /**
     * Updates the domain tree only, not the GUI product components.
     */
    public void updateDomainTree();
    
    public void updatePolicyCountersAndDomainTree();

    public void updatePolicyCountersAndPolicy();
    
    public void updateInstallationPackages();

    public void updateMibs();

    public void updateAll();

}
