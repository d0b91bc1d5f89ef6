/*
 * Stand-in for the coin-pay server (pay.example/YaMobi) and the user centre (uc.example); routes
 * installed on the one StandInServer. Accounts (form field qid) come from qcoin-accounts.json
 * (bound mobile, mail, phone password); an unknown qid is an account with nothing bound. Binding a
 * mobile and setting the phone password change the account in memory (the file stays as it is).
 * Each order gets a new trade id and stays unpaid.
 * Pay replies: {"result_code":"0","result_msg":"","record":{...}}, or result_code "1008" (no qid),
 * "1101" (password already set and no reset), "1201" (bad amount), "1301" (bad mobile), "1302"
 * (wrong SMS code), "1303" (no mobile bound) with result_msg.
 *   /YaMobi/openPhonePwd (reset_flag): record {"case":"mobile","mobile":"138****8000"} |
 *       {"case":"mail","uc_page":url} | {"case":"bind"}
 *   /yaMobi/getUserInfo: record {"has_ucmobile":"Y|N","has_ucemail":"Y|N"[,"ucpage":url]}
 *   /YaMobi/hasPasswd (pwdtype): record {"yaphonepwd":"Y|N"}
 *   /YaMobi/addOrderByMobi (pay_amount, order_amount[, rebate_amount, mer_act_id]):
 *       record {"trade_id","pay_amount","order_amount"[,"rebate_amount","mer_act_id"],"status":"unpaid"}
 *   /YaMobi/sendBindSms (mobile): sends a code; not sent anywhere, sentCode(mobile) tells it
 *   /YaMobi/bindMobile (mobile, sms_code): binds the mobile
 *   /YaMobi/setPhonePwd (password): sets the phone password of an account with a bound mobile
 * User centre: /sec/getRD (qid, cookies Q and T) answers {"errno":0,"errmsg":"","rd":"..."} with an
 * rd made per request, or errno 1008 without a qid or a session cookie.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class QcoinRoutes {

    private static final String MAIL_PAGE = "https://uc.example/wap/bindMobile";

    private static final AtomicLong TRADES = new AtomicLong();
    /** The accounts asked for so far, by qid. */
    private static final Map<String, JSONObject> ACCOUNTS = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private QcoinRoutes() {
    }

    /** One pay-centre endpoint: the account and the form in, the record out. */
    private interface Route {
        JSONObject answer(JSONObject account, Map<String, String> params, HttpExchange exchange) throws IOException, JSONException;
    }

    /** The SMS code last sent to mobile (what the user would read on the phone), or null. */
    public static synchronized String sentCode(String mobile) {
        return SMS_CODES.get(mobile);
    }

    static void install(HttpServer server) {
        server.createContext("/YaMobi/openPhonePwd", exchange -> pay(exchange, QcoinRoutes::openPhonePwd));
        server.createContext("/yaMobi/getUserInfo", exchange -> pay(exchange, QcoinRoutes::getUserInfo));
        server.createContext("/YaMobi/hasPasswd", exchange -> pay(exchange, (account, params, ex) ->
                new JSONObject().put("yaphonepwd", account.getBoolean("phone_pwd") ? "Y" : "N")));
        server.createContext("/YaMobi/addOrderByMobi", exchange -> pay(exchange, QcoinRoutes::addOrder));
        server.createContext("/YaMobi/sendBindSms", exchange -> pay(exchange, QcoinRoutes::sendBindSms));
        server.createContext("/YaMobi/bindMobile", exchange -> pay(exchange, QcoinRoutes::bindMobile));
        server.createContext("/YaMobi/setPhonePwd", exchange -> pay(exchange, QcoinRoutes::setPhonePwd));
        server.createContext("/sec/getRD", QcoinRoutes::getRd);
    }

    private static synchronized void pay(HttpExchange exchange, Route route) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        try {
            JSONObject account = account(params.get("qid"));
            if (account == null) {
                fail(exchange, "1008", "用户未登录");
                return;
            }
            JSONObject record = route.answer(account, params, exchange);
            if (record != null) {
                StandInServer.json(exchange, new JSONObject().put("result_code", "0").put("result_msg", "")
                        .put("record", record).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject openPhonePwd(JSONObject account, Map<String, String> params, HttpExchange exchange)
            throws IOException, JSONException {
        if (account.getBoolean("phone_pwd") && !"Y".equals(params.get("reset_flag"))) {
            fail(exchange, "1101", "已设置手机密码");
            return null;
        }
        String mobile = account.getString("mobile");
        if (!mobile.isEmpty()) {
            return new JSONObject().put("case", "mobile")
                    .put("mobile", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
        }
        if (!account.getString("email").isEmpty()) {
            return new JSONObject().put("case", "mail").put("uc_page", MAIL_PAGE);
        }
        return new JSONObject().put("case", "bind");
    }

    private static JSONObject getUserInfo(JSONObject account, Map<String, String> params, HttpExchange exchange)
            throws JSONException {
        boolean mail = !account.getString("email").isEmpty();
        JSONObject record = new JSONObject()
                .put("has_ucmobile", account.getString("mobile").isEmpty() ? "N" : "Y")
                .put("has_ucemail", mail ? "Y" : "N");
        return mail ? record.put("ucpage", MAIL_PAGE) : record;
    }

    private static JSONObject addOrder(JSONObject account, Map<String, String> params, HttpExchange exchange)
            throws IOException, JSONException {
        double pay;
        double order;
        try {
            pay = Double.parseDouble(params.getOrDefault("pay_amount", ""));
            order = Double.parseDouble(params.getOrDefault("order_amount", ""));
        } catch (NumberFormatException e) {
            pay = 0;
            order = 0;
        }
        if (!(pay > 0) || !(order >= pay)) {
            fail(exchange, "1201", "订单金额无效");
            return null;
        }
        return new JSONObject().put("trade_id", "QC" + System.currentTimeMillis() + TRADES.incrementAndGet())
                .put("pay_amount", params.get("pay_amount")).put("order_amount", params.get("order_amount"))
                .put("rebate_amount", params.get("rebate_amount")).put("mer_act_id", params.get("mer_act_id"))
                .put("status", "unpaid");
    }

    private static JSONObject sendBindSms(JSONObject account, Map<String, String> params, HttpExchange exchange)
            throws IOException, JSONException {
        String mobile = params.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            fail(exchange, "1301", "手机号格式不正确");
            return null;
        }
        SMS_CODES.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return new JSONObject();
    }

    private static JSONObject bindMobile(JSONObject account, Map<String, String> params, HttpExchange exchange)
            throws IOException, JSONException {
        String mobile = params.getOrDefault("mobile", "");
        if (!params.getOrDefault("sms_code", "").equals(SMS_CODES.get(mobile))) {
            fail(exchange, "1302", "验证码错误");
            return null;
        }
        SMS_CODES.remove(mobile);
        account.put("mobile", mobile);
        return new JSONObject();
    }

    private static JSONObject setPhonePwd(JSONObject account, Map<String, String> params, HttpExchange exchange)
            throws IOException, JSONException {
        if (account.getString("mobile").isEmpty()) {
            fail(exchange, "1303", "请先绑定手机");
            return null;
        }
        account.put("phone_pwd", true);
        return new JSONObject();
    }

    private static void getRd(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        try {
            JSONObject reply;
            if (account(params.get("qid")) == null || cookie == null
                    || !cookie.matches("Q=[^;]+; T=.+")) {
                reply = new JSONObject().put("errno", 1008).put("errmsg", "用户未登录");
            } else {
                reply = new JSONObject().put("errno", 0).put("errmsg", "").put("rd", UUID.randomUUID().toString());
            }
            StandInServer.json(exchange, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The account of this qid, read from the data file when first asked for and kept (null without a
     * qid; nothing bound when not listed).
     */
    private static synchronized JSONObject account(String qid) throws IOException, JSONException {
        if (qid == null || qid.isEmpty()) {
            return null;
        }
        if (!ACCOUNTS.containsKey(qid)) {
            ACCOUNTS.put(qid, new JSONObject().put("qid", qid).put("mobile", "").put("email", "").put("phone_pwd", false));
            JSONArray rows = new JSONObject(StandInServer.data("qcoin-accounts.json")).getJSONArray("accounts");
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString("qid").equals(qid)) {
                    ACCOUNTS.put(qid, rows.getJSONObject(i));
                }
            }
        }
        return ACCOUNTS.get(qid);
    }

    private static void fail(HttpExchange exchange, String code, String message) throws IOException, JSONException {
        StandInServer.json(exchange, new JSONObject().put("result_code", code).put("result_msg", message).toString());
    }
}
