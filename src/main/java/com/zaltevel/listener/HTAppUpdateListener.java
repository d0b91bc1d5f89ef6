package com.zaltevel.listener;

import com.zaltevel.model.HTAppUpdateInfo;

/** An app update the channel reports. */
public interface HTAppUpdateListener {
    void onHTAppUpdate(HTAppUpdateInfo info);
}
