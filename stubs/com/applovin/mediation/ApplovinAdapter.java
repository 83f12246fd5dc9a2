// Stand-in for the AppLovin mediation adapter of the Google Mobile Ads SDK (com.applovin.mediation): the
// key for its extras in an ad request.
package com.applovin.mediation;

public class ApplovinAdapter
{
}
