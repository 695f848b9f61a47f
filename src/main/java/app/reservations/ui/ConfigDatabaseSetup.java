/*
 * Keeps the app's settings as name/value rows in one SQLite table and builds the app's whole
 * schema on first run. The static helpers and the instance methods each open their own
 * DatabaseHelper2, run one query or update against the config table keyed by the parameter-name
 * column, and close it again; relocateBackupPathWith instead borrows a helper that the caller
 * keeps open. createDatabaseIfMissing probes each table with a query, creates only the tables
 * whose probe throws, and fills new ones with defaults and linked sample rows, so row ids returned
 * by earlier sections (groups, services, users, employees) are written into later ones. The two
 * backup-path methods move the stored backup folder into the app's primary external files
 * directory and then rewrite the stored path.
 */
package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr3.free.R;

import app.prefs.ReminderScheduler;
import app.settings.DefaultSettings;

import java.io.File;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Instances carry a Context for getConfigValue, setConfigValue and createDatabaseIfMissing, while
 * the static methods take the Context as an argument and need no instance. Every table and column
 * name is read from string resources at call time, so the SQL built here follows any change to
 * those resources.
 */
public class ConfigDatabaseSetup {

    private final boolean initialized;
    /**
     * Context set only by the constructor; the instance methods use it both to open
     * DatabaseHelper2 and to resolve table and column names, so it must stay usable for as long as
     * the instance is.
     */
    private Context context;

    /**
     * Stores the context and touches no database, so an instance can be built before any table
     * exists; the tables appear only when createDatabaseIfMissing runs.
     */
    public ConfigDatabaseSetup(Context ctx) {
        this.initialized = false;
        this.context = ctx;
    }

