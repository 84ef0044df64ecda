/*
 * Collects pending property changes per domain, applies them on request and records, with two
 * messages each, the domains that could not be updated. Changes are queued with updateDomain;
 * applyChanges then sets each property on its domain and drops the failed ones from the queue, so
 * getUpdatedProperties afterwards reports only what was applied.
 */
package com.telteno.fsa.domain;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class UpdateDomainsOperation {


	private final Map<Domain,Map<DomainProperty,Object>> domainsToUpdate;

	private final Map<Domain,String> notUpdatedDomainsToUnlocalizedMessages;

	private final Map<Domain,String> notUpdatedDomainsToLocMessages;


	public UpdateDomainsOperation() {
        domainsToUpdate = new HashMap<Domain,Map<DomainProperty,Object>>();
		notUpdatedDomainsToUnlocalizedMessages = new HashMap<Domain,String>();
		notUpdatedDomainsToLocMessages = new HashMap<Domain,String>();
	}


	/**
	 * Adds specified domains to the update operation for later execution.
	 *
	 * @param domain domain to be updated
	 * @param updatedProperties properties to be updated given by key-value maps
	 */
	public void updateDomain(Domain domain, Map<DomainProperty,Object> updatedProperties) {
		AssertUtils.assertTrue( updatedProperties!=null );
		// For a domain already queued, the new values are merged into the stored map, later values
		// replacing earlier ones for the same property; the first map passed for a domain is
		// stored itself, so later calls write into it.
		if( domainsToUpdate.containsKey(domain) ){
			Map<DomainProperty,Object> propertiesToUpdate = domainsToUpdate.get(domain);
			propertiesToUpdate.putAll( updatedProperties );
		}
		else{
			domainsToUpdate.put( domain , updatedProperties );
		}
	}


	Set<Domain> getDomainsToUpdate() {
		// Live key view of the queue, so removals through it affect the queued changes.
		return domainsToUpdate.keySet();
	}

	public Map<Domain,Map<DomainProperty,Object>> getUpdatedProperties() {
		return domainsToUpdate;
	}

	public Map<DomainProperty,Object> getUpdatedProperties(Domain domain) {
		return domainsToUpdate.get(domain);
	}


	public void applyChanges(Domain domain) {
		// Only queued domains may be applied; any other domain throws IllegalArgumentException.
		if( !domainsToUpdate.containsKey(domain) ){
			throw new IllegalArgumentException("No such domain in update operation");
		}
		applyUpdateChanges(domain , domainsToUpdate.get(domain));
	}


	private void applyUpdateChanges(Domain domain, Map<DomainProperty,Object> updatedProperties) {
		Iterator<Map.Entry<DomainProperty,Object>> i = updatedProperties.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<DomainProperty,Object> entry = i.next();
			DomainProperty property = entry.getKey();
			Object value = entry.getValue();
			// setValue returning false means the property was not set; the entry is removed
			// through the iterator so the map can be edited while looping.
			if (!property.setValue(domain, value)) {
				// Properties that could not be set are dropped from the update
				i.remove();
			}
		}
	}


	void notUpdatedDomain(Domain domain, String unlocalizedMessage, String localizedMessage) {
		notUpdatedDomainsToUnlocalizedMessages.put(domain, unlocalizedMessage );
		notUpdatedDomainsToLocMessages.put(domain, localizedMessage);
	}


	public Collection<Domain> getNotUpdatedDomains() {
		// The localized-message map's keys define this collection; notUpdatedDomain fills both
		// maps together, so they hold the same domains.
		return Collections.unmodifiableCollection(notUpdatedDomainsToLocMessages.keySet());
	}


	public String getErrorMessage(Domain domain) {
		return notUpdatedDomainsToUnlocalizedMessages.get(domain);
	}


	public String getLocalizedErrorMessage(Domain domain) {
		return notUpdatedDomainsToLocMessages.get(domain);
	}
}
