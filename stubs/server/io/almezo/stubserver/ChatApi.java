package io.almezo.stubserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;

import static io.almezo.stubserver.World.str;

/**
 * Conversations and messages, with the push to the other side; links. A conversation is between a
 * user (initiatedBy) and a shop, whose side is its owner; a message's isFromUser tells the sides
 * apart. The status says who has removed it from their list: InProgress, UserTerminated,
 * ShopTerminated.
 */
class ChatApi {

    static void register(Router r, StubServer s) {
        World w = s.world;

        r.post("/conversation", call -> {
            JsonObject me = call.me();
            JsonObject shop = w.need("shop", World.idOf(call.json().get("shop")));
            synchronized (w) {
                boolean isNew = w.where("conversation", c -> World.refersTo(c, "initiatedBy", str(me, "id"))
                        && World.refersTo(c, "shop", str(shop, "id"))).isEmpty();
                JsonObject conv = conversationOf(w, str(me, "id"), str(shop, "id"));
                conv.addProperty("status", "InProgress");
                return Reply.json(isNew ? 201 : 200, w.render(conv));
            }
        });

        r.get("/conversation/new/latest", call -> {
            JsonObject me = call.me();
            long since = call.query("lastUpdate") == null ? 0 : Long.parseLong(call.query("lastUpdate"));
            List<JsonObject> list = w.where("conversation", c -> side(w, c, me) != null && millis(str(c, "lastUpdateTime")) >= since);
            list.sort(Comparator.comparing((JsonObject c) -> str(c, "lastUpdateTime")).reversed());
            return Reply.ok(w.page(call, list));
        });

        r.get("/conversation/{id}", call -> Reply.ok(w.render(mine(w, call))));

        // The caller has read the other side's messages; the other side hears of it.
        r.get("/conversation/{id}/read", call -> {
            JsonObject conv = mine(w, call);
            boolean readerIsUser = "user".equals(side(w, conv, call.me()));
            synchronized (w) {
                for (JsonObject m : messagesOf(w, conv)) {
                    if (World.bool(m, "isFromUser") != readerIsUser) m.addProperty("messageStatus", "Read");
                }
            }
            String other = readerIsUser ? ownerOf(w, conv) : World.idOf(conv.get("initiatedBy"));
            if (other != null) s.push.push(other, "updateReadMessage", str(conv, "href"));
            return Reply.ok(w.render(conv));
        });

        // Takes the conversation off the caller's list; when the other side has done so too, it goes.
        r.delete("/conversation/{id}", call -> {
            JsonObject conv = mine(w, call);
            String mine = "user".equals(side(w, conv, call.me())) ? "UserTerminated" : "ShopTerminated";
            JsonObject answer;
            synchronized (w) {
                String status = str(conv, "status");
                if (!"InProgress".equals(status) && !mine.equals(status)) {
                    for (JsonObject m : messagesOf(w, conv)) w.remove("message", str(m, "id"));
                    answer = w.render(conv).getAsJsonObject();
                    w.remove("conversation", str(conv, "id"));
                } else {
                    conv.addProperty("status", mine);
                    answer = w.render(conv).getAsJsonObject();
                }
            }
            return Reply.ok(answer);
        });

        r.get("/conversation/{id}/messages", call -> {
            JsonObject conv = mine(w, call);
            long since = call.query("lastUpdate") == null ? 0 : Long.parseLong(call.query("lastUpdate"));
            List<JsonObject> list = messagesOf(w, conv);
            list.removeIf(m -> millis(str(m, "time")) < since);
            return Reply.ok(w.page(call, list));
        });

        r.post("/conversation/{id}/messages", call -> {
            JsonObject conv = mine(w, call);
            JsonObject body = call.json();
            if (str(body, "messageType") == null) throw new Reply.Failure(400, "The message has no type");
            JsonObject message = send(s, conv, "user".equals(side(w, conv, call.me())), str(body, "messageType"), str(body, "content"));
            return Reply.created(w.render(message));
        });

        r.get("/message/{id}", call -> {
            JsonObject message = w.need("message", call.param("id"));
            if (side(w, w.need("conversation", World.idOf(message.get("conversation"))), call.me()) == null) {
                throw new Reply.Failure(403, "Not your conversation");
            }
            return Reply.ok(w.render(message));
        });

        r.post("/link", call -> {
            call.me();
            JsonObject body = call.json();
            JsonObject link = new JsonObject();
            for (String field : new String[]{"type", "title", "brief", "contentUrl"}) link.add(field, body.get(field));
            String assetId = World.idOf(body.get("asset"));
            if (assetId != null) link.add("asset", World.ref(w.need("asset", assetId)));
            w.insert("link", link);
            return Reply.created(w.render(link));
        });

        r.get("/link/{id}", call -> Reply.ok(w.render(w.need("link", call.param("id")))));

        // A review of the shop (score 1 good, 0 average, -1 bad), as the chat and the orders send it.
        r.post("/shop/{id}/reviews", call -> {
            JsonObject me = call.me();
            JsonObject shop = w.need("shop", call.param("id"));
            JsonObject body = call.json();
            int score = (int) World.num(body, "score");
            JsonObject review = new JsonObject();
            review.addProperty("type", "Review");
            review.addProperty("score", score);
            review.add("content", body.get("content"));
            for (String field : new String[]{"serviceScore", "qualityScore", "deliveryScore"}) review.addProperty(field, (int) World.num(body, field));
            review.add("shop", World.ref(shop));
            review.add("user", World.ref(me));
            review.addProperty("time", World.now());
            synchronized (w) {
                w.insert("review", review);
                String count = score > 0 ? "goodCount" : score < 0 ? "badCount" : "middleCount";
                shop.addProperty(count, (int) World.num(shop, count) + 1);
                shop.addProperty("reviewCount", (int) World.num(shop, "reviewCount") + 1);
            }
            return Reply.created(w.render(review));
        });
    }

