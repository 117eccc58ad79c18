/*
 * Main menu screen with three buttons that open ScanActivity, InfoActivity or MyCreationActivity.
 * Each tap stores its target in pendingTarget. If the loader's interstitial is ready it is shown,
 * and the target opens when the ad closes; otherwise the target opens at once. Each onResume also
 * builds and loads two Facebook interstitials and posts a run three seconds later. That run shows
 * an ad only if its static flag from another screen is set. Dismissing an ad clears its flag and
 * loads the next one, and onPause cancels any runs that are still waiting.
 */
package solnodor.magnifyingglass.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import solnodor.magnifyingglass.flashlight.Splash.Splesh.StartBtnActivity;

import unnamed.AdEventListener;
import unnamed.AdRequestParams;
import unnamed.InterstitialLoader;

public class MainActivity extends AppCompatActivity
{
    /**
     * Built and loaded in onCreate. The three button handlers read its interstitial field to
     * decide between showing the ad and opening the screen directly.
     */
    private InterstitialLoader interstitialHelper;
    Handler showAdHandler = new Handler();
    com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Runs on the main thread 3000 ms after each onResume. If the ad has not finished loading by
     * then, nothing is shown and there is no retry until the next resume.
     */
    Runnable showAdRunnable = new Runnable() {
        @Override
        public final void run() {
          if (StartBtnActivity.startClicked) {
              if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
          }
        }
    };

    com.facebook.ads.InterstitialAd interstitialAd2;
    Handler showAdHandler2 = new Handler();
    /**
     * Same rule as showAdRunnable for the second ad, gated on ScanActivity.returnToMain instead.
     */
    Runnable showAdRunnable2 = new Runnable() {
        @Override
        public final void run() {
            if (ScanActivity.returnToMain) {
                if (interstitialAd2 != null && interstitialAd2.isAdLoaded()) {
                    interstitialAd2.show();
                }
            }
        }
    };
    /**
     * Stays 0 until a button is tapped. 1 means ScanActivity, 2 InfoActivity and 3
     * MyCreationActivity. It must be set before show() so onAdClosed knows which screen to open.
     */
    int pendingTarget;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        InterstitialLoader fullScreenAd = new InterstitialLoader(this);
        fullScreenAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        fullScreenAd.setAdListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // The next ad is requested before the target starts, so a later tap can show a new
                // ad. If pendingTarget is still 0, the close opens nothing.
                loadAdRequest();
                if (pendingTarget == 1) {
                    startActivity(new Intent(MainActivity.this, ScanActivity.class));
                } else if (pendingTarget == 2) {
                    startActivity(new Intent(MainActivity.this, InfoActivity.class));
                } else if (pendingTarget == 3) {
                    startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
                }
            }
        });
        this.interstitialHelper = fullScreenAd;
        // First request, made at creation. After that, each ad close requests a fresh one.
        loadAdRequest();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        (findViewById(R.id.start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: start is tapped, so pendingTarget becomes 1. If an ad is loaded, it is
                // shown and ScanActivity opens in onAdClosed. If not, ScanActivity opens here.
                MainActivity.this.pendingTarget = 1;
                if (interstitialHelper.interstitial.isLoaded()) {
                    interstitialHelper.interstitial.show();
                } else {
                    startActivity(new Intent(MainActivity.this, ScanActivity.class));
                }
            }
        });
        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.pendingTarget = 2;
                if (interstitialHelper.interstitial.isLoaded()) {
                    interstitialHelper.interstitial.show();
                } else {
                    startActivity(new Intent(MainActivity.this, InfoActivity.class));
                }
            }
        });

        (findViewById(R.id.image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.pendingTarget = 3;
                if (interstitialHelper.interstitial.isLoaded()) {
                    interstitialHelper.interstitial.show();
                } else {
                    startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
                }
            }
        });
    }


    /**
     * Requests an ad with default parameters. It is called once in onCreate and again after every
     * close.
     */
    final void loadAdRequest() {
        this.interstitialHelper.loadAd(new AdRequestParams.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // Back always leads to StartBtnActivity rather than to whatever lies below, and this
        // screen is then finished.
        super.onBackPressed();
        startActivity(new Intent(this, StartBtnActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // New ad objects are made on every resume, replacing the previous instances held in these
        // fields.
        interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public final void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // Clearing the flag stops later resumes from showing this ad again until
                // StartBtnActivity sets it once more.
                StartBtnActivity.startClicked = false;
                interstitialAd.loadAd();
                // Drops a pending show run if one is still queued.
                showAdHandler.removeCallbacks(showAdRunnable);
            }

            @Override
            public final void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public final void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public final void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            }

            @Override
            public final void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public final void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }
        });

        interstitialAd.loadAd();
        // The 3000 ms delay gives the ad time to load. The run itself checks isAdLoaded before
        // showing anything.
        showAdHandler.postDelayed(showAdRunnable, 3000);

        interstitialAd2 = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
        interstitialAd2.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public final void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // Same reset for the second ad: its flag is cleared, the next ad is loaded and any
                // pending run is cancelled.
                ScanActivity.returnToMain = false;
                interstitialAd2.loadAd();
                showAdHandler2.removeCallbacks(showAdRunnable2);
            }

            @Override
            public final void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public final void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public final void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            }

            @Override
            public final void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public final void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }
        });

        interstitialAd2.loadAd();
        showAdHandler2.postDelayed(showAdRunnable2, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A screen that is left shows no ad over the next one; onResume posts both runs again.
        showAdHandler.removeCallbacks(showAdRunnable);
        showAdHandler2.removeCallbacks(showAdRunnable2);
    }


}
