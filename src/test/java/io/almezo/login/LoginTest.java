/*
 * Robolectric tests of LoginActivity against the server's world. The first tries a wrong password
 * and then the right one, following the result through the stored token and the drawer. The second
 * destroys the activity before the login answer comes back.
 */
package io.almezo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.almezo.common.AppState;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.testing.AppTestBase;

public class LoginTest extends AppTestBase {

    @Test
    public void refusesAWrongPasswordThenSignsInAndTheDrawerShowsTheUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(io.almezo.qianmoandroid.R.id.login_button).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

        EditText username = login.findViewById(R.id.phone_num);
        EditText password = login.findViewById(R.id.password);
        username.setText("13800000001");
        password.setText("wrong-password");
        login.findViewById(R.id.btn_login).performClick();
        // A refused login shows its message as an error on the password field and leaves the
        // activity open without a token.
        waitFor("the refusal", () -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        assertTrue(!login.isFinishing());
        assertNull(AppState.Token);

        password.setText("buyer123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppState.IsLoggedIn);
        assertEquals("13800000001", AppState.Username);
        // The token saved in the "QM" preferences must map, on the server, to user u1.
        String token = main.getSharedPreferences("QM", Context.MODE_PRIVATE).getString("Token", null);
        assertEquals("u1", server.world.userOfToken(token).get("id").getAsString());

        // Passing the login result back makes the drawer load the user; the nickname starts empty,
        // so non-empty text means the user has arrived.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        TextView nickname = main.findViewById(io.almezo.qianmoandroid.R.id.user_nickname);
        waitFor("the drawer to show the user", () -> nickname.getText().length() > 0);
        assertEquals("小王", nickname.getText().toString());
    }

    @Test
    public void aLoginThatEndsAfterTheUserLeftShowsNothing() {
        // Built without an intent, unlike the drawer route in the first test.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.phone_num)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("wrong-password");
        View progress = login.findViewById(R.id.login_progress);
        login.findViewById(R.id.btn_login).performClick();
        // The activity is destroyed right after the click, so the answer arrives with no screen;
        // the test passes if that late answer hides the progress view without throwing.
        controller.pause().stop().destroy();
        waitFor("the end of the login", () -> progress.getVisibility() == View.GONE);
    }
}
