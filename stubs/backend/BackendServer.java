/*
 * A small stand-in for the app's backend server (the real server can't be had).
 * It serves the endpoints the app calls, on loopback (127.0.0.1) under /lpcp,
 * from its own data file (data.json). All state lives in memory after loading;
 * the data file is never written.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String PREFIX = "/lpcp";
    private static final long DEFAULT_TTL_SECONDS = 7L * 24 * 3600;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final long tokenTtlMillis;
    private final JSONArray users;
    private final JSONArray tokens;
    private final JSONArray relations;
    private final JSONObject appConfig;
    private final JSONObject adConfig;

    private BackendServer(int port, JSONObject data) throws IOException {
        long ttl = data.getLongValue("tokenTtlSeconds");
        tokenTtlMillis = (ttl > 0 ? ttl : DEFAULT_TTL_SECONDS) * 1000L;
        users = orEmpty(data.getJSONArray("users"));
        tokens = orEmpty(data.getJSONArray("tokens"));
        relations = orEmpty(data.getJSONArray("relations"));
        appConfig = data.getJSONObject("appConfig");
        adConfig = data.getJSONObject("adConfig");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX + "/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        BackendServer backend = new BackendServer(port, JSON.parseObject(text));
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: BackendServer <port> [dataFile]");
            System.exit(2);
        }
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/backend/data.json");
        BackendServer backend = start(Integer.parseInt(args[0]), dataFile);
        System.out.println("backend listening on http://127.0.0.1:" + backend.getPort() + PREFIX);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> params = parseParams(exchange);
            String token = exchange.getRequestHeaders().getFirst("token");
            String body = switch (path) {
                case "/login/app/phone" -> loginByPhone(params.get("username"), params.get("code"));
                case "/login/app/token" -> loginByToken(token);
                case "/check/token/valid" -> checkToken(token);
                case "/app/config" -> ok(appConfig);
                case "/ad/config" -> isEmpty(params.get("appId")) ? fail("缺少appId") : ok(adConfig);
                case "/friend/share/observed/list" -> observedList(token);
                case "/friend/share/delete" -> deleteRelation(token, params.get("id"));
                default -> null;
            };
            if (body == null) {
                send(exchange, 404, result(404, "not found", null));
            } else {
                send(exchange, 200, body);
            }
        }
    }

    private synchronized String loginByPhone(String username, String code) {
        if (isEmpty(username)) {
            return fail("手机号不能为空");
        }
        // The SMS service is a stand-in too: any code of 4 to 6 digits is accepted.
        if (code == null || !code.matches("\\d{4,6}")) {
            return fail("验证码错误");
        }
        JSONObject user = find(users, "username", username);
        boolean register = user == null;
        if (register) {
            long nextId = 1;
            for (int i = 0; i < users.size(); i++) {
                nextId = Math.max(nextId, users.getJSONObject(i).getLongValue("id") + 1);
            }
            user = new JSONObject(true);
            user.put("id", nextId);
            user.put("username", username);
            user.put("nickname", username);
            users.add(user);
        }
        JSONObject entry = new JSONObject(true);
        entry.put("token", UUID.randomUUID().toString());
        entry.put("userId", user.getLongValue("id"));
        entry.put("expiresAt", System.currentTimeMillis() + tokenTtlMillis);
        tokens.add(entry);
        return ok(loginData(entry.getString("token"), register, user));
    }

    private synchronized String loginByToken(String token) {
        String error = tokenError(token);
        if (error != null) {
            return error;
        }
        JSONObject entry = find(tokens, "token", token);
        entry.put("expiresAt", System.currentTimeMillis() + tokenTtlMillis);
        return ok(loginData(token, false, find(users, "id", entry.getLongValue("userId"))));
    }

    private synchronized String checkToken(String token) {
        String error = tokenError(token);
        return error != null ? error : ok(null);
    }

    private synchronized String observedList(String token) {
        String error = tokenError(token);
        if (error != null) {
            return error;
        }
        long userId = find(tokens, "token", token).getLongValue("userId");
        JSONArray list = new JSONArray();
        for (int i = 0; i < relations.size(); i++) {
            JSONObject relation = relations.getJSONObject(i);
            if (relation.getLongValue("observerId") == userId) {
                JSONObject observed = find(users, "id", relation.getLongValue("observedId"));
                JSONObject item = new JSONObject(true);
                item.put("id", relation.getLongValue("id"));
                item.put("observedId", relation.getLongValue("observedId"));
                item.put("nickname", observed != null ? observed.getString("nickname") : null);
                item.put("phone", observed != null ? observed.getString("username") : null);
                list.add(item);
            }
        }
        return ok(list);
    }

    private synchronized String deleteRelation(String token, String id) {
        String error = tokenError(token);
        if (error != null) {
            return error;
        }
        long userId = find(tokens, "token", token).getLongValue("userId");
        JSONObject relation = find(relations, "id", id);
        if (relation == null || relation.getLongValue("observerId") != userId) {
            return fail("解绑失败");
        }
        relations.remove(relation);
        return ok(null);
    }

    /** Returns the 402 (unknown) or 401 (expired) response for a bad token, or null when valid. */
    private String tokenError(String token) {
        JSONObject entry = isEmpty(token) ? null : find(tokens, "token", token);
        if (entry == null) {
            return result(402, "token无效", null);
        }
        if (entry.getLongValue("expiresAt") <= System.currentTimeMillis()) {
            return result(401, "token已过期", null);
        }
        return null;
    }

    private static JSONObject loginData(String token, boolean register, JSONObject user) {
        JSONObject userInfo = new JSONObject(true);
        userInfo.put("id", user.getLongValue("id"));
        userInfo.put("username", user.getString("username"));
        userInfo.put("nickname", user.getString("nickname"));
        JSONObject data = new JSONObject(true);
        data.put("token", token);
        data.put("register", register);
        data.put("userInfo", userInfo);
        return data;
    }

    /** Finds the first object whose value at key has the same string form as value. */
    private static JSONObject find(JSONArray array, String key, Object value) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (String.valueOf(value).equals(String.valueOf(item.get(key)))) {
                return item;
            }
        }
        return null;
    }

    private static String ok(Object data) {
        return result(0, "success", data);
    }

    private static String fail(String msg) {
        return result(1, msg, null);
    }

    /** Builds the response envelope by hand so that "data": null is kept. */
    private static String result(int code, String msg, Object data) {
        return "{\"code\":" + code + ",\"msg\":" + JSON.toJSONString(msg)
                + ",\"data\":" + JSON.toJSONString(data) + "}";
    }

    private static Map<String, String> parseParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String query : new String[] {exchange.getRequestURI().getRawQuery(), body}) {
            if (isEmpty(query)) {
                continue;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONArray orEmpty(JSONArray array) {
        return array != null ? array : new JSONArray();
    }
}
