/*
 * Stand-in for the rank servers (friend and global ranks, 521/522, avatars); routes installed on the
 * one StandInServer. Ranks are computed from rank-scores.json (users with their score, friends per
 * user). A rank request carries appid, start, count, nonce, [orderby asc|desc, default desc] and
 * "sec": "access_token=..&sdkver=..[&topnid=..]&key=.." encrypted with the SDK key
 * (ContentDecryptor.getKey()). The reply, {"errno","errmsg","data":{"all":[...],"self":{...},
 * "countdown"}}, is encrypted with that per-request key. The token names the user (the login
 * stand-in issued it); an empty or unknown token gives errno 4001. appid and topnid name one board
 * here. Paths:
 *   /10/rank/getall, /11/rank/getall  everyone with a score
 *   /10/rank/getapp, /11/rank/getapp  the user and the friends with a score in this game
 *   /10/rank/get, /11/rank/get        the user and all friends; friend ranks carry the countdown
 *                                     to their reset, next Monday 00:00
 *   /rank/avatar/<id>.png             a user's avatar, a small picture in the user's colour
 */
package standin;

import com.qihoo.gamecenter.sdk.common.crypto.ContentDecryptor;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RankRoutes {

    private static final String AVATAR_PATH = "/rank/avatar/";

    private enum Scope { ALL, FRIENDS_IN_GAME, FRIENDS }

    private RankRoutes() {
    }

    static void install(HttpServer server) {
        for (String version : new String[] {"/10", "/11"}) {
            route(server, version + "/rank/getall", Scope.ALL);
            route(server, version + "/rank/getapp", Scope.FRIENDS_IN_GAME);
            route(server, version + "/rank/get", Scope.FRIENDS);
        }
        server.createContext(AVATAR_PATH, RankRoutes::avatar);
    }

    private static void route(HttpServer server, String path, Scope scope) {
        server.createContext(path, exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            Map<String, String> sec = new HashMap<>();
            String plain = CryptoUtils.decrypt(String.valueOf(params.get("sec")), ContentDecryptor.getKey());
            for (String pair : plain.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    sec.put(pair.substring(0, eq), CryptoUtils.decode(pair.substring(eq + 1)));
                }
            }
            String key = sec.get("key");
            if (key == null || key.isEmpty()) {
                StandInServer.reply(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String reply;
            try {
                reply = rank(params, sec, scope).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            StandInServer.reply(exchange, 200, "text/plain; charset=utf-8",
                    CryptoUtils.encrypt(reply, key).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JSONObject rank(Map<String, String> params, Map<String, String> sec, Scope scope)
            throws IOException, JSONException {
        String[] signedIn = AccountRoutes.userOfToken(sec.get("access_token"));
        if (signedIn == null) {
            return new JSONObject().put("errno", 4001).put("errmsg", "access token invalid");
        }
        JSONObject table = new JSONObject(StandInServer.data("rank-scores.json"));
        Map<String, JSONObject> byId = users(table);
        String selfId = signedIn[0];
        JSONObject self = byId.containsKey(selfId) ? byId.get(selfId)
                : new JSONObject().put("id", selfId).put("nick", signedIn[1]).put("score", 0);
        byId.put(selfId, self);
        JSONObject friends = table.getJSONObject("friends");

        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : byId.values()) {
            String id = user.getString("id");
            boolean friend = id.equals(selfId) || listed(friends, selfId, id) || listed(friends, id, selfId);
            boolean scored = user.getInt("score") > 0;
            if (scope == Scope.ALL ? scored
                    : friend && (scope == Scope.FRIENDS || scored || id.equals(selfId))) {
                rows.add(user);
            }
        }
        Comparator<JSONObject> order = Comparator.comparingInt(u -> u.optInt("score"));
        if (!"asc".equals(params.get("orderby"))) {
            order = order.reversed();
        }
        rows.sort(order.thenComparing(u -> u.optString("id")));

        int start = number(params.get("start"), 0);
        int count = number(params.get("count"), 20);
        JSONArray all = new JSONArray();
        for (int i = Math.max(start, 0); i < rows.size() && i < start + count; i++) {
            all.put(row(rows.get(i)));
        }
        int selfRank = rows.indexOf(self);
        JSONObject data = new JSONObject().put("all", all)
                .put("self", row(self).put("rank", String.valueOf(selfRank < 0 ? rows.size() : selfRank)));
        if (scope != Scope.ALL) {
            data.put("countdown", countdown());
        }
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
    }

    private static Map<String, JSONObject> users(JSONObject table) throws JSONException {
        JSONArray users = table.getJSONArray("users");
        Map<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < users.length(); i++) {
            byId.put(users.getJSONObject(i).getString("id"), users.getJSONObject(i));
        }
        return byId;
    }

    private static boolean listed(JSONObject friends, String owner, String id) {
        JSONArray list = friends.optJSONArray(owner);
        for (int i = 0; list != null && i < list.length(); i++) {
            if (id.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject row(JSONObject user) throws JSONException {
        String id = user.getString("id");
        return new JSONObject().put("id", id).put("nick", user.optString("nick")).put("phone", user.optString("phone"))
                .put("score", String.valueOf(user.getInt("score")))
                .put("avatar", "http://img.ranking.example" + AVATAR_PATH + id + ".png");
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Time left until the friend ranks reset, next Monday 00:00: "N天N小时N分钟". */
    private static String countdown() {
        LocalDateTime now = LocalDateTime.now();
        Duration left = Duration.between(now,
                now.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay());
        return left.toDays() + "天" + left.toHours() % 24 + "小时" + left.toMinutes() % 60 + "分钟";
    }

    private static void avatar(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(AVATAR_PATH.length());
        String id = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        try {
            if (!users(new JSONObject(StandInServer.data("rank-scores.json"))).containsKey(id)) {
                StandInServer.reply(exchange, 404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (id.hashCode() * 40503) & 0x7f7f7f;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandInServer.reply(exchange, 200, "image/png", png.toByteArray());
    }
}
