/*
 * Main calendar screen of a reservation app. It shows a grid of hour slots for the selected date
 * and employee, and a strip of parked "cache" appointments, which are reservation rows whose state
 * is APPOINTMENT_STATE_IN_CACHE. Popups on slots, grid appointments, cache items and day headers
 * send taps to onHourMenuClick, onAppointmentMenuClick or dayAction. These insert, move, copy or
 * delete rows through ReservationDb and AvailabilityDao, and then, depending on the action,
 * rebuild reminders, send a client message and refresh the grid. The selected date fields, the
 * static selectedEmployeeId and the static selectedView are set by one step and read by later
 * callbacks. onCreate must create dbHelper and configDb before onStart and onResume use them.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.hr3.free.rmd.AlarmAudioService;
import gmin.app.reservations.hr3.free.rpt.SelRsvItems4rptDlg;
import gmin.app.reservations.hr3.free.tdl.ToDoTasksActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.reservations.ui.AdLoadTask;
import app.reservations.ui.AvailabilityDao;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeButtonAnimator;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.GroupDao;
import app.reservations.ui.GroupSelectDialog;
import app.reservations.ui.LicenseChecker;
import app.reservations.ui.PermissionHelper;
import app.reservations.ui.PersonsMessageDialog;
import app.prefs.ReminderScheduler;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.RtcTimerView;
import app.reservations.ui.SmsDialogs;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TrialPeriods;
import app.reservations.ui.WhatsAppHelper;
import widgets.HourSlotButton;
import dialogs.ContactList;
import app.reservations.dialog.PopupDialog;
import app.reservations.ui.PopupDialogs;
import app.prefs.ReservationSmsSender;
import app.prefs.SmsReminderSender;
import common.ChangeTracker;

public class CsAppMl21Activity extends Activity   {

	private  boolean  ready = false;
	/**
	 * Static, so it outlives a single activity instance; -1 means "all employees" in
	 * updateEmployeeLabel. onCreate resets it to -1 and it is passed to every
	 * AppointmentRefresher.refresh call and to the report screen as "ei".
	 */
	private  static long selectedEmployeeId=1;
	private final  Activity  context = this;
    
	String toTime="";
	/**
	 * Snapshot of the config table from ConfigDatabaseSetup.readConfigValues. It is reloaded in
	 * onCreate, in onStart and after saveViewDays, and read by loadViewDays, onDateArrowClick, the
	 * cache label choice and the conflict checks.
	 */
	ContentValues configValues=null;
	/**
	 * Selected date as year, 0-based Calendar month and day of month; -1 means not yet set, and
	 * onCreate fills it from the start intent's "to_year"/"to_month"/"to_day" extras or from
	 * today.
	 */
	int selectedYear = -1;
	int selectedMonth = -1;
	int selectedDay = -1;
	float scale=1;
	/**
	 * Number of days the grid shows. onCreate sets a placeholder of 1, onStart replaces it through
	 * loadViewDays, and the day/week menu option cycles it through 7, 14 and 31. onDateArrowClick
	 * steps by single visible days below 7 and by whole viewDays otherwise.
	 */
	int viewDays = -1;
	private final Activity  activity = this;
	
	private AdView adView;
	/**
	 * Theme index captured in onCreate; onStart and the return from the settings screen compare it
	 * with the current theme and restart the activity when they differ.
	 */
	private static  int themeIndex = 0;
	/**
	 * Static view that the popup methods set before showing a menu, and that the menu handlers and
	 * delete callbacks read afterwards. It holds a CacheAppointmentButton for appointment and
	 * cache menus and an HourSlotButton for slot menus, and each reader casts it to the type it
	 * expects.
	 */
	static View selectedView;
	/**
	 * Seed and result of the time picker dialog created for id 2 in onCreateDialog;
	 * timeSetListener writes both values.
	 */
	static int selectedHour;
	static int selectedMinute;
	/**
	 * Created in onCreate only without free access, or in onResume without a valid purchase. The
	 * back key asks it for an interstitial before finishing.
	 */
	AdLoadTask adLoadTask; 
	/**
	 * Duration timer for the footer; created on the first showFooterInfo and rebound on later
	 * ones, and stopped whenever the footer is hidden, on pause and on destroy.
	 */
	RtcTimerView rtcTimer;
	private EmployeeButtonAnimator employeeButtonAnimator;
	private DatabaseHelper2 dbHelper;
	private ConfigDatabaseSetup configDb;

	Intent startIntent=null;
	OrientationEventListener orientationEventListener=null;
    Handler handler = new Handler();
    /**
     * Request codes for the date picker started by the day menu's move and copy buttons;
     * onActivityResult uses them to choose between ReservationDb.updateDate and
     * ReservationDb.moveReservations.
     */
    final private int moveRequestCode = 12927;
    final private int copyRequestCode = 12928;

	/**
	 * Receives the tapped search option id in msg.arg1 from the popup built for app_opt_search.
	 * Customer search starts at once and returns; the other three set an intent and request code
	 * and share the startActivityForResult after the switch. Unknown ids do nothing.
	 */
	final Handler.Callback searchMenuCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			Intent intent;
			int requestCode;
			switch (msg.arg1) {
				case R.id.searchbycustomer_btn: {
					startActivityForResult(new Intent(CsAppMl21Activity.this,
									SearchReservationActivity.class),
							getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
					return true;
				}
				case R.id.searchbyemployee_btn: {
					// Employee search and group search open the same activity, told apart by extra
					// "m" (1 or 0). The employee search reuses the customer search request code,
					// so its result goes through the branch that also reads "to_time".
					intent = new Intent(CsAppMl21Activity.this, SearchGroupReservationActivity.class);
					intent.putExtra("m", new Integer(1));
					requestCode = getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID);
					break;
				}
				case R.id.searchbygroup_btn: {
					intent = new Intent(CsAppMl21Activity.this, SearchGroupReservationActivity.class);
					intent.putExtra("m", new Integer(0));
					requestCode = getResources().getInteger(R.integer.SEARCH_GROUP_RESERVATIONS_ACT_ID);
					break;
				}
				case R.id.searchbytext_btn: {
					intent = new Intent(CsAppMl21Activity.this, SearchReservationActivity.class);
					intent.putExtra("md", SearchReservationActivity.MODE_TEXT);
					requestCode = getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID);
					break;
				}
				default:
					return true;
			}
			startActivityForResult(intent, requestCode);
			return true;
		}
	};

	/**
	 * Receives the main menu item id in msg.arg1 from MainMenu.show. Screens whose results matter
	 * break out to the shared startActivityForResult. The message screen is started without a
	 * result, the report screen gets its own request code 17482, and the search item opens a
	 * second popup that reports back through searchMenuCallback.
	 */
	final Handler.Callback menuCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			Intent intent;
			int requestCode;
			int id = msg.arg1;
			switch (id) {
				case R.id.app_opt_customers:
					intent = new Intent(CsAppMl21Activity.this, CustomersActivity.class);
					requestCode = getResources().getInteger(R.integer.APP_CUSTOMERS_ACTIVITY_ID);
					break;
				case R.id.app_opt_tasks:
					intent = new Intent(CsAppMl21Activity.this, ToDoTasksActivity.class);
					requestCode = getResources().getInteger(R.integer.TODOTASKLIST_ACTIVITY_ID);
					break;
				case R.id.app_opt_employee:
					intent = new Intent(CsAppMl21Activity.this, EmployeesSchedule.class);
					requestCode = getResources().getInteger(R.integer.EMPLOYEES_SCHEDULE_ACTIVITY_ID);
					break;
				case R.id.app_opt_grpmsg: {
					Intent msgIntent = new Intent(activity, MassMessageActivity2.class);
					msgIntent.setAction(Intent.ACTION_PICK);
					startActivity(msgIntent);
					return true;
				}
				case R.id.app_opt_save2file: {
					// The report screen receives the current date, day count and employee filter,
					// so it starts from exactly what the grid is showing.
					Intent fileIntent = new Intent(activity, SelRsvItems4rptDlg.class);
					fileIntent.setAction(Intent.ACTION_PICK);
					fileIntent.putExtra("y", selectedYear);
					fileIntent.putExtra("m", selectedMonth);
					fileIntent.putExtra("d", selectedDay);
					fileIntent.putExtra("vd", viewDays);
					fileIntent.putExtra("ei", selectedEmployeeId);
					startActivityForResult(fileIntent, 17482);
					return true;
				}
				case R.id.app_opt_search: {
					PopupDialogs.showActionPopup(activity, searchMenuCallback, R.layout.app_opt_search_sel_dlg,
							new int[]{R.id.searchbycustomer_btn, R.id.searchbyemployee_btn,
									R.id.searchbygroup_btn, R.id.searchbytext_btn},
							activity.getString(R.string.text_search),
							findViewById(R.id.date_buttonH));
					return true;
				}
				case R.id.app_opt_settings:
					intent = new Intent(CsAppMl21Activity.this, AppConfigActivity.class);
					requestCode = getResources().getInteger(R.integer.APP_CONFIG_ACTIVITY_ID);
					break;
				// Cycles the stored day count 7 to 14 to 31 and back to 7, and stores a matching
				// scale divider in shared preferences: 1.5 for 14 days, 2 for 31 and 1 for 7. A
				// count outside these three keeps the saved divider and leaves viewDays unchanged.
				// Example: at 7 days, saveViewDays(14) runs and the divider becomes 1.5.
				case R.id.app_opt_dayWeekSwitch: {
					SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					float activeScale = 1;
					float savedScale = prefs.getFloat(getString(R.string.shPref_scaleDivider), 1);
					// The current count is read through DayViewBuilder.getViewDays rather than
					// from the viewDays field; saveViewDays then updates both the field and the
					// config row.
					int currentViewDays = DayViewBuilder.getViewDays(activity, configDb);
					if (currentViewDays == 7) {
						saveViewDays(14);
						activeScale = 1.5f;
					} else if (currentViewDays == 14) {
						saveViewDays(31);
						activeScale = 2f;
					} else if (currentViewDays == 31) {
						saveViewDays(7);
					} else {
						activeScale = savedScale;
					}
					editor.putFloat(getString(R.string.shPref_scaleDivider), activeScale);
					// commit writes synchronously, so the new divider is stored before the refresh
					// below runs.
					editor.commit();
					AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
					return true;
				}
				default:
					return true;
			}
			startActivityForResult(intent, requestCode);
			return true;
		}
	};


    /**
     * Reopens the grid appointment menu for selectedView, but only while its reservation row still
     * exists; it returns false when the row is gone. It is used by the messaging-app menu item and
     * after permission request 3893 succeeds, and the cast assumes selectedView holds an
     * appointment button.
     */
    private boolean openSelectedAppointmentMenu(){
    	long appid = ((CacheAppointmentButton)selectedView).getAppointmentId();
		if(ReservationDb.getValuesById(appid, activity, dbHelper)==null)
			return false;
    	showAppointmentSimpleMenuPopup(selectedView);
		return true;
    }
	final Handler.Callback employeeCallback = new Handler.Callback() {
		@Override public boolean handleMessage(android.os.Message msg){
			// The employee picker posts the chosen id as a Long in msg.obj; a null obj is ignored.
			// Any exception from the cast or the update is caught and dropped, and the message is
			// reported as handled in every case.
			Object empid = msg.obj;
			if(empid != null)
				try {
					updateEmployeeLabel((Long)  empid, true);
				} catch (Exception e) {
				}
			return true;
		}
	};

	// clears the footer info bar
	final Runnable clearFooterTask = new Runnable() {
		// Besides blanking the six footer text fields, it hides the footer container and makes the
		// employee bar and round add button visible again.
		@Override
		public void run() {
			((TextView)findViewById(R.id.fotter_hour_tv)).setText("");
			((TextView)findViewById(R.id.fotter_dur_tv)).setText("");
			((TextView)findViewById(R.id.fotter_employee_name)).setText("");
			((TextView)findViewById(R.id.fotter_cu_name)).setText("");
			((TextView)findViewById(R.id.fotter_text)).setText("");
			((TextView)findViewById(R.id.fotter_text2)).setText("");
			findViewById(R.id.listview_footerA).setVisibility(View.GONE);
			findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Writes the new count to the field and to the config row named app_cfg_param_view_days.
	 * update changes only an existing row, and loadViewDays inserts that row when it is missing.
	 * configValues is then re-read, so the next loadViewDays sees the new value.
	 */
	private void   saveViewDays(int days){
		viewDays = days;
		String tblname = getResources().getString(R.string.db_tbl_config);
		ContentValues values = new ContentValues();
		values.clear();
		values.put(getResources().getString(R.string.tc_cfg_param_name),
				getResources().getString(R.string.app_cfg_param_view_days));
		values.put(getResources().getString(R.string.tc_cfg_param_value),
				""+viewDays);
		String where = getResources().getString(R.string.tc_cfg_param_name)+" = ?";
		String[] whereArgs = {getResources().getString(R.string.app_cfg_param_view_days)};
		dbHelper.getWritableDatabase().update(tblname, values, where, whereArgs);
		
		//reload configValues
		configValues = ConfigDatabaseSetup.readConfigValues(getApplicationContext());
	}

	/**
	 * Maps the keep-days config word to a day count for the purge in onDestroy: DAY 1, WEEK 7,
	 * MONTH 31, YEAR 365, ALWAYS -1, and any other word 0.
	 */
	private int  getKeepDays(){
		String days=ConfigDatabaseSetup.lookupConfigValue(context, getString(R.string.app_cfg_param_keep_days));
		if(days.equals("DAY")) return 1;
		if(days.equals("WEEK")) return 7;
		if(days.equals("MONTH")) return 31;
		if(days.equals("YEAR")) return 365;
		if(days.equals("ALWAYS"))return -1;
		return 0;
	}

	/**
	 * Handles the day menu buttons for one date and employee. Move and copy both open
	 * DatePickerAct with the source date, the employee and the button id as "svi", and differ only
	 * in request code; the change is applied in onActivityResult. Email returns at once, SMS sends
	 * to the day's contacts, and delete asks for confirmation first.
	 */
	private void  dayAction(int resId, int y, int m, int d, long eid){
		int requestCode=-1;
		Intent intent = null;
		if(resId == R.id.move_all_btn){
			intent = new Intent(activity,  DatePickerAct.class);
			intent.putExtra ("svi", R.id.move_all_btn);
			intent.putExtra ("y", y);
			intent.putExtra ("m", m);
			intent.putExtra ("d", d);
			intent.putExtra ("eid", eid);
			requestCode = moveRequestCode;
		} else if(resId == R.id.copy_all_btn){
			intent = new Intent(activity, DatePickerAct.class);
			intent.putExtra ("svi", R.id.copy_all_btn);
			intent.putExtra("y", y);
			intent.putExtra("m", m);
			intent.putExtra("d", d);
			intent.putExtra("eid", eid);
			requestCode = copyRequestCode;
		}
		else if(resId == R.id.email_all_btn){
			return;
		}
		else if(resId == R.id.sms_all_btn){
			// No contact list means nothing to send, so the SMS dialog is not shown.
			ContactList cl = ReservationDb.getContacts(context, dbHelper, y, m, d, eid);
			if(cl==null)
				return;
			sendDaySms(cl, y, m, d);
			return;
		}
		else if(resId == R.id.delete_all_btn){
			// Only the OK button acts. It deletes every row for the day and employee, rebuilds
			// reminders from the remaining rows, records the change and refreshes the grid.
			ConfirmDialog.showConfirmDialog ((Button)findViewById(R.id.date_buttonH), "?","", new Handler.Callback(){
				public boolean handleMessage(android.os.Message msg) {
					if(msg.arg1==R.id.ok_btn){
						ReservationDb.deleteByDate(getApplicationContext(), dbHelper, y, m, d, eid);

						ReminderScheduler   sched=new ReminderScheduler();
						sched.rebuildReminders(getApplicationContext(), dbHelper);

						// The same markChanged call with code 2 follows each deletion in this
						// class and the bulk move/copy result in onActivityResult.
						new ChangeTracker().markChanged(context, System.currentTimeMillis(),2);
						AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
					}
					return false;
				}
			}, false);
		}
		// Only move and copy set an intent; email, SMS and delete have returned or are waiting on
		// a dialog.
		if(intent != null)
			startActivityForResult (intent, requestCode);
	}
	/**
	 * Deletes one reservation by _id. The client message with type 2 is sent first, before the
	 * delete. Type 2 is also what move-to-cache sends, while placing into an hour sends type 1.
	 * Reminders are then rebuilt and the change is recorded.
	 */
	private void  deleteReservation(long id){
		ReservationSmsSender.sendClientSms(id, 2, activity, dbHelper);

		String tblname = getApplicationContext().getResources().getString(R.string.db_tbl_reservation);
		ContentValues values = new ContentValues();
		dbHelper.getWritableDatabase(). setVersion (1);
		dbHelper.getWritableDatabase(). setLocale ( Locale.getDefault ());
		dbHelper.getWritableDatabase().setLockingEnabled(true);
		String[] whereArgs={""+id};

		dbHelper.getWritableDatabase().delete(tblname,"_id = ?", whereArgs);

		ReminderScheduler   sched=new ReminderScheduler();
		sched.rebuildReminders(getApplicationContext() ,dbHelper );

		new ChangeTracker().markChanged(context, System.currentTimeMillis(),2);
	}
	/**
	 * Deletes every reservation row whose stored date, hour and minute match. The where clause has
	 * no employee or state filter, so rows of all employees at that time go. It returns true in
	 * every case.
	 */
	private boolean deleteAppointmentsAt(int y,int m,int d,int h,int min){
		String col3 = getApplicationContext().getResources().getString(R.string.tc_rsv_year);
		String col4 = getApplicationContext().getResources().getString(R.string.tc_rsv_month);
		String col5 = getApplicationContext().getResources().getString(R.string.tc_rsv_day);
		String col6 = getApplicationContext().getResources().getString(R.string.tc_rsv_hour);
		String col7 = getApplicationContext().getResources().getString(R.string.tc_rsv_minute);
		String[] whereArgs= {""+y,""+m,""+d,""+h,""+min};
		String tblname=getApplicationContext().getResources().getString(R.string.db_tbl_reservation);
		// The col3 to col7 resource names above are not used here; the where clause spells out the
		// column names directly.
		String where = "appointment_year == ? AND appointment_month == ? AND appointment_day == ? AND appointment_hour == ? AND appointment_minute == ?";
		dbHelper.getWritableDatabase().delete(tblname, where, whereArgs);

		ReminderScheduler   sched=new ReminderScheduler();
		sched.rebuildReminders(getApplicationContext() ,dbHelper );

		new ChangeTracker().markChanged(context, System.currentTimeMillis(),2);

		return true;
	}
	
	/**
	 * Returns the configured day count, or 7 when the key is absent. In that case it also inserts
	 * a config row with value "7", so that saveViewDays has a row to update. insertOrThrow raises
	 * an exception if the insert fails.
	 */
	private int loadViewDays(){
		int vd=7;
		if(configValues.containsKey(getResources().getString(R.string.app_cfg_param_view_days)))
			vd = configValues.getAsInteger(getResources().getString(R.string.app_cfg_param_view_days));
		else{
			String tblname = getResources().getString(R.string.db_tbl_config);
			ContentValues values = new ContentValues();
			values.clear();
			values.put(getResources().getString(R.string.tc_cfg_param_name),
					getResources().getString(R.string.app_cfg_param_view_days));
			values.put(getResources().getString(R.string.tc_cfg_param_value),
					""+7);
			dbHelper.getWritableDatabase().insertOrThrow(tblname, null, values);
		}
		return vd;
	}
	// with customer group image
	private  ContentValues  loadCustomerGroup(long id){
		// Returns the _id and const-id columns of one customer group row, or an empty
		// ContentValues when no row matches. showFooterInfo treats an empty result as icon index
		// 0.
		ContentValues  ret = new ContentValues();
		String tblname = getApplicationContext().getResources().getString(R.string.db_tbl_cugrp);
		//column name
		String col1 = "_id";
		String col2 = getApplicationContext().getResources().getString(R.string.tc_cugrp_const_id);
		String cols[] = {col1, col2};
		String where = ""+ col1 + " = ?";
		String[] whereArgs={""+id};
		Cursor cur = dbHelper.getReadableDatabase().query(tblname, cols, where, whereArgs, null, null, null, null);
		if(cur !=null)
		if(cur.moveToFirst()){
			int idx = cur.getColumnIndex(col1);
			ret.put(col1, Integer.valueOf(cur.getInt(idx)));

			idx = cur.getColumnIndex(col2);
			ret.put(col2, cur.getString(idx));
		}if(cur !=null)
			cur.close();

		return ret;
	}
	/**
	 * Rebuilds the cache strip from scratch. It removes all buttons and queries every reservation
	 * in the cache state, with no date or employee filter. It then adds one CacheAppointmentButton
	 * per row with a group icon, click and long-click handlers and a label. It returns true in
	 * every case and is called on resume and after copy or move to cache.
	 */
	private  boolean loadCacheItems(Activity context){

		final LinearLayout  cache =  (LinearLayout)context.findViewById(R.id.cache_layout);
		cache.removeAllViews ();
		String tblname = context.getString(R.string.db_tbl_reservation);
		//column name
		String col1 = "_id";
		String col3 = context.getString(R.string.tc_rsv_duration);
		String col4 = context.getString(R.string.tc_rsv_grp_id);
		String col5 = context.getString(R.string.tc_rsv_state);

		String col6 = context.getString(R.string.tc_rsv_title);
		String col7 = context.getString(R.string.tc_rsv_persons_list);

		String cols[] = {col1,col3,col4,col5,col6,col7};

		String where = col5 + " = ?";
		String[] whereArgs={""+context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE) };
		Cursor cur = dbHelper.getReadableDatabase().query(tblname, cols, where, whereArgs, null, null, null, null);
		// Group id to drawable map, loaded once per rebuild so that each row only does a map
		// lookup.
		HashMap<Long, Integer> ico = CustomerGroupDao.mapIconsById(context, dbHelper);
		if(cur !=null)
		if(cur.moveToFirst()){
			do{
				int dbId = cur.getInt(cur.getColumnIndex(col1));
				int duration = cur.getInt(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_duration)));
				long grp_id = cur.getLong(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_grp_id)));

				CacheAppointmentButton  btncomp= new CacheAppointmentButton (getApplicationContext(),dbId,grp_id);
				btncomp.setDuration(duration);

				// The background comes from the icon map keyed by group id; a row whose group is
				// gone gets the first colour.
				btncomp.setBackgroundResource(ico.containsKey(grp_id) ? ico.get(grp_id) : CustomerGroupDao.getServantIcon(context, 0));

				btncomp.setPadding(context.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft) * 3,
						1,
						context.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingLeft) * 3,
						1);
				ThemeUtils.setTextViewAppearance(context, btncomp, R.style.cache_queue_item_style);
				// Content descriptions follow cursor order, for example "cacheApptBtn0" for the
				// first cached row.
				btncomp.setContentDescription("cacheApptBtn"+cur.getPosition());

				btncomp.setMaxLines(1);
				btncomp.setSingleLine();
				btncomp.setGravity(Gravity.CENTER);
				btncomp.setEllipsize(TextUtils.TruncateAt.END );

				// Tapping repaints every cache button in the normal style and then makes the
				// tapped one yellow. That yellow text colour is the mark onHourMenuClick uses to
				// pick which cache item to place.
				btncomp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						for(int i=0;i<cache.getChildCount();i++){
							CacheAppointmentButton btn =  (CacheAppointmentButton) cache.getChildAt(i);
							ThemeUtils.setTextViewAppearance(getApplicationContext(), btn, R.style.cache_queue_item_style);
						}
						((CacheAppointmentButton)v).setTextColor(Color.YELLOW);
						showFooterInfo(v, true);
					}
				});
				btncomp.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						showAppointmentCacheSimpleMenuPopup(view);
						return true;
					}
				});

				// Builds the label from the linked persons as "surname name", joined by ", ".
				// Missing contacts and empty parts are skipped, so a person with only a name adds
				// just the name, without a leading space.
				ArrayList<Long>  list= ReservationDb.parseIds(cur.getString(cur.getColumnIndex( getResources().getString(R.string.tc_rsv_persons_list))));

				String name="";
				if(list.size()>0)
				for(int j=0;j<list.size();j++){
					ContentValues v = ContactDao.getUserSummary(list.get(j), context, dbHelper);
					if(v==null)continue;
					if(name.length()>0)name+=", ";
					if(v.getAsString(context.getString(R.string.tc_user_surname)).length()>0){
						name+=v.getAsString(context.getString(R.string.tc_user_surname));
						if(v.getAsString(context.getString(R.string.tc_user_name)).length()>0){
							name+=" ";
						}
					}
					if(v.getAsString(context.getString(R.string.tc_user_name)).length()>0)
					    name+=v.getAsString(context.getString(R.string.tc_user_name));
						
				}

				String grp_name= GroupDao.getGroupValues(getApplicationContext(), grp_id).getAsString(getResources().getString(R.string.tc_cugrp_name));
				// Label mode from config. Title mode uses the title, else the person names, else
				// the group name. Name mode uses the person names when any exist. Every other case
				// uses the group name.
				int lab_type=configValues.getAsInteger(getResources().getString(R.string.app_cfg_param_use_as_label));
				
				if(lab_type==getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE)){
					String label_from_title2=cur.getString(cur.getColumnIndex(getResources().getString(R.string.tc_rsv_title)));
					if(label_from_title2.length()!=0 )
						name=label_from_title2;
					if(name.length()==0)
						name=grp_name;
				}else if(lab_type==getResources().getInteger(R.integer.OPT_LABEL_USE_NAME) && name.length()!=0){
					//nop
				}else{
					name=grp_name;
				}
				
				if(name==null)name="";
				// Labels longer than 20 characters are cut to 18 plus "..": a 25-character name
				// becomes a 20-character label.
				if(name.length()>20)name=name.substring(0, 18)+"..";

				btncomp.setText(name);
				
				// Cache buttons are 60% of the minimum appointment button width and use the normal
				// appointment button height.
				LinearLayout.LayoutParams params 
				 = new LinearLayout.LayoutParams((int)(0.6f*(float)CsAppMl21Activity.this.context.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth)), 
				 		getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));
				
				params.leftMargin  = this.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft);
				params.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft);
				cache.addView(btncomp,  params);
				
			}while(cur.moveToNext());
		}
		if(cur !=null)
			cur.close();
		return true;
	}
	/**
	 * Bulk SMS for a day needs the external SMS service; without it the user is told it is
	 * required. The dialog text is prefilled with the "all appointments on date" text, the date
	 * and the configured SMS signature.
	 */
	private void sendDaySms(final ContactList sl, int y, int m, int d){
		
		new SmsReminderSender();
		if(false==SmsReminderSender.isSmsServiceAvailable(context)){
    		SmsReminderSender.showSmsLibRequired(context);
    		return ;
		}
		Calendar cal = Calendar.getInstance();
		// Midnight plus one second of the requested day, used only to format the date.
		cal.set(y, m, d, 0, 0, 1);
		String title=getString(R.string.text_AllAppontmentsOnDate);
		title+=" "+DateFormatter.formatDayMonthYear(context, cal)+" ... \n"
			+ ConfigDatabaseSetup.lookupConfigValue(context, getString(R.string.app_cfg_param_sms_sign));
		
		SmsDialogs.showSmsDialog(context,
				getString(R.string.text_sms2all)
				+":  "+ DateFormatter.formatDayMonthYear(context, cal), title,
				new Handler.Callback(){
					public boolean handleMessage(android.os.Message msg) {
						// Only a String result from the send button acts; cancelling or any other
						// result just closes the dialog.
						if(msg.obj==null)return false;
						if(msg.obj instanceof String){
							if(msg.arg1==R.id.send_msg_btn){
								String title  = (msg.obj!=null) ? (String)msg.obj : "";
								 
						    	Intent it = new Intent();
						    	//cooperate with the SmsLib project
						    	it.setClassName("gmin.app.libsms", "gmin.app.libsms.CsLibSmsSrvc");
								// Every recipient gets the same edited text: each entry in the
								// contact list's text list is overwritten before the lists are put
								// into the intent.
								for(int i=0;i<sl.getTexts().size();i++)
									sl.getTexts().set(i, title);
								
								it.putExtra("an", context.getString(R.string.app_name));
								it.putExtra("cn", sl.getNames());
								it.putExtra("tn", sl.getPhoneNumbers());
								it.putExtra("ts", sl.getTexts());
								it.setAction("RUN");
								// From API 26 a background app can no longer start a plain
								// service, so it must be started as a foreground service.
								if (Build.VERSION.SDK_INT < 26)
									context.startService(it);
								else
									ContextCompat.startForegroundService(context, it);
							}
						}
						return false;
					}
		});
	}
	/**
	 * Sets the employee button text and the selected employee. An id of -1 or an employee row that
	 * no longer exists gives the "All" text and id -1. Otherwise the label is used, falling back
	 * to "surname name", and "  /  phone" is appended when a phone is stored. Example: empty
	 * label, surname X, name Y, phone 12 gives "X Y  /  12".
	 */
	private void updateEmployeeLabel(long empid, boolean reloadAppointments){
		String name="";
		if(empid==-1){
			selectedEmployeeId = -1;
			name = activity.getString(R.string.text_All);
		}
		else{
			ContentValues v= EmployeeTable.loadEmployee(empid, activity, dbHelper);
			if(v == null || v.size()==0){
			    empid =-1;
				selectedEmployeeId = -1;
				name=activity.getString(R.string.text_All);
			}else{
				name = v.getAsString(activity.getString(R.string.tc_emp_label));
				if(name.isEmpty()){
					name = v.getAsString(activity.getString(R.string.tc_emp_surname));
					if(name.length()>0)name+=" ";
					name+=v.getAsString(activity.getString(R.string.tc_emp_name));
				}
				String phone = v.getAsString(activity.getString(R.string.tc_emp_tel_no));
				if(!phone.isEmpty())
					name +="  /  " +phone;
				selectedEmployeeId = empid;
			}
		}
		if(employeeButtonAnimator==null)
			employeeButtonAnimator = new EmployeeButtonAnimator();
		employeeButtonAnimator.setEmployeeId(selectedEmployeeId);
		((TextView) activity.findViewById(R.id.cp_employee_name_btn)).setText(name);
		
		if(reloadAppointments)
			AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
	}
	
	/**
	 * Popup for a day header, titled with a two-letter weekday, the date and the given label. All
	 * five buttons forward to dayAction and then close the popup. If dbHelper is missing it
	 * returns before showing anything. An empty day disables and dims every button to 40% alpha,
	 * and a day whose contacts have no phone numbers disables SMS.
	 */
	public void  showDayMenu(final int y, final int m, final int d, final long eid, String label, View btn, final Activity caller){

		PopupDialog pdv = new PopupDialog();
		pdv.create(context, R.layout.date_label_lclick_menu );
		View root = pdv.getContentView();
		final PopupWindow popupWindow = pdv.getPopupWindow();
		
		Calendar sc= Calendar.getInstance();
		sc.set(y, m, d, 0, 0, 1);//!!! 0 hour
		// Weekday prefix from the locale's short name: first letter upper case, second lower case,
		// so "mon" becomes "Mo".
		String dow=String.format(Locale.getDefault(), "%ta", sc,sc).substring(0,1).toUpperCase();
		if(String.format(Locale.getDefault(), "%ta", sc,sc).length()>1)
			dow +=String.format(Locale.getDefault(), "%ta", sc,sc).substring(1,2).toLowerCase();
		String title = dow
			+"   "+String.format(Locale.getDefault(), "%te %tb %tY", sc,sc,sc)
			+"   "+label;
		pdv.setTitle(title);
		
		root.findViewById(R.id.move_all_btn  ).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dayAction(v.getId(),y,m,d,eid);
				popupWindow.dismiss();
			}
		});
		root.findViewById(R.id.copy_all_btn  ).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dayAction(v.getId(),y,m,d,eid);
				popupWindow.dismiss();
			}
		});
		root.findViewById(R.id.email_all_btn ).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dayAction(v.getId(),y,m,d,eid);
				popupWindow.dismiss();
			}
		});
		root.findViewById(R.id.sms_all_btn   ).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dayAction(v.getId(),y,m,d,eid);
				popupWindow.dismiss();
			}
		});
		root.findViewById(R.id.delete_all_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dayAction(v.getId(),y,m,d,eid);
				popupWindow.dismiss();
			}
		});
		if(dbHelper==null){
			return;
		}
		boolean empty = ReservationDb.isEmptyForDay(context, dbHelper, y, m, d, eid);
		if(true==empty){
			root.findViewById(R.id.move_all_btn).setEnabled(false);
			root.findViewById(R.id.move_all_btn).setAlpha(0.4f);
			root.findViewById(R.id.copy_all_btn).setEnabled(false);
			root.findViewById(R.id.copy_all_btn).setAlpha(0.4f);
			root.findViewById(R.id.delete_all_btn).setEnabled(false);
			root.findViewById(R.id.delete_all_btn).setAlpha(0.4f);
			root.findViewById(R.id.sms_all_btn).setEnabled(false);
			root.findViewById(R.id.sms_all_btn).setAlpha(0.4f);
			root.findViewById(R.id.email_all_btn).setEnabled(false);
			root.findViewById(R.id.email_all_btn).setAlpha(0.4f);
		}else{
			ContactList sm = ReservationDb.getContacts(context, dbHelper, y, m, d, eid);
			if(sm.getPhoneNumbers().size()==0){
				root.findViewById(R.id.sms_all_btn).setEnabled(false);
				root.findViewById(R.id.sms_all_btn).setAlpha(0.4f);
			}
		}
		
		//show dialog
		pdv.show(context, btn, ThemeUtils.getThemeIndex(context));
	}
	
	/**
	 * Dispatcher for the grid appointment and cache popups. The date and employee come from
	 * DayViewBuilder (the last touched column), not from the activity's selected-date fields. It
	 * returns false only when a move to an hour is blocked by a conflict, and true otherwise.
	 */
	public boolean onAppointmentMenuClick(View button) {
		final int y=DayViewBuilder.getSelectedDate().year;
		final int m=DayViewBuilder.getSelectedDate().month;
		final int d=DayViewBuilder.getSelectedDate().day;
		final long eid=DayViewBuilder.getSelectedEmployeeId();
		switch (button.getId()) {

		case R.id.cache_item_menu_edit:
		case R.id.hour_item_menu_edit:
			//editReservation
			Intent apptIntent =new Intent(this, AddAppointmentActivity.class);
			apptIntent.putExtra("appointment_db_id",new Long( ((CacheAppointmentButton)selectedView).getAppointmentId()));
			startActivityForResult( apptIntent, getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID) );
			return true;

		case R.id.cache_item_menu_delete:
			// Both delete options only ask for confirmation here; the matching callback does the
			// delete, and the type check keeps its cast valid.
			if(false==(selectedView instanceof CacheAppointmentButton))return true;
			ConfirmDialog.showConfirmDialog ((Button)findViewById(R.id.date_buttonH), "?","", deleteCacheItemCallback, false);

			return true;

		case R.id.hour_item_menu_delete:
			if(false==(selectedView instanceof CacheAppointmentButton))return true;
			ConfirmDialog.showConfirmDialog ((Button)findViewById(R.id.date_buttonH), "?","", deleteHourCallback, false);
			return true;
		case R.id.hour_item_menu_copy2cache:
			// The copy keeps the original row's values except its state, which becomes the cache
			// state; the strip is then rebuilt to show it.
			if(selectedView instanceof CacheAppointmentButton){
				ContentValues copyVals = ReservationDb.getValuesById(((CacheAppointmentButton)selectedView).getAppointmentId(), activity, dbHelper);
				copyVals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_state));
				copyVals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_state),
						getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE));
				ReservationDb.insert(copyVals, activity, dbHelper);
				loadCacheItems(activity);
			}
			return true;
		case R.id.hour_item_menu_move2cache:
			CacheAppointmentButton v = (CacheAppointmentButton) selectedView;
			
			RelativeLayout p  = (RelativeLayout)selectedView.getParent();
			// Moving to the cache sends message type 2, flips the row state in place, removes the
			// button from its grid cell, rebuilds the strip and refreshes the grid.
			if(selectedView instanceof Button){
				CacheAppointmentButton b = (CacheAppointmentButton) selectedView;
				ReservationSmsSender.sendClientSms(b.getAppointmentId(), 2, activity, dbHelper);

				ContentValues vals = new ContentValues();
				vals.put(getApplicationContext().getResources()
						.getString(R.string.tc_rsv_state),
						getApplicationContext().getResources()
						.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE));
				ReservationDb.updateById(b.getAppointmentId(), vals, activity, dbHelper);
				
				p.removeView(b);
				loadCacheItems(activity);
				
				AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
			}
			return true;
			
		// Move and copy both need exactly one selected hour slot, which onHourSelected guarantees,
		// and take the employee of the last touched column.
		case R.id.cache_item_menu_move2hr:
		case R.id.cache_item_menu_copy2hr:
			CacheAppointmentButton btn = (CacheAppointmentButton) selectedView;
			LinearLayout  cache =  (LinearLayout)findViewById(R.id.cache_layout);
			LinearLayout  hours =  (LinearLayout)findViewById(R.id.hours);
			int i=0;
			boolean isSelected = false;
			HourSlotButton  selbtn=null;
			for(;i<hours.getChildCount();i++){
				//find selected hour
				if(hours.getChildAt(0) instanceof HourSlotButton){
					selbtn =(HourSlotButton) hours.getChildAt(i);
					if(  selbtn.selected ) {
						isSelected = true;
						break;
					}
				}
			}
			// Without a selected hour slot, or with no day column touched yet (employee -1, which no
			// column shows), the user gets a toast and nothing is placed.
			if(isSelected!=true || eid==-1){
				Toast ttst = Toast.makeText(this.getApplicationContext(),
						getResources().getString(R.string.alert_none_hour_selected), Toast.LENGTH_SHORT);
				ttst.setGravity(Gravity.CENTER_VERTICAL,0,0);
				ttst.show();
				return true;
			}

			// A conflict at the target slot stops the move silently. Otherwise the row gets the OK
			// state with the new employee, date and time, and its cache button is removed. The
			// copy branch instead inserts a clone with those fields replaced and leaves the cache
			// row in place.
			long newId = 0;
			if(button.getId()==R.id.cache_item_menu_move2hr){
				//put
				if(AvailabilityDao.hasConflict(getApplicationContext(), dbHelper,
						eid,
						y,m,d, selbtn.hour,selbtn.minute,
						btn.getDuration(),
						btn.getGroupId(),
						btn.getAppointmentId(), configValues)){
					return false;
				}
				AvailabilityDao.setState(getApplicationContext(), dbHelper,
						btn.getAppointmentId(),
						getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
						eid,
						y,m,d, selbtn.hour,selbtn.minute);
				cache.removeView(btn);
				newId = btn.getAppointmentId();
			}else{
				//copy
				ContentValues vals = ReservationDb.getValuesById(btn.getAppointmentId(), activity, dbHelper);
				vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_emp_id));
				vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_year));
				vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_month));
				vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_day));
				vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_hour));
				vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_minute));

				vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_state));

				vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_emp_id),   eid);
				vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_year),   y);
				vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_month),   m);
				vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_day),      d);
				vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_hour),     selbtn.hour);
				vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_minute),  selbtn.minute);

				vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_state)   ,getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)  );

				newId = ReservationDb.insert(vals, activity, dbHelper);
			}
			// The placement message (type 1) goes to the moved row or the new copy, whichever id
			// the branch produced.
			ReservationSmsSender.sendClientSms(newId, 1, activity, dbHelper);

			AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
			return true;
		case R.id.whatsapp_btn:
		case R.id.whatsapp_ll:
			openSelectedAppointmentMenu();
			return true;


		default:
			return true;
		}
	}
	/**
	 * Moves the selected date back for the left arrow and forward for the other arrow. Below 7
	 * days it steps one day at a time until the weekday digit (Monday 1 to Sunday 7) is in the
	 * show-days config string, giving up after nine steps. Example: show-days "12345", Friday
	 * forward: Saturday and Sunday fail, Monday matches. At 7 days or more it jumps viewDays days.
	 * Years outside 1971 to 2100 are rejected and return false.
	 */
	public boolean onDateArrowClick(View v) {
		setTitle(getApplicationContext().getResources().getString(R.string.app_name));
		resetFooter();
		final int INC=(false==(v.getId()==R.id.date_arr_left)) ? 1 : -1;
		Calendar d = Calendar.getInstance();
		d.set(Calendar.YEAR, selectedYear);
		d.set(Calendar.MONTH, selectedMonth);
		d.set(Calendar.DATE, selectedDay);
		String show_daynames=configValues.getAsString(getApplicationContext().getResources().
				getString(R.string.app_cfg_param_show_days));
		if(viewDays<7){
			loop: {
				int maxtries = 0;
				while (true) {
					d.add(Calendar.DAY_OF_MONTH, INC);

					int dw = d.get(Calendar.DAY_OF_WEEK);

					String sel = "";
					switch (dw) {
						case Calendar.MONDAY:
							sel = "1";
							break;
						case Calendar.TUESDAY:
							sel = "2";
							break;
						case Calendar.WEDNESDAY:
							sel = "3";
							break;
						case Calendar.THURSDAY:
							sel = "4";
							break;
						case Calendar.FRIDAY:
							sel = "5";
							break;
						case Calendar.SATURDAY:
							sel = "6";
							break;
						case Calendar.SUNDAY:
							sel = "7";
							break;
					}
					if (show_daynames.contains(sel))
						break loop;
					if (maxtries++ >= 8)
						break loop;
				}
			}
		}else{
			d.add(Calendar.DAY_OF_MONTH, INC * viewDays);
		}
		if(d.get(Calendar.YEAR)<1971 || d.get(Calendar.YEAR)>2100)
			return false;
		selectedYear =  d.get(Calendar.YEAR);
		selectedMonth = d.get(Calendar.MONTH);
		selectedDay = d.get(Calendar.DAY_OF_MONTH);
		updateDateButton();
		
		AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);

		return true;
	}

	/**
	 * Hides the footer bar, shows the employee bar and add button again, and stops the timer;
	 * called on every date change, hour selection and resume.
	 */
	void  resetFooter(){
		FooterAnimator footerAnimator = new FooterAnimator();
		footerAnimator.hideFooterInfobarIfVisible(context);
		findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);			findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
		if(rtcTimer!=null)rtcTimer.stopTicker();
	}

	/** Back from other Activity.    */
	@Override	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the results of launched screens. The progress spinner that the back key may have
        // shown is hidden first, and the settings branch runs whatever the result code. Every
        // other branch needs RESULT_OK. Only the move/copy branch refreshes here; the others rely
        // on onResume, which Android calls after this method, to redraw with the new date.
        super.onActivityResult(requestCode, resultCode, data);
        
		try{	findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
		}catch(Exception ex){
		}
		
		
		if(requestCode == getResources().getInteger(R.integer.APP_CONFIG_ACTIVITY_ID)){
			// After settings, ads are hidden if free access is now granted, and the activity
			// restarts with a fade when the theme index changed.
			if(TrialPeriods.hasFreeAccess(context))
				findViewById(R.id.adView).setVisibility(View.GONE);
			if(themeIndex != ThemeUtils.getThemeIndex(context)){
				finish();//restart
				startActivity(new Intent(context, context.getClass()));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
        if (resultCode != Activity .RESULT_OK )return ;
        if(requestCode == getResources().getInteger(R.integer.EMPLOYEES_SCHEDULE_ACTIVITY_ID)){
        	// The selected employee may have been deleted in the schedule screen; if its row is
        	// gone the filter falls back to -1, meaning all.
        	if(selectedEmployeeId !=-1){
        		ContentValues cv_EmpRow
        		//check employee
        			=EmployeeTable.loadSummary(selectedEmployeeId, context, dbHelper);
        		if(cv_EmpRow==null || cv_EmpRow.size()==0)
        			selectedEmployeeId = -1;
        	}
			updateEmployeeLabel(selectedEmployeeId, true);
        } else
        if(requestCode == getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID)){
        	if(null==data) return;
        	// The new-appointment screen returns its date as "y"/"m"/"d". All three must be 0 or
        	// more before the selection changes, and the grid scrolls back to its start.
        	if(!(data.getIntExtra("y",-1)>-1)) return;
        	if(!(data.getIntExtra("m",-1)>-1)) return ;
        	if(!(data.getIntExtra("d",-1)>-1)) return ;
        	selectedYear =  data.getIntExtra("y",-1);
	        selectedMonth = data.getIntExtra("m",-1);
			selectedDay =   data.getIntExtra("d",-1);
			((HorizontalScrollView)findViewById(R.id.center_appointments_vs ))
			.scrollTo(0, 0);
        } else
		if(requestCode == getResources().getInteger(R.integer.DATE_SELECT_ACTIVITY_ID)){
			// The date selection screen uses upper-case "Y"/"M"/"D" keys and needs a year above 0.
			if(data==null || !(data.getIntExtra("Y",-1)>0)) return;
			selectedYear =  data.getIntExtra("Y",-1);
			selectedMonth = data.getIntExtra("M",-1);
			selectedDay =   data.getIntExtra("D",-1);
			((HorizontalScrollView)findViewById(R.id.center_appointments_vs ))
			.scrollTo(0, 0);
        }
        else
        	if(requestCode ==  getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID)
        	 ||requestCode ==  getResources().getInteger(R.integer.MONTH_VIEW_ACTIVITY_ID)){
				// Search and month view results move to "to_year"/"to_month"/"to_day" when a
				// positive year is given, and keep a non-empty "to_time" in toTime.
				if(data!=null && data.getIntExtra("to_year", -1)>0){
					selectedYear = data.getIntExtra("to_year", -1);
					selectedMonth = data.getIntExtra("to_month", -1);
					selectedDay = data.getIntExtra("to_day", -1);
				}
				//set pos to 0,0
				((HorizontalScrollView)findViewById(R.id.center_appointments_vs ))
 				.scrollTo(0, 0);
				toTime="";
				
				if(data!=null && data.hasExtra("to_time") && !data.getExtras().getString("to_time").equals("")){
					toTime=data.getExtras().getString("to_time");
				}
        	}else if(requestCode ==  getResources().getInteger(R.integer.SEARCH_GROUP_RESERVATIONS_ACT_ID)){
				if(data!=null && data.getIntExtra("to_year", -1)>0){
					selectedYear = data.getIntExtra("to_year", -1);
					selectedMonth = data.getIntExtra("to_month", -1);
					selectedDay = data.getIntExtra("to_day", -1);
				}
				((HorizontalScrollView)findViewById(R.id.center_appointments_vs ))
				.scrollTo(0, 0);
				toTime="";
				
				if(data!=null && data.hasExtra("to_time") && !data.getExtras().getString("to_time").equals("")){
					toTime=data.getExtras().getString("to_time");
				}
			}else
			if(   requestCode ==  moveRequestCode
				||requestCode ==  copyRequestCode
					){
				if(data==null)return ;
				
				// The move/copy result carries both the target date ("to_*") and the source date
				// ("fy"/"fm"/"fd") plus the employee. A missing part of either date makes it a
				// no-op.
				int toy = data.getIntExtra("to_year", -1);
				int tom = data.getIntExtra("to_month", -1);
				int tod = data.getIntExtra("to_day", -1);
				int fromy = data.getIntExtra("fy", -1);
				int fromm = data.getIntExtra("fm", -1);
				int fromd = data.getIntExtra("fd", -1);

				long eid = data.getLongExtra("eid", -1);

				if(toy==-1||tom==-1||tod==-1||fromy==-1||fromm==-1||fromd==-1)
					return;
				if(dbHelper==null)return;
				
				//set pos to 0,0
				((HorizontalScrollView)findViewById(R.id.center_appointments_vs ))
 				.scrollTo(0, 0);
				
				// Move calls ReservationDb.updateDate and copy calls
				// ReservationDb.moveReservations, each with the source date, target date and
				// employee. Reminders are then rebuilt and the grid jumps to the target date.
				if(requestCode ==  moveRequestCode ){
					ReservationDb.updateDate(getApplicationContext(), dbHelper, 
							fromy, fromm, fromd, toy, tom, tod, eid);
				}else if(requestCode ==  copyRequestCode ){
					ReservationDb.moveReservations(getApplicationContext(), dbHelper, 
							fromy, fromm, fromd, toy, tom, tod, eid);
				}
				ReminderScheduler   sched=new ReminderScheduler();
				sched.rebuildReminders(getApplicationContext() ,dbHelper );

				new ChangeTracker().markChanged(context, System.currentTimeMillis(),2);
				selectedYear = toy;
				selectedMonth = tom;
				selectedDay = tod;
				AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);

			}
	}

	/** Called when the activity is first created. */
	@Override  public void onCreate(Bundle savedInstanceState) {
	    // Creates the screen. The theme is applied before setContentView so the layout inflates
	    // with it, and ads are set up only without free access. The employee filter is reset to
	    // "All" and the date is taken from the intent or today. The database helpers are built and
	    // the arrows, date button, menu, footer, employee button and add button are wired up.
	    // viewDays stays a placeholder until onStart loads it.
	    super.onCreate(savedInstanceState);

		ThemeUtils.applyTheme(context);
		themeIndex = ThemeUtils.getThemeIndex(getApplicationContext());

	    startIntent = getIntent();

	    // requestWindowFeature must run before setContentView, or Android rejects it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.main);

		if(!TrialPeriods.hasFreeAccess(context)) {
			adView = (AdView) findViewById(R.id.adView);
			adLoadTask = new AdLoadTask(activity, handler, (AdView) findViewById(R.id.adView));
			adLoadTask.execute();

			findViewById(R.id.adView).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.adView).setVisibility(View.GONE);
			findViewById(R.id.ads_frame_ll).setVisibility(View.GONE);

		}
		selectedEmployeeId=-1;
		// Safe to call before dbHelper exists: the -1 path never touches the database, and no
		// reload is asked for.
		updateEmployeeLabel(-1, false);
		
        //initialize
    	toTime="";
		final Calendar c = Calendar.getInstance();
		if(getIntent()!=null && getIntent().hasExtra("to_year")){
			selectedYear = getIntent().getIntExtra("to_year", -1);
			selectedMonth = getIntent().getIntExtra("to_month", -1);
			selectedDay = getIntent().getIntExtra("to_day", -1);
		}
		// Also covers an intent whose "to_year" extra holds -1.
		if(selectedYear==-1 ){
			selectedYear = c.get(Calendar.YEAR);
			selectedMonth = c.get(Calendar.MONTH);
			selectedDay = c.get(Calendar.DATE);
		}
		dbHelper = new DatabaseHelper2(getApplicationContext());
		configDb = new ConfigDatabaseSetup(getApplicationContext());
		// A fresh install has no tables yet: build and seed them once, in the device language.
		configDb.createDatabaseIfMissing(Locale.getDefault().getLanguage());
		// Placeholder only; onStart, which Android runs before the first refresh in onResume,
		// replaces it with the stored count.
		viewDays = 1;


		c.set(selectedYear ,selectedMonth, selectedDay);
        configValues=ConfigDatabaseSetup.readConfigValues(activity.getApplicationContext());

        findViewById(R.id.date_arr_left ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDateArrowClick(v);
			}
		});
        findViewById(R.id.date_arr_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDateArrowClick(v);
			}
		});
        // The date button reuses the search request code, so the picker's
        // "to_year"/"to_month"/"to_day" result is applied by the search branch of
        // onActivityResult.
        findViewById(R.id.date_buttonH  ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DatePickerAct.class);
				intent.putExtra ("svi", R.id.date_buttonH);
				intent.putExtra("y", selectedYear);
				intent.putExtra("m", selectedMonth);
				intent.putExtra("d", selectedDay);
				startActivityForResult(intent, getResources().getInteger(R.integer.SEARCH_RESERVATIONS_ACTIVITY_ID));
			}
		});

       findViewById(R.id.menu_btn  ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainMenu  mm=new MainMenu   ();
				mm.show(context, menuCallback);
			}
		});
        findViewById(R.id.fotter_btn  ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FooterAnimator footerAnimator = new FooterAnimator();
				footerAnimator.hideFooterInfobarIfVisible(context);
				findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);
				if(rtcTimer!=null)rtcTimer.stopTicker();
			}
		});
	    findViewById(R.id.cp_employee_name_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupSelectDialog.showGroupSelectDialog(context, dbHelper, v, 
			        	activity.getString(R.string.text_Employees), true, employeeCallback);
			}
		});
	    employeeButtonAnimator = new EmployeeButtonAnimator();
		employeeButtonAnimator.setupEmployeeButton(context);

		ReminderScheduler.start(getApplicationContext());

		SharedPreferences settings = getSharedPreferences(
				getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Resets the boolean preference "alen" to false on each creation, before the alarm audio
		// service is started.
		editor.putBoolean("alen", false);
		editor.commit();


		AlarmAudioService.start(context);
		findViewById(R.id.main_add_round_btn).setOnClickListener(new View.OnClickListener() {
			@Override  public void onClick(View v) {
				Intent apptIntent =new Intent(context, AddAppointmentActivity.class);
	            startActivityForResult( apptIntent, getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID) );
				
			}
		});
	}
    
	@Override
	public Dialog onCreateDialog(int id) {
	    switch (id) {
	    case 2:
	    	return new TimePickerDialog(this, 
	    			 timeSetListener, 
	    			 selectedHour, selectedMinute, false);
	    case 3:
	    	return new DatePickerDialog(this, 
	    			 dateSetListener, 
	    			 selectedYear, selectedMonth, selectedDay);
	    }
	    return null;
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	        selectedHour = hourOfDay;
	        selectedMinute = minute;
	    }
	};
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, 
	                          int monthOfYear, int dayOfMonth) {
			// Same 1971 to 2100 year range as the arrows; a date outside it is ignored, with no
			// refresh.
			if(year<1971 || year>2100)return;
	        selectedYear = year;
	        selectedMonth = monthOfYear;
	        selectedDay = dayOfMonth;
			AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
	        resetFooter();
		}
	};
	
    
