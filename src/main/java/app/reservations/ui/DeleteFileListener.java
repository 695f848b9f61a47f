/*
 * Holds the activity, file, menu dialog and result callback that DeleteConfirmCallback later
 * reads, and opens the confirmation dialog when the delete button is clicked.
 */
package app.reservations.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import gmin.app.reservations.hr3.free.R;

import java.io.File;

import app.reservations.dialog.ThemedDialog;

class DeleteFileListener implements View.OnClickListener {
    final Activity activity;
    final File file;
    final ThemedDialog dialog;
    final Handler.Callback fileDeleteResultHandlerCallback;

    DeleteFileListener(Activity activity, File f, ThemedDialog dialog, Handler.Callback fileDeleteResultHandlerCallback) {
        this.activity = activity;
        this.file = f;
        this.dialog = dialog;
        this.fileDeleteResultHandlerCallback = fileDeleteResultHandlerCallback;
    }

    // Ask for confirmation before deleting the file
    @Override
    public void onClick(View view) {

        // The empty message keeps the layout's default text, and false hides the extra checkbox
        // row.
        ConfirmDialog.showConfirmDialog(view, activity.getString(R.string.text_confirm2delete), "", new DeleteConfirmCallback(this), false);
    }
}
