/*
 * Shows a grid of other apps on the back screen and handles the back key with either a rate prompt
 * or an exit panel. loadExitData reads the saved fetch time and then either fills the grid from
 * the cached JSON (populateGrid) or calls fetchExitApps. fetchExitApps requests a fresh list on a
 * worker thread, stores it and the time, and calls loadExitData again, which now takes the cached
 * path. The back key branches on the shared AppUtils.exitPanelState: 1 opens the exit panel, and
 * any other value runs the rate dialog flow, whose buttons set it to 1. The rate flow is also
 * driven by the stored dialog_count and isRated values.
 */
package solnodor.magnifyingglass.flashlight.Splash.Splesh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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

import unnamed.AppUtils;
import unnamed.MoreAppsAdapter;
import unnamed.PreferenceStore;
import unnamed.SplashApi;

public class BackActivity extends AppCompatActivity {
    /**
     * Copy of the stored dialog_count preference, reloaded on every back press that takes the rate
     * branch; static, so every instance shares it.
     */
    static int dialogCount;
    GridView moreAppsGrid;
    LinearLayout exitLayout;
    LinearLayout nativeAdContainer;
    LinearLayout exitLayoutAlt;
    /**
     * These three lists are static and run in step: index i of each describes the same app, so
     * they are shared by all instances and replaced whole when a non-empty list is parsed.
     */
    public static ArrayList<String> iconUrls = new ArrayList<>();
    public static ArrayList<String> appNames = new ArrayList<>();
    public static ArrayList<String> appLinks = new ArrayList<>();
    private PreferenceStore prefs;
    private int hoursSinceFetch;
    NativeAd nativeAd;
    /**
     * Per instance, so each new activity may make one request for an empty or missing list before
     * it settles on the cache.
     */
    private boolean responseReceived = false;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);
        // Fullscreen is applied after the layout is set, to this activity's window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs=PreferenceStore.getInstance(BackActivity.this);

        moreAppsGrid = findViewById(R.id.grid_More_Apps);
        exitLayout = findViewById(R.id.exit_dialog);
        exitLayout.setSelected(true);
        exitLayoutAlt = findViewById(R.id.exit_dialog1);
        // Starts the cache-or-fetch decision as soon as the views exist, so the grid may fill from
        // the cache before the first frame or later from a worker thread.
        loadExitData();
    }


    /**
     * True when an active network exists and is connected or connecting; a null active network
     * counts as offline.
     */
    final boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    private void fetchExitApps() {
        new Thread(new Runnable() {
            public final void run() {
                // The path is "exit_41/" plus the app code; the callback runs on the worker thread
                // started here, not on the UI thread.
                SplashApi.request("exit_41/" + AppUtils.appCode, new SplashApi.ResponseCallback() {
                    @Override
                    public final void onResponse(int statusCode, String response) {
                        // Set before parsing so that populateGrid will not request again when the
                        // server returns an empty "data" array or no list at all.
                        responseReceived = true;
                        System.out.println("Response-"+response);
                        System.out.println("Code-"+statusCode);
                        // Only a response that SplashApi.isList accepts replaces the cached JSON;
                        // any other response leaves the old cache in place.
                        if (SplashApi.isList(statusCode, response)) {
                            prefs.putString("exit_json", response);
                        }
                        // The time is saved even when the response was rejected, so a failed
                        // request also waits six hours before the next fetch.
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        prefs.putString("time_of_get_app_EXIT", dateFormat.format(calendar.getTime()));
                        // With the time just saved, hoursSinceFetch comes out as 0 and
                        // populateGrid runs, which is why this does not loop back into another
                        // fetch.
                        loadExitData();
                    }
                });
            }
        }).start();
    }

    private void loadExitData() {
        Calendar calendar = Calendar.getInstance();
        // The current time is formatted and parsed back with the same pattern, so both dates lose
        // milliseconds and compare on equal terms.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String formattedDate = dateFormat.format(calendar.getTime());
        String savedDate = prefs.getString("time_of_get_app_EXIT");
        try {
            Date currentDate = dateFormat.parse(formattedDate);
            // A missing or malformed saved date makes parse throw, and the catch below then treats
            // the cache as fresh.
            Date savedTime = dateFormat.parse(savedDate);
            long timeDiff = currentDate.getTime() - savedTime.getTime();
            // Integer division truncates to whole hours: saved 10:00:00 and now 15:59:59 gives 5,
            // now 16:00:00 gives 6.
            hoursSinceFetch = (int) (timeDiff / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            hoursSinceFetch = 0;
        }

        // Use the cached list for 6 hours, or whenever offline
        if (hoursSinceFetch >= 0 && hoursSinceFetch < 6 || !isOnline()) {
            populateGrid();
        } else {
            fetchExitApps();
        }
    }

    private void populateGrid() {
        // May run on the worker thread when reached through the fetch callback, which is why the
        // adapter is set through runOnUiThread below.
        String json = prefs.getString("exit_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                // A missing "data" key throws JSONException, which is caught below without any new
                // request.
                JSONArray array = obj.getJSONArray("data");
                // The lists are cleared only when the new array has items, so an empty array
                // leaves the previous entries in the static lists.
                if (array.length() > 0) {
                    iconUrls.clear();
                    appNames.clear();
                    appLinks.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject app = array.getJSONObject(i);
                        // Each entry needs all three keys; one missing key throws and stops the
                        // whole parse, leaving the lists partly refilled.
                        String appName = app.getString("application_name");
                        String appLink = app.getString("application_link");
                        String iconName = app.getString("icon");
                        System.out.println("photo_name -" + appName);
                        System.out.println("photo_link -" + appLink);
                        System.out.println("photo_icon -" + iconName);
                        // Only the icon file name comes from the server; the server's image path is
                        // added here.
                        iconUrls.add(SplashApi.baseUrl + "images/" + iconName);
                        appNames.add(appName);
                        appLinks.add(appLink);
                    }
                    // The adapter receives the same list objects that the click listener indexes,
                    // so grid position i maps to appLinks.get(i).
                    final MoreAppsAdapter adapter = new MoreAppsAdapter(BackActivity.this, appLinks, iconUrls, appNames);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });

                } else {
                    if (!responseReceived) {
                        fetchExitApps();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (!responseReceived) {
            // Nothing stored: one request per activity instance, as for an empty array.
            fetchExitApps();
        }

        // The listener is attached on every call, whichever branch ran above; a later call
        // replaces it.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The link is opened as given, so it must be a URI some installed app can view;
                // otherwise the toast below appears.
                Uri uri = Uri.parse(appLinks.get(i));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBackPressed() {
        // 1 means the exit panel is due: set by the rate dialog buttons, or before the recursive
        // call below when the dialog is suppressed.
        if (AppUtils.exitPanelState==1){
            exitLayout.setVisibility(View.VISIBLE);
            // The slide-in animation is attached to the panel; its click listeners are set again
            // on every back press that reaches this branch.
            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.anim_left_slide);
            exitLayout.setAnimation(slideIn);
            TextView txtYes = findViewById(R.id.txtYes);
            txtYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Each tap on Yes builds a new dialog; the ad field below always refers to the
                    // latest one.
                    final Dialog dialog = new Dialog(BackActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_new);
                    dialog.setCancelable(true);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    LinearLayout exit = dialog.findViewById(R.id.exit);
                    // The exit area and the ad container are shown only when online, checked
                    // separately just before each is used.
                    if (isOnline()) {
                        exit.setVisibility(View.VISIBLE);
                    } else {
                        exit.setVisibility(View.GONE);
                    }

                    nativeAdContainer = dialog.findViewById(R.id.native_ad_container);
                    if (isOnline()){
                        nativeAdContainer.setVisibility(View.VISIBLE);

                        if (nativeAd != null) {
                            // The ad of an earlier, closed exit dialog is let go first.
                            nativeAd.destroy();
                        }
                        // The placement ID comes from the native_fb string resource; loadAd below
                        // is asynchronous and calls onAdLoaded later if an ad arrives.
                        nativeAd = new NativeAd(BackActivity.this, getResources().getString(R.string.native_fb));
                        nativeAd.setAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The ad and container are those of this listener's dialog, because
                                // the fields may have been reassigned by a later dialog.
                                NativeAd nativeAd = (NativeAd) ad;
                                nativeAdContainer = dialog.findViewById(R.id.native_ad_container);
                                LayoutInflater inflater = LayoutInflater.from(BackActivity.this);
                                LinearLayout adView =
                                        (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                                nativeAdContainer.addView(adView);

                                LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                                AdChoicesView adChoicesView = new AdChoicesView(BackActivity.this, nativeAd, true);
                                // Index 0 puts the AdChoices control first in its container.
                                adChoicesContainer.addView(adChoicesView, 0);

                                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                                // Set the Text.
                                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                                nativeAdBody.setText(nativeAd.getAdBodyText());
                                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                                // INVISIBLE rather than GONE keeps the button's space in the
                                // layout when the ad has no call to action.
                                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction()
                                        ? View.VISIBLE
                                        : View.INVISIBLE);
                                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                                // Create a list of clickable views
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdCallToAction);

                                // Only the title and the call-to-action button are registered as
                                // clickable; the media and icon views are passed for the SDK to
                                // fill.
                                nativeAd.registerViewForInteraction(
                                        adView, nativeAdMedia, nativeAdIcon, clickableViews);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                        });
                        nativeAd.loadAd();

                    }else {
                        nativeAdContainer.setVisibility(View.GONE);
                    }
                    // The exit button is looked up after show, so the listener attaches to the
                    // dialog's inflated content.
                    dialog.show();
                    TextView txtExit = dialog.findViewById(R.id.btn_exit);
                    txtExit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // finish closes this screen, and on API 16 and later finishAffinity
                            // also closes the rest of this task's activities.
                            finish();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                finishAffinity();
                            }
                            dialog.dismiss();
                        }
                    });
                    // Reset as soon as Yes is tapped, before the user picks anything in the
                    // dialog, so the next back press goes to the rate branch.
                    AppUtils.exitPanelState=0;
                }
            });

            TextView txtNo = findViewById(R.id.txtNo);
            txtNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // No returns to StartBtnActivity and closes this screen instead of exiting.
                    Intent i = new Intent(getApplicationContext(), StartBtnActivity.class);
                    startActivity(i);
                    finish();
                    AppUtils.exitPanelState=0;
                }
            });

            TextView rateButton = findViewById(R.id.btn_rate);
            rateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    rateApp();
                    AppUtils.exitPanelState=0;
                }
            });

        }else {
            // The stored count decides the prompt: only a value of exactly 1 builds the rate
            // dialog.
            dialogCount = AppUtils.getInt(this, "dialog_count");
            if (dialogCount == 1) {
                // Skipped while the activity is finishing, since a dialog cannot be shown for a
                // window that is going away.
                if (!isFinishing()) {
                    final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    // Not cancelable, so the dialog can only be left through one of its three
                    // buttons.
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawableResource(R.color.primarytrans);
                    dialog.setContentView(R.layout.rate_dialog_new1);
                    TextView rate = dialog.findViewById(R.id.rate);
                    TextView remind = dialog.findViewById(R.id.remindlater);
                    TextView no = dialog.findViewById(R.id.nothanks);
                    rate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateApp();
                            // Rating bumps the count past 1 and marks the app rated, so the count
                            // then cycles through the block at the end of this method.
                            dialogCount = dialogCount + 1;
                            AppUtils.putInt(BackActivity.this, "dialog_count", dialogCount);
                            AppUtils.putBoolean(BackActivity.this, "isRated", true);
                            dialog.dismiss();
                            AppUtils.exitPanelState=1;
                        }
                    });
                    remind.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // This static flag lives only in memory, so the prompt is suppressed
                            // until the process restarts; the count stays 1 and isRated false.
                            AppUtils.showRateDialog = false;
                            AppUtils.putBoolean(BackActivity.this, "isRated", false);
                            AppUtils.putInt(BackActivity.this, "dialog_count", 1);
                            dialog.cancel();
                            AppUtils.exitPanelState=1;

                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            AppUtils.putBoolean(BackActivity.this, "isRated", false);
                            // No thanks stores the same values as remind later but leaves
                            // showRateDialog set, so the prompt returns on the next rate-branch
                            // press.
                            AppUtils.putInt(BackActivity.this, "dialog_count", 1);
                            dialog.cancel();
                            AppUtils.exitPanelState=1;
                        }
                    });

                    if (AppUtils.showRateDialog) {
                        dialog.show();
                    } else {
                        // Remind later hid the dialog for now, so this press opens the exit panel.
                        AppUtils.exitPanelState=1;
                        // With the state now 1, this call takes the exit panel branch and returns,
                        // so it cannot recurse further.
                        onBackPressed();
                    }

                }
            }
            // Runs after the dialog is merely shown, not answered, using the stored flag. When
            // rated, each press advances the count, and 6 wraps to 1: from 5 it becomes 6 and then
            // 1, so the prompt condition comes back every fifth press.
            if (AppUtils.getBoolean(this, "isRated")) {
                dialogCount++;
                if (dialogCount == 6) {
                    dialogCount = 1;
                }

                AppUtils.putInt(this, "dialog_count", dialogCount);
            }
        }
    }

    public final void rateApp() {
        // Opens this app's own store page through the market scheme, built from the runtime
        // package name.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK with CLEAR_TASK starts the store in a fresh task, apart from this app's back
        // stack.
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // The last exit dialog's ad is let go with this screen.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
