package com.telteno.fspmc.ui;

import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainTreeAdapter;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.domain.PolicyDomainView;
import com.telteno.fspms.api.domain.Domain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/*
 * This class is designed to handle menu events (back and forward). 
*/

final class Navigator {
	/**
	 * Owner of the GUI manager and domain manager; every listener below reads the current state
	 * through it.
	 */
	private final FspmcApi fspmc;
	private final PolicyDomainView policyDomainView;
	private TreeSelectionListener historyDomainSelectionListener; 
	private ViewListener viewAndViewItemChangeListener;
	/**
	 * Oldest entry first; the entry at currentHistoryElement is the one shown, and later entries
	 * are the forward history.
	 */
	private final List<HistoryElement> historyList = new ArrayList<HistoryElement>();
	/**
	 * -1 means nothing has been recorded yet.
	 */
	private int currentHistoryElement = -1;
	private final int maxHistorySize;
		
	Navigator(FspmcApi fspmc) {
		this.fspmc = fspmc;
		policyDomainView = fspmc.getGuiManager().getPolicyDomainView();
		// Values outside 5..1000 fall back to 50, so a setting of 3 or 2000 gives a history of 50
		// entries.
		int maxHistorySize = fspmc.getSessionManager().getIntProperty("fsa.ui.domain.navigation.history.size");
		
		if (maxHistorySize < 5 || maxHistorySize > 1000) {
			maxHistorySize = 50;
		}
		
		this.maxHistorySize = maxHistorySize;
		
		// createListeners must run before addListeners, which registers the listener fields it
		// assigns.
		addMenuListeners();
		createListeners();
		addListeners();
	}
	
