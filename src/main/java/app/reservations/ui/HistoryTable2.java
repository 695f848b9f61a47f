/*
 * Reads and writes rows of the history table, an SQLite table whose name and column names all come
 * from string resources, through a DatabaseHelper2 passed to each static method. getValuesById
 * copies a single row column by column into ContentValues, and exportAsStrings reuses it to turn
 * every row into tagged, Base64-encoded text. importFromStrings takes lines carrying the same
 * numeric tags 0 to 23 and inserts them back as one row. getEntriesForPeriod and getItemsInRange
 * run time-filtered queries that return EmployeeRecord and TimelineEntry lists. Five methods are
 * static synchronized and share the class lock; deleteAll, importFromStrings, exportAsStrings and
 * getItemsInRange do not take it themselves.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.timeline.TimelineEntry;
import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * Holds no state of its own: every method receives the Context or Activity used to resolve table
 * and column names and the DatabaseHelper2 to run against, so the caller owns both and must pass
 * the same helper for reads and writes that should see each other.
 */
public class HistoryTable2 {
    /**
     * Returns the new row's id from insertOrThrow, which throws an SQLException instead of
     * returning -1 when the insert fails; the keys in newValues must be the resource-named column
     * names, exactly as getValuesById and importFromStrings build them.
     */
    public static synchronized long insert (ContentValues newValues, Context ctx, DatabaseHelper2 myDB) {
        return myDB.getWritableDatabase()
                .insertOrThrow(ctx.getResources().getString(R.string.db_tbl_history), null, newValues);
    }

