/*
 * Exports and imports rows of the config table as tagged text lines. buildConfigList scans every
 * row and keeps those whose parameter name is one of 33 keys read from resources. It writes each
 * kept row as one line holding an index and the base64-encoded name and value, set between tag
 * strings. importConfig decodes the name and value fields of one record into ContentValues and
 * hands them to updateConfig, which overwrites the row with that name. Table, column and tag
 * strings all come from resources, so export and import only match while those resources agree.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

public class ConfigRepository {

    /**
     * The list is empty if the query returns null, the table has no rows, or no row name is in
     * requiredTags. Skipped rows use up no index, so exported lines are numbered 0, 1, 2 without
     * gaps.
     */
    public static ArrayList<String> buildConfigList (Activity a, DatabaseHelper db) {

        ArrayList<String> result = new ArrayList<>();

        String table = a.getResources().getString(R.string.db_tbl_config);
        String regTag = a.getResources().getString(R.string.a0f);
        String[] columns = new String[]{"*"};

        SQLiteDatabase dbase1 = db.getWritableDatabase();
        Cursor cursor = dbase1.query(table, columns, null, null, null, null, null, null);

        // Serves both as the list position passed to add and as the index written into the line,
        // and advances only for exported rows.
        int row = 0;
        String configTag = a.getResources().getString(R.string.lt);
        String xconfigTag = a.getResources().getString(R.string.nlt);
        String fieldTag = a.getResources().getString(R.string.gt);
        String rowTag = a.getResources().getString(R.string.dr);
        String xrowTag = a.getResources().getString(R.string.ndr);

        // header, prepended only to the first exported row
        String resultRows_ = a.getResources().getString(R.string.ltt) + regTag + a.getResources().getString(R.string.nltt);

        // parameters included in the export
        String[] requiredTags = new String[] {
                a.getResources().getString(R.string.app_cfg_param_time_slot_size),      //0
                a.getResources().getString(R.string.app_cfg_param_show_from_hour),      //1
                a.getResources().getString(R.string.app_cfg_param_show_to_hour),        //2
                a.getResources().getString(R.string.app_cfg_param_sms_sign),            //3
                a.getResources().getString(R.string.appCfg_msgSimpleTemplate),          //4
                a.getResources().getString(R.string.appCfg_msgExtTemplate),             //5
                a.getResources().getString(R.string.appCfg_msgRmdTemplate),             //6
                a.getResources().getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate),//7
                a.getResources().getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate),  //8
                a.getResources().getString(R.string.appCfg_autoSmsOnRsvCreated),                 //9
                a.getResources().getString(R.string.appCfg_autoSmsOnRsvCancelled),               //10
                a.getResources().getString(R.string.appCfg_defaultRsvDur),                       //11
                a.getResources().getString(R.string.appCfg_defaultRsvRmd),                        //12
                a.getResources().getString(R.string.appCfg_defaultRsvSmsRmd),                     //13
                a.getResources().getString(R.string.appCfg_paymentUnits),                         //14
                a.getResources().getString(R.string.appCfg_webCal_coName),                        //15
                a.getResources().getString(R.string.appCfg_webCal_coDescr),                       //16
                a.getResources().getString(R.string.appCfg_webCal_coTel),                         //17
                a.getResources().getString(R.string.appCfg_webCal_coEma),                         //18
                a.getResources().getString(R.string.appCfg_webCal_coLocLat),                      //19
                a.getResources().getString(R.string.appCfg_webCal_coLocLng),                      //20
                a.getResources().getString(R.string.appCfg_webCal_subDir),                        //21
                a.getResources().getString(R.string.appCfg_webCal_pass),                          //22
                a.getResources().getString(R.string.appCfg_webCal_orderNo),                       //23
                a.getResources().getString(R.string.app_cfg_param_calendar_layout_type),          //24
                a.getResources().getString(R.string.app_cfg_param_view_days),                     //25
                a.getResources().getString(R.string.app_cfg_param_show_days),                     //26
                a.getResources().getString(R.string.app_cfg_param_keep_days),                     //27
                a.getResources().getString(R.string.app_cfg_param_use_as_label),                  //28
                a.getResources().getString(R.string.app_cfg_param_useGsm),                        //29
                a.getResources().getString(R.string.appCfg_alertPeriodMs),                        //30
                a.getResources().getString(R.string.appCfg_msg2employeeOnRsvActionTemplate),      //31
                a.getResources().getString(R.string.appCfg_autoSms2EmployeeOnRsvAction)           //32
        };

        // moveToFirst is false on an empty result, so the do-while body never runs and the empty
        // list is returned.
        if (cursor != null && cursor.moveToFirst()) {

            do {

                boolean stored=false;
                // A linear scan that stops at the first key equal to this row's name; the match is
                // exact and case-sensitive.
                for(int c=0; c<requiredTags.length && !stored; c++) {
                    if (cursor.getString(cursor.getColumnIndex(a.getResources().getString(R.string.tc_cfg_param_name)))
                            .equals(requiredTags[c]))
                        stored=true;
                }

                if(stored) {
                    // Writing R, G, L, N and X for rowTag, fieldTag, configTag, xconfigTag and
                    // xrowTag, the first kept row becomes header + R0G + L0G + b64(name) + N0G +
                    // L1G + b64(value) + N1G + X. Because of the leading "" +, a null column is
                    // encoded as the text "null".
                    result.add(row, resultRows_ + rowTag + row + fieldTag

                            // tc_cfg_param_name
                            + configTag + 0 + fieldTag
                            + BackupManager.base64Encode(""+cursor.getString(cursor.getColumnIndex(a.getResources().getString(R.string.tc_cfg_param_name))))
                            + xconfigTag + 0 + fieldTag

                            // tc_cfg_param_value
                            + configTag + 1 + fieldTag
                            + BackupManager.base64Encode(""+cursor.getString(cursor.getColumnIndex(a.getResources().getString(R.string.tc_cfg_param_value))))
                            + xconfigTag + 1 + fieldTag

                            + xrowTag);

                    resultRows_ = "";
                    row++;
                }

            } while (cursor.moveToNext());

        }
        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * takes individual contentvalues record to update a single configuration parameter
     * @param e is passed by the importConfig function. Specifies which field
     *          which value to modify in the configuration table of database
     */
    public static boolean updateConfig(ContentValues e, Activity a, DatabaseHelper db) {

        // Returns true whenever update returns. The affected-row count is not read, so a name that
        // matches no row changes nothing yet still reports true.
        boolean result = false;

        // The where argument is the name carried inside e itself. If e has no name, "" + turns it
        // into the text "null".
        String[] to = {""+e.getAsString(a.getResources().getString(R.string.tc_cfg_param_name))};

        String table = a.getResources().getString(R.string.db_tbl_config);
        String where = a.getResources().getString(R.string.tc_cfg_param_name)
                + " = ?";

        SQLiteDatabase dbase = db.getWritableDatabase();
        // e is also the set of new values, so the name column is rewritten with the same name.
        // Only the columns present in e change.
        dbase.update(table,
                e,
                where,
                to);
        result = true;

        return result;

    }

    /**
     * raw holds the fields of one exported record. An element starting with the 0 tag sets the
     * name and one starting with the 1 tag sets the value, with later elements overwriting earlier
     * ones; other elements, such as the row index, are ignored.
     */
    public static void importConfig(Activity a, DatabaseHelper db, String[] raw) {

        ContentValues cv = new ContentValues();

        String openTabTag = a.getResources().getString(R.string.lt);
        String closeTabTag = a.getResources().getString(R.string.gt);

        try {
            for(String s : raw) {

                if (s.startsWith(openTabTag + "0" + closeTabTag)) {
                    // The payload is everything after the first '>' character in the element,
                    // decoded from base64.
                    cv.put(a.getResources().getString(R.string.tc_cfg_param_name),
                            BackupManager.base64Decode(
                                    s.substring(s.indexOf(">")+1, s.length())
                            ));
                }
                else if (s.startsWith(openTabTag + "1" + closeTabTag)) {
                    cv.put(a.getResources().getString(R.string.tc_cfg_param_value),
                            BackupManager.base64Decode(
                                    s.substring(s.indexOf(">")+1, s.length())
                            ));
                }

            }
        }
        catch (Exception e) {cv = null;}


        if(cv != null) {
            updateConfig(cv, a, db);
        }

    }

}
