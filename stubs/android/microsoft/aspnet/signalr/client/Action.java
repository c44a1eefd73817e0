/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: a piece of work run with the result of an operation (HubConnection.start(...)
 * .done(...)). What it throws goes to the connection's error callbacks.
 */
package microsoft.aspnet.signalr.client;

public interface Action<E> {
    void run(E obj) throws Exception;
}
