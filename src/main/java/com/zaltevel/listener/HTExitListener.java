package com.zaltevel.listener;

/** Exit: the channel's own exit dialog confirmed, or the game's exit to show. */
public interface HTExitListener {
    void onHTThirdPartyExit();

    void onHTGameExit();
}
