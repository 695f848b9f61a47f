/*
 * Reads, writes and serialises rows of the history reservation-service table, whose columns hold a
 * history id, service id, service name, amount and cost. listAll turns every row into one tagged
 * text item, fetching each row's fields through getValues. insertFromStrings parses those same
 * tags back into ContentValues and hands them to insert. The five tags 0 to 4 are written by
 * listAll and read by insertFromStrings, so a column added to one must be added to the other with
 * the same tag and type. Table and column names are resolved from string resources on each call.
 */
package app.reservations.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

/**
 * Silences the lint check on getColumnIndex possibly returning -1, so every column name read here
 * must exist in the table.
 */
@SuppressLint("Range")
public class HistoryServiceTable {
    public static boolean clearAll(Context context, DatabaseHelper dbHelper) {
        String cTable = context.getString(R.string.tbl_history_rsv_service);
        int result = dbHelper.getWritableDatabase().delete(cTable, null, null);
        return (result >= 0);
    }

    /**
     * Matches on the tc_hrs_hist_id column, not tc_id, so every service row linked to that history
     * id is removed; an id with no match deletes nothing.
     */
    public static void deleteById(long id, Context context, DatabaseHelper dbHelper) {
        String cTable = context.getString(R.string.tbl_history_rsv_service);
        String queryString = (context.getString(R.string.tc_hrs_hist_id) + " = ?");
        String[] selectionArgs = {"" + id};
        dbHelper.getWritableDatabase().delete(cTable, queryString, selectionArgs);
    }

    public static ArrayList<String> listAll(Context context, DatabaseHelper dbHelper){
        ArrayList<String> response = new ArrayList<String>();

        String cTable = context.getString(R.string.tbl_history_rsv_service);
        String cDividerBetweenItems = context.getString(R.string.a44f);
        String[] pCols = {context.getString(R.string.tc_id), };
        Cursor cursor = dbHelper.getWritableDatabase().query(cTable, pCols,null,null,null,null,null,null);

        String lt = context.getString(R.string.lt), nlt = context.getString(R.string.nlt);
        String gt = context.getString(R.string.gt), dr = context.getString(R.string.dr);
        String ndr = context.getString(R.string.ndr);

        // Only the first item starts with the ltt and nltt header and the divider, because
        // itemName is reset to empty after each row.
        String itemName = context.getString(R.string.ltt) + cDividerBetweenItems + context.getString(R.string.nltt);
        if (cursor != null) {
            if ( cursor.moveToFirst() ) {
                int i=0;
                do {
                    Long pid = new Long(cursor.getLong(cursor.getColumnIndex(context.getString(R.string.tc_id))));
                    // Each item opens with dr, the row id and gt, then five fields each framed as
                    // lt+index+gt ... nlt+index+gt, and closes with ndr.
                    itemName += dr + pid.toString() + gt;

                    // This costs one extra query per row, since getValues looks the row up again
                    // by tc_id to get all five columns.
                    ContentValues oneValue = getValues(pid, context, dbHelper);
                    EmployeeRecord newRecord = new EmployeeRecord(pid, oneValue);

                    //hrs_hist_id
                    itemName += lt + "0" + gt;
                    // A null column value becomes the text "null" through string concatenation
                    // before it is encoded.
                    itemName += BackupManager.base64Encode("" + newRecord.getValues().getAsLong(context.getString(R.string.tc_hrs_hist_id)));
                    itemName += nlt + "0" + gt;
                    //hrs_service_id
                    itemName += lt + "1" + gt;
                    itemName += BackupManager.base64Encode("" + newRecord.getValues().getAsLong(context.getString(R.string.tc_hrs_srvc_id)));
                    itemName += nlt + "1" + gt;
                    //hrs_service_name
                    itemName += lt + "2" + gt;
                    itemName += BackupManager.base64Encode("" + newRecord.getValues().getAsString(context.getString(R.string.tc_hrs_srvc_name)));
                    itemName += nlt + "2" + gt;
                    //hrs_service_amount
                    itemName += lt + "3" + gt;
                    itemName += BackupManager.base64Encode("" + newRecord.getValues().getAsInteger(context.getString(R.string.tc_hrs_rsv_srvc_amount)));
                    itemName += nlt + "3" + gt;
                    //hrs_rsv_service_cost
                    itemName += lt + "4" + gt;
                    itemName += BackupManager.base64Encode("" + newRecord.getValues().getAsDouble(context.getString(R.string.tc_hrs_rsv_srvc_cost)));
                    itemName += nlt + "4" + gt;

                    itemName += ndr;
                    response.add(i++, itemName);
                    itemName = "";
                } while (cursor.moveToNext());
            } else response = null;
        } else response = null;
        if (cursor != null) cursor.close();
        return response;
    }

