// Stand-in for the AdColony ad SDK's reward (com.adcolony.sdk.AdColonyReward).
package com.adcolony.sdk;

public class AdColonyReward
{
    private final boolean success;

    AdColonyReward(boolean success)
    {
        this.success = success;
    }

    public boolean success()
    {
        return success;
    }
}
