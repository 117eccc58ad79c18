// Stand-in for the Audience Network ad service, which is not served here. With no network, loadAd
// makes the ad loaded on the main looper; show() displays it and the user closes it at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        // Always loads on the next main-looper turn; the SDK fetches the ad and can call onError.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded = true;
                listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded()
    {
        return loaded;
    }

    public boolean show()
    {
        if (!loaded)
        {
            return false;
        }
        loaded = false;
        listener.onInterstitialDisplayed(this);
        // Dismissed at once here; the SDK waits for the user to close the ad.
        listener.onInterstitialDismissed(this);
        return true;
    }
}
