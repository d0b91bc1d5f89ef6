package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * A row of a ranking: the user, its score and its place (rankNo, from 1).
 */
public class RankUser extends FriendInfo {
    public String qid;
    public String nick;
    public String score;
    public int rankNo;
}
