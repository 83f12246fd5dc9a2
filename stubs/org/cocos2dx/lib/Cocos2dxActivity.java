// Stand-in for the Cocos2d-x engine's host activity (org.cocos2dx.lib.Cocos2dxActivity): it keeps the
// running activity for getContext() and shows the engine's view. No engine runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
    private static Context sContext = null;

    public static Context getContext()
    {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView()
    {
        return new Cocos2dxGLSurfaceView(this);
    }
}
