package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2073: the competition screen's title bar.
 */
public class CompetitionLauncher extends SimpleScreenLauncher {

    public CompetitionLauncher() {
        super("赛事");
    }
}
