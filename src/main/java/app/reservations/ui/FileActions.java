/*
 * Builds the per-file action menu with view, share, delete and cancel, and provides the deletion
 * and result-posting helpers that the delete confirmation flow uses. Which buttons appear depends
 * on whether the entry is a directory and on its extension. The view button opens either a
 * text/HTML viewer or an image viewer activity and passes the path as an extra. Delete goes
 * through DeleteFileListener and DeleteConfirmCallback, which call deleteTree and then
 * postResultAndDismiss to report the outcome.
 */
package app.reservations.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.FileProvider;

import gmin.app.reservations.hr3.free.ActHtmlViewer;
import gmin.app.reservations.hr3.free.PhotoView2Act;
import gmin.app.reservations.hr3.free.R;

import java.io.File;
import java.util.Calendar;

import app.reservations.dialog.ThemedDialog;

public class FileActions {

    // Recursively delete files
    private static void deleteRecursively(File f) {
        // Children are deleted before their parent because File.delete does not remove a non-empty
        // directory. listFiles returns null for a non-directory or on an I/O error, and the guard
        // treats that like an empty directory.
        if (f.isDirectory() && f.listFiles() != null && f.listFiles().length > 0) {
            for (File file : f.listFiles()) deleteRecursively(file);
        }
        // The boolean result of delete is ignored, so an entry that cannot be removed is skipped
        // silently and the walk goes on.
        try {
            f.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for deleting a single file or a whole directory tree: it walks the children with
     * deleteRecursively and then deletes the top entry itself.
     */
    static void deleteTree(File f) {
        if (f.isDirectory() && f.listFiles() != null && f.listFiles().length > 0) {
            for (File file : f.listFiles()) deleteRecursively(file);
        }
        try {
            f.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Puts result in arg1 (1 after a deletion, 0 on cancel, as DeleteConfirmCallback passes it)
     * and posts it through a Handler on the current thread's Looper. The callback therefore runs
     * after this method returns and after the dialog is dismissed. Always returns true.
     */
    public static boolean postResultAndDismiss(int result, Dialog dlg, Handler.Callback fileDeleteResultHandlerCallback) {
        Handler handler = new Handler(fileDeleteResultHandlerCallback);
        Message msg = new Message();
        msg.arg1 = result;
        handler.sendMessage(msg);
        dlg.dismiss();
        return true;
    }
    public static void showFileMenu(final Activity activity, final File f, final Handler.Callback fileDeleteResultHandlerCallback) {
        final ThemedDialog dlg = new ThemedDialog(activity, R.style.custom_dialog_style);
        dlg.setContentView(R.layout.dlg_file_menu);
        dlg.setTitle("?");
        ThemeUtils.setDialogTitleStyle(dlg);
        dlg.setCancelable(true);


        // Directories cannot be viewed or shared, so those buttons and their separator lines are
        // removed.
        if (f.isDirectory()) {
            dlg.findViewById(R.id.view_btn).setVisibility(View.GONE);
            dlg.findViewById(R.id.view_btn_sepln).setVisibility(View.GONE);
            dlg.findViewById(R.id.share_btn).setVisibility(View.GONE);
            dlg.findViewById(R.id.share_btn_sepln).setVisibility(View.GONE);

        } else {
            String thisFileName = f.getName();
            // The extension is everything after the last dot. With no dot, lastIndexOf gives -1,
            // so the whole name is used: "README" yields "README", which matches no viewer.
            String ext = thisFileName.substring(thisFileName.lastIndexOf(".") + 1, thisFileName.length());

            // The test is case-insensitive and checks the end of the extension, so "Notes.TXT"
            // also opens the text viewer.
            if (ext.toLowerCase().endsWith("html") || ext.toLowerCase().endsWith("txt")) {
                dlg.findViewById(R.id.view_btn).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, ActHtmlViewer.class);
                                intent.putExtra("fp", f.getPath());
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(intent);
                                dlg.dismiss();
                            }
                        });
            } else if (ext.toLowerCase().endsWith("jpg") || ext.toLowerCase().endsWith("jpeg") || ext.toLowerCase().endsWith("gif") ||
                    ext.toLowerCase().endsWith("png") || ext.toLowerCase().endsWith("tiff")) {
               dlg.findViewById(R.id.view_btn).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, PhotoView2Act.class);
                                intent.putExtra("ifp", f.getPath());
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(intent);
                                dlg.dismiss();
                            }
                        });
            } else {
                // Files of any other type get no view button.
                dlg.findViewById(R.id.view_btn).setVisibility(View.GONE);
                dlg.findViewById(R.id.view_btn_sepln).setVisibility(View.GONE);
            }

            dlg.findViewById(R.id.share_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Shares the file through a content URI from the FileProvider
                            // registered under the package name plus ".provider". The
                            // read-permission flag lets the receiving app open that URI. The
                            // subject combines the app name, a backup label and the current date
                            // and time.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
                                            f),
                                    "application/zip");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", f));
                            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - " + activity.getString(R.string.text_BackupC) + "  " +
                                    DateFormatter.formatDateTime(activity,Calendar.getInstance()));
                            activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.text_Send)));
                            dlg.dismiss();
                        }
                    }); }

        // Delete first asks for confirmation; the menu is closed and the result posted only from
        // DeleteConfirmCallback.
        dlg.findViewById(R.id.delete_btn).setOnClickListener(
               new DeleteFileListener(activity,f,dlg,fileDeleteResultHandlerCallback));

        dlg.findViewById(R.id.cancel_btn).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
        dlg.show();
    }


}
