/*
 * Forwards screen names and event names to Firebase Analytics. onCreate must run first, because it
 * stores the activity and the analytics instance in static fields. Until then, both other methods
 * return without doing anything. Each call copies its argument into a final local and posts the
 * analytics call through PluginWrapper.runOnMainThread.
 */
package com.jaldaro.bigvegas.firebase;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.plugin.PluginWrapper;

public class FirebaseWrapper {
    private static final String TAG = "FirebaseWrapper";

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Activity activity;

    public static void onCreate(Activity context){
        activity = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Log.i(TAG, "Firebase init");
    }

    public static void setCurrentScreen(String screenName){
        if(activity == null || mFirebaseAnalytics == null){

            return;
        }

        final String screen = screenName;

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Passing null as the class override leaves Firebase to record the activity's own
                // class for this screen.
                mFirebaseAnalytics.setCurrentScreen(activity, screen, null /* class override */);
            }
        });

    }

    public static void logEvent(String eventName){
        if(activity == null || mFirebaseAnalytics == null){
            return;
        }

        final String event_name = eventName;

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Events go out with no parameters; only the name is recorded.
                mFirebaseAnalytics.logEvent(event_name, null);
            }
        });


    }


}
