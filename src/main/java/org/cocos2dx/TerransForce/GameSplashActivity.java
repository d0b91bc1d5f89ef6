/*
 * Splash screen built on QuickSdkSplashActivity; when the splash stops, it starts the TerransForce
 * activity and finishes itself.
 */
package org.cocos2dx.TerransForce;

import android.content.Intent;

import com.quicksdk.QuickSdkSplashActivity;

public class GameSplashActivity extends QuickSdkSplashActivity {

	@Override
	public int getBackgroundColor() {
		return 0;
	}
	
	@Override
	public void onSplashStop() {
	    System.out.println("日志:GameSplashActivity");
	    
		Intent intent = new Intent(this, TerransForce.class);
		startActivity(intent);
		finish(); 
	}
}
