// Stand-in for the full-screen ad service, which is not served here: the ad's callbacks.
package unnamed;

public interface AdEventListener
{
    void onAdLoaded();

    void onAdOpened();

    void onAdClosed();
}
