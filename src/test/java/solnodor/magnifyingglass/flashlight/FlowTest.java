/*
 * Drives the splash, menu, start, privacy, exit and magnifier home screens under Robolectric
 * against a MoreAppsServer. It checks which screen or link each action opens, what the grids show
 * and what gets stored. setUp points SplashApi at that server and resets the static flags and the
 * PreferenceStore singleton, so the tests can run in any order. Network answers arrive on
 * background threads, so tests poll with waitFor. Screens that act after a delay are checked by
 * advancing the main looper's clock alone.
 */
package solnodor.magnifyingglass.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solnodor.magnifyingglass.flashlight.Splash.Splesh.BackActivity;
import solnodor.magnifyingglass.flashlight.Splash.Splesh.SpleshActivity;
import solnodor.magnifyingglass.flashlight.Splash.Splesh.StartBtnActivity;
import solnodor.magnifyingglass.flashlight.Splash.Splesh.WebActivity;

import moreapps.MoreAppsServer;

import unnamed.AppLinks;
import unnamed.AppUtils;
import unnamed.PreferenceStore;
import unnamed.SplashApi;

/**
 * Splash, menu, start screen, privacy page, exit screen and the magnifier's home, against the
 * more-apps stand-in server. Native graphics measure the text, so the screens lay out as drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowTest
{
    /**
     * Static, so it is built once and reused by later tests; only its record of launches is
     * cleared each time.
     */
    private static MoreAppsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        if (server == null)
        {
            server = new MoreAppsServer(0, Paths.get("stubs", "server"));
        }
        server.launches.clear();
        // Tests that point elsewhere change only this static, and the next setUp sets it back.
        SplashApi.baseUrl = server.baseUrl();
        // The singleton would otherwise keep the preferences of an earlier test's application.
        // Clearing the private field by reflection makes the next getInstance bind to this test's
        // application.
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These statics survive across tests in the same process, so each one is set back to its
        // starting value.
        AppUtils.exitPanelState = 0;
        AppUtils.showRateDialog = true;
        StartBtnActivity.startClicked = false;
        ScanActivity.returnToMain = false;
        app = RuntimeEnvironment.getApplication();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 200 rounds of 50 ms, about ten seconds of real time for background threads. Each
        // round also runs 50 ms on the main looper, so posted results get handled.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition is still false once the rounds run out.
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen or app the activity opened, past permission requests. */
    static Intent next(Activity activity)
    {
        Intent intent;
        do
        {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    static void assertOpens(Class<?> screen, Intent intent)
    {
        // Compares full class names, so a screen with the same simple name in another package does
        // not match.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void offline()
    {
        // With no active network, the screens take their offline paths.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private <T extends Activity> T start(Class<T> screen)
    {
        // setup runs create, start and resume, so the screen is visible and laid out.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String cellName(ViewGroup grid, int position)
    {
        // Reads the name at a child index, which matches the adapter position only while the cells
        // are laid out from the top.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.app_name)).getText().toString();
    }

    /** Where the view's bottom edge lies in its window. */
    private static int bottom(View view)
    {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // For example, a view at y 300 that is 120 tall ends at 420.
        return location[1] + view.getHeight();
    }

    @Test
    public void splashOpensMenuAfterSixSeconds()
    {
        SpleshActivity splash = start(SpleshActivity.class);
        // 5900 ms is just short of the six-second delay, so nothing may have opened yet; 200 more
        // ms cross it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The menu is the MainActivity in the Splesh package, a different class from the
        // magnifier's home with the same simple name.
        assertOpens(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class, next(splash));
        assertTrue(splash.isFinishing());

        // A second splash, left with back and destroyed before its delay, must not open the menu
        // once the delay has passed.
        ActivityController<SpleshActivity> left = Robolectric.buildActivity(SpleshActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertNull(next(left.get()));
    }

    @Test
    public void menuShowsServerAppsReportsFirstLaunchOnceAndReusesStoredList() throws Exception
    {
        solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity menu = start(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class);
        // The menu asks for storage read, storage write and camera in one request, in that order.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        final RecyclerView grid = menu.findViewById(R.id.grid_More_Apps);
        // Three apps from the server and exactly one first-launch report must both arrive.
        waitFor(() -> grid.getChildCount() == 3 && server.launches.size() == 1);
        assertEquals("Pocket Torch", cellName(grid, 0));
        grid.getChildAt(1).performClick();
        // Clicking the second cell opens that app's link from the server's list.
        assertEquals("market://details?id=example.levelmeter", next(menu).getDataString());
        // The server's list also replaces the account link held in AppLinks.
        assertEquals("http://moreapps.example/developer", AppLinks.accountLink);

        // From here the server cannot be reached, so any cells must come from the stored list.
        SplashApi.baseUrl = "http://127.0.0.1:9/";
        RecyclerView again = start(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class).findViewById(R.id.grid_More_Apps);
        assertEquals(3, again.getAdapter().getItemCount());
        // Leaves time for a stray launch report; the count must stay at one.
        Thread.sleep(300);
        assertEquals(1, server.launches.size());
    }

    @Test
    public void menuFetchesListOnlyWhenSixHoursOld() throws Exception
    {
        PreferenceStore store = PreferenceStore.getInstance(app);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        store.putString("splash1_json", "{\"data\":[{\"application_name\":\"Old\",\"application_link\":\"x\",\"icon\":\"o.png\"}]}");
        // Five hours old: the stored one-app list is shown as it is, without waiting for a fetch.
        store.putString("time_of_get_app_splash", format.format(new Date(System.currentTimeMillis() - 5 * 3600 * 1000)));
        assertEquals(1, ((RecyclerView) start(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class).findViewById(R.id.grid_More_Apps)).getAdapter().getItemCount());

        // Six hours old: the menu fetches again, and the server's three apps replace the stored
        // one.
        store.putString("time_of_get_app_splash", format.format(new Date(System.currentTimeMillis() - 6 * 3600 * 1000)));
        final RecyclerView grid = start(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class).findViewById(R.id.grid_More_Apps);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void moreAppsListsSurviveServerErrorsAndUnreachableServer() throws Exception
    {
        String key = AppLinks.splashKey;
        String code = AppUtils.appCode;
        // A key the server answers with an error, so isList rejects every fetch made in the loop.
        AppLinks.splashKey = AppUtils.appCode = "unknown";
        final PreferenceStore store = PreferenceStore.getInstance(app);
        // Seven hours back, older than the six hours that trigger a fetch.
        String old = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 7 * 3600 * 1000));
        String list = "{\"data\":[{\"application_name\":\"Old\",\"application_link\":\"x\",\"icon\":\"o.png\"}]}";
        List<Class<? extends Activity>> screens = Arrays.asList(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class, StartBtnActivity.class, BackActivity.class);
        try
        {
            for (int i = 0; i < screens.size(); i++)
            {
                // The menu and start screens share the splash list and its time; the exit screen
                // has its own.
                String json = i < 2 ? "splash1_json" : "exit_json";
                final String time = i < 2 ? "time_of_get_app_splash" : "time_of_get_app_EXIT";
                store.putString(json, list);
                store.putString(time, old);
                final View grid = start(screens.get(i)).findViewById(R.id.grid_More_Apps);
                // Depending on the screen the grid is a RecyclerView or a GridView, so the adapter
                // is read through the matching type.
                waitFor(() -> grid instanceof RecyclerView ? ((RecyclerView) grid).getAdapter() != null : ((AdapterView<?>) grid).getAdapter() != null);
                // The rejected answer left the stored list exactly as it was.
                assertEquals(list, store.getString(json));

                // With nothing stored, the error answer is asked for once, not again and again.
                store.putString(json, "");
                store.putString(time, "");
                start(screens.get(i));
                // The screen writes a fetch time even though the answer was refused.
                waitFor(() -> !store.getString(time).isEmpty());
                // A further request would overwrite this marker, so finding it unchanged after 300
                // ms shows that the screen asked only once.
                store.putString(time, "asked");
                Thread.sleep(300);
                assertEquals("asked", store.getString(time));
            }
        }
        finally
        {
            // Restored in finally, so a failure does not leave later tests asking for the unknown
            // key.
            AppLinks.splashKey = key;
            AppUtils.appCode = code;
        }

        // With nothing stored and no server, the menu ends up with no adapter and stores nothing.
        SplashApi.baseUrl = "http://127.0.0.1:9/";
        RecyclerView grid = start(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class).findViewById(R.id.grid_More_Apps);
        Thread.sleep(300);
        // Runs anything the failed request posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(grid.getAdapter());
        assertEquals("", store.getString("splash1_json"));
    }

    @Test
    public void menuButtons()
    {
        solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity menu = start(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class);
        // The rate button builds its link from the running package's name.
        menu.findViewById(R.id.ll_rateus1).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next(menu).getDataString());
        menu.findViewById(R.id.ll_showmore1).performClick();
        assertEquals(AppLinks.accountLink, next(menu).getDataString());
        // Back on the menu does nothing; the menu stays open.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.llStart1).performClick();
        assertOpens(StartBtnActivity.class, next(menu));
        assertTrue(menu.isFinishing());

        offline();
        menu = start(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class);
        menu.findViewById(R.id.ll_showmore1).performClick();
        // Offline, show more opens nothing and only shows a toast.
        assertNull(next(menu));
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());

        // Granting storage alone still leaves camera missing, so a new menu asks again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNotNull(shadowOf(start(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void startScreenOnline() throws Exception
    {
        StartBtnActivity screen = start(StartBtnActivity.class);
        ViewGroup ads = screen.findViewById(R.id.native_ad_container);
        // Online, the banner space is hidden and one native ad fills its container.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(1, ads.getChildCount());
        assertEquals("Stand-in advertiser", ((TextView) ads.findViewById(R.id.native_ad_title)).getText().toString());
        final RecyclerView grid = screen.findViewById(R.id.grid_More_Apps);
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("Night Reader", cellName(grid, 2));
        // The ad title fits on one line. The body and the call to action must have height and must
        // end above the grid's top edge, which is the grid's bottom minus its height.
        assertEquals(1, ((TextView) ads.findViewById(R.id.native_ad_title)).getLineCount());
        for (int shown : new int[]{R.id.native_ad_body, R.id.native_ad_call_to_action})
        {
            View view = ads.findViewById(shown);
            assertTrue(view.getHeight() > 0 && bottom(view) <= bottom(grid) - grid.getHeight());
        }

        screen.findViewById(R.id.more).performClick();
        // Opens the developer link that the server's list put in AppLinks.accountLink.
        assertEquals("http://moreapps.example/developer", next(screen).getDataString());
        screen.findViewById(R.id.rate).performClick();
        assertEquals(AppLinks.storeLink, next(screen).getDataString());
        screen.findViewById(R.id.privacy).performClick();
        Intent privacy = next(screen);
        assertOpens(WebActivity.class, privacy);
        // Builds the privacy screen from the intent the start screen sent, as the system would.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        // Loads the privacy link the server supplied.
        assertEquals("http://moreapps.example/privacy-policy", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        screen.findViewById(R.id.share).performClick();
        // Sharing first asks for storage read and opens nothing.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertNull(next(screen));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.share).performClick();
        // After the grant, share opens a chooser; the share intent inside it carries the text and
        // a stream extra.
        Intent share = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Magnifying Glass Created By :" + AppLinks.storeLink, share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.start).performClick();
        assertTrue(StartBtnActivity.startClicked);
        // Start sets the static startClicked flag and opens the magnifier's home, the MainActivity
        // in this test's package.
        assertOpens(MainActivity.class, next(screen));
        screen.onBackPressed();
        // Back on the start screen goes to the exit screen rather than closing.
        assertOpens(BackActivity.class, next(screen));
    }

    @Test
    public void startScreenOffline()
    {
        offline();
        StartBtnActivity screen = start(StartBtnActivity.class);
        // Offline, the banner shows and the native ad container is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.native_ad_container).getVisibility());
        for (int button : new int[]{R.id.more, R.id.privacy})
        {
            screen.findViewById(button).performClick();
            assertNull(next(screen));
            assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
            // Clears the toast record, so the next button's toast is checked on its own.
            ShadowToast.reset();
        }
    }

    @Test
    public void exitScreenShowsExitAppsRateDialogThenExitPanel() throws Exception
    {
        BackActivity exit = start(BackActivity.class);
        final GridView grid = exit.findViewById(R.id.grid_More_Apps);
        // The exit screen uses a GridView fed with the server's two exit apps.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("Unit Converter", grid.getAdapter().getItem(1));
        // GridView clicks go through performItemClick, here with position 1 and id 1.
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=example.unitconverter", next(exit).getDataString());

        // The first back press offers the rate dialog, since dialog_count reads 1 when nothing is
        // stored.
        exit.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.nothanks).performClick();
        assertFalse(rate.isShowing());
        // After no thanks, the next back press shows the exit panel instead.
        exit.onBackPressed();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.exit_dialog).getVisibility());
        exit.findViewById(R.id.txtYes).performClick();
        Dialog closed = ShadowDialog.getLatestDialog();
        // The first confirmation is cancelled and a second one opened, to check that the cancelled
        // dialog's ad container ends up empty while the new one holds the ad.
        closed.cancel();
        exit.findViewById(R.id.txtYes).performClick();
        Dialog bye = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) closed.findViewById(R.id.native_ad_container)).getChildCount());
        ViewGroup ads = bye.findViewById(R.id.native_ad_container);
        assertEquals("Stand-in advertiser", ((TextView) ads.findViewById(R.id.native_ad_title)).getText().toString());
        // The exit button must lie inside the dialog's window.
        assertTrue(bottom(bye.findViewById(R.id.btn_exit)) <= bye.getWindow().getDecorView().getHeight());
        bye.findViewById(R.id.btn_exit).performClick();
        assertTrue(exit.isFinishing());

        exit = start(BackActivity.class);
        exit.onBackPressed();
        // Remind later also leads to the exit panel on the next back press, and No there returns
        // to the start screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.remindlater).performClick();
        exit.onBackPressed();
        exit.findViewById(R.id.txtNo).performClick();
        assertOpens(StartBtnActivity.class, next(exit));
        // Nothing in this test resets the static exit state, so a new exit screen shows the panel
        // on its first back press.
        exit = start(BackActivity.class);
        exit.onBackPressed();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.exit_dialog).getVisibility());
    }

    @Test
    public void rateCountsBackPressesOnceRated()
    {
        BackActivity exit = start(BackActivity.class);
        exit.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), next(exit).getDataString());
        // Rating moves the stored count from 1 to 2 and sets exitPanelState to 1.
        assertEquals(2, AppUtils.getInt(app, "dialog_count"));
        assertEquals(1, AppUtils.exitPanelState);

        AppUtils.exitPanelState = 0;
        // With the count at 5, a back press sets it back to 1.
        AppUtils.putInt(app, "dialog_count", 5);
        exit.onBackPressed();
        assertEquals(1, AppUtils.getInt(app, "dialog_count"));
    }

    @Test
    public void homeShowsAudienceAdsAfterThreeSecondsWhenFlagged()
    {
        StartBtnActivity.startClicked = true;
        // The home screen is stopped before three seconds pass, so it does not act on the flag and
        // the flag stays set.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(StartBtnActivity.startClicked);
        ScanActivity.returnToMain = true;
        start(MainActivity.class);
        // Both flags are still set at 2900 ms and both cleared by 3100 ms, so the home screen
        // handles them three seconds after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(StartBtnActivity.startClicked && ScanActivity.returnToMain);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(StartBtnActivity.startClicked || ScanActivity.returnToMain);
    }

    @Test
    public void homeOpensEachScreenWithAndWithoutAd()
    {
        MainActivity home = start(MainActivity.class);
        int[] buttons = {R.id.start, R.id.info, R.id.image};
        Class<?>[] screens = {ScanActivity.class, InfoActivity.class, MyCreationActivity.class};
        for (int i = 0; i < 3; i++)
        {
            // Each button is clicked twice and the looper idled after each pair; both clicks must
            // open the same screen, whether or not an ad comes first.
            home.findViewById(buttons[i]).performClick();
            assertOpens(screens[i], next(home));
            home.findViewById(buttons[i]).performClick();
            assertOpens(screens[i], next(home));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Back on home returns to the start screen.
        home.onBackPressed();
        assertOpens(StartBtnActivity.class, next(home));

        // The info text is the first child of the layout's root view.
        ViewGroup info = (ViewGroup) ((ViewGroup) start(InfoActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.info_text), ((TextView) info.getChildAt(0)).getText().toString());
    }
}
