// Stand-in for the AppLovin ad SDK (com.applovin.sdk.AppLovinSdk), an ad service: one instance, which
// reports itself initialized later, on the main thread, and tells its ads whether the device is online
// through the context that it was last asked for with.
package com.applovin.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk
{
    private static AppLovinSdk instance = null;

    private Context context;

    public interface SdkInitializationListener
    {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context)
    {
        if (instance == null)
            instance = new AppLovinSdk();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isOnline()
    {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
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
