/*
 * Reads and writes rows of the customer-reservation history table and converts them to and from
 * tagged text for backup. loadHistoryEntries walks all row ids, loads each row through
 * loadHistoryValues and serializes three fields, each Base64-encoded and wrapped in tags numbered
 * 0, 1 and 2. insertHistoryStrings reverses that: it picks fields out of tagged strings by tag
 * number, decodes them and inserts one row through insertHistoryValues. Table and column names all
 * come from string resources.
 */
package app.reservations.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;

@SuppressLint("Range")
public class HistoryTable {
	public static boolean clearHistory(Context context, DatabaseHelper2 dbh) {
		String tbl_history = (context.getString(R.string.tbl_history_cu_rsv));
		// A null where clause deletes every row; delete returns the number removed.
		int deletedRecords = dbh.getWritableDatabase().delete(tbl_history,
				null, null);
		if (deletedRecords<0) return false;
		return true;
	}

	public static void deleteHistoryEntry(long hist_id, Context context, DatabaseHelper2 dbh) {
		String tbl_history = (context.getString(R.string.tbl_history_cu_rsv));
		String tc_hist_id = (context.getString(R.string.tc_hcur_hist_id));
		// Matches on the hist_id column, while loadHistoryValues looks rows up by the tc_id
		// column.
		dbh.getWritableDatabase().delete(tbl_history,
				tc_hist_id + " = ?", new String[]{"" + hist_id});
		return;
	}

	public static ArrayList<String> loadHistoryEntries(Context context, DatabaseHelper2 dbh) {
		// Markup fragments come from string resources: DR+id+GT opens an entry, NDR closes it,
		// LT+n+GT and NLT+n+GT surround field n, and LTT and NLTT surround the header.
		final String LT = context.getString(R.string.lt);
		final String NLT = context.getString(R.string.nlt);
		final String GT = context.getString(R.string.gt);
		final String DR = context.getString(R.string.dr);
		final String NDR = context.getString(R.string.ndr);
		final String LTT = context.getString(R.string.ltt);
		final String NLTT = context.getString(R.string.nltt);
		final String HEADER = context.getString(R.string.a45f);

		ArrayList<String> history = new ArrayList<String>();
		final String tbl_history = context.getString(R.string.tbl_history_cu_rsv);
		final String tc_history_cu_rsv_hist_id = context.getString(R.string.tc_id);
		final String columns_name[] = {tc_history_cu_rsv_hist_id};

		int k=0;
		// Only the id column is fetched here; full rows are read one at a time through
		// loadHistoryValues.
		Cursor max_zeit_cursor = dbh.getWritableDatabase().query(tbl_history, columns_name,
				null/*selection*/,
				null/*selectionArgs*/,
				null,//groupBy,
				null,//having,
				null,//orderBy,
				null//limit
		);
		StringBuffer historyXML = new StringBuffer(); // holds the XML of one entry
		// the header is written only in front of the first entry
		historyXML.append(LTT);
		historyXML.append(HEADER);
		historyXML.append(NLTT);
		// An empty table makes the method return null instead of an empty list, so callers must
		// check for null.
		if (max_zeit_cursor != null && max_zeit_cursor.moveToFirst()) {
			do {
				Long id = new Long(max_zeit_cursor.getLong(max_zeit_cursor.getColumnIndex(tc_history_cu_rsv_hist_id)));
				// Each entry opens with its row id; e.g. row 7 yields DR, "7", GT, then fields 0,
				// 1 and 2, then NDR.
				historyXML.append(DR + id + GT);

				ContentValues historyRecordValues = loadHistoryValues(id,context,dbh);
				EmployeeRecord historyRecord = new EmployeeRecord(id,historyRecordValues);
				int val=0;
				historyXML.append(LT + val + GT);
				// Numbers become text through ""+ before encoding, so insertHistoryStrings parses
				// them back with new Long.
				historyXML.append(BackupManager.base64Encode(""+historyRecord.getValues().getAsLong(context.getString(R.string.tc_hcur_hist_id))));
				historyXML.append(NLT + val + GT);	
				val=1;
				historyXML.append(LT + val + GT);
				historyXML.append(BackupManager.base64Encode(""+historyRecord.getValues().getAsLong(context.getString(R.string.tc_hcur_cu_id))));
				historyXML.append(NLT + val + GT);
				val=2;
				historyXML.append(LT + val + GT);
				historyXML.append(BackupManager.base64Encode(""+historyRecord.getValues().getAsString(context.getString(R.string.tc_hcur_cu_name))));
				historyXML.append(NLT + val + GT);	
				historyXML.append(NDR);

				// The first element also carries the header, since historyXML is cleared only
				// after each entry is added.
				history.add(k, historyXML.toString());
				k++;

				historyXML.setLength(0);
			}while (max_zeit_cursor.moveToNext());
		}
		else {
			history=null;
		}

		if (max_zeit_cursor != null)
			max_zeit_cursor.close();

		return history;
	}


