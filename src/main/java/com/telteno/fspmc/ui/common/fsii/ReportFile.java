/*
 * Reads an INI-style progress report of a host import and feeds the results into an
 * ImportHostProgressDialog and a caller-owned map of host name to UID. parseFile is meant to be
 * polled. It re-reads only when the file's modification time differs from the last read, and it
 * remembers the last host index handled, so each call processes only newly reported host entries.
 * For each host it builds a message from trap data, or from error data when there is none.
 * parseHostFields then matches the comma-separated values against the names in HostFields and
 * records the host as imported or as failed. parseFile returns true once the processed count
 * equals the total.
 */
package com.telteno.fspmc.ui.common.fsii;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBTrap;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.io.File;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Map;
import java.util.StringTokenizer;

final class ReportFile
{

    private final File reportFile;

    private final FsaPrivateApi fsa;

    /**
     * Host name to UID for hosts reported without errors. It is filled only by
     * addHostToBeImported, and existing keys are never overwritten.
     */
    private final Map hostsWithFSMA;

    private final ImportHostProgressDialog monitor;

    /**
     * Zero means not read yet. File.lastModified also returns 0 for a missing file, so a missing
     * report is not read at all.
     */
    private long lastModified = 0;

    /**
     * Highest host entry index already handled. Entries are numbered from 1, as in host1, host2.
     */
    private int lastHostNumber = 0;

    /**
     * Used both as the key prefix in the hosts section and as the name of each host's own section,
     * for example "host3".
     */
    private static final String HOST = "host";

    private static final String HOSTS = "hosts";

    private static final String GENERIC = "generic";

    private static final String FATAL_ERROR = "FatalError";

    private static final String HOST_FIELDS = "HostFields";

    private static final String NUMBER_OF_ALL_HOSTS = "NumberOfAllHosts";

    private static final String NUMBER_OF_HOSTS_PROCESSED = "NumberOfHostsProcessed";

    private static final String TRAP_NUM = "TrapNum";

    private static final String TRAP_OID = "TrapOID";

    private static final String TRAP_PARAM = "TrapParam";

    private static final String TRAP_PARAM_NUM = "TrapParamNum";

    private static final String ERROR_CODE = "ErrorCode";

    private static final String ERROR_PARAM = "ErrorParam";

    private static final String ERROR_PARAM_NUM = "ErrorParamNum";

    private static final String ERROR_DESCR = "ErrorDescr";

    ReportFile(FsaPrivateApi fsa, File reportFile, ImportHostProgressDialog monitor, Map hostsWithFSMA)
    {
        this.fsa = fsa;
        this.reportFile = reportFile;
        this.monitor = monitor;
        this.hostsWithFSMA = hostsWithFSMA;
    }

    long lastModified()
    {
        return reportFile.lastModified();
    }

    boolean exists()
    {
        return reportFile.exists();
    }

    void delete()
    {
        reportFile.delete();
    }

    String getName()
    {
        return reportFile.getName();
    }

    String getPath()
    {
        return reportFile.getPath();
    }

