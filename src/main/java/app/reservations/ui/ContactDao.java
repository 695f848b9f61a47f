/*
 * Reads and writes the user table through DatabaseHelper2, with every table and column name looked
 * up from the context's resources on each call, so the methods share no state beyond the database.
 * Single-row reads (getUserValues, getUserSummary) feed flag computation, name formatting and
 * export, while the list queries build EmployeeRecord lists sorted by surname, then name.
 * exportUsers turns each row into one marked-up string whose eight fields are numbered 0 to 7 and
 * passed through BackupManager.base64Encode. importUser parses the same numbered blocks back,
 * reconciles the phonebook id through PhonebookMatcher, then inserts the row. Several reads return
 * null rather than an empty list when nothing matches, so callers must check.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

/**
 * Every member is static. Callers pass a Context or Activity only for resource lookups, and the
 * DatabaseHelper2 whose writable database serves both reads and writes.
 */
public class ContactDao {

    /**
     * Builds a bit mask from one user's contact fields: bit 0 is set when the telephone number is
     * non-empty, and bit 1 when the email is non-empty. For example, a user with both fields gets
     * 0x03, a user with only an email gets 0x02, and a user with neither gets 0.
     */
    public static int getContactFlags(long userId, Context context, DatabaseHelper2 dbHelper) {
        int flags = 0;

        // A negative id returns 0 at once, without querying the database.
        if (userId < 0) {
            return flags;
        }

        ContentValues oldUser = getUserValues(userId, context, dbHelper);

        // getUserValues returns null when no row has this id, so a missing user also yields 0.
        if (oldUser == null || oldUser.size() == 0) {
            return flags;
        }

        if (!oldUser.getAsString(context.getResources().getString(R.string.tc_user_tel_no)).isEmpty()) {
            flags = flags | 0x01;
        }

        if (!oldUser.getAsString(context.getResources().getString(R.string.tc_user_email)).isEmpty()) {
            // Shift binds tighter than OR, so this is flags | 2, which sets the second bit.
            flags = flags | 0x01 << 1;
        }

        return flags;
    }

    /**
     * Sets the rdb id column to -1 on every row of the user table, because the null where clause
     * and arguments match all rows.
     */
    public static void resetRdbIds(Activity activity, DatabaseHelper2 dbHelper) {
        String tableUser = activity.getResources().getString(R.string.db_tbl_user);
        ContentValues order = new ContentValues();
        order.put(activity.getResources().getString(R.string.tc_rdb_id), -1);

        dbHelper.getWritableDatabase().update(tableUser, order, null, null);
    }

