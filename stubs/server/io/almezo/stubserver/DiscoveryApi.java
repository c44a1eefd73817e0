package io.almezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static io.almezo.stubserver.World.num;
import static io.almezo.stubserver.World.str;

/** Discovery: categories, scenes, ads, landmarks and places, hot words, searches of shops and products, shops near a place. */
class DiscoveryApi {

    static void register(Router r, StubServer s) {
        World w = s.world;

        r.get("/category", call -> Reply.ok(list(w, call, byOrder(w.all("category")))));

        // The take-out tab: shops of a category (by name), nearest first.
        r.get("/category/shops", call -> {
            String name = call.query("categoryName");
            List<JsonObject> shops = near(w, call, sh -> isClaimed(sh) && (name == null || name.equals(categoryName(w, sh))));
            return Reply.ok(w.page(call, recommended(w, shops)));
        });

        r.get("/scene", call -> Reply.ok(list(w, call, byOrder(w.all("scene")))));

        r.get("/scene/{id}/recommendLatLng", call -> {
            JsonObject scene = w.need("scene", call.param("id"));
            List<JsonObject> categories = new ArrayList<>();
            if (scene.has("categories")) {
                scene.getAsJsonArray("categories").forEach(c -> categories.add(w.get("category", World.idOf(c))));
            }
            return Reply.ok(sections(w, call, lat(call), lng(call), categories));
        });

        r.get("/ad/banner", call -> Reply.ok(list(w, call, byOrder(w.all("ad")))));

        // The recommended shops of the discovery tab, nearest first.
        r.get("/ad/shop", call -> Reply.ok(w.page(call, recommended(w, near(w, call, DiscoveryApi::isClaimed)))));

        // The place at a point: the nearest landmark.
        r.get("/sys/geocodeLatLng", call -> {
            Double lat = lat(call);
            Double lng = lng(call);
            if (lat == null || lng == null) throw new Reply.Failure(400, "lat and lng are required");
            List<JsonObject> landmarks = withDistance(w.all("landmark"), lat, lng);
            if (landmarks.isEmpty()) throw new Reply.Failure(404, "No place here");
            return Reply.ok(w.render(landmarks.get(0)));
        });

        // The point of an address: a landmark whose name or address it mentions.
        r.get("/sys/geocode", call -> {
            String address = call.query("address");
            if (address == null || address.trim().isEmpty()) throw new Reply.Failure(400, "address is required");
            for (JsonObject l : w.all("landmark")) {
                if (address.contains(str(l, "fullName")) || address.contains(str(l, "fullAddress")) || str(l, "fullAddress").contains(address)) {
                    JsonObject geocode = new JsonObject();
                    geocode.addProperty("fullAddress", address);
                    geocode.addProperty("lat", num(l, "lat"));
                    geocode.addProperty("lng", num(l, "lng"));
                    return Reply.ok(geocode);
                }
            }
            throw new Reply.Failure(404, "Address not found: " + address);
        });

        r.get("/sys/hotKey", call -> Reply.ok(list(w, call, w.all("hotword"))));

        // Landmarks whose name or address holds the key, nearest to "lat,lng" first.
        r.get("/landmark/search", call -> {
            String key = call.query("key") == null ? "" : call.query("key").trim();
            Double lat = null;
            Double lng = null;
            String[] location = call.query("location") == null ? new String[0] : call.query("location").split(",");
            if (location.length == 2) {
                lat = parse(location[0]);
                lng = parse(location[1]);
            }
            List<JsonObject> found = w.where("landmark", l -> str(l, "fullName").contains(key) || str(l, "fullAddress").contains(key));
            return Reply.ok(w.page(call, withDistance(found, lat, lng)));
        });

        // Shops whose name, introduction or category holds the key, nearest first.
        r.get("/shop/search", call -> {
            String key = call.query("key") == null ? "" : call.query("key").trim();
            return Reply.ok(w.page(call, near(w, call, sh -> holds(sh, key, "name", "introduction", "categoryDisplay"))));
        });

        // Shops near the place: a category (by name), a range in metres, order 1 by popularity, else by distance.
        r.get("/shop/latLng", call -> {
            String name = call.query("category");
            int range = call.queryInt("range", 0);
            List<JsonObject> shops = near(w, call, sh -> name == null || name.equals(categoryName(w, sh)));
            if (range > 0) shops.removeIf(sh -> num(sh, "distance") > range);
            String order = call.query("order");
            if ("1".equals(order)) shops.sort(Comparator.comparingDouble(sh -> -num(sh, "browseCount")));
            return Reply.ok(w.page(call, shops));
        });

        // The map: the shops inside a box of latitudes and longitudes.
        r.get("/shop/random", call -> {
            Double lowLat = parse(call.query("lowLat"));
            Double lowLng = parse(call.query("lowLng"));
            Double upLat = parse(call.query("upLat"));
            Double upLng = parse(call.query("upLng"));
            if (lowLat == null || lowLng == null || upLat == null || upLng == null) throw new Reply.Failure(400, "The box is incomplete");
            return Reply.ok(list(w, call, w.where("shop", sh -> num(sh, "lat") >= lowLat && num(sh, "lat") <= upLat
                    && num(sh, "lng") >= lowLng && num(sh, "lng") <= upLng)));
        });

        // Products on sale whose name or description holds the key, nearest shop first.
        r.get("/product/searchLatLng", call -> {
            String key = call.query("key") == null ? "" : call.query("key").trim();
            Double lat = lat(call);
            Double lng = lng(call);
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject p : w.where("product", p -> World.bool(p, "state") && holds(p, key, "name", "description"))) {
                JsonObject copy = p.deepCopy();
                JsonObject shop = w.get("shop", World.idOf(p.get("shop")));
                if (lat != null && lng != null && shop != null) copy.addProperty("distance", distance(lat, lng, num(shop, "lat"), num(shop, "lng")));
                products.add(copy);
            }
            products.sort(Comparator.comparingDouble(p -> num(p, "distance")));
            return Reply.ok(w.page(call, products));
        });
    }

    static Double parse(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Double lat(Call call) {
        return parse(call.query("lat"));
    }

    static Double lng(Call call) {
        return parse(call.query("lng"));
    }

    /** Metres between two points. */
    static int distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    /** Copies of the objects with their "distance" from the point, nearest first (as they are without a point). */
    static List<JsonObject> withDistance(List<JsonObject> objects, Double lat, Double lng) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject o : objects) {
            JsonObject copy = o.deepCopy();
            if (lat != null && lng != null) copy.addProperty("distance", distance(lat, lng, num(o, "lat"), num(o, "lng")));
            copies.add(copy);
        }
        copies.sort(Comparator.comparingDouble(o -> num(o, "distance")));
        return copies;
    }

    /** The shops that pass the test, with their distance from the call's lat and lng. */
    static List<JsonObject> near(World w, Call call, Predicate<JsonObject> test) {
        return withDistance(w.where("shop", test), lat(call), lng(call));
    }

    static boolean isClaimed(JsonObject shop) {
        return !"Unclaimed".equals(str(shop, "status"));
    }

    static String categoryName(World w, JsonObject shop) {
        JsonObject category = w.get("category", World.idOf(shop.get("category")));
        return category == null ? null : str(category, "name");
    }

    static boolean holds(JsonObject o, String key, String... fields) {
        for (String field : fields) {
            String value = str(o, field);
            if (value != null && value.contains(key)) return true;
        }
        return false;
    }

    static List<JsonObject> byOrder(List<JsonObject> list) {
        list.sort(Comparator.comparingDouble(o -> num(o, "order")));
        return list;
    }

    /** The whole list as the *List models take it, with its href. */
    static JsonObject list(World w, Call call, List<JsonObject> objects) {
        JsonArray items = new JsonArray();
        for (JsonObject o : objects) items.add(w.render(o));
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("count", items.size());
        answer.addProperty("total", items.size());
        answer.addProperty("limit", items.size());
        answer.addProperty("href", World.API + call.path);
        return answer;
    }

    /** The shops as recommended entries (NewRecommendShop): the shop, its distance, its orders and discounts. */
    static List<JsonObject> recommended(World w, List<JsonObject> shops) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject shop : shops) {
            String id = str(shop, "id");
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.addProperty("type", "RecommendShop");
            entry.addProperty("order", entries.size() + 1);
            entry.addProperty("distance", (int) num(shop, "distance"));
            entry.addProperty("orderCount", w.where("order", o -> World.refersTo(o, "shop", id)).size());
            entry.add("shop", World.ref(shop));
            JsonArray discounts = new JsonArray();
            for (JsonObject d : w.where("discount", d -> World.refersTo(d, "shop", id))) discounts.add(World.ref(d));
            entry.add("shopDiscounts", discounts);
            entries.add(entry);
        }
        return entries;
    }

    /** One section a category (ShopSectionList): its three nearest shops and how many it has. */
    static JsonObject sections(World w, Call call, Double lat, Double lng, List<JsonObject> categories) {
        JsonArray items = new JsonArray();
        for (JsonObject category : categories) {
            if (category == null) continue;
            List<JsonObject> shops = withDistance(w.where("shop", sh -> World.refersTo(sh, "category", str(category, "id"))), lat, lng);
            JsonArray shown = new JsonArray();
            for (int i = 0; i < shops.size() && i < 3; i++) shown.add(w.render(shops.get(i)));
            JsonObject section = new JsonObject();
            section.addProperty("order", items.size() + 1);
            section.add("category", w.render(category));
            section.addProperty("categoryName", str(category, "name"));
            section.addProperty("categoryDisplay", str(category, "displayName"));
            section.addProperty("categoryShopNum", shops.size());
            section.add("shops", shown);
            items.add(section);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("count", items.size());
        answer.addProperty("limit", items.size());
        answer.addProperty("href", World.API + call.path);
        return answer;
    }
}
