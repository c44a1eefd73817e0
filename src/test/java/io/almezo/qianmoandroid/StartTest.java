/*
 * Follows a cold start from SplashActivity to MainActivity's tabs without signing in. Idling the
 * main looper for two seconds lets the splash's pending work run, after which it must have started
 * MainActivity and be finishing. That intent builds MainActivity, which opens on the discovery
 * tab. Takeout opens freely, while the personal tab starts LoginActivity and leaves takeout
 * current.
 */
package io.almezo.qianmoandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.login.LoginActivity;
import io.almezo.qianmoandroid.splash.SplashActivity;
import io.almezo.takeout.TakeOutFragment;
import io.almezo.testing.AppTestBase;

public class StartTest extends AppTestBase {

    @Test
    public void startsFromTheLauncherToTheTabs() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the splash's tasks queued within two seconds of clock, enough for it to hand over.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("the discovery tab", () -> main.mCurrentFragment instanceof DiscoveryNewFragment);
        assertTrue(main.findViewById(R.id.tab_discovery).isSelected());

        main.findViewById(R.id.tab_takeout).performClick();
        waitFor("the takeout tab", () -> main.mCurrentFragment instanceof TakeOutFragment);
        // The tab bar stays visible on the takeout tab.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bar).getVisibility());

        main.findViewById(R.id.tab_personal).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Without a session the personal tab opens login instead of switching away from takeout.
        assertTrue(main.mCurrentFragment instanceof TakeOutFragment);
    }
}
