/*
 * Edits an SnmpVar either by picking from a list of choices or through a field supplied by a
 * subclass. Each setValue call picks the mode: a PolicyChoice restriction fills the combo, and any
 * other restriction shows the field. The constructor wires the EditorComponent with its choice
 * model and renderer, and registers this object as the combo's action listener and as its own
 * value-change listener, so every fired change clears the default flag. getValue builds a new
 * SnmpVar from whichever component is active, carrying over the restriction and property maps of
 * the last value set. Typing can be coalesced by a single-shot timer into one change event, and
 * saveValueBeingEdited flushes a pending one at once.
 */
package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FListCellRenderer;
import com.telteno.common.awt.FTimer;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;

abstract class ComponentValueEditor extends ValueEditor implements ValueChangeListener, ActionListener {

    /**
     * Last value given to setValue or setValueInternal. getValue reads its restriction, validity
     * flag and property maps, but always returns a newly built SnmpVar rather than this object.
     */
    private SnmpVar value;
    /**
     * True only while setValue fills the combo, so actionPerformed ignores the action events
     * caused by programmatic selection.
     */
    private boolean internalSelect = false;

    protected final EditorComponent editorComponent;

    /**
     * Coalesces typing into one change event. The constructor turns off repeats, and
     * fireValueChangedLater restarts it on each edit, pushing the deadline back each time.
     */
    private final Timer delayedValueChangeEventSender = new FTimer();
    /**
     * Event most recently sent by the timer. It stays null until the timer first fires, and
     * textValueNeedsToBeUpdated compares against it while the timer is running.
     */
    private ValueChangeEvent delayedValueChangeEvent = null;

