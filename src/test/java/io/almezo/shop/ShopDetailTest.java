/*
 * Robolectric tests of the shop detail screen, opened by open() through MainActivity's
 * "ShopDetail" interaction. A single RecyclerView on that screen carries the counts, description,
 * products and buttons to the sub-screens. The tests go out from that list to membership, fans,
 * chat, map, products by shelf, reviews by score and the shop's posts. After each sub-screen,
 * back() returns and lays the list out again so rows can be found in it. Server state is set up or
 * checked in the stub server's world, and paging() and pull() reach private fields by reflection
 * to follow the reviews screen's paging and to trigger a refresh.
 */
package io.almezo.shop;

import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.settle;
import static io.almezo.testing.Screens.text;
import static io.almezo.testing.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import io.almezo.chat.ChatFragment;
import io.almezo.map.ShopMapFragment;
import io.almezo.post.ShopPostsFragment;
import io.almezo.post.shop.PostReplyFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.search.SearchProductDetailFragment;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

public class ShopDetailTest extends AppTestBase {

    @Test
    public void showsTheShopMakesTheBuyerAMemberAndOpensItsFansChatAndMap() {
        server.world.get("user", "u1").remove("gender"); // as a buyer who registered: no gender, no picture
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = open(main, "s2");
        // The counts show as "(1)" strings; the wait covers the review count, and the product and
        // post counts are read after it.
        waitFor("the counts", () -> row(rv, "(1)") != null && text(rv, R.id.review_count_tv).equals("(1)"));
        assertEquals("(1)", text(rv, R.id.product_count_tv));
        assertEquals("(1)", text(rv, R.id.post_count_tv));
        assertEquals("现做奶茶和果汁", text(rv, R.id.shop_description_tv));
        assertNotNull(row(rv, "珍珠奶茶"));
        assertNotNull(withText(rv, "12.0 元"));
        // Opening the screen is expected to have left s2's browseCount on the server at 9.
        assertEquals(9, server.world.get("shop", "s2").get("browseCount").getAsInt());

        View detail = current(main).getView();
        detail.findViewById(R.id.fav_btn).performClick();
        // Becoming a member asks for confirmation in a dialog first; once the server has answered,
        // the buttons swap, with fav hidden and unfav shown.
        Screens.clickInDialog(R.id.btn_confirm);
        waitFor("the membership", () -> detail.findViewById(R.id.unfav_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.fav_btn).getVisibility());
        // Exactly one preference record joins s2 and u1 after the confirmation.
        assertEquals(1, server.world.where("shopPreference", p -> "s2".equals(p.getAsJsonObject("shop").get("id").getAsString())
                && "u1".equals(p.getAsJsonObject("user").get("id").getAsString())).size());
        waitFor("the fans count", () -> "1".equals(text(rv, R.id.shop_fav_count_tv)));

        rv.findViewById(R.id.fans_btn).performClick();
        settle();
        assertTrue(current(main) instanceof ShopFansFragment);
        RecyclerView fans = current(main).getView().findViewById(R.id.fans_list);
        waitFor("the new member among the fans", () -> row(fans, "小王") != null);

        // Plain back and settle suffice here because chat_btn is looked up through the detail
        // view, not through the list's rows.
        main.onBackPressed();
        settle();
        detail.findViewById(R.id.chat_btn).performClick();
        waitFor("the chat", () -> current(main) instanceof ChatFragment);
        assertEquals(1, server.world.where("conversation", c -> "s2".equals(c.getAsJsonObject("shop").get("id").getAsString())).size());

        // back() lays the list out again, since rl_location is found through rv below.
        back(main, rv);
        rv.findViewById(R.id.rl_location).performClick();
        settle();
        assertTrue(current(main) instanceof ShopMapFragment);
        TextView address = current(main).getView().findViewById(R.id.shop_address);
        waitFor("the shop on the map", () -> "上海市黄浦区西藏中路20号".equals(address.getText().toString()));
    }

