package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.io.ByteArray;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Oid;
import com.telteno.common.util.xml.DomFacade;
import com.telteno.common.util.xml.XPathUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactory;
import com.telteno.fspmc.ui.av.hostproperty.HostPropertyFactoryImpl;

import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Definition of one client GUI mode.
 * <p>
 * Client GUI mode definition describes one client GUI mode. Definition consists of several different files packed in one zip file.
 * <p>
 * Mode definition zip is a simple archive of logical files using the basic zip format. Each logical file is an ordinary zip entry. Tree structure is
 * imitated by forward slashes in zip entry filenames.
 * <ul>
 * <li> <code>mode.xml</code> file, which contains XML data defining interface structure of client GUI. <li> one or
 * more <code>mode.properties</code> files providing different localizations of texts used by this client GUI mode. <li> any other arbitrary files
 * the package requires, e.g. images.
 * </ul>
 *
 * @see GuiModeDefinition
 * @see com.telteno.fspmc.ui.GuiMode
 */
public final class GuiModeZipDefinition implements GuiModeDefinition {

    /**
     * format-version values from FIRST to CURRENT inclusive are accepted; anything else makes load
     * return null.
     */
    private static final int FIRST_FORMAT_VERSION = 1;
    private static final int CURRENT_FORMAT_VERSION = 1;

    private final Document document;
    private final Map<String, ByteArray> modeFiles;
    private final Properties resources;
    private final Properties defaultResources;


    /**
     * Returns null when mode.xml cannot be parsed or its format-version is outside the supported
     * range. A missing mode.xml propagates as a RuntimeException, and a failure reading the zip
     * propagates as IOException.
     */
    public static GuiModeDefinition load(InputStream zipFileStream, String uri, Locale supportedLocale) throws IOException {
        Map<String, ByteArray> modeFiles = loadZip(zipFileStream);
        Document document = loadXml(modeFiles, uri);
        if (document == null) {
            return null;
        }

        int formatVersion = XPathUtils.evalInt(document, "mode/@format-version");
        if (formatVersion < FIRST_FORMAT_VERSION || formatVersion > CURRENT_FORMAT_VERSION) {
            return null;
        }

        return new GuiModeZipDefinition(document, modeFiles, supportedLocale);
    }


    /**
     * Reads the whole archive into memory, keyed by full entry name including slash-separated
     * paths. A duplicate name keeps the last entry, and directory entries become empty arrays.
     */
    private static Map<String, ByteArray> loadZip(InputStream zipFileStream) throws IOException {
        Map<String, ByteArray> zipContents = new HashMap<String, ByteArray>();

        ZipInputStream in = null;
        try {
            ZipEntry entry;
            in = new ZipInputStream(new BufferedInputStream(zipFileStream));
            while ((entry = in.getNextEntry()) != null) {
                ByteArray bytes = new ByteArray();
                bytes.addAllStreamBytes(in);
                zipContents.put(entry.getName(), bytes);
            }
            // Closed explicitly so that a failure on close surfaces as IOException. The quiet
            // close in finally only covers earlier failures. This also closes the caller's stream.
            in.close();
        } finally {
            ClosingUtils.closeQuietly(in);
        }

        return zipContents;
    }


    /**
     * Parse and I/O errors are logged and give null. Only a missing mode.xml escapes as an
     * exception.
     */
    private static Document loadXml(Map<String, ByteArray> modeFiles, String systemId) {
        Document document;
        try {
            ByteArray modeXml = modeFiles.get("mode.xml");
            if (modeXml == null) {
                throw new RuntimeException("mode.xml is missing");
            }
            document = DomFacade.loadXmlFile(modeXml.getInputStream(), systemId);
        } catch (SAXParseException ex) {
            // Wrapped so the logged message carries the system id, line and column of the parse
            // error.
            ErrorLog.log(new RuntimeException(ex.getMessage() + getLocationInfo(ex), ex));
            document = null;
        } catch (SAXException ex) {
            ErrorLog.log(ex);
            document = null;
        } catch (IOException ex) {
            ErrorLog.log(ex);
            document = null;
        }
        return document;
    }


