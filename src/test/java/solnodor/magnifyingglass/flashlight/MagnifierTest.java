/*
 * Runs the magnifier's user flows against Robolectric shadows. Before every test, setUp gives
 * camera 0 zoom and torch parameters and grants camera and storage. openMagnifier builds the scan
 * screen and hands it a surface so the camera starts, and camera reads the screen's private camera
 * so tests can check preview state. Zoom and flash are checked on the parameters taken in setUp,
 * and screen changes through FlowTest's next and assertOpens. Saved images go to a magnifier
 * folder on shadow external storage, which the gallery checks then read back.
 */
package solnodor.magnifyingglass.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static solnodor.magnifyingglass.flashlight.FlowTest.assertOpens;
import static solnodor.magnifyingglass.flashlight.FlowTest.next;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ColorFilters;

/**
 * The magnifier, its settings and the gallery of saved images, on a phone whose back camera has
 * zoom ratios 1x, 1.5x, 2x and 4x and a torch.
 */
@RunWith(RobolectricTestRunner.class)
public class MagnifierTest
{
    private Application app;
    /**
     * Taken from camera 0 in setUp. The tests read the zoom index and flash mode from this object
     * after the screen acts.
     */
    private Camera.Parameters parameters;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // A static field outlives each activity, so it is set again before every test rather than
        // kept from the last one.
        ScanActivity.openGallery = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        // Zoom indexes 0 to 3 pick the four ratios below, given in hundredths: index 1 is 1.5x and
        // index 3 is 4x.
        parameters.set("max-zoom", "3");
        parameters.set("zoom-ratios", "100,150,200,400");
        parameters.set("flash-mode-values", "off,torch");
        parameters.set("flash-mode", "off");
        // Released so that the screen can open camera 0 itself.
        camera.release();
        // With both granted, the screen asks for nothing. The permission test denies the camera
        // again on its own.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ScanActivity openMagnifier()
    {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TextureView texture = scan.findViewById(R.id.texture_view);
        // Robolectric never makes a real surface, so the listener is called by hand with a 320 by
        // 480 size to start the preview. The 100 ms idle then lets the work the screen posts run.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return scan;
    }

