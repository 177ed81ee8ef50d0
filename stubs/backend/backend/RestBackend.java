// Stand-in backend (not app code): the platform's REST API as the app calls it, on in-memory data
// seeded from stubs/backend/seed.json (users, profiles, configuration, regions and countries,
// escalation contacts, preset comments). JDK only.
//
//   java -cp <classes> backend.RestBackend [host [port [keystore [password]]]]
// or the system properties backend.host (default: loopback address), backend.port (443),
// backend.keystore (PKCS12/JKS file; none = plain HTTP), backend.keystorePassword (changeit),
// backend.seed (stubs/backend/seed.json), backend.mc.host / backend.mc.port (the monitoring
// center named in the IoT-hub connection string; loopback address, 20500).
// From tests in the same JVM: RestBackend.start(host, port, keystore, password) / stop().
//
// POST /api/1.0 takes {"type": "...", "payload": {...}} (body may be gzip-encoded) and answers
// {"error": false, "payload": {...}}, or {"error": true, "payload": {"error": "message"}} with
// status 200 when the call fails. Calls other than user.login, user.password.reset, region.list
// and app.version.get need the session cookie that user.login sets (SESSION); without it they
// get 401.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public final class RestBackend {

    private static RestBackend running;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final boolean secure;
    private final Map<String, Object> seed;
    private final List<Map<String, Object>> users;
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> attachments = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : System.getProperty("backend.host", loopback());
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("backend.port", 443);
        String keystore = args.length > 2 ? args[2] : System.getProperty("backend.keystore");
        String password = args.length > 3 ? args[3] : null;
        int bound = start(host, port, keystore, password);
        System.out.println("REST backend listening on " + host + ":" + bound + (keystore != null ? " (https)" : " (http)"));
    }

    /**
     * Starts (or restarts) the backend with fresh seed data; returns the port it listens on (port 0
     * picks a free one). A null password means backend.keystorePassword.
     */
    public static synchronized int start(String host, int port, String keystore, String password) throws Exception {
        stop();
        running = new RestBackend(host, port, keystore, password);
        return running.server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    private RestBackend(String host, int port, String keystore, String password) throws Exception {
        seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(
                Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))), StandardCharsets.UTF_8));
        users = (List<Map<String, Object>>) seed.get("users");
        for (Map<String, Object> user : users) {
            // Each user gets an own copy of the configuration, with the user's option and
            // communication (sign-on/off form) overrides and preset comments in it.
            Map<String, Object> config = (Map<String, Object>) Json.parse(Json.write(seed.get("configuration")));
            ((Map<String, Object>) config.get("options")).putAll((Map<String, Object>) user.getOrDefault("options", Map.of()));
            ((Map<String, Object>) config.get("communication")).putAll((Map<String, Object>) user.getOrDefault("communication", Map.of()));
            config.put("comments", user.getOrDefault("comments", new LinkedHashMap<>()));
            user.put("config", config);
            user.putIfAbsent("devices", new ArrayList<>());
            user.putIfAbsent("uuid", UUID.nameUUIDFromBytes(String.valueOf(login(user)).getBytes(StandardCharsets.UTF_8)).toString());
        }
        InetSocketAddress address = new InetSocketAddress(host, port);
        secure = keystore != null;
        if (secure) {
            char[] secret = (password != null ? password : System.getProperty("backend.keystorePassword", "changeit")).toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(keystore), secret), secret);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/api/1.0", exchange -> serve(exchange, this::api));
        server.createContext("/api/1.0/multipart", exchange -> serve(exchange, this::multipart));
        server.createContext("/api/integrationendpoint.beta/BivyStick/Assign", exchange -> serve(exchange, this::assignBivy));
        // The connectivity check the phone makes (ConnectionSelector): this machine's network answers it.
        server.createContext("/generate_204", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.setExecutor(executor);
        server.start();
    }

    private interface Handler {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    private void serve(HttpExchange exchange, Handler handler) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, fail("POST only"), null);
                return;
            }
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = in.readAllBytes();
            synchronized (this) {
                handler.handle(exchange, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, fail("Bad request: " + e.getMessage()), null);
        } finally {
            exchange.close();
        }
    }

    // ---- POST /api/1.0 ----------------------------------------------------------------------

    private void api(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, Object> request = (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
        String type = String.valueOf(request.get("type"));
        Map<String, Object> payload = request.get("payload") instanceof Map
                ? (Map<String, Object>) request.get("payload") : new LinkedHashMap<>();
        switch (type) {
            case "user.login":
                login(exchange, payload);
                return;
            case "user.password.reset":
                Map<String, Object> account = find("email", payload.get("email"));
                if (account != null) {
                    System.out.println("[backend] password reset requested for " + account.get("email"));
                }
                send(exchange, 200, account != null ? ok(map()) : fail("No account uses this email"), null);
                return;
            case "region.list":
                send(exchange, 200, ok(map("regions", seed.get("regions"), "countries", seed.get("countries"))), null);
                return;
            case "app.version.get":
                String version = String.valueOf(payload.get("version"));
                send(exchange, 200, ok(map("latestVersion", seed.get("latestAppVersion"),
                        "updateRequired", compareVersions(version, String.valueOf(seed.get("minimumAppVersion"))) < 0)), null);
                return;
            default:
        }
        String token = session(exchange);
        Map<String, Object> user = token != null ? sessions.get(token) : null;
        if (user == null) {
            send(exchange, 401, fail("Not signed in"), null);
            return;
        }
        Map<String, Object> config = (Map<String, Object>) user.get("config");
        switch (type) {
            case "user.logout":
                sessions.remove(token);
                send(exchange, 200, ok(map()), "SESSION=; Path=/; Max-Age=0");
                return;
            case "user.profile.get":
                send(exchange, 200, ok(map("profile", userProfile(user))), null);
                return;
            case "user.profile.update":
                updateProfile(user, (Map<String, Object>) payload.get("profile"));
                send(exchange, 200, ok(map()), null);
                return;
            case "escalations.get":
                send(exchange, 200, ok(map("emergencyContacts", user.getOrDefault("emergencyContacts", List.of()),
                        "users", user.getOrDefault("escalationUsers", List.of()))), null);
                return;
            case "escalations.update":
                if (!(payload.get("emergencyContacts") instanceof List)) {
                    send(exchange, 200, fail("No escalation contacts given"), null);
                    return;
                }
                user.put("emergencyContacts", payload.get("emergencyContacts"));
                user.put("escalationsRequired", false);
                send(exchange, 200, ok(map()), null);
                return;
            case "comments.update":
                if (!(payload.get("mode") instanceof String) || !(payload.get("comments") instanceof List)) {
                    send(exchange, 200, fail("A mode and its comments are needed"), null);
                    return;
                }
                ((Map<String, Object>) config.get("comments")).put((String) payload.get("mode"), payload.get("comments"));
                // The configuration changed, so the next login gets it again.
                config.put("userVersion", String.valueOf(Long.parseLong(String.valueOf(config.get("userVersion"))) + 1));
                send(exchange, 200, ok(map("comments", payload.get("comments"))), null);
                return;
            case "config.get":
                send(exchange, 200, ok(isCurrent(config, payload) ? map() : map("config", config)), null);
                return;
            case "device.register":
                Object device = payload.get("deviceIdentifier");
                if (device == null || String.valueOf(device).isEmpty()) {
                    send(exchange, 200, fail("No device identifier"), null);
                    return;
                }
                List<Object> devices = (List<Object>) user.get("devices");
                if (!devices.contains(device)) {
                    devices.add(device);
                }
                send(exchange, 200, ok(map()), null);
                return;
            case "device.iothub.connectionstring.get":
                send(exchange, 200, ok(map("connectionString", "HostName=" + System.getProperty("backend.mc.host", loopback())
                        + ";Port=" + Integer.getInteger("backend.mc.port", 20500)
                        + ";SharedAccessKey=" + seed.get("sharedAccessKey"))), null);
                return;
            default:
                send(exchange, 200, fail("Unknown request type: " + type), null);
        }
    }

    private void login(HttpExchange exchange, Map<String, Object> payload) throws IOException {
        Map<String, Object> user;
        if (payload.get("callSign") != null) {
            // Call-sign accounts sign in without a password.
            user = find("callSign", payload.get("callSign"));
        } else {
            user = find("email", payload.get("email"));
            if (user != null && !Objects.equals(user.get("password"), payload.get("password"))) {
                user = null;
            }
        }
        if (user == null) {
            send(exchange, 200, fail(payload.get("callSign") != null ? "Unknown call sign" : "Incorrect email or password"), null);
            return;
        }
        String token = new BigInteger(130, random).toString(32);
        sessions.put(token, user);
        Map<String, Object> config = (Map<String, Object>) user.get("config");
        Map<String, Object> reply = map("profile", user.get("profile"),
                "escalationsRequired", user.getOrDefault("escalationsRequired", false),
                "device", ((List<Object>) user.get("devices")).contains(payload.get("deviceIdentifier")));
        if (!isCurrent(config, payload)) {
            reply.put("config", config);
        }
        send(exchange, 200, ok(reply), "SESSION=" + token + "; Path=/; HttpOnly" + (secure ? "; Secure" : ""));
    }

    /** The configuration's versions equal those the app sent, so it has this configuration. */
    private static boolean isCurrent(Map<String, Object> config, Map<String, Object> payload) {
        return Objects.equals(config.get("licenseVersion"), payload.get("licenseVersion"))
                && Objects.equals(config.get("userVersion"), payload.get("userVersion"));
    }

    /** The stored profile in the shape of user.profile.get. */
    private static Map<String, Object> userProfile(Map<String, Object> user) {
        Map<String, Object> p = (Map<String, Object>) user.get("profile");
        return map("email", user.get("email"), "title", p.get("title"), "phone", user.get("phone"),
                "phoneType", user.get("phone") != null ? "MOBILE" : null, "phoneExtension", p.get("phoneExtension"),
                "addressInfo", map("address", p.get("address"), "address2", p.get("addressTwo"), "country", p.get("country"),
                        "region", p.get("region"), "city", p.get("city"), "postCode", p.get("postalCode")));
    }

    /** Takes a user.profile.update profile into the stored one; the login email stays. */
    private static void updateProfile(Map<String, Object> user, Map<String, Object> update) {
        if (update == null) {
            return;
        }
        Map<String, Object> p = (Map<String, Object>) user.get("profile");
        Map<String, Object> address = update.get("addressInfo") instanceof Map
                ? (Map<String, Object>) update.get("addressInfo") : Map.of();
        p.put("title", update.get("title"));
        p.put("phoneExtension", update.get("phoneExtension"));
        p.put("address", address.get("address"));
        p.put("addressTwo", address.get("address2"));
        p.put("country", address.get("country"));
        p.put("region", address.get("region"));
        p.put("city", address.get("city"));
        p.put("postalCode", address.get("postCode"));
        user.put("phone", update.get("phone"));
    }

    // ---- POST /api/1.0/multipart -----------------------------------------------------------

    private void multipart(HttpExchange exchange, byte[] body) throws IOException {
        String token = session(exchange);
        Map<String, Object> user = token != null ? sessions.get(token) : null;
        if (user == null) {
            send(exchange, 401, fail("Not signed in"), null);
            return;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            send(exchange, 200, fail("Not a multipart body"), null);
            return;
        }
        // ISO-8859-1 maps each byte to one char, so the file's bytes survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Object> file = null;
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (headerEnd < 0 || !name.find() || !"file".equals(name.group(1))) {
                continue;
            }
            int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
            file = map("id", String.valueOf(attachments.size() + 1), "user", login(user), "fileName", name.group(3),
                    "size", end - headerEnd - 4);
        }
        if (file == null) {
            send(exchange, 200, fail("No file part"), null);
            return;
        }
        attachments.add(file);
        System.out.println("[backend] attachment " + Json.write(file));
        send(exchange, 200, ok(map("id", file.get("id"))), null);
    }

    // ---- POST /api/integrationendpoint.beta/BivyStick/Assign (bare JSON) --------------------

    private void assignBivy(HttpExchange exchange, byte[] body) throws IOException {
        Map<String, Object> request = (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8));
        Map<String, Object> user = find("email", request.get("assetEmail"));
        if (user == null) {
            user = find("callSign", request.get("assetCallsign"));
        }
        if (user == null || !(request.get("devices") instanceof List)) {
            send(exchange, 404, map("error", "Unknown asset"), null);
            return;
        }
        user.put("bivySticks", request.get("devices"));
        send(exchange, 200, map("assetUUID", user.get("uuid")), null);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private Map<String, Object> find(String field, Object value) {
        for (Map<String, Object> user : users) {
            if (value != null && user.get(field) != null && String.valueOf(user.get(field)).equalsIgnoreCase(String.valueOf(value))) {
                return user;
            }
        }
        return null;
    }

    private static Object login(Map<String, Object> user) {
        return user.get("email") != null ? user.get("email") : user.get("callSign");
    }

    private static String session(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("SESSION") && !pair[1].isEmpty()) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    /** Compares dotted versions number by number ("5.0.9" < "5.0.140"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Map<String, Object> payload) {
        return map("error", false, "payload", payload);
    }

    private static Map<String, Object> fail(String message) {
        return map("error", true, "payload", map("error", message));
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> json, String cookie) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String loopback() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
