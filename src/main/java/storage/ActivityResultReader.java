package storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.reservations.ui.ConfigDatabaseSetup;
import gmin.app.reservations.hr3.free.R;

/**
 * Storage access for the report and backup files. The files live under the configured backup
 * path (bcp_path). When that folder can't be written, requestGrant lets the user pick a folder
 * (the result comes back with request code 17032); readResult keeps that grant, and the caller
 * then relocates the backup path into the app's own files folder.
 */
public class ActivityResultReader {

    public static final int REQUEST_CODE = 17032;

    private Uri selectedTree;

    /** True when the backup folder can be written, or a picked folder grant is held. */
    public boolean isGranted(Context ctx) {
        String path = ConfigDatabaseSetup.lookupConfigValue(ctx, ctx.getString(R.string.app_cfg_param_bcp_path));
        if (path != null) {
            File dir = new File(path);
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) return true;
        }
        for (UriPermission p : ctx.getContentResolver().getPersistedUriPermissions()) {
            if (p.isWritePermission()) return true;
        }
        return false;
    }

    /** Asks the user for a folder; the answer arrives in onActivityResult as request 17032. */
    public void requestGrant(Activity act) {
        Intent it = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        act.startActivityForResult(it, REQUEST_CODE);
    }

    /** Takes the folder grant handed back with the result of requestGrant. */
    public void readResult(Activity act, Intent data) {
        if (data == null || data.getData() == null) return;
        selectedTree = data.getData();
        try {
            act.getContentResolver().takePersistableUriPermission(selectedTree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
        }
    }

    /** Stores the folder read by readResult; false when there was none. */
    public boolean storeSelectedPath(Context ctx) {
        if (selectedTree == null) return false;
        return ctx.getSharedPreferences(ctx.getPackageName(), 0).edit()
                .putString(ctx.getString(R.string.appShPref_safTreeUri), selectedTree.toString()).commit();
    }

    /** A content Uri for a file of the backup tree, shared through the app's FileProvider. */
    public Uri getFileUri(Context ctx, String dir, String name) {
        return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", new File(dir, name));
    }
}
