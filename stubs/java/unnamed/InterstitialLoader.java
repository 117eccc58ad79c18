// Stand-in for the full-screen ad service, which is not served here. With no network, loadAd makes
// the ad loaded on the main looper; interstitial.show() opens it and the user closes it at once.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialLoader
{
    public final Interstitial interstitial = new Interstitial();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdEventListener listener;
    private boolean loaded;

    public InterstitialLoader(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdEventListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequestParams request)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public class Interstitial
    {
        public boolean isLoaded()
        {
            return loaded;
        }

        public void show()
        {
            if (loaded)
            {
                loaded = false;
                listener.onAdOpened();
                listener.onAdClosed();
            }
        }
    }
}
