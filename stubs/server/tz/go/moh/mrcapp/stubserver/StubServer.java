/*
 * Answers the app's HTTP calls from tables read once from a JSON seed file and then kept only in
 * memory, so any change lasts only until the process ends. handle runs under the object's lock, so
 * requests are served one at a time. It turns numeric path segments into an id and the rest into a
 * route such as "programed-entry/", and answers 500 for any route passed to failPath. Only login,
 * logout and programs are allowed without a token. Every other call needs an Authorization header
 * with a key that login handed out. Entry lists are then filtered by the signed-in user's pk, and
 * entry and issue lists by the program and season query values. Nothing here shows how the real
 * server behaves.
 */
package tz.go.moh.mrcapp.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * STAND-IN for the campaign's REST server, which can't be had here. Own code written from the
 * calls in the app's apis/Api.java: every endpoint there, working on the data loaded from a seed
 * file (stubs/server/seed.json) and kept in memory. It listens on 127.0.0.1 only.
 * Run alone: StubServer [port] [seed file].
 */
public class StubServer {

    public static final String SEED = "stubs/server/seed.json";

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private int nextId = 1000;

    public StubServer(int port, Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            for (String table : seed.keySet()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : seed.getAsJsonArray(table)) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(table, rows);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The rows a table holds now: users, programs, station, entries, issues, ... */
    public synchronized List<JsonObject> rows(String table) {
        return new ArrayList<>(tables.get(table));
    }

    /** From now on the route (for example "station/") answers 500, as a broken server would. */
    public synchronized void failPath(String route) {
        failing.add(route);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Integer id = null;
        StringBuilder route = new StringBuilder();
        for (String part : parts) {
            if (part.matches("\\d+")) {
                id = Integer.valueOf(part);
            } else {
                route.append(part).append('/');
            }
        }
        String call = exchange.getRequestMethod() + " " + route;
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement body = text.isEmpty() ? null : new JsonParser().parse(text);

        if (failing.contains(route.toString())) {
            send(exchange, 500, detail("Server Error"));
            return;
        }
        if (call.equals("POST rest-auth/login/")) {
            JsonObject login = body.getAsJsonObject();
            JsonObject user = first("users", u -> u.get("username").getAsString().equals(login.get("username").getAsString())
                    && u.get("password").getAsString().equals(login.get("password").getAsString()));
            if (user == null) {
                JsonObject error = new JsonObject();
                JsonArray messages = new JsonArray();
                messages.add("Unable to log in with provided credentials.");
                error.add("non_field_errors", messages);
                send(exchange, 400, error);
            } else {
                String key = UUID.randomUUID().toString().replace("-", "");
                tokens.put(key, user);
                JsonObject answer = new JsonObject();
                answer.addProperty("key", key);
                send(exchange, 200, answer);
            }
            return;
        }
        if (call.equals("POST rest-auth/logout/")) {
            tokens.remove(body.getAsString());
            send(exchange, 200, detail("Successfully logged out."));
            return;
        }
        if (call.equals("GET programs/")) {
            send(exchange, 200, gson.toJsonTree(tables.get("programs")));
            return;
        }

        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = authorization == null ? null : tokens.get(authorization.replaceFirst("^Token ", ""));
        if (user == null) {
            send(exchange, 401, detail("Authentication credentials were not provided."));
            return;
        }
        int pk = user.get("pk").getAsInt();
        switch (call) {
            case "GET rest-auth/user/":
                JsonObject dto = user.deepCopy();
                dto.remove("password");
                send(exchange, 200, dto);
                return;
            case "POST rest-auth/password/change/":
                JsonObject change = body.getAsJsonObject();
                if (!change.get("old_password").getAsString().equals(user.get("password").getAsString())) {
                    send(exchange, 400, detail("Your old password was entered incorrectly."));
                } else if (!change.get("new_password1").getAsString().equals(change.get("new_password2").getAsString())) {
                    send(exchange, 400, detail("The two password fields didn't match."));
                } else {
                    user.add("password", change.get("new_password1"));
                    send(exchange, 200, detail("New password has been saved."));
                }
                return;
            case "GET station/":
            case "GET village-settings/":
            case "GET village-registration-settings/":
            case "GET msd-distribution/":
                send(exchange, 200, gson.toJsonTree(tables.get(route.substring(0, route.length() - 1))));
                return;
            case "GET veo-users/":
                JsonArray veoUsers = new JsonArray();
                for (JsonObject u : select("users", u -> u.get("role_for").getAsInt() == pk)) {
                    JsonObject veoUser = new JsonObject();
                    veoUser.add("id", u.get("pk"));
                    for (String field : new String[]{"role_for", "first_name", "last_name", "is_data_clerk"}) {
                        veoUser.add(field, u.get(field));
                    }
                    veoUsers.add(veoUser);
                }
                send(exchange, 200, veoUsers);
                return;
            case "POST programed-entry/":
                JsonObject entry = body.getAsJsonObject();
                String number = entry.get("house_hold_number").getAsString();
                if (first("entries", e -> e.get("house_hold_number").getAsString().equals(number)) != null) {
                    send(exchange, 400, detail("entry with this house hold number already exists."));
                } else {
                    entry.addProperty("id", nextId++);
                    tables.get("entries").add(entry);
                    send(exchange, 201, entry);
                }
                return;
            case "PATCH programed-entry/":
            case "PATCH programed-veo-entries/":
                final int entryId = id;
                JsonObject stored = first("entries", e -> e.get("id").getAsInt() == entryId);
                if (stored == null) {
                    send(exchange, 404, detail("Not found."));
                    return;
                }
                JsonObject update = body.getAsJsonObject();
                for (String field : update.keySet()) {
                    if (route.toString().equals("programed-entry/") || field.equals("data_flag")) {
                        stored.add(field, update.get(field));
                    }
                }
                send(exchange, 200, stored);
                return;
            case "GET programed-entry/":
                send(exchange, 200, gson.toJsonTree(select("entries", e -> e.get("user").getAsInt() == pk && inScope(e, query))));
                return;
            case "GET programed-veo-entries/":
                send(exchange, 200, gson.toJsonTree(select("entries", e -> e.get("veo_id").getAsInt() == pk && inScope(e, query))));
                return;
            case "POST programed-issue/":
                JsonObject issue = body.getAsJsonObject();
                issue.addProperty("id", nextId++);
                tables.get("issues").add(issue);
                send(exchange, 201, issue);
                return;
            case "GET programed-issue/":
                send(exchange, 200, gson.toJsonTree(select("issues", i -> inScope(i, query))));
                return;
            default:
                send(exchange, 404, detail("Not found."));
        }
    }

    private static boolean inScope(JsonObject row, Map<String, String> query) {
        return row.get("program").getAsString().equals(query.get("program"))
                && row.get("season").getAsString().equals(query.get("season"));
    }

    private List<JsonObject> select(String table, Predicate<JsonObject> filter) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : tables.get(table)) {
            if (filter.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    private JsonObject first(String table, Predicate<JsonObject> filter) {
        List<JsonObject> found = select(table, filter);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject detail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("detail", message);
        return answer;
    }

    private void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        StubServer server = new StubServer(port, Paths.get(args.length > 1 ? args[1] : SEED));
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }
}
