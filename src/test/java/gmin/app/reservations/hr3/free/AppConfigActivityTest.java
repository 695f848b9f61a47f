/*
 * Checks the settings screen against the stored configuration and the main calendar. One test
 * changes the time-slot size in AppConfigActivity, then returns to the main screen and checks that
 * its hour column is redrawn with the new size. The other writes a backup, empties five tables,
 * restores them from the listed file and compares row counts and column values. Both tests run the
 * activities under Robolectric and wait through idle, which passes two seconds of main-looper
 * time. clickInPopup and slot reach the latest popup and the hours column without knowing how
 * those views are built.
 */
package gmin.app.reservations.hr3.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.reservations.ui.BackupManager;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.HistoryTable;
import app.reservations.ui.HistoryTable2;
import widgets.HourSlotButton;

/** The settings screen: J39 (a changed setting reaches the main screen) and J40 (backup and restore). */
@RunWith(RobolectricTestRunner.class)
public class AppConfigActivityTest {

    static void idle() {
        // Two seconds of looper time let delayed work such as popups, database tasks and redraws
        // finish before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void clickInPopup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    static HourSlotButton slot(Activity main, int i) {
        // Child i of the hours column; the cast fails if that container holds a view of another
        // kind at that position.
        return (HourSlotButton) ((ViewGroup) main.findViewById(R.id.hours)).getChildAt(i);
    }

    @Test
    public void j39_changedSlotSizeIsStoredAndTheCalendarDrawsWithIt() {
        ActivityController<CsAppMl21Activity> controller = Robolectric.buildActivity(CsAppMl21Activity.class).setup().visible();
        CsAppMl21Activity main = controller.get();
        idle();
        // With the default slot size the second slot starts 15 minutes in.
        assertEquals(15, slot(main, 1).minute);
        main.findViewById(R.id.menu_btn).performClick();
        clickInPopup(R.id.app_opt_settings);
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen is started for a result with the app's config-activity request code.
        assertEquals(main.getResources().getInteger(R.integer.APP_CONFIG_ACTIVITY_ID), req.requestCode);

        // The settings screen is built from the very intent the main screen sent.
        AppConfigActivity cfg = Robolectric.buildActivity(AppConfigActivity.class, req.intent).setup().get();
        cfg.findViewById(R.id.cfg_slot_btn).performClick();
        clickInPopup(R.id.btn_calTs_30);
        // Picking 30 stores "30" in the config table at once, before the screen is closed.
        assertEquals("30", ConfigDatabaseSetup.lookupConfigValue(cfg, cfg.getString(R.string.app_cfg_param_time_slot_size)));

        // The result is delivered while the main screen is stopped and then restarted, as on a
        // device; it is CANCELED with no data, so the new slot size must be picked up on restart
        // from the stored setting.
        controller.pause().stop();
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        idle();
        // With 30-minute slots, the first two slots share an hour and the second starts at :30.
        assertEquals(slot(main, 0).hour, slot(main, 1).hour);
        assertEquals(30, slot(main, 1).minute);
    }

    static long count(DatabaseHelper2 db, Context ctx, int table) {
        // queryNumEntries counts the rows in the table whose name is held in the given string
        // resource.
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), ctx.getString(table));
    }

    @Test
    public void j40_restoredBackupBringsBackAppointmentsCustomersAndHistoryPersons() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        ContentValues person = new ContentValues();
        // A history-person row linking history 7 with customer 3 under the name "Ann Lee".
        person.put(ctx.getString(R.string.tc_hcur_hist_id), 7L);
        person.put(ctx.getString(R.string.tc_hcur_cu_id), 3L);
        person.put(ctx.getString(R.string.tc_hcur_cu_name), "Ann Lee");
        HistoryTable.insertHistoryValues(person, ctx, db);
        // a history row without a description, employees without an enabled flag or a note
        ContentValues entry = new ContentValues();
        entry.put(ctx.getString(R.string.tc_hist_title), "Cut");
        entry.putNull(ctx.getString(R.string.tc_hist_desc));
        long entryId = HistoryTable2.insert(entry, ctx, db);
        ContentValues noFlag = new ContentValues();
        noFlag.putNull(ctx.getString(R.string.tc_emp_enabled));
        noFlag.putNull(ctx.getString(R.string.tc_emp_note));
        db.getWritableDatabase().update(ctx.getString(R.string.tbl_employee), noFlag, null, null);
        // The five tables whose row counts must survive the round trip.
        int[] tables = {R.string.db_tbl_reservation, R.string.db_tbl_user, R.string.tbl_history_cu_rsv,
                R.string.db_tbl_history, R.string.tbl_employee};
        long[] before = new long[tables.length];
        for (int i = 0; i < tables.length; i++) before[i] = count(db, ctx, tables[i]);
        // Appointments and users must exist before the backup, otherwise equal counts after the
        // restore would prove nothing.
        assertTrue(before[0] > 0 && before[1] > 0);

        AppConfigActivity cfg = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        cfg.findViewById(R.id.cfg_backup_btn).performClick();
        idle();
        LinearLayout files = cfg.findViewById(R.id.cfg_backup_files_ll);
        // One backup produces exactly one listed file.
        assertEquals(1, files.getChildCount());

        // Every row is deleted, so only the restore can bring the counts back.
        for (int table : tables) db.getWritableDatabase().delete(ctx.getString(table), null, null);
        // In a file row, child 0 is the button with the file name and child 1 starts the restore.
        View restore = ((ViewGroup) files.getChildAt(0)).getChildAt(1);
        restore.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle();
        // Each table is back to its count from before the backup.
        for (int i = 0; i < tables.length; i++) assertEquals(before[i], count(db, ctx, tables[i]));
        assertEquals("Ann Lee", HistoryTable.loadHistoryValues(1, ctx, db).getAsString(ctx.getString(R.string.tc_hcur_cu_name)));
        // The description stored as null comes back as an empty string, and so does each
        // employee's note.
        assertEquals("", HistoryTable2.getValuesById(entryId, ctx, db).getAsString(ctx.getString(R.string.tc_hist_desc)));
        assertEquals("", EmployeeTable.loadEmployee(1, ctx, db).getAsString(ctx.getString(R.string.tc_emp_note)));

        // a restore in any other mode leaves the data alone
        String file = ((android.widget.Button) ((ViewGroup) files.getChildAt(0)).getChildAt(0)).getText().toString();
        // The path is the configured backup folder, a slash, and the file name read from the
        // listed button.
        BackupManager.restoreBackup(false, BackupManager.modeEncrypt,
                ConfigDatabaseSetup.lookupConfigValue(ctx, ctx.getString(R.string.app_cfg_param_bcp_path)) + "/" + file, cfg, db);
        for (int i = 0; i < tables.length; i++) assertEquals(before[i], count(db, ctx, tables[i]));
    }
}