    private static Camera camera(ScanActivity scan) throws Exception
    {
        // Looks the field up by name, so renaming ScanActivity's camera field breaks every test
        // that uses this helper.
        Field field = ScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scan);
    }

    /** Two fingers on a line, moved apart: the scale begins at the first move, then doubles. */
    private static void pinch(ScanActivity scan)
    {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs its own pointer id; otherwise both ids would be 0.
        fingers[1].id = 1;
        // The pointer-down action carries pointer index 1 in its index bits, as Android sends it
        // for a second finger.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        // Distances between the fingers, centred on x = 300. At step 2 the span of 400 puts them
        // at 100 and 500.
        float[] spans = {250, 250, 400, 800};
        for (int step = 0; step < actions.length; step++)
        {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 300 - spans[step] / 2;
            at[1].x = 300 + spans[step] / 2;
            at[0].y = at[1].y = 300;
            // The first event has one pointer and the rest have two, 20 ms apart. Going from 400
            // to 800 makes the whole gesture double the zoom, as the results show: 1x becomes 2x,
            // and 1.5x becomes 3x.
            scan.onTouchEvent(MotionEvent.obtain(0, step * 20, actions[step], step == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static String message(Dialog dialog)
    {
        // Reads the standard message view that AlertDialog fills from its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void magnifierPreviewsZoomsFlashesAndChangesModes() throws Exception
    {
        ScanActivity scan = openMagnifier();
        assertTrue(shadowOf(camera(scan)).isPreviewing());
        SeekBar zoom = scan.findViewById(R.id.seek_zoom);
        // With the default 10x maximum, the bar runs from 0 to 90, one step per 0.1x above 1x:
        // progress = (zoom - 1) × 10.
        assertEquals(90, zoom.getMax());
        pinch(scan);
        // The pinch doubles 1x to 2x, which is progress 10.
        assertEquals(10, zoom.getProgress());
        scan.findViewById(R.id.btn_zoom_out).performClick();
        // Each zoom button moves 0.5x, or 5 steps. Here 2x drops to 1.5x, which the camera gets as
        // index 1, ratio 150.
        assertEquals(5, zoom.getProgress());
        assertEquals(1, parameters.getZoom());
        pinch(scan);
        // From 1.5x the pinch doubles to 3x, which is progress 20.
        assertEquals(20, zoom.getProgress());
        // Progress 45 is 5.5x, past the camera's 4x top. The camera stays at index 3 and the
        // texture view scales the rest: 5.5 / 4 = 1.375 on x.
        zoom.setProgress(45);
        assertEquals(3, parameters.getZoom());
        float[] values = new float[9];
        ((TextureView) scan.findViewById(R.id.texture_view)).getTransform(null).getValues(values);
        assertEquals(5.5f / 4, values[Matrix.MSCALE_X], 0.001f);
        scan.findViewById(R.id.btn_zoom_in).performClick();
        assertEquals(50, zoom.getProgress());

        // Each flash click toggles the camera parameters between torch and off.
        scan.findViewById(R.id.btn_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        scan.findViewById(R.id.btn_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());

        View threshold = scan.findViewById(R.id.linear_thres);
        // Five clicks go round all the modes. The threshold row shows after clicks 1 to 4 and
        // hides again after the fifth.
        for (int mode = 1; mode <= 5; mode++)
        {
            scan.findViewById(R.id.btn_change).performClick();
            assertEquals(mode % 5 == 0 ? View.GONE : View.VISIBLE, threshold.getVisibility());
        }
        scan.findViewById(R.id.btn_extend).performClick();
        assertEquals(View.GONE, scan.findViewById(R.id.linear_control).getVisibility());

        // Back from the magnifier goes to MainActivity.
        scan.onBackPressed();
        assertOpens(MainActivity.class, next(scan));
    }

    @Test
    public void playFreezesFrameAndFocusSavesItForTheGallery() throws Exception
    {
        ScanActivity scan = openMagnifier();
        Camera camera = camera(scan);
        TextureView texture = scan.findViewById(R.id.texture_view);
        // One mode click first, so the threshold row is showing while the frame is frozen.
        scan.findViewById(R.id.btn_change).performClick();
        scan.findViewById(R.id.btn_play).performClick();
        scan.findViewById(R.id.btn_thres_plus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The idle lets the play and threshold clicks finish their posted work. Then one frame
        // update is delivered by hand, since no camera frames arrive under Robolectric.
        texture.getSurfaceTextureListener().onSurfaceTextureUpdated(texture.getSurfaceTexture());
        // Play has stopped the preview, leaving the last frame on screen.
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.linear_thres).getVisibility());

        // Focus on a frozen frame writes one JPEG into the magnifier folder and toasts saved_file.
        scan.findViewById(R.id.btn_focus).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "magnifier").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertEquals(app.getString(R.string.saved_file), ShadowToast.getTextOfLatestToast());

        // A second play click restarts the preview.
        scan.findViewById(R.id.btn_play).performClick();
        assertTrue(shadowOf(camera).isPreviewing());

        scan.findViewById(R.id.btn_gallery).performClick();
        assertOpens(MyCreationActivity.class, next(scan));
        // next only returns the intent, so the gallery is built here to see that it lists the one
        // saved image.
        MyCreationActivity gallery = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(1, ((GridView) gallery.findViewById(R.id.lv_my_creation)).getAdapter().getCount());
        // The system back key leads from the gallery to the magnifier, while the gallery's own
        // back icon leads home.
        gallery.onBackPressed();
        assertOpens(ScanActivity.class, next(gallery));

        // A file where the folder should be: the save fails and says so.
        File folder = saved[0].getParentFile();
        // The folder must be empty before delete() can remove it.
        for (File file : folder.listFiles())
        {
            file.delete();
        }
        folder.delete();
        folder.createNewFile();
        // A fresh magnifier is frozen the same way and then focused.
        scan = openMagnifier();
        scan.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        texture = scan.findViewById(R.id.texture_view);
        texture.getSurfaceTextureListener().onSurfaceTextureUpdated(texture.getSurfaceTexture());
        scan.findViewById(R.id.btn_focus).performClick();
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsDeniedOrNeedingReasonShowDialogs()
    {
        // Storage stays granted, so only the camera is asked for.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        // Simulates the user refusing. The screen answers with the permission_deny_msg dialog.
        scan.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_deny_msg), message(denied));
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs what the OK click posts, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());

        // When a reason should be shown, the screen shows permission_request and asks for nothing.
        // Once OK is pressed, it asks for the same camera permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertNull(shadowOf(scan).getLastRequestedPermission());
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_request), message(reason));
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(asked, shadowOf(scan).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void autoOffAsksAfterSetMinutesAndClosesThirtySecondsLater()
    {
        // auto_off is stored as a string. As the checks below show, "1" gives a 60-second timer
        // and "-1" turns it off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_off", "1").commit();
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        // Changed after create and read again on resume. With -1, no dialog comes even after 61 s,
        // so pause and resume replace the timer that create started.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_off", "-1").commit();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(ShadowDialog.getLatestDialog());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_off", "1").commit();
        controller.pause().resume();
        ScanActivity scan = controller.get();
        // The timer restarts at resume: nothing at 59 s, then the dialog at 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.auto_off_msg), message(dialog));
        // OK dismisses the dialog and starts a new minute. 60 s later another dialog appears, and
        // if left unanswered it closes the screen after a further 30 s.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(scan.isFinishing());
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void settingsShowEntriesAndTheMagnifierUsesThem()
    {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference maxZoom = (ListPreference) settings.findPreference("max_zoom");
        // The summaries show the defaults: auto-off Off, max zoom 10x and default zoom 1x.
        assertEquals("Off", settings.findPreference("auto_off").getSummary());
        assertEquals("10x", maxZoom.getSummary());
        assertEquals("1x", settings.findPreference("default_zoom").getSummary());
        // The listener is asked first and must accept the value, as Android does before storing
        // it. setValue then stores it, and the summary follows.
        assertTrue(maxZoom.getOnPreferenceChangeListener().onPreferenceChange(maxZoom, "5"));
        maxZoom.setValue("5");
        assertEquals("5x", maxZoom.getSummary());
        // Home is handled, and the manifest gives the magnifier as this screen's parent.
        assertTrue(settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertOpens(ScanActivity.class, NavUtils.getParentActivityIntent(settings));

        // With a 5x maximum, the zoom bar runs to (5 - 1) × 10 = 40 instead of 90.
        assertEquals(40, ((SeekBar) openMagnifier().findViewById(R.id.seek_zoom)).getMax());
    }

    @Test
    public void galleryShowsLargeImagesOnlyAndReturnsHome() throws Exception
    {
        File folder = new File(Environment.getExternalStorageDirectory(), "magnifier");
        folder.mkdirs();
        // Only a.jpg and b.png count. small.jpg at 1024 bytes is too small, and notes.txt has no
        // image extension, so the size cut-off lies above 1024 bytes.
        String[] names = {"a.jpg", "b.png", "small.jpg", "notes.txt"};
        int[] sizes = {2000, 2000, 1024, 2000};
        for (int i = 0; i < names.length; i++)
        {
            try (FileOutputStream out = new FileOutputStream(new File(folder, names[i])))
            {
                out.write(new byte[sizes[i]]);
            }
        }
        MyCreationActivity gallery = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.lv_my_creation);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking the first tile opens a dialog holding the full image view.
        grid.performItemClick(null, 0, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_image));
        // The gallery's back icon goes home, unlike the system back key in the save test, which
        // returns to the magnifier.
        gallery.findViewById(R.id.Iv_back_creation).performClick();
        assertOpens(MainActivity.class, next(gallery));
    }

    @Test
    public void modesShowDarkPartsWhiteYellowOrRedOnBlack()
    {
        float[][] modes = {ColorFilters.INVERT, ColorFilters.YELLOW_BLACK, ColorFilters.RED_BLACK};
        // In each mode, black (grey 0) must become white, yellow or red, and white (grey 255) must
        // become black.
        int[][] darkBecomes = {{255, 255, 255}, {255, 255, 0}, {255, 0, 0}};
        for (int m = 0; m < modes.length; m++)
        {
            assertArrayEquals(darkBecomes[m], apply(modes[m], 0));
            assertArrayEquals(new int[3], apply(modes[m], 255));
        }
    }

    /** A colour matrix applied to a grey pixel of the black-and-white result. */
    private static int[] apply(float[] matrix, int grey)
    {
        int[] rgb = new int[3];
        for (int c = 0; c < 3; c++)
        {
            // Row c of the 4×5 matrix. With R = G = B = grey, the three colour weights add up, and
            // the offset in column 4 is added. The alpha weight in column 3 is unused. For
            // example, weights -1, 0, 0 and offset 255 map grey 0 to 255 and grey 255 to 0.
            float value = (matrix[c * 5] + matrix[c * 5 + 1] + matrix[c * 5 + 2]) * grey + matrix[c * 5 + 4];
            // Rounded and clamped to 0..255, as Android clamps colour matrix results.
            rgb[c] = Math.max(0, Math.min(255, Math.round(value)));
        }
        return rgb;
    }
}
