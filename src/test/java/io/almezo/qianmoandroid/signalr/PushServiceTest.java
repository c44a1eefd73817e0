/*
 * Checks that SignalrService connects to the stub server's push stream only once a token is saved,
 * and that logout stops it. The service is started once with no session, started again after
 * signIn, and then MainActivity's logout must stop it and clear the saved token.
 */
package io.almezo.qianmoandroid.signalr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.almezo.qianmoandroid.MainActivity;
import io.almezo.testing.AppTestBase;

public class PushServiceTest extends AppTestBase {

    @Test
    public void connectsOnlyWithTheSavedTokenAndLogoutStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SignalrService> service = Robolectric.buildService(SignalrService.class).create().startCommand(0, 1);
        // Fixed pause because the check that follows is a negative one that cannot be waited for.
        Thread.sleep(500);
        assertFalse(server.push.isConnected("u3"));

        // LoginActivity saves the token in "QM" and starts the service again.
        signIn(app, "13800000003", "seller456");
        // Start id 2 marks a second start on the same service instance, now with a token saved.
        service.startCommand(0, 2);
        waitFor("the push stream", () -> server.push.isConnected("u3"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.logout();
        assertEquals(SignalrService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        // Logout also removes the saved token.
        assertNull(app.getSharedPreferences("QM", Context.MODE_PRIVATE).getString("Token", null));
        service.destroy();
    }
}
