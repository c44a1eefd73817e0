/*
 * Robolectric tests of the nearby screen, reached from the discovery tab. Its pager holds one
 * child fragment per scene, and each scene's list shows category sections with shops. top() reads
 * the fragment in the main container, scene() turns the pager to a page and waits for that child's
 * two section rows, and open() clicks a view and waits until the container shows the expected
 * screen. The tests follow section actions to a chat or a map, a section header to the category's
 * shops and a shop to its detail, checking ids in the stub server's world or in fragment
 * arguments.
 */
package io.almezo.shop;

import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.text;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.almezo.chat.ChatFragment;
import io.almezo.data.DataStore;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.map.ShopMapFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;

public class NearbyTest extends AppTestBase {
    /**
     * Set by each test before top(), scene() or open() is used.
     */
    private MainActivity main;

    /** The screen on top of the main container (the scene pages, not it, take the resumed screen). */
    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(io.almezo.qianmoandroid.R.id.container);
    }

    /**
     * Pages are matched by title against each child's SceneName argument; the last match wins, and
     * with no match f stays null and the findViewById call throws. Both scenes in these tests are
     * expected to show exactly two sections, which is what the wait checks.
     */
    private ShopSceneFragment scene(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        Fragment f = null;
        for (Fragment child : top().getChildFragmentManager().getFragments()) {
            if (pager.getAdapter().getPageTitle(page).equals(child.getArguments().getString("SceneName"))) f = child;
        }
        RecyclerView list = f.getView().findViewById(R.id.shop_new_list);
        waitFor("the scene's sections", () -> list.getAdapter().getItemCount() == 2);
        return (ShopSceneFragment) f;
    }

    private Fragment open(View v, Class<? extends Fragment> screen) {
        v.performClick();
        // waitFor idles the main looper between checks, so the transaction started by the click
        // gets to run; it fails after 15 seconds.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(top()));
        return top();
    }

    @Test
    public void showsTheScenesSectionsAndMoreShopsAndOpensAShop() {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the discovery tab", () -> top() instanceof DiscoveryNewFragment);
        // The nearby button is tapped only after category c5 has reached the app's DataStore.
        waitFor("the categories", () -> DataStore.from(main).GetCategory("c5") != null);
        open(main.findViewById(io.almezo.discovery.R.id.nearby_btn), ShopFragment.class);

        TabLayout tabs = top().getView().findViewById(R.id.sliding_tabs);
        waitFor("the scenes' tabs", () -> tabs.getTabCount() == 2);
        assertEquals("吃饭", tabs.getTabAt(0).getText().toString());
        assertEquals("生活服务", tabs.getTabAt(1).getText().toString());
        ViewPager pager = top().getView().findViewById(R.id.viewpager);

        RecyclerView food = scene(pager, 0).getView().findViewById(R.id.shop_new_list);
        View meals = row(food, 0);
        // Each section row is read as header, count and first shop name; here the first section
        // holds one shop.
        assertEquals("美食(1)李记小馆", text(meals, R.id.header_text) + text(meals, R.id.header_count) + text(meals, R.id.text_1));
        View drinks = row(food, 1);
        assertEquals("饮品(1)张家茶铺", text(drinks, R.id.header_text) + text(drinks, R.id.header_count) + text(drinks, R.id.text_1));

        // An open shop's action is a chat with it.
        open(meals.findViewById(R.id.action_1), ChatFragment.class);
        main.onBackPressed();
        waitFor("the scenes", () -> top() instanceof ShopFragment);
        // Opening the chat left exactly one conversation on the server for s1.
        assertEquals(1, server.world.where("conversation", c -> World.refersTo(c, "shop", "s1")).size());

        RecyclerView services = scene(pager, 1).getView().findViewById(R.id.shop_new_list);
        View laundry = row(services, 0);
        assertEquals("洗衣(1)快洁洗衣", text(laundry, R.id.header_text) + text(laundry, R.id.header_count) + text(laundry, R.id.text_1));
        View repair = row(services, 1);
        // An empty section shows no number in its count and hides its first shop item.
        assertEquals("维修(暂无)", text(repair, R.id.header_text) + text(repair, R.id.header_count));
        assertEquals(View.GONE, repair.findViewById(R.id.item_1).getVisibility());

        // The laundry section's "more": the shops of that category near the place.
        ShopMoreFragment more = (ShopMoreFragment) open(laundry.findViewById(R.id.header), ShopMoreFragment.class);
        RecyclerView shops = more.getView().findViewById(R.id.more_shop_list);
        waitFor("the category's shops", () -> row(shops, 0).findViewById(R.id.shop_description_tv) != null);
        assertEquals(1, shops.getAdapter().getItemCount());
        assertEquals("洗衣", text(more.getView(), R.id.category_selector_text));
        View shop = row(shops, 0);
        assertEquals("快洁洗衣", text(shop, R.id.shop_description_tv));
        Fragment detail = open(shop.findViewById(R.id.shop_item), ShopDetailFragment.class);
        assertEquals("s4", detail.getArguments().getString("ShopID"));
    }

    @Test
    public void anUnclaimedShopWithoutANumberOpensItsMapInsteadOfAChat() {
        // s3 is moved into category c1 and given a blank telephone before the app starts, so it
        // appears as the second shop of the first scene's first section.
        JsonObject flowers = server.world.need("shop", "s3");
        flowers.add("category", World.ref("category", "c1"));
        flowers.addProperty("telephone", " ");
        // No sign-in here: the visitor stays signed out.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the discovery tab", () -> top() instanceof DiscoveryNewFragment);
        open(main.findViewById(io.almezo.discovery.R.id.nearby_btn), ShopFragment.class);
        ViewPager pager = top().getView().findViewById(R.id.viewpager);
        // Waits for the pager's two pages before scene() asks for a page title.
        waitFor("the scenes", () -> pager.getAdapter().getCount() == 2);
        View meals = row((RecyclerView) scene(pager, 0).getView().findViewById(R.id.shop_new_list), 0);
        assertEquals("美食(2)街角花店", text(meals, R.id.header_text) + text(meals, R.id.header_count) + text(meals, R.id.text_2));
        // The second shop's action, action_2, opens its map, carrying s3 as ShopID.
        Fragment map = open(meals.findViewById(R.id.action_2), ShopMapFragment.class);
        assertEquals("s3", map.getArguments().getString("ShopID"));
    }
}
