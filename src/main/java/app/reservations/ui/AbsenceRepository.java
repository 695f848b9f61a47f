/*
 * Reads and writes employee absences in one SQLite table whose table and column names come from
 * string resources. findAbsences selects the rows that overlap a time range, getAbsences expands
 * those rows into one entry per calendar day, and isAbsentDay looks a day up in that expanded
 * list, so the three are used in that order. The remaining methods are single-statement inserts,
 * updates and deletes, plus an export and an import that share one column order.
 */
package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Employee absences (tbl_absence_cal), each from one time to another in epoch millis. An employee
 * id of -9999 means all employees.
 */
public class AbsenceRepository {

    /**
     * exportAll writes fields in this order and importFromStrings reads them back by the same
     * positions, so reordering these entries breaks the restoring of existing exports.
     */
    private static final int[] COLUMNS = {R.string.tc_absence_employee_id, R.string.tc_absence_from_ts,
            R.string.tc_absence_to_ts, R.string.tc_absence_descr, R.string.tc_rdb_id};

    /** The absences of the employee that overlap the range fromMillis..toMillis, earliest first. */
    public static ArrayList<ContentValues> findAbsences(long employeeId, long fromMillis, long toMillis, Context context, DatabaseHelper2 dbHelper) {
        // The overlap test is inclusive at both ends: an absence from 10 to 20 matches the range
        // 20 to 30, since 10 <= 30 and 20 >= 20.
        String where = context.getString(R.string.tc_absence_from_ts) + " <= ? AND " + context.getString(R.string.tc_absence_to_ts) + " >= ?";
        String[] args = new String[]{"" + toMillis, "" + fromMillis};
        // With -9999 no employee filter is added, so absences of every employee are returned.
        if (employeeId != -9999) {
            where += " AND " + context.getString(R.string.tc_absence_employee_id) + " = ?";
            args = new String[]{"" + toMillis, "" + fromMillis, "" + employeeId};
        }
        return TableRows.query(context, dbHelper, R.string.tbl_absence_cal, where, args, context.getString(R.string.tc_absence_from_ts));
    }

    /**
     * The same absences, one entry per day they cover: "y", "m" (0-based), "d", the absence "_id"
     * and its employee id.
     */
    public static ArrayList<ContentValues> getAbsences(long employeeId, long fromMillis, long toMillis, Context context, DatabaseHelper2 dbHelper) {
        ArrayList<ContentValues> days = new ArrayList<>();
        String empColumn = context.getString(R.string.tc_absence_employee_id);
        Calendar cal = Calendar.getInstance();
        for (ContentValues absence : findAbsences(employeeId, fromMillis, toMillis, context, dbHelper)) {
            long to = absence.getAsLong(context.getString(R.string.tc_absence_to_ts));
            // Starts from midnight of the absence's first day in the default time zone, so a
            // partial first day still yields an entry.
            cal.setTimeInMillis(absence.getAsLong(context.getString(R.string.tc_absence_from_ts)));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Each day whose midnight falls at or before the end gets an entry, so 14:00 Monday to
            // 09:00 Wednesday gives Monday, Tuesday and Wednesday. Days are not clipped to
            // fromMillis..toMillis.
            while (cal.getTimeInMillis() <= to) {
                ContentValues day = new ContentValues();
                day.put("y", cal.get(Calendar.YEAR));
                day.put("m", cal.get(Calendar.MONTH));
                day.put("d", cal.get(Calendar.DAY_OF_MONTH));
                day.put("_id", absence.getAsLong(context.getString(R.string.tc_id)));
                day.put(empColumn, absence.getAsLong(empColumn));
                days.add(day);
                // Adding to DAY_OF_MONTH rolls over into the next month and year, e.g. from 31
                // January to 1 February.
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return days;
    }

    /** True when the list from getAbsences has an entry for the employee on that day (month 0-based). */
    public static boolean isAbsentDay(Context context, ArrayList<ContentValues> absences, long employeeId, int year, int month, int day) {
        if (absences == null)
            return false;
        String empColumn = context.getString(R.string.tc_absence_employee_id);
        for (ContentValues a : absences) {
            // Matches the exact employee id only, so an entry stored with -9999 does not match any
            // other id here.
            if (a.getAsLong(empColumn) == employeeId && a.getAsInteger("y") == year
                    && a.getAsInteger("m") == month && a.getAsInteger("d") == day)
                return true;
        }
        return false;
    }

    /** One absence row, or null when there is none with that id. */
    public static ContentValues loadAbsence(long absenceId, Context context, DatabaseHelper2 dbHelper) {
        return TableRows.queryById(context, dbHelper, R.string.tbl_absence_cal, absenceId);
    }

    public static long insertAbsence(ContentValues values, Context context, DatabaseHelper2 dbHelper) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return dbHelper.getWritableDatabase().insert(context.getString(R.string.tbl_absence_cal), null, values);
    }

    public static void updateAbsence(long absenceId, ContentValues values, Context context, DatabaseHelper2 dbHelper) {
        // Matches on the literal _id column, not on the tc_id resource name.
        dbHelper.getWritableDatabase().update(context.getString(R.string.tbl_absence_cal), values, "_id = ?", new String[]{"" + absenceId});
    }

    public static void deleteAbsence(long absenceId, Context context, DatabaseHelper2 dbHelper) {
        dbHelper.getWritableDatabase().delete(context.getString(R.string.tbl_absence_cal), "_id = ?", new String[]{"" + absenceId});
    }

    public static void deleteByEmployee(long employeeId, Context context, DatabaseHelper2 dbHelper) {
        // Removes only the rows stored with exactly this employee id.
        dbHelper.getWritableDatabase().delete(context.getString(R.string.tbl_absence_cal),
                context.getString(R.string.tc_absence_employee_id) + " = ?", new String[]{"" + employeeId});
    }

    public static void deleteAll(Context context, DatabaseHelper2 dbHelper) {
        // A null where clause deletes every absence.
        dbHelper.getWritableDatabase().delete(context.getString(R.string.tbl_absence_cal), null, null);
    }

    public static ArrayList<String> exportAll(Context context, DatabaseHelper2 dbHelper) {
        return TableRows.export(context, dbHelper, R.string.tbl_absence_cal, R.string.a20f, COLUMNS);
    }

    public static void importFromStrings(Context context, DatabaseHelper2 dbHelper, long id, String[] fields, boolean incrementalMode) {
        TableRows.importRow(context, dbHelper, R.string.tbl_absence_cal, COLUMNS, id, fields);
    }
}