    private static String getLocationInfo(SAXParseException ex) {
        return " (system-id=" + ex.getSystemId() + "; line=" + ex.getLineNumber() + "; column=" + ex.getColumnNumber() + ")";
    }


    /**
     * Builds a chain of Properties from root to the most specific locale, each level holding the
     * previous one as defaults, so lookups fall back to less specific files. For example, fi_FI
     * reads mode.properties, then mode_fi.properties, then mode_fi_FI.properties. Country is used
     * only with a language, and variant only with a country. A missing file still adds an empty
     * level.
     */
    private static Properties loadResources(Map<String, ByteArray> modeFiles, Locale supportedLocale) {
        Locale locale = Locale.ROOT;
        Properties properties = null;
        properties = loadProperties(modeFiles, properties, locale);

        if (!StringUtils.isEmpty(supportedLocale.getLanguage())) {
            locale = new Locale(supportedLocale.getLanguage());
            properties = loadProperties(modeFiles, properties, locale);

            if (!StringUtils.isEmpty(supportedLocale.getCountry())) {
                locale = new Locale(supportedLocale.getLanguage(), supportedLocale.getCountry());
                properties = loadProperties(modeFiles, properties, locale);

                if (!StringUtils.isEmpty(supportedLocale.getVariant())) {
                    locale = new Locale(supportedLocale.getLanguage(), supportedLocale.getCountry(), supportedLocale.getVariant());
                    properties = loadProperties(modeFiles, properties, locale);
                }
            }
        }

        return properties;
    }


