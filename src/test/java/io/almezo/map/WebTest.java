/*
 * Walks from the login screen's register form to its user-agreement link. It then checks that the
 * page shown in the login activity's container loads the agreement URL with no JavaScript bridge
 * named Bee, and that back leaves that page.
 */
package io.almezo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.almezo.login.LoginActivity;
import io.almezo.testing.AppTestBase;

public class WebTest extends AppTestBase {

    @Test
    public void theRegisterScreenShowsTheUserAgreement() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(io.almezo.login.R.id.btn_register).performClick();
        // The contract link only exists once the register form is in place, so it is polled before
        // the click.
        waitFor("the register form", () -> login.findViewById(io.almezo.login.R.id.register_contract) != null);
        login.findViewById(io.almezo.login.R.id.register_contract).performClick();
        waitFor("the agreement", () -> login.getSupportFragmentManager().findFragmentById(io.almezo.login.R.id.container) instanceof WebFragment);

        Fragment page = login.getSupportFragmentManager().findFragmentById(io.almezo.login.R.id.container);
        WebView web = page.getView().findViewById(R.id.web_view);
        assertEquals("http://www.maker.example/yhxy.html", shadowOf(web).getLastLoadedUrl());
        // No coupon code comes with it, so the page has no coupon bridge.
        assertNull(shadowOf(web).getJavascriptInterface("Bee"));
        login.onBackPressed();
        // The wait only checks that the container no longer holds a WebFragment, which means the
        // form is back.
        waitFor("the register form again", () -> !(login.getSupportFragmentManager().findFragmentById(io.almezo.login.R.id.container) instanceof WebFragment));
    }
}
