/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: how much a log line matters. Critical lines report failures, Information lines
 * the connection's progress, Verbose lines every frame of the wire.
 */
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical,
    Information,
    Verbose
}
