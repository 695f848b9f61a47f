/*
 * Reads user rows from the SQLite table named in string resources. getUserValues loads one user by
 * id through a DatabaseHelper2 it creates and then closes. getAllUserLabels uses the caller's
 * helper, leaves it open, and turns every user into one pipe-separated label, sorted by surname
 * then name.
 */
package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import gmin.app.reservations.hr3.free.R;

public class UserDao {

    /**
     * Copies one user's fields, except _id, into ContentValues keyed by the resource column names.
     * Group and phonebook ids go in as ints and the text columns as strings, which may be null.
     */
    public static ContentValues getUserValues(Context con, long user_id) {
        ContentValues csvValues = new ContentValues();

        SQLiteOpenHelper databaseHelper = new DatabaseHelper2(con);
        String tbl = con.getResources().getString(R.string.db_tbl_user);
        String[] columns = {
                "_id",
                con.getResources().getString(R.string.tc_user_group_id),
                con.getResources().getString(R.string.tc_user_phonebook_id),
                con.getResources().getString(R.string.tc_user_name),
                con.getResources().getString(R.string.tc_user_surname),
                con.getResources().getString(R.string.tc_user_tel_no),
                con.getResources().getString(R.string.tc_user_email),
                con.getResources().getString(R.string.tc_user_address),
                con.getResources().getString(R.string.tc_user_note)
        };

        String whereClause = "_id = ?";
        String[] whereArgs = {user_id + ""};

        Cursor cursor = databaseHelper.getReadableDatabase().query(
                tbl,
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                null,
                null
        );

        // moveToFirst is false when no row has that id, which sends control to the branch that
        // returns null.
        if (cursor != null && cursor.moveToFirst()) {
            csvValues.put(con.getResources().getString(R.string.tc_user_group_id),
                    cursor.getInt(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_user_group_id))));

            csvValues.put(con.getResources().getString(R.string.tc_user_phonebook_id),
                    cursor.getInt(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_user_phonebook_id))));

            csvValues.put(con.getResources().getString(R.string.tc_user_name),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_user_name))));

            csvValues.put(con.getResources().getString(R.string.tc_user_surname),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_user_surname))));

            csvValues.put(con.getResources().getString(R.string.tc_user_tel_no),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_user_tel_no))));

            csvValues.put(con.getResources().getString(R.string.tc_user_email),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_user_email))));

            csvValues.put(con.getResources().getString(R.string.tc_user_address),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_user_address))));

            csvValues.put(con.getResources().getString(R.string.tc_user_note),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_user_note))));
        } else {
            // Callers get null rather than an empty object for an unknown id, so they must check
            // before reading fields.
            csvValues = null;
        }

        if (cursor != null) {
            cursor.close();
        }
        // Only the helper created above is closed; the returned values stay usable afterwards.
        databaseHelper.close();

        return csvValues;
    }

    /**
     * Returns one label per user in the form id|surname|name|tel|groupId followed by one space,
     * e.g. "7|Smith|Ann|555|2 ". Returns null, not an empty array, when the table is empty, and
     * leaves the caller's helper open.
     */
    public static String[] getAllUserLabels(Context con, DatabaseHelper2 databaseHelper) {
        String tbl = con.getResources().getString(R.string.db_tbl_user);
        String[] columns = {
                con.getResources().getString(R.string.tc_user_name),
                con.getResources().getString(R.string.tc_user_surname),
                con.getResources().getString(R.string.tc_user_tel_no),
                con.getResources().getString(R.string.tc_user_name),
                con.getResources().getString(R.string.tc_user_surname)
        };

        // In SQLite, || concatenates strings, so rows are ordered by surname immediately followed
        // by name. The alias name_s exists only for the ORDER BY. If either part is NULL the
        // concatenation is NULL, and such rows sort first in ascending order.
        String sql = "select " +
                " _id," +
                con.getResources().getString(R.string.tc_user_group_id) + "," +
                con.getResources().getString(R.string.tc_user_name) + "," +
                con.getResources().getString(R.string.tc_user_surname) + "," +
                con.getResources().getString(R.string.tc_user_tel_no) + "," +
                "(" + con.getResources().getString(R.string.tc_user_surname) + "||" +
                con.getResources().getString(R.string.tc_user_name) + ")" +
                " as name_s from " + tbl +
                " order by name_s";

        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(
                sql,
                null
        );
        String[] names = null;

        if (cursor != null && cursor.moveToFirst()) {
            Long nameIdLn = new Long(0l);
            // The array is sized from getCount and each label is stored at the cursor position, so
            // index i holds the i-th row in sort order.
            names = new String[cursor.getCount()];
            do {
                names[cursor.getPosition()] =
                        cursor.getLong(cursor.getColumnIndex("_id")) + "|" +
                                cursor.getString(cursor.getColumnIndex(
                                        con.getResources()
                                                .getString(R.string.tc_user_surname))) + "|" +
                                cursor.getString(cursor.getColumnIndex(
                                        con.getResources()
                                                .getString(R.string.tc_user_name))) + "|" +
                                cursor.getString(cursor.getColumnIndex(
                                        con.getResources()
                                                .getString(R.string.tc_user_tel_no))) + "|" +
                                cursor.getString(cursor.getColumnIndex(
                                        con.getResources()
                                                .getString(R.string.tc_user_group_id))) +
                                " ";
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return names;
    }
}
