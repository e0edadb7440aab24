package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real backend's request binding: one API call's parameters (query string, form
 * body and the top level of a JSON body, merged), the caller and the team scope.
 */
final class Req {

    /** A failed call: answered with HTTP 200 and this code and user-facing message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    static Fail fail(String msg) {
        return new Fail(400, msg);
    }

    /** Other spellings the app's callers use for a key (named arguments the data classes spell otherwise). */
    private static final Map<String, List<String>> ALIASES = Map.of(
            "judge", List.of("status", "progressStatus", "sync"),
            "roomJudge", List.of("roomStatus", "roomNote"),
            "types", List.of("taskStatus", "species"),
            "id", List.of("taskId"),
            "container", List.of("roomContainer"),
            "operateType", List.of("roomOperateType"),
            "medium", List.of("roomMedium"),
            "reproduction", List.of("roomReproduction"));

    final String host, teamHeader, cookie, tokenHeader;
    final Map<String, List<String>> params = new HashMap<>();
    /** The body of an application/json call, for its nested objects; null otherwise. */
    JsonObject json;
    Store.User user;
    String token;
    /** The team whose data this call reads and writes, set once the caller is known. */
    String team;
    String setCookie;

    Req(HttpExchange ex, byte[] body) {
        host = ex.getRequestHeaders().getFirst("Host");
        teamHeader = ex.getRequestHeaders().getFirst("teamId");
        cookie = ex.getRequestHeaders().getFirst("Cookie");
        tokenHeader = ex.getRequestHeaders().getFirst("APP_TOKEN");
        parseForm(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json") && !text.isBlank()) {
            JsonElement root = JsonParser.parseString(text);
            if (!root.isJsonObject()) throw fail("参数错误");
            json = root.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) add(e.getKey(), e.getValue().getAsString());
                else if (e.getValue().isJsonArray())
                    e.getValue().getAsJsonArray().forEach(v -> { if (v.isJsonPrimitive()) add(e.getKey(), v.getAsString()); });
            }
        } else {
            parseForm(text);
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void add(String k, String v) {
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    List<String> list(String key) {
        List<String> v = params.get(key);
        if (v == null) for (String a : ALIASES.getOrDefault(key, List.of())) if ((v = params.get(a)) != null) break;
        return v == null ? Collections.emptyList() : v;
    }

    String str(String key) {
        List<String> v = list(key);
        return v.isEmpty() ? null : v.get(0);
    }

    String str(String key, String def) {
        String v = str(key);
        return v == null ? def : v;
    }

    /** A required, non-blank value. */
    String need(String key, String msg) {
        String v = str(key);
        if (v == null || v.isBlank()) throw fail(msg);
        return v.trim();
    }

    long lng(String key, long def) {
        String v = str(key);
        if (v == null || v.isBlank()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw fail("参数格式错误：" + key);
        }
    }

    int num(String key, int def) {
        return (int) lng(key, def);
    }

    /** A nested object of a JSON body, or null. */
    JsonObject obj(String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
