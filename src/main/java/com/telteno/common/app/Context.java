package com.telteno.common.app;

/**
 * encapsulates the common environment information
 *
 * used by modules to query information about
 * the running application
 *
 *
 */
@Deprecated
public interface Context {

}
