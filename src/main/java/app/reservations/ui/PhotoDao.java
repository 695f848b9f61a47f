package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

/**
 * Customer photos (db_tbl_cuphoto): the customer id, the file name under the photo directory, a
 * title and a description. Photos taken before a new customer is first saved have customer id -1.
 */
public class PhotoDao {

    private static final int[] COLUMNS = {R.string.tc_cuphoto_cuId, R.string.tc_cuphoto_fname,
            R.string.tc_cuphoto_title, R.string.tc_cuphoto_descr, R.string.tc_rdb_id};

    /** The photos of one customer, oldest first, or null when there are none. */
    public static ArrayList<EmployeeRecord> findPhotos(long customerId, Context context, DatabaseHelper2 dbHelper) {
        ArrayList<EmployeeRecord> photos = new ArrayList<>();
        for (ContentValues row : TableRows.query(context, dbHelper, R.string.db_tbl_cuphoto,
                context.getString(R.string.tc_cuphoto_cuId) + " = ?", new String[]{"" + customerId}, context.getString(R.string.tc_id))) {
            photos.add(new EmployeeRecord(row.getAsLong(context.getString(R.string.tc_id)), row));
        }
        return photos.isEmpty() ? null : photos;
    }

    /** One photo row, or null when there is none with that id. */
    public static ContentValues findPhoto(long photoId, Context context, DatabaseHelper2 dbHelper) {
        return TableRows.queryById(context, dbHelper, R.string.db_tbl_cuphoto, photoId);
    }

    public static long insertPhoto(ContentValues values, Context context, DatabaseHelper2 dbHelper) {
        return dbHelper.getWritableDatabase().insert(context.getString(R.string.db_tbl_cuphoto), null, values);
    }

    public static void updatePhoto(long photoId, ContentValues values, Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().update(context.getString(R.string.db_tbl_cuphoto), values, "_id = ?", new String[]{"" + photoId});
    }

    public static void deletePhoto(long photoId, Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().delete(context.getString(R.string.db_tbl_cuphoto), "_id = ?", new String[]{"" + photoId});
    }

    /** Gives the photos taken for a not yet saved customer (id -1) to the newly saved customer. */
    public static void createForUser(long customerId, Context context, DatabaseHelper2 dbHelper) {
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.tc_cuphoto_cuId), customerId);
        dbHelper.getWritableDatabase().update(context.getString(R.string.db_tbl_cuphoto), cv,
                context.getString(R.string.tc_cuphoto_cuId) + " = ?", new String[]{"" + context.getResources().getInteger(R.integer.UNKNOWN_ID)});
    }

    /** Deletes the photo files and rows of a customer. */
    public static void deleteForUser(long customerId, Activity activity, DatabaseHelper2 dbHelper) {
        PhotoManager.deletePhotoFiles(customerId, activity, dbHelper);
        dbHelper.getWritableDatabase().delete(activity.getString(R.string.db_tbl_cuphoto),
                activity.getString(R.string.tc_cuphoto_cuId) + " = ?", new String[]{"" + customerId});
    }

    public static void deleteAll(Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().delete(context.getString(R.string.db_tbl_cuphoto), null, null);
    }

    public static ArrayList<String> exportAll(Context context, DatabaseHelper2 dbHelper) {
        return TableRows.export(context, dbHelper, R.string.db_tbl_cuphoto, R.string.a16f, COLUMNS);
    }

    public static void importFromStrings(Context context, DatabaseHelper2 dbHelper, long id, String[] fields, boolean incrementalMode) {
        TableRows.importRow(context, dbHelper, R.string.db_tbl_cuphoto, COLUMNS, id, fields);
    }
}
