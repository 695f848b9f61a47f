/*
 * Carries the dialog, shared intent, activity and phone number so a message-button click runs the
 * free-access check and, once it passes, hands itself to a MessageResultHandler that builds the
 * chat link.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.reservations.dialog.ThemedDialog;

class MessageClickListener implements View.OnClickListener {
    final ThemedDialog dialog;
    final Intent intent;
    final Activity activity;
    final String phoneNumber;

    MessageClickListener(ThemedDialog dialog, Intent intent, Activity activity, String phoneNumber) {
        this.dialog = dialog;
        this.intent = intent;
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View view) {
        WhatsAppHelper.handleDialogClick(view, dialog, new MessageResultHandler(this));
    }
}
