/*
 * Loads one 20-row page of the global ranking for FriendRankControl, following the same fetch,
 * cache, convert and parse path as FriendRankTask. It also extracts the user's own score and rank
 * from the response's "self" object. The UI step stores these once in the control's myScore and
 * myRank, appends the rows, and drives the footer or loading view depending on append. Server
 * error state passes from the background step to the UI step through errorCode, errorMessage and
 * parseFailed.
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

class GlobalRankTask extends AsyncTask<Void, Integer, RankResult> {
    final FriendRankControl control;
    final boolean append;
    private String requestKey = "";
    private int errorCode = 0;
    private String errorMessage;
    private boolean parseFailed = false;

    GlobalRankTask(FriendRankControl rankControl, boolean append) {
        control = rankControl;
        this.append = append;
    }

    /**
     * Sets globalLoading as the request starts, on the background thread. The request has a single
     * endpoint, start is globalOffset, count is 20, and the parameters and single requestKey are
     * handled as in the friend task.
     */
    private HttpResult fetchGlobalResponse() {
        control.globalLoading = true;
        final String apiPath = "https://api.ranking.example/10/rank/getall?";

        final String appid = AppIdHelper.getAppId(control.activity, control.intent);
        final List<NetUtils.Param> getParams = new ArrayList<NetUtils.Param>();
        getParams.add(new NetUtils.Param("appid", appid));
        getParams.add(new NetUtils.Param("start", String.valueOf(control.globalOffset)));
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

        String requestUrl = SocialUtils.buildUrl(apiPath, getParams, postParams, postParams, requestKey);

        LogUtil.d("TopFriendListActivity", "loadGlobalData start = " + control.globalOffset);
        int loadCount = 20;
        LogUtil.d("TopFriendListActivity", "loadGlobalData count = " + loadCount);
        LogUtil.d("TopFriendListActivity", "appid = " + appid);
        LogUtil.d("TopFriendListActivity", "loadGlobalData url = " + requestUrl);

        String responseText = HttpFetcher.fetch(control.activity, requestUrl, requestKey);
        return SocialUtils.parseResponse("TopFriendListActivity", control.activity, responseText, requestKey, requestUrl);
    }

    /**
     * Returns null when there is no response or no body. The cache is fed from rawBody. On errno
     * 0, self.score and self.rank are read and nicknames converted in the "all" array. A nonzero
     * errno is kept for the UI step, and an exception sets parseFailed. The parser reads
     * response.getContent(), and the extracted self values are attached to the result.
     */
    protected RankResult requestInBackground(Void... v) {
        final HttpResult response = RequestRunner.run(control.activity, new RequestRunner.Request() {
            @Override
            public HttpResult execute() {
                return fetchGlobalResponse();
            }
        });
        if (response == null || response.body == null) {
			return null;
		}

        final String appid = AppIdHelper.getAppId(control.activity, control.intent);
        String myRank = "";
        String myScore = "";
        if (response != null && !TextUtils.isEmpty(response.rawBody)) {
            try {
                RankCache.save(control.activity, control.extractAllList(response.rawBody), appid);
            } catch (Exception e) {

            }

            try {
                JSONObject jsonObject = response.json;
                int errno = jsonObject.optInt("errno", -1);
                if (errno == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    final JSONArray array = data.optJSONArray("all");
                    JSONObject self = data.optJSONObject("self");
                    // optJSONObject returns null when "self" is absent; the call on it then throws
                    // into the catch below and sets parseFailed.
                    myScore = self.optString("score");
                    myRank = self.optString("rank");
                    SocialUtils.convertNicknames(control.activity, array, 2L);

                    data.remove("data");
                    data.put("data", array);
                } else {
                    errorCode = errno;
                    errorMessage = jsonObject.optString("errmsg", "");
                }
            } catch (Exception e) {
                LogUtil.e("TopFriendListActivity", "", e);
                parseFailed = true;
            }
            LogUtil.d("TopFriendListActivity", "after nick convert: ", response.json);
        }

        RankResult globalRank = RankResultParser.parse(control.activity.getApplicationContext(), response.getContent());

        if (globalRank != null) {
			globalRank.selfScore = myScore;
			globalRank.selfRank = myRank;
		}

        return globalRank;
    }

    @Override
    protected RankResult doInBackground(Void... v) {
        return requestInBackground(v);
    }

    /**
     * Errors return early, before any rows are touched. Error 4001 changes the login panel's text
     * and hides this tab's loading view and bar. Other errors show the code and message in the
     * loading view. A null result follows the same footer, network-error or toast choice as the
     * friend task.
     */
    protected void applyGlobalResult(RankResult rank) {
        if (4001 == errorCode) {
            TextView txtInfo = (TextView) control.emptyLoginView.findViewById(10000020);
            if (txtInfo != null) {
                txtInfo.setText("您的登录已经过期，请重新登录游戏。");
            }
            if (control.globalLoadingView != null) {
                control.globalLoadingView.hide();
            }
            control.globalBottomBar.setVisibility(View.GONE);
            control.globalLoading = false;
            return;
        } else if (errorCode != 0) {
            if (control.globalLoadingView != null) {
                control.globalLoadingView.hide();
            }
            control.globalBottomBar.setVisibility(View.GONE);
            control.globalLoadingView.showError("数据错误，请稍后重试！\nError：" + errorCode + "  msg: " + errorMessage);
            control.globalLoading = false;
            return;
        }

        if (rank == null) {
            if (append) {
                control.updateGlobalFooter(true, false);
            } else {
                if (!SocialUtils.isNetworkAvailable(control.activity) || parseFailed) {
                    LogUtil.d("TopFriendListActivity", "net work inavailable return");
                    if (control.globalLoadingView != null) {
                        control.globalLoadingView.hide();
                    }
                    control.globalLoadingView.showNetworkError();
                    control.globalBottomBar.setVisibility(View.GONE);
                } else {
                    if (control.globalLoadingView != null) {
                        control.globalLoadingView.hide();
                    }
                    control.globalBottomBar.setVisibility(View.GONE);
                    ToastUtil2.show(control.activity, "全球排行榜已清零，请稍候查看查看更新榜单～", 1, 80);
                }
            }
            control.globalLoading = false;
            return;
        }

        // Every page adds to globalLoadedCount. For example, a final page of 7 rows sets
        // globalEnded and adds 7.
        control.globalLoadedCount += rank.count;
        if (rank.count < 20) {
            control.globalEnded = true;
        }

        // The self values are taken only while myRank is empty, normally from the first page.
        // selfRank is treated as zero-based: "4" becomes myRank "5" and shows as No.5. A
        // non-numeric selfRank is logged and kept as received.
        if (control.myRank.equals("")) {
            control.myScore = rank.selfScore;
            control.myRank = rank.selfRank;
            try {
                int position = Integer.parseInt(rank.selfRank);
                control.myRank = Integer.toString(position + 1);
            } catch (Throwable e) {
                LogUtil.e("TopFriendListActivity", "", e);
            }
        }

        // appendGlobalRank numbers the rows and redraws the "my rank" bar using the values just
        // stored.
        control.appendGlobalRank(rank.list);
        control.globalBottomBar.setVisibility(View.VISIBLE);

        if (rank.list != null && rank.list.size() > 0) {
            control.onRankLoaded();
        }

        // An append resets the footer; a first load or retry hides the spinner instead. When the
        // tab has ended, the footer is then removed.
        if (append) {
            control.updateGlobalFooter(false, false);
        } else if (control.globalLoadingView != null) {
            control.globalLoadingView.hide();
        }

        if (control.globalEnded) {
            control.updateGlobalFooter(false, false);
        }

        control.globalLoading = false;
    }

    @Override
    protected void onPostExecute(RankResult rank) {
        applyGlobalResult(rank);
    }
}
