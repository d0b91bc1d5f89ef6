/*
 * Receives a broadcast carrying a TFNotificationMessage under SER_KEY and forwards it, under the
 * same key, to TFNotifitionService for display.
 */
package org.cocos2dx.TerransForce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class TFBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Key shared with TFNotification and TFNotifitionService; all three must use this same string
	 * for the message to be found.
	 */
	public static final String SER_KEY = "org.cocos2dx.TerransForce.TerransForce.message";
	
	public TFBroadcastReceiver()
	{
		super();
	}
	
	@Override  
    public void onReceive(Context context, Intent intent) {
		System.out.println("日志:TFBroadcastReceiver");
	    Intent it = new Intent();
	    it.setClass(context, TFNotifitionService.class);
	    
	    Object extra;
	    try {
	        // An extra that fails to deserialise is logged and dropped, so the receiver does not
	        // crash.
	        extra = intent.getSerializableExtra(SER_KEY);
	    } catch (RuntimeException e) {
	        Log.w("MyService", "Unreadable notification extra", e);
	        return;
	    }
	    // A missing extra or one of another type also fails this check, so only real messages
	    // start the service.
	    if (!(extra instanceof TFNotificationMessage)) {
	        return;
	    }
	    TFNotificationMessage message = (TFNotificationMessage)extra;
	    
	    Log.v("MyService",message.getMessage());
	    Bundle bundle = new Bundle();  
        bundle.putSerializable(SER_KEY, message);  
        it.putExtras(bundle);
        context.startService(it);
	}

}
