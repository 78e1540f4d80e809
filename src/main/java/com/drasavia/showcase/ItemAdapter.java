/*
 * Binds grid cells for ContestActivity. Each cell is the fit_item layout, and its icon view gets
 * the image at the matching ContestActivity.gridItems path through the activity's gridImageLoader.
 * Recycled cells carry an ItemViewHolder, so a cell already showing that path is not loaded again.
 */
package com.drasavia.showcase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drasavia.earring.R;
import com.drasavia.view.VR;

public class ItemAdapter extends BaseAdapter
{
    final ContestActivity activity;
    
    private Context context;
    private LayoutInflater inflater;
    
    public ItemAdapter(ContestActivity contestActivity, Context context)
    {
        this.activity = contestActivity;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }
  
    /**
     * The count comes from the shared static ContestActivity.gridItems, so the adapter must be notified when
     * that list changes.
     */
    public int getCount()
    {
        return ContestActivity.gridItems.size();
    }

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
        View v = null;
        
        ItemViewHolder holder = null;
        if (convertView == null)
        {
            // Inflated with no parent, so the layout root's parameters are not resolved against
            // the grid.
            v = this.inflater.inflate(R.layout.fit_item, null);
            holder = new ItemViewHolder(this);
            holder.imageView = ((VR)v.findViewById(R.id.icon_showcase));
            // A null path makes sure the first bind below loads the image.
            holder.path = null;
            
            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ItemViewHolder)v.getTag();
        }
        
        // While shareReady is set, no image is loaded and the holder's path is cleared, so once it
        // is unset the cell reloads its image even when the path has not changed.
        if (!activity.shareReady)
        {
            // Entries must be non-null for the comparison below.
            String path = ContestActivity.gridItems.get(position);
            // Only reload the image when the recycled view shows a different item
            if (!path.equals(holder.path))
            {
                activity.gridImageLoader.loadImage(path, holder.imageView);
                holder.path = path;
            }
        }
        else
        {
            holder.path = null;
        }

        return v;
    }
}