    /**
     * Looks up one row by its id column and copies the listed columns into a new ContentValues
     * under the same resource-named keys, keeping each column's type: timestamps and the
     * reservation id as long, money amounts and coordinates as double, the two head counts as int,
     * and all other columns as String. Returns null when the cursor is null or has no row, so
     * callers must check before reading values.
     */
    public static synchronized ContentValues getValuesById(long idd, Context ctx, DatabaseHelper2 myDB) {
        ContentValues values = new ContentValues();
        String tableName = ctx.getResources().getString(R.string.db_tbl_history);
        String[] columns = new String[] {"*"};
        String where = ctx.getResources().getString(R.string.tc_id) + " = ?";
        // The id becomes the text argument bound to the single '?' in the where clause.
        String whereArgs[] = new String[] {""+idd};
        // Selects every column so any of those below can be read; each named column must exist,
        // because getColumnIndex gives -1 for an unknown name and that index is handed straight to
        // the typed getter.
        Cursor resultSet = myDB.getWritableDatabase().query(tableName, columns, where, whereArgs, null, null, null, null);
        // Only the first matching row is read; the id is expected to pick out at most one row.
        if (resultSet != null && resultSet.moveToFirst()){
            values.put(ctx.getResources().getString(R.string.tc_hist_complete_ts),
                        resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_complete_ts))));
            values.put(ctx.getResources().getString(R.string.tc_hist_title),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_title))));

            values.put(ctx.getResources().getString(R.string.tc_hist_td_due_ts),
                    resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_td_due_ts))));


            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts),
                    resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts),
                    resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_dur),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_dur))));
            values.put(ctx.getResources().getString(R.string.tc_hist_desc),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_desc))));
            values.put(ctx.getResources().getString(R.string.tc_hist_progress),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_progress))));
            values.put(ctx.getResources().getString(R.string.tc_hist_closing_comment),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_closing_comment))));

            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_services_text),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_services_text))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal),
                    resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount),
                    resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance),
                    resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit),
                    resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit))));

            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text),
                    resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text))));

            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt),
                    resultSet.getInt(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt),
                    resultSet.getInt(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt))));

            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat),
                    resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat))));
            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon),
                    resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon))));

            values.put(ctx.getResources().getString(R.string.tc_hist_rsv_id),
                    resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_id))));
        }
        else {
            // A null result is how callers learn that no row has this id.
            values = null;
        }
        // The cursor is closed on both the found and not-found paths before returning.
        if (resultSet != null) resultSet.close();
        return values;
    }

    /**
     * Returns history rows whose reservation start or due time is later than a cutoff chosen by
     * periodIndex, sorted newest first and filtered again by rsvPeriodIndex; each row becomes an
     * EmployeeRecord holding its row id and the same columns, in the same types, that
     * getValuesById reads.
     */
    public static synchronized ArrayList<EmployeeRecord> getEntriesForPeriod(Context ctx, DatabaseHelper2 myDB, int periodIndex, int rsvPeriodIndex) {
        ArrayList <EmployeeRecord> entries = new ArrayList<EmployeeRecord>();
        String tableName = ctx.getResources().getString(R.string.db_tbl_history);
        String[] columns = new String[] {"*"};
        // SQLite's | is a bitwise OR; applied to two comparisons that each yield 0 or 1 it keeps a
        // row when either timestamp is greater than the cutoff.
        String where = "(" + ctx.getResources().getString(R.string.tc_hist_rsv_from_ts) + " > ? ) |  ( " +
                ctx.getResources().getString(R.string.tc_hist_td_due_ts) + " > ? )";
        String whereArgs[];
        // The cutoff starts at 23:59:00 of the current day in the default time zone; the
        // milliseconds field is left as the current value.
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.HOUR_OF_DAY, 23);
        rightNow.set(Calendar.MINUTE, 59);
        // periodIndex 1, 2, 3 and 4 move the cutoff back 1, 3, 7 and 31 days, 5 moves it to 1970,
        // and any other value keeps the end of today. Example: with periodIndex 3, the cutoff is
        // 23:59 seven days earlier, so a row due six days ago is kept and one due eight days ago
        // is dropped unless its reservation start is later than the cutoff.
        switch (periodIndex) {
            case 1: {
                rightNow.add(Calendar.DAY_OF_YEAR, -1);
                break;
            }
            case 2: {
                rightNow.add(Calendar.DAY_OF_YEAR, -3);
                break;
            }
            case 3: {
                rightNow.add(Calendar.DAY_OF_YEAR, -7);
                break;
            }
            case 4: {
                rightNow.add(Calendar.DAY_OF_YEAR, -31);
                break;
            }
            case 5: {
                // Calendar months count from zero, so month 1 here is February; the 23:59 time of
                // day set above is kept.
                rightNow.set(1970, 1, 1);
                break;
            }
        }
        // The same cutoff in milliseconds is bound to both placeholders, one per timestamp column.
        whereArgs = new String[] {""+rightNow.getTimeInMillis(), ""+rightNow.getTimeInMillis()};
        // Sorts by the sum of the two timestamps, descending; a row whose reservation start is -1
        // therefore sorts by its due time minus 1, so due 5000 with start -1 sorts as 4999.
        String orderBy = ctx.getResources().getString(R.string.tc_hist_rsv_from_ts) + " + "
                + ctx.getResources().getString(R.string.tc_hist_td_due_ts)+ " DESC";

        // The query goes through getWritableDatabase even though it only reads.
        Cursor resultSet = myDB.getWritableDatabase().query(tableName, columns, where, whereArgs, null, null, orderBy, null);
        if (resultSet != null && resultSet.moveToFirst()){
            int currentIndex = 0;
            do {
                // A reservation start of -1 marks a row without one; any rsvPeriodIndex other than
                // 1 or 2 keeps every row.
                long fromTs = resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts)));
                // 1: reservations only, 2: entries without a reservation start only
                if (rsvPeriodIndex == 1 && fromTs == -1) {
                    // continue inside a do-while jumps to the loop condition, so moveToNext still
                    // runs and the skipped row is not visited again.
                    continue;
                } else if (rsvPeriodIndex == 2 && fromTs != -1) {
                    continue;
                }
                // The row id is read from the resource-named id column and boxed for the
                // EmployeeRecord constructor.
                Long rowId = resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_id)));
                ContentValues values = new ContentValues();
                // This column list and its types repeat getValuesById; a column added there must
                // be added here in the same type to keep both results alike.
                values.put(ctx.getResources().getString(R.string.tc_hist_complete_ts),
                        resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_complete_ts))));
                values.put(ctx.getResources().getString(R.string.tc_hist_title),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_title))));

                values.put(ctx.getResources().getString(R.string.tc_hist_td_due_ts),
                        resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_td_due_ts))));


                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts),
                        resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts),
                        resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_dur),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_dur))));
                values.put(ctx.getResources().getString(R.string.tc_hist_desc),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_desc))));
                values.put(ctx.getResources().getString(R.string.tc_hist_progress),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_progress))));
                values.put(ctx.getResources().getString(R.string.tc_hist_closing_comment),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_closing_comment))));

                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_services_text),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_services_text))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal),
                        resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount),
                        resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance),
                        resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit),
                        resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit))));

                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text),
                        resultSet.getString(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text))));

                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt),
                        resultSet.getInt(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt),
                        resultSet.getInt(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt))));

                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat),
                        resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat))));
                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon),
                        resultSet.getDouble(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon))));

                values.put(ctx.getResources().getString(R.string.tc_hist_rsv_id),
                        resultSet.getLong(resultSet.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_id))));
                // currentIndex always equals the list size at this point, so add with an index
                // appends and the list keeps the query's sort order.
                entries.add(currentIndex, new EmployeeRecord(rowId, values));
                currentIndex++;
            } while (resultSet.moveToNext());
        }
        if (resultSet != null) resultSet.close();
        return entries;
    }


    /**
     * Writes values into the row whose _id matches idd; the where clause names the column
     * literally as "_id" rather than through the tc_id resource. The count of updated rows from
     * update is not used, and true is returned once update returns.
     */
    public static synchronized boolean updateById(long idd, ContentValues values, Activity act, DatabaseHelper2 localDB) {
        String tableName = act.getResources().getString(R.string.db_tbl_history);
        String where = "_id = ?";
        String whereArgs[] = new String [] {""+idd};

        localDB.getWritableDatabase().update(tableName, values, where, whereArgs);

        return true;

    }

    /**
     * Calls HistoryServiceTable.deleteById and HistoryTable.deleteHistoryEntry with the same id
     * before deleting this table's row, all while holding this class's lock for the whole method;
     * true is returned whatever the delete counts are.
     */
    public static synchronized boolean deleteById(long idd, Activity act, DatabaseHelper2 localDB) {
        String tableName = act.getResources().getString(R.string.db_tbl_history);
        String where = "_id = ?";
        String whereArgs[] = new String [] {""+idd};

        HistoryServiceTable.deleteById(idd, act, localDB);
        HistoryTable.deleteHistoryEntry(idd, act, localDB);
        localDB.getWritableDatabase().delete(tableName, where, whereArgs);

        return true;
    }

    /**
     * A null where clause makes delete remove every row and return how many went; since that count
     * is never negative, the result is true whenever delete returns without throwing. Unlike
     * deleteById, no other table is called, and the class lock is not taken.
     */
    public static boolean deleteAll(Activity act, DatabaseHelper2 localDB) {
        String tableName = act.getResources().getString(R.string.db_tbl_history);
        int deleted = localDB.getWritableDatabase().delete(tableName, null, null);
        return deleted >= 0;
    }

    /**
     * Builds one row from tagged lines and inserts it under idd. A line that starts with lt, a tag
     * number from 0 to 23 and gt supplies one column, and its text is decoded by BackupManager and
     * parsed to that column's type, so tag 19 whose decoded text is "2" stores the int 2 as the
     * adult count. Lines with no matching tag are ignored, and a later line with a tag already
     * seen overwrites the earlier value.
     */
    public static void importFromStrings(Activity act, DatabaseHelper2 localDB, long idd, String lines[]) {
        ContentValues values = new ContentValues();
        String lt = act.getResources().getString(R.string.lt);
        String gt = act.getResources().getString(R.string.gt);
        try {
            // The id is put first so the inserted row takes the id passed in rather than a newly
            // assigned one.
            values.put(act.getResources().getString(R.string.tc_id), idd);
            for (String line: lines) {
                if (line.startsWith(lt + "0" + gt)) {
                    // The value is everything after the first '>' character, decoded by
                    // BackupManager.base64Decode and then parsed to the column's type.
                    values.put(act.getResources().getString(R.string.tc_hist_complete_ts),
                            Long.parseLong(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "1" + gt)) {
                    // Text columns are stored exactly as decoded, with no parsing, so empty text
                    // stays empty text.
                    values.put(act.getResources().getString(R.string.tc_hist_title),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "2" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_td_due_ts),
                            Long.parseLong(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "3" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_grp_name),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "4" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_from_ts),
                            Long.parseLong(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "5" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_to_ts),
                            Long.parseLong(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "6" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_dur),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "7" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_desc),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "8" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_progress),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "9" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_closing_comment),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "10"  + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_participants_text),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "11" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_services_text),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "12" + gt)) {
                    // Money amounts are parsed with Double.parseDouble, which reads the decimal
                    // text that exportAsStrings writes for a double, such as "12.5".
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_paymentTotal),
                            Double.parseDouble(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "13" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_paymentDiscount),
                            Double.parseDouble(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "14" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_paymentAdvance),
                            Double.parseDouble(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "15" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_paymentDeposit),
                            Double.parseDouble(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "16" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_paymentUnit),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "17" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_employee_text),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "18" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_resource_text),
                            BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length())));
                } else if (line.startsWith(lt + "19" + gt)) {
                    // Integer.parseInt accepts only whole numbers, so a head count written as
                    // "2.0" throws and falls into the catch below.
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_adults_cnt),
                            Integer.parseInt(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "20" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_children_cnt),
                            Integer.parseInt(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "21" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_loc_lat),
                            Double.parseDouble(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "22" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_loc_lon),
                            Double.parseDouble(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                } else if (line.startsWith(lt + "23" + gt)) {
                    values.put(act.getResources().getString(R.string.tc_hist_rsv_id),
                            Long.parseLong(BackupManager.base64Decode(line.substring(line.indexOf(">") +1 , line.length()))));
                }
            }
        } catch (Exception e) {
            // Any exception thrown while decoding or parsing, for example a numeric tag whose
            // decoded text is "null", discards the whole row: nothing is inserted and no error
            // reaches the caller.
            values = null;
        }
        if (values != null) {
            // The insert sits outside the try, so an SQLException from insertOrThrow, such as a
            // constraint failure, still reaches the caller.
            HistoryTable2.insert(values, act, localDB);
        }
    }

    /**
     * Turns each row into one string: the row id between dr and gt, then for each tag 0 to 23 the
     * Base64 text of one column between lt+tag+gt and nlt+tag+gt, then ndr. The tag numbers must
     * match those importFromStrings reads. Returns null, not an empty list, when the table has no
     * rows or the cursor is null.
     */
    public static ArrayList<String> exportAsStrings(Activity act, DatabaseHelper2 localDB) {
        ArrayList<String> result = new ArrayList<String>();
        String tableName = act.getResources().getString(R.string.db_tbl_history);
        String lt = act.getResources().getString(R.string.lt);
        String nlt = act.getResources().getString(R.string.nlt);
        String gt = act.getResources().getString(R.string.gt);
        String dr = act.getResources().getString(R.string.dr);
        String ndr = act.getResources().getString(R.string.ndr);
        String ltt = act.getResources().getString(R.string.ltt);
        String nltt = act.getResources().getString(R.string.nltt);
        String separator = act.getResources().getString(R.string.a40f);
        // Only ids are fetched here; the full row is read again per id through getValuesById.
        String[] columns = new String[] {act.getResources().getString(R.string.tc_id)};

        // This listing of ids uses the readable database, while getValuesById reads each row
        // through the writable one.
        Cursor resultSet = localDB.getReadableDatabase().query(tableName, columns, null, null, null, null, null, null);
        // The ltt, separator and nltt header is prefixed only onto the first row's string, because
        // rowStr is reset to empty after each row is added.
        String rowStr = ltt + separator + nltt;
        if (resultSet != null && resultSet.moveToFirst()) {
            int i = 0;
            do {
                Long id = resultSet.getLong(resultSet.getColumnIndex(act.getResources().getString(R.string.tc_id)));
                rowStr += dr + id + gt;
                // Each call runs its own query and takes the class lock on its own, so a row
                // changed after the id listing is exported in its changed state.
                ContentValues values = getValuesById(id, act, localDB);
                // The record wraps the values so each field below is read through getValues.
                EmployeeRecord rec = new EmployeeRecord(
                        id, values
                );
                // Concatenating a Long with "" gives its decimal text, or the text "null" when the
                // value is absent.
                rowStr += lt+"0"+gt + BackupManager.base64Encode(""+rec.getValues().getAsLong(act.getResources().getString(R.string.tc_hist_complete_ts)))
                        +nlt+"0"+gt;
                // A null text column is written as empty text, not as the word "null".
                rowStr += lt+"1"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_title)), ""))
                        +nlt+"1"+gt;

                rowStr += lt+"2"+gt + BackupManager.base64Encode(""+rec.getValues().getAsLong(act.getResources().getString(R.string.tc_hist_td_due_ts)))
                        +nlt+"2"+gt;

                rowStr += lt+"3"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_grp_name)), ""))
                        +nlt+"3"+gt;
                rowStr += lt+"4"+gt + BackupManager.base64Encode(""+rec.getValues().getAsLong(act.getResources().getString(R.string.tc_hist_rsv_from_ts)))
                        +nlt+"4"+gt;
                rowStr += lt+"5"+gt + BackupManager.base64Encode(""+rec.getValues().getAsLong(act.getResources().getString(R.string.tc_hist_rsv_to_ts)))
                        +nlt+"5"+gt;
                rowStr += lt+"6"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_dur)), ""))
                        +nlt+"6"+gt;
                rowStr += lt+"7"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_desc)), ""))
                        +nlt+"7"+gt;
                rowStr += lt+"8"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_progress)), ""))
                        +nlt+"8"+gt;
                rowStr += lt+"9"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_closing_comment)), ""))
                        +nlt+"9"+gt;

                rowStr += lt+"10"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_participants_text)), ""))
                        +nlt+"10"+gt;
                rowStr += lt+"11"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_services_text)), ""))
                        +nlt+"11"+gt;
                // Payment amounts are read with getAsString and then prefixed with "", so a
                // present double becomes its decimal text and a missing one becomes "null".
                rowStr += lt+"12"+gt + BackupManager.base64Encode(""+rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_paymentTotal)))
                        +nlt+"12"+gt;
                rowStr += lt+"13"+gt + BackupManager.base64Encode(""+rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_paymentDiscount)))
                        +nlt+"13"+gt;
                rowStr += lt+"14"+gt + BackupManager.base64Encode(""+rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_paymentAdvance)))
                        +nlt+"14"+gt;
                rowStr += lt+"15"+gt + BackupManager.base64Encode(""+rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_paymentDeposit)))
                        +nlt+"15"+gt;
                rowStr += lt+"16"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_paymentUnit)), ""))
                        +nlt+"16"+gt;
                rowStr += lt+"17"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_employee_text)), ""))
                        +nlt+"17"+gt;
                rowStr += lt+"18"+gt + BackupManager.base64Encode(Objects.toString(rec.getValues().getAsString(act.getResources().getString(R.string.tc_hist_rsv_resource_text)), ""))
                        +nlt+"18"+gt;
                // The head counts are read as Integer, matching the getInt used in getValuesById
                // and the Integer.parseInt used on import.
                rowStr += lt+"19"+gt + BackupManager.base64Encode(""+rec.getValues().getAsInteger(act.getResources().getString(R.string.tc_hist_rsv_adults_cnt)))
                        +nlt+"19"+gt;
                rowStr += lt+"20"+gt + BackupManager.base64Encode(""+rec.getValues().getAsInteger(act.getResources().getString(R.string.tc_hist_rsv_children_cnt)))
                        +nlt+"20"+gt;
                // Coordinates go through getAsDouble, so a stored 0.0 is written as "0.0" and read
                // back by Double.parseDouble.
                rowStr += lt+"21"+gt + BackupManager.base64Encode(""+rec.getValues().getAsDouble(act.getResources().getString(R.string.tc_hist_rsv_loc_lat)))
                        +nlt+"21"+gt;
                rowStr += lt+"22"+gt + BackupManager.base64Encode(""+rec.getValues().getAsDouble(act.getResources().getString(R.string.tc_hist_rsv_loc_lon)))
                        +nlt+"22"+gt;
                // Tag 23 carries the reservation id as a long, the last field before the row is
                // closed.
                rowStr += lt+"23"+gt + BackupManager.base64Encode(""+rec.getValues().getAsLong(act.getResources().getString(R.string.tc_hist_rsv_id)))
                        +nlt+"23"+gt;
                // ndr closes the row so the string can be split back into per-row pieces.
                rowStr += ndr;
                // i always equals the list size here, so each row string is appended in cursor
                // order.
                result.add(i, rowStr); i++;
                // Clearing rowStr keeps the header and earlier rows out of the next row's string.
                rowStr = "";
            } while (resultSet.moveToNext());
        } else {
            // An empty table yields null, so callers must tell that apart from a list of rows.
            result = null;
        }
        if (resultSet != null) resultSet.close();
        return result;
    }

    /**
     * Builds timeline entries for rows whose reservation start or due time lies strictly between
     * from_time and to_time, sorted by the same summed order as getEntriesForPeriod. Only the id
     * and the five listed columns are fetched, and the list is empty rather than null when nothing
     * matches.
     */
    public static ArrayList <TimelineEntry> getItemsInRange(
            Context otherContext, DatabaseHelper2 myDB,
            long from_time, long to_time
    ) {
        ArrayList <TimelineEntry> timeEntryList = new ArrayList<TimelineEntry>();
        String tableName = otherContext.getString(R.string.db_tbl_history);
        String[] columns = new String[] {
                "_id",
                otherContext.getString(R.string.tc_hist_complete_ts),
                otherContext.getString(R.string.tc_hist_rsv_id),
                otherContext.getString(R.string.tc_hist_td_due_ts),
                otherContext.getString(R.string.tc_hist_rsv_from_ts),
                otherContext.getString(R.string.tc_hist_closing_comment)
        };
        // Both bounds are exclusive, so a row due exactly at from_time or to_time is left out; |
        // again acts as an OR of the two 0-or-1 comparisons.
        String where =
                "  (" + otherContext.getString(R.string.tc_hist_rsv_from_ts) + " > ?  AND " +
                        otherContext.getString(R.string.tc_hist_rsv_from_ts) + " < ?  ) | ( " +
                        otherContext.getString(R.string.tc_hist_td_due_ts) + " > ?  AND " +
                        otherContext.getString(R.string.tc_hist_td_due_ts) + " < ?  )";
        // The four arguments follow the placeholder order: start lower and upper bound, then due
        // lower and upper bound.
        String whereArray[] = new String[] {"" +from_time ,"" + to_time, "" + from_time ,"" + to_time
        };
        // Ordering by the summed timestamps, descending, puts later rows first, as in
        // getEntriesForPeriod.
        String orderBy = otherContext.getString(R.string.tc_hist_rsv_from_ts) + " + " +
                otherContext.getString(R.string.tc_hist_td_due_ts) + " DESC";

        Cursor resultSet = myDB.getWritableDatabase().query(tableName, columns, where, whereArray, null, null, orderBy, null);
        if (resultSet != null && resultSet.moveToFirst()) {
            int i = 0;
            do {
                // The id is boxed explicitly because TimelineEntry is given a Long here.
                Long rowId = new Long(
                        resultSet.getLong(
                                resultSet.getColumnIndex(otherContext.getString(R.string.tc_id))
                        )
                );
                long time;
                boolean resv;
                // The entry time is the reservation start whenever that is not -1, even if the row
                // matched only through its due time; otherwise it is the due time. Example: start
                // -1 and due 1000 within a range of 500 to 2000 gives time 1000 with resv false.
                if (
                        resultSet.getLong(resultSet.getColumnIndex(otherContext.getString(R.string.tc_hist_rsv_from_ts)))
                                != -1
                ) {
                    time =
                            resultSet.getLong(resultSet.getColumnIndex(otherContext.getString(R.string.tc_hist_rsv_from_ts)));
                    resv = true;
                } else {
                    time =
                            resultSet.getLong(resultSet.getColumnIndex(otherContext.getString(R.string.tc_hist_td_due_ts)));
                    resv = false;
                }
                // resv records which timestamp supplied the time, true for the reservation start
                // and false for the due time.
                timeEntryList.add(
                        i,
                        new TimelineEntry(
                               rowId, time,
                                resv
                        )
                );
                // i always equals the list size, so each entry is appended in query order.
                i++;
            } while (resultSet.moveToNext());
        }
        // The cursor is closed whether or not any row was read.
        if (resultSet != null) resultSet.close();
        return timeEntryList;
    }


}
