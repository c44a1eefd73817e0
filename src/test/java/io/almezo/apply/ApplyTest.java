/*
 * Robolectric tests that walk a buyer through applying for a shop: sign in, open the application
 * from the main drawer, fill the form, pick pictures through a faked gallery result, submit, then
 * check the records in the test server's world. openApply sets apply and applyIntent, and every
 * helper reads the fragment currently in R.id.container, so each test must call openApply first.
 * After each step the tests wait on a condition, because the app's server calls return
 * asynchronously.
 */
package io.almezo.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.ServerCalls;

public class ApplyTest extends AppTestBase {
    private ApplyActivity apply;
    /** The main screen's start of the application. */
    private Intent applyIntent;

    /**
     * Returns whichever fragment fills the container now; it changes as the flow advances.
     */
    private Fragment screen() {
        return apply.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Resolves the id in the current screen each time, so a view captured earlier belongs to the
     * screen that was showing then.
     */
    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps the picture, chooses the gallery in the dialog and picks a picture there. */
    private void pickPicture(int id, String name) throws Exception {
        // The tap opens a chooser dialog, and item 1 is the gallery entry.
        view(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The gallery intent serves as the request key when the result is handed back below.
        Intent gallery = shadowOf(apply).getNextStartedActivityForResult().intent;
        // Writes a real 16×16 PNG into the cache dir, so the returned path points at a decodable
        // file.
        File picture = new File(apply.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Replies with an "Images" list holding that one path.
        shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("Images", new ArrayList<>(Collections.singletonList(picture.getPath()))));
    }

    private void chooseCategory(String name) {
        Spinner categories = (Spinner) view(R.id.spn_category);
        for (int i = 0; i < categories.getCount(); i++) {
            // Matches on displayName; when several rows match, the last one wins, and when none
            // does, the selection stays as it was.
            if (name.equals(((Category) categories.getItemAtPosition(i)).displayName)) categories.setSelection(i);
        }
    }

    /** The buyer opens the application from the drawer of the main screen. */
    private MainActivity openApply() {
        // Signs in before MainActivity is built, so the drawer shows the apply entry to a
        // signed-in user.
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the main screen has stored the physical categories before going on.
        waitFor("the categories", () -> !DataStore.from(main).GetPhysicalCategories().isEmpty());
        NavigationView nav = main.findViewById(io.almezo.qianmoandroid.R.id.nav_view);
        assertTrue(nav.getMenu().findItem(io.almezo.qianmoandroid.R.id.nav_apply).isVisible());
        nav.getMenu().performIdentifierAction(io.almezo.qianmoandroid.R.id.nav_apply, 0);
        // Kept in applyIntent, because the finished flow later replies to main with this same
        // intent.
        applyIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        apply = Robolectric.buildActivity(ApplyActivity.class, applyIntent).setup().get();
        assertTrue(screen() instanceof ApplyChoiceFragment);
        return main;
    }

    @Test
    public void appliesForAVirtualShopAndTheDrawerThenOffersToManageIt() throws Exception {
        MainActivity main = openApply();
        ((CheckBox) view(R.id.chk_agree)).setChecked(true);
        view(R.id.btn_apply_virtual).performClick();
        // Tapping the virtual button only after the checkbox is ticked gets past the agreement
        // check shown in the other test.
        waitFor("the virtual shop's form", () -> screen() instanceof ApplyVirtualFragmentOne);
        type(R.id.txt_shop_name, "小李代购");
        type(R.id.txt_address, "上海市黄浦区人民大道200号");
        type(R.id.qianmonumber_et, "lidaigou1");
        chooseCategory("美食");
        // Captured so the wait below can tell when the chosen logo has replaced the layout's
        // image.
        Object placeholder = ((ImageView) view(R.id.shop_logo)).getDrawable();
        pickPicture(R.id.shop_logo, "logo.png");
        waitFor("the logo's preview", () -> ((ImageView) view(R.id.shop_logo)).getDrawable() != placeholder);
        view(R.id.btn_submit).performClick();
        waitFor("the finished screen", () -> screen() instanceof ApplyFinishedFragment);
        // Follows the first application's shop reference to the shop record.
        JsonObject shop = server.world.get("shop", World.idOf(server.world.all("application").get(0).get("shop")));
        assertEquals("lidaigou1", shop.get("almeZoNumber").getAsString());
        assertTrue(shop.get("isPersonal").getAsBoolean());

        view(R.id.btn_finished).performClick();
        // Main gets RESULT_CANCELED, yet the test expects the drawer to offer shop management
        // afterwards.
        shadowOf(main).receiveResult(applyIntent, Activity.RESULT_CANCELED, null);
        NavigationView nav = main.findViewById(io.almezo.qianmoandroid.R.id.nav_view);
        waitFor("the drawer's shop management", () -> nav.getMenu().findItem(io.almezo.qianmoandroid.R.id.nav_manage).isVisible());
    }

    @Test
    public void appliesForAShopWithLogoAndLicenceRefusingABadAddressAndATakenNumber() throws Exception {
        // Gives shop s2 the number typed later, so the form's number is taken and refused.
        server.world.get("shop", "s2").addProperty("almeZoNumber", "zhang2016");
        openApply();

        view(R.id.btn_apply_physical).performClick();
        // Without the agreement ticked, the button only shows this toast and the form does not
        // open.
        assertEquals("请先同意商家入驻协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) view(R.id.chk_agree)).setChecked(true);
        view(R.id.btn_apply_physical).performClick();
        waitFor("the application form", () -> screen() instanceof ApplyPhysicalFragmentOne);

        type(R.id.txt_shop_name, "王记面馆");
        // An address that cannot be located, so the first submit fails on the address.
        type(R.id.txt_address, "火星基地一号");
        type(R.id.qianmonumber_et, "zhang2016");
        type(R.id.shop_description, "手工拉面");
        chooseCategory("美食");
        pickPicture(R.id.shop_logo, "logo.png");
        pickPicture(R.id.licence_img, "licence.png");
        // The flow view becomes visible once the licence has been uploaded.
        waitFor("the licence uploaded", () -> view(R.id.flow).getVisibility() == View.VISIBLE);
        ((CheckBox) view(R.id.chk_agree)).setChecked(true);

        view(R.id.btn_submit).performClick();
        EditText address = (EditText) view(R.id.txt_address);
        waitFor("the address refused", () -> address.getError() != null);
        assertEquals("地址无效，请输入有效地址", address.getError().toString());

        type(R.id.txt_address, "上海市黄浦区人民大道200号");
        view(R.id.btn_submit).performClick();
        EditText number = (EditText) view(R.id.qianmonumber_et);
        waitFor("the number refused", () -> number.getError() != null);
        assertEquals("阡陌商号已存在", number.getError().toString());
        // Neither refused submit left an application behind.
        assertTrue(server.world.all("application").isEmpty());

        type(R.id.qianmonumber_et, "wang2017");
        view(R.id.btn_submit).performClick();
        waitFor("the finished screen", () -> screen() instanceof ApplyFinishedFragment);

        JsonObject application = server.world.all("application").get(0);
        JsonObject shop = server.world.get("shop", World.idOf(application.get("shop")));
        assertEquals("王记面馆", shop.get("name").getAsString());
        assertEquals("wang2017", shop.get("almeZoNumber").getAsString());
        assertEquals("c1", World.idOf(shop.get("category")));
        assertTrue(World.refersTo(shop, "owner", "u1"));
        assertTrue(server.world.get("asset", World.idOf(shop.get("logoAsset"))) != null);
        assertTrue(server.world.get("asset", World.idOf(application.get("licenseAsset"))) != null);
        // The latitude comes from locating the valid address, compared within 0.0001.
        assertEquals(31.2304, shop.get("lat").getAsDouble(), 0.0001);
        // Reads the user back with the session token to confirm the new shop is attached.
        JsonObject user = ServerCalls.call("GET", "/user", AppState.Token, null);
        assertEquals("王记面馆", user.getAsJsonObject("shop").get("name").getAsString());

        view(R.id.btn_finished).performClick();
        // Since ApplyActivity was started on its own here, the finish button just closes it.
        assertTrue(apply.isFinishing());
    }
}
