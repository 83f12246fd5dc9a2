// Stand-in for the AppLovin ad SDK's rewarded interstitial (com.applovin.adview), an ad service: a
// preload fills with one ad, and the shown ad plays to its end and is rewarded, each told later on the
// main thread.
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
    private static long nextAdId = 1;

    private AppLovinAd ad = null;

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk)
    {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener)
    {
        final long adId = nextAdId++;
        post(new Runnable() {
            public void run() {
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
