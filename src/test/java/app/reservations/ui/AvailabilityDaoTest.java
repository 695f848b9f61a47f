/*
 * Checks two availability operations against the seeded calendar. The overlap test detects a clash
 * with a seeded appointment and skips the appointment passed for exclusion. The keep-days purge
 * leaves data alone for -1, 0 and 7, and with 1 removes only a copy dated five days back.
 */
package app.reservations.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import gmin.app.reservations.hr3.free.R;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityDaoTest {

    /** Keep-days purge (main screen's onDestroy) and the overlap check on the seeded calendar. */
    @Test
    public void purgeKeepsRecentDataAndConflictIgnoresOwnAppointment() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        // Every count below is taken on the reservation table.
        String table = ctx.getString(R.string.db_tbl_reservation);

        // Seed appointment 1 (today 10:00, 15 min, employee 1), plus a copy of it 5 days ago.
        ContentValues old = ReservationDb.getValuesById(1, ctx, db);
        // With -1 as the appointment to ignore, a request at 10:05 on the day of seed appointment
        // 1 conflicts.
        assertTrue(AvailabilityDao.hasConflict(ctx, db, 1, today(Calendar.YEAR), today(Calendar.MONTH),
                today(Calendar.DAY_OF_MONTH), 10, 5, 10, 0, -1, null));
        // The same employee and day at 10:00 find no conflict when appointment 1 is the one
        // ignored.
        assertFalse(AvailabilityDao.hasConflict(ctx, db, 1, today(Calendar.YEAR), today(Calendar.MONTH),
                today(Calendar.DAY_OF_MONTH), 10, 0, 15, 0, 1, null));
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -5);
        old.put(ctx.getString(R.string.tc_rsv_year), past.get(Calendar.YEAR));
        old.put(ctx.getString(R.string.tc_rsv_month), past.get(Calendar.MONTH));
        old.put(ctx.getString(R.string.tc_rsv_day), past.get(Calendar.DAY_OF_MONTH));
        // The copied values keep everything except the date, which is moved back five days.
        db.getWritableDatabase().insert(table, null, old);
        // The baseline includes the seed rows and the copy.
        long all = DatabaseUtils.queryNumEntries(db.getWritableDatabase(), table);

        // ALWAYS (-1) and an unknown keep_days value (0) keep everything; a week keeps it too.
        for (int days : new int[]{-1, 0, 7}) {
            // Each value leaves the count unchanged, so none of the three purges deletes a row.
            AvailabilityDao.purgeOlderThan(ctx, db, days);
            assertEquals(all, DatabaseUtils.queryNumEntries(db.getWritableDatabase(), table));
        }
        // One day removes only the old one.
        AvailabilityDao.purgeOlderThan(ctx, db, 1);
        // The count drops by exactly one, so only the five-day-old copy is removed.
        assertEquals(all - 1, DatabaseUtils.queryNumEntries(db.getWritableDatabase(), table));
    }

    private static int today(int field) {
        return Calendar.getInstance().get(field);
    }
}
