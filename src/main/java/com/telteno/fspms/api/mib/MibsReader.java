package com.telteno.fspms.api.mib;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBCompany;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTrap;
import DataFellows.TelteNo.mib.MIBTrapRoot;
import DataFellows.TelteNo.mib.MIBTree;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the MIB documents of a Mibs interface into new MIB objects on every call.
 *
 * <p>A MIB document is a JSON object:</p>
 * <pre>
 * {
 *   "name": "...",            optional MIB name; the product name by default
 *   "latestVersion": 0,       optional highest version index; 0 by default
 *   "company": {              the company node, OID 1.3.6.1.4.1.&lt;id&gt;
 *     "id": 2213, "name": "...", ...node fields...,
 *     "product": {            the product node, OID &lt;company OID&gt;.&lt;id&gt;
 *       "id": 11, "name": "...", ...node fields...,
 *       "preloadedClasses": ["class name", ...],   optional
 *       "children": [ node, ... ]
 *     }
 *   }
 * }
 * </pre>
 * <p>Every node is an object with "id" (required, the last OID arc), "kind" (required below the
 * product: "tree", "leaf", "table", "entry", "trapRoot" or "trap"), and the optional fields "name",
 * "help", "visible" (true by default), "editor" and "viewer" (Java class names), "since" and
 * "until" (first and last MIB version that has the node; 0 and every later version by default),
 * "properties" (an object of texts, e.g. "User.multiline.rowCount": "10") and, for trees,
 * "children" (an array of nodes). A product has: child 1 settings, 2 statistics (status; 2.1 the
 * installed version, 2.4 the MIB version plus one), 3 operations, and a "trapRoot" with the traps.
 * Kind-specific fields:</p>
 * <ul>
 * <li>leaf: "type" (required; a type code 0-9 of SnmpVarTypes or its SNMP name, e.g. "INTEGER"),
 * "internalType" (name of the kind of value; the SNMP type name by default), "default" (text),
 * "defaultFinal", "showRestrictionEditor", "unicode", "multiline" (booleans), "restriction":
 * either {"range": [lower, higher]} with numbers in text form or null for an open bound, or
 * {"choice": [{"value": "0", "name": "Disabled"}, ...]}.</li>
 * <li>table: "indexColumns" (ids of the index column leaves; the first column by default),
 * "showRestrictionEditor", "rowDefaults" (an object from column id to the value of that column in
 * new rows, where "{n}" becomes the row number), and one "entry" child whose children are the
 * column leaves.</li>
 * <li>trap: its id is the trap number; "message" is the text, with {0}, {1}, ... for the trap
 * parameters.</li>
 * </ul>
 */
public class MibsReader {

    private static final Logger LOG = LoggerFactory.getLogger(MibsReader.class);

    private final Mibs mibs;

    public MibsReader(Mibs mibs) {
        this.mibs = mibs;
    }

