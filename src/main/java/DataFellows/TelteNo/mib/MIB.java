package DataFellows.TelteNo.mib;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MIB of one product: a company node with one product node below it, in versions
 * 0..getLatestVersion(). Nodes are looked up by OID and version.
 *
 * <p>A StringTable file localises the MIB. It is a UTF-8 text file of lines
 * {@code <oid>.<attribute>=<text>}, where the attribute is {@code name}, {@code help} or (for
 * traps) {@code message}; blank lines and lines starting with '#' are ignored, and in the text
 * "\n" stands for a line break and "\\" for a backslash. Example:
 * {@code 1.3.6.1.4.1.2213.11.1.1.name=Scanning}.</p>
 */
public class MIB implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final int latestVersion;
    private final MIBCompany company;
    private final Map<String, List<MIBNode>> nodesByOid = new HashMap<String, List<MIBNode>>();

    /**
     * Creates a MIB of a complete node tree and binds every node to it.
     *
     * @param name the MIB name, or null to use the product's name
     * @param latestVersion the highest version index
     * @param company the company node, holding the product node
     */
    public MIB(String name, int latestVersion, MIBCompany company) {
        this.name = name;
        this.latestVersion = latestVersion;
        this.company = company;
        bind(company);
    }

    private void bind(MIBNode node) {
        node.setMib(this);
        List<MIBNode> nodes = nodesByOid.get(node.getOid());
        if (nodes == null) {
            nodes = new ArrayList<MIBNode>(1);
            nodesByOid.put(node.getOid(), nodes);
        }
        nodes.add(node);
        if (node instanceof MIBTree) {
            for (MIBNode child : ((MIBTree) node).getAllChildren()) {
                bind(child);
            }
        }
    }

    /** @return the company node */
    public MIBCompany getCompany() {
        return company;
    }

    /** @return the MIB name (by default the product's name) */
    public String getName() {
        if (name != null) {
            return name;
        }
        MIBProduct product = company.getProduct();
        return product != null ? product.getName() : company.getName();
    }

    /** @return the highest version index */
    public int getLatestVersion() {
        return latestVersion;
    }

    /**
     * @param version the MIB version; a negative version stands for the latest
     * @return the node with the OID in the version, or null
     */
    public MIBNode getNode(String oid, int version) {
        List<MIBNode> nodes = nodesByOid.get(oid);
        if (nodes == null) {
            return null;
        }
        for (MIBNode node : nodes) {
            if (existsIn(node, version)) {
                return node;
            }
        }
        return null;
    }

    private static boolean existsIn(MIBNode node, int version) {
        for (MIBNode n = node; n != null; n = n.getParent()) {
            if (!n.isInVersion(version)) {
                return false;
            }
        }
        return true;
    }

    /** @return the last version that has a node with the OID, or -1 */
    public int getLastVersionOfExistence(String oid) {
        for (int v = latestVersion; v >= 0; v--) {
            if (getNode(oid, v) != null) {
                return v;
            }
        }
        return -1;
    }

    /** @return the product's trap with the number in the version, or null */
    public MIBTrap getTrap(long trapNo, int version) {
        MIBProduct product = company.getProduct();
        MIBTrapRoot trapRoot = product != null ? product.getTrapRoot() : null;
        if (trapRoot == null || !existsIn(trapRoot, version)) {
            return null;
        }
        MIBNode node = trapRoot.getChild(trapNo, version);
        return node instanceof MIBTrap ? (MIBTrap) node : null;
    }

    /**
     * Reads a StringTable file (see the class comment) and applies its texts to the nodes of every
     * version. Nothing is applied if the file is not in the format.
     *
     * @param errors receives the lines that name unknown nodes or attributes; they are skipped
     * @throws java.io.FileNotFoundException if the file does not exist
     * @throws IOException if the file cannot be read
     * @throws StringTableFormatException if a line is not in the format
     */
    public void loadStringTable(String file, List<StringTableError> errors)
            throws IOException, StringTableFormatException {
        List<StringTableLine> lines = new ArrayList<StringTableLine>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8));
        try {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                if (lineNumber == 1 && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                String trimmed = line.trim();
                if (trimmed.length() == 0 || trimmed.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                String key = eq > 0 ? line.substring(0, eq).trim() : "";
                int dot = key.lastIndexOf('.');
                if (dot <= 0 || dot == key.length() - 1) {
                    throw new StringTableFormatException(file + ", line " + lineNumber
                            + ": expected <oid>.<attribute>=<text>");
                }
                lines.add(new StringTableLine(lineNumber, key, key.substring(0, dot), key.substring(dot + 1),
                        unescape(line.substring(eq + 1).trim(), file, lineNumber)));
            }
        } finally {
            reader.close();
        }
        for (StringTableLine line : lines) {
            List<MIBNode> nodes = nodesByOid.get(line.oid);
            if (nodes == null) {
                errors.add(new StringTableError(StringTableError.UNKNOWN_OID, file, line.number, line.key));
                continue;
            }
            for (MIBNode node : nodes) {
                if ("name".equals(line.attribute)) {
                    node.setName(line.text);
                } else if ("help".equals(line.attribute)) {
                    node.setHelpText(line.text);
                } else if ("message".equals(line.attribute) && node instanceof MIBTrap) {
                    ((MIBTrap) node).setMessage(line.text);
                } else {
                    errors.add(new StringTableError(StringTableError.UNKNOWN_ATTRIBUTE, file, line.number,
                            line.key));
                    break;
                }
            }
        }
    }

    private static String unescape(String text, String file, int lineNumber) throws StringTableFormatException {
        if (text.indexOf('\\') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                sb.append(c);
            } else if (i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                sb.append('\n');
                i++;
            } else if (i + 1 < text.length() && text.charAt(i + 1) == '\\') {
                sb.append('\\');
                i++;
            } else {
                throw new StringTableFormatException(file + ", line " + lineNumber + ": bad escape in the text");
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getName();
    }

    /** One parsed line of a StringTable file. */
    private static final class StringTableLine {
        final int number;
        final String key;
        final String oid;
        final String attribute;
        final String text;

        StringTableLine(int number, String key, String oid, String attribute, String text) {
            this.number = number;
            this.key = key;
            this.oid = oid;
            this.attribute = attribute;
            this.text = text;
        }
    }
}
