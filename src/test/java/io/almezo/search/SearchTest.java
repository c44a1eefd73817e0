/*
 * Tests the search flow from the discovery tab's search field through hot words, typed queries,
 * the list and map views of the results, and the stored query history, against the stub server.
 * The private helpers all read the fragment that is currently shown in main, so openSearch must
 * run first in each test to build the activity and assign that field. tapAndBack opens a result,
 * keeps the fragment it reached so the caller can check its arguments, and then returns to the
 * results. That lets a single test walk through several rows of the same result list without
 * searching again.
 */
package io.almezo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

public class SearchTest extends AppTestBase {
    /**
     * Assigned by openSearch; every helper below dereferences it, so calling one before openSearch
     * throws a NullPointerException.
     */
    private MainActivity main;

    private Fragment screen() {
        return Screens.current(main);
    }

    /**
     * The generic return type lets callers assign the view straight to the type they expect; a
     * wrong type fails with a ClassCastException at that assignment.
     */
    private <T extends View> T view(int id) {
        return screen().getView().findViewById(id);
    }

    /**
     * Valid only for ids of TextView subclasses, EditText included; any other view fails at the
     * cast.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void openSearch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the discovery tab", () -> screen() instanceof DiscoveryNewFragment);
        // The search field belongs to the discovery module, so its id comes from that module's R
        // class and is looked up through the activity.
        main.findViewById(io.almezo.discovery.R.id.search_field).performClick();
        waitFor("the search screen", () -> screen() instanceof SearchFragment);
    }

    /**
     * The shown fragment is captured before the back press, because afterwards screen() returns
     * the results screen again; waiting for SearchResultFragment means the next row lookup uses a
     * live list.
     */
    private Fragment tapAndBack(View v, Class<? extends Fragment> screen) {
        v.performClick();
        waitFor(screen.getSimpleName(), () -> screen.isInstance(screen()));
        Fragment shown = screen();
        main.onBackPressed();
        waitFor("the results", () -> screen() instanceof SearchResultFragment);
        return shown;
    }

    @Test
    public void findsShopsAndProductsByAHotWordOrATypedQueryAndRemembersThem() {
        openSearch();
        waitFor("the hot words", () -> "奶茶".equals(text(R.id.term1_text)));
        assertEquals("红烧肉", text(R.id.term2_text));
        // The recent-queries card stays hidden until a query has been stored.
        assertEquals(View.GONE, view(R.id.recent_card).getVisibility());

        view(R.id.term1_text).performClick();
        waitFor("the results", () -> screen() instanceof SearchResultFragment);
        RecyclerView results = view(R.id.result_shop_list);
        // The Chinese word reached the server intact: it found the tea shop and the milk tea.
        waitFor("the tea shop and its milk tea", () -> Screens.row(results, "张家茶铺") != null && Screens.row(results, "珍珠奶茶") != null);
        View shopRow = Screens.row(results, "张家茶铺");
        // The distance label of a shop closer than 100 m reads "<100m".
        assertEquals("<100m", ((TextView) shopRow.findViewById(R.id.product1_distance)).getText().toString());
        assertEquals("s2", tapAndBack(shopRow.findViewById(R.id.shop_item), ShopDetailFragment.class).getArguments().getString("ShopID"));
        View productRow = Screens.row(results, "珍珠奶茶");
        assertEquals("p4", tapAndBack(productRow.findViewById(R.id.product1_layout), SearchProductDetailFragment.class)
                .getArguments().getString("ProductID"));

        // On the map, the found shop has a marker; its card opens the shop.
        view(R.id.map_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.result_map_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.result_list_layout).getVisibility());
        // Only the shop gets a marker, not the product, so the single marker found here is the tea
        // shop's.
        List<Marker> markers = ((MapView) view(R.id.map_view)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        ((SearchResultFragment) screen()).onMarkerClick(markers.get(0));
        assertEquals("张家茶铺", text(R.id.shop_name));
        assertEquals("s2", tapAndBack(view(R.id.shop_container), ShopDetailFragment.class).getArguments().getString("ShopID"));
        view(R.id.list_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.result_list_layout).getVisibility());

        main.onBackPressed();
        waitFor("the search screen", () -> screen() instanceof SearchFragment);
        EditText field = view(R.id.search_field);
        field.setText("红烧肉");
        // The Enter key submits the typed text, just as tapping a hot word does.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the results", () -> screen() instanceof SearchResultFragment);
        RecyclerView results2 = view(R.id.result_shop_list);
        waitFor("the braised pork", () -> Screens.row(results2, "红烧肉") != null);
        // The second query replaces the earlier results instead of adding to them, so the milk tea
        // row is gone.
        assertNull(Screens.row(results2, "珍珠奶茶"));

        main.onBackPressed();
        waitFor("the search screen", () -> screen() instanceof SearchFragment);
        ListView recent = view(R.id.recent_list);
        // Recent queries are listed newest first: 红烧肉, searched second, comes before 奶茶.
        assertEquals(2, recent.getAdapter().getCount());
        assertEquals("红烧肉", recent.getAdapter().getItem(0));
        assertEquals("奶茶", recent.getAdapter().getItem(1));
        view(R.id.reset_btn).performClick();
        assertEquals(View.GONE, view(R.id.recent_card).getVisibility());
        // Clearing the history removes the "Search1" key from the "QM" preferences, as well as
        // hiding the card.
        assertNull(main.getSharedPreferences("QM", Context.MODE_PRIVATE).getString("Search1", null));
    }

    @Test
    public void showsMoreShopsAndPagesThem() {
        // The twelve seeded shops all match 奶茶 by name; with the tea shop already seeded the hot
        // word finds 13 shops, more than the first page shows.
        for (int i = 0; i < 12; i++) {
            JsonObject shop = new JsonObject();
            shop.addProperty("name", "奶茶店" + i);
            shop.addProperty("status", "Open");
            shop.add("category", World.ref("category", "c2"));
            server.world.insert("shop", shop);
        }
        openSearch();
        waitFor("the hot words", () -> "奶茶".equals(text(R.id.term1_text)));
        view(R.id.term1_text).performClick();
        waitFor("the results", () -> screen() instanceof SearchResultFragment);
        RecyclerView list = view(R.id.result_shop_list);
        // A row carrying the total "(总13个)" appears when only a few of the shops are listed in the
        // shop section.
        waitFor("three of the thirteen shops", () -> Screens.row(list, "(总13个)") != null);
        View more = null;
        // The more button sits inside one of the rows, so each bound row is searched and the last
        // one found is kept.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.more_btn);
            if (v != null) more = v;
        }
        more.performClick();
        waitFor("the first ten shops", () -> list.getAdapter().getItemCount() == 11);
        // Scrolled to the end, the rest are loaded.
        list.scrollToPosition(10);
        waitFor("all thirteen shops", () -> Screens.row(list, "奶茶店11") != null);
    }
}
