// Stand-in for the app's REST server (ZenneRixService and RestAPI.FileUploadService), which can't be
// had here: a small HTTPS server of its own (JDK HttpsServer + Gson, all state in memory) on port 443
// with a self-signed certificate for "localhost" that it makes at start. Start it alone with main(),
// or in-process with ensureStarted().
package com.zennerix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final String APP_TOKEN = "YOUR_APP_TOKEN";
    /** The text RetrofitCallback looks for to sign the user out. */
    static final String UNAUTHORIZED = "missing or invalid auth token";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Dates go out as UTC "yyyy-MM-dd HH:mm:ss+0000", the form the app sends them in. */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(dateFormat().format(d)))
            .create();
    private static final List<Object[]> s_routes = new ArrayList<>();
    private static HttpsServer s_server;
    private static volatile boolean s_down;
    private static String s_url;

    private StubServer() {}

    /** Starts the server and blocks; the only argument (optional) is the key store directory. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("stubserver.dir", args[0]);
        }
        log("listening on " + start() + " (trust store " + new File(dir(), "truststore.p12").getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM; later calls return the same base URL. A copy of this class
     * loaded by another class loader (a Robolectric sandbox) hands on to the system class loader's.
     */
    public static synchronized String start() throws Exception {
        if (!isSystemCopy()) {
            return (String) delegate("start");
        }
        if (s_server == null) {
            // The trust store is written before any SSLContext exists: initialising one reads it.
            KeyStore keys = keyStore(dir());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD);
            // Under Robolectric, Conscrypt comes first among the providers and the JDK's TLS can no
            // longer set itself up, so the server then takes Conscrypt's TLS too; otherwise the JDK's,
            // set up at once (createSSLEngine) while it still can.
            SSLContext ssl = SSLContext.getInstance("TLS", Security.getProviders()[0].getName().equals("Conscrypt") ? "Conscrypt" : "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
            int port = Integer.getInteger("stubserver.port", 443);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            Accounts.register();
            Events.register();
            Media.register();
            Prints.register();
            Places.register();
            ThreeWords.register();
            // Started from a daemon thread so that the dispatcher thread is a daemon too and an
            // in-process server never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            s_server = server;
            s_url = "https://localhost" + (port == 443 ? "" : ":" + port);
        }
        return s_url;
    }

    public static void ensureStarted() {
        try {
            start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** Test hook: the password-reset code last "e-mailed" to the account with this e-mail or username. */
    public static String resetCode(String login) {
        if (!isSystemCopy()) {
            return (String) delegate("resetCode", login);
        }
        synchronized (Db.class) {
            Db.Account a = Db.byLogin(login);
            return a != null ? a.reset_code : null;
        }
    }

    /** Test hook: the reason ids of the reports filed on the photo with this id, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Integer> photoReports(String photoId) {
        if (!isSystemCopy()) {
            return (List<Integer>) delegate("photoReports", photoId);
        }
        synchronized (Db.class) {
            List<Integer> reasons = new ArrayList<>();
            for (Map<String, Object> f : Db.flags) {
                if (f.get("type").equals(1) && f.get("id").equals(photoId)) {
                    reasons.add((Integer) f.get("reason"));
                }
            }
            return reasons;
        }
    }

    /** Test hook: the account's push device tokens (device id -> token) and the chat pushes sent to it ("sender: message"). */
    @SuppressWarnings("unchecked")
    public static List<Object> pushState(String login) {
        if (!isSystemCopy()) {
            return (List<Object>) delegate("pushState", login);
        }
        synchronized (Db.class) {
            Db.Account a = Db.byLogin(login);
            return Arrays.asList(new HashMap<>(a.devices), new ArrayList<>(a.pushes));
        }
    }

    /**
     * Test hook: registers a geofilter picture (no call of the app makes one), offered by
     * /geofilter/search/location within radiusMiles of lat/lng and, for class "standard", by
     * /geofilterpic/index/standard. Returns its id.
     */
    public static String addGeofilter(String name, String geofilterClass, double lat, double lng, double radiusMiles, byte[] png) {
        ensureStarted();
        if (!isSystemCopy()) {
            return (String) delegate("addGeofilter", name, geofilterClass, lat, lng, radiusMiles, png);
        }
        synchronized (Db.class) {
            String id = Db.newId();
            Db.files.put("g" + id + ".png", new Db.Blob("image/png", png, "g" + id + ".png"));
            Db.geofilters.add(map("id", id, "name", name, "class", geofilterClass, "url", map("full", s_url + "/media/g/g" + id + ".png"),
                    "lat", lat, "lng", lng, "radius", radiusMiles));
            return id;
        }
    }

    /**
     * Test hook: makes the event sponsored (no call of the app does): a banner linking to site, and
     * one product per name, each linking to site/name, shown between the event's photos. All
     * images are the given picture.
     */
    public static void sponsorEvent(String eventId, String site, byte[] png, String... productNames) {
        ensureStarted();
        if (!isSystemCopy()) {
            delegate("sponsorEvent", eventId, site, png, productNames);
            return;
        }
        synchronized (Db.class) {
            Db.Event e = Db.events.get(eventId);
            String file = "s" + Db.newId() + ".png";
            Db.files.put(file, new Db.Blob("image/png", png, file));
            e.sponsor = map("banner", s_url + "/media/s/" + file, "url", site, "static", true);
            for (String name : productNames) {
                e.products.add(map("name", name, "image", s_url + "/media/s/" + file, "redirect", site + "/" + name));
            }
        }
    }

    /** Test hook: while down, every request is dropped unanswered, as by a server that is out. */
    public static void setDown(boolean down) {
        if (!isSystemCopy()) {
            delegate("setDown", down);
            return;
        }
        s_down = down;
    }

    private static boolean isSystemCopy() {
        try {
            return Class.forName(StubServer.class.getName(), false, ClassLoader.getSystemClassLoader()) == StubServer.class;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    private static Object delegate(String method, Object... args) {
        try {
            for (Method m : Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader()).getMethods()) {
                if (m.getName().equals(method)) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + method + " failed", e);
        }
    }

    static void log(String message) {
        System.out.println("[stub-server] " + message);
    }

    static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static File dir() {
        return new File(System.getProperty("stubserver.dir", "target/stub-server"));
    }

    private static KeyStore keyStore(File dir) throws Exception {
        File ksFile = new File(dir, "keystore.p12");
        File tsFile = new File(dir, "truststore.p12");
        if (!ksFile.exists()) {
            dir.mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ksFile.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksFile)) {
            keys.load(in, PASSWORD);
        }
        if (!tsFile.exists() || tsFile.lastModified() < ksFile.lastModified()) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stub", keys.getCertificate("stub"));
            File tmp = new File(dir, "truststore.tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                trust.store(out, PASSWORD);
            }
            if (!tmp.renameTo(tsFile)) {
                throw new IOException("cannot write " + tsFile);
            }
        }
        return keys;
    }

    // ---- routing

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** spec is "METHOD /path/{param}/..."; {name} matches one path segment, read back with r.p(n). */
    static void route(String spec, Handler handler) {
        String[] parts = spec.split(" ", 2);
        s_routes.add(new Object[] {parts[0], Pattern.compile(parts[1].replaceAll("\\{\\w+\\}", "([^/]+)")), handler});
    }

    private static void serve(HttpExchange ex) {
        if (s_down) {
            ex.close();
            return;
        }
        int code = 200;
        Object out;
        String path = ex.getRequestURI().getRawPath();
        try {
            out = dispatch(new Req(ex));
        } catch (Fail f) {
            code = f.code;
            out = f.body != null ? f.body : err(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = err(String.valueOf(e));
        }
        log(ex.getRequestMethod() + " " + path + " -> " + code);
        try {
            byte[] bytes;
            if (out instanceof Db.Blob) {
                ex.getResponseHeaders().set("Content-Type", ((Db.Blob) out).mime);
                bytes = ((Db.Blob) out).data;
            } else {
                ex.getResponseHeaders().set("Content-Type", out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
                bytes = (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
            }
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
            if (!head) {
                ex.getResponseBody().write(bytes);
            }
        } catch (IOException e) {
            log("write failed: " + e);
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(Req r) throws Exception {
        String method = r.method.equals("HEAD") ? "GET" : r.method;
        for (Object[] route : s_routes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (route[0].equals(method) && m.matches()) {
                r.m = m;
                // Media and web pages are fetched by image loaders and web views, maps calls by the maps
                // client, the print service by the print SDK and what3words calls by its client, which
                // send no app token.
                if (!r.path.startsWith("/media/") && !r.path.startsWith("/web/page/") && !r.path.startsWith("/maps/") && !r.path.startsWith("/print/") && !r.path.startsWith("/v3/") && !APP_TOKEN.equals(r.header("X-APP-TOKEN"))) {
                    throw new Fail(403, "invalid app token");
                }
                synchronized (Db.class) {
                    return ((Handler) route[2]).handle(r);
                }
            }
        }
        throw new Fail(404, "Unknown endpoint " + r.method + " " + r.path);
    }

    /** A refusal: the HTTP status and the error text sent as {"status":0,"error":...}, or a body of its own. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object body;

        Fail(int code, String message) {
            this(code, message, null);
        }

        Fail(int code, String message, Object body) {
            super(message, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A success answer: status 1 plus the given key/value pairs. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("status", 1);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> err(String error) {
        return map("status", 0, "error", error);
    }

    // ---- requests

    /** One request: path parameters, query, headers, and the body (JSON, form or multipart) as one JSON object. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, Db.Blob> files = new HashMap<>();
        JsonObject body = new JsonObject();
        Matcher m;
        private final HttpExchange m_ex;

        Req(HttpExchange ex) throws IOException {
            m_ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(header("Content-Type"));
            if (raw.length == 0) {
                return;
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, String> form = new HashMap<>();
                parseForm(new String(raw, StandardCharsets.UTF_8), form);
                form.forEach(body::addProperty);
            } else if (type.startsWith("multipart/")) {
                parseMultipart(raw, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else {
                JsonElement json = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    body = json.getAsJsonObject();
                }
            }
        }

        String header(String name) {
            return m_ex.getRequestHeaders().getFirst(name);
        }

        void setHeader(String name, String value) {
            m_ex.getResponseHeaders().add(name, value);
        }

        /** The n-th path parameter. */
        String p(int n) {
            return m.group(n);
        }

        String q(String name) {
            return query.get(name);
        }

        int qi(String name, int fallback) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? fallback : (int) Double.parseDouble(v);
        }

        Double qd(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : Double.valueOf(v);
        }

        /** The body value at a dotted path such as "Data.password", or null. */
        JsonElement at(String dotted) {
            JsonElement e = body;
            for (String key : dotted.split("\\.")) {
                if (e == null || !e.isJsonObject()) {
                    return null;
                }
                e = e.getAsJsonObject().get(key);
            }
            return e == null || e.isJsonNull() ? null : e;
        }

        String s(String dotted) {
            JsonElement e = at(dotted);
            return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** Like s() but refuses a missing or empty value. */
        String need(String dotted) {
            String v = s(dotted);
            if (v == null || v.trim().isEmpty()) {
                throw fail(400, "Missing " + dotted);
            }
            return v;
        }

        double d(String dotted) {
            String v = s(dotted);
            return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
        }

        int i(String dotted) {
            return (int) d(dotted);
        }

        /** A list of strings at the path; a single value counts as a list of one. */
        List<String> list(String dotted) {
            JsonElement e = at(dotted);
            List<String> out = new ArrayList<>();
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : (JsonArray) e) {
                    out.add(x.isJsonObject() ? x.getAsJsonObject().get("id").getAsString() : x.getAsString());
                }
            } else if (e != null) {
                out.add(e.getAsString());
            }
            return out;
        }

        /** The signed-in account named by X-AUTH-TOKEN; refuses with 401 and the unauthorized text otherwise. */
        Db.Account me() {
            Db.Account a = meOrNull();
            if (a == null) {
                throw fail(401, UNAUTHORIZED);
            }
            return a;
        }

        Db.Account meOrNull() {
            return Db.byToken(header("X-AUTH-TOKEN"));
        }

        /** An absolute URL on this server, as the client reached it. */
        String url(String relative) {
            String host = header("Host");
            return "https://" + (host != null ? host : "localhost") + relative;
        }

        private void parseMultipart(byte[] raw, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delimiter, 0);
            while (pos >= 0 && pos + delimiter.length + 2 <= raw.length && raw[pos + delimiter.length] != '-') {
                int start = pos + delimiter.length + 2;
                int next = indexOf(raw, delimiter, start);
                int headEnd = indexOf(raw, blank, start);
                if (next < 0 || headEnd < 0) {
                    break;
                }
                String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(raw, headEnd + 4, next - 2);
                String name = attribute(head, "name");
                String filename = attribute(head, "filename");
                if (filename != null) {
                    Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    files.put(name, new Db.Blob(type.find() ? type.group(1).trim() : "application/octet-stream", content, filename));
                } else if (name != null) {
                    String text = new String(content, StandardCharsets.UTF_8);
                    // A JSON object part (supplemental_data) is kept as an object, read as "part.key".
                    body.add(name, text.startsWith("{") ? JsonParser.parseString(text) : new JsonPrimitive(text));
                }
                pos = next;
            }
        }

        private static String attribute(String head, String name) {
            Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
