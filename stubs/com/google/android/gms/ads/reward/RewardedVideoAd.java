// Stand-in for the Google Mobile Ads SDK's rewarded video (com.google.android.gms.ads.reward), an ad
// service: a load fills, and a shown video plays to its end and rewards the viewer, each told later on
// the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request)
    {
        post(new Runnable() {
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (!loaded)
            return;
        loaded = false;
        post(new Runnable() {
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {});
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    // Nothing plays in the background here, so there is nothing to pause, resume or free.
    public void resume(Context context)
    {
    }

    public void pause(Context context)
    {
    }

    public void destroy(Context context)
    {
    }

    private static void post(Runnable r)
    {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
