// Stand-in for the AppLovin ad SDK's ad (com.applovin.sdk.AppLovinAd).
package com.applovin.sdk;

public interface AppLovinAd
{
    long getAdIdNumber();

    String getType();
}
