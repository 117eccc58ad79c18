// Stand-in for the Audience Network ad service: the callbacks that every ad listener has.
package com.facebook.ads;

public interface AdListener
{
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
