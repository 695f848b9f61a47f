/*
 * Exercises the customer, group and text search screens against reservations placed a given number
 * of days after today. setUp empties the reservation table and takes the lowest customer-group id
 * as the main group and the next id as a second group. Each test types a query or picks from a
 * popup, then waits in awaitSearch until the activity's search AsyncTask finishes and its posted
 * rows are added. It then counts the children of text_rows_ll or reads the result intent that a
 * tapped row sets. The customer and reservation helpers insert rows straight into the database.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    Context ctx;
    DatabaseHelper2 db;
    /**
     * otherGroup is group plus one; the code does not check that a group with that id exists.
     */
    long group, otherGroup;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        db = new DatabaseHelper2(ctx);
        // Removes every reservation so the row counts see only what the test inserts; customers
        // are left in place.
        db.getWritableDatabase().delete(ctx.getString(R.string.db_tbl_reservation), null, null);
        group = db.getReadableDatabase().compileStatement("SELECT MIN(_id) FROM " + ctx.getString(R.string.db_tbl_cugrp)).simpleQueryForLong();
        otherGroup = group + 1;
    }

    @Test
    public void customerSearchListsHisAppointmentsAndTapReturnsTheDate() {
        // Both customers get the surname "Test", so the query "Test Zed" combines surname and
        // first name.
        long zed = customer("Zed"), amy = customer("Amy");
        // Persons are a comma-separated list of customer ids. Zed is listed in the day-3 and day-5
        // reservations, Amy in the day-3 and day-1 ones, which gives the two rows expected for
        // Zed.
        reservation(3, 9, group, zed + "," + amy);
        reservation(1, 14, otherGroup, "" + amy);
        reservation(5, 11, otherGroup, "" + zed);

        // main screen: search by customer
        SearchReservationActivity act = Robolectric.buildActivity(SearchReservationActivity.class,
                new Intent(ctx, SearchReservationActivity.class)).setup().get();
        ((EditText) act.findViewById(R.id.customer_edit)).setText("Test Zed");
        // No search button is clicked in this mode; the test relies on the typed text to start
        // act.searchTask.
        awaitSearch(act, act.searchTask);

        LinearLayout rows = act.findViewById(R.id.text_rows_ll);
        assertEquals(2, rows.getChildCount());
        // The test expects the first row to be the day-3 reservation, the earlier of Zed's two.
        rows.getChildAt(0).performClick();
        Calendar day = day(3);
        Intent result = shadowOf(act).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // Month values are Calendar.MONTH values, so January is 0.
        assertEquals(day.get(Calendar.YEAR), result.getIntExtra("to_year", -1));
        assertEquals(day.get(Calendar.MONTH), result.getIntExtra("to_month", -1));
        assertEquals(day.get(Calendar.DAY_OF_MONTH), result.getIntExtra("to_day", -1));
    }

    @Test
    public void groupSearchListsTheGroupsAppointments() {
        long amy = customer("Amy");
        reservation(2, 9, group, "" + amy);
        // An empty persons list still counts. The main group has the day-2 and day-4 reservations,
        // so 2 rows are expected and the otherGroup one is left out.
        reservation(4, 10, group, "");
        reservation(4, 12, otherGroup, "" + amy);

        // main screen: search by group
        SearchGroupReservationActivity act = Robolectric.buildActivity(SearchGroupReservationActivity.class,
                new Intent(ctx, SearchGroupReservationActivity.class).putExtra("m", 0)).setup().visible().get();
        act.findViewById(R.id.srchPerSrvc_service_spinner_btn).performClick();
        // The group list is taken from the latest popup window the application shadow recorded
        // after the spinner button was clicked.
        ViewGroup groups = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.items_list_ll);
        // Reads the main group's name from the table so its popup button can be found by text.
        String name = db.getReadableDatabase().compileStatement("SELECT " + ctx.getString(R.string.tc_cugrp_name) + " FROM "
                + ctx.getString(R.string.db_tbl_cugrp) + " WHERE _id=" + group).simpleQueryForString();
        // Every button whose text equals the name is clicked, not only the first one.
        for (int i = 0; i < groups.getChildCount(); i++)
            if (((Button) groups.getChildAt(i)).getText().toString().equals(name)) groups.getChildAt(i).performClick();
        // Runs work the click posted to the main thread before waiting on the search task.
        shadowOf(Looper.getMainLooper()).idle();
        awaitSearch(act, act.searchTask);

        // After the pick the spinner button shows the chosen group's name.
        assertEquals(name, ((Button) act.findViewById(R.id.srchPerSrvc_service_spinner_btn)).getText().toString());
        assertEquals(2, ((LinearLayout) act.findViewById(R.id.text_rows_ll)).getChildCount());
    }

    @Test
    public void textSearchWithBothBoxesOffFindsAppointmentOfADeletedGroup() {
        reservation(1, 9, 9999, "");   // no such group
        // Turns off search in title and in description in the app's shared preferences; commit
        // writes them at once, before the activity is built.
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(ctx.getString(R.string.appShPref_searchInTitle), false)
                .putBoolean(ctx.getString(R.string.appShPref_searchInDescr), false).commit();

        // main screen: search by text
        SearchReservationActivity act = Robolectric.buildActivity(SearchReservationActivity.class,
                new Intent(ctx, SearchReservationActivity.class).putExtra("md", SearchReservationActivity.MODE_TEXT)).setup().get();
        ((EditText) act.findViewById(R.id.customer_edit)).setText("visi");
        act.findViewById(R.id.search_btn).performClick();
        awaitSearch(act, act.searchTask);

        // The single row shows that the reservation is listed though its group id matches no group
        // row.
        assertEquals(1, ((LinearLayout) act.findViewById(R.id.text_rows_ll)).getChildCount());
    }

    @Test
    public void textSearchFollowsTheRangeEndPickedInItsOptions() {
        reservation(1, 9, group, "");
        // Reservations on day 1 and day 5, both at 9:00, so both are in the default range and 2
        // rows appear.
        reservation(5, 9, group, "");
        SearchReservationActivity act = Robolectric.buildActivity(SearchReservationActivity.class,
                new Intent(ctx, SearchReservationActivity.class).putExtra("md", SearchReservationActivity.MODE_TEXT)).setup().visible().get();
        ((EditText) act.findViewById(R.id.customer_edit)).setText("visi");
        act.findViewById(R.id.search_btn).performClick();
        awaitSearch(act, act.searchTask);
        assertEquals(2, ((LinearLayout) act.findViewById(R.id.text_rows_ll)).getChildCount());

        // options: "to" date, the (dialog) picker returns the day after tomorrow
        act.findViewById(R.id.menu_btn).performClick();
        // The "to" entry starts a picker activity for result; the test answers that request itself
        // through receiveResult instead of running the picker.
        shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.srch_opt_to).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // Day 2 lies between day 1 and day 5, so after the new range end only the day-1
        // reservation remains, which gives the 1 row asserted below.
        Calendar to = day(2);
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("to_year", to.get(Calendar.YEAR))
                .putExtra("to_month", to.get(Calendar.MONTH)).putExtra("to_day", to.get(Calendar.DAY_OF_MONTH)));
        // act.searchTask is read again after the result is delivered, so the wait covers the
        // search run for the new range.
        awaitSearch(act, act.searchTask);

        assertEquals(1, ((LinearLayout) act.findViewById(R.id.text_rows_ll)).getChildCount());
    }

    /** The list is built by an AsyncTask that posts its rows to the main thread. */
    private static void awaitSearch(Activity act, AsyncTask<?, ?, ?> task) {
        // Polls up to 200 times at 25 ms each, about 5 seconds, idling the main looper on each
        // round so the task's posted work runs. If the task never finishes the loop just ends, and
        // the row assertions decide the outcome. The last idle runs rows posted as the task
        // finished.
        for (int i = 0; i < 200 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * day(0) is today; the add rolls over month and year ends, so 3 days after January 30 is
     * February 2.
     */
    private static Calendar day(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return c;
    }

    /**
     * Adds a customer to the main group with the surname "Test" and empty contact fields, and
     * returns the id that insert gives back.
     */
    private long customer(String name) {
        ContentValues v = new ContentValues();
        v.put(ctx.getString(R.string.tc_user_group_id), group);
        v.put(ctx.getString(R.string.tc_user_name), name);
        v.put(ctx.getString(R.string.tc_user_surname), "Test");
        v.put(ctx.getString(R.string.tc_user_tel_no), "");
        v.put(ctx.getString(R.string.tc_user_email), "");
        v.put(ctx.getString(R.string.tc_user_note), "");
        return db.getWritableDatabase().insert(ctx.getString(R.string.db_tbl_user), null, v);
    }

    private void reservation(int daysAhead, int hour, long grp, String persons) {
        Calendar c = day(daysAhead);
        ContentValues v = new ContentValues();
        // Pairs of a column-name string resource id and its value. Every reservation starts at
        // minute 0, lasts 30 and has employee id 1.
        int[] f = {R.string.tc_rsv_year, c.get(Calendar.YEAR), R.string.tc_rsv_month, c.get(Calendar.MONTH),
                R.string.tc_rsv_day, c.get(Calendar.DAY_OF_MONTH), R.string.tc_rsv_hour, hour, R.string.tc_rsv_minute, 0,
                R.string.tc_rsv_duration, 30, R.string.tc_rsv_emp_id, 1};
        // Steps by two, putting each even entry's column name with the value that follows it.
        for (int i = 0; i < f.length; i += 2) v.put(ctx.getString(f[i]), f[i + 1]);
        v.put(ctx.getString(R.string.tc_rsv_grp_id), grp);
        v.put(ctx.getString(R.string.tc_rsv_title), "Visit");
        v.put(ctx.getString(R.string.tc_rsv_note), "");
        v.put(ctx.getString(R.string.tc_rsv_persons_list), persons);
        db.getWritableDatabase().insert(ctx.getString(R.string.db_tbl_reservation), null, v);
    }
}
