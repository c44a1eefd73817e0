package io.almezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static io.almezo.stubserver.World.str;

/** Shelves and products as the seller keeps them, and the SKU look-ups of the UPC host. */
class ShelfApi {

    static void register(Router r, StubServer s) {
        World w = s.world;

        // The shop's shelves in their order, each with its products; products on no shelf come
        // last under a group without a shelf.
        r.get("/shop/{id}/shelfProducts", call -> {
            JsonObject shop = w.need("shop", call.param("id"));
            JsonArray items = new JsonArray();
            for (JsonObject shelf : shelvesOf(w, str(shop, "id"))) {
                items.add(group(w, w.render(shelf), w.where("product", p -> World.refersTo(p, "shelf", str(shelf, "id")))));
            }
            List<JsonObject> loose = w.where("product", p -> World.refersTo(p, "shop", str(shop, "id")) && World.idOf(p.get("shelf")) == null);
            if (!loose.isEmpty()) items.add(group(w, null, loose));
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            answer.addProperty("count", items.size());
            return Reply.ok(answer);
        });

        // A new shelf goes to the top, where the app shows it.
        r.post("/shop/{id}/shelfs", call -> {
            JsonObject shop = ownShop(w, call, call.param("id"));
            String name = name(call.json());
            synchronized (w) {
                List<JsonObject> shelves = shelvesOf(w, str(shop, "id"));
                JsonObject shelf = new JsonObject();
                shelf.addProperty("name", name);
                shelf.addProperty("type", "Product");
                shelf.addProperty("order", shelves.isEmpty() ? 1 : (int) World.num(shelves.get(0), "order") - 1);
                shelf.add("shop", World.ref(shop));
                return Reply.created(w.render(w.insert("shelf", shelf)));
            }
        });

        r.post("/shelf/{id}", call -> {
            JsonObject shelf = ownShelf(w, call);
            shelf.addProperty("name", name(call.json()));
            return Reply.ok(w.render(shelf));
        });

        r.get("/shelf/{id}/top", call -> {
            JsonObject shelf = ownShelf(w, call);
            synchronized (w) {
                int order = 1;
                shelf.addProperty("order", order);
                for (JsonObject other : shelvesOf(w, World.idOf(shelf.get("shop")))) {
                    if (other != shelf) other.addProperty("order", ++order);
                }
            }
            return Reply.ok(w.render(shelf));
        });

        r.delete("/shelf/{id}", call -> {
            JsonObject shelf = ownShelf(w, call);
            synchronized (w) {
                if (!w.where("product", p -> World.refersTo(p, "shelf", str(shelf, "id"))).isEmpty()) {
                    throw new Reply.Failure(400, "operation failed: the shelf still holds products");
                }
                w.remove("shelf", str(shelf, "id"));
            }
            return Reply.ok(w.render(shelf));
        });

        r.get("/shelf/{id}/products", call -> {
            JsonObject shelf = w.need("shelf", call.param("id"));
            String state = call.query("state");
            return Reply.ok(w.page(call, w.where("product", p -> World.refersTo(p, "shelf", str(shelf, "id"))
                    && (state == null || Boolean.parseBoolean(state) == World.bool(p, "state")))));
        });

        r.post("/shop/{id}/products", call -> {
            JsonObject shop = ownShop(w, call, call.param("id"));
            JsonObject body = call.json();
            JsonObject product = new JsonObject();
            product.addProperty("state", true);
            product.addProperty("isRecommend", false);
            product.addProperty("isPass", true);
            product.addProperty("sellNum", 0);
            product.add("shop", World.ref(shop));
            synchronized (w) {
                fill(w, product, body);
                w.insert("product", product);
            }
            return Reply.created(w.render(product));
        });

        r.post("/product/{id}", call -> {
            JsonObject product = ownProduct(w, call);
            synchronized (w) {
                fill(w, product, call.json());
            }
            return Reply.ok(w.render(product));
        });

        r.delete("/product/{id}", call -> {
            JsonObject product = ownProduct(w, call);
            w.remove("product", str(product, "id"));
            return Reply.ok(w.render(product));
        });

        r.post("/product/{id}/state", call -> {
            JsonObject product = ownProduct(w, call);
            product.addProperty("state", World.bool(call.json(), "state"));
            return Reply.ok(w.render(product));
        });

        r.post("/product/{id}/recommend", call -> {
            JsonObject product = ownProduct(w, call);
            product.addProperty("isRecommend", World.bool(call.json(), "isRecommend"));
            return Reply.ok(w.render(product));
        });

        // The time limits a flash sale may have.
        r.get("/sys/expireHour", call -> {
            JsonArray items = new JsonArray();
            for (JsonObject h : w.all("expireHour")) items.add(w.render(h));
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            answer.addProperty("count", items.size());
            return Reply.ok(answer);
        });

        // The UPC host: product categories in three levels, and SKUs by name or barcode.
        r.add(StubServer.UPC_HOST, "GET", "/category", call -> categoryList(w, w.where("productCategory", c -> World.num(c, "level") == 1)));

        r.add(StubServer.UPC_HOST, "GET", "/category/{id}/subCategories", call -> {
            JsonObject parent = categoryNumbered(w, call.param("id"));
            return categoryList(w, w.where("productCategory", c -> World.refersTo(c, "parent", str(parent, "id"))));
        });

        r.add(StubServer.UPC_HOST, "GET", "/sku/search/{kw}", call -> {
            String kw = call.param("kw").trim().toLowerCase();
            return Reply.ok(w.page(call, w.where("sku", k -> str(k, "name").toLowerCase().contains(kw) || kw.equals(str(k, "upc")))));
        });

        r.add(StubServer.UPC_HOST, "GET", "/sku/upc/{upc}", call -> {
            List<JsonObject> found = w.where("sku", k -> call.param("upc").equals(str(k, "upc")));
            if (found.isEmpty()) throw new Reply.Failure(404, "No SKU with the code " + call.param("upc"));
            return Reply.ok(w.render(found.get(0)));
        });
    }

