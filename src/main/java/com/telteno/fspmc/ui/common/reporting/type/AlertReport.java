/*
 * Builds an alert report as an XML DOM tree in the inherited domDocument, with all the work done
 * in the constructor. For each selected domain, a host yields one domain_component element holding
 * its alerts. A composite domain is expanded only when recursive is false: it is walked
 * breadth-first, and the alerts of every host below it go into one element. Alerts are fetched per
 * host from the HostMessages service and filtered by product oid and by the severities enabled in
 * the report configuration; each one becomes an alert_data_entry made of wrapped field elements.
 * The entries of each domain element are then sorted by AlertComparator, using up to ten sort keys
 * read from the configuration.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.common.util.time.TimeSource;
import com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.common.reporting.ReportGeneration;
import com.telteno.fspmc.ui.common.reporting.ReportGenerationObserver;
import com.telteno.fspmc.ui.hostmessage.HostMessageType;
import com.telteno.fspmc.ui.hostmessage.HostMessageUtils;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.hostmessage.Alert;
import com.telteno.fspms.api.hostmessage.HostMessages;
import com.telteno.fspms.api.hostmessage.HostMessagesQuery;
import com.telteno.fspms.api.hostmessage.Severity;

import java.io.UTFDataFormatException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.springframework.remoting.RemoteAccessException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Uses domDocument, fspmc, generation, reportConfig and DATE_TIME_FORMAT, which are not declared
 * here and are read from the superclass.
 */
final class AlertReport extends Report {

	private static final String XML_ELEMENT_REPORT = "report";
	private static final String XML_ATTRIBUTE_CREATION_TIME = "time";
	private static final String XML_ELEMENT_DOMAIN_COMPONENT = "domain_component";
	private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH = "path";
	// first attribute is for hosts
	private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST = "host";
	private static final String XML_ELEMENT_HOSTNAME = "host_name";
	// second attribute is for domains
	private static final String XML_ATTRIBUTE_DOMAIN_COMPONENT_DOMAIN = "domain";
	private static final String XML_ELEMENT_ALERT_DATA_ENTRY = "alert_data_entry";
	private static final String XML_ELEMENT_ALERT_DATA_TYPE = "alert_data_type";
	private static final String XML_ELEMENT_PRODUCT_NAME = "product_name";
	private static final String XML_ATTRIBUTE_OID = "oid";
	private static final String XML_ELEMENT_DESCRIPTION = "description";
	private static final String XML_ELEMENT_MESSAGE = "message";
	private static final String XML_ELEMENT_TRAPNUMBER = "trap_number";
	private static final String XML_ELEMENT_TRAPCOUNT = "trap_count";
	private static final String XML_ELEMENT_SEVERITY = "severity";
	/**
	 * Same name as XML_ELEMENT_SEVERITY, but here it names the attribute holding the numeric level
	 * that the comparator parses.
	 */
	private static final String XML_ATTRIBUTE_SEVERITY = "severity";
	private static final String XML_ELEMENT_TIMESTAMP = "time_stamp";
	/**
	 * Attribute carrying the raw millisecond time, -1 when unknown, so sorting never depends on
	 * the formatted text.
	 */
	private static final String XML_ATTRIBUTE_TIME = "time";
	private static final String XML_ELEMENT_USERNAME = "user_name";
	private static final String XML_ELEMENT_REPORTFILE = "report_file";
	private static final String XML_ELEMENT_CHECKED = "acknowledgement";
	/**
	 * Set to 1 for acknowledged and 0 for unacknowledged alerts; CHECKED sorting uses the element
	 * text, not this attribute.
	 */
	private static final String XML_ATTRIBUTE_CHECKED ="ack";
	/**
	 * Set on a field element whose text was Base64-encoded because it held characters the binary
	 * check rejects.
	 */
	private static final String XML_ATTRIBUTE_ENCODING = "encoding";
	private static final String BASE64ENCODING = "base64";

	// "N/A"-String is displayed when no data exist
	static final String NA = ResourceUtils.getResourceString("NA");

	// texts that can be found from AlertReportTypePanel 
	static final String[] SEVERITY_STRINGS = {
        ResourceUtils.getResourceString(AlertReportTypePanel.class,
                "severityCB0"),
        ResourceUtils.getResourceString(AlertReportTypePanel.class,
                "severityCB1"),
        ResourceUtils.getResourceString(AlertReportTypePanel.class,
                "severityCB2"),
        ResourceUtils.getResourceString(AlertReportTypePanel.class,
                "severityCB3"),
        ResourceUtils.getResourceString(AlertReportTypePanel.class,
                "severityCB4")
    };

