/*
 * Stores timeline entries in a SQLite table and converts them to and from a tagged, base64-encoded
 * text form. Each method takes the caller's DatabaseHelper2 and opens its writable database but
 * never closes the helper, so the caller owns its lifetime. getTimelineTexts serializes each row
 * after fetching its values through getTimelineValues. importTimelineEntry parses fields of that
 * tagged form and passes them to insertTimelineEntry, and getTimelineEntries reads one parent's
 * entries ordered by timestamp.
 */
package app.reservations.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

@SuppressLint("Range")
public class TimelineDao {

    /**
     * Deletes every row in the timeline table. It returns true only if at least one row was
     * removed, so an already empty table gives false.
     */
    public static boolean clearTimeline(Activity act, DatabaseHelper2 dbHelper) {
        String timelineTbl = act.getResources().getString(R.string.tbl_timeline);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long deletedEntriesCount = db.delete(timelineTbl, null, null);
        return deletedEntriesCount > 0;
    }

    /**
     * Removes the single row whose _id equals timelineId.
     */
    public static boolean deleteTimelineEntry(long timelineId, Activity activity,
                                              DatabaseHelper2 dbHelper) {
        String timelineTbl = activity.getResources().getString(R.string.tbl_timeline);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(timelineTbl, "_id = ?", new String[]{timelineId + ""});
        return true;
    }

