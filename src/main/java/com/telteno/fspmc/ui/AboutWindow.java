package com.telteno.fspmc.ui;

import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.api.FspmsInstanceInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;

/**
 * An undecorated, modeless About dialog. Clicking the dialog or the owner's glass pane closes it;
 * clicking the www or e-mail link also opens the link in a web browser. Pressing ESC closes the
 * dialog too.
 */
final class AboutWindow extends FDialog
{
    private final FspmcApi fspmc;
    /**
     * Set only by createContactInfo. Both stay null in version mode, so the link hit tests return
     * false and the hover handler does nothing.
     */
    private FLabel www;
    private FLabel email;
    private final FPanel programInfoLabelsPanel;
    private final RootPaneContainer parent;
    /**
     * Added to the global keyboard focus manager in the constructor and removed in dispose.
     */
    private final KeyEventDispatcher escHandler;

    /**
     * Initializes and opens an undecorated, modeless About dialog with a graphic background showing
     * either the product versions, copyright and patent information or the contact details.
     * 
     * @param owner
     *            owner component.
     * @param fspmc
     *            a valid reference to fspmc.
     * @param fspmsInstanceInfo
     *            the fspms version object.
     * @param contactInfo
     *            indicates if contact details should be shown instead of version and patent
     *            information
     */
    AboutWindow(final Component owner, final FspmcApi fspmc, final FspmsInstanceInfo fspmsInstanceInfo,
            final boolean contactInfo)
    {
        super("aboutWindow", owner, fspmc.getGuiManager().getMessageBoxTitle(), true, Dialog.ModalityType.MODELESS);
        // The owner must be a RootPaneContainer, or this cast throws ClassCastException. Its glass
        // pane is used to catch clicks outside the dialog.
        parent = (RootPaneContainer) owner;
        setUndecorated(true);

        // disable the native style title-bar
        getRootPane().setWindowTitleBar(null);

        setBackground(Color.WHITE);
        this.fspmc = fspmc;
        // The splash-image label becomes the content pane, so the root pane's preferred size, read
        // below, comes from the image.
        final Icon logoIcon = Style.getCommonIcon("splash-screen.png", true);
        final FLabel logo = new FLabel(logoIcon);
        setContentPane(logo);

        // add the product version ---------------------------------------
        programInfoLabelsPanel = new FPanel(new FGridBagLayout());
        programInfoLabelsPanel.setOpaque(false);

        final String defaultFontName = fspmc.getGuiManager().getDefaultFontSpec().getName();

        final Font font = new Font(defaultFontName, Font.BOLD, 12);
        final Font smallFont = new Font(defaultFontName, Font.PLAIN, 11);
        final Font smallerFont = new Font(defaultFontName, Font.PLAIN, 9);

        // Measured before any labels are added to the layered pane. The width is used later to
        // keep the label panel inside the window.
        final Dimension me = getRootPane().getPreferredSize();
        final int width = me.width;

        if (contactInfo) {
            createContactInfo(smallFont);
        } else {
            FPanel patentInfoLabelsPanel = new FPanel(new GridLayout(0, 1));
            patentInfoLabelsPanel.setOpaque(false);
            FLabel pmcVersionLabel = new FLabel(ResourceUtils.getResourceString("fsaversion", new Object[] { FscVersion
                    .versionOf(ClassUtils.thisClass()) }));

            final FLabel copyrightLabel = new FLabel(ResourceUtils.getResourceString("copyright"));
            final FLabel allRightsReservedLabel = new FLabel(ResourceUtils.getResourceString("rights"));

            final FLabel patentInfoLabel1 = new FLabel(ResourceUtils.getResourceString("patentInfo1")); //$NON-NLS-1$
            final FLabel patentInfoLabel2 = new FLabel(ResourceUtils.getResourceString("patentInfo2")); //$NON-NLS-1$
            final FLabel patentInfoLabel3 = new FLabel(ResourceUtils.getResourceString("patentInfo3")); //$NON-NLS-1$
            final FLabel patentInfoLabel4 = new FLabel(ResourceUtils.getResourceString("patentInfo4")); //$NON-NLS-1$

            final FLabel pmsVersionLabel = new FLabel(ResourceUtils.getResourceString("fspmsVersion",
                    new Object[] { fspmsInstanceInfo.getVersion().toString() }));

            pmcVersionLabel.setForeground(Color.BLACK);
            pmsVersionLabel.setForeground(Color.BLACK);

            copyrightLabel.setForeground(Color.BLACK);
            allRightsReservedLabel.setForeground(Color.BLACK);

            patentInfoLabel1.setForeground(Color.BLACK);
            patentInfoLabel2.setForeground(Color.BLACK);
            patentInfoLabel3.setForeground(Color.BLACK);
            patentInfoLabel4.setForeground(Color.BLACK);

            pmcVersionLabel.setFont(font);
            pmsVersionLabel.setFont(font);

            copyrightLabel.setFont(smallFont);
            allRightsReservedLabel.setFont(smallFont);

            patentInfoLabel1.setFont(smallerFont);
            patentInfoLabel2.setFont(smallerFont);
            patentInfoLabel3.setFont(smallerFont);
            patentInfoLabel4.setFont(smallerFont);

            // One constraints object is reused for every add. Each add takes its current values,
            // and later rows change only gridy, left and top.
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc.anchor = FGridBagConstraints.Anchor.GB_WEST;

            programInfoLabelsPanel.add(pmcVersionLabel, gbc);

            gbc.gridy = 1;
            programInfoLabelsPanel.add(pmsVersionLabel, gbc);

            gbc.left = 10;

            gbc.gridy = 2;
            gbc.top = 1;
            programInfoLabelsPanel.add(copyrightLabel, gbc);

            gbc.gridy = 3;
            gbc.top = 0;
            programInfoLabelsPanel.add(allRightsReservedLabel, gbc);

            gbc.gridy = 4;
            // top 5 opens a gap above the first patent row. It is reset to 0 for the remaining
            // patent rows.
            gbc.top = 5;
            programInfoLabelsPanel.add(patentInfoLabel1, gbc);

            gbc.top = 0;
            gbc.gridy = 5;
            programInfoLabelsPanel.add(patentInfoLabel2, gbc);
            gbc.gridy = 6;
            programInfoLabelsPanel.add(patentInfoLabel3, gbc);
            gbc.gridy = 7;
            programInfoLabelsPanel.add(patentInfoLabel4, gbc);
        }
        // DRAG_LAYER lies above the content pane, so the labels draw over the splash image.
        getLayeredPane().add(programInfoLabelsPanel, JLayeredPane.DRAG_LAYER);

        getLayeredPane().setBackground(Color.WHITE);

        // The dialog's own glass pane is shown so it receives mouse events across the whole
        // window, including over the labels. The link hit tests rely on those events.
        getGlassPane().setVisible(true);
        getGlassPane().addMouseListener(mouseCloser);

        final MouseMotionListener linkHandler = new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(final MouseEvent e)
            {
                // Only contact mode has link labels, so in version mode mouse movement changes
                // nothing.
                if (www != null) {
                    final boolean overWww = isWebAddressPressed(e);
                    final boolean overEmail = isMailPressed(e);

                    if (overWww || overEmail) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        setCursor(Cursor.getDefaultCursor());
                    }

                    // A link loses its underline while the pointer is over it and gets it back
                    // when the pointer leaves.
                    www.setUnderlined(!overWww);
                    email.setUnderlined(!overEmail);
                }
            }
        };
        getGlassPane().addMouseMotionListener(linkHandler);

        // Showing the owner's glass pane with the same closer makes any click on the owner close
        // the dialog. The link tests reject these events, so owner clicks never open a link.
        final Component glassPane = parent.getGlassPane();
        glassPane.setVisible(true);
        glassPane.addMouseListener(mouseCloser);

        setWindowPosition();

        programInfoLabelsPanel.setSize(programInfoLabelsPanel.getPreferredSize());
        // The panel starts 80 from the left and 35 from the top. If that would leave less than 5
        // on the right, the panel is pulled left. Example: width 400 with panel width 330 gives
        // 80+330+5=415, which exceeds 400, so x becomes 400-330-5=65.
        int labelsPanelX = 80;
        if (labelsPanelX + programInfoLabelsPanel.getWidth() + 5 > width) {
            labelsPanelX = width - programInfoLabelsPanel.getWidth() - 5;
        }
        programInfoLabelsPanel.setLocation(labelsPanelX, 35);

        // ESC means close the AboutWindow too
        escHandler = new KeyEventDispatcher()
        {
            @Override
            public boolean dispatchKeyEvent(final KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
                // Only ESC key events end dispatch here; every other key event continues to its
                // normal target.
                return e.getKeyCode() == KeyEvent.VK_ESCAPE;
            }
        };
        // Registered globally, so ESC closes the dialog whichever window has focus, until dispose
        // removes the dispatcher.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(escHandler);
        setVisible(true);
    }

    /**
     * Fills the panel with seven single-column rows: five plain lines, then the email and www
     * labels. Those two are kept in fields for hit testing and hover.
     */
    private void createContactInfo(Font font)
    {
        FLabel label1 = new FLabel(ResourceUtils.getResourceString("company"));
        FLabel label2 = new FLabel(ResourceUtils.getResourceString("address"));
        FLabel label3 = new FLabel(ResourceUtils.getResourceString("finland"));
        FLabel label4 = new FLabel(ResourceUtils.getResourceString("tel"));
        FLabel label5 = new FLabel(ResourceUtils.getResourceString("fax"));

        email = new FLabel(ResourceUtils.getResourceString("email"));
        www = new FLabel(ResourceUtils.getResourceString("www"));
        email.setUnderlined(true);
        www.setUnderlined(true);
        label1.setForeground(Color.BLACK);
        label2.setForeground(Color.BLACK);
        label3.setForeground(Color.BLACK);
        label4.setForeground(Color.BLACK);
        label5.setForeground(Color.BLACK);

        email.setForeground(Style.LINK_COLOR);
        www.setForeground(Style.LINK_COLOR);

        label1.setFont(font);
        label2.setFont(font);
        label3.setFont(font);
        label4.setFont(font);
        label5.setFont(font);
        email.setFont(font);
        www.setFont(font);

        FGridBagConstraints gbc1 = FGridBagLayout.getDefaultSharedConstraints();
        gbc1.gridy = 0;
        gbc1.gridx = 0;
        gbc1.gridheight = 1;
        gbc1.gridwidth = 1;
        gbc1.anchor = FGridBagConstraints.Anchor.GB_WEST;
        programInfoLabelsPanel.add(label1, gbc1);
        gbc1.gridy = 1;
        programInfoLabelsPanel.add(label2, gbc1);
        gbc1.gridy = 2;
        // bottom 10 after rows 2 and 4 splits the block into three groups: rows 0-2, rows 3-4 and
        // rows 5-6.
        gbc1.bottom = 10;
        programInfoLabelsPanel.add(label3, gbc1);
        gbc1.gridy = 3;
        gbc1.bottom = 0;
        programInfoLabelsPanel.add(label4, gbc1);
        gbc1.gridy = 4;
        gbc1.bottom = 10;
        programInfoLabelsPanel.add(label5, gbc1);
        gbc1.gridy = 5;
        gbc1.bottom = 0;
        programInfoLabelsPanel.add(email, gbc1);
        gbc1.gridy = 6;
        programInfoLabelsPanel.add(www, gbc1);
    }

    /**
     * Centres the window on the parent when the parent is showing, otherwise on the screen, and
     * then clamps it to the screen. Example: screen width 1280 with x 1000 and width 500 gives
     * 1500, which exceeds 1280, so x becomes 780. The right-edge check runs last, so a window
     * wider than the screen ends with a negative x.
     */
    private void setWindowPosition()
    {
        final Dimension me = getPreferredSize();
        final int width = me.width;
        final int height = me.height;
        final Dimension scr = getToolkit().getScreenSize();
        int x, y;

        if (getParent().isShowing()) {
            final Rectangle rc = getParent().getBounds();
            x = (rc.x + (rc.width - width) / 2);
            y = (rc.y + (rc.height - height) / 2);
        } else {
            final Dimension ss = getToolkit().getScreenSize();
            x = ((ss.width - width) / 2);
            y = ((ss.height - height) / 2);
        }

        // Check the left corner.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }

        // Check the right corner.
        if (x + width > scr.width) {
            x = scr.width - width;
        }
        if (y + height > scr.height) {
            y = scr.height - height;
        }
        setBounds(x, y, width, height);

    }

    /**
     * Every release on either glass pane closes the dialog. A release over a link also opens the
     * URI held in the resource named wwwURI or emailURI.
     */
    private final MouseListener mouseCloser = new MouseAdapter()
    {
        @Override
        public final void mouseReleased(final MouseEvent e)
        {
            if (isWebAddressPressed(e)) {
                // mouse pressed on www link
                AboutWindow.this.dispose();
                openInBrowser("wwwURI");
            } else if (isMailPressed(e)) {
                // mouse pressed on email link
                AboutWindow.this.dispose();
                openInBrowser("emailURI");
            } else {
                AboutWindow.this.dispose();
            }
        }
    };

    private void openInBrowser(final String uriResourceId)
    {
        // The resource text must be a valid URI, or URI.create throws IllegalArgumentException.
        fspmc.getGuiManager().openInBrowser(URI.create(ResourceUtils.getResourceString(uriResourceId)));
    }

    /**
     * super.dispose runs first. The owner's glass pane is then hidden and loses the closer, and
     * the ESC dispatcher is unregistered.
     */
    @Override
    public void dispose()
    {
        super.dispose();

        final Component glassPane = parent.getGlassPane();
        glassPane.setVisible(false);
        glassPane.removeMouseListener(mouseCloser);

        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(escHandler);
    }

    /**
     * Hit-tests the pointer against the www label. The label's bounds are relative to the panel,
     * so the panel's location is added to compare them with glass-pane coordinates, and all four
     * edges are exclusive. Example: panel at (80,35) with the label at (0,120) and size 150x14
     * hits for x 81 to 229 and y 156 to 168.
     */
    private boolean isWebAddressPressed(final MouseEvent e)
    {
        if (e.getComponent() != getGlassPane()) {
            return false;
        }

        final int sdX = programInfoLabelsPanel.getX();
        final int sdY = programInfoLabelsPanel.getY();

        return (www != null && (e.getX() > www.getX() + sdX) && (e.getX() < www.getX() + www.getWidth() + sdX)
                && (e.getY() > www.getY() + sdY) && (e.getY() < www.getY() + www.getHeight() + sdY));
    }

    /**
     * Applies the same exclusive-bounds test as isWebAddressPressed, but to the email label.
     */
    private boolean isMailPressed(final MouseEvent e)
    {
        if (e.getComponent() != getGlassPane()) {
            return false;
        }

        final int sdX = programInfoLabelsPanel.getX();
        final int sdY = programInfoLabelsPanel.getY();

        return (email != null && (e.getX() > email.getX() + sdX) && (e.getX() < email.getX() + email.getWidth() + sdX)
                && (e.getY() > email.getY() + sdY) && (e.getY() < email.getY() + email.getHeight() + sdY));
    }
}
