/*
 * BackendServer: a small working replacement of the TV-guide app's backend, for tests and local
 * runs. It serves the config url table (/italy/config/19.txt), the guide lists, program detail,
 * replay, social/magazine/live JSON, the comment boards of the chat and the feedback call. Every
 * answer is computed from the request and from the data file guide.xml (times of day, so every
 * requested day has the same schedule).
 *
 * Start it from the project directory (JDK 17, no libraries):
 *     java stubs/backend/backend/BackendServer.java [port]        (default port 8080, 0 = any)
 * then point the app at the printed config URL (system property guidatv.config.url).
 * From tests: BackendServer s = BackendServer.start(0); s.getConfigUrl(); ...; s.stop();
 *
 * System properties:
 *     backend.data        data file (default stubs/backend/guide.xml, relative to the working dir)
 *     guidatv.mcrypt.key  16-char AES key  } when both are set, the "timeslots" list is served
 *     guidatv.mcrypt.iv   16-char AES IV   } crypted (c="1": AES/CBC, zero padding, lowercase hex),
 *                                              and so are the comment boards, which the app always
 *                                              reads as crypted (UrlFactory.getBaseURL)
 * It listens on 127.0.0.1 only. Server-local time decides what is "now".
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BackendServer {

    /**
     * url id -> query template of /guide/<id> (or, starting with "/", a path after it); the config
     * serves them with this server's address.
     */
    static final String[][] URLS = {
        {"channels", "v=[ID]"},
        {"programs", "channel=[ID]&date=[PAGE]"},
        {"onair", "v=[ID]"},
        {"onair_next", "v=[ID]"},
        {"evening", "date=[PAGE]&v=[ID]"},
        {"search", "q=[QUERY]&v=[ID]"},
        {"program", "uid=[ID]&date=[DATE]&channel=[CHANNEL]"},
        {"programschedule", "pid=[ID]"},
        {"programtypes", ""},
        {"fullgenre", "id=[ID]"},
        {"dailygenre", "id=[ID]&date=[PAGE]"},
        {"timeslots", ""},
        {"timeslotprograms", "id=[TIMESLOT_ID]&date=[PAGE]"},
        {"daily_lives", "date=[DATE]"},
        {"social", ""},
        {"chart", "type=[TYPE]"},
        {"magazine", "type=[TYPE]"},
        {"programmagazine", "type=[TYPE]&id=[ID]"},
        {"liveconfig", "id=[ID]"},
        {"livetweets", "id=[ID]"},
        {"replay_channels", ""},
        {"replay_channelprograms", "channel=[ID]"},
        {"replay_daily", "channel=[ID]&date=[PAGE]"},
        {"replay_program", "rid=[ID]"},
        {"social_comments", "/[id]"},
        {"social_comment_send", ""},
    };
    static final String CRYPTED_LIST = "timeslots";
    static final List<String> BOARD_COMMANDS = List.of("social_comments", "social_comment_send");
    /** Comments of a board per page (the app shows what a page holds, up to 100). */
    static final int BOARD_PAGE = 5;
    static final String CONFIG_PATH = "/italy/config/19.txt";
    static final String FEEDBACK_PATH = "/apps/tvapp/api/feedback.php";
    static final List<String> MAGAZINE_TYPES = List.of("global", "live", "text", "photo", "video");

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter MAGAZINE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ssZ");
    static final DateTimeFormatter COMMENT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    static final DateTimeFormatter TWEET_DATE = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    static final byte[] PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    /** One element of the data file: tag, attributes, own text, child elements. */
    record Item(String tag, Map<String, String> attrs, String text, List<Item> kids) {
        String a(String name) { return attrs.get(name); }
        boolean is(String name) { return "1".equals(attrs.get(name)); }
    }

    /** Raw JSON, not quoted by obj(). */
    record Json(String raw) {}

    record Answer(int code, String type, byte[] body) {}

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final List<String> feedback = new CopyOnWriteArrayList<>();
    /** Comment boards, newest first: the data file's comments, then those posted to this server. */
    private final Map<String, List<Map<String, String>>> boards = new HashMap<>();
    private int posted = 0;
    private final String base;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    // data
    private final List<Item> channels, programs, timeslots, comments, charts, mags, magItems, tweets;
    private final List<Item> genres = new ArrayList<>();              // flattened, document order
    private final Map<String, Item> genreParent = new HashMap<>();    // subgenre id -> parent
    private final Map<String, Item> channelById = new LinkedHashMap<>();
    private final Map<String, Item> programByPid = new HashMap<>();
    private final Item genreRoot;

    // ------------------------------------------------------------------ lifecycle and API

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend listening, config at " + s.getConfigUrl()
            + (s.key != null ? " (timeslots crypted)" : ""));
    }

    private BackendServer(int port) throws IOException {
        Item root = load(new File(System.getProperty("backend.data", "stubs/backend/guide.xml")));
        channels = section(root, "channels");
        timeslots = section(root, "timeslots");
        comments = section(root, "social");
        ZonedDateTime started = ZonedDateTime.now();
        for (Item c : section(root, "chat"))
            boards.computeIfAbsent(c.a("board"), b -> new ArrayList<>()).add(Map.of("id", c.a("id"), "from", c.a("from"),
                "name", c.a("name"), "message", c.text(), "time", started.minusMinutes(Long.parseLong(c.a("ago"))).format(COMMENT_DATE)));
        charts = section(root, "charts");
        mags = new ArrayList<>();
        magItems = new ArrayList<>();
        tweets = new ArrayList<>();
        for (Item i : section(root, "magazines"))
            (i.tag().equals("mag") ? mags : i.tag().equals("tweet") ? tweets : magItems).add(i);
        genreRoot = child(root, "genres");
        for (Item g : genreRoot.kids()) {
            genres.add(g);
            for (Item sub : g.kids()) { genres.add(sub); genreParent.put(sub.a("id"), g); }
        }
        for (Item c : channels) channelById.put(c.a("id"), c);
        List<String> order = new ArrayList<>(channelById.keySet());
        programs = new ArrayList<>(section(root, "programs"));
        programs.sort((x, y) -> order.indexOf(x.a("c")) != order.indexOf(y.a("c"))
            ? order.indexOf(x.a("c")) - order.indexOf(y.a("c")) : x.a("st").compareTo(y.a("st")));
        for (Item p : programs) programByPid.put(p.a("pid"), p);

        String k = System.getProperty("guidatv.mcrypt.key"), v = System.getProperty("guidatv.mcrypt.iv");
        key = k != null && v != null ? new SecretKeySpec(k.getBytes(StandardCharsets.US_ASCII), "AES") : null;
        iv = key != null ? new IvParameterSpec(v.getBytes(StandardCharsets.US_ASCII)) : null;

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + getPort();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getConfigUrl() { return base + CONFIG_PATH; }

    /** Feedback messages received so far, as "name|email|message". */
    public List<String> getFeedback() { return new ArrayList<>(feedback); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ data file

    static Item load(File file) throws IOException {
        try {
            return toItem(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad data file " + file + ": " + e, e);
        }
    }

    static Item toItem(Element e) {
        Map<String, String> attrs = new LinkedHashMap<>();
        for (int i = 0; i < e.getAttributes().getLength(); i++)
            attrs.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
        StringBuilder text = new StringBuilder();
        List<Item> kids = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element el) kids.add(toItem(el));
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) text.append(n.getNodeValue());
        }
        return new Item(e.getTagName(), attrs, text.toString().trim(), kids);
    }

    static Item child(Item parent, String tag) {
        for (Item i : parent.kids()) if (i.tag().equals(tag)) return i;
        return new Item(tag, Map.of(), "", List.of());
    }

    static List<Item> section(Item root, String tag) { return child(root, tag).kids(); }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));   // form posts
            a = answer(ex.getRequestURI().getPath(), q);
        } catch (Exception e) {
            a = text(500, "Error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", a.type());
        ex.sendResponseHeaders(a.code(), a.body().length == 0 ? -1 : a.body().length);
        try (OutputStream out = ex.getResponseBody()) { out.write(a.body()); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static Answer text(int code, String s) { return new Answer(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    static Answer xml(String s) { return new Answer(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    static Answer json(String s) { return new Answer(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    static Answer notFound() { return text(404, "Not found"); }

    Answer answer(String path, Map<String, String> q) throws Exception {
        if (path.equals(CONFIG_PATH)) return xml(config());
        if (path.equals(FEEDBACK_PATH)) return feedback(q);
        if (path.startsWith("/img/")) return new Answer(200, "image/png", PNG);
        if (path.startsWith("/video/") || path.startsWith("/live/"))
            return new Answer(200, "text/html; charset=utf-8", ("<html><body><h1>" + esc(path) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        if (!path.startsWith("/guide/")) return notFound();

        LocalDate today = LocalDate.now();
        String now = LocalTime.now().format(HM);
        LocalDate day = parseDay(q.get("date"));
        String id = path.substring("/guide/".length());
        if (id.startsWith("social_comments/")) return board(id.substring("social_comments/".length()).split("/"));
        switch (id) {
            case "channels": return xml(channelsXml());
            case "programs": return xml(list(day == null ? List.of() : filter(day, p -> p.a("c").equals(q.get("channel")))));
            case "onair": return xml(onair(today, now, true));
            case "onair_next": return xml(onair(today, now, false));
            case "evening": return xml(list(day == null ? List.of() : filter(day, p -> p.a("st").compareTo("20:00") >= 0)));
            case "search": {
                String word = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                return xml(list(word.isEmpty() ? List.of() : nextAirings(today, now, p -> p.text().toLowerCase(Locale.ROOT).contains(word))));
            }
            case "program": return xml(programDetail(q.get("uid"), q.get("date"), q.get("channel"), today, now));
            case "programschedule": return xml(list(schedule(q.get("pid"), today, now)));
            case "programtypes": return xml(typesXml());
            case "fullgenre": return xml(list(nextAirings(today, now, p -> inGenre(p, q.get("id")))));
            case "dailygenre": return xml(list(day == null ? List.of() : byTime(filter(day, p -> inGenre(p, q.get("id"))))));
            case "timeslots": {
                StringBuilder sb = new StringBuilder("<timeslots>");
                for (Item t : timeslots)
                    sb.append("<timeslot").append(at("id", t.a("id"))).append(at("name", t.a("name")))
                      .append(at("from", t.a("from"))).append(at("to", t.a("to"))).append("/>");
                String body = sb.append("</timeslots>").toString();
                return key == null ? xml(body) : text(200, encryptHex(body));
            }
            case "timeslotprograms": {
                Item slot = find(timeslots, "id", q.get("id"));
                return xml(list(day == null || slot == null ? List.of() : filter(day, p ->
                    p.a("st").compareTo(slot.a("from")) >= 0 && p.a("st").compareTo(slot.a("to")) < 0)));
            }
            case "daily_lives": return xml(list(day == null ? List.of() : byTime(filter(day, p -> p.is("lv")))));
            case "social": return xml(social(today));
            case "chart": return xml(chart(q.get("type")));
            case "magazine": return magazine(q.get("type"), null);
            case "programmagazine": return magazine(q.get("type"), q.get("id"));
            case "liveconfig": {
                Item m = find(mags, "id", q.get("id"));
                return m == null || m.a("query") == null ? notFound() : json(obj("query", m.a("query"), "hashtag", m.a("hashtag")));
            }
            case "livetweets": return find(mags, "id", q.get("id")) == null ? notFound() : json(liveTweets(q.get("id")));
            case "replay_channels": {
                StringBuilder sb = new StringBuilder("<channels>");
                for (Item c : channels)
                    if (c.is("replay")) sb.append("<c").append(at("id", c.a("id"))).append(at("name", c.a("name"))).append("/>");
                return xml(sb.append("</channels>").toString());
            }
            case "replay_channelprograms": {
                StringBuilder sb = new StringBuilder("<programs>");
                Item c = channelById.get(q.get("channel"));
                for (Item p : programs)
                    if (c != null && c.is("replay") && p.a("c").equals(c.a("id")) && p.a("rid") != null)
                        sb.append("<p").append(at("pid", p.a("pid"))).append(at("rid", p.a("rid"))).append(typeAttrs(p))
                          .append(at("image_url", image(p))).append(at("thumb", image(p))).append(">").append(esc(p.text())).append("</p>");
                return xml(sb.append("</programs>").toString());
            }
            case "replay_daily": {
                StringBuilder sb = new StringBuilder("<data>");
                Item c = channelById.get(q.get("channel"));
                if (c != null && c.is("replay") && day != null)
                    for (Airing a : byTime(filter(day, p -> p.a("c").equals(c.a("id")))))
                        if (hasReplay(a.item(), day, today, now)) sb.append(video("v", a.item(), day));
                return xml(sb.append("</data>").toString());
            }
            case "replay_program": {
                StringBuilder sb = new StringBuilder("<data>");
                Item p = find(programs, "rid", q.get("rid"));
                for (int back = 0; p != null && back <= 7; back++)
                    if (hasReplay(p, today.minusDays(back), today, now)) sb.append(video("v", p, today.minusDays(back)));
                return xml(sb.append("</data>").toString());
            }
            case "social_comment_send": return sendComment(q.get("session_id"), q.get("board_id"), q.getOrDefault("message", ""));
            default: return notFound();
        }
    }

    // ------------------------------------------------------------------ config, channels, genres

    String config() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n  <urls>\n");
        for (String[] u : URLS) {
            int c = (u[0].equals(CRYPTED_LIST) || BOARD_COMMANDS.contains(u[0])) && key != null ? 1 : 0;
            String url = base + "/guide/" + u[0] + (u[1].isEmpty() || u[1].startsWith("/") ? u[1] : "?" + u[1]);
            sb.append("    <url").append(at("id", u[0])).append(" c=\"").append(c).append("\"").append(at("url", url)).append("/>\n");
        }
        return sb.append("  </urls>\n  <app_review>\n")
            .append("    <events><event id=\"program_detail\" count=\"3\" delay=\"0\"/></events>\n")
            .append("    <screens><screen id=\"home\" current_duration=\"60\" session_duration=\"300\"/></screens>\n")
            .append("    <intervals first=\"86400\" snooze=\"259200\" optout=\"7776000\" accept=\"31536000\" minimum=\"86400\" screen=\"5\"/>\n")
            .append("  </app_review>\n</data>\n").toString();
    }

    String channelsXml() {
        StringBuilder sb = new StringBuilder("<channels>");
        for (Item c : channels) {
            sb.append("<c");
            for (String k : List.of("id", "name", "lcn", "sky", "isr", "iss", "ism", "ismf", "tb", "uid_vcast", "id_vcast", "stream", "stream_type", "replay"))
                sb.append(at(k, k.equals("stream") ? abs(c.a(k)) : c.a(k)));
            sb.append(c.is("vcast_ko") ? "><vcast_ko>1</vcast_ko></c>" : "/>");
        }
        return sb.append("</channels>").toString();
    }

    String typesXml() {
        StringBuilder sb = new StringBuilder("<types>");
        for (Item g : genreRoot.kids()) {
            sb.append("<type").append(at("id", g.a("id"))).append(at("name", g.a("name"))).append(">");
            if (!g.kids().isEmpty()) {
                sb.append("<subgenres>");
                for (Item s : g.kids()) sb.append("<type").append(at("id", s.a("id"))).append(at("name", s.a("name"))).append("/>");
                sb.append("</subgenres>");
            }
            sb.append("</type>");
        }
        return sb.append("</types>").toString();
    }

    boolean inGenre(Item p, String genreId) {
        Item parent = genreParent.get(p.a("genre"));
        return genreId != null && (genreId.equals(p.a("genre")) || parent != null && genreId.equals(parent.a("id")));
    }

    /** t = genre name, tt = subgenre name. */
    String typeAttrs(Item p) {
        Item g = find(genres, "id", p.a("genre")), parent = genreParent.get(p.a("genre"));
        if (g == null) return "";
        return parent == null ? at("t", g.a("name")) : at("t", parent.a("name")) + at("tt", g.a("name"));
    }

    // ------------------------------------------------------------------ program lists

    /** A program on a given day. */
    record Airing(Item item, LocalDate day, String extra) {
        Airing(Item item, LocalDate day) { this(item, day, ""); }
    }

    List<Airing> filter(LocalDate day, Predicate<Item> test) {
        List<Airing> out = new ArrayList<>();
        for (Item p : programs) if (test.test(p)) out.add(new Airing(p, day));
        return out;
    }

    static List<Airing> byTime(List<Airing> list) {
        List<Airing> out = new ArrayList<>(list);
        out.sort((x, y) -> x.day().equals(y.day()) ? x.item().a("st").compareTo(y.item().a("st")) : x.day().compareTo(y.day()));
        return out;
    }

    /** The next airing (today if not ended yet, else tomorrow) of every matching program, by time. */
    List<Airing> nextAirings(LocalDate today, String now, Predicate<Item> test) {
        List<Airing> out = new ArrayList<>();
        for (Item p : programs)
            if (test.test(p)) out.add(new Airing(p, p.a("et").compareTo(now) > 0 ? today : today.plusDays(1)));
        return byTime(out);
    }

    List<Airing> onairList(LocalDate today, String now, boolean withCurrent) {
        List<Airing> out = new ArrayList<>();
        for (Item c : channels) {
            List<Item> day = programs.stream().filter(p -> p.a("c").equals(c.a("id"))).toList();
            if (day.isEmpty()) continue;
            int i = 0;
            while (i < day.size() - 1 && day.get(i).a("et").compareTo(now) <= 0) i++;
            if (withCurrent) out.add(new Airing(day.get(i), today));
            out.add(i + 1 < day.size() ? new Airing(day.get(i + 1), today) : new Airing(day.get(0), today.plusDays(1)));
        }
        return out;
    }

    String onair(LocalDate today, String now, boolean withCurrent) { return list(onairList(today, now, withCurrent)); }

    List<Airing> schedule(String pid, LocalDate today, String now) {
        Item p = programByPid.get(pid);
        List<Airing> out = new ArrayList<>();
        for (int i = 0; p != null && i < 3; i++)
            if (i > 0 || p.a("et").compareTo(now) > 0) out.add(new Airing(p, today.plusDays(i)));
        return out;
    }

    String social(LocalDate today) {
        List<Airing> out = new ArrayList<>();
        long nowSec = System.currentTimeMillis() / 1000;
        for (Item c : comments) {
            Item p = programByPid.get(c.a("pid"));
            if (p == null) continue;
            long time = nowSec - 60L * Integer.parseInt(c.a("ago"));
            out.add(new Airing(p, today, at("fb_time", String.valueOf(time)) + at("fb_from", c.a("from"))
                + at("fb_name", c.a("name")) + at("fb_text", c.text())));
        }
        return list(out);
    }

    String list(List<Airing> airings) {
        StringBuilder sb = new StringBuilder("<programs>");
        for (Airing a : airings) sb.append(programXml(a));
        return sb.append("</programs>").toString();
    }

    String programXml(Airing a) {
        Item p = a.item();
        String d = a.day().format(DAY);
        return "<p" + at("pid", p.a("pid")) + at("uid", p.a("pid") + "-" + d) + at("d", d) + at("st", p.a("st"))
            + at("et", p.a("et")) + at("c", p.a("c")) + typeAttrs(p) + at("sid", p.a("sid")) + at("lv", p.a("lv"))
            + at("rid", p.a("rid")) + at("image_url", image(p)) + at("thumb", image(p)) + a.extra() + ">"
            + esc(p.text()) + "</p>";
    }

    String image(Item p) { return base + "/img/p" + p.a("pid") + ".png"; }

    // ------------------------------------------------------------------ detail and replays

    String programDetail(String uid, String date, String channel, LocalDate today, String now) {
        Item p = uid == null ? null : programByPid.get(uid.split("-")[0]);
        LocalDate day = parseDay(date != null ? date : uid != null && uid.contains("-") ? uid.substring(uid.indexOf('-') + 1) : null);
        if (p == null || day == null || channel != null && !channel.equals(p.a("c")))
            return "<data><program_data><videos></videos></program_data></data>";   // no schedule_item: detail error
        Item c = channelById.get(p.a("c"));
        StringBuilder sb = new StringBuilder("<data><schedule_item><description>")
            .append(esc(p.a("desc") + " In onda su " + c.a("name") + " il " + day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
                + " alle " + p.a("st") + "."))
            .append("</description>");
        if (hasReplay(p, day, today, now)) sb.append(video("video", p, day));
        sb.append("</schedule_item><program_data").append(at("name", p.text())).append("><videos>");
        for (int back = 0; back <= 7; back++)
            if (hasReplay(p, today.minusDays(back), today, now)) sb.append(video("v", p, today.minusDays(back)));
        return sb.append("</videos></program_data></data>").toString();
    }

    /** A replay exists for programs with a rid on a replay channel, on their rdays, once aired. */
    boolean hasReplay(Item p, LocalDate day, LocalDate today, String now) {
        Item c = channelById.get(p.a("c"));
        if (p.a("rid") == null || c == null || !c.is("replay")) return false;
        if (!(p.a("rdays") == null ? "1234567" : p.a("rdays")).contains(String.valueOf(day.getDayOfWeek().getValue()))) return false;
        return day.isBefore(today) || day.equals(today) && p.a("et").compareTo(now) <= 0;
    }

    String video(String tag, Item p, LocalDate day) {
        long minutes = Duration.between(LocalTime.parse(p.a("st")), LocalTime.parse(p.a("et"))).toMinutes();
        return "<" + tag + at("st", p.a("st")) + at("d", day.format(ISO_DAY)) + at("t", p.text()) + at("dur", minutes + " min")
            + at("ext", p.a("ext") == null ? "0" : p.a("ext")) + at("url", base + "/video/" + p.a("rid") + "-" + day.format(DAY))
            + at("thumb_url", image(p)) + at("image_url", image(p)) + ">" + esc(p.a("desc")) + "</" + tag + ">";
    }

    // ------------------------------------------------------------------ chart, magazine, live

    String chart(String type) {
        StringBuilder sb = new StringBuilder("<chart>");
        int position = 0;
        for (Item i : charts)
            if (i.a("type").equals(type))
                sb.append("<item").append(at("position", String.valueOf(++position))).append(at("score", i.a("score")))
                  .append(at("thumb", abs(i.a("thumb")))).append(at("sid", i.a("sid"))).append(">").append(esc(i.text())).append("</item>");
        return sb.append("</chart>").toString();
    }

    Answer magazine(String type, String magId) {
        Item mag = magId == null ? null : find(mags, "id", magId);
        if (!MAGAZINE_TYPES.contains(type) || magId != null && mag == null) return notFound();
        List<String> items = new ArrayList<>();
        items.add(obj("header", true, "text", mag != null ? mag.a("name") : "Magazine " + type, "type", type.equals("global") ? "text" : type));
        ZonedDateTime now = ZonedDateTime.now();
        for (Item i : magItems) {
            if (!type.equals("global") && !type.equals(i.a("type")) || mag != null && !magId.equals(i.a("mag"))) continue;
            Item owner = find(mags, "id", i.a("mag"));
            String media = i.a("media") == null ? "[]" : "[" + obj("type", i.a("type").equals("video") ? "video" : "photo",
                "link", abs(i.a("media")), "description", i.a("media_desc"),
                "thumb", new Json(obj("normal", new Json(obj("url", abs(i.a("media_thumb") != null ? i.a("media_thumb") : i.a("media"))))))) + "]";
            items.add(obj("title", i.a("title"), "text", i.text(), "type", i.a("type"), "network", i.a("network"), "url", i.a("url"),
                "created_date", now.minusMinutes(Long.parseLong(i.a("ago"))).format(MAGAZINE_DATE),
                "author", new Json(obj("name", i.a("author"), "thumb", abs(i.a("author_thumb")))),
                "media", new Json(media),
                "live", "live".equals(i.a("type")) && owner != null ? new Json(obj("id", owner.a("id"), "name", owner.a("name"))) : null,
                "magazine", mag == null && owner != null ? new Json(obj("id", owner.a("id"), "name", owner.a("name"), "type", "global")) : null));
        }
        return json("{\"items\":[" + String.join(",", items) + "]}");
    }

    String liveTweets(String magId) {
        List<String> out = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now();
        for (int n = 0; n < tweets.size(); n++) {
            Item t = tweets.get(n);
            if (!magId.equals(t.a("mag"))) continue;
            long id = 1000 + n, userId = 500 + Math.abs(t.a("screen").hashCode() % 1000);
            out.add(obj("id", id, "id_str", String.valueOf(id), "text", t.text(),
                "created_at", now.minusMinutes(Long.parseLong(t.a("ago"))).format(TWEET_DATE),
                "user", new Json(obj("id", userId, "id_str", String.valueOf(userId), "name", t.a("user"), "screen_name", t.a("screen"),
                    "profile_image_url", base + "/img/u_" + t.a("screen") + "_normal.png")),
                "retweet_count", Integer.parseInt(t.a("rt")), "favorite_count", Integer.parseInt(t.a("fav")),
                "entities", new Json("{\"hashtags\":[],\"urls\":[],\"user_mentions\":[]}")));
        }
        return "[" + String.join(",", out) + "]";
    }

    // ------------------------------------------------------------------ comment boards

    /**
     * [board, "latest"] = the newest page; [board, "after", id] = the page older than id;
     * [board, "before", id] = every comment newer than id. The "after" cursor is sent only while
     * older comments remain.
     */
    Answer board(String[] request) throws Exception {
        boolean latest = request.length == 2 && request[1].equals("latest");
        if (!latest && (request.length != 3 || !List.of("before", "after").contains(request[1]))) return notFound();
        List<Map<String, String>> all, page;
        synchronized (boards) {
            all = new ArrayList<>(boards.getOrDefault(request[0], List.of()));
        }
        int at = latest ? -1 : indexOf(all, request[2]);
        if (!latest && at < 0) return boardJson(obj("v", 1, "error", new Json(obj("code", "404", "message", "Commento non trovato"))));
        if (request[1].equals("before")) page = all.subList(0, at);
        else page = all.subList(at + 1, Math.min(all.size(), at + 1 + BOARD_PAGE));
        List<String> data = new ArrayList<>();
        for (Map<String, String> c : page)
            data.add(obj("id", c.get("id"), "message", c.get("message"), "created_time", c.get("time"),
                "from", new Json(obj("id", c.get("from"), "name", c.get("name"), "image_url", base + "/img/u" + c.get("from") + "_[size].png"))));
        boolean older = !page.isEmpty() && !request[1].equals("before") && indexOf(all, page.get(page.size() - 1).get("id")) < all.size() - 1;
        String cursors = page.isEmpty() ? "{}" : obj("before", page.get(0).get("id"), "after", older ? page.get(page.size() - 1).get("id") : null);
        return boardJson(obj("v", 1, "data", new Json("[" + String.join(",", data) + "]"), "paging", new Json(obj("cursors", new Json(cursors)))));
    }

    static int indexOf(List<Map<String, String>> comments, String id) {
        for (int i = 0; i < comments.size(); i++) if (comments.get(i).get("id").equals(id)) return i;
        return -1;
    }

    /** A post needs a session (error 190 without one) and a message; the new comment goes on top. */
    Answer sendComment(String session, String boardId, String message) throws Exception {
        if (session == null || session.isEmpty())
            return boardJson(obj("v", 1, "error", new Json(obj("code", "190", "message", "Sessione non valida"))));
        if (boardId == null || boardId.isEmpty() || message.trim().isEmpty())
            return boardJson(obj("v", 1, "error", new Json(obj("code", "100", "message", "Messaggio vuoto"))));
        String id;
        synchronized (boards) {
            id = "p" + (++posted);
            boards.computeIfAbsent(boardId, b -> new ArrayList<>()).add(0, Map.of("id", id, "from", session, "name", session,
                "message", message, "time", ZonedDateTime.now().format(COMMENT_DATE)));
        }
        return boardJson(obj("v", 1, "id", id));
    }

    /** Board answers are crypted when a key is set, as the app reads them. */
    Answer boardJson(String body) throws Exception { return key == null ? json(body) : text(200, encryptHex(body)); }

    // ------------------------------------------------------------------ feedback

    /** Records the message and answers OK; a blank message is refused with KO. */
    Answer feedback(Map<String, String> q) {
        String message = q.getOrDefault("message", "");
        if (message.isBlank()) return text(200, "KO");
        feedback.add(q.getOrDefault("name", "") + "|" + q.getOrDefault("email", "") + "|" + message);
        return text(200, "OK");
    }

    // ------------------------------------------------------------------ crypt (PHP mcrypt style)

    String encryptHex(String body) throws Exception {
        byte[] plain = body.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(padded)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ------------------------------------------------------------------ helpers

    static LocalDate parseDay(String s) {
        try {
            return s == null ? null : LocalDate.parse(s, DAY);
        } catch (Exception e) {
            return null;
        }
    }

    static Item find(List<Item> list, String attr, String value) {
        for (Item i : list) if (value != null && value.equals(i.a(attr))) return i;
        return null;
    }

    /** Data values starting with "/" are paths on this server. */
    String abs(String v) { return v != null && v.startsWith("/") ? base + v : v; }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An XML attribute, or nothing when the value is null or empty. */
    static String at(String name, String value) {
        return value == null || value.isEmpty() ? "" : " " + name + "=\"" + esc(value) + "\"";
    }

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

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> { if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch)); else sb.append(ch); }
            }
        }
        return sb.append('"').toString();
    }
}
