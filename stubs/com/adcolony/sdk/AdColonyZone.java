// Stand-in for the AdColony ad SDK's zone (com.adcolony.sdk.AdColonyZone), given when a request is not
// filled.
package com.adcolony.sdk;

public class AdColonyZone
{
}
