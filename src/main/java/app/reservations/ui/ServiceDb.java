/*
 * Reads and writes rows of the service table, whose table name and most column names come from
 * string resources. getAllAsStrings writes each row as one string of numbered fields 0 to 5,
 * passing every value through BackupManager.base64Encode. insertFromStrings reads field strings
 * that begin with the same numbered opening tags, decodes them and inserts them under a given id.
 * getValuesById supplies the full row for the export, and getAllRecords returns a list sorted by
 * name. insert, update2, deleteById and deleteAll change rows directly. Each method opens the
 * database with getWritableDatabase, and each method that opens a cursor closes it before
 * returning.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

/** Services Database class. */
public class ServiceDb {
    /** Deletes all service records; true once they are deleted. */
    public static boolean deleteAll(Activity activity, DatabaseHelper2 db) {
        String rsc_tblName  = activity.getResources().getString(R.string.db_tbl_service);
        SQLiteDatabase sqldb = db. getWritableDatabase();
        // A null where clause removes every row. The result is true whenever delete returns, even
        // for an already empty table, because any count is at least 0.
        int ret = sqldb.delete(rsc_tblName, null, null);

        return (ret >= 0) ? true : false;
    }


    /**
     * Deletes given record.
     * */
    public static boolean deleteById(long id, Activity activity, DatabaseHelper2 databaseHelper2) {
        String rsc_tblName  = activity.getResources().getString(R.string.db_tbl_service);

        SQLiteDatabase db = databaseHelper2. getWritableDatabase();

        // Rows are matched on the _id column through a bound argument, and true comes back whether
        // or not a row matched.
        String whereClause = "_id = ?";
        String[] whereArgs = new String[1];
        whereArgs[0] = id + "";

        db.delete(rsc_tblName, whereClause, whereArgs);

        return true;
    }


    /**
     * Retrieves all records from DB and returns the data as tagged strings.
     * */
    public static ArrayList<String> getAllAsStrings(Activity activity, DatabaseHelper2 databaseHelper2) {
        ArrayList<String> documentsList = new ArrayList<String>();

        String srvc_tblName  = activity.getResources().getString(R.string.db_tbl_service);
        // doc_tag is used only to build docu_open, the prefix placed before the first row.
        String doc_tag  = activity.getResources().getString(R.string.a21f);

        Cursor db_cursor = null;

        String[] string_array = new String[1];
        // Only ids are queried here; each row's values are then fetched again through
        // getValuesById, one extra query per row.
        string_array[0] = activity.getResources().getString(R.string.tc_id);

        SQLiteDatabase db = databaseHelper2. getWritableDatabase();
        db_cursor = db.query(
                srvc_tblName,
                string_array,
                null,
                null,
                null,
                null,
                null,
                null);

        String lt = activity.getResources().getString(R.string.lt);
        String lt_close = activity.getResources().getString(R.string.nlt);
        String gt = activity.getResources().getString(R.string.gt);
        String r = activity.getResources().getString(R.string.dr);
        String r_close = activity.getResources().getString(R.string.ndr);
        String docu_open = (activity.getResources().getString(R.string.ltt) + doc_tag + activity.getResources().getString(R.string.nltt));

        String row = "";
        Long id = (long)0;

        int row_idx = 0;


        // With no rows the else branch replaces the list with null, so callers get null rather
        // than an empty list.
        if ((db_cursor != null) && (db_cursor.moveToFirst())) {
            do {
                id = new Long(db_cursor.getLong(db_cursor.getColumnIndex(activity.getResources().getString(R.string.tc_id))));

                // add to list
                row = docu_open;

                // open tag for row
                row += (r + id + gt);
                // The row is read again by id to get every column, including the note, which the
                // id-only query above did not fetch.
                ContentValues cv2 = ServiceDb. getValuesById(id, activity, databaseHelper2);
                EmployeeRecord srvc = new EmployeeRecord(id, cv2);


                // create fields

                // tc_srvc_name
                row += (lt + "0" + gt);
                // Each field is written as an opening tag lt + index + gt, then the encoded value,
                // then a closing tag lt_close + index + gt; index 0 is the name. "" + value turns
                // a missing name into the text "null" before encoding.
                row +=
                    BackupManager.base64Encode(
                        "" +
                        srvc.getValues().getAsString(
                            activity.getResources().getString(R.string.tc_srvc_name)));
                row += (lt_close + "0" + gt);
                // tc_srvc_note (a null note is written as empty text)
                String note = srvc.getValues().getAsString(
                        activity.getResources().getString(R.string.tc_srvc_note));
                row += (lt + "1" + gt);
                row += BackupManager.base64Encode(note != null ? note : "");
                row += (lt_close + "1" + gt);
                // tc_srvc_is_default
                row += (lt + "2" + gt);
                // Numeric fields go through "" + value, so the Integer 1 becomes "1" before
                // encoding, and a missing value becomes "null".
                row +=
                        BackupManager.base64Encode(
                                "" +
                                srvc.getValues().getAsInteger(
                                        activity.getResources().getString(R.string.tc_srvc_is_default)));
                row += (lt_close + "2" + gt);
                // tc_srvc_enabled
                row += (lt + "3" + gt);
                row +=
                        BackupManager.base64Encode(
                                "" +
                                srvc.getValues().getAsInteger(
                                        activity.getResources().getString(R.string.tc_srvc_enabled)));
                row += (lt_close + "3" + gt);
                // tc_srvc_def_dur_mins
                row += (lt + "4" + gt);
                row +=
                        BackupManager.base64Encode(
                                "" +
                                srvc.getValues().getAsInteger(
                                        activity.getResources().getString(R.string.tc_srvc_def_dur_mins)));
                row += (lt_close + "4" + gt);
                // tc_srvc_price
                row += (lt + "5" + gt);
                // The price is read as a Double, so its text carries a decimal point, for example
                // "20.0", which insertFromStrings parses back with new Double.
                row +=
                        BackupManager.base64Encode(
                                "" +
                                srvc.getValues().getAsDouble(
                                        activity.getResources().getString(R.string.tc_srvc_price)));
                row += (lt_close + "5" + gt);


                // close tag for row
                row += r_close;

                // add row to list
                documentsList.add(row_idx, row);
                row_idx++;

                // After this reset only the first row carries the document prefix. With three
                // rows, only element 0 starts with docu_open, and the others start with their row
                // tag.
                docu_open = "";

            } while (db_cursor.moveToNext());

        } else {
            // no records found
            documentsList = null;
        }

        if (db_cursor != null) {
            db_cursor.close();
        }

        return documentsList;
    }