    @Test
    public void listsProductsByShelfReviewsByScoreAndTheShopsPosts() throws Exception {
        JsonObject toOwner = new JsonObject(); // a reply to the shop's owner, 李老板
        toOwner.add("post", World.ref("post", "po1"));
        toOwner.add("user", World.ref("user", "u3"));
        toOwner.add("replyUser", World.ref("user", "u2"));
        toOwner.addProperty("content", "谢谢老板");
        toOwner.addProperty("time", "2026-12-02 10:00:00");
        // The reply is inserted before sign-in and start, so it is on the server when the post's
        // replies load.
        server.world.insert("comment", toOwner);
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = open(main, "s1");
        // s1 shows four products and two reviews.
        waitFor("the products", () -> row(rv, "(4)") != null && "(2)".equals(text(rv, R.id.review_count_tv)));

        rv.findViewById(R.id.products_btn).performClick();
        settle();
        assertTrue(current(main) instanceof ShopProductsFragment);
        ListView shelves = current(main).getView().findViewById(R.id.shelf_list);
        RecyclerView products = current(main).getView().findViewById(R.id.commodity_list);
        // Three shelves and all four products show first.
        waitFor("the shelves", () -> shelves.getCount() == 3 && products.getAdapter().getItemCount() == 4);
        shelves.performItemClick(null, 2, 0); // 主食
        waitFor("the shelf's products", () -> products.getAdapter().getItemCount() == 1);
        assertNotNull(row(products, "米饭"));
        server.world.get("shop", "s1").addProperty("alipayAccount", "li@example.com"); // now sells by Alipay
        row(products, "米饭").findViewById(R.id.commodity_item).performClick(); // not from a chat: buy, not send
        settle();
        assertTrue(current(main) instanceof SearchProductDetailFragment);
        View detail = current(main).getView();
        waitFor("the product's shop", () -> "李记小馆".equals(text(detail, R.id.shop_name)));
        // With the Alipay account set on the server before the product opens, the detail shows its
        // buy action.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_buy).getVisibility());
        main.onBackPressed();
        settle();

        back(main, rv);
        rv.findViewById(R.id.reviews_btn).performClick();
        settle();
        View reviews = current(main).getView();
        RecyclerView list = reviews.findViewById(R.id.estimate_list);
        // The reviews screen starts with all of s1's reviews. Its good, bad and middle tabs then
        // filter them to one, to none with the empty view shown, and to one.
        waitFor("all the reviews", () -> list.getAdapter().getItemCount() == 2);
        reviews.findViewById(R.id.good_estimate).performClick();
        waitFor("the good reviews", () -> list.getAdapter().getItemCount() == 1 && row(list, "红烧肉很好吃") != null);
        reviews.findViewById(R.id.bad_estimate).performClick();
        waitFor("no bad review", () -> reviews.findViewById(R.id.no_estimate).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        reviews.findViewById(R.id.mid_estimate).performClick();
        waitFor("the middle review", () -> list.getAdapter().getItemCount() == 1 && row(list, "送得有点慢") != null);
        Object tab = current(main); // its scroll listener asks for a next page until an empty one comes
        // The review is inserted only after paging ends, so a next-page request cannot bring it
        // and only the pull can.
        waitFor("the middle reviews' paging to end", () -> paging(tab, "mNoMoreItems") && !paging(tab, "mIsLoadingMore"));
        JsonObject added = new JsonObject(); // reviewed since the tab was shown: a pull brings it
        // A score of 0 falls in the middle tab, as the wait below shows it joining that tab's
        // list.
        added.addProperty("score", 0);
        added.addProperty("content", "分量可以");
        added.add("shop", World.ref("shop", "s1"));
        added.add("user", World.ref("user", "u3"));
        added.addProperty("time", "2016-12-14 12:00:00");
        server.world.insert("review", added);
        pull(reviews.findViewById(R.id.swipeRefreshLayout));
        // The middle tab then holds two reviews, the earlier one and the added one.
        waitFor("the review added since", () -> list.getAdapter().getItemCount() == 2 && row(list, "分量可以") != null);

        back(main, rv);
        rv.findViewById(R.id.posts_btn).performClick();
        settle();
        assertTrue(current(main) instanceof ShopPostsFragment);
        RecyclerView posts = current(main).getView().findViewById(R.id.post);
        waitFor("the shop's post", () -> row(posts, "本周新菜：糖醋排骨，欢迎品尝") != null);
        row(posts, "本周新菜：糖醋排骨，欢迎品尝").findViewById(R.id.all_content).performClick();
        settle();
        assertTrue(current(main) instanceof PostReplyFragment);
        View screen = current(main).getView();
        RecyclerView replies = screen.findViewById(R.id.reply_list);
        waitFor("the reply to the owner", () -> row(replies, "谢谢老板") != null);
        // A reply addressed to the post's owner hides its contentName view.
        assertEquals(View.GONE, row(replies, "谢谢老板").findViewById(R.id.contentName).getVisibility());
        ((TextView) screen.findViewById(R.id.input_content)).setText("想尝尝");
        screen.findViewById(R.id.input_send).performClick();
        // Sending a comment adds it to the reply list once the server answers.
        waitFor("the comment", () -> row(replies, "想尝尝") != null);
    }

    /** One of the reviews fragment's paging flags. */
    private static boolean paging(Object fragment, String flag) throws Exception {
        // Reads a private boolean of ShopReviewsFragment. A renamed field throws
        // NoSuchFieldException, and the object must be a ShopReviewsFragment or getBoolean throws
        // IllegalArgumentException.
        Field field = ShopReviewsFragment.class.getDeclaredField(flag);
        field.setAccessible(true);
        return field.getBoolean(fragment);
    }

    /** What a finished pull on the list does: the layout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is SwipeRefreshLayout's private listener field, and calling onRefresh directly
        // skips the drag gesture. If no listener was set, the call throws NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void anUnclaimedShopIsCalledAndASignedOutVisitorIsAskedToSignIn() {
        // The app starts signed out: no signIn call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = open(main, "s3");
        View detail = current(main).getView();
        waitFor("the shop", () -> withText(rv, "街角花店") != null);
        // A shop that no seller claimed offers no chat, only a call.
        assertEquals(View.GONE, detail.findViewById(R.id.chat_btn).getVisibility());
        detail.findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries s3's telephone number from the seed as a tel: URI.
        assertEquals("tel:02160000003", dial.getData().toString());

        // The login dialog is looked up under the empty tag; none is shown before the tap.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(""));
        detail.findViewById(R.id.fav_btn).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("") instanceof LoginDialogFragment);
        // No preference for s3 is written while signed out.
        assertTrue(server.world.where("shopPreference", p -> "s3".equals(p.getAsJsonObject("shop").get("id").getAsString())).isEmpty());
    }

    /** Opens the shop as discovery's and the favourites' rows do ("ShopDetail"); its list. */
    public static RecyclerView open(MainActivity main, String shopId) {
        // The ShopID extra names the shop, and settle() runs the fragment transaction before the
        // screen is checked.
        Intent intent = new Intent();
        intent.putExtra("ShopID", shopId);
        main.onFragmentInteraction("ShopDetail", intent);
        settle();
        assertTrue(current(main) instanceof ShopDetailFragment);
        return current(main).getView().findViewById(R.id.shop_detail_rv);
    }

    /** Back to the shop, whose list lays its rows out again. */
    static void back(MainActivity main, RecyclerView rv) {
        // Screens.layOut re-lays rv after the detail screen comes back, so findViewById on it
        // finds the buttons in its rows.
        main.onBackPressed();
        settle();
        Screens.layOut(rv);
    }
}
