package org.cocos2dx.TerransForce;

import android.os.Bundle;

/**
 * The game's main activity: the engine activity with local notifications, joined to the channel
 * SDK bridge once the GL view exists.
 */
public class TerransForce extends TFNotification {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZaltevelSdkManager.init(this);
    }
}
