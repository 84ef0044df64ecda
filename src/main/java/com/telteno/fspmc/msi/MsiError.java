package com.telteno.fspmc.msi;

/**
 * The outcome of one call into the native MSI library. The caller passes a fresh instance; the
 * native code reports a failure through setError, with the Windows Installer error code (0 is
 * success) and its message.
 */
public final class MsiError {

	private int errorCode;

	private String errorMessage;

	/**
	 * Called by the native library when the call failed.
	 */
	void setError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * @return true if the call failed
	 */
	public boolean wasError() {
		return errorCode != 0;
	}

	/**
	 * @return the message of the failure; the error code when the library gave no message, null
	 *         when the call succeeded
	 */
	public String getErrorMessage() {
		if (!wasError()) {
			return null;
		}
		return errorMessage != null ? errorMessage : "Windows Installer error " + errorCode;
	}
}
