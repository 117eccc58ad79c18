/*
 * Binds parallel name, icon and link lists to a RecyclerView, one cell per name, and a tap opens
 * the cell's link in any app that handles a view intent. Icons load in bindCell, which
 * MoreAppsAdapter also uses. The name is set at once and a cached bitmap is shown if there is one;
 * otherwise a background thread downloads the icon, caches it and posts it to the main thread. The
 * view's tag records which URL the cell currently wants, so a late download lands only on a cell
 * still waiting for it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import solnodor.magnifyingglass.flashlight.R;

/**
 * More-apps grid of the menu and the start screen: each cell shows an app's name and icon, and a
 * tap opens its link.
 */
public class MoreAppsGridAdapter extends RecyclerView.Adapter<MoreAppsGridAdapter.Cell>
{
    private final Context context;
    private final ArrayList<String> appLinks;
    private final ArrayList<String> iconUrls;
    private final ArrayList<String> appNames;

    public MoreAppsGridAdapter(Context context, ArrayList<String> appLinks, ArrayList<String> iconUrls, ArrayList<String> appNames)
    {
        this.context = context;
        this.appLinks = appLinks;
        this.iconUrls = iconUrls;
        this.appNames = appNames;
    }

    @Override
    public Cell onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Cell(LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Cell cell, final int position)
    {
        bindCell(cell.itemView, appNames.get(position), iconUrls.get(position));
        cell.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The position captured here is the one that was bound. A link that no
                    // installed app can view raises ActivityNotFoundException, and a toast is
                    // shown instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLinks.get(position))));
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return appNames.size();
    }

    /**
     * Icons fetched so far, by URL. A GridView asks for the same cell several times per layout and
     * a RecyclerView binds again on scrolling; each icon is downloaded once.
     */
    private static final Map<String, Bitmap> icons = new ConcurrentHashMap<>();

    /**
     * Shows the name at once and the icon when it has been fetched. A cell reused for another app
     * meanwhile keeps that app's icon.
     */
    static void bindCell(View cell, String name, final String iconUrl)
    {
        ((TextView) cell.findViewById(R.id.app_name)).setText(name);
        final ImageView icon = cell.findViewById(R.id.app_icon);
        Bitmap fetched = icons.get(iconUrl);
        // On a cache miss this sets null, clearing the icon a recycled cell showed for its
        // previous app.
        icon.setImageBitmap(fetched);
        // The tag is set before the thread starts, so the later check compares against the most
        // recent bind.
        icon.setTag(iconUrl);
        if (fetched != null)
        {
            return;
        }
        // Each uncached bind starts its own thread; two binds of the same URL before it is cached
        // both download it.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    InputStream in = new URL(iconUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A stream that does not decode is not cached, so the next bind tries again.
                    if (bitmap != null)
                    {
                        icons.put(iconUrl, bitmap);
                    }
                    // Views may only be touched on the main thread, so the result is posted there.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            // For example, a cell bound to A and then rebound to B carries tag B,
                            // so A's result is dropped here and B's own thread sets B's icon.
                            if (iconUrl.equals(icon.getTag()))
                            {
                                icon.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static class Cell extends RecyclerView.ViewHolder
    {
        Cell(View itemView)
        {
            super(itemView);
        }
    }
}
