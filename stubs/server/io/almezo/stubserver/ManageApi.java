package io.almezo.stubserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static io.almezo.stubserver.World.num;
import static io.almezo.stubserver.World.refersTo;
import static io.almezo.stubserver.World.str;

/** Running a shop: applications, settings, status, money, flows, members, discounts, coupons, messages to members. */
class ManageApi {
    /** The text fields that POST /shop/{id} takes; its numbers and flags have their own calls (fare, visit). */
    private static final String[] SHOP_TEXT = {"name", "introduction", "telephone", "fullAddress", "status", "alipayAccount", "alipayName", "almeZoNumber"};
    private static final List<String> STATUSES = Arrays.asList("Open", "Busy", "Closed");
    /** Order statuses in which a buyer has paid. */
    private static final List<String> PAID = Arrays.asList("Pay", "Ship", "Confirm", "Review");

    static void register(Router r, StubServer s) {
        World w = s.world;

        // Applying for a shop (the address's place is DiscoveryApi's /sys/geocode): the number
        // check, the application.

        r.post("/application/almezoNumber", call -> {
            call.me();
            String number = str(call.json(), "almeZoNumber");
            if (number == null || number.trim().isEmpty()) throw new Reply.Failure(400, "The number is empty");
            if (numberTaken(w, number.trim())) throw new Reply.Failure(400, "The number " + number + " already exists");
            JsonObject answer = new JsonObject();
            answer.addProperty("almeZoNumber", number.trim());
            return Reply.ok(answer);
        });

        r.post("/application", call -> {
            JsonObject me = call.me();
            JsonObject body = call.json();
            synchronized (w) {
                if (me.has("shop") && !me.get("shop").isJsonNull()) throw new Reply.Failure(400, "You already have a shop");
                String name = str(body, "shopName");
                String number = str(body, "almeZoNumber");
                if (name == null || name.trim().isEmpty()) throw new Reply.Failure(400, "The shop's name is empty");
                if (number == null || numberTaken(w, number)) throw new Reply.Failure(400, "The number " + number + " already exists");
                JsonObject category = w.need("category", World.idOf(body.get("category")));
                JsonObject logo = w.need("asset", World.idOf(body.get("logoAsset")));
                boolean personal = World.bool(body, "isPersonal");
                JsonObject licence = personal ? null : w.need("asset", World.idOf(body.get("licenseAsset")));

                JsonObject shop = new JsonObject();
                shop.addProperty("name", name.trim());
                shop.addProperty("introduction", str(body, "introduction") == null ? "" : str(body, "introduction"));
                shop.addProperty("lat", num(body, "lat"));
                shop.addProperty("lng", num(body, "lng"));
                shop.add("category", World.ref(category));
                shop.addProperty("categoryDisplay", str(category, "displayName"));
                shop.addProperty("status", "Closed");
                shop.addProperty("fullAddress", str(body, "address"));
                shop.addProperty("telephone", str(body, "telephone"));
                shop.addProperty("isVisit", World.bool(body, "isVisit"));
                shop.addProperty("isPersonal", personal);
                shop.addProperty("fare", 0.0);
                shop.addProperty("almeZoNumber", number);
                shop.add("logoAsset", World.ref(logo));
                shop.add("owner", World.ref(me));
                w.insert("shop", shop);
                shop.addProperty("shopCode", "SC" + str(shop, "id"));

                JsonObject application = new JsonObject();
                for (String field : new String[]{"shopName", "telephone", "address", "introduction", "almeZoNumber", "shopCode", "idNumber"}) {
                    if (body.has(field)) application.add(field, body.get(field));
                }
                application.addProperty("lat", num(body, "lat"));
                application.addProperty("lng", num(body, "lng"));
                application.addProperty("isPersonal", personal);
                application.addProperty("isVisit", World.bool(body, "isVisit"));
                application.add("category", World.ref(category));
                application.add("logoAsset", World.ref(logo));
                if (licence != null) application.add("licenseAsset", World.ref(licence));
                application.add("user", World.ref(me));
                application.add("shop", World.ref(shop));
                application.addProperty("creationTime", World.now());
                w.insert("application", application);
                me.add("shop", World.ref(shop));
                return Reply.created(w.render(application));
            }
        });

        // Settings: partial updates of the shop (status among them), the delivery fare, home visits.

        r.post("/shop/{id}", call -> {
            JsonObject shop = ownShop(w, call);
            JsonObject body = call.json();
            synchronized (w) {
                String status = str(body, "status");
                if (status != null && !STATUSES.contains(status)) throw new Reply.Failure(400, "Unknown status " + status);
                String number = str(body, "almeZoNumber");
                if (number != null && !number.equalsIgnoreCase(str(shop, "almeZoNumber")) && numberTaken(w, number)) {
                    throw new Reply.Failure(400, "The number " + number + " already exists");
                }
                for (String field : SHOP_TEXT) {
                    if (body.has(field) && !body.get(field).isJsonNull()) shop.add(field, body.get(field));
                }
                for (String field : new String[]{"logoAsset", "coverAsset"}) {
                    String assetId = World.idOf(body.get(field));
                    if (assetId != null) shop.add(field, World.ref(w.need("asset", assetId)));
                }
            }
            return Reply.ok(w.render(shop));
        });

        r.post("/shop/{id}/fare", call -> {
            JsonObject shop = ownShop(w, call);
            double fare = num(call.json(), "fare");
            if (fare < 0) throw new Reply.Failure(400, "The fare can't be below 0");
            synchronized (w) {
                shop.addProperty("fare", fare);
            }
            return Reply.ok(w.render(shop));
        });

        r.post("/shop/{id}/visit", call -> {
            JsonObject shop = ownShop(w, call);
            synchronized (w) {
                shop.addProperty("isVisit", World.bool(call.json(), "isVisit"));
            }
            return Reply.ok(w.render(shop));
        });

        // Money: the orders paid to the shop come in, withdrawals to its Alipay account go out.

        r.get("/shop/{id}/money", call -> {
            JsonObject shop = ownShop(w, call);
            String today = World.now().substring(0, 10);
            String month = today.substring(0, 7);
            JsonObject money = new JsonObject();
            double total = 0, dayTotal = 0, monthTotal = 0, remain = 0;
            int dayRecords = 0, monthRecords = 0;
            for (JsonObject flow : flows(w, str(shop, "id"))) {
                double amount = num(flow, "total");
                remain += amount;
                if (!"Order".equals(str(flow, "flowType"))) continue;
                total += amount;
                if (str(flow, "time").startsWith(today)) {
                    dayTotal += amount;
                    dayRecords++;
                }
                if (str(flow, "time").startsWith(month)) {
                    monthTotal += amount;
                    monthRecords++;
                }
            }
            money.addProperty("total", total);
            money.addProperty("dayTotal", dayTotal);
            money.addProperty("monthTotal", monthTotal);
            money.addProperty("remain", remain);
            money.addProperty("dayRecords", dayRecords);
            money.addProperty("monthRecores", monthRecords);
            return Reply.ok(money);
        });

        // type 1: today's, 2: this month's, otherwise all.
        r.get("/shop/{id}/flows", call -> {
            JsonObject shop = ownShop(w, call);
            String type = call.query("type");
            String period = "1".equals(type) ? World.now().substring(0, 10) : "2".equals(type) ? World.now().substring(0, 7) : "";
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject flow : flows(w, str(shop, "id"))) {
                if (str(flow, "time").startsWith(period)) list.add(flow);
            }
            return Reply.ok(w.page(call, list));
        });