	private void addMenuListeners() {
		final FspmcGUIManager guiManager = fspmc.getGuiManager();
		
		ActionListener backActionAdapter = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				navigateBack();				
			}			
		};

		AbstractButton backButton = guiManager.getToolbarButton("Navigation.Back");
		backButton.addActionListener(backActionAdapter);

		JMenuItem backMenuItem = guiManager.getMenuItem("Navigation.Back");
		backMenuItem.addActionListener(backActionAdapter);
		
		ActionListener forwardActionAdapter = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				navigateForward();				
			}			
		};
				
		AbstractButton forwardButton = guiManager.getToolbarButton("Navigation.Forward");
		forwardButton.addActionListener(forwardActionAdapter);
		
		JMenuItem forwardMenuItem = guiManager.getMenuItem("Navigation.Forward");
		forwardMenuItem.addActionListener(forwardActionAdapter);
	} 

	private void createListeners() {
		// Records every tree selection change, in any GUI mode.
		historyDomainSelectionListener = new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				final FspmcGUIManager guiManager = fspmc.getGuiManager(); 
				
				addToHistory(new HistoryElement( 
					guiManager.getCurrentGuiModeId(),
					guiManager.getSelectedDomains(),
					guiManager.getCurrentViewId(),
					guiManager.getCurrentViewItem()
				));
			}
		};
		
		viewAndViewItemChangeListener = new ViewAdapter() {
			public void currentViewChanged() {
				currentViewOrViewItemChanged();
			}
			
			public void currentViewItemChanged() {
				currentViewOrViewItemChanged();
			}
			
			private void currentViewOrViewItemChanged() 
			{
				FspmcGUIManager guiManager = fspmc.getGuiManager();
				
				// In the basic mode a view change is a new history point. In advanced mode it only
				// refreshes the view stored in the current point.
				if (!guiManager.isAdvancedGuiMode()) {
					addToHistory(new HistoryElement( 
						guiManager.getCurrentGuiModeId(),
						guiManager.getSelectedDomains(),
						guiManager.getCurrentViewId(),
						guiManager.getCurrentViewItem()
					));
					
					// Back/forward enabled state depends on the history that was just changed.
					guiManager.updateActionStates();
				}
				else {
					updateViewInCurrentHistoryElement();
				}
			}
		};
		
		// Dead domains are dropped from the history whenever the domain tree changes.
		fspmc.getDomainManager().addDomainTreeListener(
			new DomainTreeAdapter() {
				public void domainTreeChanged() {
					validateHistory();
				}
			});
	}
	
	/**
	 * Selections with no domains are never recorded. A point equal to the current one is skipped,
	 * so repeated events for the same state add nothing.
	 */
	void addToHistory(HistoryElement point) {
		if (point.domains.size() == 0) {
			return;
		}
		
		synchronized(historyList) {
			// The size check stops get() from running on an empty list.
			if (historyList.size() == 0 || !historyList.get(currentHistoryElement).equals(point)) {
				/* if there are entries to be cleared */
				if (currentHistoryElement + 1 < historyList.size()) {
					/* Clear entries from index after currentHistoryElement to end */
					for (int i = historyList.size(); --i >= currentHistoryElement + 1;) {
						// Removing from the end keeps lower indices stable while trimming the
						// forward history.
						historyList.remove(i);
					}
				}

				/* add new point */
				historyList.add(point);
				currentHistoryElement ++;
				
				if (historyList.size() > 0 && historyList.size() > maxHistorySize) {
					// Past the cap the oldest entry is dropped. With a cap of 50, the 51st add
					// leaves 50 entries and the index goes from 50 to 49.
					historyList.remove(0); /** remove first element of history list */
					
					/** update current location */
					if (currentHistoryElement > 0) {
						currentHistoryElement--;
					}
				}
			}
		}
	}
	
	/* Validates domains within domain tree and removes any "dead ones" by providing
	 * most recent live versions of them.
	 */
	private void validateHistory() {
		synchronized(historyList) {
			int i = historyList.size();
			
			// Walks backwards so removals do not shift entries still to be visited. The index
			// drops for removals at or before it, so it stays on the same entry, or on the one
			// before if that entry was removed (the next one if it was the first).
			while (--i >= 0) {
				HistoryElement point = historyList.get(i);
				
				if (!validateHistoryPoint(point)) {
					historyList.remove(i);
					
					if (currentHistoryElement >= i) {
						currentHistoryElement--;
					}
				}
			}
			
			if (currentHistoryElement < 0 && historyList.size() > 0) {
				currentHistoryElement = 0;
			}
		}
	}
	
	/**
	 * Changes point.domains in place. Each domain is replaced by the instance findDomain returns
	 * for its id, and ids no longer found are dropped. Returns false when no domain is left.
	 */
	private boolean validateHistoryPoint(HistoryElement point) {
		final Set<Domain> historyDomains = point.domains;
		final DomainManager domainManager = fspmc.getDomainManager();
		Iterator iterator = historyDomains.iterator();
		int historyDomainsSize = historyDomains.size();
		// New instances are collected first and added after the loop, because adding to the set
		// during iteration would break the iterator.
		List<Domain> newHistoryDomains = new ArrayList<Domain>(historyDomainsSize);
		
		for (int i = historyDomains.size(); --i >= 0;) {
			Domain historyDomain = (Domain) iterator.next();
			
			long historyDomainID = historyDomain.getId();
			Domain newDomain = domainManager.findDomain(historyDomainID);
			// The old instance is removed even when a new one exists, so addAll stores the current
			// object rather than keeping an equal stale one.
			iterator.remove();
			
			/* if domain no longer exists, skip it from list */
			if (newDomain != null) {
				newHistoryDomains.add(newDomain);
			}
		}
		
		/** make sure that points point to current domains */
		historyDomains.addAll(newHistoryDomains);
		/** check if point has any live domains */
		return historyDomains.size() != 0;
	}
	
	private void updateViewInCurrentHistoryElement() {
		synchronized(historyList) {
			if (historyList.size() > 0) {
				HistoryElement element = historyList.get(currentHistoryElement);
				FspmcGUIManager guiManager = fspmc.getGuiManager();
					
				/** set views for visual sync while navigating */
				element.viewId = guiManager.getCurrentViewId();
				element.viewItem = guiManager.getCurrentViewItem();
			}
		}
	}
	
	boolean isNextHistoryPointAvailable() {
		synchronized(historyList) {
			return currentHistoryElement != -1 && currentHistoryElement < historyList.size() - 1;
		}
	}

	boolean isPreviousHistoryPointAvailable() {
		synchronized(historyList) {
			return currentHistoryElement > 0;
		}
	}
	
	private void navigateBack() {
		synchronized(historyList) {
			/* if there is previous history we can navigate... */
			if (currentHistoryElement - 1 < historyList.size() &&
				currentHistoryElement - 1 >= 0) 
			{
				HistoryElement point = historyList.get(--currentHistoryElement);
				// The index moves before navigateTo. Any history point that the navigation reports
				// is then compared against the target entry.
				fspmc.getGuiManager().navigateTo(point.guiMode, point.domains, point.viewId, point.viewItem, false);
			}
		}
	}
	
	private void navigateForward() {
		synchronized(historyList) {
			/* if there is next history we can navigate... */
			if (currentHistoryElement + 1 < historyList.size() &&
				currentHistoryElement + 1 >= 0)
			{
				HistoryElement point = historyList.get(++currentHistoryElement);
				fspmc.getGuiManager().navigateTo(point.guiMode, point.domains, point.viewId, point.viewItem, false);
			}
		}
	}
	
	void addListeners() {
		policyDomainView.addTreeSelectionListener(historyDomainSelectionListener);
		fspmc.getGuiManager().addViewListener(viewAndViewItemChangeListener);
	}
	
	void removeListeners() {
		policyDomainView.removeTreeSelectionListener(historyDomainSelectionListener);
		fspmc.getGuiManager().removeViewListener(viewAndViewItemChangeListener);
	}
}
