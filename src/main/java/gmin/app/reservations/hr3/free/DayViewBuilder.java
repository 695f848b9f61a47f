/*
 * Builds the scrollable day view of a reservation calendar from the local database.
 * populateCalendarDays walks the shown days and adds a date button and employee name buttons to
 * the header. For each employee and day it fills an EmployeeDayLinearLayout through
 * addDayAppointments, which queries that day's confirmed reservations and places overlapping ones
 * in side-by-side sub-columns over grid lines and out-of-service shading, then appends the
 * measured width to the static columnWidths list. Header name buttons later take those widths by
 * position, so columnWidths must be cleared before each build, as populateCalendarDays does. Touch
 * handlers call highlightHour, which marks the tapped hour and stores the selected date and
 * employee in static fields read through the getters.
 */
package gmin.app.reservations.hr3.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.shape.EmployeeDayLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.reservations.ui.AbsenceRepository;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DayStatusQuery;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.GroupDao;
import app.reservations.ui.ReservationDb;
import core.SelectedDate;
import app.reservations.ui.ThemeUtils;
import widgets.DayAppointment;
import widgets.EmployeeNameButton;
import widgets.HourSlotButton;
import widgets.WeekDayButton;

/**
 * All state is static and shared by one build at a time: the counters and width list are reset at
 * the start of populateCalendarDays and read by callbacks posted during that build.
 */
public class DayViewBuilder {

    /**
     * Running number appended to each appointment button's content description ("dayApptBtn0",
     * "dayApptBtn1" and so on); populateCalendarDays resets it to 0, so numbering restarts with
     * every rebuild and continues across days and employees within one build.
     */
    static int apptButtonCount;
    /**
     * One measured pixel width per addDayAppointments call, in call order; the posted header walk
     * in populateCalendarDays gives the nth EmployeeNameButton the nth entry.
     */
    private static ArrayList<Integer> columnWidths;
    /**
     * Insert position for the next width; it is reset together with clearing the list and
     * incremented with each add, so it always equals the list size and every add appends.
     */
    private static int columnWidthIndex;
    /**
     * Employee of the current selection: populateCalendarDays sets -1 for none and highlightHour
     * sets the touched column's dayId.
     */
    static long selectedEmployeeId;
    /**
     * Date of the current selection, replaced by a new object on each change; it stays null until
     * the first build or touch.
     */
    static SelectedDate selectedDate;
    /**
     * Scale factor passed to every CacheAppointmentButton constructor in addDayAppointments.
     */
    static float scale = 1f;

    static {
        // The static block gives columnWidths its list, which its declaration leaves unset, and
        // zeroes the counters.
        apptButtonCount = 0;
        DayViewBuilder.columnWidths = new ArrayList<>();
        DayViewBuilder.columnWidthIndex = 0;
        scale = 1f;
    }

    /**
     * Draws horizontal lines into one day column at every step-th slot index below totalHeight,
     * which receives the column's slot count. Nothing is drawn when the showGridLines preference is off
     * (default on).
     */
    private static void addGridLines(final Activity activity, Handler handler, SharedPreferences prefs, RelativeLayout container, final int columnWidth, final int viewStartHour, int interval, int totalHeight, int marginLeft) {

        // do we need to add grid lines?
        if (!prefs.getBoolean(activity.getString(R.string.shPref_showGridLines), true)) {
            // Returning before any view is added leaves the column without lines; the slot-height
            // arithmetic below only runs when lines are shown.
            return;
        }

        // get graphic preferences
        float scaleDivider = prefs.getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        // get min height
        int slotHeight = (int) ((float) ((int) activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight)) / scaleDivider);

        // grid step (a line every step-th slot)
        int step = 1;
        // The step depends on the slot length in minutes: 30 gives 2, 15 gives 4, 10 gives 6, 5
        // gives 6 and anything else 1. For 30, 15 and 10 minute slots that is one line per 60
        // minutes (2 × 30, 4 × 15, 6 × 10); for 5 minute slots one per 30 minutes.
        if (interval == 5) {
            step = 6;
        } else if (interval == 10) {
            step = 6;
        } else if (interval == 15) {
            step = 4;
        } else if (interval == 30) {
            step = 2;
        }
        // stepCount starts one above step and counts down once per slot index, so the first line
        // falls on index step and never on index 0 at the top edge. Example with step 4: the
        // counter reads 4, 3, 2, 1, 0 for indices 0 to 4, so lines appear at indices 4, 8, 12 and
        // onward below totalHeight.
        int stepCount = step + 1;

        // process each line
        for (int i = 0; i < totalHeight; i++) {

            stepCount--;
            if (stepCount > 0) {
                continue;
            }

            // get layout parameters
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The line sits at the top of slot i, i slot heights below the column top; with a slot
            // height of 40 px the line at index 4 gets a top margin of 160.
            params.topMargin = slotHeight * i;
            // The height is the thin frame border dimension, so each line is a hairline rather
            // than a band.
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1);
            // A positive columnWidth makes the line span the left margin plus one appointment
            // column; the empty-day call passes -1, which keeps MATCH_PARENT width.
            if (columnWidth > 0) {
                params.width = (1 * marginLeft) + columnWidth;
            }