    /**
     * Inserts a record from previously saved field strings.
     * */
    public static void insertFromStrings(Activity activity, DatabaseHelper2 db_obj, long target_id, String[] doc_fields, boolean overwrite_powercycle_fields) {

        ContentValues cv2 = null;

        cv2 = new ContentValues();

        cv2. clear();

        String lt = activity.getResources().getString(R.string.lt);
        String gt = activity.getResources().getString(R.string.gt);

        // Any exception while the values are built, such as decoded text that new Integer or new
        // Double cannot parse, drops the whole record: cv2 becomes null and nothing is inserted.
        try{

            // The row gets the given target_id, not any id from the saved data.
            cv2. put(activity.getResources().getString(R.string.tc_id),   target_id);

            // Each piece is matched by its leading numbered tag. Pieces with no known tag are
            // skipped, and a later piece with the same tag overwrites the earlier value in cv2.
            for (String s : doc_fields) {
                String field_value = "";

                // tc_srvc_name
                if (s.startsWith(lt + "0" + gt)) {
                    // The value taken is everything after the first '>' up to the end of the
                    // piece; name and note are stored as the decoded text, with no parsing.
                    field_value = s.substring(s.indexOf(">") + 1, s.length());
                    cv2. put(activity. getResources(). getString(R.string.tc_srvc_name), BackupManager.base64Decode(field_value));
                }


                // tc_srvc_note
                else if (s.startsWith(lt + "1" + gt)) {
                    field_value = s.substring(s.indexOf(">") + 1, s.length());
                    cv2.put(activity. getResources().getString(R.string.tc_srvc_note), BackupManager.base64Decode(field_value));
                }

                // tc_srvc_is_default
                else if (s.startsWith(lt + "2" + gt)) {
                    // Numeric fields are decoded first and then parsed; for example, a decoded "1"
                    // stores the Integer 1.
                    field_value = BackupManager.base64Decode(s.substring(s.indexOf(">") + 1, s.length()));
                    cv2.put(activity. getResources().getString(R.string.tc_srvc_is_default), new Integer(field_value));
                }
                // tc_srvc_enabled
                else if (s.startsWith(lt + "3" + gt)) {
                    field_value = BackupManager.base64Decode(s.substring(s.indexOf(">") + 1, s.length()));
                    cv2.put(activity. getResources().getString(R.string.tc_srvc_enabled), new Integer(field_value));
                }
                // tc_srvc_def_dur_mins
                else if (s.startsWith(lt + "4" + gt)) {
                    field_value = BackupManager.base64Decode(s.substring(s.indexOf(">") + 1, s.length()));
                    cv2.put(activity. getResources().getString(R.string.tc_srvc_def_dur_mins), new Integer(field_value));
                }
                // tc_srvc_price
                else if (s.startsWith(lt + "5" + gt)) {
                    field_value = BackupManager.base64Decode(s.substring(s.indexOf(">") + 1, s.length()));
                    // The price is parsed as a Double, so a decoded "20.0" stores 20.0.
                    cv2.put(activity. getResources().getString(R.string.tc_srvc_price), new Double(field_value));
                }
            }

        }catch(Exception e3){
            cv2 = null;
        }


        // perform insert
        if (cv2 != null) {
            // insert calls insertOrThrow after the try block has ended, so a failed insert throws
            // out of this method rather than being caught.
            insert(cv2, activity, db_obj);
        }
    }


