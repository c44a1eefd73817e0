/*
 * Robolectric tests of the account screens: registering with a phone code, resetting a password,
 * the login prompt behind a signed-out member tap, and signing out from the personal settings.
 * openLogin builds MainActivity, taps the drawer's login button and builds LoginActivity from the
 * started intent. It stores all four in fields that type, text and askCode then read, so openLogin
 * must run before those helpers. The tests check results both on screen and in server.world.
 */
package io.almezo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.almezo.common.AppState;
import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.login.forgot.ForgotFragment;
import io.almezo.personal.PersonalFragment;
import io.almezo.personal.PersonalSettingsFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.shop.ShopFavoritesFragment;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

public class AccountTest extends AppTestBase {
    private MainActivity main;
    /**
     * Kept so the register test can recreate the login activity.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;
    private Intent loginIntent;

    /** The drawer's login button opens the login screen. */
    private void openLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(io.almezo.qianmoandroid.R.id.login_button).performClick();
        loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        login = controller.get();
    }

    /**
     * Writes into a view of the activity held in login; after a recreate that field must point at
     * the new instance.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /** Types the phone, asks for a code and waits for the server to send it. */
    private String askCode(String phone) {
        // Removing the old entry first means the wait below succeeds only on a code issued by this
        // request.
        server.world.phoneCodes.remove(phone);
        type(R.id.register_username, phone);
        login.findViewById(R.id.get_verify_code).performClick();
        waitFor("the phone code", () -> server.world.phoneCodes.containsKey(phone));
        // After a request the get-code button is expected to be disabled.
        assertFalse(login.findViewById(R.id.get_verify_code).isEnabled());
        return server.world.phoneCodes.get(phone);
    }

    @Test
    public void registersWithAPhoneCodeAndSignsIn() {
        openLogin();
        login.findViewById(R.id.btn_register).performClick();
        waitFor("the register form", () -> login.findViewById(R.id.register_username) != null);
        // Turning the device over the register form keeps the login form that it fills in.
        login = controller.recreate().get();

        // A taken phone number and a wrong code are refused with their messages.
        String code = askCode("13800000001");
        type(R.id.register_verify_num, code);
        type(R.id.register_password, "secret1");
        login.findViewById(R.id.register).performClick();
        waitFor("the refusal", () -> "用户名已存在，请重试".equals(ShadowToast.getTextOfLatestToast()));

        code = askCode("13900000009");
        // Chooses a code that cannot equal the real one: if the server sent "000000" the test
        // types "111111", otherwise "000000".
        type(R.id.register_verify_num, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.register).performClick();
        waitFor("the wrong code", () -> "验证码错误或已过期，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code must not create an account on the server.
        assertNull(server.world.userNamed("13900000009"));

        // The password typed earlier is still in its field, so only the code changes.
        type(R.id.register_verify_num, code);
        login.findViewById(R.id.register).performClick();
        // A successful registration switches to the login form with the phone and password copied
        // in.
        waitFor("the login form filled in", () -> "13900000009".equals(text(R.id.phone_num)));
        assertEquals("secret1", text(R.id.password));
        assertNotNull(server.world.userNamed("13900000009"));

        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login", login::isFinishing);
        assertTrue(AppState.IsLoggedIn);
        assertEquals("13900000009", AppState.Username);
    }

    @Test
    public void resetsAForgottenPassword() {
        openLogin();
        login.findViewById(R.id.forget_password).performClick();
        // The reset form is found as the fragment in the container, and uses the same field ids
        // and askCode as the register form.
        waitFor("the reset form", () -> login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ForgotFragment);
        String code = askCode("13800000001");
        type(R.id.register_verify_num, code);
        type(R.id.register_password, "newpass1");
        login.findViewById(R.id.submit).performClick();
        waitFor("the login form filled in", () -> "13800000001".equals(text(R.id.phone_num)));
        // The server's world records the new password under the phone, which the login that
        // follows relies on.
        assertEquals("newpass1", server.world.passwords.get("13800000001"));

        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aSignedOutTapOnMyVipAsksForALogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the discovery tab", () -> Screens.current(main) instanceof DiscoveryNewFragment);
        main.findViewById(io.almezo.discovery.R.id.my_vip).performClick();
        // A signed-out tap is expected to raise an AlertDialog rather than open the member screen.
        waitFor("the login dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent in the queue, so the next line can still take it.
        waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(R.id.phone_num, "13800000001");
        type(R.id.password, "buyer123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login", login::isFinishing);
        // RESULT_OK with no data is passed back; the second tap on the same button then reaches
        // the favorites screen.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        main.findViewById(io.almezo.discovery.R.id.my_vip).performClick();
        waitFor("the member shops", () -> Screens.current(main) instanceof ShopFavoritesFragment);
    }

    @Test
    public void signsOutFromThePersonalSettings() {
        // Signing in before MainActivity is built makes it start in the signed-in state.
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(io.almezo.qianmoandroid.R.id.tab_personal).performClick();
        waitFor("the personal tab", () -> Screens.current(main) instanceof PersonalFragment);
        main.findViewById(io.almezo.personal.R.id.settings_btn).performClick();
        waitFor("the settings", () -> Screens.current(main) instanceof PersonalSettingsFragment);
        main.findViewById(io.almezo.personal.R.id.logout_btn).performClick();

        waitFor("the discovery tab", () -> Screens.current(main) instanceof DiscoveryNewFragment);
        assertFalse(AppState.IsLoggedIn);
        assertNull(AppState.Token);
        // Signing out must clear the token both in memory and in the "QM" preferences, and the
        // drawer's user label goes back to its signed-out text.
        assertNull(main.getSharedPreferences("QM", Context.MODE_PRIVATE).getString("Token", null));
        assertEquals("未登录", ((TextView) main.findViewById(io.almezo.qianmoandroid.R.id.user_login)).getText().toString());
    }
}
