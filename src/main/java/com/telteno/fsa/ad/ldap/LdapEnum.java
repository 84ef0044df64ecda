/*
 * Reads the container structure of an Active Directory domain over LDAP and returns it as a tree
 * of LdapItem nodes. enumDomain turns a domain name or LDAP URL into a JNDI environment. When the
 * URL has no DN, it finds the search base through the root DSE. It then runs paged subtree
 * searches for domains, OUs, Computers containers and visible containers. createItemsTree links
 * items by parent DN and counts computers per container, appendChildDomains adds child domains
 * from the configuration naming context, and updateItemsTree sorts each level and pushes the
 * has-computers flag to ancestors. Naming failures reach callers as LdapException with a localized
 * message.
 */
package com.telteno.fsa.ad.ldap;

import com.telteno.common.console.ConsoleUi;
import com.telteno.common.console.ConsoleUiFactory;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.ad.DistinguishedName;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import org.apache.commons.lang.ArrayUtils;

/**
 * Holds no per-call state; the JNDI environment table and the contexts are passed from method to
 * method, and the only static members are constants and one shared comparator.
 */
public final class LdapEnum
{
    private static final Pattern LDAP_SERVER_PATTERN = Pattern.compile("((\\d+) (\\d+) (\\d+) (.+))");
    /**
     * Factory class of the JDK's built-in LDAP provider, set as the initial context factory.
     */
    private static final String DEFAULT_CTX = "com.sun.jndi.ldap.LdapCtxFactory";
    /**
     * With "ignore", referrals returned by the server are not followed.
     */
    private static final String DEFAULT_REFERRAL_HANDLING = "ignore"; 
    /**
     * "finding" makes the provider dereference aliases only while resolving the search base, not
     * for entries found below it.
     */
    private static final String DEFAULT_ALIAS_HANDLING = "finding";
    private static final String TESTING_DOMAIN = "corp-test.example";
    private static final String TESTING_DOMAIN_AD_SERVER = "dc1.corp-test.example";
    /**
     * Used both as root DSE attribute names and as keys of the map returned by
     * getDefaultNamingContext; LDAP_CONTEXT below is only a map key.
     */
    private static final String DEFAULT_NAMING_CONTEXT = "defaultNamingContext";
    private static final String CONFIGURATION_NAMING_CONTEXT = "configurationNamingContext";
    private static final String LDAP_CONTEXT = "LdapContext";
    private static final String ATTR_DN = "distinguishedName";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_OBJGUID = "objectGUID";
    private static final String ATTR_OBJCLASS = "objectClass";
    private static final String ATTR_DNSROOT = "DnsRoot";
    private static final String ATTR_NCNAME = "nCName";
    private static final String ATTR_NETBIOSNAME = "netbiosname";
    private static final String ATTR_TRUSTPARENT = "trustParent";
    /**
     * Shared by updateItemsTree to sort every level of the tree.
     */
    private static final Comparator<LdapItem> ldapItemNameComparator = new LdapItemNameComparator();

    /**
     * Console driver: asks for domain, user and password, enumerates with tracing on and prints
     * the resulting tree depth-first.
     */
    public static void main(String[] args) throws IOException, LdapException
    {
        // These pool settings are JVM system properties, so they are set before any context is
        // created; the timeout is the idle time in milliseconds before a pooled connection is
        // closed.
        System.setProperty("com.sun.jndi.ldap.connect.pool.maxsize", "3");
        System.setProperty("com.sun.jndi.ldap.connect.pool.initsize", "3");
        System.setProperty("com.sun.jndi.ldap.connect.pool.prefsize", "3");
        System.setProperty("com.sun.jndi.ldap.connect.pool.timeout", "30000");

        LdapItem root = null;

// use this code to test with different input values
        ConsoleUi console = ConsoleUiFactory.getDefaultConsoleUi();
        String domain = console.readLine("Enter domain: ");
        String user =console.readLine("Enter user: ");
        // readPassword returns a char array, which is turned into a String because the credentials
        // are passed to enumDomain as a String.
        String password = new String(console.readPassword("Enter password: "));
        root = enumDomain(domain, user, password, true);
// end of code to test with different values

        if (root != null) {
            System.out.println();
            showItemsTree(root);
        } else {
            System.out.println("empty result");
        }
    }

