/*
 * Gallery adapter over the static AFLS.thumbnailIds drawable resource array. The count is that
 * array's length, and both item and id are the position.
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

public class GalleryImageAdapter extends BaseAdapter {
    final AFLS activity;
    private Context context;

    public GalleryImageAdapter(AFLS activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return AFLS.thumbnailIds.length;
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VR imageView;
        // Recycled views are reused as they are; only new ones get icon-sized layout params and
        // center-inside scaling.
        if (convertView == null) {
            imageView = new VR(this.context);
            imageView.setLayoutParams(new Gallery.LayoutParams(APSC.iconWidth, APSC.iconHeight));
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            imageView = (VR) convertView;
        }

        imageView.setImageResource(AFLS.thumbnailIds[position]);
        // Overwritten with the position just bound, so it holds the last index drawn rather than a
        // running count.
        AFLS.imageLoadCount = position;
        return imageView;
    }
}
