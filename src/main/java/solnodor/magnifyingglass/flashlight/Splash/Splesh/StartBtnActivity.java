/*
 * Builds the start screen: a native ad, or a banner area when offline, a two-row horizontal grid
 * of other apps, and buttons for the main flashlight screen, the account link, the store page, a
 * share sheet and WebActivity. The app list uses the same cache-or-fetch cycle as the menu screen.
 * checkSplashTime reads the saved fetch time, loadSplashData parses the cached JSON into static
 * lists for MoreAppsGridAdapter, and fetchSplashData refreshes the cache on a worker thread and
 * then re-checks. The native ad is created only when a network is present and is released in
 * onDestroy.
 */
package solnodor.magnifyingglass.flashlight.Splash.Splesh;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import solnodor.magnifyingglass.flashlight.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLinks;
import unnamed.MoreAppsGridAdapter;
import unnamed.PreferenceStore;
import unnamed.SplashApi;

public class StartBtnActivity extends AppCompatActivity
{
    /**
     * Static; cleared at each create.
     */
    public static ArrayList<String> titles = new ArrayList<>();
    /**
     * Index-aligned with appNames and appLinks. These are separate lists from the same-named ones
     * in the menu's MainActivity, and the grid adapter holds these very objects.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    /**
     * Static flag set when the start button is tapped; nothing in this class sets it back to
     * false.
     */
    public static boolean startClicked = false;
    public ImageView startButton;
    public ImageView moreButton;
    public ImageView rateButton;
    public ImageView shareButton;
    public ImageView privacyButton;
    public RecyclerView moreAppsGrid;
    /**
     * Holds the inflated native ad; shown only when a network is present.
     */
    LinearLayout nativeAdContainer;
    /**
     * Created only when a network was present at create time, so it may stay null; onDestroy
     * checks for that.
     */
    NativeAd nativeAd;
    /**
     * Shown in place of the native ad when there is no network.
     */
    LinearLayout bannerContainer;
    private PreferenceStore preferenceStore;
    /**
     * Whole hours since the last saved fetch; 0 when the saved time does not parse.
     */
    private int hoursSinceFetch;
    private long diff = 0;
    private boolean splashState = false;
    /**
     * Becomes true in the fetch callback and then stops loadSplashData from starting further
     * fetches on this screen.
     */
    private boolean stateReceived = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_btn);
        //Full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        /*-----------------------------------------Facebook Native Ad----------------------------*/
        titles.clear();
        preferenceStore = PreferenceStore.getInstance(this);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        bannerContainer = findViewById(R.id.banner_layout);
        // The choice is made once, at create time; a connection gained or lost later does not swap
        // the two containers.
        if (isNetworkAvailable())
        {
            // INVISIBLE still reserves the banner's space in the layout.
            bannerContainer.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
            nativeAd.setAdListener(new NativeAdListener()
            {
                // A failed load leaves the native container visible but empty.
                @Override
                public void onError(Ad ad, AdError error)
                {

                    // Native ad failed to load
                }

                @Override
                public void onAdLoaded(Ad ad)
                {
                    // Native ad is loaded and ready to be displayed
                    nativeAdContainer = findViewById(R.id.native_ad_container);

                    LayoutInflater inflater = LayoutInflater.from(StartBtnActivity.this);

                    // Inflated with the container as parent for its layout parameters but not
                    // attached (false), then added once by addView.
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);

                    // Looked up on the activity after adView has been added, so the container is
                    // found whether it sits in the activity layout or in the added ad_unit. The
                    // AdChoices view goes at index 0, ahead of any existing children.
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(StartBtnActivity.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView, 0);

                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // Without a call to action the button is hidden but keeps its space; its text
                    // is set either way.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Only the title and the call-to-action button are registered as clickable,
                    // while adView, the media view and the icon view are passed alongside them.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad)
                {

                }

                @Override
                public void onLoggingImpression(Ad ad)
                {

                    // Native ad impression
                }

                @Override
                public void onMediaDownloaded(Ad ad)
                {

                }
            });

            // Request an ad
            nativeAd.loadAd();
        }
        else
        {
            // Offline: the banner area shows and the native container is removed from the layout.
            bannerContainer.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }

        /*-----------------------------------------More App Grid----------------------------*/
        moreAppsGrid = findViewById(R.id.grid_More_Apps);
        // With HORIZONTAL orientation the span count of 2 is the number of rows, and the grid
        // scrolls sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        moreAppsGrid.setLayoutManager(gridLayoutManager);
        // Called after the layout manager is attached, since the load path sets the adapter on
        // this grid.
        checkSplashTime();

        /*-----------------------------------------Start Button----------------------------*/
        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This screen is not finished here, so back from the next screen returns to it.
                startClicked = true;
                // Fully qualified because this package has its own MainActivity; this one is the
                // flashlight screen.
                Intent start = new Intent(StartBtnActivity.this, solnodor.magnifyingglass.flashlight.MainActivity.class);
                startActivity(start);
            }
        });

        /*-----------------------------------------More Button----------------------------*/
        LinearLayout restartExitLayout = findViewById(R.id.exit);

        // The exit area is shown only when a network is present at create time.
        if (isNetworkAvailable())
        {
            restartExitLayout.setVisibility(View.VISIBLE);
        }
        else
            restartExitLayout.setVisibility(View.GONE);
        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checked at tap time; accountLink may have been replaced from "ac_link" in
                // loadSplashData.
                if (isNetworkAvailable())
                {
                    Uri uri = Uri.parse(AppLinks.accountLink);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try
                    {
                        startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(StartBtnActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(StartBtnActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();

            }
        });
        /*-----------------------------------------Rate Button----------------------------*/
        rateButton = findViewById(R.id.rate);
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // storeLink is read from AppLinks; loadSplashData never writes it.
                Uri uri = Uri.parse(AppLinks.storeLink);
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);

                // The store page opens in a fresh task, and a missing handler's
                // ActivityNotFoundException becomes a toast.
                goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try
                {
                    startActivity(goMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(StartBtnActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });
        /*-----------------------------------------Share Button----------------------------*/
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // From API 23 read access is requested at run time. The tap that triggers the
                // request shares nothing, so the user has to tap again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                        }
                    }
                    else
                    {
                        // Shares the banner drawable with a text line built from shareTitle and
                        // storeLink. insertImage writes the bitmap into the device's image store
                        // and returns its content URI as a string, which becomes the stream extra,
                        // so each share inserts another image.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/*");
                        String shareBody = AppLinks.shareTitle + " Created By :" + AppLinks.storeLink;
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        Bitmap icon = BitmapFactory.decodeResource(StartBtnActivity.this.getResources(), R.drawable.banner);
                        String path = MediaStore.Images.Media.insertImage(StartBtnActivity.this.getContentResolver(), icon, null, null);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                        startActivity(Intent.createChooser(sharingIntent, "share Image using"));
                    }
                }
                else
                {
                    // Below API 23 the permission is granted at install, so the same share runs
                    // without a check.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/*");
                    String shareBody = AppLinks.shareTitle + " Created By :" + AppLinks.storeLink;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    Bitmap icon = BitmapFactory.decodeResource(StartBtnActivity.this.getResources(), R.drawable.banner);
                    String path = MediaStore.Images.Media.insertImage(StartBtnActivity.this.getContentResolver(), icon, null, null);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    startActivity(Intent.createChooser(sharingIntent, "share Image using"));
                }


            }

        });
        /*-----------------------------------------Privacy Button----------------------------*/
        privacyButton = findViewById(R.id.privacy);
        privacyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isNetworkAvailable())
                {

                    // WebActivity opens only with a network; offline a toast is shown instead.
                    startActivity(new Intent(getApplicationContext(), WebActivity.class));
                }
                else
                {
                    Toast.makeText(StartBtnActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*-----------------------------------------Check Network Status----------------------------*/
    public final boolean isNetworkAvailable()
    {
        // No active network yields null and counts as offline; a connection still being set up
        // counts as available.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onDestroy()
    {
        // The native ad and its listener are let go with this screen.
        if (nativeAd != null)
        {
            // Only created in the online branch, hence the null check.
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /*-----------------------------------------On Back pressed----------------------------*/
    @Override
    public void onBackPressed()
    {
        // Default back handling runs first; BackActivity is then started and this screen finished,
        // so pressing back opens BackActivity.
        super.onBackPressed();
        Intent exitIntent = new Intent(StartBtnActivity.this, BackActivity.class);
        startActivity(exitIntent);
        finish();
    }

    /**
     * Reads the same "time_of_get_app_splash" key that the menu's MainActivity writes through
     * PreferenceStore.
     */
    private void checkSplashTime()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = sdf.format(cal.getTime());
        String savedDate = preferenceStore.getString("time_of_get_app_splash");
        try
        {
            Date currentDate = sdf.parse(formattedDate);
            Date savedTime = sdf.parse(savedDate);
            diff = currentDate.getTime() - savedTime.getTime();
            // Example: a fetch saved 6 h 10 min ago gives 22,200,000 / 3,600,000 = 6, so a fetch
            // runs when online; offline the cache is used at any age.
            hoursSinceFetch = (int) (diff / (60 * 60 * 1000));

        }
        catch (Exception e)
        {
            // If the saved time does not parse, the hours become 0 and the cache branch runs;
            // loadSplashData then fetches if no JSON is stored.
            e.printStackTrace();
            hoursSinceFetch = 0;
        }
        // The cached list is used for up to six hours, or whenever there is no network
        if ((hoursSinceFetch >= 0 && hoursSinceFetch < 6) || !isNetworkAvailable())
        {
            loadSplashData();
        }
        else
        {
            fetchSplashData();
        }
    }

    /**
     * Applies the cached JSON, links first and then the app list. It falls back to one fetch when
     * the stored string or its "data" array is empty.
     */
    private void loadSplashData()
    {
        String json = preferenceStore.getString("splash1_json");
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                // An absent key gives an empty string from optString, so the previous link is
                // kept.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link")))
                {
                    AppLinks.accountLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link")))
                {
                    AppLinks.privacyLink = jsonObject.optString("privacy_link");
                }
                // A missing "data" key throws, and the catch only prints, so no fetch follows in
                // that case.
                JSONArray appsArray = jsonObject.getJSONArray("data");
                if (appsArray.length() != 0)
                {
                    splashState = true;
                    // Cleared as a set so the three lists stay aligned by index. A field missing
                    // from any item throws mid-loop, leaving them partly filled and the adapter
                    // unchanged.
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i = 0; i < appsArray.length(); i++)
                    {
                        JSONObject appObject = appsArray.getJSONObject(i);
                        String appName = appObject.getString("application_name");
                        String appLink = appObject.getString("application_link");
                        String iconName = appObject.getString("icon");
                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + iconName);
                        // Only the file name comes from the response; the server's image path is
                        // added.
                        iconUrls.add(SplashApi.baseUrl + "images/" + iconName);
                        appNames.add(appName);
                        appLinks.add(appLink);
                    }
                    // Receives the static lists themselves.
                    final MoreAppsGridAdapter imageAdapter = new MoreAppsGridAdapter(StartBtnActivity.this, appLinks, iconUrls, appNames);
                    // The fetch callback may reach this from a worker thread, so the adapter is
                    // set on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            moreAppsGrid.setAdapter(imageAdapter);
                        }
                    });
                }
                else
                {
                    if (!stateReceived)
                    {
                        fetchSplashData();
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // An empty stored value fetches, once per screen like the empty array above.
            if (!stateReceived)
            {
                fetchSplashData();
            }
        }
    }

    /**
     * Fetches on a new thread. The callback saves a good list and, in any case, the current time,
     * then re-checks; the fresh time gives 0 hours, so the stored data is loaded.
     */
    private void fetchSplashData()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // The path is a fixed prefix plus AppLinks.splashKey.
                SplashApi.request("splash_41/" + AppLinks.splashKey, new SplashApi.ResponseCallback()
                {
                    @Override
                    public void onResponse(int code, String response)
                    {
                        // Set before the re-check, so that an empty cache does not restart a fetch
                        // from loadSplashData.
                        stateReceived = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        // A response that isList rejects is not stored, and the old JSON remains.
                        // The time below is still saved, so the next fetch waits six hours.
                        if (SplashApi.isList(code, response))
                        {
                            preferenceStore.putString("splash1_json", response);
                        }
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        // Save current time
                        preferenceStore.putString("time_of_get_app_splash", sdf.format(cal.getTime()));
                        checkSplashTime();
                    }
                });
            }
        }).start();
    }

}
