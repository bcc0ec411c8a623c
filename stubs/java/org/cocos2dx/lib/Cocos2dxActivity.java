package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x engine's activity: it lays out the game view in the static
 * framelayout and shows it. The engine itself (renderer, GL thread, input) is not rebuilt.
 */
public class Cocos2dxActivity extends Activity {
    public static FrameLayout framelayout;
    protected GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        framelayout = new FrameLayout(this);
        mGLSurfaceView = new GLSurfaceView(this);
        framelayout.addView(mGLSurfaceView);
        setContentView(framelayout);
    }
}
