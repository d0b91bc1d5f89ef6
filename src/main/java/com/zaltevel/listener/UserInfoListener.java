package com.zaltevel.listener;

import java.util.Map;

/** The user's id and name, or null when the request failed. */
public interface UserInfoListener {
    void onUserInfoResult(String requestTag, Map<String, String> info);
}
