/*
 * Carries the dialog, shared intent, activity and voice data-row id so a voice-button click runs
 * the free-access check and, once it passes, hands itself to a VoiceResultHandler that starts the
 * call.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.reservations.dialog.ThemedDialog;

class VoiceClickListener implements View.OnClickListener {
    final ThemedDialog dialog;
    final Intent intent;
    final Activity activity;
    final int voiceContactId;

    VoiceClickListener(ThemedDialog dialog, Intent intent, Activity activity, int voiceContactId) {
        this.dialog = dialog;
        this.intent = intent;
        this.activity = activity;
        this.voiceContactId = voiceContactId;
    }

    @Override
    public void onClick(View view) {
        WhatsAppHelper.handleDialogClick(view, dialog, new VoiceResultHandler(this));
    }
}