    protected ComponentValueEditor(int snmpType, boolean inPlace) {
        super(snmpType);

        // Abstract and called from this constructor, so subclass field initializers have not run
        // yet; FieldEditor therefore assigns its text field inside the component it creates here.
        editorComponent = createEditorComponent(inPlace);

        // Overridable, so FieldEditor can supply a model that checks items against its default
        // restriction.
        editorComponent.setChoiceModel(createChoiceModel());

        editorComponent.setChoiceRenderer(new PolicyChoiceRenderer());

        editorComponent.addChoiceListener(this);

        // Listening to itself means every fireValueChanged, whether from the timer, the combo or a
        // save, runs valueChanged and clears the default flag.
        addValueChangeListener(this);

        delayedValueChangeEventSender.setRepeats(false);
        delayedValueChangeEventSender.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Built when the timer fires, so the event carries the text after the last
                // keystroke. It is stored before firing so textValueNeedsToBeUpdated can compare
                // against it.
                delayedValueChangeEvent = new ValueChangeEvent(ComponentValueEditor.this, getValue());
                fireValueChanged(delayedValueChangeEvent);
            }
        });
    }

    protected abstract EditorComponent createEditorComponent(boolean inPlace);

    protected PolicyChoiceModel createChoiceModel() {
        return new PolicyChoiceModel();
    }

    public JComponent getComponent() {
        return editorComponent;
    }

    public void setAlignment(int i) {
        editorComponent.setAlignment(i);
    }

    public SnmpVar getValue() {
        // Fallbacks for a choice that is not an SnmpVar, such as the two-space placeholder
        // EditorComponent adds to an empty list: empty text, no visible value, valid.
        String textValue = "";
        String visibleValue = null;
        boolean valid = true;
        Map<String, Object> properties = null;
        Map<String, Object> tempProperties = null;

        if (editorComponent.isUseChoices()) {
            final Object item = editorComponent.getSelectedChoice();

            if (item instanceof SnmpVar) {
                final SnmpVar var = (SnmpVar) item;
                textValue = var.getValue();
                visibleValue = var.getVisibleValue();
                valid = var.getValidValue();
                properties = var.getProperties();
                tempProperties = var.getTempProperties();
            }
        } else {
            textValue = getFieldValue();
            // With no stored value the result counts as valid; otherwise the stored flag is reused
            // as is and is not recomputed from the typed text.
            valid = value == null || value.getValidValue();
            if (value != null) {
                properties = value.getProperties();
                tempProperties = value.getTempProperties();
            }
        }

        return createSnmpVar(textValue, visibleValue, valid, properties, tempProperties);
    }

    protected SnmpVar createSnmpVar(String value,
                                    String visibleValue,
                                    boolean valid,
                                    Map<String,Object> properties,
                                    Map<String,Object> tempProperties) {
        // With no stored value, the restriction and both property maps are dropped even if the
        // caller passed maps. Only the type, text, visible value and validity are kept.
        if (this.value == null) {
            return SnmpVar.createSnmpVar(snmpType, value, null, visibleValue, valid, null, null);

        } else {
            // The restriction always comes from the stored value, never from the selected choice.
            return SnmpVar.createSnmpVar(snmpType, value, this.value.getPolicyRestriction(), visibleValue,
                    valid, properties, tempProperties);
        }
    }

    /**
     * Default for editors whose field carries no text; FieldEditor and IntEditor override it.
     */
    protected String getFieldValue() {
        return "";
    }

    /**
     * Stores the value without touching either component; IntEditor uses this to skip the choice
     * or field switching in setValue.
     */
    protected final void setValueInternal(SnmpVar value) {
        this.value = value;
    }

    /**
     * defaultRestriction is not read here. FieldEditor overrides this method to keep it for its
     * choice model's acceptability check.
     */
    public void setValue(SnmpVar value, PolicyRestriction defaultRestriction) {
        setValueInternal(value);
        final PolicyRestriction restriction = value != null ? value.getPolicyRestriction() : null;
        if (restriction instanceof PolicyChoice) {
            final PolicyChoice choiceRestriction = (PolicyChoice) restriction;
            final int choicesCount = choiceRestriction.size();
            final SnmpVar[] choices = new SnmpVar[choicesCount];

            for (int i = 0; i < choicesCount; i++) {
                choices[i] = choiceRestriction.choiceAt(i);
            }

            // Raised around the fill so the combo's own action events do not fire a value change;
            // finally lowers it even if setChoices throws.
            setInternalSelect(true);
            try {
                editorComponent.setChoices(choices, value);
            } finally {
                setInternalSelect(false);
            }
        } else {
            // The field is shown before its text is set. value may be null here, so setFieldValue
            // must accept null (FieldEditor writes an empty string).
            editorComponent.setField();
            setFieldValue(value);
        }
    }

    protected abstract void setFieldValue(SnmpVar value);

    /**
     * Error takes precedence over default, and default over enabled. For example, an error on a
     * default value gives TEXT_REDDEN_INHERITED_COLOR; a plain enabled value gives TEXT_COLOR; a
     * disabled one gives null.
     */
    protected Color getContextColor() {
        return isError() ? (isDefault() ? TEXT_REDDEN_INHERITED_COLOR : TEXT_REDDEN_COLOR) :
                (isDefault() ? TEXT_INHERITED_COLOR : (isEnabled() ? TEXT_COLOR : null));
    }

    public void setDefault(boolean isDefault) {
        super.setDefault(isDefault);
        // Each of these three setters reapplies the foreground after changing the base state,
        // because getContextColor reads error, default and enabled together.
        editorComponent.setComponentForeground(getContextColor());
    }

    public final void setError(boolean isError) {
        super.setError(isError);
        editorComponent.setComponentForeground(getContextColor());
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editorComponent.setComponentForeground(getContextColor());
    }

    public void setEditable(boolean editable) {
        editorComponent.setComponentEditable(editable);
    }

    public void requestFocus() {
        editorComponent.requestFocus();
    }

    void setInternalSelect(boolean internalSelect) {
        this.internalSelect = internalSelect;
    }

    boolean isInternalSelect() {
        return internalSelect;
    }

    /**
     * With coalescing on, each call restarts the timer so a single event follows the last edit,
     * and the default flag is cleared at once instead of waiting for that event. Otherwise the
     * event fires right away.
     */
    protected void fireValueChangedLater() {
        if (isCoalesceTyping()) {
            delayedValueChangeEventSender.restart();
            setDefault(false);
        } else {
            fireValueChanged();
        }
    }

    public void saveValueBeingEdited() {
        super.saveValueBeingEdited();
        // A pending timer is stopped and the change fired now, so saving in mid-typing does not
        // lose the last edit or send a second, late event.
        if (isCoalesceTyping() && delayedValueChangeEventSender.isRunning()) {
            delayedValueChangeEventSender.stop();
            fireValueChanged();
        }
    }    

    protected boolean textValueNeedsToBeUpdated(final String newValue, final String currentValue) {
        // While an event is pending, the new text is compared with the value in the last event the
        // timer sent, not with the component's text. It falls back to a plain comparison when
        // coalescing is off, the timer is idle or no event has been sent.
        if (isCoalesceTyping() && delayedValueChangeEventSender.isRunning()) {
            // The field is read once, so the null check and the use see the same event.
            final ValueChangeEvent event = delayedValueChangeEvent;
            if (event != null) {
                return ObjectUtils.notEqual(newValue, event.getValue().getValue());
            }
        }
        return ObjectUtils.notEqual(newValue, currentValue);
    }

    public void actionPerformed(ActionEvent e) {
        // Fires for user picks in the combo and for IntEditor's checkbox, which also registers
        // this editor. It is skipped while setValue is filling the list.
        if (!isInternalSelect()) {
            fireValueChanged();
        }
    }

    public void valueChanged(ValueChangeEvent event) {
        setDefault(false);
    }

    /**
     * @return <code>true</code> if the context menu for the text component is enabled.
     */
    public boolean isTextComponentContextMenuEnabled() {
        return editorComponent.isTextComponentContextMenuEnabled();
    }

    /**
     * Enables or disables the text component context menu.
     *
     * @param enabled enables the text component context menu. When enabled, right mouse click on text component will
     *                show editing menu in addition to the popup menu.
     */
    public void setTextComponentContextMenuEnabled(boolean enabled) {
        editorComponent.setTextComponentContextMenuEnabled(enabled);
    }

    protected void layoutComponent() {
        editorComponent.doLayoutComponent();
    }

    /**
     * Shows each choice as its toString text and colors it by validity, acceptability and editor
     * state. It draws its own dashed focus rectangle.
     */
    private final class PolicyChoiceRenderer extends FListCellRenderer {
        private boolean cellHasFocus;

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean cellHasFocus) {
            // An index below zero is the combo's closed display cell. When both UiUtils checks
            // pass, that cell is never drawn as selected.
            if (index < 0 && UiUtils.isOnVistaOrServer2008() && UiUtils.isWindowsThemeActive()) {
                selected = false;
            }
            super.getListCellRendererComponent(list, value == null ? null : value.toString(), index, selected, cellHasFocus);
            // Calls the superclass setter directly, so the computed color is always applied and
            // the guard in the override below is skipped.
            super.setForeground(getForeground(list, index, selected));
            setBackground(getBackground(list, selected));
            // Parsed as cellHasFocus || (combo focused && index < 0), so the display cell shows
            // the focus rectangle whenever the combo itself holds focus.
            this.cellHasFocus = cellHasFocus || editorComponent.isChoiceComponentFocusOwner() && index < 0;
            return this;
        }

        /**
         * Unselected cells get null here, and null is passed on to setBackground as is.
         */
        private Color getBackground(final JList list, final boolean selected) {
            if (selected) {
               return (KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == list) ?
                       Style.SELECTION_ACTIVE_BACKGROUND_COLOR : Style.SELECTION_INACTIVE_BACKGROUND_COLOR;
            }
            return null;
        }

        /**
         * Red tones mark an item when the editor is in error (display cell only), the item is
         * invalid, or the model rejects it. For example, a rejected item that is selected in the
         * open list gets TEXT_REDDEN_SELECTED_COLOR, while in the display cell it gets one of the
         * two combobox variants depending on the default flag. Items that are not SnmpVar, such as
         * the placeholder, keep TEXT_COLOR.
         */
        private Color getForeground(final JList list, final int index, final boolean selected) {
            final PolicyChoiceModel model = (PolicyChoiceModel) list.getModel();
            Color foreground = TEXT_COLOR;
            final Object objectItem = (index == -1) ? model.getSelectedItem() : model.getElementAt(index);
            if (objectItem instanceof SnmpVar) {
                final SnmpVar item = (SnmpVar) objectItem;
                if ((ComponentValueEditor.this.isError() && index == -1) ||
                        !item.isValid() ||
                        !model.isAcceptable(item)) {
                    if (selected) {
                        if (index == -1) {
                            foreground = ComponentValueEditor.this.isDefault() ?
                                    TEXT_REDDEN_SELECTED_INHERITED_COMBOBOX_COLOR : TEXT_REDDEN_SELECTED_COMBOBOX_COLOR;
                        } else {
                            foreground = TEXT_REDDEN_SELECTED_COLOR;
                        }
                    } else {
                        foreground = ComponentValueEditor.this.isDefault() ? TEXT_REDDEN_INHERITED_COLOR : TEXT_REDDEN_COLOR;
                    }
                } else {
                    if (selected && index != -1) {
                        // Normal colors are wrapped in ReplaceableColor so later calls to the
                        // guarded setForeground may still replace them.
                        foreground = new ReplaceableColor(UIManager.getColor("ComboBox.selectionForeground"));
                    } else {
                        if (ComponentValueEditor.this.isDefault()) {
                            foreground = new ReplaceableColor(TEXT_INHERITED_COLOR);
                        } else if (ComponentValueEditor.this.isEnabled()) {
                            foreground = new ReplaceableColor(TEXT_COLOR);
                        } else {
                            foreground = new ReplaceableColor(UIManager.getColor("ComboBox.disabledForeground"));
                        }
                    }
                }
            }
            return foreground;
        }

        /**
         * Replaces the current foreground only when it is null or a ReplaceableColor, so other
         * colors set on this renderer survive setForeground calls made elsewhere.
         */
        public void setForeground(Color c) {
            final Color foreground = getForeground();
            if (foreground == null || foreground instanceof ReplaceableColor) {
                super.setForeground(c);
            }
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (cellHasFocus) {
                final int imageOffset = getLabelStart();
                g.setColor(Color.BLACK);
                // The dashed rectangle starts where the text begins, so it surrounds the label and
                // leaves out any icon.
                BasicGraphicsUtils.drawDashedRect(g, imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
            }
        }

        /**
         * Text offset is the icon width plus the icon-text gap minus one, and never less than the
         * icon width. For example, a 16-pixel icon with gap 4 gives 19. It is 0 with no icon, a
         * zero-width icon or null text.
         */
        private int getLabelStart() {
            Icon icon = getIcon();
            if (icon != null && icon.getIconWidth() > 0 && getText() != null) {
                return icon.getIconWidth() + Math.max(0, getIconTextGap() - 1);
            } else {
                return 0;
            }
        }
    }

    /**
     * Marks foreground colors that the renderer's setForeground is allowed to overwrite.
     */
    private static class ReplaceableColor extends ColorUIResource {

        ReplaceableColor(final Color c) {
            super(c);
        }

    }

}
