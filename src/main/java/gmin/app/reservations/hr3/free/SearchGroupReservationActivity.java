/*
 * Lists the reservations of one chosen customer group (mode 0) or one employee (mode 1) that fall
 * inside a from/to date range, and lets the user return a row's date and time to the caller,
 * delete selected rows or export an HTML report. onCreate reads mode "m" and the optional "cid",
 * wires the buttons and restores the range. onStart and every later change of selection, range or
 * screen size goes through onSearchClick, which replaces the running SearchTask. The task calls
 * loadRows on a worker thread, and loadRows posts each view change to the UI thread through the
 * shared handler. selectedId, mode, fromDate, toDate and the static pickedField are the state that
 * the callbacks, the task and onActivityResult share.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;

import app.reservations.ui.AdConsentManager;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.DisplayUtils;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.GroupDao;
import app.reservations.ui.GroupSelectDialog;
import app.reservations.ui.GroupSelectDialogs;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.SearchOptionsPopup;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TrialPeriods;
import report.HtmlReports;
import storage.ActivityResultReader;

/**
 * Fields here are read both on the UI thread and on the SearchTask worker thread inside loadRows.
 */
public class SearchGroupReservationActivity extends Activity
{
	/**
	 * Created while the Activity is constructed, which happens on the main thread, so its posts
	 * run on the UI thread; loadRows depends on this to touch views from the worker thread.
	 */
	Handler handler = new Handler();

	private AdView adView;
	/**
	 * Holds only the most recent search; each new search cancels the previous one before replacing
	 * it.
	 */
	SearchTask searchTask = null;

	ConfigDatabaseSetup configDb = null;
	DatabaseHelper2 dbHelper = null;
	ContentValues configValues = null;
	
	/**
	 * Shows the chosen group or employee; its text also becomes the prefix of the exported
	 * report's file name.
	 */
	private Button serviceButton = null; 
	long pendingId = -1;
	/**
	 * Id of the chosen group in mode 0 or employee in mode 1; -1 means nothing is chosen, and the
	 * save option then refuses to export.
	 */
	long selectedId = -1;
	
	/**
	 * 0 selects group search and 1 selects employee search; taken from the "m" intent extra, and
	 * -1 makes onCreate call finish().
	 */
	int mode;
	/**
	 * When the caller passed "cid" in mode 1, that employee is preselected and row clicks open
	 * CsAppMl21Activity instead of returning a result.
	 */
	long cid;
	
	/**
	 * Static, but reloaded from the current theme in every onCreate before any row is built.
	 */
	static int textColor1, textColor2, textColor3, textColor4, textColor5, textColor6,
			textColorTrd;
	
	/**
	 * Width of the last measured row checkbox; still -1 after loadRows means no row view was
	 * built, which hides the selection controls.
	 */
	int checkBoxWidth = -1;

	/**
	 * Only the year, month and day of these take part in the query; onCreate loads them from
	 * ExportHelper when they are null.
	 */
	Calendar fromDate = null;
	Calendar toDate = null;
	
	/**
	 * Alias of this used inside the anonymous classes and the inner task.
	 */
	Activity host = this;
	
