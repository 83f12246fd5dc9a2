// Stand-in for the AdColony ad SDK (com.adcolony.sdk.AdColony), an ad service: it fills requests for
// the zones it was configured with and answers later, on the main thread, as the SDK does.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony
{
    private static final Set<String> zones = new HashSet<String>();
    static AdColonyRewardListener rewardListener = null;

    /**
     * The options are ignored in this stub, unlike the AdColony SDK, which applies them, for
     * example its test mode setting.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds)
    {
        return configure(activity, appId, zoneIds);
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds)
    {
        if (activity == null || appId == null || appId.isEmpty() || zoneIds == null || zoneIds.length == 0)
            return false;
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener)
    {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener)
    {
        // A request here fills whenever its zone was configured, with no network use, unlike
        // AdColony, whose fill comes from its ad server.
        final boolean filled = zones.contains(zoneId);
        post(new Runnable() {
            public void run() {
                if (filled)
                    listener.onRequestFilled(new AdColonyInterstitial(listener));
                else
                    listener.onRequestNotFilled(new AdColonyZone());
            }
        });
        return true;
    }

    static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
