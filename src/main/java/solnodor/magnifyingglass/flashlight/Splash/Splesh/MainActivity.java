/*
 * Runs the menu screen that sits between the splash and the start screen. It preloads a
 * full-screen interstitial, asks for storage and camera permissions, runs a first-launch task
 * once, and fills a three-column grid of other apps from a JSON list. onCreate ends in
 * checkSplashTime, which either loads the list cached in PreferenceStore or calls fetchSplashData.
 * The fetch callback saves the response and the time, then calls checkSplashTime again, so fresh
 * data still goes through loadSplashData. The grid lists are static and handed as they are to
 * MoreAppsGridAdapter, and the buttons open the start screen, the store page or the account link.
 */
package solnodor.magnifyingglass.flashlight.Splash.Splesh;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import solnodor.magnifyingglass.flashlight.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdEventListener;
import unnamed.AdRequestParams;
import unnamed.AppLinks;
import unnamed.FirstLaunchTask;
import unnamed.InterstitialLoader;
import unnamed.MoreAppsGridAdapter;
import unnamed.PreferenceStore;
import unnamed.SplashApi;

/**
 * Handles all three button clicks itself through onClick, keyed by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Static editor used only when "gm" is switched to "1"; it is taken fresh from prefsNew just
     * before that write.
     */
    static SharedPreferences.Editor prefs;
    /**
     * Static, so it outlives this screen; onCreate clears it on every create.
     */
    public static ArrayList<String> cachedItems = new ArrayList<>();
    /**
     * Full icon URLs, index-aligned with appNames and appLinks, so entry i of all three describes
     * the same app. The adapter receives these list objects, so clearing or refilling them changes
     * what it holds.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    /**
     * Set in onCreate before the first load; loadInterstitial and the start click both read it.
     */
    private InterstitialLoader mInterstitialAd;
    public ImageView startButton;
    public RecyclerView moreAppsGrid;

    /**
     * Android ImageView on Click
     */

    ImageView rateUsButton;
    ImageView showMoreButton;
    /**
     * skipSeeding is not changed in this class, so the "gm" seeding check runs on every create.
     */
    int skipSeeding = 0;
    private PreferenceStore preferenceStore;
    private SharedPreferences prefsNew;
    /**
     * Stored first-launch marker: empty before seeding, "0" until the first-launch task has been
     * started with a network, then "1".
     */
    private String gm;
    /**
     * Milliseconds between now and the last saved fetch time, as computed in checkSplashTime.
     */
    private long diff = 0;
    /**
     * Whole hours in diff, truncated toward zero; 0 when the saved time cannot be parsed.
     */
    private int hoursSinceFetch;
    private boolean splashJsonState = false;
    /**
     * Set by the fetch callback. Once it is true, an empty or missing cached list no longer
     * triggers another fetch, which ends the fetch-then-recheck cycle.
     */
    private boolean stateReceived = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        InterstitialLoader interstitialAd = new InterstitialLoader(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        // Closing an ad starts loading the next one, so another is on its way for a later start
        // click.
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
        // The field must be set before loadInterstitial runs, because that method reads
        // mInterstitialAd rather than the local variable.
        mInterstitialAd = interstitialAd;
        loadInterstitial();

        //Full screen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        /**
         * Android find ImageView By Id
         */

        startButton = findViewById(R.id.llStart1);
        startButton.setOnClickListener(this);
        rateUsButton = findViewById(R.id.ll_rateus1);
        rateUsButton.setOnClickListener(this);
        showMoreButton = findViewById(R.id.ll_showmore1);
        showMoreButton.setOnClickListener(this);

        /**
         * implementing grid view
         */

        moreAppsGrid = findViewById(R.id.grid_More_Apps);
        // Three columns, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        moreAppsGrid.setLayoutManager(gridLayoutManager);

        // Runtime permissions exist only from API 23; below that they are granted at install and
        // no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            // If any one of the three is not granted, all three are requested together with
            // request code 10.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(MainActivity.this, new String[]
                        {
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                        }, 10);
        }
        cachedItems.clear();

        // PreferenceStore holds the cached list and the fetch time that checkSplashTime compares.
        preferenceStore = PreferenceStore.getInstance(this);
        // The app name string is passed to the first-launch task.
        String app = MainActivity.this.getResources().getString(R.string.app_name);
        prefsNew = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gm = prefsNew.getString("gm", "");
        // Seeds "gm" with "0" only when nothing is stored, so an existing "1" is kept. commit
        // writes synchronously, so the re-read below sees the new value.
        if (skipSeeding == 0)
        {
            if (gm.equals(""))
            {
                SharedPreferences.Editor editor = prefsNew.edit();
                editor.putString("gm", "0");
                editor.commit();
                gm = prefsNew.getString("gm", "");
            }
        }
        // The first-launch task runs once, while "gm" is still "0"
        if (isNetworkAvailable())
        {
            try
            {
                // Without a network this block is skipped and "gm" stays "0", so the task is tried
                // again on a later create. If execute throws, the catch also skips the write to
                // "1", giving the same retry.
                if (gm.equals("0"))
                {
                    new FirstLaunchTask(getApplicationContext()).execute(app);
                    prefs = prefsNew.edit();
                    prefs.putString("gm", "1");
                    prefs.commit();
                }
            }
            catch (Exception ignored)
            {
            }

        }
        // Runs after the grid's layout manager is set, because the load path may attach an adapter
        // to this grid.
        checkSplashTime();
    }

    /**
     * Chooses between cached and fresh data from the age of the last saved fetch time. Both times
     * go through the same pattern, so the current time loses its milliseconds and both are read in
     * the default time zone.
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
            // Example: a time saved 7 hours earlier gives 25,200,000 / 3,600,000 = 7, so with a
            // network the list is fetched; 5 h 59 min gives 5 and the cache is used. A saved time
            // 30 minutes ahead gives -1,800,000 / 3,600,000 = 0 and still uses the cache, while 2
            // hours ahead gives -2 and fetches.
            hoursSinceFetch = (int) (diff / (60 * 60 * 1000));

        }
        catch (Exception e)
        {
            // A saved time that does not parse lands here and counts as 0 hours, which takes the
            // cached branch; loadSplashData then fetches if no JSON is stored.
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
     * Parses the stored response, updates the shared links and rebuilds the grid lists. With
     * nothing usable stored, it asks for a fetch unless a fetch answer has already arrived.
     */
    private void loadSplashData()
    {
        String json = preferenceStore.getString("splash1_json");
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                // optString returns an empty string for an absent key, so a missing link leaves
                // the current AppLinks value in place.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link")))
                {
                    AppLinks.accountLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link")))
                {
                    AppLinks.privacyLink = jsonObject.optString("privacy_link");
                }
                // getJSONArray throws when "data" is absent or not an array; the catch below then
                // only prints, and no fetch follows.
                JSONArray appsArray = jsonObject.getJSONArray("data");
                if (appsArray.length() != 0)
                {
                    splashJsonState = true;
                    // The three lists are cleared together so their indexes stay aligned.
                    // getString throws on an item missing any of the three fields, which stops the
                    // loop with the lists partly filled and no adapter set.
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
                        // Only the icon file name comes from the response; it is prefixed with
                        // the server's image path.
                        iconUrls.add(SplashApi.baseUrl + "images/" + iconName);
                        appNames.add(appName);
                        appLinks.add(appLink);
                    }
                    // The adapter is built on the static lists themselves, not on copies made
                    // here.
                    final MoreAppsGridAdapter imageAdapter = new MoreAppsGridAdapter(MainActivity.this, appLinks, iconUrls, appNames);
                    // This method can be reached from the fetch callback, which starts from a
                    // worker thread, so the adapter is attached on the UI thread.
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
            // Nothing stored: fetch, once per screen like the empty array above.
            if (!stateReceived)
            {
                fetchSplashData();
            }
        }
    }

    /**
     * Requests the list on a new thread. The callback stores a good list and, in any case, the
     * current time, then calls checkSplashTime again. Because the time was just saved, the
     * difference is 0 hours and the stored data is loaded rather than fetched again.
     */
    private void fetchSplashData()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                // The request path joins a fixed prefix with AppLinks.splashKey.
                SplashApi.request("splash_41/" + AppLinks.splashKey, new SplashApi.ResponseCallback()
                {
                    @Override
                    public void onResponse(int code, String response)
                    {
                        // Set first, so the checkSplashTime call below cannot start another fetch
                        // from loadSplashData when nothing was stored.
                        stateReceived = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        // Only a response that SplashApi.isList accepts replaces the cache;
                        // otherwise the earlier JSON stays. The time is saved either way, so after
                        // a rejected response the next fetch still waits six hours.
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

    /* Android button Click*/
    @Override
    public void onClick(View view)
    {

        // Each case matches one of the three ImageViews registered in onCreate.
        switch (view.getId())
        {
            case R.id.llStart1:
                // The next screen is started before the interstitial is shown, and finish removes
                // this menu from the back stack.
                Intent start = new Intent(this, StartBtnActivity.class);
                startActivity(start);
                if (mInterstitialAd != null && mInterstitialAd.interstitial.isLoaded())
                {
                    mInterstitialAd.interstitial.show();
                }
                finish();
                break;
            case R.id.ll_rateus1:
                // The market scheme opens this package's store page. If no app handles that
                // scheme, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK together with CLEAR_TASK opens the store page in a task of its own,
                // cleared first.
                goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try
                {
                    startActivity(goMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_showmore1:
                if (isNetworkAvailable())
                {
                    // accountLink may have been replaced by "ac_link" from the cached JSON in
                    // loadSplashData.
                    Uri uri1 = Uri.parse(AppLinks.accountLink);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri1);
                    try
                    {
                        startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
                else
                    Toast.makeText(MainActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();

                break;

        }
    }

    /**
     * Left empty with no super call, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed()
    {
    }

    /**
     * network check availability
     */

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and a connection still
        // being set up also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Loads the next interstitial.
     */

    final void loadInterstitial()
    {
        // Each call builds a fresh request with default parameters.
        mInterstitialAd.loadAd(new AdRequestParams.Builder().build());
    }
}
