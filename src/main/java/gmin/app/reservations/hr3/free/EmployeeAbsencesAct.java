/*
 * Drives a screen whose grid is built in the background by AbsenceCalendarBuilder from a shared
 * selected date and a range of dayRange days. The user can move that date by a week, pick it in
 * DatePickerAct, open a report dialog, or confirm with the OK button. Every date change goes
 * through the same steps: refresh the date button text, cancel any running DataLoadTask and start
 * a new one. onCreate must run first, because it creates the database helpers and selectedDate
 * that onStart's first load reads. A separate from/to range is kept in its own two calendars and
 * saved through ExportHelper.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import gmin.app.reservations.hr3.free.rpt.SelEmpl4absrptDlg;

import java.util.Calendar;
import java.util.Locale;

import app.reservations.ui.AbsenceCalendarBuilder;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.ThemeUtils;
import storage.ActivityResultReader;

public class EmployeeAbsencesAct extends Activity {
	/**
	 * Created in onCreate and passed to both builder calls in every load.
	 */
	ConfigDatabaseSetup rvConfigDbH;
	/**
	 * Closed in onDestroy, or by onCancelled when a load was still running at destroy time.
	 */
	DatabaseHelper2 rvDbH;
  	private FooterAnimator abs_footerMenu;
	/**
	 * Alias used inside the anonymous and inner classes, where a plain this would refer to the
	 * inner object.
	 */
	Activity this_activity = this;
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and runnables posted to it run on the UI thread.
	 */
	Handler uiDataRefreshHandle = new Handler();
	/**
	 * The most recent load. Each reload cancels it before replacing it, so the earlier load is
	 * cancelled before the next one starts.
	 */
	DataLoadTask loadY = null; 
	/**
	 * Read by DataLoadTask.onCancelled to decide whether it must close the database helper.
	 */
	boolean destroyed = false;
   	/**
   	 * Start and end of the search range. Both start at the current time and are overwritten only
   	 * by a date-picker result.
   	 */
   	Calendar srch_from_calendar = Calendar.getInstance(); 
   	Calendar srch_to_calendar = Calendar.getInstance();
   	final Handler.Callback dataTo = new Handler.Callback() {
 		
       @Override
       public boolean handleMessage(Message msg) {
       	// Both branches launch DatePickerAct seeded with the year, zero-based month and day of the
       	// matching calendar.
       	if(R.id.srch_opt_from == msg.arg1) {
   			@SuppressWarnings("unused")
			Intent intent = null;
   			// Stored so that onActivityResult knows which calendar receives the picked date,
   			// because the from and to pickers use the same request code.
   			pendingPickTarget = msg.arg1;
   			intent = new Intent(getApplicationContext(), DatePickerAct.class);
    		intent.putExtra("svi", R.id.srch_opt_from);
    		intent.putExtra("y", srch_from_calendar.get(Calendar.YEAR)); 
    		intent.putExtra("m", srch_from_calendar.get(Calendar.MONTH));
    		intent.putExtra("d", srch_from_calendar.get(Calendar.DATE));
    		startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
    		return true;
   		} else if(R.id.srch_opt_to == msg.arg1) {
   			pendingPickTarget = msg.arg1;
   			@SuppressWarnings("unused")
   			
			Intent intent1 = null;
   			   			
   			intent1 = new Intent(getApplicationContext(), DatePickerAct.class);
    		intent1.putExtra("svi", R.id.srch_opt_to);
    		intent1.putExtra("y", srch_to_calendar.get(Calendar.YEAR));
    		intent1.putExtra("m", srch_to_calendar.get(Calendar.MONTH));
    		intent1.putExtra("d", srch_to_calendar.get(Calendar.DATE));
    		startActivityForResult(intent1, getApplicationContext().getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
    		return true;
   		}
       	// Any other arg1, including the srch_opt_save message sent from onActivityResult, is
       	// consumed without action.
       	return true;
       }};
 	
 
/**
 * Runs one build of the date headers and absence grid off the UI thread, and disables the
 * navigation and OK buttons until it finishes.
 */
class DataLoadTask extends AsyncTask<Void, Void, Integer> {
		
		private Handler handler = null;
		
		public DataLoadTask(Handler handler) {			
			this.handler = handler;
		}
		
		@Override
		protected void onCancelled() {
			// After cancel(true), this runs once doInBackground has returned. Closing the helper
			// here instead of in onDestroy keeps it open while the background build may still be
			// using it.
			if (destroyed && rvDbH != null) rvDbH.close();
		}
		
	
		protected Integer doInBackground(Void... paramas) {			
			// A task built with a null handler does no work, and its pre and post hooks return
			// early too.
			if(null == this.handler) {
				return 0;
			}
			
			AbsenceCalendarBuilder.buildDateHeaders(this_activity, rvConfigDbH, handler, selectedDate, dayRange);
			AbsenceCalendarBuilder.buildAbsenceGrid(this_activity, rvDbH

					, rvConfigDbH, handler, EmployeeAbsencesAct.selectedDate, dayRange);
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(null == this.handler) {				
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					((ImageButton)this_activity.findViewById(R.id.ok_btn))
					.setEnabled(true);
					((ImageButton)this_activity.findViewById(R.id.date_arr_left))
					.setEnabled(true);
					((ImageButton)this_activity.findViewById(R.id.date_arr_right))
					.setEnabled(true);
					((Button)this_activity.findViewById(R.id.date_buttonH))
					.setEnabled(true);
				}});
		}
		
		@Override
		protected void onPreExecute() {
			if(null == this.handler) {				
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() {
					((ImageButton)this_activity.findViewById(R.id.ok_btn))
					.setEnabled(false);
					((ImageButton)this_activity.findViewById(R.id.date_arr_left))
					.setEnabled(false);
					((ImageButton)this_activity.findViewById(R.id.date_arr_right))
					.setEnabled(false);
					((Button)this_activity.findViewById(R.id.date_buttonH))
					.setEnabled(false);
				}});}
	}
 

	  /**
	   * Number of days handed to both builder calls. stepDays is how far one arrow tap moves the
	   * selected date.
	   */
	  static private int dayRange = 31;
	  static private int stepDays = 7;
		
		private void reloadData() { 
			updateDateButton();
			
			// An earlier load that is still running is cancelled so that it doesn't keep going
			// next to the new one.
			if (null != loadY && ! loadY.isCancelled()) {
				loadY.cancel(true);
			}
			loadY = new DataLoadTask(uiDataRefreshHandle);
			loadY.execute();
		}

	/**
	 * Moves selectedDate by stepDays, backwards for the left arrow. It returns false and leaves
	 * the date unchanged when the result would fall outside the years 1971 to 2100. For example,
	 * moving left from a day in the first week of 1971 lands in 1970 and is rejected.
	 */
	public boolean shiftDay(View v) {
		int  days = stepDays;
		if(v.getId() == R.id.date_arr_left) {
			days *= -1; }
		// The shift is done on a copy, so the year check happens before selectedDate is touched.
		Calendar selectedDateSafeCopy   = Calendar.getInstance();
		selectedDateSafeCopy.setTimeInMillis(selectedDate.getTimeInMillis());
		selectedDateSafeCopy.set(Calendar.SECOND, 0);
		selectedDateSafeCopy.set(Calendar.HOUR_OF_DAY, 1);
		selectedDateSafeCopy.add(Calendar.DATE, days);
		if ( selectedDateSafeCopy.get(Calendar.YEAR) < 1971  ||
			 selectedDateSafeCopy.get(Calendar.YEAR) > 2100   ) {
			return false;		}
		// On success the time is normalised to 00:01:00, and then the year, month and day are
		// copied over from the shifted copy.
		selectedDate.set(Calendar.SECOND, 0);
		selectedDate.set(Calendar.MINUTE, 1);
		selectedDate.set(Calendar.HOUR_OF_DAY, 0);
		selectedDate.set(Calendar.YEAR, selectedDateSafeCopy.get(Calendar.YEAR));
		selectedDate.set(Calendar.MONTH, selectedDateSafeCopy.get(Calendar.MONTH));
		selectedDate.set(Calendar.DATE, selectedDateSafeCopy.get(Calendar.DATE));
		@SuppressWarnings("unused") 
		String weekDay = "";
		switch (selectedDateSafeCopy.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				weekDay = this_activity.getString(R.string.text_weekday_Mon);
				break;
			case Calendar.TUESDAY:
				weekDay = this_activity.getString(R.string.text_weekday_Tue);
				break;				
			case Calendar.WEDNESDAY:
				weekDay = this_activity.getString(R.string.text_weekday_Wed);
				break;
			case Calendar.THURSDAY:
				weekDay = this_activity.getString(R.string.text_weekday_Thu);
				break;				
			case Calendar.FRIDAY:
				weekDay = this_activity.getString(R.string.text_weekday_Fri);
				break;
			case Calendar.SATURDAY:
				weekDay = this_activity.getString(R.string.text_weekday_Sat); 
				break;				
			case Calendar.SUNDAY:
				weekDay = this_activity.getString(R.string.text_weekday_Sun);
				break;							
		}
		// Same refresh sequence as reloadData.
		updateDateButton();
		if (null != loadY && ! loadY.isCancelled()) {
			loadY.cancel(true);
		}
		loadY = new DataLoadTask(uiDataRefreshHandle);
		loadY.execute();
		return true;
	}
		
	/**
	 * Unlike shiftDay and onDateSet, this applies the year, month and day without a range check.
	 * The month is zero-based, as in Calendar.
	 */
	public void setDate(int year, int month, int day) {
		selectedDate.set(Calendar.YEAR , year);
		selectedDate.set(Calendar.MONTH , month);
		selectedDate.set(Calendar.DATE , day);
		updateDateButton();
		if (null != loadY && ! loadY.isCancelled()) {
			loadY.cancel(true);
		}
		loadY = new DataLoadTask(uiDataRefreshHandle);
		loadY.execute();
	 }
	 
	void updateDateButton() {
		Button btn = (Button) this.findViewById(R.id.date_buttonH);
		// Takes the locale's short weekday name and keeps its first letter upper-cased plus its
		// second letter lower-cased. It then appends the unpadded day, short month and four-digit
		// year. In an English locale, a Wednesday the 5th of March becomes "We, 5-Mar-" followed
		// by the year.
		String str = String.format(Locale.getDefault(), "%ta", selectedDate).substring(0, 1).toUpperCase();
		if(String.format(Locale.getDefault(), "%ta", selectedDate).length() > 1){
			str+=String.format(Locale.getDefault(), "%ta", selectedDate).substring(1, 2).toLowerCase(); 
		}
		str += ", " + String.format(Locale.getDefault(), "%te-%tb-%tY", selectedDate, selectedDate, selectedDate);
		btn.setText(str); 
	}
	  
       private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Picks outside the years 1971 to 2100 are ignored, the same bounds shiftDay uses.
				if(year < 1971 || year > 2100){
					return; 
				}
	            selectedDate.set(Calendar.YEAR, year);
	            selectedDate.set(Calendar.MONTH, monthOfYear);
	            selectedDate.set(Calendar.DATE, dayOfMonth);
	            if (null != loadY && ! loadY.isCancelled()) {
	    			loadY.cancel(true);
	    		}
	    		loadY = new DataLoadTask(uiDataRefreshHandle);
	    		loadY.execute();
            }
        };

	/**
	 * -1 until a from/to picker has been launched. Being static, it is shared by every instance of
	 * this screen.
	 */
	static int pendingPickTarget = -1;
	
	/**
	 * Static and shared by every instance. onCreate resets it to the current time, and
	 * DataLoadTask reads it directly.
	 */
	private static Calendar selectedDate; 

 	
	/**
	 * Results other than RESULT_OK are ignored. Request code 17032 handles a storage-path pick and
	 * returns without reloading. Every other OK result updates dates where its extras allow and
	 * then reloads the grid.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // After the chosen path is stored successfully, the backup path is relocated and a
        // srch_opt_save message is sent to dataTo.
        if(requestCode   == 17032){
    		ActivityResultReader target_path__reader = (new ActivityResultReader());
    	    target_path__reader.readResult(this_activity, data);
       		if(target_path__reader.storeSelectedPath(this.getApplicationContext())){
       			ConfigDatabaseSetup.relocateBackupPath(getApplicationContext());
   				Message msg = new Message();
				msg.arg1 = R.id.srch_opt_save;
				(dataTo).handleMessage(msg);}
       		return;}
    	
        	// Any result carrying y, m and d goes to the from calendar only when pendingPickTarget
        	// is srch_opt_from; every other value, including -1, goes to the to calendar.
        	if(data != null && data.hasExtra("y") &&
            		data.hasExtra("m") && data.hasExtra("d")) {
            if (pendingPickTarget == R.id.srch_opt_from) {
       	    	srch_from_calendar.set(Calendar.YEAR, data.getExtras().getInt("y"));
       	    	srch_from_calendar.set(Calendar.MONTH, data.getExtras().getInt("m"));
       	    	srch_from_calendar.set(Calendar.DATE, data.getExtras().getInt("d"));
       	    	// The from date is pinned to 00:00:00, while the to date below gets 23:56:00, so a
       	    	// range covers most of the final day.
       	    	srch_from_calendar.set(Calendar.HOUR_OF_DAY, 0);
       	    	srch_from_calendar.set(Calendar.MINUTE, 0);
       	    	srch_from_calendar.set(Calendar.SECOND, 0);
       	    	ExportHelper.saveDateRange(getApplicationContext(), true, srch_from_calendar.getTimeInMillis());
       	    } else {
       	    	srch_to_calendar.set(Calendar.YEAR, data.getExtras().getInt("y"));
       	    	srch_to_calendar.set(Calendar.MONTH, data.getExtras().getInt("m"));
       	    	srch_to_calendar.set(Calendar.DATE, data.getExtras().getInt("d"));
       	    	srch_to_calendar.set(Calendar.HOUR_OF_DAY, 23);
       	    	srch_to_calendar.set(Calendar.MINUTE, 56);
       	    	srch_to_calendar.set(Calendar.SECOND, 0);
       	    	ExportHelper.saveDateRange(getApplicationContext(), false, srch_to_calendar.getTimeInMillis());}
       	}	
        	    	
       	
       	// For this request code, the picked day replaces selectedDate without a range check.
       	if (data != null && requestCode == 13926) { 
 			if ( ! data.hasExtra("y") || !  data.hasExtra("m") || ! data.hasExtra("d")) {
				return;
			}
			selectedDate.set(Calendar.YEAR, data.getExtras().getInt("y"));
			selectedDate.set(Calendar.MONTH, data.getExtras().getInt("m"));
			selectedDate.set(Calendar.DATE, data.getExtras().getInt("d"));
		}
       	
    	// This code is shared by the date button and the from/to pickers. If any of the to_year,
    	// to_month or to_day extras is missing, the method returns before the reload.
    	if (data != null && requestCode == getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID)) { 
 			if ( ! data.hasExtra("to_year") || !  data.hasExtra("to_month") || ! data.hasExtra("to_day")) {
				return;
			}
			selectedDate.set(Calendar.YEAR, data.getExtras().getInt("to_year"));
			selectedDate.set(Calendar.MONTH, data.getExtras().getInt("to_month"));
			selectedDate.set(Calendar.DATE, data.getExtras().getInt("to_day"));
		}	
   		
        // Reached for every OK result not returned from above, including the report dialog's,
        // which matches no request-code branch.
        updateDateButton();

		if (null != loadY && ! loadY.isCancelled()) {
			loadY.cancel(true);
		}
		loadY = new DataLoadTask(uiDataRefreshHandle);
		loadY.execute();
	   	    	
   		return;
     }
	
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		ThemeUtils.applyTheme(this.this_activity);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.employee_absence_cal_act); 
		this.rvConfigDbH = new ConfigDatabaseSetup(this_activity);
		rvDbH = new DatabaseHelper2(this_activity);
		// Set here, before any listener or onStart's reload can read it.
		selectedDate = Calendar.getInstance();
		
		((ImageButton)this.findViewById(R.id.date_arr_left))
					.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            		shiftDay(v);
		            }
		    });
		((ImageButton)this.findViewById(R.id.date_arr_right))
				.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            		shiftDay(v);
	            }
	    });
		
		((Button)this.findViewById(R.id.date_buttonH))
					.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	Intent intent = new Intent(this_activity, DatePickerAct.class);
		        		intent.putExtra("svi", R.id.date_buttonH);
		        		intent.putExtra("y", selectedDate.get(Calendar.YEAR));
		        		intent.putExtra("m", selectedDate.get(Calendar.MONTH));
		        		intent.putExtra("d", selectedDate.get(Calendar.DATE));
		        		// The date button reuses the search request code, so its result is handled
		        		// by the same branches in onActivityResult.
		        		startActivityForResult(intent, getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
		            }
		    });		
	   ((View)findViewById(R.id.htm_btn))
		.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
						Intent intent = new Intent(EmployeeAbsencesAct.this.this_activity, SelEmpl4absrptDlg.class);
						// Request code 17412 matches none of the checks in onActivityResult, so an
						// OK result only passes the generic y/m/d check before the reload.
						EmployeeAbsencesAct.this.startActivityForResult(intent, 17402 + 10);
			            }
		    });	
	   ((View)findViewById(R.id.ok_btn))
			.setOnClickListener(new View.OnClickListener() {
				      public void onClick(View v) {
				                // Confirms with RESULT_OK and closes the screen. No extras are
				                // attached.
				                setResult(RESULT_OK);
				                finish();
				            }
			    });	
			
		LayoutHelper.prepare(this_activity);
		ToolbarHelper.prepare(this.this_activity); 
		this.abs_footerMenu = new FooterAnimator();
		this.abs_footerMenu.setupFooterMenu(this.this_activity);	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		// A load that is still running is cancelled and its onCancelled closes the helper.
		// Otherwise the helper is closed right away.
		if (null != loadY && loadY.getStatus() != AsyncTask.Status.FINISHED) {
			loadY.cancel(true);
		} else if (this.rvDbH != null) this.rvDbH.close();
		super.onDestroy();
	} 
	
	@Override
	protected void onPause() { 
		super.onPause(); 
	}
	
	@Override
	protected void onResume() {  
		super.onResume(); 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen becomes visible, the date button is refreshed and the grid rebuilt.
		reloadData();
	}
 
}
