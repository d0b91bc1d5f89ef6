/*
 * Row view for one wallet record: a black title line with the amount and an optional arrow, above
 * a dark-gray line of time and description. Each bindData call sets both texts anew.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.WalletRecord;

import java.util.Locale;

/**
 * A wallet-record row: title and amount, then time and description; a clickable row ends in an
 * arrow.
 */
public class QiHooWalletRecordListItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView detailView;

    public QiHooWalletRecordListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(16, 12, 16, 12);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        addView(titleView);
        detailView = new TextView(context);
        detailView.setTextColor(Color.DKGRAY);
        addView(detailView);
    }

    public void bindData(WalletRecord record, boolean clickable) {
        // The amount is divided by 100 and shown with two decimals in Locale.US, so 305 shows as
        // 3.05元. A clickable row appends two spaces and >.
        titleView.setText(String.format(Locale.US, "%s  %.2f元%s", record.title, record.amount / 100f,
                clickable ? "  >" : ""));
        detailView.setText(record.time + "  " + record.description);
    }
}