    /**
     * Returns the five history-service columns of the row whose tc_id equals id, or null when no
     * such row exists; tc_id itself is not copied into the result.
     */
    public static ContentValues getValues(long id, Context context, DatabaseHelper dbHelper) {
        ContentValues response = new ContentValues();

        String cTable = context.getString(R.string.tbl_history_rsv_service);
        String[] pCols = {"*"};
        String queryString = context.getString(R.string.tc_id) + " = ?";
        String[] selectionArgs = {"" + id};

        Cursor cursor = dbHelper.getWritableDatabase().query(cTable, pCols, queryString, selectionArgs,null,null,null,null);
        if (cursor != null) {
            if ( cursor.moveToFirst() ) {
                response.put(context.getString(R.string.tc_hrs_hist_id), cursor.getLong(cursor.getColumnIndex(context.getString(R.string.tc_hrs_hist_id))));
                response.put(context.getString(R.string.tc_hrs_srvc_id), cursor.getLong(cursor.getColumnIndex(context.getString(R.string.tc_hrs_srvc_id))));
                response.put(context.getString(R.string.tc_hrs_srvc_name), cursor.getString(cursor.getColumnIndex(context.getString(R.string.tc_hrs_srvc_name))));
                response.put(context.getString(R.string.tc_hrs_rsv_srvc_amount), cursor.getInt(cursor.getColumnIndex(context.getString(R.string.tc_hrs_rsv_srvc_amount))));
                response.put(context.getString(R.string.tc_hrs_rsv_srvc_cost), cursor.getDouble(cursor.getColumnIndex(context.getString(R.string.tc_hrs_rsv_srvc_cost))));
            } else response = null;
        } else response = null;
        if (cursor != null) cursor.close();
        return response;
    }

    public static long insert(ContentValues values, Context context, DatabaseHelper dbHelper){
        String cTable = context.getString(R.string.tbl_history_rsv_service);
        // insertOrThrow raises a SQLException instead of returning -1, and this method does not
        // catch it.
        long result = dbHelper.getWritableDatabase().insertOrThrow(cTable, null, values);
        return result;
    }

    /**
     * values holds the tagged fields of one item. Each field is matched by its lt+index+gt prefix,
     * and its payload is everything after the first '>' character, base64-decoded. Strings with no
     * known tag are skipped.
     */
    public static void insertFromStrings(Context context, DatabaseHelper dbHelper, long pid, String[] values) {
        ContentValues newValues = new ContentValues();
        String lt = context.getString(R.string.lt);
        String gt = context.getString(R.string.gt);
        try {
            // The restored row keeps the id it was exported with.
            newValues.put(context.getString(R.string.tc_id), pid);
            for (String nextValue : values) {
                //hrs_hist_id
                if (nextValue.startsWith(lt + "0" + gt)) {
                    Long data = new Long(BackupManager.base64Decode(nextValue.substring(nextValue.indexOf(">") + 1, nextValue.length())));
                    newValues.put(context.getString(R.string.tc_hrs_hist_id), data);
                    continue;
                }
                //hrs_service_id
                if (nextValue.startsWith(lt + "1" + gt)) {
                    Long data = new Long(BackupManager.base64Decode(nextValue.substring(nextValue.indexOf(">") + 1, nextValue.length())));
                    newValues.put(context.getString(R.string.tc_hrs_srvc_id), data);
                    continue;
                }
                //hrs_service_name
                if (nextValue.startsWith(lt + "2" + gt)) {
                    String data = BackupManager.base64Decode(nextValue.substring(nextValue.indexOf(">") + 1, nextValue.length()));
                    newValues.put(context.getString(R.string.tc_hrs_srvc_name), data);
                    continue;
                }
                //hrs_service_amount
                if (nextValue.startsWith(lt + "3" + gt)) {
                    // A payload that does not parse as the column's number type throws here; for
                    // example, a cost stored as "null" fails in new Double.
                    Integer data = new Integer(BackupManager.base64Decode(nextValue.substring(nextValue.indexOf(">") + 1, nextValue.length())));
                    newValues.put(context.getString(R.string.tc_hrs_rsv_srvc_amount), data);
                    continue;
                }
                //hrs_rsv_service_cost
                if (nextValue.startsWith(lt + "4" + gt)) {
                    Double data = new Double(BackupManager.base64Decode(nextValue.substring(nextValue.indexOf(">") + 1, nextValue.length())));
                    newValues.put(context.getString(R.string.tc_hrs_rsv_srvc_cost), data);
                    continue;
                }
            }
        } catch (Exception e) {
            // Any parse or decode failure drops the whole row rather than inserting it partly
            // filled.
            newValues = null;
        }
        if (newValues != null) insert(newValues, context, dbHelper);
    }
}