            // create line
            final TextView view = new TextView(activity);
            view.setPadding(0, 0, 0, 0);
            view.setClickable(false);
            view.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.day_vLineSeparator_color));
            view.setAlpha(0.75f);
            // Lines are added before appointments and shading, so children added later draw over
            // them in the RelativeLayout.
            container.addView(view, params);
            // Reset so the next line comes step indices later.
            stepCount = step;

        }

    }

    /**
     * Adds up to two shaded plain Views to one column: one from the view start down to the
     * employee's working start and, for a working day, one from the working end to the column
     * bottom. A non-working day (enabled false) gets a single view covering the whole column. Both
     * positions are rounded up to whole slots of interval minutes so the shading meets grid lines.
     * Example with a view start of 8:00, 30 minute slots and work from 10:00 to 16:00: the first
     * view spans 4 slots and the second starts 16 slots down.
     */
    private static void addOutOfServiceArea(final Activity activity, Handler handler, final RelativeLayout container,
                                            final boolean enabled, final int fromHour, final int fromMin, final int toHour, final int toMin, final int viewStartHour, final int interval, final int slotHeight, final int totalHeight, final int columnWidth, final int marginLeft, final int colSize, final HashMap<Integer, RelativeLayout> columns, final float scaleDivider) {

        // get min width
        final int minWidth = (int) ((float) ((int) activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth)) / scaleDivider);

        // get colors
        final int oos_bgColor = ThemeUtils.getThemeColor(activity, R.attr.calDay_oosArea_color);

        // ------------------------------------
        // 1. out of service from view start to "from hour"
        // ------------------------------------

        // calculate height of slot1
        RelativeLayout.LayoutParams slot1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // slot2Params is built up front because the disabled case below reads its topMargin, which
        // is still 0 at that point.
        RelativeLayout.LayoutParams slot2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // set width
        slot1Params.width = minWidth;
        // Both views start at the scaled minimum out-of-service width; adjustChildWidths widens
        // plain Views later when the column holds appointments.
        slot2Params.width = minWidth;

        // get begin time
        int viewTimeStart = 60 * fromHour + fromMin;
        // All times here are minutes since midnight: viewTimeStart is the working start and
        // viewStart the first shown minute.
        int viewStart = 60 * viewStartHour;
        int viewTimeEnd = viewStart;

        // process time slots
        int step = 0;
        // Counts slots from the view start until the working start is reached or passed, which is
        // the gap in slots rounded up, and 0 when work starts at or before the view start.
        // Example: view start 480 (8:00), work from 615 (10:15) and 30 minute slots give 5 steps,
        // ending at 630.
        while (viewTimeEnd < viewTimeStart) {

            // move time
            viewTimeEnd = viewTimeEnd + interval;

            // increase step
            step++;

        }
        // calculate top margin
        slot1Params.topMargin = 0;
        // calculate height
        slot1Params.height = 0;
        if (step > 0) {
            // One bottom-margin unit is taken off so the shading stops just above the slot where
            // work begins, the same gap appointment buttons keep below them.
            slot1Params.height = (step * slotHeight) - (1 * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));
        }
        if (enabled == false) {
            // A non-working day's first view covers all totalHeight slots; slot2Params.topMargin
            // is still 0 here, so nothing is subtracted.
            slot1Params.height = (totalHeight * slotHeight) - slot2Params.topMargin;
        }

        // ------------------------------------
        // 2. out of service from "to hour" to view end (if "to hour" is before end hour)
        // ------------------------------------

        // get end time
        viewTimeEnd = 60 * viewStartHour + 60 * totalHeight;
        // The end bound is the view start plus 60 minutes per totalHeight unit; the closing shade
        // is built only for an enabled day whose working end falls before that bound.
        int viewTimeEndTmp = 60 * toHour + toMin;
        if (enabled == true && viewTimeEndTmp < viewTimeEnd) {

            // process time slots
            int slotTime = viewStart;
            step = 0;
            // Same rounded-up count as above, from the view start to the working end. Example:
            // view start 480, working end 960 (16:00) and 30 minute slots give 16 steps.
            while (slotTime < viewTimeEndTmp) {

                // move time
                slotTime += interval;

                // increase step
                step++;

            }

            // calculate top margin
            slot2Params.topMargin = step * slotHeight;
            // Two bottom-margin units push the shade below the gap left under the last working
            // slot.
            slot2Params.topMargin += activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom) * 2;

            // get height
            slot2Params.bottomMargin = 0;
            // The second view runs to the column bottom; when its top margin is already past the
            // bottom the height is clamped to 0 instead of going negative.
            slot2Params.height = (slotHeight * totalHeight) - slot2Params.topMargin;
            if (slot2Params.height < 0) {
                slot2Params.height = 0;
            }

        }

        // create first view
        final View view1 = new View(activity);
        view1.setBackgroundColor(oos_bgColor);
        view1.setPadding(0, 0, 0, 0);
        // The first view is added in every case, with height 0 when an enabled day's work starts
        // at or before the view start.
        container.addView(view1, slot1Params);

        // create second view
        if (enabled == true && viewTimeEndTmp < viewTimeEnd) {

            // build OOS view
            final View view2 = new View(activity);
            view2.setBackgroundColor(oos_bgColor);
            view2.setPadding(0, 0, 0, 0);
            container.addView(view2, slot2Params);

        }

    }

    /**
     * For each sub-column holding an appointment button, widens every plain child View, i.e. the
     * out-of-service shades, to one column plus one margin, and the last sub-column to one column
     * plus two margins. Grid-line TextViews, icon ImageViews and the transparent Button (a
     * TextView subclass) keep their widths. Columns without appointments come only from the
     * empty-day path of addDayAppointments, where the first children of column 0 are widened
     * instead.
     */
    private static void adjustChildWidths(final boolean enabled, int columnWidth, int marginLeft, int colSize, HashMap<Integer, RelativeLayout> columns) {

        // adjust column width
        int col; // column
        boolean apptAtColumn; // at least one appointment in current column
        // Iterates by index, relying on the map keys being 0 to size-1; addDayAppointments keeps
        // that by keying each new column with the current size.
        for (col = 0; col < columns.size(); col++) {

            apptAtColumn = false;
            // One appointment button is enough to mark the column, so the scan stops at the first.
            for (int c = 0; c < columns.get(col).getChildCount(); c++) {

                // check next child
                if (columns.get(col).getChildAt(c) instanceof CacheAppointmentButton) {
                    apptAtColumn = true;
                    break;
                }

            }

            // adjust width of all other elements
            if (apptAtColumn == true) {
                for (int c = 0; c < columns.get(col).getChildCount(); c++) {

                    // Only plain Views pass this filter: the TextView check covers the grid lines
                    // and the transparent dim Button, the ImageView check the reminder icons.
                    if (!(columns.get(col).getChildAt(c) instanceof CacheAppointmentButton)
                            && !(columns.get(col).getChildAt(c) instanceof TextView)
                            && !(columns.get(col).getChildAt(c) instanceof ImageView)) {

                        // extra margin
                        int extraMargin = marginLeft;
                        if (col == columns.size() - 1) {
                            // Example with marginLeft 4 and columnWidth 100: inner sub-columns'
                            // shades become 104 px wide and the last sub-column's 108 px.
                            columns.get(col).getChildAt(c).getLayoutParams().width = (2 * extraMargin) + columnWidth;
                        } else {
                            columns.get(col).getChildAt(c).getLayoutParams().width = (1 * extraMargin) + columnWidth;
                        }

                    }

                }
            } else {

                // oos bar at column 0 or column 1
                if (columns.get(0).getChildCount() == 0) {
                    columns.get(0).getChildAt(0).getLayoutParams().width =
                            (enabled ? (1 * marginLeft) + columnWidth : (2 * marginLeft) + columnWidth);
                }
                // In the empty-day column the first child, and the second when there is one, get
                // one column plus two margins.
                if (columns.get(0).getChildCount() > 0) {
                    columns.get(0).getChildAt(0).getLayoutParams().width = (2 * marginLeft) + columnWidth;
                }
                if (columns.get(0).getChildCount() > 1) {
                    columns.get(0).getChildAt(1).getLayoutParams().width = (2 * marginLeft) + columnWidth;
                }

            }

        }

    }

    /**
     * Adds the vertical bar at the start of an employee day column; addDayAppointments calls it
     * right after clearing the container, so the bar is the column's first child.
     */
    private static void addEmployeeSeparator(Activity activity, Handler handler, final EmployeeDayLinearLayout view, boolean vLineSeparator) {

        // create params
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // The width is the employee separator dimension; half an appointment margin on each side
        // gives one full margin between neighbours.
        params.width = activity.getResources().getDimensionPixelSize(R.dimen.calEmployeeSepVline_width);
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.leftMargin = (activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin)) / 2;
        params.rightMargin = (activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin)) / 2;

        // create separator (color depends on theme and separator flag)
        final View vSep = new View(activity);
        // The colour rule flips with the theme: for theme indices below 4 the employee separator
        // colour is used when vLineSeparator is false, for other themes when it is true; otherwise
        // the theme's separator attribute colour is used.
        boolean useEmployeeColor = ThemeUtils.getThemeIndex(activity) < 4 ? !vLineSeparator : vLineSeparator;
        vSep.setBackgroundColor(useEmployeeColor
                ? activity.getResources().getColor(R.color.employee_vLineSeparator_Color)
                : ThemeUtils.getThemeColor(activity, R.attr.day_vLineSeparator_color));
        view.addView(vSep, params);

    }

    /**
     * Same margins as addEmployeeSeparator, but no width and no background, so it only reserves
     * space: a header button of the measured column width plus this space spans its column.
     */
    private static void addVerticalSeparator(Activity activity, final LinearLayout view, boolean vLineSeparator) {

        // create params
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = 0;
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.leftMargin = (activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin)) / 2;
        params.rightMargin = (activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin)) / 2;

        // create separator
        final View vSep = new View(activity);
        view.addView(vSep, params);

    }

    /**
     * Puts every hour button in the hours strip back to its unselected look: normal selector,
     * white theme text, plain typeface, full text scale and the selected flag cleared. Employee
     * columns call it on touch-up, so the hour highlight lasts only while a finger is down.
     */
    private static void resetHourButtons(Activity activity) {

        // get parent container
        LinearLayout hourContainer = activity.findViewById(R.id.hours);

        // reset hour buttons colors
        for (int i = 0; i < hourContainer.getChildCount(); i++) {
            if (hourContainer.getChildAt(i) instanceof Button) {
                ((HourSlotButton) hourContainer.getChildAt(i)).setBackgroundResource(R.drawable.day_hour_selector);
                ((HourSlotButton) hourContainer.getChildAt(i)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                ((HourSlotButton) hourContainer.getChildAt(i)).selected = false;
                ((HourSlotButton) hourContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                ((HourSlotButton) hourContainer.getChildAt(i)).setTextScaleX(1f);
            }
        }

    }

    /**
     * Reads the number of days to show straight from configuration; a non-numeric value makes
     * Integer.parseInt throw NumberFormatException to the caller, as there is no fallback like the
     * one the slot-size reads have.
     */
    public static int getViewDays(Activity activity, ConfigDatabaseSetup setup) {
        int viewDays = 1;

        // get days to be shown
        viewDays = Integer.parseInt(setup.getConfigValue(activity.getString(R.string.app_cfg_param_view_days)));

        // return value
        return viewDays;
    }

    /**
     * Turns a stored person-ID list into a display string of "surname name" entries joined by ", "
     * in ID order. IDs with no summary are skipped, and an empty surname or name is left out
     * together with its space. Example: a person with surname X and name Y followed by one with
     * only name Z gives "X Y, Z". An empty ID list gives the empty string.
     */
    private static String buildPersonNames(Activity activity, DatabaseHelper2 databaseHelper, String personsIDs) {
        String names = "";

        // parseIds works on the raw column text; an empty result ends the method early with "".
        ArrayList<Long> listIDs = ReservationDb.parseIds(personsIDs);
        if (listIDs.size() <= 0) {
            return names;
        }

        // process all IDs
        for (Long id : listIDs) {

            // get person summary
            final ContentValues summary = ContactDao.getUserSummary(id, activity, databaseHelper);
            if (summary == null) {
                continue;
            }

            // update name
            if (names.length() > 0) {
                // The separator goes in before each further person, so no separator leads the
                // string.
                names += ", ";
            }

            // surname
            if (summary.getAsString(activity.getString(R.string.tc_user_surname)).length() > 0) {
                names += summary.getAsString(activity.getString(R.string.tc_user_surname));
                // The space only goes between two non-empty parts.
                if (summary.getAsString(activity.getString(R.string.tc_user_name)).length() > 0) {
                    names += " ";
                }
            }

            // name
            if (summary.getAsString(activity.getString(R.string.tc_user_name)).length() > 0) {
                names += summary.getAsString(activity.getString(R.string.tc_user_name));
            }

        }

        // return names
        return names;
    }

    /**
     * Returns the selection set by highlightHour or the default set by populateCalendarDays.
     */
    public static SelectedDate getSelectedDate() {
        return selectedDate;
    }

    /**
     * Reads -1 after a rebuild until a column is touched.
     */
    public static long getSelectedEmployeeId() {
        return selectedEmployeeId;
    }

    /**
     * Handles a touch-down in a day column: turns the touch Y into a slot index, highlights the
     * hour button at that index in the hours strip and resets the others, clears the selection of
     * every employee column, then selects the touched column and records its date and employee in
     * the static selection. The footer info bar is hidden first.
     */
    private static void highlightHour(Activity activity, EmployeeDayLinearLayout layout, float localPositionY) {

        // helper
        FooterAnimator hideFooterAnim = new FooterAnimator();
        hideFooterAnim.hideFooterInfobarIfVisible(activity);

        // get preferences
        int buttonTypeId = 0;
        // Preferences come from the app-private file named after the package, the same file
        // addDayAppointments reads the scale divider and grid-line flag from.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        // get graphic preferences
        float scaleDivider = prefs.getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        // Same slot height the columns use, the minimum button height over the scale divider, so
        // the computed index matches the drawn slots.
        int hourButtonMinHeight = (int) ((float) (int) activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);
        int slotHeight = hourButtonMinHeight;

        // get clicked hour (using onTouch)
        float tapHeight = localPositionY;

        // add half hour slot height
        boolean showGridLines = prefs.getBoolean(activity.getString(R.string.shPref_showGridLines), true);
        if (showGridLines == true) {
            // With grid lines shown, half a slot is added before dividing, which rounds to the
            // nearest slot boundary instead of down. Example with a 40 px slot: a touch at y 70
            // becomes 90 and picks index 2; without grid lines it picks index 1. slotHeight / 2 is
            // integer division.
            tapHeight = (int) (tapHeight + slotHeight / 2);
        }

        // btn no = position of tap / size of slot
        int btnNo = (int) ((float) tapHeight / (float) slotHeight);

        // get parent container
        LinearLayout hourContainer = activity.findViewById(R.id.hours);

        // reset hour buttons colors
        for (int i = 0; i < hourContainer.getChildCount(); i++) {
            // btnNo is compared with the child position in the hours strip; a touch below the last
            // child leaves every button unselected.
            if (hourContainer.getChildAt(i) instanceof HourSlotButton) {

                // get hour button
                HourSlotButton hourBtn = (HourSlotButton) hourContainer.getChildAt(i);

                // get button type
                if (i != btnNo) {
                    buttonTypeId = 0;
                } else {
                    buttonTypeId = 1;
                }

                // update colors
                if (buttonTypeId == 0) {
                    hourBtn.setBackgroundResource(R.drawable.day_hour_selector);
                    ((HourSlotButton) hourContainer.getChildAt(i)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                    ((HourSlotButton) hourContainer.getChildAt(i)).selected = false;
                    ((HourSlotButton) hourContainer.getChildAt(i)).setTypeface(null, Typeface.NORMAL);
                    ((HourSlotButton) hourContainer.getChildAt(i)).setTextScaleX(1f);
                } else {
                    // Selected look: highlighted selector, accent text colour, bold typeface and
                    // text narrowed to a 0.942 scale.
                    hourBtn.setBackgroundResource(R.drawable.day_selected_hour_selector);
                    ((HourSlotButton) hourContainer.getChildAt(i)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_sh1));
                    ((HourSlotButton) hourContainer.getChildAt(i)).selected = true;
                    ((HourSlotButton) hourContainer.getChildAt(i)).setTypeface(null, Typeface.BOLD);
                    ((HourSlotButton) hourContainer.getChildAt(i)).setTextScaleX(0.942f);
                }

            }
        }

        // adjust header padding
        LinearLayout header = activity.findViewById(R.id.days_header);
        final int headerPadding = (int) (activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
        // The header gets a left padding of one dialog button margin and 0 on the other sides.
        header.setPadding(headerPadding, 0, 0, 0);

        // remove highlighting of employee rows
        LinearLayout container = activity.findViewById(R.id.days_container);
        // Only EmployeeDayLinearLayout children are reset; separators and other views are left
        // alone.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof EmployeeDayLinearLayout) {
                ((EmployeeDayLinearLayout) container.getChildAt(i)).resetSelection();
            }
        }

        // set selected date/employee
        setSelectedDate(layout.startHour, layout.endHour, layout.slotCount);
        // The column's startHour, endHour and slotCount fields go to setSelectedDate in its year,
        // month and day positions; the day-button handler in populateCalendarDays compares the
        // same three fields with a button's year, month and day.
        layout.select();
        // The column's dayId becomes the selected employee id.
        setSelectedEmployeeId(layout.dayId);
    }

    /**
     * Fills one employee-day column with that day's confirmed reservations and returns the
     * sub-column count, or 0 when the day has none. It looks up the employee's working hours for
     * the weekday, queries reservations ordered by start and then longest first, and puts each in
     * the first sub-column whose last reservation has ended, giving each new sub-column grid lines
     * and out-of-service shading. Finally it sizes the shades and records the measured width in
     * columnWidths. An employeeId of -2 skips the working-hours lookup, so the whole column is
     * shaded.
     */
    public static int addDayAppointments(final Activity activity, final DatabaseHelper2 dataBaseHelper,
                                         ConfigDatabaseSetup setup, Handler handler, HashMap<Long, Integer> groupColor, HashMap<Long, String> groupName, ArrayList<ContentValues> absences, ArrayList<ContentValues> dayParams, long employeeId,
                                         final EmployeeDayLinearLayout container, int year, int month, int day, int dayOfWeek, int layoutType, final int fitToHeight, boolean vLineSeparator) {
        // colSize stays 0 unless rows exist; then it becomes the number of sub-columns.
        int colSize = 0;

        // get preferences
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        // get graphic preferences
        float scaleDivider = prefs.getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        // get appointments data
        final LinearLayout.LayoutParams colParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // get min height
        int slotHeight = (int) ((float) (int) activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scaleDivider);

        // get left margin
        int marginLeft = activity.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft);

        // column collector
        HashMap<Integer, RelativeLayout> columns = new HashMap<>();

        // end time of the last appointment in each column
        HashMap<Integer, Integer> columnEnds = new HashMap<>();

        // clear days container
        container.removeAllViews();
        // removeAllViews lets the same container be refilled; its height is fixed at fitToHeight
        // slots.
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, fitToHeight * slotHeight));

        // container with employee (line separator)
        addEmployeeSeparator(activity, handler, container, vLineSeparator);

        // get column width
        int columnWidth = (int) ((float) ((int) activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth) - (2 * activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin))) / scaleDivider);

        // get slot size
        int statusSlotSize = 30; // in min
        try {
            // A missing or non-numeric slot size falls back to 30 minutes through the catch.
            statusSlotSize = Integer.parseInt(setup.getConfigValue(activity.getString(R.string.app_cfg_param_time_slot_size)));
        } catch (Exception ex) {
            statusSlotSize = 30;
        }
        // viewStartHour decides which hour maps to the column top in every position computed
        // below.
        int viewStartHour = AppointmentRefresher.getStartHour();

        // get employee data
        int oos_enabled = 0; // disabled

        // When no day setting matches, oos_enabled stays 0 and addOutOfServiceArea shades the
        // whole column, so these default hours do not change the result.
        int oos_from_hour = 10; // default start hour
        int oos_from_min = 0; // default start minute

        int oos_to_hour = 16; // default end hour
        int oos_to_min = 0; // default end minute

        // An employeeId of -2 marks a column without an employee; it and an empty settings list
        // keep the day disabled.
        if (employeeId != -2 && dayParams != null && dayParams.size() > 0) {

            // collect data about all days
            for (ContentValues values : dayParams) {

                // check if this is supported employee
                long employeeId_tmp = values.getAsLong(activity.getString(R.string.tc_dp_employee_id));
                // The first setting with this employee and weekday wins; later matches are ignored
                // because of the break below.
                if (employeeId != employeeId_tmp) {
                    continue;
                }

                // check day of week
                if (dayOfWeek != (values.getAsInteger(activity.getString(R.string.tc_dp_calendar_day)))) {
                    // dayOfWeek is the Calendar.DAY_OF_WEEK value the caller passes (Sunday is 1),
                    // compared with the stored calendar day.
                    continue;
                }

                // read values about this employee
                oos_enabled = (1 == values.getAsInteger(activity.getString(R.string.tc_dp_day_enabled))) ? 1 : 0;
                oos_from_hour = values.getAsInteger(activity.getString(R.string.tc_dp_from_hour24));
                oos_from_min = values.getAsInteger(activity.getString(R.string.tc_dp_from_mins));
                oos_to_hour = values.getAsInteger(activity.getString(R.string.tc_dp_to_hour24));
                oos_to_min = values.getAsInteger(activity.getString(R.string.tc_dp_to_mins));

                // stop searching
                break;

            }

        }
        // An absence on this date overrides the day setting and shades the whole column.
        if (true == AbsenceRepository.isAbsentDay(activity, absences, employeeId, year, month, day)) {
            oos_enabled = 0; // disabled
        }

        // get current day events
        String dbTable = activity.getString(R.string.db_tbl_reservation);
        String[] cols = new String[]{
                BaseColumns._ID, activity.getString(R.string.tc_rsv_emp_id),
                activity.getString(R.string.tc_rsv_hour), activity.getString(R.string.tc_rsv_minute),
                activity.getString(R.string.tc_rsv_grp_id),
                activity.getString(R.string.tc_rsv_duration),
                activity.getString(R.string.tc_rsv_title),
                activity.getString(R.string.tc_rsv_reminder_mode),
                activity.getString(R.string.tc_rsv_sms_reminder_mode),
                activity.getString(R.string.tc_rsv_persons_list)
        };
        // Matches only this employee's reservations in the OK state on exactly this year, month
        // and day; the month is the Calendar month value the caller passes.
        String selection = activity.getString(R.string.tc_rsv_emp_id) + " = ? "
                + " AND " + activity.getString(R.string.tc_rsv_state) + " = ? "
                + " AND " + activity.getString(R.string.tc_rsv_year) + " = ? "
                + " AND " + activity.getString(R.string.tc_rsv_month) + " = ? "
                + " AND " + activity.getString(R.string.tc_rsv_day) + " = ?";
        // Start ascending and then duration descending matters for placement: of two reservations
        // starting together the longer one is placed first and takes the lower column index.
        String orderBy = activity.getString(R.string.tc_rsv_hour) + " ASC"
                + ", " + activity.getString(R.string.tc_rsv_minute) + " ASC"
                + ", " + activity.getString(R.string.tc_rsv_duration) + " DESC";
        String[] args = new String[]{
                employeeId + "", activity.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK) + "", year + "", month + "", day + ""
        };
        // The ? placeholders of the selection take the args in order.
        Cursor cursor = dataBaseHelper.getReadableDatabase().query(dbTable, cols, selection, args, null, null, orderBy, null);

        // c counts rows read; 0 later marks an empty day for the width correction and the return
        // value.
        int c = 0;

        // The finally block closes the cursor even when building a button throws.
        try {
        if (cursor != null && cursor.moveToFirst()) {
            do {

                // counter
                c++;

                // get data
                long apptDbId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                int apptHour = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_hour)));
                int apptMinute = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_minute)));
                int apptDuration = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_duration)));
                long groupId = cursor.getLong(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_grp_id)));
                int reminderMode = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_reminder_mode)));
                int smsReminderMode = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_sms_reminder_mode)));

                // create unique button
                CacheAppointmentButton appointment = new CacheAppointmentButton(activity, apptDbId, apptHour, apptMinute, apptDuration, groupId, scale);
                appointment.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ThemeUtils.setTextViewAppearance(activity, appointment, R.style.dataForm_labelStyle);
                appointment.setTextColor(Color.WHITE);
                appointment.setContentDescription(activity.getString(R.string.appointment_ok));
                appointment.setGravity(Gravity.CENTER);

                // set on click
                appointment.setOnClickListener(new View.OnClickListener() {
                    // A tap shows the footer info for this button; a long click opens the
                    // appointment menu and returns true, consuming the event so no tap follows.
                    @Override
                    public void onClick(final View view) {
                        ((CsAppMl21Activity) activity).showFooterInfo(view, false);
                    }
                });
                appointment.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ((CsAppMl21Activity) activity).showAppointmentSimpleMenuPopup(view);
                        return true;
                    }
                });

                // get color index (a reservation whose group row is gone gets the first colour)
                int colorIndex = groupColor.containsKey(groupId) ? groupColor.get(groupId) : CustomerGroupDao.getServantIcon(activity, 0);

                // get group name
                String itemName = groupName.get(groupId);

                // use event name
                int useLabelAs = Integer.parseInt(setup.getConfigValue(activity.getString(R.string.app_cfg_param_use_as_label)));
                // The label depends on configuration: the title mode falls back from title to
                // person names to group name, the name mode from person names to group name, and
                // any other value uses the group name directly.
                if (useLabelAs == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)) {

                    // use title
                    itemName = cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_title)));
                    int titleLength = itemName.length();
                    if (titleLength == 0) {

                        // use person names
                        itemName = buildPersonNames(activity,
                                dataBaseHelper, cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                        if (itemName.length() == 0) {

                            // use group name
                            itemName = groupName.get(groupId);

                        }

                    }

                } else if (useLabelAs == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME)) {

                    // use person name
                    itemName = buildPersonNames(activity,
                            dataBaseHelper, cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                    if (itemName.length() == 0) {

                        // use group name
                        itemName = groupName.get(groupId);

                    }

                } else {

                    // use group name
                    itemName = groupName.get(groupId);

                }
                // A group with no entry in groupName gives a null label, which becomes "" here so
                // setText gets text.
                if (itemName == null) {
                    itemName = "";
                }

                // set background
                appointment.setBackgroundResource(colorIndex);

                // set button name
                appointment.setContentDescription("dayApptBtn" + apptButtonCount++);

                // calculate size (duration relative to slot size)
                float heightRatio = apptDuration * 1.0f / (float) statusSlotSize;
                // The button height scales the base slot height by duration over slot size, less
                // one bottom margin as a gap. Example: a 60 px base, scale divider 1, 30 minute
                // slots and a 45 minute reservation give ratio 1.5 and 90 px less the margin.
                int btnHeight = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) * heightRatio / scaleDivider)
                        - activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);

                // calculate relative layout params
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                // Start in minutes since midnight. The top margin below is slot height times
                // (start minus view start) over slot size, plus one bottom margin. Example: view
                // start 8:00, 30 minute slots, a 40 px slot and a 9:15 start give 75 / 30 = 2.5
                // slots, so 100 px plus the margin.
                int timeStatus = 60 * apptHour + apptMinute;

                // short appointments show a single line only
                appointment.setEllipsize(TextUtils.TruncateAt.END);
                // A reservation of one slot or less gets a single line; a longer one gets as many
                // lines as whole slots it covers, so ratio 1.5 gives 1 line and 2.5 gives 2.
                if (heightRatio <= 1.0f) {
                    appointment.setSingleLine();
                } else {
                    appointment.setMaxLines((int) heightRatio);
                }

                // calculate distance from top
                int distanceFromStart = 60 * viewStartHour;
                for (int slotTime = distanceFromStart; slotTime < timeStatus; slotTime += statusSlotSize) {
                }
                // timeEnd, in minutes since midnight, is what the column remembers once this
                // button is placed.
                int timeEnd = timeStatus + apptDuration;

                // find first column whose appointments end before this one starts
                int column;
                // First-fit search: it skips every column whose last end lies after this start,
                // and a reservation starting exactly when another ends reuses that column.
                // Example: 9:00 to 10:00 takes column 0; 9:30 to 10:00 finds column 0 busy (600 >
                // 570) and opens column 1; 10:00 to 10:30 fits column 0 again, as 600 is not
                // greater than 600.
                for (column = 0; column < columns.size() && columnEnds.get(column) > timeStatus; column++) {
                }

                // A new sub-column appears only when every existing one is busy, and its key
                // equals the current size, which keeps the keys gap-free from 0.
                if (!columns.containsKey(column)) {

                    // no slots / add new
                    RelativeLayout newColumn = new RelativeLayout(activity);
                    newColumn.setContentDescription("daySubCol" + column);
                    // Each sub-column gets the full day height so grid lines and shading line up
                    // across sub-columns.
                    newColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, fitToHeight * slotHeight));

                    // add grid lines
                    addGridLines(activity, handler, prefs, newColumn, columnWidth, viewStartHour, statusSlotSize, fitToHeight, marginLeft);

                    // add out of service area indication
                    addOutOfServiceArea(activity, handler, newColumn, oos_enabled == 1, oos_from_hour, oos_from_min,
                            oos_to_hour, oos_to_min, viewStartHour, statusSlotSize, slotHeight, fitToHeight, columnWidth, marginLeft, 0, columns, scaleDivider);
                    columns.put(column, newColumn);
                    // The end is set to 0 only until the button below is placed and its real end
                    // stored.
                    columnEnds.put(column, 0);

                }

                // get layout
                final RelativeLayout layout = columns.get(column);

                // update params
                params.topMargin = (int) (slotHeight * ((timeStatus * 1.0f - distanceFromStart) / (float) statusSlotSize))
                        + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                params.leftMargin = marginLeft;
                params.width = columnWidth;
                params.height = btnHeight;
                // Text size is divided by the same scale divider as the sizes.
                appointment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((float) appointment.getTextSize() / scaleDivider));

                // fix for short slots
                if (heightRatio < 1) {
                    // For reservations shorter than a slot the text size follows the button height
                    // instead: ratio 0.5 and a 30 px button give (1 - 0.2) × 30 = 24 px.
                    appointment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (1f - 0.4f * heightRatio) * btnHeight);
                }

                // Both side paddings start from the same right-padding dimension.
                int paddingLeft = activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight);
                int paddingRight = activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight);
                int paddingTop;
                if (heightRatio < 1) {
                    // Short buttons get a negative top padding that lifts the text: ratio 0.5 and
                    // a 30 px button give -(int)(0.5 × 0.2 × 30) = -3 px.
                    paddingTop = (int) ((1f - heightRatio) * 0.2f * btnHeight) * -1;
                } else {
                    paddingTop = 0;
                }

                // move text away from icon area
                if (reminderMode > -1 || smsReminderMode > -1) {
                    // With a bell or SMS icon the left padding becomes the icon width over the
                    // scale divider plus the normal left padding, so the text starts after the
                    // icon.
                    paddingLeft = (int) (activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size) / scaleDivider
                            + activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft));
                }

                // adjust padding
                appointment.setPadding(paddingLeft, paddingTop, paddingRight, 0);

                // set name
                appointment.setText(itemName);

                // update layout
                layout.addView(appointment, params);

                // remember end of column
                columnEnds.put(column, timeEnd);

                // needs to add bell icon for notification
                if (reminderMode > -1) {

                    // get layout parameters
                    final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The bell starts at the button's top; with a scale divider above 1 it moves
                    // up by 1.1 × divider × one bottom margin.
                    iconParams.topMargin = params.topMargin;
                    if (scaleDivider > 1) {
                        iconParams.topMargin -= (int) (1.1f * scaleDivider * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));
                    }

                    // add left margin
                    iconParams.leftMargin = (1 * params.leftMargin) + 1 * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    // The bell's left margin is the button's left margin plus one bottom-margin
                    // unit, with a second unit added when scaled.
                    if (scaleDivider > 1) {
                        iconParams.leftMargin += 1 * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    }

                    // icon width
                    iconParams.width = activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size);

                    // Margin and width are divided by the divider only here, after the additions
                    // above.
                    iconParams.leftMargin = (int) ((float) iconParams.leftMargin / scaleDivider);
                    iconParams.width = (int) ((float) iconParams.width / scaleDivider);

                    // create icon
                    ImageView icon = new ImageView(activity);
                    // Icons are added after their button so they draw above it; adjustChildWidths
                    // leaves ImageViews at their own width.
                    icon.setImageResource(R.drawable.bell);

                    // update layout
                    layout.addView(icon, iconParams);

                }

                // needs to add sms icon for notification
                if (smsReminderMode > -1) {

                    // get layout parameters
                    final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The SMS icon sits a scaled offset below the bell position and moves up by
                    // the same amount as the bell when scaled.
                    iconParams.topMargin = params.topMargin + (int) (activity.getResources().getDimensionPixelSize(R.dimen.smsrmdIcon_topMarginOffset) / scaleDivider);
                    if (scaleDivider > 1) {
                        iconParams.topMargin -= (int) (1.1f * scaleDivider * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));
                    }

                    // add left margin
                    iconParams.leftMargin = (int) (1.4 * params.leftMargin + activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));
                    // The SMS icon's left margin starts from 1.4 × the button's left margin, while
                    // the bell starts from 1 ×, so with the same additions it lands further right.
                    if (scaleDivider > 1) {
                        iconParams.leftMargin += 1 * activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
                    }

                    // icon width
                    iconParams.width = activity.getResources().getDimensionPixelSize(R.dimen.smsrmdIcon_size);

                    iconParams.leftMargin = (int) ((float) iconParams.leftMargin / scaleDivider);
                    iconParams.width = (int) ((float) iconParams.width / scaleDivider);

                    // create icon
                    ImageView icon = new ImageView(activity);
                    icon.setImageResource(R.drawable.auto_sms_gray);

                    // update layout
                    layout.addView(icon, iconParams);

                }

            } while (cursor.moveToNext());

            // add layout to window
            for (int col = 0; col < columns.size(); col++) {
                // Sub-columns go into the container in key order, left to right.
                if (columns.get(col) == null) {
                    continue;
                }
                if (employeeId == -2) {
                    colSize = columns.size();
                }
                // Sub-columns are added to the container only here, inside the row branch; the
                // empty-day path below adds its own column.
                container.addView(columns.get(col), colParams);
            }

        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // add low space for absent
        if (columns.size() == 0) {

            // correct minWidth
            final int minWidth = (int) ((float) ((int) activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth)) / scaleDivider);

            // create layout
            final RelativeLayout layout = new RelativeLayout(activity);
            // With no reservations a single column of the scaled out-of-service width still
            // carries grid lines and shading.
            layout.setLayoutParams(new RelativeLayout.LayoutParams(minWidth, fitToHeight * slotHeight));

            // add layout to window
            columns.put(0, layout);

            // add grid lines
            addGridLines(activity, handler, prefs, layout, -1, viewStartHour, statusSlotSize, fitToHeight, marginLeft);

            // add out of service area indication
            addOutOfServiceArea(activity, handler, layout, oos_enabled == 1, oos_from_hour, oos_from_min,
                    oos_to_hour, oos_to_min, viewStartHour, statusSlotSize, slotHeight, fitToHeight, columnWidth, marginLeft, 0, columns, scaleDivider);

            // update params
            container.addView(columns.get(0));

        } else {

            // try to fix column widths
            colSize = columns.size();

        }

        // create full match button to make center dimmed
        final Button centralDimView = new Button(activity);
        // A transparent button spanning the column height, added to column 0 after the
        // appointments so it lies above them. Its id is fixed at 9999. It takes no touches, so
        // they reach the appointments and the day column below it.
        centralDimView.setId(9999);
        centralDimView.setBackgroundColor(Color.TRANSPARENT);
        centralDimView.setText("");
        centralDimView.setClickable(false);

        // set Layout params
        final RelativeLayout.LayoutParams centralDimViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, fitToHeight * slotHeight);
        centralDimViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // add to layout
        columns.get(0).addView(centralDimView, centralDimViewParams);

        // adjust column widths
        adjustChildWidths(oos_enabled == 1, columnWidth, marginLeft, colSize, columns);

        // measure layout
        int wMes = 0;
        // Measuring with UNSPECIFIED specs lets the container report the width its children ask
        // for.
        container.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(container.getHeight(), View.MeasureSpec.UNSPECIFIED));

        // remember column width
        wMes = container.getMeasuredWidth();
        // An empty day adds two button margins to the measured width and a day with reservations
        // subtracts one; the result is the header button width for this column. Example: a
        // measured 220 px with a 4 px margin gives 228 for an empty day and 216 otherwise.
        if (c == 0) {
            wMes += (2 * activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin));
        } else {
            wMes -= 1 * activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin);
        }
        // Entries accumulate across calls until populateCalendarDays clears the list.
        columnWidths.add(columnWidthIndex++, wMes);

        // no appointments => no columns
        if (c == 0) {
            // An empty day returns 0 even though the fallback column exists, so the caller applies
            // its own minimum width.
            colSize = 0;
        }

        // return info
        return colSize;
    }

    /**
     * Builds one employee's reservations for a day as DayAppointment records instead of views:
     * each carries the date, a label of at most 13 characters, a column index, the first slot
     * index counted from the view start, the group icon id and a slot count. It returns null when
     * the query finds no row. The query takes every state except APPOINTMENT_STATE_IN_CACHE, while
     * addDayAppointments takes only the OK state.
     */
    public static ArrayList<DayAppointment> loadDayAppointments(final Activity activity, final DatabaseHelper2 dataBaseHelper,
                                                                ConfigDatabaseSetup setup, long employeeId, int fitToHeight, int year, int month, int day, int dayOfWeek) {

        // get day appointments to be printed
        ArrayList<DayAppointment> dayAppts = new ArrayList<>();

        // get groups data
        ArrayList<EmployeeRecord> groups = CustomerGroupDao.listGroups(activity, dataBaseHelper);

        // column collector
        final HashMap<Integer, RelativeLayout> columns = new HashMap<>();
        // columnUsed holds one record per shown slot, fitToHeight of them, indexed by slot
        // position from the view start; each record tracks the column indices already taken in
        // that slot.
        final SlotColumn[] columnUsed = new SlotColumn[fitToHeight];
        for (int i = 0; i < fitToHeight; i++) {
            columnUsed[i] = new SlotColumn();
            columnUsed[i].appointmentCount = 0;
            columnUsed[i].columnCount = 0;
            columnUsed[i].baseColumn = 0;
            columnUsed[i].usedColumns = new ArrayList<>();
        }

        // get slot size
        int statusSlotSize = 30; // in min
        try {
            statusSlotSize = Integer.parseInt(setup.getConfigValue(activity.getString(R.string.app_cfg_param_time_slot_size)));
        } catch (Exception ex) {
            statusSlotSize = 30;
        }
        int viewStartHour = AppointmentRefresher.getStartHour();

        // get current day events
        String dbTable = activity.getString(R.string.db_tbl_reservation);
        String[] cols = new String[]{
                BaseColumns._ID,
                activity.getString(R.string.tc_rsv_year),
                activity.getString(R.string.tc_rsv_month),
                activity.getString(R.string.tc_rsv_day),
                activity.getString(R.string.tc_rsv_hour),
                activity.getString(R.string.tc_rsv_minute),
                activity.getString(R.string.tc_rsv_grp_id),
                activity.getString(R.string.tc_rsv_duration),
                activity.getString(R.string.tc_rsv_emp_id),
                activity.getString(R.string.tc_rsv_state),
                activity.getString(R.string.tc_rsv_title),
                activity.getString(R.string.tc_rsv_note),
                activity.getString(R.string.tc_rsv_persons_list),
        };
        String selection = activity.getString(R.string.tc_rsv_emp_id) + " = ?"
                + " AND " + activity.getString(R.string.tc_rsv_state) + " <> ?"
                + " AND " + activity.getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + activity.getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + activity.getString(R.string.tc_rsv_day) + " = ?";
        String orderBy = activity.getString(R.string.tc_rsv_hour) + " ASC"
                + "," + activity.getString(R.string.tc_rsv_minute) + " ASC"
                + "," + activity.getString(R.string.tc_rsv_duration) + " DESC";
        String[] args = new String[]{
                employeeId + "", activity.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE) + "", year + "", month + "", day + ""
        };
        Cursor cursor = dataBaseHelper.getReadableDatabase().query(dbTable, cols, selection, args, null, null, orderBy, null);

        // Counts rows read; it only decides whether null is returned.
        int c = 0;

        try {
        if (cursor != null && cursor.moveToFirst()) {

            // rows exists
            do {

                // counter
                c++;

                // get date
                int year_rsv = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_year)));
                int month_rsv = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_month)));
                int day_rsv = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_day)));
                int apptHour = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_hour)));
                int apptMinute = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_minute)));
                int apptDuration = cursor.getInt(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_duration)));
                long groupId = cursor.getLong(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_grp_id)));

                // get icon id of the group
                final ContentValues values = GroupDao.getGroupValues(activity, groupId);
                // The group row's constant id becomes the DayAppointment icon id.
                final int iconId = values.getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
                CustomerGroupDao.getServantIcon(activity, iconId);

                // get group name
                String itemName = "";
                // The default label is the group name from the group list; an unknown group leaves
                // "".
                for (EmployeeRecord group : groups) {
                    if (group.getId() == groupId) {
                        itemName = group.getValues().getAsString(activity.getString(R.string.tc_cugrp_name));
                        break;
                    }
                }

                // use event name
                int useLabelAs = Integer.parseInt(setup.getConfigValue(activity.getString(R.string.app_cfg_param_use_as_label)));
                // The title mode tries the title and then person names, the name mode tries person
                // names; a non-empty result replaces the group name, an empty one keeps it.
                if (useLabelAs == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)) {

                    // use title, or person names when no title is set
                    String title = cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_title)));
                    if (title.length() == 0) {
                        title = buildPersonNames(activity,
                                dataBaseHelper, cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                    }
                    if (title.length() != 0) {
                        itemName = title;
                    }

                } else if (useLabelAs == activity.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME)) {

                    // use person name
                    String names = buildPersonNames(activity,
                            dataBaseHelper, cursor.getString(cursor.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list))));
                    if (names.length() != 0) {
                        itemName = names;
                    }

                }
                if (itemName == null) {
                    itemName = "";
                }

                // adjust item name length
                if (itemName.length() > 12) {
                    // Labels longer than 12 characters become their first 10 characters plus
                    // "...", so a 15 character name becomes 13 characters; 12 or fewer pass
                    // unchanged.
                    itemName = itemName.substring(0, 10) + "...";
                }

                // get appt duration in slots
                int slotCount;
                // Duration in whole slots, rounded up and at least 1: 50 minutes with 30 minute
                // slots gives (50 + 29) / 30 = 2, and 30 minutes or less gives 1.
                if (apptDuration > statusSlotSize) {
                    slotCount = (apptDuration + statusSlotSize - 1) / statusSlotSize;
                } else {
                    slotCount = 1;
                }

                // calculate distance from top
                int distanceFromStart = 60 * apptHour + apptMinute;
                // Walks from the view start in slot steps until the start is reached; the step
                // count is the first slot index, rounded up. Example: view start 8:00, 30 minute
                // slots and a 9:15 start walk 510, 540, 570 and give index 3.
                int distanceFromStart_fillInFreeSlot = 60 * viewStartHour;
                int fillInFreeSlot;
                int statuStep = 0;

                // find vertical position
                while (distanceFromStart_fillInFreeSlot < distanceFromStart) {

                    // move time
                    distanceFromStart_fillInFreeSlot += statusSlotSize;
                    statuStep++;
                }
                fillInFreeSlot = statuStep;

                // count appointment slots
                statuStep = 0;
                // Continues the walk from that slot boundary to the reservation end, counting the
                // slots covered; with the example above and 45 minutes (end 600) that is one step,
                // so only slot 3 is covered.
                int endMinutes = (60 * apptHour + apptMinute + apptDuration);
                while (distanceFromStart_fillInFreeSlot < endMinutes) {

                    // move time
                    distanceFromStart_fillInFreeSlot += statusSlotSize;
                    statuStep++;
                }

                // process all slots
                int slotEnd = fillInFreeSlot + statuStep;
                int column = 0;
                boolean hasFreeCol = false;
                // The column is chosen once, at the first covered slot, and then recorded in every
                // covered slot.
                for (int iPos = fillInFreeSlot; iPos < slotEnd; iPos++) {

                    // find the column in the first slot
                    if (iPos == fillInFreeSlot) {

                        // find first free column
                        for (int col = 0; col < columnUsed[iPos].columnCount; col++) {
                            // The first index below the slot's columnCount that is not in
                            // usedColumns is reused; if none is free, a new index equal to
                            // columnCount is taken.
                            if (columnUsed[iPos].usedColumns.contains(col) == false) {
                                column = col;
                                hasFreeCol = true;
                                break;
                            }
                        }

                        // no free column found => new column
                        if (hasFreeCol == false) {
                            column = columnUsed[iPos].columnCount;
                        }

                    }

                    // update column count
                    if (hasFreeCol == false) {
                        // With a new index each covered slot's count becomes column + 1; with a
                        // reused index each covered slot's count is incremented.
                        columnUsed[iPos].columnCount = column + 1;
                    } else {
                        columnUsed[iPos].columnCount++;
                    }

                    // occupy space in columns
                    columnUsed[iPos].usedColumns.add(column);
                    // appointmentCount counts the reservations touching the slot.
                    columnUsed[iPos].appointmentCount++;

                }

                // check if new layout is needed
                if (columns.containsKey(column) == false) {
                    // One RelativeLayout per column index is kept in the local map, labelled
                    // "daySubCol" plus the index like the sub-columns of addDayAppointments.
                    RelativeLayout layout = new RelativeLayout(activity);
                    layout.setContentDescription("daySubCol" + column);
                    columns.put(column, layout);
                }

                // create appt
                final Calendar startTime = Calendar.getInstance();
                // The DayAppointment time is the stored date at 00:00:01, so it marks the day
                // only; the position within the day is carried by the slot index.
                startTime.set(Calendar.YEAR, year_rsv);
                startTime.set(Calendar.MONTH, month_rsv);
                startTime.set(Calendar.DAY_OF_MONTH, day_rsv);
                startTime.set(Calendar.HOUR_OF_DAY, 0);
                startTime.set(Calendar.MINUTE, 0);
                startTime.set(Calendar.SECOND, 1);
                dayAppts.add(new DayAppointment(startTime.getTimeInMillis(), itemName, column, fillInFreeSlot, iconId, slotCount));

            } while (cursor.moveToNext());
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // size of first layout / no appointments
        if (columns.size() == 0) {

            // create 1st layout
            final RelativeLayout layout = new RelativeLayout(activity);

            // add layout to window
            columns.put(0, layout);

        }

        // return NULL when there are no appointments
        if (c == 0) {
            // null, not an empty list, marks an empty day, so callers must check for null.
            dayAppts = null;
        }
        return dayAppts;
    }

    // populate calendar with reservation
    @SuppressLint("ClickableViewAccessibility")
    public static void populateCalendarDays(final Activity activity, final DatabaseHelper2 dataBaseHelper,
                                            final ConfigDatabaseSetup setup, final Handler handler,
                                            int selected_year, int selected_month, int selected_day, int fitToHeight, final long employeeId
    ) {

        SystemClock.elapsedRealtime();

        // get preferences
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        // get graphic preferences
        float scaleDivider = prefs.getFloat(activity.getString(R.string.shPref_scaleDivider), 1);

        // get days to be shown
        columnWidths.clear();
        // Clearing both width fields first makes the positional header walk see only this build's
        // entries.
        columnWidthIndex = 0;
        final int viewDays = Integer.parseInt(setup.getConfigValue(activity.getString(R.string.app_cfg_param_view_days)));

        // Fewer than 1 or more than 32 days returns before the header and container clearing is
        // posted, so the shown views stay.
        if (viewDays < 1 || viewDays > 32) {
            return;
        }

        // get groups colors (for appointments)
        final HashMap<Long, Integer> groupColor = CustomerGroupDao.mapIconsById(activity, dataBaseHelper);

        // get groups names (for appointments)
        final HashMap<Long, String> groupName = CustomerGroupDao.mapNamesById(activity, dataBaseHelper);

        // get employee accounts
        final ArrayList<EmployeeRecord> employees = EmployeeTable.listEmployees(0, activity, dataBaseHelper);

        // get today
        Calendar today = Calendar.getInstance();
        // Today's date is read before the same Calendar object is reused below as the running day.
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);

        // calendar and today are one object; from here it holds the selected date at 00:00:01 and
        // is advanced by one day at the end of each loop turn.
        final Calendar calendar = today;
        calendar.set(Calendar.YEAR, selected_year);
        calendar.set(Calendar.MONTH, selected_month);
        calendar.set(Calendar.DAY_OF_MONTH, selected_day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        long minDate = calendar.getTimeInMillis();

        // maxDate lies viewDays days after minDate; stepping back afterwards makes the loop start
        // on the selected day, and absences for that span are fetched in one call.
        calendar.add(Calendar.DATE, viewDays);
        long maxDate = calendar.getTimeInMillis();

        calendar.add(Calendar.DATE, -1 * viewDays);

        // get absence intervals
        final ArrayList<ContentValues> absences = AbsenceRepository.getAbsences(-9999,
                minDate, maxDate, activity, dataBaseHelper);

        // get day settings of employees
        final ArrayList<ContentValues> dayParams = DayStatusQuery.getDayStatuses(-9999, activity, dataBaseHelper);

        // get header and layout to populate
        final LinearLayout header = activity.findViewById(R.id.days_header);
        final LinearLayout container = activity.findViewById(R.id.days_container);
        // Clearing the header and container is posted to the handler, so it runs before the
        // additions posted later in this method, as posts run in order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                container.removeAllViews();
                header.removeAllViews();
            }
        });

        // size of day buttons
        final int minWidth = (int) ((float) ((int) activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth)) / scaleDivider);

        // This marginLeft is already divided by the scale divider, unlike the one
        // addDayAppointments reads.
        final int marginLeft = (int) ((float) ((int) activity.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft)) / scaleDivider);

        // get active days of week
        final String show_days = setup.getConfigValue(activity.getString(R.string.app_cfg_param_show_days));

        // employee button size is same for all elements
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight) / scaleDivider));
        // Shared params for every header name button: the scaled date-button height with a scaled
        // margin above and below.
        params2.setMargins(0, (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin) / scaleDivider), 0, (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin) / scaleDivider));

        // adjust menu button size
        final float scaleFinal = scaleDivider;
        // Posted sizing of the menu button and the spacer above the hour buttons; the spacer gets
        // the menu's minimum height plus the name-button height plus three scaled dialog margins.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // fix padding/margins
                int p = (int) (0.6f * (float) ((float) activity.getResources().getDimensionPixelSize(R.dimen.cal_menu_btn_xl_padding)) / scaleFinal);
                int minHeight = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight);
                if (scaleFinal > 1) {
                    minHeight = (int) (minHeight / (scaleFinal * 0.75f));
                }
                activity.findViewById(R.id.menu_btn).setPadding(p, p, p, p);
                activity.findViewById(R.id.menu_btn).getLayoutParams().height = params2.height + minHeight + 1 * activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin);
                ((LinearLayout.LayoutParams) activity.findViewById(R.id.menu_btn).getLayoutParams()).topMargin = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin));
                // hours topSpare
                activity.findViewById(R.id.hour_btns_topSpare_ll).getLayoutParams().height = (minHeight + params2.height + (int) (3 * (float) activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin) / scaleFinal));
                // This replaces the padding set a few lines above with the scaled dialog padding
                // on all four sides.
                activity.findViewById(R.id.menu_btn).setPadding(
                        (int) ((float) activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight) / (float) scaleFinal), (int) ((float) activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight) / (float) scaleFinal), (int) ((float) activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight) / (float) scaleFinal), (int) ((float) activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight) / (float) scaleFinal)
                );
            }
        });

        // clear buttons count
        apptButtonCount = 0;

        // first shown day is selected by default, no employee
        setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // A rebuild starts with the first shown day selected and no employee.
        setSelectedEmployeeId(-1);

        // create day buttons for current week
        for (int dayIndex = 0; dayIndex < viewDays; dayIndex++) {

            // is this day of week one of the shown working days?
            boolean dayActive = false;
            // show_days is a comma list of weekday numbers where 7 means Sunday; 7 becomes 0 and
            // every value is raised by one to match Calendar.DAY_OF_WEEK (Sunday 1, Monday 2).
            // Example: "1,2,3,4,5" marks Monday to Friday active. A null value or one without any
            // digit leaves every day inactive.
            if (show_days != null && show_days.matches(".*[0-9].*")) {
                for (String dayNo : show_days.split(",")) {
                    int weekDay = Integer.parseInt(dayNo.trim());
                    if (weekDay == 7) {
                        weekDay = 0;
                    }
                    weekDay++;
                    if (weekDay == calendar.get(Calendar.DAY_OF_WEEK)) {
                        dayActive = true;
                        break;
                    }
                }
            }

            // create day layout
            final LinearLayout day_layout = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            day_layout.setLayoutParams(params);
            day_layout.setOrientation(LinearLayout.VERTICAL);
            day_layout.setPadding(0, 0, 0, 0);

            // create subday layout for employee buttons
            final LinearLayout horiz_layout = new LinearLayout(activity);
            LinearLayout.LayoutParams params2horiz = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params2horiz.setMargins(0, 0, 0, 0);
            horiz_layout.setLayoutParams(params2horiz);
            horiz_layout.setOrientation(LinearLayout.HORIZONTAL);
            horiz_layout.setPadding(0, 0, 0, 0);

            // create day button
            String day_of_week = String.format(Locale.getDefault(), "%ta", calendar, calendar);
            // The label is the first two letters of the locale's short weekday name with the first
            // capitalised, so "Mon" gives "Mo"; a one-letter name stays as is.
            day_of_week = day_of_week.substring(0, 1).toUpperCase();
            int len = String.format(Locale.getDefault(), "%ta", calendar, calendar).length();
            if (len > 1) {
                day_of_week += String.format(Locale.getDefault(), "%ta", calendar, calendar).substring(1, 2).toLowerCase();
            }

            // current date is stored in widget
            boolean isToday = (calendar.get(Calendar.YEAR) == todayYear) && (calendar.get(Calendar.MONTH) == todayMonth) && (calendar.get(Calendar.DAY_OF_MONTH) == todayDay);

            // date button
            final Button current_date_button = new WeekDayButton(activity,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.DAY_OF_WEEK),
                    dayActive, isToday
            );
            ThemeUtils.setTextViewAppearance(activity, current_date_button, R.style.dataForm_labelStyle);
            // Text shrinks by a factor of 0.85 at scale 1 and by 0.75 × the divider otherwise; at
            // scale 1 a 20 px size becomes (int)(20 / 0.85) = 23 px.
            if (scaleDivider == 1) {
                current_date_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (current_date_button.getTextSize() / (scaleDivider * 0.85)));
            } else {
                current_date_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (current_date_button.getTextSize() / (scaleDivider * 0.75)));
            }
            current_date_button.setGravity(Gravity.CENTER);
            current_date_button.setPadding(0, 0, 0, 0);
            // In an English locale the label reads like "Mo   5 Jan": weekday letters, three
            // spaces, day of month and short month.
            current_date_button.setText(day_of_week + "   " + String.format(Locale.getDefault(), "%te %tb", calendar, calendar));
            current_date_button.setSingleLine();
            current_date_button.setEllipsize(TextUtils.TruncateAt.END);
            current_date_button.setContentDescription("weekDayBtn" + dayIndex);

            // set background (sunday has its own)
            if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                // DAY_OF_WEEK 1 is Sunday, which gets its own background attribute.
                current_date_button.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDay7Btn));
            } else {
                current_date_button.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDayBtn));
            }

            current_date_button.setTextColor(isToday ? ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTodayTextColor) : ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));

            // set click
            if (!dayActive) {
                // Only inactive days get a click listener here; active days get theirs inside the
                // employee loop below. The date comes from the button, since calendar moves on.
                current_date_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // switch to the selected date
                        CsAppMl21Activity mainActivity = (CsAppMl21Activity) activity;
                        WeekDayButton dayButton = (WeekDayButton) view;
                        mainActivity.setSelectedDate(dayButton.year, dayButton.month, dayButton.day);
                        ((CsAppMl21Activity) activity).updateDateButton();

                        // build calendar cells
                        AppointmentRefresher.refresh(activity, dataBaseHelper, setup, handler, dayButton.year, dayButton.month, dayButton.day, viewDays, employeeId);

                    }
                });
            }

            // day layout in header
            final LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params3.setMargins(0, 0, 0, 0);
            // employee buttons row
            final LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params4.setMargins(0, 0, 0, 0);
            // day button
            final LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The day button is the date-button height, reduced to 1 / (0.75 × divider) of it when
            // the divider exceeds 1.
            int minHeight = params5.height = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight);
            if (scaleDivider > 1) {
                params5.height = (int) (minHeight / (0.75f * scaleDivider));
            }
            params5.setMargins(0, 0, 0, 0);

            // add left line for the first day
            boolean vLineSeparator = false;
            // The first day starts with a spacer before its buttons.
            if (dayIndex == 0) {
                addVerticalSeparator(activity, horiz_layout, true);
                vLineSeparator = true;
            }

            // An inactive day shows one unclickable "-" button in place of employee names.
            if (!dayActive) {

                // create "-" button
                final EmployeeNameButton hour_info = new EmployeeNameButton(activity, -1, false);
                ThemeUtils.setTextViewAppearance(activity, hour_info, R.style.dataForm_labelStyle);
                hour_info.setClickable(true);
                hour_info.setGravity(Gravity.CENTER);
                hour_info.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0, activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0);
                if (scaleDivider > 1) {
                    hour_info.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (hour_info.getTextSize() / (scaleDivider * 0.75)));
                }
                hour_info.setText(" - ");
                hour_info.setTextScaleX(2f);
                hour_info.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDayBtn));
                hour_info.setClickable(false);
                hour_info.setTextColor(activity.getResources().getColor(R.color.oos_day_label_textColor));
                hour_info.setSingleLine();
                hour_info.setEllipsize(TextUtils.TruncateAt.END);
                horiz_layout.addView(hour_info, params2);

                // add vertical separator line
                addVerticalSeparator(activity, horiz_layout, true);
                vLineSeparator = true;

            } else {

                // populate buttons with employee names
                for (int empIndex = 0; empIndex < employees.size(); empIndex++) {

                    // skip?
                    if (employeeId != -1 && employeeId != employees.get(empIndex).getId()) {
                        // An employeeId of -1 shows every employee; any other value keeps only
                        // that employee.
                        continue;
                    }

                    final EmployeeRecord employee = employees.get(empIndex);

                    // skip missing data
                    if (dayParams == null || dayParams.size() <= 0) {
                        // Without any day settings no name button is added for the employee.
                        continue;
                    }

                    // employee is enabled unless day settings say otherwise
                    boolean employeeEnabled = true;
                    // An employee is enabled unless a setting for this weekday says otherwise, and
                    // an absence on the date then disables them.
                    for (ContentValues values : dayParams) {

                        // check if this is supported employee
                        long employeeId_tmp = values.getAsLong(activity.getString(R.string.tc_dp_employee_id));
                        if (employee.getId() != employeeId_tmp) {
                            continue;
                        }

                        // check day of week
                        if (calendar.get(Calendar.DAY_OF_WEEK) == (values.getAsInteger(activity.getString(R.string.tc_dp_calendar_day)))) {

                            // read values about this employee
                            employeeEnabled = 1 == values.getAsInteger(activity.getString(R.string.tc_dp_day_enabled));

                            // stop searching
                            break;
                        }

                    }

                    // absent employees are disabled
                    employeeEnabled = true == AbsenceRepository.isAbsentDay(activity, absences, employees.get(empIndex).getId(),
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)) ? false : employeeEnabled;

                    final EmployeeNameButton hour_info2 = new EmployeeNameButton(activity, employee.getId(), employeeEnabled);
                    ThemeUtils.setTextViewAppearance(activity, hour_info2, R.style.dataForm_labelStyle);
                    hour_info2.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDayBtn));
                    hour_info2.setClickable(true);
                    hour_info2.setGravity(Gravity.CENTER);
                    hour_info2.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0, activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight), 0);
                    if (scaleDivider > 1) {
                        hour_info2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (hour_info2.getTextSize() / (scaleDivider * 0.75)));
                    }

                    // set employee name
                    final String displayName = EmployeeTable.getDisplayName(employee.getId(), activity, dataBaseHelper);
                    hour_info2.setText(displayName);

                    // add icon
                    hour_info2.setCompoundDrawablePadding((int) ((float) hour_info2.getTextSize() / 2f));

                    // The icon follows the scale divider: 2 or more picks the smallest drawable,
                    // 1.5 or more the small one, anything else the normal one.
                    hour_info2.setCompoundDrawablesWithIntrinsicBounds(
                            scaleDivider >= 2f ? ThemeUtils.getThemeResourceId(activity, R.attr.ic_employee_bw_ss) :
                                    (scaleDivider >= 1.5f ? ThemeUtils.getThemeResourceId(activity, R.attr.ic_employee_bw_s) : ThemeUtils.getThemeResourceId(activity, R.attr.ic_employee_bw)),
                            0, 0, 0);
                    hour_info2.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));

                    hour_info2.setSingleLine();
                    hour_info2.setEllipsize(TextUtils.TruncateAt.END);
                    horiz_layout.addView(hour_info2, params2);
                    // The button keeps its own date, so its long-click handler reads the date from
                    // the view rather than from the advancing calendar.
                    hour_info2.setDate(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    // The handler opens the day menu for this employee and returns false, leaving
                    // the long click unconsumed.
                    hour_info2.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            // show context menu
                            ((CsAppMl21Activity) activity).showDayMenu(
                                    ((EmployeeNameButton) view).getYear(),
                                    ((EmployeeNameButton) view).getMonth(),
                                    ((EmployeeNameButton) view).getDay(),
                                    employee.getId(),
                                    displayName,
                                    view, activity);

                            // long click handled?
                            return false;
                        }
                    });

                    // add vertical separator line
                    addVerticalSeparator(activity, horiz_layout, true);
                    vLineSeparator = true;

                }
            }

            // add week day
            if (dayIndex == 0) {
                // Only the first day's button gets a left margin of two scaled button margins;
                // every day gets two unscaled button margins on its right.
                params5.leftMargin = (int) ((float) (2 * (int) activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin)) / (float) scaleDivider);
            } else {
                params5.leftMargin = 0;
            }
            params5.rightMargin = (2 * (int) activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin));

            day_layout.addView(current_date_button, params5);

            // add employee buttons to day
            day_layout.addView(horiz_layout, params4);

            // add layout
            final LinearLayout day_layout_obj = day_layout;

            // The finished day header is added through the handler, after the posted clearing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    header.addView(day_layout_obj, params3);

                    // show changed data
                    header.invalidate();
                }
            });

            // An inactive day gets one column without an employee (-2), so addDayAppointments
            // queries employee -2 and shades the column in full.
            if (!dayActive) {

                // create layout for day
                final EmployeeDayLinearLayout subcol = new EmployeeDayLinearLayout(activity, -2, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), dayActive);
                // Touch-down stores the Y in the column's weight field and highlights the hour;
                // returning false leaves the event to the view, so the long-click listener below
                // still fires. No touch-up reset is done for this column.
                subcol.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // touch down selects the hour
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                            // remember touch position
                            ((EmployeeDayLinearLayout) view).weight = motionEvent.getY();

                            // set active button and layout
                            highlightHour(activity, (EmployeeDayLinearLayout) view, (float) motionEvent.getY());

                        }

                        return false;
                    }
                });
                subcol.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // show context menu (date, hour, employee)
                        ((CsAppMl21Activity) activity).showFreePlacePopup(view);
                        return false;
                    }
                });

                // add appointments to layout
                int dayOfWeek_tmp = calendar.get(Calendar.DAY_OF_WEEK);
                int colCount = addDayAppointments(activity, dataBaseHelper, setup, handler, groupColor, groupName, absences, dayParams, -2, subcol,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), dayOfWeek_tmp, R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY, fitToHeight, vLineSeparator);

                // update size if required
                final int columnWidth = (int) ((float) ((int) activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth)) / scaleDivider);
                int width_tmp = columnWidth;
                if (colCount > 0) {
                    // With sub-columns each takes the scaled minimum button width plus margin, so
                    // 2 columns of 100 px with a 4 px margin give 208; without, the scaled
                    // out-of-service width is used. Both then add two separator margins and the
                    // separator width.
                    width_tmp = (minWidth + marginLeft) * colCount;
                }
                final LinearLayout.LayoutParams params_width_tmp = new LinearLayout.LayoutParams(
                        width_tmp + 2 * activity.getResources().getDimensionPixelSize(R.dimen.calSepVline_marginLR) + activity.getResources().getDimensionPixelSize(R.dimen.calEmployeeSepVline_width), LayoutParams.MATCH_PARENT);

                // The trailing spacer is added inside the column, after its appointments.
                addVerticalSeparator(activity, subcol, true);

                // add layout to container
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        container.addView(subcol, params_width_tmp);
                    }
                });

            } else {

                // create layout for each employee
                for (int empIndex = 0; empIndex < employees.size(); empIndex++) {

                    // skip?
                    if (employeeId != -1 && employeeId != employees.get(empIndex).getId()) {
                        continue;
                    }

                    final EmployeeRecord employee = employees.get(empIndex);

                    // create layout for day
                    final EmployeeDayLinearLayout subcol = new EmployeeDayLinearLayout(activity,
                            employee.getId(),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE), dayActive);
                    // Employee columns get the day-container background colour.
                    subcol.setBackgroundColor(activity.getResources().getColor(R.color.day_container_bgColor));

                    // add appointments to layout (separator line only for the first employee)
                    boolean firstEmployee = empIndex == 0;
                    int dayOfWeek_tmp = calendar.get(Calendar.DAY_OF_WEEK);

                    // Only empIndex 0 of the full employee list passes true as the separator
                    // colour flag.
                    int colSize = addDayAppointments(activity, dataBaseHelper, setup, handler, groupColor, groupName, absences, dayParams, employee.getId(), subcol,
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), dayOfWeek_tmp, R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY, fitToHeight, firstEmployee);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // add subday column to parent view
                            container.addView(subcol);

                            // show changed data
                            container.invalidate();

                        }
                    });

                    // update layout width
                    if (colSize == 0) {
                        // An empty employee day gets the scaled out-of-service width plus
                        // separator width and two separator margins; a day with sub-columns keeps
                        // the width its children give it.
                        final int columnWidth_3 = (int) ((float) ((int) activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth)) / scaleDivider);
                        final LinearLayout.LayoutParams params_width = new LinearLayout.LayoutParams(
                                columnWidth_3 + activity.getResources().getDimensionPixelSize(R.dimen.calEmployeeSepVline_width) + 2 * activity.getResources().getDimensionPixelSize(R.dimen.calSepVline_marginLR), LayoutParams.MATCH_PARENT);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // set layout width
                                subcol.setLayoutParams(params_width);

                            }
                        });
                    }

                    // update width of employee buttons to the measured column widths
                    // The walk is posted after the header additions, so it finds this day's buttons.
                    handler.post(new Runnable() { @Override public void run() {
                    // Header buttons match columnWidths by position: each inactive day adds its
                    // "-" button and one addDayAppointments call, and each active day with day
                    // settings adds one name button and one call per shown employee, so the nth
                    // button takes the nth width. The walk is posted once per employee column and
                    // restarts at index 0 each time, so later runs apply the same widths again.
                    int widthIndex = 0;
                    for (int hIx = 0; hIx < header.getChildCount(); hIx++) {
                        if ((header.getChildAt(hIx) instanceof LinearLayout)) {

                            LinearLayout horizLayout = (LinearLayout) header.getChildAt(hIx);

                            for (int innerIx = 0; innerIx < horizLayout.getChildCount(); innerIx++) {
                                if ((horizLayout.getChildAt(innerIx) instanceof LinearLayout)) {

                                    LinearLayout horizLayout2 = (LinearLayout) horizLayout.getChildAt(innerIx);

                                    for (int btnIx = 0; btnIx < horizLayout2.getChildCount(); btnIx++) {
                                        if ((horizLayout2.getChildAt(btnIx) instanceof EmployeeNameButton)) {

                                            final EmployeeNameButton btn = (EmployeeNameButton) horizLayout2.getChildAt(btnIx);

                                            // columnWidths holds one entry per addDayAppointments
                                            // call of the build; a button beyond that count keeps
                                            // its width.
                                            if (widthIndex >= columnWidths.size()) {
                                                break;
                                            }
                                            int h0 = activity.getResources().getDimensionPixelSize(R.dimen.date_btn_minHeight);
                                            int h = h0 + activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin);
                                            // Button height is the date-button height plus one
                                            // margin, over the scale divider.
                                            final LinearLayout.LayoutParams params_width_col = new LinearLayout.LayoutParams(columnWidths.get(widthIndex), (int) ((float) h / (float) scaleDivider));
                                            params_width_col.topMargin = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_btn_margin));

                                            // The width change is posted again, so it runs after
                                            // the current walk ends.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    btn.setLayoutParams(params_width_col);

                                                }
                                            });
                                            widthIndex++;

                                        }
                                    }
                                }
                            }
                        }
                    }
                    }});

                    // add action on day button (select and show appointments)
                    current_date_button.setOnClickListener(new View.OnClickListener() {
                        // For an active day this listener is set again on each employee pass and
                        // the last one stays. A click resets highlighted WeekDayButton text
                        // colours, selects editable columns whose startHour, endHour and slotCount
                        // equal the button's year, month and day and resets the rest, then stores
                        // the date in the activity and rebuilds through
                        // AppointmentRefresher.refresh.
                        @Override
                        public void onClick(final View view) {

                            // unselect all days (header)
                            for (int i = 0; i < header.getChildCount(); i++) {
                                if (header.getChildAt(i) instanceof WeekDayButton
                                        && ((WeekDayButton) header.getChildAt(i)).highlighted) {
                                    if (((WeekDayButton) header.getChildAt(i)).dayOfWeek == 1) {
                                        ((Button) header.getChildAt(i)).setTextColor(
                                                activity.getResources().getColor(R.color.date_btn_sunday_textColor));
                                    } else {
                                        ((Button) header.getChildAt(i)).setTextColor(
                                                activity.getResources().getColor(R.color.date_btn_textColor));
                                    }
                                }
                            }

                            // select employee columns of this day, unselect the others
                            for (int i = 0; i < container.getChildCount(); i++) {
                                // Only editable columns change their selection.
                                if ((container.getChildAt(i) instanceof EmployeeDayLinearLayout)
                                        && ((EmployeeDayLinearLayout) container.getChildAt(i)).isEditable()) {
                                    EmployeeDayLinearLayout dayColumn = (EmployeeDayLinearLayout) container.getChildAt(i);
                                    WeekDayButton dayButton = (WeekDayButton) view;
                                    if (dayColumn.startHour == dayButton.year
                                            && dayColumn.endHour == dayButton.month
                                            && dayColumn.slotCount == dayButton.day) {
                                        dayColumn.select();
                                    } else {
                                        dayColumn.resetSelection();
                                    }
                                }
                            }

                            // set day button
                            WeekDayButton dayButton = (WeekDayButton) view;
                            dayButton.setTextColor(
                                    ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));

                            // set new calendar date
                            ((CsAppMl21Activity) activity).setSelectedDate(dayButton.year, dayButton.month, dayButton.day);
                            ((CsAppMl21Activity) activity).updateDateButton();

                            // build calendar cells
                            AppointmentRefresher.refresh(activity, dataBaseHelper, setup, handler, dayButton.year, dayButton.month, dayButton.day, viewDays, employeeId);

                        }
                    });
                    // long click brings up quick menu
                    current_date_button.setOnLongClickListener(new View.OnLongClickListener() {
                        // A long click on the day button opens the day menu with employee -1 and
                        // an empty name, for the day as a whole.
                        @Override
                        public boolean onLongClick(View view) {

                            // show context menu
                            ((CsAppMl21Activity) activity).showDayMenu(
                                    ((WeekDayButton) view).year,
                                    ((WeekDayButton) view).month,
                                    ((WeekDayButton) view).day,
                                    -1, "", view, activity);

                            // long click handled?
                            return false;
                        }
                    });
                    subcol.setOnTouchListener(new View.OnTouchListener() {

                        // Touch-down highlights the hour and touch-up clears the hour buttons;
                        // returning false leaves the event to the view, so long clicks still fire.
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            // touch down selects the hour
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                                // remember touch position
                                ((EmployeeDayLinearLayout) view).weight = motionEvent.getY();

                                // set active button
                                highlightHour(activity, (EmployeeDayLinearLayout) view, (float) motionEvent.getY());

                            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                resetHourButtons(activity);

                            }

                            return false;
                        }
                    });
                    subcol.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            // show context menu (date, hour, employee)
                            ((CsAppMl21Activity) activity).showFreePlacePopup(view);

                            LinearLayout hourSlotsContainer = (LinearLayout) activity.findViewById(R.id.hours);

                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, ((EmployeeDayLinearLayout) view).startHour);
                            cal.set(Calendar.YEAR, ((EmployeeDayLinearLayout) view).endHour);
                            cal.set(Calendar.YEAR, ((EmployeeDayLinearLayout) view).slotCount);
                            cal.set(Calendar.HOUR_OF_DAY, 1);

                            return false;
                        }

                    });

                }

            }

            // go to next day
            calendar.add(Calendar.DATE, 1);
        }

    }

    // select day and store selected value
    private static void setSelectedDate(int year, int month, int day) {
        // Each change makes a new SelectedDate, so a reference obtained earlier from
        // getSelectedDate is not altered by later selections through this method.
        selectedDate = new SelectedDate(year, month, day);
    }

    private static void setSelectedEmployeeId(long employeeId) {
        selectedEmployeeId = employeeId;
    }
}
