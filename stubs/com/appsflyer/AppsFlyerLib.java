// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib), an ad-attribution service: it logs
// through android.util.Log what it would send. Tracking reports, later and on the main thread, what the
// service reports for an install that no ad brought: organic conversion data.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class AppsFlyerLib
{
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance = null;

    private AppsFlyerConversionListener conversionListener = null;
    private String appsFlyerUID = null;

    public static synchronized AppsFlyerLib getInstance()
    {
        if (instance == null)
            instance = new AppsFlyerLib();
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener)
    {
        conversionListener = listener;
    }

    public void startTracking(Application application, String devKey)
    {
        Log.i(TAG, "startTracking " + application.getPackageName() + " devKey=" + devKey);
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Map<String, String> conversionData = new HashMap<String, String>();
                conversionData.put("af_status", "Organic");
                listener.onInstallConversionDataLoaded(conversionData);
            }
        });
    }

    public void setDebugLog(boolean enabled)
    {
        Log.i(TAG, "setDebugLog " + enabled);
    }

    public void setCustomerUserId(String customerUserId)
    {
        Log.i(TAG, "setCustomerUserId " + customerUserId);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
        Log.i(TAG, "trackEvent " + eventName + " " + new TreeMap<String, Object>(eventValues));
    }

    // The id has the service's form, install time and a random number, and is made once.
    public synchronized String getAppsFlyerUID(Context context)
    {
        if (appsFlyerUID == null)
            appsFlyerUID = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        return appsFlyerUID;
    }
}
