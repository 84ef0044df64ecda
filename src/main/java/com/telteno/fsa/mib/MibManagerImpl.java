/*
 * Keeps the current set of MIBs and answers lookups against it. loadMibs reads the MIBs from the
 * injected Mibs interface, sorts them and attaches a locale-specific string table to each one. It
 * then replaces the shared list in one step and notifies the registered listeners. getMib, getMibs
 * and getProductDescriptionFromMib only read whichever list was last published. All four setters
 * must have been called before loadMibs, since the load uses each injected collaborator.
 */
package com.telteno.fsa.mib;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBCompany;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.mib.MibComparator;
import DataFellows.TelteNo.mib.StringTableError;
import DataFellows.TelteNo.mib.StringTableFormatException;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fspms.api.mib.Mibs;
import com.telteno.fspms.api.mib.MibsReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.springframework.remoting.RemoteAccessException;

/**
 * MibManager that reads MIBs through the Mibs interface
 */
public final class MibManagerImpl implements MibManager {

    private Mibs mibsInterface;
    private SessionManagerPrv sessionManager;
    private PropertiesStore propertiesStore;
    private MessageManagerPrv messageManager;

    /**
     * Volatile, and always replaced rather than changed in place, so readers see either the old
     * list or the complete new one without taking the lock.
     */
    private volatile List<MIB> mibs = new ArrayList<MIB>();
    /**
     * Serialises concurrent loadMibs calls so two loads cannot interleave their reading and
     * publishing.
     */
    private final Object mibsUpdateLock = new Object();
    /**
     * Copy-on-write, so firing iterates over a snapshot and listeners may add or remove listeners
     * during a callback; adding the same listener twice makes it notified twice.
     */
    private final List<MibListener> mibListeners = new CopyOnWriteArrayList<MibListener>();

    /**
     * Sets mibsInterface
     *
     * @param mibsInterface to set
     */
    @Inject
    public void setMibsInterface(Mibs mibsInterface) {
        this.mibsInterface = mibsInterface;
    }

