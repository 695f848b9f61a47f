package app.reservations.ui;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import gmin.app.reservations.hr3.free.R;

import java.util.Calendar;
import java.util.Locale;

public class DateFormatter {
    /**
     * @return day of month and short month name
     */

    public static String formatDayMonth(Context context, Calendar c) {
        // %te prints the day without a leading zero, and %tb prints the short month name of the
        // default locale.
        String format = String.format(Locale.getDefault(), "%te %tb", c, c);
        return format;
    }

    /**
     * @return day of month, short month name and year
     */
    public static String formatDayMonthYear(Context context, Calendar c) {
        String format = String.format(Locale.getDefault(), "%te %tb %tY", c, c, c);
        return format;
    }

    /**
     * @return day of month, short month name and year, followed by the time from formatClock
     */
    public static String formatDateTime(Context context, Calendar c) {
        String format="";
        if (is24HourFormat(context)) {
            format += String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c);
        } else {
            if (c.get(Calendar.AM_PM) == Calendar.AM) {
                format += String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c);
            } else {
                format += String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c);
            }
        }

        // The clock is appended after the date and its two trailing spaces.
        format+=formatClock(context,c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));
        return format;
    }

    /**
     * @return time of day as formatted by formatClock
     */
    public static String formatTimeOfDay(Context context, Calendar c) {
        return formatClock(context,c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));
    }

    /**
     * @return first two letters of the locale's short weekday name, the first one upper case
     */
    public static String formatWeekdayShort(Context context, Calendar c) {

        // Example: "mon" becomes "Mo". A one-letter name is returned upper-cased on its own.
        String strmonth = String.format(Locale.getDefault(), "%ta", c, c);
        String hour = strmonth.substring(0, 1);
        hour = hour.toUpperCase();
        String hour_eins = strmonth;
        if (hour_eins.length() > 1) {
            hour_eins = hour_eins.substring(1, 2);
            hour_eins = hour_eins.toLowerCase();
            hour += hour_eins;
        }
        return hour;
    }

    /**
     * @param duration in minutes
     * @return hours and minutes with their unit names
     */
    public static String formatDurationText(Context context, int duration) {

        int hours = 0;
        int min = 0;
        String period;
        min = duration;
        // Examples: 90 gives "1 <hours> 30 <minutes>", 60 gives "1 <hours>", 45 gives " 45
        // <minutes>" with a leading space, and 0 gives " ".
        if (min >= 60) {
            hours = min / 60;
            min = min % 60;
            period = hours + " " + context.getString(R.string.text_unit_hours);
        } else {
            period = " ";
        }
        if (min > 0) {
            if (duration > 60) period = period + " ";
            period += min + " " + context.getString(R.string.text_unit_minutes);
        }
        return period;
    }


    /**
     * @return short month name ("MMM") with the first letter upper case
     */
    public static String formatMonthShort(Calendar c) {
        String s = (String) DateFormat.format("MMM", c);
        // Example: "jan" becomes "Jan". A name of one character is left unchanged.
        if (s.length() > 1) {
            String hour = s.substring(0, 1).toUpperCase(Locale.getDefault());
            s = hour + s.substring(1);
        }
        return s;
    }


    public static boolean is24HourFormat(Context context) {
        boolean isActive24;
        try {
            // Any value other than 12 counts as 24-hour, and a missing setting also gives 24-hour.
            isActive24 = (Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24) != 12);
        } catch (Settings.SettingNotFoundException e) {
            isActive24 = true;
        }
        return isActive24;
    }

    /**
     * @param hour   hour of day (0-23)
     * @return "hour:minute" in 24-hour mode, else the 12-hour time followed by "  " (am) or " p" (pm)
     */
    public static String formatClock(Context context, int hour, int minute) {
        String tag = "";
        if (is24HourFormat(context)) {
            // The hour is never padded. For example, (9, 5) gives "9:05".
            if (minute < 10) {
                tag += hour + ":0" + minute;
            } else {
                tag += hour + ":" + minute;
            }
        } else {
            Calendar calendar_Desired = Calendar.getInstance();
            calendar_Desired.set(Calendar.HOUR_OF_DAY, hour);
            calendar_Desired.set(Calendar.MINUTE, minute);
            // Calendar.HOUR maps 13 to 1 but midnight to 0, so (0, 5) gives "0:05  ". Hour 12 is
            // printed as 12 and gets " p".
            if (hour != 12) tag = calendar_Desired.get(Calendar.HOUR) + ":";
            else tag = hour + ":";
            if (minute < 10) tag = tag + "0" + minute;
            else tag = tag + minute;

            if (calendar_Desired.get(Calendar.AM_PM) == Calendar.AM) tag += "  ";
            else tag += " p";
        }
        return tag;
    }


}
