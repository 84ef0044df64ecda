/*
 * Domain node in the import tree; a link node fetches its children lazily by enumerating the named
 * domain through the wizard and delegating to a hidden non-link node, while a plain node uses the
 * inherited child lookup.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.fsa.ad.ldap.LdapException;
import com.telteno.fsa.ad.ldap.LdapItem;
import com.telteno.fsa.ad.wizard.tree.AdChildrenNotAvailableException;
import com.telteno.fsa.ad.wizard.tree.AdDomain;
import com.telteno.fsa.ad.wizard.tree.AdNode;

import java.util.List;

class DomainNodeImpl extends AdNodeImp implements AdDomain {

  final boolean isLink;
  DomainNodeImpl linkedDomainItem;

  public DomainNodeImpl(LdapItem item, AdNode parent, boolean link, Wizard wizard) {
    super(item, parent, wizard);
    isLink = link;
  }

  /**
   * A non-link node always reports its children as loaded; a link node does so only after its
   * domain has been enumerated.
   */
  public boolean areChildrenLoaded() {
    return !isLink || linkedDomainItem != null;
  }

  public List<AdNode> queryChildren() throws AdChildrenNotAvailableException {
    if (isLink) {
      if (linkedDomainItem == null) {
        try {
          linkedDomainItem = new DomainNodeImpl(
              wizard.enumDomain(getItem().getName()), this, false, wizard);
        } catch (LdapException e) {
          // linkedDomainItem stays null on failure, so a later call retries the enumeration.
          throw new AdChildrenNotAvailableException(e.UserFriendlyMessage);
        }
      }
      return linkedDomainItem.queryChildren();
    } else {
      return super.queryChildren();
    }
  }

}
