// Stand-in for the Audience Network ad service: the AdChoices mark, an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View
{
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable)
    {
        super(context);
    }
}
