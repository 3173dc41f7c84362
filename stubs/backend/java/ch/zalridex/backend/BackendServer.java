/*
 * Stand-in of the app's server (stubs/backend), not part of the app: a small HTTP server on the
 * JDK's com.sun.net.httpserver with Gson, answering the routes of network.ApiService under
 * ".../Service.svc/" over the in-memory Store (seeded from data/backend-seed.json). It checks the
 * API-key header that the native stand-in stubs/devcreep names, takes the user token from the u
 * query parameter and answers errors in the ApiResponse shape (success, message, errorCode,
 * errorMessage, id). Uploaded images, placeholder images and webstamp PDFs are served under /files/.
 * In-process: BackendServer.start(0) (a free port); alone: main [port] (default 8080).
 */
package ch.zalridex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static ch.zalridex.backend.Store.id;
import static ch.zalridex.backend.Store.num;
import static ch.zalridex.backend.Store.str;

public class BackendServer {

    static final String PREFIX = "/Service.svc/";
    static final String KEY_HEADER = "x-zalridex-key";
    static final String KEY_VALUE = "local-development-key";
    /** Error codes the app reacts to: no address yet, and not enough balance. */
    static final long NO_ADDRESS = 125, NO_BALANCE = 432, CHANGED = 126;

    private static final int PUBLIC = 0, OPTIONAL = 1, USER = 2;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final Set<String> INTERNAL = new HashSet<>(Arrays.asList(
            "password", "wishlist", "recent", "google", "facebook"));
    private static final Set<String> PRIVATE = new HashSet<>(Arrays.asList("pointsBalance", "moneyBalance",
            "creditLimit", "email", "intercom", "freeGiftCount", "freeGiftExpiration"));
    private static final String[] ADDRESS = {"title", "firstName", "lastName", "street", "poBox", "careOf"};
    private static final String[] STATUS = {null, "ACTIVE", "PAUSED", "SOLD"};
    private static final Set<String> SEARCH_KEYS = new HashSet<>(Arrays.asList(
            "u", "category", "search", "searchFilters", "sort"));

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();

    private interface Handler {
        Object handle(Req r);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final int auth;
        final Handler handler;

