/*
 * Drives the buyer's side of shop s2 against the stub server. The tests cover ordering products
 * for delivery and paying by Alipay, paying face to face with the shop's discount, topping up as a
 * member and paying from the balance, and the refusals for a short balance and for a top-up with
 * no amount. Every test calls openAsBuyer first, because it sets main, and the view, list and text
 * helpers all read the current screen of main. Results are checked on screen and in server.world,
 * where orders() picks out the orders tied to s2. Alipay.setPaid switches the payment outcome from
 * failure to success partway through a test.
 */
package io.almezo.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.Alipay;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.almezo.qianmoandroid.MainActivity;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

/** Buying at s2 (张家茶铺: takes orders by Alipay, fare 3, 3 off from 20, member top-ups). */
public class OrderBuyTest extends AppTestBase {
    /**
     * Set by openAsBuyer, and every helper below reads the current screen through it.
     */
    private MainActivity main;

    /**
     * Opens what the shop's detail opens from its buttons: its products to order (a shop with an
     * Alipay account) or its payment.
     */
    private void openAsBuyer(String action) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sends the shop's intent straight to the activity, with null as the source fragment. The
        // action string decides whether the product list or the face-to-face payment opens, and
        // ShopID picks shop s2.
        main.onFragmentIntent(null, new Intent(action).putExtra("ShopID", "s2"));
    }

    private View view(int id) {
        // Looks the id up in whichever screen is current at the moment of the call, not the one
        // open when the test began.
        return Screens.current(main).getView().findViewById(id);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) view(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The text of the hint dialog showing, or null. */
    private static String hint() {
        // Returns null when there is no dialog, when it is not showing, or when it has no content
        // view. The isShowing check keeps a dismissed dialog's old text from matching a later
        // wait.
        TextView content = Screens.dialog() == null || !Screens.dialog().isShowing() ? null : Screens.dialog().findViewById(R.id.content);
        return content == null ? null : content.getText().toString();
    }

    private List<JsonObject> orders() {
        // Keeps only the orders whose shop reference points at s2, so seed orders of other shops
        // never count.
        return server.world.where("order", o -> World.refersTo(o, "shop", "s2"));
    }

    @Test
    public void submitsTheBasketWithAddressAndRemarkThenPaysByAlipay() {
        openAsBuyer("io.almezo.shop.order");
        waitFor("the shop's products", () -> Screens.current(main) instanceof OrderProductsFragment
                && Screens.row(list(R.id.product_list), "珍珠奶茶") != null);
        Screens.row(list(R.id.product_list), "珍珠奶茶").findViewById(R.id.action_add).performClick();
        // One 珍珠奶茶 added to the basket gives 12.0 before any fare.
        assertEquals("合计：12.0 元", text(R.id.total_price));

        view(R.id.submit_order_btn).performClick();
        // 15.0 is the 12.0 basket plus the shop's fare of 3. The wait also needs the address row
        // to be listed, since that row supplies the order's receiver checked below.
        waitFor("the order's price with the fare", () -> Screens.current(main) instanceof OrderSubmitFragment
                && text(R.id.total_need_pay).equals("15.0 元") && Screens.row(list(R.id.recyclerView), "小王") != null);
        ((EditText) view(R.id.remark_et)).setText("少冰");
        view(R.id.order_product_goto_pay).performClick();

        // Alipay is not yet marked paid, so the payment fails. The order still exists on the
        // server as Create, and the app moves to the created order's screen.
        waitFor("the unpaid payment", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.current(main) instanceof OrderBuyerCreatedFragment);
        // s2 starts with no orders, as the last test asserts, so the first order found is the one
        // just submitted.
        JsonObject order = orders().get(0);
        assertEquals("Create", order.get("status").getAsString());
        assertEquals("少冰", order.get("remark").getAsString());
        assertEquals("小王", order.get("receiver").getAsString());
        assertEquals(15.0, order.get("price").getAsDouble(), 0);

        // From here on payment succeeds. The created order's 去支付 button then pays that same order.
        Alipay.setPaid(true);
        waitFor("the order's screen", () -> text(R.id.action_btn).equals("去支付") && view(R.id.real_layout).isShown());
        view(R.id.action_btn).performClick();
        waitFor("the payment's success page", () -> Screens.current(main) instanceof OrderFacePaySuccessFragment
                && text(R.id.order_price).equals("15.0元") && text(R.id.shop_name).equals("张家茶铺"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Pay", order.get("status").getAsString());
    }

    @Test
    public void paysFaceToFaceWithTheDiscountTopsUpAsAMemberAndPaysFromTheBalance() {
        openAsBuyer("io.almezo.shop.facepay");
        waitFor("the face-to-face payment", () -> Screens.current(main) instanceof OrderFacePayFragment
                && text(R.id.remain_tv).equals("0.0元"));
        ((EditText) view(R.id.total_et)).setText("30");
        // 30 reaches the 20 threshold, so 3 comes off and 27.0 is asked, which matches the 满20元减3元
        // description.
        waitFor("the discounted price", () -> text(R.id.confirm_btn).equals("27.0元 确认购买"));
        assertEquals("满20元减3元", text(R.id.discount_description_tv));

        view(R.id.action_prepaid).performClick();
        waitFor("the top-ups", () -> Screens.current(main) instanceof OrderPrepaidFragment
                && Screens.row(list(R.id.list), "充值100元，送10元") != null);
        Screens.row(list(R.id.list), "充值100元，送10元").findViewById(R.id.item_layout).performClick();
        // Once the 100 top-up with a bonus of 10 is picked, the first pay click fails because
        // Alipay is unpaid. Only the click after setPaid succeeds.
        view(R.id.action_prepaid).performClick();
        waitFor("the unpaid top-up told", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Alipay.setPaid(true);
        view(R.id.action_prepaid).performClick();
        waitFor("the top-up's success", () -> "充值成功".equals(hint()));
        Screens.clickInDialog(R.id.btn_confirm);

        // The balance is the 100 paid plus the 10 given, 110.0. Balance payment is already ticked
        // on the way back.
        waitFor("the balance", () -> Screens.current(main) instanceof OrderFacePayFragment && text(R.id.remain_tv).equals("110.0元"));
        assertTrue(((CheckBox) view(R.id.is_remain_pay)).isChecked());
        // Paying from the balance drops the discount, so the full 30.0 is asked instead of 27.0.
        waitFor("the price paid from the balance (no discount here)", () -> text(R.id.confirm_btn).equals("30.0元 确认购买"));
        view(R.id.confirm_btn).performClick();
        // Waits for the confirmation dialog, which is told apart from a hint dialog by its cancel
        // button.
        waitFor("the balance payment's confirmation", () -> Screens.dialog().findViewById(R.id.btn_cancel) != null && Screens.dialog().isShowing());
        Screens.clickInDialog(R.id.btn_confirm);
        waitFor("the payment's success page", () -> Screens.current(main) instanceof OrderFacePaySuccessFragment
                && text(R.id.order_price).equals("30.0元"));
        // The order is found by its Remain pay type rather than by shop. It must be a face-to-face
        // order that is now paid.
        JsonObject paid = server.world.where("order", o -> "Remain".equals(World.str(o, "payType"))).get(0);
        assertEquals("Pay", paid.get("status").getAsString());
        assertEquals("Face", paid.get("orderType").getAsString());
    }

    @Test
    public void refusesABalanceTooShortAndATopUpWithoutAnAmount() {
        openAsBuyer("io.almezo.shop.facepay");
        waitFor("the face-to-face payment", () -> Screens.current(main) instanceof OrderFacePayFragment
                && text(R.id.remain_tv).equals("0.0元"));
        // An amount cleared while its quote is on the way leaves nothing to pay.
        List<String> quoted = answeredRequests(main);
        ((EditText) view(R.id.total_et)).setText("30");
        ((EditText) view(R.id.total_et)).setText("");
        // answeredRequests records each URL as its answer arrives. The field is cleared before the
        // quote for 30 comes back, and this wait makes sure that late answer has been handled.
        waitFor("the quote's answer", () -> quoted.stream().anyMatch(url -> url.contains("/maxDiscount?price=30")));
        // Even after the late quote for 30, the button shows no price and stays disabled.
        assertEquals("确认购买", text(R.id.confirm_btn));
        assertFalse(view(R.id.confirm_btn).isEnabled());

        // Each change asks the server for a quote; one answer at a time, so none comes late.
        ((EditText) view(R.id.total_et)).setText("30");
        waitFor("the discounted price", () -> text(R.id.confirm_btn).equals("27.0元 确认购买"));
        ((CheckBox) view(R.id.is_remain_pay)).setChecked(true);
        // Ticking balance payment drops the discount again, so 30.0 is asked.
        waitFor("the price", () -> text(R.id.confirm_btn).equals("30.0元 确认购买"));
        view(R.id.confirm_btn).performClick();
        // The balance is 0.0, short of 30. The hint refuses the payment, balance payment is
        // unticked again, and no order is created.
        waitFor("the refusal", () -> "余额不足，请充值".equals(hint()));
        assertFalse(((CheckBox) view(R.id.is_remain_pay)).isChecked());
        assertTrue(orders().isEmpty());
        Screens.clickInDialog(R.id.btn_confirm);

        view(R.id.action_prepaid).performClick();
        waitFor("the top-ups", () -> Screens.current(main) instanceof OrderPrepaidFragment);
        // With no top-up amount chosen, the refusal toast comes at once with no wait, and still no
        // order appears.
        view(R.id.action_prepaid).performClick();
        assertEquals("请先选择一个充值面额", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().isEmpty());
    }
}
