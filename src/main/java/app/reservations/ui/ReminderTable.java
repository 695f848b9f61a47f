/*
 * Accesses the reminder table, where each row carries a parent id, a type, a due timestamp and the
 * timestamp it last fired. getReminders selects rows by a mode relative to the current time and
 * returns them ordered by due time. insert and updateById write rows, and deleteExpired prunes the
 * table. A reminder counts as not yet fired while its last-fired timestamp is below its due
 * timestamp, and both filtered modes and the delete depend on that comparison.
 */
package app.reservations.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

@SuppressLint("Range")
public class ReminderTable {

    public static void deleteExpired(Context context, DatabaseHelper dbHelper) {
        String cTable = context.getString(R.string.tbl_reminder);

        // Deletes every row except those whose due time is already past and whose last-fired time
        // is below the due time. With now = 10,000, a row with ts 9,000 and last-fired 0 stays,
        // while a row with ts 12,000, or one with last-fired 9,000, is deleted.
        String queryString = "NOT( " + context.getString(R.string.tc_rmd_ts) + " < ? and (" +
                context.getString(R.string.tc_rmd_lastfired_ts) + " < " + context.getString(R.string.tc_rmd_ts) + " )"
                + ")";
        String[] selectionArgs = {"" + System.currentTimeMillis(), };
        dbHelper.getWritableDatabase().delete(cTable, queryString, selectionArgs);
    }

    /**
     * Returns an empty list, never null, when nothing matches; any mode other than 0 or 1 applies
     * no filter and returns all rows.
     */
    public static ArrayList<EmployeeRecord> getReminders(Context context, DatabaseHelper dbHelper,
                                                         int mode/*0-due, 1-upcoming, other-all*/) {
        ArrayList<EmployeeRecord> response = new ArrayList<EmployeeRecord>();

        String cTable = context.getString(R.string.tbl_reminder);
        String[] pCols = {"*"};

        String queryString = null;
        String[] selectionArgs = null;
        context.getString(R.string.tc_rmd_ts);
        if (mode == 0) { //due and not fired - TS > 0 && TS <= CURRENT_TIME + 1s AND last_fired_ts < TS
            queryString = context.getString(R.string.tc_rmd_ts) + " > 0 and " + context.getString(R.string.tc_rmd_ts) +
                    " <= ? and " + context.getString(R.string.tc_rmd_lastfired_ts) + " < " + context.getString(R.string.tc_rmd_ts);
            // The one-second margin makes a reminder due slightly early: with now = 10,000, a ts
            // of 10,900 counts as due in mode 0 and is excluded from mode 1.
            selectionArgs = new String[]{"" + (System.currentTimeMillis() + 1000), };
        } else if (mode == 1) { //upcoming - TS > CURRENT_TIME + 1s AND last_fired_ts < TS
            queryString = context.getString(R.string.tc_rmd_ts) + " > ? and " + context.getString(R.string.tc_rmd_lastfired_ts) +
                    " < " + context.getString(R.string.tc_rmd_ts);
            selectionArgs = new String[]{"" + (System.currentTimeMillis() + 1000), };
        }
        String orderBy = context.getString(R.string.tc_rmd_ts) + " ASC";

        Cursor cursor = dbHelper.getWritableDatabase().query(cTable, pCols,
                queryString, selectionArgs, null,null,orderBy,null);

        if (cursor != null) {
            if ( cursor.moveToFirst() ) {
                int i=0;
                do {
                    Long pid = new Long(cursor.getLong(cursor.getColumnIndex(context.getString(R.string.tc_id))));
                    ContentValues cv = new ContentValues();

                    cv.put(context.getString(R.string.tc_rmd_parent_id), cursor.getLong(cursor.getColumnIndex(context.getString(R.string.tc_rmd_parent_id))));
                    cv.put(context.getString(R.string.tc_rmd_type),cursor.getInt(cursor.getColumnIndex(context.getString(R.string.tc_rmd_type))));
                    cv.put(context.getString(R.string.tc_rmd_ts), cursor.getLong(cursor.getColumnIndex(context.getString(R.string.tc_rmd_ts))));
                    cv.put(context.getString(R.string.tc_rmd_lastfired_ts), cursor.getLong(cursor.getColumnIndex(context.getString(R.string.tc_rmd_lastfired_ts))));

                    // The row id becomes the record id, and the four columns go into its values
                    // under their column names.
                    EmployeeRecord newRecord = new EmployeeRecord(pid, cv);
                    response.add(i++, newRecord);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) cursor.close();
        return response;
    }

    public static long insert(ContentValues values, Context context, DatabaseHelper dbHelper) {
        String cTable = context.getString(R.string.tbl_reminder);

        long result = dbHelper.getWritableDatabase().insertOrThrow(cTable, null, values);

        return result;
    }

    public static void createTable(Context context, DatabaseHelper dbHelper) {
    }

    public static boolean updateById(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        String cTable = context.getString(R.string.tbl_reminder);

        String whereClause = "_id = ?";
        String[] whereArgs = {"" + id};

        dbHelper.getWritableDatabase().update(cTable, values, whereClause, whereArgs);
        return true;
    }
}
