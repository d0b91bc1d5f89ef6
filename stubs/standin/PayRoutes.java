/*
 * Stand-in for the channel SDK's pay server (pay init, orders, cards, records); routes installed on the one StandInServer.
 * Every form carries the access token, resolved to its user by AccountRoutes (an unknown token is
 * refused with 4010201); a user's account starts from "accounts" of pay-accounts.json by qid
 * (switches, bound cards, past records; none for other users) and is then kept in memory. Orders
 * get ids per request and are recorded unpaid; nothing is ever paid.
 * Errors: {"error_code":4010201|400,"error":text}. Replies (error_code 0):
 *   /pay/init: the "init" settings, "module_config" and "bind_cards":{"succ":1,"cards":[...]}
 *   /pay/order (pay_type ALIPAY|WEIXIN|BANKCARD, card_id, amount, product_name):
 *       {"code":"success","order_id","paydata":"out_trade_no=..."} or, for WEIXIN,
 *       {"code":"S","order_id","paydata":"{bank_trade_code,inner_trade_code,channel_type}"}
 *   /pay/qcoin_order (amount, product_name): {"order_id","record":{"token","seckey"}}
 *   /pay/bind_cards: {"cards":[...]}; /pay/credit_verify (reload): {"success","state","description"}
 *   /pay/records, /pay/wallet_records: {"records":[...]} newest first
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each route runs through handle, which holds the ACCOUNTS lock while it turns the access token
 * into the user's account and passes that account to the route, so the account changes made by
 * order, qcoinOrder and creditVerify never interleave. An account is built on its first request by
 * copying its pay-accounts.json row, or an empty one, and its past records are numbered from the
 * same SEQUENCE that later orders use. newOrder puts each new record ahead of the old ones, which
 * keeps the records newest first.
 */
final class PayRoutes {

    private static final Map<String, JSONObject> ACCOUNTS = new HashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Map<String, String> WAYS = Map.of("ALIPAY", "支付宝", "WEIXIN", "微信支付", "BANKCARD", "银行卡");
    private static JSONObject data;

    private interface Route {
        JSONObject answer(JSONObject account, Map<String, String> params) throws IOException, JSONException;
    }

    private PayRoutes() {
    }

    static void install(HttpServer server) {
        route(server, "/pay/init", PayRoutes::init);
        route(server, "/pay/order", PayRoutes::order);
        route(server, "/pay/qcoin_order", PayRoutes::qcoinOrder);
        route(server, "/pay/bind_cards", (account, params) -> ok().put("cards", account.getJSONArray("cards")));
        route(server, "/pay/credit_verify", PayRoutes::creditVerify);
        route(server, "/pay/records", (account, params) -> ok().put("records", account.getJSONArray("pay_records")));
        route(server, "/pay/wallet_records", (account, params) -> ok().put("records", account.getJSONArray("wallet_records")));
    }

    private static void route(HttpServer server, String path, Route route) {
        server.createContext(path, exchange -> handle(exchange, route));
    }

