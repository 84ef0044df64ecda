/*
 * Drives the import dialog's domain list and host table. Domain names are found by writing a
 * request INI file, running the program at FSII.fsiinstFilePath on it and reading the result INI
 * it writes, and Domain objects from the previous browse are reused by name. The same instance
 * supplies row counts and cell values to DomainModel and serves as the Comparator that domains
 * sort their hosts with, using the sort keys taken from the table. Before a domain, filter or sort
 * change, the current domain's row selection (and, on a domain switch, its scroll position) is
 * saved, and reloadTable restores it. Table layout, sort keys and the last chosen domain name
 * persist as session properties through readParameters and writeParameters.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.CommonTableOperations;
import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FFrame;
import com.telteno.common.awt.FList;
import com.telteno.common.awt.FListCellRenderer;
import com.telteno.common.awt.FMenuItem;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.awt.table.FTableColumnModel;
import com.telteno.common.awt.table.SortingChangeEvent;
import com.telteno.common.awt.table.SortingChangeListener;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.IntList;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

/**
 * Implemented as a raw Comparator whose compare casts both arguments to WindowsHost, so it may
 * only be handed host objects.
 */
public final class DomainManager implements Comparator {

    /**
     * Shared prefix for the saved table UI state and for the current-domain key, which becomes
     * "fsii.ImportDialog.currentDomain".
     */
    private static final String HOST_TABLE_PROPERTIES_PREFIX = "fsii.ImportDialog";

    private static final String CURRENT_DOMAIN_PROPERTY_NAME = HOST_TABLE_PROPERTIES_PREFIX + ".currentDomain";

    static final Icon windowsDomainIcon;
    
    /**
     * Built in the static block from waitIcon, with the same 4-pixel left inset as
     * windowsDomainIcon so both list icons line up.
     */
    static final Icon windowsDomainBeingBrowsedIcon;
    
    /**
     * domainJList is made its image observer in the constructor, so new animation frames repaint
     * the list.
     */
    static final ImageIcon waitIcon;
    
    /**
     * Request file written by browseDomains and passed as the only argument to the browsing
     * process.
     */
    private static final File BROWSE_DOMAIN_FILE_PATH = new File(FSII.fsaTempPath, "fsii_browsedomain.txt");

    /**
     * File the browsing process writes the domain list into; browseDomains deletes it before each
     * run so that its existence afterwards shows this run produced it.
     */
    private static final File DOMAIN_LIST_FILE_PATH = new File(FSII.fsaTempPath, "fsii_domainlist.txt");

    FsaPrivateApi fsa = null;

    private ImportDialog importDialog = null;
    
    final DomainModel model = new DomainModel();
    
    final FTable hostTable = new FTable(model);

    final FList domainJList = new FList(model);

    /**
     * Passed to every Domain call that maps rows to hosts, so row indexes always refer to the view
     * of the current mode, and selections are remembered per mode.
     */
    private boolean isVisibleHostsWithProduct = false;
    
    /**
     * Replaced as a whole array rather than edited in place; refreshDomains resets it to empty
     * before browsing, and browseDomains installs a fully filled array.
     */
    private Domain[] domainArray = new Domain[0];
    
    /**
     * Name-to-Domain map of the previous browse, so that a refresh hands back the same Domain
     * objects for names that appear again.
     */
    private final Map oldDomain = new HashMap();

    /**
     * Only one browsing thread is kept; refreshDomains interrupts a live one before starting
     * another.
     */
    private Thread domainsBrowsingThread = null;

    private Domain currentDomain = null;

    /**
     * Kept across browses and sessions, so browseDomains can select the same domain name again
     * once the list is rebuilt.
     */
    private String selectedDomainName = null;

    /**
     * Parallel to sortingOrder: entry i is the direction of the i-th sort key, and entry 0 belongs
     * to the primary key.
     */
    private List sortingDirection = null;
    
    private IntList sortingOrder = null;
    
