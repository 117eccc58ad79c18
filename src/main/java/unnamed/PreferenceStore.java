/*
 * Keeps one process-wide wrapper around the more_apps preferences file, built from the application
 * context so that no activity is held. Missing strings read as empty, and writes use commit, which
 * returns only after the value is written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored more-apps lists and the times they were fetched.
 */
public class PreferenceStore
{
    private static PreferenceStore instance;
    private final SharedPreferences prefs;

    private PreferenceStore(Context context)
    {
        prefs = context.getSharedPreferences("more_apps", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key)
    {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value)
    {
        prefs.edit().putString(key, value).commit();
    }
}
