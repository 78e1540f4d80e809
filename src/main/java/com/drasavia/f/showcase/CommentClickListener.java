/*
 * On a click, counts one user comment, stops the AFLS slideshow, then opens the comment dialog
 * titled "My Comment:".
 */
package com.drasavia.f.showcase;

import android.view.View;

import com.drasavia.showcase.APSC;

class CommentClickListener implements View.OnClickListener {
    final AFLS activity;

    CommentClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ++APSC.userComments;
        this.activity.stopSlideshow();
        this.activity.showCommentDialog("My Comment:");
    }
}
