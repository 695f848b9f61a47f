/*
 * Tests an absence from start to end. The test creates an employee, opens the absences grid from
 * the schedule screen, and adds a Monday-to-Wednesday absence for the next week through the
 * editor. It then checks that exactly those three day cells of the employee's row are tagged, and
 * that tapping one reopens the absence. Screens are built one after another from the intents each
 * one starts for a result, and date-picker answers are fed back by hand.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import app.reservations.ui.ConfigDatabaseSetup;

@RunWith(RobolectricTestRunner.class)
public class AbsencesTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        // AsyncTask work runs on the calling thread, so the grid exists before the assertions read
        // it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // the grid is built by an AsyncTask
    }

    /** Hands the date picker's answer for the button back to the screen. */
    public static void pickDate(Activity act, int buttonId, Calendar day) {
        act.findViewById(buttonId).performClick();
        IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(DatePickerAct.class.getName(), req.intent.getComponent().getClassName());
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("svi", buttonId)
                .putExtra("to_year", day.get(Calendar.YEAR)).putExtra("to_month", day.get(Calendar.MONTH))
                .putExtra("to_day", day.get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void absenceOverThreeDaysShowsOnEachOfThem() {   // J24
        EditEmployeeAct emp = Robolectric.buildActivity(EditEmployeeAct.class,
                new Intent(ctx, EditEmployeeAct.class).putExtra("e", -1L)).setup().get();
        ((EditText) emp.findViewById(R.id.first_name)).setText("Kos");
        emp.findViewById(R.id.ok_btn).performClick();

        EmployeesSchedule schedule = Robolectric.buildActivity(EmployeesSchedule.class).setup().get();
        schedule.findViewById(R.id.absences_btn).performClick();
        IntentForResult absReq = shadowOf(schedule).getNextStartedActivityForResult();
        EmployeeAbsencesAct grid = Robolectric.buildActivity(EmployeeAbsencesAct.class, absReq.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((LinearLayout) grid.findViewById(R.id.empl_left_bar_ll)).getChildAt(0).performClick();
        IntentForResult req = shadowOf(grid).getNextStartedActivityForResult();
        EditAbsenceAct edit = Robolectric.buildActivity(EditAbsenceAct.class, req.intent).setup().get();
        Calendar monday = Calendar.getInstance();   // the grid starts today; next week's Monday..Wednesday
        int offset = 0;
        // The do-while always moves forward at least one day, so on a Monday it picks the Monday a
        // week later. offset counts days from today, which is the Monday's index in the grid row.
        // For example, on a Thursday the offset is 4.
        do { monday.add(Calendar.DATE, 1); offset++; } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        Calendar wednesday = (Calendar) monday.clone();
        wednesday.add(Calendar.DATE, 2);
        pickDate(edit, R.id.from_btn, monday);
        pickDate(edit, R.id.to_btn, wednesday);
        ((EditText) edit.findViewById(R.id.descr)).setText("Holiday");
        edit.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Delivering the editor's result to the grid makes it reload, and idling lets the rebuild
        // finish.
        shadowOf(grid).receiveResult(req.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout row = (LinearLayout) ((LinearLayout) grid.findViewById(R.id.schedule_rows_tl)).getChildAt(0);
        // Each row holds 31 day cells, starting today.
        assertEquals(31, row.getChildCount());
        // The day before Monday and the day after Wednesday carry no tag. The three days between
        // them are tagged as_0, as_1 and as_2, in order.
        assertNull(row.getChildAt(offset - 1).getContentDescription());
        for (int i = 0; i < 3; i++)
            assertEquals("as_" + i, row.getChildAt(offset + i).getContentDescription());
        assertNull(row.getChildAt(offset + 3).getContentDescription());

        row.getChildAt(offset + 1).performClick();   // the absence opens for editing
        Intent open = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(EditAbsenceAct.class.getName(), open.getComponent().getClassName());
        // The editor must receive a positive absence id in "ai", so it opens the existing absence.
        assertEquals(true, open.getLongExtra("ai", -1) > 0);
    }
}