	/**
	 * Receives the id picked in a select dialog as a Long in msg.obj; mode 0 labels the button
	 * from the group record, mode 1 from the employee record, and a search reruns once an id is
	 * set.
	 */
	Handler.Callback groupCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message aMsg)
		{
			// msg.obj must hold a Long; unboxing a null or any other type throws here.
			long rowId = (Long)aMsg.obj;
						
			if(mode == 0)
			{
				ContentValues values = GroupDao.getGroupValues(getApplicationContext(), rowId);
				String label = values.getAsString(getResources().getString(R.string.tc_cugrp_name));
				
				serviceButton.setTextColor(Color.WHITE);
	
				setServiceButton(rowId, values.getAsInteger(getResources().getString(R.string.tc_cugrp_const_id)), label);
			}
			else
			{
				setEmployeeButton(rowId);
			}
			
			// setEmployeeButton leaves selectedId unchanged when no employee record is found, so
			// the search only reruns when some id is already held.
			if(selectedId != -1)
				onSearchClick(((ImageView)findViewById(R.id.search_btn))); 
			
			return true;
		} 
	};
	
	/**
	 * Uses the group's icon resource as background and stores the id so later searches and exports
	 * use this group.
	 */
	private void setServiceButton(long aId, int aIconId, String aTitle) 
	{
		serviceButton.setBackgroundResource(CustomerGroupDao.getServantIcon(getApplicationContext(), aIconId));
		serviceButton.setTextColor(Color.WHITE);
		
		serviceButton.setText(aTitle);
		
		selectedId = aId;
	}
	
	/**
	 * Label is the employee's label column, or else surname plus name; for example surname "Smith"
	 * and name "Ann" give "Smith Ann", and an empty surname gives just "Ann".
	 */
	private void setEmployeeButton(long aId) 
	{
		ContentValues values = EmployeeTable.loadSummary(aId, host, dbHelper);
	
		if(values == null)
			return;
		
		String label = values.getAsString(host.getString(R.string.tc_emp_label));
		
		if(label.isEmpty())
		{
			label = values.getAsString(host.getString(R.string.tc_emp_surname));
			// The space is only added after a non-empty surname, so a missing surname leaves no
			// leading space.
			label = label.isEmpty() ? label : label + " ";
			
			label = label + values.getAsString(host.getString(R.string.tc_emp_name));
		}
		
		serviceButton.setBackgroundResource(ThemeUtils.getThemeResourceId(host, R.attr.employee_btn_bg));
		// Themes with an index below 4 get white text, the others black.
		serviceButton.setTextColor(ThemeUtils.getThemeIndex(host) < 4 ? Color.WHITE : Color.BLACK);
		
		serviceButton.setText(label);
		
		selectedId = aId;
	}
	
	/**
	 * Returns to the caller with -1 date fields and an empty time, the same "no date chosen"
	 * result onDestroy sets.
	 */
	public boolean onOkClick(View aView)
	{
		int id = aView.getId();
				
		switch (id)
		{
			case R.id.ok_btn:
				
				Intent data = new Intent();

				data.putExtra("to_year", -1);
				data.putExtra("to_month", -1);
				data.putExtra("to_day", -1);
				data.putExtra("to_time", "");
				
				setResult(RESULT_OK, data);
				finish();
				
				break;
		}
		
		return true;
	}

	/**
	 * Only the search button id triggers work; any other view is ignored but still reported as
	 * handled.
	 */
	public boolean onSearchClick(View aView)
	{
		int id = aView.getId();
				
		switch (id)
		{
			case R.id.search_btn:
				
				// The previous task is cancelled before a new one starts, and a fresh SearchTask
				// is built each time because an AsyncTask instance can run only once.
				if(searchTask != null)
    			{
        			if(!searchTask.isCancelled())
        			{
        				searchTask.cancel(true);
        			}
    			}
        		
        		searchTask = new SearchTask(handler, selectedId);
        		// execute() runs tasks one at a time on AsyncTask's serial executor, which
        		// onDestroy relies on to queue the database close behind any search.
        		searchTask.execute(new Void[0]);
				
				
				break;
		}
		
		return true;
	}
	
	/**
	 * Disables the search and OK buttons, loads rows on a worker thread, then enables them again.
	 */
	class SearchTask extends AsyncTask<Void, Void, Integer> 
    {
		/**
		 * A null handler turns every step of the task into a no-op.
		 */
		private Handler handler = null;
		private long groupId = -1;
		
		public SearchTask(Handler aHandler, long aGroupId)
		{
			groupId = aGroupId;
			handler = aHandler;
		}
		
		// can use UI thread here
        protected void onPreExecute() 
        {
        	if(handler == null)
    			return;
        	
        	handler.post(new Runnable()
        	{
				@Override
				public void run()
				{
					((ImageView)host.findViewById(R.id.search_btn)).setEnabled(false);
					((ImageButton)host.findViewById(R.id.ok_btn)).setEnabled(false);
				}
        	});
        }

        // automatically done on worker thread (separate from UI thread)
        protected Integer doInBackground(final Void... args) 
        {
        	if(handler == null)
    			return 0;
        	
        	try
        	{
				// Waits 200 ms before querying; any exception here, including the interrupt sent
				// by cancel(true), is swallowed and loading continues.
				Thread.sleep(200);
			}
        	catch (Exception e)
			{}
        	
        	// Runs loadRows off the UI thread; it never touches views directly, only through
        	// handler posts.
        	loadRows(groupId);
        	
        	// The returned value is not read by onPostExecute.
        	return 0;
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so after a replacement the buttons
         * are enabled by the newer task.
         */
        protected void onPostExecute(final Integer result) 
        {
        	if(handler == null)
    			return;
	
        	handler.post(
	        	new Runnable()
	        	{
					@Override
					public void run()
					{
						((ImageView)host.findViewById(R.id.search_btn)).setEnabled(true);
						((ImageButton)host.findViewById(R.id.ok_btn)).setEnabled(true);
					}
	        	});
        }
    }
	
	/**
	 * Clears both row lists, queries the reservation table for the selected id within the date
	 * range, and for each matching row that has a group record builds a checkbox row and a
	 * parallel text row, posting them to the UI thread in cursor order.
	 */
	public void loadRows(long aSelectedId)
	{
		// Used for the text cells and the spacer next to each checkbox: wraps width, left margin
		// twice the button padding.
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		param1.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2, 0, 0, 0);
		
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param2.gravity = Gravity.CENTER_VERTICAL;
		param2.setMargins((int)(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding)*0.73f), 0, 0, 0);
		
		// Checkbox rows and text rows both get the edit-text height, so the i-th entry of each
		// column lines up.
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1.0f));
		param3.setMargins(0, 0, 0, 0);
		param3.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1.0f));
		param4.setMargins(0, 0, 0, 0);
		param4.gravity = Gravity.CENTER_VERTICAL;
		
		// A one-pixel-wide slot for the tiny checkbox placed at the start of each text row.
		LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
		param5.setMargins(0, 0, 0, 0);
		param5.gravity = Gravity.CENTER_VERTICAL;
		
		// Fixed-size box for the group icon at the start of each text row.
		LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.grpColorBox_w), getResources().getDimensionPixelSize(R.dimen.grpColorBox_h));
		param6.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 0, getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)*1, 0);
		param6.gravity = Gravity.CENTER_VERTICAL;	
		
		// Clearing is posted rather than done here because this runs on the worker thread; the
		// handler runs posts in order, so the clear always lands before the new rows.
		handler.post(
		new Runnable()
		{
			@Override
			public void run()
			{
				((LinearLayout)host.findViewById(R.id.cb_rows_ll)).removeAllViews();
				((LinearLayout)host.findViewById(R.id.text_rows_ll)).removeAllViews();
				((CheckBox)findViewById(R.id.all_cb)).setChecked(false);
			}
		});
		
		String table = getApplicationContext().getResources().getString(R.string.db_tbl_reservation);
		
		String[] columns = new String[] 
		    {
				BaseColumns._ID,
				getResources().getString(R.string.tc_rsv_persons_list),
				getResources().getString(R.string.tc_rsv_emp_id),
				getResources().getString(R.string.tc_rsv_year),
				getResources().getString(R.string.tc_rsv_month),
				getResources().getString(R.string.tc_rsv_day),
				getResources().getString(R.string.tc_rsv_hour),
				getResources().getString(R.string.tc_rsv_minute),
				getResources().getString(R.string.tc_rsv_grp_id),
				getResources().getString(R.string.tc_rsv_state),
				getResources().getString(R.string.tc_rsv_title),
				getResources().getString(R.string.tc_rsv_note),
				getResources().getString(R.string.tc_rsv_duration)
		     };
		
		// Filters on the group or employee column by mode, excludes the in-cache state, and
		// compares dates as 'Y-MM-DD' text with an inclusive BETWEEN; the stored 0-based month
		// gets +1 and substr('0'||x,-2) pads it, so month 0 becomes '01' and month 11 gives '012'
		// cut to '12'.
		String where = (mode == 0 ? getResources().getString(R.string.tc_rsv_grp_id) : 
			getResources().getString(R.string.tc_rsv_emp_id)) +
				" = ? AND " + getResources().getString(R.string.tc_rsv_state) + 
						" <> ? " +
						" AND ( strftime('%Y-%m-%d', " + getResources().getString(R.string.tc_rsv_year) + "||'-'||substr('0' || (" + getResources().getString(R.string.tc_rsv_month) + "+1), -2) ||'-'||substr('0' || (" + getResources().getString(R.string.tc_rsv_day) + "), -2),  '-0 day' ) " + 
						"BETWEEN strftime('%Y-%m-%d', " + fromDate.get(Calendar.YEAR) + "||'-'||substr('0' || (" + fromDate.get(Calendar.MONTH) + "+1), -2) ||'-'||substr('0' || (" + fromDate.get(Calendar.DAY_OF_MONTH) + "), -2),  '-0 day' ) " +
						"AND strftime('%Y-%m-%d', " + toDate.get(Calendar.YEAR) + "||'-'||substr('0' || (" + toDate.get(Calendar.MONTH) + "+1), -2) ||'-'||substr('0' || (" + toDate.get(Calendar.DAY_OF_MONTH) + "), -2),  '-0 day' ) " +
						")" ;
		
		// Sorting by year, month, day, hour and minute lists rows chronologically.
		String order = host.getString(R.string.tc_rsv_year) + "," +
				host.getString(R.string.tc_rsv_month) + "," +
				host.getString(R.string.tc_rsv_day) + "," +
				host.getString(R.string.tc_rsv_hour) + "," + 
				host.getString(R.string.tc_rsv_minute);

		// Both modes bind selectedId and the in-cache state value to the two placeholders.
		String[] queryArgs = mode == 0 ? new String[] {"" + selectedId, "" + getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)} :
			new String[] {"" + selectedId, "" + getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)};
										
		// One Calendar is reused for every row's date text.
		Calendar selected = Calendar.getInstance();
		
		Cursor appointmentCursor = dbHelper.getReadableDatabase().query(table, columns, where,
				queryArgs
				, null, null, order, null);
		
		int cbResourceId = ThemeUtils.getThemeResourceId(host, R.attr.cb_custom);
		
		// Reset so a search that builds no row leaves -1 and hides the selection controls
		// afterwards.
		checkBoxWidth = -1;
		
		if(appointmentCursor != null)
		{	
			if (appointmentCursor.moveToFirst())
			{
				do
				{
					boolean addRow = true;

					long appointmentId = appointmentCursor.getLong(appointmentCursor.getColumnIndex(BaseColumns._ID));
					
					int empId = appointmentCursor.getInt(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_emp_id)));
					
					int year = appointmentCursor.getInt(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_year)));
					
					int month = appointmentCursor.getInt(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_month)));
					
					int day = appointmentCursor.getInt(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_day)));
					
					int hour = appointmentCursor.getInt(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_hour)));
					
					int minute = appointmentCursor.getInt(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_minute)));
					
					long groupId = appointmentCursor.getLong(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_grp_id)));
					
					String usersIdsWrapped = appointmentCursor.getString(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_persons_list)));
					
					String title = appointmentCursor.getString(appointmentCursor.getColumnIndex(
							getApplicationContext().getResources().getString(R.string.tc_rsv_title)));
					
					// Repeats the where filter in code: group mode compares with the id the task
					// was given, employee mode with selectedId.
					if(mode == 0)
					{
						if(groupId != aSelectedId)
							addRow = false;
					}
					else
					{
						if(empId != selectedId)
							addRow = false;
					}
					
					if(addRow)
					{
						// Only the date fields are set and formatted; "%te %tb %tY" gives the day
						// without a leading zero, the short month name and the four-digit year in
						// the default locale.
						selected.set(year, month, day);
						
						String dateStr = String.format(Locale.getDefault(),
							    "%te %tb %tY",
							    selected,
							    selected,
							    selected);
						
						String timeStr = DateFormatter.formatClock(getApplicationContext(), hour, minute);
						 
						TextView dateView = new TextView(getApplicationContext());
						dateView.setPadding(host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);	
						ThemeUtils.setTextViewAppearance(host, dateView, R.style.dataForm_labelStyle);						
						dateView.setText(dateStr + "  " + timeStr);
						dateView.setTextColor(textColor2);  
						dateView.setSingleLine(true);
						dateView.setEllipsize(TruncateAt.END); 
						dateView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						
						TextView employeeOrGroupView = null;
						
						// add employee for group mode
						if(mode == 0)
						{
							employeeOrGroupView = new TextView(getApplicationContext());
							employeeOrGroupView.setPadding(host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);	
							ThemeUtils.setTextViewAppearance(host, employeeOrGroupView, R.style.dataForm_labelStyle);
							employeeOrGroupView.setTextColor(textColor4);
							employeeOrGroupView.setText(EmployeeTable.getDisplayName(empId, host, dbHelper));
							employeeOrGroupView.setSingleLine(true);
							employeeOrGroupView.setEllipsize(TruncateAt.END); 
							employeeOrGroupView.setGravity(Gravity.CENTER_VERTICAL);	
						}
						
						int duration = appointmentCursor.getInt(appointmentCursor.getColumnIndex(
								host.getString(R.string.tc_rsv_duration)));
						
						String duration_str = "";
						
						// The duration is in minutes: 90 gives hours 1 and mins 30, each
						// left-justified to 2 characters plus a unit; 60 gives only the hour part
						// and 0 gives an empty string.
						int hours = (int)(duration/60);
						if(hours > 0)
							duration_str = String.format("%-2s %-3s", hours, host.getString(R.string.text_unit_hours));
						int mins = (int)(duration%60);
						if(mins > 0)
							duration_str += " " + String.format("%-2s %-3s", mins, host.getString(R.string.text_unit_minutes));
						
						TextView durationView = new TextView(getApplicationContext());
						durationView.setPadding(host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);	
						ThemeUtils.setTextViewAppearance(host, durationView, R.style.dataForm_labelStyle);
						durationView.setText(duration_str);
						durationView.setTextColor(textColor3);
						durationView.setSingleLine(true);
						durationView.setEllipsize(TruncateAt.END); 
						durationView.setGravity(Gravity.CENTER_VERTICAL);
						
						// Every view for the row is built inside this check, so a reservation
						// whose group cannot be loaded is not shown.
						ContentValues groupValues  = CustomerGroupDao.loadGroup(groupId, host, dbHelper);
						
						if(groupValues != null)
						{
							int imageResource = CustomerGroupDao.getServantIcon(getApplicationContext(), 
									groupValues.getAsInteger(host.getString(R.string.tc_cugrp_const_id)));
							
							View statusView = new View(host);
							statusView.setClickable(false);
							statusView.setBackgroundResource(imageResource);
							
							TextView titleView = new TextView(getApplicationContext());
							titleView.setPadding(host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);			
							titleView.setGravity(Gravity.CENTER_VERTICAL);	
							ThemeUtils.setTextViewAppearance(host, titleView, R.style.dataForm_labelStyle);
							titleView.setTextColor(textColor6);  
							titleView.setText(ExportHelper.highlightMatches(host, title, "", 35, false));
							titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
							titleView.setSingleLine(true);
							titleView.setEllipsize(TruncateAt.END); 
							
							String userNamesList = ""; 
							
							// Each found contact becomes "Surname Name", joined with ", " inside
							// "( ... )", so two contacts give "( A B, C D )"; past 100 characters
							// the text is cut to 100, "..." is added and the loop stops.
							if(usersIdsWrapped != null && !usersIdsWrapped.isEmpty())
							{	
								// build a summary
								
								for (Long personId : ReservationDb.parseIds(usersIdsWrapped))
								{
									ContentValues personRecord = ContactDao.getUserValues(personId, host, dbHelper);
									
									if(personRecord != null)
									{
										String userName = personRecord.getAsString(host.getString(R.string.tc_user_surname));
										
										if(!userName.isEmpty())
											userName += " ";
										
										userName += personRecord.getAsString(host.getString(R.string.tc_user_name));
										
										userNamesList += (userNamesList.isEmpty() ? "( " : ", ") + userName;
										
										if(userNamesList.length() > 100)
										{
											userNamesList = userNamesList.substring(0, 100);
											userNamesList = userNamesList + "...";
											break;
										}
									}
								}
								
								if(!userNamesList.isEmpty())
									userNamesList += " )";
							}
							
							TextView lidtOfContactsView = new TextView(host.getApplicationContext());
							
							if(!userNamesList.isEmpty())
							{
								lidtOfContactsView.setPadding(host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);		
								lidtOfContactsView.setGravity(Gravity.CENTER_VERTICAL);
								ThemeUtils.setTextViewAppearance(host, lidtOfContactsView, R.style.dataForm_labelStyle);
								lidtOfContactsView.setText(userNamesList);
								lidtOfContactsView.setTextColor(textColor6);
								lidtOfContactsView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
								lidtOfContactsView.setSingleLine(true);
								lidtOfContactsView.setEllipsize(TruncateAt.END); 
							}
							
							String note = appointmentCursor.getString(appointmentCursor.getColumnIndex(
									host.getString(R.string.tc_rsv_note))).toString();
							
							// Line breaks become spaces so the note fits its single-line view.
							note = note.replace("\n", " ");
								
							TextView notebView = new TextView(host.getApplicationContext());
							notebView.setPadding(host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, host.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);			
							notebView.setGravity(Gravity.CENTER_VERTICAL);
							ThemeUtils.setTextViewAppearance(host, notebView, R.style.dataForm_labelStyle);
							notebView.setTextColor(textColorTrd);
							notebView.setText(ExportHelper.highlightMatches(host, note, "", 50, false));
							notebView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
							notebView.setSingleLine(true);
							notebView.setEllipsize(TruncateAt.END); 
							
							// selct box
							
							CheckBox selectBox = new RecipientCheckBox(host, appointmentId);
							selectBox.setButtonDrawable(cbResourceId);
							
							// Measured only to learn its width, which sets the row minimum width
							// and records that at least one row was built.
							selectBox.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							checkBoxWidth = selectBox.getMeasuredWidth();
							
							TextView dummyView = new TextView(host.getApplicationContext());
							dummyView.setPadding(0, 0, 0, 0);			
							ThemeUtils.setTextViewAppearance(host, dummyView, R.style.dataForm_labelStyle);
							dummyView.setText("");
							
							// A one-pixel checkbox with the same drawable as the real checkbox,
							// placed in the param5 slot of the text row.
							CheckBox dummyCboView = new CheckBox(host);
							dummyCboView.setButtonDrawable(cbResourceId);
							dummyCboView.setWidth(1);
							dummyCboView.setBackgroundColor(0x112233);
							
							final LinearLayout checkRowLayout = new LinearLayout(host);
				    		checkRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				    		
							checkRowLayout.setOrientation(LinearLayout.HORIZONTAL);
							checkRowLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0, getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);
							checkRowLayout.addView(selectBox, param2);
							checkRowLayout.addView(dummyView, param1);
				    		
				    		// Final copies so the posted Runnables can use the params.
				    		final LayoutParams param3f = param3;
				    		final LayoutParams param4f = param4;
				    		
				    		// The checkbox column and the text column are separate layouts; both
				    		// rows are appended in the same order so each checkbox sits beside its
				    		// reservation.
				    		handler.post(
							new Runnable()
							{
								@Override
								public void run()
								{
									((LinearLayout)host.findViewById(R.id.cb_rows_ll)).addView(checkRowLayout, param3f);
								}
							});
				    		
				    		final LinearLayout rowLayout = new LinearLayout(host);
				    		rowLayout.setOrientation(LinearLayout.HORIZONTAL); 
				    		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
				    		
				    		// Minimum width is the screen width minus 1.5 checkbox widths when the
				    		// checkbox column is visible, else minus twice the layout margin; a
				    		// 1080-pixel screen and a 60-pixel checkbox give 990, applied only
				    		// when above 10.
				    		if(checkBoxWidth > 10)
				    		{
				    			int w = DisplayUtils.getScreenSize(host)[0];
				    			
				    			if(findViewById(R.id.cb_rows_ll).getVisibility() == View.VISIBLE)
				    			{
				    				w -= (int)(checkBoxWidth*1.5f);
				    			}
				    			else
				    			{	
				    				w -= getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin)*2;
				    			}
				    			
				    			if(w > 10)
				    				rowLayout.setMinimumWidth(w); 
				    		}
				    		
				    		rowLayout.addView(dummyCboView, param5);
				    		rowLayout.addView(statusView, param6);
				    		rowLayout.addView(dateView, param1); 
				    		rowLayout.addView(durationView, param1);
				    		
				    		if(mode == 0)
				    			rowLayout.addView(employeeOrGroupView, param1);
				    		
				    		// Title and contacts cells are added only when they have text; date,
				    		// duration and note cells are always added.
				    		if(!title.isEmpty())
				    			rowLayout.addView(titleView, param1);
				    		
				    		if(!userNamesList.isEmpty())
				    			rowLayout.addView(lidtOfContactsView, param1);
				    		
				    		rowLayout.addView(notebView, param1);
				    		
				    		rowLayout.setBackgroundResource(ThemeUtils
									.getThemeResourceId( host, R.attr.todoRowBackground));
				    		
				    		rowLayout.setPadding(0, 0, 0, 0);
				    		
				    		// Final copies of the row's date and time for the click listener; the
				    		// month stays 0-based as stored.
				    		final int toYear = year;
				    		final int toMonth = month;
				    		final int toDay = day;
				    		final String toTime = timeStr;
				    		
				    		// Mode 1 opened with a "cid" extra starts CsAppMl21Activity with the
				    		// row's date and time and keeps this screen open; every other case
				    		// returns those extras to the caller and finishes.
				    		rowLayout.setOnClickListener(
				    				new View.OnClickListener()
				    				{
				    					@Override
				    					public void onClick(View aView)
				    					{
				    						Intent intent = new Intent();
				    						
				    						if(mode == 1)
				    						{
				    							if(host.getIntent() != null && host.getIntent().hasExtra("cid"))
				    							{	
				    								Intent intent2 = new Intent(host, CsAppMl21Activity.class);
				    								
				    								intent2.putExtra("to_year", toYear);
				    								intent2.putExtra("to_month", toMonth);
				    								intent2.putExtra("to_day", toDay);
				    								intent2.putExtra("to_time", toTime);
				    								
			        								host.startActivity(intent2);
			        								
			        								return;
				    							}
				    						}
				    						
			    							intent.putExtra("to_year", toYear);
											intent.putExtra("to_month", toMonth);
											intent.putExtra("to_day", toDay);
											intent.putExtra("to_time", toTime);
											
			    							setResult(RESULT_OK, intent);
			    							finish();
			    						} 
				    				});
				    		
				    		
				    		handler.post(
				    				new Runnable()
				    				{
				    					@Override
				    					public void run()
				    					{
				    						((LinearLayout)host.findViewById(R.id.text_rows_ll)).addView(rowLayout, param4f);
				    					}
				    				});
						}
					}
				} 
				while (appointmentCursor.moveToNext());
			}
		}
			
		// No row built, so the selection row, checkbox column and delete button are hidden and OK
		// is shown.
		if(checkBoxWidth == -1)
		{
			handler.post(
				new Runnable()
				{
					@Override
					public void run()
					{
						findViewById(R.id.allCboxRow_ll).setVisibility(View.GONE);
						findViewById(R.id.cb_rows_ll).setVisibility(View.GONE);
						findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
						findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
					}
				});
		}
		
		// Closed only after the loop; all views have been posted by then.
		if(appointmentCursor != null)
			appointmentCursor.close();
	}
	
	/**
	 * Request code 17032 is handled as the storage-grant answer, which on success relocates the
	 * backup path and replays the save option; other OK results are date-picker answers for the
	 * field in pickedField.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == Activity.RESULT_OK)
		{
			if(requestCode == 17032)
			{
				ActivityResultReader resultReader = new ActivityResultReader();
				
				resultReader.readResult(host, data);

				if(resultReader.isGranted(getApplicationContext()))
				{						
					ConfigDatabaseSetup.relocateBackupPath(getApplicationContext());
					
					Message msg = new Message();
					msg.arg1 = R.id.srch_opt_save;
					
					menuCallback.handleMessage(msg);
				}

				return;
			}
			
			// A result missing any of the date extras changes nothing.
			if(!data.hasExtra("to_year") || !data.hasExtra("to_month") ||
					!data.hasExtra("to_day"))
				return;

    		// pickedField was set when the picker was launched from the options menu.
    		if(pickedField == R.id.srch_opt_from)
    		{
    			fromDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
    			fromDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
            	fromDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));

            	// The start gets midnight and the end a late-evening time; the query compares
            	// dates only, so the times matter only for the stored millis.
            	fromDate.set(Calendar.HOUR_OF_DAY, 0);
        		fromDate.set(Calendar.MINUTE, 0);
        		fromDate.set(Calendar.SECOND, 0);
        		
            	// Persisted so the next onCreate restores the same range.
            	ExportHelper.saveDateRange(getApplicationContext(), true, fromDate.getTimeInMillis());
    		}	
            else
            {
            	toDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
            	toDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
            	toDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("to_day"));

            	toDate.set(Calendar.HOUR_OF_DAY, 23);
            	toDate.set(Calendar.MINUTE, 56);
            	toDate.set(Calendar.SECOND, 0);
            	
            	ExportHelper.saveDateRange(getApplicationContext(), false, toDate.getTimeInMillis());
            }
    		
    		((TextView)findViewById(R.id.hdr_label)).setText(DateFormatter.formatDayMonthYear(host, fromDate)
    				+ "  -  " + DateFormatter.formatDayMonthYear(host, toDate));
    		
    		// The range changed, so the current search is replaced by a fresh one.
    		if(searchTask != null)
			{
    			if(!searchTask.isCancelled())
    			{
    				searchTask.cancel(true);
    			}
			}

    		searchTask = new SearchTask(handler, selectedId);
    		searchTask.execute(new Void[0]);
    			
		}
	}
	
	/**
	 * Runs only for configuration changes the activity handles itself; clicking search rebuilds
	 * the rows so their minimum width matches the new screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	     super.onConfigurationChanged(newConfig);
	     
	     findViewById(R.id.search_btn).performClick();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The theme must be applied before its colors are read and before setContentView inflates
		// the layout.
		ThemeUtils.applyTheme(host);
		
		textColor1 = ThemeUtils.getThemeColor( host, R.attr.textColor_r1);
		textColor2 = ThemeUtils.getThemeColor( host, R.attr.textColor_r2);
		textColor3 = ThemeUtils.getThemeColor( host, R.attr.textColor_r3);
		textColor4 = ThemeUtils.getThemeColor( host, R.attr.textColor_r4);
		textColor5 = ThemeUtils.getThemeColor( host, R.attr.textColor_r5);
		textColor6 = ThemeUtils.getThemeColor( host, R.attr.textColor_r6);
		textColorTrd = ThemeUtils.getThemeColor( host, R.attr.textColor_trd);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_group_reservations_layout);
		
		// Ads are loaded only when TrialPeriods grants no free access; otherwise the ad view is
		// hidden.
		if (!TrialPeriods.hasFreeAccess(host))
		{
			AdConsentManager consentManager = new AdConsentManager();
			
			adView = (AdView)findViewById(R.id.adView);
			adView.loadAd(consentManager.createAdRequest(host));
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.adView).setVisibility(View.GONE);
		}	
		
		configDb = new ConfigDatabaseSetup(getApplicationContext());
		configValues = ConfigDatabaseSetup.readConfigValues(getApplicationContext());
		
		dbHelper = new DatabaseHelper2(getApplicationContext());
		
		mode = getIntent().getIntExtra("m", -1);
		
		if(mode == -1)
			finish();
		
		cid = getIntent().getLongExtra("cid", -1); // only for employee search
		
		pendingId = -1;
		
		serviceButton = (Button)findViewById(R.id.srchPerSrvc_service_spinner_btn);
		
		// Both select dialogs report the picked id through groupCallback, which labels the button
		// and reruns the search.
		serviceButton.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View aButton)
				{
					if(mode == 0)
						GroupSelectDialogs.showGroupSelectDialog(host, aButton, dbHelper, groupCallback);
					else
						GroupSelectDialog.showGroupSelectDialog(host, dbHelper, aButton, host.getString(R.string.text_Employees), false, groupCallback);
				}
			});
		 
		ImageView actionButton = (ImageView)findViewById(R.id.search_btn);
		actionButton.setOnClickListener(
				new View.OnClickListener()
				{ 
					@Override
					public void onClick(View aButton)
					{		
						onSearchClick(aButton);
					}
				});
		
		((RelativeLayout)findViewById(R.id.allCboxRow_ll)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.cb_rows_ll)).setVisibility(View.GONE);
		
		ExportHelper.initSelectionControls(host);
		
		ImageButton deleteBtn = (ImageButton)findViewById(R.id.delBtn_btn);
		// countOrDeleteSelected is called with true to count the selected rows; the confirm dialog
		// appears only when there is at least one, and confirmCallback then calls it with false to
		// delete.
		deleteBtn.setOnClickListener(
				new View.OnClickListener()
				{ 
					@Override
					public void onClick(View aButton)
					{
						if(ExportHelper.countOrDeleteSelected(host, dbHelper, true) > 0)
						{
							ConfirmDialog.showConfirmDialog(aButton, "?", "",
									confirmCallback, false);
						}
					}
				});
		
		findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
		findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
		
		ImageButton okButton = (ImageButton)findViewById(R.id.ok_btn);
		okButton.setOnClickListener(
				new View.OnClickListener()
				{ 
					@Override
					public void onClick(View aButton)
					{		
						onOkClick(aButton);
					}
				});	
		
		// On a new instance both are null, so the range always comes from the stored values.
		if(fromDate == null)
		{
			fromDate = Calendar.getInstance();
			fromDate.setTimeInMillis(ExportHelper.loadDateRange(getApplicationContext(), true));
		}
		
		if(toDate == null)
		{
			toDate = Calendar.getInstance();
			toDate.setTimeInMillis(ExportHelper.loadDateRange(getApplicationContext(), false));
		}
		
		((TextView)findViewById(R.id.hdr_label)).setText(DateFormatter.formatDayMonthYear(host, fromDate)
				+ "  -  " + DateFormatter.formatDayMonthYear(host, toDate));
		
		findViewById(R.id.menu_btn).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View aButton)
					{
						new SearchOptionsPopup().showSearchOptions(host, menuCallback, fromDate, toDate, false);
					}
				});
		
		// The text color set here is replaced right after by the theme-index choice of white or
		// black.
		if(mode == 1)
		{	
			serviceButton.setBackgroundResource(ThemeUtils.getThemeResourceId(host, R.attr.employee_btn_bg));
			serviceButton.setTextColor(ThemeUtils.getThemeColor(host, R.attr.mainCalDaysBarDayBtnTextColor));
		}
		
		((Button)findViewById(R.id.srchPerSrvc_service_spinner_btn)).setText("?");
	
		if(ThemeUtils.getThemeIndex(host) < 4)
			serviceButton.setTextColor(Color.WHITE);
		else
			serviceButton.setTextColor(Color.BLACK);
		
		/// open with existing cid
		if(mode == 1 && cid != -1)
		{	
			// Preselects the employee passed as "cid" and searches at once; the onStart that
			// follows starts another search, which cancels this one.
			selectedId = cid;
			setEmployeeButton(cid);
			
			onSearchClick(findViewById(R.id.search_btn));
		}
	}
	
	/**
	 * Static, so it keeps its value while the date picker is shown and its answer comes back.
	 */
	static int pickedField = -1;
	
	/**
	 * Handles the search-options popup entries by msg.arg1; every handled entry returns true,
	 * except save with no selection.
	 */
	final Handler.Callback menuCallback = new Handler.Callback() 
	{
        @Override
        public boolean handleMessage(Message msg)
        {
    		switch(msg.arg1)
    		{
    			// Without a selection nothing is exported; without a storage grant one is
    			// requested, and onActivityResult replays this case once it is granted.
    			case R.id.srch_opt_save:
    				
    				if(selectedId == -1)
    					return false;
    				
					ActivityResultReader resultReader = new ActivityResultReader();
							
					if(!resultReader.isGranted(host))
					{
						resultReader.requestGrant(host);
						
						return true;
					}

    				// File name is the button text with spaces turned into underscores, then "-",
    				// the start date as yyyymmdd, "-", the end date, and ".html"; for example
    				// "Group A" gives "Group_A-" followed by the two dates.
    				if(mode == 0)
    					HtmlReports.exportGroupReport(host, dbHelper, selectedId, fromDate, 
    							toDate, configValues.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)),
    							serviceButton.getText().toString().replace(" ", "_") + "-" + String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate) + "-" + String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate) + ".html");
    				else if(mode == 1)
    					HtmlReports.exportEmployeeReport(host, dbHelper, selectedId, fromDate, 
    							toDate, configValues.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)),
    							serviceButton.getText().toString().replace(" ", "_") + "-" + String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate) + "-" + String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate) + ".html");
    				break;
    				
        		// The picker gets the field id and the current start date; its answer comes back
        		// through onActivityResult.
        		case R.id.srch_opt_from:

        			pickedField = msg.arg1;
        			
    				Intent datePickIntent = new Intent(getApplicationContext(), DatePickerAct.class);

    	         	datePickIntent.putExtra("svi", R.id.srch_opt_from);
    				datePickIntent.putExtra("y", fromDate.get(Calendar.YEAR));
    	    		datePickIntent.putExtra("m", fromDate.get(Calendar.MONTH));
    	    		datePickIntent.putExtra("d", fromDate.get(Calendar.DAY_OF_MONTH));
    	    		
    	    		startActivityForResult(datePickIntent, getApplicationContext().getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
    				
        			break;
        			
        		case R.id.srch_opt_to:

        			pickedField = msg.arg1;
        			
    				Intent datePickIntent2 = new Intent(getApplicationContext(), DatePickerAct.class);

    	         	datePickIntent2.putExtra("svi", R.id.srch_opt_to);
    	         	datePickIntent2.putExtra("y", toDate.get(Calendar.YEAR));
    	    		datePickIntent2.putExtra("m", toDate.get(Calendar.MONTH));
    	    		datePickIntent2.putExtra("d", toDate.get(Calendar.DAY_OF_MONTH));
    	    		
    	    		startActivityForResult(datePickIntent2, getApplicationContext().getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
    				
        			break;
        			
        		// Acts only while the checkbox column has rows: reruns the search and clears the
        		// selection.
        		case R.id.srch_opt_del:
        			
        			if(((LinearLayout)host.findViewById(R.id.cb_rows_ll)).getChildCount() > 0)
        			{
        				findViewById(R.id.search_btn).performClick();
        				ExportHelper.clearSelection(host);
        			}
        	
        		
        			break;
    		}
            
            return true;
        }
    };

    /**
     * Only arg1 ok_btn deletes the selected rows and reloads the list; any other value returns
     * false.
     */
    final Handler.Callback confirmCallback = new Handler.Callback() 
	{
        @Override
        public boolean handleMessage(Message msg)
        {
    		switch(msg.arg1)
    		{
    			case R.id.ok_btn:
    				
    				ExportHelper.countOrDeleteSelected(host, dbHelper, false);
    				onSearchClick(((ImageView)findViewById(R.id.search_btn))); 
    				
    			break;
    			
    			default:
    				return false;
    		}
            
            return true;
        }
    };	
	
	/**
	 * Shows the search-options popup instead of a menu; returning false keeps the system menu from
	 * opening.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		new SearchOptionsPopup().showSearchOptions(host, menuCallback, fromDate, toDate, false);
		
		return false;
	}
	
	/**
	 * Back first leaves selection mode when the checkbox column is visible; only a second back
	 * returns a plain OK result and closes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				
				if(((LinearLayout)host.findViewById(R.id.cb_rows_ll)).getVisibility() == View.VISIBLE)
				{
					findViewById(R.id.search_btn).performClick();
    				ExportHelper.clearSelection(host);
    				
					return true;
				}
				
				setResult(RESULT_OK);
				finish();
				
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() 
	{
		// Releases the ad view before the activity goes away.
		if (adView != null)
		{
			adView.destroy();
		}
		
		// The running search is cancelled, but its loading may still be queued on the serial
		// executor, which is why the close below is queued too.
		if(searchTask != null)
		{
			if(!searchTask.isCancelled())
			{
				searchTask.cancel(true);
			}
		}
		
		searchTask = null;

		// The close is queued behind any search still loading, on the same serial executor.
		if(dbHelper != null)
		{
			final DatabaseHelper2 helperToClose = dbHelper;
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable()
			{
				@Override
				public void run()
				{
					helperToClose.close();
				}
			});
		}
				
		// Sets the same "no date" result as the OK button.
		Intent intent = new Intent();

		intent.putExtra("to_year", -1);
		intent.putExtra("to_month", -1);
		intent.putExtra("to_day", -1);
		intent.putExtra("to_time", "");
		
		setResult(RESULT_OK, intent);
		
		super.onDestroy();
	}
	
	@Override
    protected void onResume()
	{
        // Ads resume only when they were loaded in onCreate.
        super.onResume();
        
        if (adView != null)
        {
            adView.resume();
        }
    }
	
	@Override
    protected void onPause()
    {
        // Ads are paused before the activity's own pause handling.
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }
	
	/**
	 * Each time the activity becomes visible, both lists are cleared here on the UI thread and a
	 * fresh search starts.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		((LinearLayout)host.findViewById(R.id.cb_rows_ll)).removeAllViews();
		((LinearLayout)host.findViewById(R.id.text_rows_ll)).removeAllViews();
		
		onSearchClick(findViewById(R.id.search_btn));
	}
	
    
}
