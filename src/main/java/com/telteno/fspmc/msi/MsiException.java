/*
 * Checked exception that keeps the MsiError from a failed native call and uses that error's
 * message as its own.
 */
package com.telteno.fspmc.msi;

public final class MsiException extends Exception {
	private static final long serialVersionUID = -5822788151349462250L;
	private final MsiError msiError;

	public MsiException(MsiError msiError) {
		super(msiError.getErrorMessage());
		this.msiError = msiError;
	}

	public MsiError getMsiError() {
		return msiError;
	}
}
