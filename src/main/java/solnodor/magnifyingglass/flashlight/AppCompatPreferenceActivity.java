/*
 * Gives a PreferenceActivity the AppCompat menu inflater and action bar by passing content, menu,
 * title and lifecycle calls to one AppCompatDelegate. The delegate is created on first use and
 * kept for the activity's life. Each override calls it at a fixed point relative to the
 * framework's own handling.
 */
package solnodor.magnifyingglass.flashlight;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.app.AppCompatDelegate;

/**
 * Routes content, menu, title and lifecycle calls through an AppCompatDelegate so a
 * PreferenceActivity can use the delegate's menu inflater and action bar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{
    public void onCreate(Bundle bundle)
    {
        // The view factory has to be installed before anything is inflated, so it comes before
        // both onCreate calls. The delegate also sees onCreate before the framework does.
        getDelegate().installViewFactory();
        getDelegate().onCreate(bundle);
        super.onCreate(bundle);
    }

    public void onPostCreate(Bundle bundle)
    {
        super.onPostCreate(bundle);
        // The delegate's post-create step runs only after the framework's own, so the content is
        // already set up when it runs.
        getDelegate().onPostCreate(bundle);
    }

    public MenuInflater getMenuInflater()
    {
        return getDelegate().getMenuInflater();
    }

    public void setContentView(int layoutResID)
    {
        getDelegate().setContentView(layoutResID);
    }

    public void setContentView(View view)
    {
        getDelegate().setContentView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        getDelegate().setContentView(view, params);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
        getDelegate().addContentView(view, params);
    }

    public void onPostResume()
    {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    public void onTitleChanged(CharSequence title, int color)
    {
        super.onTitleChanged(title, color);
        // The framework handles the title first, then the title is copied to the delegate so its
        // action bar shows the same text.
        getDelegate().setTitle(title);
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        getDelegate().onConfigurationChanged(configuration);
    }

    public void onStop()
    {
        super.onStop();
        getDelegate().onStop();
    }

    public void onDestroy()
    {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    public void invalidateOptionsMenu()
    {
        // The delegate rebuilds the menu instead of the framework, matching the inflater returned
        // above.
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate delegate;

    /**
     * Created lazily on the first call with no callback. Every override here goes through this
     * method, so all of them share one instance.
     */
    final AppCompatDelegate getDelegate()
    {
        if(delegate == null)
        {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
