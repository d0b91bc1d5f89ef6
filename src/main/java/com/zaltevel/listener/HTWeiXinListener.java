package com.zaltevel.listener;

import org.json.JSONObject;

/** Whether the role is bound to a WeChat account. */
public interface HTWeiXinListener {
    void onHTWeiXinBindQueryCompleted(boolean isBind, String weixinId, JSONObject extend);
}
