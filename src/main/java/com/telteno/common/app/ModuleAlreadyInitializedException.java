package com.telteno.common.app;

/**
 * Error indicating that init method was called for an already initialized module.
 */
@Deprecated
public final class ModuleAlreadyInitializedException extends RuntimeException {

    /**
     * Fixed serial version so serialized instances stay compatible between builds.
     */
    private static final long serialVersionUID = 2895874223826081736L;

}
