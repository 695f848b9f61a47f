/*
 * Handles the reset button by asking for confirmation in a ConfirmDialog anchored to that button.
 * ResetConfirmCallback performs the reset only when it is confirmed, using the dialog, activity,
 * record id and database held here.
 */
package app.reservations.ui;

import android.app.Activity;
import android.view.View;

import gmin.app.reservations.hr3.free.R;

class ResetClickListener implements View.OnClickListener {
    final DurationClockDialog dialog;
    final Activity activity;
    final long record_id;
    final DatabaseHelper2 databaseHelper2;

    ResetClickListener(
            DurationClockDialog dialog,
            Activity activity,
            long record_id,
            DatabaseHelper2 databaseHelper2) {

        this.dialog = dialog;
        this.activity = activity;
        this.record_id = record_id;
        this.databaseHelper2 = databaseHelper2;
    }

    @Override
    public void onClick (View view) {

        // The callback is given this listener so it can reach the same dialog and record.
        ConfirmDialog. showConfirmDialog(
                dialog.dialogView.findViewById(R.id.reset_btn),
                "?",
                "",
                new ResetConfirmCallback(this),
                false
        );
    }
}
