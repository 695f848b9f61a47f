/*
 * Reads group rows from the SQLite table whose table and column names come from string resources.
 * Each method creates its own DatabaseHelper2, runs one query, then closes the cursor and the
 * helper before returning, so no database state is kept between calls.
 */
package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import gmin.app.reservations.hr3.free.R;

public class GroupDao {

    /**
     * Returns the _id of the first row whose default-flag column matches "1", or -1 when no such
     * row exists. No sort order is given, so if several rows carry the flag, the one the cursor
     * yields first is returned.
     */
    public static long getDefaultGroupId(Context con) {
        SQLiteOpenHelper databaseHelper = new DatabaseHelper2(con);

        String group_table_name = con.getResources().getString(R.string.db_tbl_cugrp);
        String group_is_default_column_name = con.getResources()
                .getString(R.string.tc_cugrp_is_default);
        String[] cursorColumns = {
                "_id",
                con.getResources().getString(R.string.tc_cugrp_is_default),
                con.getResources().getString(R.string.tc_cugrp_const_id)
        };
        // The placeholder is filled from selectionArgs with "1", so the flag value is bound rather
        // than concatenated into the SQL.
        String selections = con.getResources().getString(R.string.tc_cugrp_is_default) + " = ?";
        String group_is_default = "1";
        String[] selectionArgs = {
                group_is_default
        };

        Cursor cursor = databaseHelper.getReadableDatabase().query(
                group_table_name,
                cursorColumns,
                selections,                                           // The columns for the WHERE clause
                selectionArgs,                                            // The values for the WHERE clause
                null,                                            // don't group the rows
                null,                                             // don't filter by row groups
                null,                                             // The sort order
                null
        );

        long group_id = -1l;

        // moveToFirst returns false on an empty result, which leaves group_id at -1.
        if (cursor != null && cursor.moveToFirst()) {
            group_id = cursor.getInt(cursor.getColumnIndex("_id"));
        }

        if (cursor != null) {
            cursor.close();
        }
        databaseHelper.close();

        return group_id;
    }

    /**
     * Copies one group row into a ContentValues keyed by the same resource column names, so
     * callers read it back with those names. When no row has that id, the returned object is empty
     * rather than null, so callers must test for the keys they need.
     */
    public static ContentValues getGroupValues(Context con, long group_id) {
        ContentValues groupData = new ContentValues();

        SQLiteOpenHelper databaseHelper = new DatabaseHelper2(con);
        String tbl = con.getResources().getString(R.string.db_tbl_cugrp);
        String[] columns = {"_id",
                con.getResources().getString(R.string.tc_cugrp_const_id),
                con.getResources().getString(R.string.tc_cugrp_name),
                con.getResources().getString(R.string.tc_cugrp_is_default),
                con.getResources().getString(R.string.tc_cugrp_note)};
        String whereClause = "_id = ?";
        String[] whereArgs = {group_id + ""};

        Cursor cursor = databaseHelper.getReadableDatabase().query(tbl, columns,
                whereClause, whereArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            groupData.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
            groupData.put(con.getResources().getString(R.string.tc_cugrp_const_id),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_cugrp_const_id))));
            groupData.put(con.getResources().getString(R.string.tc_cugrp_name),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_cugrp_name))));
            // The default flag is read with getString, so callers get its text form, e.g. "1", not
            // a number.
            groupData.put(con.getResources().getString(R.string.tc_cugrp_is_default),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_cugrp_is_default))));
            groupData.put(con.getResources().getString(R.string.tc_cugrp_note),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_cugrp_note))));
        }

        if (cursor != null) {
            cursor.close();
        }
        // Closing the helper here means only the ContentValues outlives the call.
        databaseHelper.close();

        return groupData;
    }
}