    /**
     * Deletes only the rows whose rdb id is still -1. Straight after resetRdbIds, that is every
     * row, so the order of these two calls decides which rows survive.
     */
    public static void deleteRdbOnly(Activity activity, DatabaseHelper2 dbHelper) {
        String table = activity.getResources().getString(R.string.db_tbl_user);
        String rdbKey = activity.getResources().getString(R.string.tc_rdb_id);
        String whereClause = activity.getResources().getString(R.string.tc_rdb_id) + " = ?";
        String[] whereArgs = new String[1];
        // The -1 is bound as a string selection argument rather than written into the SQL text.
        whereArgs[0] = "-1";

        dbHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Removes every user row, since the where clause is null. SQLiteDatabase.delete returns the
     * number of rows removed, so even an empty table (count 0) gives true.
     */
    public static boolean deleteAllUsers(Activity activity, DatabaseHelper2 dbHelper) {
        //delete all users
        String userTable = activity.getResources().getString(R.string.db_tbl_user);
        int usersDeleted;
        boolean ret = false;

        usersDeleted = dbHelper.getWritableDatabase().delete(userTable,   //table
                null,                                                              //where
                null);                                                             //args

        if(usersDeleted >= 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * Produces one string per user. The first query fetches only ids, and each id is then re-read
     * in full through getUserValues and wrapped in an EmployeeRecord. Each string holds drXml, the
     * id and gtXml, then fields 0 to 7 (group id, phonebook id, surname, name, telephone, email,
     * address, note), each between ltXml+n+gtXml and nltXml+n+gtXml, and finally ndrXml.
     */
    public static ArrayList<String> exportUsers(Activity activity, DatabaseHelper2 dbHelper) {
        Cursor cursor;
        ArrayList<String> data = new ArrayList<String>();

        //load all users
        String userTable = activity.getResources().getString(R.string.db_tbl_user);
        // The header text from resource a3f ends up wrapped between the ltt and nltt resources in
        // hat1Xml.
        String xmlHeader = activity.getResources().getString(R.string.a3f);
        String keyX = activity.getResources().getString(R.string.tc_id);
        String[] userColumns = new String[1];
        userColumns[0] = keyX;
        // With no orderBy, records come out in whatever order the database returns them.
        String userOrderBy = null;

        cursor = dbHelper.getWritableDatabase().query(userTable,   //table
                userColumns,
                null,       //selection
                null,    //selectionArgs
                null,       //groupBy,
                null,       //having,
                userOrderBy,       //orderBy,
                null);

        String ltXml = activity.getResources().getString(R.string.lt);
        String nltXml = activity.getResources().getString(R.string.nlt);
        String gtXml = activity.getResources().getString(R.string.gt);
        String drXml = activity.getResources().getString(R.string.dr);
        String ndrXml = activity.getResources().getString(R.string.ndr);
        // This prefix is prepended only to the first record; the loop clears it after that record,
        // so only list element 0 carries the header.
        String hat1Xml = activity.getResources().getString(R.string.ltt) + xmlHeader + activity.getResources().getString(R.string.nltt);

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                Long userId = cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_id)));
                String xmlData = hat1Xml;

                //recreate user
                xmlData += drXml + userId + gtXml;

                // This is one extra query per user, because the first query fetched only the id
                // column.
                ContentValues oldValues = getUserValues(userId, activity, dbHelper);
                EmployeeRecord user = new EmployeeRecord(userId, oldValues);

                // Each value is turned into a string with + "" before encoding. For example, group
                // id 5 becomes "5", and a null column value becomes the text "null". The result is
                // then wrapped between ltXml+"0"+gtXml and nltXml+"0"+gtXml.
                xmlData += ltXml + 0 + gtXml + BackupManager.base64Encode(user.getValues().getAsLong(activity.getResources().getString(R.string.tc_user_group_id)) + "") + nltXml + 0 + gtXml;
                xmlData += ltXml + 1 + gtXml + BackupManager.base64Encode(user.getValues().getAsInteger(activity.getResources().getString(R.string.tc_user_phonebook_id)) + "") + nltXml + 1 + gtXml;
                xmlData += ltXml + 2 + gtXml + BackupManager.base64Encode(user.getValues().getAsString(activity.getResources().getString(R.string.tc_user_surname)) + "") + nltXml + 2 + gtXml;
                xmlData += ltXml + 3 + gtXml + BackupManager.base64Encode(user.getValues().getAsString(activity.getResources().getString(R.string.tc_user_name)) + "") + nltXml + 3 + gtXml;
                xmlData += ltXml + 4 + gtXml + BackupManager.base64Encode(user.getValues().getAsString(activity.getResources().getString(R.string.tc_user_tel_no)) + "") + nltXml + 4 + gtXml;
                xmlData += ltXml + 5 + gtXml + BackupManager.base64Encode(user.getValues().getAsString(activity.getResources().getString(R.string.tc_user_email)) + "") + nltXml + 5 + gtXml;
                xmlData += ltXml + 6 + gtXml + BackupManager.base64Encode(user.getValues().getAsString(activity.getResources().getString(R.string.tc_user_address)) + "") + nltXml + 6 + gtXml;
                xmlData += ltXml + 7 + gtXml + BackupManager.base64Encode(user.getValues().getAsString(activity.getResources().getString(R.string.tc_user_note)) + "") + nltXml + 7 + gtXml;

                xmlData += ndrXml;

                // i always equals the current size here, so add(i, ...) appends.
                data.add(i, xmlData);

                i++;
                //the header only precedes the first record
                hat1Xml = "";
            } while (cursor.moveToNext());
        }
        else {
            // A null cursor or an empty table yields null instead of an empty list.
            data = null;
        }

        if (cursor != null) {
            cursor.close();
        }

        return data;
    }

    /**
     * Collects the phonebook id of every user whose phonebook id is greater than 0. The array is
     * sized from the cursor's row count, and an empty array (not null) is returned when no row
     * qualifies.
     */
    public static int[] getPhonebookIds(Activity activity, DatabaseHelper2 dbHelper) {
        Cursor cursor;
        int[] ids = new int[0];
        ArrayList<String> data = new ArrayList<String>();

        //load all users
        String userTable = activity.getResources().getString(R.string.db_tbl_user);
        String[] userColumns = new String[2];
        userColumns[0] = activity.getResources().getString(R.string.tc_id);
        userColumns[1] = activity.getResources().getString(R.string.tc_user_phonebook_id);
        // The threshold 0 is passed as a bound argument, so rows with 0 or negative phonebook ids
        // are excluded.
        String whereClause = activity.getResources().getString(R.string.tc_user_phonebook_id) + " > ?";
        String userOrderBy = null;
        String[] args = new String[1];
        args[0] = "0";

        cursor = dbHelper.getWritableDatabase().query(userTable,   //table
                userColumns,
                whereClause,       //selection
                args,    //selectionArgs
                null,       //groupBy,
                null,       //having,
                userOrderBy,       //orderBy,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            ids = new int[cursor.getCount()];
            int i = 0;
            do {
                Long userId = cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_id)));

                ids[i] = cursor.getInt(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_phonebook_id)));

                i++;
                if (i > ids.length) {
                    break;
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return ids;
    }

    /**
     * Loads every column of the row with this id, but copies only eight fields into the result:
     * group id as Long, phonebook id as Integer, and surname, name, telephone, email, address and
     * note as strings. The id itself is not included. Returns null when no row matches.
     */
    public static ContentValues getUserValues(long userId, Context context, DatabaseHelper2 dbHelper) {

        ContentValues user = new ContentValues();

        String table = context.getResources().getString(R.string.db_tbl_user);
        String[] columns = new String[1];
        columns[0] = "*";
        String whereClause = context.getResources().getString(R.string.tc_id) + " = ?";
        String[] whereArgs = new String[1];
        // The id is bound as a string argument to the "= ?" placeholder.
        whereArgs[0] = userId + "";

        Cursor cursor = dbHelper.getWritableDatabase().query(table, columns, whereClause, whereArgs, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Only the row under the cursor after moveToFirst is read, so if several rows shared
            // an id, the rest would be ignored.
            user.put(context.getResources().getString(R.string.tc_user_group_id), new Long(cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_group_id)))));
            user.put(context.getResources().getString(R.string.tc_user_phonebook_id), new Integer(cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_phonebook_id)))));
            user.put(context.getResources().getString(R.string.tc_user_surname), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_surname))));
            user.put(context.getResources().getString(R.string.tc_user_name), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_name))));
            user.put(context.getResources().getString(R.string.tc_user_tel_no), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_tel_no))));
            user.put(context.getResources().getString(R.string.tc_user_email), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_email))));
            user.put(context.getResources().getString(R.string.tc_user_address), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_address))));
            user.put(context.getResources().getString(R.string.tc_user_note), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_note))));
        }
        else {
            user = null;
        }

        if (cursor != null)
            cursor.close();

        return user;

    }

    /**
     * A lighter form of getUserValues that fetches just group id, surname and name. formatUserName
     * uses it to build display names. Returns null when the id has no row.
     */
    public static ContentValues getUserSummary(long userId, Context context, DatabaseHelper2 dbHelper) {

        ContentValues user = new ContentValues();

        String table = context.getResources().getString(R.string.db_tbl_user);
        final int columnsCount = 3;
        String[] columns = new String[columnsCount];
        columns[0] = context.getResources().getString(R.string.tc_user_group_id);
        columns[1] = context.getResources().getString(R.string.tc_user_surname);
        columns[2] = context.getResources().getString(R.string.tc_user_name);
        String whereClause = context.getResources().getString(R.string.tc_id) + " = ?";
        String[] whereArgs = new String[1];
        whereArgs[0] = userId + "";

        Cursor cursor = dbHelper.getWritableDatabase().query(table, columns, whereClause, whereArgs, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            user.put(context.getResources().getString(R.string.tc_user_group_id), new Long(cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_group_id)))));
            user.put(context.getResources().getString(R.string.tc_user_surname), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_surname))));
            user.put(context.getResources().getString(R.string.tc_user_name), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_name))));
        }
        else {
            user = null;
        }

        if (cursor != null)
            cursor.close();

        return user;

    }

    /**
     * Loads every user with all eight fields copied into an EmployeeRecord alongside its id.
     * Returns null when the table is empty.
     */
    public static ArrayList<EmployeeRecord> getAllUsers(int dataRange, Activity activity, DatabaseHelper2 dbHelper) {
        Cursor cursor;
        ArrayList<EmployeeRecord> users = new ArrayList<EmployeeRecord>();

        //load all users
        String userTable = activity.getResources().getString(R.string.db_tbl_user);
        String[] userColumns = new String[1];
        userColumns[0] = "*";

        // COLLATE NOCASE applies only to the name term of this ORDER BY, so surnames sort with the
        // column's default collation and names within a surname sort without regard to case.
        String userOrderBy = activity.getResources().getString(R.string.tc_user_surname) + "," + activity.getResources().getString(R.string.tc_user_name) + " COLLATE NOCASE";

        cursor = dbHelper.getWritableDatabase().query(userTable,   //table
                userColumns,
                null,       //selection
                null,    //selectionArgs
                null,       //groupBy,
                null,       //having,
                userOrderBy,       //orderBy,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                // The id is read separately and given to the EmployeeRecord constructor rather
                // than stored in the values.
                Long userId = cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_id)));
                ContentValues data = new ContentValues();


                data.put(activity.getResources().getString(R.string.tc_user_group_id),  new Long(cursor.getLong  (cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_group_id      )))));
                data.put(activity.getResources().getString(R.string.tc_user_phonebook_id), new Integer(cursor.getInt   (cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_phonebook_id      )))));
                data.put(activity.getResources().getString(R.string.tc_user_surname),   cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_surname        ))));
                data.put(activity.getResources().getString(R.string.tc_user_name),      cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_name           ))));
                data.put(activity.getResources().getString(R.string.tc_user_tel_no),    cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_tel_no         ))));
                data.put(activity.getResources().getString(R.string.tc_user_email),     cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_email          ))));
                data.put(activity.getResources().getString(R.string.tc_user_address),   cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_address        ))));
                data.put(activity.getResources().getString(R.string.tc_user_note),      cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_note           ))));

                EmployeeRecord user = new EmployeeRecord(userId, data);

                users.add(i, user);

                i++;
            } while (cursor.moveToNext());
        }
        else {
            // As in the other list reads, no rows yields null, not an empty list.
            users = null;
        }

        if (cursor != null) {
            cursor.close();
        }

        return users;
    }

    /**
     * Builds a display name from the user's summary according to displayPattern: 0 gives the
     * surname only, 1 gives the name only, 2 gives the surname, a space and the name, and any
     * other value joins surname and name with no space. For surname "A" and name "B" the results
     * are "A", "B", "A B" and "AB". An unknown id gives "".
     */
    public static String formatUserName(Context context, DatabaseHelper2 dbHelper, long userId, int displayPattern) {
        String userName = "";
        String format = "";
        ContentValues userNameData = getUserSummary(userId, context, dbHelper);

        if (userNameData == null) {
            return userName;
        }

        // Pattern 1 leaves both strings empty, so only the name is appended below.
        if (displayPattern == 1) {
            userName = "";
        }
        else {
            format = userNameData.getAsString(context.getResources().getString(R.string.tc_user_surname));
            userName = format;
            if (displayPattern == 0) {
                return userName;
            }
        }

        // The separating space is added only when the surname is non-empty, so pattern 2 with an
        // empty surname gives just the name.
        if (displayPattern == 2 && (!format.isEmpty())) {
            userName = userName + " ";
        }
        userName = userName + userNameData.getAsString(context.getResources().getString(R.string.tc_user_name));

        return userName;
    }

    /**
     * Builds a lighter user list holding id, group id, surname, name and telephone number, with
     * the same surname-then-name ordering as getAllUsers. Returns null when no row exists.
     */
    public static ArrayList<EmployeeRecord> getUserList(Activity activity, DatabaseHelper2 dbHelper) {
        Cursor cursor;
        ArrayList<EmployeeRecord> users = new ArrayList<EmployeeRecord>();

        //load all users
        String table = activity.getResources().getString(R.string.db_tbl_user);
        String[] columns = new String[5];
        columns[0] = activity.getResources().getString(R.string.tc_id);
        columns[1] = activity.getResources().getString(R.string.tc_user_group_id);
        columns[2] = activity.getResources().getString(R.string.tc_user_surname);
        columns[3] = activity.getResources().getString(R.string.tc_user_name);
        columns[4] = activity.getResources().getString(R.string.tc_user_tel_no);


        String orderBy = activity.getResources().getString(R.string.tc_user_surname) + "," + activity.getResources().getString(R.string.tc_user_name) + " COLLATE NOCASE";

        cursor = dbHelper.getWritableDatabase().query(table,   //table
                columns,
                null,       //selection
                null,    //selectionArgs
                null,       //groupBy,
                null,       //having,
                orderBy,       //orderBy,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                Long userId = cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_id)));
                ContentValues data = new ContentValues();

                data.put(activity.getResources().getString(R.string.tc_user_surname),   cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_surname        ))));
                data.put(activity.getResources().getString(R.string.tc_user_name),      cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_name           ))));
                data.put(activity.getResources().getString(R.string.tc_user_group_id), new Long(cursor.getLong   (cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_group_id      )))));
                data.put(activity.getResources().getString(R.string.tc_user_tel_no),    cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_user_tel_no         ))));

                EmployeeRecord user = new EmployeeRecord(userId, data);

                users.add(i, user);

                i++;
            } while (cursor.moveToNext());
        }
        else {
            users = null;
        }

        if (cursor != null) {
            cursor.close();
        }

        return users;
    }

    /**
     * insertOrThrow raises SQLException on failure instead of returning -1, so a failed insert
     * propagates to the caller. On success it returns the new row id.
     */
    public static long insertUser(ContentValues user, Activity activity, DatabaseHelper2 dbHelper) {

        long ret;

        String table = activity.getResources().getString(R.string.db_tbl_user);

        ret = dbHelper.getWritableDatabase().insertOrThrow(table, null, user);

        return ret;
    }

    /**
     * Rebuilds one user row from the blocks produced by exportUsers and inserts it under the given
     * userId. Each block is matched by its prefix ltXml+n+gtXml, and blocks with an unknown prefix
     * are skipped. Any exception while parsing discards the whole user, so nothing is inserted.
     */
    public static void importUser(Activity activity, DatabaseHelper2 dbHelper, long userId, String[] xmlBlocks, boolean overwrite) {

        String ltXml = activity.getResources().getString(R.string.lt);
        String gtXml = activity.getResources().getString(R.string.gt);

        ContentValues user = new ContentValues();

        try {
            // The id is set explicitly, so the imported row keeps the id it was exported with
            // instead of receiving a new one.
            user.put(activity.getResources().getString(R.string.tc_id), userId);

            for (String block : xmlBlocks) {
                if (block.startsWith(ltXml + 0 + gtXml)) {
                    // The value is everything after the first '>' character up to the end of the
                    // block, so any trailing text left in the block is passed to base64Decode too.
                    // If the decoded text is not numeric, new Long throws, which sends control to
                    // the catch below.
                    user.put(activity.getResources().getString(R.string.tc_user_group_id), new Long(BackupManager.base64Decode(block.substring(block.indexOf(">") + 1, block.length()))));
                }
                else if (block.startsWith(ltXml + 1 + gtXml)) {
                    user.put(activity.getResources().getString(R.string.tc_user_phonebook_id), new Integer(BackupManager.base64Decode(block.substring(block.indexOf(">") + 1, block.length()))));
                }
                else if (block.startsWith(ltXml + 2 + gtXml)) {
                    user.put(activity.getResources().getString(R.string.tc_user_surname), BackupManager.base64Decode(block.substring(block.indexOf(">") + 1, block.length())));
                }
                else if (block.startsWith(ltXml + 3 + gtXml)) {
                    user.put(activity.getResources().getString(R.string.tc_user_name), BackupManager.base64Decode(block.substring(block.indexOf(">") + 1, block.length())));
                }
                else if (block.startsWith(ltXml + 4 + gtXml)) {
                    user.put(activity.getResources().getString(R.string.tc_user_tel_no), BackupManager.base64Decode(block.substring(block.indexOf(">") + 1, block.length())));
                }
                else if (block.startsWith(ltXml + 5 + gtXml)) {
                    user.put(activity.getResources().getString(R.string.tc_user_email), BackupManager.base64Decode(block.substring(block.indexOf(">") + 1, block.length())));
                }
                else if (block.startsWith(ltXml + 6 + gtXml)) {
                    user.put(activity.getResources().getString(R.string.tc_user_address), BackupManager.base64Decode(block.substring(block.indexOf(">") + 1, block.length())));
                }
                else if (block.startsWith(ltXml + 7 + gtXml)) {
                    user.put(activity.getResources().getString(R.string.tc_user_note), BackupManager.base64Decode(block.substring(block.indexOf(">") + 1, block.length())));
                }
            }

        }
        catch (Exception e) {
            // Clearing the whole record means a single bad block skips the user entirely, rather
            // than inserting a partial row.
            user = null;
        }


        if (user != null) {
            // Exceptions from phonebook matching or from insertOrThrow are outside the try, so
            // they reach the caller.
            resolvePhonebookId(activity, user);

            insertUser(user, activity, dbHelper);
        }
    }

    /**
     * Only runs when the imported phonebook id is positive. The id is checked against
     * PhonebookMatcher.findMatchId using surname, name and telephone. For example, with old id 12:
     * a match of 12 leaves the id untouched, a match of 30 stores 30, and -1 creates a phonebook
     * entry from surname, name, telephone, email and address and stores the id that
     * createPhonebookEntry returns.
     */
    private static void resolvePhonebookId(Activity activity, ContentValues user) {

        // getAsInteger unboxes here, so the phonebook id key must be present in the values.
        boolean platformReadyEnough = user.getAsInteger(activity.getResources().getString(R.string.tc_user_phonebook_id)) > 0;

        if (platformReadyEnough == true) {
            int oldId = user.getAsInteger(activity.getResources().getString(R.string.tc_user_phonebook_id));
            int newId = PhonebookMatcher.findMatchId(user.getAsString(activity.getResources().getString(R.string.tc_user_surname)),
                                user.getAsString(activity.getResources().getString(R.string.tc_user_name)),
                                user.getAsString(activity.getResources().getString(R.string.tc_user_tel_no)),
                                activity);

            if (oldId != newId) {
                if (newId != -1) { //phonebook item has been matched, go for it
                    user.remove(activity.getResources().getString(R.string.tc_user_phonebook_id));
                    user.put(activity.getResources().getString(R.string.tc_user_phonebook_id), newId);
                }
                else { //phonebook item was not matched, add this user to phonebook
                    newId = PhonebookMatcher.createPhonebookEntry(activity, user.getAsString(activity.getResources().getString(R.string.tc_user_surname)),
                                                            user.getAsString(activity.getResources().getString(R.string.tc_user_name)),
                                                            user.getAsString(activity.getResources().getString(R.string.tc_user_tel_no)),
                                                            user.getAsString(activity.getResources().getString(R.string.tc_user_email)),
                                                            user.getAsString(activity.getResources().getString(R.string.tc_user_address)));

                    user.put(activity.getResources().getString(R.string.tc_user_phonebook_id), new Integer(newId));
                }
            }
        }
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void stub(Activity activity, DatabaseHelper2 dbHelper) {
    }
}
