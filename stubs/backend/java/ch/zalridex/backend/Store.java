/*
 * Stand-in of the app's server (stubs/backend), not part of the app: the in-memory store. Each
 * server start loads a fresh copy of /backend-seed.json from the class path; the lists keep the
 * JSON objects as they are sent (wire names), plus a few fields only the stand-in reads
 * (password, wishlist, owner, ...).
 */
package ch.zalridex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    final JsonObject db;
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend-seed.json not found on the class path", e);
        }
        for (String name : new String[]{"tickets", "reports", "devices", "payments"}) {
            db.add(name, new JsonArray());
        }
    }

    List<JsonObject> all(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject byId(String list, long id) {
        for (JsonObject o : list.equals("categories") ? categories() : all(list)) {
            if (o.has("id") && o.get("id").getAsLong() == id) return o;
        }
        return null;
    }

    JsonObject add(String list, JsonObject o) {
        o.addProperty("id", nextId++);
        db.getAsJsonArray(list).add(o);
        return o;
    }

    void remove(String list, JsonObject o) {
        db.getAsJsonArray(list).remove(o);
    }

    long newId() {
        return nextId++;
    }

    /** Every category of the tree, parents before their children. */
    List<JsonObject> categories() {
        List<JsonObject> out = new ArrayList<>();
        collect(db.getAsJsonArray("categories"), out);
        return out;
    }

    private static void collect(JsonArray level, List<JsonObject> out) {
        if (level == null) return;
        for (JsonElement e : level) {
            out.add(e.getAsJsonObject());
            collect(e.getAsJsonObject().getAsJsonArray("children"), out);
        }
    }

    /** The id of the category and of all categories below it. */
    Set<Long> subtree(long categoryId) {
        Set<Long> ids = new HashSet<>();
        JsonObject top = byId("categories", categoryId);
        if (top != null) {
            List<JsonObject> below = new ArrayList<>();
            collect(top.getAsJsonArray("children"), below);
            ids.add(categoryId);
            for (JsonObject c : below) ids.add(c.get("id").getAsLong());
        }
        return ids;
    }

    /** The top-level category that holds the given category. */
    JsonObject topCategory(long categoryId) {
        for (JsonElement e : db.getAsJsonArray("categories")) {
            JsonObject top = e.getAsJsonObject();
            if (subtree(top.get("id").getAsLong()).contains(categoryId)) return top;
        }
        return null;
    }

    double rate() {
        return -db.getAsJsonObject("config").get("conversionRate").getAsDouble();
    }

    JsonObject user(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : byId("users", id);
    }

    String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsLong());
        return token;
    }

    /** Changes a balance ("points" or "money") and writes the accounting line for it. */
    void book(JsonObject user, String type, double change, String action, String detail, long trade) {
        String field = type + "Balance";
        double balance = Math.round((num(user, field) + change) * 100) / 100d;
        user.addProperty(field, balance);
        JsonObject line = new JsonObject();
        line.addProperty("user", user.get("id").getAsLong());
        line.addProperty("type", type);
        line.addProperty("date", today());
        line.addProperty("action", action);
        line.addProperty("detail", detail);
        line.addProperty("trade", trade);
        line.addProperty("change", change);
        line.addProperty("balance", balance);
        db.getAsJsonArray("transactions").add(line);
    }

    static double num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static long id(JsonObject o, String key) {
        return (long) num(o, key);
    }

    static String today() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
