/*
 * Supplies the firewall product context for a Linux server product: fixed OID strings for the
 * product, its services and security-level tables, the active security level, and the dial-up-only
 * and send-alert columns, all under the product OID.
 */
package com.telteno.fsfw.linux.server;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsavns.FirewallProductContext;

public final class LinuxServerSecurityContext
    extends FirewallProductContext
{
    public LinuxServerSecurityContext(FsaPrivateApi fsa)
    {
        super(fsa);
    }

    public String getProductOid()
    {
        return "1.3.6.1.4.1.2213.45";
    }

    protected String getDialUpOnlyColumnOid()
    {
        return "1.3.6.1.4.1.2213.45.1.60.20.1.120";
    }
    
    protected String getSendAlertColumnOid()
    {
        return "1.3.6.1.4.1.2213.45.1.60.20.1.80";
    }

    public String getServicesTableOid()
    {
        return "1.3.6.1.4.1.2213.45.1.60.30";
    }

    public String getSecurityLevelsTableOid()
    {
        return "1.3.6.1.4.1.2213.45.1.60.40.10";
    }

    public String getActiveSecurityLevelOid()
    {
        return "1.3.6.1.4.1.2213.45.1.60.40.40";
    }

    /**
     * This product has no default security level OID, so callers get null.
     */
    public String getDefaultSecurityLevelOid()
    {
        return null;
    }

    public boolean isUserDefinableRulesSupported()
    {
        return false;
    }
}
