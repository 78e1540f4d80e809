/*
 * Frame layout that records a checked flag and shows the itembox drawable as its background only
 * while checked; toggle flips the flag through setChecked.
 */
package com.drasavia.f.showcase;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.drasavia.earring.R;

public class CheckableItemBox extends FrameLayout implements Checkable {
    final AAI activity;
    private boolean checked;
    private String tag;

    public CheckableItemBox(AAI activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Unchecking sets a null background, which removes any background set earlier, such as the
        // color SelectItemClickListener applies.
        this.setBackgroundDrawable(this.checked ? this.getResources().getDrawable(R.drawable.itembox) : null);
    }

    /**
     * Overloads View.setTag with a String parameter and keeps the value in this class's own field.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void toggle() {
        this.setChecked(!this.checked);
    }
}
