/*
 * Cocos2dx activity that loads the TFNotification native library and keeps itself in a static
 * field so that the static pushMessage can reach an instance. pushMessage wraps the text, time
 * mark and repeat count in a TFNotificationMessage, and SerializeMethod hands it to
 * TFNotifitionService under the receiver's key.
 */
package org.cocos2dx.TerransForce;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TFNotification extends Cocos2dxActivity{
	static {
       // Loaded once, when the class is initialised, before any code in this class runs.
       System.loadLibrary("TFNotification");
   }
	public static TFNotification mNotificationObj;
	
	public static final String SER_KEY = "org.cocos2dx.mangEngine.TFNotification.message";
	/**
	 * Multiplier applied to mark in pushMessage; for example, a mark of 60 is stored as 60000.
	 */
	public static final int convert = 1000;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		Log.e("com.ea.product.TFNotification", "onCreate");
        super.onCreate(savedInstanceState);
       
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // pushMessage dereferences this field, so it must not be called before an instance of this
        // activity has been created.
        mNotificationObj = this;
    }
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
        System.out.println("日志:TFNotification");
		Log.e("com.ea.product.TFNotification", "onCreateView");
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TFEngine should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
	}
	
	@Override  
    // 获取从别的类传递过来的值  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
    }  
	//----序列化
	
	public void SerializeMethod(TFNotificationMessage message)
	{ 
		Intent intent = new Intent();
		intent.setClass(this, TFNotifitionService.class);
		Bundle mBundle = new Bundle();
        // the service reads the message under the receiver's key
        mBundle.putSerializable(TFBroadcastReceiver.SER_KEY, message); 
        intent.putExtras(mBundle);
        
		startService(intent);
		System.out.println("Push notify message.");
	    

	} 
	
	//----end
	public static void pushMessage(String message,long mark, int repeats) 
	{ 
		System.out.println("TFNotification.passFromJni()"+mark);
		TFNotificationMessage nmObj = new TFNotificationMessage();
		nmObj.setMessage(message);
		nmObj.setMark(mark * convert);
		// The repeats argument is stored as the message id.
		nmObj.setId(repeats);
		
	   mNotificationObj.SerializeMethod(nmObj);
	} 
	
	public static void removeNotification()
	{
		System.out.println("TFNotification.removeNotification()");
	}
	
	@Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
