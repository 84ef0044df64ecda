/*
 * Holds the string keys for menu commands, grouped by menu, each value being a menu name, a dot
 * and an item name. No two constants share a value, so a key maps back to exactly one constant,
 * and the View.Mode. prefix is the only value meant to be extended.
 */
package com.telteno.fsa.ui;

public final class ActionCommands {
    /**
     * The private constructor, together with the final class, keeps this a holder of constants
     * that is never instantiated.
     */
    private ActionCommands() {}

    //keys for File menu commands
    public static final String FILE_DISCARD_POLICIES_COMMAND = "File.DiscardChanges";
    /**
     * Constant names and values do not always match: FILE_DISCARD_POLICIES_COMMAND above holds
     * "File.DiscardChanges", so search by value when tracing where a key is handled.
     */
    public static final String FILE_DISTRIBUTE_POLICIES_COMMAND = "File.Distribute";
    public static final String FILE_EXPORT_POLICY_COMMAND = "File.ExportPolicy";
    public static final String FILE_EXIT_COMMAND = "File.Exit";
    //keys for Edit menu commands
    public static final String EDIT_CUT_COMMAND = "Edit.Cut";
    public static final String EDIT_COPY_COMMAND = "Edit.Copy";
    public static final String EDIT_PASTE_COMMAND = "Edit.Paste";
    public static final String EDIT_DELETE_COMMAND = "Edit.Delete";
    public static final String EDIT_IMPORT_AD_DOMAINS_COMMAND = "Edit.ImportAdDomains";
    public static final String EDIT_AUTODISCOVER_HOSTS_COMMAND = "Edit.Autodiscover";
    public static final String EDIT_PUSH_INSTALL_COMMAND = "Edit.PushInstall";
    public static final String EDIT_IMPORT_NEW_HOSTS_COMMAND = "Edit.ImportNewHosts";
    public static final String EDIT_NEW_DOMAIN_COMMAND = "Edit.NewDomain";
    public static final String EDIT_NEW_HOST_COMMAND = "Edit.NewHost";
    public static final String EDIT_PROPERTIES_COMMAND = "Edit.Properties";

    public static final String EDIT_FIND_COMMAND = "Edit.Find";

    /**
     * The MsgEdit prefix keeps these keys apart from the Edit keys with the same item name, so
     * "MsgEdit.Cut" never equals "Edit.Cut".
     */
    public static final String EDIT_CUT_MESSAGE_COMMAND = "MsgEdit.Cut";
    public static final String EDIT_COPY_MESSAGE_COMMAND = "MsgEdit.Copy";
    public static final String EDIT_DELETE_MESSAGE_COMMAND = "MsgEdit.DeleteMsg";
    public static final String EDIT_DELETE_MESSAGE_TAB_COMMAND = "MsgEdit.DeleteTab";

    //keys for View menu commands
    public static final String VIEW_MESSAGES_COMMAND = "View.Message";
    public static final String VIEW_OPEN_ON_NEW_MESSAGES_COMMAND = "View.OnNewMessages";
    /**
     * This is a prefix, not a full key. The trailing dot means a suffix is appended to form one
     * key per mode, so such keys must be matched with startsWith instead of equals.
     */
    public static final String VIEW_OTHER_MODE_COMMAND_PREFIX = "View.Mode.";

    //keys for Navigation menu commands
    public static final String NAVIGATION_BACK_COMMAND = "Navigation.Back";
    public static final String NAVIGATION_FORWARD_COMMAND = "Navigation.Forward";
    public static final String NAVIGATION_PARENT_DOMAIN_COMMAND = "Navigation.ParentDomain";
    
    //keys for Refresh menu commands
    public static final String REFRESH_ALL_COMMAND = "Refresh.All";
    
    //keys for Tools menu commands
    public static final String TOOLS_CHANGE_PASSPHRASE_COMMAND = "Tools.ChangePassphrase";
    public static final String TOOLS_INSTALLATION_PACKAGES_COMMAND = "Tools.InstPack";
    public static final String TOOLS_REPORTING_COMMAND = "Tools.Reporting";
    public static final String TOOLS_PREFERENCES_COMMAND = "Tools.Preferences";
    public static final String TOOLS_EXPORT_KEYS_COMMAND = "Tools.ExportKeys";
    public static final String TOOLS_REPLACE_KEYS_COMMAND = "Tools.ReplaceKeys";
    /**
     * Here too the value differs from the name: USERS_MANAGEMENT maps to "Tools.UserManager", and
     * SERVER_CONFIGURATION on the next line maps to "Tools.ServerManager".
     */
    public static final String TOOLS_USERS_MANAGEMENT_COMMAND = "Tools.UserManager";
    public static final String TOOLS_SERVER_CONFIGURATION_COMMAND = "Tools.ServerManager";
    public static final String TOOLS_CHANGE_USER_PASSWORD_COMMAND = "Tools.ChangeUserPassword";
    
    
    //keys for Help menu
    public static final String HELP_CONTENTS_COMMAND = "Help.Contents";
    public static final String HELP_DOWNLOAD_SOFTWARE_COMMAND = "Help.Downloads";
    public static final String HELP_CONTACT_INFO_COMMAND = "Help.ContactInfo";
    public static final String HELP_ABOUT_COMMAND = "Help.About";
    public static final String HELP_REGISTER_COMMAND = "Help.Register";
}
