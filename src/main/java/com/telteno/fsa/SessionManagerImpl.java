package com.telteno.fsa;

import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.spring.remoting.httpinvoker.HttpAuthenticationException;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainTreeOperationException;
import com.telteno.fsa.extension.ExtensionManager;
import com.telteno.fsa.mib.MibLoadingException;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.status.StatusManager;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspms.api.FspmsInstanceInfo;
import com.telteno.fspms.api.httpclients.credential.FspmsUserRealm;
import com.telteno.fspms.api.users.Users;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.userdetails.User;

/**
 * The session manager of the console.
 *
 * <p>Properties come in three layers: values for this run (command line), saved values
 * (lib/Administrator.properties) and defaults (DefaultPropertyValues.properties), read in that
 * order. The maps come from the application's {@link AppSessionPropertiesHandler}, which also saves
 * the saved values. Server location properties (ServerLocationPropertyNames.lst) are kept per
 * location, under the name with the suffix of the current location.
 *
 * <p>A session is started from the login parameters: it connects to the server, checks the API
 * versions, decides whether the user may change anything, loads the MIBs, the preloaded extensions
 * and the domain tree, and tells the session listeners how far it got.
 */
public class SessionManagerImpl implements SessionManagerPrv, BeanFactoryAware {

    /**
     * The handler is looked up by name: the application registers itself under this name, which
     * hides the in-memory handler defined under the same name.
     */
    private static final String PROPERTIES_HANDLER_BEAN_NAME = "appSessionPropertiesHandler";

    private BeanFactory beanFactory;

    /**
     * Guards the property maps and the server location.
     */
    private final Object propertiesLock = new Object();

    private AppSessionPropertiesHandler propertiesHandler = null;
    private ServerLocationPropertiesMap temporaryProperties = new ServerLocationPropertiesMap(new HashMap<String, String>());
    private ServerLocationPropertiesMap persistentProperties = new ServerLocationPropertiesMap(new HashMap<String, String>());
    private ServerLocationDefaultPropertiesMap defaultProperties = new ServerLocationDefaultPropertiesMap(
            new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>());
    private ServerLocation serverLocation = null;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<SessionListener>();

    private volatile Session session = NullSession.NULL_SESSION;

    /**
     * Keeps one OID registration at a time; MIBs are reloaded from the update thread as well.
     */
    private final Object mibLoadingLock = new Object();

    private volatile File fsaHome = null;

    private File tempDirectory = null;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    // ---- properties

    @Override
    public void initSessionProperties(File fsaHome) {
        this.fsaHome = fsaHome;
        AppSessionPropertiesHandler handler =
                beanFactory.getBean(PROPERTIES_HANDLER_BEAN_NAME, AppSessionPropertiesHandler.class);
        Map<String, String> defaults = handler.getAppDefaultProperties();
        if (defaults == null) {
            ErrorLog.log("DefaultPropertyValues.properties is missing");
            defaults = new HashMap<String, String>();
        }
        // Read once and kept: the handler saves this very map, and reads the file again (into a
        // new map) whenever it is asked for it.
        Map<String, String> persistent = handler.getAppPersistentProperties();
        Map<String, String> temporary = handler.getAppTemporaryProperties();
        synchronized (propertiesLock) {
            propertiesHandler = handler;
            temporaryProperties = new ServerLocationPropertiesMap(temporary);
            persistentProperties = new ServerLocationPropertiesMap(persistent);
            defaultProperties = new ServerLocationDefaultPropertiesMap(defaults, persistent, temporary);
            applyServerLocation();
        }
    }

    @Override
    public String getProperty(String name) {
        synchronized (propertiesLock) {
            return lookUp(name);
        }
    }

    @Override
    public String getDefaultPropertyValue(String name) {
        synchronized (propertiesLock) {
            return defaultProperties.get(name);
        }
    }

