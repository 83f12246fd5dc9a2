// Stand-in for the AdColony mediation adapter of the Google Mobile Ads SDK (com.jirbo.adcolony): the key
// for its extras in an ad request.
package com.jirbo.adcolony;

public class AdColonyAdapter
{
}
