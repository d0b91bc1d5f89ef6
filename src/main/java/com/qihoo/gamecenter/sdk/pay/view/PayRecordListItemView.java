/*
 * Row view for one pay record: a black summary line over a dark-gray detail block that starts
 * hidden. bindData rewrites both texts on every call, so the detail stays current even while
 * collapsed. expand and collapse only toggle the detail's visibility and the expanded flag, which
 * isExpanded reads back.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayRecord;

import java.util.Locale;

/**
 * A pay-record row: product, amount and status, marked "新" when the record is newer than the last
 * one seen and not yet opened; expanded, it also shows the order id, pay way and time.
 */
public class PayRecordListItemView extends LinearLayout {

    private final TextView summaryView;
    private final TextView detailView;
    private boolean expanded;

    public PayRecordListItemView(Context context, Intent intent) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(16, 12, 16, 12);
        summaryView = new TextView(context);
        summaryView.setTextColor(Color.BLACK);
        addView(summaryView);
        detailView = new TextView(context);
        detailView.setTextColor(Color.DKGRAY);
        detailView.setVisibility(View.GONE);
        addView(detailView);
    }

    public void bindData(PayRecord record, long lastItemId) {
        // A record is new only if its id is above lastItemId and it is not selected. For example,
        // id 42 with lastItemId 40 and not selected gets the [新] prefix, while id 40 does not.
        boolean isNew = record.id > lastItemId && !record.isSelected();
        // The amount is divided by 100 and printed with two decimals under Locale.US, so 1250
        // shows as 12.50元 with a dot as the decimal separator.
        summaryView.setText(String.format(Locale.US, "%s%s  %.2f元  %s", isNew ? "[新] " : "",
                record.productName, record.amount / 100f, record.status));
        showDetail(record);
    }

    public void expand(PayRecord record) {
        expanded = true;
        // A null record keeps the detail text from the last bind and only reveals it.
        if (record != null) {
            showDetail(record);
        }
        detailView.setVisibility(View.VISIBLE);
    }

    public void collapse() {
        expanded = false;
        detailView.setVisibility(View.GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void showDetail(PayRecord record) {
        detailView.setText("订单号：" + record.orderId + "\n支付方式：" + record.payWay + "\n时间：" + record.time);
    }
}
