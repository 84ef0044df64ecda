/*
 * Common document type for the domain and host name fields.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import com.telteno.common.awt.FPlainDocument;

final class NameFieldDocument extends FPlainDocument {
    NameFieldDocument() {
        super(4096, false);
    }
}
