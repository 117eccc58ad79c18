/*
 * Follows the app's own screen changes in simulated time. Each second the main looper runs, the
 * newest screen is asked which activity it started, and show builds that activity from its intent,
 * so delayed starts such as timers appear in order.
 */
package solnodor.magnifyingglass.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android's launcher does: the manifest's launcher activity, then
 * each screen that the app opens, while the main looper runs; it prints which screen shows. Run by
 * the README's start command (for "launch.seconds", default 10), not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = show(intent);
        // A missing or non-numeric property gives 10. A value of 0 or less skips the loop, so only
        // the first screen shows.
        int seconds = Integer.getInteger("launch.seconds", 10);
        for (int second = 1; second <= seconds; second++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Takes the intent off the shadow's queue, so each start prints once. Only the current
            // screen is asked.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // No component means an implicit intent that no class here can build, so only its
            // action prints.
            if (next != null && next.getComponent() == null)
            {
                System.out.println("after " + second + " s the app asks the system: " + next.getAction());
            }
            else if (next != null)
            {
                System.out.println("after " + second + " s:");
                screen = show(next);
            }
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException
    {
        String name = intent.getComponent().getClassName();
        System.out.println("Screen: " + name);
        // setup takes the new screen through create, start and resume, as the launcher would.
        return (Activity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }
}
