/*
 * Builds the chat dialog for one phone number and supplies the contact lookups it needs.
 * showWhatsAppDialog turns the number into a display name, finds that contact's voice and video
 * data rows, and wires the buttons to one shared Intent. Each action click passes through
 * handleDialogClick, which checks access and posts to a result handler that fills and starts the
 * intent. A lookup result of 0 means no row and disables that button.
 */
package app.reservations.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;

import java.util.List;

import gmin.app.reservations.hr3.free.R;
import app.reservations.dialog.ThemedDialog;

public class WhatsAppHelper {

    /**
     * When access is denied, it only shows the renewal message and leaves the dialog open.
     * Otherwise it queues a Message with the view id in arg1 and the button label in obj, or an
     * empty string for a view that is not a button. The Handler uses the current looper, so the
     * callback runs after this click returns and after the dismiss. It returns true either way.
     */
    public static boolean handleDialogClick(View v, Dialog dialog, Handler.Callback callback) {

        if (!TrialPeriods.hasFreeAccess(dialog.getContext())) {
            final String msg = dialog.getContext().getString(R.string.text_PurchaseRenewalRquiredEx);
            ThemeUtils.showMessageDialog(dialog.getContext(), msg);
        } else {
            final Handler handler = new Handler(callback);
            final Message msg = new Message();
            msg.arg1 = v.getId();
            String text = "";
            if (v instanceof android.widget.Button) {
                text = ((android.widget.Button) v).getText().toString();
            }
            msg.obj = text;
            handler.sendMessage(msg);
            dialog.dismiss();
        }
        return true;
    }

    /**
     * Returns the _ID of the first Data row, sorted by display name, whose name equals the given
     * one and whose MIME type is the voice type. It returns 0 when the cursor is null or empty.
     * The name is bound as a selection argument, so quotes in it need no escaping.
     */
    public static int getVoiceContactId(String contactDisplayName, Context context) {
        int contactId = 0;
        ContentResolver cr = context.getContentResolver();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.Data._ID
        };
        String where =
                ContactsContract.Data.DISPLAY_NAME + "=? and "
                        + ContactsContract.Data.MIMETYPE + "=?";

        String[] selectionArgs = new String[]{
                contactDisplayName,
                context.getString(R.string.whatsApp_mimetype_prefix)
                        + context.getString(R.string.whatsApp_mimetype_suffix_voice)
        };

        String sortOrder = ContactsContract.Data.DISPLAY_NAME;

        Cursor c = cr.query(uri, projection, where, selectionArgs, sortOrder);

        if (c != null && c.getCount() > 0) {
            // A fresh cursor sits before the first row, so one moveToNext lands on row 0.
            c.moveToNext();

            contactId = c.getInt(c
                    .getColumnIndex(ContactsContract.Data._ID));
        }

        if (c != null) {
            c.close();
        }

        return contactId;
    }

    /**
     * Runs the same query as getVoiceContactId but matches the video MIME type, and returns 0 when
     * nothing matches.
     */
    public static int getVideoContactId(String contactDisplayName, Context context) {
        int contactId = 0;
        ContentResolver cr = context.getContentResolver();

        Uri uri = ContactsContract.Data.CONTENT_URI;

        String[] projection = new String[]{
                ContactsContract.Data._ID
        };

        String where =
                ContactsContract.Data.DISPLAY_NAME + "=? and "
                        + ContactsContract.Data.MIMETYPE + "=?";

        String[] selectionArgs = new String[]{
                contactDisplayName,
                context.getString(R.string.whatsApp_mimetype_prefix)
                        + context.getString(R.string.whatsApp_mimetype_suffix_video)
        };

        String sortOrder = ContactsContract.Data.DISPLAY_NAME;

        Cursor c = cr.query(uri, projection, where, selectionArgs, sortOrder);

        if (c != null && c.getCount() > 0) {

            c.moveToFirst();

            contactId = c.getInt(c.getColumnIndex(ContactsContract.Data._ID));

        }

        if (c != null) {

            c.close();

        }

        return contactId;
    }

    /**
     * Returns the display name of the first PhoneLookup match for the number, or an empty string
     * when the cursor is null or has no rows.
     */
    public static String getContactDisplayName(String phoneNumber, Context context) {
        String contactDisplayName = "";
        ContentResolver cr = context.getContentResolver();
        // Uri.encode keeps characters such as # or spaces from breaking the filter path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.Data.DISPLAY_NAME};
        Cursor c = cr.query(uri, projection, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                contactDisplayName = c.getString(0);
            }
            c.close();
        }
        return contactDisplayName;
    }

    /**
     * Scans the installed packages for the name held in resources; it returns true on the first
     * exact match and false otherwise.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        List<PackageInfo> packageList = packageManager.getInstalledPackages(0);

        for (PackageInfo pi : packageList) {
            if (pi.packageName.equals(context.getString(R.string.whatsApp_pkg_name))) {
                return true;
            }
        }

        return false;
    }

    /**
     * If PermissionHelper.requestPermissions returns true, it stops before any lookup and never
     * shows the dialog. With no matching contact, the display name is empty and both lookups
     * return 0, so only the message and cancel buttons stay usable.
     */
    public static void showWhatsAppDialog(Activity activity, final String phoneNumber, String label) {
        final ThemedDialog dialog = new ThemedDialog(activity, R.style.custom_dialog_style);

        dialog.setContentView(R.layout.cu_list_item_dlg_whatsapp);
        dialog.setTitle(activity.getString(R.string.whatsApp) + ": " + label);
        ThemeUtils.setDialogTitleStyle(dialog);
        dialog.setCancelable(true);

        if (true == PermissionHelper.requestPermissions(activity, new Handler(), 5))
            return;

        final String contactDisplayName = getContactDisplayName(phoneNumber, activity);
        int voiceContactId = WhatsAppHelper.getVoiceContactId(contactDisplayName, activity);
        int videoContactId = WhatsAppHelper.getVideoContactId(contactDisplayName, activity);

        // Every action listener shares this one ACTION_VIEW intent, and each result handler sets
        // its own data, type and package on it before starting it.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // ---------------------SEND MESSAGE ALWAYS ----------------------------
        dialog.findViewById(R.id.msg_btn).setOnClickListener(new MessageClickListener(dialog, intent, activity, phoneNumber));

        // ---------------------VOICE BUTTON, IF THE CONTACT HAS A VOICE ENTRY ---------------------------
        if (voiceContactId == 0) {
            // Dimmed and disabled, so clicks never reach handleDialogClick for a contact without a
            // voice row.
            dialog.findViewById(R.id.voice_btn).setAlpha(.65F);
            dialog.findViewById(R.id.voice_btn).setEnabled(false);
        } else {
            dialog.findViewById(R.id.voice_btn).setOnClickListener(new VoiceClickListener(dialog, intent, activity, voiceContactId));
        }

        // ---------------------VIDEO BUTTON, IF THE CONTACT HAS A VIDEO ENTRY ---------------------------
        if (videoContactId == 0) {
            // As with voice, a missing video row leaves this button dimmed and unclickable.
            dialog.findViewById(R.id.video_btn).setAlpha(.65F);
            dialog.findViewById(R.id.video_btn).setEnabled(false);
        } else {
            dialog.findViewById(R.id.video_btn).setOnClickListener(new VideoClickListener(dialog, intent, activity, videoContactId));
        }

        // ---------------------CANCEL DIALOG ---------------------------
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ---------------------CANCEL DIALOG ---------------------------
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
