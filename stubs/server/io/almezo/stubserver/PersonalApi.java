package io.almezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static io.almezo.stubserver.World.bool;
import static io.almezo.stubserver.World.str;

/**
 * The personal area: addresses, coupons. The app names the user in /user/{id}/... by its
 * username; the id works too. An address: {receiver, telephone, address, addressName, isDefault,
 * user}; a deleted one keeps isDelete and is listed no more. A coupon given to a user:
 * "userCoupon" {user, coupon, type, time}.
 */
class PersonalApi {

    static void register(Router r, StubServer s) {
        World w = s.world;

        r.get("/user/{id}/addresses", call -> {
            JsonObject me = self(call);
            JsonArray items = new JsonArray();
            for (JsonObject a : addresses(w, me)) items.add(w.render(a));
            JsonObject list = new JsonObject();
            list.add("items", items);
            list.addProperty("count", items.size());
            list.addProperty("total", items.size());
            list.addProperty("limit", items.size());
            list.addProperty("href", World.API + call.path);
            return Reply.ok(list);
        });

        r.post("/user/{id}/addresses", call -> {
            JsonObject me = self(call);
            JsonObject body = call.json();
            if (str(body, "address") == null || str(body, "address").trim().isEmpty()) throw new Reply.Failure(400, "The address is required.");
            synchronized (w) {
                JsonObject a = new JsonObject();
                for (String f : new String[]{"receiver", "telephone", "address", "addressName"}) a.add(f, body.get(f));
                a.addProperty("isDefault", addresses(w, me).isEmpty());
                a.addProperty("isDelete", false);
                a.add("user", World.ref(me));
                w.insert("address", a);
                return Reply.created(w.render(a));
            }
        });

        r.get("/user/{id}/defaultAddress", call -> {
            for (JsonObject a : addresses(w, self(call))) if (bool(a, "isDefault")) return Reply.ok(w.render(a));
            throw new Reply.Failure(404, "No default address");
        });

        r.get("/address/{id}", call -> Reply.ok(w.render(own(w, call))));

        // {isDelete: true} deletes, {isDefault: true} makes it the default, else the fields given
        // change (the app's bodies carry false for the flags it does not mean).
        r.post("/address/{id}", call -> {
            JsonObject body = call.json();
            synchronized (w) {
                JsonObject a = own(w, call);
                if (bool(body, "isDelete")) {
                    a.addProperty("isDelete", true);
                    a.addProperty("isDefault", false);
                } else if (bool(body, "isDefault")) {
                    for (JsonObject other : addresses(w, call.me())) other.addProperty("isDefault", false);
                    a.addProperty("isDefault", true);
                } else {
                    for (String f : new String[]{"receiver", "telephone", "address", "addressName"}) {
                        if (body.has(f) && !body.get(f).isJsonNull()) a.add(f, body.get(f));
                    }
                }
                return Reply.ok(w.render(a));
            }
        });

        r.get("/user/coupons", call -> {
            JsonObject me = call.me();
            return Reply.ok(w.page(call, w.where("userCoupon", c -> World.refersTo(c, "user", str(me, "id")))));
        });
    }

    /** The caller, who must be the user the path names by id or username. */
    private static JsonObject self(Call call) {
        JsonObject me = call.me();
        String id = call.param("id");
        if (!id.equals(str(me, "id")) && !id.equals(str(me, "username"))) throw new Reply.Failure(403, "Not your account");
        return me;
    }

    private static List<JsonObject> addresses(World w, JsonObject user) {
        return w.where("address", a -> World.refersTo(a, "user", str(user, "id")) && !bool(a, "isDelete"));
    }

    private static JsonObject own(World w, Call call) {
        JsonObject me = call.me();
        JsonObject a = w.need("address", call.param("id"));
        if (!World.refersTo(a, "user", str(me, "id")) || bool(a, "isDelete")) throw new Reply.Failure(404, "address " + call.param("id") + " not found");
        return a;
    }
}
