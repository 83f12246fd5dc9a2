// Stand-in for the Cocos2d-x plugin-x bridge (org.cocos2dx.plugin.PluginWrapper). No plugin-x plugin is
// loaded here, and there is no GL thread: GL work is posted to the main thread, in order.
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper
{
    // Plugins would be set up with these; with none loaded there is nothing to keep.
    public static void init(Context context)
    {
    }

    public static void setGLSurfaceView(GLSurfaceView view)
    {
    }

    public static void onResume()
    {
    }

    public static void onPause()
    {
    }

    public static void onDestroy()
    {
    }

    // True when a plugin handled the result; none is loaded here.
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public static void runOnMainThread(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnGLThread(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
