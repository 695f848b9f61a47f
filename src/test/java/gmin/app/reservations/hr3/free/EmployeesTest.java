/*
 * Robolectric tests of the employee screens on a freshly built sample database. They cover adding
 * an employee and seeing it in the schedule grid, and changing a day's start hour through the day
 * and time-picker screens. They also cover opening the editor from the name menu and deleting an
 * employee together with its day rows and absences. saveEmployee is the shared way to store an
 * employee, and the first entry of listSummaries is taken as the employee just saved. Each child
 * screen's result is handed back by the test, since the schedule only reloads when it gets one.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.reservations.ui.AbsenceRepository;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DayStatusQuery;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ConfigDatabaseSetup;

@RunWith(RobolectricTestRunner.class)
public class EmployeesTest {
    Context ctx;
    DatabaseHelper2 db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        db = new DatabaseHelper2(ctx);
    }

    /** Fills and saves the editor the intent opens; returns the editor. */
    EditEmployeeAct saveEmployee(Intent intent, String surname, String name) {
        EditEmployeeAct edit = Robolectric.buildActivity(EditEmployeeAct.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.first_name)).setText(surname);
        ((EditText) edit.findViewById(R.id.name)).setText(name);
        edit.findViewById(R.id.ok_btn).performClick();
        return edit;
    }

    @Test
    public void newEmployeeHasSevenDayRowsAndShowsInTheGrid() {   // J22
        EmployeesSchedule schedule = Robolectric.buildActivity(EmployeesSchedule.class).setup().get();
        LinearLayout bar = schedule.findViewById(R.id.empl_left_bar_ll);
        // The count is taken before the new employee is added, so the later check stays relative
        // to however many sample employees exist.
        int shown = bar.getChildCount();   // the sample employees
        schedule.findViewById(R.id.new_btn).performClick();
        IntentForResult req = shadowOf(schedule).getNextStartedActivityForResult();
        EditEmployeeAct edit = saveEmployee(req.intent, "Novak", "Ana");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Takes the first summary as the new employee; the grid check below expects it first as
        // well.
        long id = EmployeeTable.listSummaries(ctx, db).get(0).getId();
        // Saving a new employee also creates one day row per weekday, seven in all.
        assertEquals(7, DayStatusQuery.getDayStatuses(id, ctx, db).size());
        // No result data is needed; RESULT_OK alone makes the schedule reload its rows.
        shadowOf(schedule).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertEquals(shown + 1, bar.getChildCount());
        assertEquals("Novak Ana", ((Button) bar.getChildAt(0)).getText().toString());
        LinearLayout row = (LinearLayout) ((LinearLayout) schedule.findViewById(R.id.schedule_rows_tl)).getChildAt(0);
        assertEquals(7, row.getChildCount());
        // A new employee's days start at the default period of 10:00 to 17:00.
        assertEquals("10:00-17:00", ((TextView) row.getChildAt(0)).getText().toString());
    }

    @Test
    public void changedFromHourIsStored() {   // J23
        // An "e" of -1 opens the editor for a new employee; an empty name is accepted.
        saveEmployee(new Intent(ctx, EditEmployeeAct.class).putExtra("e", -1L), "Kos", "");
        long id = EmployeeTable.listSummaries(ctx, db).get(0).getId();
        EmployeesSchedule schedule = Robolectric.buildActivity(EmployeesSchedule.class).setup().get();
        LinearLayout row = (LinearLayout) ((LinearLayout) schedule.findViewById(R.id.schedule_rows_tl)).getChildAt(0);
        row.getChildAt(0).performClick();   // Monday
        IntentForResult req = shadowOf(schedule).getNextStartedActivityForResult();
        SetDayPeriodAct day = Robolectric.buildActivity(SetDayPeriodAct.class, req.intent).setup().get();

        day.findViewById(R.id.from_btn).performClick();
        IntentForResult pick = shadowOf(day).getNextStartedActivityForResult();
        assertEquals(TimePickerDlgAct.class.getName(), pick.intent.getComponent().getClassName());
        // The picker's result gives hour 9 and minute 30, and "svi" names from_btn as the button
        // the time belongs to.
        shadowOf(day).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("h", 9).putExtra("m", 30).putExtra("svi", R.id.from_btn));

        // The period is read before OK is pressed, so the new start time is written as soon as the
        // picker result arrives.
        ContentValues period = DayStatusQuery.getDayPeriod(id, Calendar.MONDAY, ctx, db);
        assertEquals(9, (int) period.getAsInteger(ctx.getString(R.string.tc_dp_from_hour24)));
        assertEquals(30, (int) period.getAsInteger(ctx.getString(R.string.tc_dp_from_mins)));
        // Only the start changes; the end keeps the default hour 17.
        assertEquals(17, (int) period.getAsInteger(ctx.getString(R.string.tc_dp_to_hour24)));
        day.findViewById(R.id.ok_btn).performClick();
        // The day screen's own result code is passed on to the schedule, which then reloads.
        shadowOf(schedule).receiveResult(req.intent, shadowOf(day).getResultCode(), null);
        row = (LinearLayout) ((LinearLayout) schedule.findViewById(R.id.schedule_rows_tl)).getChildAt(0);
        // The hour is shown without a leading zero and the minutes with two digits: 9 and 30 give
        // "9:30".
        assertEquals("9:30-17:00", ((TextView) row.getChildAt(0)).getText().toString());
    }

    @Test
    public void nameMenuOpensTheEditorOfThatEmployee() {   // J21
        saveEmployee(new Intent(ctx, EditEmployeeAct.class).putExtra("e", -1L), "Kos", "Ivo");
        long id = EmployeeTable.listSummaries(ctx, db).get(0).getId();
        EmployeesSchedule schedule = Robolectric.buildActivity(EmployeesSchedule.class).setup().get();
        ((LinearLayout) schedule.findViewById(R.id.empl_left_bar_ll)).getChildAt(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.delete_btn_ll).getVisibility());   // no "remove" for employees
        popup.getContentView().findViewById(R.id.edit_btn).performClick();
        Intent edit = shadowOf(schedule).getNextStartedActivityForResult().intent;
        assertEquals(EditEmployeeAct.class.getName(), edit.getComponent().getClassName());
        // The editor is opened for the tapped employee's id under "e".
        assertEquals(id, edit.getLongExtra("e", -1));
    }

    @Test
    public void deletingAnEmployeeRemovesItsDaysAndAbsences() {   // J22, delete
        saveEmployee(new Intent(ctx, EditEmployeeAct.class).putExtra("e", -1L), "Kos", "");
        long id = EmployeeTable.listSummaries(ctx, db).get(0).getId();
        ContentValues abs = new ContentValues();
        abs.put(ctx.getString(R.string.tc_absence_employee_id), id);
        // The absence runs from 1000 to 2000, inside the 0 to 3000 window queried below, so an
        // empty result means it was deleted and not just missed.
        abs.put(ctx.getString(R.string.tc_absence_from_ts), 1000L);
        abs.put(ctx.getString(R.string.tc_absence_to_ts), 2000L);
        AbsenceRepository.insertAbsence(abs, ctx, db);
        EditEmployeeAct edit = Robolectric.buildActivity(EditEmployeeAct.class,
                new Intent(ctx, EditEmployeeAct.class).putExtra("e", id)).setup().get();
        edit.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Runs the posted delete work before the three tables are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // An empty result from loadEmployee means the employee row itself is gone.
        assertEquals(0, EmployeeTable.loadEmployee(id, ctx, db).size());
        assertEquals(0, DayStatusQuery.getDayStatuses(id, ctx, db).size());
        assertEquals(0, AbsenceRepository.findAbsences(id, 0, 3000, ctx, db).size());
    }
}
