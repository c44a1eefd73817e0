/*
 * Covers the buyer's order screens for the seeded orders of shop s1. The tests list orders in the
 * pager's tabs, cancel a created order, ask for and withdraw a refund, pay from the list, confirm
 * receipt, write a review, and show and cancel a group buy's pickup code. openOrders must run
 * before the row and tab helpers, because it sets pager. tab() searches the pager's child
 * fragments by their State argument and only returns a list once that fragment's view exists. Each
 * action is checked on screen and as the order's status in server.world, which some tests edit
 * before opening to set up their case.
 */
package io.almezo.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.Alipay;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import io.almezo.personal.PersonalFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qr.OrderQrCodeFragment;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

/** The buyer's orders (seed: o1 created, o2 paid, o3 paid for pickup, o4 refund asked, at s1). */
public class OrderBuyerTest extends AppTestBase {
    private MainActivity main;
    /**
     * The order pager fragment set by openOrders. tab() and row() read its child fragments.
     */
    private Fragment pager;

    private void openPersonal() {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal).performClick();
        waitFor("the personal tab", () -> Screens.current(main) instanceof PersonalFragment);
    }

    private void openOrders() {
        openPersonal();
        view(R.id.order_btn).performClick();
        waitFor("the orders", () -> Screens.current(main) instanceof OrderBuyerPagerFragment);
        pager = Screens.current(main);
    }

    private View view(int id) {
        return Screens.current(main).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The row of the "all" tab that shows the order's title, once listed. */
    private View row(String title) {
        // Returns null until the all tab, State "0", has a view, so waitFor can poll this before
        // the list is made.
        return tab("0") == null ? null : Screens.row(tab("0"), title);
    }

    /** The list of the tab of that state, once made. */
    private RecyclerView tab(String state) {
        // Takes the first child fragment whose State matches and whose view exists. Tabs the pager
        // has not made yet are skipped, and the method gives null.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (state.equals(f.getArguments().getString("State")) && f.getView() != null) {
                return f.getView().findViewById(R.id.order_all);
            }
        }
        return null;
    }

    private String status(String order) {
        return World.str(server.world.get("order", order), "status");
    }

    private void waitForScreen(Class<?> screen) {
        // The right screen class alone is not enough here: its real_layout must also be shown
        // before the order's actions are used.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(Screens.current(main)) && view(R.id.real_layout).isShown());
    }

    @Test
    public void listsTheOrdersAndCancelsACreatedOne() {
        openOrders();
        // The created o1 is listed as 红烧肉 等2件, and it is the order cancelled at the end of this
        // test.
        waitFor("the orders listed", () -> row("红烧肉 等2件") != null && row("米饭 等2件") != null);
        assertEquals("去付款", ((TextView) row("红烧肉 等2件").findViewById(R.id.whole_status_tv)).getText().toString());
        // The row titled just 红烧肉 is the pickup order, and the list shows its deal code, 802468.
        assertEquals("802468", ((TextView) row("红烧肉").findViewById(R.id.code_text)).getText().toString());
        ((ViewPager) view(R.id.viewpager)).setCurrentItem(7); // 退款处理
        // Page 7 of the pager holds the refund tab, whose State argument is 6. It lists only the
        // one refund order.
        waitFor("the refunds", () -> tab("6") != null && Screens.row(tab("6"), "米饭 等2件") != null);
        assertEquals(1, tab("6").getAdapter().getItemCount());
        ((ViewPager) view(R.id.viewpager)).setCurrentItem(0);

        row("红烧肉 等2件").findViewById(R.id.whole_commodity).performClick();
        waitForScreen(OrderBuyerCreatedFragment.class);
        // Cancel is a menu action of the order screen. Its confirm dialog sends the cancel, and
        // the screen turns into the cancelled one.
        shadowOf(main).clickMenuItem(R.id.action_cancel);
        Screens.clickInDialog(R.id.confirm_btn);
        waitFor("the cancelled order", () -> Screens.current(main) instanceof OrderBuyerCanceledFragment);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel", status("o1"));
    }

    @Test
    public void asksARefundWithinThePriceAndCancelsIt() {
        openOrders();
        waitFor("the orders listed", () -> row("宫保鸡丁 等2件") != null);
        row("宫保鸡丁 等2件").findViewById(R.id.whole_commodity).performClick();
        waitForScreen(OrderBuyerPaidFragment.class);

        shadowOf(main).clickMenuItem(R.id.action_apply_for_drawback);
        EditText amount = Screens.dialog().findViewById(R.id.drawback_sum);
        // The refund amount starts at the order's full 35.0. 50 exceeds it and is refused by a
        // toast while the dialog stays open, and 20 is then accepted.
        assertEquals("35.0", amount.getText().toString());
        amount.setText("50");
        Screens.clickInDialog(R.id.confirm);
        assertEquals("退款金额不能大于总金额", ShadowToast.getTextOfLatestToast());
        amount.setText("20");
        Screens.clickInDialog(R.id.confirm);
        waitForScreen(OrderBuyerRefundApplicationFragment.class);
        assertEquals("RefundApplication", status("o2"));
        // The server keeps both the new status and the amount asked, 20.0.
        assertEquals(20.0, server.world.get("order", "o2").get("refundPrice").getAsDouble(), 0);
        // Waits for the refund account line before withdrawing the request.
        waitFor("the refund's account", () -> Screens.withText(Screens.current(main).getView(), "支付宝 13800000001") != null);

        shadowOf(main).clickMenuItem(R.id.action_cancel_refun);
        Screens.clickInDialog(R.id.confirm_btn);
        // Withdrawing puts o2 back to Pay, and the screen shown for it afterwards is the shipped
        // one.
        waitFor("the order back as it was", () -> Screens.current(main) instanceof OrderBuyerShippedFragment);
        assertEquals("Pay", status("o2"));
    }

    @Test
    public void paysFromTheListConfirmsReceiptAndReviews() {
        // o2 is set to Ship before the app opens, so it can be received and reviewed in this test.
        server.world.get("order", "o2").addProperty("status", "Ship");
        openOrders();
        waitFor("the orders listed", () -> row("红烧肉 等2件") != null && row("宫保鸡丁 等2件") != null);
        Alipay.setPaid(true);
        // Tapping the status text of the created o1 pays straight from the list, and Alipay has
        // already been set to succeed.
        row("红烧肉 等2件").findViewById(R.id.whole_status_tv).performClick();
        waitFor("the payment's success page", () -> Screens.current(main) instanceof OrderFacePaySuccessFragment
                && text(R.id.order_price).equals("66.0元"));
        assertEquals("Pay", status("o1"));

        view(R.id.detail_btn).performClick();
        // detail_btn leads back to the same pager instance. There, the now paid o1 offers 申请退款,
        // and o2 is still listed.
        waitFor("the orders again", () -> Screens.current(main) == pager && row("宫保鸡丁 等2件") != null
                && ((TextView) row("红烧肉 等2件").findViewById(R.id.whole_status_tv)).getText().toString().equals("申请退款"));
        // The shipped o2 offers 确认收货 in the list.
        assertEquals("确认收货", ((TextView) row("宫保鸡丁 等2件").findViewById(R.id.whole_status_tv)).getText().toString());
        row("宫保鸡丁 等2件").findViewById(R.id.whole_commodity).performClick();
        waitForScreen(OrderBuyerShippedFragment.class);
        view(R.id.action_btn).performClick();
        Screens.clickInDialog(R.id.confirm_btn);
        waitFor("the receipt", () -> Screens.current(main) instanceof OrderBuyerConfirmedFragment);
        assertEquals("Confirm", status("o2"));

        main.onBackPressed();
        // Back on the pager, the received o2 now offers 去评价.
        waitFor("the orders to review", () -> Screens.current(main) == pager && row("宫保鸡丁 等2件") != null
                && "去评价".equals(((TextView) row("宫保鸡丁 等2件").findViewById(R.id.whole_status_tv)).getText().toString()));
        row("宫保鸡丁 等2件").findViewById(R.id.whole_status_tv).performClick();
        waitFor("the review dialog", () -> Screens.dialog() != null && Screens.dialog().findViewById(R.id.review_content) != null);
        ((EditText) Screens.dialog().findViewById(R.id.review_content)).setText("好吃");
        Screens.clickInDialog(R.id.confirm_button);
        waitFor("the review", () -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Review", status("o2"));
        // The review is stored with shop s1, user u1 and the typed text, and exactly one such
        // review must exist.
        assertEquals(1, server.world.where("review", r -> World.refersTo(r, "shop", "s1") && World.refersTo(r, "user", "u1")
                && "好吃".equals(World.str(r, "content"))).size());
    }

    @Test
    public void showsAGroupBuysPickupCodeAndCancelsIt() throws Exception {
        // Adds a paid, self-take group buy g1 with its deal number to the server's data before the
        // app loads anything.
        server.world.load(JsonParser.parseString("{\"order\": [{\"id\": \"g1\", \"title\": \"团购红烧肉\", \"status\": \"Pay\","
                + " \"orderType\": \"Normal\", \"useType\": \"GroupBuy\", \"payType\": \"Alipay\", \"isSelfTake\": true, \"price\": 30.0,"
                + " \"shop\": \"@shop/s1\", \"user\": \"@user/u1\", \"dealNumber\": \"556677\", \"creationTime\": \"2016-12-18 09:00:00\"}]}")
                .getAsJsonObject());
        openPersonal();
        view(R.id.groupbuy_btn).performClick();
        waitFor("the group buys", () -> Screens.current(main) instanceof GroupBuyOrderListFragment
                && Screens.row((RecyclerView) view(R.id.order_list), "团购红烧肉") != null);
        Screens.row((RecyclerView) view(R.id.order_list), "团购红烧肉").findViewById(R.id.take_qr_code).performClick();
        waitFor("the pickup code", () -> Screens.current(main) instanceof OrderQrCodeFragment
                && text(R.id.code_text).equals("取货码：556677"));
        assertEquals("李记小馆", text(R.id.shop_name));

        main.onBackPressed();
        // Back, the list loads the orders anew; a row tapped before they come would be replaced.
        Field loading = GroupBuyOrderListFragment.class.getDeclaredField("mIsLoadingMore");
        loading.setAccessible(true);
        waitFor("the group buys again", () -> Screens.current(main) instanceof GroupBuyOrderListFragment
                && !loading.getBoolean(Screens.current(main)));
        View row = Screens.row((RecyclerView) view(R.id.order_list), "团购红烧肉");
        // The row is looked up again after the reload. Confirming the cancel of a paid group buy
        // turns g1 to Refunding and the row's status to 退款中, while the list stays on screen.
        row.findViewById(R.id.whole_status_tv).performClick();
        Screens.clickInDialog(R.id.confirm_btn);
        waitFor("the refund", () -> "退款中".equals(((TextView) Screens.row((RecyclerView) view(R.id.order_list), "团购红烧肉")
                .findViewById(R.id.order_status_tv)).getText().toString()));
        assertEquals("Refunding", status("g1"));
        assertTrue(Screens.current(main) instanceof GroupBuyOrderListFragment);
    }
}
