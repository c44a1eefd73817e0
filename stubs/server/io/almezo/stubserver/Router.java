package io.almezo.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes a request by host, method and path pattern ("/shop/{id}/products") to its handler.
 * A route with a null host answers on every API host but the UPC one.
 */
public class Router {
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String host;
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String host, String method, String pattern, Handler handler) {
            this.host = host;
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String pattern, Handler h) { add(null, "GET", pattern, h); }
    public void post(String pattern, Handler h) { add(null, "POST", pattern, h); }
    public void delete(String pattern, Handler h) { add(null, "DELETE", pattern, h); }

    public void add(String host, String method, String pattern, Handler h) {
        routes.add(new Route(host, method, pattern, h));
    }

    static String[] split(String path) {
        String trimmed = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }

    /**
     * The handler for the call, with its path parameters filled in, or null. A route with fewer
     * {params} wins over one with more ("/shop/consumes" over "/shop/{id}", whichever module
     * registered first); among equals, the first registered wins.
     */
    public Handler match(Call call) {
        String[] parts = split(call.path);
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route route : routes) {
            boolean hostMatches = route.host == null ? !call.host.equals(StubServer.UPC_HOST) : route.host.equals(call.host);
            if (!hostMatches || !route.method.equals(call.method) || route.parts.length != parts.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                String p = route.parts[i];
                if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), parts[i]);
                else ok = p.equalsIgnoreCase(parts[i]);
            }
            if (ok && (best == null || params.size() < bestParams.size())) {
                best = route;
                bestParams = params;
            }
        }
        if (best == null) return null;
        call.params.putAll(bestParams);
        return best.handler;
    }
}
