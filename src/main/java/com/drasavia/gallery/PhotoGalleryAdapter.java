/*
 * Gallery adapter that builds a fresh thumbnail view for each position and hands that position's
 * item to the owner's markerLoader to fill it.
 */
package com.drasavia.gallery;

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

public class PhotoGalleryAdapter extends BaseAdapter  
{
  final AM owner;
  private Context context;
  private List items = new ArrayList();

  public PhotoGalleryAdapter(AM owner,Context context,List items) {
	this.owner = owner;
    this.context = context;
    this.items = items;
  }
 	
  public int getCount() {
    return this.items.size();
  }

  /**
   * Returns the position itself, not the list item; getItemId gives the same number.
   */
  public Object getItem(int position){
    return Integer.valueOf(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
	// convertView is never reused, so each call creates a new VR sized to APSC's thumbnail width
	// and height, with centered, unadjusted bounds.
	ImageView imageView = new VR(this.context);
	imageView.setLayoutParams(new Gallery.LayoutParams(APSC.thumbnailWidth,APSC.thumbnailHeight));
	imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    imageView.setAdjustViewBounds(false);
    owner.markerLoader.loadImage(this.items.get(position), imageView);
    return imageView;
  }
}
