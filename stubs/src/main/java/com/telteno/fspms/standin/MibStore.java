/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MIBProduct;

import com.telteno.fspms.api.mib.Mibs;
import com.telteno.fspms.api.mib.MibsReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MIB documents of the products (Mibs), one JSON text per product in the format of
 * MibsReader, keyed by product OID. They start as the files listed in mibs/mibs.lst; an imported
 * MIB-only package adds or replaces documents. The stand-in reads them itself too (node types,
 * restrictions and defaults for validation, table columns, product names).
 */
final class MibStore implements Mibs {

    private final Object lock;
    private final Map<String, String> documents = new LinkedHashMap<String, String>();
    private final Map<String, MIB> mibs = new LinkedHashMap<String, MIB>();

    MibStore(Object lock) {
        this.lock = lock;
        List<String> files = new ArrayList<String>();
        for (String fileName : DataFiles.readList("mibs/mibs.lst")) {
            files.add(DataFiles.readText("mibs/" + fileName));
        }
        addDocuments(files);
    }

    public List<String> getMibDefinitions() {
        synchronized (lock) {
            return new ArrayList<String>(documents.values());
        }
    }

    /**
     * Adds MIB documents, each replacing the one of the same product: all of them, or none if one
     * cannot be read.
     *
     * @throws IllegalArgumentException if a text is not a MIB document
     */
    void addDocuments(List<String> newDocuments) {
        List<MIB> parsed = new ArrayList<MIB>();
        for (String document : newDocuments) {
            parsed.add(MibsReader.parse(document));
        }
        synchronized (lock) {
            for (int i = 0; i < parsed.size(); i++) {
                String productOid = parsed.get(i).getCompany().getProduct().getOid();
                documents.put(productOid, newDocuments.get(i));
                mibs.put(productOid, parsed.get(i));
            }
        }
    }

    /**
     * @return the node with the OID in the latest version of the MIB of its product, or null
     */
    MIBNode findNode(String oid) {
        MIB mib = findMib(oid);
        return mib != null ? mib.getNode(oid, mib.getLatestVersion()) : null;
    }

    /**
     * @return the MIB of the product whose OID is the OID or a prefix of it, or null
     */
    MIB findMib(String oid) {
        synchronized (lock) {
            for (Map.Entry<String, MIB> entry : mibs.entrySet()) {
                if (oid.equals(entry.getKey()) || oid.startsWith(entry.getKey() + ".")) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    /**
     * @return the name of the product with the OID in its MIB, or null if no MIB has it
     */
    String getProductName(String productOid) {
        MIB mib = findMib(productOid);
        MIBProduct product = mib != null ? mib.getCompany().getProduct() : null;
        return product != null && product.getOid().equals(productOid) ? product.getName() : null;
    }

    /**
     * @return the MIBs read from the documents, in the order they were added
     */
    List<MIB> getMibs() {
        synchronized (lock) {
            return new ArrayList<MIB>(mibs.values());
        }
    }
}
