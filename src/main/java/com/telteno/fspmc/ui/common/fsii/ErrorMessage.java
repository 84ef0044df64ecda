package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.text.MessageFormatUtils;
import com.telteno.common.util.ResourceUtils;

import java.text.MessageFormat;

/**
 * This class represents the error during software installation to FSP.
 */
final class ErrorMessage {
  private WindowsHost winHost = null;
  private String ntErrorCode = null;
  private String message = null;
  private int errorCode = -1;
  private String trapMessage = null;
  private int errorType = 0;
  private String[] parameters = null;
  private String description = null;
  private String ntErrorMessage = null;
  private String errorAndTrapMessage = null;

  /**
   * Keeps the raw FSP code as the message until it parses as an integer. If parsing fails,
   * errorCode stays -1, errorType stays 0 and the message is the code string itself.
   */
  ErrorMessage(
    WindowsHost host, String fspErrCode, String ntErrCode,
    String[] params, String errDescription, String ntErrMessage
  ) {
    winHost = host;
    ntErrorCode = ntErrCode;
    parameters = params;
    description = errDescription;
    ntErrorMessage = ntErrMessage;
    message = fspErrCode;

    errorType = 0;
    try {
      // A type resource that does not parse leaves errorCode and message set but errorType at 0,
      // so the error counts as non-fatal.
      errorCode = IntegerUtils.parseInt(fspErrCode);
      message = ResourceUtils.getResourceString("message_"+errorCode);
      // Code 0 never looks up a type, so it is always non-fatal.
      if (errorCode != 0) {
        String type = ResourceUtils.getResourceString("type_"+errorCode);
        errorType = IntegerUtils.parseInt(type);
      }
    }
    catch(FNumberFormatException ex) {
      // ignore
    }
  }

  /**
   * Returns the host, where the error is occur.
   * @return object representing windows host.
   */
  WindowsHost getWindowsHost() {
    return winHost;
  }

  /**
   * Returns the native windows host name.
   * @return the native windows host name.
   */
  String getWINName() {
    return winHost.getWINSName();
  }

  /**
   * Returns the array of parameters, which have specified during error.
   * @return array of parameters.
   */
  String[] getParameters() {
    return parameters;
  }

  /**
   * Returns error message, which string representation of error code.
   * @return error message.
   */
  String getErrorMessage() {
    String errMessage = message;
    // Without parameters the message is returned as is. MessageFormat treats single quotes and
    // braces specially, so an unformatted message may differ from its formatted form.
    if (parameters != null) {
      MessageFormat form = new MessageFormat(MessageFormatUtils.preserveQuotes(message));
      errMessage = form.format(parameters);
    }
    return errMessage;
  }

  /**
   * Returns detailed description of error.
   * @return error's description.
   */
  String getErrorDescription() {
    return description;
  }

  /**
   * Returns error message, returned by NT.
   * @return NT error message.
   */
  String getWinNTError() {
    return localizeNTErrorCode(ntErrorCode, ntErrorMessage);
  }

  void setMessage(String msg) {
    this.message = msg;
  }

  String getMessage() {
    // The first result is cached. Later calls to setMessage or setTrapMessage do not change what
    // this returns.
    if (errorAndTrapMessage == null) {
      errorAndTrapMessage = getErrorMessage();
      if (getTrapMessage() != null) {
        errorAndTrapMessage = errorAndTrapMessage + ": " + getTrapMessage();
      }
    }
    return errorAndTrapMessage;
  }

  /**
   * Returns the error code, which string representation returned by NT.
   * @return error code.
   */
  String getErrorCode() {
    return ntErrorCode;
  }

  /**
   * Returns the system error message, which is in integer format
   * @return system error code
   */
  int getIntErrorCode() {
    return errorCode;
  }

  /**
   * Returns is surely fatal error of not
   * @return if it's fatal error
   */
  boolean isFatalError() {
    // True only for a positive type; an unparsable or zero code gives type 0.
    return (errorType>0);
  }

  /**
   * Returns text message, which was received from FsaPrv as error message.
   * @return trap message.
   */
  String getTrapMessage() {
    return trapMessage;
  }

  void setTrapMessage(String trap) {
    this.trapMessage = trap;
  }

  /**
   * Returns operating system name, filed for windows host during import
   * @return name of platform.
   */
  String getPlatformName() {
    String platformName = winHost.getPlatformName();
    // A whitespace-only name counts as unset, as does null.
    if (platformName == null || platformName.trim().length() == 0) {
      // use the default resource string
      platformName = ResourceUtils.getResourceString("unknownPlatform");
    }
    return platformName;
  }

  /**
   * Returns the type of error
   * @return error type: fatal/non-fatal
   */
  int getErrorType() {
    return errorType;
  }

  /**
   * Returns the text representation of all parameters necessary to evaluate error origin.
   */
  public String toString() {
    // Null fields are written as the text "null", so every field keeps its position in the output.
    StringBuilder buf = new StringBuilder();

    buf.append(getWINName());
    buf.append(' ');
    buf.append(getPlatformName());
    buf.append(' ');
    buf.append(message);
    buf.append(' ');
    buf.append(trapMessage);
    buf.append(' ');
    buf.append(ntErrorCode);
    buf.append(' ');
    buf.append(errorType);
    buf.append(' ');
    buf.append(ntErrorMessage);
    return buf.toString();
  }

  /**
   * Localizes NT error code.
   */
  static String localizeNTErrorCode(String errCode, String source) {

    String ret = ResourceUtils.getOptionalResourceString("ntErrorCode_"+errCode);

    // The supplied source text replaces the resource only when the resource string is blank and
    // source is not null.
    if (ret!=null && ret.trim().length()==0) {  // check if resource string was not set
      if (source != null) {
        ret = source;
      }
    }
    return ret;
  }

  /**
   * Localizes message string.
   */
  static String localizeMessage(String messageId) {
    String message = ResourceUtils.getOptionalResourceString("message_"+messageId);
    // A blank resource falls back to the message id itself, e.g. "1234" for "message_1234".
    if (message!=null && message.trim().length()==0) {  // check if resource string was not set
      message = messageId;
    }
    return message;
  }
}
