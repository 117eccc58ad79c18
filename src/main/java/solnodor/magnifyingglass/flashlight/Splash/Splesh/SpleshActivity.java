/*
 * Shows the splash layout full screen for six seconds while an interstitial loads, then opens
 * MainActivity, shows the interstitial if it is ready, and finishes.
 */
package solnodor.magnifyingglass.flashlight.Splash.Splesh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import solnodor.magnifyingglass.flashlight.R;

import com.facebook.ads.AdSettings;

import unnamed.AdEventListener;
import unnamed.AdRequestParams;
import unnamed.InterstitialLoader;

public class SpleshActivity extends AppCompatActivity
{
    private InterstitialLoader mInterstitialAd;
    /**
     * Kept as a field so that onDestroy can remove the pending switch.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splesh);
        // Registers the device id string resource as a test device in the ad library's settings
        // before any ad is requested.
        AdSettings.addTestDevice(this.getResources().getString(R.string.device_id));
        InterstitialLoader interstitialAd = new InterstitialLoader(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Closing an ad starts loading the next one.
        interstitialAd.setAdListener(new AdEventListener() {
            @Override
            public final void onAdClosed() {
                loadInterstitial();
            }

            @Override
            public final void onAdLoaded() {

            }

            @Override
            public final void onAdOpened() {

            }
        });
        // Assigned before loadInterstitial, which reads this field.
        mInterstitialAd = interstitialAd;
        loadInterstitial();
        //Full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // Handler() binds to the main thread's looper, so the Runnable runs there after 6000 ms.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                Intent mainIntent = new Intent(SpleshActivity.this, MainActivity.class);
                startActivity(mainIntent);
                // The ad is shown only when it has already loaded; otherwise the switch happens
                // without it. finish keeps back from returning to the splash.
                if (mInterstitialAd != null && mInterstitialAd.interstitial.isLoaded())
                {
                    mInterstitialAd.interstitial.show();
                }
                finish();
            }

        }, 6000);
    }

    @Override
    public void onDestroy()
    {
        // Leaving before the six seconds are up drops the switch to the menu.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Loads the next interstitial.
     */

    final void loadInterstitial()
    {
        mInterstitialAd.loadAd(new AdRequestParams.Builder().build());
    }

}
