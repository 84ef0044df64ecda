package com.telteno.fspmc.ui;

import com.telteno.common.lang.IntegerUtils;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Abstract base class for custom actions.
 */
public abstract class AbstractCustomAction extends AbstractAction implements CustomAction
{

    /**
     * Default constructor.
     */
    protected AbstractCustomAction()
    {
        super();
    }

    /**
     * Constructor with key value.
     */
    protected AbstractCustomAction(final String name)
    {
        super(name);
    }

    /**
     * Constructor with key value and icon.
     */
    protected AbstractCustomAction(final String name, final Icon icon)
    {
        super(name, icon);
    }

    /**
     * Constructor with key value, small icon, large icon and description.
     */
    protected AbstractCustomAction(final String name, final Icon smallIcon, final Icon largeIcon,
            final String description)
    {
        // AbstractAction(name, icon) stores the icon under Action.SMALL_ICON.
        super(name, smallIcon);
        // The literal "SwingLargeIconKey" is the value of Action.LARGE_ICON_KEY.
        putValue("SwingLargeIconKey", largeIcon);
        putValue(Action.SHORT_DESCRIPTION, description);
    }

    /**
     * Constructor with key value, small icon, large icon, description and long description.
     */
    protected AbstractCustomAction(final String name, final Icon smallIcon, final Icon largeIcon,
            final String description, final String longDescription)
    {
        // Each longer constructor chains to the next shorter one, so every value set by the
        // shorter constructors is present too.
        this(name, smallIcon, largeIcon, description);
        // The literal "LongDescription" is the value of Action.LONG_DESCRIPTION.
        putValue("LongDescription", longDescription);
    }

    /**
     * Constructor with key value, small icon, large icon, description, long description and
     * targets.
     */
    protected AbstractCustomAction(final String name, final Icon smallIcon, final Icon largeIcon,
            final String description, final String longDescription, final int targets)
    {
        this(name, smallIcon, largeIcon, description, longDescription);
        // Action values are Objects, so the int is stored boxed.
        putValue("TARGETS", IntegerUtils.asInteger(targets));
    }

    /**
     * Constructor with key value, small icon, large icon, description, long description,
     * installation view name, tool tip text and targets.
     */
    protected AbstractCustomAction(final String name, final Icon smallIcon, final Icon largeIcon,
            final String description, final String longDescription, final String installationViewName,
            final String tooltipText, final int targets)
    {
        this(name, smallIcon, largeIcon, description, longDescription, targets);
        putValue("InstallView.Name", installationViewName);
        putValue("Tooltip", tooltipText);
    }

    /**
     * Constructor with key value, small icon, large icon, description, long description,
     * installation view name, tool tip text, targets and mnemonic.
     */
    protected AbstractCustomAction(final String name, final Icon smallIcon, final Icon largeIcon,
            final String description, final String longDescription, final String installationViewName,
            final String tooltipText, final int targets, final int mnemonic)
    {
        this(name, smallIcon, largeIcon, description, longDescription, installationViewName, tooltipText, targets);
        // Action.MNEMONIC_KEY expects an Integer key code.
        putValue(Action.MNEMONIC_KEY, IntegerUtils.asInteger(mnemonic));
    }
}
