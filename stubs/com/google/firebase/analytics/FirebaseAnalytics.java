// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), an analytics
// service: it logs through android.util.Log what it would send.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps one shared instance, created on the first getInstance call, which ignores its Context,
 * unlike Firebase, which uses it.
 */
public class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance = null;

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride)
    {
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        Log.i(TAG, "setCurrentScreen " + screenName + " (" + screenClass + ")");
    }

    public void logEvent(String name, Bundle params)
    {
        Log.i(TAG, "logEvent " + name + (params == null ? "" : " " + params));
    }
}
