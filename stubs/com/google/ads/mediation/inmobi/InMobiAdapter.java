// Stand-in for the InMobi mediation adapter of the Google Mobile Ads SDK (com.google.ads.mediation.inmobi):
// the key for its extras in an ad request.
package com.google.ads.mediation.inmobi;

public class InMobiAdapter
{
}
