package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * To-do tasks (db_tbl_todotask). A task with a reservation id and no sub-item stands for that
 * reservation; the to-do screen keeps those rows in step with the reservations (prepareTasks,
 * loadRowMap, updateTask/insertTask with rdb id 9, finishSync).
 */
public class TodoTaskDao {

    private static final int[] COLUMNS = {R.string.tc_todotask_due_ts, R.string.tc_todotask_rsv_id,
            R.string.tc_todotask_subitem_id, R.string.tc_todotask_subitem_type, R.string.tc_todotask_done,
            R.string.tc_todotask_done_ts, R.string.tc_todotask_title, R.string.tc_todotask_desc,
            R.string.tc_todotask_progress, R.string.tc_create_ts, R.string.tc_rdb_id, R.string.tc_todotask_reminder_mode};

    /** One task row, or null when there is none with that id. */
    public static ContentValues getValuesById(long taskId, Context context, DatabaseHelper2 dbHelper) {
        return TableRows.queryById(context, dbHelper, R.string.db_tbl_todotask, taskId);
    }

    /** Every task, by due time. */
    public static ArrayList<EmployeeRecord> getAllTasks(Context context, DatabaseHelper2 dbHelper) {
        ArrayList<EmployeeRecord> tasks = new ArrayList<>();
        for (ContentValues row : TableRows.query(context, dbHelper, R.string.db_tbl_todotask, null, null,
                context.getString(R.string.tc_todotask_due_ts))) {
            tasks.add(new EmployeeRecord(row.getAsLong(context.getString(R.string.tc_id)), row));
        }
        return tasks;
    }

    /**
     * The reminder rows (type 3) of the open tasks whose reminder mode is set and whose reminder
     * time, counted from the due time, is still ahead.
     */
    public static ArrayList<ContentValues> listTasks(Context context, DatabaseHelper2 dbHelper) {
        ArrayList<ContentValues> reminders = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (ContentValues task : TableRows.query(context, dbHelper, R.string.db_tbl_todotask,
                context.getString(R.string.tc_todotask_reminder_mode) + " != -1 AND "
                        + context.getString(R.string.tc_todotask_done_ts) + " = -1", null, null)) {
            long ts = ReminderCalculator.calculateReminderTime(
                    task.getAsInteger(context.getString(R.string.tc_todotask_reminder_mode)),
                    task.getAsLong(context.getString(R.string.tc_todotask_due_ts)));
            if (ts > now + 1000) {
                ContentValues cv = new ContentValues();
                cv.put(context.getString(R.string.tc_rmd_parent_id), task.getAsLong(context.getString(R.string.tc_id)));
                cv.put(context.getString(R.string.tc_rmd_type), 3);
                cv.put(context.getString(R.string.tc_rmd_ts), ts);
                cv.put(context.getString(R.string.tc_rmd_lastfired_ts), 0L);
                reminders.add(cv);
            }
        }
        return reminders;
    }

    public static long insertTask(ContentValues values, Context context, DatabaseHelper2 dbHelper) {
        return dbHelper.getWritableDatabase().insert(context.getString(R.string.db_tbl_todotask), null, values);
    }

    public static void updateTask(long taskId, ContentValues values, Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().update(context.getString(R.string.db_tbl_todotask), values, "_id = ?", new String[]{"" + taskId});
    }

    public static void delete(long taskId, Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().delete(context.getString(R.string.db_tbl_todotask), "_id = ?", new String[]{"" + taskId});
    }

    private static String reservationRows(Context context) {
        return context.getString(R.string.tc_todotask_rsv_id) + " != -1 AND " + context.getString(R.string.tc_todotask_subitem_id) + " = -1";
    }

    /** Marks the reservation rows (rdb id -1) before they are matched with the reservations. */
    public static void prepareTasks(Context context, DatabaseHelper2 dbHelper) {
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.tc_rdb_id), -1);
        dbHelper.getWritableDatabase().update(context.getString(R.string.db_tbl_todotask), cv, reservationRows(context), null);
    }

    /** Reservation id to {task row id, due time} of the reservation rows. */
    public static HashMap<Long, long[]> loadRowMap(Context context, DatabaseHelper2 dbHelper) {
        HashMap<Long, long[]> map = new HashMap<>();
        for (ContentValues row : TableRows.query(context, dbHelper, R.string.db_tbl_todotask, reservationRows(context), null, null)) {
            map.put(row.getAsLong(context.getString(R.string.tc_todotask_rsv_id)), new long[]{
                    row.getAsLong(context.getString(R.string.tc_id)),
                    row.getAsLong(context.getString(R.string.tc_todotask_due_ts))});
        }
        return map;
    }

    /** Deletes the reservation rows no reservation matched since prepareTasks (still rdb id -1). */
    public static void finishSync(Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().delete(context.getString(R.string.db_tbl_todotask),
                reservationRows(context) + " AND " + context.getString(R.string.tc_rdb_id) + " = -1", null);
    }

    public static void deleteAll(Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().delete(context.getString(R.string.db_tbl_todotask), null, null);
    }

    public static ArrayList<String> exportAll(Context context, DatabaseHelper2 dbHelper) {
        return TableRows.export(context, dbHelper, R.string.db_tbl_todotask, R.string.a17f, COLUMNS);
    }

    public static void importFromStrings(Context context, DatabaseHelper2 dbHelper, long id, String[] fields, boolean incrementalMode) {
        TableRows.importRow(context, dbHelper, R.string.db_tbl_todotask, COLUMNS, id, fields);
    }
}
