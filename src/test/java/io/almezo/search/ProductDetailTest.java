/*
 * Runs end-to-end Robolectric tests of the two product-detail screens that can be reached from
 * shop s1's page, using the stub server that AppTestBase provides. Each test builds MainActivity,
 * opens the shop through ShopDetailTest.open, waits for a product row in the returned list, taps
 * it and then reads the current fragment's views. Checks that depend on data loaded from the
 * network go through waitFor, which polls, while settle follows clicks that only switch screens.
 * The group-buy test also reads and seeds server.world to check what the app wrote.
 */
package io.almezo.search;

import static io.almezo.shop.ShopDetailTest.open;
import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.settle;
import static io.almezo.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.almezo.order.OrderFacePaySuccessFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.shop.FavoritesTest;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

public class ProductDetailTest extends AppTestBase {

    @Test
    public void showsARecommendedProductAndItsShop() {
        // setup() takes the activity through create, start and resume, so its views and first
        // fragment exist before open is called.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = open(main, "s1");
        // row returns null until the adapter has bound a row containing that text, so the lambda
        // keeps waitFor polling until the shop's products arrive.
        waitFor("the recommended products", () -> row(rv, "红烧肉") != null);
        // The click goes to the inner product layout, because that view carries the click handler
        // rather than the row itself.
        row(rv, "红烧肉").findViewById(R.id.recommend_product1_layout).performClick();
        settle();
        assertTrue(current(main) instanceof SearchProductDetailFragment);
        View detail = current(main).getView();
        waitFor("the product", () -> "红烧肉".equals(text(detail, R.id.comm_name)));
        // Prices are shown with one decimal place followed by " 元"; both the current price and the
        // origin price use that format.
        assertEquals("38.0 元", text(detail, R.id.comm_price));
        assertEquals("42.0 元", text(detail, R.id.origin_price));
        assertEquals("/份", text(detail, R.id.product_units));
        assertEquals("李记小馆", text(detail, R.id.shop_name));
        // A shop without an Alipay account is chatted with, not bought from.
        assertEquals(View.GONE, detail.findViewById(R.id.action_buy).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.send_to_chat_btn).getVisibility());

        // The shop block on the product screen leads back to the shop page, so one test covers the
        // link in both directions.
        detail.findViewById(R.id.shop_item).performClick();
        settle();
        assertTrue(current(main) instanceof ShopDetailFragment);
    }

    @Test
    public void ordersAGroupBuyByBalanceOnlyWhenTheBalanceCoversIt() {
        // The sign-in happens before the activity is built, so the activity starts with the buyer
        // session it needs for a balance payment.
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = open(main, "s1");
        waitFor("the group-buy products", () -> row(rv, "双人团购套餐/份") != null);
        row(rv, "双人团购套餐/份").performClick();
        settle();
        assertTrue(current(main) instanceof GroupBuyProductDetailFragment);
        View detail = current(main).getView();
        // The stock line is the last field to fill, so waiting on it also ensures the quantity
        // controls know the stock of 5.
        waitFor("the product", () -> "剩余：5".equals(text(detail, R.id.product_num)));

        // At least one of these five taps would exceed the stock of 5, so it raises the toast and
        // the quantity stays at 5; three removals then leave 2, and 2 × 58.0 gives the 116.0 on
        // the pay button.
        for (int i = 0; i < 5; i++) detail.findViewById(R.id.action_add).performClick();
        assertEquals("数量不能大于商品库存", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(detail, R.id.num_et));
        for (int i = 0; i < 3; i++) detail.findViewById(R.id.action_remove).performClick();
        assertEquals("116.0元  去支付", text(detail, R.id.action_pay));

        // The buy button opens the payment options, the balance option is chosen, and only then
        // does the pay button submit.
        detail.findViewById(R.id.action_buy).performClick();
        detail.findViewById(R.id.pay_type_qm_remain).performClick();
        detail.findViewById(R.id.action_pay).performClick();
        waitFor("the refusal", () -> {
            // Screens.dialog() is null until a dialog is showing, so it is checked before
            // findViewById to let the wait keep polling.
            TextView content = Screens.dialog() == null ? null : Screens.dialog().findViewById(R.id.content);
            return content != null && "余额不足!".equals(content.getText().toString());
        });
        // A refused balance payment must not leave a GroupBuy order behind on the server.
        assertTrue(server.world.where("order", o -> "GroupBuy".equals(o.get("useType").getAsString())).isEmpty());

        // A top-up of 100 + 30 at the shop covers the 116.
        server.world.insert("order", FavoritesTest.of("u1", "s1",
                "{\"orderType\":\"Prepaid\",\"useType\":\"Normal\",\"status\":\"Pay\",\"price\":100,\"prepaidAmount\":100,\"prepaidAppend\":30}"));
        // The same pay button is pressed again without reopening the screen, so the chosen payment
        // type and quantity carry over from the first attempt.
        detail.findViewById(R.id.action_pay).performClick();
        // The confirmation dialog is recognised by its cancel button; the refusal dialog checked
        // above has only a content field.
        waitFor("the confirmation", () -> Screens.dialog().findViewById(R.id.btn_cancel) != null);
        Screens.clickInDialog(R.id.btn_confirm);
        waitFor("the payment", () -> current(main) instanceof OrderFacePaySuccessFragment);
        List<JsonObject> orders = server.world.where("order", o -> "GroupBuy".equals(o.get("useType").getAsString()));
        assertEquals(1, orders.size());
        assertEquals("Pay", orders.get(0).get("status").getAsString());
        assertEquals("Remain", orders.get(0).get("payType").getAsString());
        // The stored price equals the total on the button, and the item count of 2 below matches
        // the quantity left after the removals.
        assertEquals(116.0, orders.get(0).get("price").getAsDouble(), 0.001);
        assertEquals(2, orders.get(0).getAsJsonObject("orderProducts").getAsJsonArray("items").get(0).getAsJsonObject().get("num").getAsInt());
    }
}