    /**
     * Fetches the documents and parses each. A document that cannot be parsed is logged and
     * skipped.
     *
     * @return a new modifiable list of new MIB objects
     * @throws org.springframework.remoting.RemoteAccessException if the server cannot be read
     */
    public List<MIB> getMibs() {
        List<MIB> result = new ArrayList<MIB>();
        List<String> documents = mibs.getMibDefinitions();
        if (documents == null) {
            return result;
        }
        for (String document : documents) {
            try {
                result.add(parse(document));
            } catch (IllegalArgumentException e) {
                LOG.error("Skipping a MIB document that cannot be read: " + e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Parses one MIB document (see the class comment).
     *
     * @throws IllegalArgumentException if the document is not a valid MIB document
     */
    public static MIB parse(String document) {
        try {
            JsonObject root = JsonParser.parseString(document).getAsJsonObject();
            JsonObject companyJson = getObject(root, "company", true);
            MIBCompany company = new MIBCompany(getLong(companyJson, "id"), getString(companyJson, "name"));
            setNodeFields(company, companyJson);
            JsonObject productJson = getObject(companyJson, "product", true);
            MIBProduct product = new MIBProduct(getLong(productJson, "id"), getString(productJson, "name"));
            setNodeFields(product, productJson);
            JsonArray preloaded = productJson.has("preloadedClasses")
                    ? productJson.getAsJsonArray("preloadedClasses") : null;
            if (preloaded != null) {
                String[] classes = new String[preloaded.size()];
                for (int i = 0; i < classes.length; i++) {
                    classes[i] = preloaded.get(i).getAsString();
                }
                product.setProductPreloadedClasses(classes);
            }
            addChildren(product, productJson);
            company.addChild(product);
            int latestVersion = root.has("latestVersion") ? root.get("latestVersion").getAsInt() : 0;
            return new MIB(getString(root, "name"), latestVersion, company);
        } catch (RuntimeException e) {
            // Gson reports malformed text and wrong element types with unchecked exceptions.
            throw new IllegalArgumentException("Invalid MIB document: " + e.getMessage(), e);
        }
    }

    private static void addChildren(MIBTree tree, JsonObject json) {
        if (!json.has("children")) {
            return;
        }
        for (JsonElement element : json.getAsJsonArray("children")) {
            tree.addChild(createNode(element.getAsJsonObject(), tree));
        }
    }

    private static MIBNode createNode(JsonObject json, MIBTree parent) {
        String kind = getString(json, "kind");
        long id = getLong(json, "id");
        String name = getString(json, "name");
        MIBNode node;
        if ("tree".equals(kind)) {
            node = new MIBTree(id, name);
        } else if ("trapRoot".equals(kind)) {
            node = new MIBTrapRoot(id, name);
        } else if ("entry".equals(kind)) {
            if (!(parent instanceof MIBTable)) {
                throw new IllegalArgumentException("An entry must be the child of a table: node " + id);
            }
            node = new MIBTableEntry(id, name);
        } else if ("table".equals(kind)) {
            node = createTable(json, id, name);
        } else if ("leaf".equals(kind)) {
            node = createLeaf(json, id, name);
        } else if ("trap".equals(kind)) {
            node = new MIBTrap(id, name, getString(json, "message"));
        } else {
            throw new IllegalArgumentException("Unknown node kind \"" + kind + "\" of node " + id);
        }
        setNodeFields(node, json);
        if (node instanceof MIBTree) {
            addChildren((MIBTree) node, json);
        }
        return node;
    }

    private static MIBTable createTable(JsonObject json, long id, String name) {
        MIBTable table = new MIBTable(id, name);
        if (json.has("indexColumns")) {
            JsonArray ids = json.getAsJsonArray("indexColumns");
            long[] columnIds = new long[ids.size()];
            for (int i = 0; i < columnIds.length; i++) {
                columnIds[i] = ids.get(i).getAsLong();
            }
            table.setIndexColumnIds(columnIds);
        }
        table.setShowRestrictionEditor(getBoolean(json, "showRestrictionEditor", false));
        JsonObject rowDefaults = getObject(json, "rowDefaults", false);
        if (rowDefaults != null) {
            for (Map.Entry<String, JsonElement> e : rowDefaults.entrySet()) {
                table.setRowDefault(Long.parseLong(e.getKey()), e.getValue().getAsString());
            }
        }
        return table;
    }

    private static MIBLeaf createLeaf(JsonObject json, long id, String name) {
        JsonElement typeJson = json.get("type");
        if (typeJson == null) {
            throw new IllegalArgumentException("Leaf " + id + " has no type");
        }
        int type = typeJson.getAsJsonPrimitive().isNumber() ? typeJson.getAsInt()
                : SnmpVarTypes.getType(typeJson.getAsString());
        MIBLeaf leaf = new MIBLeaf(id, name, type);
        if (json.has("internalType")) {
            leaf.setInternalTypeName(getString(json, "internalType"));
        }
        leaf.setDefaultValue(getString(json, "default"));
        leaf.setDefaultFinalValue(getBoolean(json, "defaultFinal", false));
        leaf.setShowRestrictionEditor(getBoolean(json, "showRestrictionEditor", false));
        leaf.setUseUnicode(getBoolean(json, "unicode", false));
        leaf.setMultiline(getBoolean(json, "multiline", false));
        leaf.setRestriction(createRestriction(getObject(json, "restriction", false), type));
        return leaf;
    }

    private static PolicyRestriction createRestriction(JsonObject json, int type) {
        if (json == null) {
            return null;
        }
        if (json.has("range")) {
            JsonArray range = json.getAsJsonArray("range");
            if (range.size() != 2) {
                throw new IllegalArgumentException("A range needs a lower and a higher bound");
            }
            return new PolicyRange(range.get(0).isJsonNull() ? null : range.get(0).getAsString(),
                    range.get(1).isJsonNull() ? null : range.get(1).getAsString());
        }
        if (json.has("choice")) {
            JsonArray items = json.getAsJsonArray("choice");
            SnmpVar[] choices = new SnmpVar[items.size()];
            for (int i = 0; i < choices.length; i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                choices[i] = SnmpVar.createSnmpVar(type, getString(item, "value"), null,
                        getString(item, "name"), true, null, null);
            }
            return new PolicyChoice(choices);
        }
        throw new IllegalArgumentException("Unknown restriction: " + json);
    }

    private static void setNodeFields(MIBNode node, JsonObject json) {
        node.setHelpText(getString(json, "help"));
        node.setVisible(getBoolean(json, "visible", true));
        node.setEditorClassName(getString(json, "editor"));
        node.setViewerClassName(getString(json, "viewer"));
        node.setVersions(json.has("since") ? json.get("since").getAsInt() : 0,
                json.has("until") ? json.get("until").getAsInt() : Integer.MAX_VALUE);
        JsonObject properties = getObject(json, "properties", false);
        if (properties != null) {
            for (Map.Entry<String, JsonElement> e : properties.entrySet()) {
                node.setProperty(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
    }

    private static JsonObject getObject(JsonObject json, String member, boolean required) {
        JsonElement e = json.get(member);
        if (e == null || e.isJsonNull()) {
            if (required) {
                throw new IllegalArgumentException("Missing \"" + member + "\"");
            }
            return null;
        }
        return e.getAsJsonObject();
    }

    private static String getString(JsonObject json, String member) {
        JsonElement e = json.get(member);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long getLong(JsonObject json, String member) {
        JsonElement e = json.get(member);
        if (!(e instanceof JsonPrimitive)) {
            throw new IllegalArgumentException("Missing \"" + member + "\"");
        }
        return e.getAsLong();
    }

    private static boolean getBoolean(JsonObject json, String member, boolean defaultValue) {
        JsonElement e = json.get(member);
        return e == null || e.isJsonNull() ? defaultValue : e.getAsBoolean();
    }
}
