package com.telteno.fspmc.ui;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fsa.SessionAdapter;
import com.telteno.fsa.SessionListener;
import com.telteno.fspmc.FspmcApi;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.border.Border;

public final class StartupSplashWindow extends FDialog {

    private final FspmcApi fspmc;
    /**
     * Starts as a single space rather than empty so its preferred height is one text line when
     * `addStatusLabel` sizes it; `sessionStarts` resets it to the same value.
     */
    private final FLabel statusLabel = new FLabel(" ");
    private final FPanel labelsPanel;
    private final SessionListener sessionListener;

    private final Font mainFont;

    public StartupSplashWindow(FspmcApi fspmc) {
        super("startupSplashWindow",
                fspmc.getGuiManager().getMainWindow(),
                fspmc.getGuiManager().getMessageBoxTitle(), true, Dialog.ModalityType.MODELESS);

        this.fspmc = fspmc;
        setUndecorated(true);
        getRootPane().setWindowTitleBar(null);
        setBackground(Color.WHITE);

        ImageIcon logoIcon = Style.getCommonIcon("splash-screen.png", true);

        String defaultFontName = fspmc.getGuiManager().getDefaultFontSpec().getName();
        mainFont = new Font(defaultFontName, Font.BOLD, 12);
        Font smallFont = new Font(defaultFontName, Font.PLAIN, 11);

        FLabel logo = new FLabel(logoIcon);
        logo.setOpaque(true);
        setContentPane(logo);
        // Read after the logo became the content pane, so this width is what the logo makes the
        // dialog, and the labels are fitted against it below.
        Dimension me = getPreferredSize();
        int width = (int)me.getWidth();

        // The panel goes into the layered pane, not the content pane, so it paints over the logo
        // at an absolute position; nothing lays it out, which is why its size and location are set
        // by hand further down.
        labelsPanel = new FPanel(new FGridBagLayout());
        labelsPanel.setOpaque(false);
        FLabel label1 = new FLabel(ResourceUtils.getResourceString(AboutWindow.class, "fsaversion",
            new Object[]{FscVersion.versionOf(ClassUtils.thisClass())}));
        FLabel label2 = new FLabel(ResourceUtils.getResourceString(AboutWindow.class, "copyright"));
        FLabel label3 = new FLabel(ResourceUtils.getResourceString(AboutWindow.class, "rights"));

        label1.setForeground(Color.BLACK);
        label2.setForeground(Color.BLACK);
        label3.setForeground(Color.BLACK);

        label1.setFont(mainFont);
        label2.setFont(smallFont);
        label3.setFont(smallFont);

        Border border = BorderFactory.createEmptyBorder(0, 10, 0, 0);
        label2.setBorder(border);
        label3.setBorder(border);

        // Rows 0, 2 and 3 are used here; row 1 is left free for the server version label that
        // `showPmsVersion` inserts once a connection is made.
        labelsPanel.add(label1,
            FGridBagLayout.getSharedConstraints(0, 0, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
            FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        labelsPanel.add(label2,
            FGridBagLayout.getSharedConstraints(0, 2, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
            FGridBagConstraints.Fill.GB_NONE, 1, 0, 0, 0));
        labelsPanel.add(label3,
            FGridBagLayout.getSharedConstraints(0, 3, 2, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
            FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

        getLayeredPane().add(labelsPanel, JLayeredPane.POPUP_LAYER);

        // Must run before the label panel is positioned, because it fixes the window bounds from
        // the preferred size.
        setWindowPosition();
        // Depends on `mainFont` already being assigned above, since `addStatusLabel` derives its
        // font from it.
        addStatusLabel(logo);

        labelsPanel.setSize(labelsPanel.getPreferredSize());
        int labelsPanelX = 80;

        // keep the labels inside the window with a small right margin
        if (labelsPanelX + labelsPanel.getWidth() + 5 > width) {
            // For example, a 400-pixel window and a 350-pixel panel give 80 + 350 + 5 = 435, which
            // exceeds 400, so x becomes 400 - 350 - 5 = 45.
            labelsPanelX = width - labelsPanel.getWidth() - 5;
        }

        labelsPanel.setLocation(labelsPanelX, 40);

        // The listener is kept in a field so `dispose` can remove exactly this instance.
        fspmc.getSessionManager().addSessionListener(sessionListener = new SessionAdapter() {

            @Override
            public void sessionStarts() {
                statusLabel.setText(" ");
                setVisible(true);
            }

            @Override
            public void sessionStartStatusUpdate(String startStatus) {
                showStatusInfo(startStatus);
            }

            @Override
            public void sessionStartConnectedToPms(final FscVersion pmsVersion) {
                showPmsVersion(pmsVersion);
            }

            @Override
            public void sessionEnds() {
                // The window is not hidden here; it only swaps in the disconnect message.
                showStatusInfo(ResourceUtils.getResourceString("disconnectingOnFailure"));
            }
        });
    }

    /**
     * Places the status label at a fixed point over the logo, as wide as the logo minus 40 and one
     * text line tall, in the drag layer above the label panel's popup layer.
     */
    private void addStatusLabel(final FLabel logo) {

        statusLabel.setHorizontalAlignment(FLabel.LEFT);
        statusLabel.setForeground(Color.BLACK);
        statusLabel.setFont(mainFont.deriveFont(Font.PLAIN, 11f));
        getLayeredPane().add(statusLabel, JLayeredPane.DRAG_LAYER);
        int x             = 90;
        int y             = 151;
        Rectangle bounds  = new Rectangle(x, y, logo.getPreferredSize().width - 40,
            statusLabel.getPreferredSize().height);
        statusLabel.setBounds(bounds);
    }

    /**
     * Centres the window on the parent when the parent is showing, otherwise on the screen, then
     * clamps it onto the screen. E.g. a 500x300 window on a 1920x1080 screen with no visible
     * parent lands at (710, 390); a parent at x = -100 and 400 wide gives x = -150, clamped to 0.
     */
    private void setWindowPosition() {
        Dimension me = getPreferredSize();
        int width = (int)me.getWidth();
        int height = (int)me.getHeight();

        int x, y;
        Dimension scr = getToolkit().getScreenSize();

        if (getParent().isShowing()) {
            Rectangle rc = getParent().getBounds();
            x = rc.x + (rc.width - width)/2;
            y = rc.y + (rc.height - height)/2;
        } else {
            Dimension ss = getToolkit().getScreenSize();
            x = (ss.width - width)/2;
            y = (ss.height - height)/2;
        }

        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }

        if (x + width > scr.width) {
            x = scr.width - width;
        }

        if (y + height > scr.height) {
            y = scr.height - height;
        }

        setBounds(x, y, width, height);
    }

    /**
     * Null or empty text is ignored, so the previous status stays up. The text is set and painted
     * synchronously inside the event-queue call, so the change is visible before the caller
     * continues.
     */
    public void showStatusInfo(final String statusString) {
        if (!StringUtils.isNullOrEmpty(statusString)) {
            EventQueueUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    statusLabel.setText(statusString);
                    statusLabel.paintImmediately(
                            new Rectangle(0, 0, statusLabel.getWidth(), statusLabel.getHeight()));
                }
            });
        }
    }

    private void showPmsVersion(final FscVersion version) {
        String fspmsVersionInfo = ResourceUtils.getResourceString(
            AboutWindow.class, "fspmsVersion", new Object[]{version});
        FLabel fspmsVersionLabel = new FLabel(fspmsVersionInfo);
        fspmsVersionLabel.setForeground(Color.BLACK);
        fspmsVersionLabel.setOpaque(false);
        fspmsVersionLabel.setHorizontalAlignment(FLabel.CENTER);
        fspmsVersionLabel.setFont(mainFont);

        labelsPanel.add(fspmsVersionLabel,
            FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 0.0, 0.0,
            FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        labelsPanel.setSize(labelsPanel.getPreferredSize());
        labelsPanel.validate();

        EventQueueUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                labelsPanel.paintImmediately(
                    new Rectangle(0, 0, labelsPanel.getWidth(), labelsPanel.getHeight()));
            }
        });
    }

    @Override
    public void dispose() {
        // Removing the listener stops the session manager from reshowing or updating this window
        // at a later session start.
        fspmc.getSessionManager().removeSessionListener(sessionListener);
        super.dispose();
    }
}
