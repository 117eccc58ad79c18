/*
 * Reads and writes small settings in the preferences file named after the package, next to two
 * static flags that last only as long as the process. Writes use apply, so they return before the
 * value reaches disk, but reads see the new value at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils
{
    /**
     * Code of this app's exit list on the more-apps server.
     */
    public static String appCode = "magnifyingglass";
    /**
     * 1 shows the exit panel on the next back press of the exit screen.
     */
    public static int exitPanelState = 0;
    /**
     * Static, so it goes back to true only when the process restarts or a caller sets it.
     */
    public static boolean showRateDialog = true;

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * A count not stored yet reads 1, so the first back press on the exit screen offers the rate
     * dialog.
     */
    public static int getInt(Context context, String key)
    {
        return prefs(context).getInt(key, 1);
    }

    public static void putInt(Context context, String key, int value)
    {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key)
    {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
