/*
 * Robolectric tests of the discovery tab against the stub server. The first test signs in and
 * waits for the ads, member shops and recommended shops to load. It then uses open to tap each
 * entry, check which screen appears and go back to the tab before the next tap. The three ad pages
 * open a shop, a product and a web page. The second test adds twelve open shops to the world and
 * checks that the recommended list loads another page when the outer scroll view reaches its end.
 */
package io.almezo.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.almezo.map.WebFragment;
import io.almezo.post.PostFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qr.CaptureFragment;
import io.almezo.search.SearchFragment;
import io.almezo.search.SearchProductDetailFragment;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.shop.ShopFavoritesFragment;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

public class DiscoveryTest extends AppTestBase {
    private MainActivity main;

    private Fragment screen() {
        return Screens.current(main);
    }

    /**
     * The generic return lets callers assign the result to any view type without a cast. A wrong
     * type fails only at that assignment.
     */
    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    /** Taps the view and waits for the screen it opens; then goes back to the discovery tab. */
    private Fragment open(View v, Class<? extends Fragment> screen) {
        v.performClick();
        waitFor(screen.getSimpleName(), () -> screen.isInstance(screen()));
        Fragment shown = screen();
        main.onBackPressed();
        // Going back must land on the discovery tab, so each open call starts from the same
        // screen.
        waitFor("the discovery tab", () -> screen() instanceof DiscoveryNewFragment);
        return shown;
    }

    @Test
    public void showsTheAdsMemberShopsAndRecommendedShopsAndEachTapOpensItsScreen() {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the discovery tab", () -> screen() instanceof DiscoveryNewFragment);
        // With no address chosen, the address bar shows 选择地址.
        assertEquals("选择地址", ((TextView) view(R.id.address_name)).getText().toString());

        ViewGroup dots = view(R.id.ad_pager_tip);
        // There is one dot per ad, so three ads give three children in the tip strip.
        waitFor("the three ads", () -> dots.getChildCount() == 3);
        DiscoveryAdPager ads = view(R.id.ad_pager);
        for (int page = 0; page < 3; page++) {
            // The page changes without animation. The wait then checks that child 0 of the pager
            // has loaded a picture.
            ads.setCurrentItem(page, false);
            waitFor("the ad's picture", () -> ((ImageView) ads.getChildAt(0)).getDrawable() != null);
        }
        RecyclerView members = view(R.id.list1);
        waitFor("the member shop", () -> Screens.row(members, "李记小馆") != null);
        // The member list holds an 添加 tile besides the shops.
        View addTile = Screens.row(members, "添加");
        assertNotNull(addTile);
        RecyclerView recommended = view(R.id.list2);
        waitFor("the recommended shops", () -> recommended.getAdapter().getItemCount() == 3);
        // Nearest first from the default place (Hangzhou): the Jing'an laundry, then the two in Huangpu.
        View first = Screens.row(recommended, "快洁洗衣");
        assertNotNull(first);
        assertEquals(first, recommended.findViewHolderForAdapterPosition(0).itemView);
        // 街角花店 is not among the three recommended shops.
        assertNull(Screens.row(recommended, "街角花店"));

        // open returns the screen that was shown, and its ShopID argument identifies the tapped
        // shop.
        assertEquals("s1", open(Screens.row(members, "李记小馆"), ShopDetailFragment.class).getArguments().getString("ShopID"));
        assertEquals("s4", open(Screens.row(recommended, "快洁洗衣"), ShopDetailFragment.class).getArguments().getString("ShopID"));
        open(view(R.id.search_field), SearchFragment.class);
        open(view(R.id.scan_btn), CaptureFragment.class);
        open(view(R.id.my_vip), ShopFavoritesFragment.class);
        open(view(R.id.message_btn), PostFragment.class);

        // Each ad is tapped on its own page: page 0 opens shop s1, page 2 opens product p4, and
        // page 1 opens a web page.
        ads.setCurrentItem(0, false);
        assertEquals("s1", open(ads.getChildAt(0), ShopDetailFragment.class).getArguments().getString("ShopID"));
        ads.setCurrentItem(2, false);
        assertEquals("p4", open(ads.getChildAt(0), SearchProductDetailFragment.class).getArguments().getString("ProductID"));
        ads.setCurrentItem(1, false);
        ads.getChildAt(0).performClick();
        waitFor("the ad's page", () -> screen() instanceof WebFragment);
        // The web view's id comes from the R class of the io.almezo.map package.
        WebView web = screen().getView().findViewById(io.almezo.map.R.id.web_view);
        assertEquals("http://www.maker.example/ad.html", shadowOf(web).getLastLoadedUrl());
        // An ad's page is given no coupon code, so it has no coupon bridge.
        assertNull(shadowOf(web).getJavascriptInterface("Bee"));
    }

    @Test
    public void pagesTheRecommendedShopsAsTheListScrolls() {
        // Twelve open shops are placed at the same point, all in category c1.
        for (int i = 0; i < 12; i++) {
            JsonObject shop = new JsonObject();
            shop.addProperty("name", "新店" + i);
            shop.addProperty("status", "Open");
            shop.addProperty("lat", 31.0);
            shop.addProperty("lng", 121.0);
            shop.add("category", World.ref("category", "c1"));
            server.world.insert("shop", shop);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recommended = view(R.id.list2);
        // The first load stops at 10 rows. Scrolling the NestedScrollView far past its end asks
        // for more, after which 15 rows are shown.
        waitFor("the first page", () -> recommended.getAdapter().getItemCount() == 10);
        NestedScrollView scroll = view(R.id.scroll_view);
        scroll.scrollTo(0, 100000);
        waitFor("the second page", () -> recommended.getAdapter().getItemCount() == 15);
    }
}
