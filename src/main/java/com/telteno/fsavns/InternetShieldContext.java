package com.telteno.fsavns;

import com.telteno.fsa.FsaPrivateApi;

/**
 * Firewall context with fixed MIB OIDs for this product. The superclass looks the dial-up and
 * send-alert OIDs up in the MIB at run time, so changing a string here changes the feature checks.
 */
public final class InternetShieldContext extends FirewallProductContext
{
	//**************************************************************************
	// Construction:
	//**************************************************************************
	
	public InternetShieldContext(FsaPrivateApi fsa)
	{
		super(fsa);
	}
	
	//**************************************************************************
	// Public: 
	//**************************************************************************
	
	@Override
	public String getProductOid() {
		// $NON-NLS-1$ marks the OID strings as not for translation.
		return "1.3.6.1.4.1.2213.25"; //$NON-NLS-1$
	}
	
	@Override
	protected String getDialUpOnlyColumnOid() {
		return "1.3.6.1.4.1.2213.25.1.10.1.120"; //$NON-NLS-1$
	}
    
    @Override
	protected String getSendAlertColumnOid() {
		return "1.3.6.1.4.1.2213.25.1.10.1.80"; //$NON-NLS-1$
	}
	
	/**
	 * @return OID of the Services Table for that product
	 */
	@Override
	public String getServicesTableOid() {
		return "1.3.6.1.4.1.2213.25.1.20"; //$NON-NLS-1$
	}
	
	
	 /**
	 * @return OID of the Table for security Levels for that product
	 */
	@Override
	public String getSecurityLevelsTableOid() {
		return "1.3.6.1.4.1.2213.25.1.30.10"; //$NON-NLS-1$
	}
	
	
	/**
	 * @return OID of the active security Level Object for that product
	 */
	@Override
	public String getActiveSecurityLevelOid() {
		return "1.3.6.1.4.1.2213.25.1.30.30"; //$NON-NLS-1$
	}
	
	/**
	 * @return OID of the default security Level Object for that product
	 */
	@Override
	public String getDefaultSecurityLevelOid() {
		return "1.3.6.1.4.1.2213.25.1.30.20"; //$NON-NLS-1$
	}
	
	/**
	 * @return true since this product's FW supports editing of user defined rules
	 */
	@Override
	public boolean isUserDefinableRulesSupported()
	{
		// Always true, without any MIB lookup, unlike the dial-up and send-alert checks.
		return true;
	}
}