	/**
	 * Localized labels written as the acknowledgement text; CHECKED sorting compares these labels.
	 */
	static final String ACK = ResourceUtils.getResourceString("Acknowledgement"); 
	static final String UNACK = ResourceUtils.getResourceString("UnAcknowledgement");

	/**
	 * Supplies the current time that marks the end of the alert filtering window.
	 */
	private final TimeSource timeSource;

	/**
	 * Gives the severity's own name, or the N/A text for a null severity.
	 */
	static String getSeverityString(final Severity severity) {
		String value = NA;
		if (severity != null) {
			value = severity.getName();
		}
		return value;
	}

	AlertReport(final FspmcApi fspmc, final ReportGeneration generation,
			final ReportGenerationObserver observer, 
			final Properties reportConfig,
			final boolean recursive, final List<Domain> domains, final List<String> oids,
			final TimeSource timeSource) {
		// The superclass call must come first, since domDocument and getCreationTime are used
		// right after it.
		super(fspmc, generation, reportConfig, recursive, domains, oids);
		this.timeSource = timeSource;
		/* Create root element */
		final Element reportRootElement = domDocument.createElement(XML_ELEMENT_REPORT);
		// The creation time is written as a full date-time string in the default locale.
		reportRootElement.setAttribute(XML_ATTRIBUTE_CREATION_TIME, 
				DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).
				format(new Date(getCreationTime())));
		domDocument.appendChild(reportRootElement);

		/* Create Hierarchy Element */
		
		final Element xmlType = domDocument.createElement(StringUtils.toLowerCase(
				getReportTypeId()));
		// The type element is named after getReportTypeId in lower case, so entries end up under
		// report/alert/domain_component.
		reportRootElement.appendChild(xmlType);
		
		/* Create alerts */
		Domain domain;
		Element xmlDomainComponent;
		// One comparator is reused for every domain, and its rules are reset from the
		// configuration before each sort.
		final AlertComparator comparator = new AlertComparator();

		for (Domain element : domains) {
			domain = element;
			// A RemoteAccessException from fetching alerts drops the current domain: its element
			// is never appended to the type element, and the loop goes on with the next domain.
			try {
				// Cancellation is checked per domain, per alert and per moved entry, so a cancel
				// takes effect between these steps.
				generation.checkCanceled();
				observer.reportGenerationProgressed(ResourceUtils.getResourceString(
				"progressLabel"));
				if (domain instanceof Host) {

					xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAIN_COMPONENT);
					xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH,
							getDomainPath(domain));

					xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_HOST, 
							domain.toString());

