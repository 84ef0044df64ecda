package com.telteno.fspms.api.mib;

import java.util.List;

/**
 * Remote interface of the management server that hands out the MIBs of the managed products.
 * Read it through MibsReader.
 */
public interface Mibs {

    /**
     * @return one MIB document per product, each a JSON text in the format described in
     *         MibsReader
     */
    List<String> getMibDefinitions();
}
