/*
 * Builds the employee absence planner screen. buildAbsenceGrid fills a left column of employee
 * name buttons and a right grid with one row per employee and one cell per day. buildDateHeaders
 * fills the matching header row, and addDayLabel draws each header's date and weekday. Both
 * builders read the show-days setting to decide which weekdays are working days. Both create views
 * on the calling thread but attach them only through Runnables posted to the given Handler; these
 * run in posting order, so each panel is cleared before it is refilled.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.EditAbsenceAct;
import gmin.app.reservations.hr3.free.EmployeeAbsencesAct;
import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AbsenceCalendarBuilder {
    /**
     * Queries employees and their absences, then posts view changes in order: clear both panels,
     * add every name button, resize the gap view to the name column, then add each employee's row
     * of day cells. Row index i in the grid and button index in the left bar come from the same
     * employees list, so they line up.
     */
    public static void buildAbsenceGrid(final Activity activity,
                                        DatabaseHelper2 store,
                                        ConfigDatabaseSetup configSetup,
                                        Handler uiHandler,
                                        Calendar startDate,
                                        int daysCount) {
        // The absence query window starts at 00:01:00 on the start date's day, whatever time
        // startDate carried.
        Calendar rangeStart = Calendar.getInstance();
        rangeStart.setTimeInMillis(startDate.getTimeInMillis());
        rangeStart.set(Calendar.SECOND,0);
        rangeStart.set(Calendar.MINUTE,1);
        rangeStart.set(Calendar.HOUR_OF_DAY,0);
        long rangeStartTime=rangeStart.getTimeInMillis();

        // The window end is daysCount days after the start day at 23:59:00; for example, start on
        // the 1st with daysCount 7 gives an end of the 8th at 23:59.
        rangeStart.add(Calendar.DATE,daysCount);
        rangeStart.set(Calendar.SECOND,0);
        rangeStart.set(Calendar.MINUTE,59);
        rangeStart.set(Calendar.HOUR_OF_DAY,23);
        long rangeEndTime=rangeStart.getTimeInMillis();

        // The same Calendar is reset to the start day so it can serve as the day cursor while
        // cells are built.
        rangeStart.setTimeInMillis(startDate.getTimeInMillis());
        rangeStart.set(Calendar.SECOND,0);
        rangeStart.set(Calendar.MINUTE,1);
        rangeStart.set(Calendar.HOUR_OF_DAY,0);

        //ЛЕВАЯ ПАНЕЛЬ СО СПИСКОМ СОТРУДНИКОВ
        final String showDays = configSetup.getConfigValue(activity.getString(R.string.app_cfg_param_show_days));
        // D is the width of a day cell; buildDateHeaders uses the same width and right margin for
        // its headers so grid columns sit under their dates.
        final int D=activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_width);
        final int dateBtnRightMargin=activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);
        final int H =activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height);
        final int W=activity.getResources().getDimensionPixelSize(R.dimen.employeeScheduleRowLabel_width);

        // This single LayoutParams instance is shared by every day cell in every row.
        final LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(D, H);

        int m_btn_rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);
        // rlp sizes the name buttons and rllp sizes the grid rows; both use height H and the same
        // bottom margin so each name stays level with its row.
        final LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, H);
        rlp.topMargin=0;
        rlp.bottomMargin=m_btn_rightMargin;

        final LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, H);
        rllp.topMargin=0;
        rllp.bottomMargin=m_btn_rightMargin;
        rllp.leftMargin=0;
        rllp.rightMargin=0;

        btnLp.rightMargin = dateBtnRightMargin;
        btnLp.leftMargin = 0;

        //ДЛЯ ПОДГОНКИ ШИРИНЫ ВЕРТИКАЛЬНОЙ РАЗДЕЛИТЕЛЬНОЙ ЛИНИИ
        uiHandler.post(new Runnable() {
            // Runs before any add posted later in this method, so the gap view is widened and both
            // panels are emptied before they are refilled.
            @Override
            public void run() {
                ((Button)activity.findViewById(R.id.gap_view1)).setWidth(W+m_btn_rightMargin*2);
                ((LinearLayout) activity.findViewById(R.id.empl_left_bar_ll)).removeAllViews();
                ((LinearLayout) activity.findViewById(R.id.schedule_rows_tl)).removeAllViews();
            }
        });

        ArrayList<EmployeeRecord> employees = EmployeeTable.listSummaries(activity,store);

        for (int index = 0; index< employees.size(); index++){
            final long employeeId = employees.get(index).getId();
            final Button employeeNameBtn = new Button(activity);
            ThemeUtils.setTextViewAppearance(activity,employeeNameBtn, R.style.dataForm_labelStyle);
            employeeNameBtn.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.calDaysBarDayBtn));
            employeeNameBtn.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));
            employeeNameBtn.setSingleLine();
            employeeNameBtn.setEllipsize(TextUtils.TruncateAt.END);
            employeeNameBtn.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH),0,
                    activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),0);
            employeeNameBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemeResourceId(activity, R.attr.ic_employee_bw),0, 0, 0);
            employeeNameBtn.setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding));

            // The display name is the employee's label; when the label is empty it falls back to
            // "surname name", or just the name when the surname is empty too.
            String shortname = employees.get(index).getValues().getAsString(activity.getString(R.string.tc_emp_label));
            if (shortname.isEmpty()){
                String tmpSurname = employees.get(index).getValues().getAsString(activity.getString(R.string.tc_emp_surname));
                shortname = (tmpSurname.isEmpty()?"":tmpSurname+" ")+employees.get(index).getValues().getAsString(activity.getString(R.string.tc_emp_name));
            }


            employeeNameBtn.setMaxEms(12);
            employeeNameBtn.setText(shortname);

            // Tapping a name opens EditAbsenceAct for result with the employee id and an absence
            // id of -1, without a date.
            employeeNameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, EditAbsenceAct.class);
                    intent.putExtra("ei", employeeId);
                    intent.putExtra("ai", -1);
                    activity.startActivityForResult(intent, activity.getResources().getInteger(R.integer.EDIT_ABSENCE_ACTIVITY_ID));
                }
            });

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.empl_left_bar_ll)).addView(employeeNameBtn, rlp);
                }
            });
        }
        // Posted after every name-button add, so the left bar holds all names when it is measured
        // here.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The bar is measured with UNSPECIFIED specs built from its current size, so
                // getMeasuredWidth gives the width its content wants rather than the width it now
                // occupies.
                int w = View.MeasureSpec.makeMeasureSpec(activity.findViewById(R.id.empl_left_bar_ll).getWidth(), View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(activity.findViewById(R.id.empl_left_bar_ll).getHeight(), View.MeasureSpec.UNSPECIFIED);
                activity.findViewById(R.id.empl_left_bar_ll).measure(w, h);

                // The gap view takes the measured name-column width, replacing the width set in
                // the first posted Runnable.
                activity.findViewById(R.id.gap_view1).getLayoutParams().width=activity.findViewById(R.id.empl_left_bar_ll).getMeasuredWidth();
            }
        });
        //ПРАВАЯ ПАНЕЛЬ ТАБЛИЦЫ ОТСУТСТВИЙ
        int asId=0;
        for (int i = 0; i < employees.size(); i++) {
            final long employeeId = employees.get(i).getId();
            // Absences are fetched per employee for the whole query window and then matched to
            // days below.
            ArrayList<ContentValues> absenceRecords = AbsenceRepository.getAbsences(employeeId,
                    rangeStartTime,
                    rangeEndTime,
                    activity,
                    store);

            LinearLayout employeeAbsenceRow = new LinearLayout(activity);
            employeeAbsenceRow.setOrientation(LinearLayout.HORIZONTAL);
            // The day cursor restarts at startDate for each employee row.
            rangeStart.setTimeInMillis(startDate.getTimeInMillis());
            for (int j = 0; j < daysCount; j++) {
                boolean showDay = false;
                // The setting is read only if it contains a digit; otherwise no day counts as a
                // working day and every cell gets the non-working style. Entries are
                // comma-separated integers.
                if (showDays != null && showDays.matches(".*[0-9].*")) {
                    String[] showDaysList = showDays.split(",");
                    for (String showDayIndex : showDaysList) {
                        int iDay = Integer.parseInt(showDayIndex.trim());
                        // Maps a configured day number to Calendar.DAY_OF_WEEK: 7 and 0 both
                        // become SUNDAY (1), and 1 becomes MONDAY (2) … 6 becomes SATURDAY (7).
                        if (iDay == 7) iDay = 0;
                        iDay = iDay + 1;
                        if (iDay == rangeStart.get(Calendar.DAY_OF_WEEK)) {
                            showDay = true;
                            break;
                        }
                    }
                }

                long absenceRecordId = -1;
                int absenceMode = 0;
                // A record matches when its y, m and d values equal the cursor's year, zero-based
                // month and day of month; the first match supplies the absence id.
                for (int h = 0; h < absenceRecords.size(); h++) {
                    if (rangeStart.get(Calendar.YEAR) == absenceRecords.get(h).getAsInteger("y") &&
                            rangeStart.get(Calendar.MONTH) == absenceRecords.get(h).getAsInteger("m") &&
                            rangeStart.get(Calendar.DAY_OF_MONTH) == absenceRecords.get(h).getAsInteger("d")) {
                        absenceMode = 1;
                        absenceRecordId = absenceRecords.get(h).getAsLong("_id");
                        break;
                    }
                }

                // Working days without an absence open a new absence for that date, and working
                // days with an absence open that record. Non-working days get no click listener.
                Button absenceDayMarkBtn = new Button(activity);
                if (showDay) {
                    if (absenceMode == 0) {
                        //in-service (work day and no absence)
                        absenceDayMarkBtn.setBackgroundResource(R.drawable.absence_cal_cell_co_inserv_selector);

                        final int year = rangeStart.get(Calendar.YEAR);
                        final int month = rangeStart.get(Calendar.MONTH);
                        final int day = rangeStart.get(Calendar.DAY_OF_MONTH);
                        absenceDayMarkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, EditAbsenceAct.class);
                                intent.putExtra("ei", employeeId);
                                intent.putExtra("ai", -1);
                                intent.putExtra("y", year);
                                intent.putExtra("m", month);
                                intent.putExtra("d", day);
                                activity.startActivityForResult(intent, activity.getResources().getInteger(R.integer.EDIT_ABSENCE_ACTIVITY_ID));
                            }
                        });
                    } else if (absenceMode == 1) {
                        //out-of service (work day and absence)
                        absenceDayMarkBtn.setBackgroundResource(R.drawable.absence_cal_cell_emp_off_selector);
                        // asId counts absence cells across the whole grid, row by row, giving
                        // descriptions such as as_0 and as_1.
                        absenceDayMarkBtn.setContentDescription("as_" + asId++);
                        // The id is copied into a final local so the listener keeps this cell's
                        // value after the loop moves on.
                        final long absenceId = absenceRecordId;
                        absenceDayMarkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, EditAbsenceAct.class);
                                intent.putExtra("ai", absenceId);
                                activity.startActivityForResult(intent, activity.getResources().getInteger(R.integer.EDIT_ABSENCE_ACTIVITY_ID));
                            }
                        });
                    }
                } else {
                    //not work day
                    absenceDayMarkBtn.setBackgroundResource(R.drawable.absence_cal_cell_co_oos_selector);
                }

                // Each cell add is queued before the row's own add below, so a row gets all its
                // cells before it is added.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        employeeAbsenceRow.addView(absenceDayMarkBtn, btnLp);
                    }
                });
                // The cursor advances one calendar day per cell, so month and year boundaries roll
                // over.
                rangeStart.add(Calendar.DAY_OF_MONTH, 1);
            }

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.schedule_rows_tl)).addView(employeeAbsenceRow, rllp);
                }
            });
        }
    }

    /**
     * Clears the header bar, then posts one vertical container per day starting at startDate. Each
     * container holds a date line and a weekday line, and tapping it passes that day to the
     * activity.
     */
    public static void buildDateHeaders(final Activity activity, ConfigDatabaseSetup configSetup, Handler uiHandler, Calendar startDate, int daysCount) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startDate.getTimeInMillis());
        final int D=activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_width);
        final int dateBtnRightMargin=activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);
        // The header width D and right margin match the grid cells' btnLp, which keeps headers
        // aligned with the columns.
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLp.setMargins(0,0,dateBtnRightMargin,0);
        btnLp.width=D;
        // Both text lines in a header share tvLp, with width D and no margins.
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLp.setMargins(0,0,0,0);
        tvLp.width=D;

        final String showDays = configSetup.getConfigValue(activity.getString(R.string.app_cfg_param_show_days));

        //ОЧИЩАЕМ ЗАГОЛОВОК
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) activity.findViewById(R.id.date_buttons_ll)).removeAllViews();
            }
        });
        for (int i = 0; i < daysCount; i++) {
            boolean showDay = false;
            // Uses the same day-number mapping as buildAbsenceGrid, so the header's working-day
            // decision matches its column.
            if (showDays != null && showDays.matches(".*[0-9].*")) {
                String[] showDaysList = showDays.split(",");
                for (String showDayIndex : showDaysList) {
                    int iDay = Integer.parseInt(showDayIndex.trim());
                    if (iDay == 7) iDay = 0;
                    iDay = iDay + 1;
                    if (iDay == cal.get(Calendar.DAY_OF_WEEK)) {
                        showDay = true;
                        break;
                    }
                }
            }

            LinearLayout dayBtnContainer = new LinearLayout(activity);
            dayBtnContainer.setOrientation(LinearLayout.VERTICAL);
            int m_formInputLabel_paddingV = activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV);
            dayBtnContainer.setPadding(0, m_formInputLabel_paddingV,0, m_formInputLabel_paddingV);

            // Year, zero-based month and day are copied into finals because cal keeps advancing
            // after this listener is created.
            final int y = cal.get(Calendar.YEAR);
            final int m = cal.get(Calendar.MONTH);
            final int d = cal.get(Calendar.DAY_OF_MONTH);
            // The cast requires the activity to be an EmployeeAbsencesAct; the tap passes this
            // column's date to it.
            dayBtnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EmployeeAbsencesAct)activity).setDate(y,m,d);
                }
            });
            addDayLabel(activity, cal, tvLp, dayBtnContainer, showDay);

            // Final aliases let the posted Runnable capture this iteration's container and params.
            final LinearLayout dbcFinal = dayBtnContainer;
            final LinearLayout.LayoutParams finalBtnLp = btnLp;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.date_buttons_ll)).addView(dbcFinal, finalBtnLp);
                }
            });
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Adds two centered labels to the container: the date, and the localized weekday name below
     * it. It also picks the container background and the text color.
     */
    private static void addDayLabel(Context context, Calendar cal, LinearLayout.LayoutParams tvLp, LinearLayout dayBtnContainer, boolean showDay) {
        TextView tv = new TextView(context);
        ThemeUtils.setTextViewAppearance(context,tv,R.style.dataForm_labelStyle);
        tv.setGravity(Gravity.CENTER);

        TextView tv2 = new TextView(context);
        ThemeUtils.setTextViewAppearance(context,tv2, R.style.dataForm_labelStyle);
        tv2.setGravity(Gravity.CENTER);

        // A header is today when its year, month and day of month equal the current device date.
        boolean todayFlag = false;
        Calendar lcd = Calendar.getInstance();
        if ((cal.get(Calendar.YEAR) == lcd.get(Calendar.YEAR)) &&
                (cal.get(Calendar.MONTH) == lcd.get(Calendar.MONTH)) &&
                (cal.get(Calendar.DAY_OF_MONTH) == lcd.get(Calendar.DAY_OF_MONTH))){
            todayFlag = true;
        }

        // Sunday headers get the calDaysBarDay7Btn background, and every other day gets
        // calDaysBarDayBtn.
        dayBtnContainer.setBackgroundResource(ThemeUtils.getThemeResourceId(context,cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY ? R.attr.calDaysBarDay7Btn : R.attr.calDaysBarDayBtn));

        if (todayFlag) {
            tv.setTextColor(ThemeUtils.getThemeColor(context, R.attr.mainCalDaysBarDayBtnTodayTextColor));
            tv2.setTextColor(ThemeUtils.getThemeColor(context, R.attr.mainCalDaysBarDayBtnTodayTextColor));
        }
        else{
            tv.setTextColor(ThemeUtils.getThemeColor(context, R.attr.mainCalDaysBarDayBtnTextColor));
            tv2.setTextColor(ThemeUtils.getThemeColor(context, R.attr.mainCalDaysBarDayBtnTextColor));
        }

        // %te gives the day of month without a leading zero and %tb the abbreviated month name in
        // the default locale, for example "5 Mar".
        String dateLbl = String.format(Locale.getDefault(),"%te %tb",cal,cal);
        tv.setText(dateLbl);

        // Every Calendar.DAY_OF_WEEK value has a case, so tv2 always receives a weekday string.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                tv2.setText(context.getString(R.string.text_weekday_Mon));
                break;
            case Calendar.TUESDAY:
                tv2.setText(context.getString(R.string.text_weekday_Tue));
                break;
            case Calendar.WEDNESDAY:
                tv2.setText(context.getString(R.string.text_weekday_Wed));
                break;
            case Calendar.THURSDAY:
                tv2.setText(context.getString(R.string.text_weekday_Thu));
                break;
            case Calendar.FRIDAY:
                tv2.setText(context.getString(R.string.text_weekday_Fri));
                break;
            case Calendar.SATURDAY:
                tv2.setText(context.getString(R.string.text_weekday_Sat));
                break;
            case Calendar.SUNDAY:
                tv2.setText(context.getString(R.string.text_weekday_Sun));
                break;
        }

        dayBtnContainer.addView(tv, tvLp);
        dayBtnContainer.addView(tv2, tvLp);
    }
}
