/*
 * Builds the wizard's final page, which shows a read-only overview of the choices made on the
 * earlier pages above a rule comment field. Each time the page is shown, it fetches the text from
 * RuleWizard.getOverview. setMessage then turns that text into a grid of labels, one row per line
 * and one cell per tab-separated piece. Edits in the comment field notify the wizard so its state
 * refreshes. RuleWizard fills the field from an existing row with setComment and reads it back
 * with getComment.
 */
package com.telteno.fsavns.rule.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Summary page of wizard.
 */
final class SummaryPage extends WizardPage {

    private static final class CommentPanel extends WizardPagePanel {
        final FPanel messagePanel = new FPanel(new FGridBagLayout());
        /**
         * The overview labels live in messagePanel inside this scroll pane, so a long overview
         * scrolls instead of pushing the comment field away.
         */
        final FScrollPane sp = new FScrollPane(messagePanel);
        final FTextField commentField = new FTextField(20, 57344, "commentField");
        final FLabel commentLabel = new FLabel(ResourceUtils.getResourceString("commentLabel"));

        CommentPanel() {
            commentField.setColumns(50);
            commentLabel.setLabelFor(commentField);
            commentLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("commentFieldMnemonic"));

            // Heights scale with the label font; with a label height of 16, the preferred height
            // is 240 and the minimum is 160.
            sp.setPreferredSize(new Dimension(sp.getPreferredSize().width, 15 * commentLabel.getPreferredSize().height));
            sp.setMinimumSize(new Dimension(sp.getMinimumSize().width, 10 * commentLabel.getPreferredSize().height));
            sp.setMinimumSize(new Dimension(sp.getMinimumSize().width, 10 * commentLabel.getPreferredSize().height));

            // Spans both grid columns and takes all spare space (weights 1.0), while the label and
            // field share row 1 below it.
            controlPanel.add(sp, FGridBagLayout.getSharedConstraints(
                0,
                0,
                2,
                1,
                1.0,
                1.0,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_BOTH,
                0,
                0,
                0,
                0)
            );

            controlPanel.add(commentLabel, FGridBagLayout.getSharedConstraints(
                0,
                1,
                1,
                1,
                0.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_NONE,
                5,
                0,
                0,
                0)
            );
            controlPanel.add(commentField, FGridBagLayout.getSharedConstraints(
                1,
                1,
                1,
                1,
                1.0,
                0.0,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_HORIZONTAL,
                5,
                5,
                0,
                0)
            );
            // The last setColumns call sets the field's preferred width, so it asks for 20
            // columns.
            commentField.setColumns(20);
        }
    }

    private final CommentPanel panel = new CommentPanel();

    /**
     * Create summary page with an overview area and a comment field.
     */
    SummaryPage() {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));

        // The new document reports each insert and remove to the wizard.
        panel.commentField.setDocument(new CommentPageDocument());

        panel.helpLabel.setText(ResourceUtils.getResourceString("help"));

        add(panel, BorderLayout.CENTER);
    }

    public boolean isFinishEnabled() {
        return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
    }

    /**
     * Sets the set of messages to show on this page.
     *
     * @param msg messages, with new lines between message structures.
     */
    void setMessage(String msg) {
        // Clearing first makes repeated calls replace the overview rather than append to it; a
        // null message leaves the panel empty.
        panel.messagePanel.removeAll();

        if (msg != null) {
            // One constraints object is reused for every add, with gridx and gridy changed per
            // label.
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
            gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;
            gbc.top = 0;
            gbc.left = 5;
            gbc.bottom = 0;
            gbc.right = 0;

            // i is the current grid row and j the next column within it.
            int i = 0;
            int j = 0;

            // With delimiters returned as tokens, "A:\tB\n\nC" yields A at (0,0), B at (1,0), and
            // C at (0,2); the empty line adds no labels, and repeated tabs create no empty cells.
            StringTokenizer st = new StringTokenizer(msg, "\n\t", true);

            // Go through all elements. '\n' begins new line, other tokens are added
            // to current line.
            while (st.hasMoreElements()) {
                String token = (String)st.nextElement();

                if (token.equals("\n")) {
                    i++;
                    j = 0;
                    // Only labels on the first row get horizontal weight 1.0; from the second line
                    // on, labels take no extra width.
                    gbc.weightx = 0.0;
                    gbc.fill = FGridBagConstraints.Fill.GB_HORIZONTAL;

                } else if (!(token.equals("\t"))) {
                    gbc.gridy = i;
                    gbc.gridx = j++;
                    panel.messagePanel.add(new FLabel(token), gbc);
                }
            }

            // insert dummy panel to balance the grid vertically.
            gbc.gridy = i++;
            gbc.gridx = 0;
            // The filler's large vertical weight absorbs spare height, so the label rows stay
            // packed at the top.
            gbc.weighty = 10.0;
            gbc.fill = FGridBagConstraints.Fill.GB_BOTH;
            panel.messagePanel.add(new FPanel(), gbc);
        }

        // Re-lays out the page after its labels have been replaced.
        validate();
    }

    /**
     * @param comment new comment for summary
     */
    void setComment(String comment) {
        panel.commentField.setText(comment);
    }

    /**
     * @return comment that user entered for rule
     */
    String getComment() {
        // Returned untrimmed, exactly as typed.
        return panel.commentField.getText();
    }

    /**
     * Show overview of selected values.
     */
    public void show() {
        // Rebuilt on every show, so going back and changing an earlier page shows up here; the
        // cast requires the wizard window to be a RuleWizard.
        setMessage(((RuleWizard) getWizard().getWindow()).getOverview());
        super.show();
    }

    /**
     * Document for comment field.
     */

    final class CommentPageDocument extends FPlainDocument {
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            // Skipped when getWizard() returns null.
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }

        public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
            super.insertString(offs, text, attributes);
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }
    }
}
