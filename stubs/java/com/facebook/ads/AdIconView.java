// Stand-in for the Audience Network ad service: the view that shows a native ad's icon.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stays empty here, unlike the SDK, which draws the ad's icon into it.
 */
public class AdIconView extends ImageView
{
    public AdIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
