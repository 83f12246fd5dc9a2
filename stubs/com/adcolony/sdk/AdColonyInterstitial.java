// Stand-in for the AdColony ad SDK's filled interstitial (com.adcolony.sdk.AdColonyInterstitial): a
// shown ad opens, rewards the viewer and closes, each told later on the main thread.
package com.adcolony.sdk;

public class AdColonyInterstitial
{
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener)
    {
        this.listener = listener;
    }

    public boolean isExpired()
    {
        return false;
    }

    public boolean show()
    {
        final AdColonyInterstitial ad = this;
        AdColony.post(new Runnable() {
            public void run() {
                listener.onOpened(ad);
                if (AdColony.rewardListener != null)
                    AdColony.rewardListener.onReward(new AdColonyReward(true));
                listener.onClosed(ad);
            }
        });
        return true;
    }
}
