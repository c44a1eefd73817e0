package io.almezo.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.login.login.UserLoginTask;
import io.almezo.stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub API server, which listens on port 80 of this
 * machine; the surefire JVM maps the app's host names to it (stubs/hosts). Each test starts from
 * the seed world and a signed-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StubServer.start(80);
        }
    }

    @Before
    public void resetState() throws Exception {
        server.world.reset();
        AppState.LandmarkName = null;
        AppState.LandmarkID = null;
        AppState.Username = null;
        AppState.Shop = null;
        AppState.IsApply = false;
        AppState.IsLoggedIn = false;
        AppState.User = null;
        AppState.Token = null;
        AppState.FullAddress = null;
        AppState.Lat = null;
        AppState.Lng = null;
        // The app keeps these for the life of its process, bound to the first context it saw.
        clearStatic(DataStore.class, "singleton");
        clearStatic(AlmezoVolleyClient.class, "mInstance");
        // A push whose slide-in a test's end cut short would keep every later push waiting.
        Field inTransit = TransitionHelper.class.getDeclaredField("isInTransit");
        inTransit.setAccessible(true);
        inTransit.setBoolean(null, false);
        // ButterKnife's click listeners (the tab bar) take no click until a posted runnable turns
        // them on again; a test that ends right after a click would leave them off for the rest.
        Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Signs in through the app's own login task and keeps the session as LoginActivity does, for
     * tests of jobs that begin signed in.
     */
    protected static void signIn(Context context, String username, String password) {
        final Boolean[] result = {null};
        UserLoginTask task = new UserLoginTask(username, password, context);
        task.setAsyncTaskListener(new AsyncTaskListener<Boolean>() {
            @Override
            public void onPostExecute(Boolean success) {
                result[0] = success;
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor("the sign-in of " + username, () -> result[0] != null);
        if (!result[0]) fail("could not sign in " + username);
        AppState.IsLoggedIn = true;
        AppState.Username = username;
        context.getSharedPreferences("QM", Context.MODE_PRIVATE).edit()
                .putString("Token", AppState.Token).putString("Username", username).commit();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), or fails. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
