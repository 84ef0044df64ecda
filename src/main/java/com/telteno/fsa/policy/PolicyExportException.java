/*
 * Exception for a failed policy export, optionally carrying an ErrorLocation that names the
 * domain, MIB node and row index where the error lies. It keeps separate non-localized and
 * localized messages. The wrapping constructor copies both messages from the cause and leaves the
 * location null.
 */
package com.telteno.fsa.policy;

import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.lang.FException;
import com.telteno.fspms.api.domain.Domain;

import java.io.Serializable;

public final class PolicyExportException extends FException {
  private static final long serialVersionUID = 2308490996444130760L;

  private final ErrorLocation errorLocation;

  public PolicyExportException(final String nonLocalizedMessage, final String localizedMessage, final ErrorLocation errorLocation) {
    super(nonLocalizedMessage, localizedMessage);
    this.errorLocation = errorLocation;
  }

  public PolicyExportException(final Throwable cause) {
    // Takes both messages from the cause; a null cause throws NullPointerException here.
    super(cause.getMessage(), cause, cause.getLocalizedMessage());
    this.errorLocation = null;
  }

  public ErrorLocation getErrorLocation() {
    return errorLocation;
  }

  public String toString() {
    return "PolicyExportException [message=" + getMessage() + "; errorLocation=" + errorLocation + ']';
  }

  /**
   * Serializable because the exception holds it as a field; for serialization to succeed, the
   * domain and node objects it holds must be serializable too.
   */
  public static final class ErrorLocation implements Serializable {
    private static final long serialVersionUID = -3780567121940165156L;

    private final Domain errorDomain;
    private final MIBNode errorNode;
    private final int errorRowIndex;

    public ErrorLocation(final Domain errorDomain, final MIBNode errorNode) {
      // -1 stands for no particular row.
      this(errorDomain, errorNode, -1);
    }

    public ErrorLocation(final Domain errorDomain, final MIBNode errorNode, final int errorRowIndex) {
      this.errorDomain = errorDomain;
      this.errorNode = errorNode;
      this.errorRowIndex = errorRowIndex;
    }

    public Domain getErrorDomain() {
      return errorDomain;
    }

    public MIBNode getErrorNode() {
      return errorNode;
    }

    public int getErrorRowIndex() {
      return errorRowIndex;
    }

    public String toString() {
      return "ErrorLocation [errorDomain=" + errorDomain + "; errorNode=" + errorNode + "; errorRowIndex=" + errorRowIndex + ']';
    }
  }
}