    /**
     * Reads every row of the config table into one ContentValues keyed by parameter name, with the
     * stored text as the value. If the table is missing or the query throws, readOk stays false
     * and an empty ContentValues is returned instead of an exception. Worked example: rows (A,"1")
     * and (B,"x") give {A="1", B="x"}; since the name column is the primary key in the table built
     * below, no key can be overwritten by a second row.
     */
    public static ContentValues readConfigValues (Context context) {
        ContentValues data = new ContentValues();
        String table = context.getResources().getString(R.string.db_tbl_config);
        Cursor c = null;
        SQLiteOpenHelper dbHlpr = null;
        boolean readOk = false;
        // A new helper for each call; it is closed before the method returns, so nothing stays
        // open for the caller to release.
        dbHlpr = new DatabaseHelper2(context);
        try {
            // No selection, grouping, order or limit, so every row comes back, but only the name
            // and value columns are fetched. The writable database is requested even though this
            // is a pure read.
            c = dbHlpr.getWritableDatabase().query(
                    table,
                    new String[] { context.getString(R.string.tc_cfg_param_name),
                            context.getString(R.string.tc_cfg_param_value) },
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            // Reached only when query returned without throwing; a table that exists but holds no
            // rows still sets readOk to true.
            readOk = true;
        } catch (Exception e) {
            // A missing table or any other query error ends up here; the error is dropped and the
            // method goes on to clean up and return the empty result.
            readOk = false;
        }
        // moveToFirst returns false on an empty result, so an empty table skips the loop and also
        // yields an empty ContentValues.
        if (readOk==true && c!=null && c.moveToFirst()) {
            do {
                // Column indices are resolved by name on each row, and values go in through the
                // String overload of put, so callers receive text and must parse numbers such as
                // "15" themselves.
                data.put(
                        c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_name))),
                        c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value))));
            } while (c.moveToNext());
        }
        // Cursor first, then helper; both run on the success and failure paths alike because the
        // catch above falls through to these lines.
        if (c!=null)
            c.close();
        dbHlpr.close();
        return data;
    }

    /**
     * Returns the stored value for one parameter name, or null when no row matches, the table is
     * missing or the query throws, since the exception is swallowed. Worked example: with a row
     * (N,"7") a lookup of N gives "7" and a lookup of an unknown name gives null. A helper is
     * opened and closed per call.
     */
    public static String lookupConfigValue (Context context, String name) {
        SQLiteOpenHelper dbHlpr = new DatabaseHelper2(context);
        ContentValues values = new ContentValues();
        String q = null;
        String res = null;
        Cursor c = null;
        String[] fields = new String[] {
                context.getResources().getString(R.string.tc_cfg_param_name),
                context.getResources().getString(R.string.tc_cfg_param_value)
        };
        // The name is bound to the ? placeholder below rather than spliced into the SQL, so quotes
        // or other SQL characters in it are matched literally.
        String[] qFields = new String[] { name };
        q = context.getString(R.string.tc_cfg_param_name)+" = ?";
        String table = context.getResources().getString(R.string.db_tbl_config);
        try {
            c = dbHlpr.getWritableDatabase().query(table, fields, q, qFields,
                    null, null, null, null);
            // Only the first matching row is read; with the name as primary key at most one row
            // can match.
            if (c!=null && c.moveToFirst()) {
                res = c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value)));
            }
        } catch (Exception e) {
        }
        // Cleanup runs after the swallowed exception as well, so a failed lookup still releases
        // the cursor and the helper.
        if (c!=null)
            c.close();
        dbHlpr.close();
        return res;
    }

    /**
     * Moves a file or a whole directory tree from fileIn to fileOut by renaming each regular file
     * to its mirrored path and deleting each source directory once its children are gone. Worked
     * example: old/a/b.txt becomes new/a/b.txt, then old/a and old are deleted. The first failed
     * rename, mkdirs or delete throws a RuntimeException and stops the walk, leaving the files
     * already moved at the new place and the rest at the old one.
     */
    private static void moveRecursively (File fileIn, File fileOut) {
        if (fileIn.isDirectory()) {
            // Children are handled before their directory is deleted, because File.delete only
            // removes an empty directory; each child's target is the same name under fileOut.
            for (File file : fileIn.listFiles()) {
                File targetFile = new File(fileOut, file.getName());
                moveRecursively(file, targetFile);
            }
            // The target directory is never created by this branch itself; it appears only as the
            // parent of a moved file, so an empty source directory is deleted without a
            // counterpart at the target.
            if (!fileIn.delete())
                throw new RuntimeException();
        }
        else {
            // Parent directories of the target are created on demand; a false result from mkdirs
            // ends the whole move with an exception.
            if (fileOut.getParentFile().exists()==false) {
                if (fileOut.getParentFile().mkdirs()==false)
                    throw new RuntimeException();
            }
            // File.renameTo renames within the file system instead of copying, and reports failure
            // only through its false result, which is turned into an exception here.
            if (fileIn.renameTo(fileOut)==false)
                throw new RuntimeException();
        }
    }

    /**
     * Overwrites the value of an existing parameter row and never inserts, so a name without a row
     * leaves the table unchanged and nothing reports it. The value is stored through string
     * concatenation, so a null paramVal becomes the four-letter text null and a number such as 15
     * becomes "15".
     */
    public static void saveConfigValue (Context context, String paramName, String paramVal) {
        SQLiteOpenHelper dbHlpr = new DatabaseHelper2(context);
        ContentValues values = new ContentValues();
        String q = null;
        String[] qFields = null;
        // The name is bound to the ? placeholder built on the next line, so it is compared
        // literally against the name column.
        qFields = new String[] { paramName };
        q = context.getString(R.string.tc_cfg_param_name) +
                " = ?";
        String table = context.getResources().getString(
                R.string.db_tbl_config);
        values.clear();
        values.put(context
                        .getString(R.string.tc_cfg_param_value),
                "" + paramVal);
        // update returns the number of changed rows, which is discarded; 0 would mean the name was
        // not found.
        dbHlpr.getWritableDatabase()
                .update(table, values, q, qFields);
        dbHlpr.close();
    }

    /**
     * Moves the backup folder recorded in the config table to a folder named by
     * appSafSubDirName_prefix inside the first directory from ContextCompat.getExternalFilesDirs,
     * then stores that new path. The move is skipped when the stored path already equals the
     * target, and a failed move is only printed, so the stored path is switched to the target in
     * either case. The final update uses this method's own helper, while the read of the old path
     * opens and closes a second one inside lookupConfigValue.
     */
    public static void relocateBackupPath (Context context) {
        SQLiteOpenHelper dbHlpr = new DatabaseHelper2(context);
        ContentValues values = new ContentValues();
        String q = null;
        String[] qFields = null;
        q = context.getString(R.string.tc_cfg_param_name) +
                " = ?";
        qFields = new String[] {
                context.getString(R.string.app_cfg_param_bcp_path)
        };
        // Table name and the where clause for the backup-path row are prepared first; they are
        // used only by the update at the end, after the file move.
        String table = context.getResources().getString(R.string.db_tbl_config);
        // current (old) path
        String cfgValue = lookupConfigValue(context,
                context.getString(R.string.app_cfg_param_bcp_path));
        // new path
        String targetPath = ContextCompat
                        .getExternalFilesDirs(context, null)[0] +
                File.separator +
                context.getString(R.string.appSafSubDirName_prefix);
        // Paths are compared as strings, so the same folder spelled differently, for example with
        // a trailing separator, counts as different and starts a move attempt.
        if (!cfgValue.equals(targetPath)) {
            try {
                // Exceptions from the move are caught and printed so that the config update below
                // still runs.
                moveRecursively(new File(cfgValue), new File(targetPath));
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        // Both columns are written, but the name is the same one matched by the where clause, so
        // in effect only the value changes.
        values.clear();
        values.put(
                context.getString(R.string.tc_cfg_param_name),
                context.getString(R.string.app_cfg_param_bcp_path));
        values.put(
                context.getString(R.string.tc_cfg_param_value),
                targetPath);
        // Changes only an existing row and inserts nothing; the helper is closed right after.
        dbHlpr.getWritableDatabase().update(table, values, q, qFields);
        dbHlpr.close();
    }

    /**
     * Same relocation as relocateBackupPath, but the final update goes through the caller's
     * helper, which is left open so the caller can keep using it and must close it itself. The
     * read of the old path still goes through lookupConfigValue, which opens and closes its own
     * helper alongside the caller's.
     */
    public static void relocateBackupPathWith (Context context,
                                               DatabaseHelper2 existingDbHlpr) {
        SQLiteOpenHelper dbHlpr = existingDbHlpr;
        ContentValues values = new ContentValues();
        String q = null;
        String[] qFields = null;
        q = context.getString(R.string.tc_cfg_param_name) +
                " = ?";
        qFields = new String[] {
                context.getString(R.string.app_cfg_param_bcp_path)
        };
        // Same where clause as in relocateBackupPath: the name column equal to the backup-path
        // parameter name, bound as a ? argument.
        String table = context.getResources().getString(R.string.db_tbl_config);
        // current (old) path
        String cfgValue = lookupConfigValue(context,
                context.getString(R.string.app_cfg_param_bcp_path));
        // new path
        String targetPath = ContextCompat
                        .getExternalFilesDirs(context, null)[0] +
                File.separator +
                context.getString(R.string.appSafSubDirName_prefix);
        // When the stored path already equals the target, no file is touched and the update below
        // writes the same value again.
        if (!cfgValue.equals(targetPath)) {
            try {
                moveRecursively(new File(cfgValue),
                        new File(targetPath));
            } catch (Exception x) {
                 // Only printed, so the stored path is switched to the target even if some files
                 // stayed at the old location.
                 x.printStackTrace();
            }
        }
        values.clear();
        values.put(context
                        .getString(R.string.tc_cfg_param_name),
                context.getString(R.string.app_cfg_param_bcp_path));
        values.put(context
                        .getString(R.string.tc_cfg_param_value),
                targetPath);
        // No close here: the helper belongs to the caller, and closing it would end the caller's
        // use of the database.
        dbHlpr.getWritableDatabase().update(table, values, q, qFields);
    }

    /**
     * Instance form of lookupConfigValue that uses the stored context: returns the value for name,
     * or null when there is no row, the table is missing or the query throws. Each call opens and
     * closes its own helper, so calling it in a loop reopens the database every time.
     */
    public String getConfigValue (String name) {
        SQLiteOpenHelper dbHlpr = new DatabaseHelper2(context);
        ContentValues values = new ContentValues();
        String q = null;
        String res = null;
        Cursor c = null;
        String[] fields = new String[] {
                context.getResources().getString(R.string.tc_cfg_param_name),
                context.getResources().getString(R.string.tc_cfg_param_value)
        };
        String[] qFields = new String[] { name };
        q = context.getString(R.string.tc_cfg_param_name)+" = ?";
        String table = context.getResources().getString(R.string.db_tbl_config);
        try {
            c = dbHlpr.getWritableDatabase().query(table, fields, q, qFields,
                    null, null, null, null);
            // At most one row can match because the name column is the primary key; only its value
            // column is read.
            if (c!=null && c.moveToFirst()) {
                res = c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value)));
            }
        } catch (Exception e) {
        }
        // Runs after a swallowed exception too, so the cursor and helper are released on every
        // return.
        if (c!=null)
            c.close();
        dbHlpr.close();
        return res;
    }

    /**
     * Creates the database tables that do not exist yet and fills newly
     * created ones with default settings and sample data.
     */
    public boolean createDatabaseIfMissing (String deviceLanguageISOCode) {
        // The sections run in a fixed order (config, customer groups, services, users, customer
        // photos, employees, day periods, absences, reservations, to-do tasks, three history
        // tables, reminders, timeline), because sample rows in later tables carry ids returned by
        // inserts in earlier ones. Each section probes its table with a query; a query on a
        // missing table throws, which marks the table as absent and leads to CREATE TABLE plus
        // seeding. Tables that exist are left untouched, so a run on a complete database only
        // performs the probes.
        String tn = null;
        String q = null;
        Resources resources = context
                .getApplicationContext()
                .getResources();
        // One helper serves all sections and is closed in the cleanup at the end; every
        // getWritableDatabase call in this method goes through it.
        DatabaseHelper2 dbHlpr = new DatabaseHelper2(context);
        // Holds the probe cursor of the latest section; each section closes the previous cursor
        // before probing again, and the last one is closed in the cleanup.
        Cursor c = null;
        // Probe result: true means the table's query succeeded, so the table exists and is neither
        // created nor filled again.
        boolean execOK = false;
        //===========================================
        // CONFIGURATION
        //-------------------------------------------
        tn = context.getResources().getString(R.string.db_tbl_config);
        try {
            // Empty strings for selection, grouping, having, order and limit are treated as absent
            // by the Android query builder, so on an existing table this is a plain select of the
            // name column and succeeds even when the table holds no rows.
            c = dbHlpr.getWritableDatabase().query(
                    tn,
                    new String[] { context.getString(R.string.tc_cfg_param_name) },
                    "",
                    new String[] {},
                    "",
                    "",
                    "",
                    "");
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        // Only a failed probe leads here; an existing but empty config table is not refilled,
        // because its probe succeeded.
        if (execOK==false) {
            // The parameter name is the primary key, which keeps one row per setting and makes a
            // second insert of the same name throw in insertOrThrow.
            q = "CREATE TABLE " +
                    tn +
                    "(" +
                    resources.getString(R.string.tc_cfg_param_name) +
                    " TEXT PRIMARY KEY," +
                    resources.getString(R.string.tc_cfg_param_value) +
                    " TEXT )";
            // Creation and all default inserts share one try: the first failure, such as a
            // duplicate name or a null language code, silently skips every setting after it, while
            // the rows already inserted stay.
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
                dbHlpr.getWritableDatabase().setVersion(1);
                dbHlpr.getWritableDatabase().setLocale(Locale.getDefault());
                ContentValues values = new ContentValues();
                //-------------------------------------------------
                // default days shown
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_show_days));
                // Several day values are kept as one comma-separated text value, so readers
                // receive the whole list as a single string and must split it.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "1,2,3,4,5,6");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default calendar time-slot size
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_time_slot_size));
                // Numbers are stored as text such as "15"; the lookup methods return them as
                // strings.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "15");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default data deletion option
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_keep_days));
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "ALWAYS");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default hour (from)
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_show_from_hour));
                // Hours are stored as text in the form hour, colon, two-digit minutes, for example
                // "10:00" here and "17:00" for the upper bound below.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "10:00");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default hour (to)
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_show_to_hour));
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "17:00");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default label source
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_use_as_label));
                // An Integer goes into a TEXT column here; SQLite's text affinity stores it as
                // text, so the lookup methods return its string form.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        resources.getInteger(R.integer.OPT_LABEL_USE_TITLE));
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default language
                values.clear();
                // Falls back to "en" only for codes shorter than two characters, for example a
                // one-letter code; any longer code is stored exactly as passed, so "de" and
                // "pt-BR" are both kept whole.
                String lang = "en";
                if (deviceLanguageISOCode.length() >= 2) {
                    lang = deviceLanguageISOCode;
                }
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_language));
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        lang);
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default sms sign
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_sms_sign));
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "Android Application");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default calendar layout type
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_calendar_layout_type));
                // The layout integer is turned into text with ""+ before storing, which gives the
                // same stored text as putting the integer into this TEXT column.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        ""+resources.getInteger(R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY));
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default how many days to show in calendar view
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_view_days));
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "7");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // timestamp of last sync
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_lastSyncTs));
                // The sync timestamp starts at -1 as text and is kept as a string like every other
                // setting.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "-1");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // values of dev1 and dev2
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_dev1));
                // Empty text is stored for both values, so a lookup returns "" rather than null
                // for these names.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_dev2));
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // use SMS option
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_useGsm));
                // Stores "Y" when either LicenseChecker call returns true and "N" otherwise; the
                // value is decided only when the config table is created, since later runs find
                // the table and skip this block.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        (
                                (
                                        LicenseChecker.hasLicense(context) || LicenseChecker.isTrial(context)
                                ) ?
                                "Y" : "N"
                        )
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // backup path
                new DefaultSettings();
                // Same target path as the backup relocation methods build, so a later
                // relocateBackupPath call finds stored and target paths equal and moves nothing,
                // as long as the primary external directory is unchanged.
                String defaultBackupRoot = ContextCompat.getExternalFilesDirs(context, null)[0]+
                        File.separator + context.getString(R.string.appSafSubDirName_prefix);
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.app_cfg_param_bcp_path));
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        defaultBackupRoot);
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                // create backup directory
                File bcpDir = new File(defaultBackupRoot);
                // The directory is created only if missing; a false result from mkdirs is ignored,
                // so the stored path may name a folder that does not exist yet.
                if (!bcpDir.isDirectory()) {
                    try {
                        bcpDir.mkdirs();
                    } catch (Exception e) { }
                }
                //-------------------------------------------------
                // Reminder settings
                //    - Reminder tone name
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_rmdToneName));
                // Tone name and URI start as empty text and are read back as "" by the lookup
                // methods.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //    - Reminder tone URI
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_rmdToneUriStr));
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //    - Reminder volume
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_rmdVolume));
                // The volume is kept as the text "5", like the other numeric settings.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "5");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // alert period (ms)
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_alertPeriodMs));
                // Per the existing label this is milliseconds, so "10000" is 10 seconds.
                values.put(resources.getString(R.string.tc_cfg_param_value),
                        "10000");
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // simple message template
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_msgSimpleTemplate));
                // Message templates come from string resources, so the stored defaults follow the
                // resources in effect when the table is created and do not change when the device
                // language changes later.
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        resources.getString(R.string.msgText_simpleMessage_default)
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // extended message template
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_msgExtTemplate));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        resources.getString(R.string.msgText_extendedMessage_default)
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // reminder/alert message
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_msgRmdTemplate));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        resources.getString(R.string.msgText_reminder_default)
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // ad counter (dpAct)
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_adCnt_dpAct));
                // Both counters start at the text "0".
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "0"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // ad counter (mtvAct)
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_adCnt_mtvAct));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "0"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default duration for new appointments
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_defaultRsvDur));
                // Duration starts at "0", while the two reminder defaults that follow start at
                // "-1".
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "0"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default reminder period for new appointments
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_defaultRsvRmd));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "-1"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default SMS reminder period for new appointments
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_defaultRsvSmsRmd));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "-1"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default currency units to use for appointments
                String localizedCurrency = "";
                try {
                    // Currency.getInstance(Locale) throws IllegalArgumentException when the
                    // locale's country is not a supported ISO 3166 country, for example a
                    // language-only locale, and the catch then keeps the empty value. getSymbol
                    // returns the symbol for the default display locale, or the ISO 4217 code when
                    // no symbol is known.
                    localizedCurrency = Currency
                            .getInstance(context.getResources().getConfiguration().locale).getSymbol();
                } catch (IllegalArgumentException e) { }
                // Only an empty result triggers the resource fallback; any symbol or code from the
                // line above is kept.
                if (localizedCurrency.isEmpty())
                    localizedCurrency = resources.getString(R.string.text_defaultPayUnit);
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_paymentUnits));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        localizedCurrency
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "Reservation Created Confirmation" message template
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
                // Confirmation texts for created and cancelled reservations are taken from string
                // resources, like the other templates.
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        resources.getString(R.string.msgText_autoConfirm_created)
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "Reservation Canceled Confirmation" message template
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        resources.getString(R.string.msgText_autoConfirm_cancelled)
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "Auto SMS On Reservation Created" option
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_autoSmsOnRsvCreated));
                // Both automatic SMS switches start at "0".
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "0"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "Auto SMS On Reservation Cancelled" option
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_autoSmsOnRsvCancelled));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "0"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "WebCalendar Company Name" option value
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_coName));
                // The company name, description, telephone and e-mail all start as empty text.
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        ""
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "WebCalendar Company Description" option value
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_coDescr));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        ""
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "WebCalendar Company Telephone" option value
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_coTel));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        ""
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "WebCalendar Company E-Mail" option value
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_coEma));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        ""
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "WebCalendar Company Location LAT" option value
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_coLocLat));
                // Latitude and longitude both start at the text "0".
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "0"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "WebCalendar Company Location LNG" option value
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_coLocLng));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "0"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default WebCalendar company calendar Sub Directory
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_subDir));
                // Sub directory, password and order number all start as empty text.
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        ""
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default WebCalendar company calendar password
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_pass));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        ""
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default WebCalendar company calendar order number
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_webCal_orderNo));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        ""
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "Auto SMS To Employee On Reservation Action" message template
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_msg2employeeOnRsvActionTemplate));
                // The employee message text comes from a string resource; its switch, inserted
                // next, starts at "0".
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        resources.getString(R.string.msgText_employeeMessage_default)
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // default "Auto SMS To Employee On Reservation Action" switch
                values.clear();
                values.put(resources.getString(R.string.tc_cfg_param_name),
                        resources.getString(R.string.appCfg_autoSms2EmployeeOnRsvAction));
                values.put(
                        resources.getString(R.string.tc_cfg_param_value),
                        "0"
                );
                dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
            } catch (Exception e) { }
        }

        //===========================================
        // CUSTOMER GROUPS
        //-------------------------------------------
        long[] cuGrpIdsSafe = new long[17];
        // cuGrpIdsSafe, declared just above, receives the row id of each inserted group by index;
        // if the group table already existed no insert runs and every entry stays 0, and that 0 is
        // what the sample users and reservations below store as their group id.
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.db_tbl_cugrp);
        try {
            // Probe with limit "1", so at most one row is read; success with zero rows still
            // counts as the table existing.
            c = dbHlpr.getWritableDatabase().query(
                    tn,
                    new String[] {"_id"},
                    "",
                    new String[] {},
                    "",
                    "",
                    "",
                    "1");
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            // Columns left out of an insert take these defaults: not default, available, constant
            // id 1, list position -1 and rdb id -1; the seeding loop sets every column except the
            // rdb id.
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_cugrp_name) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_cugrp_note) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_cugrp_is_default) +
                    " INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_cugrp_available) +
                    " INTEGER DEFAULT 1," +
                    resources.getString(R.string.tc_cugrp_const_id) +
                    " INTEGER DEFAULT 1," +
                    resources.getString(R.string.tc_grp_list_position) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rdb_id) +
                    " INTEGER DEFAULT -1 )";
            // Only the CREATE is guarded; the version, locale and inserts below run outside any
            // try, so an error there leaves this method with an exception instead of going on to
            // the next section.
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            } catch (Exception e) { }
            dbHlpr.getWritableDatabase().setVersion(1);
            dbHlpr.getWritableDatabase().setLocale(Locale.getDefault());
            ContentValues values = new ContentValues();
            // NAMES
            int[] grpNameIds = new int[] {
                R.string.test_cu_grp1_name,
                R.string.test_cu_grp2_name,
                R.string.test_cu_grp3_name,
                R.string.test_cu_grp4_name,
                R.string.test_cu_grp5_name,
                R.string.test_cu_grp6_name,
                R.string.test_cu_grp7_name,
                    R.string.test_cu_grp8_name,
                    R.string.test_cu_grp9_name,
                    R.string.test_cu_grp10_name,
                    R.string.test_cu_grp11_name,
                    R.string.test_cu_grp12_name,
                    R.string.test_cu_grp13_name,
                    R.string.test_cu_grp14_name,
                    R.string.test_cu_grp15_name
            };
            // CONSTANTS
            int[] grpConstIds = new int[] {
                    R.integer.SERVANT1_CONST_ID,
                    R.integer.SERVANT2_CONST_ID,
                    R.integer.SERVANT3_CONST_ID,
                    R.integer.SERVANT4_CONST_ID,
                    R.integer.SERVANT5_CONST_ID,
                    R.integer.SERVANT6_CONST_ID,
                    R.integer.SERVANT7_CONST_ID,
                    R.integer.SERVANT8_CONST_ID,
                    R.integer.SERVANT9_CONST_ID,
                    R.integer.SERVANT10_CONST_ID,
                    R.integer.SERVANT11_CONST_ID,
                    R.integer.SERVANT12_CONST_ID,
                    R.integer.SERVANT13_CONST_ID,
                    R.integer.SERVANT14_CONST_ID,
                    R.integer.SERVANT15_CONST_ID
            };
            // INDEX
            int[] grpIdx = new int[] { 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14 };
            // The arrays grpNameIds, grpConstIds and grpIdx each hold fifteen entries; idx from
            // grpIdx indexes the other two, so they must keep the same length and order.
            final int len = grpIdx.length;
            for (int i=0; i<len; i++) {
                int idx = grpIdx[i];
                values.clear();
                // The group's name resource is used for both the name and the note.
                values.put(resources.getString(R.string.tc_cugrp_name),
                        resources.getString(grpNameIds[idx]));
                values.put(resources.getString(R.string.tc_cugrp_note),
                        resources.getString(grpNameIds[idx]));
                // Only index 0 is flagged, so exactly one seeded group is the default.
                if (idx==0)
                    values.put(resources.getString(R.string.tc_cugrp_is_default),
                            1);
                else
                    values.put(resources.getString(R.string.tc_cugrp_is_default),
                            0);
                values.put(resources.getString(R.string.tc_cugrp_available),
                        1);
                values.put(resources.getString(R.string.tc_cugrp_const_id),
                        resources.getInteger(grpConstIds[idx]));
                // positionOrder is indexed by the group's constant id, so every SERVANT constant
                // must be a valid index into that array, or ArrayIndexOutOfBoundsException escapes
                // this method.
                values.put(resources.getString(R.string.tc_grp_list_position),
                        CustomerGroupDao.positionOrder[resources.getInteger(grpConstIds[idx])]);
                // insertOrThrow throws on failure instead of returning -1, so every stored entry
                // is a real row id.
                cuGrpIdsSafe[idx] = dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            }
        }


        //===========================================
        // SERVICES
        //-------------------------------------------
        long[] srvcIds = new long[17];
        // srvcIds, declared just above, collects the ids of the four sample services at indexes 0
        // to 3; entries stay 0 if the service table already existed, and the reservations below
        // build their service lists from them.
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.db_tbl_service);
        try {
            c = dbHlpr.getWritableDatabase().query(
                    tn,
                    new String[] {"_id"},
                    "",
                    new String[] {},
                    "",
                    "",
                    "",
                    "1");
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            // Columns left out of an insert take these defaults: not default, enabled, a duration
            // of -1 minutes and a price of 0.0.
            q = "CREATE TABLE " +
                    tn +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_srvc_name) +
                    " TEXT    DEFAULT ''," +
                    resources.getString(R.string.tc_srvc_note) +
                    " TEXT    DEFAULT ''," +
                    resources.getString(R.string.tc_srvc_is_default) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_srvc_enabled) +
                    " INTEGER DEFAULT  1," +
                    resources.getString(R.string.tc_srvc_def_dur_mins) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_srvc_price) +
                    " REAL DEFAULT 0.0)";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            } catch (Exception e) { }
            // Runs outside the try, like the inserts after it, so a failure here ends the method.
            dbHlpr.getWritableDatabase().setVersion(1);
            dbHlpr.getWritableDatabase().setLocale(Locale.getDefault());
            ContentValues values = new ContentValues();
            // NAMES
            int[] grpNameIds = new int[] {
                    R.string.test_srvc3_name,
                    R.string.test_srvc4_name,
                    R.string.test_srvc5_name,
                    R.string.test_srvc6_name,
            };
            // DESCRIPTIONS
            int[] grpDescrIds = new int[] {
                    R.string.test_srvc3_descr,
                    R.string.test_srvc4_descr,
                    R.string.test_srvc5_descr,
                    R.string.test_srvc6_descr,
            };
            // PRICE
            int[] grpPriceIds = new int[] {
                    R.string.test_srvc3_price,
                    R.string.test_srvc4_price,
                    R.string.test_srvc5_price,
                    R.string.test_srvc6_price,
            };
            // DURATION
            int[] grpDurMnsIds = new int[] {
                    R.string.test_srvc3_dur_mins,
                    R.string.test_srvc4_dur_mins,
                    R.string.test_srvc5_dur_mins,
                    R.string.test_srvc6_dur_mins,
            };
            // The loop length comes from the duration array; the name, description and price
            // arrays must hold at least as many entries, and all four hold four.
            final int len2 = grpDurMnsIds.length;
            for (int i=0; i<len2; i++) {
                values.clear();
                values.put(resources.getString(R.string.tc_srvc_name),
                        resources.getString(grpNameIds[i]));
                values.put(resources.getString(R.string.tc_srvc_note),
                        resources.getString(grpDescrIds[i]));
                // Only the first service is flagged default.
                if (i==0)
                    values.put(resources.getString(R.string.tc_srvc_is_default),
                            1);
                else
                    values.put(resources.getString(R.string.tc_srvc_is_default),
                            0);
                // Price and duration resources are parsed from text; a resource that is not a
                // number throws NumberFormatException, which is not caught and ends the method.
                // Worked example: a price text "25.5" is stored as the REAL 25.5 and a duration
                // text "30" as the INTEGER 30.
                values.put(resources.getString(R.string.tc_srvc_price),
                        Double.parseDouble(resources.getString(grpPriceIds[i])));
                values.put(resources.getString(R.string.tc_srvc_def_dur_mins),
                        Integer.parseInt(resources.getString(grpDurMnsIds[i])));
                // The returned id is kept by position, so srvcIds[i] pairs with the i-th name in
                // grpNameIds.
                srvcIds[i] = dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            }
        }

        //===========================================
        // USERS
        //-------------------------------------------
        long customer1_id = 0;
        long customer2_id = 0;
        long customer3_id = 0;
        // customer1_id to customer3_id, declared just above, keep the row ids of the first three
        // sample users for the reservation participant lists and the timeline parent; they stay 0
        // if the user table already existed.
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.db_tbl_user);
        // Reset here and in each later section; the probe below overwrites it on both paths
        // anyway.
        execOK = false;
        try {
            c = dbHlpr.getWritableDatabase().query(
                    tn,
                    new String[] {"_id"},
                    "",
                    new String[] {},
                    "",
                    "",
                    "",
                    "1");
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            // Unlike most tables here, several columns have no default, so a row inserted without
            // them stores NULL there.
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_user_group_id) +
                    " INTEGER," +
                    resources.getString(R.string.tc_user_phonebook_id) +
                    " INTEGER," +
                    resources.getString(R.string.tc_user_name) +
                    " TEXT," +
                    resources.getString(R.string.tc_user_surname) +
                    " TEXT, " +
                    resources.getString(R.string.tc_user_tel_no) +
                    " TEXT, " +
                    resources.getString(R.string.tc_user_email) +
                    " TEXT," +
                    resources.getString(R.string.tc_user_address) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_user_note) +
                    " TEXT," +
                    resources.getString(R.string.tc_rdb_id) +
                    " INTEGER DEFAULT -1 )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            } catch (Exception e) { }
            // Runs outside the try, so a failure here or in the inserts below ends the method.
            dbHlpr.getWritableDatabase().setVersion(1);
            dbHlpr.getWritableDatabase().setLocale(Locale.getDefault());
            ContentValues values = new ContentValues();
            // I
            values.clear();
            // Sample users point at the group ids inserted at the same position: user one to group
            // index 0, up to user seven to index 6.
            values.put(resources.getString(R.string.tc_user_group_id),
                    cuGrpIdsSafe[0]);
            values.put(resources.getString(R.string.tc_user_phonebook_id),
                    -1);
            values.put(resources.getString(R.string.tc_user_name),
                    resources.getString(R.string.test_customer1_surname));
            values.put(resources.getString(R.string.tc_user_surname),
                    resources.getString(R.string.test_customer1_name));
            values.put(resources.getString(R.string.tc_user_tel_no),
                    "+41601601601");
            values.put(resources.getString(R.string.tc_user_email),
                    "ema@ema1.com");
            values.put(resources.getString(R.string.tc_user_address),
                    resources.getString(R.string.text_address)+"_1");
            values.put(resources.getString(R.string.tc_user_note),
                    resources.getString(R.string.test_customer1_note));
            // Only the first three user ids are kept; users four to seven are inserted without
            // storing their ids.
            customer1_id = dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            // II
            values.clear();
            values.put(resources.getString(R.string.tc_user_group_id),
                    cuGrpIdsSafe[1]);
            values.put(resources.getString(R.string.tc_user_phonebook_id),
                    -1);
            values.put(resources.getString(R.string.tc_user_name),
                    resources.getString(R.string.test_customer2_surname));
            values.put(resources.getString(R.string.tc_user_surname),
                    resources.getString(R.string.test_customer2_name));
            values.put(resources.getString(R.string.tc_user_tel_no),
                    "+42602602602");
            values.put(resources.getString(R.string.tc_user_email),
                    "ema@ema2.com");
            values.put(resources.getString(R.string.tc_user_address),
                    resources.getString(R.string.text_address)+"_2");
            values.put(resources.getString(R.string.tc_user_note),
                    resources.getString(R.string.test_customer2_note));
            customer2_id = dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            // III
            values.clear();
            values.put(resources.getString(R.string.tc_user_group_id),
                    cuGrpIdsSafe[2]);
            values.put(resources.getString(R.string.tc_user_phonebook_id),
                    -1);
            values.put(resources.getString(R.string.tc_user_name),
                    resources.getString(R.string.test_customer3_surname));
            values.put(resources.getString(R.string.tc_user_surname),
                    resources.getString(R.string.test_customer3_name));
            values.put(resources.getString(R.string.tc_user_tel_no),
                    "+43603603603");
            values.put(resources.getString(R.string.tc_user_email),
                    "ema@ema3.com");
            values.put(resources.getString(R.string.tc_user_address),
                    resources.getString(R.string.text_address)+"_3");
            values.put(resources.getString(R.string.tc_user_note),
                    resources.getString(R.string.test_customer3_note));
            customer3_id = dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            // IV
            values.clear();
            values.put(resources.getString(R.string.tc_user_group_id),
                    cuGrpIdsSafe[3]);
            values.put(resources.getString(R.string.tc_user_phonebook_id),
                    -1);
            values.put(resources.getString(R.string.tc_user_name),
                    resources.getString(R.string.test_customer4_surname));
            values.put(resources.getString(R.string.tc_user_surname),
                    resources.getString(R.string.test_customer4_name));
            values.put(resources.getString(R.string.tc_user_tel_no),
                    "+44604604604");
            values.put(resources.getString(R.string.tc_user_email),
                    "ema@ema4.com");
            values.put(resources.getString(R.string.tc_user_address),
                    resources.getString(R.string.text_address)+"_4");
            values.put(resources.getString(R.string.tc_user_note),
                    resources.getString(R.string.test_customer4_note));
            // The remaining users follow the same pattern with the next group index and their own
            // resource texts.
            dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            // V
            values.clear();
            values.put(resources.getString(R.string.tc_user_group_id),
                    cuGrpIdsSafe[4]);
            values.put(resources.getString(R.string.tc_user_phonebook_id),
                    -1);
            values.put(resources.getString(R.string.tc_user_name),
                    resources.getString(R.string.test_customer5_surname));
            values.put(resources.getString(R.string.tc_user_surname),
                    resources.getString(R.string.test_customer5_name));
            values.put(resources.getString(R.string.tc_user_tel_no),
                    "+45605605605");
            values.put(resources.getString(R.string.tc_user_email),
                    "ema@ema5.com");
            values.put(resources.getString(R.string.tc_user_address),
                    resources.getString(R.string.text_address)+"_5");
            values.put(resources.getString(R.string.tc_user_note),
                    resources.getString(R.string.test_customer5_note));
            dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            // VI
            values.clear();
            values.put(resources.getString(R.string.tc_user_group_id),
                    cuGrpIdsSafe[5]);
            values.put(resources.getString(R.string.tc_user_phonebook_id),
                    -1);
            values.put(resources.getString(R.string.tc_user_name),
                    resources.getString(R.string.test_customer6_surname));
            values.put(resources.getString(R.string.tc_user_surname),
                    resources.getString(R.string.test_customer6_name));
            values.put(resources.getString(R.string.tc_user_tel_no),
                    "+46606606606");
            values.put(resources.getString(R.string.tc_user_email),
                    "ema@ema6.com");
            values.put(resources.getString(R.string.tc_user_address),
                    resources.getString(R.string.text_address)+"_6");
            values.put(resources.getString(R.string.tc_user_note),
                    resources.getString(R.string.test_customer6_note));
            dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            // VII
            values.clear();
            values.put(resources.getString(R.string.tc_user_group_id),
                    cuGrpIdsSafe[6]);
            values.put(resources.getString(R.string.tc_user_phonebook_id),
                    -1);
            values.put(resources.getString(R.string.tc_user_name),
                    resources.getString(R.string.test_customer7_surname));
            values.put(resources.getString(R.string.tc_user_surname),
                    resources.getString(R.string.test_customer7_name));
            values.put(resources.getString(R.string.tc_user_tel_no),
                    "+47607607607");
            values.put(resources.getString(R.string.tc_user_email),
                    "ema@ema7.com");
            values.put(resources.getString(R.string.tc_user_address),
                    resources.getString(R.string.text_address)+"_7");
            values.put(resources.getString(R.string.tc_user_note),
                    resources.getString(R.string.test_customer7_note));
            dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
        }


        //===========================================
        // CUSTOMER PHOTOS
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.db_tbl_cuphoto);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        // Only the table is created; no sample photos are inserted.
        if (execOK==false) {
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_cuphoto_cuId) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_cuphoto_fname) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_cuphoto_title) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_cuphoto_descr) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_rdb_id) +
                    " INTEGER DEFAULT -1 )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            } catch (Exception e) { }
        }


        //===========================================
        // EMPLOYEES
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.tbl_employee);
        // Ids start at -1 and are replaced as each employee is inserted; if the table existed or
        // an insert fails, the remaining entries stay -1 and the later sections use -1 as the
        // employee id.
        long[] employeeIds = new long[] { -1,-1,-1 };
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_emp_phonebook_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_emp_surname) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_emp_name) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_emp_label) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_emp_tel_no) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_emp_email) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_emp_note) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_emp_enabled) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_rdb_id) +
                    " INTEGER DEFAULT -1 )";
            // Creation and the three inserts share one try, so the first failure silently skips
            // the remaining employees.
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
                dbHlpr.getWritableDatabase().setVersion(1);
                dbHlpr.getWritableDatabase().setLocale(Locale.getDefault());
                ContentValues values = new ContentValues();
                //-------------------------------------------------
                // First Employee
                values.clear();
                values.put(resources.getString(R.string.tc_emp_surname),"Test");
                values.put(resources.getString(R.string.tc_emp_name),"John");
                values.put(resources.getString(R.string.tc_emp_label),"John");
                values.put(resources.getString(R.string.tc_emp_tel_no),"+54 123123123");
                // The e-mail is built from the localized employee word, a number and a fixed
                // suffix, so each sample employee gets a distinct address.
                values.put(resources.getString(R.string.tc_emp_email),resources.getString(R.string.text_Employee)+"1"+"@employee.net");
                values.put(resources.getString(R.string.tc_emp_note),resources.getString(R.string.text_Description)+"1");
                // The table default leaves new employees disabled (0), so each sample sets the
                // flag to 1 explicitly.
                values.put(resources.getString(R.string.tc_emp_enabled),1);
                employeeIds[0] = dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // Second Employee
                values.clear();
                values.put(resources.getString(R.string.tc_emp_surname),"Test");
                values.put(resources.getString(R.string.tc_emp_name),"Anna");
                values.put(resources.getString(R.string.tc_emp_label),"Anna");
                values.put(resources.getString(R.string.tc_emp_tel_no),"+55 123123123");
                values.put(resources.getString(R.string.tc_emp_email),resources.getString(R.string.text_Employee)+"2"+"@employee.net");
                values.put(resources.getString(R.string.tc_emp_note),resources.getString(R.string.text_Description)+"2");
                values.put(resources.getString(R.string.tc_emp_enabled),1);
                employeeIds[1] = dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
                //-------------------------------------------------
                // Third Employee
                values.clear();
                values.put(resources.getString(R.string.tc_emp_surname),"Test");
                values.put(resources.getString(R.string.tc_emp_name),"Alex");
                values.put(resources.getString(R.string.tc_emp_label),"Alex");
                values.put(resources.getString(R.string.tc_emp_tel_no),"+56 123123123");
                values.put(resources.getString(R.string.tc_emp_email),resources.getString(R.string.text_Employee)+3+"@employee.net");
                values.put(resources.getString(R.string.tc_emp_note),resources.getString(R.string.text_Description)+"3");
                values.put(resources.getString(R.string.tc_emp_enabled),1);
                employeeIds[2] = dbHlpr.getWritableDatabase().insertOrThrow(tn,null,values);
            } catch (Exception e) { }
        }


        //===========================================
        // EMPLOYEE'S DAY PERIODS
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.tbl_day_periods);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_dp_employee_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_dp_calendar_day) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_dp_day_enabled) +
                    " INTEGER DEFAULT  1," +
                    resources.getString(R.string.tc_dp_from_hour24) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_dp_from_mins) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_dp_to_hour24) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_dp_to_mins) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_rdb_id) +
                    " INTEGER DEFAULT -1 )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
                dbHlpr.getWritableDatabase().setVersion(1);
                dbHlpr.getWritableDatabase().setLocale(Locale.getDefault());
                ContentValues values = new ContentValues();
                //-------------------------------------------------
                // default opening hours for employees
                int[] dow = new int[] { 1,2,3,4,5,6,7 };
                // Writes one row per employee and day value 1 to 7, 21 rows for three employees.
                for (long empId : employeeIds) {
                    for (int day : dow) {
                        values.clear();
                        values.put(resources.getString(R.string.tc_dp_employee_id),
                                empId);
                        values.put(resources.getString(R.string.tc_dp_calendar_day),
                                day);
                        // The third employee is recognised by comparing the id value with
                        // employeeIds[2], not by loop position.
                        if (empId==employeeIds[2]) {
                            // third employee: days 1 and 7 off, other days 10:00-14:00
                            if (day==7 || day==1) {
                                // Disabled days set no hours, so the from and to columns take the
                                // table default 0.
                                values.put(resources.getString(R.string.tc_dp_day_enabled),0);
                            }
                            else {
                                values.put(resources.getString(R.string.tc_dp_from_hour24), 10);
                                values.put(resources.getString(R.string.tc_dp_from_mins), 0);
                                values.put(resources.getString(R.string.tc_dp_to_hour24), 14);
                                values.put(resources.getString(R.string.tc_dp_to_mins), 0);
                                values.put(resources.getString(R.string.tc_dp_day_enabled),1);
                            }
                        }
                        else if (day==7 || day==1) {
                            // other employees: 10:00-14:00 on day 7, day 1 off
                            values.put(resources.getString(R.string.tc_dp_from_hour24), 10);
                            values.put(resources.getString(R.string.tc_dp_from_mins), 0);
                            values.put(resources.getString(R.string.tc_dp_to_hour24), 14);
                            values.put(resources.getString(R.string.tc_dp_to_mins), 0);
                            // Day 1 still gets the 10:00 to 14:00 hours stored; only its enabled
                            // flag differs from day 7.
                            if (day==7)
                                values.put(resources.getString(R.string.tc_dp_day_enabled),1);
                            else
                                values.put(resources.getString(R.string.tc_dp_day_enabled),0);
                        }
                        else {
                            // other employees: 9:00-17:00 on the remaining days
                            values.put(resources.getString(R.string.tc_dp_from_hour24), 9);
                            values.put(resources.getString(R.string.tc_dp_from_mins), 0);
                            values.put(resources.getString(R.string.tc_dp_to_hour24), 17);
                            values.put(resources.getString(R.string.tc_dp_to_mins), 0);
                            // Enabled working days store from and to as separate hour and minute
                            // columns, so 9:00 to 17:00 is 9, 0, 17, 0.
                            values.put(resources.getString(R.string.tc_dp_day_enabled),1);
                        }
                        // Each row is inserted inside the shared try; one failed insert skips all
                        // remaining day rows.
                        dbHlpr.getWritableDatabase()
                                .insertOrThrow(tn,null,values);
                    }
                }
            } catch (Exception e) { }
        }


        //===========================================
        // ABSENCES
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.tbl_absence_cal);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_absence_employee_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_absence_from_ts) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_absence_to_ts) +
                    " INTEGER DEFAULT  0," +
                    resources.getString(R.string.tc_absence_descr) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_rdb_id) +
                    " INTEGER DEFAULT -1 )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
                dbHlpr.getWritableDatabase().setVersion(1);
                dbHlpr.getWritableDatabase().setLocale(Locale.getDefault());
                ContentValues values = new ContentValues();
                //-------------------------------------------------
                // default abscense calendar for employees
                Calendar cal = Calendar.getInstance();
                // first absence starts on the nearest Monday (today if it is Monday)
                cal.set(Calendar.SECOND,0);
                // Second, minute and hour are set, but milliseconds keep the current value, so
                // these timestamps carry the current millisecond part.
                cal.set(Calendar.MINUTE,1);
                cal.set(Calendar.HOUR_OF_DAY,0);
                // Worked example: started on a Wednesday, five steps reach the next Monday;
                // started on a Sunday, one step.
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                // 1st holiday
                values.clear();
                values.put(resources.getString(R.string.tc_absence_employee_id),
                        employeeIds[2]);
                values.put(resources.getString(R.string.tc_absence_from_ts),
                        cal.getTimeInMillis());
                // The first absence, for the third employee, ends the next day at 23:59:00, so
                // with the Monday start it runs from Monday 00:01 to Tuesday 23:59.
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                values.put(resources.getString(R.string.tc_absence_to_ts),
                        cal.getTimeInMillis());
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn, null, values);
                // 2nd holiday starts on the last day of the first one
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                values.clear();
                // The second absence goes to the second employee; in the worked example it runs
                // from Tuesday 00:01 to Wednesday 23:59.
                values.put(resources.getString(R.string.tc_absence_employee_id),
                        employeeIds[1]);
                values.put(resources.getString(R.string.tc_absence_from_ts),
                        cal.getTimeInMillis());
                cal.add(Calendar.DATE, 1);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                values.put(resources.getString(R.string.tc_absence_to_ts),
                        cal.getTimeInMillis());
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn, null, values);
                // 3rd holiday starts two days after the second one ends
                cal.add(Calendar.DATE, 2);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                values.clear();
                // In the worked example the third absence, for the first employee, starts on
                // Friday at 00:01 and, after adding 12 days, ends on the Wednesday twelve days
                // later at 23:59.
                values.put(resources.getString(R.string.tc_absence_employee_id),
                        employeeIds[0]);
                values.put(resources.getString(R.string.tc_absence_from_ts),
                        cal.getTimeInMillis());
                cal.add(Calendar.DATE, 12);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                values.put(resources.getString(R.string.tc_absence_to_ts),
                        cal.getTimeInMillis());
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn, null, values);
            } catch (Exception e) { }
        }


        //===========================================
        // RESERVATIONS
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.db_tbl_reservation);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            // Columns left out of the sample inserts take these defaults: repeat mode
            // DONT_REPEAT_CONST_ID, state APPOINTMENT_STATE_OK, employee -1, group 0, reminder
            // fields -1, text lists empty. The seq_to_date default is the quoted text NULL rather
            // than SQL NULL.
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_rsv_repeat_mode) +
                    " INTEGER DEFAULT " +
                    resources.getInteger(R.integer.DONT_REPEAT_CONST_ID) +
                    "," +
                    resources.getString(R.string.tc_rsv_seq_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rsv_seq_to_date) +
                    " DATE DEFAULT 'NULL'," +
                    resources.getString(R.string.tc_rsv_year) +
                    " INTEGER," +
                    resources.getString(R.string.tc_rsv_month) +
                    " INTEGER," +
                    resources.getString(R.string.tc_rsv_day) +
                    " INTEGER," +
                    resources.getString(R.string.tc_rsv_hour) +
                    " INTEGER," +
                    resources.getString(R.string.tc_rsv_minute) +
                    " INTEGER," +
                    resources.getString(R.string.tc_rsv_duration) +
                    " INTEGER," +
                    resources.getString(R.string.tc_rsv_state) +
                    " INTEGER DEFAULT " +
                    resources.getInteger(R.integer.APPOINTMENT_STATE_OK) +
                    "," +
                    resources.getString(R.string.tc_rsv_title) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_rsv_note) +
                    " TEXT," +
                    resources.getString(R.string.tc_rsv_emp_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rsv_grp_id) +
                    " INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_rdb_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rsv_reminder_minutes) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rsv_reminder_mode) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rsv_sms_reminder_mode) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rsv_persons_list) +
                    " TEXT DEFAULT '', " +
                    resources.getString(R.string.tc_rsv_progress_note) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_rsv_srvcs) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_rsv_rtc_start_ts) +
                    " DATE DEFAULT 0," +
                    resources.getString(R.string.tc_rsv_rtc_duration_ms) +
                    " DATE DEFAULT 0)";
            // A failed CREATE is swallowed, while the inserts below run outside any try, so an
            // insert error ends the method.
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            } catch (Exception e) { }
            ContentValues values = new ContentValues();
            // Insert sample appointments for 3 consecutive days
            Calendar cal1 = Calendar.getInstance();
            // title numbering continues across the days
            int srvcTitleCnt = 0;
            // Three passes, one per day starting today; each inserts seven appointments, plus two
            // for the third employee on the first two days only, 25 rows in all. srvcTitleCnt
            // keeps counting across passes, so titles run 0 to 8 on day one, 9 to 17 on day two
            // and 18 to 24 on day three.
            for (int i2=0; i2<3; i2++) {
                // Version and locale are set again on every pass; this does not affect the
                // inserted rows.
                dbHlpr.getWritableDatabase().setVersion(1);
                dbHlpr.getWritableDatabase().setLocale(Locale.getDefault());
                // 1
                String sid;
                // Service lists are text made of id:number pairs; the first appointment has one
                // pair, so a service id of 1 gives "1:0".
                sid = srvcIds[0]+":"+"0";
                values.clear();
                values.put(resources.getString(R.string.tc_rsv_repeat_mode),
                        resources.getInteger(R.integer.DONT_REPEAT_CONST_ID));
                values.put(resources.getString(R.string.tc_rsv_seq_to_date),
                        "2016-07-01");
                values.put(resources.getString(R.string.tc_rsv_year),
                        cal1.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based, so January is stored as 0 and December as 11.
                values.put(resources.getString(R.string.tc_rsv_month),
                        cal1.get(Calendar.MONTH));
                values.put(resources.getString(R.string.tc_rsv_day),
                        cal1.get(Calendar.DAY_OF_MONTH));
                // Start hour and minute are fixed per appointment; only year, month and day follow
                // cal1.
                values.put(resources.getString(R.string.tc_rsv_hour),
                        10);
                values.put(resources.getString(R.string.tc_rsv_minute),
                        0);
                values.put(resources.getString(R.string.tc_rsv_duration),
                        15);
                values.put(resources.getString(R.string.tc_rsv_state),
                        resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                values.put(resources.getString(R.string.tc_rsv_title),
                        resources.getString(R.string.text_Title)+(srvcTitleCnt++));
                values.put(resources.getString(R.string.tc_rsv_note),
                        resources.getString(R.string.test_appointment1_note));
                values.put(resources.getString(R.string.tc_rsv_emp_id),
                        employeeIds[0]);
                values.put(resources.getString(R.string.tc_rsv_grp_id),
                        cuGrpIdsSafe[0]);
                // Only the first appointment sets reminder mode 1; the others keep the column
                // default -1.
                values.put(resources.getString(R.string.tc_rsv_reminder_mode),
                        1);
                // Participant lists are customer ids joined by commas, so ids 1 and 2 give "1,2";
                // the ""+ turns a single id into text.
                values.put(resources.getString(R.string.tc_rsv_persons_list),
                        ""+customer1_id);
                values.put(resources.getString(R.string.tc_rsv_srvcs),
                        sid);
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn,null,values);
                // 2
                String sid2;
                // Here both parts begin with a comma, so with service ids 2 and 3 the stored list
                // is ",2:0,3:3", while the first appointment's list "1:0" has none.
                sid = "," + srvcIds[1] + ":" + "0";
                sid2 = "," + srvcIds[2] + ":" + "3";
                values.clear();
                values.put(resources.getString(R.string.tc_rsv_year),
                        cal1.get(Calendar.YEAR));
                values.put(resources.getString(R.string.tc_rsv_month),
                        cal1.get(Calendar.MONTH));
                values.put(resources.getString(R.string.tc_rsv_day),
                        cal1.get(Calendar.DAY_OF_MONTH));
                values.put(resources.getString(R.string.tc_rsv_hour),
                        10);
                values.put(resources.getString(R.string.tc_rsv_minute),
                        15);
                values.put(resources.getString(R.string.tc_rsv_duration),
                        15);
                values.put(resources.getString(R.string.tc_rsv_state),
                        resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                values.put(resources.getString(R.string.tc_rsv_title),
                        resources.getString(R.string.text_Title) + (srvcTitleCnt++));
                values.put(resources.getString(R.string.tc_rsv_note),
                        resources.getString(R.string.test_appointment2_note));
                values.put(resources.getString(R.string.tc_rsv_emp_id),
                        employeeIds[0]);
                values.put(resources.getString(R.string.tc_rsv_grp_id),
                        cuGrpIdsSafe[7]);
                values.put(resources.getString(R.string.tc_rsv_persons_list),
                        customer1_id + "," + customer2_id);
                values.put(resources.getString(R.string.tc_rsv_srvcs),
                        sid+sid2);
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn,null,values);
                // 3
                sid = ","+srvcIds[2]+":"+"3";
                // With service ids 3 and 4 the third appointment stores ",3:3,4:0".
                sid2 = ","+srvcIds[3]+":"+"0";
                values.clear();
                values.put(resources.getString(R.string.tc_rsv_year),
                        cal1.get(Calendar.YEAR));
                values.put(resources.getString(R.string.tc_rsv_month),
                        cal1.get(Calendar.MONTH));
                values.put(resources.getString(R.string.tc_rsv_day),
                        cal1.get(Calendar.DAY_OF_MONTH));
                values.put(resources.getString(R.string.tc_rsv_hour),
                        10);
                values.put(resources.getString(R.string.tc_rsv_minute),
                        30);
                values.put(resources.getString(R.string.tc_rsv_duration),
                        15);
                values.put(resources.getString(R.string.tc_rsv_state),
                        resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                values.put(resources.getString(R.string.tc_rsv_title),
                        resources.getString(R.string.text_Title) + (srvcTitleCnt++));
                values.put(resources.getString(R.string.tc_rsv_note),
                        resources.getString(R.string.test_appointment3_note));
                values.put(resources.getString(R.string.tc_rsv_emp_id),
                        employeeIds[0]);
                values.put(resources.getString(R.string.tc_rsv_grp_id),
                        cuGrpIdsSafe[9]);
                values.put(resources.getString(R.string.tc_rsv_persons_list),
                        customer1_id + "," + customer2_id + "," + customer3_id);
                values.put(resources.getString(R.string.tc_rsv_srvcs),
                        sid+sid2);
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn,null,values);
                // 4
                values.clear();
                values.put(resources.getString(R.string.tc_rsv_year),
                        cal1.get(Calendar.YEAR));
                values.put(resources.getString(R.string.tc_rsv_month),
                        cal1.get(Calendar.MONTH));
                values.put(resources.getString(R.string.tc_rsv_day),
                        cal1.get(Calendar.DAY_OF_MONTH));
                values.put(resources.getString(R.string.tc_rsv_hour),
                        10);
                values.put(resources.getString(R.string.tc_rsv_minute),
                        45);
                values.put(resources.getString(R.string.tc_rsv_duration),
                        30);
                values.put(resources.getString(R.string.tc_rsv_state),
                        resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                values.put(resources.getString(R.string.tc_rsv_title),
                        resources.getString(R.string.text_Title) + (srvcTitleCnt++));
                values.put(resources.getString(R.string.tc_rsv_note),
                        resources.getString(R.string.test_appointment4_note));
                values.put(resources.getString(R.string.tc_rsv_emp_id),
                        employeeIds[0]);
                values.put(resources.getString(R.string.tc_rsv_grp_id),
                        cuGrpIdsSafe[2]);
                values.put(resources.getString(R.string.tc_rsv_persons_list),
                        ""+customer3_id);
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn,null,values);
                // 5
                values.clear();
                values.put(resources.getString(R.string.tc_rsv_year),
                        cal1.get(Calendar.YEAR));
                values.put(resources.getString(R.string.tc_rsv_month),
                        cal1.get(Calendar.MONTH));
                values.put(resources.getString(R.string.tc_rsv_day),
                        cal1.get(Calendar.DAY_OF_MONTH));
                values.put(resources.getString(R.string.tc_rsv_hour),
                        11);
                values.put(resources.getString(R.string.tc_rsv_minute),
                        15);
                values.put(resources.getString(R.string.tc_rsv_duration),
                        30);
                values.put(resources.getString(R.string.tc_rsv_state),
                        resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                values.put(resources.getString(R.string.tc_rsv_title),
                        resources.getString(R.string.text_Title) + (srvcTitleCnt++));
                values.put(resources.getString(R.string.tc_rsv_note),
                        resources.getString(R.string.test_appointment5_note));
                // From here the appointments belong to the second employee: 11:15, 11:45 and
                // 12:00, after the first employee's run from 10:00 to 11:15.
                values.put(resources.getString(R.string.tc_rsv_emp_id),
                        employeeIds[1]);
                values.put(resources.getString(R.string.tc_rsv_grp_id),
                        cuGrpIdsSafe[6]);
                values.put(resources.getString(R.string.tc_rsv_persons_list),
                        customer2_id + "," + customer3_id);
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn,null,values);
                // 6
                values.clear();
                values.put(resources.getString(R.string.tc_rsv_year),
                        cal1.get(Calendar.YEAR));
                values.put(resources.getString(R.string.tc_rsv_month),
                        cal1.get(Calendar.MONTH));
                values.put(resources.getString(R.string.tc_rsv_day),
                        cal1.get(Calendar.DAY_OF_MONTH));
                values.put(resources.getString(R.string.tc_rsv_hour),
                        11);
                values.put(resources.getString(R.string.tc_rsv_minute),
                        45);
                values.put(resources.getString(R.string.tc_rsv_duration),
                        15);
                values.put(resources.getString(R.string.tc_rsv_state),
                        resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                values.put(resources.getString(R.string.tc_rsv_title),
                        resources.getString(R.string.text_Title) + (srvcTitleCnt++));
                values.put(resources.getString(R.string.tc_rsv_note),
                        resources.getString(R.string.test_appointment6_note));
                values.put(resources.getString(R.string.tc_rsv_emp_id),
                        employeeIds[1]);
                values.put(resources.getString(R.string.tc_rsv_grp_id),
                        cuGrpIdsSafe[1]);
                // An empty participant list is stored as empty text, not NULL.
                values.put(resources.getString(R.string.tc_rsv_persons_list),
                        "");
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn,null,values);
                // 7
                values.clear();
                values.put(resources.getString(R.string.tc_rsv_year),
                        cal1.get(Calendar.YEAR));
                values.put(resources.getString(R.string.tc_rsv_month),
                        cal1.get(Calendar.MONTH));
                values.put(resources.getString(R.string.tc_rsv_day),
                        cal1.get(Calendar.DAY_OF_MONTH));
                values.put(resources.getString(R.string.tc_rsv_hour),
                        12);
                values.put(resources.getString(R.string.tc_rsv_minute),
                        0);
                values.put(resources.getString(R.string.tc_rsv_duration),
                        30);
                values.put(resources.getString(R.string.tc_rsv_state),
                        resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                values.put(resources.getString(R.string.tc_rsv_title),
                        resources.getString(R.string.text_Title) + (srvcTitleCnt++));
                values.put(resources.getString(R.string.tc_rsv_note),
                        resources.getString(R.string.test_appointment7_note));
                values.put(resources.getString(R.string.tc_rsv_emp_id),
                        employeeIds[1]);
                values.put(resources.getString(R.string.tc_rsv_grp_id),
                        cuGrpIdsSafe[10]);
                values.put(resources.getString(R.string.tc_rsv_persons_list),
                        ""+customer2_id);
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn,null,values);
                // 8
                if (i2<2) {
                    // Appointments 8 and 9 go into the first two passes only, both for the third
                    // employee, at 10:30 and 10:45 with 15 minutes each.
                    values.clear();
                    values.put(resources.getString(R.string.tc_rsv_year),
                            cal1.get(Calendar.YEAR));
                    values.put(resources.getString(R.string.tc_rsv_month),
                            cal1.get(Calendar.MONTH));
                    values.put(resources.getString(R.string.tc_rsv_day),
                            cal1.get(Calendar.DAY_OF_MONTH));
                    values.put(resources.getString(R.string.tc_rsv_hour),
                            10);
                    values.put(resources.getString(R.string.tc_rsv_minute),
                            30);
                    values.put(resources.getString(R.string.tc_rsv_duration),
                            15);
                    values.put(resources.getString(R.string.tc_rsv_state),
                            resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                    values.put(resources.getString(R.string.tc_rsv_title),
                            resources.getString(R.string.text_Title) + (srvcTitleCnt++));
                    values.put(resources.getString(R.string.tc_rsv_note),
                            resources.getString(R.string.test_appointment8_note));
                    values.put(resources.getString(R.string.tc_rsv_emp_id),
                            employeeIds[2]);
                    values.put(resources.getString(R.string.tc_rsv_grp_id),
                            cuGrpIdsSafe[8]);
                    values.put(resources.getString(R.string.tc_rsv_persons_list),
                            "");
                    dbHlpr.getWritableDatabase()
                            .insertOrThrow(tn, null, values);
                    // 9
                    values.clear();
                    values.put(resources.getString(R.string.tc_rsv_year),
                            cal1.get(Calendar.YEAR));
                    values.put(resources.getString(R.string.tc_rsv_month),
                            cal1.get(Calendar.MONTH));
                    values.put(resources.getString(R.string.tc_rsv_day),
                            cal1.get(Calendar.DAY_OF_MONTH));
                    values.put(resources.getString(R.string.tc_rsv_hour),
                            10);
                    values.put(resources.getString(R.string.tc_rsv_minute),
                            45);
                    values.put(resources.getString(R.string.tc_rsv_duration),
                            15);
                    values.put(resources.getString(R.string.tc_rsv_state),
                            resources.getInteger(R.integer.APPOINTMENT_STATE_OK));
                    values.put(resources.getString(R.string.tc_rsv_title),
                            resources.getString(R.string.text_Title) + (srvcTitleCnt++));
                    values.put(resources.getString(R.string.tc_rsv_note),
                            resources.getString(R.string.test_appointment9_note));
                    values.put(resources.getString(R.string.tc_rsv_emp_id),
                            employeeIds[2]);
                    values.put(resources.getString(R.string.tc_rsv_grp_id),
                            cuGrpIdsSafe[5]);
                    values.put(resources.getString(R.string.tc_rsv_persons_list),
                            "");
                    dbHlpr.getWritableDatabase()
                            .insertOrThrow(tn, null, values);
                }
                // +1 day
                cal1.add(Calendar.DATE, 1);
            }
        }


        //===========================================
        // TODO Tasks
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.db_tbl_todotask);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_todotask_due_ts) +
                    " DATE DEFAULT -1," +
                    resources.getString(R.string.tc_todotask_rsv_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_todotask_subitem_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_todotask_subitem_type) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_todotask_done) +
                    " INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_todotask_done_ts) +
                    " DATE DEFAULT -1," +
                    resources.getString(R.string.tc_todotask_title) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_todotask_desc) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_todotask_progress) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_create_ts) +
                    " DATE DEFAULT -1," +
                    resources.getString(R.string.tc_rdb_id) +
                    " INTEGER DEFAULT -1, " +
                    resources.getString(R.string.tc_todotask_reminder_mode) +
                    " INTEGER DEFAULT -1 )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            } catch (Exception e) { }
            // Tasks start today at 07:00:00; milliseconds are left as they are.
            Calendar cal1 = Calendar.getInstance();
            cal1.set(Calendar.SECOND,0);
            cal1.set(Calendar.HOUR_OF_DAY,7);
            cal1.set(Calendar.MINUTE,0);
            // Five tasks 15 minutes apart: 07:00, 07:15, 07:30, 07:45 and 08:00, the one at 07:45
            // (i equal to 3) being done.
            for (int i=0; i<5; i++) {
                ContentValues values = new ContentValues();
                values.clear();
                // unique due timestamp for each task
                values.put(resources.getString(R.string.tc_todotask_due_ts),
                        cal1.getTimeInMillis());
                // the 4th task is marked as completed
                if (i==3)
                    values.put(resources.getString(R.string.tc_todotask_done),
                            1);
                else
                    values.put(resources.getString(R.string.tc_todotask_done),
                            0);
                // Titles number from 1, so a task word T gives T-1 to T-5.
                values.put(resources.getString(R.string.tc_todotask_title),
                        resources.getString(R.string.text_Task)+"-"+(i+1));
                // Inserts are not wrapped in a try, so a failure ends the method.
                dbHlpr.getWritableDatabase()
                        .insertOrThrow(tn,null,values);
                cal1.add(Calendar.MINUTE,15);
            }
        }


        //===========================================
        // HISTORY
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.db_tbl_history);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        }
        catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            // Only the table is created; no history rows are seeded, and amounts default to 0.0
            // while location columns default to -1.0.
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_hist_complete_ts) +
                    " DATE DEFAULT -1," +
                    resources.getString(R.string.tc_hist_title) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_td_due_ts) +
                    " DATE DEFAULT -1," +
                    resources.getString(R.string.tc_hist_rsv_grp_name) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_rsv_from_ts) +
                    " DATE DEFAULT -1," +
                    resources.getString(R.string.tc_hist_rsv_to_ts) +
                    " DATE DEFAULT -1," +
                    resources.getString(R.string.tc_hist_rsv_dur) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_desc) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_progress) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_closing_comment) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_rsv_participants_text) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_rsv_services_text) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_rsv_paymentTotal) +
                    "  REAL DEFAULT 0.0," +
                    resources.getString(R.string.tc_hist_rsv_paymentDiscount) +
                    "  REAL DEFAULT 0.0," +
                    resources.getString(R.string.tc_hist_rsv_paymentAdvance) +
                    "  REAL DEFAULT 0.0," +
                    resources.getString(R.string.tc_hist_rsv_paymentDeposit) +
                    "  REAL DEFAULT 0.0," +
                    resources.getString(R.string.tc_hist_rsv_paymentUnit) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_rsv_employee_text) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_rsv_resource_text) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hist_rsv_adults_cnt) +
                    " INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_hist_rsv_children_cnt) +
                    " INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_hist_rsv_loc_lat) +
                    " REAL DEFAULT -1.0," +
                    resources.getString(R.string.tc_hist_rsv_loc_lon) +
                    " REAL DEFAULT -1.0," +
                    resources.getString(R.string.tc_hist_rsv_id) +
                    " INTEGER DEFAULT 0 )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            }
            catch (Exception e) {
                e.toString();
            }
            ContentValues values = new ContentValues();
            Calendar cal1 = Calendar.getInstance();
        }
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.tbl_history_rsv_service);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        }
        catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            // Second history table, created empty with zero defaults for its id, amount and cost
            // columns.
            q = "CREATE TABLE " +
                    tn +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_hrs_hist_id) +
                    "  INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_hrs_srvc_id) +
                    "  INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_hrs_srvc_name) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_hrs_rsv_srvc_amount) +
                    " INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_hrs_rsv_srvc_cost) +
                    " REAL DEFAULT 0.0 )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            }
            catch (Exception e) {
                e.toString();
            }
        }
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.tbl_history_cu_rsv);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        }
        catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            // Third history table, created empty.
            q = "CREATE TABLE " +
                    tn +
                    "( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_hcur_hist_id) +
                    "  INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_hcur_cu_id) +
                    "  INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_hcur_cu_name) +
                    " TEXT DEFAULT '' )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            }
            catch (Exception e) {
                e.toString();
            }
        }


        //===========================================
        // REMINDERS
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.tbl_reminder);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        } catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            // Created empty here; no reminder rows are inserted by this method itself.
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_rmd_parent_id) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rmd_type) +
                    " INTEGER DEFAULT -1," +
                    resources.getString(R.string.tc_rmd_ts) +
                    " DATE DEFAULT 0," +
                    resources.getString(R.string.tc_rmd_lastfired_ts) +
                    " DATE DEFAULT 0 )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            } catch (Exception e) { }
            // rebuild reminder entries
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND,0);
            // Called only when the reminder table was just created, after the reservation and task
            // sections, so those tables already exist when it runs. The helper is passed while
            // open; this method closes it at the end.
            new ReminderScheduler().rebuildReminders(
                    context,
                    dbHlpr
            );
        }


        //===========================================
        // TIMELINE (CUSTOMER NOTES)
        //-------------------------------------------
        if (c!=null)
            c.close();
        tn = resources.getString(R.string.tbl_timeline);
        execOK = false;
        try {
            c = dbHlpr
                    .getWritableDatabase()
                    .query(
                            tn,
                            new String[] { "_id" },
                            "",
                            new String[] {},
                            "",
                            "",
                            "",
                            "1"
                    );
            execOK = true;
        }
        catch (Exception e) {
            execOK = false;
        }
        if (execOK==false) {
            q = "CREATE TABLE " +
                    tn +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    resources.getString(R.string.tc_tmln_parent_id) +
                    " INTEGER DEFAULT 0," +
                    resources.getString(R.string.tc_tmln_ts) +
                    " DATE DEFAULT 0," +
                    resources.getString(R.string.tc_tmln_title) +
                    " TEXT DEFAULT ''," +
                    resources.getString(R.string.tc_tmln_note) +
                    " TEXT DEFAULT '' )";
            try {
                dbHlpr.getWritableDatabase().execSQL(q);
            } catch (Exception e) {}
            // Eleven notes for the first sample user, stepping back in time; milliseconds are
            // cleared here, unlike the absence and task timestamps.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MILLISECOND,0);
            ContentValues values = new ContentValues();
            for (int i=0; i<11; i++) {
                // Each pass moves back one day and forward 12 hours, a net 12 hours back, with
                // minutes fixed at 15; started at 09:40, the first note is at 21:15 the previous
                // day and the second at 09:15 on that same previous day.
                cal.add(Calendar.DAY_OF_YEAR, -1);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 15);
                cal.add(Calendar.HOUR_OF_DAY,12);
                cal.set(Calendar.MILLISECOND,0);
                values.clear();
                // the parent ID is the first sample customer's ID
                values.put(
                        context.getString(R.string.tc_tmln_parent_id),
                        customer1_id
                );
                values.put(
                        context.getString(R.string.tc_tmln_ts),
                        cal.getTimeInMillis()
                );
                values.put(
                        context.getString(R.string.tc_tmln_title),
                        context.getString(R.string.text_Title)+"-"+i
                );
                StringBuilder sb = new StringBuilder();
                // Note i has the smaller of i+1 and 10 lines: i equal to 0 gives one line, and i
                // equal to 9 or 10 gives ten.
                for (int ii=0; ii<=i && ii<10; ii++) {
                    if (ii>0)
                        sb.append("\n");
                    // A newline is added before every line except the first, so the note has no
                    // trailing newline.
                    sb.append(context.getString(R.string.text_Description) + " text " + ii);
                }
                values.put(
                        context.getString(R.string.tc_tmln_note),
                        sb.toString()
                );
                dbHlpr
                        .getWritableDatabase()
                        .insertOrThrow(tn, null, values);
            }
        }


        //===============================
        // CLEANUP BEFORE EXIT
        //-------------------------------
        if (c != null) {
            // Last probe cursor first, then the shared helper. The method returns true whenever it
            // gets here; failures that are not swallowed surface as exceptions rather than as
            // false.
            c.close();
        }
        dbHlpr.close();
        return true;
    }

    /**
     * Instance form of saveConfigValue that uses the stored context: updates the value of an
     * existing row named name and inserts nothing when it is missing. A null val is stored as the
     * text null because of the "" + concatenation.
     */
    public void setConfigValue (String name, String val) {
        SQLiteOpenHelper dbHlpr = new DatabaseHelper2(context);
        ContentValues values = new ContentValues();
        String q = null;
        String[] qFields = null;
        qFields = new String[] { name };
        q = context.getString(R.string.tc_cfg_param_name) + " = ?";
        String table = context.getResources()
                .getString(R.string.db_tbl_config);
        values.clear();
        values.put(
                context
                        .getString(R.string.tc_cfg_param_value),
                "" + val);
        // The count of updated rows is discarded; 0 means no row had this name.
        dbHlpr
                .getWritableDatabase()
                .update(table, values, q, qFields);
        dbHlpr.close();
    }

}