    //  use this method for java api
    public static LdapItem enumDomain(String domainNameOrUrl, String user, String password)
        throws LdapException
    {
        // Same enumeration without trace output to standard out.
        return enumDomain(domainNameOrUrl, user, password, false);
    }

    /**
     * Returns the root item, whose DN is the search base, with all found containers beneath it;
     * trace prints every computer and the container it was counted under.
     */
    public static LdapItem enumDomain(String domainNameOrUrl, String user, String password, boolean trace)
        throws LdapException
    {
        try {
            boolean ssl = false; // flag is secure connection (LDAPS) is used or not
            boolean bSrcDomainIsValidUrl = LdapUrl.isValid(domainNameOrUrl);
            LdapUrl ldapUrl;
            if (bSrcDomainIsValidUrl) {
                ldapUrl = new LdapUrl(domainNameOrUrl); // it is LdapUrl slready
                ssl = ldapUrl.isSSL();
            } else {
                ssl = domainNameOrUrl.contains(":636"); // check if secure connection (LDAPS) must be used
                String ldapPrefix = !ssl ? "LDAP://" : "LDAPS://";
                ldapUrl = new LdapUrl(ldapPrefix + domainNameOrUrl);
            }

            Hashtable<String, Object> env = new Hashtable<String, Object>(32); // arg = intitial capacity
            env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
    
            if (ssl) {
                // init runs before the factory's class name is registered, since the provider
                // creates the socket factory from that name only when a connection opens.
                PureSocketFactory.init();
                env.put("java.naming.ldap.factory.socket", PureSocketFactory.class.getName());
                env.put("javax.security.sasl.qop", "auth-conf");
                env.put("javax.security.sasl.strength", "high");
                env.put("java.naming.security.protocol", "ssl");
            }
            
            env.put(Context.PROVIDER_URL, ldapUrl.toString());
            // Simple bind: the principal and password are sent as entered.
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, user);
            env.put(Context.SECURITY_CREDENTIALS, password);
            env.put(Context.REFERRAL, DEFAULT_REFERRAL_HANDLING);
            env.put("java.naming.ldap.version", "3");
            // Enables connection pooling; pool sizes come from JVM system properties such as those
            // main sets.
            env.put("com.sun.jndi.ldap.connect.pool", "true");
            env.put("com.sun.jndi.ldap.connect.timeout", "15000"); // timeout to connect = 15 seconds, no response
            // objectGUID must come back as a byte array because getResultAsItemsList and
            // appendChildDomains cast its value to byte[]; as a string the cast would fail.
            env.put("java.naming.ldap.attributes.binary", ATTR_OBJGUID); // should be returned as byte[], not as string
            env.put("java.naming.ldap.deleteRDN", "false"); // modify RDN (reversible)
            env.put("java.naming.ldap.derefAliases", DEFAULT_ALIAS_HANDLING);

            LdapContext ctx = null;
            String defaultNamingContext = null;
            String configurationNamingContext = null;

            // With a DN in the URL the context is rooted there and configurationNamingContext
            // stays null, so appendChildDomains returns without adding child domains.
            if (ldapUrl.getDn().length() > 0) { // if it is user defined DN search base, just initialize the LdapContext object
                ctx = new InitialLdapContext(env, null);
            } else { //  search base DN is not specified by the user
                // we have to perform some steps to find out the search base automatically. In such a case we also can construct
                // domain structure automatically
                Map<String, Object> res = getDefaultNamingContext(env);
                // Without a DN, the root DSE supplies the default naming context as the base and
                // the configuration naming context for the child domain lookup; the returned
                // context is already positioned at the default naming context.
                ctx = (LdapContext) res.get(LDAP_CONTEXT);
                defaultNamingContext = (String) res.get(DEFAULT_NAMING_CONTEXT);
                configurationNamingContext = (String) res.get(CONFIGURATION_NAMING_CONTEXT);
            }

            LdapItem root;
            try {
            // The empty name denotes the context's own entry, whose distinguishedName becomes the
            // root item's DN and the key for locating it in the search results.
            Attributes ctxAttrs = ctx.getAttributes("");
            String ctxDn = ctxAttrs.get(ATTR_DN).get(0).toString();
            getDomainNameFromLdapDn(ctxDn);

            SearchControls constraints = new SearchControls();
            // Exactly the attributes getResultAsItemsList reads; objectGUID arrives as bytes
            // because of the binary setting above.
            String[] attrIDs = { ATTR_DN, ATTR_OBJCLASS, ATTR_NAME, ATTR_DESCRIPTION, ATTR_OBJGUID };
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            constraints.setReturningAttributes(attrIDs);

            // specify the request filter (return only 'OU', 'Domain', 'CN=Computers', 'visible containers')
            String request = "(|";
            // The OR filter also admits containers only when showInAdvancedViewOnly is FALSE or
            // absent, which keeps advanced-view containers out of the tree.
            request += "(objectClass=organizationalUnit)";
            request += "(objectClass=domain)";
            request += "(cn=computers)";
            request += "(&(objectClass=container)" +
                       "(|(showInAdvancedViewOnly=FALSE)(!(showInAdvancedViewOnly=*)))" + // some of the containers does not have this atribute
                       ")";
            request += ")";
            
            // Pages of 500 entries; the subtree scope includes the base entry itself, which is why
            // the root can be found in this list.
            List<LdapItem> items = pagedSearch(ctx, 500, request, constraints);
            // Matched case-insensitively against the base DN read above.
            root = findItemByDn(ctxDn, items);
            // Removing the root keeps createItemsTree from attaching it to itself and leaves it
            // out of the parent map, so entries directly under the base fall through to
            // root.addChild.
            items.remove(root); // the root item is not a child of itself
            createItemsTree(ctx, root, items, trace);

            } finally {
                // Closed here, before appendChildDomains, which opens its own context from a copy
                // of env.
                closeContext(ctx);
            }

            // child domains are looked up only when the address is not expressed by an IP address
            if (!LdapUrl.isIpAddress(ldapUrl.getPort())) {
                appendChildDomains(env, root, configurationNamingContext);
            }
            return updateItemsTree(root);
        } catch (NamingException e) {
            // AuthenticationException maps to the authentication message, and a
            // CommunicationException caused by UnknownHostException maps to the unknown-host
            // message. Every other naming or I/O error, including other communication failures,
            // maps to the generic message.
            if (e instanceof CommunicationException) {
                if (e.getRootCause() instanceof UnknownHostException)
                    throw new LdapException(e, ResourceUtils.getResourceString("error.unknownHost"));
            } else if (e instanceof AuthenticationException) {
                throw new LdapException(e, ResourceUtils.getResourceString("error.authentication"));
            }
            throw new LdapException(e, ResourceUtils.getResourceString("error.unknown"));
        } catch (IOException e) {
            throw new LdapException(e, ResourceUtils.getResourceString("error.unknown"));
        }
    }

    /**
     * Collects all matching entries across pages. Each request carries a critical paged-results
     * control with the cookie from the previous response (null on the first), so a server without
     * paging support fails the search rather than returning an unpaged result. Example with 1200
     * entries and page size 500: three requests return 500, 500 and 200 items, and the third
     * response carries an empty cookie, ending the loop. The request controls stay set on ctx
     * after return; each call sets them afresh.
     */
    private static List<LdapItem> pagedSearch(LdapContext ctx, int pageSize, String request, SearchControls constraints)
        throws IOException, NamingException
    {
        byte[] cookie = null;
        int pageItems = 0;
        List<LdapItem> items = new ArrayList<LdapItem>();
        // The loop ends when the server returns an empty cookie, meaning no more pages, or when a
        // page yields no items.
        do {
            // Set the page size and initialize the cookie that we pass back in subsequent pages
            ctx.setRequestControls(new Control[] {
                new PagedResultsControl(pageSize, cookie, Control.CRITICAL)
            });
            // Searches from the context's own entry, since the empty name is relative to the base
            // DN the context was opened at.
            NamingEnumeration results = ctx.search("", request, constraints);
            List<LdapItem> itemsPage = getResultAsItemsList(results);
            pageItems = 0;
            if (itemsPage != null && itemsPage.size() > 0) {
                items.addAll(itemsPage); // copy items from one list to the other
                pageItems = itemsPage.size();
            }
            // Examine the paged results control response
            cookie = getCookie(ctx.getResponseControls());
        } while ((cookie != null) && (cookie.length != 0) && (pageItems > 0));
        return items;
    }

    // Parse the given control to obtain the cookie.
    private static byte[] getCookie(Control[] controls) {
        byte[] cookie = null;
        if (controls != null) {
            for (int i = 0; i < controls.length; i++) {
                if (controls[i] instanceof PagedResultsResponseControl) {
                    PagedResultsResponseControl response = (PagedResultsResponseControl) controls[i];
                    cookie = response.getCookie();
                }
            }
        }
        // Never returns null: with no controls or no paged-results response the empty array comes
        // back, which pagedSearch treats as the last page; if several response controls are
        // present, the last one wins.
        return (cookie == null) ? ArrayUtils.EMPTY_BYTE_ARRAY : cookie;
    }

    /**
     * Adds each child domain of root as a flat domain item, read from crossRef entries in the
     * configuration naming context that have all of DnsRoot, nCName, netbiosname and trustParent.
     * A crossRef counts as a child when its nCName ends with a comma plus the root DN, compared in
     * upper case. With root "DC=corp,DC=local", "DC=sales,DC=corp,DC=local" matches and becomes
     * item "sales.corp.local", while the root's own crossRef lacks the leading comma and is
     * skipped. Deeper descendants match too and also go directly under root. Naming errors end the
     * scan silently, keeping children added so far.
     */
    private static void appendChildDomains(Hashtable<String, Object> env, LdapItem root, String configurationNamingContext) {
        if (configurationNamingContext == null || configurationNamingContext.length() <= 0)
            return;
        try {
            // get domain names and dns names from connfiguration naming context records
            Hashtable<String, Object> envcfg = new Hashtable<String, Object>(env);
            LdapUrl url = new LdapUrl((String)env.get(Context.PROVIDER_URL));
            // Same prefix and getPort() part as the main URL, with the configuration naming
            // context as the DN, so the search base is that naming context.
            envcfg.put(Context.PROVIDER_URL, url.getPrefix() + url.getPort() + "/" + configurationNamingContext);
            LdapContext ctx = new InitialLdapContext(envcfg, null);
            SearchControls constraints = new SearchControls();
            String[] attrIDs = { ATTR_DN, ATTR_OBJCLASS, ATTR_NAME, ATTR_DESCRIPTION, ATTR_OBJGUID,
            		             ATTR_DNSROOT, ATTR_NCNAME, ATTR_NETBIOSNAME, ATTR_TRUSTPARENT };
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            constraints.setReturningAttributes(attrIDs);
            String request = "(&(objectClass=crossRef)"+
                             "(" + ATTR_DNSROOT + "=*)" +
                             "(" + ATTR_NCNAME + "=*)" +
                             "(" + ATTR_NETBIOSNAME + "=*)" +
                             "(" + ATTR_TRUSTPARENT + "=*))";
            NamingEnumeration results = null;
            try {
                results = ctx.search("", request, constraints);
                // Both sides are upper-cased, which makes the suffix test case-insensitive.
                String childDomainEnding = ","+StringUtils.toUpperCase(root.getDn());
                while (results != null && results.hasMore()) {
                    SearchResult result = (SearchResult) results.next();
                    Attributes attrs = result.getAttributes();
                    String dn = attrs.get(ATTR_NCNAME).get().toString();
                    String guid = getGuidAsString((byte[]) attrs.get(ATTR_OBJGUID).get());
                    // The item name is derived from the nCName DN, not from the crossRef's own
                    // name attribute.
                    String name = getDomainNameFromLdapDn(dn);
	                if (dn != null && StringUtils.toUpperCase(dn).endsWith(childDomainEnding)) {
    	                root.addChild(new LdapItem(dn, name, guid, "", true));
    	            }
                }
            } catch (NamingException e) {
            };
            // Reached even when a naming error ended the loop early; a failure of ctx.close is
            // swallowed by the outer catch.
            closeResults(results);
            ctx.close();
        } catch (NamingException ignore) {}
    }

    /**
     * Closes quietly: a null argument is ignored and a close failure is swallowed, so it can run
     * in finally blocks without masking the original exception.
     */
    private static void closeResults(NamingEnumeration results) {
        if (results != null) {
            try {
                results.close();
            } catch (NamingException ignore) {};        
        }
    }

    /**
     * Same quiet close for contexts, used in finally blocks.
     */
    private static void closeContext(Context ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (NamingException ignore) {};
        }
    }

    /**
     * Linear scan with case-insensitive DN comparison; returns the first match, or null when none
     * matches.
     */
    private static LdapItem findItemByDn(String dn, List<LdapItem> items) {
        for (LdapItem it : items) {
            if (it.getDn().equalsIgnoreCase(dn))
                return it;
        }
        return null;
    }
    
    /**
     * Opens a context on the server with no DN and reads the root DSE with a base-scope search on
     * the empty name. It returns three entries keyed by the constant names: the two naming-context
     * DNs and a context looked up at the default naming context. The temporary context is closed
     * in the finally block, but the looked-up context stays open and is owned by the caller, which
     * closes it after searching.
     */
    private static Map<String, Object> getDefaultNamingContext(Hashtable<String, Object> env)
        throws NamingException
    {
        // to get root dse
        Hashtable<String, Object> envroot = new Hashtable<String, Object>(env);
        LdapUrl url = new LdapUrl((String)env.get(Context.PROVIDER_URL));
        // Leaving out the DN makes the empty name refer to the root DSE, which holds the
        // naming-context attributes.
        envroot.put(Context.PROVIDER_URL, url.getPrefix() + url.getPort());
        LdapContext ctx = new InitialLdapContext(envroot, null);
        NamingEnumeration results = null;
        String defaultNamingContext;
        String configurationNamingContext;
        LdapContext ctxRootDSE;
        try {
            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
            results = ctx.search("", "(objectclass=*)", constraints);
            javax.naming.directory.SearchResult nextEntry =
                (javax.naming.directory.SearchResult) results.next();
            Attributes attributeSet = nextEntry.getAttributes();
            defaultNamingContext = (String) attributeSet.get(DEFAULT_NAMING_CONTEXT).get();
            configurationNamingContext = (String) attributeSet.get(CONFIGURATION_NAMING_CONTEXT).get();
            // lookup yields a separate LdapContext positioned at the domain base; enumDomain
            // searches through it.
            ctxRootDSE = (LdapContext) ctx.lookup(defaultNamingContext);
        } finally {
            closeResults(results);
            closeContext(ctx);
        }

        Map<String, Object> result = new HashMap<String, Object>(4);
        result.put(LDAP_CONTEXT, ctxRootDSE);
        result.put(DEFAULT_NAMING_CONTEXT, defaultNamingContext);
        result.put(CONFIGURATION_NAMING_CONTEXT, configurationNamingContext);
        return result;
    }

    /**
     * Builds the tree from the flat item list, then counts computers. Each item's parent DN is
     * computed with DistinguishedName and looked up in a map keyed by the DNs the server returned,
     * an exact, case-sensitive string match. Items whose parent is not in the map go under root,
     * including those directly under the base, since the root was removed from the list. Example:
     * "OU=East,OU=Sales,DC=corp,DC=local" goes under Sales, while "OU=Sales,DC=corp,DC=local" goes
     * under root. Computers are not added as items, only counted on their container.
     */
    private static void createItemsTree(LdapContext ctx, LdapItem root, List<LdapItem> items, boolean trace)
    {
    	// build hash map of items by dn
        Map<String, LdapItem> hList = new HashMap<String, LdapItem>();
        // The map is filled before linking so an item can be attached to a parent that appears
        // later in the list.
        for (LdapItem it : items) {
            hList.put(it.getDn(), it);
        }
        // try to build tree of items using "normalized" (for example CN name contains slash)
        // parent distinguishedName
        for (LdapItem it : items) {
            String dn = it.getDn();
            String parentDn = DistinguishedName.parseDN(dn).getContainerDn().toDnString();
            if (hList.containsKey(parentDn)) {
                hList.get(parentDn).addChild(it);
            } else {
                root.addChild(it);
            }
        }

        // find all computers and add to their relevant parent items
        try {
            // Search or I/O errors here are swallowed, leaving computer counts partial but the
            // tree already built intact.
            SearchControls constraints = new SearchControls();
            String[] attrIDs = { ATTR_DN, ATTR_OBJCLASS, ATTR_NAME, ATTR_DESCRIPTION, ATTR_OBJGUID };
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            constraints.setReturningAttributes(attrIDs);

            String request = "(objectClass=computer)";
            List<LdapItem> computers = pagedSearch(ctx, 500, request, constraints);
            if (trace) System.out.println(String.format("Found '%d' computers:", computers.size()));
            // A computer is counted only when its direct container is one of the listed items;
            // computers directly under the base or in containers the filter left out are not
            // counted anywhere. incComputersCount also sets the container's has-computers flag.
            for (LdapItem computer : computers) {
            	String dn = computer.getDn();
                String parentDn = DistinguishedName.parseDN(dn).getContainerDn().toDnString();
                if (trace) System.out.println(String.format("Name '%s', dn '%s', parent '%s'", computer.getName(), dn, parentDn));
                if (hList.containsKey(parentDn)) {
                	hList.get(parentDn).incComputersCount();
                    if (trace) System.out.println(String.format("added to parent folder '%s'", hList.get(parentDn).getName()));
                } else {
                    if (trace) System.out.println(String.format("Didn't found parent"));
                }
            }
        } catch (NamingException ignore) {
        } catch (IOException ignore) {
        }
        if (trace){
        	System.out.println();
        	System.out.println();
        }
    }

    /**
     * Turns one page of search results into items. Attribute values are read by attribute ID in
     * whatever order they arrive: objectGUID is formatted from bytes, any objectClass value equal
     * to "domain" marks a domain, and the other three are copied as strings. Entries without a
     * distinguishedName are dropped, and a domain item's name is replaced by the dotted name built
     * from its DN. A naming error such as PartialResultException ends reading but keeps the items
     * gathered so far, and the results are then closed.
     */
    private static List<LdapItem> getResultAsItemsList(NamingEnumeration results) {
        List<LdapItem> items = new ArrayList<LdapItem>();
        try {
            while (results != null && results.hasMore()) {
                SearchResult si = (SearchResult) results.next();
                Attributes attrs = si.getAttributes();
                if (attrs != null) {
                    String dn = "";
                    String name = "";
                    String guid = "";
                    String description = "";
                    boolean isDomain = false;
                    NamingEnumeration ae = attrs.getAll();
// attributes may come in any order (for example objectClass and distinguishedName);
// objectGUID is returned as byte[]
                    while (ae.hasMoreElements()) {
                        Attribute attrb = (Attribute) ae.next();
                        String attrId = attrb.getID();
                        NamingEnumeration values = attrb.getAll();
                        while (values.hasMoreElements()) {
                            if (attrId.equalsIgnoreCase(ATTR_OBJGUID)) {
                                guid = getGuidAsString((byte[]) values.nextElement());
                            } else if (attrId.equalsIgnoreCase(ATTR_OBJCLASS)) {
                                String sValue = values.nextElement().toString();
                                // objectClass is multi-valued, so the flag is OR-ed over every
                                // value instead of being taken from the last one.
                                isDomain |= sValue.equalsIgnoreCase("domain");
                            } else {
                                String sValue = values.nextElement().toString();
                                if (attrId.equalsIgnoreCase(ATTR_DN)) {
                                    dn = sValue;
                                } else if (attrId.equalsIgnoreCase(ATTR_NAME)) {
                                    name = sValue;
                                } else if (attrId.equalsIgnoreCase(ATTR_DESCRIPTION)) {
                                    description = sValue;
                                }
                            }
                        }
                    }
                    // Example: DN "DC=corp,DC=local" with objectClass domain becomes an item named
                    // "corp.local" regardless of its name attribute.
                    if (dn.length() > 0) {
                        if (isDomain) {
                            name = getDomainNameFromLdapDn(dn);
                        }
                        items.add(new LdapItem(dn, name, guid, description, isDomain));
                    }
                }
            }
        } catch (PartialResultException ignore) {
        } catch (NamingException ignore) {
        }
        closeResults(results);
        return items;
    }

    /**
     * Prints the item, then recurses into its children in list order, depth-first and without
     * indentation; "chkd" shows the has-computers flag.
     */
    private static void showItemsTree(LdapItem root) {
        System.out.println(String.format("name:'%s', description:'%s', isDomain:'%b'", root.getName(), root.getDescription(), root.isDomain()));
        System.out.println(String.format("  dn:'%s'", root.getDn()));
        System.out.println(String.format("guid:'%s'", root.getGuid()));
        System.out.println(String.format("chkd:'%b', children:'%d', computers: '%d'", root.hasComputers(), root.getChildren().size(), root.getComputersCount()));
        System.out.println();

        List<LdapItem> children = root.getChildren();
        for (LdapItem child : children) {
            showItemsTree(child);
        }
    }

    /**
     * Post-order pass: each children list is sorted in place through the live list getChildren
     * returns. A node gets the has-computers flag when any child has it after that child's own
     * subtree was updated, so a computer counted three levels down flags every ancestor up to
     * root. Only the flag propagates; computer counts stay per container.
     */
    private static LdapItem updateItemsTree(LdapItem root) {
        List<LdapItem> children = root.getChildren();
        Collections.sort(children, ldapItemNameComparator);
        for (LdapItem child : children) {
            updateItemsTree(child);
            if (child.hasComputers())
                root.setHasComputers();
        }
        return root;
    }

    private static String getLdapServer(String domainName, boolean ssl)
    {
        if (domainName == null || domainName.length() <= 0) {
            return domainName;
        } else if (domainName.equalsIgnoreCase(TESTING_DOMAIN)) {
            // For testing purposes (the domain name must be real and reachable)
            return TESTING_DOMAIN_AD_SERVER;
        } else if (LdapUrl.isIpAddress(domainName)) {
            return domainName;
        } else {

            String defPort = "";
            if (domainName.contains(":")) {
                defPort = domainName.substring(domainName.indexOf(':') + 1).trim();
                domainName = domainName.substring(0, domainName.indexOf(':')).trim();
            }
            try {
                DirContext initialDirContext = new InitialDirContext();
                String attrName = "SRV";
                Attributes attrs = initialDirContext.getAttributes("dns:///_ldap._tcp." + domainName,
                    new String[] { attrName });
                if (attrs == null || attrs.size() <= 0)
                    return null;
                Attribute attrb = attrs.get(attrName);
                if (attrb.size() <= 0)
                    return null;
                String server = getServerName(attrb.get(0).toString());
                String port = !ssl ? getServerPort(attrb.get(0).toString()) : "636";

                if (server.endsWith("."))
                    server = server.substring(0, server.lastIndexOf('.')); // remove ending dot i.e. "server.example.com."
                return server + ":" + port;
            } catch (javax.naming.NamingException e) {
                System.err.println("getLdapServer failed : " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
    }

    private static String getServerPort(String dnsInfo) {
        Matcher matcher = LDAP_SERVER_PATTERN.matcher(dnsInfo);
        if (matcher.find()) {
            return matcher.group(4);
        }
        return "";
    }

    private static String getServerName(String dnsInfo) {
        Matcher matcher = LDAP_SERVER_PATTERN.matcher(dnsInfo);
        if (matcher.find()) {
            return matcher.group(5);
        }
        return "";
    }

    private static String getLdapDnFromDomainName(String domainName) {
        if (domainName != null) {
            domainName = "DC=" + domainName.replace(".", ",DC=");
        }
        return domainName;
    }

    /**
     * Takes everything from the first "DC=" onward and joins the DC values with dots:
     * "OU=Sales,DC=corp,DC=local" gives "corp.local". The match is case-sensitive, so a DN without
     * an upper-case "DC=" yields null, as does a null DN.
     */
    private static String getDomainNameFromLdapDn(String domainDn) {
        String domainName = null;
        if (domainDn != null && domainDn.contains("DC=")) {
            domainName = domainDn.substring(domainDn.indexOf("DC=") + 3).replace(",DC=", ".");
        }
        return domainName;
    }

    /**
     * Formats the 16-byte objectGUID in braced hex form: the first three groups are written
     * byte-reversed and the last two in stored order, so bytes 00 01 02 … 0F become
     * {03020100-0504-0706-0809-0A0B0C0D0E0F}. A null or shorter array is replaced by sixteen zero
     * bytes, and bytes beyond the sixteenth are ignored.
     */
    private static String getGuidAsString(byte[] guid) {
        if (guid == null || guid.length < 16)
            guid = new byte[16];
        return String.format("{%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-%02X%02X%02X%02X%02X%02X}",
            guid[3], guid[2], guid[1], guid[0],
            guid[5], guid[4],
            guid[7], guid[6],
            guid[8], guid[9],
            guid[10], guid[11], guid[12], guid[13], guid[14], guid[15]);
    }
}
