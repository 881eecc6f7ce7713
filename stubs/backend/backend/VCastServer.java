/*
 * VCastServer: a small working replacement of the VCast cloud-recording service (vcast.it) that the
 * app's VCast screens call, for tests and local runs. It answers the app's requests (login,
 * logout, register, confirm e-mail, forgot and change password, profile and storages,
 * connect/disconnect storage, recordings list, new recording, delete, retry) from users,
 * sessions, connected storages and recordings it keeps in memory.
 *
 * Start it from the project directory (JDK 17, no libraries):
 *     java stubs/backend/backend/VCastServer.java [port]        (default port 8081, 0 = any)
 * then point the app at the printed base URL (system property guidatv.vcast.url).
 * From tests: VCastServer s = VCastServer.start(0); s.getBaseUrl(); s.addUser(...); ...; s.stop();
 *
 * The service's rules, as the app reads them:
 *  - GET home/ opens an anonymous session (cookies JSESSIONID and XSRF-TOKEN); POST api/v1/user
 *    with both registers an account, which must be confirmed (GET confirm?email=..., the link of
 *    the confirmation mail) before api/v1/... answers it: until then api/v1/me answers 409.
 *  - Each month's plan (Free) has MONTH_MINUTES of recording; leftMinutes is what this month's
 *    recordings leave, endProfileDate the start of next month (the reset).
 *  - A recording is RESERVED before its start, AGGREGATED until its end, then UPLOADED to its
 *    storage if that storage is still connected, else FAILED with MISSING_STORAGE (a retry names
 *    another connected storage).
 *  - A refused login answers 403 (the app takes 401 and any other error alike: the JVM's
 *    HttpURLConnection cannot read a 401 answer to a streamed POST). Requests without a valid
 *    session answer 401.
 *  - Connecting a storage redirects to oauth/<storage> (the provider's consent page), which
 *    connects it for the browser's session and returns to vcast://storage?provider=<storage>.
 * It speaks HTTP/1.1 on its own socket because the app looks the response headers up by their
 * exact names ("Set-Cookie", "Location") and com.sun.net.httpserver would send "Set-cookie".
 * It listens on 127.0.0.1 only.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread accepts connections and hands each socket to a cached pool, where exchange reads a
 * single request, builds a Request, passes it to answer, writes the Answer with Content-Length and
 * "Connection: close", and closes the socket. answer finds the caller from the JSESSIONID cookie,
 * falling back to the remember-me cookie, then dispatches on method and path. Users, sessions,
 * tokens and recordings live in concurrent maps and copy-on-write lists that the test API methods
 * also read and change. A recording's status and the minutes left are worked out from the clock on
 * each request, not stored. JSON is built by obj and quote, and request bodies are read by the
 * small Parser.
 */
public class VCastServer {

    static final List<String> STORAGES = List.of("google", "live", "dropbox");
    static final List<String> RESOLUTIONS = List.of("SD", "HD");
    static final List<String> FORMATS = List.of("mp4", "mkv");
    static final int MONTH_MINUTES = 600;
    static final long MB = 1024 * 1024;

    static class User {
        final String email, nickname;
        String password;
        boolean confirmed;
        final Set<String> storages = new LinkedHashSet<>();
        User(String email, String password, String nickname) { this.email = email; this.password = password; this.nickname = nickname; }
    }

    static class Rec {
        final String id, email, name, channelId, channelNumber, format, resolution;
        final long start, end;
        final List<Long> days;
        volatile String provider;
        Rec(String id, String email, String name, String channelId, String channelNumber, String provider,
                long start, long end, String format, String resolution, List<Long> days) {
            this.id = id; this.email = email; this.name = name; this.channelId = channelId; this.channelNumber = channelNumber;
            this.provider = provider; this.start = start; this.end = end; this.format = format; this.resolution = resolution; this.days = days;
        }
        long minutes() { return (end - start) / 60000; }
    }

    /** One request as read from the socket; header names lower case. */
    record Request(String method, String path, Map<String, String> query, Map<String, String> headers,
                   Map<String, String> cookies, String body) {}

    record Answer(int code, String type, byte[] body, List<String> headers) {}

    /** Raw JSON, not quoted by obj(). */
    record Json(String raw) {}

