/*
 * Field editor for IP addresses: its document is an IpDocument built with 39 that also refuses
 * spaces, and isValidValue checks the text of the value getValue builds.
 */
package com.telteno.policy.editors;

import com.telteno.common.awt.IpDocument;
import com.telteno.common.net.IpAddressUtils;

final class IpAddressEditor extends FieldEditor {

    IpAddressEditor(boolean inPlace) {
        super(2, inPlace);
        IpDocument document = new IpDocument(39) {

            public boolean isAllowed(char ch) {
                return ch != ' ' && super.isAllowed(ch);
            }
        };
        valueTextField.setDocument(document);
        document.addUndoableEditListener(this);
    }

    public boolean isValidValue() {
        return IpAddressUtils.isValidIpAddress(getValue().toString());
    }
}
