package com.telteno.fsma.alert;

import com.telteno.common.util.ResourceUtils;

import java.util.List;
import java.util.StringTokenizer;

// The rules to forwarding alerts to the specified table's columns using
// encoding "methods" string.

final class ForwardingRule {
    private final List columnSubOids;

    private final String[] agentParams;
    private final String confirmationId;

    private String methods;

    ForwardingRule(String methods, String confirmationId, List columnSubOids) {
        this.confirmationId = confirmationId;
        this.columnSubOids = columnSubOids;

        // A null slot means the agent is off, and an empty string means it is on without a
        // parameter. The array length is fixed here from the list size.
        agentParams = new String[columnSubOids.size()];
        for (int i = agentParams.length; --i >= 0;) {
            agentParams[i] = null;
        }

        // getMethods returns the original text until a field is set.
        parseMethods(methods);
    }

    String getFieldAt(int index) {
        return agentParams[index];
    }

    void setFieldAt(int index, String value) {
        // Any set re-encodes the whole string, so agents that are not columns are dropped. With
        // columns ["2.3", "2.5"], the methods "2.5:a,2.7" become "2.3,2.5:a" after setFieldAt(0,
        // "").
        agentParams[index] = value != null ? value.trim() : null;
        encodeMethods();
    }

    String getMethods() {
        return methods;
    }

    String getConfirmation(String agentName) {
        // confirmationId holds the row's severity, so each severity has its own question with the
        // agent name filled in.
        return ResourceUtils.getResourceString("sendQuestion" + confirmationId, new Object[] { agentName });
    }

    private void parseMethods(String methods) {
        // Calls are separated by ","; each call is subOid[":" parameter].
        // A "," inside double quotes belongs to the parameter.
        this.methods = methods;

        if (methods == null || methods.trim().length() == 0) {
            return;
        }

        boolean insideQuotes = false; // State machine flag
        String agentSOID = ""; // The call command.
        // Delimiters come back as tokens, and quotes stay in the parameter. The methods
        // `2.5:"a,b",2.3` give `"a,b"` for 2.5 and "" for 2.3.
        StringTokenizer tokenizer = new StringTokenizer(methods, ",\"", true);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals("\"")) {
                insideQuotes = !insideQuotes; // Toggle on each quote.
            }

            // Read as (comma outside quotes) or (last token).
            if (token.equals(",") && !insideQuotes || !tokenizer.hasMoreTokens()) {
                if (!tokenizer.hasMoreTokens()) {
                    agentSOID += token; // Do not skip the last token in sequence
                }
                // This is a end of the alert call, process it.
                String agentParam = "";
                int ind = agentSOID.indexOf(':');
                // A colon at position 0 is not a separator. A trailing colon, as in "2.5:", gives
                // an empty parameter.
                if (ind > 0) {
                    if (ind + 1 < agentSOID.length()) {
                        agentParam = agentSOID.substring(ind + 1); // This is the parameter.
                    }
                    // Skip rest of string
                    agentSOID = agentSOID.substring(0, ind);
                }

                int subOidIndex = columnSubOids.indexOf(agentSOID);
                if (subOidIndex >= 0) {
                    // If a sub-OID appears twice, the later entry wins.
                    agentParams[subOidIndex] = agentParam;
                }
                // Else this agent does not exist in the table model.

                agentSOID = ""; // Reset agent
                continue;
            }
            agentSOID += token;
        }
    }

    /**
     * Sub-OIDs are written in column order, with ":" only for a non-empty parameter. With columns
     * ["2.3", "2.4", "2.5"] and {"", null, "x"}, the result is "2.3,2.5:x". Parameters are written
     * unquoted, so one containing a comma keeps its own quotes from parsing.
     */
    private void encodeMethods() {
        StringBuilder methodsBuffer = new StringBuilder();
        for (int i = 0, len = agentParams.length; i < len; i++) {
            String addressParam = agentParams[i];
            if (addressParam != null) {
                if (methodsBuffer.length() > 0) {
                    methodsBuffer.append(',');
                }

                methodsBuffer.append(columnSubOids.get(i).toString()); // append subOid

                if (addressParam.length() > 0) {
                    methodsBuffer.append(':');
                    methodsBuffer.append(addressParam);
                }
            }
        }
        methods = methodsBuffer.toString();
    }
}
