/*
 * Robolectric tests of a seller's shop management screens against server.world. openManage signs
 * in the seller of shop s1, builds MainActivity and opens the dashboard from the drawer. open,
 * view and text then act on whichever fragment current(main) returns, and type fills fields of the
 * dialog that dialog() returns. Tests seed orders, flows and coupons before opening screens, drive
 * buttons, dialogs and toasts, and check both the shown text and the changed server records.
 */
package io.almezo.manage;

import static io.almezo.testing.Screens.clickInDialog;
import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.dialog;
import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.data.DataStore;
import io.almezo.models.Privilege;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;

public class ManageTest extends AppTestBase {
    private MainActivity main;

    /** The seller of s1 opens 管理店铺 from the drawer. */
    private void openManage() {
        // Signing in before MainActivity is built lets the drawer offer the manage item, which is
        // asserted visible before it is triggered.
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "seller123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(io.almezo.qianmoandroid.R.id.nav_view);
        assertTrue(nav.getMenu().findItem(io.almezo.qianmoandroid.R.id.nav_manage).isVisible());
        // performIdentifierAction runs the menu item's action as a tap on it would.
        nav.getMenu().performIdentifierAction(io.almezo.qianmoandroid.R.id.nav_manage, 0);
        waitFor("the shop's dashboard", () -> current(main) instanceof ManageFragment);
    }

    /** Taps the view and waits for the screen it opens. */
    private void open(int id, Class<?> screen) {
        view(id).performClick();
        waitFor(screen.getSimpleName(), () -> screen.isInstance(current(main)));
    }

