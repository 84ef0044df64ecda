package com.telteno.common.jtrace;

/**
 * Encapsulates debugging
 *
 * Debugging is deactivated by default in final releases
 *
 *
 */
@Deprecated
public interface Debug {

    /**
     * Compile-time constant that callers inline, so changing it needs them recompiled.
     */
    public static final boolean DEBUG = false;

}