        Route(String method, String path, int auth, Handler handler) {
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            while (m.find()) names.add(m.group(1));
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static class Req {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        JsonObject user;

        long id(String name) {
            try {
                return Long.parseLong(path.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(400, 400, "Not a number: " + path.get(name));
            }
        }

        String s(String key) {
            String v = str(body, key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        double d(String key) {
            return num(body, key);
        }
    }

    @SuppressWarnings("serial")
    static class ApiError extends RuntimeException {
        final int status;
        final long code;

        ApiError(int status, long code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException {
        routes();
        // In this stub the server listens only on the loopback address, so only clients on the
        // same machine reach it; with port 0 the system picks a free port, which getPort reads
        // back from the bound address.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with a fresh store; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL for Retrofit, ending like ApiEnvironment.getServiceUrl() in "Service.svc/". */
    public String getBaseUrl() {
        return root() + PREFIX.substring(1);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getBaseUrl());
    }

    private String root() {
        return "http://localhost:" + getPort() + "/";
    }

    // ---------------------------------------------------------------------------------- routes

    private void on(String method, String path, int auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    private void routes() {
        // accounts and devices
        on("POST", "login", PUBLIC, r -> {
            need(r.s("username"), r.s("password"));
            JsonObject u = findUser(r.s("username"));
            if (u == null || !r.s("password").equals(str(u, "password"))) throw new ApiError(401, 401, "Wrong user name or password");
            return obj("token", store.login(u));
        });
        on("POST", "googlelogin", PUBLIC, r -> socialLogin(r, "google"));
        on("POST", "fblogin", PUBLIC, r -> socialLogin(r, "facebook"));
        on("POST", "signup", PUBLIC, r -> {
            need(r.s("email"), r.s("nickname"));
            if (!r.s("email").contains("@")) throw new ApiError(400, 400, "Invalid e-mail address");
            return obj("token", store.login(newUser(r.s("email"), r.s("nickname"))));
        });
        on("POST", "password", PUBLIC, r -> {
            need(r.s("ident"));
            JsonObject u = findUser(r.s("ident"));
            if (u == null) throw new ApiError(404, 404, "No account for " + r.s("ident"));
            // The new password replaces the old one at once, as the first eight characters of a
            // random UUID; in this stub it reaches the user only through mail(), which prints it
            // to standard output.
            u.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
            mail(u, "Your new password: " + str(u, "password"));
            return ok("A new password was sent to " + str(u, "email"), 0);
        });
        on("POST", "register", USER, r -> {
            need(r.s("id"), r.s("token"));
            unregister(r.s("id"));
            return ok("Device registered", id(store.add("devices",
                    obj("device", r.s("id"), "token", r.s("token"), "user", id(r.user, "id"))), "id"));
        });
        on("DELETE", "unregister/{deviceId}", PUBLIC, r -> {
            unregister(r.path.get("deviceId"));
            return ok("Device unregistered", 0);
        });

        // profile and settings
        on("GET", "profile", USER, r -> profile(r.user));
        on("POST", "saveaddress", USER, r -> {
            need(r.s("firstName"), r.s("lastName"), r.s("street"), r.s("postalCode"), r.s("city"));
            r.user.add("fullAddress", r.body);
            return ok("Address saved", id(r.user, "id"));
        });
        on("GET", "configuration", OPTIONAL, r -> store.db.get("config"));
        on("GET", "version/{platform}", PUBLIC, r -> store.db.get("version"));
        on("GET", "states", OPTIONAL, r -> store.db.get("states"));
        on("GET", "sortings", OPTIONAL, r -> store.db.get("sortings"));
        on("GET", "promo", OPTIONAL, r -> store.db.get("promo"));
        on("GET", "page/faq", OPTIONAL, r -> obj("content", store.db.getAsJsonObject("pages").get("faq")));
        on("GET", "page/terms", OPTIONAL, r -> obj("content", store.db.getAsJsonObject("pages").get("terms")));
        on("GET", "info", OPTIONAL, r -> obj("offers", String.valueOf(where("offers", this::active).size()),
                "users", String.valueOf(store.all("users").size())));
        on("GET", "mycomments", USER, r -> obj("comments", where("offers", o -> own(o, r.user) && str(o, "description") != null)
                .stream().map(o -> str(o, "description")).distinct().collect(Collectors.toList())));

        // categories
        on("GET", "categories/all", OPTIONAL, r -> {
            JsonArray small = store.db.getAsJsonArray("categories").deepCopy();
            strip(small);
            return small;
        });
        on("GET", "categories/full", OPTIONAL, r -> store.db.get("categories"));
        on("GET", "categories/lastupdate", PUBLIC, r -> obj("lastUpdate", store.db.get("categoriesLastUpdate")));
        on("GET", "category/{id}/articles", OPTIONAL, r -> map(where("articles", a -> id(a, "category") == r.id("id")),
                a -> obj("id", id(a, "id"), "name", str(a, "title"))));

        // articles
        on("GET", "toparticles/{count}", PUBLIC, r -> {
            List<JsonObject> out = articles(null, null);
            out.sort(Comparator.comparingDouble((JsonObject a) -> -num(a, "offersCount")));
            return page(out, 0, r.id("count"));
        });
        on("GET", "articles/recent", OPTIONAL, r -> {
            List<JsonObject> out = new ArrayList<>();
            JsonArray recent = r.user != null && r.user.has("recent") ? r.user.getAsJsonArray("recent") : new JsonArray();
            for (int i = recent.size() - 1; i >= 0 && out.size() < 12; i--) {
                out.add(article(article(recent.get(i).getAsLong()), r.user));
            }
            return out;
        });
        on("GET", "articles/{offset}/{itemsperpage}", OPTIONAL, this::search);
        on("GET", "suggestions/{query}", OPTIONAL, r -> obj("suggestions", page(map(where("articles",
                a -> matches(a, r.path.get("query"))), a -> obj("key", str(a, "title"), "value", str(a, "title"))), 0, 10)));
        on("GET", "article/ean/{ean}", OPTIONAL, r -> {
            List<JsonObject> found = where("articles", a -> r.path.get("ean").equals(str(a, "ean")));
            if (found.isEmpty()) throw new ApiError(404, 404, "No article has the barcode " + r.path.get("ean"));
            return map(found, a -> article(a, r.user));
        });
        on("GET", "article/{id}/url", OPTIONAL, r -> obj("url", shareUrl(article(r.id("id")))));
        on("PUT", "article/{id}/report", USER, r -> {
            need(r.s("text"));
            store.add("reports", obj("article", id(article(r.id("id")), "id"), "user", id(r.user, "id"), "text", r.s("text")));
            return ok("Thank you, the article was reported", r.id("id"));
        });
        on("GET", "article/{id}", OPTIONAL, r -> {
            JsonObject a = article(r.id("id"));
            if (r.user != null) {
                if (!r.user.has("recent")) r.user.add("recent", new JsonArray());
                r.user.getAsJsonArray("recent").remove(a.get("id"));
                r.user.getAsJsonArray("recent").add(a.get("id"));
            }
            return article(a, r.user);
        });
        on("POST", "article/create", USER, r -> {
            need(r.s("title"));
            JsonObject cat = store.byId("categories", (long) r.d("categoryID"));
            if (cat == null || num(cat, "type") != 3) throw new ApiError(400, 400, "Choose a category for own articles");
            JsonObject a = store.add("articles", obj("category", id(cat, "id"), "owner", id(r.user, "id"), "images", new JsonArray()));
            editArticle(a, r.body);
            JsonObject o = store.add("offers", obj("articleID", id(a, "id"), "owner", id(r.user, "id"), "status", "ACTIVE"));
            editOffer(o, r.body);
            return obj("id", id(a, "id"), "url", shareUrl(a));
        });
        on("PUT", "article/{id}/edit", USER, r -> {
            JsonObject a = article(r.id("id"));
            if (id(a, "owner") != id(r.user, "id")) throw new ApiError(403, 403, "Not your article");
            editArticle(a, r.body);
            where("offers", o -> id(o, "articleID") == id(a, "id") && own(o, r.user)).forEach(o -> editOffer(o, r.body));
            return ok("Article saved", id(a, "id"));
        });

        // offers
        on("GET", "offers/article/{id}", OPTIONAL, r -> {
            List<JsonObject> out = map(where("offers", o -> id(o, "articleID") == r.id("id") && active(o)), o -> offer(o, r.user));
            out.sort(Comparator.comparingDouble(o -> num(o, "price")));
            return out;
        });
        on("GET", "offers/member/{username}/{offset}/{itemsperpage}", OPTIONAL, r -> {
            JsonObject member = findUser(r.path.get("username"));
            if (member == null) throw new ApiError(404, 404, "No member " + r.path.get("username"));
            return page(map(where("offers", o -> own(o, member) && active(o)), o -> offer(o, r.user)), r.id("offset"), r.id("itemsperpage"));
        });
        on("GET", "offers/my/filters", USER, r -> {
            JsonArray status = new JsonArray();
            for (int i = 1; i < STATUS.length; i++) status.add(obj("key", i, "value", STATUS[i].toLowerCase()));
            return obj("categories", topCategories(myOffers(r, null, null).stream().map(this::category)), "status", status);
        });
        on("GET", "offers/my/count", USER, r -> obj("count", myOffers(r, r.query.get("c"), r.query.get("s")).size()));
        on("GET", "offers/my/{offset}/{itemsperpage}", USER, r -> page(map(myOffers(r, r.query.get("c"), r.query.get("s")),
                o -> offer(o, r.user)), r.id("offset"), r.id("itemsperpage")));
        on("GET", "offer/{id}/free", USER, r -> {
            JsonObject o = offer(r.id("id"));
            if (!o.has("free")) throw new ApiError(404, 404, "This offer is no free gift");
            return offer(o, r.user);
        });
        on("GET", "offer/{id}", OPTIONAL, r -> offer(offer(r.id("id")), r.user));
        on("POST", "offer/create", USER, r -> {
            JsonObject a = article((long) r.d("articleID"));
            JsonObject o = store.add("offers", obj("articleID", id(a, "id"), "owner", id(r.user, "id"), "status", "ACTIVE"));
            editOffer(o, r.body);
            return obj("id", id(o, "id"), "url", shareUrl(a));
        });
        on("PUT", "offer/{id}/edit", USER, r -> {
            JsonObject o = myOffer(r);
            editOffer(o, r.body);
            return obj("id", id(o, "id"), "url", shareUrl(article(id(o, "articleID"))));
        });
        on("PUT", "offer/{id}/changestatus", USER, r -> {
            JsonObject o = myOffer(r);
            if ("SOLD".equals(str(o, "status"))) throw new ApiError(400, 400, "The offer is sold out");
            o.addProperty("status", "ACTIVE".equals(str(o, "status")) ? "PAUSED" : "ACTIVE");
            return ok("Offer is now " + str(o, "status").toLowerCase(), id(o, "id"));
        });
        on("DELETE", "offer/{id}/delete", USER, r -> {
            store.remove("offers", myOffer(r));
            return ok("Offer deleted", r.id("id"));
        });
        on("POST", "category/{id}/bulkoffer", USER, r -> {
            JsonArray items = r.body.getAsJsonArray("articles");
            if (items == null || items.size() == 0) throw new ApiError(400, 400, "Missing fields: articles");
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonObject a = article(id(item, "articleID"));
                if (id(a, "category") != r.id("id")) throw new ApiError(400, 400, str(a, "title") + " is not in this category");
                store.add("offers", obj("articleID", id(a, "id"), "owner", id(r.user, "id"), "status", "ACTIVE",
                        "amount", Math.max(1, id(item, "count")), "price", num(item, "price"),
                        "description", r.s("description"), "promoOption", 0));
            }
            return ok(items.size() + " offers created", 0);
        });
        on("PUT", "offer/{id}/buy", USER, r -> {
            JsonObject o = offer(r.id("id"));
            checkOrder(o, r);
            if (o.has("free")) throw new ApiError(400, 400, "Free gifts are claimed, not bought");
            double price = num(o, "price"), points = Math.min(price, num(r.user, "pointsBalance"));
            double money = money(price - points);
            if (money > num(r.user, "moneyBalance")) {
                throw new ApiError(402, NO_BALANCE, "Not enough points: the missing points cost " + money + " " + currency()
                        + ", your money balance is " + num(r.user, "moneyBalance") + " " + currency());
            }
            JsonObject trade = order(o, r.user, price);
            String title = str(article(id(o, "articleID")), "title");
            if (points > 0) store.book(r.user, "points", -points, "Purchase", title, id(trade, "id"));
            if (money > 0) store.book(r.user, "money", -money, "Purchase (missing points)", title, id(trade, "id"));
            return ok("Ordered: " + title, id(trade, "id"));
        });
        on("PUT", "offer/{id}/proposeprice", USER, r -> {
            JsonObject o = offer(r.id("id"));
            checkChecksum(o, r);
            double price = r.d("price");
            JsonObject range = o.getAsJsonObject("priceProposal");
            if (!active(o) || range == null) throw new ApiError(400, 400, "This offer takes no price proposals");
            if (price < num(range, "lower") || price >= num(o, "price")) {
                throw new ApiError(400, 400, "Proposals must lie between " + num(range, "lower") + " and " + num(o, "price"));
            }
            if (!o.has("proposals")) o.add("proposals", new JsonArray());
            o.getAsJsonArray("proposals").add(obj("user", id(r.user, "id"), "price", price, "date", Store.today()));
            if (!onWishlist(r.user, id(o, "articleID"))) r.user.getAsJsonArray("wishlist").add(id(o, "articleID"));
            return ok("Your proposal was sent to the seller", id(o, "id"));
        });
        on("GET", "freeitems/{categoryId}/{offset}/{count}", USER, r -> {
            long cat = r.id("categoryId");
            List<JsonObject> free = where("offers", o -> o.has("free") && "ACTIVE".equals(str(o, "status")) && num(o, "amount") >= 1);
            List<JsonObject> out = map(free.stream().filter(o -> cat == 0 || store.subtree(cat).contains(category(o)))
                    .collect(Collectors.toList()), o -> offer(o, r.user));
            List<JsonObject> categories = new ArrayList<>(Arrays.asList(obj("key", 0, "value", "All categories")));
            categories.addAll(topCategories(free.stream().map(this::category)));
            return obj("offers", page(out, r.id("offset"), r.id("count")), "availableCategories", categories, "selectedCategory", cat);
        });
        on("PUT", "claimfreeitem/{offerId}", USER, r -> {
            JsonObject o = offer(r.id("offerId"));
            if (!o.has("free")) throw new ApiError(404, 404, "This offer is no free gift");
            if (num(r.user, "freeGiftCount") < 1) throw new ApiError(400, 400, "You have no free gift left");
            checkOrder(o, r);
            JsonObject trade = order(o, r.user, 0);
            r.user.addProperty("freeGiftCount", num(r.user, "freeGiftCount") - 1);
            return ok("Free gift claimed", id(trade, "id"));
        });

        // wishlist
        on("PUT", "wishlist/toggle/{id}", USER, r -> {
            JsonArray list = r.user.getAsJsonArray("wishlist");
            JsonElement article = article(r.id("id")).get("id");
            boolean added = !list.remove(article);
            if (added) list.add(article);
            return ok(added ? "Added to the wishlist" : "Removed from the wishlist", r.id("id"));
        });
        on("GET", "wishlist/filters", USER, r -> {
            List<JsonObject> out = new ArrayList<>(Arrays.asList(obj("key", 0, "value", "With offers"), obj("key", -1, "value", "Without offers")));
            out.addAll(topCategories(wishlist(r.user).stream().map(a -> id(a, "category"))));
            return out;
        });
        on("GET", "wishlist/{offset}/{itemsperpage}", USER, r -> {
            String c = r.query.get("c"), f = r.query.get("f");
            List<JsonObject> out = map(wishlist(r.user), a -> article(a, r.user));
            out.removeIf(a -> c != null && !store.subtree(Long.parseLong(c)).contains(id(a, "category"))
                    || f != null && (num(a, "offersCount") > 0) != "0".equals(f));
            return obj("articles", page(out, r.id("offset"), r.id("itemsperpage")), "total", out.size());
        });

        // trades, reviews, accounting
        on("GET", "trades/open", USER, r -> map(where("trades", t -> openStatus(t, r.user) > 0), t -> obj("id", id(t, "id"),
                "article", article(article(id(t, "article")), r.user), "currency", currency(), "price", num(t, "price"),
                "openStatus", openStatus(t, r.user))));
        on("GET", "trade/{id}", USER, r -> {
            JsonObject t = trade(r, null), o = t.deepCopy();
            o.add("article", article(article(id(t, "article")), r.user));
            o.add("seller", member(store.byId("users", id(t, "seller")), true));
            o.add("buyer", member(store.byId("users", id(t, "buyer")), true));
            o.remove("offer");
            return o;
        });
        on("PUT", "trade/{id}/addtnt", USER, r -> {
            need(r.s("tnt"));
            trade(r, "seller").addProperty("tnt", r.s("tnt"));
            return ok("Tracking number saved", r.id("id"));
        });
        on("PUT", "trade/{id}/send", USER, r -> {
            JsonObject t = trade(r, "seller");
            if (!"ORDERED".equals(str(t, "status"))) throw new ApiError(400, 400, "The trade was already sent");
            t.addProperty("status", "SENT");
            t.addProperty("sentDate", Store.today());
            if (r.s("tnt") != null) t.addProperty("tnt", r.s("tnt"));
            return ok("Marked as sent", id(t, "id"));
        });
        on("PUT", "trade/{id}/receive", USER, r -> {
            JsonObject t = trade(r, "buyer");
            if (!Arrays.asList("ORDERED", "SENT").contains(str(t, "status"))) throw new ApiError(400, 400, "The trade is closed");
            int rating = (int) r.d("rating");
            if (rating < 1 || rating > 3) throw new ApiError(400, 400, "Missing fields: rating");
            String date = r.s("receptionDate") != null ? r.s("receptionDate") : Store.today();
            t.addProperty("status", "RECEIVED");
            t.addProperty("receptionDate", date);
            t.addProperty("endDate", Store.today());
            JsonObject seller = store.byId("users", id(t, "seller"));
            JsonObject a = article(id(t, "article"));
            if (num(t, "price") > 0) store.book(seller, "points", num(t, "price"), "Sale", str(a, "title"), id(t, "id"));
            store.db.getAsJsonArray("reviews").add(obj("member", id(seller, "id"), "reviewer", id(r.user, "id"),
                    "title", str(a, "title"), "trade", id(t, "id"), "delivery", str(t, "orderDate") + " – " + date,
                    "date", Store.today(), "rating", new String[]{null, "Positive", "Neutral", "Negative"}[rating],
                    "comment", r.s("comment")));
            return ok("Reception confirmed", 0);
        });
        on("PUT", "trade/{id}/support", USER, r -> {
            need(r.s("message"));
            JsonObject t = trade(r, null);
            t.addProperty("customerService", true);
            return ok("Customer service will contact you", id(store.add("tickets",
                    obj("user", id(r.user, "id"), "trade", id(t, "id"), "message", r.s("message"))), "id"));
        });
        on("GET", "reviews/my/{offset}/{itemsperpage}", USER, r -> page(latest(map(where("reviews",
                rv -> id(rv, "member") == id(r.user, "id")), rv -> {
                    JsonObject o = rv.deepCopy();
                    o.remove("member");
                    o.add("reviewer", member(store.byId("users", id(rv, "reviewer")), false));
                    return o;
                })), r.id("offset"), r.id("itemsperpage")));
        on("GET", "accounting/{type}/{offset}/{itemsperpage}", USER, r -> {
            if (!Arrays.asList("points", "money").contains(r.path.get("type"))) throw new ApiError(404, 404, "Unknown account");
            return page(latest(where("transactions", t -> id(t, "user") == id(r.user, "id") && r.path.get("type").equals(str(t, "type")))),
                    r.id("offset"), r.id("itemsperpage"));
        });

        // points and money
        on("GET", "packages", OPTIONAL, r -> store.db.get("packages"));
        on("GET", "paymentMethods", OPTIONAL, r -> store.db.get("paymentMethods"));
        on("GET", "creditcards", USER, r -> where("creditCards", c -> id(c, "user") == id(r.user, "id")));
        on("DELETE", "deleteCard/{cardId}", USER, r -> {
            store.remove("creditCards", card(r, r.id("cardId")));
            return ok("Card deleted", r.id("cardId"));
        });
        on("POST", "convert", USER, r -> {
            double amount = r.d("amount");
            if (amount <= 0) throw new ApiError(400, 400, "Missing fields: amount");
            if (amount > num(r.user, "moneyBalance")) throw new ApiError(402, NO_BALANCE, "Not enough money balance");
            double points = Math.round(amount * store.rate());
            store.book(r.user, "money", -amount, "Exchange", points + " points", 0);
            store.book(r.user, "points", points, "Exchange", amount + " " + currency(), 0);
            return obj("message", amount + " " + currency() + " exchanged for " + points + " points");
        });
        on("POST", "package/buy", USER, r -> {
            JsonObject p = pack(r), method = method(r.d("paymentMethod"));
            if ("BAL".equals(str(method, "code"))) {
                if (num(p, "price") > num(r.user, "moneyBalance")) throw new ApiError(402, NO_BALANCE, "Not enough money balance");
                store.book(r.user, "money", -num(p, "price"), "Points package", str(p, "description"), 0);
                store.book(r.user, "points", num(p, "points"), "Points package", str(p, "description"), 0);
                r.user.addProperty("freeGiftCount", num(r.user, "freeGiftCount") + num(p, "freeItem"));
                return obj("message", str(p, "description") + " bought");
            }
            return invoice(r, num(p, "price"), id(p, "id"), method);
        });
        on("POST", "credit/load", USER, r -> {
            double amount = r.d("amount");
            if (amount < num(store.db.getAsJsonObject("config"), "minimumLoadAmount")) {
                throw new ApiError(400, 400, "The minimum amount is " + num(store.db.getAsJsonObject("config"), "minimumLoadAmount"));
            }
            return invoice(r, amount, 0, method(r.d("paymentMethod")));
        });
        on("POST", "package/datatrans", USER, r -> cardOrder(r, null));
        on("POST", "credit/datatrans", USER, r -> cardOrder(r, null));
        on("POST", "package/creditcard", USER, r -> cardOrder(r, card(r, id(r.body, "creditCard"))));
        on("POST", "credit/creditcard", USER, r -> cardOrder(r, card(r, id(r.body, "creditCard"))));

        // webstamps
        on("GET", "webstamp/products", USER, r -> store.db.get("webstampProducts"));
        on("GET", "webstamp/{productId}/mediatypes", USER, r -> where("webstampMediaTypes", o -> id(o, "product") == r.id("productId")));
        on("GET", "webstamp/{mediaTypeId}/media", USER, r -> where("webstampMedia", o -> id(o, "mediaType") == r.id("mediaTypeId")));
        on("POST", "trade/{id}/previewwebstamp", USER, r -> {
            JsonObject t = trade(r, "seller"), product = webstamp("webstampProducts", r.d("product"));
            String name = "preview-" + id(t, "id") + "-" + id(product, "id") + ".png";
            // In this stub the preview is always the same fixed PNG, whatever product the request
            // names; the product id only goes into the file name, and no media type or media is
            // read for the preview.
            store.files.put(name, PNG);
            return obj("url", root() + "files/" + name);
        });
        on("POST", "trade/{id}/orderwebstamp", USER, r -> {
            JsonObject t = trade(r, "seller"), product = webstamp("webstampProducts", r.d("product"));
            if (!"ORDERED".equals(str(t, "status"))) throw new ApiError(400, 400, "The trade was already sent");
            JsonObject type = webstamp("webstampMediaTypes", r.d("mediaType")), media = webstamp("webstampMedia", r.d("media"));
            if (id(type, "product") != id(product, "id") || id(media, "mediaType") != id(type, "id")) {
                throw new ApiError(400, 400, "Media does not fit the product");
            }
            if (num(product, "price") > num(r.user, "moneyBalance")) {
                throw new ApiError(402, NO_BALANCE, "Not enough money balance for the webstamp (" + num(product, "price") + " " + currency() + ")");
            }
            store.book(r.user, "money", -num(product, "price"), "Webstamp", str(product, "name"), id(t, "id"));
            JsonObject buyer = store.byId("users", id(t, "buyer")).getAsJsonObject("fullAddress");
            String name = "webstamp-" + store.newId() + ".pdf";
            // In this stub the webstamp is the one-line PDF from pdf(); any character outside
            // printable ASCII in the product, media or buyer address, such as an umlaut, and any
            // parenthesis or backslash becomes a question mark.
            store.files.put(name, pdf(str(product, "name") + " / " + str(media, "name") + " - " + (buyer == null ? "" :
                    str(buyer, "firstName") + " " + str(buyer, "lastName") + ", " + str(buyer, "street") + ", "
                            + str(buyer, "postalCode") + " " + str(buyer, "city"))));
            t.addProperty("webstamp", root() + "files/" + name);
            return obj("url", root() + "files/" + name);
        });

        // support and uploads
        on("POST", "support", USER, r -> {
            if (r.s("file") == null) need(r.s("message"));
            return ok("Thank you, we will answer soon", id(store.add("tickets", obj("user", id(r.user, "id"),
                    "message", r.s("message"), "type", (int) r.d("type"), "file", r.s("file"))), "id"));
        });
        on("POST", "upload/image", USER, r -> {
            byte[] bytes = r.raw;
            if (r.s("content") != null) {
                try {
                    bytes = Base64.getMimeDecoder().decode(r.s("content"));
                } catch (IllegalArgumentException e) {
                    throw new ApiError(400, 400, "content is no base64");
                }
            }
            if (bytes == null || bytes.length == 0) throw new ApiError(400, 400, "Missing fields: content");
            String name = "upload-" + store.newId() + ".jpg";
            store.files.put(name, bytes);
            return obj("url", root() + "files/" + name);
        });
    }

    // ------------------------------------------------------------------------------ the work

    private Object socialLogin(Req r, String provider) {
        need(r.s("token"));
        for (JsonObject u : store.all("users")) {
            if (r.s("token").equals(str(u, provider))) return obj("token", store.login(u));
        }
        String nick = provider.charAt(0) + "_" + r.s("token").replaceAll("\\W", "");
        JsonObject u = newUser(nick + "@" + provider + ".local", nick.substring(0, Math.min(nick.length(), 16)));
        u.addProperty(provider, r.s("token"));
        return obj("token", store.login(u));
    }

    private JsonObject newUser(String email, String nickname) {
        if (findUser(email) != null || findUser(nickname) != null) throw new ApiError(409, 409, "The e-mail or nickname is already taken");
        JsonObject u = store.add("users", obj("nickname", nickname, "email", email, "pointsBalance", 0, "moneyBalance", 0,
                "creditLimit", 0, "freeGiftCount", 1, "country", "ch", "stars", new JsonArray(), "intercom", new JsonObject(),
                "wishlist", new JsonArray()));
        u.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
        mail(u, "Welcome " + nickname + ", your password: " + str(u, "password"));
        return u;
    }

    /** The stand-in sends no mail: it prints what it would send. */
    private static void mail(JsonObject u, String text) {
        System.out.println("[backend mail to " + str(u, "email") + "] " + text);
    }

    private JsonObject findUser(String ident) {
        return where("users", u -> ident.equalsIgnoreCase(str(u, "email")) || ident.equalsIgnoreCase(str(u, "nickname")))
                .stream().findFirst().orElse(null);
    }

    private void unregister(String device) {
        where("devices", d -> device.equals(str(d, "device"))).forEach(d -> store.remove("devices", d));
    }

    private JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        INTERNAL.forEach(p::remove);
        JsonObject a = u.getAsJsonObject("fullAddress");
        if (a != null) {
            for (String k : ADDRESS) {
                if (a.has(k)) p.add(k, a.get(k));
            }
            p.addProperty("address", str(a, "street") + ", " + str(a, "postalCode") + " " + str(a, "city"));
        } else { // the app reads the e-mail from the address object, so it is sent even without an address
            p.add("fullAddress", obj("email", str(u, "email")));
        }
        int[] count = new int[4];
        for (JsonObject rv : store.all("reviews")) {
            if (id(rv, "member") == id(u, "id")) count[Math.max(1, Arrays.asList("Positive", "Neutral", "Negative").indexOf(str(rv, "rating")) + 1)]++;
        }
        int total = count[1] + count[2] + count[3];
        p.addProperty("ratingPositive", count[1]);
        p.addProperty("ratingNeutral", count[2]);
        p.addProperty("ratingNegative", count[3]);
        p.addProperty("ratingAbsolute", count[1] - count[3]);
        p.addProperty("ratingPercentage", total == 0 ? 0 : Math.round(count[1] * 1000.0 / total) / 10.0);
        return p;
    }

    /** Another member as the app sees one: no balances or e-mail, the address only within a trade. */
    private JsonObject member(JsonObject u, boolean withAddress) {
        if (u == null) return null;
        JsonObject p = profile(u);
        PRIVATE.forEach(p::remove);
        if (!withAddress) {
            Arrays.asList(ADDRESS).forEach(p::remove);
            p.remove("fullAddress");
            p.remove("address");
        }
        return p;
    }

    private JsonObject article(long id) {
        JsonObject a = store.byId("articles", id);
        if (a == null) throw new ApiError(404, 404, "No article " + id);
        return a;
    }

    private JsonObject offer(long id) {
        JsonObject o = store.byId("offers", id);
        if (o == null) throw new ApiError(404, 404, "No offer " + id);
        return o;
    }

    private boolean active(JsonObject o) {
        return "ACTIVE".equals(str(o, "status")) && num(o, "amount") > 0 && !o.has("free");
    }

    private boolean own(JsonObject o, JsonObject user) {
        return user != null && id(o, "owner") == id(user, "id");
    }

    private boolean onWishlist(JsonObject user, long articleId) {
        return user != null && user.getAsJsonArray("wishlist").contains(GSON.toJsonTree(articleId));
    }

    /** The objects of a store list that pass the test. */
    private List<JsonObject> where(String list, Predicate<JsonObject> test) {
        return store.all(list).stream().filter(test).collect(Collectors.toList());
    }

    private static List<JsonObject> map(List<JsonObject> list, Function<JsonObject, JsonObject> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    /** Newest first: by date, and within a day the later entry first. */
    private static List<JsonObject> latest(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        Collections.reverse(out);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "date")).reversed());
        return out;
    }

    private long category(JsonObject offer) {
        return id(article(id(offer, "articleID")), "category");
    }

    /** The top-level categories that hold the given categories, as filter options (key, value). */
    private List<JsonObject> topCategories(Stream<Long> categories) {
        Map<Long, String> tops = new LinkedHashMap<>();
        categories.map(store::topCategory).filter(Objects::nonNull).forEach(top -> tops.put(id(top, "id"), str(top, "name")));
        List<JsonObject> out = new ArrayList<>();
        tops.forEach((k, v) -> out.add(obj("key", k, "value", v)));
        return out;
    }

    private List<JsonObject> wishlist(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("wishlist")) out.add(article(e.getAsLong()));
        return out;
    }

    private double money(double points) {
        return Math.round(points / store.rate() * 100) / 100.0;
    }

    private String currency() {
        return str(store.db.getAsJsonObject("config"), "currency");
    }

    private String url(String image) {
        return image.startsWith("http") ? image : root() + "files/" + image;
    }

    private String shareUrl(JsonObject article) {
        return root() + "article/" + id(article, "id");
    }

    private JsonObject article(JsonObject a, JsonObject viewer) {
        JsonObject o = a.deepCopy();
        long id = id(a, "id");
        List<JsonObject> offers = where("offers", of -> id(of, "articleID") == id && active(of));
        double min = offers.stream().mapToDouble(of -> num(of, "price")).min().orElse(0);
        o.addProperty("minPrice", min);
        o.addProperty("minPriceMoney", money(min));
        o.addProperty("offersCount", offers.size());
        JsonArray images = new JsonArray();
        if (a.has("images")) a.getAsJsonArray("images").forEach(e -> images.add(url(e.getAsString())));
        o.add("images", images);
        o.addProperty("type", num(store.byId("categories", id(a, "category")), "type"));
        o.addProperty("onWishlist", onWishlist(viewer, id));
        o.addProperty("wishlistCount", where("users", u -> onWishlist(u, id)).size());
        o.addProperty("promoOfferAllowed", true);
        o.add("myOffers", GSON.toJsonTree(map(where("offers", of -> id(of, "articleID") == id && own(of, viewer)),
                of -> obj("id", id(of, "id"), "price", num(of, "price"), "status", str(of, "status"),
                        "promoOption", id(of, "promoOption"), "cheapest", active(of) && num(of, "price") <= min))));
        return o;
    }

    private JsonObject offer(JsonObject of, JsonObject viewer) {
        JsonObject o = of.deepCopy(), a = article(id(of, "articleID"));
        JsonObject art = article(a, viewer);
        boolean free = of.has("free"), own = own(of, viewer);
        o.remove("free");
        o.remove("proposals");
        o.add("owner", member(store.byId("users", id(of, "owner")), false));
        if (!free) o.add("article", art); // a free gift carries its article flat (articleID, title, image)
        o.addProperty("priceMoney", money(num(of, "price")));
        o.add("promoOption", obj("key", id(of, "promoOption"), "value", id(of, "promoOption") == 1 ? "Top offer" : "Standard"));
        o.addProperty("articleOwner", own);
        o.addProperty("category", id(a, "category"));
        o.addProperty("maxImages", num(store.byId("categories", id(a, "category")), "maxImages"));
        if (free) { // the app tells a free gift by its own title and image (Offer.isValid)
            o.addProperty("title", str(a, "title"));
            o.addProperty("image", art.getAsJsonArray("images").size() > 0 ? art.getAsJsonArray("images").get(0).getAsString() : null);
        }
        o.addProperty("cheapest", active(of) && num(of, "price") <= num(art, "minPrice"));
        o.addProperty("checksum", checksum(of));
        double missing = viewer == null || free ? 0 : money(Math.max(0, num(of, "price") - num(viewer, "pointsBalance")));
        o.addProperty("missingPointsCost", missing);
        boolean available = "ACTIVE".equals(str(of, "status")) && num(of, "amount") > 0 && viewer != null && !own;
        o.addProperty("orderAllowed", available && (free ? num(viewer, "freeGiftCount") > 0 : missing <= num(viewer, "moneyBalance")));
        return o;
    }

    private static String checksum(JsonObject o) {
        return Integer.toHexString(Objects.hash(id(o, "id"), num(o, "price"), num(o, "amount"), str(o, "status"), str(o, "description")));
    }

    private List<JsonObject> articles(Req r, String text) {
        return map(where("articles", a -> text == null || matches(a, text)), a -> article(a, r == null ? null : r.user));
    }

    private static boolean matches(JsonObject a, String text) {
        String t = text.toLowerCase().trim();
        return (str(a, "title") + " " + str(a, "description") + " " + str(a, "ean") + " " + a.get("data")).toLowerCase().contains(t);
    }

    private Object search(Req r) {
        String category = r.query.get("category"), filters = r.query.get("searchFilters"), sort = r.query.get("sort");
        Set<Long> cats = category == null ? null : store.subtree(Long.parseLong(category));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : articles(r, r.query.get("search"))) {
            if (cats != null && !cats.contains(id(a, "category"))) continue;
            if (filters != null && Arrays.stream(filters.split(",")).noneMatch(t -> matches(a, t))) continue;
            if (r.query.entrySet().stream().allMatch(e -> SEARCH_KEYS.contains(e.getKey()) || attribute(a, e.getKey(), e.getValue()))) {
                hits.add(a);
            }
        }
        Comparator<JsonObject> order;
        switch (sort == null ? "" : sort) {
            case "1": order = Comparator.comparingDouble(a -> -num(a, "id")); break;
            case "2": order = Comparator.comparingDouble(a -> num(a, "minPrice")); break;
            case "3": order = Comparator.comparingDouble(a -> -num(a, "minPrice")); break;
            case "4": order = Comparator.comparingDouble(a -> -num(a, "offersCount")); break;
            case "5": order = Comparator.comparing(a -> str(a, "title")); break;
            default: order = Comparator.comparingDouble(a -> num(a, "id"));
        }
        hits.sort(order);
        return obj("total", hits.size(), "articles", page(hits, r.id("offset"), r.id("itemsperpage")),
                "categories", new JsonArray(), "searchFilters", new JsonArray(),
                "appliedSort", sort == null ? 0 : Integer.parseInt(sort));
    }

    /**
     * A filter of the filter panel: "min-max" on the price, "<name> von" or "<name> bis" with one bound of
     * another range filter, else value ids of a category filter.
     */
    private boolean attribute(JsonObject article, String name, String value) {
        if (name.endsWith(" von") || name.endsWith(" bis")) {
            String key = name.substring(0, name.length() - 4);
            double bound = Double.parseDouble(value);
            for (JsonElement d : article.getAsJsonArray("data")) {
                if (!key.equals(str(d.getAsJsonObject(), "key"))) continue;
                double v = num(d.getAsJsonObject(), "value");
                return name.endsWith(" von") ? v >= bound : v <= bound;
            }
            return false;
        }
        if (value.matches("\\d*(\\.\\d+)?-\\d*(\\.\\d+)?")) {
            String[] range = value.split("-", -1);
            double price = num(article, "minPrice");
            return (range[0].isEmpty() || price >= Double.parseDouble(range[0])) && (range[1].isEmpty() || price <= Double.parseDouble(range[1]));
        }
        List<String> ids = Arrays.asList(value.split(","));
        Set<String> wanted = new HashSet<>();
        for (JsonObject c : store.categories()) {
            if (!c.has("filters")) continue;
            for (JsonElement f : c.getAsJsonArray("filters")) {
                if (!name.equals(str(f.getAsJsonObject(), "name"))) continue;
                for (JsonElement v : f.getAsJsonObject().getAsJsonArray("allowedValues")) {
                    if (ids.contains(String.valueOf(id(v.getAsJsonObject(), "value")))) wanted.add(str(v.getAsJsonObject(), "key"));
                }
            }
        }
        for (JsonElement d : article.getAsJsonArray("data")) {
            if (name.equals(str(d.getAsJsonObject(), "key")) && wanted.contains(str(d.getAsJsonObject(), "value"))) return true;
        }
        return false;
    }

    private List<JsonObject> myOffers(Req r, String category, String status) {
        return where("offers", o -> own(o, r.user) && !o.has("free")
                && (category == null || store.subtree(Long.parseLong(category)).contains(category(o)))
                && (status == null || str(o, "status").equals(STATUS[Math.min(3, Math.max(0, Integer.parseInt(status)))])));
    }

    private JsonObject myOffer(Req r) {
        JsonObject o = offer(r.id("id"));
        if (!own(o, r.user)) throw new ApiError(403, 403, "Not your offer");
        return o;
    }

    private void editOffer(JsonObject o, JsonObject body) {
        double price = num(body, "price");
        if (price <= 0) throw new ApiError(400, 400, "Missing fields: price");
        o.addProperty("price", price);
        o.addProperty("amount", Math.max(1, id(body, "amount")));
        if ("SOLD".equals(str(o, "status"))) o.addProperty("status", "ACTIVE");
        for (String k : new String[]{"description", "reference", "offerData", "buyerPickup", "promoOption"}) {
            if (body.has(k)) o.add(k, body.get(k));
        }
        JsonArray attributes = body.getAsJsonArray("offerData");
        if (attributes != null && attributes.size() > 0) o.add("condition", attributes.get(0).getAsJsonObject().get("value"));
    }

    private void editArticle(JsonObject a, JsonObject body) {
        for (String k : new String[]{"title", "description"}) {
            if (body.has(k)) a.add(k, body.get(k));
        }
        if (body.has("details")) a.add("description", body.get("details"));
        if (body.has("articleData")) {
            JsonArray data = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("articleData")) {
                JsonArray values = e.getAsJsonObject().getAsJsonArray("value");
                if (values != null && values.size() > 0) data.add(obj("key", str(e.getAsJsonObject(), "key"), "value", values.get(0)));
            }
            a.add("data", data);
        }
        JsonArray images = a.getAsJsonArray("images");
        if (body.has("images") && images.size() == 0) images.addAll(body.getAsJsonArray("images"));
        if (body.has("replacementImages")) {
            for (JsonElement e : body.getAsJsonArray("replacementImages")) {
                int index = (int) id(e.getAsJsonObject(), "key");
                if (index >= 0 && index < images.size()) images.set(index, e.getAsJsonObject().get("value"));
            }
        }
        if (body.has("removedImages")) {
            List<Integer> removed = new ArrayList<>();
            body.getAsJsonArray("removedImages").forEach(e -> removed.add(e.getAsInt()));
            removed.sort(Comparator.reverseOrder());
            for (int index : removed) {
                if (index >= 0 && index < images.size()) images.remove(index);
            }
        }
        if (body.has("newImages")) images.addAll(body.getAsJsonArray("newImages"));
    }

