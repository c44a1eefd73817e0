package io.almezo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request to the server, with its caller as the bearer token names it. */
public class Call {
    public final String host;
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, List<String>> headers;
    public final byte[] body;
    /** The signed-in user of the bearer token, or null. */
    public final JsonObject user;

    public Call(String host, String method, String path, String rawQuery, Map<String, List<String>> headers,
                byte[] body, JsonObject user) {
        this.host = host;
        this.method = method;
        this.path = path;
        this.query = decodeForm(rawQuery);
        this.headers = headers;
        this.body = body;
        this.user = user;
    }

    /** Parses a=b&c=d with UTF-8 percent escapes, as queries and form bodies come. */
    public static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String query(String name) {
        return query.get(name);
    }

    public int queryInt(String name, int fallback) {
        String v = query.get(name);
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
        }
        return null;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body; the app sends the literal "null" when it has no payload. */
    public JsonObject json() {
        String text = text().trim();
        if (text.isEmpty() || text.equals("null")) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public Map<String, String> form() {
        return decodeForm(text());
    }

    /** The caller, who must be signed in. */
    public JsonObject me() {
        if (user == null) throw new Reply.Failure(401, "Authorization has been denied for this request.");
        return user;
    }
}
