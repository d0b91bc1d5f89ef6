/*
 * Shows a web page of the set-password flow under a title taken from the launching intent.
 * onCreate reads the flow model, exposes a BlankAct.VerifyMailboxCallback to the page as
 * "qcoinpay", and then loads the URL. When a mobile is reported bound, handleSetSucc broadcasts
 * success to the flow's caller and finishes the flow's pages by its start tag. The nested
 * JavaScriptCallback gives script-callable objects the activity and a main-looper Handler.
 */
package com.zentero.qcoinpay.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.utils.ResultBroadcaster;

/**
 * A user-centre web page of a set-password flow (extras "title", "url", "model"), shown under a
 * title bar. The page reports a bound mobile through the script object "qcoinpay"
 * (BlankAct.VerifyMailboxCallback).
 */
public class WapAct implements ActView {

    /** The object a web page calls; its calls arrive off the main thread, so it offers a main-looper Handler. */
    public static class JavaScriptCallback {
        private final Activity activity;
        /**
         * Bound to the main looper so work coming from script calls can be posted to the UI
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Set only by the two-argument constructor and left null otherwise; protected so
         * subclasses can read it.
         */
        protected Object mParam;

        public JavaScriptCallback(Activity activity) {
            this.activity = activity;
        }

        public JavaScriptCallback(Activity activity, Object param) {
            this.activity = activity;
            this.mParam = param;
        }

        public Handler getHandler() {
            return handler;
        }

        public Activity getActivity() {
            return activity;
        }
    }

    private final QcoinActivity container;
    private SetMPProcessModel model;
    private WebView webView;

    public WapAct(QcoinActivity container) {
        this.container = container;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept for handleSetSucc, which reads caller and startTag from it, so the "model" extra
        // has to be present.
        model = (SetMPProcessModel) container.getIntent().getSerializableExtra("model");
        LinearLayout page = new LinearLayout(container);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(container);
        title.setText(container.getIntent().getStringExtra("title"));
        page.addView(title);
        webView = new WebView(container);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The callback is given this WapAct, which is how a call from the page can reach
        // handleSetSucc.
        webView.addJavascriptInterface(new BlankAct.VerifyMailboxCallback(container, model, this), "qcoinpay");
        // Height 0 with weight 1 makes the web view take all the space left under the title.
        page.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        container.setContentView(page);
        // The interface is added before loading, so the page can see "qcoinpay" from its first
        // script.
        webView.loadUrl(container.getIntent().getStringExtra("url"));
    }

    /** The mobile is bound: tell the flow's caller and end the flow. */
    public void handleSetSucc() {
        // Sends "set_state" 300 first, then closes the pages opened under this flow's start tag.
        ResultBroadcaster.sendBindMobileSucc(container, model.caller);
        RootActivity.finishByStartTag(model.startTag);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // The web view is released with the page.
        webView.destroy();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false, so this page handles no key itself.
        return false;
    }
}
