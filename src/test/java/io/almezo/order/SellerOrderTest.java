/*
 * Drives the seller's order management for shop s1. The seller signs in and reaches the dashboard
 * through the navigation drawer, then uses the pager's tabs for paid, unpaid, refund and all
 * orders. The tests cover the day filter, changing a price, shipping, finishing a pickup by its
 * deal code and agreeing to a refund. openOrders sets main and pager, and tab() selects a tab and
 * records its list fragment in shownList. filter() waits on shownList, so tab() must run before
 * filter(). Results are checked on screen and in the orders held by server.world.
 */
package io.almezo.order;

import static io.almezo.testing.Screens.clickInDialog;
import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.dialog;
import static io.almezo.testing.Screens.layOut;
import static io.almezo.testing.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.almezo.qianmoandroid.MainActivity;
import io.almezo.testing.AppTestBase;

/** The seller's orders of shop s1 (seed orders o1 created, o2 paid, o3 paid for pickup, o4 refund asked). */
public class SellerOrderTest extends AppTestBase {

    private MainActivity main;
    /**
     * Set by openOrders. tab() selects this pager's tabs and searches its child fragments.
     */
    private NewOrderSellerPagerFragment pager;

    /** Signs the seller in (the shop has its Alipay account) and opens 订单管理 from the dashboard. */
    private void openOrders() {
        // Written to the server before sign-in, so the app sees the account whenever it loads the
        // shop.
        server.world.get("shop", "s1").addProperty("alipayAccount", "lijixiaoguan@alipay.example");
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "seller123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(io.almezo.qianmoandroid.R.id.nav_view);
        // Runs the drawer's manage item as if it were tapped, without opening the drawer.
        nav.getMenu().performIdentifierAction(io.almezo.qianmoandroid.R.id.nav_manage, 0);
        waitFor("the shop dashboard", () -> current(main) instanceof io.almezo.manage.ManageFragment);
        main.findViewById(io.almezo.qianmoandroid.R.id.order_btn).performClick();
        waitFor("the orders", () -> current(main) instanceof NewOrderSellerPagerFragment);
        pager = (NewOrderSellerPagerFragment) current(main);
    }

    /**
     * The list fragment tab() found last. It is kept across calls and read by filter().
     */
    private Fragment shownList;

    /** The list of the tab, which is selected first. */
    private RecyclerView tab(int position, String state) {
        ((TabLayout) pager.getView().findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        // Each poll rescans the children and keeps the last one that has a view and the wanted
        // State. The wait ends only when shownList holds that State, so a fragment left over from
        // an earlier tab cannot end it.
        waitFor("the tab " + state, () -> {
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (f.getView() != null && state.equals(f.getArguments().getString("State"))) shownList = f;
            }
            return shownList != null && state.equals(shownList.getArguments().getString("State"));
        });
        // The RecyclerView is taken once, and callers keep polling that same view as filters and
        // actions change its rows.
        return shownList.getView().findViewById(R.id.order_all);
    }

    private void open(RecyclerView list, String title, Class<?> screen) {
        waitFor("the order " + title, () -> row(list, title) != null);
        row(list, title).findViewById(R.id.new_order_item).performClick();
        waitFor("the order screen", () -> screen.isInstance(current(main)) && current(main).getView().findViewById(R.id.real_layout).isShown());
    }

    /** Chooses a day in the filter menu, once the shown list has no request under way (it takes one at a time). */
    private void filter(int button) throws Exception {
        java.lang.reflect.Field loading = OrderSellerListFragment.class.getDeclaredField("mIsLoadingMore");
        loading.setAccessible(true);
        // Opening the filter while the list is still loading would send a second request, so the
        // wait comes first.
        waitFor("the list to load", () -> !loading.getBoolean(shownList));
        shadowOf(main).clickMenuItem(R.id.action_filtrate);
        clickInDialog(button);
    }

    private static String status(String id) {
        return server.world.get("order", id).get("status").getAsString();
    }

    @Test
    public void listsTheOrdersByStateAndDay() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // o3 is dated now and o2 exactly one day earlier (86,400,000 ms). Today's filter therefore
        // keeps only o3 (红烧肉), and yesterday's keeps only o2 (宫保鸡丁 等2件).
        server.world.get("order", "o3").addProperty("creationTime", f.format(new Date()));
        server.world.get("order", "o2").addProperty("creationTime", f.format(new Date(System.currentTimeMillis() - 86_400_000L)));
        openOrders();

        // Tab 0, State 10, holds the paid orders o2 and o3, so it has two rows.
        RecyclerView paid = tab(0, "10");
        waitFor("the paid orders", () -> row(paid, "红烧肉") != null && row(paid, "宫保鸡丁 等2件") != null);
        assertEquals(2, paid.getAdapter().getItemCount());
        // Each of the two paid rows is found by its status text, 交易中 and 已付款.
        assertNotNull(row(paid, "交易中"));
        assertNotNull(row(paid, "已付款"));

        filter(R.id.today_btn);
        waitFor("today's", () -> row(paid, "宫保鸡丁 等2件") == null);
        assertNotNull(row(paid, "红烧肉"));
        filter(R.id.yesterday_btn);
        waitFor("yesterday's", () -> row(paid, "红烧肉") == null && row(paid, "宫保鸡丁 等2件") != null);