    /**
     * Builds one text record per timeline row, in the cursor's unsorted order. Each record holds a
     * prefix with the row id, then four tagged fields 0 to 3 carrying parent id, timestamp, title
     * and note, each base64-encoded through BackupManager, then a closing suffix. Only the first
     * record also carries the header built from rootId. Returns null, not an empty list, when the
     * table has no rows.
     */
    public static ArrayList<String> getTimelineTexts(Activity act, DatabaseHelper2 dbHelper) {
        ArrayList<String> timelineList = new ArrayList<String>();
        String timelineTbl = act.getResources().getString(R.string.tbl_timeline);
        String rootId = act.getResources().getString(R.string.a42f);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the id column is read by this query, because the remaining values come from a
        // second query per row.
        String[] allColumnsProj = new String[]{
                act.getResources().getString(R.string.tc_id),
        };

        Cursor cursor = db.query(timelineTbl, allColumnsProj,
                null,
                null,
                null,
                null,
                null,
                null);
        String beforeOpen = act.getResources().getString(R.string.lt);
        String afterOpen = act.getResources().getString(R.string.nlt);
        String afterClose = act.getResources().getString(R.string.gt);
        String beforeEntry = act.getResources().getString(R.string.dr);
        String afterEntry = act.getResources().getString(R.string.ndr);
        String beforeText = act.getResources().getString(R.string.ltt) + rootId +
                act.getResources().getString(R.string.nltt);
        String entry = "", entryValue = "", entryTag ="", entryValueTag = "";

        int timeLineCnt = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Long lnValue = new Long(cursor.getLong(cursor.getColumnIndex(
                        act.getResources().getString(R.string.tc_id))));
                entry = "";
                entry = beforeText;
                entry += beforeEntry + lnValue + afterClose;

                // Loads the full row again by its id, which costs one extra query for every
                // exported row.
                ContentValues csvValues = TimelineDao.
                        getTimelineValues(lnValue, act, dbHelper);
                EmployeeRecord timelineEntry = new EmployeeRecord(lnValue, csvValues);
                entryValue = "";
                // The tag digits must match the prefixes importTimelineEntry tests: "0" parent id,
                // "1" timestamp, "2" title, "3" note.
                entryValueTag = "0";
                // The number is turned into decimal text before encoding, so parent id 12 is
                // encoded from the string "12".
                entryValue += BackupManager.base64Encode(timelineEntry.getValues().getAsLong(act.
                        getResources().getString(R.string.tc_tmln_parent_id)) + "");

                entryTag = "";
                // Each field has the shape beforeOpen + tag + afterClose + value + afterOpen + tag
                // + afterClose, so the importer can recognise it by its opening part.
                entryTag = beforeOpen + entryValueTag + afterClose + entryValue + afterOpen + entryValueTag;
                entryTag += afterClose;
                entry += entryTag;

                entryValue = "";
                entryValueTag = "1";
                entryValue += BackupManager.base64Encode(timelineEntry.getValues().
                        getAsLong(act.getResources().getString(R.string.tc_tmln_ts)) + "");

                entryTag = "";
                entryTag = beforeOpen + entryValueTag + afterClose + entryValue + afterOpen + entryValueTag;
                entryTag += afterClose;
                entry += entryTag;

                entryValue = "";
                entryValueTag = "2";
                String titleValue = timelineEntry.getValues().
                        getAsString(act.getResources().getString(R.string.tc_tmln_title));
                // A null title is encoded as an empty string, so field 2 is always present in the
                // record.
                entryValue += BackupManager.base64Encode(titleValue != null ? titleValue : "");

                entryTag = "";
                entryTag = beforeOpen + entryValueTag + afterClose + entryValue + afterOpen + entryValueTag;
                entryTag += afterClose;
                entry += entryTag;

                entryValue = "";
                entryValueTag = "3";
                String noteValue = timelineEntry.getValues().
                        getAsString(act.getResources().getString(R.string.tc_tmln_note));
                // A null note becomes an empty string, so field 3 is always present as well.
                entryValue += BackupManager.base64Encode(noteValue != null ? noteValue : "");

                entryTag = "";
                entryTag = beforeOpen + entryValueTag + afterClose + entryValue + afterOpen + entryValueTag;
                entryTag += afterClose;
                entry += entryTag;

                entry += afterEntry;

                // The index equals the list's current size, so this appends at the end.
                timelineList.add(timeLineCnt++, entry);
                // the header only precedes the first entry
                beforeText = "";
            } while (cursor.moveToNext());

        } else {
            // An empty table yields null, which callers must handle separately from a list.
            timelineList = null;
        }

        if (cursor != null) {
            cursor.close();
        }
        return timelineList;
    }

    /**
     * Reads one row by id into ContentValues holding the parent id, timestamp, title and note
     * under their resource column names; the id itself is not copied. Returns null when no row
     * matches, so callers must check before using the result.
     */
    public static ContentValues getTimelineValues(long timelineId,
                                                  Context con, DatabaseHelper2 dbHelper) {
        ContentValues timelineValues = new ContentValues();

        String timelineTbl = con.getResources().getString(R.string.tbl_timeline);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The "*" projection fetches every column; the four copied below are looked up by name, so
        // column order does not matter.
        String[] allColumnsProj = new String[]{
                "*",
        };

        String selections = con.getResources().getString(R.string.tc_id) + " = ?";
        String[] selectionArgs = {timelineId + ""};

        Cursor cursor = db.query(timelineTbl, allColumnsProj,
                selections,                                           // The columns for the WHERE clause
                selectionArgs,                                            // The values for the WHERE clause
                null,                                            // don't group the rows
                null,                                             // don't filter by row groups
                null,                                             // The sort order
                null                                             // The limit
        );
        if (cursor != null && cursor.moveToFirst()) {
            timelineValues.put(con.getResources()
                            .getString(R.string.tc_tmln_parent_id),
                    cursor.getLong(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_tmln_parent_id))));

            timelineValues.put(con.getResources()
                            .getString(R.string.tc_tmln_ts),
                    cursor.getLong(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_tmln_ts))));

            timelineValues.put(con.getResources()
                            .getString(R.string.tc_tmln_title),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_tmln_title))));

            timelineValues.put(con.getResources()
                            .getString(R.string.tc_tmln_note),
                    cursor.getString(cursor.getColumnIndex(
                            con.getResources().getString(R.string.tc_tmln_note))));

        } else {
            timelineValues = null;
        }

        if (cursor != null) {
            cursor.close();
        }
        return timelineValues;
    }

    /**
     * Returns one parent's entries, sorted by timestamp ascending, each wrapped in an
     * EmployeeRecord with its row id. The result is an empty list, not null, when nothing matches.
     */
    public static ArrayList<EmployeeRecord> getTimelineEntries(Activity act,
                                                               DatabaseHelper2 dbHelper,
                                                               long parentId, long rangeStart,
                                                               long rangeEnd) {
        ArrayList<EmployeeRecord> timelineList = new ArrayList<EmployeeRecord>();
        String timelineTbl = act.getResources().getString(R.string.tbl_timeline);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] allColumnsProj = new String[]{
                "*",
        };

        String selections = "";
        String[] selectionArgs = {};
        // The time range is applied only when both bounds are positive, and both bounds are
        // exclusive. With start 1000 and end 2000, rows at 1000 and 2000 are left out and a row at
        // 1500 is kept. If either bound is zero or negative, every entry of the parent is
        // returned.
        if (rangeStart > 0 && rangeEnd > 0) {
            selections += act.getString(R.string.tc_tmln_parent_id) + " = ?";
            selections += " AND ";
            selections += act.getString(R.string.tc_tmln_ts) + " > ?";
            selections += " AND ";
            selections += act.getString(R.string.tc_tmln_ts) + " < ?";

            selectionArgs = new String[]{
                    parentId + "",
                    rangeStart + "",
                    rangeEnd + ""
            };
        } else {
            selections += act.getString(R.string.tc_tmln_parent_id) + " = ?";
            selectionArgs = new String[]{
                    parentId + "",
            };
        }

        String sortOrder = act.getResources().getString(R.string.tc_tmln_ts) + " ASC";
        Cursor cursor = db.query(timelineTbl, allColumnsProj,
                selections,                                           // The columns for the WHERE clause
                selectionArgs,                                            // The values for the WHERE clause
                null,                                            // don't group the rows
                null,                                             // don't filter by row groups
                sortOrder,                                             // The sort order
                null                                             // The limit
        );
        if (cursor != null && cursor.moveToFirst()) {
            int timeLineCnt = 0;
            do {
                Long lnValue = new Long(cursor.getLong(cursor.getColumnIndex(
                        act.getResources().getString(R.string.tc_id))));
                ContentValues timelineValues = new ContentValues();

                // The parent id is not copied into these values, because every row in this result
                // has the parentId passed in.
                timelineValues.put(act.getResources()
                                .getString(R.string.tc_tmln_ts),
                        cursor.getLong(cursor.getColumnIndex(
                                act.getResources().getString(R.string.tc_tmln_ts))));

                timelineValues.put(act.getResources()
                                .getString(R.string.tc_tmln_title),
                        cursor.getString(cursor.getColumnIndex(
                                act.getResources().getString(R.string.tc_tmln_title))));

                timelineValues.put(act.getResources()
                                .getString(R.string.tc_tmln_note),
                        cursor.getString(cursor.getColumnIndex(
                                act.getResources().getString(R.string.tc_tmln_note))));

                EmployeeRecord timelineEntry = new EmployeeRecord(lnValue, timelineValues);

                timelineList.add(timeLineCnt++, timelineEntry);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return timelineList;
    }

    /**
     * insertOrThrow raises SQLException on failure instead of returning -1, so the caller gets
     * either the new row id or an exception.
     */
    public static long insertTimelineEntry(ContentValues timelineEntry, Activity activity,
                                           DatabaseHelper2 dbHelper) {
        long timelineId = 0l;
        String timelineTbl = activity.getResources().getString(R.string.tbl_timeline);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        timelineId = db.insertOrThrow(timelineTbl, null, timelineEntry);

        return timelineId;
    }

    /**
     * Rebuilds one timeline row from tagged fields of the form written by getTimelineTexts and
     * inserts it under the given id. Each field is recognised by its opening prefix, and fields
     * with any other prefix are skipped.
     */
    public static void importTimelineEntry(Activity act, DatabaseHelper2 dbHelper,
                                           long timelineId, String[] fields) {
        ContentValues timelineEntry = new ContentValues();
        String beforeOpen = act.getResources().getString(R.string.lt);
        String afterClose = act.getResources().getString(R.string.gt);

        try {
            // The caller's id is written explicitly, so the imported row keeps the id it had when
            // exported.
            timelineEntry.put(act.getResources().getString(R.string.tc_id),
                    timelineId);

            for (String field : fields) {
                if (field.startsWith(beforeOpen + "0" + afterClose)) {
                    // The value is the substring from just after the first ">" in the field to its
                    // end, then base64-decoded.
                    String parentId = field.
                            substring(field.indexOf(">") + 1, field.length()); //value
                    // The decoded text must be a decimal number, since new Long throws
                    // NumberFormatException otherwise.
                    timelineEntry.put(act.getResources().getString(R.string.tc_tmln_parent_id),
                            new Long(BackupManager.base64Decode(parentId)));

                } else if (field.startsWith(beforeOpen + "1" + afterClose)) {
                    String date = field.
                            substring(field.indexOf(">") + 1, field.length()); //value
                    timelineEntry.put(act.getResources().getString(R.string.tc_tmln_ts),
                            new Long(BackupManager.base64Decode(date)));

                } else if (field.startsWith(beforeOpen + "2" + afterClose)) {
                    String title = field.
                            substring(field.indexOf(">") + 1, field.length()); //value
                    timelineEntry.put(act.getResources().getString(R.string.tc_tmln_title),
                            BackupManager.base64Decode(title));

                } else if (field.startsWith(beforeOpen + "3" + afterClose)) {
                    String note = field.
                            substring(field.indexOf(">") + 1, field.length()); //value
                    timelineEntry.put(act.getResources().getString(R.string.tc_tmln_note),
                            BackupManager.base64Decode(note));

                } else {
                    // unknown tag
                    continue;
                }
            }
            long resultId = insertTimelineEntry(timelineEntry, act, dbHelper);
        } catch (Exception e) {

        }
        return;
    }

    /**
     * Overwrites only the columns present in newCsvRow on the row with that id; columns absent
     * from it keep their stored values.
     */
    public static boolean updateTimelineEntry(long timelineId, ContentValues newCsvRow, Activity activity, DatabaseHelper2 dbHelper) {
        String timelineTbl = activity.getResources().getString(R.string.tbl_timeline);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectedRecordsCount = db.update(timelineTbl, newCsvRow, "_id = ?", new String[]{timelineId + ""});
        return true;
    }
}
