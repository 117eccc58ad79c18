/*
 * Preference screen loaded from R.xml.pref_general, with summaries that show each setting's
 * current value. A single static listener writes the summary. It runs once per bound preference
 * with the stored value, then again on every change. The home item navigates to the parent named
 * in the manifest, and extra-large screens use the multi-pane layout.
 */
package solnodor.magnifyingglass.flashlight;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import android.support.v4.app.NavUtils;

public class SettingsActivity extends AppCompatPreferenceActivity implements Preference.OnPreferenceClickListener
{
    /**
     * For a ListPreference, the summary is the entry label whose value matches. A value with no
     * match gives a null summary. Other preference types show the raw string. Returning true lets
     * the new value be stored.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        public final boolean onPreferenceChange(Preference preference, Object obj) {
            // Returns false only when both arguments are null.
            if (preference == null && obj == null) {
                return false;
            }
            String stringValue = obj.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                CharSequence summary;
                if (index >= 0) {
                    summary = listPreference.getEntries()[index];
                } else {
                    summary = null;
                }
                preference.setSummary(summary);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    private static void bindSummary(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceChangeListener(preferenceChangeListener);
            // Called once right away with the stored string, or "" when the key is unset, so the
            // summary is filled before any change happens.
            preferenceChangeListener.onPreferenceChange(preference, PreferenceManager
                    .getDefaultSharedPreferences(preference.getContext())
                    .getString(preference.getKey(), ""));
        }
    }
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The action bar comes from the delegate and may be null, so the up arrow is enabled only
        // when a bar exists.
        ActionBar actionBar = super.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_general);

        // Only these three keys get value summaries. A key missing from the XML yields null, which
        // bindSummary skips.
        bindSummary(super.findPreference("auto_off"));
        bindSummary(super.findPreference("max_zoom"));
        bindSummary(super.findPreference("default_zoom"));
    }
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        // The parent comes from the manifest. Without one, this method throws instead of returning
        // false.
        Intent parentActivityIntent = NavUtils.getParentActivityIntent(this);
        if (parentActivityIntent != null) {
            NavUtils.navigateUpTo(this, parentActivityIntent);
            return true;
        }
        throw new IllegalArgumentException("Activity " + getClass().getSimpleName()
                + " does not have a parent activity name specified. (Did you forget to add the android.support.PARENT_ACTIVITY <meta-data>  element in your manifest?)");
    }

    public boolean onIsMultiPane() {
        // Extra-large screens select the multi-pane layout.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Returns false, so the click is not consumed and default handling goes on.
     */
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
