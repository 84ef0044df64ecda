package com.telteno.fsa.extension;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBNode;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fsa.message.MessageManagerPrv;
import com.telteno.fsa.mib.MibManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

/**
 * The implementation of the {@link ExtensionManager} interface.
 */
public final class ExtensionManagerImpl implements ExtensionManager {
    private static final MessageGroup EXTENSIONS_MESSAGE_GROUP = new MessageGroup(
            ResourceUtils.getResourceString("extensionsMessageQueueName"),
            ResourceUtils.getDefaultResourceString("extensionsMessageQueueName"), "Extensions");

    // Old class names (or package prefixes) of renamed extensions and their current replacements
    private static final String[] OLD_NAMES = {"DataFellows.TelteNo.Administrator.", "DataFellows.TelteNo.AntiVirus.",
            "com.telteno.fsa.alert.editors.",
            "com.telteno.fsa.policy.editors.pki."};

    private static final String[] NEW_NAMES = {"com.telteno.fsa.", "com.telteno.fsav.", "com.telteno.fsma.alert.",
            "com.telteno.fsma.pki."};

    /**
     * true replaces a leading package prefix; false replaces only an exact class name.
     */
    private static final boolean[] IS_PACKAGE_NAME = {true, true, true,
            true};

    /**
     * The lookup runs on converted names, so entries must use current names. An old-style name
     * such as "DataFellows.TelteNo.AntiVirus.DBImporter" still matches because it converts to
     * "com.telteno.fsav.DBImporter".
     */
    private static final Set<String> OBSOLETE_EXTENSIONS = new HashSet<>(Arrays.asList(
            // Obsolete extensions
            "com.telteno.fsav.DBImporter", "com.telteno.fsav.DBWatcher",
            "com.telteno.fsa.status.editors.LocalTimeEditor", "com.telteno.fsma.pki.PKICertificateEditor",
            "com.telteno.fsma.pki.PKICertificatesEditor",

            //Extensions revoked
            "com.telteno.fsav.proxy.AVProxyServersEditor",

            "com.telteno.fsavns.securitylevel.SecurityLevelValueHandler",
            "com.telteno.fsavns.rule.editor.RuleTableInheritanceHandler",
            "com.telteno.fsfw.linux.server.securitylevel.SecurityLevelValueHandler",
            "com.telteno.fsfw.linux.server.rule.RuleTableInheritanceHandler"
    ));

    private DefaultListableBeanFactory beanFactory;

    private MibManager mibManager;

    private MessageManagerPrv messageManager;

    /**
     * Converts old extension class names to their current names.
     *
     * @param name extension class name
     * @return the correspondent name in a modern format in case it refers to a renamed extension; <code>null</code> for a
     *         <code>null</code> or empty name; otherwise the original value
     */
    static String convertOldExtensionClassNames(String name) {
        // The three rename arrays are parallel: NEW_NAMES[i] replaces OLD_NAMES[i], and
        // IS_PACKAGE_NAME[i] picks the kind of match. Adding a rule means extending all three at
        // the same index.
        AssertUtils.assertTrue(OLD_NAMES.length == NEW_NAMES.length);
        AssertUtils.assertTrue(OLD_NAMES.length == IS_PACKAGE_NAME.length);
        if (StringUtils.isNullOrEmpty(name)) {
            return null;
        }

        // Rules run in array order, and each one sees the output of the earlier ones, so one name
        // can be rewritten twice. For example, "DataFellows.TelteNo.Administrator.alert.editors.X"
        // becomes "com.telteno.fsa.alert.editors.X" by rule 0, then "com.telteno.fsma.alert.X" by
        // rule 2.
        for (int i = 0; i < OLD_NAMES.length; i++) {
            String oldName = OLD_NAMES[i];
            String newName = NEW_NAMES[i];

            if (IS_PACKAGE_NAME[i]) {
                if (name.startsWith(oldName)) {
                    // The capacity is the exact length of the rewritten name, so the builder never
                    // grows.
                    StringBuilder sb = new StringBuilder(name.length() - oldName.length() + newName.length());
                    sb.append(newName);
                    sb.append(name.substring(oldName.length()));
                    name = sb.toString();
                }
            } else {
                // For non-package entries only a whole-name match counts; a longer name that
                // merely starts with oldName is left alone.
                if (name.equals(oldName)) {
                    name = newName;
                }
            }
        }
        return name;
    }

