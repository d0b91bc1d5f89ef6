package com.qihoo.gamecenter.sdk.common;

/**
 * Marks the activity that hosts an SDK screen, and the controls that such an activity is handed.
 */
public interface ActivityContainer {
}
