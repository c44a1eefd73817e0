/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: a connection to a SignalR server's hubs that receives what the server sends.
 * It speaks a plain wire of its own, not SignalR's negotiate/connect protocol:
 *
 * - URL: the url given; plus "signalr" when useDefaultUrl is true (with a "/" between them only
 *   when the url lacks a trailing one); plus "/connect?hub=<names>", the names of the hubs made by
 *   createHubProxy as given (URL-encoded, several joined by ","); plus "&" + query when the query
 *   is not empty.
 * - start(): on a background thread, a GET of that URL with java.net.HttpURLConnection, sending
 *   "Accept: text/event-stream" and the headers the Credentials add to a Request. A 200 answer
 *   runs the connected callbacks, then the start's done(...) actions; the body is then read as
 *   server-sent events (see ServerSentEventsTransport). Each event's data is one JSON object,
 *   e.g. {"hub":"chatHub","method":"receiveMessage","args":["..."]}: the received handlers get it
 *   parsed (Gson), then every object subscribed to the proxy of that hub (name compared ignoring
 *   case) has its public method named "method" (case ignored) taking as many String parameters
 *   as there are args invoked with the args (a JSON null arg as null, a non-string one as its
 *   JSON text), on the reading thread. A message without "hub" and "method" (such as a keep-alive
 *   {}) reaches the received handlers only.
 * - Errors: a non-200 answer, an IOException, a message that is not JSON, an exception thrown by
 *   a handler or a hub method go to the error callbacks; reading goes on after a bad message.
 * - When the stream ends or fails, the closed callbacks run once, on the reading thread.
 * - disconnect() closes the HTTP connection; the reading thread then ends without reporting an
 *   error or dispatching more messages. The closed callbacks run once, at disconnect, on the
 *   calling thread: the JDK's HttpURLConnection (the one under Robolectric) cannot end a read
 *   blocked in a chunked response from another thread (its close waits for that read to return,
 *   i.e. for the server's next bytes), so the close is done on a helper thread and the
 *   connection counts as closed from the moment disconnect() is called.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class HubConnection {

    private static final String PREFIX = "HubConnection - ";
    private static final int CONNECT_TIMEOUT_MS = 15000;

    private final String mUrl;
    private final String mQuery;
    private final boolean mUseDefaultUrl;
    private final Logger mLogger;
    private volatile Credentials mCredentials;

    /** Proxies by lower-cased hub name, in creation order. */
    private final Map<String, HubProxy> mProxies = new LinkedHashMap<>();

    private final List<ErrorCallback> mErrorCallbacks = new CopyOnWriteArrayList<>();
    private final List<Runnable> mConnectedCallbacks = new CopyOnWriteArrayList<>();
    private final List<Runnable> mClosedCallbacks = new CopyOnWriteArrayList<>();
    private final List<MessageReceivedHandler> mReceivedHandlers = new CopyOnWriteArrayList<>();

    private final Object mLock = new Object();
    private boolean mStarted;
    private boolean mDisconnected;
    private HttpURLConnection mHttp;
    private final AtomicBoolean mClosed = new AtomicBoolean();

    public HubConnection(String url, String query, boolean useDefaultUrl, Logger logger) {
        if (url == null) {
            throw new IllegalArgumentException("url must not be null");
        }
        mUrl = url;
        mQuery = query;
        mUseDefaultUrl = useDefaultUrl;
        mLogger = logger;
    }

    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    /**
     * Returns the proxy of the hub named hubName, making it on first use.
     */
    public HubProxy createHubProxy(String hubName) {
        if (hubName == null) {
            throw new IllegalArgumentException("hubName must not be null");
        }
        synchronized (mProxies) {
            String key = hubName.toLowerCase(Locale.ROOT);
            HubProxy proxy = mProxies.get(key);
            if (proxy == null) {
                proxy = new HubProxy(hubName);
                mProxies.put(key, proxy);
            }
            return proxy;
        }
    }

    public void error(ErrorCallback callback) {
        mErrorCallbacks.add(callback);
    }

    public void connected(Runnable callback) {
        mConnectedCallbacks.add(callback);
    }

    public void closed(Runnable callback) {
        mClosedCallbacks.add(callback);
    }

    public void received(MessageReceivedHandler handler) {
        mReceivedHandlers.add(handler);
    }

    /**
     * Opens the connection on a background thread and returns at once. A connection starts once.
     */
    public StartFuture start(final ServerSentEventsTransport transport) {
        synchronized (mLock) {
            if (mStarted) {
                throw new IllegalStateException("The connection has already been started");
            }
            mStarted = true;
        }
        final StartFuture future = new StartFuture();
        final String url = connectUrl();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(transport, url, future);
            }
        }, "SignalR HubConnection");
        thread.setDaemon(true);
        thread.start();
        return future;
    }

    /**
     * Closes the connection and, when it was started, runs the closed callbacks (once). Returns
     * without waiting for the reading thread.
     */
    public void disconnect() {
        final HttpURLConnection http;
        boolean started;
        synchronized (mLock) {
            if (mDisconnected) {
                return;
            }
            mDisconnected = true;
            http = mHttp;
            started = mStarted;
        }
        log("Disconnecting", LogLevel.Information);
        if (http != null) {
            Thread closer = new Thread(new Runnable() {
                @Override
                public void run() {
                    http.disconnect();
                }
            }, "SignalR HubConnection close");
            closer.setDaemon(true);
            closer.start();
        }
        if (started) {
            fireClosed();
        }
    }

    private String connectUrl() {
        String url = mUrl;
        if (mUseDefaultUrl) {
            url += (url.endsWith("/") ? "" : "/") + "signalr";
        } else if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        StringBuilder hubs = new StringBuilder();
        synchronized (mProxies) {
            for (HubProxy proxy : mProxies.values()) {
                if (hubs.length() > 0) {
                    hubs.append(',');
                }
                hubs.append(URLEncoder.encode(proxy.getHubName(), StandardCharsets.UTF_8));
            }
        }
        url += "/connect?hub=" + hubs;
        if (mQuery != null && !mQuery.isEmpty()) {
            url += "&" + mQuery;
        }
        return url;
    }

    private void runConnection(ServerSentEventsTransport transport, String url, StartFuture future) {
        HttpURLConnection http = null;
        try {
            log("Connecting to " + url, LogLevel.Information);
            http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod("GET");
            http.setConnectTimeout(CONNECT_TIMEOUT_MS);
            http.setUseCaches(false);
            http.setRequestProperty("Accept", "text/event-stream");
            Request request = new Request();
            Credentials credentials = mCredentials;
            if (credentials != null) {
                credentials.prepareRequest(request);
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                http.setRequestProperty(header.getKey(), header.getValue());
            }
            synchronized (mLock) {
                if (mDisconnected) {
                    log("Disconnected before connecting", LogLevel.Information);
                    return;
                }
                mHttp = http;
            }

            int status = http.getResponseCode();
            if (isDisconnected()) {
                return;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("The server answered " + status + " "
                        + http.getResponseMessage() + " to " + url);
            }
            log("Connected", LogLevel.Information);
            for (Runnable callback : mConnectedCallbacks) {
                try {
                    callback.run();
                } catch (RuntimeException e) {
                    onError(e);
                }
            }
            future.complete();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8));
            String data;
            while ((data = transport.readEvent(reader)) != null && !isDisconnected()) {
                dispatch(data);
            }
            log("The stream has ended", LogLevel.Information);
        } catch (IOException | RuntimeException e) {
            if (isDisconnected()) {
                log("The stream was closed by disconnect", LogLevel.Information);
            } else {
                onError(e);
            }
        } finally {
            // After disconnect() its helper thread closes the connection.
            if (http != null && !isDisconnected()) {
                http.disconnect();
            }
            fireClosed();
        }
    }

    private boolean isDisconnected() {
        synchronized (mLock) {
            return mDisconnected;
        }
    }

    private void dispatch(String data) {
        log("Received data: " + data, LogLevel.Verbose);
        JsonElement json;
        try {
            json = JsonParser.parseString(data);
        } catch (JsonParseException e) {
            onError(new IOException("A message is not JSON: " + data, e));
            return;
        }
        for (MessageReceivedHandler handler : mReceivedHandlers) {
            try {
                handler.onMessageReceived(json);
            } catch (RuntimeException e) {
                onError(e);
            }
        }
        if (!json.isJsonObject()) {
            return;
        }
        JsonObject message = json.getAsJsonObject();
        String hub = asString(message.get("hub"));
        String method = asString(message.get("method"));
        if (hub == null || method == null) {
            return;
        }
        HubProxy proxy;
        synchronized (mProxies) {
            proxy = mProxies.get(hub.toLowerCase(Locale.ROOT));
        }
        if (proxy == null) {
            log("No proxy for hub " + hub + ", message dropped", LogLevel.Information);
            return;
        }
        JsonElement argsElement = message.get("args");
        List<String> args = new ArrayList<>();
        if (argsElement != null && argsElement.isJsonArray()) {
            JsonArray array = argsElement.getAsJsonArray();
            for (JsonElement arg : array) {
                args.add(asString(arg));
            }
        } else if (argsElement != null && !argsElement.isJsonNull()) {
            onError(new IOException("\"args\" is not an array: " + data));
            return;
        }
        log("Invoking " + hub + "." + method + " with " + args.size() + " arguments",
                LogLevel.Verbose);
        try {
            if (proxy.invoke(method, args.toArray(new String[0])) == 0) {
                log("Hub " + hub + " has no subscribed method " + method + " taking "
                        + args.size() + " Strings", LogLevel.Information);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    private static String asString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        return element.toString();
    }

    private void onError(Throwable error) {
        log("Error: " + error, LogLevel.Critical);
        for (ErrorCallback callback : mErrorCallbacks) {
            try {
                callback.onError(error);
            } catch (RuntimeException e) {
                log("An error callback failed: " + e, LogLevel.Critical);
            }
        }
    }

    private void fireClosed() {
        if (!mClosed.compareAndSet(false, true)) {
            return;
        }
        log("Closed", LogLevel.Information);
        for (Runnable callback : mClosedCallbacks) {
            try {
                callback.run();
            } catch (RuntimeException e) {
                onError(e);
            }
        }
    }

    private void log(String message, LogLevel level) {
        if (mLogger != null) {
            mLogger.log(PREFIX + message, level);
        }
    }

    /**
     * What start() returns: its done(...) actions run once the connection is made (at once, on
     * the calling thread, when it already is). What an action throws goes to the error callbacks.
     */
    public final class StartFuture {

        private final List<Action<Void>> mActions = new ArrayList<>();
        private boolean mDone;

        public StartFuture done(Action<Void> action) {
            synchronized (this) {
                if (!mDone) {
                    mActions.add(action);
                    return this;
                }
            }
            runAction(action);
            return this;
        }

        private void complete() {
            List<Action<Void>> actions;
            synchronized (this) {
                mDone = true;
                actions = new ArrayList<>(mActions);
                mActions.clear();
            }
            for (Action<Void> action : actions) {
                runAction(action);
            }
        }

        private void runAction(Action<Void> action) {
            try {
                action.run(null);
            } catch (Exception e) {
                onError(e);
            }
        }
    }
}
