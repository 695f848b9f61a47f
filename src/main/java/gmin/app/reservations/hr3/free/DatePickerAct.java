/*
 * Shows a one-month calendar in a dialog and returns the tapped day to the activity that started
 * it for a result. onCreate reads the caller's "svi" tag, the preselected date and the
 * enabled-weekday list, then wires the arrow and today buttons. onStart and each month shift call
 * buildMonthGrid, which clears the table and rebuilds a weekday header and Monday-first week rows
 * for the month held in calendar. Those rows are padded by addBlankRow, using the row count from
 * countWeeks. A tap puts the chosen date, the echoed tag and the original from-date and employee
 * id into the result Intent and finishes.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.DayButton;
import app.reservations.ui.ThemeUtils;

public class DatePickerAct extends Activity {

    Activity      activity = this;
    /**
     * Month being displayed; shiftMonth moves it, and buildMonthGrid and countWeeks read only its
     * year and month.
     */
    Calendar      calendar = Calendar.getInstance();
    /**
     * Header text colours; onCreate replaces these defaults with theme colours before any grid is
     * built.
     */
    static int dayTextColor = 0xFFFFFFFF;
    static int sundayTextColor = 0xFFFF5555;
    /**
     * Comma list of enabled weekdays numbered Monday = 1 to Sunday = 7; onCreate replaces this
     * default with the stored configuration value, and isDayShown parses it.
     */
    String showDays = "1,2,3,4,5,6,7";
    /**
     * Preselected date from the caller, with Calendar's zero-based month; fromDay of -1 means no
     * day is highlighted, and all three plus employeeId are echoed back in the result.
     */
    int fromYear;
    int fromMonth;
    int fromDay = -1;
    long employeeId = -1;
    Handler handler = new Handler();
    int refreshCount = 0;

    /**
     * Adds one empty row when the month has fewer than six week rows. buildMonthGrid calls it
     * before and after the day rows, so a four-week month gets two full-height rows and a
     * five-week month two half-height rows (tlp_days is half the button height). Either way the
     * table stays close to the height of six rows.
     */
    private void addBlankRow(int weeks_in_month, TableLayout tlay, TableLayout.LayoutParams rlp, TableRow.LayoutParams tlp_weekdays, TableRow.LayoutParams tlp_days, int pad) {
        if (weeks_in_month < 6) {
            TableRow trow = new TableRow(this.getApplicationContext());

            trow.setPadding(pad, pad, pad, pad);

            Button b = new DayButton(this.getApplicationContext(), 1, 1, 1);
            ThemeUtils.setTextViewAppearance(activity, b, R.style.dataForm_labelStyle);

            // The alpha byte is zero, so the placeholder is fully transparent and only takes up
            // space.
            b.setBackgroundColor(0x00112233);

            b.setPadding(0, 0, 0, 0);

            if (weeks_in_month == 4) {
                trow.addView(b, tlp_weekdays);
            } else
                trow.addView(b, tlp_days);

            tlay.addView(trow, rlp);
        }
    }

    /**
     * Moves the shown month by one, backwards for the left arrow and forwards for any other view,
     * then retitles and rebuilds the grid. The move is tried on a copy first so calendar never
     * leaves the years 1970 to 2100; at those edges the tap does nothing. The return value is
     * always false.
     */
    private boolean shiftMonth(View v) {

        int dx = 1;

        if (v.getId() == R.id.date_arr_left) {
            dx = -1;
        }

        Calendar chk_cal = Calendar.getInstance();

        chk_cal.setTimeInMillis(calendar.getTimeInMillis());
        chk_cal.add(Calendar.MONTH, dx);

        if(chk_cal.get(Calendar.YEAR) >= 1970 && chk_cal.get(Calendar.YEAR) <= 2100) {

            calendar.add(Calendar.MONTH, dx);

            TextView month_name_tv = findViewById(R.id.top_center_tv);

            month_name_tv.setText(DateFormatter.formatMonthShort(calendar) + " " + calendar.get(Calendar.YEAR));

            buildMonthGrid();
        }

        return false;
    }

    /**
     * Counts the week rows buildMonthGrid will draw by replaying its walk: start at the Monday on
     * or before the 1st, step one day at a time, and stop right after the month's last day. m goes
     * up at every seventh step. Example: a 31-day month starting on Sunday starts six grey days
     * earlier and ends at step 36, and m rises at steps 7, 14, 21, 28 and 35, giving 6. A 28-day
     * month starting on Monday gives 4.
     */
    private int countWeeks() {

        Calendar _calendar = Calendar.getInstance();

        _calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        _calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        _calendar.set(Calendar.DAY_OF_MONTH, 1);
        _calendar.set(Calendar.HOUR_OF_DAY, 1);
        int first_dow = _calendar.get(Calendar.DAY_OF_WEEK);

        while (_calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            _calendar.add(Calendar.DATE, -1);
        }

        // Stays true over the days before the 1st. The first day whose weekday matches the 1st is
        // the 1st itself, because the walk starts less than a week before it.
        boolean skip_grey_days = true;
        int m = 1;

        // At most 6 grey days plus 31 month days are walked, so the break always ends the loop
        // before 52 steps.
        for(int i = 0; i < 52; i++) {

            if (_calendar.get(Calendar.DAY_OF_WEEK) == first_dow) {
                skip_grey_days = false;
            }

            if((i % 7) == 0 && i > 0) {
                m++;
            }

            int cm = _calendar.get(Calendar.MONTH);

            _calendar.add(Calendar.DATE, 1);

            // The month is compared before and after the step, so the loop ends once the last
            // in-month day has been counted.
            if(skip_grey_days == false && _calendar.get(Calendar.MONTH) != cm) {
                break;
            }
        }

        return m;
    }

    /**
     * Rebuilds the whole table for calendar's month: a header row of weekday names, padding rows
     * from addBlankRow, then one TableRow per week starting Monday. Days before the 1st are empty
     * transparent cells without a click listener. The walk stops after the last day, so the final
     * row may hold fewer than seven cells and no next-month days.
     */
    private void buildMonthGrid() {

        int pad    = (int)getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_margins);
        // Cell side margins are 1.6 times the row padding; for example, a 10 px padding gives 16
        // px on each side of a cell.
        int pad2   = (int)(pad * 1.6f);

        TableLayout.LayoutParams rlp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(0, 0, 0, 0);

        TableRow.LayoutParams tlp_weekdays = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        tlp_weekdays.setMargins(pad2, 0, pad2, 0);
        tlp_weekdays.height = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height);
        tlp_weekdays.width = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);

        TableRow.LayoutParams tlp_days = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        tlp_days.setMargins(pad2, 0, pad2, 0);
        // Half-height cells, used only by addBlankRow for five-week months.
        tlp_days.height = (int) (getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height) * 0.5f);
        tlp_days.width = getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);

        TableLayout tlay = findViewById(R.id.month_days_table);

        int gpx = getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);

        tlay.setPadding(gpx,gpx,gpx,gpx);

        // Needed because this runs on every month shift and every onStart, and the old rows would
        // otherwise stay.
        tlay.removeAllViews();

        // The fresh instance holds the current date, captured before it is repointed to the shown
        // month, so the today highlight compares against the real current day.
        Calendar _calendar = Calendar.getInstance();

        int today_year = _calendar.get(Calendar.YEAR);
        int today_month = _calendar.get(Calendar.MONTH);
        int today_day = _calendar.get(Calendar.DAY_OF_MONTH);

        _calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        _calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        _calendar.set(Calendar.DAY_OF_MONTH, 1);
        _calendar.set(Calendar.HOUR_OF_DAY, 1);
        int first_dow = _calendar.get(Calendar.DAY_OF_WEEK);

        TableRow trow = new TableRow(this.getApplicationContext());

        // Moves to a Monday; the header only uses weekday names, so it does not matter which
        // week's Monday this is.
        _calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        for(int i = 0; i < 7; i++) {

            TextView day_of_month_tv = new TextView(this.getApplicationContext());
            ThemeUtils.setTextViewAppearance(activity, day_of_month_tv, R.style.dataForm_labelStyle);
            day_of_month_tv.setContentDescription("dy" + i);
            day_of_month_tv.setPadding(0, 0, 0, 0);
            // Sunday is the only header name drawn in the red colour.
            day_of_month_tv.setTextColor(_calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? sundayTextColor : dayTextColor);
            day_of_month_tv.setGravity(Gravity.CENTER);

            switch (_calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:    day_of_month_tv.setText(activity.getString(R.string.text_weekday_Sun)); break;
                case Calendar.MONDAY:    day_of_month_tv.setText(activity.getString(R.string.text_weekday_Mon)); break;
                case Calendar.TUESDAY:   day_of_month_tv.setText(activity.getString(R.string.text_weekday_Tue)); break;
                case Calendar.WEDNESDAY: day_of_month_tv.setText(activity.getString(R.string.text_weekday_Wed)); break;
                case Calendar.THURSDAY:  day_of_month_tv.setText(activity.getString(R.string.text_weekday_Thu)); break;
                case Calendar.FRIDAY:    day_of_month_tv.setText(activity.getString(R.string.text_weekday_Fri)); break;
                case Calendar.SATURDAY:  day_of_month_tv.setText(activity.getString(R.string.text_weekday_Sat)); break;
            }

            _calendar.add(Calendar.DATE, 1);

            trow.addView(day_of_month_tv, tlp_weekdays);
        }

        tlay.addView(trow, rlp);

        // Computed before any day row is added, because the leading padding row depends on the
        // total count.
        int weeks_in_month = countWeeks();

        addBlankRow(weeks_in_month, tlay, rlp, tlp_weekdays, tlp_days, pad);

        // The header loop moved _calendar, so it is reset to the 1st and walked back to Monday,
        // the same start countWeeks uses.
        _calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        _calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        _calendar.set(Calendar.DAY_OF_MONTH, 1);
        _calendar.set(Calendar.HOUR_OF_DAY, 1);

        while (_calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            _calendar.add(Calendar.DATE, -1);
        }

        boolean skip_grey_days = true;

        for(int i = 0; i < 52; i++) {

            if (_calendar.get(Calendar.DAY_OF_WEEK) == first_dow) {
                skip_grey_days = false;
            }

            // Every seventh cell closes the finished row and opens a new one. At i == 0 there is
            // no finished row yet, and trow still refers to the header row already added.
            if((i % 7) == 0) {

                if(i > 0) {

                    tlay.addView(trow, rlp);
                }

                trow = new TableRow(this.getApplicationContext());

                trow.setPadding(pad, pad, pad, pad);
            }

            int cm = _calendar.get(Calendar.MONTH);

            Button b = new DayButton(this.getApplicationContext(), _calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH));
            ThemeUtils.setButtonTextAppearance(activity, b, R.style.dataForm_labelStyle);
            b.setPadding(0, 0, 0, 0);

            // Real days of the month. Colour and background depend on whether the weekday is
            // enabled in showDays and whether the day is today. Days on disabled weekdays get the
            // disabled drawables but still receive the click listener.
            if (skip_grey_days == false) {

                b.setTextColor(0xFFFFFFFF);

                boolean is_today = _calendar.get(Calendar.YEAR) == today_year && _calendar.get(Calendar.MONTH) == today_month && _calendar.get(Calendar.DAY_OF_MONTH) == today_day;
                boolean is_selected = _calendar.get(Calendar.YEAR) == fromYear && _calendar.get(Calendar.MONTH) == fromMonth && _calendar.get(Calendar.DAY_OF_MONTH) == fromDay;

                if(isDayShown(_calendar.get(Calendar.DAY_OF_WEEK))) {

                    if(is_today) {
                        b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerToday_drawable));
                        b.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.datePickerTDtextColor));
                        b.setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDay_drawable));
                        b.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                    }

                } else {

                    if(is_today) {
                        b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDisabledToday_drawable));
                        b.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.datePickerTDtextColor));
                        b.setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.datePickerDisabledDay_drawable));
                        b.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                    }
                }

                // The preselected day keeps the today background when it is also today, but always
                // takes the red bold text.
                if(is_selected) {
                    b.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textRedColor2));
                    b.setTypeface(null, Typeface.BOLD);
                    if(is_today == false) {
                        b.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, isDayShown(_calendar.get(Calendar.DAY_OF_WEEK)) ? R.attr.datePickerMarker1_drawable : R.attr.datePickerDisabledMarker1_drawable));
                    }
                }

                // DayButton carries its own year, month and day, so the listener reads the date
                // from the tapped view. The caller's svi tag is copied back so the caller can tell
                // which field the date is for.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent temp = new Intent();
                        temp.putExtra("svi", getIntent().getIntExtra("svi",  -1));
                        temp.putExtra("to_year", ((DayButton)v).year);
                        temp.putExtra("to_month", ((DayButton)v).month);
                        temp.putExtra("to_day", ((DayButton)v).day);
                        temp.putExtra("fy", fromYear);
                        temp.putExtra("fm", fromMonth);
                        temp.putExtra("fd", fromDay);
                        temp.putExtra("eid", employeeId);
                        setResult(RESULT_OK, temp);
                        finishPicker();
                    }
                });

            } else
                b.setBackgroundColor(0x00112233);

            b.setGravity(Gravity.CENTER);

            if(skip_grey_days == false)
                b.setText("" + _calendar.get(Calendar.DAY_OF_MONTH));

            trow.addView(b, tlp_weekdays);

            _calendar.add(Calendar.DATE, 1);

            // Mirrors the stop rule in countWeeks, which keeps the drawn rows and the padding rows
            // in step.
            if(skip_grey_days == false && _calendar.get(Calendar.MONTH) != cm) {
                break;
            }
        }

        // Adds the last week row, possibly partial, that the loop leaves open.
        tlay.addView(trow, rlp);

        addBlankRow(weeks_in_month, tlay, rlp, tlp_weekdays, tlp_days, pad);

        tlay.refreshDrawableState();
    }

    /**
     * Reports whether weekday dow, in Calendar numbering, is listed in showDays; an empty list
     * disables every day. For example, Calendar.MONDAY (2) becomes 1 and matches when showDays
     * contains "1".
     */
    private boolean isDayShown(int dow) {

        if(showDays.length()==0)
            return false;

        String[] strs = showDays.split(",");

        boolean rc = false;

        // the configured list numbers days from Monday = 1 to Sunday = 7
        if(dow == Calendar.SUNDAY)
            dow = 7;
        else
            dow--;

        for(String s : strs) {

            if(Integer.parseInt(s) == dow)
                return true;
        }

        return rc;
    }

    private void finishPicker() {

        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ThemeUtils.applyDialogTheme(activity);

        dayTextColor = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor);
        sundayTextColor = ThemeUtils.getThemeColor(activity, R.attr.textRedColor);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_picker_act);

        // Without a valid svi tag, setup stops here. The arrows and the today button get no
        // listeners and no date or weekday list is read, though onStart still draws the current
        // month with every weekday enabled.
        if (getIntent().hasExtra("svi") == false)
            return;

        if (getIntent().getIntExtra("svi",  -1) == -1)
            return;

        Intent temp = getIntent();

        fromYear  = temp.getIntExtra("y", -1);
        fromMonth = temp.getIntExtra("m", -1);
        fromDay = temp.getIntExtra("d", -1);
        employeeId = temp.getLongExtra("eid", -1);

        // Only a complete preselected date moves calendar; otherwise it stays at the current
        // month.
        if(fromYear != -1 && fromMonth != -1 && fromDay != -1) {

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.YEAR, fromYear);
            calendar.set(Calendar.MONTH, fromMonth);
            calendar.set(Calendar.DAY_OF_MONTH, fromDay);
        }

        showDays = ConfigDatabaseSetup.lookupConfigValue(activity, activity.getString(R.string.app_cfg_param_show_days));

        TextView month_name_tv = findViewById(R.id.top_center_tv);

        month_name_tv.setText(DateFormatter.formatMonthShort(calendar) + " " + calendar.get(Calendar.YEAR));

        findViewById(R.id.date_arr_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shiftMonth(view);
            }
        });

        findViewById(R.id.date_arr_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shiftMonth(view);
            }
        });

        // Returns the current date directly, in the same result shape as a tapped day.
        findViewById(R.id.go_today_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar c = Calendar.getInstance();

                Intent temp = new Intent();
                temp.putExtra("svi",  getIntent().getIntExtra("svi",  -1));
                temp.putExtra("to_year", c.get(Calendar.YEAR));
                temp.putExtra("to_month", c.get(Calendar.MONTH));
                temp.putExtra("to_day", c.get(Calendar.DAY_OF_MONTH));
                temp.putExtra("fy", fromYear);
                temp.putExtra("fm", fromMonth);
                temp.putExtra("fd", fromDay);
                temp.putExtra("eid", employeeId);
                setResult(RESULT_OK, temp);
                finishPicker();
            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();

        // The grid is built here rather than in onCreate, so it is redrawn each time the activity
        // becomes visible.
        buildMonthGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
