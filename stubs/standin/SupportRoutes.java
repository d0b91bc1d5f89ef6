/*
 * Stand-in for the share, Weibo and system-message servers; routes installed on the one StandInServer.
 * /share/info: the share info of a slot from support-share.json. /weibo/update: binds the user's
 * Weibo account (support-weibo.json: "bound", or "taken" by another user; others are bound on their
 * first post) and posts, with a status computed from the content and picture. /sysmsg/list: the
 * messages of the user (support-messages.json; none for users not listed). Weibo and messages
 * serve the user whose Q/T login cookie the account stand-in knows, and refuse any other cookie.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SupportRoutes {

    private static final int MAX_PICTURE = 5 * 1024 * 1024;

    /** Weibo binding per qid: "bound" or "taken"; filled from support-weibo.json, then by posts. */
    private static final Map<String, String> BINDINGS = new ConcurrentHashMap<>();

    private SupportRoutes() {
    }

    private interface Handler {
        JSONObject handle(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException;
    }

    static void install(HttpServer server) {
        try {
            JSONObject table = new JSONObject(StandInServer.data("support-weibo.json"));
            for (Iterator<String> it = table.keys(); it.hasNext(); ) {
                String qid = it.next();
                BINDINGS.put(qid, table.getString(qid));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        route(server, "/share/info", SupportRoutes::shareInfo);
        route(server, "/weibo/update", SupportRoutes::weibo);
        route(server, "/sysmsg/list", SupportRoutes::messages);
    }

    private static void route(HttpServer server, String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                StandInServer.json(exchange, handler.handle(exchange, StandInServer.params(exchange)).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static JSONObject shareInfo(HttpExchange exchange, Map<String, String> params)
            throws IOException, JSONException {
        JSONObject slot = new JSONObject(StandInServer.data("support-share.json"))
                .optJSONObject(String.valueOf(params.get("slot")));
        if (slot == null) {
            return error(1, "unknown slot");
        }
        JSONObject entry = new JSONObject().put("way", "default").put("url", slot.getString("url"))
                .put("title", slot.getString("title")).put("desc", slot.getString("desc"));
        return new JSONObject().put("errno", 0)
                .put("data", new JSONObject().put("urllist", new JSONArray().put(entry)));
    }

    private static JSONObject weibo(HttpExchange exchange, Map<String, String> params) throws JSONException {
        String qid = user(exchange);
        if (qid == null) {
            return error(1, "未登录");
        }
        String pic = params.get("pic");
        String status;
        String message;
        if ("taken".equals(BINDINGS.putIfAbsent(qid, "bound"))) {
            status = "1001";
            message = "该微博帐号已绑定其他帐号";
        } else if (params.getOrDefault("content", "").trim().isEmpty()) {
            status = "-1";
            message = "内容为空";
        } else if (pic != null && Base64.getDecoder().decode(pic).length > MAX_PICTURE) {
            status = "-2";
            message = "图片超过5M";
        } else {
            status = "1";
            message = "发布成功";
        }
        return new JSONObject().put("errno", 0)
                .put("data", new JSONObject().put("status", status).put("statusmsg", message));
    }

    private static JSONObject messages(HttpExchange exchange, Map<String, String> params)
            throws IOException, JSONException {
        String qid = user(exchange);
        if (qid == null) {
            return error(1, "未登录");
        }
        JSONArray list = new JSONObject(StandInServer.data("support-messages.json")).optJSONArray(qid);
        return new JSONObject().put("errno", 0)
                .put("data", new JSONObject().put("messages", list == null ? new JSONArray() : list));
    }

    /** The qid of the signed-in user the request's cookie names, or null. */
    private static String user(HttpExchange exchange) {
        String[] user = AccountRoutes.userOfCookie(exchange.getRequestHeaders().getFirst("Cookie"));
        return user == null ? null : user[0];
    }

    private static JSONObject error(int errno, String errmsg) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", errmsg);
    }
}
