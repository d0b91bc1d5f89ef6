/*
 * Reads the JSON array in the asset file ht_extension_config.json and turns each object into an
 * HTExtension with seven string fields, each defaulting to an empty string when its key is absent.
 */
package com.zaltevel.extension;

import android.content.Context;

import com.zaltevel.common.CommonUtil;
import com.zaltevel.common.JsonHelper;
import com.zaltevel.common.SdkLog;
import com.zaltevel.common.SdkState;
import com.zaltevel.model.HTExtension;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件配置加载
 */
public class ExtensionConfigLoader {
    /**
     * Three outcomes: null when the file is empty or unreadable, an empty list when parsing fails
     * anywhere, otherwise one HTExtension per array element in file order.
     */
    public static List<HTExtension> getExtensions(){
        String json = readConfigFile();
        if (CommonUtil.isEmpty(json)) {
            SdkLog.warn("读取插件配置信息为空");
            return null;
        }
        List<HTExtension> extensions = new ArrayList<>();
        try {
            JSONArray extArrays = new JSONArray(json);
            for(int i = 0; i < extArrays.length(); i++)
            {
                // An element that is not a JSON object throws here, and the whole list is
                // discarded.
                JSONObject object = extArrays.getJSONObject(i);
                HTExtension extension = new HTExtension();
                extension.appId = JsonHelper.getString(object, "app_id", "");
                extension.appKey = JsonHelper.getString(object, "app_key", "");
                extension.channelId = JsonHelper.getString(object, "channel_id", "");
                extension.extKey = JsonHelper.getString(object, "ext_key", "");
                extension.name = JsonHelper.getString(object, "name", "");
                extension.description = JsonHelper.getString(object, "description", "");
                extension.className = JsonHelper.getString(object, "class_name", "");
                extensions.add(extension);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing drops entries already parsed, so a config that is only partly valid loads
            // no extensions at all.
            extensions.clear();
            SdkLog.error("解析插件配置信息异常");
        }
        return extensions;
    }

    /**
     * 读取assets中的插件配置文件
     * @return 配置文件内容，读取失败时返回空字符串
     */
    private static String readConfigFile(){
        try {
            String source = "";
            String line;
            // The context comes from SdkState; if it is null, the exception is caught below and ""
            // is returned.
            Context context = SdkState.getInstance().mContext;
            InputStreamReader is = new InputStreamReader(context.getResources().getAssets().open("ht_extension_config.json"));
            try (BufferedReader reader = new BufferedReader(is)) {
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators. For JSON this loses nothing, because
                    // newlines there are only whitespace and cannot appear raw inside a string.
                    source += line;
                }
            }
            return source;
        } catch (Exception e) {
            e.printStackTrace();
            SdkLog.warn("读取SDK配置信息文件失败，error="+ e.getMessage());
            // Returning "" makes getExtensions log a warning and return null.
            return "";
        }
    }
}