    private void checkChecksum(JsonObject o, Req r) {
        if (r.s("checksum") != null && !r.s("checksum").equals(checksum(o))) {
            throw new ApiError(409, CHANGED, "The offer has changed, please check it again");
        }
    }

    private void checkOrder(JsonObject o, Req r) {
        if (!"ACTIVE".equals(str(o, "status")) || num(o, "amount") < 1) throw new ApiError(400, 400, "The offer is no longer available");
        if (own(o, r.user)) throw new ApiError(400, 400, "You cannot order your own offer");
        checkChecksum(o, r);
        JsonObject a = r.user.getAsJsonObject("fullAddress");
        if (a == null || str(a, "street") == null || str(a, "city") == null) {
            throw new ApiError(400, NO_ADDRESS, "Please enter your address first");
        }
    }

    /** Takes one piece off the offer and opens the trade for it. */
    private JsonObject order(JsonObject o, JsonObject buyer, double price) {
        o.addProperty("amount", num(o, "amount") - 1);
        if (num(o, "amount") < 1) o.addProperty("status", "SOLD");
        return store.add("trades", obj("offer", id(o, "id"), "article", id(o, "articleID"), "seller", id(o, "owner"),
                "buyer", id(buyer, "id"), "price", price, "status", "ORDERED", "description", str(o, "description"),
                "orderDate", Store.today()));
    }

