/*
 * Security levels editor that only overrides context creation, handing the inherited fspmc to a
 * LinuxServerSecurityContext so the shared editor reads that product's tables.
 */
package com.telteno.fsfw.linux.server.securitylevel.editor;

import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsfw.linux.server.LinuxServerSecurityContext;

public final class SecurityLevelsEditor
    extends com.telteno.fsavns.securitylevel.editor.SecurityLevelsEditor
{
    protected FirewallProductContext createFirewallProductContext()
    {
        return new LinuxServerSecurityContext(fspmc);
    }

}