    static List<JsonObject> shelvesOf(World w, String shopId) {
        List<JsonObject> shelves = w.where("shelf", x -> World.refersTo(x, "shop", shopId));
        shelves.sort(Comparator.comparingDouble(x -> World.num(x, "order")));
        return shelves;
    }

    private static JsonObject group(World w, JsonElement shelf, List<JsonObject> products) {
        JsonObject g = new JsonObject();
        g.add("shelf", shelf);
        JsonArray list = new JsonArray();
        for (JsonObject p : products) list.add(w.render(p));
        g.add("products", list);
        return g;
    }

    private static String name(JsonObject body) {
        String name = str(body, "name");
        if (name == null || name.trim().isEmpty()) throw new Reply.Failure(400, "The name is required.");
        return name.trim();
    }

    /** The shop, which must be the caller's. */
    static JsonObject ownShop(World w, Call call, String shopId) {
        JsonObject me = call.me();
        JsonObject shop = w.need("shop", shopId);
        if (!World.refersTo(shop, "owner", str(me, "id"))) throw new Reply.Failure(403, "Not your shop");
        return shop;
    }

    private static JsonObject ownShelf(World w, Call call) {
        JsonObject shelf = w.need("shelf", call.param("id"));
        ownShop(w, call, World.idOf(shelf.get("shop")));
        return shelf;
    }

    private static JsonObject ownProduct(World w, Call call) {
        JsonObject product = w.need("product", call.param("id"));
        ownShop(w, call, World.idOf(product.get("shop")));
        return product;
    }

