/*
 * Shows an alert with the message, a line break and the URL; OK opens the URL through a view
 * intent, and Cancel just closes the dialog.
 */
package app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * A message with a link: OK opens the URL (e.g. where a needed add-on app can be had).
 */
public class DialogHelper {
    public static void showUrlDialog(final Activity activity, String title, String message, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message + "\n" + url)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Any exception from starting the activity, such as when no app can
                            // view the URL, is caught and dropped, so OK then only closes the
                            // dialog.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
