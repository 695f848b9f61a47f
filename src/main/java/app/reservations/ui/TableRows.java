/*
 * Converts database rows to and from ContentValues and to and from backup text lines for the table
 * DAOs. query runs one SELECT on a table whose name comes from a string resource, and read turns
 * each cursor row into ContentValues; queryById and export build on query. export walks the rows
 * in id order and numbers each field by its position in the caller's column array. importRow must
 * get that same array, so each number maps back to the same column name, and it inserts the row
 * under its backed-up id.
 */
package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

/**
 * Row helpers shared by the day-period, absence, photo and task DAOs: typed row reading, and the
 * tagged backup lines that BackupManager writes and restores ("<t>tag</t>" before the first row,
 * then "<dr=id><f0>base64</f0>...</dr>" per row; null columns are left out).
 */
class TableRows {

    /**
     * Copies each column under its cursor name with the cursor's storage type: integers as Long,
     * floats as Double, and NULL as an explicit null entry. Every other type, text and blob alike,
     * is read through getString.
     */
    static ContentValues read(Cursor c) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < c.getColumnCount(); i++) {
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    cv.put(c.getColumnName(i), c.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    cv.put(c.getColumnName(i), c.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    cv.putNull(c.getColumnName(i));
                    break;
                default:
                    cv.put(c.getColumnName(i), c.getString(i));
            }
        }
        return cv;
    }

    static ArrayList<ContentValues> query(Context ctx, DatabaseHelper2 db, int tableRes, String where, String[] args, String orderBy) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // A null column list selects every column. The cursor is read to the end and closed before
        // returning, so callers get a detached list, which is empty when nothing matches.
        Cursor c = db.getWritableDatabase().query(ctx.getString(tableRes), null, where, args, null, null, orderBy);
        while (c.moveToNext()) {
            rows.add(read(c));
        }
        c.close();
        return rows;
    }

    static ContentValues queryById(Context ctx, DatabaseHelper2 db, int tableRes, long id) {
        // The id is bound as a string argument. Only the first matching row is used, and null
        // comes back when there is none.
        ArrayList<ContentValues> rows = query(ctx, db, tableRes, "_id = ?", new String[]{"" + id}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static ArrayList<String> export(Context ctx, DatabaseHelper2 db, int tableRes, int tagRes, int[] cols) {
        ArrayList<String> lines = new ArrayList<>();
        // The tag opener is put only in front of the first row's line, because open is cleared
        // after the first pass. An empty table therefore yields no lines and no tag.
        String open = ctx.getString(R.string.ltt) + ctx.getString(tagRes) + ctx.getString(R.string.nltt);
        for (ContentValues row : query(ctx, db, tableRes, null, null, ctx.getString(R.string.tc_id))) {
            String line = open + ctx.getString(R.string.dr) + row.getAsLong(ctx.getString(R.string.tc_id)) + ctx.getString(R.string.gt);
            for (int i = 0; i < cols.length; i++) {
                Object v = row.get(ctx.getString(cols[i]));
                if (v == null)
                    continue;
                line += ctx.getString(R.string.lt) + i + ctx.getString(R.string.gt) + BackupManager.base64Encode("" + v)
                        + ctx.getString(R.string.nlt) + i + ctx.getString(R.string.gt);
            }
            lines.add(line + ctx.getString(R.string.ndr));
            open = "";
        }
        return lines;
    }

    static void importRow(Context ctx, DatabaseHelper2 db, int tableRes, int[] cols, long id, String[] fields) {
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(R.string.tc_id), id);
        String lt = ctx.getString(R.string.lt);
        for (String f : fields) {
            // Skips any piece that does not start with the field opener or has no '>'. The text
            // between the opener and the first '>' must parse as an int index. The value is
            // everything after that '>'.
            if (!f.startsWith(lt) || f.indexOf('>') < 0)
                continue;
            int i = Integer.parseInt(f.substring(lt.length(), f.indexOf('>')));
            // Indexes at or beyond cols.length are dropped, so extra fields in a backup line do
            // not stop the import.
            if (i < cols.length)
                cv.put(ctx.getString(cols[i]), BackupManager.base64Decode(f.substring(f.indexOf('>') + 1)));
        }
        // The row keeps its backed-up _id. SQLiteDatabase.insert returns -1 instead of throwing
        // when the insert fails, and the result is not checked here.
        db.getWritableDatabase().insert(ctx.getString(tableRes), null, cv);
    }
}