    DomainManager(FsaPrivateApi fsa, ImportDialog importDialog, boolean isVisibleHostsWithProduct) {
        this.fsa = fsa;
        this.importDialog = importDialog;
        this.isVisibleHostsWithProduct = isVisibleHostsWithProduct;

        // The model is bound to this manager before the tables that share it are configured.
        model.init(this);
        
        hostTable.setPropertiesStore(fsa.getSessionManager());
        hostTable.setTableOperations(new DomainManagerTableOperations());
        hostTable.setAutoResizeMode(FTable.AUTO_RESIZE_OFF);
        hostTable.setSortingEnabled(true);
        hostTable.getTableHeader().setReorderingAllowed(true);

        addSortingChangeListener(hostTable);
        
        domainJList.setCellRenderer(FListCellRenderer.getSharedInstance());
        domainJList.setAutoscrolls(true);
        domainJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        domainJList.setCellRenderer(new DomainDetailsRenderer());
        waitIcon.setImageObserver(domainJList);
        
        // Runs after sorting is enabled so the restored table state yields the sort keys copied
        // into sortingOrder and sortingDirection.
        readParameters();

        // added quicksearch listener
        hostTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                char chr = ev.getKeyChar();
                quickSearchInHostsTable(chr);
            }
        });
        // Several rows can be selected at once, which the Check and Uncheck menu items and
        // changeSelected act on.
        hostTable
        .getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    private void addSortingChangeListener(FTable table) {
        // Copies the new keys into the fields that compare reads, then re-sorts under a wait
        // cursor; the finally restores the previous cursor even when sorting throws.
        table.addSortingChangeListener(new SortingChangeListener() {
            public void sortingChanged(SortingChangeEvent event) {
                sortingOrder = event.getSortingOrder();
                sortingDirection = event.getSortingDirections();
                FFrame mainFrame = fsa.getGuiManager().getMainWindow();
                Cursor prevCursor = mainFrame.getCursor();
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    resortDomains();
                } finally {
                    mainFrame.setCursor(prevCursor);
                }
            }
        });
    }
    
    /**
     * Only the current domain is re-sorted here; updateDomainSelection sorts any other domain with
     * the then current keys when it is chosen.
     */
    void resortDomains() {
        Domain selectedDomain = getSelectedDomain();
        if (selectedDomain != null) {
            // The selection is remembered in current-view row indexes before sorting, so
            // reloadTable can select the same hosts at their new rows.
            selectedDomain.rememberCurrentSelection
                (hostTable.getSelectedRows(), isVisibleHostsWithProduct);
            selectedDomain.sort(this);
            reloadTable(false);
        }
    }
    
    /**
     * fireTableDataChanged clears the row selection, so the remembered indexes are added back
     * afterwards, negatives skipped; for example remembered {4, -1, 7} selects rows 4 and 7. If
     * nothing ends up selected, row 0 is selected. The scroll position is restored only when
     * rescrollEnable is true, which updateDomainSelection passes on a domain switch.
     */
    void reloadTable(boolean rescrollEnable) {
        model.fireTableDataChanged();        
        if (currentDomain != null && model.getRowCount() > 0) {
            int[] indexes = currentDomain.getLastSelectionIndexes(isVisibleHostsWithProduct);
            for (int i = indexes.length; --i >= 0;) {
                if (indexes[i] >= 0) {
                    hostTable.addRowSelectionInterval(indexes[i], indexes[i]);
                }
            }
            if (hostTable.getSelectedRowCount() == 0) {
                hostTable.setRowSelectionInterval(0,0);
            }
            if (rescrollEnable) {
                importDialog.setTableViewPosition(currentDomain.getLastViewPosition());
            }
        }
    }
    
    /**
     * Called once a domain's software browse ends; it has an effect only when that domain is still
     * the current one.
     */
    void finishBrowsingSoftware(Domain domain) {
        if (domain == currentDomain) {
            importDialog.setHideAlreadyManagedHostsCheckBoxEnabled
                (currentDomain.isSoftwareBrowsed());
            // column 3 holds the FSMA version, which is only known after software browsing
            if (sortingOrder.getInt(0) == 3) {
                domain.sort(this);
                reloadTable(false);
            } else if (!isVisibleHostsWithProduct) {
                reloadTable(false);
            }
        }
    }

    /**
     * Checks every domain, stopping at the first that is still browsing; only when none is left is
     * the wait icon flushed and the list repainted, while the dialog buttons are updated in every
     * case.
     */
    void finishBrowsing() {
        boolean isBrowsing = false;
        if (domainArray != null) {
            for (int i = domainArray.length; !isBrowsing && --i >= 0;) {
                isBrowsing = domainArray[i] != null && domainArray[i].isBrowsing();
            }
        }
        if (!isBrowsing) {
            waitIcon.getImage().flush();
            domainJList.repaint();
        }
        importDialog.updateButtons();
    }

    /**
     * Stored as a session property, so the chosen browse method outlasts the dialog.
     */
    boolean isQuickMode() {
        return fsa.getSessionManager().getBooleanProperty("fsii.ImportDialog.quickBrowseMethod");
    }

    void setMethod(boolean isQuickMode) {
        fsa.getSessionManager().setBooleanProperty("fsii.ImportDialog.quickBrowseMethod", isQuickMode);
    }
    
    void setVisibleHostsWithProduct(boolean isVisible) {
        if (currentDomain != null) {
            currentDomain.rememberCurrentSelection
                (hostTable.getSelectedRows(), isVisibleHostsWithProduct);
        }
        isVisibleHostsWithProduct = isVisible;
        reloadTable(false);
    }

    boolean isVisibleHostsWithProduct() {
        return isVisibleHostsWithProduct;
    }

    /**
     * Returned as text because browseDomains writes it straight into the request INI file.
     */
    String getBrowsingTimeout() {
        return Integer.toString(fsa.getSessionManager().getIntProperty
                                ("fsii.browsingTimeout"));        
    }    

    String getBrowsingMaxConcurrentOperations() {
        return Integer.toString(fsa.getSessionManager().getIntProperty
                                ("fsii.browsing.maxConcurrentOperations"));    
    }

    /**
     * The outgoing domain's selection and scroll position are saved before currentDomain changes,
     * so switching back restores both. A null domain clears currentDomain without reloading the
     * table.
     */
    void updateDomainSelection(Domain domain) {
        if (currentDomain != null) {
            currentDomain.rememberCurrentSelection
                (hostTable.getSelectedRows(), isVisibleHostsWithProduct);
            currentDomain.rememberViewPosition(importDialog.getTableViewPosition());
        }
        currentDomain = domain;
        if (domain != null) {
            selectedDomainName = domain.getName();
            // The emptiness check passes true instead of isVisibleHostsWithProduct; an empty
            // domain that is not being browsed starts a refresh, with the hide-managed checkbox
            // disabled until software results arrive.
            if (domain.size(true) == 0 && !domain.isBrowsing()) {
                importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(false);
                domain.refresh();
                domainJList.repaint();
            } else {
                // A domain that already has hosts is sorted again because it may have been sorted
                // under older keys.
                domain.sort(this);
                importDialog.setHideAlreadyManagedHostsCheckBoxEnabled
                                (currentDomain.isSoftwareBrowsed());
            }
            reloadTable(true);
        }
    }
    
    /**
     * Tries the sort keys in order and lets the first column where the hosts differ decide,
     * flipping the sign unless that key's direction is ASCENDING. Example: keys [2, 1] with
     * [ASCENDING, DESCENDING], equal platform names, hosts a and b: column 1 gives a negative
     * result, and the descending direction turns it into 1. With no keys every pair compares
     * equal.
     */
    public int compare(Object o1, Object o2) {
        WindowsHost d1 = (WindowsHost)o1, d2 = (WindowsHost)o2;
        for (int i = 0, sortingOrderSize = sortingOrder.size(); i < sortingOrderSize; ++i) {
            int sortingColumn = sortingOrder.getInt(i);
            int comparisonResult = compare(d1, d2, sortingColumn);
            if (comparisonResult > 0) {
                return sortingDirection.get(i) == SortOrder.ASCENDING ? 1 : -1;
            } else if (comparisonResult < 0) {
                return sortingDirection.get(i) == SortOrder.ASCENDING ? -1 : 1;
            }
        }
        return 0;
    }
    
    /**
     * Column numbers match those of getValueAt. Column 0 orders false before true, columns 2 to 6
     * compare text ignoring case, and any other column throws IllegalArgumentException.
     */
    private static int compare(WindowsHost h1, WindowsHost h2, int field) {
        switch (field) {
        case 0:
            return Boolean.valueOf(h1.isSelected()).compareTo(Boolean.valueOf(h2.isSelected()));
        case 1:
            return h1.getHost().compareTo(h2.getHost());
        case 2:
            return h1.getPlatformName().compareToIgnoreCase(h2.getPlatformName());
        case 3:
            return h1.getFsmaVersion().compareToIgnoreCase(h2.getFsmaVersion());
        case 4:
            return h1.getComment().compareToIgnoreCase(h2.getComment());
        case 5:
            return h1.getLastResult().compareToIgnoreCase(h2.getLastResult());
        case 6:
            return h1.getLastDate().compareToIgnoreCase(h2.getLastDate());
        default: throw new IllegalArgumentException("Wrong field argument:" + field);
        }
    }
    
    /**
     * row is an index in the current view; the dialog refreshes its selection status after the
     * change.
     */
    void setSelected(int row, boolean selected) {
        currentDomain.getHostAt(row, isVisibleHostsWithProduct).setSelected(selected);
        importDialog.updateSelection();
    }

    void changeSelected(int[] rowIndexes) {
        // Editing is cancelled first so an open checkbox editor cannot write its old value back
        // over the toggled state.
        CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        // Each listed row flips its checked state; rows with no host are skipped.
        for (int i = rowIndexes.length; --i >= 0;) {
            WindowsHost wh = currentDomain.getHostAt(rowIndexes[i], isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(!wh.isSelected());
            }
        }
        importDialog.updateSelection();
    }
    
    /**
     * Returns {checked hosts over all domains, number of domains with at least one checked host};
     * checked counts 3, 0 and 2 give {5, 2}.
     */
    int[] getSelectedHostCount() {
        int selectedCount = 0;
        int selectedDomainCount = 0;
        for (int i = domainArray.length; --i >= 0;) {
            if (domainArray[i] != null) {
                int selectedInDomainCount 
                            = domainArray[i].getSelectedHostsCount(isVisibleHostsWithProduct);
                if (selectedInDomainCount > 0) {
                    selectedCount += selectedInDomainCount;
                    selectedDomainCount++;
                }
            }
        }
        return new int[]{selectedCount, selectedDomainCount};
    }

    // returns the list of selected windows hosts of all domains
    List getSelectedHosts() {
        // Domains and their hosts are both walked from the last index down, so the list holds
        // hosts in reverse array order.
        List wha = new ArrayList();
        for (int i = domainArray.length; --i >= 0;) {
            WindowsHost[] wh = domainArray[i].getSelectedHosts(isVisibleHostsWithProduct);
            if (wh != null) {
                for (int j = wh.length; --j >= 0;) {
                    wha.add(wh[j]);
                }
            }
        }
        return wha;
    }
    
    /**
     * Returns the domain the table shows, which browseDomains can set before the list's own
     * selection changes.
     */
    Domain getSelectedDomain() {
        return currentDomain;
    }

