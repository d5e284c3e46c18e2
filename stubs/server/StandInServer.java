// Stand-in for the game's servers (live HTTP API, plug-in backend, pay backend, bundles): one
// loopback server, HTTP on 18080 and HTTPS on 18443 (the build's self-signed certificate, which
// tests and the start trust). A path answers from its registered route, else from
// stubs/server/data/<path>.json, else 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final int HTTP_PORT = 18080;
    public static final int HTTPS_PORT = 18443;

    /** What a route is handed. */
    public static class Request {
        public String method;
        public String path;
        /** The query as sent, undecoded ("" for none). */
        public String rawQuery = "";
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;

        public String bodyText() {
            return body == null ? "" : new String(body, StandardCharsets.UTF_8);
        }
    }

    /** What a route answers. */
    public static class Response {
        public int code = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body;

        public static Response json(String json) {
            Response r = new Response();
            r.body = json.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response status(int code, String json) {
            Response r = json(json);
            r.code = code;
            return r;
        }
    }

    public interface Route {
        Response answer(Request request) throws Exception;
    }

    private static StandInServer instance;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** The requests received, kept where every class loader finds them (Robolectric sandboxes). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> log() {
        synchronized (System.getProperties()) {
            Object list = System.getProperties().get("standin.received");
            if (list == null) {
                list = new CopyOnWriteArrayList<Map<String, String>>();
                System.getProperties().put("standin.received", list);
            }
            return (List<Map<String, String>>) list;
        }
    }
    private final File dataDir;
    private HttpServer http;
    private HttpsServer https;

    private StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The data folder: -Dstandin.data, else stubs/server/data under the working folder. */
    public static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/server/data"));
    }

    /**
     * Starts the server once per JVM (the started flag is a system property, as Robolectric loads
     * this class again for each sandbox).
     */
    public static synchronized StandInServer start() throws Exception {
        if (instance != null) {
            return instance;
        }
        StandInServer server = new StandInServer(dataDir());
        server.registerRoutes();
        if (System.getProperty("standin.started") == null) {
            server.bind();
            System.setProperty("standin.started", "true");
        }
        instance = server;
        return server;
    }

    public static StandInServer get() {
        return instance;
    }

    /** Each area's routes. */
    private void registerRoutes() {
        EstvbcRoutes.register(this);
        AppRoutes.register(this);
        LiveRoutes.register(this);
        KuiklyRoutes.register(this);
        MiscRoutes.register(this);
        FrameworkUiRoutes.register(this);
        RoomRoutes.register(this);
        LongConnRoutes.register(this);
        TvRoutes.register(this);
        PopTvRoutes.register(this);
    }

    /** The requests received so far on a path (all paths for null), oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        for (Map<String, String> m : log()) {
            if (path == null || m.get("path").equals(trim(path))) {
                Request r = new Request();
                r.method = m.get("method");
                r.path = m.get("path");
                r.query.putAll(parseQuery(m.get("query")));
                r.rawQuery = m.get("query");
                r.body = m.get("body").getBytes(StandardCharsets.UTF_8);
                list.add(r);
            }
        }
        return list;
    }

    public void route(String path, Route route) {
        routes.put(trim(path), route);
    }

    /** The route registered on a path, or null. */
    public Route routeOf(String path) {
        return routes.get(trim(path));
    }

    public File data(String name) {
        return new File(dataDir, name);
    }

    private void bind() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
        https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keystore", "target/standin.p12");
        char[] pass = System.getProperty("standin.keystorePassword", "standin").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = trim(exchange.getRequestURI().getPath());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            request.query.putAll(parseQuery(rawQuery));
            request.rawQuery = rawQuery == null ? "" : rawQuery;
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            request.body = readAll(exchange.getRequestBody());
            Map<String, String> logged = new LinkedHashMap<>();
            logged.put("method", request.method);
            logged.put("path", request.path);
            logged.put("query", rawQuery == null ? "" : rawQuery);
            logged.put("body", request.bodyText());
            log().add(logged);
            response = answer(request);
        } catch (Exception e) {
            response = Response.status(500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response answer(Request request) throws Exception {
        Route route = routes.get(request.path);
        if (route != null) {
            return route.answer(request);
        }
        File file = data(request.path + ".json");
        if (file.isFile()) {
            return Response.json(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return Response.status(404, "{\"code\":404,\"msg\":\"no such path\"}");
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String trim(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
