/*
 * Shows a filtered to-do list that mixes free-standing tasks with tasks mirrored from confirmed
 * reservations. Three persisted modes drive both the header icons and the filtering: which kinds
 * of task to show, how far in time, and whether done items appear. onCreate reads them from shared
 * preferences, and every reload writes them back. Each reload computes a due cutoff and shows a
 * progress overlay, then runs a background AsyncTask that first syncs reservation tasks into the
 * task table and then builds the row list, handing adapter attachment and overlay hiding back to
 * the main thread through mHandler. Menu popups report choices through one Handler.Callback that
 * changes a mode and reloads, and a static flag set in onActivityResult lets onResume skip one
 * reload.
 */
package gmin.app.reservations.hr3.free.tdl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.timeline_rsv.ActTimeLineRsv;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.TodoTaskDao;
import app.reservations.ui.DatabaseHelper2;

import app.reservations.ui.PopupDialogs;
import app.todolist.ui.TodoListAdapter;
import todolist.TaskEntry;
import todolist.OptionsMenuHelper;

import storage.ActivityResultReader;
import report.HtmlReports;

public class ToDoTasksActivity extends Activity {


	private final boolean DBG = false;

	/**
	 * Theme colors resolved in onCreate; being static, all instances share them and the last
	 * onCreate to run sets their values.
	 */
	static int textColorD1;
	static int textColorD2;
	static int textColorD4;
	static int textColorR7;
	static int textOrangeColor;
	static int textLightPurpleColor;
	static int textWhiteColor;
	static int textOrangeColorAlt;
	static int ratingTextColor1;
	static int ratingTextColor2;
	static int ratingTextColor3;
	static int ratingTextColor4;
	static int ratingTextColor5;
	static int textColorR6;
	static int textColorTertiary;


	/**
	 * Alias of this, used where anonymous inner classes need the activity as a Context.
	 */
	private Activity act = this;

	private FooterAnimator contextHelper;

	ConfigDatabaseSetup setSto = null;
	DatabaseHelper2 db = null;
	Handler mHandler = null;

	private RecyclerView taskListView;
	private RecyclerView.Adapter taskRowsAdapter;
	private RecyclerView.LayoutManager taskLayoutManager;
	/**
	 * One-shot flag: onActivityResult sets it to suppress the reload in the following onResume,
	 * which clears it again; being static, it is shared by all instances.
	 */
	static boolean skipNextReload = false;

	int selectedItem = -1;

	/**
	 * Preference file name; the three keys below hold show mode (vm), length mode (lm) and done
	 * mode (vc).
	 */
	String prefsName = "tdp";
	String prefCode2 = "vm";
	String prefCode3 = "lm";
	String prefCode1 = "vc";

	/**
	 * Upper bound on a task's stored due time, set by computeDueCutoff from the length mode,
	 * compared in loadTaskRows and passed to the report export.
	 */
	long dueThreshTillMillis;