					getHostAlerts(xmlDomainComponent, oids, (Host)domain);

				} else {
					// A composite domain is expanded only when recursive is false; with recursive
					// set, the continue below skips it and it produces no element.
					if (!recursive) {

						List<Domain> newSubDomains ;
						CompositeDomain parentDomain ;
						Domain[] subDomains;
						int subDomainCount ;

						xmlDomainComponent = domDocument.createElement(XML_ELEMENT_DOMAIN_COMPONENT);
						xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_PATH, 
								getDomainPath(domain));

						/* Domain */
						xmlDomainComponent.setAttribute(XML_ATTRIBUTE_DOMAIN_COMPONENT_DOMAIN, 
								domain.toString());

						// Work queue for a breadth-first walk: the head is taken off, its
						// composite children are queued, and its other children are treated as
						// hosts.
						newSubDomains = new ArrayList<Domain>();
						newSubDomains.add(domain);
						/* Create each domain and its sub domains. */
						while (!newSubDomains.isEmpty()) {
							/* Get the first of the list.*/
							parentDomain = (CompositeDomain) newSubDomains.get(0);
							/* Remove it from the list.*/
							newSubDomains.remove(0);

							subDomains = parentDomain.getChildren();

							// Children are visited from the last index down, so hosts are read and
							// queued in reverse order. The final order comes from the sort below,
							// and Collections.sort is stable, so full ties keep this collected
							// order.
							for (subDomainCount = subDomains.length-1; subDomainCount > -1; subDomainCount--) {
								if (subDomains[subDomainCount] instanceof CompositeDomain) {
									newSubDomains.add(subDomains[subDomainCount]);
								} else {
									// Every non-composite child is cast to Host here.
									getHostAlerts(xmlDomainComponent, oids, (Host) subDomains[subDomainCount]);
								}
							}

						}
					} else {
						continue;
					}
				}
				// Entries are detached, sorted and re-appended, because DOM child nodes cannot be
				// sorted in place.
				final List<Element> xmlAlertDataEntryVector = new ArrayList<Element>();
				// Move the alert entries out of the domain element
				final NodeList xmlAlertDataEntries = xmlDomainComponent.getChildNodes();
				Element xmlAlertDataEntry;
				// The child NodeList is live, so removing the last child shrinks it, and inserting
				// each removed node at index 0 keeps document order. Example: children A, B, C are
				// removed as C, B, A, and the list grows from [C] to [B,C] to [A,B,C].
				while (xmlAlertDataEntries.getLength()>0) {
					generation.checkCanceled();
					xmlAlertDataEntry = (Element) xmlAlertDataEntries.item(xmlAlertDataEntries.getLength() - 1);
					xmlDomainComponent.removeChild(xmlAlertDataEntry);
					xmlAlertDataEntryVector.add(0, xmlAlertDataEntry);
				}

				if (xmlAlertDataEntryVector.size() > 0) {
					generation.checkCanceled();
					// Keys come from the properties sort0 to sort9. A value that IntegerUtils
					// cannot parse gives -1, which the comparator passes over.
					final int[] sortKeys = new int[10];
					for (int j = 0; j < 10; j++) {

						sortKeys[j] = comparator.getRuleValue(reportConfig.getProperty("sort"+j));
					}
					comparator.setRules(sortKeys);
					/*
					 * Sort according to given sorting keys.
					 */
					Collections.sort(xmlAlertDataEntryVector, comparator);							

					// Add sorted alerts to report
					final Iterator<Element> iterator = xmlAlertDataEntryVector.iterator();
					Object entry;
					// Appending in list order rebuilds the domain element's children in sorted
					// order.
					while (iterator.hasNext()) {
						entry = iterator.next();
						xmlDomainComponent.appendChild((Element) entry);
					}
				}
				// Add domain to output file
				xmlType.appendChild(xmlDomainComponent);
			} catch (final RemoteAccessException e) {
				// Skip this domain and continue with the next one
			}
		}
	}

	/**
	 * Joins the names of the component's ancestors with slashes, root first, leaving the component
	 * itself out. Example: a host under domain B, where B sits under top-level A, builds "/B",
	 * then "/A/B", and after the leading slash is dropped gives "A/B". A component with no parent
	 * gives an empty path.
	 */
	private String getDomainPath(final Domain domainComponent) {
		Domain dom = domainComponent;
		String path = "";
		dom = dom.getParent();
		while (dom != null) {
			path = '/' + dom.toString() + path;
			dom = dom.getParent();
		}
		if (path.length() > 0) {
			path = path.substring(1);
		}
		return path;
	}


	/**
	 * Shorthand for a field element that has text but no attribute.
	 */
	private Element getXMLAlertDataType(final String type, final String value, 
			final boolean checkBinary) {
		return getXMLAlertDataType(type, value, null, null, checkBinary);
	}

	/**
	 * Creates an element named type, fills its text through createStringElement only when value is
	 * non-null, and sets attrName only when attr is non-null.
	 */
	private Element getXMLAlertDataType(final String type, final String value, 
			final String attrName, final String attr, final boolean checkBinary) {
		final Element xmlAlertDataType = domDocument.createElement(type);
		if (value != null) {
			createStringElement(xmlAlertDataType, value, checkBinary);
		}
		if (attr != null) {
			xmlAlertDataType.setAttribute(attrName, attr);
		}
		return xmlAlertDataType;
	}

	/**
	 * Writes source as a single CDATA child of the element, choosing between unchanged text, UTF-8
	 * decoding and Base64.
	 */
	private void createStringElement(final Element xmlStringElement, final String source, 
			final boolean checkBinary) {
		// Null or whitespace-only text is written unchanged and skips both the binary check and
		// the decoding.
		if ((source == null) || (source.trim().length() == 0)) {
			xmlStringElement.appendChild(domDocument.createCDATASection(source));
			return;
		}

		if (checkBinary) {
			boolean binaryData = false;
			// go through each characer and check its kind and validity
			final char[] chars = source.toCharArray();
			// A character counts as binary if it is below 32 (other than tab, line feed and
			// carriage return), lies in 0xD800 to 0xDFFF, or is 0xFFFE or 0xFFFF. Surrogate pairs
			// therefore also trigger Base64. Example: a NUL character (0) marks the string binary,
			// while 0xE9 passes.
			for (final char ch : chars) {	
				// values from 0 to 31(blank), or higher than 0xD7FF needs special treatment
				if (
						( ch < 32 || ch > 0xD7FF) 
						// unless the character is 
						&& ch != 10  // new line feed
						&& ch != 13  // carriage return
						&& ch != 9   // horisontal tab
						&& (ch < 0xE000 || ch > 0xFFFD) // special chars and utf16 endianness reversed values
						) {
					binaryData = true;
					break;
				}
			}
			if (binaryData) {
				// The encoding attribute tells readers that the CDATA holds Base64 of the bytes
				// from StringUtils.getAsciiBytes, not the text itself.
				xmlStringElement.setAttribute(XML_ATTRIBUTE_ENCODING, BASE64ENCODING);
				xmlStringElement.appendChild(domDocument.createCDATASection(
						Base64Encoder.encodeToBase64(
								StringUtils.getAsciiBytes(source))));
				return;
			}
		}

		// check unicode format and decode it if applicable
		if (UnicodeUtils.isLatin1(source) || UnicodeUtils.isAscii(source)) {
			try {
				xmlStringElement.appendChild(domDocument.createCDATASection(
						UnicodeUtils.decodeFromUtf8(source)));
			} catch (final UTFDataFormatException e) {
				// not valid UTF-8, use the string as it is
				xmlStringElement.appendChild(domDocument.createCDATASection(source));
			}
		} else {
			// don't transform the string
			xmlStringElement.appendChild(domDocument.createCDATASection(source));
		}
	}

	/**
	 * Appends an alert_data_entry to parentElement for each of the host's alerts that passes the
	 * oid and severity filters.
	 */
	private void getHostAlerts(final Element parentElement,final List affectedOids, final Host  host) throws RemoteAccessException {
		// With alert filtering on, only alerts newer than now minus the filtering period are
		// requested; otherwise -1 is passed as the lower bound. Example: a time of 10000 and a
		// period of 3000 give 7000.
		final long newerThan = (HostMessageUtils.isFilteringOn(fspmc, HostMessageType.ALERTS)) ? (timeSource
				.getTime() - HostMessageUtils.getFilteringTimePeriod(fspmc,
				HostMessageType.ALERTS)) : -1;

		// The query is limited to this one host's id.
		final List<Alert> alerts = StreamedObjectsUtils.getObjects(HostMessagesQuery
				.getAlertsQuery((HostMessages) fspmc.getBeanFactory().getBean(
						HostMessages.class), newerThan, new long[] { host.getId() }));

		String oid;
		Element xmlAlertDataEntry;
		Element xmlSeverity;
		for (Alert alert : alerts) {
			generation.checkCanceled();
			// The condition short-circuits, so getXmlSeverity runs, and builds its element, only
			// for alerts whose oid is non-null and in affectedOids. A null from it means the
			// severity is switched off, and the alert is left out.
			oid = alert.getProductOid();
			/*
			 *  xmlSeverity checks and gets also severity -> if severity NOT ok, returns null
			 */
 
			if (oid != null && affectedOids.contains(oid) && (xmlSeverity = getXmlSeverity(alert)) != null) {
				// Each field is wrapped in its own alert_data_type element. The comparator finds
				// fields by tag name, so the order here only affects the output layout.
				xmlAlertDataEntry = domDocument.createElement(XML_ELEMENT_ALERT_DATA_ENTRY);
				xmlAlertDataEntry.appendChild(xmlSeverity);
				xmlAlertDataEntry.appendChild(getXMLAlertProductName(alert));
				xmlAlertDataEntry.appendChild(getXMLAlertDescription(alert));
				xmlAlertDataEntry.appendChild(getXMLAlertMessage(alert));
				xmlAlertDataEntry.appendChild(getXMLHostName(alert));
				xmlAlertDataEntry.appendChild(getXMLTime(alert));
				xmlAlertDataEntry.appendChild(getXMLUserName(alert));
				xmlAlertDataEntry.appendChild(getXMLReportFile(alert));
				xmlAlertDataEntry.appendChild(getXMLTrapCount(alert));
				xmlAlertDataEntry.appendChild(getXMLChecked(alert));

				parentElement.appendChild(xmlAlertDataEntry);
			}
		}
	}

	/**
	 * Orders alert_data_entry elements by ten rules, each one of the field constants below. The
	 * first rule whose fields differ decides the result. A rule value outside 0 to 9, such as -1,
	 * matches no case and is passed over.
	 */
	static final class AlertComparator implements Comparator<Element> {

		public static final int TIME_STAMP = 0;
		public static final int TRAP_COUNT = 1;

		public static final int SEVERITY = 2;
		public static final int HOST_NAME = 3;
		public static final int USER_NAME = 4;
		public static final int DESCRIPTION = 5;
		public static final int CHECKED = 6;
		public static final int PRODUCT_NAME = 7;
		public static final int MESSAGE = 8;
		public static final int REPORT_FILE = 9;

		/**
		 * The array is stored by reference, and compare reads exactly ten entries, so it must hold
		 * at least ten.
		 */
		private int[] rules;

		AlertComparator(final int[] rules) {
			setRules(rules);
		}

		/**
		 * The default order follows the constant values, from time stamp first to report file
		 * last.
		 */
		AlertComparator() {
			this.rules = new int[10];
			for (int i = 0; i < 10; i++) {
				rules[i] = i;
			}
		}

		public void setRules(final int[] rules) {
			this.rules = rules;
		}

		/**
		 * Turns a sort property into a rule value, giving -1 whenever IntegerUtils.parseInt throws
		 * FNumberFormatException.
		 */
		public int getRuleValue(final String key) {
			int retval;
			try {
				retval = IntegerUtils.parseInt(key);
			} catch (final FNumberFormatException nfe) {
				retval = -1;
			}
			return retval;
		}

		@Override
		public int compare(final Element e1, final Element e2) {
			int i1;
			int i2;
			String s1;
			String s2;

			// A break inside a case only leaves the switch and moves on to the next rule. Getting
			// through all ten rules means the entries tie.
			for (int i = 0; i < 10; i++) {
				switch (rules[i]) {
				case TIME_STAMP:
					// Unknown times (-1) sort before known ones, and known times sort earliest
					// first. Example: t1=-1 and t2=500 returns -1.
					final long t1 = Long.parseLong(e1.getElementsByTagName(
							XML_ELEMENT_TIMESTAMP).item(0).getAttributes()
							.getNamedItem(XML_ATTRIBUTE_TIME).getNodeValue());
					final long t2 = Long.parseLong(e2.getElementsByTagName(
							XML_ELEMENT_TIMESTAMP).item(0).getAttributes()
							.getNamedItem(XML_ATTRIBUTE_TIME).getNodeValue());

					if (t1 == t2) {
						break;
					} else if (t1 == -1) {
						return -1;
					} else if (t2 == -1) {
						return 1;
					} else {
						return t1 < t2 ? -1 : 1;
					}
				case TRAP_COUNT:
					try {
						// A trap count stored as N/A fails to parse, which skips this rule for the
						// pair; otherwise lower counts come first.
						i1 = IntegerUtils.parseInt(e1.getElementsByTagName(
								XML_ELEMENT_TRAPCOUNT).item(0).getChildNodes().item(0)
								.getNodeValue());
						i2 = IntegerUtils.parseInt(e2.getElementsByTagName(
								XML_ELEMENT_TRAPCOUNT).item(0).getChildNodes().item(0)
								.getNodeValue());
					} catch (final FNumberFormatException e) {
						// Cannot compare NA trap count value
						break;
					}
					if (i1 == i2) {
						break;
					} else {
						return i1 - i2;
					}
				case SEVERITY:
					try {
						// Severity is reversed so higher levels come first. Example: levels 1 and
						// 3 give 3-1=2, putting the level 3 entry first. A missing severity is
						// stored as -1 and so sorts after every real level.
						i1 = IntegerUtils.parseInt(e1.getElementsByTagName(XML_ELEMENT_SEVERITY).
								item(0).getAttributes()
								.getNamedItem(XML_ATTRIBUTE_SEVERITY).getNodeValue());
						i2 = IntegerUtils.parseInt(e2.getElementsByTagName(XML_ELEMENT_SEVERITY).
								item(0).getAttributes()
								.getNamedItem(XML_ATTRIBUTE_SEVERITY).getNodeValue());
					} catch (final FNumberFormatException e) {
						// Cannot compare NA severity value
						break;
					}
					if (i1 == i2) {
						break;
					} else {
						return i2 - i1;
					}
				case HOST_NAME:
					// Each string rule compares the value of the field's first child node. A null
					// value sorts first, and the rest follow String.compareTo order.
					s1 = e1.getElementsByTagName(XML_ELEMENT_HOSTNAME).item(0).getChildNodes().item(0).getNodeValue();
					s2 = e2.getElementsByTagName(XML_ELEMENT_HOSTNAME).item(0).getChildNodes().item(0).getNodeValue();
					if (s1 == null) {
						return -1;
					} else if (s2 == null) {
						return 1;
					} else if (s1.equals(s2)) {
						break;
					} else {
						return s1.compareTo(s2);
					}
				case USER_NAME:
					s1 = e1.getElementsByTagName(XML_ELEMENT_USERNAME).item(0).getChildNodes().item(0).getNodeValue();
					s2 = e2.getElementsByTagName(XML_ELEMENT_USERNAME).item(0).getChildNodes().item(0).getNodeValue();
					if (s1 == null) {
						return -1;
					} else if (s2 == null) {
						return 1;
					} else if (s1.equals(s2)) {
						break;
					} else {
						return s1.compareTo(s2);
					}
				case DESCRIPTION:
					s1 = e1.getElementsByTagName(XML_ELEMENT_DESCRIPTION).item(0).getChildNodes().item(0).getNodeValue();
					s2 = e2.getElementsByTagName(XML_ELEMENT_DESCRIPTION).item(0).getChildNodes().item(0).getNodeValue();
					if (s1 == null) {
						return -1;
					} else if (s2 == null) {
						return 1;
					} else if (s1.equals(s2)) {
						break;
					} else {
						return s1.compareTo(s2);
					}
				case CHECKED:
					// This is the only reversed string rule, comparing the acknowledgement labels
					// in descending order.
					s1 = e1.getElementsByTagName(XML_ELEMENT_CHECKED).item(0).getChildNodes().item(0).getNodeValue();
					s2 = e2.getElementsByTagName(XML_ELEMENT_CHECKED).item(0).getChildNodes().item(0).getNodeValue();
					if (s1 == null) {
						return -1;
					} else if (s2 == null) {
						return 1;
					} else if (s1.equals(s2)) {
						break;
					} else {
						return s2.compareTo(s1);
					}
				case PRODUCT_NAME:
					s1 = e1.getElementsByTagName(XML_ELEMENT_PRODUCT_NAME).item(0).getChildNodes().item(0).getNodeValue();
					s2 = e2.getElementsByTagName(XML_ELEMENT_PRODUCT_NAME).item(0).getChildNodes().item(0).getNodeValue();
					if (s1 == null) {
						return -1;
					} else if (s2 == null) {
						return 1;
					} else if (s1.equals(s2)) {
						break;
					} else {
						return s1.compareTo(s2);
					}
				case MESSAGE:
					s1 = e1.getElementsByTagName(XML_ELEMENT_MESSAGE).item(0).getChildNodes().item(0).getNodeValue();
					s2 = e2.getElementsByTagName(XML_ELEMENT_MESSAGE).item(0).getChildNodes().item(0).getNodeValue();
					if (s1 == null) {
						return -1;
					} else if (s2 == null) {
						return 1;
					} else if (s1.equals(s2)) {
						break;
					} else {
						return s1.compareTo(s2);
					}
				case REPORT_FILE:
					s1 = e1.getElementsByTagName(XML_ELEMENT_REPORTFILE).item(0).getChildNodes().item(0).getNodeValue();
					s2 = e2.getElementsByTagName(XML_ELEMENT_REPORTFILE).item(0).getChildNodes().item(0).getNodeValue();
					if (s1 == null) {
						return -1;
					} else if (s2 == null) {
						return 1;
					} else if (s1.equals(s2)) {
						break;
					} else {
						return s1.compareTo(s2);
					}
				}
			}
			return 0; // Equal
		}
	}

	/**
	 * The text is the report id as a string, with the binary check on. With no id, an empty value
	 * is written, which createStringElement stores unchanged.
	 */
	private Element getXMLReportFile(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		final Long reportId = alert.getReportId();
		final String reportFile = reportId != null ? reportId.toString() : null;
		if (reportFile == null) {
			xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_REPORTFILE,
					"", false));
		} else {
			xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_REPORTFILE,
					reportFile, true));
		}
		return xmlAlertDataType;
	}

	private Element getXMLChecked(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		String checkedString;
		String checkedAttr;
		// The label becomes the element text and the 1 or 0 becomes the ack attribute.
		if (alert.isAck()) {
			checkedString = ACK;
			checkedAttr = "1";
		} else{
			checkedString = UNACK;
			checkedAttr = "0";
		}

		xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_CHECKED, checkedString,
				XML_ATTRIBUTE_CHECKED, checkedAttr, false));
		return xmlAlertDataType;
	}

	private Element getXMLTrapCount(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		final long trapCount = alert.getTrapCount();
		// A trap count of -1 is written as N/A, which TRAP_COUNT sorting cannot parse.
		if (trapCount == -1) {
			xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_TRAPCOUNT,
					NA, false));
		} else {
			xmlAlertDataType.appendChild(getXMLAlertDataType(
					XML_ELEMENT_TRAPCOUNT, Long.toString(trapCount), false));
		}
		return xmlAlertDataType;
	}

	private Element getXMLTime(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		final long time = alert.getTime();
		String timeString;
		// The text is the formatted date, or N/A for -1, but the time attribute carries the raw
		// value, -1 included, for sorting.
		if (time == -1) {
			timeString = NA;
		} else {
			timeString = DATE_TIME_FORMAT.format(new Date(time));
		}
		xmlAlertDataType.appendChild(getXMLAlertDataType(
				XML_ELEMENT_TIMESTAMP, timeString, XML_ATTRIBUTE_TIME,
				Long.toString(time), false));
		return xmlAlertDataType;
	}

	/**
	 * Returns null to exclude an alert whose severity is switched off in the configuration. The
	 * property key is the localized label SEVERITY_STRINGS[level - 1], so levels 1 to 5 map to
	 * entries 0 to 4, and the alert is kept only if that property parses as true. Example: level 3
	 * reads the property named by SEVERITY_STRINGS[2]. An alert with no severity is kept, with N/A
	 * text and level -1.
	 */
	private Element getXmlSeverity(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		final Severity severity = alert.getSeverity();
		final String severityString = getSeverityString(severity);

		if (severity != null && !Boolean.parseBoolean(reportConfig.getProperty(SEVERITY_STRINGS[severity.getLevel() - 1]))) {
			return null;
		}

		xmlAlertDataType.appendChild(getXMLAlertDataType(
				XML_ELEMENT_SEVERITY, severityString, XML_ATTRIBUTE_SEVERITY,
				Integer.toString((severity != null) ? severity.getLevel() : -1),
				false));
		return xmlAlertDataType;
	}

	private Element getXMLAlertProductName(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		// The product name text carries the alert's product oid as an attribute.
		xmlAlertDataType.appendChild(getXMLAlertDataType(
				XML_ELEMENT_PRODUCT_NAME, HostMessageUtils.getProductName(fspmc,
						alert), XML_ATTRIBUTE_OID, alert.getProductOid(), false));
		return xmlAlertDataType;
	}

	private Element getXMLAlertMessage(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		// The message text carries the trap number as a trap_number attribute and is checked for
		// binary characters.
		xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_MESSAGE,
				HostMessageUtils.getMessage(fspmc, alert), XML_ELEMENT_TRAPNUMBER,
				Integer.toString(alert.getTrapNumber()), true));
		return xmlAlertDataType;
	}

	private Element getXMLAlertDescription(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		// The description is checked for binary characters and Base64-encoded when any are found.
		xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_DESCRIPTION,
				HostMessageUtils.getDescription(fspmc, alert), true));
		return xmlAlertDataType;
	}

	private Element getXMLUserName(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		String userName = alert.getUserName();
		// A missing user name becomes N/A, so USER_NAME sorting sees that label as the value.
		if (userName == null) {
			userName = NA;
		}
		xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_USERNAME,
				userName, false));
		return xmlAlertDataType;
	}

	private Element getXMLHostName(final Alert alert) {
		final Element xmlAlertDataType = domDocument.createElement(XML_ELEMENT_ALERT_DATA_TYPE);
		xmlAlertDataType.appendChild(getXMLAlertDataType(XML_ELEMENT_HOSTNAME,
				HostMessageUtils.getHostName(fspmc, alert), false));
		return xmlAlertDataType;
	}

	@Override
	public String getReportTypeId() {
		return "Alert";
	}
}
