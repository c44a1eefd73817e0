package io.almezo.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import static io.almezo.stubserver.World.str;

/** Orders as the seller handles them: by state and day, price, shipping, pickup codes, refunds. */
class SellerOrderApi {

    static void register(Router r, StubServer s) {
        World w = s.world;

        // state: 10 paid (to ship or hand over), 11 unpaid, 12 refunds to handle, 0 all; time: 1
        // today, 2 yesterday, 3 the day before, 0 any day. Others than the owner get only the count.
        r.get("/shop/{id}/orders", call -> {
            JsonObject shop = w.need("shop", call.param("id"));
            String state = call.query("state") == null ? "0" : call.query("state");
            String day = day(call.queryInt("time", 0));
            List<JsonObject> orders = w.where("order", o -> World.refersTo(o, "shop", str(shop, "id"))
                    && inState(str(o, "status"), state)
                    && (day == null || String.valueOf(str(o, "creationTime")).startsWith(day)));
            orders.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "creationTime"))).reversed());
            JsonObject page = w.page(call, orders);
            if (call.user == null || !World.refersTo(shop, "owner", str(call.user, "id"))) {
                page.add("items", new com.google.gson.JsonArray());
                page.addProperty("count", 0);
            }
            return Reply.ok(page);
        });

        r.post("/order/{id}/price", call -> {
            JsonObject order = sellersOrder(w, call, "Create");
            double price = World.num(call.json(), "price");
            if (price <= 0) throw new Reply.Failure(400, "operation failed: the price must be above 0");
            order.addProperty("price", price);
            order.addProperty("isPriceModify", true);
            return Reply.ok(w.render(order));
        });

        r.post("/order/{id}/courier", call -> {
            JsonObject order = sellersOrder(w, call, "Pay");
            if (World.bool(order, "isSelfTake")) throw new Reply.Failure(400, "operation failed: the buyer picks this order up");
            JsonObject body = call.json();
            JsonObject courier = w.need("courierCompany", World.idOf(body.get("courierCompany")));
            String number = str(body, "courierNumber");
            if ((number == null || number.trim().isEmpty()) && !"无需物流".equals(str(courier, "name"))) {
                throw new Reply.Failure(400, "operation failed: the courier number is required");
            }
            order.add("courierCompany", World.ref(courier));
            order.addProperty("courierNumber", number == null ? "" : number.trim());
            order.addProperty("status", "Ship");
            order.addProperty("shipTime", World.now());
            order.addProperty("confirmCountdown", 10);
            return Reply.ok(w.render(order));
        });

        r.post("/order/{id}/checkDealNumber", call -> {
            JsonObject order = sellersOrder(w, call, "Pay");
            String code = str(call.json(), "dealNumber");
            if (!World.bool(order, "isSelfTake") || code == null || !code.equals(str(order, "dealNumber"))) {
                throw new Reply.Failure(400, "operation failed: the deal number is wrong");
            }
            order.addProperty("status", "Confirm");
            order.addProperty("confirmTime", World.now());
            order.addProperty("reviewCountdown", 7);
            return Reply.ok(w.render(order));
        });

        r.post("/order/{id}/agreeRefund", call -> {
            JsonObject order = sellersOrder(w, call, "RefundApplication");
            order.addProperty("status", "Refunding");
            return Reply.ok(w.render(order));
        });

        r.get("/courierCompany/list", call -> Reply.ok(w.page(call, w.all("courierCompany"))));
    }

    private static boolean inState(String status, String state) {
        switch (state) {
            case "10": return "Pay".equals(status);
            case "11": return "Create".equals(status);
            case "12": return "RefundApplication".equals(status) || "Refunding".equals(status);
            default: return true;
        }
    }

    /** "yyyy-MM-dd" of today (1), yesterday (2) or the day before (3); null for any day. */
    private static String day(int time) {
        if (time < 1 || time > 3) return null;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1 - time);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The order, which must be of the caller's shop and in the status given. */
    private static JsonObject sellersOrder(World w, Call call, String status) {
        JsonObject order = w.need("order", call.param("id"));
        ShelfApi.ownShop(w, call, World.idOf(order.get("shop")));
        if (!status.equals(str(order, "status"))) throw new Reply.Failure(400, "operation failed: the order is " + str(order, "status"));
        return order;
    }
}
