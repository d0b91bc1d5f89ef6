package com.qihoo.gamecenter.sdk.suspend.request.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The float-permission guide for a device: its ui type (1: the texts are numbered steps,
 * 2: a note and a hint) and its two texts.
 */
public class GuideInfo {

    private int uiType;
    private String content1;
    private String content2;

    /** The guide of a reply's "data" object; null without one. */
    public static GuideInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        GuideInfo info = new GuideInfo();
        info.uiType = json.optInt("ui_type");
        info.content1 = json.optString("content1");
        info.content2 = json.optString("content2");
        return info;
    }

    public boolean isValid() {
        return uiType > 0 && !TextUtils.isEmpty(content1);
    }

    public int getUiType() {
        return uiType;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }
}
