/*
 * Holds texts and a mnemonic shared by many dialogs as constants, each resolved from the class's
 * resources by its key when the class initializes.
 */
package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

/**
 * Texts shared by many dialogs (button names and the like), read once from CommonStrings.properties.
 */
public final class CommonStrings {

    public static final String OK = ResourceUtils.getResourceString(CommonStrings.class, "ok");

    public static final String CANCEL = ResourceUtils.getResourceString(CommonStrings.class, "cancel");

    public static final String CLOSE = ResourceUtils.getResourceString(CommonStrings.class, "close");

    /**
     * Unlike the text constants, this one is a char and is read through UiResourceUtils.
     */
    public static final char CLOSE_MNEMONIC =
            UiResourceUtils.getMnemonicFromResources(CommonStrings.class, "closeMnemonic");

    public static final String HELP = ResourceUtils.getResourceString(CommonStrings.class, "help");

    public static final String RESTORE_DEFAULTS =
            ResourceUtils.getResourceString(CommonStrings.class, "restoreDefaults");

    /**
     * The private constructor allows no instances; callers use only the static constants.
     */
    private CommonStrings() {
    }
}
