package com.telteno.fspmc.ui.av;

import com.telteno.common.lang.AssertUtils;
import com.telteno.fspmc.ui.av.summary.FunctionCall;

import javax.swing.Icon;

/**
 * An icon that applies only while a condition holds, for summary rows that pick the first
 * applying icon of a list.
 */
public final class ConditionalIcon {

    private final Icon icon;
    private final FunctionCall condition;

    public ConditionalIcon(Icon icon, FunctionCall condition) {
        AssertUtils.checkParamIsNotNull(condition);
        this.icon = icon;
        this.condition = condition;
    }

    /**
     * Returns the icon when the condition's function call gives Boolean.TRUE, otherwise null.
     */
    public Icon getIcon() {
        return condition.getBooleanValue() ? icon : null;
    }
}
