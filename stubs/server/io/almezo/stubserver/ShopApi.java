package io.almezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static io.almezo.stubserver.World.bool;
import static io.almezo.stubserver.World.num;
import static io.almezo.stubserver.World.str;

/**
 * Shops as buyers see them: detail, counts, shelves and products, reviews, fans, favourites (membership).
 * A member ("shopPreference": user, shop, order, time) keeps the shop among their favourites; their
 * balance there is OrderApi.remain, what they have spent the shop's paid orders.
 */
class ShopApi {
    private static final List<String> PAID = Arrays.asList("Pay", "Ship", "Confirm", "Review");

    static void register(Router r, StubServer s) {
        World w = s.world;

        r.get("/shop/{id}", call -> Reply.ok(shopFor(w, w.need("shop", call.param("id")), call.user)));

        // The shop of a shop code, as its QR code carries it.
        r.get("/shop/code/{code}", call -> {
            List<JsonObject> shops = w.where("shop", sh -> call.param("code").equals(str(sh, "shopCode")));
            if (shops.isEmpty()) throw new Reply.Failure(404, "No shop has the code " + call.param("code"));
            return Reply.ok(shopFor(w, shops.get(0), call.user));
        });

        // Each look at the shop counts one browse.
        r.get("/shop/{id}/browse", call -> {
            JsonObject shop = w.need("shop", call.param("id"));
            synchronized (w) {
                shop.addProperty("browseCount", (int) num(shop, "browseCount") + 1);
            }
            return Reply.ok(shopFor(w, shop, call.user));
        });

        // Newest first; score 1 good, 0 average, -1 bad, none for all.
        r.get("/shop/{id}/reviews", call -> {
            String id = w.need("shop", call.param("id")).get("id").getAsString();
            String score = call.query("score");
            List<JsonObject> reviews = w.where("review", rv -> World.refersTo(rv, "shop", id)
                    && (score == null || score.equals(String.valueOf((int) num(rv, "score")))));
            reviews.sort(Comparator.comparing((JsonObject rv) -> String.valueOf(str(rv, "time"))).reversed());
            return Reply.ok(w.page(call, reviews));
        });

        r.get("/shop/{id}/products", call -> {
            String state = call.query("state");
            return Reply.ok(w.page(call, productsOf(w, call, p -> state == null || Boolean.parseBoolean(state) == bool(p, "state"))));
        });

        r.get("/shop/{id}/recommendProducts", call -> Reply.ok(w.page(call, productsOf(w, call, p -> bool(p, "state") && bool(p, "isRecommend")))));

        // Flash-sale and group-buy products on sale until their expireTime.
        r.get("/shop/{id}/timeProducts", call -> Reply.ok(w.page(call, productsOf(w, call, p -> bool(p, "state") && bool(p, "isTime")
                && (str(p, "expireTime") == null || str(p, "expireTime").compareTo(World.now()) > 0)))));

        r.get("/shop/{id}/shelfs", call -> Reply.ok(w.page(call, ShelfApi.shelvesOf(w, w.need("shop", call.param("id")).get("id").getAsString()))));

        r.get("/shop/{id}/showDiscount", call -> Reply.ok(privilegeOf(w, w.need("shop", call.param("id")), call.user)));

        // The shop's members, newest first.
        r.get("/shop/{id}/fans", call -> {
            String id = w.need("shop", call.param("id")).get("id").getAsString();
            List<JsonObject> fans = w.where("shopPreference", f -> World.refersTo(f, "shop", id));
            fans.sort(Comparator.comparing((JsonObject f) -> String.valueOf(str(f, "time"))).reversed());
            return Reply.ok(w.page(call, withBalance(w, fans)));
        });

        r.get("/shop/fav", call -> Reply.ok(w.page(call, withBalance(w, favsOf(w, call.me())))));

        // Becoming a member; a member already is one.
        r.post("/shop/fav", call -> {
            JsonObject me = call.me();
            synchronized (w) {
                JsonObject shop = w.need("shop", World.idOf(call.json().get("shop")));
                JsonObject pref = membership(w, me, str(shop, "id"));
                if (pref == null) {
                    pref = new JsonObject();
                    pref.addProperty("type", "Fav");
                    pref.add("user", World.ref(me));
                    pref.add("shop", World.ref(shop));
                    pref.addProperty("time", World.now());
                    List<JsonObject> mine = favsOf(w, me);
                    pref.addProperty("order", mine.isEmpty() ? 1 : (int) num(mine.get(0), "order") + 1);
                    w.insert("shopPreference", pref);
                    shop.addProperty("favCount", (int) num(shop, "favCount") + 1);
                }
                return Reply.ok(withBalance(w, pref));
            }
        });

        r.post("/shop/fav/cancel", call -> {
            JsonObject me = call.me();
            synchronized (w) {
                JsonObject shop = w.need("shop", World.idOf(call.json().get("shop")));
                JsonObject pref = membership(w, me, str(shop, "id"));
                if (pref == null) throw new Reply.Failure(404, "Not a member of shop " + str(shop, "id"));
                w.remove("shopPreference", str(pref, "id"));
                shop.addProperty("favCount", Math.max(0, (int) num(shop, "favCount") - 1));
                return Reply.ok(withBalance(w, pref));
            }
        });

        // To the top of the caller's list, named by the membership's id or by its shop.
        r.post("/shop/fav/top", call -> {
            JsonObject me = call.me();
            JsonObject body = call.json();
            synchronized (w) {
                JsonObject pref = body.has("shop") ? membership(w, me, World.idOf(body.get("shop"))) : w.get("shopPreference", str(body, "id"));
                if (pref == null || !World.refersTo(pref, "user", str(me, "id"))) throw new Reply.Failure(404, "No such membership");
                pref.addProperty("order", (int) num(favsOf(w, me).get(0), "order") + 1);
                return Reply.ok(withBalance(w, pref));
            }
        });

        // The caller's memberships, top first, each with the shop's discounts (ShopPreferenceNew).
        r.get("/shop/newFav", call -> {
            JsonObject me = call.me();
            JsonObject page = w.page(call, withBalance(w, favsOf(w, me)));
            JsonArray items = new JsonArray();
            for (JsonElement pref : page.getAsJsonArray("items")) {
                JsonObject shop = w.need("shop", World.idOf(pref.getAsJsonObject().get("shop")));
                JsonObject item = privilegeOf(w, shop, me);
                item.add("id", pref.getAsJsonObject().get("id"));
                item.add("shopPreference", pref);
                items.add(item);
            }
            page.add("items", items);
            return Reply.ok(page);
        });

        // With its pictures (assets), an empty collection when it has none.
        r.get("/product/{id}", call -> {
            JsonObject product = w.render(w.need("product", call.param("id"))).getAsJsonObject();
            if (!product.has("assets")) product.add("assets", noAssets());
            return Reply.ok(product);
        });
    }

