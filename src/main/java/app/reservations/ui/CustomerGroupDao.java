/*
 * Reads and writes the customer-group table, whose table and column names all come from string
 * resources. Query methods copy cursor rows into ContentValues, either returned alone or paired
 * with the row id in EmployeeRecord lists and in id-keyed maps built from listGroups.
 * buildGroupStrings turns each row into a tagged text record of base64-encoded fields, and
 * importGroup reads such fields back and inserts them through insertGroup. clearRdbIds and
 * deleteUnsynced both treat an rdb id of -1 as their marker value. Every method opens the helper's
 * writable database and closes any cursor it opens.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerGroupDao {
    /**
     * Holds 16 entries: index 0 is -1, and indexes 1 to 15 hold each value from 0 to 14 exactly
     * once, so no two indexes above 0 share a value.
     */
    public static int [] positionOrder = {
              -1
            , 6
            , 0
            , 11
            , 8
            , 4
            , 14
            , 13
            , 7
            , 3
            , 9
            , 1
            , 2
            , 5
            , 12
            , 10
    };
    // Reset the rdb id of every group to -1
    public static void clearRdbIds(Activity context, DatabaseHelper dh) {
        // The update below passes a null where clause, so SQLite changes every row in the table.
        // The count of changed rows is discarded, and an empty table is left as it is.
        String table_name = context.getResources().getString(R.string.db_tbl_cugrp);
        ContentValues value = new ContentValues();
        value.put(context.getResources().getString(R.string.tc_rdb_id), -1);
        SQLiteDatabase db = dh.getWritableDatabase();
        // Update all records using the given values
        db.update(table_name, value, null, null);
    }

    /**
     * Deletes every row and returns true when at least one row was removed.
     */
    public static boolean deleteGroups(Activity context, DatabaseHelper dh) {
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        SQLiteDatabase db = dh.getWritableDatabase();
        // Delete all records from the table
        if(db.delete(table, null, null) > 0)
            return true;
        else
            return false;
    }

    /**
     * Serializes every group into one string per row, in whatever order the cursor gives, since no
     * sort order is passed. Only ids are queried here, and each row's fields are then reread
     * through loadGroup, one extra query per group. Returns null rather than an empty list when
     * the table has no rows or no cursor comes back.
     */
    public static ArrayList<String> buildGroupStrings(Activity context, DatabaseHelper dh) {
        ArrayList<String> groups = new ArrayList<>();
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        // Database connection
        SQLiteDatabase db = dh.getWritableDatabase();
        String a2f = context.getResources().getString(R.string.a2f);
        String[] projection = {
                context.getString(R.string.tc_id)
        };
        Cursor c = db.query(
                table,  // The table to query
                projection, // The columns to return
                null,   // The columns for the WHERE clause
                null,   // The values for the WHERE clause
                null,   // don't group the rows
                null,   // don't filter by row groups
                null,   // The sort order
                null);  // no limit
        String lt = context.getResources().getString(R.string.lt);
        String nlt = context.getResources().getString(R.string.nlt);
        String gt = context.getResources().getString(R.string.gt);
        String dr = context.getResources().getString(R.string.dr);
        String ndr = context.getResources().getString(R.string.ndr);
        String source = context.getResources().getString(R.string.ltt) + a2f + context.getResources().getString(R.string.nltt);
        int ctr = 0;
        if (c != null && c.moveToFirst()) {
            do {
                // The cursor holds only the id column because of the projection above, so this is
                // the only column read from it directly.
                Long id = c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_id)));
                // Each record opens with dr, the row id and gt. For row id 7 whose encoded name is
                // N, the record so far reads dr + "7" + gt + lt + "0" + gt + N + nlt + "0" + gt,
                // and five more fields with indexes 1 to 5 follow before ndr closes it.
                source += dr + id + gt;
                // Load group values
                ContentValues value = loadGroup(id, context, dh);
                // The loaded values are wrapped with the id only so they can be read back through
                // getValues. The record itself is not kept.
                EmployeeRecord group = new EmployeeRecord(id, value);
                // Add separated data fields
                source += lt + 0 + gt + BackupManager.base64Encode("" +
                        group.getValues().getAsString(
                                context.getResources().getString(R.string.tc_cugrp_name)))
                        + nlt + 0 + gt;
                source += lt + 1 + gt + BackupManager.base64Encode("" +
                        group.getValues().getAsString(
                                context.getResources().getString(R.string.tc_cugrp_note)))
                        + nlt + 1 + gt;
                // Indexes 2 to 5 carry is_default, available, const id and list position.
                // importGroup maps the same indexes back to the same columns, so both methods must
                // change together.
                source += lt + 2 + gt + BackupManager.base64Encode("" +
                        group.getValues().getAsInteger(
                                context.getResources().getString(R.string.tc_cugrp_is_default)))
                        + nlt + 2 + gt;
                source += lt + 3 + gt + BackupManager.base64Encode("" +
                        group.getValues().getAsInteger(
                                context.getResources().getString(R.string.tc_cugrp_available)))
                        + nlt + 3 + gt;
                source += lt + 4 + gt + BackupManager.base64Encode("" +
                        group.getValues().getAsInteger(
                                context.getResources().getString(R.string.tc_cugrp_const_id)))
                        + nlt + 4 + gt;
                source += lt + 5 + gt + BackupManager.base64Encode("" +
                        group.getValues().getAsInteger(
                                context.getResources().getString(R.string.tc_grp_list_position)))
                        + nlt + 5 + gt;
                source += ndr;
                // Insert new value into list
                groups.add(ctr++, source);
                // Only the first record carries the header
                source = "";
            } while (c.moveToNext());
        }
        else
            groups = null;
        if (c != null)
            c.close();
        return groups;
    }

    /**
     * Returns the first row whose is_default column equals 1, or an empty ContentValues, never
     * null, when no row matches. Unlike loadGroup, it includes the row id under tc_id and leaves
     * out list position. No sort order is given, so if several rows are marked default, which one
     * comes first is not fixed.
     */
    public static ContentValues loadDefaultGroup(Context context, DatabaseHelper dh) {
        ContentValues value = new ContentValues();
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        // Database connection
        SQLiteDatabase db = dh.getWritableDatabase();
        // Projections
        String[] projection = {
            "*"
        };
        // Build sql query and its parameters
        String selectColumns = context.getResources().getString(R.string.tc_cugrp_is_default);
        selectColumns += " = ?";
        String[] searchedIds = {
                "1"
        };
        Cursor c = db.query(
                table,  // The table to query
                projection, // The columns to return
                selectColumns,   // The columns for the WHERE clause
                searchedIds,   // The values for the WHERE clause
                null,   // don't group the rows
                null,   // don't filter by row groups
                null,   // The sort order
                null);  // no limit
        // Only the first matching row is read. The cursor is closed below whether or not a row was
        // found.
        if (c != null && c.moveToFirst()) {
            // Create a new map of values,
            // where column names are the keys
            value.put(context.getResources().getString(R.string.tc_id), c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_id))));
            value.put(context.getResources().getString(R.string.tc_cugrp_name), c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_name))));
            value.put(context.getResources().getString(R.string.tc_cugrp_note), c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_note))));
            value.put(context.getResources().getString(R.string.tc_cugrp_is_default), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_is_default))));
            value.put(context.getResources().getString(R.string.tc_cugrp_available), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_available))));
            value.put(context.getResources().getString(R.string.tc_cugrp_const_id), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_const_id))));
        }
        if (c != null)
            c.close();
        return value;
    }

    /**
     * Maps a const id to a drawable by testing the fifteen SERVANT1 to SERVANT15 integer resources
     * in order, and the first equal one wins. An id that matches none of them falls back to
     * service1_selector, the same result as SERVANT1, so the two cases cannot be told apart from
     * the return value.
     */
    public static int getServantIcon(Context context, int iconId) {
        int return_res = R.drawable.service1_selector;
        // Determine servant icon based on constant id
        if(iconId == context.getResources().getInteger(R.integer.SERVANT1_CONST_ID))
            return_res = R.drawable.service1_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT2_CONST_ID))
            return_res = R.drawable.service2_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT3_CONST_ID))
            return_res = R.drawable.service3_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT4_CONST_ID))
            return_res = R.drawable.service4_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT5_CONST_ID))
            return_res = R.drawable.service5_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT6_CONST_ID))
            return_res = R.drawable.service6_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT7_CONST_ID))
            return_res = R.drawable.service7_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT8_CONST_ID))
            return_res = R.drawable.service8_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT9_CONST_ID))
            return_res = R.drawable.service9_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT10_CONST_ID))
            return_res = R.drawable.service10_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT11_CONST_ID))
            return_res = R.drawable.service11_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT12_CONST_ID))
            return_res = R.drawable.service12_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT13_CONST_ID))
            return_res = R.drawable.service13_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT14_CONST_ID))
            return_res = R.drawable.service14_selector;
        else if(iconId == context.getResources().getInteger(R.integer.SERVANT15_CONST_ID))
            return_res = R.drawable.service15_selector;
        return return_res;
    }

    /**
     * Builds a map from row id to drawable, passing each group's const id through getServantIcon.
     * listGroups returns an empty list rather than null, so an empty table gives an empty map.
     */
    public static HashMap<Long, Integer> mapIconsById (Context context, DatabaseHelper dh) {
        HashMap<Long, Integer> return_map = new HashMap<>();
        ArrayList<EmployeeRecord> grps = listGroups(context, dh);
        for (EmployeeRecord er : grps) {
            return_map.put(er.getId(), new Integer(getServantIcon(context,
                    er.getValues().getAsInteger(context.getResources().getString(R.string.tc_cugrp_const_id)))));
        }
        return return_map;
    }

    /**
     * Maps each row id to its group name, taken from the rows listGroups returns. An empty table
     * gives an empty map.
     */
    public static HashMap<Long, String> mapNamesById (Context context, DatabaseHelper dh) {
        HashMap<Long, String> return_map = new HashMap<>();
        ArrayList<EmployeeRecord> grps = listGroups(context, dh);
        for (EmployeeRecord er : grps) {
            return_map.put(er.getId(), er.getValues().getAsString(context.getResources().getString(R.string.tc_cugrp_name)));
        }
        return return_map;
    }

    /**
     * Looks up one row by id and returns its six data columns, without the id itself, or null when
     * no row has that id. buildGroupStrings relies on this for every field it writes.
     */
    public static ContentValues loadGroup(long id, Context context, DatabaseHelper dh) {
        ContentValues value = null;
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        // Database connection
        SQLiteDatabase db = dh.getWritableDatabase();
        // Projections
        String[] projection = {
                "*"
        };
        // Build sql query and its parameters
        String selectColumns = context.getResources().getString(R.string.tc_id);
        selectColumns += " = ?";
        String[] searchedIds = {
                "" + id
        };
        Cursor c = db.query(
                table,  // The table to query
                projection, // The columns to return
                selectColumns,   // The columns for the WHERE clause
                searchedIds,   // The values for the WHERE clause
                null,   // don't group the rows
                null,   // don't filter by row groups
                null,   // The sort order
                null);  // no limit
        // value stays null until a row is found, and that null is how a missing id reaches the
        // caller.
        if (c != null && c.moveToFirst()) {
            // Create a new map of values,
            // where column names are the keys
            value = new ContentValues();
            value.put(context.getResources().getString(R.string.tc_cugrp_name), c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_name))));
            value.put(context.getResources().getString(R.string.tc_cugrp_note), c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_note))));
            value.put(context.getResources().getString(R.string.tc_cugrp_is_default), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_is_default))));
            value.put(context.getResources().getString(R.string.tc_cugrp_available), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_available))));
            value.put(context.getResources().getString(R.string.tc_cugrp_const_id), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_const_id))));
            value.put(context.getResources().getString(R.string.tc_grp_list_position), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_grp_list_position))));
        }
        if (c != null)
            c.close();
        return value;
    }

    /**
     * Returns every group with name, note, is_default, available and const id. List position is
     * the first sort key but is not copied into the values. Returns null rather than an empty list
     * when the table is empty or no cursor comes back, unlike listGroups.
     */
    public static ArrayList<EmployeeRecord> listAllGroups(Activity context, DatabaseHelper dh) {
        ArrayList<EmployeeRecord> groups = new ArrayList<>();
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        // Database connection
        SQLiteDatabase db = dh.getWritableDatabase();
        // Projections
        String[] projection = {
                "*"
        };
        // How you want the results sorted in the resulting Cursor
        String sortOrder = context.getResources().getString(R.string.tc_grp_list_position);
        sortOrder += "," + context.getResources().getString(R.string.tc_cugrp_const_id);
        sortOrder += "," + context.getResources().getString(R.string.tc_cugrp_name);
        // COLLATE NOCASE binds only to the last term, so names compare without regard to case
        // while list position and const id sort normally. For example, two rows with equal
        // position and const id named a and B come out a then B, where binary order would give B
        // then a.
        sortOrder += " COLLATE NOCASE";
        Cursor c = db.query(
                table,  // The table to query
                projection, // The columns to return
                null,   // The columns for the WHERE clause
                null,   // The values for the WHERE clause
                null,   // don't group the rows
                null,   // don't filter by row groups
                sortOrder,   // The sort order
                null);  // no limit
        if (c != null && c.moveToFirst()) {
            int ctr = 0;
            do {
                // Create a new map of values,
                // where column names are the keys
                Long id = c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_id)));
                ContentValues value = new ContentValues();
                value.put(context.getResources().getString(R.string.tc_cugrp_name), c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_name))));
                value.put(context.getResources().getString(R.string.tc_cugrp_note), c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_note))));
                value.put(context.getResources().getString(R.string.tc_cugrp_is_default), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_is_default))));
                value.put(context.getResources().getString(R.string.tc_cugrp_available), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_available))));
                value.put(context.getResources().getString(R.string.tc_cugrp_const_id), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_const_id))));
                // Add data
                EmployeeRecord er = new EmployeeRecord(id, value);
                // Insert new value into list
                groups.add(ctr++, er);
            } while (c.moveToNext());
        }
        else
            groups = null;
        if (c != null)
            c.close();
        return groups;
    }

    /**
     * Reads only id, name, const id, available and list position, so note and is_default are
     * absent from the returned values. Sorts the same way as listAllGroups, and returns an empty
     * list, never null, when there are no rows; the two map builders depend on that.
     */
    public static ArrayList<EmployeeRecord> listGroups(Context context, DatabaseHelper dh) {
        ArrayList<EmployeeRecord> groups = new ArrayList<>();
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        // Database connection
        SQLiteDatabase db = dh.getWritableDatabase();
        // Projections
        String[] projection = {
                context.getString(R.string.tc_id),
                context.getString(R.string.tc_cugrp_name),
                context.getString(R.string.tc_cugrp_const_id),
                context.getString(R.string.tc_cugrp_available),
                context.getString(R.string.tc_grp_list_position)
        };
        // How you want the results sorted in the resulting Cursor
        String sortOrder = context.getResources().getString(R.string.tc_grp_list_position);
        sortOrder += "," + context.getResources().getString(R.string.tc_cugrp_const_id);
        sortOrder += "," + context.getResources().getString(R.string.tc_cugrp_name);
        sortOrder += " COLLATE NOCASE";
        Cursor c = db.query(
                table,  // The table to query
                projection, // The columns to return
                null,   // The columns for the WHERE clause
                null,   // The values for the WHERE clause
                null,   // don't group the rows
                null,   // don't filter by row groups
                sortOrder,   // The sort order
                null);  // no limit
        if (c != null && c.moveToFirst()) {
            int ctr = 0;
            do {
                // Create a new map of values,
                // where column names are the keys
                Long id = c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_id)));
                ContentValues value = new ContentValues();
                value.put(context.getResources().getString(R.string.tc_cugrp_name), c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_name))));
                value.put(context.getResources().getString(R.string.tc_cugrp_const_id), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_const_id))));
                value.put(context.getResources().getString(R.string.tc_cugrp_available), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_available))));
                value.put(context.getResources().getString(R.string.tc_grp_list_position), c.getInt(c.getColumnIndex(context.getResources().getString(R.string.tc_grp_list_position))));
                // Add data
                EmployeeRecord er = new EmployeeRecord(id, value);
                // Insert new value into list
                groups.add(ctr++, er);
            } while (c.moveToNext());
        }
        if (c != null)
            c.close();
        return groups;
    }

    /**
     * insertOrThrow returns the new row id. When the insert fails, for example on a broken
     * constraint, it throws SQLException instead of returning -1.
     */
    public static long insertGroup(ContentValues value, Activity context, DatabaseHelper dh) {
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        SQLiteDatabase db = dh.getWritableDatabase();
        return db.insertOrThrow(table, null, value);
    }

    /**
     * Parses the fields of one serialized record, as produced by buildGroupStrings, and inserts
     * them as a new row under the given id. Each field is matched by its lt, index, gt prefix, and
     * its value is taken from after the first > character. Fields with no known prefix are
     * skipped, and a repeated index overwrites the earlier value.
     */
    public static void importGroup(Activity context, DatabaseHelper dh, long group_id, String[] fields, boolean overwrite_cb_checked) {
        ContentValues data = new ContentValues();
        data.clear();
        String field_extract = "";
        String lt = context.getResources().getString(R.string.lt);
        String gt = context.getResources().getString(R.string.gt);
        try {
            // Set group id
            data.put(context.getResources().getString(R.string.tc_id), group_id);
            for (String s : fields) {
                if (s.startsWith(lt + 0 + gt)) {
                    field_extract = s.substring(s.indexOf(">") + 1, s.length());
                    data.put(context.getResources().getString(R.string.tc_cugrp_name), BackupManager.base64Decode(field_extract));
                } else if (s.startsWith(lt + 1 + gt)) {
                    field_extract = s.substring(s.indexOf(">") + 1, s.length());
                    data.put(context.getResources().getString(R.string.tc_cugrp_note), BackupManager.base64Decode(field_extract));
                } else if (s.startsWith(lt + 2 + gt)) {
                    field_extract = s.substring(s.indexOf(">") + 1, s.length());
                    // new Integer throws NumberFormatException on text that is not a number. The
                    // catch below turns that into dropping the whole record.
                    data.put(context.getResources().getString(R.string.tc_cugrp_is_default), new Integer(BackupManager.base64Decode(field_extract)));
                } else if (s.startsWith(lt + 3 + gt)) {
                    field_extract = s.substring(s.indexOf(">") + 1, s.length());
                    data.put(context.getResources().getString(R.string.tc_cugrp_available), new Integer(BackupManager.base64Decode(field_extract)));
                } else if (s.startsWith(lt + 4 + gt)) {
                    field_extract = s.substring(s.indexOf(">") + 1, s.length());
                    data.put(context.getResources().getString(R.string.tc_cugrp_const_id), new Integer(BackupManager.base64Decode(field_extract)));
                } else if (s.startsWith(lt + 5 + gt)) {
                    field_extract = s.substring(s.indexOf(">") + 1, s.length());
                    data.put(context.getResources().getString(R.string.tc_grp_list_position), new Integer(BackupManager.base64Decode(field_extract)));
                }
            }
        } catch (Exception ex) {
            // Setting data to null is what stops the insert, and the exception is not reported. An
            // exception from insertGroup itself happens outside this try, so it is thrown to the
            // caller.
            data = null;
        }
        // Insert the parsed group
        if(data != null) {
            insertGroup(data, context, dh);
        }
    }

    /**
     * Removes every row whose rdb id column is -1. clearRdbIds sets that value on all rows, so
     * calling this right after it empties the table.
     */
    public static void deleteUnsynced(Activity context, DatabaseHelper dh) {
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        String rdb_id = context.getResources().getString(R.string.tc_rdb_id);
        String whereClause = context.getResources().getString(R.string.tc_rdb_id);
        whereClause += " = ?";
        String [] whereArgs = {"-1"};
        SQLiteDatabase db = dh.getWritableDatabase();
        // Delete records matching the where clause
        db.delete(table, whereClause, whereArgs);
    }

    /**
     * Runs two separate updates without a transaction. First is_default becomes 0 on every row,
     * then the row with this _id gets is_default 1 and available 1. If no row has that id, the
     * second update changes nothing and the table ends with no default. The where clause names the
     * _id column directly instead of using the tc_id resource.
     */
    public static void setDefaultGroup(Context context, DatabaseHelper dh, long default_id) {
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        String whereClause = "_id = ?";
        String [] whereArgs = {default_id+""};
        // Database connection
        SQLiteDatabase db = dh.getWritableDatabase();
        // Unset all defaults
        ContentValues value = new ContentValues();
        value.put(context.getResources().getString(R.string.tc_cugrp_is_default), 0);
        // A null where clause resets is_default on every row, including the row that is set again
        // just below.
        db.update( table, value, null, null);
        // Set the selected default group/user
        value.clear();
        value.put(context.getResources().getString(R.string.tc_cugrp_is_default), 1); // TRUE
        value.put(context.getResources().getString(R.string.tc_cugrp_available), 1); // TRUE
        // Setting available together with is_default means the chosen default group is also
        // available after this call.
        db.update( table, value, whereClause, whereArgs);
    }

    /**
     * Applies data to the row with this _id. It returns true whether or not any row matched,
     * because the count returned by update is not checked.
     */
    public static boolean updateGroup(long id, ContentValues data, Activity context, DatabaseHelper dh) {
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        String whereClause = "_id = ?";
        String [] whereArgs = {id+""};
        // Database connection
        SQLiteDatabase db = dh.getWritableDatabase();
        db.update( table, data, whereClause, whereArgs);
        return true;
    }

}
