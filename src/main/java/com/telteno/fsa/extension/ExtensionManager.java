package com.telteno.fsa.extension;

import DataFellows.TelteNo.mib.MIBNode;

/**
 * Manages extensions.
 */
public interface ExtensionManager {
    /**
     * Creates all preloaded extension objects.
     */
    void preloadExtensions();

    /**
     * Loads renewable extension object. Every time when the extension object is requested for object scope it is loaded (created) by
     * this method.
     *
     * @param className The extension class name.
     * @return The newly created extension object. If the class loading is failed, <code>null</code> is returned.
     */
    Object loadPrototypeBean(String className);

    /**
     * Loads persistent extension object. If the extension object has been loaded it is unchanged and returned.
     *
     * @param className The extension class name.
     * @return The loaded or created extension object. If the class loading is failed, <code>null</code> is returned.
     */
    Object loadSessionBean(String className);

    /**
     * Returns the editor class name of the MIB node. If the specified extension is obsolete this method returns <code>null</code>.
     *
     * @param mibNode The MIB node, which editor is asked.
     * @return The editor class name. May return <code>null</code> if editor is not set or if the extension is obsolete.
     */
    String getEditorClassName(MIBNode mibNode);

    /**
     * Returns the viewer class name of the MIB node. If the specified extension is obsolete this method returns <code>null</code>.
     *
     * @param mibNode The MIB node, which viewer is asked.
     * @return The viewer class name. May return <code>null</code> if viewer is not set or if the extension is obsolete.
     */
    String getViewerClassName(MIBNode mibNode);
}
