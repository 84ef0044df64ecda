/*
 * Rules editor that only overrides context creation, building a LinuxServerSecurityContext from
 * the inherited fspmc so the shared editor uses that product's OIDs.
 */
package com.telteno.fsfw.linux.server.rule.editor;

import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsfw.linux.server.LinuxServerSecurityContext;

public final class RulesEditor
    extends com.telteno.fsavns.rule.editor.RulesEditor 
{
    protected FirewallProductContext createFirewallProductContext() 
    {
        return new LinuxServerSecurityContext(fspmc);
    }
}
