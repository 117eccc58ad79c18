// Stand-in for the Audience Network ad service, which is not served here: an ad that loads at once.
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which has loadAd and destroy.
 */
public interface Ad
{
}
