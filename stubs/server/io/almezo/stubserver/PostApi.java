package io.almezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static io.almezo.stubserver.World.num;
import static io.almezo.stubserver.World.str;

/**
 * Posts: groups, posts, reads, likes, comments and replies, publishing.
 * A post: content, creationTime, shop, group, assets {items: [asset refs]}, readCount, likeCount
 * and "likers" (the ids of the users who like it, answered as the caller's isLike).
 * A comment ("comment"): post, user, replyUser (null for the post itself), content, commentType, time.
 */
class PostApi {

    static void register(Router r, StubServer s) {
        World w = s.world;

        r.get("/postgroup", call -> Reply.ok(w.page(call, DiscoveryApi.byOrder(w.all("postgroup")))));

        // A group's posts, newest first, or most liked first for a group ordered by "like".
        r.get("/postgroup/{id}/postsLatLng", call -> {
            JsonObject group = w.need("postgroup", call.param("id"));
            List<JsonObject> posts = newest(w.where("post", p -> World.refersTo(p, "group", str(group, "id"))));
            if ("like".equals(str(group, "orderBy"))) posts.sort(Comparator.comparingDouble(p -> -num(p, "likeCount")));
            return Reply.ok(w.page(call, forCaller(posts, call.user)));
        });

        // Posts of the shops the caller is a member of.
        r.get("/post/fav", call -> {
            JsonObject me = call.me();
            return Reply.ok(w.page(call, forCaller(newest(w.where("post", p ->
                    ShopApi.membership(w, me, World.idOf(p.get("shop"))) != null)), me)));
        });

        // Posts of the shops near a landmark: a category (by name), a range in metres.
        r.get("/landmark/{id}/posts", call -> {
            JsonObject l = w.need("landmark", call.param("id"));
            String name = call.query("category");
            int range = call.queryInt("range", 0);
            return Reply.ok(w.page(call, forCaller(newest(w.where("post", p -> {
                JsonObject shop = w.get("shop", World.idOf(p.get("shop")));
                return shop != null && (name == null || name.equals(DiscoveryApi.categoryName(w, shop)))
                        && (range <= 0 || DiscoveryApi.distance(num(l, "lat"), num(l, "lng"), num(shop, "lat"), num(shop, "lng")) <= range);
            })), call.user)));
        });

        r.post("/post/read", call -> {
            JsonObject post = postOf(w, call);
            synchronized (w) {
                post.addProperty("readCount", (int) num(post, "readCount") + 1);
            }
            return Reply.ok(read(w, post, call.user));
        });

        r.post("/post/like", call -> like(w, call, true));

        r.post("/post/like/cancel", call -> like(w, call, false));

        // Newest first, as the app adds a new comment at the top.
        r.get("/post/{id}/comments", call -> {
            JsonObject post = w.need("post", call.param("id"));
            return Reply.ok(w.page(call, newest(w.where("comment", c -> World.refersTo(c, "post", str(post, "id"))), "time")));
        });

        // A comment on the post, or a reply to a commenter (replyUser).
        r.post("/post/{id}/comments", call -> {
            JsonObject me = call.me();
            JsonObject post = w.need("post", call.param("id"));
            JsonObject body = call.json();
            String content = str(body, "content");
            if (content == null || content.trim().isEmpty()) throw new Reply.Failure(400, "The comment is empty");
            JsonObject comment = new JsonObject();
            comment.add("post", World.ref(post));
            comment.add("user", World.ref(me));
            String replyTo = World.idOf(body.get("replyUser"));
            comment.add("replyUser", replyTo == null ? null : World.ref(w.need("user", replyTo)));
            comment.addProperty("content", content.trim());
            comment.addProperty("commentType", str(body, "commentType") == null ? "Reply" : str(body, "commentType"));
            comment.addProperty("time", World.now());
            return Reply.created(w.render(w.insert("comment", comment)));
        });

        // By its shop's owner only.
        r.delete("/post/{id}", call -> {
            JsonObject post = w.need("post", call.param("id"));
            ShelfApi.ownShop(w, call, World.idOf(post.get("shop")));
            synchronized (w) {
                w.remove("post", str(post, "id"));
                for (JsonObject c : w.where("comment", c -> World.refersTo(c, "post", str(post, "id")))) w.remove("comment", str(c, "id"));
            }
            return Reply.ok(w.render(post));
        });

        r.get("/shop/{id}/posts", call -> {
            JsonObject shop = w.need("shop", call.param("id"));
            return Reply.ok(w.page(call, forCaller(newest(w.where("post", p -> World.refersTo(p, "shop", str(shop, "id")))), call.user)));
        });

        // The owner publishes text and uploaded pictures (assets by href); the post goes to the
        // group named as the shop's category, else the first group.
        r.post("/shop/{id}/posts", call -> {
            JsonObject shop = ShelfApi.ownShop(w, call, call.param("id"));
            JsonObject body = call.json();
            JsonArray refs = new JsonArray();
            JsonElement sent = body.has("assets") && body.get("assets").isJsonObject() ? body.getAsJsonObject("assets").get("items") : null;
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement e : sent.getAsJsonArray()) {
                    JsonObject asset = e.isJsonObject() ? w.byHref(str(e.getAsJsonObject(), "href")) : null;
                    if (asset == null) return invalid("A picture was not uploaded");
                    refs.add(World.ref(asset));
                }
            }
            String content = str(body, "content") == null ? "" : str(body, "content").trim();
            if (content.isEmpty() && refs.size() == 0) return invalid("The post is empty");
            List<JsonObject> groups = DiscoveryApi.byOrder(w.all("postgroup"));
            JsonObject group = groups.isEmpty() ? null : groups.get(0);
            for (JsonObject g : groups) if (str(g, "name").equals(str(shop, "categoryDisplay"))) group = g;
            JsonObject post = new JsonObject();
            post.addProperty("type", "Post");
            post.addProperty("content", content);
            post.addProperty("creationTime", World.now());
            post.add("shop", World.ref(shop));
            post.add("group", group == null ? null : World.ref(group));
            JsonObject assets = new JsonObject();
            assets.add("items", refs);
            assets.addProperty("count", refs.size());
            post.add("assets", assets);
            post.addProperty("likeCount", 0);
            post.addProperty("readCount", 0);
            return Reply.created(w.render(w.insert("post", post)));
        });
    }

    private static List<JsonObject> newest(List<JsonObject> list) {
        return newest(list, "creationTime");
    }

    private static List<JsonObject> newest(List<JsonObject> list, String timeField) {
        list.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, timeField))).reversed());
        return list;
    }

    /** Copies of the posts with isLike for the user and their assets (none: empty), without the likers. */
    private static List<JsonObject> forCaller(List<JsonObject> posts, JsonObject user) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject p : posts) {
            JsonObject copy = p.deepCopy();
            copy.remove("likers");
            if (!copy.has("assets")) copy.add("assets", ShopApi.noAssets());
            copy.addProperty("isLike", user != null && p.has("likers") && p.getAsJsonArray("likers").contains(user.get("id")));
            copies.add(copy);
        }
        return copies;
    }

    private static JsonArray likers(JsonObject post) {
        if (!post.has("likers")) post.add("likers", new JsonArray());
        return post.getAsJsonArray("likers");
    }

    private static JsonObject postOf(World w, Call call) {
        return w.need("post", World.idOf(call.json().get("post")));
    }

    private static Reply like(World w, Call call, boolean like) {
        JsonObject me = call.me();
        JsonObject post = postOf(w, call);
        synchronized (w) {
            JsonArray likers = likers(post);
            if (likers.contains(me.get("id")) == like) throw new Reply.Failure(400, like ? "already liked" : "not liked");
            if (like) likers.add(me.get("id"));
            else likers.remove(me.get("id"));
            post.addProperty("likeCount", (int) num(post, "likeCount") + (like ? 1 : -1));
        }
        return Reply.ok(read(w, post, me));
    }

    /** A Read: {post}. */
    private static JsonObject read(World w, JsonObject post, JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.add("post", w.render(forCaller(List.of(post), user).get(0)));
        return answer;
    }

    /** A refusal as the publishing screen reads it: ErrorMessage {message, modelState {error}}. */
    private static Reply invalid(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", "The request is invalid.");
        JsonObject state = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        state.add("error", errors);
        body.add("modelState", state);
        return Reply.json(400, body);
    }
}
