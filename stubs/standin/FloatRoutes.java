/*
 * Stand-in for the float-guide server; routes installed on the one StandInServer.
 * /float/guide (form: key, brand, sdk, device) answers the float-permission guide of the row in
 * float-guides.json whose key, else one of whose brands, matches; other devices get the default row.
 * Reply: {"errno":0,"errmsg":"ok","data":{"key","ui_type","content1","content2"}}; errno 1 for a
 * missing or bad sdk, 2 below SDK 19 (no permission to guide).
 * Also the SDK's failed-API report, kept here as the plainest place: /gamecenter/failedreport (query
 * sdkver, appid, errcode, api, mid, t; form: content) files the report under a number and answers
 * {"errno":0,"errmsg":"ok","data":{"id","api","errcode"}}; errno 1 without errcode or api.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

final class FloatRoutes {

    private static int reports;

    private FloatRoutes() {
    }

    static void install(HttpServer server) {
        server.createContext("/float/guide", FloatRoutes::guide);
        server.createContext("/gamecenter/failedreport", FloatRoutes::failedReport);
    }

    private static void failedReport(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        String api = params.get("api");
        String errcode = params.get("errcode");
        if (api == null || api.isEmpty() || errcode == null || errcode.isEmpty()) {
            StandInServer.json(exchange, "{\"errno\":1,\"errmsg\":\"bad report\"}");
            return;
        }
        int id;
        synchronized (FloatRoutes.class) {
            id = ++reports;
        }
        try {
            JSONObject data = new JSONObject().put("id", id).put("api", api).put("errcode", errcode);
            StandInServer.json(exchange, new JSONObject().put("errno", 0).put("errmsg", "ok").put("data", data).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void guide(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandInServer.params(exchange);
        int sdk;
        try {
            sdk = Integer.parseInt(params.get("sdk"));
        } catch (NumberFormatException e) {
            StandInServer.json(exchange, "{\"errno\":1,\"errmsg\":\"bad sdk\"}");
            return;
        }
        if (sdk < 19) {
            StandInServer.json(exchange, "{\"errno\":2,\"errmsg\":\"no guide below SDK 19\"}");
            return;
        }
        try {
            JSONObject table = new JSONObject(StandInServer.data("float-guides.json"));
            JSONObject row = find(table.getJSONArray("rows"), params.get("key"), params.get("brand"));
            if (row == null) {
                row = table.getJSONObject("default");
            }
            JSONObject data = new JSONObject();
            data.put("key", row.optString("key"));
            data.put("ui_type", row.getInt("ui_type"));
            data.put("content1", row.getString("content1"));
            data.put("content2", row.getString("content2"));
            StandInServer.json(exchange, new JSONObject().put("errno", 0).put("errmsg", "ok").put("data", data).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject find(JSONArray rows, String key, String brand) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (key != null && !key.isEmpty() && key.equals(row.getString("key"))) {
                return row;
            }
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONArray brands = rows.getJSONObject(i).getJSONArray("brands");
            for (int j = 0; j < brands.length(); j++) {
                if (brands.getString(j).equalsIgnoreCase(brand)) {
                    return rows.getJSONObject(i);
                }
            }
        }
        return null;
    }
}
