/*
 * Handles the comment dialog's button. It reads the et_comment field from the dialog's content
 * view and sends the text through AFLS.sendCommentEmail.
 */
package com.drasavia.f.showcase;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.drasavia.earring.R;

class CommentDialogClickListener implements DialogInterface.OnClickListener {
    final AFLS activity;
    private final View view;

    CommentDialogClickListener(AFLS activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String comment = ((EditText) this.view.findViewById(R.id.et_comment)).getText().toString().trim();
        // After trimming, text that is empty or only whitespace gives a toast and is not sent.
        if (TextUtils.isEmpty(comment)) {
            this.activity.showBriefToast("Please enter your comment.");
        } else {
            this.activity.sendCommentEmail(comment);
        }

        // The dialog closes in both cases, so a rejected empty comment is not kept for editing.
        dialog.dismiss();
    }
}
