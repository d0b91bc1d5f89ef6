/*
 * Sets up a page in an activity container with a close button and two lists, pay records and
 * wallet records, each under a title. It then sends two separate pay-server requests whose replies
 * fill the two adapters. The stored last pay-record id is given to the pay adapter before its
 * request, and the reply then stores the new highest id. A title shows a failure reason when its
 * reply has no records array. Back and close both end through onBackPressedControl.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.WalletRecord;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.adapter.WalletRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The personal page (function 2081): the signed-in user's pay records (a tapped row opens, the
 * open one closes) and wallet records, fetched from the pay server. Back or close answers
 * {"errno":0,"errmsg":"finish"}.
 */
public class PersonalLauncher implements ActionRegistry.ActivityAction {

    /** The highest pay-record id already shown; newer records are marked new. */
    private static final String LAST_ID_KEY = "pay_record_last_id";

    @Override
    public void run(ActivityContainer container, Intent intent) {
        final Activity activity = (Activity) container;
        // The adapters are created before the control so that the click listener and both reply
        // callbacks share the same instances.
        final PayRecordAdapter payAdapter = new PayRecordAdapter(activity, intent);
        final WalletRecordAdapter walletAdapter = new WalletRecordAdapter(activity, false);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ControllableActivity) activity).setActivityControl(new BaseActivityControl(container) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setBackgroundColor(Color.WHITE);
                Button close = new Button(activity);
                close.setText("关闭");
                // The close button reuses the back path, so both answer the caller the same way
                // and finish.
                close.setOnClickListener(v -> onBackPressedControl());
                root.addView(close);
                final TextView payTitle = addTitle(root, "充值记录");
                ListView payList = addList(root);
                payList.setAdapter(payAdapter);
                payList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // If the tapped row is already open, it closes and the selection is
                        // cleared to -1. Otherwise any open row closes first, and the tapped row
                        // then opens and becomes selected, so at most one row is open at a time.
                        if (payAdapter.isItemExpanded(view)) {
                            payAdapter.collapseItem(view);
                            payAdapter.setSelectedPosition(-1);
                            return;
                        }
                        if (payAdapter.getExpandedView() != null) {
                            payAdapter.collapseItem(payAdapter.getExpandedView());
                        }
                        payAdapter.setSelectedPosition(position);
                        payAdapter.expandItem(view, position);
                    }
                });
                final TextView walletTitle = addTitle(root, "钱包记录");
                addList(root).setAdapter(walletAdapter);
                activity.setContentView(root);

                // Read before the request so the adapter compares against the id stored on an
                // earlier visit; the reply below then overwrites it.
                payAdapter.setLastItemId(PreferenceUtil.getInt(activity, LAST_ID_KEY));
                PayRequest.post(activity, "records", PayRequest.ofAccount(), new HttpCallback() {
                    @Override
                    public void onResult(int code, String msg, JSONObject data) {
                        ArrayList<PayRecord> records = new ArrayList<PayRecord>();
                        JSONArray array = data == null ? null : data.optJSONArray("records");
                        long lastId = 0;
                        // The null check in the loop condition means a missing array gives an
                        // empty record list instead of skipping setRecords.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            PayRecord record = PayRecord.fromJson(array.optJSONObject(i));
                            records.add(record);
                            // Keeps the highest id seen; for ids 12, 40 and 7, the value stored is
                            // 40.
                            lastId = Math.max(lastId, record.id);
                        }
                        payAdapter.setRecords(records);
                        // Only a positive id is stored, so an empty or failed reply keeps the
                        // earlier value.
                        if (lastId > 0) {
                            PreferenceUtil.putInt(activity, LAST_ID_KEY, (int) lastId);
                        }
                        // On failure the title shows the reason from failure in full-width
                        // parentheses after the label; on success it shows just the label.
                        payTitle.setText(array == null ? "充值记录（" + failure(code, msg, data) + "）" : "充值记录");
                    }
                });
                // Independent of the pay-record request: neither callback relies on the other
                // having run, and they may arrive in either order.
                PayRequest.post(activity, "wallet_records", PayRequest.ofAccount(), new HttpCallback() {
                    @Override
                    public void onResult(int code, String msg, JSONObject data) {
                        ArrayList<WalletRecord> records = new ArrayList<WalletRecord>();
                        JSONArray array = data == null ? null : data.optJSONArray("records");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            records.add(WalletRecord.fromJson(array.optJSONObject(i)));
                        }
                        walletAdapter.setRecords(records);
                        walletTitle.setText(array == null ? "钱包记录（" + failure(code, msg, data) + "）" : "钱包记录");
                    }
                });
            }

            @Override
            public void onBackPressedControl() {
                ((ControllableActivity) activity).execCallback("{\"errno\":0,\"errmsg\":\"finish\"}");
                activity.finish();
            }
        });
    }

    private static TextView addTitle(LinearLayout root, String text) {
        TextView title = new TextView(root.getContext());
        title.setTextColor(Color.BLACK);
        title.setText(text);
        root.addView(title);
        return title;
    }

    private static ListView addList(LinearLayout root) {
        ListView list = new ListView(root.getContext());
        // A height of 0 with weight 1 gives each list an equal share of the height left after the
        // button and the titles.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return list;
    }

    /** The reason a list could not be loaded: the request's message or the server's error. */
    private static String failure(int code, String msg, JSONObject data) {
        // A non-zero code gives the request's own message. Code 0 gives the server's "error"
        // field, or the fixed fallback text when that field is missing; for example, code 0 with
        // {"error":"x"} gives "x".
        return code != 0 ? msg : data.optString("error", "加载失败");
    }
}
