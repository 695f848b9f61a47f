/*
 * Builds the hour column of the main calendar and then hands off to DayViewBuilder for the day
 * columns. The start and end hours come from the config, with fallbacks of 10 and 17, and are
 * widened to the working periods that AvailabilityDao reports. One HourSlotButton is added per
 * slotSize minutes, and the number of buttons is passed on so the day columns get the same number
 * of rows. The static startHour is shared state, so getStartHour reflects the last refresh and
 * returns 10 before any refresh has run.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import app.reservations.ui.AvailabilityDao;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.ThemeUtils;
import widgets.HourSlotButton;

/**
 * Redraws the main calendar for a date: the hours column, one HourSlotButton per time slot of the
 * shown hours, then the day header and day columns through DayViewBuilder.
 */
public class AppointmentRefresher {
    /**
     * Overwritten by every refresh and read back through getStartHour, so callers see the possibly
     * widened start of the last drawn range.
     */
    private static int startHour = 10;

    /**
     * The shown hours are the configured "H:MM" range, widened to the working periods of the
     * shown days; the end hour's own slots are shown too. Slot buttons are as tall as the day
     * view's slots, so each lines up with its row.
     */
    public static void refresh(final Activity activity, DatabaseHelper2 dbHelper, ConfigDatabaseSetup setup, Handler handler,
                               int year, int month, int day, int viewDays, long employeeId) {
        int slotSize;
        try {
            slotSize = Integer.parseInt(setup.getConfigValue(activity.getString(R.string.app_cfg_param_time_slot_size)));
        } catch (Exception ex) {
            // A missing or non-numeric slot size falls back to 30-minute slots.
            slotSize = 30;
        }
        // Only the text before the first colon counts, so "9:30" gives 9 and the minutes are
        // ignored.
        startHour = parseHour(setup.getConfigValue(activity.getString(R.string.app_cfg_param_show_from_hour)), 10);
        int endHour = parseHour(setup.getConfigValue(activity.getString(R.string.app_cfg_param_show_to_hour)), 17);
        // The result holds the earliest and latest working hours of the viewed days, with -1
        // meaning none; a bound only ever widens the range, never narrows it.
        int[] workingHours = AvailabilityDao.getHourRange(activity, dbHelper, year, month, day, viewDays);
        if (workingHours[0] != -1 && workingHours[0] < startHour) startHour = workingHours[0];
        // The end is capped at 23 so the loop limit (endHour + 1) * 60 never passes 1440 minutes.
        if (workingHours[1] != -1 && workingHours[1] > endHour) endHour = Math.min(workingHours[1], 23);

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        float scaleDivider = prefs.getFloat(activity.getString(R.string.shPref_scaleDivider), 1);
        // The base slot height is divided by the saved scale divider, which defaults to 1
        // (unscaled).
        int slotHeight = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);

        LinearLayout hours = activity.findViewById(R.id.hours);
        hours.removeAllViews();
        int slotCount = 0;
        // t counts minutes since midnight. For example, with start 9, end 17 and slot 30, t runs
        // from 540 to 1050 and produces 18 buttons, 9:00 through 17:30.
        for (int t = startHour * 60; t < (endHour + 1) * 60; t += slotSize) {
            HourSlotButton slot = new HourSlotButton(activity, t / 60, t % 60);
            ThemeUtils.setTextViewAppearance(activity, slot, R.style.dataForm_labelStyle);
            // Text is capped at 45% of the slot height, so a 40 px slot allows at most 18 px text.
            slot.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(slot.getTextSize(), 0.45f * slotHeight));
            slot.setText(DateFormatter.formatClock(activity, slot.hour, slot.minute));
            slot.setBackgroundResource(R.drawable.day_hour_selector);
            slot.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            // Both minimum heights are cleared so the slotHeight set in the layout params wins and
            // each button lines up with its day row.
            slot.setMinHeight(0);
            slot.setMinimumHeight(0);
            slot.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft), 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0);
            // The activity must be a CsAppMl21Activity, or the cast fails when the slot is
            // clicked.
            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CsAppMl21Activity) activity).onHourSelected(v);
                }
            });
            slot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((CsAppMl21Activity) activity).showHourPopup(v);
                    // Returning true consumes the long press, so it does not also count as a
                    // click.
                    return true;
                }
            });
            hours.addView(slot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, slotHeight));
            slotCount++;
        }

        ((CsAppMl21Activity) activity).updateDateButton();
        // slotCount lets the day columns build exactly as many rows as the hour column.
        DayViewBuilder.populateCalendarDays(activity, dbHelper, setup, handler, year, month, day, slotCount, employeeId);
    }

    public static int getStartHour() {
        return startHour;
    }

    private static int parseHour(String time, int fallback) {
        try {
            // Any failure, including null, empty or non-numeric text, returns the fallback.
            return Integer.parseInt(time.split(":")[0].trim());
        } catch (Exception ex) {
            return fallback;
        }
    }
}
