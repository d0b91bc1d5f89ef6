/*
 * Turns one order request into one listener call: onOrderCreated on success, onError otherwise. A
 * JSON parse failure, a server error code and a transport failure each map to their own HTError,
 * so the listener never receives a raw exception.
 */
package com.zaltevel.stats;

import com.zaltevel.common.JsonHelper;
import com.zaltevel.listener.PayOrderListener;
import com.zaltevel.listener.ResponseListener;
import com.zaltevel.model.HTError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a pay order on the game's server (GET base/<shortName>/order/<channelId>?psid&uid&amount..).
 * errno 0 gives the order number, the server id and the reply's data; otherwise an HTError.
 */
public class PayOrderRequester extends BaseHttpRequest {

    public void requestOrder(Map<String, String> parsMap, final PayOrderListener listener) {
        sendRequest(gameServerUrl("order", parsMap), new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response);
                } catch (JSONException e) {
                    listener.onError(HTError.getParsError());
                    // Returning here keeps the errno check from running on a reply that did not
                    // parse.
                    return;
                }
                int errorCode = JsonHelper.getInt(responseObject, "errno", -1);
                JSONObject data = JsonHelper.getJSONObject(responseObject, "data");
                // Both checks are needed: {"errno":0} with no data object still goes to onError,
                // with code "0" and the reply's errmsg.
                if (errorCode == 0 && data != null) {
                    listener.onOrderCreated(JsonHelper.getString(data, "order_no"),
                            JsonHelper.getString(data, "server_id"), data);
                } else {
                    listener.onError(new HTError(String.valueOf(errorCode), JsonHelper.getString(responseObject, "errmsg")));
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Transport failures use a fixed code and text, and the Throwable is not passed
                // on.
                listener.onError(new HTError("24", "创建订单失败，请检查网络"));
            }
        });
    }
}
