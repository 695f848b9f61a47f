/*
 * Copies a picked image into a configured photo directory and records it against a record id,
 * builds and caches thumbnails for a record's photos, and deletes photo files together with their
 * thumbnails. The directory is always the configured path value joined with the photo_dir resource
 * string, and each thumbnail sits beside its photo under the same name prefixed with "t". Instance
 * methods use the activity and database helper passed to the constructor, while the static helpers
 * take them as arguments. Bitmaps are decoded in two passes, bounds first and then subsampled
 * pixels, before being scaled and rotated according to the file's EXIF orientation. During
 * thumbnail loading, view changes go through a supplied Handler, while decoding and file writes
 * run on the caller's thread.
 */
package app.reservations.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gmin.app.reservations.hr3.free.PhotoViewAct;
import gmin.app.reservations.hr3.free.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import widget.PhotoThumbView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoManager {

    /**
     * Database helper handed to PhotoDao for every lookup, insert and delete made by the instance
     * methods.
     */
    DatabaseHelper2 dbHelper;
    /**
     * Supplies resources, the content resolver, config values and the photo_list view, and is the
     * activity that receives the photo viewer's result.
     */
    Activity activity;

    /**
     * Compared with decodeScaledBitmap's scaleMode argument; when they match, height is scaled by
     * the width factor so the aspect ratio is kept. Callers here always pass this field itself, so
     * they always get that uniform mode.
     */
    public static int scaleMode = 1;

    public PhotoManager (Activity activity, DatabaseHelper2 dbHelper) {
        this.activity = activity;
        this.dbHelper = dbHelper;
    }

    /**
     * Works on options already filled by a bounds-only decode. The factor doubles while half the
     * source size divided by it still meets both requested sizes, so the decoded image stays at
     * least as large as requested on both sides. Example: 4000x3000 to 200x150 gives halves of
     * 2000x1500; the factor goes 1, 2, 4, 8, 16 and stops when 2000/16=125 falls under 200, so 16
     * is returned and the image decodes near 250x187.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // An image already within the requested size on both sides keeps factor 1, since
        // subsampling would only shrink it further.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the file path of the MediaStore external image with the highest _ID, taken as the
     * newest one, or null when the query yields no cursor or no rows.
     */
    private String queryLatestImagePath() {

        String[] filePathColumn = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, null, null, filePathColumn[0] + " DESC");
        if (cursor != null && cursor.moveToFirst()) {

            int photoId = cursor.getInt(cursor.getColumnIndex( filePathColumn[0] ));
            String photoPath = cursor.getString(cursor.getColumnIndex( filePathColumn[1] ));

            // The cursor is closed on both branches before returning.
            cursor.close();
            return photoPath;
        } else {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;

        }


    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees for Matrix.postRotate. Only the plain 90,
     * 180 and 270 rotations are recognised; normal, mirrored or missing orientations, and any read
     * error, give 0.
     */
    private static int getExifRotation(String path) {
        int rotationAngle = 0;

        try {
            File imageFile = new File(path);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rotationAngle;
    }


    /**
     * Returns a bitmap sized for destWidth by destHeight and rotated upright, or null if the file
     * can't be decoded or every createBitmap attempt fails. Passing -1 for destWidth skips both
     * subsampling and scaling and leaves only the EXIF rotation; loadThumbnails does this for
     * thumbnails already on disk.
     */
    public static Bitmap decodeScaledBitmap (String photoPath, int destWidth, int destHeight, int scaleMode) {
        Bitmap scaledBitmap = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 565 instead of 8888
        // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth and
        // outHeight, which calculateInSampleSize reads.
        BitmapFactory.decodeFile(photoPath, options);
        // Calculate inSampleSize
        if (destWidth == -1 || destWidth == -1) {
            options.inSampleSize = 1;
        } else {
            // The subsample factor is a power of two, so the decoded bitmap is only roughly near
            // the target; the matrix below does the exact scaling.
            options.inSampleSize = PhotoManager.calculateInSampleSize(options, destWidth * 1, destHeight * 1);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Original bitmap
        Bitmap originalBitmap = BitmapFactory.decodeFile(photoPath, options);

        // decodeFile gives null for a missing or undecodable file, and returning null here lets
        // loadThumbnails skip that entry.
        if (originalBitmap == null)
            return null;

        int originalBitmapWidth = originalBitmap.getWidth();
        int originalBitmapHeight = originalBitmap.getHeight();

        float scaleWidth;
        float scaleHeight;

        if (destWidth == -1) {
            scaleWidth = 1f;
            scaleHeight = 1f;
        } else {
            scaleWidth = ((float) destWidth / originalBitmapWidth);
            // Example: a 250x187 decode with destWidth 200 gives scaleWidth 0.8; in uniform mode
            // the height is also multiplied by 0.8, to about 150, whatever destHeight is. In the
            // other mode each axis is stretched to its own target independently.
            if (scaleMode == PhotoManager.scaleMode) {
                scaleHeight = scaleWidth;
            } else {
                scaleHeight = ((float) destHeight / originalBitmapHeight);
            }
        }

        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        if (destWidth != -1) {
            matrix.postScale(scaleWidth, scaleHeight);
        }
        // rotate the Bitmap
        matrix.postRotate(getExifRotation(photoPath));
        // recreate the new Bitmap, shrinking the source area on failure
        boolean success = false;
        // Up to four attempts. After an exception or OutOfMemoryError the source rectangle shrinks
        // to 75% per side from the top-left corner while the matrix stays the same, so later
        // results cover only part of the picture. Example: 4000x3000 becomes 3000x2250, then
        // 2250x1687, then 1687x1265. If all four fail, scaledBitmap stays null.
        for (int i = 0; i < 4; i ++) {
            try {
                scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmapWidth, originalBitmapHeight, matrix, false);
                success = true;
            } catch (Exception | OutOfMemoryError e) {
                originalBitmapWidth = (int) (originalBitmapWidth * 0.75);
                originalBitmapHeight = (int) (originalBitmapHeight * 0.75);
            }
            if (success == true) {
                break;
            }
        }


        return scaledBitmap;
    }


    /**
     * Loads the file into the view through Picasso, sized to the view's bounds by fit(), and
     * bypasses the memory cache for both reading and storing. The wait view is hidden in both
     * callbacks, so it goes away whether or not the load succeeds.
     */
    public static void loadImage(Context ctx, String photoPath, ImageView photoImageView, final View pleaseWaitLayout) {
        Picasso.with(ctx)
                .load("file:///" + photoPath)
                .fit()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(photoImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        pleaseWaitLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        pleaseWaitLayout.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Deletes every photo file, and its "t"-prefixed thumbnail, for the photos PhotoDao.findPhotos
     * returns for recordId. Database rows are left untouched, and nothing happens when the
     * configured path is null or empty.
     */
    public static void deletePhotoFiles(long recordId, Activity activity_, DatabaseHelper2 dbHelper_) {
        // get photo dir pathname
        ConfigDatabaseSetup cfgDbSetup = new ConfigDatabaseSetup(activity_);
        String profilePathname = ConfigDatabaseSetup.readConfigValues(activity_).getAsString(
                activity_.getResources().getString(R.string.app_cfg_param_bcp_path));
        if (profilePathname == null) return;
        if (profilePathname.equals("")) return;
        String photoPathname = profilePathname + "/" + activity_.getResources().getString(R.string.photo_dir);

        // get photo filename
        ArrayList<EmployeeRecord> photosList = PhotoDao.findPhotos(recordId, activity_, dbHelper_);
        if (photosList == null) return;
        // The results of delete are ignored, so a missing photo or thumbnail doesn't stop the loop
        // from handling the remaining records.
        for (EmployeeRecord photorec : photosList) {
            String photoFileName = photorec.getValues().getAsString(activity_.getResources().getString(R.string.tc_cuphoto_fname));
            // get file, if any
            File file = new File(photoPathname + "/" + photoFileName);
            // and delete
            try {
                file.delete();
            } catch (Exception e) {
            }
            // thumb
            String tpath = photoPathname + "/t" + photoFileName;
            File f = new File(tpath);
            try {
                f.delete();
            } catch (Exception ex) {
            }
        }
    }
    /**
     * Does the same as deletePhotoFiles for the single photo that PhotoDao.findPhoto returns for
     * recordId, and returns quietly when no record is found.
     */
    public static void deletePhotoFile(long recordId, Activity activity_, DatabaseHelper2 dbHelper_) {
        // get photo dir pathname
        ConfigDatabaseSetup cfgDbSetup = new ConfigDatabaseSetup(activity_);
        String profilePathname = ConfigDatabaseSetup.readConfigValues(activity_).getAsString(
                activity_.getResources().getString(R.string.app_cfg_param_bcp_path));
        if (profilePathname == null) return;
        if (profilePathname.equals("")) return;
        String photoPathname = profilePathname + "/" + activity_.getResources().getString(R.string.photo_dir);

        // get photo filename
        ContentValues photorec = PhotoDao.findPhoto(recordId, activity_, dbHelper_);
        if (photorec == null) return;
        String photoFileName = photorec.getAsString(activity_.getResources().getString(R.string.tc_cuphoto_fname));
        // get file, if any
        File file = new File(photoPathname + "/" + photoFileName);
        // and delete
        try {
            file.delete();
        } catch (Exception e) {
        }
        // thumb
        String tpath = photoPathname + "/t" + photoFileName;
        File f = new File(tpath);
        try {
            f.delete();
        } catch (Exception ex) {
        }
    }



    /**
     * Moves an image into the photo directory and, only after the copy finishes, inserts a row
     * linking recordId to the file name; any failure before that returns without a row. The copy
     * keeps the source's file name, so an existing file of that name in the directory is
     * overwritten.
     */
    public void addPhoto (Context ctx, long recordId, String photoPath) {
        String sourceUriString = null;
        String photoFileDirPath = null;
        String photoFileName = null;

        // Before API 23, photoPath isn't used as the source and the newest MediaStore image is
        // copied instead. From 23 on, photoPath itself is the source.
        if (Build.VERSION.SDK_INT < 23) {
            sourceUriString = queryLatestImagePath();
        } else {
            sourceUriString = photoPath;
        }
        if (sourceUriString == null) return;
        if (sourceUriString.equals("")) return;

        try {
            File file = new File(sourceUriString);
            photoFileName = file.getName();
            String pathWithoutFileName = file.getAbsolutePath().replace(file.getName(), "");
        } catch (Exception ex) {
            return;
        }

        // destination dir:
        ConfigDatabaseSetup cfgDbSetup = new ConfigDatabaseSetup(activity);
        String profilePathname = ConfigDatabaseSetup.readConfigValues(activity).getAsString(
                activity.getResources().getString(R.string.app_cfg_param_bcp_path));
        if (profilePathname == null) return;
        if (profilePathname.equals("")) return;
        photoFileDirPath = profilePathname + "/" + activity.getResources().getString(R.string.photo_dir);

        // copy file, using streams:
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buf = new byte[1024];

            // create dir if necessary
            File dir = new File(photoFileDirPath);
            if(!dir.exists())
            {
                // mkdirs also creates any missing parent directories of the configured path.
                dir.mkdirs();
            }
            in = new FileInputStream(sourceUriString);
            out = new FileOutputStream(photoFileDirPath + "/" + photoFileName);
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while (true) {
                int len = in.read(buf);
                if (len == -1) break;
                out.write(buf, 0, len);
            }

            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

            // if success, delete file:
            File sourceFile = new File(sourceUriString);
            // The source is deleted only once both streams are closed, so a failed copy leaves it
            // in place.
            sourceFile.delete();

        } catch (Exception e) {
            // Each close is wrapped separately so that a failure on one doesn't skip the other.
            try { if (in != null) in.close(); } catch (Exception ex) { }
            try { if (out != null) out.close(); } catch (Exception ex) { }
            return;
        }

        // insert db record
        ContentValues cv = new ContentValues();
        cv.put(activity.getResources().getString(R.string.tc_cuphoto_cuId), recordId);
        cv.put(activity.getResources().getString(R.string.tc_cuphoto_fname), photoFileName);

        PhotoDao.insertPhoto (cv, activity, dbHelper);

        // delete local photo tmp file
        File srcFile = new File(photoPath);
        // photoPath is deleted as well. From API 23 this is the same file already removed above;
        // on older versions it is a different file from the MediaStore source.
        srcFile.delete();

    }


    /**
     * Rebuilds the row of thumbnail views for caseId. The clear and each addView are posted to
     * handler, and because posts run in order, the clear comes before the new views. An early
     * return after the clear leaves the list empty.
     */
    public void loadThumbnails (Handler handler, ProgressDialog pleaseWait, final LinearLayout photoList, final long caseId, final String caseName) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                photoList.removeAllViews();
            }
        });


        // get photo dir pathname
        ConfigDatabaseSetup cfgDbSetup = new ConfigDatabaseSetup(activity);
        String profilePathname = ConfigDatabaseSetup.readConfigValues(activity).getAsString(
                activity.getResources().getString(R.string.app_cfg_param_bcp_path));
        if (profilePathname == null) return;
        if (profilePathname.equals("")) return;
        String photoPathname = profilePathname + "/" + activity.getResources().getString(R.string.photo_dir);
        String photoFileName = null;

        // get photo filename
        ArrayList<EmployeeRecord> photosList = PhotoDao.findPhotos(caseId, activity, dbHelper);
        if (photosList == null) {
            return;
        }

        for (EmployeeRecord photorec : photosList) {

            photoFileName = photorec.getValues().getAsString(activity.getResources().getString(R.string.tc_cuphoto_fname));

            // get file, if any
            File file = new File(photoPathname + "/" + photoFileName);

            // check if thumb exists
            // if not, create thumb
            Bitmap scaledBitmap = null;
            // The thumbnail path is the photo's name prefixed with "t" in the same directory,
            // matching the delete methods.
            final String tpath = photoPathname + "/t" + photoFileName;
            File f = new File(tpath);
            // With no thumbnail on disk, the original is decoded at thumbnail size from the
            // photoThumb_land dimensions and saved as a JPEG at quality 100, so later loads read
            // the small file. The in-memory bitmap is used for this pass even if saving fails.
            if (!f.exists()) {

                scaledBitmap = PhotoManager.decodeScaledBitmap (photoPathname + "/" + photoFileName,
                        activity.getResources().getDimensionPixelSize(R.dimen.photoThumb_landWidth), activity.getResources().getDimensionPixelSize(R.dimen.photoThumb_landHeight),
                        PhotoManager.scaleMode);



                // If decoding failed, scaledBitmap is null and the entry is skipped before any
                // thumbnail file is written. The exception from compress is swallowed here.
                if (scaledBitmap == null) continue;
                try {
                    FileOutputStream out = new FileOutputStream(f);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception ex) {
                }

            } else {

                // A saved thumbnail is already scaled, so -1 sizes skip subsampling and scaling.
                scaledBitmap = PhotoManager.decodeScaledBitmap (tpath,
                        -1, -1, PhotoManager.scaleMode);


            }


            // A thumbnail that exists but can't be decoded is skipped, and no view is added for
            // it.
            if (scaledBitmap == null) continue;

            // create thumb view
            final PhotoThumbView pv = new PhotoThumbView(activity, photorec.getId());
            pv.setImageBitmap(scaledBitmap);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.formInputEntries_marginH);
            layoutParams.rightMargin = 0;

            // Each iteration's final photorec is captured, so each view's listeners act on their
            // own record.
            pv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {

                            // The photo directory and case name go under the keys pfd and cn, and
                            // the result comes back to the activity under request code 21091.
                            Intent intent = new Intent (activity, PhotoViewAct.class);
                            intent.putExtra ("id", photorec.getId());
                            intent.putExtra ("pfd", photoPathname);
                            intent.putExtra ("cn", caseName);
                            activity.startActivityForResult(intent, 21091);

                        }
                    });

                }
            });

            pv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The long-click dialog reports the user's choice back through deleteCallback.
                    EditDeleteDialog.showEditDeleteDialog(photorec.getId(), 4, v, "Photo : " + caseName, deleteCallback);

                    return true;
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                    photoList.addView(pv, layoutParams);
                    photoList.invalidate();
                }
            });


        }


    }

    /**
     * Acts only when arg1 is delete_btn and expects msg.obj to hold the record id as a Long. The
     * order is files, then the database row, then the view, so a throw while deleting files
     * returns before the row is removed. Every path returns false.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // delete
            if (msg.arg1 == R.id.delete_btn) {
                // clean up
                ConfigDatabaseSetup cfgDbSetup = new ConfigDatabaseSetup(activity);
                String profilePathname = ConfigDatabaseSetup.readConfigValues(activity).getAsString(
                        activity.getResources().getString(R.string.app_cfg_param_bcp_path));
                if (profilePathname == null) return false;
                if (profilePathname.equals("")) return false;
                String photoPathname = profilePathname + "/" + activity.getResources().getString(R.string.photo_dir);

                // The unboxing cast throws ClassCastException for a non-Long obj and
                // NullPointerException for a null one.
                long lrecordId = (Long) msg.obj;

                // get photo filename
                ContentValues photorec = PhotoDao.findPhoto(lrecordId, activity, dbHelper);
                if (photorec == null) return false;
                String photoFileName = photorec.getAsString(activity.getResources().getString(R.string.tc_cuphoto_fname));

                // get file, if any
                try {
                    // The thumbnail is deleted only if it exists; the result of deleting the photo
                    // file itself is ignored.
                    File file = new File(photoPathname + "/" + photoFileName);
                    file.delete();
                    // thumb
                    if (new File(photoPathname + "/t" + photoFileName).exists())
                        new File(photoPathname + "/t" + photoFileName).delete();
                } catch (Exception ex) {
                    return false;
                }

                // delete rec
                PhotoDao.deletePhoto(lrecordId, activity, dbHelper);

                // remove view
                boolean viewFound = false;
                int viewIdx = 0;
                // Searches the activity's photo_list by view id, skips children that aren't
                // PhotoThumbView, and stops at the first one whose recordId matches. Removal
                // happens after the loop, so child indexes don't shift during the search.
                for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.photo_list)).getChildCount(); i++) {
                    if (!(((LinearLayout) activity.findViewById(R.id.photo_list)).getChildAt(i) instanceof PhotoThumbView)) continue;
                    PhotoThumbView view = (PhotoThumbView) ((LinearLayout) activity.findViewById(R.id.photo_list)).getChildAt(i);
                    if (view.recordId == lrecordId) {
                        viewFound = true;
                        viewIdx = i;
                        break;
                    }
                }
                if (viewFound == true)
                    ((LinearLayout) activity.findViewById(R.id.photo_list)).removeViewAt(viewIdx);

            }

            return false;
        }
    };

}