    /**
     * Returns true only on a read where the processed count equals the total. A later call on an
     * unchanged file returns false again. A FatalError entry is rethrown as an Exception carrying
     * its text.
     */
    boolean parseFile() throws Exception
    {
        boolean result = false;
        if (lastModified != lastModified())
        {
            // file has changed since the last parse
            try
            {
                // The timestamp is stored before reading. A read that fails with IOException
                // clears it, so the next call reads the file again.
                lastModified = lastModified();
                IniFile reportIniFile = new IniFile(reportFile.toString());
                // The timestamp is already stored at this point, so the same fatal report throws
                // only once and throws again only after the file changes.
                if (reportIniFile.getString(GENERIC, FATAL_ERROR) != null)
                {
                    throw new Exception(reportIniFile.getString(GENERIC, FATAL_ERROR));
                }
                // something to process?
                else if (reportIniFile.getString(HOSTS,
                    NUMBER_OF_HOSTS_PROCESSED) != null)
                {
                    int numberOfHostsProcessed = IntegerUtils.parseInt(reportIniFile.getString(HOSTS,
                        NUMBER_OF_HOSTS_PROCESSED));
                    int numberOfAllHosts = IntegerUtils.parseInt(reportIniFile.getString(HOSTS,
                        NUMBER_OF_ALL_HOSTS));
                    String hostFields = reportIniFile.getString(HOSTS,
                        HOST_FIELDS);

                    // Only hosts not handled before are read. Example: lastHostNumber 3 and
                    // NumberOfHostsProcessed 5 reads host4 and host5. An index without a value is
                    // skipped but still counts as handled.
                    for (int i = lastHostNumber + 1; i <= numberOfHostsProcessed; i++)
                    {
                        String value = reportIniFile.getString(HOSTS, HOST + i);
                        // host value exists?
                        if (value != null)
                        {
                            // something to process?
                            String trap = getTrap(HOST + i, reportIniFile);
                            // The error message is only looked up when no trap message could be
                            // built.
                            if (trap == null)
                            {
                                trap = getError(HOST + i, reportIniFile);
                            }

                            // The description comes from the host's own section, not from the
                            // hosts section.
                            parseHostFields(value, hostFields, trap,
                                reportIniFile.getString(HOST + i, ERROR_DESCR));
                        }
                    }
                    lastHostNumber = numberOfHostsProcessed;

                    // Reached only when NumberOfHostsProcessed is present. Without it the report
                    // is treated as having nothing new, and the result stays false.
                    result = (numberOfHostsProcessed == numberOfAllHosts);

                }
            }
            catch (IOException e)
            {
                // Only the timestamp is reset. lastHostNumber is kept, so the re-read does not
                // repeat hosts already handled.
                lastModified = 0;
            }
        }
        return result;
    }

    /**
     * Builds a localized trap message only when TrapNum, TrapOID and TrapParamNum are all present;
     * otherwise it returns null. Any Throwable except ThreadDeath is logged and the message built
     * so far, usually null, is returned.
     */
    private String getTrap(String hostName, IniFile reportIniFile)
    {
        String message = null;
        try
        {
            String trapNum = reportIniFile.getString(hostName, TRAP_NUM);
            String trapOID = reportIniFile.getString(hostName, TRAP_OID);
            // how many parameters
            String trapParamNum = reportIniFile.getString(hostName,
                TRAP_PARAM_NUM);

            if (trapNum != null && trapOID != null && trapParamNum != null)
            {
                try
                {
                    // prepare parameters array
                    int trapParamNumInt = IntegerUtils.parseInt(trapParamNum);
                    // A negative count throws NegativeArraySizeException, which the outer
                    // Throwable handler logs.
                    String[] trapParam = new String[trapParamNumInt];

                    // add parameters to the array
                    for (int i = 0; i < trapParamNumInt; i++)
                    {
                        // Trap parameters are unescaped through decode, unlike error parameters,
                        // which are used as stored.
                        trapParam[i] = decode(
                            reportIniFile.getString(hostName, TRAP_PARAM + i));
                    }
                    // localize trap
                    MIB mib = fsa.getMibManager().getMib(trapOID);
                    // Long.parseLong throws java.lang.NumberFormatException, which the
                    // FNumberFormatException handler below cannot catch. A bad TrapNum therefore
                    // ends in the outer handler and yields null, not the unknown trap text.
                    MIBTrap mibTrap = mib.getTrap(Long.parseLong(trapNum),
                        mib.getLatestVersion());
                    // unknown trap?
                    if (mibTrap == null)
                    {
                        // An OID and number pair unknown to the latest MIB version yields the
                        // "unknownTrap" text with both values.
                        message = ResourceUtils.getResourceString(
                            ReportFile.class, "unknownTrap", new Object[]
                            {trapOID, trapNum});
                    }
                    else
                    {
                        if (trapParam != null)
                        {
                            message = mibTrap.getMessage(trapParam);
                        }
                        else
                        {
                            message = mibTrap.getMessage();
                        }
                    }
                }
                catch (FNumberFormatException e)
                {
                    // wrong number of parameters
                    message = ResourceUtils.getResourceString(ReportFile.class,
                        "unknownTrap", new Object[]
                        {trapOID, trapNum});
                }
            }
        }
        catch (ThreadDeath td)
        {
            throw td;
        }
        catch (Throwable e)
        {
            ErrorLog.log(e);
        }
        return message;
    }