    /**
     * Gets uncalculated record values from DB, given its ID within given context.
     * */
    public static ContentValues getValuesById(long id, Context context, DatabaseHelper2 db_obj) {
        // When no row has the id this stays an empty ContentValues, never null, so callers can
        // test size() == 0.
        ContentValues cv2 = new ContentValues();

        String rsc_tblName  = context.getResources().getString(R.string.db_tbl_service);

        Cursor db_cursor = null;

        // query DB
        SQLiteDatabase db = db_obj. getWritableDatabase();

        String[] string_array = new String[1];
        // All columns are selected so that every field copied below is present in the cursor.
        string_array[0] = "*";

        String whereClause = context.getResources().getString(R.string.tc_id) + " = ?";
        String[] whereArgs = new String[1];
        whereArgs[0] = "" + id;

        db_cursor = db.query(
                rsc_tblName,
                string_array,
                whereClause,
                whereArgs,
                null,
                null,
                null,
                null);


        // get first hit
        if ((db_cursor != null) && (db_cursor.moveToFirst())) {

            // Only the first matching row is copied, and the id itself is not put into the result.
            cv2. put(
                    context.getResources().getString(R.string.tc_srvc_name),
                    db_cursor.getString(
                            db_cursor. getColumnIndex(
                                    context.getResources().getString(R.string.tc_srvc_name))));

            cv2. put(
                    context.getResources().getString(R.string.tc_srvc_note),
                    db_cursor.getString(
                            db_cursor. getColumnIndex(
                                    context.getResources().getString(R.string.tc_srvc_note))));

            // The flag and duration columns are read as ints and the price as a double, the same
            // types insertFromStrings parses them into.
            cv2. put(
                    context.getResources().getString(R.string.tc_srvc_is_default),
                    db_cursor.getInt(
                            db_cursor. getColumnIndex(
                                    context.getResources().getString(R.string.tc_srvc_is_default))));

            cv2. put(
                    context.getResources().getString(R.string.tc_srvc_enabled),
                    db_cursor.getInt(
                            db_cursor. getColumnIndex(
                                    context.getResources().getString(R.string.tc_srvc_enabled))));

            cv2. put(
                    context.getResources().getString(R.string.tc_srvc_def_dur_mins),
                    db_cursor.getInt(
                            db_cursor. getColumnIndex(
                                    context.getResources().getString(R.string.tc_srvc_def_dur_mins))));

            cv2. put(
                    context.getResources().getString(R.string.tc_srvc_price),
                    db_cursor.getDouble(
                            db_cursor. getColumnIndex(
                                    context.getResources().getString(R.string.tc_srvc_price))));
        }



        if (db_cursor != null) {
            db_cursor.close();
        }

        return cv2;
    }


