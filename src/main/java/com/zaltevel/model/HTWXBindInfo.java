package com.zaltevel.model;

import org.json.JSONObject;

/** The role's WeChat binding. */
public class HTWXBindInfo {
    public boolean isBind;
    public String weixinID;
    public JSONObject extend;
}