	/**
	 * Returns the three history columns of the row whose tc_id equals history_id, or null when no
	 * such row exists.
	 */
	public static ContentValues loadHistoryValues(long history_id, Context context, DatabaseHelper2 dbh) {
		ContentValues historyValues = new ContentValues();
		final String tbl_history = context.getString(R.string.tbl_history_cu_rsv);
		final String tc_id = context.getString(R.string.tc_id);
		final String columns_name[] = {"*"};
		String whereClause = tc_id + " = ?";
		String[] whereArgs = {"" + history_id};

		Cursor cursor = dbh.getWritableDatabase().query(tbl_history, columns_name,
				whereClause,
				whereArgs,
				null,//groupBy,
				null,//having,
				null,//orderBy,
				null//limit
		);
		if (cursor != null && cursor.moveToFirst()) {
			historyValues.put(context.getString(R.string.tc_hcur_hist_id),new Long(cursor.getLong(cursor.getColumnIndex(context.getString((R.string.tc_hcur_hist_id))))));
			historyValues.put(context.getString(R.string.tc_hcur_cu_id),new Long(cursor.getLong(cursor.getColumnIndex(context.getString((R.string.tc_hcur_cu_id))))));
			historyValues.put(context.getString(R.string.tc_hcur_cu_name),cursor.getString(cursor.getColumnIndex(context.getString((R.string.tc_hcur_cu_name)))));
		} else {
			historyValues = null;
		}
		if (cursor != null)
			cursor.close();

		return historyValues;
	}

	public static long insertHistoryValues(ContentValues h_history_values, Context context, DatabaseHelper2 dbh) {

		final String tbl_history = context.getString(R.string.tbl_history_cu_rsv);
		// insertOrThrow throws on a database error instead of returning -1; the result is the new
		// row id.
		long new_id=dbh.getWritableDatabase().insertOrThrow(tbl_history,null,h_history_values);
		return new_id;

	}

	public static void insertHistoryStrings(Context context, DatabaseHelper2 dbh, long m_id, String[] strings) {
		final String LT = context.getString(R.string.lt);
		final String GT = context.getString(R.string.gt);
		ContentValues h_history_val=new ContentValues();
		try{
			// The row id comes from m_id, not from the strings.
			h_history_val.put(context.getString(R.string.tc_id),m_id);
			for (String str : strings) {

				// Strings are matched by their opening tag; ones with any other tag are ignored,
				// and a missing field is simply left out of the row.
				if (str.startsWith(LT + "0" + GT)) {
					// The value is everything after the first '>' and is Base64-decoded; e.g. a
					// tag-0 string whose payload decodes to "42" stores hist_id 42.
					h_history_val.put(context.getString(R.string.tc_hcur_hist_id),new Long(BackupManager.base64Decode(str.substring(str.indexOf(">") + 1, str.length()))));
				}else if (str.startsWith(LT + "1" + GT)) {
					h_history_val.put(context.getString(R.string.tc_hcur_cu_id),new Long(BackupManager.base64Decode(str.substring(str.indexOf(">") + 1, str.length()))));
				}else if (str.startsWith(LT + "2" + GT)) {
					h_history_val.put(context.getString(R.string.tc_hcur_cu_name),BackupManager.base64Decode(str.substring(str.indexOf(">") + 1, str.length())));
				}



			}
		}catch (Exception ee){
			// Any failure, such as a payload that does not decode or parse as a number, drops the
			// whole record and nothing is inserted.
			h_history_val=null;

		}
		if (h_history_val !=null)insertHistoryValues(h_history_val, context, dbh);

		return;


	}
}
