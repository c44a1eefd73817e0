/*
 * Robolectric tests of the member-shop list and of the favourite toggle in search results. Each
 * checks both the screens and the stub server's world, which AppTestBase resets before every test.
 * The first test seeds a second membership and a paid prepaid order, signs in and opens the list
 * from the main screen. It then moves a shop to the top and opens it. The second test drives a
 * search through MainActivity and toggles the favourite twice; members() counts the server's
 * preference records for a shop, and of() builds such records for server.world.insert.
 */
package io.almezo.shop;

import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.settle;
import static io.almezo.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.almezo.qianmoandroid.MainActivity;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;

public class FavoritesTest extends AppTestBase {

    @Test
    public void listsTheMemberShopsWithTheirBalanceMovesOneToTheTopAndOpensIt() {
        // The buyer is a member of s1 (seed) and, later, of s2; a paid top-up of 100 + 10 at s1.
        server.world.insert("shopPreference", of("u1", "s2", "{\"type\":\"Fav\",\"order\":2}"));
        // The expected balance row, 110.0, is this order's prepaidAmount 100 plus its
        // prepaidAppend 10.
        server.world.insert("order", of("u1", "s1", "{\"orderType\":\"Prepaid\",\"status\":\"Pay\",\"price\":100,\"prepaidAmount\":100,\"prepaidAppend\":10}"));
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_vip).performClick();
        settle();
        assertTrue(current(main) instanceof ShopFavoritesFragment);
        RecyclerView rv = current(main).getView().findViewById(R.id.fav_list);
        // Waits for both memberships, two rows, and for the row bearing s1's name, since the
        // assertions below look rows up by their text.
        waitFor("the member shops", () -> rv.getAdapter().getItemCount() == 2 && row(rv, "李记小馆") != null);
        assertEquals("张家茶铺", text(row(rv, "张家茶铺"), R.id.name_text));
        assertEquals("满 20.0 减3.0", text(row(rv, "张家茶铺"), R.id.discount_amount_tv));
        assertEquals("账户余额：110.0元", text(row(rv, "李记小馆"), R.id.remain_text));
        // Before the move, the s1 shop sits second, at adapter position 1.
        assertEquals(rv.getChildAdapterPosition(row(rv, "李记小馆")), 1);

        row(rv, "李记小馆").findViewById(R.id.item_top).performClick();
        waitFor("the move to the top", () -> rv.getChildAdapterPosition(row(rv, "李记小馆")) == 0);
        // The move is also written to the server: the expected order for sp1 is 3, above the 2
        // given to the s2 membership inserted at the start.
        assertEquals(3, server.world.get("shopPreference", "sp1").get("order").getAsInt());

        row(rv, "李记小馆").findViewById(R.id.click_container).performClick();
        settle();
        assertTrue(current(main) instanceof ShopDetailFragment);
        assertEquals("s1", current(main).getArguments().getString("ShopID"));
    }

    @Test
    public void searchesShopsAndTogglesTheFavourite() {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As the shop lists' search boxes send it.
        Intent search = new Intent();
        search.putExtra("Term", "茶");
        main.onFragmentInteraction("Search", search);
        settle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView rv = screen.findViewById(R.id.shop_list);
        waitFor("the shop found", () -> row(rv, "张家茶铺") != null);
        View shop = row(rv, "张家茶铺");
        assertEquals(View.GONE, shop.findViewById(R.id.is_fav).getVisibility());

        shop.findViewById(R.id.un_fav).performClick();
        // The server count is read only after this toast appears, because the favourite request is
        // answered on the main looper that waitFor keeps idling.
        waitFor("the favourite", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, members("s2"));
        assertEquals(View.VISIBLE, row(rv, "张家茶铺").findViewById(R.id.is_fav).getVisibility());

        row(rv, "张家茶铺").findViewById(R.id.is_fav).performClick();
        waitFor("the cancel", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, members("s2"));
        assertEquals(View.VISIBLE, row(rv, "张家茶铺").findViewById(R.id.un_fav).getVisibility());
    }

    /**
     * Counts preference records for the shop across all users, by the id inside each record's shop
     * reference; a record without a shop reference would throw.
     */
    private static int members(String shopId) {
        return server.world.where("shopPreference", p -> shopId.equals(p.getAsJsonObject("shop").get("id").getAsString())).size();
    }

    /** An object of the user at the shop, as the server keeps one. */
    public static JsonObject of(String userId, String shopId, String json) {
        // Parses the given fields, then add() sets the user and shop references, replacing any
        // such keys the JSON already had.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        o.add("user", World.ref("user", userId));
        o.add("shop", World.ref("shop", shopId));
        return o;
    }
}
