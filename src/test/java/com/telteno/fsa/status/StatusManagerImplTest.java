package com.telteno.fsa.status;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Host;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBCompany;
import DataFellows.TelteNo.mib.MIBProduct;

/**
 * The MIB version that a domain's settings are shown in, found from the versions its hosts report.
 */
public class StatusManagerImplTest {

    @Test
    public void aDomainTakesTheVersionOfItsHostsThoughItsFirstSubdomainIsEmpty() {
        MIBCompany company = new MIBCompany(2213, "Telteno");
        company.addChild(new MIBProduct(11, "Anti-Virus"));
        MIB mib = new MIB(null, 2, company);
        CompositeDomain domain = new CompositeDomain("Offices", null);
        new CompositeDomain("Empty", null).setParent(domain);
        Host host = new Host();
        host.setName("ws01");
        // a reported "2" is MIB version 1, older than the latest, 2
        host.setStatusInfo("1.3.6.1.4.1.2213.11.2.4", "2");
        host.setParent(domain);

        assertEquals(1, new StatusManagerImpl().getDomainMibVersion(mib, domain));
    }
}
