/*
 * Services a wizard step relies on: LDAP lookups, moving to the next step, reading the chosen
 * target domain and source AD node, and showing errors.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.fsa.ad.ldap.LdapException;
import com.telteno.fsa.ad.ldap.LdapItem;
import com.telteno.fsa.ad.wizard.tree.AdNode;
import com.telteno.fspms.api.domain.Domain;

public interface Wizard {
	LdapItem getRootLdapItem();
	LdapItem enumDomain(String domainName) throws LdapException;
	
	boolean 		next();
	
	Domain			getTargetDomain();
	AdNode			getSourceAdNode();
	
	void			showErrorMessage(String title);
}
