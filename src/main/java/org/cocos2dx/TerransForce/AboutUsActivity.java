/*
 * Shows the parameters that CCPushHelper extracts from the launching intent as plain text, in a
 * single TextView that fills the activity.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cocos.CCPushHelper;

import org.json.JSONObject;

public class AboutUsActivity extends Activity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("日志:AboutUsActivity");
    	JSONObject params = CCPushHelper.getParams(getIntent());
    	TextView tv = new TextView(this);
    	// When the intent carried no parameters, the label shows the fallback text instead of
    	// failing on null.
    	String s = params != null ? params.toString() : "params is null";
    	tv.setText("ReceiveParams:"+s);
    	setContentView(tv);
        super.onCreate(savedInstanceState);
    }
}
