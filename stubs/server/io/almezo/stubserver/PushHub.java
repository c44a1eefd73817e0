package io.almezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The push hub that the app's SignalR stand-in connects to, on the same plain wire:
 * GET .../signalr/connect?hub=chatHub with the bearer token opens a stream of server-sent events,
 * each "data: {"hub": "chatHub", "method": ..., "args": [...]}" and a blank line; the server pushes
 * to the streams of a user.
 */
public class PushHub {
    private static class Stream {
        final String userId;
        final OutputStream out;
        final CountDownLatch closed = new CountDownLatch(1);

        Stream(String userId, OutputStream out) {
            this.userId = userId;
            this.out = out;
        }
    }

    private final List<Stream> streams = new CopyOnWriteArrayList<>();

    /**
     * Keeps the request open as the caller's stream until it or the server closes. A keep-alive
     * ("data: {}", as SignalR sends) every few seconds finds out a client that went away, whose
     * stream would otherwise stay, looking connected, until a push to its user failed.
     */
    void open(OutputStream out, Call call) throws IOException {
        if (call.user == null) {
            byte[] msg = Reply.error(401, "Authorization has been denied for this request.").body;
            StubServer.writeHead(out, 401, "application/json", msg.length);
            out.write(msg);
            return;
        }
        StubServer.writeHead(out, 200, "text/event-stream", -1);
        Stream stream = new Stream(World.str(call.user, "id"), out);
        stream.out.flush();
        streams.add(stream);
        System.out.println("stub server: push stream opened for user " + stream.userId);
        byte[] keepAlive = "data: {}\n\n".getBytes(StandardCharsets.UTF_8);
        try {
            while (!stream.closed.await(2, TimeUnit.SECONDS) && write(stream, keepAlive)) {
                // the client is still there
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        } finally {
            streams.remove(stream);
        }
    }

    /** Writes the event to the stream; false (and the stream closed) when the client went away. */
    private static boolean write(Stream s, byte[] data) {
        try {
            synchronized (s) {
                s.out.write(data);
                s.out.flush();
            }
            return true;
        } catch (IOException e) {
            s.closed.countDown();
            return false;
        }
    }

    /** Calls the hub method on every open stream of the user; the number of streams reached. */
    public int push(String userId, String method, String... args) {
        JsonObject event = new JsonObject();
        event.addProperty("hub", "chatHub");
        event.addProperty("method", method);
        JsonArray a = new JsonArray();
        for (String arg : args) a.add(arg);
        event.add("args", a);
        byte[] data = ("data: " + World.GSON.toJson(event) + "\n\n").getBytes(StandardCharsets.UTF_8);
        int reached = 0;
        for (Stream s : new ArrayList<>(streams)) {
            if (s.userId.equals(userId) && write(s, data)) reached++;
        }
        return reached;
    }

    public boolean isConnected(String userId) {
        for (Stream s : streams) if (s.userId.equals(userId)) return true;
        return false;
    }

    /** Ends every stream; none counts as connected from now on. */
    public void closeAll() {
        for (Stream s : streams) {
            streams.remove(s);
            s.closed.countDown();
        }
    }
}
