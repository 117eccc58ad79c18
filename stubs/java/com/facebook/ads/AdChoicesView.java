// Stand-in for the Audience Network ad service: the AdChoices mark, an empty image.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdChoicesView extends ImageView
{
    /**
     * nativeAd and expandable are ignored, so no AdChoices icon shows, unlike the SDK.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable)
    {
        super(context);
    }
}
