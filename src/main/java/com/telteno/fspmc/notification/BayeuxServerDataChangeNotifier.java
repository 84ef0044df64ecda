/*
 * Bridges a CometD Bayeux client session to registered ServerDataChangeListener objects.
 * handshake() attaches listeners to the handshake and subscribe meta channels, then starts the
 * handshake. A successful handshake runs an unsubscribe/subscribe on /notifications/dataChange in
 * one batch and stores the client id in a cookie. When the server confirms that subscription, the
 * subscribed flag is set under subscriptionLock, which releases threads waiting in
 * waitForEventFlowEstablished. Each data message is mapped to an FspmsDataChangeEvent and passed
 * to every listener, and most events that this same client caused are skipped.
 */
package com.telteno.fspmc.notification;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.ThreadUtils;
import com.telteno.fspms.api.httpclients.apache.CookieStoreAdapter;
import com.telteno.fspms.api.notification.FspmsDataChangeEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.cometd.bayeux.Channel;
import org.cometd.bayeux.Message;
import org.cometd.bayeux.client.ClientSession;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.bayeux.client.ClientSessionChannel.MessageListener;

/**
 * Informs attached components about server data changes by using Bayeux protocol.
 */
public class BayeuxServerDataChangeNotifier implements ServerDataChangeNotifier {
    final private ClientSession bayeuxClientSession;
    final private CookieStoreAdapter cookieStoreAdapter;

    /**
     * Guards subscribed: waitForEventFlowEstablished waits on this monitor and
     * SubscriptionListener notifies it. No code in this class resets subscribed to false once it
     * is set.
     */
    final private Object subscriptionLock = new Object();
    private boolean subscribed = false;

    final private MessageListener handshakeListener;
    final private MessageListener subscriptionListener;
    final private MessageListener notificationChannelListener;

    /**
     * Copy-on-write, so listeners can be added or removed from other threads while
     * NotificationChannelListener iterates over a snapshot of the list.
     */
    final private List<ServerDataChangeListener> serverDataChangeListeners =
            new CopyOnWriteArrayList<ServerDataChangeListener>();

    public BayeuxServerDataChangeNotifier(ClientSession bayeuxClientSession, CookieStoreAdapter cookieStoreAdapter) {
        this.bayeuxClientSession = bayeuxClientSession;
        this.cookieStoreAdapter = cookieStoreAdapter;

        this.handshakeListener = new HandshakeListener();
        this.subscriptionListener = new SubscriptionListener();
        this.notificationChannelListener = new NotificationChannelListener();
    }

    /**
     * Runs after construction. Both meta-channel listeners are attached before handshake() is
     * called, so they are in place before the handshake and subscribe replies arrive.
     */
    @PostConstruct
    public void handshake() {
        bayeuxClientSession.getChannel(Channel.META_HANDSHAKE).addListener(handshakeListener);
        bayeuxClientSession.getChannel(Channel.META_SUBSCRIBE).addListener(subscriptionListener);
        bayeuxClientSession.handshake();
    }

    /**
     * Blocks the caller until the dataChange subscription is confirmed. The loop checks the flag
     * again after each wakeup, and the method returns at once if the confirmation came earlier.
     */
    @Override
    public void waitForEventFlowEstablished() {
        synchronized (subscriptionLock) {
            while (!subscribed) {
                ThreadUtils.waitWithoutInterruption(subscriptionLock);
            }
        }
    }

    @Override
    public void addFspmsDataChangeListener(ServerDataChangeListener listener) {
        // Null is rejected, but duplicates are not: a listener added twice is called twice for
        // each event.
        AssertUtils.checkParamIsNotNull(listener);
        serverDataChangeListeners.add(listener);
    }

    @Override
    public void removeFspmsDataChangeListener(ServerDataChangeListener listener) {
        serverDataChangeListeners.remove(listener);
    }

    /**
     * Detaches the two meta-channel listeners in the reverse order of handshake() and drops every
     * registered data listener.
     */
    @PreDestroy
    public void dispose() {
        bayeuxClientSession.getChannel(Channel.META_SUBSCRIBE).removeListener(subscriptionListener);
        bayeuxClientSession.getChannel(Channel.META_HANDSHAKE).removeListener(handshakeListener);
        serverDataChangeListeners.clear();
    }

    /**
     * Implements Runnable so it can pass itself to batch(). run() then performs the channel
     * subscription steps as one Bayeux batch.
     */
    private final class HandshakeListener implements MessageListener, Runnable {
        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
            if (message.isSuccessful()) {
                // Only a successful handshake subscribes and stores the client id under
                // fspmsBayeuxClientId. A failed handshake does nothing here.
                bayeuxClientSession.batch(this);
                cookieStoreAdapter.setCookie("fspmsBayeuxClientId", message.getClientId());
            }
        }

        public void run() {
            final ClientSessionChannel notificationsChannel =
                    bayeuxClientSession.getChannel("/notifications/dataChange");

            // MessageListener shouldn't be added if it has been already added
            notificationsChannel.unsubscribe(notificationChannelListener);
            notificationsChannel.subscribe(notificationChannelListener);
        }
    }

    private final class SubscriptionListener implements MessageListener {
        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
            if (message.isSuccessful()) {
                final Object subscription = message.get("subscription");
                // Only a successful subscription to the dataChange channel counts. Confirmations
                // for other channels leave the flag unchanged.
                if ("/notifications/dataChange".equals(subscription)) {
                    synchronized (subscriptionLock) {
                        subscribed = true;
                        // notifyAll wakes every thread blocked in waitForEventFlowEstablished, not
                        // just one.
                        subscriptionLock.notifyAll();
                    }
                }
            }
        }
    }

    private final class NotificationChannelListener implements MessageListener {
        @Override
        public void onMessage(ClientSessionChannel channel, Message message) {
            // True when the sender's client id equals this session's id, meaning the change came
            // from this client.
            final boolean selfNotification = ObjectUtils.equal(message.getClientId(), bayeuxClientSession.getId());
            // The payload's string form must be the name of an enum constant. valueOf throws
            // IllegalArgumentException for any other text, and it does so before any listener is
            // called.
            final FspmsDataChangeEvent event = FspmsDataChangeEvent.valueOf(message.getData().toString());
            for (ServerDataChangeListener listener : serverDataChangeListeners) {
                switch (event) {
                case DOMAIN_TREE_UPDATED:
                    if (!selfNotification) {
                        listener.domainTreeUpdated();
                    }
                    break;
                case DOMAINS_MOVED:
                    if (!selfNotification) {
                        listener.domainsMoved();
                    }
                    break;
                case POLICIES_DISTRIBUTED:
                    if (!selfNotification) {
                        listener.policiesDistributed();
                    }
                    break;
                case INSTALLATION_PACKAGES_UPDATED:
                    if (!selfNotification) {
                        listener.installationPackagesUpdated();
                    }
                    break;
                // MIBS_UPDATED is the only event delivered even when this client caused it.
                case MIBS_UPDATED:
                    listener.mibsUpdated();
                    break;
                }
            }
        }
    }
}
