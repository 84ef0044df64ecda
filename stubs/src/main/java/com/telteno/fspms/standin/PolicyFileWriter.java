/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.mib.MIBTree;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyTableRow;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;

/**
 * Writes policy files in the stand-in's own format (the real format is not known): a JSON
 * document {"policy": {...}, "signatureAlgorithm": "SHA256withDSA", "signature": "..."}. The
 * policy holds the host identity, the policy counter, and the values in force of every setting
 * (leaves with their final flags, tables with their rows) under the settings (1) and operations (3)
 * subtrees of each product's MIB. The signature, made with the management private key, is over
 * the UTF-8 bytes of the policy member written compactly.
 */
final class PolicyFileWriter {

    private static final long[] POLICY_SUBTREE_IDS = {1, 3};

    private PolicyFileWriter() {
    }

    static void write(String hostIdentity, String policyCounter, boolean prettyFormat, EffectivePolicies policies,
            List<MIB> mibs, ManagementKeyService keys, OutputStream out) throws IOException {
        JsonObject policy = new JsonObject();
        policy.addProperty("format", "management server stand-in policy file");
        policy.addProperty("hostIdentity", hostIdentity);
        policy.addProperty("policyCounter", policyCounter);
        JsonArray settings = new JsonArray();
        JsonArray tables = new JsonArray();
        for (MIB mib : mibs) {
            MIBProduct product = mib.getCompany().getProduct();
            int version = mib.getLatestVersion();
            for (long id : POLICY_SUBTREE_IDS) {
                MIBNode subtree = product.getChild(id, version);
                if (subtree != null) {
                    addSettings(subtree, version, policies, settings, tables);
                }
            }
        }
        policy.add("settings", settings);
        policy.add("tables", tables);

        byte[] signed = new Gson().toJson(policy).getBytes(StandardCharsets.UTF_8);
        JsonObject document = new JsonObject();
        document.add("policy", policy);
        document.addProperty("signatureAlgorithm", ManagementKeyService.SIGNATURE_ALGORITHM);
        document.addProperty("signature", Base64.getEncoder().encodeToString(keys.sign(signed)));
        Gson gson = prettyFormat ? new GsonBuilder().setPrettyPrinting().create() : new Gson();
        out.write(gson.toJson(document).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void addSettings(MIBNode node, int version, EffectivePolicies policies, JsonArray settings,
            JsonArray tables) {
        if (node instanceof MIBTable) {
            MIBTable table = (MIBTable) node;
            JsonArray rows = new JsonArray();
            for (PolicyTableRow row : policies.getTable(table, version).getRows()) {
                JsonArray values = new JsonArray();
                for (String value : row.getValues()) {
                    values.add(value != null ? new JsonPrimitive(value) : null);
                }
                rows.add(values);
            }
            JsonObject json = new JsonObject();
            json.addProperty("oid", table.getOid());
            json.addProperty("final", Boolean.valueOf(policies.isFinal(table)));
            json.add("rows", rows);
            tables.add(json);
        } else if (node instanceof MIBLeaf) {
            MIBLeaf leaf = (MIBLeaf) node;
            String value = policies.getLeafSetting(leaf);
            if (value != null) {
                JsonObject json = new JsonObject();
                json.addProperty("oid", leaf.getOid());
                json.addProperty("value", value);
                json.addProperty("final", Boolean.valueOf(policies.isFinal(leaf)));
                settings.add(json);
            }
        } else if (node instanceof MIBTree && !(node instanceof MIBTableEntry)) {
            for (Enumeration<MIBNode> children = ((MIBTree) node).getChildren(version); children.hasMoreElements();) {
                addSettings(children.nextElement(), version, policies, settings, tables);
            }
        }
    }
}
