/*
 * The shop stand-in's state: the seed file's tree (users, items, orders, ...) as it changes, the
 * sessions it handed out, the SMS codes it made and the pictures uploaded to it.
 */
package com.mirorix.uniona.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class State {
    public JsonObject root;
    public final Map<String, String> sessions = new HashMap<>();
    /** The last SMS code made for each phone: the stand-in sends no SMS, tests and tries read it here. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();

    static State load(File seed) throws IOException {
        State s = new State();
        s.reload(seed);
        return s;
    }

    synchronized void reload(File seed) throws IOException {
        root = ShopServer.parse(seed);
        sessions.clear();
        smsCodes.clear();
        uploads.clear();
    }

    /** A list of the state by name ("users", "items", ...), made empty on first use. */
    public JsonArray list(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    /** The entry of a list whose field has the given value, or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    public JsonObject user(String id) {
        return find("users", "id", id);
    }

    /** The next free id of a list: one more than the largest "id" in it. */
    public int nextId(String list) {
        int max = 0;
        for (JsonElement e : list(list)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    public String newSession(JsonObject user) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, user.get("id").getAsString());
        return s;
    }

    public JsonObject userBySession(String session) {
        String id = session == null ? null : sessions.get(session);
        return id == null ? null : user(id);
    }

    /** A day of the seed, written as days before today ("daysAgo"), as yyyy-MM-dd. */
    public static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    public static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    public static int num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }

    public static double dbl(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : 0;
    }
}
