// Replacement for the Parse LiveQuery client (not served as a package): speaks parse-server's
// LiveQuery protocol over a WebSocket (OkHttp, which parse-android brings). It connects to the
// server given to Parse.initialize (http -> ws) with that application id and client key when
// the first query is subscribed, subscribes every query again after each (re)connection, and
// calls the callbacks and the subscriptions' handlers on the main thread.
package com.parse.livequery;

import android.os.Handler;
import android.os.Looper;

import com.parse.LiveQueryAccess;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Unlike the Parse LiveQuery client, this class has no unsubscribe, so a subscription lasts as
 * long as the client. The socket and connected fields are guarded by the client's lock. subscribe
 * opens a socket only when none exists. Queries subscribed before the server's connected reply are
 * sent from that reply. Messages from a socket that is no longer current are dropped.
 */
public class ParseLiveQueryClient {

    public static class Factory {

        /** A client for the LiveQuery server at the initialized Parse server's address. */
        public static ParseLiveQueryClient getClient() {
            String url = LiveQueryAccess.server().replaceFirst("^http", "ws");
            if (url.endsWith("/")) url = url.substring(0, url.length() - 1);
            return new ParseLiveQueryClient(url, LiveQueryAccess.applicationId(), LiveQueryAccess.clientKey());
        }
    }

    private final String url;
    private final String applicationId;
    private final String clientKey;
    private static final OkHttpClient http = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    private final List<ParseLiveQueryClientCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private final Map<Integer, SubscriptionHandling<?>> subscriptions = new LinkedHashMap<>();
    private int nextRequestId = 1;
    private WebSocket socket; // the current connection, null when there is none
    private boolean connected; // the server has answered "connected" on the current socket

    private ParseLiveQueryClient(String url, String applicationId, String clientKey) {
        this.url = url;
        this.applicationId = applicationId;
        this.clientKey = clientKey;
    }

    public void registerListener(ParseLiveQueryClientCallbacks listener) {
        callbacks.add(listener);
    }

    /** Subscribes the query, connecting first if there is no connection. */
    public <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        synchronized (this) {
            SubscriptionHandling<T> subscription = new SubscriptionHandling<>(query, nextRequestId++);
            subscriptions.put(subscription.requestId, subscription);
            if (socket == null) open();
            else if (connected) sendSubscribe(socket, subscription);
            return subscription;
        }
    }

    /** Drops the current connection, if any, and connects again. */
    public void reconnect() {
        synchronized (this) {
            closeSocket();
            open();
        }
    }

    /** Closes the connection; the callbacks get onLiveQueryClientDisconnected(client, true). */
    public void disconnect() {
        synchronized (this) {
            if (socket == null) return;
            closeSocket();
        }
        dispatchDisconnected(true);
    }

    private void open() {
        socket = http.newWebSocket(new Request.Builder().url(url).build(), new Listener());
        connected = false;
    }

    private void closeSocket() {
        if (socket != null) socket.close(1000, null);
        socket = null;
        connected = false;
    }

    private void send(WebSocket ws, JSONObject message) {
        ws.send(message.toString());
    }

    private void sendSubscribe(WebSocket ws, SubscriptionHandling<?> subscription) {
        try {
            JSONObject message = new JSONObject();
            message.put("op", "subscribe");
            message.put("requestId", subscription.requestId);
            message.put("query", LiveQueryAccess.query(subscription.query));
            send(ws, message);
        } catch (JSONException e) {
            dispatchSocketError(e);
        }
    }

    /** Server messages on one socket; those of a socket that is no longer current are ignored. */
    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket ws, Response response) {
            try {
                JSONObject message = new JSONObject();
                message.put("op", "connect");
                message.put("applicationId", applicationId);
                if (clientKey != null) message.put("clientKey", clientKey);
                send(ws, message);
            } catch (JSONException e) {
                dispatchSocketError(e);
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JSONObject message;
            try {
                message = new JSONObject(text);
            } catch (JSONException e) {
                dispatchSocketError(e);
                return;
            }
            String op = message.optString("op");
            if (op.equals("connected")) {
                synchronized (ParseLiveQueryClient.this) {
                    if (ws != socket) return;
                    connected = true;
                    for (SubscriptionHandling<?> subscription : subscriptions.values()) sendSubscribe(ws, subscription);
                }
                for (final ParseLiveQueryClientCallbacks c : callbacks) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            c.onLiveQueryClientConnected(ParseLiveQueryClient.this);
                        }
                    });
                }
            } else if (op.equals("error")) {
                final LiveQueryException e = new LiveQueryException(
                        message.optInt("code") + ": " + message.optString("error"));
                for (final ParseLiveQueryClientCallbacks c : callbacks) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            c.onLiveQueryError(ParseLiveQueryClient.this, e);
                        }
                    });
                }
            } else {
                // Only the five object events are delivered. The server's subscribed and
                // unsubscribed replies match no Event and are dropped, whereas the Parse client
                // passes them to a subscription's subscribe and unsubscribe handlers, which
                // SubscriptionHandling does not have here.
                SubscriptionHandling.Event event = null;
                for (SubscriptionHandling.Event e : SubscriptionHandling.Event.values()) {
                    if (e.name().toLowerCase().equals(op)) event = e;
                }
                SubscriptionHandling<?> subscription;
                synchronized (ParseLiveQueryClient.this) {
                    if (ws != socket) return;
                    subscription = subscriptions.get(message.optInt("requestId"));
                }
                JSONObject object = message.optJSONObject("object");
                if (event != null && subscription != null && object != null) deliver(subscription, event, object);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            lost(ws, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            lost(ws, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            lost(ws, t);
        }

        /** The current socket is gone without disconnect(): report the error, if any, and the drop. */
        private void lost(WebSocket ws, Throwable t) {
            synchronized (ParseLiveQueryClient.this) {
                if (ws != socket) return;
                socket = null;
                connected = false;
            }
            if (t != null) dispatchSocketError(t);
            dispatchDisconnected(false);
        }
    }

    private <T extends ParseObject> void deliver(final SubscriptionHandling<T> subscription,
                                                 final SubscriptionHandling.Event event, JSONObject json) {
        final T object = LiveQueryAccess.object(json, subscription.query.getClassName());
        post(new Runnable() {
            @Override
            public void run() {
                subscription.dispatch(event, object);
            }
        });
    }

    private void dispatchSocketError(final Throwable t) {
        for (final ParseLiveQueryClientCallbacks c : callbacks) {
            post(new Runnable() {
                @Override
                public void run() {
                    c.onSocketError(ParseLiveQueryClient.this, t);
                }
            });
        }
    }

    private void dispatchDisconnected(final boolean userInitiated) {
        for (final ParseLiveQueryClientCallbacks c : callbacks) {
            post(new Runnable() {
                @Override
                public void run() {
                    c.onLiveQueryClientDisconnected(ParseLiveQueryClient.this, userInitiated);
                }
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
