package com.telteno.fspmc.ui.av;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspmc.ui.av.summary.FunctionCall;

/**
 * A GUI mode link that is shown only while a condition holds: the link is visible when the
 * condition's function call gives Boolean.TRUE.
 */
public final class ConditionalLink implements GuiModeItem {

    private final GuiModeLink link;
    private final FunctionCall condition;

    public ConditionalLink(GuiModeLink link, FunctionCall condition) {
        AssertUtils.checkParamIsNotNull(link);
        AssertUtils.checkParamIsNotNull(condition);
        this.link = link;
        this.condition = condition;
    }

    public GuiModeLink getLink() {
        return link;
    }

    /**
     * Refreshes the link itself, then shows or hides it by the condition.
     */
    public void update() {
        link.update();
        updateVisibility();
    }

    /**
     * Shows the link when the condition is true, hides it otherwise.
     */
    public void updateVisibility() {
        link.setVisible(condition.getBooleanValue());
    }

    public void dispose() {
        link.dispose();
    }
}
