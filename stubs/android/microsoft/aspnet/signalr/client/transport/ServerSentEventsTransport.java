/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: the server-sent-events transport. HubConnection opens the stream (see the
 * wire described there) and hands its body to this transport, which cuts it into events:
 * "data:" lines (one space after the colon is dropped) make up an event, several of them joined
 * by "\n"; a blank line ends the event; comment lines (":...") and the other fields (event:, id:,
 * retry:) are skipped. An event still open when the stream ends is delivered as well.
 */
package microsoft.aspnet.signalr.client.transport;

import java.io.BufferedReader;
import java.io.IOException;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport {

    private static final String PREFIX = "serverSentEvents - ";

    private final Logger mLogger;

    public ServerSentEventsTransport(Logger logger) {
        mLogger = logger;
    }

    /**
     * Reads the next event from the stream and returns its data, or null once the stream has
     * ended with no event left. Blocks until an event is complete.
     */
    public String readEvent(BufferedReader reader) throws IOException {
        StringBuilder data = null;
        String line;
        while ((line = reader.readLine()) != null) {
            log("Found new data: " + line, LogLevel.Verbose);
            if (line.isEmpty()) {
                if (data != null) {
                    return trigger(data);
                }
                continue;
            }
            if (line.startsWith(":")) {
                continue;
            }
            String field = line;
            String value = "";
            int colon = line.indexOf(':');
            if (colon >= 0) {
                field = line.substring(0, colon);
                value = line.substring(colon + 1);
                if (value.startsWith(" ")) {
                    value = value.substring(1);
                }
            }
            if (field.equals("data")) {
                if (data == null) {
                    data = new StringBuilder(value);
                } else {
                    data.append('\n').append(value);
                }
            }
        }
        return data != null ? trigger(data) : null;
    }

    private String trigger(StringBuilder data) {
        String event = data.toString();
        log("Trigger onData: " + event, LogLevel.Verbose);
        return event;
    }

    private void log(String message, LogLevel level) {
        if (mLogger != null) {
            mLogger.log(PREFIX + message, level);
        }
    }
}
