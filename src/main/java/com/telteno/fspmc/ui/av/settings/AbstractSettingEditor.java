/*
 * Base for the editors of single settings on a settings page: each keeps the API handle, its
 * nesting level and the oid it edits. Subclasses refresh from EffectivePolicies, save pending
 * edits, take focus, clear values and give help text.
 */
package com.telteno.fspmc.ui.av.settings;

import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.GuiModeItem;
import com.telteno.fspmc.ui.editor.HelpTextListener;

abstract class AbstractSettingEditor implements GuiModeItem {

    final FspmcApi fspmc;
    final int nestingLevel;
    final String oid;
    
    protected AbstractSettingEditor(FspmcApi fspmc, int nestingLevel, String oid) {
        this.fspmc = fspmc;
        this.nestingLevel = nestingLevel;
        this.oid = oid;
    }

    /**
     * The no-argument update from GuiModeItem does nothing and cannot be overridden, so subclasses
     * refresh only through update(EffectivePolicies).
     */
    public final void update() {
    }
    
    abstract void update(EffectivePolicies effectivePolicies);

    abstract void savePolicyBeingEdited();

    abstract void requestFocus();

    abstract void clearAll();

    abstract boolean hasFinalizableSettings();
    
    abstract String getHelpText();

    void addHelpTextListener(HelpTextListener htl) {
    }
    
    final String getOid() {
        return oid;
    }

}
