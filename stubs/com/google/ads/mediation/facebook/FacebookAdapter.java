// Stand-in for the Facebook mediation adapter of the Google Mobile Ads SDK
// (com.google.ads.mediation.facebook): the key for its extras in an ad request.
package com.google.ads.mediation.facebook;

public class FacebookAdapter
{
}
