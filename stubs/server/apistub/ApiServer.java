/*
 * Plain stand-in for the app's web API (the addresses in JsonService and PostService), for tests and the start
 * command: the JDK's HttpServer on 127.0.0.1, its content read from api-data.json beside this file and its state
 * (accounts, confirmation codes, tokens, comments, likes, reports, devices, photos) kept in memory. It also answers
 * /thumb and /images with generated pictures, and hands the ad server's and Twitter's addresses to AdServer and
 * TwitterOAuth.
 */
package apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class ApiServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final Random RANDOM = new Random();

    private static HttpServer server;
    static String base;
    static JsonNode data;

    private static final Map<String, Integer> failures = new HashMap<>();
    private static final Map<String, Integer> empties = new HashMap<>();
    /** The stream that /livetv/info recommends ("youtube", "hls" or "rtsp"); null: the data file's. */
    private static String liveUsage;
    private static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Integer> tokens = new HashMap<>();
    /** "fb:" + Facebook token or "tw:" + Twitter user id, to the account made on its first use. */
    private static final Map<String, Integer> socialAccounts = new HashMap<>();
    private static final List<Item> items = new ArrayList<>();
    private static final List<Comment> comments = new ArrayList<>();
    private static final List<String[]> reports = new ArrayList<>();
    private static final Map<String, Device> devices = new HashMap<>();
    private static final Map<String, byte[]> photos = new HashMap<>();

    private static class Account {
        int id;
        String email, password, phone = "", name = "", address = "", birthday = "", gender = "", image = "";
        boolean active;
        /** The code that confirmation/check accepts, and the code of the last SMS or e-mail sent. */
        String code, lastCode;
    }

    private static class Item {
        JsonNode d;
        int views;
        Set<Integer> likers = new HashSet<>();
    }

    private static class Comment {
        int id, parent, member;
        String content, text, date;
    }

    private static class Device {
        String platform, enabled = "1";
        Integer user;
    }

    private ApiServer() {
    }

    /** Starts the server once on a free port of 127.0.0.1, points the app's settings at it, and returns the port. */
    public static synchronized int start() {
        if (server != null) {
            return server.getAddress().getPort();
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
            data = JSON.readTree(in);
            load();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in cannot start", e);
        }
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        // The app reads these three system properties for its API root, thumbnail and ad
        // addresses, so while they are set every request goes to this in-process server instead of
        // any outside host.
        System.setProperty("netmediatama.api.root", base + "/1.0");
        System.setProperty("netmediatama.thumb.url", base + "/thumb?src=");
        System.setProperty("netmediatama.ads.url", base + "/www/delivery/");
        TwitterOAuth.configure();
        return port;
    }

    /** The next {@code times} requests whose path contains {@code pathPart} answer HTTP 500. */
    public static synchronized void fail(String pathPart, int times) {
        failures.put(pathPart, times);
    }

    /** The next {@code times} requests whose path contains {@code pathPart} answer a list with no items. */
    public static synchronized void empty(String pathPart, int times) {
        empties.put(pathPart, times);
    }

    /** Makes /livetv/info recommend this stream ("youtube", "hls" or "rtsp"); null goes back to the data file's. */
    public static synchronized void recommendLive(String usage) {
        liveUsage = usage;
    }

    /** The code that the last SMS or e-mail to this account carried (a confirmation code or a new password). */
    public static synchronized String confirmationCode(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.lastCode;
    }

    /** The reports sent so far: member id, item id, abuse code and date of each. */
    public static synchronized List<String[]> reports() {
        return new ArrayList<>(reports);
    }

    private static void load() {
        for (JsonNode n : data.get("accounts")) {
            Account a = new Account();
            a.id = n.get("id").asInt();
            a.email = n.get("email").asText();
            a.password = n.get("password").asText();
            a.active = n.get("active").asBoolean();
            a.phone = n.path("phone").asText("");
            a.name = n.path("name").asText("");
            a.address = n.path("address").asText("");
            a.birthday = n.path("birthday").asText("");
            a.gender = n.path("gender").asText("");
            if (!a.active && !a.phone.isEmpty()) {
                // An unconfirmed account from the data file that has a phone gets a confirmation
                // code at load, but no SMS leaves this stub. The code sits in code and lastCode,
                // and tests read it through confirmationCode.
                a.code = a.lastCode = newCode();
            }
            accounts.put(a.id, a);
        }
        for (JsonNode n : data.get("contents")) {
            Item item = new Item();
            item.d = n;
            item.views = n.path("views").asInt();
            items.add(item);
        }
        for (JsonNode n : data.get("comments")) {
            addComment(n.get("content").asText(), 0, n.get("member").asInt(), n.get("comment").asText(), n.get("date").asText());
        }
    }

    // ---- plumbing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            synchronized (ApiServer.class) {
                for (Map.Entry<String, Integer> f : failures.entrySet()) {
                    if (f.getValue() > 0 && path.contains(f.getKey())) {
                        f.setValue(f.getValue() - 1);
                        send(ex, 500, "text/plain", "Failure asked for by the test".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                for (Map.Entry<String, Integer> e : empties.entrySet()) {
                    if (e.getValue() > 0 && path.contains(e.getKey())) {
                        e.setValue(e.getValue() - 1);
                        json(ex, map("item", List.of()));
                        return;
                    }
                }
                if (path.startsWith("/1.0/")) {
                    api(ex, path.substring(4), p);
                } else if (path.equals("/thumb")) {
                    image(ex, p.get("src"), p.get("w"), p.get("h"));
                } else if (path.startsWith("/images/")) {
                    byte[] photo = photos.get(path);
                    if (photo != null) {
                        send(ex, 200, "image/jpeg", photo);
                    } else {
                        // An /images/ path that was not uploaded here gets no stored file. It gets
                        // the generated single-colour PNG, 320 by 180, from image instead.
                        image(ex, path, "320", "180");
                    }
                } else if (path.startsWith("/www/delivery/") || path.startsWith("/web/")) {
                    AdServer.handle(ex, path, p);
                } else if (path.startsWith("/oauth/")) {
                    TwitterOAuth.handle(ex, path, p);
                } else {
                    notFound(ex, "No such address");
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Query parameters, then the form fields of a url-encoded body (ISO-8859-1 unless the type names a charset). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(type);
            Charset charset = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1;
            parseForm(new String(body, StandardCharsets.ISO_8859_1), charset, p);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type, p);
        }
        return p;
    }

    static void parseForm(String form, Charset charset, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }

    /** Text parts go into the parameters; a file part's bytes are kept as ISO-8859-1 text under its name. */
    private static void multipart(byte[] body, String type, Map<String, String> into) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replaceAll("[\";].*$|\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < body.length && body[at + delimiter.length] != '-') {
            int head = at + delimiter.length + 2;
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            int next = indexOf(body, delimiter, content);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(new String(body, head, content - head, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                into.put(name.group(1), new String(body, content, next - 2 - content, StandardCharsets.ISO_8859_1));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(value));
    }

    static void notFound(HttpExchange ex, String message) throws IOException {
        send(ex, 404, "application/json; charset=UTF-8", JSON.writeValueAsBytes(map("error", message)));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** An address of this server for a path of the data file ("/images/..."); empty and null stay as they are. */
    static String abs(String path) {
        return path == null || path.isEmpty() ? path : base + path;
    }

    private static int intParam(Map<String, String> p, String key, int otherwise) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- the API under /1.0

    private static void api(HttpExchange ex, String route, Map<String, String> p) throws IOException {
        boolean post = "POST".equals(ex.getRequestMethod());
        if (route.startsWith("/netapps/programdetail/")) {
            programDetail(ex, route.substring("/netapps/programdetail/".length()), intParam(p, "episode_limit", 5));
            return;
        }
        switch (route) {
            case "/search/items": {
                String keyword = p.getOrDefault("keyword", "").toLowerCase();
                contents(ex, p, items.stream().filter(i -> (i.d.get("title").asText() + " " + i.d.path("resume").asText())
                        .toLowerCase().contains(keyword)).sorted(NEWEST).collect(Collectors.toList()));
                break;
            }
            case "/recentupdate/items": {
                String category = p.get("category");
                contents(ex, p, items.stream().filter(i -> category == null || category.equals(i.d.path("category").asText()))
                        .sorted(NEWEST).collect(Collectors.toList()));
                break;
            }
            case "/votw/items":
                contents(ex, p, items.stream().sorted(Comparator.comparingInt(ApiServer::likes).reversed().thenComparing(NEWEST))
                        .collect(Collectors.toList()));
                break;
            case "/netapps/detail/items":
                detail(ex, p.get("id"));
                break;
            case "/comment/items":
                if (post) {
                    postComment(ex, p);
                } else {
                    json(ex, map("item", commentTree(p.get("idcontent"), 0)));
                }
                break;
            case "/updateprofile/items":
                if (post) {
                    updateProfile(ex, p);
                } else {
                    Account a = accounts.get(intParam(p, "userid", 0));
                    if (a == null) {
                        notFound(ex, "No such user");
                    } else {
                        json(ex, map("item", List.of(map("id", String.valueOf(a.id), "name", a.name, "email", a.email,
                                "phone", a.phone, "address", a.address, "birthday", a.birthday, "gender", a.gender,
                                "image_user", abs(a.image)))));
                    }
                }
                break;
            case "/updateprofile/image_user":
                uploadPhoto(ex, p);
                break;
            case "/updateprofile/mailhp":
                changePhone(ex, p);
                break;
            case "/login/items":
                login(ex, p);
                break;
            case "/netapps/signup":
                signUp(ex, p);
                break;
            case "/confirmation/check":
                checkCode(ex, p);
                break;
            case "/confirmation/send":
                sendCode(ex, p);
                break;
            case "/forgot/send":
                resetPassword(ex, p);
                break;
            case "/log/items":
                log(ex, p);
                break;
            case "/device/register":
            case "/device/linkuser":
            case "/device/notification":
            case "/device/get_notification":
                device(ex, route.substring("/device/".length()), p);
                break;
            case "/user/authorize_facebook":
            case "/user/authorize_twitter":
                authorizeSocial(ex, route.endsWith("facebook"), p);
                break;
            case "/schedule/banner":
                json(ex, map("item", list(data.get("banners"), b -> map("id", b.get("id").asText(), "title",
                        b.get("title").asText(), "image", abs(b.get("image").asText())))));
                break;
            case "/ads/items":
                json(ex, map("item", list(data.get("ads"), a -> map("title", a.get("title").asText(), "description",
                        a.get("description").asText(), "zone_id", a.get("zone_id").asText()))));
                break;
            case "/top_menu/items":
                json(ex, map("item", list(data.get("top_menu"), m -> map("title", m.get("title").asText(), "link",
                        abs(m.get("link").asText())))));
                break;
            case "/dataoption/all":
                if (!"1".equals(p.get("data"))) {
                    notFound(ex, "No such option list");
                    break;
                }
                List<Object> cities = new ArrayList<>();
                for (JsonNode c : data.get("cities")) {
                    cities.add(map("id", String.valueOf(cities.size() + 1), "name", c.asText()));
                }
                json(ex, map("item", cities));
                break;
            case "/netapps/program":
                json(ex, map("item", list(data.get("program_menus"), m -> map("flag", m.get("flag").asInt(), "name",
                        m.get("name").asText(), "thumb", abs(m.get("thumb").asText()), "items", list(m.get("programs"), id -> {
                            JsonNode program = program(id.asText());
                            return map("id", id.asText(), "name", program.get("name").asText(), "thumb", abs(program.get("thumb").asText()));
                        })))));
                break;
            case "/netapps/about":
                about(ex);
                break;
            case "/staticpage/items": {
                JsonNode page = data.get("static_pages").get(String.valueOf(p.get("id")));
                if (page == null) {
                    notFound(ex, "No such page");
                } else {
                    json(ex, map("item", List.of(map("id", p.get("id"), "title", page.get("title").asText(), "content",
                            page.get("content").asText()))));
                }
                break;
            }
            case "/schedule/items": {
                JsonNode day = data.get("schedule").get(String.valueOf(p.get("day")));
                if (day == null) {
                    notFound(ex, "Days run from 1 (Monday) to 7 (Sunday)");
                } else {
                    json(ex, map("item", list(day, s -> map("time", s.asText().substring(0, 5), "program", s.asText().substring(6)))));
                }
                break;
            }
            case "/livetv/info": {
                JsonNode live = data.get("live_tv");
                Map<String, Object> result = map("recommended_usage", liveUsage != null ? liveUsage : live.get("recommended_usage").asText(), "youtube_id",
                        live.get("youtube_id").asText());
                live.fieldNames().forEachRemaining(k -> result.putIfAbsent(k, abs(live.get(k).asText())));
                json(ex, map("result", result));
                break;
            }
            default:
                notFound(ex, "No such address");
        }
    }

    private static <T> List<Object> list(JsonNode array, java.util.function.Function<JsonNode, T> each) {
        List<Object> out = new ArrayList<>();
        for (JsonNode n : array) {
            out.add(each.apply(n));
        }
        return out;
    }

    // ---- contents

    private static final Comparator<Item> NEWEST = Comparator.comparing((Item i) -> i.d.get("date").asText()).reversed();

    private static int likes(Item i) {
        return i.d.path("likes").asInt() + i.likers.size();
    }

    private static Item item(String id) {
        return items.stream().filter(i -> i.d.get("id").asText().equals(id)).findFirst().orElse(null);
    }

    private static Map<String, Object> content(Item i) {
        JsonNode d = i.d;
        String id = d.get("id").asText();
        String image = abs(d.get("image").asText());
        Map<String, Object> video;
        if ("Picture".equals(d.get("type").asText())) {
            video = map("youtube", null, "144", image, "360", image, "urlDefault", image);
        } else {
            // This stub hands out /media/<id>/ addresses for the 144, 360 and default videos, but
            // handle serves no /media/ path. Fetching one gets the 404 "No such address" answer,
            // so these addresses lead to no video file here.
            String media = base + "/media/" + id + "/";
            video = map("youtube", d.has("youtube") ? "vnd.youtube:" + d.get("youtube").asText() : null, "144", media + "144.mp4",
                    "360", media + "360.mp4", "urlDefault", media + "default.mp4");
        }
        long commentCount = comments.stream().filter(c -> c.content.equals(id)).count();
        return map("id", id, "title", d.get("title").asText(), "type", d.get("type").asText(), "image", image,
                "publish_date", d.get("date").asText(), "duration", d.has("duration") ? d.get("duration").asText() : null,
                "video", video, "total_view", String.valueOf(i.views), "total_like", String.valueOf(likes(i)),
                "total_comment", String.valueOf(commentCount), "resume", d.path("resume").asText());
    }

    private static void contents(HttpExchange ex, Map<String, String> p, List<Item> matches) throws IOException {
        int offset = Math.max(0, intParam(p, "offset", 0));
        int limit = Math.max(0, intParam(p, "limit", 10));
        List<Object> page = matches.stream().skip(offset).limit(limit).map(ApiServer::content).collect(Collectors.toList());
        json(ex, map("count", String.valueOf(matches.size()), "item", page));
    }

    /** One item, counted as a view, with its comments and up to five related items (same category, else same type). */
    private static void detail(HttpExchange ex, String id) throws IOException {
        Item item = item(id);
        if (item == null) {
            notFound(ex, "No such content");
            return;
        }
        item.views++;
        String category = item.d.path("category").asText();
        List<Item> related = items.stream().filter(i -> i != item && category.equals(i.d.path("category").asText()))
                .sorted(NEWEST).collect(Collectors.toList());
        if (related.isEmpty()) {
            related = items.stream().filter(i -> i != item && i.d.get("type").equals(item.d.get("type"))).sorted(NEWEST)
                    .collect(Collectors.toList());
        }
        Map<String, Object> content = content(item);
        content.put("related_content", related.stream().limit(5).map(ApiServer::content).collect(Collectors.toList()));
        content.put("comments", commentTree(id, 0));
        json(ex, map("count", "1", "item", List.of(content)));
    }

    // ---- comments, likes and reports

    private static Comment addComment(String content, int parent, int member, String text, String date) {
        Comment c = new Comment();
        c.id = comments.size() + 1;
        c.content = content;
        c.parent = parent;
        c.member = member;
        c.text = text;
        c.date = date;
        comments.add(c);
        return c;
    }

    /** The comments of a content under one parent (0: the top level, newest first; replies oldest first). */
    private static List<Object> commentTree(String content, int parent) {
        Comparator<Comment> order = Comparator.comparingInt(c -> c.id);
        List<Object> out = new ArrayList<>();
        comments.stream().filter(c -> c.content.equals(content) && c.parent == parent)
                .sorted(parent == 0 ? order.reversed() : order).forEach(c -> {
                    Account a = accounts.get(c.member);
                    out.add(map("id", String.valueOf(c.id), "comment", c.text, "publish_date", c.date, "member",
                            map("id", String.valueOf(c.member), "name", displayName(a), "picture", abs(a.image)),
                            "comments", commentTree(content, c.id)));
                });
        return out;
    }

    private static String displayName(Account a) {
        return a.name.isEmpty() ? a.email.substring(0, a.email.indexOf('@')) : a.name;
    }

    private static void postComment(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = accounts.get(intParam(p, "member_id", 0));
        String text = p.getOrDefault("comments", "").trim();
        int parent = intParam(p, "parent_id", 0);
        String status;
        if (a == null || !a.active) {
            status = "Please sign in to comment";
        } else if (item(p.get("article_id")) == null) {
            status = "This content no longer exists";
        } else if (text.isEmpty()) {
            status = "Your comment is empty";
        } else if (parent != 0 && (parent > comments.size() || !comments.get(parent - 1).content.equals(p.get("article_id")))) {
            status = "The comment you reply to does not exist";
        } else {
            addComment(p.get("article_id"), parent, a.id, text, now());
            status = parent == 0 ? "Your comment has been posted" : "Your reply has been posted";
        }
        json(ex, map("status", status));
    }

    private static void log(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = accounts.get(intParam(p, "member_id", 0));
        String activity = p.getOrDefault("activity", "");
        if (a == null) {
            json(ex, map("status", "Please sign in first", "mode", 0));
        } else if (activity.equals("6")) {
            Item item = item(p.get("item_id"));
            if (item == null) {
                json(ex, map("status", "This content no longer exists", "mode", 0));
            } else if (item.likers.add(a.id)) {
                json(ex, map("status", "You like this", "mode", 1));
            } else {
                json(ex, map("status", "You already like this", "mode", 0));
            }
        } else if (activity.equals("43")) {
            reports.add(new String[] {String.valueOf(a.id), p.get("item_id"), p.get("abuse"), now()});
            json(ex, map("status", "Thank you, your report has been sent"));
        } else {
            json(ex, map("status", "Unknown activity " + activity, "mode", 0));
        }
    }

    // ---- accounts

    private static Account byEmail(String email) {
        return accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(String.valueOf(email).trim())).findFirst().orElse(null);
    }

    private static String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return token;
    }

    private static Map<String, Object> userFlags(Account a) {
        return map("id", a.id, "email", a.email, "activate", a.active ? 1 : 0, "have_phone", a.phone.isEmpty() ? 0 : 1);
    }

    private static void login(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = byEmail(p.get("email"));
        if (a == null) {
            json(ex, map("success", 0, "status", "No account is registered with this email"));
        } else if (!a.password.equals(p.get("password"))) {
            json(ex, map("success", 0, "status", "The password you entered is wrong"));
        } else {
            json(ex, map("success", 1, "item", List.of(map("id", a.id, "name", a.name.isEmpty() ? a.email : a.name,
                    "token", newToken(a), "activate", a.active ? 1 : 0, "have_phone", a.phone.isEmpty() ? 0 : 1))));
        }
    }

    private static void signUp(HttpExchange ex, Map<String, String> p) throws IOException {
        String email = p.getOrDefault("email", "").trim();
        String error = null;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "Please enter a valid email address";
        } else if (byEmail(email) != null) {
            error = "This email is already registered";
        } else if (p.getOrDefault("password", "").isEmpty()) {
            error = "Please enter a password";
        }
        if (error != null) {
            json(ex, map("status", 0, "result", map("error_message", error)));
            return;
        }
        Account a = new Account();
        a.id = accounts.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        a.email = email;
        a.password = p.get("password");
        a.phone = p.getOrDefault("phone", "").trim();
        if (!a.phone.isEmpty()) {
            // Sign-up with a phone makes a confirmation code that is only stored, not texted.
            // confirmationCode is the one way to learn it, and checkCode must get that exact code
            // to activate the account.
            a.code = a.lastCode = newCode();
        }
        accounts.put(a.id, a);
        json(ex, map("status", 1, "result", map("token", newToken(a), "user", userFlags(a))));
    }

    private static void checkCode(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = accounts.get(intParam(p, "memberid", 0));
        if (a != null && a.code != null && a.code.equals(String.valueOf(p.get("code")).trim())) {
            a.active = true;
            a.code = null;
            json(ex, map("status", 1));
        } else {
            json(ex, map("status", 0, "result", map("error_message", a == null ? "No such member" : "The confirmation code is wrong")));
        }
    }

    private static void sendCode(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = accounts.get(intParam(p, "memberid", 0));
        if (a == null || a.active || a.phone.isEmpty()) {
            json(ex, map("status", 0, "result", map("error_message", a == null ? "No such member"
                    : a.active ? "This account is already confirmed" : "Please enter your phone number first")));
        } else {
            // No SMS is sent here. The new code replaces the one in code, so an earlier code stops
            // passing checkCode once a resend is asked for.
            a.code = a.lastCode = newCode();
            json(ex, map("status", 1));
        }
    }

    /** The e-mail carries a new password; the answer's status is the text the caller shows. */
    private static void resetPassword(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = byEmail(p.get("email"));
        if (a == null) {
            json(ex, map("status", "No account is registered with this email"));
        } else {
            // The status text says a new password went out by e-mail, but this stub sends nothing.
            // The new password becomes both the login password and lastCode, so a test reads it
            // with confirmationCode before signing in again.
            a.password = a.lastCode = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
            json(ex, map("status", "A new password has been sent to " + a.email));
        }
    }

    private static void changePhone(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = accounts.get(intParam(p, "memberid", 0));
        String phone = p.getOrDefault("phone", "").trim();
        if (a == null || !phone.matches("\\+?\\d{6,}")) {
            json(ex, map("status", 0, "result", map("error_message", a == null ? "No such member" : "Please enter a valid phone number")));
        } else {
            a.phone = phone;
            if (!a.active) {
                // For an unconfirmed account, changing the phone makes a fresh code, but no SMS is
                // sent. A confirmed account only gets the new number.
                a.code = a.lastCode = newCode();
            }
            json(ex, map("status", 1, "result", map("error_message", a.active ? "Your phone number has been changed"
                    : "A confirmation code has been sent to " + phone)));
        }
    }

    /** Creates or updates a profile; the birthday arrives day-month-year and is kept year-month-day. */
    private static void updateProfile(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = accounts.get(intParam(p, "id", 0));
        String message;
        if (a == null) {
            message = "No such member";
        } else {
            a.name = p.getOrDefault("username", a.name);
            a.address = p.getOrDefault("address", a.address);
            a.gender = p.getOrDefault("gender", a.gender);
            a.phone = p.getOrDefault("phone", a.phone);
            if (p.containsKey("email") && (byEmail(p.get("email")) == null || byEmail(p.get("email")) == a)) {
                a.email = p.get("email").trim();
            }
            String[] date = p.getOrDefault("birthday", "").split("-");
            if (date.length == 3) {
                a.birthday = String.format("%04d-%02d-%02d", Integer.parseInt(date[2]), Integer.parseInt(date[1]), Integer.parseInt(date[0]));
            }
            message = "Your profile has been saved";
        }
        json(ex, map("item", List.of(map("message", message))));
    }

    private static void uploadPhoto(HttpExchange ex, Map<String, String> p) throws IOException {
        Account a = accounts.get(intParam(p, "id", 0));
        if (a == null || p.get("image") == null) {
            json(ex, map("status", 0, "message", a == null ? "No such member" : "No image"));
            return;
        }
        String path = "/images/user/" + a.id + "/" + (photos.size() + 1) + ".jpg";
        photos.put(path, p.get("image").getBytes(StandardCharsets.ISO_8859_1));
        a.image = path;
        json(ex, map("status", 1, "image_user", abs(path)));
    }

    /** Facebook: the account of the access token, made on its first use. Twitter: of an access token TwitterOAuth gave. */
    private static void authorizeSocial(HttpExchange ex, boolean facebook, Map<String, String> p) throws IOException {
        String key;
        String name;
        if (facebook) {
            String token = p.getOrDefault("access_token", "");
            // Any non-empty Facebook access token is accepted as it is, with no call to Facebook
            // to check it. Each distinct token string gets its own account on first use, and later
            // calls with the same token return that same account with a new API token.
            key = token.isEmpty() ? null : "fb:" + token;
            name = "";
        } else {
            // Twitter sign-in is accepted only for a token pair that the TwitterOAuth stub itself
            // issued. A pair it does not know gives null and the "not accepted" answer.
            String[] user = TwitterOAuth.user(p.get("oauth_token"), p.get("oauth_token_secret"));
            key = user == null ? null : "tw:" + user[0];
            name = user == null ? null : user[1];
        }
        if (key == null) {
            json(ex, map("status", 0, "result", map("error_message", "The sign-in was not accepted")));
            return;
        }
        Account a = accounts.get(socialAccounts.get(key));
        if (a == null) {
            a = new Account();
            a.id = accounts.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            a.email = (facebook ? "facebook" + a.id : name) + "@users.example.com";
            a.password = UUID.randomUUID().toString();
            a.name = name;
            a.active = true;
            accounts.put(a.id, a);
            socialAccounts.put(key, a.id);
        }
        json(ex, map("status", 1, "result", map("token", newToken(a), "user", userFlags(a))));
    }

    // ---- devices

    private static void device(HttpExchange ex, String action, Map<String, String> p) throws IOException {
        String id = p.get("deviceid");
        Device d = devices.get(id);
        if (id == null || id.isEmpty()) {
            json(ex, map("error", "deviceid is required"));
        } else if (action.equals("register")) {
            devices.computeIfAbsent(id, k -> new Device()).platform = p.get("platform");
            json(ex, map("status", 1));
        } else if (d == null) {
            json(ex, map("status", 0, "enabled", "0", "error", "This device is not registered"));
        } else if (action.equals("linkuser")) {
            Account a = accounts.get(intParam(p, "userid", 0));
            d.user = a == null ? null : a.id;
            json(ex, map("status", a == null ? 0 : 1));
        } else if (action.equals("notification")) {
            d.enabled = "1".equals(p.get("enabled")) ? "1" : "0";
            json(ex, map("status", 1));
        } else {
            json(ex, map("status", 1, "enabled", d.enabled));
        }
    }

    // ---- programs and about

    private static JsonNode program(String id) {
        for (JsonNode n : data.get("programs")) {
            if (n.get("id").asText().equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** A program with its credits and its latest episodes: the contents of its category. */
    private static void programDetail(HttpExchange ex, String id, int episodeLimit) throws IOException {
        JsonNode program = program(id);
        if (program == null) {
            notFound(ex, "No such program");
            return;
        }
        Map<String, Object> episodes = null;
        if (program.has("category")) {
            String category = program.get("category").asText();
            episodes = map("id", category, "items", items.stream().filter(i -> category.equals(i.d.path("category").asText()))
                    .sorted(NEWEST).limit(episodeLimit).map(i -> {
                        Map<String, Object> c = content(i);
                        return map("id", c.get("id"), "title", c.get("title"), "thumbnail", c.get("image"), "publish_date",
                                c.get("publish_date"), "duration", c.get("duration"), "url", ((Map<?, ?>) c.get("video")).get("urlDefault"));
                    }).collect(Collectors.toList()));
        }
        json(ex, map("item", List.of(map("id", id, "title", program.get("name").asText(), "about", program.get("about").asText(),
                "thumbnail", abs(program.get("thumb").asText()), "credits", program.has("credits") ? list(program.get("credits"),
                        c -> map("role", c.get("role").asText(), "name", c.get("name").asText())) : null, "episodes", episodes))));
    }

    private static void about(HttpExchange ex) throws IOException {
        JsonNode about = data.get("about");
        java.util.function.Function<JsonNode, Object> video = v -> map("title", v.get("title").asText(), "image",
                abs(v.get("image").asText()), "video", map("youtube", v.get("youtube").asText()));
        json(ex, map("item", List.of(map("about", map("content", about.get("content").asText()), "founders",
                video.apply(about.get("founders")), "company_profile", video.apply(about.get("company_profile")),
                "milestones", map("history", list(about.get("history"), h -> map("year", h.get(0).asText(), "description",
                        h.get(1).asText())))))));
    }

    // ---- pictures

    /** A PNG of the asked size (at most 320 square): an uploaded photo scaled down, else a colour drawn from src. */
    private static void image(HttpExchange ex, String src, String w, String h) throws IOException {
        // Unless src names a photo uploaded to this stub, the picture is one flat colour taken
        // from the path's hash rather than the source image scaled down. The same path always
        // gives the same colour.
        String path = src != null && base != null && src.startsWith(base) ? src.substring(base.length()) : String.valueOf(src);
        BufferedImage photo = photos.containsKey(path) ? ImageIO.read(new ByteArrayInputStream(photos.get(path))) : null;
        int width = size(w, 160);
        int height = size(h, photo != null ? width * photo.getHeight() / photo.getWidth() : width * 9 / 16);
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        int colour = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = photo == null ? colour
                        : photo.getRGB(x * photo.getWidth() / width, y * photo.getHeight() / height);
            }
        }
        out.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static int size(String value, int otherwise) {
        try {
            return Math.max(1, Math.min(320, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return Math.max(1, Math.min(320, otherwise));
        }
    }
}
