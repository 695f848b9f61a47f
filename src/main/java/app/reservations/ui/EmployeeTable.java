/*
 * Reads, writes, deletes and serializes rows of the employee table through a DatabaseHelper, with
 * every table and column name looked up from string resources. Reads go through loadEmployee for
 * all fields, loadSummary for names, label and enabled state, or the two list methods.
 * getDisplayName and getFormattedName build display text on top of loadSummary. serializeAll
 * writes each row as base64 fields tagged 0 to 7, and importEmployee maps the same tags back into
 * a new row. resetRdbIds and deleteUnsynced work as a pair around the value -1 in the rdb id
 * column.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Objects;

public class EmployeeTable
{
    /**
     * Primary key column used by every lookup, update and delete by id. importEmployee also writes
     * it explicitly, so an imported row keeps the id it was given.
     */
    static String idColumn = "_id";

    public static void resetRdbIds(Activity parentActivity, DatabaseHelper dbHelper)
    {
        String tableName = parentActivity.getResources().getString(R.string.tbl_employee);
        ContentValues cv;
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();

        cv = new ContentValues();
        // A null where clause matches all rows, so every row gets -1 here. deleteUnsynced later
        // removes each row still holding -1, so a row that should survive must receive another
        // value between the two calls.
        cv.put(parentActivity.getResources().getString(R.string.tc_rdb_id), -1);
        sqlitedb.update(tableName, cv, null, null);
    }

    public static boolean deleteAll(Activity parentActivity, DatabaseHelper dbHelper)
    {
        String tableName = parentActivity.getResources().getString(R.string.tbl_employee);
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();

        // A null where clause deletes every row and returns the count, so an already empty table
        // yields false.
        int count1 = sqlitedb.delete(tableName, null, null);
        if(count1>0)
            return true;
        else
            return false;
    }

    public static boolean deleteById(long id, Activity parentActivity, DatabaseHelper dbHelper)
    {
        String tableName = parentActivity.getResources().getString(R.string.tbl_employee);
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        String[] whereArgs = {""+id};
        // The count of deleted rows is ignored, so true comes back even when no row had this id.
        sqlitedb.delete(tableName, idColumn + " = ?", whereArgs);
        return true;
    }
    
    // Builds one tagged text record per employee; the header is prepended to the first record only.
    public static ArrayList<String> serializeAll(Activity parentActivity, DatabaseHelper dbHelper)
    {
        // Each list entry is one employee's complete text, in the order the id-only cursor returns
        // the rows.
        ArrayList<String> ret;
        ret = new ArrayList<>();
    	
    	String tableName = parentActivity.getResources().getString(R.string.tbl_employee);
        String text = parentActivity.getResources().getString(R.string.a18f);
        int i;
        
        String lt = parentActivity.getResources().getString(R.string.lt);
        String nlt = parentActivity.getResources().getString(R.string.nlt);
        String gt = parentActivity.getResources().getString(R.string.gt);        
        String dr = parentActivity.getResources().getString(R.string.dr);
        String ndr = parentActivity.getResources().getString(R.string.ndr);

        String[] columns = new String[1];
        columns[0] =  idColumn;

        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        
		Cursor c = sqlitedb.query(tableName, columns, null, null, null, null, null, null);
      
		i = 0;
        
	    // The header wraps the a18f text in the ltt/nltt pair and starts the first record only,
	    // because text is reset to empty after each record. With no rows the header is never added
	    // and the list stays empty.
	    text = parentActivity.getResources().getString(R.string.ltt) + text + parentActivity.getResources().getString(R.string.nltt);
		if ( c!=null && c.moveToFirst()) 
		{
			do 
			{
				long id;
				String _s;
				id = c.getLong(c.getColumnIndex(idColumn));
				// Each record opens with dr, the numeric row id and gt, then holds fields tagged 0
				// to 7, and ends with ndr.
				text += dr + id + gt;
				Long il = new Long(id);
				// The cursor selects only the id, so each row is read again through loadEmployee,
				// which costs one extra query per employee.
				ContentValues cv = loadEmployee(il, parentActivity, dbHelper);
				EmployeeRecord empr = new EmployeeRecord(il, cv);    			    			
				
				// A missing text value is written as empty text, not as the word "null".
				_s = Objects.toString(empr.getValues().getAsString(parentActivity.getResources().getString(R.string.tc_emp_surname)), "");
				// Each field is written as lt, the tag number, gt, the base64 text, then nlt, the
				// same number and gt. importEmployee maps these numbers back to the same columns:
				// 0 surname, 1 first name, 2 label, 3 phone, 4 e-mail, 5 note, 6 enabled, 7
				// phonebook id.
				text += lt+"0"+gt+BackupManager.base64Encode(_s)+nlt+"0"+gt;

				_s = Objects.toString(empr.getValues().getAsString(parentActivity.getResources().getString(R.string.tc_emp_name)), "");
                text += lt+"1"+gt+BackupManager.base64Encode(_s)+nlt+"1"+gt;
				
				_s = Objects.toString(empr.getValues().getAsString(parentActivity.getResources().getString(R.string.tc_emp_label)), "");
                text += lt+"2"+gt+BackupManager.base64Encode(_s)+nlt+"2"+gt;
				
				_s = Objects.toString(empr.getValues().getAsString(parentActivity.getResources().getString(R.string.tc_emp_tel_no)), "");
                text += lt+"3"+gt+BackupManager.base64Encode(_s)+nlt+"3"+gt;
				
				_s = Objects.toString(empr.getValues().getAsString(parentActivity.getResources().getString(R.string.tc_emp_email)), "");
                text += lt+"4"+gt+BackupManager.base64Encode(_s)+nlt+"4"+gt;
				
				_s = Objects.toString(empr.getValues().getAsString(parentActivity.getResources().getString(R.string.tc_emp_note)), "");
                text += lt+"5"+gt+BackupManager.base64Encode(_s)+nlt+"5"+gt;
				
				// A missing enabled value is written as "null"; importEmployee leaves it out.
				_s = ""+empr.getValues().getAsInteger(parentActivity.getResources().getString(R.string.tc_emp_enabled));
                text += lt+"6"+gt+BackupManager.base64Encode(_s)+nlt+"6"+gt;
				
				// loadEmployee stores the phonebook id as an int, so its text form here is a plain
				// number before it goes through the same base64 encoding as the other fields.
				_s = ""+empr.getValues().getAsInteger(parentActivity.getResources().getString(R.string.tc_emp_phonebook_id));
                text += lt+"7"+gt+BackupManager.base64Encode(_s)+nlt+"7"+gt;
				
				text += ndr;
                
                // Inserting at index i is the same as appending, because i always equals the
                // current list size.
                ret.add(i++,text);
                
                text="";
			} 
			while (c.moveToNext());	
		}
		
	    if(c != null)
	    	c.close();    		

	    return ret;
    }

    public static String getDisplayName(long id, Context _context, DatabaseHelper dbHelper)
    {
        // The label is preferred, then "surname firstname", then the first name alone, with "?" as
        // the last fallback. For example, an empty label with surname "Smith" and first name
        // "Anna" gives "Smith Anna", and a surname with no first name gives just the surname.
        String ret="";

        ContentValues cv;

        cv = loadSummary(id, _context, dbHelper);

        // loadSummary returns an empty ContentValues rather than null for an unknown id. Every
        // getAsString then yields null, and the method ends at "?" below.
        if(cv==null)
            return "?";

        ret = cv.getAsString(_context.getResources().getString(R.string.tc_emp_label));

        if(ret==null || ret.isEmpty())
        {
            ret = cv.getAsString(_context.getResources().getString(R.string.tc_emp_surname));
            if(ret==null || ret.isEmpty())
                ret = cv.getAsString(_context.getResources().getString(R.string.tc_emp_name));
            else
            {
                String fname = cv.getAsString(_context.getResources().getString(R.string.tc_emp_name));
                if(fname!=null && !fname.isEmpty())
                    ret = ret + " " + fname;
            }
        }

        if(ret==null || ret.isEmpty())
            ret="?";

        return ret;
    }

    public static ContentValues loadEmployee(long employeeId, Context _context, DatabaseHelper dbHelper)
          {
	      	String _s;
          	
          	// When no row has this id, an empty ContentValues is returned, never null.
          	// contactFlags and getFormattedName test its size to detect that case.
          	ContentValues ret = new ContentValues();

            String tableName = _context.getResources().getString(R.string.tbl_employee);

            String[] columns = new String[1];
            columns[0] =  "*";

            String[] whereArgs = new String[1];
            whereArgs[0] = ""+employeeId;
            
            SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();

            Cursor c = sqlitedb.query(tableName, columns, idColumn + " = ?", whereArgs, null, null, null, null);

            if ( c!=null && c.moveToFirst()) 
            {   
            	// Columns are copied one by one by name, so a column added to the table is not
            	// returned until a matching read and put are added here.
            	_s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_surname)));
            	ret.put(_context.getResources().getString(R.string.tc_emp_surname), _s);
            	_s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_name)));
            	ret.put(_context.getResources().getString(R.string.tc_emp_name), _s);
            	_s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_label)));
            	ret.put(_context.getResources().getString(R.string.tc_emp_label), _s);
            	_s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_tel_no)));
            	ret.put(_context.getResources().getString(R.string.tc_emp_tel_no), _s);
            	_s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_email)));
            	ret.put(_context.getResources().getString(R.string.tc_emp_email), _s);
            	_s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_note)));
            	ret.put(_context.getResources().getString(R.string.tc_emp_note), _s);
            	// The phonebook id is read as an int, while enabled is read as text. Readers that
            	// use getAsInteger on enabled rely on ContentValues converting that text.
            	int iin = c.getInt(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_phonebook_id)));
            	ret.put(_context.getResources().getString(R.string.tc_emp_phonebook_id), iin);
            	_s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_enabled)));
            	ret.put(_context.getResources().getString(R.string.tc_emp_enabled), _s);
            }

            if(c != null)
            	c.close();

          
          return ret;
          }

    public static ContentValues loadSummary(long employeeId, Context _context, DatabaseHelper dbHelper)
    {
        String _s;

        // Only the four columns needed for naming and the enabled state are read. An unknown id
        // gives the same empty result as loadEmployee.
        ContentValues ret = new ContentValues();

        String tableName = _context.getResources().getString(R.string.tbl_employee);

        String[] columns = new String[4];
        columns[0] =  _context.getResources().getString(R.string.tc_emp_surname);
        columns[1] =  _context.getResources().getString(R.string.tc_emp_name);
        columns[2] =  _context.getResources().getString(R.string.tc_emp_label);
        columns[3] =  _context.getResources().getString(R.string.tc_emp_enabled);

        String[] whereArgs = new String[1];
        whereArgs[0] = ""+employeeId;

        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();

        Cursor c = sqlitedb.query(tableName, columns, idColumn + " = ?", whereArgs, null, null, null, null);

        if ( c!=null && c.moveToFirst())
        {
            _s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_surname)));
            ret.put(_context.getResources().getString(R.string.tc_emp_surname), _s);
            _s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_name)));
            ret.put(_context.getResources().getString(R.string.tc_emp_name), _s);
            _s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_label)));
            ret.put(_context.getResources().getString(R.string.tc_emp_label), _s);
            _s = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_enabled)));
            ret.put(_context.getResources().getString(R.string.tc_emp_enabled), _s);
        }

        if(c != null)
            c.close();


        return ret;
    }

    // type 0: surname only, 1: first name only, 2: surname and first name separated by a space
    public static String getFormattedName(Context _context, DatabaseHelper dbHelper, long employeeId, int type)
    {
        // Example: type 2 with surname "Smith" and first name "Anna" gives "Smith Anna", and with
        // no surname the space is skipped, giving just "Anna". An unknown id gives empty text. A
        // type other than 0, 1 or 2 reads both names but adds no space.
        String ret = "";
        String sname = "", fname;
        ContentValues cv = loadSummary(employeeId, _context, dbHelper);

        if(cv!=null && cv.size()!=0)
        {
            if(type!=1)
            {
                sname = cv.getAsString(_context.getResources().getString(R.string.tc_emp_surname));
                // A null surname becomes empty text, so the isEmpty test and the concatenation
                // below see no null.
                if(sname==null)
                    sname = "";
                ret = sname;
                if(type==0)
                    return ret;
            }

            fname = cv.getAsString(_context.getResources().getString(R.string.tc_emp_name));
            if(type==2 && !sname.isEmpty())
                ret += " ";
            ret += fname;

        }

        return ret;
    }

    public static ArrayList<EmployeeRecord> listSummaries(Context _context, DatabaseHelper dbHelper)
    {
        ArrayList<EmployeeRecord> ret=new ArrayList<>();
        String sub;
        int ii;

        ContentValues values;

        String[] columns = new String[5];
        columns[0] =  idColumn;
        columns[1] =  _context.getResources().getString(R.string.tc_emp_surname);
        columns[2] =  _context.getResources().getString(R.string.tc_emp_name);
        columns[3] =  _context.getResources().getString(R.string.tc_emp_label);
        columns[4] =  _context.getResources().getString(R.string.tc_emp_enabled);

        String tableName = _context.getResources().getString(R.string.tbl_employee);

        // COLLATE NOCASE and ASC attach only to the last ORDER BY term, the first name. Label and
        // surname sort with their columns' own collation, ascending by default.
        String orderBy = _context.getResources().getString(R.string.tc_emp_label) +
                ","+_context.getResources().getString(R.string.tc_emp_surname) +
                ","+_context.getResources().getString(R.string.tc_emp_name) +
                " COLLATE NOCASE ASC";

        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();

        Cursor c = sqlitedb.query(tableName, columns, null, null, null, null,orderBy, null);
        ii=0;
        if ( c!=null && c.moveToFirst())
        {
            do
            {
                long employeeId;
                // Each row becomes an EmployeeRecord holding its id and the same four columns that
                // loadSummary returns.
                employeeId = c.getLong(c.getColumnIndex(idColumn));
                Long idf = new Long(employeeId);

                values = new ContentValues();
                sub = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_surname)));
                values.put(_context.getResources().getString(R.string.tc_emp_surname), sub);
                sub = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_name)));
                values.put(_context.getResources().getString(R.string.tc_emp_name), sub);
                sub = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_label)));
                values.put(_context.getResources().getString(R.string.tc_emp_label), sub);
                sub = c.getString(c.getColumnIndex(_context.getResources().getString(R.string.tc_emp_enabled)));
                values.put(_context.getResources().getString(R.string.tc_emp_enabled), sub);

               	EmployeeRecord em = new EmployeeRecord(idf, values);
                ret.add(ii++,em);


            } while (c.moveToNext());

        }

        if(c != null)
            c.close();


        return ret;
    }

    public static ArrayList<EmployeeRecord> listEmployees(int filter,Activity parentActivity, DatabaseHelper dbHelper)
    {
    	// Unlike listSummaries, this reads every column, including contact details and the
    	// phonebook id, in the same label, surname, first name order.
    	ArrayList<EmployeeRecord> ret=new ArrayList<EmployeeRecord>();
        String sub;
        int ii, iin;
        ContentValues values;
    	
    	String tableName = parentActivity.getResources().getString(R.string.tbl_employee);
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        
      	String[] columns = new String[1];
      	columns[0] =  "*";

        String orderBy = parentActivity.getResources().getString(R.string.tc_emp_label) +
                ","+parentActivity.getResources().getString(R.string.tc_emp_surname) +
                ","+parentActivity.getResources().getString(R.string.tc_emp_name) +
                " COLLATE NOCASE ASC";

  	   Cursor c = sqlitedb.query(tableName, columns, null, null, null, null,orderBy, null);
  	 
       ii=0;
		if ( c!=null && c.moveToFirst()) 
			{   
			  do 
			  {   long employeeId;
				  employeeId = c.getLong(c.getColumnIndex(idColumn));
				  Long idf = new Long(employeeId);
				  
              	  values = new ContentValues();
					  
		      	  sub = c.getString(c.getColumnIndex(parentActivity.getResources().getString(R.string.tc_emp_surname)));
                  values.put(parentActivity.getResources().getString(R.string.tc_emp_surname), sub);
				  sub = c.getString(c.getColumnIndex(parentActivity.getResources().getString(R.string.tc_emp_name)));
                  values.put(parentActivity.getResources().getString(R.string.tc_emp_name), sub);
				  sub = c.getString(c.getColumnIndex(parentActivity.getResources().getString(R.string.tc_emp_label)));
                  values.put(parentActivity.getResources().getString(R.string.tc_emp_label), sub);
				  sub = c.getString(c.getColumnIndex(parentActivity.getResources().getString(R.string.tc_emp_tel_no)));
                  values.put(parentActivity.getResources().getString(R.string.tc_emp_tel_no), sub);
				  sub = c.getString(c.getColumnIndex(parentActivity.getResources().getString(R.string.tc_emp_email)));
                  values.put(parentActivity.getResources().getString(R.string.tc_emp_email), sub);
				  sub = c.getString(c.getColumnIndex(parentActivity.getResources().getString(R.string.tc_emp_note)));
                  values.put(parentActivity.getResources().getString(R.string.tc_emp_note), sub);
				  iin = c.getInt(c.getColumnIndex(parentActivity.getResources().getString(R.string.tc_emp_phonebook_id)));
                  values.put(parentActivity.getResources().getString(R.string.tc_emp_phonebook_id), iin);
				  sub = c.getString(c.getColumnIndex(parentActivity.getResources().getString(R.string.tc_emp_enabled)));
                  values.put(parentActivity.getResources().getString(R.string.tc_emp_enabled), sub);

				  EmployeeRecord em = new EmployeeRecord(idf, values);
				  ret.add(ii++,em);
				    
			  }
			  while (c.moveToNext());
			   
			  
			  }
		   
		if(c != null)
	    	c.close();
		
    	return ret;
    }
    
    // bit 1: phone number present, bit 2: e-mail present
    public static int contactFlags(long employeeId, Context _context, DatabaseHelper dbHelper)
    {
    	// Example: a phone of "123" and an empty e-mail give 1; with both present the result is 3;
    	// with neither it is 0.
    	int ret=0;

    	ContentValues cv;

        // A negative id returns 0 without querying the table.
        if(employeeId<0)
            return 0;

        cv = loadEmployee(employeeId, _context, dbHelper);

		// loadEmployee never returns null, but an empty set means no row has this id.
		if(cv==null || cv.size()==0)
			return 0;

		String phone = cv.getAsString(_context.getResources().getString(R.string.tc_emp_tel_no));
		String email = cv.getAsString(_context.getResources().getString(R.string.tc_emp_email));
		
		if(phone!=null && !phone.isEmpty())
			ret |= 1;
		if(email!=null && !email.isEmpty())
			ret |= 2;
		
    	return ret;
    }
    
    public static void deleteUnsynced(Activity parentActivity, DatabaseHelper dbHelper)
    {
        String tableName = parentActivity.getResources().getString(R.string.tbl_employee);
        parentActivity.getResources().getString(R.string.tc_rdb_id);
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();

        // Removes each row whose rdb id is still -1, the marker written by resetRdbIds.
        String whereClause = parentActivity.getResources().getString(R.string.tc_rdb_id) + " = ?";
        String[] whereArgs = {"-1"};

        sqlitedb.delete(tableName, whereClause, whereArgs);
    }
    
    public static long insertEmployee(ContentValues cv, Activity parentActivity, DatabaseHelper dbHelper)
    {
    	long ret = 0;
    	
        String tableName = parentActivity.getResources().getString(R.string.tbl_employee);
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
    	
       	// insertOrThrow throws an SQLException when the insert fails, for example on a duplicate
       	// _id, instead of returning -1. On success it returns the new row's id.
       	ret = sqlitedb.insertOrThrow(tableName, null, cv); 
    	
    	return ret;
    }
    
    public static boolean updateEmployee(long employeeId, ContentValues values,Activity parentActivity, DatabaseHelper dbHelper)
    {

        String tableName = parentActivity.getResources().getString(R.string.tbl_employee);
        SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
        
        String[] whereArgs = {""+employeeId};
        
    	// Only the columns present in values change. The number of matched rows is ignored, so
    	// true comes back even if no row has this id.
    	sqlitedb.update(tableName, values, idColumn + " = ?", whereArgs);
    	
    	return true;
    }

    public static void importEmployee(Activity parentActivity, DatabaseHelper dbHelper, long employeeId, String[] data,boolean override)
  	{
    	// A new row is built from tagged lines, keeping the given id as the primary key. Lines
    	// with an unknown tag are ignored, and a later line with a tag already seen overwrites the
    	// earlier value.
    	ContentValues cv=new ContentValues();
    	String id;
    	String lt = parentActivity.getResources().getString(R.string.lt);
      	String gt = parentActivity.getResources().getString(R.string.gt);

        try
        {
      	cv.put(idColumn, new Long(employeeId));
      	
    	for(String line : data)
    	{
    			// Each branch takes all text after the first '>' character, up to the end of the
    			// line, and base64-decodes it into the column for that tag.
    			if(line.startsWith(lt+"0"+gt))
    			{
    				id = new String(line.substring(line.indexOf(">")+1,line.length()));
                	cv.put(parentActivity.getResources().getString(R.string.tc_emp_surname), BackupManager.base64Decode(id));
    	    	}
    			else
    			if(line.startsWith(lt+"1"+gt))
        		{
        			id = new String(line.substring(line.indexOf(">")+1,line.length()));
                	cv.put(parentActivity.getResources().getString(R.string.tc_emp_name), BackupManager.base64Decode(id));
    	    	}
    			else
    			if(line.startsWith(lt+"2"+gt))
        		{
        			id = new String(line.substring(line.indexOf(">")+1,line.length()));
                	cv.put(parentActivity.getResources().getString(R.string.tc_emp_label), BackupManager.base64Decode(id));
    	    	}
    			else
    			if(line.startsWith(lt+"3"+gt))
        		{
        			id = new String(line.substring(line.indexOf(">")+1,line.length()));
                	cv.put(parentActivity.getResources().getString(R.string.tc_emp_tel_no), BackupManager.base64Decode(id));
    	    	}
    			else
    			if(line.startsWith(lt+"4"+gt))
        		{
        			id = new String(line.substring(line.indexOf(">")+1,line.length()));
                	cv.put(parentActivity.getResources().getString(R.string.tc_emp_email), BackupManager.base64Decode(id));
    	    	}
    			else
    			if(line.startsWith(lt+"5"+gt))
        		{
        			id = new String(line.substring(line.indexOf(">")+1,line.length()));
                	cv.put(parentActivity.getResources().getString(R.string.tc_emp_note), BackupManager.base64Decode(id));
    	    	}
    			else
    			if(line.startsWith(lt+"6"+gt))
        		{
        			id = new String(line.substring(line.indexOf(">")+1,line.length()));
                	// A missing value was exported as "null"; it is left out, so the column's default
                	// applies. Other non-numeric text makes new Integer throw, and the catch below
                	// then drops the whole record.
                	String enabled = BackupManager.base64Decode(id);
                	if (!enabled.equals("null"))
                		cv.put(parentActivity.getResources().getString(R.string.tc_emp_enabled), new Integer(enabled));
    	    	}
    			else
    			if(line.startsWith(lt+"7"+gt))
        		{
        			id = new String(line.substring(line.indexOf(">")+1,line.length()));
                	// Text that is not a number, including "null", makes new Integer throw here
                	// too, so the whole record is dropped.
                	cv.put(parentActivity.getResources().getString(R.string.tc_emp_phonebook_id), new Integer(BackupManager.base64Decode(id)));
    	    	}
    	}
        }
        catch(Exception e)
        {
            // Any failure while decoding or converting sets cv to null, so a malformed record
            // inserts nothing rather than a partial row.
            cv = null;
        }

        // The insert sits outside the try, so an SQLException from insertOrThrow, such as one for
        // a duplicate id, reaches the caller.
        if(cv!=null)
        	insertEmployee(cv, parentActivity, dbHelper);

  	}

}
