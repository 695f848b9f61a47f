/*
 * Reads and writes each employee's working hours per weekday, with static methods that take a
 * Context to resolve table and column names from string resources and a DatabaseHelper2 for the
 * database. getDayPeriod and updateDayPeriod work as a pair: the first gives a day-off default
 * when no row is stored, and the second first tries an UPDATE and inserts only when nothing
 * matched. Callers never need to know whether a row exists yet. COLUMNS fixes the field order
 * shared by export and import.
 */
package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

/**
 * The working period of each employee per weekday (tbl_day_periods). The day is
 * Calendar.DAY_OF_WEEK (1 = Sunday). An employee id of -9999 means all employees.
 */
public class DayStatusQuery {

    /**
     * One array serves both exportAll and importFromStrings, so exported fields and imported
     * fields line up by position; the id column comes last.
     */
    private static final int[] COLUMNS = {R.string.tc_dp_employee_id, R.string.tc_dp_calendar_day,
            R.string.tc_dp_day_enabled, R.string.tc_dp_from_hour24, R.string.tc_dp_from_mins,
            R.string.tc_dp_to_hour24, R.string.tc_dp_to_mins, R.string.tc_rdb_id};

    public static ArrayList<ContentValues> getDayStatuses(long employeeId, Context context, DatabaseHelper2 dbHelper) {
        // The sentinel is compared exactly, and any other value, even another negative one,
        // filters by that employee id.
        if (employeeId == -9999)
            return TableRows.query(context, dbHelper, R.string.tbl_day_periods, null, null, context.getString(R.string.tc_id));
        // The id is turned into text with "" + employeeId because selection arguments are bound as
        // strings.
        return TableRows.query(context, dbHelper, R.string.tbl_day_periods,
                context.getString(R.string.tc_dp_employee_id) + " = ?", new String[]{"" + employeeId}, context.getString(R.string.tc_id));
    }

    /** The period of one employee and weekday; a day off from 0:00 to 0:00 when none is stored. */
    public static ContentValues getDayPeriod(long employeeId, int dayOfWeek, Context context, DatabaseHelper2 dbHelper) {
        // Both the employee id and the weekday must match.
        ArrayList<ContentValues> rows = TableRows.query(context, dbHelper, R.string.tbl_day_periods,
                context.getString(R.string.tc_dp_employee_id) + " = ? AND " + context.getString(R.string.tc_dp_calendar_day) + " = ?",
                new String[]{"" + employeeId, "" + dayOfWeek}, context.getString(R.string.tc_id));
        // If duplicate rows exist for one employee and weekday, only the first returned row is
        // used.
        if (!rows.isEmpty())
            return rows.get(0);
        // The default is not saved and has no id column. For employee 5 with nothing stored for
        // day 2, the result is enabled 0 and 0:00 to 0:00.
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.tc_dp_employee_id), employeeId);
        cv.put(context.getString(R.string.tc_dp_calendar_day), dayOfWeek);
        cv.put(context.getString(R.string.tc_dp_day_enabled), 0);
        cv.put(context.getString(R.string.tc_dp_from_hour24), 0);
        cv.put(context.getString(R.string.tc_dp_from_mins), 0);
        cv.put(context.getString(R.string.tc_dp_to_hour24), 0);
        cv.put(context.getString(R.string.tc_dp_to_mins), 0);
        return cv;
    }

    /** Stores the given values for one employee and weekday, adding the row if there is none. */
    public static void updateDayPeriod(long employeeId, int dayOfWeek, ContentValues values, Context context, DatabaseHelper2 dbHelper) {
        // update returns the number of rows changed, and every duplicate row for the pair is
        // overwritten.
        int count = dbHelper.getWritableDatabase().update(context.getString(R.string.tbl_day_periods), values,
                context.getString(R.string.tc_dp_employee_id) + " = ? AND " + context.getString(R.string.tc_dp_calendar_day) + " = ?",
                new String[]{"" + employeeId, "" + dayOfWeek});
        // Zero rows changed means none exists yet. The copy leaves the caller's values untouched,
        // and the employee and day are put in so that later updates find the new row.
        if (count == 0) {
            ContentValues cv = new ContentValues(values);
            cv.put(context.getString(R.string.tc_dp_employee_id), employeeId);
            cv.put(context.getString(R.string.tc_dp_calendar_day), dayOfWeek);
            insertDayStatus(cv, context, dbHelper);
        }
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
     */
    public static long insertDayStatus(ContentValues values, Context context, DatabaseHelper2 dbHelper) {
        return dbHelper.getWritableDatabase().insert(context.getString(R.string.tbl_day_periods), null, values);
    }

    public static void deleteForEmployee(long employeeId, Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().delete(context.getString(R.string.tbl_day_periods),
                context.getString(R.string.tc_dp_employee_id) + " = ?", new String[]{"" + employeeId});
    }

    /**
     * A null where clause removes every row of the table, for all employees.
     */
    public static void deleteAll(Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().delete(context.getString(R.string.tbl_day_periods), null, null);
    }

    public static ArrayList<String> exportAll(Context context, DatabaseHelper2 dbHelper) {
        return TableRows.export(context, dbHelper, R.string.tbl_day_periods, R.string.a19f, COLUMNS);
    }

    /**
     * The row is passed to TableRows.importRow with the same COLUMNS order that export used.
     */
    public static void importFromStrings(Context context, DatabaseHelper2 dbHelper, long id, String[] fields, boolean incrementalMode) {
        TableRows.importRow(context, dbHelper, R.string.tbl_day_periods, COLUMNS, id, fields);
    }
}
