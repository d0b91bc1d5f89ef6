package com.qihoo.gamecenter.sdk.social.plugin.utils;

import com.qihoo.gamecenter.sdk.social.plugin.util.AppIdHelper;

/**
 * AppIdHelper under the name the rank data tasks use.
 */
public class ConfigUtil extends AppIdHelper {
}
