/*
 * Feeds a grid with one cell per image path, reusing recycled cells and decoding the file into a
 * thumbnail each time a cell is bound. The path list is held by reference, so later changes to the
 * caller's list change this adapter's count and items.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import solnodor.magnifyingglass.flashlight.R;

/**
 * Gallery grid: a thumbnail of each saved image.
 */
public class CreationAdapter extends BaseAdapter
{
    private final Context context;
    private final ArrayList<String> paths;

    public CreationAdapter(Context context, ArrayList<String> paths)
    {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount()
    {
        return paths.size();
    }

    @Override
    public Object getItem(int position)
    {
        return paths.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_creation, parent, false);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, one sixteenth of the pixels: a 4000x3000
        // photo loads as 1000x750.
        options.inSampleSize = 4;
        ((ImageView) convertView).setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
        return convertView;
    }
}
