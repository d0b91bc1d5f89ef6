package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

/**
 * One pay record of the account: record id, order id, product, amount in fen, pay way, status
 * and time. selected marks a record whose row was opened.
 */
public class PayRecord {

    public long id;
    public String orderId;
    public String productName;
    public int amount;
    public String payWay;
    public String status;
    public String time;
    private boolean selected;

    public static PayRecord fromJson(JSONObject json) {
        PayRecord record = new PayRecord();
        record.id = json.optLong("id");
        record.orderId = json.optString("order_id");
        record.productName = json.optString("product_name");
        record.amount = json.optInt("amount");
        record.payWay = json.optString("pay_way");
        record.status = json.optString("status");
        record.time = json.optString("time");
        return record;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