    private final ServerSocket socket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();     // JSESSIONID -> e-mail ("" = anonymous)
    private final Map<String, String> xsrfTokens = new ConcurrentHashMap<>();   // JSESSIONID -> XSRF token
    private final Map<String, String> rememberMe = new ConcurrentHashMap<>();   // remember-me token -> e-mail
    private final List<Rec> recordings = new CopyOnWriteArrayList<>();
    private final List<String> mails = new CopyOnWriteArrayList<>();
    private int lastId = 0;

    // ------------------------------------------------------------------ lifecycle and API

    public static VCastServer start(int port) throws IOException {
        return new VCastServer(port);
    }

    public static void main(String[] args) throws IOException {
        VCastServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        s.addUser("demo@vcast.example", "password", true, "google");
        System.out.println("VCast listening at " + s.getBaseUrl() + " (user demo@vcast.example, password \"password\")");
    }

    private VCastServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        new Thread(this::serve, "vcast-accept").start();
    }

    /** The service's base address, for the setting guidatv.vcast.url. */
    public String getBaseUrl() { return base; }

    public void stop() {
        try { socket.close(); } catch (IOException e) { }
        executor.shutdownNow();
    }

    /** Adds a user (its e-mail confirmed or not) with the given storages connected. */
    public void addUser(String email, String password, boolean confirmed, String... storages) {
        User u = new User(email, password, email);
        u.confirmed = confirmed;
        u.storages.addAll(List.of(storages));
        users.put(email, u);
    }

    /** Opens a session of the user, as apiLogin or the web login does; returns its JSESSIONID. */
    public String login(String email) {
        String sid = token();
        sessions.put(sid, email);
        return sid;
    }

    /** Adds a recording of the user (as an earlier POST api/v1/rec would have); returns its id. */
    public String addRecording(String email, String name, String channelId, String provider, long start, long end) {
        Rec r = new Rec(nextId(), email, name, channelId, null, provider, start, end, FORMATS.get(0), RESOLUTIONS.get(0), List.of());
        recordings.add(r);
        return r.id;
    }

    /** What the confirmation link of the mail does. */
    public boolean confirm(String email) {
        User u = users.get(email);
        if (u != null) u.confirmed = true;
        return u != null;
    }

    /** Whether the user exists and has this password. */
    public boolean hasPassword(String email, String password) {
        User u = users.get(email);
        return u != null && u.password.equals(password);
    }

    /** The user's connected storages. */
    public Set<String> storages(String email) { return Set.copyOf(users.get(email).storages); }

    /** The user's recordings, as "name|channelId|provider|startDate|endDate|format|resolution|days". */
    public List<String> recordings(String email) {
        List<String> list = new ArrayList<>();
        for (Rec r : recordings) if (r.email.equals(email))
            list.add(String.join("|", r.name, r.channelId, r.provider, "" + r.start, "" + r.end, r.format, r.resolution, "" + r.days));
        return list;
    }

    /** Mails sent so far, as "to|subject". */
    public List<String> getMails() { return new ArrayList<>(mails); }

    synchronized String nextId() { return "r" + (++lastId); }

    // ------------------------------------------------------------------ the service

    Answer answer(Request r) {
        String p = r.path();
        String sid = r.cookies().get("JSESSIONID");
        User user = user(r);
        if (p.equals("home/")) return home();
        if (p.equals("prices/")) return html("Abbonamenti VCast", "<p>Free: " + MONTH_MINUTES + " minuti al mese</p>", List.of());
        if (p.equals("myvcast/")) return user == null ? html("My VCast", "<p>Accedi per vedere il tuo account.</p>", List.of())
            : html("My VCast", "<p>" + esc(user.email) + ": " + esc(String.join(", ", user.storages)) + "</p>", List.of());
        if (p.equals("confirm")) return confirm(r.query().get("email"))
            ? html("VCast", "<p>Email confermata.</p>", List.of()) : html("VCast", "<p>Link non valido.</p>", List.of());
        if (p.equals("apiLogin") && r.method().equals("POST")) return login(form(r.body()));
        if (p.equals("apiLogout") && r.method().equals("POST")) {
            if (sid != null) sessions.remove(sid);
            if (r.cookies().get("remember-me") != null) rememberMe.remove(r.cookies().get("remember-me"));
            return json(200, obj("result", "OK"));
        }
        if (p.equals("api/v1/user") && r.method().equals("POST")) return register(r, sid);
        if (p.equals("api/v1/forgot-password") && r.method().equals("POST")) {
            User u = users.get(String.valueOf(parse(r.body()).get("email")));
            if (u == null) return json(404, obj("result", "KO"));
            mails.add(u.email + "|Reimposta la password");
            return json(200, obj("result", "OK"));
        }
        if (p.startsWith("oauth/")) {
            String storage = p.substring("oauth/".length());
            if (user == null || !STORAGES.contains(storage)) return html("VCast", "<p>Accesso non valido.</p>", List.of());
            user.storages.add(storage);
            return redirect("vcast://storage?provider=" + storage);
        }

        boolean array = r.method().equals("GET") && (p.equals("api/v1/rec") || p.equals("api/v1/provider/storage"));
        if (user == null) return json(401, array ? "[]" : "{}");
        if (p.startsWith("connect/") && r.method().equals("POST")) {
            String storage = p.substring("connect/".length());
            if (!STORAGES.contains(storage)) return json(404, obj("result", "KO"));
            if ("delete".equals(form(r.body()).get("_method"))) {
                user.storages.remove(storage);
                return redirect(base + "myvcast/");
            }
            return redirect(base + "oauth/" + storage);
        }
        if (!user.confirmed) return json(409, obj("result", "KO", "message", "Conferma il tuo indirizzo email"));

        switch (r.method() + " " + p) {
            case "GET api/v1/me": {
                List<String> connected = new ArrayList<>();
                for (String s : user.storages) connected.add(obj("provider", s));
                return json(200, obj("email", user.email, "premium", false, "endProfileDate", resetDate(),
                    "leftMinutes", leftMinutes(user), "connectedProviders", new Json("[" + String.join(",", connected) + "]")));
            }
            case "GET api/v1/provider/storage": return json(200, strings(STORAGES));
            case "GET api/v1/user/profile":
                return json(200, obj("concurrentRec", false, "scheduledRec", true,
                    "allowedResolution", new Json(strings(RESOLUTIONS)), "allowedFormat", new Json(strings(FORMATS))));
            case "GET api/v1/rec": {
                List<String> list = new ArrayList<>();
                long now = System.currentTimeMillis();
                for (Rec rec : recordings) if (rec.email.equals(user.email)) list.add(recording(rec, user, now));
                return json(200, "[" + String.join(",", list) + "]");
            }
            case "POST api/v1/rec": return newRecording(user, parse(r.body()));
            case "PUT api/v1/password": {
                Map<String, Object> b = parse(r.body());
                if (!user.password.equals(b.get("oldPassword")) || String.valueOf(b.get("newPassword")).isEmpty())
                    return json(400, obj("result", "KO"));
                user.password = String.valueOf(b.get("newPassword"));
                return json(200, obj("result", "OK"));
            }
        }
        if (p.startsWith("api/v1/rec/")) {
            Rec rec = null;
            for (Rec x : recordings) if (x.id.equals(p.substring("api/v1/rec/".length())) && x.email.equals(user.email)) rec = x;
            if (rec == null) return json(404, obj("result", "KO"));
            String status = status(rec, user, System.currentTimeMillis());
            if (r.method().equals("DELETE")) {
                if (status.equals("AGGREGATED") || status.equals("PROCESSING")) return json(409, obj("result", "KO"));
                recordings.remove(rec);
                return json(200, obj("result", "OK"));
            }
            if (r.method().equals("PATCH") && "true".equals(r.query().get("retry"))) {
                String storage = r.query().get("provider");
                if (storage == null || !user.storages.contains(storage)) return json(400, obj("result", "KO"));
                rec.provider = storage;
                return json(200, obj("result", "OK"));
            }
        }
        return json(404, obj("result", "KO"));
    }

    Answer home() {
        String sid = token(), xsrf = token();
        sessions.put(sid, "");
        xsrfTokens.put(sid, xsrf);
        return html("VCast", "<p>Registra la TV nel tuo cloud.</p>",
            List.of("Set-Cookie: JSESSIONID=" + sid + "; Path=/; HttpOnly", "Set-Cookie: XSRF-TOKEN=" + xsrf + "; Path=/"));
    }

    Answer login(Map<String, String> f) {
        User u = users.get(String.valueOf(f.get("username")));
        if (u == null || !u.password.equals(f.get("password")))
            return json(403, obj("result", "KO", "message", "Credenziali non valide"));
        String sid = login(u.email);
        List<String> cookies = new ArrayList<>(List.of("Set-Cookie: JSESSIONID=" + sid + "; Path=/; HttpOnly"));
        if ("true".equals(f.get("remember-me"))) {
            String remember = token();
            rememberMe.put(remember, u.email);
            cookies.add("Set-Cookie: remember-me=" + remember + "; Path=/; HttpOnly");
        }
        return new Answer(200, "application/json; charset=utf-8", obj("result", "OK").getBytes(StandardCharsets.UTF_8), cookies);
    }

    Answer register(Request r, String sid) {
        String xsrf = sid == null ? null : xsrfTokens.get(sid);
        if (xsrf == null || !xsrf.equals(r.headers().get("x-xsrf-token")) || !xsrf.equals(r.cookies().get("XSRF-TOKEN")))
            return json(403, obj("result", "KO"));
        Map<String, Object> b = parse(r.body());
        String email = String.valueOf(b.get("email")), password = String.valueOf(b.get("password"));
        if (!email.contains("@") || password.length() < 8 || !Boolean.TRUE.equals(b.get("termsAccepted")))
            return json(400, obj("result", "KO"));
        if (users.containsKey(email)) return json(409, obj("result", "KO"));
        users.put(email, new User(email, password, String.valueOf(b.get("username"))));
        mails.add(email + "|Conferma il tuo indirizzo email: " + base + "confirm?email=" + email);
        return json(201, obj("result", "OK"));
    }

    Answer newRecording(User user, Map<String, Object> b) {
        long start, end;
        try {
            start = Long.parseLong(String.valueOf(b.get("startDate")));
            end = Long.parseLong(String.valueOf(b.get("endDate")));
        } catch (NumberFormatException e) {
            return json(400, obj("result", "KO"));
        }
        String provider = (String) b.get("provider");
        if (b.get("name") == null || b.get("channelId") == null || end <= start || !FORMATS.contains(b.get("format"))
                || !RESOLUTIONS.contains(b.get("resolution")) || provider != null && !user.storages.contains(provider))
            return json(400, obj("result", "KO"));
        if (end <= System.currentTimeMillis()) return json(400, obj("result", "KO", "message", "Il programma è già terminato"));
        if ((end - start) / 60000 > leftMinutes(user)) return json(400, obj("result", "KO", "message", "Minuti di registrazione esauriti"));
        List<Long> days = new ArrayList<>();
        Object d = b.get("days");   // an array, or its text "[2, 6]" as Android's org.json sends it; kept if recurrent
        if (d instanceof String s) d = parse("{\"d\":" + s + "}").get("d");
        if (d instanceof List<?> l && Boolean.TRUE.equals(b.get("recurrent"))) for (Object o : l) days.add(((Number) o).longValue());
        for (long day : days) if (day < 1 || day > 7) return json(400, obj("result", "KO"));
        Rec rec = new Rec(nextId(), user.email, (String) b.get("name"), (String) b.get("channelId"), (String) b.get("channelNumber"),
            provider, start, end, (String) b.get("format"), (String) b.get("resolution"), days);
        recordings.add(rec);
        return json(200, obj("result", "OK", "id", rec.id));
    }

    String status(Rec rec, User user, long now) {
        if (now < rec.start) return "RESERVED";
        if (now < rec.end) return "AGGREGATED";
        return rec.provider != null && user.storages.contains(rec.provider) ? "UPLOADED" : "FAILED";
    }

    String recording(Rec rec, User user, long now) {
        String status = status(rec, user, now);
        boolean uploaded = status.equals("UPLOADED");
        return obj("id", rec.id, "name", rec.name, "channelId", rec.channelId, "provider", rec.provider, "status", status,
            "error", status.equals("FAILED") ? "MISSING_STORAGE" : null, "startDate", rec.start, "endDate", rec.end,
            "format", rec.format, "resolution", rec.resolution, "fileSize", uploaded ? rec.minutes() * 5 * MB : null,
            "downloadUrl", uploaded ? base + "files/" + rec.id + "." + rec.format : null,
            "playerUrl", uploaded ? base + "files/" + rec.id + "." + rec.format : null);
    }

    long leftMinutes(User user) {
        long monthStart = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long used = 0;
        for (Rec r : recordings) if (r.email.equals(user.email) && r.start >= monthStart) used += r.minutes();
        return Math.max(0, MONTH_MINUTES - used);
    }

    static long resetDate() {
        return LocalDate.now().withDayOfMonth(1).plusMonths(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    User user(Request r) {
        String email = r.cookies().get("JSESSIONID") == null ? null : sessions.get(r.cookies().get("JSESSIONID"));
        if ((email == null || email.isEmpty()) && r.cookies().get("remember-me") != null)
            email = rememberMe.get(r.cookies().get("remember-me"));
        return email == null ? null : users.get(email);
    }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    // ------------------------------------------------------------------ HTTP

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                executor.execute(() -> exchange(s));
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void exchange(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                     size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    body.write(in.readNBytes(size));
                    readLine(in);
                }
                while (!readLine(in).isEmpty()) { }
            } else if (headers.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
            }
            String target = line[1].startsWith("/") ? line[1].substring(1) : line[1];
            int q = target.indexOf('?');
            Map<String, String> cookies = new HashMap<>();
            if (headers.get("cookie") != null) for (String c : headers.get("cookie").split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
            Request r = new Request(line[0], q < 0 ? target : target.substring(0, q), form(q < 0 ? null : target.substring(q + 1)),
                headers, cookies, body.toString(StandardCharsets.UTF_8));
            Answer a;
            try {
                a = answer(r);
            } catch (Exception e) {
                a = new Answer(500, "text/plain; charset=utf-8", ("Error: " + e).getBytes(StandardCharsets.UTF_8), List.of());
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + a.code() + " " + reason(a.code()) + "\r\n");
            head.append("Content-Type: ").append(a.type()).append("\r\nContent-Length: ").append(a.body().length).append("\r\n");
            for (String h : a.headers()) head.append(h).append("\r\n");
            head.append("Connection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(a.body());
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    static String reason(int code) {
        return switch (code) {
            case 200 -> "OK"; case 201 -> "Created"; case 302 -> "Found"; case 400 -> "Bad Request"; case 401 -> "Unauthorized";
            case 403 -> "Forbidden"; case 404 -> "Not Found"; case 409 -> "Conflict"; default -> "Error";
        };
    }

    /** a=1&b=2& (query or form body), values URL-decoded. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static Answer json(int code, String s) { return new Answer(code, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), List.of()); }

    static Answer redirect(String location) { return new Answer(302, "text/plain; charset=utf-8", new byte[0], List.of("Location: " + location)); }

    static Answer html(String title, String content, List<String> headers) {
        return new Answer(200, "text/html; charset=utf-8",
            ("<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + content + "</body></html>")
                .getBytes(StandardCharsets.UTF_8), headers);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ JSON

    /** A JSON object from key/value pairs; null values are left out, Json values are raw. */
    static String obj(Object... kv) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            String val = v instanceof Json j ? j.raw() : v instanceof String s ? quote(s) : String.valueOf(v);
            parts.add(quote((String) kv[i]) + ":" + val);
        }
        return "{" + String.join(",", parts) + "}";
    }

    static String strings(List<String> list) {
        List<String> quoted = new ArrayList<>();
        for (String s : list) quoted.add(quote(s));
        return "[" + String.join(",", quoted) + "]";
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
            }
        }
        return sb.append('"').toString();
    }

    /** A request's JSON object: strings, Long/Double numbers, Booleans, null, Lists and Maps. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String s) {
        try {
            Object o = new Parser(s).value();
            return o instanceof Map ? (Map<String, Object>) o : Map.of();
        } catch (RuntimeException e) {
            return Map.of();
        }
    }

    static class Parser {
        final String s;
        int i = 0;
        Parser(String s) { this.s = s; }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                for (skip(); s.charAt(i) != '}'; skip()) {
                    String k = (String) value();
                    skip();
                    i++;   // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                for (skip(); s.charAt(i) != ']'; skip()) {
                    l.add(value());
                    skip();
                    if (s.charAt(i) == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else if (ch == 'n') ch = '\n';
                        else if (ch == 't') ch = '\t';
                        else if (ch == 'r') ch = '\r';
                        else if (ch == 'b') ch = '\b';
                        else if (ch == 'f') ch = '\f';
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int from = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(from, i);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            return word.contains(".") || word.contains("e") || word.contains("E") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
        }

        void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }
}
