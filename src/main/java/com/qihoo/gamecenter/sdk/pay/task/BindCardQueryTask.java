/*
 * Posts a bind_cards request made of the account parameters plus app_key, partition and imsi. The
 * reply is wrapped in a BindCardQueryResult and given to the ResponseCallback together with the
 * transport code and message. The result keeps the reply's error_code and the entries of its cards
 * array that parse to a card.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.http.RequestCallbacks.ResponseCallback;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the signed-in account's bound bank cards; execute takes the app key and two query
 * values (partition and imsi).
 */
public class BindCardQueryTask {

    /** The server's error code and the cards it listed. */
    public static class BindCardQueryResult {
        private final int errorCode;
        private final List<BindCard> cards = new ArrayList<BindCard>();

        /**
         * Entries that are not objects, or that lack card_id or bank_code, make fromJson return
         * null and are dropped, so the list can be shorter than the array. A missing cards array
         * gives an empty list.
         */
        BindCardQueryResult(JSONObject json) {
            // A reply without error_code reads as 0.
            errorCode = json.optInt("error_code");
            JSONArray array = json.optJSONArray("cards");
            for (int i = 0; array != null && i < array.length(); i++) {
                BindCard card = BindCard.fromJson(array.optJSONObject(i));
                if (card != null) {
                    cards.add(card);
                }
            }
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Returns the result's own list, not a copy.
         */
        public List<BindCard> getCards() {
            return cards;
        }
    }

    private final Context context;
    private final ResponseCallback callback;

    public BindCardQueryTask(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(String... args) {
        // The account parameters come first. args must hold at least three values, in the order
        // app key, partition, imsi; fewer throws ArrayIndexOutOfBoundsException.
        ArrayList<NameValuePair> params = PayRequest.ofAccount();
        params.add(new BasicNameValuePair("app_key", args[0]));
        params.add(new BasicNameValuePair("partition", args[1]));
        params.add(new BasicNameValuePair("imsi", args[2]));
        PayRequest.post(context, "bind_cards", params, new HttpCallback() {
            @Override
            public void onResult(int code, String msg, JSONObject data) {
                // A null data still reaches the callback, with its code and msg and a null result.
                callback.onResponse(code, msg, data == null ? null : new BindCardQueryResult(data));
            }
        });
    }
}
