/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.telteno.fspms.api.notification.FspmsDataChangeEvent;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.ConfigurableServerChannel;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.DefaultSecurityPolicy;

/**
 * Publishes the data change notifications on the Bayeux channel /notifications/dataChange: the
 * data of a message is the name of an FspmsDataChangeEvent. A change made by a remoting call is
 * tagged with the caller's Bayeux client id (the message's clientId), so that the calling console
 * can ignore its own changes; a change the stand-in makes by itself carries none. Only the
 * stand-in publishes: Bayeux clients may subscribe but not publish or create channels.
 */
final class Notifier {

    static final String CHANNEL = "/notifications/dataChange";

    /** The message field that carries the caller's client id until the origin extension moves it. */
    private static final String ORIGIN_FIELD = "standInOrigin";

    private BayeuxServer bayeux;

    /**
     * Starts publishing through the Bayeux server (done once it runs); before, changes are not
     * announced.
     */
    synchronized void attach(BayeuxServer bayeuxServer) {
        bayeuxServer.setSecurityPolicy(new LocalPublishersOnly());
        bayeuxServer.addExtension(new OriginExtension());
        bayeuxServer.createIfAbsent(CHANNEL, new ConfigurableServerChannel.Initializer() {
            public void configureChannel(ConfigurableServerChannel channel) {
                channel.setPersistent(true);
            }
        });
        this.bayeux = bayeuxServer;
    }

    synchronized void detach() {
        bayeux = null;
    }

    /**
     * Announces a change made by the calling console (if a remoting call is being served).
     */
    void publish(FspmsDataChangeEvent event) {
        publish(event, CallContext.getBayeuxClientId());
    }

    /**
     * Announces a change the stand-in made by itself (e.g. a host that reported).
     */
    void publishOwnChange(FspmsDataChangeEvent event) {
        publish(event, null);
    }

    private void publish(FspmsDataChangeEvent event, String origin) {
        BayeuxServer server;
        synchronized (this) {
            server = bayeux;
        }
        if (server == null) {
            return;
        }
        ServerChannel channel = server.getChannel(CHANNEL);
        if (channel == null) {
            return;
        }
        ServerMessage.Mutable message = server.newMessage();
        message.setChannel(CHANNEL);
        message.setData(event.name());
        if (origin != null) {
            message.put(ORIGIN_FIELD, origin);
        }
        channel.publish(null, message);
    }

    /**
     * Moves the caller's client id into the clientId field of a published message. Publishing
     * clears that field, so this runs on the first send of the message, before it goes to the
     * subscribers.
     */
    private static final class OriginExtension implements BayeuxServer.Extension {

        public boolean rcv(ServerSession from, ServerMessage.Mutable message) {
            return true;
        }

        public boolean rcvMeta(ServerSession from, ServerMessage.Mutable message) {
            return true;
        }

        public boolean send(ServerSession from, ServerSession to, ServerMessage.Mutable message) {
            if (to == null && message.containsKey(ORIGIN_FIELD)) {
                message.setClientId((String) message.remove(ORIGIN_FIELD));
            }
            return true;
        }

        public boolean sendMeta(ServerSession to, ServerMessage.Mutable message) {
            return true;
        }
    }

    /**
     * Lets remote clients handshake and subscribe, but only the stand-in itself create channels
     * and publish.
     */
    private static final class LocalPublishersOnly extends DefaultSecurityPolicy {

        @Override
        public boolean canCreate(BayeuxServer server, ServerSession session, String channelId, ServerMessage message) {
            return session == null || session.isLocalSession();
        }

        @Override
        public boolean canPublish(BayeuxServer server, ServerSession session, ServerChannel channel,
                ServerMessage message) {
            return session == null || session.isLocalSession();
        }
    }
}
