/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: the process-wide choice of platform the client runs on. The app loads the
 * Android component once when its push service starts; the component is recorded here. The wire
 * of this stand-in (see HubConnection) is java.net.HttpURLConnection on every platform, so
 * nothing depends on which component was loaded.
 */
package microsoft.aspnet.signalr.client;

import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

public class Platform {

    private static volatile AndroidPlatformComponent sComponent;

    public static void loadPlatformComponent(AndroidPlatformComponent component) {
        sComponent = component;
    }
}