    /**
     * Sets the beanFactory.
     *
     * @param beanFactory the bean factory to set
     */
    @Inject
    public void setBeanFactory(DefaultListableBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    /**
     * Sets the mibManager.
     *
     * @param mibManager the mibManager to set
     */
    @Inject
    public void setMibManager(MibManager mibManager) {
        this.mibManager = mibManager;
    }

    /**
     * Sets the messageManager.
     *
     * @param messageManager the messageManager to set
     */
    @Inject
    public void setMessageManager(MessageManagerPrv messageManager) {
        this.messageManager = messageManager;
    }

    /**
     * Only the bean factory is verified here; mibManager and messageManager are first used in
     * preloadExtensions and loadBean.
     */
    @PostConstruct
    public void init() {
        // Injected dependencies
        AssertUtils.checkParamIsNotNull(beanFactory);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void preloadExtensions() {
        for (MIB mib : mibManager.getMibs()) {
            preloadProductExtensions(mib);
        }
    }

    /**
     * Loads pre-loaded extension classes.
     *
     * @param mib the MIB tree.
     */
    public void preloadProductExtensions(MIB mib) {
        // A null array means the product preloads nothing.
        final String[] classes = mib.getCompany().getProduct().getProductPreloadedClasses();
        if (classes != null) {
            for (String className : classes) {
                // Obsolete classes are skipped before loading, so they are never instantiated and
                // post no error message.
                if (!isObsoleteExtension(className)) {
                    loadSessionBean(className);
                }
            }
        }
    }

    /**
     * Returns the editor class name of the MIB node. If the specified extension is obsolete this method returns <code>null</code>.
     *
     * @param mibNode The MIB node, which editor is asked.
     * @return The editor class name. May return <code>null</code> if editor is not set or if the extension is obsolete.
     */
    @Override
    public String getEditorClassName(MIBNode mibNode) {
        String editorClassName = mibNode.getEditorClassName();

        // The obsolete check uses the converted name, but the value returned is the node's
        // unconverted name. A null name passes through as null.
        if (isObsoleteExtension(editorClassName)) {
            return null;
        }

        return editorClassName;
    }

    /**
     * Returns the viewer class name of the MIB node. If the specified extension is obsolete this method returns <code>null</code>.
     *
     * @param mibNode The MIB node, which viewer is asked.
     * @return The viewer class name. May return <code>null</code> if viewer is not set or if the extension is obsolete.
     */
    @Override
    public String getViewerClassName(MIBNode mibNode) {
        String viewerClassName = mibNode.getViewerClassName();

        if (isObsoleteExtension(viewerClassName)) {
            return null;
        }

        return viewerClassName;
    }

    /**
     * Checks whether the specified extension is obsolete.
     *
     * @param extensionClassName The extension class name.
     * @return <code>true</code> if the extension is obsolete, <code>false</code> if it is not obsolete. This method returns
     *         <code>false</code> for null parameter.
     */
    private boolean isObsoleteExtension(String extensionClassName) {
        // A null or empty name converts to null, and the set holds no null, so such names count as
        // not obsolete.
        return (OBSOLETE_EXTENSIONS.contains(convertOldExtensionClassNames(extensionClassName)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object loadSessionBean(String className) {
        return loadBean(className, "session");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object loadPrototypeBean(String className) {
        return loadBean(className, "prototype");
    }

    /**
     * Loads a bean defined by a class name and a scope.
     *
     * @param className the class name.
     * @param scope     the scope.
     * @return the loaded bean.
     */
    private synchronized Object loadBean(String className, String scope) {
        // A null or empty name returns null without posting any message.
        className = convertOldExtensionClassNames(className);
        if (className == null) {
            return null;
        }

        String messageCode;

        try {
            RootBeanDefinition beanDefinition = new RootBeanDefinition(className);
            beanDefinition.setScope(scope);
            // The class is resolved through this class's loader; a missing class raises
            // ClassNotFoundException here.
            beanDefinition.resolveBeanClass(getClass().getClassLoader());
            if (scope == "prototype") {
                // Prototype scope builds a new instance on every call and registers no definition.
                return beanFactory.createBean(beanDefinition.getBeanClass());
            } else if (scope == "session") {
                // The method is synchronized, so this check and the registration cannot interleave
                // between threads. The definition is registered once under the converted name, and
                // later calls reuse it through getBean.
                if (!beanFactory.containsBeanDefinition(className)) {
                    beanFactory.registerBeanDefinition(className, beanDefinition);
                }
                return beanFactory.getBean(className);
            }
            // This is thrown inside the try, so it is caught below and reported as
            // loadingInternalError instead of reaching the caller.
            throw new IllegalArgumentException("Unknown scope: " + scope);
        } catch (ClassNotFoundException e) {
            messageCode = "cannotFindExtension";
        } catch (RuntimeException e) {
            ErrorLog.log(e);
            messageCode = "loadingInternalError";
        }

        // Both failure paths end here. They post one error in the Extensions group naming the
        // converted class, then return null.
        messageManager.addMessage(EXTENSIONS_MESSAGE_GROUP, new Message(Message.Severity.ERROR,
                ResourceUtils.getResourceString(messageCode, new Object[]{className}),
                ResourceUtils.getDefaultResourceString(messageCode, new Object[]{className})));
        return null;
    }
}
