/*
 * Robolectric tests for reminders from start to end. Each test stores appointments, and sometimes
 * customers, in a freshly created database and drives ReminderScheduler, a receiver broadcast or
 * the SMS sender. It then inspects the shadow AlarmManager, NotificationManager and started
 * services. Helpers build rows, filter scheduled alarms by receiver class, backdate stored
 * reminders so they fall due, and fire an alarm and then drain the main looper. setUp runs before
 * each test and empties the reservation, to-do and reminder tables, so alarm counts reflect only
 * the rows each test adds.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.rmd.AlarmAudioService;
import gmin.app.reservations.hr3.free.rmd.BootCompleteReceiver;
import gmin.app.reservations.hr3.free.rmd.ReminderReceiver2;

/**
 * J31 reminder notification, J32 SMS reminder, J33 confirmation SMS (licence gate), J34 boot and
 * daily refresh: ReminderScheduler, the rmd receivers, the SMS senders and the SMS app stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private Application ctx;
    private DatabaseHelper2 db;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The database must exist before the helper opens it and before the tables are emptied.
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        db = new DatabaseHelper2(ctx);
        // only this test's appointments carry reminders
        for (int t : new int[]{R.string.db_tbl_reservation, R.string.db_tbl_todotask, R.string.tbl_reminder})
            db.getWritableDatabase().delete(ctx.getString(t), null, null);
        alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        // The helper is closed after each test, so the next test's setUp opens a new one.
        db.close();
    }

    private String s(int id) {
        return ctx.getString(id);
    }

    /** A whole minute, minutes from now. */
    private static Calendar inMinutes(int minutes) {
        // Seconds and milliseconds are cleared, and then minutes+1 are added, so the result is a
        // whole minute strictly later than now plus minutes. For example, 10:15:30 with 120 gives
        // 12:16:00.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, minutes + 1);
        return c;
    }

    /**
     * insertOrThrow makes a bad row fail the test at once instead of returning -1. The new row id
     * is returned for the appointment's persons list.
     */
    private long addCustomer(String name, String tel) {
        ContentValues v = new ContentValues();
        v.put(s(R.string.tc_user_name), name);
        v.put(s(R.string.tc_user_surname), "Doe");
        v.put(s(R.string.tc_user_tel_no), tel);
        v.put(s(R.string.tc_user_email), "");
        v.put(s(R.string.tc_user_note), "");
        return db.getWritableDatabase().insertOrThrow(s(R.string.db_tbl_user), null, v);
    }

    /**
     * The tests pass -1 as a reminder mode to leave that kind of reminder off. The month is
     * Calendar's zero-based value, stored as it is. The persons list holds the customer id as
     * text.
     */
    private long addAppointment(Calendar at, String title, int reminderMode, int smsReminderMode, long customerId) {
        ContentValues v = new ContentValues();
        v.put(s(R.string.tc_rsv_year), at.get(Calendar.YEAR));
        v.put(s(R.string.tc_rsv_month), at.get(Calendar.MONTH));
        v.put(s(R.string.tc_rsv_day), at.get(Calendar.DAY_OF_MONTH));
        v.put(s(R.string.tc_rsv_hour), at.get(Calendar.HOUR_OF_DAY));
        v.put(s(R.string.tc_rsv_minute), at.get(Calendar.MINUTE));
        v.put(s(R.string.tc_rsv_duration), 30);
        v.put(s(R.string.tc_rsv_state), ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));
        v.put(s(R.string.tc_rsv_title), title);
        v.put(s(R.string.tc_rsv_note), "");
        v.put(s(R.string.tc_rsv_emp_id), 1);
        v.put(s(R.string.tc_rsv_grp_id), 1);
        v.put(s(R.string.tc_rsv_reminder_mode), reminderMode);
        v.put(s(R.string.tc_rsv_sms_reminder_mode), smsReminderMode);
        v.put(s(R.string.tc_rsv_persons_list), "" + customerId);
        return db.getWritableDatabase().insertOrThrow(s(R.string.db_tbl_reservation), null, v);
    }

    private List<ScheduledAlarm> alarmsOn(Class<?> receiver) {
        List<ScheduledAlarm> out = new ArrayList<>();
        // An alarm is matched by the class name of the component in its PendingIntent's saved
        // intent. Alarms whose intent has no explicit component are skipped.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            ComponentName c = shadowOf(a.operation).getSavedIntent().getComponent();
            if (c != null && c.getClassName().equals(receiver.getName()))
                out.add(a);
        }
        return out;
    }

    /** The clock reaches the reminder times: the stored reminders become due. */
    private void timePasses() {
        ContentValues v = new ContentValues();
        // The update has no where clause, so every stored reminder gets a timestamp one second in
        // the past and is due, whatever its lead time. The clock itself is not moved.
        v.put(s(R.string.tc_rmd_ts), System.currentTimeMillis() - 1000);
        db.getWritableDatabase().update(s(R.string.tbl_reminder), v, null, null);
    }

    private void fire(ScheduledAlarm alarm) {
        shadowOf(alarms).fireAlarm(alarm);
        // fireAlarm only queues the broadcast. Idling the main looper runs the receiver before the
        // assertions read its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderAlarmPostsNotificationWithDateAndLabelAndStartsTone() {
        Calendar at = inMinutes(120);
        addAppointment(at, "Beard trim", 4 /* 1 h before */, -1, 1);
        new ReminderScheduler().rebuildReminders(ctx, db);

        List<ScheduledAlarm> set = alarmsOn(ReminderReceiver2.class);
        assertEquals(1, set.size());
        // Mode 4 schedules the alarm one hour before the appointment, so the trigger is the
        // appointment time minus 3,600,000 ms. For example, an appointment at 12:16:00 gives a
        // trigger at 11:16:00.
        assertEquals(at.getTimeInMillis() - 3600000L, set.get(0).getTriggerAtMs());

        timePasses();
        fire(set.get(0));

        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification text is the formatted date and time, two spaces, then the appointment
        // title.
        assertEquals(DateFormatter.formatDateTime(ctx, at) + "  Beard trim",
                posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tone = shadowOf(ctx).getNextStartedService();
        assertEquals(AlarmAudioService.class.getName(), tone.getComponent().getClassName());
        // Besides the started tone service, the flag "alen" in the default shared preferences must
        // be true.
        assertTrue(ctx.getSharedPreferences(ctx.getPackageName(), 0).getBoolean("alen", false));
    }

    private void installSmsApp() {
        PackageInfo smsApp = new PackageInfo();
        // Both the package and its service are registered in the shadow PackageManager, so the SMS
        // sender finds the SMS app and starts it.
        smsApp.packageName = s(R.string.libsms_pkg);
        shadowOf(ctx.getPackageManager()).installPackage(smsApp);
        shadowOf(ctx.getPackageManager()).addServiceIfNotPresent(new ComponentName(smsApp.packageName, s(R.string.libsms_sms_srvcD)));
    }

    @Test
    public void smsReminderHandsNumberAndFilledTemplateToTheSmsApp() {
        installSmsApp();

        Calendar at = inMinutes(180);
        long customer = addCustomer("Ann", "+15550123");
        addAppointment(at, "Colour", -1, 5 /* 2 h before */, customer);
        new ReminderScheduler().rebuildReminders(ctx, db);
        timePasses();
        fire(alarmsOn(ReminderReceiver2.class).get(0));

        Intent run = shadowOf(ctx).getNextStartedService();
        // The SMS app is reached through a service intent with action "RUN". Numbers go in the
        // "tn" string list and texts in the "ts" list, and only the first entry of each is
        // checked.
        assertEquals("RUN", run.getAction());
        assertEquals(new ComponentName("gmin.app.libsms", "gmin.app.libsms.CsLibSmsSrvc"), run.getComponent());
        assertEquals("+15550123", run.getStringArrayListExtra("tn").get(0));
        String text = run.getStringArrayListExtra("ts").get(0);
        // The text is checked by its parts, namely the prefix, the customer's name, the formatted
        // time and the ending, so the template's other wording may change.
        assertTrue(text, text.startsWith("Reminder: ") && text.contains("Ann")
                && text.contains(DateFormatter.formatDateTime(ctx, at)) && text.endsWith("Android Application"));
    }

    @Test
    public void smsReminderTooLateToSendStopsBeingDue() {
        // event in 30 s: the SMS is withheld, and the reminder must not stay due for ever
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 30);
        // The reminder row is inserted directly with type 1 and a time one minute in the past, for
        // an appointment only 30 s ahead, so no rebuild or alarm is involved.
        long id = addAppointment(at, "Late", -1, 1, addCustomer("Bo", "+15550999"));
        ContentValues r = new ContentValues();
        r.put(s(R.string.tc_rmd_parent_id), id);
        r.put(s(R.string.tc_rmd_type), 1);
        r.put(s(R.string.tc_rmd_ts), System.currentTimeMillis() - 60000);
        r.put(s(R.string.tc_rmd_lastfired_ts), 0);
        db.getWritableDatabase().insertOrThrow(s(R.string.tbl_reminder), null, r);

        new ReminderScheduler().fireDueReminders(ctx);

        // No service may start, and reading the reminders with 0 must return none.
        assertNull(shadowOf(ctx).getNextStartedService());
        assertEquals(0, app.reservations.ui.ReminderTable.getReminders(ctx, db, 0).size());
    }

    @Test
    public void bootRebuildsAlarmsAndDropsStaleOnes() {
        Calendar kept = inMinutes(300);
        Calendar dropped = inMinutes(400);
        addAppointment(kept, "Kept", 4, -1, 1);
        long gone = addAppointment(dropped, "Gone", 4, -1, 1);
        // Each of the two appointments gets its own alarm, one hour before it.
        new ReminderScheduler().rebuildReminders(ctx, db);
        assertEquals(2, alarmsOn(ReminderReceiver2.class).size());

        db.getWritableDatabase().delete(s(R.string.db_tbl_reservation), "_id = ?", new String[]{"" + gone});
        // The boot broadcast goes through the real receiver. The deleted appointment must lose its
        // alarm, the kept one keeps its one-hour lead, and exactly one refresh alarm is scheduled
        // back to BootCompleteReceiver with the checked action.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ScheduledAlarm> set = alarmsOn(ReminderReceiver2.class);
        assertEquals(1, set.size());
        assertEquals(kept.getTimeInMillis() - 3600000L, set.get(0).getTriggerAtMs());
        List<ScheduledAlarm> refresh = alarmsOn(BootCompleteReceiver.class);
        assertEquals(1, refresh.size());
        assertEquals("hr3f938uk9fd5", shadowOf(refresh.get(0).operation).getSavedIntent().getAction());
    }

    @Test
    public void confirmationSmsIsRefusedByTheLicenceCheck() {
        // everything else is set for a client and an employee SMS on a new booking
        installSmsApp();
        // Every other condition for client and employee SMS is met: the phone setting, both
        // automatic-SMS options and an employee phone number on every employee row, since the
        // update has no where clause.
        ConfigDatabaseSetup.saveConfigValue(ctx, s(R.string.app_cfg_param_useGsm), "Y");
        ConfigDatabaseSetup.saveConfigValue(ctx, s(R.string.appCfg_autoSmsOnRsvCreated), "1");
        ConfigDatabaseSetup.saveConfigValue(ctx, s(R.string.appCfg_autoSms2EmployeeOnRsvAction), "1");
        ContentValues tel = new ContentValues();
        tel.put(s(R.string.tc_emp_tel_no), "+15550777");
        db.getWritableDatabase().update(s(R.string.tbl_employee), tel, null, null);
        long id = addAppointment(inMinutes(600), "Cut", -1, -1, addCustomer("Cy", "+15550555"));

        ReservationSmsSender.sendClientSms(id, 1, ctx, db);

        // Even so, no service starts, so no SMS reaches the SMS app.
        assertNull(shadowOf(ctx).getNextStartedService());
    }
}