        RecyclerView unpaid = tab(1, "11");
        // The yesterday filter still applies on this tab, and no unpaid order shows under it.
        // Choosing all brings o1 back.
        waitFor("no unpaid order yesterday", () -> unpaid.getAdapter().getItemCount() == 0);
        filter(R.id.all_btn);
        waitFor("the unpaid order", () -> row(unpaid, "红烧肉 等2件") != null);
        assertNotNull(row(unpaid, "已下单"));

        RecyclerView refunds = tab(2, "12");
        waitFor("the refund asked", () -> row(refunds, "申请退款中") != null);
        RecyclerView all = tab(3, "0");
        // The all tab, State 0, holds the four seed orders.
        waitFor("all orders", () -> all.getAdapter().getItemCount() == 4);
    }

    @Test
    public void changesThePriceOfACreatedOrderButNotToZero() {
        openOrders();
        open(tab(1, "11"), "红烧肉 等2件", OrderSellerCreatedFragment.class);
        TextView action = current(main).getView().findViewById(R.id.action_btn);
        assertEquals("修改价格", action.getText().toString());

        action.performClick();
        EditText price = dialog().findViewById(R.id.price);
        // The dialog starts at o1's price, 66.0. 0 is refused with an error on the field and
        // leaves the server's price untouched, while 60 is saved.
        assertEquals("66.0", price.getText().toString());
        price.setText("0");
        clickInDialog(R.id.confirm_btn);
        assertEquals("请输入正确的价格", price.getError().toString());
        assertEquals(66.0, server.world.get("order", "o1").get("price").getAsDouble(), 0);

        price.setText("60");
        clickInDialog(R.id.confirm_btn);
        waitFor("the new price", () -> "修改价格成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(60.0, server.world.get("order", "o1").get("price").getAsDouble(), 0);
        RecyclerView detail = current(main).getView().findViewById(R.id.recyclerView);
        // The detail list shows the new price as a row once it has refreshed.
        waitFor("the new price shown", () -> row(detail, "60.0 元") != null);
    }

    @Test
    public void shipsWithACourierAndFinishesAPickupOnlyWithItsDealCode() {
        openOrders();
        RecyclerView paid = tab(0, "10");

        open(paid, "宫保鸡丁 等2件", OrderSellerPaidFragment.class);
        TextView action = current(main).getView().findViewById(R.id.action_btn);
        assertEquals("我要发货", action.getText().toString());
        action.performClick();
        Spinner couriers = dialog().findViewById(R.id.spn_express_list);
        // The spinner must hold its 3 entries first. The confirm with the default selection is
        // refused because no courier has been chosen.
        waitFor("the couriers", () -> couriers.getCount() == 3);
        clickInDialog(R.id.confirm);
        assertEquals("请选择物流", ShadowToast.getTextOfLatestToast());
        // Position 1 is stored as courier k1. An empty courier number is refused before the number
        // is typed in.
        couriers.setSelection(1);
        waitFor("the courier chosen", () -> couriers.getSelectedItemPosition() == 1);
        clickInDialog(R.id.confirm);
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog().findViewById(R.id.express_code_et)).setText("SF1001");
        clickInDialog(R.id.confirm);
        waitFor("the shipped order", () -> current(main) instanceof OrderSellerShippedFragment);
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        JsonObject o2 = server.world.get("order", "o2");
        assertEquals("Ship", o2.get("status").getAsString());
        assertEquals("k1", o2.getAsJsonObject("courierCompany").get("id").getAsString());
        assertEquals("SF1001", o2.get("courierNumber").getAsString());

        // Back goes to the orders, which no longer list it as paid.
        main.onBackPressed();
        waitFor("the orders again", () -> current(main) == pager);
        // The same paid RecyclerView drops o2 once it reloads.
        waitFor("the paid list without it", () -> row(paid, "宫保鸡丁 等2件") == null);

        open(paid, "红烧肉", OrderSellerPaidFragment.class);
        View screen = current(main).getView();
        assertEquals("完成交易", ((TextView) screen.findViewById(R.id.action_btn)).getText().toString());
        RecyclerView detail = screen.findViewById(R.id.recyclerView);
        // The detail has to be laid out so that the deal-code field inside its rows exists before
        // findViewById.
        layOut(detail);
        EditText code = detail.findViewById(R.id.trader_code_ftf);
        // A wrong code leaves o3 at Pay. Its real deal code, 802468, finishes it as Confirm.
        code.setText("000000");
        screen.findViewById(R.id.action_btn).performClick();
        waitFor("the refusal", () -> "请输入正确交易码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pay", status("o3"));

        code.setText("802468");
        screen.findViewById(R.id.action_btn).performClick();
        waitFor("the finished pickup", () -> current(main) instanceof OrderSellerConfirmedFragment);
        assertEquals("Confirm", status("o3"));
    }

    @Test
    public void agreesToARefund() {
        openOrders();
        open(tab(2, "12"), "米饭 等2件", OrderSellerRefundApplicationFragment.class);
        TextView action = current(main).getView().findViewById(R.id.action_btn);
        assertEquals("同意退款", action.getText().toString());
        action.performClick();
        // The dialog asks whether to agree to the refund, and confirming moves o4 to Refunding.
        assertEquals("是否同意退款？", ((TextView) dialog().findViewById(R.id.dialog_titel)).getText().toString());
        clickInDialog(R.id.confirm_btn);
        waitFor("the refunding order", () -> current(main) instanceof OrderSellerRefundingFragment);
        assertEquals("同意退款成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Refunding", status("o4"));
    }
}
