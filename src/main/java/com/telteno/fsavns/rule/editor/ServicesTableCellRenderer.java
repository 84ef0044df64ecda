/*
 * Renders a table cell as a stack of rows, each showing a direction arrow and a service name,
 * built from labels placed by hand on a null-layout panel that is handed to the inherited
 * setDelegate. On each call, setValue clears the panel and splits the cell value into
 * direction/name pairs with parseServices. It then adds two labels per pair at fixed x offsets,
 * sets the panel's preferred size from the widest name and the total height, and builds an HTML
 * tooltip from the same pairs. Rows for which the model's isSdr or isUdr is true render as an
 * empty 0x0 panel with no tooltip.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.lang.StringUtils;
import com.telteno.fsa.policy.editors.PolicyTableCellRenderer;
import com.telteno.fsavns.rule.RulesTableConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.StringTokenizer;

import javax.swing.UIManager;

@SuppressWarnings("serial")
final class
ServicesTableCellRenderer extends PolicyTableCellRenderer {
  private final Font
  monospacedFont;

  private final Font
  labelFont;

  {
    // Java runs instance initializers in textual order, so both fonts are set before the panel and
    // serviceNamePosition initializers below, and serviceNamePosition needs monospacedFont.
    labelFont
    = UIManager.getFont("Label.font");

    // Uses the label font's style and size in a monospaced face so the arrows "<=", "=>" and "<=>"
    // take the same width and stay in one column.
    monospacedFont
    = new Font("monospaced", labelFont.getStyle(), labelFont.getSize());
  }

  private final FPanel
  panel
  = new FPanel(null) {
    // Clips each child to the space left right of its x, never negative and never wider than its
    // preferred width; e.g. panel width 100, child at x 40 with preferred width 80 gets width 60.
    public void
    reshape(int x, int y, int width, int height) {
      super.reshape(x, y, width, height);
      int i = this.getComponentCount();
      while(--i >= 0) {
        final Component
        child = this.getComponent(i);
        child.setSize(
            Math.min(
                child.getPreferredSize().width,
                Math.max(width - child.getX(), 0)
            ),
            child.getHeight()
        );
      }
    }

    // Passes the colour on to every child label so the colours set on the panel cover the whole
    // cell, not just the gaps between labels.
    @Override
    public void
    setBackground(Color background) {
      super.setBackground(background);
      int i = getComponentCount();
      while(--i >= 0) {
        final Component
        child = this.getComponent(i);
        child.setBackground(background);
      }
    }

    public void
    setForeground(Color foreground) {
      super.setForeground(foreground);
      int i = this.getComponentCount();
      while(--i >= 0) {
        final Component
        child = this.getComponent(i);
        child.setForeground(foreground);
      }
    }
  };

  {
    // The panel field is already assigned here because its initializer comes before this block.
    setDelegate(panel);
  }

  ServicesTableCellRenderer(RulesEditor editor) {
    super(editor);
  }

  /**
   * The x where every name starts: 2 px margin, plus the width of the widest arrow "<=>" in the
   * monospaced font, plus a 2 px gap, so names line up whatever arrow precedes them.
   */
  private final int
  serviceNamePosition
  = 2 // const: v position offset
   + new FLabel("<=>") {{
       setFont(monospacedFont);
     }}.getPreferredSize().width
   + 2 // const: space between tokens
   ;

  protected void
  setValue() {
    // The renderer is reused for every cell, so labels left from the previous cell must be removed
    // first.
    panel.removeAll();
    final RulesPolicyTableModel
    m = (RulesPolicyTableModel)table.getModel();
    final boolean
    isEmpty = m.isSdr(this.row) || m.isUdr(this.row);
    // A null value or an isSdr/isUdr row gives a 0x0 preferred size and clears the tooltip left
    // from an earlier cell.
    if(null == this.value || isEmpty) {
      panel.setPreferredSize(new Dimension(0, 0));
      panel.setToolTipText(null);
    }
    else {
      final String[]
      services
      = parseServices(this.value);

      // Directions sit at even indexes and names at odd ones, so there are half as many entries as
      // slots; e.g. "http:in,ftp:out" gives ["in","http","out","ftp"] and a count of 2.
      final int
      servicesCount = services.length >>> 1;

      int y = 0, width = 0;
      for (int i = 0; i < servicesCount; i++) {
        String directionStr = services[i << 1];
        // Case-insensitive: "in" becomes "<=" and "out" becomes "=>". Anything else, including the
        // empty string from a token without ':', becomes "<=>".
        if(directionStr.equalsIgnoreCase("in"))
          directionStr = "<=";
        else if(directionStr.equalsIgnoreCase("out"))
          directionStr = "=>";
        else
          directionStr = "<=>";

        final FLabel
        direction = new FLabel(directionStr);

        panel.add(direction);
        direction.setLocation(2, y);
        direction.setSize(direction.getPreferredSize());
        direction.setFont(monospacedFont);

        final FLabel
        name = new FLabel(convertService(services[(i << 1) + 1]));

        panel.add(name);
        name.setLocation(serviceNamePosition, y);

        final Dimension
        nameSize = name.getPreferredSize();
        name.setSize(nameSize);
        if(width < nameSize.width)
          width = nameSize.width;

        name.setFont(labelFont);

        // Rows are stacked top to bottom, each advancing y by the name label's preferred height.
        y += name.getPreferredSize().height;
      }

      // The width covers the widest name plus the offset where names start, which already includes
      // the arrow column.
      panel.setPreferredSize(new Dimension(
        width + serviceNamePosition,
        y
      ));

      // Inside <code>, "in" and "out" are padded with &nbsp; to three characters like "<=>" so
      // names align. Entries are separated by <p>, with none after the last.
      final StringBuilder
      sb = new StringBuilder("<html><code>");

      for (int i = 0; i < servicesCount; i++) {
        final String
        direction = services[i << 1];
        if(direction.equalsIgnoreCase("out"))
          sb.append("&nbsp;=&gt;");
        else
        if(direction.equalsIgnoreCase("in"))
          sb.append("&lt;=&nbsp;");
        else
          sb.append("&lt;=&gt;");
        sb.append("&nbsp;");
        sb.append(convertService(services[(i << 1) + 1]));
        if(i < servicesCount - 1)
          sb.append("<p>");
      }
      sb.append("</code>");

      panel.setToolTipText(sb.toString());
    }
  }

  private String[]
  parseServices(Object value) {
    // A null value becomes "", which has no tokens and gives an empty array.
    final String
    servicesVar = value != null? value.toString(): "";

    final StringTokenizer
    st = new StringTokenizer(servicesVar, ",");

    final int
    tokensCount = st.countTokens();

    // Two slots per comma-separated token: direction first, then name.
    final String[]
    services = new String[tokensCount * 2];

    int i = 0;
    while(st.hasMoreTokens()) {
      final String
      service = st.nextToken();

      // Text before the first ':' is the name and text after it is the direction; e.g. "smtp:out"
      // stores "out" at i and "smtp" at i+1. A token without ':' stores two empty strings.
      final int
      separator = service.indexOf(':');
      if(separator != -1) {
        services[i + 1] = service.substring(0, separator);
        final String direction = service.substring(separator + 1);
        services[i] = direction;
      }
      else {
        services[i + 1] = "";
        services[i] = "";
      }

      i += 2;
    }
    return services;
  }

  private String
  convertService(String service) {
    // A case-insensitive match on "all" is shown as RulesTableConstants.ALL_SERVICES_STRING; any
    // other name is returned unchanged.
    if(StringUtils.toUpperCase(service).equals(
        StringUtils.toUpperCase("all"))) {
      return
      RulesTableConstants.ALL_SERVICES_STRING;
    }
    else
      return service;
  }
}
