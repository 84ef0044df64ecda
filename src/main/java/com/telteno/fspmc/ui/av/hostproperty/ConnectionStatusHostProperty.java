/*
 * Reports a host's connection state by mapping the domain manager's three-valued connection flag
 * onto a localized State enum. The enum's toString supplies the display label. The domain manager
 * is taken from fspmc once, at construction.
 */
package com.telteno.fspmc.ui.av.hostproperty;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.domain.Host;

/**
 * Provides the connection status of a host.
 */
public final class ConnectionStatusHostProperty extends AbstractHostProperty
{
    private enum State
    {
        /**
         * Each label is resolved once, when the enum is initialized.
         */
        CONNECTED(ResourceUtils.getResourceString("connected")),
        NEW(ResourceUtils.getResourceString("new")),
        DISCONNECTED(ResourceUtils.getResourceString("disconnected"));
        
        private final String stringValue;
        private State(String stringValue)
        {
            this.stringValue = stringValue;
        }
        
        @Override
        public String toString()
        {
            return this.stringValue;
        }
    }
    
    private final DomainManager domainManager;
    
    public ConnectionStatusHostProperty(FspmcApi fspmc, String name, String id)
    {
        // Uses the constructor without fspmc, so the inherited field stays null and only the
        // domain manager is kept. The fspmc argument must still be non-null for the next line.
        super(name, id);
        this.domainManager = fspmc.getDomainManager();
    }
    
    @Override
    public State getValue(Host host)
    {
        // A null flag means no connection result is known yet, and it is reported as NEW rather
        // than DISCONNECTED.
        Boolean connected = this.domainManager.isHostConnected(host);
        if(connected == null)
        {
            return State.NEW;
        }
        else
        {
            if(connected)
            {
                return State.CONNECTED;
            }
            else
            {
                return State.DISCONNECTED;
            }
        }
    }
}