    /**
     * A value for this run would hide the new value, so it is dropped.
     */
    @Override
    public void setProperty(String name, String value) {
        String oldValue;
        String newValue;
        synchronized (propertiesLock) {
            oldValue = lookUp(name);
            temporaryProperties.remove(name);
            if (value == null) {
                persistentProperties.remove(name);
            } else {
                persistentProperties.put(name, value);
            }
            newValue = lookUp(name);
        }
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    @Override
    public void setTempProperty(String name, String value) {
        String oldValue;
        String newValue;
        synchronized (propertiesLock) {
            oldValue = lookUp(name);
            if (value == null) {
                temporaryProperties.remove(name);
            } else {
                temporaryProperties.put(name, value);
            }
            newValue = lookUp(name);
        }
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    @Override
    public void removeProperty(String name) {
        String oldValue;
        String newValue;
        synchronized (propertiesLock) {
            oldValue = lookUp(name);
            temporaryProperties.remove(name);
            persistentProperties.remove(name);
            newValue = lookUp(name);
        }
        propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(name, listener);
    }

    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(name, listener);
    }

    @Override
    public void saveProperties() {
        AppSessionPropertiesHandler handler;
        synchronized (propertiesLock) {
            handler = propertiesHandler;
        }
        if (handler != null) {
            handler.savePersistentProperties();
        }
    }

    @Override
    public void setServerLocation(ServerLocation serverLocation) {
        synchronized (propertiesLock) {
            this.serverLocation = serverLocation;
            applyServerLocation();
        }
    }

    /**
     * Caller holds propertiesLock.
     */
    private String lookUp(String name) {
        String value = temporaryProperties.get(name);
        if (value == null) {
            value = persistentProperties.get(name);
        }
        if (value == null) {
            value = defaultProperties.get(name);
        }
        return value;
    }

    /**
     * Caller holds propertiesLock.
     */
    private void applyServerLocation() {
        temporaryProperties.setServerLocation(serverLocation);
        persistentProperties.setServerLocation(serverLocation);
        defaultProperties.setServerLocation(serverLocation);
    }

    /**
     * A location must be an http or https URL with a host and, if it names one, a valid port.
     */
    @Override
    public boolean checkServerLocation(ServerLocation serverLocation) {
        String location = serverLocation.getServerLocationName();
        if (location == null || location.trim().length() == 0) {
            getGuiManager().showWarningMessage(ResourceUtils.getResourceString("serverLocationMissing"));
            return false;
        }
        boolean valid;
        try {
            URL url = new URL(location.trim());
            valid = ("https".equalsIgnoreCase(url.getProtocol()) || "http".equalsIgnoreCase(url.getProtocol()))
                    && url.getHost() != null && url.getHost().length() > 0
                    && (url.getPort() == -1 || (url.getPort() > 0 && url.getPort() <= 65535));
        } catch (MalformedURLException ex) {
            valid = false;
        }
        if (!valid) {
            getGuiManager().showWarningMessage(ResourceUtils.getResourceString("invalidServerLocation", location));
        }
        return valid;
    }

    // ---- session

    @Override
    public void startSession(SessionParams sessionParams) throws SessionStartException {
        endSession();

        ServerLocation location = sessionParams.getServerLocation();
        setServerLocation(location);
        String serverUrl = location.getServerLocationName();
        String userName = sessionParams.getUserName();
        // The session is current before any session bean is created: they read its server URL.
        session = new SessionImpl(location.toString(), serverUrl, userName);

        fireSessionStarts();
        boolean started = false;
        try {
            fireSessionStartStatusUpdate(ResourceUtils.getResourceString("startStatus.connecting", serverUrl));
            getBean(FspmsUserRealm.class).setUserCredentials(userName, new String(sessionParams.getPassword()));

            FspmsInstanceInfo fspmsInstanceInfo = getBean(FspmsInstanceInfo.class);
            new ServerApiVersionChecker(serverUrl).checkIfApiVersionCompatible(fspmsInstanceInfo);
            FscVersion pmsVersion = fspmsInstanceInfo.getVersion();
            fireSessionStartConnectedToPms(pmsVersion);

            if (!isAdministrator(userName)) {
                session.setReadOnly();
            }

            fireSessionStartStatusUpdate(ResourceUtils.getResourceString("startStatus.loadingMibs"));
            loadMibsAndRegisterOids();

            fireSessionStartStatusUpdate(ResourceUtils.getResourceString("startStatus.loadingExtensions"));
            getBean(ExtensionManager.class).preloadExtensions();

            fireSessionStartStatusUpdate(ResourceUtils.getResourceString("startStatus.loadingDomainTree"));
            getBean(DomainManager.class).loadDomainTree();
            started = true;
        } catch (HttpAuthenticationException ex) {
            throw authenticationFailed(ex);
        } catch (NewerPmsRequiredException ex) {
            throw new SessionStartException(
                    ResourceUtils.getDefaultResourceString("newerPmsRequired", ex.getRequiredApiVersion(), ex.getCurrentVersion()),
                    ex,
                    ResourceUtils.getResourceString("newerPmsRequired", ex.getRequiredApiVersion(), ex.getCurrentVersion()));
        } catch (NewerPmcRequiredException ex) {
            // Its message is the server's API version.
            throw new SessionStartException(
                    ResourceUtils.getDefaultResourceString("newerPmcRequired", ex.getMessage()), ex,
                    ResourceUtils.getResourceString("newerPmcRequired", ex.getMessage()));
        } catch (MibLoadingException ex) {
            throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
        } catch (DomainTreeOperationException ex) {
            throw new SessionStartException(ex.getMessage(), ex, ex.getLocalizedMessage());
        } catch (MalformedURLException ex) {
            throw new SessionStartException(
                    ResourceUtils.getDefaultResourceString("invalidServerLocation", serverUrl), ex,
                    ResourceUtils.getResourceString("invalidServerLocation", serverUrl));
        } catch (RemoteAccessException ex) {
            if (ex.getCause() instanceof HttpAuthenticationException) {
                throw authenticationFailed(ex);
            }
            throw new SessionStartException(
                    ResourceUtils.getDefaultResourceString("cannotConnect", ex), ex,
                    ResourceUtils.getResourceString("cannotConnect", ex));
        } catch (RuntimeException ex) {
            ErrorLog.log(ex);
            throw new SessionStartException(
                    ResourceUtils.getDefaultResourceString("internalError", ex), ex,
                    ResourceUtils.getResourceString("internalError", ex));
        } finally {
            // Whatever went wrong (a SessionStartException from the version check included), the
            // half-started session is ended: the listeners hear sessionEnds and its beans go.
            if (!started) {
                endSessionAfterFailure();
            }
        }

        fireSessionStarted();
    }

    private SessionStartException authenticationFailed(Exception cause) {
        return new SessionStartException(ResourceUtils.getDefaultResourceString("authenticationFailed"), cause,
                ResourceUtils.getResourceString("authenticationFailed"));
    }

    private void endSessionAfterFailure() {
        try {
            endSession();
        } catch (RuntimeException ex) {
            ErrorLog.log(ex);
        }
    }

    /**
     * An administrator has all the authorities of {@link Users#ADMIN_ROLE}. A user whose account
     * cannot be read (e.g. the server does not show the accounts to this user) is not one.
     */
    private boolean isAdministrator(String userName) {
        try {
            for (User user : getBean(Users.class).getUsers()) {
                if (user.getUsername().equals(userName)) {
                    return user.getAuthorities().containsAll(Users.ADMIN_ROLE);
                }
            }
        } catch (RemoteAccessException ex) {
            ErrorLog.log(ex);
        } catch (AccessDeniedException ex) {
            // not allowed to read the accounts
        }
        return false;
    }

    /**
     * Tells the listeners first, while the session can still be read, then disposes it: its
     * threads are stopped and its beans destroyed.
     */
    @Override
    public void endSession() {
        Session endingSession = session;
        if (endingSession == NullSession.NULL_SESSION) {
            return;
        }
        try {
            fireSessionEnds();
        } finally {
            session = NullSession.NULL_SESSION;
            endingSession.dispose();
        }
    }

    @Override
    public Session getSession() {
        return session;
    }

    /**
     * Without a session nothing may be changed.
     */
    @Override
    public boolean isReadOnlyMode() {
        Session current = session;
        return current == NullSession.NULL_SESSION || current.isReadOnly();
    }

    @Override
    public void setSessionUser(String userName) {
        session.setUserName(userName);
        for (SessionListener listener : sessionListeners) {
            listener.sessionUserChanged();
        }
    }

    @Override
    public void loadMibsAndRegisterOids() throws MibLoadingException {
        synchronized (mibLoadingLock) {
            getBean(MibManager.class).loadMibs();
            StatusManager statusManager = getBean(StatusManager.class);
            statusManager.openOidRegistration();
            try {
                statusManager.registerOids();
                getGuiManager().registerOids();
            } finally {
                statusManager.closeOidRegistration();
            }
        }
    }

    @Override
    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    @Override
    public void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    private void fireSessionStarts() {
        for (SessionListener listener : sessionListeners) {
            listener.sessionStarts();
        }
    }

    private void fireSessionStartStatusUpdate(String message) {
        for (SessionListener listener : sessionListeners) {
            listener.sessionStartStatusUpdate(message);
        }
    }

    private void fireSessionStartConnectedToPms(FscVersion pmsVersion) {
        for (SessionListener listener : sessionListeners) {
            listener.sessionStartConnectedToPms(pmsVersion);
        }
    }

    private void fireSessionStarted() {
        for (SessionListener listener : sessionListeners) {
            listener.sessionStarted();
        }
    }

    private void fireSessionEnds() {
        for (SessionListener listener : sessionListeners) {
            listener.sessionEnds();
        }
    }

    // ---- environment

    @Override
    public File getFsaHome() {
        return fsaHome;
    }

    /**
     * A folder of its own in the system's temporary folder, made on first use.
     */
    @Override
    public synchronized File getTempDirectory() {
        if (tempDirectory == null) {
            try {
                tempDirectory = Files.createTempDirectory("fspmc").toFile();
                tempDirectory.deleteOnExit();
            } catch (IOException ex) {
                throw new IllegalStateException("cannot create a temporary folder", ex);
            }
        }
        return tempDirectory;
    }

    /**
     * The default locale when the console's texts are translated into its language (this class's
     * strings are looked for in it), otherwise English.
     */
    @Override
    public Locale getSupportedLocale() {
        Locale locale = Locale.getDefault();
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(SessionManagerImpl.class.getName(), locale,
                    SessionManagerImpl.class.getClassLoader(),
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            if (locale.getLanguage().length() > 0 && locale.getLanguage().equals(bundle.getLocale().getLanguage())) {
                return locale;
            }
        } catch (MissingResourceException ex) {
            ErrorLog.log(ex);
        }
        return Locale.ENGLISH;
    }

    private GUIManagerPrv getGuiManager() {
        return getBean(GUIManagerPrv.class);
    }

    private <T> T getBean(Class<T> type) {
        return beanFactory.getBean(type);
    }
}
