// Stand-in for the AdColony ad SDK's options (com.adcolony.sdk.AdColonyAppOptions). Test ads and real
// ones are the same here.
package com.adcolony.sdk;

public class AdColonyAppOptions
{
    public AdColonyAppOptions setTestModeEnabled(boolean enabled)
    {
        return this;
    }
}
