/*
 * Holds one IDispatcher, created when the class loads and returned by every getInstance call.
 * execute only logs the code it receives. startOutSDK hands code 1025 and its intent to
 * PayComponent.INSTANCE together with the target container, and logs any other code.
 */
package com.qihoo.gamecenter.sdk.social.plugin.bridge;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PluginLog;

/**
 * Gives the social dispatcher the pay dispatcher: 1025 opens the pay screen; there are no pay
 * tasks without a screen.
 */
public class PayDispatcherProvider {

    private static final IDispatcher DISPATCHER = new IDispatcher() {
        @Override
        public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
            PluginLog.log("DispatcherPay", "Unrecognizedexecute function code: " + functionCode);
        }

        @Override
        public void startOutSDK(ActivityContainer target, int functionCode, Intent intent) {
            // 1025 is the only code handled here. For example, 1024 falls through to the log line
            // and nothing opens.
            if (functionCode == 1025) {
                PayComponent.INSTANCE.run(target, intent);
            } else {
                PluginLog.log("DispatcherPay", "Unrecognizedfunction code: " + functionCode);
            }
        }
    };

    public static IDispatcher getInstance() {
        return DISPATCHER;
    }
}
