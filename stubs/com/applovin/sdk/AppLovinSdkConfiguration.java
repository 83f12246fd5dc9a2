// Stand-in for the AppLovin ad SDK's configuration (com.applovin.sdk.AppLovinSdkConfiguration); the
// project only logs it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration
{
}