/**
 * return the domain at the given index, or null if the index is out of range.
 */
    public Domain getDomainAt(int index) {
        if (index >= 0 && index < domainArray.length) {
            return domainArray[index];
        }
        return null;
    }

/**
 * return the number of domain(names) seen
 */
    public int getDomainCount() {
        return domainArray.length;
    }

    public int getCurrentHostsCount() {
        int count = 0;
        if (currentDomain != null) {
            count = currentDomain.size(isVisibleHostsWithProduct);
        }
        return count;
    }

    /**
     * Column 0 gives a boxed Boolean and column 1 the host object itself; any other column, or no
     * current domain, gives null.
     */
    public Object getValueAt(int row, int column) {
        if (currentDomain != null) {
            WindowsHost wh = currentDomain.getHostAt(row, isVisibleHostsWithProduct);
            switch (column) {
            case 0: return wh.isSelected();
            case 1: return wh;
            case 2: return wh.getPlatformName();
            case 3: return wh.getFsmaVersion();
            case 4: return wh.getComment();
            case 5: return wh.getLastResult();
            case 6: return wh.getLastDate();
            }
        }
        return null;
    }    

    /**
     * With no current domain the table has zero rows.
     */
    public int getRowCount() {
    	return currentDomain == null ? 0 : currentDomain.size(isVisibleHostsWithProduct);
    }

    void updateStatus() {
        importDialog.updateSelection();
    }

    void repaintDomainList(){
        domainJList.repaint();
    }

    void updateTable() {
        model.updateTable();
    }


    /**
     * The hide-managed checkbox stays disabled until software results for the current domain
     * arrive. The table selection is remembered before the refresh so it can be restored
     * afterwards.
     */
    void refreshHosts(Domain domain, boolean deleteReportFiles) {
        importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(false);
        if (domain != null) {
            if (deleteReportFiles) {
                domain.deleteReportFiles();
            }
            domain.rememberCurrentSelection
                            (hostTable.getSelectedRows(), isVisibleHostsWithProduct);
            domain.refresh();
        }
    }    


    /**
     * Deletes only the files FSII.isCachedResult accepts; when listFiles returns null nothing
     * happens, and failed deletions are ignored.
     */
    public static void clearFsiiCache(FsaPrivateApi fsa) {
        File cacheDir = FSII.getFsiiCacheDir(fsa);
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for(File file : files) {
                if (FSII.isCachedResult(file)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Synchronized with dispose, and with itself, so two browses never share the request and
     * output files. It blocks until the browsing process exits, so refreshDomains calls it on its
     * own thread.
     */
    synchronized void browseDomains(){
        try {
            FSII.fsaTempPath.mkdir();
            // The request is built in a freshly deleted file, then the action, output path,
            // encoding and network timeout are written to its "generic" section.
            DomainManager.BROWSE_DOMAIN_FILE_PATH.delete();
            IniFile browseDomainsRequest = new IniFile(DomainManager.BROWSE_DOMAIN_FILE_PATH);
            browseDomainsRequest.setString("generic", "Action", "BrowseDomains");
            browseDomainsRequest.setUtf8String("generic", "Output", 
                                    DomainManager.DOMAIN_LIST_FILE_PATH.getAbsolutePath());
            browseDomainsRequest.setString("generic", "Encoding", "UTF-8");
            browseDomainsRequest.setString("generic", "NetworkTimeout", getBrowsingTimeout());
            browseDomainsRequest.write();

            DomainManager.DOMAIN_LIST_FILE_PATH.delete();
            if (!DomainManager.DOMAIN_LIST_FILE_PATH.exists()) {
                // The request path is wrapped in double quotes inside the single argument passed
                // to the program.
                final Process browseProcess = Runtime.getRuntime().exec(new String[] {
                                        FSII.fsiinstFilePath.getAbsolutePath(),
                                        '"' + DomainManager.BROWSE_DOMAIN_FILE_PATH.getAbsolutePath() + '"'
                                    });
                if (browseProcess != null) {                    
                    try {
                        // The list is read only when the process exits with code 0 and the output
                        // file exists.
                        int resultCode = browseProcess.waitFor();
                        if (resultCode == 0 && DomainManager.DOMAIN_LIST_FILE_PATH.exists()) {
                            IniFile domainList = new IniFile(DomainManager.DOMAIN_LIST_FILE_PATH);
                            String domainNames = domainList.getString("generic", "Domains").trim();
                            if (domainNames != null) {
                                // Domain names are comma-separated; the array length comes from
                                // countTokens before any token is read.
                                StringTokenizer st = new StringTokenizer(domainNames, ",");
                                // Filled here and handed over whole, so readers on the event
                                // thread never see an empty slot.
                                final Domain[] domains = new Domain[st.countTokens()];
                                int i = 0;
                                int selectedIndex = -1;                   
                                Domain domain = null;
                                boolean isDomainSelected = false;
                                while (st.hasMoreTokens()) {
                                    final String domainName = st.nextToken();
                                    // A name seen in the previous browse gets its old Domain
                                    // object back, with its hosts and selection.
                                    domain = (Domain)oldDomain.get(domainName);
                                    if (domain == null) {                                        
                                        domain =  new Domain(this, domainName);
                                    }
                                    domains[i] = domain;
                                    // Only the first domain matching the remembered name becomes
                                    // current, and its index is kept for the list selection.
                                    if (!isDomainSelected && selectedDomainName != null
                                        && domain.getName().equals(selectedDomainName)) {
                                        selectedIndex = i; 
                                        currentDomain = domain;
                                        isDomainSelected = true;
                                    }
                                    i++;
                                }
                                // The finished array is published before the event-thread task
                                // runs, so the model already sees every domain when notified.
                                domainArray = domains;
                                final int savedIndex = selectedIndex;
                                // All list and table changes run on the event thread: the whole
                                // range is announced as inserted, the remembered domain is
                                // selected or else the first one, and updateDomainSelection then
                                // loads the table.
                                EventQueueUtilities.invokeInEdt(new Runnable() {
                                    public void run() {
                                        model.nodeInsert(0, domains.length-1);
                                        if (savedIndex >=0) {
                                            domainJList.setSelectedIndex(savedIndex);
                                        }
                                        if (domains.length > 0 && savedIndex < 0) {
                                            domainJList.setSelectedIndex(0);
                                            currentDomain = domains[0];
                                        }
                                        domainJList.requestFocus();
                                        updateDomainSelection(currentDomain);
                                    }
                                });
                            }
                        }                        
                    } catch (InterruptedException ie) {
                    } catch (Throwable t) {
                        // Any other failure, reading the list included, ends the browse without
                        // touching the domain list; the finally still destroys the process, and an
                        // interrupt from dispose or refreshDomains ends the wait the same way.
                        return;
                    } finally {
                        if (browseProcess != null) {
                            browseProcess.destroy();
                        }
                    }                    
                }
                
            }
        } catch (IOException wex) {}        
    }
    
    /**
     * Announces the removal of every row of the current domain in the current view.
     */
    void clearTable() {
        if (currentDomain != null) {
            model.nodesWereRemoved(0, currentDomain.size(isVisibleHostsWithProduct));
        }
    }

    /**
     * Interrupting the browsing thread breaks its wait for the process, whose finally then
     * destroys the process; every domain is disposed and the reuse map cleared.
     */
    synchronized void dispose() {
        if (domainsBrowsingThread != null && domainsBrowsingThread.isAlive()) {
            domainsBrowsingThread.interrupt();
            domainsBrowsingThread = null;
        }
        for (int i = domainArray.length; --i >= 0;) {
            domainArray[i].dispose();
        }
        oldDomain.clear();
    }


    /**
     * The hide-managed checkbox is disabled for the whole refresh. An older browsing thread is
     * interrupted, and because browseDomains is synchronized the new one waits for it to leave.
     */
    void refreshDomains() {
        importDialog.setHideAlreadyManagedHostsCheckBoxEnabled(false);
        
        if (domainsBrowsingThread != null && domainsBrowsingThread.isAlive()) {            
            domainsBrowsingThread.interrupt();
            domainsBrowsingThread = null;
        }

        domainsBrowsingThread = new Thread("NT domain browsing thread") {
            public void run() {
              
                // Runs one step below Thread.NORM_PRIORITY (5), so the UI threads come first.
                setPriority(4);
                
                // The reuse map is rebuilt only when the previous browse found domains, so after
                // an empty result the older map is kept.
                if (domainArray.length > 0) {
                    oldDomain.clear();
                    for (int i = domainArray.length; --i >= 0;) {
                        oldDomain.put(domainArray[i].getName(), domainArray[i]);
                    }
                }                                
                domainArray = new Domain[0];

                browseDomains();
                // finishBrowsing runs after every browse, successful or not, so the buttons are
                // always updated.
                finishBrowsing();
            }
        };
        domainsBrowsingThread.start();
    }

    SessionManagerPrv getSessionManager() {
        return this.fsa.getSessionManager();
    }
    
    static {
        // Both list icons get a 4-pixel left inset; flushing the wait image discards its decoded
        // frames so the animation starts over.
        Icon autodiscoverIcon = Style.getCommonIcon("autodiscover", 16);
        windowsDomainIcon = new EmptyIcon(autodiscoverIcon, new Insets(0,4,0,0));
        waitIcon = Style.getCommonIcon("revolver-16.gif", true);
        waitIcon.getImage().flush();
        windowsDomainBeingBrowsedIcon = new EmptyIcon(waitIcon, new Insets(0,4,0,0));
    }

    /**
     * Columns missing from the saved order are inserted by the handler: "selected" goes first with
     * width 0, any other uses the default handler. The sort keys are then copied so compare works
     * before the first sort change, and the remembered domain name is loaded for browseDomains.
     */
    void readParameters() {
        hostTable.restoreUiState(fsa.getSessionManager(),
                                 HOST_TABLE_PROPERTIES_PREFIX, new FTableColumnModel.NewColumnOrderHandler() {
			                 public void insertNewColumn(String id, List<String> ids,
				                                     List<String> idsOrder, List<Integer> widths) {
				         if ("selected".equals(id)) {
				             idsOrder.add(0, id);
                                             widths.add(0, IntegerUtils.asInteger(0));
                                         } else {
                                             FTableColumnModel.DEFAULT_NEW_COLUMN_ORDER_HANDLER.insertNewColumn(id, ids, idsOrder, widths);
                                         }
                                     }
                 });
        sortingOrder = hostTable.getSortingOrder();
        sortingDirection = hostTable.getSortingDirections();
        selectedDomainName = fsa.getSessionManager().getProperty(CURRENT_DOMAIN_PROPERTY_NAME);
    }

    /**
     * Stores the table layout and the domain name last chosen, which readParameters reads back.
     */
    void writeParameters() {
        hostTable.saveUiState(fsa.getSessionManager(), HOST_TABLE_PROPERTIES_PREFIX);
        fsa.getSessionManager().setProperty(CURRENT_DOMAIN_PROPERTY_NAME, selectedDomainName);
    }
    
    /**
     * A single instance renders every cell, so maxWidth grows to the widest name ever rendered and
     * never shrinks, putting each cell's details in one column 30 pixels to the right of it.
     * detailsString is set while the cell is configured and drawn in the paint that follows.
     */
    private static final class DomainDetailsRenderer extends FListCellRenderer {

        String detailsString = "";
        int maxWidth = 0;
        
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean sel, boolean hasFocus) {
            if (value != null) {
                detailsString = ((Domain)value).getHostSelectedInfo();
                int width = getFontMetrics(getFont()).stringWidth(value.toString());
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            return super.getListCellRendererComponent(list, value, index, sel, hasFocus);
        }
        
        public void paint(Graphics g) {
            super.paint(g);
            g.setFont(getFont());
            // Centers the text on the cell: height 20, ascent 12 and icon gap 4 give a baseline of
            // 10 + 6 - 2 = 14.
            g.drawString(detailsString, maxWidth+30, getHeight() / 2 
                            + getFontMetrics(getFont()).getAscent() / 2 - getIconTextGap() / 2);
        }
        
        /**
         * The preferred width covers the name column, the 30-pixel gap and the details text, while
         * the height stays that of the base renderer.
         */
        public Dimension getPreferredSize() {
            Dimension retDimension = super.getPreferredSize();
            return retDimension == null 
                ? null 
                    : new Dimension(maxWidth + 30 + getFontMetrics(getFont()).stringWidth(detailsString), 
                        retDimension.height);    
        }
        
    }

    /**
     * Only the first successful quick search repaints the whole table.
     */
    boolean isFirstSearch = true;

    /**
     * Quick search function for hosts: selects the next host whose value in the
     * primary sort column starts with the typed character.
     */
    void quickSearchInHostsTable(char startChar){

        // Keys without a character, such as arrows or function keys, do nothing.
        if(startChar == KeyEvent.CHAR_UNDEFINED){ // ignore invalid keys
            return;
        }

        // Matching uses the primary sort column, read through getValueAt and toString, so column 0
        // compares against "true" or "false".
        int sortColumn = sortingOrder.getInt(0);
        int index = -1;

        // if the selected row already starts with the typed char, step to the
        // next row when it matches too, otherwise stay on the selected row
        int leadSelectionIndex = hostTable.getSelectionModel().getLeadSelectionIndex();
		
        // A row matches when its first character equals the typed one or does so after
        // lowercasing, so typing a matches Alpha but typing A does not match alpha. If the lead
        // row matches, the next row is chosen when it matches too, otherwise the lead row stays.
        // Example: rows alpha, apex, beta with lead 0: typing a moves to row 1, typing a again
        // stays on row 1.
        if (leadSelectionIndex >= 0) {
            Object curValue = getValueAt(leadSelectionIndex, sortColumn);
            String sValue = curValue != null ? curValue.toString() : null;
            if (sValue != null && sValue.length() > 0 && 
                                            (sValue.charAt(0) == startChar 
                                                || StringUtils.toLowerCase(sValue).charAt(0) == startChar)) {
                leadSelectionIndex++;
                if(leadSelectionIndex < hostTable.getRowCount()){
                    curValue = getValueAt(leadSelectionIndex, sortColumn);
                    sValue = curValue != null ? curValue.toString() : null;
                    if(sValue != null && sValue.length() > 0
                        && (sValue.charAt(0) == startChar 
                                || StringUtils.toLowerCase(sValue).charAt(0) == startChar)){                    
                       index = leadSelectionIndex;                      
                    }else{
                       leadSelectionIndex--;
                       index = leadSelectionIndex;
                    }
                }else{
                   leadSelectionIndex--;
                   index = leadSelectionIndex;
                }
            }
        }    
        
        // When the lead row does not match, or nothing is selected, the current domain picks the
        // row by its own search.
        if (index < 0 && currentDomain != null) {
            index = currentDomain.searchIndex(startChar, sortColumn, isVisibleHostsWithProduct);
        }
        
	    if (index >= 0) {
            // The selection is replaced by that single row, which is then scrolled into view.
            hostTable.setRowSelectionInterval(index, index);
            hostTable.scrollRectToVisible(hostTable.getCellRect(index, 0, true));
            if (isFirstSearch) {
            	hostTable.repaint();
            	isFirstSearch = false;		
			}            
        }

    }

    /**
     * Checks every row of the current view; cancelling the edit first keeps an open checkbox
     * editor from overwriting the result.
     */
    private void checkAllRows() {
        final CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        for (int i = hostTable.getRowCount(); --i >= 0;) {
            WindowsHost wh = currentDomain.getHostAt(i, isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(true);
            }
        }
        importDialog.updateSelection();
    }

    /**
     * Unchecks every row of the current view, cancelling any open edit first for the same reason.
     */
    private void uncheckAllRows() {
        final CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        for (int i = hostTable.getRowCount(); --i >= 0;) {
            WindowsHost wh = currentDomain.getHostAt(i, isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(false);
            }
        }
        importDialog.updateSelection();
    }

    /**
     * Checks only the table's selected rows, which may be several since multiple-interval
     * selection is on.
     */
    private void checkRows() {
        final CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        int[] selectedIndexes = hostTable.getSelectedRows();
        for (int i = selectedIndexes.length; --i >= 0;) {
            WindowsHost wh = currentDomain.getHostAt(selectedIndexes[i], isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(true);
            }
        }
        importDialog.updateSelection();
    }

    /**
     * Unchecks only the table's selected rows, after cancelling any open edit.
     */
    private void uncheckRows() {
        final CellEditor cellEditor = hostTable.getCellEditor();
        if (cellEditor != null) {
            cellEditor.cancelCellEditing();
        }
        int[] selectedIndexes = hostTable.getSelectedRows();
        for (int i = selectedIndexes.length; --i >= 0;) {
            WindowsHost wh = currentDomain.getHostAt(selectedIndexes[i], isVisibleHostsWithProduct);
            if (wh != null) {
                wh.setSelected(false);
            }
        }
        importDialog.updateSelection();
    }
    
    /**
     * Adds Check, Uncheck, Check All and Uncheck All to the host table's context menu.
     */
    private class DomainManagerTableOperations extends CommonTableOperations {

        /**
         * Labels come from resource strings looked up against DomainManager.
         */
        final FMenuItem checkItem = new FMenuItem(ResourceUtils.getResourceString(DomainManager.class, "Check"));
        final FMenuItem uncheckItem = new FMenuItem(ResourceUtils.getResourceString(DomainManager.class, "Uncheck"));
        final FMenuItem checkAllItem = new FMenuItem(ResourceUtils.getResourceString(DomainManager.class, "CheckAll"));
        final FMenuItem uncheckAllItem = new FMenuItem(ResourceUtils.getResourceString(DomainManager.class, "UncheckAll"));
    
        @Override
        protected void initContextMenu() {
            // The four items follow the base menu entries after a separator.
            super.initContextMenu();
            checkItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    checkRows();
                }
            });
            uncheckItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    uncheckRows();
                }
            });
            checkAllItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    checkAllRows();
                }
            });
            uncheckAllItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    uncheckAllRows();
                }
            });
            
            contextMenu.addSeparator();
            contextMenu.add(checkItem);
            contextMenu.add(uncheckItem);
            contextMenu.add(checkAllItem);
            contextMenu.add(uncheckAllItem);
        }

        @Override
        protected void updateContextMenu() {
            super.updateContextMenu();
            // In read-only mode the method returns right after the base update, leaving the four
            // items as they were.
            if (fsa.getSessionManager().isReadOnlyMode()) {
                return;
            }
            final int rowCount = hostTable.getRowCount();
            final int selectedRowCount = hostTable.getSelectedRowCount();

            // Check and Uncheck need at least one selected row, while the All items only need
            // rows.
            checkItem.setEnabled(rowCount > 0 && selectedRowCount > 0);
            uncheckItem.setEnabled(rowCount > 0 && selectedRowCount > 0);

            checkAllItem.setEnabled(rowCount > 0);
            uncheckAllItem.setEnabled(rowCount > 0);            
        }
        
    }
    
    
}
