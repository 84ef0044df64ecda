/*
 * Hosts the current policy editor in the top half of a vertical split pane, with a read-only help
 * text view below it. updateEditor asks the advanced-mode view for the current editor class name
 * and loads that editor through the extension manager. The old editor is stopped and unsubscribed
 * before the new one is registered as a help listener and started with the view's editing session.
 * update then replaces the panel's center component. Help text that the editor pushes through
 * helpTextChanged is written into one reused styled document, and the help pane's height is saved
 * to the session properties whenever the divider moves.
 */
package com.telteno.fspmc.ui.advanced.editor;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FSplitPane;
import com.telteno.common.awt.FTextPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.advanced.AdvancedModeView;
import com.telteno.fspmc.ui.editor.Editor;
import com.telteno.fspmc.ui.editor.HelpTextListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * An editor pane that holds the currently selected policy editor, as well as
 * a help text view.
 */
public final class EditorPane implements HelpTextListener {
    /**
     * Session property key that keeps the help pane height between sessions; the constructor reads
     * it and the divider listener writes it.
     */
    private static final String HELP_HEIGHT_PROPERTY = "fsa.ui.adv.editor.help.height";
    private static final String NO_EDITOR_TITLE = null;
    private final FspmcApi fspmc;
    private final AdvancedModeView advancedModeView;
    private String currentHelp = null;
    /**
     * One document serves every help text; updateHelpText clears and refills it rather than
     * installing a new one.
     */
    private final Document helpDocument = new DefaultStyledDocument();
    private final MutableAttributeSet helpTextAttributes;
    private final FLabel title = UiUtils.createHeading2Label(NO_EDITOR_TITLE);
    private final FTextPane helpText = new FTextPane();
    private final FScrollPane helpScrollPane = new FScrollPane(helpText);
    private final BorderLayout editorPanelLayout = new BorderLayout();
    private final FPanel editorPanel = new FPanel(editorPanelLayout);
    private final FSplitPane splitPane = new FSplitPane(JSplitPane.VERTICAL_SPLIT, true, editorPanel, helpScrollPane);
    private Editor currentEditor = null;