    private static void handle(HttpExchange exchange, Route route) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        try {
            JSONObject reply;
            synchronized (ACCOUNTS) {
                JSONObject account = account(params);
                reply = account == null ? error(4010201, "登录已失效,请重新登录") : route.answer(account, params);
            }
            StandInServer.json(exchange, reply.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject data() throws IOException, JSONException {
        if (data == null) {
            data = new JSONObject(StandInServer.data("pay-accounts.json"));
        }
        return data;
    }

    private static JSONObject account(Map<String, String> params) throws IOException, JSONException {
        String[] user = AccountRoutes.userOfToken(params.get("access_token"));
        if (user == null) {
            return null;
        }
        String id = user[0];
        JSONObject account = ACCOUNTS.get(id);
        if (account == null) {
            JSONObject row = data().getJSONObject("accounts").optJSONObject(id);
            account = new JSONObject(row != null ? row.toString()
                    : "{\"module_config\":{},\"cards\":[],\"pay_records\":[],\"wallet_records\":[]}");
            JSONArray records = account.getJSONArray("pay_records");
            for (int i = 0; i < records.length(); i++) {
                records.getJSONObject(i).put("id", SEQUENCE.incrementAndGet());
            }
            ACCOUNTS.put(id, account);
        }
        return account;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", 0);
    }

    private static JSONObject error(int code, String text) throws JSONException {
        return new JSONObject().put("error_code", code).put("error", text);
    }

    private static JSONObject init(JSONObject account, Map<String, String> params) throws IOException, JSONException {
        return new JSONObject(data().getJSONObject("init").toString()).put("error_code", 0)
                .put("module_config", account.getJSONObject("module_config"))
                .put("bind_cards", new JSONObject().put("succ", 1).put("cards", account.getJSONArray("cards")));
    }

    private static JSONObject order(JSONObject account, Map<String, String> params) throws IOException, JSONException {
        String type = params.getOrDefault("pay_type", "");
        if (!WAYS.containsKey(type)) {
            return error(400, "不支持的支付方式");
        }
        String cardPart = "";
        if (type.equals("BANKCARD")) {
            if (card(account, params.get("card_id")) == null) {
                return error(400, "银行卡不存在");
            }
            cardPart = "&card_id=\"" + params.get("card_id") + "\"";
        }
        String orderId = newOrder(account, params, WAYS.get(type));
        if (orderId == null) {
            return error(400, "支付金额错误");
        }
        if (type.equals("WEIXIN")) {
            return ok().put("code", "S").put("order_id", orderId).put("paydata", new JSONObject()
                    .put("bank_trade_code", "T" + orderId).put("inner_trade_code", "I" + orderId)
                    .put("channel_type", data().optString("weixin_channel")).toString());
        }
        return ok().put("code", "success").put("order_id", orderId).put("paydata", "out_trade_no=\"" + orderId
                + "\"&subject=\"" + params.get("product_name") + "\"&total_fee=\"" + params.get("amount") + "\"" + cardPart);
    }

    private static JSONObject qcoinOrder(JSONObject account, Map<String, String> params) throws JSONException {
        String orderId = newOrder(account, params, "360币");
        if (orderId == null) {
            return error(400, "支付金额错误");
        }
        return ok().put("order_id", orderId).put("record", new JSONObject()
                .put("token", UUID.randomUUID().toString()).put("seckey", UUID.randomUUID().toString()));
    }

    /** Records an unpaid order of a positive amount (fen); returns its id, or null for a bad amount. */
    private static String newOrder(JSONObject account, Map<String, String> params, String way) throws JSONException {
        int amount;
        try {
            amount = Integer.parseInt(params.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return null;
        }
        long id = SEQUENCE.incrementAndGet();
        Date now = new Date();
        String orderId = new SimpleDateFormat("'P'yyyyMMddHHmmss", Locale.US).format(now) + id;
        JSONArray records = new JSONArray().put(new JSONObject().put("id", id).put("order_id", orderId)
                .put("product_name", params.getOrDefault("product_name", "")).put("amount", amount)
                .put("pay_way", way).put("status", "未支付")
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now)));
        JSONArray old = account.getJSONArray("pay_records");
        for (int i = 0; i < old.length(); i++) {
            records.put(old.get(i));
        }
        account.put("pay_records", records);
        return orderId;
    }

    private static JSONObject card(JSONObject account, String cardId) throws JSONException {
        JSONArray cards = account.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("card_id").equals(cardId)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The account's credit card: "verified" passes (state 0), "pending" asks to query again (11)
     * until a query with reload "1" fetches the bank's answer ("bank_verify"), else refused (22).
     */
    private static JSONObject creditVerify(JSONObject account, Map<String, String> params) throws JSONException {
        JSONArray cards = account.getJSONArray("cards");
        String verify = "";
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.optString("card_type").equals("credit")) {
                if (card.optString("verify").equals("pending") && "1".equals(params.get("reload"))) {
                    card.put("verify", card.optString("bank_verify"));
                }
                verify = card.optString("verify");
                break;
            }
        }
        if (verify.equals("verified")) {
            return ok().put("success", true).put("state", 0).put("description", "信用卡已验证");
        }
        if (verify.equals("pending")) {
            return ok().put("success", false).put("state", 11).put("description", "信用卡验证中");
        }
        return ok().put("success", false).put("state", 22).put("description", "信用卡未验证，请选择其他支付方式");
    }
}
