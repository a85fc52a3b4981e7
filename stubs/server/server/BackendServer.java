// The backend replacement (stubs/server): an in-memory HTTP server on loopback standing in for the app's own backend.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: an in-memory HTTP server on loopback, seeded from seed.json beside it,
 * answering the app's form POSTs with the JSON that ParserUtility reads and serving the files chapters name.
 */
public class BackendServer {
    static class Book { int id, category, views; String title, author, publisher, description, created, updated; double price; transient List<Chapter> chapters = new ArrayList<>(); }
    static class Chapter { int id, type, index; transient Book book; String title, description = "", time, src = "", html = ""; boolean preview; transient List<Quote> quotes = new ArrayList<>(); }
    static class Quote { int id, index; Chapter chapter; String content; }
    static class User { int id, avatarVersion; String email, password, fullName, phone; byte[] avatar; long paidUntil; }
    static class Mark { User user; Chapter chapter; int index; String time; }
    static class Order { User user; Book book; int quantity; double price; String time; }
    static class Comment { int id, status; Chapter chapter; String name, content; long datetime; }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String base;
    private final JsonObject seed;
    private final int pageSize;
    private final long subscriptionMillis;
    private boolean subscriptionMode;
    private final List<Book> books = new ArrayList<>();
    private final Map<Integer, Chapter> chapters = new HashMap<>();
    private final Map<Integer, Quote> quotes = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Mark> marks = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Map<String, String>> tokens = new HashMap<>();
    private final Set<String> grants = new HashSet<>(), codes = new HashSet<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // All state is rebuilt in memory from seed.json each time a server is built, with {base}
        // replaced by this server's own address, so nothing outlives stop().
        seed = JsonParser.parseString(new String(Assets.text("seed.json"), StandardCharsets.UTF_8).replace("{base}", base)).getAsJsonObject();
        pageSize = seed.get("pageSize").getAsInt();
        subscriptionMillis = seed.get("subscriptionDays").getAsLong() * 86400000L;
        subscriptionMode = seed.get("subscription").getAsBoolean();
        int chapterId = 0, quoteId = 0;
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject o = e.getAsJsonObject();
            Book b = GSON.fromJson(o, Book.class);
            // Book ids follow seed order from 1, and book(int) relies on this to read the list at
            // id - 1.
            b.id = books.size() + 1;
            Set<Integer> preview = new HashSet<>();
            for (JsonElement i : o.getAsJsonArray("preview")) preview.add(i.getAsInt());
            JsonArray set = seed.getAsJsonObject("sets").getAsJsonArray(str(o, "set"));
            for (int i = 0; i < set.size(); i++) {
                JsonObject s = set.get(i).getAsJsonObject();
                Chapter c = GSON.fromJson(s, Chapter.class);
                c.id = ++chapterId;
                c.book = b;
                c.index = i;
                c.preview = preview.contains(i);
                // Chapter times are made up from the book's updated time, one hour apart, with the
                // last chapter at that time; with 3 chapters, index 0 is two hours earlier.
                c.time = LocalDateTime.parse(b.updated, TIME).minusHours(set.size() - 1 - i).format(TIME);
                if (s.has("lines")) {
                    for (JsonElement q : s.getAsJsonArray("lines")) {
                        Quote quote = new Quote();
                        quote.id = ++quoteId;
                        quote.index = c.quotes.size();
                        quote.chapter = c;
                        quote.content = q.getAsString();
                        c.quotes.add(quote);
                        quotes.put(quote.id, quote);
                    }
                }
                b.chapters.add(c);
                chapters.put(c.id, c);
            }
            books.add(b);
        }
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer server = start(8765);
        if (args.length > 0 && args[0].equals("subscription")) server.setSubscriptionMode(true);
        System.out.println("Backend on " + server.base + " (subscription mode " + server.subscriptionMode + ")");
    }

    // ---- test hooks ----

    public synchronized void setSubscriptionMode(boolean on) {
        subscriptionMode = on;
    }

    /** The next visit of the subscription payment page for this e-mail ("" before registering) pays. */
    public synchronized void grantSubscription(String email) {
        grants.add(email == null ? "" : email.trim().toLowerCase());
    }

    public synchronized List<Map<String, String>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized Map<String, Map<String, String>> getTokens() {
        return new HashMap<>(tokens);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Object reply;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            // A single lock covers every route, because the cached pool's handler threads share
            // the unsynchronised lists and maps.
            synchronized (this) {
                reply = route(path, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error("Server error: " + e);
        }
        int code = 200;
        byte[] body = new byte[0];
        String type = "application/json; charset=utf-8";
        if (reply instanceof JsonObject json) {
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        } else if (reply instanceof String html) {
            body = html.getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (reply instanceof URI location) {
            code = 302;
            ex.getResponseHeaders().set("Location", location.toString());
        } else if (reply instanceof byte[] file) {
            body = file;
            type = Map.of("png", "image/png", "jpg", "image/jpeg", "pdf", "application/pdf", "epub", "application/epub+zip",
                    "zip", "application/zip", "wav", "audio/wav").getOrDefault(path.substring(path.lastIndexOf('.') + 1), "application/octet-stream");
        } else {
            code = 404;
            body = error("Not found: " + path).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        // -1 tells HttpServer there is no body, as with a 302 redirect.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private Object route(String path, Map<String, String> p) throws IOException {
        if (path.startsWith("api/")) return api(path.substring(4), p);
        if (path.startsWith("files/")) return file(path.substring(6));
        if (path.startsWith("page/")) return page(path.substring(5));
        String email = p.getOrDefault("email", "").trim().toLowerCase();
        User u = byEmail(email);
        switch (path) {
            case "subscription":
                return html("Subscription", "<p>Monthly subscription" + (email.isEmpty() ? "" : " for " + Assets.esc(email)) + ": "
                        + seed.get("subscriptionDays").getAsInt() + " days of reading.</p>"
                        + (u != null && u.paidUntil > now() ? "<p>Your subscription is running.</p>" : "")
                        + "<p><a id=\"pay\" href=\"" + base + "subscription/pay?email=" + enc(email) + "\">Subscribe</a></p>");
            case "subscription/pay":
                // No payment provider is called: a visit pays only if grantSubscription queued
                // this e-mail, and each grant is used once.
                if (!grants.remove(email)) {
                    return html("Payment not completed", "<p>No payment was made, so no subscription was bought.</p><p><a href=\""
                            + base + "subscription?email=" + enc(email) + "\">Back</a></p>");
                }
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                if (u != null) {
                    // Paying while a subscription still runs extends it from its current end, not
                    // from now; with no registered user, the code is kept for register to spend.
                    u.paidUntil = Math.max(u.paidUntil, now()) + subscriptionMillis;
                } else {
                    codes.add(code);
                }
                return URI.create(base + "subscription_success?code=" + code);
            case "subscription_success":
                return html("Subscription active", "<p>Thank you. Your subscription code is " + Assets.esc(p.getOrDefault("code", "")) + ".</p>");
            case "unsubscribe":
                if (u == null) return html("Unsubscribe", "<p>Unknown user.</p>");
                return html("Unsubscribe", "<p>" + (u.paidUntil > now() ? "Your subscription is running." : "You have no running subscription.")
                        + "</p><p><a id=\"confirm\" href=\"" + base + "unsubscribe/confirm?email=" + enc(email) + "\">Cancel my subscription</a></p>");
            case "unsubscribe/confirm":
                if (u == null) return html("Unsubscribe", "<p>Unknown user.</p>");
                u.paidUntil = 0;
                return html("Subscription cancelled", "<p>Your subscription has ended.</p>");
            default:
                return null;
        }
    }

    private JsonObject api(String name, Map<String, String> p) {
        User u = user(p.get("user_id"));
        Book b = book(num(p.get("book_id")));
        Chapter c = chapters.get(num(p.get("chapter_id")));
        JsonObject r;
        switch (name) {
            case "setting":
                r = ok("Subscription mode is " + (subscriptionMode ? "on" : "off"));
                r.addProperty("is_subscription", subscriptionMode ? "1" : "0");
                return r;
            case "login": {
                User l = byEmail(p.get("email"));
                if (l == null) return error("Unknown user");
                if (!l.password.equals(p.get("password"))) return error("Wrong password");
                return userReply("Logged in", l);
            }
            case "register": {
                String email = p.getOrDefault("email", "").trim();
                String code = p.getOrDefault("code", "");
                if (!email.matches("[^@\\s]+@[^@\\s]+")) return error("Invalid e-mail");
                if (byEmail(email) != null) return error("E-mail already used");
                if (p.getOrDefault("password", "").isEmpty()) return error("Password is empty");
                // A code from subscription/pay is spent here and gives the new user one
                // subscription period.
                if (!code.isEmpty() && !codes.remove(code)) return error("Unknown subscription code");
                User n = new User();
                // User ids are list positions from 1, which user(String) reverses, so users are
                // never removed.
                n.id = users.size() + 1;
                n.email = email;
                n.password = p.get("password");
                n.fullName = p.getOrDefault("full_name", "");
                n.phone = p.getOrDefault("phone", "");
                if (!code.isEmpty()) n.paidUntil = now() + subscriptionMillis;
                if (!setAvatar(n, p.get("avatar"))) return error("Bad avatar image");
                users.add(n);
                return userReply("Registered", n);
            }
            case "updateProfile":
                if (u == null) return error("Unknown user");
                if (!u.password.equals(p.get("password"))) return error("Wrong password");
                if (p.getOrDefault("full_name", "").isEmpty()) return error("Name is empty");
                if (!setAvatar(u, p.get("avatar"))) return error("Bad avatar image");
                u.fullName = p.get("full_name");
                u.phone = p.getOrDefault("phone", u.phone);
                return userReply("Profile updated", u);
            case "changePassword":
                if (u == null) return error("Unknown user");
                if (!u.password.equals(p.get("old_password"))) return error("Wrong password");
                if (p.getOrDefault("new_password", "").isEmpty()) return error("New password is empty");
                u.password = p.get("new_password");
                return ok("Password changed");
            case "checkDevice": {
                User d = byEmail(p.get("email"));
                if (d == null) return error("Unknown user");
                r = ok(expired(d).equals("1") ? "Subscription expired" : "Subscription running");
                r.addProperty("isExpired", expired(d));
                r.addProperty("linkUnSubscribe", base + "unsubscribe?email=" + enc(d.email));
                return r;
            }
            case "feedback":
                if (p.getOrDefault("email", "").isEmpty() || p.getOrDefault("content", "").isEmpty()) return error("E-mail and content are needed");
                feedback.add(Map.of("name", p.getOrDefault("name", ""), "email", p.get("email"), "subject", p.getOrDefault("subject", ""), "content", p.get("content")));
                return ok("Feedback received");
            case "token":
                if (p.getOrDefault("registration_id", "").isEmpty()) return error("No token");
                tokens.put(p.getOrDefault("device_id", ""), new HashMap<>(p));
                return ok("Token stored");
            case "lastChapters":
                return books("Last chapters", Comparator.comparing((Book x) -> last(x).time).reversed(), p, u);
            case "newBooks":
                return books("New books", Comparator.comparing((Book x) -> x.created).reversed(), p, u);
            case "topViewed":
                return books("Top viewed", Comparator.comparingInt((Book x) -> -x.views), p, u);
            case "books":
                return books("All books", Comparator.comparing((Book x) -> x.title), p, u);
            case "myOrder":
                if (u == null) return error("Unknown user");
                return list("My orders", orders.stream().filter(o -> o.user == u).map(o -> o.book).distinct().toList(), p, x -> bookJson(x, u));
            case "categories": {
                JsonArray all = seed.getAsJsonArray("categories").deepCopy();
                for (JsonElement e : all) e.getAsJsonObject().addProperty("status", 1);
                r = ok("Categories");
                r.add("data", all);
                return r;
            }
            case "booksByCategory": {
                int id = num(p.get("category_id"));
                if (category(id) == null) return error("Unknown category");
                return list("Books of " + category(id), books.stream().filter(x -> x.category == id).sorted(Comparator.comparing((Book x) -> x.title)).toList(), p, x -> bookJson(x, u));
            }
            case "search": {
                String key = p.getOrDefault("keyword", "").trim().toLowerCase();
                if (key.isEmpty()) return error("Keyword is empty");
                return list("Search", books.stream().filter(x -> (x.title + "\n" + x.author + "\n" + x.description).toLowerCase().contains(key)).toList(), p, x -> bookJson(x, u));
            }
            case "overview": {
                if (b == null) return error("Unknown book");
                JsonObject o = bookJson(b, u);
                o.addProperty("category", category(b.category));
                o.addProperty("view", "" + b.views);
                r = ok("Overview");
                r.add("data", o);
                return r;
            }
            case "countView":
                if (b == null) return error("Unknown book");
                b.views++;
                r = ok("Views: " + b.views);
                r.addProperty("view", b.views);
                return r;
            case "chapters":
                if (b == null) return error("Unknown book");
                return list("Chapters", b.chapters, p, x -> chapterJson(x, u));
            case "quotes":
                if (c == null) return error("Unknown chapter");
                return list("Quotes", c.quotes, p, this::quoteJson);
            case "bookmarks":
                if (u == null) return error("Unknown user");
                return list("Bookmarks", marks.stream().filter(m -> m.user == u).toList(), p, m -> {
                    JsonObject j = bookJson(m.chapter.book, u);
                    j.add("last chapter", chapterRef(m.chapter, m.chapter.index, m.index, m.time));
                    return j;
                });
            case "bookmark": {
                if (u == null) return error("Unknown user");
                if (c == null || (b != null && c.book != b)) return error("Unknown chapter");
                Mark m = mark(u, c);
                if (m != null) {
                    marks.remove(m);
                    return ok("Bookmark removed");
                }
                m = new Mark();
                m.user = u;
                m.chapter = c;
                m.index = Math.max(num(p.get("chapter_index")), 0);
                m.time = nowText();
                marks.add(0, m);
                return ok("Bookmark added");
            }
            case "order": {
                if (u == null) return error("Unknown user");
                if (b == null) return error("Unknown book");
                Order n = new Order();
                n.quantity = num(p.get("quantity"));
                try {
                    n.price = Double.parseDouble(p.getOrDefault("price", ""));
                } catch (NumberFormatException e) {
                    return error("Bad price");
                }
                if (n.quantity < 1) return error("Bad quantity");
                if (Math.abs(n.price - b.price) > 0.005) return error("Price does not match");
                n.user = u;
                n.book = b;
                n.time = nowText();
                orders.add(0, n);
                return ok("Order saved");
            }
            case "comments":
                if (c == null) return error("Unknown chapter");
                return list("Comments", comments.stream().filter(x -> x.chapter == c).toList(), p, this::commentJson);
            case "addComment": {
                Chapter on = chapters.get(num(p.get("chapterId")));
                String who = p.getOrDefault("name", "").isEmpty() && u != null ? u.fullName : p.getOrDefault("name", "");
                if (on == null) return error("Unknown chapter");
                if (p.getOrDefault("content", "").trim().isEmpty()) return error("Comment is empty");
                if (who.isEmpty()) return error("Name is empty");
                Comment n = new Comment();
                n.id = comments.size() + 1;
                n.chapter = on;
                n.name = who;
                n.content = p.get("content");
                n.status = Math.max(num(p.get("status")), 0);
                n.datetime = now();
                comments.add(0, n);
                r = ok("Comment added");
                r.add("data", commentJson(n));
                return r;
            }
            default:
                return null;
        }
    }

    // ---- JSON ----

    private static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "SUCCESS");
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject error(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "ERROR");
        r.addProperty("message", message);
        return r;
    }

    private <T> JsonObject list(String message, List<T> items, Map<String, String> p, Function<T, JsonElement> f) {
        int page = Math.max(num(p.get("page")), 0), size = items.size();
        // Page 0, or a missing page, returns everything as one page. Otherwise page n holds items
        // (n-1)*pageSize up to n*pageSize: with pageSize 10 and 23 items, page 3 has 3 items and
        // allpage is 3, and a page past the end is empty.
        List<T> slice = page == 0 ? items : items.subList(Math.min((page - 1) * pageSize, size), Math.min(page * pageSize, size));
        JsonObject r = ok(message);
        r.addProperty("allpage", page == 0 ? 1 : (size + pageSize - 1) / pageSize);
        JsonArray data = new JsonArray();
        for (T t : slice) data.add(f.apply(t));
        r.add("data", data);
        return r;
    }

    private JsonObject books(String message, Comparator<Book> order, Map<String, String> p, User u) {
        // Ties fall back to book id, so the order of the list stays stable.
        return list(message, books.stream().sorted(order.thenComparingInt(x -> x.id)).toList(), p, x -> bookJson(x, u));
    }

    private JsonObject userReply(String message, User u) {
        JsonObject d = new JsonObject();
        d.addProperty("id", "" + u.id);
        d.addProperty("full_name", u.fullName);
        d.addProperty("email", u.email);
        d.addProperty("avatar", u.avatar == null ? "" : base + "files/avatar" + u.id + "_" + u.avatarVersion + ".jpg");
        d.addProperty("phone", u.phone);
        d.addProperty("isExpired", expired(u));
        JsonObject r = ok(message);
        r.add("data", d);
        return r;
    }

    private JsonObject bookJson(Book b, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "" + b.id);
        o.addProperty("title", b.title);
        o.addProperty("author", b.author);
        o.addProperty("publisher", b.publisher);
        o.addProperty("image", base + "files/cover" + b.id + ".png");
        o.addProperty("description", b.description);
        o.addProperty("price", b.price);
        o.addProperty("isPurchased", u != null && orders.stream().anyMatch(x -> x.user == u && x.book == b) ? 1 : 0);
        // Marks are added at the front, so the first match is the newest mark on this book.
        Mark m = marks.stream().filter(x -> x.user == u && x.chapter.book == b).findFirst().orElse(null);
        o.add("last chapter", chapterRef(last(b), m == null ? 0 : m.chapter.index, m == null ? 0 : m.index, null));
        return o;
    }

    private JsonObject chapterRef(Chapter c, int bookMarkIndex, int chapterIndex, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("chapter_id", c.id);
        o.addProperty("bookId", c.book.id);
        o.addProperty("title_chapter", c.title);
        o.addProperty("bookMarkIndex", bookMarkIndex);
        o.addProperty("image_chapter", base + "files/ch" + c.id + ".png");
        o.addProperty("type_chapter", c.type);
        o.addProperty("time", time == null ? c.time : time);
        o.addProperty("chapterIndex", chapterIndex);
        o.addProperty("attachment", attachment(c));
        o.addProperty("is_preview", c.preview ? 1 : 0);
        return o;
    }

    private JsonObject chapterJson(Chapter c, User u) {
        Mark m = mark(u, c);
        JsonObject o = new JsonObject();
        o.addProperty("id", "" + c.id);
        o.addProperty("bookId", "" + c.book.id);
        o.addProperty("title", c.title);
        o.addProperty("bookMarkIndex", "" + (m == null ? 0 : m.index));
        o.addProperty("type", c.type);
        o.addProperty("attachment", attachment(c));
        o.addProperty("description", c.description);
        o.addProperty("is_preview", c.preview ? 1 : 0);
        return o;
    }

    private JsonObject quoteJson(Quote q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", "" + q.id);
        o.addProperty("quoteIndex", "" + q.index);
        o.addProperty("content", q.content);
        o.addProperty("chapterId", "" + q.chapter.id);
        o.addProperty("image", q.chapter.type == 7 ? base + "files/q" + q.id + ".png" : "");
        return o;
    }

    private JsonObject commentJson(Comment n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("chapterId", n.chapter.id);
        o.addProperty("bookId", n.chapter.book.id);
        o.addProperty("name", n.name);
        o.addProperty("content", n.content);
        o.addProperty("datetime", n.datetime);
        o.addProperty("status", n.status);
        return o;
    }

    /** What a chapter of each type points at. */
    private String attachment(Chapter c) {
        String file = base + "files/ch" + c.id;
        return switch (c.type) {
            case 1 -> file + ".pdf";
            case 2 -> file + ".epub";
            case 3, 4, 5 -> file + ".wav";
            case 6 -> "<iframe width=560 height=315 src='" + base + "page/ch" + c.id + "' frameborder='0'></iframe>";
            case 7 -> file + ".png";
            case 8 -> c.html;
            case 9, 10 -> base + "page/ch" + c.id;
            case 11 -> file + ".zip";
            default -> "";
        };
    }

    // ---- files and pages ----

    private byte[] file(String name) throws IOException {
        // File names are parsed on each request, as in ch12.pdf or avatar3_2.jpg. An avatar is
        // served only under its current version, so an old avatar URL gives 404.
        Matcher m = Pattern.compile("(cover|ch|q|avatar)(\\d+)(_\\d+)?\\.(\\w+)").matcher(name);
        if (!m.matches()) return null;
        int id = Integer.parseInt(m.group(2));
        String ext = m.group(4);
        switch (m.group(1)) {
            case "cover":
                return book(id) != null && ext.equals("png") ? Assets.png(Assets.COLORS[id % 8], 90, 120) : null;
            case "q":
                return quotes.containsKey(id) && ext.equals("png") ? Assets.png(Assets.COLORS[(id + 3) % 8], 160, 90) : null;
            case "avatar":
                User u = user("" + id);
                return u != null && ext.equals("jpg") && ("_" + u.avatarVersion).equals(m.group(3)) ? u.avatar : null;
            default:
                Chapter c = chapters.get(id);
                if (c == null) return null;
                if (ext.equals("png")) return Assets.png(Assets.COLORS[(id + 5) % 8], 160, 90);
                // A chapter file is served only under the exact name that attachment() gives for
                // its type, so ch5.pdf gives 404 for an EPUB chapter.
                if (!attachment(c).equals(base + "files/" + name)) return null;
                List<String> folder = new ArrayList<>();
                if (!c.src.isEmpty()) seed.getAsJsonObject("folders").getAsJsonArray(c.src).forEach(f -> folder.add(f.getAsString()));
                return switch (ext) {
                    case "pdf" -> Assets.pdf(List.of(List.of(c.book.title, c.title, "by " + c.book.author),
                            List.of(c.description, "Chapter " + (c.index + 1) + " of " + c.book.chapters.size())));
                    case "epub" -> Assets.epub(c.book.title + ": " + c.title, "book" + c.book.id + "-ch" + c.id, c.src, folder);
                    case "zip" -> Assets.html5(c.src, folder);
                    default -> Assets.wav(c.type == 4 ? 440 : 660);
                };
        }
    }

    private String page(String name) {
        if (name.equals("guide")) {
            StringBuilder list = new StringBuilder("<ul>");
            for (Book b : books) list.append("<li>").append(Assets.esc(b.title)).append(" (").append(Assets.esc(b.author)).append(")</li>");
            return html("Reading guide", list.append("</ul>").toString());
        }
        Chapter c = name.matches("ch\\d+") ? chapters.get(Integer.parseInt(name.substring(2))) : null;
        return c == null ? null : html(c.title, "<p><i>" + Assets.esc(c.book.title) + "</i></p><p>" + c.description + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Assets.esc(title) + "</title></head>"
                + "<body style=\"font-family:sans-serif\"><h2>" + Assets.esc(title) + "</h2>" + body + "</body></html>";
    }

    // ---- lookups ----

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /**
     * Null or non-numeric input gives -1, which no lookup accepts, so a missing id reads as
     * unknown.
     */
    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String nowText() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault()).format(TIME);
    }

    private Book book(int id) {
        return id >= 1 && id <= books.size() ? books.get(id - 1) : null;
    }

    private static Chapter last(Book b) {
        return b.chapters.get(b.chapters.size() - 1);
    }

    private String category(int id) {
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return str(e.getAsJsonObject(), "title");
        }
        return null;
    }

    private User user(String id) {
        int n = num(id);
        return n >= 1 && n <= users.size() ? users.get(n - 1) : null;
    }

    private User byEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private Mark mark(User u, Chapter c) {
        for (Mark m : marks) if (m.user == u && m.chapter == c) return m;
        return null;
    }

    private String expired(User u) {
        // Outside subscription mode no user is expired, whatever paidUntil holds.
        return subscriptionMode && u.paidUntil <= now() ? "1" : "0";
    }

    private boolean setAvatar(User u, String base64) {
        if (base64 == null || base64.isEmpty()) return true;
        try {
            u.avatar = Base64.getMimeDecoder().decode(base64);
            u.avatarVersion++;
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
