package com.qihoo.gamecenter.sdk.social.plugin.invite;

import com.qihoo.gamecenter.sdk.social.plugin.cache.RankCache;

/**
 * RankCache under the name the friend rank data task (522) uses.
 */
class FriendListStore extends RankCache {
}