    /**
     * Copies what the app sends of a product: its fields, its shelf (of the same shop), its
     * category (by the UPC host's category number) and its pictures (uploaded assets, or pictures
     * of a SKU given by their address).
     */
    private static void fill(World w, JsonObject product, JsonObject body) {
        for (String f : new String[]{"name", "description", "price", "originPrice", "maxPrice", "unit", "num",
                "isTime", "isService", "isSend", "expireHour"}) {
            if (body.has(f) && !body.get(f).isJsonNull()) product.add(f, body.get(f));
        }
        String name = str(product, "name");
        if (name == null || name.trim().isEmpty()) throw new Reply.Failure(400, "The name is required.");
        if (World.num(product, "price") < 0) throw new Reply.Failure(400, "The price can't be negative.");
        if (World.bool(product, "isTime")) {
            if (World.num(product, "expireHour") <= 0) throw new Reply.Failure(400, "A flash sale needs its time limit.");
            long end = System.currentTimeMillis() + (long) (World.num(product, "expireHour") * 3600_000L);
            product.addProperty("expireTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(end)));
        }
        String shelfId = World.idOf(body.get("shelf"));
        if (shelfId != null) {
            JsonObject shelf = w.need("shelf", shelfId);
            if (!World.idOf(shelf.get("shop")).equals(World.idOf(product.get("shop")))) throw new Reply.Failure(400, "The shelf is another shop's.");
            product.add("shelf", World.ref(shelf));
        } else {
            product.remove("shelf");
        }
        JsonElement category = body.get("productCategory");
        if (category != null && category.isJsonObject()) {
            // A category chosen in the app comes by its number (entityID); one kept from the
            // product as it was loaded comes by its id.
            String id = World.idOf(category);
            JsonObject c = id != null ? w.need("productCategory", id)
                    : categoryNumbered(w, String.valueOf((int) World.num(category.getAsJsonObject(), "entityID")));
            product.add("productCategory", World.ref(c));
        }
        if (body.has("asset")) {
            JsonObject a = asset(w, body.get("asset"));
            if (a == null) product.remove("asset");
            else product.add("asset", a);
        }
        if (body.has("assets") && body.get("assets").isJsonObject()) {
            JsonArray refs = new JsonArray();
            JsonElement items = body.getAsJsonObject("assets").get("items");
            if (items != null && items.isJsonArray()) {
                for (JsonElement e : items.getAsJsonArray()) {
                    JsonObject a = asset(w, e);
                    if (a != null) refs.add(a);
                }
            }
            JsonObject assets = new JsonObject();
            assets.add("items", refs);
            assets.addProperty("count", refs.size());
            product.add("assets", assets);
        }
    }

    /** A reference to the asset the app sent: an uploaded one by id, or a new one for a picture's address. */
    private static JsonObject asset(World w, JsonElement sent) {
        if (sent == null || !sent.isJsonObject()) return null;
        String id = World.idOf(sent);
        if (id != null) return World.ref(w.need("asset", id));
        String url = str(sent.getAsJsonObject(), "remoteUrl");
        if (url == null) return null;
        JsonObject a = new JsonObject();
        a.addProperty("type", "Picture");
        a.addProperty("fileType", "Picture");
        a.addProperty("remoteUrl", url);
        return World.ref(w.insert("asset", a));
    }

    private static JsonObject categoryNumbered(World w, String number) {
        List<JsonObject> found = w.where("productCategory", c -> number.equals(String.valueOf((int) World.num(c, "categoryId"))));
        if (found.isEmpty()) throw new Reply.Failure(404, "No category " + number);
        return found.get(0);
    }

    /** Categories with their subcategories, as ProductCategoryList. */
    private static Reply categoryList(World w, List<JsonObject> categories) {
        JsonArray items = new JsonArray();
        for (JsonObject c : categories) {
            JsonObject item = w.render(c).getAsJsonObject();
            JsonArray subs = new JsonArray();
            for (JsonObject sub : w.where("productCategory", x -> World.refersTo(x, "parent", str(c, "id")))) subs.add(w.render(sub));
            JsonObject list = new JsonObject();
            list.add("items", subs);
            list.addProperty("count", subs.size());
            item.add("subCategories", list);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.addProperty("count", items.size());
        answer.addProperty("total", items.size());
        return Reply.ok(answer);
    }
}
