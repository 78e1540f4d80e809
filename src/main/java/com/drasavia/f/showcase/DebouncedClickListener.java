/*
 * Handles the save button: it plays a swoosh sound, counts the click, and saves at most once per
 * 800 ms.
 */
package com.drasavia.f.showcase;

import android.os.SystemClock;
import android.view.View;

import com.drasavia.showcase.APSC;

class DebouncedClickListener implements View.OnClickListener {
    final AFLS activity;

    DebouncedClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (APSC.soundEnabled) {
            // The index runs 0, 1, 2, 3, 4 and then wraps back to 0 before the sound plays.
            if (AFLS.swooshSoundIndex > 4) {
                AFLS.swooshSoundIndex = 0;
            }
            this.activity.playSwooshSound(AFLS.swooshSoundIndex);
            ++AFLS.swooshSoundIndex;
        }

        // These counters go up on every click, including clicks that the time check below drops.
        ++APSC.userLikes;
        ++AFLS.saveClickCount;
        long now = SystemClock.uptimeMillis();
        // Uptime-based debounce. With lastSaveMillis at 1000, a click at 1500 is ignored (500 ms)
        // and a click at 1900 saves (900 ms). Each save spends one try-on and counts one coin
        // used.
        if (now - this.activity.lastSaveMillis >= 800L) {
            this.activity.lastSaveMillis = now;
            this.activity.saveAndRecord();
            --APSC.tryOnCount;
            ++APSC.coinsUsed;
        }
    }
}