    private JsonObject trade(Req r, String role) {
        JsonObject t = store.byId("trades", r.id("id"));
        if (t == null) throw new ApiError(404, 404, "No trade " + r.id("id"));
        boolean seller = id(t, "seller") == id(r.user, "id"), buyer = id(t, "buyer") == id(r.user, "id");
        if (role == null ? !seller && !buyer : role.equals("seller") ? !seller : !buyer) {
            throw new ApiError(403, 403, "Not your trade");
        }
        return t;
    }

    /** 1 ordered (buyer waits), 2 to send (seller), 3 to confirm (buyer), 4 sent (seller waits), 5 with customer service. */
    private static int openStatus(JsonObject t, JsonObject user) {
        boolean seller = id(t, "seller") == id(user, "id");
        if (!seller && id(t, "buyer") != id(user, "id")) return 0;
        if (t.has("customerService") && t.get("customerService").getAsBoolean() && !"RECEIVED".equals(str(t, "status"))) return 5;
        switch (str(t, "status")) {
            case "ORDERED": return seller ? 2 : 1;
            case "SENT": return seller ? 4 : 3;
            default: return 0;
        }
    }

    private JsonObject pack(Req r) {
        JsonObject p = store.byId("packages", id(r.body, "package"));
        if (p == null) throw new ApiError(404, 404, "No package " + id(r.body, "package"));
        return p;
    }

