/*
 * Loads one 20-row page of the friend ranking for FriendRankControl. doInBackground builds a
 * signed request from the control's offset and login token, fetches it, caches the "all" list,
 * converts nicknames and parses a RankResult. onPostExecute maps the outcome onto the control's
 * views. append is true for footer-driven pages and false for the first load or a retry, which
 * report through the loading view. errorCode, errorMessage and parseFailed carry the server error
 * state from the background step to the UI step.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpFetcher;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetUtils;
import com.qihoo.gamecenter.sdk.social.plugin.cache.RankCache;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankResult;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.RankResultParser;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppIdHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.RequestRunner;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendRankTask extends AsyncTask<Void, Integer, RankResult> {

    final FriendRankControl control;
    final boolean append;

    private String requestKey = "";
    private boolean parseFailed = false;
    private String errorMessage;
    private int errorCode = 0;

    FriendRankTask(FriendRankControl rankControl, boolean append) {
        control = rankControl;
        this.append = append;
    }

    /**
     * The "fetch_platform_friends" extra picks one of two endpoints. Query parameters are appid,
     * start (friendOffset), count 20 and a nonce. Post parameters are the access token, sdkver and
     * an optional topnid. One requestKey is created per request and handed to buildUrl,
     * HttpFetcher.fetch and parseResponse, so all three use the same key.
     */
    private HttpResult fetchFriendResponse() {
        boolean platformFriends = control.intent.getBooleanExtra("fetch_platform_friends", false);
        String apiPath;
        if (platformFriends) {
            apiPath = "https://api.ranking.example/10/rank/get?";
        } else {
            apiPath = "https://api.ranking.example/10/rank/getapp?";
        }

        final String appid = AppIdHelper.getAppId(control.activity, control.intent);
        final List<NetUtils.Param> getParams = new ArrayList<NetUtils.Param>();
        getParams.add(new NetUtils.Param("appid", appid));
        getParams.add(new NetUtils.Param("start", String.valueOf(control.friendOffset)));
        getParams.add(new NetUtils.Param("count", String.valueOf(20)));
        getParams.add(new NetUtils.Param("nonce", SocialUtils.createNonce()));

        final List<NetUtils.Param> postParams = new ArrayList<NetUtils.Param>();
        String token = AccountInfo.getAccessToken();
        postParams.add(new NetUtils.Param("access_token", token));
        String sdkver = NetUtils.getSdkVersion();
        postParams.add(new NetUtils.Param("sdkver", sdkver));
        String topnid = control.intent.getStringExtra("topnid");
        if (!TextUtils.isEmpty(topnid)) {
            postParams.add(new NetUtils.Param("topnid", topnid));
        }

        requestKey = SocialUtils.createRequestKey();

        String requestUrl =
                SocialUtils.buildUrl(apiPath, getParams, postParams, postParams, requestKey);
        LogUtil.d("TopFriendListActivity", "loadData start = ", control.friendOffset);
        int loadCount = 20;
        LogUtil.d("TopFriendListActivity", "loadData count = ", loadCount);
        LogUtil.d("TopFriendListActivity", "appid = ", appid);
        LogUtil.d("TopFriendListActivity", "topnid = ", topnid);
        LogUtil.d("TopFriendListActivity", "loadData url = " + requestUrl);

        String responseText = HttpFetcher.fetch(control.activity, requestUrl, requestKey);
        return SocialUtils.parseResponse("TopFriendListActivity", control.activity, responseText, requestKey, requestUrl);
    }

    /**
     * Sets friendLoading on the background thread. A response with an empty body yields null,
     * which applyFriendResult treats as a failure. With JSON and errno 0, the "countdown" string
     * (the time left until the friend ranking resets) is attached to the result. A nonzero errno is
     * stored for the UI step. Any exception while rewriting sets parseFailed.
     */
    protected RankResult requestInBackground(Void... v) {
        control.friendLoading = true;

        final HttpResult response = RequestRunner.run(control.activity, new RequestRunner.Request() {
            @Override
            public HttpResult execute() {
                return fetchFriendResponse();
            }
        });
        if (!TextUtils.isEmpty(response.body)) {


            String countdown = "";
            if (response != null && response.json != null) {
                LogUtil.d("TopFriendListActivity", "loadData res: " + response.body);

                try {
                    final String appid = AppIdHelper.getAppId(control.activity, control.intent);
                    // Caching is best effort: a failure is swallowed and the request carries on.
                    RankCache.save(control.activity, control.extractAllList(response.body), appid);
                } catch (Exception e) {

                }

                try {
                    JSONObject jsonObject = response.json;
                    int errno = jsonObject.optInt("errno", -1);
                    if (errno == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        countdown = data.optString("countdown");
                        final JSONArray array = data.optJSONArray("all");
                        // Nicknames in the "all" array are converted in place. The array is then
                        // put under "data" inside the data object, and the serialized JSON
                        // replaces response.body, so RankResultParser sees the converted names.
                        SocialUtils.convertNicknames(control.activity, array, 2L);

                        data.remove("data");
                        data.put("data", array);

                        response.body = jsonObject.toString();
                    } else {
                        errorCode = errno;
                        errorMessage = jsonObject.optString("errmsg", "");
                    }
                } catch (Exception e) {
                    LogUtil.e("TopFriendListActivity", "", e);
                    parseFailed = true;
                }

                LogUtil.d("TopFriendListActivity", "after nick convert: " + response.body);
            }

            RankResult friendRank =
                    RankResultParser.parse(control.activity.getApplicationContext(), response.body);

            if (friendRank != null) {
                friendRank.countdown = countdown;
            }

            return friendRank;
        }

        return null;
    }

    @Override
    protected RankResult doInBackground(Void... v) {
        return requestInBackground(v);
    }

    /**
     * Error 4001 shows the login panel with a session-expired message. Any other error shows the
     * code and message in the loading view. A parsed result is appended and shows the bottom bar.
     * A null result either switches the footer to its tap-to-retry state (append) or shows the
     * network-error view, plus a toast when the network is up and parsing succeeded. friendLoading
     * is cleared on every path.
     */
    protected void applyFriendResult(RankResult rank) {
        if (4001 == errorCode) {
            TextView txtInfo = (TextView) control.emptyLoginView.findViewById(10000020);
            if (txtInfo != null) {
                txtInfo.setText("您的登录已经过期，请重新登录游戏。");
            }
            if (control.friendLoadingView != null) {
                control.friendLoadingView.hide();
            }
            control.emptyLoginView.setVisibility(View.VISIBLE);
            control.friendBottomBar.setVisibility(View.GONE);
        } else if (errorCode != 0) {
            if (control.friendLoadingView != null) {
                control.friendLoadingView.hide();
            }
            control.friendBottomBar.setVisibility(View.GONE);
            control.friendLoadingView.showError("数据错误，请稍后重试！\nError：" + errorCode + "  msg: " + errorMessage);
        } else if (rank != null) {
            // A short page marks the end. For example, 13 rows sets friendEnded, and the
            // updateFriendFooter call below then removes the footer.
            if (rank.count < 20) {
                control.friendEnded = true;
            }

            control.countdown = rank.countdown;
            control.appendFriendRank(rank.list);
            control.friendBottomBar.setVisibility(View.VISIBLE);

            if (rank.list != null && rank.list.size() > 0) {
                control.onRankLoaded();
            }

            if (append) {
                control.updateFriendFooter(false, false);
            } else if (control.friendLoadingView != null) {
                control.friendLoadingView.hide();
            }

            if (control.friendEnded) {
                control.updateFriendFooter(false, false);
            }
        } else {
            if (append) {
                control.updateFriendFooter(true, false);
            } else {
                if (!SocialUtils.isNetworkAvailable(control.activity) || parseFailed) {
                    LogUtil.d("TopFriendListActivity", "net work inavailable return");
                    if (control.friendLoadingView != null) {
                        control.friendLoadingView.hide();
                    }
                    control.friendLoadingView.showNetworkError();
                    control.friendBottomBar.setVisibility(View.GONE);
                } else {
                    if (control.friendLoadingView != null) {
                        control.friendLoadingView.hide();
                    }
                    control.friendBottomBar.setVisibility(View.GONE);
                    control.friendLoadingView.showNetworkError();
                    ToastUtil2.show(control.activity, "好友排行榜已清零，请稍候查看查看更新榜单～", 1, 80);
                }
            }
        }
        control.friendLoading = false;
    }

    @Override
    protected void onPostExecute(RankResult rank) {
        applyFriendResult(rank);
    }
}
