/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: told of a connection's failures (a refused or failed request, a broken stream,
 * a message that cannot be read, an exception thrown by a subscribed hub method).
 */
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
