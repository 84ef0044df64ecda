/*
 * Base panel for policy editors that maps integer component ids to Swing components and builds the
 * PolicyEditorComponent operations on that lookup. Subclasses supply only getComponentById.
 * Visibility, enabling, text and action listener calls look up the component and act on it by its
 * type, doing nothing for unknown ids or unsupported types. The remaining interface methods are
 * empty, so subclasses override only what they use, and revalidateAndRepaint refreshes the whole
 * panel.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FList;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiUtils;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;

import java.awt.LayoutManager;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public abstract class AbstractPolicyEditorComponent extends FPanel implements PolicyEditorComponent {
  public AbstractPolicyEditorComponent(final LayoutManager layout) {
    super(layout);
  }

  public <T extends JComponent> T getComponentById(final int componentId, final Class<T> klass) {
    // Class.cast passes a null lookup through as null and throws ClassCastException when the
    // component is not of the requested type.
    return klass.cast(getComponentById(componentId));
  }

  /**
   * May return null for an id this editor lacks; every caller in this class tolerates that.
   */
  protected abstract JComponent getComponentById(int componentId);

  public void init(final boolean isReadOnlyMode) {
    // Nothing to do.
  }

  public void setComponentVisible(final int componentId, final boolean visible) {
    // Requesting JComponent means the cast cannot fail, since the lookup already returns a
    // JComponent.
    final JComponent component = getComponentById(componentId, JComponent.class);
    
    if (component != null) {
      component.setVisible(visible);
    }
  }

  public void setComponentEnabled(final int componentId, final boolean enabled) {
    final JComponent component = getComponentById(componentId, JComponent.class);
    
    if (component != null) {
      component.setEnabled(enabled);
    }
  }

  /**
   * Empty, so a subclass that wants bulk enabling must override it; setComponentEnabled is not
   * called for each id.
   */
  public void setAllComponentsEnabled(final boolean enabled) {
    // Nothing to do.
  }

  public void setComponentText(final int componentId, final String text) {
    final JComponent component = getComponentById(componentId, JComponent.class);

    // instanceof is false for null, so a missing id falls through every branch. MultiLineLabel is
    // reached only for components that are not buttons, labels or text components.
    if (component instanceof AbstractButton) {
      ((AbstractButton) component).setText(text);
    }
    else if (component instanceof JLabel) {
      ((JLabel) component).setText(text);
    }
    else if (component instanceof JTextComponent) {
      ((JTextComponent) component).setText(text);
    }
    else if (component instanceof MultiLineLabel) {
      ((MultiLineLabel) component).setText(text);
    }
  }

  public void addActionListener(final int componentId, final ActionListener listener) {
    final JComponent component = getComponentById(componentId, JComponent.class);

    // Only these five types take the listener. For any other component, such as a plain panel, the
    // listener is dropped without error, and if a component matches more than one branch the first
    // branch wins.
    if (component instanceof AbstractButton) {
      ((AbstractButton) component).addActionListener(listener);
    }
    else if (component instanceof FList) {
      ((FList) component).addActionListener(listener);
    }
    else if (component instanceof FTable) {
      ((FTable) component).addActionListener(listener);
    }
    else if (component instanceof JComboBox) {
      ((JComboBox) component).addActionListener(listener);
    }
    else if (component instanceof JTextField) {
      ((JTextField) component).addActionListener(listener);
    }
  }

  public void removeActionListener(final int componentId, final ActionListener listener) {
    final JComponent component = getComponentById(componentId, JComponent.class);

    // Mirrors addActionListener's type checks, so a listener added to a component can be removed
    // from it.
    if (component instanceof AbstractButton) {
      ((AbstractButton) component).removeActionListener(listener);
    }
    else if (component instanceof FList) {
      ((FList) component).removeActionListener(listener);
    }
    else if (component instanceof FTable) {
      ((FTable) component).removeActionListener(listener);
    }
    else if (component instanceof JComboBox) {
      ((JComboBox) component).removeActionListener(listener);
    }
    else if (component instanceof JTextField) {
      ((JTextField) component).removeActionListener(listener);
    }
  }

  public void setValueEditor(final JComponent editor, final boolean fillVertically) {
    // Nothing to do.
  }

  public void setRange(final String minDefValue, final String maxDefValue, final boolean useTwoLine) {
    // Nothing to do.
  }

  public void setEditable(final boolean editable) {
    // Nothing to do.
  }

  public void setMinimumVisibleRowCount(final int rowCount) {
    // Nothing to do.
  }

  public void revalidateAndRepaint() {
    UiUtils.revalidateAndRepaint(this);
  }

  public void setRestrictionEditor(final JComponent restrictionEditor) {
    // Nothing to do.
  }

  public void removeRestrictionEditor() {
    // Nothing to do.
  }
}
