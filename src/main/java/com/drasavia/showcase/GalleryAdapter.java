/*
 * Supplies Gallery cells, one image per entry of the paths list given at construction, each loaded
 * through the owning FittingRoomActivity's photoLoader. The list reference is kept as given, so
 * changes the caller makes to it show in getCount.
 */
package com.drasavia.showcase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drasavia.view.VR;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter
{
    final FittingRoomActivity activity;
    private Context context;
    private List items;
    
    public GalleryAdapter(FittingRoomActivity activity, Context context, List paths)
    {
        this.activity = activity;
        items = new ArrayList();
        this.context = context;
        items = paths;
    }

    public int getCount()
    {
        return items.size();
    }
    
    /**
     * Returns the position rather than the path, so callers must look the path up in the list
     * themselves.
     */
    public Object getItem(int position)
    {
        return Integer.valueOf(position);
    }
    
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, so every call builds a new view.
        ImageView iv = new VR(context);
        iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
        iv.setAdjustViewBounds(true);

        // The path entry is passed to photoLoader unchanged, and the image may arrive after the
        // view is returned.
        activity.photoLoader.loadImage(items.get(position), iv);
        return iv;
    }
}
