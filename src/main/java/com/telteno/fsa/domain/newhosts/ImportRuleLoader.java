/*
 * Editable, ordered list of import rules loaded from an ImportRules source, plus the domain and
 * custom property ids they use. Call load first; callers then insert, move or delete rules, and
 * save writes back every rule not in the LOADED_RULE state together with the deleted rules, then
 * stores the ids returned for saved rules. Deleted rules wait in a separate list until saved,
 * unless they are in the NEW_RULE state.
 */
package com.telteno.fsa.domain.newhosts;

import com.telteno.common.lang.StringUtils;
import com.telteno.fspms.api.domain.rule.ImportRule;
import com.telteno.fspms.api.domain.rule.ImportRules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ImportRuleLoader {

	private List<ImportRule> rules = new ArrayList<ImportRule>();

	private final List<ImportRule> removedImportRules = new ArrayList<ImportRule>();

	/**
	 * Case-insensitive, so ids that differ only in letter case are kept once.
	 */
	private final Set<String> domainPropertyIdSet = new TreeSet<String>( String.CASE_INSENSITIVE_ORDER );

	private final Set<String> customPropertyIdSet = new TreeSet<String>( String.CASE_INSENSITIVE_ORDER );
	
	private final ImportRules importRules;


	public ImportRuleLoader(ImportRules importRules) {
		this.importRules = importRules;
	}


	void clear(){
		customPropertyIdSet.clear();
		domainPropertyIdSet.clear();
		rules.clear();	
		removedImportRules.clear();
	}

	/*
	 * Load import rules and collect the property ids they use
	 */
	public void load(){
		// Clear old import rules before load a new set of rules
		clear();
		// The loader works on the list returned here; clear() has already reset the deletions and
		// id sets, so a reload starts fresh.
		rules = importRules.getImportRules();
		for( ImportRule rule : rules ){
			domainPropertyIdSet.addAll( rule.getDomainPropertyMap().keySet() );
			customPropertyIdSet.addAll( rule.getCustomPropertyMap().keySet() );
		}
	}

	public int getSize() {
		return rules.size();
	}


	public ImportRule getRule(int index) {
		// Out-of-range indices yield null rather than an exception, which moveRule relies on.
		if( index < 0 || index >= rules.size() ){
			return null;
		}
		return rules.get( index );
	}


	public void deleteRule(int index){
		// NEW_RULE rules are just dropped; others are marked with willBeDeleted and queued so that
		// save sends them too.
		ImportRule rule = rules.remove( index );
		if( rule.getState() != ImportRule.ImportRuleState.NEW_RULE ){
			rule.willBeDeleted();
			removedImportRules.add( rule );				
		}
	}
	

	public void addCustomProperty(String propertyId) {
		customPropertyIdSet.add( propertyId );
	}


	public Set<String> getCustomPropertyIdSet() {
		return customPropertyIdSet;
	}


	public Set<String> getDomainPropertyIdSet(){
		return domainPropertyIdSet;
	}


	public void save(Set<String> preservedCustomIds, boolean isAutoImportEnabled) {
		int offsetForDelete = 0;
		int i=0;

		List<ImportRule> updatedRules = new ArrayList<ImportRule>();
		for( ImportRule rule : rules ){

			// Indices are renumbered from 0 in list order, so moves and inserts are reflected in
			// the saved order.
			rule.setIndex( i++ );

			filterPropertyMatches( rule, preservedCustomIds );
			
						
			// Rules still in the LOADED_RULE state are not sent.
			if( rule.getState() != ImportRule.ImportRuleState.LOADED_RULE ){
				updatedRules.add( rule );
			}
		}
		// Deleted rules go in at position offsetForDelete, ahead of the changed rules.
		updatedRules.addAll( offsetForDelete , removedImportRules );
		Map<Integer,Integer> mapIndexToIds = importRules.saveImportRules(updatedRules , isAutoImportEnabled);
		// Each returned key minus offsetForDelete is used as a position in the rules list, and the
		// returned id is set on that rule.
		for( Integer index : mapIndexToIds.keySet() ){
			rules.get( index - offsetForDelete ).setId(mapIndexToIds.get(index));
		}

	}


	private void filterPropertyMatches(ImportRule rule, Set<String> preservedCustomIds) {
		// Clear empty string
		Map<String,String> domainProps = rule.getDomainPropertyMap();        
		Iterator<Map.Entry<String,String>> i=domainProps.entrySet().iterator();
		while( i.hasNext() ){
			Map.Entry<String,String> entry = i.next(); 
			// Domain property entries with a null or empty value are removed.
			if( StringUtils.isNullOrEmpty(entry.getValue()) ){
				i.remove();                
			}
		}
		rule.setDomainPropertyMap( domainProps );
		// Keep only preserved custom properties
		Map<String,String> customProps = rule.getCustomPropertyMap();
		Iterator<Map.Entry<String,String>> i2 = customProps.entrySet().iterator();
		while( i2.hasNext() ){
			String key = i2.next().getKey();
			// A null preserved set keeps all custom properties; otherwise e.g. preserved {a} turns
			// {a:1, b:2} into {a:1}.
			if( preservedCustomIds != null && !preservedCustomIds.contains(key)){
				i2.remove();
			}
		}
		rule.setCustomPropertyMap( customProps );
	}


	public void insertRule(ImportRule rule, int index) {
		rules.add(index, rule);
	}


	public boolean moveRule( int row , int delta )
	{
		ImportRule firstRule = getRule( row );
		// The swap happens only when both positions are in range; e.g. row 0 with delta -1 returns
		// false and leaves the list unchanged.
		ImportRule secondRule = getRule( row + delta );
		if( firstRule != null && secondRule != null )
		{
			rules.set( row, secondRule );
			rules.set( row + delta, firstRule );
			return true;
		}
		return false;
	}
}
