package io.almezo.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The server's state, kept in memory: one table of JSON objects a kind ("user", "shop", ...), each
 * object with its id and its href, which is also its address on this server. An object refers to
 * another by a nested {"id", "href"}; answers render such references as the whole object, three
 * levels deep. The accounts' passwords, tokens and phone codes are kept beside the tables.
 */
public class World {
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();
    public static final String API = "http://" + StubServer.API_HOST;

    private final Map<String, LinkedHashMap<String, JsonObject>> tables = new HashMap<>();
    private int nextId = 1000;

    public final Map<String, String> passwords = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    /** The phone codes sent, by phone number; a real server sends them by SMS. */
    public final Map<String, String> phoneCodes = new HashMap<>();
    /** Uploaded files by asset id; the seed's pictures by asset id, or by "images/<name>" on the UPC host. */
    public final Map<String, byte[]> files = new HashMap<>();

    /** A world filled from the seed data file. */
    public static World seeded() {
        World world = new World();
        world.reset();
        return world;
    }

    /** Forgets everything and starts again from the seed data file. */
    public synchronized void reset() {
        tables.clear();
        passwords.clear();
        tokens.clear();
        phoneCodes.clear();
        files.clear();
        InputStream in = World.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the class path");
        load(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /**
     * Seed data: {"kind": [objects]} with "@kind/id" strings as references; "passwords" maps
     * user names to passwords; "pictures" maps the keys of files to the picture files shipped
     * beside this class (pictures/).
     */
    public synchronized void load(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getKey().equals("passwords")) {
                for (Map.Entry<String, JsonElement> p : e.getValue().getAsJsonObject().entrySet()) {
                    passwords.put(p.getKey(), p.getValue().getAsString());
                }
                continue;
            }
            if (e.getKey().equals("pictures")) {
                for (Map.Entry<String, JsonElement> p : e.getValue().getAsJsonObject().entrySet()) {
                    files.put(p.getKey(), picture(p.getValue().getAsString()));
                }
                continue;
            }
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                insert(e.getKey(), (JsonObject) resolveSeedRefs(item));
            }
        }
    }

    private static byte[] picture(String name) {
        try (InputStream in = World.class.getResourceAsStream("pictures/" + name)) {
            if (in == null) throw new IllegalStateException("pictures/" + name + " is not on the class path");
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonElement resolveSeedRefs(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@")) {
            String[] kindAndId = e.getAsString().substring(1).split("/", 2);
            return ref(kindAndId[0], kindAndId[1]);
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolveSeedRefs(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), resolveSeedRefs(x.getValue()));
            return o;
        }
        return e;
    }

    private LinkedHashMap<String, JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    public static String href(String kind, String id) {
        return API + "/" + kind + "/" + id;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Stores the object under its id (a new one when it has none) and gives it its href. */
    public synchronized JsonObject insert(String kind, JsonObject o) {
        if (!o.has("id") || o.get("id").isJsonNull()) o.addProperty("id", newId());
        String id = o.get("id").getAsString();
        o.addProperty("href", href(kind, id));
        table(kind).put(id, o);
        return o;
    }

    public synchronized JsonObject get(String kind, String id) {
        return id == null ? null : table(kind).get(id);
    }

    /** The object, or a 404 answer for the handler. */
    public JsonObject need(String kind, String id) {
        JsonObject o = get(kind, id);
        if (o == null) throw new Reply.Failure(404, kind + " " + id + " not found");
        return o;
    }

    public synchronized boolean remove(String kind, String id) {
        return table(kind).remove(id) != null;
    }

    public synchronized List<JsonObject> all(String kind) {
        return new ArrayList<>(table(kind).values());
    }

    public synchronized List<JsonObject> where(String kind, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : table(kind).values()) if (test.test(o)) list.add(o);
        return list;
    }

    /** The object that an href of this server names, whatever API host it uses. */
    public synchronized JsonObject byHref(String href) {
        if (href == null) return null;
        try {
            String[] parts = Router.split(new URI(href).getPath());
            return parts.length == 2 ? get(parts[0], parts[1]) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A reference to a stored object, as objects hold them. */
    public static JsonObject ref(String kind, String id) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("href", href(kind, id));
        return r;
    }

    public static JsonObject ref(JsonObject o) {
        JsonObject r = new JsonObject();
        r.add("id", o.get("id"));
        r.add("href", o.get("href"));
        return r;
    }

    /** The id of a reference as the app sends it ({"id": ...}, or only an href), or null. */
    public static String idOf(JsonElement ref) {
        if (ref == null || !ref.isJsonObject()) return null;
        JsonObject o = ref.getAsJsonObject();
        if (o.has("id") && !o.get("id").isJsonNull()) return o.get("id").getAsString();
        if (o.has("href") && !o.get("href").isJsonNull()) {
            String[] parts = o.get("href").getAsString().split("/");
            return parts[parts.length - 1];
        }
        return null;
    }

    /** Whether the object's field refers to the object with that id. */
    public static boolean refersTo(JsonObject o, String field, String id) {
        return id != null && id.equals(idOf(o.get(field)));
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static double num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    public static boolean bool(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The object with its references replaced by the objects, three levels deep. */
    public JsonElement render(JsonElement e) {
        return render(e, 3, true);
    }

    private synchronized JsonElement render(JsonElement e, int depth, boolean root) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(render(x, depth, root));
            return a;
        }
        JsonObject o = e.getAsJsonObject();
        if (!root && o.has("href")) {
            JsonObject stored = byHref(str(o, "href"));
            if (stored != null) {
                if (depth <= 0) return ref(stored);
                o = stored;
            }
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> x : o.entrySet()) {
            copy.add(x.getKey(), x.getValue().isJsonPrimitive() ? x.getValue() : render(x.getValue(), depth - 1, false));
        }
        return copy;
    }

    /** A page of the list as the app's *List models take it: items, count, total, limit, offset. */
    public JsonObject page(Call call, List<JsonObject> list) {
        int offset = Math.max(0, call.queryInt("offset", 0));
        int limit = call.queryInt("limit", 10);
        JsonArray items = new JsonArray();
        for (int i = offset; i < list.size() && items.size() < limit; i++) items.add(render(list.get(i)));
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("count", items.size());
        page.addProperty("total", list.size());
        page.addProperty("limit", limit);
        page.addProperty("offset", offset);
        page.addProperty("href", API + call.path);
        return page;
    }

    /** The user of a bearer token, or null. */
    public synchronized JsonObject userOfToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : get("user", id);
    }

    public synchronized JsonObject userNamed(String username) {
        for (JsonObject u : table("user").values()) if (username != null && username.equals(str(u, "username"))) return u;
        return null;
    }
}
