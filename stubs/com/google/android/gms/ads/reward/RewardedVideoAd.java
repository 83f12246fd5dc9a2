// Stand-in for the Google Mobile Ads SDK's rewarded video (com.google.android.gms.ads.reward), an ad
// service: a load fills while the device is online and fails with a network error while it is not, and
// a shown video plays to its end and rewards the viewer, each told later on the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public RewardedVideoAd(Context context)
    {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request)
    {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        post(new Runnable() {
            public void run() {
                if (!online) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                    return;
                }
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
