package io.almezo.stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static io.almezo.stubserver.World.str;

/**
 * Alipay on the server's side: the order's sign that the app hands to the payment service, and the
 * payment service's notice that the order is paid, which turns the order paid.
 */
class PaymentApi {
    static final String NOTIFY_URL = World.API + "/alipay/notify";

    static void register(Router r, StubServer s) {
        World w = s.world;
        // The amount of each sign issued, by order id; a notice for another order or amount is refused.
        Map<String, String> issued = new HashMap<>();

        r.get("/order/{id}/sign", call -> {
            JsonObject me = call.me();
            JsonObject order = w.need("order", call.param("id"));
            if (!World.refersTo(order, "user", str(me, "id"))) throw new Reply.Failure(403, "Not your order");
            if (!"Create".equals(str(order, "status"))) throw new Reply.Failure(400, "operation failed: the order is not waiting for payment");
            String fee = String.format("%.2f", World.num(order, "price"));
            String sign = "partner=\"almezo\"&seller_id=\"almezo\"&out_trade_no=\"" + str(order, "id")
                    + "\"&subject=\"" + (str(order, "title") == null ? "order" : str(order, "title"))
                    + "\"&total_fee=\"" + fee + "\"&notify_url=\"" + NOTIFY_URL
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
            synchronized (issued) {
                issued.put(str(order, "id"), fee);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("sign", sign);
            return Reply.ok(answer);
        });

        r.post("/alipay/notify", call -> {
            Map<String, String> form = call.form();
            String orderId = form.get("out_trade_no");
            synchronized (issued) {
                String fee = issued.get(orderId);
                if (fee == null || !"TRADE_SUCCESS".equals(form.get("trade_status")) || !fee.equals(form.get("total_fee"))) {
                    return new Reply(400, "text/plain", "fail".getBytes());
                }
                issued.remove(orderId);
            }
            synchronized (w) {
                JsonObject order = w.need("order", orderId);
                order.addProperty("status", "Pay");
                order.addProperty("payType", "Alipay");
            }
            return new Reply(200, "text/plain", "success".getBytes());
        });
    }
}
