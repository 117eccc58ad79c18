// Stand-in for the Audience Network ad service: with no ad service here, a test device needs no
// registration.
package com.facebook.ads;

public class AdSettings
{
    /**
     * Ignores deviceId; the SDK registers it so that device gets test ads.
     */
    public static void addTestDevice(String deviceId)
    {
    }
}