//////////////////////////////////////  Menu  ///////////////////    
	   @Override   public boolean onCreateOptionsMenu(Menu menu) {
		   // Opens the app's own menu popup instead of the system one; returning false keeps
		   // Android from showing an options menu.
		   MainMenu  mm=new MainMenu();
       	mm.show(context, menuCallback);
	    return false;   }

    @Override	public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

//////////////////////////////////////  Lifecycle  ///////////////////    
	   @Override   protected void onDestroy() {
		    // Stops the timer and ad view, then purges rows older than the keep-days setting
		    // before closing the database, because the purge needs the open helper.
		    super.onDestroy();
		if(rtcTimer!=null)rtcTimer.stopTicker();
			if(adView!=null)adView.destroy();

		    if(dbHelper!=null){
				AvailabilityDao.purgeOlderThan(activity.getApplicationContext(), dbHelper, getKeepDays());
				dbHelper.close();
			}
	   }

	   /**
	    * Back first closes a visible footer. If the screen was opened with a full target date in
	    * the intent, it finishes with RESULT_CANCELED. Otherwise it shows the progress spinner
	    * and, without free access, asks for an interstitial ad. A result of 0 keeps the activity
	    * open; any other result finishes it. Other keys go to super, and false is returned in
	    * every case that reaches the end.
	    */
	   @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		   
		   boolean shouldEnd = false; 
		   switch (keyCode) {
		   case KeyEvent.KEYCODE_BACK:
			   if(findViewById(R.id.listview_footerA).getVisibility()==View.VISIBLE){
					FooterAnimator footerAnimator = new FooterAnimator();
					footerAnimator.hideFooterInfobarIfVisible(context);
					findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);
					if(rtcTimer!=null)rtcTimer.stopTicker();
					return false;
			   }
			   if(-1 != getIntent().getIntExtra("to_year", -1) &&
					   -1 != getIntent().getIntExtra("to_month", -1) &&
					   -1 != getIntent().getIntExtra("to_day", -1)){
				   this.setResult(Activity.RESULT_CANCELED);
				   this.finish();
				   return true;
			   }
				findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);

				if(!TrialPeriods.hasFreeAccess(context)) {
					if (adLoadTask != null)
						if (adLoadTask.showInterstitial() == 0) {
							return false;
						}
				}

		   shouldEnd=true;
		   break;
		   default:
			   break;
		   }
		   super.onKeyDown(keyCode, event);
		   if(shouldEnd==true)
			   finish();
		   return false;
	   }
	   /**
	    * Pauses the ad view and ad task and stops the footer timer.
	    */
	   @Override protected void onPause() {
			if(adView!=null)adView.pause();
			if(adLoadTask!=null)adLoadTask.pauseAds();

		   if(rtcTimer!=null)rtcTimer.stopTicker();
		   super.onPause();
	   }
	   @Override  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// The helper reports a result code. For request 3893 a result of 0 reopens the
			// appointment menu; for any other request a result of 1 finishes the activity after a
			// 4-second delay.
			int result = PermissionHelper.onPermissionResult(context, handler, requestCode, permissions, grantResults);
			if(requestCode==3893 && result==0){
				openSelectedAppointmentMenu();
			}
			else if(requestCode!=3893 && result==1){
				try {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 4000);
				}catch (Exception ex){}
			}
	   }

	   /**
	    * Rebuilds the cache strip, redraws the grid with the current date, employee and day count,
	    * and hides the footer. Ads resume, and an ad task without a view is created when the
	    * purchase is not valid and none exists.
	    */
	   @Override  protected void onResume() { super.onResume();
		   loadCacheItems(activity);
		   AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
		   resetFooter();

		   if(adView!=null)adView.resume();

		   if(TrialPeriods.isPurchaseValid(getApplicationContext())==false && adLoadTask==null)
				   adLoadTask = new AdLoadTask(context,handler, null);
		   if(adLoadTask!=null)adLoadTask.resumeAds();
	   }
	   /**
	    * Runs before onResume. It restarts the reminder scheduler and restarts the activity if the
	    * theme changed. It reloads configValues, sets the title and a light or dark menu icon
	    * (white below theme index 5), hides the footer and finally loads viewDays so that the
	    * refresh in onResume uses it.
	    */
	   @Override  protected void onStart() { super.onStart();
		   new ReminderScheduler();
		   ReminderScheduler.start(getApplicationContext());
		   SharedPreferences  shprefs=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			if(themeIndex != ThemeUtils.getThemeIndex(getApplicationContext())) {
				//restart
				finish();
				startActivity(new Intent(context, context.getClass()));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}


		   ContactDao.stub(activity, dbHelper );

		   String lang = startIntent.getStringExtra("start_lang");
		   configValues=ConfigDatabaseSetup.readConfigValues(activity.getApplicationContext());
		   
		   activity.setTitle(getApplicationContext().getResources().getString(R.string.text_act_title_new_settings));

		   if(ThemeUtils.getThemeIndex(activity) <5)
			   ((ImageView)activity.findViewById(R.id.menu_btn)).setImageResource(R.drawable.ic_menu2_white);
		   else
			   ((ImageView)activity.findViewById(R.id.menu_btn)).setImageResource(R.drawable.ic_menu2_dark);

		   FooterAnimator footerAnimator = new FooterAnimator();
		   footerAnimator.hideFooterInfobarIfVisible(context);
			findViewById(R.id.cp_employee_ll).setVisibility(View.VISIBLE);
		   findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);
		   if(rtcTimer!=null)rtcTimer.stopTicker();

		   viewDays = loadViewDays();

		}
	   
	   @Override  protected void onStop() { super.onStop();
	   }


		/**
		 * Handles the hour slot popup buttons; selectedView must be the HourSlotButton that
		 * showHourPopup or showFreePlacePopup stored. Date and employee come from DayViewBuilder.
		 * The method returns true for every button, even when a conflict blocks placement.
		 */
		public boolean  onHourMenuClick(View menubtn) {

			final int y=DayViewBuilder.getSelectedDate().year;
			final int m=DayViewBuilder.getSelectedDate().month;
			final int d=DayViewBuilder.getSelectedDate().day;
			final long eid=DayViewBuilder.getSelectedEmployeeId();

			HourSlotButton slot = (HourSlotButton) selectedView;

			switch (menubtn.getId()) {
			case R.id.hour_item_menu_copy_from_cache:
			case R.id.hour_menu_copyFromCache:
				// CACHE
			case R.id.hour_menu_put_from_cache:
			{
				LinearLayout  cache =  (LinearLayout)findViewById(R.id.cache_layout);
				// An empty strip leaves nothing to place, so the cache options do nothing.
				if(cache.getChildCount() == 0) break;
				//Has selected cache item
				int  iirsv = 0;
				// Picks the cache button painted yellow by its click handler; with none yellow it
				// falls back to the first. Example: three items with the second yellow gives index
				// 1.
				for(int ii=0;ii<cache.getChildCount();ii++){
					if(((CacheAppointmentButton)cache.getChildAt(ii)).getTextColors().getDefaultColor() == Color.YELLOW){
						iirsv=ii;
						break;
					}
				}
				CacheAppointmentButton apptBtn = (CacheAppointmentButton) cache.getChildAt(iirsv);

				// A conflict at the slot leaves everything unchanged, and the grid is not
				// refreshed.
				if(AvailabilityDao.hasConflict(getApplicationContext(), dbHelper,
						eid,
						y, m+0, d, slot.hour,slot.minute,
						apptBtn.getDuration(),
						apptBtn.getGroupId(), 
						apptBtn.getAppointmentId(), configValues)){
					return true;
				}
				
				// Put moves the cache row itself into the slot with the OK state and removes its
				// button by index. The copy options insert a clone with the slot's employee, date,
				// time and OK state and keep the cache row. Both send message type 1.
				if(menubtn.getId() == R.id.hour_menu_put_from_cache){
					AvailabilityDao.setState(getApplicationContext(), dbHelper,
							apptBtn.getAppointmentId(),
							getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
							eid,
							y,m,d, slot.hour, slot.minute);
					cache.removeViewAt(iirsv);//no animation

					ReservationSmsSender.sendClientSms(apptBtn.getAppointmentId(), 1, activity, dbHelper);
				}else{
					
					ContentValues vals = ReservationDb.getValuesById(apptBtn.getAppointmentId(), activity, dbHelper);
					vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_emp_id));
					vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_year));
					vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_month));
					vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_day));
					vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_hour));
					vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_minute));
					
					vals.remove(getApplicationContext().getResources().getString(R.string.tc_rsv_state));
					
					vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_emp_id),   eid);
					vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_year),     y);
					vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_month),    m);
					vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_day),      d);
					vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_hour),     slot.hour);
					vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_minute),  slot.minute);
					
					vals.put(getApplicationContext().getResources().getString(R.string.tc_rsv_state)   ,getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)  );
					
					long  rsvid = ReservationDb.insert(vals, activity, dbHelper);

					ReservationSmsSender.sendClientSms(rsvid, 1, activity, dbHelper);
				}
				
				AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
				break;
			}	
			case R.id.hour_menu_add:
				// New appointment screen prefilled with the slot's date, time and employee; its
				// "y"/"m"/"d" result is applied in onActivityResult.
				Intent intent = new Intent(this, AddAppointmentActivity.class);
				intent.putExtra("year",  y);
			    intent.putExtra("month", m);
			    intent.putExtra("day",   d);
				intent.putExtra("hour",   slot.hour);
			    intent.putExtra("minute", slot.minute);
				
				intent.putExtra("eid", eid);
				startActivityForResult( intent, getResources().getInteger(R.integer.ADD_APPOINTMENT_ACTIVITY_ID) );
				
				break;
			case R.id.hour_menu_delete:{
				// Removes every row at that time on that date, for all employees.
				deleteAppointmentsAt(y, m, d, slot.hour, slot.minute);
				AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
				break;
			}
			}
			return true;
		}

	public void showAppointmentAdvancedMenuPopup(View btn){
	}
	/**
	 * Menu for a cache item. It stores the button in selectedView and returns without showing
	 * anything if the row no longer exists. The title shows the stored weekday, date and time
	 * between "**" marks. Edit, move, copy and delete go to onAppointmentMenuClick.
	 */
	public void showAppointmentCacheSimpleMenuPopup(View btn) {
		selectedView = (CacheAppointmentButton) btn;
		final PopupDialog  pdv=new PopupDialog();
		pdv.create( context, R.layout.cache_item_click_simple_dialog);
		View root = pdv.getContentView();
		final PopupWindow popupWindow = pdv.getPopupWindow();
		CacheAppointmentButton checkw = (CacheAppointmentButton)selectedView;
		ContentValues  cv=ReservationDb.getValuesById(checkw.getAppointmentId(), activity, dbHelper);
		if(cv==null)return;
		Calendar c = Calendar.getInstance();
		c.set(
				cv.getAsInteger(activity.getString(R.string.tc_rsv_year)).intValue(),
				cv.getAsInteger(activity.getString(R.string.tc_rsv_month)).intValue(),
				cv.getAsInteger(activity.getString(R.string.tc_rsv_day)).intValue(),
				cv.getAsInteger(activity.getString(R.string.tc_rsv_hour)).intValue(),
				cv.getAsInteger(activity.getString(R.string.tc_rsv_minute)).intValue()
				);
		pdv.setTitle("** " +  DateFormatter.formatWeekdayShort(getApplicationContext(), c)
		+" - "+DateFormatter.formatDayMonthYear(getApplicationContext(), c)+" - "+DateFormatter.formatTimeOfDay(getApplicationContext(), c) + " **");

		
		Button editbtn = (Button) root.findViewById(R.id.cache_item_menu_edit);
		editbtn.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onAppointmentMenuClick(v);
					popupWindow.dismiss();
				}
				});
		
		Button moveHours = (Button) root.findViewById(R.id.cache_item_menu_move2hr);
		moveHours.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onAppointmentMenuClick(v);
					popupWindow.dismiss();
				}
				});
		Button copy2hour = (Button) root.findViewById(R.id.cache_item_menu_copy2hr);
		copy2hour.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onAppointmentMenuClick(v);
					popupWindow.dismiss();
				}
				});
		// Bit 1 of the contact flags gates the SMS, call and messaging-app buttons; bit 2 gates
		// the email button.
		int phonesEmailsVisibleFlags = ReservationDb.contactFlags
			(cv.getAsString(getString(R.string.tc_rsv_persons_list)), getApplicationContext(), dbHelper);
		int phonesVisibleFlags = phonesEmailsVisibleFlags & 1;
		
		if((phonesEmailsVisibleFlags & 2)!=0){
			Button btnemail = (Button) root.findViewById(R.id.cache_item_menu_send_email);
			btnemail.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 2, 3,
							((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
					popupWindow.dismiss();
				}
			});
		} else{
			root.findViewById(R.id.cache_item_menu_send_email_ll).setVisibility(View.GONE);
		}
		
		boolean useGsm = ConfigDatabaseSetup.lookupConfigValue(context, 
				context.getString(R.string.app_cfg_param_useGsm)).trim().equals("Y");
		
		// Call and SMS rows also need the GSM setting "Y" and the matching capability; the
		// handlers are attached only when GSM is on and bit 1 is set, otherwise both rows are
		// hidden.
		if( ( ! useGsm ) || (!LicenseChecker.hasCallCapability(context))){
			root.findViewById(R.id.cache_item_menu_call_ll).setVisibility(View.GONE);
		}
		if( ( ! useGsm ) || (!LicenseChecker.hasSmsCapability(context))){
			root.findViewById(R.id.cache_item_menu_send_sms_ll).setVisibility(View.GONE);
		}
		if(useGsm && (phonesVisibleFlags & 1)!=0){
			Button btnsendsms = (Button) root.findViewById(R.id.cache_item_menu_send_sms);
			btnsendsms.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 2, 4,
							((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
					popupWindow.dismiss();
				}
				});
			
			Button btncall = (Button) root.findViewById(R.id.cache_item_menu_call);
			btncall.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 1, 4,
							((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
					popupWindow.dismiss();
				}
				});
		}else{
			root.findViewById(R.id.cache_item_menu_send_sms_ll).setVisibility(View.GONE);
			root.findViewById(R.id.cache_item_menu_call_ll).setVisibility(View.GONE);
		}
		if(WhatsAppHelper.isWhatsAppInstalled(context) && (phonesVisibleFlags & 1)!=0){
			root.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
			root.findViewById(R.id.whatsapp_btn).setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
				PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 1, 4,
						((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
				popupWindow.dismiss();
			}
		});
		}else{
			root.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
		}

		Button btndel = (Button) root.findViewById(R.id.cache_item_menu_delete);
		btndel.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onAppointmentMenuClick(v);
					popupWindow.dismiss();
				}
				});
		
		//show dialog
		pdv.show(context, btn, ThemeUtils.getThemeIndex(context));
	}
	
	/**
	 * Grid appointment menu, built the same way as the cache menu but offering move and copy to
	 * the cache, a title without the "**" marks, and a timeline row shown only when the persons
	 * list is non-empty.
	 */
	public void showAppointmentSimpleMenuPopup(View btn) {
		selectedView = (CacheAppointmentButton) btn;
		final PopupDialog  pdv=new PopupDialog();
		pdv.create( context, R.layout.hour_item_click_simple_dialog);
		View root = pdv.getContentView();
		final PopupWindow popupWindow = pdv.getPopupWindow();
		CacheAppointmentButton checkw = (CacheAppointmentButton)selectedView;
		ContentValues  cv=ReservationDb.getValuesById(checkw.getAppointmentId(), activity, dbHelper);
		if(cv==null)return;
		Calendar c = Calendar.getInstance();
		c.set(
				cv.getAsInteger(activity.getString(R.string.tc_rsv_year)).intValue(),
				cv.getAsInteger(activity.getString(R.string.tc_rsv_month)).intValue(),
				cv.getAsInteger(activity.getString(R.string.tc_rsv_day)).intValue(),
				cv.getAsInteger(activity.getString(R.string.tc_rsv_hour)).intValue(),
				cv.getAsInteger(activity.getString(R.string.tc_rsv_minute)).intValue()
				);
		pdv.setTitle(DateFormatter.formatWeekdayShort(getApplicationContext(), c)
				+" - "+DateFormatter.formatDayMonthYear(getApplicationContext(), c)+" - "+DateFormatter.formatTimeOfDay(getApplicationContext(), c) );

		
		Button editbtn = (Button) root.findViewById(R.id.hour_item_menu_edit);
		editbtn.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onAppointmentMenuClick(v);
					popupWindow.dismiss();
				}
				});
		
		Button moveHours = (Button) root.findViewById(R.id.hour_item_menu_move2cache);
		moveHours.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onAppointmentMenuClick(v);
					popupWindow.dismiss();
				}
				});
		Button copy2hour = (Button) root.findViewById(R.id.hour_item_menu_copy2cache);
		copy2hour.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onAppointmentMenuClick(v);
					popupWindow.dismiss();
				}
				});

		int phonesEmailsVisibleFlags = ReservationDb.contactFlags(cv.getAsString(getString(R.string.tc_rsv_persons_list)), getApplicationContext(), dbHelper);
		int phonesVisibleFlags = phonesEmailsVisibleFlags & 1;
		
		if((phonesEmailsVisibleFlags & 2)!=0){
			Button btnemail = (Button) root.findViewById(R.id.hour_item_menu_send_email);
			btnemail.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 2, 3,
							((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
					popupWindow.dismiss();
				}
			});
		} else{
			root.findViewById(R.id.hour_item_menu_send_email_ll).setVisibility(View.GONE);
		}
		
		boolean useGsm = ConfigDatabaseSetup.lookupConfigValue(context, 
				context.getString(R.string.app_cfg_param_useGsm)).trim().equals("Y");
		
		
		if( ( ! useGsm ) || (!LicenseChecker.hasCallCapability(context)))
			root.findViewById(R.id.hour_item_menu_call_ll).setVisibility(View.GONE);
		if( ( ! useGsm ) || (!LicenseChecker.hasSmsCapability(context)))
			root.findViewById(R.id.hour_item_menu_send_sms_ll).setVisibility(View.GONE);
		if(useGsm && (phonesVisibleFlags & 1)!=0){
			Button btnsendsms = (Button) root.findViewById(R.id.hour_item_menu_send_sms);
			btnsendsms.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 2, 4,
							((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
					popupWindow.dismiss();
				}
				});
			
			Button btncall = (Button) root.findViewById(R.id.hour_item_menu_call);
			btncall.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 1, 4,
							((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
					popupWindow.dismiss();
				}
				});
		}else{
			root.findViewById(R.id.hour_item_menu_send_sms_ll).setVisibility(View.GONE);
			root.findViewById(R.id.hour_item_menu_call_ll).setVisibility(View.GONE);
		}
		if(WhatsAppHelper.isWhatsAppInstalled(context) && (phonesVisibleFlags & 1)!=0){
			root.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);

			root.findViewById(R.id.whatsapp_btn).setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 1, 4,
							((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
					popupWindow.dismiss();
				}
			});
		}else{
			root.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
		}
		if(cv.getAsString(getString(R.string.tc_rsv_persons_list)) == null ||
				cv.getAsString(getString(R.string.tc_rsv_persons_list)).isEmpty()){
			root.findViewById(R.id.timeline_btn_ll).setVisibility(View.GONE);
		}else{
			root.findViewById(R.id.timeline_btn_ll).setVisibility(View.VISIBLE);
			root.findViewById(R.id.timeline_btn).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					PersonsMessageDialog.showPersonsDialog(activity, dbHelper, configDb, 1, 5,
							((CacheAppointmentButton)selectedView).getAppointmentId(), null, v.getId(), selectedView);
					popupWindow.dismiss();
				}
			});

		}
		Button btndel = (Button) root.findViewById(R.id.hour_item_menu_delete);
		btndel.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onAppointmentMenuClick(v);
					popupWindow.dismiss();
				}
				});
		
		//show dialog
		pdv.show(context, btn, ThemeUtils.getThemeIndex(context));
	}
	
	/**
	 * Popup for an hour slot; non-slot or disabled buttons are ignored. The cache counts as
	 * non-empty when any child is a CacheAppointmentButton. The put and copy options are hidden
	 * when it is empty or no column is selected. The delete row is always hidden at the end.
	 */
	public void  showHourPopup(View btn){
		final Button hb = (Button)btn;
		selectedView = (Button)btn;
		if(false==(btn instanceof HourSlotButton) ) return;
		if( ((HourSlotButton)btn).disabled )return;

		LinearLayout cache = (LinearLayout)findViewById(R.id.cache_layout);
		boolean isCacheEmpty = true;
		if(cache.getChildCount() !=0){
			for(int i=0;i<cache.getChildCount();i++){
				if(cache.getChildAt(i) instanceof CacheAppointmentButton){
					isCacheEmpty = false;
					break;
				}
			}
		}
		selectedView = (Button)btn;
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
	    c.set(Calendar.YEAR,  DayViewBuilder.getSelectedDate().year);
	    c.set(Calendar.MONTH, DayViewBuilder.getSelectedDate().month);
		c.set(Calendar.DATE,  DayViewBuilder.getSelectedDate().day);
		
		PopupDialog  pdv=new PopupDialog();
		pdv.create( context, R.layout.hour_click_dialog);
		View root = pdv.getContentView();
		final PopupWindow popupWindow = pdv.getPopupWindow();
		pdv.setTitle(DateFormatter.formatWeekdayShort(getApplicationContext(), c)
				+" - "+DateFormatter.formatDayMonthYear(getApplicationContext(), c)+" - "+ hb.getText().toString());
		Button add_btn = (Button) root.findViewById(R.id.hour_menu_add);
		add_btn.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onHourMenuClick(v);
					popupWindow.dismiss();
				}
		});
		// Before any day column is touched the employee is -1, which no column shows: no cache rows.
		if(isCacheEmpty==true || DayViewBuilder.getSelectedEmployeeId()==-1){
			root.findViewById(R.id.hour_menu_put_from_cache_ll).setVisibility(View.GONE);
			root.findViewById(R.id.hour_menu_copyFromCache).setVisibility(View.GONE);
			root.findViewById(R.id.hour_menu_delete).setVisibility(View.GONE);
		}else{
			Button put_from_cache_btn = (Button) root.findViewById(R.id.hour_menu_put_from_cache);
			put_from_cache_btn.setOnClickListener(new View.OnClickListener() {
					@Override  public void onClick(View v) {
						onHourMenuClick(v);
						popupWindow.dismiss();
					}
			});
			Button copy_from_cache_btn = (Button) root.findViewById(R.id.hour_menu_copyFromCache);
			copy_from_cache_btn.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onHourMenuClick(v);
					popupWindow.dismiss();
				}
			});
		}
		root.findViewById(R.id.hour_menu_delete_ll).setVisibility(View.GONE);
		//show dialog
		pdv.show(context, btn, ThemeUtils.getThemeIndex(context));
	}
	
	/**
	 * Popup for the currently selected slot. When several are marked the last one wins. It needs
	 * slot text of at least four characters, so "9:00" passes and "" does not, and it skips
	 * disabled slots. The cache options appear only when the strip holds an appointment button.
	 */
	public void showFreePlacePopup(View btn){

		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
	    c.set(Calendar.YEAR,  DayViewBuilder.getSelectedDate().year);
	    c.set(Calendar.MONTH, DayViewBuilder.getSelectedDate().month);
		c.set(Calendar.DATE,  DayViewBuilder.getSelectedDate().day);
		
		LinearLayout hours=(LinearLayout)findViewById(R.id.hours);
		String hour = "";
		for(int i=0;i<hours.getChildCount();i++){
			if(hours.getChildAt(i) instanceof Button){
				if(  ((HourSlotButton)hours.getChildAt(i)).selected ){
					hour = ((Button)hours.getChildAt(i)).getText().toString();
					selectedView = (Button)hours.getChildAt(i);
				}
			}
		}
		if(hour.length()<4)return;
		if(false==(selectedView instanceof HourSlotButton) ) return;
		if( ((HourSlotButton)selectedView).disabled )return;

		LinearLayout cache = (LinearLayout)findViewById(R.id.cache_layout);
		boolean isCacheEmpty = true;
		if(cache.getChildCount() ==0)isCacheEmpty = true;
		else{
			for(int i=0;i<cache.getChildCount();i++){
				if(cache.getChildAt(i) instanceof CacheAppointmentButton){
					isCacheEmpty = false;
					break;
				}
			}
		}
		
		PopupDialog  pdv=new PopupDialog();
		pdv.create( context, R.layout.free_place_click_dialog);
		View root = pdv.getContentView();
		final PopupWindow popupWindow = pdv.getPopupWindow();
		pdv.setTitle(DateFormatter.formatWeekdayShort(getApplicationContext(), c)
				+" - "+DateFormatter.formatDayMonthYear(getApplicationContext(), c)+" - "+ hour);
		Button add_btn = (Button) root.findViewById(R.id.hour_menu_add);
		add_btn.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onHourMenuClick(v);
					popupWindow.dismiss();
				}
		});
		if(isCacheEmpty==true){
			root.findViewById(R.id.hour_menu_put_from_cache_ll).setVisibility(View.GONE);
			root.findViewById(R.id.hour_item_menu_copy_from_cache_ll).setVisibility(View.GONE);
		}else{
			Button put_from_cache_btn = (Button) root.findViewById(R.id.hour_menu_put_from_cache);
			put_from_cache_btn.setOnClickListener(new View.OnClickListener() {
					@Override  public void onClick(View v) {
						onHourMenuClick(v);
						popupWindow.dismiss();
					}
			});
			Button copy_from_cache_btn = (Button) root.findViewById(R.id.hour_item_menu_copy_from_cache);
			copy_from_cache_btn.setOnClickListener(new View.OnClickListener() {
				@Override  public void onClick(View v) {
					onHourMenuClick(v);
					popupWindow.dismiss();
				}
			});
		}

		//show dialog
		pdv.show(context, btn, ThemeUtils.getThemeIndex(context));
		
	}

	public void showSmsQueueItemMenuPopup(View btn){
	}
	
	/**
	 * After confirmation deletes the grid appointment in selectedView and redraws the grid.
	 */
	Handler.Callback deleteHourCallback  = new Handler.Callback(){
		public boolean handleMessage(android.os.Message msg) {
			if(msg.arg1==R.id.ok_btn){
				deleteReservation(((CacheAppointmentButton)selectedView).getAppointmentId());
				AppointmentRefresher.refresh(activity, dbHelper, configDb, handler, selectedYear, selectedMonth, selectedDay, viewDays, selectedEmployeeId);
			}
			return false;
		}
	};

	/**
	 * After confirmation deletes the cached appointment and removes only its button from the
	 * strip; the grid is not refreshed.
	 */
	Handler.Callback deleteCacheItemCallback  = new Handler.Callback(){
		public boolean handleMessage(android.os.Message msg) {
			if(msg.arg1==R.id.ok_btn){
				deleteReservation(((CacheAppointmentButton)selectedView).getAppointmentId());
				LinearLayout  cache =  (LinearLayout)findViewById(R.id.cache_layout);
				cache.removeView((CacheAppointmentButton)selectedView);
			}
			return false;
		}
	};
	/**
	 * Keeps at most one slot selected: every slot is reset to the normal style first, then the
	 * tapped one gets the selected background, theme colour, bold text and 0.942 text scale. Cache
	 * placement and showFreePlacePopup rely on this single selection.
	 */
	public boolean  onHourSelected(View btn) {
		LinearLayout  hours =  (LinearLayout)findViewById(R.id.hours);
		for(int i=0;i<hours.getChildCount();i++){
			if(  hours.getChildAt(0) instanceof Button){
				HourSlotButton b = (HourSlotButton) hours.getChildAt(i);
				b.setCompoundDrawablesWithIntrinsicBounds (null, null, null, null);
				b.setBackgroundResource(R.drawable.day_hour_selector);
				b.setTextColor(ThemeUtils.getThemeColor(context, R.attr.textWhiteColor));
				b.selected = false;
				b.setTypeface(null, Typeface.NORMAL);
				b.setTextScaleX(1F);
				b.invalidate();
			}
		}
		final HourSlotButton b = ((HourSlotButton) btn);
		b.setBackgroundResource(R.drawable.day_selected_hour_selector);
		b.setTextColor(ThemeUtils.getThemeColor(context, R.attr.textColor_sh1));
		b.selected = true;
		b.setTypeface(null, Typeface.BOLD);
		b.setTextScaleX(0.942f);
		b.invalidate();
		resetFooter();
		return true;
	}
	
	/**
	 * Only stores the date; it does not update the date button or refresh the grid.
	 */
	void setSelectedDate(int y, int m, int d){
		selectedYear = y;
		selectedMonth = m;
		selectedDay = d;
	}
	
	
	/**
	 * Shows "weekday - date" for the selected date on the date button.
	 */
	void  updateDateButton(){
		final Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, selectedYear);
		c.set(Calendar.MONTH, selectedMonth);
		c.set(Calendar.DATE, selectedDay);
		c.set(Calendar.HOUR_OF_DAY, 1);
		String title = DateFormatter.formatWeekdayShort(getApplicationContext(), c) 
		+" - "+DateFormatter.formatDayMonthYear(getApplicationContext(), c);
		
		((Button)findViewById(R.id.date_buttonH  )).setText(title);
	}

	/**
	 * Fills and opens the footer for one appointment. If its row is gone it returns after blanking
	 * four fields. It shows the employee (label or "surname name", plus " / phone"), one "surname
	 * name / phone" line per person, the notes and the group icon as background. It also shows the
	 * time, the duration and the services text, which is hidden when empty. Finally it binds the
	 * timer and animates the footer in.
	 */
	public void showFooterInfo(View btn, boolean use_own_color) {
		CacheAppointmentButton  b = (CacheAppointmentButton)btn;
		((TextView)findViewById(R.id.fotter_employee_name)) .setText("") ;
		((TextView)findViewById(R.id.fotter_cu_name    )) .setText("") ;
		((TextView)findViewById(R.id.fotter_text   )) .setText("") ;
		((TextView)findViewById(R.id.fotter_text2    )) .setText("") ;
		
		ContentValues appointmentCv=ReservationDb.getValuesById(b.getAppointmentId(), activity, dbHelper);
		if(appointmentCv==null){
			return ;
		}

		ContentValues empCv = EmployeeTable.loadEmployee(
				appointmentCv.getAsLong(activity.getString(R.string.tc_rsv_emp_id)), 
				activity, dbHelper);
    	String name;
		if(empCv == null || empCv.size()==0){
			name="";
		}else{
			name = empCv.getAsString(activity.getString(R.string.tc_emp_label));
			if(name==null || name.isEmpty()){
				name = empCv.getAsString(activity.getString(R.string.tc_emp_surname));  
	    		if(name!=null && !name.isEmpty()){
	    			name+=" ";
	    		}
				name += empCv.getAsString(activity.getString(R.string.tc_emp_name));
			}
			if(!name.isEmpty() && !empCv.getAsString(activity.getString(R.string.tc_emp_tel_no)).isEmpty())
				name +=" / "+empCv.getAsString(activity.getString(R.string.tc_emp_tel_no));
		}
		if(name!=null && !name.isEmpty()){
			((TextView)activity.findViewById(R.id.fotter_employee_name)) .setText(name) ;
			((TextView)activity.findViewById(R.id.fotter_employee_name)) .setVisibility(View.VISIBLE) ;
		}else{
			((TextView)activity.findViewById(R.id.fotter_employee_name)) .setText("") ;
			((TextView)activity.findViewById(R.id.fotter_employee_name)) .setVisibility(View.GONE) ;
		}
			
			
			
		ContentValues cv_Contacts = new ContentValues();
		String persons="";
		ArrayList<Long> lst = ReservationDb.parseIds(appointmentCv.getAsString(activity.getString(R.string.tc_rsv_persons_list)));
		for(int ci=0;ci<lst.size();ci++){
			ContentValues cv = ContactDao.getUserValues(lst.get(ci), activity, dbHelper);
			if(cv==null)continue;
			if(persons.length()>0)
				persons+="\n";
			persons+=cv.getAsString(activity.getString(R.string.tc_user_surname))
				+" "+cv.getAsString(activity.getString(R.string.tc_user_name))+" / "+
					cv.getAsString(activity.getString(R.string.tc_user_tel_no));
		}
		((TextView)findViewById(R.id.fotter_cu_name    )) .setText(persons) ;
		
		
		String duration = DateFormatter.formatDurationText(activity, appointmentCv.getAsInteger(activity.getString(R.string.tc_rsv_duration)));
		((TextView)findViewById(R.id.fotter_text   )) .setText(appointmentCv.getAsString(activity.getString(R.string.tc_rsv_note)));
		((TextView)findViewById(R.id.fotter_text2    )) .setText(appointmentCv.getAsString(activity.getString(R.string.tc_rsv_progress_note)));
		
		ContentValues groupValues = loadCustomerGroup(b.getGroupId());
		// A group that no longer exists gives an empty result and so icon index 0.
		int res = CustomerGroupDao.getServantIcon(activity, groupValues.size() == 0 ? 0 : groupValues.
				getAsInteger(getApplicationContext().getResources().getString(R.string.tc_cugrp_const_id))
				);
		((LinearLayout)findViewById(R.id.fotter_btn)).setBackgroundResource(res);
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		
		c.set(
				appointmentCv.getAsInteger(getString(R.string.tc_rsv_year)),
				appointmentCv.getAsInteger(getString(R.string.tc_rsv_month)),
				appointmentCv.getAsInteger(getString(R.string.tc_rsv_day)),
				appointmentCv.getAsInteger(getString(R.string.tc_rsv_hour)),
				appointmentCv.getAsInteger(getString(R.string.tc_rsv_minute))
				);
		String hour = DateFormatter.formatWeekdayShort(getApplicationContext(), c)
			+"\n"+DateFormatter.formatDayMonth(getApplicationContext(), c) + "\n"+DateFormatter.formatClock(getApplicationContext(), appointmentCv.getAsInteger(getString(R.string.tc_rsv_hour)),
					appointmentCv.getAsInteger(getString(R.string.tc_rsv_minute)));
		((TextView) findViewById(R.id.fotter_hour_tv)).setText(hour);

		((TextView) findViewById(R.id.fotter_hour_tv)).setTextColor((!use_own_color) ? Color.WHITE : 0xFFF0FF00);
		((TextView)findViewById(R.id.fotter_dur_tv     )) .setText(duration);

		ContentValues sc = ReservationDb.buildSummary(appointmentCv.getAsString(activity.getString(R.string.tc_rsv_srvcs)), activity, dbHelper);
		String srvcsText = sc == null || !sc.containsKey("txt") ? "" : sc.getAsString("txt");
		if(appointmentCv.getAsString(activity.getString(R.string.tc_rsv_srvcs)).isEmpty() || srvcsText.isEmpty()){
			((TextView)findViewById(R.id.fotter_srvcs_tv     )) .setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.fotter_srvcs_tv     )) .setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.fotter_srvcs_tv     )).setText(srvcsText);
		}

		// A single timer view is reused: bound to the new appointment when it exists, created on
		// the first call.
		if(rtcTimer!=null)
			rtcTimer.bindTimer(context, dbHelper, handler, null, (TextView)findViewById(R.id.rsv_rtc_duration_btn),
				((CacheAppointmentButton)btn).getAppointmentId(),false);
		else
		rtcTimer=new RtcTimerView(context,dbHelper,handler,null,
				(TextView)findViewById(R.id.rsv_rtc_duration_btn),
				((CacheAppointmentButton)btn).getAppointmentId(), false);

		showFooter();
	}

	/**
	 * Sets the footer height from its dimension, makes it visible and starts the infobar animation
	 * on its inner layout.
	 */
	final void showFooter() {
		ViewGroup.LayoutParams lp 
		= ((LinearLayout)findViewById(R.id.listview_footerA)).getLayoutParams() ;
		int pixels1 = getResources().getDisplayMetrics().widthPixels ; 
		int pixels2 = getResources().getDisplayMetrics().heightPixels ;
		lp.height = getResources().getDimensionPixelSize(R.dimen.calInfoFotter_height);
		((LinearLayout)findViewById(R.id.listview_footerA)).setLayoutParams(lp) ;
		((LinearLayout)findViewById(R.id.listview_footerA)).invalidate() ;
		findViewById(R.id.listview_footerA).setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_fotter_infobar);
		((LinearLayout)context.findViewById(R.id.listview_footerB)).startAnimation(animation);
	}
}