    /**
     * Retrieves all records.
     * */
    public static ArrayList<EmployeeRecord> getAllRecords(Activity activity, DatabaseHelper2 db) {
        // Returns an empty list, not null, when the table has no rows, unlike getAllAsStrings.
        ArrayList<EmployeeRecord> docu_list = new ArrayList<EmployeeRecord>();

        String srvc_tblName  = activity.getResources().getString(R.string.db_tbl_service);
        Cursor db_cursor = null;

        // define columns wanted
        String[] string_array = new String[5+1];
        // The note column is not among the six requested, so the records returned here carry no
        // note.
        string_array[0] = activity.getResources().getString(R.string.tc_id);
        string_array[1] = activity.getResources().getString(R.string.tc_srvc_name);
        string_array[2] = activity.getResources().getString(R.string.tc_srvc_is_default);
        string_array[3] = activity.getResources().getString(R.string.tc_srvc_enabled);
        string_array[4] = activity.getResources().getString(R.string.tc_srvc_price);
        string_array[5] = activity.getResources().getString(R.string.tc_srvc_def_dur_mins);

        // query DB
        SQLiteDatabase dbx = db. getWritableDatabase();
        // NOTE: sort by service name, case-insensitive
        String orderBy = activity.getResources().getString(R.string.tc_srvc_name) + " COLLATE NOCASE";
        // COLLATE NOCASE compares names without regard to letter case, so "apple" comes before
        // "Banana"; a plain comparison would put the capital B first.
        db_cursor =
                dbx.query(
                        srvc_tblName,
                        string_array,
                        null,
                        null,
                        null,
                        null,
                        orderBy,
                        null);


        Long id = (long)0;

        int row_idx = 0;


        // get first hit
        if ((db_cursor != null) && (db_cursor.moveToFirst())) {
            do {
                // Each row becomes an EmployeeRecord with its id, and rows are added in cursor
                // order, so the sort above is kept.
                id = new Long(db_cursor.getLong(db_cursor.getColumnIndex(activity.getResources().getString(R.string.tc_id))));

                // create values container for record
                ContentValues cv2 = new ContentValues();

                // fill values container
                cv2. put(
                        activity.getResources().getString(R.string.tc_srvc_name),
                        db_cursor.getString(
                                db_cursor. getColumnIndex(
                                        activity.getResources().getString(R.string.tc_srvc_name))));

                cv2. put(
                        activity.getResources().getString(R.string.tc_srvc_is_default),
                        db_cursor.getInt(
                                db_cursor. getColumnIndex(
                                        activity.getResources().getString(R.string.tc_srvc_is_default))));

                cv2. put(
                        activity.getResources().getString(R.string.tc_srvc_enabled),
                        db_cursor.getInt(
                                db_cursor. getColumnIndex(
                                        activity.getResources().getString(R.string.tc_srvc_enabled))));

                cv2. put(
                        activity.getResources().getString(R.string.tc_srvc_price),
                        db_cursor.getDouble(
                                db_cursor. getColumnIndex(
                                        activity.getResources().getString(R.string.tc_srvc_price))));

                cv2. put(
                        activity.getResources().getString(R.string.tc_srvc_def_dur_mins),
                        db_cursor.getInt(
                                db_cursor. getColumnIndex(
                                        activity.getResources().getString(R.string.tc_srvc_def_dur_mins))));

                // create record container object
                EmployeeRecord docu_ctr = new EmployeeRecord(id, cv2);

                // add object to list
                docu_list.add(row_idx, docu_ctr);
                row_idx++;

            } while (db_cursor.moveToNext());

        }

        if (db_cursor != null) {
            db_cursor.close();
        }

        return docu_list;
    }


    /**
     * Adds the given values to the database.
     * */
    public static long insert(ContentValues cv2, Activity activity, DatabaseHelper2 db_obj) {
        long rowId = 0;
        String tblName = activity.getResources().getString(R.string.db_tbl_service);

        // fill
        SQLiteDatabase db = db_obj. getWritableDatabase();
        // insertOrThrow throws an SQLException on failure instead of returning -1, so a value
        // returned here is the new row id.
        rowId = db.insertOrThrow(tblName, null, cv2);

        return rowId;
    }


    /**
     * Updates the given values for the database.
     * */
    public static boolean update2(long id, ContentValues cv2, Activity activity, DatabaseHelper2 db_obj) {
        String tblName = activity.getResources().getString(R.string.db_tbl_service);

        SQLiteDatabase db = db_obj. getWritableDatabase();

        // The row is found by the _id column, and true comes back whatever number of rows was
        // changed.
        String whereClause = "_id = ?";
        String[] whereArgs = new String[1];
        whereArgs[0] = id + "";

        db.update(tblName, cv2, whereClause, whereArgs);

        return true;
    }





}
