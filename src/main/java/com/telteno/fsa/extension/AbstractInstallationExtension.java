package com.telteno.fsa.extension;

import com.telteno.fsa.product.InstallationOperation;

/**
 * Simple class for implementing installation extensions.
 *
 * The default callback lets the operation continue by returning true.
 *
 *
 */
@SuppressWarnings({"PMD.AbstractClassWithoutAbstractMethod", "PMD.AbstractClassWithoutAnyMethod"})
// <FlawFinder: ignore>
public abstract class AbstractInstallationExtension extends AbstractExtension {

    // The default always returns true so the operation continues; it never throws StartException.
    public boolean installationOperationStarted(final InstallationOperation operation) throws StartException {
        return true;
    }

}
