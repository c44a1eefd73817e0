/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: names Android as the platform (Platform.loadPlatformComponent). It carries no
 * behaviour of its own: the stand-in's wire is the same on every platform.
 */
package microsoft.aspnet.signalr.client.http.android;

public class AndroidPlatformComponent {
}
