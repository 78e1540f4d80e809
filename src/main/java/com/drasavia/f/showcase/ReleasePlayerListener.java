/*
 * When playback completes, the player is reset and then released, so it can't be used after this
 * callback.
 */
package com.drasavia.f.showcase;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    final AFLS activity;

    ReleasePlayerListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.reset();
        player.release();
    }
}
