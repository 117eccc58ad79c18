// Stand-in for the Audience Network ad service: the view that shows a native ad's media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stays empty here, unlike the SDK, which shows the ad's media in it.
 */
public class MediaView extends ImageView
{
    public MediaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
