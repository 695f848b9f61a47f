package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;

/** Whether an employee is free at a time, and placing or purging appointments on the calendar. */
public class AvailabilityDao {

    /**
     * True when an OK-state appointment other than ownId overlaps the given one (month 0-based,
     * duration in minutes; a zero duration counts as one minute). Employee -1 means any employee.
     */
    public static boolean hasConflict(Context context, DatabaseHelper2 dbHelper, long employeeId,
                                      int year, int month, int day, int hour, int minute, int duration,
                                      long groupId, long ownId, ContentValues settings) {
        int start = hour * 60 + minute;
        int end = start + Math.max(duration, 1);
        for (EmployeeRecord r : ReservationDb.getByDate(context, dbHelper, year, month, day, employeeId)) {
            if (r.getId() == ownId)
                continue;
            ContentValues v = r.getValues();
            int otherStart = v.getAsInteger(context.getString(R.string.tc_rsv_hour)) * 60
                    + v.getAsInteger(context.getString(R.string.tc_rsv_minute));
            int otherEnd = otherStart + Math.max(v.getAsInteger(context.getString(R.string.tc_rsv_duration)), 1);
            if (otherStart < end && start < otherEnd)
                return true;
        }
        return false;
    }

    /** Sets the state, employee, date (month 0-based) and time of one appointment. */
    public static void setState(Context context, DatabaseHelper2 dbHelper, long appointmentId, int state,
                                long employeeId, int year, int month, int day, int hour, int minute) {
        ContentValues cv = new ContentValues();
        cv.put(context.getString(R.string.tc_rsv_state), state);
        cv.put(context.getString(R.string.tc_rsv_emp_id), employeeId);
        cv.put(context.getString(R.string.tc_rsv_year), year);
        cv.put(context.getString(R.string.tc_rsv_month), month);
        cv.put(context.getString(R.string.tc_rsv_day), day);
        cv.put(context.getString(R.string.tc_rsv_hour), hour);
        cv.put(context.getString(R.string.tc_rsv_minute), minute);
        ReservationDb.updateById(appointmentId, cv, context, dbHelper);
    }

    /** Deletes the OK-state appointments dated more than days days ago; days below 1 keep everything. */
    public static void purgeOlderThan(Context context, DatabaseHelper2 dbHelper, int days) {
        if (days < 1)
            return;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        int limit = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);
        dbHelper.getWritableDatabase().delete(context.getString(R.string.db_tbl_reservation),
                context.getString(R.string.tc_rsv_state) + " = ? AND ("
                        + context.getString(R.string.tc_rsv_year) + " * 10000 + "
                        + context.getString(R.string.tc_rsv_month) + " * 100 + "
                        + context.getString(R.string.tc_rsv_day) + ") < CAST(? AS INTEGER)",
                new String[]{"" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK), "" + limit});
    }

    /**
     * The earliest start hour and latest end hour of the enabled working periods on the days
     * days from the given date (month 0-based); -1 where there is none.
     */
    public static int[] getHourRange(Context context, DatabaseHelper2 dbHelper, int year, int month, int day, int days) {
        int[] range = new int[]{-1, -1};
        ArrayList<ContentValues> periods = DayStatusQuery.getDayStatuses(-9999, context, dbHelper);
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        for (int i = 0; i < days; i++) {
            for (ContentValues p : periods) {
                if (p.getAsInteger(context.getString(R.string.tc_dp_calendar_day)) != cal.get(Calendar.DAY_OF_WEEK)
                        || p.getAsInteger(context.getString(R.string.tc_dp_day_enabled)) != 1)
                    continue;
                int from = p.getAsInteger(context.getString(R.string.tc_dp_from_hour24));
                int to = p.getAsInteger(context.getString(R.string.tc_dp_to_hour24));
                if (range[0] == -1 || from < range[0])
                    range[0] = from;
                if (range[1] == -1 || to > range[1])
                    range[1] = to;
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return range;
    }
}
