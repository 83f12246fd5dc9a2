// Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib.Cocos2dxHelper): the writable path alone.
package org.cocos2dx.lib;

public class Cocos2dxHelper
{
    // The engine gives the app's files folder as its writable path.
    public static String getCocos2dxWritablePath()
    {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }
}
