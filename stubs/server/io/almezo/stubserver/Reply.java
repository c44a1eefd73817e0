package io.almezo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** What a handler answers: a status, a content type and a body. */
public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=utf-8", World.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(JsonElement json) {
        return json(200, json);
    }

    public static Reply created(JsonElement json) {
        return json(201, json);
    }

    /** An error answer {"message": ...}; the app's callers look for words in it ("already", ...). */
    public static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(status, o);
    }

    /** Thrown by a handler to answer with an error. */
    public static class Failure extends RuntimeException {
        public final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
