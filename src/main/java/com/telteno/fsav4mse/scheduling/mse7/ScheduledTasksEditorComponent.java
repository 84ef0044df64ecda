/*
 * Extends the table editor component with a Copy button that is placed among the row controls.
 * getComponentById returns the button for COPY_BUTTON_ID, so ScheduledTasksEditor can attach its
 * listener and set its enabled state.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FButton;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.TableEditorComponent;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;

final class ScheduledTasksEditorComponent extends TableEditorComponent {
  /**
   * Checked before the superclass lookup in getComponentById, so this id always returns the copy
   * button.
   */
  final static int COPY_BUTTON_ID = 20;

  private final FButton copyButton = new FButton(ResourceUtils.getResourceString("copyButtonLabel"));

  ScheduledTasksEditorComponent(PropertiesStore propertiesStore) {
    super(propertiesStore);
  }

  protected Collection<? extends JComponent> createRowControls() {
    // The copy button comes second, after inherited component 3.
    return Arrays.asList(new JComponent[]{
        getComponentById(3, JComponent.class),
        copyButton,
        getComponentById(4, JComponent.class),
        getComponentById(5, JComponent.class),
        getComponentById(11, JComponent.class)
    });
  }

  public JComponent getComponentById(int componentId) {
    switch (componentId) {
      case COPY_BUTTON_ID:
        return copyButton;
      default:
        return super.getComponentById(componentId);
    }
  }

  public void setAllComponentsEnabled(boolean enabled) {
    super.setAllComponentsEnabled(enabled);

    // The copy button is switched together with the inherited components.
    copyButton.setEnabled(enabled);
  }

}