    static JsonObject noAssets() {
        JsonObject assets = new JsonObject();
        assets.add("items", new JsonArray());
        assets.addProperty("count", 0);
        return assets;
    }

    /** The shop with isFav for the caller (signed out: false). */
    static JsonObject shopFor(World w, JsonObject shop, JsonObject user) {
        JsonObject rendered = w.render(shop).getAsJsonObject();
        rendered.addProperty("isFav", user != null && membership(w, user, str(shop, "id")) != null);
        return rendered;
    }

    static JsonObject membership(World w, JsonObject user, String shopId) {
        List<JsonObject> found = w.where("shopPreference", f -> World.refersTo(f, "user", str(user, "id")) && World.refersTo(f, "shop", shopId));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user's memberships, top (highest order) first. */
    private static List<JsonObject> favsOf(World w, JsonObject user) {
        List<JsonObject> favs = w.where("shopPreference", f -> World.refersTo(f, "user", str(user, "id")));
        favs.sort(Comparator.comparingDouble(f -> -num(f, "order")));
        return favs;
    }

    /** Copies of the memberships with the member's balance and spending at the shop. */
    private static List<JsonObject> withBalance(World w, List<JsonObject> prefs) {
        prefs.replaceAll(p -> withBalance(w, p));
        return prefs;
    }

    private static JsonObject withBalance(World w, JsonObject pref) {
        JsonObject copy = w.render(pref).getAsJsonObject();
        String userId = World.idOf(pref.get("user"));
        String shopId = World.idOf(pref.get("shop"));
        copy.addProperty("remain", OrderApi.remain(w, userId, shopId));
        copy.addProperty("almezoRemain", 0.0);
        copy.addProperty("amount", spent(w, userId, shopId));
        return copy;
    }

    private static double spent(World w, String userId, String shopId) {
        double sum = 0;
        for (JsonObject o : w.where("order", o -> World.refersTo(o, "user", userId) && World.refersTo(o, "shop", shopId)
                && PAID.contains(str(o, "status")) && !"Prepaid".equals(str(o, "orderType")))) {
            sum += num(o, "price");
        }
        return sum;
    }

    /**
     * What the shop offers the user (ShopDetailPrivilege): its money-off tiers; for a member, the
     * best percent reached by their spending there, and the next one as a description.
     */
    static JsonObject privilegeOf(World w, JsonObject shop, JsonObject user) {
        String shopId = str(shop, "id");
        List<JsonObject> discounts = w.where("discount", d -> World.refersTo(d, "shop", shopId));
        discounts.sort(Comparator.comparingDouble(d -> num(d, "total") + num(d, "minPrice")));
        JsonArray tiers = new JsonArray();
        for (JsonObject d : discounts) if (num(d, "discount") > 0) tiers.add(w.render(d));
        boolean member = user != null && membership(w, user, shopId) != null;
        double amount = member ? spent(w, str(user, "id"), shopId) : 0;
        double percent = 0;
        String next = null;
        for (JsonObject d : discounts) {
            if (!member || num(d, "percent") <= 0) continue;
            if (num(d, "total") <= amount) {
                if (percent == 0 || num(d, "percent") < percent) percent = num(d, "percent");
            } else if (next == null) {
                next = "再消费" + (num(d, "total") - amount) + "元可享受" + num(d, "percent") + "折";
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("amount", amount);
        p.addProperty("percent", percent);
        p.addProperty("description", next);
        p.add("shopDiscounts", tiers);
        return p;
    }

    private static List<JsonObject> productsOf(World w, Call call, Predicate<JsonObject> test) {
        String id = w.need("shop", call.param("id")).get("id").getAsString();
        return w.where("product", p -> World.refersTo(p, "shop", id) && test.test(p));
    }
}
