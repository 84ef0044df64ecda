/*
 * Provides the shared base for wizard pages that edit one scheduled task, binding value editors to
 * TaskSetting keys over a shared TaskSettings store. A subclass builds its content in
 * createMainPanel, usually by making titled panels with createTitledPanel, filling them through
 * the add methods and placing them with addAllPanels. Each add method records its editor in
 * settingToValueEditor. Every edit is written into the settings at once and the editor is then
 * reloaded from them. updateTaskSettings reloads all editors, and saveTaskSettings copies every
 * editor's value back. createUi must be called after construction to lay out the optional help
 * text and the main panel.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

abstract class ScheduledTaskWizardPage extends WizardPage {

  /**
   * The concrete page class, used as the key for every resource lookup here: title, help, labels,
   * check box texts and error messages.
   */
  protected final Class<? extends ScheduledTaskWizardPage> pageClazz;
  protected final ScheduledTaskWizard wizard;
  protected final FspmcApi fspmc;
  /**
   * Supplies the links placed next to combo boxes and opens the table value editor when one is
   * clicked.
   */
  private final SettingValuesEditor settingValuesEditor;
  /**
   * Settings store shared with the wizard; editors write into it on each change and are refreshed
   * from it.
   */
  private final TaskSettings settings;
  /**
   * Titled panels in creation order; addAllPanels adds them to the page in this order.
   */
  private final List<FPanel> panels = new ArrayList<FPanel>();
  private final Map<String, FPanel> nameToPanel = new HashMap<String, FPanel>();
  /**
   * Per panel name, the editors that enableControls switches; only addCheckBox and addComboBox put
   * editors here.
   */
  private final Map<String, List<ValueEditor>> panelToValueEditors = new HashMap<String, List<ValueEditor>>();

  /**
   * Every editor created by an add method, keyed by its setting; adding the same setting twice
   * keeps only the last editor.
   */
  protected Map<TaskSetting, ValueEditor> settingToValueEditor = new HashMap<TaskSetting, ValueEditor>();

  protected ScheduledTaskWizardPage(final Class<? extends ScheduledTaskWizardPage> pageClazz,
                                    final ScheduledTaskWizard wizard,
                                    final FspmcApi fspmc,
                                    final SettingValuesEditor valuesEditor,
                                    final TaskSettings settings) {
    // The title comes from the concrete class's "title" resource, so each subclass needs that key.
    super(new FGridBagLayout(), null, ResourceUtils.getResourceString(pageClazz, "title"));
    this.pageClazz = pageClazz;
    this.wizard = wizard;
    this.fspmc = fspmc;
    this.settingValuesEditor = valuesEditor;
    this.settings = settings;
  }

  /**
   * Kept out of the constructor because calling the abstract createMainPanel there would run
   * subclass code before the subclass's own fields are set.
   */
  protected void createUi() {
    createStandardPageControls();
  }

  protected abstract FPanel createMainPanel();

  private void createStandardPageControls() {
    // Help is optional; when it is absent or empty, grid row 0 stays empty and the main panel
    // still goes in row 1.
    final String helpText = ResourceUtils.getOptionalResourceString(pageClazz, "help");
    if (!StringUtils.isNullOrEmpty(helpText)) {
      add(new HelpText(helpText), FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 10, 0, 0));
    }

    // Weights of 1.0 in both directions with fill BOTH let the main panel take all space left over
    // by the help text.
    add(createMainPanel(), FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 10, 10, 0, 0));
  }

  protected GUIManagerPrv getGuiManager() {
    return fspmc.getGuiManager();
  }

  void initFromTaskSettings() {
    updateTaskSettings();
  }

  final void updateTaskSettings() {
    // Only settings that have an editor are reloaded; other values in the store are not touched.
    for (final TaskSetting setting : settingToValueEditor.keySet()) {
      updateValueEditor(setting);
    }
  }

  protected final String getSetting(final TaskSetting setting) {
    return settings.getSetting(setting);
  }

  protected final void setSetting(final TaskSetting setting, final String value) {
    settings.setSetting(setting, value);
  }

  protected final PolicyRestriction getRestriction(final TaskSetting setting) {
    return settings.getRestriction(setting);
  }

  protected final String getValueVisualRepresentation(final TaskSetting setting) {
    return settings.getValueVisualRepresentation(setting);
  }

  protected void saveTaskSettings() {
    // The change listener already writes each edit as it happens; this writes the current value of
    // every editor at once, in map order.
    for (final Map.Entry<TaskSetting, ValueEditor> taskSettingValueEditorEntry : settingToValueEditor.entrySet()) {
      final ValueEditor valueEditor = taskSettingValueEditorEntry.getValue();
      settings.setSetting(taskSettingValueEditorEntry.getKey(), valueEditor.getValue().getValue());
    }
  }

  public void help() {
  }

  protected FPanel createTitledPanel(final String name, final String titleId) {
    // Panel names must be unique; a second call with the same name throws IllegalArgumentException
    // before anything is created.
    if (nameToPanel.containsKey(name)) {
      throw new IllegalArgumentException("Panel with such name already exists");
    }

    final FPanel panel = new FPanel(new FGridBagLayout());
    panel.setBorder(new FTitledBorder(ResourceUtils.getResourceString(pageClazz, titleId), TitledBorder.DEFAULT_JUSTIFICATION));

    // Registering the panel in all three collections, with an empty editor list, lets addCheckBox,
    // addComboBox and enableControls find it later by name.
    panels.add(panel);
    nameToPanel.put(name, panel);
    panelToValueEditors.put(name, new ArrayList<ValueEditor>());

    return panel;
  }

  /**
   * Puts the label in column 0 and the editor in column 1, both in row 0, so each panel holds one
   * such field. The editor joins no panel's editor list, so enableControls does not switch it.
   */
  protected ValueEditor addMainTextField(final FPanel panel, final String resourceId, final TaskSetting setting) {
    final ValueEditor valueEditor = createValueEditor(setting, true, null);

    panel.add(UiResourceUtils.createLabelFromResources(pageClazz, valueEditor.getComponent(), resourceId), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    panel.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));

    settingToValueEditor.put(setting, valueEditor);

    return valueEditor;
  }

  /**
   * Same as addCheckBox, but it takes the panel itself, uses a left inset of 0, and records the
   * editor in no panel's editor list.
   */
  protected ValueEditor addMainCheckBox(final FPanel panel,
                                        final int yPos,
                                        final int xWidth,
                                        final String resourceId,
                                        final TaskSetting setting) {
    // Check boxes store their state as the strings "0" and "1", so the setting must be of integer
    // type.
    checkSettingHasIntegerType(setting);
    // The check box text is read from resourceId and becomes the first element of the options
    // array.
    final Object[] checkBoxOptions = getCheckBoxOptions(ResourceUtils.getResourceString(pageClazz, resourceId));
    final ValueEditor valueEditor = createValueEditor(setting, false, checkBoxOptions);

    panel.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(0, yPos, xWidth, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));
    settingToValueEditor.put(setting, valueEditor);
    return valueEditor;
  }

  /**
   * panelName must be a panel made earlier by createTitledPanel; the editor also joins that
   * panel's list so enableControls can switch it.
   */
  protected ValueEditor addCheckBox(final String panelName, final int yPos, final int xWidth, final String resourceId, final TaskSetting setting) {
    checkSettingHasIntegerType(setting);
    final Object[] checkBoxOptions = getCheckBoxOptions(ResourceUtils.getResourceString(pageClazz, resourceId));
    final ValueEditor valueEditor = createValueEditor(setting, false, checkBoxOptions);

    getPanelByName(panelName).add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(0, yPos, xWidth, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 10, 0, 0));
    panelToValueEditors.get(panelName).add(valueEditor);
    settingToValueEditor.put(setting, valueEditor);
    return valueEditor;
  }

  private void checkSettingHasIntegerType(final TaskSetting setting) {
    // type 0 is the integer SNMP type
    if (setting.getType() != 0) {
      throw new IllegalArgumentException("Setting " + setting + " is not of integer type");
    }
  }

  protected ValueEditor addComboBox(final String panelName, final int yPos, final String resourceId, final TaskSetting setting) {
    final ValueEditor valueEditor = createValueEditor(setting, true, null);
    final JComponent editorComponent = valueEditor.getComponent();

    final FPanel panel = getPanelByName(panelName);
    // Row yPos gets the label in column 0, the editor in column 1 and the link to the table editor
    // in column 2. An empty panel in column 3 with x weight 1.0 takes the spare width, which keeps
    // the first three at the left.
    panel.add(UiResourceUtils.createLabelFromResources(pageClazz, editorComponent, resourceId), FGridBagLayout.getSharedConstraints(0, yPos, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 10, 0, 0));
    panel.add(editorComponent, FGridBagLayout.getSharedConstraints(1, yPos, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 5, 0, 0));
    panel.add(createTableEditLink(setting), FGridBagLayout.getSharedConstraints(2, yPos, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 15, 0, 0));
    panel.add(new FPanel(), FGridBagLayout.getSharedConstraints(3, yPos, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));

    if (panelName != null) {
      panelToValueEditors.get(panelName).add(valueEditor);
    }

    settingToValueEditor.put(setting, valueEditor);

    return valueEditor;
  }

  private ValueEditor createValueEditor(final TaskSetting setting, final boolean useUnicode, final Object[] checkboxOnOffValues) {
    // Text fields and combo boxes pass useUnicode true and no options; check boxes pass false
    // together with the {text, off, on} array.
    final ValueEditor editor = ValueEditor.getEditor(setting.getType(), false, false, useUnicode, checkboxOnOffValues);
    editor.addValueChangeListener(new ValueChangeListener() {
      public void valueChanged(final ValueChangeEvent event) {
        // Writes the edit into the settings first and then reloads the editor, so it shows the
        // value and restriction that the settings now hold.
        settings.setSetting(setting, editor.getValue().getValue());
        updateValueEditor(setting);
      }
    });
    return editor;
  }

  private Link createTableEditLink(final TaskSetting setting) {
    // Clicking the link opens the settings values editor for this setting.
    final Link link = settingValuesEditor.getLinkToEditor(setting);
    link.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        settingValuesEditor.editValues(setting);
      }
    });
    return link;
  }

  private void updateValueEditor(final TaskSetting setting) {
    // The setting must already have an editor in settingToValueEditor. The value is rebuilt from
    // the setting's type, its stored string and its restriction.
    final ValueEditor valueEditor = settingToValueEditor.get(setting);
    valueEditor.setValue(SnmpVar.createSnmpVar(setting.getType(), settings.getSetting(setting), settings.getRestriction(setting)), settings.getRestriction(setting));
    valueEditor.setDefault(false);
  }

  private Object[] getCheckBoxOptions(final String name) {
    // Off is "0" and on is "1", both of type 0, which matches what isCheckBoxEnabled and
    // toggleCheckBox test.
    final SnmpVar offValue = SnmpVar.createSnmpVar(0, "0");
    final SnmpVar onValue = SnmpVar.createSnmpVar(0, "1");
    return new Object[]{name, offValue, onValue};
  }

  private FPanel getPanelByName(final String panelName) {
    return nameToPanel.get(panelName);
  }

  protected void enableControls(final boolean isEnabled, final Set<String> panelNames) {
    // Each name must be one made by createTitledPanel. Labels, check boxes, combo boxes and links
    // placed directly in the panel are switched, then every editor listed for it; other
    // components, such as the filler panels, are left as they are.
    for (final String panelName : panelNames) {
      final FPanel panel = nameToPanel.get(panelName);
      for (final Component component : panel.getComponents()) {
        if (component instanceof JLabel || component instanceof JCheckBox || component instanceof JComboBox || component instanceof Link) {
          component.setEnabled(isEnabled);
        }
      }
      for (final ValueEditor valueEditor : panelToValueEditors.get(panelName)) {
        valueEditor.setEnabled(isEnabled);
      }
    }
  }

  protected Set<String> getAllPanelNames() {
    // A read-only view of the live key set, so panels created later also appear in it.
    return Collections.unmodifiableSet(nameToPanel.keySet());
  }

  protected void addAllPanels(final FPanel panel) {
    // Adds the titled panels in creation order. The final empty panel, with both weights 1.0,
    // takes the spare height so the titled panels stay at the top.
    for (final FPanel settingPanel : panels) {
      panel.add(settingPanel, FGridBagLayout.getSharedConstraints(0, -1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 0, 0, 0));
    }
    panel.add(new FPanel(), FGridBagLayout.getSharedConstraints(0, -1, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
  }

  protected boolean isCheckBoxEnabled(final ValueEditor valueEditor) {
    // True only for "1"; "0" or any other string counts as unchecked.
    return valueEditor.getValue().getValue().equals("1");
  }

  /**
   * Shows the first error that applies and returns false. For example, an empty value shows the
   * not-specified message, "-5" shows the negative message, and "0" passes.
   */
  protected boolean checkIntSetting(final TaskSetting setting, final String settingNotSpecifiedErrorId, final String settingIsNegativeErrorId) {
    final ValueEditor valueEditor = settingToValueEditor.get(setting);
    final String value = valueEditor.getValue().getValue();
    if (StringUtils.isNullOrEmpty(value)) {
      getGuiManager().showErrorMessage(ResourceUtils.getResourceString(pageClazz, settingNotSpecifiedErrorId));
      return false;
    }
    if (Integer.parseInt(value) < 0) {
      getGuiManager().showErrorMessage(ResourceUtils.getResourceString(pageClazz, settingIsNegativeErrorId));
      return false;
    }
    return true;
  }

  @Override
  public boolean isFinishEnabled() {
    // In edit mode Finish is allowed on every page; otherwise the parent's rule decides.
    return wizard.isEditMode() || super.isFinishEnabled();
  }

  protected void toggleCheckBox(final ValueEditor valueEditor) {
    final SnmpVar value = valueEditor.getValue();
    String valueStr = value.getValue();
    // "1" becomes "0", and any other string becomes "1". The restriction of the current value is
    // carried into the new one.
    valueStr = valueStr.equals("1") ? "0" : "1";
    valueEditor.setValue(SnmpVar.createSnmpVar(0, valueStr, value.getPolicyRestriction()), null);
  }

  protected boolean isFsav4MseVersion8() {
    // The version is judged only by whether the settings offer
    // DETECT_DISALLOWED_FILES_INSIDE_ARCHIVES, so this method and the next always return opposite
    // results.
    return settings.isAvailable(TaskSetting.DETECT_DISALLOWED_FILES_INSIDE_ARCHIVES);
  }

  protected boolean isFsav4MsePriorVersion8() {
    return !settings.isAvailable(TaskSetting.DETECT_DISALLOWED_FILES_INSIDE_ARCHIVES);
  }

}
