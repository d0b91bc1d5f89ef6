/*
 * Stand-in for the channel SDK's account server (login, registration, passwords, tokens); routes
 * installed on the one StandInServer. The accounts of account-users.json and those made here live
 * in memory; Q, T, qt and access tokens are made per sign-in and kept per account. Replies:
 * {"errno":0,"errmsg":"ok","data":{...}} or {"errno":n,"errmsg":text}; a sign-in's data is
 * {"qid","q","t","qt"}. Form parameters:
 *   /user/login         account, password           -> sign-in (1001 no such account, 1002 wrong password)
 *   /user/sms_code      phone, type (reg | findpwd)  -> sends a code (1003 registered, 1001 unknown, 1004 bad phone)
 *   /user/check_code    phone, sms_code              -> ok or 1005
 *   /user/register      phone, sms_code, password    -> new account, sign-in (1005, 1003, 1006 short password)
 *   /user/reset_password phone, sms_code, password   -> new password, sign-in (1005, 1001, 1006)
 *   /user/onekey        device_id                    -> the device's account (made on first use), sign-in
 *   /qiku/token         tuid, taccesstoken           -> the Qiku user's account (qid = tuid), data {"qt","q","t",...}
 *   /oauth/access_token Cookie "Q=..; T=.."          -> {"access_token":...} (4010 when Q/T name nobody)
 * SMS codes are not sent anywhere: sentCode(phone) tells the code last made for a phone.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;

public final class AccountRoutes {

    private static final class User {
        String password;
        String qid;
        String nickname;
        String q;
        String t;
        String qt;
        String accessToken;
    }

    /** Accounts by name and by phone; device and Qiku accounts by "device:id" and "qiku:tuid". */
    private static final Map<String, User> USERS = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextQid = 300000001L;

    private AccountRoutes() {
    }

    /** The qid and nickname of the user an access token was issued to, or null for an unknown token. */
    static synchronized String[] userOfToken(String accessToken) {
        for (User user : USERS.values()) {
            if (accessToken != null && accessToken.equals(user.accessToken)) {
                return new String[] {user.qid, user.nickname};
            }
        }
        return null;
    }

    /** The qid and nickname of the user whose Q and T a "Q=..; T=.." cookie carries, or null. */
    static synchronized String[] userOfCookie(String cookie) {
        for (User user : USERS.values()) {
            if (user.q != null && cookie != null && cookie.contains("Q=" + user.q) && cookie.contains("T=" + user.t)) {
                return new String[] {user.qid, user.nickname};
            }
        }
        return null;
    }

    /** The SMS code last sent to phone (what the user would read on the phone), or null. */
    public static synchronized String sentCode(String phone) {
        return SMS_CODES.get(phone);
    }

    static void install(HttpServer server) {
        try {
            JSONArray rows = new JSONArray(StandInServer.data("account-users.json"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                User user = newUser(row.getString("phone"), row.getString("password"), row.getString("nickname"));
                user.qid = row.getString("qid");
                USERS.put(row.getString("account"), user);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("account-users.json", e);
        }
        route(server, "/user/login", AccountRoutes::login);
        route(server, "/user/sms_code", AccountRoutes::sendCode);
        route(server, "/user/check_code", p -> codeMatches(p) ? answer(0, "ok") : answer(1005, "验证码错误"));
        route(server, "/user/register", AccountRoutes::register);
        route(server, "/user/reset_password", AccountRoutes::resetPassword);
        route(server, "/user/onekey", AccountRoutes::oneKey);
        route(server, "/qiku/token", AccountRoutes::qikuToken);
        server.createContext("/oauth/access_token", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Map<String, Object> reply;
            synchronized (AccountRoutes.class) {
                reply = accessToken(cookie == null ? "" : cookie);
            }
            StandInServer.json(exchange, new JSONObject(reply).toString());
        });
    }

    private static void route(HttpServer server, String path, Function<Map<String, String>, Map<String, Object>> route) {
        server.createContext(path, exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            Map<String, Object> reply;
            synchronized (AccountRoutes.class) {
                reply = route.apply(params);
            }
            StandInServer.json(exchange, new JSONObject(reply).toString());
        });
    }

    private static Map<String, Object> login(Map<String, String> p) {
        User user = USERS.get(v(p, "account"));
        if (user == null) {
            return answer(1001, "账号不存在");
        }
        if (!Objects.equals(user.password, v(p, "password"))) {
            return answer(1002, "密码错误");
        }
        return signIn(user);
    }

    private static Map<String, Object> sendCode(Map<String, String> p) {
        String phone = v(p, "phone");
        if (!phone.matches("1\\d{10}")) {
            return answer(1004, "手机号格式不正确");
        }
        boolean known = USERS.containsKey(phone);
        if ("reg".equals(v(p, "type")) && known) {
            return answer(1003, "该手机号已注册");
        }
        if ("findpwd".equals(v(p, "type")) && !known) {
            return answer(1001, "该手机号未注册");
        }
        SMS_CODES.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return answer(0, "验证码已发送");
    }

    private static boolean codeMatches(Map<String, String> p) {
        return !v(p, "sms_code").isEmpty() && v(p, "sms_code").equals(SMS_CODES.get(v(p, "phone")));
    }

    private static Map<String, Object> register(Map<String, String> p) {
        String phone = v(p, "phone");
        if (!codeMatches(p)) {
            return answer(1005, "验证码错误");
        }
        if (USERS.containsKey(phone)) {
            return answer(1003, "该手机号已注册");
        }
        if (v(p, "password").length() < 6) {
            return answer(1006, "密码长度至少6位");
        }
        SMS_CODES.remove(phone);
        return signIn(newUser(phone, v(p, "password"), "用户" + phone.substring(phone.length() - 4)));
    }

    private static Map<String, Object> resetPassword(Map<String, String> p) {
        User user = USERS.get(v(p, "phone"));
        if (!codeMatches(p)) {
            return answer(1005, "验证码错误");
        }
        if (user == null) {
            return answer(1001, "该手机号未注册");
        }
        if (v(p, "password").length() < 6) {
            return answer(1006, "密码长度至少6位");
        }
        SMS_CODES.remove(v(p, "phone"));
        user.password = v(p, "password");
        return signIn(user);
    }

    private static Map<String, Object> oneKey(Map<String, String> p) {
        return signIn(external("device:", v(p, "device_id"), "游客"));
    }

    private static Map<String, Object> qikuToken(Map<String, String> p) {
        String tuid = v(p, "tuid");
        if (v(p, "taccesstoken").isEmpty() || tuid.isEmpty()) {
            return answer(1007, "参数错误");
        }
        User user = external("qiku:", tuid, "奇酷用户" + tuid.substring(Math.max(0, tuid.length() - 4)));
        user.qid = tuid; // the Qiku login signs in with its tuid as the qid
        return signIn(user);
    }

    /** The account of a device or Qiku user, made on first use; null for an empty id. */
    private static User external(String kind, String id, String nickname) {
        if (id.isEmpty()) {
            return null;
        }
        User user = USERS.get(kind + id);
        if (user == null) {
            user = newUser(null, null, nickname);
            USERS.put(kind + id, user);
        }
        return user;
    }

    private static Map<String, Object> accessToken(String cookie) {
        String q = null;
        String t = null;
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.startsWith("Q=")) {
                q = part.substring(2);
            } else if (part.startsWith("T=")) {
                t = part.substring(2);
            }
        }
        for (User user : USERS.values()) {
            if (user.q != null && user.q.equals(q) && user.t.equals(t)) {
                user.accessToken = token();
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("access_token", user.accessToken);
                return reply;
            }
        }
        return answer(4010, "登录状态无效，请重新登录");
    }

    private static User newUser(String phone, String password, String nickname) {
        User user = new User();
        user.password = password;
        user.nickname = nickname;
        user.qid = String.valueOf(nextQid++);
        if (phone != null) {
            USERS.put(phone, user);
        }
        return user;
    }

    /** New Q, T and qt for the user; a null user is a bad request. */
    private static Map<String, Object> signIn(User user) {
        if (user == null) {
            return answer(1007, "参数错误");
        }
        user.q = token();
        user.t = token();
        user.qt = token();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("qid", user.qid);
        data.put("q", user.q);
        data.put("t", user.t);
        data.put("qt", user.qt);
        Map<String, Object> reply = answer(0, "ok");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> answer(int errno, String errmsg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errno", errno);
        reply.put("errmsg", errmsg);
        return reply;
    }

    private static String v(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
