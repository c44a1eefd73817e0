/*
 * Stand-in for the app's API server, which can't be had here: a small working server with its
 * state in memory (World), started from a seed data file, answering the app's calls as JSON shaped
 * by the app's models. It listens on 127.0.0.1 and tells the app's hosts apart by the Host header;
 * the JVM that runs the app maps the hosts' names to 127.0.0.1 through stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts), and the server listens on the address that file gives.
 */
package io.almezo.stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    /** The host of most calls (the Volley client), and of the hrefs the server hands out. */
    public static final String API_HOST = "api.shopapp.example";
    /** The host of the SKU and product category look-ups. */
    public static final String UPC_HOST = "upc.shopapp.example";

    public final World world;
    public final PushHub push = new PushHub();
    private final Router router = new Router();
    private final ServerSocket socket;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public StubServer(World world, int port) throws IOException {
        this.world = world;
        AccountApi.register(router, this);
        AssetApi.register(router, this);
        PaymentApi.register(router, this);
        DiscoveryApi.register(router, this);
        ShopApi.register(router, this);
        PostApi.register(router, this);
        ChatApi.register(router, this);
        OrderApi.register(router, this);
        PersonalApi.register(router, this);
        ManageApi.register(router, this);
        ShelfApi.register(router, this);
        SellerOrderApi.register(router, this);
        socket = new ServerSocket(port, 50, address());
    }

    /**
     * The address that the JVM's hosts file (-Djdk.net.hosts.file) gives the API host, so the app
     * reaches this server by its host names; 127.0.0.1 without one.
     */
    static InetAddress address() throws IOException {
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile != null) {
            for (String line : Files.readAllLines(Paths.get(hostsFile))) {
                String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
                if (fields.length > 1 && Arrays.asList(fields).contains(API_HOST)) return InetAddress.getByName(fields[0]);
            }
        }
        return InetAddress.getLoopbackAddress();
    }

    /** Starts a server on the port with the seed world. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(World.seeded(), port);
        server.executor.execute(server::acceptLoop);
        return server;
    }

    public void stop() {
        push.closeAll();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                executor.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One request a connection (the answer closes it). The request target is taken as it comes,
     * so a path such as "//shop/fav/top", which the app's tasks build, reaches its route.
     */
    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            String[] parts = requestLine.split(" ");
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.computeIfAbsent(line.substring(0, colon).trim(), k -> new ArrayList<>()).add(line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            String target = parts[1];
            int q = target.indexOf('?');
            String rawPath = q < 0 ? target : target.substring(0, q);
            String path = URI.create("http://x" + rawPath.replaceAll("^/+", "/")).getPath();
            String host = first(headers, "Host");
            host = host == null ? API_HOST : host.replaceAll(":\\d+$", "").toLowerCase();
            String auth = first(headers, "Authorization");
            String token = auth != null && auth.toLowerCase().startsWith("bearer ") ? auth.substring(7).trim() : null;
            Call call = new Call(host, parts[0].toUpperCase(), path, q < 0 ? null : target.substring(q + 1), headers,
                    body, world.userOfToken(token));
            if (call.method.equals("GET") && path.toLowerCase().endsWith("/signalr/connect")) {
                push.open(out, call);
                return;
            }
            Reply reply;
            Router.Handler handler = router.match(call);
            if (handler == null) {
                reply = Reply.error(404, "No route for " + call.method + " " + call.path);
            } else {
                try {
                    reply = handler.handle(call);
                } catch (Reply.Failure f) {
                    reply = Reply.error(f.status, f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.error(500, String.valueOf(e));
                }
            }
            System.out.println("stub server: " + call.method + " " + host + target + " -> " + reply.status);
            writeHead(out, reply.status, reply.contentType, reply.body.length);
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            // The client went away.
        }
    }

    static void writeHead(OutputStream out, int status, String contentType, long length) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status < 400 ? "OK" : "Error") + "\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String first(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, List<String>> headers) throws IOException {
        String length = first(headers, "Content-Length");
        if (length != null) return in.readNBytes(Integer.parseInt(length));
        String encoding = first(headers, "Transfer-Encoding");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (encoding != null && encoding.equalsIgnoreCase("chunked")) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                // trailers
            }
        }
        return body.toByteArray();
    }

    /** Runs the server on port 80 (or the port given) until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("stub server listening on 127.0.0.1:" + port);
    }
}