	/**
	 * Show mode: 1 keeps only reservation-linked tasks (rsv id not -1), 2 only unlinked tasks, 3
	 * both; these initial values match the preference defaults used in onCreate.
	 */
	int enumListSelect_ShowMode = 3;
	/**
	 * Length mode 1 to 5 means today, one day, seven days, 31 days or unlimited, applied both as
	 * the due cutoff and as a day-offset window in loadTaskRows.
	 */
	int enumListSelect_LenghtMode = 5;
	/**
	 * Done mode: 0 hides rows whose done column is non-zero, 1 shows them.
	 */
	int enumListSelect_DoneMode = 1;


/**
 * Context-dependent setup happens in onCreate; until then these fields stay null.
 */
public ToDoTasksActivity() {
		mHandler = null;
		db = null;
		setSto = null;
	}


/**
 * Runs on the LoadTasksTask worker thread and is synchronized, so overlapping reloads build their
 * lists one at a time. It touches views only through mHandler posts, and mHandler was created on
 * the main thread in onCreate.
 */
private synchronized void loadTaskRows() {

	long sum_filter_timeDelta = System.currentTimeMillis();

	ArrayList<TaskEntry> taskItems = new ArrayList<TaskEntry>();

	// Two boundaries, both at 23:59:59 with the current millisecond: the end of yesterday and the
	// end of today. A time between them counts as today, with offset 0.
	Calendar calFilter = Calendar.getInstance();
	calFilter.add(Calendar.DAY_OF_MONTH, -1);
	calFilter.set(Calendar.HOUR_OF_DAY, 23);
	calFilter.set(Calendar.MINUTE, 59);
	calFilter.set(Calendar.SECOND, 59);
	final long cal_day_minus1 = calFilter.getTimeInMillis();
	calFilter.add(Calendar.DAY_OF_MONTH, 1);
	final long cal_day_plus1 = calFilter.getTimeInMillis();

	List<EmployeeRecord> rawTaskRecords = TodoTaskDao.getAllTasks(act,db);


	for(EmployeeRecord taskRecord: rawTaskRecords) {


		// Skip a record if its due time is past the cutoff, if show mode is 2 and it is linked, if
		// show mode is 1 and it is unlinked, or if it is done while done mode 0 hides completed
		// rows; && binds tighter than ||, so each pair is its own case.
		if(taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_due_ts)) > dueThreshTillMillis 
			|| (enumListSelect_ShowMode == 2 && !((taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_rsv_id))  == -1))) 
			|| enumListSelect_ShowMode ==1 && taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_rsv_id)) == -1 
			|| taskRecord.getValues().getAsInteger(act.getString(R.string.tc_todotask_done)) != 0 && enumListSelect_DoneMode == 0 ) {
 	continue;
		}


		//sort into time relative menu items

		calFilter.setTimeInMillis((taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_rsv_id)) != -1 && taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_subitem_id)) == -1)? 
				getReservationMillis(taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_rsv_id)),act,db) :
				taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_due_ts)));

		// calFilter holds the reservation's time for a linked top-level row (subitem -1) and the
		// stored due time otherwise. The loops step it a day at a time toward today and count the
		// steps. Example: tomorrow 10:00 steps back once to today 10:00, which is not after the
		// end of today, giving 1; yesterday 10:00 steps forward once, giving -1.
		int daysOffsetFromToday = 0;

		// The 5370-day cap bounds the loop, and a row that reaches it is dropped; this includes
		// the -1 time returned for a missing reservation.
		if(calFilter.getTimeInMillis() > cal_day_plus1) {
			while(calFilter.getTimeInMillis() > cal_day_plus1) {
				calFilter.add(Calendar.DAY_OF_MONTH, -1);
				if(++daysOffsetFromToday > 5370) break;
			}
			if(daysOffsetFromToday > 5370) continue;
		} else if (calFilter.getTimeInMillis() < cal_day_minus1) {
			while(calFilter.getTimeInMillis() < cal_day_minus1) {
				calFilter.add(Calendar.DAY_OF_MONTH, 1);
				if(--daysOffsetFromToday < -5370) break;
			}
			if(daysOffsetFromToday < -5370) continue;
		}

		// Keep only rows whose day offset lies in the length mode's window: exactly 0 for mode 1,
		// and within ±1, ±7 or ±31 for modes 2 to 4; mode 5 keeps every offset.
		if( (enumListSelect_LenghtMode == 1 && daysOffsetFromToday != 0) 
				|| (enumListSelect_LenghtMode == 2 && (daysOffsetFromToday > 1 || daysOffsetFromToday < -1)) 
				|| (enumListSelect_LenghtMode == 3 && (daysOffsetFromToday > 7 || daysOffsetFromToday < -7)) 
				|| (enumListSelect_LenghtMode == 4 && (daysOffsetFromToday > 31 || daysOffsetFromToday < -31))) {
 	continue;
		}

		// Each row carries only ids: the task row id, its subitem id and its reservation id.
		TaskEntry taskEntry = new TaskEntry(taskRecord.getId(),
				taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_subitem_id)),
				taskRecord.getValues().getAsLong(act.getString(R.string.tc_todotask_rsv_id)));

		taskItems.add(taskEntry);


	}

	// The adapter is built here on the worker thread but attached to the RecyclerView only on the
	// main thread, through the posted Runnable.
	taskRowsAdapter = new TodoListAdapter(this, db, taskItems, enumListSelect_ShowMode,enumListSelect_LenghtMode,enumListSelect_DoneMode);

	mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	        	taskListView.setAdapter(taskRowsAdapter);
	        }
	});


			// Hides the overlay shown by reload; it is posted after setAdapter, so it runs once
			// the list is attached.
			mHandler.post(new Runnable() {
		        @Override
		        public void run() {
		    			((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
		        }
		    });


}

/**
 * Builds "<length> <kind>" from string resources. An unknown length mode yields an empty string,
 * while an unknown show mode leaves the length text followed by a trailing space.
 */
public static String buildFilterLabel(int showMode, int lenghtMode, int doneMode, Activity context) {

	String labelStr = "";
	if(lenghtMode == 1) {
		labelStr = context.getString(R.string.text_Today);
	} else if(lenghtMode == 2) {
		labelStr = context.getString(R.string.text_in2days);
	} else if(lenghtMode == 3) {
		labelStr = context.getString(R.string.text_in7days);
	} else if(lenghtMode == 4) {
		labelStr = context.getString(R.string.text_inMonth);
	} else if(lenghtMode == 5) {
		labelStr = context.getString(R.string.text_All);
	} else {
		return "";
	}

	labelStr += " ";
	if(showMode == 1) labelStr += context.getString(R.string.text_CalendarItems); 
	else if(showMode == 2) labelStr += context.getString(R.string.text_TasksOnly);
	else if(showMode == 3) labelStr += context.getString(R.string.text_CalendarItems) + " + " + context.getString(R.string.text_TasksOnly);

	return labelStr;

}

/**
 * Rebuilds a reservation's start time from its stored year, month, day, hour and minute, with
 * seconds at 0, or returns -1 when no record is found. The month goes straight into
 * Calendar.MONTH, and milliseconds keep the current instant's value.
 */
public static long getReservationMillis(long rsvEntryId, Activity act, DatabaseHelper2 dba) {
		ContentValues rsvRecord = ReservationDb.getValuesById(rsvEntryId,act,dba);
		if(rsvRecord == null) {
			return -1;
		}
		Calendar peekCal = Calendar.getInstance();
		peekCal.set(Calendar.YEAR, rsvRecord.getAsInteger(act.getString(R.string.tc_rsv_year)));
		peekCal.set(Calendar.MONTH, rsvRecord.getAsInteger(act.getString(R.string.tc_rsv_month)));
		peekCal.set(Calendar.DAY_OF_MONTH, rsvRecord.getAsInteger(act.getString(R.string.tc_rsv_day)));
		peekCal.set(Calendar.HOUR_OF_DAY, rsvRecord.getAsInteger(act.getString(R.string.tc_rsv_hour)));
		peekCal.set(Calendar.MINUTE, rsvRecord.getAsInteger(act.getString(R.string.tc_rsv_minute)));
		peekCal.set(Calendar.SECOND, 00);
		return peekCal.getTimeInMillis();
}

/**
 * Inner, non-static task, so it calls the activity's methods directly; nothing runs before or
 * after the background work.
 */
class LoadTasksTask extends AsyncTask<Void, Void, Integer> {

	public LoadTasksTask() {
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Void... params) {

		// The sync must run first so that reservations added or moved since the last load already
		// have matching task rows when loadTaskRows reads the table.
		syncTasksWithReservations();
		loadTaskRows();
		
		return 1;
}

@Override
	protected void onPostExecute(Integer result) {
	}
}

/**
 * Called on resume, by the refresh button and after each mode change. The cutoff must be computed
 * before the task starts because loadTaskRows reads dueThreshTillMillis, and the preferences and
 * icons are saved here to match the modes just chosen.
 */
private void reload() {
	computeDueCutoff();

	saveAndRefreshIcons();

	// Shows the progress overlay; loadTaskRows hides it after attaching the adapter.
	mHandler.post(new Runnable() {
        @Override
        public void run() {
			((RelativeLayout)findViewById(R.id.running_circle_progress_rl)).setVisibility(View.VISIBLE);
        }
    });

	// A new instance is created for each reload because an AsyncTask can be executed only once.
	LoadTasksTask lt = new LoadTasksTask();
	lt.execute();
}


private void syncTasksWithReservations() {
	long sync_start_timeDelta = System.currentTimeMillis();

	ContentValues setValues = new ContentValues();

	// reservations within 33 days before and after now
	ArrayList<EmployeeRecord> rsvRecords = ReservationDb.getConfirmedInRange(act,db,
			(System.currentTimeMillis() - 2851200000L),
			(System.currentTimeMillis() + 2851200000L));

	// A null result ends the sync before prepareTasks, any table change, or finishSync.
	if(rsvRecords  == null) return;

	// Every field set here is overwritten for each reservation below. Milliseconds are never set,
	// so ltDueDate carries the current instant's millisecond.
	Calendar peekCal = Calendar.getInstance();
	peekCal.set(Calendar.SECOND,0);
	peekCal.set(Calendar.SECOND,1);
	peekCal.set(Calendar.MINUTE,0);
	peekCal.set(Calendar.HOUR_OF_DAY,0);

	TodoTaskDao.prepareTasks(act,db);
	// Maps a reservation id to {task row id, stored due time}; a missing entry is treated as {-1,
	// -1}.
	HashMap<Long,long[]> rsvLookMap = TodoTaskDao.loadRowMap(act,db);

	for(EmployeeRecord rsvRec: rsvRecords) {

		setValues.clear();
		peekCal.set(Calendar.YEAR, rsvRec.getValues().getAsInteger(act.getString(R.string.tc_rsv_year)));
		peekCal.set(Calendar.MONTH, rsvRec.getValues().getAsInteger(act.getString(R.string.tc_rsv_month)));
		peekCal.set(Calendar.DAY_OF_MONTH, rsvRec.getValues().getAsInteger(act.getString(R.string.tc_rsv_day)));
		peekCal.set(Calendar.HOUR_OF_DAY, rsvRec.getValues().getAsInteger(act.getString(R.string.tc_rsv_hour)));
		peekCal.set(Calendar.MINUTE, rsvRec.getValues().getAsInteger(act.getString(R.string.tc_rsv_minute)));
		peekCal.set(Calendar.SECOND, 00);

		long ltDueDate =peekCal.getTimeInMillis();
		long[] existingRecord = rsvLookMap.get(rsvRec.getId());
		if(existingRecord == null) {
			existingRecord = new long[]{-1L,-1L};
		}

		final long ltRowid = existingRecord[0];
		final long ltDirtyDate = existingRecord[1];

		if(	ltRowid !=  -1 ) {
			// Compared in whole minutes because ltDueDate's milliseconds differ between syncs, so
			// only a real move of the reservation resets done to 0. Example: a stored 10:00:00.412
			// and a new 10:00:00.877 give the same minute value, and done is kept.
			if( (ltDueDate/60000) != (ltDirtyDate/60000)) setValues.put(act.getString(R.string.tc_todotask_done), 0); //reset if time changed
			setValues.put(act.getString(R.string.tc_rdb_id),9);
			setValues.put(act.getString(R.string.tc_todotask_due_ts),ltDueDate);
			TodoTaskDao.updateTask(ltRowid, setValues, act,db);
		} 


		// New rows start with done time -1, the reservation id as their link, and the same rdb id
		// 9 used for updated rows.
		if( ltRowid ==  -1 ) {
			setValues.clear();
			setValues.put(act.getString(R.string.tc_todotask_due_ts),ltDueDate);
			setValues.put(act.getString(R.string.tc_todotask_done_ts),-1);
			setValues.put(act.getString(R.string.tc_todotask_rsv_id),rsvRec.getId());
			setValues.put(act.getString(R.string.tc_rdb_id),9);

			TodoTaskDao.insertTask(setValues, act,  db);
		} 
	}

	
	TodoTaskDao.finishSync(act,db);

}
  
  /**
   * Persists the three modes with a synchronous commit and ignores any exception. It then sets the
   * header icons: the done icon follows done mode, the calendar and task icons follow show mode
   * (both hidden for an unknown mode), and the length icon follows length mode.
   */
  private void saveAndRefreshIcons() {

		try { 
			SharedPreferences sharedPref = getSharedPreferences(prefsName, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(prefCode2, enumListSelect_ShowMode);
			editor.putInt(prefCode3, enumListSelect_LenghtMode);
			editor.putInt(prefCode1, enumListSelect_DoneMode);

			editor.commit();
		} catch (Exception eCn5) {
		}

		if(enumListSelect_DoneMode == 0) {
			((ImageView)findViewById(R.id.hdr_ico_viewdone)).setImageResource(R.drawable.ic_tdl_notdoneonly);
		} else {
			((ImageView)findViewById(R.id.hdr_ico_viewdone)).setImageResource(R.drawable.ic_tdl_withdone);
		}



		if(ToDoTasksActivity.this.enumListSelect_ShowMode == 2) {
			findViewById(R.id.hdr_ico_calitems).setVisibility(View.GONE);
			findViewById(R.id.hdr_ico_taskitems).setVisibility(View.VISIBLE);
		} else if(ToDoTasksActivity.this.enumListSelect_ShowMode == 1) {
			findViewById(R.id.hdr_ico_calitems).setVisibility(View.VISIBLE);
			findViewById(R.id.hdr_ico_taskitems).setVisibility(View.GONE);
		} else if(ToDoTasksActivity.this.enumListSelect_ShowMode == 3) {
			findViewById(R.id.hdr_ico_calitems).setVisibility(View.VISIBLE);
			findViewById(R.id.hdr_ico_taskitems).setVisibility(View.VISIBLE);
		} else{
			findViewById(R.id.hdr_ico_calitems).setVisibility(View.GONE);
			findViewById(R.id.hdr_ico_taskitems).setVisibility(View.GONE);
		}


		// Only today's icon is a fixed drawable; the others come from theme attributes. An unknown
		// length mode leaves the previous icon in place.
		if(ToDoTasksActivity.this.enumListSelect_LenghtMode == 1) {
			((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(R.drawable.ic_listlen_0d);
		} else if(ToDoTasksActivity.this.enumListSelect_LenghtMode == 2) {
			((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(act, R.attr.ic_listlen_2d_drawable));
		} else if(ToDoTasksActivity.this.enumListSelect_LenghtMode == 3) {
			((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(act, R.attr.ic_listlen_7d_drawable));
		} else if(ToDoTasksActivity.this.enumListSelect_LenghtMode == 4) {
			((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(act, R.attr.ic_listlen_30d_drawable));
		} else if(ToDoTasksActivity.this.enumListSelect_LenghtMode == 5) {
			((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(act, R.attr.ic_listlen_all_drawable));
		} else {
			return;
		}
  }


/**
 * Shared by the options menu and every popup, with msg.arg1 carrying the chosen view id. Menu
 * items open popups that report back here with a choice id, and each choice sets one mode and
 * reloads. Returns true in every case.
 */
final Handler.Callback menuCallback = new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.arg1) {
			case (R.id.act_opt_save2file):
				ActivityResultReader h = new ActivityResultReader();
				// Without storage permission, the grant is requested and the export stops;
				// onActivityResult runs the export again when a 17032 result reports the grant.
				if(!h.isGranted(act)) {
					h.requestGrant(act);
					break;
				}
				HtmlReports.exportTasksReport(ToDoTasksActivity.this.enumListSelect_ShowMode,
					ToDoTasksActivity.this.enumListSelect_LenghtMode,
					ToDoTasksActivity.this.enumListSelect_DoneMode,
					ToDoTasksActivity.this.dueThreshTillMillis,
					ToDoTasksActivity.this.act,db);
				break;

			case (R.id.act_opt_showDone):
					PopupDialogs.showActionPopup(act, menuCallback,
					R.layout.todo_show_done_dlg,
					new int[] {
							R.id.what_plus_completted,
							R.id.what_open_only
							},
					act.getString(R.string.text_Data), findViewById(R.id.menu_btn));
				break;

			case (R.id.act_opt_what2show):
					PopupDialogs.showActionPopup(act, menuCallback,
					R.layout.todo_what_dlg,
					new int[] {
						R.id.what_tasks_only,
						R.id.what_cal_only,
						R.id.what_booth },
					act.getString(R.string.text_Data), findViewById(R.id.menu_btn));
				break;

			case (R.id.act_opt_listLength):
					PopupDialogs.showActionPopup(act, menuCallback,
					R.layout.todo_limit_dlg,
					new int[] {
						R.id.limit_today,
						R.id.limit_in2days,
						R.id.limit_in7days,
						R.id.limit_inMonth,
						R.id.limit_all },
					act.getString(R.string.text_Limit), findViewById(R.id.menu_btn));
				break;

			case (R.id.act_opt_history):
				// Request code 23037 makes onActivityResult set skipNextReload, so coming back
				// from this screen does not reload.
				Intent todoViewer = new Intent(act, ActTimeLineRsv.class );
				todoViewer.putExtra("md",ToDoTasksActivity.this.enumListSelect_ShowMode);
				startActivityForResult(todoViewer, 23037);
				break;

			case R.id.limit_today:
				enumListSelect_LenghtMode = 1;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.limit_in2days:
				enumListSelect_LenghtMode = 2;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.limit_in7days:
				enumListSelect_LenghtMode = 3;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.limit_inMonth:
				enumListSelect_LenghtMode = 4;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.limit_all:
				enumListSelect_LenghtMode = 5;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.what_cal_only:
				enumListSelect_ShowMode = 1;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.what_tasks_only:
				enumListSelect_ShowMode = 2;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.what_booth:
				enumListSelect_ShowMode = 3;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.what_plus_completted:
				enumListSelect_DoneMode = 1;
				ToDoTasksActivity.this.reload();
				break;

			case R.id.what_open_only:
				enumListSelect_DoneMode = 0;
				ToDoTasksActivity.this.reload();
				break;



			default:
				break;
		}

		return true;
	}
};

/**
 * Sets dueThreshTillMillis to 23:58:00, keeping the current milliseconds, on today for mode 1, or
 * one day, seven days, one month or ten years later for modes 2 to 5. Example: mode 3 gives 23:58
 * seven days from today. An unknown mode returns and keeps the previous cutoff.
 */
private void computeDueCutoff() {

  Calendar now = java.util.Calendar.getInstance();
  now.set(Calendar.SECOND,0);
  now.set(Calendar.MINUTE,58);
  now.set(Calendar.HOUR_OF_DAY,23);
  long tillTime = 0;


  switch (this.enumListSelect_LenghtMode) {

    case 1:
    tillTime = now.getTimeInMillis();
    break;

    case 2:
      now.add(Calendar.DAY_OF_MONTH, 1);
      tillTime = now.getTimeInMillis();
      break;

    case 3:
      now.add(Calendar.DAY_OF_MONTH, 7);
      tillTime = now.getTimeInMillis();
      break;

    case 4:
      now.add(Calendar.MONTH, 1);
      tillTime = now.getTimeInMillis();
      break;

    case 5:
      now.add(Calendar.YEAR, 10);
      tillTime = now.getTimeInMillis();
      break;

    default:
      return;
  }

  dueThreshTillMillis = tillTime;

}


/**
 * Android delivers this before onResume, so the flag set here decides the reload that follows. Any
 * non-OK result except 23037 suppresses it; 23037 suppresses it even on OK; an OK from 23042 or
 * 23047 allows it.
 */
@Override
protected void onActivityResult(int req, int res, Intent i) {
	super.onActivityResult(req, res, i);

	if(	res != Activity.RESULT_OK &&
		 (req != 23037)) {
		skipNextReload = true;
		return;
	} 

	// Reads the storage-access reply. When permission is now granted, the backup path is relocated
	// and the export stopped in menuCallback runs again; returning here leaves skipNextReload
	// unchanged.
	if (req == 17032) {
		// storage access response handler
			ActivityResultReader h = new ActivityResultReader();
			h.readResult(act,i);

			// reRun export
			if(h.isGranted(getApplicationContext())) {
				ConfigDatabaseSetup.relocateBackupPath(getApplicationContext());
				HtmlReports.exportTasksReport(ToDoTasksActivity.this.enumListSelect_ShowMode,
					ToDoTasksActivity.this.enumListSelect_LenghtMode,
					ToDoTasksActivity.this.enumListSelect_DoneMode,
					ToDoTasksActivity.this.dueThreshTillMillis,
					ToDoTasksActivity.this.act,db);
			}

			return;
	}


	if(req == 23037) {
		skipNextReload = true;
	}
	if(req == 23042 || req == 23047) {
		skipNextReload = false;
	}

}

/**
 * Closes the database helper opened in onCreate before the superclass teardown.
 */
@Override
protected void onDestroy() {
  if (db != null) {
    db.close();
  }

  super.onDestroy();

}

@Override
protected void onStart() {
	super.onStart();
}
  
@Override
protected void onResume() {
	super.onResume();

		// Reloads on each resume unless onActivityResult asked to skip; the flag is cleared either
		// way, so a skip covers one resume only.
		if(skipNextReload == false) {
				// regular refresh
					ToDoTasksActivity.this.reload();
			}

		skipNextReload = false;
}


@Override
public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

}


@Override
protected void onPause() {
		super.onPause();
}

/**
 * requestWindowFeature must come before setContentView, and the theme is applied before its colors
 * are read. Modes load from preferences with the same defaults as the field initializers, and the
 * first reload happens in onResume, once the RecyclerView and mHandler exist.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(act);
    textColorD1 = ThemeUtils.getThemeColor(act, R.attr.textColor_d1);
    textColorD2 = ThemeUtils.getThemeColor(act, R.attr.textColor_d2);
    textColorD4 = ThemeUtils.getThemeColor(act, R.attr.textColor_d4);
    textColorR7 = ThemeUtils.getThemeColor(act, R.attr.textColor_r7);
    textOrangeColor = ThemeUtils.getThemeColor(act, R.attr.textOrangeColor);
    textLightPurpleColor = ThemeUtils.getThemeColor(act, R.attr.textLightPurpleColor);
    textWhiteColor = ThemeUtils.getThemeColor(act, R.attr.textWhiteColor);
    textOrangeColorAlt = ThemeUtils.getThemeColor(act, R.attr.textOrangeColor);
    ratingTextColor1 = ThemeUtils.getThemeColor(act, R.attr.textColor_r1);
    ratingTextColor2 = ThemeUtils.getThemeColor(act, R.attr.textColor_r2);
    ratingTextColor3 = ThemeUtils.getThemeColor(act, R.attr.textColor_r3);
    ratingTextColor4 = ThemeUtils.getThemeColor(act, R.attr.textColor_r4);
    ratingTextColor5 = ThemeUtils.getThemeColor(act, R.attr.textColor_r5);
    textColorR6 = ThemeUtils.getThemeColor(act, R.attr.textColor_r6);
    textColorTertiary = ThemeUtils.getThemeColor(act, R.attr.textColor_trd);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.todo_tasks_act);

		setSto = new ConfigDatabaseSetup(getApplicationContext());
		db = new DatabaseHelper2(getApplicationContext());
		mHandler = new Handler();

		try{
			SharedPreferences sharedPref = getSharedPreferences(prefsName, MODE_PRIVATE);
			enumListSelect_ShowMode = sharedPref.getInt(prefCode2, 3);
			enumListSelect_LenghtMode = sharedPref.getInt(prefCode3, 5);
			enumListSelect_DoneMode = sharedPref.getInt(prefCode1, 1);
		} catch (Exception eCn3) {
			//prefs may not be existing - ignore
		}


		findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					ToDoTasksActivity.this.reload();
			}
		});


		// Returns RESULT_OK with an empty Intent and closes, as the Back key does in onKeyDown.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View takeBtn) {
					Intent actRet = new Intent();
					act.setResult(Activity.RESULT_OK, actRet);
					finish();
				}
			});


		findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View vw) {
					Intent ourTodoCreator = new Intent(ToDoTasksActivity.this.act, CreateTaskActivity.class );
					// Request code 23042: an OK result lets the next onResume reload so that the
					// new task appears.
					startActivityForResult(ourTodoCreator, 23042);
				}
			});

		findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View vw) {
					OptionsMenuHelper h = new OptionsMenuHelper();
					h.showMenu(act, menuCallback);
				}
			});


		// The layout manager must be set before loadTaskRows attaches an adapter.
		taskLayoutManager = new LinearLayoutManager(act);
		taskListView = (RecyclerView) findViewById(R.id.rows_recycler_view);
		taskListView.setLayoutManager(taskLayoutManager);

		// Context Footer menu setup
		contextHelper = new FooterAnimator();
		contextHelper.setupFooterMenu(act);
}

/**
 * Shows the custom menu through the helper and returns false, so the system options menu itself is
 * not displayed.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	OptionsMenuHelper h = new OptionsMenuHelper();
	h.showMenu(act, menuCallback);
    return false;
}

/**
 * Back sets RESULT_OK, finishes and consumes the key; other keys get the default handling.
 */
@Override
public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	boolean flag = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {

		act.setResult(RESULT_OK);
		finish();
		flag = true;
	} else {
		flag = super.onKeyDown(keyCode, event);
	}
	return flag;
}

}
