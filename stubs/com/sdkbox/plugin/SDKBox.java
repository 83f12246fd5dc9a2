// Stand-in for the SDKBox plugin host (com.sdkbox.plugin.SDKBox). No SDKBox plugin is loaded here.
package com.sdkbox.plugin;

import android.content.Intent;

public class SDKBox
{
    // True when an SDKBox plugin handled the result; none is loaded here.
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }
}
