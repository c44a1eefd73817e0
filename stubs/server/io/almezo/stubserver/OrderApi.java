package io.almezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import static io.almezo.stubserver.World.bool;
import static io.almezo.stubserver.World.num;
import static io.almezo.stubserver.World.str;

/**
 * Orders as buyers make them: basket to order, paying, cancelling, refunds, receipt, reviews; the
 * shop's discounts on a price, member top-ups and the balance they give.
 * An order: title, status, orderType (Normal, Face, Prepaid), useType (Normal, Takeout, GroupBuy),
 * payType (Alipay, Remain), price (what is paid: products or the amount typed, less the discount,
 * plus the fare), shop and user references, orderProducts {items: [{product, productName, price,
 * num}], count}, dealNumber (the pickup code the seller checks), creationTime.
 */
class OrderApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The buyer's list tabs: state code to the statuses shown; "0" is all. */
    private static final String[][] STATES = {
            {"1", "Create"}, {"2", "Pay"}, {"3", "Ship"}, {"4", "Confirm"}, {"5", "Review"},
            {"6", "RefundApplication", "Refunding", "RefundFinish"}, {"7", "Cancel"}};
    /** Statuses in which a balance payment has taken the money. */
    private static final List<String> SPENT = Arrays.asList("Pay", "Ship", "Confirm", "Review", "RefundApplication", "Refunding");

    static void register(Router r, StubServer s) {
        World w = s.world;

        r.post("/shop/{id}/orders", call -> {
            JsonObject me = call.me();
            JsonObject body = call.json();
            synchronized (w) {
                JsonObject shop = w.need("shop", call.param("id"));
                String orderType = str(body, "orderType") == null ? "Normal" : str(body, "orderType");
                String useType = str(body, "useType") == null ? "Normal" : str(body, "useType");
                String payType = "Remain".equals(str(body, "payType")) ? "Remain" : "Alipay";
                boolean face = "Face".equals(orderType);
                boolean selfTake = face || "GroupBuy".equals(useType) || bool(body, "isSelfTake");
                JsonArray lines = new JsonArray();
                double amount = face ? num(body, "price") : 0;
                JsonObject first = null;
                JsonElement sent = body.has("orderProducts") && body.get("orderProducts").isJsonObject() ? body.getAsJsonObject("orderProducts").get("items") : null;
                if (!face && sent != null && sent.isJsonArray()) {
                    for (JsonElement e : sent.getAsJsonArray()) {
                        JsonObject line = e.getAsJsonObject();
                        JsonObject product = w.get("product", World.idOf(line.get("product")));
                        int n = (int) num(line, "num");
                        if (product == null || !World.refersTo(product, "shop", str(shop, "id")) || n <= 0) {
                            throw new Reply.Failure(400, "operation failed: a product is not sold by this shop");
                        }
                        JsonObject op = new JsonObject();
                        op.add("product", World.ref(product));
                        op.addProperty("productName", str(product, "name"));
                        op.addProperty("price", num(product, "price"));
                        op.addProperty("num", n);
                        lines.add(op);
                        amount += n * num(product, "price");
                        if (first == null) first = product;
                    }
                }
                if (amount <= 0) throw new Reply.Failure(400, "operation failed: the order has nothing to pay");
                double fare = selfTake ? 0 : num(shop, "fare");
                JsonObject p = privilege(w, shop, amount, face ? num(body, "invalidPrice") : 0, "Remain".equals(payType), fare);
                double price = num(p, "truePrice");
                if ("Remain".equals(payType) && remain(w, str(me, "id"), str(shop, "id")) < price) {
                    throw new Reply.Failure(400, "remain not enough");
                }
                JsonObject order = new JsonObject();
                order.addProperty("title", first == null ? ("Takeout".equals(useType) ? "外卖付款" : "当面付款")
                        : str(first, "name") + (lines.size() > 1 ? " 等" + lines.size() + "件商品" : ""));
                for (String f : new String[]{"receiver", "telephone", "address", "remark"}) order.add(f, body.get(f));
                order.addProperty("isFirst", false);
                order.addProperty("isSelfTake", selfTake);
                order.addProperty("fare", fare);
                order.addProperty("firstDiscount", 0);
                order.addProperty("discount", num(p, "discount"));
                order.add("discountDescription", p.get("discountDescription"));
                order.addProperty("invalidPrice", face ? num(body, "invalidPrice") : 0);
                order.addProperty("price", price);
                order.addProperty("isPriceModify", false);
                order.addProperty("orderType", orderType);
                order.addProperty("useType", useType);
                order.addProperty("payType", payType);
                order.addProperty("status", "Create");
                order.add("shop", World.ref(shop));
                order.add("user", World.ref(me));
                if (first != null && first.has("asset")) order.add("asset", first.get("asset"));
                JsonObject products = new JsonObject();
                products.add("items", lines);
                products.addProperty("count", lines.size());
                order.add("orderProducts", products);
                w.insert("order", newOrder(w, order));
                return Reply.created(w.render(order));
            }
        });

        r.get("/order/{id}", call -> Reply.ok(w.render(readable(w, call))));

        r.get("/order/{id}/products", call -> Reply.ok(w.render(readable(w, call).get("orderProducts"))));

        r.get("/user/orders", call -> {
            JsonObject me = call.me();
            String state = call.query("state") == null ? "0" : call.query("state");
            boolean group = "true".equals(call.query("isGroup"));
            List<String> shown = null;
            for (String[] st : STATES) if (st[0].equals(state)) shown = Arrays.asList(st).subList(1, st.length);
            final List<String> statuses = shown;
            List<JsonObject> list = w.where("order", o -> World.refersTo(o, "user", str(me, "id"))
                    && (!group || "GroupBuy".equals(str(o, "useType")))
                    && (statuses == null || statuses.contains(str(o, "status"))));
            list.sort((a, b) -> String.valueOf(str(b, "creationTime")).compareTo(String.valueOf(str(a, "creationTime"))));
            return Reply.ok(w.page(call, list));
        });

        r.post("/order/{id}/cancel", call -> Reply.ok(w.render(change(w, call, "Cancel", "Create"))));

        r.post("/order/{id}/applicationRefund", call -> {
            JsonObject body = call.json();
            synchronized (w) {
                JsonObject order = mine(w, call);
                // No amount (the group-buy list sends the order itself, with 0) asks the whole price back.
                double refund = num(body, "refundPrice") > 0 ? num(body, "refundPrice") : num(order, "price");
                if (refund > num(order, "price")) throw new Reply.Failure(400, "operation failed: the refund is more than the order's price");
                String from = str(order, "status");
                // Group-buy orders are refunded at once; other refunds wait for the seller.
                change(w, call, "GroupBuy".equals(str(order, "useType")) ? "Refunding" : "RefundApplication", "Pay", "Ship", "RefundApplication");
                if (!"RefundApplication".equals(from)) order.addProperty("statusBeforeRefund", from);
                order.addProperty("refundPrice", refund);
                order.add("refundReason", body.get("refundReason"));
                // Paid back to the buyer's Alipay account, the account's phone number.
                order.addProperty("refundAccount", str(call.me(), "username"));
                return Reply.ok(w.render(order));
            }
        });

        r.post("/order/{id}/cancelRefund", call -> {
            synchronized (w) {
                JsonObject order = mine(w, call);
                String back = str(order, "statusBeforeRefund");
                return Reply.ok(w.render(change(w, call, back == null ? "Pay" : back, "RefundApplication")));
            }
        });

        r.post("/order/{id}/confirm", call -> {
            synchronized (w) {
                JsonObject order = change(w, call, "Confirm", "Pay", "Ship");
                order.addProperty("confirmTime", World.now());
                order.addProperty("reviewCountdown", 7);
                return Reply.ok(w.render(order));
            }
        });

        r.post("/order/{id}/receive", call -> {
            synchronized (w) {
                JsonObject order = change(w, call, "Review", "Confirm");
                order.addProperty("reviewTime", World.now());
                return Reply.ok(w.render(order));
            }
        });

        r.post("/order/{id}/remain", call -> {
            synchronized (w) {
                JsonObject order = mine(w, call);
                if (remain(w, World.idOf(order.get("user")), World.idOf(order.get("shop"))) < num(order, "price")) {
                    throw new Reply.Failure(400, "remain not enough");
                }
                change(w, call, "Pay", "Create");
                order.addProperty("payType", "Remain");
                return Reply.ok(w.render(order));
            }
        });

        r.get("/shop/{id}/maxDiscount", call -> {
            JsonObject shop = w.need("shop", call.param("id"));
            double price = parse(call.query("price"));
            return Reply.ok(privilege(w, shop, price, parse(call.query("invalidPrice")), "true".equals(call.query("isRemainPay")), 0));
        });

        // The basket's price: the products at their prices, the fare unless taken by the buyer.
        r.post("/shop/{id}/maxDiscount", call -> {
            JsonObject shop = w.need("shop", call.param("id"));
            JsonObject body = call.json();
            double amount = 0;
            JsonElement sent = body.has("orderProducts") && body.get("orderProducts").isJsonObject() ? body.getAsJsonObject("orderProducts").get("items") : null;
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement e : sent.getAsJsonArray()) {
                    JsonObject product = w.get("product", World.idOf(e.getAsJsonObject().get("product")));
                    if (product != null) amount += num(e.getAsJsonObject(), "num") * num(product, "price");
                }
            }
            boolean selfTake = "1".equals(call.query("isSelfTake")) || (call.query("isSelfTake") == null && bool(body, "isSelfTake"));
            return Reply.ok(privilege(w, shop, amount, 0, false, selfTake || amount == 0 ? 0 : num(shop, "fare")));
        });

        r.get("/shop/{id}/prepaidsByOrder", call -> {
            w.need("shop", call.param("id"));
            return Reply.ok(w.page(call, w.where("prepaid", p -> World.refersTo(p, "shop", call.param("id")))));
        });

        // A member top-up is an order for the prepaid's price, paid by Alipay; once paid it adds
        // the price and the bonus to the buyer's balance at the shop.
        r.post("/shop/{id}/perpaidOrder", call -> {
            JsonObject me = call.me();
            synchronized (w) {
                JsonObject shop = w.need("shop", call.param("id"));
                JsonObject prepaid = w.need("prepaid", call.query("perpaidId"));
                if (!World.refersTo(prepaid, "shop", str(shop, "id"))) throw new Reply.Failure(400, "operation failed: not this shop's top-up");
                JsonObject order = new JsonObject();
                order.addProperty("title", "会员充值");
                order.addProperty("price", num(prepaid, "price"));
                order.addProperty("prepaidAmount", num(prepaid, "price"));
                order.addProperty("prepaidAppend", num(prepaid, "appendPrice"));
                order.addProperty("orderType", "Prepaid");
                order.addProperty("useType", "Normal");
                order.addProperty("payType", "Alipay");
                order.addProperty("isSelfTake", true);
                order.addProperty("status", "Create");
                order.add("shop", World.ref(shop));
                order.add("user", World.ref(me));
                w.insert("order", newOrder(w, order));
                return Reply.created(w.render(order));
            }
        });

        r.get("/shop/{id}/remain", call -> {
            JsonObject me = call.me();
            JsonObject answer = new JsonObject();
            answer.addProperty("remain", remain(w, str(me, "id"), w.need("shop", call.param("id")).get("id").getAsString()));
            return Reply.ok(answer);
        });
    }

    private static JsonObject newOrder(World w, JsonObject order) {
        String id = w.newId();
        order.addProperty("id", id);
        order.addProperty("orderNumber", World.now().replaceAll("\\D", "") + id);
        order.addProperty("dealNumber", String.format("%06d", RANDOM.nextInt(1_000_000)));
        order.addProperty("creationTime", World.now());
        JsonObject products = order.has("orderProducts") ? order.getAsJsonObject("orderProducts") : new JsonObject();
        if (!products.has("items")) products.add("items", new JsonArray());
        products.addProperty("count", products.getAsJsonArray("items").size());
        order.add("orderProducts", products);
        return order;
    }

    /** The buyer's balance at the shop: paid top-ups less the orders paid from it. */
    static double remain(World w, String userId, String shopId) {
        double sum = 0;
        for (JsonObject o : w.where("order", o -> World.refersTo(o, "user", userId) && World.refersTo(o, "shop", shopId))) {
            String status = str(o, "status");
            if ("Prepaid".equals(str(o, "orderType")) && Arrays.asList("Pay", "Confirm", "Review").contains(status)) {
                sum += num(o, "prepaidAmount") + num(o, "prepaidAppend");
            } else if ("Remain".equals(str(o, "payType")) && SPENT.contains(status)) {
                sum -= num(o, "price");
            }
        }
        return Math.round(sum * 100) / 100.0;
    }

    /**
     * The best of the shop's discounts ("discount": {shop, total, percent} takes percent tenths
     * from a price of at least total; {shop, minPrice, discount} takes discount off at least
     * minPrice) on the price less invalidPrice, as CurrentPrivilege. A balance payment has none
     * where the shop's isUseDiscount is off.
     */
    static JsonObject privilege(World w, JsonObject shop, double price, double invalidPrice, boolean remainPay, double fare) {
        double base = Math.max(0, price - invalidPrice);
        double best = 0;
        JsonObject chosen = null;
        String description = null;
        if (!remainPay || bool(shop, "isUseDiscount")) {
            for (JsonObject d : w.where("discount", d -> World.refersTo(d, "shop", str(shop, "id")))) {
                double off = 0;
                String text = null;
                if (num(d, "percent") > 0 && base >= num(d, "total")) {
                    off = Math.round(base * (10 - num(d, "percent")) * 10) / 100.0;
                    text = "满" + plain(num(d, "total")) + "元打" + plain(num(d, "percent")) + "折";
                } else if (num(d, "discount") > 0 && base >= num(d, "minPrice")) {
                    off = num(d, "discount");
                    text = "满" + plain(num(d, "minPrice")) + "元减" + plain(num(d, "discount")) + "元";
                }
                if (off > best) {
                    best = off;
                    chosen = d;
                    description = text;
                }
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("discount", best);
        p.addProperty("discountDescription", description);
        p.addProperty("firstDiscount", 0);
        p.add("shopDiscount", chosen == null ? null : w.render(chosen));
        p.addProperty("truePrice", Math.round((price - best + fare) * 100) / 100.0);
        return p;
    }

    private static String plain(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static double parse(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The order, for its buyer or its shop's owner. */
    private static JsonObject readable(World w, Call call) {
        JsonObject me = call.me();
        JsonObject order = w.need("order", call.param("id"));
        JsonObject shop = w.get("shop", World.idOf(order.get("shop")));
        if (!World.refersTo(order, "user", str(me, "id")) && (shop == null || !World.refersTo(shop, "owner", str(me, "id")))) {
            throw new Reply.Failure(403, "Not your order");
        }
        return order;
    }

    /** The caller's own order. */
    private static JsonObject mine(World w, Call call) {
        JsonObject me = call.me();
        JsonObject order = w.need("order", call.param("id"));
        if (!World.refersTo(order, "user", str(me, "id"))) throw new Reply.Failure(403, "Not your order");
        return order;
    }

    /** Moves the caller's order to the status, from one of the statuses given. */
    private static JsonObject change(World w, Call call, String to, String... from) {
        synchronized (w) {
            JsonObject order = mine(w, call);
            if (!Arrays.asList(from).contains(str(order, "status"))) {
                throw new Reply.Failure(400, "operation failed: the order is " + str(order, "status"));
            }
            order.addProperty("status", to);
            return order;
        }
    }
}
