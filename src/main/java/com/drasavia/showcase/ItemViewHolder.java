/*
 * Holds a grid cell's image view and the path last loaded into it, for ItemAdapter.
 */
package com.drasavia.showcase;

import android.widget.ImageView;

class ItemViewHolder
{
    final ItemAdapter adapter;
    
    ImageView imageView;
    String path;
  
    ItemViewHolder(ItemAdapter adapter)
    {
        this.adapter = adapter;
    }
}
