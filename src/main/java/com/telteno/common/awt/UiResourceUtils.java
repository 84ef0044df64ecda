package com.telteno.common.awt;

import com.telteno.common.util.CallTracker;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

/**
 * Sets texts and mnemonics of Swing components from the string bundle of the calling class (see
 * ResourceUtils). A mnemonic is the first character of its key's text; the forms that take a text
 * key read the mnemonic from the optional key {@code key + "Mnemonic"}.
 */
public final class UiResourceUtils {

    private static final String MNEMONIC_SUFFIX = "Mnemonic";

    private UiResourceUtils() {
    }

    /**
     * @return the first character of the key's text in the caller's bundle, or 0 when the text is
     *         missing or empty
     */
    public static char getMnemonicFromResources(String key) {
        return getMnemonicFromResources(CallTracker.getCallerClass(1), key);
    }

    /**
     * @return the first character of the key's text in the bundle of the given class, or 0 when
     *         the text is missing or empty
     */
    public static char getMnemonicFromResources(Class<?> clazz, String key) {
        String text = ResourceUtils.getOptionalResourceString(clazz, key);
        return (text == null || text.isEmpty()) ? 0 : text.charAt(0);
    }

    /**
     * Creates a label with the key's text and mnemonic that is the label for the given component.
     */
    public static FLabel createLabelFromResources(Component component, String key) {
        return createLabelFromResources(CallTracker.getCallerClass(1), component, key);
    }

    public static FLabel createLabelFromResources(Class<?> clazz, Component component, String key) {
        FLabel label = new FLabel(ResourceUtils.getResourceString(clazz, key));
        label.setLabelFor(component);
        char mnemonic = getMnemonicFromResources(clazz, key + MNEMONIC_SUFFIX);
        if (mnemonic != 0) {
            label.setDisplayedMnemonic(mnemonic);
        }
        return label;
    }

    /**
     * Sets the button's text from the key and its mnemonic from the key + "Mnemonic".
     *
     * @return the button
     */
    public static <T extends AbstractButton> T setTextAndMnemonicFromResources(T button, String key) {
        return setTextAndMnemonicFromResources(CallTracker.getCallerClass(1), button, key);
    }

    public static <T extends AbstractButton> T setTextAndMnemonicFromResources(Class<?> clazz, T button,
            String key) {
        button.setText(ResourceUtils.getResourceString(clazz, key));
        char mnemonic = getMnemonicFromResources(clazz, key + MNEMONIC_SUFFIX);
        if (mnemonic != 0) {
            button.setMnemonic(mnemonic);
        }
        return button;
    }

    /**
     * Sets the title of the tab at the index from the key and its mnemonic from the key +
     * "Mnemonic", both read from the bundle of the given class.
     */
    public static void setTitleAndMnemonicFromResources(Class<?> clazz, JTabbedPane tabbedPane, int index,
            String key) {
        tabbedPane.setTitleAt(index, ResourceUtils.getResourceString(clazz, key));
        char mnemonic = getMnemonicFromResources(clazz, key + MNEMONIC_SUFFIX);
        if (mnemonic != 0) {
            tabbedPane.setMnemonicAt(index, KeyEvent.getExtendedKeyCodeForChar(mnemonic));
        }
    }
}
