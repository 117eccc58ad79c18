// Stand-in for the Audience Network ad service, which is not served here. loadAd makes the ad
// loaded on the main looper, unless destroy() comes first; its texts say that it is a stand-in.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId)
    {
    }

    public void setAdListener(NativeAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        // Always loads on the next main-looper turn; the SDK can call onError instead.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public void destroy()
    {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /**
     * Fixed text here; the SDK returns the loaded ad's text.
     */
    public String getAdvertiserName()
    {
        return "Stand-in advertiser";
    }

    public String getAdBodyText()
    {
        return "A stand-in native ad: no ad service runs here.";
    }

    public String getAdSocialContext()
    {
        return "Stand-in";
    }

    public boolean hasCallToAction()
    {
        return true;
    }

    public String getAdCallToAction()
    {
        return "Open";
    }

    public String getSponsoredTranslation()
    {
        return "Sponsored (stand-in)";
    }

    /**
     * Empty here, so no clicks or impressions are tracked, unlike the SDK.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView, List<View> clickableViews)
    {
    }
}
