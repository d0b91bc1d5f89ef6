/*
 * Service that turns a TFNotificationMessage into a status-bar notification. onStart reads the
 * message sent under TFBroadcastReceiver.SER_KEY, puts its text in mmessage and calls
 * showNotification. PushThread and checkPushStatue poll the static mMessageList for a due message
 * and reuse the same mmessage and showNotification path.
 */
package org.cocos2dx.TerransForce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jhgroup.jhhdTest.R;

import java.util.ArrayList;
import java.util.List;

public class TFNotifitionService extends Service {
	
	/**
	 * Text shown by the next showNotification; onStart and checkPushStatue write it.
	 */
	String mmessage = "";
	
	public void showNotification()
	{
	    //创建一个通知 
	    Notification notification = new Notification(R.drawable.icon,mmessage,System.currentTimeMillis()); 


	    //为通知设置属性 
	    notification.defaults = Notification.DEFAULT_SOUND; 

	    //点击后自动清除此通知 
	    notification.flags |= Notification.FLAG_AUTO_CANCEL; 


	    //创建启动游戏主界面的pending intent 
	    Intent it = new Intent(Intent.ACTION_MAIN);  
        it.setClassName(this, "org.cocos2dx.TerransForce.TerransForce"); 
        it.addCategory(Intent.CATEGORY_LAUNCHER);  
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notification.contentIntent = PendingIntent.getActivity(this,0,it, 0);

	    NotificationManager mNm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE); 
	    // Notifying with a fixed id replaces any earlier notification, so only the latest message
	    // stays visible.
	    mNm.notify(R.string.app_name, notification); 
	}
	
    public class PushThread implements Runnable {
    	@Override 
    	public void run() { 
    		 System.out.println("TFNotifitionService.PushThread.run()"+mMessageList.size());
    		 // Runs forever, sleeping 1 ms between checks, and shows a notification each time
    		 // checkPushStatue reports a due message.
    		 for(;;)
    		 {
    			 try {  
    		            Thread.sleep(1);                  
    		        } catch (InterruptedException e) {  
    		            e.printStackTrace();  
    		        }  
    			 if(checkPushStatue())
    			 showNotification();
    		 }
    	 }
	}
	
	/**
	 * Static, so one list is shared by every service instance and PushThread.
	 */
	static List<TFNotificationMessage> mMessageList = new ArrayList<TFNotificationMessage>();
	Context context = this;
	public TFNotifitionService()
	{
		super();
		System.out.println("TFNotifitionService.TFNotifitionService()");
	}
	public TFNotifitionService(Context c)
	{
		super();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override  
    public void onCreate() {
        System.out.println("日志:TFNotifitionService");
    	System.out.println("onCreate()"+mMessageList.size());
        super.onCreate();
        
    } 
    
    @SuppressWarnings("deprecation")
	@Override  
    public void onStart(Intent intent,int startId){
    	// A null intent is ignored; the system can pass one when it restarts the service.
    	if(intent != null)
		{
    		Object extra;
    		try {
    			extra = intent.getSerializableExtra(TFBroadcastReceiver.SER_KEY);
    		} catch (RuntimeException e) {
    			e.printStackTrace();
    			return;
    		}
    		// An unreadable, missing or foreign extra ends the call without showing a
    		// notification.
    		if (!(extra instanceof TFNotificationMessage)) {
    			return;
    		}
    		TFNotificationMessage nmObj = (TFNotificationMessage)extra;
    		mmessage = nmObj.getMessage();
    		showNotification();
		}
    }
    
    @Override  
    public void onDestroy() {
         
         super.onDestroy();
    }   
    
    
    //判断推送状态是否可行（只检查列表中的第一条）
    public boolean checkPushStatue()
    {
    	// Only index 0 is examined, because the loop breaks after the first element. If its mark
    	// is earlier than now, it is removed and its text placed in mmessage; a mark of 5000 at
    	// time 6000 triggers. A due entry behind a first entry that is not yet due keeps waiting.
    	long currentTime = System.currentTimeMillis();
    	if(mMessageList.size() <= 0)
    		return false;
    	int listSize = mMessageList.size();
    	for(int i = 0;  i < listSize ; i++)
		{
    		if(mMessageList.get(i).getMark() < currentTime)
    		{
    			mmessage = mMessageList.get(i).getMessage();
    			mMessageList.remove(i);
    			return true;
    		}
			break;
		}
    	return false;
    }

}
