/*
 * Loads the photo record for the "id" extra and closes immediately if there is none. Otherwise it
 * builds the file path from "pfd" and the record's file name, shows the title and description, and
 * loads the image. photoId, photoDir and fileName are shared by the click handlers and the delete
 * callback. A successful description edit reloads the texts from the database, and a confirmed
 * delete removes the thumbnail and the record before returning RESULT_OK.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.FileActions;
import app.reservations.ui.PhotoDao;
import app.reservations.ui.PhotoManager;
import app.reservations.ui.ThemeUtils;

/**
 * Shows one customer photo ("id": photo record id, "pfd": photo directory, "cn": customer name)
 * with its title and description. Edit opens EditDescrTextAct on the photo record; File opens the
 * file menu (view full size, share, delete). Deleting the file also deletes its thumbnail and
 * record and closes the screen.
 */
public class PhotoViewAct extends Activity {
    /**
     * Separates the description editor's result from any other activity result.
     */
    private static final int EDIT_DESCR_REQUEST = 21093;
    private DatabaseHelper2 dbHelper;
    private long photoId;
    private String photoDir;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_view_act);
        dbHelper = new DatabaseHelper2(getApplicationContext());
        // A missing extra gives -1, which is passed to findPhoto as is.
        photoId = getIntent().getLongExtra("id", -1);
        photoDir = getIntent().getStringExtra("pfd");
        final String customerName = getIntent().getStringExtra("cn");
        ((TextView) findViewById(R.id.hdr_label)).setText(customerName);

        ContentValues photo = PhotoDao.findPhoto(photoId, this, dbHelper);
        if (photo == null) {
            finish();
            // Returning here skips the listeners and the image load, which would otherwise use a
            // null fileName.
            return;
        }
        fileName = photo.getAsString(getString(R.string.tc_cuphoto_fname));
        showDescr(photo);
        PhotoManager.loadImage(this, photoDir + "/" + fileName, (ImageView) findViewById(R.id.photo_iv),
                findViewById(R.id.photo_progress));

        findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoViewAct.this, EditDescrTextAct.class);
                intent.putExtra("tl", customerName);
                intent.putExtra("rid", photoId);
                // The table and the two column names tell the editor which record and which fields
                // to write.
                intent.putExtra("tn", getString(R.string.db_tbl_cuphoto));
                intent.putExtra("dcn1", getString(R.string.tc_cuphoto_title));
                intent.putExtra("dcn2", getString(R.string.tc_cuphoto_descr));
                startActivityForResult(intent, EDIT_DESCR_REQUEST);
            }
        });
        findViewById(R.id.file_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fileDeleteCallback is a field initialised at construction, so it is set before
                // onCreate runs.
                FileActions.showFileMenu(PhotoViewAct.this, new File(photoDir + "/" + fileName), fileDeleteCallback);
            }
        });
    }

    /** arg1 is 1 when the file was deleted, 0 when the deletion was cancelled. */
    private final Handler.Callback fileDeleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any arg1 other than 1 leaves the screen open.
            if (msg.arg1 != 1) return false;
            // The thumbnail shares the directory and carries a "t" prefix, so "a.jpg" has the
            // thumbnail "ta.jpg"; the boolean result of delete is ignored.
            new File(photoDir + "/t" + fileName).delete();
            PhotoDao.deletePhoto(photoId, PhotoViewAct.this, dbHelper);
            // RESULT_OK tells the caller the photo is gone.
            setResult(RESULT_OK);
            finish();
            return true;
        }
    };

    private void showDescr(ContentValues photo) {
        ((TextView) findViewById(R.id.title_tv)).setText(photo.getAsString(getString(R.string.tc_cuphoto_title)));
        ((TextView) findViewById(R.id.descr_tv)).setText(photo.getAsString(getString(R.string.tc_cuphoto_descr)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_DESCR_REQUEST && resultCode == RESULT_OK) {
            // The texts are re-read from the database, not from the returned intent.
            ContentValues photo = PhotoDao.findPhoto(photoId, this, dbHelper);
            if (photo != null) showDescr(photo);
        }
    }

    @Override
    protected void onDestroy() {
        // The helper created in onCreate is closed here, and the null check covers an onCreate
        // that never reached its creation.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }
}
