package com.zaltevel.listener;

import com.zaltevel.model.HTError;

import org.json.JSONObject;

/** Reply of the game server's pay-order request. */
public interface PayOrderListener {
    void onError(HTError error);

    void onOrderCreated(String orderNumber, String customServerId, JSONObject customData);
}