    /**
     * Sets sessionManager
     *
     * @param sessionManager to set
     */
    @Inject
    public void setSessionManager(SessionManagerPrv sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * Sets propertiesStore
     *
     * @param propertiesStore to set
     */
    @Inject
    public void setPropertiesStore(PropertiesStore propertiesStore) {
        this.propertiesStore = propertiesStore;
    }

    /**
     * Sets messageManager
     *
     * @param messageManager to set
     */
    @Inject
    public void setMessageManager(MessageManagerPrv messageManager) {
        this.messageManager = messageManager;
    }

    /** {@inheritDoc } */
    public void loadMibs() throws MibLoadingException {
        try {
            synchronized (mibsUpdateLock) {
                // The new list stays private to this call until it is sorted and every string
                // table is loaded.
                List<MIB> newMIBs = new MibsReader(mibsInterface).getMibs();
                Collections.sort(newMIBs, MibComparator.mibComparator());
                for (MIB mib : newMIBs) {
                    loadStringTable(mib);
                }
                mibs = newMIBs;
            }
            // Listeners run after the lock is released and only when the load succeeded; on a
            // remote failure the old list stays in place and nobody is notified.
            fireMibsUpdated();
        } catch (RemoteAccessException e) {
            // Remote failures are rethrown as the checked MibLoadingException, with the cause
            // kept.
            throw new MibLoadingException(ResourceUtils.getDefaultResourceString("cannotLoadMib", new Object[]{e}), e,
                ResourceUtils.getDefaultResourceString("cannotLoadMib", new Object[]{e}));
        }
    }

    /** {@inheritDoc } */
    public void addMibListener(MibListener mibListener) {
        mibListeners.add(mibListener);
    }

    /** {@inheritDoc } */
    public void removeMibListener(MibListener mibListener) {
        mibListeners.remove(mibListener);
    }

    private void fireMibsUpdated() {
        for (MibListener mibListener : mibListeners) {
            mibListener.mibsUpdated();
        }
    }

    private void loadStringTable(MIB mib) {
        // The session's locale picks which string table file is tried.
        Locale locale = sessionManager.getSupportedLocale();

        String country = locale.getCountry();
        String language = locale.getLanguage();
        String variant = locale.getVariant();

        // Most specific locale file comes first; the first one that loads is used
        List<String> fileNames = new ArrayList<String>(4);
        String baseStringTableFileName = propertiesStore.getProperty("fsa.mib.dir") + File.separatorChar
            + mib.getCompany().getProduct().getShortOid();
        // Each add at index 0 pushes earlier names back, so the final order runs from most to
        // least specific. For a locale of language fi and country FI with no variant, the order is
        // <dir>/<shortOid>_fi_FI.StringTable, then <dir>/<shortOid>_fi.StringTable, then
        // <dir>/<shortOid>.StringTable.
        fileNames.add(0, baseStringTableFileName + ".StringTable");

        // A more specific part is appended only when every broader part is present, so a country
        // without a language adds no file.
        if (language != null && language.length() > 0) {
            baseStringTableFileName += '_' + language;
            fileNames.add(0, baseStringTableFileName + ".StringTable");

            if (country != null && country.length() > 0) {
                baseStringTableFileName += '_' + country;
                fileNames.add(0, baseStringTableFileName + ".StringTable");

                if (variant != null && variant.length() > 0) {
                    baseStringTableFileName += '_' + variant;
                    fileNames.add(0, baseStringTableFileName + ".StringTable");
                }
            }
        }

        List<StringTableError> errors = new ArrayList<StringTableError>();
        for (String file : fileNames) {
            try {
                // Problems found inside a file that does open are collected in errors and reported
                // as messages, and the file still counts as loaded.
                mib.loadStringTable(file, errors);
                for (StringTableError error : errors) {
                    messageManager.addMessage(MIB_MESSAGE_GROUP, new Message(Message.Severity.ERROR, ResourceUtils
                        .getResourceString("problemWhileLoadingStringTable", new Object[]{mib.getName(), error
                        .getLocalizedMessage()}), ResourceUtils.getDefaultResourceString("problemWhileLoadingStringTable", new Object[]{
                        mib.getName(), error.getNotLocalizedMessage()})));
                }
                // Only the first file that opens is used. A missing file falls through silently to
                // the next name, while an I/O or format error is reported and the next name is
                // tried. If every file fails, the MIB is left without a string table.
                break;
            } catch (FileNotFoundException e) {
                // No StringTable file => do nothing
            } catch (IOException e) {
                messageManager.addMessage(MIB_MESSAGE_GROUP, new Message(Message.Severity.ERROR, ResourceUtils
                    .getResourceString("cannotLoadStringTable", new Object[]{mib.getName(), e}), ResourceUtils
                    .getDefaultResourceString("cannotLoadStringTable", new Object[]{mib.getName(), e})));
            } catch (StringTableFormatException e) {
                messageManager.addMessage(MIB_MESSAGE_GROUP, new Message(Message.Severity.ERROR, ResourceUtils
                    .getResourceString("cannotLoadStringTable", new Object[]{mib.getName(), e}), ResourceUtils
                    .getDefaultResourceString("cannotLoadStringTable", new Object[]{mib.getName(), e})));
            }
        }

    }

    /** {@inheritDoc } */
    public MIB getMib(String oid) {
        // <enterprises oid>.<company id>.<product id>.<node oid>...
        if (oid == null) {
            return null;
        }
        // The OID is expected as the enterprises prefix, a dot, the company id, a dot, the product
        // id, and optionally further parts. Any OID that does not start with the prefix matches no
        // MIB.
        if (!oid.startsWith(MIBNode.ENTERPRISES_OID)) {
            return null;
        }
        try {
            final int oidLength = oid.length();
            final int companyIdStartIndex = MIBNode.ENTERPRISES_OID.length() + 1;
            // companyIdStartIndex skips the prefix and the dot after it, so an OID that ends there
            // has no company id.
            if (companyIdStartIndex >= oidLength) {
                return null; // invalid oid
            }
            // indexOf returns -1 when no dot follows the company id, which makes the start index 0
            // and signals a missing product id.
            final int productIdStartIndex = oid.indexOf('.', companyIdStartIndex) + 1;
            if (productIdStartIndex == 0) {
                return null; // no product id
            }

            int productIdEndIndex = oid.indexOf('.', productIdStartIndex);
            // When nothing follows the product id, it runs to the end of the string.
            if (productIdEndIndex == -1) {
                productIdEndIndex = oidLength;
            }

            // For an OID of the prefix followed by ".42.7.1.3", the company id is parsed from "42"
            // and the product id from "7". Non-numeric text there throws FNumberFormatException,
            // and the method returns null.
            final long companyID = LongUtils.parseLong(oid, companyIdStartIndex, productIdStartIndex - 1);
            final long productID = LongUtils.parseLong(oid, productIdStartIndex, productIdEndIndex);

            // Linear scan over the published list; the first MIB whose company and product ids
            // both match is returned.
            for (MIB mib : this.mibs) {
                MIBCompany mibCompany = mib.getCompany();
                if (mibCompany.getId() == companyID) {
                    if (mibCompany.getProduct().getId() == productID) {
                        return mib;
                    }
                }
            }
            return null;
        } catch (FNumberFormatException e) {
            return null;
        }
    }

    public List<MIB> getMibs() {
        // Read-only view of the list published at the time of the call; a later load swaps in a
        // new list and does not change this view.
        return Collections.unmodifiableList(mibs);
    }

    public String getProductDescriptionFromMib(String productOid, String productNameDefault, String versionString) {
        MIB mib = getMib(productOid);
        // With no matching MIB, a default of "Agent" and a version of "2" produce "Agent 2". A
        // null OID also falls back to the default.
        String productName = mib != null ? mib.getCompany().getProduct().getName() : productNameDefault;
        return productName + " " + versionString;
    }
}
