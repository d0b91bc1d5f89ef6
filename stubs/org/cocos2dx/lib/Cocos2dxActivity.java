/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity: no native engine; onCreate sets the view
 * from onCreateView() as the content.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/** The engine's activity: shows the GL view the game builds in onCreateView(). */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
