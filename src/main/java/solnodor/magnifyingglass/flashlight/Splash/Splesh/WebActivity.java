/*
 * Shows the privacy page in a WebView. It loads whatever AppLinks.privacyLink holds when the
 * screen is created, so a link stored earlier from the more-apps list is used instead of the
 * built-in one.
 */
package solnodor.magnifyingglass.flashlight.Splash.Splesh;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import solnodor.magnifyingglass.flashlight.R;

import unnamed.AppLinks;

/**
 * Privacy page.
 */
public class WebActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((WebView) findViewById(R.id.web_view)).loadUrl(AppLinks.privacyLink);
    }
}
