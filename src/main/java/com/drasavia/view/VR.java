package com.drasavia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drasavia.drawable.StateDrawable;

/**
 * ImageView that tells the drawables it shows when they are set and when they
 * are replaced, so that their Bitmaps can be recycled once they are no longer
 * drawn.
 */
public class VR extends ImageView {
    public VR(Context context) {
        super(context);
    }
    public VR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Only StateDrawable and LayerDrawable layers are marked. Any other drawable, including null,
     * is left untouched.
     */
    private static void setRecycleMode(Drawable drawable, boolean recycleMode) {
        if (drawable instanceof StateDrawable) {
            StateDrawable stateDrawable = (StateDrawable) drawable;
            stateDrawable.setRecycleMode(recycleMode);
        } else if (drawable instanceof LayerDrawable) {
            // Layers may themselves hold state drawables, so walk them all.
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, len = layerDrawable.getNumberOfLayers(); i < len; i++) {
                Drawable layer = layerDrawable.getDrawable(i);
                setRecycleMode(layer, recycleMode);
            }
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        // Release the current drawable while this view is removed.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
    @Override
    public void setImageDrawable(Drawable newDrawable) {
        // Obtain the previous Drawable so that it can be updated as well.
        Drawable oldDrawable = getDrawable();
        // super must run after getDrawable above, or oldDrawable would already be the new one.
        super.setImageDrawable(newDrawable);
        // Set the recycle mode after attaching the new Drawable.
        setRecycleMode(newDrawable, true);
        // If the same drawable is set again, this second call leaves it with recycle mode false.
        setRecycleMode(oldDrawable, false);
    }
}
