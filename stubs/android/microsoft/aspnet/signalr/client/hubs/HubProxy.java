/*
 * Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no package
 * registry serves: one hub of a HubConnection. The objects subscribed to it receive the hub's
 * messages: for a message {"method": m, "args": [...]}, each public method named m (case
 * ignored) whose parameters are as many Strings as there are args is invoked with the args
 * (see HubConnection for the wire).
 */
package microsoft.aspnet.signalr.client.hubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HubProxy {

    private final String mHubName;
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();

    HubProxy(String hubName) {
        mHubName = hubName;
    }

    /**
     * Adds an object whose public methods the server may invoke by name. The object's class need
     * not be public (an anonymous class will do).
     */
    public void subscribe(Object handler) {
        if (handler == null) {
            throw new IllegalArgumentException("handler must not be null");
        }
        mSubscribers.add(handler);
    }

    String getHubName() {
        return mHubName;
    }

    /**
     * Invokes the matching methods of every subscriber with args, on the calling thread, and
     * returns how many were invoked. What an invoked method throws is thrown on, unwrapped.
     */
    int invoke(String method, String[] args) throws Exception {
        int invoked = 0;
        for (Object subscriber : mSubscribers) {
            for (Method m : subscriber.getClass().getMethods()) {
                if (!m.getName().equalsIgnoreCase(method) || !takesStrings(m, args.length)) {
                    continue;
                }
                m.setAccessible(true);
                try {
                    m.invoke(subscriber, (Object[]) args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof Exception) {
                        throw (Exception) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw e;
                }
                invoked++;
            }
        }
        return invoked;
    }

    private static boolean takesStrings(Method m, int count) {
        Class<?>[] types = m.getParameterTypes();
        if (types.length != count) {
            return false;
        }
        for (Class<?> type : types) {
            if (type != String.class) {
                return false;
            }
        }
        return true;
    }
}
