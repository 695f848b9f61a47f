/*
 * Checks that creating the database from scratch gives each listed table its seed row count and
 * defines every column and config key the string resources name. It also checks that a second
 * creation call changes no table's row count. Row counts are collected per table in TABLES order
 * and paired back with TABLES by index.
 */
package app.reservations.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import gmin.app.reservations.hr3.free.R;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSetupTest {

    /** Table resource name → seed rows (-1: not checked, the reminder rows depend on the clock). */
    private static final Object[][] TABLES = {
            {"db_tbl_config", 43}, {"db_tbl_cugrp", 15}, {"db_tbl_service", 4}, {"db_tbl_user", 7},
            {"db_tbl_cuphoto", 0}, {"tbl_employee", 3}, {"tbl_day_periods", 21}, {"tbl_absence_cal", 3},
            {"db_tbl_reservation", 25}, {"db_tbl_todotask", 5}, {"db_tbl_history", 0},
            {"tbl_history_rsv_service", 0}, {"tbl_history_cu_rsv", 0}, {"tbl_reminder", -1}, {"tbl_timeline", 11}};

    private static Map<String, Long> rowCounts(Context ctx, SQLiteDatabase db) throws Exception {
        Map<String, Long> counts = new LinkedHashMap<>();
        for (Object[] t : TABLES) {
            // The table's resource name is resolved by reflection on R.string to its id, and the
            // id to the table name.
            String table = ctx.getString(R.string.class.getField((String) t[0]).getInt(null));
            counts.put(table, DatabaseUtils.queryNumEntries(db, table));
        }
        return counts;
    }

    @Test
    public void freshDatabaseGetsEveryTableColumnAndConfigValueOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // createDatabaseIfMissing must return true on the first start.
        assertTrue(new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en"));

        DatabaseHelper2 helper = new DatabaseHelper2(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String, Long> counts = rowCounts(ctx, db);
        Set<String> columns = new HashSet<>();
        int i = 0;
        for (String table : counts.keySet()) {
            // The index i follows TABLES while the keys follow the map. This pairing holds only
            // while the tables' names are distinct, because a repeated name would merge two keys
            // and shift every later pairing.
            int seeded = (Integer) TABLES[i++][1];
            if (seeded >= 0)
                assertEquals(table, seeded, (long) counts.get(table));
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext())
                columns.add(c.getString(c.getColumnIndexOrThrow("name")));
            c.close();
        }

        // Every column and every config value the code names exists.
        for (Field f : R.string.class.getFields()) {
            String value = ctx.getString(f.getInt(null));
            if (f.getName().startsWith("tc_"))
                assertTrue(f.getName(), columns.contains(value));
            if (f.getName().startsWith("app_cfg_param_") || f.getName().startsWith("appCfg_"))
                assertNotNull(f.getName(), ConfigDatabaseSetup.lookupConfigValue(ctx, value));
        }

        // A second start changes nothing.
        assertTrue(new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en"));
        // A new helper reads the counts again. Equal maps mean that no table gained or lost a row
        // on the second start.
        assertEquals(counts, rowCounts(ctx, new DatabaseHelper2(ctx).getWritableDatabase()));
    }
}
