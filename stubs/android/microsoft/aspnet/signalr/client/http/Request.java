/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: a request a connection is about to send, as its Credentials see it. It
 * collects the headers they add; the connection then sets them on the HTTP request.
 */
package microsoft.aspnet.signalr.client.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    /**
     * A header added twice keeps the last value.
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * The headers added so far, in the order they were first added.
     */
    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(mHeaders);
    }
}