        r.get("/sys/withdraw", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("result", 1);
            answer.addProperty("description", "提现金额将转入您绑定的支付宝账户");
            return Reply.ok(answer);
        });

        // A withdrawal: {total} out of the balance, to the shop's Alipay account.
        r.post("/shop/{id}/flows", call -> {
            JsonObject shop = ownShop(w, call);
            double amount = num(call.json(), "total");
            synchronized (w) {
                if (amount <= 0) throw new Reply.Failure(400, "operation failed: the amount must be above 0");
                if (str(shop, "alipayAccount") == null) throw new Reply.Failure(400, "operation failed: no Alipay account is bound");
                double remain = 0;
                for (JsonObject flow : flows(w, str(shop, "id"))) remain += num(flow, "total");
                if (amount > remain + 1e-9) throw new Reply.Failure(400, "remain not enough");
                JsonObject flow = new JsonObject();
                flow.add("shop", World.ref(shop));
                flow.addProperty("time", World.now());
                flow.addProperty("total", -amount);
                flow.addProperty("type", "Withdraw");
                flow.addProperty("typeName", "提现");
                flow.addProperty("typeColor", "#2e9e4f");
                flow.addProperty("flowType", "Withdraw");
                flow.addProperty("remark", "提现到支付宝 " + str(shop, "alipayAccount"));
                w.insert("flow", flow);
                JsonObject answer = new JsonObject();
                answer.add("id", flow.get("id"));
                answer.addProperty("total", amount);
                return Reply.created(answer);
            }
        });

        // Members: a member's spending at the shop, a message to all members.

        r.get("/shop/consumes", call -> {
            JsonObject me = call.me();
            JsonObject shop = w.need("shop", call.query("shopId"));
            JsonObject user = w.userNamed(call.query("username"));
            if (user == null) throw new Reply.Failure(404, "No user " + call.query("username"));
            if (!refersTo(shop, "owner", str(me, "id")) && !str(me, "id").equals(str(user, "id"))) throw new Reply.Failure(403, "Not your shop");
            List<JsonObject> orders = w.where("order", o -> refersTo(o, "shop", str(shop, "id"))
                    && refersTo(o, "user", str(user, "id")) && PAID.contains(str(o, "status")));
            orders.sort((a, b) -> String.valueOf(str(b, "creationTime")).compareTo(String.valueOf(str(a, "creationTime"))));
            double amount = 0;
            for (JsonObject o : orders) if (!"Prepaid".equals(str(o, "orderType"))) amount += num(o, "price");
            JsonObject page = w.page(call, orders);
            JsonObject record = new JsonObject();
            record.add("orders", page.get("items"));
            record.addProperty("amount", amount);
            record.addProperty("remain", OrderApi.remain(w, str(user, "id"), str(shop, "id")));
            record.addProperty("almezoRemain", 0.0);
            record.addProperty("total", orders.size());
            record.add("limit", page.get("limit"));
            return Reply.ok(record);
        });

        // Each member gets the message in their conversation with the shop, as the shop's answer.
        r.post("/shop/{id}/groupMessage", call -> {
            JsonObject shop = ownShop(w, call);
            String content = str(call.json(), "content");
            if (content == null || content.trim().isEmpty()) throw new Reply.Failure(400, "The message is empty");
            for (String userId : memberIds(w, str(shop, "id"))) {
                if (w.get("user", userId) != null) ChatApi.send(s, ChatApi.conversationOf(w, userId, str(shop, "id")), false, "Text", content.trim());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("content", content.trim());
            answer.add("shop", World.ref(shop));
            answer.addProperty("time", World.now());
            return Reply.created(answer);
        });

        // Discounts: either percent off past a total spent (total, percent) or money off an order
        // above a price (minPrice, discount); one kind at a time.

        r.get("/shop/{id}/discounts", call -> {
            JsonObject shop = w.need("shop", call.param("id"));
            return Reply.ok(w.page(call, w.where("discount", d -> refersTo(d, "shop", str(shop, "id")))));
        });

        r.post("/shop/{id}/discounts", call -> {
            JsonObject shop = ownShop(w, call);
            JsonObject body = call.json();
            double percent = num(body, "percent");
            double discount = num(body, "discount");
            JsonObject d = new JsonObject();
            d.add("shop", World.ref(shop));
            if (percent > 0) {
                if (percent >= 10) throw new Reply.Failure(400, "operation failed: the percent must be between 0 and 10");
                d.addProperty("total", num(body, "total"));
                d.addProperty("percent", percent);
            } else if (discount > 0) {
                d.addProperty("minPrice", num(body, "minPrice"));
                d.addProperty("discount", discount);
            } else {
                throw new Reply.Failure(400, "operation failed: no percent or discount");
            }
            synchronized (w) {
                for (JsonObject other : w.where("discount", o -> refersTo(o, "shop", str(shop, "id")))) {
                    if ((num(other, "percent") > 0) != (percent > 0)) {
                        throw new Reply.Failure(400, "operation failed: the shop already has the other kind of discount");
                    }
                }
                w.insert("discount", d);
            }
            return Reply.created(w.render(d));
        });

        r.delete("/discount/{id}", call -> {
            JsonObject d = w.need("discount", call.param("id"));
            ownShop(w, call, World.idOf(d.get("shop")));
            w.remove("discount", str(d, "id"));
            return Reply.ok(w.render(d));
        });

        // Cash coupons: price off an order above minPrice, until the end of the day expiredTime.

        r.get("/shop/{id}/coupons", call -> {
            JsonObject shop = w.need("shop", call.param("id"));
            List<JsonObject> coupons = w.where("coupon", c -> refersTo(c, "shop", str(shop, "id")));
            synchronized (w) {
                for (JsonObject c : coupons) c.addProperty("isExpired", expired(c));
            }
            return Reply.ok(w.page(call, coupons));
        });

        r.post("/shop/{id}/coupons", call -> {
            JsonObject shop = ownShop(w, call);
            JsonObject body = call.json();
            double price = num(body, "price");
            double minPrice = num(body, "minPrice");
            if (price <= 0 || price >= minPrice) throw new Reply.Failure(400, "operation failed: the coupon must be above 0 and below its minimum price");
            String expiredTime;
            try {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
                day.setLenient(false);
                expiredTime = new SimpleDateFormat("yyyy-MM-dd").format(day.parse(String.valueOf(str(body, "expiredTime")))) + " 23:59:59";
            } catch (ParseException e) {
                throw new Reply.Failure(400, "operation failed: the expiry date is not a date");
            }
            JsonObject coupon = new JsonObject();
            coupon.add("shop", World.ref(shop));
            coupon.addProperty("price", price);
            coupon.addProperty("minPrice", minPrice);
            coupon.addProperty("expiredTime", expiredTime);
            coupon.addProperty("isAvailable", true);
            coupon.addProperty("creationTime", World.now());
            coupon.addProperty("isExpired", expired(coupon));
            if (expired(coupon)) throw new Reply.Failure(400, "operation failed: the expiry date has passed");
            w.insert("coupon", coupon);
            return Reply.created(w.render(coupon));
        });

        r.delete("/coupon/{id}", call -> {
            JsonObject coupon = w.need("coupon", call.param("id"));
            ownShop(w, call, World.idOf(coupon.get("shop")));
            w.remove("coupon", str(coupon, "id"));
            return Reply.ok(w.render(coupon));
        });

        // Coupons handed out: to a new member of the shop, or by a promoter's ("bee") page with the shop's code.

        r.get("/shop/{id}/scan", call -> Reply.ok(grantCoupons(w, call.me(), w.need("shop", call.param("id")), call.query("device"))));

        r.get("/bee/scan", call -> {
            JsonObject me = call.me();
            String code = call.query("code");
            List<JsonObject> shops = w.where("shop", sh -> code != null && code.equals(str(sh, "shopCode")));
            if (shops.isEmpty()) throw new Reply.Failure(404, "No shop has the code " + code);
            return Reply.ok(grantCoupons(w, me, shops.get(0), call.query("device")));
        });
    }

    /** The shop of the path that the caller owns, or a 403/404 answer. */
    private static JsonObject ownShop(World w, Call call) {
        return ownShop(w, call, call.param("id"));
    }

    private static JsonObject ownShop(World w, Call call, String shopId) {
        JsonObject me = call.me();
        JsonObject shop = w.need("shop", shopId);
        if (!refersTo(shop, "owner", str(me, "id"))) throw new Reply.Failure(403, "Not your shop");
        return shop;
    }

    /** The ids of the shop's members: the users who keep it among their favourites. */
    private static List<String> memberIds(World w, String shopId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject fav : w.where("shopPreference", f -> refersTo(f, "shop", shopId))) ids.add(World.idOf(fav.get("user")));
        return ids;
    }

    private static boolean numberTaken(World w, String number) {
        return !w.where("shop", sh -> number.equalsIgnoreCase(str(sh, "almeZoNumber"))).isEmpty();
    }

    /**
     * The shop's money, newest first: an income flow for each order paid to it (confirmed or
     * reviewed, or a face-to-face payment or member top-up once paid; not those paid from a
     * member's balance, which came in as its top-up), and its withdrawals.
     */
    static List<JsonObject> flows(World w, String shopId) {
        List<JsonObject> list = new ArrayList<>(w.where("flow", f -> refersTo(f, "shop", shopId)));
        for (JsonObject order : w.where("order", o -> refersTo(o, "shop", shopId))) {
            String status = str(order, "status");
            boolean paidAtOnce = "Face".equals(str(order, "orderType")) || "Prepaid".equals(str(order, "orderType"));
            boolean settled = "Confirm".equals(status) || "Review".equals(status) || (paidAtOnce && "Pay".equals(status));
            if (!settled || "Remain".equals(str(order, "payType"))) continue;
            JsonObject flow = new JsonObject();
            flow.add("id", order.get("id"));
            flow.add("order", World.ref(order));
            flow.add("shop", World.ref(w.get("shop", shopId)));
            String time = str(order, "confirmTime") != null ? str(order, "confirmTime") : str(order, "creationTime");
            flow.addProperty("time", time == null ? World.now() : time);
            flow.addProperty("total", num(order, "price"));
            flow.addProperty("type", "Income");
            flow.addProperty("typeName", "订单收入");
            flow.addProperty("typeColor", "#ff6600");
            flow.addProperty("flowType", "Order");
            flow.addProperty("remark", str(order, "title"));
            list.add(flow);
        }
        list.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        return list;
    }

    private static boolean expired(JsonObject coupon) {
        return String.valueOf(str(coupon, "expiredTime")).compareTo(World.now()) < 0;
    }

    /** Gives the user one of each of the shop's coupons in force that they don't hold yet. */
    private static JsonObject grantCoupons(World w, JsonObject user, JsonObject shop, String device) {
        int given = 0;
        synchronized (w) {
            for (JsonObject coupon : w.where("coupon", c -> refersTo(c, "shop", str(shop, "id")) && World.bool(c, "isAvailable") && !expired(c))) {
                boolean held = !w.where("userCoupon", uc -> refersTo(uc, "user", str(user, "id")) && refersTo(uc, "coupon", str(coupon, "id"))).isEmpty();
                if (held) continue;
                JsonObject uc = new JsonObject();
                uc.add("user", World.ref(user));
                uc.add("coupon", World.ref(coupon));
                uc.addProperty("type", "Unused");
                uc.addProperty("time", World.now());
                uc.addProperty("device", device);
                w.insert("userCoupon", uc);
                given++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", given);
        result.addProperty("description", given > 0 ? "领取了" + given + "张现金券" : "没有可领取的现金券");
        return result;
    }
}
