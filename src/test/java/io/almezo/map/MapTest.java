/*
 * Checks the map reached from the discovery tab. With a place saved in preferences, the map
 * centres on that place and shows markers only for the shops near it. A marker handed to the map
 * screen fills in the shop card and makes it visible, and clicking the card opens that shop's
 * detail. Screens change asynchronously, so each step polls Screens.current through waitFor before
 * it reads anything.
 */
package io.almezo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.models.Shop;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

public class MapTest extends AppTestBase {

    @Test
    public void showsTheShopsAroundThePlaceAndOpensOne() {
        // The place chosen earlier (People's Square) is kept in the "QM" preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("QM", Context.MODE_PRIVATE).edit()
                .putString("FullAddress", "人民广场").putString("Lat", "31.2304").putString("Lng", "121.4737").commit();
        // setup() takes the activity through create, start and resume, so the first screen is
        // already being added when waitFor starts polling.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the discovery tab", () -> Screens.current(main) instanceof DiscoveryNewFragment);
        main.findViewById(io.almezo.discovery.R.id.map_btn).performClick();
        waitFor("the map", () -> Screens.current(main) instanceof MapFragment);
        MapFragment map = (MapFragment) Screens.current(main);
        AMap amap = ((MapView) map.getView().findViewById(R.id.map_view)).getMap();
        // The camera target has to equal the saved Lat and Lng read back as doubles, so the
        // strings written above and these numbers must stay in step.
        assertEquals(new LatLng(31.2304, 121.4737), amap.getCameraPosition().target);

        // The three shops within about a kilometre; the laundry in Jing'an is farther.
        waitFor("the shops' markers", () -> amap.getMapScreenMarkers().size() == 3);
        // Collects the shop name carried as each marker's object, and keeps the marker whose shop
        // apiId is s2 so it can be tapped later.
        List<String> names = new ArrayList<>();
        Marker tea = null;
        for (Marker m : amap.getMapScreenMarkers()) {
            names.add(((Shop) m.getObject()).name);
            if ("s2".equals(((Shop) m.getObject()).apiId)) tea = m;
        }
        assertFalse(names.contains("快洁洗衣"));

        View card = map.getView().findViewById(R.id.shop_container);
        // The card stays hidden until a marker is picked. onMarkerClick is called directly, as the
        // map's marker listener would call it.
        assertEquals(View.GONE, card.getVisibility());
        map.onMarkerClick(tea);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("张家茶铺", ((TextView) card.findViewById(R.id.shop_name)).getText().toString());
        assertEquals("上海市黄浦区西藏中路20号", ((TextView) card.findViewById(R.id.shop_address)).getText().toString());
        card.performClick();
        waitFor("the shop", () -> Screens.current(main) instanceof ShopDetailFragment);
        // The detail screen learns which shop to show from its ShopID argument, so this check ties
        // the card back to the marker's shop.
        assertEquals("s2", Screens.current(main).getArguments().getString("ShopID"));
    }
}
