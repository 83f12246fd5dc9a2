// Stand-in for the AppLovin ad SDK (com.applovin.sdk.AppLovinSdk), an ad service: one instance for the
// app, which reports itself initialized later, on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk
{
    private static AppLovinSdk instance = null;

    public interface SdkInitializationListener
    {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context)
    {
        if (instance == null)
            instance = new AppLovinSdk();
        return instance;
    }

    public void initializeSdk(final SdkInitializationListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }
}
