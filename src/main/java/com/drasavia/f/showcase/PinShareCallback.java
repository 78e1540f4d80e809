/*
 * Share callback for Pinterest "Pin It" that counts share starts and records a tag key; the other
 * callbacks only defer to the base listener.
 */
package com.drasavia.f.showcase;

import com.pinterest.pinit.PinItListener;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.PathUtils;

class PinShareCallback extends PinItListener {
    final AFLS activity;

    PinShareCallback(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // Both counters go up and the current PathUtils tag key is added to APSC.pinList before
        // the base class handles the start.
        ++AFLS.pinsClickCount;
        ++APSC.sharedPinterest;
        APSC.pinList.add(PathUtils.getTagKey());
        super.onStart();
    }

    @Override
    public void onException(Exception e) {
        super.onException(e);
    }

    @Override
    public void onComplete(boolean completed) {
        super.onComplete(completed);
    }
}
