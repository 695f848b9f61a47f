/*
 * Static helpers that read and write the reservation table through DatabaseHelper2, taking every
 * table and column name from string resources. Each reservation stores its start as separate year,
 * month, day, hour and minute columns; month is zero-based to match Calendar, so the SQL filters
 * add 1 and zero-pad the parts to build SQLite datetime strings. Queries select by day, by date
 * range or by reminder state. Day-level moves, edits and deletes call ReservationSmsSender around
 * the table change, and deleteById rebuilds reminders afterwards. serializeAll and
 * restoreFromStrings share one numbered-tag layout of 22 base64-encoded fields, so a field added
 * to one must get the same index in the other.
 */
package app.reservations.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import gmin.app.reservations.hr3.free.R;
import dialogs.ContactList;
import app.prefs.ReminderScheduler;
import app.prefs.ReservationSmsSender;
import model.SelectedService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The Range lint check is suppressed because every value is read through getColumnIndex, which
 * lint flags since it can return -1. The class holds no fields, and each method fetches a writable
 * database from the helper it is given, so callers control which database is used.
 */
@SuppressLint("Range")
public class ReservationDb {

    /**
     * Returns true as soon as one active reservation from today onward has a popup or SMS reminder
     * that fires more than 15 seconds from now. The SQL narrows the rows, then each reminder time
     * is computed in Java through ReminderCalculator, so a reservation later today whose reminder
     * has already passed does not count.
     */
    public static boolean hasUpcomingReminder(Context context, DatabaseHelper2 dbHelper) {
        // Captured once before the query, so every row is compared against the same instant.
        long now = System.currentTimeMillis();
        // One Calendar is reused for every row; its seconds are cleared here, but its milliseconds
        // keep whatever they held when it was created.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);

        String table = context.getString(R.string.db_tbl_reservation);
        String[] cols = new String[]{
                context.getString(R.string.tc_id),
                context.getString(R.string.tc_rsv_year),
                context.getString(R.string.tc_rsv_month),
                context.getString(R.string.tc_rsv_day),
                context.getString(R.string.tc_rsv_hour),
                context.getString(R.string.tc_rsv_minute),
                context.getString(R.string.tc_rsv_state),
                context.getString(R.string.tc_rsv_reminder_minutes),
                context.getString(R.string.tc_rsv_reminder_mode),
                context.getString(R.string.tc_rsv_sms_reminder_mode)
        };
        // The WHERE clause keeps rows whose state differs from the cache state, that have at least
        // one reminder mode other than -1, and whose start is at or after the start of the current
        // day. Each part is zero-padded with substr('0' || x, -2); for example, year Y, month 2,
        // day 5, hour 9, minute 7 becomes 'Y-03-05 09:07:00'. If strftime cannot parse the string
        // it returns NULL, the comparison fails and the row is left out.
        String selection = context.getString(R.string.tc_rsv_state)
                + " <> ?  AND ( "
                + context.getString(R.string.tc_rsv_reminder_mode) + " <> ? OR "
                + context.getString(R.string.tc_rsv_sms_reminder_mode) + " <> ? "
                + " ) AND ( strftime('%Y-%m-%d %H:%M:%S', "
                + context.getResources().getString(R.string.tc_rsv_year) + "||'-'||"
                + "substr('0' || ("
                + context.getString(R.string.tc_rsv_month)
                + "+1), -2) ||'-'||"
                + "substr('0' || ("
                + context.getString(R.string.tc_rsv_day)
                + "), -2)  ||' '||"
                + "substr('0' || ("
                + context.getString(R.string.tc_rsv_hour)
                + "), -2)  ||':'||"
                + "substr('0' || ("
                + context.getString(R.string.tc_rsv_minute)
                + "), -2)  ||':'||"
                + "'00', '-0 day' ) >= DATETIME('now', 'start of day') )";

        // The arguments bind the three placeholders in order: the cache state, then -1 for each of
        // the two reminder-mode comparisons.
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE),
                "-1",
                "-1"
        };

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, null, null);

        boolean result = false;
        // The loop stops at the first qualifying row through break, so result remains false only
        // after every row has been checked.
        if (row != null && row.moveToFirst()) {
            do {
                // This repeats the SQL condition that at least one reminder is enabled, so a row
                // with both modes at -1 is never passed to the calculator.
                if (row.getLong(row.getColumnIndex(context.getString(R.string.tc_rsv_reminder_mode))) != -1
                        || row.getLong(row.getColumnIndex(context.getString(R.string.tc_rsv_sms_reminder_mode))) != -1) {
                    int rsvYear = row.getInt(row.getColumnIndex(context.getString(R.string.tc_rsv_year)));
                    int rsvMonth = row.getInt(row.getColumnIndex(context.getString(R.string.tc_rsv_month)));
                    int rsvDay = row.getInt(row.getColumnIndex(context.getString(R.string.tc_rsv_day)));
                    int rsvHour = row.getInt(row.getColumnIndex(context.getString(R.string.tc_rsv_hour)));
                    int rsvMinute = row.getInt(row.getColumnIndex(context.getString(R.string.tc_rsv_minute)));

                    // The month column is handed to Calendar unchanged, which works only because
                    // it is stored zero-based; the SQL above adds 1 for the same reason.
                    cal.set(rsvYear, rsvMonth, rsvDay, rsvHour, rsvMinute);
                    cal.set(Calendar.SECOND, 0);
                    long closeTimeMillis = cal.getTimeInMillis();
                    // The popup reminder time comes from ReminderCalculator, using the reminder
                    // mode and the reservation start in milliseconds.
                    long reminderTimeMillis = ReminderCalculator.calculateReminderTime(
                            row.getInt(row.getColumnIndex(context.getString(R.string.tc_rsv_reminder_mode))),
                            closeTimeMillis
                    );
                    // With a 15-second margin, a reminder that fires 10 seconds from now does not
                    // make the method return true, but one firing 20 seconds from now does.
                    long toleranceMillis = 15000;
                    if (reminderTimeMillis > now + toleranceMillis) {
                        result = true;
                        break;
                    }
                    // The SMS reminder is checked only when the popup reminder did not already
                    // produce true, and it uses the same start time.
                    long smsReminderTimeMillis = ReminderCalculator.calculateReminderTime(
                            row.getInt(row.getColumnIndex(context.getString(R.string.tc_rsv_sms_reminder_mode))),
                            closeTimeMillis
                    );
                    if (smsReminderTimeMillis > now + toleranceMillis) {
                        result = true;
                        break;
                    }
                }
            } while (row.moveToNext());
        }

        // The cursor is closed on every path that opened it, including when the query matched no
        // rows.
        if (row != null) {
            row.close();
        }
        return result;
    }

    /**
     * Works out when a reminder for the given start time should fire, according to the reminder
     * mode. The Calendar passed in is changed in place, so a caller that needs the start time
     * afterwards has to restore it, as buildReminders does. Modes 1 to 6 subtract a fixed offset;
     * modes 7 to 10 move to the previous day at a fixed hour.
     */
    static long reminderTimeMillis(Calendar serviceTime, int reminderMode) {
        // Mode -1 returns 0. Callers compare the result with the current time, so 0 never counts
        // as a future reminder.
        if (reminderMode == -1) {
            return 0;
        }

        // Seconds and milliseconds are cleared before any offset is applied, so the result always
        // falls on a whole minute.
        serviceTime.set(Calendar.SECOND, 0);
        serviceTime.set(Calendar.MILLISECOND, 0);

        switch (reminderMode) {
            // For a start at 14:20, mode 1 gives 14:15, mode 2 gives 14:05 and mode 3 gives 13:50.
            case 1:
                serviceTime.add(Calendar.MINUTE, -5);
                break;
            case 2:
                serviceTime.add(Calendar.MINUTE, -15);
                break;
            case 3:
                serviceTime.add(Calendar.MINUTE, -30);
                break;
            // Hour offsets go through HOUR_OF_DAY, so Calendar carries the change across midnight:
            // mode 4 on a 00:30 start gives 23:30 on the previous day.
            case 4:
                serviceTime.add(Calendar.HOUR_OF_DAY, -1);
                break;
            case 5:
                serviceTime.add(Calendar.HOUR_OF_DAY, -2);
                break;
            case 6:
                serviceTime.add(Calendar.HOUR_OF_DAY, -4);
                break;
            // For modes 7 to 10, the day is stepped back first and then the clock is set, so the
            // result depends only on the date. A start at 14:20 with mode 7 gives 08:00 the day
            // before, mode 8 gives 11:00, mode 9 gives 16:00 and mode 10 gives 19:00.
            case 7:
                serviceTime.add(Calendar.DAY_OF_YEAR, -1);
                serviceTime.set(Calendar.MINUTE, 0);
                serviceTime.set(Calendar.HOUR_OF_DAY, 8);
                break;
            case 8:
                serviceTime.add(Calendar.DAY_OF_YEAR, -1);
                serviceTime.set(Calendar.MINUTE, 0);
                serviceTime.set(Calendar.HOUR_OF_DAY, 11);
                break;
            case 9:
                serviceTime.add(Calendar.DAY_OF_YEAR, -1);
                serviceTime.set(Calendar.MINUTE, 0);
                serviceTime.set(Calendar.HOUR_OF_DAY, 16);
                break;
            case 10:
                serviceTime.add(Calendar.DAY_OF_YEAR, -1);
                serviceTime.set(Calendar.MINUTE, 0);
                serviceTime.set(Calendar.HOUR_OF_DAY, 19);
                break;
            // Any other mode, including 0, leaves the start time unchanged, so the reminder fires
            // at the start itself.
            default:
                break;
        }

        serviceTime.set(Calendar.SECOND, 0);
        serviceTime.set(Calendar.MILLISECOND, 0);
        return serviceTime.getTimeInMillis();
    }

    /**
     * Builds a bit mask from a comma-separated list of contact ids: bit 0x01 is set if any listed
     * contact has a non-empty phone number, and bit 0x02 if any has a non-empty email. For
     * example, "3,-1,7", where contact 3 has only a phone and contact 7 only an email, yields
     * 0x03.
     */
    public static int contactFlags(String idsExpr, Context context, DatabaseHelper2 dbHelper) {
        // A null list gives 0, the same result as a blank list.
        if (idsExpr == null) return 0;

        int flags = 0;
        if (idsExpr.trim().length() > 0) {
            // Only the whole string is trimmed, not each token, so a token such as " 7" fails to
            // parse and is skipped by the catch below.
            String[] ids = idsExpr.trim().split(",");
            for (String idStr : ids) {
                try {
                    long id = Long.parseLong(idStr);
                    // -1 in the list is skipped as an empty slot.
                    if (id == -1) continue;
                    ContentValues values = ContactDao.getUserValues(id, context, dbHelper);
                    // An id with no matching contact is skipped rather than treated as an error.
                    if (values == null || values.size() == 0) continue;
                    // If getAsString returns null here, the exception is caught below; that
                    // contact is then skipped, including its email check.
                    if (!values.getAsString(context.getResources().getString(R.string.tc_user_tel_no)).isEmpty()) {
                        flags = flags | 0x01;
                    }
                    if (!values.getAsString(context.getResources().getString(R.string.tc_user_email)).isEmpty()) {
                        flags = flags | 0x02;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return flags;
    }

    /**
     * Deletes the day's reservations in the OK state for one employee, or for all employees when
     * employeeId is -1. Rows in other states on the same day are left in place.
     */
    public static void deleteByDate(Context context, DatabaseHelper2 dbHelper, int year, int month, int day, long employeeId) {
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String selection = context.getResources().getString(R.string.tc_rsv_state) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_year) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_month) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + year,
                "" + month,
                "" + day
        };

        // For a specific employee, both the clause and the whole argument array are rebuilt, so
        // the fifth placeholder lines up with the fifth argument.
        if (employeeId != -1) {
            selection = selection + " AND " + context.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            selectionArgs = new String[]{
                    "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + year,
                    "" + month,
                    "" + day,
                    "" + employeeId
            };
        }

        // The SMS sender is called with mode 2 for this day before the delete, while the matching
        // rows are still in the table.
        ReservationSmsSender.sendSmsForDateRange(year, month, day, 2, context, dbHelper, employeeId);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, selection, selectionArgs);
    }

    // Set the rdb id of all reservations to -1
    public static void clearIds(Activity activity, DatabaseHelper2 dbHelper) {
        String table = activity.getResources().getString(R.string.db_tbl_reservation);
        ContentValues content = new ContentValues();
        content.put(activity.getResources().getString(R.string.tc_rdb_id), -1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With a null WHERE clause the update touches every row. Running deleteUnsaved right after
        // this would therefore delete the whole table.
        db.update(table, content, null, null);
    }

    /**
     * Returns true only if at least one row was deleted; an already empty table gives false.
     */
    public static boolean deleteAll(Activity activity, DatabaseHelper2 dbHelper) {
        String table = activity.getResources().getString(R.string.db_tbl_reservation);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int countDeleted = db.delete(table, null, null);
        return countDeleted > 0;
    }

    /**
     * Copies the OK-state reservations of one day, optionally limited to one employee, to another
     * day. Each copy is inserted as a new row with the new date and the old row's other listed
     * columns, while the original rows are left in place. The SMS sender then runs for the new
     * day.
     */
    public static void moveReservations(Context context, DatabaseHelper2 dbHelper,
                                        int oldYear, int oldMonth, int oldDay,
                                        int newYear, int newMonth, int newDay,
                                        long employeeId) {
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String selection = context.getResources().getString(R.string.tc_rsv_state) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_year) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_month) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + oldYear,
                "" + oldMonth,
                "" + oldDay
        };
        if (employeeId != -1) {
            selection = selection + " AND " + context.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            selectionArgs = new String[]{
                    "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + oldYear,
                    "" + oldMonth,
                    "" + oldDay,
                    "" + employeeId
            };
        }
        // All columns are read, although only the ones copied below are used.
        String[] colsRead = new String[]{"*"};
        ContentValues vals = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(table, colsRead, selection, selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // One ContentValues is reused for every row, so it has to be cleared before each
                // copy is filled.
                vals.clear();
                // Only the date changes in the copy; hour and minute are copied from the original,
                // so the time of day stays the same.
                vals.put(context.getResources().getString(R.string.tc_rsv_year), newYear);
                vals.put(context.getResources().getString(R.string.tc_rsv_month), newMonth);
                vals.put(context.getResources().getString(R.string.tc_rsv_day), newDay);
                vals.put(context.getResources().getString(R.string.tc_rsv_repeat_mode),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_repeat_mode)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_seq_id),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_seq_id)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_seq_to_date),
                        cursor.getString(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_seq_to_date)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_hour),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_hour)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_minute),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_minute)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_duration),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_duration)
                        ))
                );
                // The employee id is copied from the row itself, so each copy keeps its own
                // employee even when employeeId is -1.
                vals.put(context.getResources().getString(R.string.tc_rsv_emp_id),
                        cursor.getLong(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_emp_id)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_state),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_state)
                        ))
                );
                // The id, rdb id and rtc columns are not copied, so each copy gets its own id and
                // the table's defaults for the others.
                vals.put(context.getResources().getString(R.string.tc_rsv_title),
                        cursor.getString(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_title)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_note),
                        cursor.getString(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_note)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_grp_id),
                        cursor.getLong(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_grp_id)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_reminder_minutes),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_reminder_minutes)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_reminder_mode),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_reminder_mode)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode),
                        cursor.getInt(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_sms_reminder_mode)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_progress_note),
                        cursor.getString(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_progress_note)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_persons_list),
                        cursor.getString(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_persons_list)
                        ))
                );
                vals.put(context.getResources().getString(R.string.tc_rsv_srvcs),
                        cursor.getString(cursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_srvcs)
                        ))
                );
                // insertOrThrow throws on failure, which ends the loop and leaves the rows already
                // copied in the table.
                dbHelper.getWritableDatabase().insertOrThrow(table, null, vals);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // The SMS sender runs with mode 1 for the new day only after every copy has been inserted.
        ReservationSmsSender.sendSmsForDateRange(newYear, newMonth, newDay, 1, context, dbHelper, employeeId);
    }

    // Remove one record
    public static boolean deleteById(long recordId, Activity activity, DatabaseHelper2 dbHelper) {
        String table = activity.getResources().getString(R.string.db_tbl_reservation);
        String condition = "_id = ?";
        String[] args = new String[]{"" + recordId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, condition, args);
        // After the delete, the scheduled reminders are rebuilt, so none of them points to the
        // removed reservation. The method returns true whether or not a row matched the id.
        new ReminderScheduler().rebuildReminders(activity, dbHelper);
        return true;
    }

    /**
     * Serializes every reservation into a list with one string per row. Each string starts with a
     * record tag carrying the id, holds 22 fields wrapped in numbered tags and base64-encoded
     * through BackupManager, and ends with a record-closing tag. The first string also starts with
     * the header built below. Returns null, not an empty list, when the table has no rows.
     */
    public static ArrayList<String> serializeAll(Activity activity, DatabaseHelper2 dbHelper) {
        ArrayList<String> data = null;
        String table = activity.getResources().getString(R.string.db_tbl_reservation);
        // All tag and separator texts come from string resources, so changing those resources
        // changes the serialized format read back by restoreFromStrings.
        String entrySep = activity.getResources().getString(R.string.a15f);
        String startTag = activity.getResources().getString(R.string.lt);
        String endStartTag = activity.getResources().getString(R.string.nlt);
        String endTag = activity.getResources().getString(R.string.gt);
        String startRecord = activity.getResources().getString(R.string.dr);
        String endRecord = activity.getResources().getString(R.string.ndr);
        String[] idCol = new String[]{activity.getResources().getString(R.string.tc_id)};
        // The header is put only in front of the first record, because result is reset to an empty
        // string after each record is added.
        String result = activity.getResources().getString(R.string.ltt)
                + entrySep
                + activity.getResources().getString(R.string.nltt);
        int recordCount = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(table, idCol, null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            data = new ArrayList<>();
            do {
                Long id = new Long(cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_id))));
                result = result + startRecord + id + endTag;
                // Each row is loaded again by id through getValuesById, so a row deleted between
                // the id query and this call would make vals null.
                ContentValues vals = getValuesById(id, activity, dbHelper);
                EmployeeRecord item = new EmployeeRecord(id, vals);
                // Each field is written as start tag, index, end tag, encoded value, end-start
                // tag, index, end tag. Java string concatenation turns a null value into the text
                // "null" before it is encoded.
                result = result + startTag + "0" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_repeat_mode))) + endStartTag + "0" + endTag;
                result = result + startTag + "1" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_seq_id))) + endStartTag + "1" + endTag;
                result = result + startTag + "2" + endTag + BackupManager.base64Encode("" + item.getValues().getAsString(activity.getResources().getString(R.string.tc_rsv_seq_to_date))) + endStartTag + "2" + endTag;
                result = result + startTag + "3" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_year))) + endStartTag + "3" + endTag;
                result = result + startTag + "4" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_month))) + endStartTag + "4" + endTag;
                result = result + startTag + "5" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_day))) + endStartTag + "5" + endTag;
                result = result + startTag + "6" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_hour))) + endStartTag + "6" + endTag;
                result = result + startTag + "7" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_minute))) + endStartTag + "7" + endTag;
                result = result + startTag + "8" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_duration))) + endStartTag + "8" + endTag;
                result = result + startTag + "9" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_state))) + endStartTag + "9" + endTag;
                result = result + startTag + "10" + endTag + BackupManager.base64Encode("" + item.getValues().getAsString(activity.getResources().getString(R.string.tc_rsv_title))) + endStartTag + "10" + endTag;
                result = result + startTag + "11" + endTag + BackupManager.base64Encode("" + item.getValues().getAsString(activity.getResources().getString(R.string.tc_rsv_note))) + endStartTag + "11" + endTag;
                result = result + startTag + "12" + endTag + BackupManager.base64Encode("" + item.getValues().getAsLong(activity.getResources().getString(R.string.tc_rsv_grp_id))) + endStartTag + "12" + endTag;
                result = result + startTag + "13" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_reminder_minutes))) + endStartTag + "13" + endTag;
                // The index order here is the contract with restoreFromStrings: 14 is the reminder
                // mode, 15 the progress note and 16 the SMS reminder mode, which differs from the
                // column order in getValuesById.
                result = result + startTag + "14" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_reminder_mode))) + endStartTag + "14" + endTag;
                result = result + startTag + "15" + endTag + BackupManager.base64Encode("" + item.getValues().getAsString(activity.getResources().getString(R.string.tc_rsv_progress_note))) + endStartTag + "15" + endTag;
                result = result + startTag + "16" + endTag + BackupManager.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_rsv_sms_reminder_mode))) + endStartTag + "16" + endTag;
                result = result + startTag + "17" + endTag + BackupManager.base64Encode("" + item.getValues().getAsString(activity.getResources().getString(R.string.tc_rsv_persons_list))) + endStartTag + "17" + endTag;
                result = result + startTag + "18" + endTag + BackupManager.base64Encode("" + item.getValues().getAsLong(activity.getResources().getString(R.string.tc_rsv_emp_id))) + endStartTag + "18" + endTag;
                result = result + startTag + "19" + endTag + BackupManager.base64Encode("" + item.getValues().getAsString(activity.getResources().getString(R.string.tc_rsv_srvcs))) + endStartTag + "19" + endTag;
                result = result + startTag + "20" + endTag + BackupManager.base64Encode("" + item.getValues().getAsLong(activity.getResources().getString(R.string.tc_rsv_rtc_start_ts))) + endStartTag + "20" + endTag;
                result = result + startTag + "21" + endTag + BackupManager.base64Encode("" + item.getValues().getAsLong(activity.getResources().getString(R.string.tc_rsv_rtc_duration_ms))) + endStartTag + "21" + endTag;
                result = result + endRecord;
                // recordCount always equals the list size, so each record is appended at the end.
                data.add(recordCount++, result);
                result = "";
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * Loads one reservation by id into ContentValues with 22 columns, not including the id itself.
     * Returns null when no row has that id.
     */
    public static ContentValues getValuesById(long appointmentId, Context activity, DatabaseHelper2 dbHelper) {
        ContentValues result = null;
        String table = activity.getResources().getString(R.string.db_tbl_reservation);
        String[] cols = new String[]{"*"};
        String selection = activity.getResources().getString(R.string.tc_id) + " = ?";
        String[] selectionArgs = new String[]{"" + appointmentId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, null, null);
        if (row != null && row.moveToFirst()) {
            result = new ContentValues();
            result.put(activity.getResources().getString(R.string.tc_rsv_repeat_mode), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_repeat_mode))));
            result.put(activity.getResources().getString(R.string.tc_rsv_seq_id), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_seq_id))));
            result.put(activity.getResources().getString(R.string.tc_rsv_seq_to_date), row.getString(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_seq_to_date))));
            result.put(activity.getResources().getString(R.string.tc_rsv_year), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_year))));
            result.put(activity.getResources().getString(R.string.tc_rsv_month), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_month))));
            result.put(activity.getResources().getString(R.string.tc_rsv_day), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_day))));
            result.put(activity.getResources().getString(R.string.tc_rsv_hour), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_hour))));
            result.put(activity.getResources().getString(R.string.tc_rsv_minute), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_minute))));
            result.put(activity.getResources().getString(R.string.tc_rsv_duration), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_duration))));
            result.put(activity.getResources().getString(R.string.tc_rsv_state), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_state))));
            result.put(activity.getResources().getString(R.string.tc_rsv_title), row.getString(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_title))));
            result.put(activity.getResources().getString(R.string.tc_rsv_note), row.getString(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_note))));
            result.put(activity.getResources().getString(R.string.tc_rsv_grp_id), row.getLong(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_grp_id))));
            result.put(activity.getResources().getString(R.string.tc_rsv_reminder_minutes), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_reminder_minutes))));
            result.put(activity.getResources().getString(R.string.tc_rsv_reminder_mode), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_reminder_mode))));
            result.put(activity.getResources().getString(R.string.tc_rsv_sms_reminder_mode), row.getInt(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_sms_reminder_mode))));
            result.put(activity.getResources().getString(R.string.tc_rsv_progress_note), row.getString(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_progress_note))));
            result.put(activity.getResources().getString(R.string.tc_rsv_persons_list), row.getString(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_persons_list))));
            // The employee id is read as a string here, whereas moveReservations and getByDate
            // read it as a long.
            result.put(activity.getResources().getString(R.string.tc_rsv_emp_id), row.getString(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_emp_id))));
            result.put(activity.getResources().getString(R.string.tc_rsv_srvcs), row.getString(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_srvcs))));
            result.put(activity.getResources().getString(R.string.tc_rsv_rtc_start_ts), row.getLong(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_rtc_start_ts))));
            result.put(activity.getResources().getString(R.string.tc_rsv_rtc_duration_ms), row.getLong(row.getColumnIndex(activity.getResources().getString(R.string.tc_rsv_rtc_duration_ms))));
        }
        if (row != null) {
            row.close();
        }
        return result;
    }

    /**
     * Builds reminder entries for active reservations from today onward, in chronological order.
     * Each row gives up to two entries, type 0 for the popup reminder and type 1 for the SMS
     * reminder. An entry is added only when its fire time is more than one second in the future,
     * and each entry starts with a last-fired timestamp of 0.
     */
    public static ArrayList<ContentValues> buildReminders(Context context, DatabaseHelper2 dbHelper) {
        ArrayList<ContentValues> reminders = new ArrayList<>();
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String[] cols = {
                context.getResources().getString(R.string.tc_id),
                context.getResources().getString(R.string.tc_rsv_year),
                context.getResources().getString(R.string.tc_rsv_month),
                context.getResources().getString(R.string.tc_rsv_day),
                context.getResources().getString(R.string.tc_rsv_hour),
                context.getResources().getString(R.string.tc_rsv_minute),
                context.getResources().getString(R.string.tc_rsv_state),
                context.getResources().getString(R.string.tc_rsv_reminder_mode),
                context.getResources().getString(R.string.tc_rsv_sms_reminder_mode)
        };
        // Same filter as hasUpcomingReminder, except that the date comparison is strictly greater
        // than the start of today, so a reservation at exactly 00:00 today is not included.
        String selection = context.getResources().getString(R.string.tc_rsv_state)
                + " <> ?  AND ( "
                + context.getResources().getString(R.string.tc_rsv_reminder_mode) + " <> ? OR "
                + context.getResources().getString(R.string.tc_rsv_sms_reminder_mode) + " <> ? "
                + " ) AND ( strftime('%Y-%m-%d %H:%M:%S', "
                + context.getResources().getString(R.string.tc_rsv_year) + "||'-'||"
                + "substr('0' || ("
                + context.getResources().getString(R.string.tc_rsv_month) + "+1), -2) ||'-'||"
                + "substr('0' || ("
                + context.getResources().getString(R.string.tc_rsv_day) + "), -2)  ||' '||"
                + "substr('0' || ("
                + context.getResources().getString(R.string.tc_rsv_hour) + "), -2)  ||':'||"
                + "substr('0' || ("
                + context.getResources().getString(R.string.tc_rsv_minute) + "), -2)  ||':'||"
                + "'00', '-0 day' ) > DATETIME('now', 'start of day') )";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE),
                "-1",
                "-1"
        };
        // Sorting on the five date columns puts the entries in start-time order, since month is
        // stored as a number.
        String orderBy = context.getResources().getString(R.string.tc_rsv_year) + ","
                + context.getResources().getString(R.string.tc_rsv_month) + ","
                + context.getResources().getString(R.string.tc_rsv_day) + ","
                + context.getResources().getString(R.string.tc_rsv_hour) + ","
                + context.getResources().getString(R.string.tc_rsv_minute);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, orderBy, null);
        if (row != null && row.moveToFirst()) {
            // The Calendar is created only when there are rows and is reused for each of them.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long now = System.currentTimeMillis();
            int count = 0;
            do {
                Long id = new Long(row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                int rsvYear = row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_year)));
                int rsvMonth = row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_month)));
                int rsvDay = row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_day)));
                int rsvHour = row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_hour)));
                int rsvMinute = row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_minute)));
                cal.set(rsvYear, rsvMonth, rsvDay, rsvHour, rsvMinute);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // The start time is saved before reminderTimeMillis moves the Calendar, so the SMS
                // calculation can begin again from the same point.
                long apptTimeMillis = cal.getTimeInMillis();

                long reminderTimeMillis = reminderTimeMillis(cal,
                        row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_reminder_mode)))
                );
                // The one-second margin keeps out a reminder due right now; a mode of -1 returns 0
                // and never passes this check.
                long toleranceMillis = 1000;
                if (reminderTimeMillis > now + toleranceMillis) {
                    ContentValues cv = new ContentValues();
                    cv.put(context.getString(R.string.tc_rmd_parent_id), id);
                    cv.put(context.getString(R.string.tc_rmd_type), 0);
                    cv.put(context.getString(R.string.tc_rmd_ts), reminderTimeMillis);
                    cv.put(context.getString(R.string.tc_rmd_lastfired_ts), 0L);
                    reminders.add(count++, cv);
                }

                // This reset is required because the previous call left the Calendar at the popup
                // reminder time; without it, the SMS offset would be subtracted from that time
                // instead of the start.
                cal.setTimeInMillis(apptTimeMillis);
                long smsTriggerMillis = reminderTimeMillis(cal,
                        row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode)))
                );
                if (smsTriggerMillis > now + toleranceMillis) {
                    ContentValues cv = new ContentValues();
                    cv.put(context.getString(R.string.tc_rmd_parent_id), id);
                    cv.put(context.getString(R.string.tc_rmd_type), 1);
                    cv.put(context.getString(R.string.tc_rmd_ts), smsTriggerMillis);
                    cv.put(context.getString(R.string.tc_rmd_lastfired_ts), 0L);
                    reminders.add(count++, cv);
                }
            } while (row.moveToNext());
        }
        if (row != null) {
            row.close();
        }
        return reminders;
    }

    /**
     * Returns all columns of reservations not in the cache state whose date falls within the
     * range, inclusive at both ends, ordered by start time. Only calendar dates are compared, so
     * the hour and minute of each bound are ignored.
     */
    public static ArrayList<EmployeeRecord> getInRange(Context context, DatabaseHelper2 dbHelper, long startMillis, long endMillis) {
        ArrayList<EmployeeRecord> data = new ArrayList<>();
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String[] cols = new String[]{"*"};
        // -1 marks an open bound: the start becomes 0, the epoch, and the end becomes a fixed
        // large constant.
        long start = startMillis == -1 ? 0 : startMillis;
        long end = endMillis == -1 ? 67092816972922L : endMillis;
        // Each bound is turned into a local date by DATE(ms/1000, 'unixepoch', 'localtime'); the
        // division is integer because both operands are integers. The reservation date is built as
        // in the other queries, for example month 0, day 9 gives 'Y-01-09'. Because these are ISO
        // strings, comparing them as text also compares them in date order.
        String selection = context.getResources().getString(R.string.tc_rsv_state) + " <> ?  "
                + "AND strftime('%Y-%m-%d', " + context.getResources().getString(R.string.tc_rsv_year) + "||'-'||"
                + "substr('0' || (" + context.getResources().getString(R.string.tc_rsv_month) + "+1), -2) ||'-'||"
                + "substr('0' || (" + context.getResources().getString(R.string.tc_rsv_day) + "), -2)"
                + ",  '-0 day' )  >= DATE( " + start
                + "/1000,'unixepoch','localtime')  "
                + "AND strftime('%Y-%m-%d', " + context.getResources().getString(R.string.tc_rsv_year) + "||'-'||"
                + "substr('0' || (" + context.getResources().getString(R.string.tc_rsv_month) + "+1), -2) ||'-'||"
                + "substr('0' || (" + context.getResources().getString(R.string.tc_rsv_day) + "), -2)"
                + ",  '-0 day' )  <= DATE( " + end
                + "/1000,'unixepoch','localtime') ";

        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
        };
        String orderBy = context.getResources().getString(R.string.tc_rsv_year) + ","
                + context.getResources().getString(R.string.tc_rsv_month) + ","
                + context.getResources().getString(R.string.tc_rsv_day) + ","
                + context.getResources().getString(R.string.tc_rsv_hour) + ","
                + context.getResources().getString(R.string.tc_rsv_minute);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, orderBy, null);
        if (row != null && row.moveToFirst()) {
            int index = 0;
            do {
                Long id = new Long(row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                ContentValues item = new ContentValues();
                // The same 22 columns as getValuesById, read from the cursor directly instead of
                // running one query per row.
                item.put(context.getResources().getString(R.string.tc_rsv_repeat_mode), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_repeat_mode))));
                item.put(context.getResources().getString(R.string.tc_rsv_seq_id), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_seq_id))));
                item.put(context.getResources().getString(R.string.tc_rsv_seq_to_date), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_seq_to_date))));
                item.put(context.getResources().getString(R.string.tc_rsv_year), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_year))));
                item.put(context.getResources().getString(R.string.tc_rsv_month), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_month))));
                item.put(context.getResources().getString(R.string.tc_rsv_day), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_day))));
                item.put(context.getResources().getString(R.string.tc_rsv_hour), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_hour))));
                item.put(context.getResources().getString(R.string.tc_rsv_minute), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_minute))));
                item.put(context.getResources().getString(R.string.tc_rsv_duration), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_duration))));
                item.put(context.getResources().getString(R.string.tc_rsv_state), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_state))));
                item.put(context.getResources().getString(R.string.tc_rsv_title), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_title))));
                item.put(context.getResources().getString(R.string.tc_rsv_note), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_note))));
                item.put(context.getResources().getString(R.string.tc_rsv_grp_id), row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_grp_id))));
                item.put(context.getResources().getString(R.string.tc_rsv_reminder_minutes), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_reminder_minutes))));
                item.put(context.getResources().getString(R.string.tc_rsv_reminder_mode), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_reminder_mode))));
                item.put(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode))));
                item.put(context.getResources().getString(R.string.tc_rsv_progress_note), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_progress_note))));
                item.put(context.getResources().getString(R.string.tc_rsv_persons_list), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_persons_list))));
                item.put(context.getResources().getString(R.string.tc_rsv_emp_id), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_emp_id))));
                item.put(context.getResources().getString(R.string.tc_rsv_srvcs), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_srvcs))));
                item.put(context.getResources().getString(R.string.tc_rsv_rtc_start_ts), row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_rtc_start_ts))));
                item.put(context.getResources().getString(R.string.tc_rsv_rtc_duration_ms), row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_rtc_duration_ms))));
                EmployeeRecord rec = new EmployeeRecord(id, item);
                data.add(index++, rec);
            } while (row.moveToNext());
        }
        if (row != null) {
            row.close();
        }
        return data;
    }

    /**
     * Like getInRange, but it keeps only rows whose state is OK, and each record carries only the
     * date and time fields; state is selected but not copied.
     */
    public static ArrayList<EmployeeRecord> getConfirmedInRange(Context context, DatabaseHelper2 dbHelper, long startMillis, long endMillis) {
        ArrayList<EmployeeRecord> data = new ArrayList<>();
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String[] cols = {
                context.getString(R.string.tc_id),
                context.getString(R.string.tc_rsv_state),
                context.getString(R.string.tc_rsv_year),
                context.getString(R.string.tc_rsv_month),
                context.getString(R.string.tc_rsv_day),
                context.getString(R.string.tc_rsv_hour),
                context.getString(R.string.tc_rsv_minute)
        };
        long start = startMillis == -1 ? 0 : startMillis;
        long end = endMillis == -1 ? 67092816972922L : endMillis;
        String selection = context.getResources().getString(R.string.tc_rsv_state) + " = ?  "
                + "AND strftime('%Y-%m-%d', " + context.getResources().getString(R.string.tc_rsv_year) + "||'-'||"
                + "substr('0' || (" + context.getResources().getString(R.string.tc_rsv_month) + "+1), -2) ||'-'||"
                + "substr('0' || (" + context.getResources().getString(R.string.tc_rsv_day) + "), -2)"
                + ",  '-0 day' )  >= DATE( " + start
                + "/1000,'unixepoch','localtime')  "
                + "AND strftime('%Y-%m-%d', " + context.getResources().getString(R.string.tc_rsv_year) + "||'-'||"
                + "substr('0' || (" + context.getResources().getString(R.string.tc_rsv_month) + "+1), -2) ||'-'||"
                + "substr('0' || (" + context.getResources().getString(R.string.tc_rsv_day) + "), -2)"
                + ",  '-0 day' )  <= DATE( " + end
                + "/1000,'unixepoch','localtime') ";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)
        };
        String orderBy = context.getResources().getString(R.string.tc_rsv_year) + ","
                + context.getResources().getString(R.string.tc_rsv_month) + ","
                + context.getResources().getString(R.string.tc_rsv_day) + ","
                + context.getResources().getString(R.string.tc_rsv_hour) + ","
                + context.getResources().getString(R.string.tc_rsv_minute);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, orderBy, null);
        if (row != null && row.moveToFirst()) {
            int index = 0;
            do {
                Long id = new Long(row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                ContentValues item = new ContentValues();
                item.put(context.getResources().getString(R.string.tc_rsv_year), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_year))));
                item.put(context.getResources().getString(R.string.tc_rsv_month), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_month))));
                item.put(context.getResources().getString(R.string.tc_rsv_day), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_day))));
                item.put(context.getResources().getString(R.string.tc_rsv_hour), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_hour))));
                item.put(context.getResources().getString(R.string.tc_rsv_minute), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_minute))));
                EmployeeRecord rec = new EmployeeRecord(id, item);
                data.add(index++, rec);
            } while (row.moveToNext());
        }
        if (row != null) {
            row.close();
        }
        return data;
    }

    /**
     * Collects unique contacts with phone numbers from the persons lists of one day's OK
     * reservations, optionally for one employee. The three lists stay the same length, and
     * position i in each refers to the same contact.
     */
    public static ContactList getContacts(Context context, DatabaseHelper2 dbHelper, int year, int month, int day, long employeeId) {
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String selection = context.getResources().getString(R.string.tc_rsv_state) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_year) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_month) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + year,
                "" + month,
                "" + day
        };
        if (employeeId != -1) {
            selection = selection + " AND " + context.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            selectionArgs = new String[]{
                    "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + year,
                    "" + month,
                    "" + day,
                    "" + employeeId
            };
        }
        // Only the persons list is read; contact details come from ContactDao.
        String[] cols = new String[]{
                context.getResources().getString(R.string.tc_rsv_persons_list)
        };
        ArrayList<String> phones = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> emails = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, null, null);
        // Despite its name, this counter is the number of contacts added so far, and it is used as
        // the position for the next one in all three lists.
        int rejected = 0;
        if (row != null && row.moveToFirst()) {
            do {
                String idsExpr = row.getString(row.getColumnIndex(
                        context.getResources().getString(R.string.tc_rsv_persons_list)
                ));
                // parseIds leaves out -1 and any token that does not parse, so only real ids are
                // looked up.
                if (idsExpr != null && !idsExpr.isEmpty()) {
                    ArrayList<Long> ids = parseIds(idsExpr);
                    for (Long id : ids) {
                        ContentValues vals = ContactDao.getUserValues(id, context, dbHelper);
                        if (vals == null || vals.size() == 0) continue;
                        // A contact without a phone number is skipped completely, since the phone
                        // is the key used for de-duplication.
                        if (vals.getAsString(context.getResources().getString(R.string.tc_user_tel_no)) == null
                                || vals.getAsString(context.getResources().getString(R.string.tc_user_tel_no)).isEmpty()) continue;
                        String phone = vals.getAsString(context.getResources().getString(R.string.tc_user_tel_no));
                        // De-duplication goes by phone text, so the same number shared across
                        // reservations or contacts appears once, with the name of the first
                        // contact seen.
                        if (!phones.contains(phone)) {
                            String sn = vals.getAsString(context.getResources().getString(R.string.tc_user_surname));
                            if (sn == null) sn = "";
                            // The name is written as "Surname Name", or just the name when the
                            // surname is missing or empty.
                            if (!sn.isEmpty()) sn = sn + " ";
                            String name = sn + vals.getAsString(context.getResources().getString(R.string.tc_user_name));
                            phones.add(rejected, vals.getAsString(context.getResources().getString(R.string.tc_user_tel_no)));
                            names.add(rejected, name);
                            // Emails are filled with empty strings only to keep the three lists
                            // the same length.
                            emails.add(rejected, "");
                            rejected++;
                        }
                    }
                }
            } while (row.moveToNext());
        }
        if (row != null) {
            row.close();
        }
        return new ContactList(names, phones, emails);
    }

    /**
     * Returns the OK-state reservations of one day, optionally for one employee, with the fields a
     * day view needs. With no ORDER BY, the row order is whatever SQLite returns.
     */
    public static ArrayList<EmployeeRecord> getByDate(Context context, DatabaseHelper2 dbHelper, int year, int month, int day, long employeeId) {
        ArrayList<EmployeeRecord> data = new ArrayList<>();
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String selection = context.getResources().getString(R.string.tc_rsv_state) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_year) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_month) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + year,
                "" + month,
                "" + day
        };
        if (employeeId != -1) {
            selection = selection + " AND " + context.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            selectionArgs = new String[]{
                    "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + year,
                    "" + month,
                    "" + day,
                    "" + employeeId
            };
        }
        String[] cols = {
                context.getResources().getString(R.string.tc_id),
                context.getResources().getString(R.string.tc_rsv_year),
                context.getResources().getString(R.string.tc_rsv_month),
                context.getResources().getString(R.string.tc_rsv_day),
                context.getResources().getString(R.string.tc_rsv_hour),
                context.getResources().getString(R.string.tc_rsv_minute),
                context.getResources().getString(R.string.tc_rsv_duration),
                context.getResources().getString(R.string.tc_rsv_persons_list),
                context.getResources().getString(R.string.tc_rsv_emp_id)
        };

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, null, null);
        if (row != null && row.moveToFirst()) {
            int index = 0;
            do {
                Long id = new Long(row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                ContentValues item = new ContentValues();
                item.put(context.getResources().getString(R.string.tc_rsv_year), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_year))));
                item.put(context.getResources().getString(R.string.tc_rsv_month), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_month))));
                item.put(context.getResources().getString(R.string.tc_rsv_day), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_day))));
                item.put(context.getResources().getString(R.string.tc_rsv_hour), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_hour))));
                item.put(context.getResources().getString(R.string.tc_rsv_minute), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_minute))));
                item.put(context.getResources().getString(R.string.tc_rsv_duration), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_duration))));
                item.put(context.getResources().getString(R.string.tc_rsv_persons_list), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_persons_list))));
                item.put(context.getResources().getString(R.string.tc_rsv_emp_id), row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_emp_id))));
                EmployeeRecord rec = new EmployeeRecord(id, item);
                data.add(index++, rec);
            } while (row.moveToNext());
        }
        if (row != null) {
            row.close();
        }
        return data;
    }

    /**
     * Returns reservations from today onward whose enabled popup or SMS reminder fires after a
     * point 3.5 minutes before the given time. The result is in start-time order and holds at most
     * 50 records.
     */
    public static ArrayList<EmployeeRecord> getDueReminders(Context context, DatabaseHelper2 dbHelper, long nowMillis) {
        SystemClock.elapsedRealtime();
        ArrayList<EmployeeRecord> out = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        // Only the seconds are cleared, not the milliseconds. For example, a time of 10:00:45
        // becomes 10:00:00 and the threshold becomes 09:56:30, so a reminder set for 09:58 is
        // still returned.
        cal.setTimeInMillis(nowMillis);
        cal.set(Calendar.SECOND, 0);
        // 3.5 minutes before the given time
        final long HEADROOM_MS = 3 * 60000 + (30 * 1000);
        long now = cal.getTimeInMillis() - HEADROOM_MS;

        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String[] cols = new String[]{
                context.getResources().getString(R.string.tc_id),
                context.getResources().getString(R.string.tc_rsv_year),
                context.getResources().getString(R.string.tc_rsv_month),
                context.getResources().getString(R.string.tc_rsv_day),
                context.getResources().getString(R.string.tc_rsv_hour),
                context.getResources().getString(R.string.tc_rsv_minute),
                context.getResources().getString(R.string.tc_rsv_duration),
                context.getResources().getString(R.string.tc_rsv_state),
                context.getResources().getString(R.string.tc_rsv_grp_id),
                context.getResources().getString(R.string.tc_rsv_reminder_minutes),
                context.getResources().getString(R.string.tc_rsv_reminder_mode),
                context.getResources().getString(R.string.tc_rsv_sms_reminder_mode),
                context.getResources().getString(R.string.tc_rsv_persons_list),
                context.getResources().getString(R.string.tc_rsv_emp_id)
        };
        // Same filter as hasUpcomingReminder; the exact timing is checked in Java below.
        String selection = context.getResources().getString(R.string.tc_rsv_state)
                + " <> ?  AND ( "
                + context.getResources().getString(R.string.tc_rsv_reminder_mode) + " <> ? OR "
                + context.getResources().getString(R.string.tc_rsv_sms_reminder_mode) + " <> ? "
                + " ) AND ( strftime('%Y-%m-%d %H:%M:%S', "
                + context.getResources().getString(R.string.tc_rsv_year) + "||'-'||"
                + "substr('0' || ("
                + context.getResources().getString(R.string.tc_rsv_month) + "+1), -2) ||'-'||"
                + "substr('0' || ("
                + context.getResources().getString(R.string.tc_rsv_day) + "), -2)  ||' '||"
                + "substr('0' || ("
                + context.getResources().getString(R.string.tc_rsv_hour) + "), -2)  ||':'||"
                + "substr('0' || ("
                + context.getResources().getString(R.string.tc_rsv_minute) + "), -2)  ||':'||"
                + "'00', '-0 day' ) >= DATETIME('now', 'start of day') )";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE),
                "-1",
                "-1"
        };
        String orderBy = context.getResources().getString(R.string.tc_rsv_year) + ","
                + context.getResources().getString(R.string.tc_rsv_month) + ","
                + context.getResources().getString(R.string.tc_rsv_day) + ","
                + context.getResources().getString(R.string.tc_rsv_hour) + ","
                + context.getResources().getString(R.string.tc_rsv_minute);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, orderBy, null);
        if (row != null && row.moveToFirst()) {
            int index = 0;
            do {
                Long id = new Long(row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                if (row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_reminder_mode))) != -1
                        || row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode))) != -1) {
                    // The same Calendar holding the threshold time is reused for each
                    // reservation's start, which is fine because the threshold has already been
                    // stored in now.
                    cal.set(row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_year))),
                            row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_month))),
                            row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_day))),
                            row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_hour))),
                            row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_minute)))
                    );
                    cal.set(Calendar.SECOND, 0);
                    long apptTimeMillis = cal.getTimeInMillis();
                    long triggerTime = ReminderCalculator.calculateReminderTime(
                            row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_reminder_mode))),
                            apptTimeMillis
                    );
                    long smsTriggerTime = ReminderCalculator.calculateReminderTime(
                            row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode))),
                            apptTimeMillis
                    );

                    // Each reminder counts only when its own mode is enabled (greater than -1), so
                    // a computed time for a disabled mode cannot bring a row in.
                    if ((row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_reminder_mode))) > -1
                            && triggerTime > now)
                            || (row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode))) > -1
                            && smsTriggerTime > now)) {
                        ContentValues item = new ContentValues();
                        item.put(context.getResources().getString(R.string.tc_rsv_year), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_year))));
                        item.put(context.getResources().getString(R.string.tc_rsv_month), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_month))));
                        item.put(context.getResources().getString(R.string.tc_rsv_day), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_day))));
                        item.put(context.getResources().getString(R.string.tc_rsv_hour), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_hour))));
                        item.put(context.getResources().getString(R.string.tc_rsv_minute), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_minute))));
                        item.put(context.getResources().getString(R.string.tc_rsv_duration), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_duration))));
                        item.put(context.getResources().getString(R.string.tc_rsv_state), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_state))));
                        item.put(context.getResources().getString(R.string.tc_rsv_grp_id), row.getLong(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_grp_id))));
                        item.put(context.getResources().getString(R.string.tc_rsv_reminder_minutes), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_reminder_minutes))));
                        item.put(context.getResources().getString(R.string.tc_rsv_reminder_mode), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_reminder_mode))));
                        item.put(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode), row.getInt(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode))));
                        item.put(context.getResources().getString(R.string.tc_rsv_persons_list), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_persons_list))));
                        item.put(context.getResources().getString(R.string.tc_rsv_emp_id), row.getString(row.getColumnIndex(context.getResources().getString(R.string.tc_rsv_emp_id))));
                        EmployeeRecord rec = new EmployeeRecord(id, item);
                        out.add(index++, rec);
                    }
                }
                // The loop ends when the cursor runs out or 50 records have been collected; since
                // index always equals out.size(), that limit is reached before the loop's own
                // check at 100.
                if (!(row.moveToNext() && index < 50)) {
                    break;
                }
            } while (out.size() < 100);
        }
        if (row != null) {
            row.close();
        }
        return out;
    }

    // Insert one record
    public static long insert(ContentValues vals, Activity activity, DatabaseHelper2 dbHelper) {
        String table = activity.getResources().getString(R.string.db_tbl_reservation);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return db.insertOrThrow(table, null, vals);
        } catch (Exception e) {
            return -1;
        }
    }

    // Insert one record decoded from tagged fragments
    public static void restoreFromStrings(Activity activity, DatabaseHelper2 dbHelper, long id, String[] frags, boolean dataOnly) {
        ContentValues vals = new ContentValues();
        String startTag = activity.getResources().getString(R.string.lt);
        String endTag = activity.getResources().getString(R.string.gt);
        String seg = "";
        try {
            // The backup's id is kept, so a restore into a table that already has that id fails
            // inside insert.
            vals.put(activity.getResources().getString(R.string.tc_id), id);
            // Fragments are matched by their start-tag prefix; a fragment that matches no index is
            // ignored, and a missing field is simply left out of the insert.
            for (String frag : frags) {
                // The value is everything after the first '>' in the fragment; it is
                // base64-decoded and, for numeric fields, parsed, so an undecodable or non-numeric
                // value throws and is handled by the catch at the end.
                if (frag.startsWith(startTag + "0" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_repeat_mode);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "1" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_seq_id);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "2" + endTag)) {
                    // Text fields such as this one are stored exactly as decoded, with no parsing.
                    vals.put(activity.getResources().getString(R.string.tc_rsv_seq_to_date),
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    );
                } else if (frag.startsWith(startTag + "3" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_year);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "4" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_month);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "5" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_day);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "6" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_hour);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "7" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_minute);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "8" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_duration);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "9" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_state);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "10" + endTag)) {
                    vals.put(activity.getResources().getString(R.string.tc_rsv_title),
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    );
                } else if (frag.startsWith(startTag + "11" + endTag)) {
                    vals.put(activity.getResources().getString(R.string.tc_rsv_note),
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    );
                } else if (frag.startsWith(startTag + "12" + endTag)) {
                    vals.put(activity.getResources().getString(R.string.tc_rsv_grp_id),
                            new Long(
                                    BackupManager.base64Decode(
                                            frag.substring(frag.indexOf(">") + 1, frag.length())
                                    )
                            )
                    );
                } else if (frag.startsWith(startTag + "13" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_reminder_minutes);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "14" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_reminder_mode);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "15" + endTag)) {
                    vals.put(activity.getResources().getString(R.string.tc_rsv_progress_note),
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    );
                } else if (frag.startsWith(startTag + "16" + endTag)) {
                    seg = activity.getResources().getString(R.string.tc_rsv_sms_reminder_mode);
                    vals.put(seg, new Integer(
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    ));
                } else if (frag.startsWith(startTag + "17" + endTag)) {
                    vals.put(activity.getResources().getString(R.string.tc_rsv_persons_list),
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    );
                } else if (frag.startsWith(startTag + "18" + endTag)) {
                    // The employee id falls back to -1 unless the decoded text consists of
                    // optional minus signs followed by digits; for example, the text "null" gives
                    // -1 instead of throwing.
                    long empId = -1;
                    String decodedVal = BackupManager.base64Decode(
                            frag.substring(frag.indexOf(">") + 1, frag.length())
                    );
                    if (decodedVal != null && decodedVal.matches("[-]*[0-9]*")) {
                        empId = new Long(decodedVal);
                    }
                    vals.put(activity.getResources().getString(R.string.tc_rsv_emp_id), empId);
                } else if (frag.startsWith(startTag + "19" + endTag)) {
                    vals.put(activity.getResources().getString(R.string.tc_rsv_srvcs),
                            BackupManager.base64Decode(
                                    frag.substring(frag.indexOf(">") + 1, frag.length())
                            )
                    );
                } else if (frag.startsWith(startTag + "20" + endTag)) {
                    vals.put(activity.getResources().getString(R.string.tc_rsv_rtc_start_ts),
                            new Long(
                                    BackupManager.base64Decode(
                                            frag.substring(frag.indexOf(">") + 1, frag.length())
                                    )
                            )
                    );
                } else if (frag.startsWith(startTag + "21" + endTag)) {
                    vals.put(activity.getResources().getString(R.string.tc_rsv_rtc_duration_ms),
                            new Long(
                                    BackupManager.base64Decode(
                                            frag.substring(frag.indexOf(">") + 1, frag.length())
                                    )
                            )
                    );
                }
            }
        } catch (Exception e) {
            // Any exception while decoding or parsing discards the whole record, so a record with
            // one bad field is never partly inserted.
            vals = null;
        }
        if (vals != null) {
            // The result of insert is not checked, so a record that fails to insert is skipped
            // without notice.
            insert(vals, activity, dbHelper);
        }
    }

    /**
     * Returns true when the day has no OK-state reservations, for all employees when employeeId is
     * -1 or for the given one otherwise. Only ids are read, and the rows are counted by walking
     * the cursor.
     */
    public static boolean isEmptyForDay(Context context, DatabaseHelper2 dbHelper,
                                        int year, int month, int day, long employeeId) {
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String selection = context.getResources().getString(R.string.tc_rsv_state) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_year) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_month) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + year,
                "" + month,
                "" + day
        };
        if (employeeId != -1) {
            selection = selection + " AND " + context.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            selectionArgs = new String[]{
                    "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + year,
                    "" + month,
                    "" + day,
                    "" + employeeId
            };
        }
        String[] cols = new String[]{
                context.getResources().getString(R.string.tc_id)
        };
        int rows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor row = db.query(table, cols, selection, selectionArgs, null, null, null, null);
        if (row != null && row.moveToFirst()) {
            do {
                rows++;
            } while (row.moveToNext());
        }
        if (row != null) {
            row.close();
        }
        return rows == 0;
    }

    /**
     * Moves one day's OK-state reservations to another date in place, optionally for one employee;
     * unlike moveReservations, the rows keep their ids and no copies are made.
     */
    public static void updateDate(Context context, DatabaseHelper2 dbHelper,
                                  int currentYear, int currentMonth, int currentDay,
                                  int newYear, int newMonth, int newDay,
                                  long employeeId) {
        String table = context.getResources().getString(R.string.db_tbl_reservation);
        String selection = context.getResources().getString(R.string.tc_rsv_state) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_year) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_month) + " = ? AND "
                + context.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String[] selectionArgs = new String[]{
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + currentYear,
                "" + currentMonth,
                "" + currentDay
        };
        if (employeeId != -1) {
            selection = selection + " AND " + context.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            selectionArgs = new String[]{
                    "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + currentYear,
                    "" + currentMonth,
                    "" + currentDay,
                    "" + employeeId
            };
        }
        ContentValues vals = new ContentValues();
        vals.put(context.getResources().getString(R.string.tc_rsv_year), newYear);
        vals.put(context.getResources().getString(R.string.tc_rsv_month), newMonth);
        vals.put(context.getResources().getString(R.string.tc_rsv_day), newDay);
        // The order matters: the mode 2 SMS for the old day runs while the rows still hold that
        // date, then the rows are updated, and only then does the mode 1 SMS run for the new day,
        // when the rows can be found there.
        ReservationSmsSender.sendSmsForDateRange(currentYear, currentMonth, currentDay, 2, context, dbHelper, employeeId);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(table, vals, selection, selectionArgs);
        ReservationSmsSender.sendSmsForDateRange(newYear, newMonth, newDay, 1, context, dbHelper, employeeId);
    }

    /**
     * Parses a comma-separated id list, leaving out -1 and any token that fails to parse. For
     * example, "4,-1,x,9" gives [4, 9]; null or a blank string gives an empty list.
     */
    public static ArrayList<Long> parseIds(String ids) {
        ArrayList<Long> result = new ArrayList<>();
        result.clear();
        if (ids == null) {
            return result;
        }
        if (ids.trim().length() > 0) {
            String[] parts = ids.trim().split(",");
            int index = 0;
            for (String token : parts) {
                try {
                    // Tokens are not trimmed one by one, so " 9" throws and is dropped; each valid
                    // token is parsed twice, once to check it and once to add it.
                    if (Long.parseLong(token) != -1) {
                        result.add(index++, Long.parseLong(token));
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Builds a summary of selected services, with key "txt" for the text and key "tot" for the
     * total price as a Double. The text lists the found service names one per line, followed by "(
     * duration / price unit )". The duration is the sum of each service's default minutes, not of
     * the durations in the expression.
     */
    public static ContentValues buildSummary(String servicesExpr, Context context, DatabaseHelper2 dbHelper) {
        ContentValues summary = new ContentValues();
        // These defaults are returned when no listed service is found: empty text and a total of
        // 0.
        summary.put("txt", "");
        summary.put("tot", new Double(0));
        String text = "";
        double total = 0;
        boolean ok = false;
        int totMins = 0;
        ArrayList<SelectedService> selServices = ReservationDb.parseServices(servicesExpr);
        int i = 0;
        while (i < selServices.size()) {
            ContentValues s = ServiceDb.getValuesById(selServices.get(i).getServiceId(), context, dbHelper);
            // A service id with no stored service adds nothing to the text, the price or the
            // minutes.
            if (s == null || s.size() == 0) {
                i++;
                continue;
            }
            if (!text.isEmpty()) {
                text += "\n";
            }
            text = text + s.getAsString(context.getResources().getString(R.string.tc_srvc_name));
            // A price given in the expression overrides the stored price unless it is -1. For
            // example, services priced 10 and 15.5 with no overrides give 25.5.
            total += (selServices.get(i).getPrice() != -1 ?
                    selServices.get(i).getPrice() :
                    s.getAsDouble(context.getResources().getString(R.string.tc_srvc_price)));
            totMins += s.getAsInteger(context.getResources().getString(R.string.tc_srvc_def_dur_mins));
            ok = true;
            i++;
        }
        // The bracketed part is added only when at least one service was found, so an empty
        // selection returns plain empty text.
        if (ok) {
            text += "\n ( ";
            text += DateFormatter.formatDurationText(context, totMins);
            String units = ConfigDatabaseSetup.lookupConfigValue(context, context.getResources().getString(R.string.appCfg_paymentUnits));
            // A total with a fraction is printed with two decimals and a whole total with none, so
            // 25.5 becomes "25.50" and 30 becomes "30"; String.format uses the default locale for
            // the decimal mark. The unit is the first token of the configured units value, split
            // on commas and spaces, so "a,b" gives "a".
            text += " / " + String.format((total % 1 != 0) ? "%.2f" : "%.0f", total) + " " + units.trim().split("[,\\ ]")[0];
            text += " )";
        }
        summary.put("txt", text);
        summary.put("tot", new Double(total));
        return summary;
    }

    /**
     * Deletes every reservation whose rdb id is -1; after clearIds, that is every row.
     */
    public static void deleteUnsaved(Activity activity, DatabaseHelper2 dbHelper) {
        String table = activity.getResources().getString(R.string.db_tbl_reservation);
        String condition = activity.getResources().getString(R.string.tc_rdb_id) + " = ?";
        String[] args = new String[]{"-1"};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, condition, args);
    }

    /**
     * Parses "id:duration[:price]" entries separated by commas into SelectedService objects. For
     * example, "12:30:15.5,7:45,abc:10,5" gives (12, 30, 15.5) and (7, 45, -1); "abc" fails to
     * parse and "5" has no colon, so both are left out.
     */
    public static ArrayList<SelectedService> parseServices(String servicesExpr) {
        ArrayList<SelectedService> list = new ArrayList<>();
        String[] lines = servicesExpr.split(",");
        int cnt = 0;
        for (String line : lines) {
            // An entry needs at least two colon-separated parts; a duration that fails to parse
            // becomes 0.
            String[] row = line.split(":");
            if (row.length >= 2) {
                long serviceId = -1;
                try {
                    serviceId = Long.parseLong(row[0]);
                } catch (Exception e) {
                }
                int duration = 0;
                try {
                    duration = Integer.parseInt(row[1]);
                } catch (Exception e) {
                }
                double price = -1;
                // When only two parts are present, reading row[2] throws and is caught, so the
                // price stays -1, which buildSummary reads as "use the stored price".
                try {
                    price = Double.parseDouble(row[2]);
                } catch (Exception e) {
                }
                // Only positive ids are kept, which also drops entries whose id failed to parse
                // and so stayed -1.
                if (serviceId > 0) {
                    list.add(cnt++, new SelectedService(serviceId, duration, price));
                }
            }
        }
        return list;
    }

    /**
     * Updates one row by id with only the given columns and returns true whether or not any row
     * matched.
     */
    public static boolean updateById(long recordId, ContentValues values, Context ctx, DatabaseHelper2 dbHelper) {
        String table = ctx.getResources().getString(R.string.db_tbl_reservation);
        String condition = "_id = ?";
        String[] args = new String[]{"" + recordId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(table, values, condition, args);
        return true;
    }
}
