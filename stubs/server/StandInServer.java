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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Any exception while reading a request or answering it becomes HTTP 500 with the exception text
 * as msg. The request log and the started flag live in system properties, so every Robolectric
 * sandbox shares one log and one bound pair of ports.
 */
public class StandInServer {
    public static final int HTTP_PORT = 18080;
    public static final int HTTPS_PORT = 18443;

    /** What a route is handed. */
    public static class Request {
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

        public static Response bytes(String contentType, byte[] body) {
            Response r = new Response();
            r.contentType = contentType;
            r.body = body;
            return r;
        }
    }

    public interface Route {
        Response answer(Request request) throws Exception;
    }

    private static StandInServer instance;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** The requests received, kept where every class loader finds them (Robolectric sandboxes). */
    private static List<Map<String, String>> log() {
        return shared("standin.received", CopyOnWriteArrayList::new);
    }

    /** An object kept in the system properties under a name, made on first use: every class loader finds it. */
    @SuppressWarnings("unchecked")
    static <T> T shared(String name, Supplier<T> make) {
        // Locking the properties object makes the check-then-put atomic across threads; a value
        // made under one class loader is handed to all others as it is, so T must be a type every
        // loader shares, such as a JDK collection.
        synchronized (System.getProperties()) {
            Object value = System.getProperties().get(name);
            if (value == null) {
                value = make.get();
                System.getProperties().put(name, value);
            }
            return (T) value;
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
        // Only the first start in the JVM binds; a later sandbox's instance registers its own
        // routes, but requests keep reaching the handler and routes of the instance that bound.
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
        PayRoutes.register(this);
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
            // Paths are compared after leading slashes are stripped, so "/a/b" and "a/b" match the
            // same entries; the rebuilt requests carry no headers, since the log keeps none.
            if (path == null || m.get("path").equals(trim(path))) {
                Request r = new Request();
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

    /** A data file's text (UTF-8). */
    String dataText(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }

    /** The files under a data folder as a zip (entries sorted and dated 0, so the bytes stay the same). */
    byte[] zipOf(String folder) throws IOException {
        File root = data(folder);
        List<String> names = new ArrayList<>();
        collect(root, "", names);
        Collections.sort(names);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(new File(root, name).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + "/", names);
            } else {
                names.add(prefix + f.getName());
            }
        }
    }

    /** The digest of the bytes by the algorithm ("SHA-256", "MD5"), lower-case hex. */
    static String hex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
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
            request.path = trim(exchange.getRequestURI().getPath());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            request.query.putAll(parseQuery(rawQuery));
            request.rawQuery = rawQuery == null ? "" : rawQuery;
            // Header names are lower-cased and only the first value of each name is kept, which is
            // why routes look up keys such as cookie and host in lower case.
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            request.body = readAll(exchange.getRequestBody());
            Map<String, String> logged = new LinkedHashMap<>();
            logged.put("path", request.path);
            logged.put("query", rawQuery == null ? "" : rawQuery);
            logged.put("body", request.bodyText());
            log().add(logged);
            response = answer(request);
        } catch (Exception e) {
            response = Response.status(500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        // A length of -1 tells HttpServer there is no body, so an empty answer is sent without
        // one.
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
        if (data(request.path + ".json").isFile()) {
            return Response.json(dataText(request.path + ".json"));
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