    /**
     * Builds a localized error message from ErrorCode and its ErrorParamN entries when ErrorCode
     * and ErrorParamNum are present; otherwise it returns null. Other Throwables except
     * ThreadDeath are logged and leave the result null.
     */
    private String getError(String hostName, IniFile reportIniFile)
    {
        String message = null;
        try
        {
            String errorCode = reportIniFile.getString(hostName, ERROR_CODE);
            // how many parameters
            String errorParamNum = reportIniFile.getString(hostName,
                ERROR_PARAM_NUM);

            if (errorCode != null && errorParamNum != null)
            {
                int errorParamNumInt;

                try
                {
                    // An unparsable count returns the "unknownError" text at once, without reading
                    // any parameters.
                    errorParamNumInt = IntegerUtils.parseInt(errorParamNum);
                }
                catch (FNumberFormatException e)
                {
                    // wrong number of parameters
                    return ResourceUtils.getResourceString(ReportFile.class,
                        "unknownError", new Object[]
                        {errorCode});
                }

                // prepare parameters array
                String[] errorParam = new String[errorParamNumInt];
                // add parameters to the array
                for (int i = 0; i < errorParamNumInt; i++)
                {
                    errorParam[i] = reportIniFile.getString(hostName,
                        ERROR_PARAM + i);
                }
                // The localized text for the code gets the raw parameters filled in. A null result
                // falls back to "unknownError" with the code.
                String errorTrap = MIBTrap.parametrizeMessage(
                    ErrorMessage.localizeMessage(errorCode), errorParam);
                if (errorTrap != null)
                {
                    message = errorTrap;
                }
                else
                {
                    message = ResourceUtils.getResourceString(
                        ReportFile.class, "unknownError", new Object[]
                        {errorCode});
                }
            }
        }
        catch (ThreadDeath td)
        {
            throw td;
        }
        catch (Throwable e)
        {
            ErrorLog.log(e);
        }

        return message;
    }

