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

/**
 * Gallery adapter that builds one thumbnail per entry in items; the position itself serves as both
 * item and id.
 */
public class PhotoGalleryAdapter extends BaseAdapter  
{
  final AM owner;
  private Context context;
  private List items = new ArrayList();

  public PhotoGalleryAdapter(AM am,Context c,List b) {
	owner = am;
    this.context = c;
    this.items = b;
  }
 	
  public int getCount() {
    return this.items.size();
  }

  public Object getItem(int i){
    return Integer.valueOf(i);
  }

  public long getItemId(int i) {
    return Integer.valueOf(i);
  }

  /**
   * A new thumbnail view is built on every call, and the recycled view argument is not used.
   */
  public View getView(int i, View view, ViewGroup paramViewGroup) {
	ImageView localImageView = new VR(this.context);
	localImageView.setLayoutParams(new Gallery.LayoutParams(APSC.thumbnailWidth,APSC.thumbnailHeight));
	localImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    localImageView.setAdjustViewBounds(false);
    owner.markerLoader.loadImage(this.items.get(i), localImageView);
    return localImageView;
  }
}
