package com.telteno.fsavns;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.fsa.FsaPrivateApi;

/**
 * An object of sub class of this class specifies firewall product-specific constants
 * which affect the way products logic works.
 */
public abstract class FirewallProductContext
{
    //**************************************************************************
	// Fields:
	//**************************************************************************
	
	protected final FsaPrivateApi fsa;

	/**
	 * fsa is dereferenced in isNodeVisible, so a null fsa makes the first feature check throw
	 * NullPointerException.
	 */
	protected FirewallProductContext(FsaPrivateApi fsa)
	{
		this.fsa = fsa;
	}

	//**************************************************************************
	// Public: 
	//**************************************************************************

    public FsaPrivateApi getFsa()
    {
        return this.fsa;
    }

	//**************************************************************************
	// Subclass overrides:
	//**************************************************************************
	
	public abstract String getProductOid();
	
	/**
	 * @return OID of the <code>dialUpOnly</code> column of the services table
	 */
	protected abstract String getDialUpOnlyColumnOid();
	/**
	 * Returns the OID of the sendAlert column of the app rules table, checked by
	 * isSendAlertSupported.
	 */
	protected abstract String getSendAlertColumnOid();
	
	/**
	 * @return OID of the Services Table for that product
	 */
	public abstract String getServicesTableOid();
    
    /**
	 * @return OID of the Table for security Levels for that product
	 */
	public abstract String getSecurityLevelsTableOid();
   
   /**
	 * @return OID of the active security Level Object for that product
	 */
	public abstract String getActiveSecurityLevelOid();
    
    /**
	 * @return OID of the default security Level Object for that product
	 */
	public abstract String getDefaultSecurityLevelOid();
	
    
	/**
	 * @return true if this product's FW supports editing of user defined rules
	 */
	public abstract boolean isUserDefinableRulesSupported();
	

	//**************************************************************************
	// Feature checks:
	//**************************************************************************
	
	/**
	 * @return true if this product's FW has <code>dialUpOnly</code> column in the services
	 * table
	 */
	public final boolean isDialUpOnlySupported() {
		// Final, so a subclass controls feature support only through the OID it returns. The
		// answer comes from the MIB at call time and is not cached.
		return isNodeVisible(getDialUpOnlyColumnOid());
	}
    
    
    /**
	 * @return true if this product's FW has <code>sendAlert</code> column in the app rules
	 * table
	 */
	public final boolean isSendAlertSupported() {
		return isNodeVisible(getSendAlertColumnOid());
	}
	
	
	/**
	 * Utility to find if the node with the given OID is visible in the current management console
	 * i.e. if it exists in a current version of the corresponding MIB and if its "visibility"
	 * flag is set.
	 */
	private boolean isNodeVisible(String nodeOid) {
		// Returns false in three cases: no MIB holds the OID, the OID has no last version (-1), or
		// no node exists at that version. Only the visibility flag at the last version counts;
		// earlier versions are never consulted.
		MIB mib = fsa.getMibManager().getMib(nodeOid);
		boolean foundNodeVisible = false;
		if (mib != null) {
			int lastVersionOfExistence = mib.getLastVersionOfExistence(nodeOid);
			if (lastVersionOfExistence != -1) {
				MIBNode mibNode = mib.getNode(nodeOid, lastVersionOfExistence);
				if (mibNode != null) {
					foundNodeVisible = mibNode.isVisible();
				}
			}
		}
		return foundNodeVisible;
	}
	
}
