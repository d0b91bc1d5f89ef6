package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import java.util.List;

/**
 * One page of a ranking: its rows (count of them) and what the tasks add: the countdown to the
 * friend ranking's reset and the user's own score and zero-based rank.
 */
public class RankResult {
    @SuppressWarnings("rawtypes")
    public List list;
    public int count;
    public String countdown = "";
    public String selfScore = "";
    public String selfRank = "";
}