    /**
     * Pairs each name from the HostFields list with the next value from this host's
     * comma-separated line. The value tokenizer returns commas as tokens, so empty fields can be
     * detected. Example: names "winname,ErrorCode,UID" and value "PC1,,u7" give tokens PC1 "," ","
     * u7. PC1 goes to winname and its comma is skipped, the lone comma marks ErrorCode as empty,
     * and u7 goes to UID.
     */
    private void parseHostFields(String hostFieldsValue, String hostFieldsName, String trap, String description)
    {
        try
        {
            boolean resultProcessed = false;
            if (hostFieldsValue != null && hostFieldsName != null)
            {
                // create tokenizer for field values,
                // return also empty fields values
                StringTokenizer stValues = new StringTokenizer(hostFieldsValue,
                    ",", true);
                // create tokenizer for field names
                StringTokenizer stNames = new StringTokenizer(hostFieldsName,
                    ",");
                // Fields absent from the line stay null, except uid, which defaults to an empty
                // string stored in the map.
                String winName = null;
                String ntErrorCode = null;
                String errorCode = null;
                String ntErrorMessage = null;
                String uid = "";
                while (stValues.hasMoreTokens() && stNames.hasMoreTokens())
                {
                    String fieldName = stNames.nextToken();
                    String fieldValue = stValues.nextToken();
                    // one field without value?
                    if (fieldValue.equals(","))
                    {
                        continue;
                    }
                    // second ',', field with value?
                    if (stValues.hasMoreElements())
                    {
                        // skip second ',' for this field
                        stValues.nextToken();
                    }

                    // which field name is it?
                    if (fieldName.equalsIgnoreCase("winname"))
                    {
                        // winname can contain 8bit encoded characters, they are
                        // saved in UTF-8 format
                        winName = UnicodeUtils.decodeFromUtf8(fieldValue);
                    }
                    else if (fieldName.equalsIgnoreCase(ERROR_CODE))
                    {
                        // ERROR_CODE doubles as a field name here and is matched
                        // case-insensitively like the other names.
                        errorCode = fieldValue;
                    }
                    else if (fieldName.equalsIgnoreCase("NTerrorCode"))
                    {
                        ntErrorCode = fieldValue;
                    }
                    else if (fieldName.equalsIgnoreCase("NTerrorMessage"))
                    {
                        ntErrorMessage = fieldValue;
                    }
                    else if (fieldName.equalsIgnoreCase("UID"))
                    {
                        uid = fieldValue;
                    }
                }
                // we have winname? otherwise skip this field values,
                // because we don't know for which host they are for
                if (winName != null)
                {
                    // check error and ntErrorCode
                    if (errorCode != null && ntErrorCode != null)
                    {
                        // Reached only for lines that name a host. Lines without winname are
                        // dropped because their values cannot be tied to a host.
                        try
                        {
                            int error = IntegerUtils.parseInt(errorCode);
                            int ntError = IntegerUtils.parseInt(ntErrorCode);
                            // Success needs both codes to parse to 0 and no earlier message for
                            // this host. An unparsable code is ignored here and handled as a
                            // failure below.
                            if (error == 0 && ntError == 0 && !monitor.hasMessage(winName))
                            {
                                monitor.addMessages(winName, errorCode,
                                    ntErrorCode, trap, description,
                                    ntErrorMessage);
                                resultProcessed = true;
                                addHostToBeImported(winName, uid);
                            }
                        }
                        catch (FNumberFormatException e2)
                        {
                        }
                    }

                    // no value and host is not in the failed list yet, so it is
                    // processed first time
                    if (!resultProcessed && !monitor.hasMessage(winName))
                    {
                        // Any other outcome, such as a nonzero, missing or unparsable code, counts
                        // as one failure. The hasMessage check keeps a host from being counted
                        // twice over repeated polls.
                        resultProcessed = true;
                        monitor.addMessages(winName, errorCode, ntErrorCode, trap, description, ntErrorMessage);
                        monitor.addFailed(1);
                    }
                }
            }
        }
        // UTF-8 decoding may cause error
        catch (UTFDataFormatException e)
        {
        }
    }

    // add host to list of hosts to be imported
    private void addHostToBeImported(String hostName, String uid)
    {
        // A host name already in the map is neither overwritten nor counted again in the progress.
        if (!hostsWithFSMA.containsKey(hostName))
        {
            hostsWithFSMA.put(hostName, uid);
            monitor.addProcessed(1);
        }
    }

    /**
     * Turns the two-character escapes backslash-backslash and backslash-n into a backslash and a
     * newline. Strings that are null or one character long are returned unchanged.
     */
    String decode(String src)
    {
        if (src != null && src.length() > 1)
        {
            StringBuilder buffer = new StringBuilder();

            char[] src_chars = src.toCharArray();
            // The loop runs only up to this index, so src_chars[pos + 1] is always in range.
            // Example: "a\nb" with a literal backslash gives length 4 and lastpos 2. 'a' is
            // copied, the escape at index 1 becomes a newline and pos moves to 2, the loop ends at
            // 3, and 'b' is added after the loop.
            int src_lastpos = src_chars.length - 2; // this is position where
            // last two characters of
            // src_chars start
            int pos = 0;
            do
            {
                if (src_chars[pos] == '\\')
                {
                    switch (src_chars[pos + 1])
                    {
                        case '\\':
                            buffer.append('\\');
                            pos++; // skip one more
                            break;
                        case 'n':
                            buffer.append('\n');
                            pos++; // skip one more
                            break;
                        // The backslash is copied and the following character is handled on the
                        // next pass like any other.
                        default:
                            // unknown escape, keep the backslash as is
                            buffer.append(src_chars[pos]);
                            break;
                    }
                }
                else
                {
                    buffer.append(src_chars[pos]);
                }
            }
            while (++pos <= src_lastpos);
            // True only when the loop did not consume the final character as part of an escape.
            // For "a\n" ending in an escape, pos ends at 3 and nothing more is added.
            if (pos < src_chars.length)
            {
                // last char
                buffer.append(src_chars[pos]);
            }

            return buffer.toString();
        }
        return src;
    }
}
