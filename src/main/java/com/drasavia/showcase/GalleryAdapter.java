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
    
    public GalleryAdapter(FittingRoomActivity activity, Context c, List paramArrayList)
    {
        this.activity = activity;
        items = new ArrayList();
        context = c;
        // The caller's list is kept by reference, so later changes to it show after the adapter is
        // notified.
        items = paramArrayList;
    }

    public int getCount()
    {
        return items.size();
    }
    
    public Object getItem(int paramInt)
    {
        return Integer.valueOf(paramInt);
    }
    
    public long getItemId(int paramInt)
    {
        return paramInt;
    }
    
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        // convertView is ignored, so every call builds a new view. -2 is WRAP_CONTENT.
        ImageView iv = new VR(context);
        iv.setLayoutParams(new Gallery.LayoutParams(-2, -2));
        iv.setAdjustViewBounds(true);

        // The list element is passed unchanged as the image source.
        activity.photoLoader.loadImage(items.get(paramInt), iv);
        return iv;
    }
}
