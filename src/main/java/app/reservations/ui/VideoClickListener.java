/*
 * Carries the dialog, shared intent, activity and video data-row id so a video-button click runs
 * the free-access check and, once it passes, hands itself to a VideoResultHandler that starts the
 * call.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.reservations.dialog.ThemedDialog;

class VideoClickListener implements View.OnClickListener {
    final ThemedDialog dialog;
    final Intent intent;
    final Activity activity;
    final int videoContactId;

    VideoClickListener(ThemedDialog dialog, Intent intent, Activity activity, int videoContactId) {
        this.dialog = dialog;
        this.intent = intent;
        this.activity = activity;
        this.videoContactId = videoContactId;
    }

    @Override
    public void onClick(View view) {
        WhatsAppHelper.handleDialogClick(view, dialog, new VideoResultHandler(this));
    }
}
