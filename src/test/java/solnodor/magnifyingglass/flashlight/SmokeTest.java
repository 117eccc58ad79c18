package solnodor.magnifyingglass.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solnodor.magnifyingglass.flashlight.Splash.Splesh.SpleshActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest
{
    @Test
    public void splash() throws Exception
    {
        SpleshActivity a = Robolectric.buildActivity(SpleshActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(solnodor.magnifyingglass.flashlight.Splash.Splesh.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
