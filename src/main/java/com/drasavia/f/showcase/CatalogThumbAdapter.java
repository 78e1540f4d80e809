/*
 * Grid adapter over the static AAI.catalogItems list. It reads the list on every call, so its
 * count follows whatever setupGrid loaded.
 */
package com.drasavia.f.showcase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drasavia.showcase.APSC;
import com.drasavia.view.VR;

import java.io.File;

class CatalogThumbAdapter extends BaseAdapter {
    final AAI activity;

    public CatalogThumbAdapter(AAI activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return AAI.catalogItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return AAI.catalogItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableItemBox itemView;
        // A new cell is a CheckableItemBox whose only child is a fixed-size VR image view.
        // Recycled cells keep that layout, which is why getChildAt(0) below finds the image view.
        if (convertView == null) {
            itemView = new CheckableItemBox(this.activity, this.activity);
            itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            VR imageView = new VR(this.activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(APSC.catalogItemWidth, APSC.catalogItemHeight));
            imageView.setAdjustViewBounds(false);
            itemView.addView(imageView);
        } else {
            itemView = (CheckableItemBox) convertView;
        }

        VR thumbView = (VR) itemView.getChildAt(0);
        String itemPath = ((File) AAI.catalogItems.get(position)).getAbsolutePath();
        // The String argument selects CheckableItemBox's own setTag(String) overload, so the path
        // goes into its private field and not into the View tag.
        itemView.setTag(itemPath);
        // The thumbnail is decoded again every time a cell is bound, including recycled cells.
        thumbView.setImageDrawable(this.activity.loadThumbnail(itemPath));
        return itemView;
    }
}
