/*
 * Reports game events to a statistics server over HTTP. Both methods build a URL from a base
 * address, the game short name held in SdkState, a path segment and the channel id from
 * ChannelManager. They then append a query built from buildParams and send it through the
 * inherited sendRequest. A reply counts as success when its errno is 0, and reportRoleInfo also
 * hands a WeChat binding result to the listener stored in SdkState. Outcomes are only logged and
 * nothing is returned to callers.
 */
package com.zaltevel.stats;

import java.util.Map;

import org.json.JSONObject;

import com.zaltevel.channel.ChannelManager;
import com.zaltevel.common.CommonUtil;
import com.zaltevel.common.JsonHelper;
import com.zaltevel.common.SdkLog;
import com.zaltevel.common.SdkState;
import com.zaltevel.listener.ResponseListener;

/**
 * 
 * 简述：统计报数器
 * 功能：向产品统计服务器上报相关事件数据
 * 
 */
public class StatisticsReporter extends BaseHttpRequest {
	
	/**
	 * 功能：上报角色信息
	 * 参数：角色信息参数Map
	 * 返回：无
	 */
	public void reportRoleInfo(Map<String, String> parsMap) 
	{
		String baseUrl = "http://smi.gamestudio.example/";
		if (CommonUtil.isEmpty(baseUrl)) {
			SdkLog.error("请先设置SDK请求URL");
			return;
		}
		
		if (parsMap == null || parsMap.isEmpty()) {
			SdkLog.error("统计角色信息参数为空");
			return;
		}
			
		// With short name "abc" and channel id "12", the URL becomes base + "abc/role/12?"
		// followed by the query string.
		Map<String, String> params = buildParams(parsMap);
		String requestUrl = new StringBuilder(baseUrl)
				.append(SdkState.getInstance().gameInfo.shortName)
				.append("/role/")
				.append(ChannelManager.getInstance().getChannelId())
				.append("?").toString();
		
		requestUrl += CommonUtil.buildQuery(params, true);
		
		SdkLog.debug("统计角色信息开始请求，requestUrl=" + requestUrl);
		sendRequest(requestUrl, new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				SdkLog.debug("统计角色信息返回成功，response=" + response);
				try {
					JSONObject responseObject = new JSONObject(response);
					int errorCode = JsonHelper.getInt(responseObject, "errno");
					String errorMessage = JsonHelper.getString(responseObject, "errmsg");
					// The isNull check makes a missing or JSON-null errno count as failure even if
					// getInt yields 0 for it.
					if (errorCode == 0 && !responseObject.isNull("errno")) {
						SdkLog.info("统计角色信息提交成功");
						
						JSONObject dataObject = JsonHelper.getJSONObject(responseObject, "data");
						// The data object is optional; without it the report still succeeds, but
						// no WeChat callback fires.
						if (dataObject != null && !responseObject.isNull("data")) {
							String weixinID = JsonHelper.getString(dataObject, "wx_uid");
							if (SdkState.getInstance().weiXinListener != null) {
								// The bound flag is true only when wx_uid is non-empty, and the
								// whole data object is passed along as well.
								SdkState.getInstance().weiXinListener.onHTWeiXinBindQueryCompleted(!CommonUtil.isEmpty(weixinID), weixinID,dataObject);								
							} else {
								SdkLog.warn("未设置微信监听");
							}
						}
						
					} else {
						SdkLog.error("统计角色信息解析失败，error=" + errorMessage);
					}
				} catch (Exception e) {
					SdkLog.error("统计角色信息解析失败，error=" + e.toString());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				SdkLog.error("统计角色信息请求失败，error=" + e.toString());
			}
		});		
	}
	
	/**
	 * 
	 * 简述：发送数据
	 * 功能：通用数据提交接口
	 * 参数：Key，传送的字段Map
	 * 返回：无
	 */
	public void doSendData(String key, Map<String, String> parsMap)
	{
		String baseUrl = "http://smi.gamestudio.example/";
		if (CommonUtil.isEmpty(baseUrl)) {
			SdkLog.error("请先设置SDK请求URL");
			return;
		}

		if (CommonUtil.isEmpty(key)) {
			SdkLog.error("发送数据Key为空");
			return;
		}
			
		// Unlike reportRoleInfo, empty data only triggers a warning and the request is still sent,
		// so buildParams may receive a null or empty map.
		if (parsMap == null || parsMap.isEmpty())
			SdkLog.warn("发送数据为空");

		Map<String, String> params = buildParams(parsMap);
		// The key becomes its own path segment, so key "login" gives base + "abc/login/12?".
		String requestUrl = new StringBuilder(baseUrl)
				.append(SdkState.getInstance().gameInfo.shortName)
				.append("/")
				.append(key)
				.append("/")
				.append(ChannelManager.getInstance().getChannelId())
				.append("?").toString();
		
		requestUrl += CommonUtil.buildQuery(params, true);
		SdkLog.debug("发送数据开始请求，requestUrl=" + requestUrl);
		sendRequest(requestUrl, new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				SdkLog.debug("发送数据返回成功，response=" + response);
				try {
					JSONObject responseObject = new JSONObject(response);
					int errorCode = JsonHelper.getInt(responseObject, "errno");
					String errorMessage = JsonHelper.getString(responseObject, "errmsg");
					// This uses the same success rule as reportRoleInfo, but the reply's data is
					// never read.
					if (errorCode == 0 && !responseObject.isNull("errno")) {
						SdkLog.info("发送数据成功");
					} else {
						SdkLog.error("发送数据解析失败，error=" + errorMessage);
					}
				} catch (Exception e) {
					SdkLog.error("发送数据解析失败，error=" + e.toString());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				SdkLog.error("发送数据请求失败，error=" + e.toString());
			}
		});
	}
}
