package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/**
 * One wallet record of the account (a coupon or red packet): title, amount in fen, time and
 * description.
 */
public class WalletRecord {

    public String title;
    public int amount;
    public String time;
    public String description;

    public static WalletRecord fromJson(JSONObject json) {
        WalletRecord record = new WalletRecord();
        record.title = json.optString("title");
        record.amount = json.optInt("amount");
        record.time = json.optString("time");
        record.description = json.optString("description");
        return record;
    }
}
