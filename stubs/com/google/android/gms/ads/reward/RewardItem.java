// Stand-in for the Google Mobile Ads SDK's reward (com.google.android.gms.ads.reward.RewardItem); the
// project reads none of its members.
package com.google.android.gms.ads.reward;

public interface RewardItem
{
}