    private View view(int id) {
        // Looks the id up in the current fragment's view on each call, so after a screen change it
        // finds views of the new screen.
        return current(main).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Fills a field of the dialog returned by dialog(), so the dialog must already be open.
     */
    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /**
     * Inserts an order of shop s1 by user u1 with the given status and price into the server's
     * world, stamped with World.now(), and returns what insert gives back.
     */
    private static JsonObject paidOrder(String status, double price) {
        JsonObject order = new JsonObject();
        order.add("shop", World.ref("shop", "s1"));
        order.add("user", World.ref("user", "u1"));
        order.addProperty("title", "红烧肉");
        order.addProperty("status", status);
        order.addProperty("payType", "Alipay");
        order.addProperty("price", price);
        order.addProperty("creationTime", World.now());
        return server.world.insert("order", order);
    }

    /**
     * Returns every record of the given kind whose shop reference is s1.
     */
    private static List<JsonObject> ofS1(String kind) {
        return server.world.where(kind, o -> World.refersTo(o, "shop", "s1"));
    }

    @Test
    public void showsTheCountsAndOpensThePostsReviewsAndPreview() {
        openManage();
        assertEquals("李记小馆", main.getSupportActionBar().getTitle().toString());
        // Both counts are waited on together because they load from the server; the expected
        // figures come from the world's data for s1.
        waitFor("the counts", () -> text(R.id.order_count_text).equals("4") && text(R.id.post_count_text).equals("1"));
        assertEquals("1", text(R.id.fav_count_text));
        // The review count is compared with the server's own field rather than a fixed number.
        assertEquals(server.world.get("shop", "s1").get("reviewCount").getAsString(), text(R.id.review_count_text));

        open(R.id.post_btn, io.almezo.post.ShopPostsFragment.class);
        main.onBackPressed();
        waitFor("the dashboard again", () -> current(main) instanceof ManageFragment);
        open(R.id.review_btn, io.almezo.shop.ShopReviewsFragment.class);
        main.onBackPressed();
        waitFor("the dashboard again", () -> current(main) instanceof ManageFragment);
        // clickMenuItem fires the options item as the action bar would.
        shadowOf(main).clickMenuItem(R.id.action_preview);
        waitFor("the shop as buyers see it", () -> current(main) instanceof io.almezo.shop.ShopDetailFragment);
        assertEquals("s1", current(main).getArguments().getString("ShopID"));
    }

    @Test
    public void showsTheBalanceBindsTheAccountListsTheDaysIncomeAndWithdrawsWithinTheBalance() {
        // Only the order of 50 in status Confirm is expected in the balance; the 12 one in Pay is
        // left out, so the balance reads 50.0.
        paidOrder("Confirm", 50);
        paidOrder("Pay", 12);
        openManage();
        waitFor("the balance", () -> text(R.id.balance_tv).equals("50.0 元"));
        assertEquals(View.VISIBLE, view(R.id.not_bind_layout).getVisibility());

        // Tapping the unbound area opens the binding dialog; after confirming, the bound layout
        // shows and the server's shop holds the real name.
        view(R.id.not_bind_layout).performClick();
        type(R.id.alipayAccount, "li@pay.example");
        type(R.id.alipayRealName, "李丽");
        clickInDialog(R.id.confirm_btn);
        waitFor("the bound account", () -> text(R.id.account_tv).equals("li@pay.example"));
        assertEquals(View.VISIBLE, view(R.id.is_bind_layout).getVisibility());
        assertEquals("李丽", server.world.get("shop", "s1").get("alipayName").getAsString());

        open(R.id.action_query, MyAccountFragment.class);
        waitFor("the account's balance", () -> text(R.id.account_balance_tv).equals("50.0元"));
        // One record for the day and a total of 50.0 match the single confirmed order.
        assertEquals("/1笔", text(R.id.day_records));
        assertEquals("50.0元", text(R.id.revenue_total));

        // The day list and the full list both open ManageFlowsFragment; each is checked for the
        // +50.0 row and left with back.
        open(R.id.day_count_btn, ManageFlowsFragment.class);
        RecyclerView flows = (RecyclerView) view(R.id.flows_list);
        waitFor("today's income", () -> row(flows, "+50.0元") != null);
        main.onBackPressed();
        waitFor("the account screen again", () -> current(main) instanceof MyAccountFragment);
        open(R.id.flows_query_layout, ManageFlowsFragment.class);
        RecyclerView all = (RecyclerView) view(R.id.flows_list);
        waitFor("all the income", () -> row(all, "+50.0元") != null);
        main.onBackPressed();
        waitFor("the account screen again", () -> current(main) instanceof MyAccountFragment);

        view(R.id.action_flows).performClick();
        // 80 exceeds the 50.0 balance and is refused on the device; 30 is accepted, leaving 50 -
        // 30 = 20.0, and the server's first flow records -30.
        type(R.id.et1, "80");
        clickInDialog(R.id.confirm_btn);
        assertEquals("提现金额不能大于余额!", ShadowToast.getTextOfLatestToast());
        type(R.id.et1, "30");
        clickInDialog(R.id.confirm_btn);
        waitFor("the balance after the withdrawal", () -> text(R.id.account_balance_tv).equals("20.0元"));
        assertEquals(-30, server.world.all("flow").get(0).get("total").getAsDouble(), 0.001);

        // The server refuses more than the balance too.
        final String[] refusal = {null};
        // A request built by hand asks for 25 while only 20 remains, to check that the server
        // itself refuses it.
        Privilege tooMuch = new Privilege();
        tooMuch.total = 25;
        AlmezoVolleyClient.with(main).Flows("s1", tooMuch, new AlmezoApiHandler<Privilege>() {
            @Override
            public void onSuccess(int statusCode, Privilege response) {
                refusal[0] = "accepted";
            }

            @Override
            public void onFailure(int statusCode, String response) {
                refusal[0] = statusCode + " " + response;
            }
        });
        waitFor("the refusal", () -> refusal[0] != null);
        // The recorded answer is the assert message, so a failure shows what came back; a refusal
        // is status 400 with the server's text, and no second flow is stored.
        assertTrue(refusal[0], refusal[0].startsWith("400") && refusal[0].contains("remain not enough"));
        assertEquals(1, server.world.all("flow").size());
    }

    @Test
    public void changesTheFareHomeVisitsIntroductionLogoAndStatus() throws Exception {
        openManage();
        open(R.id.set_btn, ShopSettingsFragment.class);
        JsonObject shop = server.world.get("shop", "s1");

        view(R.id.change_fare_btn).performClick();
        // The entered 8 is saved as a number and shown back as 8.0 after the label's prefix.
        type(R.id.fate_price, "8");
        clickInDialog(R.id.confirm_btn);
        waitFor("the new fare", () -> text(R.id.fare_txt).equals("默认 8.0"));
        assertEquals(8, shop.get("fare").getAsDouble(), 0.001);

        // Home visits off, and the introduction's dialog opened before that answer is in.
        view(R.id.visit_toggle).performClick();
        // Opening the dialog right after the toggle, before the toggle's request returns, checks
        // that the two changes don't undo each other.
        view(R.id.change_intro_btn).performClick();
        // Both the server's shop and the locally stored seller's shop must end with home visits
        // off.
        waitFor("no home visits", () -> !shop.get("isVisit").getAsBoolean()
                && !DataStore.from(main).GetUser("13800000002").shop.isVisit);
        // The introduction dialog is recognised by its submit button, so another open dialog is
        // not taken for it.
        waitFor("the introduction dialog", () -> dialog() != null && dialog().findViewById(R.id.submit_btn) != null);
        type(R.id.et1, "川菜馆，晚上十点打烊");
        clickInDialog(R.id.submit_btn);
        waitFor("the new introduction", () -> text(R.id.intro_txt).equals("川菜馆，晚上十点打烊"));
        assertEquals("川菜馆，晚上十点打烊", shop.get("introduction").getAsString());
        // Neither the new introduction nor opening the settings again sends home visits back on.
        main.onBackPressed();
        waitFor("the dashboard again", () -> current(main) instanceof ManageFragment);
        open(R.id.set_btn, ShopSettingsFragment.class);
        // Waiting for the introduction text ensures the settings have loaded before the toggle is
        // read.
        waitFor("the settings again", () -> text(R.id.intro_txt).equals("川菜馆，晚上十点打烊"));
        assertFalse(((ToggleButton) view(R.id.visit_toggle)).isChecked());
        assertFalse(shop.get("isVisit").getAsBoolean());

        view(R.id.change_logo_btn).performClick();
        // The logo button starts the picker for a result; the test answers with the same "Images"
        // list GalleryActivity returns, holding one PNG written to the cache dir.
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        File picture = new File(main.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("Images", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // The shop's logo asset starts as logo1; the wait ends when the shop refers to another
        // asset, which must then exist in the world.
        waitFor("the new logo", () -> !"logo1".equals(World.idOf(shop.get("logoAsset"))));
        assertNotNull(server.world.get("asset", World.idOf(shop.get("logoAsset"))));

        // The drawer's status switch.
        View status = main.findViewById(io.almezo.qianmoandroid.R.id.change_status);
        // The popup menu is reached through a field of the click listener, read by reflection, so
        // the busy item can be run directly after the tap shows the menu.
        Object listener = shadowOf(status).getOnClickListener();
        Field popupField = listener.getClass().getDeclaredField("val$popupMenu");
        popupField.setAccessible(true);
        status.performClick();
        ((PopupMenu) popupField.get(listener)).getMenu().performIdentifierAction(io.almezo.qianmoandroid.R.id.action_busy, 0);
        TextView statusText = main.findViewById(io.almezo.qianmoandroid.R.id.status_text);
        // Choosing busy shows the busy label in the drawer and stores the status "Busy" on the
        // server.
        waitFor("the busy status", () -> statusText.getText().toString().equals("正在忙"));
        assertEquals("Busy", shop.get("status").getAsString());
    }

    @Test
    public void pagesThroughAllTheIncomeWhenWithdrawalsAreAmongIt() {
        // 22 incomes, and 3 later withdrawals that the list leaves out of its first page.
        for (int i = 1; i <= 25; i++) {
            // For i from 1 to 22 the flow is an order income of i; 23 to 25 are withdrawals of -1,
            // and the seconds in time rise with i, so later flows are newer.
            JsonObject flow = new JsonObject();
            flow.add("shop", World.ref("shop", "s1"));
            flow.addProperty("time", String.format("2026-01-01 00:00:%02d", i));
            flow.addProperty("total", i > 22 ? -1 : i);
            flow.addProperty("flowType", i > 22 ? "Withdraw" : "Order");
            flow.addProperty("typeColor", "#ff6600");
            server.world.insert("flow", flow);
        }
        // A bound account is set directly so the account screen opens as it does after binding.
        server.world.get("shop", "s1").addProperty("alipayAccount", "li@pay.example");
        openManage();
        open(R.id.action_query, MyAccountFragment.class);
        open(R.id.flows_query_layout, ManageFlowsFragment.class);
        RecyclerView all = (RecyclerView) view(R.id.flows_list);
        // The smallest income, +1.0, is also the oldest; waiting for it means the list has loaded
        // every page, and 25 flows less 3 withdrawals leave 22 rows.
        waitFor("every income", () -> row(all, "+1.0元") != null);
        assertEquals(22, all.getAdapter().getItemCount());
    }

    @Test
    public void listsMembersAndTheirSpendingAndSendsThemAMessage() {
        openManage();
        open(R.id.manage_vip_btn, ManageVipFragment.class);
        RecyclerView members = (RecyclerView) view(R.id.vip_list);
        // The member's row shows the total spent, 73, from the world's data.
        waitFor("the member", () -> row(members, "小王") != null);
        assertNotNull(withText(row(members, "小王"), "73元"));

        row(members, "小王").findViewById(R.id.layout_vip).performClick();
        waitFor("the member's bill", () -> current(main) instanceof ManageExpenseFragment);
        // The bill screen shows the same 73 as a decimal amount.
        waitFor("the member's spending", () -> text(R.id.expense_amount_tv).equals("73.0 元"));
        main.onBackPressed();
        waitFor("the members again", () -> current(main) instanceof ManageVipFragment);

        open(R.id.action_fsend, ManageFSendFragment.class);
        // A send with the content field empty is refused by toast.
        view(R.id.action_fsend).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.fsend_content)).setText("本周菜品八折");
        view(R.id.action_fsend).performClick();
        waitFor("the message sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The sent message is found by its content; its conversation must be between user u1 and
        // shop s1, and the message is marked as not sent by the user.
        JsonObject message = server.world.where("message", m -> "本周菜品八折".equals(World.str(m, "content"))).get(0);
        JsonObject conversation = server.world.get("conversation", World.idOf(message.get("conversation")));
        assertTrue(World.refersTo(conversation, "initiatedBy", "u1") && World.refersTo(conversation, "shop", "s1"));
        assertFalse(message.get("isFromUser").getAsBoolean());
    }

    @Test
    public void setsDiscountsOfOneKindAtATimeAndCashCoupons() {
        // An expired but available coupon is seeded so the list has a row to delete later.
        JsonObject expired = new JsonObject();
        expired.add("shop", World.ref("shop", "s1"));
        expired.addProperty("price", 3.0);
        expired.addProperty("minPrice", 20.0);
        expired.addProperty("expiredTime", "2020-01-31 23:59:59");
        expired.addProperty("isAvailable", true);
        server.world.insert("coupon", expired);
        openManage();
        open(R.id.manage_vip_btn, ManageVipFragment.class);

        open(R.id.action_privilege, ManagePrivilegeFragment.class);
        view(R.id.percent).performClick();
        type(R.id.total_et, "100");
        // 12 is outside the 0 to 10 range the form accepts; 8.5 passes and is stored as the
        // discount's percent.
        type(R.id.percent_et, "12");
        clickInDialog(R.id.confirm_btn);
        assertEquals("请输入0到10之间的数字", ShadowToast.getTextOfLatestToast());
        type(R.id.percent_et, "8.5");
        clickInDialog(R.id.confirm_btn);
        RecyclerView discounts = (RecyclerView) view(R.id.privilege_list);
        waitFor("the discount", () -> row(discounts, "累计消费满100.0，打8.5折") != null);
        // With a percent discount in place the other discount kind is disabled, and deleting it
        // enables that kind again.
        assertFalse(view(R.id.discount).isEnabled());
        assertEquals(8.5, ofS1("discount").get(0).get("percent").getAsDouble(), 0.001);
        row(discounts, "累计消费满100.0，打8.5折").findViewById(R.id.item_delete).performClick();
        waitFor("the discount deleted", () -> ofS1("discount").isEmpty() && view(R.id.discount).isEnabled());
        main.onBackPressed();
        waitFor("the members again", () -> current(main) instanceof ManageVipFragment);

        open(R.id.action_coupon, ManageCouponsFragment.class);
        RecyclerView coupons = (RecyclerView) view(R.id.coupon_list);
        waitFor("the expired coupon", () -> row(coupons, "满20元可用") != null);
        view(R.id.action_add_coupon).performClick();
        Dialog adding = dialog();
        adding.findViewById(R.id.expire_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months are zero-based, so month 11 shows as the twelfth month in the
        // expiry field.
        picker.updateDate(2099, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView expiry = adding.findViewById(R.id.expire_time);
        waitFor("the expiry date", () -> expiry.getText().toString().equals("2099-12-31"));
        ((EditText) adding.findViewById(R.id.privilege_price)).setText("10");
        ((EditText) adding.findViewById(R.id.min_price)).setText("5");
        // A coupon worth 10 with a minimum spend of 5 is refused; raising the minimum to 30 lets
        // it save.
        adding.findViewById(R.id.confirm).performClick();
        assertEquals("优惠金额不能大于最低消费金额", ShadowToast.getTextOfLatestToast());
        ((EditText) adding.findViewById(R.id.min_price)).setText("30");
        adding.findViewById(R.id.confirm).performClick();
        waitFor("the new coupon", () -> row(coupons, "满30元可用") != null);
        // Index 1 is the new coupon, after the seeded one; its expiry is stored with an end-of-day
        // time added to the picked date.
        JsonObject added = ofS1("coupon").get(1);
        assertEquals("2099-12-31 23:59:59", added.get("expiredTime").getAsString());

        // Tapping the expired coupon's layout opens a dialog whose delete button removes it,
        // leaving only the new coupon.
        row(coupons, "满20元可用").findViewById(R.id.layout_coupon_lose).performClick();
        clickInDialog(R.id.delete_btn);
        waitFor("the expired coupon deleted", () -> row(coupons, "满20元可用") == null);
        assertEquals(1, ofS1("coupon").size());
    }
}
