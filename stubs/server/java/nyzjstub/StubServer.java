/* The stand-in server: answers every endpoint the app calls, on 127.0.0.1 at each port the code names
 * (HTTPS on 443 with the key and certificate in data/tls.p12, which the tests' JVM trusts), with state in memory seeded from data/seed.json; files under data/files and uploaded files are served
 * at their path. Each area of the app registers its endpoints from its own *Routes class. */
package nyzjstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final int[] PORTS = {80, 82, 443, 8080, 8088, 8090};

    /** What an endpoint answers: a String, a JSONObject/JSONArray (sent as text) or byte[] (a file). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public String method, host, path;
        public int port;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();
    /** Every request served, as "METHOD path?query", for runs and tests to look at. */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public static JSONObject data;
    public static File dataDir;
    private static boolean started;
    /**
     * Stops this copy's servers. A test in another graphics mode runs in a Robolectric sandbox of its own, with its
     * own copy of this class and its data, and takes the ports over while it runs; the system properties, which
     * every sandbox shares, hold the stopper of the copy that has them now.
     */
    private static Runnable stop;
    private static final String OWNER = "nyzj.stub.stop";

    public static void on(String path, Route route) {
        routes.put(path, route);
    }

    /** Stores a file so that it is served at the given path, as an upload would be. */
    public static void putFile(String path, byte[] content) {
        uploaded.put(normalize(path), content);
    }

    public static synchronized void start() throws Exception {
        Object owner = System.getProperties().get(OWNER);
        if (started && owner == stop) {
            return;
        }
        if (owner != null) {
            ((Runnable) owner).run();
        }
        if (!started) {
            dataDir = new File(System.getProperty("nyzj.stub.data", "stubs/server/data"));
            data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8));
            register();
        }
        List<HttpServer> servers = new ArrayList<>();
        for (int port : PORTS) {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(System.getProperty("nyzj.stub.address", "127.0.0.1")), port);
            HttpServer server = port == 443 ? https(address) : HttpServer.create(address, 50);
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.add(server);
        }
        stop = () -> servers.forEach(server -> server.stop(0));
        System.getProperties().put(OWNER, stop);
        started = true;
    }

    /** The HTTPS server, with the key and certificate (for the hosts the app reaches over HTTPS) in data/tls.p12. */
    private static HttpServer https(InetSocketAddress address) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, "tls.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(address, 50);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return server;
    }

    /** Each area's endpoints. */
    private static void register() {
        NewsRoutes.register();
        ForumRoutes.register();
        AccountRoutes.register();
        MallRoutes.register();
        TrackerRoutes.register();
        MapRoutes.register();
    }

    /** The reply most endpoints give: {"code": code, "data": data}. */
    static JSONObject reply(int code, Object data) throws Exception {
        return new JSONObject().put("code", code).put("data", data);
    }

    /** One more than the largest value of that key in the list: the id of a new entry. */
    static int nextId(JSONArray all, String key) {
        int max = 0;
        for (int i = 0; i < all.length(); i++) {
            max = Math.max(max, all.optJSONObject(i).optInt(key));
        }
        return max + 1;
    }

    static String normalize(String path) {
        return ("/" + path).replaceAll("/+", "/");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        // a doubled slash ("//gps/x.php") is a path, as a web server takes it, not a host name
        request.path = normalize(exchange.getRequestURI().toString().split("\\?")[0]);
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.split(":")[0];
        request.port = exchange.getLocalAddress().getPort();
        String query = exchange.getRequestURI().getRawQuery();
        parseForm(query, request.params);
        try (InputStream in = exchange.getRequestBody()) {
            request.body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(request, type);
        } else if (request.body.length > 0) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        log.add(request.method + " " + request.path + (query == null ? "" : "?" + query) + (request.port == 443 ? " (https)" : ""));
        int status = 200;
        byte[] reply;
        String contentType = "text/html; charset=utf-8";
        try {
            Route route = routes.get(request.path);
            Object answer = route == null ? file(request.path) : route.handle(request);
            if (answer == null) {
                status = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                reply = (byte[]) answer;
                contentType = request.path.endsWith(".png") ? "image/png"
                        : request.path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            } else {
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] file(String path) throws IOException {
        byte[] content = uploaded.get(path);
        if (content != null) {
            return content;
        }
        File file = new File(new File(dataDir, "files"), path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Runs the server on its own until it is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on 127.0.0.1 at ports 80, 82, 443, 8080, 8088, 8090");
        Thread.currentThread().join();
    }
}
