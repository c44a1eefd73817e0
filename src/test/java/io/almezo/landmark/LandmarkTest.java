/*
 * Robolectric test of the place picker. System properties give a location fix, MainActivity opens
 * on the discovery tab, and openPicker follows the address bar to LandmarkActivity. The test
 * searches for a landmark and checks that AppState, the DataStore and the "QM" preferences take
 * it. It returns the picker's result to the main screen between pause and resume, then waits for
 * the recommended list to reorder. A second picker lists the recent place and can choose the fix's
 * place.
 */
package io.almezo.landmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.models.Landmark;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

public class LandmarkTest extends AppTestBase {
    /**
     * Kept so the test can pause and resume the main activity around the picker's result.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The intent of the last picker opened, kept so its result can be passed back to the main
     * activity.
     */
    private Intent pickerIntent;

    /**
     * Clears the fix properties after each test so a later test in the same JVM starts without
     * them.
     */
    @After
    public void forgetTheFix() {
        System.clearProperty("almezo.location.lat");
        System.clearProperty("almezo.location.lng");
    }

    /** Taps the address bar and opens the place picker it starts, once the location fix is in. */
    private LandmarkActivity openPicker() {
        main.findViewById(io.almezo.discovery.R.id.address_selector).performClick();
        pickerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LandmarkActivity.class.getName(), pickerIntent.getComponent().getClassName());
        LandmarkActivity picker = Robolectric.buildActivity(LandmarkActivity.class, pickerIntent).setup().get();
        // Advancing the main looper by 200 ms of fake time lets posted and delayed work in the new
        // picker run before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return picker;
    }

    @Test
    public void aPickedLandmarkBecomesThePlaceThatTheScreensRead() throws Exception {
        // Set before MainActivity is built so the app can read them when it starts.
        System.setProperty("almezo.location.lat", "31.2236");
        System.setProperty("almezo.location.lng", "121.4450");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor("the discovery tab", () -> Screens.current(main) instanceof DiscoveryNewFragment);
        RecyclerView recommended = main.findViewById(io.almezo.discovery.R.id.list2);
        waitFor("the recommended shops", () -> recommended.getAdapter().getItemCount() == 3);
        // The first row is matched by identity against the row found by name, fixing the order
        // before the place changes.
        assertEquals(recommended.findViewHolderForAdapterPosition(0).itemView, Screens.row(recommended, "快洁洗衣"));

        LandmarkActivity picker = openPicker();
        ((SearchView) picker.findViewById(R.id.search)).setQuery("陆家嘴", false);
        ListView found = picker.pullDownView.getListView();
        waitFor("the landmark found", () -> found.getAdapter().getCount() == 3);
        // Position 1 is the second of the three results; the test expects it to be landmark l3.
        found.performItemClick(null, 1, 0);
        assertEquals("l3", AppState.LandmarkID);
        assertEquals("31.2397", AppState.Lat);
        assertNotNull(DataStore.from(main).GetLandmark("l3"));
        SharedPreferences qm = main.getSharedPreferences("QM", Context.MODE_PRIVATE);
        assertEquals("陆家嘴", qm.getString("FullAddress", null));
        assertEquals("121.4998", qm.getString("Lng", null));

        // The picker's answer reaches the discovery tab, which shows the place when it resumes.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Pausing before receiveResult and resuming after it delivers the result while the
        // activity is in the background, as a real return from the picker would.
        controller.pause();
        shadowOf(main).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        controller.resume();
        assertEquals("陆家嘴", ((TextView) main.findViewById(io.almezo.discovery.R.id.address_name)).getText().toString());
        // The recommended shops load again, nearest to the new place first.
        waitFor("the shops near Lujiazui first", () -> {
            // Laying out the list on each poll keeps view holders in step with the reloaded
            // adapter, so position 0 reflects the new order.
            Screens.layOut(recommended);
            return recommended.findViewHolderForAdapterPosition(0).itemView == Screens.row(recommended, "李记小馆");
        });

        // The next time, the picker lists the recent place and offers the place of the fix.
        picker = openPicker();
        assertEquals(View.VISIBLE, picker.mRecentLayout.getVisibility());
        ListView recent = picker.findViewById(R.id.recent_list);
        assertEquals("陆家嘴", ((Landmark) recent.getAdapter().getItem(0)).fullName);
        // picker is reassigned above, so it is not effectively final; the lambda needs this final
        // copy.
        LandmarkActivity here = picker;
        waitFor("the place of the fix", () -> {
            // The button is clicked on every poll because it may do nothing until the fix is
            // available; the wait ends once the picker finishes.
            here.findViewById(R.id.loction_now).performClick();
            return here.isFinishing();
        });
        assertEquals("l2", AppState.LandmarkID);
        assertEquals("上海市静安区南京西路", qm.getString("FullAddress", null));
    }
}
