/*
 * Drives the appointment form under Robolectric and checks what it stores. Each test opens
 * AddAppointmentActivity in one of two ways: with a date-and-slot intent for a new appointment, or
 * with an "appointment_db_id" intent for a stored one. It feeds the form the results the picker
 * screens would return, presses OK, delete or the timer button, and reads the reservation table
 * back through ReservationDb. setUp builds the configured database if it is missing and takes the
 * first employee, so every row and day query in the class uses that one employee id. saved creates
 * a row and returns its id, which edit then reopens.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.ReservationDb;

@RunWith(RobolectricTestRunner.class)
public class AddAppointmentActivityTest {
    Context ctx;
    DatabaseHelper2 db;
    /**
     * Id of the first employee summary; setUp fails with an exception if the seeded employee list
     * is empty, because get(0) is called on it.
     */
    long employee;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The database is created before DatabaseHelper2 opens it, so the tables and the seeded
        // employees and customers exist for every test.
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        db = new DatabaseHelper2(ctx);
        employee = EmployeeTable.listSummaries(ctx, db).get(0).getId();
    }

    private AddAppointmentActivity open(Intent in) {
        // setup() runs the activity through creation, start and resume, so its views exist before
        // the test clicks them.
        return Robolectric.buildActivity(AddAppointmentActivity.class, in).setup().get();
    }

    /** The hour menu's "add" intent for 12 May 2031 at hour:00. */
    private Intent addAt(int hour) {
        // Month 4 is May because months count from zero here, which matches the "12 May 2031" that
        // the e-mail test expects in the message text.
        return new Intent(ctx, AddAppointmentActivity.class).putExtra("year", 2031).putExtra("month", 4)
                .putExtra("day", 12).putExtra("hour", hour).putExtra("minute", 0).putExtra("eid", employee);
    }

    private void pressOk(AddAppointmentActivity a) {
        a.findViewById(R.id.ok_btn).performClick();
        // A click may post further work to the main looper; letting 50 ms of looper time pass runs
        // it before the caller reads the result or the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private ArrayList<EmployeeRecord> rowsOnDay() {
        // Passing the employee id limits the day's rows to that employee.
        return ReservationDb.getByDate(ctx, db, 2031, 4, 12, employee);
    }

    /** Saves a new one-hour appointment at hour:00 from the form; returns its id. */
    private long saved(int hour) {
        AddAppointmentActivity a = open(addAt(hour));
        pressOk(a);
        // Returns the first row on the day whose stored hour equals the requested one, so two rows
        // at the same hour resolve to whichever the query lists first.
        for (EmployeeRecord r : rowsOnDay())
            if (r.getValues().getAsInteger(ctx.getString(R.string.tc_rsv_hour)) == hour)
                return r.getId();
        // Reached when pressing OK stored nothing at that hour, for example when the form refused
        // to save.
        throw new AssertionError("not saved");
    }

    private Intent edit(long id) {
        // Only the id is passed; the form must load the date, the hour and the employee from the
        // stored row.
        return new Intent(ctx, AddAppointmentActivity.class).putExtra("appointment_db_id", id);
    }

    @Test
    public void newAppointmentIsSavedWithCustomerEmployeeAndService() {   // J11
        AddAppointmentActivity a = open(addAt(10));
        a.findViewById(R.id.add_cu_iv).performClick();
        // The customer icon must start CustomersActivity for a result; the test then hands back
        // customer 2 under "pid" without running that screen.
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CustomersActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("pid", 2L));
        a.findViewById(R.id.add_srvc_iv).performClick();
        IntentForResult services = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ServiceSelectAct.class.getName(), services.intent.getComponent().getClassName());
        // The service string is passed as it stands, and the test later expects exactly the same
        // string in the stored row.
        shadowOf(a).receiveResult(services.intent, Activity.RESULT_OK, new Intent().putExtra("svi", "1:1:-1"));
        // Lets the form rebuild its customer and service lists from the two results before the
        // views are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.rsv_persons_ll)).getChildCount());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.rsv_srvcs_ll)).getChildCount());   // name, price, sum

        pressOk(a);
        // A successful save finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The saved row is found through the day query and then reloaded by its id to get all of
        // its columns.
        ContentValues row = ReservationDb.getValuesById(rowsOnDay().get(0).getId(), ctx, db);
        assertEquals(10, (int) row.getAsInteger(ctx.getString(R.string.tc_rsv_hour)));
        assertTrue(ReservationDb.parseIds(row.getAsString(ctx.getString(R.string.tc_rsv_persons_list))).contains(2L));
        assertEquals("1:1:-1", row.getAsString(ctx.getString(R.string.tc_rsv_srvcs)));
        // The test expects a duration of 15 to be stored even though it never set one.
        assertEquals(15, (int) row.getAsInteger(ctx.getString(R.string.tc_rsv_duration)));
    }

    @Test
    public void overlappingTimeGreysOkAndDeleteRemovesTheRow() {   // J12
        saved(10);
        // Two appointments at 10:00 and 11:00 on the same day; the one at 11:00 is edited.
        long id = saved(11);
        AddAppointmentActivity a = open(edit(id));
        assertTrue(a.findViewById(R.id.ok_btn).isClickable());
        a.findViewById(R.id.time_btn).performClick();
        IntentForResult time = shadowOf(a).getNextStartedActivityForResult();
        // The time result carries the time button's id under "svi" so the form knows which button
        // asked; a start of 10:05 falls after the 10:00 appointment begins and before 11:00, so
        // the moved time overlaps it.
        shadowOf(a).receiveResult(time.intent, Activity.RESULT_OK, new Intent().putExtra("svi", R.id.time_btn)
                .putExtra("h", 10).putExtra("m", 5).putExtra("fh", 11).putExtra("fm", 0));
        // An overlap makes OK unclickable and dims it to an alpha of 0.7 rather than hiding it.
        assertFalse(a.findViewById(R.id.ok_btn).isClickable());
        assertEquals(0.7f, a.findViewById(R.id.ok_btn).getAlpha(), 0.01f);

        a.findViewById(R.id.delete_btn).performClick();
        // Delete asks for confirmation in a dialog, and its OK button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(ReservationDb.getValuesById(id, ctx, db));
        // Only the 10:00 appointment is left on the day.
        assertEquals(1, rowsOnDay().size());
    }

    @Test
    public void timePickedBeforeTheCustomerListIsSaved() {   // J11
        long id = saved(11);
        // The controller is kept so the test can stop and restart the form around the customer
        // picker.
        ActivityController<AddAppointmentActivity> ctl = Robolectric.buildActivity(AddAppointmentActivity.class, edit(id)).setup();
        AddAppointmentActivity a = ctl.get();
        a.findViewById(R.id.time_btn).performClick();
        IntentForResult time = shadowOf(a).getNextStartedActivityForResult();
        // Moves the appointment from 11:00 to 14:00 before the customer list is opened.
        shadowOf(a).receiveResult(time.intent, Activity.RESULT_OK, new Intent().putExtra("svi", R.id.time_btn)
                .putExtra("h", 14).putExtra("m", 0).putExtra("fh", 11).putExtra("fm", 0));
        a.findViewById(R.id.add_cu_iv).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ctl.pause().stop().restart();   // the customer list covers the form, then closes
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("pid", 2L));
        ctl.resume();
        pressOk(a);
        // The stored hour must be the picked 14, not the 11 loaded when the form opened, so the
        // picked time survived the stop and restart.
        assertEquals(14, (int) ReservationDb.getValuesById(id, ctx, db).getAsInteger(ctx.getString(R.string.tc_rsv_hour)));
    }

    @Test
    public void runningTimerStartAndPauseStoreTheTime() throws InterruptedException {   // J15
        long id = saved(9);
        AddAppointmentActivity a = open(edit(id));
        // Opens the running-timer popup for the stored appointment.
        a.findViewById(R.id.rsv_rtc_duration_btn_ll).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.startpause_btn).performClick();
        // The first press stores a start timestamp at once, without OK being pressed.
        assertTrue(ReservationDb.getValuesById(id, ctx, db).getAsLong(ctx.getString(R.string.tc_rsv_rtc_start_ts)) > 0);
        Thread.sleep(300);   // the timer runs on the wall clock
        // The second press pauses the timer: the start timestamp goes back to 0 and the elapsed
        // time, at least the 300 ms slept, is written to the duration column.
        popup.getContentView().findViewById(R.id.startpause_btn).performClick();
        popup.dismiss();
        ContentValues row = ReservationDb.getValuesById(id, ctx, db);
        assertEquals(0L, (long) row.getAsLong(ctx.getString(R.string.tc_rsv_rtc_start_ts)));
        assertTrue(row.getAsLong(ctx.getString(R.string.tc_rsv_rtc_duration_ms)) >= 300L);
    }

    @Test
    public void personRowEmailCarriesTheAppointmentDate() {   // J16
        AddAppointmentActivity a = open(addAt(14));
        a.findViewById(R.id.add_cu_iv).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("pid", 1L));
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) a.findViewById(R.id.rsv_persons_ll)).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.email_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the mail intent under EXTRA_INTENT, as a chooser does, so the
        // test unwraps it first.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ema@ema1.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The message text is used as the assertion message, so a failure prints what was written
        // instead of the date.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("12 May 2031"));
    }

    @Test
    public void unknownAppointmentIdOpensWithoutCrash() {
        // No row has this id; the form must still open, with an empty customer list.
        AddAppointmentActivity a = open(edit(987654L));
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.rsv_persons_ll)).getChildCount());
    }
}