    private JsonObject method(double id) {
        JsonObject m = store.byId("paymentMethods", (long) id);
        if (m == null) throw new ApiError(404, 404, "No payment method " + (long) id);
        return m;
    }

    private JsonObject card(Req r, long id) {
        JsonObject c = store.byId("creditCards", id);
        if (c == null || id(c, "user") != id(r.user, "id")) throw new ApiError(404, 404, "No card " + id);
        return c;
    }

    /** Non-card methods other than the balance: the payment is recorded and stays unpaid. */
    private Object invoice(Req r, double amount, long pack, JsonObject method) {
        if (!"INV".equals(str(method, "code"))) throw new ApiError(400, 400, str(method, "name") + " cannot be used here");
        JsonObject p = store.add("payments", obj("user", id(r.user, "id"), "package", pack, "amount", amount,
                "method", id(method, "id"), "status", "unpaid"));
        String name = "invoice-" + id(p, "id") + ".pdf";
        // In this stub the payment slip is likewise a one-line PDF, and no route here changes the
        // payment's status from unpaid, so no points or credit ever follow from it.
        store.files.put(name, pdf("Payment slip " + id(p, "id") + ": " + amount + " " + currency()));
        return obj("message", "Please pay " + amount + " " + currency() + " with the payment slip; the credit follows on receipt.",
                "attachmentUrl", root() + "files/" + name, "attachmentTitle", "Payment slip");
    }

