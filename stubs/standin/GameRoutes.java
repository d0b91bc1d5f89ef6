/*
 * Stand-in for the game's own server (smi.gamestudio.example: roles, stats, user info, pay orders); routes installed on the one StandInServer.
 * Every path is /<game short name>/<key>/<channel id>: role (WeChat binding from game-wechat.json),
 * user (the user behind a channel token), order (a new order number per request), any other key
 * (generic stats data, counted per key in memory).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GameRoutes {

    /** How many generic data records each key has received. */
    private static final Map<String, Integer> RECEIVED = new HashMap<>();

    private static final AtomicLong ORDER_SEQUENCE = new AtomicLong();

    private GameRoutes() {
    }

    static void install(HttpServer server) {
        // The game's short name is the first path segment, so only a root context reaches every
        // game; paths of other shapes are answered 404.
        server.createContext("/", GameRoutes::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 4) {
            StandInServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = StandInServer.params(exchange);
        try {
            JSONObject reply;
            if (path[2].equals("role")) {
                reply = role(params);
            } else if (path[2].equals("user")) {
                reply = user(params);
            } else if (path[2].equals("order")) {
                reply = order(path[3], params);
            } else {
                reply = send(path[2]);
            }
            StandInServer.json(exchange, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The role's WeChat binding: wx_uid of the bound role, "" when unbound. */
    private static JSONObject role(Map<String, String> params) throws IOException, JSONException {
        String serverId = params.getOrDefault("cp_server_id", "");
        String roleId = params.getOrDefault("role_id", "");
        if (roleId.isEmpty()) {
            return error(1, "角色ID为空");
        }
        String wxUid = "";
        JSONArray bound = new JSONArray(StandInServer.data("game-wechat.json"));
        for (int i = 0; i < bound.length(); i++) {
            JSONObject row = bound.getJSONObject(i);
            if (row.getString("role_id").equals(roleId) && row.getString("cp_server_id").equals(serverId)) {
                wxUid = row.getString("wx_uid");
            }
        }
        return ok(new JSONObject().put("role_id", roleId).put("wx_uid", wxUid));
    }

    /** The user behind a channel access token (the login stand-in's): id = qid, name = nickname. */
    private static JSONObject user(Map<String, String> params) throws JSONException {
        String[] user = AccountRoutes.userOfToken(params.get("token"));
        if (user == null) {
            return error(1, "token无效");
        }
        return ok(new JSONObject().put("id", user[0]).put("name", user[1]));
    }

    /** A new order for a logged-in user and a positive amount. */
    private static JSONObject order(String channel, Map<String, String> params) throws JSONException {
        if (params.getOrDefault("uid", "").isEmpty()) {
            return error(2, "用户未登录，无法创建订单");
        }
        float amount;
        try {
            amount = Float.parseFloat(params.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return error(3, "订单金额无效");
        }
        String orderNo = channel + System.currentTimeMillis() + ORDER_SEQUENCE.incrementAndGet();
        return ok(new JSONObject().put("order_no", orderNo)
                .put("server_id", params.getOrDefault("psid", ""))
                .put("amount", params.get("amount")));
    }

    /** Counts a generic data record; the reply tells how many records this key has. */
    private static JSONObject send(String key) throws JSONException {
        int count;
        synchronized (RECEIVED) {
            count = RECEIVED.merge(key, 1, Integer::sum);
        }
        return ok(new JSONObject().put("key", key).put("count", count));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errno", 0).put("errmsg", "ok").put("data", data);
    }

    private static JSONObject error(int errno, String message) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", message);
    }
}
