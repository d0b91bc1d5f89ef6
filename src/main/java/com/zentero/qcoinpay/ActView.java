package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/** One page of the coin-pay module; QcoinActivity hosts it and forwards its lifecycle to it. */
public interface ActView {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    /** Called when the hosting activity finishes. */
    void onFinish();

    void onConfigurationChanged(Configuration newConfig);

    /** True when the page handled the key. */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
