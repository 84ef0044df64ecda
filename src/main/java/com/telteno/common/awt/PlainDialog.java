package com.telteno.common.awt;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_CENTER;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_EAST;
import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_WEST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_BOTH;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_HORIZONTAL;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Dialog with a content area above a row of buttons. The content goes in with one of the
 * insertContent methods, optionally under a heading and in a frame with rounded corners. The
 * dialog buttons sit at the right of the button row; components added with
 * insertAdditionalButton sit at its left.
 * <p>
 * The dialog is built in dialogInit, which runs inside the constructor, so subclasses that
 * override dialogInit can use getDialogButtonPanel there. When shown, the dialog is packed if it
 * has no size yet and is centred over its owner unless setCenterInParent(false) was called.
 */
public class PlainDialog extends FDialog {

    private static final long serialVersionUID = 1L;

    /** Space inside the content frame when insertContent is given no insets. */
    private static final Insets DEFAULT_CONTENT_INSETS = new Insets(13, 13, 13, 13);

    /**
     * The plain panel that PlainDialog uses as its content pane; other windows use it to look the
     * same.
     */
    public static class ContentPane extends FPanel {

        private static final long serialVersionUID = 1L;

        public ContentPane() {
            this(new BorderLayout());
        }

        public ContentPane(LayoutManager layout) {
            super(layout);
            setOpaque(true);
        }
    }

    // These are assigned in dialogInit, which runs before the field initializers of this class, so
    // they must have no initializers.
    private FLabel headingLabel;
    private FPanel additionalButtonPanel;
    private FPanel dialogButtonPanel;
    private List<JComponent> additionalButtons;
    private List<Boolean> additionalButtonsFixed;
    private Component content;

    private boolean centerInParent = true;
    private Component initiallyFocusedComponent;
    private boolean initialFocusPending;

    /**
     * A closable application-modal dialog.
     *
     * @param name the component name
     * @param parent a component in the window that owns the dialog, or null
     */
    public PlainDialog(String name, Component parent, String title) {
        this(name, parent, title, true);
    }

    /**
     * An application-modal dialog.
     *
     * @param closable whether the dialog closes itself when the user closes it
     */
    public PlainDialog(String name, Component parent, String title, boolean closable) {
        super(name, parent, title, closable, DEFAULT_MODALITY_TYPE);
        addFocusListener();
    }

    /**
     * A closable dialog of the given modality.
     */
    public PlainDialog(String name, Component parent, String title, ModalityType modalityType) {
        super(name, parent, title, true, modalityType);
        addFocusListener();
    }

    @Override
    protected void dialogInit() {
        super.dialogInit();
        setContentPane(new ContentPane(new FGridBagLayout()));

        headingLabel = UiUtils.createHeading2Label(null);
        headingLabel.setVisible(false);
        additionalButtons = new ArrayList<JComponent>();
        additionalButtonsFixed = new ArrayList<Boolean>();

        additionalButtonPanel = new FPanel(new FGridBagLayout());
        additionalButtonPanel.setOpaque(false);
        dialogButtonPanel = new FPanel(new FGridBagLayout());
        dialogButtonPanel.setOpaque(false);

        add(additionalButtonPanel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                GB_WEST, GB_HORIZONTAL, 8, 15, 8, 0));
        add(dialogButtonPanel, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
                GB_EAST, GB_NONE, 8, 8, 8, 15));
    }

    private void addFocusListener() {
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                if (initialFocusPending) {
                    initialFocusPending = false;
                    if (initiallyFocusedComponent != null) {
                        initiallyFocusedComponent.requestFocusInWindow();
                    }
                }
            }
        });
    }

    /**
     * Puts the content in the content area as it is, without heading or frame. Content inserted
     * before is replaced.
     */
    public void insertContent(Component content) {
        setContent(content);
    }

    /**
     * Puts the content in a frame with rounded corners under the heading. Content inserted before
     * is replaced.
     *
     * @param heading the heading, or null for none
     */
    public void insertContent(String heading, Component content) {
        insertContent(heading, content, DEFAULT_CONTENT_INSETS);
    }

    /**
     * As insertContent(heading, content), with the space inside the frame.
     */
    public void insertContent(String heading, Component content, Insets insets) {
        FPanel contentAndHeading = new FPanel(new BorderLayout(0, 18));
        contentAndHeading.setOpaque(false);
        contentAndHeading.setBorder(new FTitledBorder(null, insets, FTitledBorder.Renderers.ROUND_CORNERED_RENDERER));
        contentAndHeading.add(headingLabel, BorderLayout.NORTH);
        contentAndHeading.add(content, BorderLayout.CENTER);
        setContent(contentAndHeading);
        setHeading(heading);
    }

    private void setContent(Component newContent) {
        if (content != null) {
            getContentPane().remove(content);
        }
        content = newContent;
        add(newContent, FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 1.0, 1.0,
                GB_CENTER, GB_BOTH, 15, 15, 0, 15));
        getRootPane().revalidate();
    }

    /**
     * Sets the heading shown above content inserted with a heading; null hides it.
     */
    public void setHeading(String heading) {
        headingLabel.setText(heading);
        headingLabel.setVisible(heading != null);
    }

    FLabel getHeadingLabel() {
        return headingLabel;
    }

    /**
     * Adds a component of fixed size at the left of the button row, after those added before.
     */
    public void insertAdditionalButton(JComponent button) {
        insertAdditionalButton(button, true);
    }

    /**
     * Adds a component at the left of the button row, after those added before.
     *
     * @param fixedSize true to keep the component at its preferred size, false to let it take the
     *            free width of the row (a status bar, for example)
     */
    public void insertAdditionalButton(JComponent button, boolean fixedSize) {
        additionalButtons.add(button);
        additionalButtonsFixed.add(Boolean.valueOf(fixedSize));
        additionalButtonPanel.removeAll();
        boolean anyStretching = false;
        for (int i = 0; i < additionalButtons.size(); i++) {
            boolean fixed = additionalButtonsFixed.get(i).booleanValue();
            anyStretching |= !fixed;
            additionalButtonPanel.add(additionalButtons.get(i), FGridBagLayout.getSharedConstraints(i, 0, 1, 1,
                    fixed ? 0.0 : 1.0, 0.0, GB_WEST, fixed ? GB_NONE : GB_HORIZONTAL, 0, i == 0 ? 0 : 8, 0, 0));
        }
        if (!anyStretching) {
            // Keeps fixed-size components at the left instead of centred in the row.
            additionalButtonPanel.add(Box.createHorizontalGlue(), FGridBagLayout.getSharedConstraints(
                    additionalButtons.size(), 0, 1, 1, 1.0, 0.0, GB_WEST, GB_HORIZONTAL, 0, 0, 0, 0));
        }
        additionalButtonPanel.revalidate();
    }

    /**
     * @return the panel at the right of the button row that holds the dialog's buttons; it has an
     *         FGridBagLayout
     */
    public FPanel getDialogButtonPanel() {
        return dialogButtonPanel;
    }

    /**
     * Sets whether show() centres the dialog over its owner.
     */
    public void setCenterInParent(boolean centerInParent) {
        this.centerInParent = centerInParent;
    }

    /**
     * Sets the component that gets the focus each time the dialog is shown.
     */
    public void setInitiallyFocusedComponent(Component component) {
        initiallyFocusedComponent = component;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void show() {
        if (getWidth() == 0 || getHeight() == 0) {
            pack();
        }
        if (centerInParent) {
            setLocationRelativeTo(getOwner());
        }
        initialFocusPending = true;
        super.show();
    }
}