    public EditorPane(FspmcApi _fspmc, AdvancedModeView _advancedModeView) {
        fspmc = _fspmc;
        advancedModeView = _advancedModeView;

        title.setBorder(BorderFactory.createEmptyBorder(10, 16, 0, 16));
        editorPanel.add(title, BorderLayout.NORTH);

        helpScrollPane.setBorder(new FTitledBorder(ResourceUtils.getResourceString("help")));
        helpScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        // A zero minimum size lets the divider be dragged fully down, collapsing the help pane.
        helpScrollPane.setMinimumSize(new Dimension(0, 0));
        helpScrollPane.setVisible(true);

        helpText.setEditable(false);
        helpText.setBackground(helpScrollPane.getBackground());
        helpText.setDocument(helpDocument);
        // Built once from the look-and-feel font and reused for every help insertion.
        helpTextAttributes = getHelpTextAttributes();

        splitPane.setResizeWeight(1.0); // let top component be expanded
        splitPane.setDividerSize(6);

        final PropertiesStore propertiesStore = _fspmc.getSessionManager();
        int helpHeight = propertiesStore.getIntProperty(HELP_HEIGHT_PROPERTY);
        if (helpHeight < 10) {
            // Too small a stored height: drop the property and read it again
            propertiesStore.removeProperty(HELP_HEIGHT_PROPERTY);
            helpHeight = propertiesStore.getIntProperty(HELP_HEIGHT_PROPERTY);
        }
        // The preferred height is what the split pane uses to place the divider at first.
        helpScrollPane.setPreferredSize(new Dimension(0, helpHeight));
        splitPane.addPropertyChangeListener(FSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // The pane's real height, not the divider location, is stored so it can be fed
                // back as the preferred height; a height of 0 is never saved.
                int height = helpScrollPane.getHeight();
                if (height > 0) {
                    propertiesStore.setIntProperty(HELP_HEIGHT_PROPERTY, height);
                }
            }
        });
    }

    /**
     * Copies family, size, bold and italic of the "TextPane.font" look-and-feel font into plain
     * text attributes.
     */
    private SimpleAttributeSet getHelpTextAttributes() {
        final SimpleAttributeSet attributes = new SimpleAttributeSet();
        final Font font = UIManager.getFont("TextPane.font");
        StyleConstants.setFontFamily(attributes, font.getFamily());
        StyleConstants.setFontSize(attributes, font.getSize());
        StyleConstants.setBold(attributes, font.isBold());
        StyleConstants.setItalic(attributes, font.isItalic());
        return attributes;
    }

    public void updateEditor() {
        final String editorClassName = advancedModeView.getCurrentEditorClassName();
        // With no class name the title and help text are cleared as well; otherwise the help text
        // is left for the newly started editor to push.
        if (editorClassName != null) {
            setCurrentEditor(loadEditor(editorClassName));
            setTitle(advancedModeView.getCurrentEditorDescription());
        } else {
            setCurrentEditor(null);
            setTitle(null);
            updateHelpText(null);
        }
    }

    private Editor loadEditor(String className) {
        return (Editor)fspmc.getExtensionManager().loadSessionBean(className);
    }

    private void setCurrentEditor(Editor newEditor) {
        // If loading yields the same instance, it is restarted with the current session instead of
        // being stopped and started, so its help listener registration stays in place.
        if (currentEditor == newEditor) {
            restartEditor();
        } else {
            stopEditor();
            currentEditor = newEditor;
            startEditor();
        }
        // Runs in both branches so the panel center always matches currentEditor.
        update();
    }

    private void restartEditor() {
        if (currentEditor != null) {
            currentEditor.restart(advancedModeView.getEditingSession());
        }
    }

    private void startEditor() {
        if (currentEditor != null) {
            // Registering before start means help changes raised during start already reach this
            // pane.
            currentEditor.addHelpTextListener(this);
            currentEditor.start(advancedModeView.getEditingSession());
        }
    }

    private void stopEditor() {
        if (currentEditor != null) {
            // The finally block detaches and clears the editor even when stop throws.
            try {
                currentEditor.stop(null);
            } finally {
                currentEditor.removeHelpTextListener(this);
                currentEditor = null;
            }
        }
    }

    private void update() {
        // Components are compared by identity; a restarted editor that keeps its component causes
        // no re-layout.
        final Component previousEditorComponent = editorPanelLayout.getLayoutComponent(BorderLayout.CENTER);
        final JComponent newEditorComponent = (currentEditor != null) ? currentEditor.getComponent() : null;
        if (newEditorComponent != previousEditorComponent) {
            if (previousEditorComponent != null) {
                editorPanel.remove(previousEditorComponent);
            }
            if (newEditorComponent != null) {
                // Zero minimum and preferred sizes keep the editor's own size from driving the
                // split pane layout.
                final Dimension preferredSize = new Dimension(0, 0);
                newEditorComponent.setMinimumSize(preferredSize);
                newEditorComponent.setPreferredSize(preferredSize);
                newEditorComponent.setBorder(BorderFactory.createEmptyBorder(10, 16, 16, 16));
                editorPanel.add(newEditorComponent, BorderLayout.CENTER);
            }
            UiUtils.revalidateAndRepaint(editorPanel);
        }
    }

    public void setTitle(final String title) {
        this.title.setText((title != null) ? title : NO_EDITOR_TITLE);
    }

    public void savePolicyBeingEdited() {
        if (currentEditor != null) {
            currentEditor.savePolicyBeingEdited();
        }
    }

    @Override
    public void helpTextChanged() {
        updateHelpText(currentEditor.getHelpText());
    }

    private void updateHelpText(String newHelp) {
        if (!ObjectUtils.equal(newHelp, currentHelp)) {
            try {
                // AbstractDocument.insertString ignores a null or empty string, so a null help
                // text just leaves the view empty.
                helpDocument.remove(0, helpDocument.getLength());
                currentHelp = newHelp;
                helpDocument.insertString(0, newHelp, helpTextAttributes);
            } catch (BadLocationException ex) {
                // Offsets 0 and the current length are always valid here, so the checked exception
                // is only rethrown unchecked.
                throw new RuntimeException(ex);
            }
        }
        // Runs even when the text is unchanged, scrolling the help view back to its start.
        helpText.setCaretPosition(0);
    }

    public JComponent getContainer() {
        return splitPane;
    }

    public boolean requestFocus() {
        final Editor editor = currentEditor;
        return (editor != null) && editor.requestFocus();
    }

    public void removeEditor() {
        // Title and help text are kept; update removes the editor component from the panel.
        stopEditor();
        update();
    }

    public void dispose() {
        removeEditor();
    }
}