    /** Card payments: the order is recorded unpaid; the payment provider's answer never comes. */
    private Object cardOrder(Req r, JsonObject card) {
        long pack = id(r.body, "package");
        double amount = pack > 0 ? num(pack(r), "price") : r.d("amount");
        if (amount <= 0) throw new ApiError(400, 400, "Missing fields: amount");
        JsonObject p = store.add("payments", obj("user", id(r.user, "id"), "package", pack, "amount", amount,
                "method", card == null ? id(method(r.d("paymentMethod")), "id") : 0, "card", card == null ? 0 : id(card, "id"),
                "status", "unpaid"));
        JsonObject out = obj("refno", "ZX" + id(p, "id"), "amount", amount, "currency", currency(),
                "signature", Integer.toHexString(Objects.hash(id(p, "id"), amount)));
        if (card != null) {
            String[] exp = str(card, "expiration").split("/");
            out.addProperty("alias", str(card, "alias"));
            out.addProperty("expm", exp[0]);
            out.addProperty("expy", exp[1]);
        }
        return out;
    }

    private JsonObject webstamp(String list, double id) {
        JsonObject o = store.byId(list, (long) id);
        if (o == null) throw new ApiError(404, 404, "Unknown webstamp choice " + (long) id);
        return o;
    }

    /** The small category tree: names and structure only. */
    private static void strip(JsonArray level) {
        for (JsonElement e : level) {
            JsonObject c = e.getAsJsonObject();
            c.remove("offerData");
            c.remove("articleData");
            c.remove("filters");
            if (c.has("children")) strip(c.getAsJsonArray("children"));
        }
    }