    /** The conversation between the user and the shop, started now when there is none. */
    static JsonObject conversationOf(World w, String userId, String shopId) {
        synchronized (w) {
            for (JsonObject c : w.where("conversation", c -> World.refersTo(c, "initiatedBy", userId) && World.refersTo(c, "shop", shopId))) {
                return c;
            }
            JsonObject conv = new JsonObject();
            conv.addProperty("type", "Conversation");
            conv.add("initiatedBy", World.ref(w.need("user", userId)));
            conv.add("shop", World.ref(w.need("shop", shopId)));
            conv.addProperty("status", "InProgress");
            conv.addProperty("creationTime", World.now());
            conv.addProperty("lastUpdateTime", World.now());
            return w.insert("conversation", conv);
        }
    }

    /**
     * Stores a message of one side (also the server's own notices, such as order messages) and
     * pushes its href to the other side.
     */
    static JsonObject send(StubServer s, JsonObject conv, boolean fromUser, String type, String content) {
        World w = s.world;
        JsonObject message = new JsonObject();
        synchronized (w) {
            message.addProperty("type", "Message");
            message.add("conversation", World.ref(conv));
            message.addProperty("isFromUser", fromUser);
            message.addProperty("messageType", type);
            message.addProperty("content", content);
            message.addProperty("messageStatus", "Sent");
            message.addProperty("time", World.now());
            w.insert("message", message);
            conv.addProperty("lastUpdateTime", str(message, "time"));
            conv.addProperty("lastUpdate", type.equals("Text") ? content : summary(type));
            conv.addProperty("status", "InProgress");
        }
        String other = fromUser ? ownerOf(w, conv) : World.idOf(conv.get("initiatedBy"));
        if (other != null) s.push.push(other, "receiveMessage", str(message, "href"));
        return message;
    }

    private static String summary(String type) {
        switch (type) {
            case "Picture": return "[图片]";
            case "Audio": return "[语音]";
            case "Card": return "[名片]";
            case "Product": return "[商品]";
            case "Link": return "[链接]";
            case "Review": return "[评价]";
            default: return type.startsWith("Order") ? "[订单]" : "[消息]";
        }
    }

    private static List<JsonObject> messagesOf(World w, JsonObject conv) {
        return w.where("message", m -> World.refersTo(m, "conversation", str(conv, "id")));
    }

    private static String ownerOf(World w, JsonObject conv) {
        JsonObject shop = w.get("shop", World.idOf(conv.get("shop")));
        return shop == null ? null : World.idOf(shop.get("owner"));
    }

    /** "user" or "shop", the caller's side of the conversation, or null when it is not theirs. */
    private static String side(World w, JsonObject conv, JsonObject user) {
        String id = str(user, "id");
        if (World.refersTo(conv, "initiatedBy", id)) return "user";
        return id.equals(ownerOf(w, conv)) ? "shop" : null;
    }

    /** The conversation of the path's {id}, which must be the caller's. */
    private static JsonObject mine(World w, Call call) {
        JsonObject conv = w.need("conversation", call.param("id"));
        if (side(w, conv, call.me()) == null) throw new Reply.Failure(403, "Not your conversation");
        return conv;
    }

    private static long millis(String time) {
        try {
            return time == null ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
