/*
 * Shows the magnifier's usage text by inflating the activity_info layout; the screen holds no
 * state and has no logic beyond that.
 */
package solnodor.magnifyingglass.flashlight;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells how to use the magnifier.
 */
public class InfoActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
