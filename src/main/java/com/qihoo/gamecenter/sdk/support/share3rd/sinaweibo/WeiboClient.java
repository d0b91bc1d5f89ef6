package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.download.BitmapDownloader;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts weibo_content (+ the weibo_content_pic file or http picture) to the user's Sina Weibo through
 * the server, which binds the account first; answers its JSON on the main thread. Also task 519.
 */
public class WeiboClient implements ActionRegistry.Action {

    private static final String UPDATE_URL = "https://share.sdk.example/weibo/update";

    private final Context context;
    /**
     * The field is written on the worker thread and read through getState on others, which is why
     * it is volatile; this code sets it to 1 but never back to 0.
     */
    private volatile int state = 0;

    public WeiboClient(Context context) {
        this.context = context;
    }

    /** 1 when the Weibo account could not be bound (it belongs to another user), else 0. */
    public int getState() {
        return state;
    }

    @Override
    public void run(Context context, Intent intent, IDispatcherCallback callback) {
        share(context, intent, callback);
    }

    /**
     * Returns at once. The callback later runs exactly once with either the server's content
     * object or a locally built {"errno":-1,...} string.
     */
    public void share(Context context, Intent intent, final IDispatcherCallback callback) {
        final String content = intent.getStringExtra("weibo_content");
        final String pic = intent.getStringExtra("weibo_content_pic");
        // Because the handler is bound to the main looper, the callback runs on the UI thread
        // whichever thread called share.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String answer = post(content, pic);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished(answer);
                    }
                });
            }
        }).start();
    }

    private String post(String content, String pic) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new CursorUtils.NameValuePair2("qid", CookieConfig.getUid()));
        params.add(new CursorUtils.NameValuePair2("content", content == null ? "" : content));
        // A missing or empty pic sends text only. A picture that cannot be read stops the post
        // before any request is made.
        if (!TextUtils.isEmpty(pic)) {
            byte[] picture = readPicture(pic);
            if (picture == null) {
                return "{\"errno\":-1,\"errmsg\":\"图片读取失败\"}";
            }
            // NO_WRAP keeps the Base64 text on a single line, with no line breaks inside the form
            // value.
            params.add(new CursorUtils.NameValuePair2("pic", Base64.encodeToString(picture, Base64.NO_WRAP)));
        }
        String reply = HttpExecutor.create(context).postForm(UPDATE_URL, params);
        try {
            // The reply is expected as an envelope {"content":{...}}. Without a content object,
            // the answer is errno -1 with the envelope's error_msg, or "" when that is absent. A
            // reply that is not JSON falls into the catch below.
            JSONObject envelope = new JSONObject(reply);
            JSONObject answer = envelope.optJSONObject("content");
            if (answer == null) {
                return new JSONObject().put("errno", -1).put("errmsg", envelope.optString("error_msg")).toString();
            }
            JSONObject data = answer.optJSONObject("data");
            // A data.status of "1001" sets state to 1, as getState reports; the answer itself is
            // still passed on unchanged.
            if (data != null && "1001".equals(data.optString("status"))) {
                state = 1;
            }
            return answer.toString();
        } catch (Exception e) {
            Logger.error("WeiboClient", "bad reply: " + reply, e);
            return "{\"errno\":-1,\"errmsg\":\"微博分享失败\"}";
        }
    }

    private byte[] readPicture(String pic) {
        File file = new File(pic);
        if (pic.startsWith("http://") || pic.startsWith("https://")) {
            // A remote picture is downloaded to the fixed cache file weibo_pic, which replaces any
            // earlier download, and is then read like a local file; a failed download returns
            // null.
            file = new File(context.getCacheDir(), "weibo_pic");
            if (!new BitmapDownloader(context).downloadToFile(pic, file)) {
                return null;
            }
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Logger.error("WeiboClient", "picture unreadable: " + pic, e);
            return null;
        }
    }
}
