/*
 * Gallery adapter over a list supplied by the caller. It hands each item to the AFLS image loader
 * to fill an icon-sized view.
 */
package com.drasavia.f.showcase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drasavia.showcase.APSC;
import com.drasavia.view.VR;

import java.util.ArrayList;
import java.util.List;

public class ListImageAdapter extends BaseAdapter {
    final AFLS activity;
    private Context context;
    private List items = new ArrayList();

    public ListImageAdapter(AFLS activity, Context context, List items) {
        super();
        this.activity = activity;
        this.context = context;
        // Keeps a reference to the caller's list and does not copy it, so getCount reflects later
        // changes made to that list.
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new VR view is created on every call and convertView is never reused. The item object goes
     * as-is to actionController.loadImage together with that view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VR imageView = new VR(this.context);
        imageView.setLayoutParams(new Gallery.LayoutParams(APSC.iconWidth, APSC.iconHeight));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(false);
        this.activity.actionController.loadImage(this.items.get(position), imageView);
        return imageView;
    }
}
