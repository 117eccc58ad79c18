/*
 * Adapts parallel lists of names and icon URLs to a GridView, one cell per name. Each cell is
 * drawn through MoreAppsGridAdapter.bindCell, so both grids share the same icon cache and loading.
 * The count comes from the name list, so the icon list must be at least as long.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import solnodor.magnifyingglass.flashlight.R;

/**
 * Exit-apps grid of BackActivity, with the same cells as MoreAppsGridAdapter. The GridView's own
 * click listener opens the links.
 */
public class MoreAppsAdapter extends BaseAdapter
{
    private final Context context;
    private final ArrayList<String> iconUrls;
    private final ArrayList<String> appNames;

    public MoreAppsAdapter(Context context, ArrayList<String> appLinks, ArrayList<String> iconUrls, ArrayList<String> appNames)
    {
        this.context = context;
        this.iconUrls = iconUrls;
        this.appNames = appNames;
    }

    @Override
    public int getCount()
    {
        return appNames.size();
    }

    @Override
    public Object getItem(int position)
    {
        return appNames.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false);
        }
        // Called on every bind, including repeat requests for the same position; bindCell serves
        // icons it has already fetched from its cache without downloading them again.
        MoreAppsGridAdapter.bindCell(convertView, appNames.get(position), iconUrls.get(position));
        return convertView;
    }
}
