/*
 * Represents one network domain in a list view and finds its hosts by writing an INI request file
 * and running the helper at FSII.fsiinstFilePath on a background thread, then reading the INI
 * files that helper writes back. refresh() clears the state and calls createBrowsingProcess(),
 * whose thread runs requestForBrowsingHosts(). That method either runs a host browse or reuses an
 * existing host list file, then calls parseHostList(), loadStatusImportResults() and sort(), and
 * may call requestForBrowsSoftware(), which fills in per-host software data through
 * parseSoftwareList(). Hosts live in the hosts list, with array snapshots cachedHosts and
 * cachedHostsWithoutProduct that the table accessors read. The flags isBrowsing, isHostBrowsed and
 * isSoftwareBrowsed are written by the browse thread and read by the UI; they choose which array
 * is shown and which status text updateHostSelectedInfo() builds.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.awt.IconObject;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fspms.api.domain.Host;

import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;

final class Domain
	implements IconObject {

    /**
     * Shared by every Domain for lastModified(): short date style and medium time style in the
     * default locale.
     */
    private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

    /**
     * Raw domain name: written into the browse request and hashed by getFileName().
     */
    private String name = null;

    /**
     * Display form returned by toString(): the name decoded from UTF-8, or the raw name when
     * decoding fails.
     */
    private String visibleName = null;

    protected DomainManager domainManager = null;

    private boolean isBrowsing = false;

    private boolean isSoftwareBrowsing = false;

    private String toolTipText = null;

    /**
     * Set in parseHostList()'s finally block, so it becomes true even when parsing fails;
     * refresh() resets it.
     */
    boolean isHostBrowsed = false;

    /**
     * Set once a software list with a NumberOfHosts key has been parsed; until then size() and
     * getHostAt() ignore the without-product view.
     */
    boolean isSoftwareBrowsed = false;


    /**
     * Master host list in sorted order; indexOf() searches it directly when the full view is
     * shown.
     */
    private final List hosts = new ArrayList();

    private WindowsHost[] cachedHosts = new WindowsHost[0]; // Cached hosts from hosts list. First time loading, it is the content of hosts list

    /**
     * Maps each host's toString() to the host; filled by addChild() and used by
     * parseSoftwareList() to match rows by their decoded winname value.
     */
    private final Map hashForBrowseSoftware = new Hashtable();

    // Software list resolving purpose
    // Not yet browsed software in that case ALL hosts are inserted into this list
    private final List hostsWithoutProduct = new ArrayList();

    // List cached hosts
    private WindowsHost[] cachedHostsWithoutProduct = new WindowsHost[0];

    /**
     * True when the host list file already existed at browse start; the helper run is then skipped
     * and the existing files are parsed instead.
     */
    private boolean isCached = false;

    /**
     * Timestamp in milliseconds of the cached host list; it is assigned only on the cached path
     * and stays 0 otherwise.
     */
    private long lastModified = 0;

    private Thread hostBrowseThread = null;

    private Process browsingHostProcess = null;

    private Process browsingSoftwareProcess = null;

    private File hostBrowsePath = null;

    private File hostListPath = null;


    private File hostBrowseSoftwarePath = null;
    private File hostSoftwareListPath = null;
    private File installationResultsPath = null;

    // Only kept in memory
    private final Map lastSelectedHosts = new Hashtable();
    /**
     * Scroll position stored by rememberViewPosition(); it starts at the origin.
     */
    private Point viewPosition = new Point(0, 0);

    /**
     * Last count returned by size(), shown in the hostCountInfo status text.
     */
    private int lastActualSize = 0;

    /**
     * Last count returned by getSelectedHostsCount(), shown in the hostCountInfo status text.
     */
    private int lastActualSelectedHostCount = 0;

    private String hostSelectedInfo = "";

    /**
     * Values written as BrowseMethod in the host request; in quick mode a fresh browse also skips
     * the software browse.
     */
    private static final String QUICK_MODE = "2";
    private static final String FULL_MODE = "1";

    /**
     * Derives five temp file paths from the name hash, so every file for a domain shares one
     * suffix, then computes the first status text.
     */
    Domain(final DomainManager domainManager, final String name) {
	super();
	this.domainManager = domainManager;
	this.name = name;
	try {
	    visibleName = UnicodeUtils.decodeFromUtf8(name);
	} catch (UTFDataFormatException e) {
	    visibleName = name;
	}
	// A negative hash keeps its minus sign in the file names, for example
	// "fsii_hostlist_-123.txt".
	final String domainFilesID = getFileName();
	hostListPath = new File(FSII.fsaTempPath, "fsii_hostlist_" + domainFilesID + ".txt");
	hostBrowseSoftwarePath = new File(FSII.fsaTempPath, "fsii_brwsofthst_" + domainFilesID + ".txt");
	hostBrowsePath = new File(FSII.fsaTempPath, "fsii_brwshst_" + domainFilesID + ".txt");
	hostSoftwareListPath = new File(FSII.fsaTempPath, "fsii_hostsoftlist_" + domainFilesID + ".txt");
	installationResultsPath = new File(FSII.fsaTempPath, "fsii_status_" + domainFilesID + ".txt");
	updateHostSelectedInfo();
    }

	/**
	 * Returns the hostOrHosts resource text with the visible host count; calling size() here also
	 * updates lastActualSize and the status text.
	 */
	public String getPlatformName() {
	return ResourceUtils.getResourceString("hostOrHosts", new Object[] { IntegerUtils.asInteger(size(domainManager.isVisibleHostsWithProduct())) });
    }

    /**
     * Removes the request and output files so the next browse runs the helper again instead of
     * reusing the cache; installationResultsPath is not deleted.
     */
    void deleteReportFiles() {
	hostBrowsePath.delete();
	hostListPath.delete();
	hostBrowseSoftwarePath.delete();
	hostSoftwareListPath.delete();
	isCached = false;
	domainManager.updateStatus();
    }

    /**
     * isBrowsing is set before the status text is rebuilt, so the text reads Loading or Browsing
     * rather than the previous count.
     */
    void refresh() {
	isBrowsing = true;
	isHostBrowsed = false;
	isSoftwareBrowsed = false;
	updateHostSelectedInfo();
	// The table is cleared only when there were hosts to remove.
	if (hosts.size() > 0) {
	    domainManager.clearTable();
	    hosts.clear();
	}
	hostsWithoutProduct.clear();
	cachedHosts = new WindowsHost[0];
	cachedHostsWithoutProduct = new WindowsHost[0];

	domainManager.updateStatus();
	domainManager.repaintDomainList();
	// The actual browse happens on the new thread, so this call returns at once.
	createBrowsingProcess();
    }

    String getName() {
	return name;
    }

    /**
     * Chooses the status text. While browsing it is Loading when a host list exists and no
     * software browse is running, otherwise Browsing; before hosts are browsed it is
     * cachedNotLoaded or notBrowsed depending on the list file; after that it shows the selected
     * and total counts.
     */
    private void updateHostSelectedInfo() {
	if (isBrowsing) {
	    if ((!isSoftwareBrowsing) && (hostListPath.exists())) {
		hostSelectedInfo = ResourceUtils.getResourceString("Loading");
			} else {
				hostSelectedInfo = ResourceUtils.getResourceString("Browsing");
			}
		} else if (!isHostBrowsed) {
			if (hostListPath.exists()) {
		hostSelectedInfo = ResourceUtils.getResourceString("cachedNotLoaded");
			} else {
		hostSelectedInfo = ResourceUtils.getResourceString("notBrowsed");
			}
	} else {
	    hostSelectedInfo = ResourceUtils.getResourceString("hostCountInfo", new Object[] { IntegerUtils.asInteger(lastActualSelectedHostCount), IntegerUtils.asInteger(lastActualSize) });
	}
    }

	String getHostSelectedInfo() {
		return hostSelectedInfo;
	}


	/**
	 * String.hashCode is defined by the Java language, so the same name always yields the same
	 * file suffix across runs.
	 */
	String getFileName() {
		return Integer.toString(name.hashCode());
    }

    boolean isUsesCache() {
	return isCached;
    }

    String lastModified() {
	return dateTimeFormat.format(new Date(lastModified));
    }

    /**
     * Registers the host for table display and software matching; if a remembered selection has
     * the same name, its entry is replaced with this new object so getLastSelectionIndexes() can
     * find it after a reload.
     */
    void addChild(final WindowsHost child) {
	hosts.add(child);
	hashForBrowseSoftware.put(child.toString(), child);
	if (lastSelectedHosts.containsKey(child.getName())) {
	    lastSelectedHosts.put(child.getName(), child);
	}
    }

    /**
     * Only a live thread is interrupted; its blocking wait then ends in an InterruptedException
     * inside requestForBrowsingHosts().
     */
    void interrupt() {
	if ((hostBrowseThread != null) && (hostBrowseThread.isAlive())) {
	    hostBrowseThread.interrupt();
	    hostBrowseThread = null;
	}
    }

    /**
     * Any live earlier browse thread is interrupted before the reference is replaced.
     */
    private void createBrowsingProcess() {
	if ((hostBrowseThread != null) && (hostBrowseThread.isAlive())) {
	    hostBrowseThread.interrupt();
	    hostBrowseThread = null;
	}

	hostBrowseThread = new Thread("Host browsing thread for NT domain " + name) {
		@Override
		public void run() {
		// The thread runs one step below normal priority.
		setPriority(Thread.NORM_PRIORITY - 1);
		requestForBrowsingHosts();
	    }
	};
	hostBrowseThread.start();
    }

    private void requestForBrowsingHosts() {
	try {
	    isBrowsing = true;
	    // An existing host list file counts as a cache: the helper is not run and the file's
	    // timestamp is recorded instead.
	    isCached = hostListPath.exists();
	    if (!isCached) {
		// The previous request file is removed before the new request is written.
		hostBrowsePath.delete();
		// Create IniFile for writing request
		final IniFile browseHostsRequest = new IniFile(hostBrowsePath);
		browseHostsRequest.setString("generic", "Action", "BrowseHosts");
		browseHostsRequest.setString("generic", "Domain", getName());
		browseHostsRequest.setString("generic", "Encoding", "UTF-8");
		browseHostsRequest.setString("generic", "DisableIPresolving", "1");


		browseHostsRequest.setString("generic", "BrowseMethod", ((domainManager.isQuickMode()) ? QUICK_MODE : FULL_MODE));


		browseHostsRequest.setString("generic", "NetworkTimeout", domainManager.getBrowsingTimeout());
		browseHostsRequest.setUtf8String("generic", "Output", hostListPath.getAbsolutePath());
		browseHostsRequest.write();
		// The software list is removed so that a fresh host browse cannot be followed by stale
		// software results.
		hostSoftwareListPath.delete();

		// The request file path is passed quoted as one argument; waitFor() blocks this thread
		// until the helper exits, and destroyProcess() runs even if the wait is interrupted.
		final Process process = Runtime.getRuntime().exec(
			new String[] { FSII.fsiinstFilePath.getAbsolutePath(), '"' + hostBrowsePath.getAbsolutePath() + '"' });
		browsingHostProcess = process;
		if (process != null) {
		    try {
			process.waitFor();
		    } finally {
			destroyProcess(process);
		    }
		}
	    } else {
		lastModified = hostListPath.lastModified();
		domainManager.updateStatus();
	    }
	    // Steps run in order: parse the hosts, apply stored install results, then sort so that
	    // cachedHosts exists before the table reloads.
	    if (hostListPath.exists()) {
		parseHostList();
		loadStatusImportResults();
		sort(domainManager);
		domainManager.updateStatus();
		if (domainManager.getSelectedDomain() == this) {
		    domainManager.reloadTable(false);
		}
		// The software step runs in full mode or from the cache; on the cached path it only
		// re-reads the existing software list file.
		if (isCached || (!domainManager.isQuickMode())) {
		    requestForBrowsSoftware(isCached);
		}
	    }
	} catch (final InterruptedException e) {
	} catch (final IOException e) {
	    ErrorLog.log(e);
	} catch (final RuntimeException e) {
	    ErrorLog.log(e);
	} catch (final Throwable e) {
	} finally {
	    // Runs on success, failure and interrupt alike, so the domain never stays marked as
	    // browsing.
	    isBrowsing = false;
	    updateHostSelectedInfo();
	    domainManager.finishBrowsing();
	}
    }

    /**
     * Reads Host1..HostN and Comment1..CommentN with 1-based keys, so NumberOfHosts=3 reads Host1
     * to Host3. A FatalError key becomes the tooltip and no hosts are added. A missing or
     * unreadable count gives 0, and an error on one entry is logged while the loop continues.
     */
    private void parseHostList() {
	try {
	    final IniFile hostList = new IniFile(hostListPath);
	    if (hostList.getString("generic", "FatalError") != null) {
		toolTipText = hostList.getString("generic", "FatalError");
		return;
	    }
	    int numberOfHost;
	    try {
		numberOfHost = IntegerUtils.parseInt(hostList.getString("hosts", "NumberOfHosts"));
	    } catch (final FNumberFormatException e) {
		// May be no host
		numberOfHost = 0;
	    }
	    final String hostFields = hostList.getString("hosts", "HostFields");
	    String hostEntry;
	    String comment;
	    for (int i = 0; i < numberOfHost; i++) {
		try {
		    hostEntry = hostList.getString("hosts", "Host" + Integer.toString(i + 1));
		    try {
			comment = hostList.getUtf8String("hosts", "Comment" + Integer.toString(i + 1));
		    } catch (final UTFDataFormatException ex) {
			// A comment that is not valid UTF-8 is shown raw, wrapped in the wrongUTFString
			// message.
			comment = ResourceUtils.getResourceString("wrongUTFString", new Object[] { hostList.getString("hosts", "Comment" + Integer.toString(i + 1)) });
		    }
		    if (hostEntry != null) {
			final WindowsHost importHost = new WindowsHost(this, hostEntry, hostFields, new Host());
			if (comment != null) {
			    importHost.getHost().setComment(comment);
			}
			addChild(importHost);
		    }
		} catch (final Exception e) {
		    ErrorLog.log(e);
		}
	    }
	} catch (final NumberFormatException e) {
	} catch (final FileNotFoundException e) {
	} catch (final IOException e) {
	    ErrorLog.log(e);
	} finally {
	    isHostBrowsed = true;
	}
    }

    /**
     * Destroys the process and closes all three of its streams, ignoring close errors; it is also
     * called after the helper has already exited.
     */
    private static void destroyProcess(final Process process) {
	process.destroy();
	try {
	    process.getOutputStream().close();
	} catch (final IOException e) {
	}
	try {
	    process.getInputStream().close();
	} catch (final IOException e) {
	}
	try {
	    process.getErrorStream().close();
	} catch (final IOException e) {
	}
    }

    /**
     * Applies stored installation results to every parsed host, walking the list backwards; when
     * the results file is missing the hosts are left unchanged.
     */
    private void loadStatusImportResults() {
	try {
	    if (installationResultsPath.exists()) {
		final IniFile file = new IniFile(installationResultsPath);
		int i = hosts.size();
		WindowsHost host;
		while (--i >= 0) {
		    host = (WindowsHost) hosts.get(i);
		    host.loadResult(file);
		}
	    }
	} catch (final IOException e) {
	}
    }

    /**
     * The parameter shadows the isCached field but carries the same value from
     * requestForBrowsingHosts().
     */
    private void requestForBrowsSoftware(final boolean isCached) {
	try {
	    isBrowsing = true;
	    if (!isCached) {
		isSoftwareBrowsing = true;
		domainManager.updateStatus();
		hostBrowseSoftwarePath.delete();
		final IniFile browseSoftwareRequest = new IniFile(hostBrowseSoftwarePath);
		browseSoftwareRequest.setString("generic", "Action", "BrowseSoftware");
		browseSoftwareRequest.setString("generic", "Version", "2");
		browseSoftwareRequest.setString("generic", "Encoding", "UTF-8");


		browseSoftwareRequest.setString("generic", "MaxConcurrentOperations", domainManager.getBrowsingMaxConcurrentOperations());


		browseSoftwareRequest.setString("generic", "NetworkTimeout", domainManager.getBrowsingTimeout());
		browseSoftwareRequest.setUtf8String("generic", "Output", hostSoftwareListPath.getAbsolutePath());
		// The request names each host by its toString() encoded to UTF-8, as Host1..HostN in a
		// single winname column, followed by the count.
		browseSoftwareRequest.setString("hosts", "HostFields", "winname");
		final Object[] children = hosts.toArray();
		for (int i = 0; i < children.length; i++) {
		    browseSoftwareRequest.setString("hosts", "Host" + (i + 1), UnicodeUtils.encodeToUtf8(children[i].toString()));
		}
		browseSoftwareRequest.setString("hosts", "NumberOfHosts", Integer.toString(children.length));
		browseSoftwareRequest.write();
		// Polls every 500 ms. An exit code ends the wait, and so does the output file appearing,
		// which is treated as success even if the helper is still running; destroyProcess() then
		// stops it. A non-zero exit skips parsing.
		final Process process =
			Runtime.getRuntime().exec(new String[] { FSII.fsiinstFilePath.getAbsolutePath(), '"' + hostBrowseSoftwarePath.getAbsolutePath() + '"' });
		browsingSoftwareProcess = process;
		if (process != null) {
		    try {
			int resultCode = -1;
			boolean isRunning = true;
			while (isRunning) {
			    Thread.sleep(500); // Check each 500 ms
			    try {
				resultCode = process.exitValue();
				isRunning = false;
			    } catch (final IllegalThreadStateException e) {
			    }
			    if (hostSoftwareListPath.exists()) {
				resultCode = 0;
				isRunning = false;
			    }
			}
			if (resultCode == 0) {
			    parseSoftwareList();
			}
		    } finally {
			destroyProcess(process);
		    }
		}
	    } else {
		// On the cached path the existing software file is parsed, if there is one.
		if (hostSoftwareListPath.exists()) {
		    parseSoftwareList();
		}
	    }
	    // The without-product view is rebuilt here and again in the finally block, so it is
	    // current even when an exception skips this line.
	    updateHostWithoutProduct();
	    domainManager.updateStatus();
	    domainManager.repaintDomainList();
	} catch (final InterruptedException e) {
	} catch (final IOException e) {
	} finally {
	    isBrowsing = false;
	    isSoftwareBrowsing = false;
	    updateHostWithoutProduct();
	    domainManager.finishBrowsingSoftware(this);
	}
    }

    /**
     * Column positions come from HostFields. The tokenizer returns the commas too, so empty
     * columns are counted. For "winname,,fsma", winname gets index 0, the second comma in a row
     * moves ind to 2, and fsma gets index 2.
     */
    void parseSoftwareList() {
	try {
	    if (hostSoftwareListPath.exists()) {
		final IniFile softIniFile = new IniFile(hostSoftwareListPath);
		int numberOfHost;
		final String numberOfHostString = softIniFile.getString("hosts", "NumberOfHosts");
		if (numberOfHostString != null) {
		    try {
			numberOfHost = IntegerUtils.parseInt(softIniFile.getString("hosts", "NumberOfHosts"));
		    } catch (final FNumberFormatException ex) {
			numberOfHost = 0;
		    }
		    String softwareFields;
		    String softwareProperties;
		    boolean isPrevTokenDelimiter;
		    int winNameIndex = -1, fsmaIndex = -1, errorCodeIndex = -1, ntErrorCodeIndex = -1, ntErrorMessageIndex = -1;

		    softwareFields = softIniFile.getString("hosts", "HostFields");
		    // Split fields in order to determine index of each field...
		    final StringTokenizer softwareFieldsTokenizer = new StringTokenizer(softwareFields, ",", true);
		    int ind = 0;
		    // Starting as if a comma came before means a leading comma counts an empty first
		    // column: ",fsma" gives fsma index 1.
		    isPrevTokenDelimiter = true; // Init to one shoot for column
		    boolean isDelimiter;
		    String propertyName;
		    while (softwareFieldsTokenizer.hasMoreTokens()) {
			propertyName = softwareFieldsTokenizer.nextToken();
			isDelimiter = propertyName.equals(",");
			if (isDelimiter) {
			    if (isPrevTokenDelimiter) {
				// previous token is delimiter too
				ind++;
			    }
			    isPrevTokenDelimiter = true;
			    continue;
			}
			isPrevTokenDelimiter = false;

			if (propertyName.equalsIgnoreCase("winname")) {
			    winNameIndex = ind;
			} else if (propertyName.equalsIgnoreCase("fsma")) {
			    fsmaIndex = ind;
			} else if (propertyName.equalsIgnoreCase("errorCode")) {
			    errorCodeIndex = ind;
			} else if (propertyName.equalsIgnoreCase("NTErrorCode")) {
			    ntErrorCodeIndex = ind;
			} else if (propertyName.equalsIgnoreCase("NTerrorMessage")) {
			    ntErrorMessageIndex = ind;
			}
			ind++;
		    }
		    // now we can parse software information of Host...
		    if (winNameIndex != -1) {
			final Map hashForBrowseSoftware = this.hashForBrowseSoftware;
			WindowsHost importHost;
			String winName, fsma, errorCode, ntErrorCode, ntErrorMessage, propertyValue;

			StringTokenizer propertiesTokenizer;
			for (int i = 0; i < numberOfHost; i++) {
			    softwareProperties = softIniFile.getString("hosts", "Host" + Integer.toString(i + 1));
			    // Split values in order to match them with the field indexes...
			    propertiesTokenizer = new StringTokenizer(softwareProperties, ",", true);
			    // Per-row defaults: empty strings, and a null fsma, which stands for not
			    // installed.
			    winName = "";
			    errorCode = "";
			    fsma = null;
			    ntErrorCode = "";
			    ntErrorMessage = "";
			    ind = 0;
			    isPrevTokenDelimiter = true; // Init to one shoot for column
			    while (propertiesTokenizer.hasMoreTokens()) {
				propertyValue = propertiesTokenizer.nextToken();
				isDelimiter = propertyValue.equals(",");
				if (isDelimiter) {
				    if (isPrevTokenDelimiter) {
					// previous token is delimiter too
					ind++;
				    }
				    isPrevTokenDelimiter = true;
				    continue;
				}
				isPrevTokenDelimiter = false;

				if (ind == winNameIndex) {
				    try {
					// The value is decoded from UTF-8 so it matches the map keys, which were
					// encoded when the request was written.
					winName = UnicodeUtils.decodeFromUtf8(propertyValue);
				    } catch (final UTFDataFormatException e) {
					winName = propertyValue;
				    }
				} else if (ind == fsmaIndex) {
				    fsma = propertyValue;
				} else if (ind == errorCodeIndex) {
				    errorCode = propertyValue;
				} else if (ind == ntErrorCodeIndex) {
				    ntErrorCode = propertyValue;
				} else if (ind == ntErrorMessageIndex) {
				    ntErrorMessage = propertyValue;
 				}
				ind++;
			    }
			    // Rows whose winname matches no known host are ignored.
			    importHost = (WindowsHost) hashForBrowseSoftware.get(winName);
			    if (importHost != null) {
				importHost.setError(errorCode);
				importHost.setNTErrorCode(ntErrorCode);
				importHost.setNTErrorMessage(ntErrorMessage);
				// An empty fsma column produces no token, so fsma stays null and the host is
				// marked as not installed.
				if (fsma != null) {
		    		importHost.addProduct("fsma", fsma);
			    } else {
				    importHost.setProductNotInstalled();
			    }
			}
		    }
		    isSoftwareBrowsed = true;
		    domainManager.updateTable();
		}
	    }
	}
	} catch (final IOException e) {
	}
    }

	void update() {
	domainManager.updateTable();
    }

    /**
     * Callers pass domainManager as the comparator; both snapshots are rebuilt from the sorted
     * list.
     */
    void sort(final Comparator c) {
	Collections.sort(hosts, c);
	cachedHosts = (WindowsHost[]) hosts.toArray(new WindowsHost[hosts.size()]);
	updateHostWithoutProduct();
    }

    void rememberViewPosition(final Point viewPosition) {
	this.viewPosition = viewPosition;
    }

    Point getLastViewPosition() {
	return viewPosition;
    }

    /**
     * Turns table row indexes into host names through getHostAt() for the same view; rows out of
     * range return null and are skipped.
     */
    void rememberCurrentSelection(final int[] indexes, final boolean isVisibleHostsWithProduct) {
	lastSelectedHosts.clear();
	int i = indexes.length;
	WindowsHost wh;
	while (--i >= 0) {
	    wh = getHostAt(indexes[i], isVisibleHostsWithProduct);
	    if (wh != null) {
		lastSelectedHosts.put(wh.getName(), wh);
	    }
	}
    }

    /**
     * Indexes follow the map's iteration order, not row order; a remembered host that is no longer
     * in the list gives -1.
     */
    int[] getLastSelectionIndexes(final boolean isVisibleHostsWithProduct) {
	final int[] indexes = new int[lastSelectedHosts.size()];
	int i = 0;
	Iterator hosts = lastSelectedHosts.values().iterator();
	while (hosts.hasNext()) {
	    indexes[i++] = indexOf(hosts.next(), isVisibleHostsWithProduct);
	}
	return indexes;
    }

    /**
     * Built from cachedHosts, so it reflects the last sort(); hosts added after that are not seen
     * until the next sort.
     */
    void updateHostWithoutProduct() {
	hostsWithoutProduct.clear();
	for (int i = 0; i < cachedHosts.length; i++) {
	    if (!cachedHosts[i].hasProduct()) {
		hostsWithoutProduct.add(cachedHosts[i]);
	    }
	}
	cachedHostsWithoutProduct = (WindowsHost[]) hostsWithoutProduct.toArray(new WindowsHost[hostsWithoutProduct.size()]);
    }

    /**
     * Searches the lists rather than the arrays; a null host gives -1.
     */
    int indexOf(final Object wHost, final boolean isVisibleHostsWithProduct) {
	int index = -1;
	if (wHost != null) {
		if (isVisibleHostsWithProduct) {
		index = hosts.indexOf(wHost);
		} else {
		index = hostsWithoutProduct.indexOf(wHost);
	    }
	}
	return index;
    }

    /**
     * Returns the first row whose chosen column (1 to 6) starts with startChar, comparing the raw
     * value or its lowercase form. For example 'w' matches "Web01", but 'W' does not match
     * "web01". Any other column never matches and gives -1.
     */
    int searchIndex(final char startChar, final int column, final boolean isVisibleHostsWithProduct) {
	int index = -1;
	WindowsHost[] arrayOfHosts = cachedHosts;

	if (!isVisibleHostsWithProduct) {
	    arrayOfHosts = cachedHostsWithoutProduct;
	}
	String sValue = null;
	for (int i = 0; (i < arrayOfHosts.length) && (index == -1); i++) {
	    switch (column) {
		case 1:
		sValue = arrayOfHosts[i].getName();
		    break;
		case 2:
		sValue = arrayOfHosts[i].getPlatformName();
		    break;
		case 3:
		sValue = arrayOfHosts[i].getFsmaVersion();
		    break;
		case 4:
		sValue = arrayOfHosts[i].getComment();
		    break;
		case 5:
		sValue = arrayOfHosts[i].getLastResult();
		    break;
		case 6:
		sValue = arrayOfHosts[i].getLastDate();
		    break;
		default:
		    break;
	    }
	    if ((sValue != null) && (sValue.length() > 0)) {
		if ((sValue.charAt(0) == startChar) || (StringUtils.toLowerCase(sValue).charAt(0) == startChar)) {
		    index = i;
	    }
	}
	}
	return index;
    }

    public boolean isBrowsing() {
	return isBrowsing;
    }

    boolean isHostBrowsed() {
	return isHostBrowsed;
    }

    boolean isSoftwareBrowsed() {
	return isSoftwareBrowsed;
    }

    /*
     * @see com.telteno.common.awt.IconObject#getObjectFont()
     */
    public Font getObjectFont() {
	return null;
    }

    /*
     * @see com.telteno.common.awt.IconObject#getObjectIconCount()
     */
    public int getObjectIconCount() {
	return 1;
    }

    /*
     * @see com.telteno.common.awt.IconObject#getObjectIcon(int, boolean)
     */
    public Icon getObjectIcon(final int i, final boolean expanded) {
	// The icon switches while a host or software browse is running.
	return (isBrowsing) ? DomainManager.windowsDomainBeingBrowsedIcon : DomainManager.windowsDomainIcon;
    }

    /*
     * @see com.telteno.common.awt.IconObject#getObjectToolTipText()
     */
    public String getObjectToolTipText() {
	// Set only from a FatalError in the host list; null otherwise.
	return toolTipText;
    }

    /*
     * @see com.telteno.common.awt.IconObject#getObjectIconToolTipText(int)
     */
    public String getObjectIconToolTipText(final int i) {
	return null;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
	return visibleName;
    }

    /**
     * Interrupts any browse thread, then empties the lists, snapshots and the software lookup map.
     */
    public void dispose() {
	interrupt();
	hosts.clear();
	hostsWithoutProduct.clear();
	cachedHosts = new WindowsHost[0];
	cachedHostsWithoutProduct = new WindowsHost[0];

	hashForBrowseSoftware.clear();
    }

    /**
     * The full list is used whenever the product filter is off, software has not been browsed, or
     * a browse is running, since the without-product array is only meaningful after a software
     * browse; the result is also stored for the status text.
     */
    int size(final boolean isVisibleHostsWithProduct) {
	int size;
	if (isVisibleHostsWithProduct || !isSoftwareBrowsed || isBrowsing) {
		size = cachedHosts.length;
	    } else {
		size = cachedHostsWithoutProduct.length;
	}
	lastActualSize = size;
	updateHostSelectedInfo();
	return size;
    }

    /**
     * Uses the same view rule as size() so row indexes agree; a negative or too-large index
     * returns null.
     */
    WindowsHost getHostAt(final int index, final boolean isVisibleHostsWithProduct) {
	WindowsHost host = null;
	if (index >= 0) {
		if (isVisibleHostsWithProduct || !isSoftwareBrowsed || isBrowsing) {
		if (index < cachedHosts.length) {
		    host = cachedHosts[index];
				}
			} else if (index < cachedHostsWithoutProduct.length) {
		host = cachedHostsWithoutProduct[index];
	    }
	}
	return host;
    }

    /**
     * Chooses the array by the flag alone, without the browsing checks used in size(), then stores
     * the count for the status text.
     */
    int getSelectedHostsCount(final boolean isVisibleHostsWithProduct) {
	int selectedCount = 0;
	WindowsHost host;
	if (isVisibleHostsWithProduct) {
	    int i = cachedHosts.length;
	    while (--i >= 0) {
		host = cachedHosts[i];
		if (host.isSelected()) {
		    selectedCount++;
		}
	    }
	} else {
	    int i = cachedHostsWithoutProduct.length;
	    while (--i >= 0) {
		host = cachedHostsWithoutProduct[i];
		if (host.isSelected()) {
		    selectedCount++;
		}
	    }
	}
	lastActualSelectedHostCount = selectedCount;
	updateHostSelectedInfo();
	return selectedCount;
    }

    /**
     * Hosts come back in reverse array order because the loop walks backwards, and the method
     * returns null rather than an empty array when nothing is selected.
     */
    WindowsHost[] getSelectedHosts(final boolean isVisibleHostsWithProduct) {
	final List selectedHostsList = new ArrayList();
	WindowsHost host;
	if (isVisibleHostsWithProduct) {
	    int i = cachedHosts.length;
	    while (--i >= 0) {
		host = cachedHosts[i];
		if (host.isSelected()) {
		    selectedHostsList.add(host);
		}
	    }
	} else {
	    int i = cachedHostsWithoutProduct.length;
	    while (--i >= 0) {
		host = cachedHostsWithoutProduct[i];
		if (host.isSelected()) {
		    selectedHostsList.add(host);
		}
	    }
	}
	if (selectedHostsList.size() > 0) {
	    return (WindowsHost[]) selectedHostsList.toArray(new WindowsHost[selectedHostsList.size()]);
	}
	return null;
    }
}
