/*
 * Holds the OID strings used by alert forwarding: the FSMA OID and the agent sub-OIDs, grouped
 * into responsible and alerting agents, plus arrays that order the agents, give some of them
 * resource names and mark those that take parameters.
 */
package com.telteno.fsma.alert;

import com.telteno.common.util.ResourceUtils;

final class AlertForwardingTableConstants
{
    // FSMA's OID
    static final String FSMA_OID = "1.3.6.1.4.1.2213.11";

    // subOids
    // responsible agents
    static final String MANAGEMENT_EXTENSIONS_SUB_OID = "1.18";
    
    static final String SNMP_SUB_OID = "1.1";
    static final String TIVOLI_SUB_OID = "1.2";
    static final String PRINTER_SUB_OID = "2.2";
    static final String EVENT_LOG_SUB_OID = "2.3";
    static final String LOG_FILE_SUB_OID = "2.4";
    static final String SMTP_SUB_OID = "2.5";
    static final String MS_SMS_SUB_OID = "2.6";
    static final String FAX_SUB_OID = "2.7";
    static final String PAGER_SUB_OID = "2.8";
    static final String SMS_SUB_OID = "2.9";
    static final String SYS_LOG_SUB_OID = "2.11";

    // alerting agents
    static final String USER_INTERFACE_SUB_OID = "4";
    static final String FSPM_SUB_OID = "10";
    
    /**
     * Agent order. CUSTOM_AGENT_NAMES is indexed in parallel, so both arrays must keep 13 entries
     * in the same order.
     */
    static final String[] AGENTS =
        new String[] {FSPM_SUB_OID, USER_INTERFACE_SUB_OID, SMS_SUB_OID,
                      PAGER_SUB_OID, FAX_SUB_OID, MS_SMS_SUB_OID, SMTP_SUB_OID,
                      LOG_FILE_SUB_OID, EVENT_LOG_SUB_OID, SYS_LOG_SUB_OID,
                      PRINTER_SUB_OID, SNMP_SUB_OID, TIVOLI_SUB_OID};

    /**
     * Resource names by AGENTS index: pmc for FSPM, localUi for the user interface, email for SMTP
     * and eventLog for the event log; null where no custom name is set.
     */
    static final String[] CUSTOM_AGENT_NAMES =
        new String[] {ResourceUtils.getResourceString("pmc"),
                      ResourceUtils.getResourceString("localUi"),
                      null, null, null, null,
                      ResourceUtils.getResourceString("email"),
                      null, ResourceUtils.getResourceString("eventLog"),
                      null, null, null, null};
    
    /**
     * Subset of AGENTS whose entries carry a parameter string.
     */
    static final String[] AGENTS_WITH_PARAMS =
        new String[] {SMTP_SUB_OID, FAX_SUB_OID, PAGER_SUB_OID,
                     SMS_SUB_OID};

    private AlertForwardingTableConstants()
    {
    }
}
