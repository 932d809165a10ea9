/*
 * Stand-in for the app's account and catalogue REST backend (the server behind R.string.api_url):
 * sign up, sign in by e-mail or Facebook, devices, user info, the paged workspaces catalogue, the
 * program database download (workspaces/<id>.json) and subscribe. Only the JDK is used. Users and
 * sessions live in memory; the catalogue is <data>/catalogue.json and each program database is
 * built from <data>/workspaces/<id>.sql, on the bundled database's src/main/sql/schema.sql and
 * pictures (art.sql), by the sqlite3 command-line program on first request.
 * Every call must carry the API-KEY header and the Basic credentials the app is configured with.
 * Receipts sent to subscribe are recorded but cannot be verified here, so accounts stay "basic".
 *
 * Run: java stubs/server/stubserver/ApiServer.java [--port 64650] [--data stubs/api]
 * In tests: new ApiServer(port, dataDir).start() ... stop(); devices, subscriptions and requests
 * show what the app sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public class ApiServer {
    public static final String API_KEY = "stub-api-key";
    public static final String USERNAME = "stub-user";
    public static final String PASSWORD = "stub-password";
    static final int PER_PAGE = 2;
    static final String BASIC = "Basic " + Base64.getEncoder().encodeToString(
            (USERNAME + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));

    /** Each device registration received: token, email, os, uid. */
    public final List<Map<String, Object>> devices = Collections.synchronizedList(new ArrayList<>());
    /** Each subscribe body received with a known token: token, email, receipt, provider. */
    public final List<Map<String, Object>> subscriptions = Collections.synchronizedList(new ArrayList<>());
    /** Each request as "METHOD /path?query -> status". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, User> users = new ConcurrentHashMap<>();    // by lower-case e-mail
    private final Map<String, User> sessions = new ConcurrentHashMap<>(); // by token
    private final Map<Integer, byte[]> databases = new ConcurrentHashMap<>();
    private final List<Object[]> catalogue = new ArrayList<>();           // {"system"|"user", entry}
    private final Path data;
    private final HttpServer server;
    private ExecutorService pool;
    private int nextUserId = 1;

    static final class User {
        int id;
        String email, password, firstName = "", lastName = "";
    }

    /** A JSON answer, or the raw bytes of a file when file is set. */
    static final class Reply {
        final int status;
        final Object json;
        final byte[] file;

        Reply(int status, Object json, byte[] file) {
            this.status = status; this.json = json; this.file = file;
        }
    }

    /** Reads the catalogue from dataDir and binds 127.0.0.1:port (0 picks a free port). */
    public ApiServer(int port, Path dataDir) throws IOException {
        data = dataDir;
        Map<String, Object> cat = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(dataDir.resolve("catalogue.json")), StandardCharsets.UTF_8));
        for (String list : new String[]{"system", "user"}) {
            for (Object entry : (List<Object>) cat.get(list)) {
                catalogue.add(new Object[]{list, entry});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Creates an account as sign up does and returns a session token for it. */
    public String addUser(String email, String password) {
        User u = createUser(email, password);
        if (u == null) {
            throw new IllegalArgumentException("e-mail already taken: " + email);
        }
        return newSession(u);
    }

    /** The new user, or null if the e-mail is taken. */
    private synchronized User createUser(String email, String password) {
        if (users.containsKey(email.toLowerCase())) {
            return null;
        }
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        users.put(email.toLowerCase(), u);
        return u;
    }

    private String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u);
        return token;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (RuntimeException e) { // unreadable or incomplete request body
            r = error(400, "Bad request", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            r = error(500, "Server error", String.valueOf(e));
        }
        String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status;
        requests.add(line);
        System.out.println("ApiServer: " + line);
        byte[] out = r.file != null ? r.file : Json.write(r.json, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.file != null ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Reply route(HttpExchange ex) throws Exception {
        if (!API_KEY.equals(ex.getRequestHeaders().getFirst("API-KEY"))) {
            return error(403, "Access denied", "Invalid API key");
        }
        if (!BASIC.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            return error(401, "Access denied", "Invalid client credentials");
        }
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        Map<String, Object> in = method.equals("POST")
                ? (Map<String, Object>) Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : null;
        User user = sessions.get(String.valueOf(in != null && path.equals("/subscribe") ? in.get("token") : query.get("token")));
        switch (method + " " + path) {
            case "POST /sign_up":
                return signUp(in);
            case "POST /sign_in":
                return in.containsKey("provider") ? socialSignIn(in) : signIn(in);
            case "POST /devices":
                if (user == null) {
                    return unknownToken();
                }
                Map<String, Object> device = (Map<String, Object>) in.get("device");
                devices.add(obj("token", query.get("token"), "email", user.email, "os", device.get("os"), "uid", device.get("uid")));
                return new Reply(200, obj("message", list("Device registered")), null);
            case "GET /user_info":
                return user == null ? unknownToken() : new Reply(200, userJson(user), null);
            case "GET /workspaces":
                return user == null ? unknownToken() : page(query.get("page"));
            case "POST /subscribe":
                if (user == null) {
                    return unknownToken();
                }
                subscriptions.add(obj("token", in.get("token"), "email", user.email, "receipt", in.get("receipt"), "provider", in.get("provider")));
                return new Reply(200, obj("message", list("Receipt received; it could not be verified"),
                        "subscription", obj("name", "basic", "end_date", null)), null);
            default:
                if (method.equals("GET") && path.matches("/workspaces/\\d+\\.json")) {
                    if (user == null) {
                        return unknownToken();
                    }
                    byte[] db = database(Integer.parseInt(path.replaceAll("\\D", "")));
                    return db == null ? error(404, "Not found", "No such program") : new Reply(200, null, db);
                }
                return error(404, "Not found", "No such call: " + method + " " + path);
        }
    }

    private Reply signUp(Map<String, Object> in) {
        String email = (String) in.get("email"), password = (String) in.get("password");
        if (email == null || !email.contains("@") || password == null) {
            return error(422, "Sign up failed", "E-mail and password are required");
        }
        if (password.length() < 8) {
            return error(422, "Sign up failed", "Password is too short (minimum is 8 characters)");
        }
        if (!password.equals(in.get("password_c"))) {
            return error(422, "Sign up failed", "Password confirmation doesn't match Password");
        }
        if (!String.valueOf(in.get("agree")).matches("1|true")) {
            return error(422, "Sign up failed", "Terms of service must be accepted");
        }
        User u = createUser(email, password);
        if (u == null) {
            return error(422, "Sign up failed", "E-mail has already been taken");
        }
        u.firstName = in.get("first_name") instanceof String ? (String) in.get("first_name") : "";
        u.lastName = in.get("last_name") instanceof String ? (String) in.get("last_name") : "";
        return new Reply(200, obj("message", list("Your account has been created.", "You can log in now.")), null);
    }

    private Reply signIn(Map<String, Object> in) {
        User u = users.get(String.valueOf(in.get("email")).toLowerCase());
        if (u == null || u.password == null || !u.password.equals(in.get("password"))) {
            return error(401, "Login failed", "Invalid e-mail or password");
        }
        return signedIn(u);
    }

    /** Facebook: finds the user by the profile's e-mail, or creates one (without a password). */
    private Reply socialSignIn(Map<String, Object> in) {
        Map<String, Object> profile = (Map<String, Object>) in.get("data");
        if (!"facebook".equals(in.get("provider")) || profile == null || !(profile.get("email") instanceof String)) {
            return error(422, "Login failed", "A Facebook profile with an e-mail is required");
        }
        String email = (String) profile.get("email");
        User u = createUser(email, null);
        if (u == null) {
            u = users.get(email.toLowerCase());
        } else {
            u.firstName = profile.get("first_name") instanceof String ? (String) profile.get("first_name") : "";
            u.lastName = profile.get("last_name") instanceof String ? (String) profile.get("last_name") : "";
        }
        return signedIn(u);
    }

    private Reply signedIn(User u) {
        return new Reply(200, obj("token", newSession(u), "user_id", String.valueOf(u.id), "user", userJson(u)), null);
    }

    private static Map<String, Object> userJson(User u) {
        return obj("email", u.email, "id", u.id, "first_name", u.firstName, "last_name", u.lastName,
                "subscription", obj("name", "basic", "end_date", null));
    }

    /** One page of the catalogue; each entry stays in its list ("user" or "system"). */
    private Reply page(String pageParam) {
        int page = pageParam == null ? 1 : Integer.parseInt(pageParam);
        int pages = Math.max(1, (catalogue.size() + PER_PAGE - 1) / PER_PAGE);
        Map<String, Object> out = obj("user", new ArrayList<>(), "system", new ArrayList<>(),
                "meta", obj("current_page", page, "per_page", PER_PAGE, "total_pages", pages));
        for (int i = Math.max(0, (page - 1) * PER_PAGE); i < Math.min(catalogue.size(), page * PER_PAGE); i++) {
            ((List<Object>) out.get((String) catalogue.get(i)[0])).add(catalogue.get(i)[1]);
        }
        return new Reply(200, out, null);
    }

    /** The program's SQLite file, built once from workspaces/<id>.sql; null if there is none. */
    private synchronized byte[] database(int id) throws IOException, InterruptedException {
        Path sql = data.resolve("workspaces").resolve(id + ".sql");
        if (!databases.containsKey(id) && Files.exists(sql)) {
            Path dir = Files.createTempDirectory("apiserver");
            Path db = dir.resolve(id + ".db");
            Process p = new ProcessBuilder("sqlite3", "-bail", db.toString()).redirectErrorStream(true).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(Files.readAllBytes(data.resolve("../../src/main/sql/schema.sql")));
                in.write(Files.readAllBytes(data.resolve("../../src/main/sql/art.sql")));
                in.write(Files.readAllBytes(sql));
            }
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0 || !Files.exists(db)) {
                throw new IOException("sqlite3 failed on " + sql + ": " + output);
            }
            databases.put(id, Files.readAllBytes(db));
            Files.delete(db);
            Files.delete(dir);
        }
        return databases.get(id);
    }

    private static Reply unknownToken() {
        return error(401, "Unauthorized", "Your session has expired. Please log in again.");
    }

    private static Reply error(int status, String title, String message) {
        return new Reply(status, obj("title", title, "message", list(message)), null);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static List<Object> list(Object... values) {
        List<Object> l = new ArrayList<>();
        Collections.addAll(l, values);
        return l;
    }

    /** A small JSON reader (to Map, List, String, Long, Double, Boolean, null) and writer. */
    static final class Json {
        private String s;
        private int i;

        static Object parse(String s) {
            Json j = new Json();
            j.s = s;
            Object v = j.value();
            j.skipSpace();
            if (j.i != s.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            }
            return v;
        }

        private Object value() {
            skipSpace();
            if (i >= s.length()) {
                throw new IllegalArgumentException("JSON: unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                skipSpace();
                if (!eat(close)) {
                    do {
                        skipSpace();
                        if (c == '{') {
                            String key = string();
                            skipSpace();
                            expect(':');
                            m.put(key, value());
                        } else {
                            l.add(value());
                        }
                        skipSpace();
                    } while (eat(','));
                    expect(close);
                }
                return c == '{' ? m : l;
            }
            if (c == '"') {
                return string();
            }
            for (Object literal : new Object[]{true, false, null}) {
                if (s.startsWith(String.valueOf(literal), i)) {
                    i += String.valueOf(literal).length();
                    return literal;
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + i);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean eat(char c) {
            boolean found = i < s.length() && s.charAt(i) == c;
            i += found ? 1 : 0;
            return found;
        }

        private void expect(char c) {
            if (!eat(c)) {
                throw new IllegalArgumentException("JSON: expected '" + c + "' at " + i);
            }
        }

        static StringBuilder write(Object v, StringBuilder b) {
            if (v instanceof Map || v instanceof List) {
                boolean map = v instanceof Map;
                b.append(map ? '{' : '[');
                for (Object o : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                    if (map) {
                        write(String.valueOf(((Map.Entry<?, ?>) o).getKey()), b).append(':');
                        o = ((Map.Entry<?, ?>) o).getValue();
                    }
                    write(o, b).append(',');
                }
                b.setLength(b.charAt(b.length() - 1) == ',' ? b.length() - 1 : b.length());
                b.append(map ? '}' : ']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else {
                        b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                    }
                }
                b.append('"');
            } else {
                b.append(v); // Number, Boolean or null
            }
            return b;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 64650;
        String dataDir = "stubs/api";
        for (int k = 0; k < args.length; k += 2) {
            String value = k + 1 < args.length ? args[k + 1] : "";
            if (args[k].equals("--port")) {
                port = Integer.parseInt(value);
            } else if (args[k].equals("--data")) {
                dataDir = value;
            } else {
                System.err.println("usage: java stubs/server/stubserver/ApiServer.java [--port 64650] [--data stubs/api]");
                System.exit(2);
            }
        }
        ApiServer s = new ApiServer(port, Paths.get(dataDir));
        s.start();
        System.out.println("ApiServer: listening on http://127.0.0.1:" + s.getPort() + "/ with data from " + dataDir);
    }
}
