package io.almezo.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.alipay.sdk.app.Alipay;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.login.login.UserLoginTask;
import io.almezo.models.Basket;
import io.almezo.qianmoandroid.signalr.SignalrService;
import io.almezo.stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub API server, which listens on port 80 of this
 * machine; the surefire JVM maps the app's host names to it (stubs/hosts). Each test starts from
 * the seed world and a signed-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    private ServiceController<SignalrService> push;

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
        Basket.Reset();
        Alipay.setPaid(false);
        // The app keeps these for the life of its process, bound to the first context it saw.
        clearStatic(DataStore.class, "singleton");
        clearStatic(AlmezoClient.class, "singleton");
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

    /**
     * Stops what the test started that would outlive it: the push service, the server's push
     * streams (the server keeps a stream whose client went away until a write to it fails), and
     * the Volley queue, whose answers still under way would reach the next test's main looper.
     */
    @After
    public void stopStarted() throws Exception {
        if (push != null) {
            // Signed out first, as logout does, so the stopped service does not connect again.
            RuntimeEnvironment.getApplication().getSharedPreferences("QM", Context.MODE_PRIVATE).edit().remove("Token").commit();
            push.destroy();
        }
        server.push.closeAll();
        AlmezoVolleyClient volley = (AlmezoVolleyClient) clearStatic(AlmezoVolleyClient.class, "mInstance");
        if (volley != null) {
            RequestQueue queue = volley.getRequestQueue();
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    /** Sets the static field to null; what it held. */
    private static Object clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object was = field.get(null);
        field.set(null, null);
        return was;
    }

    /** Starts the push service as LoginActivity does and waits until the server's pushes reach it. */
    protected void startPush() {
        push = Robolectric.buildService(SignalrService.class).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the push stream", () -> {
            server.push.push("u1", "sysMessage", "欢迎");
            return shadowOf(notices).getAllNotifications().stream()
                    .anyMatch(n -> "欢迎".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        });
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

    /** The addresses of the app's requests that have had their answer, from now on. */
    protected static List<String> answeredRequests(Context context) {
        List<String> urls = new CopyOnWriteArrayList<>();
        AlmezoVolleyClient.with(context).getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
        return urls;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), or fails. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
