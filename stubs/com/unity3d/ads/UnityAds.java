// Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds), an ad service. The game's placement,
// AdsConfig.UNITY_DEFAULT_ZONEID, stands for the one that the service is set up with: it is ready once
// the SDK is initialized, and a shown ad plays to its end. Each answer comes later, on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jaldaro.bigvegas.ads.config.AdsConfig;

public class UnityAds
{
    public enum FinishState { COMPLETED }

    // The stand-in raises no error.
    public enum UnityAdsError { }

    private static IUnityAdsListener listener = null;
    private static boolean initialized = false;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode)
    {
        listener = adsListener;
        post(new Runnable() {
            public void run() {
                initialized = true;
                listener.onUnityAdsReady(AdsConfig.UNITY_DEFAULT_ZONEID);
            }
        });
    }

    public static boolean isReady(String placementId)
    {
        return initialized;
    }

    public static void show(Activity activity, final String placementId)
    {
        post(new Runnable() {
            public void run() {
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
