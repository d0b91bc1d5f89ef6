package com.zentero.qcoinpay;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the coin-pay activities. Every page of one flow carries the flow's start tag (intent
 * extra "start_tag"; a page started without one begins a new flow), so the flow can end all its
 * live pages at once with finishByStartTag.
 */
public class RootActivity extends Activity {

    private static final List<RootActivity> LIVE = new ArrayList<RootActivity>();
    private static int lastTag;

    private int startTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTag = getIntent().getIntExtra("start_tag", 0);
        if (startTag == 0) {
            startTag = ++lastTag;
        }
        LIVE.add(this);
    }

    public int getStartTag() {
        return startTag;
    }

    @Override
    protected void onDestroy() {
        LIVE.remove(this);
        super.onDestroy();
    }

    public static void finishByStartTag(int startTag) {
        for (RootActivity activity : new ArrayList<RootActivity>(LIVE)) {
            if (activity.startTag == startTag) {
                activity.finish();
            }
        }
    }
}
