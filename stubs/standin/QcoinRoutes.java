/*
 * Stand-in for the coin-pay server (pay.example/YaMobi) and the user centre (uc.example); routes
 * installed on the one StandInServer. Accounts (form field qid) come from qcoin-accounts.json
 * (bound mobile, mail, phone password); an unknown qid is an account with nothing bound. Each order
 * gets a new trade id and stays unpaid.
 * Pay replies: {"result_code":"0","result_msg":"","record":{...}}, or result_code "1008" (no qid),
 * "1101" (password already set and no reset), "1201" (bad amount) with result_msg.
 *   /YaMobi/openPhonePwd (reset_flag): record {"case":"mobile","mobile":"138****0002"} |
 *       {"case":"mail","uc_page":url} | {"case":"bind"}
 *   /yaMobi/getUserInfo: record {"has_ucmobile":"Y|N","has_ucemail":"Y|N"[,"ucpage":url]}
 *   /YaMobi/hasPasswd (pwdtype): record {"yaphonepwd":"Y|N"}
 *   /YaMobi/addOrderByMobi (pay_amount, order_amount[, rebate_amount, mer_act_id]):
 *       record {"trade_id","pay_amount","order_amount"[,"rebate_amount","mer_act_id"],"status":"unpaid"}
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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class QcoinRoutes {

    private static final String MAIL_PAGE = "https://uc.example/wap/bindMobile";

    private static final AtomicLong TRADES = new AtomicLong();

    private QcoinRoutes() {
    }

    /** One pay-centre endpoint: the account and the form in, the record out. */
    private interface Route {
        JSONObject answer(JSONObject account, Map<String, String> params, HttpExchange exchange) throws IOException, JSONException;
    }

    static void install(HttpServer server) {
        server.createContext("/YaMobi/openPhonePwd", exchange -> pay(exchange, QcoinRoutes::openPhonePwd));
        server.createContext("/yaMobi/getUserInfo", exchange -> pay(exchange, QcoinRoutes::getUserInfo));
        server.createContext("/YaMobi/hasPasswd", exchange -> pay(exchange, (account, params, ex) ->
                new JSONObject().put("yaphonepwd", account.getBoolean("phone_pwd") ? "Y" : "N")));
        server.createContext("/YaMobi/addOrderByMobi", exchange -> pay(exchange, QcoinRoutes::addOrder));
        server.createContext("/sec/getRD", QcoinRoutes::getRd);
    }

    private static void pay(HttpExchange exchange, Route route) throws IOException {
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

    /** The account of this qid from the data file (null without a qid; nothing bound when not listed). */
    private static JSONObject account(String qid) throws IOException, JSONException {
        if (qid == null || qid.isEmpty()) {
            return null;
        }
        JSONArray rows = new JSONObject(StandInServer.data("qcoin-accounts.json")).getJSONArray("accounts");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("qid").equals(qid)) {
                return rows.getJSONObject(i);
            }
        }
        return new JSONObject().put("qid", qid).put("mobile", "").put("email", "").put("phone_pwd", false);
    }

    private static void fail(HttpExchange exchange, String code, String message) throws IOException, JSONException {
        StandInServer.json(exchange, new JSONObject().put("result_code", code).put("result_msg", message).toString());
    }
}
