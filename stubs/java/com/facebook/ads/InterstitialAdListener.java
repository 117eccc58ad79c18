// Stand-in for the Audience Network ad service: callbacks of an interstitial.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener
{
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
