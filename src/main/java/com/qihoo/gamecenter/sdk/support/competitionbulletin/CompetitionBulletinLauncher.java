/*
 * Passes the title text 赛事公告 to SimpleScreenLauncher; all other behavior comes from that class.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2072: the competition bulletin's title bar.
 */
public class CompetitionBulletinLauncher extends SimpleScreenLauncher {

    public CompetitionBulletinLauncher() {
        super("赛事公告");
    }
}
