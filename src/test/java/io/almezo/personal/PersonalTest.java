/*
 * Drives the personal tab of MainActivity under Robolectric against the stub server's in-memory
 * world, and checks that each edit made through the screens reaches the server's records. Most
 * tests start with openPersonal, which signs the buyer in, builds the activity and waits for the
 * loaded profile. From then on the helpers open, view and text all resolve against whatever
 * fragment Screens.current reports at call time, so a widget fetched before a navigation still
 * belongs to the old screen. user and addresses read the server side rather than the app's cache,
 * so assertions see only what was actually sent.
 */
package io.almezo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.almezo.common.AppState;
import io.almezo.personal.about.PersonalAboutFragment;
import io.almezo.personal.about.PersonalFeaturesFragment;
import io.almezo.personal.settings.PersonalFeedbackFragment;
import io.almezo.personal.settings.PersonalInstructionFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;
import io.almezo.testing.ServerCalls;

/** The personal tab of the buyer 13800000001 (小王, male, one address a1, one coupon of s2). */
public class PersonalTest extends AppTestBase {
    /**
     * Set by each test before any helper runs, since view, text and open all reach the screens
     * through it.
     */
    private MainActivity main;

    /**
     * Signs in through the base class, which stores the session the activity then picks up.
     */
    private void openPersonal() {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal).performClick();
        // The nickname check waits for the profile's data to arrive, not only for the fragment to
        // be shown.
        waitFor("the personal tab", () -> Screens.current(main) instanceof PersonalFragment && text(R.id.txt_nickname).equals("小王"));
    }

    /**
     * Clicks a button on the current screen and polls until a fragment of the given class is
     * current, using the class's simple name as the wait's label.
     */
    private void open(int button, Class<?> screen) {
        view(button).performClick();
        waitFor(screen.getSimpleName(), () -> screen.isInstance(Screens.current(main)));
    }

    /**
     * Looks the id up in the current fragment's view each time, so it fails with a
     * NullPointerException if no fragment or view is current.
     */
    private View view(int id) {
        return Screens.current(main).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The server's own record of the buyer, so each wait observes the stored value and not what
     * the screen shows.
     */
    private JsonObject user() {
        return server.world.get("user", "u1");
    }

    /**
     * Only u1's addresses that are not flagged isDelete, so soft-deleted rows drop out of the
     * count.
     */
    private List<JsonObject> addresses() {
        return server.world.where("address", a -> World.refersTo(a, "user", "u1") && !World.bool(a, "isDelete"));
    }

    @Test
    public void editsTheNicknameTheGenderAndTheAvatar() throws IOException {
        openPersonal();
        open(R.id.cover_btn, PersonalEditFragment.class);
        assertEquals("小王", text(R.id.person_nickname_tv));

        view(R.id.nickname_btn).performClick();
        EditText nickname = Screens.dialog().findViewById(R.id.et1);
        // A nickname of only spaces is rejected with a toast and the dialog stays open, which is
        // why the same EditText is reused below.
        nickname.setText("  ");
        Screens.clickInDialog(R.id.confirm_btn);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        nickname.setText("王小二");
        Screens.clickInDialog(R.id.confirm_btn);
        waitFor("the nickname", () -> "王小二".equals(World.str(user(), "nickname")));

        view(R.id.sex_btn).performClick();
        ((AlertDialog) Screens.dialog()).getListView().performItemClick(null, 1, 1);
        waitFor("the gender", () -> "Female".equals(World.str(user(), "gender")));

        view(R.id.image_btn).performClick();
        // The avatar button starts an activity for result; its intent is kept so the test can
        // answer it as a gallery would.
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // A real 16x16 PNG on disk, so the app has a decodable file to upload.
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers with RESULT_OK and an "Images" string-list extra holding the one path.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("Images", new ArrayList<>(Arrays.asList(picture.getPath()))));
        // After the upload the user record refers to an asset, and the next line checks the server
        // stored bytes under that asset's id.
        waitFor("the avatar", () -> user().has("asset"));
        assertTrue(server.world.files.containsKey(World.idOf(user().get("asset"))));

        // Going back must show the edited nickname on the profile.
        main.onBackPressed();
        waitFor("the profile again", () -> Screens.current(main) instanceof PersonalFragment && text(R.id.txt_nickname).equals("王小二"));
    }

    @Test
    public void editsNothingWithoutAStoredUser() {
        // Signed in once, but the app's cache of users is gone (a database upgrade drops it) and
        // the session has expired, so the user is not fetched again.
        RuntimeEnvironment.getApplication().getSharedPreferences("QM", Context.MODE_PRIVATE).edit()
                .putString("Token", "expired").putString("Username", "13800000001").commit();
        // No signIn call: only the preferences written above describe the session.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_personal).performClick();
        waitFor("the personal tab", () -> Screens.current(main) instanceof PersonalFragment);
        open(R.id.cover_btn, PersonalEditFragment.class);
        view(R.id.nickname_btn).performClick();
        // No dialog at all: the nickname button does nothing while no user is stored.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void addsMakesDefaultEditsAndDeletesAddresses() {
        openPersonal();
        open(R.id.address_btn, PersonalAddressFragment.class);
        // a1 is the buyer's only address, so it starts as the default.
        waitFor("the default address", () -> text(R.id.default_full).equals("上海市黄浦区人民大道1号"));

        shadowOf(main).clickMenuItem(R.id.action_add_address);
        waitFor("the address form", () -> Screens.current(main) instanceof PersonalAddressEditFragment);
        ((EditText) view(R.id.user_et)).setText("小李");
        ((EditText) view(R.id.phone_et)).setText("1390000");
        ((EditText) view(R.id.address_et)).setText("上海市静安区南京西路2号");
        ((EditText) view(R.id.short_add_et)).setText("公司");
        // A seven-digit phone is refused with a toast before anything is sent, so the toast is
        // checked without waiting.
        shadowOf(main).clickMenuItem(R.id.action_save);
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.phone_et)).setText("13900000009");
        shadowOf(main).clickMenuItem(R.id.action_save);
        // The new address becomes the default, so the summary at the top shows it while its own
        // row also appears in the list.
        waitFor("the new default address", () -> Screens.current(main) instanceof PersonalAddressFragment
                && text(R.id.default_full).equals("上海市静安区南京西路2号")
                && Screens.row((RecyclerView) view(R.id.address_list), "小李") != null);
        assertEquals(2, addresses().size());
        // Making the new address the default clears a1's flag on the server.
        assertFalse(World.bool(server.world.get("address", "a1"), "isDefault"));

        Screens.row((RecyclerView) view(R.id.address_list), "小李").findViewById(R.id.item_delete).performClick();
        // The default address cannot be deleted; the toast refuses it.
        assertEquals("默认地址无法删除", ShadowToast.getTextOfLatestToast());
        // Tapping a1's row makes it the default again.
        Screens.row((RecyclerView) view(R.id.address_list), "小王").findViewById(R.id.click_container).performClick();
        waitFor("a1 made the default", () -> text(R.id.default_full).equals("上海市黄浦区人民大道1号"));
        assertTrue(World.bool(server.world.get("address", "a1"), "isDefault"));

        Screens.row((RecyclerView) view(R.id.address_list), "小李").findViewById(R.id.edit_address).performClick();
        waitFor("the address form", () -> Screens.current(main) instanceof PersonalAddressEditFragment);
        // The edit form comes back prefilled with the stored short name.
        assertEquals("公司", ((EditText) view(R.id.short_add_et)).getText().toString());
        ((EditText) view(R.id.address_et)).setText("上海市静安区南京西路8号");
        shadowOf(main).clickMenuItem(R.id.action_save);
        // Saving the edit makes this address the default again, as the summary shows its new text.
        waitFor("the edited address", () -> Screens.current(main) instanceof PersonalAddressFragment
                && text(R.id.default_full).equals("上海市静安区南京西路8号"));

        // a1 is no longer the default, so its delete now goes through.
        Screens.row((RecyclerView) view(R.id.address_list), "小王").findViewById(R.id.item_delete).performClick();
        waitFor("the deletion", () -> addresses().size() == 1 && Screens.row((RecyclerView) view(R.id.address_list), "小王") == null);
        assertEquals("上海市静安区南京西路8号", World.str(addresses().get(0), "address"));
    }

    @Test
    public void deletesTwoAddressesOneRightAfterTheOther() throws IOException {
        openPersonal();
        for (String receiver : Arrays.asList("小张", "小赵")) {
            // Adds two addresses straight through the API with the session token, bypassing the
            // form.
            ServerCalls.call("POST", "/user/u1/addresses", AppState.Token,
                    "{\"receiver\":\"" + receiver + "\",\"telephone\":\"13900000000\",\"address\":\"人民大道1号\"}");
        }
        open(R.id.address_btn, PersonalAddressFragment.class);
        RecyclerView list = (RecyclerView) view(R.id.address_list);
        waitFor("the addresses", () -> Screens.row(list, "小张") != null && Screens.row(list, "小赵") != null);
        // The upper row first: its answer shortens the list before the lower row's answer comes.
        View first = Screens.row(list, "小张"), second = Screens.row(list, "小赵");
        // Swaps the two so that first holds the row at the lower adapter position.
        if (list.getChildAdapterPosition(first) > list.getChildAdapterPosition(second)) {
            View upper = second;
            second = first;
            first = upper;
        }
        first.findViewById(R.id.item_delete).performClick();
        second.findViewById(R.id.item_delete).performClick();
        // Both deletes must land, leaving only a1 on the server and neither row on screen.
        waitFor("both deleted", () -> addresses().size() == 1
                && Screens.row(list, "小张") == null && Screens.row(list, "小赵") == null);
        assertTrue(Screens.row(list, "小王") != null);
    }

    @Test
    public void listsTheCouponsWithTheirInstructions() {
        openPersonal();
        open(R.id.coupon_btn, PersonalCouponsFragment.class);
        // The coupon row is found by its minimum-spend text, and its shop name is checked next.
        waitFor("the coupon", () -> Screens.row((RecyclerView) view(R.id.coupon_list), "满30元可用") != null);
        View coupon = Screens.row((RecyclerView) view(R.id.coupon_list), "满30元可用");
        assertEquals("张家茶铺", ((TextView) coupon.findViewById(R.id.shop_name)).getText().toString());

        // The instruction menu item opens the instructions screen.
        shadowOf(main).clickMenuItem(R.id.action_instruction);
        waitFor("the instructions", () -> Screens.current(main) instanceof PersonalInstructionFragment);
    }

    @Test
    public void sendsFeedbackAndShowsAboutAndFeatures() {
        openPersonal();
        open(R.id.settings_btn, PersonalSettingsFragment.class);
        open(R.id.feedback_btn, PersonalFeedbackFragment.class);
        ((EditText) view(R.id.setDetialsContent)).setText("很好用");
        // Submitting shows the thanks toast and returns to settings.
        shadowOf(main).clickMenuItem(R.id.action_commit);
        assertEquals("提交成功，感谢您的支持！", ShadowToast.getTextOfLatestToast());
        waitFor("the settings again", () -> Screens.current(main) instanceof PersonalSettingsFragment);

        main.onBackPressed();
        waitFor("the personal tab again", () -> Screens.current(main) instanceof PersonalFragment);
        open(R.id.about_btn, PersonalAboutFragment.class);
        // The about screen shows the version text.
        assertEquals("版本 1.0", text(R.id.about_version));
        open(R.id.about_features, PersonalFeaturesFragment.class);
    }
}
