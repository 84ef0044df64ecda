package com.telteno.common.awt;

import com.telteno.common.net.WinsNameUtils;

/**
 * Document for a WINS (NetBIOS) computer name: characters that such a name may hold, at most
 * 15 of them.
 */
public class WinsNameDocument extends FPlainDocument {

    private static final long serialVersionUID = 1L;

    /** The longest NetBIOS computer name. */
    private static final int MAX_NAME_LENGTH = 15;

    public WinsNameDocument() {
        super(0, false);
    }

    @Override
    public boolean isAllowed(char ch) {
        return WinsNameUtils.isValidWinsNameChar(ch);
    }

    @Override
    public boolean isAllowed(String text) {
        return text.length() <= MAX_NAME_LENGTH;
    }
}
