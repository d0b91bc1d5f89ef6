/*
 * Turns a server JSON reply into a map holding "id" and "name" and passes it, with requestTag, to
 * userInfoListener; both fields come from BaseUserInfoRequest, to which requestUserInfo defers
 * entirely.
 */
package com.zaltevel.stats;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.zaltevel.common.JsonHelper;
import com.zaltevel.listener.UserInfoListener;

/**
 * 进行用户信息请求并且处理返回结果的类
 */
public class UserInfoHandler extends BaseUserInfoRequest {

	/**
	 * 执行用户信息请求
	 * @param parsMap 请求参数
	 * @param listener 监听器
	 */
	@Override
	public void requestUserInfo(Map<String, String> parsMap, UserInfoListener listener) {
		super.requestUserInfo(parsMap, listener);
	}

	/**
	 * 处理服务器返回的用户信息
	 * @param sdkJSONObject 服务器返回的JSON
	 */
	@Override
	protected void handleUserInfo(JSONObject sdkJSONObject) {
		// A null reply leaves map null, so the listener receives null rather than an empty map.
		Map<String, String> map = null;
		if (sdkJSONObject != null) {
			String uid = JsonHelper.getString(sdkJSONObject, "id");
			String name = JsonHelper.getString(sdkJSONObject, "name");

			map = new HashMap<String, String>();
			map.put("id", uid);
			map.put("name", name);
		}
		// Without a listener the parsed result is dropped.
		if (userInfoListener != null) {
			userInfoListener.onUserInfoResult(requestTag, map);
		}
	}
}
