package com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2076: the address confirmation's title bar.
 */
public class ConfirmAddressLauncher extends SimpleScreenLauncher {

    public ConfirmAddressLauncher() {
        super("确认地址");
    }
}
