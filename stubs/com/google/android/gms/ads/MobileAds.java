// Stand-in for the Google Mobile Ads SDK's entry point (com.google.android.gms.ads.MobileAds), an ad
// service.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds
{
    // The stand-in needs no set-up for an app id.
    public static void initialize(Context context, String appId)
    {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context)
    {
        return new RewardedVideoAd(context);
    }
}
