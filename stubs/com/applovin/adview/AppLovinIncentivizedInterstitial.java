// Stand-in for the AppLovin ad SDK's rewarded interstitial (com.applovin.adview), an ad service: a
// preload fills with one ad while the device is online and fails while it is not, and the shown ad plays
// to its end and is rewarded, each told later on the main thread.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial
{
    private static final int NO_NETWORK = -103;
    private static long nextAdId = 1;

    private final AppLovinSdk sdk;
    private AppLovinAd ad = null;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk)
    {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk)
    {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void preload(final AppLovinAdLoadListener listener)
    {
        final long adId = nextAdId++;
        final boolean online = sdk.isOnline();
        post(new Runnable() {
            public void run() {
                if (!online) {
                    listener.failedToReceiveAd(NO_NETWORK);
                    return;
                }
                ad = new AppLovinAd() {
                    public long getAdIdNumber() { return adId; }
                    public String getType() { return "INCENTIVIZED"; }
                };
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay()
    {
        return ad != null;
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener)
    {
        final AppLovinAd shown = ad;
        if (shown == null)
            return;
        ad = null;
        post(new Runnable() {
            public void run() {
                playbackListener.videoPlaybackBegan(shown);
                // The reward that the zone is set up with: one coin.
                Map<String, String> response = new HashMap<String, String>();
                response.put("currency", "coin");
                response.put("amount", "1");
                rewardListener.userRewardVerified(shown, response);
                playbackListener.videoPlaybackEnded(shown, 100, true);
            }
        });
    }

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
