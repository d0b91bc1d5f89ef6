/*
 * Parses a rank reply's JSON into a RankResult of RankUser rows. rankNo, countdown and the self
 * fields are left at their defaults. Any parse failure is logged at debug level and returned as
 * null instead of being thrown.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a rank reply's rows (data.data, else data.all: id, nick, score, avatar) into a RankResult;
 * null when the reply is not JSON or has no rows.
 */
public class RankResultParser {

    public static RankResult parse(Context context, String text) {
        try {
            JSONObject data = new JSONObject(text).getJSONObject("data");
            JSONArray rows = data.optJSONArray("data");
            // optJSONArray yields null when data.data is absent or not an array. If all is missing
            // as well, getJSONArray throws and the catch returns null.
            if (rows == null) {
                rows = data.getJSONArray("all");
            }
            List<RankUser> list = new ArrayList<RankUser>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                RankUser user = new RankUser();
                // optString gives "" for a missing field, so a row without an avatar is still
                // added, with an empty key.
                user.qid = row.optString("id");
                user.nick = row.optString("nick");
                user.score = row.optString("score");
                user.key = row.optString("avatar");
                list.add(user);
            }
            // An empty row array returns null, the same as a malformed reply, so a caller cannot
            // tell the two apart.
            if (list.isEmpty()) {
                return null;
            }
            RankResult result = new RankResult();
            result.list = list;
            result.count = list.size();
            return result;
        } catch (Exception e) {
            LogUtil.d("RankResultParser", "no rows: ", e);
            return null;
        }
    }
}