    /**
     * Builds the entry name from the non-empty locale parts, e.g. de_CH gives
     * mode_de_CH.properties. The file is read as UTF-8 through a Reader, not with the ISO-8859-1
     * default of Properties.load(InputStream). A read failure is rethrown unchecked.
     */
    private static Properties loadProperties(Map<String, ByteArray> modeFiles, Properties parent, Locale locale) {
        StringBuilder zipEntryBuilder = new StringBuilder("mode");
        appendLocalePart(zipEntryBuilder, locale.getLanguage());
        appendLocalePart(zipEntryBuilder, locale.getCountry());
        appendLocalePart(zipEntryBuilder, locale.getVariant());
        zipEntryBuilder.append(".properties");

        Properties properties = new Properties(parent);
        ByteArray bytes = modeFiles.get(zipEntryBuilder.toString());
        if (bytes != null) {
            try {
                properties.load(new InputStreamReader(bytes.getInputStream(), "UTF-8"));
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        return properties;
    }


    private static void appendLocalePart(StringBuilder builder, String part) {
        if (!StringUtils.isEmpty(part)) {
            builder.append('_').append(part);
        }
    }


    /**
     * Creates client GUI mode definition class.
     *
     * @param modeFiles       a map containing files loaded from zip archive.
     * @param supportedLocale locale of the loaded resources; missing strings fall back on less specific locales down to the root locale.
     */
    private GuiModeZipDefinition(Document document, Map<String, ByteArray> modeFiles, Locale supportedLocale) {
        this.document = document;
        this.modeFiles = modeFiles;
        this.resources = loadResources(modeFiles, supportedLocale);
        // Root-only chain, used when getResourceString is asked for non-localized text.
        this.defaultResources = loadResources(modeFiles, Locale.ROOT);
    }


    @Override
    public int getFileVersion() {
        return XPathUtils.evalInt(document, "mode/@file-version");
    }


    @Override
    public String getId() {
        return XPathUtils.evalString(document, "mode/@id");
    }


    @Override
    public String getName() {
        return getResourceString(XPathUtils.evalString(document, "mode/@name-id"));
    }


    @Override
    public int getMnemonic() {
        // The mnemonic is the first character of the resource string, or 0 when the string is
        // empty or missing.
        String resourceString = getResourceString(XPathUtils.evalString(document, "mode/@mnemonic-id"));
        if (StringUtils.isEmpty(resourceString)) {
            return 0;
        } else {
            return resourceString.charAt(0);
        }
    }


    @Override
    public String getDescription() {
        return getResourceString(XPathUtils.evalString(document, "mode/@description-id"));
    }


    @Override
    public Element getRootElement() {
        return document.getDocumentElement();
    }


    /**
     * Gets a string resource related to the current GUI mode in current locale.
     * <p>
     * If the given string is missing in mode resources, empty string is returned and error log is logged.
     *
     * @param resourceId key of the resource string.
     * @return resource string.
     */
    @Override
    public String getResourceString(String resourceId) {
        return getResourceString(resourceId, true);
    }


    /**
     * Gets a string resource related to the current GUI mode.
     * <p>
     * If the given string is missing in mode resources, empty string is returned and error log is logged.
     *
     * @param resourceId key of the resource string.
     * @param localized  true for current locale, false for root locale.
     * @return resource string.
     */
    @Override
    public String getResourceString(String resourceId, boolean localized) {
        // getProperty walks the defaults chain down to the root file before giving null.
        Properties resources = localized ? this.resources : this.defaultResources;

        String string = resources.getProperty(resourceId);
        if (string == null) {
            ErrorLog.log(new MissingResourceException("missing string in '" + getId() + "' GUI mode definition: " + resourceId, null, resourceId));
            return "";
        }

        return string;
    }


    /**
     * Gets an icon stored in the files of the current GUI mode.
     * <p>
     * If the given resource is missing in mode resources, a one pixel empty icon is returned and error log is logged.
     *
     * @param resourceId key of the resource.
     * @return resource icon.
     */
    @Override
    public Icon getResourceIcon(String resourceId) {
        // resourceId is a full zip entry name. A missing entry gives a 1x1 empty icon so callers
        // never get null.
        ByteArray bytes = modeFiles.get(resourceId);
        if (bytes == null) {
            ErrorLog.log(new MissingResourceException("missing icon in '" + getId() + "' GUI mode definition: " + resourceId, null, resourceId));
            return new EmptyIcon(1, 1);
        }

        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(bytes.getBytes(), 0, bytes.getSize()));
    }


    @Override
    public List<String> getDbSeriesNames(Element parentElement) {
        List<String> seriesNames = new ArrayList<String>();

        // Only direct children are read. A missing series-name attribute adds an empty string.
        for (Element element : DomFacade.getChildrenByName(parentElement, "db-engine")) {
            seriesNames.add(element.getAttribute("series-name"));
        }

        return seriesNames;
    }


    /**
     * Scans the whole mode document and adds to the caller's set.
     */
    @Override
    public void addOidsToBeCached(FspmcApi fspmc, Set<Oid> oids) {
        processCachedStatusItems(document, oids);
        processHostProperties(fspmc, document, oids);
    }


    /**
     * Same as addOidsToBeCached, but limited to the given subtree.
     */
    @Override
    public void addOidsFromTree(FspmcApi fspmc, Node treeNode, Set<Oid> oids) {
        processCachedStatusItems(treeNode, oids);
        processHostProperties(fspmc, treeNode, oids);
    }


    private void processCachedStatusItems(Node node, Set<Oid> oids) {
        for (Element element : DomFacade.getDescendantsByName(node, "cached-status-item")) {
            oids.add(new Oid(DomFacade.getAttrValue(element, "oid")));
        }
    }


    private void processHostProperties(FspmcApi fspmc, Node node, Set<Oid> oids) {
        HostPropertyFactory factory = new HostPropertyFactoryImpl(fspmc, this);
        for (Element element : DomFacade.getDescendantsByName(node, "host-property")) {
            factory.addCachedOids(DomFacade.getAttrValue(element, "params"), oids);
        }
    }

}