    // ---------------------------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
                return;
            }
            if (!path.startsWith(PREFIX)) throw new ApiError(404, 404, "Not found: " + path);
            if (!KEY_VALUE.equals(ex.getRequestHeaders().getFirst(KEY_HEADER))) {
                throw new ApiError(401, 401, "Missing or wrong API key");
            }
            out = dispatch(ex, path.substring(PREFIX.length()));
        } catch (ApiError e) {
            status = e.status;
            out = GSON.toJson(error(e.code, e.getMessage()));
        } catch (JsonParseException | IllegalStateException | NumberFormatException | ClassCastException e) {
            status = 400;
            out = GSON.toJson(error(400, "Bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(error(500, "Server error: " + e));
        }
        send(ex, status, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private String dispatch(HttpExchange ex, String rest) throws IOException {
        boolean found = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(rest);
            if (!m.matches()) continue;
            found = true;
            if (!route.method.equals(ex.getRequestMethod())) continue;
            Req r = new Req();
            for (int i = 0; i < route.names.size(); i++) {
                r.path.put(route.names.get(i), URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), "UTF-8"));
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) r.query.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            r.raw = ex.getRequestBody().readAllBytes();
            String text = new String(r.raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) r.body = new JsonParser().parse(text).getAsJsonObject();
            synchronized (store) {
                r.user = store.user(r.query.get("u"));
                if (route.auth == USER && r.user == null) {
                    throw new ApiError(401, 401, r.query.get("u") == null ? "Please log in" : "Session expired, please log in again");
                }
                return GSON.toJson(route.handler.handle(r));
            }
        }
        throw found ? new ApiError(405, 405, "Method not allowed") : new ApiError(404, 404, "No route " + rest);
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (store) {
            bytes = store.files.get(name);
        }
        if (bytes == null && name.endsWith(".pdf")) {
            send(ex, 404, "application/json; charset=utf-8", GSON.toJson(error(404, "No file " + name)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // In this stub a name with no stored bytes that does not end in .pdf still gets status 200
        // and the fixed PNG, so every image URL, stored or not, loads as that one picture.
        send(ex, 200, name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "image/jpeg",
                bytes == null ? PNG : bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------- JSON

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonObject ok(String message, long id) {
        return obj("success", true, "message", message, "id", id);
    }

    static JsonObject error(long code, String message) {
        return obj("success", false, "message", message, "errorCode", code, "errorMessage", message, "id", 0);
    }

    private static void need(String... values) {
        for (String v : values) {
            if (v == null) throw new ApiError(400, 400, "Missing fields");
        }
    }

    private static <T> List<T> page(List<T> list, long offset, long count) {
        int from = (int) Math.min(Math.max(0, offset), list.size());
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + Math.max(0, count))));
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 11 Tf 12 100 Td (" + text.replaceAll("[^\\x20-\\x7e]|[()\\\\]", "?") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 210] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(off -> pdf.append(String.format("%010d 00000 n \n", off)));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
