package com.telteno.fsa.mib;

import DataFellows.TelteNo.mib.MIB;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.MessageGroup;

import java.util.List;

/**
 * MibManager used for managing MIBs
 */
public interface MibManager {

    /**
     * MessageGroup used for mib load messages
     */
    public static final MessageGroup MIB_MESSAGE_GROUP = new MessageGroup(ResourceUtils.getResourceString("messageQueueName"),
        ResourceUtils.getDefaultResourceString("messageQueueName"), "MIB");

    /**
     * Loads MIBs
     *
     * @throws MibLoadingException if cannot load MIBs
     */
    void loadMibs() throws MibLoadingException;

    /**
     * Adds Mib listener
     *
     * @param mibListener to add
     */
    void addMibListener(MibListener mibListener);

    /**
     * Removes mibListener listener
     *
     * @param mibListener to remove
     */
    void removeMibListener(MibListener mibListener);

    /**
     * Returns MIB mathching to the given oid
     *
     * @param oid of MIB lookup key
     * @return MIB matching to the given oid
     */
    MIB getMib(String oid);

    /**
     * Returns list of configured MIBs
     *
     * @return list of configured MIBs.
     */
    List<MIB> getMibs();

    /**
     * Returns product description
     *
     * @param productOid product with mathches product oid should be found from MIB
     * @param productNameDefault default value of a product name if mathching product is not found from MIB
     * @param versionString version string
     * @return product description
     */
    String getProductDescriptionFromMib(String productOid, String productNameDefault, String versionString);
}
